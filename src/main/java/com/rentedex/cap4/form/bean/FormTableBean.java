/*
 * Models one form data table: its names, type, owning table and an ordered set of field beans kept
 * in two maps, one keyed by display name and one by column name. addFormField, delFormField and
 * both clone methods keep the two maps in step. Most listings, the JSON output and the generated
 * DDL follow the insertion order of the display-name map. compareToColumnAttr diffs this edited
 * table against a cached copy and stores the names of fields that need altering in extra
 * attributes. The SQL builders then turn fields into create, alter, drop and data-cleanup
 * statements for a Hibernate Dialect, and checkFieldLength4Mysql estimates the row size against
 * the dialect's text limit.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessEnums;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.report.utils.ReportDBUtils;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.hibernate.dialect.CTPDBDialect;
import org.hibernate.dialect.Dialect;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PrimaryKey;

/**
 * 表单数据表bean
 */
public class FormTableBean extends BasePO {

	private static final Log LOGGER = CtpLogFactory.getLog(FormTableBean.class);
	
	private static final long serialVersionUID = 1223295379081039497L;
    private String tableName;
    /**
     * Starts as the empty string, so the getter returns "" rather than null until a caller
     * explicitly sets null.
     */
    private String frontTableName="";
    private Long formId;
    /**
     * Starts empty; setDisplay replaces any blank value with the table name.
     */
    private String display="";
    /**
     * Compared with the SLAVE key in isMainTable through a call on this value, so it must be
     * non-null before isMainTable, getJsonObj4Db, createTableSql or checkFieldLength4Mysql run.
     */
    private String tableType;
    private String ownerTable;
    //按显示名索引的字段
    private Map<String, FormFieldBean> fieldMap4Display = new LinkedHashMap<String, FormFieldBean>();
    //按字段名索引的字段
    private Map<String, FormFieldBean> fieldMap4Name = new LinkedHashMap<String, FormFieldBean>();
    /**
     * Only stored and returned in the code shown.
     */
    private int tableIndex;
    /**
     * 集合
     */
    public boolean collectTable;
    
    
    
    public String getFrontTableName() {
		return frontTableName;
	}

	public void setFrontTableName(String frontTableName) {
		this.frontTableName = frontTableName;
	}

	@Override
    public String toJSON() {
    	// Concatenating with "" turns a null id into the text "null". Fields are emitted as bean
    	// objects in display-map order.
    	DataContainer dc = new DataContainer();
		dc.add("id", id + "");
		dc.add("tableName", tableName);
		dc.add("display", display);
		dc.add("tableType", tableType);
		dc.add("ownerTable", ownerTable);
		dc.add("fields", getFields());
		return dc.getJson();
	} 
    
    /**
     * Indexes the bean under both keys. Suppose two beans share a display name. The later one
     * replaces the earlier only in fieldMap4Display, while both stay in fieldMap4Name, so the two
     * maps can differ in size.
     */
    public void addFormField(FormFieldBean formFieldBean) {
        this.fieldMap4Name.put(formFieldBean.getName(), formFieldBean);
        this.fieldMap4Display.put(formFieldBean.getDisplay(), formFieldBean);
    }

    /**
     * Removes by the bean's current name and display. If either changed after the bean was added,
     * the entry under the old key stays behind.
     */
    public void delFormField(FormFieldBean formFieldBean) {
        this.fieldMap4Name.remove(formFieldBean.getName());
        this.fieldMap4Display.remove(formFieldBean.getDisplay());
    }
    
    /**
     * 删除所有字段
     */
    public void delAllFormField(){
    	this.fieldMap4Name.clear();
    	this.fieldMap4Display.clear();
    }

    /**
     * 将FormTableBean转化为Json对象以存入数据库
     * @return
     */
    public Map<String, Object> getJsonObj4Db(){
        // Five string properties are replaced by "" when null, so the stored JSON never holds null
        // for them. The "id" key is written only when an id exists.
        Map<String,Object> tableJsonObj = new HashMap<String,Object>(16);
        List<Map<String,Object>> fieldsJson = new ArrayList<Map<String,Object>>();
        String tempTableName = this.tableName==null?"":this.tableName;
        String tempDisplay = this.display==null?"":this.display;
        String tempTableType = this.tableType==null?"":this.tableType;
        String tempOwnerTable = this.ownerTable==null?"":this.ownerTable;
        String frontTabName=this.frontTableName==null?"":this.frontTableName;
        
        if(id != null){
            tableJsonObj.put("id", id + "");
        }
        
        tableJsonObj.put("tableName", tempTableName);
        tableJsonObj.put("display", tempDisplay);
        tableJsonObj.put("tableType", tempTableType);
        tableJsonObj.put("ownerTable", tempOwnerTable);
        tableJsonObj.put("frontTableName",frontTabName);
        // A main table's JSON lists its fixed master-table system columns first, all except sort,
        // followed by the user fields.
        if(this.isMainTable()){
        	for(Enums.MasterTableField e:Enums.MasterTableField.values()) {
        		if(!e.getKey().equals(Enums.MasterTableField.sort.getKey())){
        			fieldsJson.add(e.getJsonObj());
        		}
        	}
        }
        // User fields follow in display-map order. Each one serializes itself through its own
        // getJsonObj4Db.
        Iterator<Map.Entry<String, FormFieldBean>> it = this.fieldMap4Display.entrySet().iterator();
        Map.Entry<String, FormFieldBean> temp = null;
        FormFieldBean tempBean = null;
        while (it.hasNext()) {
            temp = it.next();
            tempBean = temp.getValue();
            fieldsJson.add(tempBean.getJsonObj4Db());
        }
        tableJsonObj.put("fieldInfo", fieldsJson);
        return tableJsonObj;
    }

