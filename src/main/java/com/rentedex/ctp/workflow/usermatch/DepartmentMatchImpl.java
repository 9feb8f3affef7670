/*
 * Node-user matcher for departments, covering the Department and BusinessDepartment type ids.
 * getMatchedUsers reads an includeChild flag from the match context and asks the injected
 * OrgManager for the member-post records of the department whose numeric id is the party id. It
 * then resolves each record to its member, one call at a time, to build the name list for the
 * localized message. The result carries the member posts; the resolved members feed only the
 * message. A Throwable, such as a missing flag or a non-numeric id, yields a result with only the
 * error message and type name.
 */
package com.rentedex.ctp.workflow.usermatch;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;
import com.rentedex.ctp.workflow.wapi.HumenNodeMatchAbstract;
import com.rentedex.ctp.workflow.wapi.WorkflowNodeUsersMatchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DepartmentMatchImpl extends HumenNodeMatchAbstract {
    public static final Logger log = Logger.getLogger(DepartmentMatchImpl.class);

    private OrgManager orgManager;

    public DepartmentMatchImpl() {

    }

    public String getCatagory() {
        return "default";
    }

    public String getTypeId() {
        return "Department,BusinessDepartment";
    }

    public String getTypeName() {
        // The localized type name appears in both the success and the error message.
        return ResourceUtil.getString("group.control.accountDept");
    }

    public int getOrder() {
        return 0;
    }

    /**
     * previous condition
     */
    public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType, String preNodeId,
            Map<String, Object> formDataMap, String baseMasterId) {
        WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
        vo.setId(preNodeId);
        // The whole preNodeId is taken as the department id, with no split at an underscore.
        vo.setType(OrgConstants.ORGENT_TYPE.Department);

        return vo;
    }

    /* 得到人员列表。 */
    public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId,
            Map<String, Object> matchContext) throws BusinessException {

        try {
            // The context must hold a Boolean under includeChild. A missing entry fails on
            // unboxing and a value of another type fails on the cast, and the catch turns either
            // into an error result.
            boolean isIncludeChild = (Boolean) matchContext.get("includeChild");

            // The second argument is the negation of includeChild: includeChild true passes false,
            // and false passes true. partyId must parse as a long, otherwise NumberFormatException
            // leads to the error result.
            List<MemberPost> memberPosts = orgManager.getMemberPostByDepartment(
                    Long.parseLong(partyId), !isIncludeChild);
            WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
            // The result receives the post records, not the member list built below.
            result.setMemberPosts(memberPosts);

            List<V3xOrgMember> members = new ArrayList<V3xOrgMember>();
            // With no posts, the loop is skipped and the message lists no names.
            if (Strings.isNotEmpty(memberPosts)) {
                for (MemberPost memberPost : memberPosts) {
                    // One lookup per post. A member holding several posts in the department is
                    // added once per post, so a name can appear more than once in the message.
                    V3xOrgMember member = orgManager.getMemberById(memberPost.getMemberId());
                    members.add(member);
                }
            }
            String matchMsg = ResourceUtil.getString("workflow.match.log.matchRet",
                    WorkflowUtil.getMemberNames(members), getTypeName());
            result.setMatchRuleMsg(matchMsg);
            result.setNodeOrgType(getTypeName());
            return result;
        }
        catch (Throwable e) {
            // A fresh result is returned on failure, so the member posts set in the try are not
            // carried over.
            WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
            String matchMsg = ResourceUtil.getString("workflow.match.log.matchError", e.getMessage(),
                    getTypeName());
            result.setMatchRuleMsg(matchMsg);
            result.setNodeOrgType(getTypeName());
            log.error(matchMsg, e);
            return result;
        }
    }

    public OrgManager getOrgManager() {
        return orgManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }
}
