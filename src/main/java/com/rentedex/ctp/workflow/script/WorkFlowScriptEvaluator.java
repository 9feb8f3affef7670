/*
 * Runs workflow scripts through the shared ScriptEvaluator, prepending static imports of workflow
 * and form formula functions plus references to user-defined functions found in the script. Before
 * each run it stores the context map as a thread context entry.
 */
package com.rentedex.ctp.workflow.script;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.script.ScriptEvaluator;
import com.rentedex.ctp.workflow.util.functions.UserDefinedFunctionUtil;

import java.util.Map;

import javax.script.ScriptException;

public class WorkFlowScriptEvaluator {
	/**
	 * Static imports joined with no separator, so script text follows directly after the last
	 * semicolon.
	 */
	private static String WorkFlowFunctionsString = "import static com.rentedex.ctp.workflow.script.WorkFlowFunctions.*;" +
			"import static com.rentedex.ctp.form.modules.engin.formula.FormulaFunction.*;";
	
	public static Object eval(String script, Map<String, Object> context) throws ScriptException{
		// Stored before evaluation so the map is in place on this thread during the script run.
		AppContext.putThreadContext("FormulaFunction_contextKey1", context);

		return ScriptEvaluator.getInstance().eval(WorkFlowFunctionsString + 
				UserDefinedFunctionUtil.getFunctionReference(script) +
				ScriptEvaluator.wrapCategory(script), 
				context);
	}
	
	public static Object evalString(String script, Map<String, Object> context) throws ScriptException{
		AppContext.putThreadContext("FormulaFunction_contextKey1", context);

		return ScriptEvaluator.getInstance().evalString(WorkFlowFunctionsString + 
				UserDefinedFunctionUtil.getFunctionReference(script) +
				ScriptEvaluator.wrapCategory(script), 
				context);
	}
}