    public Map<String,Object> getJson4export(BusinessDataBean businessDataBean, FormBean formBean) throws BusinessException{
        Map<String,Object> tableJsonMap = new HashMap<String,Object>();
        List<Map<String,Object>> fieldsMap = new ArrayList<Map<String,Object>>();
        String tempTableName = this.tableName==null?"":this.tableName;
        String tempDisplay = this.display==null?"":this.display;
        String tempTableType = this.tableType==null?"":this.tableType;
        String tempOwnerTable = this.ownerTable==null?"":this.ownerTable;
        String frontTabName=this.frontTableName==null?"":this.frontTableName;


        //导出应用时表还没有id，在克隆的表单上生成id
        if(BusinessEnums.ExportType.APPLICATION == businessDataBean.getExportType() && this.getId() == null) {

            try {
                // Reuses a form that businessDataBean already holds for this form id, and clones
                // formBean only when there is none. The clone is registered back afterwards, so
                // later tables of the same form pick up the same clone.
                FormBean cloneBean = businessDataBean.getUpgradeFormBean(formBean.getId());
                if(cloneBean == null) {
                    cloneBean = (FormBean) formBean.clone();
                }

                // Expects the cloned form to hold a table with this table's name. setIdIfNew gives
                // it an id, and that id is what the export records.
                FormTableBean cloneTableBean = cloneBean.getTableByTableName(this.getTableName());
                cloneTableBean.setIdIfNew();

                tableJsonMap.put("id", "" + cloneTableBean.getId());
                businessDataBean.addUpgradeForm(cloneBean);
            } catch (CloneNotSupportedException e) {
                // Turns a failed clone into a BusinessException with a localized message.
                throw new BusinessException(ResourceUtil.getString("com.app.export.app.clone.form.error.tips"), e);
            }
        }

        // This branch runs only when the bean has its own id, which the APPLICATION branch above
        // excludes. The clone-generated id is therefore never overwritten.
        if(id != null){
            tableJsonMap.put("id", id + "");
        }
        tableJsonMap.put("tableName", tempTableName);
        tableJsonMap.put("display", tempDisplay);
        tableJsonMap.put("tableType", tempTableType);
        tableJsonMap.put("ownerTable", tempOwnerTable);
        tableJsonMap.put("frontTableName",frontTabName);
        Iterator<Map.Entry<String, FormFieldBean>> it = this.fieldMap4Display.entrySet().iterator();
        Map.Entry<String, FormFieldBean> temp = null;
        FormFieldBean tempBean = null;
        while (it.hasNext()) {
        	temp = it.next();
        	tempBean = temp.getValue();
        	// The same export context and form are passed to every field's own export method.
        	fieldsMap.add(tempBean.getJson4export(businessDataBean, formBean));
        }
        tableJsonMap.put("fieldInfo", fieldsMap);
        return tableJsonMap;
    }
    
    /**
     * Returns null when no field has this column name.
     */
    public FormFieldBean getFieldBeanByName(String fieldName) {
        return fieldMap4Name.get(fieldName);
    }

    public FormFieldBean getFieldBeanByDisplay(String display) {
        return fieldMap4Display.get(display);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
    	// super.clone copies the map references, so both maps are rebuilt below to keep the copy
    	// from sharing them with the original.
    	FormTableBean tempFormTableBean = (FormTableBean) super.clone();
        if(null!=id){
        	tempFormTableBean.setId(id);
        }else{
        	tempFormTableBean.setId(null);
		}

        Map<String, FormFieldBean> tempFieldMap4Display = new LinkedHashMap<String, FormFieldBean>();
        Map<String, FormFieldBean> tempFieldMap4Name = new LinkedHashMap<String, FormFieldBean>();

        // Iterates the display map only, so a field hidden there by a duplicate display name is
        // not carried into the copy. Both new maps point at the same cloned instances.
        Iterator<Map.Entry<String, FormFieldBean>> it=this.fieldMap4Display.entrySet().iterator();
        Map.Entry<String, FormFieldBean> tempEntry = null;
        while(it.hasNext()) {
            tempEntry = it.next();
            FormFieldBean ffb = (FormFieldBean) tempEntry.getValue().clone();
            tempFieldMap4Display.put(tempEntry.getKey(), ffb);
            tempFieldMap4Name.put(ffb.getName(), ffb);
        }
        
        tempFormTableBean.setFieldMap4Display(tempFieldMap4Display);
        tempFormTableBean.setFieldMap4Name(tempFieldMap4Name);

        return tempFormTableBean;
    }

