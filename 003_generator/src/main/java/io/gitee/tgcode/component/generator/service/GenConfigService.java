/*
 * Keeps the generator settings in gen-config.yml under the directory in the user.dir system
 * property, and reads the file again on every getConfig call. When readYml returns null, the
 * built-in default is returned and written to the file, so the next read finds it. updateConfig
 * overwrites the file with the given config, and deleteConfig overwrites it with the default.
 * Every write puts headerNote at the top.
 */
package io.gitee.tgcode.component.generator.service;

import io.gitee.tgcode.component.generator.entity.GenConfig;
import io.gitee.tgcode.component.generator.utils.YmlUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class GenConfigService {

    private static final Logger log = LoggerFactory.getLogger(GenConfigService.class);

    /**
     * Built once per service and shared by the fallback in getConfig and by deleteConfig.
     */
    private final GenConfig defaultGenConfig = GenConfigFactory.createDefaultGenConfig();

    private final String headerNote = "#代码自动生成配置文件\n";
    private final YmlUtils ymlUtils;

    public GenConfigService() {
        String dir = System.getProperty("user.dir");
        this.ymlUtils = YmlUtils.openYml(dir + "/gen-config.yml");
    }


    public GenConfig getConfig() {
        GenConfig genConfig = ymlUtils.readYml(GenConfig.class);
        if (genConfig == null) {
            genConfig = defaultGenConfig;
            ymlUtils.writeYml(genConfig, headerNote);
        }
        return genConfig;
    }

    public void updateConfig(GenConfig config) {
        ymlUtils.writeYml(config, headerNote);
    }


    public void deleteConfig() {
        ymlUtils.writeYml(defaultGenConfig, headerNote);
    }


}
