/*
 * Applies only when the RuoYi system dictionary service class is present. Its dictionary bean
 * wraps that service and, as a side effect of being created, marks the framework as ruoyi in the
 * shared GeneratorProperties, so that setting depends on this bean being instantiated. It also
 * registers the RuoYi data-source service unless another one already exists.
 */
package io.gitee.tgcode.component.generator.config;

import com.ruoyi.system.service.ISysDictTypeService;

import io.gitee.tgcode.component.generator.GeneratorProperties;
import io.gitee.tgcode.component.generator.service.GenDataSourceService;
import io.gitee.tgcode.component.generator.service.GenDictsService;
import io.gitee.tgcode.component.generator.service.impl.GenRuoyiDataSourceServiceImpl;
import io.gitee.tgcode.component.generator.service.impl.GenRuoyiDictsServiceImpl;

import javax.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(ISysDictTypeService.class)
public class GenRuoyiConfiguration {

    @Resource
    private GeneratorProperties generatorProperties;

    @Bean
    public GenDictsService genDictsService(ISysDictTypeService iSysDictTypeService) {
        generatorProperties.setFramework(GeneratorProperties.FrameworkType.ruoyi);
        return new GenRuoyiDictsServiceImpl(iSysDictTypeService);
    }

    @Bean
    @ConditionalOnMissingBean
    public GenDataSourceService genDataSourceService() {
        return new GenRuoyiDataSourceServiceImpl();
    }
}
