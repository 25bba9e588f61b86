package io.gitee.tgcode.component.generator.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YmlUtils {
    private final String ymlPath;

    private YmlUtils(String ymlPath) {
        this.ymlPath = ymlPath;
    }

    public static YmlUtils openYml(String ymlPath) {
        return new YmlUtils(ymlPath);
    }

    public <T> void writeYml(T t, String headerNote) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // 设置缩进
        options.setIndentWithIndicator(true);
        // List dashes sit two spaces in from their parent key.
        options.setIndicatorIndent(2);
        Yaml yaml = new Yaml(options);
        // dumpAsMap writes no root class tag, so loadAs can read the file back.
        String res = yaml.dumpAsMap(t);
        // Overwrites any existing file, in UTF-8 as it is read back; write failures are printed, not thrown.
        try (FileWriter fileWriter = new FileWriter(ymlPath, StandardCharsets.UTF_8)) {
            fileWriter.write(headerNote + res);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public <T> T readYml(Class<T> clazz) {
        Yaml yaml = new Yaml();
        try (InputStream inputStream = Files.newInputStream(new File(ymlPath).toPath())) {
            return yaml.loadAs(inputStream, clazz);
        } catch (Exception e) {
            // a missing file silently yields null; any other failure is thrown, so the file is not overwritten
            if (e instanceof NoSuchFileException) {

            } else {
                throw new IllegalStateException(e);
            }
        }
        // A missing file ends here, so callers see only null.
        return null;
    }
}
