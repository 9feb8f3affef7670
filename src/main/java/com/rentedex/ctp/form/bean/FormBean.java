/*
 * Holds the in-memory definition of one form: its tables and fields, its views and their
 * operations, the bind settings, triggers, queries, reports, check rules, unique-field groups and
 * sub-table relations. Most methods walk tableList or formViewList to look things up by id, name
 * or display text. Several others turn the model into XML fragments, FormResource rows, CtpFormula
 * rows and CtpFormulaCondition rows, and toFormDefinition assembles those into one persisted
 * record. clone builds a copy whose child beans point at the new FormBean, and the
 * convertRedirectJSON2* methods write edits from a JSON payload back into the matching beans.
 * isNewForm and getAuthViewBeanById also call the formApi4Cap3 bean taken from AppContext.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.modules.business.BizEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.CtpFormulaCondition;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormPermissionConfig;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The id field and getExtraMap come from BasePO; getExtendInfo reads the "RelationForceDelete"
 * entry of that extra map.
 */
public class FormBean extends BasePO {
	/**
	 * getShortName and getRelShortName put these prefixes in place of "formmain_" in the master
	 * table name, and getAllTableShortName puts them in place of the table-type part. For example,
	 * formmain_1001 becomes a1001 or b1001.
	 */
	public static final String M_PREFIX = "a";
	public static final String R_PREFIX = "b";
	public static final String FLOW_PREFIX = "f.";
	private static final long serialVersionUID = -8501849615385871023L;
	private final static Log LOGGER = CtpLogFactory.getLog(FormBean.class);
	
	/**
	 * Asks the formApi4Cap3 service for the stored copy of this id instead of reading this bean's
	 * own useFlag. A form with no stored copy counts as new, and so does a stored copy flagged
	 * prepareForm; the in-memory flags do not decide the answer.
	 */
	public boolean isNewForm(){
	    boolean isNewForm = false;
	    FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
	    FormBean fb = formApi4Cap3.getForm(this.id);
	    if(fb == null || Enums.FormUseFlagEnum.prepareForm.getKey()==fb.getUseFlag()){
	        isNewForm = true;
	    }else{
	        isNewForm = false;
	    }
	    return isNewForm;
	}
	
	/**
	 * Process forms skip the unflow-template bind entries, so for them only the query module auths
	 * are collected. For other forms the template auths come first and the query auths follow, in
	 * query-list order.
	 */
	public List<FormModuleAuth> getAllModuleAuthList(){
	    List<FormModuleAuth>  moduleAuthList = new ArrayList<FormModuleAuth>();
	    if(getFormType() != Enums.FormType.processesForm.getKey()){
            Iterator<Entry<String, FormBindAuthBean>> it = getBind().getUnFlowTemplateMap().entrySet().iterator();
            Entry<String, FormBindAuthBean> tempEntry = null;
            while (it.hasNext()) {
                tempEntry = it.next();
                FormBindAuthBean ftb = tempEntry.getValue();
                moduleAuthList.addAll(ftb.getModuleAuthList());
            }
        }
        for(FormQueryBean query : this.getFormQueryList()){
            moduleAuthList.addAll(query.getModuleAuthList());
        }
        return moduleAuthList;
    }
	
	private String formName;
	private long categoryId;
	
	private long creatorId;
	private long ownerId;
	/**
	 * Starts at -1 until it is set; isSpecialState and isEnabled compare it with FormStateEnum
	 * keys.
	 */
	private int state = -1;
	private int editFlag;
	private java.util.Date createDate;	
	private java.util.Date modifyDate;
	/**
	 * isSpecialUseFlag and isEnabled compare this value with FormUseFlagEnum keys.
	 */
	private int useFlag = 1;			
	private int formType;	 	
	/**
	 * Copied into FormDefinition by toFormDefinition. getPrepareFlag unboxes it to int, so a null
	 * passed to setPrepareFlag makes that getter throw.
	 */
	private Integer prepareFlag = 2; 
	/**
	 * Written as the type attribute of DataDefine in getDataDefineXml, where a null becomes an
	 * empty attribute.
	 */
	private String dataDefindeType = "seeyonform";	
	private String formStyle = "";
	/**
	 * Passed to FormDefinition as the source type.
	 */
	private String sourceStr = "";	
	/**
	 * Order matters. isSystemAuth gives the first view three system operations, and
	 * getNewFormAuthViewBean and getShowFormAuthViewBean read only the first view.
	 */
	private List<FormViewBean> formViewList = new ArrayList<FormViewBean>();	
	private List<FormTableBean> tableList = new ArrayList<FormTableBean>();	
	/**
	 * isForceCheck treats any value but 2 as true, so the default of 1 means forced. getExtendInfo
	 * writes the raw number.
	 */
	private int forceCheck = 1;	
	private FormBindBean bind = new FormBindBean();
	/**
	 * A LinkedHashMap keyed by trigger id. Triggers are listed and serialized in insertion order,
	 * and a second trigger with the same id replaces the first.
	 */
	private Map<Long, FormTriggerBean> triggerConfigMap = new LinkedHashMap<Long, FormTriggerBean>();
	
	//查询
	private List<FormQueryBean> formQueryList = new ArrayList<FormQueryBean>();
	
	//报表
	private List<FormReportBean> formReportList = new ArrayList<FormReportBean>();
	
	//多个字段组成的唯一
	private List<List<String>> uniqueFieldList = new ArrayList<List<String>>();
	//自定义函数
	private List<FormCustomFunction> customFunctionList = new ArrayList<FormCustomFunction>();
	
	//红头模板
	private Long templateFileId;
	
	private String templateFileName;
	
	private Long subReference;
	
	/**
	 * Filled by addFormulaVar. clone copies it into a new HashSet so the copy does not share the
	 * set.
	 */
	private Set<FormulaEnums.FormulaVar> referenceFormulaVar = new HashSet<FormulaEnums.FormulaVar>();
	
	/**
	 * A JSON string that getExtendInfo parses whenever relationBeanMap is not empty.
	 */
	private String relations ;
	
	/**
	 * Keyed by table name. checkFieldIsSubResult looks up this key and then a "table.field" key in
	 * the bean's formula map.
	 */
	private  LinkedHashMap<String, SubRelationBean> relationBeanMap = new LinkedHashMap<String, SubRelationBean>();
	
	/**
	 * Unlike the other lists this one starts as null, so every reader checks for null or emptiness
	 * first.
	 */
	private List<FormConditionActionBean> checkRuleList;	
	private int advanceCheckRule;	
	/**
	 * Always written to the Extensions XML as the size attribute of OnceShowSubLineSize.
	 */
	private int onceShowSubLineSize = 20;
	private long ownerAccountId;
	private FormPermissionConfig formPermissionConfig;
	
	//公文表单子类型
	private int govDocFormType = 0;
	
	/**
	 * @return 对象转成的JSON字符串
	 */
	@Override
	public String toJSON() {
		// Serializes only a subset of the fields. id is turned into a string so large ids keep
		// their exact value in JSON, and the child lists and bind are handed to DataContainer as
		// objects.
		DataContainer dc = new DataContainer();
		dc.add("id", ""+id);
		dc.add("formName", formName);
		dc.add("categoryId", categoryId);
		dc.add("creatorId", creatorId);
        dc.add("ownerId", ownerId);
		dc.add("state", state);
		dc.add("editFlag", editFlag);
		dc.add("createDate", createDate);
		dc.add("useFlag", useFlag);
		dc.add("formType", formType);
		dc.add("dataDefindeType", dataDefindeType);
		dc.add("formViewList", formViewList);
		dc.add("tableList", tableList);
		dc.add("bind", bind);
		return dc.getJson();
	}
		
	/**
	 * True when at least one view is of type RentedexForm.
	 */
	public boolean isInfoPathForm() {
		return Strings.isNotEmpty(this.getFormViewList(Enums.ViewType.RentedexForm));
	}
		
	/**
	 * True when every view is of type Phone. With no views both counts are 0, so an empty form
	 * also reports true.
	 */
	public boolean isPhoneForm() {
		return this.getAllViewList().size()==this.getFormViewList(Enums.ViewType.Phone).size();
	}
	
	/**
	 * 手机表单或表单包含对应手机视图
	 * @return
	 */
	public boolean isPhoneFormORHasPhoneView() {
		if(isPhoneForm()) return true;
        // Walks getFormViewList, which is the RentedexForm views when there are any and all views
        // otherwise. A Phone-only form has already returned true above.
        for(FormViewBean viewBean : this.getFormViewList()) {
            if(viewBean.hasPhoneView(true)) {
                return true;
            }
        }
        return false;
	}
	
	
	public boolean needCheckTotalNum() {
	    // Form types with no matching enum entry return false instead of failing.
	    Enums.FormType type = Enums.FormType.getEnumByKey(this.formType);
		return type != null && type.isCheckNum();
	}
		
