/*
 * Reads table and column metadata from a chosen data source and turns a configured table into
 * generated source files. The two query methods set the data source type on the shared
 * GenDataSource, ask the adapter for the service matching that type, and clear the type again in a
 * finally block. createFile checks the project layout, renders every template through previewCode,
 * drops unwanted Vue variants, maps each template key to a target path with getFilePath, confirms
 * that path stays under its base directory, and writes the content as UTF-8.
 */
package io.gitee.tgcode.component.generator.service;

import io.gitee.tgcode.component.generator.GeneratorProperties;
import io.gitee.tgcode.component.generator.datasource.GenDataSource;
import io.gitee.tgcode.component.generator.db.GenDBTableAdapter;
import io.gitee.tgcode.component.generator.entity.GenTable;
import io.gitee.tgcode.component.generator.entity.GenTableColumn;
import io.gitee.tgcode.component.generator.utils.GenUtils;

import jakarta.annotation.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 自动生成代码服务
 */
@Slf4j
@Service
public class GenCodeService {

	/**
	 * vm代码生成服务
	 */
	@Resource
	private GenVelocityService genVelocityService;

	/**
	 * Holds the current data source type; each query method sets it first and clears it before
	 * returning.
	 */
	@Resource
	private GenDataSource genDataSource;

	/**
	 * Supplies the table service for a data source type, so the same call works against different
	 * database kinds.
	 */
	@Resource
	private GenDBTableAdapter genDbTableAdapter;

	@Resource
	private GeneratorProperties generatorProperties;

