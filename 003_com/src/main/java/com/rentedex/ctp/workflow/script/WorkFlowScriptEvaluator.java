/*
 * Evaluates workflow script text after putting a prefix of static imports in front of it: workflow
 * functions first, then one of two form formula function sets, then the references returned for
 * user-defined functions, then the wrapped script. Both methods build the same text and place the
 * caller's context map in the thread context under the form manager's formula-function key before
 * evaluating. They differ only in the final call: eval delegates to ScriptEvaluator.eval and
 * evalString to ScriptEvaluator.evalString.
 */
package com.rentedex.ctp.workflow.script;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.script.ScriptEvaluator;
import com.rentedex.ctp.workflow.util.functions.UserDefinedFunctionUtil;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;

import java.util.Map;

import javax.script.ScriptException;

public class WorkFlowScriptEvaluator {

    /**
     * Static but not final, so every later call to either method uses whatever value this holds at
     * that moment.
     */
    private static String WorkFlowFunctionsString = "import static com.rentedex.ctp.workflow.script.WorkFlowFunctions.*;";

    private static final String FORM_CAP3="import static com.rentedex.ctp.form.modules.engin.formula.FormulaFunction.*;";

    private static final String FORM_CAP4="import static com.rentedex.cap4.form.modules.engin.formula.FormulaFunction.*;";

    /**
     * The context must be non-null, because its "__isCAP4" entry is read before anything else
     * runs.
     */
    public static Object eval(String scriptText, Map<String, Object> context) throws ScriptException {
        StringBuilder functions = new StringBuilder(WorkFlowFunctionsString);
        Object __isCAP4 = context.get("__isCAP4");
        // Only a Boolean TRUE selects the CAP4 imports; null, Boolean FALSE or a String "true" all
        // fall through to the CAP3 set.
        if (__isCAP4 != null && Boolean.TRUE.equals(__isCAP4)) {
            functions.append(FORM_CAP4);
        } else {
            functions.append(FORM_CAP3);
        }
        //插入自定义函数引用
        functions.append(UserDefinedFunctionUtil.getFunctionReference(scriptText));

        // The script body must come after every import line, so this append stays last.
        functions.append(ScriptEvaluator.wrapCategory(scriptText));

        //将上下文放入线程上下文，供计算函数调用使用
        WorkflowApiManager wapi = (WorkflowApiManager) AppContext.getBean("wapi");
        WorkflowFormDataMapManager workflowFormDataMapManager = wapi.getWorkflowFormDataMapManager("form");
        String formulaFunction_contextKey1 = workflowFormDataMapManager.getFormulaFunctionContextKey();
        // Set before evaluation so that formula functions called from the script can read this
        // context; nothing here removes the entry, so it stays on the thread after the call
        // returns.
        AppContext.putThreadContext(formulaFunction_contextKey1, context);

        return ScriptEvaluator.getInstance().eval(functions.toString(), context);
    }

    /**
     * Builds the same prefix and thread context as eval; only the final delegate differs.
     */
    public static Object evalString(String scriptText, Map<String, Object> context) throws ScriptException {
        StringBuilder functions = new StringBuilder(WorkFlowFunctionsString);
        Object __isCAP4 = context.get("__isCAP4");
        if (__isCAP4 != null && Boolean.TRUE.equals(__isCAP4)) {
            functions.append(FORM_CAP4);
        } else {
            functions.append(FORM_CAP3);
        }
        functions.append(UserDefinedFunctionUtil.getFunctionReference(scriptText));
        functions.append(ScriptEvaluator.wrapCategory(scriptText));


        //将上下文放入线程上下文，供计算函数调用使用
        WorkflowApiManager wapi = (WorkflowApiManager) AppContext.getBean("wapi");
        WorkflowFormDataMapManager workflowFormDataMapManager = wapi.getWorkflowFormDataMapManager("form");
        String formulaFunction_contextKey1 = workflowFormDataMapManager.getFormulaFunctionContextKey();
        AppContext.putThreadContext(formulaFunction_contextKey1, context);

        return ScriptEvaluator.getInstance().evalString(functions.toString(), context);
    }
}
