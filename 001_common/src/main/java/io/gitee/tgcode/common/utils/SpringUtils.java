/*
 * Keeps the Spring context in a static field once the container sets it, so code outside beans,
 * such as the log aspect, can publish events and look up beans.
 */
package io.gitee.tgcode.common.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * spring上下文工具
 */
@Component
public class SpringUtils implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        // Runs when Spring initialises this component, so the class must be registered as a bean;
        // the tests import it for that reason.
        SpringUtils.applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        // Returns null until that has happened, so static callers fail if used before context
        // startup.
        return applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        // Looks up by type and throws if no bean or more than one bean matches.
        return applicationContext.getBean(clazz);
    }
}
