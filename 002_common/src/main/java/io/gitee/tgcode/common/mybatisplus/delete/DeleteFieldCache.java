/*
 * Finds, once per table name, which entity field carries DeleteField and caches the outcome for
 * CustomDeleteById.
 */
package io.gitee.tgcode.common.mybatisplus.delete;

import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeleteFieldCache {

  /**
   * Keyed by table name, so entities mapped to the same table share one entry.
   */
  private static final Map<String, DeleteFieldInfo> DELETE_FIELD_INFO_MAP = new HashMap<>();

  public static DeleteFieldInfo getDeleteFieldInfo(TableInfo tableInfo) {
    DeleteFieldInfo deleteFieldInfo = DELETE_FIELD_INFO_MAP.get(tableInfo.getTableName());
    // Tables with no annotated field are cached too, with enabled left false, so the scan happens
    // once per table.
    if (deleteFieldInfo == null) {
      deleteFieldInfo = new DeleteFieldInfo();
      List<TableFieldInfo> list = tableInfo.getFieldList();
      for (TableFieldInfo tableField : list) {
        // No break: if several fields carry the annotation, the last one in the field list wins.
        if (tableField.getField().isAnnotationPresent(DeleteField.class)) {
          deleteFieldInfo.setField(tableField.getField());
          deleteFieldInfo.setColumn(tableField.getColumn());
          deleteFieldInfo.setEnabled(true);
        }
      }
      DELETE_FIELD_INFO_MAP.put(tableInfo.getTableName(), deleteFieldInfo);
    }
    return deleteFieldInfo;
  }
}
