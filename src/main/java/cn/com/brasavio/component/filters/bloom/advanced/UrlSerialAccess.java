/*
 * Names the path that AccessWithAnnotionInterceptor checks for a prior visit before an annotated
 * handler method runs, given either in value or in its alias needAccess. The annotation is kept at
 * runtime so it can be read by reflection.
 */
package cn.com.brasavio.component.filters.bloom.advanced;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface UrlSerialAccess {

    /**
     * 需要验证有序访问的接口，固定配置，写死的
     */
    @AliasFor("needAccess")
    String value() default "";

    @AliasFor("value")
    String needAccess() default "";


}
