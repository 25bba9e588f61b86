/*
 * Runs the database log tests against the PostgreSQL data-source URL.
 */
package io.gitee.tgcode.common.logtest;

import org.springframework.test.context.TestPropertySource;

@TestPropertySource(properties = LogTestApp.PG)
class PostgreSqlErrorLogTest extends DbErrorLogTestBase {
}
