package com.rentedex.ctp.form.modules.engin.base.formData;

import com.rentedex.apps.collaboration.enums.ColHandleType;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.content.comment.Comment;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.vo.FormCalcParamVO;
import com.rentedex.ctp.util.FlipInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Form data ("formDataManager"): saving, deleting and locking the rows of a form, calculating
 * their formulas, serial numbers and system relations, and the data the mobile client reads.
 * Only the operations that the form service, the trigger actions and the trigger utilities call
 * are listed here.
 */
public interface FormDataManager {

    Map<String, Object> calcAll(FormBean form, FormDataMasterBean masterData, FormAuthViewBean auth, boolean needHtml,
            boolean needCalSN, boolean needDealSysRelation) throws BusinessException;

    void calcAll(FormCalcParamVO paramVO) throws BusinessException;

    void calc(FormBean form, FormFieldBean field, FormDataMasterBean masterData, Long recordId, Map<String, Object> resultMap,
            FormAuthViewBean auth, boolean needHtml, boolean needDealSysRelation) throws BusinessException;

    void calcAllWithFieldIn(FormBean form, FormFieldBean field, FormDataMasterBean masterData, Long recordId,
            Map<String, Object> resultMap, FormAuthViewBean auth, boolean needHtml, boolean needDealSysRelation)
            throws BusinessException;

    void mergeFormData(FormDataMasterBean masterData, FormDataMasterBean cacheData, FormBean formBean);

    String getSerialNumber(FormAuthViewFieldBean fieldAuth) throws BusinessException;

    String getSerialNumber(FormFieldBean field) throws BusinessException;

    FormDataMasterBean procFormParam(FormBean form, Long formMasterId, Long rightId) throws BusinessException;

    String addOrDelDataSubBean(Long formMasterId, Long formId, Long rightId, String tableName, String type, Long recordId,
            Map<String, Object> data);

    Set<DataContainer> getSubDataLineContainer(FormBean form, FormAuthViewBean auth, FormDataMasterBean masterData,
            Set<FormDataSubBean> subDatas, Map<String, Object> resultMap) throws BusinessException;

    FlipInfo getFormMasterDataListByFormId(FlipInfo flipInfo, Map<String, Object> params, boolean isExport)
            throws BusinessException, SQLException;

    boolean delFormData(Long formId, String ids, Long templateId) throws BusinessException, SQLException;

    /** "1" when all the rows could be locked. */
    String setLock(Long formId, String ids, Long templateId) throws BusinessException, SQLException;

    boolean unLock(Long formId, String ids, Long templateId) throws BusinessException, SQLException;

    String getJsonSubDataById(Map<String, Object> param);

    void updateDataState(ColSummary colSummary, CtpAffair affair, ColHandleType type, List<Comment> comments)
            throws BusinessException, SQLException;

    /** The same for a document summary, given as its column map. */
    void updateDataState(Map<String, Object> edocSummary, CtpAffair affair, ColHandleType type, List<Comment> comments)
            throws BusinessException, SQLException;

    void updateDataState(Long formId, Long dataId, String isFinish, int stateType) throws BusinessException;

    String saveDataFromImportExcel(Long formId, Long templeteId, Long fileId, Long rightId, String repeat, int unlockAuth,
            String templeteTitle);

    Map<String, Object> canDownload(Long formId, Long subReferenceId, Long userId);

    Map<String, Object> canBatchUpdate(Long formId, Long subReferenceId, Long userId);

    void addDownlaodRecord(Long formId, Long subReferenceId, Long userId);

    void addBatchUpdateRecord(Long formId, Long subReferenceId, Long userId);

    void removeBatchUpdateRecord(Long formId, Long subReferenceId, Long userId);

    void removeDownloadRecord(Long formId, Long subReferenceId, Long userId);

    Map<String, Object> getQueryData4Phone(FlipInfo flipInfo, Map<String, Object> param) throws BusinessException;

