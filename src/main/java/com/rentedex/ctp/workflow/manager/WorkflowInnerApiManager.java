package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.processlog.po.ProcessLogDetail;
import com.rentedex.ctp.common.template.vo.CtpTemplateVO;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4AddNode;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4CreateImg;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4Deal;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4DeleteNode;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4ReplaceItem;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4ReplaceNode;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4SpecifyBack;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4Start;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4StepBack;
import com.rentedex.ctp.rest.resources.RentedexBPMHandParam4Tackback;
import com.rentedex.ctp.rest.resources.RentedexBPMHandResult;
import com.rentedex.ctp.workflow.bo.NodeSimpleBO;
import com.rentedex.ctp.workflow.bo.ProcessTemplateNodeSimpleBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.po.SubProcessSetting;
import com.rentedex.ctp.workflow.po.WFProcessProperty;
import com.rentedex.ctp.workflow.supernode.po.WorkflowDBSuperNode;
import com.rentedex.ctp.workflow.vo.BPMRentedexPolicyVO;
import com.rentedex.ctp.workflow.vo.CPMatchResultVO;
import com.rentedex.ctp.workflow.vo.ValidateResultVO;
import com.rentedex.ctp.workflow.vo.WFMoreSignSelectPerson;
import com.rentedex.ctp.workflow.wapi.CanBatchResult;
import com.rentedex.ctp.workflow.wapi.PopResult;
import com.rentedex.ctp.workflow.wapi.RunCaseResult;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;
import com.rentedex.ctp.workflow.wapi.WorkflowCustomRoleManager;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

/**
 * 该类为提供给其它应用使用的内部api接口
 *
 */
public interface WorkflowInnerApiManager {
	
	 /**
     * 通过模板id获取模板相关信息
     * @param templateId 模板id
     * @return
     * @throws BPMException
     */
    BPMProcess getTemplateProcess(Long templateId) throws BPMException;
 	
 	/**
     * 根据模板ID和节点ID获取该节点绑定的表单视图和表单操作
     * @param processTempleteId 模板ID
     * @param nodeId 节点ID
     * @return
     * @throws BPMException
     */
    String getNodeFormViewAndOperationName(Long processTempleteId,
			String nodeId) throws BPMException;
    
    /**
     * 根据模板ID和节点ID获取该节点绑定的表单视图和表单操作
     * @param normalProcess
     * @param nodeId 节点ID
     * @return
     * @throws BPMException
     */
    String getNodeFormViewAndOperationName(BPMProcess normalProcess,String nodeId) throws BPMException;
    
    /**
 	 * 根据模版ID、节点ID获取该节点绑定的表单操作
 	 * @param processTempleteId
 	 *            流程定义
 	 * @param nodeId
 	 *            表单和操作权限
 	 * @return BPMFormOperate对象，为null或"" 如果被抛弃
 	 * @throws BPMException
 	 * @see com.rentedex.ctp.workflow.exception.BPMException
 	 */
 	String getNodeFormOperationName(Long processTempleteId, String nodeId) throws BPMException;
 	
 	
 	/**
     * 通过执行中流程id获取该节点在具体流程中绑定的表单与操作权限信息
     * @param processId    运行流程id
     * @param nodeId    节点id        
     * @return
     * @throws BPMException
     */
    String getNodeFormOperationNameFromRunning(String processId, String nodeId) throws BPMException;
    
    /**
     * 通过节点id和流程模板id获取该节点的基本信息(包含节点属性和节点策略)
     * @param processTemplateId
     * @param nodeId
     * @return String[]
     *             0：节点配置策略名称条件
     *             1：节点自由节点配置
     *             2. 节点加签 
     *             3. 节点改签
     *             4. 节点转发
     *             5. 节点传阅
     *             6. 节点终止
     *             7. 节点撤销
     *             8. 节点提交
     *             9. 回退节点
     *             10.回退等待
     *             11.撤销等待
     *             12.抄送
     *             13.节点分支策略
     * @throws BPMException
     */
    public String[] getNodePolicyInfos(String processTempleteId, String nodeId) throws BPMException;
    
    /**
     * 根据模板ID获取节点的所有策略信息
     * @param processTempleteId
     * @param nodeId
     * @return
     * @throws BPMException
     */
    String[] getNodePolicyInfosFromTemplate(Long processTempleteId, String nodeId) throws BPMException;
    
    /**
     * 判断该节点与新表单是否存在关联关系
     * @param  processTemplateId 流程id
     * @param  nodeId 节点id
     * @return 是否相关联
     */
    @Deprecated
    public boolean isRelateNewflow(String processTemplateId, String nodeId) throws BPMException;
    
    /**
  	 * 根据模板ID、节点ID获取该节点在模板里配置的协同期限（相对期限）
  	 * @param processTempleteId 模板ID
  	 * @param nodeId    节点ID        
  	 * @return
  	 * @throws BPMException
  	 */
  	@Deprecated
  	int getDealTermFromTemplate(Long processTempleteId,
  			String nodeId) throws BPMException;
  	
  	
     /**
      * 通过流程id和节点id获取运行时流程的期限
      * @param processId 运行流程id
      * @param nodeId 节点id
      * @return 期限(单位:分钟) 0不限，-1为取消，-2异常
      * @throws BPMException
      */
     @Deprecated
     public int getDealTermFromRunning(String processId, String nodeId) throws BPMException;
     
    /**
     * 根据模板ID、节点ID获取该节点在模板里配置的表单权限
     * @param processId 流程ID
     * @param nodeId    节点ID        
     * @return
     * @throws BPMException
     */
    @Deprecated
    String getNodeMutilFormOperationNameFromRunning(String processId, String nodeId) throws BPMException;
    
    /**
     * 保存流程模板
     * @param name        模板名称
     * @param description 流程描述
     * @param category    应用
     * @param processXml  流程
     * @return
     * @throws BPMException
     */
    @Deprecated
    long saveWorkflowTemplate(String name, 
                              String description,
                              long   category,
                              String processXml, 
                              String identifier, 
                              String createUser) throws BPMException;
    
    /**
     * 保存流程模板
     * @param name        模板名称
     * @param description 流程描述
     * @param category    应用
     * @param processXml  流程
     * @return
     * @throws BPMException
     */
    long saveWorkflowTemplate(String name, String description, long category, String processXml, String identifier,
                              String createUser, String remark) throws BPMException;
    /**
     * 删除流程模板
     * @param processTempleteId 流程定义Id
     * @throws BPMException
     */
    public void deleteWorkflowTemplate(long processTempleteId) throws BPMException;
    
    /**
     * 删除流程事件
     * @param processTempleteId
     * @throws BPMException
     */
    public void deleteWorkflowEvents(long processTempleteId) throws BPMException;
    
    /**
     * 删除运行流程相关数据
     * @param processId
     * @throws BPMException
     */
    void deleteWorkflowRunningDatasByProcessId(Long processId,Long templateId) throws BPMException;
    
    /**
     * 临时保存流程xml
     * @param processXml   流程定义xml
     * @return 保存的临时流程定义id
     * @throws BPMException
     */
    String saveProcessXmlDraf(String instanceUuid,
                              String currentUserId,
                              String processXml) throws BPMException; 
    
    
    /**
     * 获取临时保存的流程xml
     * @param processTempleteId 流程定义Id
     * @throws BPMException
     */
    public String selectWrokFlowTemplateXml(String processTempleteId) throws BPMException;
    
    /**
	  * 获取临时保存的流程xml
	  * @param processTempleteId 流程定义Id
	  * @param doLock
	  * @return 模板xml
	  * @throws BPMException
	  */
    public String selectWrokFlowTemplateXml(String processTempleteId,boolean doLock) throws BPMException;
    
    /**
     * 获取流程xml
     * @param processId 流程Id
     * @throws BPMException
     */
    public String selectWrokFlowXml(String processId) throws BPMException;
    
    /**
     * 触发流程
     * @param ctx     上下文
     * @throws BPMException
     */
    RunCaseResult transRunCase(WorkflowBpmContext ctx) throws BPMException;
    
    /**
     * 根据模版触发流程
     * @param context
     * @return
     * @throws BPMException
     */
    RunCaseResult transRunCaseFromTemplate(WorkflowBpmContext context) throws BPMException;

    /**
     * 处理为已完成的工作项,返回Activity描述
     * @param ctx     上下文
     * @throws BPMException
     * @return [0]=(String) 下个节点组织人员对象列表，直接发消息提醒
     *         [1]=(String) 下个节点组织人员对象列表，后续回调发消息提醒
     *         [2]=(String) 如无人员，下个节点发消息提醒的人员
     */
    String[] finishWorkItem(WorkflowBpmContext ctx) throws BPMException;
    
    /**
     * 三方流程处理为已完成的工作项
     * @param ctx     上下文
     * @throws BPMException
     */
    String[] transFinishWorkItem(WorkflowBpmContext ctx) throws BPMException;
    
    /**
     * 工作项退回 
     * <li>如果逐级回退，ctx.getCurrentNodeId和ctx.getToNodeId能确定唯一节点</li>
     * <li>如果多级回退，ctx.getCurrentNodeId和ctx.getToNodeId能不能确定唯一节点，ctx.getToPerformer不为空</li>
     * <li>如果恢复流程，ctx.getCurrentWorkitemId能确定
     * @param context
     * @return [0]=(String)如果自由流程的话，则返回退回后模板xml
     *         [1]=(String)退回后的人员递归列表
     * @throws BPMException
     * @see net.brirozo.bpm.engine.wapi.WorkflowBpmContext
     * @see com.rentedex.ctp.workflow.exception.BPMException
     */
    String[] stepBack(WorkflowBpmContext context) throws BPMException;
    
