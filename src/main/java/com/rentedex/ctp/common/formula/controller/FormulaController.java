/*
 * Web controller for the formula pages. Five handlers only name a view and are annotated with
 * CheckRoleAccess for group administrators, account administrators and form administrators.
 * callFormula fetches formulas by category, template code, return type and formula type, keeps
 * those in the normal state, and hands them to its view as a JSON map keyed by id. setParams loads
 * one formula's parameter list for the parameter page. The FormulaManager is injected through
 * setFormulaManager and must be set before either of these two handlers runs.
 */
package com.rentedex.ctp.common.formula.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.formula.enums.State;
import com.rentedex.ctp.common.formula.manager.FormulaManager;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.common.po.formula.FormulaParam;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class FormulaController extends BaseController{

	/**
	 * Set only through setFormulaManager; callFormula and setParams use it without a null check.
	 */
	private FormulaManager formulaManager;
	
	
	/**
	 * Each of the five page handlers below carries this same role list and adds no model data.
	 */
	@CheckRoleAccess(
            roleTypes = {
            	OrgConstants.Role_NAME.GroupAdmin,
                OrgConstants.Role_NAME.AccountAdministrator,
                OrgConstants.Role_NAME.FormAdmin
             })
	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception{
		return new ModelAndView("ctp/common/formula/index");
	}
	@CheckRoleAccess(
			roleTypes = {
            	OrgConstants.Role_NAME.GroupAdmin,
                OrgConstants.Role_NAME.AccountAdministrator,
                OrgConstants.Role_NAME.FormAdmin
             }
			)
	public ModelAndView formulaIndex(HttpServletRequest request, HttpServletResponse response) throws Exception{
		return new ModelAndView("ctp/common/formula/formulaIndex");
	}
	@CheckRoleAccess(
			roleTypes = {
            	OrgConstants.Role_NAME.GroupAdmin,
                OrgConstants.Role_NAME.AccountAdministrator,
                OrgConstants.Role_NAME.FormAdmin
             }
			)
	public ModelAndView constantIndex(HttpServletRequest request, HttpServletResponse response) throws Exception{
		return new ModelAndView("ctp/common/formula/constantIndex");
	}
	@CheckRoleAccess(
			roleTypes = {
            	OrgConstants.Role_NAME.GroupAdmin,
                OrgConstants.Role_NAME.AccountAdministrator,
                OrgConstants.Role_NAME.FormAdmin
             }
			)
	public ModelAndView variableForm(HttpServletRequest request, HttpServletResponse response) throws Exception{
		  return new ModelAndView("ctp/common/formula/variableForm");
	}

	@CheckRoleAccess(
			roleTypes = {
            	OrgConstants.Role_NAME.GroupAdmin,
                OrgConstants.Role_NAME.AccountAdministrator,
                OrgConstants.Role_NAME.FormAdmin
             }
			)
	public ModelAndView formulaForm(HttpServletRequest request, HttpServletResponse response) throws Exception{
		  return new ModelAndView("ctp/common/formula/formulaForm");
	}
	
	
	/**
	 * No role annotation here, unlike the page handlers above.
	 */
	public ModelAndView callFormula(HttpServletRequest request, HttpServletResponse response) throws Exception{
		  ModelAndView model = new ModelAndView("ctp/common/formula/callFormula");
		  request.getParameter("appName");
		  String returnType = request.getParameter("returnType");
		  String formulaType = request.getParameter("formulaType");
		  String catagory = request.getParameter("catagory");
		  String templateCode = request.getParameter("templateCode");
		  // Request parameters that are absent arrive as null and are passed on unchanged.
		  List<Formula> list = formulaManager.getFormulaByType(catagory,templateCode,returnType,formulaType);

		  Map<String,Formula> map = new HashMap<String,Formula>();
		  if(list!=null){
		  for(Formula p:list){
			  // State is compared with State.Normal's ordinal, so a formula with a null state
			  // passes, and reordering the State constants would change which formulas pass.
			  if(null!=p.getState() && State.Normal.ordinal()!=p.getState()){
				  continue;
			  }
			  // Keyed by the id string, so a later formula with the same id replaces the earlier
			  // one.
			  map.put(p.getId().toString(), p);
		  }
		  }
		  // A null list leaves the map empty, so the view still gets a JSON object.
		  model.addObject("formulas",JSONUtil.toJSONString(map));
		  return model;
	}
	
	public ModelAndView setParams(HttpServletRequest request, HttpServletResponse response) throws Exception{
		  ModelAndView model = new ModelAndView("ctp/common/formula/setParams");
		  String id = request.getParameter("id");
		  String appName = request.getParameter("appName");
		  String formApp = request.getParameter("formApp");
		  // methodName falls back to an empty string, while formApp and appName stay null when
		  // absent.
		  String methodName = ReqUtil.getString(request, "methodName", "");
		  // A missing or empty id becomes 0. A non-numeric id makes Long.parseLong throw
		  // NumberFormatException out of the handler.
		  Formula po = formulaManager.getFormula(null==id||"".equals(id)?0:Long.parseLong(id));
		  List<FormulaParam> list = new ArrayList<FormulaParam>();
		  if(po!=null){
			  // When no formula is found, the view gets an empty list instead of null.
			  list = po.getParams();
		  }
		  model.addObject("methodName", methodName);
		  model.addObject("formAppId", formApp);
		  model.addObject("appName", appName);
		  model.addObject("params", list);
		  return model;
	}
	
	public void setFormulaManager(FormulaManager formulaManager) {
		this.formulaManager = formulaManager;
	}
}
