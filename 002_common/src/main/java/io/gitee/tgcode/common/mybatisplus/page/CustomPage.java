/*
 * Page subclass that records whether its parameters have already been injected into a query.
 */
package io.gitee.tgcode.common.mybatisplus.page;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/** 自定义扩展page表示是否执行过{@link PageParamInterceptor#intercept} */
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@ToString
class CustomPage<T> extends Page<T> {

  /**
   * Set by the parameter interceptor after its first query. It is kept out of JSON so clients
   * never see it.
   */
  @JsonIgnore
  @Getter
  @Setter(onMethod_ = {@JsonIgnore})
  private boolean hasExecute = false;
}
