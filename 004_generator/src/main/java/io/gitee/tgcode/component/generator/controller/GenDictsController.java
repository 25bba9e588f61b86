/*
 * A single GET endpoint that returns dictionary types from the GenDictService bean, either the
 * application's own or the default.
 */
package io.gitee.tgcode.component.generator.controller;

import io.gitee.tgcode.component.generator.dict.GenDictService;
import io.gitee.tgcode.component.generator.dict.GenDictType;
import io.swagger.v3.oas.annotations.Hidden;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description ; 字典controller
 */
@RestController
@RequestMapping("/generators/v1/dicts")
@Hidden
public class GenDictsController {

    @Resource
    private GenDictService genDictService;

    @GetMapping("/type")
    public List<GenDictType> queryDictTypes() {
        // The list from the service is written directly as the response body.
        return genDictService.queryDictTypes();
    }


}
