/*
 * Builds the formula function registry at startup from annotation data. Classes marked
 * FunctionCategory become CtpFunctionCategory objects. Methods marked Function become CtpFunction
 * objects, each with one parameter entry per Java parameter. FunctionParam annotations the factory
 * reports on their own are logged as errors. The function and category lists go first to
 * FormulaUtil.initFunctions and then to functionManager.init, so annotationFactory and
 * functionManager must both be set before initialize runs.
 */
package com.rentedex.ctp.common.function;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.formula.FormulaUtil;
import com.rentedex.ctp.common.function.manager.FunctionManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AnnotationAware;
import com.rentedex.ctp.util.annotation.AnnotationFactory;
import com.rentedex.ctp.util.annotation.ClassAnnotation;
import com.rentedex.ctp.util.annotation.Function;
import com.rentedex.ctp.util.annotation.FunctionCategory;
import com.rentedex.ctp.util.annotation.FunctionParam;
import com.rentedex.ctp.util.annotation.MethodAnnotation;
import com.rentedex.ctp.util.annotation.ParameterAnnotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.ClassUtils;

/**
 * 初始化时负责加载注解数据
 */
public class CtpFunctionAnnotationAware extends AbstractSystemInitializer implements AnnotationAware {

    private static final Log logger = LogFactory.getLog(CtpFunctionAnnotationAware.class);
	private FunctionManager functionManager;
	private AnnotationFactory annotationFactory;

	@Override
	public void setAnnotationFactory(AnnotationFactory annotationFactory) {
		this.annotationFactory = annotationFactory;
	}

	public FunctionManager getFunctionManager() {
		return functionManager;
	}

	public void setFunctionManager(FunctionManager functionManager) {
		this.functionManager = functionManager;
	}

	/**
	 * Any of the three sets from the factory may be null and is then skipped. An exception while
	 * building one function is logged and the loop moves on to the next method annotation.
	 */
	@Override
	public void initialize() {
		List<CtpFunction> allFunction = new ArrayList<CtpFunction>();
		List<CtpFunctionCategory> categories = new ArrayList<CtpFunctionCategory>();

		Set<ClassAnnotation> classAnnotations = annotationFactory.getAnnotationOfClass(FunctionCategory.class);
		Set<MethodAnnotation> methodAnnotations = annotationFactory.getAnnotationOfMethod(Function.class);
		Set<ParameterAnnotation> paramAnnotations = annotationFactory.getAnnotationOfParameter(FunctionParam.class);
		
		if (classAnnotations != null) {
			for (ClassAnnotation annotation : classAnnotations) {
				FunctionCategory functionCategory = (FunctionCategory)annotation.getAnnotation();
				CtpFunctionCategory category = new CtpFunctionCategory(functionCategory);
				categories.add(category);
			}
		}
		
		Map<String,CtpFunction> functionsByMethod = new HashMap<String, CtpFunction>();
		if (methodAnnotations != null) {
			for (MethodAnnotation annotation : methodAnnotations) {
				try {
					String methodName = annotation.getMethodName();
					Function func = (Function)annotation.getAnnotation();
					Method method = annotation.getMethod();
					CtpFunction f = new CtpFunction(func);
					String aliases = f.getAliases();
					// ClassUtils.getUserClass returns the user-declared class when the annotated
					// class is a CGLIB subclass, so the recorded class name is the declared one.
					f.setClassName(ClassUtils.getUserClass((annotation.getClazz())).getName());
					f.setMethod(annotation.getMethod());
					f.setMethodName(methodName);
					
					// Parameters are named by position from 1, so the third parameter becomes
					// "param3". The first FunctionParam annotation on a parameter is read; other
					// annotation types there are passed over.
					for(int i = 0; i < method.getParameterTypes().length; i ++) {
						// The outer array is indexed by parameter position, in step with
						// getParameterTypes, so index i gives the annotations of the same
						// parameter whose type is read next.
						Annotation[][] annotationsByParam = method.getParameterAnnotations();
						Class<?> paramType = method.getParameterTypes()[i];
						CtpFunctionParameter parameter = null;
						FunctionParam param = null;
						for (Annotation paramAnnotation : annotationsByParam[i]) {
							if (paramAnnotation instanceof FunctionParam) {
								param = (FunctionParam) paramAnnotation;
								break;
							}
						}
						if (param != null) {
							parameter = new CtpFunctionParameter(param);
						} else {
							parameter = new CtpFunctionParameter();
						}
						parameter.setName("param" + (i + 1));
						// Class.toString gives "class java.lang.String" for a String parameter and
						// just "int" for a primitive int.
						parameter.setFileType(paramType.toString());
						f.getParameters().add(parameter);
					}
					allFunction.add(f);
					
					// The duplicate-check key is the alias when one is set, otherwise the method
					// name. A method sum with no alias is keyed "sum", the same rule
					// FunctionManagerImpl.validateName uses.
					if (Strings.isEmpty(aliases)) {
						aliases = f.getMethodName();
					}
					
					// A duplicate is only logged. Both functions were already added to allFunction
					// and are passed on, while the map keeps the later one.
					if(functionsByMethod.containsKey(aliases)) {
						logger.error("函数名称不允许重复：" + aliases + "@" + f.getClassName());
					}
					functionsByMethod.put(aliases,f);
				} catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
			}
		}
		// Every entry in this set is logged as an error. No check against the methods handled
		// above is made here.
		if (paramAnnotations != null) {
			for (ParameterAnnotation annotation : paramAnnotations) {
				logger.error("FunctionParam注解错误，需要在添加了Function注解的方法上才有意义：" + annotation);
			}
		}
		
		// FormulaUtil receives the functions before the manager. The manager's init then validates
		// names and category return types.
		FormulaUtil.initFunctions(allFunction);
		functionManager.init(allFunction, categories);
	}

	/* (non-Javadoc)
	 * @see com.rentedex.ctp.util.annotation.AnnotationAware#getSortOrder()
	 */
	@Override
	public int getSortOrder() {
		return -6;
	}

	/* (non-Javadoc)
	 * @see com.rentedex.ctp.common.AbstractSystemInitializer#destroy()
	 */
	@Override
	public void destroy() {
		
	}
	
}
