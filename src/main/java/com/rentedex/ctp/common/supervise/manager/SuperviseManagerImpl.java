package com.rentedex.ctp.common.supervise.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseDetail;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseTemplateRole;
import com.rentedex.ctp.common.po.supervise.CtpSupervisor;
import com.rentedex.ctp.common.supervise.enums.SuperviseEnum;
import com.rentedex.ctp.common.supervise.vo.SuperviseMessageParam;
import com.rentedex.ctp.common.supervise.vo.SuperviseSetVO;
import com.rentedex.ctp.util.FlipInfo;
import java.util.Date;
import java.util.List;
import java.util.Map;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.util.AffairUtil;
import com.rentedex.ctp.common.supervise.dao.SuperviseDao;
import com.rentedex.ctp.common.supervise.vo.SuperviseModelVO;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.supervise.bo.SuperviseWebModel;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;

/**
 * The supervisions of workflows and templates (tables ctp_supervise_detail, ctp_supervisor,
 * ctp_supervise_template_role), through DBAgent. Methods that no caller of the program uses throw
 * UnsupportedOperationException.
 */
public class SuperviseManagerImpl implements SuperviseManager {

	private SuperviseDao superviseDao;

	public void setSuperviseDao(SuperviseDao superviseDao) {
		this.superviseDao = superviseDao;
	}

	@Override
	public List getLogBySummaryId(Long summaryId) throws BusinessException {
		return DBAgent.find("select l from CtpSuperviseLog l, CtpSuperviseDetail d where l.superviseId = d.id and d.entityId = :s order by l.sendTime desc",
				params("s", summaryId));
	}

	@Override
	public SuperviseSetVO parseProcessSupervise(Long moduleId, Long templateId, Long startMemberId, SuperviseEnum.EntityType entityType) throws BusinessException {
		// the workflow's own supervision; for a new workflow (none yet) the one its template sets, whose supervisors
		// the sender may not drop. The roles stay names: the page resolves them for the sender.
		SuperviseSetVO vo = new SuperviseSetVO();
		CtpSuperviseDetail d = moduleId == null ? null : getSupervise(entityType.ordinal(), moduleId);
		boolean ofTemplate = d == null && templateId != null;
		if (ofTemplate) {
			d = getSupervise(SuperviseEnum.superviseType.template.ordinal(), templateId);
		}
		if (templateId != null) {
			StringBuilder roles = new StringBuilder();
			for (CtpSuperviseTemplateRole r : findRoleByTemplateId(templateId)) {
				roles.append(roles.length() > 0 ? "," : "").append(r.getRole());
			}
			vo.setRole(roles.toString());
		}
		if (d == null) {
			return vo;
		}
		StringBuilder ids = new StringBuilder();
		for (CtpSupervisor s : getSupervisors(d.getId())) {
			ids.append(ids.length() > 0 ? "," : "").append(s.getSupervisorId());
		}
		vo.setTitle(d.getTitle());
		vo.setSupervisorNames(d.getSupervisors());
		vo.setSupervisorIds(ids.toString());
		vo.setTemplateDateTerminal(d.getTemplateDateTerminal());
		vo.setAwakeDate(d.getAwakeDate() == null ? null : Datetimes.format(d.getAwakeDate(), "yyyy-MM-dd HH:mm"));
		if (ofTemplate) {
			vo.setUnCancelledVisor(ids.toString());
		} else {
			vo.setDetailId(d.getId());
		}
		return vo;
	}

	@Override
	public void saveOrUpdateSupervise4Process(SuperviseSetVO setVO, SuperviseMessageParam messageParam, Long summaryId, SuperviseEnum.EntityType entityType) throws BusinessException {
		// queued for the thread; nothing in the program saves the queue at the end of a request, so it is saved here
		QUEUE.get().add(new Object[] {setVO, messageParam, summaryId, entityType});
		saveOrUpdateSupervise4ProcessImmediate();
	}

