/*
 * Stores and queries LogData rows through DbLogMapper. Saving is a plain insert. Querying turns
 * each filled field of an example LogData into a condition and reads the page, size and order
 * prepared earlier by PageUtils.startPage. Callers must therefore start a page before querying;
 * DbErrorLogTestBase shows a query without one failing with CommonException.
 */
package io.gitee.tgcode.common.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import io.gitee.tgcode.common.log.entity.LogData;
import io.gitee.tgcode.common.mapper.DbLogMapper;
import io.gitee.tgcode.common.mybatisplus.page.PageUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据库日志存取
 */
public class DbLogService {

    private final DbLogMapper dbLogMapper;

    public DbLogService(DbLogMapper dbLogMapper) {
        this.dbLogMapper = dbLogMapper;
    }

    public void saveLogEventData(LogData logData) {
        dbLogMapper.insert(logData);
    }

    /**
     * 按条件查询PageUtils.startPage设置的当前页，按其排序
     */
    public List<LogData> getLogEventData(LogData logData) {
        // Page number, size and ordering all come from PageUtils' current state, not from the
        // arguments.
        final Page<LogData> localPage = PageUtils.getLocalPage();
        // Blank strings and null values add no condition, so an empty LogData selects every row.
        // title and userName match as substrings (LIKE %x%); the other fields match exactly.
        LambdaQueryWrapper<LogData> wrapper = new LambdaQueryWrapper<LogData>()
                .eq(StringUtils.isNotBlank(logData.getLogType()), LogData::getLogType, logData.getLogType())
                .eq(StringUtils.isNotBlank(logData.getPath()), LogData::getPath, logData.getPath())
                .eq(StringUtils.isNotBlank(logData.getHttpMethod()), LogData::getHttpMethod, logData.getHttpMethod())
                .eq(logData.getStatusCode() != null, LogData::getStatusCode, logData.getStatusCode())
                .like(StringUtils.isNotBlank(logData.getTitle()), LogData::getTitle, logData.getTitle())
                .eq(StringUtils.isNotBlank(logData.getBusinessType()), LogData::getBusinessType, logData.getBusinessType())
                .ge(logData.getBeginTime() != null, LogData::getLogTime, logData.getBeginTime())
                .lt(logData.getEndTime() != null, LogData::getLogTime, logData.getEndTime())
                .eq(StringUtils.isNotBlank(logData.getUserId()), LogData::getUserId, logData.getUserId())
                .like(StringUtils.isNotBlank(logData.getUserName()), LogData::getUserName, logData.getUserName());
        // Only the records are returned; the page total is dropped here.
        return dbLogMapper.selectPage(localPage, wrapper).getRecords();
    }
}
