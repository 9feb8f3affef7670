/*
 * Manages view authorizations for reports and decides who may open a report. An authorization is a
 * ReportAuth header plus ReportAuthDetail rows, each tagged as a person, range or template entry.
 * saveAuth creates the header and saveAuthInfo then writes its detail rows. updateAuth refreshes
 * the header and deletes every detail, so saveAuthInfo has to run again afterwards.
 * getAuthDetaiColumn reads the three kinds of detail back into a ReportAuthBean for display.
 * isAccess applies per-category rules, and filterDataBySystemPlugin strips the meeting column from
 * one report when that plugin is absent.
 */
package com.rentedex.ctp.report.auth.base;

import com.rentedex.apps.performanceReport.enums.ReportsEnum;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.template.manager.TemplateService;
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
import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.data.bo.DataHead;
import com.rentedex.ctp.report.data.bo.DataObject;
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
import org.jfree.util.Log;

/**
 * Each instance looks up its DAOs and managers from AppContext when it is constructed and keeps no
 * other per-call state.
 */
public class ReportAuthBaseManagerImpl {
	/**
	 * 组织模型相关的接口
	 */
	private OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
	private ReportAuthDao reportAuthDao = (ReportAuthDao)AppContext.getBean("reportAuthDao");
	private ReportDefinitionDao reportDefinitionDao = (ReportDefinitionDao)AppContext.getBean("reportDefinitionDao");
	private ReportAuthDetailDao reportAuthDetailDao = (ReportAuthDetailDao)AppContext.getBean("reportAuthDetailDao");
	private TemplateManager templateManager = (TemplateManager)AppContext.getBean("templateManager");
	
	/**
	 * These keys tag each detail row as person, template or range; every detail save and
	 * type-filtered query below uses one of them.
	 */
	private static final Integer RESOURCE_TYPE_PERSON=ReportAuthResourceTypeEnums.personal.getKey();
	private static final Integer RESOURCE_TYPE_TEMPLATE=ReportAuthResourceTypeEnums.template.getKey();
	private static final Integer RESOURCE_TYPE_RANGE=ReportAuthResourceTypeEnums.range.getKey();
	
	/**
	 * 报表查看授权
	 */
	private static final Integer AUTH_TYPE_VIEW=1;
	
	/**
	 * The members in membersId are comma-separated and each holds a '|'; the part after the first
	 * '|' is the member id, so "M|12,M|34" becomes "12,34". An entry without '|' makes the [1]
	 * index throw. The result joins the names of the members found by the DAO with "、", or is ""
	 * when the DAO returns null.
	 */
	public String checkExistAuthMember(String reportId, String authId, String membersId) throws BusinessException  {
		Long report = Long.parseLong(reportId);
		// An empty authId becomes null instead of reaching parseLong, which would throw on it.
		Long auth = "".equals(authId) ? null : Long.parseLong(authId);
		String[] array = membersId.split(",");
		StringBuilder members = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			// A comma is added only once the builder already holds an id, so there is no leading
			// separator.
			members.append((("".equals(members.toString())) ? "" : (",")) + array[i].split("\\|")[1]);
		}
		
		List<ReportAuthDetail> list = reportAuthDetailDao.existAuthMember(report, auth, members.toString());
		if (list == null)
			return "";
		
