/*
 * Declares a Java interface of operations over forms, their data records, triggers, reports,
 * queries and related templates, with signatures only and no behaviour. An implementing class
 * supplies every method, and callers depend only on these signatures. Many methods declare the
 * checked BusinessException, and many data methods also declare SQLException, so callers must
 * catch or propagate both. Several names are overloaded, such as findDataById, doTrigger,
 * checkRight, loadFormFormulaBean, getNewRecord and saveLog, and the compiler picks the variant
 * from the static argument types. Boxed Long parameters accept null, while primitive long
 * parameters do not.
 */
package com.rentedex.ctp.form.api;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.content.comment.Comment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.lbs.vo.AttendanceListItem;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.bean.Operation_BindEvent;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.biz.exception.BizException;
import com.rentedex.ctp.form.biz.vo.BizValidateResultVO;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.form.formreport.vo.ReportTreeBean;
import com.rentedex.ctp.form.modules.bizDashboard.BizDashboardBean;
import com.rentedex.ctp.form.modules.bizDashboard.BizDashboardSectionType;
import com.rentedex.ctp.form.modules.business.BizConfigBean;
import com.rentedex.ctp.form.modules.business.BusinessSourceTypeManager;
import com.rentedex.ctp.form.modules.business.CtpBizConfigItem;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignInterface;
import com.rentedex.ctp.form.modules.trigger.FormTriggerTaskObject;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContextInterface;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormPermissionConfig;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormRelationRecord;
import com.rentedex.ctp.form.po.FormSerialCalculateRecord;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.form.po.GovdocFormDefault;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.infopath.InfoPathObject;
import com.rentedex.ctp.form.vo.FormTriggerQuartzDataVo;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportDataVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportSortFieldVO;
import com.rentedex.ctp.rest.resources.vo.FormReportGridNewVO;
import com.rentedex.ctp.util.FlipInfo;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

import www.seeyon.com.biz.enums.BizOperationEnum;
import www.seeyon.com.biz.enums.FormSourceTypeEnum;

/**
 * The interface has no fields and no default or static methods, so an implementation must define
 * every method listed here. The public modifier on some declarations is redundant because every
 * interface method is implicitly public and abstract.
 */
public interface FormApi4Cap3 {
	/**
	 * Both ids are primitive longs, so a null id cannot reach this method. A caller holding a Long
	 * must unbox it, and a null Long throws NullPointerException at the call site before the
	 * method runs.
	 */
	public boolean deleteFormData(long formId, long dataId) throws BusinessException, SQLException;

	FormBean getEditingAndCacheForm(Long formId);

	FormTableBean getTable(String tableName);

	/**
	 * isEnabled(Long) and isEnabled(FormBean) both accept a reference, so isEnabled(null) will not
	 * compile without a cast. A long value boxes to Long and selects this overload, but an int
	 * literal such as isEnabled(5) fails, because int boxes only to Integer.
	 */
	boolean isEnabled(Long formId);

	boolean isEnabled(FormBean formBean);

	boolean isSystemDisabledForm(FormBean formBean);

	List<FormBean> getFormList();

	FormQueryBean getQuery(long queryId);

	FormReportBean getFormReportBean(long reportId);

	CtpFormula getFormula(long formulaId);
	
	/**
	 * This overload and the one taking a Long formulaId share their first parameter type. A call
	 * whose second argument is the literal null is ambiguous and needs a cast to CtpFormula or
	 * Long.
	 */
	FormFormulaBean loadFormFormulaBean(FormBean fb, CtpFormula ctpFormula) throws BusinessException;
	
	void calcAllWithFieldIn(FormBean fb, FormFieldBean ffb, FormDataMasterBean masterData, Long userId, Map<String, Object> rows, FormAuthViewBean auth, boolean isNew, boolean addInitVal) throws BusinessException;
	
	Map<String, Object> dealSysRelation(FormBean form, FormDataMasterBean masterData, FormFieldBean field, FormAuthViewBean auth, Long userId, boolean isSetDomain, Long fieldId, boolean isNew) throws BusinessException;
	
	Map<String, Object> dealRelationByType(FormFieldBean field, FormBean form, FormAuthViewBean auth, FormDataMasterBean masterData, Map<String, Object> row, Long userId, FormRelationEnums.ToRelationAttrType toType, boolean isSetDomain, boolean isNew) throws BusinessException;
	
