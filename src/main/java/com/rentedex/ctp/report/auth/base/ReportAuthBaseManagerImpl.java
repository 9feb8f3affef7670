/*
 * Manages view permissions on reports. Each permission header (ReportAuth) owns detail rows
 * (ReportAuthDetail) of three resource kinds: persons, templates and data ranges. A new permission
 * takes two calls: saveAuth persists the header, then saveAuthInfo writes detail rows parsed from
 * request parameters. updateAuth refreshes the header and deletes its detail rows so that
 * saveAuthInfo can rewrite them. getAuthDetaiColumn rebuilds a ReportAuthBean from the three kinds
 * of rows for display, and isAccess decides whether a user may open a report.
 */
package com.rentedex.ctp.report.auth.base;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.formreport.dao.ReportDefinitionDao;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.auth.dao.ReportAuthDao;
import com.rentedex.ctp.report.auth.dao.ReportAuthDetailDao;
import com.rentedex.ctp.report.auth.enums.ReportAuthEnums;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.report.auth.vo.ReportAuthBean;
import com.rentedex.ctp.report.enums.ReportAuthResourceTypeEnums;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class ReportAuthBaseManagerImpl {
	
	private static final Log log = CtpLogFactory.getLog(ReportAuthBaseManagerImpl.class);
	/**
	 * Collaborators are filled lazily from AppContext by the getters below, so code here reads
	 * them through the getters rather than the fields.
	 */
	private OrgManager orgManager;
	private ReportAuthDao reportAuthDao;
	private ReportDefinitionDao reportDefinitionDao;
	private ReportAuthDetailDao reportAuthDetailDao;
	private TemplateManager templateManager;
	
	/**
	 * These keys are written as the resourceType of detail rows and used again as the type filter
	 * when rows are read back.
	 */
	private final static Integer RESOURCE_TYPE_PERSON = ReportAuthResourceTypeEnums.personal.getKey();// 人员
	private final static Integer RESOURCE_TYPE_TEMPLATE = ReportAuthResourceTypeEnums.template.getKey();// 模板
	private final static Integer RESOURCE_TYPE_RANGE = ReportAuthResourceTypeEnums.range.getKey();// 数据范围
	
	/**
	 * saveAuth stamps this as the auth type of every header it creates.
	 */
	private final static Integer AUTH_TYPE_VIEW = 1;// 权限类型:查看
	
    /**
     * Looks the bean up on the first call and caches it in the field; later calls return the
     * cached instance.
     */
    public OrgManager getOrgManager() {
        if(orgManager==null){
            orgManager = (OrgManager)AppContext.getBean("orgManager");
            return orgManager;
        } else {
            return orgManager;
        }
    }
    
    public ReportAuthDao getReportAuthDao() {
        if(reportAuthDao==null){
            reportAuthDao = (ReportAuthDao)AppContext.getBean("reportAuthDao");
            return reportAuthDao;
        } else {
            return reportAuthDao;
        }
    }
    
    public ReportDefinitionDao getReportDefinitionDao() {
	    if (reportDefinitionDao == null) {
		    reportDefinitionDao = (ReportDefinitionDao) AppContext.getBean("reportDefinitionDao");
		    return reportDefinitionDao;
	    } else {
		    return reportDefinitionDao;
	    }
    }
    
    public ReportAuthDetailDao getReportAuthDetailDao() {
        if (this.reportAuthDetailDao == null) {
            reportAuthDetailDao = (ReportAuthDetailDao) AppContext.getBean("reportAuthDetailDao");
        }
        return this.reportAuthDetailDao;
    }
    
    public TemplateManager getTemplateManager() {
        if (this.templateManager == null) {
            templateManager = (TemplateManager) AppContext.getBean("templateManager");
        }
        return this.templateManager;
    }
    
    /**
     * Collects the id after the '|' in each comma-separated entry of membersId, e.g.
     * "Member|11,Member|22" becomes "11,22", and asks the detail DAO which of those members
     * already hold a permission on the report. An empty authId is passed as null. Returns their
     * names joined with "、", or an empty string when the DAO returns null or an empty list.
     */
    public String checkExistAuthMember(String reportId, String authId, String membersId) throws BusinessException {
        Long report = Long.parseLong(reportId);
        Long auth = "".equals(authId)?null:Long.parseLong(authId);
        String[] array = membersId.split(",");
        StringBuilder members = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            // A comma is prepended only once the builder is non-empty. An entry without '|' throws
            // ArrayIndexOutOfBoundsException.
            members.append(("".equals(members.toString())?"":",")+array[i].split("\\|")[1]);
        }
        List<ReportAuthDetail> list = getReportAuthDetailDao().existAuthMember(report,auth,members.toString());
        if(null!=list) {
            members = new StringBuilder();
            for (ReportAuthDetail detail : list) {
                // The detail value is parsed as a member id for the name lookup.
                V3xOrgMember user = getOrgManager().getMemberById(Long.parseLong(detail.getValue()));
                members.append("".equals(members.toString())?user.getName():"、"+user.getName());
            }
            return members.toString();
        }
        return "";
    }

    @SuppressWarnings("rawtypes")
    public FlipInfo findAuthList(FlipInfo fi, Map params) throws BusinessException {
        List<ReportAuth> list = getReportAuthDao().findByReportId(fi, params);
        List<ReportAuthBean> disList = new ArrayList<ReportAuthBean>();
        for (ReportAuth auth : list) {
            disList.add(getAuthDetaiColumn(auth));
        }
        fi.setData(disList);
        return fi;
    }

    /**
     * Deletes the detail rows fetched for the header with a null type filter before deleting the
     * header itself. An unknown authId gives a null header, and auth.getId() then throws.
     */
    public void deleteAuth(Long authId) throws BusinessException {
        ReportAuth auth = getReportAuthDao().getById(authId);
        getReportAuthDetailDao().delAuthDetails(getReportAuthDetailDao().getDetailListByAuth(auth.getId(), null));
        getReportAuthDao().delete(auth);
    }

    @SuppressWarnings("rawtypes")
	private void saveTemplateRange(Map params, ReportAuth auth) {
        boolean allTemplate = ReportAuthEnums.all_template.getValue().equals(params.get("setTemplateColumnAll"));
        if(allTemplate || params.get("templateColumnHidden")!=null) {
            Object templateColumnHidden = params.get("templateColumnHidden");
            String[] arrayStr = templateColumnHidden != null ? templateColumnHidden.toString().split(",") : new String[0];
            Integer valueType = null;
            if(allTemplate) {
                arrayStr = new String[]{String.valueOf(AppContext.currentAccountId())};
                valueType = OrgConstants.ORGENT_TYPE.Unit.ordinal();
            }
            for(int i = 0; i < arrayStr.length; i++) {
                ReportAuthDetail authDetail = new ReportAuthDetail();
                authDetail.setIdIfNew();
                authDetail.setReportAuthId(auth.getId());
                authDetail.setResourceType(RESOURCE_TYPE_TEMPLATE);
                authDetail.setValue(arrayStr[i]);
                authDetail.setValueType(valueType);
                authDetail.setReportId(auth.getReportId());
                getReportAuthDetailDao().save(authDetail);
            }
        }
    }

    @SuppressWarnings("rawtypes")
	private void saveRange(Map params, ReportAuth auth) {
        if(params.get("rangeColumnHidden")!=null) {
            String[] arrayStr = params.get("rangeColumnHidden").toString().split(",");
            for(int i = 0; i < arrayStr.length; i++) {
                ReportAuthDetail authDetail = new ReportAuthDetail();
                authDetail.setIdIfNew();
                authDetail.setReportAuthId(auth.getId());
                authDetail.setResourceType(RESOURCE_TYPE_RANGE);
                authDetail.setReportId(auth.getReportId());
                ReportUtils.parseOrgString2AuthDetail(authDetail, arrayStr[i]);
                getReportAuthDetailDao().save(authDetail);
            }
        }
    }

    /**
     * Each comma-separated entry is split on '|'. An entry is skipped when it has fewer than two
     * parts or when its second part is the literal "null". For example, "Member|null" is dropped
     * while "Member|42" is saved as a person row.
     */
    private void saveAuthDetail(ReportAuth auth, String personColumnHidden) {
        ReportAuthDetail authDetail = new ReportAuthDetail();
        String[] arrayStr = personColumnHidden.split(",");
        for(int i = 0; i < arrayStr.length; i++) {
            String[] orgInfos = arrayStr[i].split("\\|");
            if(orgInfos.length >= 2 && !"null".equals(orgInfos[1])) {
                authDetail = new ReportAuthDetail();
                authDetail.setIdIfNew();
                authDetail.setReportAuthId(auth.getId());
                authDetail.setResourceType(RESOURCE_TYPE_PERSON);
                authDetail.setValueType(OrgConstants.ORGENT_TYPE.Member.ordinal());
                authDetail.setReportId(auth.getReportId());
                ReportUtils.parseOrgString2AuthDetail(authDetail, arrayStr[i]);
                getReportAuthDetailDao().save(authDetail);
            }
        }
    }
    
    @SuppressWarnings("rawtypes")
	public ReportAuth updateAuth(Map params, User user) throws BusinessException {
        Long authId = Long.parseLong(params.get("authId").toString());
        ReportAuth auth = getReportAuthDao().getById(authId);
        auth.setUpdateUser(AppContext.currentUserId());
        auth.setUpdateDate(new Date());
        auth.setCreateOrg(AppContext.currentAccountId());
        getReportAuthDao().update(auth);
        getReportAuthDetailDao().delAuthDetails(getReportAuthDetailDao().getDetailListByAuth(authId, null));
        return auth;
    }

    /**
     * personColumnHidden must be present, since toString on a missing value throws. When it is
     * blank, nothing is written, not even the range and template rows. Rows are saved in the order
     * persons, ranges, templates.
     */
    public void saveAuthInfo(Map params, ReportAuth auth) {
        String personColumnHidden = params.get("personColumnHidden").toString();
        if (StringUtils.isNotBlank(personColumnHidden)) {
            saveAuthDetail(auth, personColumnHidden);
            saveRange(params, auth);
            saveTemplateRange(params, auth);
        }
    }

    @SuppressWarnings("rawtypes")
	public ReportAuth saveAuth(Map params) {
        ReportAuth auth = new ReportAuth();
        auth.setIdIfNew();
        Long reportId = Long.parseLong(params.get("reportId").toString());
        auth.setReportId(reportId);
        auth.setAuthType(AUTH_TYPE_VIEW);
        auth.setCreateDate(new Date());
        // When present, isSystemAuth is parsed as the creating user's id and replaces the current
        // user.
        Object isSystemAuth = params.get("isSystemAuth");
        if(isSystemAuth != null){
            auth.setCreateUser(Long.valueOf(isSystemAuth.toString()));
        }else{
            auth.setCreateUser(AppContext.currentUserId());
        }
        
        auth.setCreateOrg(AppContext.currentAccountId());
        getReportAuthDao().save(auth);
        return auth;
    }
    
    public ReportAuthBean findAuthDetail(Long authId) throws BusinessException {
        return getAuthDetaiColumn(getReportAuthDao().getById(authId));
    }
    
    /**
     * Acts only when no extra values are passed; with any extra argument the call does nothing.
     * Headers whose ids the DAO returns for this template are deleted together with their details.
     * Any remaining template rows matching objectId are then removed.
     */
    public void deleteRelationAuth(Long objectId, Long... longs) throws BusinessException {
        if(ArrayUtils.isEmpty(longs)) {
            List<Long> list = getReportAuthDetailDao().findOnlyReportAuthByTemplateId(objectId);
            if(list != null && list.size() != 0) {
                getReportAuthDao().deleteAuthByAuthId(list);
                getReportAuthDetailDao().deleteAuthDetailByAuthId(list);
            }
            getReportAuthDetailDao().deleteAuthDetailByTemplateId(objectId);
        }
    }

    /**
     * Joins, with "、", the member names for the auth's detail rows of resource type 1, reading
     * each value as a member id. An empty list yields an empty string.
     */
    public String getLogDetailName(Long authId) throws BusinessException {
        String logDetailName = "";
        List<ReportAuthDetail> detailList = getReportAuthDetailDao().getDetailListByAuth(authId, 1);
        for (ReportAuthDetail detail : detailList) {
            V3xOrgMember member = getOrgManager().getMemberById(Long.parseLong(detail.getValue()));
            logDetailName = logDetailName + ("".equals(logDetailName)?member.getName():"、"+member.getName());
        }
        return logDetailName;
    }

    /**
     * Builds the bean in three passes. Person rows go through ReportUtils, template rows through
     * fillReportAuthBeanByTemplate, and range rows through ReportUtils again, with queryFields
     * cleared to "" before the range pass.
     */
    public ReportAuthBean getAuthDetaiColumn(ReportAuth auth) throws BusinessException {
        List<ReportAuthDetail> pList = getReportAuthDetailDao().getDetailListByAuth(auth.getId(), RESOURCE_TYPE_PERSON);
        ReportAuthBean authBean = ReportUtils.fillReportAuthBeanByPersons(auth, pList);
        
        List<ModuleType> paramList = new ArrayList<ModuleType>();
        paramList.add(ModuleType.collaboration);
        paramList.add(ModuleType.form);
        paramList.add(ModuleType.edoc);
        paramList.add(ModuleType.edocSend);
        paramList.add(ModuleType.edocRec);
        paramList.add(ModuleType.edocSign);
        
        // Template rows are restricted to system templates of the current account in the listed
        // modules. When there are none, templateIds stays null and is passed to the DAO as null.
        List<CtpTemplate> ctpTemplateList = getTemplateManager().getSystemTempletes(AppContext.currentAccountId(), paramList, null, null);
        String[] templateIds = null;
        if(!CollectionUtils.isEmpty(ctpTemplateList)){
            templateIds = new String[ctpTemplateList.size()];
            
            for(int i = 0; i<ctpTemplateList.size(); i++){
                templateIds[i] = String.valueOf(ctpTemplateList.get(i).getId());
            }
        }
        
        pList = getReportAuthDetailDao().getDetailListByAuth(auth.getId(), RESOURCE_TYPE_TEMPLATE, templateIds);
        fillReportAuthBeanByTemplate(auth, pList, authBean);

        boolean hasTemplate = false;
        if(! CollectionUtils.isEmpty(pList)){
            hasTemplate = true;
        }

        authBean.setQueryFields("");
        pList = getReportAuthDetailDao().getDetailListByAuth(auth.getId(), RESOURCE_TYPE_RANGE);
        ReportUtils.fillReportAuthBeanByRange(auth, pList, authBean);
        boolean hasRange = false;
        if(! CollectionUtils.isEmpty(pList)){
            hasRange = true;
        }

        return authBean;
    }

    /**
     * For each row with a non-empty value, a Unit value type yields the all-template text; any
     * other row gets the subject of its template. A failed lookup is logged and the row still
     * counts. Names are joined with "、" for display and ids with "," for the hidden field. For
     * example, ids 5 and 7 with subjects A and B give "A、B" and "5,7".
     */
    private void fillReportAuthBeanByTemplate(ReportAuth auth,
                                            List<ReportAuthDetail> pList, ReportAuthBean authBean) {
        String displayStr = "";
        String hiddenStr = "";
        if (!CollectionUtils.isEmpty(pList)) {
            List<String> array = new ArrayList<String>();
            for (ReportAuthDetail authDetail : pList) {
                // The bean's value type is overwritten on each row, so the last row's type is the
                // one kept.
                authBean.setValueType(authDetail.getValueType());
                String pStr = authDetail.getValue();
                if (!StringUtil.checkNull(pStr)) {
                    String template = null;
                    if(authDetail.getValueType() != null && Integer.valueOf(OrgConstants.ORGENT_TYPE.Unit.ordinal()).equals(authDetail.getValueType())){
                        template = ReportAuthEnums.all_template.getText();
                    }else{
                        try {
                            CtpTemplate ctpTemplate = getTemplateManager().getCtpTemplate(Long.valueOf(pStr));
                            if(ctpTemplate != null){
                                template = ctpTemplate.getSubject();
                            }
                        } catch (BusinessException e) {
                            log.error("根据模板ID找不到指定模板，templateId="+pStr+" authId="+auth.getId());
                        }
                    }
                    displayStr = displayStr + ("".equals(displayStr) ? template : "、" + template);
                    hiddenStr = hiddenStr + ("".equals(hiddenStr) ? pStr : "," + pStr);
                    array.add(template);
                }
            }
            // The name list is put into the request context as JSON only when there are template
            // rows.
            AppContext.putRequestContext("templateNameArray", JSONUtil.toJSONString(array));
        }
        // With no template rows, both fields are set to empty strings.
        authBean.setTemplatesName(displayStr);
        authBean.setTemplatesNameId(hiddenStr);
    }
    
	public boolean isAccess(long reportId) throws BusinessException {
		// Checks access for the user of the current request.
		return this.isAccess(AppContext.currentUserId(), reportId);
	}
	
	/**
	 * @return true,有权限查看该报表, false,不能查看该报表
	 * @throws BusinessException 
	 */
	public boolean isAccess(long userId, long _reportId) throws BusinessException {
		// The id may be a definition id or a report-save id. On a miss the lookup falls back to
		// the save id, and reportId is switched to the definition id so that the permission check
		// uses it.
		long reportId = _reportId;
		boolean res = true;
		ReportDefinition definition = getReportDefinitionDao().findReportDefinition(reportId);
		if (definition == null) {
			definition = getReportDefinitionDao().getReportDefinitionByReportSaveId(reportId);
			if (definition == null) {
				// Neither lookup found a definition, so access is denied.
				return false;
			} else {
				reportId = definition.getId();
			}
		}
		// Only first category 2 is checked against the permission table; every other category
		// returns true.
		int category = definition.getFirstCategory();
		if (category == 2) {
				res = getReportAuthDao().checkAuthByReportIdAndUserId(userId, reportId);
		}
		return res;
	}
}
