/*
 * Sets up logging only when tcode.common.log.enabled is true. LogAspect and ErrorLoggerInterceptor
 * are built with the current-user service and common properties. LogEventListener hands events to
 * a single LogService, which the nested configurations supply. They choose it by
 * tcode.common.log.save-type: es gives the Elasticsearch store, and db or no value gives the
 * database store. If the application already defines a LogService, neither is created. Mappers in
 * DbLogMapper's package are scanned, and AOP proxies are exposed through AopContext.
 */
package io.gitee.tgcode.common.config;

import io.gitee.tgcode.common.CommonProperties;
import io.gitee.tgcode.common.log.aspect.LogAspect;
import io.gitee.tgcode.common.log.eventlistener.LogEventListener;
import io.gitee.tgcode.common.log.interceptor.ErrorLoggerInterceptor;
import io.gitee.tgcode.common.mapper.DbLogMapper;
import io.gitee.tgcode.common.service.DbLogService;
import io.gitee.tgcode.common.service.LogService;
import io.gitee.tgcode.common.service.LogUserService;
import io.gitee.tgcode.common.service.impl.DbLogServiceImpl;
import io.gitee.tgcode.common.service.impl.EsLogServiceImpl;

import jakarta.annotation.Resource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.data.elasticsearch.client.elc.ElasticsearchTemplate;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 日志的es存储方式配置导入ImportAutoConfiguration
 * 日志的数据库存储方式导入ImportAutoConfiguration
 */
@Configuration
@ImportAutoConfiguration({LogConfiguration.LogEsConfiguration.class, LogConfiguration.LogDBConfiguration.class})
@ConditionalOnProperty(name = "tcode.common.log.enabled", havingValue = "true")
@EnableAspectJAutoProxy(exposeProxy = true)
@MapperScan(basePackageClasses = DbLogMapper.class)
public class LogConfiguration implements WebMvcConfigurer {

    // These are field-injected because addInterceptors is not a bean method and cannot take them
    // as parameters.
    @Resource
    private LogUserService logUserService;

    @Resource
    private CommonProperties commonProperties;


    @Bean
    public LogAspect LogAspect(LogUserService logUserService, CommonProperties commonProperties) {
        return new LogAspect(logUserService, commonProperties);
    }




    // This is created whenever logging is enabled, whatever save-type says; the database
    // LogService below wraps it.
    @Bean
    public DbLogService dbLogService(DbLogMapper dbLogMapper) {
        return new DbLogService(dbLogMapper);
    }




    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // The interceptor is created here with new rather than taken from the context, so it gets
        // the two injected fields directly.
        registry.addInterceptor(new ErrorLoggerInterceptor(logUserService, commonProperties)).addPathPatterns();
    }




    // This receives whichever LogService bean the nested configurations or the application
    // provided.
    @Bean
    public LogEventListener logEventListener(LogService logService) {
        return new LogEventListener(logService);
    }



    // This whole configuration is skipped when ElasticsearchTemplate is not on the classpath.
    @ConditionalOnClass(ElasticsearchTemplate.class)
    public static class LogEsConfiguration {

        @Bean
        @ConditionalOnMissingBean(LogService.class)
        @ConditionalOnProperty(name = "tcode.common.log.save-type", havingValue = "es")
        public EsLogServiceImpl logService(ElasticsearchTemplate elasticsearchTemplate, CommonProperties commonProperties) {
            // The target index name is read from the log.es section of CommonProperties.
            return new EsLogServiceImpl(elasticsearchTemplate, commonProperties.getLog().getEs().getIndexName());
        }

    }



    @ConditionalOnClass({SqlSessionFactory.class, SqlSessionFactoryBean.class})
    public static class LogDBConfiguration {

        // matchIfMissing makes the database store the default when save-type is unset. The es bean
        // needs save-type es, so at most one of the two logService beans is created.
        @Bean
        @ConditionalOnMissingBean(LogService.class)
        @ConditionalOnProperty(name = "tcode.common.log.save-type", havingValue = "db", matchIfMissing = true)
        public DbLogServiceImpl logService(DbLogService dbLogService) {
            return new DbLogServiceImpl(dbLogService);
        }

    }

}
