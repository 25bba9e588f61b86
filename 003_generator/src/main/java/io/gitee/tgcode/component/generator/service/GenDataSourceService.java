/*
 * Lists the names of the registered data sources, selects one as current or clears that choice,
 * and looks one up by name.
 */
package io.gitee.tgcode.component.generator.service;

import java.util.List;

import javax.sql.DataSource;

public interface GenDataSourceService {

    List<String> getDataSourceList();

    void setDataSourceType(String dataSourceName);

    void clearDataSourceType();

    DataSource getDataSource(String dataSourceName);

}
