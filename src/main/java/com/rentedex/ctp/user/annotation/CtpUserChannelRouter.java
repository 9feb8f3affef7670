package com.rentedex.ctp.user.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;


/**
 * CtpUser 扩展 SPI 统一通道路由注解， 需要配置到路由扩展实现类上。
 *
 */
@Target( { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CtpUserChannelRouter {
	/**
	 * 通道路由标识; 此标识需要在其它配置有一致对应体现
     *
	 */
	String value();
}
