/*
 * Collects every class annotated with FunctionCategory and every method annotated with Function
 * from the injected annotation factory. It turns them into CtpFunctionCategory and
 * CtpFunctionParameter-bearing CtpFunction objects and hands both lists to FormulaUtil and then to
 * the function manager. Both setters must run before initialize, or the first dereference throws a
 * NullPointerException. Each function records its declaring class, its Method and one parameter
 * descriptor per Java parameter, in declaration order.
 */
package com.rentedex.ctp.common.function;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.boot.PublicResourceInitializer;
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

public class CtpFunctionAnnotationAware extends AbstractSystemInitializer implements AnnotationAware, PublicResourceInitializer{
    private static final Log logger = LogFactory.getLog(CtpFunctionAnnotationAware.class);

    private FunctionManager functionManager;

    private AnnotationFactory  annotationFactory;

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

    @Override
    public void initialize() {
        // Keeps each function that was built without an exception, including functions whose alias
        // repeats another's, in the iteration order of the annotation set.
        List<CtpFunction> allFunction = new ArrayList<CtpFunction>();
        List<CtpFunctionCategory> categories = new ArrayList<CtpFunctionCategory>();
        
        // Either set may be null; that side then contributes an empty list.
        Set<ClassAnnotation> classAnnotations = annotationFactory.getAnnotationOfClass(FunctionCategory.class);
        Set<MethodAnnotation> methodAnnotations = annotationFactory.getAnnotationOfMethod(Function.class);

        // 首先是category
        if (classAnnotations != null) {
            for (ClassAnnotation annotation : classAnnotations) {
                FunctionCategory functionCategory = (FunctionCategory) annotation.getAnnotation();
                CtpFunctionCategory category = new CtpFunctionCategory(functionCategory);
                categories.add(category);
            }
        }

        // 然后是function
        Map<String, CtpFunction> functionsByMethod = new HashMap<String, CtpFunction>();
        if (methodAnnotations != null) {
            for (MethodAnnotation annotation : methodAnnotations) {

                // A failure on one method is logged and only that function is dropped; the others
                // still register.
                try {
                    String methodName = annotation.getMethodName();
                    Function func = (Function) annotation.getAnnotation();
                    Method method = annotation.getMethod();
                    CtpFunction f = new CtpFunction(func);
                    String aliases = f.getAliases();
                    // getUserClass strips a CGLIB proxy subclass, so the recorded name is the
                    // declared class rather than the generated one.
                    f.setClassName(ClassUtils.getUserClass(annotation.getClazz()).getName());
                    f.setMethod(annotation.getMethod());
                    f.setMethodName(methodName);
                    // A method with no parameters skips this loop and leaves the parameter list as
                    // CtpFunction built it; if getParameters returned a list that rejects add, the
                    // catch below would drop the whole function.
                    for (int i = 0; i < method.getParameterTypes().length; i++) {
                        // getParameterAnnotations returns one inner array per parameter, possibly
                        // empty, so index i lines up with getParameterTypes()[i] in the line
                        // after.
                        Annotation[][] paramAnnotations = method.getParameterAnnotations();
                        Class<?> paramType = method.getParameterTypes()[i];
                        CtpFunctionParameter parameter;
                        // The first FunctionParam annotation on a parameter is read; other
                        // annotation types there are passed over.
                        FunctionParam param = null;
                        for (Annotation paramAnnotation : paramAnnotations[i]) {
                            if (paramAnnotation instanceof FunctionParam) {
                                param = (FunctionParam) paramAnnotation;
                                break;
                            }
                        }
                        if(param != null){
                        	parameter = new CtpFunctionParameter(param);
                        }else{
                        	// A parameter without FunctionParam still gets a descriptor, so the
                        	// list length always equals the Java parameter count, and it is named
                        	// and typed below like the others.
                        	parameter = new CtpFunctionParameter();
                        }
                        // Names are positional, param1 to paramN, whatever the Java parameter
                        // names are.
                        parameter.setName("param" + (i + 1));
                        // Class.toString gives e.g. "class java.lang.String", or just "int" for a
                        // primitive.
                        parameter.setFileType(paramType.toString());
                        f.getParameters().add(parameter);
                    }

                    // The function is added before the alias check, so a repeated alias never
                    // keeps it out of the lists passed on.
                    allFunction.add(f);
                    
                    if(Strings.isEmpty(aliases)){//没有、没设置的，用函数名作为别名
                        aliases = f.getMethodName();
                    }
                    
                    // A duplicate alias is only logged: both functions stay in allFunction, and
                    // the map keeps the later one.
                    if(functionsByMethod.containsKey(aliases)){
                        logger.error("函数名称不允许重复：" + aliases + "@" + f.getClassName());
                    }
                    
                    // The map is local to this call and is read only by the duplicate check above;
                    // it is not handed to FormulaUtil or the manager.
                    functionsByMethod.put(aliases, f);

                } catch (Exception e) {
                    // Only the message and stack trace are logged; an exception thrown before
                    // allFunction.add means that method's function reaches neither FormulaUtil nor
                    // the manager.
                    logger.error(e.getMessage(),e);
                }

            }
        }

        // FormulaUtil receives the same list before the manager does, so both see the same
        // functions, in the same order.
        FormulaUtil.initFunctions(allFunction);
        // Categories are passed alongside but were never linked to the functions here; any link
        // between them is left to the manager.
        functionManager.init(allFunction, categories);
    }

    @Override
    public void destroy() {

    }

    @Override
    public int getSortOrder() {
        return -6;
    }

}
