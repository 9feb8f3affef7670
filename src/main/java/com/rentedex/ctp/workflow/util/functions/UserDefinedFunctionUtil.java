/*
 * Keeps in-memory registries of user-defined boolean formulas and branch-condition functions,
 * loaded from the formula and function managers obtained through AppContext. The static
 * initializer fills both maps once, so those beans are needed when the class first loads. Most
 * reads refresh the formula map: getUserDefinedFunctionMap, getUserDefinedFunctionNameMap and
 * isUserDefinedFunction each query Bool formulas again and merge them under a lock. The function
 * map is only filled during class initialization. No code here removes entries; they are only
 * added or overwritten.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.formula.enums.DataType;
import com.rentedex.ctp.common.formula.manager.FormulaManager;
import com.rentedex.ctp.common.function.CtpFunction;
import com.rentedex.ctp.common.function.manager.FunctionManager;
import com.rentedex.ctp.common.po.formula.Formula;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDefinedFunctionUtil {
	
	/**
	 * 工作流分支条件函数类别 wf_branch_function
	 */
	private static final String WROKFLOW_BRANCH_CATEGORY = "wf_branch_function";
	
	/**
	 * 全局模板code
	 */
	private static final String TEMPLATE_CODE = null;
	
	private static FunctionManager functionManager = (FunctionManager) AppContext.getBean("functionManager");

	private static FormulaManager formulaManager = (FormulaManager) AppContext.getBean("formulaManager");
	
	/**
	 * Keyed by formula name, so a later formula with the same name replaces the earlier entry.
	 */
	private static final Map<String, Formula> USER_DEFINED_FUNCTION_MAP = new HashMap<String, Formula>();
	
	/**
	 * Keyed by method name and written only in the static block, so functions registered after
	 * class loading never appear in it.
	 */
	private static final Map<String, CtpFunction> USER_DEFINED_CTPFUNCTION_MAP = new HashMap<String, CtpFunction>();
		
	static {
		List<Formula> functions = formulaManager.getFormulaByType(DataType.Bool.name(), TEMPLATE_CODE);
		
		for(Formula ctpFunction : functions) {
			USER_DEFINED_FUNCTION_MAP.put(ctpFunction.getFormulaName(), ctpFunction);
		}
		
		List<CtpFunction> ctpFunctions = functionManager.getFunctions(WROKFLOW_BRANCH_CATEGORY, TEMPLATE_CODE);
		
		for(CtpFunction ctpFunction : ctpFunctions) {
			USER_DEFINED_CTPFUNCTION_MAP.put(ctpFunction.getMethodName(), ctpFunction);
		}
	}
	
	public static Map<String, Formula> getUserDefinedFunctionMap(){
		// The manager is queried before the lock is taken, so that call runs outside it; the
		// result is a copy that callers may change without touching the registry.
		List<Formula> functions = formulaManager.getFormulaByType(DataType.Bool.name(), TEMPLATE_CODE);
		synchronized (USER_DEFINED_FUNCTION_MAP) {
			for(Formula ctpFunction : functions) {
				USER_DEFINED_FUNCTION_MAP.put(ctpFunction.getFormulaName(), ctpFunction);
			}
			return new HashMap<String, Formula>(USER_DEFINED_FUNCTION_MAP);
		}
	}
	
	public static Map<String, CtpFunction> getUserDefinedCtpFunctionMap(){
		return new HashMap<String, CtpFunction>(USER_DEFINED_CTPFUNCTION_MAP);
	}
	
	/**
	 * Merges names from both registries into a fresh map with every value TRUE; a name present in
	 * both appears once.
	 */
	public static Map<String,Boolean> getUserDefinedFunctionNameMap(){
		List<Formula> functions = formulaManager.getFormulaByType(DataType.Bool.name(), TEMPLATE_CODE);
		Map<String,Boolean> methodNameMap = new HashMap<String,Boolean>();
		synchronized (USER_DEFINED_FUNCTION_MAP) {
			for(Formula ctpFunction : functions) {
				USER_DEFINED_FUNCTION_MAP.put(ctpFunction.getFormulaName(), ctpFunction);
			}
			for(Map.Entry<String, Formula> entry : USER_DEFINED_FUNCTION_MAP.entrySet()){
				if(entry == null) {
					continue;
				}
				methodNameMap.put(entry.getKey(),Boolean.TRUE);
			}
		}
		// Read outside the lock because this map is only written during class initialization.
		for(Map.Entry<String, CtpFunction> entry : USER_DEFINED_CTPFUNCTION_MAP.entrySet()){
			if(entry == null) {
				continue;
			}
			methodNameMap.put(entry.getKey(),Boolean.TRUE);
		}
		return methodNameMap;
	}
	
	public static boolean isUserDefinedFunction(String functionName){
		List<Formula> functions = formulaManager.getFormulaByType(DataType.Bool.name(), TEMPLATE_CODE);
		synchronized (USER_DEFINED_FUNCTION_MAP) {
			for(Formula ctpFunction : functions) {
				USER_DEFINED_FUNCTION_MAP.put(ctpFunction.getFormulaName(), ctpFunction);
			}
			// True if the name is in either registry; a name known only as a branch function still
			// returns true, even though the refresh above does not touch that map.
			return USER_DEFINED_FUNCTION_MAP.get(functionName) != null || USER_DEFINED_CTPFUNCTION_MAP.get(functionName) != null;
		}
	}
	
	/**
	 * Concatenates two import statements, each ending in a semicolon, ahead of the manager's
	 * reference text for the branch category.
	 */
	public static String getFunctionReference(String scriptText){
		return "import com.rentedex.ctp.common.AppContext;" +
		        "import static com.rentedex.ctp.common.formula.runtime.CtpFormula.*;" + 
				functionManager.getFunctionReference(WROKFLOW_BRANCH_CATEGORY, TEMPLATE_CODE, scriptText);
	}

	/**
	 * Returns at the first check that succeeds, so the branch-category query runs only when the
	 * Bool check fails.
	 */
	public static boolean hasFunction() {
		// 先判断是否有布尔类型的函数，再判断是否有分支条件函数
		if (functionManager.hasFunction(DataType.Bool.name(), TEMPLATE_CODE)) {
			return true;
		}
		
		if (functionManager.hasFunction(WROKFLOW_BRANCH_CATEGORY, TEMPLATE_CODE)) {
			return true;
		}
		
		return false;
	}
}