	void dealEnumRelation(FormBean form, FormDataMasterBean masterData, FormAuthViewBean auth, FormRelation fr, Long userId, Map<String, Object> row, long currentNodeId, int inputType, boolean isNew) throws BusinessException;
	
	AttendanceListItem getAttendanceInfoById(long formRecordId) throws BusinessException;
	
	/**
	 * The no-argument getEditingForm is a separate overload, so any variation on the boolean has
	 * to go through this variant.
	 */
	FormBean getEditingForm(boolean isF8);
	
	FormBean getEditingForm();
	
	List<CtpContentAll> getFormMasterDataIdByToModyleId(Long formId,Long dataId);
	
	boolean isEdocSendToUnitEdit();
	
	/**
	 * subTableDataId is an int, while the other ids here are long or Long, so a caller holding a
	 * long id must cast it down to int explicitly.
	 */
	FormRelationRecord selectByDataAndFieldName(Long formDataId, int subTableDataId, String fieldName, long currentNodeId);

	Long getNewOperationId(Long formId, Long dataId);
	
	Map<String, Object> getFormMarkDisplayValue(Map<String, Object> data) throws BusinessException;
	
	FormAuthViewBean getAuth(long authId);
	
	String getNodeFormOperationName(Long formId, String nodeFromId);
	
	Map<String, Long> getProjectInfoMap() throws BusinessException;
	
	Long getProjectId(String projectName) throws BusinessException;
	
	Map<String, Object> getProjectInfoMapById(Long projectId) throws BusinessException;
	
	/**
	 * The throws clause is the broad Exception, so callers must catch or declare Exception itself,
	 * not just BusinessException. getSerialCalValue below does the same.
	 */
	Object getMemberInfoValue(Long memberId, FormFieldBean ffb, FormRelationEnums.ViewAttrValue viewType) throws Exception;
	
	Object getProjectInfoValue(Long memberId, FormRelationEnums.ProjectViewAttrValue viewType) throws BusinessException;
	
	int selectRecordCount(String tableName, String condition) throws BusinessException, SQLException;
	
	String getSerialCalValue(String str, String serialRuleid, Long fieldId, Long serialRecordId, Long masterid) throws Exception;
	
	boolean compareDate(String formulaType, Object time1, Object time2);
	
	List<FormulaValidateResultBean> validateProject4BizRedirect(FormBean formBean, FormFieldBean field, String bizDefaultValue) throws BusinessException;

	BizDashboardSectionType getSectionTypeById(String string);
	
	/**
	 * Both checkRight overloads take a primitive long second argument, and they differ only by
	 * arity: this one takes three arguments, the other adds a fourth Long. An int literal in the
	 * second position widens to long without a cast.
	 */
	boolean checkRight(Enums.FormModuleAuthModuleType edoc, long attId2, Long userId2) throws BusinessException;
	
	BizDashboardBean getBizDashboard(Long id) throws BusinessException;

	CtpAffair getAffairByModuleId(Long dataId) throws BusinessException;
	
	FormFormulaBean loadFormFormulaBean(FormBean formBean, Long formulaId) throws BusinessException;
	
	boolean updateData(Long dataId,String tableName, String column, Object value) throws BusinessException, SQLException;

	/**
	 * findDataById has three overloads. This one takes (long, long). The (long, long, String[])
	 * variant adds a column array. The (long, FormBean, String[]) variant takes a form object in
	 * second place. findDataById(1L, 2L, cols) resolves to the long version, and findDataById(1L,
	 * form, cols) resolves to the FormBean version.
	 */
	FormDataMasterBean findDataById(long formId, long dataId) throws BusinessException, SQLException;

	boolean checkRight(Enums.FormModuleAuthModuleType edoc, long formId, Long userId, Long moduleId) throws BusinessException;

	List<CtpTemplate> getFormSystemTemplate(long formId) throws BusinessException;
	
	/**
	 * Neither this method nor removeSessionMasterData below declares a checked exception, so
	 * callers need no try block for them.
	 */
	void unlockFormData(Long dataId) ;

	void removeSessionMasterData(Long dataId);

	void updateSummarySubjectByModuleId(String subject, Long moduleId) throws BusinessException ;

	Set<Attachment> getFormAttsByAuth(Long authId, Long attId)  throws BusinessException;

