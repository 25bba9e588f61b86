/*
 * Static helpers that turn database metadata into generator defaults: initColumnField maps a
 * column's base type name to a Java type, form input and query type, and sets insert, edit, list
 * and query flags from the primary key marker. The name helpers turn snake_case names into camel
 * case and take a business name from the end of a table name.
 */
package io.gitee.tgcode.component.generator.utils;

import io.gitee.tgcode.component.generator.entity.GenTableColumn;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 代码生成工具类
 */
public class GenUtils {

	/** 长文本类型 */
	private static final List<String> COLUMN_TYPE_TEXT = Arrays.asList("text", "tinytext", "mediumtext", "longtext", "clob", "nclob");

	/** 整数类型 */
	private static final List<String> COLUMN_TYPE_INT = Arrays.asList("int", "integer", "tinyint", "smallint", "mediumint", "serial");

	/** 长整数类型 */
	private static final List<String> COLUMN_TYPE_LONG = Arrays.asList("bigint", "bigserial");

	/** 小数类型 */
	private static final List<String> COLUMN_TYPE_DECIMAL = Arrays.asList("decimal", "numeric", "number");

	/** 浮点类型 */
	private static final List<String> COLUMN_TYPE_DOUBLE = Arrays.asList("float", "double", "real", "binary_float", "binary_double");

	/** 日期时间类型 */
	private static final List<String> COLUMN_TYPE_DATE = Arrays.asList("date", "time", "datetime", "timestamp");

	/** 布尔类型 */
	private static final List<String> COLUMN_TYPE_BOOL = Arrays.asList("bool", "boolean");

	/**
	 * 初始化列属性字段
	 * @param column 列
	 */
	public static void initColumnField(GenTableColumn column) {
		String dataType = getDbType(column.getColumnType());
		// item_name becomes ItemName and then itemName; a name without underscores keeps its own
		// case after the first letter, so id stays id.
		column.setJavaField(StringUtils.uncapitalize(convertToCamelCase(column.getColumnName())));
		column.setJavaType("String");
		// Chosen before the type branches and overridden only by the date branch, so text types
		// keep the textarea.
		column.setHtmlType(COLUMN_TYPE_TEXT.contains(dataType) ? "textarea" : "input");
		column.setQueryType("EQ");
		if (COLUMN_TYPE_INT.contains(dataType)) {
			column.setJavaType("Integer");
		}
		else if (COLUMN_TYPE_LONG.contains(dataType)) {
			column.setJavaType("Long");
		}
		else if (COLUMN_TYPE_DECIMAL.contains(dataType)) {
			column.setJavaType("BigDecimal");
		}
		else if (COLUMN_TYPE_DOUBLE.contains(dataType)) {
			column.setJavaType("Double");
		}
		else if (COLUMN_TYPE_DATE.contains(dataType)) {
			// time and date columns map to Date as well, not only datetime and timestamp.
			column.setJavaType("Date");
			column.setHtmlType("datetime");
		}
		else if (COLUMN_TYPE_BOOL.contains(dataType)) {
			column.setJavaType("Boolean");
		}
		else {
			// Any type not listed above, such as varchar, char or text, stays String and is
			// queried with LIKE; the listed types keep EQ.
			column.setQueryType("LIKE");
		}
		// 主键不参与新增与编辑
		column.setInsert(!column.isPk());
		column.setEdit(!column.isPk());
		column.setList(true);
		column.setQuery(!column.isPk());
		// Chosen by column name in any case, not by type, so a char(1) status column is flagged.
		column.setStatusField("status".equalsIgnoreCase(column.getColumnName()));
	}

	/**
	 * 获取数据库类型名，如 varchar(64) 为 varchar，timestamp without time zone 为 timestamp
	 */
	private static String getDbType(String columnType) {
		// A null type becomes an empty string and so falls through to String with LIKE; unsigned
		// int(11) gives int, since the part from the first space is cut.
		String type = StringUtils.substringBefore(StringUtils.defaultString(columnType), "(").trim().toLowerCase();
		return StringUtils.substringBefore(type, " ");
	}

	/**
	 * 获取业务名：最后一个下划线之后的部分
	 * @param tableName 表名
	 * @return 业务名
	 */
	public static String getBusinessName(String tableName) {
		// Without an underscore lastIndexOf gives -1 and the whole name is returned; gen_test_item
		// gives item, a trailing underscore gives an empty string and null throws.
		return tableName.substring(tableName.lastIndexOf("_") + 1);
	}

	/**
	 * 下划线命名转为大驼峰，如 sys_user_role 为 SysUserRole
	 * @param name 下划线名称
	 * @return 大驼峰名称
	 */
	public static String convertToCamelCase(String name) {
		// Without underscores only the first letter is raised (userName gives UserName); with them
		// each part is lowercased first, so SYS_USER gives SysUser, and empty parts from doubled
		// underscores are skipped.
		if (!name.contains("_")) {
			return StringUtils.capitalize(name);
		}
		StringBuilder result = new StringBuilder();
		for (String part : name.split("_")) {
			if (!part.isEmpty()) {
				result.append(StringUtils.capitalize(part.toLowerCase()));
			}
		}
		return result.toString();
	}
}
