/*
 * Declares a constraint for fields and parameters whose String must be one of the listed literals,
 * checked by SetConstraintValidator.
 */
package io.gitee.tgcode.common.validation;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = { SetConstraintValidator.class})
public @interface SetValidator {

    // Either attribute may be used, e.g. @SetValidator({"A","B"}) equals
    // @SetValidator(list={"A","B"}), and setting both merges them.
    @AliasFor("list")
    String[] value() default {};
    @AliasFor("value")
    String[] list() default {};
    String message() default "输入字符串不在允许范围内";
    // groups and payload are required on every Bean Validation constraint.
    Class<?>[] groups() default {};
    Class<? extends Payload>[] payload() default {};

}