	FormViewBean getView(long viewId);

	void upgradeSingleUnflowContentData(FormBean formBean)  throws Exception;
	
	boolean isUpgrading();
	
	boolean isUpgradedV5();

	List<Map<String, Object>> getMyQueryList(String moduleType) throws BusinessException;

	List<FormQueryBean> listMyQuery(List<Enums.FormType> formTypeList) throws BusinessException;
	
	List<ReportDefinition> findReportListByFormType(int formCategory, Map<String, Object> param)   throws BusinessException;
	
	List<ReportSave> findReportSaveListByFormType(int formType, Map<String, Object> paramMap)  throws BusinessException ;

	ReportCfg getReportCfg(Long reportId) throws BusinessException;

	public boolean isFormAccess(long formId) throws BusinessException;
	
	/**
	 * getFormByFormCode is overloaded for String and CtpTemplate. A literal null argument is
	 * ambiguous between them and needs a cast.
	 */
	FormBean getFormByFormCode(String fromCode) throws BusinessException;

	FormOwner getFormOwner(Long moduleId);

	public boolean updateMasterDataByFields(Long dataId, String tableId, Map<String, Object> fieldsValueMap) throws BusinessException, SQLException;
	
	void deleteCtpTemplateRelationAuths(Long templateId) throws BusinessException;

	void saveCtpTemplateRelationAuths(List<CtpTemplateRelationAuth> auths) throws BusinessException;
	
	FormDataMasterBean getSessioMasterDataBean(Long sessionMasterId);
	
	FormDataMasterBean getDataMasterBeanById(Long masterDataId, FormBean formBean, String[] columns) throws BusinessException, SQLException;
	
	List<String[]> getFormConditionHTML(Long moduleId, List<String> fieldList, List<String> sysFieldValue1Upper,List<Object> sysFieldValue1) throws BusinessException;

	FormDataMasterBean findDataById(long formId, long dataId, String[] arr) throws BusinessException, SQLException;
	
	/**
	 * doTrigger has three overloads, two of which take six arguments. The six-argument forms
	 * differ at positions four to six: (String, List, boolean) against (Long, Long, List). For
	 * example, doTrigger(1, 2L, 3L, null, null, true) picks the String/List/boolean form because
	 * only it accepts a boolean last. With a List last, the Long/Long/List form is chosen.
	 */
	List<FormTriggerBean> doTrigger(int wordInfo, long rightId, long dataId) throws BusinessException, SQLException;

	List<FormTriggerBean> doTrigger(int triggerType, long formId, long tableId, String tableSystemName, List<String> changed, boolean isNew) throws BusinessException, SQLException;

	List<FormTriggerBean> doTrigger(int wordInfo, long rightId, long dataId, Long userId, Long sourceId, List<String> formDataIds) throws BusinessException, SQLException;

	FormDataMasterBean findDataByFields(FormBean form, Map<String, Object> fields) throws BusinessException, SQLException;

	FormDataSubBean selectDataBySlaveFields(FormTableBean slaveTable, FormDataMasterBean master, String ownerId, Map<String, Object> fields) throws BusinessException, SQLException;

	void updateSlaveDataByFields(long formId, String subId, FormTableBean table, Map<String, Object> fields) throws BusinessException, SQLException;

	Map<String, Object> convertDisplayToRealName(FormTableBean table, Map<String, Object> data);

	/**
	 * The List<? extends FormDataBean> parameter accepts a list of any FormDataBean subtype.
	 * Through that reference the implementation can read elements as FormDataBean but cannot add
	 * any element except null.
	 */
	void insertUnFlowSlaveTableData(List<? extends FormDataBean> arrays) throws BusinessException, SQLException;

	List<CtpTemplateCategory> getFormCategoryListByMyAccount() throws BusinessException;

	boolean checkInputData(long formId, long moduleId, long type, Map<String, String> colAndName,List<Map<String, String>> sonColAndNames, long recordId) throws BusinessException;

	void saveOrUpdateFormData(FormDataMasterBean bean, Long userId) throws BusinessException, SQLException;

	BizConfigBean findBizConfigByMenuId(Long menuId) throws BusinessException; 

	Set<com.rentedex.ctp.common.po.DataContainer> getSubDataLineContainer(FormBean asThisNewForm, FormAuthViewBean authViewBean, FormDataMasterBean masterDataBean, Set<FormDataSubBean> subSet, Map<String, Object> masterColValMap) throws BusinessException;

