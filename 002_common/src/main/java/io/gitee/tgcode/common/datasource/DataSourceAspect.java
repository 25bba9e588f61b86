/*
 * Routes annotated calls to a chosen data source: around reads the DS value from the target
 * method, or else from its declaring type, and adds it to DynamicDataSourceContextHolder before
 * the call runs, then removes it afterwards.
 */
package io.gitee.tgcode.common.datasource;

import java.util.Objects;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.annotation.Order;

@Aspect
@Order(-1)
public class DataSourceAspect {

    /**
     * Matches methods annotated with DS, and every method of a type annotated with DS.
     */
    @Pointcut("@annotation(io.gitee.tgcode.common.datasource.DS)|| @within(io.gitee.tgcode.common.datasource.DS)")
    public void dsPointCut() {
    }

    @Around("dsPointCut()")
    public Object around(ProceedingJoinPoint point) throws Throwable {
        DS ds = getDataSource(point);
        DynamicDataSourceContextHolder.addDataSourceType(ds.value());
        try {
            return point.proceed();
        } finally {
            // Runs even when the call throws, so the entry added above does not stay on this
            // thread.
            DynamicDataSourceContextHolder.removeDataSourceType();
        }
    }

    public DS getDataSource(ProceedingJoinPoint point) {
        MethodSignature signature = (MethodSignature) point.getSignature();
        // A method-level DS is checked first, so it takes precedence over one on the class.
        DS dataSource = AnnotationUtils.findAnnotation(signature.getMethod(), DS.class);
        if (Objects.nonNull(dataSource)) {
            return dataSource;
        }
        return AnnotationUtils.findAnnotation(signature.getDeclaringType(), DS.class);
    }
}
