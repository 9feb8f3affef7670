/*
 * Holds one form's definition in memory: its data tables (one main table, the rest sub tables),
 * its views with their authority nodes, bind settings, uniqueness groups, check rules and custom
 * functions. Most methods walk these lists to find a table, field, view or authority by id, name,
 * display text or type. Other methods flatten the bean into JSON maps and strings and into
 * persistence objects (CAPFormDefinition, CAPFormResource, CtpFormula, CtpFormulaCondition) for
 * saving, exporting and the form designer, and the import path rebuilds rules from a
 * BusinessDataBean. clone copies the child beans and hands each one the new bean as its owner.
 * Methods that dereference getMasterTableBean need a main table in tableList.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.bean.fieldCtrl.FormFieldCtrl;
import com.rentedex.cap4.form.modules.engin.formula.FormulaEnums;
import com.rentedex.cap4.form.modules.engin.formula.FormulaEnums.FormulaVar;
import com.rentedex.cap4.form.modules.engin.formula.FormulaUtil;
import com.rentedex.cap4.form.modules.engin.relation.FormRelationEnums.ToRelationAttrType;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessEnums.ExportType;
import com.rentedex.cap4.form.modules.importandexport.BusinessEnums.FormAttribute;
import com.rentedex.cap4.form.po.CAPFormDefinition;
import com.rentedex.cap4.form.po.CAPFormResource;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.cap4.form.util.Enums.FormAuthorizationType;
import com.rentedex.cap4.form.util.Enums.FormPublishFlagEnum;
import com.rentedex.cap4.form.util.Enums.FormResourcePropertyTypeEnum;
import com.rentedex.cap4.form.util.Enums.FormStateEnum;
import com.rentedex.cap4.form.util.Enums.FormType;
import com.rentedex.cap4.form.util.Enums.FormUseFlagEnum;
import com.rentedex.cap4.form.util.Enums.FormulaConditionType;
import com.rentedex.cap4.form.util.Enums.MasterTableField;
import com.rentedex.cap4.form.util.Enums.ViewType;
import com.rentedex.cap4.form.util.FormUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.CtpFormulaCondition;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.MySQLDialect;

public class FormBean extends BasePO {

	/**
	 * Package-visible list that this class only exposes through its getter and setter; the setter
	 * swaps the reference, so callers share whatever list they pass in.
	 */
	List<String> resultFields = new ArrayList<String>(); 
	private static final Log LOGGER = CtpLogFactory.getLog(FormBean.class);
	private static final long serialVersionUID = -8501849615385871023L;
	/**
	 * Short-alias prefixes: getShortName and getRelShortName swap the "formmain_" part of the main
	 * table name for one of these, so "formmain_0042" becomes "a0042" or "b0042".
	 */
	public static final String M_PREFIX = "a";
	public static final String R_PREFIX = "b";
	public static final String FLOW_PREFIX ="f.";
	

	public List<String> getResultFields() {
		return resultFields;
	}

	public void setResultFields(List<String> resultFields) {
		this.resultFields = resultFields;
	}

	/**
	 * 表单名称
	 */
	private String formName;
	/**
	 * 分类ID
	 */
	private long categoryId;
	/**
	 * 创建者ID   这是creator
	 */
	private long creatorId;

	/**
	 * 可见范围ID   这个是表单可以用，是职员id
	 */
	private long ownerId;
	/**
	 * 表单状态 1 草稿,2 自定义,3非正式发布,4正式发布,5回收站,6归档制作,7归档制作-草稿,8归档制作-正式
	 */
	private int state = 0;
	/**
	 * 编辑标志 1 独立编辑,2 不允许编辑,3 表单直接编辑
	 */
	private int editFlag;
	/**
	 * 创建日期
	 */
	private Date createDate;
	
	/**
	 * 修改时间
	 */
	private Date modifyDate;
	
	/**
	 * 启用标志 1运行中,2已删除,3备份,4索引,5未启用  PS:目前直接进入数据库的状态只有1和2,3的状态是通过修改版本号时才会存在
	 */
	private int useFlag = 1;

	/**
	 * 发布标志 0未发布,1已发布
	 */
	private int publishFlag = 0;
	
	 /** 表单类型 :0 业务表单, 1 流程表单,2 汇总表单,3 组合表单  (传过来的是0和1)*/
	private int formType;
	
	/**
	 * Defaults to an empty string, but the setter accepts null, so getJsonObj4Design still maps a
	 * null description to "".
	 */
	private String desc = "";//表单描述

	/**
	 * 表单视图列表
	 */
	private List<FormViewBean> formViewList = new ArrayList<FormViewBean>();

	/**
	 * 表对象列表
	 */
	private List<FormTableBean> tableList = new ArrayList<FormTableBean>();

	

	/**
	 * 强制Check标志：1 强制, 2 不强制
	 */
	private int forceCheck = 1;

	/**
	 * 绑定配置
	 */
	private FormBindBean bind = new FormBindBean();
		
	/**
	 * 唯一性校验的字段列表
	 */
	private List<List<String>> uniqueFieldList = new ArrayList<List<String>>();
	
	//自定义函数列表
	private List<FormCustomFunction> customFunctionList = new ArrayList<FormCustomFunction>();
	
	//引用了函数的变量集合
	private Set<FormulaEnums.FormulaVar> referenceFormulaVar = new HashSet<FormulaEnums.FormulaVar>();
	/**
	 * 校验逻辑
	 */
	private List<FormConditionActionBean> checkRuleList;

	// 同时满足规则，1代表同时满足，0代表满足其一
	private int advanceCheckRule;
	/**
	 * 当前表单上建立的关联集合
	 */
	private List<Long> formRelationshipIdList = new ArrayList<>();
	/**
	 * 当前是触发器
	 */
	private List<Long> formTriggerIdList = new LinkedList<>();
	/**
	 * 高级设置
	 */
	private Map<String, Object> advancedSet;
	/**
	 * 表单内部属性类型
	 */
	private FormAttribute formAttribute =  FormAttribute.NORMAL;

	/**
	 * MySQL下检查各表字段长度，有一张表不通过即返回false
	 * 
	 * @return
	 */
	public boolean checkFieldLength() {
		// Starts true so that a non-MySQL dialect skips every per-table check and reports success;
		// under MySQL the loop stops at the first table that fails.
		boolean result = true;
		Dialect dialect = SystemEnvironment.getDialect();
		if (dialect instanceof MySQLDialect) {
			for (FormTableBean table : tableList) {
				result = table.checkFieldLength4Mysql();
				if (!result) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 获取非流程表单所有绑定的模块权限
	 * 
	 * @return
	 */
	public List<FormModuleAuth> getAllModuleAuthList() {
		List<FormModuleAuth> moduleAuthList = new ArrayList<FormModuleAuth>();
		// Flow forms (processesForm) get an empty list; other form types collect the module
		// authorities of every entry in the bind's unflow template map.
		if (getFormType() != FormType.processesForm.getKey()) {
			for (FormBindAuthBean bindAuthBean : getBind().getUnFlowTemplateMap().values()) {
				moduleAuthList.addAll(bindAuthBean.getModuleAuthList());
			}
		}
		return moduleAuthList;
	}

	/**
	 * 是否新建了表单
	 * 
	 * @return
	 */
	public boolean isNewForm() {
		// The extra attribute is compared as the string "true", so a missing attribute or any
		// other value counts as not new.
		return "true".equals(getExtraAttr("newForm"));
	}

	/**
	 * 判断是否需要统计数量
	 * 
	 * @return
	 */
	public boolean needCheckTotalNum() {
		// An unknown type key gives a null enum, which is reported as not needing the count check.
		FormType type = FormType.getEnumByKey(formType);
		return type == null ? false : type.isCheckNum();
	}

	/**
	 * 增加视图
	 * 
	 * @param formViewBean
	 */
	public void addFormView(FormViewBean formViewBean) {
		formViewList.add(formViewBean);
	}

	/**
	 * 获取视图
	 * 
	 * @param viewId
	 * @return
	 */
	public FormViewBean getFormView(long viewId) {
		// Linear scan over the views by id; the first match wins and null means no view has that
		// id.
		for (FormViewBean formViewBean : formViewList) {
			if (viewId == formViewBean.getId()) {
				return formViewBean;
			}
		}
		return null;
	}

	public FormViewBean getPCFormViewByName(String name){
		// Scans every view regardless of its view type, so a phone view with the same name earlier
		// in the list is returned too; name must not be null because equals is called on it.
		for (FormViewBean formViewBean : formViewList) {
			if (name.equals(formViewBean.getFormViewName())) {
				return formViewBean;
			}
		}
		return null;
	}
	
	public FormViewBean getPhoneFormViewByName(String name){
		// Unlike getPCFormViewByName, the search is limited to views that report ViewType.Phone.
		List<FormViewBean> phoneFormViewList = getFormViewList(ViewType.Phone);
		for (FormViewBean formViewBean : phoneFormViewList) {
			if (name.equals(formViewBean.getFormViewName())) {
				return formViewBean;
			}
		}
		return null;
	}
	
	/**
	 * 删除视图
	 * 
	 * @param viewId
	 */
	public void removeFormView(long viewId) {
		// When no view has this id, getFormView returns null and remove(null) only deletes a null
		// entry if the list holds one, so an unknown id leaves the list unchanged.
		FormViewBean viewBean = getFormView(viewId);
		getFormViewList().remove(viewBean);
	}

	/**
	 * 增加数据表。
	 * 
	 * @param formTableBean
	 */
	public void addTable(FormTableBean formTableBean) {
		tableList.add(formTableBean);
	}

	public FormTableBean getMasterTableBean() {
		// Returns the first table flagged as main, or null when there is none; getShortName,
		// getRelShortName and getFieldInfo dereference the result without a null check.
		List<FormTableBean> tableList = getTableList();
		for (int i = 0; i < tableList.size(); i++) {
			FormTableBean tableBean = tableList.get(i);
			if (tableBean.isMainTable())
				return tableBean;
		}
		return null;
	}

	public List<FormTableBean> getSubTableBean() {
		List<FormTableBean> tableList = getTableList();
		// Collects every table not flagged as main, in list order; the result is a new list and is
		// empty rather than null when there are no sub tables.
		List<FormTableBean> subList = new ArrayList<FormTableBean>();
		for (int i = 0; i < tableList.size(); i++) {
			FormTableBean tableBean = tableList.get(i);
			if (!tableBean.isMainTable())
				subList.add(tableBean);
		}
		return subList;
	}

	public FormTableBean getTableByTableName(String tableName) {
		for (FormTableBean returnValue : tableList) {
			// Exact, case-sensitive match on the table name; each table in the list needs a
			// non-null name because equals is called on it.
			if (returnValue.getTableName().equals(tableName)) {
				return returnValue;
			}
		}
		return null;
	}

	/**
	 * 返回表单字段信息
	 * 
	 * @return
	 */
	public Map<String, Object> getFieldInfo() throws BusinessException {
		// Builds the stored field layout: the main table's JSON under "front_formmain" and one
		// JSON map per sub table, in list order, under "formsons"; toFormDefinition serializes
		// this map.
		Map<String ,Object> tableInfo = new HashMap<String, Object>();
		FormTableBean mainTableBean = this.getMasterTableBean();
		tableInfo.put("front_formmain", mainTableBean.getJsonObj4Db());
		List<FormTableBean> subTables = this.getSubTableBean();
		List<Map<String, Object>> subJsonObj = new ArrayList<Map<String,Object>>();
		for (FormTableBean subTable : subTables) {
			subJsonObj.add(subTable.getJsonObj4Db());
		}
		tableInfo.put("formsons", subJsonObj);
		return tableInfo;
	}
	
	public Map<String, Object> getFieldInfo4export(BusinessDataBean businessDataBean) throws BusinessException {
		// Same layout as getFieldInfo, but each table builds its export JSON with the export
		// context and this form passed in.
		Map<String ,Object> fieldInfoMap = new HashMap<String, Object>();
		FormTableBean mainTableBean = this.getMasterTableBean();
		fieldInfoMap.put("front_formmain", mainTableBean.getJson4export(businessDataBean, this));
		List<FormTableBean> subTables = this.getSubTableBean();
		List<Map<String, Object>> subJsonObj = new ArrayList<Map<String,Object>>();
		for (FormTableBean subTable : subTables) {
			subJsonObj.add(subTable.getJson4export(businessDataBean, this));
		}
		fieldInfoMap.put("formsons", subJsonObj);
		return fieldInfoMap;
	}

	/**
	 * 获取视图信息
	 * 
	 * @return
	 */
	public Map<String, Object> getViewInfo() throws BusinessException {
		// PC views are collected first and mobile views are appended after them, so the single
		// "formViewList" array is PC-first while keeping each group's own order.
		Map<String, Object> viewsInfoObj = new HashMap<String,Object>();
		List<Map<String, Object>> pcViewsDc =   new ArrayList<Map<String,Object>>();
		List<Map<String, Object>> mbViewsDc = new ArrayList<Map<String, Object>>();
		if (formViewList != null) {
			for (FormViewBean formViewBean : formViewList) {
				if(formViewBean.isPc()){
					pcViewsDc.add(formViewBean.getJsonObj4Db());
				}else{
					mbViewsDc.add(formViewBean.getJsonObj4Db());
				}
			}
		}
		pcViewsDc.addAll(mbViewsDc);
		viewsInfoObj.put("formViewList", pcViewsDc);
		return viewsInfoObj;
	}
	
	//获取view导出信息
	public Map<String, Object> getViewInfo4Export(BusinessDataBean businessDataBean) {
		Map<String, Object> viewInfoResult = new HashMap<String, Object>();
		List<Map<String, Object>> pcViewInfos = new ArrayList<Map<String,Object>>();
		List<Map<String, Object>> mbViewInfos = new ArrayList<Map<String,Object>>();
		
		// The two lists are placed in the result map before they are filled; the map holds the
		// same list objects, so the loop's additions show up under "pcview" and "mbview". Null
		// view entries are skipped.
		viewInfoResult.put("pcview", pcViewInfos);
		viewInfoResult.put("mbview", mbViewInfos);
		if (formViewList != null) {
			for (FormViewBean formViewBean : formViewList) {
				if (null == formViewBean) {
					continue;
				}
				Map<String, Object> viewInfo = formViewBean.getJson4export(businessDataBean);
				if(formViewBean.isPc()){
					pcViewInfos.add(viewInfo);
				}else{
					mbViewInfos.add(viewInfo);
				}
			}
		}
		return viewInfoResult;
	}

	public String getBindInfo() throws BusinessException {
		// Only unflow forms carry bind JSON; every other form type, or a missing bind, yields an
		// empty string.
		if(FormType.unFlowForm.getKey() == formType) {
			if(bind!=null) {
				return bind.getJsonString4Db();
			}
		}
		return "";
	}
	
	public Map<String, Object> getBindInfo4Export(BusinessDataBean businessDataBean) {
		// Always returns a non-null map: the bind's export map for an unflow form with a bind,
		// otherwise an empty map.
		Map<String, Object> bindInfo = null;
		if(FormType.unFlowForm.getKey() == formType) {
			if (bind != null) {
				bindInfo = bind.getJsonMap(2, businessDataBean, this);
			}else {
				bindInfo = new HashMap <String, Object>();
			}
		} else {
			bindInfo = new HashMap <String, Object>();
		}
		return bindInfo;
	}
	public String getExtendInfo() throws BusinessException {
		Map<String, Object> extendInfo = new HashMap<String, Object>();
		// Uses the filtered uniqueness groups, so groups that were empty or named only unknown
		// fields do not reach the stored extension JSON.
		List<List<String>> unique = this.getUniqueFieldList();
		if (Strings.isNotEmpty(unique)) {
			extendInfo.put("uniqueFieldLists", unique);
		}
		// Only the check rules' ids are stored, as strings, together with the all-or-any flag; the
		// rule bodies are saved separately as formula conditions.
		if (Strings.isNotEmpty(checkRuleList)) {
			Map<String, Object> checkRuleObj = new HashMap<>(16);
			checkRuleObj.put("advanceCheckRule", this.getAdvanceCheckRule());
			List<String> conditionId = new ArrayList<>();
			for (FormConditionActionBean conditionBean : checkRuleList) {
				conditionId.add(String.valueOf(conditionBean.getId()));
			}
			checkRuleObj.put("checkRules", conditionId);
			extendInfo.put("checkRuleList", checkRuleObj);
		}
		// advancedSettings is put even when null, while uniqueFieldLists and checkRuleList are
		// left out when empty.
		extendInfo.put("advancedSettings", advancedSet);
		extendInfo.put("formAttribute",formAttribute.getKey());
		return JSONUtil.toJSONString(extendInfo);
	}

	/**
	 * 根据字段名判断字段在哪张表中
	 * 
	 * @param fieldName
	 * @return
	 */
	public FormTableBean getFormTableBeanByFieldName(String fieldName) {
		// Returns the first table, in list order, that holds a field with this name, or null.
		for (FormTableBean table : tableList) {
			if (table.getFieldBeanByName(fieldName) != null)
				return table;
		}
		return null;
	}

	public FormTableBean getFormTableBeanByNumber(String number) {
		for (FormTableBean table : tableList) {
			// Substring match on the table name, so the first table in list order whose name
			// contains the number anywhere is returned; for example "12" also matches a name
			// ending in "0123".
			if (table.getTableName().indexOf(number) != -1) {
				return table;
			}
		}
		return null;
	}

	public String getFormName() {
		return formName;
	}

	public String getShortName() {
		// replaceOnce changes only the first "formmain_"; a name without that text comes back
		// unchanged.
		String masterName = this.getMasterTableBean().getTableName();
		return StringUtils.replaceOnce(masterName, "formmain_", M_PREFIX);
	}

	public String getRelShortName() {
		String masterName = this.getMasterTableBean().getTableName();
		return StringUtils.replaceOnce(masterName, "formmain_", R_PREFIX);
	}

	public List<String> getAllTableShortName() {
		List<String> tableNames = new ArrayList<String>();
		// Adds two aliases per table, first the M_PREFIX form and then the R_PREFIX form, each
		// made by replacing the master or slave suffix followed by "_" once; a table name
		// containing neither comes back unchanged in both entries.
		for (FormTableBean table : tableList) {
			String mName = table.getTableName();
			mName = StringUtils.replaceOnce(mName, Enums.TableType.MASTER.getTableSufName() + "_", M_PREFIX);
			mName = StringUtils.replaceOnce(mName, Enums.TableType.SLAVE.getTableSufName() + "_", M_PREFIX);
			tableNames.add(mName);
			String rName = table.getTableName();
			rName = StringUtils.replaceOnce(rName, Enums.TableType.MASTER.getTableSufName() + "_", R_PREFIX);
			rName = StringUtils.replaceOnce(rName, Enums.TableType.SLAVE.getTableSufName() + "_", R_PREFIX);
			tableNames.add(rName);
		}
		return tableNames;
	}

	public List<String> getAllTableName() {
		List<String> tableNames = new ArrayList<String>();
		for (FormTableBean table : tableList) {
			// Each entry is "<tableName>|<tableType>", in table order.
			tableNames.add(table.getTableName() + "|" + table.getTableType());
		}
		return tableNames;
	}

	public String[] getAllTableNameArray() {
		// The array is sized from tableList and filled in the same order, so index i matches
		// tableList.get(i).
		String[] tables = new String[this.tableList.size()];
		int i = 0;
		for (FormTableBean tableBean : tableList) {
			tables[i] = tableBean.getTableName();
			i++;
		}
		return tables;
	}

	/**
	 * 判断是否为 系统默认权限 ：新建 ,离开页面删除, 历史版本
	 * 
	 * @param authId
	 * @return
	 */
	public boolean isSystemAuth(long authId) {
		// An id that matches no authority in any view, including sub authorities, is reported as
		// not a system authority.
		FormAuthViewBean afvb = getAuthViewBeanById(authId);
		if (afvb == null)
			return false;
		return afvb.isDefaultAuth();
	}

	/**
	 * 表单是否启用（正式且未停用）
	 * 
	 * @return
	 */
	public boolean isEnabled() {
		// Both conditions must hold: the state key must equal the official state and the use flag
		// must equal enabled.
		return isSpecialState(FormStateEnum.official) && isSpecialUseFlag(FormUseFlagEnum.enabled);
	}

	/**
	 * 是否为某一表单状态
	 * 
	 * @return
	 */
	public boolean isSpecialState(FormStateEnum state) {
		return getState() == state.getKey();
	}

	/**
	 * 是否为某一表单使用状态
	 * 
	 * @return
	 */
	public boolean isSpecialUseFlag(FormUseFlagEnum flag) {
		return getUseFlag() == flag.getKey();
	}

	/**
	 * 表单是否发布
	 * 
	 * @return
	 */
	public boolean isPublished() {
		return getPublishFlag() == FormPublishFlagEnum.published.getKey();
	}

	public void setFormName(String formName) {
		this.formName = formName;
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

	public int getFormType() {
		return formType;
	}

	public void setFormType(int formType) {
		this.formType = formType;
	}

	public List<FormViewBean> getFormViewList() {
		return formViewList;
	}

	public List<FormViewBean> getFormViewList(String viewType) {
		// An unknown type key returns null rather than an empty list, so callers of this overload
		// must check for null.
		ViewType type = ViewType.getViewTypeByKey(viewType);
		if (type == null) {
			return null;
		} else {
			return this.getFormViewList(type);
		}
	}

	public List<FormViewBean> getFormViewList(ViewType viewType) {
		// Returns a new list of the views whose type matches, in list order; it is empty, never
		// null, when nothing matches.
		List<FormViewBean> viewBeans = new ArrayList<FormViewBean>();
		for (FormViewBean viewBean : formViewList) {
			if (viewBean.isSpecialViewType(viewType)) {
				viewBeans.add(viewBean);
			}
		}
		return viewBeans;
	}

	/**
	 * 根据权限的ID返回对权限的FormAuthViewBean
	 * 
	 * @param rightId
	 * @return
	 */
	public FormAuthViewBean getAuthViewBeanById(Long rightId) {
		// Walks each view's full operation list (getAllOperations); an operation matches when its
		// own id equals rightId or when its sub-authority map holds rightId. The first view with a
		// match returns it. rightId must be non-null because longValue is called on it, each
		// operation's getAuths map must be non-null, and the result is null when nothing matches.
		FormAuthViewBean currentOperation = null;
		List<FormViewBean> viewList = this.getFormViewList();
		for (FormViewBean view : viewList) {
			List<FormAuthViewBean> operationList = view.getAllOperations();
			for (FormAuthViewBean operation : operationList) {
				if (rightId.longValue() == operation.getId()) {
					currentOperation = operation;
					break;
				} else {
					Map<Long, FormAuthViewBean> subAuthMap = operation.getAuths();
					if (subAuthMap.get(rightId) != null) {
						currentOperation = subAuthMap.get(rightId);
						break;
					}
				}
			}
			if (currentOperation != null) {
				return currentOperation;
			}
		}
		return currentOperation;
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

	/**
	 * 通过属性名得到所在table的属性
	 * 
	 * @param fieldName
	 *            属性名
	 * @param needConstantField
	 *            是否包括主表的常量属性
	 * @return
	 */
	public FormFieldBean getFieldBeanByName(String fieldName, boolean needConstantField) {
		// Blank names return null before any table is searched.
		if(Strings.isBlank(fieldName)) {
			return null;
		}
		FormFieldBean returnFieldBean = null;
		for (FormTableBean tempFormTableBean : tableList) {
			// Tables are searched in list order and the first table holding the name wins, so a
			// name present in two tables resolves to the earlier one.
			returnFieldBean = tempFormTableBean.getFieldBeanByName(fieldName);
			if (returnFieldBean != null) {
				break;
			}
		}
		// Only when asked and when no table field matched, the name is looked up among the
		// main-table system fields; the bean from that enum gets the main table's name and display
		// set on it, so this path needs a main table.
		if (returnFieldBean == null && needConstantField) {
			MasterTableField masterTableField = Enums.MasterTableField.getEnumByKey(fieldName);
			if (masterTableField != null) {
				returnFieldBean = masterTableField.getFormFieldBean();
				returnFieldBean.setOwnerTableName(this.getMasterTableBean().getTableName());
				returnFieldBean.setOwnerTableDisplay(this.getMasterTableBean().getDisplay());
			}
		}
		return returnFieldBean;
	}

	/**
	 * 通过属性名得到所在table的属性
	 * 
	 * @param fieldName
	 *            属性名
	 * @return
	 */
	public FormFieldBean getFieldBeanByName(String fieldName) {
		return this.getFieldBeanByName(fieldName, false);
	}

	/**
	 * 通过属性描述得到所在table的属性
	 * 
	 * @param display
	 * @return
	 */
	public FormFieldBean getFieldBeanByDisplay(String display) {
		// Null or whitespace-only display text returns null; otherwise the first table, in list
		// order, whose field has this display wins.
		if (display == null || "".equals(display.trim())) {
			return null;
		}
		FormFieldBean returnFieldBean = null;
		for (FormTableBean tempFormTableBean : tableList) {
			returnFieldBean = tempFormTableBean.getFieldBeanByDisplay(display);
			if (returnFieldBean != null) {
				break;
			}
		}
		return returnFieldBean;
	}

	public List<FormFieldBean> getAllFieldBeans() {
		// Concatenates each table's fields in table order, giving main and sub table fields in one
		// new list.
		List<FormFieldBean> list = new ArrayList<FormFieldBean>();
		for (FormTableBean tempFormTableBean : tableList) {
			list.addAll(tempFormTableBean.getFields());
		}
		return list;
	}

	public List<String> getAllFieldNames() {
		List<String> result = new ArrayList<String>();
		for (FormTableBean tempFormTableBean : tableList) {
			result.addAll(tempFormTableBean.getFieldNames());
		}
		return result;
	}

	public Set<Long> getAllEnumIds() {
		// A LinkedHashSet drops repeated enum ids while keeping the order in which fields first
		// mention them.
		Set<Long> ids = new LinkedHashSet<Long>();
		List<FormFieldBean> ffblist = this.getAllFieldBeans();
		for (FormFieldBean ffb : ffblist) {
			ids.add(ffb.getEnumId());
		}
		return ids;
	}

	public List<FormFieldBean> getLbsMapMarkedFields() {
		List<FormFieldBean> list = getAllFieldBeans();
		List<FormFieldBean> resList = new ArrayList<FormFieldBean>();
		for (FormFieldBean field : list) {
			// Fields with no input type are skipped; the rest are matched against the map-marked
			// key ignoring case.
			if (field.getInputType() != null && field.getInputType().equalsIgnoreCase(FormFieldComEnum.MAP_MARKED.getKey())) {
				resList.add(field);
			}
		}
		return resList;
	}

	/**
	 * 过滤出指定类型的字段
	 * 
	 * @param fieldComType
	 * @return
	 */
	public List<FormFieldBean> getFieldsByType(FormFieldComEnum fieldComType) {
		List<FormFieldBean> list = new ArrayList<FormFieldBean>();
		List<FormFieldBean> allFields = getAllFieldBeans();
		for (FormFieldBean field : allFields) {
			// Matches on the enum keys, so every field must return a non-null input-type enum.
			if (field.getInputTypeEnum().getKey().equals(fieldComType.getKey())) {
				list.add(field);
			}
		}
		return list;
	}

	public List<FormAuthViewBean> getAllFormAuthViewBeans() {
		List<FormAuthViewBean> list = new ArrayList<FormAuthViewBean>();
		for (FormViewBean viewBean : formViewList) {
			// Uses getOperations, while the overload below with true uses getAllOperations.
			list.addAll(viewBean.getOperations());
		}
		return list;
	}

	// isNeedDelAuth为true标示需要获取是否有被删除节点。
	public List<FormAuthViewBean> getAllFormAuthViewBeans(boolean isNeedDelAuth) {
		// 兼容 isNeedDelAuth 为 false 情况
		if (!isNeedDelAuth) {
			// false falls back to getOperations; true collects getAllOperations from every view,
			// which is what getFormulaConditionList uses for authority rules.
			return this.getAllFormAuthViewBeans();
		} else {
			// isNeedDelAuth 为 true 情况。
			List<FormAuthViewBean> list = new ArrayList<FormAuthViewBean>();
			for (FormViewBean viewBean : formViewList) {
				list.addAll(viewBean.getAllOperations());
			}
			return list;
		}
	}

	public FormAuthViewBean getNewFormAuthViewBean() {
		// Looks only at the first view; an empty view list throws IndexOutOfBoundsException from
		// get(0).
		FormViewBean viewBean = formViewList.get(0);
		for (FormAuthViewBean favb : viewBean.getOperations()) {
			if (favb.getType().equals(FormAuthorizationType.add.getKey())) {
				return favb;
			}
		}
		return null;
	}
	
	
	public FormAuthViewBean getFirstPcAddAuth() {
		// Views are searched in list order; mobile views are skipped, and if a PC view has no add
		// authority the next PC view is tried. Null means no PC view has one.
		for (FormViewBean viewBean : formViewList) {
			if(!viewBean.isPc()){
				continue;
			}
		for (FormAuthViewBean favb : viewBean.getOperations()) {
			if (favb.getType().equals(FormAuthorizationType.add.getKey())) {
				return favb;
			}
		}
		}
		return null;
	}
	
	public FormAuthViewBean getFirstMbAddAuth() {
		// Mirror of getFirstPcAddAuth for mobile views: PC views are skipped and the first add
		// authority found in list order is returned.
		for (FormViewBean viewBean : formViewList) {
		if(viewBean.isPc()){
			continue;
		}
		for (FormAuthViewBean favb : viewBean.getOperations()) {
			if (favb.getType().equals(FormAuthorizationType.add.getKey())) {
				return favb;
			}
		}
		}
		return null;
	}
	
	public FormAuthViewBean getFirstPcNormalAuth() {
		// Returns the first show or update authority of the PC views in list order; whichever of
		// the two types comes first in a view's operations wins.
		for (FormViewBean viewBean : formViewList) {
		if(!viewBean.isPc()){
			continue;
		}
		for (FormAuthViewBean favb : viewBean.getOperations()) {
			if (favb.getType().equals(FormAuthorizationType.show.getKey())
					|| favb.getType().equals(FormAuthorizationType.update.getKey()) ) {
				return favb;
			}
		}
		}
		return null;
	}
	
	public FormAuthViewBean getFirstMbNormalAuth() {
		// Same as getFirstPcNormalAuth but over the mobile views only.
		for (FormViewBean viewBean : formViewList) {
		if(viewBean.isPc()){
			continue;
		}
		for (FormAuthViewBean favb : viewBean.getOperations()) {
			if (favb.getType().equals(FormAuthorizationType.show.getKey())
					|| favb.getType().equals(FormAuthorizationType.update.getKey()) ) {
				return favb;
			}
		}
		}
		return null;
	}
	
	public FormAuthViewBean getShowFormAuthViewBean() {
		// Like getNewFormAuthViewBean, only the first view is searched, and an empty view list
		// throws from get(0).
		FormViewBean viewBean = formViewList.get(0);
		for (FormAuthViewBean favb : viewBean.getOperations()) {
			if (favb.getType().equals(FormAuthorizationType.show.getKey())) {
				return favb;
			}
		}
		return null;
	}

	public List<FormAuthViewBean> getNewFormAuthViewBeans() {
		List<FormAuthViewBean> list = new ArrayList<FormAuthViewBean>();
		for (FormViewBean viewBean : formViewList) {
			for (FormAuthViewBean favb : viewBean.getOperations()) {
				if (favb.getType().equals(FormAuthorizationType.add.getKey())) {
					// Stamps the owning view's name on each returned authority as the extra
					// attribute "viewName"; this changes the authority beans held by the views,
					// not copies.
					favb.putExtraAttr("viewName", viewBean.getFormViewName());
					list.add(favb);
				}
			}
		}
		return list;
	}

	public List<FormAuthViewBean> getUpdateAndShowFormAuthViewBeans() {
		List<FormAuthViewBean> list = new ArrayList<FormAuthViewBean>();
		for (FormViewBean viewBean : formViewList) {
			for (FormAuthViewBean favb : viewBean.getOperations()) {
				if (favb.getType().equals(FormAuthorizationType.show.getKey())
								|| favb.getType().equals(FormAuthorizationType.update.getKey())) {
					// Same "viewName" stamping as getNewFormAuthViewBeans, applied to every show
					// or update authority.
					favb.putExtraAttr("viewName", viewBean.getFormViewName());
					list.add(favb);
				}
			}
		}
		return list;
	}

	public Map<String, String> getAllFieldNameMap() {
		Map<String, String> map = new HashMap<String, String>();
		List<FormFieldBean> list = getAllFieldBeans();
		for (FormFieldBean fb : list) {
			// Keyed by field name; if two tables hold the same name, the later table's display
			// overwrites the earlier one.
			map.put(fb.getName(), fb.getDisplay());
		}
		return map;
	}

	public Map<String, String> getAllFieldDisplayMap() {
		Map<String, String> map = new HashMap<String, String>();
		List<FormFieldBean> list = getAllFieldBeans();
		for (FormFieldBean fb : list) {
			// Keyed by display text, so fields sharing a display collapse to the last one in table
			// order.
			map.put(fb.getDisplay(), fb.getName());
		}
		return map;
	}

	public ModuleType getOwnerModuleType() {
		// An unknown form type key falls back to the collaboration module.
		FormType formType = FormType.getEnumByKey(this
				.getFormType());
		return formType==null?ModuleType.collaboration:formType.getModuleType();
	}

	public long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public int getUseFlag() {
		return useFlag;
	}

	public void setUseFlag(int useFlag) {
		this.useFlag = useFlag;
	}

	public int getPublishFlag() {
		return publishFlag;
	}

	public void setPublishFlag(int publishFlag) {
		this.publishFlag = publishFlag;
	}

	public int getForceCheck() {
		return forceCheck;
	}

	public void setForceCheck(int forceCheck) {
		this.forceCheck = forceCheck;
	}

	public boolean isForceCheck() {
		// Any value other than 2 counts as forced, including the initial 1 and an unset 0.
		return this.getForceCheck() != 2;
	}

	public FormBindBean getBind() {
		return bind;
	}

	public void setBind(FormBindBean bind) {
		this.bind = bind;
	}

	public List<FormConditionActionBean> getCheckRuleList() {
		return checkRuleList;
	}

	public void setCheckRuleList(List<FormConditionActionBean> checkRuleList) {
		this.checkRuleList = checkRuleList;
	}

	public int getAdvanceCheckRule() {
		return advanceCheckRule;
	}

	public void setAdvanceCheckRule(int advanceCheckRule) {
		this.advanceCheckRule = advanceCheckRule;
	}

	public boolean isAdvanceCheckRule() {
		// Only the value 1 means all rules must hold; 0 or any other value means any one rule
		// suffices.
		return this.getAdvanceCheckRule() == 1;
	}
	
	public Map<String, Object> getAdvancedSet() {
		return advancedSet;
	}

	public void setAdvancedSet(Map<String, Object> advancedSet) {
		this.advancedSet = advancedSet;
	}

	/**
	 * 复制一个表单
	 */
	@Override
	@SuppressWarnings("deprecation")
	public Object clone() throws CloneNotSupportedException {
		// super.clone gives the copy; each list replaced below gets new child beans that are
		// cloned with tempFormBean as their owner, and fields not replaced here keep whatever
		// super.clone gave them.
		FormBean tempFormBean = (FormBean) super.clone();
		tempFormBean.setId(this.id);
		List<FormTableBean> tempTableList = new ArrayList<FormTableBean>();
		for (FormTableBean tempFormTableBean : tableList) {
			tempTableList.add((FormTableBean) tempFormTableBean.clone(tempFormBean));
		}
		tempFormBean.setTableList(tempTableList);

		// A null rule list stays whatever super.clone copied; a non-null one is rebuilt with each
		// rule cloned against the new form.
		if (this.checkRuleList != null) {
			List<FormConditionActionBean> checkRules = new ArrayList<FormConditionActionBean>();
			for (FormConditionActionBean conditionBean : checkRuleList) {
				checkRules.add((FormConditionActionBean) conditionBean.clone(tempFormBean));
			}
			tempFormBean.setCheckRuleList(checkRules);
		}

		tempFormBean.setForceCheck(this.getForceCheck());
		tempFormBean.setAdvanceCheckRule(this.getAdvanceCheckRule());

		// Views are cloned here but only attached at the end with setFormViewList, after bind and
		// uniqueness groups are set.
		List<FormViewBean> tempFormViewList = new ArrayList<FormViewBean>();
		for (FormViewBean tempFormViewBean : formViewList) {
			tempFormViewList.add((FormViewBean) tempFormViewBean.clone(tempFormBean));
		}
	 
		List<FormCustomFunction> customList = new ArrayList<FormCustomFunction>();		
		for(FormCustomFunction custom:customFunctionList){
			customList.add((FormCustomFunction)custom.clone());
		}
		
		tempFormBean.setCustomFunctionList(customList);
		if (bind != null) {
			// The bind is cloned with the new form as owner; a null bind is left as super.clone
			// copied it.
			tempFormBean.setBind((FormBindBean) bind.clone(tempFormBean));
		}
		
		// Copies the filtered groups from getUniqueFieldList, so the clone drops empty groups and
		// unknown field names; when that list is empty the clone keeps the value from super.clone.
		// string + "" keeps each name's text and turns a null entry into "null".
		if (Strings.isNotEmpty(this.getUniqueFieldList())) {
			List<List<String>> temps = new ArrayList<List<String>>();
			for (List<String> strings : this.getUniqueFieldList()) {
				List<String> temp = new ArrayList<String>();
				for (String string : strings) {
					temp.add(string + "");
				}
				temps.add(temp);
			}
			tempFormBean.setUniqueFieldList(temps);
		}
		tempFormBean.setFormViewList(tempFormViewList);
		// A new HashSet is used so that variables later added to the clone do not appear in this
		// form's set.
		tempFormBean.referenceFormulaVar = new HashSet<FormulaEnums.FormulaVar>(this.getReferenceFormulaVar());//计算公式和校验公式中右侧的引用的计算公式变量，在导入时与引用的变量进行匹配
		return tempFormBean;
	}

	/*******************************
	 * 设计器保存数据 开始
	 *********************************/

	/*******************************
	 * 公式获取类 开始
	 *********************************/
	public CtpFormula newCTPFormula4Save(FormFormulaBean formulaBean, int formulaType) {
		// Both the executable expression and its XML form come from the formula bean; the XML
		// argument 0 is passed through unchanged.
		String executeFormula = formulaBean.getExecuteFormulaForGroove();
		String formulaXML = formulaBean.getXmlString(0);
		CtpFormula ctpFormula = new CtpFormula();
		ctpFormula.setId(formulaBean.getFormulaId());
		// When the bean has no formula id, a fresh id replaces the null set above and the stack
		// trace is logged through FormUtil.showStackTrace with this form's id.
		if (formulaBean.getFormulaId() == null) {
			ctpFormula.setNewId();
			FormUtil.showStackTrace(this.getId() + " 计算式id设置值为空,重置id！");
		}
		// Callers in this class pass 2 for condition formulas and check results and 1 for
		// calculation results; owner type 1 and owner id tie the formula to this form.
		ctpFormula.setFormulaType(formulaType);
		ctpFormula.setExpression(executeFormula);
		ctpFormula.setExpressionXml(formulaXML);

		ctpFormula.setOwnerType(1);
		ctpFormula.setOwnerId(this.getId());
		ctpFormula.setCreateUser(AppContext.currentUserId());
		ctpFormula.setCreateDate(new Date());
		ctpFormula.setDescription(formulaBean.getFormulaDescription());
		ctpFormula.setVersion("4.0");
		return ctpFormula;
	}

	/*******************************
	 * 公式获取类 结束
	 *********************************/

	/*******************************
	 * 逻辑校验获取类 开始
	 *********************************/

	public List<CtpFormulaCondition> getFormulaConditionList() {
		// Gathers every rule to save, in this order: form-level check rules, then each field's
		// calculation rules in table order, then the condition rules of every authority node from
		// getAllFormAuthViewBeans(true), with null entries skipped.
		List<CtpFormulaCondition> list = new ArrayList<CtpFormulaCondition>();
		if (Strings.isNotEmpty(this.checkRuleList)) {
			for (FormConditionActionBean conditionBean : this.checkRuleList) {
				list.add(newCTPFormulaCondition4Save(conditionBean));
			}
		}

		for (FormFieldBean fieldBean : getAllFieldBeans()) {
			if (Strings.isNotEmpty(fieldBean.getFormConditionList())) {
				for (FormConditionActionBean conditionBean : fieldBean.getFormConditionList()) {
					list.add(newCTPFormulaCondition4Save(conditionBean));
				}
			}
		}
		//字段权限规则
		for (FormAuthViewBean favb : getAllFormAuthViewBeans(true)) {
			for (FormConditionActionBean fcab : favb.getFormConditionActionBeanList()) {
				if (fcab != null) {
					list.add(newCTPFormulaCondition4Save(fcab));
				}
			}
		}
		return list;
	}

	public CtpFormulaCondition newCTPFormulaCondition4Save(FormConditionActionBean conditionActionBean) {
		// Copies the rule's ids and flags one to one; the owner is always this form's id, and the
		// creator and date are the current user and the time of the call.
		CtpFormulaCondition ctpFormulaCondition = new CtpFormulaCondition();
		ctpFormulaCondition.setId(conditionActionBean.getId());
		ctpFormulaCondition.setSerialNumber(conditionActionBean.getSerialNumber());
		ctpFormulaCondition.setActionType(conditionActionBean.getActionType());
		ctpFormulaCondition.setKeyword(conditionActionBean.getKeyword());
		ctpFormulaCondition.setCondtionId(conditionActionBean.getConditionId());
		ctpFormulaCondition.setActionId(conditionActionBean.getActionId());
		ctpFormulaCondition.setFieldId(conditionActionBean.getFieldId());
		ctpFormulaCondition.setOwnerId(this.getId());
		ctpFormulaCondition.setSortNumber(conditionActionBean.getSortNumber());
		ctpFormulaCondition.setForceCheck(conditionActionBean.getForceCheck());
		ctpFormulaCondition.setShowDetail(conditionActionBean.getShowDetail());
		ctpFormulaCondition.setCreateUser(AppContext.currentUserId());
		ctpFormulaCondition.setCreateDate(new Date());
		ctpFormulaCondition.setVersion("4.0");
		return ctpFormulaCondition;
	}

	/*******************************
	 * 逻辑校验获取类 结束
	 *********************************/
	/*******************************
	 * 设计器保存数据 结束
	 *********************************/

	/**********************************************
	 * 公式表导出 开始
	 ********************************************/

	public List<CtpFormulaCondition> getFormulaConditionList4Export() {
		// Same as getFormulaConditionList without the authority-node rules, so export holds check
		// and calculation rules only.
		List<CtpFormulaCondition> list = new ArrayList<CtpFormulaCondition>();
		if (Strings.isNotEmpty(this.checkRuleList)) {
			for (FormConditionActionBean conditionBean : this.checkRuleList) {
				list.add(newCTPFormulaCondition4Save(conditionBean));
			}
		}

		for (FormFieldBean fieldBean : getAllFieldBeans()) {
			if (Strings.isNotEmpty(fieldBean.getFormConditionList())) {
				for (FormConditionActionBean conditionBean : fieldBean.getFormConditionList()) {
					list.add(newCTPFormulaCondition4Save(conditionBean));
				}
			}
		}

		return list;
	}

	public void setFormulaConditionList4Import(BusinessDataBean businessDataBean) {		
		// Rebuilds rules from imported conditions. Conditions owned by another form are skipped;
		// each condition's owner id must be non-null because equals is called on it. The condition
		// formula is attached only when the formula map has it, and the action type then decides
		// where the rule goes.
		List<CtpFormulaCondition> formulaConditionList = businessDataBean.getCtpFormulaConditionList();
		if (Strings.isNotEmpty(formulaConditionList)) {
			Map<Long, CtpFormula> ctpFormulaMap = businessDataBean.getCtpFormulaMap();
			for (CtpFormulaCondition condition : formulaConditionList) {
				if (!condition.getOwnerId().equals(getId())) {
					continue;
				}
				FormConditionActionBean conditionActionBean = new FormConditionActionBean();
				conditionActionBean.setId(condition.getId());
				conditionActionBean.setActionType(condition.getActionType());
				conditionActionBean.setKeyword(condition.getKeyword());
				conditionActionBean.setSerialNumber(condition.getSerialNumber());
				conditionActionBean.setConditionId(condition.getCondtionId());
				conditionActionBean.setActionId(condition.getActionId());
				conditionActionBean.setFieldId(condition.getFieldId());
				conditionActionBean.setSortNumber(condition.getSortNumber());
				conditionActionBean.setForceCheck(condition.getForceCheck());
				conditionActionBean.setShowDetail(condition.getShowDetail());
				List<CtpFormula> thisConditionFormulaList = new ArrayList<CtpFormula>();
				
				//处理条件公式
				CtpFormula ctpFormula = ctpFormulaMap.get(condition.getCondtionId());
				if(ctpFormula != null){
					thisConditionFormulaList.add(ctpFormula);
				}
				
				//处理结果公式
				if (FormulaConditionType.FORM_CHECK.getKey() == condition.getActionType()) {
					// Check rules take their result formula from the action id and are appended to
					// checkRuleList, which is created on first use.
					ctpFormula = ctpFormulaMap.get(condition.getActionId());
					thisConditionFormulaList.add(ctpFormula);
					
					conditionActionBean.setAllFormulaList(thisConditionFormulaList);
					if (this.getCheckRuleList() == null) {
						this.setCheckRuleList(new ArrayList<FormConditionActionBean>());
					}
					this.getCheckRuleList().add(conditionActionBean);
				} else if (FormulaConditionType.FORM_CACULATE.getKey() == condition.getActionType()) {					
					ctpFormula = ctpFormulaMap.get(condition.getActionId());
					thisConditionFormulaList.add(ctpFormula);
					conditionActionBean.setAllFormulaList(thisConditionFormulaList);
					
					// The field is found through the export's field map using
					// "<formId>_<fieldId>", for example form 100 and field 7 give "100_7"; the
					// mapped name is then resolved in this form's tables.
					String mappingKey = String.valueOf(this.getId() + "_" + condition.getFieldId());
					FormFieldBean fieldBean = getFieldBeanByName(businessDataBean.getFieldBeanMap().get(mappingKey));
					if (fieldBean != null) {
						fieldBean.getFormConditionList().add(conditionActionBean);
						// For application exports, a result formula that carries a serial number
						// is recorded for display with the form name, "[table display]field
						// display" and the location label.
						if (ExportType.APPLICATION == businessDataBean.getExportType()) {
							String serialNumName = businessDataBean.getSerialNumByFormulaId(ctpFormula.getId());
							if(Strings.isNotBlank(serialNumName)){
								Map<String, String> serialNumDetail = new HashMap<String, String>(4);
								serialNumDetail.put("formName", this.getFormName());
								serialNumDetail.put("serialNumName", serialNumName);
								String fieldInfo = "[" + fieldBean.getOwnerTableDisplay() + "]" + fieldBean.getDisplay();
								serialNumDetail.put("fieldName", fieldInfo);
								serialNumDetail.put("location", "计算公式");
								businessDataBean.addSerialNumDetail4Display(serialNumDetail);
							}	
						}
					}
				} else if (FormulaConditionType.FORM_AUTHORITY.getKey() == condition.getActionType()) {

					// Authority rules are not attached here; they are handed to the business data
					// bean to be resolved later.
					businessDataBean.addHighAuthFormulaCondition(condition);
					
				}
			}
		}
		// More than one imported check rule switches the form to the all-rules mode; zero or one
		// rule leaves the flag unchanged.
		if(getCheckRuleList() != null && getCheckRuleList().size() > 1){
			this.setAdvanceCheckRule(1);
		}
		//自定义函数
		List<FormCustomFunction> list = new ArrayList<>();
		// The custom function list is replaced, not merged, by the imported functions whose form
		// id equals this form's id.
		for(FormCustomFunction formCustomFunction : businessDataBean.getFormCustomFunctionList()){
			if(this.getId().equals(formCustomFunction.getFormId())){
				list.add(formCustomFunction);
			}
		}
		this.setCustomFunctionList(list);
	}

	/* ************************************************************************
	 * 数据关联 开始
	 ****************************************************************************/

	public List<FormRelation> getRelationList() {
		List<FormRelation> list = new ArrayList<FormRelation>();
		// Each field contributes at most one relation, and fields without one are skipped.
		for (FormFieldBean fieldBean : this.getAllFieldBeans()) {
			FormRelation formRelation = fieldBean.getFormRelation();
			if (formRelation != null) {
				list.add(formRelation);
			}
		}
		return list;
	}

	/*************************************************************************
	 * 数据关联 结束
	 **********************************************************************/
	public FormConditionActionBean getFormConditionActionBean(FormFieldBean fieldBean, String conditionFormula, String resultFormula, int type, Long serialNum, int sort, String keyword) {
		// Shorthand for the full builder with null condition and result descriptions and a forced
		// check of 1.
		return getFormConditionActionBean(fieldBean, conditionFormula, resultFormula, type, serialNum, sort, keyword, null, null);
	}

	public FormConditionActionBean getFormConditionActionBean(FormFieldBean fieldBean, String conditionFormula, String resultFormula, int type, Long serialNum, int sort, String keyword, String conditionDescription, String resultFormulaDescription) {

		// Shorthand for the full builder with forceCheck set to 1.
		return getFormConditionActionBean(fieldBean, conditionFormula, resultFormula, type, serialNum, sort, keyword, conditionDescription, resultFormulaDescription, 1);
	}

	public FormConditionActionBean getFormConditionActionBean(FormFieldBean fieldBean, String conditionFormula, String resultFormula, int type, Long serialNum, 
			int sort, String keyword, String conditionDescription, String resultFormulaDescription, int forceCheck) {
		FormConditionActionBean formConditionActionBean = new FormConditionActionBean();
		FormFormulaBean conditionBean = null;
		FormFormulaBean resultBean = null;
		// A null, empty or "0" condition string means no condition: no formula bean is built and
		// the condition id becomes 0.
		if (conditionFormula != null && !"".equals(conditionFormula) && !"0".equals(conditionFormula)) {
			conditionBean = new FormFormulaBean(this);
			conditionBean.loadFromFormula(conditionFormula);
			conditionBean.setFormulaDescription(conditionDescription);
			formConditionActionBean.putExtraAttr("conditionFormula", conditionFormula);
		}
		// Every call gets a fresh id from UUIDLong, so building the same rule twice produces two
		// distinct rules.
		formConditionActionBean.setId(UUIDLong.longUUID());
		formConditionActionBean.setSerialNumber(serialNum == null ? 0 : serialNum);
		formConditionActionBean.setActionType(type);

		formConditionActionBean.setConditionId(conditionBean == null ? 0 : conditionBean.getFormulaId());
		// For authority rules the result string is parsed as a numeric action id, so a non-numeric
		// value throws NumberFormatException and no result formula bean is built; null maps to 0.
		if (type == Enums.FormulaConditionType.FORM_AUTHORITY.getKey()) {
			formConditionActionBean.setActionId(resultFormula == null ? 0 : Long.parseLong(resultFormula));
		} else {
			// Other rule types parse a non-empty result string into a formula bean; a null or
			// empty string leaves the action id at 0.
			if (resultFormula != null && !"".equals(resultFormula)) {
				resultBean = new FormFormulaBean(this);
				resultBean.loadFromFormula(resultFormula);
				resultBean.setFormulaDescription(resultFormulaDescription);
				formConditionActionBean.putExtraAttr("resultFormula", resultFormula);
			}
			formConditionActionBean.setActionId(resultBean == null ? 0 : resultBean.getFormulaId());
		}
		formConditionActionBean.setOwnerId(this.getId());
		formConditionActionBean.setFieldId(fieldBean == null ? 0 : fieldBean.getId());
		formConditionActionBean.setKeyword(keyword);
		formConditionActionBean.setSortNumber(sort);
		formConditionActionBean.setForceCheck(forceCheck);

		// The saved formula list holds the condition formula, if any, as type 2, then the result
		// formula as type 2 for check rules or type 1 otherwise; for example a calculation rule
		// with both strings gives one type-2 and one type-1 CtpFormula.
		List<CtpFormula> list = new ArrayList<CtpFormula>();
		if (conditionBean != null) {
			list.add(newCTPFormula4Save(conditionBean, 2));
		}
		if (resultBean != null) {
			// 'FORM_CHECK', 'FORM_CACULATE'
			if (type == Enums.FormulaConditionType.FORM_CHECK.getKey()) {
				list.add(newCTPFormula4Save(resultBean, 2));
			} else {
				list.add(newCTPFormula4Save(resultBean, 1));
			}
		}

		formConditionActionBean.setAllFormulaList(list);

		formConditionActionBean.setConditionFormulaBean(conditionBean);
		formConditionActionBean.setActionFormulaBean(resultBean);

		return formConditionActionBean;
	}

	public List<FormRelation> getInRelationListByFieldName(String fieldName) {
		// Collects the relations of every field whose target attribute equals fieldName; relations
		// without a target attribute are skipped.
		List<FormRelation> list = new ArrayList<FormRelation>();
		for (FormFieldBean fieldBean : this.getAllFieldBeans()) {
			FormRelation formRelation = fieldBean.getFormRelation();
			if (formRelation != null && formRelation.getToRelationAttr() != null && formRelation.getToRelationAttr().equals(fieldName)) {
				list.add(formRelation);
			}
		}
		return list;
	}

	@Override
	public String toJSON() {
		DataContainer dc = new DataContainer();
		// The id is written as a string while the other scalar fields keep their own types; only
		// the listed fields are written, so desc, check rules and uniqueness groups do not appear.
		dc.add("id", id + "");
		dc.add("formName", formName);
		dc.add("categoryId", categoryId);
		dc.add("creatorId", creatorId);
		dc.add("ownerId", ownerId);
		dc.add("state", state);
		dc.add("editFlag", editFlag);
		dc.add("createDate", createDate);
		dc.add("useFlag", useFlag);
		dc.add("publishFlag", publishFlag);
		dc.add("formType", formType);
		dc.add("formViewList", formViewList);
		dc.add("tableList", tableList);
		dc.add("bind", bind);
		return dc.getJson();
	}

	public CAPFormDefinition toFormDefinition() throws BusinessException {
		// Assembles the stored definition: bind JSON (empty unless unflow), extension JSON, field
		// and view JSON; getFieldInfo needs a main table. The delete flag is always set to 0.
		CAPFormDefinition formDefinition = new CAPFormDefinition();
		formDefinition.setAppbindInfo(this.getBindInfo());
		formDefinition.setCategoryId(this.getCategoryId());
		formDefinition.setCreateId(this.getCreatorId());
		formDefinition.setCreateTime(this.getCreateDate());
		formDefinition.setDeleteFlag(0);
		formDefinition.setExtensionsInfo(this.getExtendInfo());
		formDefinition.setFieldInfo(JSONUtil.toJSONString(this.getFieldInfo()));
		formDefinition.setFormType(this.getFormType());
		formDefinition.setId(this.getId());
		formDefinition.setName(this.getFormName());
		formDefinition.setState(this.getState());
		formDefinition.setUseFlag(this.getUseFlag());
		formDefinition.setPublishFlag(this.getPublishFlag());
		formDefinition.setViewInfo(JSONUtil.toJSONString(this.getViewInfo()));
		return formDefinition;
	}

	/**
	 * 根据当前表单获取表单资源
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public List<CAPFormResource> toResource4FormBean() throws BusinessException {
		List<CAPFormResource> returnList = new ArrayList<CAPFormResource>();
		CAPFormResource formResource = null;
		List<FormViewBean> viewList = this.getFormViewList();
		// The views are copied into a new list before the loop, so the loop works on a snapshot of
		// the list.
		List<FormViewBean> tempViewList = new ArrayList<FormViewBean>();
		tempViewList.addAll(viewList);

		// Each view adds one View resource followed by one Operation resource per entry of
		// getAllOperations, so two views with three authorities each give eight resources in
		// view-then-authority order.
		for (FormViewBean fvb : tempViewList) {
			formResource = new CAPFormResource();
			returnList.add(formResource);
			formResource.setId(fvb.getId());
			formResource.setFormId(this.getId());

			String viewName = fvb.getFormViewName();
			// View and authority names are shortened with FormUtil.subStringByFieldLength at 35
			// before being used as both property and resource name.
			viewName = FormUtil.subStringByFieldLength(viewName, 35);
			formResource.setPropertyName(viewName);
			formResource.setPropertyType(FormResourcePropertyTypeEnum.View.getKey());
			formResource.setResourceName(viewName);
			formResource.setContent(fvb.getFormViewContent());

			List<FormAuthViewBean> auths = fvb.getAllOperations();
			for (FormAuthViewBean favb : auths) {
				formResource = new CAPFormResource();
				returnList.add(formResource);
				formResource.setId(favb.getId());
				formResource.setFormId(this.getId());

				String authName = FormUtil.subStringByFieldLength(favb.getName(), 35);
				formResource.setPropertyName(authName);
				formResource.setPropertyType(FormResourcePropertyTypeEnum.Operation.getKey());
				formResource.setResourceName(authName);
				formResource.setContent(JSONUtil.toJSONString(favb.getJsonObj4Db()));
			}
		}
		return returnList;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}
	
	public List<List<String>> getUniqueFieldList() {
		// Returns a filtered copy built by getMasterUniqueFieldList(false), not the stored list,
		// so changes to the result do not reach the form.
		return this.getMasterUniqueFieldList(false);
	}
	
	
	public List<List<String>> getMasterUniqueFieldList(boolean isMaster) {
		// Empty groups are dropped, names that resolve to no field are dropped, and with isMaster
		// sub-table fields are dropped too; a group whose names are all dropped is still kept as
		// an empty list. For example [["f1","f9"],[]] with f9 unknown gives [["f1"]].
		List<List<String>> uniqueFieldList=  new ArrayList<List<String>>();
		for (List<String> list : this.uniqueFieldList) {
			if(list.size() == 0){//兼容旧数据的0 
				continue;
			}
			List<String> temp = new ArrayList<String>();
			for (String string : list) {
				FormFieldBean ffb= this.getFieldBeanByName(string);
				if (ffb == null)
					continue;
				if(isMaster && ffb.isSubField()){
					continue;
				}
				temp.add(string);
			}
			uniqueFieldList.add(temp);
		}
		return uniqueFieldList;
	}
	
	public String getUniqueFieldStr() {
		// Works on the raw stored groups without filtering: each name is followed by "," and each
		// group ends with ";", so [["f1","f2"],["f3"]] gives "f1,f2,;f3,;", and an empty list
		// gives "".
		StringBuilder sb = new StringBuilder("");
		if (Strings.isNotEmpty(uniqueFieldList)) {
			for (List<String> list : uniqueFieldList) {
				for (String string : list) {
					sb.append(string).append(",");
				}
				sb.append(";");
			}
		}
		return sb.toString();
	}

	public Map<String, Object> getUniqueFieldJson() {
		Map<String, Object> jsonObject = new HashMap<>();
		List<List<String>> mainUnique = new ArrayList<>();
		Map<String, List<List<String>>> detailUnique = new HashMap<>();

		// A group counts as a sub-table group when any of its fields is a sub field, and it is
		// filed under the owner table of the first such field; every name checked before that must
		// resolve to a field, since the result is dereferenced.
		for (List<String> list : uniqueFieldList) {
			String formsonName = "";
			boolean isDetailTableUnique = false;
			for (String fieldName : list) {
				FormFieldBean formFieldBean = this.getFieldBeanByName(fieldName);
				if (formFieldBean.isSubField()) {
					formsonName = formFieldBean.getOwnerTableName();
					isDetailTableUnique = true;
					break;
				}
			}

			if (isDetailTableUnique) {
				List<List<String>> sonUnique = detailUnique.get(formsonName);
				if (sonUnique == null) {
					sonUnique = new ArrayList<>();
					detailUnique.put(formsonName, sonUnique);
				}
				sonUnique.add(list);
			} else {
				mainUnique.add(list);
			}
		}

		// "formmain" and "formsons" are added only when they have groups; the order of "formsons"
		// entries follows HashMap iteration, not table order.
		if (!mainUnique.isEmpty()) {
			jsonObject.put("formmain", mainUnique);
		}
		if (!detailUnique.isEmpty()) {
			List<Map<String, Object>> sonList = new ArrayList<>();
			for (Map.Entry<String, List<List<String>>> map : detailUnique.entrySet()) {
				Map<String, Object> sonJson = new HashMap<>();
				sonJson.put("name", map.getKey());
				sonJson.put("fields", map.getValue());
				sonList.add(sonJson);
			}
			jsonObject.put("formsons", sonList);
		}
		return jsonObject;
	}

	public void setUniqueFieldList(List<List<String>> uniqueFieldList) {
		this.uniqueFieldList = uniqueFieldList;
	}

	public boolean isParentmultiEnum(FormFieldBean fieldBean) {
		// True when any field's relation is a multi-enum relation whose target attribute is this
		// field's name; the relation's target attribute must be non-null for such relations.
		boolean b = false;
		List<FormRelation> allRelation = this.getRelationList();
		for (FormRelation relation : allRelation) {
			if (relation.getToRelationAttrType() == ToRelationAttrType.data_relation_multiEnum.getKey() && relation.getToRelationAttr().equals(fieldBean.getName())) {
				b = true;
				break;
			}
		}
		return b;
	}
	
	public boolean isParentImageEnum(FormFieldBean fieldBean) {
		// Same test as isParentmultiEnum but for image-enum relations.
		boolean b = false;
		List<FormRelation> allRelation = this.getRelationList();
		for (FormRelation relation : allRelation) {
			if (relation.getToRelationAttrType() == ToRelationAttrType.data_relation_imageEnum.getKey() && relation.getToRelationAttr().equals(fieldBean.getName())) {
				b = true;
				break;
			}
		}
		return b;
	}

	public List<FormRelation> getEnumRelationByParent(FormFieldBean parentField) {
		List<FormRelation> allRelation = this.getRelationList();
		List<FormRelation> relationList = new ArrayList<FormRelation>();
		// Collects both multi-enum and image-enum relations that point at the given parent field,
		// in field order.
		for (FormRelation relation : allRelation) {
			if ((relation.getToRelationAttrType() == ToRelationAttrType.data_relation_multiEnum.getKey()||relation.getToRelationAttrType() == ToRelationAttrType.data_relation_imageEnum.getKey() ) 
				&&relation.getToRelationAttr().equals(parentField.getName())) {
				relationList.add(relation);
			}
		}
		return relationList;
	}

	/**
	 * 获取自增列表
	 * 
	 * @return
	 */
	public Set<Long> getSerialNumberIds() {
		Set<Long> list = new HashSet<Long>();
		// A HashSet merges ids that several views share, so each serial number id appears once and
		// the order is not kept.
		for (FormViewBean viewBean : formViewList) {
			List<Long> temp = viewBean.getSerialNumberIds();
			for (Long id : temp) {
				list.add(id);
			}
		}

		return list;
	}

	  
	/**
	 * 获取表单公式执行总次数 2^个数
	 * @return
	 */
	public int getFormulaSize() {
		// Counts the fields that take part in a calculation and returns 2 to that count, for
		// example 3 such fields give 8; from 31 fields on, the double result is at least 2^31 and
		// the cast to int yields Integer.MAX_VALUE.
		int inFormulaSize =0;
		List<FormFieldBean> fields = this.getAllFieldBeans();
		for (FormFieldBean field : fields) {
			List<FormConditionActionBean> actions = field.getFormConditionList();
			if(actions != null && actions.size() > 0){
			}
			if(field.isInCalculate()){
				inFormulaSize++;
			}
			
		}
		return (int)Math.pow(2d, new Double(inFormulaSize));
	}
	public void addBindLogField(String fields) {
		// Splits on commas and appends each name not yet in the bind's log list, so "f1,f2,f1"
		// adds f1 and f2 once; the bind's own list is changed and the bind must be non-null.
		String[] fieldss = fields.split(",");
		List<String> logs = this.bind.getLogFieldList();
		for (String string : fieldss) {
			if(!logs.contains(string)){
				logs.add(string);
			}
		}
	}
	public boolean hasNotNullableField(long authId){
		// authId must name an existing authority, because the lookup result is dereferenced
		// without a null check.
		FormAuthViewBean formAuthViewBean = getAuthViewBeanById(authId);
		return formAuthViewBean.hasNotNullableField();
	}
	/**
	 * 没有权限的则需要删除非空校验
	 * @param authId
	 * @return
	 */
	public Set<String> notNullableField(long authId){
		return notNullableField(authId,false);
	}
	
	public Set<String> notNullableField(long authId,boolean needFieldName){
		// As with hasNotNullableField, the authority must exist; the flag is passed on to the
		// authority's own notNullableField.
		FormAuthViewBean formAuthViewBean = getAuthViewBeanById(authId);
		return formAuthViewBean.notNullableField(needFieldName);
	}

	public boolean hasDataUniqueField() {
		boolean result = false;
		// Flow forms never report a uniqueness field; other forms report one when any filtered
		// group remains.
		if (FormType.processesForm.getKey() == this.getFormType()) {
			result = false;
		} else {
			if (Strings.isNotEmpty(this.getUniqueFieldList())) {
				result = true;
			}
		}

		return result;
	}
	
	public boolean hasLbsField(){
		boolean result = false;
		// Stops at the first field whose isLbs is true.
		List<FormFieldBean> allFields = getAllFieldBeans();
		for (FormFieldBean tempField : allFields) {
			if(tempField.isLbs()){
				result = true;
				break;
			}
		}
		return result;
	}
	
	
	public void addFormulaVar(FormulaVar var){
		// Null is ignored; duplicates collapse because the target is a set.
		if(var!=null){
			this.referenceFormulaVar.add(var);
		}
	}
	
	public void addFormulaVar(Collection<FormulaVar> var){
		// A null collection is ignored; otherwise all of its variables are added to the set.
		if(var!=null){
			this.referenceFormulaVar.addAll(var);
		}
	}
	
	/** 在后台服务中获取校验规则 Json数组*/
	public String getCheckRuleFormulaData() throws BusinessException {
		// Builds the rule JSON by hand as {"data":[...],"advanceCheckRule":"n"}, with the flag
		// written as a string; an empty or null rule list returns "" instead of JSON.
		if (Strings.isNotEmpty(checkRuleList)) {
			StringBuilder sb = new StringBuilder();
			String start = "{\"data\":[";
			String end = "],\"advanceCheckRule\":\"" + this.getAdvanceCheckRule() + "\"}";
			//单个校验公式 让用户直接写逻辑string
			String dataStr;
			// A single rule is written as an unconditional "if" with an empty condition, sort "0"
			// and a showDetail value; the description comes from the action formula bean and falls
			// back to "".
			if (checkRuleList.size() == 1) {
				FormConditionActionBean conditionBean = checkRuleList.get(0);
				String desc = conditionBean.getActionFormulaBean() == null ? "" : (conditionBean.getActionFormulaBean().getFormulaDescription() == null ? "" : conditionBean.getActionFormulaBean().getFormulaDescription());
				sb.append("{\"keyword\":\"if\",\"condition\":\"\",");
				sb.append("\"result\":\"").append(escapeJsonText(conditionBean.getResultFormula())).append("\",\"sort\":\"0\",");
				sb.append("\"desc\":\"").append(escapeJsonText(desc)).append("\",");
				sb.append("\"forceCheck\":\"").append(conditionBean.getForceCheck()).append("\",");
				sb.append("\"showDetail\":\"").append(conditionBean.getShowDetail()).append("\"}");
				dataStr = sb.toString();
			} else {//多个校验公式 是有条件校验 要校验条件是谁填的 排序是由条件排序
				// With several rules each entry is stored at the index given by its sort number,
				// so output order follows sort numbers, not list order; sort numbers must fall
				// within 0..size-1 because the array is sized to the list. Entries here carry no
				// showDetail.
				String[] dataArray = new String[checkRuleList.size()];
				for (FormConditionActionBean conditionBean : checkRuleList) {
					String data = "{\"keyword\":\"" + escapeJsonText(conditionBean.getKeyword()) + "\",\"condition\":\"" + escapeJsonText(conditionBean.getConditionFormula()) + "\",\"result\":\"" + escapeJsonText(conditionBean.getResultFormula())
							+ "\",\"sort\":\"" + conditionBean.getSortNumber() + "\",\"desc\":\"" + escapeJsonText(conditionBean.getActionFormulaBean() == null ? "" : (conditionBean.getActionFormulaBean().getFormulaDescription() == null ? "" : conditionBean.getActionFormulaBean().getFormulaDescription()))
							+ "\",\"forceCheck\":\"" + conditionBean.getForceCheck() + "\"},";
					dataArray[conditionBean.getSortNumber().intValue()] = data;
				}
				for (String temp : dataArray) {
					sb.append(temp);
				}
				dataStr = sb.toString();
				// Each entry ends with ",", so the last comma is cut to keep the JSON array well
				// formed.
				if (!"".equals(dataStr) && dataStr.endsWith(",")) {
					dataStr = dataStr.substring(0, dataStr.length() - 1);
				}
			}
			return start + dataStr + end;
		} else {
			return "";
		}
	}
	
	
	/** Escapes text for use inside a JSON string value; null becomes "null". */
	private static String escapeJsonText(Object value) {
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '"': out.append("\\\""); break;
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			default:
				if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		return out.toString();
	}

	/** 校验规则公式是分为两层的计算 条件 和表达式两种
	 * */
	public Map<String,Object> getCheckRuleFormula(Map<String,Object> conditionMap) throws BusinessException{
		Map<String,Object> resultMap = new HashMap<String,Object>();
		int forceCheck = 1;
		FormFormulaBean formulaBean = null;
		// With zero or several rules, one combined condition formula is built from all rules and
		// evaluated against conditionMap; the rule whose action id equals the result supplies the
		// formula bean and force flag. With no match the result holds a null checkRule and
		// forceCheck 1.
		if (checkRuleList == null || checkRuleList.size() != 1) {
			String conditionFormula = FormulaUtil.getConditionFormulaStr(checkRuleList);
			Object value = FormulaUtil.doResult(conditionFormula, conditionMap);
			OUT: if (null != checkRuleList) {
				for (FormConditionActionBean formCondition : checkRuleList) {
					if (formCondition.getActionId().equals(value)) {
						formulaBean = formCondition.getActionFormulaBean();
						forceCheck = formCondition.getForceCheck();
						break OUT;
					}
				}
			}
		}else{
			// A single rule is applied without evaluating any condition, and only this branch adds
			// "showDetail" to the result.
			formulaBean = checkRuleList.get(0).getActionFormulaBean();
			forceCheck = checkRuleList.get(0).getForceCheck();
			resultMap.put("showDetail", checkRuleList.get(0).getShowDetail());
		}
		resultMap.put("forceCheck", forceCheck);
		resultMap.put("checkRule", formulaBean);
		return resultMap;
	}

	public List<FormCustomFunction> getCustomFunctionList() {
		return customFunctionList;
	}

	public void setCustomFunctionList(List<FormCustomFunction> customFunctionList) {
		this.customFunctionList = customFunctionList;
	}

	/**更新日期**/
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	/** 创建此表单引用的函数*/
	public Set<FormulaVar> getReferenceFormulaVar() {
		return referenceFormulaVar;
	}
	/** 表单设计器内容接口*/
	public Map<String, Object> getJsonObj4Design(){
		Map<String, Object> dc = new HashMap<String, Object>(16);
		// Views are included with their page content; uniqueness info is null when the raw group
		// list is empty, and id and categoryId are sent as strings.
		Map<String, Object> views = this.getViewJsonObject(true);
		dc.put("views", views);
		Map<String, Object> formInfo = new HashMap<String, Object>(16);
		formInfo.put("id", String.valueOf(this.getId()));
		String fName = this.getFormName();
		if(null == fName) {
			fName = "";
		}
		formInfo.put("formName", fName);
		formInfo.put("formType", this.getFormType());
		formInfo.put("categoryId", String.valueOf(this.getCategoryId()));
		formInfo.put("desc", null == this.getDesc() ? "" : this.getDesc());
		formInfo.put("state", this.getState());
		formInfo.put("publishFlag", this.getPublishFlag());
		formInfo.put("uniques", this.uniqueFieldList.isEmpty() ? null : this.getUniqueFieldJson());
		Map<String, Object> rulInfo = new HashMap<String, Object>(16);
		// A failure while building the rule JSON is logged and leaves out "checkRuleData", so the
		// rest of the designer data is still returned.
		try {
			rulInfo.put("rulInfo", this.getCheckRuleFormulaData());
			formInfo.put("checkRuleData", rulInfo);
		} catch (BusinessException e) {
			LOGGER.info("获取校验规则json出错" + e.getMessage(), e);
		}
		formInfo.put("advancedSettings", advancedSet);
		dc.put("formInfo", formInfo);
		Map<String, Object> tableInfo = this.getTableJsonObj4design();
		dc.put("tableInfo", tableInfo);
		return dc;
	}

	/**
	 * 获取view json
	 * 
	 * @param needContent
	 *            是否需要views页面的content内容
	 * @return
	 */
	public Map<String, Object> getViewJsonObject(boolean needContent) {
		Map<String, Object> views = new HashMap<String, Object>(16);
		List<FormViewBean> viewBeanList = this.getFormViewList();
		List<Map<String, Object>> pcList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> mobileList = new ArrayList<Map<String, Object>>();
		// Each view gets a 1-based "sort" equal to its position within its own PC or mobile group,
		// so views in order PC, mobile, PC get sorts 1, 1 and 2.
		for (FormViewBean view : viewBeanList) {

			Map<String, Object> viewObj = new HashMap<String, Object>(16);
			viewObj.put("id", String.valueOf(view.getId()));
			viewObj.put("name", view.getFormViewName());
			if (needContent) {
				String viewContent = view.getFormViewContent();
				// Content that StringUtil.checkNull reports as empty is sent as "{}" so the
				// designer always receives a JSON object.
				if(StringUtil.checkNull(viewContent)) {
					viewContent = "{}";
				}
				viewObj.put("viewContent", viewContent);
			}
			if (view.isPc()) {
				viewObj.put("sort", pcList.size() + 1);
				pcList.add(viewObj);
			} else {
				viewObj.put("sort", mobileList.size() + 1);
				mobileList.add(viewObj);
			}
		}
		views.put("pc", pcList);
		views.put("mb", mobileList);
		return views;
	}
	/** 表单设计器表单字段接口*/
	public Map<String, Object> getTableJsonObj4design() {
		Map<String, Object> tableInfo = new HashMap<String, Object>(16);
		FormTableBean masterTable = this.getMasterTableBean();
		// Without a main table, "front_formmain" is an empty string and no "formsons" key is
		// added.
		if (null != masterTable) {
			Map<String, Object> masterInfo = new HashMap<String, Object>(16);
			masterInfo.put("tableName", null == masterTable.getTableName() ? "" : masterTable.getTableName());
			masterInfo.put("display", null == masterTable.getDisplay() ? "" : masterTable.getDisplay());
			masterInfo.put("frontTableName", null == masterTable.getFrontTableName() ? "" : masterTable.getFrontTableName());
			List<Map<String, Object>> masterFieldInfo = new ArrayList<Map<String, Object>>();
			List<FormFieldBean> masterFields = masterTable.getFields();
			for (FormFieldBean masterField : masterFields) {
				masterFieldInfo.add(masterField.getJsonObj4Design(true));
			}
			masterInfo.put("fieldInfo", masterFieldInfo);

			tableInfo.put("front_formmain", masterInfo);

			List<FormTableBean> subTableBeans = this.getSubTableBean();
			// getSubTableBean always returns a list, so "formsons" is present, possibly empty,
			// whenever a main table exists; unlike the main table, a sub table's frontTableName is
			// passed through even when null.
			if (null != subTableBeans) {
				List<Map<String, Object>> subTableInfos = new ArrayList<Map<String, Object>>();
				for (FormTableBean subTableBean : subTableBeans) {
					Map<String, Object> subTableInfo = new HashMap<String, Object>(16);
					subTableInfo.put("tableName", null == subTableBean.getTableName()?"":subTableBean.getTableName());
					subTableInfo.put("display", null == subTableBean.getDisplay() ? "" : subTableBean.getDisplay());
					List<Map<String, Object>> subFieldInfo = new ArrayList<Map<String, Object>>();
					List<FormFieldBean> subFields = subTableBean.getFields();
					for (FormFieldBean subField : subFields) {
						subFieldInfo.add(subField.getJsonObj4Design(true));
					}
					subTableInfo.put("fieldInfo", subFieldInfo);
					subTableInfo.put("frontTableName", subTableBean.getFrontTableName());
					subTableInfos.add(subTableInfo);
				}
				tableInfo.put("formsons", subTableInfos);
			}
		} else {
			tableInfo.put("front_formmain", "");
		}
		return tableInfo;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public FormAttribute getFormAttribute() {
		return formAttribute;
	}

	public void setFormAttribute(FormAttribute formAttribute) {
		this.formAttribute = formAttribute;
	}

	public List<Long> getFormRelationshipIdList() {
		return formRelationshipIdList;
	}

	public void setFormRelationshipIdList(List<Long> formRelationshipIdList) {
		this.formRelationshipIdList = formRelationshipIdList;
	}
	
	public List<Long> getFormTriggerIdList() {
		// Returns a copy, so callers must use addFormTriggerSet and removeFormTriggerSet to change
		// the stored ids.
		return new ArrayList<>(formTriggerIdList);
	}

	public void setFormTriggerIdList(List<Long> formTriggerIdList) {
		this.formTriggerIdList = formTriggerIdList;
	}

    public void addFormTriggerSet(Long triggerId) {
		// The contains check keeps each trigger id at most once.
		if(!formTriggerIdList.contains(triggerId)){
			formTriggerIdList.add(triggerId);
		}
	}
	
	public void removeFormTriggerSet(Long triggerId){
		// The argument is a Long, so List.remove(Object) is chosen and the id is removed by value,
		// not treated as an index.
		formTriggerIdList.remove(triggerId);
	}


	public void resetAllFieldBeanRelationInfo(){
		// Clears the relation selection flag, relation id and mapped field on every field, then
		// turns off the collect flag on every sub table; main tables keep theirs.
		for (FormFieldBean fieldBean : this.getAllFieldBeans()) {
			fieldBean.setRelationSelectedField(false);
			fieldBean.setRelationId(0L);
			fieldBean.setRelationMapField("");
		}
		for(FormTableBean formTableBean : this.getTableList()){
			if(!formTableBean.isMainTable()){
				formTableBean.setCollectTable(false);
			}
		}
	}

	public boolean isFlowForm(){
		return FormType.processesForm.getKey() == this.getFormType();
	}

	/**
	 * 获取表单所有的自定义控件字段（非系统自带）
	 * @return
	 */
	public List<FormFieldBean> getCustomFields(){
		// Walks the tables in order and keeps only the fields that report a custom control.
		List<FormFieldBean> list = new ArrayList<FormFieldBean>();
		for (FormTableBean tempFormTableBean : tableList) {
			List<FormFieldBean> tableFields =  tempFormTableBean.getFields();
			for(FormFieldBean field : tableFields){
				if(field.isCustomerCtrl()){
					list.add(field);
				}
			}
		}
		return list;
	}

	public boolean hasRedTemplete(){
		boolean hasRedTemplate = false;
		List<FormFieldBean> allFields = getAllFieldBeans();
		for (FormFieldBean field : allFields) {
			FormFieldCtrl ctrl = field.getFieldCtrl();
			// True as soon as one field's control key equals this fixed key string; fields without
			// a control are skipped.
			if (null != ctrl && "1872888230778916558".equals(ctrl.getKey())) {
				hasRedTemplate = true;
				break;
			}
		}
		return hasRedTemplate;
	}
	
	public Map<String, Object> getAuth4BindDesign(){
		// The result has three maps, "addAuthList", "editAuthList" and "showViewList", each
		// holding one PC list and one phone list filled from the matching views.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		//pc新建节点
		Map<String, Object> addAuthMap = new HashMap<String, Object>();
		List<Map<String, String>> pcAddAuthList = new ArrayList<Map<String, String>>();
		addAuthMap.put("pcAddAuthList", pcAddAuthList);
		//pc上编辑节点
		Map<String, Object> editAuthMap = new HashMap<String,Object>();
		List<Map<String,String>> pcEditAuthList = new ArrayList<Map<String,String>>();
		editAuthMap.put("pcEditAuthList", pcEditAuthList);
		//pc查看节点
		Map<String, Object> showAuthMap = new HashMap<String, Object>();
		List<Map<String, Object>> pcShowAuthList = new ArrayList<Map<String, Object>>();
		showAuthMap.put("pcShowAuthList", pcShowAuthList);
		
		// ViewType.RentedexForm views fill the pc lists and ViewType.Phone views the phone lists.
		// authId is "<viewId>.<authId>", for example "11.22". Add and edit names are
		// "<viewName>.<authName>". Show entries are grouped per view and carry the authority name
		// alone.
		List<FormViewBean> pcViewList = this.getFormViewList(ViewType.RentedexForm);
		for (FormViewBean viewBean : pcViewList) {
			//新建权限
			List<FormAuthViewBean> addAuthList = viewBean.getFormAuthViewBeanListByType(Enums.FormAuthorizationType.add);
			for (FormAuthViewBean auth : addAuthList) {
				Map<String, String> authInfoMap = new HashMap<String, String>();
				authInfoMap.put("authId", viewBean.getId() + "." + auth.getId());
				authInfoMap.put("authName", viewBean.getFormViewName() +"." + auth.getName());	
				pcAddAuthList.add(authInfoMap);
				
			}
			//编辑权限
			List<FormAuthViewBean> editAuhtList = viewBean.getFormAuthViewBeanListByType(Enums.FormAuthorizationType.update);
			for(FormAuthViewBean auth : editAuhtList){
				Map<String, String> authInfoMap = new HashMap<String, String>();
				authInfoMap.put("authId", viewBean.getId() + "." + auth.getId());
				authInfoMap.put("authName", viewBean.getFormViewName() + "." + auth.getName());
				pcEditAuthList.add(authInfoMap);
			}
			//查看权限
			List<FormAuthViewBean> showAuthList = viewBean.getFormAuthViewBeanListByType(Enums.FormAuthorizationType.show);
			// One show entry is added per view even when the view has no show authority, in which
			// case its "viewAuth" list is empty.
			Map<String, Object> viewAuthInfoMap = new HashMap<String, Object>();
			viewAuthInfoMap.put("viewName", viewBean.getFormViewName());
			List<Map<String, String>> viewAuthList = new ArrayList<Map<String, String>>();
			viewAuthInfoMap.put("viewAuth", viewAuthList);
			for(FormAuthViewBean auth : showAuthList){
				Map<String, String> authInfoMap = new HashMap<String, String>();
				authInfoMap.put("authId", viewBean.getId() + "." + auth.getId());
				authInfoMap.put("authName", auth.getName());
				viewAuthList.add(authInfoMap);
			}
			pcShowAuthList.add(viewAuthInfoMap);
		}

		//手机新建权限
		List<Map<String, String>> phoneAddAuthList = new ArrayList<Map<String, String>>();
		addAuthMap.put("phoneAddAuthList", phoneAddAuthList);
		//手机编辑权限
		List<Map<String, String>> phoneEditAuthList = new ArrayList<Map<String, String>>();
		editAuthMap.put("phoneEditAuthList", phoneEditAuthList);
		//手机查看权限
		List<Map<String, Object>> phoneShowAuthList = new ArrayList<Map<String, Object>>();
		showAuthMap.put("phoneShowAuthList", phoneShowAuthList);

		// Phone views fill the phone lists exactly like the PC loop above, including one show
		// entry per phone view.
		List<FormViewBean> phoneViewList = this.getFormViewList(ViewType.Phone);
		for(FormViewBean viewBean : phoneViewList ){
			//手机新建权限
			List<FormAuthViewBean> addAuthList = viewBean.getFormAuthViewBeanListByType(Enums.FormAuthorizationType.add);
			for (FormAuthViewBean auth : addAuthList) {
				Map<String, String> authInfoMap = new HashMap<String, String>();
				authInfoMap.put("authId", viewBean.getId() + "." + auth.getId());
				authInfoMap.put("authName", viewBean.getFormViewName() + "." + auth.getName());
				phoneAddAuthList.add(authInfoMap);
			}
			//手机编辑权限
			List<FormAuthViewBean> editAuthList = viewBean.getFormAuthViewBeanListByType(Enums.FormAuthorizationType.update);
			for(FormAuthViewBean auth : editAuthList){
				Map<String, String> authInfoMap = new HashMap<String, String>();
				authInfoMap.put("authId", viewBean.getId() + "." + auth.getId());
				authInfoMap.put("authName", viewBean.getFormViewName() + "." + auth.getName());
				phoneEditAuthList.add(authInfoMap);
			}
			//手机查看权限
			List<FormAuthViewBean> showAuthList = viewBean.getFormAuthViewBeanListByType(Enums.FormAuthorizationType.show);
			Map<String, Object> viewAuthInfoMap = new HashMap<String, Object>();
			List<Map<String, String>> viewAuthList = new ArrayList<Map<String, String>>();
			for(FormAuthViewBean showAuth : showAuthList){
				Map<String, String> authInfoMap = new HashMap<String, String>();
				authInfoMap.put("authId", viewBean.getId() + "." + showAuth.getId());
				authInfoMap.put("authName", showAuth.getName());
				viewAuthList.add(authInfoMap);
			}
			viewAuthInfoMap.put("viewAuth", viewAuthList);
			viewAuthInfoMap.put("viewName", viewBean.getFormViewName());
			phoneShowAuthList.add(viewAuthInfoMap);
		}

		resultMap.put("addAuthList", addAuthMap);
		resultMap.put("editAuthList", editAuthMap);
		resultMap.put("showViewList", showAuthMap);

		return resultMap;
	}
}
