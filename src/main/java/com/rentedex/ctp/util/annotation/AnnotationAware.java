/*
 * Callback through which an implementer receives an AnnotationFactory.
 */
package com.rentedex.ctp.util.annotation;

public interface AnnotationAware
{
	void setAnnotationFactory(AnnotationFactory annotationFactory);
}
