package org.springframework.beans.factory.support;

import org.springframework.beans.factory.BeanFactory;

/**
 * The bean factory of the program's web application context (CTPWebApplicationContext): a
 * DefaultListableBeanFactory under the context's parent factory.
 */
public class CTPBeanFactory extends DefaultListableBeanFactory {

    public CTPBeanFactory(BeanFactory parentBeanFactory) {
        super(parentBeanFactory);
    }
}
