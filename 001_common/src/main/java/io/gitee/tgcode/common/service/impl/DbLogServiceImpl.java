/*
 * Adapts a DbLogService to the LogService contract by forwarding both the save and the query call
 * to the instance given to the constructor, returning its results unchanged.
 */
package io.gitee.tgcode.common.service.impl;

import io.gitee.tgcode.common.log.entity.LogData;
import io.gitee.tgcode.common.service.DbLogService;
import io.gitee.tgcode.common.service.LogService;

import java.util.List;

/**
 * 日志服务DbLogService实现，用户可自行实现DbLogService接口,替换默认的实现
 *
 */
public class DbLogServiceImpl implements LogService {

    private final DbLogService dbLogService;

    public DbLogServiceImpl(DbLogService dbLogService) {
        this.dbLogService = dbLogService;
    }

    @Override
    public void saveLogEventData(LogData logData) {
        dbLogService.saveLogEventData(logData);
    }

    @Override
    public List<LogData> getLogEventData(LogData logData) {
        return dbLogService.getLogEventData(logData);
    }
}
