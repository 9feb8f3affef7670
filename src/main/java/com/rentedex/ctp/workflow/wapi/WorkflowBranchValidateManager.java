/*
 * Narrows WorkFlowAppExtendManager to the form-field calls used to build branch-condition
 * expressions, plus getAppName. Every method here has the same signature in that interface, so a
 * class extending WorkFlowAppExtendAbstractManager already has bodies for all of them and can also
 * declare this interface without new code.
 */
package com.rentedex.ctp.workflow.wapi;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.form.bean.FormFieldComBean;

/**
 * 工作流分支表达式--公文
 */
public interface WorkflowBranchValidateManager {
	
	/**
	 * These are the same tokens with the same values as the constants in WorkFlowAppExtendManager.
	 */
	public static final String TextType_Equal = "==";
	public static final String TextType_NotEqual = "!=";
	public static final String TextType_Include = "include";
	public static final String TextType_Exclude = "exclude";
	public static final String TextType_Hand = "hand";

	/**
	 * 获取applicationCategoryEnum
	 */
	public ApplicationCategoryEnum getAppName();
	
	/**公文专用功能，输出分支条件表达式  ----中间变量*/
	public boolean isFieldExist(String display);
	/**公文专用功能，输出分支条件表达式  ----中间变量*/
	public FormFieldComBean.FormFieldComEnum getRealType(String display);
	
	/**公文专用功能，输出分支条件表达式  ----中间变量*/
	public String getHtmlText1();
	/**公文专用功能，输出分支条件表达式  ----中间变量*/
  public String getHtmlText2();
  /**公文专用功能，输出分支条件表达式  ----中间变量*/
  public String getHtmlText3(String id);
  /**公文专用功能，输出分支条件表达式  ----中间变量*/
  public String getDisplayByName(String name);
  /**公文专用功能，输出分支条件表达式  ----中间变量*/
  public String getNameByDisplay(String display);
	
}
