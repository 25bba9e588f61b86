/*
 * Adds Knife4j's x-openapi extension, which holds the configured UI setting and the markdown
 * documents, to each OpenAPI document it customises. The bean exists only when knife4j.enable is
 * true. customise replaces the parent's behaviour entirely and never calls super.
 */
package io.gitee.tgcode.common.openapi;

import com.github.xiaoymin.knife4j.spring.configuration.Knife4jProperties;
import com.github.xiaoymin.knife4j.spring.configuration.Knife4jSetting;
import com.github.xiaoymin.knife4j.spring.extension.Knife4jOpenApiCustomizer;
import com.github.xiaoymin.knife4j.spring.extension.OpenApiExtensionResolver;

import io.swagger.v3.oas.models.OpenAPI;

import java.util.HashMap;
import java.util.Map;

import org.springdoc.core.properties.SpringDocConfigProperties;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * knife4j 4.5.0 的 Knife4jOpenApiCustomizer 按 List 调用 SpringDocConfigProperties.getGroupConfigs()，
 * Spring Boot 3.5 所用的 springdoc 2.8 返回 Set，/v3/api-docs 因 NoSuchMethodError 失败。
 * 以本类代替它（knife4j 的同类型 bean 随之不再创建）：保留 x-openapi 扩展（设置与 markdown 文档），不加分组排序扩展。
 */
@Component
@ConditionalOnProperty(name = "knife4j.enable", havingValue = "true")
public class Knife4jSettingOpenApiCustomizer extends Knife4jOpenApiCustomizer {

    /**
     * Held here so customise can read the setting and documents on every call.
     */
    private final Knife4jProperties knife4jProperties;

    public Knife4jSettingOpenApiCustomizer(Knife4jProperties knife4jProperties, SpringDocConfigProperties properties) {
        super(knife4jProperties, properties);
        this.knife4jProperties = knife4jProperties;
    }

    @Override
    public void customise(OpenAPI openApi) {
        Knife4jSetting setting = knife4jProperties.getSetting();
        OpenApiExtensionResolver resolver = new OpenApiExtensionResolver(setting, knife4jProperties.getDocuments());
        // start must run before getMarkdownFiles is read, since it is what loads the configured
        // documents.
        resolver.start();
        Map<String, Object> extension = new HashMap<>();
        extension.put("x-setting", setting);
        extension.put("x-markdownFiles", resolver.getMarkdownFiles());
        // Each call builds a new resolver and map, so the markdown files are read again for every
        // customised document.
        openApi.addExtension("x-openapi", extension);
    }
}
