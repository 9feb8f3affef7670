/*
 * Presents a Simulation record for display, optionally joined with its latest SimulationReport and
 * its CtpTemplate. Every constructor except the empty one routes through a private simulation(...)
 * helper that copies the record's fields. The report-aware helper also takes the most recent run's
 * times, state and process id, and the template constructor adds subject, modify date, module
 * type, body type and workflow id. Several getters return display text built from raw fields:
 * formatted dates, converted run time, state labels, count text and member names. clone() restores
 * the raw fields that bean copying cannot carry.
 */
package com.rentedex.ctp.workflow.simulation.vo;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.workflow.simulation.constants.SimulationContstants;
import com.rentedex.ctp.workflow.simulation.po.Simulation;
import com.rentedex.ctp.workflow.simulation.po.SimulationReport;
import com.rentedex.ctp.workflow.simulation.utils.SimulationUtil;

import java.util.Date;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;

/**
 * 流程验证VO
 * 
 *
 */
public class SimulationVO implements Cloneable{

	private static Log logger = CtpLogFactory.getLog(SimulationFormFieldVO.class);

	private Long id;
	private String code;
	private Long templateId;
	private Long formId;
	private String formSubject;
	private Date recentStartDate;
	private Date recentEndDate;
	private Long recentRunTime;
	private Integer recentState;
	private String conditionValue;
	private Boolean isDelete;
	private Date createDate;
	private Date modifyDate;
	private Long createMember;
	private Long modifyMember;
	/**
	 * Starts as null and is read through getReportCount as text or through getReportCountVal as a
	 * number, with null counted as 0.
	 */
	private Integer reportCount = null; 
	private Long reportId;
	private Long referReportId;
	private String templateSubject;
	private Date templateModifyDate;
	/**
	 * Kept apart from reportCount and filled only through its setter; no constructor sets it.
	 */
	private int reportNumber;
	//模版类型
	private Integer moduleType;
	private String bodyType;
	private ConditionValueVO conditionValueVO;
	private Long processId;
	/**
	 * Taken as a string from the report, whereas processId is a Long taken from the template's
	 * workflow id.
	 */
	private String runningProcessId;
	
	public SimulationVO(Simulation simulation) {
		simulation(simulation);
	}
    public SimulationVO(Simulation simulation,SimulationReport simulationReport) {
    	simulation(simulation,simulationReport);
    }
    
	/**
	 * Both simulation and template are dereferenced, so neither may be null. A null report is
	 * allowed and leaves the recent-run fields unset.
	 */
	public SimulationVO(Simulation simulation,CtpTemplate template,SimulationReport simulationReport) {
		simulation(simulation,simulationReport);
		this.templateSubject = template.getSubject();
		this.templateModifyDate = template.getModifyDate();
		this.moduleType = template.getModuleType();
		this.bodyType = template.getBodyType();
		this.processId = template.getWorkflowId();
	}

	public SimulationVO() {
	}
	
	/**
	 * Copies the simulation fields first. The report fields are copied only when a report is
	 * given, and recentState comes from the report's refer state.
	 */
	private void simulation(Simulation simulation,SimulationReport simulationReport) {
		
		this.id = simulation.getId();
		this.code = simulation.getCode();
		this.templateId = simulation.getTemplateId();
		this.conditionValue = simulation.getConditionValue();
		this.isDelete = simulation.getIsDelete();
		this.createDate = simulation.getCreateDate();
		this.modifyDate = simulation.getModifyDate();
		this.createMember = simulation.getCreateMember();
		this.modifyMember = simulation.getModifyMember();
		this.setReportCount(simulation.getReportCount());
		if (null != simulationReport) {
			this.reportId = simulationReport.getId();
			this.recentStartDate = simulationReport.getStartTime();
			this.recentEndDate = simulationReport.getEndTime();
			this.recentRunTime = simulationReport.getRunTime();
			this.recentState = simulationReport.getReferState();
			this.runningProcessId = simulationReport.getProcessId();
		}
	}
	
	/**
	 * Performs the same copy as the two-argument helper without the report fields. A field added
	 * to one helper needs adding to the other.
	 */
	private void simulation(Simulation simulation) {
		
		this.id = simulation.getId();
		this.code = simulation.getCode();
		this.templateId = simulation.getTemplateId();
		this.conditionValue = simulation.getConditionValue();
		this.isDelete = simulation.getIsDelete();
		this.createDate = simulation.getCreateDate();
		this.modifyDate = simulation.getModifyDate();
		this.createMember = simulation.getCreateMember();
		this.modifyMember = simulation.getModifyMember();
		this.setReportCount(simulation.getReportCount());
	}

