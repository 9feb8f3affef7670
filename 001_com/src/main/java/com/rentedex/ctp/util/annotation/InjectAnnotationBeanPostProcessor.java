/*
 * Fills fields marked with the project's @Inject or javax.inject.Inject on every Spring bean
 * before its init callbacks run. postProcessBeforeInitialization walks the bean's class and each
 * superclass, picks a lookup name per annotated field and hands it to doInject. doInject asks the
 * bean factory first by name and then by field type, and honours @PluginQualifier. It then uses
 * the runtime mode to decide whether a missing bean is ignored, logged or fatal. setBeanFactory
 * must have run before any bean is processed.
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

public class InjectAnnotationBeanPostProcessor implements BeanFactoryAware, BeanPostProcessor, Ordered {
	private static final Log log = CtpLogFactory.getLog(InjectAnnotationBeanPostProcessor.class);
	/**
	 * Read once per instance from the system property ctp.mode.test; when true, a missing bean
	 * only produces a warning and devLog reports lookup errors as warnings.
	 */
	private final boolean isTestUnit = "true".equals(System.getProperty("ctp.mode.test"));
	
	private ConfigurableListableBeanFactory beanFactory;

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		// The cast throws ClassCastException if the factory handed over is not a
		// ConfigurableListableBeanFactory.
		this.beanFactory = (ConfigurableListableBeanFactory) beanFactory;
	}

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {

		// 遍历bean及其父类上所有的field,如果field上有inject注解,那么就要将注解上标注的bean注入进去

		// 获取bean中全部的field.
		Class<?> clazz = bean.getClass();
		// The walk goes up to and including Object, so annotated private fields declared in
		// superclasses are injected too, each class's fields before its parent's.
		for (; clazz != null; clazz = clazz.getSuperclass()) {

			Field[] fields = clazz.getDeclaredFields();
			String targetFieldName;

			for (Field field : fields) {
				if (field.isAnnotationPresent(Inject.class)) {

					if (Modifier.isStatic(field.getModifiers())) {
						// 静态属性自动注入不适用
						throw new IllegalStateException("@" + Inject.class.getName() + " annotation is not supported on static fields");
					}
					Inject mateData = field.getAnnotation(Inject.class);
					// 注解上指定的bean名称,未指定时使用字段名.
					String beanName2 = mateData.beanName();
					targetFieldName = beanName2;
					// A blank beanName, e.g. @Inject with beanName "" on a field userService,
					// makes the lookup name userService.
					if (Strings.isBlank(beanName2)) {
						targetFieldName = field.getName();
					}
					doInject(bean, beanName, field, mateData.required(), targetFieldName);
				} else if (field.isAnnotationPresent(javax.inject.Inject.class)) {

					if (Modifier.isStatic(field.getModifiers())) {
						// 静态属性自动注入不适用
						throw new IllegalStateException("@javax.inject.Inject annotation is not supported on static fields");
					}

					// javax.inject.Inject carries no name or required attribute, so the field name
					// is the lookup name and the field always counts as required.
					targetFieldName = field.getName();
					//不识别 required 注解.
					doInject(bean, beanName, field, true, targetFieldName);
				}
			}
		}
		return bean;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}

	/**
	 * 向字段注入bean, 先按名称查找, 找不到时再按类型查找.
	 */
	private void doInject(Object bean, String beanName, Field field, boolean isRequired, String targetFieldName) {

		// A plugin-qualified field is never required, and is left untouched when the named plugin
		// is not present.
		if (field.isAnnotationPresent(PluginQualifier.class)) {
			isRequired = false;
			PluginQualifier mateData = field.getAnnotation(PluginQualifier.class);
			if (!SystemEnvironment.hasPlugin(mateData.pluginName()))
				return;
		}

		Object value = null;

		Exception e1 = null;
		Exception e2 = null;

		// A by-name lookup failure is kept in e1 rather than rethrown, so the by-type lookup below
		// still runs.
		try {
			// 按名称获取bean.
			Object name2Bean = beanFactory.getBean(targetFieldName);
			if (name2Bean != null) {
				if (!name2Bean.getClass().isInstance(field.getType())) {

					// A bean is used only if its class is assignable to the field's type; any
					// other bean under that name is logged, and the type lookup below takes over.
					if (field.getType().isAssignableFrom(name2Bean.getClass())) {
						// beanName对应的bean是字段类型的子类时才可注入.
						value = name2Bean;
					} else {
						log.warn("beanName:(" + field.getType().getName() + ")[" + targetFieldName + "],but class is: " + name2Bean.getClass().getName());
					}
				} else {
					value = name2Bean;
				}
			}
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug(e.getMessage());
			}
			e1 = e;
			devLog(e);
		}
		//有些类配置的bean名称和beanName不一致, 会导致找不到, 再按照类名获取一次
		if (value == null) {
			try {
				// getBean(Class) fails when there is no bean of that type or more than one, and
				// that failure is kept in e2.
				value = beanFactory.getBean(field.getType());
			} catch (Exception e) {
				e2 = e;
				devLog(e);
			}
		}
		if (value == null) {

			// 就表明这样未注入bean.
			// 如果标注了required，开发模式下抛出BeanInitializationException, 否则记录警告.
			if (isTestUnit || AppContext.isAsynLoadPlugins() || !SystemEnvironment.isSuitDeployMode()) {
				log.warn("ignore field " + targetFieldName + " inject, beanName: " + beanName);
			} else {
				if (isRequired) {
					// required 需要实例注入的错误抛出正常的错误.
					if (e1 != null) {
						log.error(e1.getLocalizedMessage(), e1);
					}
					if (e2 != null) {
						log.error(e2.getLocalizedMessage(), e2);
					}
					String msg = "required field " + field.getName() + " not found ! beanName : " + beanName;
					// Only dev mode aborts bean creation; in other modes the missing required bean
					// is logged after both lookup errors.
					if (SystemEnvironment.isDev()) {
						// 测试或开发时需要测试出来
						throw new BeanInitializationException(msg);
					} else {
						log.warn(msg);
					}
				} else {
					log.warn("ignore field " + targetFieldName + " inject, beanName: " + beanName);
				}
			}
			return;
		}
		try {
			// 可以注入.
			ReflectionUtils.makeAccessible(field);
			// Errors here are logged and not thrown, so the bean goes on initialising with the
			// field unset.
			field.set(bean, value);
		} catch (Exception e) {
			log.error("inject field " + field.getName() + " error!, beanName : " + beanName, e);
		}
	}

	/**
	 * Reports lookup failures by mode: nothing while plugins load asynchronously, a full stack
	 * trace in dev mode, a message-only warning in unit-test mode, and nothing otherwise.
	 */
	private void devLog(Exception e) {
		if (AppContext.isAsynLoadPlugins()) {
			// 异步加载插件时不记录.
			return;
		}
		if (SystemEnvironment.isDev()) {
			//开发模式下要报警.
			log.error(e.getLocalizedMessage(), e);
		} else if (isTestUnit) {
			//单元测试只记录警告
			log.warn(e.getLocalizedMessage());
		}
	}

}
