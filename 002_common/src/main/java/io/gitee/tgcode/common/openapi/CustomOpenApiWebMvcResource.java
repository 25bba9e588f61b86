/*
 * Subclasses springdoc's WebMvc OpenAPI endpoint without overriding anything and passes every
 * collaborator straight to the parent, so the documents it serves are the parent's. Its own type
 * lets configuration register it as the single OpenApiWebMvcResource bean. MpOpenApiTest checks
 * that bean and the handler answering /v3/api-docs by this type.
 */
package io.gitee.tgcode.common.openapi;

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
        // The argument order must match the parent constructor, and any new parent dependency has
        // to be accepted and passed here as well.
        super(openAPIBuilderObjectFactory, requestBuilder, responseBuilder, operationParser,
                springDocConfigProperties, springDocProviders, springDocCustomizers);
    }
}
