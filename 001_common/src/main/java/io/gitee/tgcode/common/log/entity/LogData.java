/*
 * Models one request log record that is written both as a MyBatis-Plus row and as a search
 * document. The two query bounds, beginTime and endTime, are excluded from both stores by
 * @TableField(exist = false) and @Transient, so they only carry filter values. Long text such as
 * the exception stack is cut to a caller-chosen length before storing.
 */
package io.gitee.tgcode.common.log.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Transient;
import org.springframework.data.elasticsearch.annotations.DateFormat;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

/**
 * 请求日志，同时为数据库表行与Elasticsearch文档（按条件精确或通配查询的字段映射为keyword）
 */
@Data
@TableName("common_log")
public class LogData {

    /**
     * With ASSIGN_ID, MyBatis-Plus generates the string id on insert when the field is null.
     */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 日志类型 {@link io.gitee.tgcode.common.log.enums.LogType}
     */
    @Field(type = FieldType.Keyword)
    private String logType;

    @Field(type = FieldType.Keyword)
    private String title;

    @Field(type = FieldType.Keyword)
    private String businessType;

    private String ip;

    /**
     * 匹配的路径模板
     */
    @Field(type = FieldType.Keyword)
    private String path;

    /**
     * 请求的完整路径
     */
    private String fullPath;

    @Field(type = FieldType.Keyword)
    private String httpMethod;

    private String pathParams;

    private String params;

    private String reqHeaders;

    private String resultContent;

    private String exceptionStack;

    private Integer statusCode;

    /**
     * 耗时（毫秒）
     */
    private Long cost;

    /**
     * Indexed as epoch milliseconds, so range queries compare plain numbers.
     */
    @Field(type = FieldType.Date, format = DateFormat.epoch_millis)
    private Date logTime;

    @Field(type = FieldType.Keyword)
    private String userId;

    @Field(type = FieldType.Keyword)
    private String userName;

    /**
     * 查询条件：开始时间（含），不存储
     */
    @TableField(exist = false)
    @Transient
    private Date beginTime;

    /**
     * 查询条件：结束时间（不含），不存储
     */
    @TableField(exist = false)
    @Transient
    private Date endTime;

    /**
     * 设置异常栈，最多保留maxLength个字符
     */
    public void setExceptionStack(String exceptionStack, int maxLength) {
        // Cuts only when the text is longer than the limit: with maxLength 2000, a 5000-char stack
        // keeps its first 2000 chars, and null stays null. maxLength must not be negative, or
        // substring throws.
        this.exceptionStack = exceptionStack != null && exceptionStack.length() > maxLength
                ? exceptionStack.substring(0, maxLength) : exceptionStack;
    }
}
