/*
 * Accepts a String only if it is one of the literals on its SetValidator annotation: initialize
 * merges both attributes into one set and isValid tests membership.
 */
package io.gitee.tgcode.common.validation;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SetConstraintValidator implements ConstraintValidator<SetValidator, String> {
    private final Set<String> set = new HashSet<>();

    @Override
    public void initialize(SetValidator setValidator) {
        // @AliasFor is not resolved by the validation provider, so both attributes are read
        set.addAll(Arrays.asList(setValidator.value()));
        set.addAll(Arrays.asList(setValidator.list()));
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // Unlike the dictionary check, blanks are not let through, and null is always rejected
        // because annotation strings can never be null.
        return set.contains(value);
    }

}
