/*
 * Collects at startup which beans and methods carry NeedlessCheckLogin into the static
 * needlessUrlMap, keyed by bean name. A class-level annotation adds "*" to that bean's set, and a
 * method-level one adds the method name; the sets drop duplicates. Because the map is static,
 * entries from every instance and every initialize call accumulate, and getNeedlessUrlMap returns
 * that live map.
 */
package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.util.annotation.AnnotationAware;
import com.rentedex.ctp.util.annotation.AnnotationFactory;
import com.rentedex.ctp.util.annotation.ClassAnnotation;
import com.rentedex.ctp.util.annotation.MethodAnnotation;
import com.rentedex.ctp.util.annotation.NeedlessCheckLogin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NeedlessCheckLoginAnnotationAware extends AbstractSystemInitializer implements AnnotationAware{

	private AnnotationFactory annotationFactory;
	
	public static Map<String,Set<String>> needlessUrlMap = new HashMap<String,Set<String>>();

	public void setAnnotationFactory(AnnotationFactory annotationFactory) {
		this.annotationFactory = annotationFactory;
	}

	public Map<String,Set<String>> getNeedlessUrlMap(){
		return needlessUrlMap;
	}

	@Override
	public void initialize() {
		Set<ClassAnnotation> classAnnotations = this.annotationFactory.getAnnotationOfClass(NeedlessCheckLogin.class);
		Set<MethodAnnotation> methodAnnotation = this.annotationFactory.getAnnotationOfMethod(NeedlessCheckLogin.class);

		String key;
		Set<String> s;
		
		// Either lookup may return null when nothing is annotated, so each block is guarded.
		if (classAnnotations != null) {
			for (ClassAnnotation annotation : classAnnotations) {
				key = annotation.getBeanName();
				s = needlessUrlMap.get(key);
				if(s == null){
					s = new HashSet<String>();
					needlessUrlMap.put(key, s);
				}
				s.add("*");
			}
		}
		
		if (methodAnnotation != null) {
			for (MethodAnnotation annotation : methodAnnotation) {
				key = annotation.getBeanName();
				s = needlessUrlMap.get(key);
				if(s == null){
					s = new HashSet<String>();
					needlessUrlMap.put(key, s);
				}
				
				s.add(annotation.getMethodName());
			}
		}
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public int getSortOrder() {
		// Returns -5 as this initializer's sort value; AjaxAccessAnnotationAware uses -7.
		return -5;
	}
	
	
}
