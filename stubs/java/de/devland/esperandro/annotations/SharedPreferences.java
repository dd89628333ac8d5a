// Stand-in for the esperandro library's @SharedPreferences annotation, written for this project.
package de.devland.esperandro.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the SharedPreferences file that backs a preferences interface read through
 * {@link de.devland.esperandro.Esperandro#getPreferences(Class, android.content.Context)}.
 * An empty name (the default) means the application's default preferences file.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SharedPreferences {
    /**
     * No mode member, unlike the library.
     */
    String name() default "";
}
