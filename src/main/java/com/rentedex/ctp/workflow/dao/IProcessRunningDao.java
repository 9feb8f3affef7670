package com.rentedex.ctp.workflow.dao;

import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.HisProcessInRunningDAO;
import com.rentedex.ctp.workflow.po.ProcessInRunningDAO;

import java.util.List;

import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.engine.execute.BPMCase;

/**
 * Storage for process definitions, both running and history, and their XML. Several lookups share
 * similar names but take different arguments or return different types.
 */
public interface IProcessRunningDao {

	/**
	 * 增加xml串
	 * @param processXml
	 * @return
	 * @throws BPMException
	 */
	public abstract String addProcessXml(String processXml) throws BPMException;

	/**
	 * 更新xml串
	 * @param xmlId
	 * @param processXml
	 * @throws BPMException
	 */
	public abstract void updateProcessXml(String xmlId, String processXml) throws BPMException;
	
	

	/**
	 * 根据流程ID得到流程Process
	 * @param processId
	 * @return
	 * @throws BPMException
	 */
	public abstract net.brirozo.bpm.definition.BPMProcess getProcess(String processId) throws BPMException;

	/**
	 * 根据流程ID得到一个运行中的简化流程Process
	 * @param processId
	 * @return
	 * @throws BPMException
	 */
	public abstract ProcessInRunningDAO getProcessInRunningDAO(String processId) throws BPMException;

	/**
	 * 根据流程ID得到历史流程
	 * @param processId
	 * @return
	 * @throws BPMException
	 */
	public abstract net.brirozo.bpm.definition.BPMProcess getHisProcess(String processId) throws BPMException;

	/**
	 * Same id argument as getProcess(String), but declared under its own name.
	 */
	public abstract BPMProcess getProcessById(String processId) throws BPMException;

	/**
	 * Takes a process object rather than an id.
	 */
	public abstract BPMProcess getProcess(BPMProcess process) throws BPMException;

	/**
	 * 增加流程及所需表纪录
	 * @param process
	 * @param bpmCase
	 * @throws BPMException
	 */
	public abstract void addProcess(net.brirozo.bpm.definition.BPMProcess process, net.brirozo.bpm.engine.execute.BPMCase bpmCase) throws BPMException;

	/**
	 * 更新流程及所需表纪录
	 * @param process
	 * @param bpmCase
	 * @throws BPMException
	 */
	public abstract void updateProcess(net.brirozo.bpm.definition.BPMProcess process, net.brirozo.bpm.engine.execute.BPMCase bpmCase) throws BPMException;

	
	/**
	 * 分页加载流程
	 * @param offset
	 * @param max
	 * @return
	 */
	public abstract List<BPMProcess> loadProcess(int offset, int max);

	/**
	 * 增加历史流程
	 * @param processId
	 * @throws BPMException
	 */
	public abstract void addHisProcess(String processId) throws BPMException;

	/**
	 * 删除运行中的流程
	 * @param processId
	 * @throws BPMException
	 */
	public abstract void deleteProcess(String processId) throws BPMException;

	/**
	 * 更新流程状态
	 * @param processId
	 * @param state
	 * @throws BPMException
	 */
	public abstract void updateProcessState(String processId, int state) throws BPMException;

	/**
	 * The state is returned as a plain int, matching what updateProcessState stores.
	 */
	public abstract int getProcessRunningState(String processId) throws BPMException;

	public abstract HisProcessInRunningDAO getHisProcessInRunningDAO(String processId) throws BPMException;

	/**
	 * Overload of updateProcess that also takes a backType.
	 */
	public abstract void updateProcess(BPMProcess process, int backType, BPMCase bpmCase) throws BPMException;

	/**
	 * Same arguments as the backType overload of updateProcess.
	 */
	public abstract void saveRunningProcessWithState(BPMProcess process, int backType, BPMCase bpmCase) throws BPMException;

	/**
	 * 以指定的流程ID增加xml串
	 */
	public abstract String addProcessXml(String processId, String processXml) throws BPMException;

	/**
	 * 分页查询运行中的流程
	 */
	List<ProcessInRunningDAO> getProcessInRunningDAOList(int offset, int num, long memberPid) throws BPMException;

	/**
	 * 根据流程ID得到流程
	 * @param processId
	 * @return
	 * @throws BPMException
	 */
	public BPMProcess getProcessById2(Long processId) throws BPMException;

}
