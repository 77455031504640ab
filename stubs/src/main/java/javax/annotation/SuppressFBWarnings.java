// Stand-in for the host server's API: suppresses static-analysis warnings (matched by simple name).
package javax.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.CLASS )
public @interface SuppressFBWarnings {
    String[] value() default {};

    String justification() default "";
}
