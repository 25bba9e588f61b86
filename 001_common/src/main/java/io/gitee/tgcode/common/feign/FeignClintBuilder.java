/*
 * Assembles a Feign proxy for an interface from the parts a FeignReqConfig supplies: codecs, HTTP
 * client, contract, logging, timeouts, error decoding and two request interceptors, all aimed at
 * the config's URL.
 */
package io.gitee.tgcode.common.feign;

import feign.Feign;
import feign.RequestTemplate;

import io.gitee.tgcode.common.exception.CommonException;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 客户端生成工具
 */
public class FeignClintBuilder {

    /**
     * 生成客户端实例
     */
    public <T> T feignBuilder(Class<T> clazz, FeignReqConfig feignReqConfig) {
        // A null or empty URL stops creation with CommonException before any Feign part is built.
        if (StringUtils.isEmpty(feignReqConfig.getUrl())) {
            throw new CommonException("feign请求地址不能为空");
        }
        return Feign.builder()
                .encoder(feignReqConfig.getEncoder())
                .decoder(feignReqConfig.getDecoder())
                .client(feignReqConfig.getClient())
                .contract(feignReqConfig.getContract())
                .logLevel(feignReqConfig.getLogLevel())
                .logger(feignReqConfig.getLogger())
                .options(feignReqConfig.getOptions())
                .errorDecoder(feignReqConfig.getErrorDecoder())
                .requestInterceptor((RequestTemplate requestTemplate) -> {
                    // Added first, this interceptor runs before the config's own one on each
                    // request; getHeaders gets the template so it can copy existing headers, and
                    // an empty result leaves them unchanged.
                    Map<String, Collection<String>> headers = feignReqConfig.getHeaders(requestTemplate);
                    if (MapUtils.isNotEmpty(headers)) {
                        requestTemplate.headers(headers);
                    }
                })
                .requestInterceptor(feignReqConfig.getRequestInterceptor())
                .target(clazz, feignReqConfig.getUrl());
    }
}
