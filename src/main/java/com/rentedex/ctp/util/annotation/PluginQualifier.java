/*
 * Marks an injected field as tied to a named plugin: the field is injected only if that plugin is
 * present, and never counts as required.
 */
package com.rentedex.ctp.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * PluginQualifier 根据启动的插件来决定是否注入某些对象。<br/>
 * 注意，当使用了这个注解，Inject的required属性值将设置无效！
 *
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PluginQualifier {

	String pluginName();

}
