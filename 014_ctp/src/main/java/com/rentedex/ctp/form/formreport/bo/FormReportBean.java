/*
 * Holds one report definition together with its parsed configuration and access grants, and
 * carries the operations that edit them as a unit. The constructor parses the definition's
 * reportInfo XML into reportCfg. The update methods change reportCfg and then call cfgToDefinition
 * so that the definition's XML matches again. saveAsNewReport rewrites the definition and its
 * grants in place as a copy bound to another form. The two redirect methods work as a pair:
 * convertFormReportBean2Redirect tags each condition or grant problem with a secondReference, and
 * updateRedirectFormReportBean dispatches on that same tag to apply the replacement. clone
 * produces a copy whose definition, grants and parsed configuration are separate from the
 * original.
 */
package com.rentedex.ctp.form.formreport.bo;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgTeam;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.report.auth.vo.ReportAuthBean;
import com.rentedex.ctp.report.design.enums.ReportEnums;
import com.rentedex.ctp.report.design.manager.DesignManager;
import com.rentedex.ctp.report.design.po.ChartCfg;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.design.po.ReportHeadCfg;
import com.rentedex.ctp.report.design.po.SumDataCfg;
import com.rentedex.ctp.report.design.po.SystemConditionCfg;
import com.rentedex.ctp.report.design.po.UserInputConditionCfg;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormReportBean extends BasePO{

	private final Log LOGGER = LogFactory.getLog(FormReportBean.class);
	private static final long serialVersionUID = 3250186906870031401L;
	
	/**
	 * The reportInfo XML held here is the stored form of reportCfg; code that edits reportCfg must
	 * call cfgToDefinition, or the saved XML keeps the old settings.
	 */
	protected ReportDefinition reportDefinition = new ReportDefinition();	//统计基本信息
	protected ReportSave reportSave;		//另存信息
	protected List<ReportAuth> reportAuthList = new ArrayList<ReportAuth>();	//统计授权信息
	/**
	 * Starts as an empty configuration, so getters never return null unless a caller sets null;
	 * the constructor fills it from the definition's XML.
	 */
	protected ReportCfg reportCfg = new ReportCfg();	//统计的配置信息
	protected List<FormUserFieldBean> userFieldList = new ArrayList<FormUserFieldBean>();	//常用分类字段
	protected String customReportListXml; //当前统计的自定义列信息，xml形式
	
	
	public ReportDefinition getReportDefinition() {
		return reportDefinition;
	}


	/**
	 * A parse failure is caught and logged, so the bean is still built. In that case reportCfg
	 * keeps whatever the failed load left in it, and userFieldList stays the empty list.
	 */
	public FormReportBean(ReportDefinition reportDefinition,
			List<ReportAuth> reportAuthList) {
		this.reportDefinition = reportDefinition;
		this.reportAuthList = reportAuthList;
		//加载xml配置到reportCfg中去
		try{
			reportCfg.loadFromXML(this.reportDefinition.getReportInfo());
			userFieldList = reportCfg.getUserFieldList();
		}catch(Exception e){
			LOGGER.error("#formreport#统计XML转ReportCfg失败,xml:"+reportDefinition.getReportInfo(),e);
		}
	}


	public FormReportBean() {
	}
	/**
	 * 判断该字段是否出现在统计汇总中☆☆☆
	 * 1、字段被选择在统计汇总中出现
	 * 2、字段被作为可改变内容列，而被统计在内。
	 * @param fieldBean
	 * @return
	 */
	public boolean isInReport(final FormFieldBean fieldBean,final Integer ... include){
		//如果该统计已被删除，那么不用统计此字段；
		if(ReportDefinition.DELETE_FLAG_DELETE.equals(reportDefinition.getDeleteFlag())){
			return false;
		}
		// Two independent tests. The first asks the configuration whether the bare field name is
		// selected, with include passed through as a filter. The second builds the qualified key,
		// for example table "t1" and field "f1" give "t1.f1", and looks for it among the change
		// columns. A null table name becomes the text "null".
		boolean setReport = reportCfg.isInReport(fieldBean.getName(),include);
		boolean setChange = this.checkFieldSetChange(
				new StringBuilder(String.valueOf(fieldBean.getOwnerTableName())).append(".").append(fieldBean.getName()).toString()
				);
		// The field counts as soon as either test is true; it is false only when both are false.
		if(!setReport && !setChange){
			return false;
		}else{
			return true;
		}
	}
	/** 判断该字段是否被选择在统计汇总中 */
	public boolean isInReport(final FormFieldBean fieldBean){
		// Unlike the variadic overload, this does not check the delete flag or the change columns;
		// only the configuration's own selection decides.
		return reportCfg.isInReport(fieldBean.getName());
	}
	public void setReportDefinition(ReportDefinition reportDefinition) {
		this.reportDefinition = reportDefinition;
	}
	public ReportCfg getReportCfg() {
		return reportCfg;
	}
	public void setReportCfg(ReportCfg reportCfg) {
		this.reportCfg = reportCfg;
	}
	public List<ReportAuth> getReportAuthList() {
		return reportAuthList;
	}
	public void setReportAuthList(List<ReportAuth> reportAuthList) {
		this.reportAuthList = reportAuthList;
	} 
	
	
	public String getCustomReportListXml() {
		return customReportListXml;
	}


	public void setCustomReportListXml(String customReportListXml) {
		this.customReportListXml = customReportListXml;
	}


	/**表单统计另存为**/
	public Object saveAsNewReport(Long formId,String reportName,Map<String,String> mapTables,Map<String,Object> otherParams){
		
		//一、赋予统计定义新ID以及reportCfg的Name
		reportDefinition.setNewId();
		// The new ID is read after setNewId, so the grants below are linked to the copy and not to
		// the source report.
		Long newReportId = reportDefinition.getId();
		String definitionXML = reportDefinition.getReportInfo();
		// Works on a local ReportCfg only to rename it. The field reportCfg is not updated, so
		// only the definition XML carries the new name.
		ReportCfg reportCfg = new ReportCfg();	
		try{
			reportCfg.loadFromXML(definitionXML);						//把xml转换为统计的配置对象ReportCfg
			reportCfg.setName(reportName);		
			definitionXML = reportCfg.toXMLString();
		}catch(Exception e){
			LOGGER.error("#formreport#统计XML转ReportCfg失败,xml:"+reportDefinition.getReportInfo(),e);
		}
		
		//二、处理其他信息
		//去掉<Report>之前的内容
		String xmlStart = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		// indexOf returns -1 when "<Report>" is absent, and substring then throws
		// StringIndexOutOfBoundsException. When the tag is present, everything before it is cut,
		// including the XML declaration, which is added back when reportInfo is set.
		definitionXML = definitionXML.substring(definitionXML.indexOf("<Report>"), definitionXML.length());
		//处理基础表信息
		definitionXML = definitionXML.replaceAll(String.valueOf(reportDefinition.getFormId()), String.valueOf(formId));
		//处理所有主表从表信息
		if(MapUtils.isNotEmpty(mapTables)){
			Set<Map.Entry<String,String>> entrySet = mapTables.entrySet();
			for(Map.Entry<String,String> entry:entrySet){
				definitionXML = definitionXML.replaceAll(entry.getKey(), entry.getValue());
			}
		}
		//处理有权限的行和列信息
		if(MapUtils.isNotEmpty(otherParams)){
			// Whenever otherParams is non-empty it must contain an "auth" map; a missing entry
			// gives a null map and a NullPointerException in the loop.
			Map<String,String> authMap = (Map<String,String>)otherParams.get("auth");
			for(Map.Entry<String,String> auth:authMap.entrySet()){
				// Each key and value must have the form "viewId.displayId", split on a literal
				// dot. For example, key "11.22" with value "33.44" first replaces "11" with "33"
				// and then "22" with "44". A key with no dot throws
				// ArrayIndexOutOfBoundsException.
				String keyViewId = auth.getKey().split("[.]")[0];
				String valueViewId = auth.getValue().split("[.]")[0];
				definitionXML = definitionXML.replaceAll(keyViewId, valueViewId);
				
				String keyDisplayId = auth.getKey().split("[.]")[1];
				String valueDisplayId = auth.getValue().split("[.]")[1];
				definitionXML = definitionXML.replaceAll(keyDisplayId, valueDisplayId);
			}
		}
		reportDefinition.setReportInfo(xmlStart+definitionXML);	
		//填基础信息相关
		reportDefinition.setName(reportName);
		reportDefinition.setFormId(formId);	
		
		//三、另存统计授权，重新生成ID
		if(CollectionUtils.isNotEmpty(reportAuthList)){	
			Long newReportAuthId = null;
			// Each grant gets a new ID, points at the new report, records the current user as
			// creator and clears the update fields. Each of its details is then re-linked to the
			// parent's new ID, which is why newReportAuthId is read after setNewId.
			for (ReportAuth reportAuth : reportAuthList) {
				reportAuth.setNewId();
				reportAuth.setReportId(newReportId);
				reportAuth.setCreateUser(AppContext.currentUserId());
				reportAuth.setCreateDate(new Date());
				reportAuth.setUpdateDate(null);
				reportAuth.setUpdateUser(null);
				newReportAuthId = reportAuth.getId();
				if(CollectionUtils.isNotEmpty(reportAuth.getReportAuthDetail())){	
					for (ReportAuthDetail reportAuthDetail : reportAuth.getReportAuthDetail()) {
						reportAuthDetail.setNewId();
						reportAuthDetail.setReportAuthId(newReportAuthId);
					}
				}
				
			}
			
		}
		// Returns this same bean, now changed; the source definition's values are overwritten, not
		// copied.
		return this;
	}
	
	
	/**根据跳转BEAN封装reportBean**/
    public void updateRedirectFormReportBean(Map<String,Object> map,FormBean formBean){
    	// The map must contain "secondReference", and each branch reads its other keys through
    	// toString(), so a missing key throws NullPointerException.
    	String secondReference = map.get("secondReference").toString();
    	//统计授权的更新
    	if("FormModuleAuth".equals(secondReference)){
    		String newValue = map.get("newValue").toString();
    		String value4System = map.get("value4System").toString();
    		String value4Show = map.get("value4Show").toString();
    		//没有操作的时候不做什么操作
    		this.setReportAuthList(null);
    		if("".equals(value4Show)) return;
    		
    		String queryAuthsId = null;
    		
    		// An empty newValue means no replacement was chosen, so the grants are rebuilt from
    		// the current system value.
    		if("".equals(newValue)){
    			queryAuthsId = value4System;
    		}else{
    			queryAuthsId = newValue;
    		}
    		
    		//构造授权
    		List<ReportAuthDetail> details = new ArrayList<ReportAuthDetail>();
    		ReportAuthDetail detail = null;
    		// A comma-separated list of organization strings. Blank entries are skipped, so "a,,b"
    		// yields two details, each filled by ReportUtils.parseOrgString2AuthDetail.
    		String[] orgs =  queryAuthsId.split(",");
    		for (String org : orgs) {
    			if(!StringUtil.checkNull(org)){
    				detail = new ReportAuthDetail();
    				details.add(detail);
    				ReportUtils.parseOrgString2AuthDetail(detail, org);
    			}
    		}
    		
    		List<ReportAuth> reportAuthList = new ArrayList<ReportAuth>();
    		// All details go under one new ReportAuth with no report ID set here; any earlier
    		// split into several grant records is not kept.
    		ReportAuth reportAuth = new ReportAuth();
    		reportAuth.setReportAuthDetail(details);
    		reportAuthList.add(reportAuth);
    		
    		this.setReportAuthList(reportAuthList);
    		return ;
    	}
    	
    	//统计系统条件
    	if("SystemCondition".equals(secondReference)){
    		// Proceeds when nothing is shown or when a new value is given. It skips only when
    		// value4Show has text and newValue is blank; for example, value4Show "x" with newValue
    		// "" changes nothing.
    		if(!StringUtils.isNotBlank(map.get("value4Show").toString()) || !StringUtils.isBlank(map.get("newValue").toString())){
    			SystemConditionCfg systemConditionCfg = this.getReportCfg().getSystemConditionCfg();
    			FormFormulaBean formulaBean = new FormFormulaBean(formBean);
    			try {
					// A load failure is logged and the update is skipped, so the stored condition
					// is kept.
					formulaBean.loadFromXml(systemConditionCfg.getFormulaXml());
				} catch (BusinessException e) {
					LOGGER.error("系统条件加载出错",e);
					return;
				}
				// Replaces the value4System reference in the formula with newValue. The formula
				// string and its XML are then both written back so that the two forms agree.
				formulaBean.updateFormula4Bizrdirect(map.get("value4System").toString(), map.get("newValue").toString());
				systemConditionCfg.setFormulaStr(formulaBean.getFormulaForGroove4Judge());
				systemConditionCfg.setFormulaXml(formulaBean.getXmlString(0));
				this.getReportCfg().setSystemConditionCfg(systemConditionCfg);
				// Writes the changed configuration into the definition's XML; without this, saving
				// the definition would drop the change.
				this.getReportDefinition().cfgToDefinition(this.getReportCfg());
    		}
    		return ;
    	}
    	
    	//用户输入条件
    	if("UserCondition".equals(secondReference)){
    		// Same rule as the system-condition branch: the update is skipped only when something
    		// is shown and no new value is given.
    		if(!StringUtils.isNotBlank(map.get("value4Show").toString()) || !StringUtils.isBlank(map.get("newValue").toString())){
    			UserInputConditionCfg userInputConditionCfg = this.getReportCfg().getUserInputConditionCfg();
    			FormFormulaBean formulaBean = new FormFormulaBean(formBean);
    			try {
					formulaBean.loadFromXml(userInputConditionCfg.getFormulaXml());
				} catch (BusinessException e) {
					LOGGER.error("用户输入条件加载出错",e);
					return;
				}
				formulaBean.updateFormula4Bizrdirect(map.get("value4System").toString(), map.get("newValue").toString());
				userInputConditionCfg.setFormulaStr(formulaBean.getFormulaForGroove4Judge());
				userInputConditionCfg.setFormulaXml(formulaBean.getXmlString(0));
				this.getReportCfg().setUserInputConditionCfg(userInputConditionCfg);
				this.getReportDefinition().cfgToDefinition(this.getReportCfg());
    		}
    		return ;
    	}
    	
    	//其他条件暂不做处理☆☆☆
    }
	
	/** 	通过system信息转换为show的重定向信息。	**/
	public List<FormValidateResultBean> convertFormReportBean2Redirect(FormBean formBean)throws BusinessException{
		
		// Entries are added in a fixed order: system-condition results, then user-condition
		// results, then at most one grant entry.
		List<FormValidateResultBean> validateBeanList = new ArrayList<FormValidateResultBean>();					//校验结果列表
		Long reportId = this.getReportDefinition().getId();															//ID
		String reportName = this.getReportDefinition().getName();													//NAME
		List<FormulaValidateResultBean> formulaList =null;															//公式校验结果
		FormValidateResultBean validateBean =null;																	//单条校验结果
		
		//系统统计条件
		SystemConditionCfg systemConditionCfg = reportCfg.getSystemConditionCfg();
		// A condition is checked only when its formula XML is non-empty. A load or validation
		// failure propagates as BusinessException.
		if(!StringUtil.checkNull(systemConditionCfg.getFormulaXml())){
			FormFormulaBean formulaBean = new FormFormulaBean(formBean);
			formulaBean.loadFromXml(systemConditionCfg.getFormulaXml());
			formulaList = formulaBean.validateFormula4BizRedirect();
			for (FormulaValidateResultBean formulaValidateResultBean : formulaList) {
				validateBean = new FormValidateResultBean();
				validateBean.setResultBean(formulaValidateResultBean);
				validateBean.setLocation4System(reportId.toString());
	  			validateBean.setLocation4Show(new StringBuilder(String.valueOf(reportName)).append("--系统统计条件").toString());
				validateBean.setFirstReference(reportId.toString());
	  			// "SystemCondition", "UserCondition" and "FormModuleAuth" are the same tags that
	  			// updateRedirectFormReportBean dispatches on when the chosen replacement comes
	  			// back.
	  			validateBean.setSecondReference("SystemCondition");
	  			validateBeanList.add(validateBean);
			}
		}
		//用户输入条件
		UserInputConditionCfg userInputConditionCfg = reportCfg.getUserInputConditionCfg();
		if(!StringUtil.checkNull(userInputConditionCfg.getFormulaXml())){
			FormFormulaBean formulaBean = new FormFormulaBean(formBean);
			formulaBean.loadFromXml(userInputConditionCfg.getFormulaXml());
			formulaList = formulaBean.validateFormula4BizRedirect();
			for (FormulaValidateResultBean formulaValidateResultBean : formulaList) {
				validateBean = new FormValidateResultBean();
				validateBean.setResultBean(formulaValidateResultBean);
				validateBean.setLocation4System(reportId.toString());
	  			validateBean.setLocation4Show(new StringBuilder(String.valueOf(reportName)).append("--用户输入条件").toString());
				validateBean.setFirstReference(reportId.toString());
	  			validateBean.setSecondReference("UserCondition");
	  			validateBeanList.add(validateBean);
			}
		}
		//权限的解析放在最后。
		List<ReportAuth> reportAuthList =this.getReportAuthList();
		if(CollectionUtils.isNotEmpty(reportAuthList)){
			// Only the first grant record and its details are turned into the shown names and the
			// IDs.
			ReportAuthBean  authBean = ReportUtils.fillReportAuthBeanByPersons(this.getReportAuthList().get(0), this.getReportAuthList().get(0).getReportAuthDetail());
			validateBean = new FormValidateResultBean();
			
			validateBean.setLocation4Show(new StringBuilder(String.valueOf(reportName)).append("--统计授权").toString());
  			// The grant entry has no system location; the report ID in firstReference identifies
  			// it.
  			validateBean.setLocation4System("");
			validateBean.setFirstReference(reportId.toString());
  			validateBean.setSecondReference("FormModuleAuth");
  			validateBean.setValue4System(authBean.getPersonsNameId());
  			validateBean.setValue4Show(authBean.getPersonsName());
  			validateBean.setJsFunction("redirectAuth(this)");
  			validateBean.setAllowRedirect(true);
  			//不检查授权对象是否失效
  			validateBean.setNeedRedirect(false);
  			// The grant entry can be redirected but not cleared.
  			validateBean.setAllowClear(false);
  			validateBeanList.add(validateBean);
  		}
		return validateBeanList;
	}
	
	/**
	 * Marks validateBean as needing a redirect when a grant has no detail list, or when any detail
	 * names an organization entity that OrgManager cannot find. Detail values must be numeric IDs,
	 * or Long.valueOf throws NumberFormatException.
	 */
	private void fillNeedRedirect(FormValidateResultBean validateBean,List<ReportAuth> reportAuthList) throws NumberFormatException, BusinessException{
		for (ReportAuth reportAuth : reportAuthList){
			if(reportAuth.getReportAuthDetail() ==null) {
				validateBean.setNeedRedirect(true);
				break;
			}
			boolean  isNeedRedirect = false;
			List<ReportAuthDetail> reportAuthDetailList = reportAuth.getReportAuthDetail();
			OrgManager orgManager =  (OrgManager)AppContext.getBean("orgManager");
			V3xOrgMember mem =null;
			V3xOrgDepartment dep = null;
			V3xOrgAccount account = null;
			V3xOrgPost post = null;
			V3xOrgLevel level = null;
			V3xOrgTeam team = null;
			
			for (ReportAuthDetail reportDetail : reportAuthDetailList) {
				// valueType is compared with the ordinal of each ORGENT_TYPE constant. A type not
				// listed here is never checked and never triggers a redirect.
				if(reportDetail.getValueType().equals(OrgConstants.ORGENT_TYPE.Member.ordinal())){
					mem = orgManager.getMemberById(Long.valueOf(reportDetail.getValue().toString()));
					if(mem==null )  isNeedRedirect = true;
				}else if(reportDetail.getValueType().equals(OrgConstants.ORGENT_TYPE.Department.ordinal())){
					dep = orgManager.getDepartmentById(Long.valueOf(reportDetail.getValue().toString()));
					if(dep==null ) isNeedRedirect = true;
				}else if(reportDetail.getValueType().equals(OrgConstants.ORGENT_TYPE.Account.ordinal())){
					account = orgManager.getAccountById(Long.valueOf(reportDetail.getValue().toString()));
					if(account==null ) isNeedRedirect = true;
				}else if(reportDetail.getValueType().equals(OrgConstants.ORGENT_TYPE.Post.ordinal())){
					post = orgManager.getPostById(Long.valueOf(reportDetail.getValue().toString()));
					if(post==null ) isNeedRedirect = true;
				}else if(reportDetail.getValueType().equals(OrgConstants.ORGENT_TYPE.Level.ordinal())){
					level = orgManager.getLevelById(Long.valueOf(reportDetail.getValue().toString()));
					if(level==null ) isNeedRedirect = true;
				}else if(reportDetail.getValueType().equals(OrgConstants.ORGENT_TYPE.Team.ordinal())){
					team = orgManager.getTeamById(Long.valueOf(reportDetail.getValue().toString()));
					if(team==null ) isNeedRedirect = true;
				}
				// The first missing entity ends the scan of this grant's details; the outer loop
				// still goes on to the next grant.
				if(isNeedRedirect) {
					validateBean.setNeedRedirect(isNeedRedirect);
					break;
				}
			}
			
			boolean isOut = false;
			if(isOut) break;
		}
	}
	
	
	@Override
	public Object clone() throws CloneNotSupportedException {
			// super.clone copies field references only. The definition, grant list and
			// configuration are then replaced with separate objects, while userFieldList and
			// reportSave stay shared with the original.
			FormReportBean cloneBean=(FormReportBean)super.clone();
			try {
				ReportDefinition cloneReportDefinition=(ReportDefinition)this.reportDefinition.clone();
				cloneBean.setReportDefinition(cloneReportDefinition);
				if(!CollectionUtils.isEmpty(reportAuthList)){
					List<ReportAuth> cloneAuthList = new ArrayList<ReportAuth>();
					for(ReportAuth reportAuth:reportAuthList){
						cloneAuthList.add((ReportAuth)reportAuth.clone());
					}
					cloneBean.setReportAuthList(cloneAuthList);
				}else{
					cloneBean.setReportAuthList(new ArrayList<ReportAuth>());
				}
				DesignManager reportDesignManager = (DesignManager)AppContext.getBean("reportDesignManager");
				// The copy's configuration is parsed again from the cloned definition's XML, so
				// editing it cannot change the original's reportCfg.
				cloneBean.setReportCfg(reportDesignManager.loadFromXML(cloneReportDefinition.getReportInfo()));
				cloneBean.setCustomReportListXml(this.customReportListXml);
			} catch (Exception e) {
				// On failure no partly copied bean is returned.
				LOGGER.error("Clone FormReportBean失败!",e);
				// Wraps any failure while keeping the original exception as the cause, because
				// CloneNotSupportedException has no constructor that takes a cause.
				CloneNotSupportedException cloneException = new CloneNotSupportedException(e.getMessage());
				cloneException.initCause(e);
				throw cloneException;
			}
			return cloneBean;
    }
	public List<FormUserFieldBean> getUserFieldList() {
		return userFieldList;
	}


	public void setUserFieldList(List<FormUserFieldBean> userFieldList) {
		this.userFieldList = userFieldList;
	}


	/**
	 * field must be "table.column". The method returns true only for a show-data column whose calc
	 * type is the change operator; for example, tableCode "t1" and code "f1" match "t1.f1".
	 */
	public Boolean checkFieldSetChange(String field){
		for(ColumnCfg columnCfg :reportCfg.getShowDataList()){
			String code = new StringBuilder(String.valueOf(columnCfg.getTableCode())).append(".").append(columnCfg.getCode()).toString();
			if(ReportEnums.CalcOperatorOtherEnum.change.getKey().equals(columnCfg.getCalcType()) && code.equals(field)){
				return true;
			}
		}
		return false;
	}
	public ReportSave getReportSave() {
		return reportSave;
	}
	public void setReportSave(ReportSave reportSave) {
		this.reportSave = reportSave;
	}
	
	 
	/**
	 * 统计自定义列名称修改：按editMap更新各列、图表、排序、补充数据的标题，并写回统计定义
	 **/
	public void getStaticsDate (Map<String, String> editMap) {
		// 构建所有列
		List<ColumnCfg> columnCfgFieldList = new ArrayList<ColumnCfg>();
		// editMap maps an old title to a new one and is matched on the exact whole title. When
		// reportCfg is null nothing is changed, including the definition.
		ReportCfg reportCfg=this.getReportCfg();
		if(reportCfg != null){
			//1、统计自定义列
			//1.1、统计第一列
			ReportHeadCfg reportHeadCfg=reportCfg.getReportHeadCfg();
			if(reportHeadCfg!=null){
				// Head, show-data and custom columns are gathered into one list so that a single
				// loop renames them all.
				columnCfgFieldList.addAll(reportHeadCfg.getHeadList());
			}
			//1.2、统计显示列
			columnCfgFieldList.addAll(reportCfg.getShowDataList());
			columnCfgFieldList.addAll(reportCfg.getCustomReportList());
			String title;
			if (!columnCfgFieldList.isEmpty()) {
				for (ColumnCfg columnCfg : columnCfgFieldList) {
					title = columnCfg.getTitle();
					if (editMap.containsKey(title)) {
						columnCfg.setTitle(editMap.get(title));
					}
				}
			}
			
			//2、【图表cfg】
			List<ChartCfg> chartList = reportCfg.getChartCfgList();
			if (CollectionUtils.isNotEmpty(chartList)) {
				for (ChartCfg chartCfg : chartList) {
					// 标题列
					for (ColumnCfg columnCfg : chartCfg.getReportHeadList()) {
						title = columnCfg.getTitle();
						if (editMap.containsKey(title)) {
							columnCfg.setTitle(editMap.get(title));
						}
					}
					// 图表显示
					for (ColumnCfg columnCfg : chartCfg.getReportColumnList()) {
						title = columnCfg.getTitle();
						if (editMap.containsKey(title)) {
							columnCfg.setTitle(editMap.get(title));
						}
					}
				}
			}
			
	    	//3、【排序默认排序cfg】
			List<ColumnCfg> sortLists = reportCfg.getSortList();
			if (CollectionUtils.isNotEmpty(sortLists)) {
				for (ColumnCfg sortList : sortLists) {
					//排序标题可能带有后缀，取空格前的部分
					title = sortList.getTitle().split(" ")[0];
					if (editMap.containsKey(title)) {
						// replace swaps every literal occurrence of the old title inside the full
						// sort title. For example, "Amount desc" with Amount mapped to Total
						// becomes "Total desc".
						sortList.setTitle(sortList.getTitle().replace(title, editMap.get(title)));
					}
				}
			}
			
	    	//4、【补充数据cfg】
			List<SumDataCfg> sumDataList = reportCfg.getSumDataList();
			if (CollectionUtils.isNotEmpty(sumDataList)) {
				for (SumDataCfg sumDataCfg : sumDataList) {
					// 定位列
					title = sumDataCfg.getTitle();
					if (editMap.containsKey(title)) {
						sumDataCfg.setTitle(editMap.get(title));
					}
					// 特殊行、特殊列
					String colTitle;
					// Each sum-data entry's own title and the titles of its columns are matched
					// separately.
					for (ColumnCfg columnCfg : sumDataCfg.getReportColumnList()) {
						colTitle = columnCfg.getTitle();
						if (editMap.containsKey(colTitle)) {
							columnCfg.setTitle(editMap.get(colTitle));
						}
					}
				}
			}
			
			//5、保存到统计定义表
			ReportDefinition reportDefinition=this.getReportDefinition();
			if(reportDefinition!=null){
				// Writes the renamed configuration into the definition's XML and stamps the update
				// time and user. The change is lost if the definition is null.
				reportDefinition.cfgToDefinition(reportCfg);
				reportDefinition.setUpdateDate(new Date());
				reportDefinition.setUpdateUser(AppContext.currentUserId());
			}
		}
	}
	
}
