/*
 * Defines the contract for querying the list of available GenDict entries.
 */
package io.gitee.tgcode.component.generator.dict;

import java.util.List;

public interface GenDicts {
    List<GenDict> queryDicts();
}
