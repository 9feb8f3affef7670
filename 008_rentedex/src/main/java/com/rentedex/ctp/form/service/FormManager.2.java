package com.rentedex.ctp.form.service;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.serialNumber.SerialCalRecordManager;
import com.rentedex.ctp.form.po.FormRelationRecord;
import com.rentedex.ctp.form.po.FormSerialCalculateRecord;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;

import www.seeyon.com.utils.UUIDUtil;

public class FormManager {

	private final static Log LOGGER = CtpLogFactory.getLog(FormManager.class);
	private FormCacheManager  formCacheManager;
	private FormRelationManager formRelationManager;
	private FormDataManager formDataManager;
	private SerialCalRecordManager serialCalRecordManager;

	/**
	 * Recalculates the fields listed in the "serialCalRecords" extra attribute. All master-table
	 * fields go first, then subtable fields, each with its own subtable row id.
	 */
	private void processSerial4Formula(FormDataMasterBean cacheMasterData,FormBean form,FormAuthViewBean auth,boolean isBatchUp) throws BusinessException{
		List<FormSerialCalculateRecord> serialRecordList = (List<FormSerialCalculateRecord>)cacheMasterData.getExtraAttr("serialCalRecords");
		Map<String,String> needGeneratSerialCache = new HashMap<String,String>();
		// Set before any calculation in this method runs.
		cacheMasterData.putExtraAttr("needProduceValue", "true");
		// Batch upload reloads the stored records for this form and data id, puts the bean into
		// the session, and runs a full calculation.
		if(isBatchUp){//批量上传
			List<FormSerialCalculateRecord> recordList = serialCalRecordManager.selectAllByFormData(form.getId(), cacheMasterData.getId());
			cacheMasterData.putExtraAttr("serialCalRecords", recordList);
			this.putSessioMasterDataBean(form, cacheMasterData,true,false);
			formDataManager.calcAll(form, cacheMasterData, null, false, false,false);
		}
		if(serialRecordList != null){
			Map<Long,String> subDataIdMap = new HashMap<Long,String>();
			List<FormSerialCalculateRecord> subMap = new ArrayList<FormSerialCalculateRecord>();
			for(FormSerialCalculateRecord fscr : serialRecordList){
				FormFieldBean ffb = form.getFieldBeanByName(fscr.getFieldName());

				// Records whose field name is not in the form are skipped.
				if(ffb == null){continue;}
				// Subtable records are deferred to a second pass so that every master field is
				// calculated first.
				if(ffb.isSubField()){
					subMap.add(fscr);
				}else{
					// 0L stands for "no subtable row" on master fields.
					formDataManager.calc(form,ffb,cacheMasterData, 0L, null , auth,false, false);
				}
			}
			for (FormSerialCalculateRecord record :subMap) {
				if(record != null){
					FormFieldBean ffb = form.getFieldBeanByName(record.getFieldName());
					formDataManager.calc(form,ffb,cacheMasterData, record.getFormSubId(), null , auth,false, false);
				}
			}
		}
	}
	/**
	 * 默认值处理
	 * @param formId 表单ID
	 * @param dataId 数据id
	 * @param authId 权限id
	 * @throws BusinessException
	 * @throws SQLException
	 */
	public void procDefaultValue(Long formId,Long dataId,Long authId,Long moduleId,Object formData) throws SQLException,BusinessException {
		// Nothing happens for a form the cache reports as not enabled. The bean is taken from the
		// session first, then from formData, then loaded by id.
		FormBean currentForm = formCacheManager.getForm(formId);
		if(!formCacheManager.isEnabled(currentForm)){
			return;
		}
		FormDataMasterBean masterBean = null;
		masterBean = this.getSessioMasterDataBean(dataId);
		if(null==masterBean){
			if(null!=formData){
				masterBean =(FormDataMasterBean)formData;
			}else{
				masterBean = this.getDataMasterBeanById(dataId, currentForm, null);
			}
		}
		// moduleId must not be null, since longValue() is called on it.
		masterBean.putExtraAttr("moduleId", moduleId.longValue());
		FormAuthViewBean auth = currentForm.getAuthViewBeanById(authId);
		// Without a matching view right, nothing is saved.
		if(masterBean == null || auth==null)return;

		// Order: defaults from the view right, then serial numbers, then a single save.
		masterBean.initData(auth);

		this.dealSn(null, currentForm, auth, masterBean,true);

		FormService.saveOrUpdateFormData(masterBean, formId);
		LOGGER.info("procDefaultValue更新表单数据："+dataId);
	}
	/**
	 * 默认值处理
	 * @throws BusinessException
	 */
	public FormDataMasterBean procDefaultValueAsValidate(FormBean bean,FormDataMasterBean masterBean,FormAuthViewBean auth,Long moduleId) throws BusinessException {

		// Only tags moduleId and runs initData on the same bean that was passed in. No serial
		// number is produced and nothing is saved.
		FormDataMasterBean formMasterData =  masterBean;

		formMasterData.putExtraAttr("moduleId", moduleId.longValue());

		formMasterData.initData(auth);
		return formMasterData;
	}

