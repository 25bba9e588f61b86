/*
 * Registers the common module's Spring setup: it binds CommonProperties, scans this package for
 * further components, and supplies default log and log-user services. Each default is created only
 * when the application has not defined its own bean of that interface. The whole configuration is
 * ordered before the Knife4j auto-configuration.
 */
package io.gitee.tgcode.common;

import io.gitee.tgcode.common.service.LogService;
import io.gitee.tgcode.common.service.LogUserService;
import io.gitee.tgcode.common.service.impl.DefaultLogServiceImpl;
import io.gitee.tgcode.common.service.impl.DefaultLogUserServiceImpl;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@AutoConfigureBefore(name = "com.github.xiaoymin.knife4j.spring.configuration.Knife4jAutoConfiguration")
@EnableConfigurationProperties({CommonProperties.class})
@ComponentScan
public class CommonAutoConfiguration {

    // Any application bean implementing LogService replaces this default, and LogConfiguration's
    // storage-specific LogService beans use the same condition.
    @Bean
    @ConditionalOnMissingBean(LogService.class)
    public DefaultLogServiceImpl logService() {
        return new DefaultLogServiceImpl();
    }

    @Bean
    @ConditionalOnMissingBean(LogUserService.class)
    public DefaultLogUserServiceImpl logUserService() {
        return new DefaultLogUserServiceImpl();
    }
}
