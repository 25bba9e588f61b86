/*
 * Encrypts text with Jasypt, using the jasypt.encryptor settings read from the classpath file
 * default-application.yml. Each call to encode reads the file again, takes the password, algorithm
 * and IV generator class name, and passes them to a stateless Jasypt service. That service returns
 * the ciphertext.
 */
package io.gitee.tgcode.common.utils;

import java.util.Map;

import org.jasypt.intf.service.JasyptStatelessService;
import org.springframework.util.ResourceUtils;
import org.yaml.snakeyaml.Yaml;

/**
 * jasypt加密
 *
 */
public class JasyptEncodeUtils {


    /**
     * jasypt 加密
     *
     * @param content 內容明文
     * @return 加密后密文
     */
    public static String encode(String content) {
        Map encryptor = readYml();
        // Values are cast to String, so a key written in the YAML as a number or another non-text
        // type throws ClassCastException.
        String password = (String) encryptor.get("password");
        String algorithm = (String) encryptor.get("algorithm");
        String ivGeneratorClassname = (String) encryptor.get("iv-generator-classname");
        JasyptStatelessService service = new JasyptStatelessService();
        // Only the password, algorithm and IV generator class name are supplied; every other
        // argument is null, which leaves those options to the service's own defaults.
        return service.encrypt(content, password, null, null, algorithm, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, ivGeneratorClassname, null, null);
    }

    /**
     * 读取default-application.yml文件
     *
     * @return jasypt配置
     */
    private static Map readYml() {
        Yaml yaml = new Yaml();
        try {
            Map<String, Object> stringObjectMap = yaml.load(ResourceUtils.getURL("classpath:default-application.yml").openStream());
            // The file must contain a nested jasypt then encryptor section; the result is that
            // inner map.
            return (Map) ((Map) stringObjectMap.get("jasypt")).get("encryptor");
        } catch (Exception e) {
            // Any failure, including a missing file or section, is thrown with its cause.
            throw new IllegalStateException(e);
        }
    }
}
