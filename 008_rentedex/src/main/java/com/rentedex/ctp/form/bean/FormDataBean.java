/*
 * Holds one row of form data as an ordered map from field name to value, bound to the table
 * definition in formTable. The constructors call initData, which assigns the row id and fills
 * values either from field-permission defaults (running relation and calculation handlers for
 * fields that change) or from a supplied map. Every write goes through addFieldValue, which trims
 * or clamps values to the field definition, stores them in database form and keeps the
 * per-formula-type parameter caches in calculateParam current. getFormulaMap builds those caches
 * lazily from the current values, while checkData, isEmpty and toJSON read or clean the same map.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.ToRelationAttrType;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;

import www.seeyon.com.utils.UUIDUtil;

/**
 * 每行数据
 */
public class FormDataBean extends BasePO
{
  private static final long    serialVersionUID = 4399356935032620911L;
  private static final Logger  LOGGER           = Logger.getLogger(FormDataBean.class);
  /**
   * Table definition used to look up field beans; addFieldValue dereferences it on every write, so
   * it must be set before any value is added, including the id written by setId.
   */
  public FormTableBean         formTable        = null;
  /**
   * Insertion-ordered so that getRowData and toJSON return fields in the order they were first
   * added.
   */
  private Map<String, Object>  dataValue        = new LinkedHashMap<String, Object>();
  //按公式类型缓存的公式、条件参数
  protected Map<String, Map<String, Object>> calculateParam = new HashMap<String, Map<String, Object>>();

  public FormDataBean()
  {

  }
  
  /**
   * Empty hook that initData calls after the id is set and before any field values are filled.
   */
  protected void init(){
    
  }

  /**
   * The row starts from an empty map, so with a permission view every field value comes from the
   * permission defaults.
   */
  public FormDataBean(FormAuthViewBean formAuthViewBean, FormTableBean formTable, boolean... fillNull)
  {
    this.formTable = formTable;
    initData(formAuthViewBean, fillNull);
  }
  
  /**
   * 构造方法
   * @param formAuthViewBean    权限
   * @param formTable           表单表
   * @param masterBean          主表对象
   * @param fillNull            是否用空值补全
   */
  public FormDataBean(FormAuthViewBean formAuthViewBean, FormTableBean formTable, FormDataMasterBean masterBean, boolean... fillNull) {
	    this.formTable = formTable;
	    initData(formAuthViewBean, masterBean, fillNull);
  }

  public FormDataBean(Map<String, Object> dataValue, FormTableBean formTable, boolean... fillNull)
  {
    // The caller's map is used as the row storage itself, so later changes through this bean are
    // visible to whoever holds that map.
    this.dataValue = dataValue;
    this.formTable = formTable;
    FormAuthViewBean auth = null;
    initData(auth, fillNull);
    
    // Runs after initData so unknown keys are dropped and every known field is converted to
    // front-submit and then database form.
    checkData(formTable);
  }

