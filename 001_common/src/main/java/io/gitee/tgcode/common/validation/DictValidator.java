/*
 * Constraint for fields and parameters whose value must be one of the names a dictionary type
 * returns; DictConstraintValidator does the check.
 */
package io.gitee.tgcode.common.validation;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字典值校验，值须为字典类型下的名称
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = {DictConstraintValidator.class})
public @interface DictValidator {

    // Dictionary type whose entries bound the accepted names; ValidatorTest expects an unknown
    // type to fail validation with an exception.
    String dictType();
    // Default message; ValidatorTest expects it for a value outside the dictionary.
    String message() default "输入字符串不在字典范围内";
    Class<?>[] groups() default {};
    Class<? extends Payload>[] payload() default {};

}
