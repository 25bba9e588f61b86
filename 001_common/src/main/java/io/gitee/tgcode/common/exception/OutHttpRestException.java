/*
 * Represents a failed call to an external HTTP service, created only through the factory method,
 * which tries to reuse the service's own CommonError body.
 */
package io.gitee.tgcode.common.exception;

import io.gitee.tgcode.common.utils.ToolUtils;

import org.springframework.http.HttpStatus;

/**
 * 外部http接口异常信息
 */
public class OutHttpRestException extends CommonException{

    private OutHttpRestException(HttpStatus httpStatus, String errorCode, String errorMsg){
        super(httpStatus,errorCode,errorMsg);
    }

    private OutHttpRestException(HttpStatus httpStatus,String errorMsg){
        super(httpStatus, errorMsg);
    }

    public static OutHttpRestException createOutHttpRestException(HttpStatus httpStatus,String errorBody){
        //非500错误
        if(errorBody != null && httpStatus.value() < HttpStatus.INTERNAL_SERVER_ERROR.value()){
            try{
                //序列化出错误内容
                CommonError error = ToolUtils.parseObject(errorBody, CommonError.class);
                // A body that parses but has no errorCode falls through to the raw-body case, and
                // parse failures are swallowed.
                if(error.getErrorCode() != null){
                    return new OutHttpRestException(httpStatus,error.getErrorCode(),error.getMessage());
                }
            }catch (Exception e){

            }
        }
        // The raw body becomes the message under the default code, and the status stays as
        // received.
        return new OutHttpRestException(httpStatus,errorBody);
    }

}
