/*
 * Converts between the report-design page's parameters and the report configuration of the form
 * being edited, and persists the result. parseFormReportBean runs a fixed chain of parse steps
 * that read mainly the first map of the parameter list into a new ReportCfg, then wraps it with a
 * ReportDefinition. cacheReportSet places that bean in the editing form's in-memory report list,
 * and saveReportSet later writes each listed definition and its authorisations through the DAOs.
 * editReport runs the matching fill steps, flattening a stored ReportCfg back into comma-joined
 * strings under mostly the same keys the parse steps read. The formula methods turn form formula
 * tokens into filter or condition object lists.
 */
package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.report.enums.ReportTypeEnums;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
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
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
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
 * Besides the logger, the class keeps only injected collaborators. The report list being built
 * lives on the form returned by formManager.getEditingForm(), so what most methods read and change
 * depends on the form that call returns at the time.
 */
public class FormReportDesignManagerImpl implements FormReportDesignManager, ReportDesignParseManager{

	/**
	 * Receives the errors that are caught and not rethrown: a field whose table lookup fails in
	 * parseReportHead, unreadable enum-change settings in fillFormShowData, and condition XML that
	 * cannot be parsed in getConditionForXml.
	 */
	private Log log = LogFactory.getLog(FormReportDesignManagerImpl.class);
	private ReportDefinitionDao reportDefinitionDao;
	private ReportAuthDao reportAuthDao;
	private DesignManager reportDesignManager;
	private FormManager formManager;
	private FormAuthManager formAuthManager;
	private AppLogManager appLogManager;
	/**
	 * Called in this class only from saveReportSet, to remove stored report data for definitions
	 * whose delete flag is 1.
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
	 * The order of the parse steps matters. parseProperties creates the head config that holds the
	 * cross-table flag, which parseReportHead and parseShowData read. parseQuerySource must run
	 * before any step that calls getMainTable. parseShowData must come before parseSumData, which
	 * picks its columns from the show-data list by title. The definition is built last from the
	 * finished ReportCfg and is tied to the editing form's id.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public FormReportBean parseFormReportBean(List paramList)
			throws BusinessException {
		FormReportBean formReportBean = new FormReportBean();
		ReportCfg reportCfg = new ReportCfg();
		parseProperties(paramList, reportCfg);
		parseQuerySource(paramList, reportCfg);
		parseReportHead(paramList, reportCfg);
		parseShowData(paramList, reportCfg);
		parseReportChart(paramList, reportCfg);
		parseCustomReport(paramList, reportCfg);
		parseSystemCondition(paramList, reportCfg);
		parseUserCondition(paramList, reportCfg);
		parseSortCondition(paramList,reportCfg);
		parseSumData(paramList, reportCfg);
		parseFormShowDetail(paramList,reportCfg);
		formReportBean.setReportCfg(reportCfg);
		ReportDefinition reportDefinition = new ReportDefinition();
		Map paramMap = (Map) paramList.get(0);
		Date currentDate = new Date();
		// A missing statisticsCInput gives category 0. A value that is not an integer makes
		// Integer.valueOf throw NumberFormatException.
		reportDefinition.setSecondCategory(Integer.valueOf(paramMap.get("statisticsCInput")==null?"0":paramMap.get("statisticsCInput").toString()));
		// A non-empty reportId means an existing report is being edited. Only the update fields
		// are set in that case; cacheReportSet copies the create date and user back from the old
		// bean when modifyIndex is 0 or more.
		if(!StringUtil.checkNull((String)paramMap.get("reportId"))){
			//修改报表
			reportDefinition.setId(Long.valueOf((String)paramMap.get("reportId")));
			reportDefinition.setUpdateDate(currentDate);
			reportDefinition.setUpdateUser(AppContext.currentUserId());
		}else{
			reportDefinition.setCreateDate(currentDate);
			reportDefinition.setCreateUser(AppContext.currentUserId());
			reportDefinition.setUpdateDate(currentDate);
			reportDefinition.setUpdateUser(AppContext.currentUserId());
		}
		// The definition takes its content from reportCfg before setIdIfNew is called, and the
		// form id and first category are set after that. Every bean built here therefore has the
		// FormStatistics category, whatever was submitted.
		reportDefinition.cfgToDefinition(reportCfg);
		reportDefinition.setIdIfNew();
		Long formId = formManager.getEditingForm().getId();
		reportDefinition.setFormId(formId);
		reportDefinition.setFirstCategory(ReportTypeEnums.FormStatistics.getKey());
		formReportBean.setReportDefinition(reportDefinition);
		return formReportBean;
	}
	
	/**
	 * Reads sortColumnVal as comma-separated entries of the form code|order|dataSortType|calcType,
	 * where the last two parts are optional, and pairs them by position with the titles in
	 * sortColumn. For example, "f1|o1|t1,f2|o2" with titles "A,B" gives two columns; only the
	 * first has a dataSortType. An entry with fewer than two parts, or fewer titles than entries,
	 * throws an index exception. When sortColumnVal is empty, the sort list is left untouched.
	 */
	@SuppressWarnings("unchecked")
	private void parseSortCondition(List paramList, ReportCfg reportCfg) {
		Map paramMap = (Map) paramList.get(0);
		String sortColumnVal = (String)paramMap.get("sortColumnVal");
		String sortColumnTitle = (String)paramMap.get("sortColumn");
		
		List<String> sortVal = null;
		List<String> sortTitle = null;
		String mainTable = getMainTable(reportCfg);
		FormBean form = formManager.getEditingForm();
		String title = "";
		if(!StringUtil.checkNull(sortColumnVal)){
			sortVal = Arrays.asList(sortColumnVal.split(","));
			sortTitle = Arrays.asList(sortColumnTitle.split(","));
			List<ColumnCfg> sortList = new ArrayList<ColumnCfg>();
			String[] showSortData = null;
			for(int i=0;i<sortVal.size();i++){
				showSortData = sortVal.get(i).split("\\|");
				Properties properties =  new Properties();
				ColumnCfg columnCfg = new ColumnCfg();
				// Titles are XML-escaped here and unescaped again in fillFormSortCondition. This
				// keeps markup characters in a title from reaching the stored config as raw XML.
				title = StringEscapeUtils.escapeXml(sortTitle.get(i));
				columnCfg.setTitle(title);
				columnCfg.setCode(showSortData[0]);
				// When the form returns a table for the field, the column gets that table's name;
				// otherwise it falls back to the master table code from getMainTable.
				columnCfg.setTableCode(form.getFormTableBeanByFieldName(columnCfg.getCode())!=null?form.getFormTableBeanByFieldName(columnCfg.getCode()).getTableName():mainTable);
				if(showSortData.length>2){
					properties.setProperty("dataSortType", showSortData[2]);
				}
				if(showSortData.length>3){
					columnCfg.setCalcType(showSortData[3]);
				} 
				properties.setProperty("order_by", showSortData[1]);
				columnCfg.setProperties(properties);
				sortList.add(columnCfg);
			}
			reportCfg.setSortList(sortList);
		}
	}

	/**
	 * Works in one of two modes. If selectedReportId is present, only authorisations change: each
	 * listed report index gets a fresh one-element auth list with the auth id at the same position
	 * and details parsed from authTo. Otherwise the whole design is parsed and either replaces the
	 * report at modifyIndex or is added as a new one. Fields counted with the change calc type are
	 * then registered as bind-log fields.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void cacheReportSet(List paramList) throws BusinessException {
		FormBean form = formManager.getEditingForm();
		Map params = (Map) paramList.get(0);
		if(params.get("selectedReportId")!=null){
			String selectedReport = (String)params.get("selectedReportId");
			String selectedAuth =(String) params.get("selectedAuthId");
			String authTo = (String)params.get("authTo");
			List<FormReportBean> formReportBeanList = form.getFormReportList();
			List<ReportAuth> authList = null;
			String[] report2Auth = selectedReport.split(",");
			String[] authIds = selectedAuth.split(",");
			String report = null;
			
			for(int i = 0;i<report2Auth.length;i++){
				report = report2Auth[i];
				// Each entry is a position in the form's report list, not a definition id. An
				// entry that is not numeric or is out of range throws.
				Integer index = Integer.valueOf(report);
				FormReportBean fReport = formReportBeanList.get(index);
				authList = new ArrayList<ReportAuth>();
				fReport.setReportAuthList(authList);
				ReportAuth auth = new ReportAuth();
				authList.add(auth);
				// authIds must have at least as many entries as selectedReportId, paired by
				// position. For example, reports "0,2" with auths "11,12" give report 0 auth 11
				// and report 2 auth 12.
				auth.setId(Long.parseLong(authIds[i]));
				// The report id stored on the auth here is the list position taken from
				// selectedReportId.
				auth.setReportId(index.longValue());
				List<ReportAuthDetail> details = new ArrayList<ReportAuthDetail>();
				auth.setReportAuthDetail(details);
				// The same authTo string is parsed for every selected report, so all of them
				// receive identical org details.
				parseAuthOrgString2AuthDetail(authTo, details);
			}
		}else{
			FormReportBean formReportBean = parseFormReportBean(paramList);
			// modifyIndex must be present; a negative value means a new report and skips the
			// replacement block.
			int modifyIndex = Integer.valueOf(params.get("modifyIndex").toString());
			if(modifyIndex>=0){
				//修改已存在的table集合
				//获取原来的权限
				FormReportBean oldFormReportBean = form.getFormReportList().get(modifyIndex);
				//修改信息后,创建时间和创建人保持不变.
				formReportBean.getReportDefinition().setCreateDate(oldFormReportBean.getReportDefinition().getCreateDate());
				// The old bean's create user is kept so an edit does not reset ownership.
				formReportBean.getReportDefinition().setCreateUser(oldFormReportBean.getReportDefinition().getCreateUser());
				// A delete flag of 0 keeps saveReportSet from deleting the stored report data,
				// since it deletes only when the flag is 1. It also means deleteReportSet will
				// later flag this bean rather than drop it from the list.
				formReportBean.getReportDefinition().setDeleteFlag(0);
				List<ReportAuth> authList = oldFormReportBean.getReportAuthList();
				formReportBean.setReportAuthList(authList);
				//这里还原大字段形式的custmReportlist
				formReportBean.setCustomReportListXml(form.getFormReportList().get(modifyIndex).getCustomReportListXml());
				// The old entry is removed only after its create data, auth list and custom-report
				// XML have been copied to the new bean.
				form.getFormReportList().remove(modifyIndex);
			}
			// List.remove(Object) changes nothing when getFormReportBean returns null or a bean
			// that is not in the list.
			form.getFormReportList().remove(form.getFormReportBean(AppContext.currentUserId()));
			form.addFormReportBean(formReportBean);
			//增量更新变化的字段到业务日志中
			StringBuilder fieldSb = new StringBuilder();
			// Each show-data column whose calc type is the change key adds "table.code,". For
			// example, columns t1.f1 and t2.f2 give "t1.f1,t2.f2" once removedEndComma drops the
			// last comma.
			for(ColumnCfg cfg:formReportBean.getReportCfg().filterShowDataList()){
				if(ReportEnums.CalcOperatorOtherEnum.change.getKey().equals(cfg.getCalcType())){
					fieldSb.append(cfg.getTableCode()).append(".").append(cfg.getCode()).append(",");
				}
			}
			if(fieldSb.length()>0){
				form.addBindLogField(removedEndComma(fieldSb.toString()));
			}
		}
	}
	
	/**
	 * Makes one ReportAuthDetail per non-blank entry of the comma list authTo and lets ReportUtils
	 * fill it from that entry. For example, "a,,b" gives two details, and an empty string gives
	 * none.
	 */
	private void parseAuthOrgString2AuthDetail(String authTo,
			List<ReportAuthDetail> details) {
		ReportAuthDetail detail = null;
		String[] orgs = authTo.split(",");
		for(String org:orgs){			
			if(StringUtils.isNotBlank(org)){
				detail = new ReportAuthDetail();
				details.add(detail);
				ReportUtils.parseOrgString2AuthDetail(detail, org);
			}
		}
	}
	
