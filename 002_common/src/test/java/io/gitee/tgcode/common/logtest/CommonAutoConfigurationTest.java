/*
 * Checks that CommonAutoConfiguration is listed in the jar's auto-configuration imports. It then
 * uses ApplicationContextRunner to check that the default LogService and LogUserService beans
 * appear only when the context defines none of its own. The second run registers a mock LogService
 * and a lambda LogUserService and expects exactly those, with no default implementation beside
 * them.
 */
package io.gitee.tgcode.common.logtest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

import io.gitee.tgcode.common.CommonAutoConfiguration;
import io.gitee.tgcode.common.log.entity.LogUser;
import io.gitee.tgcode.common.service.LogService;
import io.gitee.tgcode.common.service.LogUserService;
import io.gitee.tgcode.common.service.impl.DefaultLogServiceImpl;
import io.gitee.tgcode.common.service.impl.DefaultLogUserServiceImpl;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.context.annotation.ImportCandidates;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/** The jar registers CommonAutoConfiguration; its default log beans back off for the application's own. */
class CommonAutoConfigurationTest {

    /**
     * Each run starts a new context from this base, and withBean returns a new runner, so the two
     * runs below do not affect each other.
     */
    private final ApplicationContextRunner runner =
            new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(CommonAutoConfiguration.class));

    @Test
    void defaultsOnlyWithoutOwnBeans() {
        // ImportCandidates reads the AutoConfiguration imports files on the class path, which is
        // how Spring Boot finds the configuration without a component scan.
        assertThat(ImportCandidates.load(AutoConfiguration.class, getClass().getClassLoader()))
                .contains(CommonAutoConfiguration.class.getName());
        runner.run(ctx -> {
            assertThat(ctx).hasSingleBean(LogService.class).hasSingleBean(LogUserService.class);
            assertThat(ctx.getBean(LogService.class)).isInstanceOf(DefaultLogServiceImpl.class);
            assertThat(ctx.getBean(LogUserService.class)).isInstanceOf(DefaultLogUserServiceImpl.class);
        });
        LogService own = mock(LogService.class);
        // The inner lambda is the LogUserService itself, so getLoginUser yields a user named own.
        runner.withBean(LogService.class, () -> own)
                .withBean(LogUserService.class, () -> () -> new LogUser("u1", "own"))
                .run(ctx -> {
                    assertThat(ctx).hasSingleBean(LogService.class).hasSingleBean(LogUserService.class)
                            .doesNotHaveBean(DefaultLogServiceImpl.class).doesNotHaveBean(DefaultLogUserServiceImpl.class);
                    assertThat(ctx.getBean(LogService.class)).isSameAs(own);
                    assertThat(ctx.getBean(LogUserService.class).getLoginUser().getName()).isEqualTo("own");
                });
    }
}
