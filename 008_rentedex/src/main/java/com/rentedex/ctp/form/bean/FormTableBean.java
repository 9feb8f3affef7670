/*
 * Describes one table of a form: its database name, display name, master or slave type, owner
 * table and field, style text, and its fields held in two insertion-ordered maps, one keyed by
 * display name and one by field name. addFormField and delFormField keep both maps in step, and
 * the clone methods rebuild both maps from copied fields. The bean renders itself as JSON and as
 * an XML fragment, builds create, drop, add-column and modify-column SQL through a Hibernate
 * Dialect, and lists field settings the front end must redirect. compareToColumnAttr must run
 * before addColumnSql and modifyColumnSql, because it stores the "newField" and "modifyField" name
 * lists in extra attributes that those two methods read.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.modules.business.BizEnums.BizRedirectInfoPosition;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.form.util.Enums.MasterTableField;
import com.rentedex.ctp.form.util.Enums.TableType;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.hibernate.dialect.CTPDBDialect;
import org.hibernate.dialect.Dialect;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PrimaryKey;

/**
 * 表单表数据对象
 */
public class FormTableBean extends BasePO {
	private static final long serialVersionUID = 1223295379081039497L;
	
	public static final String SUB_TABLE_INDEX = "subTableIndex";
	
	//这个表所对应的数据库表名
	private String tableName;
	
	//所属表单的ID
	private Long formId;
	
	//这个表在界面上显示的名称
    private String display = "";
    
    //表类型:主表 / 从表
    private String tableType;
    
    //从表对应主表
    private String ownerTable;
    
    //从表对应主表字段
    private String ownerField;
    
    //字段列表(以显示名称为key,保持录入顺序)
	private Map<String, FormFieldBean> fieldMap4Display = new LinkedHashMap<String, FormFieldBean>();
	
    //字段列表(以name为key)
	private Map<String, FormFieldBean> fieldMap4Name = new LinkedHashMap<String, FormFieldBean>();
	
	//表单样式
	private String tableStyle = "";

	//根据显示名称获取表单字段
	public FormFieldBean getFormFieldBeanByDisplayName(String displayName) {
		// Returns null when no field is stored under that display name. The key is the display
		// value at the moment addFormField ran, so a field whose display changes afterwards is
		// still found only under its old display.
		return fieldMap4Display.get(displayName);
	}
	
	public FormFieldBean getFormFieldBeanByFieldName(String fieldName) {
		// Returns null when absent. Like the display lookup, the key is the name the field had
		// when it was added.
		return fieldMap4Name.get(fieldName);
	}
    //转换JSON数据
    @Override
    public String toJSON() {
        // The id is joined to an empty string, so a null id is sent as the text "null" rather than
        // being left out. Fields follow the display map's insertion order.
        DataContainer dc = new DataContainer();
        dc.add("id", this.id + "");
        dc.add("tableName", this.tableName);
        dc.add("display", this.display);
        dc.add("tableType", this.tableType);
        dc.add("ownerTable", this.ownerTable);
        dc.add("ownerField", this.ownerField);
        dc.add("fields", this.getFields());
        return dc.getJson();
    }
    
    /**
     * Stores the same bean under its current name and its current display. A later bean with the
     * same name, or the same display, replaces the earlier one in that map only, so after such a
     * clash the two maps can hold different sets of fields.
     */
    public void addFormField(FormFieldBean ffb) {
    	fieldMap4Name.put(ffb.getName(), ffb);
    	fieldMap4Display.put(ffb.getDisplay(), ffb);
    }
    
    /**
     * Removes by the bean's current name and display. If either value changed after the field was
     * added, the entry under the old key is left in that map.
     */
    public void delFormField(FormFieldBean ffb) {
    	fieldMap4Name.remove(ffb.getName());
    	fieldMap4Display.remove(ffb.getDisplay());
    }
    
    /**
     * Clears both maps together so lookups by name and by display stay consistent.
     */
    public void delAllFormField(){
    	fieldMap4Name.clear();
    	fieldMap4Display.clear();
    	
    }
	
