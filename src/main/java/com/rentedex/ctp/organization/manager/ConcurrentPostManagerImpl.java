package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.OrgConstants.RelationshipType;
import com.rentedex.ctp.organization.bo.V3xOrgRelationship;
import com.rentedex.ctp.organization.dao.OrgDao;
import com.rentedex.ctp.organization.event.AddConCurrentPostEvent;
import com.rentedex.ctp.organization.event.DeleteConCurrentPostEvent;
import com.rentedex.ctp.organization.po.OrgMember;
import com.rentedex.ctp.organization.po.OrgRelationship;
import com.rentedex.ctp.util.FlipInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Concurrent posts (Spring bean conPostManager): Member_Post relations of type Concurrent, a
 * member holding a post in another account. The maps read and written carry memberId,
 * orgAccountId (the account of the post), orgDepartmentId, orgPostId and orgLevelId.
 */
public class ConcurrentPostManagerImpl implements ConcurrentPostManager {

	private OrgDao orgDao;

	public void setOrgDao(OrgDao orgDao) {
		this.orgDao = orgDao;
	}

	private static Long longOf(Object o) {
		return o == null || o.toString().trim().length() == 0 ? null : Long.valueOf(o.toString().trim());
	}

	private List<OrgRelationship> concurrentPosts() {
		List<OrgRelationship> result = new ArrayList<OrgRelationship>();
		for (OrgRelationship r : orgDao.getOrgRelationshipPOs(RelationshipType.Member_Post.name(), null, null, null)) {
			if (OrgConstants.MemberPostType.Concurrent.name().equals(r.getObjective5Id())) {
				result.add(r);
			}
		}
		return result;
	}

	private HashMap<String, Object> toMap(OrgRelationship r) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("id", r.getId());
		m.put("memberId", r.getSourceId());
		m.put("orgAccountId", r.getOrgAccountId());
		m.put("orgDepartmentId", r.getObjective0Id());
		m.put("orgPostId", r.getObjective1Id());
		m.put("orgLevelId", r.getObjective2Id());
		OrgMember member = orgDao.get(OrgMember.class, r.getSourceId());
		m.put("memberName", member == null ? null : member.getName());
		m.put("memberAccountId", member == null ? null : member.getOrgAccountId());
		return m;
	}

	/** 0: all, 1: posts of members of the current account held elsewhere, 2: posts held in the current account. */
	private FlipInfo list(FlipInfo flipInfo, int which) {
		Long current = which == 0 ? null : AppContext.currentAccountId();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (OrgRelationship r : concurrentPosts()) {
			HashMap<String, Object> m = toMap(r);
			if (which == 0 || (which == 1 && current.equals(m.get("memberAccountId"))) || (which == 2 && current.equals(r.getOrgAccountId()))) {
				rows.add(m);
			}
		}
		FlipInfo result = flipInfo == null ? new FlipInfo() : flipInfo;
		result.setTotal(rows.size());
		result.setData(rows);
		return result;
	}

	public FlipInfo list4Manager(FlipInfo flipInfo, Map params) throws BusinessException {
		return list(flipInfo, 0);
	}

	public FlipInfo list4out(FlipInfo flipInfo, Map params) throws BusinessException {
		return list(flipInfo, 1);
	}

	public FlipInfo list4in(FlipInfo flipInfo, Map params) throws BusinessException {
		return list(flipInfo, 2);
	}

	public HashMap viewOne(Long id) throws BusinessException {
		OrgRelationship r = orgDao.get(OrgRelationship.class, id);
		return r == null ? new HashMap() : toMap(r);
	}

	public void createOne(Map data) throws BusinessException {
		V3xOrgRelationship r = new V3xOrgRelationship();
		r.setKey(RelationshipType.Member_Post.name());
		r.setObjective5Id(OrgConstants.MemberPostType.Concurrent.name());
		r.setSortId(0L);
		fill(r, data);
		List<OrgRelationship> rels = new ArrayList<OrgRelationship>();
		OrgRelationship po = r.toPO();
		rels.add(po);
		orgDao.insertOrgRelationship(rels);
		AddConCurrentPostEvent event = new AddConCurrentPostEvent(this);
		event.setRel(new V3xOrgRelationship(po));
		EventDispatcher.fireEvent(event);
	}

	public void updateOne(Map data) throws BusinessException {
		OrgRelationship po = orgDao.get(OrgRelationship.class, longOf(data.get("id")));
		if (po == null) {
			throw new BusinessException("MessageStatus.NOT_EXIST");
		}
		V3xOrgRelationship r = new V3xOrgRelationship(po);
		fill(r, data);
		orgDao.update(r.toPO());
	}

	private static void fill(V3xOrgRelationship r, Map data) {
		r.setSourceId(longOf(data.get("memberId")));
		r.setOrgAccountId(longOf(data.get("orgAccountId")));
		r.setObjective0Id(longOf(data.get("orgDepartmentId")));
		r.setObjective1Id(longOf(data.get("orgPostId")));
		r.setObjective2Id(longOf(data.get("orgLevelId")));
	}

	public void delConPosts(Long[] ids) throws BusinessException {
		for (Long id : ids) {
			OrgRelationship po = orgDao.get(OrgRelationship.class, id);
			if (po != null) {
				orgDao.delete(po);
				DeleteConCurrentPostEvent event = new DeleteConCurrentPostEvent(this);
				event.setRel(new V3xOrgRelationship(po));
				EventDispatcher.fireEvent(event);
			}
		}
	}
}
