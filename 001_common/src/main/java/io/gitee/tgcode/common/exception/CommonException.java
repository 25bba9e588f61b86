/*
 * Runtime exception carrying both the CommonError body and the HTTP status that the global
 * exception handler returns to the client. Constructors come in pairs that take the same arguments
 * in a different order, with one of each pair delegating to the other. When no error code is
 * passed, the code "unknow" is used, and when no status is passed, 500 is used.
 */
package io.gitee.tgcode.common.exception;

import lombok.Data;

import org.springframework.http.HttpStatus;

/**
 * 异常信息
 */
@Data
public class CommonException extends RuntimeException{

    /**
     * 业务异常默认code
     */
    private final String defaultCode = "unknow";

    /**
     * 错误信息内容
     */
    private CommonError error;

    /**
     * 输出的对应http状态码
     */
    private HttpStatus httpStatus;

    public CommonException(String message){
        super(message);
        // The instance field is already set here, because field initializers run right after
        // super() returns.
        this.error = CommonError.error(this.defaultCode,message);
        this.httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
    }

    public CommonException(HttpStatus httpStatus, String message){
        super(message);
        this.error = CommonError.error(this.defaultCode,message);
        this.httpStatus = httpStatus;
    }

    /**
     * Same as the (HttpStatus, String) constructor, with the arguments in the other order.
     */
    public CommonException(String message,HttpStatus httpStatus){
        this(httpStatus,message);
    }

    public CommonException(HttpStatus httpStatus, String errorCode,String message){
        super(message);
        this.error = CommonError.error(errorCode,message);
        this.httpStatus = httpStatus;
    }

    public CommonException(String errorCode, String message, HttpStatus httpStatus){
        this(httpStatus,errorCode,message);
    }

    /**
     * Keeps the cause, so the logged stack trace shows the underlying failure.
     */
    public CommonException(HttpStatus httpStatus, String errorCode,String message,Throwable e){
        super(message,e);
        this.error = CommonError.error(errorCode,message);
        this.httpStatus = httpStatus;
    }

    public CommonException(String errorCode, String message, HttpStatus httpStatus, Throwable e){
        this(httpStatus,errorCode,message,e);
    }

    public CommonException(HttpStatus httpStatus, String message, Throwable e){
        super(message,e);
        this.error = CommonError.error(this.defaultCode,message);
        this.httpStatus = httpStatus;
    }

    public CommonException(String message, HttpStatus httpStatus, Throwable e){
        this(httpStatus,message,e);
    }

    /**
     * Keeps the cause and falls back to status 500 and the default code.
     */
    public CommonException(String message,Throwable e){
        super(message,e);
        this.error = CommonError.error(this.defaultCode,message);
        this.httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
    }

}