	/**
	 * Only master-table fields in the right's field list with a serial-number default are handled.
	 * An existing non-blank value is kept.
	 */
	private void procDefaultSN(FormBean formBean,FormDataMasterBean masterData,FormAuthViewBean auth,boolean needSysRelation) throws BusinessException{

		FormFieldBean snField = null;
		List<FormAuthViewFieldBean> list = auth.getFormAuthorizationFieldList();
		FormTableBean masterTableBean = formBean.getMasterTableBean();
		for(FormAuthViewFieldBean fieldAuth : list){
			if(masterTableBean.getFieldBeanByName(fieldAuth.getFieldName()) != null){
				if(fieldAuth.isSerialNumberDefaultValue()){//如果配置了流水号默认值
					snField = formBean.getFieldBeanByName(fieldAuth.getFieldName());
					String val = (String)masterData.getFieldValue(fieldAuth.getFieldName());
					if(val == null || "".equals(val.trim())){//没有重新赋过值
						String  snmu = formDataManager.getSerialNumber(fieldAuth);
						if(snmu != null){
							masterData.addFieldValue(fieldAuth.getFieldName(), snmu);
							LOGGER.info("字段："+snField.getDisplay()
									+"("+snField.getName()+")"
									+"通过权限:"+auth.getName()
									+"("+auth.getId()+")"
									+"产生流水号 : "+masterData.getFieldValue(snField.getName()));
						}
						// Dependent fields are recalculated whether or not a number was produced.
						formDataManager.calcAllWithFieldIn(formBean, snField, masterData, 0L, null , auth,false, false);
					}
				}
			}
		}
	}

