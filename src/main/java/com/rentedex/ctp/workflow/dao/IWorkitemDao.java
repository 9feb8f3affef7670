package com.rentedex.ctp.workflow.dao;

import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.exception.DatabaseException;
import com.rentedex.ctp.workflow.po.HisHistoryWorkitemDAO;
import com.rentedex.ctp.workflow.po.HisWorkitemDAO;
import com.rentedex.ctp.workflow.po.HistoryWorkitemBLOBDAO;
import com.rentedex.ctp.workflow.po.HistoryWorkitemDAO;
import com.rentedex.ctp.workflow.po.WorkitemDAO;

import java.util.Date;
import java.util.List;
import java.util.Set;

import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.task.WorkitemInfo;

/**
 * workitem持久访问object接口
 */
public interface IWorkitemDao {
    /**
     * 增加一条数据
     *
     * @param item
     * @throws DatabaseException
     */
    public long addItem(WorkitemDAO item) throws DatabaseException;

    /**
     * 增加多条数据
     *
     * @param items
     * @throws DatabaseException
     */
    public void addItems(List<? extends WorkItem> items) throws DatabaseException;

    /**
     * 删除历史工作项
     *
     * @param item
     * @throws DatabaseException
     */
    public void removeHistoryItem(HistoryWorkitemDAO item) throws DatabaseException;
    /**
     * 修改一条数据
     *
     * @param item
     * @throws DatabaseException
     */
    public void update(WorkitemDAO item) throws DatabaseException;

    /**
     * 修改一条数据
     *
     * @param item
     * @throws DatabaseException
     */
    public void update(HistoryWorkitemDAO item) throws DatabaseException;

    /**
     * 判断这个流程一个节点上是否有历史数据
     *
     * @param processId
     * @param caseId
     * @param activityId
     * @param category
     * @return
     */
    public List<HisWorkitemDAO> getHisWorkItemList(String processId, Long caseId, String activityId, int category);

    /**
     * Looked up by case id and activity id alone, with no process id as most other queries here
     * take. Gives back a single String, not a list.
     */
    public String getLastPerformerOfActivity(Long caseId, String activityId);

    /**
     * 得到某个节点上所有的工作项
     *
     * @param processId
     * @param caseId
     * @param activityId
     * @param performer
     * @return
     */
    public List<WorkitemDAO> getWorkItemList(String processId, Long caseId, String activityId, String performer, Integer[] states);

    /**
     * 得到某个节点上所有的历史工作项
     *
     * @param caseId
     * @param it
     * @return
     */
    public List<WorkItem> getHistoryWorkItemList(Long caseId, List<BPMHumenActivity> it) throws DatabaseException, BPMException;

    /**
     * Returns the WorkitemInfo type that getWorkItemOrHistory also returns, narrowed to one case
     * and one user id.
     */
    public List<WorkitemInfo> getWorkItem(Long caseId, String userId)
            throws DatabaseException;

    /**
     * 由workitemid返回workitem的activityid
     *
     * @param wiId
     * @return
     */
    public String getActvityIdByWorkItemId(long wiId);

    /**
     * 查看正在运行的item列表中是否还有workitem，如果没有则查看历史列表中是否有workitem
     *
     * @param wiId
     * @return 如果两个列表中都没有则返回null
     * @throws DatabaseException
     */
    public WorkitemInfo getWorkItemOrHistory(long wiId) throws DatabaseException;

    /**
     * 根据id获取历史工作项
     *
     * @param workItemId
     * @return
     * @throws com.rentedex.ctp.workflow.exception.DatabaseException
     */
    public HistoryWorkitemDAO getHistoryWorkItemById(long workItemId) throws DatabaseException;

    /**
     * 将workitem从当前表移到历史表
     *
     * @param item
     * @throws DatabaseException
     */
    public void move2History(WorkitemDAO item, int state) throws DatabaseException;

    /**
     * 将历史工作项移回运行表
     *
     * @param item
     * @param stateValue
     * @param activityId
     * @throws DatabaseException
     */
    public void moveHistory2Run(HistoryWorkitemDAO item, int stateValue, String activityId) throws DatabaseException;

    /**
     * 获取某个流程的工作项列表
     *
     * @param process_id
     * @param caseId
     * @return
     * @throws DatabaseException
     */
    public List<WorkitemDAO> getItemsBycaseId(String process_id, Long caseId) throws DatabaseException;

    /**
     * 获取该流程的在运行表里面的工作项目
     *
     * @param process_id
     * @return
     */
    public List<WorkitemDAO> getItemsByCaseIdActivityId(String process_id, Long caseId, String activityId) throws DatabaseException;

