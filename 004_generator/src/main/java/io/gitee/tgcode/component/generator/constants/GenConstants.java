package io.gitee.tgcode.component.generator.constants;

/**
 * 代码生成常量
 */
public class GenConstants {

    /**
     * 是否生成删除字段注解，引入common的mybatis-plus配置时由GenCommonConfiguration开启
     */
    public static boolean ENABLE_DELETE_FIELD = false;
}