	/**
	 * Uses the form passed under "formBean" if there is one, otherwise the editing form. Every
	 * report definition in its list is saved, including ones flagged for deletion, so the flag
	 * itself is stored. The report's old auths are then removed and its current auth list is saved
	 * again. An app log entry is written for each report that had old auths or has new ones.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void saveReportSet(Map<String, Object> paramMap) throws BusinessException {
		FormBean form = null;
		if(MapUtils.isNotEmpty(paramMap) && paramMap.containsKey("formBean")){
			form = (FormBean)paramMap.get("formBean");
		}else{
			form = formManager.getEditingForm();
		}
		List<FormReportBean> formReportBeanList = form.getFormReportList();
		
		//流程修改记录
		Boolean needUpdateLog = false;
		for(FormReportBean formReportBean:formReportBeanList){
			// A null flag marks a bean that has never been saved; it is given the enabled flag
			// before the save.
			if(formReportBean.getReportDefinition().getDeleteFlag() == null){
				formReportBean.getReportDefinition().setDeleteFlag(ReportDefinition.DELETE_FLAG_ENABLE);
			}
			if (formReportBean.getReportDefinition().getDeleteFlag()==1){
				reportSaveManager.deleteReportIdAll(formReportBean.getReportDefinition().getId());
			}
			
			reportDefinitionDao.saveOrUpdate(formReportBean.getReportDefinition());
			
			//之前的统计权限
			Map<String, Object> params_ = new HashMap<String, Object>();
			params_.put("reportId", formReportBean.getReportDefinition().getId());
			// The old auths are looked up by the definition id after saveOrUpdate, so a newly
			// created definition is looked up by its new id.
			List<ReportAuth> reportAuthOldList = reportAuthDao.findByReportId(null, params_);
			//删除之前的老权限
			List<String> reportAuthIds = new ArrayList<String>();
			if( !CollectionUtils.isEmpty(reportAuthOldList) ){
				for(ReportAuth reportAuth : reportAuthOldList){
					reportAuthIds.add(String.valueOf(reportAuth.getId()));
				}
				needUpdateLog = true;
			}
			// deleteFormAuth is called even when the id list is empty.
			formAuthManager.deleteFormAuth(reportAuthIds);
			// tMap is reused for every auth of this report. contactPersonIds overwrites
			// personColumnHidden before each saveFormAuth call, while reportId stays fixed.
			Map tMap = new HashMap();
			tMap.put("reportId", formReportBean.getReportDefinition().getId());
			User user = AppContext.getCurrentUser();
			//保存新的权限
			List<ReportAuth> reportList = formReportBean.getReportAuthList();
			if(!CollectionUtils.isEmpty(reportList)){
				for(ReportAuth reportAuth : reportList){
					contactPersonIds(tMap,reportAuth);
					formAuthManager.saveFormAuth(user,tMap);
				}
				needUpdateLog = true;
			}
			//记录流程修改记录
			if(needUpdateLog){
				appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Form_ChangeReportAuth, new String[]{AppContext.currentUserName(),form.getFormName(),formReportBean.getReportDefinition().getName()});
				// Resetting the flag keeps one report's auth changes from triggering a log entry
				// for the next report.
				needUpdateLog = false;
			}
		}
	}



	/**
	 * Builds "TYPE|value" pairs joined by commas, with no trailing comma. TYPE is the name of the
	 * ORGENT_TYPE constant whose ordinal equals the detail's value type. For example, details with
	 * types 0 and 2 give "<name of constant 0>|v1,<name of constant 2>|v2". A value type outside
	 * the enum range throws, and an empty detail list gives "".
	 */
	private void contactPersonIds(Map tMap,ReportAuth reportAuth) {
		StringBuilder personColumnHidden = new StringBuilder();
		List<ReportAuthDetail> authsDetail = reportAuth.getReportAuthDetail();
		if(CollectionUtils.isNotEmpty(authsDetail)){
			for(int i=0;i<authsDetail.size();i++){
				ReportAuthDetail authDetail = authsDetail.get(i);
				personColumnHidden.append(OrgConstants.ORGENT_TYPE.values()[authDetail.getValueType()].name()+"|"
						+ authDetail.getValue() + (i == authsDetail.size() -1 ? "":","));
			}
		}
		tMap.put("personColumnHidden", personColumnHidden.toString());
	}



	@Override
	public String deleteReportSet(List<String> ids) throws BusinessException {
		// Ids are wrapped as "*id1*id2*" and matched as "*id*", so a partial id never matches. For
		// example, ids [12,7] give "*12*7*", and a report with id 123 searches for "*123*" and is
		// not found.
		StringBuilder idStr = new StringBuilder("*");
		if(!CollectionUtils.isEmpty(ids)){
			for(String id:ids){
				idStr.append(id).append("*");
			}
		}
		
		FormBean form = formManager.getEditingForm();
		List<FormReportBean> formReportBeanList = form.getFormReportList();
		if(!CollectionUtils.isEmpty(formReportBeanList)){
			List<FormReportBean> deleteFormList = new ArrayList<FormReportBean>();
			for(FormReportBean formReportBean:formReportBeanList){
				if(idStr.toString().indexOf("*"+formReportBean.getReportDefinition().getId().toString()+"*")!=-1){
					//没有删除状态的直接移除,其余的只做逻辑删除
					if (formReportBean.getReportDefinition().getDeleteFlag()==null){
						deleteFormList.add(formReportBean);
					}else{
						formReportBean.getReportDefinition().setDeleteFlag(ReportDefinition.DELETE_FLAG_DELETE);
					}
				}
			}
			// Removal waits until after the loop, because removing from the list while iterating
			// over it would throw ConcurrentModificationException.
			formReportBeanList.removeAll(deleteFormList);
		}
		// The result is the string "true" on every path that returns normally.
		return "true";
	}

	/**
	 * index is a position in the editing form's report list; an out-of-range index throws. Each
	 * fill step adds its own keys, mostly the same names the matching parse step reads, so the
	 * page can post the map back through parseFormReportBean.
	 */
	@Override
	public Map<String, Object> editReport(int index) throws BusinessException {
		Map<String, Object> returnValue = new HashMap<String, Object>();
		FormBean form = formManager.getEditingForm();
		List<FormReportBean> reportBeanList = form.getFormReportList();
		FormReportBean reportBean = reportBeanList.get(index);
		fillFormProperties(reportBean, returnValue);
		fillFormReportHead(reportBean, returnValue);
		fillFormShowData(reportBean, returnValue);
		fillFormReportChart(reportBean, returnValue);
		fillFormCustomReport(reportBean, returnValue);
		fillFormSumData(reportBean, returnValue);
		fillFormShowDetail(reportBean, returnValue);
		fillFormSystemCondition(reportBean, returnValue);
		fillFormUserCondition(reportBean, returnValue);
		fillFormSortCondition(reportBean,returnValue);
		return returnValue;
	}
	/**
	 * Does the reverse of parseSortCondition. Each column becomes code|order_by|dataSortType, with
	 * |calcType added only when one is set. A column with no sort type keeps an empty third part,
	 * e.g. "f1|o1|". The last comma is cut from both strings. When the sort list is empty, neither
	 * key is put, so the page gets no sort values.
	 */
	@SuppressWarnings("unchecked")
	private void fillFormSortCondition(FormReportBean reportBean,
			Map<String, Object> returnValue) {
		ReportCfg reportCfg = reportBean.getReportCfg();
		List<ColumnCfg> sortCfg = reportCfg.getSortList();
		StringBuilder sortColumnVal;
		StringBuilder sortColumnTitle ;
		if(!sortCfg.isEmpty()){
			sortColumnVal = new StringBuilder();
			sortColumnTitle = new StringBuilder();
			for(ColumnCfg cfg:sortCfg){
				sortColumnVal.append(cfg.getCode()+"|"+cfg.getProperties().getProperty("order_by")+"|"+cfg.getProperties().getProperty("dataSortType", ""));
				sortColumnVal.append(!StringUtil.checkNull(cfg.getCalcType())? ("|"+cfg.getCalcType()):"");
				sortColumnVal.append(",");
				sortColumnTitle.append(cfg.getTitle()+",");
			}
			returnValue.put("sortColumnVal", sortColumnVal.delete(sortColumnVal.length()-1, sortColumnVal.length()).toString());
			returnValue.put("sortColumn",StringEscapeUtils.unescapeXml(sortColumnTitle.delete(sortColumnTitle.length()-1, sortColumnTitle.length()).toString()));
		}
	}
	
