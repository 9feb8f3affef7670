/*
 * Marks a method, visible at runtime, so the request handlers treat calls to it as needing
 * transport security checks.
 */
package com.rentedex.ctp.security.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface TransSecurityAccess {
}
