/*
 * Supplies a fallback current-user lookup that logs a warning on every call and returns a new
 * empty LogUser, so log code gets a non-null user.
 */
package io.gitee.tgcode.common.service.impl;

import io.gitee.tgcode.common.log.entity.LogUser;
import io.gitee.tgcode.common.service.LogUserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 初始化该方法，防止日志模块使用时空指针异常
 */
public class DefaultLogUserServiceImpl implements LogUserService {

    private static final Logger log = LoggerFactory.getLogger(DefaultLogUserServiceImpl.class);

    @Override
    public LogUser getLoginUser() {
        log.warn("使用日志需要实现LogUserService接口配置获取当前登录用户。");
        // A new instance on each call keeps one caller's changes from reaching another.
        return new LogUser();
    }
}
