/*
 * Exposes REST endpoints under /generators/v1/codes. They list data sources, browse a data
 * source's tables and columns, preview generated code, and write it to files. Data source names
 * come from the GenDataSource bean: the common one when dynamic sources are configured, otherwise
 * the default. Table and column queries, preview and file creation go to GenCodeService. The
 * datasource path segment is passed to the service unchanged as the data source identifier. Hidden
 * keeps these endpoints out of the OpenAPI docs.
 */
package io.gitee.tgcode.component.generator.controller;

import io.gitee.tgcode.component.generator.datasource.GenDataSource;
import io.gitee.tgcode.component.generator.entity.GenTable;
import io.gitee.tgcode.component.generator.entity.GenTableColumn;
import io.gitee.tgcode.component.generator.service.GenCodeService;
import io.swagger.v3.oas.annotations.Hidden;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description ; 代码生成 操作处理
 */
@RestController
@RequestMapping("/generators/v1/codes")
@Hidden
@Validated
public class GenCodeController {
    @Resource
    private GenCodeService genCodeService;
    @Resource
    private GenDataSource genDataSource;


    /**
     * 获取数据源列表
     */
    @GetMapping("/datasource/list")
    public List<String> getList() {
        return genDataSource.getDataSourceList();
    }


    /**
     * 查询代码生成数据库表
     */
    @GetMapping("/{datasource}/table/list")
    public List<GenTable> queryTables(@PathVariable("datasource") String dataSourceType, String tableName, String tableComment) {
        return genCodeService.queryTables(dataSourceType, tableName, tableComment);
    }

    /**
     * 查询代码生成表字段列
     */
    @GetMapping("/{datasource}/table/columns")
    public List<GenTableColumn> queryTableColumns(@PathVariable("datasource") String datasource, String tableName) {
        // The tableName query parameter is optional at the binding level and is forwarded as
        // given, including null.
        return genCodeService.queryTableColumns(datasource, tableName);
    }

    /**
     * 预览代码
     */
    @PostMapping("/preview")
    public Map<String, String> preview(@RequestBody GenTable genTable) {
        // Returns whatever map the service builds from the posted table description.
        return genCodeService.previewCode(genTable);
    }

    /**
     * 生成代码
     */
    @PostMapping("/create/file")
    public void createFile(@RequestBody GenTable genTable) {
        // The response has no body. A failure shows up only as an exception from the service.
        genCodeService.createFile(genTable);
    }

}
