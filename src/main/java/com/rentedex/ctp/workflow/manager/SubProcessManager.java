package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.po.SubProcessRunning;
import com.rentedex.ctp.workflow.po.SubProcessSetting;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.engine.execute.BPMCase;

/**
 * 子流程管理接口
 *
 */
public interface SubProcessManager {
		
	/**
	 * Looks up a running record by its own id, unlike the list queries below that key on main or
	 * sub process ids.
	 */
	public SubProcessRunning getSubProcessRunningById(Long spId) throws BPMException ;
	/**
	 * 删除流程
	 * @param spt
	 * @throws BPMException
	 */
	public void deleteSubProcessRunning(SubProcessRunning spt) throws BPMException;
	
	/**
	 * 保存子流程
	 * @param subProcessRunning
	 * @throws BPMException
	 */
	public void saveSubProcessRunning(SubProcessRunning subProcessRunning) throws BPMException;
	
	/**
	 * 保存子流程
	 * @param subProcessRunning
	 * @throws BPMException
	 */
	public void saveSubProcessRunning(List<SubProcessRunning> subProcessRunning) throws BPMException;
	
	/**
	 * 更新子流程
	 * @param subProcessRunning
	 * @throws BPMException
	 */
	public void updateSubProcessRunning(SubProcessRunning subProcessRunning) throws BPMException;
	
	/**
	 * 
	 * @param newflowTempleteId 子流程模板Id
	 * @param nodeIds 节点ID
	 * @return
	 * @throws BPMException
	 */
	public List<SubProcessSetting> getAllSubProcessSettingByTemplateId(String newflowTempleteId, List<String> nodeIds) throws BPMException;
	
	/**
	 * 根据模板ID获取子流程设置
	 * @param mainTemplateId
	 * @return
	 * @throws BPMException
	 */
	public List<SubProcessSetting> getAllSubProcessSettingByTemplateId(List<Long> mainTemplateId) throws BPMException;
	
	/**
	 * 根据模板ID获取子流程设置
	 * @param newflowTempleteId
	 * @return
	 * @throws BPMException
	 */
	public List<SubProcessSetting> getAllSubProcessSettingByNewflowTempleteId(String newflowTempleteId) throws BPMException;
	
	/**
	 * 根据模板ID获取子流程设置
	 * @param newflowTempleteIds
	 * @return
	 * @throws BPMException
	 */
	public List<SubProcessSetting> getAllSubProcessSettingByNewflowTempleteIdList(List<String> newflowTempleteIds) throws BPMException;
	
	/**
	 * 根据ID查询子流程设置
	 * @param spsId
	 * @return
	 * @throws BPMException
	 */
	public SubProcessSetting getSubProcessSettingById(Long spsId)throws BPMException;
	
	/**
	 * 删除子流程 
	 * @param sps
	 * @throws BPMException
	 */
	public void deleteSubProcessSetting(SubProcessSetting sps) throws BPMException;
	
	/**
	 * Batch form of the single-setting delete above, with the same exception contract.
	 */
	public void deleteSubProcessSetting(List<SubProcessSetting> sps) throws BPMException;
	
	/**
	 * Deletes by main template id. deleteSubProcessSettingByTemplateIds takes a list of newflow
	 * template ids instead, so the two are not interchangeable.
	 */
	public void deleteSubProcessSettingByMainTempleteId(Long mainTempleteId) throws BPMException;
	
	/**
	 * 保存子流程
	 * @param subProcessSetting
	 * @throws BPMException
	 */
	public void saveSubProcessSetting(SubProcessSetting subProcessSetting) throws BPMException;
	
	/**
	 * 保存子流程
	 * @param subProcessSettings
	 * @throws BPMException
	 */
	public void saveSubProcessSetting(List<SubProcessSetting> subProcessSettings) throws BPMException;
	
	/**
	 * 更新数据,只对子流程数据
	 * @param subProcessSetting
	 * @throws BPMException
	 */
	public void updateSubProcessSetting(SubProcessSetting subProcessSetting) throws BPMException;
	
	/**
	 * 更新子流程数据，只对子流程数据
	 * @param subProcessSettings
	 * @throws BPMException
	 */
	public void updateSubProcessSetting(List<SubProcessSetting> subProcessSettings) throws BPMException;
	
	/**
    * 根据主流程ID获取数据
    * @param mainProcessId 主流程ID
    * @param actvityId 子流程设置节点ID
    * @return
    * @throws BPMException
    */
	public Map<Long, SubProcessRunning> getSubProcessRunningMapByTemplateId(String mainProcessId, String actvityId) throws BPMException;
	
	/**
    * 根据子流程模板id查询主流程信息
    * @param mainProcessId
    * @param subProcessTempleteId
    * @return
    * @throws BPMException
    */
	public Map<Long, SubProcessRunning> getSubProcessRunningMapByMainProcessId(String mainProcessId, String subProcessTempleteId) throws BPMException;
	
	/**
    * 根据主流程ID和节点ID获取子流程运行时数据
    * @param mainProcessId 主流程ID
    * @param activityId 子流程设置节点ID
    * @return
    * @throws BPMException
    */
	public List<SubProcessRunning> getSubProcessRunningListByTemplateId(String mainProcessId, String activityId) throws BPMException;
	
	/**
	 * 根据主流程ID和节点ID集合获取子流程运行时数据
	 * @param mainProcessId
	 * @param activityIds
	 * @return
	 * @throws BPMException
	 */
	public List<SubProcessRunning> getSubProcessRunningListByTemplateId(String mainProcessId, List<String> activityIds) throws BPMException;
	
