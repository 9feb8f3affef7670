/*
 * Caches, once at class load, the workflow-branch functions the function manager returns, keyed by
 * method name, and answers lookups from that snapshot. getFunctionReference and hasFunction
 * instead ask the manager on every call, so they can see functions added after loading.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.function.CtpFunction;
import com.rentedex.ctp.common.function.manager.FunctionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:用户自定义函数归属类，提供用户自定义函数的查询、处理判断等。
 */
public class UserDefinedFunctionUtil {
    private static final String WROKFLOW_BRANCH_CATEGORY = "wf_branch_function";
    
    private static final String TEMPLATE_CODE = null;
    
    /**
     * Static fields and the static block run in source order, so this lookup must stay above the
     * block that uses it.
     */
    private static FunctionManager functionManager = (FunctionManager)AppContext.getBean("functionManager");
        
    private static final Map<String,CtpFunction> userDefinedFunctionMap = new HashMap<String,CtpFunction>();
    
    /*
     * 初始化加载所有自定义函数
     */
    static{
    	
        List<CtpFunction> functions = functionManager.getFunctions(WROKFLOW_BRANCH_CATEGORY, TEMPLATE_CODE);
        for(CtpFunction ctpFunction:functions){
            // Functions that share a method name overwrite each other, so the last one returned
            // wins.
            userDefinedFunctionMap.put(ctpFunction.getMethodName(), ctpFunction);
        }
    }
    
    /*
     * 获取自定义函数Map
     */
    public static Map<String,CtpFunction> getUserDefinedFunctionMap(){
        // Returns a copy so callers cannot change the cache, though the function objects
        // themselves are shared.
        return new HashMap<String,CtpFunction>(userDefinedFunctionMap);
    }
    /*
     * 获取自定义函数名称Map
     */
    public static Map<String,Boolean> getUserDefinedFunctionNameMap(){
        Map<String,Boolean> methodNameMap = new HashMap<String,Boolean>();
        for(Map.Entry<String, CtpFunction> entry : userDefinedFunctionMap.entrySet()){
        	if(entry == null){
        		continue;
        	}
            // Every cached name maps to TRUE, giving the set of names in map form.
            methodNameMap.put(entry.getKey(),Boolean.TRUE);
        }
        return methodNameMap;
    }
    
    /*
     * 判断函数名称是否是用户自定义函数
     * @param functionName 函数名称
     */
    public static boolean isUserDefinedFunction(String functionName){
        // Names with no cached entry give false.
        if(userDefinedFunctionMap.get(functionName) != null){
            return true;
        }
        return false;
    }
    
	public static String getFunctionReference(String context){
		return functionManager.getFunctionReference(WROKFLOW_BRANCH_CATEGORY, TEMPLATE_CODE, context);
	}
	
	public static boolean hasFunction(){
		return functionManager.hasFunction(WROKFLOW_BRANCH_CATEGORY, TEMPLATE_CODE);
	}
}
