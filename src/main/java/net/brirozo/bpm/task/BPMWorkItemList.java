/*
 * Keeps workflow work items in step with their database rows in two stores: a running store of
 * WorkitemDAO objects and a history store of HistoryWorkitemDAO objects. Most persistence goes
 * through the injected IWorkitemDao. Methods that accept a general WorkItem or WorkitemInfo branch
 * on instanceof to choose the store. Many state changes are paired with a Recorder call. Some
 * methods create one to-do per participant, tied together by a shared batch and item count. Others
 * move items between states or between the two stores, and many methods only wrap a DAO query,
 * mostly turning its exceptions into BPMException.
 */
package net.brirozo.bpm.task;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.workflow.dao.IWorkitemDao;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.exception.DatabaseException;
import com.rentedex.ctp.workflow.po.HistoryWorkitemBLOBDAO;
import com.rentedex.ctp.workflow.po.HistoryWorkitemDAO;
import com.rentedex.ctp.workflow.po.WorkitemDAO;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.vo.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;
import net.brirozo.bpm.task.log.Recorder;

import org.apache.commons.logging.Log;

/*
 * 工作项状态
 *
 *      State
 *		1 工作项已取消
 *		2 工作已完成
 * 	    41 终止待回退
 *		6 己挂起的工作项
 *		7 工作项Awake(待办)
 *      9 工作项已停止
 *
 */
public class BPMWorkItemList {
    /**
     * Logger for the error, warning and info messages written before some exceptions are rethrown,
     * and for the recovery messages in createWorkItemForException.
     */
    private static final Log log = CtpLogFactory.getLog(BPMWorkItemList.class);

    /**
     * DAO behind nearly every read and write in this class. setWorkitemDao must be called before
     * any method that uses it, because nothing here creates or looks up a default.
     */
    private IWorkitemDao workitemDao;

    /**
     * Replaces any DAO set earlier; later calls use the new one.
     */
    public void setWorkitemDao(IWorkitemDao workitemDao) {
        this.workitemDao = workitemDao;
    }

    /**
     * 完成工作项操作.
     * 1 将工作项的状态改成工作完成
     * 2 update to db
     *
     * @param item
     * @throws BPMException
     */
    public void finishItem(WorkItem item) throws BPMException {
        // Marks the item finished (state 2 in the class header) with the current time, then
        // persists it. Any WorkItem that is neither a WorkitemDAO nor a HistoryWorkitemDAO is left
        // unchanged and nothing is written. Every Exception from the DAO, checked or runtime, is
        // wrapped in BPMException.
        try {
            if (item instanceof WorkitemDAO) {
                WorkitemDAO workitem = (WorkitemDAO) item;
                workitem.setState(2);
                workitem.setUpdateDate(new Date());
                workitemDao.update(workitem);
            } else if (item instanceof HistoryWorkitemDAO) {
                HistoryWorkitemDAO workitem = (HistoryWorkitemDAO) item;
                workitem.setState(2);
                workitem.setUpdateDate(new Date());
                workitemDao.update(workitem);
            }
        } catch (Exception e) {
            throw new BPMException(e);
        }
    }

    /**
     * 批量更新工作项状态
     *
     * @param workItemIds
     * @param state
     */
    public void updateStateBatch(List<Long> workItemIds, int state) {
        // One DAO call for the whole id list, with no Recorder entry per item, unlike the per-item
        // methods in this class.
        workitemDao.updateItemStateBatch(workItemIds, state);
    }

    /**
     * 仅更新工作项的状态,不保存在数据库中。
     *
     * @param item 需要更新状态的工作项
     */
    public void updateWorkItemStateNotSave2DB(WorkItem item) {
        // Makes the same in-memory change as finishItem but writes nothing. Calling this and then
        // updateWorkItemSave2DB on the same object persists what finishItem would persist in one
        // call.
        if (item instanceof WorkitemDAO) {
            WorkitemDAO workitem = (WorkitemDAO) item;
            workitem.setState(2);
            workitem.setUpdateDate(new Date());
        } else if (item instanceof HistoryWorkitemDAO) {
            HistoryWorkitemDAO workitem = (HistoryWorkitemDAO) item;
            workitem.setState(2);
            workitem.setUpdateDate(new Date());
        }
    }

    /**
     * 根据工作项更新数据库
     *
     * @param item
     * @throws BPMException
     */
    public void updateWorkItemSave2DB(WorkItem item) throws BPMException {
        // Writes the item exactly as it is, with no state or date change. Objects of any other
        // WorkItem type are skipped silently.
        try {
            if (item instanceof WorkitemDAO) {
                WorkitemDAO workitem = (WorkitemDAO) item;
                workitemDao.update(workitem);
            } else if (item instanceof HistoryWorkitemDAO) {
                HistoryWorkitemDAO workitem = (HistoryWorkitemDAO) item;
                workitemDao.update(workitem);
            }
        } catch (Exception e) {
            throw new BPMException(e);
        }
    }

