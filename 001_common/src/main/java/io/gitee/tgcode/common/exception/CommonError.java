/*
 * Error body with a code and a message, sent as JSON by controllers and read back when remote
 * calls fail.
 */
package io.gitee.tgcode.common.exception;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 错误返回信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CommonError {

    /**
     * 错误码
     */
    private String errorCode;

    /**
     * 错误信息
     */
    private String message;

    public static CommonError error(String errorCode, String message) {
        return new CommonError(errorCode, message);
    }
}
