/*
 * Provides REST endpoints under /generators/v1/codes, hidden from the OpenAPI documentation, that
 * drive the code generator. The endpoints follow its flow: list the data sources, list tables and
 * their columns for a chosen data source, then post a GenTable either to preview the generated
 * code or to write it out as files. Each handler hands its arguments straight to GenCodeService or
 * GenDataSourceService and returns the result unchanged.
 */
package io.gitee.tgcode.component.generator.controller;

import io.gitee.tgcode.component.generator.entity.GenTable;
import io.gitee.tgcode.component.generator.entity.GenTableColumn;
import io.gitee.tgcode.component.generator.service.GenCodeService;
import io.gitee.tgcode.component.generator.service.GenDataSourceService;
import io.swagger.v3.oas.annotations.Hidden;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/generators/v1/codes")
@Hidden
@Validated
public class GenCodeController {

    @Resource
    private GenCodeService genCodeService;

    @Resource
    private GenDataSourceService genDataSourceService;

    @GetMapping("/datasource/list")
    public List<String> getList() {
        return genDataSourceService.getDataSourceList();
    }

    /**
     * tableName and tableComment come from optional query parameters and may be null; the path
     * segment names the data source to query.
     */
    @GetMapping("/{datasource}/table/list")
    public List<GenTable> queryTables(@PathVariable("datasource") String dataSourceType,
                                      String tableName,
                                      String tableComment) {
        return genCodeService.queryTables(dataSourceType, tableName, tableComment);
    }

    /**
     * Columns are looked up for one table in the data source named by the path segment.
     */
    @GetMapping("/{datasource}/table/columns")
    public List<GenTableColumn> queryTableColumns(@PathVariable("datasource") String datasource,
                                                  String tableName) {
        return genCodeService.queryTableColumns(datasource, tableName);
    }

    /**
     * 预览生成的代码
     */
    @PostMapping("/preview")
    public Map<String, String> preview(@RequestBody GenTable genTable) {
        return genCodeService.previewCode(genTable);
    }

    /**
     * Returns no body; writing the files is left to GenCodeService.
     */
    @PostMapping("/create/file")
    public void createFile(@RequestBody GenTable genTable) {
        genCodeService.createFile(genTable);
    }
}