    /**
     * Same as clone(), except each field is copied with clone(formBean), which hands the given
     * form to the field copy.
     */
    public Object clone(FormBean formBean) throws CloneNotSupportedException {
    	FormTableBean tempFormTableBean = (FormTableBean) super.clone();
        if(null!=id){
        	tempFormTableBean.setId(id);
        }else{
        	tempFormTableBean.setId(null);
		}

        Map<String, FormFieldBean> tempFieldMap4Display = new LinkedHashMap<String, FormFieldBean>();
        Map<String, FormFieldBean> tempFieldMap4Name = new LinkedHashMap<String, FormFieldBean>();

        Iterator<Map.Entry<String, FormFieldBean>> it=this.fieldMap4Display.entrySet().iterator();
        Map.Entry<String, FormFieldBean> tempEntry = null;
        while(it.hasNext()) {
            tempEntry = it.next();
            FormFieldBean ffb = (FormFieldBean) tempEntry.getValue().clone(formBean);
            tempFieldMap4Display.put(tempEntry.getKey(), ffb);
            tempFieldMap4Name.put(ffb.getName(), ffb);
        }
        
        tempFormTableBean.setFieldMap4Display(tempFieldMap4Display);
        tempFormTableBean.setFieldMap4Name(tempFieldMap4Name);

        return tempFormTableBean;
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

    /**
     * A blank display falls back to tableName. Call setTableName first, otherwise display takes
     * whatever tableName holds, possibly null. For example, "  " with tableName "t1" gives display
     * "t1".
     */
    public void setDisplay(String display) {
        if(Strings.isBlank(display)){
            display = tableName;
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

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    /**
     * Replaces the map wholesale without touching fieldMap4Name. The caller must keep both maps
     * consistent.
     */
    public void setFieldMap4Display(Map<String, FormFieldBean> fieldMap4Display) {
        this.fieldMap4Display = fieldMap4Display;
    }

    public void setFieldMap4Name(Map<String, FormFieldBean> fieldMap4Name) {
        this.fieldMap4Name = fieldMap4Name;
    }

    /**
     * Returns the live map, so changes made through it bypass addFormField and leave fieldMap4Name
     * unchanged.
     */
    public Map<String, FormFieldBean> getFieldMap4Display() {
        return fieldMap4Display;
    }

    public Map<String, FormFieldBean> getFieldMap4Name() {
        return fieldMap4Name;
    }

    public List<FormFieldBean> getFields(){
    	// Builds a new list in display-map order. The list is new, but the beans in it are the
    	// stored ones.
    	List<FormFieldBean> fields = new ArrayList<FormFieldBean>();
    	
    	Iterator<Map.Entry<String, FormFieldBean>> it = this.fieldMap4Display.entrySet().iterator();
    	
    	while(it.hasNext()){
    		fields.add(it.next().getValue());
    	}
    	
    	return fields;
    }

    /**
     * 获得所有非常量字段的名称
     * @return
     */
    public List<String> getFieldNames(){
    	// Collects column names in display-map order, leaving out constant fields.
    	List<String> fields = new ArrayList<String>();
    	
    	Iterator<Map.Entry<String, FormFieldBean>> it = this.fieldMap4Display.entrySet().iterator();
    	
    	while(it.hasNext()){
    	    FormFieldBean field = it.next().getValue();
    		if(!field.isConstantField()) {
                fields.add(field.getName());
            }
    	}
    	
    	return fields;
    }
    
    public List<FormFieldBean> getFieldsByName(){
    	// Follows name-map order. It can include fields that the display map lost to a duplicate
    	// display name.
    	List<FormFieldBean> fields = new ArrayList<FormFieldBean>();
    	
    	Iterator<Map.Entry<String, FormFieldBean>> it = this.fieldMap4Name.entrySet().iterator();
    	
    	while(it.hasNext()){
    		fields.add(it.next().getValue());
    	}
    	
    	return fields;
    }
    
    public boolean isMainTable(){
        // Any type other than the SLAVE key, including an empty string, counts as a main table.
        if(!this.getTableType().equals(Enums.TableType.SLAVE.getKey())) {
            return true;
        }
        return false;
    }

    /**
     * 对比修改字段，设置修改、清除、部分修改、丢弃、新增字段名字的集合<br/>
     * @param cacheTable 缓存字段列表对象
     * @param publish 是否发布表单
     */
    public void compareToColumnAttr(FormTableBean cacheTable, boolean publish) {

        // Clears all five result lists first so that results from an earlier comparison do not
        // accumulate.
        getExtraMap().remove("modifyField");
        getExtraMap().remove("clearField");
        getExtraMap().remove("modifyFieldPart");
        getExtraMap().remove("newField");
        getExtraMap().remove("dropFields");

        //需要添加字段
        List<String> addFields = (List<String>)getExtraAttr("newField");
        // newField and dropFields are always created, so both exist after the call even when
        // empty. The modify, clear and part lists are created only when some field qualifies.
        if (addFields == null) {
        	addFields = new ArrayList<String>();
        	putExtraAttr("newField", addFields);
        }
        //要删除字段
        List<String> dropFields = (List<String>)getExtraAttr("dropFields");
        if (dropFields == null) {
        	dropFields = new ArrayList<String>();
        	putExtraAttr("dropFields", dropFields);
        }
        
        // This table holds the edited fields and cacheTable holds the saved ones. Fields are
        // matched by column name, not by display.
        List<FormFieldBean> editFields = getFields();
        List<FormFieldBean> cacheFields = cacheTable.getFields();
        
        for (FormFieldBean editField : editFields) {

        	FormFieldBean cacheField = cacheTable.getFieldBeanByName(editField.getName());
        	if(cacheField != null) {
                // One field can set several flags and land in several lists. A text field going
                // from varchar to decimal with a longer length sets needModify at the length check
                // and needClear at the text check.
                boolean needModify = false, needClear = false, needModifyPart = false;
                // On publish only the field type and length are compared, so needClear and
                // needModifyPart are never set on this path.
                if (publish) {
                    if (editField.getInputType().equals(cacheField.getInputType()) || !canSwitchForPublishData(cacheField, editField)) {
                        //输入类型未变或不可切换，按字段类型和长度判断
                        if (!editField.getFieldType().equals(cacheField.getFieldType()) && fieldTypeCanChange(cacheField, editField)) {
                            needModify = true;
                        }

                        // Compares via String.valueOf without normalizing, so null and "0" count
                        // as different here, unlike on the unpublished path.
                        if (!String.valueOf(editField.getFieldLength()).equals(String.valueOf(cacheField.getFieldLength())) || !String.valueOf(editField.getDigitNum()).equals(String.valueOf(cacheField.getDigitNum()))) {
                        	needModify=true;
                        }
                    } else {
                        //修改类型
                        if (editField.getFieldType().equals(cacheField.getFieldType()) || fieldTypeCanChange(cacheField, editField)) {
                            // Input type changed to one the cached type can switch to. The field
                            // is modified when its field type is unchanged or convertible.
                            needModify = true;
                        }
                    }
                } else {
                    //如果表单输入类型有变化
                    if (!editField.getInputType().equals(cacheField.getInputType())) {
                        // Three-way choice for a changed input type: full conversion means modify,
                        // partial conversion means modifyPart, and anything else clears the data.
                        if (canSwitchAllData(cacheField, editField)){
                            // 情况一 输入类型可以转化
                            needModify = true;
                        }else if(canSwitchSomeData(cacheField, editField)) {
                            // 情况二 输入类型转化部分转化
                            needModifyPart = true;
                        }else {
                            // 情况三 无法转化，清除数据
                            needClear = true;
                        }

                    } else {
                        //类型修改
                        if (!editField.getFieldType().equals(cacheField.getFieldType())) {
                            //如果可以转换，则修改类型
                            if (fieldTypeCanChange(cacheField, editField)){
                                needModify = true;
                            }
                        }

                		// null, "", "null" and "0" are all normalized to "0", so a length of null
                		// against "0" counts as unchanged.
                		String editDigit = String.valueOf(editField.getDigitNum());
                    	String cacheDigit = String.valueOf(cacheField.getDigitNum());
                    	editDigit=checkNullAndZero(editDigit)?"0":editDigit;
                    	cacheDigit=checkNullAndZero(cacheDigit)?"0":cacheDigit;
                    	String editFieldLength = editField.getFieldLength();
                    	String cacheFieldLength = cacheField.getFieldLength();
                    	editFieldLength=checkNullAndZero(editFieldLength)?"0":editFieldLength;
                    	cacheFieldLength=checkNullAndZero(cacheFieldLength)?"0":cacheFieldLength;
                    	if(!editFieldLength.equals(cacheFieldLength) || !editDigit.equals(cacheDigit)){
                            // Decimal integer digits are length minus scale. Take old 10,2, which
                            // has 8 integer digits. New 12,4 gives integralAdd 0 and digitalAdd 2,
                            // so the field is modified. New 10,4 gives integralAdd -2, so the data
                            // is cleared.
                            if(Enums.FieldType.DECIMAL.getKey().equals(editField.getFieldType())) {
                            	//计算整数位和小数位位数的变化
                            	int newFieldLength = Integer.parseInt(editFieldLength);
                            	int oldFieldLength = Integer.parseInt(cacheFieldLength);
                            	int newDigitalLength = Integer.parseInt(editDigit);
                            	int oldDigitalLength = Integer.parseInt(cacheDigit);
                            	//整数位或小数位变少时清除数据
                            	
                            	int integralAdd = (newFieldLength-newDigitalLength)-(oldFieldLength-oldDigitalLength);
                            	int digitalAdd = newDigitalLength-oldDigitalLength;
                            	
                            	if(integralAdd < 0){
                            		needClear = true;
                            	}else{
                            		if(digitalAdd < 0){
                                		needClear = true;
                                	}else{
                                		needModify = true;
                                	}
                            	}
                            }else if(Enums.FieldType.VARCHAR.getKey().equals(editField.getFieldType())){
                            	// Shrinking a varchar, for example from 200 to 100, clears the
                            	// data; growing or keeping it modifies. Length changes on any
                            	// other field type set no flag.
                            	if(Integer.parseInt(editFieldLength)<Integer.parseInt(cacheFieldLength)){
                            		needClear=true;
                            	}else{
                            		needModify=true;
                            	}
                            }
                        }
                        
                        //文本框由文本改为数字时，清除老数据
                        if(FormFieldComEnum.TEXT.getKey().equals(cacheField.getInputType())
                        		 &&FormFieldComEnum.TEXT.getKey().equals(editField.getInputType())
                                 &&Enums.FieldType.DECIMAL.getKey().equals(editField.getFieldType())
                                 &&Enums.FieldType.VARCHAR.getKey().equals(cacheField.getFieldType())){
                        	// A text input whose storage goes from varchar to decimal always
                        	// clears, even when the length check above already set needModify.
                        	needClear = true;
                        }
                    }
                    
                }

                // Names are stored unqualified here, whereas dropFields entries carry the owner
                // table prefix.
                if(needModify) {
                	List<String> modifyFields = (List<String>)getExtraAttr("modifyField");
                    if (modifyFields == null) {
                    	modifyFields = new ArrayList<String>();
                    	putExtraAttr("modifyField", modifyFields);
                    }
                	
                	modifyFields.add(editField.getName());
                }
                
                if(needClear) {
                	List<String> clearFields = (List<String>)getExtraAttr("clearField");
                    if (clearFields == null) {
                    	clearFields = new ArrayList<String>();
                    	putExtraAttr("clearField", clearFields);
                    }
                	
                	clearFields.add(editField.getName());
                }
                
                if(needModifyPart){
                	List<String> modifyPartFields = (List<String>)getExtraAttr("modifyFieldPart");
                	if(modifyPartFields == null){
                		modifyPartFields = new ArrayList<String>();
                		putExtraAttr("modifyFieldPart", modifyPartFields);
                	}
                	
                	modifyPartFields.add(editField.getName());
                }
            }else{
                // 新增字段
                addFields.add(editField.getName());
            }
        }
        
        
        
        // Second pass: any cached field with no same-named field in this table is scheduled for
        // dropping as "ownerTable.name", for example "t1.field5".
        for(FormFieldBean cacheField : cacheFields) {
        	String cacheFieldName = cacheField.getName();
        	FormFieldBean editTableField = getFieldBeanByName(cacheFieldName);
        	//需要删除的字段
        	if(editTableField == null) {
        		dropFields.add(cacheField.getOwnerTableName()+"."+cacheField.getName());
        	}
        }

    }
    
    
    private  boolean checkNullAndZero(String data){
		// Only null, "", "null" in any case and exactly "0" count. Values such as "00" or " 0" do
		// not.
		if (data == null || "".equals(data) || "null".equalsIgnoreCase(data)||"0".equals(data)) {
			return true;
		}
		return false;
	}
    
    /**
     * 全部转化
     * @param cacheField
     * @param editField
     * @return
     */
    private boolean canSwitchAllData(FormFieldBean cacheField, FormFieldBean editField){
        String cacheInputType = cacheField.getInputType();
        FormFieldComEnum formFieldComEnum = cacheField.getInputTypeEnum();
        String editInputType = editField.getInputType();
        boolean canSwitch = false;
        // A text input stored as decimal can never be fully converted to line-number input. Every
        // other case asks the cached input type's enum.
        if(FormFieldComEnum.TEXT.getKey().equals(cacheInputType)) {
            if(Enums.FieldType.DECIMAL.getKey().equals(cacheField.getFieldType())
                    && FormFieldComEnum.LINE_NUMBER.getKey().equals(editInputType)) {
                canSwitch = false;
            }else {
                // An unknown cached input type has no enum, and the result stays false.
                if(null != formFieldComEnum){
                    canSwitch = formFieldComEnum.containsTestDataAll(editInputType);
                }
            }
        }else{
            if(null != formFieldComEnum){
                canSwitch = formFieldComEnum.containsTestDataAll(editInputType);
            }
        }
        return canSwitch;
    }

    /**
     * 部分转化
     * @param cacheField
     * @param editField
     * @return
     */
    private boolean canSwitchSomeData(FormFieldBean cacheField, FormFieldBean editField){
        FormFieldComEnum formFieldComEnum = cacheField.getInputTypeEnum();
        String editInputType = editField.getInputType();
        // An unknown cached input type cannot be partially converted.
        if(null == formFieldComEnum){
            return false;
        }
        return formFieldComEnum.containsTestDataSome(editInputType);
    }
    
    private boolean canSwitchForPublishData(FormFieldBean cacheField, FormFieldBean editField){
    	String editFieldType = editField.getInputType();
    	// Passes the edited field's input type to the cached enum's containsCanSwitch. An unknown
    	// cached input type gives false.
    	FormFieldComEnum formFieldComEnum = cacheField.getInputTypeEnum();
    	if(null == formFieldComEnum){
    		return false;
    	}
		return formFieldComEnum.containsCanSwitch(editFieldType);
	}

    /**
     * 对应FieldType类型如果属性可以转换，返回true
     * @param cacheField 原始的字段属性
     * @param editField 修改后的字段属性
     * @return
     */
    private boolean fieldTypeCanChange(FormFieldBean cacheField, FormFieldBean editField) {
    	String cacheFieldType = cacheField.getFieldType();
    	String editFieldType = editField.getFieldType();
    	
    	String cacheInputType = cacheField.getInputType();
    	String editInputType = editField.getInputType();
    	
    	// Field-type changes default to allowed, with two exceptions. One is a multi-select
    	// organization input (member, account, department, post or level) going from varchar to
    	// longtext. The other is a text input staying text while its storage goes from varchar to
    	// decimal.
    	boolean result = true;
    	
    	// 多选组织类字段由varchar改为longtext、文本由varchar改为decimal时不转换
    	if((FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().equals(cacheInputType) || FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().equals(cacheInputType) || FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equals(cacheInputType)
    			|| FormFieldComEnum.EXTEND_MULTI_POST.getKey().equals(cacheInputType) || FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey().equals(cacheInputType))
    			&& Enums.FieldType.LONGTEXT.getKey().equalsIgnoreCase(editFieldType) && Enums.FieldType.VARCHAR.getKey().equalsIgnoreCase(cacheFieldType)){
    		result = false;
    	} else if(FormFieldComEnum.TEXT.getKey().equals(cacheInputType)
       		 && FormFieldComEnum.TEXT.getKey().equals(editInputType)
       		 		 && Enums.FieldType.DECIMAL.getKey().equals(editFieldType)
       		 		 && Enums.FieldType.VARCHAR.getKey().equals(cacheFieldType)){
    		result = false;
    	}
            
    	return result;

	}
    
    public String createTableSql(Dialect d) {
        // Builds CREATE TABLE in this order: the ID column, then system columns that depend on the
        // table kind, then user fields, and last the primary key on ID.
        StringBuilder sb = new StringBuilder(d.getCreateTableString()).append(' ').append(getTableName()).append(" (\r\t");

        // ID uses the same "id" type mapping that slave tables use below for formmain_id, which
        // keeps the two column types equal.
        sb.append(" ID ").append(Enums.FieldType.columnSql(d, "id", 0, 10, 0)).append(" not null").append(",\r\t");

        // Main tables get workflow state, start, approval, ratification, sort and modification
        // columns. Slave tables get only formmain_id and sort.
        if(isMainTable()) {
        	sb.append(" state ").append(d.getTypeName(Types.INTEGER,0,10,0)).append(",\r\t");
        	sb.append(" start_member_id ").append(d.getTypeName(Types.VARCHAR,25,25,0)).append(",\r\t");
        	sb.append(" start_date ").append(Enums.FieldType.columnSql(d, Enums.FieldType.DATETIME.getKey(), 0, 10, 0)).append(",\r\t");
        	sb.append(" approve_member_id ").append(d.getTypeName(Types.VARCHAR,25,25,0)).append(",\r\t");
        	sb.append(" approve_date ").append(Enums.FieldType.columnSql(d, Enums.FieldType.DATETIME.getKey(), 0, 10, 0)).append(",\r\t");
        	sb.append(" finishedflag ").append(d.getTypeName(Types.INTEGER,0,10,0)).append(",\r\t");
        	sb.append(" ratifyflag ").append(d.getTypeName(Types.INTEGER,0,10,0)).append(",\r\t");
        	sb.append(" ratify_member_id ").append(d.getTypeName(Types.VARCHAR,25,25,0)).append(",\r\t");
        	sb.append(" ratify_date ").append(Enums.FieldType.columnSql(d, Enums.FieldType.DATETIME.getKey(), 0, 10, 0)).append(",\r\t");
        	sb.append(" sort ").append(d.getTypeName(Types.INTEGER,0,10,0)).append(",\r\t");
        	sb.append(" "+Enums.MasterTableField.modify_member_id.name()+" ").append(d.getTypeName(Types.VARCHAR,25,25,0)).append(",\r\t");
        	sb.append(" "+Enums.MasterTableField.modify_date.name()+" ").append(Enums.FieldType.columnSql(d, Enums.FieldType.DATETIME.getKey(), 0, 10, 0)).append(",\r\t");
        }else {
            sb.append(" formmain_id ").append(Enums.FieldType.columnSql(d, "id", 0, 10, 0)).append(",\r\t");
            sb.append(" sort ").append(d.getTypeName(Types.INTEGER,0,10,0)).append(",\r\t");
        }

        List<FormFieldBean> list = this.getFields();
        for(FormFieldBean ffb : list) {            
        	// Constant fields are skipped and get no physical column.
        	if (ffb.isConstantField()) {
				continue;
			}
            // A missing length or scale becomes 0. Enum fields always get scale 0 whatever digit
            // count they carry.
            int length = StringUtil.checkNull(ffb.getFieldLength())?0:Integer.parseInt(ffb.getFieldLength());
            int digt = StringUtil.checkNull(ffb.getDigitNum())?0:Integer.parseInt(ffb.getDigitNum());
            digt = ffb.isEnumField()?0:digt;
            // Every column line ends with a comma, so the primary-key clause appended next can
            // follow without any special last-column handling.
            sb.append(ffb.getName()).append(" ").append(Enums.FieldType.columnSql(d, ffb.getFieldType(), length, length, digt)).append(" ,\r\t");
        }

        // Uses Hibernate's PrimaryKey to render the dialect's constraint syntax for a single ID
        // column.
        PrimaryKey pk = new PrimaryKey();
        pk.addColumn(new Column("ID"));
        sb.append(pk.sqlConstraintString(d));
        
        sb.append(')');
        return sb.toString();
    }

    public String dropTableSql(Dialect d){
        // Uses this table's name. The dialect argument does not affect the output.
        StringBuilder sb = new StringBuilder("drop table").append(' ').append(getTableName());
        return sb.toString();
    }

    /**
     * 修改字段属性
     * @param ffb
     * @param d
     * @return
     */
    public String modifyAColumnSql(FormFieldBean ffb, Dialect d) {
        StringBuilder sb = new StringBuilder();
        // Targets the field's owner table rather than this table's name.
        sb.append("alter table ");
        sb.append(ffb.getOwnerTableName()).append(" ");
        // The dialect must be a CTPDBDialect; any other Dialect throws ClassCastException at this
        // cast.
        sb.append(((CTPDBDialect)d).getModifyColumnString(ffb.getName()));
        // Unlike getAddColumnSql, a missing length is passed on as 0 with no default applied.
        int length = StringUtil.checkNull(ffb.getFieldLength())?0:Integer.parseInt(ffb.getFieldLength());
        int digt = StringUtil.checkNull(ffb.getDigitNum())?0:Integer.parseInt(ffb.getDigitNum());
        sb.append(Enums.FieldType.columnSql(d, ffb.getFieldType(), length, length, digt));
        return sb.toString();
    }
    
    /**
     * 删除字段对应的SQL语句
     * @param fieldName 需要删除的字段名
     * @return
     */
    public String dropFieldSql(String fieldName){
    	StringBuilder dropSql = new StringBuilder("ALTER TABLE ");
    	// Uses this table's name and the field name exactly as given, without quoting.
    	dropSql.append(this.getTableName()).append(" DROP  COLUMN ").append(fieldName);
    	return dropSql.toString();
    }
    
    
    public String getAddColumnSql(Dialect d,FormFieldBean ffb) {
    	StringBuilder sb = new StringBuilder("alter table ").append(ffb.getOwnerTableName()).append(" ");
    	sb.append(d.getAddColumnString()).append(' ');
	     // The column name is quoted by Hibernate's Column according to the dialect.
	     sb.append(new Column(ffb.getName()).getQuotedName(d)).append(" ");
	          
	     //长度为0时使用默认长度
	     int length = (ffb.getFieldLength()!=null&&Strings.isDigits(ffb.getFieldLength()))?Integer.parseInt(ffb.getFieldLength()):0;
	     if(length==0){
	    	 if(Enums.FieldType.DECIMAL.getKey().equals(ffb.getFieldType())){
	    		 length=20;
	    	 }else{
	    		 length=255;
	    	 }
	     }
	     // A scale that is missing or non-numeric becomes 0.
	     int digt = (ffb.getDigitNum()!=null&&Strings.isDigits(ffb.getDigitNum()))?Integer.parseInt(ffb.getDigitNum()):0;
	     sb.append(Enums.FieldType.columnSql(d, ffb.getFieldType(), length, length, digt));
	     return sb.toString();
    }
    
    /**
	 * 生成去除换行并按字段长度截取内容的SQL
	 * @param d
	 * @param formField
	 * @return
	 * @throws BusinessException
	 */
	public List<String> dealContentSplit(Dialect d, FormFieldBean formField) throws BusinessException {
		
		// Returns two updates for the field, in order: strip line feeds, then truncate to the
		// field length. The database is chosen from the runtime, not from the dialect argument.
		List<String> sqlStr= new ArrayList<String>();
		
		// A missing length becomes 0, which is then used as the truncation length.
		int length=StringUtil.checkNull(formField.getFieldLength())?0:Integer.parseInt(formField.getFieldLength());
		
		// Oracle and PostgreSQL use chr(10) and substr.
		if(ReportDBUtils.isOracleRuntime()||ReportDBUtils.isPostgreSQLRuntime()){
			sqlStr.add((new StringBuilder()).append("update ").append(formField.getOwnerTableName())
					.append(" set ").append(formField.getName())
					.append(" = ").append("replace(").append(formField.getName())
					.append(", chr(10),'')").toString());
			      
			sqlStr.add((new StringBuilder()).append("update ").append(formField.getOwnerTableName())
					.append(" set ").append(formField.getName())
					.append(" = substr(").append(formField.getName()).append(",").append(0)
					.append(",").append(length).append(")").toString());
			
		}else if(ReportDBUtils.isSQLServerRuntime()){
			// SQL Server casts to nvarchar before both replace and left.
			sqlStr.add((new StringBuilder()).append("update ").append(formField.getOwnerTableName())
					.append(" set ").append(formField.getName())
					.append(" = ").append("replace(cast(").append(formField.getName())
					.append(" as nvarchar), char(10),'')").toString());
			
			sqlStr.add("update "+formField.getOwnerTableName()+" set " +formField.getName()+ " = left(cast("+formField.getName()
			+ " as nvarchar)" +"," + length + ")");
		}else {
			// Other databases also trim leading and trailing spaces after removing line feeds.
			sqlStr.add((new StringBuilder()).append("update ").append(formField.getOwnerTableName())
					.append(" set ").append(formField.getName())
					.append(" = ").append("rtrim(ltrim(replace(").append(formField.getName())
					.append(" ,char(10),'')))").toString());
			
			sqlStr.add("update "+formField.getOwnerTableName()+" set " +formField.getName()+ " = left("+formField.getName()+"," + length + ")");
		}
		
		return sqlStr;
	}
	
	

	/**
	 * Appends four statements to s. First it adds "<name>_bak" with the new definition, then
	 * copies the data when hasData is true, then drops the original and renames the backup.
	 * Copying must come before the drop, and the drop before the rename, or the data is lost or
	 * the names clash. For example, field5 becomes field5_bak and then field5 again.
	 */
	public void getDealFieldTypeChangeSql(Dialect d,List<String> s,FormFieldBean ffb,boolean hasData) throws BusinessException {
		try {
			// Renames a clone so that the caller's bean keeps its original name.
			FormFieldBean fb = (FormFieldBean)ffb.clone();
			fb.setName(fb.getName()+"_bak");
			s.add(this.getAddColumnSql(d, fb));
			if(hasData) {
				s.add("update  "+fb.getOwnerTableName()+"  set  "+fb.getName()+" = "+ffb.getName());
			}
			s.add("alter table   "+fb.getOwnerTableName()+"  drop  column  "+ffb.getName());
			s.add("alter table   "+fb.getOwnerTableName()+"  rename  column  "+fb.getName()+"  to  "+ffb.getName()+" ");
		} catch (Exception e) {
			throw new BusinessException("oracle修改字段时clone报错",e);
		}
	}
	
	
	//集合是否启用
	public boolean isCollectTable() {
		return collectTable;
	}
	public void setCollectTable(boolean collectTable) {
		this.collectTable = collectTable;
	}
	
	public int getTableIndex() {
		return tableIndex;
	}
	public void setTableIndex(int tableIndex) {
		this.tableIndex = tableIndex;
	}
	/**
	 * 检查MYSQL表的行长度是否超出限制
	 * @return
	 */
	public boolean checkFieldLength4Mysql(){
		// Estimates the row size in bytes. A varchar or decimal of length 255 or less costs 3 per
		// character, and a decimal adds 3 per digit of scale. Datetime and timestamp cost 8. Slave
		// tables add 153. Returns false when the total exceeds the limit. A slave table with
		// varchar 100 and decimal 20,2 totals 300 + 60 + 6 + 153 = 519.
		boolean result = true;
		Long size = 0L;
		
		org.hibernate.dialect.Dialect dialect = SystemEnvironment.getDialect();
		
		// The environment's dialect must be a CTPDBDialect for this cast.
		int limit = ((CTPDBDialect)dialect).getTextLimit();
		
		// Reads fieldMap4Name values, so fields hidden from the display map by a duplicate display
		// name are still counted.
		List<FormFieldBean> fields = new ArrayList<FormFieldBean>(this.fieldMap4Name.values());
		
		// Main tables also count their fixed master-table system fields.
		if(isMainTable()){
			for(Enums.MasterTableField e:Enums.MasterTableField.values()){
				fields.add(e.getFormFieldBean());
			}
		}
		
		for(FormFieldBean field:fields){
			String fieldType = field.getFieldType();
			// Longtext fields add nothing to the estimate, and neither do types not tested below.
			if(Enums.FieldType.LONGTEXT.getKey().equalsIgnoreCase(fieldType)) {
                continue;
            }
			
			if(Enums.FieldType.DECIMAL.getKey().equals(fieldType)||Enums.FieldType.VARCHAR.getKey().equals(fieldType)){
				// The length must parse as an integer for these types; a blank value throws
				// NumberFormatException.
				int len = Integer.parseInt(field.getFieldLength());
				// Lengths above 255 add nothing for the characters, though a decimal still adds
				// its scale.
				if(len <= 255){
					size += (len*3);
				}
				
				//decimal类型另按小数位数计算长度
				if(Enums.FieldType.DECIMAL.getKey().equals(fieldType)){
					String digitNumStr=field.getDigitNum();
					if(!StringUtil.checkNull(digitNumStr)){
						size += (Integer.parseInt(digitNumStr) * 3);
					}
				}
			}else if (Enums.FieldType.TIMESTAMP.getKey().equals(fieldType) || Enums.FieldType.DATETIME.getKey().equals(fieldType)){
				size += 8;
				
			}
		}
		
		if(!isMainTable()){
			size += 153;
		}
		
		if(size>limit){
			result = false;
		}
		
		return result;
	}
	
}
