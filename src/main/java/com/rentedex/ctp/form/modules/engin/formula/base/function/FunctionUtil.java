/*
 * Keeps a static registry of every ExpressionFunctionElement bean from AppContext, filled once
 * when the class loads: a list, a map by id, and a map of those whose canUse is true. getFunction
 * reads the full map. validateProject4BizRedirect checks a project given by name in imported data
 * against the current account and builds the result beans for it.
 */
package com.rentedex.ctp.form.modules.engin.formula.base.function;

import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionUtil {

	static Map<String, ExpressionFunctionElement> functionMap = new HashMap<String, ExpressionFunctionElement>();
	static Map<String, ExpressionFunctionElement> functionMap4canUse = new HashMap<String, ExpressionFunctionElement>();
	static List<ExpressionFunctionElement> functionList = new ArrayList<ExpressionFunctionElement>();
	static {
		Map<String, ExpressionFunctionElement> map = AppContext.getBeansOfType(ExpressionFunctionElement.class);
		for (Map.Entry<String, ExpressionFunctionElement> et : map.entrySet()) {
			ExpressionFunctionElement value = et.getValue();
			functionList.add(value);
			// A duplicate id overwrites the earlier entry in bean iteration order, while the list
			// keeps both.
			functionMap.put(value.getId(), value);
			if (value.canUse()) {
				functionMap4canUse.put(value.getId(), value);
			}
		}
	}

	public static List<FormulaValidateResultBean> validateProject4BizRedirect(FormBean fb, FormFieldBean fieldBean, String ids) throws BusinessException {
        List<FormulaValidateResultBean> resultBeans = new ArrayList<FormulaValidateResultBean>();
        // Ids rejected by validateString4Ids give an empty list.
        if(FormulaFunctionUitl.validateString4Ids(ids,false)) {
        	ProjectApi  projectApi = (ProjectApi) AppContext.getBean("projectApi");
	    	FormulaValidateResultBean bean = new FormulaValidateResultBean(fieldBean,ids);
	    	bean.getOldValueKey();
	    	String name = bean.getOldValueValue();
	    	// The project is found by the name taken from the bean's old value, within the current
	    	// account.
	    	ProjectBO summary =  projectApi.getProjectByNameAndAccount(name,AppContext.currentAccountId());
	    	
	    	if(summary == null){
        		// If no project matches, the bean is flagged for redirect; if one matches, the new
        		// value becomes "id::name::". Both cases get the same JS handler.
        		bean.setNeedRedirect(true);
        	}else{
        		//先覆盖掉名称
        		bean.setNewValue(summary.getId()+"::"+summary.getProjectName()+"::");
        	}
    		bean.setJsFunction("redrectProject(this,true)");
        	resultBeans.add(bean);
	     }
		return resultBeans;
	}
	
	public static ExpressionFunctionElement getFunction(String id) {
		// Returns null for an unknown id.
		return functionMap.get(id);
	}
	
}
