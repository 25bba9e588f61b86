package io.gitee.tgcode.component.generator.entity;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 业务表字段
 **/
@Data
public class GenTableColumn {

	/**
	 * 列名
	 */
	private String columnName;

	/**
	 * 列描述
	 */
	private String columnComment;

	/**
	 * 是否必填
	 */
	private boolean required;

	/**
	 * 是否主键
	 */
	private boolean pk;

	/**
	 * 是否状态字段
	 */
	private boolean statusField;

	/**
	 * 排序
	 */
	private Integer sort;

	/**
	 * 列类型
	 */
	private String columnType;

	/**
	 * JAVA类型
	 */
	private String javaType;

	/**
	 * JAVA字段名
	 */
	@NotBlank(message = "Java属性不能为空")
	private String javaField;

	/**
	 * 是否新增列表字段
	 */
	private boolean insert;

	/**
	 * 是否编辑列表字段
	 */
	private boolean edit;

	/**
	 * 是否列表字段
	 */
	private boolean list;

	/**
	 * 是否查询字段
	 */
	private boolean query;

	/**
	 * 是否作为排序字段
	 */
	private boolean orderBy;

	/**
	 * 查询方式
	 */
	private String queryType;

	/**
	 * 显示类型
	 */
	private String htmlType;

	/**
	 * 字典类型
	 */
	private String dictType;

}
