/*
 * Wraps a stored report definition together with its parsed configuration and its permission rows,
 * and acts on them as one unit. The constructor parses the definition's XML into the config, which
 * the field checks, title renaming and redirect methods then read. Methods that change the config
 * write it back into the definition through cfgToDefinition. Copying a report goes through
 * saveAsNewReport, which rewrites the report id, form id, table names and view ids inside the XML
 * text and gives the permission rows new keys. Redirects work in two steps: the convert methods
 * emit results tagged SystemCondition, UserCondition or FormModuleAuth, and
 * updateRedirectFormReportBean branches on that same tag to apply a replacement.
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
import com.rentedex.ctp.form.modules.business.BizEnums;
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

/**
 * 表单统计Bean
 * 
 */
public class FormReportBean extends BasePO {
	private final Log LOGGER = LogFactory.getLog(FormReportBean.class);

	private static final long serialVersionUID = 3250186906870031401L;
	
	/**
	 * 统计定义对象
	 */
	protected ReportDefinition reportDefinition = new ReportDefinition();

	
	/**
	 * 统计保存对象
	 */
	protected ReportSave reportSave;
	/**
	 * 统计权限对象,用于复制
	 */
	protected List<ReportAuth> reportAuthList = new ArrayList<ReportAuth>();
	/**
	 * 配置对象
	 */
	protected ReportCfg reportCfg = new ReportCfg();
	/**
	 * 用于记录表单自定义字段List
	 */
	protected List<FormUserFieldBean> userFieldList = new ArrayList<FormUserFieldBean>();
	/**
	 * Carried across by clone as it is; no method in this class parses it, and getStaticsDate
	 * reads custom columns from reportCfg instead.
	 */
	protected String customReportListXml;
	public ReportDefinition getReportDefinition() {
		return reportDefinition;
	}

	/**
	 * Parses the definition's XML into the default reportCfg and takes the user field list from
	 * it. If parsing throws, the error is logged and the bean keeps an empty config and an empty
	 * field list instead of failing.
	 */
	public FormReportBean(ReportDefinition reportDefinition, List<ReportAuth> reportAuthList) {
		super();
		this.reportDefinition = reportDefinition;
		this.reportAuthList = reportAuthList;
		try{
			this.reportCfg.loadFromXML(this.reportDefinition.getReportInfo());
			this.userFieldList = this.reportCfg.getUserFieldList();
		}catch(Exception e){
			LOGGER.error("#formreport#统计XML转ReportCfg失败,xml:"+ reportDefinition.getReportInfo(),e);
		}
	}
	
	/**
	 * Leaves the field defaults: a fresh definition and config, empty auth and user field lists,
	 * and a null reportSave.
	 */
	public FormReportBean() {
	}

	/**
	 * A deleted definition always answers false. Otherwise a field counts if the config lists it
	 * by name, with include passed through as a filter, or if a show-data column of calc type
	 * change points to "ownerTable.fieldName", as built on the next lines.
	 */
	public boolean isInReport(FormFieldBean fieldBean, Integer... include) {
		if(ReportDefinition.DELETE_FLAG_DELETE.equals(this.reportDefinition.getDeleteFlag()))return false;
		boolean setReport = this.reportCfg.isInReport(fieldBean.getName(), include);
		boolean setChange = this.checkFieldSetChange(fieldBean.getOwnerTableName()+"."+fieldBean.getName());
		return setReport || setChange;
	}
	
