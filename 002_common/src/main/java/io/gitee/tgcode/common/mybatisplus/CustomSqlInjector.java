/*
 * Builds the per-mapper list of injected MyBatis-Plus statements by starting from the default list
 * and adjusting it only for entities that have a primary key. For those, the library's
 * delete-by-id and delete-by-ids statements are swapped for the custom ones in the delete package.
 * A batch insert statement is also added, and its column set honours the configured exclusion
 * list. Entities without a key keep the parent's list and produce a warning instead.
 */
package io.gitee.tgcode.common.mybatisplus;

import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.injector.DefaultSqlInjector;
import com.baomidou.mybatisplus.core.injector.methods.DeleteById;
import com.baomidou.mybatisplus.core.injector.methods.DeleteByIds;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.extension.injector.methods.InsertBatchSomeColumn;

import io.gitee.tgcode.common.CommonProperties;
import io.gitee.tgcode.common.mybatisplus.delete.CustomDeleteById;
import io.gitee.tgcode.common.mybatisplus.delete.CustomDeleteByIds;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.Configuration;

@Slf4j
public class CustomSqlInjector extends DefaultSqlInjector {

    private final CommonProperties commonProperties;

    public CustomSqlInjector(CommonProperties commonProperties) {
        this.commonProperties = commonProperties;
        // Warns once at startup about which columns batch inserts will skip; an empty or missing
        // list logs nothing.
        if (CollectionUtils.isNotEmpty(
            commonProperties.getMybatisPlus().getInsertBatchExcludeColumn())) {
            log.warn(
                "使用批量插入方法【insertBatchSomeColumn】时会忽略字段{},可以通过修改【tcode.common.mybatis-plus.insert-batch-exclude-column】修改默认配置",
                commonProperties.getMybatisPlus().getInsertBatchExcludeColumn());
        }
    }

    @Override
    public List<AbstractMethod> getMethodList(
        Configuration configuration, Class<?> mapperClass, TableInfo tableInfo) {
        List<AbstractMethod> methods = super.getMethodList(configuration, mapperClass, tableInfo);
        // Without a key column the by-id statements cannot be built, so the list is returned as
        // the parent produced it.
        if (tableInfo.havePK()) {
            // 用自定义的删除方法替换默认的删除方法
            this.remove(methods);
            // Added only after the removal, because the removal matches subclasses too and would
            // otherwise drop these custom statements.
            methods.add(new CustomDeleteById());
            methods.add(new CustomDeleteByIds());
            if (CollectionUtils.isNotEmpty(
                commonProperties.getMybatisPlus().getInsertBatchExcludeColumn())) {
                // The predicate keeps a field unless its column is in the exclusion list, e.g.
                // with [create_time] configured, create_time is skipped while id and name are
                // still inserted.
                methods.add(
                    new InsertBatchSomeColumn(
                        f ->
                            !commonProperties
                                .getMybatisPlus()
                                .getInsertBatchExcludeColumn()
                                .contains(f.getColumn())));
            } else {
                methods.add(new InsertBatchSomeColumn());
            }
        } else {
            log.warn(
                "{} ,没有找到 @TableId 注解，或者名称为 id 的字段, 没有设置数据库主键不能使用 Mybatis-Plus 'xxById' 方法。",
                tableInfo.getEntityType());
        }
        return methods;
    }

    /**
     * Matches by instanceof, so any subclass of the two library statements is removed as well.
     */
    private void remove(List<AbstractMethod> methods) {
        methods.removeIf(
            method ->
                method instanceof DeleteById
                    || method instanceof DeleteByIds);
    }
}
