package cn.com.brasavio.tools;

/**
 * jar包版本工具
 */
public class BizToolJarVersionUtils {

    private BizToolJarVersionUtils() {
    }

    /**
     * The Implementation-Version in the manifest of the jar that holds the class, or null.
     */
    public static String getJarVersion(Class<?> clazz) {
        Package pkg = clazz.getPackage();
        return pkg == null ? null : pkg.getImplementationVersion();
    }

    /**
     * Compares dotted versions part by part (a missing part counts as 0; a suffix such as
     * "-SNAPSHOT" is ignored). Null when either version cannot be read.
     */
    public static Boolean isJarVersionEqualOrGreaterThan(String version, String baseVersion) {
        int[] current = parse(version);
        int[] base = parse(baseVersion);
        if (current == null || base == null) {
            return null;
        }
        for (int i = 0; i < Math.max(current.length, base.length); i++) {
            int c = i < current.length ? current[i] : 0;
            int b = i < base.length ? base[i] : 0;
            if (c != b) {
                return c > b;
            }
        }
        return true;
    }

    private static int[] parse(String version) {
        if (version == null) {
            return null;
        }
        String[] parts = version.trim().split("-", 2)[0].split("\\.");
        int[] numbers = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return numbers;
    }
}
