/*
 * Starts MpTestApp with knife4j enabled and checks that /v3/api-docs is served by
 * CustomOpenApiWebMvcResource. That class must be the only OpenApiWebMvcResource bean, and the
 * document must include the application's paths and the x-openapi extension. A second context with
 * knife4j disabled must lack the custom endpoint and OpenApiServerApplicationRunner, while
 * springdoc's own endpoint remains.
 */
package io.gitee.tgcode.common.mptest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import io.gitee.tgcode.common.openapi.CustomOpenApiWebMvcResource;
import io.gitee.tgcode.common.openapi.OpenApiServerApplicationRunner;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springdoc.webmvc.api.OpenApiWebMvcResource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.method.HandlerMethod;

/** 接口文档 */
@SpringBootTest(classes = MpTestApp.class, properties = "knife4j.enable=true")
@AutoConfigureMockMvc
class MpOpenApiTest {

    @Autowired
    private ConfigurableApplicationContext context;

    @Autowired
    private MockMvc mvc;

    @Test
    void docsFromCustomResource() throws Exception {
        // getBeansOfType includes subclasses, so a single entry means springdoc's own endpoint
        // bean was not created alongside the custom one.
        Map<String, OpenApiWebMvcResource> resources = context.getBeansOfType(OpenApiWebMvcResource.class);
        assertEquals(1, resources.size());
        assertInstanceOf(CustomOpenApiWebMvcResource.class, resources.values().iterator().next());
        // x-openapi comes from Knife4jSettingOpenApiCustomizer. The handler shows which bean
        // actually answered the request, not just which beans exist.
        HandlerMethod handler = (HandlerMethod) mvc.perform(get("/v3/api-docs"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.paths['/mptest/page/state']").exists())
                .andExpect(jsonPath("$['x-openapi']").exists())
                .andReturn().getHandler();
        assertEquals(CustomOpenApiWebMvcResource.class, handler.getBeanType());
    }

    @Test
    void absentWhenDisabled() {
        // A separate full application on a random port (server.port=0), closed by
        // try-with-resources so it does not outlive the test.
        try (ConfigurableApplicationContext off = new SpringApplicationBuilder(MpTestApp.class)
                .properties("knife4j.enable=false", "server.port=0").run()) {
            // With knife4j off, neither the custom endpoint nor the server runner is registered.
            assertTrue(off.getBeansOfType(CustomOpenApiWebMvcResource.class).isEmpty());
            assertTrue(off.getBeansOfType(OpenApiServerApplicationRunner.class).isEmpty());
            // springdoc 自带的文档接口仍在
            assertEquals(1, off.getBeansOfType(OpenApiWebMvcResource.class).size());
        }
    }
}
