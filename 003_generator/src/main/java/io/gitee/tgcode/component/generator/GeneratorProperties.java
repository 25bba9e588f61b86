/*
 * Holds the settings bound under the generator prefix, with Lombok generating the accessors. The
 * key constants give full property names so ClassPackageEnvPostProcessor can read them straight
 * from the environment.
 */
package io.gitee.tgcode.component.generator;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "generator")
public class GeneratorProperties {
    public static final String PACKAGE_NAME_KEY = "generator.packageName";
    public static final String GEN_PATH_KEY = "generator.genPath";
    public static final String MODULE_NAME_KEY = "generator.moduleName";
    /**
     * 包名
     */
    private String packageName;
    /**
     * 生成路径
     */
    private String genPath;
    /**
     * 模块名
     */
    private String moduleName;

    /**
     * 框架类型
     */
    private FrameworkType framework;

    /**
     * 是否启用分页模式
     */
    private boolean enablePageHelper = true;

    /**
     * GenRuoyiConfiguration sets this to ruoyi when it builds its dictionary service; otherwise it
     * stays null unless configured.
     */
    public enum FrameworkType {
        /**
         * sysx框架
         */
        sysx,
        /**
         * 若依原版
         */
        ruoyi,
    }
}
