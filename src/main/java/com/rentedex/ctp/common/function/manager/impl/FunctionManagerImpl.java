/*
 * Keeps the function and category lists handed over by init and answers lookups over them.
 * Functions are looked up by wildcard category or by exact template code. getFunctionReference
 * turns the functions named in a script into static-import statements. validate checks unique
 * names and per-category return types and reports problems only through the log. init must run
 * before any lookup, because functions is null until then.
 */
package com.rentedex.ctp.common.function.manager.impl;

import com.rentedex.ctp.common.formula.manager.FormulaManager;
import com.rentedex.ctp.common.function.CtpFunction;
import com.rentedex.ctp.common.function.CtpFunctionCategory;
import com.rentedex.ctp.common.function.manager.FunctionManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.StringWildcardUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FunctionManagerImpl implements FunctionManager {
	
	private static Log logger = CtpLogFactory.getLog(FunctionManagerImpl.class);
	
	private List<CtpFunction> functions;
	
	private List<CtpFunctionCategory> categories;
	
	private FormulaManager formulaManager;

	public void setFormulaManager(FormulaManager formulaManager) {
		this.formulaManager = formulaManager;
	}

	@Override
	public void init(List<CtpFunction> functions, List<CtpFunctionCategory> categories) {
		this.functions = functions;
		this.categories = categories;
		// The validation result is ignored here. Invalid definitions are logged but stay
		// registered.
		validate();
	}

	@Override
	public List<CtpFunction> getByCategory(String category) {
		List<CtpFunction> result = new ArrayList<CtpFunction>();
		if (category == null) {
			return result;
		}
		// Both the query and each function's category are comma-separated lists. A function is
		// added once per own category that matches any query pattern, so a function in "a,b"
		// queried with "a,b" appears twice.
		String[] categories = category.split(",");
		for (CtpFunction func : functions) {
			String cate = func.getCategory();
			String[] cates = cate.split(",");
			for (String s : cates) {
				if (StringWildcardUtil.matchOne(s, categories) > -1) {
					result.add(func);
				}
			}
		}
		return result;
	}

	@Override
	public List<CtpFunction> getByTemplateCode(String templateCode) {
		List<CtpFunction> result = new ArrayList<CtpFunction>();
		if (templateCode == null) {
			return result;
		}
		for (CtpFunction func : functions) {
			String cate = func.getTemplateCode();
			// Template codes must match exactly. A function with a null template code is never
			// returned.
			if (templateCode.equals(cate)) {
				result.add(func);
			}
		}
		return result;
	}

	public boolean validate() {
		boolean result = true;
		result = validateName();
		// validateName runs first and validateCategories is called before the && reads the earlier
		// result, so both checks always run and log their errors.
		result = validateCategories() && result;
		return result;
	}
	
	private boolean validateCategories() {
		boolean result = true;
		for (CtpFunctionCategory category : categories) {
			List<CtpFunction> funcs = getByCategory(category.getName());
			for (CtpFunction func : funcs) {
				Class returnType = category.getReturnType();
				// The comparison uses exact Class equality, so a category returning Object rejects
				// a method declared to return String, and int does not match Integer.
				if (returnType != null && ! func.getMethod().getReturnType().equals(returnType)) {
					result = false;
					logger.error("函数" + func.getClassName() + "." + func.getMethodName() + "返回值类型错误:" + category.getName() + "的返回值必须为" + category.getReturnType().getCanonicalName());
				}
			}
		}
		return result;
	}

	private boolean validateName() {
		boolean result = true;
		Map<String, CtpFunction> nameMap = new HashMap<String, CtpFunction>();
		for (CtpFunction func : functions) {
			String aliases = func.getAliases();
			if (Strings.isEmpty(aliases)) {
				aliases = func.getMethodName();
			}
			if (nameMap.containsKey(aliases)) {
				result = false;
				logger.error("函数定义错误，不允许重名:" + func.getClassName() + "与" + nameMap.get(aliases) + "的" + aliases);
			}
			nameMap.put(aliases, func);
		}
		return result;
	}
	
	@Override
	public boolean hasFunction(String category, String templateCode) {
		return formulaManager.hasFormulasByType(category, templateCode);
	}

	@Override
	public String getFunctionReference(String category, String templateCode, String script) {
		if (Strings.isEmpty(script)) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		List<CtpFunction> functions = getFunctions(category, templateCode);
		for (CtpFunction func : functions) {
			// This is a plain substring test. A function named max is imported whenever the script
			// contains "maxValue", and each import is appended as "import static pkg.Cls.max;"
			// with no line break.
			if (script.contains(func.getMethodName())) {
				sb.append("import static ").append(func.getClassName()).append(".").append(func.getMethodName());
				sb.append(";");
			}
		}
		return sb.toString();
	}

	@Override
	public List<CtpFunction> getFunctions(String category, String templateCode) {
		String cate = category;
		// A null category is passed on as the pattern "*". Functions matching both the category
		// and the template code appear twice in the combined list.
		if (category == null) {
			cate = "*";
		}
		List<CtpFunction> functions = getByCategory(cate);
		functions.addAll(getByTemplateCode(templateCode));
		return functions;
	}
	
}
