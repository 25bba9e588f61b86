/*
 * Records each outgoing Feign call once its response arrives. It writes a debug or error line,
 * reads the body into memory and hands a LogData record to the LogService bean. That record holds
 * method, template path, URL, params, result, status, cost and the login user if one is found.
 * Feign's own text logging goes through log, which does nothing here.
 */
package io.gitee.tgcode.common.feign;

import feign.Logger;
import feign.Request;
import feign.RequestTemplate;
import feign.Response;
import feign.Util;

import io.gitee.tgcode.common.log.entity.LogData;
import io.gitee.tgcode.common.log.entity.LogUser;
import io.gitee.tgcode.common.log.enums.LogType;
import io.gitee.tgcode.common.service.LogService;
import io.gitee.tgcode.common.service.LogUserService;
import io.gitee.tgcode.common.utils.SpringUtils;

import java.io.IOException;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;

/**
 * 客户端日志
 */
@Slf4j
public class FeignClientLogger extends Logger {

    /**
     * Left empty so Feign's line-by-line output is dropped; only the response hook below records
     * anything.
     */
    @Override
    protected void log(String configKey, String format, Object... args) {

    }

    @Override
    protected Response logAndRebufferResponse(String configKey, Level logLevel, Response response, long elapsedTime) throws IOException {
        Response returnResponse = response;

        Request request = response.request();
        RequestTemplate requestTemplate = request.requestTemplate();

        // Both services are fetched from the Spring context on every response rather than held as
        // fields.
        LogService logService = SpringUtils.getBean(LogService.class);
        LogUserService logUserService = SpringUtils.getBean(LogUserService.class);

        String method = request.httpMethod().name();
        String requestUrl = request.url();
        int status = response.status();

        String logContent = "[请求接口][" + status + "]" + methodTag(configKey) + "[" + method + "]" + requestUrl + " (" + elapsedTime + "ms)";
        // Statuses below 400 log at debug, and 4xx and 5xx log at error.
        if (status < HttpStatus.BAD_REQUEST.value()) {
            log.debug(logContent);
        } else {
            log.error(logContent);
        }


        String responseBody = null;
        // A 204 or 205 response has no content, so its body is not read. Otherwise the body stream
        // is read once into bytes, and a rebuilt response with those bytes is returned so the
        // decoder can still read it.
        if (response.body() != null && status != HttpStatus.NO_CONTENT.value() && status != HttpStatus.RESET_CONTENT.value()) {
            byte[] bodyData = Util.toByteArray(response.body().asInputStream());
            responseBody = Util.decodeOrDefault(bodyData, Util.UTF_8, "");
            returnResponse = response.toBuilder().body(bodyData).build();
        }
        if (responseBody == null) {
            // With no body text, the HTTP reason phrase is stored as the result instead.
            responseBody = response.reason();
        }


        LogData logData = new LogData();
        logData.setLogType(LogType.outApi.name());
        logData.setHttpMethod(method);
        // 获取当前时间
        logData.setLogTime(new Date());

        // path is the path declared on the interface method before expansion, while fullPath is
        // the expanded request URL.
        logData.setPath(requestTemplate.methodMetadata().template().path());
        logData.setFullPath(requestUrl);
        // The query map and the body template are joined as text into one params string.
        logData.setParams(requestTemplate.queries() + requestTemplate.bodyTemplate());
        logData.setResultContent(responseBody);

        logData.setStatusCode(status);
        logData.setCost(elapsedTime);
        LogUser loginUser = null;
        // A failing user lookup only logs a warning, so the record is still saved, without user
        // fields.
        try {
            loginUser = logUserService.getLoginUser();
        } catch (Exception e) {
            log.warn("feign日志模块获取当前登录用户失败", e);
        }
        if (loginUser != null) {
            logData.setUserId(loginUser.getId());
            logData.setUserName(loginUser.getName());
        }

        logService.saveLogEventData(logData);
        return returnResponse;
    }

}