    /**
     * This returns an int and takes the same context type as takeBack, stopCase and
     * temporaryPending. Only the implementation defines what the int counts.
     */
    public int cancelCase(WorkflowBpmContext ctx) throws BPMException;
    
    /**
     * 收回流程
     * @param ctx    上下文
     * @return 待办工作项
     * @throws BPMException
     */
    public int takeBack(WorkflowBpmContext ctx) throws BPMException;
    
    /**
     * 终止流程
     * @param ctx  上下文
     * @throws BPMException
     */
    public void stopCase(WorkflowBpmContext ctx) throws BPMException;
    
    /**
     * 流程暂存待办
     * @param ctx  上下文
     * @throws BPMException
     */
    public void temporaryPending(WorkflowBpmContext ctx) throws BPMException;
    
    
    /**
     * 加签功能
     * @param caseId            需要修改jdl节点所在流程taskId
     * @param fixedXml          流程定义jdl原文
     * @param nodeId            当前选人所属节点的id
     * @param nodeName          当前选人所属节点的名称
     * @param nodeType          当前选人所属节点的类型
     * @param userName          当前操作选人人员的名字
     * @return [0]=(String)[]=返回影响节点集合列表,死信用','分隔 
     *         [1]=(String)cache_xml，错误信息，有内容表示节点之间不能发送短信，则改变整个分支配置状况，以后就不对这些节点信息进行排序了
     * @throws BPMException
     */
    @Deprecated
    String[] addNode(String caseId,
                            String fixedXml, 
                            String nodeId,
                            String nodeName, 
                            int nodeType, 
                            Map<Object,Object> conditionMap,
                            String performerAddedIds,
                            String userName,
                            String applyReason) throws BPMException;
    
    /**
     * 加签功能
     * @param caseId            需要修改jdl节点所在流程taskId
     * @param fixedXml          流程定义jdl原文
     * @param nodeId            当前选人所属节点的id
     * @param nodeName          当前选人所属节点的名称
     * @param nodeType          当前选人所属节点的类型
     * @param applyReason       加签理由
     * @param nodeForm          节点绑定的表单
     * @return [0]=(String)[]=返回影响节点集合列表,死信用','分隔 
     *         [1]=(String)cache_xml，错误信息，有内容表示节点之间不能发送短信，则改变整个分支配置状况，以后就不对这些节点信息进行排序了
     * @throws BPMException
     */
    public String[] addNode(String caseId,
                            String fixedXml, 
                            String nodeId,
                            String nodeName, 
                            int nodeType, 
                            Map<Object,Object> conditionMap,
                            String performerAddedIds,
                            String userId,
                            String applyReason,
                            String nodeForm) throws BPMException;
    
    /**    
     * 加签功能
     * @param caseId            需要修改jdl节点所在流程taskId
     * @param fixedXml          流程定义jdl原文
     * @param nodeId            当前选人所属节点的id
     * @param nodeName          当前选人所属节点的名称
     * @param nodeType          当前选人所属节点的类型
     * @param userName          当前操作选人人员的名字
     * @param applyReason       加签理由    
     * @param nodeForm          节点绑定的表单
     * @return [0]=(String)[]=返回影响节点集合列表,死信用','分隔 
     *         [1]=(String)cache_xml，错误信息，有内容表示节点之间不能发送短信，则改变整个分支配置状况，以后就不对这些节点信息进行排序了
     * @throws BPMException
     */
    public String[] addNode(String caseId,
                            String fixedXml,
                            String nodeId,
                            String nodeName,
                            int    nodeType,
                            Map<Object,Object> conditionMap,
                            String performerAddedIds,
                            String userName,
                            String applyReason,
                            String nodeForm,
                            List<BPMHumenActivity> cancelNodeList) throws BPMException;
    
    
    
    /**
     * 减签功能
     * @param fixedXml
     * @param nodeId
     * @param caseId
     * @return [0]=(String): 修改完成的临时流程
     *         [1]=(String): 下个节点组织人员对象列表，直接发消息提醒
     *         [2]=(String): 如无人员，下个节点发消息提醒的人员
     *         [3]=(String): 要被删除节点的信息
     * @throws BPMException
     */
    @Deprecated
    public String[] deleteNode(String fixedXml,
                               String nodeId,
                               String caseId,
                               List<String> deletedNodeIds,
                               String operator,
                               String applyReason)throws BPMException;
    
    /**
     * 减签功能
     * @param fixedXml
     * @param nodeId
     * @param caseId
     * @return [0]=(String): 修改完成的临时流程
     *         [1]=(String): 下个节点组织人员对象列表，直接发消息提醒
     *         [2]=(String): 如无人员，下个节点发消息提醒的人员
     *         [3]=(String): 要被删除节点的信息
     * @throws BPMException
     */
    public String[] deleteNode(String processId,
                               String fixedXml,
                               String nodeId,
                               List<String> deletedNodeIds,
                               String operator,
                               String applyReason,
                               String caseId,
                               String operatorName, 
                               String deleteReason)throws BPMException;
    
    /**
     * 将工作项状态更改为已经阅读，用于oracle数据库中流程状态为退回后，列表无法显示问题
     * @param workItemId
     * @throws BPMException
     */
    public void readWorkItem(Long workItemId) throws BPMException;
    
    
    
    /**
     * 判断流程，某个节点，是否会触发子流程
     * @param context
     * @param vo
     * @return
     * @throws BPMException
     */
    public CPMatchResultVO transBeforeInvokeWorkFlow(WorkflowBpmContext context, CPMatchResultVO vo)throws BPMException; 

    /**
     * 唤醒由于会签或者取得的由Pending状态转变成Unfinished状态的工作项   
     * @param context     上下文
     * @throws BPMException
     */
    @Deprecated 
    public void awakeCase(WorkflowBpmContext context) throws BPMException;
    
    /**
     * 删除保存的临时流程
     * @param processTempleteId 流程模板Id        
     * @throws BPMException
     */
    public void deleteProcessXmlDraf(String processTempleteId,String instanceId, 
            Long caseId, String deletUserId) throws BPMException;
    
    /**
     * 获取流程启动节点和人工节点相关信息
     *@param processTempleteId 流程模板Id 
     *@param processId 流程Id                ,先根据模板信息，没有在根据流程信息
     * @return 
     * @throws BPMException
     */
    public String getWorkflowNodesInfo(String processId,String processTempleteId,CtpEnumBean wfStyle) throws BPMException;
    
    /**
     * 根据流程id编号、模板编号、访问类型获取对应的流程定义信息
     * @param processId 流程id
     * @param processTempleteId 流程模板编号
     * @param wfStyle 访问类型
     * @return
     * @throws BPMException
     */
    String[] getWorkflowInfos(String processId,String processTempleteId,CtpEnumBean wfStyle) throws BPMException;
    
    /**
     * 根据流程编号、流程模板编号、访问类型获取对应的流程定义
     * @param process 流程信息
     * @param processTempleteId 模板ID
     * @param wfStyle 访问类型
     * @return
     * @throws BPMException
     */
    String[] getWorkflowInfos(BPMProcess process, String processTempleteId, CtpEnumBean wfStyle) throws BPMException;
    
    /**
     * 获取当前模板中某个节点的对方流程分支信息列表
     * @param processId 流程id， 当流程id  和 流程模板都是非空的时候，优先以流程id有关
     * @param processTempleteId 流程模板id
     * @param currentNodeId     当前节点id
     * @param referName         对方分支名称
     * @return 符合该分支名称的id列表
     * @throws BPMException
     */
    List<String> getWorkflowUsedPolicyIds(String processId, String processTempleteId, String currentNodeId, String referName) throws BPMException;
    
    /**
     *根据流程id、节点id获取该节点某些规则信息
     * @param templateId 流程模板id
     * @param nodeId     节点id
     * @return
     * @throws BPMException
     */
    public String getWorkflowRuleInfo(String templateId,String nodeId)throws BPMException;
   
    /**
     * 新建流程模板
     * @param name        模板名称
     * @param description 流程描述
     * @param processXml  流程xml
     * @param identifier  流程唯一标识
     * @param createUser  流程创建人
     * @param extra       流程扩展信息
     * @param orgAccountId    组织id
     * @return 流程模板编号
     * @throws BPMException
     */
    @Deprecated
    public long insertWorkflowTemplate(String name,
                                       String description,
                                       String processXml,
                                       String identifier,
                                       String createUser,
                                       String extra,
                                       long categroyId,
                                       long orgAccountId)throws BPMException;
    
    /**
     * 新建流程模板
     * @param name
     * @param description
     * @param processXml
     * @param identifier
     * @param createUser
     * @param extra
     * @param categroyId
     * @param orgAccountId
     * @param remark
     * @return
     * @throws BPMException
     */
    public long insertWorkflowTemplate(String name,
            String description, String processXml, String identifier,String createUser,
            String extra, long categroyId, long orgAccountId, String remark) throws BPMException;
    
    /**
     * 更新流程模板
     * @param name        模板名称
     * @param description 流程描述
     * @param processXml  流程xml
     * @param identifier  流程唯一标识
     * @param createUser  流程创建人
     * @param extra       流程扩展信息
     * @param templateId 流程模板编号
     * @return 流程唯一编号
     * @throws BPMException
     */
    @Deprecated
    public long updateWorkflowTemplate(String name,
                                       String description,
                                       String processXml,
                                       String identifier,
                                       String createUser,
                                       String extra,
                                       long templateId,
                                       long categroyId,
                                       long orgAccountId) throws BPMException;
    
    /**
     * 更新流程模板
     * @param name
     * @param description
     * @param processXml
     * @param identifier
     * @param createUser
     * @param extra
     * @param templateId
     * @param categroyId
     * @param orgAccountId
     * @param remark
     * @return
     * @throws BPMException
     */
    public long updateWorkflowTemplate(String name,
            String description, String processXml, String identifier,
            String createUser, String extra, long templateId, long categroyId,
            long orgAccountId, String remark) throws BPMException;
    
