/*
 * Carries one named data source's pool settings, bound straight onto a HikariConfig that starts
 * with the pool defaults.
 */
package io.gitee.tgcode.common.datasource;

import com.zaxxer.hikari.HikariConfig;

import lombok.Data;

/**
 * 单个数据源配置，spring.datasource.dynamic.datasource.&lt;name&gt;.hikari.*
 */
@Data
public class DataSourceProperty {

    private HikariConfig hikari = new HikariConfig();
}
