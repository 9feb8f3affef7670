/*
 * Turns the text of a function call into a ready ConditionFunction object. The text overload
 * splits "name(args)" into a name and argument text, and the middle overload breaks that text into
 * an array. The array overload picks the implementing class from ConditionFunctionName, creates it
 * and hands the arguments to that object's own parse. Names missing from the catalog become a
 * CustomFunction with a boolean return.
 */
package com.rentedex.ctp.workflow.util.functions;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class ConditionFunctionUtil {
	private static final Log logger               = CtpLogFactory.getLog(ConditionFunctionUtil.class);
	/**
	 * Filled once when the class loads; keys are the enum name strings, such as "sumif".
	 */
	public static final Map<String, ConditionFunctionName> AllFunctionName = new HashMap<String, ConditionFunctionName>();
	static {
		ConditionFunctionName[] all = ConditionFunctionName.values();
		if(all != null && all.length > 0){
			for(ConditionFunctionName functionName : all){
				AllFunctionName.put(functionName.getName(), functionName);
			}
		}
	}
	
	public static ConditionFunction parse(String functionText){
		ConditionFunction result = null;
		if(functionText != null && !"".equals(functionText.trim())){
			// The first "(" and the last ")" bracket the arguments, so "isDep(a, b)" yields name
			// "isDep" and argument text "a, b". Text missing either bracket, or with ")" before
			// "(", returns null.
			int index = functionText.indexOf("(");
			int lastIndex = functionText.lastIndexOf(")");
			if(index > -1 && lastIndex > -1 && index < lastIndex){
				String functionName = functionText.substring(0, index);
				String params = functionText.substring(index+1, lastIndex);
				result = parse(functionName,params);
			}
		}
		return result;
	}
	
	public static ConditionFunction parse(String functionName,String paramText){
		ConditionFunction result = null;
		if(paramText != null){
			// If the argument text itself holds brackets, only what lies between its first "(" and
			// last ")" is kept, so "x(1,2)" becomes "1,2".
			int index = paramText.indexOf("(");
			int lastIndex = paramText.lastIndexOf(")");
			if(index > -1 && lastIndex > index){
				paramText = paramText.substring(index+1,lastIndex);
			}
			String[] params = ConditionValidateUtil.parseFunctionParam(paramText);
			result = parse(functionName,params);
		}
		return result;
	}
	
	public static ConditionFunction parse(String functionName,String[] params){
		ConditionFunction result = null;
		ConditionFunctionName functionNameEnum = AllFunctionName.get(functionName);
		if(functionNameEnum != null){
			Class<?>[] clazzs = functionNameEnum.getClazz();
			int paramCount = 0;
			if(params != null){
				paramCount = params.length;
			}
			int[] paramCounts = functionNameEnum.getParamCount();
			// Walks classes and counts together up to the shorter array, with a null array
			// counting as zero arguments. The first class whose count equals the argument count is
			// created and parsed. If creating it fails, the error is logged and later candidates
			// are still tried.
			for(int i = 0 ,len = Math.min(clazzs.length, paramCounts.length); i < len; i++){
				Class<?> clazz = clazzs[i];
				int temp = paramCounts[i];
				if(temp == paramCount){
					try {
						result = (ConditionFunction)clazz.newInstance();
						result.parse(functionName, params);
						break;
					} catch (InstantiationException e) {
						logger.error("发生异常!",e);
					} catch (IllegalAccessException e) {
						logger.error("发生异常!",e);
					}
				}
			}
			// No count matched, or every match failed to be created, so the first listed class is
			// used anyway with the given arguments.
			if(result == null){
				try {
					result = (ConditionFunction)clazzs[0].newInstance();
					result.parse(functionName,params);
				} catch (InstantiationException e) {
					logger.error("发生异常!",e);
				} catch (IllegalAccessException e) {
					logger.error("发生异常!",e);
				}
			}
		}else{
			// Unknown names get a CustomFunction with no declared parameter types, so its
			// getParamNum returns zero.
			result = new CustomFunction(new ParamType[][]{}, ParamType.booleann, functionName);
			result.parse(functionName, params);
		}
		return result;
	}

}