    /**
     * 流程模板保存（入库）
     * @param name  流程模板名称     
     * @param identifier 流程模板唯一标识
     * @param createUser 流程模板创建人标识
     * @param extra     扩展信息
     * @param id        流程模板编号
     * @return 当前列表中各个流程模板编号信息
     * @throws BPMException
     */
    @Deprecated
    public long saveWorkflowTemplate(String name,
                                        String description,
                                        String processXml,
                                        String identifier,
                                        String createUser,
                                        String extra,
                                        long id,
                                        long categroyId,
                                        long orgAccountId) throws BPMException;
    /**
     * 模板删除
     * @param processTempleteId 流程模板编号
     * @param orgAccountId      流程不同版本
     * @throws BPMException
     */
    public void deleteWorkflowTemplate(long processTempleteId,long orgAccountId) throws BPMException;
    
    /**
     * 由操作流程费编号-》完整流程字段合并
     * @param processTempleteId 流程模板编号
     * @throws BPMException
     */
    public void mergeWorkflowTemplate(long processTempleteId) throws BPMException;             


    /**
	 * 保存流程模板
	 * 
	 * @param processTempleteId
	 *            模板编号
	 * @return
	 * @throws BPMException
	 */
	public List<ProcessTemplete> saveWorkflowTemplates(long processTempleteId) throws BPMException;
	
	
    /**
     * 模板删除
     * @param processTempleteId    模板编号
     * @throws BPMException
     */
    @Deprecated
    public void deleteWorkflowTemplates(long processTempleteId) throws BPMException;
        
    /**
     * 获取节点的策略
     * @param processTemplateId     流程id
     * @param nodeId                节点id
     * @param label                 策略标签
     * @return String数组:流程模板编号,流程模板名称；若无策略则返回当前流程信息
     * @throws BPMException
     */
    @SuppressWarnings("unchecked")
	public String[] getNodePolicyIdAndName(String processTemplateId, String nodeId, String label) throws BPMException;
    
    /**
     * 克隆流程表单模板
     * @param formIds           表单模板
     * @param nameList          对应的流程列表
     * @param saveOperate       0：克隆，1：继承     
     * @return
     * @throws BPMException
     */
    @Deprecated
    public Map<Long, Long> cloneWorkflowFormTemplateById(Map<Long,String> formIds, Long orgId,Map<String,String> nameList,int saveOperate) throws BPMException;
    
    /**
     * 克隆流程表单模板
     * @param formIds   表单id
     * @param orgId     组织Id
     * @param nameList  流程名称
     * @param objectIdList 表单关联的SystemProxyId和hisSystemProxy
     * @param saveOperate
     * @return
     * @throws BPMException
     */
    public Map<Long, Long> cloneWorkflowFormTemplateById(Map<Long,String> formIds, Long orgId,Map<String,String> nameList,Map<String,String>objectIdList,int saveOperate) throws BPMException;;
    
    /**
     * 克隆流程模板
     * @param id            流程模板id
     * @param copyType      0：克隆，1：继承     
     * @return
     * @throws BPMException
     */
    @Deprecated
    public Long cloneWorkflowTemplateById(Long id, int copyType) throws BPMException;
    
    /**
     * 存储批量模板
     * @param templates  模板ID列表
     * @return 流程名称与流程xml映射map
     * @throws BPMException
     */
    public Map<String,String> exportWorkFlow(List<String> templates)throws BPMException;
    
    /**
     * 导入流程xml
     * @param templates  文件数组
     * @return 文件对应的流程模板id
     * @throws BPMException
     */
    @Deprecated
    public Map<String,String> importWorkFlow(File[] templates)throws BPMException;

    /**
     * 导入流程xml，导入文件设置该流程是否启用
     * @param templates  文件数组
     * @param file2UseFlag，导入文件与是否启动的键值映射
     * @return 文件对应的流程模板id
     * @throws BPMException
     */
    public Map<String,String> importWorkFlow(File[] templates, Map<String,String> file2UseFlag)throws BPMException;

    /**
     * 设置流程模板是否可用
     * @param ids     流程模板id
     * @param useFlag  是否可用，0：禁用，1：启用
     * @return 成功修改的流程模板
     * @throws BPMException
     */
    @Deprecated
    public Map<String,String> setWorkflowUseFlag(List<String> ids, int useFlag)throws BPMException;
    
    /**
     * 清理流程模板的垃圾数据
     * @param processTempleteId 流程模板编号
     * @throws BPMException
     */
    public void deleteJunkDataOfWorkflowTemplates(long processTempleteId) throws BPMException;
  	
  	/** 
  	 * 通过流程id 获取正在执行流程属性表信息
  	 * <li>已弃用，建议使用新接口方法getBPMProcess(String processId, Long orgId);<li>
  	 */
 	@Deprecated
  	public BPMProcess getBPMProcess(String processId) throws BPMException;
  	
  	/** 
     * 通过流程id 获取正在执行流程属性表信息
     */
    public BPMProcess getBPMProcessHis(String processId) throws BPMException;
  	
  	
  	/**
  	 * The one-argument getBPMProcess points callers here. The extra orgId is a boxed Long, so the
  	 * signature lets a caller pass null. Whether null is accepted is decided by the
  	 * implementation.
  	 */
  	public BPMProcess getBPMProcess(String processId, Long orgId) throws BPMException;
  	
  	
  	
  	
    // 根据流程实例ID取得流程对象
    public BPMCase getBPMCaseByProcessId(String processId)throws BPMException;
    /**
     * 通过参数id获取节点状态
     * @param caseId 当前流程id(处于运行状态表中)
     * @return      
     *             0：正常流程id，1:流程种类编号，2:流程标题,3:流程优先级，4：节点id，5：节点名称
     *             6: 是否存在等待信息，7：被委托人id，8：委托人id
     */
    public Object[] getNodeStatusForM1(long caseId)throws BPMException;
    
    /**
     * 节点是否执行完成
     * @param processId
     * @param nodeId
     * @return
     * @throws BPMException
     */
    public boolean isExecuteFinished(String processId, long nodeId)throws BPMException;
    
    /**
     * 改派，替换节点组织人员
     * @param processId
     * @param workItemId
     * @param performerId
     * @return
     * @throws BPMException
     */
    public BPMActivity replaceWorkItemMember(String processId, long workItemId, String performerId,V3xOrgMember member)throws BPMException;

    
    /**
     * 判断现在正在改的这个新流程是否在某节点上出现过，相同地方之间不能出现
     * @param processId
     * @param nodeId
     * @return
     * @throws BPMException
     */
    public boolean hasUnFinishedNewflow(String processId, String nodeId)throws BPMException;
    
    /**
     * 检查流程模板是否ok
     * @param templateId
     * @param processXml
     * @return
     * @throws BPMException
     */
    public boolean validateTemplate(Long templateId, String processXml)throws BPMException;
    
    
    /**
     * 获取开始节点表单策略
     * @param templateId
     * @return
     * @throws BPMException
     */
    public BPMRentedexPolicyVO getStartNodeFormPolicy(Long templateId)throws BPMException;
    
    /**
     * 
     * @param processId   流程id号
     * @param nodeId      节点Id
     * @param caseId      case流程id
     * @param userId      
     * @param readOnlyName    formReadOnly
     * @param fieldNamesName  (当formReadOnly为true时，表示只读域列表名称;当formReadOnly为false时，表示编辑域列表名称) 
     * e.g.
     * <pre>
     	process_id == 233494
     	matchRequest_token == {"processTemplateId":"0","isReevaluate":true,"isWorkflowCheck":true}
     	formReadOnly == true
		currentNodeId == start
		workitemId == 0
		workitemLogId == 0
		otherThanId == 0
		subProcessSetting == []
		subProcessThreadNumber == 0
     * </pre>    
     * @return integer   0 不可以回退，1 可以回退，2导致需要等待
     * @throws BPMException
     */
    @Deprecated
    public int checkWorkflowBatchOperation(String processId, String nodeId,long caseId, String userId, 
    		String readOnlyName, String fieldNamesName, long workItemId, String operation)throws BPMException;
    
    /**
     * 批量处理检查
     * @param processId        process_id == 233494
     * @param nodeId       	   matchRequest_token == {"processTemplateId":"0","isReevaluate":true,"isWorkflowCheck":true}
     * @param caseId           已移除，无用
     * @param userId           userId
     * @param caseLogId        已移除，无用
     * @param operation        已移除，无用
     * @param workItemId       批处理中的符合条件的工作项
     * @param processLogAction 已移除，无用
     * @return 判断结果
     * @throws BPMException
     */
    public CanBatchResult checkWorkflowBatchOperationWithMsg(String processId, String nodeId,long caseId, String userId, 
    		String caseLogId, String operation, long workItemId, String processLogAction)throws BPMException;
    /**
     * 利用workitemId获得workItem 对象
     * @param processId
     * @param workItemId
     * @return
     * @throws BPMException
     */
    @Deprecated
    public WorkItem getWorkItemById(String processId,long workItemId)throws BPMException;
    
    /**
     * 锁住流程
     * @param processId
     * @param userId
     * @param type         不需要
     * @throws BPMException
     */
    public String[] lockWorkflowProcess(String processId, String userId,int type)throws BPMException;
    
    /**
     * 锁住流程     
     * @param processId 流程id
     * @param userId    用户id
     * @param processType 
     * @return
     * @throws BPMException
     */
    public String[]  lockWorkflowProcess(String processId, String userId, int processType, String URL) throws BPMException;
    /**
     * 锁住流程
     * @param processId 流程id
     * @param userId    用户id
     * @param processType 
     * @param force 为true时，先解锁后锁定
     * @return
     * @throws BPMException
     */
    public String[]  lockWorkflowProcess(String processId, String userId, int processType, String URL, boolean force) throws BPMException;
    /**
     * 释放锁住的流程
     * @param processId
     * @param userId
     * @throws BPMException
     */
    public String[] releaseWorkFlowProcessLock(String processId, String userId)throws BPMException;
    
