/*
 * Picks the DBTableService implementation that matches the database behind a named data source.
 * Spring passes in the application context, and every DBTableService bean found there is added to
 * a static list. getDBTableService then opens a connection from GenDataSourceService, asks each
 * implementation in list order whether it matches, and returns the first one that does.
 */
package io.gitee.tgcode.component.generator.service;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class DBTableAdapter implements ApplicationContextAware {

    @Resource
    private GenDataSourceService genDataSourceService;

    /**
     * Static, so it is shared by all instances and appended to on each setApplicationContext call;
     * its order follows the map Spring returns.
     */
    private final static List<DBTableService> BEANS_OF_TYPES = new ArrayList<>();

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        Map<String, DBTableService> dbTableServiceMap = applicationContext.getBeansOfType(DBTableService.class);
        BEANS_OF_TYPES.addAll(dbTableServiceMap.values());
    }

    /**
     * The connection is closed by try-with-resources before the method returns; if no
     * implementation matches, a RuntimeException is thrown.
     */
    public DBTableService getDBTableService(String dataSourceName) throws SQLException {

        DataSource dataSource = genDataSourceService.getDataSource(dataSourceName);
        // 按连接的数据库类型选出第一个匹配的实现
        try (Connection connection = dataSource.getConnection()) {
            for (DBTableService dbTableService : BEANS_OF_TYPES) {
                if (dbTableService.checkBDType(connection)) {
                    return dbTableService;
                }
            }
        }
        throw new RuntimeException("不支持该类数据源");
    }


}