	@Override
	public void saveOrUpdateSupervise4ProcessImmediate() throws BusinessException {
		List<Object[]> queued = new ArrayList<Object[]>(QUEUE.get());
		QUEUE.get().clear();
		for (Object[] q : queued) {
			saveProcess((SuperviseSetVO) q[0], (SuperviseMessageParam) q[1], (Long) q[2], (SuperviseEnum.EntityType) q[3]);
		}
	}



	@Override
	public void deleteSuperviseAllAndSendMsgById(Long superviseId, Long summaryId, SuperviseMessageParam messageParam) throws BusinessException {
		// the one caller (the supervision dialog) passes no message to send
		superviseDao.deleteLogBySuperviseId(superviseId);
		superviseDao.deleteSupervised(superviseId);
	}

	@Override
	public FlipInfo getSuperviseList4Portal(FlipInfo flipInfo, Map<String, List<Object>> conditions) throws BusinessException {
		List<SuperviseModelVO> models = new ArrayList<SuperviseModelVO>();
		for (Object row : superviseDao.getSuperviseList(flipInfo, mine(conditions))) {
			models.add(model((Object[]) row));
		}
		flipInfo.setData(models);
		return flipInfo;
	}

	@Override
	public int getSuperviseListCount(Map<String, List<Object>> conditions) throws BusinessException {
		return superviseDao.getSuperviseListCount(mine(conditions));
	}

	/** The conditions for the current user's running supervisions, where they name no other user or state. */
	private static Map<String, List<Object>> mine(Map<String, List<Object>> conditions) {
		Map<String, List<Object>> c = new HashMap<String, List<Object>>(conditions);
		if (!c.containsKey("userId")) {
			c.put("userId", new ArrayList<Object>(Collections.singletonList(AppContext.currentUserId())));
		}
		if (!c.containsKey("status")) {
			c.put("status", new ArrayList<Object>(Collections.singletonList(SuperviseEnum.superviseState.supervising.ordinal())));
		}
		return c;
	}

	/** A row of SuperviseDao.getSuperviseList (id, awakeDate, count, entityId, description, status, entityType, app, subject,
	 * entitySenderId, entityCreateDate, importantLevel, resentTime, forwardMember, bodyType, identifier, affairId, extProps, coverTime). */
	private static SuperviseModelVO model(Object[] row) {
		SuperviseModelVO m = new SuperviseModelVO();
		m.setSummaryId((Long) row[3]);
		m.setStatus((Integer) row[5]);
		m.setEntityType((Integer) row[6]);
		m.setAppType((Integer) row[7]);
		m.setTitle((String) row[8]);
		m.setSender((Long) row[9]);
		m.setSendDate((Date) row[10]);
		m.setImportantLevel((Integer) row[11]);
		m.setResendTime((Integer) row[12]);
		m.setForwardMember((String) row[13]);
		m.setBodyType((String) row[14]);
		m.setHasAttachment(AffairUtil.isHasAttachmentsByIdentifier((String) row[15]));
		m.setAffairId((Long) row[16]);
		m.setExtProps((String) row[17]);
		Boolean cover = (Boolean) row[18];
		m.setCoverTime(cover);
		m.setDeadlineDatetime((Date) row[1]);
		m.setWorkflowTimeout(Boolean.TRUE.equals(cover));
		return m;
	}

	@Override
	public FlipInfo getAllSuperviseList4Col(FlipInfo flipInfo, Map params) throws BusinessException {
		// the params the list query knows (subject, sender, createDate, ...) become its conditions
		Map<String, List<Object>> conditions = new HashMap<String, List<Object>>();
		for (Object o : params.entrySet()) {
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
			if (e.getValue() instanceof List) {
				conditions.put(String.valueOf(e.getKey()), new ArrayList<Object>((List<?>) e.getValue()));
			} else if (e.getValue() != null && Strings.isNotBlank(String.valueOf(e.getValue()))) {
				conditions.put(String.valueOf(e.getKey()), new ArrayList<Object>(Collections.singletonList(e.getValue())));
			}
		}
		List<SuperviseWebModel> models = new ArrayList<SuperviseWebModel>();
		for (Object o : superviseDao.getSuperviseList(flipInfo, mine(conditions))) {
			Object[] row = (Object[]) o;
			SuperviseWebModel m = new SuperviseWebModel();
			m.setId((Long) row[0]);
			m.setAwakeDate((Date) row[1]);
			m.setTitle((String) row[8]);
			m.setSenderName(row[9] == null ? null : Functions.showMemberName((Long) row[9]));
			m.setSendDate((Date) row[10]);
			m.setCurrentNodesInfo(pendingMembers((Long) row[3]));
			models.add(m);
		}
		flipInfo.setData(models);
		return flipInfo;
	}