    /**
     * 释放锁住的流程
     * @param processId 流程实例ID
     * @param userId     释放流程锁操作者ID
     * @return String[]：是否有人工节点，人工节点id集合
     * @throws BPMException
     */
    String[] releaseWorkFlowProcessLock(String processId,String userId,String URL)throws BPMException;
    
    /**
     * 释放锁住的流程
     * @param processId 流程实例ID
     * @param userId     释放流程锁操作者ID
     * @return String[]：是否有人工节点，人工节点id集合
     * @throws BPMException
     */
    public String[] releaseWorkFlowProcessLock(String processId, String userId, int processType) throws BPMException;

    /**
     * 检查流程解锁
     * @param processId
     * @return 
     * [0]是否有锁,[1]由谁锁住
     * @throws BPMException
     */
    public String[] checkWorkFlowProcessLock(String processId,String userId)throws BPMException;
    
    /**
     * 修改子流程running的相关信息
     * @param caseId   流程实例id
     * @throws BPMException
     */
    public void updateSubProcessRunning(long caseId, String thisNodeId,
            long processingItemId, String processingOpinion, String orderDepth) throws BPMException;
    
    /**
     * 流程模型xml中是否含有组件节点
     * @param processXml 
     * @return
     * @throws BPMException
     */
    public boolean isHaveFormFieldNodeByAttrAndProcessXML(String processXml, String attr)throws BPMException;
    
    /**
     * 根据流程id以及Attr获取是否存在此componentId
     * @param processId
     * @param attr
     * @return
     * @throws BPMException
     */
    public boolean isHaveFormFieldNodeByAttrAndProcessXML(long processId, String attr)throws BPMException;
    
    /**
     * 给组件用的一个方法：
     * 判断 流程模板编号模板拷贝后的流程中是否有自由节点
     * @param templateIds:ProcessTempleteId的列表
     * @return
     * @throws BPMException
     */
    public boolean isHaveFormAttrByProcessTemplateIdsAndAttr(List<Long> templateIds, String orgAccountIdAndFormIds)throws BPMException;

    /**
     * 更改节点改变前，对本wmwardor人影响
     * @param nodeId           节点ID
     * @param changeType       0代表减签，1代表加签
     * @param startNodeId      加签开始节点id
     * @param endNodeId        加签结束节点id
     * @param componentRelateIds    {循环节点开始id，循环节点结束id}
     * @return
     * @throws BPMException    BPMXMLValidateException()-校验异常（流程在这个节点重复的，或者到后面死循环的）
     */
    String[] selectProcessTemplateXMLForClone(String processId, 
    								   String nodeId, 
    								   String changeType, 
                                       String currentUserId,
                                       String startNodeId,
                                       String endNodeId,
                                       String componentRelateIds) throws BPMException;
    
    /**
     * 判断当前流程是否是交换节点
     * @param processTemplateId
     * @param nodeId
     * @param operationToken
     * @param caseId
     * @return
     */
    public boolean isExchangeNode(String processTemplateId, String nodeId, String operationToken,long caseId);
    
    /**
     * 判断节点是否可以提交
     * @return [0]等于-1时，不可以提交，否则是计算小结(涉及到分支无法真实判断)
     * 	       [1]消息提示
     *         [2] SelectPersonLevelEvent，会干涉分支选择(节点模式可以获取到该参数)
     *         [3] [cloneXMLName节点id，改变形态，流程模板编号，模板名称]
     * @throws
     */
    @Deprecated
    String[] canWorkflowCurrentNodeSubmit(String processId) throws BPMException;
    
    /**
     * 判断流程中是否包含与 formname相匹配的id
     * @param parameterList
     * @param templateId
     * @return
     */
    List<String> isWorkflowTemplateHasOperationId(List<String> parameterList, Long templateId) throws BPMException;
    
    /**
     * 判断某个running flow的某个特殊节点是否允许被退回
     * @param caseId
     * @return
     */
    public boolean isInSpecialStepBackStatus(long caseId)throws BPMException;
    /**
     * This is a second abstract overload, not a default method. Every implementer must supply both
     * forms of isInSpecialStepBackStatus. Nothing in this interface makes the one-argument form
     * equal to calling this one with a fixed checkWrongData value.
     */
    public boolean isInSpecialStepBackStatus(long caseId,boolean checkWrongData)throws BPMException;
    
    /**
     * 根据子流程caseId获取主流程id
     * @param caseId
     * @return
     * @throws BPMException
     */
    public Long getMainProcessIdBySubProcessId(Long caseId)throws BPMException;
    
    /**
     * 根据主流程id获取所有子流程的id
     * @param caseId
     * @return
     * @throws BPMException
     */
    public List<Long> getSubProcessRunningIdsByMainProcessId(Long caseId)throws BPMException;

    /**
     * 当前人手动选人进行手动选人时，选中的人的数量
     * @param process
     * @param userId
     */
    @Deprecated
    public int getHandSelectOptionsNumber(BPMProcess process, String processXML, String userId);
    
    /**
     * 
     * @param name
     * @param description
     * @param identifier
     * @param createUser
     * @param extra
     * @return
     * @throws BPMException
     */
    @Deprecated
    public long insertWorkflowTemplate(String name,
            String description, String identifier, String createUser,
            String extra) throws BPMException;
    
    /**
     * 更新模板
     * @param templateId
     * @param name
     * @param description
     * @param identifier
     * @param createUser
     * @param extra
     * @throws BPMException
     */
    @Deprecated
    public long updateWorkflowTemplate(long templateId, String name, String description,
            String identifier, String createUser, String extra)throws BPMException;
    
    /**
     * 判断表单中的某个节点 是否被加签或减签
     * @param processId
     * @param nodeId
     * @return
     */
    public boolean isNodeDelete(long processId, String nodeId)throws BPMException;
    
    /**
     * 判断表单中的某个节点 是否被加签或减签
     * @param processId
     * @param nodeId
     * @param needProcessXml 防止外面xml变化后，反馈不正确
     * @return
     */
    public boolean isNodeDelete(long processId, String nodeId, boolean needProcessXml)throws BPMException;
    
    
    /**
     * 判断分支选择是否完成，若没有完成，把checkLevel为自由的，没有被选择到的节点抽离出来  （表单中的）
     * @throws
     */
    public boolean transCheckBrachSelectedWorkFlow(WorkflowBpmContext context, String processXML,
            Set<String> pbranches, Set<String> nobranches, Set<String> unConditions, Set<String> checkLevel) throws BPMException;

    /**
     * 判断节点是否可以提交
     * @return [0]等于-1时，不可以提交，否则是计算小结(涉及到分支无法真实判断)
     * 	       [1]消息提示
     *         [2] SelectPersonLevelEvent，会干涉分支选择(节点模式可以获取到该参数)
     *         [3] [cloneXMLName节点id，改变形态，流程模板编号，模板名称]
     * @throws
     */
    public String[] canWorkflowCurrentNodeSubmit(BPMProcess process, BPMCase bpmCase, WorkItem workItem) throws BPMException;
    
    /**
     * 根据模板和流程xml比较新模板的给业务生成器使用的流程
     * 	校验会不会出现遴选人员错误。做法是与母版比较
     * @param templateId
     * @return list(processXml,当前节点category 节点标号,当前节点名称,情况名称,流程标题)
     * @throws BPMException
     */
    @Deprecated
    List<ValidateResultVO>  validateWorkflowForBusinessGenerator(long templateId) throws BPMException;
    
    /**
     * 流程模板事件判空
     * @param templateId
     * @return
     */
  	@Deprecated
  	public String getWorkflowProcessEventValue(Long templateId) ;
  	
  	/**
  	 *<pre>
  	 * 流程模板事件判空
  	 * @param templateId
  	 * @param containsNODE_RENAME
  	 * @return boolean
  	 *         
  	 *         判断模板事件是否为空，存不存在其他模板事件（-NODE_RENAME-...）
  	 *</pre>
  	 */
  	@Deprecated
  	public boolean hasWorkflowProcessEventValue(Long templateId, boolean containsNODE_RENAME) ;
    
    /**
     * 业务生成器校验
     * @param newProcessXml
     * @param reason
     * @return
     * @throws BPMException
     */
  	@Deprecated
    public String[] validateProcessTemplateXMLForEgg(String newProcessXml,
                                                    String orgId,
                                                    String transactor ,
                                                    String transactorName,
                                                    String transactName,
                                                    String reason)throws BPMException;
    
    /**
     * 流程模板校验
     * @param templateId
     * @param newProcessXml
     * @return
     * @throws BPMException
     */
    public boolean isProcessTemplateOk(String templateId, String newProcessXml, String isBusinessGenerator, String jsonStr)throws BPMException;
    
    /**
     * 多个流程模板校验。为业务生成器服务
     */
    @Deprecated
    public String[] isProcessTemplatesOk(String newProcessXml, String userId, String reason, String[] templateIds)throws BPMException;

    /**
     * 获取流程中暂留人，如果暂存待办人是多个，以','分隔，供微协同用
     */
    public List<WFMoreSignSelectPerson> findMoreSignPersons(String processId);
    
    /**
     * 是否是POP
     */
    public PopResult isPop(WorkflowBpmContext ctx) throws BPMException;
    
