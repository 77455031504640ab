// Stand-in for the host server's API: descriptor of a plug-in class.
package com.inet.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface PluginInfo {
    String id();

    String dependencies() default "";

    String initAfter() default "";

    String optionalDependencies() default "";

    String internal() default "";

    String version();

    String group() default "";

    String flags() default "";

    String packages() default "";

    String icon() default "";
}
