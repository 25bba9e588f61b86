/*
 * Supplies the dictionary entries as a list of GenDict.
 */
package io.gitee.tgcode.component.generator.service;

import io.gitee.tgcode.component.generator.entity.GenDict;

import java.util.List;

public interface GenDictsService {

    List<GenDict> queryDicts();
}
