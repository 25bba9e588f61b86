/*
 * Wires request logging when tcode.common.log.enabled is "true". It builds an aspect and an MVC
 * interceptor from the log user service and properties, an event listener that hands records to
 * the active LogService, and a DbLogService over the scanned DbLogMapper. The nested
 * configurations choose where records go: Elasticsearch when save-type is es and
 * ElasticsearchTemplate is on the classpath, or the database when save-type is db or unset. Each
 * of them backs off if a LogService bean already exists.
 */
package io.gitee.tgcode.common.config;

import io.gitee.tgcode.common.CommonProperties;
import io.gitee.tgcode.common.log.eventlistener.LogEventListener;
import io.gitee.tgcode.common.log.interceptor.ErrorLoggerInterceptor;
import io.gitee.tgcode.common.log.interceptor.LogAspect;
import io.gitee.tgcode.common.mapper.DbLogMapper;
import io.gitee.tgcode.common.service.DbLogService;
import io.gitee.tgcode.common.service.LogService;
import io.gitee.tgcode.common.service.LogUserService;
import io.gitee.tgcode.common.service.impl.DbLogServiceImpl;
import io.gitee.tgcode.common.service.impl.EsLogServiceImpl;

import jakarta.annotation.Resource;

import javax.sql.DataSource;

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

@Configuration
@ImportAutoConfiguration({
        // Both nested classes are imported here, and their own class and property conditions
        // decide which one, if any, contributes a LogService.
        LogConfiguration.LogEsConfiguration.class,
        LogConfiguration.LogDBConfiguration.class
})
@ConditionalOnProperty(name = "tcode.common.log.enabled", havingValue = "true")
@EnableAspectJAutoProxy(exposeProxy = true)
@MapperScan(basePackageClasses = {DbLogMapper.class})
public class LogConfiguration implements WebMvcConfigurer {

    // Field-injected because addInterceptors constructs the interceptor directly rather than
    // taking it as a bean.
    @Resource private LogUserService logUserService;

    @Resource private CommonProperties commonProperties;

    // The aspect takes effect through the @EnableAspectJAutoProxy on this class; exposeProxy also
    // makes the current proxy reachable through AopContext.
    @Bean
    public LogAspect LogAspect(LogUserService logUserService, CommonProperties commonProperties) {
        return new LogAspect(logUserService, commonProperties);
    }

    @Bean
    public DbLogService dbLogService(DbLogMapper dbLogMapper) {
        return new DbLogService(dbLogMapper);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // addPathPatterns() is called with no pattern, so no path restriction is added and the
        // interceptor runs for every request that reaches a handler.
        registry
                .addInterceptor(new ErrorLoggerInterceptor(logUserService, commonProperties))
                .addPathPatterns();
    }

    // The LogService injected here is whichever bean won: Elasticsearch, database, or the default
    // from CommonAutoConfiguration.
    @Bean
    public LogEventListener logEventListener(LogService logService) {
        return new LogEventListener(logService);
    }

    @ConditionalOnClass(ElasticsearchTemplate.class)
    public static class LogEsConfiguration {

        @Bean
        @ConditionalOnMissingBean(LogService.class)
        @ConditionalOnProperty(name = "tcode.common.log.save-type", havingValue = "es")
        public EsLogServiceImpl logService(
                ElasticsearchTemplate elasticsearchTemplate, CommonProperties commonProperties) {
            // The index name defaults to common-log when tcode.common.log.es.index-name is not
            // set.
            return new EsLogServiceImpl(
                    elasticsearchTemplate, commonProperties.getLog().getEs().getIndexName());
        }
    }

    @ConditionalOnClass({SqlSessionFactory.class, SqlSessionFactoryBean.class})
    public static class LogDBConfiguration {

        // With matchIfMissing, an unset save-type selects the database store. That store also
        // needs a DataSource bean and the DbLogService bean defined above.
        @Bean
        @ConditionalOnMissingBean(LogService.class)
        @ConditionalOnProperty(
                name = "tcode.common.log.save-type",
                havingValue = "db",
                matchIfMissing = true)
        public DbLogServiceImpl logService(
                DbLogService dbLogService, DataSource dataSource) {
            return new DbLogServiceImpl(dbLogService, dataSource);
        }
    }
}
