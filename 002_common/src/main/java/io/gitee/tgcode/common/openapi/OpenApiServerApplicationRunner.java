/*
 * At startup, logs a notice when HTTP basic authentication is enabled for the Knife4j API docs,
 * showing the configured username and a masked password.
 */
package io.gitee.tgcode.common.openapi;

import com.github.xiaoymin.knife4j.spring.configuration.Knife4jHttpBasic;
import com.github.xiaoymin.knife4j.spring.configuration.Knife4jProperties;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;

/**
 * Open api server application runner
 * <p>
 *      增加 knife4j 的提示
 * </p>
 */
@Slf4j
public class OpenApiServerApplicationRunner implements ApplicationRunner {

    private final Knife4jProperties knife4jProperties;

    public OpenApiServerApplicationRunner(final Knife4jProperties knife4jProperties) {
        this.knife4jProperties = knife4jProperties;
    }

    @Override
    public void run(ApplicationArguments args) throws Exception {
        final Knife4jHttpBasic basic = knife4jProperties.getBasic();
        // With no basic settings configured, or with them disabled, nothing is logged.
        if (basic != null && basic.isEnable()) {
            // The password is a fixed mask and is never read from the settings, so it never
            // reaches the log.
            log.info("swagger文档开启认证，账号为：{}，密码为：{}", basic.getUsername(), "******");
        }
    }

}