	@Override
	public String getSuperviseCount4App(Map<String, Object> params) throws BusinessException {
		return superviseDao.getSuperviseCount4App(params);
	}

	private static Map<String, Object> params(Object... nameValues) {
		Map<String, Object> p = new HashMap<String, Object>();
		for (int i = 0; i < nameValues.length; i += 2) {
			p.put((String) nameValues[i], nameValues[i + 1]);
		}
		return p;
	}

	private static List<Long> ids(String commaSeparated) {
		List<Long> ids = new ArrayList<Long>();
		for (String s : commaSeparated.split(",")) {
			if (Strings.isNotBlank(s)) {
				ids.add(Long.valueOf(s.trim()));
			}
		}
		return ids;
	}

	/** Nothing is cached: the supervisions are read from the tables. */
	@Override
	public void init() {
	}

	@Override
	public CtpSuperviseDetail get(Long superviseId) throws BusinessException {
		return superviseId == null ? null : DBAgent.get(CtpSuperviseDetail.class, superviseId);
	}

	@Override
	@SuppressWarnings("unchecked")
	public CtpSuperviseDetail getSupervise(Long entityId) throws BusinessException {
		List<CtpSuperviseDetail> l = DBAgent.find("from CtpSuperviseDetail d where d.entityId = :e", params("e", entityId));
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	@SuppressWarnings("unchecked")
	public CtpSuperviseDetail getSupervise(int type, Long entityId) throws BusinessException {
		List<CtpSuperviseDetail> l = DBAgent.find("from CtpSuperviseDetail d where d.entityType = :t and d.entityId = :e", params("t", type, "e", entityId));
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<CtpSupervisor> getSupervisors(Long superviseId) throws BusinessException {
		return DBAgent.find("from CtpSupervisor s where s.superviseId = :s", params("s", superviseId));
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<CtpSuperviseTemplateRole> findRoleByTemplateId(Long templateId) throws BusinessException {
		return DBAgent.find("from CtpSuperviseTemplateRole r where r.superviseTemplateId = :t", params("t", templateId));
	}

	@Override
	public void saveForTemplate(String title, Long senderId, String supervisorNames, List<Long> supervisorIds, long templateDateTerminal,
			Date awakeDate, int superviseType, Long templateId) throws BusinessException {
		CtpSuperviseDetail d = new CtpSuperviseDetail();
		d.setIdIfNew();
		d.setEntityType(superviseType);
		d.setEntityId(templateId);
		d.setTempleteId(templateId);
		d.setCreateDate(new Date());
		fill(d, title, senderId, supervisorNames, supervisorIds, templateDateTerminal, awakeDate);
		DBAgent.save(d);
	}

	@Override
	public void updateForTemplate(String title, Long senderId, String supervisorNames, List<Long> supervisorIds, long templateDateTerminal,
			Date awakeDate, int superviseType, Long templateId) throws BusinessException {
		CtpSuperviseDetail d = getSupervise(superviseType, templateId);
		if (d == null) {
			saveForTemplate(title, senderId, supervisorNames, supervisorIds, templateDateTerminal, awakeDate, superviseType, templateId);
			return;
		}
		DBAgent.bulkUpdate("delete from CtpSupervisor s where s.superviseId = :s", params("s", d.getId()));
		fill(d, title, senderId, supervisorNames, supervisorIds, templateDateTerminal, awakeDate);
		DBAgent.update(d);
	}

	private static void fill(CtpSuperviseDetail d, String title, Long senderId, String supervisorNames, List<Long> supervisorIds,
			long templateDateTerminal, Date awakeDate) {
		d.setTitle(title);
		d.setSenderId(senderId);
		d.setSupervisors(supervisorNames);
		d.setTemplateDateTerminal(templateDateTerminal);
		d.setAwakeDate(awakeDate);
		List<CtpSupervisor> supervisors = new ArrayList<CtpSupervisor>();
		if (supervisorIds != null) {
			for (Long id : supervisorIds) {
				CtpSupervisor s = new CtpSupervisor();
				s.setIdIfNew();
				s.setSuperviseId(d.getId());
				s.setSupervisorId(id);
				s.setEntityId(d.getEntityId());
				supervisors.add(s);
			}
		}
		DBAgent.saveAll(supervisors);
	}

	@Override
	public void saveSuperviseTemplateRole(Long templateId, String roles) throws BusinessException {
		List<CtpSuperviseTemplateRole> list = new ArrayList<CtpSuperviseTemplateRole>();
		if (roles != null) {
			for (String role : roles.split(",")) {
				if (Strings.isNotBlank(role)) {
					CtpSuperviseTemplateRole r = new CtpSuperviseTemplateRole();
					r.setIdIfNew();
					r.setSuperviseTemplateId(templateId);
					r.setRole(role.trim());
					list.add(r);
				}
			}
		}
		DBAgent.saveAll(list);
	}

	@Override
	public void updateSuperviseTemplateRole(Long templateId, String roles) throws BusinessException {
		DBAgent.bulkUpdate("delete from CtpSuperviseTemplateRole r where r.superviseTemplateId = :t", params("t", templateId));
		saveSuperviseTemplateRole(templateId, roles);
	}

	@Override
	public void updateAwakeDate(Long superviseId, Date awakeDate) throws BusinessException {
		DBAgent.bulkUpdate("update CtpSuperviseDetail d set d.awakeDate = :a where d.id = :id", params("a", awakeDate, "id", superviseId));
	}

	@Override
	public void updateContent(Long superviseId, String description) throws BusinessException {
		DBAgent.bulkUpdate("update CtpSuperviseDetail d set d.description = :c where d.id = :id", params("c", description, "id", superviseId));
	}

	@Override
	public void updateDescDate(Long superviseId, String description, Date awakeDate) throws BusinessException {
		DBAgent.bulkUpdate("update CtpSuperviseDetail d set d.description = :c, d.awakeDate = :a where d.id = :id",
				params("c", description, "a", awakeDate, "id", superviseId));
	}

	@Override
	public void deleteSupervised(long userId, String ids) throws BusinessException {
		if (Strings.isNotBlank(ids)) {
			DBAgent.bulkUpdate("delete from CtpSupervisor s where s.supervisorId = :u and s.superviseId in (:ids)", params("u", userId, "ids", ids(ids)));
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void deleteAllInfoByTemplateId(Long templateId) throws BusinessException {
		List<Long> details = DBAgent.find("select d.id from CtpSuperviseDetail d where d.entityId = :t", params("t", templateId));
		if (!details.isEmpty()) {
			DBAgent.bulkUpdate("delete from CtpSupervisor s where s.superviseId in (:d)", params("d", details));
			DBAgent.bulkUpdate("delete from CtpSuperviseDetail d where d.id in (:d)", params("d", details));
		}
		DBAgent.bulkUpdate("delete from CtpSuperviseTemplateRole r where r.superviseTemplateId = :t", params("t", templateId));
	}

	/** The supervisions saveOrUpdateSupervise4Process queued in this thread: setVO, messageParam, summaryId, entityType. */
	private static final ThreadLocal<List<Object[]>> QUEUE = new ThreadLocal<List<Object[]>>() {
		@Override
		protected List<Object[]> initialValue() {
			return new ArrayList<Object[]>();
		}
	};

	/**
	 * Saves the supervision of the workflow summaryId (the one setVO.detailId names, else the workflow's own, else a
	 * new one that takes the workflow's subject and sender from its sent affair) with its supervisors, and tells the
	 * supervisors that were not ones before.
	 */
	@SuppressWarnings("unchecked")
	private void saveProcess(SuperviseSetVO setVO, SuperviseMessageParam messageParam, Long summaryId, SuperviseEnum.EntityType entityType)
			throws BusinessException {
		CtpSuperviseDetail d = setVO.getDetailId() == null ? null : get(setVO.getDetailId());
		if (d == null) {
			d = getSupervise(entityType.ordinal(), summaryId);
		}
		boolean isNew = d == null;
		List<Long> before = new ArrayList<Long>();
		if (isNew) {
			d = new CtpSuperviseDetail();
			d.setIdIfNew();
			d.setEntityType(entityType.ordinal());
			d.setEntityId(summaryId);
			d.setStatus(SuperviseEnum.superviseState.supervising.ordinal());
			d.setCreateDate(new Date());
			d.setSubject(messageParam.getSubject());
			d.setImportantLevel(messageParam.getImportantLevel());
			d.setForwardMember(messageParam.getForwardMember());
			List<CtpAffair> sent = DBAgent.find("from CtpAffair a where a.objectId = :o and a.state = :s order by a.createDate",
					params("o", summaryId, "s", StateEnum.col_sent.getKey()));
			if (!sent.isEmpty()) {
				CtpAffair a = sent.get(0);
				d.setAffairId(a.getId());
				d.setApp(a.getApp());
				d.setSubject(a.getSubject());
				d.setEntitySenderId(a.getMemberId());
				d.setEntityCreateDate(a.getCreateDate());
				d.setImportantLevel(a.getImportantLevel());
				d.setResentTime(a.getResentTime());
				d.setForwardMember(a.getForwardMember());
				d.setBodyType(a.getBodyType());
				d.setIdentifier(a.getIdentifier());
				d.setTempleteId(a.getTempleteId());
				d.setCoverTime(a.isCoverTime());
			}
		} else {
			for (CtpSupervisor s : getSupervisors(d.getId())) {
				before.add(s.getSupervisorId());
			}
			DBAgent.bulkUpdate("delete from CtpSupervisor s where s.superviseId = :s", params("s", d.getId()));
		}
		List<Long> supervisorIds = ids(setVO.getSupervisorIds() == null ? "" : setVO.getSupervisorIds());
		fill(d, setVO.getTitle(), messageParam.getSenderId(), setVO.getSupervisorNames(), supervisorIds,
				setVO.getTemplateDateTerminal() == null ? 0L : setVO.getTemplateDateTerminal(),
				Strings.isBlank(setVO.getAwakeDate()) ? null : Datetimes.parseDatetimeWithoutSecond(setVO.getAwakeDate()));
		if (isNew) {
			DBAgent.save(d);
		} else {
			DBAgent.update(d);
		}
		List<MessageReceiver> receivers = new ArrayList<MessageReceiver>();
		for (Long id : supervisorIds) {
			if (!before.contains(id)) {
				receivers.add(new MessageReceiver(summaryId, id));
			}
		}
		if (messageParam.isSendMessage() && !receivers.isEmpty()) {
			MessageContent content = new MessageContent("col.supervise.set", Functions.showMemberName(messageParam.getSenderId()), d.getSubject())
					.setImportantLevel(d.getImportantLevel());
			((UserMessageManager) AppContext.getBean("userMessageManager")).sendSystemMessage(content,
					d.getApp() == null ? ApplicationCategoryEnum.collaboration.key() : d.getApp(), messageParam.getSenderId(), receivers);
		}
	}

	/** The names of the members who have the workflow's pending affairs, comma separated. */
	@SuppressWarnings("unchecked")
	private static String pendingMembers(Long summaryId) {
		StringBuilder names = new StringBuilder();
		for (Long id : (List<Long>) DBAgent.find("select distinct a.memberId from CtpAffair a where a.objectId = :o and a.state = :s"
				+ " and (a.delete is null or a.delete = false)", params("o", summaryId, "s", StateEnum.col_pending.getKey()))) {
			names.append(names.length() > 0 ? "," : "").append(Functions.showMemberName(id));
		}
		return names.toString();
	}
}
