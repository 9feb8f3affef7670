/*
 * Contract between workflow and forms: it reads form field metadata for branch conditions, maps
 * older field, view and operation ids to the latest ones, checks whether a field may serve as a
 * node, deadline or role input, and returns form data as maps. Ids arrive as String in some
 * methods and as Long or long in others, so callers must convert to match each signature. Several
 * methods come in overloads that differ only in whether an id is a Long or a String.
 */
package com.rentedex.ctp.workflow.wapi;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.workflow.bo.NodeBindFormViewBO;
import com.rentedex.ctp.workflow.bo.WorkflowFormBranchBO;
import com.rentedex.ctp.workflow.bo.WorkflowFormBranchInBO;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.bo.WorkflowFromBranchExtendBO;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface WorkflowFormDataMapManager {
    /***发起者*/
    @SuppressWarnings("all")
    public static final String replaceUUID="6525302505919040842";
    /** 副表的标示*/
    public static final String NotMasterTableFlag="NotMasterTableFlag";
	/**
	 * Returns the app name as plain text, whereas getCapType returns an ApplicationCategoryEnum
	 * for a given form app id.
	 */
	public String getAppName();

	public ApplicationCategoryEnum getCapType(String  formAppId);
	
	/**
	 * Returns every branch field of the form app; the next two narrow the set by a selectItems
	 * string.
	 */
	public List<WorkflowFormBranchBO> getBranchAllFormFields(String formAppId);
	public List<WorkflowFormBranchBO> getBranchSlaveFormFields(String formAppId, String selectItems);
	public List<WorkflowFormBranchBO> getBranchInExcludeFormFields(String formAppId,String selectItems);
	/**
	 * This and the next method declare a checked Exception, so callers must catch it or declare
	 * it.
	 */
	public WorkflowFormBranchInBO getBranchInFormFields(String formAppId,String selectItems)throws Exception;
	public WorkflowFromBranchExtendBO getBranchExtendFormFields(String formAppId,String selectItems)throws Exception;
	
	
	/** 
	 * 1.查出来的每个字段名包括主表字段名和字表中子表头对应关系，在每个字段前面加了_开头；<br>
	 * 2.如果选择了副表，这里把关联的副表字段也查询出来。
	 */
	public Map<String,WorkflowFormFieldBO> getFormFieldMap(String formAppId);
	/**
	 * Takes the same table data and node XML as parseNodeBindFormViewBO below, and both return
	 * node-to-view bindings.
	 */
	public List<NodeBindFormViewBO> getNodeBindFormViewBOs(String tableData, String nodeXml);
	/**
	 * 解析工作流节点绑定的表单视图信息
	 * @param tableData
	 * @param nodeXml
	 * @return
	 */
	public List<NodeBindFormViewBO> parseNodeBindFormViewBO(String tableData, String nodeXml);

	/**
	 * Four strings in, one condition string out; the last argument names the input field.
	 */
	public String getLatestFormCondition(String fieldValue, String leftNewField, String leftOldField,String inputField);
	public String getLatestFormFieldNode(String fieldValue, String tableData);
	
	/** 根据filedValue取得最新字段名称如果无此字段则返回空字符串 */
	public String getLatestFieldName(String elementValue,String leftNewField, String leftOldField);
	/**
	 * 名称依次为formappid,formviewid,formoperationid,fieldName,tableName，其中fieldName和tableName只为高级表单
	 */
	public String[] getLatestFormInfo(String formPath, String dataInfo, String nodeInfo, String formAppId);
	/**
	 * This method and the three after it map an older operation or view id to the latest one for a
	 * form app.
	 */
	public String getLatestOperationName(String formAppId, String operationId);
    /** 根据数据导出信息取得表单操作信息 */
	public Long getLatestOperationId(Long formAppId, Long operationId);
	/**
	 * Takes the form app id as a String but the form and view ids as Long.
	 */
	public Long getLatestFormViewId(String formAppId, Long formId, Long formViewId);
	public String getLatestFormViewAndOprationName(String formFullName, String formViewInfo);
	
	/** 得到拆分表单的map */
	public  Map<Long, String[]> getFormMutilDisplayMap(String formApp, String tableName) ;
	/**
	 * Takes the map produced by getFormMutilDisplayMap, so that lookup normally runs first for the
	 * same form app.
	 */
	public List<String[]> getFormMutilDisplayList(String formApp,Map<Long, String[]>formMutliDisplayMap);
	
	/**
	 * List and JSON forms of the same date-field lookup; only the JSON form declares Exception.
	 */
	public List<String[]> getFormDateFieldListForBranch(String branch, String conditionFieldName, String optionType);
	public String getFormDateFieldJsonForBranch(String branch, String conditionFieldName, String optionType) throws Exception;
	/**
	 * Declares a checked Exception, like getBranchExtendFormFields, and returns the same BO type.
	 */
	public WorkflowFromBranchExtendBO getWorkflowBranchMultiExtendVO(String formAppId, String branchId) throws Exception;
	public boolean isNewFormBean(Long formId);
	/**
	 * All three ids are Strings here, unlike isFormOperationReadOnly, which also offers a Long
	 * overload.
	 */
	public boolean isFormOperationExist(String formAppId, String opreationId, String rightId);
	
    /**
     * The boolean chooses between the short and the full-path form of the option text.
     */
    public String getFormFieldOptionString(String value,String mastertableAndSonTabletitle,boolean isShowFullPath);
    
    /**
     * This and the next overload differ only in whether rightId is a Long or a String; both return
     * a Set of strings rather than a boolean.
     */
    public Set<String> isFormMustWrite(Long viewId, Long rightId);
    public Set<String> isFormMustWrite(Long viewId, String rightId);
    
    /** 根据旧表单的form_recordid取得最新数据MAP */
	public Map<String, Object> getFormValueMap(Long formDataId, Long formAppId);
	/**
	 * Adds a formRight argument to the two-argument form.
	 */
	public Map<String, Object> getFormValueMap(Long formDataId, Long formAppId, String formRight);
	
	/** 判断表单操作权限是否只读或者表单操作是否存在,通过operationId取得  */
	public boolean isFormOperationReadOnly(Long tempFormId,Long textId);
	/**
	 * The String-id overload of isFormOperationReadOnly.
	 */
	public boolean isFormOperationReadOnly(Long tempFormId,String textId);
	/** 取得xform高级表单自定义方法参数 */
	public List<Map<String, Object>> getWorkflowFormCustomFunctionParams(String formApp);
	/** 取得表单英文名称*/
	public String getFormName(Long formAppId);
	/** 取得流程表单视图Id */
	public String getStartFormViewId(Long formAppId);
	/** 取得流程高级表单权限ID  */
	public String getNormalFormViewId(long formAppId);
	/**
	 * This and the next method take a primitive long, so a null Long passed to them fails with
	 * NullPointerException on unboxing.
	 */
	public String getStartDefualtRightId(long formAppId);
	public String getNormalDefualtRightId(long formAppId);
	/**
	 * Decides from a path string alone whether it denotes a form.
	 */
	public boolean isForm(String path);
	/**
	 * Checks a field value against a form path and answers with a boolean.
	 */
	public boolean isCompareFieldParam(String filedValue,String formPath);
	/** 判断表单字段是否可以设置为表单字段节点 , 如果失败返回1，成功返回0*/
	public int canBeFormFieldNode(String formAppId, String field);
	/** 判断日期字段是否可以设置为动态期限，如果可以返回0，否则返回1 */
	public int canBeDeadline(String formAppId,String field);
	/** 判断人员类型字段是否可以作为表单字段发起人 */
	public int canBePostMatcherByFormField(String formAppId, String field);
	/**判断人员类型字段是否可以作为表单字段发起人*/
	public int canBeFormFieldRoleNode(String formAppId, String field, String roleId);
	/** 根据字段值，字段类型，字段数据表名称<br>
	 * 取得:<br>
	 *  1、如果字段是关联表单或者智能表单中字段，则非主表字段多返回其所属表单名称<br>
	 *  2、表单最新字段名  <br>
	 *  3、字段值，如果字段值是枚举字段则返回枚举字段最新名称 <br>
	 *  */
	public String translateFormFieldValieDisplayInfo(String filedValue,String fieldType,String formPath);
	/**
	 * Returns a map from formula function method names to Boolean flags.
	 */
	public Map<String, Boolean> getFormulaFunctionMethodsMap();
	/**
	 * Returns the context key string used for formula functions.
	 */
	public String getFormulaFunctionContextKey();
	
	/**
	 * 获取表单字段
	 * @param formAppId    表单ID
	 * @param formFilterTypes  字段类型
	 * @param selectedMasterData 主表ID
	 * @param canBeOptionFields 
	 * @param blankDisplayForms 空白表单列表
	 * @return 表单字段MAP
	 */
	public Map<String, WorkflowFormFieldBO> getFormFieldMap(String formAppId, 
																List<String> formFilterTypes, String selectedMasterData, List<String> blankDisplayForms, boolean canBeOptionFields);
	/**
	 * Declared without public, yet interface methods are implicitly public, so it is exposed like
	 * the others.
	 */
	Map<String, String> getWFDynamicFormInfos(String dynamicFormId);
	/**
	 * Returns a list of maps, one map per entry found for the given master id, form id and column
	 * ids.
	 */
	public List<Map<String, Object>> findMatchBaseFormDatasByIds(Long masterId, Long formId, List<String> matchColId);
	/**
	 * Checks a field description against a form path and returns a boolean.
	 */
	public boolean validateFormOperation(String formPath, String fieldInfo);
}
