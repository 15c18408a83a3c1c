package com.valmelia.booking.lib.utils.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Takes a field out of reflective JSON mapping: it is read only with read = true and written only
 * with write = true. name is the JSON key under which a hand-written adapter maps the field. On a
 * class, the class is never mapped.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface CustomJsonRule {

    String name() default "";

    boolean read() default false;

    boolean write() default false;
}
