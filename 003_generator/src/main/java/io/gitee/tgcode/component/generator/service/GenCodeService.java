/*
 * Reads table and column metadata from a chosen data source and renders Velocity templates for a
 * GenTable into source files. queryTables and queryTableColumns set the data source type on
 * GenDataSourceService, get a matching DBTableService from DBTableAdapter, fill in derived fields,
 * and clear the type in a finally block. previewCode renders every template from VelocityService
 * into a map keyed by template name. createFile first checks that <genPath>/src/main exists, then
 * renders, maps each key to an output path with getFilePath and writes the file. Templates with no
 * mapped path are rendered but not written.
 */
package io.gitee.tgcode.component.generator.service;

import io.gitee.tgcode.component.generator.GeneratorProperties;
import io.gitee.tgcode.component.generator.entity.GenTable;
import io.gitee.tgcode.component.generator.entity.GenTableColumn;
import io.gitee.tgcode.component.generator.utils.GenUtils;
import io.gitee.tgcode.component.generator.utils.VelocityInitializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 业务 服务层实现
 *
 */
@Service
public class GenCodeService {

    private static final Logger log = LoggerFactory.getLogger(GenCodeService.class);

    @Resource
    private VelocityService velocityService;

    @Resource
    private GenDataSourceService genDataSourceService;

    @Resource
    private DBTableAdapter dbTableAdapter;

    @Resource
    private GeneratorProperties generatorProperties;


