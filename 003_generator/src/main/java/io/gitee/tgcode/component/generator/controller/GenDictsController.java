/*
 * Provides a GET endpoint at /generators/v1/dicts that returns the dictionaries from whichever
 * GenDictsService bean is active, such as the default one or the RuoYi-backed one.
 */
package io.gitee.tgcode.component.generator.controller;

import io.gitee.tgcode.component.generator.entity.GenDict;
import io.gitee.tgcode.component.generator.service.GenDictsService;
import io.swagger.v3.oas.annotations.Hidden;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/generators/v1/dicts")
@Hidden
public class GenDictsController {

    @Resource
    private GenDictsService genDictsService;

    @GetMapping
    public List<GenDict> queryDicts() {
        return genDictsService.queryDicts();
    }
}
