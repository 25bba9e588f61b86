package io.gitee.tgcode.component.generator.mapper;

import io.gitee.tgcode.component.generator.entity.GenTable;
import io.gitee.tgcode.component.generator.entity.GenTableColumn;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 业务表 数据层
 *
 */
public interface MysqlDBTableMapper {
    /**
     * 查询业务列表
     *
     * @param tableName 表名称
     * @param tableComment 表描述
     * @return 业务列表
     */

    List<GenTable> queryTables(@Param("tableName") String tableName, @Param("tableComment") String tableComment);


    /**
     * 查询业务字段列表
     *
     * @param tableName 业务名称
     * @return 字段列表
     */

    List<GenTableColumn> queryTableColumns(String tableName);
}
