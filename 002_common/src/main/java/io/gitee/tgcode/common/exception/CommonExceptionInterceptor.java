/*
 * Turns exceptions thrown from controllers into CommonError response bodies with a matching HTTP
 * status. Every handler first stores the exception in ExceptionThreadLocalUtil.
 * ErrorLoggerInterceptor reads that stored stack when the response has an error status and
 * afterCompletion receives no exception, because the exception was already handled here. Spring
 * uses the most specific matching handler, so validation, CommonException, upload size, missing
 * resource and missing parameter failures each get their own body. Anything else falls through to
 * the Exception handler, which returns a generic 500.
 */
package io.gitee.tgcode.common.exception;

import io.gitee.tgcode.common.utils.ExceptionThreadLocalUtil;

import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Path;

import java.util.Iterator;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.method.annotation.HandlerMethodValidationException;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.servlet.resource.NoResourceFoundException;

/**
 * 系统异常拦截处理
 *
 */
@Slf4j
@RestControllerAdvice
public class CommonExceptionInterceptor {

    /**
     * 验证错误日志处理
     * 包含post请求异常,和get请求异常
     * 400异常
     */
    @ExceptionHandler({ConstraintViolationException.class, BindException.class,HandlerMethodValidationException.class})
    public ResponseEntity<CommonError> validatorExceptionHandler(Exception exception) {
        // The exception is stored before the body is built, so the error log for this request can
        // include its stack trace.
        ExceptionThreadLocalUtil.setException(exception);
        StringBuilder msg = new StringBuilder();
        if (exception instanceof ConstraintViolationException) {
            ConstraintViolationException constraintViolationException = (ConstraintViolationException) exception;
            constraintViolationException.getConstraintViolations().forEach(violation -> {
                String message = violation.getMessage();
                // Walks the property path to its last node. For a path such as save.dto.name,
                // param ends as "name" and the entry reads "[name]message;". An empty path leaves
                // "[]message;".
                Iterator<Path.Node> it = violation.getPropertyPath().iterator();
                String param = "";
                while (it.hasNext()) {
                    //获取最后一个属性值，该属性即为参数
                    param = it.next().getName();
                }
                msg.append("[").append(param).append("]").append(message).append(";");

            });
        } else if (exception instanceof BindException
        ) {
            BindException bindException = (BindException) exception;
            List<ObjectError> objectErrors = bindException.getBindingResult().getAllErrors();
            if (CollectionUtils.isNotEmpty(objectErrors)) {
                for (ObjectError objectError : objectErrors) {
                    String message = objectError.getDefaultMessage();
                    String name = objectError instanceof FieldError fieldError ? fieldError.getField() : "";
                    String object = objectError.getObjectName();
                    // Each field error appends "[object][field]message;", a global error "[object][]message;".
                    msg.append("[").append(object).append("]")
                            .append("[").append(name).append("]")
                            .append(message).append(";");

                }
            }
        }
        else if(exception instanceof HandlerMethodValidationException){
            HandlerMethodValidationException handlerMethodValidationException = (HandlerMethodValidationException) exception;
            List<? extends MessageSourceResolvable> allErrors = handlerMethodValidationException.getAllErrors();
            if (CollectionUtils.isNotEmpty(allErrors)) {
                for (MessageSourceResolvable objectError : allErrors) {
                    // With no arguments, name stays null, and StringBuilder appends it as the text
                    // "[null]".
                    String name = null;
                    if (objectError.getArguments() != null) {
                        // The first message argument's default message is used as the name of the
                        // failing parameter.
                        DefaultMessageSourceResolvable argument = (DefaultMessageSourceResolvable) objectError.getArguments()[0];
                        name = argument.getDefaultMessage();
                    }
                    String message = objectError.getDefaultMessage();
                    msg.append("[").append(name).append("]")
                            .append(message).append(";");
                }
            }
        }
        // All three validation types share the code params_validator_error and status 400. The
        // message is every entry joined together, and it is empty when no entries were found.
        CommonError error = new CommonError();
        error.setErrorCode("params_validator_error");
        error.setMessage(msg.toString());
        log.error("数据校验失败",exception);
        return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
    }


    @ExceptionHandler(CommonException.class)
    public ResponseEntity<CommonError> validatorExceptionHandler(CommonException exception) {
        ExceptionThreadLocalUtil.setException(exception);

        // For OutHttpRestException, the log line includes the carried status code and error
        // message; any other CommonException is logged with a generic line.
        if(exception instanceof OutHttpRestException){
            CommonError error = exception.getError();
            log.error("外部接口请求失败，http错误编码："+exception.getHttpStatus().value()+",错误信息："+error.getMessage(),exception);
        }
        else {
            log.error("接口请求失败",exception);
        }
        // Returns the exception's own error body and status, so the thrower decides what the
        // client receives.
        return new ResponseEntity<>(exception.getError(), exception.getHttpStatus());
    }

    /**
     * 文件上传错误
     * 400异常
     */
    @ExceptionHandler(MaxUploadSizeExceededException.class)
    public ResponseEntity<CommonError> validatorExceptionHandler(MaxUploadSizeExceededException exception) {
        // Unlike the validation and generic handlers, this one writes no log line.
        ExceptionThreadLocalUtil.setException(exception);
        CommonError error = new CommonError();
        error.setErrorCode("-1");
        error.setMessage("文件大小超过限制");
        return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
    }
    /**
     * 找不到请求路径
     * 404异常
     */
    @ExceptionHandler(NoResourceFoundException.class)
    public ResponseEntity<CommonError> exceptionHandler(NoResourceFoundException exception) {
        ExceptionThreadLocalUtil.setException(exception);
        // Returns 404 with a null body, so no CommonError JSON is written.
        return new ResponseEntity<>(null, HttpStatus.NOT_FOUND);
    }

    @ExceptionHandler(MissingServletRequestParameterException.class)
    public ResponseEntity<CommonError> exceptionHandler(MissingServletRequestParameterException exception) {
        ExceptionThreadLocalUtil.setException(exception);
        CommonError error = new CommonError();
        error.setErrorCode("-1");
        // The missing parameter's name goes in front of the fixed text, so a missing "id" gives
        // "id参数不能为空".
        error.setMessage(exception.getParameterName()+"参数不能为空");
        return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
    }
    /**
     * 系统其它未知异常处理
     * 500异常
     */
    @ExceptionHandler(Exception.class)
    public ResponseEntity<CommonError> exceptionHandler(Exception exception) {
        // Catch-all for any exception that no more specific handler above matches. It logs the
        // full stack, but the client receives only the fixed code and message.
        ExceptionThreadLocalUtil.setException(exception);
        log.error("未知错误", exception);
        CommonError error = new CommonError();
        error.setErrorCode("-1");
        error.setMessage("系统异常");
        return new ResponseEntity<>(error,HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