	public String toXML4AppMain(int aSpace){
    	StringBuilder sb = new StringBuilder();
    	
    	String tempSpaceStr = " ";
    	
    	String tempTableName = tableName == null ? "" : tableName;
    	String tempDisplay = display == null ? "" : display;
    	String tempTableType = tableType == null ? "" : tableType;
    	String tempOwnerTable = ownerTable == null ? "" : ownerTable;
    	String tempOwnerField = ownerField == null ? "" : ownerField;

    	sb.append(StringUtils.space(aSpace)).append("<").append("Table").append(tempSpaceStr);
    	sb.append("id").append("=").append("\"").append(id).append("\"").append(tempSpaceStr);
    	sb.append("name").append("=").append("\"").append(tempTableName).append("\"").append(tempSpaceStr);
    	sb.append("display").append("=").append("\"").append(tempDisplay).append("\"").append(tempSpaceStr);
    	sb.append("tabletype").append("=").append("\"").append(tempTableType).append("\"").append(tempSpaceStr);
    	sb.append("onwertable").append("=").append("\"").append(tempOwnerTable).append("\"").append(tempSpaceStr);
    	sb.append("onwerfield").append("=").append("\"").append(tempOwnerField).append("\"");
    	sb.append(">");
    	sb.append("\r\n");

    	sb.append(StringUtils.space(aSpace + 4)).append("<").append("FieldList").append(">\r\n");
    	// A master table, or a table with no type set, first gets the fixed XML line of every
    	// MasterTableField entry except sort. These lines come before the user fields.
    	if("".equals(tempTableType) || TableType.MASTER.getKey().equalsIgnoreCase(tempTableType)){
        	for (MasterTableField e : MasterTableField.values()) {
        		if(e.getKey().equals(MasterTableField.sort.getKey())) continue;
        		sb.append(StringUtils.space(aSpace + 8)).append(e.getXml()).append("\r\n");
			}
    	}
    	// User fields come out in display-map insertion order. Each field builds its own XML,
    	// given the indent to use.
    	Iterator<Entry<String, FormFieldBean>> it = fieldMap4Display.entrySet().iterator();
    	Entry<String, FormFieldBean> temp = null;
    	FormFieldBean tempBean = null;
    	while(it.hasNext()){
    		temp = it.next();
    		tempBean = temp.getValue();
    		sb.append(tempBean.toXML4AppMain(aSpace + 8)).append("\r\n");
    	}
    	
    	sb.append(StringUtils.space(aSpace + 4)).append("</").append("FieldList").append(">\r\n");
    	
    	// IndexList is always written with no children.
    	sb.append(StringUtils.space(aSpace + 4)).append("<").append("IndexList").append(">\r\n");
    	sb.append(StringUtils.space(aSpace + 4)).append("</").append("IndexList").append(">\r\n");
    	
    	sb.append(StringUtils.space(aSpace)).append("</").append("Table").append(">\r\n");
    	
		return sb.toString();
	}
	
	public FormFieldBean getFieldBeanByName(String fieldName){
		return fieldMap4Name.get(fieldName);
	}
	
	public FormFieldBean getFieldBeanByDisplay(String display){
		return fieldMap4Display.get(display);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the fields shallowly, so both maps are then replaced with fresh ones
		// holding cloned fields. A null id becomes 0L in the copy. Both maps are filled from the
		// display map, so a field kept only in the name map, which happens when two fields shared
		// a display name, is not carried into the copy.
		FormTableBean tempFormTableBean = (FormTableBean) super.clone();
		
		if(id != null){
			tempFormTableBean.setId(this.id);
		}
		else{
			tempFormTableBean.setId(0L);
		}

		Map<String, FormFieldBean> tempFieldMap4Display = new LinkedHashMap<String, FormFieldBean>();
		Map<String, FormFieldBean> tempFieldMap4Name = new LinkedHashMap<String, FormFieldBean>();
		Iterator<Entry<String, FormFieldBean>> it1 = this.fieldMap4Display.entrySet().iterator();
		Entry<String, FormFieldBean> tempEntry1 = null;
		while(it1.hasNext()){
			tempEntry1 = it1.next();
			FormFieldBean ffb = (FormFieldBean)tempEntry1.getValue().clone();
			
			tempFieldMap4Display.put(tempEntry1.getKey(), ffb);
			tempFieldMap4Name.put(ffb.getName(), ffb);
		}

		tempFormTableBean.setFieldMap4Display(tempFieldMap4Display);
		tempFormTableBean.setFieldMap4Name(tempFieldMap4Name);
		
		return tempFormTableBean;
	}
	
	/**
	 * Works like clone() but passes formBean to each field's clone(FormBean), so the copied fields
	 * are built against the given form. A null id again becomes 0L.
	 */
	public Object clone(FormBean formBean) throws CloneNotSupportedException{
		FormTableBean tempFormTableBean = (FormTableBean) super.clone();
		
		if(id != null){
			tempFormTableBean.setId(this.id);
		}
		else{
			tempFormTableBean.setId(0L);
		}

		Map<String, FormFieldBean> tempFieldMap4Display = new LinkedHashMap<String, FormFieldBean>();
		Map<String, FormFieldBean> tempFieldMap4Name = new LinkedHashMap<String, FormFieldBean>();
		Iterator<Entry<String, FormFieldBean>> it1 = this.fieldMap4Display.entrySet().iterator();
		Entry<String, FormFieldBean> tempEntry1 = null;
		while(it1.hasNext()){
			tempEntry1 = it1.next();
			FormFieldBean ffb = (FormFieldBean)tempEntry1.getValue().clone(formBean);
			
			tempFieldMap4Display.put(tempEntry1.getKey(), ffb);
			tempFieldMap4Name.put(ffb.getName(), ffb);
		}

		tempFormTableBean.setFieldMap4Display(tempFieldMap4Display);
		tempFormTableBean.setFieldMap4Name(tempFieldMap4Name);
		
		return tempFormTableBean;
	}
	
