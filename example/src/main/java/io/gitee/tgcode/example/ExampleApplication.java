/*
 * Starts the example Spring Boot application with the Hikari dynamic data source configuration
 * imported explicitly.
 */
package io.gitee.tgcode.example;

import io.gitee.tgcode.common.config.HikariDynamicSourceConfiguration;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * 示例应用：动态数据源需要应用自行引入
 */
@SpringBootApplication
@Import(HikariDynamicSourceConfiguration.class)
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
