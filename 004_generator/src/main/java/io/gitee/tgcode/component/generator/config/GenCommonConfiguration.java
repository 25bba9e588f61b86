/*
 * Applies only when the common module's auto-configuration class is on the classpath. After
 * injection it marks the framework type as common. It enables the delete-field flag when the
 * MyBatis-Plus configuration bean exists. It supplies the multi-datasource GenDataSource when the
 * Hikari dynamic source configuration bean exists.
 */
package io.gitee.tgcode.component.generator.config;

import io.gitee.tgcode.common.CommonAutoConfiguration;
import io.gitee.tgcode.common.config.HikariDynamicSourceConfiguration;
import io.gitee.tgcode.common.config.MybatisPlusConfiguration;
import io.gitee.tgcode.component.generator.GeneratorProperties;
import io.gitee.tgcode.component.generator.constants.GenConstants;
import io.gitee.tgcode.component.generator.datasource.CommonGenDataSource;
import io.gitee.tgcode.component.generator.datasource.GenDataSource;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;

/**
 * @Description ; 检测是否引入CommonAutoConfiguration
 */
@ConditionalOnClass(CommonAutoConfiguration.class)
public class GenCommonConfiguration {

    /**
     * The injected instance is the one registered through EnableConfigurationProperties on
     * GeneratorAutoConfiguration, which imports this class.
     */
    @Resource
    private GeneratorProperties generatorProperties;

    @PostConstruct
    public void init() {
        // Runs after binding, so it overrides any framework value set in configuration.
        generatorProperties.setFramework(GeneratorProperties.FrameworkType.common);
    }

    /**
     * 开启删除字段
     */
    @Bean
    @ConditionalOnBean(MybatisPlusConfiguration.class)
    public WebServerFactoryCustomizer<TomcatServletWebServerFactory> customizer() {
        // The static flag is set only when the embedded Tomcat context is customized during server
        // startup, not when this bean is created. Code that reads ENABLE_DELETE_FIELD earlier, or
        // without an embedded Tomcat, sees the previous value.
        return (factory) -> {
            factory.addContextCustomizers(
                context -> GenConstants.ENABLE_DELETE_FIELD = true);
        };
    }

    /**
     * 如果JDBC 启用多数据源，推荐CommonGenDataSource
     */
    @Bean
    @ConditionalOnBean(HikariDynamicSourceConfiguration.class)
    public GenDataSource genDataSourceService() {
        // Applies when dynamic JDBC data sources are configured, as the comment above recommends.
        return new CommonGenDataSource();
    }


}
