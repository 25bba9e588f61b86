package io.gitee.tgcode.common.openapi;

import com.github.xiaoymin.knife4j.spring.extension.Knife4jOpenApiCustomizer;

import java.util.List;

import org.springdoc.core.customizers.OpenApiCustomizer;
import org.springdoc.core.customizers.SpringDocCustomizers;
import org.springdoc.core.properties.SpringDocConfigProperties;
import org.springdoc.core.providers.SpringDocProviders;
import org.springdoc.core.service.AbstractRequestService;
import org.springdoc.core.service.GenericResponseService;
import org.springdoc.core.service.OpenAPIService;
import org.springdoc.core.service.OperationService;
import org.springdoc.webmvc.api.OpenApiWebMvcResource;
import org.springframework.beans.factory.ObjectFactory;

/**
 * 替代springdoc自带的文档接口
 */
public class CustomOpenApiWebMvcResource extends OpenApiWebMvcResource {

    public CustomOpenApiWebMvcResource(ObjectFactory<OpenAPIService> openAPIBuilderObjectFactory,
                                       AbstractRequestService requestBuilder,
                                       GenericResponseService responseBuilder,
                                       OperationService operationParser,
                                       SpringDocConfigProperties springDocConfigProperties,
                                       SpringDocProviders springDocProviders,
                                       SpringDocCustomizers springDocCustomizers) {
        super(openAPIBuilderObjectFactory, requestBuilder, responseBuilder, operationParser,
                springDocConfigProperties, springDocProviders, springDocCustomizers);
        // knife4j 4.5.0 的 Knife4jOpenApiCustomizer 按 getGroupConfigs() 返回 List 的旧版 springdoc 编译，
        // 在当前 springdoc（返回 Set）上写完 x-openapi 后抛 NoSuchMethodError，文档接口因此 500；只跳过它最后的分组排序
        springDocCustomizers.getOpenApiCustomizers().ifPresent(customizers -> {
            List<OpenApiCustomizer> knife4j =
                    customizers.stream().filter(Knife4jOpenApiCustomizer.class::isInstance).toList();
            customizers.removeAll(knife4j);
            knife4j.forEach(customizer -> customizers.add(openApi -> {
                try {
                    customizer.customise(openApi);
                } catch (NoSuchMethodError e) {
                    // 分组排序（x-order）只在旧版 springdoc 上可用
                }
            }));
        });
    }
}
