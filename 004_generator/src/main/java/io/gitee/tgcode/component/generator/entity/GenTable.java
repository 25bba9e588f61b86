/*
 * Lombok data holder describing one table to generate code for, with its columns and the GenConfig
 * that decides the target package.
 */
package io.gitee.tgcode.component.generator.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import lombok.Data;

/**
 * 业务表
 */
@Data
public class GenTable {

	/**
	 * 表名称
	 */
	private String tableName;

	/**
	 * 表描述
	 */
	private String tableComment;

	/**
	 * 实体类名称
	 */
	private String className;

	/**
	 * 生成功能名
	 */
	private String functionName;

	/**
	 * 生成业务名
	 */
	private String businessName;

	/**
	 * 生成作者
	 */
	private String functionAuthor;

	/**
	 * 框架类型
	 */
	private String framework;

	/**
	 * 生成配置
	 */
	private GenConfig genConfig;

	/**
	 * 表列信息
	 */
	private List<GenTableColumn> columns;

	/**
	 * 生成包路径：包名.模块名
	 */
	@JsonIgnore
	public String getPackageName() {
		// genConfig must be set or this throws NullPointerException; package com.example and
		// module shop give com.example.shop, and @JsonIgnore keeps it out of JSON.
		return genConfig.getPackageName() + "." + genConfig.getModuleName();
	}
}
