// Stand-in for the esperandro library's @Default annotation, written for this project.
package de.devland.esperandro.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Value a preference getter returns while nothing is stored under its key. Only the member that
 * matches the getter's return type is read; without the annotation a getter returns false, 0 or
 * null.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Default {
    boolean ofBoolean() default false;

    int ofInt() default 0;

    long ofLong() default 0L;

    float ofFloat() default 0f;

    String ofString() default "";
}
