/*
 * Feign decoder step that returns the response text for a String return type and passes every
 * other type to the wrapped decoder.
 */
package io.gitee.tgcode.common.feign.support;

import feign.Response;
import feign.Util;
import feign.codec.Decoder;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 返回类型为String时直接返回响应内容，其他类型交给下一个解码器
 */
public class StringDecoder implements Decoder {

    private final Decoder delegate;

    public StringDecoder(Decoder delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object decode(Response response, Type type) throws IOException {
        if (String.class.equals(type)) {
            // Only an exact String type matches. The body is always read as UTF-8 and fully
            // buffered, and a missing body gives null.
            return response.body() == null ? null : Util.toString(response.body().asReader(Util.UTF_8));
        }
        return delegate.decode(response, type);
    }
}
