package com.rentedex.ctp.form.service;

import com.rentedex.apps.index.bo.AuthorizationInfo;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.modules.bizDashboard.manager.BizDashboardManager;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.query.FormQueryResultManager;
import com.rentedex.ctp.form.modules.trigger.FormTriggerManager;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.vo.FormTreeNode;
import com.rentedex.ctp.rest.resources.vo.BusinessMenuVO;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;

import www.seeyon.com.utils.UUIDUtil;

public class FormManager {
	private static final Log	LOGGER	= CtpLogFactory.getLog(FormManager.class);

	private FormCacheManager			formCacheManager;
	private FormDataDAO					formDataDAO;
	private FormRelationManager			formRelationManager;
	private FormTriggerManager			formTriggerManager;
	private FormDataManager				formDataManager;
	private TemplateManager				templateManager;
	private FormDefinitionDAO	formDefinitionDAO;
	private FormAuthModuleDAO	formAuthModuleDAO;
	private AttachmentManager  attachmentManager;
	private FormQueryResultManager formQueryResultManager;
	private BizDashboardManager        bizDashboardManager;	//移动端业务配置
	
	
	
	

	/**
	 * 获得自定义二维码产生相关参数
	 * @param map
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@AjaxAccess
	public Map<String, Object> getBarcodeParams(Map<String, Object> map) {
		Long formId = ParamUtil.getLong(map, "formId", 0l);// 表单ID
		String fieldName = ParamUtil.getString(map, "fieldName", "");// 表单字段名
		Long dataId = ParamUtil.getLong(map, "dataId", 0l);// 主表数据ID
		Map<String, Object> result = new HashMap<String, Object>();// 结果集
		Map<String, Object> paramMap = new HashMap<String, Object>();// 二维码产生库要求参数
		Map<String, Object> customMap = new HashMap<String, Object>();// 用来缓存自定义信息

		FormBean fb = this.getForm(formId);
		if (fb == null) {
			return result;
		}

		FormFieldBean ffb = fb.getFieldBeanByName(fieldName);
		if (ffb == null) {
			return result;
		}

		String barcodeAttr = ffb.getBarcodeAttr();// 二维码字段属性
		Map<String, String> attrMap = new HashMap<String, String>();
		if (Strings.isNotBlank(barcodeAttr)) {
			// jsonToMap
			attrMap = (Map<String, String>) JSONUtil.parseJSONString(barcodeAttr);
		}

		int width = Integer.valueOf(Strings.isBlank(attrMap.get("sizeOption")) ? "4" : attrMap.get("sizeOption")) * 50;// 二维码大小
		String encrypt = Strings.isBlank(attrMap.get("encrypt")) ? "0" : attrMap.get("encrypt");// 加密方式(0,不加密)
		String encodeLevel = "0".equals(encrypt) ? "no" : "normal";// 加密级别
		String errorCorrectionLevel = Strings.isBlank(attrMap.get("correctionOption")) ? Enums.BarcodeCorrectionOption.middle.getKey() : attrMap.get("correctionOption");// 容错级别(纠错)
		String barcodeFormat = Strings.isBlank(attrMap.get("barcodeType")) ? Enums.BarcodeType.matrix.getKey() : attrMap.get("barcodeType");// 二维码格式
		if("null".equals(barcodeFormat)){
			barcodeFormat = Enums.BarcodeType.matrix.getKey();// 二维码格式
		}
		Long moduleId = ParamUtil.getLong(map, "moduleId", 0l);// 模块ID
		boolean isUnFlow = fb.getFormType() == 2 || fb.getFormType() == 3;
		//无流程表单以数据ID作为引用
		moduleId = isUnFlow ? dataId : moduleId;

		paramMap.put("width", width);
		paramMap.put("height", width);
		paramMap.put("reference", moduleId);
		paramMap.put("subReference", UUIDUtil.getUUIDLong());
		paramMap.put("encodeLevel", encodeLevel);
		paramMap.put("errorLevel", errorCorrectionLevel);
		paramMap.put("barcodeFormat", barcodeFormat);
		paramMap.put("codeType", "form");
		paramMap.put("throwException", true);// 有错误的情况下抛出错误

		customMap.put("formId", formId);
		customMap.put("fieldName", fieldName);
		customMap.put("dataId", dataId);
		customMap.put("rightId", ParamUtil.getLong(map, "rightId", 0l));
		customMap.put("recordId", ParamUtil.getLong(map, "recordId", 0l));
		customMap.put("moduleId", moduleId);
		customMap.put("contentType", ParamUtil.getInt(map, "contentType", MainbodyType.FORM.getKey()));
		customMap.put("viewState", ParamUtil.getInt(map, "viewState", 2));
		customMap.put("formType", fb.getFormType());

		result.put("paramMap", paramMap);
		result.put("customMap", customMap);
		return result;
	}
	
	/**
	 * 判断formBean是否含有附件字段
	 * @param formBean
	 * @return
	 * @throws BusinessException
	 */
	public boolean hasAttachment(FormBean formBean) throws BusinessException {
		
		boolean hasAttachment = false;
		if (formBean == null) {
			return hasAttachment;
		}
		
		List<FormFieldBean> allField = formBean.getAllFieldBeans();
		
		for (FormFieldBean tempField: allField) {
			if (tempField.isAttachment(true, true)) {
				hasAttachment = true;
				break;
			}
		}
		return hasAttachment;
	}

