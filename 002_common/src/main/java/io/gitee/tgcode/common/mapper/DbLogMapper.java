package io.gitee.tgcode.common.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import io.gitee.tgcode.common.log.entity.LogData;

import org.apache.ibatis.annotations.Mapper;

/**
 * 日志表
 */
@Mapper
public interface DbLogMapper extends BaseMapper<LogData> {
}
