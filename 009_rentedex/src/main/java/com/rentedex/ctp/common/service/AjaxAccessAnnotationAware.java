/*
 * Gathers the @AjaxAccess annotations that the annotation factory reports into a map from bean
 * name to allowed method names, then hands that map to the "ajaxAccessInterceptor" bean. A
 * class-level annotation adds the wildcard "*" for its bean, and the interceptor reads that as
 * allowing every method of the bean. Method-level annotations add single method names. The factory
 * must be set through the setter before initialize runs.
 */
package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.annotation.AnnotationAware;
import com.rentedex.ctp.util.annotation.AnnotationFactory;
import com.rentedex.ctp.util.annotation.ClassAnnotation;
import com.rentedex.ctp.util.annotation.MethodAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class AjaxAccessAnnotationAware extends AbstractSystemInitializer implements AnnotationAware {
	
	private static final Log	logger	= CtpLogFactory.getLog(AjaxAccessAnnotationAware.class);
	private AnnotationFactory	annotationFactory;
	
	public void setAnnotationFactory(AnnotationFactory annotationFactory) {
		this.annotationFactory = annotationFactory;
	}
	
	@Override
	public void initialize() {
		Map<String, List<String>> ajaxMap = new HashMap<String, List<String>>();
		Set<MethodAnnotation> methodAnnotation = annotationFactory.getAnnotationOfMethod(AjaxAccess.class);
		Set<ClassAnnotation> classAnnotations = annotationFactory.getAnnotationOfClass(AjaxAccess.class);
		// Class annotations go in first, so a bean with both kinds ends up with the wildcard ahead
		// of its methods, e.g. {"orderService": ["*", "save"]}.
		if(classAnnotations != null) {
			for(ClassAnnotation classAnnotation : classAnnotations) {
				String beanName = classAnnotation.getBeanName();
				List<String> existing = ajaxMap.get(beanName);
				if(existing == null) {
					existing = new ArrayList<String>();
					ajaxMap.put(beanName, existing);
				}
				existing.add("*");
			}
		}
		if(methodAnnotation != null) {
			for(MethodAnnotation annotation : methodAnnotation) {
				// An error on one method annotation is logged and skipped, so the other
				// annotations are still registered.
				try {
					String beanName = annotation.getBeanName();
					String methodName = annotation.getMethodName();
					if(ajaxMap.containsKey(beanName)) {
						ajaxMap.get(beanName).add(methodName);
					} else {
						List<String> methodNameList = new ArrayList<String>();
						methodNameList.add(methodName);
						ajaxMap.put(beanName, methodNameList);
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		// The interceptor's init adds to its existing whitelist rather than replacing it, so these
		// entries sit alongside the XML-defined ones that AjaxInitializer loads.
		AjaxAccessInterceptor interceptor = (AjaxAccessInterceptor) AppContext.getBean("ajaxAccessInterceptor");
		interceptor.init(ajaxMap);
	}
	
	@Override
	public void destroy() {
		
	}
	
	@Override
	public int getSortOrder() {
		return -7;
	}
}
