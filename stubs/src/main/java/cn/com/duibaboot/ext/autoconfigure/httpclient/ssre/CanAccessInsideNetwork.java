/*
 * Stand-in for the boot extension's marker of an HTTP client that may call the inside network.
 */
package cn.com.duibaboot.ext.autoconfigure.httpclient.ssre;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CanAccessInsideNetwork {
}
