package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPrincipal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapperImpl;

/**
 * Administration of external members (Spring bean memberManager): members that are not internal
 * staff of the account.
 */
public class MemberManagerImpl implements MemberManager {

	private OrgManager orgManager;
	private OrgManagerDirect orgManagerDirect;

	private static final List<String> EXT_MEMBER_FIELDS = Arrays.asList("name", "code", "orgDepartmentId", "orgPostId", "orgLevelId", "sortId",
			"description", "telNumber", "emailAddress", "gender", "birthday", "hiredate", "officeNum", "address", "postAddress",
			"postalcode", "location", "weixin", "weibo");

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setOrgManagerDirect(OrgManagerDirect orgManagerDirect) {
		this.orgManagerDirect = orgManagerDirect;
	}

	/**
	 * Creates an external member of the account from the member properties in data (name, code,
	 * orgDepartmentId, ...; not its state, type or admin flags); loginName and password give its login, the initial password when none.
	 */
	public Object createExtMember(String accountId, Map data) throws BusinessException {
		V3xOrgMember m = new V3xOrgMember();
		BeanWrapperImpl w = new BeanWrapperImpl(m);
		for (Object key : data.keySet()) {
			String k = key.toString();
			if (EXT_MEMBER_FIELDS.contains(k) && w.isWritableProperty(k) && !"id".equals(k) && !"v3xOrgPrincipal".equals(k)) {
				w.setPropertyValue(k, data.get(key));
			}
		}
		m.setOrgAccountId(Long.valueOf(accountId));
		m.setIsInternal(false);
		if (data.get("loginName") != null) {
			Object pwd = data.get("password");
			m.setV3xOrgPrincipal(new V3xOrgPrincipal(null, data.get("loginName").toString(), pwd == null ? orgManager.getInitPWD() : pwd.toString()));
		}
		OrganizationMessage msg = orgManagerDirect.addMember(m);
		if (!msg.isSuccess()) {
			return msg;
		}
		return m.getId();
	}

	public Object deleteMembers(Long[] ids) throws BusinessException {
		List<Long> list = new ArrayList<Long>(Arrays.asList(ids));
		return orgManagerDirect.deleteMembers(list);
	}
}