    /**
     * 根据表单无流程绑定的模块权限汇总授权信息
     * @param formBean
     * @return
     */
    public AuthorizationInfo getAuthByFormBean(FormBean formBean) {
        AuthorizationInfo ai = new AuthorizationInfo();
        Set<Long> ownerSet = new HashSet<Long>();
        Set<Long> departmentSet = new HashSet<Long>();
        Set<Long> teamSet = new HashSet<Long>();
        Set<Long> levelSet = new HashSet<Long>();
        Set<Long> accountSet = new HashSet<Long>();
        Set<Long> postSet = new HashSet<Long>();

        Map<String, FormBindAuthBean> unFlowMap = formBean.getBind().getUnFlowTemplateMap();
        for(Map.Entry<String, FormBindAuthBean> tempBind : unFlowMap.entrySet()) {
            List<FormModuleAuth> moduleAuthList = tempBind.getValue().getModuleAuthList();
            for(FormModuleAuth tempAuth : moduleAuthList) {
                if (tempAuth.getModuleType() == Enums.FormModuleAuthModuleType.BindAppForm.getKey()) {
                    //单位
                    if (tempAuth.getOrgType() == Enums.FormModuleAuthOrgType.Account.getKey()) {
                        accountSet.add(tempAuth.getOrgId());
                    }
                    //团队
                    if (tempAuth.getOrgType() == Enums.FormModuleAuthOrgType.Team.getKey()) {
                        teamSet.add(tempAuth.getOrgId());
                    }
                    //职务
                    if (tempAuth.getOrgType() == Enums.FormModuleAuthOrgType.Level.getKey()) {
                        levelSet.add(tempAuth.getOrgId());
                    }
                    //部门
                    if (tempAuth.getOrgType() == Enums.FormModuleAuthOrgType.Department.getKey()) {
                        departmentSet.add(tempAuth.getOrgId());
                    }

                    //岗位
                    if (tempAuth.getOrgType() == Enums.FormModuleAuthOrgType.Post.getKey()) {
                        postSet.add(tempAuth.getOrgId());
                    }
                    //人员
                    if (tempAuth.getOrgType() == Enums.FormModuleAuthOrgType.Member.getKey()) {
                        ownerSet.add(tempAuth.getOrgId());
                    }
                }
            }
        }
        ai.setOwner(new ArrayList<Long>(ownerSet));
        ai.setAccount(new ArrayList<Long>(accountSet));
        ai.setDepartment(new ArrayList<Long>(departmentSet));
        ai.setLevel(new ArrayList<Long>(levelSet));
        ai.setTeam(new ArrayList<Long>(teamSet));
        ai.setPost(new ArrayList<Long>(postSet));
        return ai;
    }

    /*****************************表单数据更新权限控制******************************/
    /**
     * 判断当前用户是否可以进行导出操作
     * @param formId 表单ID
     * @param subReferenceId 子引用ID
     * @param userId 用户ID
     * @return
     */
    public Map<String, Object> canDownload(Long formId, Long subReferenceId, Long userId) {
        return formDataManager.canDownload(formId, subReferenceId, userId);
    }

    /**
     * 判断当前用户是否可以进行更新操作
     * @param formId 表单ID
     * @param subReferenceId 子引用ID
     * @param userId 用户ID
     * @return
     */
    public Map<String, Object> canBatchUpdate(Long formId, Long subReferenceId, Long userId) {
        return formDataManager.canBatchUpdate(formId, subReferenceId, userId);
    }

