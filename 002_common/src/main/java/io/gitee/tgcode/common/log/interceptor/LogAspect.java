/*
 * Wraps every method of @RestController classes to build an apiLog record after the method returns
 * normally, and publishes it as an event through the static Spring context. Request path, method,
 * client IP, status and elapsed time are always recorded. Arguments and result are added only when
 * the log settings enable them, and the user is added when the user service supplies one. The
 * method result is returned unchanged.
 */
package io.gitee.tgcode.common.log.interceptor;

import io.gitee.tgcode.common.CommonProperties;
import io.gitee.tgcode.common.log.entity.LogData;
import io.gitee.tgcode.common.log.entity.LogUser;
import io.gitee.tgcode.common.log.enums.LogType;
import io.gitee.tgcode.common.log.eventlistener.LogEvent;
import io.gitee.tgcode.common.service.LogUserService;
import io.gitee.tgcode.common.utils.SpringUtils;
import io.gitee.tgcode.common.utils.ToolUtils;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.HandlerMapping;

/**
 * 接口访问日志，接口正常返回时发布apiLog日志事件；抛出异常的请求由ErrorLoggerInterceptor记录
 */
@Slf4j
@Aspect
public class LogAspect {

    private final LogUserService logUserService;
    private final CommonProperties commonProperties;

    public LogAspect(LogUserService logUserService, CommonProperties commonProperties) {
        this.logUserService = logUserService;
        this.commonProperties = commonProperties;
    }

    @Around("@within(org.springframework.web.bind.annotation.RestController)")
    public Object around(ProceedingJoinPoint point) throws Throwable {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Without request attributes there is no servlet request to describe, as when a controller
        // is called outside a request, so the call runs unlogged.
        if (attributes == null) {
            return point.proceed();
        }
        long begin = System.currentTimeMillis();
        // An exception from the controller leaves the advice here, before any record is built, so
        // only normal returns produce an apiLog event.
        Object result = point.proceed();
        HttpServletRequest request = attributes.getRequest();
        LogData logData = new LogData();
        logData.setLogType(LogType.apiLog.name());
        logData.setIp(LogUtils.getClientIP());
        // This is the path template, such as "/remote/{id}", which Spring MVC stores on the
        // request when it matches a handler.
        logData.setPath((String) request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE));
        logData.setFullPath(request.getRequestURI());
        logData.setHttpMethod(request.getMethod());
        // An explicit ResponseEntity status wins. Otherwise the servlet response status at this
        // point is used, which is whatever was set before the body is written.
        if (result instanceof ResponseEntity<?> entity) {
            logData.setStatusCode(entity.getStatusCode().value());
        } else if (attributes.getResponse() != null) {
            logData.setStatusCode(attributes.getResponse().getStatus());
        }
        // The elapsed time also includes the field collection above, not just the controller call.
        logData.setCost(System.currentTimeMillis() - begin);
        logData.setLogTime(new Date());
        if (commonProperties.getLog().isSaveParams()) {
            // Servlet request, servlet response and uploaded file arguments are left out before
            // the argument list is serialized to JSON.
            logData.setParams(ToolUtils.toJSONString(Arrays.stream(point.getArgs())
                    .filter(arg -> !(arg instanceof ServletRequest || arg instanceof ServletResponse || arg instanceof MultipartFile))
                    .toList()));
        }
        if (commonProperties.getLog().isSaveResultContent()) {
            logData.setResultContent(ToolUtils.toJSONString(result));
        }
        LogUser loginUser = null;
        // A failing user lookup is only logged, so it cannot fail a request that already
        // succeeded.
        try {
            loginUser = logUserService.getLoginUser();
        } catch (Exception e) {
            log.warn("日志模块获取当前登录用户失败", e);
        }
        if (loginUser != null) {
            logData.setUserId(loginUser.getId());
            logData.setUserName(loginUser.getName());
        }
        // Publishing requires SpringUtils to hold the context already; listeners of LogEvent
        // decide where the record goes.
        SpringUtils.getApplicationContext().publishEvent(new LogEvent(logData));
        return result;
    }
}