	/**
	 * 视图状态克隆
	 * @param formBean
	 * @return
	 * @throws CloneNotSupportedException
	 */
	public Object clone4View(FormBean formBean) throws CloneNotSupportedException{
		// Copies the id unchanged, so unlike the two clone methods a null id stays null. Fields
		// are copied through clone4View(formBean). The name map is again rebuilt from the display
		// map's entries.
		FormTableBean tempFormTableBean = (FormTableBean) super.clone();
		
		tempFormTableBean.setId(this.id);

		Map<String, FormFieldBean> tempFieldMap4Display = new LinkedHashMap<String, FormFieldBean>();
		Map<String, FormFieldBean> tempFieldMap4Name = new LinkedHashMap<String, FormFieldBean>();
		
		Iterator<Entry<String, FormFieldBean>> it1 = this.fieldMap4Display.entrySet().iterator();
		Entry<String, FormFieldBean> tempEntry1 = null;
		while(it1.hasNext()){
			tempEntry1 = it1.next();
			FormFieldBean ffb = (FormFieldBean)tempEntry1.getValue().clone4View(formBean);
			
			tempFieldMap4Display.put(tempEntry1.getKey(), ffb);
			tempFieldMap4Name.put(ffb.getName(), ffb);
		}

		tempFormTableBean.setFieldMap4Display(tempFieldMap4Display);
		tempFormTableBean.setFieldMap4Name(tempFieldMap4Name);
		
		return tempFormTableBean;
	}
    
	/**
     * 将表单中需要重定向的字段信息收集，前端用于重定向处理
	 * @return 没有需要重定向的信息时返回null
	 * @throws BusinessException
	 */