    /**
     * 添加数据下载记录
     * @param formId
     * @param subReferenceId
     * @param userId
     */
    public void addDownlaodRecord(Long formId, Long subReferenceId, Long userId) {
        formDataManager.addDownlaodRecord(formId, subReferenceId, userId);
    }

    /**
     * 添加数据批量更新记录
     * @param formId
     * @param subReferenceId
     * @param userId
     */
    public void addBatchUpdateRecord(Long formId, Long subReferenceId, Long userId) {
        formDataManager.addBatchUpdateRecord(formId, subReferenceId, userId);
    }

    /**
     * 删除正在更新记录
     * @param formId
     * @param subReferenceId
     * @param userId
     */
    public void removeBatchUpdateRecord(Long formId, Long subReferenceId, Long userId) {
        formDataManager.removeBatchUpdateRecord(formId, subReferenceId, userId);
    }

    /**
     * 删除正在导出的数据记录
     * @param formId
     * @param subReferenceId
     * @param userId
     */
    public void removeDownloadRecord(Long formId, Long subReferenceId, Long userId) {
        formDataManager.removeDownloadRecord(formId, subReferenceId, userId);
    }

	/**
     * 根据控件名称修改控件的值，并且回显到html
     *
     * @return
     */
    @AjaxAccess
    public String updateFieldValByName(String formId, String rightId, String dataId, String fieldName, String val) {
        String s = "";
        if (null == dataId || null == formId || null == rightId || fieldName == null) {
            return s;
        }
        FormBean form = this.getForm(Long.parseLong(formId));
        FormDataMasterBean masterBean = getSessioMasterDataBean(Long.parseLong(dataId));
        FormAuthViewBean auth = formCacheManager.getAuth(Long.parseLong(rightId));
        if (masterBean != null && form != null) {
            FormFieldBean field = masterBean.getFormTable().getFieldBeanByName(fieldName);
            if (field != null) {
                masterBean.addFieldValue(fieldName, val);
                LOGGER.info("客开修改表单"+form.getFormName()+"的数据" + dataId + "修改值" + fieldName + " " + String.valueOf(val));
                try {
                    s = FormFieldComBean.FormFieldComEnum.getHTML(form, field, auth.getFormAuthorizationField(fieldName),masterBean);
                } catch (BusinessException e) {
                	LOGGER.error(e.getMessage(), e);
                }
            }
        }
        return s;
    }

    /**
     * 根据字段显示名称取数据
     *
     * @param dataId 数据id
     * @param displayNameStr 字段显示名称，逗号分隔
     * @return
     */
    @AjaxAccess
    public String getFormDataJsonStrByFieldNames(String dataId, String displayNameStr) {
        DataContainer dc = new DataContainer();
        List<DataContainer> fieldVals = new ArrayList<DataContainer>();
        FormDataMasterBean masterData = getSessioMasterDataBean(Long.parseLong(dataId));
        if (masterData != null) {
            FormTableBean masterTable = masterData.getFormTable();
            if (displayNameStr != null) {
                String[] displayNames = displayNameStr.split(",");
                if (displayNames.length > 0) {
                    for (String displayName : displayNames) {
                        FormFieldBean field = masterTable.getFieldBeanByDisplay(displayName);
                        if (field == null) {
                            continue;
                    	}
                        FormFieldBean realField;
						try {
							realField = field.findRealFieldBean();
	                        if(realField != null) {
	                        	 DataContainer fieldVal = new DataContainer();
	      		                 fieldVal.add("name", displayName);
	      		                String inputType = realField.getInputType();
	      		                 fieldVal.add("val", realField.getVal4Office(masterData));
	      		                 fieldVal.add("type", inputType);
	      		                fieldVals.add(fieldVal);
	                        }
						} catch (BusinessException e) {
							LOGGER.error(e.getMessage(), e);
						}
                            
                    }
                }
            }
        }
        dc.add("data", fieldVals);
        return dc.getJson();
    }

    /**
     * 复制正文附件到新的引用下，需要时按标题重命名
     *
     * @param ref
     * @param newRef
     * @param title
     */
    public List<Attachment> saveOfficeContent(long ref, long subRef, long newRef, long newSubRef, String title, boolean needUpdateFileName) {
        attachmentManager.copy(ref, subRef, newRef, newSubRef, ApplicationCategoryEnum.form.getKey(), AppContext.currentUserId(), AppContext.currentAccountId());

        List<Attachment> atts = attachmentManager.getByReference(newRef, newSubRef);
        if (needUpdateFileName && atts != null && atts.size() > 0) {
            for (Attachment att : atts) {
                att.setFilename((title != null ? title : "") + "[正文].doc");
                this.getAttachmentManager().update(att);
            }
        }

        return atts;
    }

