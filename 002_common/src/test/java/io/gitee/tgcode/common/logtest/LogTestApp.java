/*
 * Test app shared by the log and error tests: auto-configuration plus one controller whose
 * endpoints return normally, return 201, or throw each kind of exception under test. The string
 * constants are property entries that tests combine in their annotations. awaitRows polls
 * common_log because log rows may appear after the HTTP response.
 */
package io.gitee.tgcode.common.logtest;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;

import io.gitee.tgcode.common.exception.CommonException;
import io.gitee.tgcode.common.exception.InvalidParamException;
import io.gitee.tgcode.common.log.entity.LogData;
import io.gitee.tgcode.common.mapper.DbLogMapper;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Map;

import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Test application of the log and error tests: the jar's auto-configuration plus one controller.
 * Not a @Configuration, so CommonAutoConfiguration's package scan does not pull it into other contexts.
 */
@EnableAutoConfiguration
@Import(LogTestApp.LogTestController.class)
public class LogTestApp {

    static final String LOG_ON = "tcode.common.log.enabled=true";
    /**
     * Makes stored stacks exactly 100 characters, which DbErrorLogTestBase asserts.
     */
    static final String STACK_LEN = "tcode.common.log.exception-stack-length=100";
    static final String USER = "spring.datasource.username=tgcode";
    static final String PASSWORD = "spring.datasource.password=tgcode";
    /**
     * MySQL driver URL, used by the tests named for MariaDB.
     */
    static final String MARIADB = "spring.datasource.url=jdbc:mysql://localhost:3306/tgcode";
    static final String PG = "spring.datasource.url=jdbc:postgresql://localhost:5432/tgcode";

    /** Waits (at most 5 s) until common_log holds the expected count, then gives its rows by status. */
    static List<LogData> awaitRows(DbLogMapper mapper, long expected) throws InterruptedException {
        // At most 50 sleeps of 100 ms. On timeout it returns whatever rows exist, so the caller's
        // size assertions report the shortfall.
        for (int i = 0; i < 50 && mapper.selectCount(null) < expected; i++) {
            Thread.sleep(100);
        }
        // Ordering by status gives assertions a fixed order, for example 200, 400, 500.
        return mapper.selectList(Wrappers.<LogData>lambdaQuery().orderByAsc(LogData::getStatusCode));
    }

    @RestController
    @RequestMapping("/logtest")
    public static class LogTestController {

        @GetMapping("/ok")
        public Map<String, String> ok(@RequestParam String name) {
            return Map.of("greeting", "hi " + name);
        }

        @GetMapping("/made")
        public ResponseEntity<String> made() {
            // A 201 with a String body lets tests check that the logged status comes from the
            // ResponseEntity.
            return ResponseEntity.status(HttpStatus.CREATED).body("made box");
        }

        @GetMapping("/common")
        public void common() {
            // CONFLICT becomes status 409 with code logtest_conflict.
            throw new CommonException(HttpStatus.CONFLICT, "logtest_conflict", "冲突");
        }

        @GetMapping("/invalid/{id}")
        public void invalid(@PathVariable String id) {
            // The path id is appended to the message, so /invalid/7 gives "参数无效7".
            throw new InvalidParamException("参数无效" + id);
        }

        @GetMapping("/boom")
        public void boom() {
            throw new IllegalStateException("boom");
        }

        @GetMapping("/global")
        public void global() throws BindException {
            // The object name body becomes the [body] prefix of the error message, and reject adds
            // an error that has no field.
            BindException e = new BindException(new Body(), "body");
            e.reject("global", "整体无效");
            throw e;
        }

        @PostMapping("/body")
        public Body body(@Valid @RequestBody Body body) {
            return body;
        }
    }

    public static class Body {
        /**
         * A public field without accessors, which Jackson binds directly.
         */
        @NotBlank
        public String name;
    }
}
