package com.rentedex.ctp.organization.principal;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPrincipal;
import com.rentedex.ctp.organization.dao.OrgDao;
import com.rentedex.ctp.organization.po.OrgPrincipal;
import com.rentedex.ctp.util.UUIDLong;

import java.util.List;

/**
 * Login names and passwords of members, in ORG_PRINCIPAL (Spring bean principalManager).
 */
public class PrincipalManagerImpl implements PrincipalManager {

	private OrgDao orgDao;

	public void setOrgDao(OrgDao orgDao) {
		this.orgDao = orgDao;
	}

	public boolean isExist(String loginName) throws BusinessException {
		return !orgDao.find(OrgPrincipal.class, "loginName", loginName).isEmpty();
	}

	/** Sets login name and password of the member; a login name of another member is refused. */
	public OrganizationMessage update(V3xOrgPrincipal principal) throws BusinessException {
		OrganizationMessage msg = new OrganizationMessage();
		V3xOrgMember member = new V3xOrgMember();
		member.setId(principal.getMemberId());
		for (OrgPrincipal other : orgDao.find(OrgPrincipal.class, "loginName", principal.getLoginName())) {
			if (!other.getMemberId().equals(principal.getMemberId())) {
				msg.addErrorMsg(member, OrganizationMessage.MessageStatus.REPEAT_LOGIN_NAME);
				return msg;
			}
		}
		List<OrgPrincipal> own = orgDao.find(OrgPrincipal.class, "memberId", principal.getMemberId());
		OrgPrincipal po = own.isEmpty() ? new OrgPrincipal() : own.get(0);
		po.setMemberId(principal.getMemberId());
		po.setLoginName(principal.getLoginName());
		if (principal.getPassword() != null) {
			po.setCredentialValue(principal.getPassword());
		}
		if (po.getId() == null) {
			po.setId(UUIDLong.longUUID());
			orgDao.save(po);
		} else {
			orgDao.update(po);
		}
		msg.addSuccessMsg(member);
		return msg;
	}
}
