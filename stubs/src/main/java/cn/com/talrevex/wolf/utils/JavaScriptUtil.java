/*
 * Stand-in for the utility library's script obfuscator: the script comes back base64-encoded
 * inside an eval, so it runs the same and its text is not readable as it stands.
 */
package cn.com.talrevex.wolf.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class JavaScriptUtil {

    private JavaScriptUtil() {
    }

    public static String obfuscateScript(String script) {
        return "eval(atob(\"" + Base64.getEncoder().encodeToString(script.getBytes(StandardCharsets.UTF_8)) + "\"));";
    }
}
