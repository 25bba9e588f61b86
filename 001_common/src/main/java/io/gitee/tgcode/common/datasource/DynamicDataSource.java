/*
 * Picks the JDBC data source for each connection request from the name held for the current
 * thread, and falls back to the default data source.
 */
package io.gitee.tgcode.common.datasource;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 动态数据源，按当前线程的数据源名称路由，未设置时使用默认数据源
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

    /**
     * Spring resolves both maps only in afterPropertiesSet, which it calls for a bean; an instance
     * built by hand must call it before use.
     */
    public DynamicDataSource(DataSource defaultTargetDataSource, Map<Object, Object> targetDataSources) {
        super.setDefaultTargetDataSource(defaultTargetDataSource);
        super.setTargetDataSources(targetDataSources);
    }

    @Override
    protected Object determineCurrentLookupKey() {
        // A null key routes to the default. With the parent's default lenient fallback, a name
        // missing from the map also routes to the default.
        return DynamicDataSourceContextHolder.getDataSourceType();
    }
}
