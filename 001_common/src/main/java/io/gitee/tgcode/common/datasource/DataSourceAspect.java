/*
 * Sets the routing key around calls marked with DS on the method or its class. The annotation's
 * value goes into DynamicDataSourceContextHolder before the call and is cleared afterwards, even
 * when the call throws. Order(1) puts this aspect ahead of aspects with larger order values.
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
@Order(1)
public class DataSourceAspect {

    /**
     * 这个切点必须为类注解或者方法注解， 因为获取注解的方法[getDataSource]只可以获取方法注解和类注解
     */
    @Pointcut("@annotation(io.gitee.tgcode.common.datasource.DS)" +
            "|| @within(io.gitee.tgcode.common.datasource.DS)")
    public void dsPointCut() {

    }

    @Around("dsPointCut()")
    public Object around(ProceedingJoinPoint point) throws Throwable {
        // A method-level DS takes precedence over one on the class.
        DS ds = getDataSource(point);
        if (ds != null) {
            DynamicDataSourceContextHolder.setDataSourceType(ds.value());
        }

        // Clearing in finally stops a pooled thread from carrying this key into later, unannotated
        // work.
        try {
            return point.proceed();
        } finally {
            // 执行方法之后清除当前数据源标识
            DynamicDataSourceContextHolder.clearDataSourceType();
        }
    }


    public DS getDataSource(ProceedingJoinPoint point) {
        MethodSignature signature = (MethodSignature) point.getSignature();
        DS dataSource = AnnotationUtils.findAnnotation(signature.getMethod(), DS.class);
        if (Objects.nonNull(dataSource)) {
            return dataSource;
        }

        // The fallback is the class-level DS; findAnnotation also finds it on superclasses or as a
        // meta-annotation.
        return AnnotationUtils.findAnnotation(signature.getDeclaringType(), DS.class);
    }


}
