/*
 * Runs the process-log queries through Hibernate, either as DetachedCriteria passed to the base
 * class or as HQL strings with positional or named parameters. The methods that take a boolean
 * isPage share getAppLogs, which chooses between two forms of executeCriteria. The FlipInfo method
 * hands paging to DBAgent.find instead. Every list of ProcessLog comes back in ascending
 * actionTime order, and detail rows come back in ascending sort order.
 */
package com.rentedex.ctp.common.processlog.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.processlog.po.ProcessLog;
import com.rentedex.ctp.common.processlog.po.ProcessLogDetail;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;

public class ProcessLogDAOImpl extends BaseHibernateDao<ProcessLog> implements ProcessLogDAO {

	public List<ProcessLog> getAppLogsByProcessId(long processeId, boolean isPage) {
		// Ascending actionTime keeps the history in the order the actions happened.
		DetachedCriteria criteria = DetachedCriteria.forClass(ProcessLog.class).add(Expression.eq("processId", processeId));
		criteria.addOrder(Order.asc("actionTime"));

		return this.getAppLogs(criteria, isPage);
	}

	public List<ProcessLog> getLogsByActivityId(long activityId, boolean isPage) {
		DetachedCriteria criteria = DetachedCriteria.forClass(ProcessLog.class).add(Expression.eq("activityId", activityId));
		criteria.addOrder(Order.asc("actionTime"));
		return this.getAppLogs(criteria, isPage);
	}

	/**
	 * Shared by the three criteria lookups: true calls the one-argument executeCriteria, and false
	 * passes -1, -1 as the extra arguments, so the flag alone decides which form runs.
	 */
	private List<ProcessLog> getAppLogs(DetachedCriteria criteria, boolean isPage) {

		List<ProcessLog> resultList = null;
		if (isPage) {
			resultList = super.executeCriteria(criteria);
		} else {
			resultList = super.executeCriteria(criteria, -1, -1);
		}
		return resultList;
	}

	public void deleteByProcessId(long processeId) {
		// Removes all ProcessLog rows whose processId equals processeId through the base class's
		// property-value delete.
		super.delete(ProcessLog.class, new Object[][] { { "processId", processeId } });
	}

	public ProcessLog getProcessLogByProcessIdMaxTime(Long pid) {
		// The subquery finds the latest actionTime of process pid. Every log of pid stamped with that
		// time is matched, and only the first row is returned.
		String hql = "from ProcessLog as p where p.processId=? and p.actionTime=(select max(vp.actionTime) from ProcessLog as vp where vp.processId=?)";
		List<ProcessLog> processLogList = super.find(hql, new Object[] { pid, pid });
		// A process with no logs yields null rather than an exception.
		if (processLogList != null && processLogList.size() > 0) {
			return processLogList.get(0);
		} else {
			return null;
		}
	}

	public void update(ProcessLog processLog) {
		super.update(processLog);
	}

	public void updateByHQL(Long newId, Long oldID) {
		// Re-keys the logs in one bulk statement: newId binds to the SET value and oldId to the
		// WHERE, so swapping the arguments would move logs the other way.
		String hql = "update ProcessLog set processId= ? where processId= ?";
		DBAgent.bulkUpdate(hql, new Object[] { newId, oldID });
	}

	@Override
	public List<ProcessLog> getAppLogsByProcessId(final long processeId, FlipInfo fi) {
		String hql = "from ProcessLog p where p.processId=:processId order by actionTime";
		// The anonymous HashMap subclass fills :processId in its initializer, which is why
		// processeId is final; fi carries the paging for DBAgent.find.
		return (List<ProcessLog>) DBAgent.find(hql, new HashMap() {
			{
				put("processId", processeId);
			}
		}, fi);
	}
	
