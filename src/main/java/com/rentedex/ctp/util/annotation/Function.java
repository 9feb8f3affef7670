/*
 * Runtime annotation for methods and types describing a custom function; @Inherited makes a
 * class-level use visible on subclasses too, though not on overriding methods.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记可以在流程节点上使用的自定义方法.
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE })
@Inherited
public @interface Function {
    
    /**
     * 本地化用，例如inc
     */
    public String aliases() default "";

    /**
     * 显示用，例如返回一个值[增加]
     */
    public String title();

    /**
     * 描述，用于提示：例如：返回 TODAY() 的值
     */
    public String description();

    // Required, like title and description, while aliases and templateCode have defaults.
    public String category();
    
    // Empty string when not given.
    public String templateCode() default "";
}
