/*
 * Serves Oracle-style table and column metadata to the generator, once GenDBTableAdapter has
 * chosen it through checkBDType. Both queries go to its MyBatis mapper.
 */
package io.gitee.tgcode.component.generator.db;

import io.gitee.tgcode.component.generator.db.mapper.OracleGenDBTableMapper;
import io.gitee.tgcode.component.generator.entity.GenTable;
import io.gitee.tgcode.component.generator.entity.GenTableColumn;

import jakarta.annotation.Resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class OracleGenDBTable implements GenDBTable {

    @Resource
    private OracleGenDBTableMapper oracleGenDBTableMapper;

    @Override
    public boolean checkBDType(Connection connection) throws SQLException {
        // Two product names are accepted, "Oracle" and "DM DBMS", so both databases share the same
        // mapper queries. Each comparison is exact and case-sensitive.
        return connection.getMetaData().getDatabaseProductName().equals("Oracle") ||
                connection.getMetaData().getDatabaseProductName().equals("DM DBMS");
    }

    @Override
    public List<GenTable> queryTables(String tableName, String tableComment) {
        // Filters reach the mapper as given.
        return oracleGenDBTableMapper.queryTables(tableName, tableComment);
    }

    @Override
    public List<GenTableColumn> queryTableColumns(String tableName) {
        return oracleGenDBTableMapper.queryTableColumns(tableName);
    }
}