	@Override
	public List<ProcessLog> getLogsByProcessIdAndActionId(Map query) {
		Map pMap = new HashMap(){};
		
		String hql = " from ProcessLog p where p.processId=:processId";
		
	    // Only the first flag present, checked in the order editWF, editContent, sborstop, narrows
	    // the query, and each branch binds its own array of ProcessLogAction keys to :actionId.
	    // With none of the flags the query returns every log of the process.
	    if(null!=query.get("editWF")){
	    	hql+= " and actionId in(:actionId) ";
	    	pMap.put("actionId", new Object[]{ProcessLogAction.insertPeople.getKey(),//加签 
												ProcessLogAction.deletePeople.getKey(),//跳过
												ProcessLogAction.colAssign.getKey(),//协同指派 
												ProcessLogAction.inform.getKey(),//传阅
												ProcessLogAction.addNode.getKey(),//被传阅人添加节点
												ProcessLogAction.deleteNode.getKey(),//被传阅人删除节点
												ProcessLogAction.replaceNode.getKey(),//替换节点
												ProcessLogAction.transfer.getKey(),//改派
												ProcessLogAction.replaceNode_SysAuto.getKey(),//替换节点(系统自动)
												ProcessLogAction.passRound.getKey(),//知会
												ProcessLogAction.addMoreSign.getKey(),//多节点加签[事前征询]
												ProcessLogAction.changeNodePolicy.getKey(),//节点不同权限替换
												ProcessLogAction.processMode.getKey(),//修改流程模式
												ProcessLogAction.nodeproperties.getKey(),//修改节点权限
												ProcessLogAction.deadTerm.getKey(),//修改交流期限，在节点权限和选人里面都有
												ProcessLogAction.nodeLimitTime.getKey(),//修改节点处理期限
												ProcessLogAction.insertCustomDealWith.getKey()});//插入自由协同节点
	   }else if(null!=query.get("editContent")){
		   hql+= " and actionId in(:actionId) ";
	       pMap.put("actionId", new Object[]{
				ProcessLogAction.processColl.getKey(),//附加正文
				ProcessLogAction.updateAttachment.getKey(),//修改附件
				ProcessLogAction.addAttachment.getKey(),//添加附件
				ProcessLogAction.updateAttachmentOnline.getKey(),//表单修改附件
				ProcessLogAction.deleteAttachment.getKey(),//删除附件
				ProcessLogAction.processEdoc.getKey(),//修改正文
				ProcessLogAction.infoOption.getKey()});//附加选项

	   }else if(null!=query.get("sborstop")){
		   hql+= " and actionId in(:actionId) ";
	       pMap.put("actionId", new Object[]{ ProcessLogAction.stepBack.getKey(),//回退
		                                     ProcessLogAction.stepStop.getKey(),//撤销
		                                     ProcessLogAction.stepBackToSender.getKey(),//退回
		                                     ProcessLogAction.colStepBackToSender.getKey(),//协同被退回
			                                 ProcessLogAction.colStepBackToPoint.getKey()});//协同被回退


	   }
		
		hql+=" order by actionTime ";
		// processId must be stored in query as a Long or be absent, since the value is cast.
		Long processId = (Long)query.get("processId");
		pMap.put("processId", processId);
		// Passes -1, -1 and an empty positional array, so only the named values in pMap feed the
		// query.
		return super.find(hql, -1, -1, pMap, new Object[0]);
	}

	@Override
	public List<ProcessLog> getLogsByProcessIdAndActionId(Long processId, List<Integer> actionIds, boolean isPage) {
		// Adds an IN restriction on actionIds to the process match, then shares getAppLogs with
		// the other criteria lookups.
		DetachedCriteria criteria = DetachedCriteria.forClass(ProcessLog.class).add(Expression.eq("processId", processId)).add(Expression.in("actionId", actionIds));
		criteria.addOrder(Order.asc("actionTime"));

		return this.getAppLogs(criteria, isPage);
	}

	@Override
	public List<ProcessLogDetail> getProcessLogDetailList(Long processLogId) {
		DetachedCriteria criteria = DetachedCriteria.forClass(ProcessLogDetail.class).add(Expression.eq("processLogId", processLogId));
		// Detail rows of one log are sorted ascending by sort and passed -1, -1, like the unpaged
		// log lookups.
		criteria.addOrder(Order.asc("sort"));
		return super.executeCriteria(criteria, -1, -1);
	}
	@Override
	public List getProcessLogCount(Long processId) {
		StringBuilder sb = new StringBuilder();
        // Each result row is an array of count, actionId and param0, one row per distinct pair.
        // For example, three logs with action 5 and param0 "a" plus one with action 5 and "b" give
        // the rows (3, 5, "a") and (1, 5, "b").
        sb.append("select count(id), p.actionId,p.param0");
        sb.append("  from ProcessLog p");
        sb.append(" where p.processId = :processId");
        sb.append(" group by p.actionId,p.param0");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("processId", processId);

        return super.find(sb.toString(), -1, -1, params, new Object[0]);
	}

}