  public void initData(FormAuthViewBean formAuthViewBean,FormDataMasterBean masterData, boolean... fillNull)
  {
    // Reuses an id already present in the data map, otherwise generates a new one; setId also
    // writes the id back into the map under "id".
    if (StringUtil.checkNull(String.valueOf(dataValue.get("id"))))
    {
      setId(UUIDUtil.getUUIDLong());
    }
    else
    {
      setId(Long.parseLong(String.valueOf(dataValue.get("id"))));
    }
    
    init();
    
    if (formAuthViewBean != null)
    {
    	
      // The thread context flag "isNew" marks a create action; any value other than "true",
      // ignoring case, is treated as editing an existing row.
      Object obj = AppContext.getThreadContext("isNew");
      //是否有创建动作
      boolean isNew = false;
      if (StringUtil.checkNull(String.valueOf(obj)) == false && "true".equalsIgnoreCase(String.valueOf(obj)))
      {
        isNew = true;
        // A new sub row needs its master's constant fields set; when the row has no master yet but
        // one is passed in, the row is attached to it, and only if the master has no sub list for
        // this table is it registered as that table's first row and sorted.
        if(this instanceof FormDataSubBean){
        	if(((FormDataSubBean)this).getMasterData()!=null){
        		((FormDataSubBean)this).getMasterData().setConstantFieldValue();
        	}else if(masterData!=null){
        		masterData.setConstantFieldValue();
        		((FormDataSubBean)this).setMasterData(masterData);
        		if(masterData.getSubData(((FormDataSubBean) this).getFormTable().getTableName()) == null) {
        	  		List<FormDataSubBean> valueList = new ArrayList<FormDataSubBean>();
	      	  		((FormDataSubBean) this).setFormmainId(masterData.getId());
	      	  		valueList.add((FormDataSubBean) this);
	      	  		masterData.addSubData(((FormDataSubBean) this).getFormTable().getTableName(), (FormDataSubBean) this);
	      	  		masterData.refreshSort(valueList);
          		}
        	}
        }else{
        	((FormDataMasterBean)this).setConstantFieldValue();
        }
      }

      List<FormFieldBean> changedField = null;
      
      // Each non-constant field gets a value: the permission's first configured value when it is
      // marked init-to-empty, or when it has a default, the row has no value, access is set and
      // not design and the default is not a serial number; otherwise the existing value is kept.
      for (FormFieldBean formFieldBean : formTable.getFields())
      {
        // 常量字段不执行改变
        if(formFieldBean.isConstantField()){
          continue;
        }
        
        FormAuthViewFieldBean authViewField = formAuthViewBean.getFormAuthorizationField(formFieldBean.getName());
        Object defaultValue = dataValue.get(formFieldBean.getName());
        //如果是初始化为空则按权限表原始配置处理
        boolean isDefaultVal = false;
        if (authViewField !=null && authViewField.getIsInitNull()==1){
          String[] vstrs = authViewField.getValue();
          if(vstrs != null && vstrs.length>0){
            defaultValue = vstrs[0];
            isDefaultVal = true;
          }
        }else if(authViewField != null && authViewField.getDefaultValue() != null && defaultValue == null){
	        if(authViewField != null 
	        		&& Strings.isNotBlank(authViewField.getAccess()) && !authViewField.getAccess().equals(Enums.FieldAccessType.design.getKey()) && !authViewField.isSerialNumberDefaultValue()){
	          String[] vstrs = authViewField.getValue();
	          if(vstrs != null && vstrs.length>0){
	            defaultValue = vstrs[0];
	            isDefaultVal = true;
	          }
	        }
        }
        // Read before the write so that a permission default which actually changes the stored
        // value, compared as strings, can be recorded for the relation and calculation handling
        // below.
        Object oldVal = getFieldValue(formFieldBean.getName());
        Object newVal = formFieldBean.getDefaultVal4Db(defaultValue);
        addFieldValue(formFieldBean.getName(), newVal);
        if(isDefaultVal){
          if(changedField == null)changedField = new ArrayList<FormFieldBean>();
          
          if(!String.valueOf(oldVal).equals(String.valueOf(newVal)))changedField.add(formFieldBean);
        }
      }
      
      if (changedField != null){
        FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        FormRelationManager formRelationManager = (FormRelationManager) AppContext.getBean("formRelationManager");
        FormDataManager formDataManager =  (FormDataManager) AppContext.getBean("formDataManager");
        
        if(this.formTable.getFormId() != null){
          FormBean form = formCacheManager.getForm(this.formTable.getFormId());
          // Sub rows pass their own id to the handlers and master rows pass 0; every handler for a
          // sub row is skipped while the row has no master.
          boolean isMaster = !(this instanceof FormDataSubBean);
          
          for(FormFieldBean field : changedField){
            try {
              //判断本次变化字段上是否有扩展项则处理此扩展项内容
              if (field.getInputType().equalsIgnoreCase(FormFieldComEnum.EXTEND_MEMBER.getKey())) {
                if(!isMaster){
                  if(((FormDataSubBean)this).getMasterData() != null){
                    //如果表单是修改状态 需要清除原有设置数据
                      formRelationManager.dealOrgRelation(field, form,formAuthViewBean, ((FormDataSubBean)this).getMasterData(), null, null, ToRelationAttrType.data_relation_member,true,true);
                  }
                }else{
                  //如果表单是修改状态 需要清除原有设置数据
                  formRelationManager.dealOrgRelation(field, form,formAuthViewBean, (FormDataMasterBean)this, null, null, ToRelationAttrType.data_relation_member,true,true);
                }
              } else if (field.getInputType().equalsIgnoreCase(FormFieldComEnum.EXTEND_DEPARTMENT.getKey())) {
                if(!isMaster){
                  if(((FormDataSubBean)this).getMasterData() != null){
                    //如果表单是修改状态 需要清除原有设置数据
                      formRelationManager.dealOrgRelation(field, form,formAuthViewBean, ((FormDataSubBean)this).getMasterData(), null, null, ToRelationAttrType.data_relation_department,true,true);
                  }
                }else{
                  //如果表单是修改状态 需要清除原有设置数据
                  formRelationManager.dealOrgRelation(field, form,formAuthViewBean, (FormDataMasterBean)this, null, null, ToRelationAttrType.data_relation_department,true,true);
                }
              } else if (field.getInputType().equalsIgnoreCase(FormFieldComEnum.MAP_MARKED.getKey())) {
                if(!isMaster){
                  if(((FormDataSubBean)this).getMasterData() != null){
                    //如果表单是修改状态 需要清除原有设置数据
                      formRelationManager.dealOrgRelation(field, form,formAuthViewBean, ((FormDataSubBean)this).getMasterData(), null, null, ToRelationAttrType.data_relation_map,true,true);
                  }
                }else{
                  //如果表单是修改状态 需要清除原有设置数据
                  formRelationManager.dealOrgRelation(field, form,formAuthViewBean, (FormDataMasterBean)this, null, null, ToRelationAttrType.data_relation_map,true,true);
                }
              } else if(field.getInputType().equalsIgnoreCase(FormFieldComEnum.SELECT.getKey())){
                List<FormRelation> relations = form.getEnumRelationByParent(field);
                // The selected enum id drives each enum relation whose parent is this field; an
                // empty select value is passed as 0.
                Long enumId = 0l;
                if(StringUtil.checkNull(String.valueOf(getFieldValue(field.getName()))) == false){
                  enumId = Long.parseLong(String.valueOf(getFieldValue(field.getName())));
                }
                for(FormRelation relation : relations){
                  if(!isMaster){
                    if(((FormDataSubBean)this).getMasterData() != null){
                      formRelationManager.dealEnumRelation(form, ((FormDataSubBean)this).getMasterData(), formAuthViewBean,relation,this.getId(),null,enumId, 1);
                    }
                  }else{
                    formRelationManager.dealEnumRelation(form, (FormDataMasterBean)this, formAuthViewBean,relation,0l,null,enumId, 1);
                  }
                }
              }
              // When editing, calculations run only when the field belongs to this row's own table
              // (sub field on a sub row, master field on a master row), and condition fields also
              // trigger system relations; on create, only condition fields trigger
              // calcAllWithFieldIn, with its last flag false.
              if(!isNew){
                if(field.isInCalculate()){
                  //如果字段是calculate，执行本字段属于自身表的计算，而且只执行表达式中有字段在本字段的自身表发生变化的计算
                  if(!isMaster){
                    if(!field.isMasterField()){
                      if(((FormDataSubBean)this).getMasterData() != null){
                        formDataManager.calcAllWithFieldIn(form, field,((FormDataSubBean)this).getMasterData(),this.getId(),null,formAuthViewBean,false,true);
                      }
                    }
                  }else{
                    if(field.isMasterField()){
                      formDataManager.calcAllWithFieldIn(form, field, (FormDataMasterBean)this,0l,null,formAuthViewBean,false,true);
                    }
                  }
                }
                if(field.isInCondition()){
                  if(!isMaster){
                    if(((FormDataSubBean)this).getMasterData() != null){
                      formDataManager.dealSysRelation(form, ((FormDataSubBean)this).getMasterData(),field,formAuthViewBean,this.getId());
                    }
                  }else{
                    formDataManager.dealSysRelation(form, (FormDataMasterBean)this,field,formAuthViewBean,0l);
                  }
                }
              }else{
                if(field.isInCondition()){
                  if(!isMaster){
                    if(((FormDataSubBean)this).getMasterData() != null){
                      formDataManager.calcAllWithFieldIn(form, field,((FormDataSubBean)this).getMasterData(),this.getId(),null,formAuthViewBean,false,false);
                    }
                  }else{
                    formDataManager.calcAllWithFieldIn(form, field,(FormDataMasterBean)this,0l,null,formAuthViewBean,false,false);
                  }
                }
              }
            } catch (Exception e) {
              // A failure is logged per field, so the remaining changed fields are still
              // processed.
              LOGGER.error(e.getMessage(), e);
            }
          }
        }
      }
      
    }
    else
    {
      List<FormFieldBean> fields = formTable.getFields();
      for (FormFieldBean formFieldBean : fields)
      {
        // Without a permission view only keys already in the map are converted; constant fields
        // and missing keys are skipped, and fillNull decides whether absent fields get default
        // values.
        if(formFieldBean.isConstantField() || dataValue==null || !dataValue.containsKey(formFieldBean
            .getName()))
        {
          continue;
        }
        try {
          addFieldValue(formFieldBean.getName(), formFieldBean.getDefaultVal4Db(dataValue
              .get(formFieldBean.getName())));
        } catch(Exception e) {
          String err = ResourceUtil.getString("form.input.addFieldValue.error");
          // The error names the field and its raw value, and the RuntimeException stops
          // construction of the row.
          err += " 问题字段"+formFieldBean.getName()+" 值："+dataValue.get(formFieldBean
              .getName());
          LOGGER.error(err);
          LOGGER.error(e.getMessage(), e);
          throw new RuntimeException(err, e);
        }
      }
      //仅在显式要求时用空值补全
      if (fillNull != null && fillNull.length > 0 && fillNull[0]){
        fillNullValue();
      }
    }
  }
  /**
   * Same as the three-argument form with no master row, so a sub row created this way is not
   * attached to any master.
   */
  public void initData(FormAuthViewBean formAuthViewBean, boolean... fillNull){
	  this.initData(formAuthViewBean, null, fillNull);
  }
  
