/*
 * Dictionary source with no entries: each queryDicts call returns a new empty ArrayList, so
 * callers get an empty list and never null.
 */
package io.gitee.tgcode.component.generator.service.impl;

import io.gitee.tgcode.component.generator.entity.GenDict;
import io.gitee.tgcode.component.generator.service.GenDictsService;

import java.util.ArrayList;
import java.util.List;

public class GenDictsServiceDefaultImpl implements GenDictsService {
    @Override
    public List<GenDict> queryDicts() {
        return new ArrayList<>();
    }
}
