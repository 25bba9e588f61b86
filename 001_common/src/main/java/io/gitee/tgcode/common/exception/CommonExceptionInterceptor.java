/*
 * Global REST advice that turns exceptions thrown by controllers into a CommonError body plus an
 * HTTP status. Every handler first passes the exception to ExceptionThreadLocalUtil.setException.
 * Validation failures become 400 with code params_validator_error and a message that joins one
 * entry per violation. CommonException and its subclasses supply their own body and status.
 * Oversized uploads become 400, missing resources become 404 with no body, and any other exception
 * becomes 500. Spring picks the most specific matching handler, so the Exception handler applies
 * only when none of the others matches.
 */
package io.gitee.tgcode.common.exception;

import io.gitee.tgcode.common.utils.ExceptionThreadLocalUtil;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Path;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.method.annotation.HandlerMethodValidationException;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.servlet.resource.NoResourceFoundException;

/**
 * 全局异常拦截处理
 */
@RestControllerAdvice
@Slf4j
public class CommonExceptionInterceptor {

    /**
     * 参数校验异常处理
     */
    @ExceptionHandler(value = {ConstraintViolationException.class,BindException.class,HandlerMethodValidationException.class})
    public ResponseEntity<CommonError> validatorExceptionHandler(Exception exception){
        // Recorded before any response is built.
        ExceptionThreadLocalUtil.setException(exception);
        StringBuilder msg = new StringBuilder();
        if(exception instanceof ConstraintViolationException){
            ConstraintViolationException constraintException = (ConstraintViolationException)exception;
            Set<ConstraintViolation<?>> constraintViolations = constraintException.getConstraintViolations();
            constraintViolations.forEach(violation -> {
                String message = violation.getMessage();
                String param = "";
                // Only the last node of the property path is kept. For example, the path
                // "save.user.name" gives "name".
                Iterator<Path.Node> it = violation.getPropertyPath().iterator();
                while (it.hasNext()){
                    param = it.next().getName();
                }
                // Each violation adds one entry such as "[name]must not be blank;", in the set's
                // iteration order.
                msg.append("[").append(param).append("]").append(message).append(";");
            });
        }else if(exception instanceof BindException){
            BindException bindingException = (BindException)exception;
            List<ObjectError> objectErrors = bindingException.getBindingResult().getAllErrors();
            // With no errors, msg stays empty and the response message is "".
            if(CollectionUtils.isNotEmpty(objectErrors)){
                for(ObjectError objectError : objectErrors){
                    String message = objectError.getDefaultMessage();
                    // Object-level errors have no field, so their name part is empty.
                    String name = objectError instanceof FieldError fieldError ? fieldError.getField() : "";
                    String object = objectError.getObjectName();
                    // One entry per error, for example "[user][name]must not be blank;", or "[user][]..." for a global error.
                    msg.append("[").append(object).append("]").append("[").append(name).append("]").append(message).append(";");
                }
            }
        }else if(exception instanceof HandlerMethodValidationException){
            HandlerMethodValidationException handlerException = (HandlerMethodValidationException)exception;
            List<? extends MessageSourceResolvable> allErrors = handlerException.getAllErrors();
            if(CollectionUtils.isNotEmpty(allErrors)){
                for(MessageSourceResolvable objectError : allErrors){
                    String name = null;
                    if(objectError.getArguments() != null) {
                        // The first argument's default message is used as the parameter name.
                        DefaultMessageSourceResolvable argument = (DefaultMessageSourceResolvable) (objectError.getArguments()[0]);
                        name = argument.getDefaultMessage();
                    }
                    String message = objectError.getDefaultMessage();
                    // When the error has no arguments, name stays null and StringBuilder appends
                    // the text "null", giving "[null]message;".
                    msg.append("[").append(name).append("]").append(message).append(";");
                }
            }
        }
        CommonError error = new CommonError();
        error.setErrorCode("params_validator_error");
        error.setMessage(msg.toString());
        // The full exception goes to the log, while the client only sees the joined messages.
        log.error("数据校验失败",exception);
        return new ResponseEntity<CommonError>(error,HttpStatus.BAD_REQUEST);
    }

    /**
     * 业务异常处理
     */
    @ExceptionHandler(value = {CommonException.class})
    public ResponseEntity<CommonError> validatorExceptionHandler(CommonException exception){
        ExceptionThreadLocalUtil.setException(exception);
        // For failed calls to external services, the log records the upstream status and error
        // message.
        if(exception instanceof OutHttpRestException){
            CommonError error = exception.getError();
            log.error("外部接口请求失败，http错误编码："+exception.getHttpStatus().value()+",错误信息："+error.getMessage(),exception);
        }else {
            log.error("接口请求失败",exception);
        }
        // The status comes from the exception, so InvalidParamException answers 400,
        // UnauthorizedException 401, and the plain constructors 500.
        return new ResponseEntity<CommonError>(exception.getError(),exception.getHttpStatus());
    }

    /**
     * 文件上传超过最大文件限制抛出的异常
     */
    @ExceptionHandler(value = {MaxUploadSizeExceededException.class})
    public ResponseEntity<CommonError> validatorExceptionHandler(MaxUploadSizeExceededException exception){
        ExceptionThreadLocalUtil.setException(exception);
        //如果需要修改配置见对应的属性spring.servlet.multipart.max-file-size和spring.servlet.multipart.max-request-size
        CommonError error = new CommonError();
        // Uses the same generic code "-1" as the catch-all handler.
        error.setErrorCode("-1");
        error.setMessage("文件大小超过限制");
        return new ResponseEntity<CommonError>(error,HttpStatus.BAD_REQUEST);
    }

    /**
     * 资源不存在
     */
    @ExceptionHandler(value = {NoResourceFoundException.class})
    public ResponseEntity<CommonError> exceptionHandler(NoResourceFoundException exception){
        ExceptionThreadLocalUtil.setException(exception);
        // A null body means the 404 response has no content.
        return new ResponseEntity<CommonError>((CommonError)null,HttpStatus.NOT_FOUND);
    }

    /**
     * 全局统一异常处理
     */
    @ExceptionHandler(value = {Exception.class})
    public ResponseEntity<CommonError> exceptionHandler(Exception exception){
        // Catch-all handler: the client gets a generic 500 message and the details go only to the
        // log.
        ExceptionThreadLocalUtil.setException(exception);
        log.error("未知错误",exception);
        CommonError error = new CommonError();
        error.setErrorCode("-1");
        error.setMessage("系统异常");
        return new ResponseEntity<CommonError>(error,HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