	BusinessSourceTypeManager getSourceTypeById(String typeId);

	void updateDataState2DB(Long id, Long dataId, Enums.FormDataStateEnum state) throws BusinessException, SQLException;

	/**
	 * Unlike the findDataById overloads, this method declares no checked exceptions, and it takes
	 * its ids as a Long[] array.
	 */
	List<FormDataBean> selectDataById(Long[] dataIds, String tableName, String[] arr);

	List<Operation_BindEvent> getEventBindList(Long rightId, String type) throws BusinessException;

	Map<String, Object> getNewFlowDealOpitionValue(Long formDataId, Object id_moduleId, Comment comment) throws BusinessException;

	boolean hasRight4UserCol(Long moduleId, Long userId) throws BusinessException;

	Map<String, String> importBiz(File file);

	CtpBizConfig findBizConfigById(Long configId) throws BusinessException;

	List<FormTriggerRecord> getRecords4Task(Long formId, Long moduleId, String taskId) throws BusinessException;

	/**
	 * The return type is the boxed Boolean. Using the result directly in an if statement or a
	 * boolean assignment unboxes it and throws NullPointerException if null is returned.
	 */
	Boolean checkFormReportAuth(Long formId, Long userId, boolean flag) throws BusinessException;

	ReportDefinition getReportDefinition(Long reportId) throws BusinessException;

	/**
	 * The two getQueryResult overloads differ only by the trailing boolean, and both return a
	 * FlipInfo.
	 */
	FlipInfo getQueryResult(FlipInfo start, Map<String, Object> param) throws BusinessException;
	
	FlipInfo getQueryResult(FlipInfo flipInfo, Map<String, Object> params, boolean queryAll) throws BusinessException;

	Map<String, Object> getAssociationReport(Long formId, Map<String, Object> paramMap) throws BusinessException ;

	FormBean getFormByFormCode(CtpTemplate ctpTemplate) throws BusinessException;

	List<FormBean> getForms();

	List<FormBean> getFormsByType(int formtype);

	FormBean getFormByTemplate(CtpTemplate template) throws BusinessException;

	void saveOrUpdateFormBean(FormBean formBean) throws BusinessException ,BizException;

	Map<Long, Object> selectData4PhoneIndicator(Long rightId, Long dataId, Long palnTime) throws BusinessException;

	FormBean getForm(long formId);

	FormQueryBean toFormQueryBean(long queryId) throws BusinessException;

	FormQueryReportDataVO formQuery(Map<String, Object> params, FormQueryBean queryBean) throws BusinessException;

	/**
	 * The return type is void, so any result of this call can reach the caller only through the
	 * FlipInfo or map passed in, or through state outside this interface.
	 */
	void getQuerySectionData4Phone(FlipInfo flipInfo, Map<String, Object> paramMap) throws BusinessException;

	List<FormQueryReportSortFieldVO> setSortField4Query(List<SimpleObjectBean> results, FormBean formBean);

	FlipInfo getFormMasterDataListByFormId(FlipInfo fi, Map<String, Object> queryMap) throws BusinessException, SQLException;

	List<FormBean> getFormsByTypes(int[] formTypeArr);
	
	List<ReportTreeBean> findSingleReportListTree(Map<String, Object> queryMap)   throws BusinessException;

	public String[] getFormInfoLinkOpenUrl(int formType,int infoId, int privMenuId, Long currentUserId,
			Long accountId) throws BusinessException;

	boolean hasFormInfoRight(Long infoId, int isOpen,Long isFormMobile, Long formType) throws BusinessException;

	ReportSave getReportSave(Long reportSaveId) throws BusinessException;

	FormReportGridNewVO getReportFormGridNew(Map<String, Object> params) throws BusinessException;

	/**
	 * No checked exceptions are declared, and all three flags are primitive booleans, so they must
	 * be passed in their declared order.
	 */
	void putSessioMasterDataBean(FormBean form, FormDataMasterBean dataBean,boolean isNew,boolean isUpdate);

	Map<String, Object> calcAll(FormBean formBean, FormDataMasterBean masterData, FormAuthViewBean authViewBean, boolean isNew, boolean isSameReportField, boolean isSetDomain) throws BusinessException;

