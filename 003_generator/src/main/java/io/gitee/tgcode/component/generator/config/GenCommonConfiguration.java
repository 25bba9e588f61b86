/*
 * Holds extra beans that apply only when the shared common library's CommonConfiguration class is
 * on the classpath; GeneratorConfiguration imports it. When the MyBatis-Plus configuration bean
 * exists, it turns on the static delete-field flag in GenConstants. When the Hikari dynamic
 * data-source configuration bean exists, it registers GenCommonDataSourceServiceImpl as the
 * data-source service.
 */
package io.gitee.tgcode.component.generator.config;

import io.gitee.tgcode.common.CommonConfiguration;
import io.gitee.tgcode.common.config.HikariDynamicSourceConfiguration;
import io.gitee.tgcode.common.config.MybatisPlusConfiguration;
import io.gitee.tgcode.component.generator.constants.GenConstants;
import io.gitee.tgcode.component.generator.service.GenDataSourceService;
import io.gitee.tgcode.component.generator.service.impl.GenCommonDataSourceServiceImpl;

import org.apache.catalina.Context;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.web.embedded.tomcat.TomcatContextCustomizer;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;

@ConditionalOnClass(CommonConfiguration.class)
public class GenCommonConfiguration {

    @Bean
    @ConditionalOnBean(MybatisPlusConfiguration.class)
    public WebServerFactoryCustomizer<TomcatServletWebServerFactory> customizer() {
        // The flag is set inside a Tomcat context customizer, so it changes only when an embedded
        // Tomcat builds its web context, not when this bean is created.
        return factory -> factory.addContextCustomizers(new TomcatContextCustomizer() {
            @Override
            public void customize(Context context) {
                GenConstants.ENABLE_DELETE_FIELD = true;
            }
        });
    }

    @Bean
    @ConditionalOnBean(HikariDynamicSourceConfiguration.class)
    public GenDataSourceService genDataSourceService() {
        return new GenCommonDataSourceServiceImpl();
    }
}
