package com.rentedex.ctp.util.annotation;

import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;

/**
 * 取 Spring AOP 代理背后的目标对象（多层代理逐层取出）；不是代理时原样返回。
 */
public class AOPProxyUtil {

	public static Object getTarget(Object bean) throws Exception {
		Object target = bean;
		while (AopUtils.isAopProxy(target) && target instanceof Advised) {
			Object next = ((Advised) target).getTargetSource().getTarget();
			if (next == null || next == target) {
				break;
			}
			target = next;
		}
		return target;
	}
}