	/**
	 * 删除字符串尾部的逗号
	 * @param _str
	 * @return
	 */
	public String removedEndComma(String _str){
		String str = _str;
		// Only one trailing comma is removed: "a,," becomes "a,", and "a" is returned unchanged.
		if("".equals(str) == false && str.endsWith(",")){
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
	
	/**
	 * 填充属性
	 * @param reportBean
	 * @param returnValue
	 */
	@SuppressWarnings("unchecked")
	private void fillFormProperties(FormReportBean reportBean,
			Map<String, Object> returnValue) throws BusinessException {
		// The cross-table flag is written as "true" or "false" under "common"; parseProperties
		// sets the flag only when that value equals "true".
		ReportCfg reportCfg = reportBean.getReportCfg();
		returnValue.put("reportId", reportBean.getReportDefinition().getId());
		returnValue.put("reportName", reportCfg.getName());
		returnValue.put("common", String.valueOf(reportCfg.getReportHeadCfg().isAcrossReport()));
		returnValue.put("description", reportCfg.getDescription());
		returnValue.put("deeId", reportCfg.getDeeId());
 	  	returnValue.put("deeName", reportCfg.getDeeName());
	}
	
	/**
	 * 填充行列字段
	 * @param reportBean
	 * @param returnValue
	 */
	@SuppressWarnings("unchecked")
	private void fillFormReportHead(FormReportBean reportBean,
			Map<String, Object> returnValue) throws BusinessException {
		// Splits the head list into the cross column, which is used only when the report is
		// cross-table and its type is "cross", and the ordinary heads. Ordinary heads produce
		// code, title and date-type lists aligned by position, plus a display text. The
		// owner-table keys hold the first non-master field's table for the heads, and separately
		// for the cross column.
		ReportCfg reportCfg = reportBean.getReportCfg();
		FormBean form = formManager.getEditingForm();
		boolean isAcrossReport = reportCfg.getReportHeadCfg().isAcrossReport();
		List<ColumnCfg> columnCfgList = reportCfg.getReportHeadCfg().getHeadList();
		FormFieldBean field = null;
		String reportHeads = "";
		String reportHeadTitles = "" ;
		String reportHeadDateTypes = "";  
		String reportHeadsText = "";
		String crossColumn = "";
		String crossColumnDateType = "";
		String crossColumnText = "";
		String mainTableCode = "";
		for(ColumnCfg columnCfg :columnCfgList){
			if(isAcrossReport && columnCfg.getType().equals("cross")){
				crossColumn = columnCfg.getCode();
				crossColumnDateType = columnCfg.getDateType();
				crossColumnText  = columnCfg.getTitle();
				// For the system fields start member, start date and modify date, the shown text
				// is their localised label rather than the stored title.
				if(DataTypeEnums.startMemberId.getKey().equals(columnCfg.getCode()) || DataTypeEnums.startDate.getKey().equals(columnCfg.getCode()) || DataTypeEnums.modifyDate.getKey().equals(columnCfg.getCode())){
					crossColumnText = ResourceUtil.getString(DataTypeEnums.getEnumByKey(columnCfg.getCode()).getI18nText());
				}
			}else{
				reportHeads += columnCfg.getCode()+",";
				reportHeadTitles += columnCfg.getTitle()+",";
				// The date type is appended even when it is empty, so positions stay aligned with
				// the codes. parseReportHead splits this list with limit -1 so that trailing empty
				// entries survive.
				reportHeadDateTypes += columnCfg.getDateType()+",";
				field = new FormFieldBean();
				field = form.getFieldBeanByName(columnCfg.getCode());
				String dateType = "";
				String newName = "";
				if(!"".equals(columnCfg.getDateType().trim())){
					// The stored date type must be the name of a DateTypeEnum constant, or valueOf
					// throws IllegalArgumentException.
					dateType = DateTypeEnum.valueOf(columnCfg.getDateType()).getText();
				}
				if(field!=null && !field.getDisplay().equals(columnCfg.getTitle())){
					newName = columnCfg.getTitle();
				}
				if(field!=null){
					// Gives "display(newTitle[date])," for a renamed field and "display[date],"
					// for one that is not renamed. For example, field "Amount" titled "Total" with
					// date text "Month" gives "Amount(Total[Month]),".
					reportHeadsText += field.getDisplay()+("".equals(newName)?"":"(")+newName+("".equals(dateType)?"":"["+dateType+"]")+("".equals(newName)?",":"),");
				}else if(DataTypeEnums.startMemberId.getKey().equals(columnCfg.getCode())){
					reportHeadsText += getHeadSystermFieldText(ResourceUtil.getString(DataTypeEnums.startMemberId.getI18nText()),columnCfg.getTitle(),dateType);
				}else if(DataTypeEnums.startDate.getKey().equals(columnCfg.getCode())){
					reportHeadsText += getHeadSystermFieldText(ResourceUtil.getString(DataTypeEnums.startDate.getI18nText()),columnCfg.getTitle(),dateType);
				}else if(DataTypeEnums.modifyDate.getKey().equals(columnCfg.getCode())){
					reportHeadsText += getHeadSystermFieldText(ResourceUtil.getString(DataTypeEnums.modifyDate.getI18nText()),columnCfg.getTitle(),dateType);
				}else{
					reportHeadsText += columnCfg.getTitle()+",";
				}
				
				// Only the first head that belongs to a non-master field sets the owner table,
				// because later heads see mainTableCode as non-empty.
				if("".equals(mainTableCode) && field!=null && !field.isMasterField()){
					mainTableCode = field.getOwnerTableName();
				}
			}
		}
		returnValue.put("reportHeadHidden", removedEndComma(reportHeads));
		returnValue.put("reportHeadNewTitleHidden", removedEndComma(reportHeadTitles));
		returnValue.put("reportHeadDateTypeHidden", removedEndComma(reportHeadDateTypes));
		returnValue.put("reportHead", removedEndComma(reportHeadsText));
		returnValue.put("reportHeadOwnerTable", mainTableCode);
		// Cleared so the cross column's owner table is worked out on its own and not copied from
		// the heads.
		mainTableCode = "";
		if(isAcrossReport){
			returnValue.put("crossColumnHidden", crossColumn);
			returnValue.put("crossColumndDateTypeHidden", crossColumnDateType);
			returnValue.put("crossColumn", crossColumnText);
			field = form.getFieldBeanByName(crossColumn);
			if("".equals(mainTableCode) && field!=null && !field.isMasterField()){
				mainTableCode = field.getOwnerTableName();
			}
		}
		returnValue.put("crossColumnOwnerTable", mainTableCode);
	}
	
	/**
	 * Uses the same text format as ordinary field heads, but starts from a localised label. A
	 * title equal to the label gives just "label,". Otherwise, label L, title T and date text D
	 * give "L(T[D]),", and an empty title gives "L[D],".
	 */
	private String getHeadSystermFieldText(String i18nText, String title, String dateType){
		if(!i18nText.equals(title)){
			return i18nText+("".equals(title)?"":"(")+title+("".equals(dateType)?"":"["+dateType+"]")+("".equals(title)?",":"),");
		}else{
			return i18nText+",";
		}
	}
	
	/**
	 * 填充统计字段
	 * 
	 * @param reportBean
	 * @param returnValue
	 */
	@SuppressWarnings("unchecked")
	private void fillFormShowData(FormReportBean reportBean,
			Map<String, Object> returnValue) throws BusinessException {
		// Each show-data column is either a summary or formula column, whose type is
		// SumTypeEnum.column, or a form-field column. Both kinds append one entry, or a " "
		// placeholder, to every parallel list. That lets parseShowData index all the lists by the
		// same position. Field columns show "display(title) calc" when renamed and "display calc"
		// otherwise.
		ReportCfg reportCfg = reportBean.getReportCfg();
		FormBean form = formManager.getEditingForm();
		List<ColumnCfg> showDataList = reportCfg.getShowDataList();
		FormFieldBean field = null;
		String showDatas = "";
		String showDataTitles = ""; 
		String showDataCalcTypes = "";
		StringBuilder showDataText = new StringBuilder();
		String mainTableCode="";
		String formatTypes = "";
		String formulaStrs = "";
		String columnTypes = "";
		String enumchange = "";
		//跨表
		boolean isCross = reportCfg.getReportHeadCfg().isAcrossReport();
		String crossTypes = "";
		for(ColumnCfg columnCfg:showDataList){
			
			showDataTitles += columnCfg.getTitle()+",";
			if(isCross){
				String crossType = columnCfg.getIsCrossType()?"cross":"";  
				crossTypes += crossType + ",";
			}
			if(SumTypeEnum.column.getValue().equals(columnCfg.getType())){
				showDatas += columnCfg.getCode()+",";
				formatTypes += returnBlank(columnCfg.getFormatType()) + ",";
				formulaStrs += returnBlank(columnCfg.getFormula()) + ",";
				columnTypes += columnCfg.getType() + ",";
				showDataCalcTypes += " ,";
				String title = columnCfg.getTitle();
				String value = columnCfg.getCode();
				String text = ReportEnums.CalcOperatorOtherEnum.formula.getText();
				// A column whose code is the formula key uses the formula text; any other summary
				// code must be a SummaryColumnEnum constant name.
				if(!ReportEnums.CalcOperatorOtherEnum.formula.getKey().equals(value)){
					text = ReportEnums.SummaryColumnEnum.valueOf(columnCfg.getCode()).getText();
				}
				if(title.equals(text)){
					showDataText.append(text+",");
				}else{
					showDataText.append(text+("(" + title + ")") + ",");
				}
				enumchange += " ,";
			}else{
				showDatas += columnCfg.getCode()+",";
				showDataCalcTypes += columnCfg.getCalcType()+",";
				field = new FormFieldBean();
				field = form.getFieldBeanByName(columnCfg.getCode());
				String calcType = "";
				String newName = " ";
				if(!field.getDisplay().equals(columnCfg.getTitle())){
					newName = "(" + columnCfg.getTitle() + ") ";
				}
				if(!ReportEnums.CalcOperatorOtherEnum.change.getKey().equals(columnCfg.getCalcType())){
					calcType = CalcOperatorEnum.valueOf(columnCfg.getCalcType()).getText();
				}else{
					String valueOld = "";
					String valueNew = "";
					try {
						// Takes the part after the first underscore of enum_start and enum_end;
						// for example, "a_b_c" gives "b". A missing property, or a value with no
						// underscore, throws inside the try. That is logged, and the empty before
						// or after value is kept.
						if(!StringUtil.checkNull(columnCfg.getProperties().getProperty("enum_start").trim())){
							valueOld = columnCfg.getProperties().getProperty("enum_start").split("_")[1];
						}
						if(!StringUtil.checkNull(columnCfg.getProperties().getProperty("enum_end").trim())){
							valueNew = columnCfg.getProperties().getProperty("enum_end").split("_")[1];
						}
					} catch (Exception e) {
						log.error("===无法获取到枚举变化前或者变化后的设置===");
					}
					// The change text is put together from localised pieces: change, from, the
					// quoted old value, change to, and the quoted new value.
					calcType = ResourceUtil.getString("report.reportDesign.change") + " " + ResourceUtil.getString("report.reportDesign.from") + "\"" + valueOld + "\"" + ResourceUtil.getString("report.reportDesign.changeto") + " \"" + valueNew + "\"";
				}
				showDataText.append(field.getDisplay()+ newName + calcType + ",");
				// As with the heads, only the first non-master field sets the show-data owner
				// table.
				if("".equals(mainTableCode) &&  !field.isMasterField()){
					mainTableCode = field.getOwnerTableName();
				}
				// An enum_id of "0" counts as no enum, matching parseShowData, which skips "0"
				// entries. Enum columns give "id&start&end", or "id & & " when no start is set.
				if(columnCfg.getProperties().containsKey("enum_id") && !"0".equals(columnCfg.getProperties().getProperty("enum_id"))){
					if(columnCfg.getProperties().containsKey("enum_start")){
						enumchange += columnCfg.getProperties().getProperty("enum_id") + "&"
	        						+ columnCfg.getProperties().getProperty("enum_start") + "&"
	        						+ columnCfg.getProperties().getProperty("enum_end") + ",";
					}else{
						enumchange += columnCfg.getProperties().getProperty("enum_id") + " & & ,";
					}
				}else{
					enumchange += " ,";
				}
				// Field columns use placeholders in the three summary-only lists.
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
		returnValue.put("showDataListOwnerTable", mainTableCode);
		if(isCross){								//跨表.
			returnValue.put("crossTypes", removedEndComma(crossTypes));
		}
	}

	/**
	 * 为空则返回" "
	 * @param str
	 * @return
	 */
	private String returnBlank(String str){
		// A single space is returned rather than "", because String.split(",") drops trailing
		// empty entries. A " " entry survives the split, so the arrays in parseShowData keep one
		// element per column.
		return StringUtil.checkNull(str)?" ":str;
	}
	
	/**
	 * 统计图填值
	 * @param reportBean
	 * @param returnValue
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	private void fillFormReportChart(FormReportBean reportBean,
			Map<String, Object> returnValue) throws BusinessException {
		formManager.getEditingForm();
		ReportCfg reportCfg = reportBean.getReportCfg();
		// Each chart gets its head titles and data titles joined by commas. The same strings go
		// under both the shown and the hidden keys, because parseReportChart rebuilds charts from
		// titles alone.
		List<ChartCfg> chartCfgList = reportCfg.getChartCfgList();
		List<Map<String, Object>> reportChart = new ArrayList<Map<String, Object>>();
		if(!CollectionUtils.isEmpty(chartCfgList)){
			for(ChartCfg chartCfg:chartCfgList){
				Map<String, Object> chartMap = new HashMap<String, Object>();
				List<ColumnCfg> reportHeadList = chartCfg.getReportHeadList();
				List<ColumnCfg> reportColumnList = chartCfg.getReportColumnList();
				StringBuilder chartHeadText = new StringBuilder();
				if(CollectionUtils.isNotEmpty(reportHeadList)){
					for(ColumnCfg columnCfg:reportHeadList){
						chartHeadText.append(columnCfg.getTitle()).append(",");
					}
				}
				StringBuilder chartDataText = new StringBuilder();
				if(CollectionUtils.isNotEmpty(reportColumnList)){
					for(ColumnCfg columnCfg:reportColumnList){
						chartDataText.append(columnCfg.getTitle()).append(",");
					}
				}
				
				chartMap.put("chartId", chartCfg.getChartId());
				chartMap.put("chartName", chartCfg.getName());
				chartMap.put("chartHead", this.removedEndComma(chartHeadText.toString()));
				chartMap.put("chartHeadHidden", this.removedEndComma(chartHeadText.toString()));
				chartMap.put("chartData", this.removedEndComma(chartDataText.toString()));
				chartMap.put("chartDataHidden", this.removedEndComma(chartDataText.toString()));
			
				reportChart.add(chartMap);
			}
		}
		returnValue.put("reportChart", reportChart);
	}

	/**
	 * 行统计 即行汇总
	 * @param reportBean
	 * @param returnValue
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	private void fillFormSumData(FormReportBean reportBean,Map<String, Object> returnValue) throws BusinessException {
		// Only sum entries of the row type are read. If there are several, summaryWay, its title
		// and classifyValue come from the last one, while the column lists keep growing across all
		// of them. Field columns show "display calc" or "display(title) calc". Other columns show
		// the formula or summary text, plus "(title)" when the title differs.
		ReportCfg reportCfg = reportBean.getReportCfg();
		FormBean form = formManager.getEditingForm();
		java.util.List<com.rentedex.ctp.report.design.po.SumDataCfg> sumDataList = reportCfg.getSumDataList();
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
					// summaryWay must be a CalcOperatorEnum constant name, or Enum.valueOf throws.
					// parseSumData stores the posted value as it is.
					summaryWayTitle = CalcOperatorEnum.valueOf(CalcOperatorEnum.class,summaryWay).getText();
					classifyValue = sumDataCfg.getCode();
					List<ColumnCfg> listcfg = sumDataCfg.getReportColumnList();
					if(!CollectionUtils.isEmpty(listcfg)){
						for(ColumnCfg columnCfg : listcfg){
							sumDatas += columnCfg.getCode()+",";
							sumDataTitles += columnCfg.getTitle()+",";
							field = form.getFieldBeanByName(columnCfg.getCode());
							if(field!=null){
								String calcType = "";
								String newName = "";
								if(!field.getDisplay().equals(columnCfg.getTitle())){
									newName = columnCfg.getTitle();
								}
								//更改后枚举特殊处理
								if(ReportEnums.CalcOperatorOtherEnum.change.getKey().equals(columnCfg.getCalcType())){
									calcType = ReportEnums.CalcOperatorOtherEnum.change.getText();
								}else{
									calcType = CalcOperatorEnum.valueOf(columnCfg.getCalcType()).getText();
								}
								sumDataText += field.getDisplay() + ("".equals(newName)?" ":"(" + newName + ") ") + calcType + ",";
							}else{
								String title = ReportEnums.CalcOperatorOtherEnum.formula.getText();
								if(!ReportEnums.CalcOperatorOtherEnum.formula.getKey().equals(columnCfg.getCode())){
									title = ReportEnums.SummaryColumnEnum.valueOf(columnCfg.getCode()).getText();
								}
								if(!title.equals(columnCfg.getTitle())){
									title += "(" + columnCfg.getTitle() + ")";
								}
								sumDataText += title+",";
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
		returnValue.put("sumDataFieldSetNewTitleHidden", removedEndComma(sumDataTitles));
		returnValue.put("sumDataField", removedEndComma(sumDataText));
		
	}

	/**
	 * 填充自定义表单字段
	 * @param reportBean
	 * @param returnValue
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	private void fillFormCustomReport(FormReportBean reportBean,
			Map<String, Object> returnValue) throws BusinessException {
		// Columns without a table code are system data fields, listed by code with their system
		// label. All others are listed as "table.code", the form parseCustomReport splits on the
		// dot. The owner table is the first column table that matches a non-form table in the
		// query source.
		ReportCfg reportCfg = reportBean.getReportCfg();
		// A bean with no custom-report XML but a non-null delete flag has its XML built here from
		// the column list. saveReportSet gives a flag to every definition it saves.
		List<ColumnCfg> columnCfgList = reportCfg.getCustomReportList();
		//大字段形式处理
		if(reportBean.getCustomReportListXml() == null && reportBean.getReportDefinition().getDeleteFlag() != null){
			//已经修改报表,获取d保存的formBean属性,但没存入到库.里面没有customList.即老表单
			reportBean.setCustomReportListXml(ReportDesignUtils.getCustomReportListXML(columnCfgList));
		}
		StringBuilder searchFieldTitles = new StringBuilder();
		StringBuilder searchFields = new StringBuilder();
		//新版本中保存了他所属表字段。
		String sonTableCode = "";
		if(!CollectionUtils.isEmpty(columnCfgList)){
			for(ColumnCfg columnCfg : columnCfgList){
				if(StringUtil.checkNull(columnCfg.getTableCode())){
					searchFields.append(columnCfg.getCode()+",");
					searchFieldTitles.append(FormulaEnums.SystemDataField.getEnumByKey(columnCfg.getCode()).getText()).append(",");
					continue;
				}
				searchFields.append(columnCfg.getTableCode()).append(".").append(columnCfg.getCode()+",");
				searchFieldTitles.append(columnCfg.getTitle()).append(",");
				if(StringUtil.checkNull(sonTableCode)){
					for(TableCfg table : reportCfg.getQuerySourceCfg().getTableListCfg().getTableList()){
						if(!table.isForm() && table.getCode().equals(columnCfg.getTableCode())){
							sonTableCode = table.getCode();
							break;
						}}}}}
		returnValue.put("searchFieldList", removedEndComma(searchFieldTitles.toString()));
		returnValue.put("searchFieldNameList", removedEndComma(searchFields.toString()));
		returnValue.put("searchFieldListOwnerTable", sonTableCode);
		
	}

	@SuppressWarnings("unchecked")
	private void fillFormShowDetail(FormReportBean reportBean,
		Map<String, Object> returnValue) throws BusinessException {
		// Puts view<i> and showAuth<i> for each form view at position i that has a matching detail
		// config. ccount is the view count minus one, and parseFormShowDetail loops from 0 to
		// ccount inclusive. For example, with three views and only view 1 configured, view1 and
		// showAuth1 are put and ccount is "2".
		ReportCfg reportCfg = reportBean.getReportCfg();
		FormBean form = formManager.getEditingForm();
		List<FormViewBean> formViewList = form.getFormViewList();
		FormShowDetailCfg formshowDetailCfg = reportCfg.getFormShowDetailCfg();
		boolean isEnable = formshowDetailCfg.isEnable();
		List<ShowDetailCfg> showDetailCfgList = formshowDetailCfg.getShowDetailList();
		int count = formViewList.size() -1;
		// When the feature is disabled or either list is empty, no view keys are put, but gent and
		// ccount are still returned.
		if(CollectionUtils.isEmpty(showDetailCfgList)|| CollectionUtils.isEmpty(formViewList)  || !isEnable){
			//nothing
		}else{
			FormViewBean formViewBean = null;
			for (int i = 0; i < formViewList.size(); i++) {
				formViewBean = formViewList.get(i);
				String viewId = formViewBean.getId()
						.toString();
				for (ShowDetailCfg sdc : showDetailCfgList) {
					if(viewId.equals(sdc.getViewId())){
						returnValue.put("view"+i, viewId);
						returnValue.put("showAuth"+i, sdc.getDisplayId());
				}}}}
		returnValue.put("gent", isEnable?"1":"0");
		returnValue.put("ccount", String.valueOf(count));
		
	}
	
	/**
	 * 填充服务条件
	 * @param reportBean
	 * @param returnValue
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	private void fillFormSystemCondition(FormReportBean reportBean,
			Map<String, Object> returnValue
			) throws BusinessException {
		// The stored condition XML is turned into display text. That text is then loaded into a
		// new formula bean to find which sub-table its fields belong to, so the page can show the
		// condition's owner table.
		ReportCfg reportCfg = reportBean.getReportCfg();
		SystemConditionCfg systemConditionCfg = reportCfg.getSystemConditionCfg();
		String systemConditionId = "";
		String systemCondition = "";
		if(!systemConditionCfg.checkNull()){
			systemConditionId = systemConditionCfg.getId().toString();
			systemCondition = getConditionForXml(systemConditionCfg.getFormulaXml());
		}
		returnValue.put("systemConditionId", systemConditionId);
		returnValue.put("systemCondition", systemCondition);
		FormBean form = formManager.getEditingForm();
		FormFormulaBean formulaBean = new FormFormulaBean(form);
		formulaBean.loadFromFormula(systemCondition);
		String tableCode = getFieldCode(form, reportCfg, formulaBean.getFormulaBeanList());
		returnValue.put("systemConditionOwnerTable", tableCode );
	}

	/**
	 * Searches the formula tokens depth first, going into function arguments. It returns the first
	 * sub-table code found, meaning the first query-source table with isForm false whose code
	 * equals a field's owner table. Master-table fields match nothing, because only the master
	 * entry has isForm true. Returns "" when nothing matches.
	 */
	private String getFieldCode(FormBean form, ReportCfg reportCfg,	List<FormulaBaseBean> list) {
		String tableCode = "";
		FormFormulaBean.FormulaBaseBean formulaBase = null;
		for (int i = 0; i < list.size(); i++) {
			formulaBase = list.get(i);
			if(formulaBase instanceof FormFormulaBean.FormulaDataFieldBean){
				FormFormulaBean.FormulaDataFieldBean formulaField = (FormFormulaBean.FormulaDataFieldBean)formulaBase;
				FormFieldBean formField = form.getFieldBeanByName(formulaField.getValue());
				if(formField!=null){
					for(TableCfg table : reportCfg.getQuerySourceCfg().getTableListCfg().getTableList()){
						if(!table.isForm() && table.getCode().equals(formField.getOwnerTableName())){
							tableCode = table.getCode();
							break;
						}		}		}
				if(!StringUtil.checkNull(tableCode)){		return tableCode;		}
			}else if(formulaBase instanceof FormFormulaBean.FormulaFunctionBean){
				FormFormulaBean.FormulaFunctionBean formulaFunction = (FormFormulaBean.FormulaFunctionBean)formulaBase;
				tableCode = getFieldCode(form,reportCfg,formulaFunction.getList());
				if(!StringUtil.checkNull(tableCode)){		return tableCode;		}}
		}
		return tableCode;
		
	}

	/**
	 * The XML's root element is loaded into a formula bean bound to the editing form, and its
	 * display string is returned. XML parse errors and business errors are logged, and "" is
	 * returned.
	 */
	private String getConditionForXml(String formulaXml) {
		String formula = "";
		Document doc = null;
		try {
			doc = DocumentHelper.parseText(formulaXml);
			FormBean form = formManager.getEditingForm();
			FormFormulaBean formulaBean = new FormFormulaBean(form);
			Element formulaElm = doc.getRootElement();
			formulaBean.loadFromXml(formulaElm);
			formula = formulaBean.getFormulaForDisplay();
		} catch (DocumentException e) {
			log.error(formulaXml,e);
		}catch (BusinessException ex){
			log.error(formulaXml,ex);
		}
		return formula;
	}

	/**
	 * 填充输入条件
	 * @param reportBean
	 * @param returnValue
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	private void fillFormUserCondition(FormReportBean reportBean,
			Map<String, Object> returnValue
			) throws BusinessException {
		
		// Works like fillFormSystemCondition and also returns the report's user input fields, as
		// converted by ReportDesignUtils under "userFields".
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
		returnValue.put("userFields", ReportDesignUtils.getFormUserFieldInput(reportCfg.getUserFieldList()));
		FormBean form = formManager.getEditingForm();
		FormFormulaBean formulaBean = new FormFormulaBean(form);
		formulaBean.loadFromFormula(userInputCondition);
		String tableCode = getFieldCode(form, reportCfg, formulaBean.getFormulaBeanList());
		returnValue.put("userConditionOwnerTable", tableCode );
	}

	@Override
	public void reportAuthSave(Map<String, String> paramMap)
			throws BusinessException {
	}

	
	
	/**
	 * Lists the editing form's fields that can be offered for one designer target. For
	 * "setShowDataList", handwriting, attachments, images, documents and map inputs are left out.
	 * For "setCrossColumn" and "setReportHead", the multi-select member, account, department, post
	 * and level inputs are left out as well. Both also drop relation-attribute fields, LONGTEXT
	 * fields, and external-write fields formatted as map marks. Any other type string returns an
	 * empty list.
	 */
	@Override
	public List<FormFieldBean> findFormFields(String type)throws BusinessException {
		FormBean form = formManager.getEditingForm();
        List<FormFieldBean> lstField = form.getAllFieldBeans();
        List<FormFieldBean> returnValue = new ArrayList<FormFieldBean>();
        int len = lstField.size();
        FormFieldBean field = null;
        for (int i=0;i<len;i++){
            field = lstField.get(i);

            FormFieldComEnum itEnum = field.getInputTypeEnum();
            // Fields with no input type are never returned.
            if(itEnum != null){
	        	//含有大字段形式的表, 在报表统计字段,跨表项中,不显示手写签批图,公文,签报,附件,图片,地图
	        	if("setShowDataList".equals(type)){
	        		switch (itEnum) {
	        		case HANDWRITE:
	        		case EXTEND_ATTACHMENT:
	        		case EXTEND_IMAGE:
	        		case EXTEND_DOCUMENT:
	        		case MAP_MARKED:
	        		case MAP_LOCATE:
	        		case MAP_PHOTO:
	        			// This continue goes to the next field in the for loop, not out of the
	        			// switch alone.
	        			continue;
	        		default:
	        			if(!field.isRelationAttField() &&
	        					Enums.FieldType.getEnumByKey(field.getFieldType().toUpperCase()) != Enums.FieldType.LONGTEXT){
			        		// 外部控件的格式为地图标注时不显示
	        				if(field.getInputTypeEnum() == FormFieldComEnum.OUTWRITE) {
	        					if(Strings.isNotBlank(field.getFormatType()) 
	        							&& FormFieldComEnum.MAP_MARKED == FormFieldComEnum.getEnumByKey(field.getFormatType())) {
	        						continue;
	        					}
	        				}
			        		if(field != null){
			        			// A new bean holding only name, display, field type, enum id and
			        			// owner table is returned instead of the form's own field object.
			        			FormFieldBean fieldBean = createFormFieldBean(field.getName(), field.getDisplay(), field.getFieldType(), field.getEnumId(), field.getOwnerTableName());
			        			returnValue.add(fieldBean);	
			        		}else{
			        			returnValue.add(field);
			        		}
	        			}
	        			break;
	        		}
	        	}else if("setCrossColumn".equals(type) || "setReportHead".equals(type)){
	        		switch (itEnum) {
	        		case HANDWRITE:
	        		case EXTEND_MULTI_MEMBER:
	        		case EXTEND_MULTI_ACCOUNT:
	        		case EXTEND_MULTI_DEPARTMENT:
	        		case EXTEND_MULTI_POST:
	        		case EXTEND_MULTI_LEVEL:
	        		case EXTEND_ATTACHMENT:
	        		case EXTEND_IMAGE:
	        		case EXTEND_DOCUMENT:
	        		case MAP_MARKED:
	        		case MAP_LOCATE:
	        		case MAP_PHOTO:
	        			continue;
	        		default:
	        			if(!field.isRelationAttField() &&
	        					Enums.FieldType.getEnumByKey(field.getFieldType().toUpperCase()) != Enums.FieldType.LONGTEXT){
	                 		// 外部控件的格式为地图标注时不显示
			        		if(field.getInputTypeEnum() == FormFieldComEnum.OUTWRITE) {
			        			if(Strings.isNotBlank(field.getFormatType()) 
			        					&& FormFieldComEnum.MAP_MARKED == FormFieldComEnum.getEnumByKey(field.getFormatType())) {
	        						continue;
	        					}
			        		}
			        		if(field != null){
			        			FormFieldBean fieldBean = createFormFieldBean(field.getName(), field.getDisplay(), field.getFieldType(), field.getEnumId(), field.getOwnerTableName());
			        			returnValue.add(fieldBean);	
			        		}else{
			        			returnValue.add(field);
			        		}
	        			}
	        			break;
	        		}
	        	}
        	}
        }
        return returnValue;
	}

	private FormFieldBean createFormFieldBean(String name, String display, String fieldType, long enumId, String ownerTableName) {
		FormFieldBean fieldBean = new FormFieldBean();
		fieldBean.setName(name);
		fieldBean.setDisplay(display);
		fieldBean.setFieldType(fieldType);
		fieldBean.setEnumId(enumId);
		fieldBean.setOwnerTableName(ownerTableName);
		return fieldBean;
	}

	/**
	 * With no argument, the show-data filter is used.
	 */
	@Override
	public List<FormFieldBean> findFormFields() throws BusinessException {
		return findFormFields("setShowDataList");
	}
	
	

	/**
	 * Adds the master table first, named by the form id, coded by its table name, and marked as
	 * the form. When there are sub-tables, one merged "main_id" link is built whose objects are
	 * the master id column and then each sub-table's owner field. For example, master M with
	 * sub-tables S1 and S2 gives tables [M,S1,S2] and link objects [M.id column, S1.owner,
	 * S2.owner]. Everything is appended, so the method expects a fresh ReportCfg.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void parseQuerySource(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		TableCfg tableCfgMaster = new TableCfg();
		FormBean form = formManager.getEditingForm();
		tableCfgMaster.setName(String.valueOf(form.getId()));
		tableCfgMaster.setCode(form.getMasterTableBean().getTableName());
		tableCfgMaster.setForm(true);
		//首先主子表中加入主表信息
		reportCfg.getQuerySourceCfg().setType(DataSourceTypeEnum.dataBase.getValue());
		reportCfg.getQuerySourceCfg().getTableListCfg().setType(LinkOperatorEnum.leftJoin.getValue());
		reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().add(tableCfgMaster);
		
		if(form.getSubTableBean()==null || form.getSubTableBean().isEmpty()){
			return;
		}else{
			TableCfg tableCfgSlave;
			LinkCfg linkCfg = new LinkCfg();
			linkCfg.setTitle("main_id");
			linkCfg.setMerge(true);
			ColumnCfg columnCfgMaster = new ColumnCfg();
			columnCfgMaster.setTableCode(tableCfgMaster.getCode());
			columnCfgMaster.setCode(Enums.MasterTableField.id.getText());
			linkCfg.getObjectList().add(columnCfgMaster);
			//再添加子表
			for (FormTableBean formTableBean : form.getSubTableBean()) {
				tableCfgSlave = new TableCfg();
				tableCfgSlave.setCode(formTableBean.getTableName());
				tableCfgSlave.setForm(false);
				reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().add(tableCfgSlave);
				//关联字段
				ColumnCfg columnCfgSlave = new ColumnCfg();
				columnCfgSlave.setTableCode(formTableBean.getTableName());
				columnCfgSlave.setCode(formTableBean.getOwnerField());
				linkCfg.getObjectList().add(columnCfgSlave);
			}
			reportCfg.getQuerySourceCfg().getLinkList().add(linkCfg);
		}
		
	}

	/**
	 * Sets the i18n property to "false", stores the trimmed name and the description, and copies
	 * deeId and deeName only when they are non-blank. The cross-table flag is only ever switched
	 * on here, when "common" equals "true". If the head config already has it on, it stays on.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void parseProperties(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		Map paramMap = (Map) paramList.get(0);
		reportCfg.getProperties().setProperty("i18n", "false");
		reportCfg.setName(((String) paramMap.get("reportName")).trim());
		reportCfg.setDescription((String) paramMap.get("description"));
		String deeId = ParamUtil.getString(paramMap, "deeId", "");
		if(Strings.isNotBlank(deeId)){
			reportCfg.setDeeId(deeId);
		}
		String deeName = ParamUtil.getString(paramMap, "deeName", "");
		if(Strings.isNotBlank(deeName)){
			reportCfg.setDeeName(deeName);
		}
		reportCfg.setDescription((String) paramMap.get("description"));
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
	 * Builds a new head config that replaces the one from parseProperties, copying over its
	 * cross-table flag. Codes and titles are paired by position. A field whose table lookup throws
	 * is logged and skipped, but index still moves on, so later titles stay paired with their
	 * codes. An empty reportHeads string still splits into one empty entry. The cross column is
	 * added last with type "cross", which fillFormReportHead checks.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void parseReportHead(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		Map paramMap = (Map) paramList.get(0);
		String reportHeads = (String) paramMap.get("reportHeadHidden");
		String reportHeadTitles = (String) paramMap.get("reportHeadNewTitleHidden");
		String reportHeadDateTypes = (String)paramMap.get("reportHeadDateTypeHidden");
		List<String> reportHeadList = Arrays.asList(reportHeads.split(","));
		List<String> reportHeadTitleList = Arrays.asList(reportHeadTitles.split(","));
		// With limit -1, trailing empty date types are kept. For example, heads "a,b" with date
		// types "X," give ["X",""], so b gets an empty date type instead of none.
		List<String> reportHeadDateTypeList = Arrays.asList(reportHeadDateTypes.split(",",-1));
		ReportHeadCfg reportHeadCfg = new ReportHeadCfg(); 
		FormBean form = formManager.getEditingForm();
		boolean isAcrossReport = reportCfg.getReportHeadCfg().isAcrossReport();
		reportHeadCfg.setAcrossReport(isAcrossReport);
		int index = 0;
		String mainTable = getMainTable(reportCfg);
		for(String reportHead : reportHeadList){
			ColumnCfg columnCfg = new ColumnCfg();
			columnCfg.setCode(reportHead);
			columnCfg.setTitle(reportHeadTitleList.get(index));
			try{
				columnCfg.setTableCode(form.getFormTableBeanByFieldName(columnCfg.getCode())!=null?form.getFormTableBeanByFieldName(columnCfg.getCode()).getTableName():mainTable);
			}catch (Exception e) {
				log.error("获取字段Table失败："+columnCfg.getCode(),e);
				index++;
				continue;
			}
			// A date type is applied only when the date list is not longer than the head list and
			// the index falls inside it. Otherwise the column keeps its default date type.
			if(reportHeadDateTypeList.size()>reportHeadList.size() || index>=reportHeadDateTypeList.size()){
				
			}else{
				columnCfg.setDateType(reportHeadDateTypeList.get(index));
			}
			reportHeadCfg.getHeadList().add(columnCfg);
			index++;
		}
		//增加跨行
		if(isAcrossReport){
			ColumnCfg columnCfg = new ColumnCfg();
			String crossColumn = (String) paramMap.get("crossColumnHidden");
			String crossColumnDateType = (String)paramMap.get("crossColumndDateTypeHidden");
			String title = (String)paramMap.get("crossColumn");
			columnCfg.setType("cross");
			columnCfg.setTitle(title);
			columnCfg.setCode(crossColumn);
			columnCfg.setTableCode(form.getFormTableBeanByFieldName(columnCfg.getCode())!=null?form.getFormTableBeanByFieldName(columnCfg.getCode()).getTableName():mainTable);
			columnCfg.setDateType(crossColumnDateType);
			reportHeadCfg.getHeadList().add(columnCfg);
		}
		reportCfg.setReportHeadCfg(reportHeadCfg);
	}

	/**
	 * 获取主表表名
	 * @param reportCfg
	 * @return
	 */
	public String getMainTable(ReportCfg reportCfg) {
		// Returns the code of the last table marked as the form. parseQuerySource adds one such
		// table, the master, so this is the master table code. Returns "" before parseQuerySource
		// has run.
		String mainTable = "";
		List<TableCfg> tableCfgs = reportCfg.getQuerySourceCfg().getTableListCfg().getTableList();
		if(CollectionUtils.isNotEmpty(tableCfgs)){
			for(TableCfg tableCfg : tableCfgs){
				if(tableCfg.isForm()){
					mainTable = tableCfg.getCode();
				}
			} 
			return mainTable;
		}
		return mainTable;
	}

	/**
	 * Rebuilds show-data columns from parallel comma lists indexed by position: titles, calc
	 * types, column types, format types, formulas, enum changes and, for cross-table reports,
	 * cross markers. A blank column type means a form-field column with a table and calc type. Any
	 * other value makes a summary or formula column with an optional format and formula. An empty
	 * showDatas string adds nothing. The " " placeholders written by fillFormShowData keep every
	 * list the same length.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void parseShowData(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		Map paramMap = (Map) paramList.get(0);
		String showDatas = (String) paramMap.get("showDataListHidden");
		String showDataTitles = (String) paramMap.get("showDataListNewTitleHidden");
		String showDataCalcTypes = (String) paramMap.get("showDataListStaticsTypeHidden");
		FormBean form = formManager.getEditingForm();
		if(StringUtil.checkNull(showDatas)){
			// 没有统计字段时不处理
		}else{
			List<String> showDataList = Arrays.asList(showDatas.split(","));
			List<String> showDataTitleList = Arrays.asList(showDataTitles.split(","));
			List<String> showDataCalcTypeList = Arrays.asList(showDataCalcTypes.split(","));
			String[] columntype = ((String)paramMap.get("columntype")).split(",");
			String[] formattype = ((String)paramMap.get("formattype")).split(",");
			String[] formulastr = ((String)paramMap.get("formulastr")).split(",");
			String[] enumchange = ((String)paramMap.get("enumchange")).split(",");
			boolean isCrossSet = reportCfg.getReportHeadCfg().isAcrossReport() && !StringUtil.checkNull(String.valueOf(paramMap.get("crossTypes")));
			//跨表
			String[] crossTypes = null;
			if(isCrossSet){
				// Limit -1 keeps trailing empty markers, so the last column still has an entry
				// when it is not a cross column.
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
				
				// A blank entry or "0" means the column has no enum settings, and its default
				// properties are kept.
				if(StringUtil.checkNull(enumchange[i]) || StringUtil.checkNull(enumchange[i].trim()) || "0".equals(enumchange[i].trim())){
					//nothing
				}else{
					String[] change =enumchange[i].split("&");
				    Properties properties =  new Properties();
				    properties.setProperty("enum_id", change[0]);
				    if(change.length>1){
				    	properties.setProperty("enum_start", change[1]);
					    // "5&s" stores enum_start "s" and enum_end " ". "5&s&e" stores both parts,
					    // and "5" alone stores only enum_id.
					    if(change.length==2){
					    	properties.setProperty("enum_end", " ");
					    } else {
					    	properties.setProperty("enum_end", change[2]);
					    }
				    }
				   
				    columnCfg.setProperties(properties);
				}
				if(StringUtil.checkNull(columntype[i]) || StringUtil.checkNull(columntype[i].trim())){
					columnCfg.setTableCode(form.getFormTableBeanByFieldName(showData)!=null?form.getFormTableBeanByFieldName(showData).getTableName():mainTable);
				    //更改后枚举特殊处理
					if(ReportEnums.CalcOperatorOtherEnum.change.getKey().equals(showDataCalcTypeList.get(i))){
						columnCfg.setCalcType(showDataCalcTypeList.get(i));
					}else{
						// The enum's value is stored rather than the posted name. fillFormShowData
						// later passes this stored value back to CalcOperatorEnum.valueOf.
						columnCfg.setCalcType(CalcOperatorEnum.valueOf(showDataCalcTypeList.get(i)).getValue());
					}
				} else{
					columnCfg.setType(columntype[i].trim());
					if(StringUtil.checkNull(formattype[i]) || StringUtil.checkNull(formattype[i].trim())){
						// do nothing
					}else{
						columnCfg.setFormatType(formattype[i].trim());
					}
					if(StringUtil.checkNull(formulastr[i]) || StringUtil.checkNull(formulastr[i].trim())){
						// do nothing
					}else{
						columnCfg.setFormula(formulastr[i].trim());
					}
				}
				reportCfg.getShowDataList().add(columnCfg);
			}
		}
	}

	@Override
	public void parseFilter(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		
		
	}
	
	/**
	 * Titles and names are paired by position. "t.c" gives table t and code c, and a name with no
	 * dot gives a code only. A name with more than one dot keeps just its first segment as the
	 * code; for example, "a.b.c" gives code "a". An empty title list adds nothing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void parseCustomReport(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		Map paramMap = (Map) paramList.get(0);
		
		String searchFieldTitles = (String)paramMap.get("searchFieldList");
		if(StringUtil.checkNull(searchFieldTitles)){
			return;
		}
		String searchFields = (String)paramMap.get("searchFieldNameList");
		List<String> searchFieldTitleList = Arrays.asList(searchFieldTitles.split(","));
		List<String> searchFieldList = Arrays.asList(searchFields.split(","));
		int index = 0;
		String[] fieldSplit = null;
		for(String searchField : searchFieldList){
			fieldSplit = searchField.split("\\.");
			ColumnCfg columnCfg = new ColumnCfg();
			if(fieldSplit.length == 2){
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
	 * userFields must be a JSON list to be turned into FormUserFieldBeans; any other JSON is
	 * ignored. A non-blank condition is parsed against the editing form and stored both as a judge
	 * string and as XML. It reuses userConditionId, or gets a new id when none is given. A blank
	 * condition stores an empty config, which fillFormUserCondition recognises through checkNull.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void parseUserCondition(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		Map paramMap = (Map) paramList.get(0);
		String userCondition = (String)paramMap.get("userCondition");
		String userConditionId = (String)paramMap.get("userConditionId");
		String userFields = (String)paramMap.get("userFields");
		if (Strings.isNotBlank(userFields)) {
			Object o = JSONUtil.parseJSONString(userFields);
			if (o instanceof List) {
				List<FormUserFieldBean> formUserFieldList = ParamUtil.mapsToBeans((List)o,
						FormUserFieldBean.class, false);
				reportCfg.setUserFieldList4Edit(formUserFieldList);
			}
		}
		if(Strings.isNotBlank(userCondition)){
			FormBean form = formManager.getEditingForm();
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
	 * Uses the show-data list already built by parseShowData and keeps each column whose title
	 * equals any posted title. Columns follow show-data order rather than title order, and a
	 * column matching a title listed twice is added twice. Only one row-type sum config is added.
	 * Its table and code are set only when classifyValue is non-empty.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void parseSumData(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		Map paramMap = (Map) paramList.get(0);
		String summaryWay = (String) paramMap.get("summaryWay");
		String classifyValue = (String) paramMap.get("classifyValue");
		String sumDataTitles = (String) paramMap.get("sumDataFieldSetNewTitleHidden");
		if(sumDataTitles==null || "".equals(sumDataTitles)){
			return;
		}else{
			List<String> sumDataTitleList = Arrays.asList(sumDataTitles.split(","));
			FormBean form = formManager.getEditingForm();
			List<ColumnCfg> listcfg = new ArrayList<ColumnCfg>();
			reportCfg.getShowDataList();
			for (ColumnCfg colCfg : reportCfg.getShowDataList()) {
				for(int i=0;i<sumDataTitleList.size();i++){
					if(colCfg.getTitle().equals(sumDataTitleList.get(i))){
						listcfg.add(colCfg);
					}
				}
			}
			SumDataCfg sumDataCfg = new SumDataCfg();
			sumDataCfg.setCalcType(summaryWay);
			sumDataCfg.setSumType(SumTypeEnum.row.getValue());
			String mainTable = getMainTable(reportCfg);
			if(!StringUtil.checkNull(classifyValue)){
				sumDataCfg.setTableCode(form.getFormTableBeanByFieldName(classifyValue)!=null?form.getFormTableBeanByFieldName(classifyValue).getTableName():mainTable);
				sumDataCfg.setCode(classifyValue);
			}
			sumDataCfg.setReportColumnList(listcfg);
			reportCfg.getSumDataList().add(sumDataCfg);
		}
	
	}

	/**
	 * Looks at every map in the parameter list, not just the first, and skips any map without a
	 * chartName. The first map, which holds the main parameters, therefore becomes a chart only if
	 * it carries a chartName. A given chartId is kept so an existing chart is updated. Head and
	 * data columns carry titles only.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void parseReportChart(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		for(Object object : paramList){
			//遍历数组
			ChartCfg chartCfg;
			if(object instanceof Map){
				Map param = (Map)object;
				//没有名称则跳过
				chartCfg = new ChartCfg();
				String chartName = (String)param.get("chartName");
				if(StringUtil.checkNull(chartName)){
					continue;
				}
				chartCfg.setName(chartName);
				chartCfg.setTitle(chartName);
				String chartId = (String)param.get("chartId");
				if(!StringUtil.checkNull(chartId)){
					//已有的统计图
					chartCfg.setChartId(Long.valueOf(chartId));
				}
				//统计图的统计字段
				String chartHeads = (String)param.get("chartHeadHidden");
				for(String chartHead:chartHeads.split(",")){
					ColumnCfg columnCfg  = new ColumnCfg();
					columnCfg.setTitle(chartHead);
					chartCfg.getReportHeadList().add(columnCfg);
				}
				//统计图的数据字段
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
	 * Works like the condition half of parseUserCondition, but for the system condition and with
	 * no user fields.
	 */
	@SuppressWarnings("unused")
	public void parseSystemCondition(List paramList, ReportCfg reportCfg)
			throws BusinessException {
		Map paramMap = (Map) paramList.get(0);
		String systemCondition = (String)paramMap.get("systemCondition");
		String systemConditionId = (String)paramMap.get("systemConditionId");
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
	
	/**
	 * A non-empty id is parsed, so a non-numeric one throws NumberFormatException. An empty one
	 * gets a new UUIDLong value.
	 */
	private Long setOrCreateId(String conditionId) {
		if(!StringUtil.checkNull(conditionId)){
			return Long.parseLong(conditionId);
		} else {
			return UUIDLong.longUUID();
		}
	}
	
	/**
	 * Delegates with the editing form and no user-field map, and casts the result, which for
	 * FilterCfg.class is always a FilterCfg.
	 */
	public FilterCfg toFilterCfgFromFormFormulaBean(FormFormulaBean formulaBean) throws BusinessException{
		List<FormulaBaseBean> formulaBeanList = formulaBean.getFormulaBeanList();
		return (FilterCfg)parseFormFormula2ReportCfg(formulaBeanList, FilterCfg.class,null);
		
	}
	
    /**
     * Returns null for any target class except FilterCfg and UserConditionListCfg. Walks the
     * tokens in order. Data fields and values become config objects from ReportDesignUtils.
     * Operators become LogicalOperatorEnum entries found by text. A function becomes a ValueCfg
     * holding its name followed by its arguments; for example, name F, user field u and value 3
     * give "F[u]3".
     */
    @Override
    public Object parseFormFormula2ReportCfg(FormBean form, List<FormulaBaseBean> formulaBeanList,
			Class<?> reportCfg, Map<String, FormUserFieldBean> formUserFieldMap) throws BusinessException{
    	FilterCfg filterCfg = null;
		UserConditionListCfg conditionCfg = null;
    	if(FilterCfg.class.equals(reportCfg)){
    		filterCfg = new FilterCfg();
    	}else if(UserConditionListCfg.class.equals(reportCfg)){
    		conditionCfg = new UserConditionListCfg();
    	}else{
    		return null;
    	}
		for(int i=0;i<formulaBeanList.size();i++){
			FormulaBaseBean baseBean = formulaBeanList.get(i);
			if(baseBean instanceof FormulaDataFieldBean){
				Object objCfg = ReportDesignUtils.getReportCfgByFormulaDataFieldBean((FormulaDataFieldBean) baseBean,
						form,formUserFieldMap);
				if(filterCfg != null){
					filterCfg.getObjectList().add(objCfg);
				}else if(conditionCfg != null){
					conditionCfg.getObjectList().add(objCfg);
				}
			}else if(baseBean instanceof FormulaOperationBean){
				String value = ((FormulaOperationBean)baseBean).getValue();
				if(LogicalOperatorEnum.like.getText().equals(value) || LogicalOperatorEnum.notLike.getText().equals(value)){
					// like and notLike expect a fixed layout: the operands are the tokens two and
					// four places after the operator, each converted on its own. For an operator
					// at position 0, positions 2 and 4 become operands, positions 1, 3 and 5 are
					// passed over, and the loop goes on at 6. Fewer tokens make subList throw.
					Object cfg1 = parseFormFormula2ReportCfg(form,formulaBeanList.subList(i+2, i+3),reportCfg,formUserFieldMap);
					Object cfg2 = parseFormFormula2ReportCfg(form,formulaBeanList.subList(i+4, i+5),reportCfg,formUserFieldMap);
					if(filterCfg != null){
						filterCfg.getObjectList().add(((FilterCfg) cfg1).getObjectList().get(0));
						filterCfg.getObjectList().add(LogicalOperatorEnum.getByText(value));
						filterCfg.getObjectList().add(((FilterCfg) cfg2).getObjectList().get(0));
					}else if(conditionCfg != null){
						conditionCfg.getObjectList().add(((UserConditionListCfg) cfg1).getObjectList().get(0));
						conditionCfg.getObjectList().add(LogicalOperatorEnum.getByText(value));
						conditionCfg.getObjectList().add(((UserConditionListCfg) cfg2).getObjectList().get(0));
					}
					// Together with the loop's own increment, this moves i six places past the
					// operator.
					i=i+5;
				}else{
					if(filterCfg != null){
						filterCfg.getObjectList().add(LogicalOperatorEnum.getByText(value));
					}else if(conditionCfg != null){
						conditionCfg.getObjectList().add(LogicalOperatorEnum.getByText(value));
					}
				}
			}else if(baseBean instanceof FormulaValueBean){
				if(filterCfg != null){
					filterCfg.getObjectList().add(ReportDesignUtils.getvalueCfgByFormulaValueBean((FormulaValueBean) baseBean, form));
				}else if(conditionCfg != null){
					conditionCfg.getObjectList().add(ReportDesignUtils.getvalueCfgByFormulaValueBean((FormulaValueBean) baseBean, form));
				}
			}else if(baseBean instanceof FormulaFunctionBean){
				ValueCfg valueCfg = new ValueCfg();
				StringBuilder value = new StringBuilder();
				value.append(((FormulaFunctionBean) baseBean).getName());
				for(Object obj:((FormulaFunctionBean) baseBean).getList()){
					if(obj instanceof FormulaOperationBean){
						value.append(((FormulaOperationBean) obj).getDisplay());
					}else if(obj instanceof FormulaValueBean){
						value.append(((FormulaValueBean) obj).getValue());
					}else if(obj instanceof FormulaDataFieldBean){
						if("user".equals(((FormulaDataFieldBean) obj).getType())){
							value.append("["+((FormulaDataFieldBean) obj).getValue()+"]");
						}else{
							value.append(((FormulaDataFieldBean) obj).getValue());
						}
						
					}
				}
				valueCfg.setValue(value.toString());
				if(filterCfg != null){
					filterCfg.getObjectList().add(valueCfg);
				}else if(conditionCfg != null){
					conditionCfg.getObjectList().add(valueCfg);
				}
					
			}
		}
		if(filterCfg != null){
			return filterCfg;
		}else if(conditionCfg != null){
			return conditionCfg;
		}
		return null;
	}
    
	/**
	 * Same conversion, using the editing form.
	 */
	public Object parseFormFormula2ReportCfg(List<FormulaBaseBean> formulaBeanList,
			Class<?> reportCfg, Map<String, FormUserFieldBean> formUserFieldMap) throws BusinessException{
		FormBean form = formManager.getEditingForm();
		return parseFormFormula2ReportCfg(form,formulaBeanList, reportCfg,formUserFieldMap);
	}
	
	/**
	 * A FilterCfg-only version of the walk above with no user-field map. Data fields, operators,
	 * including the like and notLike layout, and values are converted. Function tokens and any
	 * other kind add nothing.
	 */
	public FilterCfg toFilterCfgFromFormFormulaBean(List<FormulaBaseBean> formulaBeanList) throws BusinessException{
		FilterCfg filterCfg = new FilterCfg();
		FormBean form = formManager.getEditingForm();
		for(int i=0;i<formulaBeanList.size();i++){
			FormulaBaseBean baseBean = formulaBeanList.get(i);
			if(baseBean instanceof FormulaDataFieldBean){
				filterCfg.getObjectList().add(ReportDesignUtils.getReportCfgByFormulaDataFieldBean((FormulaDataFieldBean) baseBean,
						form,null));
			}else if(baseBean instanceof FormulaOperationBean){
				String value = ((FormulaOperationBean)baseBean).getValue();
				if(LogicalOperatorEnum.like.getText().equals(value) || LogicalOperatorEnum.notLike.getText().equals(value)){
					filterCfg.getObjectList().add(this.toFilterCfgFromFormFormulaBean(formulaBeanList.subList(i+2, i+3)).getObjectList().get(0));
					filterCfg.getObjectList().add(LogicalOperatorEnum.getByText(value));
					filterCfg.getObjectList().add(this.toFilterCfgFromFormFormulaBean(formulaBeanList.subList(i+4, i+5)).getObjectList().get(0));
					i=i+5;
				}else{
					filterCfg.getObjectList().add(LogicalOperatorEnum.getByText(value));
				}
			}else if(baseBean instanceof FormulaValueBean){
				filterCfg.getObjectList().add(ReportDesignUtils.getvalueCfgByFormulaValueBean((FormulaValueBean) baseBean, form));
			}
		}
		return filterCfg;
		
	}
	
	@SuppressWarnings("unused")
	private String getFieldDisplay(String name) {
		String fieldName =null;
		String shortName = "";
		FormBean form = formManager.getEditingForm();
		if(name.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())!=-1){
			shortName = name.substring(0, name.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey()));
			fieldName = name.substring(name.indexOf(FormulaEnums.FormulaExtendSymbol.dot.getKey())+1);
			shortName = shortName+FormulaEnums.FormulaExtendSymbol.dot.getKey();
		}else{
			fieldName = name;
		}
		Map formFieldMap = form.getAllFieldNameMap();
		String fdisplay = (String)formFieldMap.get(fieldName);
		if(Strings.isBlank(fdisplay)){
			fdisplay = FormulaEnums.SystemDataField.getEnumByKey(fieldName).getText();
		}
		return shortName+fdisplay;
	}

	@SuppressWarnings("unused")
	private String findTitle(List<String> valueList,List<String>titleList,String value){
		// Returns the title at the last position whose value matches. Lists of different sizes, or
		// no match, give "".
		String returnValue = "";
		int valueListSize = valueList.size();
		int titleListSize = titleList.size();
		if(valueListSize==titleListSize){
			for (int i = 0; i < valueListSize; i++) {
				if(value.equals(valueList.get(i))){
					returnValue = titleList.get(i);
				}
			}
			return returnValue;
		}else{
			return returnValue;
		}
		
	}
	
	private String findValue(List<ColumnCfg> list,String title){
		// Returns the code of the first column with the given title, or "" when none has it.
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

	/**
	 * gent "1" turns the feature on, and anything else turns it off. One ShowDetailCfg is made for
	 * each index from 0 to ccount inclusive. A missing view<i> gives empty view and display ids,
	 * so list positions still match view positions. For example, ccount "2" with only view1 set
	 * gives ["", view1, ""].
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void parseFormShowDetail(List paramList, ReportCfg reportCfg) throws BusinessException {

		Map paramMap = (Map) paramList.get(0);
		FormShowDetailCfg formshowDetailCfg  = new FormShowDetailCfg();
		if("1".equals(paramMap.get("gent"))){
			formshowDetailCfg.setEnable(true);
		}else{
			formshowDetailCfg.setEnable(false);
		}
		List<ShowDetailCfg> list = new ArrayList<ShowDetailCfg>();
		int res = Integer.parseInt(paramMap.get("ccount").toString().trim());
		for (int i = 0; i <= res; i++) {
			ShowDetailCfg cfg = new ShowDetailCfg();
			if(paramMap.get("view"+i)!=null){
				cfg.setViewId(paramMap.get("view"+i).toString());
				cfg.setDisplayId(paramMap.get("showAuth"+i).toString());
				list.add(cfg);
			}else{
				cfg.setViewId("");  //区分是否存在 视图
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

		// Does nothing when the id list is empty or enable is null.
		if(!CollectionUtils.isEmpty(formIds) && enable!=null) {
			reportDefinitionDao.updateReportUseFlagByFormIds(formIds, enable);
		}
		
	}

	@Override
	public String findCondtionsOwnerTableName(String condition,String type) throws BusinessException {
		FormBean form = formManager.getEditingForm();
		FormFormulaBean formulaBean = new FormFormulaBean(form);
		String returnValue = "";
		String returnType = "1";
		String returnName = "";
		String temp = "";
		if(Strings.isNotBlank(condition)){
			// Only the next statement depends on this if. For other types, no formula is loaded
			// into the bean before its token list is read.
			if("userConditionSet".equals(type) || "systemConditionSet".equals(type))
				formulaBean.loadFromFormula(condition);
			List<FormulaBaseBean> formulaBeanList = formulaBean.getFormulaBeanList();
			for(int i=0;i<formulaBeanList.size();i++){
				FormulaBaseBean baseBean = formulaBeanList.get(i);
				if(baseBean instanceof FormulaDataFieldBean){
					
					FormulaDataFieldBean dataFieldBean = (FormulaDataFieldBean) baseBean;
					String fieldType = dataFieldBean.getType();
					String fieldValue = dataFieldBean.getValue();
					if(FormulaEnums.DataFieldType.form.getKey().equals(fieldType)){
						
						FormFieldBean formField = form.getFieldBeanByName(fieldValue);	
						FormTableBean formTable = form.getFormTableBeanByFieldName(fieldValue);
						if(formField !=null && formTable != null && !formTable.isMainTable()){
							String tableName = formTable.getTableName();
							if("".equals(temp)){
								temp = tableName;
							}else{
								if(!tableName.equals(temp)){
									returnType = "0";
									// A top-level mismatch stops the whole scan.
									break;
								}
							}
							returnValue = formTable.getTableName();
							returnName  = formField.getDisplay();
						}					
						
					}				
				}else if(baseBean instanceof FormulaFunctionBean){
					FormulaFunctionBean formulaFieldBean = (FormulaFunctionBean)baseBean;
					
					for(FormulaBaseBean formulaBase : formulaFieldBean.getList()) {
						
						
						if(formulaBase instanceof FormulaDataFieldBean) {
							FormulaDataFieldBean formulaDataFieldBean = (FormulaDataFieldBean) formulaBase;
							if(FormulaEnums.DataFieldType.form.getKey().equals(formulaDataFieldBean.getType())){
								FormFieldBean formField = form.getFieldBeanByName(formulaDataFieldBean.getValue());	
								FormTableBean formTable = form.getFormTableBeanByFieldName(formulaDataFieldBean.getValue());
								if(formField !=null && formTable != null && !formTable.isMainTable()){
									String tableName = formTable.getTableName();
									if("".equals(temp)){
										temp = tableName;
									}else{
										if(!tableName.equals(temp)){
											returnType = "0";
											// This break only leaves the current function's
											// arguments. Scanning goes on with later tokens, which
											// may still change value and name even after status
											// has become "0".
											break;
										}
									}
									returnValue = formTable.getTableName();
									returnName  = formField.getDisplay();
									break;
								}					
							}
						}
					}
				}
			}
			
		}
		return "{'status':'"+returnType+"','value':'"+returnValue+"','name':'" + returnName + "'}";
	}
	
}
