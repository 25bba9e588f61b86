/*
 * Carries the package name, output path and module name for generation; validation requires the
 * package and module name to be non-blank, but not genPath.
 */
package io.gitee.tgcode.component.generator.entity;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class GenConfig {

    @NotBlank(message = "生成包路径不能为空")
    String packageName;

    String genPath;

    @NotBlank(message = "生成模块名不能为空")
    String moduleName;
}