    /**
	 * 获取超级节点状态
	 * 
	 * @param superNodeId
	 * @param processSubject
	 */
	public int getSuperNodeStatus(
			String superNodeId,
			String processSubject) throws BPMException;
    /**
     * 通过流程id获取节点的表单权限操作信息
     * @param processId
     * @param nodeId
     * @param formRole  判断权限结果是否为正确权限  如果否  回查所有权限(判断身份)
     * @return
     * @throws BPMException
     */
    public String getNodeFormOperationNameFromRunning(String processId, String nodeId, boolean formRole)throws BPMException;
    
    /**
     * 校验流程能否替换指定节点上的人
     */
    public List<V3xOrgMember> getUserListForNodeReplace(String processId, String nodeId, Long itemId, Long userId);
    
    /**
     * 检查流程能否替换指定节点上的人
     */
    public Object[] replaceWorkItemMembers(boolean isReal, Long userId, String processXML, long workItemId, String nodeId, List<V3xOrgMember> members, boolean isTrans) throws BPMException;
    
    /**
     * 把指定caseid的工作项从workitem_history复制到workitem
     * @param caseId
     * @throws BPMException
     */
    public void moveWorkitemHistoryToRun(Long caseId) throws BPMException;
    
    /**
     * 获取输入节点的下一个节点信息
     * @throws BPMException
     */
    public String getWorkflowNodeRelationInfoJsonForSass(String processId, String processXml, String nodeId, String nodeName) throws BPMException;

    
    /**
     * 获取form或者body参数中，解析出workflow所有流程结点信息
     * @param isTemplate   判断是否是流程
     * @param processXml   见名知意。
     * @param processId    如果流程id和流程模板编号都是非空的情况下，以流程编号为主。
     *                     运行流程id
     * @return
     * @throws BPMException
     */
    public String getWorkflowJsonForMobile(boolean isTemplate, String processXml, String processId) throws BPMException;
    
    /**
     * 获取form或者body参数中，解析出workflow所有流程结点信息
	 * @param isTemplate   判断是否是流程
	 * @param processXml   见名知意。
	 * @param processId    如果流程id和流程模板编号都是非空的情况下，以流程编号为主。
	 *                     运行流程id
	 * @param nodeId
	 * @param userId       校验数据权限使用
	 * @return
	 * @throws BPMException
	 */
	public String getWorkflowJsonForMobileNoMembers(boolean isTemplate, String processXml, String processId,String nodeId, String userId) throws BPMException;
    
    /**
     * A call with three nulls resolves to this overload. The other two-argument-shape overloads
     * start with a primitive boolean, which cannot take null. Passing a literal boolean first
     * selects the XML-based form instead.
     */
    public String getWorkflowJsonForMobile(String processId, List<String> additionalNodeIds, String processTemplateId) throws BPMException;
    
    /**
     * 获取form或者body参数中，解析出流程XML
     * @param isTemplate   判断是否是流程
     * @param processXml   见名知意。
     * @param processId    如果流程id和流程模板编号都是非空的情况下，以流程编号为主。
     *                     运行流程id
     * @return
     * @throws BPMException
     */
    public String getWorkflowXMLForMobile(boolean isTemplate, String processXml, String processId) throws BPMException;
    
    /**
     * 检查当前节点能否可以被撤销
     * @param formData    form中数据
     * @param nodeId  
     * @param userId
     * @param processLogAction
     * @return
     * @throws BPMException
     */
    public String canTakeBack(String formData, String nodeId, String userId, String processLogAction) throws BPMException;
    
	/**
	 * 自由模板加签
	 * @param processId
	 * @param addNodeInformation:0 --add2Node, 1 -- add2WhichNode, 2 -- isBeforeOrAfter, 3--applyReason, 4 --addNodes 
	 * @param currentUserId
	 * @return
	 * @throws BPMException
	 */
	public String freeAddNode(String processId, String processXml, String currentNodeId, String currentUserId,
			String addNodeInformation, String nodeForm, String applyReason, String caseId, String workItemId,
			String processTemplateId, List<BPMHumenActivity> cancelNodeList) throws BPMException;
    
	/**
	 * 自由模板减签
	 * @param processId       流程id
	 * @param deleteNodeId    以定稿形态找的删除节点id。
	 * @return
	 * @throws BPMException
	 */
	public String freeDeleteNode(String processId, String deleteNodeId) throws BPMException;
    
	/**
	 * Unlike freeAddNode and freeDeleteNode, which return a single String, this returns a String
	 * array. replaceNodeIds is one String, and currentSubProcessId is a boxed Long that the
	 * signature lets be null.
	 */
	public String[] freeReplaceNode(String processId, String currentNodeId, String replaceNodeIds, String currentUserId, String applyReason, Long currentSubProcessId) throws BPMException;
	
    /**
     * 自由模板传阅
     * @param processId
     * @param deleteNodeIds:以定稿形态找的传阅节点id;用'&'连接。
     * @param notifyNodeIds:以定稿形态找的发送节点id。一般是选人组件的id
     * @param nodeIds
     * @param caseId
     * @return
     * @throws BPMException
     */
    public String freeChangeNodeProperty(String processId, String deleteNodeIds, String notifyNodeIds, boolean isC2C3, List<String> nodeIds,  Long caseId) throws BPMException;

    /**
     * This returns the base node type, not BPMHumenActivity. Code that needs human-activity
     * members must check and cast each element.
     */
    public List<BPMAbstractNode> getHumenNodeInOrderFromId(String processId)throws BPMException;

    /**
     * This is the same ordering as the id-based form, but it works from an already parsed process
     * object. A caller that already holds the BPMProcess can skip a lookup by id.
     */
    public List<BPMAbstractNode> getHumenNodeInOrderFromProcess(BPMProcess process)throws BPMException;

    /**
     * This is the same ordering again, taken from raw process XML. It is usable for a process that
     * has no id yet.
     */
    public List<BPMAbstractNode> getHumenNodeInOrderFromXml(String processXml)throws BPMException;

    /**
     * 
     * @param processId
     * @param processXml
     * @param CRNodeIds
     * @param userId
     * @param applyReason
     * @param processTemplateId
     * @param NPNameList
     * @return 0:'-1'      校验新流程中是否存在相同节点id（初始节点id不能相同，且在后面同一区域也不能存在）
     *         1:'processReferIds' 校验后的节点id
     *         2:'processXml'      修改后的流程xml
     *         3:'currentUserId'   校验通过的节点id
     *         4:'CRNodeIds'       NPNameList不为空散发消息内容
     *         5:'NPNameList'      可能存在错误的公式节点名称
     *         6:'processReferIds' suggestNodeIds
     * @throws BPMException
     */
    public String[] validateCurrentSelectedNode(String processId, String processXml, String CRNodeIds, String userId, String applyReason, String processTemplateId, String NPNameList, String currentNodeId, String currentWorkItemId) throws BPMException;
    
    /**
     * 查看当前节点的状态       
     * @param processId
     * @param nodeId
     * @return boolean 返回true表示只读，返回false表示可编辑。
     * @throws BPMException
     */
    public boolean isNodeFormReadonly(String processId, String nodeId) throws BPMException;
    
    /**
     * 根据组织机构id获得流程模板
     * @param orgId          组织机构id
     * @param isInherit      是否继承父类组织机构
     * @param userId         用户ID
     * @param departmentId   部门ID
     * @param appEnums       应用枚举
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long orgId,boolean isInherit,Long userId,Long departmentId,List<String>roleNames,boolean isAlreadyLogin, ApplicationCategoryEnum... appEnums) throws BusinessException;
    
    /**
     * 获得当前人发起过的模板列表
     */
    public List<CtpTemplateVO> getCtpTemplateByOrgIdsAndCategory(Long userId, Long orgId,String type, ApplicationCategoryEnum... appEnums) throws BusinessException;
    
    /**
     * 根据流程id和节点id 获取对应的节点描述
     * @param processId
     * @param activityId
     * @return
     */
    public String getBPMActivityDesc(Long processId, String activityId);
    
    /**
     * 获得流程匹配日志
     * @return list
     */
    public List<ProcessLogDetail> getAllWorkflowMatchLogAndRemoveCache();

    /**
     * 获得流程匹配日志
     * @return list
     */
    public List<ProcessLogDetail> getAllWorkflowMatchLogAndRemoveCache(String processId);

    /**
     * 获得流程匹配日志
     * @return list
     */
    public List<ProcessLogDetail> getAllWorkflowMatchLogAndRemoveCache(String processId, String nodeId);

    /**
     * 保存match状态
     * @param processId
     * @param nodeId
     * @param userId
     * @param matchState
     */
    public void putWorkflowMatchLogMatchStateToCache(String processId, String nodeId,
                                                     String userId, int matchState);

    /**
     * 保存节点的处理模式（顺序、会签、协同）
     * @param processId
     * @param nodeId
     * @param processMode
     */
    public void putWorkflowMatchLogProcessModeToCache(String processId, String nodeId,
                                                      String userId, List<String> processMode);

    /**
     * 保存节点类型
     * @param processId
     * @param nodeId
     * @param nodeType
     */
    public void putWorkflowMatchLogNodeTypeToCache(String processId, String nodeId, String userId,
                                                   String nodeType);

    /**
     * 保存节点日志到缓存中
     * @param processId
     * @param nodeId
     * @param userId
     * @param logKey
     * @param logValueList
     */
    public void putWorkflowMatchLogToCache(String processId, String nodeId, String userId,
    		String logKey, List<String> logValueList);
    
    /**
     * 保存节点消息到缓存中
     * @param processId
     * @param nodeId
     * @param userId
     * @param logKey
     * @param msg
     */
    public void putWorkflowMatchLogMsgToCache(String processId, String nodeId, String userId,
    		String logKey, String msg);
    
    /**
     * 保存节点日志到缓存头部
     * @param processId
     * @param nodeId
     * @param userId
     * @param logKey
     * @param logValueList
     */
    public void putWorkflowMatchLogToCacheHead(String processId, String nodeId, String userId,
    		String logKey, List<String> logValueList);