	public List<FormValidateResultBean> convertFormTableBean2RedirectJSON() throws BusinessException{
		// Walks the fields in display-map order. Each field can add several entries: one per
		// formula check result on its condition actions, one for a member data relation showing an
		// HR attribute, one for a map relation, and one for a custom, map or extend-task control.
		// The map cases are recorded only when the "lbs" plugin is absent.
		List<FormValidateResultBean> arrayList = new ArrayList<FormValidateResultBean>();
		
		//表中的字段
		List<FormFieldBean> list = this.getFields();
		if (list!=null && list.size()>0) {
			FormValidateResultBean formValidateBean = null;
			
			for (FormFieldBean formFieldBean : list) {
				if(formFieldBean == null){
					continue;
				}
				
				//条件公式
				List<FormConditionActionBean> conditionList = formFieldBean.getFormConditionList();
				if (conditionList != null && conditionList.size() > 0) {
					for (FormConditionActionBean conditionActionBean : conditionList) {
						FormFormulaBean conditionFormula = conditionActionBean.getConditionFormulaBean();
						FormFormulaBean actionFormula = conditionActionBean.getActionFormulaBean();
						// Built fresh for each condition action and keyed by formula id. If the
						// condition and action formulas share an id, the action's results replace
						// the condition's. HashMap gives no fixed order, so which of the two
						// formulas' entries comes first is not defined.
						Map<Long,List<FormulaValidateResultBean>> validateMap = new HashMap<Long,List<FormulaValidateResultBean>>();
						if(conditionFormula != null){
							validateMap.put(conditionFormula.getFormulaId(), conditionFormula.validateFormula4BizRedirect());//获取条件公式所有信息
						}
						if(actionFormula != null){
							validateMap.put(actionFormula.getFormulaId(), actionFormula.validateFormula4BizRedirect());//获取条件参照下公式所有信息
						}
						
						for(Entry<Long, List<FormulaValidateResultBean>> entry: validateMap.entrySet()){
							List<FormulaValidateResultBean> allValidate =  entry.getValue();
							for(FormulaValidateResultBean validateResult : allValidate){
								formValidateBean = new FormValidateResultBean();
								FormFieldBean inFormulaOrgField = validateResult.getFieldBean();
								
								formValidateBean.setResultBean(validateResult);
								// The bracketed prefix is a localized master-table label for
								// master fields and another label for all other fields. Every
								// entry built below uses the same pattern.
								if(inFormulaOrgField.isMasterField()){
									formValidateBean.setName4Show("[" + ResourceUtil.getString("form.base.mastertable.label") + "] " + inFormulaOrgField.getDisplay());
								}else{
									formValidateBean.setName4Show("[" + ResourceUtil.getString("formoper.dupform.label") + "] " + inFormulaOrgField.getDisplay());
								}
								formValidateBean.setName4System(inFormulaOrgField.getName());
								
								formValidateBean.setType4System(inFormulaOrgField.getInputType());
								formValidateBean.setType4Show(FormFieldComEnum.getEnumByKey(inFormulaOrgField.getInputType()).getText());
								
								formValidateBean.setLocation4Show(BizRedirectInfoPosition.FormulaPlace.getName());
								formValidateBean.setLocation4System(String.valueOf(BizRedirectInfoPosition.FormulaPlace.getKey()));
								formValidateBean.setNeedRedirect(true);
								
								// These three references let the front end find the formula again:
								// the owning field's name, the condition action's id, and the
								// formula id taken from the map key.
								formValidateBean.setFirstReference(formFieldBean.getName());
								formValidateBean.setSecondReference(conditionActionBean.getId().toString());
								formValidateBean.setThirdReference(entry.getKey().toString());
								arrayList.add(formValidateBean);
							}
						}
					}
				}
				
				// A relation control pointing at member data counts only when isNeedRedirectHr
				// accepts its view attribute. Here the first reference holds the field type, not a
				// field name.
				if( formFieldBean.getInputType() != null && FormFieldComEnum.RELATION.getKey().equals(formFieldBean.getInputType()) 
						&& formFieldBean.getFormRelation() != null && formFieldBean.getFormRelation().getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_member.getKey()){ 
					if(isNeedRedirectHr(formFieldBean.getFormRelation().getViewAttr())){
						formValidateBean = new FormValidateResultBean();
						
						//转换为指定自定义对象
						if(formFieldBean.isMasterField()){
							formValidateBean.setName4Show("[" + ResourceUtil.getString("form.base.mastertable.label") + "] " + formFieldBean.getDisplay());
						}else{
							formValidateBean.setName4Show("[" + ResourceUtil.getString("formoper.dupform.label") + "] " + formFieldBean.getDisplay());
						}
						formValidateBean.setName4System(formFieldBean.getName());
						formValidateBean.setType4System(formFieldBean.getInputType());
						formValidateBean.setFirstReference(formFieldBean.getFieldType());
						formValidateBean.setJsFunction("actionRedirect(this)");
						formValidateBean.setAllowRedirect(true);
						
						formValidateBean.setType4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
						formValidateBean.setLocation4Show(BizRedirectInfoPosition.DataRelationHR.getName());
						formValidateBean.setLocation4System(String.valueOf(BizRedirectInfoPosition.DataRelationHR.getKey()));
						formValidateBean.setValue4Show(FormRelationEnums.ViewAttrValue.getEnumByKey(formFieldBean.getFormRelation().getViewAttr()) != null ? FormRelationEnums.ViewAttrValue.getEnumByKey(formFieldBean.getFormRelation().getViewAttr()).getText() : "");
						formValidateBean.setValue4System(formFieldBean.getFormRelation().getViewAttr());
						formValidateBean.setNeedRedirect(true);
						
						arrayList.add(formValidateBean);
					}
				}else{
					// Checked only when the member-relation test above fails. A relation control
					// of the map kind is recorded when the "lbs" plugin is not installed, and may
					// be cleared as well as redirected.
					if( formFieldBean.getInputType() != null && FormFieldComEnum.RELATION.getKey().equals(formFieldBean.getInputType()) 
							&& formFieldBean.getFormRelation() != null && formFieldBean.getFormRelation().getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_map.getKey()){ 
						if(!AppContext.hasPlugin("lbs")){
							formValidateBean = new FormValidateResultBean();
							
							//转换为指定自定义对象
							if(formFieldBean.isMasterField()){
								formValidateBean.setName4Show("[" + ResourceUtil.getString("form.base.mastertable.label") + "] " + formFieldBean.getDisplay());
							}else{
								formValidateBean.setName4Show("[" + ResourceUtil.getString("formoper.dupform.label") + "] " + formFieldBean.getDisplay());
							}
							formValidateBean.setName4System(formFieldBean.getName());
							
							formValidateBean.setType4System(formFieldBean.getInputType());
							formValidateBean.setType4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
							
							formValidateBean.setLocation4Show(BizRedirectInfoPosition.LBSRelationPlace.getName());
							formValidateBean.setLocation4System(String.valueOf(BizRedirectInfoPosition.LBSRelationPlace.getKey()));
							formValidateBean.setValue4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
							formValidateBean.setValue4System(formFieldBean.getInputType());
							formValidateBean.setNeedRedirect(true);
							formValidateBean.setAllowClear(true);
							
							arrayList.add(formValidateBean);
						}
					}
				}
				
				//转换自定义控件
				if(FormFieldComEnum.CUSTOM_CONTROL.getKey().equals(formFieldBean.getInputType())){
					formValidateBean = new FormValidateResultBean();
					
					//转换为指定自定义对象
					if(formFieldBean.isMasterField()){
						formValidateBean.setName4Show("[" + ResourceUtil.getString("form.base.mastertable.label") + "] " + formFieldBean.getDisplay());
					}else{
						formValidateBean.setName4Show("[" + ResourceUtil.getString("formoper.dupform.label") + "] " + formFieldBean.getDisplay());
					}
					formValidateBean.setName4System(formFieldBean.getName());
					
					formValidateBean.setType4System(formFieldBean.getInputType());
					formValidateBean.setType4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
					
					formValidateBean.setLocation4Show(BizRedirectInfoPosition.CustomControl.getName());
					formValidateBean.setLocation4System(String.valueOf(BizRedirectInfoPosition.CustomControl.getKey()));
					formValidateBean.setValue4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
					formValidateBean.setValue4System(formFieldBean.getInputType());
					formValidateBean.setNeedRedirect(true);
					formValidateBean.setAllowClear(true);
					
					arrayList.add(formValidateBean);
				}else if(FormFieldComEnum.MAP_LOCATE.getKey().equals(formFieldBean.getInputType()) 
						||FormFieldComEnum.MAP_MARKED.getKey().equals(formFieldBean.getInputType()) 
						|| FormFieldComEnum.MAP_PHOTO.getKey().equals(formFieldBean.getInputType())){
					//地图控件检查是否有lbs插件
					if(!AppContext.hasPlugin("lbs")){
						formValidateBean = new FormValidateResultBean();
						
						//转换为指定自定义对象
						if(formFieldBean.isMasterField()){
							formValidateBean.setName4Show("[" + ResourceUtil.getString("form.base.mastertable.label") + "] " + formFieldBean.getDisplay());
						}else{
							formValidateBean.setName4Show("[" + ResourceUtil.getString("formoper.dupform.label") + "] " + formFieldBean.getDisplay());
						}
						formValidateBean.setName4System(formFieldBean.getName());
						
						formValidateBean.setType4System(formFieldBean.getInputType());
						formValidateBean.setType4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
						
						formValidateBean.setLocation4Show(BizRedirectInfoPosition.LBSControl.getName());
						formValidateBean.setLocation4System(String.valueOf(BizRedirectInfoPosition.LBSControl.getKey()));
						formValidateBean.setValue4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
						formValidateBean.setValue4System(formFieldBean.getInputType());
						formValidateBean.setNeedRedirect(true);
						formValidateBean.setAllowClear(true);
						
						arrayList.add(formValidateBean);
					}
				}else if (FormFieldComEnum.EXTEND_QUERYTASK.getKey().equals(formFieldBean.getInputType()) 
						|| FormFieldComEnum.EXTEND_EXCHANGETASK.getKey().equals(formFieldBean.getInputType())) {
					formValidateBean = new FormValidateResultBean();
					
					//转换为指定自定义对象
					if(formFieldBean.isMasterField()){
						formValidateBean.setName4Show("[" + ResourceUtil.getString("form.base.mastertable.label") + "] " + formFieldBean.getDisplay());
					}else{
						formValidateBean.setName4Show("[" + ResourceUtil.getString("formoper.dupform.label") + "] " + formFieldBean.getDisplay());
					}
					formValidateBean.setName4System(formFieldBean.getName());
					
					formValidateBean.setType4System(formFieldBean.getInputType());
					formValidateBean.setType4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
					
					formValidateBean.setLocation4Show(BizRedirectInfoPosition.DeePlugin.getName());
					formValidateBean.setLocation4System(String.valueOf(BizRedirectInfoPosition.DeePlugin.getKey()));
					formValidateBean.setValue4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
					formValidateBean.setValue4System(formFieldBean.getInputType());
					formValidateBean.setNeedRedirect(true);
					formValidateBean.setAllowClear(true);
					
					arrayList.add(formValidateBean);
				}
			}
		}
		
		//没有收集到任何信息时返回null
		return arrayList.size() > 0 ? arrayList : null;
	}
	
