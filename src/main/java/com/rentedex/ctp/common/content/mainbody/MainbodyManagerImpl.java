package com.rentedex.ctp.common.content.mainbody;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.content.mainbody.handler.MainbodyHandler;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The bodies (ctp_content_all rows) of the collaborations, forms and templates (bean "ctpMainbodyManager"): the rows
 * of a module or of a form record, in their order (sort), saved and deleted through DBAgent; the handler of a body
 * type is the MainbodyHandler bean of that type, and a body is saved between its handler's beforeSaveContent and
 * afterSaveContent when the handler's handleContentSaveOrUpdate answers true. The third argument of getContentList(ModuleType, Long, String)
 * (a right id or "-1" as its callers pass it) does not narrow the rows. A body is shown (transContentViewResponse: each
 * body of the module; transContentNewResponse: a new body, made after the body of the module when it has one, e.g. an
 * unflow form's bind, and then the body of its own new row) through its handler's handleContentView, with the view
 * state and right given; the content type, template id and audit flag of the longer overloads (the mobile form passes
 * its view index, copy-from body and list flag there) do not narrow or change the bodies. Of the interface, only the
 * members a job of the build reaches are written; the others (checkRight, deleteById, the content-name lists, the
 * unflow list by data id, the delete by templates: their callers are out of the build or reached by no job) throw
 * UnsupportedOperationException naming the method.
 */
@SuppressWarnings("unchecked")
public class MainbodyManagerImpl implements MainbodyManager {

    @Override
    public CtpContentAllBean transContentNewResponse(ModuleType moduleType, Long moduleId, MainbodyType bodyType, String bodyTypeId) throws BusinessException {
        CtpContentAllBean content = new CtpContentAllBean();
        content.setModuleType(moduleType.getKey());
        content.setModuleId(moduleId);
        content.setModuleTemplateId(-1L);
        content.setContentType(bodyType.getKey());
        content.setTitle("");
        content.setSort(0);
        content.setCreateId(AppContext.currentUserId());
        List<CtpContentAll> templates = getContentListByModuleIdAndModuleType(moduleType, moduleId);
        if (!templates.isEmpty()) {
            content.setModuleTemplateId(templates.get(0).getId());
            content.setContentTemplateId(templates.get(0).getContentTemplateId());
            content.setTitle(templates.get(0).getTitle());
        }
        content.setRightId(bodyTypeId);
        content.setViewState(CtpContentAllBean.viewState__editable);
        content.setStatus(MainbodyStatus.STATUS_RESPONSE_NEW);
        getContentHandler(content.getContentType()).handleContentView(content);
        if (!templates.isEmpty() && content.getContentDataId() != null) {
            content.setModuleId(content.getContentDataId());
        }
        return content;
    }

    @Override
    public List<CtpContentAll> getContentList(ModuleType moduleType, Long moduleId,String contentName) throws BusinessException {
        return getContentListByModuleIdAndModuleType(moduleType, moduleId);
    }

    @Override
    public List<CtpContentAll> getContentListByCreateTime(ModuleType moduleType, int num, Date beginDate, Date endDate) throws BusinessException {
        throw new UnsupportedOperationException("MainbodyManagerImpl.getContentListByCreateTime");
    }

    @Override
    public List<CtpContentAll> getContentListByFlipInfo(FlipInfo flipInfo, Map<String, Object> cond) throws BusinessException {
        throw new UnsupportedOperationException("MainbodyManagerImpl.getContentListByFlipInfo");
    }

    @Override
    public List<CtpContentAllBean> transContentViewResponse( ModuleType moduleType, Long moduleId, Integer viewState, String viewStateId, Integer contentType) throws BusinessException {
        return transContentViewResponse(moduleType, moduleId, viewState, viewStateId, contentType, null, false);
    }

    @Override
    public List<CtpContentAllBean> transContentViewResponse( ModuleType moduleType, Long moduleId, Integer viewState, String viewStateId) throws BusinessException {
        return transContentViewResponse(moduleType, moduleId, viewState, viewStateId, null, null, false);
    }

    @Override
    public List<CtpContentAllBean> transContentViewResponse( ModuleType moduleType, Long moduleId, Integer viewState, String viewStateId, Integer contentType, Long templateId) throws BusinessException {
        return transContentViewResponse(moduleType, moduleId, viewState, viewStateId, contentType, templateId, false);
    }

    @Override
    public List<CtpContentAllBean> transContentViewResponse( ModuleType moduleType, Long moduleId, Integer viewState, String viewStateId, Integer contentType, Long templateId, boolean auditRequired) throws BusinessException {
        List<CtpContentAllBean> result = new ArrayList<CtpContentAllBean>();
        for (CtpContentAll ca : getContentListByModuleIdAndModuleType(moduleType, moduleId)) {
            CtpContentAllBean content = new CtpContentAllBean(ca);
            content.setViewState(viewState);
            content.setRightId(viewStateId);
            content.setStatus(MainbodyStatus.STATUS_RESPONSE_VIEW);
            getContentHandler(content.getContentType()).handleContentView(content);
            result.add(content);
        }
        return result;
    }

    @Override
    public List<CtpContentAllBean> transContentViewResponse(int moduleType, Long moduleId) throws BusinessException {
        return transContentViewResponse(ModuleType.getEnumByKey(moduleType), moduleId, CtpContentAllBean.viewState_readOnly, null);
    }

    @Override
    public boolean transContentSaveOrUpdate(CtpContentAllBean contentResponse) throws BusinessException {
        MainbodyHandler handler = getContentHandler(contentResponse.getContentType());
        handler.beforeSaveContent(contentResponse);
        boolean save = handler.handleContentSaveOrUpdate(contentResponse);
        if (save) {
            Date now = new Date();
            if (contentResponse.getCreateDate() == null) {
                contentResponse.setCreateId(AppContext.currentUserId());
                contentResponse.setCreateDate(now);
            }
            contentResponse.setModifyId(AppContext.currentUserId());
            contentResponse.setModifyDate(now);
            CtpContentAll ca = contentResponse.toContentAll();
            saveOrUpdateContentAll(ca);
            contentResponse.setId(ca.getId());
        }
        handler.afterSaveContent(contentResponse);
        return save;
    }

    @Override
    public boolean transContentSaveOrUpdateWithoutDB( CtpContentAllBean contentResponse) throws BusinessException {
        throw new UnsupportedOperationException("MainbodyManagerImpl.transContentSaveOrUpdateWithoutDB");
    }

    @Override
    public List<CtpContentAll> getContentListByModuleIdAndModuleType( ModuleType moduleType, Long moduleId) {
        return getContentListByModuleIdAndModuleType(moduleType, moduleId, false);
    }

    @Override
    public List<CtpContentAll> getContentListByModuleIdAndModuleType(ModuleType moduleType, Long moduleId, boolean isDesc) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("moduleType", moduleType.getKey());
        params.put("moduleId", moduleId);
        return getContentList(params, isDesc);
    }

    @Override
    public List<CtpContentAll> getContentListByContentDataIdAndModuleType(int moduleType, Long contentDataId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("moduleType", moduleType);
        params.put("contentDataId", contentDataId);
        return getContentList(params);
    }

    @Override
    public List<CtpContentAll> getUnflowContentListByContentDataId(int moduleType, Long contentDataId) {
        throw new UnsupportedOperationException("MainbodyManagerImpl.getUnflowContentListByContentDataId");
    }

    @Override
    public void saveOrUpdateContentAll(CtpContentAll ca) throws BusinessException {
        ca.setIdIfNew();
        DBAgent.merge(ca);
    }

    @Override
    public void saveAll(List<CtpContentAll> caList) throws BusinessException {
        for (CtpContentAll ca : caList) {
            saveOrUpdateContentAll(ca);
        }
    }

    @Override
    public void deleteContentAllByModuleId(ModuleType moduleType, Long moduleId) throws BusinessException {
        for (CtpContentAll ca : getContentListByModuleIdAndModuleType(moduleType, moduleId)) {
            DBAgent.delete(ca);
        }
    }

    @Override
    public void deleteContentAllByFormAppId(Long formAppId) throws BusinessException {
        throw new UnsupportedOperationException("MainbodyManagerImpl.deleteContentAllByFormAppId");
    }

    @Override
    public void deleteContentAllByMoudleTemplateIds(List<Long> moduleTemplateIds) throws BusinessException {
        throw new UnsupportedOperationException("MainbodyManagerImpl.deleteContentAllByMoudleTemplateIds");
    }

    @Override
    public FlipInfo testContentList(FlipInfo fi,Map parmm) throws BusinessException {
        throw new UnsupportedOperationException("MainbodyManagerImpl.testContentList");
    }

    @Override
    public MainbodyHandler getContentHandler(Integer contentType) throws BusinessException {
        for (MainbodyHandler handler : AppContext.getBeansOfType(MainbodyHandler.class).values()) {
            if (handler.getType() != null && contentType != null && handler.getType().getKey() == contentType.intValue()) {
                return handler;
            }
        }
        throw new BusinessException("no handler of the content type " + contentType);
    }

    @Override
    public int updateContentTitle(Long moduleId, String newTitle) {
        throw new UnsupportedOperationException("MainbodyManagerImpl.updateContentTitle");
    }

    @Override
    public void deleteById(Long id) throws BusinessException {
        throw new UnsupportedOperationException("MainbodyManagerImpl.deleteById");
    }

    @Override
    public void onlyDeleteContentById(Long id) throws BusinessException {
        throw new UnsupportedOperationException("MainbodyManagerImpl.onlyDeleteContentById");
    }

    @Override
    public Map getByModuleIdAndType(Map<String, Object> params) throws BusinessException {
        throw new UnsupportedOperationException("MainbodyManagerImpl.getByModuleIdAndType");
    }

    @Override
    public List<CtpContentAll> getContentListByModuleIdAndModuleType(ModuleType moduleType, List<Long> moduleIds) {
        List<CtpContentAll> result = new ArrayList<CtpContentAll>();
        for (Long moduleId : moduleIds) {
            result.addAll(getContentListByModuleIdAndModuleType(moduleType, moduleId));
        }
        return result;
    }

    @Override
    public CtpContentAll getContentById(Long contentAllId) throws BusinessException {
        return contentAllId == null ? null : DBAgent.get(CtpContentAll.class, contentAllId);
    }

    @Override
    public boolean checkRight(CtpContentAllBean bean, HttpServletRequest request, HttpServletResponse reponse) throws BusinessException {
        throw new UnsupportedOperationException("MainbodyManagerImpl.checkRight");
    }

    @Override
    public Integer updateTitleByModuleId(String newTitle,Long moduleId) {
        throw new UnsupportedOperationException("MainbodyManagerImpl.updateTitleByModuleId");
    }

    @Override
    public List<CtpContentAll> getContentList(Map<String, Object> params) {
        return getContentList(params, false);
    }

    @Override
    public List<CtpContentAll> getContentList(Map<String, Object> params, boolean isDesc) {
        StringBuilder hql = new StringBuilder("from CtpContentAll c where 1 = 1");
        Map<String, Object> values = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() != null && e.getKey().matches("[A-Za-z]+")) {
                hql.append(" and c.").append(e.getKey()).append(" = :").append(e.getKey());
                values.put(e.getKey(), e.getValue());
            }
        }
        hql.append(" order by c.sort").append(isDesc ? " desc" : "");
        return DBAgent.find(hql.toString(), values);
    }

    @Override
    public List<CtpContentAll> getContentList(String contentName, Map<String, Object> params) {
        throw new UnsupportedOperationException("MainbodyManagerImpl.getContentList");
    }

    @Override
    public List<CtpContentAll> getContentList(String contentName, Map<String, Object> params, boolean isDesc) {
        throw new UnsupportedOperationException("MainbodyManagerImpl.getContentList");
    }

    @Override
    public List<CtpContentAllBean> transContentViewResponseForGovdoc( ModuleType moduleType, Long moduleId, Integer viewState, String viewStateId, Integer contentType, Long templateId, Map<String, Object> checkParams) throws BusinessException {
        throw new UnsupportedOperationException("MainbodyManagerImpl.transContentViewResponseForGovdoc");
    }
}
