/*
 * Binds generator.* settings. The key constants let code read raw values before binding, as the
 * environment post-processor does.
 */
package io.gitee.tgcode.component.generator;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "generator")
@Data
public class GeneratorProperties {
    /**
     * The key is the prefix plus the field name, so the constant and packageName refer to one
     * setting.
     */
    public static final String PACKAGE_NAME_KEY = "generator.packageName";
    public static final String GEN_PATH_KEY = "generator.workPath";
    public static final String MODULE_NAME_KEY = "generator.moduleName";

    private String packageName;
    private String workPath;
    private String moduleName;
    /**
     * Null unless it is configured or GenCommonConfiguration sets it to common.
     */
    private FrameworkType framework;
    /**
     * vue前端文件视图目录
     */
    private String vueViewsPath = "/vue3/src/views";
    /**
     * vue前端接口js位置
     */
    private String vueJsPath = "/vue3/src/api";

    public enum FrameworkType {
        other,
        common
    }
}