	String getCollSubjuet(Long formid, String summarySubject, Long currentUserId, boolean isShowDetail) throws BusinessException;

	public Object getMasterFieldValue(Long recordId, Long rightId, String formulaSourceVal,boolean showLoc) throws BusinessException, SQLException;

	void procDefaultValue4TriggerSerialNumber(FormBean formBean, FormDataMasterBean masterData, FormAuthViewBean authViewBean) throws BusinessException;

	void validateTriggerData(FormBean formBean, FormDataMasterBean masterData);

	void saveOfficeContent(FormBean formBean, FormDataMasterBean masterData) throws BusinessException;

	/**
	 * This method takes five primitive booleans and one Long in a row. Arguments are matched
	 * purely by position, so swapping two flags still compiles.
	 */
	boolean refreshFormData(Long rightId, FormDataMasterBean masterData, FormAuthViewBean authViewBean, boolean isCalc, boolean CalcFormula, boolean CalcExtSerialNumber, Long currentUserId, boolean needBlank) throws BusinessException;

	void insertOrUpdateMasterData(FormDataMasterBean masterData) throws BusinessException, SQLException;

	void dealAllOrgFieldRelation(FormBean formBean, FormDataMasterBean masterData, FormAuthViewBean authViewBean, boolean isSetDomain, boolean isNew) throws BusinessException;
	
	List<Attachment> getAllFormAttsByModuleId(Long formDataId);

	FormDataMasterBean findDataById(long masterDataId, FormBean form, String[] columns) throws BusinessException, SQLException;

	/**
	 * The result is a boxed Integer, and unboxing it to int throws NullPointerException if null is
	 * returned. The same holds for getFormCount below.
	 */
	Integer getImportantLevel(Long newMoudleId, Long affairId2) throws BusinessException;

	void singleSetShelf() throws BusinessException;
	FormBean getFormByFormCode4Govdoc(CtpTemplate ctpTemplate) throws BusinessException;
	
	FormPermissionConfig getConfigByFormId(Long formId);
	void saveOrUpdate(FormPermissionConfig configEntity);
	
	
	Integer getFormCount(Map<String, Object> paramsMap) throws BusinessException;
	
	Lock getLock(Long dataId);
	boolean lockFormData(Long formDataId, Long rightId, String exception);

	void removeSessionMasterDataBean(Long masterDataId);
	
	List<FormAuthViewFieldBean> getEditFieldByFormAndPermission(Long formId, Long userId);
	
	InfoPathObject parseXSN(File file) throws BusinessException;
	
	FormBean getFormBeanForUpgrade(InfoPathObject ip, int from, Long category, Map<String, String> result) throws BusinessException;
	
	FormBean getFormBeanForUpgrade2(InfoPathObject ip, int from, Long category) throws BusinessException;
	
	void deleteData(Long dataId, FormBean form) throws BusinessException, SQLException;
	
	void deleteNotInFormDataLbs(FormDataMasterBean masterDataBean, String tableName);

	void savePresetGovdocform(V3xOrgMember member) throws BusinessException;
	
	public String getGovdocFormViewRight(Map<String, Object> paramMap, CtpAffair affair) throws BusinessException;
	public FormBean getFormByTemplate4Govdoc(CtpTemplate template) throws BusinessException;
	public List<Map<String, Object>> selectByFlipInfo(FlipInfo fi, Map<String, Object> paramMap)throws BusinessException;
	public GovdocFormDefault getGovdocFormDefaultBySubApp(long subAppId, String formCode, int subApp) throws BusinessException;
	public boolean isNewForm(Long formId);
	/**
	 * userId here is a String, while most other methods in this interface take a Long userId, so a
	 * caller holding a Long must convert it first.
	 */
	public void saveOrUpdateLog(Long dataId, int logType, Long fieldId, Long sonTableId, int isStart, String userId, Long affairId, Date createTime) throws BusinessException, SQLException;
	
  public BizValidateResultVO validateBiz(BizOperationEnum bizOperationEnum) throws BusinessException;
  
  public FormSourceTypeEnum getCreateSourceType(BizOperationEnum bizOperationEnum) throws BusinessException;
  public String getEncodeString(FormSourceTypeEnum formSourceTypeEnum,Long sourceId) throws BusinessException;
  public void save(List<FormSerialCalculateRecord> records) throws BusinessException;

