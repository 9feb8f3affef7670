/*
 * Wraps either a CAP4 form bean or an older CTP form bean in one object with a common set of
 * fields, so later code can handle both kinds the same way. The Object constructor checks the
 * runtime type, copies that kind's fields through initFromCAP4FormBean or initFromCTPFormBean,
 * then records formVersion and keeps the source in inputFormBean. toJSON reads formVersion to
 * choose which type to cast inputFormBean to and delegates serialization to it. Each init method
 * fills a different subset of fields, and the rest keep their initializer values.
 */
package com.rentedex.ctp.cap.api.bean;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormBindBean;
import com.rentedex.cap4.form.bean.FormConditionActionBean;
import com.rentedex.cap4.form.bean.FormTableBean;
import com.rentedex.cap4.form.bean.FormViewBean;
import com.rentedex.ctp.cap.api.constant.CAPFormEnum;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.po.FormCustomFunction;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 新老表单兼容对象<br>
 * 作为新老表单传递时的统一对象包装，后续需要用统一形式处理都用本类<br>
 * 传递时按需封装<br>
 */
public class CAPFormBean extends BasePO {

	private static final Log LOGGER = CtpLogFactory.getLog(CAPFormBean.class);

	private static final long serialVersionUID = -2443128512795426045L;
	// 单据前缀
	public static final String M_PREFIX = "a";
	// 关联表单前缀
	public static final String R_PREFIX = "b";
	// 流程词解析前缀
	public static final String FLOW_PREFIX = "f.";

	private String formName;// 表单名称
	private long categoryId;// 表单分类ID
	private long creatorId;// 表单创建人ID
	private long ownerId;// 表单所属人ID
	/**
	 * Defaults such as -1 here, 1 for useFlag and forceCheck, and 2 for prepareFlag survive only
	 * where no init method overwrites them: with the no-arg constructor, with an input of any
	 * other type, and for prepareFlag on the CAP4 path, which never sets it.
	 */
	private int state = -1;// 表单状态
	private int editFlag;// 表单编辑状态
	private Date createDate;// 创建时间
	private Date modifyDate;// 修改时间
	private int useFlag = 1;// 使用或草稿标记
	private int formType;// 表单类型
	private int forceCheck = 1;// 是否强制校验
	private List<List<String>> uniqueFieldList = new ArrayList<List<String>>();// 复合唯一校验[[a0f1,a0f2],[a0f3,a0f4,a0f5]]
	private Long templateFileId;// 模板文件ID
	private String templateFileName;// 模板文件名称
	private Long subReference;// 公共子表ID
	private int advanceCheckRule;// 是否启用数据校验规则，0不启用，1启用
	private String desc = "";// 描述
	private List<Long> formTriggerIdList = new ArrayList<Long>();// 连动方案ID列表
	
	/**
	 * Has no private modifier, so classes in this package can reach it directly, not only through
	 * getResultFields.
	 */
	List<String> resultFields = new ArrayList<String>();// 表单结果字段

	private List<Long> formRelationshipIdList = new ArrayList<Long>();// 表单关联关系列表
	private List<FormViewBean> formViewList = new ArrayList<FormViewBean>();// 视图列表
	private List<FormTableBean> tableList = new ArrayList<FormTableBean>();// 表单表列表
	private FormBindBean bind = new FormBindBean();// 表单绑定信息
	private List<FormCustomFunction> customFunctionList = new ArrayList<FormCustomFunction>();// 自定义脚本列表
	/**
	 * The only collection field with no initializer: it stays null unless initFromCAP4FormBean
	 * assigns it or setCheckRuleList is called, so readers must allow for null.
	 */
	private List<FormConditionActionBean> checkRuleList;// 自定义数据校验规则列表
	// 预归档标识
	private Integer prepareFlag = 2;
	// 数据定义类型
	private String dataDefindeType = "seeyonform";
	// 样式简单描述
	private String formStyle = "";
	// 来源
	private String sourceStr = "";
	// 连动方案Map
	private Map<Long, FormTriggerBean> triggerConfigMap = new LinkedHashMap<Long, FormTriggerBean>();
	// 表单查询列表
	private List<FormQueryBean> formQueryList = new ArrayList<FormQueryBean>();
	// 表单统计列表
	private List<FormReportBean> formReportList = new ArrayList<FormReportBean>();

	/**
	 * Stays null for the no-arg constructor or an unrecognised input type; toJSON then matches
	 * neither branch and returns an empty string.
	 */
	private CAPFormEnum.FormVersion formVersion;// 表单版本号

	/**
	 * Holds the original object passed in; toJSON casts it according to formVersion, so the two
	 * fields must describe the same kind of bean.
	 */
	private Object inputFormBean;// 传入的表单对象

