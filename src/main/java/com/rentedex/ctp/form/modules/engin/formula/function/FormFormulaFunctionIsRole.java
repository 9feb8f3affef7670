/*
 * Defines the isRole condition function, which takes five comma-separated arguments: a
 * member-selection field in braces, a role given as a number or as a name, and three true/false
 * flags for main, secondary and concurrent posts. validate checks that shape against a single
 * form. translateFormula turns the same text into a readable sentence, looking up the role through
 * the orgManager bean. The Groovy step passes the text through unchanged, and no SQL where clause
 * is built.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.modules.engin.formula.FormFormulaBaseFunction;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunctionUitl;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import java.util.Map;

import org.apache.commons.logging.Log;

public class FormFormulaFunctionIsRole extends FormFormulaBaseFunction {

	/**
	 * Logs failures from the role lookup in translateFormula.
	 */
	private static final Log LOGGER = CtpLogFactory.getLog(FormFormulaFunctionIsRole.class);

	@Override
	public String getId() {
		return "isRole";
	}

	@Override
	public String getI18nName() {
		return "isRole";
	}

	@Override
	public boolean canUse() {
		return true;
	}

	@Override
	public String getComponentType() {
		return "componentType_condition";
	}

	@Override
	public String getFormulaType() {
		return null;
	}

	@Override
	public String getConditionType() {
		// Combines the three condition-type keys through the base-class getTypeString.
		return getTypeString("conditionType_noFunction", "conditionType_sql", "conditionType_BizCheck");
	}

	@Override
	public FormulaEnums.FunctionType getFunctionType() {
		return FormulaEnums.FunctionType.CONDITIONFUNCTION;
	}
	
	@Override
	public String getFunctionName() {
		return "isRole";
	}

	@Override
    public String getFunctionName4Groove() {
		return "isRole";
	}
	@Override
	public boolean validate(String exp, FormBean formBean, FormBean oFormBean, String formulaComponentType, String formulaType) throws BusinessException {
		// The comma check runs on the raw expression before splitting, so its error is reported
		// ahead of the argument-count error.
		FormulaFunctionUitl.checkComma(exp);
		String[] params = exp.split(",");

		// String.split drops trailing empty parts, so "{f},r,true,true," yields four parts and is
		// rejected here, as is any role name that contains a comma.
		if (params.length != 5) {
			throw new BusinessException(ResourceUtil.getString("form.formula.function.role.msg", getFunctionName()));
		}
		String first = params[0].trim();
		String second = params[1].trim();
		String mainpost = params[2].trim();
		String secondpost = params[3].trim();
		String concurrpost = params[4].trim();
		// Only a non-blank first argument wrapped in braces passes; anything else throws.
		if(Strings.isNotBlank(first) && first.startsWith("{") && first.endsWith("}")){			
		}else{
			throw new BusinessException(ResourceUtil.getString("form.formula.validate.first.is.formfield"));
		}
		// When oFormBean is given, the field checks run against it with formBean passed as null;
		// otherwise they run against formBean. Both branches make the same checks.
		if (oFormBean != null) {
			FormulaFunctionUitl.isFormField(first, null, oFormBean, true);
			
			FormulaFunctionUitl.isMemberField(first, null, oFormBean, true, "isRole函数第一个参数不是有效的选择人员控件！");
			// Segments of the form ::text:: are removed before the number test, so "12::x::"
			// becomes "12". A numeric result is validated as ids from the full second argument;
			// anything else is validated as a role name.
			String id = second.replaceAll("::[^:]*::", "");
			boolean isCustom = FormulaFunctionUitl.isSimpleNumber(id, false);
			if (isCustom) {
				FormulaFunctionUitl.validateString4Ids(second);
			} else {
				FormulaFunctionUitl.validateRoleValid(id, true, "isRole函数第二个参数不是一个角色！");
			}
			// All three post flags are checked together by isBooleanValue.
			FormulaFunctionUitl.isBooleanValue(true, "后面三个参数只能是true或者false！", new String[]{mainpost,secondpost,concurrpost});
			
		} else {
			
			FormulaFunctionUitl.isFormField(first, formBean, null, true);
			FormulaFunctionUitl.isMemberField(first, formBean, null, true, "isRole函数第一个参数不是有效的选择人员控件！");
			String id = second.replaceAll("::[^:]*::", "");
			boolean isCustom = FormulaFunctionUitl.isSimpleNumber(id, false);
			if (isCustom) {
				FormulaFunctionUitl.validateString4Ids(second);
			} else {
				FormulaFunctionUitl.validateRoleValid(id, true, "isRole函数第二个参数不是一个角色！");
			}
			FormulaFunctionUitl.isBooleanValue(true, "后面三个参数只能是true或者false！", new String[]{mainpost,secondpost,concurrpost});
		}
		return true;
	}

	@Override
	public String translateFormula(String formula, FormBean formBean) {

		// There is no argument-count check here, so the formula is expected to have passed
		// validate already.
		String[] params = formula.split(",");
		String fieldName = params[0].trim();
		String secondParam = params[1].trim();
		String mainpost = params[2].trim();
		String secondpost = params[3].trim();
		String concurrpost = params[4].trim();
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		String roleName = "";
		// A quoted role such as 'Manager' loses its single quotes before the lookup. validate does
		// not strip quotes.
		if(secondParam.startsWith("'") && secondParam.endsWith("'")){
			secondParam = secondParam.substring(1, secondParam.length() -1);
		}
		try {
			String id = secondParam.replaceAll("::[^:]*::", "");
			boolean isCustom = FormulaFunctionUitl.isSimpleNumber(id, false);
			V3xOrgRole role = null;
			if (isCustom) {
				role = orgManager.getRoleById(Long.valueOf(id));
			} else {
				Long accountId = AppContext.currentAccountId();
				User user =AppContext.getCurrentUser();
				// For a user whose isVJoinMember is true, the account comes from
				// OrgHelper.getVJoinAllowAccount instead of the current account.
				if(user.isVJoinMember()){
					accountId = OrgHelper.getVJoinAllowAccount();
				}
				role = orgManager.getRoleByName(id,accountId);
			}
			roleName = role.getShowName();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
		}
		
		String scope = "";
		// Each true flag appends its label and a comma. With mainpost and concurrpost true, scope
		// becomes "<main>,<concurrent>," before the trim below.
		if("true".equals(mainpost)){
			scope += ResourceUtil.getString("form.formula.mainpost.label") + ",";
		}
		if("true".equals(secondpost)){
			scope += ResourceUtil.getString("form.formula.secondpost.label") + ",";
		}
		if("true".equals(concurrpost)){
			scope += ResourceUtil.getString("form.formula.concurrpost.label") + ",";
		}
		// Drops the trailing comma. When no flag is true, scope stays empty.
		if(!Strings.isBlank(scope) && scope.length() > 0){
			scope = scope.substring(0, scope.length() - 1);
		}
		// The field text is shown as written, braces included.
		return fieldName + ResourceUtil.getString("form.formula.function.role.msg1",scope) + (Strings.isBlank(roleName)?secondParam:roleName);
	}

	@Override
	public String procFormulaStrForGroovy(String formulaStr) {
		// Groovy receives the formula unchanged and calls it by the name isRole.
		return formulaStr;
	}

	@Override
	public FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isNeedTableName, FormBean formBean,
			FormBean relationFormBean, FormFormulaBean.FormulaFunctionBean formulaFunctionBean,
			Map<String, FormulaEnums.FormulaVar> formulaVarMap) {
		// Returns null, so no where clause is built for this function.
		return null;
	}

}
