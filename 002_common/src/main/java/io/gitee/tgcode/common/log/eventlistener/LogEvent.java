/*
 * Wraps one LogData as a Spring application event, so it can be published and handled by a
 * LogEvent listener.
 */
package io.gitee.tgcode.common.log.eventlistener;

import io.gitee.tgcode.common.log.entity.LogData;

import org.springframework.context.ApplicationEvent;

public class LogEvent extends ApplicationEvent {
    private final LogData logData;

    public LogEvent(LogData logData) {
        // EventObject rejects a null source, so the fixed string is passed instead of the
        // publisher.
        super("log-event");
        this.logData = logData;
    }

    public LogData getLogData() {
        return logData;
    }
}
