/*
 * Id and display name of the signed-in user, copied into a log record's userId and userName.
 */
package io.gitee.tgcode.common.log.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 日志中记录的登录用户
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LogUser {

    private String id;

    private String name;
}
