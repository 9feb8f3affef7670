/*
 * Runtime annotation for types only, giving a name, an input count and a return type; @Inherited
 * lets subclasses report it as well.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface FunctionCategory {
    
    /**
     * Required, as are all three elements; none has a default.
     */
    public String name();

    /**
     * 参数个数
     */
    public int inputCount();

    /**
     * 返回类型：
     * 支持Integer,Double，String,Bool,void,Date
     * 特殊参数  Object 可接收任意类型的参数
     */
    public Class returnType();

    
}
