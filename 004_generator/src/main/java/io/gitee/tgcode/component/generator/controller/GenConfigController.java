/*
 * REST endpoints under /generators/v1/configs that read, delete and replace the generator
 * configuration. Each call delegates directly to GenConfigService.
 */
package io.gitee.tgcode.component.generator.controller;

import io.gitee.tgcode.component.generator.entity.GenConfig;
import io.gitee.tgcode.component.generator.service.GenConfigService;
import io.swagger.v3.oas.annotations.Hidden;

import jakarta.annotation.Resource;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description ; 生成器配置控制类
 */
@RestController
@RequestMapping("/generators/v1/configs")
@Hidden
@Validated
public class GenConfigController {

    @Resource
    private GenConfigService genConfigService;

    /**
     * 获取配置
     */
    @GetMapping("")
    public GenConfig getConfig() {
        // The empty mapping means the controller path itself serves GET, DELETE and PUT.
        return genConfigService.getConfig();
    }

    /**
     * 删除配置
     */
    @DeleteMapping("")
    public void deleteConfig() {
        genConfigService.deleteConfig();
    }

    /**
     * 更新配置
     */
    @PutMapping("")
    public void updateConfig(@RequestBody GenConfig config) {
        // The body is deserialized into GenConfig and passed on as is. Class-level Validated
        // checks only constraints declared on method parameters, and this one declares none.
        genConfigService.updateConfig(config);
    }
}
