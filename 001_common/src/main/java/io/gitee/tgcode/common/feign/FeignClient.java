/*
 * Marks an interface for registration as a Feign client bean; value names the FeignReqConfig
 * subclass supplying URL and codecs, while primary and lazyInit set the bean flags.
 */
package io.gitee.tgcode.common.feign;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * FeignClient
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface FeignClient {
    Class<? extends FeignReqConfig> value();
    boolean primary() default false;
    boolean lazyInit() default true;
}
