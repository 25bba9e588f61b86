/*
 * Implements GenDicts by reporting no dictionaries.
 */
package io.gitee.tgcode.component.generator.dict;

import java.util.ArrayList;
import java.util.List;

public class DefaultGenDicts implements GenDicts{
    @Override
    public List<GenDict> queryDicts() {
        // A new empty list each call, never null.
        return new ArrayList<>();
    }
}
