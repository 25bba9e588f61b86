/*
 * Clears PageHelper paging parameters on the current thread before each request handler runs.
 */
package io.gitee.tgcode.common.pagehelper;

import com.github.pagehelper.PageHelper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;
import org.springframework.web.servlet.HandlerInterceptor;

public class PageHelperInterceptor implements HandlerInterceptor {
    @Override
    public boolean preHandle(@NotNull HttpServletRequest request, @NotNull HttpServletResponse response, @NotNull Object handler) {
        // Page settings live per thread, and request threads are reused, so this keeps a previous
        // request's page from applying to this request's queries.
        PageHelper.clearPage();
        return true;
    }

}
