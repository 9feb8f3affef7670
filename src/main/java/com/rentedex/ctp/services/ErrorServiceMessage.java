/*
 * Service error cases, each pairing a numeric code with a fixed message, English for the token
 * case and Chinese for the rest; callers such as the file download service read both through
 * getErroCode and getValue to build a ServiceException.
 */
package com.rentedex.ctp.services;

/**
 * 
 * <p>Title: 协同服务部分错误信息
 * <p>Description: 局部错误信息</p>
 */
public enum ErrorServiceMessage 
{
	  //Token无效
	  authorityservice(12005,"Invalid token,please authenticate again."),
	  
	  //单位名称为空或不存在
	  orgAccountNameEmpty(21011,"单位名称不能为空或不存在"),
	
	  //职务级别字段操作
	  //职务级别不存在
	  orgOtypeNotExist(25001,"职务级别不存在"),
	  //职务级别名称为空
	  orgOtypeEmpty(25002,"职务级别名称为空"),
	  //职务级别已存在
	  orgOtypeExist(25003,"职务级别已存在"),
	  
	  //部门字段操作
	  //部门名称为空
	  orgDepEmpty(23023,"部门名称为空"),
	  //父部门名称为空
	  orgDepParentEmpty(23024,"父部门名称为空"),
	  //部门已存在
	  orgDepExist(23025,"部门已存在"),	
	  
	  //岗位字段操作
	  //岗位不存在
	  orgPostNotExist(24001,"岗位不存在"),
	  //岗位名称为空
	  orgPostEmpty(24002,"岗位名称为空"),
	  //岗位已存在
	  orgPostExist(24003,"岗位已存在"),
	  
	  //人员字段操作
	  //设置人员的所属部门出错
	  orgPersonDepError(22129,"设置人员的所属部门出错"),
	  //人员登录名为空
	  orgPersonLoginNameEmpty(22011,"人员登录名为空"),
	  //按登录名查找发起人出错
	  formImportServiceMember(50126,"按登录名查找发起人出错"),
	  //表单不存在
	  formImportServiceIsexit(50121,"表单不存在"),
	  //无权限
	  formImportServiceAuth(50122,"无表单权限"),
	  //表单出错
	  formImportException(50123,"无流程表单导入出错"),
	  //XML解析失败
	  formImportXMLAnalyzeException(50124,"XML解析失败"),
	  //模板不存在
	  flowTempleExist(50125,"模板不存在"),
	  //无权限
	  flowTempleAuth(50126,"无模板访问权限"),
	  //非表单正文
	  flowValidContent(50127,"非表单正文内容"),
	  //非无流程表单
	  formImportValid(50128,"不是无流程表单，请检查模板编号是否正确"),
	  //非流程模板
	  flowImportException(50129,"模板为非流程模板，请检查模板编号是否正确"),
	  
	  //导出流程不存在
	  documentExportFlowExist(31013,"指定流程不存在"),
	  //表单停用
	  formImportServiceEnable(50130,"此表单已经停用"),
	  
	  //表单导出
	  //无输入字段
	  formExportService(50131,"无输入字段"),
	  //日期格式错误
	  formExportServiceDateError(50132,"日期格式错误"),
	  //没有主表记录错误
	  formExportServiceMasterError(50133,"没有主表记录错误"),
	  //校验数据出错
	  formExportServiceDateInfoError(50134,"校验数据出错"),
	  //表单导入，传入的affairId不是待发的
	  formImportAffairIdIsNotSender(50135,"传入的affairId不是待发的affairId"),
	  

	/**
	 * The semicolon closes the constant list, so new entries go above it; code 50126 is used by
	 * both formImportServiceMember and flowTempleAuth, so a code alone does not identify a
	 * constant.
	 */
	;
	 
	 
	 /**
	  * Held as a long though the constructor takes an int, so callers that need an int, as in
	  * FileDownloadExporter, cast it back.
	  */
	 private long erroCode;
	 private String errorMessage;
	 
	public long getErroCode() {
		return erroCode;
	}
	
	//构造函数，枚举类型只能为私有
	private ErrorServiceMessage(int errorCode,String errorMessage){
	   this.erroCode = errorCode;
	   this.errorMessage = errorMessage;
	 }
	 
	 /**
	  * Returns the message text passed to the constructor.
	  */
	 public String getValue(){
	  return this.errorMessage;
	 }
	  
}
