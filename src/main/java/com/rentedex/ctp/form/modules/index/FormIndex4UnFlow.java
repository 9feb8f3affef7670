package com.rentedex.ctp.form.modules.index;

import com.rentedex.apps.index.api.IndexApi;
import com.rentedex.apps.index.bo.IndexInfo;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Builds full-text index entries and source lookups for form data records. It handles the module
 * types listed in getAllModuleType, and is also chosen for unflowBasic content in
 * findFormIndexModuleType.
 */
public class FormIndex4UnFlow implements FormIndexModuleType{
	
	private static final Log log = CtpLogFactory.getLog(FormIndex4UnFlow.class);
	private FormManager formManager ;
	private FormCacheManager formCacheManager ;
	private AttachmentManager attachmentManager ;
	private OrgManager orgManager ;
	private IndexApi indexApi;
    private CAPFormManager capFormManager;
    public void setCapFormManager(CAPFormManager capFormManager) {
        this.capFormManager = capFormManager;
    }

    public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setIndexApi(IndexApi indexApi) {
		this.indexApi = indexApi;
	}
	@Override
	public Integer getModuleType() {
		return ModuleType.unflowInfo.getKey();
	}

	@Override
	public IndexInfo getIndexInfo(Long id, ModuleType type) throws BusinessException {
		if(id != null && type != null) {
	    	IndexInfo info = new IndexInfo();
	        info.setEntityID(id);
	        info.setAppType(ApplicationCategoryEnum.form);
	        info.setContent(getFormContent(id,type,info));
	        info.addExtendProperties("formType","unFlow", IndexInfo.FieldIndex_Type.IndexNo.ordinal());
	        
	        return info;
		}else {
			log.error("无流程全文检索入库异常，传入参数为id:"+id);
			throw new BusinessException(new NullPointerException());
		}
		
	}
	
	
	/**
	 * 获取对应masterid 对应的表单数据全文检索内容
	 * @param id
	 * @param type
	 * @return
	 * @throws BusinessException
	 */
	private String getFormContent(Long id, ModuleType type, IndexInfo info) throws BusinessException {
	    if(id == null)return "";
	    
	    	// The first content row for this id and type supplies the form id. An empty row list
	    	// throws IndexOutOfBoundsException here.
	    	CtpContentAll contentAll = getContentAllByModuleTypeAndModuleId(id, type);
	    	Long formId = contentAll.getContentTemplateId() ;
			FormBean formBean = formCacheManager.getForm(formId) ;
	    
	    return getFormContentFromDataBean(formBean, id, id, info, type) ;
	}
	/** 
	 * 通过formBean, masterId, moduleId(附件引用), info(modules)获取表单全文检索字符串
	 * @param formBean
	 * @param masterId
	 * @param moduleId
	 * @param info
	 * @param type 
	 * @return
	 * @throws BusinessException
	 */
	public String getFormContentFromDataBean(FormBean formBean, Long masterId, Long moduleId, IndexInfo info, ModuleType type) throws BusinessException{
		// A field hidden in any one authorization view is left out of the text, even if other
		// views show it.
		Set<String>  hiddenFormFields = new HashSet<String>();
		List<FormAuthViewBean> formAuthViewBeanList = formBean.getAllFormAuthViewBeans();
		if(formAuthViewBeanList != null){
			for (FormAuthViewBean formAuthViewBean : formAuthViewBeanList) {
				List<FormAuthViewFieldBean> FormAuthList = formAuthViewBean.getFormAuthorizationFieldList();
				for (FormAuthViewFieldBean formAuthViewFieldBean : FormAuthList) {
					if(Enums.FieldAccessType.hide.getKey().equals(formAuthViewFieldBean.getAccess())){
						hiddenFormFields.add(formAuthViewFieldBean.getFieldName());
					}
				}
			}
		}
		FormDataMasterBean formDataMasterBean = null ;
		try {
	        // The record lookup always runs with a current user that has a login account. With no
	        // user, a user with id 0 and account 0 is put into the thread context; a user lacking
	        // a login account gets account 0.
	        if( AppContext.getCurrentUser()==null){
	            User u=new User();
	            u.setId(0L);
	            u.setAccountId(0L);
	            AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", u);
	        }else if(AppContext.getCurrentUser().getLoginAccount()==null){
	            AppContext.getCurrentUser().setLoginAccount(0L);
	        }
	        
			// An SQLException is logged and passed to the caller as a BusinessException.
			formDataMasterBean = formManager.getDataMasterBeanById(masterId ,formBean, null) ;
		}catch (SQLException e) {
			//查找数据出错
			log.error("查询出错!",e);
			throw new BusinessException("查询出错!",e);
		}
		StringBuilder str = new StringBuilder();
		if(formDataMasterBean != null){
			if(info != null) {//当传入的modules为空时，则为不需要modules拼接字段
				info.setStartMemberId(formDataMasterBean.getStartMemberId());
				info.setHasAttachment(false);
				V3xOrgMember member = null;
				
				try {
					member = orgManager.getEntityById(V3xOrgMember.class,formDataMasterBean.getStartMemberId());
				} catch (BusinessException e) {
					log.info("无流程全文检索入库查找发起人出现异常,id:"+formDataMasterBean.getStartMemberId());
					// Without the starting member no author or title can be built, so the lookup
					// failure stops indexing instead of being skipped.
					throw new BusinessException("无流程全文检索入库查找发起人出现异常",e);
				}
				info.setAuthor(member.getName());
			    StringBuffer sb = new StringBuffer();
			    
				// needFindOther is false, so the title uses the form name unless the record's own
				// template binding is found.
				FormBindAuthBean formBindAuthBean=getFormBind(formBean,masterId,type, false);
				if (formBindAuthBean != null){
					sb.append(formBindAuthBean.getName());
				} else {
					sb.append(formBean.getFormName());
				}
				sb.append(" ").append("创建人："+member.getName());
				// For example "FormName 创建人：Name 创建时间：2020-01-02 03:04:05 最新修改时间：...".
				sb.append(" ").append("创建时间："+DateUtil.getDate(formDataMasterBean.getStartDate(), "yyyy-MM-dd HH:mm:ss") + " ");
				sb.append("最新修改时间："+DateUtil.getDate(formDataMasterBean.getModifyDate(), "yyyy-MM-dd HH:mm:ss"));
				info.setTitle(sb.toString());

				/** 设置授权信息 */
				info.setAuthorizationInfo(formManager.getAuthByFormBean(formBean));

				Date createDate =new Date(formDataMasterBean.getStartDate().getTime());
				info.setCreateDate(createDate);
				//设置附件
				indexApi.convertToAccessory(info);
				
			}
			
			Map<String,Object> dataMap = formDataMasterBean.getAllDataMap();
			
			if(dataMap !=null ) {
				for(String key : dataMap.keySet()){
					Object obj = dataMap.get(key);
					FormFieldBean formFieldBean = formBean.getFieldBeanByName(key);
					// Data keys with no field bean, and hidden fields, add nothing to the text.
					if(formFieldBean == null || hiddenFormFields.contains(key)){//跳过未知字段和隐藏字段
						continue ;
					}
					
					// The resolved field bean supplies the input type used for conversion, while
					// the label is read from it as well.
					formFieldBean = formFieldBean.findRealFieldBean() ;
					
					String display = formFieldBean.getDisplay();
					
					// A List value holds detail-table rows. Each non-blank row value is added as
					// its own "display:value " pair under the same label.
					if(obj != null && obj instanceof List) {//明细表
						List<Object> subList = (List<Object>) obj ;
						for(Object o : subList) {
							String disPlayValue = null ;
							try {
								disPlayValue = convertDisplayForSomeType(formFieldBean, moduleId, o);
							}catch(Exception e) {
							    log.error("获取" + display + "表单字段实际值出错!",e);
							}
	
							if(Strings.isNotBlank(disPlayValue)){
								str.append(display).append(":").append(disPlayValue).append(" ");
							}
						}
					}else {
						String disPlayValue = null ;
						try {
							disPlayValue = convertDisplayForSomeType(formFieldBean, moduleId, obj);
						}catch(Exception e) {
						    log.error("获取" + display + "表单字段实际值出错!",e);
						}
						
						
						if(Strings.isNotBlank(disPlayValue)){
							str.append(display).append(":").append(disPlayValue).append(" ");
						}
					}
				}
			}
		}
		return str.toString();
	}
	/** 
	 * 根据字段类型转换字段值
	 * @param formFieldBean
	 * @param reference
	 * @param value
	 * @return
	 * @throws BusinessException 
	 */
	private String convertDisplayForSomeType(FormFieldBean formFieldBean, Long reference, Object value) throws BusinessException{
	    // Null and empty values yield null, so the caller appends nothing for them.
	    if(value==null || "".equals(value)) return null;
	    
		FormFieldComBean.FormFieldComEnum inputTypeEnum = formFieldBean.getInputTypeEnum() ;
		// An unchecked checkbox ("0") and handwriting fields are never indexed.
		if((FormFieldComBean.FormFieldComEnum.CHECKBOX == inputTypeEnum && "0".equals(value))
				|| (FormFieldComBean.FormFieldComEnum.RADIO == inputTypeEnum  && null == value)
				|| FormFieldComBean.FormFieldComEnum.HANDWRITE == inputTypeEnum){//复选框为"0"、单选框为null、手写板暂时不用显示了
			return null;
		}else if(FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT == inputTypeEnum        //普通附件
				|| FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE == inputTypeEnum           //图片
				|| FormFieldComBean.FormFieldComEnum.EXTEND_DOCUMENT == inputTypeEnum ){     //正文
			// The stored value is parsed as a Long sub-reference under the record id. Attachment,
			// image and document fields are indexed by their file names, each followed by a space.
			List<Attachment> attList = attachmentManager.getByReference(reference, Long.valueOf(String.valueOf(value)));
			StringBuilder realDisplay = new StringBuilder();
			if (attList != null) {
			    for (Attachment attachment : attList) {
			        realDisplay.append(attachment.getFilename()).append(" ");
			    }
			}
			return realDisplay.toString();
		}else {
			// Index 1 of the display value array is taken as the text to index.
			Object[] valueObj = formFieldBean.getDisplayValue(value) ;
			return (String) valueObj[1];
		}
	}
	
