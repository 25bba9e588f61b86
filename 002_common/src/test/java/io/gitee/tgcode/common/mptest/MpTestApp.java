/*
 * Test application over two MariaDB tables: Item, whose status field has @DeleteField so the tests
 * see deletes mark the row, and Plain, which is deleted for real. PlainMapper's hand-written
 * queries take a single String, a single Map or no argument, which MpPageDeleteTest pages with
 * PageUtils. PageController sets or probes the thread's page state across two requests.
 */
package io.gitee.tgcode.common.mptest;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import io.gitee.tgcode.common.exception.CommonException;
import io.gitee.tgcode.common.mybatisplus.delete.DeleteField;
import io.gitee.tgcode.common.mybatisplus.page.PageUtils;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 分页、逻辑删除、接口文档与Redis的测试应用：MariaDB 上的两张测试表（mptest-schema.sql）。不是 @Component，
 * 以免 CommonAutoConfiguration 扫描 io.gitee.tgcode.common 时把它带进别的测试应用。
 */
@EnableAutoConfiguration
@PropertySource("classpath:mptest.properties")
public class MpTestApp {

    /** 带 @DeleteField 的实体 */
    @Data
    @TableName("mptest_item")
    public static class Item {
        @TableId(type = IdType.AUTO)
        private Long id;
        private String name;
        @DeleteField
        private Integer status;
        private LocalDateTime createTime;
    }

    /** 不带 @DeleteField 的实体 */
    @Data
    @TableName("mptest_plain")
    public static class Plain {
        @TableId(type = IdType.AUTO)
        private Long id;
        private String name;
    }

    @Mapper
    public interface ItemMapper extends BaseMapper<Item> {
        /**
         * No SQL annotation here; MpPageDeleteTest expects it to insert the whole list in one call
         * and leave create_time and status to the column defaults.
         */
        int insertBatchSomeColumn(List<Item> list);
    }

    @Mapper
    public interface PlainMapper extends BaseMapper<Plain> {
        /**
         * Name is bound from the lone String argument; rows with a null name never satisfy <>.
         */
        @Select("select * from mptest_plain where name <> #{name}")
        List<Plain> selectOthers(String name);

        /**
         * Same SQL, but #{name} is read from the Map's name key.
         */
        @Select("select * from mptest_plain where name <> #{name}")
        List<Plain> selectOthersBy(Map<String, Object> query);

        /**
         * No argument at all, to show paging also applies to parameterless methods.
         */
        @Select("select * from mptest_plain where name is not null")
        List<Plain> selectNamed();
    }

    /** 由 CommonAutoConfiguration 的扫描注册；不依赖其他 bean */
    @RestController
    public static class PageController {

        @GetMapping("/mptest/page/start")
        public String start() {
            // Leaves paging set on the request thread without running a query, for /state to look
            // for in the next request.
            PageUtils.startPage(1, 1);
            return "ok";
        }

        @GetMapping("/mptest/page/state")
        public String state() {
            try {
                // getLocalPage throws CommonException when no paging was started, which is
                // reported as none.
                PageUtils.getLocalPage();
                return "paged";
            } catch (CommonException e) {
                return "none";
            }
        }
    }
}
