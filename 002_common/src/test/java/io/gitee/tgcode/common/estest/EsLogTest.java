/*
 * Boots the auto-configuration with save-type es against an Elasticsearch stub and sends a request
 * that ends in 404. It then checks that the error-log record can be found through LogService by
 * status, by user-name substring, by time range and by page. The stub starts inside the
 * DynamicPropertySource method, so its port is known before the context reads
 * spring.elasticsearch.uris; it stops after all tests. A data source is still configured because
 * the log configuration also builds the MyBatis mapper.
 */
package io.gitee.tgcode.common.estest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.gitee.tgcode.common.log.entity.LogData;
import io.gitee.tgcode.common.log.entity.LogUser;
import io.gitee.tgcode.common.mybatisplus.page.PageUtils;
import io.gitee.tgcode.common.service.LogService;
import io.gitee.tgcode.common.service.LogUserService;
import io.gitee.tgcode.stubs.ElasticsearchStub;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * save-type=es 时错误请求日志经 EsLogServiceImpl 存入 Elasticsearch 替身并可按条件分页查询
 */
@SpringBootTest(classes = EsLogTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"tcode.common.log.enabled=true", "tcode.common.log.save-type=es",
                // LogConfiguration 的 DbLogMapper 需要 MyBatis，因而需要数据源
                "spring.datasource.url=jdbc:mysql://127.0.0.1:3306/tgcode",
                "spring.datasource.username=tgcode", "spring.datasource.password=tgcode"})
class EsLogTest {

    // Static because it is created in a static property method and stopped in the static
    // @AfterAll.
    private static ElasticsearchStub es;

    /** 不是 @Configuration，避免被 CommonAutoConfiguration 的组件扫描带进其他测试 */
    @EnableAutoConfiguration
    static class App {
        @Bean
        LogUserService estestUserService() {
            // Fixed login user, so every stored log carries userId u1 and userName estest-user,
            // which the user-name filter below matches.
            return () -> new LogUser("u1", "estest-user");
        }
    }

    @DynamicPropertySource
    static void props(DynamicPropertyRegistry registry) throws Exception {
        // Started with 0 and read back through getPort, so the URI uses the port the stub actually
        // bound.
        es = ElasticsearchStub.start(0);
        registry.add("spring.elasticsearch.uris", () -> "http://localhost:" + es.getPort());
    }

    @AfterAll
    static void stop() {
        es.stop();
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private ElasticsearchTemplate template;

    @Autowired
    private LogService logService;

    @Test
    void errorRequestIsStoredAndSearched() throws Exception {
        // The common-log index already exists once the context is up, before any log is written.
        assertTrue(template.indexOps(IndexCoordinates.of("common-log")).exists());
        final Date begin = new Date();
        // No controller maps /estest/first, so the 404 produces an error log.
        assertEquals(404, rest.getForEntity("/estest/first", String.class).getStatusCode().value());
        // The short pause makes end later than the logged time, keeping the record inside [begin,
        // end) for the range query below.
        Thread.sleep(5);
        final Date end = new Date();
        try {
            // Page 1, size 10, newest first. The finally block clears this state so it does not
            // carry over.
            PageUtils.startPage(1, 10, "log_time desc");
            final LogData q = new LogData();
            q.setStatusCode(404);
            List<LogData> found = logService.getLogEventData(q);
            assertEquals(1, found.size());
            assertEquals("errorLog", found.get(0).getLogType());
            assertEquals("/estest/first", found.get(0).getFullPath());
            q.setStatusCode(null);
            // "st-us" matches "estest-user" as a substring.
            q.setUserName("st-us");
            assertEquals("u1", logService.getLogEventData(q).get(0).getUserId());
            q.setUserName(null);
            q.setBeginTime(begin);
            q.setEndTime(end);
            assertEquals(1, logService.getLogEventData(q).size());
            // The hour before begin ends at begin exclusive, so the record falls outside it and
            // nothing is found.
            q.setBeginTime(new Date(begin.getTime() - 3600_000));
            q.setEndTime(begin);
            assertEquals(0, logService.getLogEventData(q).size());

            rest.getForEntity("/estest/second", String.class);
            // With a second 404 record and one row per page newest first, page 2 holds the older
            // /estest/first record.
            PageUtils.startPage(2, 1, "log_time desc");
            q.setBeginTime(null);
            q.setEndTime(null);
            found = logService.getLogEventData(q);
            assertEquals(1, found.size());
            assertEquals("/estest/first", found.get(0).getFullPath());
        } finally {
            PageUtils.clear();
        }
    }
}
