/*
 * Active only when knife4j.enable is "true". It replaces springdoc's OpenApiWebMvcResource with
 * CustomOpenApiWebMvcResource, built from the same springdoc collaborators, and registers an
 * application runner given the Knife4j properties. Both beans are skipped when
 * springdoc.api-docs.enabled is set to anything other than "true"; leaving it unset counts as
 * enabled.
 */
package io.gitee.tgcode.common.config;

import com.github.xiaoymin.knife4j.spring.configuration.Knife4jProperties;

import io.gitee.tgcode.common.openapi.CustomOpenApiWebMvcResource;
import io.gitee.tgcode.common.openapi.OpenApiServerApplicationRunner;

import jakarta.annotation.Resource;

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
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "knife4j.enable", havingValue = "true")
public class OpenApiConfiguration {

    @Resource
    private Knife4jProperties knife4jProperties;

    @Bean
    @ConditionalOnMissingBean(OpenApiWebMvcResource.class)
    @ConditionalOnProperty(
            name = "springdoc.api-docs.enabled",
            havingValue = "true",
            matchIfMissing = true)
    public CustomOpenApiWebMvcResource customOpenApiWebMvcResource(
            ObjectFactory<OpenAPIService> openAPIBuilderObjectFactory,
            AbstractRequestService requestBuilder,
            GenericResponseService responseBuilder,
            OperationService operationParser,
            SpringDocConfigProperties springDocConfigProperties,
            SpringDocProviders springDocProviders,
            SpringDocCustomizers springDocCustomizers) {
        // Every collaborator is passed through unchanged, in the constructor order springdoc's own
        // resource uses. The ObjectFactory defers creating OpenAPIService until the resource asks
        // for it.
        return new CustomOpenApiWebMvcResource(openAPIBuilderObjectFactory, requestBuilder, responseBuilder, operationParser,
                springDocConfigProperties, springDocProviders, springDocCustomizers);
    }

    @Bean
    @ConditionalOnProperty(name = "springdoc.api-docs.enabled", havingValue = "true", matchIfMissing = true)
    public OpenApiServerApplicationRunner openApiServerApplicationRunner() {
        // knife4jProperties is field-injected with @Resource, so a Knife4jProperties bean must
        // exist whenever this configuration loads, or context startup fails.
        return new OpenApiServerApplicationRunner(knife4jProperties);
    }
}
