/*
 * Opens one Hikari connection pool for each configured data source name and wraps them all in a
 * DynamicDataSource, using the primary name's pool as the default. It also exposes the
 * DataSourceAspect bean. Startup fails with CommonException if primary is blank or matches no
 * configured entry, and both checks run before any pool is opened.
 */
package io.gitee.tgcode.common.config;

import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.zaxxer.hikari.HikariDataSource;

import io.gitee.tgcode.common.datasource.DataSourceAspect;
import io.gitee.tgcode.common.datasource.DataSourceProperty;
import io.gitee.tgcode.common.datasource.DynamicDataSource;
import io.gitee.tgcode.common.datasource.HikariDynamicSourceProperties;
import io.gitee.tgcode.common.exception.CommonException;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

@EnableConfigurationProperties(HikariDynamicSourceProperties.class)
public class HikariDynamicSourceConfiguration {

    @Resource
    private HikariDynamicSourceProperties hikariDynamicSourceProperties;

    @Bean
    public DynamicDataSource dynamicDataSource() {
        Map<Object, Object> targetDataSources = new HashMap<>();

        Map<String, DataSourceProperty> dataSourcePropertiesMap =
                hikariDynamicSourceProperties.getDatasource();
        String primary = hikariDynamicSourceProperties.getPrimary();
        if (StringUtils.isBlank(primary)) {
            throw new CommonException("配置默认数据源primary未配置");
        }
        // The lookup uses the exact key, so primary must match a datasource map key character for
        // character.
        DataSourceProperty primaryDataSourceProperties = dataSourcePropertiesMap.get(primary);
        if (primaryDataSourceProperties == null) {
            throw new CommonException("配置默认数据源[" + primary + "]不存在");
        }

        HikariDataSource defaultHikariDataSource = null;
        // Each entry opens its own pool from its hikari settings. For example, primary "master"
        // with entries master and slave gives two pools keyed "master" and "slave", and master's
        // pool becomes the default.
        for (Map.Entry<String, DataSourceProperty> item : dataSourcePropertiesMap.entrySet()) {
            String dsName = item.getKey();
            DataSourceProperty dataSourceProperty = item.getValue();
            HikariDataSource hikariDataSource =
                    new HikariDataSource(dataSourceProperty.getHikari());
            targetDataSources.put(dsName, hikariDataSource);
            // This cannot stay null after the loop, because the check above proved primary is a
            // key of the map.
            if (dsName.equals(primary)) {
                defaultHikariDataSource = hikariDataSource;
            }
        }

        return new DynamicDataSource(defaultHikariDataSource, targetDataSources);
    }

    @Bean
    public DataSourceAspect dataSourceAspect() {
        return new DataSourceAspect();
    }

}