	/**
	 * 判断需要发生redirect的人力资源信息类型
	 * @param viewAttr
	 * @return
	 */
	private boolean isNeedRedirectHr(String viewAttr){
		// True only when viewAttr is one of the seven fixed attribute names and the "hr" plugin is
		// absent. A null viewAttr is not in the list, so it gives false.
		boolean isNeedRedirect = false;
		String[] hrAttrVal = {"IDcard","workStartingDate","specialty","edulevel","position","marriage","birthplace"};
		List<String> hrAttrList = Arrays.asList(hrAttrVal);
		if(hrAttrList.contains(viewAttr) && !AppContext.hasPlugin("hr")){
			isNeedRedirect = true;
		}
		
		return isNeedRedirect;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		// A blank display falls back to the current tableName. setTableName must therefore be
		// called first, or the display takes whatever name is held at that moment, possibly null.
		if(Strings.isBlank(display)){
			display = this.tableName;
		}
		this.display = display;
	}

	public String getTableType() {
		return tableType;
	}

	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	public String getOwnerTable() {
		return ownerTable;
	}

	public void setOwnerTable(String ownerTable) {
		this.ownerTable = ownerTable;
	}

	public String getOwnerField() {
		return ownerField;
	}

	public void setOwnerField(String ownerField) {
		this.ownerField = ownerField;
	}

	public Long getFormId() {
		return formId;
	}

	public void setFormId(Long formId) {
		this.formId = formId;
	}
	
	public FormBean findFormBean(){
		// Nothing is cached in this bean. Each call fetches the cache manager from the application
		// context and asks it for the form with this formId.
		FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
		FormBean formBean = formCacheManager.getForm(formId);
		
		return formBean;
	}

	/**
	 * Replaces the map as given, without updating fieldMap4Name. The caller must supply two maps
	 * that hold the same beans, as the clone methods do.
	 */
	public void setFieldMap4Display(Map<String, FormFieldBean> fieldMap4Display) {
		this.fieldMap4Display = fieldMap4Display;
	}

	/**
	 * Replaces the map as given, without updating fieldMap4Display. The caller must keep the two
	 * maps consistent.
	 */
	public void setFieldMap4Name(Map<String, FormFieldBean> fieldMap4Name) {
		this.fieldMap4Name = fieldMap4Name;
	}

	public List<FormFieldBean>  getFields() {
		// Returns a new list in display-map order. Adding to or removing from it does not change
		// the bean.
		List<FormFieldBean> fields = new ArrayList<FormFieldBean>();
		Iterator<Entry<String, FormFieldBean>> it = fieldMap4Display.entrySet().iterator();
		while(it.hasNext()){
			fields.add(it.next().getValue());
		}
		return fields;
	}
	
	public List<FormFieldBean>  getFieldsByName() {
		// Returns a new list in name-map order. It can hold fields that getFields lacks when two
		// fields shared a display name.
		List<FormFieldBean> fields = new ArrayList<FormFieldBean>();
		Iterator<Entry<String, FormFieldBean>> it = fieldMap4Name.entrySet().iterator();
		while(it.hasNext()){
			fields.add(it.next().getValue());
		}
		return fields;
	}
	
