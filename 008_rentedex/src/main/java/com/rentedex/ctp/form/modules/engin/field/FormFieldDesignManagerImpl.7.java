package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormSerialNumberBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormOwnerDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormResourceDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaDAO;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.serialNumber.SerialNumberManager;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.hibernate.dialect.CTPDBDialect;
import org.hibernate.dialect.Dialect;

public class FormFieldDesignManagerImpl implements FormFieldDesignManager {

    @Override
    public int getTextLimit() {
        // A fresh agent per call, closed in finally even if the cast fails. The configured dialect
        // must be a CTPDBDialect or the cast throws.
        JDBCAgent jdbcAgent = new JDBCAgent();
        try {
            Dialect dialect = jdbcAgent.getDialect();
            return ((CTPDBDialect)dialect).getTextLimit();
        } finally {
            jdbcAgent.close();
        }
    }
    
    private FormDefinitionDAO formDefinitionDAO;
    private FormResourceDAO formResourceDAO;
    private FormDataDAO formDataDAO;
    private FormAuthModuleDAO formAuthModuleDAO;
    private EnumManager enumManagerNew;

    /**
     * 取Enum管理类。
     * @return
     */
    public EnumManager getEnumManagerNew() {
        return enumManagerNew;
    }

    /**
     * 设置Enum管理类。
     * @param enumManagerNew
     */
	
    public void setEnumManagerNew(EnumManager enumManagerNew) {
        this.enumManagerNew = enumManagerNew;
    }
    
    public FormDefinitionDAO getFormDefinitionDAO() {
        return formDefinitionDAO;
    }
    /**
     * 设置FormDefinitionDAO。
     * @param formDefinitionDAO FormDefinitionDAO
     */
    public void setFormDefinitionDAO(FormDefinitionDAO formDefinitionDAO) {
        this.formDefinitionDAO = formDefinitionDAO;
    }
    public void setFormResourceDAO(FormResourceDAO formResourceDAO) {
        this.formResourceDAO = formResourceDAO;
    }
    public void setFormOwnerDAO(FormOwnerDAO formOwnerDAO) {

    }
    public FormDataDAO getFormDataDAO() {
        return formDataDAO;
    }
    /**
     * 设置表单数据DAO.
     * @param formDataDAO
     */
    public void setFormDataDAO(FormDataDAO formDataDAO) {
        this.formDataDAO = formDataDAO;
    }
    /**
     * 取模块权限DAO.
     * @return
     */
    public FormAuthModuleDAO getFormAuthModuleDAO() {
        return formAuthModuleDAO;
    }
    /**
     * 设置模块权限DAO.
     * @param authModuleDAO
     */
    public void setFormAuthModuleDAO(FormAuthModuleDAO authModuleDAO) {
        this.formAuthModuleDAO = authModuleDAO;
    }

    /**
     * 取表单管理类
     * @return
     */
    public FormManager getFormManager() {
        return formManager;
    }

    /**
     * 设置表单管理类
     * @param formManager
     */
    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    /**
     * 设置公式DAO.
     * @param formulaDAO
     */
    public void setFormulaDAO(FormulaDAO formulaDAO) {
    }

    /**
     * 取字段真实的输入类型
     * @param formId
     * @param fieldName
     * @return
     * @throws BusinessException
     */
	@Override
	public List<String> getFinalInputType(String formId,String fieldName) throws BusinessException {
		// An empty formId yields an empty list; any other value must parse as a long. For a found
		// form the list holds the real field's input type (OUTWRITE replaced by the written
		// field's type), then the relation attribute or "", then the format type.
		FormBean formBean = "".equals(formId) ? null : formCacheManager.getForm(Long.valueOf(formId));
		List<String> list = new ArrayList<String>();
		if(formBean != null){
			FormFieldBean ffb = formBean.getFieldBeanByName(fieldName);
			FormFieldBean realFieldBean = ffb.findRealFieldBean();
			String inputType = realFieldBean.getInputType();
			if(FormFieldComBean.FormFieldComEnum.OUTWRITE.getKey().equals(inputType)){
				inputType = realFieldBean.getOutwriteFieldInputType().getKey();
			}
			
			list.add(inputType);
			// Tests the field's own input type, not the real field's, so only a relation-form
			// field contributes its target attribute.
			list.add(ffb.getInputType().equals(FormFieldComBean.FormFieldComEnum.RELATIONFORM.getKey()) ?
					ffb.getFormRelation().getToRelationAttr() : "");
			list.add(ffb.getFormatType());
		}
		return list;
	}

