/*
 * Fallback LogUserService that logs a warning on every call and returns a new, empty LogUser
 * instead of a real logged-in user.
 */
package io.gitee.tgcode.common.service.impl;

import io.gitee.tgcode.common.log.entity.LogUser;
import io.gitee.tgcode.common.service.LogUserService;

import lombok.extern.slf4j.Slf4j;

/**
 * 获取当前登录用户
 *
 */
@Slf4j
public class DefaultLogUserServiceImpl  implements LogUserService {

    @Override
    public LogUser getLoginUser() {
        log.warn("使用日志需要实现LogUserService接口配置获取当前登录用户。");
        return new LogUser();
    }

}
