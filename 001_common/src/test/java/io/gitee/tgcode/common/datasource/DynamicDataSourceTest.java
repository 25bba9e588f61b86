/*
 * Checks routing between two named data sources, master as primary and pg, through @DS on a method
 * and on a class. Both configured databases must be reachable. Calls without the annotation reach
 * master, and startup must fail when the primary name is missing or names no configured data
 * source. The assertions tell the databases apart by their version strings.
 */
package io.gitee.tgcode.common.datasource;

import static org.assertj.core.api.Assertions.assertThat;

import io.gitee.tgcode.common.config.HikariDynamicSourceConfiguration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 两个命名数据源，@DS 方法/类注解切换，未注解走主数据源；主数据源为空或不存在时启动失败
 */
@SpringBootTest(classes = DynamicDataSourceTest.App.class, properties = {
        "spring.datasource.dynamic.primary=master",
        "spring.datasource.dynamic.datasource.master.hikari.jdbc-url=jdbc:mysql://localhost:3306/tgcode",
        "spring.datasource.dynamic.datasource.pg.hikari.jdbc-url=jdbc:postgresql://localhost:5432/tgcode",
        "spring.datasource.dynamic.datasource.master.hikari.username=tgcode",
        "spring.datasource.dynamic.datasource.master.hikari.password=tgcode",
        "spring.datasource.dynamic.datasource.pg.hikari.username=tgcode",
        "spring.datasource.dynamic.datasource.pg.hikari.password=tgcode"})
class DynamicDataSourceTest {

    // Pulls in the dynamic data source configuration and the two DAOs; auto-configuration supplies
    // the JdbcTemplate.
    @EnableAutoConfiguration
    @Import({HikariDynamicSourceConfiguration.class, Dao.class, PgDao.class})
    static class App {
    }

    static class Dao {
        @Autowired
        JdbcTemplate jdbc;

        String version() {
            return jdbc.queryForObject("select version()", String.class);
        }

        /**
         * pgVersion calls version on this same object, so the test expects the method annotation
         * to stay in effect for that inner call.
         */
        @DS("pg")
        String pgVersion() {
            return version();
        }
    }

    // The class-level annotation covers every method, so version here reaches pg.
    @DS("pg")
    static class PgDao {
        @Autowired
        JdbcTemplate jdbc;

        String version() {
            return jdbc.queryForObject("select version()", String.class);
        }
    }

    @Autowired
    Dao dao;

    @Autowired
    PgDao pgDao;

    @Test
    void routesByDsAndFailsOnBadPrimary() {
        assertThat(dao.version()).contains("MariaDB");
        assertThat(dao.pgVersion()).startsWith("PostgreSQL");
        assertThat(pgDao.version()).startsWith("PostgreSQL");
        // Repeating the first call checks that the pg name was cleared from the thread after the
        // annotated calls returned.
        assertThat(dao.version()).contains("MariaDB");

        // Runs without any dynamic properties, so the primary setting is absent.
        ApplicationContextRunner runner = new ApplicationContextRunner()
                .withUserConfiguration(HikariDynamicSourceConfiguration.class);
        runner.run(ctx -> assertThat(ctx).getFailure().hasRootCauseMessage("配置默认数据源primary未配置"));
        // A primary name that matches no configured data source must fail with its own message.
        runner.withPropertyValues("spring.datasource.dynamic.primary=nope")
                .run(ctx -> assertThat(ctx).getFailure().hasRootCauseMessage("配置默认数据源[nope]不存在"));
    }
}
