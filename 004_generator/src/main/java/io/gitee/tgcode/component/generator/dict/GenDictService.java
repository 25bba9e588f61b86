/*
 * Supplies the dictionary types the generator can offer.
 */
package io.gitee.tgcode.component.generator.dict;

import java.util.List;

public interface GenDictService {

    /**
     * 查询字典类型列表
     * @return 字典类型列表
     */
    List<GenDictType> queryDictTypes();

}
