/*
 * Runs the log test app on the MARIADB data source with save-result-content on, calls controller
 * endpoints, and reads the common_log rows through awaitRows. It checks the API log of
 * /logtest/ok, with its params and JSON result, and that a ResponseEntity's 201 is the logged
 * status. Each test empties the table first because the context is shared between them.
 */
package io.gitee.tgcode.common.logtest;

import static org.assertj.core.api.Assertions.assertThat;

import io.gitee.tgcode.common.log.entity.LogData;
import io.gitee.tgcode.common.mapper.DbLogMapper;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;

/** With save-result-content the API log keeps the returned body (without it: see DbErrorLogTestBase); a ResponseEntity's status is logged. */
@SpringBootTest(classes = LogTestApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {LogTestApp.LOG_ON, "tcode.common.log.save-result-content=true",
                LogTestApp.MARIADB, LogTestApp.USER, LogTestApp.PASSWORD})
@DirtiesContext
class ApiLogTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private DbLogMapper mapper;

    @Test
    void okCallLeavesApiLogWithResult() throws InterruptedException {
        // Rows left from the other test would break the count awaited below.
        jdbc.update("delete from common_log");
        assertThat(rest.getForEntity("/logtest/ok?name=bob", String.class).getStatusCode().value()).isEqualTo(200);
        // The row may appear only after the response returns, so it is polled rather than read at
        // once.
        LogData row = LogTestApp.awaitRows(mapper, 1).get(0);
        assertThat(row.getLogType()).isEqualTo("apiLog");
        assertThat(row.getPath()).isEqualTo("/logtest/ok");
        assertThat(row.getFullPath()).isEqualTo("/logtest/ok");
        assertThat(row.getHttpMethod()).isEqualTo("GET");
        // Params hold the handler arguments as a JSON array, here the single name value.
        assertThat(row.getParams()).isEqualTo("[\"bob\"]");
        assertThat(row.getResultContent()).isEqualTo("{\"greeting\":\"hi bob\"}");
    }

    @Test
    void responseEntityStatusIsLogged() throws InterruptedException {
        jdbc.update("delete from common_log");
        assertThat(rest.getForEntity("/logtest/made", String.class).getStatusCode().value()).isEqualTo(201);
        // The logged status is the one set in the ResponseEntity rather than a default 200.
        assertThat(LogTestApp.awaitRows(mapper, 1).get(0).getStatusCode()).isEqualTo(201);
    }
}
