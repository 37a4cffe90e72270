/*
 * Stand-in for the boot extension's version holder: the Implementation-Version of the jar that
 * holds it, or null where none is known.
 */
package cn.com.duibaboot.ext.autoconfigure;

public final class TalrevexBootVersion {

    private TalrevexBootVersion() {
    }

    public static String getVersion() {
        return TalrevexBootVersion.class.getPackage().getImplementationVersion();
    }
}
