/*
 * No-op LogService: saving discards the record, and querying returns null rather than an empty
 * list, so callers must handle a null result.
 */
package io.gitee.tgcode.common.service.impl;

import io.gitee.tgcode.common.log.entity.LogData;
import io.gitee.tgcode.common.service.LogService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * 日志服务默认实现类
 *
 */
@Slf4j
public class DefaultLogServiceImpl implements LogService {

    @Override
    public void saveLogEventData(LogData logData) {
    }

    @Override
    public List<LogData> getLogEventData(LogData logData) {
        return null;
    }
}
