/*
 * Checks a String against the names of one dictionary type: initialize looks up the DictService
 * bean, loads the entries for the annotation's dictType and keeps their names, then isValid passes
 * blank values and otherwise tests set membership.
 */
package io.gitee.tgcode.common.validation;

import io.gitee.tgcode.common.entity.DictData;
import io.gitee.tgcode.common.exception.CommonException;
import io.gitee.tgcode.common.service.DictService;
import io.gitee.tgcode.common.utils.SpringUtils;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class DictConstraintValidator implements ConstraintValidator<DictValidator, String> {
    /**
     * Filled once per validator instance in initialize and only read by isValid afterwards.
     */
    private final Set<String> set = new HashSet<>();

    @Override
    public void initialize(DictValidator dict) {
        String dictType = dict.dictType();
        DictService dictService = SpringUtils.getBean(DictService.class);
        List<DictData> dictDataList = dictService.getDictDatas(dictType);
        // An unknown type, meaning a null or empty list, fails initialization with CommonException
        // rather than rejecting every value later.
        if (CollectionUtils.isEmpty(dictDataList)) {
            throw new CommonException(String.format("[%s]字典类型不存在", dictType));
        }
        for (DictData dictData : dictDataList) {
            // Only names are kept and matching is exact, so "Male" does not match "male".
            set.add(dictData.getName());
        }
    }

    /**
     * 空白字符串直接放行，是否允许为空交由@NotEmpty、@NotNull等注解判断；不为空时才与字典数据名称进行比较。
     * @param value 待校验值
     * @param context 校验上下文
     * @return 是否有效
     */
    @Override
    public boolean isValid(String value,
        ConstraintValidatorContext context){
        if (StringUtils.isBlank(value)) {
            return true;
        }
        return set.contains(value);
    }

}
