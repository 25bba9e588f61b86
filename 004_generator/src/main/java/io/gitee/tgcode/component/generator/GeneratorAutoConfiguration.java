/*
 * Registers the generator module. It binds GeneratorProperties, imports GenCommonConfiguration,
 * scans this package for components and scans db.mapper for MyBatis mappers. A default dictionary
 * service and a default data source service are added only when the application defines no bean of
 * those types.
 */
package io.gitee.tgcode.component.generator;

import io.gitee.tgcode.component.generator.config.GenCommonConfiguration;
import io.gitee.tgcode.component.generator.datasource.DefaultGenDataSource;
import io.gitee.tgcode.component.generator.datasource.GenDataSource;
import io.gitee.tgcode.component.generator.dict.DefaultGenDictService;
import io.gitee.tgcode.component.generator.dict.GenDictService;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Lazy;

/**
 * The ordering names the common auto-configuration by string, so the common module's class does
 * not have to be present at compile time.
 */
@AutoConfiguration(afterName = "io.gitee.tgcode.common.CommonAutoConfiguration")
@EnableConfigurationProperties(GeneratorProperties.class)
@Import({GenCommonConfiguration.class})
@ComponentScan
@MapperScan(basePackages = "io.gitee.tgcode.component.generator.db.mapper")
public class GeneratorAutoConfiguration {

    /**
     * 代码生成字典服务
     */
    @Bean
    @ConditionalOnMissingBean(GenDictService.class)
    @Lazy
    public DefaultGenDictService genDictService() {
        // The condition checks for the GenDictService interface, not the concrete return type.
        // Lazy defers creation until the bean is first requested, for example when it is injected
        // into GenDictsController.
        return new DefaultGenDictService();
    }

    /**
     * 生成器数据源接口服务
     */
    @Bean
    @ConditionalOnMissingBean
    public GenDataSource genDataSourceService() {
        // With no argument, ConditionalOnMissingBean checks the return type GenDataSource. This
        // default is skipped when another GenDataSource bean is already defined.
        return new DefaultGenDataSource();
    }
}
