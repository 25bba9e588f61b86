/*
 * Wires the generator module: it scans the module's package for components, binds
 * GeneratorProperties, imports GenCommonConfiguration and registers MyBatis mappers from the
 * mapper package. It also supplies default dictionary and data-source services, each skipped when
 * a bean of that type is already registered, such as the ones GenCommonConfiguration or
 * GenRuoyiConfiguration define.
 */
package io.gitee.tgcode.component.generator;

import io.gitee.tgcode.component.generator.config.GenCommonConfiguration;
import io.gitee.tgcode.component.generator.service.GenDataSourceService;
import io.gitee.tgcode.component.generator.service.GenDictsService;
import io.gitee.tgcode.component.generator.service.impl.DefaultGenDataSourceServiceImpl;
import io.gitee.tgcode.component.generator.service.impl.GenDictsServiceDefaultImpl;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Configuration
@ComponentScan("io.gitee.tgcode.component.generator")
@EnableConfigurationProperties(GeneratorProperties.class)
@ImportAutoConfiguration(GenCommonConfiguration.class)
@MapperScan({"io.gitee.tgcode.component.generator.mapper"})
public class GeneratorConfiguration {

    // Lazy, so the default dictionary service is created only on first use rather than at startup.
    @Bean
    @Lazy
    @ConditionalOnMissingBean(GenDictsService.class)
    public GenDictsService genDictsService() {
        return new GenDictsServiceDefaultImpl();
    }

    // With no type given, the condition matches on the return type, GenDataSourceService.
    @Bean
    @ConditionalOnMissingBean
    public GenDataSourceService genDataSourceService() {
        return new DefaultGenDataSourceServiceImpl();
    }
}