    /**
     * 获取流程锁提示信息
     * @param processId
     * @param nodeId
     * @param userId
     * @param lockType
     * @return
     */
    public String getLockMsg(String processId, String nodeId, String userId, Long lockType);

    /**
     * 清除流程的所有匹配缓存日志
     * @param processId
     */
    public void removeAllWorkflowMatchLogCache(String processId);

    /**
     * 把匹配到的nodeId和名称的映射保存到cache中
     * @param processId
     * @param nodeId
     * @param name
     */
    public void putWorkflowMatchLogMatchNodeNameToCache(String processId, String nodeId, String name);

    /**
     * 获取节点的类型名称
     * @param activity
     * @return
     */
    public String[] getNodeTypeName(BPMActivity activity, User user);

    /**
     * 把日志保存到缓存中
     * @param type     日志类型
     * @param processId     流程ID
     * @param nodeId   当前节点ID
     * @param activity 要处理的节点
     * @param user     当前用户
     * @param logInfo 消息内容
     */
    public void saveMatchProcessLog(int type, String processId, String nodeId, BPMActivity activity,
                                    User user, String... logInfo);

    /**
     * 撤销
     * @return
     */
    RentedexBPMHandResult transTakeBack(RentedexBPMHandParam4Tackback param) throws BusinessException;

    /**
     * 指定回退
     * @return
     */
    RentedexBPMHandResult transSpecifyBack(RentedexBPMHandParam4SpecifyBack param) throws BusinessException;

    /**
     * 回退
     * @return
     */
    RentedexBPMHandResult transStepBack(RentedexBPMHandParam4StepBack param) throws BusinessException;

    /**
     * 启动流程
     * @param param
     * @return
     * @throws BusinessException
     */
    RentedexBPMHandResult transStartProcess(RentedexBPMHandParam4Start param) throws BusinessException;

    /**
     * 暂存待办和结束流程
     * @param param
     * @return
     * @throws BusinessException
     */
    RentedexBPMHandResult transFinishOrZcdb(RentedexBPMHandParam4Deal param) throws BusinessException;

    /**
     * 导出流程图
     * @param templateId 模板id
     * @param isWPS      是否是WPS
     * @return
     */
    List<File> exportWorkflowDiagram(Long templateId, boolean isWPS) throws BPMException;
    
    /**
     * 生成流程图文件
     * @param processId 流程编号
     * @param isWPS     是否是WPS
     * @return
     */
    List<File> generateWorkflowDiagramFiles(String processId, boolean isWPS) throws BPMException;

    /**
     * 替换人
     * @param param
     * @return
     * @throws BusinessException
     */
    RentedexBPMHandResult replaceItem(RentedexBPMHandParam4ReplaceItem param) throws BusinessException;

    /**
     * 替换节点
     * @param param
     * @return
     * @throws BusinessException
     */
    RentedexBPMHandResult transReplaceNode(RentedexBPMHandParam4ReplaceNode param) throws BusinessException;

    /**
     * 减签
     * @param paramModel
     * @return
     * @throws BusinessException
     */
    RentedexBPMHandResult transDeleteNode(RentedexBPMHandParam4DeleteNode paramModel) throws BusinessException;

    /**
     * 加签
     * @param param
     * @return
     * @throws BusinessException
     */
    RentedexBPMHandResult transAddNode(RentedexBPMHandParam4AddNode param)throws BusinessException;

    RentedexBPMHandResult transCreateWorkflowImg(RentedexBPMHandParam4CreateImg param) throws BusinessException;

    /**
     * The mapping goes from a main template process id to a list. The signature allows one main
     * template to have several sub templates, and an empty list is a valid result.
     */
    List<Long> getSubTemplateProcessIdByMainTempalteProcessId(Long mainTempalteProcessId)
            throws BPMException;

    /**
     * This is the reverse lookup of the method above. It also returns a list, so the signature
     * allows one sub template to sit under several main templates.
     */
    List<Long> getMainTemplateProcessIdBySubTempalteProcessId(Long subTempalteProcessId)
            throws BPMException;
    
    /**
     * This is declared to throw Exception rather than BPMException. Callers must catch or rethrow
     * the broad type, and a catch for BPMException alone will not compile around this call.
     */
    List<NodeSimpleBO> getProcessNodeSimpleBOsByProcessId(Long processId)throws Exception;
    
    /**
     * The super node id goes in as a String, but the template ids come back as Long. Callers
     * comparing them with String ids elsewhere in this interface must convert.
     */
    public List<Long> getProcessTemplateIdBySuperNodeId(String superNodeId) throws BPMException;

    /**
     * This map goes from node id to node name for a template. It declares no checked exception,
     * unlike most lookups here.
     */
    Map<String, String> getTemplateProcessNodeIdAndName(Long templatId);

    /**
     * This is the running-process counterpart of the template map above, with the same key and
     * value roles. It also declares no checked exception.
     */
    Map<String, String> getRunningProcessNodeIdAndName(Long processId);

    /**
     * This is keyed by the process template id. It is not keyed by a super node id, unlike
     * deleteWorkflowDBSuperNodeById.
     */
    void deleteSuperNodeInProcessTemplate(Long processTemplateId) throws BPMException;
    
    /**
     * 表达式，校验指定的condition的返回值
     * @param context
     * @param type        节点类型
     * @param conditionVal  具体的变量值
     * @return
     */
    boolean getConditionValue(WorkflowBpmContext context, String type, String conditionVal) ;
    
    /**
     * This declares no checked exception, while most other workflow calls here throw BPMException.
     * Failures surface either through the returned String or as unchecked exceptions.
     */
    public String executeWorkflowBeforeEvent(String processXml, WorkflowBpmContext context);
    
    /**
     * This returns a String array in the same style as the other can-checks. Callers read the
     * outcome from array entries rather than from a boolean.
     */
    String[] canSpecialStepBack(String processId) throws BPMException;
    
    /**
     * This takes both the full context and separate ids. The ids are passed explicitly even though
     * the context is present, and the lock type is a plain int whose accepted values come from the
     * implementation.
     */
    String[] lockWorkflowForStepBack(WorkflowBpmContext ctx, int lockType,String processId, String nodeId, String currentUserId) throws BPMException;
    
    /**
     * This is one of several lock entry points next to lockWorkflowProcess. Here the lock kind is
     * a bare int with no enum, so the allowed values are not bounded by the signature.
     */
    String[] lockWorkflow(String wfInstanceId, String currentUserId, int lockType) throws BPMException;
    
    /**
     * This is the same as the three-argument lockWorkflow plus a URL. The int parameter is named
     * lock here rather than lockType, but it sits in the same position.
     */
    String[]  lockWorkflow(String wfInstanceId, String currentUserId, int lock, String URL) throws BPMException;
    
    /**
     * 改签
     * @param oldXml
     * @param nodeIds
     * @param prevNodeNames
     * @param prevNodeTypes
     * @param prevUserIds
     * @param prevOnePerformers
     * @param moveIds
     * @param movePerformerIds
     * @param moveToNodeIds
     * @param loopBackMoveIds
     * @param dueCurrent
     * @param filteredNodeIds
     * @param needEdits
     * @param formAppId
     * @param formId
     * @return
     * @throws BPMException
     */
    public String[] changeCaseProcess(String oldXml, String[] nodeIds, String[] prevNodeNames, String[] prevNodeTypes,
            String[] prevUserIds, String[] prevOnePerformers, String[] moveIds, String[] movePerformerIds,
            String[] moveToNodeIds, String[] loopBackMoveIds,
            boolean dueCurrent, String[] filteredNodeIds, String needEdits, String formAppId, String formId) throws BPMException;

    /**
     * 改签
     */
    String[] changeCaseProcess(String oldXml, String[] nodeIds, String[] prevNodeNames, String[] prevNodeTypes,
            String[] prevUserIds, String[] prevOnePerformers, String[] moveIds, String[] movePerformerIds,
            String[] moveToNodeIds, String[] loopBackMoveIds,
            boolean dueCurrent, String[] filteredNodeIds, String needEdits, String formAppId, String formId,
            String data, String currentNodeId, String currentUserId, String processId) throws BPMException;

    /**
     * 新版表单改签修改formDate和修改xml的逻辑
     * @param zdFieldLoopXML
     * @param formData
     * @param onlyProcessXml
     * @param nodeId
     * @param userId
     * @param currentUserId
     * @return 0- 新表单修改数据，1-新流程xml，2-最新业务表单关联Id，3-需要定稿刷新组件时的reason
     */
    public String[] saveModifyWorkflowData(String zdFieldLoopXML,
            String formData, String onlyProcessXml, String nodeId,
            String userId, String currentUserId, String shortXml) throws BPMException;

	/**
	 * This takes only the process id. Unlike the canStepBack overloads, no user, node or form data
	 * is passed in.
	 */
	public String[] canChangeNode(String processId) throws BPMException;
    
    /**
     * This has the same first six parameters as the next overload, which adds isForward. The two
     * are independent abstract methods, so an implementation has to keep their results consistent
     * by itself.
     */
    public String[] canStepBack(String processId, String formData, String currentUserId, String nodeId, String processLogAction, String workItemId) throws BPMException;
    
    /**
     * isForward is a String, not a boolean. Its accepted values are set by the implementation, not
     * by this signature.
     */
    public String[] canStepBack(String processId, String formData, String currentUserId, String nodeId,
            String processLogAction, String workItemId, String isForward) throws BPMException;
    
    /**
     * 删除"---NF"节点的缓存  
     * 	 需要当 新流程undo时，需要调用（删除末尾可能有的缓存）
     * @param processId
     */
    public void removeWorkflowMatchResultCache(String processId)throws BPMException;
    
