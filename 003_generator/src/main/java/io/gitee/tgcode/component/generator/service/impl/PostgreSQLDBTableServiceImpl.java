/*
 * Handles PostgreSQL in the DBTableService family. checkBDType matches a connection's product
 * name, and the table and column queries are passed to PostgreSQLDBTableMapper with their
 * arguments unchanged.
 */
package io.gitee.tgcode.component.generator.service.impl;

import io.gitee.tgcode.component.generator.entity.GenTable;
import io.gitee.tgcode.component.generator.entity.GenTableColumn;
import io.gitee.tgcode.component.generator.mapper.PostgreSQLDBTableMapper;
import io.gitee.tgcode.component.generator.service.DBTableService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class PostgreSQLDBTableServiceImpl implements DBTableService {


    @Resource
    private PostgreSQLDBTableMapper postgreSQLDBTableMapper;

    @Override
    public boolean checkBDType(Connection connection) throws SQLException {
        // Only the exact product name "PostgreSQL" matches. A SQLException from getMetaData is
        // passed to the caller.
        return connection.getMetaData().getDatabaseProductName().equals("PostgreSQL");
    }

    @Override
    public List<GenTable> queryTables(String tableName, String tableComment) {

        return postgreSQLDBTableMapper.queryTables(tableName, tableComment);

    }

    @Override
    public List<GenTableColumn> queryTableColumns(String tableName) {

        return postgreSQLDBTableMapper.queryTableColumns(tableName);
    }
}
