package com.rentedex.ctp.organization.memberleave.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.memberleave.bo.MemberLeaveDetail;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Base of the hand-over items: the organisation manager, the names of handed-over items and the
 * log line of a hand-over.
 */
public abstract class AbstractMemberLeaveClearItem implements MemberLeaveClearItemInterface {

	private static final Log LOG = LogFactory.getLog(AbstractMemberLeaveClearItem.class);

	/** The application log, for items that record their hand-over there (set by Spring). */
	protected AppLogManager appLogManager;

	protected OrgManager getOrgManager() {
		return (OrgManager) AppContext.getBean("orgManager");
	}

	/**
	 * Names of the items of the member whose ids are in authIds: the given properties of each item
	 * (e.g. "title", "content") joined by "-", the items joined by ",".
	 */
	protected String getAuthNames(Long memberId, List<String> authIds, String[] properties) throws BusinessException {
		StringBuilder sb = new StringBuilder();
		for (MemberLeaveDetail item : getItems(memberId)) {
			if (authIds == null || !authIds.contains(item.getId())) {
				continue;
			}
			sb.append(sb.length() > 0 ? "," : "");
			BeanWrapperImpl w = new BeanWrapperImpl(item);
			for (int i = 0; i < properties.length; i++) {
				Object v = w.getPropertyValue(properties[i]);
				sb.append(i > 0 ? "-" : "").append(v == null ? "" : v);
			}
		}
		return sb.toString();
	}

	/** Logs that the items were handed over from one member to the other. */
	protected void saveLog(Long oldMemberId, Long newMemberId, String authNames) throws BusinessException {
		V3xOrgMember from = getOrgManager().getMemberById(oldMemberId);
		V3xOrgMember to = newMemberId == null ? null : getOrgManager().getMemberById(newMemberId);
		LOG.info(getClass().getSimpleName() + ": " + (from == null ? oldMemberId : from.getName()) + " -> "
				+ (to == null ? newMemberId : to.getName()) + ": " + authNames);
	}
}