	/**
	 * 按传入对象的类型（CAP4表单或老表单）初始化，其他类型不做处理
	 * 
	 * @param formBean
	 */
	public CAPFormBean(Object formBean) {
		// A null argument fails both instanceof tests, as does any other type, so the object is
		// left at its defaults with formVersion null instead of throwing.
		if (formBean instanceof FormBean) {// CAP4
			initFromCAP4FormBean((FormBean) formBean);
			formVersion = CAPFormEnum.FormVersion.FOUR;
			// The version and source are recorded after the copy, so if the init method throws,
			// neither is set.
			inputFormBean = formBean;
		} else if (formBean instanceof com.rentedex.ctp.form.bean.FormBean) {// CTP
			initFromCTPFormBean((com.rentedex.ctp.form.bean.FormBean) formBean);
			formVersion = CAPFormEnum.FormVersion.THREE;
			inputFormBean = formBean;
		}
	}

	/**
	 * Leaves formVersion and inputFormBean unset; a caller building the bean this way must set
	 * both before toJSON returns anything but an empty string.
	 */
	public CAPFormBean() {
	}

	/**
	 * 通过CAP4的表单对象初始化CAP对象
	 * 
	 * @param formBean
	 */
	public void initFromCAP4FormBean(FormBean formBean) {
		// id is inherited from BasePO rather than declared in this class.
		this.id = formBean.getId();
		this.formName = formBean.getFormName();
		this.categoryId = formBean.getCategoryId();
		this.creatorId = formBean.getCreatorId();
		this.ownerId = formBean.getOwnerId();
		this.state = formBean.getState();
		this.editFlag = formBean.getEditFlag();
		this.createDate = formBean.getCreateDate();
		this.modifyDate = formBean.getModifyDate();
		this.useFlag = formBean.getUseFlag();
		this.formType = formBean.getFormType();
		this.forceCheck = formBean.getForceCheck();
		// Assigned as given; if the source returns null, the empty list from the field initializer
		// is replaced by null.
		this.uniqueFieldList = formBean.getUniqueFieldList();
		this.advanceCheckRule = formBean.getAdvanceCheckRule();
		this.formTriggerIdList = formBean.getFormTriggerIdList();
		this.resultFields = formBean.getResultFields();
		this.desc = formBean.getDesc();
		this.formRelationshipIdList = formBean.getFormRelationshipIdList();
		this.formViewList = formBean.getFormViewList();
		this.tableList = formBean.getTableList();
		this.bind = formBean.getBind();
		this.customFunctionList = formBean.getCustomFunctionList();
		this.checkRuleList = formBean.getCheckRuleList();
	}

	/**
	 * 
	 * 通过老表单对象转换CAP对象
	 * 
	 * @param formBean
	 */
	public void initFromCTPFormBean(com.rentedex.ctp.form.bean.FormBean formBean) {
		this.id = formBean.getId();
		this.formName = formBean.getFormName();
		this.categoryId = formBean.getCategoryId();
		this.creatorId = formBean.getCreatorId();
		this.ownerId = formBean.getOwnerId();
		this.state = formBean.getState();
		this.editFlag = formBean.getEditFlag();
		this.createDate = formBean.getCreateDate();
		this.modifyDate = formBean.getModifyDate();
		this.useFlag = formBean.getUseFlag();
		this.formType = formBean.getFormType();
		this.forceCheck = formBean.getForceCheck();
		this.uniqueFieldList = formBean.getUniqueFieldList();
		this.templateFileId = formBean.getTemplateFileId();
		this.templateFileName = formBean.getTemplateFileName();
		this.subReference = formBean.getSubReference();
		this.advanceCheckRule = formBean.getAdvanceCheckRule();
		this.prepareFlag = formBean.getPrepareFlag();
		this.dataDefindeType = formBean.getDataDefindeType();
		this.formStyle = formBean.getFormStyle();
		this.sourceStr = formBean.getSourceStr();
		// Trigger configuration arrives here as a map keyed by id, whereas the CAP4 path fills
		// formTriggerIdList instead, so a reader looking for triggers must check the field that
		// matches formVersion.
		this.triggerConfigMap = formBean.getTriggerConfigMap();
		this.formQueryList = formBean.getFormQueryList();
		this.formReportList = formBean.getFormReportList();
	}

	/**
	 * 
	 * 获得格式化成JSON字符串
	 * 
	 * @return
	 */
	@Override
	public String toJSON() {
		// Stays empty when formVersion is null or is any value other than FOUR and THREE.
		String json = "";

		// Calling equals on the constant keeps a null formVersion safe; the JSON comes from the
		// wrapped source's own toJSON and not from this wrapper's fields, so values changed
		// through the setters here do not appear in it.
		if (CAPFormEnum.FormVersion.FOUR.equals(this.formVersion)) {
			// If formVersion does not match the real type of inputFormBean, this cast throws
			// ClassCastException, and a null inputFormBean throws NullPointerException.
			json = ((FormBean) this.inputFormBean).toJSON();
		} else if (CAPFormEnum.FormVersion.THREE.equals(this.formVersion)) {
			json = ((com.rentedex.ctp.form.bean.FormBean) this.inputFormBean).toJSON();
		}

		return json;
	}

	public List<String> getResultFields() {
		return resultFields;
	}

