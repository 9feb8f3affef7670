/*
 * Runtime-retained marker for types, methods or fields that lists source enum values through
 * value, empty by default, plus an ignoreUnknown flag that defaults to false.
 */
package com.rentedex.ctp.report.chart2.annotation;

import com.rentedex.ctp.report.chart2.enums.SourceEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ChartIgnoreSources {
    public SourceEnum[] value() default {};
    
    public boolean ignoreUnknown() default false;
}
