/*
 * Exposes the data sources of the injected DynamicDataSource through the GenDataSource contract.
 * Names and lookups both read its resolved map, while selecting or clearing a source is handed to
 * DynamicDataSourceContextHolder.
 */
package io.gitee.tgcode.component.generator.datasource;

import io.gitee.tgcode.common.datasource.DynamicDataSource;
import io.gitee.tgcode.common.datasource.DynamicDataSourceContextHolder;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class CommonGenDataSource implements GenDataSource {

    @Resource
    private DynamicDataSource dynamicDataSource;

    @Override
    public List<String> getDataSourceList() {
        Map<Object, DataSource> map = dynamicDataSource.getResolvedDataSources();
        List<String> list = new ArrayList<>();
        for (final Object o : map.keySet()) {
            // Each key is cast to String, so a key of any other type fails with
            // ClassCastException.
            list.add((String) o);
        }
        return list;
    }

    @Override
    public void setDataSourceType(String dataSourceType) {
        DynamicDataSourceContextHolder.setDataSourceType(dataSourceType);
    }

    @Override
    public void clearDataSourceType() {
        DynamicDataSourceContextHolder.clearDataSourceType();
    }

    @Override
    public DataSource getDataSource(String dataSourceType) {
        // Returns null when no resolved data source has this name.
        return dynamicDataSource.getResolvedDataSources().get(dataSourceType);
    }
}
