/*
 * Supplies an AbstractHumenNodeMatch subclass of type "edocext" that answers every query with
 * fixed data. getData returns one select-people entry, getMatchedUsers returns the single member
 * found by login name "m2", and the timestamp and org-VO lookups return null. The OrgManager must
 * be injected through setOrgManager before getMatchedUsers is called, because that method uses it
 * without a null check.
 */
package com.rentedex.ctp.workflow.wapi;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.selectpeople.bo.SelectPeopleObject;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TestAbstractHumenNodeMatch extends AbstractHumenNodeMatch {
	public String getType() {
		return "edocext";
	}

	public String getName() {
		return "公文扩展x";
	}

	private OrgManager orgManager;

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public Date getLastModifyTimestamp(Long memberId) throws BusinessException {
		return null;
	}

	/**
	 * Ignores all three arguments, and each call builds a new one-element list, so a caller can
	 * change the list it gets without affecting later calls.
	 */
	public List<SelectPeopleObject> getData(Long memberId, Long accountId,
			String extParameters) throws BusinessException {
		SelectPeopleObject s = new SelectPeopleObject();
		s.setK("1212");
		s.setN("注释人");
		List<SelectPeopleObject> list = new ArrayList<SelectPeopleObject>();
		list.add(s);
		return list;
	}

        public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId, Map<String, Object> matchContext)
			throws BusinessException {
		WorkflowNodeUsersMatchResult result=new WorkflowNodeUsersMatchResult();
		List<V3xOrgMember> members=new ArrayList<V3xOrgMember>();
		// Neither partyId nor matchContext is consulted, and whatever the lookup returns is added
		// to the list as is.
		V3xOrgMember member=orgManager.getMemberByLoginName("m2");
		members.add(member);
		result.setMembers(members);
		return result;
	}

    /**
     * 部门、角色兼职的匹配，此实现不做匹配
     * @param preNodeType 前节点类型
     * @param partyId 参与者id
     * @param formDataMap 表单数据
     * @param baseMasterId 流程启动人所在单位
     * @return null
     */
    @Override
    public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType, String partyId, Map<String, Object> formDataMap, String baseMasterId) {
        return null;
    }
}
