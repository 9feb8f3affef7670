/*
 * Declares the data operations behind DEE-backed form fields: reading a field's data, paging
 * master-data lists, reading sub-table rows, filling selected rows back into a form, building
 * beans from XML elements, and clearing cached or session-held data. Only signatures are given, so
 * what each call does is set by the implementing class. The session members come in groups: put,
 * get and remove for master-data beans looked up by id, and put, get and revoke for a paging map.
 */
package com.rentedex.ctp.form.dee.design;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.dee.bean.DeeMasterDataBean;
import com.rentedex.ctp.form.dee.bean.DeeSlaveHtmlBean;
import com.rentedex.ctp.form.dee.bean.InfoPath_DeeTask;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public interface DeeDataManager {
    String getDeeFormFieldData(String fName, String fGridId, Long formIdL, Long dataIdL, Long formAuthorizationId);

    /**
     * The only member flagged with AjaxAccess; it takes the caller's FlipInfo plus a free-form
     * query map and returns a FlipInfo.
     */
    @AjaxAccess
    FlipInfo getDeeMasterDataListByMasterId(FlipInfo flipInfo, Map<String, Object> query) throws BusinessException;

    List<DeeSlaveHtmlBean> selectSubDeeDataList(long masterDataId, String subTableName, String fieldName) throws BusinessException;

    boolean hasSubDeeData(long masterDataId);

    Map<String, Object> selectDeeDeeDataList(String fieldName, String gridId, Long formId, Long dataId);

    /**
     * Both overloads take the same arguments except the selection, given here as an array of ids
     * and below as a single id.
     */
    String deeDataFill4Form(Long formId, String fieldName, Long masterId, Long rightId, Long deeTaskId, String[] selectedIds, String type);

    String deeDataFill4Form(Long formId, String fieldName, Long masterId, Long rightId, Long deeTaskId, Long selectedId, String type);

    /**
     * Builds master-data beans from dom4j elements in the context of the given task.
     */
    List<DeeMasterDataBean> getRowDataListByElement(List<Element> elements, InfoPath_DeeTask deeTask);

    Map<String, Object> transDeeData4FormData(FormBean formBean, FormFieldBean fieldBean, FormAuthViewBean authViewBean, Long masterId, FormDataMasterBean masterDataBean, Map<String, Object> params, Long recordId)throws BusinessException;

    /**
     * Same parameters as the overload above plus a trailing type string.
     */
    Map<String, Object> transDeeData4FormData(FormBean formBean, FormFieldBean fieldBean, FormAuthViewBean authViewBean, Long masterId, FormDataMasterBean masterDataBean, Map<String, Object> params, Long recordId, String type)throws BusinessException;

    void removeDeeDataByFormDataId(Long id);

    void removeCurrentDeeCache(String cacheKey);

    void putSessionMasterDataBean(DeeMasterDataBean masterDataBean);

    DeeMasterDataBean getSessionMasterDataBean(Long id);

    /**
     * Raw Map types, so entries put here and read back through getSessionFlipInfo are unchecked.
     */
    void putSessionFlipInfo(Map flipInfoMap);

    Map getSessionFlipInfo();

    void revSessionFlipInfo();

    void removeSessionMasterDataBean(Long id);

    void transFormReport2Dee(Report report) throws Exception;

}
