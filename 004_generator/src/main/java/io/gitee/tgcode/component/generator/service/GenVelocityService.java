/*
 * Renders a GenTable through a fixed list of classpath Velocity templates into a map from template
 * path to generated source. The engine is built once in the constructor; each call builds one
 * context shared by all templates, holding the table, its columns, a primary key column, the name
 * fields, today's date and the delete-field flag. Templates are merged in list order into a
 * LinkedHashMap, so callers get entries in that order.
 */
package io.gitee.tgcode.component.generator.service;

import io.gitee.tgcode.component.generator.constants.GenConstants;
import io.gitee.tgcode.component.generator.entity.GenTable;
import io.gitee.tgcode.component.generator.entity.GenTableColumn;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.springframework.stereotype.Service;

/**
 * vm模板代码生成服务
 */
@Service
public class GenVelocityService {

	private final VelocityEngine velocityEngine;

	public GenVelocityService() {
		Properties properties = new Properties();
		// 从classpath加载模板
		properties.setProperty(RuntimeConstants.RESOURCE_LOADERS, "class");
		// Binds the loader named class to ClasspathResourceLoader, so template paths such as
		// code-vm/java/entity.java.vm resolve from the classpath.
		properties.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
		properties.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
		velocityEngine = new VelocityEngine(properties);
		velocityEngine.init();
	}

	/**
	 * 渲染全部模板
	 * @param genTable 表信息
	 * @return 模板路径 -> 生成代码
	 */
	public Map<String, String> velocityGenerator(GenTable genTable) {
		VelocityContext context = prepareContext(genTable);
		Map<String, String> dataMap = new LinkedHashMap<>();
		for (String template : getTemplateList(genTable.getFramework())) {
			StringWriter sw = new StringWriter();
			// The context is reused for every template; a template missing from the classpath
			// makes getTemplate throw and no map is returned.
			velocityEngine.getTemplate(template, "UTF-8").merge(context, sw);
			dataMap.put(template, sw.toString());
		}
		return dataMap;
	}

	private VelocityContext prepareContext(GenTable genTable) {
		List<GenTableColumn> columns = genTable.getColumns();
		// 无主键时取第一列
		GenTableColumn pkColumn = columns.stream().filter(GenTableColumn::isPk).findFirst().orElse(columns.get(0));
		VelocityContext context = new VelocityContext();
		context.put("table", genTable);
		context.put("columns", columns);
		context.put("pkColumn", pkColumn);
		context.put("packageName", genTable.getPackageName());
		context.put("className", genTable.getClassName());
		context.put("businessName", genTable.getBusinessName());
		context.put("functionName", genTable.getFunctionName());
		context.put("author", genTable.getFunctionAuthor());
		// Formatted in the JVM's default time zone at the moment of generation.
		context.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		// The static flag is read on each call, so a later change to it affects the next
		// generation.
		context.put("ENABLE_DELETE_FIELD", GenConstants.ENABLE_DELETE_FIELD);
		return context;
	}

	private List<String> getTemplateList(String framework) {
		// Only the exact value common picks the common service and controller templates; null or
		// any other value gets the plain ones. The list always has eight paths, and both Vue
		// templates are rendered regardless of any Vue setting.
		boolean common = "common".equals(framework);
		return List.of("code-vm/java/entity.java.vm", "code-vm/java/mapper.java.vm",
				common ? "code-vm/java/common/service.java.vm" : "code-vm/java/service.java.vm",
				common ? "code-vm/java/common/controller.java.vm" : "code-vm/java/controller.java.vm",
				"code-vm/xml/mapper.xml.vm", "code-vm/js/api.js.vm", "code-vm/vue/index.vue2.vm", "code-vm/vue/index.vue3.vm");
	}
}
