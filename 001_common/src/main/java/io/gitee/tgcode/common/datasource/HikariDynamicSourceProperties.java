/*
 * Binds spring.datasource.dynamic.primary and spring.datasource.dynamic.datasource entries by
 * name. The LinkedHashMap keeps declaration order, so pools are built in that order.
 */
package io.gitee.tgcode.common.datasource;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "spring.datasource.dynamic")
@Data
public class HikariDynamicSourceProperties {

    /**
     * 默认主数据库数据源
     */
    private String primary;


    /**
     * 数据源名称到数据源配置的映射
     */
    private Map<String, DataSourceProperty> datasource = new LinkedHashMap<>();
}
