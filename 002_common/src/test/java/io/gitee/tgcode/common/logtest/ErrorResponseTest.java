/*
 * Uses the test app with DataSourceAutoConfiguration excluded, so no database is needed. It checks
 * the status and CommonError body for each failure the controller produces: CommonException,
 * InvalidParamException, an uncaught exception, a missing parameter, a body validation error, a
 * global binding error and an unmapped path.
 */
package io.gitee.tgcode.common.logtest;

import static org.assertj.core.api.Assertions.assertThat;

import io.gitee.tgcode.common.exception.CommonError;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.annotation.DirtiesContext;

/** Each kind of failure answers its status and CommonError body through CommonExceptionInterceptor. */
@SpringBootTest(classes = LogTestApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.autoconfigure.exclude=org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration")
@DirtiesContext
class ErrorResponseTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void errorsAnswerStatusAndBody() {
        check(rest.getForEntity("/logtest/common", CommonError.class), 409, "logtest_conflict", "冲突");
        // InvalidParamException answers 400 with errorCode unknow and the exception's own message.
        check(rest.getForEntity("/logtest/invalid/7", CommonError.class), 400, "unknow", "参数无效7");
        // An uncaught exception is answered with a generic code and message instead of "boom".
        check(rest.getForEntity("/logtest/boom", CommonError.class), 500, "-1", "系统异常");
        // A missing required name parameter is reported as 400 before the handler runs.
        check(rest.getForEntity("/logtest/ok", CommonError.class), 400, "-1", "name参数不能为空");
        // A blank name breaks @NotBlank. The message names the object and field in brackets and
        // ends with a semicolon.
        ResponseEntity<CommonError> invalid = rest.postForEntity("/logtest/body", Map.of("name", " "), CommonError.class);
        assertThat(invalid.getStatusCode().value()).isEqualTo(400);
        assertThat(invalid.getBody().getErrorCode()).isEqualTo("params_validator_error");
        assertThat(invalid.getBody().getMessage()).startsWith("[body][name]").endsWith(";");
        // A global error has no field, so the brackets after [body] are empty.
        check(rest.getForEntity("/logtest/global", CommonError.class), 400, "params_validator_error", "[body][]整体无效;");
        ResponseEntity<CommonError> missing = rest.getForEntity("/logtest/nothing", CommonError.class);
        assertThat(missing.getStatusCode().value()).isEqualTo(404);
        // An unmapped path gets a plain 404 with no CommonError body.
        assertThat(missing.getBody()).isNull();
    }

    private static void check(ResponseEntity<CommonError> response, int status, String code, String message) {
        assertThat(response.getStatusCode().value()).isEqualTo(status);
        // Compares the whole CommonError, so both code and message must match.
        assertThat(response.getBody()).isEqualTo(new CommonError(code, message));
    }
}
