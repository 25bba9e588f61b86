package io.gitee.tgcode.component.generator.datasource;

import java.util.List;

import javax.sql.DataSource;

/**
 * Named data sources used by the generator. Setting a data source type should be paired with
 * clearDataSourceType.
 */
public interface GenDataSource {

    /**
     * 获取动态数据源
     * @return 数据源列表
     */
    List<String> getDataSourceList();

    /**
     * 设置数据源类型
     * @param dataSourceType 数据源类型
     */
    void setDataSourceType(String dataSourceType);

    /**
     * 清除数据源类型
     */
    void clearDataSourceType();

    /**
     * 获取动态数据源
     * @param dataSourceType 数据源类型
     * @return 数据源
     */
    DataSource getDataSource(String dataSourceType);

}
