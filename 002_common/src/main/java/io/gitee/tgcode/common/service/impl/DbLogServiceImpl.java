/*
 * Saves and queries log records by delegating to an injected DbLogService. At construction it runs
 * a vendor-specific SQL script from the classpath against the given data source. The script is
 * chosen from the product name that the JDBC metadata reports, and construction fails for any
 * product not listed.
 */
package io.gitee.tgcode.common.service.impl;

import io.gitee.tgcode.common.log.entity.LogData;
import io.gitee.tgcode.common.service.DbLogService;
import io.gitee.tgcode.common.service.LogService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

public class DbLogServiceImpl implements LogService {

    private final DbLogService dbLogService;

    public DbLogServiceImpl(DbLogService dbLogService, DataSource dataSource) {
        this.dbLogService = dbLogService;
        // The script runs once per instance, before any log can be saved or read through it.
        initSql(dataSource);
    }

    @Override
    public void saveLogEventData(LogData logData) {
        dbLogService.saveLogEventData(logData);
    }

    @Override
    public List<LogData> getLogEventData(LogData logData) {
        return dbLogService.getLogEventData(logData);
    }

    /**
     * The connection is used only for detection and the script, and try-with-resources closes it
     * even if the script fails.
     */
    private void initSql(DataSource dataSource) {
        try (Connection connection = dataSource.getConnection()) {
            final String databaseProductName = connection.getMetaData().getDatabaseProductName();
            // Names match exactly and are case-sensitive: "MySQL" selects the MySQL script, but
            // "mysql" falls through to the default and throws.
            final ClassPathResource classPathResource = switch (databaseProductName) {
                case "MySQL":
                    yield new ClassPathResource("log/data-mysql.sql");
                case "postgresql":
                case "PostgreSQL":
                    yield new ClassPathResource("log/data-pg.sql");
                case "oracle":
                case "Oracle":
                // DM DBMS uses the same script as Oracle.
                case "DM DBMS":
                    yield new ClassPathResource("log/data-oracle.sql");
                default:
                    throw new IllegalArgumentException("Unsupported database type: " + databaseProductName);
            };
            ScriptUtils.executeSqlScript(connection, classPathResource);
        } catch (SQLException e) {
            // The checked SQLException is wrapped as unchecked, so a connection or script failure
            // aborts construction.
            throw new RuntimeException(e);
        }
    }
}
