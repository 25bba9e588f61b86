/*
 * Boots the generator on Boot's single MariaDB DataSource with no dynamic source, so
 * DefaultGenDataSource serves the lookups, and declares an application GenDictService. The test
 * creates a small commented table and calls the REST routes to check the source list, search by
 * table comment, column type mapping and that the dict route returns the application's own types.
 */
package io.gitee.tgcode.gentest;

import io.gitee.tgcode.component.generator.dict.GenDictService;
import io.gitee.tgcode.component.generator.dict.GenDictType;
import io.gitee.tgcode.component.generator.entity.GenTable;
import io.gitee.tgcode.component.generator.entity.GenTableColumn;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Without the common dynamic data source: DefaultGenDataSource over Boot's own DataSource (MariaDB),
 * and an application's own GenDictService.
 */
@SpringBootTest(classes = GeneratorDefaultDataSourceTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:mysql://127.0.0.1:3306/tgcode",
        "spring.datasource.username=tgcode",
        "spring.datasource.password=tgcode"})
class GeneratorDefaultDataSourceTest {

    static {
        // Sets user.dir to a fresh temporary directory in the static initializer, so the
        // generator's config file does not land in the project directory.
        TestSupport.tempWorkDir();
    }

    @SpringBootApplication
    static class App {
        @Bean
        GenDictService appDictService() {
            GenDictType type = new GenDictType();
            type.setDictName("状态");
            type.setDictType("sys_status");
            // GenDictService is written as a lambda, so it has a single abstract method, here
            // returning the one status type.
            return () -> List.of(type);
        }
    }

    @Autowired
    TestRestTemplate rest;

    @Autowired
    JdbcTemplate jdbcTemplate;

    @Test
    void listsTablesOnTheApplicationDataSourceAndUsesItsDictService() {
        // if not exists lets reruns against the same database reuse the table instead of failing
        // on create.
        jdbcTemplate.execute("create table if not exists gen_plain_item (id int primary key, title text comment '标题')"
                + " comment = '默认数据源测试'");
        String codes = "/generators/v1/codes/";
        // Boot's auto-configured DataSource bean is named dataSource, and it is the only name
        // listed.
        assertThat(rest.getForObject(codes + "datasource/list", List.class)).containsExactly("dataSource");
        List<GenTable> tables = rest.exchange(codes + "dataSource/table/list?tableComment=默认数据源", HttpMethod.GET, null,
                new ParameterizedTypeReference<List<GenTable>>() {}).getBody();
        // The partial comment matches only this table, and gen_plain_item becomes GenPlainItem.
        assertThat(tables).extracting(GenTable::getClassName).containsExactly("GenPlainItem");
        List<GenTableColumn> columns = rest.exchange(codes + "dataSource/table/columns?tableName=gen_plain_item",
                HttpMethod.GET, null, new ParameterizedTypeReference<List<GenTableColumn>>() {}).getBody();
        // Columns come in table order: int maps to Integer and text falls through to String.
        assertThat(columns).extracting(GenTableColumn::getJavaType).containsExactly("Integer", "String");
        // text is in GenUtils' long-text list, so its form input is a textarea.
        assertThat(columns.get(1).getHtmlType()).isEqualTo("textarea");
        List<Map<String, String>> dicts = rest.getForObject("/generators/v1/dicts/type", List.class);
        // The response must be exactly the bean's one type, serialized with just these two keys.
        assertThat(dicts).containsExactly(Map.of("dictName", "状态", "dictType", "sys_status"));
    }
}
