package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgVisitor;
import com.rentedex.ctp.organization.dao.OrgDao;
import com.rentedex.ctp.organization.po.OrgVisitor;

import org.springframework.beans.BeanUtils;

/**
 * Visitors in ORG_VISITOR (Spring bean visitorManagerDirect); a mobile number is unique in a unit.
 */
public class VisitorManagerDirectImpl implements VisitorManagerDirect {

	private OrgDao orgDao;

	public void setOrgDao(OrgDao orgDao) {
		this.orgDao = orgDao;
	}

	public OrganizationMessage addVisitor(V3xOrgVisitor visitor) throws BusinessException {
		return save(visitor, true);
	}

	public OrganizationMessage updateVisitor(V3xOrgVisitor visitor) throws BusinessException {
		return save(visitor, false);
	}

	private OrganizationMessage save(V3xOrgVisitor visitor, boolean isNew) throws BusinessException {
		OrganizationMessage msg = new OrganizationMessage();
		for (OrgVisitor other : orgDao.find(OrgVisitor.class, "orgAccountId", visitor.getOrgAccountId(), "mobile", visitor.getMobile())) {
			if (!other.getId().equals(visitor.getId())) {
				msg.addErrorMsg(visitor, OrganizationMessage.MessageStatus.REPEAT_NAME);
				return msg;
			}
		}
		visitor.setIdIfNew();
		OrgVisitor po = new OrgVisitor();
		BeanUtils.copyProperties(visitor, po);
		if (isNew) {
			orgDao.save(po);
		} else {
			orgDao.update(po);
		}
		msg.addSuccessMsg(visitor);
		return msg;
	}
}
