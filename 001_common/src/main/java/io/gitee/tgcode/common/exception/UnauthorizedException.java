/*
 * Business exception answered with HTTP 401, using the default error code when none is given.
 */
package io.gitee.tgcode.common.exception;

import org.springframework.http.HttpStatus;

/**
 * 未授权异常处理
 */
public class UnauthorizedException extends CommonException{

    public UnauthorizedException(String message){
        super(HttpStatus.UNAUTHORIZED,message);
    }

    public UnauthorizedException(String errorCode, String message){
        super(HttpStatus.UNAUTHORIZED,errorCode,message);
    }

}
