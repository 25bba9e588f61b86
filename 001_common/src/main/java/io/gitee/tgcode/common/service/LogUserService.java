/*
 * Lets the application supply the current user for log records.
 */
package io.gitee.tgcode.common.service;

import io.gitee.tgcode.common.log.entity.LogUser;

/**
 * 获取当前登录用户，由应用实现
 */
public interface LogUserService {

    /**
     * LogAspect catches any exception thrown here and skips the user fields when the result is
     * null.
     */
    LogUser getLoginUser();
}