  public void procDefaultValue(Long fieldId, Long masterid, Long recordId, Long formId,Object moduleId) throws SQLException, BusinessException;
  public void updateDataState(Map params, CtpAffair affair, Object fullResult, List<Comment> comments) throws BusinessException, SQLException;

    public void updateFilesmValue(String attachment_relation, Long fileId, Long masterId, String fieldName);

	List<FormDataMasterBean> findMasterDataList(FlipInfo flipInfo, long formId, String[] fileds, Map<String, Object> params) throws BusinessException, SQLException;
  
	public Long getDefaultSendFormId(long triggerMasterId) throws BusinessException;

	String getAction(CtpBizConfigItem item, CtpBizConfig config) throws BusinessException;
	
	boolean setDefaultGovdocForm(String formCode, int appType, String subApp, String type) throws BusinessException;

	void saveOrUpdateFlowTemplate4Upgrade(Map<String, String> result, List<Map<String, String>> masterMappings, V3xOrgAccount account, FormBean formBean) throws BusinessException;

	/**
	 * NumberFormatException is unchecked, so listing it documents the possibility without forcing
	 * callers to catch it. BusinessException remains the checked one.
	 */
	FormTriggerActionBean getActionFromXML(Element actionElement, FormTriggerBean trigger) throws NumberFormatException, BusinessException;

	String getActionXMLFromActionBean(FormTriggerActionBean action, int index, boolean flag);

	/**
	 * getTriggerActionManager is overloaded for a dom4j Element and a String. A literal null
	 * argument is ambiguous and needs a cast to pick one.
	 */
	FormTriggerActionDesignInterface getTriggerActionManager(Element actionElement);

	FormTriggerActionDesignInterface getTriggerActionManager(String actionType);

	/**
	 * The wildcard return type lets callers read elements as FormTriggerTaskObject, but it does
	 * not let them add elements to the returned list.
	 */
	List<? extends FormTriggerTaskObject> addExecuteAction(FormTriggerEvent event);

	void parseFillBackCondition(FormTriggerConditionBean condition, FormTriggerActionBean action, String conditionStr) throws BusinessException;

	Set<FormTriggerQuartzDataVo> executeTrigger(Map<String, Object> params, FormTriggerActionBean action, FormTriggerBean trigger) throws BusinessException, SQLException;

	void doSaveOrUpdate(FormTriggerRecord record) throws BusinessException;
	
    public void addCurrentUser4TriggerAction(Long userId) throws BusinessException ;

	/**
	 * This getNewRecord overload and the next differ only in the fifth parameter, Collection<Long>
	 * here and Long there. A null fifth argument is therefore ambiguous. Both return void, so any
	 * outcome reaches the caller through the context argument or outside state.
	 */
	public void getNewRecord(TriggerActionContextInterface context, Long actionId, String formDataId, Enums.TriggerState state,Collection<Long> subRights) throws BusinessException ;

	public void getNewRecord(TriggerActionContextInterface context, Long actionId, String formDataId, Enums.TriggerState state, Long currentUser) throws BusinessException;

	/**
	 * The two saveLog overloads differ only by the trailing Long currentUser, and neither declares
	 * a checked exception.
	 */
	public void saveLog(FormDataMasterBean master, FormBean formBean, String logContent, Enums.FormLogOperateType ope);
	public void saveLog(FormDataMasterBean master, FormBean formBean, String logContent, Enums.FormLogOperateType ope, Long currentUser);
	String validateData(FormBean formBean, List<FormDataMasterBean> masterList, List<String> alertMsgs) throws BusinessException, SQLException;

	String validateFormCheckRule(FormBean formBean, FormDataMasterBean formData) throws BusinessException;
	
	/**
	 * The user id is again a String here, while formDataId is a primitive long that cannot be
	 * null.
	 */
	void saveOperateFailMsg(FormBean formBean, String triggerAlertMsg, String userId, String operationStr, long formDataId);

	CtpTemplate getCtpTemplate(Long relationRecordId) throws BusinessException;

	List<CtpContentAll> getViewList(ModuleType type, Long contentTempleteId) throws BusinessException;
	
	/**
	 * Both parameters are boxed Longs, the return is void, and no checked exception is declared.
	 */
	public void addRightId(Long rightId, Long rightId4Track);
}
