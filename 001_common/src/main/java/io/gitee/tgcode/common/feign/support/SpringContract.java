package io.gitee.tgcode.common.feign.support;

/**
 * 支持Spring MVC注解（@GetMapping、@RequestParam、@PathVariable、@RequestBody等）的feign契约
 */
public class SpringContract extends feign.spring.SpringContract {
}