	/** 查找关联的表单绑定模板
	 * @throws BusinessException */
	public FormBindAuthBean getFormBind(FormBean formBean, Long masterId, ModuleType type, boolean needFindOther) throws BusinessException {
		MainbodyManager contentManager= (MainbodyManager) AppContext.getBean("ctpMainbodyManager");
		List<CtpContentAll> contentAllList = contentManager.getContentListByModuleIdAndModuleType(type, masterId);
		// An empty content list throws IndexOutOfBoundsException here.
		CtpContentAll contentAll=contentAllList.get(0);
		CtpContentAll moduleContent =contentManager.getContentById(contentAll.getModuleTemplateId());
		FormBindAuthBean bindAuthBean = null;
		if(moduleContent != null) {
            bindAuthBean=formBean.getBind().getFormBindAuthBean(String.valueOf(moduleContent.getModuleId()));
		}
        if(bindAuthBean == null && needFindOther){
	    	//取当前用户有权限的第一个无流程模板
                Map<String, FormBindAuthBean> unFlowTemplateMap = formBean.getBind().getUnFlowTemplateMap();
                for(Map.Entry<String, FormBindAuthBean> tempBind : unFlowTemplateMap.entrySet()){
                    if(tempBind.getValue().checkRight(AppContext.currentUserId())){
                        bindAuthBean=tempBind.getValue();
                        break;
                    }
                }
                
        }
	    return bindAuthBean ;
	}
	
	
	/**
	 * 根据module type 和 moduleId 获取contentAll
	 * @param id
	 * @param type 此参数必须为准确的module type
	 * @return
	 */
	private CtpContentAll getContentAllByModuleTypeAndModuleId(Long id, ModuleType type) {
		MainbodyManager contentManager= (MainbodyManager) AppContext.getBean("ctpMainbodyManager");
		List<CtpContentAll> contentAllList = contentManager.getContentListByModuleIdAndModuleType(type, id);
    	return contentAllList.get(0);
	}
	
