/*
 * Keeps one page per thread, built by startPage from explicit values or from the current request's
 * pageNum, pageSize and orderBy parameters. PageParamInterceptor reads it through getPage to page
 * the next query. toPage then puts the fetched records into that same page, and clear, called by
 * PageClearInterceptor, drops it. getLocalPage and toPage throw if startPage has not run on the
 * thread.
 */
package io.gitee.tgcode.common.mybatisplus.page;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import io.gitee.tgcode.common.exception.CommonException;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** 分页工具类 */
public class PageUtils {

  private static final ThreadLocal<CustomPage<?>> PAGE_HOLDER = new ThreadLocal<>();

  private static final String PAGE_NUM = "pageNum";
  private static final String PAGE_SIZE = "pageSize";
  private static final String ORDER_BY_COLUMN = "orderBy";

  /** 分页，默认当前第一页，每页20条记录 */
  public static void startPage() {
    // A non-numeric pageNum or pageSize fails in parseInt; an absent one falls back to page 1 or
    // size 20.
    Integer pageNum = Optional.ofNullable(getAttribute(PAGE_NUM)).map(Integer::parseInt).orElse(1);
    Integer pageSize = Optional.ofNullable(getAttribute(PAGE_SIZE)).map(Integer::parseInt).orElse(20);
    String orderBy = getAttribute(ORDER_BY_COLUMN);
    startPage(pageNum, pageSize, orderBy);
  }

  /** 分页 */
  public static void startPage(Integer pageNum, Integer pageSize) {
    startPage(pageNum, pageSize, null);
  }

  /** 分页并排序 */
  public static void startPage(Integer pageNum, Integer pageSize, String orderBy) {
    // Each call builds a fresh page that replaces any earlier one, which also resets the
    // interceptor's executed flag.
    CustomPage<?> page = new CustomPage<>();
    int current = Optional.ofNullable(pageNum).orElse(1);
    int size = Optional.ofNullable(pageSize).orElse(20);
    List<OrderItem> orderItems = getOrderItems(orderBy);
    page.setCurrent(current);
    page.setSize(size);
    page.setOrders(orderItems);
    PAGE_HOLDER.set(page);
  }

  public static <T> Page<T> getLocalPage() {
    if (PAGE_HOLDER.get() == null) {
      throw new CommonException("使用PageUtils.getLocalPage 需要在之前使用了PageUtils.startPage");
    }
    // Returns the same page object the interceptor injects, so values set by the query step are
    // visible here.
    return (Page<T>) PAGE_HOLDER.get();
  }

  /**
   * Package-level access for the interceptor; it returns null when no page is set rather than
   * throwing.
   */
  protected static CustomPage<?> getPage() {
    return PAGE_HOLDER.get();
  }

  /** 从request参数中获取参数 */
  private static String getAttribute(String name) {
    ServletRequestAttributes requestAttributes =
            (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
    // Outside a web request there are no request attributes, so every parameter reads as absent
    // and the defaults apply.
    if (requestAttributes != null) {
      HttpServletRequest request = requestAttributes.getRequest();
      return request.getParameter(name);
    }
    return null;
  }

  /** 清除 */
  public static void clear() {
    PAGE_HOLDER.remove();
  }

  /** 将查询出来的数据放到page中并返回 */
  public static <T> Page<T> toPage(List<T> records) {
    Page<T> pageHolder = (Page<T>) PAGE_HOLDER.get();
    if (pageHolder == null) {
      throw new CommonException("使用PageUtils.toPage 需要在之前使用了PageUtils.startPage");
    }
    // Sets the records on the thread's page itself rather than on a copy, so the returned object
    // is that same page.
    pageHolder.setRecords(records);
    return pageHolder;
  }

  /**
   * 解析排序参数，以,号分割
   *
   * <p>eg: id asc, name desc
   */
  private static List<OrderItem> getOrderItems(String orderBy) {
    List<OrderItem> orderItems = new ArrayList<>();
    if (StringUtils.isNotBlank(orderBy)) {
      // "id asc, name desc" splits into "id asc" and " name desc"; trimming gives two-part items
      // for id and name.
      String[] orderBys = orderBy.split(",");
      for (String orderByItem : orderBys) {
        String[] s = orderByItem.trim().split(" ");
        // 排序字段直接拼入sql，只允许普通列名
        if (s.length != 2 || !s[0].matches("[A-Za-z0-9_.]+")) {
          throw new CommonException("排序字段格式错误");
        }
        // Direction is matched case-insensitively, so ASC and desc both work.
        if ("asc".equalsIgnoreCase(s[1])) {
          orderItems.add(OrderItem.asc(s[0]));
        } else if ("desc".equalsIgnoreCase(s[1])) {
          orderItems.add(OrderItem.desc(s[0]));
        } else {
          throw new CommonException("排序方式必须为asc或desc");
        }
      }
    }
    return orderItems;
  }
}
