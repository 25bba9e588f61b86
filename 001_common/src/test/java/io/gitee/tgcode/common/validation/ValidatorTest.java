/*
 * Runs bean validation with SpringUtils present, so the dictionary constraint can reach a
 * DictService stub. It covers set membership, dictionary membership, blank values, and a
 * dictionary type the service does not know.
 */
package io.gitee.tgcode.common.validation;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import io.gitee.tgcode.common.entity.DictData;
import io.gitee.tgcode.common.service.DictService;
import io.gitee.tgcode.common.utils.SpringUtils;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validator;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.validation.ValidationAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

/**
 * @SetValidator 与 @DictValidator（字典来自应用的DictService）
 */
@SpringBootTest(classes = ValidatorTest.App.class)
class ValidatorTest {

    @ImportAutoConfiguration(ValidationAutoConfiguration.class)
    @Import(SpringUtils.class)
    static class App {
        @Bean
        DictService dictService() {
            // Only "sex" has entries; any other type yields an empty list.
            return type -> "sex".equals(type) ? List.of(new DictData("男"), new DictData("女")) : List.of();
        }
    }

    record Form(@SetValidator({"a", "b"}) String set, @DictValidator(dictType = "sex") String dict) {
    }

    record BadForm(@DictValidator(dictType = "none") String dict) {
    }

    @Autowired
    Validator validator;

    @Test
    void validates() {
        assertThat(validator.validate(new Form("a", "男"))).isEmpty();
        // A blank value passes the dictionary check.
        assertThat(validator.validate(new Form("b", " "))).isEmpty();
        // Both fields fail, each with its own default message.
        assertThat(validator.validate(new Form("c", "猫"))).extracting(ConstraintViolation::getMessage)
                .containsExactlyInAnyOrder("输入字符串不在允许范围内", "输入字符串不在字典范围内");
        // An unknown dictionary type raises an exception out of validate instead of producing a
        // violation.
        assertThatThrownBy(() -> validator.validate(new BadForm("x"))).hasRootCauseMessage("[none]字典类型不存在");
    }
}
