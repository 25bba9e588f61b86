/*
 * Configures MyBatis-Plus and enables class-based transaction proxies. It builds a plugin chain
 * for pagination, optimistic locking and blocking full-table update or delete, then swaps in a
 * custom SQL injector built from CommonProperties. It also pairs a PageParamInterceptor bean with
 * a PageClearInterceptor registered on every web request.
 */
package io.gitee.tgcode.common.config;

import com.baomidou.mybatisplus.core.injector.ISqlInjector;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.BlockAttackInnerInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.OptimisticLockerInnerInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import io.gitee.tgcode.common.CommonProperties;
import io.gitee.tgcode.common.mybatisplus.CustomSqlInjector;
import io.gitee.tgcode.common.mybatisplus.page.PageClearInterceptor;
import io.gitee.tgcode.common.mybatisplus.page.PageParamInterceptor;

import jakarta.annotation.Resource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableTransactionManagement(proxyTargetClass = true)
public class MybatisPlusConfiguration implements WebMvcConfigurer {

    @Resource
    private CommonProperties commonProperties;

    /**
     * mybatis-plus插件安装
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        PaginationInnerInterceptor paginationInnerInterceptor = new PaginationInnerInterceptor();
        // MyBatis-Plus caps page size only when maxLimit is positive, so -1 leaves any requested
        // size, such as 5000 rows, unchanged.
        paginationInnerInterceptor.setMaxLimit(-1L);
        // Inner interceptors run in the order they are added, so pagination rewrites the query
        // before the locking and block-attack plugins see it.
        interceptor.addInnerInterceptor(paginationInnerInterceptor);
        // 乐观锁插件
        interceptor.addInnerInterceptor(new OptimisticLockerInnerInterceptor());
        // 防止全表更新与删除插件
        interceptor.addInnerInterceptor(new BlockAttackInnerInterceptor());
        return interceptor;
    }

    @Bean
    public PageParamInterceptor pageParamInterceptor(MybatisPlusInterceptor mybatisPlusInterceptor) {
        return new PageParamInterceptor();
    }

    @Bean
    public ISqlInjector iSqlInjector() {
        // Replaces MyBatis-Plus's default SQL injector bean with one that is given the shared
        // properties.
        return new CustomSqlInjector(commonProperties);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // No path pattern is given, so the page clearing interceptor applies to every handled
        // request.
        registry.addInterceptor(new PageClearInterceptor()).addPathPatterns();
    }
}
