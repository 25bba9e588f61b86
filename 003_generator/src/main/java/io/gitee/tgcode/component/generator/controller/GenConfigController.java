/*
 * Provides REST endpoints for the generator configuration at /generators/v1/configs: GET reads it,
 * PUT updates it from the request body and DELETE removes it, each passing straight through to
 * GenConfigService. All three map to the same empty path, so only the HTTP method tells them
 * apart.
 */
package io.gitee.tgcode.component.generator.controller;

import io.gitee.tgcode.component.generator.entity.GenConfig;
import io.gitee.tgcode.component.generator.service.GenConfigService;
import io.swagger.v3.oas.annotations.Hidden;

import javax.annotation.Resource;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/generators/v1/configs")
@Hidden
@Validated
public class GenConfigController {

    @Resource
    private GenConfigService genConfigService;

    @GetMapping("")
    public GenConfig getConfig() {
        return this.genConfigService.getConfig();
    }

    @DeleteMapping("")
    public void deleteConfig() {
        this.genConfigService.deleteConfig();
    }

    @PutMapping("")
    public void updateConfig(@RequestBody GenConfig config) {
        this.genConfigService.updateConfig(config);
    }

}
