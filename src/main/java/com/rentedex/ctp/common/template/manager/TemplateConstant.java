/*
 * Holds a shared string constant for the template module.
 */
package com.rentedex.ctp.common.template.manager;

/**
 * Description: 模板公用常量类
 */
public class TemplateConstant {
	public static final String CURRENT_EDIT_TEMPLATELIST = "current_edit_templateList_";
	
}
