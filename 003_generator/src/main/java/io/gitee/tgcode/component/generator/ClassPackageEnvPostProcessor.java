/*
 * Runs at lowest precedence, once the environment is prepared, and copies the generator's package
 * name, output path and module name into static defaults on GenConfigFactory. If no package name
 * is set, it uses the package of the application's source classes, skipping any package containing
 * "springframework".
 */
package io.gitee.tgcode.component.generator;

import io.gitee.tgcode.component.generator.service.GenConfigFactory;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * 从环境配置中读取代码生成的默认包名、生成路径和模块名；
 * 未配置包名时取启动类所在的包。
 */
public class ClassPackageEnvPostProcessor implements EnvironmentPostProcessor, Ordered {

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        String packageName = environment.getProperty(GeneratorProperties.PACKAGE_NAME_KEY);
        if (StringUtils.isEmpty(packageName)) {
            // Each matching source overwrites the default, so with several sources the last one
            // iterated wins; each source must be a Class, since it is cast without a check.
            application.getAllSources().forEach(clazz -> {
                String name = ((Class) clazz).getPackage().getName();
                if (!name.contains("springframework")) {
                    GenConfigFactory.setDefaultPackageName(name);
                }
            });
        } else {
            GenConfigFactory.setDefaultPackageName(packageName);
        }

        // Both values are copied even when unset, so the factory receives null for a missing key.
        GenConfigFactory.setDefaultGenPath(environment.getProperty(GeneratorProperties.GEN_PATH_KEY));
        GenConfigFactory.setDefaultModuleName(environment.getProperty(GeneratorProperties.MODULE_NAME_KEY));
    }

    @Override
    public int getOrder() {
        // Lowest precedence makes this run after other environment post-processors, so properties
        // they add are already visible.
        return Integer.MAX_VALUE;
    }
}
