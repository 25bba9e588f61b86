/*
 * Reads the client address and the headers of a servlet request for log records. getClientIP finds
 * the request bound to the current thread through RequestContextHolder. getHeaders takes the
 * request as an argument. The two methods share no state.
 */
package io.gitee.tgcode.common.log.interceptor;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 日志请求信息工具
 */
public class LogUtils {

    /**
     * 当前请求的客户端IP：X-Forwarded-For的第一个地址，其次X-Real-IP，最后为远程地址
     */
    public static String getClientIP() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // No request is bound outside a thread handling a servlet request, so callers must accept
        // null here.
        if (attributes == null) {
            return null;
        }
        HttpServletRequest request = attributes.getRequest();
        String ip = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(ip)) {
            return ip.split(",")[0].trim();
        }
        ip = request.getHeader("X-Real-IP");
        if (StringUtils.isNotBlank(ip)) {
            // Unlike the forwarded list, this value is returned untrimmed and unsplit.
            return ip;
        }
        return request.getRemoteAddr();
    }

    /**
     * 请求头，名称到值的可修改映射
     */
    public static Map<String, String> getHeaders(HttpServletRequest request) {
        Map<String, String> headers = new HashMap<>();
        Enumeration<String> names = request.getHeaderNames();
        while (names != null && names.hasMoreElements()) {
            String name = names.nextElement();
            // getHeader gives only the first value of a repeated header. HashMap keys keep the
            // container's spelling, so lookups are case-sensitive.
            headers.put(name, request.getHeader(name));
        }
        return headers;
    }
}
