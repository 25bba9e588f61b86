/*
 * Replaces MyBatis-Plus's delete-by-ids statement for tables whose entity has a DeleteField
 * column. Instead of a physical DELETE, it registers an UPDATE that sets that column to the
 * annotation's delval. DeleteFieldCache supplies the column for each table, and tables without one
 * keep the inherited statement.
 */
package io.gitee.tgcode.common.mybatisplus.delete;

import com.baomidou.mybatisplus.core.enums.SqlMethod;
import com.baomidou.mybatisplus.core.injector.methods.DeleteByIds;
import com.baomidou.mybatisplus.core.metadata.TableInfo;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;

/** 修改mp批量删除策略 */
public class CustomDeleteByIds extends DeleteByIds {
  /** 逻辑批量删除自定义sql */
  private static String getSql(TableInfo tableInfo, DeleteFieldInfo deleteFieldInfo, String foreachScript) {
    DeleteField statusField = deleteFieldInfo.getField().getAnnotation(DeleteField.class);
    // delval goes into the SQL text unquoted, so it must already be a valid SQL literal. With
    // column status and delval 1, this gives "SET status = 1".
    String set = "SET " + deleteFieldInfo.getColumn() + " = " + statusField.delval();
    // Rows already marked deleted are skipped, so a repeated delete of the same ids changes no
    // row.
    String where = "AND " + deleteFieldInfo.getColumn() + " != " + statusField.delval();
    // The arguments fill the logic-delete template in order: table, SET clause, key column, id
    // foreach script, then the extra WHERE condition.
    return String.format(
        SqlMethod.LOGIC_DELETE_BY_IDS.getSql(),
        tableInfo.getTableName(),
        set,
        tableInfo.getKeyColumn(),
        foreachScript,
        where);
  }

  @Override
  public MappedStatement injectMappedStatement(
      Class<?> mapperClass, Class<?> modelClass, TableInfo tableInfo) {
    DeleteFieldInfo deleteFieldInfo = DeleteFieldCache.getDeleteFieldInfo(tableInfo);
    // Tables without @DeleteField fall back to the parent's physical delete.
    if (deleteFieldInfo.isEnabled()) {
      String sql = getSql(tableInfo, deleteFieldInfo, getConvertForeachScript(tableInfo));
      SqlSource sqlSource = languageDriver.createSqlSource(configuration, sql, Object.class);
      // The statement is registered as an update under the same method name, so callers keep
      // calling the mapper's delete-by-ids method.
      return this.addUpdateMappedStatement(mapperClass, modelClass, methodName, sqlSource);
    }
    return super.injectMappedStatement(mapperClass, modelClass, tableInfo);
  }
}
