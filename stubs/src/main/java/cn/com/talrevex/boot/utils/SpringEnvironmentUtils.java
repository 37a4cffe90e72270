/*
 * Stand-in for the boot extension's SpringEnvironmentUtils: tells the running env from the active
 * Spring profiles (dev, test, pre, prod) of the last started application context.
 */
package cn.com.talrevex.boot.utils;

import java.util.Arrays;

import org.springframework.core.env.Environment;

public final class SpringEnvironmentUtils {

    private static volatile Environment environment;

    private SpringEnvironmentUtils() {
    }

    public static void setEnvironment(Environment env) {
        environment = env;
    }

    public static boolean isDevEnv() {
        return isProfileActive("dev");
    }

    public static boolean isTestEnv() {
        return isProfileActive("test");
    }

    public static boolean isPreEnv() {
        return isProfileActive("pre");
    }

    public static boolean isProdEnv() {
        return isProfileActive("prod");
    }

    private static boolean isProfileActive(String profile) {
        Environment env = environment;
        return env != null && Arrays.asList(env.getActiveProfiles()).contains(profile);
    }
}
