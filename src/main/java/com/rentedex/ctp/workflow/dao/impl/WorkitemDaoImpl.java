/*
 * Reads and writes workflow work items through Hibernate, spanning a running entity (WorkitemDAO /
 * WorkitemBLOBDAO), a history entity (HistoryWorkitemDAO / HistoryWorkitemBLOBDAO) and two further
 * His-prefixed entities. Most lookups load the BLOB-mapped entity, copy it into a plain DAO object
 * with clone2 and evict the loaded instance, so callers get detached copies whose later changes
 * are not flushed; a few methods return the session-attached entities as found. Lookups by item id
 * or activity try the running entity first and fall back to history, and move2History and
 * moveHistory2Run shift a row between the two by saving a copy and then deleting the source. The
 * multi-filter searches refuse to run without a process or case filter and log a warning instead.
 * Bulk updates and deletes over id or activity lists are issued per sublist from Strings.splitList
 * so each IN list stays bounded.
 */
package com.rentedex.ctp.workflow.dao.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.dao.IWorkitemDao;
import com.rentedex.ctp.workflow.dao.V3XWorkFlowBaseDao;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.exception.DatabaseException;
import com.rentedex.ctp.workflow.po.HisHistoryWorkitemBLOBDAO;
import com.rentedex.ctp.workflow.po.HisHistoryWorkitemDAO;
import com.rentedex.ctp.workflow.po.HisWorkitemBLOBDAO;
import com.rentedex.ctp.workflow.po.HisWorkitemDAO;
import com.rentedex.ctp.workflow.po.HistoryWorkitemBLOBDAO;
import com.rentedex.ctp.workflow.po.HistoryWorkitemDAO;
import com.rentedex.ctp.workflow.po.WorkitemBLOBDAO;
import com.rentedex.ctp.workflow.po.WorkitemDAO;
import com.rentedex.ctp.workflow.wapi.WorkFlowDataRepairManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.task.WorkitemInfo;
import net.brirozo.bpm.task.log.Recorder;

import org.apache.commons.logging.Log;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.orm.hibernate3.HibernateSystemException;

public class WorkitemDaoImpl extends V3XWorkFlowBaseDao<WorkitemInfo> implements IWorkitemDao {
	/**
	 * Used for the warnings about refused unfiltered searches and for the info lines that report
	 * batch counts and work item repairs.
	 */
	private static final Log LOGGER = CtpLogFactory.getLog(WorkitemDaoImpl.class);
	
	/**
	 * A null item is not saved, and 1 is returned in place of an id. Otherwise the creation and
	 * update dates get the same instant before save, and the returned id is read from the item
	 * after save has run.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public long addItem(WorkitemDAO item) throws DatabaseException {

		if (item == null)
			return 1;
		Date date = new Date(System.currentTimeMillis());
		item.setCreateDate(date);
		item.setUpdateDate(date);
		super.save(item);
		return item.getId();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addItems(List<? extends WorkItem> itemList)	throws DatabaseException {
		// Delegates to patchAllItems, which saves nothing for a null or empty list and picks the
		// save call by list size.
		patchAllItems(itemList);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void removeHistoryItem(HistoryWorkitemDAO hitem) throws DatabaseException {
		if (hitem == null) return;
		// The first attempt deletes through the base DAO by numeric id. Any Throwable from it is
		// logged at warn level, and the row is then removed with a bulk HQL delete that has the id
		// written into the statement text. As a bulk statement, that delete goes straight to the
		// database rather than through the session.
		try{
			super.delete(HistoryWorkitemDAO.class, hitem.getId().longValue());
		}catch(Throwable te){
			LOGGER.warn("", te);
			super.getHibernateTemplate().bulkUpdate("delete from HistoryWorkitemDAO where id=" + hitem.getId());
		}
	}

	@Override
	public void update(WorkitemDAO item) throws DatabaseException {
		if (item == null) return;
		item.setUpdateDate(new Date(System.currentTimeMillis()));
		//不需要更新这个Map字段了。
		item.setItemDataMap(null);
		// update reattaches the given instance. When it fails with a HibernateSystemException or a
		// DuplicateKeyException, merge copies the item's state onto the instance the session
		// already holds. Any other exception reaches the caller.
		try{
			super.getHibernateTemplate().update(item);
		}catch(HibernateSystemException h){
			getHibernateTemplate().merge(item);
		}catch(DuplicateKeyException de){
			getHibernateTemplate().merge(item);
		}
	}
	
	/**
	 * 批量更新事项的状态
	 * @param workItemIds 待更新的事项ID
	 * @param state 待更新的状态
	 */
	@Override
	public void updateItemStateBatch(List<Long> workItemIds, int state) {
		// A null or empty id list issues no statement. Otherwise each sublist returned by
		// Strings.splitList(workItemIds, 1000) gets its own updateStateBatch call, which keeps
		// every IN list within the 1000-element limit some databases impose.
		if(Strings.isNotEmpty(workItemIds)) {
			//大于1000需要进行分割
			List<Long>[] list = Strings.splitList(workItemIds, 1000);
			for(List<Long> ids : list) {
				updateStateBatch(ids,state);
			}
		}
	}
	
	
	/**
	 * 批量更新事项
	 * @param workItemIds
	 * @param state
	 */
	private void updateStateBatch(List<Long> workItemIds, int state) {
		// Binds the id sublist to the IN clause and the new state to :wstate, then hands the HQL
		// to DBAgent.bulkUpdate. The caller must already have cut the list to the chunk size.
		StringBuilder sb = new StringBuilder();
		sb.append(" update WorkitemDAO set state = :wstate  where id in (:workItemIds) ");
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("workItemIds", workItemIds);
		params.put("wstate", state);
		DBAgent.bulkUpdate(sb.toString(), params);
	}