  /**
   * Adds the field's null default for each table field absent from the map; keys already present,
   * even with a null value, are left as they are.
   */
  public void fillNullValue(){
    if(formTable!=null && dataValue!=null){
      List<FormFieldBean> fields = formTable.getFields();
      for(FormFieldBean field : fields){
        if(!dataValue.containsKey(field.getName())){
          addFieldValue(field.getName(), field.getDefaultVal4Db(null));
        }
      }
    }
  }
  
  public Object getFieldValue(String fieldName){
    Object fieldValue = dataValue.get(fieldName);
    return fieldValue;
  }

  /**
   * Writes each entry through the single-field path, then runs checkData over the whole row, which
   * also drops keys that are neither table fields nor system fields.
   */
  public void addFieldValue(Map<String, Object> dataMap)
  {
    for (Entry<String, Object> entity : dataMap.entrySet())
    {
      addFieldValue(entity.getKey(), entity.getValue());
    }
    
    checkData(formTable);
  }
  
  public void addFieldValue(String fieldName, Object fieldValue){
    // The flag is set for OUTWRITE fields and passed on to the three-argument form.
    boolean checkLength = false;
    FormFieldBean field = this.getFormTable().getFieldBeanByName(fieldName);
    if(field !=null && field.getInputTypeEnum() ==FormFieldComEnum.OUTWRITE){
      checkLength = true;
    }
    addFieldValue(fieldName, fieldValue, checkLength);
  }
  
  
  public void addFieldValue(String fieldName, Object fieldValue, boolean checkLength)
  {
    // The previous value is kept so the formula caches are refreshed only when the value actually
    // changes.
    Object oldVal = dataValue.get(fieldName);
    FormFieldBean field = this.getFormTable().getFieldBeanByName(fieldName);
    if (fieldValue != null && field != null)
    {
      try
      {
        if (field.getFieldType().equals(Enums.FieldType.VARCHAR.getKey()))
        {
          // Plain text, label, textarea and text-type outwrite fields are cut to the field's
          // maximum length; only String values are cut.
          if (field.getInputType().equals(FormFieldComEnum.TEXT.getKey())
              || field.getInputType().equals(FormFieldComEnum.LABLE.getKey())
              || field.getInputType().equals(FormFieldComEnum.TEXTAREA.getKey())
              || field.getOutwriteFieldInputType() == FormFieldComEnum.TEXT)
          {
            if (fieldValue instanceof String)
            {
              fieldValue = FormUtil.subStringByFieldLength((String) fieldValue, field.getMaxLength());
            }
          }
          else if (field.getInputTypeEnum().isMultiOrg() || field.getOutwriteFieldInputType().isMultiOrg())
          {
            // Multi-organization values are comma-separated ids trimmed to the allowed count, e.g.
            // "11,22,33" with a limit of 2 becomes "11,22".
            String[] orgIdStrs = String.valueOf(fieldValue).split(",");
            int orgSize = orgIdStrs.length;
            int maxOrgSize = FormFieldComEnum.getMaxOrgSize(field);
            if (orgSize > maxOrgSize)
            {
              StringBuffer sb = new StringBuffer("");
              for (int i = 0; i < maxOrgSize; i++)
              {
                sb.append(orgIdStrs[i]);
                if (i != maxOrgSize - 1)
                {
                  sb.append(",");
                }
              }
              LOGGER.info("截取字段值：" + fieldName + " " + fieldValue + "->" + sb.toString());
              fieldValue = sb.toString();
            }
          }
        }
        else if (field.getFieldType().equals(Enums.FieldType.DECIMAL.getKey()))
        {
          try
          {
            // Select and radio fields store enum ids in decimal columns, so they are exempt from
            // the range clamp.
            if (!field.findRealFieldBean().getInputType().equals(FormFieldComEnum.SELECT.getKey())
                && !field.findRealFieldBean().getInputType().equals(FormFieldComEnum.RADIO.getKey()))
            {
              int maxLength = field.getMaxLength();
              int digitNum = 0;
              if (Strings.isNotBlank(field.getDigitNum()))
              {
                digitNum = Integer.parseInt(field.getDigitNum());
                // The integer part's length is the total length minus the decimal places, e.g.
                // length 10 with 2 digits allows 8 integer digits; a value over the maximum is
                // replaced by the largest value those digits allow.
                maxLength = maxLength - digitNum;
              }
              boolean retMax = field.isBiggerThanMaxDecimal(fieldValue);
              if (retMax)
              {
                LOGGER.info("截取字段值：" + fieldName + " " + fieldValue + "->" + fieldValue);
                fieldValue = new BigDecimal(FormulaUtil.getMaxDecimal(maxLength, digitNum));
              }
            }
          }
          catch (BusinessException e)
          {
            LOGGER.error(e.getMessage(), e);
          }
        }
      }
      catch (NumberFormatException e)
      {
        LOGGER.error(e.getMessage(), e);
      }
    }
    // Fields known to the table are stored in database form; unknown names such as "id" are stored
    // unchanged.
    if(field!=null){
      dataValue.put(fieldName, field.getDefaultVal4Db(fieldValue));
    }else{
      dataValue.put(fieldName, fieldValue);
    }
    try
    {
      // String comparison alone would treat null and the text "null" as equal, so the two null
      // checks catch a value appearing or disappearing.
      if (!String.valueOf(oldVal).equals(String.valueOf(fieldValue))
          || (oldVal == null && fieldValue != null)
          || (oldVal != null && fieldValue == null))
      {
        // Each of the five formula types is refreshed, but refreshCalculateMap returns at once for
        // any type whose cache has not been built yet.
        refreshCalculateMap(fieldName, dataValue.get(fieldName), "formulaType_number");
        refreshCalculateMap(fieldName, dataValue.get(fieldName), "formulaType_varchar");
        refreshCalculateMap(fieldName, dataValue.get(fieldName), "formulaType_date");
        refreshCalculateMap(fieldName, dataValue.get(fieldName), "formulaType_datetime");
        refreshCalculateMap(fieldName, dataValue.get(fieldName), "componentType_condition");
      }
    }
    catch (BusinessException e)
    {
      LOGGER.error(e.getMessage(), e);
    }
  }
  
  

