package com.rentedex.ctp.common.affair.manager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.AffairCondition;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.content.affair.constants.SubStateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.util.FlipInfo;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.hibernate.criterion.DetachedCriteria;
import com.rentedex.ctp.common.affair.dao.AffairDao;
import com.rentedex.ctp.util.DBAgent;
import java.util.ArrayList;
import java.util.HashMap;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.supervise.enums.SuperviseEnum;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.workflowmanage.vo.WorkflowData;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;

/**
 * The affairs (to-do, done, sent and tracked items of each user) in the table ctp_affair, through
 * AffairDao and DBAgent. Methods that no caller of the program uses throw
 * UnsupportedOperationException.
 */
public class AffairManagerImpl implements AffairManager {


	@Override
	public String getSuperviseDataCount4OverDue(Map<String, String> params) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, String> getOverdueOrDaysOverdueMap(Map<String, Object> params) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public FlipInfo getOverDueSuperviseAffairList4Col(FlipInfo flipInfo, Map params) throws BusinessException {
		// the overdue pending affairs of the workflows that the current user supervises
		StringBuilder hql = new StringBuilder("a.objectId in (select su.entityId from CtpSupervisor su, CtpSuperviseDetail de"
				+ " where su.superviseId = de.id and su.supervisorId = :u and de.status = :st)");
		Map<String, Object> p = params("u", AppContext.currentUserId(), "st", SuperviseEnum.superviseState.supervising.ordinal());
		return overDue(flipInfo, params, hql, p);
	}

	@Override
	public FlipInfo selectPageWorkflowDataByCondition(FlipInfo flipInfo, Map params) throws BusinessException {
		// the overdue pending affairs: of the form templates (formIdList) for a form administrator, of the
		// members of the user's department for a department administrator, else of the user's unit
		User user = AppContext.getCurrentUser();
		String managerType = String.valueOf(params.get("managerType"));
		StringBuilder hql = new StringBuilder();
		Map<String, Object> p = new HashMap<String, Object>();
		if ("formAdmin".equals(managerType)) {
			List<Long> formIds = ids(String.valueOf(params.get("formIdList")));
			if (formIds.isEmpty()) {
				hql.append("1 = 0");
			} else {
				hql.append("a.templeteId in (:t)");
				p.put("t", formIds);
			}
		} else if ("deptAdmin".equals(managerType)) {
			hql.append("a.memberId in (select m.id from OrgMember m where m.orgDepartmentId = :d)");
			p.put("d", user.getDepartmentId());
		} else {
			hql.append("a.orgAccountId = :u");
			p.put("u", user.getLoginAccount());
		}
		return overDue(flipInfo, params, hql, p);
	}

	@Override
	public List getAffairDetailsBygorup(Map params) throws BusinessException {
		// rows of (count, state, subState) of the object's affairs, optionally of one app
		StringBuilder hql = new StringBuilder("select count(a.id), a.state, a.subState from CtpAffair a where a.objectId = :o"
				+ " and (a.delete is null or a.delete = false)");
		Map<String, Object> p = params("o", params.get("objectId"));
		if (params.get("app") != null) {
			hql.append(" and a.app = :a");
			p.put("a", params.get("app"));
		}
		hql.append(" group by a.state, a.subState");
		return DBAgent.find(hql.toString(), p);
	}


