/*
 * Holds one table column's metadata as the table mappers return it and GenUtils.initColumnField
 * fills it, with flags for the column's role in insert, edit, list and query code; javaField must
 * not be blank.
 */
package io.gitee.tgcode.component.generator.entity;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class GenTableColumn {
    String columnName;
    String columnComment;
    boolean required;
    boolean pk;
    boolean statusField;
    Integer sort;
    String columnType;
    String javaType;
    @NotBlank(message = "Java属性不能为空")
    String javaField;
    boolean insert;
    boolean edit;
    boolean list;
    boolean query;
    String queryType;
    String htmlType;
    String dictType;

}
