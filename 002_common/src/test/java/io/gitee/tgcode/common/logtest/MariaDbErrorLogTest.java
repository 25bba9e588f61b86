/*
 * Runs the database log tests against the MARIADB data-source URL.
 */
package io.gitee.tgcode.common.logtest;

import org.springframework.test.context.TestPropertySource;

@TestPropertySource(properties = LogTestApp.MARIADB)
class MariaDbErrorLogTest extends DbErrorLogTestBase {
}
