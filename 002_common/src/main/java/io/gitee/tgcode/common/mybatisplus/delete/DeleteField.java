/*
 * Marks an entity field as the column that by-id deletes overwrite with a marker value instead of
 * removing the row.
 */
package io.gitee.tgcode.common.mybatisplus.delete;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 配置该注解后删除不会真实删除，而是修改该字段给它赋值 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.ANNOTATION_TYPE})
public @interface DeleteField {

  // Marker value inserted verbatim into the generated SET and WHERE clauses.
  String delval() default "9";
}