	/**
	 * 根据主流程ID和启动或关联模式（BPMSubProcessConfigure.ModeForStart/ModeForRelation）获取所有的子流程。
	 * @param mainProcessId
	 * @param flag
	 * @return
	 * @throws BPMException
	 */
	public List<SubProcessRunning> getSubProcessRunningListByMainProcessId(String mainProcessId, String flag) throws BPMException;
	
	/**
	 * 根据主流程ID和节点ID集合获取子流程运行时数据
	 * @param mainProcessId
	 * @param activityIds
	 * @return
	 * @throws BPMException
	 */
	public List<SubProcessRunning> getSubProcessRunningListByMainProcessId(String mainProcessId, List<String> activityIds) throws BPMException;
	
	/**
	 * 根据主流程ID和节点ID集合获取子流程运行时数据(包含取消与未取消的数据)
	 * @param mainProcessId
	 * @param activityIds
	 * @param isFinished
	 * @param isCancelled
	 * @return
	 * @throws BPMException
	 */
	public List<SubProcessRunning> getSubProcessRunningListByMainProcessId(String mainProcessId,
			List<String> activityIds, Boolean isFinished, Boolean isCancelled) throws BPMException;
	
	/**
     * 根据子流程ID集合获取子流程运行时数据
     * @param subProcessIds
     * @return
     * @throws BPMException
     */
	public List<SubProcessRunning> getSubProcessRunningListBySubProcessId(String subProcessIds, Boolean isFinished, Boolean isCancelled) throws BPMException;
	/**
	 * 获取一个分支的所有被关联已经运行结束的协同
	 * @param mainProcessId
	 * @param activityIds
	 * @return
	 * @throws BPMException
	 */
	public List<SubProcessRunning> getFinishedSubProcess(String mainProcessId, String activityIds) throws BPMException;

	/**
    * 根据主流程ID和节点ID集合获取已经运行结束的子流程运行时数据
    * @param mainProcessId
    * @param activityIds
    * @return
    * @throws BPMException
    */
	public List<SubProcessRunning> getFinishedSubProcess(String mainProcessId, List<String> activityIds) throws BPMException;
	
	/**
	 * 根据主流程ID和节点ID集合获取未运行结束的子流程运行时数据
	 * @param mainProcessId
	 * @param activityIds
	 * @return
	 * @throws BPMException
	 */
	public List<SubProcessRunning> getUnfinishedSubProcess(String mainProcessId, List<String> activityIds) throws BPMException;
	
	/**
	 * 获取所有的模板
	 * @return
	 * @throws BPMException
	 */
	public List<ProcessTemplete> getProcessTemplateList() throws BPMException;
	
	/**
	 * 获取所有的模板
	 * @return
	 * @throws BPMException
	 */
	public List<ProcessTemplete> getProcessTemplateList(boolean that,Long accountId) throws BPMException;
	
	/**
     * 判断子流程是否已经运行完毕
     * @param process
     * @param bpmCase
     * @param activity
     * @param fromActivity
     * @param processIds 子流程ID
     * @param flag
     * @return true:运行结束/false:未运行结束
     * @throws BPMException
     */
    public boolean isSubprocessFinished(BPMProcess process,BPMCase bpmCase,BPMAbstractNode activity,BPMAbstractNode fromActivity,List<String> processIds,Set<String> flag)throws BPMException;
    
    /**
     * 设置子流程是否已经运行完毕
     * @param processId 子流程ID
     * @param state 运行结束状态
     * @throws BPMException
     */
     public void updateSubprocessRunningFinished(String processId,int state) throws BPMException ;

     /**
      * Returns a String array rather than a boolean. The caller reads the outcome from its
      * contents, for the sub-process ids given against curProcessId.
      */
     public String[] canCancelSubProcess(String curProcessId, List<String> subProcessIds)throws BPMException   ;
     /**
 	 * 根据子流程ID获取主流程运行时数据
 	 * @param subProcessIds
 	 * @return
 	 * @throws BPMException
 	 */
 	public SubProcessRunning getAffinedMainflow(String subProcessIds)throws BPMException ;
 	
	/**
	 * subProcessIds is one String here, as in getAffinedMainflow and
	 * getSubProcessRunningListBySubProcessId, not a List.
	 */
	public boolean isRelateNewflow(String subProcessIds, String processTempleteId) throws BPMException;
	/**
	 * Takes the main process id with a list of activity ids, the same shape as
	 * getUnfinishedSubProcess.
	 */
	public List<SubProcessRunning> checkHasNoFinishNewflow(String mainProcessId,List<String> activityIds)throws BPMException;

    /**
     * Takes no arguments, so the caller gives no filter for which running records it touches.
     */
    public void repairtRunningFinishedStatus()throws BPMException;
    /**
 	 * 根据主子流程ID获取子流程运行时数据(包含取消与未取消的数据)
 	 * @param byId
 	 * @param isFinished
 	 * @param isCancelled
 	 * @return
 	 * @throws BPMException
 	 */
 	public List<SubProcessRunning> getSubProcessRunningListByMainOrSubProcessId(String byId, Boolean isFinished, Boolean isCancelled)throws BPMException;
 	
 	/**
	 * 根据模板ids删除子流程设置
	 * @param newflowTemplateIds 模板ID
	 * @throws BPMException
	 */
	public void deleteSubProcessSettingByTemplateIds(List<Long> newflowTemplateIds) throws BPMException;
}
