/*
 * Clears the thread's page before each web request is handled.
 */
package io.gitee.tgcode.common.mybatisplus.page;

import jakarta.annotation.Nonnull;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

public class PageClearInterceptor implements HandlerInterceptor {

  @Override
  public boolean preHandle(
      @Nonnull HttpServletRequest request, @Nonnull HttpServletResponse response, @Nonnull Object handler) {
    // Threads are reused across requests, so a page left by an earlier request would otherwise
    // page this request's first query.
    PageUtils.clear();
    // Always lets the request continue.
    return true;
  }
}
