/*
 * Holds the result of scanning one table for a DeleteField column: the column name, the reflected
 * field and whether one was found.
 */
package io.gitee.tgcode.common.mybatisplus.delete;

import java.lang.reflect.Field;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class DeleteFieldInfo {

  /** 字段名 */
  @Getter @Setter private String column;

  /** 字段 */
  @Getter @Setter private Field field;

  /** 是否生效 */
  @Getter @Setter private boolean enabled = false;
}
