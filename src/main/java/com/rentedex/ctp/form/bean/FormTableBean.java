/*
 * Models one form table, main or sub, together with its fields, and turns it into JSON,
 * application XML, style XML and database DDL. Fields live in two insertion-ordered maps, one
 * keyed by field name and one by display name, which addFormField, delFormField and the clone
 * methods keep pointing at the same bean objects. compareToColumnAttr checks this table against an
 * older copy and records new and changed field names in the extra attributes "newField" and
 * "modifyField". addColumnSql and modifyColumnSql later read those lists, so the comparison must
 * run first. The "isNew" and "hasData" extra attributes they also read are never set in this
 * class, and only their presence is tested.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.modules.business.BizEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.report.utils.ReportDBUtils;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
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

public class FormTableBean extends BasePO{
    private static final long serialVersionUID = 1223295379081039497L;

    public static final String SUB_TABLE_INDEX="subTableIndex";
    /**
     * 表名
     */
    private String tableName;
    /**
     * Form_definition表ID，外键
     */
    private Long formId;
    /**
     * 表显示名称
     */
    private String display="";
    /**
     * 表类型
     */
    private String tableType;
    /**
     * 所属表名
     */
    private String ownerTable;
    /**
     * 所属字段名
     */
    private String ownerField;
    /**
     * 字段域
     */
    private Map<String, FormFieldBean> fieldMap4Display = new LinkedHashMap<String, FormFieldBean>();
    /**
     * Holds the same bean objects as fieldMap4Display, keyed by field name instead. If two fields
     * share a display name, the display map keeps only the later one while this map keeps both, so
     * the two maps can differ in size.
     */
    private Map<String, FormFieldBean> fieldMap4Name = new LinkedHashMap<String, FormFieldBean>();
    /**
     * 表样式
     */
    private String tableStyle="";
    /**
     * 子表顺序
     */
    private int tableIndex;
    
    /**
     * Public and also exposed through isCollectTable, getIsCollectTable and setIsCollectTable;
     * direct writes skip the setter.
     */
    public boolean isCollectTable;//是否为集合统计子表

    /**
     * 通过display获取FormFieldBean
     * @param displayName
     * @return
     */
    public FormFieldBean getFormFieldBeanByDisplayName(String displayName){
        // Returns null when no field has this display name; with duplicate display names it
        // returns the field added last.
        return this.fieldMap4Display.get(displayName);
    }
    /**
     * 通过字段名字获取FormFieldBean
     * @param fieldName
     * @return
     */
    public FormFieldBean getFormFieldBeanByFieldName(String fieldName){
        // Same lookup as getFieldBeanByName; returns null when the name is unknown.
        return this.fieldMap4Name.get(fieldName);
    }
    @Override
    public String toJSON() {
        DataContainer dc = new DataContainer();
        // String concatenation makes a null id appear as the text "null" instead of an empty
        // value.
        dc.add("id", this.id + "");
        dc.add("tableName", this.tableName);
        dc.add("display", this.display);//显示名称
        dc.add("tableType", this.tableType);//表类型
        dc.add("ownerTable", this.ownerTable);//所属表名
        dc.add("ownerField", this.ownerField);//所属字段名
        // Fields are listed in display-map insertion order, so a field hidden by a duplicate
        // display name is missing from the JSON.
        dc.add("fields", getFields());
        return dc.getJson();
    }
    
    /**
     * Registers the bean under its current name and its current display name. delFormField removes
     * by the values current at removal time, so rename or relabel a field only after removing it,
     * or its old key stays behind in one of the maps.
     */
    public void addFormField(FormFieldBean formFieldBean){
        fieldMap4Name.put(formFieldBean.getName(), formFieldBean);
        fieldMap4Display.put(formFieldBean.getDisplay(), formFieldBean);
    }
    
    public void delFormField(FormFieldBean formFieldBean){
        fieldMap4Name.remove(formFieldBean.getName());
        fieldMap4Display.remove(formFieldBean.getDisplay());
    }
    
    /**
     * Empties both maps together so they stay in step; the table's own attributes are kept.
     */
    public void delAllFormField() {
    	fieldMap4Name.clear();
    	fieldMap4Display.clear();
    }
    
    /**
     * 转换成XML
     * @param aSpace
     * @return
     */
    public String toXML4AppMain(int aSpace){
        // Each nullable attribute below is replaced by an empty string so the XML never contains
        // the word null. The id is not replaced, so a null id is written as "null".
        StringBuilder sb = new StringBuilder();
        String tempSpaceStr = " ";
        String tempTableName = (tableName == null ? "" : tableName);
        String tempDisplay = display == null ? "" : display; 
        String tempTableType = tableType == null ? "" : tableType;
        String tempOwnerTable = ownerTable == null ? "" : ownerTable;
        String tempOwnerField = ownerField == null ? "" : ownerField;
        /**
         * <Table id="" name=""  display="" tabletype="" onwertable="" onwerfield="" >
         */
        sb.append(StringUtils.space(aSpace))
        .append("<")
        .append("Table")
        .append(tempSpaceStr);
        sb.append("id").append("=").append("\"").append(id).append("\"").append(tempSpaceStr);
        sb.append("name").append("=").append("\"")
        .append(tempTableName).append("\"").append(tempSpaceStr);//表名
        sb.append("display").append("=").append("\"")
        .append(tempDisplay).append("\"").append(tempSpaceStr);//显示名称
        sb.append("tabletype").append("=").append("\"")
        .append(tempTableType).append("\"").append(tempSpaceStr);//表类型
        // The attribute names "onwertable" and "onwerfield" are written exactly as spelled here,
        // and anything that reads this XML has to use the same spelling.
        sb.append("onwertable").append("=").append("\"")
        .append(tempOwnerTable).append("\"").append(tempSpaceStr);//所属表名
        sb.append("onwerfield").append("=").append("\"")
        .append(tempOwnerField).append("\"");//所属字段名
        // >
        sb.append(">");
        // Elements are separated with CRLF, and each nesting level adds four spaces. With
        // aSpace=4, for example, Table starts at column 4, FieldList at 8 and each field at 12.
        sb.append("\r\n");
        // <FieldList>
        sb.append(StringUtils.space(aSpace + 4))
        .append("<")
        .append("FieldList")
        .append(">\r\n");
        //如果是主表
        if("".equals(tempTableType) || Enums.TableType.MASTER.getKey().equalsIgnoreCase(tempTableType)){
        	for(Enums.MasterTableField e:Enums.MasterTableField.values()){
        		if(!e.getKey().equals(Enums.MasterTableField.sort.getKey())){//sort除外
        			sb.append(StringUtils.space(aSpace + 8))
        			.append(e.getXml())
        			.append("\r\n");
        		}
        	}
        }
        //获取字段
        Iterator<Entry<String, FormFieldBean>> it = fieldMap4Display.entrySet().iterator();
        Entry<String, FormFieldBean> temp = null;
        FormFieldBean tempBean = null;
        while(it.hasNext()){
            temp = it.next();
            tempBean = temp.getValue();
            sb.append(tempBean.toXML4AppMain(aSpace + 8))
            .append("\r\n");
        }
        sb.append(StringUtils.space(aSpace + 4))
        .append("</")
        .append("FieldList")
        .append(">\r\n");
        //索引表，内容为空
        sb.append(StringUtils.space(aSpace + 4))
        .append("<")
        .append("IndexList")
        .append(">\r\n");
        sb.append(StringUtils.space(aSpace + 4))
        .append("</")
        .append("IndexList")
        .append(">\r\n");
        sb.append(StringUtils.space(aSpace))
        .append("</")
        .append("Table")
        .append(">\r\n");
        
        return sb.toString();
    }
    
    /**
     * 通过字段name获取字段bean
     * @param fieldName
     * @return
     */
    public FormFieldBean getFieldBeanByName(String fieldName){
        return this.fieldMap4Name.get(fieldName);
    }
    /**
     * 通过字段display获取字段bean
     * @param display
     * @return
     */
    public FormFieldBean getFieldBeanByDisplay(String display){
        return this.fieldMap4Display.get(display);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone gives a shallow copy, so the field maps are replaced below to keep edits on
        // the clone away from the original's fields. A null id becomes 0L on the copy.
        FormTableBean tempFormTableBean = (FormTableBean) super.clone();
        if(null != this.id){
        	tempFormTableBean.setId(this.id);
        }
        else{
        	tempFormTableBean.setId(0L);
        }
        Map<String, FormFieldBean> tempFieldMap4Display = new LinkedHashMap<String, FormFieldBean>();
        Map<String, FormFieldBean> tempFieldMap4Name = new LinkedHashMap<String, FormFieldBean>();
        Iterator<Entry<String,FormFieldBean>> it1 = this.fieldMap4Display.entrySet().iterator();
        Entry<String,FormFieldBean> tempEntry1 = null;
        while(it1.hasNext()){
            tempEntry1 = it1.next();
            // Every field is cloned once, and the same clone goes into both new maps. The name map
            // is rebuilt from the display map, so a field hidden by a duplicate display name is
            // dropped from the clone entirely.
            FormFieldBean ffb = (FormFieldBean)tempEntry1.getValue().clone();
            tempFieldMap4Display.put(tempEntry1.getKey(), ffb);
            tempFieldMap4Name.put(ffb.getName(), ffb);
        }
        tempFormTableBean.setFieldMap4Display(tempFieldMap4Display);
        tempFormTableBean.setFieldMap4Name(tempFieldMap4Name);
        //TODO 索引表的copy先不不做
        return tempFormTableBean;
    }

    /**
     * Same deep copy as clone(), except that each field is cloned with the given form bean passed
     * to its clone method.
     */
    public Object clone(FormBean formBean) throws CloneNotSupportedException {
        FormTableBean tempFormTableBean = (FormTableBean) super.clone();
        if(null != this.id){
        	tempFormTableBean.setId(this.id);
        }
        else{
        	tempFormTableBean.setId(0L);
        }
        Map<String, FormFieldBean> tempFieldMap4Display = new LinkedHashMap<String, FormFieldBean>();
        Map<String, FormFieldBean> tempFieldMap4Name = new LinkedHashMap<String, FormFieldBean>();
        Iterator<Entry<String,FormFieldBean>> it1 = this.fieldMap4Display.entrySet().iterator();
        Entry<String,FormFieldBean> tempEntry1 = null;
        while(it1.hasNext()){
            tempEntry1 = it1.next();
            FormFieldBean ffb = (FormFieldBean)tempEntry1.getValue().clone(formBean);
            tempFieldMap4Display.put(tempEntry1.getKey(), ffb);
            tempFieldMap4Name.put(ffb.getName(), ffb);
        }
        tempFormTableBean.setFieldMap4Display(tempFieldMap4Display);
        tempFormTableBean.setFieldMap4Name(tempFieldMap4Name);
        //TODO 索引表的copy先不不做
        return tempFormTableBean;
    }
    
    /**
     * 仅复制渲染需要的属性
     * @param formBean
     * @return
     * @throws CloneNotSupportedException
     */
    public Object clone4View(FormBean formBean) throws CloneNotSupportedException {
        // Unlike the other two clone methods, the id is copied as it is, so a null id stays null
        // on the copy.
        FormTableBean tempFormTableBean = (FormTableBean) super.clone();
        tempFormTableBean.setId(this.id);
        
        Map<String, FormFieldBean> tempFieldMap4Display = new LinkedHashMap<String, FormFieldBean>();
        Map<String, FormFieldBean> tempFieldMap4Name = new LinkedHashMap<String, FormFieldBean>();
        Iterator<Entry<String,FormFieldBean>> it1 = this.fieldMap4Display.entrySet().iterator();
        Entry<String,FormFieldBean> tempEntry1 = null;
        while(it1.hasNext()){
            tempEntry1 = it1.next();
            // Fields use clone4View, which according to the method's own doc copies only the
            // properties needed for rendering.
            FormFieldBean ffb = (FormFieldBean)tempEntry1.getValue().clone4View(formBean);
            tempFieldMap4Display.put(tempEntry1.getKey(), ffb);
            tempFieldMap4Name.put(ffb.getName(), ffb);
        }
        tempFormTableBean.setFieldMap4Display(tempFieldMap4Display);
        tempFormTableBean.setFieldMap4Name(tempFieldMap4Name);
        //TODO 索引表的copy先不不做
        return tempFormTableBean;
    }
    
    /**
     * Scans every field and returns one FormValidateResultBean for each problem found: formula
     * results, HR member relations without the hr plugin, map relations and map controls without
     * the map plugin, custom controls and the two extend task controls. One field can produce
     * several entries. Returns null instead of an empty list when nothing was found.
     */
    public List<FormValidateResultBean>  convertFormTableBean2RedirectJSON()throws BusinessException{
    	List<FormValidateResultBean> arrayList = new ArrayList<FormValidateResultBean>();
        List<FormFieldBean> list = getFields();
        if(list!=null && list.size() > 0){
            FormValidateResultBean formValidateBean = null;
            for(FormFieldBean formFieldBean : list){
                if(formFieldBean == null)
                    continue;
                List<FormConditionActionBean> conditionList = formFieldBean.getFormConditionList();
                if(conditionList!=null && conditionList.size() > 0){
                	 for(FormConditionActionBean conditionActionBean : conditionList){
                		 FormFormulaBean conditionFormula = conditionActionBean.getConditionFormulaBean();
                         FormFormulaBean actionFormula = conditionActionBean.getActionFormulaBean();
                         // A new map is built for each condition action, keyed by formula id. If
                         // the condition formula and the action formula share an id, the action's
                         // results replace the condition's. HashMap iteration order is not
                         // defined, so entries can come out in either order.
                         Map<Long,List<FormulaValidateResultBean>> validateMap = new HashMap<Long,List<FormulaValidateResultBean>>();
                         if(conditionFormula!=null){
                        	 validateMap.put(conditionFormula.getFormulaId(), conditionFormula.validateFormula4BizRedirect());
                         }
                         if(actionFormula!=null){
                        	 validateMap.put(actionFormula.getFormulaId(), actionFormula.validateFormula4BizRedirect());
                         }
                         for (Map.Entry<Long,List<FormulaValidateResultBean>> entry : validateMap.entrySet()){
                        	 List<FormulaValidateResultBean> allValidate = entry.getValue();
                        	 for(FormulaValidateResultBean validateResult : allValidate){
                        		 formValidateBean = new FormValidateResultBean();
                        		 // The label and type come from the field the formula result
                        		 // refers to, which can differ from the field being scanned. The
                        		 // scanned field's name goes only into the first reference.
                        		 FormFieldBean  inFormulaOrgField=validateResult.getFieldBean();
                                 formValidateBean.setResultBean(validateResult);
                                 // Every entry's display name gets a main-table or sub-table label
                                 // prefix, chosen by isMasterField, followed by the field's
                                 // display name.
                                 if(inFormulaOrgField.isMasterField()){
                                     formValidateBean.setName4Show("[" + ResourceUtil.getString("form.base.mastertable.label") + "] " + inFormulaOrgField.getDisplay());
                                 }else{
                                     formValidateBean.setName4Show("[" + ResourceUtil.getString("formoper.dupform.label") + "] " + inFormulaOrgField.getDisplay());
                                 }
                                 formValidateBean.setName4System(inFormulaOrgField.getName());
                                 formValidateBean.setType4System(inFormulaOrgField.getInputType());
                                 formValidateBean.setType4Show(FormFieldComEnum.getEnumByKey(inFormulaOrgField.getInputType()).getText());
                                 formValidateBean.setLocation4Show(BizEnums.BizRedirectInfoPosition.FormulaPlace.getName());
                                 formValidateBean.setLocation4System(String.valueOf(BizEnums.BizRedirectInfoPosition.FormulaPlace.getKey()));
                                 formValidateBean.setNeedRedirect(true);
                                 // The three references (owning field name, condition action id,
                                 // formula id) together let the UI find the exact formula to open.
                                 formValidateBean.setFirstReference(formFieldBean.getName());
                                 formValidateBean.setSecondReference(conditionActionBean.getId().toString());
                                 formValidateBean.setThirdReference(entry.getKey().toString());
                                 arrayList.add(formValidateBean);	
                        	 }
                        	 
                         }
                	 }

                }
                
                // Only relation fields that relate to member data are checked here;
                // isNeedRedirectHr decides from the shown attribute whether an entry is needed.
                if(formFieldBean.getInputType()!= null && FormFieldComEnum.RELATION.getKey().equals(formFieldBean.getInputType())
                        && formFieldBean.getFormRelation()!=null && formFieldBean.getFormRelation().getToRelationAttrType().intValue()==FormRelationEnums.ToRelationAttrType.data_relation_member.getKey()){
                		if(isNeedRedirectHr(formFieldBean.getFormRelation().getViewAttr())){
                			formValidateBean = new FormValidateResultBean();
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
                			formValidateBean.setLocation4Show(BizEnums.BizRedirectInfoPosition.DataRelationHR.getName());
                			formValidateBean.setLocation4System(String.valueOf(BizEnums.BizRedirectInfoPosition.DataRelationHR.getKey()));
                			// The enum lookup is done twice; when the view attribute has no
                			// matching enum, the shown value falls back to an empty string.
                			formValidateBean.setValue4Show(FormRelationEnums.ViewAttrValue.getEnumByKey(formFieldBean.getFormRelation().getViewAttr())!=null?FormRelationEnums.ViewAttrValue.getEnumByKey(formFieldBean.getFormRelation().getViewAttr()).getText():"");
                			formValidateBean.setValue4System(formFieldBean.getFormRelation().getViewAttr());
                			formValidateBean.setNeedRedirect(true);
                			arrayList.add(formValidateBean);	
                		}
                	
                } else if(formFieldBean.getInputType()!= null && FormFieldComEnum.RELATION.getKey().equals(formFieldBean.getInputType())){
                	if(formFieldBean.getFormRelation()!=null && formFieldBean.getFormRelation().getToRelationAttrType().intValue()==FormRelationEnums.ToRelationAttrType.data_relation_map.getKey()){
                		if(!AppContext.hasPlugin("map")){
                			formValidateBean = new FormValidateResultBean();
                			if(formFieldBean.isMasterField()){
                				formValidateBean.setName4Show("[" + ResourceUtil.getString("form.base.mastertable.label") + "] " + formFieldBean.getDisplay());
                			}else{
                				formValidateBean.setName4Show("[" + ResourceUtil.getString("formoper.dupform.label") + "] " + formFieldBean.getDisplay());
                			}
                			formValidateBean.setName4System(formFieldBean.getName());
                			formValidateBean.setType4System(formFieldBean.getInputType());
                			formValidateBean.setType4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
                			formValidateBean.setLocation4Show(BizEnums.BizRedirectInfoPosition.LBSRelationPlace.getName());
                			formValidateBean.setLocation4System(String.valueOf(BizEnums.BizRedirectInfoPosition.LBSRelationPlace.getKey()));
                			formValidateBean.setValue4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
                			formValidateBean.setValue4System(formFieldBean.getInputType());
                			formValidateBean.setNeedRedirect(true);
                			formValidateBean.setAllowClear(true);
                			arrayList.add(formValidateBean);
                			
                			
                		}
                	}
                }
                
                //自定义控件
                if(FormFieldComEnum.CUSTOM_CONTROL.getKey().equals(formFieldBean.getInputType())){
                	formValidateBean = new FormValidateResultBean();
        			if(formFieldBean.isMasterField()){
        				formValidateBean.setName4Show("[" + ResourceUtil.getString("form.base.mastertable.label") + "] " + formFieldBean.getDisplay());
        			}else{
        				formValidateBean.setName4Show("[" + ResourceUtil.getString("formoper.dupform.label") + "] " + formFieldBean.getDisplay());
        			}
        			formValidateBean.setName4System(formFieldBean.getName());
        			formValidateBean.setType4System(formFieldBean.getInputType());
        			formValidateBean.setType4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
        			formValidateBean.setLocation4Show(BizEnums.BizRedirectInfoPosition.CustomControl.getName());
        			formValidateBean.setLocation4System(String.valueOf(BizEnums.BizRedirectInfoPosition.CustomControl.getKey()));
        			formValidateBean.setValue4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
        			formValidateBean.setValue4System(formFieldBean.getInputType());
        			formValidateBean.setNeedRedirect(true);
        			formValidateBean.setAllowClear(true);
        			arrayList.add(formValidateBean);
        			
        		
                	
                	
                }
                
                //地图控件
                if(FormFieldComEnum.MAP_LOCATE.getKey().equals(formFieldBean.getInputType())||FormFieldComEnum.MAP_MARKED.getKey().equals(formFieldBean.getInputType())||FormFieldComEnum.MAP_PHOTO.getKey().equals(formFieldBean.getInputType())){
                    if(!AppContext.hasPlugin("map")){
                    	formValidateBean = new FormValidateResultBean();
            			if(formFieldBean.isMasterField()){
            				formValidateBean.setName4Show("[" + ResourceUtil.getString("form.base.mastertable.label") + "] " + formFieldBean.getDisplay());
            			}else{
            				formValidateBean.setName4Show("[" + ResourceUtil.getString("formoper.dupform.label") + "] " + formFieldBean.getDisplay());
            			}
            			formValidateBean.setName4System(formFieldBean.getName());
            			formValidateBean.setType4System(formFieldBean.getInputType());
            			formValidateBean.setType4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
            			formValidateBean.setLocation4Show(BizEnums.BizRedirectInfoPosition.LBSControl.getName());
            			formValidateBean.setLocation4System(String.valueOf(BizEnums.BizRedirectInfoPosition.LBSControl.getKey()));
            			formValidateBean.setValue4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
            			formValidateBean.setValue4System(formFieldBean.getInputType());
            			formValidateBean.setNeedRedirect(true);
            			formValidateBean.setAllowClear(true);
            			arrayList.add(formValidateBean);
                    }
                	
                }
                
                //DEE插件控件
                if(FormFieldComEnum.EXTEND_QUERYTASK.getKey().equals(formFieldBean.getInputType())||FormFieldComEnum.EXTEND_EXCHANGETASK.getKey().equals(formFieldBean.getInputType())){
                	formValidateBean = new FormValidateResultBean();
        			if(formFieldBean.isMasterField()){
        				formValidateBean.setName4Show("[" + ResourceUtil.getString("form.base.mastertable.label") + "] " + formFieldBean.getDisplay());
        			}else{
        				formValidateBean.setName4Show("[" + ResourceUtil.getString("formoper.dupform.label") + "] " + formFieldBean.getDisplay());
        			}
        			formValidateBean.setName4System(formFieldBean.getName());
        			formValidateBean.setType4System(formFieldBean.getInputType());
        			formValidateBean.setType4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
        			formValidateBean.setLocation4Show(BizEnums.BizRedirectInfoPosition.DeePlugin.getName());
        			formValidateBean.setLocation4System(String.valueOf(BizEnums.BizRedirectInfoPosition.DeePlugin.getKey()));
        			formValidateBean.setValue4Show(FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getText());
        			formValidateBean.setValue4System(formFieldBean.getInputType());
        			formValidateBean.setNeedRedirect(true);
        			formValidateBean.setAllowClear(true);
        			arrayList.add(formValidateBean);
                	
                }
                
            }

        }
        // An empty result is turned into null, so callers must check for null rather than for an
        // empty list.
        if(arrayList.size() > 0){
        	return arrayList;
        }else{
        	return null;
        }
    }
    /**
     * Returns true only when viewAttr is one of the seven listed HR attributes and the "hr" plugin
     * is absent. A null or unlisted attribute gives false, since contains simply finds no match.
     */
    private boolean isNeedRedirectHr(String viewAttr){
    	boolean isNeedRedirect = false;
    	String[] hrAttrVal = new String[]{"IDcard","workStartingDate","specialty",
    			"edulevel","position","marriage","birthplace"};
    	List<String> hrAttrList = Arrays.asList(hrAttrVal);
		if(hrAttrList.contains(viewAttr)){
			if(!AppContext.hasPlugin("hr")){
				isNeedRedirect = true;
			}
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

    /**
     * A blank display falls back to the current tableName, so call setTableName first. If
     * tableName is still null, display becomes null.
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
        // Looks up the owning form by formId through the "formApi4Cap3" bean from the application
        // context.
        FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
        return formApi4Cap3.getForm(formId);
    }

    /**
     * Replaces the map as it is, with no check against fieldMap4Name; callers must give both maps
     * the same beans, as the clone methods do.
     */
    public void setFieldMap4Display(Map<String, FormFieldBean> fieldMap4Display) {
        this.fieldMap4Display = fieldMap4Display;
    }

    public void setFieldMap4Name(Map<String, FormFieldBean> fieldMap4Name) {
        this.fieldMap4Name = fieldMap4Name;
    }

    /**
     * Builds a new list on each call in display-map order, so changing the list does not change
     * the table. Fields hidden by duplicate display names are left out.
     */
    public List<FormFieldBean> getFields() {
        List<FormFieldBean> fields = new ArrayList<FormFieldBean>();
        Iterator<Entry<String, FormFieldBean>> it = fieldMap4Display.entrySet().iterator();
        while(it.hasNext()){
            fields.add(it.next().getValue());
        }
        return fields;
    }
    
    /**
     * Same as getFields but in name-map order, and it includes every field even when display names
     * collide.
     */
    public List<FormFieldBean> getFieldsByName() {
        List<FormFieldBean> fields = new ArrayList<FormFieldBean>();
        Iterator<Entry<String, FormFieldBean>> it = fieldMap4Name.entrySet().iterator();
        while(it.hasNext()){
            fields.add(it.next().getValue());
        }
        return fields;
    }
    /**
     * 是否为主表
     * @return
     */
    public boolean isMainTable(){
        // Everything except the exact SLAVE key counts as main, and the comparison is
        // case-sensitive, unlike toXML4AppMain. tableType must be non-null before this is called.
        if(!this.getTableType().equals(Enums.TableType.SLAVE.getKey())){
            return true;
        }
        return false;
    }
    
    /**
     * 与原有表比较，记录新增、修改的字段
     * @param ftb
     */
    public void compareToColumnAttr(FormTableBean ftb){
        //找出封装表的新增字段
        List<FormFieldBean> fieldList = this.getFields();
        // ftb is the earlier version of the table. Each field here is matched by name, and any
        // field missing from ftb is added to "newField". Fields that exist only in ftb are not
        // recorded, and repeated calls add names to the same lists again.
        for(FormFieldBean ffb : fieldList){
            FormFieldBean ffb2 = ftb.getFieldBeanByName(ffb.getName());
            if(ffb2 == null){
                //新字段表信息
                @SuppressWarnings("unchecked")
				List<String> addColumns = (List<String>)this.getExtraAttr("newField");//新字段
                if(addColumns == null){
                    addColumns = new ArrayList<String>();
                    this.putExtraAttr("newField", addColumns);
                }
                addColumns.add(ffb.getName());
                continue;
            }
            //ffb2 原有字段
            boolean needModify = false;
            // A type change always counts as a modification; both field types must be non-null.
            if(!ffb.getFieldType().equals(ffb2.getFieldType())){
                needModify = true;
            }else if(ffb.getFieldType().equals(Enums.FieldType.DECIMAL.getKey())){
                // For DECIMAL, a change in length or in decimal digits counts, and a null digit
                // count is treated as "". For example, old "10"/null against new "10"/"2" compares
                // "" with "2" and marks the field modified.
                if(!ffb.getFieldLength().equals(ffb2.getFieldLength())
                        || !(ffb2.getDigitNum()==null?"":ffb2.getDigitNum()).equals(ffb.getDigitNum()==null?"":ffb.getDigitNum()) ){
                    needModify = true;
                }
            }else if(ffb.getFieldType().equals(Enums.FieldType.VARCHAR.getKey())){
                // For VARCHAR only the length matters; for other types with the same type nothing
                // is recorded.
                if(!ffb.getFieldLength().equals(ffb2.getFieldLength())){
                    needModify = true;
                }
            }
            if(needModify){
                //修改字段
                @SuppressWarnings("unchecked")
				List<String> modifyColumns = (List<String>)this.getExtraAttr("modifyField");
                if(modifyColumns == null){
                    modifyColumns = new ArrayList<String>();
                    this.putExtraAttr("modifyField", modifyColumns);
                }
                modifyColumns.add(ffb.getName());
            }
        }
    }
    
    /**
     * Builds a single CREATE TABLE statement: the ID column, then the system columns for a main
     * table or formmain_id and sort for a sub table, then one column per field in display order,
     * and finally the primary-key constraint on ID. Each column line ends with a comma, so the
     * constraint has to close the list.
     */
    public String createTableSql(Dialect d){
        StringBuilder sb = new StringBuilder(d.getCreateTableString())
        .append(' ')
        .append(getTableName())
        .append(" (\r\t");
        // The ID column type comes from Enums.FieldType.columnSql with the "id" type key, and it
        // is the only column declared not null.
        sb.append(" ID ").append(Enums.FieldType.columnSql(d, "id", 0, 10, 0)).append(" not null").append(",\r\t");
        if(isMainTable()){
            sb.append(" state ").append(d.getTypeName(Types.INTEGER,0,10, 0)).append(",\r\t");
            sb.append(" start_member_id ").append(d.getTypeName(Types.VARCHAR,25,25,0)).append(",\r\t");
            sb.append(" start_date ").append(Enums.FieldType.columnSql(d, Enums.FieldType.DATETIME.getKey(), 0, 10, 0)).append(",\r\t");
            sb.append(" approve_member_id ").append(d.getTypeName(Types.VARCHAR,25,25,0)).append(",\r\t");
            sb.append(" approve_date ").append(Enums.FieldType.columnSql(d, Enums.FieldType.DATETIME.getKey(), 0, 10, 0)).append(",\r\t");
            // 已办结
            sb.append(" finishedflag ").append(d.getTypeName(Types.INTEGER,0,10, 0)).append(",\r\t");
            // 归档
            sb.append(" ratifyflag ").append(d.getTypeName(Types.INTEGER,0,10, 0)).append(",\r\t");
            sb.append(" ratify_member_id ").append(d.getTypeName(Types.VARCHAR,25,25,0)).append(",\r\t");
            sb.append(" ratify_date ").append(Enums.FieldType.columnSql(d, Enums.FieldType.DATETIME.getKey(), 0, 10, 0)).append(",\r\t");
            sb.append(" sort ").append(d.getTypeName(Types.INTEGER,0,10, 0)).append(",\r\t");
            sb.append(" "+Enums.MasterTableField.modify_member_id.name()+" ").append(d.getTypeName(Types.VARCHAR,25,25,0)).append(",\r\t");
            sb.append(" "+Enums.MasterTableField.modify_date.name()+" ").append(Enums.FieldType.columnSql(d, Enums.FieldType.DATETIME.getKey(), 0, 10, 0)).append(",\r\t");
        }else{
            sb.append(" formmain_id ").append(Enums.FieldType.columnSql(d, "id", 0, 10, 0)).append(",\r\t");
            //子表有序
            sb.append(" sort ").append(d.getTypeName(Types.INTEGER,0,10, 0)).append(",\r\t");
        }
        List<FormFieldBean> list = getFields();
        for(FormFieldBean ffb : list){
            // An empty or null length or digit count becomes 0, and a non-numeric value throws
            // NumberFormatException. The length is passed both as length and as precision.
            int length = StringUtil.checkNull(ffb.getFieldLength()) ? 0 : Integer.parseInt(ffb.getFieldLength());
            int digt = StringUtil.checkNull(ffb.getDigitNum()) ? 0 : Integer.parseInt(ffb.getDigitNum());
            sb.append(ffb.getName()).append(" ").append(Enums.FieldType.columnSql(d, ffb.getFieldType(), length, length, digt)).append(" ,\r\t");
        }
        PrimaryKey pk = new PrimaryKey();
        pk.addColumn(new Column("ID"));
        // The constraint is built with the dialect through a Hibernate PrimaryKey with a single ID
        // column.
        sb.append(pk.sqlConstraintString(d));
        sb.append(')');
        return sb.toString();
    }
    public String dropTableSql(Dialect d){
        // Uses plain "drop table" syntax; the dialect is not used.
        StringBuilder sb = new StringBuilder("drop table").append(' ').append(getTableName());
        return sb.toString();
    }
    /**
     * Returns DDL in run order. If the "isNew" extra is present, the full CREATE comes first,
     * followed by one ALTER ... ADD for each name in "newField".
     */
    public List<String> addColumnSql(Dialect d){
        List<String> s = new ArrayList<String>();
        if(this.getExtraAttr("isNew")!=null){
            s.add(createTableSql(d));
        }
        @SuppressWarnings("unchecked")
		List<String> addColumns = (List<String>)this.getExtraAttr("newField");
        if(addColumns!=null){
            FormFieldBean ffb;
            for (String fieldName : addColumns) {
                // Each recorded name must still be a field of this table; a name removed after
                // compareToColumnAttr gives a null bean and fails in getAddColumnSql.
                ffb = this.getFieldBeanByName(fieldName);
                s.add(getAddColumnSql(d, ffb));
            }
        }
        return s;
    }

    /**
     * Builds ALTER TABLE ... ADD for one field on the field's own owner table name, with the
     * column name quoted by the dialect. A missing, non-digit or zero length defaults to 20 for
     * DECIMAL and 255 for every other type. For example, a VARCHAR with length "" is added as
     * length 255.
     */
    private String getAddColumnSql(Dialect d,FormFieldBean ffb){
        StringBuilder sb = new StringBuilder("alter table ").append(ffb.getOwnerTableName()).append(" ");
        sb.append(d.getAddColumnString()).append(' ');
        sb.append(new Column(ffb.getName()).getQuotedName(d)).append(" ");
        int length = ffb.getFieldLength()!=null && Strings.isDigits(ffb.getFieldLength())?Integer.parseInt(ffb.getFieldLength()):0;
        if(length == 0){
            if(Enums.FieldType.DECIMAL.getKey().equals(ffb.getFieldType())){
                length = 20;
            }else{
                length = 255;
            }
        }
        // The digit count is 0 when missing or non-digit, and it matters only for types whose
        // column SQL uses it.
        int digt = ffb.getDigitNum()!=null && Strings.isDigits(ffb.getDigitNum())?Integer.parseInt(ffb.getDigitNum()):0;
        sb.append(Enums.FieldType.columnSql(d, ffb.getFieldType(), length, length, digt));
        return sb.toString();
    }
    
    /**
     * Turns the names in "modifyField" into DDL that depends on the database running at runtime.
     * Oracle, PostgreSQL and DM add a "_bak" copy column, copy the data, drop the original and
     * rename the copy back. SQL Server drops and re-adds the column when it holds no data, and
     * alters it in place otherwise. Any other database alters in place.
     */
    public List<String> modifyColumnSql(Dialect d) throws BusinessException{
        @SuppressWarnings("unchecked")
		List<String> modifyColumns = (List<String>)this.getExtraAttr("modifyField");
        List<String> s = new ArrayList<String>();
        if(modifyColumns!=null){
            String fieldName;
            FormFieldBean ffb;
            FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
            // Only whether "hasData" is present matters; its value is never read.
            Object hasData = this.getExtraAttr("hasData");
            for (Iterator<String> iter = modifyColumns.iterator(); iter.hasNext();) {
                fieldName = iter.next();
                ffb = this.getFieldBeanByName(fieldName);
                if(ReportDBUtils.isOracleRuntime() || ReportDBUtils.isPostgreSQLRuntime()){
                    try{
                        // The copy gets the "_bak" name, so the bean in this table keeps its real
                        // name. For example, field0001 goes through field0001_bak.
                        FormFieldBean fb = (FormFieldBean)ffb.clone();
                        fb.setName(fb.getName()+"_bak");
                        s.add(getAddColumnSql(d, fb));
                        if(hasData!=null){
	                        // The copy UPDATE is added only when the count for the column is
	                        // non-zero. Any failure, including SQLException from the count, is
	                        // wrapped in the catch below.
	                        int count = formApi4Cap3.selectRecordCount(ffb.getOwnerTableName(), ffb.getName());
	                        if(count!=0)
	                        	s.add("update  "+fb.getOwnerTableName()+"  set  " + fb.getName() + " = " + ffb.getName() );
                        }
                        // The drop has to follow the copy and come before the rename, or the
                        // rename would hit the existing column name.
                        s.add("ALTER TABLE   " + fb.getOwnerTableName() + "  drop  column  " + ffb.getName() );
                        s.add("ALTER TABLE   " + fb.getOwnerTableName() + "  rename  column  " + fb.getName() +"  to  "+ ffb.getName() +" " );
                    }catch(Exception e){
                        throw new BusinessException("oracle修改字段时clone报错", e);
                    }
                }else if(ReportDBUtils.isSQLServerRuntime()){
                    //修改字段前先查询该字段是否有值，没有值则删除后重新添加，有值则直接修改。
                    if(hasData != null){
                    	int fieldHashData = 0;
						try {
							// The SQLException is turned into a BusinessException that carries
							// only the field name; the original exception is not attached.
							fieldHashData = formApi4Cap3.selectRecordCount(ffb.getOwnerTableName(), fieldName);
						} catch (SQLException e) {
							throw new BusinessException("查询字段是否有值出现异常！"+fieldName);
						}
                    	// A count of zero means no data is lost, so dropping and re-adding with
                    	// the default length rules is used here instead of an in-place change.
                    	if(fieldHashData == 0){//----------------------没有数据-------------
                    		s.add("ALTER TABLE   " + ffb.getOwnerTableName() + "  drop  column  " + ffb.getName() );
                    		s.add(getAddColumnSql(d, ffb));
                    	}else{//---------------有数据------------
                    		s.add(modifyAColumnSql(ffb,d));
                    	}
                    }else{//没数据直接删除后重新添加字段
                    	s.add("ALTER TABLE   " + ffb.getOwnerTableName() + "  drop  column  " + ffb.getName() );
                		s.add(getAddColumnSql(d, ffb));
                    }
                }else if (ReportDBUtils.isDMSQLRuntime()) {
                	try{
                        FormFieldBean fb = (FormFieldBean)ffb.clone();
                        fb.setName(fb.getName()+"_bak");
                        s.add(getAddColumnSql(d, fb));
                        if(hasData!=null){
                        	// Unlike Oracle and PostgreSQL, DM copies whenever "hasData" is
                        	// present, without counting first, and renames with DM's "alter column
                        	// ... rename to" syntax.
                        	s.add("update  "+fb.getOwnerTableName()+"  set  " + fb.getName() + " = " + ffb.getName() );
                        }
                        s.add("ALTER TABLE   " + fb.getOwnerTableName() + "  drop  column  " + ffb.getName() );
                        s.add("ALTER TABLE   " + fb.getOwnerTableName() + " alter column  " + fb.getName() +" rename to  "+ ffb.getName() +" " );
                    }catch(Exception e){
                        throw new BusinessException("oracle修改字段时clone报错", e);
                    }
                }
                else{
                    s.add(modifyAColumnSql(ffb, d));
                }
            }
        }
        return s;
    }
    
    /**
     * Casts the dialect to CTPDBDialect to get the modify-column clause, so the dialect passed in
     * must be that type. Unlike getAddColumnSql, an empty length stays 0 instead of getting a
     * default.
     */
    private String modifyAColumnSql(FormFieldBean ffb, Dialect d){
        StringBuilder sb = new StringBuilder();
        sb.append("alter table ");
        sb.append(ffb.getOwnerTableName()).append(" ");
        sb.append(((CTPDBDialect)d).getModifyColumnString(ffb.getName()));
        int length = StringUtil.checkNull(ffb.getFieldLength()) ? 0 : Integer.parseInt(ffb.getFieldLength());
        int digt = StringUtil.checkNull(ffb.getDigitNum()) ? 0 : Integer.parseInt(ffb.getDigitNum());
        sb.append(Enums.FieldType.columnSql(d, ffb.getFieldType(), length, length, digt));
        return sb.toString();
    }

    /**
     * Reads the trimmed VALUE text as the table style, then gives each FIELDSTYLE element to the
     * field whose name matches the element's converted name attribute. Names with no matching
     * field are skipped, and every FIELDSTYLE must have a name attribute.
     */
    public void loadTalbeStyle(Element element) {
        Element e = element.element("VALUE");
        if (e != null) {
            this.setTableStyle(e.getTextTrim());
        }
        e = element.element("FIELDSTYLES");
        if (e != null) {
            @SuppressWarnings("unchecked")
			List<Element> elementList = e.elements("FIELDSTYLE");
            if (Strings.isNotEmpty(elementList)) {
                for (Element e1 : elementList) {
                    Attribute att = e1.attribute("name");
                    // The name attribute goes through FormCharset's selfXML2JDK conversion before
                    // the lookup, so the map key is compared with the converted value.
                    String fieldName = FormCharset.getInstance().selfXML2JDK(att.getValue());
                    FormFieldBean fieldBean = this.getFieldBeanByName(fieldName);
                    if (fieldBean != null) {
                        fieldBean.loadFieldStyle(e1);
                    }
                }
            }
        }
    }

    
	public boolean isCollectTable() {
		return isCollectTable;
	}
	/**
	 * Getter named for the isCollectTable property, giving the same value as isCollectTable().
	 */
	public boolean getIsCollectTable() {
		return isCollectTable();
	}
	public void setIsCollectTable(boolean isCollectTable) {
		this.isCollectTable = isCollectTable;
	}
	/**
	 * Writes the table name, the style as CDATA and one FIELDSTYLE per field in name-map order
	 * into the element passed in. The method returns null, so callers must keep using their own
	 * element.
	 */
	public Element getTableStyleXML(Element element) {
        element.addAttribute("name",  this.getTableName());
        Element value = element.addElement("VALUE");
        value.addCDATA(this.getTableStyle());

        Element fieldStyles = element.addElement("FIELDSTYLES");
        for (Map.Entry<String, FormFieldBean> et : this.fieldMap4Name.entrySet()) {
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
	/**
	 * Order of a sub table among its form's tables; it is only stored and returned here.
	 */
	public int getTableIndex() {
		return tableIndex;
	}
	public void setTableIndex(int tableIndex) {
		this.tableIndex = tableIndex;
	}
}
