package io.gitee.tgcode.component.generator.service;

import io.gitee.tgcode.component.generator.entity.GenTable;
import io.gitee.tgcode.component.generator.entity.GenTableColumn;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * 业务 服务层
 *
 */
public interface DBTableService {

    boolean checkBDType(Connection connection) throws SQLException;

    /**
     * 查询业务信息
     *
     * @param tableName 业务名称
     * @return 业务信息
     */
    List<GenTable> queryTables(String tableName, String tableComment);

    /**
     * 查询数据库表字段信息
     *
     * @param tableName 表名称
     * @return 字段列表
     */
    List<GenTableColumn> queryTableColumns(String tableName);
}
