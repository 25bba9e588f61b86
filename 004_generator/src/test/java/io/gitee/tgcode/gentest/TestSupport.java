/*
 * Helpers for the generator tests: one points user.dir at a temporary directory removed when the
 * JVM shuts down, the other builds a GenConfig for package com.example and module shop with Vue
 * paths under the given work path.
 */
package io.gitee.tgcode.gentest;

import io.gitee.tgcode.component.generator.entity.GenConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.util.FileSystemUtils;

/**
 * Test helpers: the generator's working directory and a GenConfig.
 */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Points user.dir (where the generator keeps gen-config.yml) at a new temporary directory, removed at exit.
     */
    static Path tempWorkDir() {
        try {
            Path dir = Files.createTempDirectory("gen-test");
            // Each call replaces user.dir for the whole JVM, so when several test classes call it
            // the last call decides the directory.
            System.setProperty("user.dir", dir.toString());
            // Deletion runs from a shutdown hook, so the directory stays for all tests and goes
            // only at JVM shutdown.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> FileSystemUtils.deleteRecursively(dir.toFile())));
            return dir;
        } catch (IOException e) {
            // Wrapped unchecked so static initializers can call this without a throws clause.
            throw new UncheckedIOException(e);
        }
    }

    static GenConfig config(Path workPath, boolean vue) {
        GenConfig config = new GenConfig();
        config.setPackageName("com.example");
        config.setModuleName("shop");
        config.setWorkPath(workPath.toString());
        config.setGenerateVue3(vue);
        // Vue paths sit under the work path, so the tests find output in vue/views and vue/api.
        config.setVueViewsPath(workPath.resolve("vue/views").toString());
        config.setVueJsPath(workPath.resolve("vue/api").toString());
        return config;
    }
}