	public List<FormTriggerBean> getTriggerList() {
		List<FormTriggerBean> result = new ArrayList<FormTriggerBean>();
		// Passes false, so no trigger is cloned. The catch only logs, and the caller gets the list
		// of the live trigger beans.
		try {
			result = this.getTriggerList(false);
		} catch (CloneNotSupportedException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return result;
	}
	
	public List<FormTriggerBean> getTriggerList(boolean isClone) throws CloneNotSupportedException {
		List<FormTriggerBean> list = new ArrayList<FormTriggerBean>();
		// With cloning, each copy is re-parented to this bean through clone(this). Without it, the
		// new list still holds the live trigger objects, so changing a trigger changes this form.
		if(isClone){
			for(FormTriggerBean trigger : triggerConfigMap.values()){
				list.add((FormTriggerBean)trigger.clone(this));
			}
		}else{
			list.addAll(triggerConfigMap.values());
		}
		return list;
	}
	
	public boolean hasTriggerSet(){
		return Strings.isNotEmpty(triggerConfigMap.values());
	}
	
	public void addTriggerBean(FormTriggerBean ftb){
		// Keyed by the trigger's id, so adding a trigger whose id is already present replaces the
		// old entry but keeps its position.
		this.triggerConfigMap.put(ftb.getId(), ftb);
	}
	
	public FormTriggerBean getFormTriggerBean(long id) {
		return this.triggerConfigMap.get(id);
	}
		
	public void removeTrigger(long id){
		this.triggerConfigMap.remove(id);
	}
	
	public void addFormView(FormViewBean formViewBean) {
		this.formViewList.add(formViewBean);
	}

	/**
	 * Linear search that returns the first view with this id, or null.
	 */
	public FormViewBean getFormView(long viewId) {
		for (FormViewBean formViewBean : this.formViewList) {
			if (viewId == formViewBean.getId()) {
				return formViewBean;
			}
		}
		return null;
	}
	
	public FormViewBean getFormViewByName(String viewName) {
		for (FormViewBean formViewBean : this.formViewList) {
			if (formViewBean.getFormViewName().equals(viewName)) {
				return formViewBean;
			}
		}
		return null;
	}
	
	/**
	 * Does nothing when no view has the id.
	 */
	public void deleteView(long viewId){
		FormViewBean viewBean = getFormView(viewId);
		if(viewBean!=null){
			this.formViewList.remove(viewBean);
		}
	}
	
	public FormViewBean getFormViewByFileName(String fileName) {
		for (FormViewBean formViewBean : this.formViewList) {
			if (formViewBean.getFormViewFileName().equals(fileName)) {
				return formViewBean;
			}
		}
		return null;
	}
	
	/**
	 * 这里的count是从0开始的，也就是说，如果表单视图是2个，index即可是0和1
	 * @param count
	 * @return
	 */
	public FormViewBean getFormViewByCount(int count){
		// The index is zero-based, and a count outside 0..size-1 throws IndexOutOfBoundsException.
		return this.formViewList.get(count);
	}
	
	public void addTable(FormTableBean formTableBean) {
		this.tableList.add(formTableBean);
	}

	/**
	 * Returns the first table flagged main, or null. getShortName, getRelShortName,
	 * generateFormView and the constant-field lookup expect a non-null result.
	 */
	public FormTableBean getMasterTableBean() {
		List<FormTableBean> tableList = this.getTableList();
		for (int i = 0; i < tableList.size(); i++) {
			FormTableBean tableBean = tableList.get(i);
			if (tableBean.isMainTable()) {
				return tableBean;
			}
		}
		return null;
	}
	
	/**
	 * Returns every non-main table in tableList order as a new list, so changes to the result do
	 * not touch tableList.
	 */
	public List<FormTableBean> getSubTableBean() {
		List<FormTableBean> tableList = this.getTableList();
		List<FormTableBean> subList = new ArrayList<FormTableBean>();
		for (int i = 0; i < tableList.size(); i++) {
			FormTableBean tableBean = tableList.get(i);
			if (!tableBean.isMainTable()) {
				subList.add(tableBean);
			}
		}
		return subList;
	}
	public String getDefaultSubTableName(){
		List<FormTableBean> beans = this.getSubTableBean();
		// Returns a name only when there is exactly one sub table. With zero or two sub tables it
		// returns "".
		if(Strings.isNotEmpty(beans) && beans.size() == 1){
			return beans.get(0).getTableName();
		}
		return "";
	}
	/**
	 * Exact, case-sensitive match; the first table with that name wins, and null means none.
	 */
	public FormTableBean getTableByTableName(String tableName) {
		for (FormTableBean returnValue : this.tableList) {
			if (returnValue.getTableName().equals(tableName)) {
				return returnValue;
			}
		}
		return null;
	}
	
	public FormTableBean getTableByTableId(long tableId) {
		for (FormTableBean returnValue : this.tableList) {
			if (returnValue.getId() == tableId) {
				return returnValue;
			}
		}
		return null;
	}
	
	/**
	 * Matches on the display name instead of the table name; returns the first match or null.
	 */
	public FormTableBean getTableByTableDisplay(String tableDisplay) {
		for (FormTableBean returnValue : this.tableList) {
			if (returnValue.getDisplay().equals(tableDisplay)) {
				return returnValue;
			}
		}
		return null;
	}
	
	/**
	 * 获取字段信息xml串
	 * <TableList>
	 * 		<TableInfo>
	 * 			<FormTableInfo></FormTableInfo>
	 * 			<FieldList></FieldList>
	 * 		</TableInfo>
	 * 		... ...
	 * </TableList>
	 * @return
	 * @throws BusinessException 
	 */
	public String getFieldInfo() throws BusinessException {
		StringBuilder str = new StringBuilder();
		str.append("<TableList>\r\n");
        if(this.tableList != null){
             for (FormTableBean formTableBean : this.tableList) {
                 // Each table writes its own TableInfo element at indent 2, in tableList order.
                 str.append(formTableBean.toXML4AppMain(2));
             }
        }
		str.append("</TableList>\r\n");
		return str.toString();
	}
	
	/**
	 * 获得表单视图信息xml
	 * <FormList>
	 * 		<FormInfo>
	 * 			<DetailContentList></DetailContentList>
	 * 			<SearchContentList></SearchContentList>
	 * 		</FormInfo>
	 * 		.............
	 * </FormList>
	 * @return
	 * @throws BusinessException 
	 */
	public String getViewInfo() throws BusinessException {
		StringBuilder str = new StringBuilder();
		str.append("<FormList>\r\n");
		if(this.formViewList != null){
			for (FormViewBean formViewBean : this.formViewList) {
		        str.append(formViewBean.toXML4AppMain(2));
		    }
		}
		str.append("</FormList>\r\n");
		return str.toString();
	}
	
	/**
	 * 获得绑定信息xml串
	 * <Bind>
	 * 		<Analysis></Analysis>
	 * 		<Budget></Budget>
	 * 		<WorkFlow></WorkFlow>
	 * </Bind>
	 * @return
	 * @throws BusinessException 
	 */
	public String getBindInfo() throws BusinessException {
		StringBuilder str = new StringBuilder("");
		// Process forms always get an empty Bind element, whatever the bind bean holds. Other
		// forms get the bind bean's XML at indent 0.
		if(this.formType == Enums.FormType.processesForm.getKey()){
			str.append("<Bind></Bind>");
		}else{
			str.append(this.bind.getXmlString(0));
		}	
		return str.toString();	
	}
	
	/**
	 * 查询设置
	 * @return
	 * @throws BusinessException 
	 */
	public String getQueryInfo() throws BusinessException {
		StringBuilder str = new StringBuilder("<QueryList>\r\n");
		// Each query writes its XML at indent 4, in list order.
		for(FormQueryBean query : this.formQueryList){
			str.append(query.getXmlString(4));
		}
		str.append("</QueryList>");
		return str.toString();
	}
	
	/*** 报表 */
	public String getReportInfo() throws BusinessException {
		// Always returns an empty ReportList element, whatever formReportList holds.
		StringBuilder str = new StringBuilder("<ReportList></ReportList>");
		return str.toString();
	}
	
	/**
	 * 触发逻辑设置
	 * @return
	 * @throws BusinessException 
	 */
	public String getTriggerInfo() throws BusinessException {
		StringBuilder str = new StringBuilder("<Trigger>\r\n");
		str.append(StringUtils.space(2)).append("<EventList>\r\n");
		// Uses the uncloned trigger list, so events appear in triggerConfigMap insertion order.
		List<FormTriggerBean> triggerList = this.getTriggerList();
		for(FormTriggerBean trigger : triggerList){
			str.append(trigger.getXmlString(4));
		}
		str.append(StringUtils.space(2)).append("</EventList>\r\n");
		str.append("</Trigger>");
		return str.toString();
	}	
	
	/**
	 * 获取扩展配置项xml串
	 * <Extensions>
	 * 		<UniqueFieldLists></UniqueFieldLists>
	 * 		<CheckRuleList forceCheck="" advanceCheckRule=""></CheckRuleList>
	 * 		<Attachment SubReference="" FileUrl=""></Attachment>
	 * </Extensions>
	 * @return
	 * @throws BusinessException 
	 */
	public String getExtendInfo() throws BusinessException {
		StringBuilder str = new StringBuilder("<Extensions>\r\n");
		// Reads the filtered groups from getUniqueFieldList, so field names that no longer
		// resolve, and multi-valued OUTWRITE fields, are left out of the XML.
		if(Strings.isNotEmpty(this.getUniqueFieldList())){
			str.append(StringUtils.space(4)).append("<").append("UniqueFieldLists").append(" >\r\n");
			List<List<String>> uniqueFieldList = this.getUniqueFieldList();
			for(List<String> uniqueFields : uniqueFieldList){
				str.append(StringUtils.space(4)).append("<").append("UniqueFieldList").append(" >\r\n");
				for(String fieldList : uniqueFields){
					str.append(StringUtils.space(8)).append("<").append("UniqueField").append(" name=\"").append(fieldList).append("\" />\r\n");
				}
				str.append(StringUtils.space(4)).append("</").append("UniqueFieldList").append(">\r\n");
			}
			str.append(StringUtils.space(4)).append("</").append("UniqueFieldLists").append(">\r\n");
		}
		// Only each rule's id is written here; the rule formulas are stored separately through
		// getFormulaConditionList. forceCheck and advanceCheckRule become attributes of the list
		// element.
		if(Strings.isNotEmpty(this.checkRuleList)){
			str.append(StringUtils.space(4)).append("<").append("CheckRuleList");
			str.append(" forceCheck=\"").append(this.getForceCheck()).append("\"");
			str.append(" advanceCheckRule=\"").append(this.getAdvanceCheckRule()).append("\" >\r\n");
			for(FormConditionActionBean conditionBean : this.checkRuleList) {
				str.append(StringUtils.space(8)).append("<").append("CheckRule");
				str.append(" id=\"").append(conditionBean.getId()).append("\" >");
				str.append("</").append("CheckRule").append(">\r\n");
			}
			str.append(StringUtils.space(4)).append("</").append("CheckRuleList").append(">\r\n");
		}
		// Written only when template id, template name and subReference are all set. The FileUrl
		// attribute carries templateFileId.
		if(this.templateFileId!=null&&this.templateFileName!=null&&this.subReference!=null){
			str.append(StringUtils.space(4)).append("<").append("Attachment");
			str.append(StringUtils.space(2)).append("SubReference").append("=\"").append(this.subReference).append("\" ");
			str.append("FileUrl").append("=\"").append(this.templateFileId).append("\" >");
			str.append("</").append("Attachment").append(">\r\n");
		}	
		if(this.relationBeanMap!=null && this.relationBeanMap.size()>0) {
			List<Map<String,String>> relationList = (List<Map<String,String>>)JSONUtil.parseJSONString(this.relations);
			str.append(StringUtils.space(4)).append("<").append("Relations").append(">\r\n");
			for (Entry<String, SubRelationBean> entry: relationBeanMap.entrySet()){
				SubRelationBean relationBean = entry.getValue();
				String fromFieldNameStr = "";
				String toFieldNameStr = "";
				String fromFieldDisplayStr = "";
				String toFieldDisplayStr = "";
				String fillBackKey = "";
				String fillBackValue = "";
				// Builds comma-joined lists with a trailing comma. For example, field name maps
				// {a:x} and {b:y} give fromFieldNameStr "a,b," and toFieldNameStr "x,y,".
				for (Map<String,String> fieldNameMap : relationBean.getFieldNameList()) {
					for(Entry<String, String> e : fieldNameMap.entrySet()) {
						fromFieldNameStr += e.getKey() + ",";
						toFieldNameStr += e.getValue() + ",";
					}
				}
				for (Map<String,String> fieldDisplayMap : relationBean.getFieldDisplayList()) {
					for(Entry<String, String> e : fieldDisplayMap.entrySet()) {
						fromFieldDisplayStr += e.getKey() + ",";
						toFieldDisplayStr += e.getValue() + ",";
					}
				}
				// fillBackKey collects the formula-map keys, which are "table.field" strings, and
				// fillBackValue collects their formula ids, kept in the same order.
				for(Entry<String, FormFormulaBean> e : relationBean.getFormulaMap().entrySet()) {
					fillBackKey += e.getKey() + ",";
					fillBackValue += e.getValue().getFormulaId()+ ",";
				}
				str.append(StringUtils.space(8)).append("<").append("Relation");
				str.append(" fromTable=\"").append(relationBean.getFromTable()).append("\"");
				str.append(" toTable=\"").append(relationBean.getToTable()).append("\"");
				// Each substring drops the last character, which is the trailing comma added
				// above; "a,b," becomes "a,b".
				str.append(" fromFieldNameStr=\"").append(fromFieldNameStr.substring(0,fromFieldNameStr.length()-1)).append("\"");
				str.append(" fromFieldDisplayStr=\"").append(fromFieldDisplayStr.substring(0,fromFieldDisplayStr.length()-1)).append("\"");
				str.append(" toFieldNameStr=\"").append(toFieldNameStr.substring(0,toFieldNameStr.length()-1)).append("\"");
				str.append(" toFieldDisplayStr=\"").append(toFieldDisplayStr.substring(0,toFieldDisplayStr.length()-1)).append("\"");
				str.append(" fillBackKey=\"").append(fillBackKey.substring(0,fillBackKey.length()-1)).append("\"");
				str.append(" fillBackValue=\"").append(fillBackValue.substring(0,fillBackValue.length()-1)).append("\"");
				str.append(" />\r\n");
			}
			str.append(StringUtils.space(4)).append("</").append("Relations").append(">\r\n");

		}
		//<OnceShowSubLineSize size="20" />
		str.append(StringUtils.space(4)).append("<").append("OnceShowSubLineSize").append(" size=\"").append(this.onceShowSubLineSize).append("\" />\r\n");

		//表单删除配置
		Object objTem = getExtraMap().get("RelationForceDelete");
		// Written only when the extra map holds a Map under "RelationForceDelete"; any other value
		// or a missing entry adds nothing.
		if(objTem instanceof Map){
			Map<String, String> fieldMap = (Map<String, String>)objTem;
			str.append("<RelationForceDelete>\r\n");
			Iterator<Entry<String, String>> it = fieldMap.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> fieldNode = it.next();
				FormRelation relation = this.getFieldBeanByName(fieldNode.getKey()).getFormRelation();
				// Only fields whose relation targets another form's field (form_relation_field)
				// are written; all other entries of the map are skipped.
				if(relation != null && relation.getToRelationAttrType() != null &&
						relation.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.form_relation_field.getKey()){
					str.append("<Field name = \""+fieldNode.getKey()+"\"  state = \""+fieldNode.getValue()+"\" />\r\n");
				}
			}
			str.append("</RelationForceDelete>\r\n");
		}
		str.append("</Extensions>");
		return str.toString();	
	}
	