    /**
     * 修改屏显模板
     * @param onlyProcessXml
     * @param oldProcessId
     * @param formData
     * @param loginUserId
     * @param moveNodeIdsLog
     * @return oldProcessId  流程操作表body主键
     *         processId    流程模板编号， 如果为换页签模式
     *         startNodeId 流程初始节点id
     *         startNodePerformers 初始节点组织
     *         来源人（发起者名称）
     * @throws BPMException
     */
    public Map<String, Object> updateTemplateList(String onlyProcessXml, String oldProcessId, String formData, String loginUserId, String moveNodeIdsLog ) throws BPMException;
    
    /**
     * 修改屏显模板
     * @param onlyProcessXml
     * @param oldProcessId
     * @param formData
     * @param loginUserId
     * @param moveNodeIdsLog
     * @return
     * @throws BPMException
     */
    public Map<String, Object> updateTemplateList(String onlyProcessXml, String oldProcessId, String formData, String loginUserId, String moveNodeIdsLog, String docValues ) throws BPMException;
    
    /**
     * This returns a map looked up by identifier. The identifier is a String, like the one given
     * when saving a workflow template.
     */
    public Map<String, String> getExtendedClass(String identifier) throws BPMException;
    
    /**
     * 根据processTemplateId, 读取流程xml
	 * @param processTemplateId
	 * @return
     */
	public String selectProcessTempateXml(String processTemplateId)throws BPMException;
	
	/**
	 * 获取排除的分支节点
	 * @param processXml
	 * @param formData
	 * @return
	 */
	public String[] getAcountExcludeElements(String processXml, String formData) throws BPMException;
	
	
	/**
	 * This throws BusinessException rather than BPMException, like the other super node extension
	 * lookups below.
	 */
	public List<WorkflowDBSuperNode> getSuperNodeActionExtList() throws BusinessException;
	
	/**
	 * The processId here is a Long, while most process lookups in this interface take a String id.
	 */
	public List<String> getWFProcessPropertyEventExtList(Long processId) throws BusinessException;
	/**
	 * This is the lookup counterpart of deleteWorkflowDBSuperNodeById, keyed by the same snExtId.
	 * It declares no checked exception.
	 */
	public  WorkflowDBSuperNode getwoWorkflowDBSuperNodeById(Long snExtId);

	
	 /**
     * 保存修改或新增的超级节点
     * @param setting 
     */
    public void saveOrUpdateSuperNode(boolean need, WorkflowDBSuperNode setting) ;
    
    /**
     * 保存或修改流程处理时间对象
     * @param processId 流程ID
     * @param templeteId 流程模板ID
     * @param ext 外部接口的类
     * @param time 时间
     */
    public void saveOrUpdateWFProcessProperty(Long processId,Long templeteId,String ext,String time,Integer latestSub,String latestNodeId,String preCaseWorkItemId);
    
    /**
     * 根据processId查询流程阻塞表对象
     * @param processId 流程ID
     * @return 阻塞对象
     * @throws BusinessException
     */
    public List<WFProcessProperty> findProcessPropertyByProcessId(Long processId)throws BusinessException;
    
    /**
     * formId is a boxed Long. The result is a list, so several super node records can belong to
     * one form.
     */
    public List<WorkflowDBSuperNode> getWorkflowDBSuperNodeByFormId(Long formId);
    
    /**
     * 根据模板查找对应运行流程对象
     * @param templateId
     * @return
     */
    public WFProcessProperty getTemplateProcessPropertyByProcessId(Long templateId);
    
    /**
     * 根据拦截流程id删除拦截流程对象
     * @param propertyId 拦截流程id
     */
    public void deleteProcessPropertyById(Long propertyId);
    
    
    /**
     * 插入一条流程信息到property表中
     * @param p
     */
    public void insertProcessProperty(WFProcessProperty p);

	/**
	 * lockObjectId is a plain int. Its accepted values are not constrained by the signature.
	 */
	public String[] checkWorkflowLock(String wfInstanceId,
			String currentUserId, int lockObjectId) throws BPMException;
	
	/**
	 * This takes formData and the current user, unlike canStopFlow and canTemporaryPending, which
	 * take only the process id.
	 */
	public String[] canRepeal(String processId, String formData, String currentUserId)throws BPMException;
	
	/**
	 * This is the check paired by name with stopCase. It takes only the process id, while stopCase
	 * takes a full context.
	 */
	public String[] canStopFlow(String processId)throws BPMException;
	/**
	 * This is the check paired by name with temporaryPending, and it is likewise keyed only by
	 * process id.
	 */
	public String[] canTemporaryPending(String processId)throws BPMException;
	/**
	 * This deletes by the same snExtId used by getwoWorkflowDBSuperNodeById. It declares no
	 * checked exception.
	 */
	public void deleteWorkflowDBSuperNodeById(Long snExtId);
    
    /**
     * 获取临时的流程模板
     * @param singleBoxId
     */
    public String getTempProcessXml(String singleBoxId);
    
    /**
	 * <p>
	 *    通过modeId，决定操作哪一份流程xml
	 * </p>
	 *
	 * @param modelId
	 * @param processXml
	 * @param instanceUuid        sysId,physicalId链接而成的
	 * @return
     */
    public String savedProcessXmlTempAndReturnId(String modelId, String processXml, String instanceUuid, String useId, String shortXml);
    
    /**
     * 	获取正式流程对象前，执行模板拷贝，获取豆腐块的数据，回传业务方
     * @param ctx
     * @param formData
     * @throws BPMException
     */
    public void addFormDataDisplayName(WorkflowBpmContext ctx, String formData) throws BPMException;
    
    /**
	 * <p>
	 *    删除节点在数据库中
	 * </p>
	 *
	 * @param processId
	 * @param deletedNodeIds
	 * @param caseId
	 * @param processTemplateId
     */
	public void deleteNodeFromDB(String processId,
			List<String> deletedNodeIds, Long caseId, Long processTemplateId)throws BPMException;
	
	
    /**
     * 找到刚刚减签过的人员的id列表，让该流程中这些人的工作项 移到running中
     * @param caseId
     * @throws BPMException
     */
    public void moveHistoryCaseToRun(Long caseId)throws BPMException;
    
    /**
     * The filterLevelScope flag decides whether results are filtered. Both the XML and the parsed
     * activity are passed, so callers supply them together.
     */
    public List<V3xOrgMember> getUserList(String processXML, BPMHumenActivity activity, WorkflowBpmContext context, boolean filterLevelScope)throws BPMException;
    
    /**
     * 催办该流程
     * @param superviseId
     * @param targetMemberId 作用范围内的id
     * @param userId     主管id
     */
    public String hasten(String superviseId, String serial, String userId, List<String> targetMemberId, String remindTitle, String image, boolean sendMessage);

    /**
     * This is the single-id form. For several templates at once, selectProcessTemplateByIdList
     * takes a list of the same Long ids.
     */
    public ProcessTemplete selectProcessTemplateById(Long id)throws BPMException;
    /**
     * 查询运行的工作项，可转离职离任人员
     * @return
     * @throws BPMException
     */
    public List<WorkItem> getWorkItemList(String processTempId, Long caseId, String templateId, String popession,int sudoMemberId)throws BPMException;
    
    /**
     * 获取历史流程数据
     * @param leaveId    转离任人员ID
     * @param userId    查询人员ID
     * @param powerId   查询人员权限
     * @return
     * @throws BPMException
     */
    public List<WorkItem> getHistoryWorkitemList(String processId, String formId, Long leaveId, String userId, int powerId) throws BPMException;
    
    /**
     * 查询该主管所有待处理流程
     * @param leaveNameId 请假人员ID
     */
    public List<WorkItem> findUnfinishWorkitem(Long leaveNameId) throws BPMException;
    
    /**
     * 获取自定义角色list
     */
    public List<WorkflowCustomRoleManager> getWorkflowCustomRoleList(); 

    /**
     * This takes and returns a String and declares no checked exception. It is the only method
     * here named for the NF flag that removeWorkflowMatchResultCache also mentions.
     */
    public String removeNFFlag(String onlyNeedFormBodyId);
    
    /**
     * 判断节点是否为空节点
     * @param node
     */
    public boolean isBlankNode(BPMAbstractNode node);
    
    
    /**
     * This is a node-shape check next to isBlankNode and isJoin. It takes a BPMAbstractNode and
     * declares no checked exception.
     */
    public boolean isSplit(BPMAbstractNode node);
    /**
     * This is the counterpart of isSplit, with the same parameter and no checked exception.
     */
    public boolean isJoin(BPMAbstractNode node);

    /**
     * The parameter is a list of Long template ids. The result is a list of ProcessTemplete, so an
     * empty input list has an empty list as a valid result.
     */
    public List<ProcessTemplete> selectProcessTemplateByIdList(List<Long> toImportList) throws BPMException;

    /**
     * This takes the saving user as a String id and a list of templates. The list is of the same
     * type that selectProcessTemplateByIdList returns.
     */
    public void saveImportedProcessTemplate(String userId,List<ProcessTemplete> parentList) throws BPMException;

    /**
     * The template id is a single String here. getAllSubProcessSettingByTemplateId takes a List of
     * Long for several templates.
     */
    public List<SubProcessSetting> getAllSubProcessSettingByNewflowTempleteId(String id) throws BPMException;
    
    /**
     * This saves a whole list in one call. The parameter name marks these as records to insert,
     * not to update.
     */
    public void saveSubProcessSetting(List<SubProcessSetting> toInsertSubProcessSettings) throws BPMException;

    /**
     * 更新流程模板
     * @param processTemplete 模板business对象
     * @throws BPMException
     */
    public void updateProcessTemplate(ProcessTemplete processTemplete) throws BPMException;

