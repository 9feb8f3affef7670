/*
 * Builds Ajax whitelist entries from AjaxAccess annotations at startup and hands them to the
 * shared ajaxAccessInterceptor bean. Each annotated bean name maps to a list: a class-level
 * annotation adds "*", and each annotated method adds its name. The list can hold duplicates,
 * which the interceptor's set collapses with a debug log. init adds to the entries that XML
 * definitions load rather than replacing them.
 */
package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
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
import org.apache.commons.logging.LogFactory;

public class AjaxAccessAnnotationAware extends AbstractSystemInitializer implements AnnotationAware{
    private static final Log logger = LogFactory.getLog(AjaxAccessAnnotationAware.class);
    
	private AnnotationFactory annotationFactory;

	public void setAnnotationFactory(AnnotationFactory annotationFactory) {
		this.annotationFactory = annotationFactory;
	}

	public void initialize() {
		Map<String, List<String>> ajaxMap = new HashMap<String, List<String>>();
		Set<MethodAnnotation> methodAnnotation = this.annotationFactory.getAnnotationOfMethod(AjaxAccess.class);
		Set<ClassAnnotation> classAnnotations = this.annotationFactory.getAnnotationOfClass(AjaxAccess.class);
		// Class annotations are handled first, so a bean's "*" entry comes before its method names
		// in the list.
		if (classAnnotations != null) {
			for (ClassAnnotation classAnnotation : classAnnotations) {
				String beanName = classAnnotation.getBeanName();
				List<String> s = ajaxMap.get(beanName);
				if(s == null){
					s = new ArrayList<String>();
					ajaxMap.put(beanName, s);
					
				}
				s.add("*");
			}
		}
		if (methodAnnotation != null) {
			for (MethodAnnotation annotation : methodAnnotation) {
				// A failure reading one method annotation is logged, and only that annotation is
				// skipped.
				try {
					String beanName = annotation.getBeanName();
					String methodName = annotation.getMethodName();
					if (ajaxMap.containsKey(beanName)) {
						ajaxMap.get(beanName).add(methodName);
					} else {
						List<String> methodNameList = new ArrayList<String>();
						methodNameList.add(methodName);
						ajaxMap.put(beanName, methodNameList);
					}
				}catch(Exception e) {

				    logger.error(e.getMessage(), e);
				    
					continue;
				}
			}

		}
		// The interceptor is looked up by name in the application context, so it must be
		// registered there before this runs.
		AjaxAccessInterceptor interceptor = (AjaxAccessInterceptor)AppContext.getBean("ajaxAccessInterceptor");
		interceptor.init(ajaxMap);
	}

	public void destroy() {
	}

	public int getSortOrder() {
		// Sort value -7, lower than the -5 of NeedlessCheckLoginAnnotationAware.
		return -7;
	}
}
