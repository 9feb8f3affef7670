package com.rentedex.boot.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes one field of a transport object (DTO): its meaning, an example value, and whether it
 * is left out of the published description.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface DtoAttribute {

    String value();

    String example() default "";

    boolean hidden() default false;
}
