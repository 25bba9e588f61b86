/*
 * Picks the GenDBTable implementation that fits a named data source. Spring passes in the context
 * once, and every GenDBTable bean is collected then. Each later lookup opens a connection to that
 * source and asks the implementations in turn whether they recognise it.
 */
package io.gitee.tgcode.component.generator.db;

import io.gitee.tgcode.component.generator.datasource.GenDataSource;

import jakarta.annotation.Resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class GenDBTableAdapter implements ApplicationContextAware {

    @Resource
    private GenDataSource genDataSource;

    /**
     * The implementations of this bean's own context.
     */
    private final List<GenDBTable> genDBTables = new ArrayList<>();

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Every GenDBTable bean is gathered, so adding a bean adds a supported database type.
        Map<String, GenDBTable> dbTableServiceMap = applicationContext.getBeansOfType(GenDBTable.class);
        genDBTables.addAll(dbTableServiceMap.values());
    }

    /**
     * 获取数据库服务
     * @param dataSourceName 数据源名称
     * @return 数据库服务
     */
    public GenDBTable getDBTableService(String dataSourceName) throws SQLException {
        DataSource dataSource = genDataSource.getDataSource(dataSourceName);
        try (Connection connection = dataSource.getConnection()) {
            for (GenDBTable genDbTable : genDBTables) {
                // The first match wins, and try-with-resources closes the connection before it is
                // returned.
                if (genDbTable.checkBDType(connection)) {
                    return genDbTable;
                }
            }
        }
        // This is reached only when nothing matched. An SQLException from getConnection or
        // checkBDType propagates instead.
        throw new RuntimeException("不支持该类数据源");
    }

}
