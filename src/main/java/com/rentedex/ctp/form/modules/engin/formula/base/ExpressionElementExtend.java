/*
 * Registry contract mapping element keys to ExpressionElement classes and mapping those classes to
 * instances. Both maps are static interface constants, so every implementation shares the same two
 * HashMaps. getElement resolves a class from an ElementParamVO, or an instance when the needNew
 * flag is passed.
 */
package com.rentedex.ctp.form.modules.engin.formula.base;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.HashMap;
import java.util.Map;

/**
 * 公式组件依附部件
 *
 */
public interface ExpressionElementExtend{

	public static final Map<String, Class<? extends ExpressionElement>> ELEMENT_CLASS_MAP = new HashMap<String, Class<? extends ExpressionElement>>();
	public static final Map<Class<? extends ExpressionElement>, ExpressionElement> CLASS_ELEMENT_MAP = new HashMap<Class<? extends ExpressionElement>, ExpressionElement>();
	
	void addElement(String elementKey, Class<? extends ExpressionElement> expressionElement);
	
	Class<? extends ExpressionElement> getElement(ElementParamVO elementParamVO) throws BusinessException;
	
	ExpressionElement getElement(ElementParamVO elementParamVO, boolean needNew) throws BusinessException;
}
