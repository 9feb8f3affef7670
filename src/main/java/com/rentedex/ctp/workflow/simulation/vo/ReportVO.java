/*
 * Turns SimulationReport records into a view object whose getters mostly return display text
 * rather than raw values. valueOf copies the matching bean properties with Spring's BeanUtils. It
 * then sets processId, caseId and hasInvalidUser by hand, and an overload adds the code and date
 * of the owning Simulation. Status, reference state, report count, start time, run time and the
 * refer flag are stored raw but read back as localized labels, formatted dates or converted times.
 * Separate *Val getters return the raw status values where a caller needs them.
 */
package com.rentedex.ctp.workflow.simulation.vo;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.IdentifierUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.simulation.constants.SimulationContstants;
import com.rentedex.ctp.workflow.simulation.po.Simulation;
import com.rentedex.ctp.workflow.simulation.po.SimulationReport;
import com.rentedex.ctp.workflow.simulation.utils.SimulationUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * 验证记录VO
 *
 */
public class ReportVO {

	private Long id = null;
	private Integer status = null;
	private Date startTime = null;
	/**
	 * A primitive starting at 0. setRunTime ignores null, so a report with no run time keeps 0
	 * rather than failing to unbox.
	 */
	private long runTime = 0;
	private boolean refer = false;
	private Integer referState = null;
	private Integer reportCount = null;
	private String result;
	private Long caseId;
	private Long processId;
	private Long simulationId = null;// 模版验证的ID
	private String simulationCode = null;
	private Date simulationUpdate = null;
	//处理模式验证时的相关信息
	private String signNodes = null;//保留被签收的节点
	private boolean hasInvalidUser = false;//是否有失效人员
	private boolean hasEditWfBtn = false;//是否可编辑指定流程按钮
	private String invalidMembers = null;//失效人员字符串

	/**
	 * Returns null when po is null. Otherwise the copied properties are followed by explicit
	 * assignments that take precedence over anything copied for the same names.
	 */
	public static ReportVO valueOf(SimulationReport po) {
		ReportVO ret = null;
		if (po != null) {
			ret = new ReportVO();
			BeanUtils.copyProperties(po, ret);
			// The record holds the process id as a string. A blank value becomes null, and any
			// other value is parsed with Long.valueOf, which throws on non-numeric text.
			ret.setProcessId(Strings.isNotBlank(po.getProcessId())?Long.valueOf(po.getProcessId()):null);
			ret.setCaseId(po.getCaseId());
			// The flag is derived by IdentifierUtil.lookupInner from the report's identifier, the
			// HAS_INVALID_MEMBER index and the character '1'.
			ret.setHasInvalidUser(IdentifierUtil.lookupInner(po.getIdentifier(), SimulationContstants.IdentifierIndex.HAS_INVALID_MEMBER.getIndex(), '1'));
		}
		return ret;
	}
	/**
	 * Returns null when po is null. A null simulation leaves simulationCode and simulationUpdate
	 * unset. Note that simulationUpdate is filled from the simulation's create date, not its
	 * modify date.
	 */
	public static ReportVO valueOf(SimulationReport po, Simulation simulation) {
		ReportVO vo = ReportVO.valueOf(po);
		if(null != vo && simulation != null){
			vo.setSimulationCode(simulation.getCode());
			vo.setSimulationUpdate(simulation.getCreateDate());
		}
		return vo;
	}

	/**
	 * Always returns a list, never null. When Strings.isNotEmpty rejects the input, the result is
	 * empty. A null element yields a null entry, because valueOf(null) returns null.
	 */
	public static List<ReportVO> valueOf(List<SimulationReport> list) {
		List<ReportVO> ret = new ArrayList<ReportVO>();
		if (Strings.isNotEmpty(list)) {
			for (SimulationReport po : list) {
				ret.add(valueOf(po));
			}
		}
		return ret;
	}

	/**
	 * A null count is treated as 0, so the resource text "simulation.code.desc.reportUnit"
	 * receives 0. The getter returns a String while the setter takes an Integer.
	 */
	public String getReportCount() {
		int c = 0;
		if (reportCount != null) {
			c = reportCount;
		}
		return ResourceUtil.getString("simulation.code.desc.reportUnit", c);
	}

