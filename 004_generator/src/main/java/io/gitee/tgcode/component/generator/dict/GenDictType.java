/*
 * Dictionary name and type pair, with accessors, equals and toString generated by Lombok.
 */
package io.gitee.tgcode.component.generator.dict;

import lombok.Data;

@Data
public class GenDictType {
    private String dictName;
    private String dictType;
}
