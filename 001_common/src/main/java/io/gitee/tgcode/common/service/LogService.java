package io.gitee.tgcode.common.service;

import io.gitee.tgcode.common.log.entity.LogData;

import java.util.List;

/**
 * 日志存储服务
 */
public interface LogService {

    /**
     * 保存日志
     */
    void saveLogEventData(LogData logData);

    /**
     * 按条件分页查询日志
     */
    List<LogData> getLogEventData(LogData logData);
}
