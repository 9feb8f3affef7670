/*
 * Declares the form-module operations that callers reach through one interface, grouped by the
 * types they exchange: form and table beans, formulas and authorization views, master-data beans
 * that are read, validated, saved and deleted, trigger and trigger-action beans, log writes, and
 * magic-service entities and details. The interface holds no state and no method bodies, so
 * behavior and any required call order belong to the implementing class. Many names are overloaded
 * by parameter type, and many methods declare SQLException as well as BusinessException, so
 * callers must pick the overload that fits and handle both exceptions.
 */
package com.rentedex.cap4.form.api;

import com.rentedex.cap4.form.bean.FormAuthViewBean;
import com.rentedex.cap4.form.bean.FormAuthViewFieldBean;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormDataBean;
import com.rentedex.cap4.form.bean.FormDataMasterBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormFormulaBean;
import com.rentedex.cap4.form.bean.FormTableBean;
import com.rentedex.cap4.form.bean.FormTriggerActionBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;
import com.rentedex.cap4.form.modules.business.BizConfigBean;
import com.rentedex.cap4.form.modules.business.CtpBizConfigItem;
import com.rentedex.cap4.form.modules.engin.trigger.FormTriggerBaseDesignInterface;
import com.rentedex.cap4.form.modules.engin.trigger.TriggerActionContext;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessRedirectDataBean;
import com.rentedex.cap4.form.po.CAP4FormTriggerRecord;
import com.rentedex.cap4.form.po.CapBizConfig;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.cap4.form.vo.FormTriggerQuartzDataVo;
import com.rentedex.cap4.magic.po.MagicInterfaceDefineEntity;
import com.rentedex.cap4.magic.po.MagicServiceProviderPO;
import com.rentedex.cap4.magic.po.MagicServiceSummary;
import com.rentedex.cap4.magic.vo.MagicServiceDetail;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.lbs.vo.AttendanceListItem;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface FormApi4Cap4 {
	/**
	 * Returns field beans keyed by String for one magic interface entity. The int type has no
	 * declared range, so its accepted values are set by the implementation.
	 */
	Map<String, FormFieldBean> getAttributeToFormFields(
			MagicInterfaceDefineEntity magicEntity, int type);

	MagicServiceDetail getMagicService(String cusId, String orgId,
			String serviceCode);

	/**
	 * Callers get a boolean and may also get SQLException or BusinessException, so they must check
	 * the result and catch both.
	 */
	boolean deleteFormData(Long id, Long dataId)
			throws SQLException, BusinessException;

	FormAuthViewFieldBean getFormAuthorizationField(FormAuthViewBean authView,
			String name, Map<String, Object> map);

	CtpFormula getFormula(long id);

	/**
	 * Takes a primitive long. Passing a null Long unboxes at the call site and throws
	 * NullPointerException; getEditingForm and getForm(Long, boolean) take a boxed Long instead.
	 */
	FormBean getForm(long formId);

	FormBean getEditingForm(Long formId);

	/**
	 * Overloaded below with a Long formula id in place of the CtpFormula object; both declare only
	 * BusinessException.
	 */
	FormFormulaBean loadFormFormulaBean(FormBean form, CtpFormula formula)
			throws BusinessException;

	FormTableBean getTable(String tableName);

	List<FormBean> getFormList();

	FormFormulaBean loadFormFormulaBean(FormBean form, Long formulaId)
			throws BusinessException;

	@AjaxAccess
	Map<String, Object> handleStatus(Map<String, Object> params)
			throws BusinessException;

	Map<String, String> getCorpInfo() throws BusinessException;

	String getTicket(String userId) throws BusinessException;

	/**
	 * Declares the broad Exception, so callers must catch Exception itself, not only
	 * BusinessException.
	 */
	Object getMemberInfoValue(Long userId,
			FormFieldBean fieldBean, String idType) throws Exception;

	AttendanceListItem getAttendanceInfoById(long userId)
			throws BusinessException;

	/**
	 * Also declares plain Exception. All three ids are boxed Long, so nulls pass the signature.
	 */
	String getSerialCalValue(String type, String attrType, Long userId,
			Long memberId, Long businessId) throws Exception;

	/**
	 * The dates are typed as Object and no exception is declared, so how unsupported operators or
	 * value types are handled is left to the implementation.
	 */
	boolean compareDate(String operator, Object date1, Object date2);

	/**
	 * Pairs with putSessioMasterDataBean. This getter takes only a businessId, while the put side
	 * takes the form, the data bean and two flags.
	 */
	FormDataMasterBean getSessioMasterDataBean(Long businessId);

	/**
	 * Overloaded at findDataById(long, FormBean, String[]), which takes a FormBean in place of the
	 * second long; both declare SQLException and BusinessException.
	 */
	FormDataMasterBean findDataById(long formId, long dataId,
			String[] includeFields) throws BusinessException, SQLException;

	FormBean checkAndLoadForm2Session(Long formId, String masterDataFlag)
			throws BusinessException;

	FormBean getFormByFormCode(String formSonCode)
			throws BusinessException;

	/**
	 * Every id is a primitive long. The master row arrives as a String map and the slave rows as a
	 * list of such maps.
	 */
	boolean checkInputData(long sFormId, long sAuthId,
			long sDataId, Map<String, String> dataMap,
			List<Map<String, String>> slaveDataList,
			long dataId) throws BusinessException;

	void saveOrUpdateFormData(FormDataMasterBean masterFormBean,
			Long userId, boolean isImport) throws BusinessException,
			SQLException;

	/**
	 * The wildcard List<? extends FormDataBean> accepts lists of any FormDataBean subtype, such as
	 * a List<FormDataMasterBean>, without copying.
	 */
	int insertData(List<? extends FormDataBean> dataList,
			boolean isMaster) throws BusinessException, SQLException;

	/**
	 * Overloaded next: this one sets a single field to one value, and the other applies a map of
	 * field values under a dataId.
	 */
	boolean updateData(Long tableId, String tableName, String field,
			Object value) throws BusinessException, SQLException;

	boolean updateData(Long dataId, String tableName,
			Map<String, Object> maps) throws BusinessException, SQLException;

	/**
	 * One of three doTrigger overloads. This one and the next declare SQLException too, while the
	 * userId variant declares only BusinessException.
	 */
	void doTrigger(int event, long formId, long dataId,
			String conditionBaseItemId) throws BusinessException, SQLException;

	/**
	 * Adds frequency, an exclusion list of ids and an isAdd flag in place of conditionBaseItemId.
	 */
	void doTrigger(int event, long formId, long dataId,
			String frequency,
			List<String> excludeIds,
			boolean isAdd) throws BusinessException, SQLException;

	FormDataMasterBean getDataMasterBeanById(
			Long dataId, FormBean form,
			String[] includesFields) throws BusinessException,
			SQLException;

	BizConfigBean findBizConfigByMenuId(
			Long menuId) throws BusinessException;

	String getObjName(String formula, String rightId,
			String ownerInfo, Collection<String> entityIds);

	void saveProvider(MagicServiceProviderPO po) throws BusinessException;

	String getRelationConditionName(String conditionBase, String conditionVaue);

	String getRelationResultDataName(String resultFormCode,
			String resultFieldName, Collection<String> resultValue);

	/**
	 * Boxed Long plus an isValid flag, unlike the primitive getForm(long) above.
	 */
	FormBean getForm(Long formId, boolean isValid);

	/**
	 * Shares its parameter type with getFormByTemplate below; both take a CtpTemplate and return a
	 * FormBean.
	 */
	FormBean getFormByFormCode(CtpTemplate template) throws BusinessException;

	List<FormBean> getForms();

	FormOwner getFormOwner(Long formOwnerId);

	List<FormBean> getFormsByType(int formFormType);

	FormBean getFormByTemplate(CtpTemplate template)
			throws BusinessException;

	void saveOrUpdateFormBean(FormBean form) throws BusinessException;

	/**
	 * Batch overload of insertOrUpdateMasterData(FormDataMasterBean) declared further down; the
	 * extra boolean is named set.
	 */
	void insertOrUpdateMasterData(List<FormDataMasterBean> masterData,
			boolean set) throws BusinessException, SQLException;

	boolean isEnabled(FormBean form);

	Map<String, Object> listBusiness(FlipInfo pageVo,
			Map<String, Object> conditionMap) throws BusinessException;

	boolean checkRight(Long menuId,
			String sourceId) throws BusinessException;

	FormAuthViewBean getAuth(long id);

	void putSessioMasterDataBean(FormBean form,
			FormDataMasterBean dataBean, boolean isNew, boolean isOverride);

	/**
	 * Four boolean flags follow each other, so the compiler cannot catch swapped arguments and
	 * callers must keep this exact order.
	 */
	Set<String> calcAll(FormBean form,
			FormDataMasterBean dataBean, FormAuthViewBean lastUserAuth,
			boolean isInDesigner, boolean inSubForm, boolean isAdd,
			boolean isOnlyCalcVisiableField) throws BusinessException;

	FormDataMasterBean findDataById(long formId, FormBean form,
			String[] includeFields) throws BusinessException, SQLException;

	String getAction(CtpBizConfigItem configItem,
			CapBizConfig newBizConfig) throws BusinessException;

	String getTriggerRecordName(FormBean form);

	boolean designManagerIsNull(String key);

	/**
	 * Unlike the neighbouring action-bean methods, this one declares no checked exception.
	 */
	Map<String, Object> toJsonObject2ActionBean(
			FormTriggerActionBean fromTriggerActionBean,
			BusinessDataBean businessDataObj, boolean initMasterBean);

	void initializeActionBean(Map<String, Object> params,
			BusinessDataBean data,
			FormTriggerActionBean fromTriggerActionBean)
			throws BusinessException;

	void redirectActionBean(
			FormTriggerActionBean fromTriggerActionBean,
			BusinessRedirectDataBean busDataBean,
			Map<String, String> showDatas) throws BusinessException;

	void updateRedirectAction(
			FormTriggerActionBean fromTriggerActionBean,
			Map<String, Object> params) throws BusinessException;

	/**
	 * Declares SQLException and BusinessException and returns a Set of FormTriggerQuartzDataVo.
	 */
	Set<FormTriggerQuartzDataVo> executeTrigger(
			FormTriggerActionBean fromTriggerActionBean,
			Map<String, Object> triggerParam,
			FormTriggerBean fromTriggerBean) throws SQLException,
			BusinessException;

	/**
	 * Returns void despite its name. It is overloaded for a collection of data ids and, next, for
	 * a single Long dataId.
	 */
	void getNewRecord(
			TriggerActionContext triggerActionContext,
			Long newFormId, String formCode, FormTriggerBean.TriggerState state,
			Collection<Long> dataIds) throws BusinessException;

	void getNewRecord(
			TriggerActionContext triggerActionContext,
			Long newFormId, String formCode, FormTriggerBean.TriggerState state,
			Long dataId) throws BusinessException;

	/**
	 * Overloaded next with a master table name and field and id strings in place of the old data
	 * bean.
	 */
	void saveLog(FormBean form, FormDataMasterBean oldDataBean,
			String action, Enums.CapLogType execute, Long mainId,
			String objName, String formCrl201) throws BusinessException;

	void saveLog(FormBean form, String masterTableName,
			Enums.CapLogType update, Long mainId, String fieldIns,
			String dataIds) throws BusinessException;

	String convertMagicEntityName(MagicInterfaceDefineEntity defineEntity);

	Map<String, String> convertServiceAttrMapper(MagicServiceDetail m, int type);

	/**
	 * The two-argument overload also takes a MagicServiceSummary alongside the entity.
	 */
	MagicServiceDetail convert(MagicInterfaceDefineEntity entity);

	MagicServiceDetail convert(MagicInterfaceDefineEntity providerService,
			MagicServiceSummary summary);

	void insertOrUpdateMasterData(FormDataMasterBean dataBean) throws BusinessException, SQLException;

	void deleteData(Long masterDataId, FormBean form) throws BusinessException, SQLException;

	void unlockFormData(Long dataId);

	int saveOrUpdate(FormBean bean, CAP4FormTriggerRecord record) throws BusinessException;

	/**
	 * Two long user ids appear side by side, so their order must match the implementation.
	 */
	void doTrigger(int type, long formId, long dataId, long userIdLong, long userId,
                   List<String> foundsReadyToAdd) throws BusinessException;

	FormTriggerBean getFormTriggerBean(long instanceId);

	List<CAP4FormTriggerRecord> getRecordList(FormBean sendForm, Long dataId, String key) throws BusinessException;

	void deleteNotInFormDataLbs(FormDataMasterBean dataBean, String dataIds);

	FormTriggerBaseDesignInterface getDesignManagerByKey(String typeKey);

	/**
	 * Overloaded next with a second Enums.FormType between the first argument and the trigger
	 * business type; go by the parameter types, not their names.
	 */
	List<FormTriggerBaseDesignInterface> getDesignManagerList(Enums.FormType FormType,
															  FormTriggerBean.TriggerBusinessType formFormType);

	List<FormTriggerBaseDesignInterface> getDesignManagerList(Enums.FormType FormType,
															  Enums.FormType collectionExpression,
															  FormTriggerBean.TriggerBusinessType subTableToTableSum);

	String getMapKeyOrValue(FormDataBean dataBean);

	String validateDataUnique(FormBean form,
							  List<FormDataMasterBean> dataBeans) throws BusinessException, SQLException;

	/**
	 * Single-bean overload; the next one checks a list. Both return a String and declare
	 * BusinessException.
	 */
	String validateCheckRule(FormBean form,
							 FormDataMasterBean dataBean) throws BusinessException;

	String validateCheckRule(FormBean form, List<FormDataMasterBean> dataBeans) throws BusinessException;

	void addCurrentUser4TriggerAction(Long actionId)
			throws BusinessException;

	/**
	 * Paged through FlipInfo, with conditions passed as an untyped String-to-Object map.
	 */
	List<FormDataMasterBean> findMasterDataList(
			FlipInfo flipInfo,
			long formId,
			String[] includeFields,
			Map<String, Object> conditionMap) throws BusinessException, SQLException;

	void addRightId(Long formId, Long actionId);
}