    /**
     * 复制公文正文附件到新的引用下，需要时按标题重命名
     *
     * @param ref
     * @param newRef
     * @param title
     */
    public List<Attachment> saveGovdocOfficeContent(long ref, long subRef, long newRef, long newSubRef, String title, boolean needUpdateFileName) {
        attachmentManager.copy(ref, subRef, newRef, newSubRef, ApplicationCategoryEnum.edoc.getKey(), AppContext.currentUserId(), AppContext.currentAccountId());

        List<Attachment> atts = attachmentManager.getByReference(newRef, newSubRef);
        if (needUpdateFileName && atts != null && atts.size() > 0) {
            for (Attachment att : atts) {
                att.setFilename((title != null ? title : "") + "[正文].doc");
                this.getAttachmentManager().update(att);
            }
        }

        return atts;
    }
    
    /**
     * 更新表单修改时间
     *
     * @param formId 表单ID
     * @param modifyTime 保存时间
     */
    public void updateFormModifyTime(Long formId, Date modifyTime) throws BusinessException {
        formDefinitionDAO.updateFormModifyTime(formId, modifyTime);
    }
    
    /**
     * 查询结果集
     *
     * @param param
     * @return
     */
    public Map<String, Object> getQueryData4Phone(FlipInfo flipInfo, Map<String, Object> param) throws BusinessException {
        return formDataManager.getQueryData4Phone(flipInfo, param);
    }

    /**
     * 查询指标
     *
     * @param formId           表单ID
     * @param queryBeanId      查询条件Id
     * @param indicatorId
     * @return
     */
    public Map<Long, Object> selectData4PhoneIndicator(Long formId, Long queryBeanId, Long indicatorId) throws BusinessException {
        return formDataManager.selectData4PhoneIndicator(formId, queryBeanId, indicatorId);
    }

    /**
     * 获得查询树的结构
     *
     * @param param
     * @return
     */
    public List<FormTreeNode> getQueryList4Tree(Map<String, String> param) throws BusinessException {
    	param.put("isPhoneQuery", "isPhoneQuery");
        return formQueryResultManager.getQueryList4Tree(param);
    }

    /**
     * 按分类名称在指定单位下查找分类，找不到时取一个默认分类
     *
     * @param form
     * @return
     * @throws BusinessException 
     */
    public long getNewCategory(FormBean form, Long accountId) throws BusinessException {
        long categoryId = form.getCategoryId();
        if (form.getCategoryId() != 5L && form.getCategoryId() != 6L) {
            long newCategoryId = -1l;
            CtpTemplateCategory ctpTemplateCategory = templateManager.getCtpTemplateCategory(categoryId);
            if (ctpTemplateCategory != null) {
                List<CtpTemplateCategory> newCtpTemplateCategoryList = templateManager.getCategoryByName(ctpTemplateCategory.getName(), accountId);
                if (newCtpTemplateCategoryList != null && !newCtpTemplateCategoryList.isEmpty()) {
                    //查询分类名称，返回ID相同的分类
                    for (CtpTemplateCategory temp : newCtpTemplateCategoryList) {
                        if (temp.getId() == categoryId) {
                            newCategoryId = temp.getId();
                            break;
                        }
                    }
                    if (newCategoryId == -1L) {
                        newCategoryId = newCtpTemplateCategoryList.get(0).getId();
                    }
                  return newCategoryId;
                }else{
                	newCategoryId = getOneCtpTemplateCategoryId(categoryId, accountId);
                }
            }else{
            	newCategoryId = getOneCtpTemplateCategoryId(categoryId, accountId);
            }
            return newCategoryId;
        } else {
            return categoryId;
        }
    }

    /**
     * 获取关联表单文档
     *
     * @param flipInfo
     * @param param
     * @return
     * @throws BusinessException
     */
    public FlipInfo getRelationAffairs(FlipInfo flipInfo, Map<String, Object> param) throws BusinessException {
        return formRelationManager.getRelationAffairs(flipInfo, param);
    }
    
