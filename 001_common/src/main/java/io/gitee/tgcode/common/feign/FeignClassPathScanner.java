/*
 * Finds interface bean definitions under a package so client proxies can be made for them, and
 * finds nothing at all when switched off.
 */
package io.gitee.tgcode.common.feign;

import java.util.Collections;
import java.util.Set;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;

/**
 * 扫描带有@FeignClient注解的接口，扫描关闭时不返回任何结果
 */
public class FeignClassPathScanner extends ClassPathScanningCandidateComponentProvider {

    private final boolean enabled;

    public FeignClassPathScanner(boolean enabled) {
        // Passing false turns off the default component filters, so only include filters added to
        // this scanner select classes.
        super(false);
        this.enabled = enabled;
    }

    @Override
    public Set<BeanDefinition> findCandidateComponents(String basePackage) {
        // When disabled, it returns an empty set before reading the classpath, so callers get no
        // candidates.
        if (!enabled) {
            return Collections.emptySet();
        }
        return super.findCandidateComponents(basePackage);
    }

    @Override
    protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
        // Accepts interfaces, which the default check rejects as not concrete. isIndependent also
        // admits static nested types, such as an interface declared inside a test class.
        return beanDefinition.getMetadata().isInterface() && beanDefinition.getMetadata().isIndependent();
    }
}