	/**
	 * 获取表单模版数据定义xml，用于上传文件生成
	 * @return
	 * @throws Exception 
	 */
	public String getDataDefineXml() throws Exception {
		StringBuilder str = new StringBuilder();
		// Builds the standalone define document with version 5.0. Unlike getFieldInfo, tables are
		// indented 6 here.
		str.append("<Define version = \"5.0\">\r\n");
		str.append(StringUtils.space(2));
		str.append("<DataDefine type=\""+(dataDefindeType==null?"":dataDefindeType)+"\">\r\n");
		str.append(StringUtils.space(4));
		str.append("<TableList>\r\n");
		if(this.tableList != null){
			for (FormTableBean formTableBean : this.tableList) {
				str.append(formTableBean.toXML4AppMain(6));
			}
		}
		str.append(StringUtils.space(4));
		str.append("</TableList>\r\n");
		str.append(StringUtils.space(2));
		str.append("</DataDefine>\r\n");
		
		str.append(StringUtils.space(2));
		str.append("<FormList>\r\n");
		if(getFormViewList() != null){
			// Uses getAllViewList, so every view type is written, not only the RentedexForm views
			// that getFormViewList prefers.
			for (FormViewBean formViewBean : getAllViewList()) {
				str.append(formViewBean.toXML4AppMain(4));
			}
		}
		str.append(StringUtils.space(2));
		str.append("</FormList>\r\n");
		
		str.append("<UniqueFieldLists>\r\n");
		if(Strings.isNotEmpty(this.getUniqueFieldList())){
			List<List<String>> uniqueFieldList = this.getUniqueFieldList();
			for(List<String> uniqueFields : uniqueFieldList){
				str.append("<UniqueFieldList>\r\n");
				for(String fieldName : uniqueFields){
					// Writes each field's display name, while getExtendInfo writes the field name,
					// so the two documents differ for the same groups.
					str.append("<UniqueField name=\"" + this.getFieldBeanByName(fieldName).getDisplay() + "\" />");
				}
				str.append("</UniqueFieldList>\r\n");
			}
		}			
		str.append("</UniqueFieldLists>\r\n");
		str.append("</Define>\r\n");
		return str.toString();	
	}
	
	/**
	 * 缺省输入xml字段列表
	 * <?xml version="1.0" encoding="UTF-8"?>
	 * <FieldInputList>
	 * 		<FieldInfo></FieldInfo>
	 * 		................
	 * </FieldInputList>
	 * @param aSpace	xml缩进
	 * @return
	 * @throws BusinessException 
	 */
	public String toInputXML4AppResource(int aSpace) throws BusinessException {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		sb.append(StringUtils.space(aSpace)).append("<").append("FieldInputList").append(">\r\n");
		for (FormTableBean tempTable : this.tableList) {
			List<FormFieldBean> fields = tempTable.getFields();
			for (FormFieldBean fieldBean : fields) {
				// Constant fields and relation fields are left out of the default-input list; each
				// remaining field writes its XML indented four more than aSpace.
				if ((!fieldBean.isConstantField()) && (!fieldBean.isRelationField())) {
					sb.append(fieldBean.toXML4AppResource(aSpace + 4));
				}
			}
		}
		sb.append(StringUtils.space(aSpace)).append("</").append("FieldInputList").append(">");
		return sb.toString();
	}
	

	
	/**
	 * Returns the first table that owns a field of this name, searching in tableList order.
	 */
	public FormTableBean getFormTableBeanByFieldName(String fieldName) {
		for (FormTableBean table : this.tableList) {
			if (table.getFieldBeanByName(fieldName) != null) {
				return table;
			}
		}
		return null;
	}

	/**
	 * Uses a substring test, not equality. Searching for "12" also matches a table named
	 * "formson_123" if that table comes first in the list.
	 */
	public FormTableBean getFormTableBeanByNumber(String number) {
		for (FormTableBean table : this.tableList) {
			if (table.getTableName().indexOf(number) != -1) {
				return table;
			}
		}
		return null;
	}

	public String getFormName() {
		return formName;
	}

	/**
	 * Only the first occurrence of "formmain_" is replaced; a name without it is returned
	 * unchanged.
	 */
	public String getShortName() {
		String masterName = this.getMasterTableBean().getTableName();
		return org.apache.commons.lang3.StringUtils.replaceOnce(masterName, "formmain_", M_PREFIX);
	}

	public String getRelShortName() {
		String masterName = this.getMasterTableBean().getTableName();
		return org.apache.commons.lang3.StringUtils.replaceOnce(masterName, "formmain_", R_PREFIX);
	}

	/**
	 * Each table adds two entries, the M_PREFIX form first and then the R_PREFIX form, so the list
	 * has twice as many entries as there are tables.
	 */
	public List<String> getAllTableShortName() {
		List<String> tableNames = new ArrayList<String>();
		for (FormTableBean table : this.tableList) {
			String a = table.getTableName();
			a = org.apache.commons.lang3.StringUtils.replaceOnce(a, Enums.TableType.MASTER.getTableSufName() + "_", M_PREFIX);
			a = org.apache.commons.lang3.StringUtils.replaceOnce(a, Enums.TableType.SLAVE.getTableSufName() + "_", M_PREFIX);
			tableNames.add(a);
			String b = table.getTableName();
			b = org.apache.commons.lang3.StringUtils.replaceOnce(b, Enums.TableType.MASTER.getTableSufName() + "_", R_PREFIX);
			b = org.apache.commons.lang3.StringUtils.replaceOnce(b, Enums.TableType.SLAVE.getTableSufName() + "_", R_PREFIX);
			tableNames.add(b);
		}
		return tableNames;
	}

	public List<String> getAllTableName() {
		List<String> tableNames = new ArrayList<String>();
		for (FormTableBean table : this.tableList) {
			// Each entry has the form "tableName|tableType".
			tableNames.add(table.getTableName() + "|" + table.getTableType());
		}
		return tableNames;
	}
	
