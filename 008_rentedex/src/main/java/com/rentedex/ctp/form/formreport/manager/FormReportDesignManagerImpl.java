/*
 * Converts the report design screen's request parameters into a form report configuration and back
 * again, and saves the reports held by the form being edited. parseFormReportBean runs a fixed
 * chain of parse methods over the first parameter map, each filling one part of a shared
 * ReportCfg, then wraps the result in a ReportDefinition tied to the editing form. cacheReportSet
 * keeps that bean, or authorization changes, in the editing form's report list, and saveReportSet
 * later writes each definition and its authorization through the DAOs and managers. editReport
 * goes the other way: fill methods flatten a stored ReportCfg into comma-joined strings under the
 * same keys the parse methods read. Most methods take the form from formManager.getEditingForm(),
 * so an editing form must be present when they run.
 */
package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaBaseBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaDataFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaFunctionBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaOperationBean;
import com.rentedex.ctp.form.bean.FormFormulaBean.FormulaValueBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.dao.ReportDefinitionDao;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.formreport.utils.ReportDesignUtils;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.report.auth.dao.ReportAuthDao;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.report.data.enums.DataSourceTypeEnum;
import com.rentedex.ctp.report.data.enums.DataTypeEnums;
import com.rentedex.ctp.report.design.enums.CalcOperatorEnum;
import com.rentedex.ctp.report.design.enums.DateTypeEnum;
import com.rentedex.ctp.report.design.enums.LinkOperatorEnum;
import com.rentedex.ctp.report.design.enums.LogicalOperatorEnum;
import com.rentedex.ctp.report.design.enums.ReportEnums;
import com.rentedex.ctp.report.design.enums.SumTypeEnum;
import com.rentedex.ctp.report.design.manager.DesignManager;
import com.rentedex.ctp.report.design.po.ChartCfg;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.FilterCfg;
import com.rentedex.ctp.report.design.po.FormShowDetailCfg;
import com.rentedex.ctp.report.design.po.LinkCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.design.po.ReportHeadCfg;
import com.rentedex.ctp.report.design.po.ShowDetailCfg;
import com.rentedex.ctp.report.design.po.SumDataCfg;
import com.rentedex.ctp.report.design.po.SystemConditionCfg;
import com.rentedex.ctp.report.design.po.TableCfg;
import com.rentedex.ctp.report.design.po.UserConditionListCfg;
import com.rentedex.ctp.report.design.po.UserInputConditionCfg;
import com.rentedex.ctp.report.design.po.ValueCfg;
import com.rentedex.ctp.report.enums.ReportTypeEnums;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Both interfaces are served by one object, so the parse methods used by parseFormReportBean are
 * also callable one by one by other report code; collaborators arrive through the setters below.
 */
public class FormReportDesignManagerImpl implements FormReportDesignManager, ReportDesignParseManager {
	private static final Log log = LogFactory.getLog(FormReportDesignManagerImpl.class);
	/**
	 * Writes report definitions in saveReportSet and bulk-updates the use flag in
	 * updateReportUseFlagByFormIds.
	 */
	private ReportDefinitionDao	reportDefinitionDao;
	/**
	 * Read in saveReportSet to find a report's existing authorization records before they are
	 * replaced.
	 */
	private ReportAuthDao	reportAuthDao;
	private DesignManager reportDesignManager;
	/**
	 * Source of the form being edited; almost every parse, fill and save step reads the form and
	 * its fields and tables from here.
	 */
	private FormManager	formManager;
	/**
	 * Deletes old and saves new report authorization records during saveReportSet.
	 */
	private FormAuthManager formAuthManager;
	/**
	 * Writes one log entry per report whose authorization was cleared or saved in saveReportSet.
	 */
	private AppLogManager appLogManager;
	/**
	 * Called in saveReportSet to remove everything stored for a report whose delete flag is 1,
	 * before its definition is saved.
	 */
	private ReportSaveManager reportSaveManager;
	
	public ReportSaveManager getReportSaveManager() {
        return reportSaveManager;
    }
	
	public void setFormAuthManager(FormAuthManager formAuthManager) {
	    this.formAuthManager = formAuthManager;
	}

    public void setReportSaveManager(ReportSaveManager reportSaveManager) {
        this.reportSaveManager = reportSaveManager;
    }

