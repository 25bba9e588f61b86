/*
 * MyBatis mapper for Oracle metadata queries. It carries no SQL annotations, so its statements
 * must come from mapper XML, where @Param exposes the two filter names.
 */
package io.gitee.tgcode.component.generator.db.mapper;

import io.gitee.tgcode.component.generator.entity.GenTable;
import io.gitee.tgcode.component.generator.entity.GenTableColumn;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface OracleGenDBTableMapper {

    List<GenTable> queryTables(@Param("tableName") String tableName, @Param("tableComment") String tableComment);

    List<GenTableColumn> queryTableColumns(String tableName);

}
