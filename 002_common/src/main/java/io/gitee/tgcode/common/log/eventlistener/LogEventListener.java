/*
 * Receives each published LogEvent and passes its LogData to the injected LogService for saving.
 */
package io.gitee.tgcode.common.log.eventlistener;

import io.gitee.tgcode.common.service.LogService;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.Async;

public class LogEventListener implements ApplicationListener<LogEvent> {
    private static final Logger log = LoggerFactory.getLogger(LogEventListener.class);
    private final LogService logService;

    public LogEventListener(LogService logService) {
        this.logService = logService;
    }

    /**
     * When Spring async support is enabled, saving runs off the publishing thread, so the
     * publisher does not wait on storage.
     */
    @Async
    @Override
    public void onApplicationEvent(@NotNull LogEvent event) {
        // Any exception from the service is logged here instead of propagating, so one failed save
        // does not break event handling.
        try {
            logService.saveLogEventData(event.getLogData());
        } catch (Exception e) {
            log.error("处理日志事件失败", e);
        }
    }
}