	/**
	 * 根据表单计算公式，取出流水号数组
	 * @param formula
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public String getSerialNumberIds4Formula(String formula) throws BusinessException {
		StringBuilder sb=new StringBuilder();
		// Matches serialNumber('name') or serialNumber("name"), with optional spaces inside the
		// parentheses. The name may contain neither kind of quote.
		String formulaPattern="serialNumber\\s*\\(\\s*('|\")([^'\"]*)('|\")\\s*\\)";
        Pattern p = Pattern.compile(formulaPattern);
        Matcher m = p.matcher(formula);
				
		while (m.find()) {
			String group = m.group();
			// Both quote kinds are made single so one split finds the name. serialNumber("SN1")
			// becomes serialNumber('SN1'), which splits into ["serialNumber(", "SN1", ")"], and
			// index 1 is the name.
			group = group.replace("\"","'");
			String serialName = "";
			String[] arrayStr = group.split("'");
			if(null != arrayStr && arrayStr.length>2)
				serialName = arrayStr[1];
			
			// serialNumber('') gives an empty name and is skipped, as is a name for which no
			// serial number bean is found.
			if(!"".equals(serialName)){
				FormSerialNumberBean fsnb = serialNumberManager.querySerialNumberByName(serialName);
				// An id already present in the text built so far is not appended again. Each id is
				// followed by a comma, so two hits give "id1,id2," and no hit gives "".
				if(null != fsnb &&  sb.toString().indexOf(String.valueOf(fsnb.getId())) == -1){
					sb.append(String.valueOf(fsnb.getId()));
					sb.append(",");
				}
			}
		}
		return sb.toString();
	}
	
	
	
	/**
     * 判断表单是否有数据
     * @param formBean
     * @throws BusinessException
     */
	@Override
	public boolean isHasFormData(FormBean formBean) throws BusinessException {
		FormTableBean formTableBean = formBean.getMasterTableBean();
		try {
			// Only the master table is counted. A SQLException is rethrown wrapped in
			// BusinessException.
			int count = formDataDAO.selectRecordCount(formTableBean.getTableName());
			return count > 0;
		}
		catch (SQLException e) {
			throw new BusinessException(e);
		}
	}
	@Override
	@AjaxAccess
	public boolean isHasData(String fieldName) throws BusinessException, SQLException {
		FormBean formBean = formManager.getEditingForm();
		FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldName);
		// Fields whose display name is listed under "newFieldList" skip the count and report no
		// data.
		List<String> newFieldList = (List<String>)formBean.getExtraAttr("newFieldList");
		boolean isNew = false;
		if (newFieldList != null&&!newFieldList.isEmpty()) {
			if(newFieldList.contains(fieldBean.getDisplay())){
				isNew = true;
			}
		}
		int count = 0;
		if(!isNew){
			 // Counts in the field's own owner table, which need not be the master table.
			 count = formDataDAO.selectRecordCount(fieldBean.getOwnerTableName(), fieldName);
		}
		return count !=0;
	}
	
	/**
	 * 取引用域选项
	 * @param fieldName
	 * @return
	 * @throws BusinessException 
	 */
	@Override
	public String getAllRefInputOptions(String fieldName) throws BusinessException{
		FormBean fb = formManager.getEditingForm();
		//引用放入集合中
		List<FormFieldBean> refFieldList = new ArrayList<FormFieldBean>();
		// Candidates come from the whole editing form before the options for the one named field
		// are built.
		getCollectRefInputNames(fb , refFieldList);
		
		FormFieldBean ffb = fb.getFieldBeanByName(fieldName);
		String optionStr = formRelationManager.getRefInputNameOptions(ffb , refFieldList, fb);
		return optionStr;
	}
	
	@Override
	 public Map<String,String> getAllFieldRefInputOptions() throws BusinessException{
	    Map<String,String> allOptionMap = new HashMap<String, String>();
      FormBean fb = formManager.getEditingForm();
      //引用放入集合中
      List<FormFieldBean> refFieldList = new ArrayList<FormFieldBean>();
      getCollectRefInputNames(fb , refFieldList);
        //查找当前表单所有字段
        Collection<FormFieldBean> allFieldValueBeans= fb.getAllFieldBeans();
        for(FormFieldBean ffb:allFieldValueBeans)
        {
            //只为关联字段生成引用域选项
        	if(ffb.getInputType().equals(FormFieldComBean.FormFieldComEnum.RELATION.getKey())){
        		   String optionStr = formRelationManager.getRefInputNameOptions(ffb , refFieldList, fb);
                   allOptionMap.put(ffb.getName(), optionStr);
        	}
        }

      return allOptionMap;
	}
	/**
	 * 收集本表单中可被引用的字段
	 */
	@Override
	public void getCollectRefInputNames(FormBean fb , List<FormFieldBean> list) throws BusinessException{
		
		// Filters in order: keep inner fields only; for non-relation-form fields the real field
		// must also be inner; then either the own or the written type must qualify; finally
		// RELATION fields showing image enum data are dropped when their enum has type 4.
		for(FormFieldBean refField : fb.getAllFieldBeans()){
			
			if(refField.getExternalType() != OrgConstants.ExternalType.Inner.ordinal()) continue;
			
			if(!FormFieldComBean.FormFieldComEnum.RELATIONFORM.getKey().equals(refField.getInputType()) && refField.findRealFieldBean().getExternalType() != OrgConstants.ExternalType.Inner.ordinal()) continue;
			// The written-field type is read for every field and checked only against the narrower
			// outwrite set.
			String inputType = refField.getOutwriteFieldInputType().getKey();
			
			if(!isCanRelationField(refField.getInputType(),false) && !isCanRelationField(inputType,true)) continue;
			
			if(FormFieldComBean.FormFieldComEnum.RELATION.getKey().equals(inputType)){
				FormRelation fr = refField.getFormRelation();
				if(fr != null && fr.getToRelationAttrType() != null &&
						fr.getToRelationAttrType().intValue() == FormRelationEnums.ToRelationAttrType.data_relation_imageEnum.getKey()){
					CtpEnumBean ceb = enumManagerNew.getEnum(refField.getEnumId());
					if(ceb != null && ceb.getEnumtype().intValue() == 4) continue;
				}
			}
			list.add(refField);
		}
	}
	
	/**
	 * 非外部表类型  选人控件 关联表单 引用
	 * @param inputType
	 * @param isOutWrite
	 * @return
	 */
	private boolean isCanRelationField(String inputType,boolean isOutWrite){
		// With isOutWrite only member, department and project qualify. Without it, relation,
		// relation form, select, exchange task and every MAP-category input type qualify too.
		if(isOutWrite){
			return FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(inputType) ||
				   FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(inputType) ||
				   FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(inputType);
		}else{
			return FormFieldComBean.FormFieldComEnum.RELATION.getKey().equals(inputType) ||
			   FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey().equals(inputType) ||
			   FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(inputType) ||
			   FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(inputType) ||
			   FormFieldComBean.FormFieldComEnum.RELATIONFORM.getKey().equals(inputType)  ||
			   FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(inputType)  || 
			   FormFieldComBean.FormFieldComEnum.EXTEND_EXCHANGETASK.getKey().equals(inputType)||
			   Enums.InputTypeCategory.MAP.getKey().equals(FormFieldComBean.FormFieldComEnum.getEnumByKey(inputType).getCategory().getKey());
			   
		}
	}

	
	private FormManager formManager;
	private FormCacheManager formCacheManager;

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}


	private WorkflowApiManager wapi;
    public WorkflowApiManager getWapi() {
        return wapi;
    }
    public void setWapi(WorkflowApiManager wapi) {
        this.wapi = wapi;
    }
    public TemplateManager getTemplateManager() {
        return templateManager;
    }
    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }
    public AttachmentManager getAttachmentManager() {
        return attachmentManager;
    }
    public void setAttachmentManager(AttachmentManager attachmentManager) {
        this.attachmentManager = attachmentManager;
    }
    public SuperviseManager getSuperviseManager() {
        return superviseManager;
    }
    public void setSuperviseManager(SuperviseManager superviseManager) {
        this.superviseManager = superviseManager;
    }
   
    private TemplateManager templateManager;
    private AttachmentManager attachmentManager;
    private SuperviseManager superviseManager;

    
    
    private SerialNumberManager serialNumberManager;
    
    private FormRelationManager formRelationManager;
    
    
    public SerialNumberManager getSerialNumberManager() {
		return serialNumberManager;
	}

	public void setSerialNumberManager(SerialNumberManager serialNumberManager) {
		this.serialNumberManager = serialNumberManager;
	}

	public FormRelationManager getFormRelationManager() {
		return formRelationManager;
	}

	public void setFormRelationManager(FormRelationManager formRelationManager) {
		this.formRelationManager = formRelationManager;
	}
	
}
