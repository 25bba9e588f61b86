/*
 * Sets the default package name for generated code while the environment is prepared, and passes
 * it to GenConfigFactory. An explicit generator.packageName property wins. Otherwise the package
 * of each application source class is used, skipping Spring's own packages.
 */
package io.gitee.tgcode.component.generator;

import io.gitee.tgcode.component.generator.service.GenConfigFactory;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * @Description ; 启动类扫描默认包环境变量处理器
 */
public class ClassPackageEnvPostProcessor implements EnvironmentPostProcessor, Ordered {
    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        // Uses the same key that GeneratorProperties binds, so a configured value overrides any
        // package taken from source classes.
        String packageName = environment.getProperty(GeneratorProperties.PACKAGE_NAME_KEY);
        if (StringUtils.isEmpty(packageName)) {
            application.getAllSources().forEach(s -> {
                // Every source is treated as a Class. When there are several sources, the setter
                // is called once for each non-Spring source, in iteration order.
                Class<?> clazz = (Class<?>) s;
                String name = clazz.getPackage().getName();
                //防止被spirngboot包捕获
                if (!name.contains("springframework")) {
                   GenConfigFactory.setDefaultPackageName(name);
                }
            });
        } else {
            GenConfigFactory.setDefaultPackageName(packageName);
        }
    }

    @Override
    public int getOrder() {
        // Integer.MAX_VALUE is the lowest precedence, so this runs after other ordered environment
        // post-processors that may add the property.
        return Integer.MAX_VALUE;
    }
}
