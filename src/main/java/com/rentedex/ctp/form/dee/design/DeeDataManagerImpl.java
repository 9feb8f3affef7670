package com.rentedex.ctp.form.dee.design;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.dee.bean.DeeMasterDataBean;
import com.rentedex.ctp.form.dee.bean.DeeSlaveHtmlBean;
import com.rentedex.ctp.form.dee.bean.InfoPath_DeeTask;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.util.FlipInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.dom4j.Element;

/**
 * Stand-in ("deeDataManager") for the outside data-exchange engine (DEE, com.rentedex.v3x.dee), which is not part of
 * this program and is not rebuilt: no data-exchange task is configured, so the lists of exchanged data are empty, a
 * fill from a task answers that there is no task, and nothing is handed to the engine. Only the session store of
 * master data beans and of the flip-info map is kept here.
 */
public class DeeDataManagerImpl implements DeeDataManager {

    private static final Log LOG = CtpLogFactory.getLog(DeeDataManagerImpl.class);

    private static final String NO_TASK = "no data-exchange task is configured";

    private final Map<Long, DeeMasterDataBean> sessionMasterDataBeans = new ConcurrentHashMap<Long, DeeMasterDataBean>();

    private volatile Map sessionFlipInfo;

    @Override
    public String getDeeFormFieldData(String fName, String fGridId, Long formIdL, Long dataIdL, Long formAuthorizationId) {
        return "{}";
    }

    @Override
    public FlipInfo getDeeMasterDataListByMasterId(FlipInfo flipInfo, Map<String, Object> query) throws BusinessException {
        flipInfo.setData(new ArrayList<Map<String, Object>>());
        flipInfo.setTotal(0);
        return flipInfo;
    }

    @Override
    public List<DeeSlaveHtmlBean> selectSubDeeDataList(long masterDataId, String subTableName, String fieldName) throws BusinessException {
        return new ArrayList<DeeSlaveHtmlBean>();
    }

    @Override
    public boolean hasSubDeeData(long masterDataId) {
        return false;
    }

    @Override
    public Map<String, Object> selectDeeDeeDataList(String fieldName, String gridId, Long formId, Long dataId) {
        return new HashMap<String, Object>();
    }

    @Override
    public String deeDataFill4Form(Long formId, String fieldName, Long masterId, Long rightId, Long deeTaskId, String[] selectedIds, String type) {
        return noTask();
    }

    @Override
    public String deeDataFill4Form(Long formId, String fieldName, Long masterId, Long rightId, Long deeTaskId, Long selectedId, String type) {
        return noTask();
    }

    private static String noTask() {
        return "{\"success\":false,\"message\":\"" + NO_TASK + "\",\"results\":{}}";
    }

    @Override
    public List<DeeMasterDataBean> getRowDataListByElement(List<Element> elements, InfoPath_DeeTask deeTask) {
        return new ArrayList<DeeMasterDataBean>();
    }

    @Override
    public Map<String, Object> transDeeData4FormData(FormBean formBean, FormFieldBean fieldBean, FormAuthViewBean authViewBean, Long masterId, FormDataMasterBean masterDataBean, Map<String, Object> params, Long recordId) throws BusinessException {
        return new HashMap<String, Object>();
    }

    @Override
    public Map<String, Object> transDeeData4FormData(FormBean formBean, FormFieldBean fieldBean, FormAuthViewBean authViewBean, Long masterId, FormDataMasterBean masterDataBean, Map<String, Object> params, Long recordId, String type) throws BusinessException {
        return new HashMap<String, Object>();
    }

    /** No exchanged data is kept for a form row. */
    @Override
    public void removeDeeDataByFormDataId(Long id) {
    }

    @Override
    public void removeCurrentDeeCache(String cacheKey) {
    }

    @Override
    public void putSessionMasterDataBean(DeeMasterDataBean masterDataBean) {
        sessionMasterDataBeans.put(masterDataBean.getId(), masterDataBean);
    }

    @Override
    public DeeMasterDataBean getSessionMasterDataBean(Long id) {
        return id == null ? null : sessionMasterDataBeans.get(id);
    }

    @Override
    public void putSessionFlipInfo(Map flipInfoMap) {
        sessionFlipInfo = flipInfoMap;
    }

    @Override
    public Map getSessionFlipInfo() {
        return sessionFlipInfo;
    }

    @Override
    public void revSessionFlipInfo() {
        sessionFlipInfo = null;
    }

    @Override
    public void removeSessionMasterDataBean(Long id) {
        if (id != null) {
            sessionMasterDataBeans.remove(id);
        }
    }

    @Override
    public void transFormReport2Dee(Report report) throws Exception {
        LOG.info(NO_TASK + ": report " + report.getTitle() + " is not handed to a data-exchange engine");
    }
}
