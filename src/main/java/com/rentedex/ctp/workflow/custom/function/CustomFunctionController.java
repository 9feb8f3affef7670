/*
 * Spring MVC actions that build the views for picking workflow custom functions and binding their
 * parameters to form fields or system variables. Each action reads request parameters, fills in
 * defaults for some blank ones, asks a manager for data, and puts the results into the model under
 * fixed keys for the named view. Two managers are injected through setters. The extension and
 * form-data managers are looked up statically by app name. The static map at the bottom converts
 * form field type names into the variable type codes "1", "2" and "3" that showSystemVariables
 * sends to the formula manager.
 */
package com.rentedex.ctp.workflow.custom.function;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.formula.manager.FormulaManager;
import com.rentedex.ctp.common.function.CtpFunction;
import com.rentedex.ctp.common.function.manager.FunctionManager;
import com.rentedex.ctp.common.po.formula.Formula;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.manager.WorkflowFormDataMapInvokeManager;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class CustomFunctionController extends BaseController {
	/**
	 * Injected through setFunctionManager. index dereferences it directly, so it must be set
	 * before any request reaches that action.
	 */
	private FunctionManager functionManager;
	/**
	 * Starts as null and is set only through setFormulaManager. showSystemVariables calls it
	 * unconditionally.
	 */
	private FormulaManager formulaManager = null;
	
	/**
	 * 获得自定义函数
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView model = new ModelAndView("ctp/workflow/function");
		String category = request.getParameter("category");
		// Only an absent parameter becomes "*". An empty but present value is passed to
		// getByCategory unchanged.
		if (category == null) {
			category = "*";
		}
		String templateCode = request.getParameter("templateCode");	
		
		// Template-specific functions are appended to the category list in place, so the view gets
		// one combined list with the category entries first. This requires the returned list to
		// accept additions.
		List<CtpFunction> functions = functionManager.getByCategory(category);
		functions.addAll(functionManager.getByTemplateCode(templateCode));

		model.addObject("functions", functions);
		
		return model;
	}
	
	/**
	 * 设置声明函数参数
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView setParams(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView model = new ModelAndView("ctp/workflow/setParams");
		boolean find = true;
		String appName = request.getParameter("appName");
		String formApp = request.getParameter("formApp");

		String templateCode = ReqUtil.getString(request, "templateCode", "");
		String methodName = ReqUtil.getString(request, "methodName", "");

		// Every parenthesis anywhere in the value is removed, not just a trailing pair. For
		// example, "calc()" becomes "calc" and "a(b)c" becomes "abc".
		methodName = methodName.replace("(", "");
		methodName = methodName.replace(")", "");

		String category = ReqUtil.getString(request, "category", "");

		// Parameters are always fetched from the "form" app manager, whatever appName says.
		// formApp is passed as received and may be null.
		List<Map<String, Object>> functionParams = WorkflowFormDataMapInvokeManager.getAppManager("form")
				.getWorkflowFormCustomFunctionParams(formApp);

		// Only a null result counts as not found, and then the four function attributes are left
		// out of the model. An empty list still sets find to true.
		if (null == functionParams) {
			find = false;
		} else {
			model.addObject("templateCode", templateCode);
			model.addObject("methodName", methodName);
			model.addObject("category", category);
			model.addObject("functionParams", functionParams);
		}

		// 流程绑定中是否声明了表单应用
		model.addObject("find", find);
		// 表单应用ID
		model.addObject("formAppId", formApp);
		// 应用名称
		model.addObject("appName", appName);
		
		return model;
	}
	
	/**
	 * 显示参数绑定选择被绑定变量页面框架
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView showParamBindIndex(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView model = new ModelAndView("ctp/workflow/showParamBindIndex");
		
		String appName = request.getParameter("appName");
		String formAppId = request.getParameter("formAppId");
		String fieldType = request.getParameter("fieldType");
		String externalType = request.getParameter("externalType");
		String tableType = request.getParameter("tableType");
		String showSystemVariables = request.getParameter("showSystemVariables");
		
		// Only the two show flags get a default of "false". appName, formAppId, fieldType,
		// externalType and tableType reach the view exactly as received, possibly null.
		if (Strings.isBlank(showSystemVariables)) {
			showSystemVariables = "false";
		}
		String showFormVariables = request.getParameter("showFormVariables");
		if (Strings.isBlank(showFormVariables)) {
			showFormVariables = "false";
		}
		
		model.addObject("appName", appName);
		model.addObject("formAppId", formAppId);
		model.addObject("fieldType", fieldType);
		model.addObject("externalType", externalType);
		model.addObject("tableType", tableType);
		model.addObject("showSystemVariables", showSystemVariables);
		model.addObject("showFormVariables", showFormVariables);
		
		return model;
	}
	
	/**
	 * 参数绑定，展示被绑定变量
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView showFormFileds(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView model = new ModelAndView("ctp/workflow/showFormFileds");
		String appName = request.getParameter("appName");
		String formAppId = request.getParameter("formAppId");
		String fieldType = request.getParameter("fieldType");
		String externalType = request.getParameter("externalType");
		String tableType = request.getParameter("tableType");
		//存放表单变量的Map
		Map<String, WorkflowFormFieldBO> formFieldsDefinitionMap = new HashMap<String, WorkflowFormFieldBO>();
		
		//得到表单接口对象
		WorkFlowAppExtendManager workFlowAppExtendManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
		// When no extension manager exists for appName, the view gets an empty map and the raw
		// parameters.
		if(workFlowAppExtendManager != null){
		
			if (Strings.isBlank(fieldType)) {
				fieldType = "";
			}
			List<String> fieldTypes = new ArrayList<String>();
			if (Strings.isNotBlank(fieldType)) {
				//传入参数中的number在formula类型中对应decimal
				fieldType = fieldType.replaceAll("number", "decimal");
				
				// "number" is replaced as a substring anywhere before splitting. For example,
				// "number,text" becomes ["decimal","text"]. Arrays.asList gives a fixed-size list.
				fieldTypes = Arrays.asList(fieldType.split(","));
			}
			
			if (Strings.isBlank(externalType)) {
				externalType = "";
			}
			
			if (Strings.isBlank(tableType)) {
				tableType = "";
			}
			List<String> tableTypes = new ArrayList<String>();
			if (Strings.isNotBlank(tableType)) {
				// tableType is split on commas the same way, for example "main,sub" becomes
				// ["main","sub"]. Blank values yield an empty list.
				tableTypes = Arrays.asList(tableType.split(","));
			}
			Map<String, WorkflowFormFieldBO> formFieldsDefinitionMap1 = workFlowAppExtendManager.getFormFieldsDefinition(appName, formAppId,fieldTypes, externalType, tableTypes);
			if (null != formFieldsDefinitionMap1) {
				Set<String> keys = formFieldsDefinitionMap1.keySet();
				// Entries are re-keyed by field name, whatever the manager's own keys were. If two
				// entries share a field name, the one iterated last wins.
				for(String key : keys){
					WorkflowFormFieldBO vo = formFieldsDefinitionMap1.get(key);
					formFieldsDefinitionMap.put(vo.getFieldName(), vo);
				}
			}
		}
		
		model.addObject("formFieldsDefinitionMap", formFieldsDefinitionMap);
		model.addObject("appName", appName);
		model.addObject("formAppId", formAppId);
		// When a manager was found, this is the converted string, with "number" turned into
		// "decimal" and blank turned into "". Otherwise it is the raw parameter.
		model.addObject("fieldType", fieldType);
		
		return model;
	}

	/**
	 * 流程元素属性——条件——基本条件——新增——参数绑定
	 * 备注：只需起个中介的作用，对字段类型进行转换。
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView showSystemVariables(HttpServletRequest request,HttpServletResponse response) throws Exception {
		ModelAndView model = new ModelAndView("ctp/workflow/showSystemVariables");
		String appName = request.getParameter("appName");
		String formAppId = request.getParameter("formAppId");
		String fieldType = request.getParameter("fieldType");
		
		if (Strings.isBlank(fieldType)) {
			fieldType = "";
		}
		List<String> fieldTypes = new ArrayList<String>();
		if (Strings.isNotBlank(fieldType)) {
			fieldType = fieldType.replaceAll("number", "decimal");

			//目标变量类型有3种，分别是：（1：字符串，2：数值，3：日期）
			//所以在转换得到目标变量的时候，需要遍历所有的fieldTypes，如果fieldTypes中原来没有当前类型的那个变量，
			//那么就需要在fieldTypes中新增加一个字段
			String[] fieldTypeArr = fieldType.split(",");
			if (fieldTypeArr != null) {
				for (int i = 0; i < fieldTypeArr.length; i++) {
					fieldTypes.add(fieldTypeArr[i]);
				}
				
				// fieldTypes.size() is re-read on every pass, so codes appended inside the loop
				// are visited too. They are not keys in the map, so they stay as they are. For
				// example, "varchar:f1" becomes ["1","2"]. The input "int:a,varchar:b" becomes
				// ["2","1","1"], so duplicates can occur.
				for (int i = 0; i < fieldTypes.size(); i++) {
					String myFieldType = fieldTypes.get(i);
					String targetFieldType = "";
					// An entry without a colon is mapped directly. For example, "date" becomes
					// "3". A type the map does not know, such as "xyz", falls through to the check
					// below and is kept as it came.
					if (myFieldType.indexOf(":") == -1) {
						//没有":"表示的是系统变量，这时将传过来的变量类型转换为最终要展示的目标变量类型
						targetFieldType = formFieldType2FormalVarType.get(myFieldType);
					} else {
						//有":"表示的是表单变量，取":"前面的部分作为类型
						String[] paramArr = myFieldType.split("[:]");
						// Only the part before the first colon selects the type. For example,
						// "text:field7" is looked up as "text".
						String inputType = paramArr[0];
						targetFieldType = formFieldType2FormalVarType.get(inputType);
						//字符串和数值类型互相兼容，缺少的那一种需要补上
						if ("1".equals(targetFieldType) && !fieldTypes.contains("2")) {
							fieldTypes.add("2");
						}
						if ("2".equals(targetFieldType) && !fieldTypes.contains("1")) {
							fieldTypes.add("1");
						}
					}
					// When the map has no code for the type, the original entry is kept rather
					// than being replaced by an empty value.
					if(Strings.isBlank(targetFieldType)){
						targetFieldType=myFieldType;
					}
					fieldTypes.set(i, targetFieldType);
				}
			}
		}
		
		// When fieldType was blank, this receives an empty list. The list otherwise holds codes,
		// possibly repeated or unmapped raw entries.
		List<Formula> systemVariablesList = formulaManager.getAllVariable(fieldTypes);
		
		model.addObject("appName", appName);
		model.addObject("formAppId", formAppId);
		// The view receives the string after the "number" to "decimal" replacement, not the
		// computed codes.
		model.addObject("fieldType", fieldType);
		model.addObject("systemVariablesList", systemVariablesList);
		
		return model;
	}
	
	//用来存放所有的可用的表单变量类型
	private static Map<String, String> formFieldType2FormalVarType = null;
	static {
		//存放可以支持的自定义变量的类型
		if (null == formFieldType2FormalVarType) {
			// Filled once when the class loads, because the field is null just before. Lookups are
			// case-sensitive, so "dateTime" matches but "datetime" does not.
			formFieldType2FormalVarType = new HashMap<String, String>();
			//1：字符串类型
			formFieldType2FormalVarType.put("varchar", "1");
			formFieldType2FormalVarType.put("longtext", "1");
			formFieldType2FormalVarType.put("text", "1");
			formFieldType2FormalVarType.put("textarea", "1");
			formFieldType2FormalVarType.put("string", "1");
			formFieldType2FormalVarType.put("radio", "1");
			formFieldType2FormalVarType.put("select", "1");
			formFieldType2FormalVarType.put("lable", "1");
			formFieldType2FormalVarType.put("checkbox", "1");
			formFieldType2FormalVarType.put("multimember", "1");
			formFieldType2FormalVarType.put("multiaccount", "1");
			formFieldType2FormalVarType.put("multidepartment", "1");
			formFieldType2FormalVarType.put("multipost", "1");
			formFieldType2FormalVarType.put("multilevel", "1");
			formFieldType2FormalVarType.put("customcontrol", "1");
			formFieldType2FormalVarType.put("customplan", "1");
			
			//2：数值类型
			formFieldType2FormalVarType.put("member", "2");
			formFieldType2FormalVarType.put("department", "2");
			formFieldType2FormalVarType.put("account", "2");
			formFieldType2FormalVarType.put("post", "2");
			formFieldType2FormalVarType.put("level", "2");
			formFieldType2FormalVarType.put("int", "2");
			// Both "number" and "decimal" map to "2", so the earlier "number" to "decimal"
			// replacement does not change the resulting code.
			formFieldType2FormalVarType.put("number", "2");
			formFieldType2FormalVarType.put("decimal", "2");
			formFieldType2FormalVarType.put("float", "2");
			
			//3：日期类型
			formFieldType2FormalVarType.put("date", "3");
			formFieldType2FormalVarType.put("dateTime", "3");
		}
	}


	
	public FunctionManager getFunctionManager() {
		return functionManager;
	}

	/**
	 * Must run before index is called.
	 */
	public void setFunctionManager(FunctionManager functionManager) {
		this.functionManager = functionManager;
	}

	/**
	 * Must run before showSystemVariables is called.
	 */
	public void setFormulaManager(FormulaManager formulaManager) {
		this.formulaManager = formulaManager;
	}

}
