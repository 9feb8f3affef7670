package com.rentedex.v3x.guestbook.manager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.v3x.guestbook.domain.LeaveWord;

/**
 * The guestbook messages, stored in v3x_leave_word (LeaveWord.hbm.xml).
 */
public class GuestbookManagerImpl extends BaseHibernateDao<LeaveWord> implements GuestbookManager {

	@Override
	public Long getLeaveWordETagDate() {
		List<?> list = this.find("select max(lw.createTime) from LeaveWord as lw", -1, -1, null);
		if (list.isEmpty() || list.get(0) == null) {
			return null;
		}
		return ((Date) list.get(0)).getTime();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<LeaveWord> getLeaveWords4Space(Long departmentId, int count) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("departmentId", departmentId);
		return this.find("from LeaveWord as lw where lw.departmentId = :departmentId order by lw.createTime desc",
				0, count, params);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<LeaveWord> getLeaveWords4Project(Long projectId, int count, Long phaseId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("projectId", projectId);
		params.put("phaseId", phaseId);
		return this.find("from LeaveWord as lw where lw.departmentId = :projectId and lw.phaseId = :phaseId"
				+ " order by lw.createTime desc", 0, count, params);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<LeaveWord> getReplyLeaveWord(Long leaveWordId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("replyId", leaveWordId);
		return this.find("from LeaveWord as lw where lw.replyId = :replyId order by lw.createTime", -1, -1, params);
	}
}