  /**
   * Removes the name from every built formula cache as well as from the row, and returns the row's
   * previous value or null.
   */
  public Object removeFieldValue(String fname){
    Iterator<String> it = calculateParam.keySet().iterator();
    while(it.hasNext()){
      Map<String, Object> m = calculateParam.get(it.next());
      if(m!=null){
        m.remove(fname);
      }
    }
    return dataValue.remove(fname);
  }
  
  /**
   * 刷新公式、条件参数Map
   * @param fname
   * @param fval
   * @param formulaType
   * @throws BusinessException
   */
  private void refreshCalculateMap(String fname, Object fval, String formulaType) throws BusinessException
  {
    // Caches are built only by getFormulaMap; before that there is nothing to keep current.
    Map<String, Object> params = calculateParam.get(formulaType);
    if (params == null)
    {
      return;
    }
    FormFieldBean field = formTable.getFieldBeanByName(fname);
    if (field != null && !field.isConstantField())
    {
      // Table fields store the value that their real field bean converts for this formula type.
      params.put(field.getName(), field.findRealFieldBean().getFormulaValue(fval, formulaType));
    }
    else if (formulaType.equals("formulaType_varchar"))
    {
      // System member-id columns are shown in text formulas as the member's name, or "" when the
      // id is empty or no member is found; a lookup failure is raised as BusinessException.
      if (fname.equals(Enums.MasterTableField.start_member_id.getKey())
          || fname.equals(Enums.MasterTableField.modify_member_id.getKey())
          || fname.equals(Enums.MasterTableField.approve_member_id.getKey())
          || fname.equals(Enums.MasterTableField.ratify_member_id.getKey()))
      {
        OrgManager extendMemberOrgManager = (OrgManager) AppContext.getBean("orgManager");
        V3xOrgMember member = null;
        if (extendMemberOrgManager != null && !StringUtil.checkNull(String.valueOf(fval)))
        {
          try
          {
            member = extendMemberOrgManager.getMemberById(Long.parseLong(String.valueOf(fval).trim()));
          }
          catch (Exception e)
          {
            LOGGER.error(e.getMessage(), e);
            throw new BusinessException(e);
          }
        }
        if (member != null)
        {
          params.put(fname, member.getName());
        }
        else
        {
          params.put(fname, "");
        }
      }
      else if (fname.equals(Enums.MasterTableField.state.getKey()))
      {
        FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        FormBean formBean = formCacheManager.getForm(formTable.getFormId());
        // The state column is converted to text using the flow-form state list for process and
        // plan forms and the non-flow list for base-info and manage-info forms; other form types
        // keep the value copied in by getFormulaMap.
        if (formBean.getFormType() == Enums.FormType.processesForm.getKey()
            || formBean.getFormType() == Enums.FormType.planForm.getKey())
        {
          params.put(fname,
              Enums.FormDataStateEnum.getFlowFormDataStateEnumByKey(Integer.parseInt(String.valueOf(fval))).getText());
        }
        else if (formBean.getFormType() == Enums.FormType.baseInfo.getKey()
            || formBean.getFormType() == Enums.FormType.manageInfo.getKey())
        {
          params.put(fname,
              Enums.FormDataStateEnum.getUnFlowFormDataStateEnumByKey(Integer.parseInt(String.valueOf(fval)))
                  .getText());
        }
      }
      else if (fname.equals(Enums.MasterTableField.finishedflag.getKey()))
      {
        params.put(fname, Enums.FromDataFinishedFlagEnum.getFlowStateByKey(Integer.parseInt(String.valueOf(fval)))
            .getText());
      }
      else if (fname.equals(Enums.MasterTableField.ratifyflag.getKey()))
      {
        params.put(fname, Enums.FormDataRatifyFlagEnum
            .getFromLogOperateTypeByKey(Integer.parseInt(String.valueOf(fval))).getText());
      }
      else if (fname.equals(Enums.MasterTableField.start_date.getKey())
          || fname.equals(Enums.MasterTableField.approve_date.getKey())
          || fname.equals(Enums.MasterTableField.ratify_date.getKey())
          || fname.equals(Enums.MasterTableField.modify_date.getKey()))
      {
        // System date columns are formatted as date-time text when they hold a Date and become ""
        // when null; other non-null values are left as copied.
        if (fval != null)
        {
          if (fval instanceof Date)
          {
            params.put(fname, DateUtil.formatDateTime((Date) fval));
          }
        }
        else
        {
          params.put(fname, "");
        }
      }
    }
    else if (formulaType.equals("componentType_condition"))
    {
      if (fname.equals(Enums.MasterTableField.start_member_id.getKey())
          || fname.equals(Enums.MasterTableField.modify_member_id.getKey())
          || fname.equals(Enums.MasterTableField.approve_member_id.getKey())
          || fname.equals(Enums.MasterTableField.ratify_member_id.getKey()))
      {
        // In condition parameters member ids are compared as strings, so they are stored through
        // String.valueOf.
        params.put(fname, String.valueOf(fval));
      }
    }
  }