    public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}
	public void setAppLogManager(AppLogManager appLogManager) {
		this.appLogManager = appLogManager;
	}

	/**
	 * 将画面数据解析为FormReportBean
	 */
	@Override
	public FormReportBean parseFormReportBean(List paramList) throws BusinessException{
		// The bean gets both the parsed ReportCfg and a ReportDefinition built from it; the
		// caller, cacheReportSet, places the bean in the editing form's report list.
		FormReportBean formReportBean = new FormReportBean();
		// The parse calls below all write into this one config and depend on their order:
		// parseProperties sets the cross-report flag that parseReportHead and parseShowData read,
		// parseQuerySource adds the master table that getMainTable returns to the head, show, sort
		// and sum steps, and parseSumData picks its columns from the show list built by
		// parseShowData.
		ReportCfg reportCfg = new ReportCfg();
		//---------名称，备注，类型---------
		parseProperties(paramList, reportCfg);
		// --------报表设计   选择报表信息来源----------
		parseQuerySource(paramList,reportCfg);
		// --------报表设计  设置报表行列----------
		parseReportHead(paramList, reportCfg);
		// --------报表设计  选择报表内容----------
		parseShowData(paramList, reportCfg);
		// ---------报表设计  图表配置--------------
		parseReportChart(paramList, reportCfg);
		// ---------报表设计  自定义查询字段----------
		parseCustomReport(paramList, reportCfg);
		// ---------报表设计  系统查询条件----------
		parseSystemCondition(paramList, reportCfg);
		// ---------报表设计  自定义查询条件----------
		parseUserCondition(paramList, reportCfg);
		// ---------报表设计  排序设置----------
		parseSortCondition(paramList, reportCfg);
		// ---------报表设计  汇总设置----------
		parseSumData(paramList, reportCfg);
		// ---------报表设计  显示细览----------
		parseFormShowDetail(paramList, reportCfg);
		
		// The user field list is read from the config after parseUserCondition has stored the
		// parsed user fields on it.
		formReportBean.setReportCfg(reportCfg);
		formReportBean.setUserFieldList(reportCfg.getUserFieldList());
		ReportDefinition reportDefinition = new ReportDefinition();
		// Only the first map carries the scalar settings; parseReportChart is the one step that
		// looks at every map in the list.
		Map paramMap = (Map)paramList.get(0);
		Date currentDate = new Date();
		//存值
		reportDefinition.setSecondCategory(Integer.valueOf(paramMap.get("statisticsCInput")==null?"0":paramMap.get("statisticsCInput").toString()));
		// An empty reportId marks a report that was never saved, so it gets both creation and
		// update stamps; an existing id is parsed as a long and only the update stamps are set
		// here, while cacheReportSet copies the creation stamps over from the bean being replaced.
		if(StringUtil.checkNull((String)paramMap.get("reportId"))){
			reportDefinition.setCreateDate(currentDate);
			reportDefinition.setCreateUser(AppContext.currentUserId());
			reportDefinition.setUpdateDate(currentDate);
			reportDefinition.setUpdateUser(AppContext.currentUserId());
		}else{
			reportDefinition.setId(Long.valueOf((String)paramMap.get("reportId")));
			reportDefinition.setUpdateDate(currentDate);
			reportDefinition.setUpdateUser(AppContext.currentUserId());
		}
		// The definition is filled from the finished config first, so the form id and first
		// category set afterwards are the values it keeps.
		reportDefinition.cfgToDefinition(reportCfg);
		reportDefinition.setIdIfNew();
		// The report is tied to the form currently being edited; with no editing form this line
		// throws NullPointerException.
		Long formId = formManager.getEditingForm().getId();
		reportDefinition.setFormId(formId);
		// Every report built here is recorded as a form statistics report in its first category.
		reportDefinition.setFirstCategory(ReportTypeEnums.FormStatistics.getKey());
		formReportBean.setReportDefinition(reportDefinition);
		return formReportBean;
	}
	
	/**
	 * 解析报表排序设置
	 * @param paramList
	 * @param reportCfg
	 */
	private void parseSortCondition(List paramList, ReportCfg reportCfg) {
		// Reads sortColumnVal, a comma list whose entries are "code|order|dataSortType|calcType"
		// with the last two parts optional, and sortColumn, the titles in the same order; for
		// example "field1|asc|num,field2|desc" gives two sort columns, the second with no data
		// sort type and no calc type.
		Map paramMap = (Map)paramList.get(0);
		String sortColumnVal = (String)paramMap.get("sortColumnVal");
		String sortColumnTitle = (String)paramMap.get("sortColumn");
		// Sort fields that no form table owns, such as system fields, are attributed to the master
		// table found by parseQuerySource.
		String mainTable = getMainTable(reportCfg);
		FormBean form = formManager.getEditingForm();
		String title = "";
		// When no sort value is sent the config's sort list is left untouched.
		if(!StringUtil.checkNull(sortColumnVal)){
			List<String> sortVal = Arrays.asList(sortColumnVal.split(","));
			// Titles are read by the same index as values, so sortColumn needs at least as many
			// comma entries as sortColumnVal.
			List<String> sortTitle = Arrays.asList(sortColumnTitle.split(","));
			List<ColumnCfg> sortList = new ArrayList<ColumnCfg>();
			for(int i=0;i<sortVal.size();i++){
				// Each entry needs at least a code and an order part, because showSortData[1] is
				// read unconditionally below.
				String[] showSortData = sortVal.get(i).split("\\|");
				Properties properties = new Properties();
				ColumnCfg columnCfg =new ColumnCfg();
				// Titles are XML-escaped before storing; fillFormSortCondition applies
				// unescapeHtml when handing them back to the page.
				title =StringEscapeUtils.escapeXml(sortTitle.get(i));
				columnCfg.setTitle(title);
				columnCfg.setCode(showSortData[0]);
				// The table is looked up by field name on the form, falling back to the master
				// table when no form table owns the field.
				columnCfg.setTableCode(form.getFormTableBeanByFieldName(columnCfg.getCode())!=null?form.getFormTableBeanByFieldName(columnCfg.getCode()).getTableName():mainTable);
				// The third part, when present, becomes the dataSortType property.
				if(showSortData.length>2){
					properties.setProperty("dataSortType",  showSortData[2]);
				}
				// The fourth part, when present, is the calc type, which lets a column be sorted
				// by its computed value.
				if(showSortData.length>3){
					columnCfg.setCalcType(showSortData[3]);
				}
				// The order part always becomes the order_by property that fillFormSortCondition
				// reads back.
				properties.setProperty("order_by",  showSortData[1]);
				columnCfg.setProperties(properties);
				sortList.add(columnCfg);
			}
			reportCfg.setSortList(sortList);
		}
	}
	/**
	 * 缓存报表集合
	 */
	@Override
	public void cacheReportSet(List paramList) throws BusinessException {
		// Runs in one of two modes chosen by whether selectedReportId is sent: assigning
		// authorization to listed reports, or storing one newly parsed report; both end by handing
		// the changed form to formManager.addEditForm.
		FormBean form = formManager.getEditingForm();
		Map params = (Map)paramList.get(0);
		if (params.get("selectedReportId") != null) { // 报表设权
			// selectedReportId holds comma-separated positions in the form's report list, not
			// database ids, and selectedAuthId holds the auth ids in the same order.
			String selectedReport = (String) params.get("selectedReportId");
			String selectedAuth = (String)params.get("selectedAuthId");
			String authTo = (String)params.get("authTo");
			List<FormReportBean> formReportBeanList = form.getFormReportList();
			List<ReportAuth> authList = null;
			// For example selectedReportId "0,2" with selectedAuthId "111,222" gives the report at
			// position 0 an auth with id 111 and the one at position 2 an auth with id 222; both
			// receive the same authTo organisations.
			String[] report2Auth = selectedReport.split(",");
			String[] authIds = selectedAuth.split(",");
			String report = null;
			for (int i = 0; i < report2Auth.length; i++) {
				report = report2Auth[i];
				// Each position must be an integer within the report list, or Integer.valueOf or
				// get throws.
				Integer index = Integer.valueOf(report);
				FormReportBean fReport = formReportBeanList.get(index);
				// Each selected report's authorization list is replaced by a fresh one-element
				// list, so any earlier entries are dropped rather than merged.
				authList = new ArrayList<ReportAuth>();
				fReport.setReportAuthList(authList);
				ReportAuth auth = new ReportAuth();
				authList.add(auth);
				auth.setId(Long.parseLong(authIds[i]));
				// The auth's report id is the list position, because unsaved reports may have no
				// stable definition id yet; saveReportSet uses the definition id when it writes.
				auth.setReportId(index.longValue());
				List<ReportAuthDetail> details = new ArrayList<ReportAuthDetail>();
				auth.setReportAuthDetail(details);
				// authTo is split again for every report, so each auth gets its own detail
				// objects.
				parseAuthOrgString2AuthDetail(authTo, details);
			}
		} else {// 报表设置
			// Settings mode: the whole screen is parsed into a new report bean before any list
			// change is made, so a parse failure leaves the form's report list as it was.
			FormReportBean formReportBean = parseFormReportBean(paramList);
			// modifyIndex must be present; a negative value means a new report, while a position
			// means the report at that position is being replaced.
			int modifyIndex = Integer.valueOf(params.get("modifyIndex").toString());
			if (modifyIndex >= 0) {
				FormReportBean oldFormReportBean = form.getFormReportList().get(modifyIndex);
				// The replaced report's creation stamps, authorization list and cached custom
				// query XML are carried over so editing does not lose them; the delete flag is set
				// to 0, which is neither null nor 1, so deleteReportSet flags the bean instead of
				// dropping it and saveReportSet saves it without purging.
				formReportBean.getReportDefinition().setCreateDate(oldFormReportBean.getReportDefinition().getCreateDate());
				formReportBean.getReportDefinition().setCreateUser(oldFormReportBean.getReportDefinition().getCreateUser());
				formReportBean.getReportDefinition().setDeleteFlag(0);
				List<ReportAuth> authList = oldFormReportBean.getReportAuthList();
				formReportBean.setReportAuthList(authList);
				formReportBean.setCustomReportListXml(form.getFormReportList().get(modifyIndex).getCustomReportListXml());
				// The old bean is removed by position before the new one is added.
				form.getFormReportList().remove(modifyIndex);
			}
			// Also removes from the list whatever bean form.getFormReportBean returns for the
			// current user id, before the new bean is added.
			form.getFormReportList().remove(form.getFormReportBean(AppContext.currentUserId()));
			form.addFormReportBean(formReportBean);
			StringBuilder fieldSb = new StringBuilder();
			// Show columns whose calc type is the change operator are gathered as "table.field"
			// entries; columns on t1.field3 and t2.field7 give "t1.field3,t2.field7," and
			// removedEndComma drops the last comma before the form records them as bound log
			// fields.
			for (ColumnCfg columnCfg : formReportBean.getReportCfg().filterShowDataList()) {
				if (ReportEnums.CalcOperatorOtherEnum.change.getKey().equals(columnCfg.getCalcType())) {
					fieldSb.append(columnCfg.getTableCode()).append(".").append(columnCfg.getCode()).append(",");
				}
			}

			if (fieldSb.length() > 0) { 
				form.addBindLogField(removedEndComma(fieldSb.toString()));
			}
		}
		// A CloneNotSupportedException from addEditForm is only logged, so the caller sees the
		// method return normally even if the form was not stored.
		try {
			formManager.addEditForm(form);
		} catch (CloneNotSupportedException e) {
			log.error("", e);
		}
	}

	private void parseAuthOrgString2AuthDetail(String authTo, List<ReportAuthDetail> details) {
		ReportAuthDetail detail = null;
		// authTo is a comma list of organisation strings; blank pieces are skipped and each other
		// piece becomes one detail parsed by ReportUtils. A null authTo throws
		// NullPointerException here.
		String[] orgs = authTo.split(",");
		for (String org : orgs) {
			if (StringUtils.isNotBlank(org)) {
				detail = new ReportAuthDetail();
				details.add(detail);
				ReportUtils.parseOrgString2AuthDetail(detail, org);
			}
		}
	}
	
	/**
	 * 保存报表设置
	 */
	@Override
	public void saveReportSet(Map<String,Object> paramMap) throws BusinessException {

		// A caller may pass the form to save under "formBean"; otherwise the form being edited is
		// used.
		FormBean form = null;
		if (MapUtils.isNotEmpty(paramMap) && paramMap.containsKey("formBean")) {
			form = (FormBean) paramMap.get("formBean");
		} else {
			form = formManager.getEditingForm();
		}
		List<FormReportBean> formReportBeanList = form.getFormReportList();
		
		Boolean needUpdateLog = false;
		// Each report is handled in list order: its delete flag is settled, deleted reports have
		// their data purged, the definition is saved, its authorization is rebuilt, and one log
		// entry is written if authorization was touched.
		for (FormReportBean formReportBean : formReportBeanList) {
			// A null flag marks a report that was never saved; it becomes enabled so the
			// comparison below can unbox the flag safely.
			if (formReportBean.getReportDefinition().getDeleteFlag() == null) {
				formReportBean.getReportDefinition().setDeleteFlag(ReportDefinition.DELETE_FLAG_ENABLE);
			}
			// A report with flag 1 has all its stored data removed first and is still passed to
			// saveOrUpdate afterwards, so its definition row is kept with the delete flag.
			if (formReportBean.getReportDefinition().getDeleteFlag() == 1) { // 删除报表
				reportSaveManager.deleteReportIdAll(formReportBean.getReportDefinition().getId());
			}
			reportDefinitionDao.saveOrUpdate(formReportBean.getReportDefinition());
			
			//清除原有的报表权限数据
			Map<String,Object> params_ = new HashMap<String ,Object>();
			params_.put("reportId",formReportBean.getReportDefinition().getId());
			List<ReportAuth> reportAuthOldList = reportAuthDao.findByReportId(null, params_);
			List<String> reportAuthIds = new ArrayList<String>();
			if (!CollectionUtils.isEmpty(reportAuthOldList)) {
				for (ReportAuth reportAuth : reportAuthOldList) {
					reportAuthIds.add(String.valueOf(reportAuth.getId()));
				}
				// needUpdateLog is set when old records existed or new ones are saved, and reset
				// after logging, giving at most one log entry per report.
				needUpdateLog = true;
			}
			formAuthManager.deleteFormAuth(reportAuthIds);
			
			//保存权限
			Map tMap = new HashMap();
			tMap.put("reportId", formReportBean.getReportDefinition().getId());
			User user = AppContext.getCurrentUser();
			List<ReportAuth> reportList = formReportBean.getReportAuthList();
			if (!CollectionUtils.isEmpty(reportList)) {
				for (ReportAuth reportAuth : reportList) {
					this.contactPersonIds(tMap, reportAuth);
					formAuthManager.saveFormAuth(user, tMap);
				}
				needUpdateLog = true;
			}
			if (needUpdateLog) {
				// The log arguments are the current user's name, the form name and the report
				// name, in that order.
				appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Form_ChangeReportAuth, new String[] {AppContext.currentUserName(), form.getFormName(), formReportBean.getReportDefinition().getName()});
				needUpdateLog = false;
			}
		}
	}
	
	/**
	 * 拼接授权对象串（类型|ID，以逗号分隔）
	 * @param tMap
	 * @param reportAuth
	 */
	private void contactPersonIds(Map tMap,ReportAuth reportAuth){
		// Builds "TYPE|value" pairs joined by commas, where TYPE is the ORGENT_TYPE constant name
		// at the detail's valueType ordinal; two details with valueType 0 and 1 and values 5 and 6
		// give the names at those two ordinals paired with 5 and 6. An empty detail list stores an
		// empty string, and a valueType outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		StringBuilder personColumnHidden = new StringBuilder();
		List<ReportAuthDetail> authsDetail = reportAuth.getReportAuthDetail();
		if (CollectionUtils.isNotEmpty(authsDetail)) {
			ReportAuthDetail authDetail = null;
			for (int i=0; i < authsDetail.size(); i++) {
				authDetail = authsDetail.get(i);
				// The comma is added only between entries, so the last pair has none.
				personColumnHidden.append(OrgConstants.ORGENT_TYPE.values()[authDetail.getValueType()].name()+"|"+authDetail.getValue()+(i==authsDetail.size()-1?"":","));
			}
		}
		tMap.put("personColumnHidden",personColumnHidden.toString());
	}
	/**
	 * 删除报表集合
	 */
	@Override
	public String deleteReportSet(List<String> ids) throws BusinessException {
		// The ids are joined with "*", for example ["12","34"] becomes "12*34*". A report is
		// selected when its id text occurs between separators in this string.
		StringBuilder idStr = new StringBuilder();
		if (!CollectionUtils.isEmpty(ids)) {
			for (String id : ids) {
				idStr.append(id).append("*");
			}
		}
		// Only reports in the editing form's list are affected; nothing is written to the database
		// here.
		FormBean form = formManager.getEditingForm();
		List<FormReportBean> formReportBeanList = form.getFormReportList();
		if (!CollectionUtils.isEmpty(formReportBeanList)) {
			List<FormReportBean> deleteFormList = new ArrayList<FormReportBean>();
			for (FormReportBean formReportBean : formReportBeanList) {
				// A leading "*" is added so the first id is framed too; in "*12*34*" the report
				// with id 34 matches "*34*", while id 3 does not match, since "*3*" is absent.
				if (("*" + idStr.toString()).indexOf("*" + formReportBean.getReportDefinition().getId().toString() + "*") != -1) {
					// 没有保存的表单
					if (formReportBean.getReportDefinition().getDeleteFlag() == null) {
						deleteFormList.add(formReportBean);
					} else {
						formReportBean.getReportDefinition().setDeleteFlag(ReportDefinition.DELETE_FLAG_DELETE);
					}
				}
			}
			// Removal happens after the loop, since removing from the list while iterating it
			// would throw ConcurrentModificationException.
			formReportBeanList.removeAll(deleteFormList);
		}
		// The result is always the string "true", whatever was matched.
		return "true";
	}

	/**
	 * 获取要修改报表配置的信息
	 * return paramMap的查询字段情况，编码如下：
	 * 	FormProperties中：
	 * 		reportId:报表动态表ID
	 * 		reportName；报表名
	 * 		common:联合单位报表
	 * 		description:备注
	 * 	FormReportHead中：
	 * 		reportHeadHidden:	报表横向字段名
	 * 		reportHeadNewTitleHidden:	报表横向字段标题
	 * 		reportHead:	报表横向字段文本
	 * 		crossColumnHidden: 交叉列 
	 * 		crossColumn:交叉列列名
	 * 	FormShowData中
	 * 		showDataListHidden:报表显示字段字段名
	 * 		showDataListNewTitleHidden:报表显示字段名标题
	 * 		showDataListStaticsTypeHidden:报表显示字段统计方式
	 * 		showDataList:报表显示列名
	 * 	FormReportChart中:
	 * 		chartName:		图表名
	 * 		chartHeadHidden:	图表横向字段字段名
	 * 		chartHead:	图表横向字段字段名
	 * 		chartDataHidden:	图表纵向字段字段名
	 * 		chartData:	图表纵向字段字段名
	 * 	FormCustomReportList中:
	 * 		searchFieldList:自定义查询字段名
	 * 		searchFieldNameList:自定义查询字段字段
	 * 	FormSumData中：
	 * 		summaryWay：汇总方式
	 * 		classifyValue:分类值
	 * 		sumDataFieldSetHidden:汇总字段名
	 * 		sumDataFieldSetNewTitleHidden:汇总字段标题
	 * 		sumDataField:汇总字段文本
	 * 	FormShowDetail中：
	 * 		gent:可以细览:是:1
	 * 		viewN:第N个细览视图ID
	 * 		showAuthN:第N个细览视图权限
	 * 		ccount:最大视图下标
	 * 	FormSystemCondition中：
	 * 		systemConditionId:系统查询条件ID
	 * 		systemCondition:系统查询条件
	 * 	FormUserInputCondition中:
	 * 		userConditionId:用户输入条件ID
	 * 		userCondition:用户输入条件
	 * 	FormSort：
	 * 		sortColumnVal：排序字段值（编码|排序|排序类型）
	 * 		sortColumn：排序列名（交叉列、横向字段、显示字段）
	 */
	@Override
	public Map<String,Object> editReport(int index) throws BusinessException{
		// index is a position in the editing form's report list; an out-of-range value throws
		// IndexOutOfBoundsException before anything is filled.
		Map<String,Object> returnValue = new HashMap<String,Object>();
		FormBean form = formManager.getEditingForm();
		List<FormReportBean> reportBeanList =form.getFormReportList();
		FormReportBean reportBean = reportBeanList.get(index);
		//属性
		fillFormProperties(reportBean, returnValue);
		//报表横向字段、字段值、字段标题
		fillFormReportHead(reportBean, returnValue);
		//显示字段选择
		fillFormShowData(reportBean, returnValue);
		//图表类型设置
		fillFormReportChart(reportBean, returnValue);
		//自定义查询
		fillFormCustomReport(reportBean, returnValue);
		//汇总方式
		fillFormSumData(reportBean,returnValue);
		//细览设置
		fillFormShowDetail(returnValue, reportBean);
		//系统条件设置
		fillFormSystemCondition(reportBean, returnValue);
		//用户条件设置
		fillFormUserCondition(reportBean, returnValue);
		//排序设置
		fillFormSortCondition(reportBean,returnValue);
		// Every fill method writes into this one map, and each key matches the parameter name the
		// corresponding parse method reads, so the page can send the map back unchanged.
		return returnValue;
	}
	
	/**
	 * 填充排序设置
	 * @param reportBean
	 * @param returnValue
	 */
	private void fillFormSortCondition(FormReportBean reportBean, Map<String,Object> returnValue){
		// Rebuilds the two strings parseSortCondition reads from the stored sort columns.
		ReportCfg reportCfg = reportBean.getReportCfg();
		List<ColumnCfg> sortCfg = reportCfg.getSortList();
		 // The sort list must not be null; when it is empty neither key is put.
		 if(!sortCfg.isEmpty()){
			StringBuilder sortColumnVal = new StringBuilder();
			StringBuilder sortColumnTitle =new StringBuilder();
			for (ColumnCfg cfg : sortCfg) {
				// Each entry is "code|order_by|dataSortType", so a column with code field1, order
				// desc and data sort type num gives "field1|desc|num".
				sortColumnVal.append(cfg.getCode()+"|"+cfg.getProperties().getProperty("order_by")+"|"+cfg.getProperties().getProperty("dataSortType"));
				// The calc type is appended as a fourth part only when set, matching the optional
				// fourth part in parseSortCondition.
				sortColumnVal.append(!StringUtil.checkNull(cfg.getCalcType())? "|"+cfg.getCalcType(): "");
				sortColumnVal.append(",");
				sortColumnTitle.append(cfg.getTitle()+",");
			}
			// The loop ran at least once here, so there is always a trailing comma to delete.
			returnValue.put("sortColumnVal", sortColumnVal.delete(sortColumnVal.length()-1, sortColumnVal.length()).toString());
			// Titles were XML-escaped during parsing and are unescaped here for display.
			returnValue.put("sortColumn",StringEscapeUtils.unescapeHtml(sortColumnTitle.delete(sortColumnTitle.length()-1, sortColumnTitle.length()).toString()));
		}
	}
	
	/**
	 * Drops a single trailing comma, so "a,b," becomes "a,b" and "a,b,," becomes "a,b,"; an empty
	 * string is returned as is, and a null text throws NullPointerException.
	 */
	public String removedEndComma(String text) {
		String result = text;
		if (!"".equals(result)) {
			if (result.endsWith(",")) {
				result = result.substring(0, result.length() - 1);
			}
		}
		return result;
	}
	
	/**
	 * 返回： reportId:报表动态表ID reportName:报表名 common:联合单位报表
	 * description:备注 deeId、deeName
	 * 
	 * @param reportBean
	 * @param returnValue
	 * @throws BusinessException
	 */
	private void fillFormProperties(FormReportBean reportBean, Map<String, Object> returnValue)
			throws BusinessException {
		// The cross-report flag is returned as the string "true" or "false", which is what
		// parseProperties compares against when the page sends it back.
		ReportCfg reportCfg = reportBean.getReportCfg();
		returnValue.put("reportId", reportBean.getReportDefinition().getId());
		returnValue.put("reportName", reportCfg.getName());//报表名
		returnValue.put("common", String.valueOf(reportCfg.getReportHeadCfg().isAcrossReport()));//联合单位报表
		returnValue.put("description", reportCfg.getDescription());//备注
		returnValue.put("deeId", reportCfg.getDeeId());
		returnValue.put("deeName", reportCfg.getDeeName());
	}

	/**
	 * 返回： 报表横向字段、字段值、字段文本:
	 * reportHeadHidden:报表横向字段字段名
	 * reportHeadNewTitleHidden:报表横向字段标题
	 * reportHead:报表横向字段文本
	 * crossColumnHidden: 交叉列 
	 * crossColumn:交叉列列名
	 * @param reportBean
	 * @param returnValue
	 * @throws BusinessException
	 */
	private void fillFormReportHead(FormReportBean reportBean,
			Map<String, Object> returnValue) throws BusinessException {
		// Splits the head list into the single cross column, used only for cross reports, and the
		// ordinary head columns, whose codes, titles, date types and display text are joined into
		// parallel comma lists.
		ReportCfg reportCfg = reportBean.getReportCfg();
		FormBean form = formManager.getEditingForm();
		boolean isAcrossReport = reportCfg.getReportHeadCfg().isAcrossReport();//联合单位报表
		List<ColumnCfg> columnCfgList = reportCfg.getReportHeadCfg().getHeadList();
		
		//表字段对象
		FormFieldBean field = null;
		
		//字段编码、文本、日期类型的的集合
		String reportHeads = "";
		String reportHeadTitles = "";
		String reportHeadDateTypes = "";
		String reportHeadsText = "";
		//按列统计字段编码、文本、日期类型
		String crossColumn = "";
		String crossColumnDateType = "";
		String crossColumnText = "";
		//添加主、子表标识，便于页面返回时初始化表选则字段
		String mainTableCode = "";
		for (ColumnCfg columnCfg : columnCfgList) {
		    // A column typed "cross" in a report without the cross flag is listed as an ordinary
		    // head column.
		    if(isAcrossReport && columnCfg.getType().equals("cross")){
		    	crossColumn = columnCfg.getCode();
		    	crossColumnDateType = columnCfg.getDateType();
		    	crossColumnText = columnCfg.getTitle();
		    	// For the start member, start date and modify date system fields the localized
		    	// label replaces the stored title.
		    	if(DataTypeEnums.startMemberId.getKey().equals(columnCfg.getCode()) ||DataTypeEnums.startDate.getKey().equals(columnCfg.getCode())||DataTypeEnums.modifyDate.getKey().equals(columnCfg.getCode()) ){
		    		crossColumnText = ResourceUtil.getString(DataTypeEnums.getEnumByKey(columnCfg.getCode()).getI18nText());
		    	}
		    }else{
		    	// Values are joined in head order, the same order parseReportHead splits them in.
		    	reportHeads += columnCfg.getCode()+",";
		    	reportHeadTitles += columnCfg.getTitle()+",";
		    	reportHeadDateTypes += (columnCfg.getDateType()+",");
		    	field = new FormFieldBean();
		    	// System field codes have no form field, so field is null for them and the
		    	// branches below use the title or the localized label instead.
		    	field = form.getFieldBeanByName(columnCfg.getCode());
		    	String dateType ="";
		    	String newName ="";
		    	// A non-blank date type must be a DateTypeEnum constant name, or valueOf throws
		    	// IllegalArgumentException.
		    	if(!"".equals(columnCfg.getDateType().trim())){
		    		dateType = DateTypeEnum.valueOf(columnCfg.getDateType()).getText();
		    	}
		    	// A title that differs from the field's display name is shown in parentheses after
		    	// it.
		    	if(field!=null&&!field.getDisplay().equals(columnCfg.getTitle())){
		    		newName = columnCfg.getTitle();
		    	}
		    	if(field!=null){
		    		// A field displayed "Amount" renamed "Total" with date type text "Year" gives
		    		// "Amount(Total)[Year],"; unrenamed it gives "Amount[Year],", and with no date
		    		// type just "Amount,".
		    		reportHeadsText += field.getDisplay()+("".equals(newName)?"":"(")+newName + ("".equals(dateType)? "":"["+dateType+"]")+ ("".equals(newName)?",":"),");
		    	}else if(DataTypeEnums.startMemberId.getKey().equals(columnCfg.getCode())){
		    		reportHeadsText += getHeadSystermFieldText(ResourceUtil.getString(DataTypeEnums.startMemberId.getI18nText()), columnCfg.getTitle(), dateType);
		    	}else if(DataTypeEnums.startDate.getKey().equals(columnCfg.getCode())){
		    		reportHeadsText += getHeadSystermFieldText(ResourceUtil.getString(DataTypeEnums.startDate.getI18nText()), columnCfg.getTitle(), dateType);
		    	}else if(DataTypeEnums.modifyDate.getKey().equals(columnCfg.getCode())){
		    		reportHeadsText += getHeadSystermFieldText(ResourceUtil.getString(DataTypeEnums.modifyDate.getI18nText()), columnCfg.getTitle(), dateType);
		    	}
		    	else {
		    		reportHeadsText += columnCfg.getTitle()+",";
		    	}
		    	//取第一个非主表字段所在的表
		    	if("".equals(mainTableCode)&&field!=null&&!field.isMasterField()){
		    		mainTableCode = field.getOwnerTableName();
		    	}
		    }
		}
		returnValue.put("reportHeadHidden", removedEndComma(reportHeads));
		returnValue.put("reportHeadNewTitleHidden", removedEndComma(reportHeadTitles));
		returnValue.put("reportHeadDateTypeHidden",removedEndComma(reportHeadDateTypes));
		returnValue.put("reportHead", removedEndComma(reportHeadsText));
		returnValue.put("reportHeadOwnerTable", mainTableCode);
		
		// field here still holds the lookup from the last ordinary head column in the loop, or
		// null when there was none, and the owner table below is taken from it.
		mainTableCode = "";
		if(isAcrossReport){
			returnValue.put("crossColumnHidden", crossColumn);
			returnValue.put("crossColumndDateTypeHidden", crossColumnDateType);
			returnValue.put("crossColumn",crossColumnText);
			if("".equals(mainTableCode)&&field!=null&&!field.isMasterField()){
	    		mainTableCode = field.getOwnerTableName();
	    	}
		}
		// The key is always present and stays empty for reports without the cross flag.
		returnValue.put("crossColumnOwnerTable",  mainTableCode);
	}
	
	/**
	 * 获取固有字段文本
	 * @param i18nText
	 * @param title
	 * @param dateType
	 * @return
	 */
	private String getHeadSystermFieldText(String i18nText,String title,String dateType){
		// With label "Start date", title "Begin" and date type text "Month" the result is "Start
		// date(Begin)[Month],"; with an empty title it is "Start date[Month],", and when the title
		// equals the label the date type is left out, giving "Start date,".
		if(!i18nText.equals(title)){
			return i18nText + ("".equals(title)?"":"(")+ title +("".equals(dateType)? "":"["+dateType+"]") +("".equals(title)?",":"),");
		}else {
			return i18nText+",";
		}
	}

	/**
	 * 显示字段对应文本
	 * @param reportBean
	 * @param returnValue
	 * @throws BusinessException
	 */
	private void fillFormShowData(FormReportBean reportBean,
			Map<String, Object> returnValue) throws BusinessException {
		// Builds parallel comma lists with exactly one slot per show column, so position i means
		// the same column in showDataListHidden, formattype, formulastr, columntype, enumchange
		// and crossTypes; parseShowData splits them and reads them by that index.
		ReportCfg reportCfg = reportBean.getReportCfg();
		FormBean form = formManager.getEditingForm();
		List<ColumnCfg> showDataList = reportCfg.getShowDataList();
		
		//表字段对象
		FormFieldBean field = null;
		
		//字段Hidden
		String showDatas = "";
		String showDataTitles = "";
		String showDataCalcTypes = "";
		StringBuilder showDataText = new StringBuilder();
		//添加主、子表标识，便于页面返回时初始化表选则字段
		String mainTableCode = "";
		
		String formatTypes = "";
		String formulaStrs = "";
		String columnTypes = "";
		String enumchange = "";
		boolean isCross = reportCfg.getReportHeadCfg().isAcrossReport();
		String crossTypes = "";
		// Slots that do not apply are filled with a single space rather than left empty, because
		// String.split drops trailing empty strings, which would shorten the arrays parseShowData
		// reads by index.
		for (ColumnCfg columnCfg : showDataList) {
			showDataTitles += columnCfg.getTitle()+",";;
			if(isCross){
				// In cross reports each column's slot is "cross" or empty; parseShowData splits
				// this list with limit -1, so empty slots survive.
				String crossType = (columnCfg.getIsCrossType()?"cross":"");
				crossTypes += crossType+",";
			}
			// Columns whose type equals the summary column value are computed columns with no form
			// field; their code is the formula key or a SummaryColumnEnum constant name.
			if(SumTypeEnum.column.getValue().equals(columnCfg.getType())){
				showDatas += columnCfg.getCode()+",";
				formatTypes += returnBlank(columnCfg.getFormatType())+",";
				formulaStrs += returnBlank(columnCfg.getFormula())+",";
				columnTypes += columnCfg.getType()+",";
				showDataCalcTypes += " "+",";
				String title = columnCfg.getTitle();
				String value = columnCfg.getCode();
				String text = ReportEnums.CalcOperatorOtherEnum.formula.getText();
				// A code other than the formula key must name a SummaryColumnEnum constant, or
				// valueOf throws IllegalArgumentException.
				if(!ReportEnums.CalcOperatorOtherEnum.formula.getKey().equals(value)){
					text = ReportEnums.SummaryColumnEnum.valueOf(columnCfg.getCode()).getText();
				}
				// A formula column titled the same as its label shows just the label; one titled
				// "Profit" shows the label followed by "(Profit)".
				if(title.equals(text)){
					showDataText.append(text+",");
				}else{
					showDataText.append(text).append("("+title+")"+",");
				}
				enumchange += " ,";
			}else{
				// Ordinary columns: the code must name a field of the form, because the field's
				// display is read below without a null check.
				showDatas += columnCfg.getCode()+",";
				showDataCalcTypes += columnCfg.getCalcType()+",";
				field = new FormFieldBean();
		    	field = form.getFieldBeanByName(columnCfg.getCode());
		    	String calcType = "";
		    	// The default of a single space keeps the display name and the calc text apart
		    	// when the title was not changed.
		    	String newName = " ";
		    	if(!field.getDisplay().equals(columnCfg.getTitle())){
		    		newName = "("+columnCfg.getTitle()+") ";
		    	}
		    	if(!ReportEnums.CalcOperatorOtherEnum.change.getKey().equals(columnCfg.getCalcType())){
		    		// A calc type other than the change operator must be a CalcOperatorEnum
		    		// constant name.
		    		calcType = CalcOperatorEnum.valueOf(columnCfg.getCalcType()).getText();
		    	}else{
		    		String valueOld = "";
		    		String valueNew = "";
		    		try{//枚举变化设置取不到时仅输出错误日志
		    			// The start and end values are stored as text with underscores, and the
		    			// part after the first underscore is shown, so "s_x" shows "x"; a missing
		    			// property or a value without an underscore throws inside the try, is
		    			// logged, and leaves the shown value empty.
		    			if(!StringUtil.checkNull(columnCfg.getProperties().getProperty("enum_start").trim())){
		    				valueOld = columnCfg.getProperties().getProperty("enum_start").split("_")[1];
		    			}
			    		if(!StringUtil.checkNull(columnCfg.getProperties().getProperty("enum_end").trim())){
			    			valueNew = columnCfg.getProperties().getProperty("enum_end").split("_")[1];
			    		}
		    		}catch(Exception e){
		    			log.error("===无法获取到枚举变化前或者变化后的设置===");
		    		}
		    		calcType = ResourceUtil.getString("report.reportDesign.change")+" "+ResourceUtil.getString("report.reportDesign.from")+"\"" + valueOld + "\""+ResourceUtil.getString("report.reportDesign.changeto")+" \"" + valueNew + "\"";
		    	}
		    	showDataText.append(field.getDisplay()+newName + calcType+",");
		    	//取第一个非主表字段所在的表
		    	if("".equals(mainTableCode)&&!field.isMasterField()){
		    		mainTableCode = field.getOwnerTableName();
		    	}
		    	// Enum-bound columns get an "id&start&end" slot, or "id & & " when no start is
		    	// stored; enum id "0" or no enum id gets a blank slot, and parseShowData splits
		    	// the slot on "&".
		    	if(columnCfg.getProperties().containsKey("enum_id")&&!"0".equals(columnCfg.getProperties().getProperty("enum_id"))){
		    		if(columnCfg.getProperties().containsKey("enum_start"))
		    		enumchange += columnCfg.getProperties().getProperty("enum_id")+"&"+columnCfg.getProperties().getProperty("enum_start")+"&"+ columnCfg.getProperties().getProperty("enum_end") +",";
		    		else
		    			enumchange += columnCfg.getProperties().getProperty("enum_id")+ " & & ,";
		    	}else{
		    		enumchange += " ,";
		    	}
		    	// Field columns have no format, formula or column type, so those slots are blank
		    	// placeholders.
		    	formatTypes += " ,";
				formulaStrs += " ,";
				columnTypes += " ,";
		    }
		}
		returnValue.put("showDataListHidden", removedEndComma(showDatas));
		returnValue.put("showDataListNewTitleHidden", removedEndComma(showDataTitles));
		returnValue.put("showDataListStaticsTypeHidden", removedEndComma(showDataCalcTypes));
		returnValue.put("formattype", removedEndComma(formatTypes));
		returnValue.put("formulastr", removedEndComma(formulaStrs));
		returnValue.put("columntype", removedEndComma(columnTypes));
		returnValue.put("enumchange", removedEndComma(enumchange));
		returnValue.put("showDataList", removedEndComma(showDataText.toString()));
		returnValue.put("showDataListOwnerTable",  mainTableCode);
		// crossTypes is returned only for cross reports, which is the only case where
		// parseShowData reads it.
		if(isCross){
			returnValue.put("crossTypes", removedEndComma(crossTypes));
		}
	}
	
	private String returnBlank(String str){
		// A null or empty value becomes one space so it still occupies its slot in the comma
		// lists.
		return StringUtil.checkNull(str)?" ":str;
	}

	/**
	 * 图表配置显示字段
	 * @param reportBean
	 * @param returnValue
	 * @throws BusinessException
	 */
	private void fillFormReportChart(FormReportBean reportBean,
			Map<String, Object> returnValue) throws BusinessException {
		// Each chart becomes one map in the reportChart list; chart head and data columns store
		// only titles, so the visible and hidden keys get the same text, which parseReportChart
		// turns back into title-only columns.
		FormBean form = formManager.getEditingForm();
		ReportCfg reportCfg = reportBean.getReportCfg();
		
		List<ChartCfg> chartCfgList = reportCfg.getChartCfgList();
		List<Map<String, Object>> reportChart = new ArrayList<Map<String,Object>>();
		if(!CollectionUtils.isEmpty(chartCfgList)){
			for (ChartCfg chartCfg : chartCfgList) {
				Map<String, Object> chartMap = new HashMap<String, Object>();
				
				List<ColumnCfg> reportHeadList = chartCfg.getReportHeadList();
				List<ColumnCfg> reportColumnList = chartCfg.getReportColumnList();
				
				StringBuilder chartHeadText = new StringBuilder();
				if(CollectionUtils.isNotEmpty(reportHeadList)){
					for (ColumnCfg columnCfg : reportHeadList) {
						chartHeadText.append(columnCfg.getTitle()).append(",");
					}
				}
				StringBuilder chartDataText = new StringBuilder();
				if(CollectionUtils.isNotEmpty(reportColumnList)){
					for (ColumnCfg columnCfg : reportColumnList) {
						chartDataText.append(columnCfg.getTitle()).append(",");
					}
				}
				
				chartMap.put("chartId", chartCfg.getChartId());
				chartMap.put("chartName", chartCfg.getName());
				
				chartMap.put("chartHead", removedEndComma(chartHeadText.toString()));
				chartMap.put("chartHeadHidden", removedEndComma(chartHeadText.toString()));
				
				chartMap.put("chartData", removedEndComma(chartDataText.toString()));
				chartMap.put("chartDataHidden", removedEndComma(chartDataText.toString()));
				reportChart.add(chartMap);
			}
		}
		// An empty list is put when there are no charts, so the key is always present.
		returnValue.put("reportChart", reportChart);
	}
	/**
	 * 汇总设置：
	 * summaryWay:汇总方式
	 * classifyValue:分类字段（物理字段，如 field3）
	 * sumDataFieldSetHidden:汇总字段
	 * sumDataFieldSetNewTitleHidden:汇总字段标题
	 * sumDataField:汇总字段文本
	 * @param reportBean
	 * @param returnValue
	 * @throws BusinessException
	 */
	private void fillFormSumData(FormReportBean reportBean,
			Map<String, Object> returnValue) throws BusinessException {
		// Only row-type sum entries are read; with several such entries the last one sets
		// summaryWay, its title and the classify field, while the column lists of all of them are
		// appended together.
		ReportCfg reportCfg = reportBean.getReportCfg();
		FormBean form = formManager.getEditingForm();
		
		List<SumDataCfg> sumDataList = reportCfg.getSumDataList();
		
		//表字段对象
		FormFieldBean field = null;
		
		String sumDatas = "";
		String sumDataTitles = "";
		String sumDataText = "";
		String summaryWay = "";
		String summaryWayTitle = "";
		String classifyValue = "";
		if(!CollectionUtils.isEmpty(sumDataList)){
			for(SumDataCfg sumDataCfg : sumDataList){
				if(SumTypeEnum.row.getValue().equals(sumDataCfg.getSumType())){
					summaryWay = sumDataCfg.getCalcType();
					// The stored calc type must be a CalcOperatorEnum constant name, or valueOf
					// throws IllegalArgumentException.
					summaryWayTitle = ((CalcOperatorEnum) CalcOperatorEnum.valueOf(CalcOperatorEnum.class, summaryWay)).getText();
					classifyValue = sumDataCfg.getCode();
					List<ColumnCfg> listcfg = sumDataCfg.getReportColumnList();
					if(!CollectionUtils.isEmpty(listcfg)){
						for(ColumnCfg columnCfg : listcfg){
							sumDatas +=  columnCfg.getCode()+",";
							sumDataTitles +=  columnCfg.getTitle()+",";
							// Columns naming a form field are shown as display name, optional new
							// title and calc text; the rest are summary or formula columns shown
							// by their label.
							field = form.getFieldBeanByName(columnCfg.getCode());
							if(null!=field){
								String calcType = "";
								String newName = "";
								if(!field.getDisplay().equals(columnCfg.getTitle())){
									newName = columnCfg.getTitle();
								}
								if(ReportEnums.CalcOperatorOtherEnum.change.getKey().equals(columnCfg.getCalcType())){
									calcType = ReportEnums.CalcOperatorOtherEnum.change.getText();
								}else{
									calcType = CalcOperatorEnum.valueOf(columnCfg.getCalcType()).getText();
								}
								// A field displayed "Qty" with calc text "Sum" gives "Qty Sum,";
								// renamed "Count" it gives "Qty(Count) Sum,".
								sumDataText += (field.getDisplay()+("".equals(newName)? " ": "("+newName+") ") +calcType +",");
							}else{
								String title = ReportEnums.CalcOperatorOtherEnum.formula.getText();
								if(!ReportEnums.CalcOperatorOtherEnum.formula.getKey().equals(columnCfg.getCode())){
									// A non-formula code must be a SummaryColumnEnum constant
									// name.
									title = ReportEnums.SummaryColumnEnum.valueOf(columnCfg.getCode()).getText();
								}
								if(!title.equals(columnCfg.getTitle())){
									title = title + "(" +columnCfg.getTitle() + ")";
								}
								sumDataText += title +",";
							}
						}
					}
				}
			}
		}
		returnValue.put("summaryWay", summaryWay);
		returnValue.put("summaryWayTitle", summaryWayTitle);
		returnValue.put("classifyValue", classifyValue);
		returnValue.put("sumDataFieldSetHidden", removedEndComma(sumDatas));
		returnValue.put("sumDataFieldSetNewTitleHidden",removedEndComma(sumDataTitles));
		returnValue.put("sumDataField", removedEndComma(sumDataText));
	}
	/**
	 * 自定义查询字段，编码、值
	 * @param reportBean
	 * @param returnValue
	 * @throws BusinessException
	 */
	private void fillFormCustomReport(FormReportBean reportBean,
			Map<String, Object> returnValue) throws BusinessException {
		// The custom query columns are turned into a title list and a name list, with
		// table-qualified names for form fields.
		ReportCfg reportCfg = reportBean.getReportCfg();
		List<ColumnCfg> columnCfgList = reportCfg.getCustomReportList();
		// The custom query XML is cached on the bean only for reports that have a delete flag and
		// no XML yet; cacheReportSet carries this XML over when the report is edited.
		if (reportBean.getCustomReportListXml() == null && reportBean.getReportDefinition().getDeleteFlag() != null) {
			reportBean.setCustomReportListXml(ReportDesignUtils.getCustomReportListXML(columnCfgList));
		}
		StringBuilder searchFieldTitles = new StringBuilder();
		StringBuilder searchFields = new StringBuilder();
		//添加主、子表标识，便于页面返回时初始化表选则字段
		String sonTableCode = "";
		if(!CollectionUtils.isEmpty(columnCfgList)){
		    for (ColumnCfg columnCfg : columnCfgList) {
		    	// Columns without a table code are system fields, titled from
		    	// FormulaEnums.SystemDataField, whose lookup result is used directly, so the code
		    	// must match one of its keys.
		    	if(StringUtil.checkNull(columnCfg.getTableCode())){
		    		searchFields.append(columnCfg.getCode()+",");
		    		searchFieldTitles.append(FormulaEnums.SystemDataField.getEnumByKey(columnCfg.getCode()).getText()).append(",");
		    	}else{
		    		// Form fields are written as "table.code", which parseCustomReport splits on
		    		// the dot to restore the table and code.
		    		searchFields.append(columnCfg.getTableCode()+"."+columnCfg.getCode()+",");
		    		searchFieldTitles.append(columnCfg.getTitle()).append(",");
		    		if(StringUtil.checkNull(sonTableCode)){
		    			// Remembers the first column that lives in a sub-table of the query
		    			// source, so the page can reopen on that table.
		    			for(TableCfg table : reportCfg.getQuerySourceCfg().getTableListCfg().getTableList()){
		    				if(!table.isForm()&&table.getCode().equals(columnCfg.getTableCode())){
		    					sonTableCode = table.getCode();
		    					break;
		    				}
		    			}
		    		}
		    	}
		    }
		}
		returnValue.put("searchFieldList", removedEndComma(searchFieldTitles.toString()));
		returnValue.put("searchFieldNameList", removedEndComma(searchFields.toString()));
		returnValue.put("searchFieldListOwnerTable",sonTableCode);
	}
	
	private void fillFormShowDetail(Map<String, Object> returnValue,
			FormReportBean reportBean) throws BusinessException {
		// For each form view at position i that has a matching detail setting, view{i} and
		// showAuth{i} are put; ccount is the last view index, which parseFormShowDetail loops up
		// to inclusively. With three views and only the second configured the keys are view1 and
		// showAuth1 and ccount is "2".
		ReportCfg reportCfg = reportBean.getReportCfg();
		FormBean form = formManager.getEditingForm();
		List<FormViewBean> formViewList = form.getFormViewList(); //获得表单视图
		FormShowDetailCfg formshowDetailCfg = reportCfg.getFormShowDetailCfg();
		boolean isEnable = formshowDetailCfg.isEnable(); //是否可以细览
		List<ShowDetailCfg> showDetailCfgList = formshowDetailCfg.getShowDetailList();
		// With no form views the count is -1, and parseFormShowDetail then builds an empty list.
		int count = formViewList.size() - 1; //表单视图的最大下标
		// Per-view keys are written only when detail viewing is enabled and both lists have
		// entries; gent and ccount are always written.
		if (!CollectionUtils.isEmpty(showDetailCfgList) && !CollectionUtils.isEmpty(formViewList) && isEnable) {
			String viewId = null;
			for (int i = 0; i < formViewList.size(); i++) {
				FormViewBean formViewBean = formViewList.get(i);
				viewId = formViewBean.getId().toString();
				for (ShowDetailCfg sdc : showDetailCfgList) {
					if (viewId.equals(sdc.getViewId())) {
						returnValue.put("view" + i, viewId);
						returnValue.put("showAuth" + i, sdc.getDisplayId());
					}
				}
			}
		}
		returnValue.put("gent", isEnable?"1":"0");
		returnValue.put("ccount", String.valueOf(count));
	}

	/**
	 * 系统查询条件,与fillFormUserCondition几乎一样。
	 * @param reportBean
	 * @param returnValue
	 * @throws BusinessException
	 */
	private void fillFormSystemCondition(FormReportBean reportBean, Map<String, Object> returnValue) throws BusinessException {
		// Works like fillFormUserCondition without the user fields.
		ReportCfg reportCfg = reportBean.getReportCfg();
		
		SystemConditionCfg systemConditionCfg = reportCfg.getSystemConditionCfg();
		String systemConditionId = "";
		String systemCondition = "";
		
		// checkNull reports an empty condition, in which case both values stay empty strings.
		if(!systemConditionCfg.checkNull()){
			systemConditionId = systemConditionCfg.getId().toString();
			// The stored XML is turned back into the display formula the page edits.
			systemCondition = getConditionForXml(systemConditionCfg.getFormulaXml());
		}
		returnValue.put("systemConditionId", systemConditionId);
		returnValue.put("systemCondition", systemCondition);
		FormBean form = formManager.getEditingForm();
		// The display formula is parsed again only to find which sub-table its fields belong to.
		FormFormulaBean formulaBean = new FormFormulaBean(form);
		formulaBean.loadFromFormula(systemCondition);
		String tableCode = getFieldCode(form, reportCfg,
				formulaBean.getFormulaBeanList());
		returnValue.put("systemConditionOwnerTable", tableCode);
	}
	
	/**
	 * Walks the formula items depth first, descending into function arguments, and returns the
	 * first sub-table code from the query source that owns a referenced form field; it returns an
	 * empty string when no field lives in a sub-table.
	 */
	private String getFieldCode(FormBean form, ReportCfg reportCfg, List<FormulaBaseBean> list) {
		String tableCode = "";
		forOut: for(FormulaBaseBean formulaBase : list){
			if(formulaBase instanceof FormulaDataFieldBean){
				FormulaDataFieldBean formulaField = (FormulaDataFieldBean)formulaBase;
				FormFieldBean formField = form.getFieldBeanByName(formulaField.getValue());
				if(formField!=null){
					for(TableCfg table : reportCfg.getQuerySourceCfg().getTableListCfg().getTableList()){
						if(!table.isForm()&&table.getCode().equals(formField.getOwnerTableName())){
							tableCode = table.getCode();
							// The labeled break leaves the outer loop directly once a sub-table is
							// found.
							break forOut;
						}
					}
				}
				if(!StringUtil.checkNull(tableCode)){
					break forOut;
				}
			}else if(formulaBase instanceof FormulaFunctionBean){
				FormulaFunctionBean formulaFunction = (FormulaFunctionBean)formulaBase;
				tableCode = getFieldCode(form, reportCfg, formulaFunction.getList());
				if(!StringUtil.checkNull(tableCode)){
					break forOut;
				}
			}
		}
		return tableCode;
	}

	/**
	 * Parse failures are logged with the XML text and an empty string is returned, so a broken
	 * stored condition shows as blank instead of stopping editReport.
	 */
	private String getConditionForXml(String formulaXml) {
		String formula = "";
		Document doc = null;
		try {
			doc = DocumentHelper.parseText(formulaXml);
			FormBean form =formManager.getEditingForm();
			FormFormulaBean formulaBean = new FormFormulaBean(form);
			Element formulaElm = doc.getRootElement();
			formulaBean.loadFromXml(formulaElm);
			formula = formulaBean.getFormulaForDisplay();
		} catch (DocumentException e) {
			log.error(formulaXml, e);
		} catch (BusinessException ex) {
			log.error(formulaXml, ex);
		}
		return formula;
	}

	/**
	 * 自定义查询条件
	 * @param reportBean
	 * @param returnValue
	 * @throws BusinessException
	 */
	private void fillFormUserCondition(FormReportBean reportBean, Map<String, Object> returnValue) throws BusinessException {
		// Mirrors fillFormSystemCondition for the user input condition and also returns the user
		// field definitions for the page.
		ReportCfg reportCfg = reportBean.getReportCfg();
		UserInputConditionCfg userInputConditionCfg = reportCfg.getUserInputConditionCfg();
		String userInputConditionId = "";
		String userInputCondition = "";
		if(!userInputConditionCfg.checkNull()){
			userInputConditionId = userInputConditionCfg.getId().toString();
			userInputCondition = getConditionForXml(userInputConditionCfg.getFormulaXml());
		}
		returnValue.put("userConditionId", userInputConditionId);
		returnValue.put("userCondition", userInputCondition);
		// The user fields are turned into the page's input form by ReportDesignUtils.
		returnValue.put("userFields", ReportDesignUtils.getFormUserFieldInput(reportCfg.getUserFieldList()));
		FormBean form = formManager.getEditingForm();
		FormFormulaBean formulaBean = new FormFormulaBean(form);
		formulaBean.loadFromFormula(userInputCondition);
		String tableCode = getFieldCode(form, reportCfg, formulaBean.getFormulaBeanList());
		returnValue.put("userConditionOwnerTable", tableCode);
	}

	@Override
	public void reportAuthSave(Map<String, String> paramMap) throws BusinessException {
	}

	/**
	 * 按用途查询可选字段：
	 * setShowDataList	// 选择显示字段
	 * setReportHead	// 设置报表列（横向字段）
	 * setCrossColumn	// 设置交叉列，不支持多选类字段与流程处理意见
	 */
	@Override
	public List<FormFieldBean> findFormFields(String type)
			throws BusinessException {
		// Returns simplified copies of the form fields that suit the given purpose; any type other
		// than the three listed returns an empty list.
		FormBean form = formManager.getEditingForm();
		List<FormFieldBean> lstField = form.getAllFieldBeans();
		List<FormFieldBean> returnValue = new ArrayList<FormFieldBean>();
		int len = lstField.size();
		FormFieldBean field = null;
		for (int i = 0; i < len; i++) {
			field = lstField.get(i);
			
			String finalInputType = field.getFinalInputType();
			// Fields whose final input type has no FormFieldComEnum constant are never returned.
			FormFieldComEnum itEnum = FormFieldComEnum.getEnumByKey(finalInputType);
			if(itEnum!=null&&"setShowDataList".equals(type)){
				switch(itEnum){
					// Handwriting, attachment, document, image and map inputs cannot be shown as
					// report data.
					case HANDWRITE: 
					case EXTEND_ATTACHMENT: 
					case EXTEND_DOCUMENT: 
					case EXTEND_IMAGE:
					case MAP_MARKED:
					case MAP_LOCATE:
					case MAP_PHOTO:
						break;
					default:
						// Relation attachment fields and LONGTEXT fields are left out;
						// getFieldType must not be null here.
						if(!field.isRelationAttField()&&Enums.FieldType.getEnumByKey(field.getFieldType().toUpperCase()) != Enums.FieldType.LONGTEXT){
							// An external write field whose format type is map marking is treated
							// like a map field and skipped.
							if(field.getInputTypeEnum()== FormFieldComEnum.OUTWRITE
									&&Strings.isNotBlank(field.getFormatType())
									&&FormFieldComBean.FormFieldComEnum.MAP_MARKED ==FormFieldComBean.FormFieldComEnum.getEnumByKey(field.getFormatType())){
								break;
							}
							if(field != null){
								// A new bean carrying only name, display, type, enum id and owner
								// table is returned, so changes by callers do not reach the form's
								// own field beans.
								FormFieldBean fieldBean = createFormFieldBean(field.getName(),field.getDisplay(),
										field.getFieldType(),field.getEnumId(),field.getOwnerTableName(),field.getOwnerTableIndex());
								returnValue.add(fieldBean);
							}else{
								returnValue.add(field);
							}
						}
					break;
				}
			}else if(itEnum!=null&&("setCrossColumn".equals(type)||"setReportHead".equals(type))){
				// Both setCrossColumn and setReportHead use this stricter list, which also
				// excludes multi-select organisation fields and flow opinion fields.
				switch(itEnum){
					case HANDWRITE: 
					case EXTEND_ATTACHMENT: 
					case EXTEND_DOCUMENT: 
					case EXTEND_IMAGE:
					case MAP_MARKED:
					case MAP_LOCATE:
					case MAP_PHOTO:
					case EXTEND_MULTI_MEMBER:
					case EXTEND_MULTI_ACCOUNT:
					case EXTEND_MULTI_DEPARTMENT:
					case EXTEND_MULTI_POST:
					case EXTEND_MULTI_LEVEL:
					case FLOWDEALOPITION:
						break;
					default:
						if(!field.isRelationAttField()&&Enums.FieldType.getEnumByKey(field.getFieldType().toUpperCase()) != Enums.FieldType.LONGTEXT){
							if(field.getInputTypeEnum()== FormFieldComEnum.OUTWRITE
									&&Strings.isNotBlank(field.getFormatType())
									&&FormFieldComBean.FormFieldComEnum.MAP_MARKED ==FormFieldComBean.FormFieldComEnum.getEnumByKey(field.getFormatType())){
								break;
							}
							if(field != null){
								FormFieldBean fieldBean = createFormFieldBean(field.getName(),field.getDisplay(),
										field.getFieldType(),field.getEnumId(),field.getOwnerTableName(),field.getOwnerTableIndex());
								returnValue.add(fieldBean);
							}else{
								returnValue.add(field);
							}
						}
					break;
				}
			}
		}
		return returnValue;
	}
	
	private FormFieldBean createFormFieldBean(String name,String display,
			String fieldType,long enumId,String ownerTableName,int index){
		// Only the six properties passed in are set on the new bean.
		FormFieldBean fieldBean = new FormFieldBean();
		fieldBean.setName(name);
		fieldBean.setDisplay(display);
		fieldBean.setFieldType(fieldType);
		fieldBean.setEnumId(enumId);
		fieldBean.setOwnerTableIndex(index);
		fieldBean.setOwnerTableName(ownerTableName);
		return fieldBean;
	}

	/**
	 * 按显示字段的规则查询可选字段
	 */
	@Override
	public List<FormFieldBean> findFormFields() throws BusinessException {
		// Uses the show data rules, which allow multi-select organisation fields.
		return findFormFields("setShowDataList");
	}

	/**
	 * 将表单设计中的表和关联 自动设置到ReportCfg中
	 * @param paramList
	 * @param reportCfg
	 * @throws BusinessException
	 */
	@Override
	public void parseQuerySource(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		// The master table is added as the only table with isForm set, named by the form id;
		// getMainTable finds it by that flag.
		TableCfg tableCfgMaster = new TableCfg();
		FormBean form = formManager.getEditingForm();
		tableCfgMaster.setName(String.valueOf(form.getId()));
		tableCfgMaster.setCode(form.getMasterTableBean().getTableName());
		tableCfgMaster.setForm(true);
		// The source is a database query whose tables are joined by left join.
		reportCfg.getQuerySourceCfg().setType(DataSourceTypeEnum.dataBase.getValue());
		reportCfg.getQuerySourceCfg().getTableListCfg().setType(LinkOperatorEnum.leftJoin.getValue());
		// Tables are appended to the config's list, so calling this twice on one config adds them
		// twice; parseFormReportBean always calls it on a fresh config.
		reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().add(tableCfgMaster);
		
		// With sub-tables, a single merged link titled "main_id" is added whose first column is
		// the master's id field and whose following columns are each sub-table's owner field;
		// master t0 with sub-tables t1 and t2 gives t0's id column, then t1's and t2's owner
		// fields.
		if(form.getSubTableBean()!=null&&!form.getSubTableBean().isEmpty()){
			LinkCfg linkCfg = new LinkCfg();
			linkCfg.setTitle("main_id");
			linkCfg.setMerge(true);
			ColumnCfg columnCfgMaster = new ColumnCfg();
			columnCfgMaster.setTableCode(tableCfgMaster.getCode());
			columnCfgMaster.setCode(Enums.MasterTableField.id.getText());
			linkCfg.getObjectList().add(columnCfgMaster);
			
			TableCfg tableCfgSlave = null;
			ColumnCfg columnCfgSlave = null;
			for(FormTableBean formTableBean : form.getSubTableBean()){
				tableCfgSlave = new TableCfg();
				tableCfgSlave.setCode(formTableBean.getTableName());
				tableCfgSlave.setForm(false);
				reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().add(tableCfgSlave);
				
				columnCfgSlave = new ColumnCfg();
				columnCfgSlave.setTableCode(formTableBean.getTableName());
				columnCfgSlave.setCode(formTableBean.getOwnerField());
				linkCfg.getObjectList().add(columnCfgSlave);
			}
			
			reportCfg.getQuerySourceCfg().getLinkList().add(linkCfg);
		}
	}

	/**
	 * 从画面参数里取出属性值
	 * @param paramList	画面Map参数
	 * @param reportCfg	报表配置
	 * @throws BusinessException
	 * 报表名称、报表备注
	 */
	@Override
	public void parseProperties(List paramList, ReportCfg reportCfg) throws BusinessException {
		// The report name must be sent, since it is trimmed without a null check.
		Map paramMap = (Map)paramList.get(0);
		// Form report names are stored as entered rather than looked up as i18n keys.
		reportCfg.getProperties().setProperty("i18n", "false");
		reportCfg.setName(((String)paramMap.get("reportName")).trim());
		reportCfg.setDescription((String)paramMap.get("description"));
        
        // DEE values are set only when non-blank, so blank input leaves whatever the config
        // already held.
        String deeId = ParamUtil.getString(paramMap, "deeId", "");
        if(Strings.isNotBlank(deeId)){
        	reportCfg.setDeeId(deeId);
        }
        String deeName = ParamUtil.getString(paramMap, "deeName", "");
        if(Strings.isNotBlank(deeName)){
        	reportCfg.setDeeName(deeName);
        }
		
		reportCfg.setDescription((String)paramMap.get("description"));
		
		// An existing head config is kept; the flag is only ever switched on here, so only a
		// "common" value of exactly "true" makes the report a cross report.
		ReportHeadCfg cfg = reportCfg.getReportHeadCfg();
		if(cfg == null){
			cfg = new ReportHeadCfg();
		}
		if("true".equals(paramMap.get("common"))){
			cfg.setAcrossReport(true);
		}
		reportCfg.setReportHeadCfg(cfg);
	}

	/**
	 * 获取每个报表列的Title、code、时间
	 * 暂无任何数据库查询
	 * @param paramList
	 * @param reportCfg
	 * @throws BusinessException
	 */
	@Override
	public void parseReportHead(List paramList, ReportCfg reportCfg) throws BusinessException {
		// reportHeadHidden and reportHeadNewTitleHidden must be present, and an empty string still
		// splits into one element, giving a single column with an empty code.
		Map paramMap = (Map)paramList.get(0);
		String reportHeads = (String) paramMap.get("reportHeadHidden");
		String reportHeadTitles = (String) paramMap.get("reportHeadNewTitleHidden");
		String reportHeadDateTypes = (String) paramMap.get("reportHeadDateTypeHidden");
		List<String> reportHeadList = Arrays.asList(reportHeads.split(","));
		List<String> reportHeadTitleList = Arrays.asList(reportHeadTitles.split(","));
		//日期类型解析
		List<String> reportHeadDateTypeList = Arrays.asList(reportHeadDateTypes.split(",",-1));
		
		ReportHeadCfg reportHeadCfg = new ReportHeadCfg();
		FormBean form = formManager.getEditingForm();
		// The flag set by parseProperties is copied into a new head config that replaces the old
		// one at the end.
		boolean isAcrossReport = reportCfg.getReportHeadCfg().isAcrossReport();
		reportHeadCfg.setAcrossReport(isAcrossReport);
		
		int index = 0;
		String mainTable = getMainTable(reportCfg);
		for(String reportHead : reportHeadList){
			ColumnCfg columnCfg = new ColumnCfg();
			columnCfg.setCode(reportHead);
			columnCfg.setTitle(reportHeadTitleList.get(index));
			// If resolving the table fails the column is skipped, but the index still advances so
			// later titles and date types stay aligned.
			try{
				columnCfg.setTableCode(form.getFormTableBeanByFieldName(columnCfg.getCode())!=null?
					form.getFormTableBeanByFieldName(columnCfg.getCode()).getTableName() : mainTable);
			}catch(Exception e){
				log.error("获取字段Table失败："+columnCfg.getCode(), e);
				index++;
				continue;
			}
			// Date types are applied only when their list is no longer than the head list, and
			// then only to positions it covers.
			if(reportHeadDateTypeList.size()<=reportHeadList.size()){
				//防止出现数组下标越界问题
				if(index<reportHeadDateTypeList.size()){
					columnCfg.setDateType(reportHeadDateTypeList.get(index));
				}
			}
			reportHeadCfg.getHeadList().add(columnCfg);
			index++;
		}
		//设置交叉列
		if(isAcrossReport){
			ColumnCfg columnCfg = new ColumnCfg();
			String crossColumn = (String) paramMap.get("crossColumnHidden");
			String crossColumnDateType = (String) paramMap.get("crossColumndDateTypeHidden");
			String title = (String)paramMap.get("crossColumn");
			columnCfg.setType("cross");
			columnCfg.setTitle(title);
			columnCfg.setCode(crossColumn);
			// Like ordinary heads, a cross field no form table owns is attributed to the master
			// table.
			columnCfg.setTableCode(form.getFormTableBeanByFieldName(columnCfg.getCode())!=null?
					form.getFormTableBeanByFieldName(columnCfg.getCode()).getTableName():mainTable);
			columnCfg.setDateType(crossColumnDateType);
			reportHeadCfg.getHeadList().add(columnCfg);
		}
		reportCfg.setReportHeadCfg(reportHeadCfg);
	}
	
	/** 兼容分主、子表的数据
	 * 获取reportCfg
	 * @param reportCfg
	 * @return Main Table String
	 */
	public String getMainTable(ReportCfg reportCfg){
		// Returns the code of the last table flagged as the form's own table, or an empty string
		// when parseQuerySource has not filled the table list.
		String mainTable = "";
		List<TableCfg> tableCfgs = reportCfg.getQuerySourceCfg().getTableListCfg().getTableList();
		if(CollectionUtils.isNotEmpty(tableCfgs)){
			for(TableCfg tableCfg : tableCfgs){
				if(tableCfg.isForm()){
					mainTable = tableCfg.getCode();
				}
			}
		}
		return mainTable;
	}

	/**
	 * 解析后赋值
	 * @param paramList	输入条件
	 * @param reportCfg	输出对象
	 * @throws BusinessException
	 */
	@Override
	public void parseShowData(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		// Rebuilds show columns from the parallel comma lists written by fillFormShowData; nothing
		// is added when showDataListHidden is empty.
		Map paramMap = (Map)paramList.get(0);
		String showDatas = (String) paramMap.get("showDataListHidden");
		String showDataTitles = (String) paramMap.get("showDataListNewTitleHidden");
		String showDataCalcTypes = (String) paramMap.get("showDataListStaticsTypeHidden");
		
		FormBean form = formManager.getEditingForm();
		if(!StringUtil.checkNull(showDatas)){
			List<String> showDataList = Arrays.asList(showDatas.split(","));
			List<String> showDataTitleList = Arrays.asList(showDataTitles.split(","));
			List<String> showDataCalcTypeList = Arrays.asList(showDataCalcTypes.split(","));
			
			// These four lists must be present and have a slot for every show column, which the
			// blank placeholders from fillFormShowData provide.
			String[] columntype = ((String)paramMap.get("columntype")).split(",");
			String[] formattype = ((String)paramMap.get("formattype")).split(",");
			String[] formulastr = ((String)paramMap.get("formulastr")).split(",");
			String[] enumchange = ((String)paramMap.get("enumchange")).split(",");
			// Cross slots are read only for cross reports that sent a non-empty crossTypes; the -1
			// limit keeps empty slots.
			boolean isCrossSet = reportCfg.getReportHeadCfg().isAcrossReport()&&paramMap.get("crossTypes")!=null&&!StringUtil.checkNull(String.valueOf(paramMap.get("crossTypes"))) ;
			String[] crossTypes = null;
			if(isCrossSet){
				crossTypes = String.valueOf(paramMap.get("crossTypes")).split(",",-1);
			}
			String mainTable = getMainTable(reportCfg);
			for(int i=0;i<showDataList.size();i++){
				String showData = showDataList.get(i);
				ColumnCfg columnCfg = new ColumnCfg();
				
				columnCfg.setTitle(showDataTitleList.get(i));
				columnCfg.setCode(showData);
				if(isCrossSet){
					columnCfg.setIsCrossType("cross".equals(crossTypes[i]));
				}
				//枚举变化设置
				 if(!StringUtil.checkNull(enumchange[i])&&!StringUtil.checkNull(enumchange[i].trim())&& !"0".equals(enumchange[i].trim())){
					 String[] change = enumchange[i].split("&");
					 Properties properties = new Properties();
					 properties.setProperty("enum_id", change[0]);
					 if(change.length>1){
						 properties.setProperty("enum_start", change[1]);
						 if(change.length==2){
							 properties.setProperty("enum_end", " ");
						 }else{
							 properties.setProperty("enum_end", change[2]);
						 }
					 }
					 columnCfg.setProperties(properties);
				 }
				
				// A non-blank column type marks a summary or formula column: its type, format and
				// formula are stored, and it gets no table code or calc type.
				if(!StringUtil.checkNull(columntype[i])&&!StringUtil.checkNull(columntype[i].trim())){
					columnCfg.setType(columntype[i].trim());
					if(!StringUtil.checkNull(formattype[i])&&!StringUtil.checkNull(formattype[i].trim())){
						columnCfg.setFormatType(formattype[i].trim());
					}
					if(!StringUtil.checkNull(formulastr[i])&&!StringUtil.checkNull(formulastr[i].trim())){
						columnCfg.setFormula(formulastr[i].trim());
					}
				}else{
					//设置字段所在的表，找不到时取主表
					columnCfg.setTableCode(form.getFormTableBeanByFieldName(showData)!=null?
							form.getFormTableBeanByFieldName(showData).getTableName():mainTable);
					// The change operator is kept as sent; any other calc type must be a
					// CalcOperatorEnum constant name, and that constant's value is stored.
					if(ReportEnums.CalcOperatorOtherEnum.change.getKey().equals(showDataCalcTypeList.get(i))){
						columnCfg.setCalcType(showDataCalcTypeList.get(i));
					}else{
						columnCfg.setCalcType(CalcOperatorEnum.valueOf(showDataCalcTypeList.get(i)).getValue());
					}
					
				}
				// Columns are appended to the config's existing show list in page order, which
				// parseSumData later searches by title.
				reportCfg.getShowDataList().add(columnCfg);
			}
		}
	}
	
	@Override
	public void parseFilter(List paramList, ReportCfg reportCfg)
			throws BusinessException {
	}

	/**
	 * 解析自定义查询字段，值为编码
	 * @param paramList
	 * @param reportCfg
	 */
	@Override
	public void parseCustomReport(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		// Both lists are comma-separated and read by the same index, the titles from
		// searchFieldList and the names from searchFieldNameList.
		Map paramMap = (Map)paramList.get(0);
		String searchFieldTitles = (String) paramMap.get("searchFieldList");
		// Without titles no custom query columns are added and the names are not read.
		if(StringUtil.checkNull(searchFieldTitles)){
			return;
		}
		String searchFields = (String) paramMap.get("searchFieldNameList");
		List<String> searchFieldTitleList = Arrays.asList(searchFieldTitles.split(","));
		List<String> searchFieldList = Arrays.asList(searchFields.split(","));;
		int index = 0;
		String[] fieldSplit = null;
		for(String searchField : searchFieldList){
			// "table.code" gives a table and a code, while a bare code, as written for system
			// fields by fillFormCustomReport, gets no table.
			fieldSplit = searchField.split("\\.");
			ColumnCfg columnCfg = new ColumnCfg();
			if(fieldSplit.length==2){
				columnCfg.setCode(fieldSplit[1]);
				columnCfg.setTableCode(fieldSplit[0]);
			}else{
				columnCfg.setCode(fieldSplit[0]);
			}
			columnCfg.setTitle(searchFieldTitleList.get(index));
			reportCfg.getCustomReportList().add(columnCfg);
			index++;
		}
	}

	/**
	 * 解析自定义查询条件，条件ID为空时生成新ID
	 */
	@Override
	public void parseUserCondition(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		// Stores the user field definitions and the user input condition; an existing condition id
		// is reused so edits keep the same condition.
		Map paramMap = (Map)paramList.get(0);
		String userCondition = (String)paramMap.get("userCondition");
		String userConditionId = (String)paramMap.get("userConditionId");
		
		String userFields = (String)paramMap.get("userFields");
		// userFields is JSON; only a JSON array is mapped to FormUserFieldBean objects, and
		// anything else is ignored.
		if(Strings.isNotBlank(userFields)) {
			Object o = JSONUtil.parseJSONString(userFields);
			if (o instanceof List) {
				List<FormUserFieldBean> formUserFieldList = ParamUtil.mapsToBeans((List) o, FormUserFieldBean.class, false);
				reportCfg.setUserFieldList4Edit(formUserFieldList);
			}
		}
		// A non-blank condition is parsed into its string and XML forms; a blank one installs an
		// empty config, which the fill methods detect through checkNull.
		if(Strings.isNotBlank(userCondition)){
			FormBean form =formManager.getEditingForm();
			FormFormulaBean formulaBean = new FormFormulaBean(form);
			formulaBean.loadFromFormula(userCondition);
			UserInputConditionCfg userInputConditionCfg = new UserInputConditionCfg();
			
			userInputConditionCfg.setId(setOrCreateId(userConditionId));
			userInputConditionCfg.setFormulaStr(formulaBean.getFormulaForGroove4Judge());
			userInputConditionCfg.setFormulaXml(formulaBean.getXmlString(0));
			reportCfg.setUserInputConditionCfg(userInputConditionCfg);
		}else{
            reportCfg.setUserInputConditionCfg(new UserInputConditionCfg());
        }
	}

	/**
	 * 汇总方式
	 * @param paramList
	 * @param reportCfg
	 * @throws BusinessException
	 */
	@Override
	public void parseSumData(List paramList, ReportCfg reportCfg) throws BusinessException {
		// Builds one row-type sum entry whose columns are the show columns whose titles appear in
		// the sum title list.
		Map paramMap = (Map)paramList.get(0);
		String summaryWay = (String)paramMap.get("summaryWay");
		String classifyValue = (String)paramMap.get("classifyValue");
		String sumDataTitles = (String)paramMap.get("sumDataFieldSetNewTitleHidden");
		// With no sum titles the method returns without adding any sum entry.
		if(sumDataTitles == null || "".equals(sumDataTitles)){
			return;
		}
		List<String>  sumDataTitleList  = Arrays.asList(sumDataTitles.split(","));
		FormBean form = formManager.getEditingForm();
		List<ColumnCfg> listcfg = new ArrayList<ColumnCfg>();
		List<ColumnCfg> showDataList = reportCfg.getShowDataList();
		// Matching is by title, so sum fields must already be show columns with those exact
		// titles; the result follows the show list's order, and a title listed twice adds its
		// column twice.
		for(ColumnCfg colCfg : reportCfg.getShowDataList()){
			for(int i=0;i<sumDataTitleList.size();i++)
				if(colCfg.getTitle().equals(sumDataTitleList.get(i))){
					listcfg.add(colCfg);
				}
		}

		SumDataCfg sumDataCfg = new SumDataCfg();
		//此上，所有汇总字段集
		
		sumDataCfg.setCalcType(summaryWay);
		// The row type is what fillFormSumData filters on when reading the entry back.
		sumDataCfg.setSumType(SumTypeEnum.row.getValue());
		//汇总方式：汇总字段集
		//汇总类型【列】：分类字段[本画面的分类字段为物理字段：如 field101]
		String mainTable = getMainTable(reportCfg);
		// The classify field is optional; when given it gets its owning table, falling back to the
		// master table.
		if(!StringUtil.checkNull(classifyValue)){
			
			sumDataCfg.setTableCode(form.getFormTableBeanByFieldName(classifyValue)!=null?
					form.getFormTableBeanByFieldName(classifyValue).getTableName() : mainTable);
			sumDataCfg.setCode(classifyValue);
		}
		//汇总
		sumDataCfg.setReportColumnList(listcfg);
		reportCfg.getSumDataList().add(sumDataCfg);
	}

	/**
	 * 解析图表设置（图表名、横向字段、纵向字段）
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void parseReportChart(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		// Every map in the list is checked, and each one with a non-blank chartName becomes one
		// chart, in list order.
		for (Object object : paramList) {
			if (object instanceof Map) {
				 Map param = (Map) object;
				 ChartCfg chartCfg = new ChartCfg();
				 String chartName = (String) param.get("chartName");
				 if(StringUtil.checkNull(chartName)){
					 continue;
				 }
				 chartCfg.setName(chartName);
				 chartCfg.setTitle(chartName);
				 String chartId = (String)param.get("chartId");
				 // A chart without an id keeps whatever id ChartCfg starts with.
				 if(!StringUtil.checkNull(chartId)){
					 chartCfg.setChartId(Long.valueOf(chartId));
				 }
				 // chartHeadHidden and chartDataHidden must be present for a named chart; each
				 // comma entry becomes a column carrying only its title.
				 String chartHeads = (String) param.get("chartHeadHidden");
				 for(String chartHead : chartHeads.split(",")){
					 ColumnCfg columnCfg = new ColumnCfg();
					 columnCfg.setTitle(chartHead);
					 chartCfg.getReportHeadList().add(columnCfg);
				 }
				 String chartDatas = (String) param.get("chartDataHidden");
				 for(String chartData : chartDatas.split(",")){
					 ColumnCfg columnCfg = new ColumnCfg();
					 columnCfg.setTitle(chartData);
					 chartCfg.getReportColumnList().add(columnCfg);
				 }
				 reportCfg.getChartCfgList().add(chartCfg);
			}
		}
	}

	/**
	 * 系统查询条件,与自定义查询条件逻辑一样。
	 * 条件ID为空时生成新ID
	 */
	public void parseSystemCondition(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		// Follows parseUserCondition without the user fields.
		Map paramMap = (Map)paramList.get(0);

		String systemCondition = (String)paramMap.get("systemCondition");
		String systemConditionId = (String)paramMap.get("systemConditionId");
		// A blank condition installs an empty config, which fillFormSystemCondition detects
		// through checkNull.
		if(Strings.isNotBlank(systemCondition)){
			
			FormBean form = formManager.getEditingForm();
			FormFormulaBean formulaBean = new FormFormulaBean(form);
			formulaBean.loadFromFormula(systemCondition);
			SystemConditionCfg systemConditionCfg = new SystemConditionCfg();
			
			systemConditionCfg.setId(setOrCreateId(systemConditionId));
			systemConditionCfg.setFormulaStr(formulaBean.getFormulaForGroove4Judge());
			systemConditionCfg.setFormulaXml(formulaBean.getXmlString(0));
			reportCfg.setSystemConditionCfg(systemConditionCfg);
		}else{
            reportCfg.setSystemConditionCfg(new SystemConditionCfg());
        }
	}
	
	private Long setOrCreateId(String conditionId){
		// An existing id must be a decimal long, or parseLong throws NumberFormatException; an
		// empty one gets a new UUIDLong value.
		if(!StringUtil.checkNull(conditionId)){
			return Long.parseLong(conditionId);
		}else{
			return UUIDLong.longUUID();
		}
	}

	/**
	 * FormFormulaBean转化为FilterCfg
	 * @param formulaBean
	 * @return
	 * @throws BusinessException
	 */
	public FilterCfg toFilterCfgFromFormFormulaBean(FormFormulaBean formulaBean) throws BusinessException {
		// Uses the editing form and no user field map, through the three-argument overload.
		List<FormulaBaseBean> formulaBeanList = formulaBean.getFormulaBeanList();
		return (FilterCfg) parseFormFormula2ReportCfg(formulaBeanList, FilterCfg.class,null);
	}
	
	@Override
	public Object parseFormFormula2ReportCfg(FormBean form,List<FormulaBaseBean> formulaBeanList,Class<?> reportCfg,Map<String, FormUserFieldBean> formUserFieldMap) throws BusinessException {
		// The requested class picks the output type, FilterCfg or UserConditionListCfg; for any
		// other class null is returned before any item is read.
		FilterCfg filterCfg = null;
		UserConditionListCfg conditionCfg = null;
		if(FilterCfg.class.equals(reportCfg)) {
			filterCfg = new FilterCfg();
		}else if(UserConditionListCfg.class.equals(reportCfg)){
			conditionCfg = new UserConditionListCfg();
		}else {
			return null;
		}
		
		// Each formula item is turned into one config object appended to the output's object list,
		// keeping formula order.
		for (int i = 0 ; i < formulaBeanList.size() ; i++) {
			FormulaBaseBean baseBean = formulaBeanList.get(i);
			Object objCfg;
			if (baseBean instanceof FormulaDataFieldBean) {
				objCfg = ReportDesignUtils.getReportCfgByFormulaDataFieldBean((FormulaDataFieldBean)baseBean, form,formUserFieldMap);
				if(filterCfg!=null){
					filterCfg.getObjectList().add(objCfg);
				}else if(conditionCfg!=null){
					conditionCfg.getObjectList().add(objCfg);
				}
			} else if (baseBean instanceof FormulaOperationBean) {
				// For like and not like, the items at i+2 and i+4 are converted as the two
				// operands and written as operand, operator, operand; the list must reach at least
				// i+5, or subList throws IndexOutOfBoundsException.
				String value = ((FormulaOperationBean)baseBean).getValue();
				if( LogicalOperatorEnum.like.getText().equals(value)
					|| LogicalOperatorEnum.notLike.getText().equals(value)) {
					Object cfg1 = parseFormFormula2ReportCfg(form,formulaBeanList.subList(i+2, i+3),reportCfg,formUserFieldMap);
					Object cfg2 = parseFormFormula2ReportCfg(form,formulaBeanList.subList(i+4, i+5),reportCfg,formUserFieldMap);
					if(filterCfg!=null){
						filterCfg.getObjectList().add(((FilterCfg)cfg1).getObjectList().get(0));
						filterCfg.getObjectList().add(LogicalOperatorEnum.getByText(value));
						filterCfg.getObjectList().add(((FilterCfg)cfg2).getObjectList().get(0));
					}else if(conditionCfg!= null){
						conditionCfg.getObjectList().add(((UserConditionListCfg)cfg1).getObjectList().get(0));
						conditionCfg.getObjectList().add(LogicalOperatorEnum.getByText(value));
						conditionCfg.getObjectList().add(((UserConditionListCfg)cfg2).getObjectList().get(0));
					}
					// Together with the loop's own increment this resumes at i+6, past the items
					// the operator consumed.
					i += 5;
				} else {
					if(filterCfg!=null){
						filterCfg.getObjectList().add(LogicalOperatorEnum.getByText(value));
					}else if(conditionCfg!= null){
						conditionCfg.getObjectList().add(LogicalOperatorEnum.getByText(value));
					}
				}
			} else if (baseBean instanceof FormulaValueBean) {
				if(filterCfg!= null){
					filterCfg.getObjectList().add(ReportDesignUtils.getvalueCfgByFormulaValueBean((FormulaValueBean)baseBean, form));
				}else if(conditionCfg!= null){
					conditionCfg.getObjectList().add(ReportDesignUtils.getvalueCfgByFormulaValueBean((FormulaValueBean)baseBean, form));
				}
			} else if (baseBean instanceof FormulaFunctionBean) {
				// A function becomes one value made of its name followed by each argument's text,
				// with user-type fields in brackets; a function F over form field f1, an operator
				// displayed "+" and the value 3 gives "Ff1+3".
				ValueCfg valueCfg = new ValueCfg();
				StringBuilder value = new StringBuilder();
				value.append(((FormulaFunctionBean)baseBean).getName());
				for (Object obj : ((FormulaFunctionBean)baseBean).getList()) {
					if (obj instanceof FormulaOperationBean) {
						value.append(((FormulaOperationBean)obj).getDisplay());
					} else if (obj instanceof FormulaValueBean) {
						value.append(((FormulaValueBean)obj).getValue());
					} else if (obj instanceof FormulaDataFieldBean) {
						if ("user".equals(((FormulaDataFieldBean)obj).getType())) {
							value.append("[" + ((FormulaDataFieldBean)obj).getValue() + "]");
						} else {
							value.append(((FormulaDataFieldBean)obj).getValue());
						}
					}
				}
				valueCfg.setValue(value.toString());
				if(filterCfg!=null){
					filterCfg.getObjectList().add(valueCfg);
				}else if(conditionCfg!=null){
					conditionCfg.getObjectList().add(valueCfg);
				}
			}
		}
		if(filterCfg!=null){
			return filterCfg;
		}else if(conditionCfg!= null){
			return conditionCfg;
		}else{
			return null;
		}
	}
	
	/**
	 * 被用户条件调用。
	 * 封装
	 * @param formulaBeanList
	 * @return
	 * @throws BusinessException
	 */
	public Object parseFormFormula2ReportCfg(List<FormulaBaseBean> formulaBeanList,Class<?> reportCfg, Map<String, FormUserFieldBean> formUserFieldMap) throws BusinessException {
		// Supplies the editing form to the four-argument overload.
		FormBean form = formManager.getEditingForm();
		return parseFormFormula2ReportCfg(form,formulaBeanList,reportCfg,formUserFieldMap);
	}
	
	/**
	 * FormFormulaBean转化为FilterCfg
	 * 由于存在递归调用，FormFormulaBean和FilterCfg是一一对应的。
	 * @param formulaBeanList
	 * @return
	 * @throws BusinessException
	 */
	public FilterCfg toFilterCfgFromFormFormulaBean(List<FormulaBaseBean> formulaBeanList) throws BusinessException {
		// Same walk as the FilterCfg case of parseFormFormula2ReportCfg, but with no user field
		// map and no branch for function items, so those items add nothing to the result.
		FilterCfg filterCfg = new FilterCfg();
		FormBean form = formManager.getEditingForm();
		for (int i = 0 ; i < formulaBeanList.size() ; i++) {
			FormulaBaseBean baseBean = formulaBeanList.get(i);
			if (baseBean instanceof FormulaDataFieldBean) {
				filterCfg.getObjectList().add(ReportDesignUtils.getReportCfgByFormulaDataFieldBean((FormulaDataFieldBean)baseBean, form,null));
			} else if (baseBean instanceof FormulaOperationBean) {
				String value = ((FormulaOperationBean)baseBean).getValue();
				if( LogicalOperatorEnum.like.getText().equals(value)
					|| LogicalOperatorEnum.notLike.getText().equals(value)) {
					// Each recursive call gets a one-item sublist and only its first object is
					// kept; the loop then skips the five following items.
					Object cfg1 = toFilterCfgFromFormFormulaBean(formulaBeanList.subList(i+2, i+3)).getObjectList().get(0);
					Object cfg2 = toFilterCfgFromFormFormulaBean(formulaBeanList.subList(i+4, i+5)).getObjectList().get(0);
					filterCfg.getObjectList().add(cfg1);
					filterCfg.getObjectList().add(LogicalOperatorEnum.getByText(value));
					filterCfg.getObjectList().add(cfg2);
					i += 5;
				} else {
					filterCfg.getObjectList().add(LogicalOperatorEnum.getByText(value));
				}
			} else if (baseBean instanceof FormulaValueBean) {
				filterCfg.getObjectList().add(ReportDesignUtils.getvalueCfgByFormulaValueBean((FormulaValueBean)baseBean, form));
			}
		}
		return filterCfg;
	}

	/**
	 * A name with the dot symbol is split at the first one into a prefix, kept with the dot, and a
	 * field name; the field's display comes from the form, falling back to the system field text,
	 * and is returned after the prefix.
	 */
	private String getFieldDisplay(String name) {
		String fieldName = null;
		String shortName = "";
		FormBean form = formManager.getEditingForm();
		if (name.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) != -1) {
			shortName = name.substring(0, name.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
			fieldName = name.substring(name.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()) + 1);
			shortName += FormulaEnums.FormulaExtendSymbol.dot.getKey();
		} else {
			fieldName = name;
		}
		Map formFieldMap = form.getAllFieldNameMap();
		String fdisplay = (String) formFieldMap.get(fieldName);
		if (Strings.isBlank(fdisplay)) {
			fdisplay = FormulaEnums.SystemDataField.getEnumByKey(fieldName).getText();
		}
		return shortName+fdisplay;
	}
	
	/**
	 * Returns the title at the last position whose value matches, or an empty string when the
	 * lists differ in size or nothing matches.
	 */
	private String findTitle(List<String> valueList, List<String> titleList, String value) {
		String returnValue = "";
		int valueListSize = valueList.size();
		int titleListSize = titleList.size();
		if (valueListSize == titleListSize) {
			for (int i = 0; i < valueListSize; i++) {
				if (value.equals(valueList.get(i))) {
					returnValue = titleList.get(i);
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Returns the code of the first column with the given title, or an empty string.
	 */
	private String findValue(List<ColumnCfg> list, String title){
		String returnValue = "";
		for (ColumnCfg colunmCfg : list) {
			if(colunmCfg.getTitle().equals(title)){
				returnValue = colunmCfg.getCode();
				break;
			}
		}
		return returnValue;
	}

	public ReportDefinitionDao getReportDefinitionDao() {
		return reportDefinitionDao;
	}

	public void setReportDefinitionDao(ReportDefinitionDao reportDefinitionDao) {
		this.reportDefinitionDao = reportDefinitionDao;
	}

	public ReportAuthDao getReportAuthDao() {
		return reportAuthDao;
	}

	public DesignManager getReportDesignManager() {
		return reportDesignManager;
	}

	public void setReportDesignManager(DesignManager reportDesignManager) {
		this.reportDesignManager = reportDesignManager;
	}

	public FormManager getFormManager() {
		return formManager;
	}

	@Override
	public void parseFormShowDetail(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		// Reverses fillFormShowDetail: gent "1" enables detail viewing, and any other value
		// disables it.
		Map paramMap = (Map)paramList.get(0);
		FormShowDetailCfg formshowDetailCfg = new FormShowDetailCfg();
		if ("1".equals(paramMap.get("gent"))){
			formshowDetailCfg.setEnable(true);
		} else {
			formshowDetailCfg.setEnable(false);
		}
		List<ShowDetailCfg> list = new ArrayList<ShowDetailCfg>();
		// ccount must be an integer; the loop runs from 0 to ccount inclusive, so the list always
		// holds ccount + 1 entries, blank ones standing for views that were not chosen.
		int res = Integer.parseInt((paramMap.get("ccount").toString().trim()));
		for ( int i=0 ; i <= res ; i++ ) {
			ShowDetailCfg cfg = new ShowDetailCfg();
			if (paramMap.get("view"+i)!=null){
				cfg.setViewId(paramMap.get("view"+i).toString());
				// When view{i} is sent, showAuth{i} must be sent too, since toString is called on
				// it directly.
				cfg.setDisplayId(paramMap.get("showAuth"+i).toString());
				list.add(cfg);
			}
			else {
				cfg.setViewId("");
				cfg.setDisplayId("");
				list.add(cfg);
			}
		}
		formshowDetailCfg.setShowDetailList(list);
		reportCfg.setFormShowDetailCfg(formshowDetailCfg);
	}

	public void setReportAuthDao(ReportAuthDao reportAuthDao) {
		this.reportAuthDao = reportAuthDao;
	}
	
	@Override
	public void updateReportUseFlagByFormIds(List<Long> formIds, Boolean enable) throws BusinessException {
		// An empty id list or a null flag does nothing and reaches no DAO.
		if(CollectionUtils.isEmpty(formIds) || enable == null) {
			return;
		}
		reportDefinitionDao.updateReportUseFlagByFormIds(formIds, enable);
	}

	@Override
	public String findCondtionsOwnerTableName(String condition,String type)
			throws BusinessException {
		// Finds the sub-table that the condition's form fields belong to and reports it as a
		// single-quoted JSON-like string such as {'status':'1','value':'t1','name':'Amount'};
		// status "0" means fields from two different sub-tables were found.
		FormBean form = formManager.getEditingForm();
		FormFormulaBean formulaBean = new FormFormulaBean(form);
		String returnValue = "";
		String returnType ="1";
		String returnName = "";
		String temp = "";
		if(Strings.isNotBlank(condition)){
			// Only the two condition types load the formula text into the formula bean.
			if("userConditionSet".equals(type)||"systemConditionSet".equals(type)){
				formulaBean.loadFromFormula(condition);
			}
			List<FormulaBaseBean> formulaBeanList = formulaBean.getFormulaBeanList();
			FormulaDataFieldBean dataFieldBean = null;
			FormulaBaseBean baseBean;
			FormulaFunctionBean formulaFieldBean = null;
			for(int i=0;i<formulaBeanList.size();i++){
				baseBean = formulaBeanList.get(i);
				if (baseBean instanceof FormulaDataFieldBean) {
					dataFieldBean = (FormulaDataFieldBean)baseBean;
					String fieldType = dataFieldBean.getType();
					String fieldValue = dataFieldBean.getValue();
					if(FormulaEnums.DataFieldType.form.getKey().equals(fieldType)){
						FormFieldBean formField = form.getFieldBeanByName(fieldValue);
						FormTableBean formTable = form.getFormTableBeanByFieldName(fieldValue);
						// Fields of the main table, and names that are not form fields, do not
						// affect the result.
						if(formField!=null&&formTable!=null&&!formTable.isMainTable()){
							String tableName = formTable.getTableName(); 
							if("".equals(temp)){
								temp = tableName;
							}else{
								if(!tableName.equals(temp)){
									// The break ends the scan at the first field from a second
									// sub-table; value and name keep the earlier match.
									returnType = "0";
									break;
								}
							}
							returnValue = formTable.getTableName();
							returnName = formField.getDisplay();
						}
	    			}
				}else if(baseBean instanceof FormulaFunctionBean) {
					formulaFieldBean = (FormulaFunctionBean)baseBean;
					// Inside a function only the first sub-table field is taken, and the break on
					// a second sub-table leaves just this inner loop, so the outer scan goes on
					// with status already "0".
					for(FormulaBaseBean formulaBase : formulaFieldBean.getList()){
						if(formulaBase instanceof FormulaDataFieldBean){
							FormulaDataFieldBean formulaDataFieldBean =(FormulaDataFieldBean) formulaBase;
							if(FormulaEnums.DataFieldType.form.getKey().equals(formulaDataFieldBean.getType())){
								FormFieldBean formField = form.getFieldBeanByName(formulaDataFieldBean.getValue());
								FormTableBean formTable = form.getFormTableBeanByFieldName(formulaDataFieldBean.getValue());
								if(formField!=null&&formTable!=null&&!formTable.isMainTable()){
									String tableName = formTable.getTableName(); 
									if("".equals(temp)){
										temp = tableName;
									}else{
										if(!tableName.equals(temp)){
											returnType = "0";
											break;
										}
									}
									returnValue = formTable.getTableName();
									returnName = formField.getDisplay();
									break;
								}
							}
						}
					}
				}
			}
		}
		// The table name and display name are placed between single quotes as they are, so the
		// page parses this string as an object.
		return "{'status':'"+returnType+"','value':'"+returnValue+"','name':'"+returnName+"'}";
	}
	
}
