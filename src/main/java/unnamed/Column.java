/*
 * Runtime-retained field annotation that carries nullable and unique flags, both false by default,
 * and is read by ColumnScanner through reflection.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean nullable() default false;

    boolean unique() default false;
}
