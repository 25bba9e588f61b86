/*
 * Builds the routing data source from the spring.datasource.dynamic properties and registers
 * DataSourceAspect, which picks the routing key. The primary name must exist in the map. Every
 * configured entry then becomes its own Hikari pool, keyed by its name. All pools, with the
 * primary one as the default, are handed to DynamicDataSource.
 */
package io.gitee.tgcode.common.config;

import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.zaxxer.hikari.HikariDataSource;

import io.gitee.tgcode.common.datasource.DataSourceAspect;
import io.gitee.tgcode.common.datasource.DataSourceProperty;
import io.gitee.tgcode.common.datasource.DynamicDataSource;
import io.gitee.tgcode.common.datasource.HikariDynamicSourceProperties;
import io.gitee.tgcode.common.exception.CommonException;

import jakarta.annotation.Resource;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

@EnableConfigurationProperties(HikariDynamicSourceProperties.class)
public class HikariDynamicSourceConfiguration  {

    @Resource
    private HikariDynamicSourceProperties hikariDynamicSourceProperties;


    @Bean
    public DynamicDataSource dynamicDataSource() {
        Map<Object, Object> targetDataSources = new HashMap<>();
        Map<String, DataSourceProperty> dataSourcePropertiesMap = hikariDynamicSourceProperties.getDatasource();
        String primary = hikariDynamicSourceProperties.getPrimary();

        // A blank or missing primary stops startup here, before any pool is built.
        if (StringUtils.isBlank(primary)) {
            throw new CommonException("配置默认数据源primary未配置");
        }

        // The primary must be one of the map keys; for example, primary master with only a slave
        // entry throws here.
        DataSourceProperty primaryDataSourceProperties = dataSourcePropertiesMap.get(primary);
        if (primaryDataSourceProperties == null) {
            throw new CommonException("配置默认数据源[" + primary + "]不存在");
        }

        HikariDataSource defaultHikariDataSource = null;
        // 将配置中的每个数据源转换为Hikari数据源，按名称放入targetDataSources
        for (Map.Entry<String, DataSourceProperty> item : dataSourcePropertiesMap.entrySet()) {
            String dsName = item.getKey();
            DataSourceProperty dataSourceProperty = item.getValue();
            // Each entry gets a separate pool built from its own Hikari settings, so two entries
            // give two independent pools.
            HikariDataSource hikariDataSource = new HikariDataSource(dataSourceProperty.getHikari());
            targetDataSources.put(dsName, hikariDataSource);

            // The primary was checked above to be a key of this same map, so this matches once and
            // the default is set by the end of the loop.
            if (dsName.equals(primary)) {
                defaultHikariDataSource = hikariDataSource;
            }
        }

        // 使用动态数据源，主数据源作为默认数据源，targetDataSources为全部数据源
        return new DynamicDataSource(defaultHikariDataSource, targetDataSources);
    }



    @Bean
    public DataSourceAspect dataSourceAspect() {
        return new DataSourceAspect();
    }
}
