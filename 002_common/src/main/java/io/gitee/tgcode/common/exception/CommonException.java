/*
 * A runtime exception that carries the CommonError body and the HttpStatus that
 * CommonExceptionInterceptor returns unchanged. Each constructor passes the message, and the cause
 * if there is one, to RuntimeException. It then builds the CommonError from an error code and that
 * same message and sets the status. Overloads without a code use defaultCode, and overloads
 * without a status use INTERNAL_SERVER_ERROR. Pairs that differ only in argument order delegate to
 * each other.
 */
package io.gitee.tgcode.common.exception;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.http.HttpStatus;

/**
 * 系统自定义异常
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CommonException extends RuntimeException {
    /**
     * An instance field initialised inline is assigned right after super returns, so it is already
     * set when the constructor bodies read it.
     */
    private final String defaultCode = "unknow";
    private CommonError error;
    private HttpStatus httpStatus;

    public CommonException(String message) {
        super(message);
        this.error = CommonError.error(defaultCode, message);
        this.httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
    }

    public CommonException(HttpStatus httpStatus, String message) {
        super(message);
        this.error = CommonError.error(defaultCode, message);
        this.httpStatus = httpStatus;
    }

    public CommonException(String message, HttpStatus httpStatus) {
        this(httpStatus, message);
    }



    public CommonException(HttpStatus httpStatus, String errorCode, String message) {
        super(message);
        this.error = CommonError.error(errorCode, message);
        this.httpStatus = httpStatus;
    }
    public CommonException(String errorCode, String message, HttpStatus httpStatus) {
       this(httpStatus, errorCode, message);
    }

    public CommonException(HttpStatus httpStatus, String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.error = CommonError.error(errorCode, message);
        this.httpStatus = httpStatus;
    }
    public CommonException(String errorCode, String message, HttpStatus httpStatus, Throwable cause) {
        this(httpStatus, errorCode, message, cause);
    }

    public CommonException(HttpStatus httpStatus, String message, Throwable cause) {
        super(message, cause);
        this.error = CommonError.error(defaultCode, message);
        this.httpStatus = httpStatus;
    }

    public CommonException(String message, HttpStatus httpStatus, Throwable cause) {
        this(httpStatus, message, cause);
    }

    public CommonException(String message, Throwable cause) {
        super(message, cause);
        this.error = CommonError.error(defaultCode, message);
        this.httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
    }
}
