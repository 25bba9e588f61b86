/*
 * Replaces delete-by-id with an UPDATE that writes a marker value into the column flagged by
 * DeleteField, when the entity has one. The flagged column comes from DeleteFieldCache; entities
 * without it fall back to the library's normal delete.
 */
package io.gitee.tgcode.common.mybatisplus.delete;

import com.baomidou.mybatisplus.core.enums.SqlMethod;
import com.baomidou.mybatisplus.core.injector.methods.DeleteById;
import com.baomidou.mybatisplus.core.metadata.TableInfo;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;

/** 修改mp删除策略 */
public class CustomDeleteById extends DeleteById {
  /** 逻辑删除自定义sql */
  private static String getSql(TableInfo tableInfo, DeleteFieldInfo deleteFieldInfo) {
    DeleteField statusField = deleteFieldInfo.getField().getAnnotation(DeleteField.class);
    // The marker is pasted into the SQL text unquoted, so the default "9" gives SET status = 9.
    String set = "SET " + deleteFieldInfo.getColumn() + " = " + statusField.delval();
    // Rows that already hold the marker are not updated again.
    String where = "AND " + deleteFieldInfo.getColumn() + " != " + statusField.delval();
    // Fills the library's logical-delete-by-id template with table, set clause, key column, key
    // property and extra condition, e.g. UPDATE user SET status = 9 WHERE id=#{id} AND status !=
    // 9.
    return String.format(
        SqlMethod.LOGIC_DELETE_BY_ID.getSql(),
        tableInfo.getTableName(),
        set,
        tableInfo.getKeyColumn(),
        tableInfo.getKeyProperty(),
        where);
  }

  @Override
  public MappedStatement injectMappedStatement(
      Class<?> mapperClass, Class<?> modelClass, TableInfo tableInfo) {
    DeleteFieldInfo deleteFieldInfo = DeleteFieldCache.getDeleteFieldInfo(tableInfo);
    if (deleteFieldInfo.isEnabled()) {
      String sql = getSql(tableInfo, deleteFieldInfo);
      SqlSource sqlSource = languageDriver.createSqlSource(configuration, sql, Object.class);
      // Registered as an update statement because the generated SQL is an UPDATE rather than a
      // DELETE.
      return this.addUpdateMappedStatement(mapperClass, modelClass, methodName, sqlSource);
    }
    return super.injectMappedStatement(mapperClass, modelClass, tableInfo);
  }
}