	/**
	 * Unlike the varargs overload, this checks neither the delete flag nor change columns; only
	 * the config's own name match decides.
	 */
	public boolean isInReport(FormFieldBean fieldBean) {
		return this.reportCfg.isInReport(fieldBean.getName());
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


	/**
	 * Turns this bean into a copy for another form and returns the same instance after changing it
	 * in place. Text replacements run in a fixed order: form id first, then table names, then view
	 * and display ids.
	 */
	public Object saveAsNewReport(Long formId, String reportName, Map<String, String> mapTables, Map<String, Object> otherParams) {
		//给新报表分配一个id
		this.reportDefinition.setNewId();
		// Captured right after the new id is assigned, so that every auth row below points to the
		// new report.
		Long newReportId = this.reportDefinition.getId();
		
		//更改xml中的配置
		String definitionXML = this.reportDefinition.getReportInfo();
		// Local config, separate from the reportCfg field, which this method leaves unchanged. If
		// parsing fails, the error is logged and the stored XML is kept.
		ReportCfg reportCfg = new ReportCfg();
		// If parsing fails, definitionXML is still the stored XML, so the new name is set on the
		// definition object but not inside the XML.
		try {
			reportCfg.loadFromXML(definitionXML);
			reportCfg.setName(reportName);
			definitionXML = reportCfg.toXMLString();
		} catch (Exception e) {
			LOGGER.error("#formreport#统计XML转ReportCfg失败,xml:"+ this.reportDefinition.getReportInfo(),e);
		}
		
		String xmlStart = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		// Drops everything before the <Report> element, including the XML declaration, which is
		// put back in front when reportInfo is set below.
		definitionXML = definitionXML.substring(definitionXML.indexOf("<Report>"), definitionXML.length());
		//定义中的formid统一替换为新的formid
		definitionXML = definitionXML.replaceAll(String.valueOf(this.reportDefinition.getFormId()), String.valueOf(formId));
		
		//将老的表替换为新表
		if(MapUtils.isNotEmpty(mapTables)) {
			// Keys are old table names and values are the new names. replaceAll reads each key as
			// a regular expression and applies the pairs in map iteration order.
			Set<Map.Entry<String, String>> entrySet = mapTables.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				definitionXML = definitionXML.replaceAll(entry.getKey(), entry.getValue());
			}
		}
		// When otherParams is non-empty it must hold an "auth" map. Each key and value there must
		// have the form "viewId.displayId", because index [1] of the split is read.
		if(MapUtils.isNotEmpty(otherParams)) {
			//将授权范围进行替换
			Map<String, String> authMap = (Map<String, String>) otherParams.get("auth");
			for(Map.Entry<String, String> auth : authMap.entrySet()) {
				// Example: auth entry "111.222" to "333.444" first replaces every "111" with
				// "333", then every "222" with "444", across the whole XML.
				String keyViewId = auth.getKey().split("[.]")[0];
				String valueViewId = auth.getValue().split("[.]")[0];
				definitionXML = definitionXML.replaceAll(keyViewId, valueViewId);
				
				String keyDisplayId = auth.getKey().split("[.]")[1];
				String valueDisplayId = auth.getValue().split("[.]")[1];
				definitionXML = definitionXML.replaceAll(keyDisplayId, valueDisplayId);
			}
		}
		
		// Restores the declaration removed earlier and sets the name and form id on the definition
		// object, to match the rewritten XML.
		this.reportDefinition.setReportInfo(xmlStart+definitionXML);
		this.reportDefinition.setName(reportName);
		this.reportDefinition.setFormId(formId);
		
		//更改权限中的配置
		if(CollectionUtils.isNotEmpty(reportAuthList)){
			// Each auth row gets a new id, points to the new report, is stamped as created now by
			// the current user, and has its update fields cleared. Its detail rows are then linked
			// to that row's new id.
			Long newReportAuthId = null;
	        for (ReportAuth reportAuth : reportAuthList) {
				reportAuth.setNewId();
	        	reportAuth.setReportId(newReportId);
	        	reportAuth.setCreateUser(AppContext.currentUserId());
	        	reportAuth.setCreateDate(new Date());
	        	reportAuth.setUpdateDate(null);
	        	reportAuth.setUpdateUser(null);
				newReportAuthId = reportAuth.getId();
	        	if(CollectionUtils.isNotEmpty(reportAuth.getReportAuthDetail())){
	        		for(ReportAuthDetail reportAuthDetail : reportAuth.getReportAuthDetail()){
	        			reportAuthDetail.setNewId();
	        			reportAuthDetail.setReportAuthId(newReportAuthId);
	        		}
	        	}
			}
		}
		
		return this;
	}
	/**
	 * 如果不存在StringUtils.isBlank(map.get("value4Show").toString())则表明默认使用被授权单位即可。
	 * @param map
	 * @param formBean
	 */
	public void updateRedirectFormReportBean(Map<String, Object> map, FormBean formBean) {
		//根据 secondReference 判断 改哪里
		String secondReference = map.get("secondReference").toString();
		if("FormModuleAuth".equals(secondReference)) {
			//更新授权信息 如果被授权单位为空则表明使用系统的。 如果系统单位为空则表明显示的使用原始的
			String newValue = map.get("newValue").toString();
			String value4System = map.get("value4System").toString();
			String value4Show = map.get("value4Show").toString();
			// The auth list is always replaced by a single new ReportAuth that holds only the
			// rebuilt detail rows.
			this.setReportAuthList(null);
			//不存储authId,使用默认的authId
			boolean notSaveAuthId = false;
			if("".equals(value4Show)){
				notSaveAuthId = true;
			}
			// A non-empty newValue wins; an empty newValue falls back to value4System. Example:
			// newValue "" and value4System "a,b" give two entries.
			String queryAuthsId = null;
			if("".equals(newValue)){
				queryAuthsId = value4System;
			} else {
				queryAuthsId = newValue;
			}

			List<ReportAuthDetail> details = new ArrayList<ReportAuthDetail>();
			ReportAuthDetail detail = null;
			String[] orgs = queryAuthsId.split(",");
			for(String org1 : orgs){
				// Entries for which StringUtil.checkNull is true, such as those from a trailing
				// comma, produce no detail row.
				if(!StringUtil.checkNull(org1)){
					detail = new ReportAuthDetail();
					details.add(detail);
					// With an empty value4Show, each entry keeps only the text before its first
					// "|" and gets "|0" appended, e.g. "x|y" becomes "x|0". Otherwise the entry is
					// parsed unchanged.
					ReportUtils.parseOrgString2AuthDetail(detail, notSaveAuthId ? org1.split("\\|")[0]+"|0" :org1);
				}
			}
			
			List<ReportAuth> reportAuthList = new ArrayList<ReportAuth>();
			ReportAuth reportAuth = new ReportAuth();
			reportAuth.setReportAuthDetail(details);
			reportAuthList.add(reportAuth);
			this.setReportAuthList(reportAuthList);
		} else if("SystemCondition".equals(secondReference)) {
			// Nothing changes when a shown value exists but no replacement was given. The update
			// runs when value4Show is blank or newValue is non-blank.
			if(StringUtils.isNotBlank(map.get("value4Show").toString())) {
				if(StringUtils.isBlank(map.get("newValue").toString())) {
					return ;
				}
			}
			SystemConditionCfg systemConditionCfg = this.getReportCfg().getSystemConditionCfg();
			FormFormulaBean formulaBean = new FormFormulaBean(formBean);
			// A load failure is logged and the update is skipped, so the stored condition is kept.
			try {
				formulaBean.loadFromXml(systemConditionCfg.getFormulaXml());
			} catch (BusinessException e) {
				LOGGER.error("系统条件加载出错", e);
				return ;
			}
			// Replaces the value4System reference in the formula with newValue. Both the display
			// string and the XML are then regenerated, and the config is written back into the
			// definition so both stay in step.
			formulaBean.updateFormula4Bizrdirect(map.get("value4System").toString(), map.get("newValue").toString());
			systemConditionCfg.setFormulaStr(formulaBean.getFormulaForGroove4Judge());
			systemConditionCfg.setFormulaXml(formulaBean.getXmlString(0));
			this.getReportCfg().setSystemConditionCfg(systemConditionCfg);
			this.getReportDefinition().cfgToDefinition(this.getReportCfg());
		} else if("UserCondition".equals(secondReference)) {
			// Same guard as the system condition branch: a shown value without a replacement
			// leaves the user input condition as it is.
			if(StringUtils.isNotBlank(map.get("value4Show").toString())) {
				if(StringUtils.isBlank(map.get("newValue").toString())) {
					return ;
				}
			}
			UserInputConditionCfg userInputConditionCfg = this.getReportCfg().getUserInputConditionCfg();
			FormFormulaBean formulaBean = new FormFormulaBean(formBean);
			try {
				// A load failure is logged and the method returns, so the stored user condition is
				// kept.
				formulaBean.loadFromXml(userInputConditionCfg.getFormulaXml());
			} catch (BusinessException e) {
				LOGGER.error("用户输入条件加载出错", e);
				return ;
			}
			formulaBean.updateFormula4Bizrdirect(map.get("value4System").toString(), map.get("newValue").toString());
			userInputConditionCfg.setFormulaStr(formulaBean.getFormulaForGroove4Judge());
			userInputConditionCfg.setFormulaXml(formulaBean.getXmlString(0));
			this.getReportCfg().setUserInputConditionCfg(userInputConditionCfg);
			this.getReportDefinition().cfgToDefinition(this.getReportCfg());
		}
	}

