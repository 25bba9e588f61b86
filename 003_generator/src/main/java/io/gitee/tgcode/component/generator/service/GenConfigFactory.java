/*
 * Holds process-wide default generation settings in static fields and copies them into a new
 * GenConfig on request. The setters must run before createDefaultGenConfig, or the result carries
 * nulls; only the module name and path get fallbacks.
 */
package io.gitee.tgcode.component.generator.service;

import io.gitee.tgcode.component.generator.entity.GenConfig;

import org.apache.commons.lang3.StringUtils;

public class GenConfigFactory {

    private static String defaultPackageName;

    private static String defaultGenPath;

    private static String defaultModuleName;


    /**
     * Stored as given, including null.
     */
    public static void setDefaultPackageName(String defaultPackageName) {
        GenConfigFactory.defaultPackageName = defaultPackageName;
    }


    public static void setDefaultModuleName(String defaultModuleName) {
        if (StringUtils.isNotEmpty(defaultModuleName)) {
            GenConfigFactory.defaultModuleName = defaultModuleName;
        } else {
            // An empty or null module name falls back to 'example'.
            GenConfigFactory.defaultModuleName = "example";
        }
    }

    public static void setDefaultGenPath(String defaultGenPath) {
        if (StringUtils.isEmpty(defaultGenPath)) {
            // An empty or null path falls back to the working directory from user.dir.
            GenConfigFactory.defaultGenPath = System.getProperty("user.dir");
        } else {
            GenConfigFactory.defaultGenPath = defaultGenPath;
        }
    }


    public static GenConfig createDefaultGenConfig() {
        GenConfig genConfig = new GenConfig();
        genConfig.setPackageName(defaultPackageName);
        genConfig.setGenPath(defaultGenPath);
        genConfig.setModuleName(defaultModuleName);
        return genConfig;
    }
}