	/**
	 * 是不是主表
	 * @return
	 */
	public boolean isMainTable(){
		// Any type other than the SLAVE key counts as master. tableType must be non-null, since
		// equals is called on it.
		if(!this.getTableType().equals(TableType.SLAVE.getKey())){
			return true;
		}
		
		return false;
	}
	
	/**
	 * this is the new table and ftb the one being compared against. Each field of this that ftb
	 * lacks by name is added to the "newField" list. A field whose type differs, or whose decimal
	 * length or digits differ, or whose varchar length differs, is added to "modifyField". Fields
	 * only in ftb are not recorded. Lists already present are appended to, so calling twice
	 * records names twice. For example, field1 as varchar 100 here and varchar 50 in ftb gives
	 * modifyField ["field1"].
	 */
	public void compareToColumnAttr(FormTableBean ftb){
		List<FormFieldBean> fieldList = this.getFields();
		for(FormFieldBean ffb :fieldList){
			FormFieldBean ffb2 = ftb.getFieldBeanByName(ffb.getName());
			if(ffb2 ==null){
				List<String> addColumns = (List<String>)this.getExtraAttr("newField");
				if(addColumns ==null){
					addColumns = new ArrayList<String>();
					this.putExtraAttr("newField", addColumns);
				}
				addColumns.add(ffb.getName());
			}else{
				boolean needModify = false;
				if(!ffb.getFieldType().equals(ffb2.getFieldType())){
					needModify =true;
				}
				//BigDecimal修改任何属性,需要整体修改
				else if(ffb.getFieldType().equals(FieldType.DECIMAL.getKey())){
	    			if(!ffb.getFieldLength().equals(ffb2.getFieldLength()) ||
	    					!((ffb2.getDigitNum() == null ? "" : ffb2.getDigitNum()).equals(ffb.getDigitNum() == null ? "" : ffb.getDigitNum()))){
	    				needModify = true;
	    			}
	    		}
				else if(ffb.getFieldType().equals(FieldType.VARCHAR.getKey())){
	    			if(!ffb.getFieldLength().equals(ffb2.getFieldLength())){
	    				needModify = true;
	    			}
	    		}
				
				
				if(needModify){
					List<String> modifyColumns = (List<String>)this.getExtraAttr("modifyField");
					if(modifyColumns ==null){
						modifyColumns = new ArrayList<String>();
						
						this.putExtraAttr("modifyField", modifyColumns);
					}
					modifyColumns.add(ffb.getName());
				}
				
			}
			
		}
		
	}

	public String createTableSql(Dialect d){
		// Builds a create statement whose column lines each end with a comma. That is why the
		// primary key clause appended last can close the list without any trimming. The ID column
		// comes first and is not null.
		StringBuilder sb = new StringBuilder(d.getCreateTableString())
		.append(' ')
		.append(this.getTableName())
		.append(" (\r\t")
		;
		//字段是小写的,但是建表的时候,字段可能需要转成大写的
		sb.append(" ID "+ FieldType.columnSql(d,"id",0,10,0)+" not null,\r\t");
		// The type codes passed to getTypeName follow java.sql.Types: 4 is INTEGER and 12 is
		// VARCHAR, so these are integer and varchar(25) columns. Master tables get the workflow
		// state, member, date and flag columns. Slave tables get formmain_id and sort instead.
		if(this.isMainTable()){
			sb.append(" state "+ d.getTypeName(4,0,10,0)+",\r\t");
			sb.append(" start_member_id "+ d.getTypeName(12,25,25,0)+",\r\t");
			sb.append(" start_date "+ FieldType.columnSql(d,FieldType.DATETIME.getKey(),0,10,0)+",\r\t");
			sb.append(" approve_member_id "+ d.getTypeName(12,25,25,0)+",\r\t");
			sb.append(" approve_date "+ FieldType.columnSql(d,FieldType.DATETIME.getKey(),0,10,0)+",\r\t");
			sb.append(" finishedflag "+ d.getTypeName(4,0,10,0)+",\r\t");
			sb.append(" ratifyflag "+ d.getTypeName(4,0,10,0)+",\r\t");
			sb.append(" ratify_member_id "+ d.getTypeName(12,25,25,0)+",\r\t");
			sb.append(" ratify_date "+ FieldType.columnSql(d,FieldType.DATETIME.getKey(),0,10,0)+",\r\t");
			sb.append(" sort "+ d.getTypeName(4,0,10,0)+",\r\t");
			sb.append(" "+MasterTableField.modify_member_id.name()+" ").append(d.getTypeName(Types.VARCHAR,25,25,0))
			.append(",\r\t");
			sb.append(" "+MasterTableField.modify_date.name()+" ").append(FieldType.columnSql(d,FieldType.DATETIME.getKey(),0,10,0))
			.append(",\r\t");
		}
		else{
			//从表:关联主表的formmain_id和排序号sort
			sb.append(" formmain_id "+ FieldType.columnSql(d,"id",0,10,0)+",\r\t");
			sb.append(" sort "+ d.getTypeName(4,0,10,0)+",\r\t");
			
		}
		
		
		List<FormFieldBean> list = this.getFields();
		int length,digt;
		for(FormFieldBean ffb : list){
			
			// A null or empty length or digit count becomes 0. Any other value must be numeric,
			// because parseInt throws on text such as "abc". The length is passed as both length
			// and precision.
			length = StringUtil.checkNull(ffb.getFieldLength()) ? 0 : Integer.parseInt(ffb.getFieldLength());
			digt =  StringUtil.checkNull(ffb.getDigitNum()) ? 0: Integer.parseInt(ffb.getDigitNum());
			sb.append(ffb.getName()).append(" ").append(FieldType.columnSql(d,ffb.getFieldType(),length,length,digt)).append(" ,\r\t");
		}
		// Hibernate's PrimaryKey builds the dialect's own primary key clause over the single ID
		// column.
		PrimaryKey pk = new PrimaryKey();
        pk.addColumn(new Column("ID"));
        sb.append(pk.sqlConstraintString(d));
		sb.append(')');
		return sb.toString();
	}
	