    /**
     * 在数据权限控制中，验证流程外控件权限
     *
     * @param formId 表单ID
     * @param templateId 流程模板Id/无流程表单Id
     * @param rightId  权限Id
     * @param operation 操作
     * @return
     * @throws BusinessException 
     */
    @AjaxAccess
    public String validUnflowOperation(Long formId, String templateId, String rightId,
    		String operation) throws BusinessException {
    	String msg = ResourceUtil.getString("bizconfig.use.authorize.forbidden");
    	FormBean formBean = formCacheManager.getForm(formId);
    	if(!isEnabled(formBean)){
    		return msg;
    	}
    	FormBindAuthBean bindAuthBean = formBean.getBind().getFormBindAuthBean(templateId);
    	if(bindAuthBean == null){
    		return msg;
    	}
    	if(bindAuthBean.checkRight(AppContext.currentUserId())){
    		//无流程基础表单默认都有权限
    		if(formBean.getFormType() == Enums.FormType.baseInfo.getKey()){
    			return "";
    		}
    		if(Strings.isNotBlank(operation)){
        		if(FormBindAuthBean.AuthName.UPDATE.getKey().equals(operation)){
        			//更新权限
        			boolean valid = false;
        			for(SimpleObjectBean obj : bindAuthBean.getUpdateAuthList()){
        				if(obj.getValue().equals(rightId)){
        					valid = true;
        					break;
        				}
        			}
        			if(!valid){
        				return msg;
        			}
				}else{
					SimpleObjectBean simpleObjectBean = bindAuthBean.getAuthObjByName(operation);
					if(simpleObjectBean == null || "false".equals(simpleObjectBean.getValue()) || Strings.isBlank(simpleObjectBean.getValue())){
						return msg;
					}
				}
			}
    		return "";
    	}else{
    		return msg;
    	}
    }

    /**
     * 获取表单触发事件队列列表
     *
     * @param flipInfo
     * @param params   表单ID和数据ID
     * @return
     * @throws BusinessException
     * @throws SQLException 
     */
    @AjaxAccess
    public FlipInfo getTriggerEventQueneList(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException, SQLException {
    	new LinkedHashMap<String, String>();
    	flipInfo = formTriggerManager.getFormTriggerEventList(flipInfo, params);
        return flipInfo;
    }

    /**
     * 根据流程或事项ID获取表单数据
     *
     * @param summaryOrAffairId 流程或事项ID
     * @return
     */
    public FormDataMasterBean selectDataBySummaryIdOrAffairId(String summaryOrAffairId) throws BusinessException, SQLException {
        if(StringUtil.checkNull(summaryOrAffairId)){
            return null;
        }
        Map dataMap = formDataDAO.selectDataBySummaryIdOrAffairId(summaryOrAffairId);
        if(dataMap == null){
            return null;
        }
        String formId = dataMap.get("form_id").toString();
        String dataId = dataMap.get("data_id").toString();

        FormBean formBean = formCacheManager.getForm(Long.valueOf(formId));
        if(formBean !=null && formBean.isEnabled()){
            return formDataDAO.selectDataByMasterId(Long.valueOf(dataId),formBean,null);
        }
        return null;
    }
    
    /**
     * 根据组织机构ID 和类别 查找出对应的模块ID权限关系
     * @param type  为类型
     * @param orgList 为组织ID
     * @return
     * @throws BusinessException
     */ 
    public List<FormModuleAuth> getFormModuleAuthByOrgList(Enums.FormModuleAuthModuleType type,List<Long> orgList) throws BusinessException {        
    	return formAuthModuleDAO.selectModuleAuthByOrgList(type,orgList);
    }

    
	/**
	 * 获取M3移动端基础配置业务设置
	 * @return
	 * @throws BusinessException
	 */
	public List<BusinessMenuVO> getAuthorizedDashboard4M3() throws BusinessException{
		return bizDashboardManager.getAuthorizedDashboard4M3();
	}
	
	/**
	 * 移动端栏目查询数据
	 * @param flipInfo 分页条件
	 * @param param 查询条件
	 */
	@SuppressWarnings("unchecked")
	public void getQuerySectionData4Phone(FlipInfo flipInfo, Map<String, Object> param) throws BusinessException{
		formDataManager.getQuerySectionData4Phone(flipInfo, param);
	}
    
	/**
	 * 分发标识分割后整理成js可识别的格式
	 * @param formula
	 * @return
	 */
	public String getConditionJson(String formula){
		return FormUtil.getConditionJson(formula);
	}
	
	public List<FormTriggerRecord> getRecords4Task(Long formId, Long contentId, String triggerType) throws BusinessException {
		return formTriggerManager.getRecords4Task(formId, contentId, triggerType);
	}
	
}
