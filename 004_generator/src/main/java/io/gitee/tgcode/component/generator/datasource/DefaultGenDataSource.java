/*
 * Lists and returns the application's DataSource beans by bean name from the Spring context; the
 * two type-switching methods do nothing, so a caller gets a particular source only through
 * getDataSource.
 */
package io.gitee.tgcode.component.generator.datasource;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;

/**
 * 未启用动态数据源时使用：按bean名称列出并返回应用中的DataSource，切换数据源类型不做任何事
 */
public class DefaultGenDataSource implements GenDataSource {

    @Resource
    private ApplicationContext applicationContext;

    @Override
    public List<String> getDataSourceList() {
        // With only Boot's auto-configured source this is the single name dataSource, as
        // GeneratorDefaultDataSourceTest expects.
        return new ArrayList<>(applicationContext.getBeansOfType(DataSource.class).keySet());
    }

    @Override
    public void setDataSourceType(String dataSourceType) {
    }

    @Override
    public void clearDataSourceType() {
    }

    @Override
    public DataSource getDataSource(String dataSourceType) {
        // An unknown name gives null from the bean map rather than an exception.
        return applicationContext.getBeansOfType(DataSource.class).get(dataSourceType);
    }
}
