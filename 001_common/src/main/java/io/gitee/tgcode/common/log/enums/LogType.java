package io.gitee.tgcode.common.log.enums;

/**
 * 日志类型
 */
public enum LogType {
    /**
     * 错误请求日志
     */
    errorLog,
    /**
     * 外部接口调用日志
     */
    outApi,
    /**
     * 接口访问日志
     */
    apiLog
}
