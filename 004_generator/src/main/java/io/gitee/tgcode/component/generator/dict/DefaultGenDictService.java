/*
 * Fallback dictionary source that reports no types and returns an immutable empty list.
 */
package io.gitee.tgcode.component.generator.dict;

import java.util.List;

public class DefaultGenDictService implements GenDictService {

    @Override
    public List<GenDictType> queryDictTypes() {
        return List.of();
    }
}
