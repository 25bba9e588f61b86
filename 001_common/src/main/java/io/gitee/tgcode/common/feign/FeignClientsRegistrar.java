/*
 * Registers a bean for every FeignClient interface found under the packages named by FeignScan.
 * Spring first calls setResourceLoader and setEnvironment, then registerBeanDefinitions.
 * Candidates are gathered by a classpath scanner into a LinkedHashSet, which drops duplicates and
 * keeps scan order. Each interface becomes a FeignClientFactoryBean definition named after its
 * class. Each one is given the FeignReqConfig bean that its annotation names, and that config bean
 * is registered and created on first use.
 */
package io.gitee.tgcode.common.feign;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * FeignClientsRegistrar
 */
@Slf4j
public class FeignClientsRegistrar implements ImportBeanDefinitionRegistrar, ResourceLoaderAware, EnvironmentAware {


    private ResourceLoader resourceLoader;
    private Environment environment;
    /**
     * Read from the environment once, then passed to the scanner when registration starts.
     */
    private boolean enabled;

    @Override
    public void setResourceLoader(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    @Override
    public void setEnvironment(Environment environment) {
        // A missing property counts as "true"; any value other than "true", ignoring case, turns
        // the flag off.
        String enableStr = Optional.ofNullable(environment.getProperty("tcode.common.open-feign.enabled")).orElse("true");

        this.environment = environment;
        this.enabled = Boolean.parseBoolean(enableStr);
        if (!this.enabled) {
            log.warn("自带的openfeign扫描已关闭，如需启用配置tcode.common.open-feign.enabled=true");
        }
    }

    @Override
    public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
        LinkedHashSet<BeanDefinition> candidateComponents = new LinkedHashSet<>();
        // The enabled flag is handed to the scanner as is.
        FeignClassPathScanner scanner = new FeignClassPathScanner(this.enabled);


        scanner.setResourceLoader(this.resourceLoader);
        // Only types carrying FeignClient pass the include filter.
        scanner.addIncludeFilter(new AnnotationTypeFilter(FeignClient.class));
        Set<String> basePackages = getBasePackages(metadata);
        for (String basePackage : basePackages) {
            candidateComponents.addAll(scanner.findCandidateComponents(basePackage));
        }

        registerFeignClient(registry, candidateComponents);
    }

    /**
     * Only annotated definitions are handled; any other candidate is skipped.
     */
    private void registerFeignClient(BeanDefinitionRegistry registry, LinkedHashSet<BeanDefinition> candidateComponents) {
        for (BeanDefinition candidateComponent : candidateComponents) {
            if (candidateComponent instanceof AnnotatedBeanDefinition) {
                AnnotatedBeanDefinition annotatedBeanDefinition = (AnnotatedBeanDefinition) candidateComponent;
                AnnotationMetadata annotationMetadata = annotatedBeanDefinition.getMetadata();
                String className = annotationMetadata.getClassName();
                // The bean name is the interface's fully qualified name, so a name that is already
                // registered is left untouched rather than overwritten.
                if (!registry.containsBeanDefinition(className)) {
                    Map<String, Object> attributes = annotationMetadata.getAnnotationAttributes(FeignClient.class.getCanonicalName());
                    log.debug("Feign加载客户端： {} ",className);
                    BeanDefinitionBuilder definition = BeanDefinitionBuilder.genericBeanDefinition(FeignClientFactoryBean.class);
                    // The class name is set as a string; Spring converts it to a Class when it
                    // fills the objectType property.
                    definition.addPropertyValue("objectType", className);
                    assert attributes != null;
                    // The registry is cast to DefaultListableBeanFactory, so a registry of any
                    // other type fails here with ClassCastException.
                    FeignReqConfig feignReqConfig = getFeignReqConfig(attributes, (DefaultListableBeanFactory) registry);
                    definition.addPropertyValue("feignReqConfig", feignReqConfig);
                    definition.setAutowireMode(AbstractBeanDefinition.AUTOWIRE_BY_TYPE);
                    AbstractBeanDefinition feignClientBeanDefinition = definition.getBeanDefinition();


                    // These unbox the annotation values, which default to false and true when not
                    // set.
                    boolean primary = (Boolean) attributes.get("primary");
                    boolean lazyInit = (Boolean) attributes.get("lazyInit");
                    feignClientBeanDefinition.setPrimary(primary);
                    feignClientBeanDefinition.setLazyInit(lazyInit);

                    // Registering under the class name means injection by type or by that name
                    // gets the Feign proxy and not the factory.
                    registry.registerBeanDefinition(className, feignClientBeanDefinition);
                }
            }
        }
    }

    /**
     * Collects the value array of FeignScan on the importing class.
     */
    private Set<String> getBasePackages(AnnotationMetadata importingClassMetadata) {

        Map<String, Object> attributes = importingClassMetadata.getAnnotationAttributes(FeignScan.class.getCanonicalName());


        Set<String> basePackages = new HashSet<>();

        // With no FeignScan attributes the set stays empty and no package is scanned.
        if (MapUtils.isNotEmpty(attributes)) {
            CollectionUtils.addAll(basePackages, (String[]) attributes.get("value"));
        }

        return basePackages;
    }

    /**
     * Config beans are shared by class name, so the first client naming a config registers it and
     * later clients get the same instance.
     */
    private FeignReqConfig getFeignReqConfig(Map<String, Object> attributes, DefaultListableBeanFactory registry) {
        Class<FeignReqConfig> feignReqConfigClass = (Class<FeignReqConfig>) attributes.get("value");

        String name = feignReqConfigClass.getName();
        if (!registry.containsBeanDefinition(name)) {
            BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(feignReqConfigClass);
            // Injects the Environment through FeignReqConfig's final setter so that getProperty
            // works in subclasses.
            beanDefinitionBuilder.addPropertyValue("environment", this.environment);
            registry.registerBeanDefinition(name, beanDefinitionBuilder.getBeanDefinition());
        }

        // getBean creates the config right away, during definition registration, so its
        // constructor and setters run before other beans exist.
        return (FeignReqConfig) registry.getBean(name);
    }

}
