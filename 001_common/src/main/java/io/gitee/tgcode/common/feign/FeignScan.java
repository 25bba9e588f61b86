/*
 * Put on a configuration class to name the packages searched for FeignClient interfaces; importing
 * FeignClientsRegistrar makes Spring run that scan and registration.
 */
package io.gitee.tgcode.common.feign;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * FeignScan
 * tcode通用feign扫描
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(FeignClientsRegistrar.class)
public @interface FeignScan {
    String[] value();
}
