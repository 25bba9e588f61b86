/*
 * Replaces springdoc's standard OpenAPI endpoint with CustomOpenApiWebMvcResource and registers
 * OpenApiServerApplicationRunner. Both are registered only while springdoc.api-docs.enabled is
 * true or absent.
 */
package io.gitee.tgcode.common.config;

import io.gitee.tgcode.common.openapi.CustomOpenApiWebMvcResource;
import io.gitee.tgcode.common.openapi.OpenApiServerApplicationRunner;

import org.springdoc.core.customizers.SpringDocCustomizers;
import org.springdoc.core.properties.SpringDocConfigProperties;
import org.springdoc.core.providers.SpringDocProviders;
import org.springdoc.core.service.AbstractRequestService;
import org.springdoc.core.service.GenericResponseService;
import org.springdoc.core.service.OpenAPIService;
import org.springdoc.core.service.OperationService;
import org.springdoc.webmvc.api.OpenApiWebMvcResource;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

/**
 * 接口文档配置
 */
public class OpenApiConfiguration {

    /**
     * This backs off when any OpenApiWebMvcResource bean already exists, so a resource defined by
     * the application wins over this one.
     */
    @Bean
    @ConditionalOnMissingBean({OpenApiWebMvcResource.class})
    @ConditionalOnProperty(name = "springdoc.api-docs.enabled", havingValue = "true", matchIfMissing = true)
    public CustomOpenApiWebMvcResource customOpenApiWebMvcResource(ObjectFactory<OpenAPIService> openAPIBuilderObjectFactory,
                                                                   AbstractRequestService requestBuilder,
                                                                   GenericResponseService responseBuilder,
                                                                   OperationService operationParser,
                                                                   SpringDocConfigProperties springDocConfigProperties,
                                                                   SpringDocProviders springDocProviders,
                                                                   SpringDocCustomizers springDocCustomizers) {
        // Every springdoc collaborator is passed through unchanged. The OpenAPIService arrives as
        // an ObjectFactory, so it is fetched from the context on demand rather than being resolved
        // when this bean is built.
        return new CustomOpenApiWebMvcResource(openAPIBuilderObjectFactory, requestBuilder, responseBuilder, operationParser, springDocConfigProperties, springDocProviders, springDocCustomizers);
    }


    /**
     * This uses the same property gate as the resource above but has no missing-bean check. It is
     * therefore registered even when another OpenApiWebMvcResource has taken the custom one's
     * place.
     */
    @Bean
    @ConditionalOnProperty(name = "springdoc.api-docs.enabled", havingValue = "true", matchIfMissing = true)
    public OpenApiServerApplicationRunner openApiServerApplicationRunner() {
        return new OpenApiServerApplicationRunner();
    }

}
