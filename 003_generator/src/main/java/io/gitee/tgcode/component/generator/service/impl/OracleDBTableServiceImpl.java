/*
 * Handles connections whose database product name is exactly "Oracle" or "DM DBMS". Table and
 * column lookups are passed unchanged to OracleDBTableMapper, so both products share one set of
 * queries.
 */
package io.gitee.tgcode.component.generator.service.impl;

import io.gitee.tgcode.component.generator.entity.GenTable;
import io.gitee.tgcode.component.generator.entity.GenTableColumn;
import io.gitee.tgcode.component.generator.mapper.OracleDBTableMapper;
import io.gitee.tgcode.component.generator.service.DBTableService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 同时处理 Oracle 与达梦（DM DBMS）数据库
 */
@Service
public class OracleDBTableServiceImpl implements DBTableService {
    @Resource
    private OracleDBTableMapper oracleDBTableMapper;

    @Override
    public boolean checkBDType(Connection connection) throws SQLException {
        // The metadata is read twice, once for each name. The test is true only on an exact,
        // case-sensitive match with one of the two names.
        return connection.getMetaData().getDatabaseProductName().equals("Oracle") ||
                connection.getMetaData().getDatabaseProductName().equals("DM DBMS");
    }

    @Override
    public List<GenTable> queryTables(String tableName, String tableComment) {
        return oracleDBTableMapper.queryTables(tableName, tableComment);
    }

    @Override
    public List<GenTableColumn> queryTableColumns(String tableName) {
        return oracleDBTableMapper.queryTableColumns(tableName);
    }
}