	/**
	 * Validates the system condition formula and then the user input formula, and wraps each
	 * finding in one result per formula issue. The SystemCondition and UserCondition tags set here
	 * are the keys updateRedirectFormReportBean branches on.
	 */
	public List<FormValidateResultBean> convertFormReportBean2Redirect(FormBean formBean) throws BusinessException {
		List<FormValidateResultBean> validateBeanList = new ArrayList<FormValidateResultBean>();
		Long reportId = this.getReportDefinition().getId();
		String reportName = this.getReportDefinition().getName();
		List<FormulaValidateResultBean> formulaList = null;
		FormValidateResultBean validateBean = null;
		SystemConditionCfg systemConditionCfg = this.reportCfg.getSystemConditionCfg();
		// A condition with no formula XML is skipped and adds no results. A load error here is
		// thrown to the caller rather than logged.
		if(!StringUtil.checkNull(systemConditionCfg.getFormulaXml())) {
			FormFormulaBean formulaBean = new FormFormulaBean(formBean);
			formulaBean.loadFromXml(systemConditionCfg.getFormulaXml());
			formulaList = formulaBean.validateFormula4BizRedirect();
			for(FormulaValidateResultBean formulaValidateResultBean:formulaList) {
				validateBean = new FormValidateResultBean();
				validateBean.setResultBean(formulaValidateResultBean);
				validateBean.setLocation4System(reportId.toString());
				validateBean.setLocation4Show(reportName+"--系统统计条件");
				validateBean.setFirstReference(reportId.toString());
				validateBean.setSecondReference("SystemCondition");
				validateBeanList.add(validateBean);
			}
		}
		UserInputConditionCfg userInputConditionCfg = this.reportCfg.getUserInputConditionCfg();
		if(!StringUtil.checkNull(userInputConditionCfg.getFormulaXml())) {
			FormFormulaBean formulaBean = new FormFormulaBean(formBean);
			formulaBean.loadFromXml(userInputConditionCfg.getFormulaXml());
			formulaList = formulaBean.validateFormula4BizRedirect();
			for(FormulaValidateResultBean formulaValidateResultBean:formulaList) {
				validateBean = new FormValidateResultBean();
				validateBean.setResultBean(formulaValidateResultBean);
				validateBean.setLocation4System(reportId.toString());
				validateBean.setLocation4Show(reportName+"--用户输入条件");
				validateBean.setFirstReference(reportId.toString());
				validateBean.setSecondReference("UserCondition");
				validateBeanList.add(validateBean);
			}
		}
		return validateBeanList;
	}

