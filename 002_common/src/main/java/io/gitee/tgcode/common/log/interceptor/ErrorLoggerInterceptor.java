/*
 * Records requests that finish with an HTTP error status as errorLog entries. preHandle starts a
 * StopWatch and keeps it in a per-thread ThreadLocal, and afterCompletion on the same thread reads
 * it back. For non-error or static-resource requests, afterCompletion just clears the watch.
 * Otherwise it stops the watch and builds a LogData from the request, user, timing, status and
 * exception stack, then publishes it as a LogEvent through the Spring application context. The
 * ignored extensions and headers and the stack length limit come from CommonProperties.
 */
package io.gitee.tgcode.common.log.interceptor;

import io.gitee.tgcode.common.CommonProperties;
import io.gitee.tgcode.common.log.entity.LogData;
import io.gitee.tgcode.common.log.entity.LogUser;
import io.gitee.tgcode.common.log.enums.LogType;
import io.gitee.tgcode.common.log.eventlistener.LogEvent;
import io.gitee.tgcode.common.service.LogUserService;
import io.gitee.tgcode.common.utils.ExceptionThreadLocalUtil;
import io.gitee.tgcode.common.utils.SpringUtils;
import io.gitee.tgcode.common.utils.ToolUtils;

import jakarta.annotation.Nonnull;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.HandlerMapping;

/**
 * 错误日志拦截器
 *
 */
@Slf4j
public class ErrorLoggerInterceptor implements HandlerInterceptor {


    /**
     * Static, so one ThreadLocal serves every instance, and each request thread sees only its own
     * watch. Every exit path of afterCompletion removes it, so a pooled thread does not carry it
     * into a later request.
     */
    private final static ThreadLocal<StopWatch> TIME_THREADLOCAL = new ThreadLocal<>();
    private final LogUserService logUserService;
    private final CommonProperties commonProperties;


    public ErrorLoggerInterceptor(LogUserService logUserService, CommonProperties commonProperties) {
        this.logUserService = logUserService;
        this.commonProperties = commonProperties;

    }

    @Override
    public boolean preHandle(@Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, @Nonnull Object handler) throws Exception {
        StopWatch stopWatch = new StopWatch();
        TIME_THREADLOCAL.set(stopWatch);
        stopWatch.start();
        return HandlerInterceptor.super.preHandle(request, response, handler);
    }



    @Override
    public void afterCompletion(@Nonnull HttpServletRequest request,  HttpServletResponse response, @Nonnull Object handler,  Exception ex) throws Exception {
        // isError is true for 4xx and 5xx statuses, so a 200 or 302 response returns here after
        // clearing the watch.
        if (!Objects.requireNonNull(HttpStatus.resolve(response.getStatus())).isError() || isStatic(request)) {
            TIME_THREADLOCAL.remove();
            return;
        }
        String clientIP = LogUtils.getClientIP();
        Object pathVars = request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
        // path holds the matched pattern, such as /user/{id}, while requestURI holds the actual
        // path, such as /user/7.
        String path = (String) request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE);
        String requestURI = request.getRequestURI();
        Map<String, String> reqHeaders = LogUtils.getHeaders(request);
        Map<String, String[]> queryParams = Collections.unmodifiableMap(request.getParameterMap());
        LogData logData = new LogData();
        logData.setLogType(LogType.errorLog.name());
        logData.setIp(clientIP);
        logData.setPath(path);
        logData.setFullPath(requestURI);
        logData.setLogTime(new Date());
        if (pathVars != null)
            logData.setPathParams(ToolUtils.toJSONString(pathVars));
        if (MapUtils.isNotEmpty(queryParams))
            logData.setParams(ToolUtils.toJSONString(queryParams));
        if (MapUtils.isNotEmpty(reqHeaders))
            logData.setReqHeaders(ToolUtils.toJSONString(filterHeaders(reqHeaders)));
        LogUser loginUser = null;
        // If looking up the user fails, a warning is logged and the user fields are left unset, so
        // the error record is still published.
        try {
            loginUser = logUserService.getLoginUser();
        } catch (Exception e) {
            log.warn("日志模块获取当前登录用户失败", e);
        }
        if (loginUser != null) {
            logData.setUserId(loginUser.getId());
            logData.setUserName(loginUser.getName());
        }
        StopWatch stopWatch = TIME_THREADLOCAL.get();
        stopWatch.stop();
        TIME_THREADLOCAL.remove();
        // getTime gives the elapsed milliseconds between the start in preHandle and the stop
        // above.
        logData.setCost(stopWatch.getTime());
        logData.setHttpMethod(request.getMethod());
        // ex is non-null only when no exception handler dealt with the exception. Otherwise the
        // stack stored by CommonExceptionInterceptor is used. Both are passed along with the
        // configured stack length.
        if (ex != null) {
            logData.setExceptionStack(ToolUtils.printExceptionDetail(ex), commonProperties.getLog().getExceptionStackLength());
        } else {
            logData.setExceptionStack(ExceptionThreadLocalUtil.getExceptionStack(), commonProperties.getLog().getExceptionStackLength());
        }
        logData.setStatusCode(response.getStatus());
        SpringUtils.getApplicationContext().publishEvent(new LogEvent(logData));
        HandlerInterceptor.super.afterCompletion(request, response, handler, ex);
    }

    private boolean isStatic(HttpServletRequest httpRequest) {
        String requestURI = httpRequest.getRequestURI();
        //获取最后的路径后缀
        int lastDotIndex = requestURI.lastIndexOf('.');
        // No dot, or a dot as the last character, means there is no extension. For example,
        // /app/main.JS gives ".JS", which is lowercased to ".js" before it is looked up in the
        // ignore set.
        if (lastDotIndex == -1 || lastDotIndex == requestURI.length() - 1) {
            return false;
        }
        String extension = requestURI.substring(lastDotIndex);
        return commonProperties.getLog().getStaticResourceIgnore().contains(extension.toLowerCase());
    }

    private Map<String, String> filterHeaders(Map<String, String> headers) {
        // Removes ignored headers from the given map in place, comparing lowercased names, and
        // returns that same map.
        headers.keySet().removeIf(header -> commonProperties.getLog().getReqHeadersIgnore().contains(header.toLowerCase()));
        return headers;
    }
}
