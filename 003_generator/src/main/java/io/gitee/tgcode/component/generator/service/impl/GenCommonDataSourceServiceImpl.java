/*
 * Implements GenDataSourceService on top of the common module's DynamicDataSource. Names and
 * lookups come from its resolved data-source map. Selecting or clearing the current data source is
 * passed straight to DynamicDataSourceContextHolder.
 */
package io.gitee.tgcode.component.generator.service.impl;

import io.gitee.tgcode.common.datasource.DynamicDataSource;
import io.gitee.tgcode.common.datasource.DynamicDataSourceContextHolder;
import io.gitee.tgcode.component.generator.service.GenDataSourceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

public class GenCommonDataSourceServiceImpl implements GenDataSourceService {

    @Resource
    private DynamicDataSource dynamicDataSource;


    @Override
    public List<String> getDataSourceList() {
        Map<Object, DataSource> map = dynamicDataSource.getResolvedDataSources();
        List<String> list = new ArrayList<>();
        // Each map key is cast to String, so a key of any other type throws ClassCastException.
        // The order of the list follows the map's key order.
        for (Object o : map.keySet()) {
            list.add((String) o);
        }
        return list;
    }

    @Override
    public void setDataSourceType(String dataSourceName) {
        DynamicDataSourceContextHolder.setDataSourceType(dataSourceName);
    }

    @Override
    public void clearDataSourceType() {
        DynamicDataSourceContextHolder.clearDataSourceType();
    }

    @Override
    public DataSource getDataSource(String dataSourceName) {
        // Map.get returns null when no data source is registered under the name.
        return dynamicDataSource.getResolvedDataSources().get(dataSourceName);
    }
}
