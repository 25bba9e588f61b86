/*
 * Static helpers for JSON conversion, stack-trace text, bean-to-map conversion and name case
 * conversion. One shared ObjectMapper serves all JSON calls.
 */
package io.gitee.tgcode.common.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 通用工具
 */
public class ToolUtils {

    /**
     * Unknown JSON fields are ignored on read and null properties are left out on write. The
     * mapper is shared, so it must not be reconfigured at runtime.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    /**
     * 对象转JSON字符串
     */
    public static String toJSONString(Object object) {
        try {
            return OBJECT_MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            // The checked exception is wrapped unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * JSON字符串转对象，无法解析时返回null
     */
    public static <T> T parseObject(String text, Class<T> clazz) {
        try {
            return OBJECT_MAPPER.readValue(text, clazz);
        } catch (Exception e) {
            // Any failure, including null text, ends here. A JSON null literal also yields null,
            // so callers cannot tell bad input from an empty value.
            return null;
        }
    }

    /**
     * 异常完整堆栈信息
     */
    public static String printExceptionDetail(Throwable e) {
        StringWriter stringWriter = new StringWriter();
        // Captures the same text printStackTrace would print, including causes.
        e.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    /**
     * bean属性转map
     * @param bean 对象
     * @param ignoreNull 是否忽略空值
     */
    public static Map<String, Object> beanToMap(Object bean, boolean ignoreNull) {
        Map<String, Object> map = new LinkedHashMap<>();
        BeanWrapper beanWrapper = new BeanWrapperImpl(bean);
        // Keys follow the order of the descriptor array, kept by the LinkedHashMap.
        for (java.beans.PropertyDescriptor descriptor : beanWrapper.getPropertyDescriptors()) {
            String name = descriptor.getName();
            // Skips getClass and any write-only property.
            if (!"class".equals(name) && beanWrapper.isReadableProperty(name)) {
                Object value = beanWrapper.getPropertyValue(name);
                if (!ignoreNull || value != null) {
                    map.put(name, value);
                }
            }
        }
        return map;
    }

    /**
     * 下划线转驼峰，如 log_time 转为 logTime
     */
    public static String toCamelCase(String name) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : name.toCharArray()) {
            if (c == '_') {
                // A separator only marks the next letter for upper case once something has been
                // written. For "_log__time_", the leading '_' is dropped, "log" is copied, both
                // '_' mark 't' so it becomes 'T', and the trailing '_' adds nothing, giving
                // "logTime". Other letters keep their case, so "LOG_TIME" gives "LOGTIME".
                upper = sb.length() > 0;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }
}