    /**
     * 查询业务信息
     *
     * @param tableName 业务名称
     * @return 业务信息
     */
    public List<GenTable> queryTables(String dataSourceType, String tableName, String tableComment) {
        // The type is set before the lookup and cleared in the finally block below, so it is reset
        // whether the query succeeds or throws.
        genDataSourceService.setDataSourceType(dataSourceType);
        List<GenTable> list = null;
        try {
            // The same name goes to the adapter, which opens a connection on that data source to
            // choose the implementation; a null or empty result skips the enrichment and is
            // returned as is.
            list = dbTableAdapter.getDBTableService(dataSourceType).queryTables(tableName, tableComment);
            if (CollectionUtils.isNotEmpty(list)) {
                list.forEach(genTable -> {
                    // Derived fields: the class name is the table name in camel case, the function
                    // name copies the table comment, and the author is the operating system user
                    // from the user.name property.
                    genTable.setClassName(GenUtils.convertToCamelCase(genTable.getTableName()));
                    genTable.setFunctionName(genTable.getTableComment());
                    genTable.setBusinessName(GenUtils.getBusinessName(genTable.getTableName()));
                    genTable.setFunctionAuthor(System.getProperty("user.name"));
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, checked or unchecked, is printed and rethrown wrapped in a
            // RuntimeException.
            throw new RuntimeException(e);
        } finally {
            genDataSourceService.clearDataSourceType();
        }


        return list;
    }

    /**
     * 查询数据库表字段列表
     *
     * @param tableName 表名称
     * @return 数据库表字段列表
     */
    public List<GenTableColumn> queryTableColumns(String dataSourceType, String tableName) {
        List<GenTableColumn> list;
        genDataSourceService.setDataSourceType(dataSourceType);
        try {
            // Only the SQLException from choosing the implementation is wrapped; runtime errors
            // from the query pass through unchanged, and the finally block still clears the type.
            list = dbTableAdapter.getDBTableService(dataSourceType).queryTableColumns(tableName);
            if (CollectionUtils.isNotEmpty(list)) {
                // Each column gets its default fields filled by GenUtils.initColumnField before
                // the list is returned.
                list.forEach(GenUtils::initColumnField);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            genDataSourceService.clearDataSourceType();
        }


        return list;
    }


    /**
     * 预览代码
     *
     * @param genTable 业务表信息
     * @return 预览数据列表
     */
    public Map<String, String> previewCode(GenTable genTable) {
        // LinkedHashMap keeps entries in template-list order, so previews and written files follow
        // that order.
        Map<String, String> dataMap = new LinkedHashMap<>();
        // 初始化vm方法
        VelocityInitializer.initVelocity();

        // The configured framework name is copied onto genTable before the context is built from
        // it; when none is configured, genTable keeps its current value.
        if (generatorProperties.getFramework() != null) {
            genTable.setFramework(generatorProperties.getFramework().name());
        }
        VelocityContext context = velocityService.prepareContext(genTable);


        // 获取模板列表
        List<String> templates = velocityService.getTemplateList();
        for (String template : templates) {
            // 渲染模板
            StringWriter sw = new StringWriter();
            // Templates are read as UTF-8; a name Velocity cannot resolve makes getTemplate throw
            // and stops the whole preview.
            Template tpl = Velocity.getTemplate(template, "UTF-8");
            tpl.merge(context, sw);
            // The map key has one of two fixed prefixes removed, and only the first matching
            // branch applies; getFilePath matches on this key, not on the loaded template name.
            if (template.contains("sysx")) {
                template = template.replace("sysx-", "");
            } else if (template.contains("ruoyi")) {
                template = template.replace("ruoyi-", "");
            }
            dataMap.put(template, sw.toString());
        }
        return dataMap;
    }


    /**
     * 生成代码
     *
     * @param genTable 业务表信息
     */
    public void createFile(GenTable genTable) {
        // The source root check runs before any rendering, so a missing <genPath>/src/main fails
        // without writing anything.
        checkPath(genTable);
        Map<String, String> map = previewCode(genTable);
        // Files are written one at a time; if a later one fails, the files already written stay on
        // disk.
        map.forEach((key, value) -> {
            String filePath = getFilePath(key, genTable);
            // A null path means getFilePath has no target for this template, so its rendered text
            // is dropped.
            if (StringUtils.isNotEmpty(filePath)) {
                File file = new File(filePath);
                // Rejects any path that normalizes to a location outside genPath, for example one
                // whose name parts contain '..' segments.
                if (!isWithinGenPath(file, genTable)) {
                    throw new RuntimeException(String.format("自动生成代码创建文件失败=%s", filePath));
                }
                // Missing parent directories are created; an existing file is overwritten by the
                // output stream.
                if (!file.exists() && !file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    IOUtils.write(value, fileOutputStream, StandardCharsets.UTF_8);
                    fileOutputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The write error is printed and replaced by a RuntimeException that names the
                    // target path.
                    throw new RuntimeException(String.format("自动生成代码创建文件失败=%s", filePath));
                }
            }
        });

    }

    /**
     * Maps a template key to an output path under genPath, or returns null for keys not listed;
     * genPath and packageName must be non-null. Example on Unix: genPath '/work/app/', package
     * 'com.demo', class 'User' and key 'code-vm/java/entity.java.vm' give
     * '/work/app/src/main/java/com/demo/entity/User.java'.
     */
    private String getFilePath(String templateName, GenTable genTable) {
        String filePath = null;
        String basePath = genTable.getGenPath();
        // Only one trailing separator is trimmed, so '/work/app/' becomes '/work/app' before the
        // format adds a separator again.
        if (basePath.endsWith(File.separator)) {
            basePath = basePath.substring(0, basePath.lastIndexOf(File.separator));
        }

        // quoteReplacement is needed because on Windows the separator is a backslash, which
        // replaceAll would otherwise treat as an escape in the replacement.
        String packagePath = genTable.getPackageName().replaceAll("\\.",Matcher.quoteReplacement(File.separator)) ;

        if ("code-vm/java/entity.java.vm".equals(templateName)) {
            filePath = String.format("%s" + File.separator + "src" + File.separator + "main" + File.separator + "java"
                            + File.separator + "%s" + File.separator + "entity" + File.separator + "%s.java", basePath,
                    packagePath, genTable.getClassName());
        } else if ("code-vm/java/mapper.java.vm".equals(templateName)) {
            filePath = String.format("%s" + File.separator + "src" + File.separator + "main" + File.separator + "java"
                            + File.separator + "%s" + File.separator + "mapper" + File.separator + "%sMapper.java", basePath,
                    packagePath, genTable.getClassName());
        } else if ("code-vm/java/service.java.vm".equals(templateName) || "code-vm/java/pagehelper/service.java.vm".equals(templateName)) {
            // The plain and pagehelper service templates write to the same <Class>Service.java
            // path; if both are rendered, the later one in template order overwrites the earlier
            // file.
            filePath = String.format("%s" + File.separator + "src" + File.separator + "main" + File.separator + "java"
                            + File.separator + "%s" + File.separator + "service" + File.separator + "%sService.java", basePath,
                    packagePath, genTable.getClassName());
        } else if ("code-vm/java/controller.java.vm".equals(templateName) || "code-vm/java/pagehelper/controller.java.vm".equals(templateName)) {
            filePath = String.format("%s" + File.separator + "src" + File.separator + "main" + File.separator + "java"
                            + File.separator + "%s" + File.separator + "controller" + File.separator + "%sController.java", basePath
                    , packagePath, genTable.getClassName());

        } else if ("code-vm/xml/mapper.xml.vm".equals(templateName)) {
            // Mapper XML goes under resources/mapper and does not use the package path.
            filePath = String.format("%s" + File.separator + "src" + File.separator + "main" + File.separator + "resources" + File.separator
                    + "mapper" + File.separator + "%sMapper.xml", basePath, genTable.getClassName());
        } else if ("vm/js/api.js.vm".equals(templateName)) {
            // Frontend files go under a ui folder below genPath and are named by business name
            // rather than class name; for example, business name 'user' gives
            // <genPath>/ui/src/api/gen/user.js.
            filePath = String.format("%s" + File.separator + "src" + File.separator + "api" + File.separator + "gen" + File.separator + "%s.js", basePath + "/ui", genTable.getBusinessName());
        } else if ("vm/vue/index.vue.vm".equals(templateName)) {
            filePath = String.format("%s" + File.separator + "src" + File.separator + "views" + File.separator + "gen" + File.separator + "%s" + File.separator + "index.vue", basePath + "/ui", genTable.getBusinessName());
        } else if ("vm/vue/index3.vue.vm".equals(templateName)) {
            // Both Vue templates map to the same index.vue path; when both are rendered, the later
            // one overwrites the earlier.
            filePath = String.format("%s" + File.separator + "src" + File.separator + "views" + File.separator + "gen" + File.separator + "%s" + File.separator + "index.vue", basePath + "/ui", genTable.getBusinessName());
        }
        return filePath;
    }

    /**
     * Both paths are made absolute and normalized, so '.' and '..' segments are resolved before
     * the prefix comparison.
     */
    private boolean isWithinGenPath(File file, GenTable genTable) {
        String basePath = genTable.getGenPath();
        if (basePath.endsWith(File.separator)) {
            basePath = basePath.substring(0, basePath.lastIndexOf(File.separator));
        }
        // An empty genPath, or one that was only a separator and trimmed to '', becomes the root
        // directory.
        Path base = Paths.get(basePath.isEmpty() ? File.separator : basePath).toAbsolutePath().normalize();
        // Path.startsWith compares whole name elements, so '/work/app2/x' does not count as inside
        // '/work/app'.
        return file.toPath().toAbsolutePath().normalize().startsWith(base);
    }

    /**
     * Requires <genPath>/src/main to exist and does not create it, so the target must already be a
     * source project.
     */
    private void checkPath(GenTable genTable) {
        String basePath = genTable.getGenPath();
        if (basePath.endsWith(File.separator)) {
            basePath = basePath.substring(0, basePath.lastIndexOf(File.separator));
        }
        String filePath = String.format("%s" + File.separator + "src" + File.separator + "main", basePath);
        if (!new File(filePath).exists()) {
            throw new RuntimeException("未找到源代码路径，生成失败");
        }
    }
}