	public String dropTableSql(Dialect d){
		// Produces a plain drop statement naming only this table.
		StringBuilder sb = new StringBuilder("drop table")
		.append(' ')
		.append(this.getTableName())
		;
		return sb.toString();
	}
	
	

	/**
	 * When an "isNew" extra attribute is present, the create statement comes first, followed by
	 * one add-column statement per name in "newField". Without either attribute the result is an
	 * empty list.
	 */
	public List<String> addColumnSql(Dialect d){
		List<String> s = new ArrayList<String>();
		if(this.getExtraAttr("isNew") !=null){
			s.add(createTableSql(d));
		}
		List<String> addColumns = (List<String>)this.getExtraAttr("newField");
		if(addColumns != null){
			for(String fieldName:addColumns){
				FormFieldBean ffb = this.getFieldBeanByName(fieldName);
				s.add(this.getAddColumnSql(d, ffb));
			}
			
			return s;
		}else{
			return s;
		}
	}
	
	private String getAddColumnSql(Dialect d,FormFieldBean ffb){
		// Uses the field's owner table name, not this bean's tableName. The column name passes
		// through Hibernate's Column so that the dialect's quoting rules apply.
		StringBuilder sb = new StringBuilder("alter table ")
		.append(ffb.getOwnerTableName())
		.append(" ")
		;
		sb.append(d.getAddColumnString())
			.append(' ')
			.append(new Column(ffb.getName()).getQuotedName(d))
			.append(" ")
		;
		
		int length = ffb.getFieldLength() == null || !Strings.isDigits(ffb.getFieldLength()) ? 0 : Integer.parseInt(ffb.getFieldLength());
		// A missing or non-digit length becomes 0, and 0 falls back to 20 for decimals and 255 for
		// every other type. For example, "abc" on a varchar gives a length of 255.
		if(length==0){
			//未设置长度时使用默认长度
			if(FieldType.DECIMAL.getKey().equals(ffb.getFieldType())){
				length = 20;
			}
			else{
				length = 255;
			}
		}
		// A missing or non-digit digit count becomes 0, unlike modifyAColumnSql, which would throw
		// on such text.
		int digt = ffb.getDigitNum() == null || !Strings.isDigits(ffb.getDigitNum()) ? 0 : Integer.parseInt(ffb.getDigitNum());
		sb.append(FieldType.columnSql(d,ffb.getFieldType(),length,length,digt));	
		
		return sb.toString();
	}
	
