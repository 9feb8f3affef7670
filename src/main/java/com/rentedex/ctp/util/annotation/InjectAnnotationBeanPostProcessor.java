/*
 * Fills fields marked with this package's Inject or with javax.inject.Inject before each bean's
 * initialization callbacks. postProcessBeforeInitialization walks the class and its superclasses,
 * picks a bean name per field, and calls doInject, which looks the bean up by name, then by field
 * type, and sets the field reflectively.
 */
package com.rentedex.ctp.util.annotation;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.commons.logging.Log;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.Ordered;
import org.springframework.util.ReflectionUtils;

public class InjectAnnotationBeanPostProcessor implements BeanFactoryAware, BeanPostProcessor, Ordered{
	
	private static final Log log = CtpLogFactory.getLog(InjectAnnotationBeanPostProcessor.class);
	/**
	 * Test mode comes from the ctp.mode.test system property and suppresses required-field errors.
	 */
	private final boolean isTestUnit = "true".equals(System.getProperty("ctp.mode.test"));

	private ConfigurableListableBeanFactory beanFactory;

	public int getOrder() {
		return 0;
	}

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = (ConfigurableListableBeanFactory) beanFactory;
	}

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		Class<?> clazz = bean.getClass();
        // The loop climbs up to Object, so inherited private fields are injected too.
        do {
        	Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(Inject.class)) {
                    // Static marked fields abort bean creation with IllegalStateException instead
                    // of being skipped.
                    if (Modifier.isStatic(field.getModifiers())) {
                        throw new IllegalStateException("@com.rentedex.ctp.util.annotation.Inject annotation is not supported on static fields");
                    }
                    Inject mateData = field.getAnnotation(Inject.class);
                    
                    String targetFieldName = mateData.beanName();
                   	if (Strings.isBlank(targetFieldName)) {
               			targetFieldName = field.getName();
               		}
                    doInject(bean, beanName, field, mateData.required(), targetFieldName);
                } else if (field.isAnnotationPresent(javax.inject.Inject.class)) {
                	if (Modifier.isStatic(field.getModifiers())) {
                        throw new IllegalStateException("@javax.inject.Inject annotation is not supported on static fields");
                    }
                    String targetFieldName = field.getName();
                    // javax.inject.Inject carries no name or required attribute here, so the field
                    // name is used and the field counts as required.
                    doInject(bean, beanName, field, true, targetFieldName);
                }
            }
            clazz = clazz.getSuperclass();
        } while (clazz != null);
		
		return bean;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}

	private void doInject(Object bean, String beanName, Field field, boolean isRequired, String targetFieldName) {
		// A PluginQualifier makes the field optional, and if its plugin is not loaded the field is
		// left untouched with nothing logged.
		if(field.isAnnotationPresent(PluginQualifier.class)) {
			isRequired = false;
			// 设置了 plugin，则看是否装载此插件，没有则直接返回，不报错
			PluginQualifier mateData = field.getAnnotation(PluginQualifier.class);
			if(!SystemEnvironment.hasPlugin(mateData.pluginName())) {
				return;
			}
		}
		Object value = null;
		Exception e1 = null, e2 = null;
		try {
			// Name lookup: a missing bean throws and is kept in e1; a bean of an unassignable type
			// only logs a warning and leaves value null.
			Object beanByName = beanFactory.getBean(targetFieldName);
			if (beanByName != null) {
				Class<?> beanbyNameClass = beanByName.getClass();
				if (beanbyNameClass.isInstance(field.getType()) || field.getType().isAssignableFrom(beanbyNameClass)) {// 注入正式使用的bean
					value = beanByName;
				} else {
					log.warn(beanName + "#" + targetFieldName + ", required type[" + field.getType().getName() + "] but [" + beanByName.getClass().getName() + "]");
				}
			}
		} catch(Exception e) {
			if(log.isDebugEnabled())
				log.debug(e.getMessage());
			e1 = e;
			devLog(e);
		}
		if(value == null) {
			try {
				// Fallback lookup by field type; an error, such as no bean or several beans of
				// that type, is kept in e2.
				value = beanFactory.getBean(field.getType());	//根据Bean类匹配该默认实现
			}catch(Exception e) {
				e2 = e;
				devLog(e);
			}
		}
		if(value == null) {
			// Required-field errors are reported only outside test mode, with plugins loaded
			// synchronously, in suite deploy mode; otherwise a missing bean is just a warning.
			if ( (!this.isTestUnit) && !AppContext.isAsynLoadPlugins() && SystemEnvironment.isSuitDeployMode()) {
				if (isRequired) {
					String msg = "required field " + beanName + "#" + targetFieldName + "[" + field.getType().getName() + "] not found";
					log.error(msg);
					if(e1 != null) {
						log.error(e1.getLocalizedMessage(), e1);
					}
					if(e2 != null) {
						log.error(e2.getLocalizedMessage(), e2);
					}
					// Only dev mode turns the error into a BeanInitializationException; elsewhere
					// the bean is created with the field unset.
					if(SystemEnvironment.isDev())
						throw new BeanInitializationException(msg);
				} else {
					log.warn("ignore field inject " + beanName + "#" + targetFieldName + "[" + field.getType().getName() + "]");
				}
			}else {
				log.warn("ignore field inject " + beanName + "#" + targetFieldName + "[" + field.getType().getName() + "]");
			}
			return;
		}

		try {
			// makeAccessible lets private fields be set; a failure here is logged and does not
			// stop bean creation.
			ReflectionUtils.makeAccessible(field);
			field.set(bean, value);
		} catch (Exception e) {
			log.error("inject field " + beanName + "#" + targetFieldName + "[" + field.getType().getName() + "] error!", e);
		}
	}
	
	private void devLog(Exception e) {
		// Lookup errors are not logged here while plugins load asynchronously; dev mode logs the
		// stack trace and test mode only a warning message.
		if(AppContext.isAsynLoadPlugins())
			return;
		if(SystemEnvironment.isDev()) {
			log.error(e.getLocalizedMessage(), e);
		}else if(isTestUnit) {
			log.warn(e.getLocalizedMessage());
		}
	}
}
