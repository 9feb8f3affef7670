/*
 * Base class for formula and condition functions. Each subclass supplies an id, an i18n key, a
 * function type and comma-joined strings of component, formula and condition types. This class
 * turns those strings into capability checks that editors can ask before offering the function.
 * Component and condition checks match by substring. Formula-type checks split the string on
 * commas and compare item by item. Both formula-type and condition-type checks first require the
 * matching component type. The Groovy/SQL rewriting, translation and import validation defaults
 * are pass-throughs or empty results for subclasses to override. Protected helpers build type
 * strings, strip single quotes and prefix owner table names.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class FormFormulaBaseFunction {
    /** 公式中可用于的组件类型 */
    /**
     * 公式编辑器
     */
    public final static String COMPONENTTYPE_FORMULA = "componentType_formula";
    /**
     * 条件编辑器
     */
    public final static String COMPONENTTYPE_CONDITION = "componentType_condition";
    /**
     * 配置扩展编辑器（预设值及各种配置字段捕获值等）
     */
    public final static String COMPONENTTYPE_EXTEND = "componentType_extend";

    /**
     * 数字型极简公式函数
     */
    public final static String FORMULATYPE_NUMBER = "formulaType_number";
    /**
     * 文本型极简公式函数
     */
    public final static String FORMULATYPE_VARCHAR = "formulaType_varchar";
    /**
     *  日期型极简公式函数
     */
    public final static String FORMULATYPE_DATE = "formulaType_date";
    /**
     * 日期时间型极简公式函数
     */
    public final static String FORMULATYPE_DATETIME = "formulaType_datetime";
    /**
     * 数字型扩展公式函数
     */
    public final static String FORMULATYPE_EXTEND_NUMBER = "formulaType_extend_number";
    /**
     * 文本型扩展公式函数
     */
    public final static String FORMULATYPE_EXTEND_VARCHAR = "formulaType_extend_varchar";

    /**
     * 条件编辑器:后台业务检查条件
     */
    public final static String CONDITIONTYPE_BIZCHECK = "conditionType_BizCheck";
    /**
     * 条件编辑器:数据过滤条件
     */
    public final static String CONDITIONTYPE_NOFUNCTION = "conditionType_noFunction";
    /**
     * 不限定条件
     */
    public final static String CONDITIONTYPE_ALL = "conditionType_all";
    /**
     * 只能用于编辑极简公式的条件(仅明细表字段)
     */
    public final static String CONDITIONTYPE_FORMULA_SUB = "conditionType_formula_sub";
    /**
     * 只能用于SQL补充型条件(单值比较类函数,用于条件配置时作为SQL补充型条件)
     */
    public final static String CONDITIONTYPE_SQL = "conditionType_sql";
    /**
     * 自动填值条件(不能用于后台配置中,用于条件配置为可自动填值的条件处)
     */
    public final static String CONDITIONTYPE_AUTOUPDATE = "conditionType_autoupdate";
    /**
     *高级权限(不能用于公式中，用于条件配置中高级权限部分)
     */
    public final static String CONDITIONTYPE_HIGN_AUTH = "conditionType_hign_auth";
    
    /** 组件集合 */
    public final static String COMPONENTTYPE_FORMULA_CONDITION = "componentType_formula,componentType_condition";
    /** 配置极简公式中数字型和文本型 */
    public final static String FORMULATYPE_NUMBER_VARCHAR = "formulaType_number,formulaType_varchar";
    /** 配置极简公式中日期和日期时间型 */
    public final static String FORMULATYPE_DATE_DATETIME = "formulaType_date,formulaType_datetime";

	/**
	 * Sort order number. It is null until setSort is called, and no method in this class reads it.
	 */
	private Integer sort; // 排序号
	 
	public Integer getSort() {
		return sort ;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}


	public abstract String getId() ;

	public abstract String getI18nName() ;
	
	 /**
	  * The display name is resolved through ResourceUtil from the i18n key on every call and is
	  * never stored.
	  */
	 public String getName() {
	        return ResourceUtil.getString(getI18nName());
	    }
 

	/**
	 * 函数名称前缀(用于配置及公式中引用)
	 * @return
	 */
	public  String getFunctionName()
	{
		// By default the name used in configuration and formulas is the id itself.
		return getId();
	}

	/**
	 * 函数名称前缀(用于groovy公式)
	 * @return
	 */
	public  String getFunctionName4Groove()
	{
		// Defaults to getFunctionName, so a subclass that overrides only getFunctionName changes
		// both names.
		return getFunctionName() ;
	}



	/**
	 * 该函数是否可以使用
	 * @return
	 */
	public abstract boolean canUse();

	/**
	 * 组件类型
	 * @return
	 */
	public abstract String getComponentType();

	/**
	 * A blank component type makes the function unusable in every component. Otherwise matching is
	 * by substring: if getComponentType returns COMPONENTTYPE_FORMULA_CONDITION, both
	 * canUseInFormula and canUseInCondition return true.
	 */
	public boolean canUseInComponentType(String componentType)
	{
		if(Strings.isBlank(getComponentType()))
		{
			return false;
		}

		return getComponentType().contains(componentType);
	}
	
	public final boolean canUseInCondition()
	{
		return canUseInComponentType(COMPONENTTYPE_CONDITION);
	}

	public final boolean canUseInFormula()
	{
		return canUseInComponentType(COMPONENTTYPE_FORMULA);
	}

	/**
	 * 公式类型
	 * @return
	 */
	public abstract String getFormulaType();


	/**
	 * 根据公式逻辑辑验证该函数能否用于指定类型的公式
	 * @param formulaType
	 * @return
	 */
	public boolean canUserInFormula(String formulaType)
	{
		// The formula type only counts if the function is already usable in the formula component.
		// The type list is split on commas and each item is compared whole, so
		// FORMULATYPE_NUMBER_VARCHAR accepts "formulaType_number" but not "formulaType_num".
		if(!canUseInFormula() || Strings.isBlank(getFormulaType()))
		{
			return false ;
		}

		return Arrays.asList(getFormulaType().split(",")).contains(formulaType) ;
	}
	public final boolean canUseInNumberFormula()
	{
		return canUserInFormula(FORMULATYPE_NUMBER);
	}

	public final boolean canUseInVarcharFormula()
	{
		return canUserInFormula(FORMULATYPE_VARCHAR);
	}
	public final boolean canUseInDateFormula()
	{
		return canUserInFormula(FORMULATYPE_DATE);
	}
	
	public final boolean canUseInDateTimeFormula()
	{
		return canUserInFormula(FORMULATYPE_DATETIME);
	}
	
	/**
	 * 条件类型
	 * @return
	 */
	public abstract String getConditionType();


	/**
	 * 根据条件类型验证该函数能否用于指定类型的条件
	 * @param conditionType
	 * @return
	 */
	public boolean canUserInCondition(String conditionType)
	{
		// Uses the same gate for conditions, but here the condition type string is matched by
		// substring rather than split into items.
		if(!canUseInCondition() || Strings.isBlank(getConditionType()))
		{
			return false ;
		}

		return getConditionType().contains(conditionType) ;
	}

	/**
	 * Returns false for every function that does not override it.
	 */
	public boolean isSubFieldFunction()
	{
		return false ;
	}

	/**
	 * 是否可以用于后台业务检查
	 * @return
	 */
	public final boolean canUseInBizCheck()
	{
		return canUserInCondition(CONDITIONTYPE_BIZCHECK);
	}
	
	/**
	 * 是否用于自定义配置数据过滤条件
	 * @return
	 */
	public final boolean canUseInNoFunction()
	{
		return canUserInCondition(CONDITIONTYPE_NOFUNCTION);
	}

	/**
	 * 是否用于条件中所有部分
	 * @return
	 */
	public final boolean canUseInAllFunction()
	{
		return canUserInCondition(CONDITIONTYPE_ALL);
	}



	/**
	 * 判断该函数是否可以用于指定公式类型,数据类型
	 */
	public abstract boolean validate(String formulaStr, FormBean formBean, FormBean oFormBean, String queryOrReportId, String labelName)throws BusinessException; 
	
	

	/**
	 * 处理公式字符串,生成用于Groovy公式的代码.
	 * @return
	 */
	public String procFormulaStrForGroovy(String formulaStr)
	{
		// The default Groovy conversion returns the input unchanged.
		return formulaStr ;
	}

	/**
	 * 处理公式字符串,生成用于SQL条件中的执行语句
	 * @return
	 */
	public String procFormulaStrForSQL(String formulaStr)
	{
		// The default SQL conversion also returns the input unchanged.
		return formulaStr ;
	}

	public abstract FormulaEnums.FunctionType getFunctionType(); 

	/**
	 * The formula argument is ignored here, so the result is always the fixed getFunctionType
	 * value unless a subclass overrides this method.
	 */
	public FormulaEnums.FunctionType getFunctionType(String formula )
	{
		return getFunctionType() ;
	}
	public boolean isConditionFunction()
	{
		return isFunctionType(FormulaEnums.FunctionType.CONDITIONFUNCTION);
	}

	public boolean isFormulaFunction()
	{
		// Any type other than CONDITIONFUNCTION counts as a formula function, including a null
		// type.
		return !isFunctionType(FormulaEnums.FunctionType.CONDITIONFUNCTION);
	}


	public List<FormulaValidateResultBean> procValidateFormulaStr4BizImport(String formulaStr,
			FormBean formBean)throws BusinessException
	{
		// The default import validation reports nothing and returns a new, empty, mutable list.
		return new ArrayList<FormulaValidateResultBean>();
	}

	public  String translateFormula(String formulaStr, FormBean formBean)throws BusinessException
	{
		
	
		// The default translation yields an empty string, not the input text.
		return "";
	}
	public  String replaceFieldWithValue(String formulaStr, FormBean formBean, Map<String, Object> formData)throws BusinessException
	{
	
		// The default leaves field references in place and ignores formData.
		return formulaStr;
	}
	
	public boolean isFunctionType(FormulaEnums.FunctionType ft)
	{
		FormulaEnums.FunctionType ft1 = this.getFunctionType();
		// Enum constants are compared by identity, which is exact for enums. A null argument only
		// matches a null function type.
		return ft==ft1;
	}

	/**
	 * 获取数值型字符串集合
	 * @param strAry
	 * @return
	 */
	protected String getTypeString(String... strAry)
	{
		// A null varargs array gives an empty string. Otherwise the items are comma-joined:
		// (FORMULATYPE_DATE, FORMULATYPE_DATETIME) gives the same text as
		// FORMULATYPE_DATE_DATETIME, which canUserInFormula then splits back apart.
		if(strAry==null)
		{
			return "";
		}

		return StringUtils.join(strAry, ",") ;
	}

	/**
	 * 返回去掉单引号包裹的字符串
	 * @param text
	 * @return
	 */
	protected String getReallyString(String text)
	{
		String returnValue = text ;
		// Strips one pair of outer single quotes. "'abc'" becomes "abc" and "''" becomes empty.
		// Blank text and a lone "'" of length 1 come back unchanged.
		if (Strings.isNotBlank(text) && text.length() > 1
				&& text.startsWith("'") && text.endsWith("'")) {
			returnValue = text.substring(1, text.length() - 1);
		}
		return returnValue ;
	}

	/**
	 * 获取字段所在表的表名(用于主从表联合查询时)
	 * @param isNeedTableName
	 * @param formBean
	 * @param fieldName
	 * @return
	 */
	protected String getFieldOwnerTableName(boolean isNeedTableName, FormBean formBean, String fieldName)
	{
		// Returns the owner table name plus a dot, so a field owned by table t yields "t." for
		// prefixing a column. formBean is only dereferenced when a table name is requested. A
		// field the form does not know falls back to "".
		if (isNeedTableName)
		{
			FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);
			if (formFieldBean != null)
			{
				return formFieldBean.getOwnerTableName() + ".";
			}
		}

		return "";
	}

	/**
	 * 处理公式字符串,生成用于SQL条件中的执行语句
	 * @return
	 */
	public abstract FormQueryWhereClause procFormulaStrForWhereClauseSQL(boolean isSubField,
			FormBean formBean, FormBean oFormBean, FormFormulaBean.FormulaFunctionBean functionBean,
			Map<String, FormulaEnums.FormulaVar> formulaVarMap);
	
	

	
}