	public void setReportCount(Integer reportCount) {
		this.reportCount = reportCount;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Yields "" when status is null or matches no SimulationReportStatusEnum entry.
	 */
	public String getStatus() {

		String ret = "";
		if (status != null) {
			SimulationContstants.SimulationReportStatusEnum e = SimulationContstants.SimulationReportStatusEnum.valueOf(status.intValue());
			if (e != null) {
				ret = e.getLabel();
			}
		}
		return ret;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * True only when status equals the key of REPORT_STATUS_SUCCESS. A null status gives false.
	 */
	public boolean getIsSuccess() {
		boolean ret = false;
		if (status != null && SimulationContstants.SimulationReportStatusEnum.REPORT_STATUS_SUCCESS.getKey() == status.intValue()) {
			ret = true;
		}
		return ret;
	}

	public String getStartTime() {
		String ret = "";
		if (startTime != null) {
			String format = "yyyy-MM-dd HH:mm";
			ret = DateUtil.format(startTime, format);
		}
		return ret;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public String getRunTime() {

		return SimulationUtil.transTime2Str(this.runTime);
	}

	public void setRunTime(Long runTime) {
		if (runTime != null) {
			this.runTime = runTime;
		}
	}

	public String getRefer() {
		String ret = ResourceUtil.getString("simulation.code.desc.NO.js");
		if (refer) {
			ret = ResourceUtil.getString("simulation.code.desc.YES.js");
		}
		return ret;
	}

	public Boolean getReferVal() {
		return refer;
	}

	public void setRefer(boolean refer) {
		this.refer = refer;
	}

	/**
	 * Same mapping as getStatus, but against SimulationReportStandardEnum. A null or unmatched
	 * state gives "".
	 */
	public String getReferState() {
		String ret = "";
		if (referState != null) {
			SimulationContstants.SimulationReportStandardEnum e = SimulationContstants.SimulationReportStandardEnum.valueOf(referState.intValue());
			if (e != null) {
				ret = e.getLabel();
			}
		}
		return ret;
	}

	public void setReferState(Integer referState) {
		this.referState = referState;
	}

	public Integer getReferStateVal() {
		return referState;
	}

	/**
	 * 获取引用状态对应的提示消息
	 * @return
	 */
	public String getSucessMsg() {
		String msg = "";
		if (null != referState) {
			// The key is built from the raw state. For example, referState 2 looks up
			// "simulation.page.report.refer.2", and a null state returns "" without any lookup.
			msg = ResourceUtil.getString("simulation.page.report.refer." + referState);
		}
		return msg;
	}

	public Long getSimulationId() {
		return simulationId;
	}

	public void setSimulationId(Long simulationId) {
		this.simulationId = simulationId;
	}

	public String getSimulationCode() {
		return simulationCode;
	}

	public void setSimulationCode(String simulationCode) {
		this.simulationCode = simulationCode;
	}

	public Date getSimulationUpdate() {
		return simulationUpdate;
	}

	public void setSimulationUpdate(Date simulationUpdate) {
		this.simulationUpdate = simulationUpdate;
	}

	/**
	 * Formats simulationUpdate as yyyy-MM-dd HH:mm, giving "" when it is unset.
	 * getSimulationUpdate still returns the raw Date.
	 */
	public String getSimulationUpdateDate() {

		String ret = "";
		if (simulationUpdate != null) {
			String format = "yyyy-MM-dd HH:mm";
			ret = DateUtil.format(simulationUpdate, format);
		}
		return ret;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public Long getProcessId() {
		return processId;
	}

	public void setProcessId(Long processId) {
		this.processId = processId;
	}

	public boolean isHasInvalidUser() {
		return hasInvalidUser;
	}

	public void setHasInvalidUser(boolean hasInvalidUser) {
		this.hasInvalidUser = hasInvalidUser;
	}
	
	public String getSignNodes() {
		return signNodes;
	}
	
	public void setSignNodes(String signNodes) {
		this.signNodes = signNodes;
	}
	
	public boolean getHasEditWfBtn() {
		return hasEditWfBtn;
	}
	public void setHasEditWfBtn(boolean hasEditWfBtn) {
		this.hasEditWfBtn = hasEditWfBtn;
	}
	public String getInvalidMembers() {
		return invalidMembers;
	}
	public void setInvalidMembers(String invalidMembers) {
		this.invalidMembers = invalidMembers;
	}
}
