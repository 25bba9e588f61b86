/*
 * Keeps the generator configuration in gen-config.yml in the JVM working directory. It falls back
 * to the factory defaults when the file yields nothing, and writes those defaults back.
 */
package io.gitee.tgcode.component.generator.service;

import io.gitee.tgcode.component.generator.GeneratorProperties;
import io.gitee.tgcode.component.generator.entity.GenConfig;
import io.gitee.tgcode.component.generator.utils.YmlUtils;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class GenConfigService {

	/**
	 * This is the factory's shared static instance, so any change a caller makes to a config
	 * returned from it also changes what deleteConfig writes.
	 */
	private final GenConfig defaultGenConfig;

	/**
	 * yml 头部注释
	 */
	private final String headerNote = "#代码自动生成配置文件\n";

	private final YmlUtils ymlUtils;

	public GenConfigService(GeneratorProperties generatorProperties) {
		defaultGenConfig = GenConfigFactory.initDefaultPackageName(generatorProperties);
		String dir = System.getProperty("user.dir");
		ymlUtils = YmlUtils.openYml(dir + "/gen-config.yml");
	}

	public GenConfig getConfig() {
		GenConfig genConfig = ymlUtils.readYml(GenConfig.class);
		// A null read leads to the defaults being written to the file, so later reads find the
		// file populated.
		if (genConfig == null) {
			genConfig = defaultGenConfig;
			ymlUtils.writeYml(genConfig, headerNote);
		}
		return genConfig;
	}

	public void updateConfig(GenConfig genConfig) {
		ymlUtils.writeYml(genConfig, headerNote);
	}

	public void deleteConfig() {
		// Resets the file to the defaults rather than removing it.
		ymlUtils.writeYml(defaultGenConfig, headerNote);
	}

}
