/*
 * Binds settings under the tcode.common prefix into nested groups for MyBatis-Plus and request
 * logging. Each group and list starts with a default value, so the nested objects exist even when
 * no matching keys are set.
 */
package io.gitee.tgcode.common;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "tcode.common")
public class CommonProperties {

    private MybatisPlus mybatisPlus = new MybatisPlus();

    private Log log = new Log();

    @Data
    public static class MybatisPlus {

        /**
         * Column names to leave out of batch inserts; unless overridden, these are create_time and
         * status.
         */
        private List<String> insertBatchExcludeColumn = List.of("create_time", "status");
    }

    @Data
    public static class Log {

        /**
         * Defaults to false, and LogConfiguration loads only when tcode.common.log.enabled is
         * "true", so logging stays off unless it is switched on explicitly.
         */
        private boolean enabled;

        /**
         * db or es
         */
        private String saveType;

        private boolean saveParams = true;

        private boolean saveResultContent = false;

        /**
         * Limit for stored exception stack text, 6000 unless configured otherwise.
         */
        private int exceptionStackLength = 6000;

        /**
         * 静态资源默认忽略
         */
        private List<String> staticResourceIgnore =
                List.of(
                        ".css", ".js", ".png", ".jpg", ".jpeg", ".svg", ".gif", ".ico", ".html",
                        ".htm");

        /**
         * 请求头忽略
         */
        private List<String> reqHeadersIgnore =
                List.of(
                        "content-length",
                        "host",
                        "connection",
                        "accept",
                        "accept-encoding",
                        "accept-language",
                        "user-agent",
                        "referer",
                        "origin",
                        "pragma",
                        "cache-control",
                        "sec-fetch-site",
                        "sec-fetch-mode",
                        "sec-fetch-dest",
                        "sec-ch-ua",
                        "sec-ch-ua-mobile",
                        "sec-ch-ua-platform",
                        "upgrade-insecure-requests",
                        "x-forwarded-for",
                        "x-forwarded-host",
                        "x-forward");

        /**
         * Settings used by the Elasticsearch store; LogEsConfiguration reads the index name from
         * here when save-type is es.
         */
        private Es es = new Es();

    }

    @Data
    public static class Es {

        String indexName = "common-log";
    }
}