  public Map<String, Object> getRowData()
  {
    // Returns a new map, so changes to the result do not alter this row.
    return new LinkedHashMap<String, Object>(dataValue);
  }

  public Map<String, Object> getFormulaMap(String formulaType) throws BusinessException
  {
    Map<String, Object> params = calculateParam.get(formulaType);
    if (params == null)
    {
      // The cache is registered before it is filled because refreshCalculateMap returns early
      // unless the map for this type already exists.
      params = new HashMap<String, Object>();
      calculateParam.put(formulaType, params);
      // Starts from a copy of the current values, then replaces each entry with its formula form;
      // names without a special case keep their raw value.
      params.putAll(dataValue);
      Set<Entry<String, Object>> tempSet = params.entrySet();
      for (Entry<String, Object> entry : tempSet)
      {
        String fname = entry.getKey();
        Object fval = entry.getValue();
        this.refreshCalculateMap(fname, fval, formulaType);
      }
      return params;
    }
    return params;
  }
  
  @Override
  public void setId(Long id){
    // Writing the id into the row map as well keeps "id" available to getRowData, toJSON and the
    // formula caches.
    this.id = id;
    addFieldValue("id", getId());
  }

  public FormTableBean getFormTable()
  {
    return formTable;
  }

  @Override
  public String toJSON()
  {
    DataContainer dc = new DataContainer();
    // Each stored value is converted with toString(), and a null value is written as "".
    for (Iterator<Entry<String, Object>> iter = dataValue.entrySet().iterator(); iter.hasNext();)
    {
      Entry<String, Object> entry = iter.next();
      String fieldName = entry.getKey();
      Object fieldValue = entry.getValue();
      dc.add(fieldName, fieldValue == null ? "" : fieldValue.toString());
    }
    return dc.getJson();
  }
  
