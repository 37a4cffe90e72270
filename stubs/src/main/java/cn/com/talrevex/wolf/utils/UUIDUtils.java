/*
 * Stand-in for the utility library's UUID helper: a random UUID without dashes.
 */
package cn.com.talrevex.wolf.utils;

import java.util.UUID;

public final class UUIDUtils {

    private UUIDUtils() {
    }

    public static String createUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