    /**
     * 根据id获取子流程关联定时器类
     * @param subProcessId 子流程id
     * @return SubProcessSetting
     * @throws BPMException
     */
    public SubProcessSetting getSubProcessSettingById(Long subProcessId) throws BPMException;

    /**
     * 更新子流程定时器
     * @param childSet 子流程定时器类
     * @throws BPMException
     */
    public void updateSubProcessSetting(SubProcessSetting childSet) throws BPMException;

	/**
	 * This takes the same List<Long> of template ids as deleteSubProcessSettingByTemplateIds. They
	 * are separate calls, and nothing in this interface runs one from the other.
	 */
	public void deleteWorkflowTemplateByIds(List<Long> ids) throws BPMException;

	/**
	 * This is keyed by template ids, not by the sub process setting ids used in
	 * getSubProcessSettingById.
	 */
	public void deleteSubProcessSettingByTemplateIds(List<Long> ids) throws BPMException;
	
	/**
	 * 流程事件接口
	 * @param cacheXml
	 * @param caseId
	 * @param formData
	 * @param nodeName
	 * @param jsonStr
	 * @return
	 */
	 public String exeWorkflowBeforeEvent(String cacheXml, String caseId, String formData, String nodeName, String jsonStr, String operation, String nodeId, String userId);
	
	 // 新版本业务接口
	WorkFlowAppExtendManager getWorkFlowAppExtendManager(String appName);

	/**
	 * This is looked up by form app name, as getWorkFlowAppExtendManager is looked up by app name.
	 */
	WorkflowFormDataMapManager getWorkflowFormDataMapManager(String formAppName);
	
	/**
	 * Here the list holds String org ids.
	 */
	public List<ProcessTemplateNodeSimpleBO> getProcessTemplateNodeSimpleBOsByOrgIds(List<String> toImportList);
	/**
	 * Here the list holds Long template ids, and the user and org are passed separately as Long
	 * values.
	 */
	public List<ProcessTemplateNodeSimpleBO> getProcessTemplateNodeSimpleBOsByIds(Long userId, Long orgId, List<Long> toImportList);
	/**
	 * roleId is a String, while the account id is a boxed Long. It declares no checked exception,
	 * unlike getRoleShowNameByName.
	 */
	public List<V3xOrgMember> getMembersByRoleId(String roleId, Long orgAccountId);
	
	/**
	 * This takes the same roleId and orgAccountId pair as getMembersByRoleId but throws
	 * BPMException.
	 */
	public String getRoleShowNameByName(String roleId, Long orgAccountId) throws BPMException;

	/**
	 * 通过流程四要素取组织名称，和指定格式（文件名）
	 * @param moduleType
	 * @param subObjectId
	 *            子主体Id
	 * @return
	 * @throws BPMException
	 */
	String[] getNameByEntity(String moduleType, String objectId, String subObjectId) throws BPMException;
	
    /**
     * 获取当前节点的上一个提交人
     * @param caseId
     * @param nodeId
     * @return
     * @throws BPMException
     */
    String getLastPerformerOfActivity(long caseId, String nodeId) throws BPMException;
    
    /**
     * 从各个规则中找该处理人 是否 等待、已处理。。。
     * @param processId
     * @param nodeId
     * @return
     * @throws BPMException
     */
    public String getPersonStatus(String processId, String nodeId)throws BPMException;
    
    /**
     * 校验当前节点上绑定的表单及其权限
     * @param activity  当前节点
     * @param formdata  表单数据
     * @return Map参数说明
     *         1.当前模板在个节点中都没有绑定表单
     *           <li>isDonotExistForm</li>
     *           <li>isDonotExistPolicyElement</li>
     *           <li>formNotMatchPolicy</li>
     *           <li>selectedFormMsg</li>
     *         2.Map中存储表单基本数据，<li>nodeIdFormAppIdMap</li>
     * @throws BPMException
     */
    Map<String, Object> checkNodeStatus4FormField(BPMAbstractNode activity, String formdata) throws BPMException;
    
    /**
     * 表数据表单是否存在
     * @param appEnumId
     * @param formMasterId
     * @return
     */
    public boolean isCurrentFormConfigDynamicForm(String appEnumId, String formMasterId);

    /**
     * 判断部门与角色之间的关系是否存在，如果存在false
     * 条件：
     *      1._FALSE_FALSE_FALSE_CAN_CHANGE
     *      2.P_FALSE_FALSE_FALSE_CAN_CHANGE
     * @param departmentId
     * @param roleId
     * @return
     */
    public boolean getDeptAndPostRelation(Long departmentId,Long roleId);

  	
  	/**
  	 * This takes a loaded BPMCase rather than an id and declares no checked exception. The outcome
  	 * comes back as a String.
  	 */
  	public String repairProcessData(BPMCase theCase, String operationToken,String userId);
    
    /**
     * 创建工作项
     * @param caseId         流程instanceId
     * @param type
     * @param templateId
     * @param nodeId
     * @param caseSubObject  case子对象主信息
     * @param workitems
     * @return
     */
    WorkItem createWorkItemForException(Long caseId, int type, Long templateId,
			String nodeId, CtpAffair caseSubObject, List<CtpAffair> workitems);

    /**
     * 根据newflowtemplateid列表获取子流程相关定时器列表
     *
     * @param templateIds - 某个流程所有可能关联的模板列表
     */
    List<SubProcessSetting> getAllSubProcessSettingByTemplateId(List<Long> templateIds) throws BPMException;

    /**
     * 修复流程是否删除的状态
     */
  	public String repairNodeDeleteState(String onlyProcessXml, String nodeId, String userId);

    /**
     * 更新流程xml
     *
     * @param id - 流程id
     * @param process - 更新内容
     */
    public void updateProcess(String id,BPMProcess process) throws BPMException;

    /**
     * 流程提交,人在该节点提交后，流程自动流动到下一节点，产生下一节点的工作项
     */
    public void goNext(Long caseId, String processXml, Long workitemId, String conditionBaseItem, Long templateId, Long userId, String matchSubReason, String nodeId) throws BPMException;

    /**
     * The return type is written fully qualified because this file already imports a different
     * class named User, from the authenticate domain package. The short name User therefore means
     * that other class. Shortening this would change the declared return type.
     */
    public List<com.rentedex.ctp.workflow.vo.User> selectMember4OprationChangeProcess(String moduleType, Long caseId, Long changeRangeType, Long orgId, Long userId) throws BPMException;

    /**
     * 获取该条流程所有的已经启动的分支流程
     *
     * @param processId
     * @param nodeId
     */
    public List<BPMAbstractNode> getActivationNodes(String processId, Long nodeId);

    /**
     * 检查当前节点能否可以被撤销
     * @param processXml
     * @param nodeId
     * @param userId
     * @return
     * @throws BPMException
     */
	public String[] canRepealFinishedProcess(String processXml,String nodeId,String userId)throws BPMException;
	
	/**
	 * This has the same parameters as beforeReliveProcess and canRepealFinishedProcess: process
	 * XML, node id and user id. It returns a String array like them.
	 */
	public String[] reliveProcess(String processXml,String nodeId,String userId)throws BPMException;

	/**
	 * The bug report is passed as an untyped String-to-Object map. Its keys are not fixed by the
	 * signature.
	 */
	public void saveWorkflowBugReport(Map<String,Object> data)throws BPMException;
	
    /**
     * 保存流程
     * @param bp   要保存的流程
     * @param bc   要保存的流程实例
     */
    public void saveProcess(BPMProcess bp, BPMCase bc) throws BPMException;

    /**
     * This saves only the case. saveProcess takes both the process and the case when both must be
     * stored.
     */
    public void saveCase(BPMCase bc) throws BPMException;

    /**
     * This saves a list of work items in one call. The list type is the WorkItem returned by
     * getWorkItemList and related lookups.
     */
    public void saveWorkitems(List<WorkItem> workItems) throws BPMException;

	/**
	 * This takes a String-to-String map and returns a String. It declares no checked exception.
	 */
	public String canSuperivseDeleteNode(Map<String, String> spMap);

	/**
	 * The count comes back as a String, not a number, keyed by a Long account id.
	 */
	public String getAllWorkflowBugCountByAccountId(Long accountId);

	/**
	 * This throws BusinessException rather than BPMException. Its input is a String-to-String map.
	 */
	public void setAlreadyDeal(Map<String, String> map) throws BusinessException;
	
	/**
	 * 复制模板并保存模板
	 * @param processXML 模板的PROCESS_XML
	 * @return Long 返回新增和对应流程模板的Id
	 * @throws BPMException
	 */
	public Long cloneAndSaveProcessTemplate(String processXML)throws BPMException;

	/**
	 * This overload takes a process id and XML as Strings. The other updateProcessTemplate takes a
	 * ProcessTemplete object, so the two cannot be confused at a call site by argument count.
	 */
	public void updateProcessTemplate(String processId, String processXml) throws BPMException;
	
	/**
	 * 消息提示
	 * @param processXml
	 * @param nodeId
	 * @param userId
	 * @return
	 */
	public String getWorkflowUsedMessageRuleIds(String processXml, String nodeId, String userId) throws BPMException;
	
	/**
	 * 限制策略
	 * @param processXml
	 * @param nodeId
	 * @param userId
	 * @return
	 */
	public String getWorkflowUsedDealTermRuleIds(String processXml, String nodeId, String userId) throws BPMException;
	
	/**
	 * 处理回退撤销前置校验
	 * @param processXml
	 * @param nodeId
	 * @param userId
	 * @return
	 * @throws BPMException
	 */
	public String[] beforeReliveProcess(String processXml,String nodeId,String userId)throws BPMException;
	
	/**
	 * This declares no checked exception. The work items are passed as a list of Long ids together
	 * with the process XML and node id.
	 */
	public void updateItemFinsihedBatch(String processXml, String nodeId, List<Long> workItemIds);

}