    /**
     * 停止工作项
     *
     * @param workItemId 待执行的工作项ID
     * @param caseId     流程的caseid
     * @throws BPMException
     */
    public void stopItem(long workItemId, Long caseId) throws BPMException {
        try {
            // Only caseId and the state list 7, 6, 41 and 4 are passed. The other filters are
            // null, so the result depends on how the DAO treats a null filter.
            List<WorkitemDAO> workitems = this.workitemDao.getWorkItemList(null, caseId, null, null, new Integer[] {
                    7, 6, 41, 4 });
            if (workitems != null && !workitems.isEmpty()) {
                for (WorkitemDAO item : workitems) {
                    // The date and state 9 are set before Recorder runs, so the recorder already
                    // sees each item as stopped.
                    item.setUpdateDate(new Date(System.currentTimeMillis()));
                    item.setState(9);
                    // getId() returns a Long that is unboxed for this == test, so the ids are
                    // compared by value. For example, with case items 10, 11 and 12 and workItemId
                    // 11, item 11 gets the three-argument record call and items 10 and 12 get the
                    // two-argument one. All three end in state 9.
                    if (item.getId() == workItemId) {
                        // 当前工作项.
                        Recorder.stopItem("", item, true);
                    } else {
                        Recorder.stopItem("", item);
                    }
                    // Each item is written on its own inside the loop. If a DatabaseException
                    // occurs partway, the earlier updates have already been issued, and whether
                    // they last depends on the caller's transaction.
                    workitemDao.update(item);
                }
            }
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    /**
     * 更新工作项
     *
     * @param item
     * @throws BPMException
     */
    public void updateItem(WorkitemInfo item) throws BPMException {
        // Any WorkitemInfo that is not a WorkitemDAO is cast to HistoryWorkitemDAO. An object of a
        // third type therefore ends in a ClassCastException rather than being skipped.
        try {
            if (item instanceof WorkitemDAO) {
                workitemDao.update((WorkitemDAO) item);
            } else {
                workitemDao.update((HistoryWorkitemDAO) item);
            }
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    /**
     * 被回退时将工作项恢复为待办状态
     *
     * @param item
     * @throws BPMException
     */
    public void takeBackItem(WorkItem item) throws BPMException {
        // Resets the item to state 7, sets its create date to now and clears its update date, so
        // its timestamps start over. Types other than the two DAO classes are ignored.
        try {
            if (item instanceof WorkitemDAO) {
                WorkitemDAO itemdao = (WorkitemDAO) item;
                itemdao.setState(7);
                java.util.Date date = new Date(System.currentTimeMillis());
                itemdao.setCreateDate(date);
                itemdao.setUpdateDate(null);
                workitemDao.update(itemdao);
            } else if (item instanceof HistoryWorkitemDAO) {
                HistoryWorkitemDAO hworkitemdao = (HistoryWorkitemDAO) item;
                hworkitemdao.setState(7);
                java.util.Date date = new java.util.Date(System.currentTimeMillis());
                hworkitemdao.setCreateDate(date);
                hworkitemdao.setUpdateDate(null);
                workitemDao.update(hworkitemdao);
            }
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    /**
     * 唤醒工作项。
     *
     * @param items
     * @throws BPMException
     */
    public void awakeItems(List<? extends WorkItem> items) throws BPMException {
        // A null or empty list does nothing. Running items are changed in place. A history item is
        // not reused: its row is removed and a new running copy is added.
        if (items != null && items.size() > 0) {
            try {
                for (WorkItem item : items) {
                    if (item instanceof WorkitemDAO) {
                        WorkitemDAO itemdao = (WorkitemDAO) item;
                        itemdao.setState(7); // ready
                        // 状态设置成0,26
                        itemdao.setActionState("0,26");
                        workitemDao.update(itemdao);
                    } else if (item instanceof HistoryWorkitemDAO) {
                        HistoryWorkitemDAO hworkitemdao = (HistoryWorkitemDAO) item;
                        // 从workitem_history表中移除
                        this.workitemDao.removeHistoryItem(hworkitemdao);

                        // 同时在workitem_run中添加
                        WorkitemDAO dao = new WorkitemDAO();
                        // clone2 fills the new running object from the history item. State and
                        // action state are then overwritten, so the copied values for those two
                        // fields do not survive.
                        hworkitemdao.clone2(dao);
                        dao.setState(7); // awake
                        dao.setActionState("0,26");
                        this.workitemDao.addItem(dao);
                    }
                }
            } catch (DatabaseException e) {
                throw new BPMException(e);
            }
        }
    }

    /**
     * Reopens every item of node selectTargetNodeId that is in state 2, in both stores. The target
     * is state 7 when isReadyStatus is true, otherwise 41. activityId is recorded as the next
     * status. The returned WorkitemInfo copies are taken after the update for running items, so
     * they show 7 or 41. For history items the copy is taken before moveHistory2Run, so it still
     * shows state 2.
     */
    public List<WorkitemInfo> changeItemsFromFinishToReady(String domain, String processId, String selectTargetNodeId, String activityId,
            boolean isReadyStatus) throws BPMException {
        try {
            List<WorkitemInfo> returnList = new ArrayList<WorkitemInfo>();
            List<WorkitemDAO> runList = this.workitemDao.getItemsByProcessIdActivityId(domain, processId, selectTargetNodeId,
                    2);
            for (WorkitemDAO workitemDAO : runList) {
                workitemDAO.setNextStatus(activityId);
                // setNextStatus runs before Recorder.createItem, but the state change comes after
                // it, so the recorder sees the item still in state 2 with its new next status.
                Recorder.createItem(workitemDAO);
                if (isReadyStatus) {
                    workitemDAO.setState(7);
                } else {
                    workitemDAO.setState(41);
                }
                workitemDAO.setUpdateDate(new Date());
                this.workitemDao.update(workitemDAO);

                WorkitemInfo wi = new WorkitemInfo();
                workitemDAO.clone2(wi);
                returnList.add(wi);
            }

            List<HistoryWorkitemDAO> hisList = this.workitemDao.getHistoryItemsByProcessIdActivityId(domain, processId, selectTargetNodeId,
                    2);
            for (HistoryWorkitemDAO historyWorkitemDAO : hisList) {
                WorkitemInfo wi = new WorkitemInfo();
                historyWorkitemDAO.clone2(wi);
                returnList.add(wi);
                if (isReadyStatus) {
                    // The move and the state change are both left to the DAO, which receives the
                    // target state and activityId and does not change the in-memory history
                    // object.
                    this.workitemDao.moveHistory2Run(historyWorkitemDAO, 7, activityId);
                } else {
                    this.workitemDao.moveHistory2Run(historyWorkitemDAO, 41, activityId);
                }
            }
            return returnList;
        } catch (Throwable e) {
            throw new BPMException(e);
        }
    }

    /**
     * Same flow as changeItemsFromFinishToReady, but the source state comes from the caller and
     * the target is always 7. For example, workitemState 6 turns the node's suspended items in
     * both stores into to-dos in state 7.
     */
    public List<WorkitemInfo> changeItemsAwakeToReady(String domain, String processId, String selectTargetNodeId, String activityId,
            int workitemState) throws BPMException {
        try {
            List<WorkitemInfo> returnList = new ArrayList<WorkitemInfo>();
            List<WorkitemDAO> runList = this.workitemDao.getItemsByProcessIdActivityId(domain, processId, selectTargetNodeId, workitemState);
            for (WorkitemDAO workitemDAO : runList) {
                workitemDAO.setNextStatus(activityId);
                Recorder.createItem(workitemDAO);
                workitemDAO.setState(7); // set state
                workitemDAO.setUpdateDate(new Date());
                this.workitemDao.update(workitemDAO);

                WorkitemInfo wi = new WorkitemInfo();
                workitemDAO.clone2(wi);
                returnList.add(wi);
            }

            List<HistoryWorkitemDAO> hisList = this.workitemDao.getHistoryItemsByProcessIdActivityId(domain, processId, selectTargetNodeId,
                    workitemState);
            for (HistoryWorkitemDAO historyWorkitemDAO : hisList) {
                WorkitemInfo wi = new WorkitemInfo();
                historyWorkitemDAO.clone2(wi);
                returnList.add(wi);
                this.workitemDao.moveHistory2Run(historyWorkitemDAO, 7, activityId);
            }
            return returnList;
        } catch (Throwable e) {
            throw new BPMException(e);
        }
    }

    /**
     * 设置流程暂存待办状态
     *
     * @param engineDomain
     * @param processId
     * @param activityId   待办将要修改的节点ID
     * @throws BPMException
     */
    public List<WorkitemInfo> upateItemsForWaitingStatus(String engineDomain, String processId, String activityId) throws BPMException {
        // Suspends every item of the node in both stores and returns copies taken after
        // suspension, so each copy shows state 6. This overload looks items up without a state
        // filter, so items already in state 6 are suspended again and their old state becomes 6.
        try {
            List<WorkitemInfo> returnList = new ArrayList<WorkitemInfo>();
            List<WorkitemDAO> list = this.workitemDao.getItemsByProcessIdActivityId(engineDomain, processId, activityId.toString());
            for (WorkitemDAO workitemDAO : list) {
                // suspendItem persists the item itself, so each row is written inside this loop
                // rather than after it.
                this.suspendItem(workitemDAO, true);
                WorkitemInfo wi = new WorkitemInfo();
                workitemDAO.clone2(wi);
                returnList.add(wi);
            }
            List<HistoryWorkitemDAO> hisList = this.workitemDao.getHistoryItemsByProcessIdActivityId(engineDomain, processId,
                    activityId.toString());
            for (HistoryWorkitemDAO historyWorkitemDAO : hisList) {
                // History items take the simpler path, which neither calls Recorder nor touches
                // the action state.
                this.suspendHistoryItem(historyWorkitemDAO, true);
                WorkitemInfo wi = new WorkitemInfo();
                historyWorkitemDAO.clone2(wi);
                returnList.add(wi);
            }
            return returnList;
        } catch (Throwable e) {
            throw new BPMException(e);
        }
    }

    /**
     * Reverses upateItemsForWaitingStatus for one node. Running items are restored only when their
     * current state is 6, while suspendHistoryItem restores a history item from its old state
     * whatever its current state is.
     */
    public List<WorkitemInfo> updateActivityItemsToReadyStatus(String engineDomain, String processId, String activityId) throws BPMException {
        try {
            List<WorkitemInfo> returnList = new ArrayList<WorkitemInfo>();
            List<WorkitemDAO> list = this.workitemDao.getItemsByProcessIdActivityId(engineDomain, processId, activityId.toString());
            for (WorkitemDAO workitemDAO : list) {
                this.suspendItem(workitemDAO, false);
                WorkitemInfo wi = new WorkitemInfo();
                workitemDAO.clone2(wi);
                returnList.add(wi);
            }
            List<HistoryWorkitemDAO> hisList = this.workitemDao.getHistoryItemsByProcessIdActivityId(engineDomain, processId,
                    activityId.toString());
            for (HistoryWorkitemDAO historyWorkitemDAO : hisList) {
                this.suspendHistoryItem(historyWorkitemDAO, false);
                WorkitemInfo wi = new WorkitemInfo();
                historyWorkitemDAO.clone2(wi);
                returnList.add(wi);
            }
            return returnList;
        } catch (Throwable e) {
            throw new BPMException(e);
        }
    }

    public WorkitemInfo getWorkItemOrHistory(Long itemId) throws BPMException {
        try {
            // Delegates the lookup by id; a DatabaseException is wrapped with an empty message.
            return workitemDao.getWorkItemOrHistory(itemId);
        } catch (DatabaseException e) {
            throw new BPMException("", e);
        }
    }

    /**
     * 增加新的动态待办工作项。
     * <p>
     * 系统中定义的Activity 可以拥有很多参与者， process engine 会为每个参与者动态创建待办。
     * <p>
     * 返回值是一个数组，其中0下标存放的是WorkItem 的Performer List( List 中存放的是String);
     * 1下标存放的是新增加的WorkItem（List中存放的是WorkItem）
     *
     * @param actorsList
     * @param humenActivity
     * @param processId
     * @param caseId
     * @return
     * @throws BPMException
     */
    public Object[] addWorkItems(List<User> actorsList, BPMHumenActivity humenActivity, String processId, Long caseId, String engineDomain)
            throws BPMException {

        // Creates one to-do in state 7 per user and stores them all in one addItems call. The
        // first generated id becomes the batch for the whole group. For example, three users whose
        // keys come out as 501, 502 and 503 all get batch 501, itemNum 3 and sort 0, 1 and 2. An
        // empty list leads to an empty addItems call and two empty result lists.
        long batch = 0;
        int itemNum = actorsList.size();
        List<String> actorStr = new ArrayList<String>(itemNum);
        List<WorkitemDAO> workitems = new ArrayList<WorkitemDAO>(itemNum);
        try {
            for (int i = 0; i < itemNum; i++) {
                User user = actorsList.get(i);
                WorkitemDAO workitem = new WorkitemDAO();
                // 由process engine 负责生成Workitem 的id。
                workitem.setId(WorkflowUtil.getTableKey());
                if (i == 0) {
                    batch = workitem.getId();
                }
                workitem.setBatch(batch);
                workitem.setItemNum(itemNum);

                workitem.setActivityId(humenActivity.getId());
                workitem.setCaseId(caseId);
                workitem.setProcessId(processId);
                workitem.setEngineDomain(engineDomain);
                // The performer is the user id as text, and actorStr gathers these strings in the
                // same order as the items.
                workitem.setPerformer(String.valueOf(user.getId()));// 待办拥有者
                workitem.setState(7);
                java.util.Date date = new java.util.Date();
                workitem.setCreateDate(date);
                workitem.setUpdateDate(date);
                workitem.setSort(i);

                // Recorder.createItem runs before the match department, post and account fields
                // are filled in, so the recorder sees the item without them.
                Recorder.createItem(workitem);
                workitem.setMatchDepartmentId(user.getMatchDepartmentId());
                workitem.setMatchPostId(user.getMatchPostId());
                // A null account id stays null instead of being passed to Long.valueOf.
                workitem.setMatchOrgAccountId((user.getAccountId() == null ? null : Long.valueOf(user.getAccountId())));
                workitems.add(workitem);
                actorStr.add(workitem.getPerformer());
            }
            //这个点要注意，这个事务影响DB。
            this.workitemDao.addItems(workitems);
        } catch (DatabaseException e) {
            // The error is logged before wrapping, so the cause is kept in the log even if the
            // caller drops the BPMException.
            log.error(e.getMessage(), e);
            throw new BPMException(e);
        }

        // Slot 0 holds the performer strings and slot 1 the saved items. Callers must cast each
        // slot back to its list type.
        Object[] result = new Object[2];
        result[0] = actorStr;
        result[1] = workitems;
        return result;
    }

    /**
     * 增加新的动态待办工作项。
     * <p>
     * 系统中定义的Activity 可以拥有很多参与者， process engine 会为每个参与者动态创建待办。
     * <p>
     * 返回值是一个数组，其中0下标存放的是WorkItem 的Performer List( List 中存放的是String);
     * 1下标存放的是新增加的WorkItem（List中存放的是WorkItem）
     *
     * @param actorsList
     * @param humenActivity
     * @param processId
     * @param caseId
     * @return
     * @throws BPMException
     */
    public Object[] generateWorkItems(int workitemStatus, List<User> actorsList, BPMHumenActivity humenActivity, String processId, Long caseId,
            String engineDomain) throws BPMException {

        // Builds the same batch of items as addWorkItems but with a state chosen by the caller,
        // and writes nothing. The caller must persist the items, for example through addItems.
        // There is no try block, so failures surface as they are.
        long batch = 0;
        int itemNum = actorsList.size();
        List<String> actorStr = new ArrayList<String>(itemNum);
        List<WorkitemDAO> workitems = new ArrayList<WorkitemDAO>(itemNum);
        for (int i = 0; i < itemNum; i++) {
            User user = actorsList.get(i);
            WorkitemDAO workitem = new WorkitemDAO();
            // 由process engine 负责生成Workitem 的id。
            workitem.setId(WorkflowUtil.getTableKey());
            if (i == 0) {
                batch = workitem.getId();
            }
            workitem.setBatch(batch);
            workitem.setItemNum(itemNum);
            workitem.setActivityId(humenActivity.getId());
            workitem.setCaseId(caseId);
            workitem.setProcessId(processId);
            workitem.setEngineDomain(engineDomain);
            // Reads the same list element again, so the performer equals
            // String.valueOf(user.getId()).
            workitem.setPerformer(String.valueOf(actorsList.get(i).getId()));
            workitem.setState(workitemStatus);
            java.util.Date date = new java.util.Date();
            workitem.setCreateDate(date);
            workitem.setUpdateDate(date);
            workitem.setSort(i);
            workitem.setMatchDepartmentId(user.getMatchDepartmentId());
            workitem.setMatchPostId(user.getMatchPostId());
            workitem.setMatchOrgAccountId((user.getAccountId() == null ? null : Long.valueOf(user.getAccountId())));

            // Here Recorder.createItem runs after the match fields are set, so unlike addWorkItems
            // the recorder sees them.
            Recorder.createItem(workitem);
            workitems.add(workitem);
            actorStr.add(workitem.getPerformer());
        }

        Object[] result = new Object[2];
        result[0] = actorStr;
        result[1] = workitems;
        return result;
    }

    /**
     * 增加新WorkItem
     *
     * @param items
     * @throws BPMException
     */
    public void addItems(List<? extends WorkItem> items) throws BPMException {
        try {
            // Inserts the items through the DAO as given, with no state, date or Recorder changes.
            this.workitemDao.addItems(items);
        } catch (Exception e) {
            throw new BPMException(e);
        }
    }

    public List<WorkitemDAO> getWorkItemList(String processId, Long caseId, String performer, Integer state[]) throws BPMException {
        // Uses the running DAO with no activity filter; the DAO receives null in the activity
        // position.
        return getWorkItemList(processId, caseId, performer, state, false);
    }

    public List<WorkitemDAO> getWorkItemList(String processId, Long caseId, String performer, Integer state[], boolean isHistoryFlag)
            throws BPMException {
        // When isHistoryFlag is true, the query goes to the DAO bean named IWorkitemDaoFK from the
        // application context. If that lookup yields null, the method falls through to the
        // injected DAO.
        if (isHistoryFlag) {
            IWorkitemDao workitemDaoFK = (IWorkitemDao) AppContext.getBean("IWorkitemDaoFK");
            if (workitemDaoFK != null) {
                try {
                    return workitemDaoFK.getWorkItemList(processId, caseId, null, performer, state);
                } catch (Throwable e) {
                    throw new BPMException(e);
                }
            }
        }

        try {
            return workitemDao.getWorkItemList(processId, caseId, null, performer, state);
        } catch (Throwable e) {
            throw new BPMException(e);
        }
    }

    public List<WorkitemDAO> getWorkItemList(String processId, Long caseId, String activityId, String performer, Integer state[])
            throws BPMException {

        // Fixes isHistoryFlag to false, so this overload always queries the injected DAO.
        return getWorkItemList(processId, caseId, activityId, performer, state, false);

    }

    /**
     * 获取流程实例前的一个参与者所有的工作项。
     *
     * @param caseId
     * @param activityId
     * @return
     * @throws BPMException
     */
    public List<WorkitemDAO> getWorkItemList(String processId, Long caseId, String activityId, String performer, Integer state[],
            boolean isHistoryFlag) throws BPMException {
        // Same routing as the overload above: the IWorkitemDaoFK bean when the flag is set and the
        // bean exists, otherwise the injected DAO. Every Throwable is wrapped.
        if (isHistoryFlag) {
            IWorkitemDao workitemDaoFK = (IWorkitemDao) AppContext.getBean("IWorkitemDaoFK");
            if (workitemDaoFK != null) {
                try {
                    return workitemDaoFK.getWorkItemList(processId, caseId, activityId, performer, state);
                } catch (Throwable e) {
                    throw new BPMException(e);
                }
            }
        }

        try {
            return workitemDao.getWorkItemList(processId, caseId, activityId, performer, state);
        } catch (Throwable e) {
            throw new BPMException(e);
        }
    }

    /**
     * 获取历史工作项列表
     *
     * @param performer
     * @param processId
     * @param caseId
     * @param state
     * @return
     * @throws BPMException
     */
    public List<HistoryWorkitemDAO> getHistoryWorkitemList(String performer, String finisher, String processId, Long caseId, String activityId,
            Integer[] state) throws BPMException {
        // Fixes isHistoryFlag to false.
        return getHistoryWorkitemList(performer, finisher, processId, caseId, activityId, state, false);
    }

    public List<HistoryWorkitemDAO> getHistoryWorkitemList(String performer, String finisher, String processId, Long caseId, String activityId,
            Integer[] state, boolean isHistoryFlag) throws BPMException {
        // Same bean routing, but only DatabaseException is wrapped; other exceptions pass through
        // unchanged.
        if (isHistoryFlag) {
            IWorkitemDao workitemDaoFK = (IWorkitemDao) AppContext.getBean("IWorkitemDaoFK");
            if (workitemDaoFK != null) {
                try {
                    return workitemDaoFK.getHistoryWorkitemList(performer, finisher, processId, caseId, activityId, state);
                } catch (DatabaseException e) {
                    throw new BPMException(e);
                }
            }
        }
        try {
            return workitemDao.getHistoryWorkitemList(performer, finisher, processId, caseId, activityId, state);
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    /**
     * 根据caseid获得Activity对应的最后一个执行的参与者
     */
    public String getLastPerformerOfActivity(Long caseId, String activityId) throws BPMException {

        // Direct pass-through; the result and any exception are returned exactly as the DAO gives
        // them.
        return this.workitemDao.getLastPerformerOfActivity(caseId, activityId);
    }

    /**
     * 根据条件查找满足条件的HistoryWorkitemDAO。
     */
    public HistoryWorkitemDAO getHistoryWorkItemById(long itemId) throws BPMException {

        try {
            // A DatabaseException on the first read is wrapped right away, and there is no retry
            // for it.
            return workitemDao.getHistoryWorkItemById(itemId);
        } catch (DatabaseException e) {
            throw new BPMException(e);
        } catch (Throwable e) {
            // Any other failure is logged as a warning. The DAO then sets the row's data map to
            // null and the read is tried once more. A DatabaseException on that second read is
            // wrapped; any other failure propagates unchanged.
            log.warn("", e);
            try {
                workitemDao.updateHistoryDataMapNull(itemId);

                return workitemDao.getHistoryWorkItemById(itemId);
            } catch (DatabaseException e1) {
                throw new BPMException(e1);
            }
        }
    }

    public String getActvityIdByWorkItemId(long itemId) throws BPMException {
        // Direct pass-through with no wrapping.
        return this.workitemDao.getActvityIdByWorkItemId(itemId);
    }

    public void saveWorkitem(WorkitemDAO item) throws BPMException {
        try {
            // Persists a running item as it is, with no state or date change.
            workitemDao.update(item);
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    /**
     * 根据caseid获得activitys所有历史工作项列表。
     */
    public List<WorkItem> getHistoryWorkItemList(Long caseId, List<BPMHumenActivity> activities) throws BPMException {
        try {
            // Thin wrapper: the case id and activity list go to the DAO unchanged.
            return workitemDao.getHistoryWorkItemList(caseId, activities);
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    /**
     * 根据条件查找满足条件的WorkitemDAO列表。
     */
    public List<WorkitemDAO> getWorkItemByBatch(long batch, Integer[] state, WorkItem workitem) throws BPMException {
        try {
            // Passes batch, states and the reference item to the DAO query unchanged.
            return workitemDao.getWorkItemListByBatch(batch, state, workitem);
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    /**
     * 获得已经完成的
     *
     * @param batch
     * @return
     * @throws BPMException
     */
    public List<HistoryWorkitemBLOBDAO> getFinishWorkItemByBatch(long batch) throws BPMException {
        try {
            // Returns the finished items of a batch in their BLOB-carrying history type, straight
            // from the DAO.
            return workitemDao.getFinishWorkItemListByBatch(batch);
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    /**
     * 根据条件，获得某个BATCH下的某种状态工作项的数量
     */
    @Deprecated
    public int getWorkItemNumberByBatch(long batch, Integer[] states, boolean isSingle) throws BPMException {
        try {
            // Count of the batch's items in the given states, straight from the DAO; isSingle is
            // passed through.
            return workitemDao.getWorkItemNumberByBatch(batch, states, isSingle);
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    /**
     * 根据条件，获得某个BATCH下的某种状态工作项的数量
     */
    public int getProcessWorkItemNumberByBatch(String processId, long batch, Integer[] states, boolean isSingle) throws BPMException {
        try {
            return workitemDao.getWorkItemNumberByBatch(batch, states, isSingle);
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    public List<WorkItem> cancelItemByActivity(String engineDomain, Long caseId, BPMHumenActivity activity) throws BPMException {
        // Reads the running items and then the history items of the activity, and removes each
        // group only when it is not empty. It returns the removed objects, running items first.
        // These are not marked cancelled and no Recorder entry is made.
        String activityId = activity.getId();
        try {
            List<WorkItem> retList = new ArrayList<WorkItem>();
            List<WorkitemDAO> removelist = workitemDao.getItemsByCaseIdActivityId(engineDomain, caseId, activity.getId());
            if (removelist != null && removelist.size() != 0) {
                // The list is read before the delete, so the returned objects still hold the row
                // data as it was before removal.
                this.workitemDao.removeItemsByCaseIdActivityId(engineDomain, caseId, activityId);
                retList.addAll(removelist);
            }

            List<HistoryWorkitemDAO> historyItems = this.workitemDao.getHistoryItemsByCaseIdActivityId(engineDomain, caseId, activity.getId());
            if (historyItems != null && historyItems.size() != 0) {
                this.workitemDao.removeHisrotyItemsByCaseIdActivityId(engineDomain, caseId, activityId);
                retList.addAll(historyItems);
            }
            return retList;
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    /**
     * 根据工作项对象标记是否挂起。
     *
     * @param item         工作项实例
     * @param isSuspend    是否暂停
     * @throws BPMException
     */
    public void suspendItem(WorkitemInfo item, boolean isSuspend) throws BPMException {
        // Suspending saves the current state into oldState, sets state 6 and records the change.
        // Resuming acts only when the state is 6: it restores oldState and resets oldState to 0.
        // For example, an item in state 7 becomes 6 with oldState 7, then on resume goes back to 7
        // with oldState 0. The item is persisted in every case, even when resuming changed
        // nothing.
        try {
            if (isSuspend) {
                item.setOldState(item.getState());
                item.setState(6);
                Recorder.suspendItem("", isSuspend, item);
            } else {
                if (item.getState() == 6) {
                    item.setState(item.getOldState());
                    item.setOldState(0);
                    // Only items that come back as 7 or 41 get the extra step. An action state
                    // ending in "23,10" is rewritten to "26,23" with no Recorder call; any other
                    // action state gets a createItem record instead.
                    if (item.getState() == 7
                            || item.getState() == 41) {
                        //如果存在节点权限，把节点权限的工作项状态还原
                        if (item.getActionState().endsWith("23,10")) {
                            item.setActionState("26,23");
                        } else {
                            Recorder.createItem(item);
                        }
                    }
                }
            }
            // The same store choice as updateItem: any object that is not a WorkitemDAO is cast to
            // HistoryWorkitemDAO.
            if (item instanceof WorkitemDAO) {
                workitemDao.update((WorkitemDAO) item);
            } else {
                workitemDao.update((HistoryWorkitemDAO) item);
            }
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    public void suspendHistoryItem(HistoryWorkitemDAO item, boolean isSuspend) throws BPMException {
        // The history counterpart of suspendItem, with no Recorder call and no check for state 6.
        // Resuming always copies oldState back and resets it to 0.
        try {
            if (isSuspend) {
                item.setOldState(item.getState());
                item.setState(6);
            } else {
                item.setState(item.getOldState());
                item.setOldState(0);
            }
            workitemDao.update(item);
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    public List cancelItemByCase(String engineDomain, Long caseId) throws BPMException {
        try {
        	// Removes every running item of the case through the DAO. The method returns null, not
        	// the removed items.
        	workitemDao.removeWorkitemByCaseId(caseId);
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
        return null;
    }

    public void canceItems(List<WorkitemDAO> workitems, WorkitemDAO workitem, WorkflowBpmContext context) throws BPMException {
        // Entries that are null, or that have the same id as workitem, are skipped. Because the
        // condition needs a non-null workitem, passing null cancels nothing. For example, ids 5, 6
        // and 7 with workitem id 6 affect only 5 and 7.
        if (workitems != null && !workitems.isEmpty()) {
            try {
                for (int i = 0; i < workitems.size(); i++) {
                    WorkitemDAO cancelWorkitem = workitems.get(i);
                    //跳过同一条数据库数据
                    if (null != cancelWorkitem && null != workitem && workitem.getId().longValue() != cancelWorkitem.getId().longValue()) {
                        // In batch-cancel mode nothing is written now. The ids and items are
                        // collected in the context and later deleted together by
                        // cancelItems(domain, context).
                        if (context.isBatchCancel()) {
                            context.getWillDeleteSubObjectIds().add(cancelWorkitem.getId());
                            List<WorkitemInfo> willDeleteWorkItems = context.getWillDeleteWorkItems();
                            willDeleteWorkItems.add(cancelWorkitem);
                            context.setWillDeleteWorkItems(willDeleteWorkItems);
                        } else {
                        	// Otherwise the cancellation is recorded first, then the item is set
                        	// to state 1 (cancelled) with the current time and persisted.
                        	Recorder.cancelItem("", cancelWorkitem);
                            cancelWorkitem.setState(1);
                            cancelWorkitem.setUpdateDate(new Date());
                            workitemDao.update(cancelWorkitem);
                        }
                    }
                }
            } catch (DatabaseException e) {
                throw new BPMException(e);
            }
        }
    }

    public void canceItems(List<WorkitemDAO> workitems, WorkItem workitem) throws BPMException {
        // Same skipping rule as the overload above, but it always cancels right away; there is no
        // batch-collection path.
        if (workitems != null && !workitems.isEmpty()) {
            try {
                for (int i = 0; i < workitems.size(); i++) {
                    WorkitemDAO cancelWorkitem = workitems.get(i);
                    //跳过同一条数据库数据
                    if (null != cancelWorkitem && null != workitem && workitem.getId().longValue() != cancelWorkitem.getId().longValue()) {
                        Recorder.cancelItem("", cancelWorkitem);
                        cancelWorkitem.setState(1);
                        cancelWorkitem.setUpdateDate(new Date());
                        workitemDao.update(cancelWorkitem);
                    }
                }
            } catch (DatabaseException e) {
                throw new BPMException(e);
            }
        }
    }

    public List<WorkItem> getWorkItemList(Long caseId, String performer, String processId, String activityId, int state) {
        // The DAO expects a different argument order, so the values are passed as caseId,
        // processId, activityId, performer and state. Nothing is wrapped here.
        return this.workitemDao.getWorkItemList(caseId, processId, activityId, performer, state);
    }

    /**
     * 强制收集所有待办,将把待办数据跟系统完全隔离起来，不再读取workitem_run表
     *
     * @throws BPMException
     */
    public List<Long> moveAllWorkItemsToHistory() throws BPMException {
        // Moves running items to the history store in passes until the DAO returns no running
        // items. The loop ends only because each pass deletes the rows it fetched. For example,
        // passes of 1000 and then 300 items return 1300 ids, in the order they were fetched.
        List<Long> returnList = new ArrayList<Long>();
        try {
            while (true) {
                List<WorkitemDAO> list = this.workitemDao.getAllWorkItemList();
                if (list == null || list.isEmpty()) {
                    break;
                }
                List<Long> itemIds = new ArrayList<Long>();
                List<HistoryWorkitemDAO> hisItems = new ArrayList<HistoryWorkitemDAO>();
                for (WorkitemDAO item : list) {
                    returnList.add(item.getId());
                    itemIds.add(item.getId());
                    HistoryWorkitemDAO hitem = new HistoryWorkitemDAO();
                    item.clone2(hitem);
                    hitem.setState(item.getState());
                    hitem.setUpdateDate(new java.util.Date());
                    // Marks each copy with the process index "-1", as the existing note says; the
                    // same value is written for every item in the pass.
                    hitem.setProcessIndex("-1");//强制收集.
                    hisItems.add(hitem);
                }
                // Existing history rows with the same ids are removed first, so saving the copies
                // does not leave two history rows for one id.
                this.workitemDao.removeHisrotyItemsByIds(itemIds);
                // The copies are saved before the running rows are deleted, so a failure between
                // the two leaves the items in both stores rather than in neither.
                this.workitemDao.saveHistoryItems(hisItems);
                this.workitemDao.removeWorkitemsByIds(itemIds);
                list = null;
                hisItems = null;

                // Flushing and clearing after each pass keeps objects from earlier passes out of
                // the session; the local lists were already set to null just before.
                this.workitemDao.flushAndClearSession();
            }
        } catch (DatabaseException e) {
            log.error(e.getMessage(), e);
            throw new BPMException(e);
        }
        return returnList;
    }

    public List getHisWorkItemList(String processId, Long caseId, String performer, int state, boolean isHistoryFlag) throws BPMException {
        // Same bean routing as getWorkItemList: the IWorkitemDaoFK bean when the flag is set and
        // the bean exists, otherwise the injected DAO. Every Throwable is wrapped.
        if (isHistoryFlag) {
            IWorkitemDao workitemDaoFK = (IWorkitemDao) AppContext.getBean("IWorkitemDaoFK");
            if (workitemDaoFK != null) {
                try {
                    return workitemDaoFK.getHisWorkItemList(processId, caseId, performer, state);
                } catch (Throwable e) {
                    throw new BPMException(e);
                }
            }
        }

        try {
            return workitemDao.getHisWorkItemList(processId, caseId, performer, state);
        } catch (Throwable e) {
            throw new BPMException(e);
        }
    }

    /**
     * 根据caseid,将该流程实例的工作项挂起
     */
    public List suspendItemByCase(String engineDomain, Long caseId, boolean isSuspend) throws BPMException {
        try {
            // Works on running items of the case only. An empty result is returned as it is.
            List removelist = this.workitemDao.getItemsBycaseId(engineDomain, caseId);
            if (removelist.size() == 0) {
                return removelist;
            }

            for (int i = 0; i < removelist.size(); i++) {
                WorkitemDAO item = (WorkitemDAO) removelist.get(i);
                // Here the Recorder entry is written before the state changes, unlike suspendItem,
                // which records after setting state 6.
                Recorder.suspendItem(null, isSuspend, item);
                if (isSuspend) {
                    item.setOldState(item.getState());
                    item.setState(6);
                } else {
                    // Resuming copies oldState back without checking that the item is in state 6,
                    // and leaves oldState in place.
                    item.setState(item.getOldState());
                }
                workitemDao.update(item);
            }
            return removelist;
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    public List replaceItemProcess(String engineDomain, BPMCase theCase, BPMProcess process) throws BPMException {
        try {
            // Points every running item of the case at the new process id and persists each one.
            // History items are not touched.
            List list = this.workitemDao.getItemsBycaseId(engineDomain, theCase.getId());
            if (list.size() == 0) {
                return list;
            }

            for (int i = 0; i < list.size(); i++) {
                WorkitemDAO item = (WorkitemDAO) list.get(i);
                item.setProcessId(process.getId());
                workitemDao.update(item);
            }
            return list;
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    public List getHisHistoryWorkitemList(String performer, String finisher, String processId, Long caseId, String activityId, int state)
            throws BPMException {
        // Fixes isHistoryFlag to false.
        return getHisHistoryWorkitemList(performer, finisher, processId, caseId, activityId, state, false);
    }

    public List getHisHistoryWorkitemList(String performer, String finisher, String processId, Long caseId, String activityId, int state,
            boolean isHistoryFlag) throws BPMException {
        // Same bean routing as the other history-flag queries; only DatabaseException is wrapped.
        if (isHistoryFlag) {
            IWorkitemDao workitemDaoFK = (IWorkitemDao) AppContext.getBean("IWorkitemDaoFK");
            if (workitemDaoFK != null) {
                try {
                    return workitemDaoFK.getHisHistoryWorkitemList(performer, finisher, processId, caseId, activityId, state);
                } catch (DatabaseException e) {
                    throw new BPMException(e);
                }
            }
        }

        try {
            return workitemDao.getHisHistoryWorkitemList(performer, finisher, processId, caseId, activityId, state);
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    public void removeWorkitem(Long caseId) throws BPMException {
        try {
            // The same DAO removal as cancelItemByCase, but with no return value.
            workitemDao.removeWorkitemByCaseId(caseId);
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    public void removeHistoryWorkitem(Long caseId) throws BPMException {
        try {
            // Removes the case's history items only; running items are not touched.
            this.workitemDao.removeHistoryWorkitemByCaseId(caseId);
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    /**
     * 根据caseid和节点获取待办
     *
     * @param caseId
     * @param activities
     * @throws BPMException
     */
    public List<WorkItem> getWorkItemList(Long caseId, List<BPMHumenActivity> activities) throws BPMException {
        try {
            // Thin wrapper over the DAO query for the case and the given activities.
            return this.workitemDao.getWorkItemList(caseId, activities);
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    /**
     * 根据工作项id标记挂起。
     *
     * @param domain
     * @param processId
     * @param subObjectIds 将要修改状态的工作项id列表
     * @throws BPMException
     */
    public List<WorkitemInfo> upateItemsForWaitingStatus(String domain, String processId, List<String> subObjectIds) throws BPMException {
        try {
            List<WorkitemInfo> returnList = new ArrayList<WorkitemInfo>();
            // Each id is parsed with Long.parseLong. A bad id, or an id that matches no item,
            // fails inside the try and reaches the caller as BPMException. Items already suspended
            // by then stay written.
            for (String workitemId : subObjectIds) {
                WorkitemInfo workitemDAO = this.workitemDao.getWorkItemOrHistory(Long.parseLong(workitemId));
                // Running and history items both go through suspendItem, so history items found
                // this way get a Recorder entry, which suspendHistoryItem would not give them.
                this.suspendItem(workitemDAO, true);
                WorkitemInfo wi = new WorkitemInfo();
                workitemDAO.clone2(wi);
                returnList.add(wi);
            }
            return returnList;
        } catch (Throwable e) {
            throw new BPMException(e);
        }
    }

    public List<WorkItem> getWorkItemList(Long caseId, List<BPMHumenActivity> activities, Integer[] states) throws BPMException {
        try {
            // Every Throwable is wrapped here, while the history version below wraps only
            // DatabaseException.
            return workitemDao.getWorkItemList(caseId, activities, states);
        } catch (Throwable e) {
            throw new BPMException(e);
        }
    }

    public List<WorkItem> getHistoryWorkItemList(Long caseId, List<BPMHumenActivity> activities, Integer[] states) throws BPMException {
        try {
            return workitemDao.getHistoryWorkItemList(caseId, activities, states);
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    /**
     * 根据工作项Id和节点处理节点Id删除工作项
     *
     * @param domain  节点所在引擎
     * @param context 流程上下文
     * @throws BPMException
     */
    public void cancelItems(String domain, WorkflowBpmContext context) throws BPMException {
        try {
            // Deletes, in one DAO call, the nodes and item ids collected by canceItems in
            // batch-cancel mode. Nothing is called when both collections are empty.
            if (!context.getWillDeleteNodes().isEmpty() || !context.getWillDeleteSubObjectIds().isEmpty()) {
                //删除流程中所有的节点权限工作项
                BPMCase theCase1 = context.getTheCase();
                workitemDao.deleteWorkItems(theCase1.getId(), context.getWillDeleteNodes(), context.getWillDeleteSubObjectIds());
            }

        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    public List getItemsByActivity(String engineDomain, Long caseId, BPMHumenActivity activity) throws BPMException {
        activity.getId();
        try {
            List<WorkItem> retList = new ArrayList<WorkItem>();
            // Same two lookups as cancelItemByActivity but with no removal. Running items come
            // first in the result, then history items.
            List<WorkitemDAO> removelist = workitemDao.getItemsByCaseIdActivityId(engineDomain, caseId, activity.getId());
            if (removelist != null && removelist.size() != 0) {
                retList.addAll(removelist);
            }

            List<HistoryWorkitemDAO> historyItems = this.workitemDao.getHistoryItemsByCaseIdActivityId(engineDomain, caseId, activity.getId());
            if (historyItems != null && historyItems.size() != 0) {
                retList.addAll(historyItems);
            }
            return retList;
        } catch (DatabaseException e) {
            throw new BPMException(e);
        }
    }

    public void saveHistoryWorkitem(HistoryWorkitemDAO hwdao) throws BPMException {
        try {
            // Persists a history item as it is; failures are logged and then wrapped.
            this.workitemDao.update(hwdao);
        } catch (DatabaseException e) {
            log.error("", e);
            throw new BPMException(e);
        }

    }

    /**
     * 删除工作项
     *
     * @param workitemId
     * @param isHistory
     * @throws BPMException
     */
    public void deleteWorkitem(long workitemId, boolean isHistory) throws BPMException {
        try {
            // isHistory chooses the store the DAO deletes from.
            workitemDao.deleteWorkitem(workitemId, isHistory);
        } catch (DatabaseException e) {
            log.error("", e);
            throw new BPMException(e);
        }
    }

    public void deleteWorkitems(List<Long> workitemIds, boolean isHistory) throws BPMException {
        try {
            // Bulk form of deleteWorkitem, with the same store choice.
            workitemDao.deleteWorkitems(workitemIds, isHistory);
        } catch (DatabaseException e) {
            log.error("", e);
            throw new BPMException(e);
        }
    }

    public void deleteWorkitemsAndHistoryByProcessId(long processId) throws BPMException {
        try {
            // History rows are deleted before running rows. If the second call fails, the history
            // rows have already been deleted.
            workitemDao.deleteHistoryWorkitemsByProcessId(processId);
            workitemDao.deleteWorkitemsByProcessId(processId);
        } catch (DatabaseException e) {
            log.error("", e);
            throw new BPMException(e);
        }
    }

    public void updateWorkItem(Long caseId, String nodeId, int itemNum) throws BPMException {
        try {
            // Pass-through; what itemNum changes is decided by the DAO.
            workitemDao.updateWorkItem(caseId, nodeId, itemNum);
        } catch (DatabaseException e) {
            log.error("", e);
            throw new BPMException(e);
        }
    }

    public void updateWorkItemToRunState(Long workitemId, int state, String actionstate) throws BPMException {
        try {
            // Sets state and action state for one id in a single DAO call, with no Recorder entry.
            workitemDao.updateWorkItemToRunState(workitemId, state, actionstate);
        } catch (DatabaseException e) {
            log.error("", e);
            throw new BPMException(e);
        }
    }

    public List<WorkItem> getWorkItemList(String processId, int state) throws BPMException {
        try {
            // Running items of a process in one state; errors are logged and wrapped.
            return workitemDao.getWorkItemList(processId, state);
        } catch (DatabaseException e) {
            log.error("", e);
            throw new BPMException(e);
        }
    }

    public List<WorkItem> getHistoryWorkItemList(String processId, int state) throws BPMException {
        try {
            // History counterpart of the query above.
            return workitemDao.getHistoryWorkItemList(processId, state);
        } catch (DatabaseException e) {
            log.error("", e);
            throw new BPMException(e);
        }
    }

    public WorkItem createWorkItemForException(Long workitemId, int itemNum, Long caseId, String processId, CtpAffair myAffair,
            List<CtpAffair> affairs) {
        // Builds and commits a running item under a given id. When more than one affair is given,
        // the batch is taken from the first other affair whose sub-object id resolves to a running
        // item, or else to a history item. If none resolves, the batch stays -1. For example, with
        // affairs A (mine), B and C, where B resolves nowhere and C is found in history with batch
        // 900, the batch becomes 900. With one affair or none, the batch is the item's own id.
        long batch = -1L;
        WorkitemDAO workitem = new WorkitemDAO();
        workitem.setId(workitemId);
        Long otherWorkitemId = -1L;
        if (null != affairs && affairs.size() > 1) {
            for (CtpAffair affair : affairs) {
                // Objects.equals compares the affair ids without failing when either id is null.
                if (!Objects.equals(affair.getId(), myAffair.getId())) {
                    otherWorkitemId = affair.getSubObjectId();
                    WorkitemDAO wbdb = this.workitemDao.getWorkitemDAOById(otherWorkitemId);
                    if (null != wbdb) {
                        batch = wbdb.getBatch();
                        break;
                    } else {
                        HistoryWorkitemDAO wbdbh = this.workitemDao.getHistoryWorkitemDAOById(otherWorkitemId);
                        if (null != wbdbh) {
                            batch = wbdbh.getBatch();
                            break;
                        }
                    }
                }
            }
        } else {
            batch = workitem.getId();
        }
        workitem.setBatch(batch);
        workitem.setItemNum(itemNum);
        workitem.setActivityId(myAffair.getActivityId().toString());
        workitem.setCaseId(caseId);
        workitem.setProcessId(processId);
        workitem.setState(8);
        workitem.setEngineDomain("Engine_1");// Engine_1领取流程，英文带引号，慎重对待，不要动他
        workitem.setPerformer(myAffair.getMemberId() + "");
        workitem.setState(7);
        workitem.setSort(1);
        // The final state is 7 when the affair's state is 3, otherwise 2. This value overwrites
        // both earlier setState calls.
        if (myAffair.getState().intValue() == 3) {
            log.info("workitem[" + workitemId + "]不存在了,自动补到workitem_run表,开始!");
            workitem.setState(7);
            log.info("workitem[" + workitemId + "]不存在了,自动补到workitem_run表,成功!");
        } else {
            log.info("workitem[" + workitemId + "]不存在了,自动补到workitem_history表,开始!");
            workitem.setState(2);
            log.info("workitem[" + workitemId + "]不存在了,自动补到workitem_history表,成功!");
        }
        // Saved and committed through DBAgent, not through workitemDao, so the commit happens here
        // and not in a transaction the caller controls.
        DBAgent.saveOrUpdate(workitem);
        DBAgent.commit();
        return workitem;
    }

    /**
     * 根据流程和节点查询状态以获取工作项
     *
     * @param mainProcessId
     * @param activityIds
     * @param state
     * @return
     */
    public List<WorkitemDAO> getWorkItemList(String mainProcessId, List<String> activityIds, int state) {
        // Running items of one process in one state across several activities; nothing is wrapped.
        return this.workitemDao.getWorkItemList(mainProcessId, activityIds, state);
    }

    /**
     * 修改工作项状态和actionState
     *
     * @param workItemIds
     * @param state
     * @param actionState
     */
    public void updateStateBatch(List<Long> workItemIds, int state, String actionState) {
        // Overload that also writes the action state, in one DAO call.
        workitemDao.updateItemStateBatch(workItemIds, state, actionState);
    }
}