    /**
     * Takes the same three keys as getItemsByCaseIdActivityId. History rows are removed separately
     * through removeHisrotyItemsByCaseIdActivityId, so a caller clearing both tables must call
     * both.
     */
    public void removeItemsByCaseIdActivityId(String process_id, Long caseId, String activityId)
            throws DatabaseException;

    /**
     * 更具流程的id和步骤id删除历史表中的数据
     */
    public void removeHisrotyItemsByCaseIdActivityId(String process_id, Long caseId, String activityId)
            throws DatabaseException;

    /**
     * @param batchId
     * @param backState
     * @param workItem
     * @return
     * @throws DatabaseException
     */
    public List<WorkitemDAO> getWorkItemListByBatch(long batchId, Integer[] backState, WorkItem workItem) throws DatabaseException;

    /**
     * @param batchId
     * @return
     * @throws DatabaseException
     */
    public List<HistoryWorkitemBLOBDAO> getFinishWorkItemListByBatch(long batchId) throws DatabaseException;

    /**
     * Deprecated, so new callers get a compiler warning. getProcessWorkItemNumberByBatch counts by
     * process id and case id instead of batch id, and its flag selects history rather than
     * finished items.
     */
    @Deprecated
    public int getWorkItemNumberByBatch(long batchId, Integer[] backState, boolean isFinish) throws DatabaseException;

    /**
     * @param caseId
     * @param backState
     * @return
     * @throws DatabaseException
     */
    public int getProcessWorkItemNumberByBatch(String processId, long caseId, Integer[] backState, boolean isHistory) throws DatabaseException;

    /**
     * The argument order here is case id, then process id, unlike most methods in this interface.
     * Both are Strings, so swapping them still compiles.
     */
    public List<HistoryWorkitemDAO> getHistoryWorkitemList(String performer, String finisher, String processId, Long caseId, String activityId, Integer[] state) throws DatabaseException;

    /**
     * @param caseId
     * @param processId
     * @param activityId
     * @param users
     * @param category
     * @return
     * @throws DatabaseException
     */
    public List<HisHistoryWorkitemDAO> getHisHistoryWorkitemList(String performer, String finisher, String processId, Long caseId, String activityId, int state) throws DatabaseException;

    /**
     * 根据批处理的id删除其在当前表中的流程
     *
     * @param batchId
     * @throws DatabaseException
     */
    public void removeWorkitemByBatchId(long batchId) throws DatabaseException;

    /**
     * 根据流程的实例id删除其内所有的当前表中的工作项
     *
     * @param caseId
     * @throws DatabaseException
     */
    public void removeWorkitemByCaseId(Long caseId) throws DatabaseException;

    /**
     * 根据流程的实例id删除其内所有的历史表中的工作项
     *
     * @param caseId
     * @throws DatabaseException
     */
    public void removeHistoryWorkitemByCaseId(Long caseId) throws DatabaseException;

    /**
     * 删除List里的工作项
     *
     * @param workitems
     */
    public void removeWorkitems(List workitems);

    /**
     * 根据List里的id删除工作项
     *
     * @param ids
     */
    public void removeWorkitemsByIds(List<Long> ids);

    /**
     * 获取某个流程的工作项列表
     *
     * @param process_id
     * @return
     */
    public List<WorkitemDAO> getItemsByProcessIdActivityId(String process_id, String activityId, String perId,
                                                           int category);

    /**
     * 获取某个流程的历史工作项列表
     *
     * @param process_id
     * @return
     */
    public List<HistoryWorkitemDAO> getHistoryItemsByProcessIdActivityId(String process_id, String activityId,
                                                                         String perId, int category);

    /**
     * 获取某个流程的工作项列表
     *
     * @param process_id
     * @param caseId
     * @return
     */
    public List<WorkItem> getWorkItemList(Long caseId, String process_id, String activityId, String perId,
                                          int category);

    /**
     * 获取某个流程的工作项列表
     *
     * @param process_id
     * @return
     */
    public List<WorkitemDAO> getItemsByProcessIdActivityId(String process_id, String activityId, String perId);

    /**
     * 获取某个流程的历史工作项列表
     *
     * @param process_id
     * @return
     */
    public List<HistoryWorkitemDAO> getHistoryItemsByProcessIdActivityId(String process_id, String activityId,
                                                                         String perId);

    /**
     * 获取某个流程的历史工作项列表
     *
     * @param process_id
     * @param caseId
     * @return
     */
    public List<HistoryWorkitemDAO> getHistoryItemsByCaseIdActivityId(String process_id, Long caseId,
                                                                      String activityId);

    /**
     * 获取所有工作项
     *
     * @return
     */
    public List<WorkitemDAO> getAllWorkItemList();

    /**
     * This overload has no state filter. The three-argument form adds one as an Integer array.
     */
    public List<WorkItem> getWorkItemList(Long caseId, List<BPMHumenActivity> it) throws DatabaseException;

