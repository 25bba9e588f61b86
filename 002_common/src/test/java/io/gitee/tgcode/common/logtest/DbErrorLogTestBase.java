/*
 * Shared tests of database logging, run once per subclass with that subclass's data-source URL;
 * @DirtiesContext closes the context after the class, so each database gets its own. The first
 * test sends a 404 for a .css path, a 200 call, a 400 and a 500. It expects three rows sorted by
 * status: an API log for the 200 and error logs with 100-character stacks and filtered headers for
 * the others, with no row for the 404. The second test checks filtering, sorting and paging, and
 * that a query without a started page fails.
 */
package io.gitee.tgcode.common.logtest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;

import io.gitee.tgcode.common.exception.CommonException;
import io.gitee.tgcode.common.log.entity.LogData;
import io.gitee.tgcode.common.mapper.DbLogMapper;
import io.gitee.tgcode.common.mybatisplus.page.PageUtils;
import io.gitee.tgcode.common.service.DbLogService;
import io.gitee.tgcode.common.service.LogService;
import io.gitee.tgcode.common.service.impl.DbLogServiceImpl;

import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;

/** The error-request log in common_log; subclasses name the database. */
@SpringBootTest(classes = LogTestApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {LogTestApp.LOG_ON, LogTestApp.STACK_LEN, LogTestApp.USER, LogTestApp.PASSWORD})
@DirtiesContext
abstract class DbErrorLogTestBase {

    @Autowired
    TestRestTemplate rest;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    DbLogMapper mapper;
    @Autowired
    LogService logService;

    @BeforeEach
    void clean() {
        // A page left over from an earlier test would otherwise change the query results.
        PageUtils.clear();
        jdbc.update("delete from common_log");
    }

    @Test
    void errorRequestsLeaveOneRowEach() throws InterruptedException {
        // With a data source and logging on, the database implementation is the one chosen.
        assertThat(logService).isInstanceOf(DbLogServiceImpl.class);
        HttpHeaders headers = new HttpHeaders();
        // Referer is sent to show it is left out of the stored headers, while X-Logtest is kept.
        headers.set("Referer", "http://localhost/page");
        headers.set("X-Logtest", "yes");
        // The 404 for a .css path is expected to leave no row at all, which the count of three
        // below relies on.
        assertThat(rest.getForEntity("/logtest/style.css", String.class).getStatusCode().value()).isEqualTo(404);
        assertThat(rest.getForEntity("/logtest/ok?name=ann", String.class).getStatusCode().value()).isEqualTo(200);
        rest.exchange("/logtest/invalid/7", HttpMethod.GET, new HttpEntity<>(headers), String.class);
        rest.getForEntity("/logtest/boom", String.class);

        // Rows come back sorted by status: API log 200, then the 400 and 500 error logs.
        List<LogData> rows = LogTestApp.awaitRows(mapper, 3);
        assertThat(rows).extracting(LogData::getStatusCode).containsExactly(200, 400, 500);
        // the 200 is no error row, only the API log (without result content by default)
        assertThat(rows.get(0).getLogType()).isEqualTo("apiLog");
        assertThat(rows.get(0).getParams()).isEqualTo("[\"ann\"]");
        assertThat(rows.get(0).getResultContent()).isNull();
        LogData bad = rows.get(1);
        assertThat(bad.getLogType()).isEqualTo("errorLog");
        assertThat(bad.getPath()).isEqualTo("/logtest/invalid/{id}");
        assertThat(bad.getFullPath()).isEqualTo("/logtest/invalid/7");
        assertThat(bad.getHttpMethod()).isEqualTo("GET");
        // CommonException's Lombok toString heads its stack trace
        assertThat(bad.getExceptionStack()).hasSize(100).contains("message=参数无效7");
        // Header names are compared ignoring case because the container may report them in lower
        // case.
        assertThat(bad.getReqHeaders()).containsIgnoringCase("x-logtest").doesNotContainIgnoringCase("referer");
        LogData boom = rows.get(2);
        assertThat(boom.getLogType()).isEqualTo("errorLog");
        assertThat(boom.getPath()).isEqualTo("/logtest/boom");
        assertThat(boom.getFullPath()).isEqualTo("/logtest/boom");
        // An uncaught exception's stored stack starts with its class name and message and is also
        // cut to 100 characters.
        assertThat(boom.getExceptionStack()).hasSize(100).startsWith("java.lang.IllegalStateException: boom");
    }

    @Test
    void queryPagesAndSecondStartReusesTable(@Autowired DbLogService dbLogService, @Autowired DataSource dataSource) {
        save("errorLog", 400, "alice");
        save("errorLog", 500, "alice");
        save("errorLog", 503, "bob");
        save("apiLog", 200, "alice");
        // Building the implementation again on the same data source while rows exist leaves the
        // count at 4, so start-up reuses common_log instead of recreating it.
        new DbLogServiceImpl(dbLogService, dataSource);
        assertThat(mapper.selectCount(null)).isEqualTo(4);

        LogData filter = new LogData();
        filter.setLogType("errorLog");
        filter.setUserName("lic");
        // The filter matches alice's error rows (400 and 500, since "lic" is a substring). Sorted
        // by status_code descending with page size 1, page 1 is the 500.
        PageUtils.startPage(1, 1, "status_code desc");
        assertThat(logService.getLogEventData(filter)).extracting(LogData::getStatusCode).containsExactly(500);
        PageUtils.clear();
        // Once the page is cleared, the same query throws CommonException.
        assertThatThrownBy(() -> logService.getLogEventData(filter)).isInstanceOf(CommonException.class);
    }

    // Saves through LogService rather than the mapper, so the configured implementation's save
    // path is the one exercised.
    private void save(String type, int status, String userName) {
        LogData row = new LogData();
        row.setLogType(type);
        row.setStatusCode(status);
        row.setUserName(userName);
        logService.saveLogEventData(row);
    }
}