	/**
	 * 修改表字段
	 * @param d
	 * @return
	 * @throws BusinessException
	 */
	public List<String> modifyColumnSql(Dialect d) throws BusinessException{
		// Picks the SQL for each column in "modifyField" by searching the dialect's lowercased
		// class name for "oracle" or "postgre", then "sqlserver", then "dmdialect", with a generic
		// alter for any other dialect. No list gives an empty result.
		List<String> modifyColumns = (List<String>)this.getExtraAttr("modifyField");
		List<String> s = new ArrayList<String>();
		if(modifyColumns != null){
			// Only the presence of "hasData" is checked, not its value. When present, the existing
			// values are copied into the new column before the old one is dropped.
			Object hasData = this.getExtraAttr("hasData");
			
			for(String fieldName:modifyColumns){
				FormFieldBean ffb = this.getFieldBeanByName(fieldName);
				
				
				if((d.getClass().getName().toLowerCase().indexOf("oracle") >-1) || 
						(d.getClass().getName().toLowerCase().indexOf("postgre") >-1) ){
					
					//oracle 不能进行修改字段的长度和类型,只能新添加个字段,然后转移数据
					//1.新增字段,字段名_bak
					//2.把原来字段的数据转移到新字段下
					//3.删除原来字段
					//4.把新字段名字改成原来名字
					
					try {
						//克隆对象,防止对更改字段名字影响后续逻辑
						FormFieldBean fb = (FormFieldBean)	ffb.clone();
						//1.新增字段 
						fb.setName(fb.getName()+"_bak");
						s.add(this.getAddColumnSql(d, fb));
						//2.把原来字段的数据转移到新字段下
						if(hasData != null){
							s.add("update " + " " + fb.getOwnerTableName() + " " + " set " + " " + fb.getName() + " = " + ffb.getName());
						}
						//3.删除原来字段
						s.add("ALTER TABLE   " + fb.getOwnerTableName() + "  drop  column  " + ffb.getName());
						//4.把新字段名字改成原来名字
						//postgre和oracle修改名字
						//ALTER TABLE bb RENAME COLUMN cc TO dd;
						s.add("ALTER TABLE   " + fb.getOwnerTableName() + "  rename  column  " + fb.getName() + "  to  " + ffb.getName()+" ");
					} catch (Exception e) {
						throw new BusinessException("oracle修改字段时clone报错",e);
					}
					
				}else if((d.getClass().getName().toLowerCase().indexOf("sqlserver")>-1)){
					//SQLserver 如果表有数据,直接修改字段
					//没有数据时,删除字段,然后增加字段
					
					if(hasData != null){
						s.add(this.modifyAColumnSql(ffb, d));
					}else{
						s.add("ALTER TABLE " + "  " + ffb.getOwnerTableName() + "  " + "drop " + " column " + "  " + ffb.getName());
						s.add(this.getAddColumnSql(d, ffb));
					}
					
				}else if((d.getClass().getName().toLowerCase().indexOf("dmdialect") >-1)){
					//达梦数据库
					//学习Oracle走的流程
					//1.新增字段,字段名_bak
					//2.把原来字段的数据转移到新字段下
					//3.删除原来字段
					//4.把新字段名字改成原来名字
					
					try {
						//克隆对象,防止对更改字段名字影响后续逻辑
						FormFieldBean fb = (FormFieldBean)	ffb.clone();
						//1.新增字段 
						fb.setName(fb.getName()+"_bak");
						s.add(this.getAddColumnSql(d, fb));
						//2.把原来字段的数据转移到新字段下
						if(hasData != null){
							s.add("update " + " " + fb.getOwnerTableName() + " " + " set " + " " + fb.getName() + " = " + ffb.getName());
						}
						//3.删除原来字段
						s.add("ALTER TABLE   " + fb.getOwnerTableName() + "  drop  column  " + ffb.getName());
						//达梦修改名字
						//ALTER TABLE students alter column name rename to NEWNAME;
						s.add("ALTER TABLE   " + fb.getOwnerTableName() + " alter column  " + fb.getName() + " rename to  " + ffb.getName()+" ");
					} catch (Exception e) {
						throw new BusinessException("oracle修改字段时clone报错",e);
					}
				}else {
					//其他数据库走最基本的方法
					s.add(this.modifyAColumnSql(ffb, d));
				}
			}
			return s;
		}else{
			return s;
		}
	}
	
	/**
	 * The dialect must be a CTPDBDialect, since the cast fails for any other Dialect. The length
	 * and digit count are parsed the same way as in createTableSql.
	 */
	private String modifyAColumnSql(FormFieldBean ffb,Dialect d){
		StringBuilder sb = new StringBuilder();
		sb.append("alter table ")
		.append(ffb.getOwnerTableName())
		.append(" ")
		;
		sb.append(((CTPDBDialect) d).getModifyColumnString(ffb.getName()));
		int length = StringUtil.checkNull(ffb.getFieldLength()) ? 0 : Integer.parseInt(ffb.getFieldLength());
		int digt = StringUtil.checkNull(ffb.getDigitNum()) ? 0 : Integer.parseInt(ffb.getDigitNum());
		sb.append(FieldType.columnSql(d,ffb.getFieldType(),length,length,digt));
		return sb.toString();
	}
	
	/**
	 * Sets tableStyle from VALUE's trimmed text when that element exists. Each FIELDSTYLE must
	 * carry a name attribute. The name is converted through FormCharset, then looked up by field
	 * name, and names matching no field are skipped.
	 */
	public void loadTalbeStyle(Element element) {
		Element e = element.element("VALUE");
		if (e != null) {
			this.setTableStyle(e.getTextTrim());
		}
		
		e = element.element("FIELDSTYLES");
		if (e != null) {
			List<Element> elementList = e.elements("FIELDSTYLE");
			if (Strings.isNotEmpty(elementList)) {
				for (Element e1 : elementList) {
					Attribute att = e1.attribute("name");
					String fieldName = FormCharset.getInstance().selfXML2JDK(att.getValue());

					FormFieldBean fieldBean = this.getFieldBeanByName(fieldName);

					if (fieldBean != null) {
						fieldBean.loadFieldStyle(e1);
					}
				}
			}
		}
	}
	
	/**
	 * Writes into the element passed in and always returns null, so callers must use their own
	 * element. Field styles come out in name-map order, one FIELDSTYLE per field, with each field
	 * filling in its own attributes.
	 */
	public Element getTableStyleXML(Element element) {
		element.addAttribute("name", this.getTableName());
		
		Element value = element.addElement("VALUE");
		value.addCDATA(this.getTableStyle());
		
		Element fieldStyles = element.addElement("FIELDSTYLES");
		
		for (Entry<String, FormFieldBean> et : this.fieldMap4Name.entrySet()) {
			FormFieldBean fieldBean = et.getValue();
			Element field = fieldStyles.addElement("FIELDSTYLE");
			
			fieldBean.getFieldStyleXML(field); 
		}
		return null;
	}

	public String getTableStyle() {
		return tableStyle;
	}

	public void setTableStyle(String tableStyle) {
		this.tableStyle = tableStyle;
	}
	
}
