/*
 * Checks, on the MpTestApp tables, that PageUtils paging reaches the next mapper query whether the
 * method takes an entity wrapper, a single String, a single Map or nothing, that malformed sort
 * strings are refused, and that paging left by one MockMvc request is not seen by the next one. A
 * second test batch-inserts Item rows and checks that deleting an Item only marks its @DeleteField
 * column, while deleting a Plain removes the row.
 */
package io.gitee.tgcode.common.mptest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import io.gitee.tgcode.common.exception.CommonException;
import io.gitee.tgcode.common.mptest.MpTestApp.Item;
import io.gitee.tgcode.common.mptest.MpTestApp.ItemMapper;
import io.gitee.tgcode.common.mptest.MpTestApp.Plain;
import io.gitee.tgcode.common.mptest.MpTestApp.PlainMapper;
import io.gitee.tgcode.common.mybatisplus.page.PageUtils;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/** 分页，逻辑删除与批量插入 */
@SpringBootTest(classes = MpTestApp.class)
@AutoConfigureMockMvc
class MpPageDeleteTest {

    @Autowired
    private ItemMapper itemMapper;

    @Autowired
    private PlainMapper plainMapper;

    @Autowired
    private MockMvc mvc;

    @Test
    void pageOrderAndClear() throws Exception {
        // With ids 1 to 5 present, as the asserts expect, sorting by id desc gives 5,4,3,2,1; page
        // 2 of size 2 skips 5 and 4 and returns 3 and 2, while the total still counts all five.
        PageUtils.startPage(2, 2, "id desc");
        List<Plain> list = plainMapper.selectList(new QueryWrapper<Plain>().le("id", 5));
        Page<Plain> page = PageUtils.toPage(list);
        PageUtils.clear();
        assertEquals(List.of(3L, 2L), list.stream().map(Plain::getId).toList());
        assertEquals(5, page.getTotal());
        // 参数为单个简单值、单个 Map 或没有参数的 mapper 方法同样分页
        PageUtils.startPage(1, 2);
        List<Plain> others = plainMapper.selectOthers("p1");
        // The single String binds to #{name}; four rows have a name other than p1 (null names fail
        // the <> test), and page 1 of size 2 holds two of them.
        assertEquals(List.of(2, 4L), List.of(others.size(), PageUtils.toPage(others).getTotal()));
        PageUtils.startPage(1, 3);
        List<Plain> othersBy = plainMapper.selectOthersBy(Map.of("name", "p2"));
        // Same query with the name taken from the Map key name: four rows match, and a page of
        // size 3 returns three.
        assertEquals(List.of(3, 4L), List.of(othersBy.size(), PageUtils.toPage(othersBy).getTotal()));
        PageUtils.startPage(2, 3);
        List<Plain> named = plainMapper.selectNamed();
        // Five rows have a name, so page 2 of size 3 holds only the last two while the total stays
        // 5.
        assertEquals(List.of(2, 5L), List.of(named.size(), PageUtils.toPage(named).getTotal()));
        PageUtils.clear();
        // startPage checks the sort string itself and throws CommonException with these messages
        // before any query runs.
        assertEquals("排序字段格式错误",
                assertThrows(CommonException.class, () -> PageUtils.startPage(1, 2, "id; drop table")).getMessage());
        assertEquals("排序方式必须为asc或desc",
                assertThrows(CommonException.class, () -> PageUtils.startPage(1, 2, "id up")).getMessage());
        // MockMvc 在同一线程上处理两个请求：第一个留下的分页不能到达第二个
        mvc.perform(get("/mptest/page/start")).andExpect(content().string("ok"));
        // /start sets paging and returns without a query; /state answers none only when
        // getLocalPage throws, so a leak from the first request would give paged.
        mvc.perform(get("/mptest/page/state")).andExpect(content().string("none"));
    }

    @Test
    void logicalDeleteAndBatchInsert() {
        Item a = new Item();
        a.setName("a");
        a.setStatus(1);
        a.setCreateTime(LocalDateTime.of(2000, 1, 1, 0, 0));
        Item b = new Item();
        b.setName("b");
        // The count returned is the number of inserted rows; a.getId() is used below, so the
        // insert must set the generated ids on the entities.
        assertEquals(2, itemMapper.insertBatchSomeColumn(List.of(a, b)));
        // 默认排除 create_time 和 status：两列取数据库默认值
        Item stored = itemMapper.selectById(a.getId());
        assertEquals(0, stored.getStatus());
        assertNotEquals(2000, stored.getCreateTime().getYear());

        // The first delete marks a and reports one row, the second finds a already marked and
        // reports none, so deleteByIds over a and b changes only b.
        assertEquals(1, itemMapper.deleteById(a.getId()));
        assertEquals(0, itemMapper.deleteById(a.getId()));
        assertEquals(1, itemMapper.deleteByIds(List.of(a.getId(), b.getId())));
        List<Item> rows = itemMapper.selectByIds(List.of(a.getId(), b.getId()));
        assertEquals(2, rows.size());
        // Logically deleted rows are still returned by selectByIds, each with status set to 9.
        assertTrue(rows.stream().allMatch(i -> i.getStatus() == 9));

        Plain p = new Plain();
        plainMapper.insert(p);
        Plain q = new Plain();
        plainMapper.insert(q);
        // Plain has no @DeleteField, so both deletes remove the rows and the count for their ids
        // drops to 0.
        assertEquals(1, plainMapper.deleteById(p.getId()));
        assertEquals(1, plainMapper.deleteByIds(List.of(q.getId())));
        assertEquals(0, plainMapper.selectCount(new QueryWrapper<Plain>().in("id", p.getId(), q.getId())));
    }
}
