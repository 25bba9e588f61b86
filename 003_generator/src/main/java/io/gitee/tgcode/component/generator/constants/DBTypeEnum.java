/*
 * Names the database kinds that generator code can refer to by constant.
 */
package io.gitee.tgcode.component.generator.constants;

public enum DBTypeEnum {
    MySQL, Oracle, PostgreSQL
}
