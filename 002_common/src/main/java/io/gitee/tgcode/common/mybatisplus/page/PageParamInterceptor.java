/*
 * MyBatis plugin on both executor query methods that passes the thread's page from PageUtils into
 * the first query run after startPage. On that first query it puts the page under the key "page",
 * wrapping a non-map argument into a parameter map when needed. It then marks the page as
 * executed. Later queries on the same thread lose a "page" entry equal to it, so only one query is
 * paged per startPage call.
 */
package io.gitee.tgcode.common.mybatisplus.page;

import io.gitee.tgcode.common.utils.ToolUtils;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.ibatis.binding.MapperMethod;
import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/** 用于把本地线程中的page参数放入查询参数中 */
@Slf4j
@Intercepts({
    @Signature(
        type = Executor.class,
        method = "query",
        args = {
          MappedStatement.class,
          Object.class,
          RowBounds.class,
          ResultHandler.class
        }),
    @Signature(
        type = Executor.class,
        method = "query",
        args = {
          MappedStatement.class,
          Object.class,
          RowBounds.class,
          ResultHandler.class,
          CacheKey.class,
          BoundSql.class
        })
})
public class PageParamInterceptor implements Interceptor {

  @Override
  public Object intercept(Invocation invocation) throws Throwable {
    Object[] args = invocation.getArgs();
    CustomPage<?> localPage = PageUtils.getPage();

    if (localPage != null) {
      // After the first query, the page is stripped from later parameter maps so they run unpaged.
      if (localPage.isHasExecute()) {
        if (args[1] instanceof MapperMethod.ParamMap<?> paramMap) {
          if (paramMap.containsKey("page")) {
            Object page = paramMap.get("page");
            // Compared with equals rather than identity, so a distinct page equal in value is also
            // removed.
            if (localPage.equals(page)) {
              paramMap.remove("page");
            }
          }
        }
      } else {
        MapperMethod.ParamMap<Object> paramMap;
        if (args[1] instanceof MapperMethod.ParamMap<?>) {
          paramMap = (MapperMethod.ParamMap<Object>) args[1];
          // A page the caller passed explicitly is kept and not replaced.
          if (!paramMap.containsKey("page")) {
            paramMap.put("page", localPage);
          }
        } else {
          // A single non-map argument is flattened so that its properties stay reachable by name
          // next to "page"; a map argument keeps its entries. A simple value (or no argument)
          // answers every other name, as MyBatis binds a lone simple parameter.
          Object value = args[1];
          // A value counts as simple when it is null or MyBatis has a type handler for its class,
          // such as a Long id.
          boolean simple = value == null || ((MappedStatement) args[0]).getConfiguration()
              .getTypeHandlerRegistry().hasTypeHandler(value.getClass());
          paramMap = new MapperMethod.ParamMap<>() {
            @Override
            public Object get(Object key) {
              // Plain ParamMap lookups fail on unknown keys, so for a simple value any name other
              // than "page" yields the value, e.g. #{id} with argument 5 gives 5.
              return simple && !containsKey(key) ? value : super.get(key);
            }
          };
          paramMap.put("page", localPage);
          // A bean argument becomes its property map, e.g. a query object with name "a" becomes
          // {name=a} alongside page.
          Map<String, Object> stringObjectMap = simple ? Map.of()
              : value instanceof Map ? (Map<String, Object>) value : ToolUtils.beanToMap(args[1], true);
          // A "page" property would clash with the injected page, so the original argument is left
          // untouched and that query is not paged.
          if (stringObjectMap.containsKey("page")) {
            log.warn("分页不生效由于{}包含page属性", args[1].getClass());
          } else {
            paramMap.putAll(stringObjectMap);
            args[1] = paramMap;
          }
        }
        // Marked even when the clash above stopped injection, so no later query on this thread
        // gets the page.
        localPage.setHasExecute(true);
      }
    }
    return invocation.proceed();
  }
}
