/*
 * Loads every default-application.yml on the classpath into the Spring environment as a property
 * source with the lowest precedence, so other configuration sources override these defaults.
 * postProcessEnvironment resolves the files, merges them through YamlPropertiesFactoryBean and
 * appends the result, and a read failure is only logged.
 */
package io.gitee.tgcode.common.environment;

import java.io.IOException;
import java.util.Properties;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 系统默认配置初始
 */
@Slf4j
public class DefaultConfEnvPostProcessor implements EnvironmentPostProcessor, Ordered {

    /**
     * The classpath*: prefix matches the file in every jar and directory on the classpath, not
     * just the first one found.
     */
    private static final String CONF_FILE = "classpath*:default-application.yml";

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        try{
            PathMatchingResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
            Resource[] defaultResources  = resourcePatternResolver.getResources(CONF_FILE);
            YamlPropertiesFactoryBean yaml = new YamlPropertiesFactoryBean();
            //设置文件列表
            yaml.setResources(defaultResources);
            // All resources are merged into one Properties object, and a key in a later file
            // overrides the same key in an earlier one.
            Properties source = yaml.getObject();
            if(source != null) {
                PropertiesPropertySource propertySource = new PropertiesPropertySource("default-application", source);
                // addLast gives the lowest precedence, so application.yml, system properties or
                // environment variables setting the same key win.
                environment.getPropertySources().addLast(propertySource);
            }

        }catch (IOException e){
            // Startup carries on without the defaults.
            log.error("系统默认配置加载失败",e);
        }
    }

    @Override
    public int getOrder() {
        return 0;
    }
}
