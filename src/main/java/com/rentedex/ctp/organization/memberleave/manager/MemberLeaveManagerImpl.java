package com.rentedex.ctp.organization.memberleave.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.memberleave.bo.MemberLeaveDetail;
import com.rentedex.ctp.organization.memberleave.bo.MemberLeavePending;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Hand-over of a leaving member's work (Spring bean memberLeaveManager): the kinds of work are the
 * MemberLeaveClearItemInterface beans, each known by its class's simple name.
 */
public class MemberLeaveManagerImpl implements MemberLeaveManager {

	protected Collection<MemberLeaveClearItemInterface> getClearItems() {
		return AppContext.getBeansOfType(MemberLeaveClearItemInterface.class).values();
	}

	/** For each kind of work, how many items the member still holds. */
	public List<MemberLeavePending> getMemberLeavePending(Long memberId) throws BusinessException {
		List<MemberLeavePending> result = new ArrayList<MemberLeavePending>();
		for (MemberLeaveClearItemInterface item : getClearItems()) {
			result.add(new MemberLeavePending(item.getClass().getSimpleName(), item.getItems(memberId).size()));
		}
		return result;
	}

	/** Hands all items of each kind named in agents (kind -> member id) over to that member. */
	public void save4LeaveFromTrigger(Long memberId, Map<String, Long> agents) throws BusinessException {
		for (MemberLeaveClearItemInterface item : getClearItems()) {
			Long agent = agents.get(item.getClass().getSimpleName());
			if (agent == null) {
				continue;
			}
			List<String> ids = new ArrayList<String>();
			for (MemberLeaveDetail d : item.getItems(memberId)) {
				ids.add(d.getId());
			}
			if (!ids.isEmpty()) {
				item.updateAuthority(memberId, agent, ids);
			}
		}
	}

	/** One application log row: the items of a category (names) handed from the old to the new member. */
	public void saveLog(Long oldMemberId, Long newMemberId, String names, String category) throws BusinessException {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember from = orgManager.getMemberById(oldMemberId);
		V3xOrgMember to = orgManager.getMemberById(newMemberId);
		((AppLogManager) AppContext.getBean("appLogManager")).insertLog(AppContext.getCurrentUser(), AppLogAction.Organization_MemberLeave,
				from == null ? String.valueOf(oldMemberId) : from.getName(), to == null ? String.valueOf(newMemberId) : to.getName(), category, names);
	}
}