		members = new StringBuilder();
		for (ReportAuthDetail detail : list) {
			// Each detail value is parsed as a member id, so only member details can be resolved
			// here.
			V3xOrgMember user = orgManager.getMemberById(Long.parseLong(detail.getValue()));
			members.append("".equals(members.toString()) ? (user.getName()) : ("、" + user.getName()));
		}
		return members.toString();
	}
	
	public FlipInfo findAuthList(FlipInfo fi, Map params) throws BusinessException {		
		
		// The DAO pages using fi and params; each header is then expanded through
		// getAuthDetaiColumn, and that bean list replaces fi's data before the same fi is
		// returned.
		List<ReportAuth> list = reportAuthDao.findByReportId(fi, params);
		List<ReportAuthBean> disList=new ArrayList<ReportAuthBean> ();
		for (ReportAuth auth : list) {
			disList.add(getAuthDetaiColumn(auth));
		}
		fi.setData(disList);
		return fi;
	}
	
	/**
	 * 删除授权
	 * @param authId
	 */
	public void deleteAuth(Long authId)throws BusinessException{
		ReportAuth auth=reportAuthDao.getById(authId);
		
		// The detail rows are deleted before the header, so no details are left pointing at a
		// removed authorization.
		reportAuthDetailDao.delAuthDetails(reportAuthDetailDao.getDetailListByAuth(auth.getId(),null));
		
		reportAuthDao.delete(auth);
	}
	
	/**
	 * 保存指定模版
	 * @param params
	 * @param auth
	 */
	private void saveTemplateRange(Map params, ReportAuth auth) {
		// If setTemplateColumnAll matches the all-template value, one detail is stored holding the
		// current account id with the Unit value type. fillReportAuthBeanByTemplate later reads
		// that value type as "all templates". Otherwise each comma-separated id in
		// templateColumnHidden becomes its own detail with a null value type.
		boolean allTemplate = ReportAuthEnums.all_template.getValue().equals(params.get("setTemplateColumnAll"));
		if(allTemplate || (params.get("templateColumnHidden")!=null)){
			String[] arrayStr;
			Integer valueType=null;
			if (allTemplate) {
				arrayStr = new String[] { AppContext.currentAccountId() + "" };
				valueType = OrgConstants.ORGENT_TYPE.Unit.ordinal();
			} else {
				arrayStr = (params.get("templateColumnHidden").toString()).split(",");
			}
			
			for(int i=0;i<arrayStr.length;i++){
				ReportAuthDetail authDetail=new ReportAuthDetail();
				authDetail.setIdIfNew();
				authDetail.setReportAuthId(auth.getId());
				authDetail.setResourceType(RESOURCE_TYPE_TEMPLATE);
				authDetail.setValue(arrayStr[i]);
				authDetail.setValueType(valueType);
				authDetail.setReportId(auth.getReportId());
				reportAuthDetailDao.save(authDetail);
			}
		}
	}
	
	/**
	 * 保持指定范围
	 * @param params
	 * @param auth
	 */
	private void saveRange(Map params,ReportAuth auth){
		// Each comma-separated entry of rangeColumnHidden becomes one range detail, and
		// ReportUtils.parseOrgString2AuthDetail fills its value fields from the entry text.
		if(params.get("rangeColumnHidden")!=null){
			String[] arrayStr=(params.get("rangeColumnHidden").toString()).split(",");
			for(int i=0;i<arrayStr.length;i++){
				ReportAuthDetail authDetail=new ReportAuthDetail();
				authDetail.setIdIfNew();
				authDetail.setReportAuthId(auth.getId());
				authDetail.setResourceType(RESOURCE_TYPE_RANGE);
				authDetail.setReportId(auth.getReportId());
				ReportUtils.parseOrgString2AuthDetail(authDetail, arrayStr[i]);
				reportAuthDetailDao.save(authDetail);
			}
		}
	}
	
	/**
	 * 保存授权信息明细
	 * @param auth
	 * @param personColumnHidden
	 */
	private void saveAuthDetail(ReportAuth auth,String personColumnHidden){
		ReportAuthDetail authDetail=new ReportAuthDetail();
		String[] arrayStr=personColumnHidden.split(",");
		for(int i=0;i<arrayStr.length;i++){
			// An entry is kept only if splitting on '|' gives at least two parts and the second
			// part is not the literal "null"; any other entry is skipped without error.
			String[] orgInfos=arrayStr[i].split("\\|");
			if(orgInfos.length>=2&&!"null".equals(orgInfos[1])){
				authDetail=new ReportAuthDetail();
				authDetail.setIdIfNew();
				authDetail.setReportAuthId(auth.getId());
				authDetail.setResourceType(RESOURCE_TYPE_PERSON);
				authDetail.setValueType(OrgConstants.ORGENT_TYPE.Member.ordinal());
				authDetail.setReportId(auth.getReportId());
				ReportUtils.parseOrgString2AuthDetail(authDetail, arrayStr[i]);
				reportAuthDetailDao.save(authDetail);
			}
		}
	}
	
	/**
	 * 更新授权信息
	 * @param params
	 * @param user
	 * @return
	 * @throws BusinessException
	 */
	public ReportAuth updateAuth(Map params, User user) throws BusinessException {	
		// Only the header's update user, update date and create org change. All detail rows are
		// then deleted, so the caller has to call saveAuthInfo afterwards or the authorization is
		// left with no persons, ranges or templates.
		Long authId = Long.parseLong(params.get("authId").toString());
		ReportAuth auth = reportAuthDao.getById(authId);
		auth.setUpdateUser(AppContext.currentUserId());
		auth.setUpdateDate(new Date());
		auth.setCreateOrg(AppContext.currentAccountId());
		reportAuthDao.update(auth);
		reportAuthDetailDao.delAuthDetails(reportAuthDetailDao.getDetailListByAuth(authId,null));
		return auth;
	}
	
	/**
	 * 保存授权明细信息
	 * @param params
	 * @param auth
	 */
	public void saveAuthInfo(Map params, ReportAuth auth){
		// personColumnHidden must be present in params, or toString throws. When it is blank,
		// nothing is saved at all, including the range and template selections.
		String personColumnHidden=params.get("personColumnHidden").toString();
		if(StringUtils.isNotBlank(personColumnHidden)){
			//保存授权明细
			saveAuthDetail(auth, personColumnHidden);
			//保存范围：包含成员、部门、组 三个 选择器
			saveRange(params, auth);
			//保存： 全部、指定 模板选择器
			saveTemplateRange(params, auth);
		}
	}
	
	
	/**
	 * 保存授权信息
	 * @param params
	 * @return
	 */
	public ReportAuth saveAuth(Map params){
		// The id is assigned before saving so the returned header can serve as the parent for the
		// detail rows that saveAuthInfo writes. The authorization type is always view (1).
		ReportAuth auth = new ReportAuth();
		auth.setIdIfNew();
		Long reportId = Long.parseLong(params.get("reportId").toString());
		auth.setReportId(reportId);
		auth.setAuthType(AUTH_TYPE_VIEW);
		auth.setCreateDate(new Date());
		Object isSystemAuth = params.get("isSystemAuth");
		// A present isSystemAuth value is parsed as a Long and recorded as the creator in place of
		// the current user; a non-numeric value throws NumberFormatException.
		if (isSystemAuth != null) {
			auth.setCreateUser(Long.valueOf(isSystemAuth.toString()));
		} else {
			auth.setCreateUser(AppContext.currentUserId());
		}
		auth.setCreateOrg(AppContext.currentAccountId());
		reportAuthDao.save(auth);
		return auth;
	}
	
	/**
	 * 得到当前授权信息
	 * @param authId
	 * @return
	 * @throws BusinessException
	 */
	public ReportAuthBean findAuthDetail(Long authId)throws BusinessException{
		return getAuthDetaiColumn(reportAuthDao.getById(authId));
	}
	
	/**
	 * 删除指定模版同事删除指定模版的授权信息
	 * @param objectId
	 * @throws BusinessException
	 */
	public void deleteRelationAuth(Long objectId,Long... longs) throws BusinessException{
		// The cleanup runs only when no extra longs are passed; with any extra argument the method
		// does nothing. The authorizations the DAO returns for this template are deleted together
		// with their details, and then any remaining template details that reference objectId are
		// removed.
		if(ArrayUtils.isEmpty(longs)){
			List<Long> list = reportAuthDetailDao.findOnlyReportAuthByTemplateId(objectId);
			if(list!=null && list.size()!=0){
				reportAuthDao.deleteAuthByAuthId(list);
				reportAuthDetailDao.deleteAuthDetailByAuthId(list);
			}
			reportAuthDetailDao.deleteAuthDetailByTemplateId(objectId);
		}
	}
	

	/**
	 * 获取授权目标成员
	 * @param authId
	 * @return
	 * @throws BusinessException
	 */
	public String getLogDetailName(Long authId)throws BusinessException{
		String logDetailName="";
		// Details of resource type 1 are fetched, and each value is treated as a member id. The
		// names are joined with "、", and "" is returned when there are none.
		List<ReportAuthDetail> detailList = reportAuthDetailDao.getDetailListByAuth(authId,1);
		for (ReportAuthDetail detail : detailList) {
			V3xOrgMember member = orgManager.getMemberById(Long.parseLong(detail.getValue()));
			logDetailName += (("".equals(logDetailName)) ? member.getName() : ("、" + member.getName()));
		}
		return logDetailName;
	}
	
	/**
	 * 根据授权信息获得授权对试图显示的对象
	 * @param auth
	 * @return
	 * @throws BusinessException
	 */
	public ReportAuthBean getAuthDetaiColumn(ReportAuth auth) throws BusinessException{
		// The bean is built in three passes: person details first, then template details, then
		// range details.
		List<ReportAuthDetail> pList = reportAuthDetailDao.getDetailListByAuth(auth.getId(),RESOURCE_TYPE_PERSON);
		ReportAuthBean authBean = ReportUtils.fillReportAuthBeanByPersons(auth,pList);
		
		List<Integer> paramList = new ArrayList<Integer>();
		paramList.add(ModuleType.collaboration.getKey());
		paramList.add(ModuleType.form.getKey());
		paramList.add(ModuleType.edoc.getKey());
		paramList.add(ModuleType.edocSend.getKey());
		paramList.add(ModuleType.edocRec.getKey());
		paramList.add(ModuleType.edocSign.getKey());
		// The template query covers system templates of the current account for the collaboration,
		// form and edoc module types listed above. templateIds stays null when that list is empty,
		// and the null is passed on as the filter.
		List<CtpTemplate> ctpTemplateList = templateManager.getAllSystemTempletesInAccount(AppContext.currentAccountId(), null, null, paramList);
		String[] templateIds=null;
		if (!CollectionUtils.isEmpty(ctpTemplateList)) {
			templateIds = new String[ctpTemplateList.size()];
			for (int i = 0; i < ctpTemplateList.size(); i++) {
				templateIds[i] = String.valueOf(ctpTemplateList.get(i).getId());
			}
		}
		
		pList = reportAuthDetailDao.getDetailListByAuth(auth.getId(),RESOURCE_TYPE_TEMPLATE,templateIds);
		//根据授权获得模板的显示面板
		fillReportAuthBeanByTemplate(auth, pList, authBean);

		if(!CollectionUtils.isEmpty(pList)){
		}
		// Query fields are always cleared here, whatever details were found.
		authBean.setQueryFields("");
		
		//根据授权获得范围的显示面板
		pList = reportAuthDetailDao.getDetailListByAuth(auth.getId(),RESOURCE_TYPE_RANGE);
		ReportUtils.fillReportAuthBeanByRange(auth, pList, authBean);
		if(!CollectionUtils.isEmpty(pList)){
		}
		
		return authBean;
	}
	
	/**
	 * 根据授权信息获得指定模版的显示面板
	 * @param auth
	 * @param pList
	 * @param authBean
	 */
	private void fillReportAuthBeanByTemplate(ReportAuth auth,List<ReportAuthDetail> pList,ReportAuthBean authBean){
		// Template names are joined with "、" into the display string and template ids with ","
		// into the hidden string. For example, ids 11 and 22 with subjects A and B give "A、B" and
		// "11,22". The bean's value type is overwritten on each loop pass, so it ends up as the
		// value type of the last detail, blank ones included.
		String displayStr="";
		String hiddenStr="";
		if(!CollectionUtils.isEmpty(pList)){
			List<String> array = new ArrayList<String>();
			for(ReportAuthDetail authDetail:pList){
				authBean.setValueType(authDetail.getValueType());
				String pStr=authDetail.getValue();
				if(StringUtil.checkNull(pStr)){
					continue;
				}
				String template = null;
				// The Unit value type marks the single all-templates detail written by
				// saveTemplateRange, so its value (an account id) is not looked up as a template.
				if(authDetail.getValueType() != null && Integer.valueOf(OrgConstants.ORGENT_TYPE.Unit.ordinal()).equals(authDetail.getValueType())) {
					template = ReportAuthEnums.all_template.getText();
				} else {
					CtpTemplate ctpTemplate;
					try {
						ctpTemplate = TemplateService.getCtpTemplate(Long.valueOf(pStr));
						if(ctpTemplate!=null){
							template=ctpTemplate.getSubject();
						}
					} catch (BusinessException e) {
						// A lookup failure is only logged; template stays null and the loop
						// carries on with the next detail.
						Log.error("根据模板ID找不到指定模板，templateId=" + pStr +  " authId="+auth.getId());
					}
				}
				displayStr+=("".equals(displayStr)?template:("、"+template));
				hiddenStr+=("".equals(hiddenStr)?pStr:(","+pStr));
				array.add(template);
			}
			// The request-context name array is set only when there is at least one template
			// detail.
			AppContext.putRequestContext("templateNameArray", JSONUtil.toJSONString(array));
		}
		authBean.setTemplatesName(displayStr);
		authBean.setTemplatesNameId(hiddenStr);
	}
	
	/**
	 * 判断当前登录人能不能访问指定的body信息
	 * @param reportId body信息ID
	 * @return
	 * @throws BusinessException
	 */
	public boolean isAccess(long reportId) throws BusinessException {
		// Delegates to the two-argument check using the logged-in user's id.
		return isAccess(AppContext.currentUserId(),reportId);
	}
	
	/**
	 * 判断当前登录人能不能访问指定的body信息
	 * @param userId
	 * @param reportId body信息ID
	 * @return
	 * @throws BusinessException
	 */
	public boolean isAccess(long userId,long _reportId) throws BusinessException {
		long reportId = _reportId;
		boolean res = true;
		// The id is tried first as a definition id and then as a report save id. In the second
		// case the rest of the method uses the definition's own id, and an id that matches neither
		// denies access.
		ReportDefinition definition = reportDefinitionDao.findReportDefinition(reportId);
		if (definition == null) {
			definition = reportDefinitionDao.getReportDefinitionByReportSaveId(reportId);
			if (definition == null) {
				return false;
			}
			reportId = definition.getId();
		}
		// 个人空间
		if (definition.getFirstCategory().intValue() == 2) {
			res = reportAuthDao.checkAuthByReportIdAndUserId(userId, reportId);
		} else if (definition.getFirstCategory().intValue() == 3) {// 平台配置分析
			if (definition.getThirdCategory().intValue() != 0) {
				// Administrators are allowed for any report in this branch, but a group
				// administrator only for the process performance analysis report.
				if (AppContext.getCurrentUser().isAdministrator() || (AppContext.getCurrentUser().isGroupAdmin() && ReportsEnum.ProcessPerformanceAnalysis.getKey().toString().equals(definition.getId().toString()))) {
					// 超级管理员、集团管理员展示流程分析相关模块
					res = true;
				} else {
					boolean aAnalysis = ReportsEnum.OnlineStatistics.getKey().equals(definition.getId()) || ReportsEnum.StorageSpaceStatistics.getKey().equals(definition.getId())
							|| ReportsEnum.NodeAnalysis.getKey().equals(definition.getId()) || ReportsEnum.ImprovementAnalysis.getKey().equals(definition.getId());
					boolean bAnalysis = ReportsEnum.OverTimeAnalysis.getKey().equals(definition.getId()) || ReportsEnum.EfficiencyAnalysis.getKey().equals(definition.getId())
							|| ReportsEnum.ComprehensiveAnalysis.getKey().equals(definition.getId()) || ReportsEnum.ProcessPerformanceAnalysis.getKey().equals(definition.getId());
					// Everyone else is checked against the authorization table only when the
					// definition's auth flag is non-zero and the report is one of the eight listed
					// analyses; otherwise access stays true.
					if (definition.getAuthFlag().intValue() != 0) {
						if ((aAnalysis || bAnalysis)) {
							res = reportAuthDao.checkAuthByReportIdAndUserId(userId, definition.getId());
						}
					}
				}
			} else if (definition.getSecondCategory().intValue() != 0) {
				if (ReportsEnum.OnlineStatistics.getKey().equals(definition.getId()) || ReportsEnum.StorageSpaceStatistics.getKey().equals(definition.getId())) {
					res = reportAuthDao.checkAuthByReportIdAndUserId(userId, definition.getId());
				}
			}
		}
		
		return res;
	}
	
	/**
	 * 根据系统插件过滤相关数据
	 * 
	 * @param report
	 * @throws BusinessException
	 */
	public void filterDataBySystemPlugin(Report report) throws BusinessException {
		// Applies only to the event statistics report, and only when the meeting plugin is not
		// installed.
		if (String.valueOf(ReportsEnum.EventStatistics.getKey())
				.equalsIgnoreCase(report.getReportCfg().getIdStr())
				&& !AppContext.hasPlugin("meeting")) {
			// 有这3个对象是不可能为空的
			int meetingIndex = 0;
			// The first header row is scanned for the column titled "会议"; that index is then
			// removed from the header, from every data row and from every data object row, which
			// keeps them aligned.
			for (DataHead dataHead : (List<DataHead>) (List) report.getDataSet().getDataHeadList().get(0)) {
				if ("会议".equalsIgnoreCase(dataHead.getTitle())) {
					break ;
				}
				meetingIndex ++ ;
			}
			((List) report.getDataSet().getDataHeadList().get(0)).remove(meetingIndex);
			for (List<String> datas : report.getDataSet().getDataList()) {
				datas.remove(meetingIndex);
			}
			for (List<DataObject> dataObjects : report.getDataSet().getDataObjectList()) {
				dataObjects.remove(meetingIndex);
			}
			for (Chart chart : report.getChartList()) {
				// The index is searched again for each chart because a chart's series order may
				// differ from the table's column order.
				meetingIndex = 0;
				for (String seriesName : chart.getSeriesNames()) {
					if ("会议".equalsIgnoreCase(seriesName)) {
						break ;
					}
					meetingIndex ++ ;
				}
				// The four chart lists run in parallel, so the same index is removed from each to
				// keep series names, ids, data and types matched.
				chart.getSeriesNames().remove(meetingIndex);
				chart.getDataIdList().remove(meetingIndex);
				chart.getDataList().remove(meetingIndex);
				chart.getSeriesTypes().remove(meetingIndex);
			}
		}
	}
}
