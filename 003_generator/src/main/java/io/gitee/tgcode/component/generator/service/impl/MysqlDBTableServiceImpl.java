/*
 * Handles MySQL in the DBTableService family. checkBDType tests a live connection's database
 * product name, and the table and column queries are passed unchanged to MysqlDBTableMapper.
 */
package io.gitee.tgcode.component.generator.service.impl;

import io.gitee.tgcode.component.generator.entity.GenTable;
import io.gitee.tgcode.component.generator.entity.GenTableColumn;
import io.gitee.tgcode.component.generator.mapper.MysqlDBTableMapper;
import io.gitee.tgcode.component.generator.service.DBTableService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class MysqlDBTableServiceImpl implements DBTableService {

    @Resource
    private MysqlDBTableMapper mysqlDBTableMapper;

    @Override
    public boolean checkBDType(Connection connection) throws SQLException {
        // This is an exact, case-sensitive match on "MySQL". Any SQLException raised while reading
        // the metadata goes to the caller.
        return connection.getMetaData().getDatabaseProductName().equals("MySQL");
    }

    @Override
    public List<GenTable> queryTables(String tableName, String tableComment) {

        return mysqlDBTableMapper.queryTables(tableName, tableComment);

    }

    @Override
    public List<GenTableColumn> queryTableColumns(String tableName) {

        return mysqlDBTableMapper.queryTableColumns(tableName);
    }
}