	/**
	 * 设置字段默认值
	 * @param masterData
	 * @param auth
	 */
	public void procDefaultValue(FormDataMasterBean masterData,FormAuthViewBean auth,boolean needSN,boolean needSysRelation){
		FormBean currentForm = formCacheManager.getForm(masterData.getFormTable().getFormId());
		FormTableBean masterTableBean = masterData.getFormTable();
		List<FormFieldBean> masterFields = masterTableBean.getFields();
		FormAuthViewFieldBean fieldAuth  = null;
		for (FormFieldBean field : masterFields) {
			Object value = masterData.getFieldValue(field.getName());
			fieldAuth = auth.getFormAuthorizationField(field.getName());
			try{
				if(fieldAuth !=null ){
					boolean forceDefault = fieldAuth.getIsInitNull() == 1;
					// A forced default (getIsInitNull() == 1) overwrites any current value.
					// Otherwise the default applies only when the value is still null, the access
					// is non-blank and not design, and the field is not a serial-number default. A
					// serial-number default also enters when needSN is set.
					if(forceDefault || ((needSN && fieldAuth.isSerialNumberDefaultValue()) || (fieldAuth.getDefaultValue() != null  &&  (value == null) && Strings.isNotBlank(fieldAuth.getAccess()) && !fieldAuth.getAccess().equals(Enums.FieldAccessType.design.getKey()) && !fieldAuth.isSerialNumberDefaultValue()))){
						String[] defaultValue = fieldAuth.getValue();
						// A blank default is skipped unless the default is forced.
						if(forceDefault || !StringUtil.checkNull(String.valueOf(defaultValue[0]))){
							value = defaultValue[0];
							masterData.addFieldValue(field.getName(), value);
							// Member and department fields run relation handling after the new
							// value has been stored in masterData.
							if(field.getInputType().equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey())){
								formRelationManager.dealRelationByType(field, currentForm, auth, masterData, null, null,FormRelationEnums.ToRelationAttrType.data_relation_member,true,needSysRelation);
							}else if(field.getInputType().equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey())){
								formRelationManager.dealRelationByType(field, currentForm, auth, masterData, null, null,FormRelationEnums.ToRelationAttrType.data_relation_department,true,needSysRelation);
							}
						}

						//流水号默认值
						if(needSN && fieldAuth.isSerialNumberDefaultValue() && StringUtil.checkNull(String.valueOf(value))){
							String serialValue = formDataManager.getSerialNumber(fieldAuth);
							// Only non-textarea fields are capped. If getMaxLength(true) is 10, a
							// 14-character serial number keeps its first 10 characters once it is
							// longer than getMaxLength(false).
							if(FormFieldComBean.FormFieldComEnum.TEXTAREA != field.getInputTypeEnum() && serialValue.length() > field.getMaxLength(false)){
								masterData.addFieldValue(fieldAuth.getFieldName(),serialValue.substring(0, field.getMaxLength(true)));
							}else{
								masterData.addFieldValue(fieldAuth.getFieldName(), serialValue);
							}
							LOGGER.info("字段："+field.getDisplay()+"("+field.getName()+")"+"通过权限:"+auth.getName()+"("+auth.getId()+")"+"产生流水号 : "+masterData.getFieldValue(field.getName()));
						}
					}
				}
			}catch(BusinessException e){
				LOGGER.error(e.getMessage(),e);
			}
		}

		// Subtable rows follow the same default rules but never get serial numbers. Relation
		// handling receives the row id.
		Map<String,List<FormDataSubBean>> subDataBeans = masterData.getSubTables();
		Iterator<String> it = subDataBeans.keySet().iterator();
		while(it.hasNext()){

			List<FormDataSubBean> subRows = subDataBeans.get(it.next());
			for(FormDataSubBean subRow: subRows){
				FormTableBean subTableBean = subRow.getFormTable();
				List<FormFieldBean> subFields = subTableBean.getFields();
				for (FormFieldBean subField : subFields) {
					Object value = subRow.getFieldValue(subField.getName());
					fieldAuth = auth.getFormAuthorizationField(subField.getName());
					if(fieldAuth !=null ){
						boolean forceDefault = fieldAuth.getIsInitNull() == 1;
						if(forceDefault || (needSN && fieldAuth.isSerialNumberDefaultValue()) || (fieldAuth.getDefaultValue() != null  &&  (value == null ) && Strings.isNotBlank(fieldAuth.getAccess()) && !fieldAuth.getAccess().equals(Enums.FieldAccessType.design.getKey()) && !fieldAuth.isSerialNumberDefaultValue())){
							String[] defaultValue = fieldAuth.getValue();
							if(forceDefault || !StringUtil.checkNull(String.valueOf(defaultValue[0]))){
								subRow.addFieldValue(subField.getName(), defaultValue[0]);
								try {
									if(subField.getInputType().equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey())){
										formRelationManager.dealRelationByType(subField, currentForm, auth, masterData, null, subRow.getId(),FormRelationEnums.ToRelationAttrType.data_relation_member,true,needSysRelation);
									}else if(subField.getInputType().equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey())){
										formRelationManager.dealRelationByType(subField, currentForm, auth, masterData, null, subRow.getId(),FormRelationEnums.ToRelationAttrType.data_relation_department,true,needSysRelation);
									}
								} catch (BusinessException e) {
									LOGGER.error(e.getMessage(), e);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Same as the four-argument form with needSysRelation set to true.
	 */
	public void procDefaultValue(FormDataMasterBean masterData,FormAuthViewBean auth,boolean needSN){
		this.procDefaultValue(masterData, auth, needSN,true);
	}

	/**
	 * 处理所有表单的参数
	 * @param formMasterId
	 * @throws BusinessException
	 */
	public FormDataMasterBean procFormParam(FormBean form,Long formMasterId,Long rightId) throws BusinessException{
		return formDataManager.procFormParam(form, formMasterId, rightId);
	}

	public StringBuilder addOrDelDataSubBean(Long formMasterId,Long formId,Long rightId,String tableName,String type,Long recordId,Map<String,Object> data){
		return new StringBuilder(formDataManager.addOrDelDataSubBean(formMasterId, formId, rightId, tableName, type, recordId, data));
	}

	@AjaxAccess
	public void clearAferDeleteAttachment(Map<String, Object> params){
		Long formDataId = ParamUtil.getLong(params, "formDataId");
		Long fileUrl = ParamUtil.getLong(params, "fileUrl");
		FormDataMasterBean masterData = this.getSessioMasterDataBean(formDataId);
		List<Attachment> attachments =(List<Attachment>)masterData.getExtraAttr("attachments");
		if(attachments == null||attachments.size()==0){
			return;
		}
		for(Attachment attachment : attachments){
			if(attachment.getFileUrl().equals(fileUrl)){
				// Breaking right after the removal is what keeps the for-each loop from continuing
				// over a list it has just changed, which would throw
				// ConcurrentModificationException. Only the first attachment whose file URL
				// matches is removed.
				attachments.remove(attachment);
				break;
			}
		}
		masterData.putExtraAttr("attachments", attachments);
	}

	@AjaxAccess
	public String delAllRepeat(Map<String, Object> params){
		String success = "success";
		Long formId = ParamUtil.getLong(params, "formId");
		String tableName = ParamUtil.getString(params, "tableName");
		Long formMasterId = ParamUtil.getLong(params, "formMasterId");
		Long remainId = ParamUtil.getLong(params, "remainId");
		Long rightId = ParamUtil.getLong(params, "rightId");
		FormBean formBean = formCacheManager.getForm(formId);
		FormTableBean table = formBean.getTableByTableName(tableName);
		FormDataMasterBean masterData = this.getSessioMasterDataBean(formMasterId);

		FormDataSubBean subValue = null;
		DataContainer dc = new DataContainer();
		DataContainer d = null;
		if(masterData != null){
			List<FormDataSubBean> subDatas = masterData.getSubData(tableName);
			subValue = subDatas.get(0);

			//需要把这些记录集重的关联记录删除
			Map<String,FormRelationRecord> relationRecordMap = masterData.getFormRelationRecordMap();
			if(relationRecordMap != null){
				for(FormDataSubBean subBean : subDatas){
					for(Map.Entry<String, Object> entry : subBean.getRowData().entrySet()){
						// Relation records are keyed as masterId_fieldKey_subRowId. For example,
						// master 5, key field0003 and row 9 give "5_field0003_9". Every row-data
						// key of every row is removed before the rows themselves are cleared.
						String recordKey = masterData.getId()+"_"+entry.getKey()+"_"+subBean.getId();
						relationRecordMap.remove(recordKey);
					}
				}
			}

			FormAuthViewBean auth = null;
			// The "viewRight" extra attribute takes precedence, and rightId is the fallback.
			if(masterData.getExtraMap().containsKey("viewRight")){
				auth = (FormAuthViewBean)masterData.getExtraAttr("viewRight");
			}

			if(auth == null){
				auth = formBean.getAuthViewBeanById(rightId);
			}
			subDatas.clear();
			subValue.putExtraAttr("notFillBackAtt",true);
			FormDataSubBean newSubBean = new FormDataSubBean(auth,table,masterData);
			newSubBean.setId(subValue.getId());
			newSubBean.setFormmainId(subValue.getFormmainId());
			subDatas.add(newSubBean);
			try{
				masterData.refreshSort(subDatas);
				// The hidden-row id list for this table is emptied along with the rows.
				List<Long> l = masterData.getNotShowSubDataIds(tableName);
				if(l!= null){
					l.clear();
				}

				d = new DataContainer();
				Map<String, Object> resultMap = new HashMap<String, Object>();
				List<FormFieldBean> tableFields = table.getFields();
				Long subDataId = subValue !=null?subValue.getId():0L;
				for(FormFieldBean subField : tableFields){
					// Only fields used in calculations or conditions are recalculated, against the
					// reused row id.
					if(subField.isInCalculate()  || subField.isInCondition()){
						formDataManager.calcAllWithFieldIn(formBean, subField, masterData, subDataId, resultMap , formBean.getAuthViewBeanById(rightId),true, true);
					}
				}
				// "datas" is dropped here because resultMap is merged into d after d's own "datas"
				// entry is set, and it would otherwise overwrite the row list.
				resultMap.remove("datas");
				List<FormDataSubBean> tempSubDatas = masterData.getSubData(tableName);
				// If recalculation left more than one row, only the first is returned.
				if(tempSubDatas != null && tempSubDatas.size() > 1){
					subValue = tempSubDatas.get(0);
					subValue.putExtraAttr("notFillBackAtt",true);
					subDatas.clear();
					subDatas.add(subValue);
				}
				Set<DataContainer> data = formDataManager.getSubDataLineContainer(formBean, auth, masterData, new LinkedHashSet<FormDataSubBean>(subDatas),null);

				d.put("datas",new ArrayList<DataContainer>(data));
				d.putAll(resultMap);
				dc.put("results", d);
				if(null != masterData.getExtraAttr("viewRight")){
					FormAuthViewBean currentAuth = (FormAuthViewBean)masterData.getExtraAttr("viewRight");
					dc.add("viewRight", String.valueOf(currentAuth.getId()));
					if(FormUtil.isH5()){
						auth = currentAuth;
					}
				}
				// H5 requests also get the form and the right in the thread context, with the
				// session's view right preferred.
				if(FormUtil.isH5()){
					AppContext.putThreadContext("REST_FORM_BEAN_INFO", formBean);
					AppContext.putThreadContext("REST_FORM_RIGHT_INFO", auth);
				}
				dc.put(success, "true");
			}catch(BusinessException e){
				LOGGER.error(e.getMessage(),e);
				dc.add("results", "false");
				dc.add("errorMsg", e.getMessage());
			}
		}else{
			// Without session data for the master id, success is "false" with a message.
			dc.put(success, "false");
			dc.put("msg", ResourceUtil.getString("form.exception.datanotexit"));
		}
		return dc.getJson();
	}

	/**
	 * Any exception is logged and swallowed, and the flipInfo passed in is returned.
	 */
	public FlipInfo getFormMasterDataListByFormId(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException, SQLException {
		try{
			flipInfo = this.getFormMasterDataListByFormId(flipInfo, params,false);
		}catch(Exception e){
			LOGGER.error("无流程数据查询报错："+e.getMessage(),e);
		}
		return flipInfo;
	}
	public FlipInfo getFormMasterDataListByFormId(FlipInfo flipInfo, Map<String, Object> params,boolean isExport) throws BusinessException, SQLException {
		return formDataManager.getFormMasterDataListByFormId(flipInfo, params, isExport);
	}

	public String dealFormRelation(Map<String,Object> params){
		// Writes needHtml into the caller's map.
		params.put("needHtml", "true");
		return formRelationManager.transFormRelation(params);
	}

	public String showFormRelationRecord(Map<String,Object> params) throws BusinessException{
		return formRelationManager.transFormRelationRecord(params);
	}

	public String dealMultiEnumRelation(Map<String,Object> params){
		return formRelationManager.dealMultiEnumRelation(params);
	}

	public String dealOrgFieldRelation(Map<String,Object> params)throws Exception{
		return formRelationManager.dealOrgFieldRelation(params);
	}
    public String dealLbsFieldRelation(Map<String,Object> params)throws Exception{
        return formRelationManager.dealLbsFieldRelation(params);
    }
    public String dealProjectFieldRelation(Map<String,Object> params)throws Exception{
        return formRelationManager.dealProjectFieldRelation(params);
    }

	public String getFormatDateValStr(Map<String,Object> params) throws Exception{
		DataContainer dc = new DataContainer();
		// formId defaults to 0. An empty value gives an empty result; otherwise the second element
		// of the display value is returned.
		Long formId = ParamUtil.getLong(params, "formId",0L);
		String fieldName = ParamUtil.getString(params, "fieldName");
		String value = ParamUtil.getString(params, "value");
		if(!StringUtil.checkNull(value)){
			FormBean formBean =this.getForm(formId);
			FormFieldBean field = formBean.getFieldBeanByName(fieldName);
			Object[] objs = field.findRealFieldBean().getDisplayValue(value);
			dc.put("result", String.valueOf(objs[1]));
		}else{
			dc.put("result", "");
		}
		return dc.getJson();
	}

	/**
	 * One entry per view: moduleId is the view id and the content is "-1".
	 */
	public List<CtpContentAll> getViewList(ModuleType moduleType, Long formId) throws BusinessException {
	    List<CtpContentAll> contentList = new ArrayList<CtpContentAll>();
	    List<FormViewBean> formViewList = this.getForm(formId).getFormViewList();
	    for (FormViewBean formViewBean : formViewList) {
	        CtpContentAll contentAll = new CtpContentAll();
	        contentAll.setTitle(formViewBean.getFormViewName());
	        contentAll.setContentTemplateId(formId);
	        contentAll.setModuleId(formViewBean.getId());
	        contentAll.setModuleType(ModuleType.formView.getKey());
	        contentAll.setContent("-1");
	        contentAll.setContentType(MainbodyType.FORM.getKey());
	        contentList.add(contentAll);
	    }
	    return contentList;
	}
	
	 public List<CtpContentAll> getContentList(int moduleType, Long moduleId) throws BusinessException {
	    List<CtpContentAll> contentList = MainbodyService.getInstance().getContentList(ModuleType.getEnumByKey(moduleType), moduleId.longValue());
    	
	    return contentList;
	 }

	 public List<CtpContentAll> getUnflowBasicList(ModuleType moduleType, Long formTemplateId) throws BusinessException{
	    List<CtpContentAll> contentList = new ArrayList<CtpContentAll>();
	       
	    // An unknown template id throws instead of returning an empty list.
	    FormBean  formBean = formCacheManager.getFormByTemplateId(formTemplateId);
	    if (formBean == null) {
	         throw new BusinessException("couldn't find formBean for templateId:" + formTemplateId + ".");
	    }
	    List<FormViewBean> formViewList = formBean.getFormViewList();
	    
	    // one content entry per view
	    for (FormViewBean formViewBean : formViewList) {
	       CtpContentAll contentAll = new CtpContentAll();
	       contentAll.setContentTemplateId(formBean.getId());
	       contentAll.setId(0L);
	       contentAll.setCreateId(AppContext.currentUserId());
	       contentAll.setModifyId(AppContext.currentUserId());
	       // Each entry gets a fresh moduleId, id 0, and the current user as creator and modifier.
	       contentAll.setModuleId(UUIDUtil.getUUIDLong());
	       contentAll.setModuleType(MainbodyType.FORM.getKey());
	       contentAll.setContentType(MainbodyType.FORM.getKey()); 

	       contentAll.setTitle("");
	       contentAll.setContent("0"); 
	       contentAll.setSort(0);
	       contentList.add(contentAll);
	    }
	    return contentList;
	}
	
	public boolean delFormData(Long formId,String ids,Long templateId) throws BusinessException, SQLException {
		 return formDataManager.delFormData(formId,ids,templateId);
	}

}
