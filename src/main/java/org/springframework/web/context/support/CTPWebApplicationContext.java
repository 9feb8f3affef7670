/*
 * An XML web application context whose bean factory is a CTPBeanFactory, created over the same
 * internal parent bean factory.
 */
package org.springframework.web.context.support;

import org.springframework.beans.factory.support.CTPBeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

public class CTPWebApplicationContext extends XmlWebApplicationContext {
	@Override
	protected DefaultListableBeanFactory createBeanFactory() {
		return new CTPBeanFactory(getInternalParentBeanFactory());
	}
}