	/**
	 * 查询数据库中的表
	 * @param dataSourceType 数据源
	 * @param tableName 表名
	 * @param tableComment 表描述
	 * @return 表
	 */
	public List<GenTable> queryTables(String dataSourceType, String tableName, String tableComment) {
		// 动态添加数据源类型
		genDataSource.setDataSourceType(dataSourceType);
		// Starts as null; it stays null only if the query throws, and then the catch rethrows, so
		// callers never receive it.
		List<GenTable> list = null;
		try {
			list = genDbTableAdapter.getDBTableService(dataSourceType).queryTables(tableName, tableComment);
			if (CollectionUtils.isNotEmpty(list)) {
				list.forEach(genTable -> {
					// Defaults for the generator form are taken from the raw metadata, e.g. a
					// table name converted by convertToCamelCase becomes the class name and the
					// table comment becomes the function name.
					genTable.setClassName(GenUtils.convertToCamelCase(genTable.getTableName()));
					genTable.setFunctionName(genTable.getTableComment());
					genTable.setBusinessName(GenUtils.getBusinessName(genTable.getTableName()));
					// The author is the operating-system user running the JVM, read from the
					// standard user.name system property.
					genTable.setFunctionAuthor(System.getProperty("user.name"));
				});
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally {
			// Runs on success and on failure, so the selected type does not stay set after this
			// call.
			genDataSource.clearDataSourceType();
		}
		return list;
	}

	/**
	 * 查询指定表字段
	 * @param dataSourceType 数据源类型
	 * @param tableName 表名
	 * @return 字段
	 */
	public List<GenTableColumn> queryTableColumns(String dataSourceType, String tableName) {
		// 动态添加数据源类型
		genDataSource.setDataSourceType(dataSourceType);
		List<GenTableColumn> list;
		try {
			list = genDbTableAdapter.getDBTableService(dataSourceType).queryTableColumns(tableName);
			if (CollectionUtils.isNotEmpty(list)) {
				// Each column is updated in place by initColumnField before the list is returned.
				list.forEach(GenUtils::initColumnField);
			}

		}
		catch (SQLException e) {
			// Only SQLException is wrapped here; any other runtime exception passes through
			// unchanged, while the finally block still clears the type.
			throw new RuntimeException(e);
		}
		finally {
			genDataSource.clearDataSourceType();
		}
		return list;
	}

	/**
	 * 生成vm代码预览
	 * @param genTable 表
	 * @return 代码
	 */
	public Map<String, String> previewCode(GenTable genTable) {
		// The framework name is copied onto the table only when one is configured; otherwise
		// whatever value the table already holds is rendered.
		if (generatorProperties.getFramework() != null) {
			genTable.setFramework(generatorProperties.getFramework().name());
		}
		return genVelocityService.velocityGenerator(genTable);
	}

	/**
	 * 生成代码文件
	 * @param genTable 表信息
	 */
	public void createFile(GenTable genTable) {
		// 校验目录结构
		checkPath(genTable);

		// Both flags are read before rendering because the filter below uses them to keep or drop
		// Vue 2 and Vue 3 templates.
		boolean generateVue2 = genTable.getGenConfig().isGenerateVue2();
		boolean generateVue3 = genTable.getGenConfig().isGenerateVue3();
		Map<String, String> map = previewCode(genTable);

		// Keys containing "vue2" or "vue3" are kept only when their flag is set; all other keys
		// always pass.
		map.entrySet().stream().filter(entry -> {
			String key = entry.getKey();
			if (key.contains("vue2")) {
				return generateVue2;
			}
			else if (key.contains("vue3")) {
				return generateVue3;
			}
			return true;
		}).forEach(entry -> {
			String key = entry.getKey();
			String value = entry.getValue();
			System.out.println(key);
			// Returns null for template keys with no mapped destination, and those entries are
			// skipped without writing anything.
			String filePath = getFilePath(key, genTable);
			if (StringUtils.isNotEmpty(filePath)) {
				File file = new File(filePath);
				// Missing parent directories are created first; otherwise the FileOutputStream
				// below would fail to open the file.
				if (!file.exists() && !file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				try (FileOutputStream fos = new FileOutputStream(file)) {
					IOUtils.write(value, fos, StandardCharsets.UTF_8);
					fos.flush();
				}
				catch (Exception e) {
					e.printStackTrace();
					// The first failed write stops the stream, and files already written for
					// earlier entries remain on disk.
					throw new RuntimeException(String.format("自动生成代码创建文件失败=%s", filePath));
				}
			}
		});
	}

	/**
	 * 获取模板对应的生成文件路径
	 * @param template 模板名称
	 * @param genTable 表信息
	 * @return 绝对路径
	 */
	private String getFilePath(String template, GenTable genTable) {
		String filePath = null;
		String basePath = genTable.getGenConfig().getWorkPath();
		// A trailing separator is removed so the joined path has no double separator, e.g.
		// "/work/" becomes "/work".
		if (basePath.endsWith(File.separator)) {
			basePath = basePath.substring(0, basePath.lastIndexOf(File.separator));
		}
		String baseDir = basePath;
		// 包路径
		String packagePath = genTable.getPackageName().replaceAll("\\.", Matcher.quoteReplacement(File.separator));
		// With work path "/work", package "com.demo" and class "User", this yields
		// "/work/src/main/java/com/demo/entity/User.java".
		if ("code-vm/java/entity.java.vm".equals(template)) { // entity.java
			filePath = String.format(
					"%s" + File.separator + "src" + File.separator + "main" + File.separator + "java"
							+ File.separator + "%s" + File.separator + "entity" + File.separator + "%s.java",
					basePath, packagePath, genTable.getClassName());
		}
		else if ("code-vm/java/mapper.java.vm".equals(template)) {
			filePath = String.format(
					"%s" + File.separator + "src" + File.separator + "main" + File.separator + "java"
							+ File.separator + "%s" + File.separator + "mapper" + File.separator + "%sMapper.java",
					basePath, packagePath, genTable.getClassName());
		}
		else if ("code-vm/java/service.java.vm".equals(template) || "code-vm/java/common/service.java.vm".equals(template)) {
			filePath = String.format(
					"%s" + File.separator + "src" + File.separator + "main" + File.separator + "java"
							+ File.separator + "%s" + File.separator + "service" + File.separator + "%sService.java",
					basePath, packagePath, genTable.getClassName());
		}
		else if ("code-vm/java/controller.java.vm".equals(template) || "code-vm/java/common/controller.java.vm".equals(template)) {
			filePath = String.format(
					"%s" + File.separator + "src" + File.separator + "main" + File.separator + "java"
							+ File.separator + "%s" + File.separator + "controller" + File.separator + "%sController.java",
					basePath, packagePath, genTable.getClassName());
		}

		else if ("code-vm/xml/mapper.xml.vm".equals(template)) {
			// The mapper XML path ignores the package and always lands directly in
			// src/main/resources/mapper.
			filePath = String.format(
					"%s" + File.separator + "src" + File.separator + "main" + File.separator + "resources"
							+ File.separator + "mapper" + File.separator + "%sMapper.xml",
					basePath, genTable.getClassName());
		}
		else if (genTable.getGenConfig().isGenerateVue() && "code-vm/js/api.js.vm".equals(template)) {
			// Front-end files are written outside the work path, so the containment check uses the
			// JS directory as its base instead.
			baseDir = genTable.getGenConfig().getVueJsPath();
			filePath = String.format("%s" + File.separator + "%s.js",  genTable.getGenConfig().getVueJsPath(),
					genTable.getBusinessName());
		}
		else if (genTable.getGenConfig().isGenerateVue() && ("code-vm/vue/index.vue2.vm".equals(template) || "code-vm/vue/index.vue3.vm".equals(template))) {
			// Both Vue variants write to the same index.vue under a folder named after the
			// business name; the filter in createFile decides which one is written.
			baseDir = genTable.getGenConfig().getVueViewsPath();
			filePath = String.format("%s" + File.separator + "%s" + File.separator + "index.vue", genTable.getGenConfig().getVueViewsPath(), genTable.getBusinessName());
		}
		// The containment check runs only for mapped templates, because unmapped ones return null
		// and are never written.
		if (filePath != null) {
			checkInside(String.valueOf(baseDir), filePath);
		}
		return filePath;
	}

	private void checkInside(String baseDir, String filePath) {
		// Both paths are made absolute and normalized, so segments such as ".." are resolved
		// before the prefix comparison.
		Path base = Paths.get(baseDir).toAbsolutePath().normalize();
		Path target = Paths.get(filePath).toAbsolutePath().normalize();
		// Path.startsWith compares whole name elements, not characters, so "/work2" does not count
		// as being inside "/work".
		if (!target.startsWith(base)) {
			throw new RuntimeException(String.format("生成文件路径超出目录范围=%s", filePath));
		}
	}


	/**
	 * Throws unless workPath/src/main already exists, so nothing is generated into a directory
	 * without a source layout.
	 */
	private void checkPath(GenTable genTable) {
		String basePath = genTable.getGenConfig().getWorkPath();
		if (basePath.endsWith(File.separator)) {
			basePath = basePath.substring(0, basePath.lastIndexOf(File.separator));
		}
		String filePath = String.format(
				"%s" + File.separator + "src" + File.separator + "main",
				basePath);
		if (!new File(filePath).exists()) {
			throw new RuntimeException("未找到源代码路径，生成失败");
		}
	}

}
