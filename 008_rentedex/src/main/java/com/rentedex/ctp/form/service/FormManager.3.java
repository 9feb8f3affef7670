package com.rentedex.ctp.form.service;

import com.rentedex.apps.collaboration.enums.ColHandleType;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.content.comment.Comment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.lock.manager.LockManager;
import com.rentedex.ctp.common.lock.manager.LockState;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.ComparatorTemplateBOPub;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.template.vo.TemplateCategory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.bind.FormBindDesignManager;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.formlist.FormListManager;
import com.rentedex.ctp.form.modules.trigger.FormTriggerManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.vo.FormTreeNode;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class FormManager {
	private static final Log LOGGER = CtpLogFactory.getLog(FormManager.class);

	private FormCacheManager formCacheManager;
	private FormDataDAO formDataDAO;	
	private FormTriggerManager formTriggerManager;
	private FormDataManager formDataManager;
	private FormBindDesignManager formBindDesignManager;
	private FormListManager formListManager;
	private LockManager lockManager;
	private TemplateManager templateManager;

	private static boolean isLog = true;

	public boolean checkLock(Long fromId,String ids) throws BusinessException, SQLException{
		return formDataDAO.findLock(ids,formCacheManager.getForm(fromId).getMasterTableBean().getTableName());
	}
	
	public boolean checkDelete(Long formId,String id) throws BusinessException, SQLException {
		return formDataDAO.isExist(id,formCacheManager.getForm(formId).getMasterTableBean().getTableName());
	}	
	
	public boolean setLock(Long formId,String ids,Long templateId) throws NumberFormatException, BusinessException, SQLException {
		String reStr = formDataManager.setLock(formId,ids,templateId);
		return "1".equals(reStr);
	}
	
	@AjaxAccess
	public String setLockReturnString(Long formId, String ids,Long templateId) throws NumberFormatException, BusinessException, SQLException{
		return formDataManager.setLock(formId,ids,templateId);
	}
	
	public boolean unLock(Long formId, String ids, Long templateId) throws BusinessException, SQLException{
		return formDataManager.unLock(formId, ids, templateId);
	}
	
	
		
	/**
	 * 查询表单数据
	 * 
	 * @param masterId
	 *            主表唯一标识
	 * @param formBean
	 *            使用的表单对象
	 * @param fields
	 *            指定取数的字段,长度为0或者fields=null为表单的所有字段,长度大于0只返回指定的字段.
	 * @return 数据实体对象
	 * @throws BusinessException
	 */
	public FormDataMasterBean getDataMasterBeanById(Long masterId,FormBean formBean, String[] fields) throws BusinessException, SQLException {
		return formDataDAO.selectDataByMasterId(masterId, formBean, fields);
	}
	
	
	public boolean isHasFormDataMaster(FormBean formBean, long masterId) throws BusinessException {
		FormTableBean formTableBean = formBean.getMasterTableBean();
		int count = formDataDAO.selectRecordCount(formTableBean, masterId);
		return count > 0 ? true:false;
	}

	
	public String getJsonSubDataById(Map<String,Object> param){
		return formDataManager.getJsonSubDataById(param);
	}

	public void updateDataState(ColSummary colSummary,CtpAffair affair,ColHandleType type,List<Comment> comments) throws BusinessException, SQLException {
		formDataManager.updateDataState(colSummary, affair, type, comments);
	}
	
	void updateDataState(Long formId, Long dataId, String isFinish, int stateType) throws BusinessException {
		formDataManager.updateDataState(formId, dataId, isFinish, stateType);
	}

	public void updateDataState2DB(Long formId, Long dataId, Enums.FormDataStateEnum formDataStateEnum) throws BusinessException, SQLException {
		FormBean fb = this.getForm(formId);
		if (fb != null) {
			formDataDAO.updateData(dataId, fb.getMasterTableBean().getTableName(),"state", Integer.valueOf(formDataStateEnum.getKey()));
			FormService.dataTrace(FormService.findDataById(dataId, formId), "update");
		}
	}	

	/**
	 * 增加表单主题显示自定义
	 * @return
	 * @throws BusinessException 
	 */
	public String getCollSubjuet(Long formId,String collSubject,Long formRecordid,boolean isForward) throws BusinessException{

		return formBindDesignManager.getCollSubjuet(formId,collSubject,formRecordid,isForward);
	}
	
	/**
	 * 提取一条表单主表数据的字段值
	 * @param formId
	 * @param masterId
	 * @param fieldName
	 * @param isShowValue
	 * @param isOrgFormulaValue 
	 * @throws BusinessException 
	 * @throws SQLException 
	 */
	public Object getMasterFieldValue(Long formId, Long masterId,String fieldName,boolean isShowValue, boolean isOrgFormulaValue) throws BusinessException, SQLException{
		
		FormBean formBean = formCacheManager.getForm(formId);
		final FormDataMasterBean masterBean = this.getDataMasterBeanById(masterId, formBean, new String[]{fieldName});
		
		Object obj = masterBean.getFieldValue(fieldName);
		FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldName);
		fieldBean = fieldBean.findRealFieldBean();
		Object[] value = fieldBean.getDisplayValue(obj);
		if(isShowValue){ //根据控件的值转化成显示值
			return value[1];
		}else if(isOrgFormulaValue){ //如果是组织模型公式，那么就需要反系列化，然后转化显示值
			return value[2];
		}else{ //原始值
			return value[0];
		}
	}
	
	/**
	 * 获取表单列表信息
	 * @param param
	 * @return
	 * @throws BusinessException
	 */
	public List<FormTreeNode> getUnFlowFormBindList(Map<String, Object> param) throws BusinessException{
		if(MapUtils.isNotEmpty(param) && param.containsKey("data")){
			try {
				param.put("data", URLDecoder.decode((String) param.get("data"), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				LOGGER.error("decode datay error", e1);
			}
		}
		return formListManager.getUnFlowFormBindList(param);
	}
	
	public List<FormTriggerBean> doTrigger(int moduleType,long moduleId,long formId) throws BusinessException, SQLException{
		return formTriggerManager.doTrigger(moduleType,moduleId,formId);
	}
	
	/**
	 * 根据OA域单位专属分类，来找出一级目录。
	 * @param srcCategoryId
	 * @return
	 */
	public long getOneCtpTemplateCategoryId(long srcCategoryId, Long accountId){
		List<CtpTemplateCategory> templateCategoryList = new ArrayList<CtpTemplateCategory>();
		long categoryId = 0l;
		try {
			templateCategoryList = getFormCategoryListByAccount(accountId);//获取单位文单分类
		} catch (BusinessException e) {
			LOGGER.info("获取单位表单分类异常。srcCategoryId="+srcCategoryId+";accountId="+accountId);
			categoryId = srcCategoryId; //如果找不到，默认还是将原来的id保存上
		}
		List<Long> categoryTypes = new ArrayList<Long>();
		categoryTypes.add(Long.valueOf(ModuleType.form.getKey()));
		categoryTypes.add(Long.valueOf(ModuleType.collaboration.getKey()));
		if(!templateCategoryList.isEmpty()){
			for (CtpTemplateCategory ctc : templateCategoryList) {
				Long parentId = ctc.getParentId();
				if(categoryTypes.contains(parentId)){//说明就是表单或者是协同
					categoryId = ctc.getId();
					break;
				}
			}
		}
		return categoryId;
	}
	
	public List<CtpTemplateCategory> getFormCategoryListByAccount(Long accountId) throws BusinessException{
		return this.getCategoryListByMyAccount(ModuleType.collaboration, accountId);
	}
	
	public List<CtpTemplateCategory> getFormCategoryListByMyAccount() throws BusinessException{
		User user = AppContext.getCurrentUser();
		Long accountId = user.getLoginAccount();
		if(!user.isV5Member()){//外部人员
			accountId = OrgHelper.getVJoinAllowAccount();
		}
		return this.getCategoryListByMyAccount(ModuleType.collaboration, accountId);
	}
	
	/**  
	 * 查询登陆单位范围（包括单位内部，以及当前单位下的发布范围）的分类信息  
	 * 发布范围只查询表单和政务文单信息  
	 * 
	 * @return  
	 * @throws BusinessException  
	 */  
	public List<CtpTemplateCategory> getFormAndGovdocFormCategoryListByMyAccount() throws BusinessException{
		User user = AppContext.getCurrentUser();
		Long accountId = user.getLoginAccount();
		if(!user.isV5Member()){//外部人员
			accountId = OrgHelper.getVJoinAllowAccount();
		}
		List<CtpTemplateCategory> list = new ArrayList<CtpTemplateCategory>();
		List<ModuleType> types=new ArrayList<ModuleType>();
		CtpTemplateCategory ctc=null;

		types.add(ModuleType.collaboration);
		types.add(ModuleType.govdocSend);
		types.add(ModuleType.govdocRec);
		types.add(ModuleType.govdocSign);
		list=templateManager.getCategorys(accountId, types);
		ctc = new CtpTemplateCategory(404l, ResourceUtil.getString("template.edocsign.label"), 10000l);
		list.add(0,ctc);
		ctc = new CtpTemplateCategory(402l, ResourceUtil.getString("template.edocrec.label"), 10000l);
		list.add(0,ctc);
		ctc = new CtpTemplateCategory(401l, ResourceUtil.getString("template.edocsend.label"), 10000l);
		list.add(0,ctc);
			
		
		return list;
	}
	
	
	
	public List<CtpTemplateCategory> getCategoryListByMyAccount(ModuleType moduleType,Long accountId) throws BusinessException{
		List<ModuleType> categoryList = new ArrayList<ModuleType>();
		categoryList.add(moduleType);
		return getCategoryListByMyAccount(categoryList, accountId);
	}
	
	public List<CtpTemplateCategory> getCategoryListByMyAccount(List<ModuleType> categoryList,Long accountId) throws BusinessException{
		
		TemplateManager templateManager = (TemplateManager)AppContext.getBean("templateManager");
		List<CtpTemplateCategory> resultList = new ArrayList<CtpTemplateCategory>();
		
		//取出本单位的所有模板分类
		List<CtpTemplateCategory> formTemplateCategorys = templateManager.getCategorys(accountId, categoryList);
		
		List<TemplateCategory> returnTemplateCategorys = new ArrayList<TemplateCategory>();
		for(CtpTemplateCategory category : formTemplateCategorys) {
		    if (category.isDelete() != null && category.isDelete()) {
				//防止恢复的模版中，分类是删除状态的不需要显示出来
				continue;
			}
			returnTemplateCategorys.add(new TemplateCategory(category));
		}
		
		ComparatorTemplateBOPub comparator = new ComparatorTemplateBOPub();
		Collections.sort(returnTemplateCategorys, comparator);
		
		for (TemplateCategory category : returnTemplateCategorys) {
			resultList.add(category.toPO());
		}
		
		return resultList;
	}
	
	
	/**
	 * 得到流程模板的分类信息
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpTemplateCategory> getFlowTemplateCategoryListByMyAccount()throws BusinessException{
		TemplateManager templateManager = (TemplateManager)AppContext.getBean("templateManager");
		List<ModuleType> categoryList = new ArrayList<ModuleType>();
		categoryList.add(ModuleType.collaboration);
		categoryList.add(ModuleType.form); 
		List<CtpTemplateCategory> formTemplateCategorys = templateManager.getCategorys(AppContext.currentAccountId(), categoryList);
		return formTemplateCategorys;
	}
	
	
	@Deprecated
	public void putSessioMasterDataBean(FormBean formBean, FormDataMasterBean cacheMasterData) {
		putSessioMasterDataBean(formBean, cacheMasterData, true, true);
	}
	
	/**
	 * 已废弃
	 * @param formBean
	 * @param cacheMasterData
	 * @param needAdd2Seeion
	 */
	@Deprecated
	public void putSessioMasterDataBean(FormBean formBean, FormDataMasterBean cacheMasterData, boolean needAdd2Seeion) {
		putSessioMasterDataBean(formBean, cacheMasterData, needAdd2Seeion,true);
	}
	/**
	 * 将表单数据放入线程缓存，按需放入session；needCloneMasterData 为真时先克隆一份数据，masterBean过大时有性能开销
	 * @param formBean
	 * @param cacheMasterData
	 * @param needAdd2Seeion
	 * @param needCloneMasterData
	 */
	public void putSessioMasterDataBean(FormBean formBean, FormDataMasterBean cacheMasterData, boolean needAdd2Seeion,boolean needCloneMasterData) {
		FormDataMasterBean cloneBean =null;
		if(needCloneMasterData){
			try {
				cloneBean = (FormDataMasterBean)cacheMasterData.clone();
				cacheMasterData.putExtraAttr("cloneDataBean", cloneBean);
			} catch (CloneNotSupportedException e) {
				LOGGER.error("clone 数据错误",e);
				
			}
		}
		 
		String key = createSessionMasterDataKey(cacheMasterData.getId());
		StringBuilder sb = new StringBuilder();
		
		sb.append("添加表单数据: ");
		
		if(needAdd2Seeion){
			HttpSession session = AppContext.getRawSession();
			if(session!=null){
				AppContext.putSessionContext(key, cacheMasterData);
				sb.append(" session:").append(key).append(" session key: ").append(session.getId().substring(0, 10));
			}else{
				LOGGER.debug("session 为空，添加缓存数据失败");
			}
		}
		
		AppContext.putThreadContext(key, cacheMasterData);
		sb.append("thread:"+key);
		
		if (isLog) {
			LOGGER.info(sb);
		}
	}

    /**
     * 获取表单数据
     * @param formMasterId
     * @return
     */
	public FormDataMasterBean getSessioMasterDataBean(Long formMasterId) {
		try{
			String key = createSessionMasterDataKey(formMasterId);
			FormDataMasterBean data = (FormDataMasterBean) AppContext.getThreadContext(key);
			StringBuilder sb = new StringBuilder();
			sb.append("1.获取表单数据:thread:"+key);
			if(data==null){
				sb.append("；2.thread为空,session:"+key);
				HttpSession session = AppContext.getRawSession();
				if(session!=null){
					data = (FormDataMasterBean) AppContext.getSessionContext(key);
					sb.append(" session key :").append(session.getId().substring(0, 10));
				}
				if(data==null){
					sb.append("；3.session为空: "+key);
				}
			}
			if (isLog&&LOGGER.isDebugEnabled()) {
				LOGGER.debug(sb);
			}
			return data;
		}catch(Exception e){
			LOGGER.error("get the session formdata error! the masterId is"+formMasterId, e);
			return null;
		}
	}
	
	@Transactional(propagation=Propagation.SUPPORTS ,rollbackFor=BusinessException.class)
	public void saveSessioMasterDataBean(Long formMasterId,FormDataMasterBean formDataMasterBean) {
		if(SystemEnvironment.isDistributedMode()){ //仅集群环境下写入session
			AppContext.putSessionContext(createSessionMasterDataKey(formMasterId), formDataMasterBean);
		}
	}
	
	/**
   	 * 移除当前登陆用户对自己单成员下的表单数据缓存
   	 * @param formMasterId
   	 */
	public void removeSessionMasterDataBean(Long formMasterId) {
		removeSessionMasterDataBean(formMasterId, AppContext.currentUserId());
	}
	
	/**
	 * 移除表单数据缓存
	 * @param formMasterId 表单数据ID
	 * @param userId 成员ID
	 */
	public void removeSessionMasterDataBean(Long formMasterId, Long userId) {
		//移除跟踪数据
		removeDeeDataCache(formMasterId);
		String formDataSessionKey = this.createSessionMasterDataKey(formMasterId, userId);
		AppContext.removeThreadContext(formDataSessionKey);
		AppContext.removeSessionArrribute(formDataSessionKey);
		StringBuilder sb = new StringBuilder();
		HttpSession session = AppContext.getRawSession();
		if(session!=null){
			sb.append("session key : " + session.getId().substring(0, 10));
		}
		sb.append(" 移除表单数据thread/session 缓存: " + formDataSessionKey);
		LOGGER.info(sb.toString());
		Lock lock = this.getLock(formMasterId);
		if (lock != null && lock.getOwner() == userId) {
			LOGGER.info("锁来源："+lock.getFrom());
			if (Strings.isEmpty(lock.getFrom())) {
				unlockFormData(formMasterId);
			} else {
				if (lock.getFrom().equals(Constants.login_sign.stringValueOf(AppContext.getCurrentUser().getLoginSign()))) {
					unlockFormData(formMasterId);
				}
			}
		}
	}

	/**
	 * 移除表单数据缓存的接口，返回json结果
	 * @param param
	 */
	public String removeSessionMasterData(Map<String, Object> param) {
		DataContainer dc = new DataContainer();
		Long formMasterId = ParamUtil.getLong(param,"masterDataId", 0L);
		try {
			this.removeSessionMasterDataBean(formMasterId);
			dc.add("success", "true");
		}catch (Exception e) {
			dc.add("success", "false");  
			dc.add("errorMsg", StringUtil.toString(e));
		}
		return dc.getJson();
	}
	
	private String createSessionMasterDataKey(Long formMasterId) {
		return createSessionMasterDataKey(formMasterId,AppContext.currentUserId());
	}
	private String createSessionMasterDataKey(Long formMasterId,Long userId) {
		return userId + "_" + formMasterId.longValue();
	}
	
	public boolean lockFormData(Long masterDataId) {
		return lockFormData(masterDataId, null,null);
	}
	
	public boolean lockFormData(Long masterDataId,Long userId,String from) {
		userId=null==userId?AppContext.currentUserId():userId;
		from = null==from?Constants.login_sign.stringValueOf(AppContext.getCurrentUser().getLoginSign()):from;
		return lockManager.lock(userId, masterDataId, from);
	}
	
	/**
	 * 开始自动续期机制，前提条件是调用者需要定期发送心跳请求，否则会该锁会被释放
	 * @param masterDataId
	 * @param userId
	 * @param from
	 * @return
	 */
	public boolean lockFormDataWithHeartbeat(Long masterDataId, Long userId, String from) {
		userId=null==userId?AppContext.currentUserId():userId;
		from = null==from?Constants.login_sign.stringValueOf(AppContext.getCurrentUser().getLoginSign()):from;
		return lockManager.lock(userId, masterDataId, -1, from, true);
	}
	
	public Lock getLock(Long masterDataId){
		List<Lock> locks = lockManager.getLocks(masterDataId);
		Lock l = null;
		if(locks!=null && locks.size()>0){
			l = locks.get(0);
			if(l!=null && !LockState.effective_lock.equals(lockManager.isValid(l))){
				this.unlockFormData(masterDataId);
				l = null;
			}
		}
		return l;
	}
	
	public String checkDataLockForEdit(String dataId,String formIdStr,String rightId)throws BusinessException {
		if (Strings.isNotBlank(dataId) && Strings.isNotBlank(formIdStr)) {
			boolean hasEditFlag = this.checkUnFlowFormFieldCanEdit(Long.valueOf(formIdStr), rightId);//判断无流程表单权限
			if (hasEditFlag) {//有权限修改才锁定数据
				return this.checkDataLockForEdit(dataId);
			}
		}
		return "";
	}
	
	public String checkDataLockForEdit(String dataId)throws BusinessException {
		return this.checkDataLockFormEdit(dataId, false, true);
	}
	
	public String checkDataLockFormEdit(String dataId, boolean includeSelf, boolean needI18n)throws BusinessException {
		if (Strings.isNotBlank(dataId)) {
			OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
			Lock lock = this.getLock(Long.valueOf(dataId));
			if (lock != null) {
				boolean isOne = lock.getOwner() == AppContext.currentUserId();
				String from = Constants.login_sign.stringValueOf(AppContext.getCurrentUser().getLoginSign());
				if (!isOne || lock.getFrom() == null || !lock.getFrom().equals(from)) {
					V3xOrgMember member=orgManager.getMemberById(lock.getOwner());
					if(member!=null){
						if (needI18n){
							return ResourceUtil.getString("form.formlist.editdataerror",member.getName());
						}else{
							return member.getName();
						}
					}
				}
			}
		}
		return "";
	}
	
	public boolean checkUnFlowFormFieldCanEdit(Long formId,String rightId){
		return true;
	}
	
	/**
	 * 不关闭表单的前提下，检查数据是否已经被锁
	 * @param dataIds
	 * @return 如果没有被锁，返回""
	 * @throws BusinessException
	 */
	public String checkDataLock(String dataIds)throws BusinessException {
		if (Strings.isNotBlank(dataIds)) {
			String[] ids = dataIds.split(",");
			OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
			for(int i = 0; i < ids.length; i ++) {
				Lock lock = this.getLock(Long.valueOf(ids[i]));
				if (lock != null) {
					boolean isOne = lock.getOwner() == AppContext.currentUserId();
					String from = Constants.login_sign.stringValueOf(AppContext.getCurrentUser().getLoginSign());
					if (!isOne || lock.getFrom() == null || !lock.getFrom().equals(from)) {
						V3xOrgMember member=orgManager.getMemberById(lock.getOwner());
						if(ids.length == 1){
							return ResourceUtil.getString("form.formlist.deldataerror",member.getName());
						}else{
							return ResourceUtil.getString("form.formlist.deldataerrormore", Integer.valueOf(i + 1), member.getName());
						}
					}		
				}
			} 
		}
		return "";
	}
	
	public void unlockFormData(Long masterDataId) {
		lockManager.unlock(masterDataId);
	}
	
	public String saveDataFromImportExcel(Long formId,Long templeteId,Long fileId,Long rightId,String repeat,int unlockAuth,String templeteTitle){
		return formDataManager.saveDataFromImportExcel(formId, templeteId, fileId, rightId, repeat, unlockAuth, templeteTitle);
	}
}
