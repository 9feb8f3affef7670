package com.rentedex.ctp.workflow.simulation.manager;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.workflow.simulation.po.Simulation;
import com.rentedex.ctp.workflow.simulation.po.SimulationReport;
import com.rentedex.ctp.workflow.simulation.vo.ConditionValueVO;
import com.rentedex.ctp.workflow.simulation.vo.ReportVO;
import com.rentedex.ctp.workflow.simulation.vo.SimulationVO;

import java.util.List;
import java.util.Map;

/**
 * 说明 : 工作流模拟操作相关接口
 */

public interface SimulationManager {

	/**
	 * Create 说明：创建模拟信息
	 * 
	 * @param simulation
	 * @throws BusinessException
	 */
	boolean save(Simulation simulation) throws BusinessException;

	/**
	 * deleteById 说明：根据模拟Id删除
	 * 
	 * @param simulationId
	 * @return
	 * @throws BusinessException
	 */
	boolean deleteById(Long simulationId) throws BusinessException;

	/**
	 * deleteSim 说明：根据模拟Id删除模拟本身
	 * @param simulationId
	 * @return
	 * @throws BusinessException
	 */
	boolean deleteSim(Long simulationId) throws BusinessException;
	
	
	/**
	 * update 说明：修改模拟信息
	 * 
	 * @param simulation
	 * @return
	 * @throws BusinessException
	 */
	boolean update(Simulation simulation) throws BusinessException;

	/**
	 * get 说明：根据模拟Id获取模拟信息
	 * 
	 * @param simulationId
	 * @return
	 * @throws BusinessException
	 */
	Simulation get(Long simulationId) throws BusinessException;

	/**
	 * execute 说明：执行批量执行模拟同步
	 * 
	 * @return result 返回执行的结果
	 * @throws BusinessException
	 */
	String execute(Long[] simulationId, User user) throws BusinessException;

	/**
	 * executeImmediately 说明：执行立即执行模拟
	 * 
	 * @param simulationId
	 * @return
	 * @throws BusinessException
	 */
	SimulationReport executeImmediately(Long simulationId, User user) throws BusinessException;

	/**
	 * execute 说明：执行事务预测
	 * 
	 * @param param 预测条件参数
	 * @return
	 * @throws BusinessException
	 */
	SimulationReport executePrediction(WorkflowPreditionParam param) throws BusinessException;

	/**
	 * execute4List 说明：在仿真列表中执行仿真
	 * 
	 * @return result 返回执行的结果
	 * @throws BusinessException
	 */
	Map<String, String> execute4List(String condition) throws BusinessException;

	/**
	 * getSimulationVOById 说明：根据模拟ID获取模拟信息
	 * 
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	SimulationVO getSimulationVOById(Long id) throws BusinessException;

	/**
	 * 获取模板执行比率列表
	 */
	FlipInfo getTemplateExecuteRatios(FlipInfo flipInfo, Map<String, Object> condition) throws BusinessException;
	
	/**
	 * getSimulationVOByCondtion 说明：根据条件获取模拟信息(列表型)
	 * 
	 * @param flipInfo
	 * @param condition
	 * @return
	 * @throws BusinessException
	 */
	FlipInfo getSimulationVOByCondtion(FlipInfo flipInfo, Map<String, Object> condition) throws BusinessException;

	/**
	 * concurrentAccount 说明：批量执行的公共单位判断
	 * 
	 * @param simulationId
	 * @return
	 */
	List<V3xOrgAccount> concurrentAccount(Long simulationId) throws BusinessException;

	/**
	 * getConditionValue 说明：获取流程对应的条件值
	 * 
	 * @param simulationId
	 * @param processTemplateId 模板ID
	 * @return
	 */
	ConditionValueVO getConditionValue(Long simulationId, Long processTemplateId) throws BusinessException;

	/**
	 * getConditionFieldValueById 说明：获取流程对应的条件值
	 * 
	 * @param templateId
	 * @return
	 * @throws BusinessException
	 */
	Map<String, Object> getConditionFieldValueById(Long templateId) throws BusinessException;

	/**
	 * 为现有的仿真更新仿真节点数据
	 * @param simulDataMap
	 * @param simulationId
	 * @throws BusinessException
	 */
	void updateAllSimulationMatch(Map<Long, SimulationData> simulDataMap, Long simulationId) throws BusinessException;
	
	/**
	 * 说明：保存或者修改模拟信息
	 * 
	 * @return
	 * @throws BusinessException
	 */
	Boolean simulationSaveOrUpdate(Map<String, Object> params) throws BusinessException;

	/**
	 * runAndSave 说明：启动仿真，并产生仿真报表
	 * 
	 * @throws BusinessException
	 */
	Map<String, Object> runAndSave(Map<String, Object> params) throws BusinessException;
	
	/**
	 * 仿真停止，并清理仿真项
	 * @return
	 * @throws BusinessException
	 */
	String stopSimulationTask()throws BusinessException;

	/**
	 * 获取指定流程的所有节点
	 * @param caseId
	 * @param processId
	 * @return
	 * @throws BusinessException
	 */
	Map<String, String> getAllNode(Long caseId, String processId) throws BusinessException;

	/**
	 * 获取当前节点的状态是否需要执行仿真或者显示仿真执行结果
	 */
	List<ReportVO> checkTaskStatus(String id) throws BusinessException;
	
	/**
	 * 获取模拟流程状态
	 * @param simulationId
	 * @return 仿真状态
	 */
	Integer getSimulationStatus(Long simulationId) throws BusinessException;

	/**
	 * 获取仿真使用的表单数据
	 */
	Map<String, Object> getFormData(Long formBoundId);
	
	/**
	 * 删除表单缓存
	 */
	void removeFormBeanCache(String token, String formDataKey);
	
	Integer getAllSimulationCountByAccountId(Long accountId);
	/**
	 * 将模板提交到历史模板中
	 */
	CtpTemplate trans2History(CtpTemplate template) throws BusinessException;
	
}
