/*
 * Runs the generator's REST routes against MariaDB as master and PostgreSQL as pg behind the
 * common dynamic data source, over TestRestTemplate on a random port. The main test builds the
 * same table on both databases, then checks table search, column metadata and preview output on
 * each, writes files from master, compiles the generated Java and checks that path escapes and a
 * work path without src/main are refused. The other tests cover an unknown source name, saving and
 * resetting the generator config, and an empty dict list.
 */
package io.gitee.tgcode.gentest;

import io.gitee.tgcode.common.config.HikariDynamicSourceConfiguration;
import io.gitee.tgcode.common.datasource.DynamicDataSource;
import io.gitee.tgcode.component.generator.entity.GenConfig;
import io.gitee.tgcode.component.generator.entity.GenTable;
import io.gitee.tgcode.component.generator.entity.GenTableColumn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.sql.DataSource;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Import;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The generator's routes on MariaDB (master) and PostgreSQL (pg) behind the common dynamic data source.
 */
@SpringBootTest(classes = GeneratorDynamicSourceTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.dynamic.primary=master",
        "spring.datasource.dynamic.datasource.master.hikari.jdbc-url=jdbc:mysql://127.0.0.1:3306/tgcode",
        "spring.datasource.dynamic.datasource.master.hikari.username=tgcode",
        "spring.datasource.dynamic.datasource.master.hikari.password=tgcode",
        "spring.datasource.dynamic.datasource.pg.hikari.jdbc-url=jdbc:postgresql://127.0.0.1:5432/tgcode",
        "spring.datasource.dynamic.datasource.pg.hikari.username=tgcode",
        "spring.datasource.dynamic.datasource.pg.hikari.password=tgcode"})
class GeneratorDynamicSourceTest {

    /** gen-config.yml and the default work path go to a temporary directory */
    static final Path WORK_DIR = TestSupport.tempWorkDir();

    // The dynamic source setup is imported explicitly, and the master and pg properties above feed
    // it.
    @SpringBootApplication
    @Import(HikariDynamicSourceConfiguration.class)
    static class App {
    }

    @Autowired
    TestRestTemplate rest;

    @Autowired
    DynamicDataSource dynamicDataSource;

    static final String CODES = "/generators/v1/codes/";

    void createTables() {
        // DDL uses the resolved targets directly, so each statement reaches its database without
        // setting a routing key.
        DataSource my = dynamicDataSource.getResolvedDataSources().get("master");
        DataSource pg = dynamicDataSource.getResolvedDataSources().get("pg");
        // Dropping first keeps the columns identical on every run, since the asserts below depend
        // on their order and types.
        new JdbcTemplate(my).execute("drop table if exists gen_test_item");
        new JdbcTemplate(my).execute("create table gen_test_item (id bigint primary key auto_increment comment '编号',"
                + " item_name varchar(64) not null comment '名称', price decimal(10,2) comment '价格',"
                + " status char(1) comment '状态', create_time datetime comment '创建时间') comment = '生成测试项'");
        JdbcTemplate pgJdbc = new JdbcTemplate(pg);
        pgJdbc.execute("drop table if exists gen_test_item");
        // PostgreSQL has no inline comment clause, so comments are added afterwards, and only
        // item_name gets a column comment.
        pgJdbc.execute("create table gen_test_item (id bigserial primary key, item_name varchar(64) not null,"
                + " price numeric(10,2), status char(1), create_time timestamp)");
        pgJdbc.execute("comment on table gen_test_item is '生成测试项'");
        pgJdbc.execute("comment on column gen_test_item.item_name is '名称'");
    }

    <T> T get(String url, ParameterizedTypeReference<T> type) {
        // ParameterizedTypeReference keeps the generic element type, so JSON binds to GenTable or
        // GenTableColumn rather than to maps.
        return rest.exchange(url, HttpMethod.GET, null, type).getBody();
    }

    List<GenTable> tables(String ds, String query) {
        // The diamond takes its type from the List<GenTable> return type.
        return get(CODES + ds + "/table/list?" + query, new ParameterizedTypeReference<>() {});
    }

