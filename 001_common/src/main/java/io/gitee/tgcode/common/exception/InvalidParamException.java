/*
 * Business exception answered with HTTP 400, using the default error code when none is given.
 */
package io.gitee.tgcode.common.exception;

import org.springframework.http.HttpStatus;

/**
 * 无效参数异常信息
 */
public class InvalidParamException extends CommonException{

    public InvalidParamException(String message){
        super(HttpStatus.BAD_REQUEST,message);
    }

    public InvalidParamException(String errorCode,String message){
        super(HttpStatus.BAD_REQUEST,errorCode,message);
    }

}
