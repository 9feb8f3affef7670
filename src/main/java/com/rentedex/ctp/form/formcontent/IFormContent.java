package com.rentedex.ctp.form.formcontent;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;

/**
 * The VIEW_TEMPLATE values are strings, but getHtml takes viewTemplate as an int.
 * FormContentManager matches the style strings "3" and "4" as text.
 */
public interface IFormContent {	
	String LIGHT_DESINGER_PATH="/form/lightFormDesigner.do";	//Pc表单处理类的公用路径
	public static final String VIEW_TEMPLATE_INFOPATH = "1";  //InfoPath表单
	public static final String VIEW_TEMPLATE_RENTEDEX = "2";    //致远表单
	public static final String VIEW_TEMPLATE_PC = "3";        //新的PC版表单
	public static final String VIEW_TEMPLATE_PHONE = "4";     //新的手机版表单
	
	/**
	 * 根据样式获取html
	 * @param form 表单数据样式
	 * @param formAuth 字段权限
	 * @param masterData 记录数据（可能为空）
	 * @param viewTemplate 当前查看器和表单类型
	 * @return 返回一个 html字符串
	 * @throws BusinessException 
	 */
	String getHtml(FormBean form, FormAuthViewBean formAuth, FormDataMasterBean masterData, int viewTemplate) throws BusinessException;
}
