/*
 * Container annotation that holds repeated CtpUserComment notes placed on one type, method or
 * field.
 */
package com.rentedex.ctp.user.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CtpUserComments {
    // Must return an array of CtpUserComment for Java to accept this as the container.
    CtpUserComment[] value();
}
