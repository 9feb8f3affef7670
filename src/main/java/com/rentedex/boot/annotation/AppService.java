package com.rentedex.boot.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an application service. Its validation groups tell bean validation which constraints of a
 * transport object apply when it is created and when it is updated.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AppService {

    interface ValidationGroup {

        interface Create {
        }

        interface Update {
        }
    }
}
