/*
 * Builds the default generator configuration from the generator properties. It works on one static
 * GenConfig shared by every caller, so each call modifies and returns that same instance.
 */
package io.gitee.tgcode.component.generator.service;

import io.gitee.tgcode.component.generator.GeneratorProperties;
import io.gitee.tgcode.component.generator.entity.GenConfig;

import org.apache.commons.lang3.StringUtils;

/**
 * 配置工厂
 */
public class GenConfigFactory {

	/**
	 * 默认配置
	 */
	private static final GenConfig genConfig = new GenConfig();

	public static void setDefaultPackageName(String defaultPackageName) {
		genConfig.setPackageName(defaultPackageName);
	}

	/**
	 * 初始化配置
	 * @param generatorProperties properties
	 * @return GenConfig
	 */
	public static GenConfig initDefaultPackageName(GeneratorProperties generatorProperties) {
		// An empty or missing module name falls back to "example".
		if (StringUtils.isNotEmpty(generatorProperties.getModuleName())) {
			genConfig.setModuleName(generatorProperties.getModuleName());
		}
		else {
			genConfig.setModuleName("example");
		}
		if (StringUtils.isNotEmpty(generatorProperties.getWorkPath())) {
			genConfig.setWorkPath(generatorProperties.getWorkPath());
		}
		else {
			// With no configured work path, generation targets the JVM's current working
			// directory.
			genConfig.setWorkPath(System.getProperty("user.dir"));
		}

		// The Vue paths are joined by plain concatenation, so the property needs its own leading
		// separator, e.g. "/app" plus "/src/views" gives "/app/src/views".
		genConfig.setVueViewsPath(genConfig.getWorkPath() + generatorProperties.getVueViewsPath());
		genConfig.setVueJsPath(genConfig.getWorkPath() + generatorProperties.getVueJsPath());

		return genConfig;
	}

}
