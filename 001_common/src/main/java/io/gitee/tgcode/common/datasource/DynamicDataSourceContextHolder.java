/*
 * Holds the data source name per thread; the routing data source reads it on each connection
 * request.
 */
package io.gitee.tgcode.common.datasource;

/**
 * 当前线程使用的数据源名称
 */
public class DynamicDataSourceContextHolder {

    private static final ThreadLocal<String> CONTEXT_HOLDER = new ThreadLocal<>();

    public static void setDataSourceType(String dataSourceType) {
        CONTEXT_HOLDER.set(dataSourceType);
    }

    public static String getDataSourceType() {
        return CONTEXT_HOLDER.get();
    }

    public static void clearDataSourceType() {
        // Removes the entry rather than setting null, so pooled threads drop it. Without a clear,
        // later work on the same thread keeps routing to the old name.
        CONTEXT_HOLDER.remove();
    }
}
