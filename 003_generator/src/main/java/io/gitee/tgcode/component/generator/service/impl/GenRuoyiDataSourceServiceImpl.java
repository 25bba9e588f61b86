/*
 * Implements GenDataSourceService with the com.ruoyi framework's DynamicDataSource and
 * DynamicDataSourceContextHolder. Listing and lookup read the resolved data-source map, and
 * selection is passed straight to the context holder.
 */
package io.gitee.tgcode.component.generator.service.impl;

import com.ruoyi.framework.datasource.DynamicDataSource;
import com.ruoyi.framework.datasource.DynamicDataSourceContextHolder;

import io.gitee.tgcode.component.generator.service.GenDataSourceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

public class GenRuoyiDataSourceServiceImpl implements GenDataSourceService {

    @Resource
    private DynamicDataSource dynamicDataSource;

    @Override
    public List<String> getDataSourceList() {
        Map<Object, DataSource> map = dynamicDataSource.getResolvedDataSources();
        List<String> list = new ArrayList<>();
        // Keys are cast to String, so a key of another type throws ClassCastException.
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

        // Returns null for a name that is not in the resolved map.
        return dynamicDataSource.getResolvedDataSources().get(dataSourceName);
    }
}
