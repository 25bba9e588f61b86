/*
 * Base request settings for a Feign client, with only the URL left to subclasses. The registrar
 * creates one bean per subclass and injects the Environment so getProperty can read settings. The
 * builder calls each getter once per proxy and calls getHeaders on every request. Defaults are
 * JSON with form support, HTTP/2 client, SpringContract, BASIC logging through FeignClientLogger,
 * and errors mapped to OutHttpRestException.
 */
package io.gitee.tgcode.common.feign;

import feign.Client;
import feign.Contract;
import feign.Logger;
import feign.Request;
import feign.RequestInterceptor;
import feign.RequestTemplate;
import feign.Util;
import feign.codec.Decoder;
import feign.codec.Encoder;
import feign.codec.ErrorDecoder;
import feign.form.spring.SpringFormEncoder;
import feign.http2client.Http2Client;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;

import io.gitee.tgcode.common.exception.OutHttpRestException;
import io.gitee.tgcode.common.feign.support.FileDecoder;
import io.gitee.tgcode.common.feign.support.SpringContract;
import io.gitee.tgcode.common.feign.support.StringDecoder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;

/**
 * Feign配置
 */
public abstract class FeignReqConfig {

    private static final String CONTENT_TYPE = "Content-Type";

    private Environment environment;

    // 获取配置属性
    protected String getProperty(String key) {
        // Needs the Environment set first; before setEnvironment this throws NullPointerException.
        return this.environment.getProperty(key);
    }

    /**
     * Final so subclasses cannot replace the setter the registrar relies on.
     */
    public final void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public abstract String getUrl();

    /**
     * 额外消息头
     * @param template 请求模板
     */
    public Map<String, Collection<String>> getHeaders(RequestTemplate template) {
        // Copies the current headers into a plain HashMap, so lookups in the copy match keys
        // exactly.
        Map<String, Collection<String>> map = new HashMap<>(template.headers());
        // Only the exact key "Content-Type" counts as present; when it is absent, JSON is added
        // under a lowercase key.
        if (map.get(CONTENT_TYPE) == null) {
            map.put("content-type", Collections.singletonList("application/json"));
        }
        return map;
    }

    /**
     * 获取编码器
     */
    public Encoder getEncoder() {
        // Form payloads are encoded by the Spring form encoder, and anything else falls through to
        // Jackson.
        return new SpringFormEncoder(new JacksonEncoder());
    }

    /**
     * 获取解码器
     */
    public Decoder getDecoder() {
        // Each decoder wraps the next one as its delegate, with Jackson innermost.
        return new FileDecoder(new StringDecoder(new JacksonDecoder()));
    }

    /**
     * 连接对象
     */
    public Client getClient() {
        return new Http2Client();
    }

    public Contract getContract() {
        return new SpringContract();
    }

    public ErrorDecoder getErrorDecoder() {
        // A failure while reading the body is ignored and leaves errorBody null.
        return (methodKey, response) -> {

            String errorBody = null;
            try {
                if (response.body() != null) {
                    errorBody = Util.toString(new InputStreamReader(response.body().asInputStream()));
                }
            } catch (IOException e) {

            }
            // HttpStatus.resolve returns null for a code Spring does not know, and that null is
            // passed on as is.
            return OutHttpRestException.createOutHttpRestException(HttpStatus.resolve(response.status()), errorBody);
        };
    }

    /**
     * 请求拦截器
     */
    public RequestInterceptor getRequestInterceptor() {
        return (RequestTemplate requestTemplate) -> {

        };
    }


    public Request.Options getOptions() {
        // Uses Feign's default connect and read timeouts.
        return new Request.Options();
    }

    public Logger.Level getLogLevel() {
        // BASIC is a level above NONE, which Feign needs before it calls the logger's response
        // hook.
        return Logger.Level.BASIC;
    }

    public Logger getLogger() {
        return new FeignClientLogger();
    }

}
