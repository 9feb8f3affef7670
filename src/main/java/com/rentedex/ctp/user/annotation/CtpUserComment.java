/*
 * Runtime-retained annotation that attaches a free-text note to a type, method or field, and can
 * be repeated on the same element.
 */
package com.rentedex.ctp.user.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;


/**
 * 注释或者解释, 使整个代码易于理解
 */
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Repeatable(CtpUserComments.class)
public @interface CtpUserComment {
    // The note text has no default, so every use must supply it.
    String value();
}
