/*
 * Feign decoder step that returns the raw response bytes for a byte[] return type and passes every
 * other type to the wrapped decoder.
 */
package io.gitee.tgcode.common.feign.support;

import feign.Response;
import feign.Util;
import feign.codec.Decoder;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 返回类型为byte[]时返回响应的原始字节（文件下载），其他类型交给下一个解码器
 */
public class FileDecoder implements Decoder {

    private final Decoder delegate;

    public FileDecoder(Decoder delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object decode(Response response, Type type) throws IOException {
        if (byte[].class.equals(type)) {
            // Only an exact byte[] type matches. The whole body is read into memory, and a missing
            // body gives null rather than an empty array.
            return response.body() == null ? null : Util.toByteArray(response.body().asInputStream());
        }
        return delegate.decode(response, type);
    }
}