	public void setResultFields(List<String> resultFields) {
		this.resultFields = resultFields;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getEditFlag() {
		return editFlag;
	}

	public void setEditFlag(int editFlag) {
		this.editFlag = editFlag;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public int getUseFlag() {
		return useFlag;
	}

	public void setUseFlag(int useFlag) {
		this.useFlag = useFlag;
	}

	public int getFormType() {
		return formType;
	}

	public void setFormType(int formType) {
		this.formType = formType;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getForceCheck() {
		return forceCheck;
	}

	public void setForceCheck(int forceCheck) {
		this.forceCheck = forceCheck;
	}

	public List<List<String>> getUniqueFieldList() {
		return uniqueFieldList;
	}

	public void setUniqueFieldList(List<List<String>> uniqueFieldList) {
		this.uniqueFieldList = uniqueFieldList;
	}

	public Long getTemplateFileId() {
		return templateFileId;
	}

	public void setTemplateFileId(Long templateFileId) {
		this.templateFileId = templateFileId;
	}

	public String getTemplateFileName() {
		return templateFileName;
	}

	public void setTemplateFileName(String templateFileName) {
		this.templateFileName = templateFileName;
	}

	public Long getSubReference() {
		return subReference;
	}

	public void setSubReference(Long subReference) {
		this.subReference = subReference;
	}

	public int getAdvanceCheckRule() {
		return advanceCheckRule;
	}

	public void setAdvanceCheckRule(int advanceCheckRule) {
		this.advanceCheckRule = advanceCheckRule;
	}

	public List<Long> getFormRelationshipIdList() {
		return formRelationshipIdList;
	}

	public void setFormRelationshipIdList(List<Long> formRelationshipIdList) {
		this.formRelationshipIdList = formRelationshipIdList;
	}

	public List<Long> getFormTriggerIdList() {
		return formTriggerIdList;
	}

	public void setFormTriggerIdList(List<Long> formTriggerIdList) {
		this.formTriggerIdList = formTriggerIdList;
	}

	/**
	 * Filled only on the CAP4 path; for a CTP source it stays the empty list from the initializer.
	 */
	public List<FormViewBean> getFormViewList() {
		return formViewList;
	}

	public void setFormViewList(List<FormViewBean> formViewList) {
		this.formViewList = formViewList;
	}

	public List<FormTableBean> getTableList() {
		return tableList;
	}

	public void setTableList(List<FormTableBean> tableList) {
		this.tableList = tableList;
	}

	public FormBindBean getBind() {
		return bind;
	}

	public void setBind(FormBindBean bind) {
		this.bind = bind;
	}

	public List<FormCustomFunction> getCustomFunctionList() {
		return customFunctionList;
	}

	public void setCustomFunctionList(List<FormCustomFunction> customFunctionList) {
		this.customFunctionList = customFunctionList;
	}

	/**
	 * Returns null for beans built from a CTP form or with the no-arg constructor, unless
	 * setCheckRuleList was called.
	 */
	public List<FormConditionActionBean> getCheckRuleList() {
		return checkRuleList;
	}

	public void setCheckRuleList(List<FormConditionActionBean> checkRuleList) {
		this.checkRuleList = checkRuleList;
	}

	public CAPFormEnum.FormVersion getFormVersion() {
		return formVersion;
	}

	/**
	 * Changing the version without a matching setInputFormBean call makes toJSON cast the source
	 * to the wrong type.
	 */
	public void setFormVersion(CAPFormEnum.FormVersion formVersion) {
		this.formVersion = formVersion;
	}

	public Integer getPrepareFlag() {
		return prepareFlag;
	}

	public void setPrepareFlag(Integer prepareFlag) {
		this.prepareFlag = prepareFlag;
	}

	public String getDataDefindeType() {
		return dataDefindeType;
	}

	public void setDataDefindeType(String dataDefindeType) {
		this.dataDefindeType = dataDefindeType;
	}

	public String getFormStyle() {
		return formStyle;
	}

	public void setFormStyle(String formStyle) {
		this.formStyle = formStyle;
	}

	public String getSourceStr() {
		return sourceStr;
	}

	public void setSourceStr(String sourceStr) {
		this.sourceStr = sourceStr;
	}

	/**
	 * Filled only on the CTP path; for a CAP4 source it keeps the empty LinkedHashMap, which
	 * iterates in insertion order.
	 */
	public Map<Long, FormTriggerBean> getTriggerConfigMap() {
		return triggerConfigMap;
	}

	public void setTriggerConfigMap(Map<Long, FormTriggerBean> triggerConfigMap) {
		this.triggerConfigMap = triggerConfigMap;
	}

	public List<FormQueryBean> getFormQueryList() {
		return formQueryList;
	}

	public void setFormQueryList(List<FormQueryBean> formQueryList) {
		this.formQueryList = formQueryList;
	}

	public List<FormReportBean> getFormReportList() {
		return formReportList;
	}

	public void setFormReportList(List<FormReportBean> formReportList) {
		this.formReportList = formReportList;
	}

	public Object getInputFormBean() {
		return inputFormBean;
	}

	/**
	 * Replacing the source does not re-run either init method, so the copied fields keep
	 * describing the previous object, and only toJSON follows the new one.
	 */
	public void setInputFormBean(Object inputFormBean) {
		this.inputFormBean = inputFormBean;
	}
}
