/*
 * Starts a web server on a random port and calls its own controller through a client interface
 * found by @FeignScan. This covers request mapping, String and byte[] decoding, conversion of an
 * error body into OutHttpRestException, and outApi log records handed to a LogService stub. It
 * finally checks that turning the feature off by property still starts the context but registers
 * no client.
 */
package io.gitee.tgcode.common.feign;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import io.gitee.tgcode.common.exception.CommonError;
import io.gitee.tgcode.common.exception.OutHttpRestException;
import io.gitee.tgcode.common.log.entity.LogData;
import io.gitee.tgcode.common.log.entity.LogUser;
import io.gitee.tgcode.common.service.LogService;
import io.gitee.tgcode.common.service.LogUserService;
import io.gitee.tgcode.common.utils.SpringUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @FeignScan 扫描的客户端调用本测试的HTTP接口，错误转OutHttpRestException，outApi日志交给LogService
 */
@SpringBootTest(classes = FeignTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "remote.url=http://localhost:${local.server.port}")
class FeignTest {

    /**
     * The base URL is read when requests are made, from a property that the test properties build
     * from the random server port.
     */
    public static class Config extends FeignReqConfig {
        @Override
        public String getUrl() {
            return getProperty("remote.url");
        }
    }

    @FeignClient(Config.class)
    interface Api {
        @PostMapping("/remote/{id}")
        Map<String, Object> post(@PathVariable("id") String id, @RequestParam("q") String q, @RequestBody Map<String, Object> body);

        @GetMapping("/remote/text")
        String text();

        @GetMapping("/remote/file")
        byte[] file();

        @GetMapping("/remote/err")
        String err();
    }

    @RestController
    static class Ctrl {
        @PostMapping("/remote/{id}")
        Map<String, Object> post(@PathVariable String id, @RequestParam String q, @RequestBody Map<String, Object> body) {
            return Map.of("id", id, "q", q, "body", body);
        }

        @GetMapping("/remote/text")
        String text() {
            return "你好";
        }

        @GetMapping("/remote/file")
        byte[] file() {
            return new byte[]{1, 2, 3};
        }

        @GetMapping("/remote/err")
        ResponseEntity<CommonError> err() {
            // Returns 409 with a CommonError body; the client should turn this into
            // OutHttpRestException carrying the parsed error.
            return ResponseEntity.status(409).body(CommonError.error("remote_code", "远程错误"));
        }
    }

    /**
     * Collects every record saved through the LogService stub, in a list that is safe for
     * concurrent adds.
     */
    static final List<LogData> LOGS = new CopyOnWriteArrayList<>();

    /**
     * The data source auto-configuration is excluded because this test needs no database.
     */
    @EnableAutoConfiguration(exclude = DataSourceAutoConfiguration.class)
    @FeignScan("io.gitee.tgcode.common.feign")
    @Import({SpringUtils.class, Ctrl.class})
    static class App {
        @Bean
        LogService logService() {
            return new LogService() {
                public void saveLogEventData(LogData logData) {
                    LOGS.add(logData);
                }

                public List<LogData> getLogEventData(LogData logData) {
                    return LOGS;
                }
            };
        }

        @Bean
        LogUserService logUserService() {
            // Fixed user whose name the test expects on the outApi record.
            return () -> new LogUser("u1", "用户");
        }
    }

    @Autowired
    Api api;

    @Test
    void callsThroughFeign() {
        // The echoed map shows that path, query and JSON body all arrived.
        assertThat(api.post("7", "k", Map.of("a", 1)))
                .containsEntry("id", "7").containsEntry("q", "k").containsEntry("body", Map.of("a", 1));
        assertThat(api.file()).containsExactly(1, 2, 3);
        assertThatThrownBy(api::err).isInstanceOfSatisfying(OutHttpRestException.class,
                e -> assertThat(e.getError()).isEqualTo(CommonError.error("remote_code", "远程错误")));

        // Earlier calls also logged, so the list is emptied to isolate the record for the next
        // call.
        LOGS.clear();
        assertThat(api.text()).isEqualTo("你好");
        // Exactly one record must arrive: type outApi, status 200, the matched path and not the
        // full URL, a measured cost, and the stub user's name.
        assertThat(LOGS).singleElement().satisfies(log -> {
            assertThat(log.getLogType()).isEqualTo("outApi");
            assertThat(log.getStatusCode()).isEqualTo(200);
            assertThat(log.getPath()).isEqualTo("/remote/text");
            assertThat(log.getCost()).isNotNull();
            assertThat(log.getUserName()).isEqualTo("用户");
        });

        // With the switch off, the context must still start and hold no Api bean.
        new ApplicationContextRunner().withPropertyValues("tcode.common.open-feign.enabled=false")
                .withUserConfiguration(App.class)
                .run(ctx -> assertThat(ctx).hasNotFailed().doesNotHaveBean(Api.class));
    }
}