  /**
   * Collects unknown keys and removes them after the loop, because removing from dataValue while
   * iterating over it would throw ConcurrentModificationException.
   */
  public void checkData(FormTableBean table){
    List<String> removeDataKey = new ArrayList<String>();
    for(Entry<String, Object> dataEntry : dataValue.entrySet()){
      // Keys containing "formmain" are kept untouched and never converted.
      if(dataEntry.getKey().indexOf("formmain")>=0){
        continue;
      }
      boolean needCheck = false;
      // A key is kept if it is a system master-table field or a field of the given table; only
      // table fields that are not constant are converted below.
      if(Enums.MasterTableField.getEnumByKey(dataEntry.getKey())==null){
          if(table.getFieldBeanByName(dataEntry.getKey())==null){
            removeDataKey.add(dataEntry.getKey());
            continue;
          }else{
            needCheck = true;
          }
      }else{
        needCheck = true;
      }
      
      if(needCheck){
        FormFieldBean field = table.getFieldBeanByName(dataEntry.getKey());
        if(field!=null && !field.isConstantField())  {     
          try {
            field = field.findRealFieldBean();
          } catch (BusinessException e1) {
            LOGGER.error(e1.getMessage(), e1);
          }
          //构造数据

          try {
            // The first write stores the front-submit form; the entry is then backed by the
            // updated value, so the database conversion on the next write runs on that result.
            addFieldValue(dataEntry.getKey(), field.getFrontSubmitData(dataEntry.getValue()));
          } catch (BusinessException e) {
            LOGGER.error(e.getMessage(), e);
          }
          
          addFieldValue(dataEntry.getKey(), field.getDefaultVal4Db(dataEntry.getValue()));
        }
      }
    }
    for(String key:removeDataKey){
      dataValue.remove(key);
    }
  }
  