	@Override
	public void update(HistoryWorkitemDAO hitem) throws DatabaseException {
		// Same date stamping and map clearing as update(WorkitemDAO), but the save goes through
		// the base DAO's update with no merge fallback, so any exception from it reaches the
		// caller.
		if (hitem == null) return;
		hitem.setUpdateDate(new Date(System.currentTimeMillis()));
		hitem.setItemDataMap(null);
		super.update(hitem);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<HisWorkitemDAO> getHisWorkItemList(String processId, Long caseId, String performer, int state) {
		List<HisWorkitemDAO> list = new ArrayList<HisWorkitemDAO>();
		// The query starts with where 1=1 so that each optional filter below can be appended with
		// a plain and.
		StringBuilder hqlstr = new StringBuilder("from HisWorkitemBLOBDAO dao where 1=1 ");
		Map<String,Object> namedParameterMap = new HashMap<String,Object>();
		// mustHasParam turns true only for a processId or caseId filter. A performer or state
		// filter on its own is not enough to run the query.
		boolean mustHasParam = false;
		if (processId != null && !"".equals(processId)) {
			hqlstr.append(" and dao.processId =:processId");
			namedParameterMap.put("processId", processId);
			mustHasParam = true;
		}
		// A caseId of 0 or -1 is treated like null, meaning no case filter is added.
		if(null != caseId && 0 != caseId && -1 != caseId){
			hqlstr.append(" and dao.caseId =:caseId");
			namedParameterMap.put("caseId", caseId);
			mustHasParam = true;
		}
		if (performer != null && !"".equals(performer)) {
			// One performer value matches the performer, entruster or delegater column, so items
			// held on someone's behalf are found too.
			hqlstr.append(" and (dao.performer=:performer or dao.entruster=:performer or dao.delegater=:performer)");
			namedParameterMap.put("performer", performer);
		}
		// A state of 0 means no state filter.
		if (state != 0) {
			hqlstr.append(" and dao.state =:state");
			namedParameterMap.put("state", state);
		}
		hqlstr.append(" order by dao.sort");		
		/*警惕，数据量会无限增大，没有分页查询，问题项*/
		if(mustHasParam){
		// find gets -1 and -1 and no positional list, the same call shape as the other unbounded
		// searches here. Rows come back ordered by dao.sort.
		List<HisWorkitemBLOBDAO> itemlist = super.find(hqlstr.toString(),-1,-1, namedParameterMap, (List<Object>) null);
		if(itemlist != null && itemlist.size() > 0 ){
			for (HisWorkitemBLOBDAO item : itemlist) {
				// canDo follows the requested state, not each row's own state. Every row gets 1
				// when the caller asked for state 7 or 4, and 0 otherwise, including when state is
				// 0 and no state filter was applied.
				if(state == 7 || state == 4) {
					item.setCanDo(1);
				} else {
					item.setCanDo(0);
				}
				HisWorkitemDAO wdao = new HisWorkitemDAO();
				item.clone2(wdao);
				list.add(wdao);
				// Evicting after the copy detaches the loaded entity, so the setCanDo change made
				// on it is not flushed back. The caller only ever sees the copy.
				super.getHibernateTemplate().evict(item);
			   }
			}
	    }else{
	    	// With neither processId nor caseId, the query is skipped and the empty list is
	    	// returned, so an unfiltered scan of the table never runs.
	    	LOGGER.warn("危险的查询:="+hqlstr.toString()+";processId:="+processId+";caseId:="+caseId);
        }
		return list;
	}



	@SuppressWarnings("unchecked")
	@Override
	public String getLastPerformerOfActivity(Long caseId, String activityId) {
		// The running entity is tried first, and the history entity only when no performer is
		// found there. A running item therefore wins even when a newer history item exists for the
		// same activity.
		String performer = getLastPerformerOfActivity(
				WorkitemDAO.class.getName(), caseId, activityId);
		if (performer == null)
			performer = getLastPerformerOfActivity(
					HistoryWorkitemBLOBDAO.class.getName(), caseId, activityId);
		return performer;
	}

	@SuppressWarnings("unchecked")
	private String getLastPerformerOfActivity(String className, Long caseId,String activityId) {

		// The class name is spliced into the HQL because entity names cannot be bound as
		// parameters, and only class names from this DAO are passed. Ordering by createDate2
		// descending and reading the first element picks the latest item. Here find gets 0 and 1,
		// where the unbounded queries pass -1 and -1.
		String hqlstr = "select d.performer from " + className
				+ " d where d.caseId=:caseId and d.activityId=:activityId order by d.createDate2 DESC";
		Map<String,Object> namedParameterMap = new HashMap<String,Object>();
		namedParameterMap.put("caseId", caseId);
		namedParameterMap.put("activityId",activityId);
		List<String> list = super.find(hqlstr,0,1, namedParameterMap, (List<Object>) null);

		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<WorkitemDAO> getWorkItemList(String processId, Long caseId,String activityId, String performer, Integer[] state) {
		List<WorkitemDAO> list = new ArrayList<WorkitemDAO>();
		StringBuilder hqlstr = new StringBuilder(" from WorkitemBLOBDAO dao where 1=1 ");
		// Only processId or caseId enable the query. activityId, performer and state merely narrow
		// it, and caseId 0 or -1 counts as absent.
		boolean mustHasParam = false;
		Map<String,Object> namedParameterMap = new HashMap<String,Object>();
		if (processId != null && !"".equals(processId)) {
			hqlstr.append(" and dao.processId =:processId");
			namedParameterMap.put("processId", processId);
			mustHasParam = true;
		}
		if(null != caseId && 0 != caseId && -1 != caseId){
			hqlstr.append(" and dao.caseId =:caseId");
			namedParameterMap.put("caseId", caseId);
			mustHasParam = true;
		}
		if (activityId != null && !"".equals(activityId)) {
			hqlstr.append(" and dao.activityId = :activityId");
			namedParameterMap.put("activityId", activityId);
		}
		if (performer != null && !"".equals(performer)) {
			hqlstr.append(" and (dao.performer=:performer or dao.entruster=:performer or dao.delegater=:performer)");
			namedParameterMap.put("performer", performer);
			
		}
		// A null state array skips the state filter. A non-null array is bound as a collection for
		// the IN clause.
		if(null!= state){
			hqlstr.append(" and dao.state in (:state)");
			namedParameterMap.put("state", state);
		}

		/*警惕，数据量会无限增大，没有分页查询，问题项*/
		if (mustHasParam) {
			List<WorkitemBLOBDAO> itemlist = super.find(hqlstr.toString(),
					-1, -1, namedParameterMap, (List<Object>) null);
			if (itemlist != null && itemlist.size() > 0) {
				for (WorkitemBLOBDAO item : itemlist) {
					// Every returned row is marked canDo 1 before copying, unlike
					// getHisWorkItemList, which ties canDo to the requested state.
					item.setCanDo(1);
					WorkitemDAO wdao = new WorkitemDAO();
					item.clone2(wdao);
					list.add(wdao);
					super.getHibernateTemplate().evict(item);
				}
			}
		} else {
			// Without processId or caseId, only this warning is logged and the empty list is
			// returned.
			LOGGER.warn("危险的查询:=" + hqlstr.toString() + ";processId:="
					+ processId + ";caseId:=" + caseId);
		}

		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<WorkItem> getHistoryWorkItemList(Long caseId,List<BPMHumenActivity> activities) throws DatabaseException, BPMException {

		List<WorkItem> list = new ArrayList<WorkItem>();

		// activities must not be null. An empty list returns at once without any query.
		if (activities.size() <= 0) {
			return list;
		}

		List<String> activityIds = new ArrayList<String>();
		for (BPMHumenActivity a : activities) {
			activityIds.add(a.getId());
		}
		
		/*警惕，数据量会无限增大，没有分页查询，问题项*/
		if (Strings.isNotEmpty(activityIds)) {
			// Activity ids are queried in the sublists from Strings.splitList(activityIds, 900).
			// Each sublist runs its own query, and results are appended in sublist order.
			List<String>[] activityIdArr = Strings.splitList(activityIds,900);
			for (List<String> ids : activityIdArr) {
				// The state is fixed to 2 in the HQL. Only caseId and the sublist of activity ids
				// vary between runs.
				String hqlstr = "from HistoryWorkitemBLOBDAO dao where dao.state=2 and caseId=:caseId and dao.activityId in (:activityId)";
				Map<String,Object> namedParameterMap = new HashMap<String,Object>();
				namedParameterMap.put("caseId", caseId);
				namedParameterMap.put("activityId", ids);
				List<HistoryWorkitemBLOBDAO> hworkitemList = super.find(hqlstr,-1,-1, namedParameterMap, (List<Object>) null);
				if(null != hworkitemList){
					for (HistoryWorkitemBLOBDAO history : hworkitemList) {
						HistoryWorkitemDAO hwdao= new HistoryWorkitemDAO();
						history.clone2(hwdao);
						list.add(hwdao);
						super.getHibernateTemplate().evict(history);
					}
				}  
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<WorkitemInfo> getWorkItem(Long caseId, String performer) throws DatabaseException {

		// Unlike most lookups here, the matching WorkitemInfoDAO entities are returned as loaded,
		// neither copied nor evicted. Changes the caller makes to them can therefore be flushed
		// with the session.
		String hql = "from WorkitemInfoDAO dao where dao.caseId=:caseId and dao.performer=:performer";
		Map<String,Object> namedParameterMap = new HashMap<String,Object>();
		namedParameterMap.put("performer", performer);
		namedParameterMap.put("caseId", caseId);
		List<WorkitemInfo> itemlist = super.find(hql, -1, -1, namedParameterMap, (List<Object>) null);

		return itemlist;
	}

	@Override
	public String getActvityIdByWorkItemId(long itemId) {
		// Looks in the running entity first and falls back to history only when no activity id is
		// found. Null means neither holds the item.
		String activityId = getActvityIdByWorkItemId(WorkitemDAO.class
				.getName(), itemId);
		if (activityId == null) {
			activityId = getActvityIdByWorkItemId(
					HistoryWorkitemBLOBDAO.class.getName(), itemId);
		}
		return activityId;
	}

	/**
	 * 先查运行表，再查历史表，都没有时修复workitem数据
	 * @param itemId
	 * @return WorkitemInfo
	 * @throws DatabaseException
	*/
	@Override
    public WorkitemInfo getWorkItemOrHistory(long itemId) throws DatabaseException {
		WorkitemInfo result = null;
		// HibernateTemplate.get returns null for an unknown id, which sends the lookup on to
		// getHistoryWorkItemById. A found running row is copied into a WorkitemDAO and evicted.
		WorkitemBLOBDAO wbdb = super.getHibernateTemplate().get(WorkitemBLOBDAO.class, itemId);
		if (null != wbdb) {
			result = new WorkitemDAO();
			wbdb.clone2(result);
			super.getHibernateTemplate().evict(wbdb);
		} else {
			result = (WorkitemInfo)getHistoryWorkItemById(itemId);
		}

		// When both lookups miss, the repair manager is fetched from the application context and
		// asked to build the item. Its result is cast to WorkitemDAO, so it must be that type or
		// the cast throws ClassCastException. The success line is logged whenever the call returns
		// without an exception.
		if(result == null) {
			LOGGER.info("****** 开始修复id="+itemId+"******的workitem数据");
			WorkFlowDataRepairManager workFlowDataRepairManager = ((WorkFlowDataRepairManager)AppContext.getBean("workFlowDataRepairManager"));
			result = (WorkitemDAO) workFlowDataRepairManager.createWorkItemForException(itemId);
			LOGGER.info("****** 修复id="+itemId+"******的workitem数据成功");
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public HistoryWorkitemDAO getHistoryWorkItemById(long hItemId) throws DatabaseException {
		String hql = "from HistoryWorkitemBLOBDAO dao where dao.id=:id";
		Map<String,Object> namedParameterMap = new HashMap<String,Object>();
		namedParameterMap.put("id", hItemId);
		// Returns null when no history row has the id. A found row is copied into a new
		// HistoryWorkitemDAO and the loaded entity is evicted.
		HistoryWorkitemBLOBDAO hwbd = (HistoryWorkitemBLOBDAO)super.findUnique(hql, namedParameterMap);
		HistoryWorkitemDAO result = null;
		if(null != hwbd){
			result = new HistoryWorkitemDAO();
			hwbd.clone2(result);
			super.getHibernateTemplate().evict(hwbd);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void move2History(WorkitemDAO item, int itemState) throws DatabaseException {

		if (item == null) return;
		// The history copy takes the passed itemState and the current time instead of the running
		// item's values. It is saved before the running item is deleted, so if save throws, the
		// running row is left in place.
		HistoryWorkitemDAO hitem = new HistoryWorkitemDAO();
		item.clone2(hitem);
		hitem.setState(itemState);
		hitem.setUpdateDate(new Date());
		super.save(hitem);
		super.delete(item);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void moveHistory2Run(HistoryWorkitemDAO hitem, int itemState,String activityId) throws DatabaseException {

		if (hitem == null) return;
		// Mirror of move2History. The run copy gets the given state, the current time and
		// activityId as its next status, and is passed to Recorder.createItem and then saved. The
		// history row is deleted by id only after that save returns.
		WorkitemDAO ritem = new WorkitemDAO();
		hitem.clone2(ritem);
		ritem.setState(itemState);
		ritem.setUpdateDate(new Date());
		ritem.setNextStatus(activityId);
		Recorder.createItem(ritem);
		super.save(ritem);
		super.delete(HistoryWorkitemDAO.class, hitem.getId().longValue());
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<WorkitemDAO> getItemsBycaseId(String engineDomain, Long caseId) throws DatabaseException {

		String hql = "from WorkitemBLOBDAO dao where dao.caseId = :caseId";
		Map<String,Object> namedParameterMap = new HashMap<String,Object>();
		namedParameterMap.put("caseId", caseId);
		// Loads every running item of the case with no row limit. Each is copied into a
		// WorkitemDAO and the loaded entity evicted.
		List<WorkitemBLOBDAO> itemlist = super.find(hql, -1, -1, namedParameterMap, (List<Object>) null);
		List<WorkitemDAO> returnList = new ArrayList<WorkitemDAO>();
		if(null != itemlist){
			for (Iterator iterator = itemlist.iterator(); iterator.hasNext();) {
				WorkitemBLOBDAO workitemBLOBDAO = (WorkitemBLOBDAO) iterator
						.next();
				WorkitemDAO wdao = new WorkitemDAO();
				workitemBLOBDAO.clone2(wdao);
				returnList.add(wdao);
				super.getHibernateTemplate().evict(workitemBLOBDAO);
			}
		}
		return returnList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<WorkitemDAO> getItemsByCaseIdActivityId(String engineDomain,Long caseId, String activityId) throws DatabaseException {

		// activityId is compared without the dao alias, which HQL resolves against the single
		// entity in the query. The copy-and-evict steps match getItemsBycaseId.
		String hql = "from WorkitemBLOBDAO dao where dao.caseId = :caseId and activityId = :activityId ";
		Map<String,Object> namedParameterMap = new HashMap<String,Object>();
		namedParameterMap.put("caseId", caseId);
		namedParameterMap.put("activityId", activityId);
		List<WorkitemBLOBDAO> itemlist = super.find(hql, -1, -1, namedParameterMap, (List<Object>) null);

		List<WorkitemDAO> returnList = new ArrayList<WorkitemDAO>();
		if(null != itemlist){
			for (Iterator iterator = itemlist.iterator(); iterator.hasNext();) {
				WorkitemBLOBDAO workitemBLOBDAO = (WorkitemBLOBDAO) iterator
						.next();
				WorkitemDAO wdao = new WorkitemDAO();
				workitemBLOBDAO.clone2(wdao);
				returnList.add(wdao);
				super.getHibernateTemplate().evict(workitemBLOBDAO);
			}
		}
		return returnList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void removeItemsByCaseIdActivityId(String engineDomain,Long caseId, String activityId) throws DatabaseException {
		// Each row of keyValues pairs a property name with its value for the base DAO's delete.
		// Both rows of the 2x2 array are replaced, so exactly these two pairs are passed.
		Object[][] keyValues = new Object[2][2];
		keyValues[0] = new Object[] { "caseId", caseId };
		keyValues[1] = new Object[] { "activityId", activityId };
		super.delete(WorkitemDAO.class, keyValues);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void removeHisrotyItemsByCaseIdActivityId(String engineDomain,Long caseId, String activityId) throws DatabaseException {
		// Same two property and value pairs as removeItemsByCaseIdActivityId, applied to the
		// history entity.
		Object[][] keyValues = new Object[2][2];
		keyValues[0] = new Object[] { "caseId", caseId };
		keyValues[1] = new Object[] { "activityId", activityId };
		super.delete(HistoryWorkitemDAO.class, keyValues);
	}

	@Override
    public List<WorkitemDAO> getWorkItemListByBatch(long batch,
            Integer[] state, WorkItem workitem) throws DatabaseException {

        String hql = "from WorkitemBLOBDAO dao where dao.batch = :batch and dao.state in (:state) ";
        Map<String,Object> namedParameterMap = new HashMap<String,Object>();
        namedParameterMap.put("batch", batch);
        namedParameterMap.put("state", state);
       /*警惕，数据量会无限增大，没有分页查询，问题项*/
        List<WorkitemBLOBDAO> itemlist = super.find(hql, -1, -1, namedParameterMap, (List<Object>) null);
       List<WorkitemDAO> list = new ArrayList<WorkitemDAO>();
       if(null != itemlist){
    	   // Every loaded entity is evicted, the excluded one included, so none stays attached. A
    	   // null workitem excludes nothing; otherwise both ids must be non-null, since longValue
    	   // is called on each.
    	   for (WorkitemBLOBDAO workitemDAO : itemlist) {
    		   // 排除掉当前被重复提交或取回的工作项
    		   if (null == workitem
    				   || workitemDAO.getId().longValue() != workitem.getId().longValue()) {
    			   WorkitemDAO wdao = new WorkitemDAO();
    			   workitemDAO.clone2(wdao);
    			   list.add(wdao);
    		   }
    		   super.getHibernateTemplate().evict(workitemDAO);
    	   }
       }

        return list;
    }
	
    @SuppressWarnings("unchecked")
	@Override
    public List<HistoryWorkitemBLOBDAO> getFinishWorkItemListByBatch(long batch)
            throws DatabaseException {

        // Only history rows of the batch with state 2 are read. Each is copied into a new
        // HistoryWorkitemBLOBDAO of the same type and the loaded one evicted, so callers get
        // detached copies rather than the session's instances.
        String hql = "from HistoryWorkitemBLOBDAO dao where dao.batch = :batch and dao.state = :state ";
        Map<String,Object> namedParameterMap = new HashMap<String,Object>();
        namedParameterMap.put("batch", batch);
        namedParameterMap.put("state", 2);
        /*警惕，数据量会无限增大，没有分页查询，问题项*/
        List<HistoryWorkitemBLOBDAO> itemlist = super.find(hql, -1, -1, namedParameterMap, (List<Object>) null);
        List<HistoryWorkitemBLOBDAO> list = new ArrayList<HistoryWorkitemBLOBDAO>();
        if(null != itemlist){
            for (HistoryWorkitemBLOBDAO workitemDAO : itemlist) {
                HistoryWorkitemBLOBDAO wdao = new HistoryWorkitemBLOBDAO();
                workitemDAO.clone2(wdao);
                list.add(wdao);
                super.getHibernateTemplate().evict(workitemDAO);
            }
        }

        return list;
    }

	@SuppressWarnings("unchecked")
	@Override
	public int getWorkItemNumberByBatch(long batch, Integer[] states,boolean isSingle)
			throws DatabaseException {
		// When isSingle is true, no query runs and 1 is returned.
		int resultRun =0,resultHistory = 0;
		/*运行表*/
		if(!isSingle){
			StringBuilder hql = new StringBuilder("select count(dao.id) from WorkitemInfoDAO dao where dao.batch = :batch");
			Map<String,Object> namedParameterMap = new HashMap<String,Object>();
			namedParameterMap.put("batch", batch);
			if(null != states && states.length > 0 ){
				hql.append(" and (dao.state in (:state))");
				namedParameterMap.put("state", states);
			}
			List<Object> runitemlist = super.find(hql.toString(), -1, -1, namedParameterMap, (List<Object>) null);
			if (runitemlist != null && runitemlist.size() > 0) {
				Object object = runitemlist.get(0);  
				// The count comes back as a Long and is narrowed through Integer.parseInt, which
				// throws NumberFormatException above Integer.MAX_VALUE.
				Long result1 = (Long) object;
				resultRun =  Integer.parseInt(result1.toString()); 
			}
			/*历史表*/
			if(resultRun < 2){
				StringBuilder hqlHistory = new StringBuilder("select count(dao.id) from HistoryWorkitemBLOBDAO dao where dao.batch = :batch");
				if(null != states && states.length > 0 ){
					hqlHistory.append(" and (dao.state in (:state))");
				}
				// The history query reuses namedParameterMap, which already holds batch and, when
				// states were given, state. That matches the placeholders appended to hqlHistory.
				List<Object> historyItemlist = super.find(hqlHistory.toString(), -1, -1, namedParameterMap, (List<Object>) null);
				if (historyItemlist != null && historyItemlist.size() > 0) {
					Object object = historyItemlist.get(0);  
					Long result1 = (Long) object;
					resultHistory =  Integer.parseInt(result1.toString());		  			
				}
			}
			LOGGER.info("R:="+resultRun+";H:="+resultHistory);
			return (resultRun+resultHistory);
		}
		return 1;
	}

	@Override
	public int getProcessWorkItemNumberByBatch(String processId ,long batch, Integer[] states,
			boolean isSingle) throws DatabaseException {
		// The assert checks that processId is all digits only when assertions are enabled with
		// -ea. Otherwise any string is bound.
		assert Strings.isDigits(processId);
		int resultRun = 0,resultHistory = 0;
		/* 运行表 */
		if (!isSingle) {
			StringBuilder hql = new StringBuilder(
					"select count(dao.id) from WorkitemInfoDAO dao where dao.batch = :batch and dao.processId = :processId ");
			Map<String, Object> namedParameterMap = new HashMap<String, Object>();
			namedParameterMap.put("batch", batch);
			namedParameterMap.put("processId", processId);
			if (null != states && states.length > 0) {
				hql.append(" and (dao.state in (:state))");
				namedParameterMap.put("state", states);
			}
			List<Object> runitemlist = super.find(hql.toString(), -1, -1,
					namedParameterMap, (List<Object>) null);
			if (runitemlist != null && runitemlist.size() > 0) {
				Object object = runitemlist.get(0);
				Long result1 = (Long) object;
				resultRun = Integer.parseInt(result1.toString());
			}
			/* 历史表 */
			if (resultRun < 2) {
				StringBuilder hqlHistory = new StringBuilder(
						"select count(dao.id) from HistoryWorkitemBLOBDAO dao where dao.batch = :batch and dao.processId = :processId ");
				if (null != states && states.length > 0) {
					hqlHistory.append(" and (dao.state in (:state))");
				}
				List<Object> historyItemlist = super.find(
						hqlHistory.toString(), -1, -1, namedParameterMap, (List<Object>) null);
				if (historyItemlist != null && historyItemlist.size() > 0) {
					Object object = historyItemlist.get(0);
					Long result1 = (Long) object;
					resultHistory = Integer.parseInt(result1.toString());
				}
			}
			LOGGER.info("R:=" + resultRun + ";H:=" + resultHistory);
			return (resultRun + resultHistory);
		}
		return 1;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<HistoryWorkitemDAO> getHistoryWorkitemList(String performer, String finisher,String processId,Long caseId,String activityId, Integer[] state) throws DatabaseException {
		StringBuilder hqlstr = new StringBuilder("from HistoryWorkitemBLOBDAO as workitem where 1=1");
		// Here performer or caseId enables the query, while processId, finisher, state and
		// activityId only narrow it. performer matches only the performer column, not entruster or
		// delegater.
		boolean mustHasParam =false;
		Map<String,Object> namedParameterMap = new HashMap<String,Object>();
		if (performer != null && !"".equals(performer)) {
			hqlstr.append(" and workitem.performer =:performer");
			namedParameterMap.put("performer", performer);
			mustHasParam = true;
		}
		if (finisher != null && !"".equals(finisher)) {
			hqlstr.append(" and workitem.finisher =:finisher");
			namedParameterMap.put("finisher", finisher);
		}
		if (processId != null && !"".equals(processId)) {
			hqlstr.append(" and workitem.processId =:processId");
			namedParameterMap.put("processId", processId);
		}
		if(null != caseId && 0 != caseId && -1 != caseId){
			hqlstr.append(" and workitem.caseId =:caseId");
			namedParameterMap.put("caseId", caseId);
			mustHasParam = true;
		}
		// A null state array skips the filter. Otherwise the array is bound for the IN clause.
		if(null!= state){
			hqlstr.append(" and workitem.state in (:state)");
			namedParameterMap.put("state", state);
		}
		
		if (activityId != null && !"".equals(activityId))
		{
			hqlstr.append(" and workitem.activityId =:activityId");
			namedParameterMap.put("activityId", activityId);
		}
		List<HistoryWorkitemDAO> itemList = new ArrayList<HistoryWorkitemDAO>();
		if(mustHasParam){
			List<HistoryWorkitemBLOBDAO> hworkitemList = super.find(hqlstr.toString(),-1,-1, namedParameterMap, (List<Object>) null);
			if(null != hworkitemList){
				for (HistoryWorkitemBLOBDAO history : hworkitemList) {
					HistoryWorkitemDAO hwdao= new HistoryWorkitemDAO();
					history.clone2(hwdao);
					itemList.add(hwdao);
					super.getHibernateTemplate().evict(history);
				}
			}
		}else{
			LOGGER.warn("危险的查询:="+hqlstr.toString()+";processId:="+processId+";caseId:="+caseId);
		}

		return itemList;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<HisHistoryWorkitemDAO> getHisHistoryWorkitemList(String performer, String finisher,String processId,Long caseId,String activityId, int state) throws DatabaseException {
		// Unlike getHistoryWorkitemList, this query is enabled by processId or caseId and not by
		// performer. state is an int where 0 means no filter.
		StringBuilder hqlstr = new StringBuilder("from HisHistoryWorkitemBLOBDAO as workitem where 1=1");
		boolean mustHasParam =false;
		Map<String,Object> namedParameterMap = new HashMap<String,Object>();
		if (performer != null && !"".equals(performer)) {
			hqlstr.append(" and workitem.performer =:performer");
			namedParameterMap.put("performer", performer);
		}
		if (finisher != null && !"".equals(finisher)) {
			hqlstr.append(" and workitem.finisher =:finisher");
			namedParameterMap.put("finisher", finisher);
		}
		if (processId != null && !"".equals(processId)) {
			hqlstr.append(" and workitem.processId =:processId");
			namedParameterMap.put("processId", processId);
			mustHasParam = true;
		}
		if(null != caseId && 0 != caseId && -1 != caseId){
			hqlstr.append(" and workitem.caseId =:caseId");
			namedParameterMap.put("caseId", caseId);
			mustHasParam = true;
		}
		if (state != 0) {
			hqlstr.append(" and workitem.state =:state");
			namedParameterMap.put("state", state);
		}
		if (activityId != null && !"".equals(activityId))
		{
			hqlstr.append(" and workitem.activityId =:activityId");
			namedParameterMap.put("activityId", activityId);
		}
		List<HisHistoryWorkitemDAO> itemList = new ArrayList<HisHistoryWorkitemDAO>();
		if(mustHasParam){
			List<HisHistoryWorkitemBLOBDAO> hworkitemList = super.find(hqlstr.toString(),-1,-1, namedParameterMap, (List<Object>) null);
			if(null != hworkitemList){
				for (HisHistoryWorkitemBLOBDAO history : hworkitemList) {
					HisHistoryWorkitemDAO hwdao= new HisHistoryWorkitemDAO();
					history.clone2(hwdao);
					itemList.add(hwdao);
					super.getHibernateTemplate().evict(history);
				}
			}
		}else{
			LOGGER.warn("危险的查询:="+hqlstr.toString()+";processId:="+processId+";caseId:="+caseId);
		}

		return itemList;
	}
	
	@Override
	public void removeWorkitemByBatchId(long batchId) throws DatabaseException {
		// Deletes every running item of the batch through removeWorkitemByXId.
		removeWorkitemByXId("batch", batchId);
	}

	@Override
	public void removeWorkitemByCaseId(Long caseId) throws DatabaseException {
		// caseId is unboxed to long when passed on, so a null caseId throws NullPointerException
		// here.
		removeWorkitemByXId("caseId", caseId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void removeHistoryWorkitemByCaseId(Long caseId) throws DatabaseException {
		// caseId stays boxed here and is passed as a single property and value pair to the base
		// DAO's delete on the history entity.
		Object[][] keyValues = new Object[1][2];
		keyValues[0] = new Object[] { "caseId", caseId };
		super.delete(HistoryWorkitemDAO.class, keyValues);
	}

	@SuppressWarnings("unchecked")
	private void removeWorkitemByXId(String col, long vId) throws DatabaseException {
		// col is a WorkitemDAO property name, paired with its value for the base DAO's delete.
		Object[][] keyValues = new Object[1][2];
		keyValues[0] = new Object[] { col, vId };
		super.delete(WorkitemDAO.class, keyValues);
	}

	@SuppressWarnings("unchecked")
	private void patchAllItems(List<? extends WorkItem> itemList) throws DatabaseException {
		// Null or empty lists save nothing. Lists of up to 50 items use
		// DBAgent.savePatchAll(itemList); from 51 items the two-argument form with true is used.
		if (itemList != null && itemList.size() > 0) {
			if(itemList.size() <=50){
			   DBAgent.savePatchAll(itemList);
			}else{
				DBAgent.savePatchAll(itemList, true);
		    }
		}
	}

	@SuppressWarnings("unchecked")
	private String getActvityIdByWorkItemId(String className, long itemId) {
		// Shared by getActvityIdByWorkItemId for both entities. The class name goes into the HQL
		// text, and the first activityId found is returned, or null when there is no row.
		String hqlstr = "select d.activityId from " + className + " d where d.id=:id";
		Map<String,Object> namedParameterMap = new HashMap<String,Object>();
		namedParameterMap.put("id", itemId);
		List<String> list = super.find(hqlstr,-1,-1, namedParameterMap, (List<Object>) null);

		if (list != null && list.size() > 0) {
			return list.get(0);
		} else
			return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void removeWorkitems(List workitems) {
		// Deletes the given entities through HibernateTemplate.deleteAll. The list is raw, so its
		// elements must be mapped entities.
		getHibernateTemplate().deleteAll(workitems);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void removeWorkitemsByIds(List<Long> ids) {
		String hql = "delete from WorkitemBLOBDAO where id in(:ids)";
		// Null or empty id lists issue no statement. Otherwise each sublist from splitting at 1000
		// runs its own bulk delete on the BLOB-mapped running entity.
		if(ids != null && ids.size() >0){
			/*大于1000需要进行分割  */
			List<Long>[] idList =Strings.splitList(ids, 1000);
			for (int i = 0; i < idList.length; i++) {
				Map<String,Object> parameterMap = new HashMap<String,Object>();
				parameterMap.put("ids", idList[i]);
				super.bulkUpdate( hql, parameterMap);
			}
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public List<WorkitemDAO> getItemsByProcessIdActivityId(String engineDomain,String processId, String activityId,int state) {

		List<WorkitemDAO> list = new ArrayList<WorkitemDAO>();
		StringBuilder hqlstr = new StringBuilder(" from WorkitemBLOBDAO dao where dao.processId=? and dao.activityId=? and dao.EngineDomain=? and dao.state=? ");

		// Positional values bind in the order processId, activityId, engineDomain, state, matching
		// the four ? marks. Reordering either side changes which column each value is compared
		// with.
		List<WorkitemBLOBDAO> bloblist = super.find(hqlstr.toString(),
				processId, activityId, engineDomain, state);
	   if(null != bloblist){
  	      for (Iterator iterator = bloblist.iterator(); iterator.hasNext();) {
  		     WorkitemBLOBDAO workitemBLOBDAO = (WorkitemBLOBDAO) iterator.next();
  		     WorkitemDAO dao = new WorkitemDAO();
  		     workitemBLOBDAO.clone2(dao);
  		     list.add(dao);
  		    super.getHibernateTemplate().evict(workitemBLOBDAO);
  	      }
	   }

	   return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<HistoryWorkitemDAO> getHistoryItemsByProcessIdActivityId(String engineDomain, String processId, String activityId,int state) {

	    StringBuilder hqlstr = new StringBuilder(" from HistoryWorkitemBLOBDAO dao where dao.processId=? and dao.activityId=? and dao.EngineDomain=? and dao.state=? ");
		// Same positional order as the running-table version: processId, activityId, engineDomain,
		// state. Matching rows are copied into HistoryWorkitemDAO objects and evicted.
		List<HistoryWorkitemBLOBDAO> hworkitemList = super.find(hqlstr.toString(), processId, activityId, engineDomain, state);
		List<HistoryWorkitemDAO> itemList = new ArrayList<HistoryWorkitemDAO>();
		if(null != hworkitemList){
			for (HistoryWorkitemBLOBDAO history : hworkitemList) {
				HistoryWorkitemDAO hwdao= new HistoryWorkitemDAO();
				history.clone2(hwdao);
				itemList.add(hwdao);
				super.getHibernateTemplate().evict(history);
			}
		}

		return itemList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<WorkItem> getWorkItemList(Long caseId, String processId, String activityId, String performer, int state) {

		StringBuilder hqlstr = new StringBuilder(" from WorkitemInfoDAO dao where 1=1 ");
		boolean mustHasParam = false;
		List<Object> list = new ArrayList<Object>();
		// caseId -1 counts as absent but 0 does not, unlike the named-parameter searches, which
		// skip both.
		if (caseId != null && caseId != -1) {
			hqlstr.append(" and dao.caseId=?  ");
			list.add(caseId);
			mustHasParam = true;
		}
		// processId, activityId and performer are checked only for null, so an empty string is
		// still bound as a filter. Only caseId and processId enable the query.
		if (processId != null) {
			hqlstr.append(" and dao.processId=?  ");
			list.add(processId);
			mustHasParam = true;
		}
		if (null != activityId) {
			hqlstr.append(" and dao.activityId=?  ");
			list.add(activityId);
		}
		if (null != performer) {
			hqlstr.append(" and dao.performer=?  ");
			list.add(performer);
		}
		if (state != 0) {
			hqlstr.append(" and dao.state=?  ");
			list.add(state);
		}

		if (mustHasParam) {
			// The matching WorkitemInfoDAO entities are returned as loaded, without copying or
			// eviction.
			return super.find(hqlstr.toString(), null, list);
		} else {
			LOGGER.warn("危险的查询:=" + hqlstr.toString() + ";processId:="
					+ processId + ";caseId:=" + caseId);
		}

		// Without caseId or processId, the method logs a warning and returns null rather than an
		// empty list, so callers must check for null.
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<WorkitemDAO> getItemsByProcessIdActivityId(String engineDomain, String processId, String activityId) {
		List<WorkitemDAO> list = new ArrayList<WorkitemDAO>();
		StringBuilder hqlstr = new StringBuilder(" from WorkitemBLOBDAO dao where dao.processId=? and dao.activityId=? and dao.EngineDomain=? ");

		// Three positional values bind in the order processId, activityId, engineDomain. No state
		// filter applies here.
		List<WorkitemBLOBDAO> bloblist = super.find(hqlstr.toString(),
				processId, activityId, engineDomain);
	     if(null != bloblist){
  	        for (Iterator iterator = bloblist.iterator(); iterator.hasNext();) {
  		    WorkitemBLOBDAO workitemBLOBDAO = (WorkitemBLOBDAO) iterator.next();
  		    WorkitemDAO dao = new WorkitemDAO();
  		    workitemBLOBDAO.clone2(dao);
  		    list.add(dao);
  		    super.getHibernateTemplate().evict(workitemBLOBDAO);
  	       }
	     }

		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<HistoryWorkitemDAO> getHistoryItemsByProcessIdActivityId(String engineDomain, String processId, String activityId) {
		StringBuilder hqlstr = new StringBuilder(" from HistoryWorkitemBLOBDAO dao where dao.processId=? and dao.activityId=? and dao.EngineDomain=? ");
		List<HistoryWorkitemBLOBDAO> hworkitemList = super.find(hqlstr.toString(), processId, activityId, engineDomain);
		List<HistoryWorkitemDAO> itemList = new ArrayList<HistoryWorkitemDAO>();
		if(null != hworkitemList){
			for (HistoryWorkitemBLOBDAO history : hworkitemList) {
				HistoryWorkitemDAO hwdao= new HistoryWorkitemDAO();
				history.clone2(hwdao);
				itemList.add(hwdao);
				super.getHibernateTemplate().evict(history);
			}
		}

		return itemList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<HistoryWorkitemDAO> getHistoryItemsByCaseIdActivityId(String engineDomain,
			Long caseId, String activityId) {
		String hql = "from HistoryWorkitemBLOBDAO dao where dao.caseId = :caseId and activityId = :activityId ";
		Map<String,Object> namedParameterMap = new HashMap<String,Object>();
		namedParameterMap.put("caseId", caseId);
		namedParameterMap.put("activityId", activityId);
		// Every history row of one case and activity is read unbounded, then copied into a
		// HistoryWorkitemDAO and evicted.
		List<HistoryWorkitemBLOBDAO> itemlist = super.find(hql, -1, -1, namedParameterMap, (List<Object>) null);
		List<HistoryWorkitemDAO> returnList = new ArrayList<HistoryWorkitemDAO>();
		if(null != itemlist){
			for (HistoryWorkitemBLOBDAO historyWorkitemBLOBDAO : itemlist) {
				HistoryWorkitemDAO wdao = new HistoryWorkitemDAO();
				historyWorkitemBLOBDAO.clone2(wdao);
				returnList.add(wdao);
				super.getHibernateTemplate().evict(historyWorkitemBLOBDAO);
			}
		}
		return returnList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<WorkitemDAO> getAllWorkItemList() {
		
		List<WorkitemDAO> list = new ArrayList<WorkitemDAO>();
		// The four state values are written into the HQL as literals. find gets 0 and 1000 with no
		// parameter map, and results are copied and evicted as elsewhere.
		StringBuilder hqlstr = new StringBuilder(" from WorkitemBLOBDAO dao where dao.state in(");
		hqlstr.append(5).append(",").append(9)
		.append(",").append(1).append(",").append(2).append(")");
		List<WorkitemBLOBDAO> bloblist = super.find(hqlstr.toString(),0,1000,null, (List<Object>) null);
	   if(null != bloblist){
		   for (Iterator iterator = bloblist.iterator(); iterator.hasNext();) {
			   WorkitemBLOBDAO workitemBLOBDAO = (WorkitemBLOBDAO) iterator.next();
			   WorkitemDAO dao = new WorkitemDAO();
			   workitemBLOBDAO.clone2(dao);
			   list.add(dao);
			   super.getHibernateTemplate().evict(workitemBLOBDAO);
		   }
	   }

	   return list;
	}
	
	@Override
	public List<WorkItem> getWorkItemList(Long caseId,
			List<BPMHumenActivity> activities)throws DatabaseException {
		

			List<WorkItem> list = new ArrayList<WorkItem>();
			// activities must not be null. An empty list returns an empty result without querying.
			if (activities.size() <= 0) {
				return list;
			}
			List<String> activityIds = new ArrayList<String>();
			for (BPMHumenActivity a : activities) {
				activityIds.add(a.getId());
			}

			List<WorkItem> workitemList= new ArrayList<WorkItem>();
			if (Strings.isNotEmpty(activityIds)) {
				Collection<String>[] c = Strings.splitList(activityIds, 900);
				for (Collection<String> _c : c) {
					// This query names WorkitemDAO rather than the BLOB entity and fixes state to
					// 2. The entities found for each sublist from splitting at 900 are appended
					// directly, without copying or eviction.
					String hqlstr = "from WorkitemDAO dao where dao.state=2 and caseId=:caseId and dao.activityId in (:activityId)";
					Map<String,Object> namedParameterMap = new HashMap<String,Object>();
					namedParameterMap.put("caseId", caseId);
					namedParameterMap.put("activityId", _c);
					workitemList.addAll(super.find(hqlstr,-1,-1, namedParameterMap, (List<Object>) null));
				}

			}
			return   workitemList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void update(WorkitemDAO item, Date date) throws DatabaseException {
		if (item == null) {
			return;
		}
		// Uses the caller's date instead of the current time. Like update(HistoryWorkitemDAO), it
		// saves through the base DAO's update, without the merge fallback of update(WorkitemDAO).
		item.setUpdateDate(date);
		item.setItemDataMap(null);
		super.update(item);
		
	}
	@SuppressWarnings("unchecked")
	@Override
	public List<WorkItem> getWorkItemList(Long caseId, List<BPMHumenActivity> activities, Integer[] states) throws DatabaseException {

		List<WorkItem> list = new ArrayList<WorkItem>();

		if (activities.size() <= 0) {
			return list;
		}

		List<String> activityIds = new ArrayList<String>();
		for (BPMHumenActivity a : activities) {
			activityIds.add(a.getId());
		}

		String hqlstr = "from WorkitemBLOBDAO dao where caseId=:caseId and dao.state in (:state) and dao.activityId in (:activityId)";
		List<WorkItem> workitemList= new ArrayList<WorkItem>();
		// The states array is bound for the IN clause in every sublist query, with the same
		// caseId. The found entities are returned attached, without copying.
		List<String>[] s = Strings.splitList(activityIds, 900);
		for (List<String> al : s) {
			Map<String,Object> namedParameterMap = new HashMap<String,Object>();
			namedParameterMap.put("caseId", caseId);
			namedParameterMap.put("state", states);
			namedParameterMap.put("activityId", al);
			workitemList.addAll(super.find(hqlstr,-1,-1, namedParameterMap, (List<Object>) null));
		}
		return   workitemList;
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public List<WorkItem> getHistoryWorkItemList(Long caseId, List<BPMHumenActivity> activities, Integer[] states) throws DatabaseException {
		List<WorkItem> list = new ArrayList<WorkItem>();
		if (activities.size() <= 0) {
			return list;
		}
		List<String> activityIds = new ArrayList<String>();
		for (BPMHumenActivity a : activities) {
			activityIds.add(a.getId());
		}
		String hqlstr = "from HistoryWorkitemBLOBDAO dao where caseId=:caseId and dao.state in (:state) and dao.activityId in (:activityId)";
		// All sublists are queried first, and the combined rows are then copied into
		// HistoryWorkitemDAO objects and evicted in one pass.
		List<String>[] s = Strings.splitList(activityIds, 900);
		List<HistoryWorkitemBLOBDAO> hworkitemList= new ArrayList<HistoryWorkitemBLOBDAO>();
		for (List<String> al : s) {
			Map<String,Object> namedParameterMap = new HashMap<String,Object>();
			namedParameterMap.put("caseId", caseId);
			namedParameterMap.put("state", states);
			namedParameterMap.put("activityId", al);
			hworkitemList.addAll(super.find(hqlstr,-1,-1, namedParameterMap, (List<Object>) null));
		}
		if(null != hworkitemList){
			for (HistoryWorkitemBLOBDAO history : hworkitemList) {
				HistoryWorkitemDAO hwdao= new HistoryWorkitemDAO();
				history.clone2(hwdao);
				list.add(hwdao);
				super.getHibernateTemplate().evict(history);
			}
		}
		
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateRunDataMapNull(Long itemId) throws DatabaseException {
		// A bulk HQL update that sets itemDataMap2 to null for one running item. As a bulk
		// statement it goes straight to the database, so an instance of that item already in the
		// session keeps its old map until reloaded.
		String hql = "update WorkitemBLOBDAO w set w.itemDataMap2=null where w.id=:id";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("id", itemId);
		super.bulkUpdate(hql, params);
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateHistoryDataMapNull(Long itemId) throws DatabaseException {
		// Same bulk clearing of itemDataMap2 as updateRunDataMapNull, for one history item.
		String hql = "update HistoryWorkitemBLOBDAO w set w.itemDataMap2=null where w.id=:id";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("id", itemId);
		super.bulkUpdate(hql, params);
	}

	@Override
	public void deleteWorkItems(Long caseId, Set<String> willDeleteNodes,
			Set<Long> willDeleteSubObjectIds) throws DatabaseException{
		String hql = "";
		String history_hql = "";

		Map<String,Object> parameterMap = new HashMap<String,Object>();
		// When both sets are non-empty and each holds fewer than 1000 entries, one delete per
		// entity covers the case's nodes and the sub-object ids together. Every other case,
		// including one set empty, deletes the two sets separately in sublists from splitting at
		// 999. For example, 5 nodes and 3 ids take the first branch with two statements; 1200
		// nodes and no ids take the second, with node sublists only.
		if( null != willDeleteNodes && willDeleteNodes.size() > 0 && willDeleteNodes.size() < 1000 &&
			null != willDeleteSubObjectIds && willDeleteSubObjectIds.size() > 0 && willDeleteSubObjectIds.size() < 1000){
			hql = "delete from WorkitemBLOBDAO where caseId=:caseId and activityId in (:activityIds) or id in (:ids)";
			history_hql = "delete from HistoryWorkitemBLOBDAO where caseId=:caseId and activityId in (:activityIds) or id in (:ids)";
			parameterMap.put("caseId", caseId);
			// The sets are copied into lists before binding them to the IN clauses.
			parameterMap.put("activityIds", new ArrayList<Object>(willDeleteNodes));
			parameterMap.put("ids", new ArrayList<Object>(willDeleteSubObjectIds));
			super.bulkUpdate(hql,parameterMap);
			super.bulkUpdate(history_hql,parameterMap);
		}else{
		int step = 999;
		if(Strings.isNotEmpty(willDeleteNodes)){
			List<String> list = new ArrayList<String>();
			for (String s : willDeleteNodes) {
				list.add(s);
			}
			List<String>[] _ls = Strings.splitList(list,step);
			for (List<String> ls : _ls) {
				hql = "delete from WorkitemBLOBDAO where caseId=:caseId and activityId in (:activityIds) ";
				history_hql = "delete from HistoryWorkitemBLOBDAO where caseId=:caseId and activityId in (:activityIds) ";
				// parameterMap is reused across sublists: put replaces activityIds each time,
				// while caseId stays the same.
				parameterMap.put("caseId", caseId);
				parameterMap.put("activityIds", ls);
				super.bulkUpdate(hql,parameterMap);
				super.bulkUpdate(history_hql,parameterMap);
				
			}
		}
		if(Strings.isNotEmpty(willDeleteSubObjectIds)){
			List<Long> list = new ArrayList<Long>();
			for (Long s : willDeleteSubObjectIds) {
				list.add(s);
			}
			List<Long>[] _ls = Strings.splitList(list,step);
			for (List<Long> ls : _ls) {
				// In this loop the id deletes are also restricted to the given caseId, on both the
				// running and the history entity.
				hql = "delete from WorkitemBLOBDAO where caseId=:caseId and id in (:ids)";
				history_hql = "delete from HistoryWorkitemBLOBDAO where caseId=:caseId and id in (:ids)";
				parameterMap.put("caseId", caseId);
				parameterMap.put("ids", new ArrayList<Object>(ls));
				super.bulkUpdate(hql,parameterMap);
				super.bulkUpdate(history_hql,parameterMap);
				
			}
		  }
	    }
	}

	
	@Override
	public void deleteWorkitemsByProcessId(long processId)
			throws DatabaseException {
		String hql = "delete from WorkitemDAO where processId=:processId"; 
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		// processId is bound as its decimal string, in line with the String processId that the
		// searches above compare against.
		parameterMap.put("processId", String.valueOf(processId));
		super.bulkUpdate(hql,parameterMap);
	}

	@Override
	public void deleteHistoryWorkitemsByProcessId(long processId)
			throws DatabaseException {
		String hql = "delete from HistoryWorkitemDAO where processId=:processId"; 
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		// Same string binding of processId as deleteWorkitemsByProcessId, for the history entity.
		parameterMap.put("processId", String.valueOf(processId));
		super.bulkUpdate(hql,parameterMap);
	}

	@Override
	public void deleteWorkitem(long workitemId, boolean isHistory)
			throws DatabaseException {
		
		// isHistory picks which entity the single-id bulk delete targets.
		String hql = isHistory ? "delete from HistoryWorkitemDAO where id=:id" : "delete from WorkitemDAO where id=:id"; 
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		parameterMap.put("id", workitemId);
		super.bulkUpdate(hql,parameterMap);
		
	}

	@Override
	public void deleteWorkitems(List<Long> workitemIds, boolean isHistory)
			throws DatabaseException {
		/*大于1000需要进行分割  */
		List<Long>[] list =Strings.splitList(workitemIds, 1000);
		for (List<Long> s : list) {
			deleteWorkitemsByIds(s,isHistory);
		}
	}
	
	private void deleteWorkitemsByIds(List<Long> workitemIds,boolean isHistory)throws DatabaseException {
		String hql = isHistory ? "delete from HistoryWorkitemDAO where id in(:id)" : "delete from WorkitemDAO where id in(:id)"; 
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		parameterMap.put("id", workitemIds);
		super.bulkUpdate(hql,parameterMap);
	}
	
	@Override
	public void updateWorkItem(Long caseId, String nodeId, int itemNum)
			throws DatabaseException {
		// Sets itemNum on every running item of the case's node. The same parameter map then
		// drives the history update, so both entities get identical values.
		String hql = " update WorkitemDAO set itemNum=:itemNum  where caseId=:caseId and activityId=:activityId";
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		parameterMap.put("itemNum", itemNum);
		parameterMap.put("caseId", caseId);
		parameterMap.put("activityId", nodeId);
		super.bulkUpdate(hql,parameterMap);
		/* 同步更新历史表 */
		String his_hql = " update HistoryWorkitemDAO set itemNum=:itemNum  where caseId=:caseId and activityId=:activityId";
		super.bulkUpdate(his_hql,parameterMap);
	}
	
	@Override
	public void updateWorkItemToRunState(Long workitemId, int state, String actionstate) 
			throws DatabaseException {
		// The id is matched in both the running and the history entity, so the state and
		// actionState take effect in whichever one holds the item.
		String hql = " update WorkitemDAO set state=:state,actionState=:actionState  where id=:id";
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		parameterMap.put("state", state);
		parameterMap.put("actionState", actionstate);
		parameterMap.put("id", workitemId);
		super.bulkUpdate(hql,parameterMap);
		/* 同步更新历史表 */
		String his_hql = " update HistoryWorkitemDAO set state=:state,actionState=:actionState  where id=:id";
		super.bulkUpdate(his_hql,parameterMap);
	}

	@Override
	public void removeHisrotyItemsById(Long id) throws DatabaseException {
		// Bulk delete by id on the history entity. An unknown id deletes nothing.
		String hql = "delete from HistoryWorkitemDAO where id=:id"; 
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		parameterMap.put("id", id);
		super.bulkUpdate(hql,parameterMap);
		
	}

	@Override
    public void removeHisrotyItemsByIds(List<Long> ids) throws DatabaseException {
        // Same chunked pattern as removeWorkitemsByIds, applied to the history entity. Null or
        // empty lists issue no statement.
        String hql = "delete from HistoryWorkitemDAO where id in(:ids)";
        if (ids != null && ids.size() > 0) {
            /* 大于1000需要进行分割 */
            List<Long>[] idList = Strings.splitList(ids, 1000);
            for (int i = 0; i < idList.length; i++) {
                Map<String, Object> parameterMap = new HashMap<String, Object>();
                parameterMap.put("ids", idList[i]);
                super.bulkUpdate(hql, parameterMap);
            }
        }
    }

	@SuppressWarnings("unchecked")
	@Override
	public void saveHistoryItems(List<HistoryWorkitemDAO> saveItems)throws DatabaseException {
		// The batch save is left to the base DAO's savePatchAll, not the size-dependent DBAgent
		// path that addItems uses.
		super.savePatchAll(saveItems);
	}

	@Override
	public void flushAndClearSession() {
		// flush must come before clear: flushing writes pending changes to the database, while
		// clearing first would discard them along with every attached entity.
		super.getSession().flush();
		super.getSession().clear();
	}

	@Override
	public List<WorkItem> getWorkItemList(String processId, int state)
			throws DatabaseException {

		// Returns running BLOB-mapped entities as loaded, still attached to the session.
		StringBuilder hqlstr = new StringBuilder(" from WorkitemBLOBDAO dao where processId=:processId and state=:state ");
		Map<String,Object> namedParameterMap = new HashMap<String,Object>();
		namedParameterMap.put("processId", processId);
		namedParameterMap.put("state", state);
		return super.find(hqlstr.toString(),-1,-1, namedParameterMap, (List<Object>) null);
	}

	@Override
	public List<WorkItem> getHistoryWorkItemList(String processId,int state) throws DatabaseException {
		// History counterpart of the method above. The entities are likewise returned attached and
		// uncopied.
		StringBuilder hqlstr = new StringBuilder(" from HistoryWorkitemBLOBDAO dao where processId=:processId and state=:state ");
		Map<String,Object> namedParameterMap = new HashMap<String,Object>();
		namedParameterMap.put("processId", processId);
		namedParameterMap.put("state", state);
		return super.find(hqlstr.toString(),-1,-1, namedParameterMap, (List<Object>) null);
	}

	@Override
	public WorkitemDAO getWorkitemDAOById(Long otherWorkitemId) {
		// HibernateTemplate.get returns null when no running row has the id. A found entity stays
		// attached to the session.
		return super.getHibernateTemplate().get(WorkitemDAO.class, otherWorkitemId);
	}

	@Override
	public HistoryWorkitemDAO getHistoryWorkitemDAOById(Long otherWorkitemId) {
		return super.getHibernateTemplate().get(HistoryWorkitemDAO.class, otherWorkitemId);
	}
	@SuppressWarnings("unchecked")
	@Override
	public List<WorkitemDAO> getWorkItemList(String mainProcessId,
			List<String> activityIds, int state) {
		List<WorkitemDAO> list = new ArrayList<WorkitemDAO>();
		// Activity ids are grouped by splitting at 900, with processId and state the same for
		// every group. Rows are copied and evicted, so the result holds detached WorkitemDAO
		// copies.
		String hqlstr = " from WorkitemBLOBDAO dao where processId=:processId and state=:state and activityId in (:activityId) ";
		 List<String>[] activityIdArr = Strings.splitList(activityIds, 900);
		 for (List<String> ids : activityIdArr){
	         Map<String,Object> namedParameterMap = new HashMap<String,Object>();
	         namedParameterMap.put("processId", mainProcessId);
	         namedParameterMap.put("activityId", ids);
	         namedParameterMap.put("state", state);
			 List<WorkitemBLOBDAO> bloblist = super.find(hqlstr,-1,-1, namedParameterMap, (List<Object>) null);
			 if(null != bloblist){
			   for (Iterator iterator = bloblist.iterator(); iterator.hasNext();) {
				   WorkitemBLOBDAO workitemBLOBDAO = (WorkitemBLOBDAO) iterator.next();
				   WorkitemDAO dao = new WorkitemDAO();
				   workitemBLOBDAO.clone2(dao);
				   list.add(dao);
				   super.getHibernateTemplate().evict(workitemBLOBDAO);
			   }
			 }
		 }
		return list;
	}
	/**
	 * 批量更新事项的状态
	 * 
	 * @param workItemIds
	 *            待更新的事项ID
	 * @param state
	 *            待更新的状态
	 * @param actionState
	 *            待更新的状态优先级说明
	 */
	@Override
	public void updateItemStateBatch(List<Long> workItemIds, int state,
			String actionState) {
		// Unlike the two-argument updateItemStateBatch, this one also writes actionState. It
		// reuses a single params map, replacing workItemIds for each sublist while wstate and
		// actionState stay fixed.
		StringBuilder sb = new StringBuilder();
		sb.append(" update WorkitemDAO set state = :wstate ,actionState=:actionState  where id in (:workItemIds) ");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("wstate", state);// 待更新的状态
		params.put("actionState", actionState);// 待更新的状态优先级说明
		// Null or empty id lists issue no statement.
		if (Strings.isNotEmpty(workItemIds)) {
			List<Long>[] list = Strings.splitList(workItemIds, 1000);//每次执行1000条
			for (List<Long> ids : list) {
				params.put("workItemIds", ids);
				DBAgent.bulkUpdate(sb.toString(), params);
			}

		}
	}
}
