/*
 * Hands an Exception from one point of a request thread to a later point on the same thread. The
 * value is stored per thread, and reading it also clears it. The stack-trace reader goes through
 * getException, so either read consumes the value.
 */
package io.gitee.tgcode.common.utils;

/**
 * 异常栈信息
 *
 */
public class ExceptionThreadLocalUtil {

    /**
     * 异常信息
     */
    private static final ThreadLocal<Exception> EXCEPTION_THREAD_LOCAL = new ThreadLocal<>();

    /**
     * 设置异常信息
     *
     * @param exception 异常
     */
    public static void setException(Exception exception) {
        EXCEPTION_THREAD_LOCAL.set(exception);
    }

    /**
     * 获取异常信息
     */
    public static String getExceptionStack() {
        // Because getException removes the value, a second call on the same thread returns ""
        // until setException is called again.
        Exception exception = getException();
        if (exception == null) {
            return "";
        }
        return ToolUtils.printExceptionDetail(exception);
    }

    /**
     * 获取异常信息并删除
     *
     * @return 异常明细
     */
    public static Exception getException() {
        Exception exception = EXCEPTION_THREAD_LOCAL.get();
        // Removing after each read keeps a pooled thread from carrying this exception into
        // unrelated later work.
        EXCEPTION_THREAD_LOCAL.remove();
        return exception;
    }
}