  public void resetId(){
    // The new id replaces both the bean id and the "id" entry in the row map.
    this.setId(UUIDUtil.getUUIDLong());
  }
  
  /**
   * A row counts as empty unless some non-constant, non-line-number field holds a value that is
   * not blank and not "0", "-1" or "0.0".
   */
  public boolean isEmpty(){
  
    boolean b = true;
    List<FormFieldBean> fields = getFormTable().getFields();
    for(FormFieldBean field:fields){
      if(field == null ){
        continue;
      }
      if (field.isConstantField()) {
        continue;
      }
      FormFieldComEnum e = field.getInputTypeEnum();
      if (e != null && e.getKey()
          .equalsIgnoreCase(FormFieldComEnum.LINE_NUMBER.getKey())) {
        continue;
      }
      Object value = getFieldValue(field.getName());
      String strVal = String.valueOf(getFieldValue(field.getName()));
      // String.valueOf turns null into "null", which would otherwise count as content, so a null
      // value is mapped to an empty string.
      if(value == null){
        strVal = "";
      }
      // Zero and -1 are treated as unset; for example 0 stored as the text "0.00" still counts as
      // content and makes the row non-empty.
      if(Strings.isNotBlank(strVal) && !"0".equals(strVal) && !"-1".equals(strVal) && !"0.0".equals(strVal)){
        b = false;
        break;
      }
    }
    return b;
  }
}