    @Test
    void listsTablesColumnsAndGeneratesOnBothDatabases() throws Exception {
        createTables();
        // GET datasource/list
        assertThat(get(CODES + "datasource/list", new ParameterizedTypeReference<List<String>>() {}))
                .contains("master", "pg");
        for (String ds : List.of("master", "pg")) {
            // GET {datasource}/table/list
            List<GenTable> byName = tables(ds, "tableName=TEST_ITE");
            assertThat(byName).extracting(GenTable::getTableName).contains("gen_test_item");
            assertThat(tables(ds, "tableComment=测试项")).extracting(GenTable::getTableName).contains("gen_test_item");
            // No match gives an empty list rather than an error status.
            assertThat(tables(ds, "tableName=no_such_table_zz")).isEmpty();
            GenTable table = byName.stream().filter(t -> t.getTableName().equals("gen_test_item")).findFirst().orElseThrow();
            // These are what GenUtils.convertToCamelCase and getBusinessName give for
            // gen_test_item.
            assertThat(table.getClassName()).isEqualTo("GenTestItem");
            assertThat(table.getBusinessName()).isEqualTo("item");
            // GET {datasource}/table/columns
            List<GenTableColumn> columns = get(CODES + ds + "/table/columns?tableName=gen_test_item",
                    new ParameterizedTypeReference<>() {});
            assertThat(columns).extracting(GenTableColumn::getJavaField)
                    .containsExactly("id", "itemName", "price", "status", "createTime");
            // Both engines must map alike: bigint and bigserial to Long, varchar and char to
            // String, decimal and numeric to BigDecimal, datetime and timestamp to Date.
            assertThat(columns).extracting(GenTableColumn::getJavaType)
                    .containsExactly("Long", "String", "BigDecimal", "String", "Date");
            assertThat(columns).extracting(GenTableColumn::isPk).containsExactly(true, false, false, false, false);
            // not null makes item_name required, while nullable price is not.
            assertThat(columns.get(1).isRequired()).isTrue();
            assertThat(columns.get(2).isRequired()).isFalse();
            // status is flagged by its name, not its char type.
            assertThat(columns.get(3).isStatusField()).isTrue();
            // POST preview
            table.setColumns(columns);
            // Vue output is off here, yet the preview still returns both Vue templates, since the
            // template list is fixed.
            table.setGenConfig(TestSupport.config(WORK_DIR, false));
            Map<String, String> code = rest.postForObject(CODES + "preview", table, Map.class);
            // Keys are the template paths in list order; the common service and controller paths
            // are the ones picked for framework common.
            assertThat(code.keySet()).containsExactly("code-vm/java/entity.java.vm", "code-vm/java/mapper.java.vm",
                    "code-vm/java/common/service.java.vm", "code-vm/java/common/controller.java.vm",
                    "code-vm/xml/mapper.xml.vm", "code-vm/js/api.js.vm", "code-vm/vue/index.vue2.vm", "code-vm/vue/index.vue3.vm");
            assertThat(code.get("code-vm/java/entity.java.vm")).contains("package com.example.shop.entity;",
                    "public class GenTestItem", "private String itemName;", "@DeleteField");
            assertThat(code.get("code-vm/java/common/service.java.vm")).contains("PageUtils.startPage()");
            assertThat(code.get("code-vm/vue/index.vue3.vm")).contains("prop=\"itemName\"", "addGenTestItem");
        }
        // POST create/file
        GenTable table = tables("master", "tableName=gen_test_item").get(0);
        table.setColumns(get(CODES + "master/table/columns?tableName=gen_test_item", new ParameterizedTypeReference<>() {}));
        // A fresh directory per run that has src/main, without which generation is refused, as the
        // nosrc case at the end shows.
        Path work = Files.createTempDirectory(WORK_DIR, "create");
        Files.createDirectories(work.resolve("src/main"));
        table.setGenConfig(TestSupport.config(work, false));
        assertThat(rest.postForEntity(CODES + "create/file", table, Void.class).getStatusCode().is2xxSuccessful()).isTrue();
        Path java = work.resolve("src/main/java/com/example/shop");
        assertThat(java.resolve("entity/GenTestItem.java")).exists();
        assertThat(java.resolve("controller/GenTestItemController.java")).exists();
        assertThat(work.resolve("src/main/resources/mapper/GenTestItemMapper.xml")).exists();
        // With Vue off only Java and mapper XML files are written, so no vue directory appears.
        assertThat(work.resolve("vue")).doesNotExist();
        // the generated Java compiles against MyBatis-Plus and 002_common
        try (Stream<Path> files = Files.walk(java)) {
            // Compiles every generated .java file with the test's own classpath and annotation
            // processing off into a throwaway directory; exit code 0 means they compiled.
            String[] args = Stream.concat(Stream.of("-proc:none", "-d", Files.createTempDirectory(WORK_DIR, "classes").toString(),
                    "-cp", System.getProperty("java.class.path")), files.filter(f -> f.toString().endsWith(".java"))
                    .map(Path::toString)).toArray(String[]::new);
            assertThat(ToolProvider.getSystemJavaCompiler().run(null, null, null, args)).isZero();
        }
        // With Vue on, files go under the views and api paths from TestSupport.config, named by
        // the business name item.
        table.setGenConfig(TestSupport.config(work, true));
        rest.postForEntity(CODES + "create/file", table, Void.class);
        assertThat(work.resolve("vue/views/item/index.vue")).exists();
        assertThat(work.resolve("vue/api/item.js")).exists();
        // The api file would resolve to vue/api/../x.js, that is vue/x.js outside the api
        // directory, so the request must fail and write nothing there.
        table.setBusinessName("../x");
        assertThat(rest.postForEntity(CODES + "create/file", table, String.class).getStatusCode().isError()).isTrue();
        assertThat(work.resolve("vue/x.js")).doesNotExist();
        // A work path without src/main must give an error status.
        table.setGenConfig(TestSupport.config(Files.createTempDirectory(WORK_DIR, "nosrc"), false));
        assertThat(rest.postForEntity(CODES + "create/file", table, String.class).getStatusCode().isError()).isTrue();
    }

    @Test
    void unknownDataSourceFails() {
        // A source name that is not configured gives an error status instead of a table list.
        assertThat(rest.getForEntity(CODES + "nope/table/list", String.class).getStatusCode().isError()).isTrue();
    }

    @Test
    void configsAndDicts() {
        // GET | PUT | DELETE configs
        String url = "/generators/v1/configs";
        GenConfig defaults = rest.getForObject(url, GenConfig.class);
        // Defaults take the package of the Boot application class and the user.dir set by
        // TestSupport, and reading them creates gen-config.yml there.
        assertThat(defaults.getPackageName()).isEqualTo(App.class.getPackageName());
        assertThat(defaults.getWorkPath()).isEqualTo(WORK_DIR.toString());
        assertThat(WORK_DIR.resolve("gen-config.yml")).exists();
        GenConfig saved = TestSupport.config(WORK_DIR, true);
        rest.put(url, saved);
        // A PUT config reads back equal, and DELETE restores the defaults read first.
        assertThat(rest.getForObject(url, GenConfig.class)).isEqualTo(saved);
        rest.delete(url);
        assertThat(rest.getForObject(url, GenConfig.class)).isEqualTo(defaults);
        // GET dicts/type
        assertThat(rest.getForObject("/generators/v1/dicts/type", List.class)).isEmpty();
    }
}
