package com.rentedex.ctp.common.function;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.rentedex.ctp.util.annotation.Function;

/**
 * 一个公式函数：@Function 注解的方法（CtpFunctionAnnotationAware 扫描 bean 时登记）。
 */
public class CtpFunction {
	private String aliases;
	private String title;
	private String description;
	private String category;
	private String templateCode;
	private String className;
	private String methodName;
	private Method method;
	private final List<CtpFunctionParameter> parameters = new ArrayList<CtpFunctionParameter>();

	public CtpFunction(Function func) {
		this.aliases = func.aliases();
		this.title = func.title();
		this.description = func.description();
		this.category = func.category();
		this.templateCode = func.templateCode();
	}

	/** 公式中的名字：别名，没有别名时为方法名 */
	public String getFormulaName() {
		return aliases == null || aliases.length() == 0 ? methodName : aliases;
	}

	public String getAliases() {
		return aliases;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public String getTemplateCode() {
		return templateCode;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public List<CtpFunctionParameter> getParameters() {
		return parameters;
	}

	@Override
	public String toString() {
		return className + "." + methodName;
	}
}
