/*
 * Serves PostgreSQL table and column metadata to the generator, once GenDBTableAdapter has chosen
 * it through checkBDType. Both queries go to its MyBatis mapper.
 */
package io.gitee.tgcode.component.generator.db;

import io.gitee.tgcode.component.generator.db.mapper.PostgreSQLGenDBTableMapper;
import io.gitee.tgcode.component.generator.entity.GenTable;
import io.gitee.tgcode.component.generator.entity.GenTableColumn;

import jakarta.annotation.Resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class PostgreSQLGenDBTable implements GenDBTable {
    @Resource
    private PostgreSQLGenDBTableMapper postgreSQLGenDBTableMapper;

    @Override
    public boolean checkBDType(Connection connection) throws SQLException {
        // Exact, case-sensitive comparison with "PostgreSQL", so only that product name selects
        // this implementation.
        return connection.getMetaData().getDatabaseProductName().equals("PostgreSQL");
    }

    @Override
    public List<GenTable> queryTables(String tableName, String tableComment) {
        // Both filters reach the mapper as given, nulls included.
        return postgreSQLGenDBTableMapper.queryTables(tableName, tableComment);
    }

    @Override
    public List<GenTableColumn> queryTableColumns(String tableName) {
        return postgreSQLGenDBTableMapper.queryTableColumns(tableName);
    }
}
