/*
 * Serves the function list page. It reads the category and templateCode request parameters,
 * collects matching functions from the injected FunctionManager and passes them to the
 * ctp/common/function/function view as "functions".
 */
package com.rentedex.ctp.common.function.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.function.CtpFunction;
import com.rentedex.ctp.common.function.manager.FunctionManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class FunctionController  extends BaseController {
	private FunctionManager functionManager;
    @Override
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView model = new ModelAndView("ctp/common/function/function");
        String category  = request.getParameter("category");
        if ( category == null){
        	// An absent category becomes "*", the same default getFunctions uses; a missing
        	// templateCode is passed as null and adds no functions.
        	category = "*";
        }
        String templateCode = request.getParameter("templateCode");
        List<CtpFunction> functions = functionManager.getByCategory(category);
        functions.addAll(functionManager.getByTemplateCode(templateCode));
        model.addObject("functions", functions);
        return model;
    }
	public FunctionManager getFunctionManager() {
		return functionManager;
	}
	public void setFunctionManager(FunctionManager functionManager) {
		this.functionManager = functionManager;
	}
}
