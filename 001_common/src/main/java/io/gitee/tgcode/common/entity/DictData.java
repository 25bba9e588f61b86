/*
 * Holds one dictionary entry; its name is the value that dictionary validation accepts.
 */
package io.gitee.tgcode.common.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 字典数据
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DictData {

    private String name;
}