	@Override
	public void deleteBySubObject(ApplicationCategoryEnum app, Long subObjectId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteByAppAndObjectId(ApplicationCategoryEnum app, Long objectId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteByObjectIdAndMemberId(Long objectId, Long memberId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deletePhysicalByObjectIdAndMemberId(Long objectId, Long userId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deletePhysicalByAppAndObjectIdAndMemberId(ApplicationCategoryEnum app, Long objectId, Long userId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAffairsStateAndUpdateDate(Long affairId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void update(Map<String, Object> fields, Object[][] values) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getAffairsAll() throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getAffairsByAppAndObjectIdHis(ApplicationCategoryEnum app, long objectId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getAffairsByObjectIdAndUserId(ApplicationCategoryEnum app, Long objectId, Long userId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getAffairsByObjectIdAndSubObjectIdAndUserId(ApplicationCategoryEnum app, Long objectId, Long subObjectId, Long userId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getAffairsByObjectIdAndStates(Long objectId, List<Integer> states) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public CtpAffair getWaitSendAffairByObjectIdAndState(ApplicationCategoryEnum app, long objectId, int senderId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getAffairsByObjectIdAndActivityId(ApplicationCategoryEnum app, Long objectId, Long activityId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getAvailabilityAffairsByAppAndObjectId(ApplicationCategoryEnum form, Long formRecordId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getAvailabilityTrackingAffairsBySummaryId(Long summaryId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Date getMinStartTimePending(Long summaryId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> findPageCriteria(DetachedCriteria criteria,FlipInfo flipInfo) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getPendingAffairListByObject(Long objectId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getTrackingAndPendingAffairBySummaryId(Long summaryId, Integer trackType) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> findPageCriteria(DetachedCriteria criteria) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getAffairListBySender(Long userId, String app, AffairCondition condition, boolean isCalPager, FlipInfo flipInfo, List<Integer> orders, String... states)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public void cancelWorkflow(long summaryId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updatePendingAndDoneAffairsByObjectIdAndSubObjectIds(StateEnum state, SubStateEnum subState, Long objectId, List<Long> subObjectIds) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateFinishFlag(Long summaryId)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAffairByActivity(Long activityId, List<Long> affairIds, Integer state,Integer subState, Integer isPassOrDel) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getALLAvailabilityAffairList(FlipInfo flipInfo, Map conditions) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getSenderOrMemberColAndEdocList(FlipInfo flipInfo, Map conditions) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getSenderOrMemberMtList(FlipInfo flipInfo, Map conditions) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<Long, Integer> getOverNodeCount(Long objectId, Long activityId, boolean gettrack, List<Integer> states,Date startDate,Date endDate)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<Long, String> getNodeCountAndSumRunTime(Long templateId,Long accountId,boolean gettrack,List<Integer> subState,Date startDate,Date endDate)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getAffairByActivityId(Long objectId, Long activityId, boolean gettrack, List<Integer> states,Long userId, Date startDate,Date endDate)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<Long, String> getStaticsByActivityId(Long objectId, Long activityId, boolean gettrack, List<Integer> states,Long userId, Date startDate, Date endDate)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<Long, Integer> getOverCountByMember(Long objectId, Long activityId, boolean gettrack, List<Integer> states,Long userId, Date startDate, Date endDate)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updatePigeonholeInfo(Long summaryId,Long archiveId,Long lastPigeonholeId)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateArchiveInfo(Long summaryId, Long archiveId)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getPendingAffairListByNodes(Long objectId,List<Long> nodePolicies) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateAllAvailabilityAffair(ApplicationCategoryEnum app, Long objectId, Map<String, Object> params)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean checkPermission4TheObject(ApplicationCategoryEnum app, Long objectId, List<Long> states)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getAffairsByActivityId(Long objectId, Long activityId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getAffairsByActivityIdHistory(Long objectId, Long activityId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public CtpAffair getEdocSenderAffair(Long objectId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getCountAffairsByAppsAndStatesAndMemberId(List<ApplicationCategoryEnum> apps,List<StateEnum> stageType,Long userId)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getAffairsByAppsAndStatesAndMemberId(FlipInfo flipInfo,List<ApplicationCategoryEnum> listMT, List<StateEnum> stageType, Long curUserId)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getAffairListBySender(Long userId, String app, AffairCondition condition, boolean isCalPager, FlipInfo flipInfo, List<Integer> orders, boolean gettrack, String... states)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public CtpAffair getSenderAffairByHis(Long objectId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public CtpAffair getByHis(Long id) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getAvailabilityAffairsByAppAndObjectIdHis(ApplicationCategoryEnum app, Long objectId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpAffair> getAllAvailableAffairsByHis(FlipInfo flipInfo, Map conditions) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	private AffairDao affairDao;

	public void setAffairDao(AffairDao affairDao) {
		this.affairDao = affairDao;
	}

	private static Map<String, Object> params(Object... nameValues) {
		Map<String, Object> p = new HashMap<String, Object>();
		for (int i = 0; i < nameValues.length; i += 2) {
			p.put((String) nameValues[i], nameValues[i + 1]);
		}
		return p;
	}

	@SuppressWarnings("unchecked")
	private static List<CtpAffair> find(String where, Object... nameValues) {
		return DBAgent.find("from CtpAffair a where " + where, params(nameValues));
	}

	private static List<Integer> keys(List<StateEnum> states) {
		List<Integer> k = new ArrayList<Integer>();
		for (StateEnum s : states) {
			k.add(s.getKey());
		}
		return k;
	}

	@Override
	public CtpAffair get(Long id) throws BusinessException {
		return affairDao.get(id);
	}

	@Override
	public CtpAffair getSimpleAffair(Long affairId) throws BusinessException {
		return affairDao.get(affairId);
	}

	@Override
	public void save(CtpAffair affair) throws BusinessException {
		affair.setIdIfNew();
		DBAgent.save(affair);
	}

	@Override
	public void saveAffairs(List<CtpAffair> affairs) throws BusinessException {
		for (CtpAffair a : affairs) {
			save(a);
		}
	}

	@Override
	public void updateAffair(CtpAffair affair) throws BusinessException {
		affairDao.update(affair);
	}

	@Override
	public void updateAffairs(List<CtpAffair> affairs) throws BusinessException {
		for (CtpAffair a : affairs) {
			affairDao.update(a);
		}
	}

	/** Sets the properties params (name to value) of the affair. */
	@Override
	public void update(Long affairId, Map<String, Object> params) throws BusinessException {
		StringBuilder hql = new StringBuilder("update CtpAffair set ");
		Map<String, Object> p = new HashMap<String, Object>();
		int i = 0;
		for (Map.Entry<String, Object> e : params.entrySet()) {
			hql.append(i > 0 ? ", " : "").append(e.getKey()).append(" = :p").append(i);
			p.put("p" + i++, e.getValue());
		}
		hql.append(" where id = :id");
		p.put("id", affairId);
		affairDao.update(hql.toString(), p);
	}

	/** Marks the affair deleted; the row stays. */
	@Override
	public void delete(Long affairId) throws BusinessException {
		affairDao.update("update CtpAffair a set a.delete = true where a.id = :id", params("id", affairId));
	}

	@Override
	public void deletePhysicalById(Long id) throws BusinessException {
		List<Long> ids = new ArrayList<Long>();
		ids.add(id);
		affairDao.deleteIds(ids);
	}

	@Override
	public void deletePhysicalByObjectId(Long id) throws BusinessException {
		affairDao.deletePhysicalByObjectId(id);
	}

	/** The sender's affair (state sent) of the object. */
	@Override
	public CtpAffair getSenderAffair(Long objectId) throws BusinessException {
		List<CtpAffair> l = find("objectId = :o and state = :s order by createDate", "o", objectId, "s", StateEnum.col_sent.getKey());
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * Property name to value; a name ending in _lv is matched with like, _dt (date) and _flag (bit)
	 * name the property before the suffix.
	 */
	@Override
	public List<CtpAffair> getByConditions(Map conditions) throws BusinessException {
		return getByConditions(null, conditions);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<CtpAffair> getByConditions(FlipInfo flipInfo, Map conditions) throws BusinessException {
		StringBuilder hql = new StringBuilder("from CtpAffair where 1 = 1");
		Map<String, Object> p = new HashMap<String, Object>();
		int i = 0;
		for (Object o : conditions.entrySet()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
			String name = String.valueOf(e.getKey());
			boolean like = name.endsWith("_lv");
			if (like || name.endsWith("_dt")) {
				name = name.substring(0, name.length() - 3);
			} else if (name.endsWith("_flag")) {
				name = name.substring(0, name.length() - 5);
			}
			hql.append(" and ").append(name).append(like ? " like :p" : " = :p").append(i);
			p.put("p" + i++, like ? "%" + e.getValue() + "%" : e.getValue());
		}
		hql.append(" order by receiveTime desc, createDate desc");
		return flipInfo == null ? DBAgent.find(hql.toString(), p) : DBAgent.find(hql.toString(), p, flipInfo);
	}

	@Override
	public List<CtpAffair> getByConditionsPagination(FlipInfo flipInfo, Map conditions) throws BusinessException {
		return getByConditions(flipInfo, conditions);
	}

	@Override
	public List<CtpAffair> getAffairsByAppAndObjectId(ApplicationCategoryEnum app, long objectId) throws BusinessException {
		return find("app = :a and objectId = :o", "a", app.key(), "o", objectId);
	}

	@Override
	public CtpAffair getAffairBySubObjectId(Long subObjectId) throws BusinessException {
		List<CtpAffair> l = find("subObjectId = :s", "s", subObjectId);
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public List<Long> getMemberIdListByAppAndObjectId(ApplicationCategoryEnum app, Long objectId) {
		List<Long> ids = new ArrayList<Long>();
		for (CtpAffair a : find("app = :a and objectId = :o and (a.delete is null or a.delete = false)", "a", app.key(), "o", objectId)) {
			if (!ids.contains(a.getMemberId())) {
				ids.add(a.getMemberId());
			}
		}
		return ids;
	}

	@Override
	public List<CtpAffair> getAffairsByObjectIdAndState(Long objectId, StateEnum state) throws BusinessException {
		return find("objectId = :o and state = :s and (a.delete is null or a.delete = false)", "o", objectId, "s", state.getKey());
	}

	@Override
	public List<CtpAffair> getAffairs(Long objectId, StateEnum state) throws BusinessException {
		return getAffairsByObjectIdAndState(objectId, state);
	}

	@Override
	public List<CtpAffair> getAffairs(Long objectId, List<StateEnum> states) throws BusinessException {
		return find("objectId = :o and state in (:s) and (a.delete is null or a.delete = false)", "o", objectId, "s", keys(states));
	}

	@Override
	public List<CtpAffair> getValidAffairs(ApplicationCategoryEnum app, Long objectId) throws BusinessException {
		return find("app = :a and objectId = :o and (a.delete is null or a.delete = false)", "a", app.key(), "o", objectId);
	}

	@Override
	public List<CtpAffair> getAffairsByObjectIdAndNodeId(Long objectId, Long activityId) throws BusinessException {
		return find("objectId = :o and activityId = :n", "o", objectId, "n", activityId);
	}

	@Override
	public List<CtpAffair> getAffairsByActivityId(Long activityId) {
		return find("activityId = :n", "n", activityId);
	}

	/** The people (distinct members) with affairs of the object at the nodes. */
	@Override
	public int getTrackCount4BizConfig(Long objectId, List<Long> nodeIds) {
		if (nodeIds == null || nodeIds.isEmpty()) {
			return 0;
		}
		return DBAgent.count("select distinct a.memberId from CtpAffair a where a.objectId = :o and activityId in (:n) and (a.delete is null or a.delete = false)",
				params("o", objectId, "n", nodeIds));
	}

	/**
	 * Fills flipInfo with a page of WorkflowData of the pending affairs past their deadline (coverTime) that
	 * match where, of the app params.condition (collaboration by default; form flows are collaborations)
	 * and with params.subject in the subject.
	 */
	@SuppressWarnings("unchecked")
	private static FlipInfo overDue(FlipInfo flipInfo, Map params, StringBuilder where, Map<String, Object> p) {
		where.append(" and a.state = :state and a.coverTime = true and (a.delete is null or a.delete = false) and a.app = :app");
		p.put("state", StateEnum.col_pending.getKey());
		String condition = params.get("condition") == null ? null : String.valueOf(params.get("condition"));
		int app = Strings.isBlank(condition) ? ApplicationCategoryEnum.collaboration.key() : Integer.parseInt(condition);
		p.put("app", app == ApplicationCategoryEnum.form.key() ? ApplicationCategoryEnum.collaboration.key() : app);
		if (params.get("subject") != null && Strings.isNotBlank(String.valueOf(params.get("subject")))) {
			where.append(" and a.subject like :subject");
			p.put("subject", "%" + SQLWildcardUtil.escape(String.valueOf(params.get("subject"))) + "%");
		}
		where.append(" order by a.receiveTime desc");
		List<WorkflowData> data = new ArrayList<WorkflowData>();
		for (CtpAffair a : (List<CtpAffair>) DBAgent.find("from CtpAffair a where " + where, p, flipInfo)) {
			WorkflowData d = new WorkflowData();
			d.setSubject(a.getSubject());
			d.setMemberName(Functions.showMemberName(a.getMemberId()));
			d.setInitiator(Functions.showMemberName(a.getSenderId()));
			d.setSendTime(a.getCreateDate());
			d.setCurrentNodesInfo(a.getNodeName());
			d.setProcessDeadlineDatetimeName(a.getProcessDeadlineTime() == null ? null : Datetimes.formatDatetimeWithoutSecond(a.getProcessDeadlineTime()));
			d.setDeadlineDatetimeName(a.getExpectedProcessTime() == null ? null : Datetimes.formatDatetimeWithoutSecond(a.getExpectedProcessTime()));
			data.add(d);
		}
		flipInfo.setData(data);
		return flipInfo;
	}

	private static List<Long> ids(String commaSeparated) {
		List<Long> ids = new ArrayList<Long>();
		for (String s : commaSeparated.split(",")) {
			if (Strings.isNotBlank(s) && !"null".equals(s.trim())) {
				ids.add(Long.valueOf(s.trim()));
			}
		}
		return ids;
	}
}
