/*
 * Reads every dictionary type from ISysDictTypeService and turns each into a GenDict that holds
 * its id, display name and type code. The list keeps the service's order.
 */
package io.gitee.tgcode.component.generator.service.impl;

import com.ruoyi.common.core.domain.entity.SysDictType;
import com.ruoyi.system.service.ISysDictTypeService;

import io.gitee.tgcode.component.generator.entity.GenDict;
import io.gitee.tgcode.component.generator.service.GenDictsService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class GenRuoyiDictsServiceImpl implements GenDictsService {

    private final ISysDictTypeService iSysDictTypeService;

    public GenRuoyiDictsServiceImpl(ISysDictTypeService iSysDictTypeService) {
        this.iSysDictTypeService = iSysDictTypeService;
    }


    @Override
    public List<GenDict> queryDicts() {
        List<GenDict> genDicts = new ArrayList<>();
        List<SysDictType> dictTypes = iSysDictTypeService.selectDictTypeAll();
        // A null or empty result from the service gives an empty list, not null.
        if (CollectionUtils.isNotEmpty(dictTypes)) {
            for (SysDictType dictType : dictTypes) {
                genDicts.add(dictChange(dictType));
            }
        }
        return genDicts;
    }

    private GenDict dictChange(SysDictType dict) {
        GenDict genDict = new GenDict();
        // The dict id becomes a decimal string, e.g. 105 gives "105".
        genDict.setId(Long.toString(dict.getDictId()));
        genDict.setName(dict.getDictName());
        // The dict type string, not the name, is used as the GenDict code.
        genDict.setCode(dict.getDictType());
        return genDict;
    }
}
