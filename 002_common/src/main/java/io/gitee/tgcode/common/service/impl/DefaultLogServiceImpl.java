/*
 * Supplies a LogService that stores nothing: saveLogEventData ignores its input, and
 * getLogEventData returns null rather than a list, so its callers must handle null.
 */
package io.gitee.tgcode.common.service.impl;

import io.gitee.tgcode.common.log.entity.LogData;
import io.gitee.tgcode.common.service.LogService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultLogServiceImpl implements LogService {
    private static final Logger log = LoggerFactory.getLogger(DefaultLogServiceImpl.class);

    @Override
    public void saveLogEventData(LogData logData) {

    }

    @Override
    public List<LogData> getLogEventData(LogData logData) {
        return null;
    }
}
