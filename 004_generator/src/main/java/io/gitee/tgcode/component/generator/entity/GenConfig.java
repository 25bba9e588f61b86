/*
 * Holds the code generation settings. Package and module names are checked as non-blank only when
 * bean validation runs.
 */
package io.gitee.tgcode.component.generator.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class GenConfig {

    // 包名
    @NotBlank(message = "生成包路径不能为空")
    private String packageName;

    // 工作路径
    private String workPath;

    // 模块名
    @NotBlank(message = "生成模块名不能为空")
    private String moduleName;

    // 是否生成vue2
    private boolean generateVue2;

    // 是否生成vue3
    private boolean generateVue3;

    // vue的views路径
    private String vueViewsPath;

    // vue的js路径
    private String vueJsPath;

    /**
     * Derived flag that is true when either Vue version is requested, and it is kept out of JSON
     * output.
     */
    @JsonIgnore
    public boolean isGenerateVue() {
        return generateVue2 || generateVue3;
    }

}