	public String getTemplateSubject() {
		return templateSubject;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setTemplateSubject(String templateSubject) {
		this.templateSubject = templateSubject;
	}

	public Date getTemplateModifyDate() {
		return templateModifyDate;
	}

	public void setTemplateModifyDate(Date templateModifyDate) {
		this.templateModifyDate = templateModifyDate;
	}

	public String getFormSubject() {
		return formSubject;
	}

	public void setFormSubject(String formSubject) {
		this.formSubject = formSubject;
	}

	public int getReportNumber() {
		return reportNumber;
	}

	public void setReportNumber(int reportNumber) {
		this.reportNumber = reportNumber;
	}

	public Integer getModuleType() {
		return moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public String getRecentStartDate() {
		String ret = "";
		if (recentStartDate != null) {
			String format = "yyyy-MM-dd HH:mm";
			ret = DateUtil.format(recentStartDate, format);
		}
		return ret;
	}
	public void setRecentStartDate(Date recentStartDate) {
		this.recentStartDate = recentStartDate;
	}

	public Date getRecentEndDate() {
		return recentEndDate;
	}

	public void setRecentEndDate(Date recentEndDate) {
		this.recentEndDate = recentEndDate;
	}

	public String getRecentRunTime() {
		return SimulationUtil.transTime2Str(this.recentRunTime);
	}

	public void setRecentRunTime(Long recentRunTime) {
		this.recentRunTime = recentRunTime;
	}

	/**
	 * Starts from the draft text when no report id is set, but a recentState that maps to a
	 * SimulationReportStandardEnum label overrides it. With a report id present and recentState
	 * null, the result is "".
	 */
	public String getRecentState() {
		String ret = "";
		// 尚无验证记录时显示为草稿
		if (getReportId() == null) {
			ret = ResourceUtil.getString("simulation.code.enum.draft.js");
		}
		if (recentState != null) {
			SimulationContstants.SimulationReportStandardEnum e = SimulationContstants.SimulationReportStandardEnum.valueOf(recentState.intValue());
			if (e != null) {
				ret = e.getLabel();
			}
		}
		return ret;
	}

	public void setRecentState(Integer recentState) {
		this.recentState = recentState;
	}

	public Integer getRecentStateVal() {
		return recentState;
	}


	public Boolean getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Boolean isDelete) {
		this.isDelete = isDelete;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public Long getCreateMember() {
		return createMember;
	}

	public void setCreateMember(Long createMember) {
		this.createMember = createMember;
	}

	public Long getModifyMember() {
		return modifyMember;
	}

	public void setModifyMember(Long modifyMember) {
		this.modifyMember = modifyMember;
	}

	public Long getFormId() {
		return formId;
	}

	public void setFormId(Long formId) {
		this.formId = formId;
	}

	public ConditionValueVO getConditionValueVO() {
		return conditionValueVO;
	}

	public void setConditionValueVO(ConditionValueVO conditionValueVO) {
		this.conditionValueVO = conditionValueVO;
	}

	public String getConditionValue() {
		return conditionValue;
	}

	public void setConditionValue(String conditionValue) {
		this.conditionValue = conditionValue;
	}

	public Long getProcessId() {
		return processId;
	}

	public void setProcessId(Long processId) {
		this.processId = processId;
	}

	public String getReportCount() {
		int c = 0;
		if (reportCount != null) {
			c = reportCount;
		}
		return ResourceUtil.getString("simulation.code.desc.reportUnit", c);
	}

	/**
	 * Numeric counterpart of getReportCount. It returns 0 instead of null, so callers can unbox it
	 * safely.
	 */
	public Integer getReportCountVal() {
		int c = 0;
		if (reportCount != null) {
			c = reportCount;
		}
		return c;
	}

	public void setReportCount(Integer reportCount) {
		this.reportCount = reportCount;
	}
	
	/**
	 * recentStartDate, recentRunTime, recentState and reportCount have getters that return
	 * formatted strings while their setters take Date, Long or Integer. Property copying cannot
	 * carry them across, so they are assigned field by field after cloneBean.
	 */
	@Override
	public SimulationVO clone() throws CloneNotSupportedException
    {
		SimulationVO m = null;
		try {
			m = (SimulationVO)BeanUtils.cloneBean(this);
			m.recentStartDate = this.recentStartDate;
			m.recentRunTime = this.recentRunTime;
			m.recentState = this.recentState;
			m.reportCount = this.reportCount;
		} catch (Exception e) {
			logger.error(e);
			throw new CloneNotSupportedException(e.getLocalizedMessage());
		}
        return m;
    }

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}
	public String getCreateMemberName(){
		return getMemberName(this.createMember);
	}
	
	public String getModifyMemberName(){
		return getMemberName(this.modifyMember);
	}
	
	/**
	 * Returns "" for a null id or a member that Functions.getMember does not find. An admin is
	 * shown as the localized account-admin label followed by the account short name in
	 * parentheses; anyone else is shown by name.
	 */
	private String getMemberName(Long memberId){
		StringBuilder createMemberName = new StringBuilder();
		if (null != memberId) {
			V3xOrgMember member = Functions.getMember(memberId);
			if (null != member) {
				if(member.getIsAdmin()){
					createMemberName.append(ResourceUtil.getString("simulation.page.label.AccountAdmin")).append("(").append(Functions.getAccountShortName(member.getOrgAccountId())).append(")");
				}else{
					createMemberName.append(member.getName());
				}
			}
		}
		return createMemberName.toString();
	}
	public Long getReferReportId() {
		return referReportId;
	}
	public void setReferReportId(Long referReportId) {
		this.referReportId = referReportId;
	}
	
	public String getRunningProcessId() {
		return runningProcessId;
	}
	public void setRunningProcessId(String runningProcessId) {
		this.runningProcessId = runningProcessId;
	}
}