	/**
	 * 将统计的权限配置转换为重定向校验结果
	 * @param formBean
	 * @return
	 */
	public List<FormValidateResultBean> convertAuth2RedirectJSON(FormBean formBean) {
		// Returns at most one result: only the first auth row and its details are turned into
		// names and ids. With no auth rows the list is empty.
		List<FormValidateResultBean> validateBeanList = new ArrayList<FormValidateResultBean>();
		Long reportId = this.getReportDefinition().getId();
		String reportName = this.getReportDefinition().getName();
		List<ReportAuth> reportAuthList = this.getReportAuthList();
		if(CollectionUtils.isNotEmpty(reportAuthList)){
			ReportAuthBean authBean = ReportUtils.fillReportAuthBeanByPersons(this.getReportAuthList().get(0),this.getReportAuthList().get(0).getReportAuthDetail());
			FormValidateResultBean validateBean = new FormValidateResultBean();
			validateBean.setName4Show(reportName);
			validateBean.setLocation4Show(BizEnums.BizRedirectLocation.REPORT_AUTH.getText());
			validateBean.setLocation4System(BizEnums.BizRedirectLocation.REPORT_AUTH.getKey());
			validateBean.setFirstReference(reportId.toString());
			validateBean.setSecondReference("FormModuleAuth");
			// value4System and value4Show set here come back as value4System and value4Show in the
			// FormModuleAuth branch of updateRedirectFormReportBean.
			validateBean.setValue4System(authBean.getPersonsNameId());
			validateBean.setValue4Show(authBean.getPersonsName());
			validateBean.setJsFunction("redirectAuth(this)");
			validateBean.setAllowRedirect(Boolean.TRUE);
			validateBean.setNeedRedirect(Boolean.FALSE);
			validateBean.setAllowClear(Boolean.FALSE);
			validateBean.setFormId(formBean.getId().toString());
			validateBean.putExtraAttr("formName", formBean.getFormName());
			validateBeanList.add(validateBean);
		}
		return validateBeanList;
	}
	/**
	 * 权限中引用的组织实体不存在时,标记为需要重定向
	 * @param validateBean
	 * @param reportAuthList
	 * @throws BusinessException 
	 * @throws NumberFormatException 
	 */
	private void fillNeedRedirect(FormValidateResultBean validateBean,
			List<ReportAuth> reportAuthList) throws NumberFormatException, BusinessException {
		// Marks the result as needing a redirect if any auth row has no detail list, or if a
		// detail names an organization entity that orgManager can no longer find.
		for(ReportAuth reportAuth : reportAuthList) {
			// A row with a null detail list sets the flag and ends the outer loop at once.
			if(reportAuth.getReportAuthDetail() == null) {
				validateBean.setNeedRedirect(Boolean.TRUE);
				break;
			} else {
				boolean isNeedRedirect = false;
				List<ReportAuthDetail> reportAuthDetailList = reportAuth.getReportAuthDetail();
				OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
				V3xOrgMember mem = null;
				V3xOrgDepartment dep = null;
				V3xOrgAccount account = null;
				V3xOrgPost post = null;
				V3xOrgLevel level = null;
				V3xOrgTeam team = null;
				for(ReportAuthDetail reportDetail : reportAuthDetailList) {
					// The detail's value type is compared with the ordinal of each ORGENT_TYPE;
					// types other than the six checked are ignored. Values must parse as Long, or
					// NumberFormatException is thrown.
					if(reportDetail.getValueType().equals(Integer.valueOf(OrgConstants.ORGENT_TYPE.Member.ordinal()))) {
						mem = orgManager.getMemberById(Long.valueOf(reportDetail.getValue().toString()));
						if(mem == null) {
							isNeedRedirect = true;
						}
					} else if(reportDetail.getValueType().equals(Integer.valueOf(OrgConstants.ORGENT_TYPE.Department.ordinal()))) {
						dep = orgManager.getDepartmentById(Long.valueOf(reportDetail.getValue().toString()));
						if(dep == null) {
							isNeedRedirect = true;
						}
					} else if(reportDetail.getValueType().equals(Integer.valueOf(OrgConstants.ORGENT_TYPE.Account.ordinal()))) {
						account = orgManager.getAccountById(Long.valueOf(reportDetail.getValue().toString()));
						if(account == null) {
							isNeedRedirect = true;
						}
					} else if(reportDetail.getValueType().equals(Integer.valueOf(OrgConstants.ORGENT_TYPE.Post.ordinal()))) {
						post = orgManager.getPostById(Long.valueOf(reportDetail.getValue().toString()));
						if(post == null) {
							isNeedRedirect = true;
						}
					} else if(reportDetail.getValueType().equals(Integer.valueOf(OrgConstants.ORGENT_TYPE.Level.ordinal()))) {
						level = orgManager.getLevelById(Long.valueOf(reportDetail.getValue().toString()));
						if(level == null) {
							isNeedRedirect = true;
						}
					} else if(reportDetail.getValueType().equals(Integer.valueOf(OrgConstants.ORGENT_TYPE.Team.ordinal()))) {
						team = orgManager.getTeamById(Long.valueOf(reportDetail.getValue().toString()));
						if(team == null) {
							isNeedRedirect = true;
						}
					}
					// The first missing entity stops this row's detail scan, but the outer loop
					// still moves on to the remaining auth rows.
					if(isNeedRedirect){
						validateBean.setNeedRedirect(isNeedRedirect);
						break;
					}
				}
				boolean isOut = false;
				if(isOut){
					return;
				}
			}
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies references only; the definition and each auth row are cloned below so
		// edits to the copy do not reach this bean. The copy is the same report: the definition keeps
		// its id, which BasePO.clone resets.
		FormReportBean cloneBean = (FormReportBean)super.clone();
		try {
			
			ReportDefinition cloneReportDefinition = (ReportDefinition)this.reportDefinition.clone();
			cloneReportDefinition.setId(this.reportDefinition.getId());
			cloneBean.setReportDefinition(cloneReportDefinition);
			
			if(!CollectionUtils.isEmpty(this.reportAuthList)) {
				List<ReportAuth> cloneAuthList = new ArrayList<ReportAuth>();
				for(ReportAuth reportAuth : this.reportAuthList) {
					cloneAuthList.add((ReportAuth)reportAuth.clone());
				}
				cloneBean.setReportAuthList(cloneAuthList);
			}else{
				cloneBean.setReportAuthList(new ArrayList<ReportAuth>());
			}
			
			// The config is rebuilt from the cloned definition's XML through the
			// reportDesignManager bean rather than copied, so the copy gets its own config object.
			// Any failure in this block is logged, and the clone is returned with whatever was set
			// before the failure.
			DesignManager reportDesignManager = (DesignManager) AppContext.getBean("reportDesignManager");
			cloneBean.setReportCfg(reportDesignManager.loadFromXML(cloneReportDefinition.getReportInfo()));
			//报表列表
			cloneBean.setCustomReportListXml(this.customReportListXml);
		} catch (Exception e) {
			LOGGER.error("Clone FormReportBean失败!",e);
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
	 * 检查字段是否有联动 
	 */
	public Boolean checkFieldSetChange(String field){
		// field must be in "tableCode.code" form. Example: "formmain_1.field0001" matches only a
		// show-data column with that table code and code whose calc type is change.
		String code;
		for(ColumnCfg columnCfg : this.reportCfg.getShowDataList()){
			code = columnCfg.getTableCode() + "." + columnCfg.getCode();
			if(ReportEnums.CalcOperatorOtherEnum.change.getKey().equals(columnCfg.getCalcType()) && code.equals(field)) return true;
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
	 * Renames titles across the whole config using editMap, keyed by old title with the new title
	 * as value. Then writes the config back into the definition and stamps the update time and
	 * user. A null config returns before anything changes.
	 */
	public void getStaticsDate(Map<String, String> editMap) {
	    List<ColumnCfg> columnCfgFieldList = new ArrayList<ColumnCfg>();
	    ReportCfg reportCfg = getReportCfg();
	    String titile = "";
	    if (null == reportCfg) {
	        return;      
	    }
	    //列头相关
	    ReportHeadCfg reportHeadCfg = reportCfg.getReportHeadCfg();
	    if (null != reportHeadCfg) {
	        // Header, show-data and custom columns are collected into one list so that one loop
	        // renames all three.
	        columnCfgFieldList.addAll(reportHeadCfg.getHeadList());
	    }
	    //栏位相关,包含二维表和计算列
	    columnCfgFieldList.addAll(reportCfg.getShowDataList());
	    //自定义列
	    columnCfgFieldList.addAll(reportCfg.getCustomReportList());
	    if (!columnCfgFieldList.isEmpty()) {
	        for (ColumnCfg columnCfg : columnCfgFieldList) {
	            titile = columnCfg.getTitle();
	            if (editMap.containsKey(titile)){
	            	columnCfg.setTitle(editMap.get(titile));
	            }
	        }
	    }
	    //图表相关
	    List<ChartCfg> chartList = reportCfg.getChartCfgList();
	    if (CollectionUtils.isNotEmpty(chartList)) {
	        for (ChartCfg chartCfg : chartList) {
	            for (ColumnCfg columnCfg : chartCfg.getReportHeadList()) {
	                titile = columnCfg.getTitle();
	                if (editMap.containsKey(titile))
	                columnCfg.setTitle(editMap.get(titile));
	            }
	            for (ColumnCfg columnCfg : chartCfg.getReportColumnList()) {
	                titile = columnCfg.getTitle();
	                if (editMap.containsKey(titile))
	                columnCfg.setTitle(editMap.get(titile));
	            }
	        }
	    }
	    //排序相关
	    List<ColumnCfg> sortLists = reportCfg.getSortList();
	    if (CollectionUtils.isNotEmpty(sortLists)) {
	        for (ColumnCfg sortList : sortLists) {
	            // Sort titles carry a suffix after a space, so only the first token is looked up.
	            // Example: "Amount desc" with Amount mapped to Total becomes "Total desc". replace
	            // changes every occurrence of that token in the title.
	            titile = sortList.getTitle().split(" ")[0];
	            if (editMap.containsKey(titile))
	            sortList.setTitle(sortList.getTitle().replace(titile,editMap.get(titile)));
	        }
	    }
	    //汇总相关
	    List<SumDataCfg> sumDataList = reportCfg.getSumDataList();
	    if (CollectionUtils.isNotEmpty(sumDataList)) {
	        for (SumDataCfg sumDataCfg : sumDataList) {
	            // The sum group's own title and each of its column titles are looked up
	            // separately.
	            titile = sumDataCfg.getTitle();
	            if (editMap.containsKey(titile))
	            sumDataCfg.setTitle(editMap.get(titile));
	            for (ColumnCfg columnCfg : sumDataCfg.getReportColumnList()) {
	                String colTitile = columnCfg.getTitle();
	                if (editMap.containsKey(colTitile))
	                columnCfg.setTitle(editMap.get(colTitile));
	            }
	        }
	    }
	    // Without this write-back the renamed titles would live only in reportCfg and not in the
	    // definition's stored XML.
	    ReportDefinition reportDefinition = getReportDefinition();
	    if (null != reportDefinition) {
	        reportDefinition.cfgToDefinition(reportCfg);
	            reportDefinition.setUpdateDate(new Date());
	            reportDefinition.setUpdateUser(AppContext.currentUserId());
	    }
	}

}