	/**
	 * 是否是系统生成的操作
	 * @param authId
	 * @return
	 */
	public boolean isSystemAuth(long authId){
		// An id that does not resolve to an operation is not a system operation.
		FormAuthViewBean afvb = getAuthViewBeanById(authId);
		if(afvb == null){
			return false;
		}
		
		// Only the first 2 operations of a view are system operations, or the first 3 for the
		// first view. An operation at index 2 of the second view therefore gives false.
		int size = 2;
		if(afvb.getFormViewId()==this.getFormViewList().get(0).getId()){
			size = 3;//第一个视图有三个
		}
		List<FormAuthViewBean> authList = this.getFormView(afvb.getFormViewId()).getOperations();
		// Matching index i returns true. A view with fewer operations than size makes authList.get
		// throw, and the catch turns that into false.
		for(int i = 0; i < size; i++){
			try {
				if(authList.get(i).getId()!=authId){
					continue;
				}
			} catch (Exception e) {
				return false;
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Both checks must pass: the state equals the published key and the use flag equals the
	 * enabled key.
	 */
	public boolean isEnabled(){
		return this.isSpecialState(Enums.FormStateEnum.published) && this.isSpecialUseFlag(Enums.FormUseFlagEnum.enabled);
	}
	
	public boolean isSpecialState(Enums.FormStateEnum state){
		return this.getState() == state.getKey();
	}
	
	public boolean isSpecialUseFlag(Enums.FormUseFlagEnum flag){
		return this.getUseFlag() == flag.getKey();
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

	public java.util.Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(java.util.Date createDate) {
		this.createDate = createDate;
	}

	
	public int getFormType() {
		return formType;
	}



	public void setFormType(int formType) {
		this.formType = formType;
	}



	/**
	 * Returns the RentedexForm views when any exist, as a new list. Otherwise it returns the live
	 * formViewList itself, so in that case a caller's add or remove changes this bean.
	 */
	public List<FormViewBean> getFormViewList() {
		List<FormViewBean> views = this.getFormViewList(Enums.ViewType.RentedexForm);
		if(Strings.isEmpty(views)){
			views = this.getAllViewList();
		}	        
		return views;
	}
	
	public List<FormViewBean> getAllViewList() {
		return this.formViewList;
	}
	
	/**
	 * @param viewType
	 * @return
	 */
	public List<FormViewBean> getFormViewList(Enums.ViewType viewType) {
		// Returns a new list of the matching views in their stored order; an unknown type gives an
		// empty list.
		List<FormViewBean> viewBeans = new ArrayList<FormViewBean>();
		for(FormViewBean viewBean : this.formViewList) {
			if(viewBean.isSpecialViewType(viewType)) {
				viewBeans.add(viewBean);
			}
		}
		return viewBeans;
	}
	
	/**
	 * 根据某个操作ID，返回当前新的操作ID下的权限
	 * @param rightid
	 * @return
	 */
	public FormAuthViewBean getAuthViewBeanById(Long rightid){
		// The passed id is first mapped to the current operation id through
		// formApi4Cap3.getNewOperationId using this form's id. If no mapping exists, the method
		// returns null before any view is searched.
		FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
		Long rightId = formApi4Cap3.getNewOperationId(id, rightid);
		FormAuthViewBean currentOperation = null;
		if(rightId==null) {
			return currentOperation;
		}
		// Searches getFormViewList, so when RentedexForm views exist, operations of the other
		// views are not found.
		List<FormViewBean> viewList =  this.getFormViewList();
		for(FormViewBean view : viewList) {
			List<FormAuthViewBean> operationList = view.getAllOperations();
			for(FormAuthViewBean operation : operationList) {
				// A direct id match wins. Otherwise the operation's sub-auth map is checked for
				// the id; either hit ends the inner loop, and the outer loop returns at once.
				if(rightId.longValue() == operation.getId().longValue()) {
					currentOperation = operation;
					break;
				}else {
					Map<Long, FormAuthViewBean> subAuthMap = operation.getAuths();
					if(subAuthMap.get(rightId)!=null) {
						currentOperation = subAuthMap.get(rightId);
						break;
					}
				}
			}
			if(currentOperation!=null) {
				return currentOperation;
			}
		}
		return currentOperation;
	}

	public void setFormViewList(List<FormViewBean> formViewList) {
		this.formViewList = formViewList;
	}

	public List<FormTableBean> getTableList() {
		return this.tableList;
	}

	public void setTableList(List<FormTableBean> tableList) {
		this.tableList = tableList;
	}

	public String getDataDefindeType() {
		return dataDefindeType;
	}

	public void setDataDefindeType(String dataDefindeType) {
		this.dataDefindeType = dataDefindeType;
	}
	
	public FormQueryBean getFormQueryBean(long id){
		for(FormQueryBean fqb : this.formQueryList){
			if(fqb.getId()==id){
				return fqb;
			}
		}
		return null;
	}
	
	/**
	 * Splits on commas without trimming, and each piece must parse as a long; " 12" with a leading
	 * space throws NumberFormatException. Ids with no matching query are skipped.
	 */
	public List<FormQueryBean> getFormQueryBean(String ids){
		List<FormQueryBean> queryBeans = new ArrayList<FormQueryBean>();
		if(Strings.isNotBlank(ids)){
			String[] id = ids.split(",");
			for(String i : id){
				FormQueryBean queryBean = getFormQueryBean(Long.valueOf(i).longValue());
				if(queryBean!=null){
					queryBeans.add(queryBean);
				}
			}
		}		
		return queryBeans;
	}
	
	public List<FormReportBean> getFormReportBean(String ids){
		List<FormReportBean> queryBeans = new ArrayList<FormReportBean>();
		if(Strings.isNotBlank(ids)){
			String[] id = ids.split(",");
			for(String i : id){
				FormReportBean queryBean = getFormReportBean(Long.valueOf(i).longValue());
				if(queryBean!=null){
					queryBeans.add(queryBean);
				}
			}
		}
		return queryBeans;
	}

	public void addFormReportBean(FormReportBean report){
		this.formReportList.add(report);
	}
	
	public FormReportBean getFormReportBean(long id){
		for(FormReportBean fqb : this.formReportList){
			// Reports without a report definition are skipped instead of failing the id test.
			if(fqb.getReportDefinition()!=null && fqb.getReportDefinition().getId()==id){
				return fqb;
			}
		}
		return null;
	}
	
	public FormFieldBean getFieldBeanByName(String fieldName) {
		return getFieldBeanByName(fieldName, false);
	}

	/**
	 * @param fieldName
	 * @param needConstantField 未找到时是否查找系统字段
	 * @return
	 */
	public FormFieldBean getFieldBeanByName(String fieldName, boolean needConstantField){
		// A null or blank name returns null at once.
		if(Strings.isBlank(fieldName)){
			return null;
		}
		FormFieldBean returnFieldBean = null;
		// Tables are searched in order and the first table that owns the name wins, so a name
		// repeated in two tables resolves to the earlier table.
		for (FormTableBean tempFormTableBean : this.tableList) {
			returnFieldBean = tempFormTableBean.getFieldBeanByName(fieldName);
			if (returnFieldBean != null) {
				break;
			}
		}

		// 这里查找一下业务生成器使用的系统字段
		if ((returnFieldBean == null) && needConstantField) {
			// Only when the caller asks for it, names of the system master-table fields are
			// resolved through MasterTableField. The bean that enum returns gets the master
			// table's name as its owner, and that needs a master table to exist.
			Enums.MasterTableField masterTableField = Enums.MasterTableField.getEnumByKey(fieldName);
			if (masterTableField != null) {
				returnFieldBean = masterTableField.getFormFieldBean();
				// 设置为主表
				returnFieldBean.setOwnerTableName(this.getMasterTableBean().getTableName());
			}
		}
		return returnFieldBean;
	}

	public FormFieldBean getFieldBeanByDisplay(String display) {
		// A null display, or one that is only whitespace, returns null.
		if ((display == null) || ("".equals(display.trim()))){
			return null;
		}
		FormFieldBean returnFieldBean = null;
		for (FormTableBean tempFormTableBean : this.tableList) {
			returnFieldBean = tempFormTableBean.getFieldBeanByDisplay(display);
			if (returnFieldBean != null) {
				break;
			}
		}
		return returnFieldBean;
	}

	/**
	 * Fields are collected table by table in tableList order, into a new list.
	 */
	public List<FormFieldBean> getAllFieldBeans(){
		List<FormFieldBean> list = new ArrayList<FormFieldBean>();
		for (FormTableBean tempFormTableBean : this.tableList) {
			list.addAll(tempFormTableBean.getFields());
		}
		return list;
	}
	
	public Set<Long> getAllEnumIds(){
		// Both the enum id and the format enum id of every field go in; the LinkedHashSet drops
		// repeats and keeps first-seen order.
		Set<Long> ids = new LinkedHashSet<Long>();
		List<FormFieldBean> ffblist = this.getAllFieldBeans();
		for(FormFieldBean ffb : ffblist){
			ids.add(ffb.getEnumId());
			ids.add(ffb.getFormatEnumId());
		}
		return ids;
	}
	
	/**
	 * 获取类型为地图标注的控件
	 * @return
	 */
	public List<FormFieldBean> getLbsMapMarkedFields() {
		List<FormFieldBean> list = this.getAllFieldBeans();
		List<FormFieldBean> resList = new ArrayList<FormFieldBean>();
		for (FormFieldBean field : list) {
			// Compares case-insensitively and skips fields whose input type is null.
			if (field.getInputType() != null && field.getInputType().equalsIgnoreCase(
					FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey())) {
				resList.add(field);
			}
		}
		return resList;
	}
	
	public List<FormFieldBean> getFieldsByType(FormFieldComBean.FormFieldComEnum fieldComType){
        List<FormFieldBean> list = new ArrayList<FormFieldBean>();
        List<FormFieldBean> allFields = this.getAllFieldBeans();
        for(FormFieldBean field : allFields) {
            // Compares by key, so the field's input-type enum must be non-null for every field.
            if(field.getInputTypeEnum().getKey().equals(fieldComType.getKey())) {
                list.add(field);
            }
        }
        return list;
    }
	
	public List<FormAuthViewBean> getAllFormAuthViewBeans(){
		List<FormAuthViewBean> list = new ArrayList<FormAuthViewBean>();
		for(FormViewBean viewBean : this.formViewList){
			list.addAll(viewBean.getOperations());
		}
		return list;
	}
	
	/**
	 * True switches from getOperations to getAllOperations for each view; false gives the same
	 * result as the no-argument overload.
	 */
	public List<FormAuthViewBean> getAllFormAuthViewBeans(boolean isNeedDelAuth){
		if(isNeedDelAuth){
			List<FormAuthViewBean> list = new ArrayList<FormAuthViewBean>();
			for(FormViewBean viewBean : this.formViewList){//所有表单视图的所有操作
				list.addAll(viewBean.getAllOperations());
			}
			return list;
		}
		return getAllFormAuthViewBeans();
	}
	
	public FormAuthViewBean getNewFormAuthViewBean(){
		// Looks only at the first view and throws IndexOutOfBoundsException when there are no
		// views. It returns the first operation of type add, or null.
		FormViewBean viewBean = this.formViewList.get(0);
		for(FormAuthViewBean favb : viewBean.getOperations()){
			if(favb.getType().equals(Enums.FormAuthorizationType.add.getKey())){
				return favb;
			}
		}
		return null;
	}
	
	public FormAuthViewBean getShowFormAuthViewBean() {
	    FormViewBean viewBean = this.formViewList.get(0);
        for(FormAuthViewBean favb : viewBean.getOperations()){
            if(favb.getType().equals(Enums.FormAuthorizationType.show.getKey())){
                return favb;
            }
        }
        return null;
	}
	
	/**
	 * 获取可以新建表单的权限
	 * @return
	 */
	public List<FormAuthViewBean> getNewFormAuthViewBeans(){
		List<FormAuthViewBean> list = new ArrayList<FormAuthViewBean>();
		for(FormViewBean viewBean : this.formViewList){
			for(FormAuthViewBean favb : viewBean.getOperations()){
				if(favb.getType().equals(Enums.FormAuthorizationType.add.getKey())){
					// Marks each returned operation with its view's name in the operation bean
					// itself, so the live operation objects keep that extra attribute afterwards.
					favb.putExtraAttr("viewName", viewBean.getFormViewName());
					list.add(favb);
				}
			}
		}
		return list;
	}
	
	/**
	 * 获取维护修改和仅展示表单的权限
	 * @return
	 */
	public List<FormAuthViewBean> getUpdateAndShowFormAuthViewBeans() {
		List<FormAuthViewBean> list = new ArrayList<FormAuthViewBean>();
		for(FormViewBean viewBean : this.formViewList){
			for(FormAuthViewBean favb : viewBean.getOperations()){
				if(favb.getType().equals(Enums.FormAuthorizationType.show.getKey())
						|| favb.getType().equals(Enums.FormAuthorizationType.update.getKey())){
					// Same marking as getNewFormAuthViewBeans, applied to operations of type show
					// or update.
					favb.putExtraAttr("viewName", viewBean.getFormViewName());
					list.add(favb);
				}
			}
		}
		return list;
	}
	
	/**
	 * 获取所有字段，名称和显示名称键值对
	 * @return
	 */
	public Map<String,String> getAllFieldNameMap(){
		Map<String,String> map = new HashMap<String, String>();
		List<FormFieldBean> list = this.getAllFieldBeans();
		for (FormFieldBean fb : list) {
			// Uses a HashMap, so when two tables share a field name the later table in tableList
			// replaces the earlier entry.
			map.put(fb.getName(), fb.getDisplay());
		}
		return map;
	}
	
	/**
	 * 字段显示名称和名称键值对，显示名称为键
	 * @return
	 */
	public Map<String,String> getAllFieldDisplayMap(){
		Map<String,String> map = new HashMap<String, String>();
		List<FormFieldBean> list = this.getAllFieldBeans();
		for (FormFieldBean fb : list) {
			// Keyed by display name. Two fields with the same display, such as two fields both
			// shown as "Amount", leave only the later field's name.
			map.put(fb.getDisplay(), fb.getName());
		}
		return map;
	}
	
	/**
	 * 获取moduleType，无对应表单类型时为协同
	 * @return
	 */
	public ModuleType getOwnerModuleType() {
		Enums.FormType formType = Enums.FormType.getEnumByKey(this.getFormType());
		return formType == null ? ModuleType.collaboration : formType.getModuleType();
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

	public int getForceCheck() {
		return forceCheck;
	}

	public void setForceCheck(int forceCheck) {
		this.forceCheck = forceCheck;
	}
	
	public boolean isForceCheck() {
		// Only 2 turns forced checking off; 0, 1 and any other value count as forced.
		return this.getForceCheck()!=2;
	}

	public FormBindBean getBind() {
		return bind;
	}

	public void setBind(FormBindBean bind) {
		this.bind = bind;
	}

	public Map<Long, FormTriggerBean> getTriggerConfigMap() {
		return triggerConfigMap;
	}

	public void setTriggerConfigMap(Map<Long, FormTriggerBean> triggerConfigMap) {
		this.triggerConfigMap = triggerConfigMap;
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
		// Only the value 1 means advanced check rules are on.
		return this.getAdvanceCheckRule()==1;
	}

	@Override
	public Object clone() throws CloneNotSupportedException{
		// Starts from super.clone and then swaps each collection below for a copy. Fields not
		// reassigned here keep whatever super.clone gave them.
		FormBean tempFormBean = (FormBean)super.clone();
		tempFormBean.setId(this.id);
		
		List<FormTableBean> tempTableList = new ArrayList<FormTableBean>();
		for(FormTableBean tempFormTableBean : this.tableList){
			// Child beans are cloned with the new FormBean as their owner, so the copy's tables
			// point at the copy, not at this form.
			tempTableList.add((FormTableBean)tempFormTableBean.clone(tempFormBean));
		}
		tempFormBean.setTableList(tempTableList);
		// A null checkRuleList is not replaced, so the copy keeps whatever super.clone gave it.
		if(this.checkRuleList!=null){
			List<FormConditionActionBean> checkRules = new ArrayList<FormConditionActionBean>();
			for(FormConditionActionBean conditionBean : this.checkRuleList) {
				checkRules.add((FormConditionActionBean)conditionBean.clone(tempFormBean));
			}
			tempFormBean.setCheckRuleList(checkRules);
		}
		tempFormBean.setForceCheck(this.getForceCheck());
		tempFormBean.setAdvanceCheckRule(this.getAdvanceCheckRule());
		List<FormViewBean> tempFormViewList = new ArrayList<FormViewBean>();
		for(FormViewBean tempFormViewBean : this.formViewList){
			tempFormViewList.add((FormViewBean)tempFormViewBean.clone(tempFormBean));
		}
		List<FormQueryBean> formQueryBeans = new ArrayList<FormQueryBean>();
		for(FormQueryBean formQueryBean : this.formQueryList){
			formQueryBeans.add((FormQueryBean)formQueryBean.clone(tempFormBean));
		}
		
		tempFormBean.setFormQueryList(formQueryBeans);
		
		List<FormReportBean> formReportBeans = new ArrayList<FormReportBean>();
		for(FormReportBean formReportBean : this.formReportList){
			// Reports are cloned with the no-argument clone, so unlike the other children they are
			// not handed the new owner.
			formReportBeans.add((FormReportBean)formReportBean.clone());
		}
		
		tempFormBean.setFormReportList(formReportBeans);
		
		List<FormCustomFunction> customList = new ArrayList<FormCustomFunction>();
		for(FormCustomFunction custom : this.customFunctionList){
			customList.add((FormCustomFunction)custom.clone());
		}
		
		tempFormBean.setCustomFunctionList(customList);
		
		if(this.bind!=null){
			tempFormBean.setBind((FormBindBean)this.bind.clone(tempFormBean));
		}
		
		// Triggers keep their original keys and insertion order, and each clone is re-parented to
		// the copy.
		Map<Long,FormTriggerBean> tempTriggerConfigMap = new LinkedHashMap<Long,FormTriggerBean>();
		Iterator<Entry<Long, FormTriggerBean>> it = this.triggerConfigMap.entrySet().iterator();
        Entry<Long, FormTriggerBean> tempEntry = null;
        while (it.hasNext()) {
            tempEntry = it.next();
            FormTriggerBean ftb = (FormTriggerBean)tempEntry.getValue().clone(tempFormBean);
            tempTriggerConfigMap.put(tempEntry.getKey(), ftb);
        }
		
        // Copies the filtered view from getUniqueFieldList. When that is empty, the copy keeps
        // super.clone's uniqueFieldList, and unresolved or multi-valued OUTWRITE names are left
        // out of a copied list.
        if(Strings.isNotEmpty(this.getUniqueFieldList())){
        	List<List<String>> temps = new ArrayList<List<String>>();
        	for(List<String> strings : this.getUniqueFieldList()){
        		List<String> temp = new ArrayList<String>();
        		for(String string : strings){
        			temp.add(string+"");
        		}
        		temps.add(temp);
        	}
        	tempFormBean.setUniqueFieldList(temps);
        }
        // Relation beans are re-parented and keep their table-name keys and order.
        LinkedHashMap<String, SubRelationBean> relationBeanMap = new LinkedHashMap<String, SubRelationBean>();
        for (Entry<String, SubRelationBean> entry: this.relationBeanMap.entrySet()){
			relationBeanMap.put(entry.getKey(), (SubRelationBean)entry.getValue().clone(tempFormBean));
        }
		// The view list is set only now, after all other children were cloned against
		// tempFormBean.
		tempFormBean.setFormViewList(tempFormViewList);
		tempFormBean.setTriggerConfigMap(tempTriggerConfigMap);
		tempFormBean.referenceFormulaVar = new HashSet<FormulaEnums.FormulaVar>(this.getReferenceFormulaVar());
		tempFormBean.setRelationBeanMap(relationBeanMap);
		return tempFormBean;
	}
	
	/**
	 * A lighter copy for display: tables go through clone4View, views are cloned with their
	 * content blanked, and triggers, queries, reports, rules and bind are not replaced.
	 */
	public Object clone4View() throws CloneNotSupportedException {
		FormBean tempFormBean = (FormBean) super.clone();
		tempFormBean.setId(this.id);

		List<FormTableBean> tempTableList = new ArrayList<FormTableBean>();
		for (FormTableBean tempFormTableBean : this.tableList) {
			tempTableList.add((FormTableBean) tempFormTableBean.clone4View(tempFormBean));
		}
		tempFormBean.setTableList(tempTableList);
		List<FormViewBean> tempFormViewList = new ArrayList<FormViewBean>();
		for (FormViewBean tempFormViewBean : this.formViewList) {
			FormViewBean viewBean = (FormViewBean) tempFormViewBean.clone(tempFormBean);
			viewBean.setFormViewContent("");
			tempFormViewList.add(viewBean);
		}
		tempFormBean.setFormViewList(tempFormViewList);
		return tempFormBean;
	}

	/**
	 * Each XML section is produced by its own get*Info method, and any BusinessException from them
	 * stops the whole conversion. deleteFlag is always 0 and formStyle comes from getFormStyleXML.
	 */
	public FormDefinition toFormDefinition() throws BusinessException{
		FormDefinition formDefinition = new FormDefinition();
		
		formDefinition.setAppbindInfo(this.getBindInfo());
		formDefinition.setCategoryId(this.getCategoryId());
		formDefinition.setCreateId(this.getCreatorId());
		formDefinition.setCreateTime(this.getCreateDate());
		formDefinition.setDeleteFlag(0);
		formDefinition.setExtensionsInfo(this.getExtendInfo());
		formDefinition.setFieldInfo(this.getFieldInfo());
		formDefinition.setFormType(this.getFormType());
		formDefinition.setId(this.getId());
		formDefinition.setName(this.getFormName());
		formDefinition.setQueryInfo(this.getQueryInfo());
		formDefinition.setReportInfo(this.getReportInfo());
		formDefinition.setState(this.getState());
		formDefinition.setTriggerInfo(this.getTriggerInfo());
		formDefinition.setUseFlag(this.getUseFlag());
		formDefinition.setViewInfo(this.getViewInfo());
		//保存formStyle字段
		formDefinition.setFormStyle(this.getFormStyleXML());
		formDefinition.setPrepareFlag(prepareFlag);
		formDefinition.setSourceType(sourceStr);
		return formDefinition;
	}
	
	
	/**
	 * Builds a formula row owned by this form. The expression comes from
	 * getExecuteFormulaForGroove and the XML from getXmlString(0); the creator is the current user
	 * and the creation time is now.
	 */
	public CtpFormula newCTPFormula4Save(FormFormulaBean formulaBean,int formulaType){
		String executeFormula = formulaBean.getExecuteFormulaForGroove();
		String formulaXML = formulaBean.getXmlString(0);
		CtpFormula ctpFormula = new CtpFormula();
		ctpFormula.setId(formulaBean.getFormulaId());
		// When the formula bean has no id, the row gets a fresh id and a stack trace is logged.
		// The bean itself keeps its null id.
		if(formulaBean.getFormulaId()==null){
			ctpFormula.setNewId();
			FormUtil.showStackTrace(this.getId()+" 计算式id设置值为空,重置id！");
		}
		ctpFormula.setFormulaType(formulaType);
		ctpFormula.setExpression(executeFormula);
		ctpFormula.setExpressionXml(formulaXML);
		// Owner type 1 links the row to a form, and the owner id is this form's id.
		ctpFormula.setOwnerType(1);
		ctpFormula.setOwnerId(this.getId());
		ctpFormula.setCreateUser(AppContext.currentUserId());
		ctpFormula.setCreateDate(new java.util.Date());
		ctpFormula.setDescription(formulaBean.getFormulaDescription());
		return ctpFormula;
	}
		
	public List<CtpFormulaCondition> getFormulaConditionList(){
		// Collected in a fixed order: form-level check rules, then each field's conditions in
		// field order, then the conditions of every operation taken from getAllOperations.
		List<CtpFormulaCondition> list = new ArrayList<CtpFormulaCondition>();
		/**
		 *通用校验设置
		 */
		if(Strings.isNotEmpty(checkRuleList)){
			for(FormConditionActionBean conditionBean : checkRuleList) {
				list.add(this.newCTPFormulaCondition4Save(conditionBean));
			}
		}
		for(FormFieldBean fieldBean : this.getAllFieldBeans()){
			if(fieldBean.getFormConditionList()!=null){
				for(FormConditionActionBean conditionBean : fieldBean.getFormConditionList()){
					list.add(this.newCTPFormulaCondition4Save(conditionBean));
				}
			}
		}
		
		//获取所有操作的权限设置信息
		for(FormAuthViewBean favb : this.getAllFormAuthViewBeans(true)){
			// Null entries in an operation's condition list are skipped; field-level and
			// check-rule lists are copied without that test.
			for(FormConditionActionBean fcab : favb.getFormConditionActionBeanList()){
				if(fcab != null){
					list.add(this.newCTPFormulaCondition4Save(fcab));
				}
			}
		}

		return list;
	}
	
	/**
	 * Copies the condition bean's identifying and ordering data into a persistence row. The owner
	 * is this form, the creator is the current user and the time is now.
	 */
	public CtpFormulaCondition newCTPFormulaCondition4Save(FormConditionActionBean conditionActionBean){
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
		ctpFormulaCondition.setCreateUser(AppContext.currentUserId());
		ctpFormulaCondition.setCreateDate(new java.util.Date());

		return ctpFormulaCondition;
	}
	
	/**
	 * 获取本表单下所有字段的关联关系对象
	 * @return
	 */
	public List<FormRelation> getRelationList(){
		List<FormRelation> list = new ArrayList<FormRelation>();
		for(FormFieldBean fieldBean : getAllFieldBeans()){
			FormRelation formRelation = fieldBean.getFormRelation();
			if(formRelation!=null){
				list.add(formRelation);
			}
		}
		return list;
	}
	
	public FormConditionActionBean getFormConditionActionBean(FormFieldBean fieldBean, String conditionFormula,String resultFormula, int type,
			Long serialNum, int sort, String keyword) {
		return this.getFormConditionActionBean(fieldBean, conditionFormula, resultFormula, type, serialNum, sort, keyword,null,null);
	}
	
	public FormConditionActionBean getFormConditionActionBean(FormFieldBean fieldBean, String conditionFormula,String resultFormula, int type,
			Long serialNum, int sort, String keyword, String conditionDescription, String resultFormulaDescription) {
		return this.getFormConditionActionBean(fieldBean, conditionFormula, resultFormula, type, serialNum, sort, keyword, conditionDescription, resultFormulaDescription,1);
	}

	/**
	 * Builds a condition-action pair with a new random id. The condition and result formulas are
	 * parsed against this form, and the CtpFormula rows to store them are prepared in the same
	 * call.
	 */
	public FormConditionActionBean getFormConditionActionBean(FormFieldBean fieldBean, String conditionFormula,String resultFormula, int type,
			Long serialNum, int sort, String keyword, String conditionDescription, String resultFormulaDescription,int forceCheck) {
		FormConditionActionBean formConditionActionBean = new FormConditionActionBean();
		FormFormulaBean conditionBean = null;
		FormFormulaBean resultBean = null;
		// No condition formula is built for null, "" or "0", and then the condition id is 0.
		if((conditionFormula!=null&&!"".equals(conditionFormula)) && !"0".equals(conditionFormula)){
			conditionBean = new FormFormulaBean(this);
			conditionBean.loadFromFormula(conditionFormula);
			conditionBean.setFormulaDescription(conditionDescription);
			formConditionActionBean.putExtraAttr("conditionFormula", conditionFormula);
		} 
		
		formConditionActionBean.setId(UUIDLong.longUUID());
		formConditionActionBean.setSerialNumber(serialNum==null?0:serialNum);
		formConditionActionBean.setActionType(type);
		formConditionActionBean.setConditionId(conditionBean == null ? 0 : conditionBean.getFormulaId());
		// For FORM_AUTHORITY the result is a numeric operation id, not a formula, so "5" becomes
		// action id 5, a null becomes 0 and non-numeric text throws NumberFormatException.
		if(type==Enums.FormulaConditionType.FORM_AUTHORITY.getKey()){
			formConditionActionBean.setActionId(resultFormula==null?0:Long.parseLong(resultFormula));
		}else{
			if((resultFormula!=null&&!"".equals(resultFormula))){
				resultBean = new FormFormulaBean(this);
				resultBean.loadFromFormula(resultFormula);
				resultBean.setFormulaDescription(resultFormulaDescription);
				formConditionActionBean.putExtraAttr("resultFormula", resultFormula);
			}
			formConditionActionBean.setActionId(resultBean == null ? 0 : resultBean.getFormulaId());
		}
		formConditionActionBean.setOwnerId(this.getId());
		formConditionActionBean.setFieldId(fieldBean==null?0:fieldBean.getId());
		formConditionActionBean.setKeyword(keyword);
		formConditionActionBean.setSortNumber(sort);
		formConditionActionBean.setForceCheck(forceCheck);
		List<CtpFormula> list = new ArrayList<CtpFormula>();
		// Conditions are stored with formula type 2. Results are stored with type 2 when the
		// action type is FORM_CHECK and with type 1 otherwise.
		if(conditionBean!=null){
			list.add(this.newCTPFormula4Save(conditionBean,2));
		}
		if(resultBean!=null){
			if(type==Enums.FormulaConditionType.FORM_CHECK.getKey()){
				list.add(this.newCTPFormula4Save(resultBean,2));
			}else{
				list.add(this.newCTPFormula4Save(resultBean,1));
			}
		}
		formConditionActionBean.setAllFormulaList(list);
		formConditionActionBean.setConditionFormulaBean(conditionBean);
		formConditionActionBean.setActionFormulaBean(resultBean);
		return formConditionActionBean;
	}

	/**
	 * Chooses which check rule applies and how strictly. With exactly one rule it takes that
	 * rule's action formula, or its condition formula when there is no action, and the form-level
	 * forceCheck.
	 */
	public Map<String, Object> getCheckRuleFormula(Map<String, Object> conditionMap) throws BusinessException{
		Map<String, Object> resultMap = new HashMap<String, Object>();
		int forceCheck = 1;
		FormFormulaBean formulaBean = null;
		if(this.checkRuleList!=null && this.checkRuleList.size()==1){
			formulaBean = this.checkRuleList.get(0).getActionFormulaBean();
			if(formulaBean == null){
				formulaBean = this.checkRuleList.get(0).getConditionFormulaBean();
			}
			forceCheck = this.getForceCheck();
		}else{
			// With zero or several rules, the rules' combined condition formula is evaluated
			// against conditionMap, and the result is compared with each rule's action id.
			String conditionFormula = FormulaUtil.getConditionFormulaStr(this.checkRuleList);
			Object value = FormulaUtil.doResult(conditionFormula, conditionMap);
			if (null != this.checkRuleList) {
				for(FormConditionActionBean formCondition : this.checkRuleList) {
					// The first rule whose action id equals the evaluated value supplies the
					// formula and its own forceCheck. If none matches, the map holds a null
					// checkRule and forceCheck 1.
					if (formCondition.getActionId().equals(value)) {
						formulaBean = formCondition.getActionFormulaBean();
						forceCheck = formCondition.getForceCheck();
						break;
					}
				}
			}
		}
		resultMap.put("forceCheck", forceCheck);
		resultMap.put("checkRule", formulaBean);
		return resultMap;
	}
	
	public List<FormRelation> getInRelationListByFieldName(String fieldName){
		List<FormRelation> list = new ArrayList<FormRelation>();
		for(FormFieldBean fieldBean : getAllFieldBeans()){
			FormRelation formRelation = fieldBean.getFormRelation();
			// Returns the relations of any field whose toRelationAttr equals fieldName, that is
			// the relations pointing at that field.
			if(formRelation!=null && formRelation.getToRelationAttr()!=null && formRelation.getToRelationAttr().equals(fieldName)){
				list.add(formRelation);
			}
		}
		return list;
	}
	
	/**
	 * 将表单的缺省输入、视图和操作整理为表单资源列表
	 * @return
	 * @throws BusinessException 
	 */
	public List<FormResource> toResource4FormBean() throws BusinessException{
		// Result order is fixed: the default-input resource first with a new random id, then for
		// each view its own resource followed by one resource per operation. Two views with three
		// operations each give 1 + 2 + 6 = 9 entries.
		List<FormResource> returnList = new ArrayList<FormResource>();
		FormResource formResource = new FormResource();
		returnList.add(formResource);
		formResource.setId(UUIDLong.longUUID());
		formResource.setFormId(this.getId());
		formResource.setResourceName("/UserDefineXML/defaultInput.xml");
		formResource.setPropertyName("defaultInput.xml");
		formResource.setPropertyType(Enums.FormResourcePropertyTypeEnum.DefaultInput.getKey());
		formResource.setContent(this.toInputXML4AppResource(0));
		// Uses all views, not the filtered getFormViewList, so every view type gets a resource
		// file.
		for (FormViewBean fvb : this.getAllViewList()) {
			formResource = new FormResource();
			returnList.add(formResource);
			formResource.setId(fvb.getId());
			formResource.setFormId(this.getId());
			formResource.setPropertyName(fvb.getFormViewFileName());
			formResource.setPropertyType(Enums.FormResourcePropertyTypeEnum.View.getKey());
			formResource.setResourceName("/extend/OutViewFile/" + fvb.getFormViewFileName());
			formResource.setContent(fvb.toXML4Resource(0));
			// Operation resources reuse the operation id as the resource id and are written with
			// toXML4Resource(0, this).
			for (FormAuthViewBean favb : fvb.getAllOperations()) {
				formResource = new FormResource();
				returnList.add(formResource);
				formResource.setId(favb.getId());
				formResource.setFormId(this.getId());
				formResource.setPropertyName(favb.getFileName());
				formResource.setPropertyType(Enums.FormResourcePropertyTypeEnum.Operation.getKey());
				formResource.setResourceName("/UserDefineXML/" + favb.getFileName());
				formResource.setContent(favb.toXML4Resource(0,this));
			}
		}
		return returnList;
	}
	/**
	 * 解析design json，当前为空实现
	 * @param beanAttr
	 */
	public void convertDesignJSON2FormBean(Map<String,String> beanAttr){
		
	}
	
	/**
	 * 获取业务协同绑定跳转关联的表单模版的通用校验数据, 通用校验里可能引用了多处表单元素
	 */
	public List<FormValidateResultBean> getCheckRule4BizRedirect() throws BusinessException{
		// Both the condition formula and the action formula of every check rule are validated, and
		// each reference they contain becomes one entry in the result.
		List<FormValidateResultBean> arrayList = new ArrayList<FormValidateResultBean>();
		if(Strings.isNotEmpty(checkRuleList)){
			for(FormConditionActionBean conditionBean : checkRuleList) {
				
				FormFormulaBean checkRuleFormula = conditionBean.getConditionFormulaBean();
				if (checkRuleFormula != null) {
					this.getCheckRule4BizRedirect2(checkRuleFormula, arrayList);
				}
				
				checkRuleFormula = conditionBean.getActionFormulaBean();
				if (checkRuleFormula != null) {
					this.getCheckRule4BizRedirect2(checkRuleFormula, arrayList);
				}
			}
		}
		return arrayList;
	}
	
	
	/**
	 * 获取业务协同绑定跳转关联的表单模版的通用校验数据, 通用校验里可能引用了多处表单元素   私有方法
	 * @param checkRuleFormula
	 * @param arrayList
	 * @throws BusinessException
	 */
	private void getCheckRule4BizRedirect2(FormFormulaBean checkRuleFormula, List<FormValidateResultBean> arrayList) throws BusinessException {
		List<FormulaValidateResultBean> allValidate = checkRuleFormula.validateFormula4BizRedirect();
		for (FormulaValidateResultBean validateResult : allValidate) {
			FormValidateResultBean checkRuleValidateBean = new FormValidateResultBean();
			FormFieldBean inFormulaOrgField = validateResult.getFieldBean();
			checkRuleValidateBean.setResultBean(validateResult);
			// The label in front of the display text depends on whether the field is in the master
			// table or a detail table.
			if(inFormulaOrgField.isMasterField()){
				checkRuleValidateBean.setName4Show("["+ResourceUtil.getString("form.base.mastertable.label") +"] "+inFormulaOrgField.getDisplay());
			}else{
				checkRuleValidateBean.setName4Show("["+ResourceUtil.getString("formoper.dupform.label") +"] "+inFormulaOrgField.getDisplay());
			}
			
			checkRuleValidateBean.setName4System(inFormulaOrgField.getName());
			checkRuleValidateBean.setType4System(inFormulaOrgField.getInputType());
			// Needs the field's input type to map to a FormFieldComEnum; getEnumByKey returning
			// null would fail on getText.
			checkRuleValidateBean.setType4Show(FormFieldComBean.FormFieldComEnum.getEnumByKey(inFormulaOrgField.getInputType()).getText());
			checkRuleValidateBean.setLocation4Show(BizEnums.BizRedirectInfoPosition.CheckRulePlace.getName());
			checkRuleValidateBean.setLocation4System(String.valueOf(BizEnums.BizRedirectInfoPosition.CheckRulePlace.getKey()));
			checkRuleValidateBean.setNeedRedirect(true);
			arrayList.add(checkRuleValidateBean);
		}
	}
	
	
	/**
	 * 根据用户在 业务协同绑定的引用跳转页面，转换成表单校验的Bean 数据
	 * @param json
	 */
	public void convertRedirectJSON2BasicSet(String json) throws BusinessException{
		// Each array element carries location4System, which picks one branch below. The branches
		// are an else-if chain, so at most one runs per element.
		Object jsonObj = JSONUtil.parseJSONString(json);
		JSONArray jsonArray = JSONArray.fromObject(jsonObj);
		if(jsonArray!=null && jsonArray.size()>0){
			for ( Object obj : jsonArray ) {
				JSONObject redirectBean = JSONObject.fromObject( obj );
				String fieldName = (String)redirectBean.get("name4System");
				FormFieldBean fieldBean = this.getFieldBeanByName(fieldName);
				/**
				 * 前台对应的是FormValidateResultBean属性
				 */
				String locationKey = (String)redirectBean.get("location4System");
				String value= (String)redirectBean.get("value4System");
				String newValue= (String)redirectBean.get("newValue");
				String firstReference = (String)redirectBean.get("firstReference");
				String secondReference = (String)redirectBean.get("secondReference");
				String thirdReference = (String)redirectBean.get("thirdReference");

				/**
				 * 1、更新关联关系
				 */
				if( fieldBean!=null 
						&& locationKey!=null 
						&& String.valueOf(BizEnums.BizRedirectInfoPosition.DataRelationHR.getKey()).equals(locationKey)
						&& FormFieldComBean.FormFieldComEnum.RELATION.getKey().equals(fieldBean.getInputType())
						&& fieldBean.getFormRelation()!=null 
						&& fieldBean.getFormRelation().getToRelationAttrType().intValue()==FormRelationEnums.ToRelationAttrType.data_relation_member.getKey()){
					// Relation branch: only relation fields whose relation targets a member get a
					// new view attribute, taken from value4System.
					FormRelation formRelation = fieldBean.getFormRelation();
					formRelation.setViewAttr(value);
					fieldBean.setFormRelation(formRelation);
				}
				/**
				 * 2、更新自定义控件定义
				 */
				else if( fieldBean!=null 
						&& locationKey!=null 
						&& (String.valueOf(BizEnums.BizRedirectInfoPosition.CustomControl.getKey()).equals(locationKey) || String.valueOf(BizEnums.BizRedirectInfoPosition.DeePlugin.getKey()).equals(locationKey))){
					// Custom-control branch: an input type that FormFieldComEnum does not know
					// falls back to TEXT, and the field type is forced to VARCHAR.
					String inputType = FormFieldComBean.FormFieldComEnum.getEnumByKey(value)==null ? FormFieldComBean.FormFieldComEnum.TEXT.getKey() : value;
					fieldBean.setInputType(inputType);
					fieldBean.setFieldType(Enums.FieldType.VARCHAR.getKey());
				}
				/**
				 * 3.更新地图定义
				 */
				else if( fieldBean!=null  
						&& locationKey!=null 
						&& (String.valueOf(BizEnums.BizRedirectInfoPosition.LBSRelationPlace.getKey()).equals(locationKey) || String.valueOf(BizEnums.BizRedirectInfoPosition.LBSControl.getKey()).equals(locationKey))){
					// Map branch: uses the same fallback to TEXT and the same VARCHAR field type
					// as the custom-control branch.
					String inputType = FormFieldComBean.FormFieldComEnum.getEnumByKey(value)==null ? FormFieldComBean.FormFieldComEnum.TEXT.getKey() : value;
					fieldBean.setInputType(inputType);
					fieldBean.setFieldType(Enums.FieldType.VARCHAR.getKey());
				}
				/**
				 * 4.更新通用校验规则
				 */
				else if( locationKey!=null 
						&& String.valueOf(BizEnums.BizRedirectInfoPosition.CheckRulePlace.getKey()).equals(locationKey)){

					// Every check rule has value replaced by newValue in both formulas, and its
					// stored formula list is rebuilt with type 2 for both.
					if(Strings.isNotEmpty(this.getCheckRuleList())){
						for(FormConditionActionBean conditionBean : this.getCheckRuleList()) {
							FormFormulaBean condition = conditionBean.getConditionFormulaBean();
							FormFormulaBean action = conditionBean.getActionFormulaBean();
							List<CtpFormula> list = new ArrayList<CtpFormula>();
							if (condition != null) {
								condition.updateFormula4Bizrdirect(value,newValue);
								list.add(this.newCTPFormula4Save(condition, 2));
							} 
							if (action != null) {
								action.updateFormula4Bizrdirect(value,newValue);
								list.add(this.newCTPFormula4Save(action, 2));
							}
							conditionBean.setAllFormulaList(list);
						}
					}
				}
				/**
				 * 5.更新表单引用计算式定义
				 */
				else if( locationKey!=null 
						&& String.valueOf(BizEnums.BizRedirectInfoPosition.FormulaPlace.getKey()).equals(locationKey)){
					// firstReference names the field, secondReference the condition id and
					// thirdReference the formula id. Only the formula matching thirdReference is
					// rewritten, but both formula rows are rebuilt, as type 2 for the condition
					// and type 1 for the action.
					FormFieldBean formulaFieldBean = this.getFieldBeanByName(firstReference);
					List<FormConditionActionBean> formConditionList = formulaFieldBean.getFormConditionList();
					for(FormConditionActionBean fcab : formConditionList){
						if(String.valueOf(fcab.getId()).equals(secondReference)){
							FormFormulaBean conditionBean = fcab.getConditionFormulaBean();
							FormFormulaBean actionBean = fcab.getActionFormulaBean();
							if(conditionBean!=null && String.valueOf(conditionBean.getFormulaId()).equals(thirdReference)){
								conditionBean.updateFormula4Bizrdirect(value,newValue);
							}else if (actionBean!=null && String.valueOf(actionBean.getFormulaId()).equals(thirdReference)){
								actionBean.updateFormula4Bizrdirect(value,newValue);
							}
							List<CtpFormula> list = new ArrayList<CtpFormula>();
							if(conditionBean!=null){
								list.add(this.newCTPFormula4Save(conditionBean,2));
							}
							if(actionBean!=null){
								list.add(this.newCTPFormula4Save(actionBean,1));
							}
							fcab.setAllFormulaList(list);
						}
					}
				}
				/**
				 * 6.更新返显设置定义
				 */
				else if( locationKey!=null 
						&& String.valueOf(BizEnums.BizRedirectInfoPosition.ECHOSETTING.getKey()).equals(locationKey)){
					// firstReference is parsed as a trigger id, and the whole element is handed to
					// that trigger to apply.
					FormTriggerBean triggerBean = this.getFormTriggerBean(Long.parseLong(firstReference));
					triggerBean.convertRedirectJSON2FormTriggerBean((Map)obj);
				}
			}
		}
	}
	
	/**
	 * 业务协同跳转数据转换到视图操作
	 * @param json
	 */
	public void convertRedirectJSON2FormViewBean(String json){
		List<Map<String,Object>> jsonList = null;
		Object obj = JSONUtil.parseJSONString(json);
		// Accepts either a JSON array or a single object; a single object is wrapped in a
		// one-element list so the loop handles both.
		if(obj instanceof List){
			jsonList = (List<Map<String,Object>>)obj;
		}else if(obj instanceof Map){
			Map<String,Object> map = (Map<String,Object>)obj;
			jsonList = new ArrayList<Map<String,Object>>();
			jsonList.add(map);
		}
		for(Map<String,Object> map : jsonList){
			String firstReference = map.get("firstReference").toString();//viewId
			String secondReference = map.get("secondReference").toString();//操作流水号
			// firstReference is the view id and secondReference the operation's serial number;
			// both must parse as longs and resolve, or the call fails.
			this.getFormView(Long.valueOf(firstReference)).getAuthorizaton(Long.valueOf(secondReference)).updateRedirectFormAuthViewBean(map,this);
		}
	}
	
	/**
	 * 业务协同跳转数据转换到查询
	 * @param json
	 */
	public void convertRedirectJSON2FormQueryBean(String json){
		List<Map<String,Object>> jsonList = null;
		Object obj = JSONUtil.parseJSONString(json);
		if(obj instanceof List){
			jsonList = (List<Map<String,Object>>)obj;
		}else if(obj instanceof Map){
			Map<String,Object> map = (Map<String,Object>)obj;
			jsonList = new ArrayList<Map<String,Object>>();
			jsonList.add(map);
		}
		String firstReference = null;
		for(Map<String,Object> map : jsonList){
			firstReference = map.get("firstReference").toString();//queryId
			// firstReference must parse as a query id that exists in formQueryList.
			this.getFormQueryBean(Long.valueOf(firstReference).longValue()).updateRedirectFormQueryBean(map);
		}
	}
	
	/**
	 * 业务协同跳转数据转换到报表
	 * @param json
	 */
	public void convertRedirectJSON2FormReportBean(String json){
		List<Map<String,Object>> jsonList = null;
		Object obj = JSONUtil.parseJSONString(json);
		if(obj instanceof List){
			jsonList = (List<Map<String,Object>>)obj;
		}else if(obj instanceof Map){
			Map<String,Object> map = (Map<String,Object>)obj;
			jsonList = new ArrayList<Map<String,Object>>();
			jsonList.add(map);
		}
		String firstReference = null;
		for(Map<String,Object> map : jsonList){
			firstReference = map.get("firstReference").toString();//reportId
			// firstReference must be the id of a report's definition, since
			// getFormReportBean(long) matches on that.
			this.getFormReportBean(Long.valueOf(firstReference).longValue()).updateRedirectFormReportBean(map, this);
		}
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public List<FormQueryBean> getFormQueryList() {
		return formQueryList;
	}

	public void setFormQueryList(List<FormQueryBean> formQueryList) {
		this.formQueryList = formQueryList;
	}

	/**
	 * 跟表单元素绑定关联的唯一字段组合
	 * @return
	 */
	public List<List<String>> getUniqueFieldList() {
		// Returns the filtered groups from all tables, not the stored lists.
		return getMasterUniqueFieldList(false);
	}
	
	/**
	 * 如果参数为TRUE就只处理主表的，为FALSE就处理主表和明细表的
	 * @param isMaster
	 * @return
	 */
	public List<List<String>> getMasterUniqueFieldList(boolean isMaster) {
		// Builds a new filtered copy. Every stored group yields one output group, even when all of
		// its names are dropped, so the outer size always equals the stored group count.
		List<List<String>> uniqueFieldList = new ArrayList<List<String>>();
		for(List<String> list :this.uniqueFieldList){
			List<String> temp = new ArrayList<String>();
			for(String string :list){
				FormFieldBean ffb = this.getFieldBeanByName(string);
				// Names that no longer resolve to a field are dropped. With isMaster true,
				// detail-table fields are dropped too, so group [m1, s1] becomes [m1].
				if(ffb==null){
					continue;
				}
				if(isMaster && ffb.isSubField()){
					continue;
				}
				//格式为多值的OUTWRITE字段不参与唯一组合
				if(FormFieldComBean.FormFieldComEnum.OUTWRITE == ffb.getInputTypeEnum()){
					// An OUTWRITE field is kept only when its format type is blank or does not
					// contain "multi".
					if(Strings.isBlank(ffb.getFormatType()) || !ffb.getFormatType().contains("multi")){
						temp.add(string);
					}
				}else{
					temp.add(string);
				}
			}
			uniqueFieldList.add(temp);
		}
		return uniqueFieldList;
	}

	/**
	 * Lists fields flagged unique one by one, unlike the multi-field groups in uniqueFieldList.
	 */
	public List<String> getDataUniqueFieldList() {
		List<String> uniqueList = new ArrayList<String>();
		List<FormFieldBean> fieldBeenList = this.getAllFieldBeans();
		for (FormFieldBean fieldBean : fieldBeenList) {
			if(fieldBean.isUnique()){
				uniqueList.add(fieldBean.getName());
			}
		}
		return uniqueList;
	}
	
	/**
	 * 获取某个多维list 的唯一绑定字段的 String 格式数据,便于在页面上js操作
	 * @return
	 */
	public String getUniqueFieldStr() {
		// Reads the raw stored groups without filtering. Each name is followed by a comma and each
		// group by a semicolon, so [[a,b],[c]] gives "a,b,;c,;".
		StringBuilder sb = new StringBuilder("");
		if (Strings.isNotEmpty(this.uniqueFieldList)) {
			for (List<String> list : this.uniqueFieldList) {
				for(String string : list){
					sb.append(string).append(",");
				}
				sb.append(";");
			}
		}
		return sb.toString();
	}

	public void setUniqueFieldList(List<List<String>> uniqueFieldList) {
		this.uniqueFieldList = uniqueFieldList;
	}
	
	/**
	 * 判断是否是父类的多选枚举，即它肯定在关联的最右端
	 * @param fieldBean
	 * @return
	 */
	public boolean isParentmultiEnum(FormFieldBean fieldBean) {
		// Scans every field relation, so the cost grows with the field count; the first multi-enum
		// relation whose target is this field's name gives true.
		boolean b = false;
		List<FormRelation> allRelation = this.getRelationList();
		for(FormRelation relation : allRelation) {
			if(relation.getToRelationAttrType()==FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey()){
				if(relation.getToRelationAttr().equals(fieldBean.getName())) {
					b = true;
					break;
				}
			}
		}
		return b;
	}
	/**
	 * 判断是否是父类的图片枚举，即它肯定在关联的最右端
	 * @param fieldBean
	 * @return
	 */
	public boolean isParentImageEnum(FormFieldBean fieldBean) {
		boolean b = false;
		List<FormRelation> allRelation = this.getRelationList();
		for(FormRelation relation : allRelation) {
			if(relation.getToRelationAttrType()==FormRelationEnums.ToRelationAttrType.data_relation_imageEnum.getKey()){
				if(relation.getToRelationAttr().equals(fieldBean.getName())) {
					b = true;
					break;
				}
			}
		}
		return b;
	}
	
	/**
	 * 获取以此字段为父级枚举的关联关系
	 * @param parentField
	 * @return
	 */
	public List<FormRelation> getEnumRelationByParent(FormFieldBean parentField){
		// Keeps multi-enum and image-enum relations whose target attribute is the parent field's
		// name.
		List<FormRelation> allRelation = getRelationList();
		List<FormRelation> relationList = new ArrayList<FormRelation>();
		for(FormRelation relation : allRelation){
			if((relation.getToRelationAttrType()==FormRelationEnums.ToRelationAttrType.data_relation_multiEnum.getKey() ||
					relation.getToRelationAttrType()==FormRelationEnums.ToRelationAttrType.data_relation_imageEnum.getKey()) &&
					relation.getToRelationAttr().equals(parentField.getName())) {
				relationList.add(relation);
			}
		}
		return relationList;
	}

	/**
	 * 关联关系的映射字段，直接返回""
	 * @param mappingField
	 * @return
	 */
	public String getFieldNameByMappingField(String mappingField) {
		 return "";
	}
	
	/**
	 * 获取所有视图中序列号控件的ID
	 * @return
	 */
	public Set<Long> getSerialNumberIds() {
		// Serial number ids from every view are merged, and the HashSet drops ids that appear in
		// more than one view.
		Set<Long> list = new HashSet<Long>();
		for(FormViewBean viewBean : this.formViewList) {
			List<Long> temp = viewBean.getSerialNumberIds();
			for(Long id : temp) {
				list.add(id);
			}
		}
		return list;
	}
	
	/**
	 * 有多少个校验是涉及计算表达式的
	 * @return
	 */
	public int getFormulaSize() {
		// Counts fields taking part in a calculation and returns 2 to that power. Three such
		// fields give 8, and no such field gives 1.
		int inFormulaSize = 0;
		List<FormFieldBean> fields = this.getAllFieldBeans();
		for(FormFieldBean field : fields) {
			List<FormConditionActionBean> actions = field.getFormConditionList();
			if(actions!=null&&actions.size()>0) {
				
			}
			if(field.isInCalculate()) {
				inFormulaSize++;
			}
		}
		return (int)Math.pow(2, new Double(inFormulaSize));//最多有多少个
	}
	
	/**
	 * 向绑定的日志字段中追加不重复的字段
	 * @param fields 逗号分隔的字段
	 */
	public void addBindLogField(String fields) {
		// Splits on commas without trimming and appends to the bind's live log list. "a,b,a" adds
		// a and b once each, and names already in the list are skipped.
		String[] fieldss = fields.split(",");
		List<String> logs = this.bind.getLogFieldList();
		for(String string : fieldss) {
			if(!logs.contains(string)){//logfield必须是唯一的
				logs.add(string);
			}
		}
	}
	
	/**
	 * authId must resolve through getAuthViewBeanById; the result of that lookup is used without a
	 * null test.
	 */
	public boolean hasNotNullableField(long authId){
		FormAuthViewBean formAuthViewBean = getAuthViewBeanById(authId);
		return formAuthViewBean.hasNotNullableField();
	}
	
	public Set<String> notNullableField(long authId){
		return this.notNullableField(authId, false);
	}
	
	/**
	 * Has the same precondition as hasNotNullableField. needFieldName is passed on to the
	 * operation bean unchanged.
	 */
	public Set<String> notNullableField(long authId,boolean needFieldName){
		FormAuthViewBean formAuthViewBean = getAuthViewBeanById(authId);
		return formAuthViewBean.notNullableField(needFieldName);
	}
	/**
	 * 是否有任何数据重复控制字段
	 * @return
	 */
	public boolean hasDataUniqueField() {
		boolean result = false;
		// Process forms and plan forms never report unique fields. Other forms report true when
		// any stored group exists or any single field is flagged unique.
		if(Enums.FormType.processesForm.getKey() == this.getFormType()||Enums.FormType.planForm.getKey() ==this.getFormType()){
			result = false;
		}else{
			if(Strings.isNotEmpty(this.getUniqueFieldList())){
				result = true;
			}
			if(result == false){
				List<FormFieldBean> allFields = this.getAllFieldBeans();
				for(FormFieldBean tempField : allFields){
					if(tempField.isUnique()){
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	public boolean hasLbsField() {
		boolean result = false;
		List<FormFieldBean> allFields = this.getAllFieldBeans();
		for (FormFieldBean tempField : allFields) {
			FormFieldComBean.FormFieldComEnum e = tempField.getInputTypeEnum();
			// Fields with no input-type enum are skipped; the first LBS type found ends the scan.
			if(e != null && e.isLbs()) {
				result = true;
				break;
			}
		}
		return result;
	}

	
	/***
	 * 生成表单视图的语句
	 * <style type=\"text/css\">
	 * td span{width:100%}
	 * td input{width:100%}
	 * </style>
	 * <div name=\"formmain_7776\" id=\"formmain_7776\">
	 * <table>
	 * <tr><td></td><td></td></tr>
	 * <tr><td></td><td></td></tr>
	 * </table>
     * <table name=\"formson_7777\">
     * <tr><td></td><td></td></tr>
     * </table>
	 * </div>
	 * @return
	 */
	public String generateFormView()
	{
		//主表
		FormTableBean masterTableBean = this.getMasterTableBean();
		// Produces HTML for a default view: a two-column master-table grid followed by one
		// repeating table per detail table. It needs a master table to exist.
		List<FormFieldBean> masterFields = masterTableBean.getFields();
		List<FormTableBean> subTables = this.getSubTableBean();
		//默认查阅权限
		FormAuthViewBean auth = this.getAllFormAuthViewBeans().get(0);
		StringBuilder sb = new StringBuilder();
		sb.append("<style type=\"text/css\">");
		sb.append("td span{width:100%}");
		sb.append("td input{width:100%}");
		sb.append("</style>");
		// The wrapping div uses the master table name for both name and id.
		sb.append("<div name=\"").append(masterTableBean.getTableName()).append("\" id=\"").append(masterTableBean.getTableName()).append("\">"); 
		//第一个表格 - 主表
		sb.append("<table>");
		for(FormFieldBean masterField:masterFields)
		{
			sb.append("<tr>");
			sb.append("<td>").append(masterField.getDisplay()).append("</td>");
			// Each value cell holds the field name between @ signs, a placeholder for the field's
			// value.
			sb.append("<td>@").append(masterField.getName()).append("@</td>");
			sb.append("</tr>");
		}
		sb.append("</table>");
		//后续的表格是明细表
		for(FormTableBean subTable:subTables)
		{
			auth.getFormAuthorizationTableBeanByTableName(subTable.getTableName());
			List<FormFieldBean> subTableFields = subTable.getFields();
			// Detail tables use the table name for both id and name and are marked as grids, with
			// a header row of display names and one template data row.
			sb.append("<table isGrid=\"true\" ")
			.append("id=\"").append(subTable.getTableName()).append("\" name=\"").append(subTable.getTableName()).append("\" ")
			.append("class=\"xdRepeatingTable msoUcTable\">");
			
			sb.append("<tbody class=\"xdTableHeader\"><tr>");
			for(FormFieldBean subTableField:subTableFields)
			{//名称模板
				sb.append("<th>").append(subTableField.getDisplay()).append("</th>");
			}
			sb.append("</tr></tbody>");

			// The row path is built from the detail table's display name, in the form
			// "my:group/my:<display>".
			sb.append("<tbody xd:xctname=\"RepeatingTable\"><tr recordid=\"\"")
			.append(" path=\"").append("my:group/").append("my:").append(subTable.getDisplay())
			.append("\"").append(">");
			
			//数据模板
			for(FormFieldBean subTableField:subTableFields)
			{
				sb.append("<td>@").append(subTableField.getName()).append("@</td>");
			}
			sb.append("</tr></tbody>");
			sb.append("</table>");
		}
		sb.append("</div>");
		return sb.toString();
	}
	
	/**
	 * 加载表单样式及各表的样式
	 * @param element
	 */
	public void loadFormStyle(Element element) {
	    // Reads the VALUE and TABLESTYLES children of the given element, the same names
	    // getFormStyleXML writes under FORMSTYLE. A missing child leaves the current style
	    // unchanged.
	    Element e = element.element("VALUE");
		if(e != null){
			this.setFormStyle(e.getTextTrim());
		}
		
		e = element.element("TABLESTYLES");
		if(e != null){
			List<Element> elementList = e.elements("TABLESTYLE");
			if(Strings.isNotEmpty(elementList)){
				for(Element e1: elementList){
					Attribute att = e1.attribute("name");
					// The table name attribute is converted with FormCharset.selfXML2JDK before
					// lookup, and styles for tables this form does not have are ignored.
					String tableName = FormCharset.getInstance().selfXML2JDK(att.getValue());
					FormTableBean tableBean = this.getTableByTableName(tableName);
					if(tableBean != null){
						tableBean.loadTalbeStyle(e1);
					}
				}
			}
		}
	}
	
	/**
	 * 生成表单样式XML
	 * @return
	 */
	public String getFormStyleXML(){ 
		// Builds a STYLE document with one FORMSTYLE element holding the form's name, id and CDATA
		// style, plus one TABLESTYLE per table in tableList order.
		Document paramFileDoc = DocumentHelper.createDocument();
        paramFileDoc.setXMLEncoding(FormCharset.getInstance().getSelfXML());
        Element e = paramFileDoc.addElement("STYLE");
        e = e.addElement("FORMSTYLE");
		e.addAttribute("name", StringUtils.Java2XMLStr(this.getFormName()));
		e.addAttribute("id", this.getId().toString());
		Element value = e.addElement("VALUE");
		value.addCDATA(this.getFormStyle());
		
		Element tableStyles = e.addElement("TABLESTYLES");
		for(FormTableBean tableBean:this.tableList){
			Element element3 = tableStyles.addElement("TABLESTYLE");
			tableBean.getTableStyleXML(element3);
		}
		return paramFileDoc.asXML();
	}
	
	public String getFormStyle() {
		return formStyle;
	}

	public void setFormStyle(String formStyle) {
		this.formStyle = formStyle;
	}

	public int getPrepareFlag() {
		return prepareFlag;
	}

	public void setPrepareFlag(Integer prepareFlag) {
		this.prepareFlag = prepareFlag;
	}

	public java.util.Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(java.util.Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getSourceStr() {
		return sourceStr;
	}

	public void setSourceStr(String sourceStr) {
		this.sourceStr = sourceStr;
	}

	public List<FormCustomFunction> getCustomFunctionList() {
		return customFunctionList;
	}

	public void setCustomFunctionList(List<FormCustomFunction> customFunctionList) {
		this.customFunctionList = customFunctionList;
	}

	public List<FormReportBean> getFormReportList() {
		return formReportList;
	}

	public void setFormReportList(List<FormReportBean> formReportList) {
		this.formReportList = formReportList;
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

	/**
	 * Based only on the template file name being non-empty; templateFileId is not checked.
	 */
	public boolean hasRedTemplete(){
		return Strings.isNotEmpty(this.getTemplateFileName());
	}

	public Long getSubReference() {
		return subReference;
	}

	public void setSubReference(Long subReference) {
		this.subReference = subReference;
	}
	
	/**
	 * A null is ignored; the set drops repeated variables.
	 */
	public void addFormulaVar(FormulaEnums.FormulaVar var){
		if(var!=null){
			referenceFormulaVar.add(var);
		}
	}
	
	public void addFormulaVar(Collection<FormulaEnums.FormulaVar> var){
		if(var!=null){
			referenceFormulaVar.addAll(var);
		}
	}

	public Set<FormulaEnums.FormulaVar> getReferenceFormulaVar() {
		return referenceFormulaVar;
	}

	public String getRelations() {
		return relations;
	}

	public void setRelations(String relations) {
		this.relations = relations;
	}

	public LinkedHashMap<String, SubRelationBean> getRelationBeanMap() {
		return relationBeanMap;
	}

	public void setRelationBeanMap(LinkedHashMap<String, SubRelationBean> relationBeanMap) {
		this.relationBeanMap = relationBeanMap;
	}


	/**
	 * 判断表单的字段是否在本表单的子表关联中作为回填字段
	 * @param field 判断的字段名称
	 * @param tableName 表名称
	 * @return true:该字段在本表单是明细表关联计算的回填字段
	 */
	public boolean checkFieldIsSubResult(String field,String tableName){
		// The bean is found by table name, and then the formula map is checked for "table.field".
		// Table formson_1 and field field0001 check the key "formson_1.field0001".
		if(relationBeanMap==null || relationBeanMap.isEmpty()){
			return false;
		}
		SubRelationBean bean = relationBeanMap.get(tableName);
		if(bean==null){
			return false;
		}
		Map<String,FormFormulaBean> formulaMap = bean.getFormulaMap();
		return formulaMap.containsKey(tableName+"."+field);
	}
	
	/**
	 * A single rule with an action formula gives that formula's description. Otherwise the first
	 * rule's own description is used, even when there are several rules.
	 */
	public String getCheckRuleDesc() throws BusinessException {
		if(Strings.isNotEmpty(checkRuleList)){
			if(checkRuleList.size()==1 && checkRuleList.get(0).getActionFormulaBean()!=null){
				return checkRuleList.get(0).getActionFormulaBean().getFormulaDescription();
			}else{
				return checkRuleList.get(0).getDescription();
			}
		}
		return "";
		
	}

	public int getOnceShowSubLineSize() {
		return onceShowSubLineSize;
	}

	public void setOnceShowSubLineSize(int onceShowSubLineSize) {
		this.onceShowSubLineSize = onceShowSubLineSize;
	}

	public long getOwnerAccountId() {
		return ownerAccountId;
	}

	public void setOwnerAccountId(long ownerAccountId) {
		this.ownerAccountId = ownerAccountId;
	}

	public FormPermissionConfig getFormPermissionConfig() {
		return formPermissionConfig;
	}

	public void setFormPermissionConfig(FormPermissionConfig formPermissionConfig) {
		this.formPermissionConfig = formPermissionConfig;
	}

	public int getGovDocFormType() {
		return govDocFormType;
	}

	public void setGovDocFormType(int govDocFormType) {
		this.govDocFormType = govDocFormType;
	}

	/**
	 * True when either the gov-doc subtype or the form type equals one of the four gov-doc form
	 * keys.
	 */
	public boolean isGovDocForm() {
		return this.getGovDocFormType()==Enums.FormType.govDocExchangeForm.getKey()
				|| this.getGovDocFormType()==Enums.FormType.govDocSignForm.getKey()
				||this.getGovDocFormType()==Enums.FormType.govDocReceiveForm.getKey()
				|| this.getGovDocFormType()==Enums.FormType.govDocSendForm.getKey()
				|| this.getFormType()==Enums.FormType.govDocExchangeForm.getKey()
				|| this.getFormType()==Enums.FormType.govDocSignForm.getKey()
				|| this.getFormType()==Enums.FormType.govDocReceiveForm.getKey()
				|| this.getFormType()==Enums.FormType.govDocSendForm.getKey();
	}
}
