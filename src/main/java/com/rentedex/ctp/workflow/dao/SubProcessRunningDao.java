package com.rentedex.ctp.workflow.dao;

import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.SubProcessRunning;

import java.util.List;

/**
 * 子流程实例数据的数据库操作接口
 */
public interface SubProcessRunningDao {

    /**
     * 根据子流程ID查找正在运行的子流程
     *
     * @param subProcessID
     * @return
     */
    public SubProcessRunning findById(final Long subProcessID) throws BPMException;

    /**
     * 删除子流程
     *
     * @param subProcessRunning
     */
    public void delete(final SubProcessRunning subProcessRunning) throws BPMException;

    /**
     * 批量操作，创建多个子流程放入数据库
     *
     * @param subProcessRunningList
     */
    public void create(List<SubProcessRunning> subProcessRunningList) throws BPMException;

    /**
     * 更新子流程的数据
     *
     * @param subProcessRunning
     */
    public void update(final SubProcessRunning subProcessRunning) throws BPMException;

    /**
     * 根据父模版的ID得到所有正在运行的子流程实例
     *
     * @return
     */
    public List<SubProcessRunning> getSubProcessRunningListByTemplateId(String templateId, final List<String> states) throws BPMException;

    /**
     * 通过mainProcessID获取子流程
     *
     * @param mainProcessId
     * @param unFinished
     * @return
     */
    public List<SubProcessRunning> getSubProcessRunningListByMainProcessId(String mainProcessId, final List<String> states, Boolean unFinished, Boolean first) throws BPMException;

    /**
     * 通过subProcessID获取对应的所有子流程
     *
     * @param processId
     * @param first
     * @return
     */
    public List<SubProcessRunning> getSubProcessRunningListBySubProcessId(String processId, Boolean first, Boolean allow) throws BPMException;


    /*
    通过mainID或者ChildID集合来获取 正在运行的子流程集合
     */
    public List<SubProcessRunning> getSubProcessRunningListByMainOrSubProcessId(String processId, Boolean done, Boolean allow);
    /**
     * 根据主流程的ID获得所有还没有完成的子流程
     *
     * @param mainProcessId
     * @return
     * @throws BPMException
     */
    public List<SubProcessRunning> getUnfinishedSubProcess(String mainProcessId, List<String> states) throws BPMException;

    /**
     * 根据主流程的ID获得所有已经完成的子流程
     *
     * @param mainProcessId
     * @param states
     * @return
     * @throws BPMException
     */
    public List<SubProcessRunning> getFinishedSubProcess(String mainProcessId, List<String> states) throws BPMException;

    /**
     * 根据子流程的ID完成所有的子流程
     *
     * @param subProcessID
     * @param childrenAction
     */
    public void updateSubprocessRunningFinished(String subProcessID, int childrenAction) throws BPMException;

    /**
     * 根据子流程ID获取和它关联的主流程
     *
     * @param processId
     * @return SubProcessRunning
     * 所有属性都是正常的
     * @throws BPMException
     */
    public SubProcessRunning getAffinedMainflow(String processId) throws BPMException;

    /**
     * 判断主流程是否为子流程的父流程
     *
     * @param subProcessId
     * @param mainId
     * @return
     * @throws BPMException
     */
    public boolean isRelateNewflow(String subProcessId, String mainId) throws BPMException;

    /**
     * 根据mainProcessId和subProcessId查询未完成的子流程
     * 如果subProcessIds为Null或者为空的话，那么获取mainProcessId下面所有子流程
     * 如果subProcessIds不为空的话，那么只返回列表中的子流程
     *
     * @param mainProcessId
     * @param subProcessIds
     * @return List<SubProcessRunning>
     * @throws BPMException
     */
    public List<SubProcessRunning> checkHasNoFinishNewflow(String mainProcessId, List<String> subProcessIds) throws BPMException;

    /**
     * 更新子流程的完成状态
     *
     * @param subProcessIDList
     */
    public void updateSubprocessRunningFinished(List<Long> subProcessIDList) throws BPMException;

    /**
     * 查询符合条数的运行的子流程数据
     *
     * @param length     查询条数
     * @param isFinished 结束状态
     * @param start      开始记录数
     * @return List<SubProcessRunning>
     */
    public List<SubProcessRunning> getSubProcessRunningList(int length, int isFinished, int start);

    /**
     * Flush comes before clear so pending changes are written before the session forgets them.
     * Objects loaded earlier are no longer tracked afterwards. Unlike the other methods here, it
     * declares no BPMException.
     */
    void flushAndClearSession();

}
