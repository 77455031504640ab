// Stand-in for the host server's API: null-ness marker, also allowed on type uses.
package javax.annotation;

import static java.lang.annotation.ElementType.*;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention( RetentionPolicy.CLASS )
@Target( { TYPE_USE, METHOD, FIELD, PARAMETER, LOCAL_VARIABLE, TYPE_PARAMETER } )
public @interface Nullable {
}