    Map<Long, Object> selectData4PhoneIndicator(Long formId, Long queryBeanId, Long indicatorId) throws BusinessException;

    void getQuerySectionData4Phone(FlipInfo flipInfo, Map<String, Object> param) throws BusinessException;

    boolean isFieldUnique(FormBean formBean, String fieldName, List<Object> valueList) throws BusinessException;

    boolean isUniqueMarked(FormBean formBean, List<String> unique) throws BusinessException;

    boolean isUniqueMarked(FormBean formBean, List<String> unique, List<String> indexList,
            List<FormDataMasterBean> masterBeans) throws BusinessException;

    void refreshAllBarCode(FormBean formBean, FormDataMasterBean masterBean, CtpContentAllBean contentAllBean)
            throws BusinessException;

    void insertOrUpdateMasterData(FormDataMasterBean masterBean) throws BusinessException, SQLException;

    void insertOrUpdateMasterData(List<FormDataMasterBean> masterBeans) throws BusinessException, SQLException;

    void deleteData(Long masterId, FormBean formBean) throws BusinessException, SQLException;

    void deleteMasterData(List<FormDataMasterBean> masterBeans) throws BusinessException, SQLException;

    Map<String, Object> dealSysRelation(FormBean fromFormBean, FormDataMasterBean masterData, FormFieldBean fieldBean,
            FormAuthViewBean auth, Long recordId, boolean refreshAttr, Long moduleId, boolean needHtml)
            throws BusinessException;

    Map<String, Object> dealSysRelation(FormBean form, FormDataMasterBean masterData, FormFieldBean fieldBean,
            FormAuthViewBean auth, Long recordId) throws BusinessException;

    Map<String, Object> getNewFlowDealOpitionValue(Long formId, Object colSummary, Comment comment) throws BusinessException;

    Integer getImportantLevel(Long formAppid, Long formRecordId) throws BusinessException;

    void updateFilesmValue(String filesmName, Long formAppId, Long contentDataId, String fieldName);

    /** Clears the row's values of the fields whose input type is inputType (e.g. map marks). */
    void deleteNotInFormDataLbs(FormDataMasterBean masterBean, String inputType);

    /** The field's calculation formula, in the form the designer shows. */
    String getFormulaData(FormFieldBean field) throws BusinessException;

    /** The condition formula of a check rule or calculation, in the form the designer shows. */
    String getConditionFormula(FormConditionActionBean conditionBean) throws BusinessException;

    /** Saves the row a trigger action made and its form content record (sender, template, subject). */
    void saveDataAndContent(FormBean form, FormDataMasterBean masterData, Long senderId, Long templateId, String subject)
            throws BusinessException, SQLException;

    /** The message with its {field} references replaced by the row's values (display values if asked). */
    String getReplaceMsg(String msg, FormBean form, Map<String, Object> rowData, boolean needDisplay);

    /** The fields whose auth changed after a calculation, for the page to redraw. */
    Map<String, Object> dealFormRightChangeResult(FormBean form, FormAuthViewBean auth, FormDataMasterBean masterData) throws BusinessException;

    /** Where-clause SQL and its parameters of a query's conditions: {sql, params}. */
    Object[] getCondicitonSQLStr(FormQueryBean queryBean) throws BusinessException;

    /** Calculates the rows of a related sub table and returns the new rows. */
    List<FormDataSubBean> calcRelationSubTable(FormBean form, FormDataMasterBean masterData, String tableName, FormAuthViewBean auth,
            Map<String, Object> resultMap, boolean needHtml);

    /** Refreshes the default values of hidden fields of the given rows; the result holds errorSize. */
    Map<String, Object> fixDefaultValue4HiddenRefresh(String rightId, List<String> masterDataIds, String formTemplateId, Long formId);

    /** Moves the attachments of the page's row into the cached row. */
    void saveAttachments(FormBean form, FormDataMasterBean cacheData, FormDataMasterBean frontData, Long moduleId, boolean isNew);
}
