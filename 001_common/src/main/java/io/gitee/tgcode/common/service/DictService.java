package io.gitee.tgcode.common.service;

import io.gitee.tgcode.common.entity.DictData;

import java.util.List;

/**
 * 字典服务，由应用实现
 */
public interface DictService {

    /**
     * 获取字典类型下的字典数据
     */
    List<DictData> getDictDatas(String dictType);
}
