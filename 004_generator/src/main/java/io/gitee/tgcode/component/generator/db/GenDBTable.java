package io.gitee.tgcode.component.generator.db;

import io.gitee.tgcode.component.generator.entity.GenTable;
import io.gitee.tgcode.component.generator.entity.GenTableColumn;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * One implementation per database product. GenDBTableAdapter uses the first implementation whose
 * checkBDType returns true, so the checks should not overlap.
 */
public interface GenDBTable {

    /**
     * 检查数据库类型
     * @param connection 数据库连接
     * @return 是否为该类型数据库
     */
    boolean checkBDType(Connection connection) throws SQLException;

    /**
     * 查询表列表
     * @return 表列表
     */
    List<GenTable> queryTables(String tableName, String tableComment);

    /**
     * 查询表字段
     * @param tableName 表名
     * @return 表字段
     */
    List<GenTableColumn> queryTableColumns(String tableName);

}