    /**
     * An overload of update(WorkitemDAO) that also takes the backout date.
     */
    public void update(WorkitemDAO item, Date backoutDate) throws DatabaseException;

    /**
     * Same lookup as the two-argument form, filtered by the given states.
     */
    public List<WorkItem> getWorkItemList(Long caseId, List<BPMHumenActivity> humenActs, Integer[] states) throws DatabaseException;

    /**
     * History-table counterpart of the overload above. Unlike getHistoryWorkItemList(Long, List),
     * it does not declare BPMException.
     */
    public List<WorkItem> getHistoryWorkItemList(Long caseId, List<BPMHumenActivity> humenActs, Integer[] states) throws DatabaseException;

    /**
     * 更新正在运行流程的dataMap的字段为空
     */
    public void updateRunDataMapNull(Long caseId) throws DatabaseException;

    /**
     * 更新历史流程的dataMap的字段为空
     */
    public void updateHistoryDataMapNull(Long caseId) throws DatabaseException;

    /**
     * 删除这个流程中的一些指定id和节活动id的workitem
     *
     * @param caseId
     * @param actIds
     * @param ids
     * @throws DatabaseException
     */
    public void deleteWorkItems(Long caseId, Set<String> actIds, Set<Long> ids) throws DatabaseException;

    /**
     * 删除某个模板上正在运行的工作项
     *
     * @param templateId
     * @throws DatabaseException
     */
    public void deleteWorkitemsByProcessId(long templateId) throws DatabaseException;

    /**
     * 删除某个模板上的历史工作项
     *
     * @param templateId
     * @throws DatabaseException
     */
    public void deleteHistoryWorkitemsByProcessId(long templateId) throws DatabaseException;

    /**
     * 根据id删除工作项
     *
     * @param id
     * @throws DatabaseException
     */
    public void deleteWorkitem(long id, boolean worry) throws DatabaseException;

    /**
     * 根据id删除工作项
     *
     * @param ids
     * @throws DatabaseException
     */
    public void deleteWorkitems(List<Long> ids, boolean worry) throws DatabaseException;

    /**
     * 更新指定工作项的签收人和退回状态
     *
     * @param id
     * @param actualId
     * @throws DatabaseException
     */
    public void updateWorkItem(Long id, String actualId, int updateState) throws DatabaseException;

    /**
     * 将工作项更新为运行状态
     *
     * @param id
     * @param state
     * @param activityId
     * @throws DatabaseException
     */
    public void updateWorkItemToRunState(Long id, int state, String activityId) throws DatabaseException;

    /**
     * 删除用户勾选的历史工作项
     *
     * @param id
     * @throws DatabaseException
     */
    public void removeHisrotyItemsById(Long id) throws DatabaseException;

    /**
     * 删除用户勾选的历史工作项
     *
     * @param ids
     * @throws DatabaseException
     */
    public void removeHisrotyItemsByIds(List<Long> ids) throws DatabaseException;

    /**
     * 保存历史工作项
     *
     * @param itemdaos
     * @throws DatabaseException
     */
    public void saveHistoryItems(List<HistoryWorkitemDAO> itemdaos) throws DatabaseException;



    /**
     * Flush has to come before clear so pending writes reach the database before the session drops
     * them. Objects loaded before this call are no longer tracked afterwards.
     */
    public void flushAndClearSession();

    /**
     * 根据流程id和状态获取workitem对象列表
     *
     * @param processId
     * @param state
     * @return
     */
    public List<WorkItem> getWorkItemList(String processId, int state) throws DatabaseException;

    /**
     * History-table counterpart of getWorkItemList(String, int).
     */
    public List<WorkItem> getHistoryWorkItemList(String processId, int state) throws DatabaseException;

    /**
     * 根据id获取工作项数据
     *
     * @param id
     * @return
     */
    public WorkitemDAO getWorkitemDAOById(Long id);

    /**
     * 根据id获取历史工作项数据
     *
     * @param id
     * @return
     */
    public HistoryWorkitemDAO getHistoryWorkitemDAOById(Long id);

    /**
     * Accepts several activity ids but one state. It returns WorkitemDAO rather than WorkItem and
     * declares no checked exception, unlike the (String, int) overload.
     */
    public List<WorkitemDAO> getWorkItemList(String processId, List<String> activityIds, int state);

    /**
     * Sets only the state. The overload below also writes an activity id for the same ids.
     */
    public void updateItemStateBatch(List<Long> ids,int state);
    /**
     * 批量更新数据状态
     * 
     * @param ids
     * @param state
     * @param activityId
     */
    public void updateItemStateBatch(List<Long> ids,int state,String activityId);

}
