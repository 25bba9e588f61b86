/*
 * Covers Jasypt encoding and decryption against the bundled default config, the OpenAPI 3 to
 * Swagger 2 converter, filling names into rows, and how OutHttpRestException reads error bodies.
 */
package io.gitee.tgcode.common.utils;

import static org.assertj.core.api.Assertions.assertThat;

import com.ulisesbocchio.jasyptspringbootstarter.JasyptSpringBootAutoConfiguration;

import io.gitee.tgcode.common.exception.CommonError;
import io.gitee.tgcode.common.exception.OutHttpRestException;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.skyscreamer.jsonassert.JSONAssert;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;

/**
 * 工具类与默认配置
 */
class UtilsTest {

    /**
     * Only the Jasypt auto-configuration is active, so property decryption is the only behaviour
     * under test.
     */
    @ImportAutoConfiguration(JasyptSpringBootAutoConfiguration.class)
    static class App {
    }

    /**
     * Starts a non-web context with the given properties; callers close it.
     */
    static ConfigurableApplicationContext run(String... props) {
        return new SpringApplicationBuilder(App.class).web(WebApplicationType.NONE).properties(props).run();
    }

    /** Encodes with default-application.yml read first from inside a jar, as when 001_common is a dependency. */
    static String encodeFromJar(Path dir) throws Exception {
        // Copies default-application.yml from the test classpath into a temporary jar.
        Path jar = dir.resolve("001_common.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
             InputStream yml = UtilsTest.class.getResourceAsStream("/default-application.yml")) {
            out.putNextEntry(new JarEntry("default-application.yml"));
            yml.transferTo(out);
        }
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        // A plain URLClassLoader asks its parent first and would find the test classpath copy;
        // this one looks in the jar first.
        try (URLClassLoader jarFirst = new URLClassLoader(new URL[]{jar.toUri().toURL()}, previous) {
            @Override
            public URL getResource(String name) {
                URL url = findResource(name);
                return url != null ? url : super.getResource(name);
            }
        }) {
            // The context class loader is swapped only for the encode call and always restored in
            // finally, so other tests on this thread are unaffected.
            Thread.currentThread().setContextClassLoader(jarFirst);
            return JasyptEncodeUtils.encode("秘密");
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    @Test
    void jasyptAndDefaultConf(@TempDir Path dir) throws Exception {
        // The encoded text, wrapped in ENC(...), must decrypt back to the plain value, which shows
        // that encoding and the running context use the same settings.
        try (ConfigurableApplicationContext ctx = run("x=ENC(" + encodeFromJar(dir) + ")")) {
            assertThat(ctx.getEnvironment().getProperty("x")).isEqualTo("秘密");
        }
        // Even with spring.config.name changed, the test still expects the algorithm and the
        // password value below.
        try (ConfigurableApplicationContext ctx = run("spring.config.name=override")) {
            Environment env = ctx.getEnvironment();
            assertThat(env.getProperty("jasypt.encryptor.algorithm")).isEqualTo("PBEWITHHMACSHA512ANDAES_256");
            assertThat(env.getProperty("jasypt.encryptor.password")).isEqualTo("from-application-yml");
        }
    }

    @Test
    void openapiConverter() throws Exception {
        // One schema reference is used for both the request body and the 200 response.
        String ref = "{\"$ref\":\"#/components/schemas/U\"}";
        String doc = """
                {"openapi":"3.0.1","info":{"title":"t"},"servers":[{"url":"http://localhost:8080"}],
                 "paths":{"/u":{"post":{"parameters":[{"name":"id","in":"query","schema":{"type":"integer","format":"int64"}}],
                  "requestBody":{"content":{"application/json":{"schema":%s}},"required":true},
                  "responses":{"200":{"description":"OK","content":{"*/*":{"schema":%s}}}}},
                  "delete":{"parameters":[{"name":"id","in":"query","schema":{"type":"integer"}}]}}},
                 "components":{"schemas":{"U":{"properties":{"n":{"$ref":"#/components/schemas/N"}}},"N":{"type":"string"}}}}
                """.formatted(ref, ref);
        String out = SwaggerUtils.openapiConverter(doc);
        // The false flag makes the comparison lenient, so extra fields and array order do not
        // matter.
        JSONAssert.assertEquals("""
                {"swagger":"2.0","info":{"title":"t"},"host":"http://localhost:8080","basePath":"/",
                 "paths":{"/u":{"post":{"parameters":[{"name":"id","in":"query","type":"integer","format":"int64"},
                  {"name":"body","in":"body","required":true,"schema":{"$ref":"#/definitions/U"}}],
                  "consumes":["application/json"],"produces":["application/octet-stream"],
                  "responses":{"200":{"description":"OK","schema":{"$ref":"#/definitions/U"}}}},
                  "delete":{"parameters":[{"name":"id","in":"query","type":"integer"}]}}},
                 "definitions":{"U":{"properties":{"n":{"$ref":"#/definitions/N"}}},"N":{"type":"string"}}}
                """, out, false);
        // No OpenAPI 3 keys may remain in the output.
        assertThat(out).doesNotContain("requestBody", "components", "content");
        // Input that is already Swagger 2, or is not JSON, converts to an empty string.
        assertThat(SwaggerUtils.openapiConverter("{\"swagger\":\"2.0\"}")).isEmpty();
        assertThat(SwaggerUtils.openapiConverter("not json")).isEmpty();
    }

    @Test
    void fillNameAndOutHttpRestException() {
        // Row ids 1, 2, 1; the second row already has a name.
        List<String[]> rows = List.of(new String[]{"1", null}, new String[]{"2", "旧"}, new String[]{"1", null});
        ListFillUtils.fillName(rows, r -> r[0], (r, n) -> r[1] = n, ids -> {
            // The loader gets each id once, in first-seen order, including ids of rows that
            // already have a name.
            assertThat(ids).containsExactly("1", "2");
            return Map.of("1", "张三");
        });
        // Row 2 keeps its old name because the loader's map has no entry for "2"; both rows with
        // id 1 get the loaded name.
        assertThat(rows).extracting(r -> r[1]).containsExactly("张三", "旧", "张三");

        // A 404 body in CommonError form is parsed into code and message.
        OutHttpRestException e = OutHttpRestException.createOutHttpRestException(HttpStatus.NOT_FOUND,
                "{\"errorCode\":\"no_user\",\"message\":\"无此用户\"}");
        assertThat(e.getError()).isEqualTo(CommonError.error("no_user", "无此用户"));
        assertThat(e.getHttpStatus()).isEqualTo(HttpStatus.NOT_FOUND);
        // Plain text cannot be parsed, so the code is "unknow" and the message is the raw text.
        assertThat(OutHttpRestException.createOutHttpRestException(HttpStatus.BAD_REQUEST, "纯文本").getError())
                .isEqualTo(CommonError.error("unknow", "纯文本"));
        // At 502 the same JSON shape is not parsed: the whole body becomes the message.
        String body = "{\"errorCode\":\"x\",\"message\":\"m\"}";
        assertThat(OutHttpRestException.createOutHttpRestException(HttpStatus.BAD_GATEWAY, body).getError())
                .isEqualTo(CommonError.error("unknow", body));
    }
}
