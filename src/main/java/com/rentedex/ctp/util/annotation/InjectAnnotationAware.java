/*
 * Injects beans into fields marked with Inject, using the field index built by the annotation
 * factory. For each indexed field it fetches the owning bean by name, unwraps it with
 * AOPProxyUtil.getTarget, and looks up the value by the field's name or, when a Named annotation
 * is present, by its value. A failure on one field is logged and the loop moves on to the next.
 */
package com.rentedex.ctp.util.annotation;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;

import javax.inject.Named;

import org.apache.commons.logging.Log;
import org.springframework.util.ReflectionUtils;

public class InjectAnnotationAware extends AbstractSystemInitializer implements AnnotationAware {
	private static final Log log = CtpLogFactory.getLog(InjectAnnotationAware.class);
	private AnnotationFactory annotationFactory;

	@Override
	public void setAnnotationFactory(AnnotationFactory annotationFactory) {
		this.annotationFactory = annotationFactory;
	}
	@Override
	public void initialize() {
		new HashMap<>();
		// Null when no Inject field was indexed or the scan has not finished, in which case
		// nothing is injected.
		Set<FieldAnnotation> fieldAnnotation = annotationFactory.getAnnotationOfField(Inject.class);
		if (fieldAnnotation!=null) {
			for (FieldAnnotation annotation : fieldAnnotation) {
				try {
					
					String beanName = annotation.getBeanName();
					Field field = annotation.getField();
					Object bean = AppContext.getBean(beanName);
					if (bean != null) {
						Object b = AOPProxyUtil.getTarget(bean);
						String fieldName = field.getName();
						Annotation[] annotations=field.getAnnotations();
						for (Annotation anno : annotations) {
							if(anno.annotationType()==Named.class){
								Named n = (Named)anno;
								fieldName = n.value();
								break;
							}
						}
						// For example, a field named userManager that carries @Named("orgManager")
						// is filled from the bean orgManager; a null lookup leaves the field
						// unchanged.
						Object value = AppContext.getBean(fieldName);
						if(value != null){
							//通过反射来设置值，对变量的类型没有严格要求
							ReflectionUtils.makeAccessible(field);
							ReflectionUtils.setField(field,b, value);
						}
					}
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		}
	}

	@Override
	public void destroy() {

	}

	@Override
	public int getSortOrder() {
		return -7;
	}

}