	@Override
	public Integer findIndexResumeCount(Date starDate, Date endDate) throws BusinessException {
		return null;
	}

	@Override
	public List<Long> findIndexResumeIDList(Date starDate, Date endDate, Integer firstRow, Integer pageSize) throws BusinessException {
		return null;
	}

    @Override
    public Map<String, Object> findSourceInfo(Long id) throws BusinessException {
        // Returns an empty map when no content or module type is found for the id. Without a
        // binding, only rightId 0, moduleType and sourceId are returned, with no formId.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        Map<String, Object> map=this.findFormIndexModuleType(id, false);
        if(map == null || map.get("moduleType") == null){
            return resultMap;
        }
		int type = (Integer) map.get("moduleType");
		ModuleType moduleType = ModuleType.getEnumByKey(type);
		CtpContentAll contentAll = getContentAllByModuleTypeAndModuleId(id, moduleType);
		if(contentAll != null) {
			Long formId = contentAll.getContentTemplateId() ;
    		FormBean formBean = formCacheManager.getForm(formId) ;
    		FormBindAuthBean formBindAuthBean = getFormBind(formBean, id, moduleType, true);
    		Long rightId = 0L;
    		if(formBindAuthBean == null) {
    		    resultMap.put("rightId", rightId);
    	         resultMap.put("moduleType", moduleType);
    	         resultMap.put("sourceId", id);
    	         return resultMap;
    		}
    		// Base-info forms take the id of the first show authorization of the first view,
    		// ignoring the binding's setting.
    		if(formBean.getFormType() == Enums.FormType.baseInfo.getKey()) {
                FormViewBean tempFormViewBean = formBean.getFormViewList().get(0);
                List<FormAuthViewBean> formShowAuthList = tempFormViewBean.getFormAuthViewBeanListByType(Enums.FormAuthorizationType.show);
                rightId = formShowAuthList.get(0).getId();
            }else {
                // Only the part before the first "|" counts, and the id is its segment after the
                // first ".". For example "a.123|b.456" gives 123; a value without "." keeps
                // rightId at 0.
                String rightIdStr = formBindAuthBean.getShowFormAuth();
                if (!Strings.isBlank(rightIdStr)) {
                    if(rightIdStr.contains("|")){
                        String[] str = rightIdStr.split("[|]");
                        rightIdStr = str[0];
                        if (rightIdStr.contains(".")) {
                            String[] ids = rightIdStr.split("[.]");
                            rightId = Long.valueOf(ids[1]);
                        }
                    }else{
                        if (rightIdStr.contains(".")) {
                            String[] ids = rightIdStr.split("[.]");
                            rightId = Long.valueOf(ids[1]);
                        }
                    }
                }
            }
    		capFormManager.addRightId(rightId);
    		 resultMap.put("rightId", rightId);
    		 resultMap.put("moduleType", moduleType);
    	     resultMap.put("sourceId", id);
    	     resultMap.put("formId", formBean.getId());
    	     
		}
		return resultMap;
    }
	/**
	 * Returns null for a null id, or for an id of fewer than 15 digits. An id with no content rows
	 * gives an empty map.
	 */
	public Map<String,Object> findFormIndexModuleType(Long id, boolean needFormIndex) throws BusinessException {
		Map<String,Object> resultMap = new HashMap<String, Object>();
		if(id == null || Strings.isBlank(String.valueOf(id))) {
			return null ;
		}
		if(String.valueOf(id).length()<15) {		
			log.info(id + " >>>数据Id的长度：" +String.valueOf(id).length()) ;
			return null ;
		}
		
		MainbodyManager contentManager= (MainbodyManager) AppContext.getBean("ctpMainbodyManager");
		Map<String, Object> param = new HashMap<String, Object>() ;
		param.put("moduleId", id) ;
		List<CtpContentAll> contentAllList = contentManager.getContentList(param) ;
    	CtpContentAll contentAll = null ;
    	if(null == contentAllList || contentAllList.isEmpty()) {
    		return resultMap;
    	}else{
    		 contentAll = contentAllList.get(0) ;
    		 int moduleType = contentAll.getModuleType() ;

    		 resultMap.put("moduleType", moduleType);
    		 resultMap.put("formId", contentAll.getContentTemplateId());

    		 // Picks the first bean whose module type matches. A bean for unflowInfo also serves
    		 // unflowBasic content, so both resolve to the same indexer.
    		 if(needFormIndex) {
	    		Map<String, FormIndexModuleType> beans = AppContext.getBeansOfType(FormIndexModuleType.class);
	    		FormIndexModuleType formIndex = null;
	    		for(Map.Entry<String, FormIndexModuleType> map : beans.entrySet()){
	    			if(moduleType == map.getValue().getModuleType().intValue()){
	    				formIndex = map.getValue();
	    				break;
	    			}else if(map.getValue().getModuleType().intValue() == ModuleType.unflowInfo.getKey() && moduleType == ModuleType.unflowBasic.getKey()) {
	    			    formIndex = map.getValue();
	    			    break ;
	    			}
	    		}
	    		resultMap.put("formIndex", formIndex);
    		 
	    		return resultMap ;
    		 }
           return resultMap;
    	}
	}

	public List<ModuleType> getAllModuleType() {
		List<ModuleType> typeList = new ArrayList<ModuleType>();
		typeList.add(ModuleType.collaboration);
		typeList.add(ModuleType.unflowBasic);
		typeList.add(ModuleType.unflowInfo);
		typeList.add(ModuleType.cap4UnflowForm);
		return typeList;
	}

	public FormManager getFormManager() {
		return formManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	public FormCacheManager getFormCacheManager() {
		return formCacheManager;
	}

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	public AttachmentManager getAttachmentManager() {
		return attachmentManager;
	}

	public void setAttachmentManager(AttachmentManager attachmentManager) {
		this.attachmentManager = attachmentManager;
	}

	@Override
	public boolean isShowIndexSummary() throws BusinessException {
		return false;
	};
}
