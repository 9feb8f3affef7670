/*
 * Moves an organization member to another unit, department, post and level as a workflow
 * super-node step. executeAction looks up the two org managers in the application context and
 * reads the target ids from the map stored under CTP_FORM_DATA in params. It then updates the
 * member and reports success or failure in the response. Confirming repeats the move, and
 * cancelling does nothing.
 */
package com.rentedex.ctp.workflow.devnode;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.workflow.supernode.BaseSuperNodeAction;
import com.rentedex.ctp.workflow.supernode.SuperNodeResponse;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MoveMemberNodeAction extends BaseSuperNodeAction {

    private static final Log logger = LogFactory.getLog(MoveMemberNodeAction.class);

    /**
     * Cancelling neither logs nor reverts a move already made.
     */
    @Override
    public void cancelAction(String token, String activityId, Map<String, Object> params) {

    }

    @Override
    public SuperNodeResponse confirmAction(String token, String activityId, Map<String, Object> params) {
        return this.executeAction(token, activityId, params);
    }

    @Override
    public SuperNodeResponse executeAction(String token, String activityId, Map<String, Object> params) {
        SuperNodeResponse response = new SuperNodeResponse();
        OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
        OrgManagerDirect orgManagerDirect = (OrgManagerDirect)AppContext.getBean("orgManagerDirect");
        //获取表单（主表、明细表）数据，从而得到执行本次超级节点操作所需的参数
        Map<String, Object> data = this.getFormData(params);
        try {
            //调动人员
            V3xOrgMember member = orgManager.getMemberById(Long.parseLong(data.get("调出人员").toString()));
            member.setOrgAccountId(Long.parseLong(data.get("调往单位").toString()));
            member.setOrgDepartmentId(Long.parseLong(data.get("调往部门").toString()));
            member.setOrgPostId(Long.parseLong(data.get("岗位").toString()));
            member.setOrgLevelId(Long.parseLong(data.get("职务级别").toString()));
            orgManagerDirect.updateMember(member);

            response.setDataId(String.valueOf(UUID.randomUUID().getMostSignificantBits()));
            response.setReturnCode(1);
            response.setReturnMsg("跨单位调动人员节点处理成功");
        } catch (Throwable e) {
            // Failures are logged at info level, and the returned message carries no cause, so the
            // exception is only visible in the log.
            logger.info("跨单位调动人员失败", e);
            response.setReturnCode(0);
            response.setReturnMsg("跨单位调动人员节点处理失败");
        }
        return response;
    }

    /**
     * Unchecked cast; returns null when the key is absent, which makes the first data.get in
     * executeAction throw inside the try.
     */
    private Map getFormData(Map<String, Object> params) {
        return (Map) params.get("CTP_FORM_DATA");
    }

    @Override
    public String getNodeId() {
        return "dev_node_move";
    }

    @Override
    public String getNodeName() {
        return "跨单位调动人员";
    }

    @Override
    public int getOrder() {
        return 4;
    }
}
