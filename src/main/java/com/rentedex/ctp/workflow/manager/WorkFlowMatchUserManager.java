package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.workflow.vo.WorkflowMatchLogVO;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.vo.User;
import java.util.List;
import java.util.Map;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

/**
 * Interface of WorkFlowMatchUserManagerImpl, the implementation the program creates.
 */
public interface WorkFlowMatchUserManager {

    void init();

    List<V3xOrgMember> getUserList(String domain, BPMHumenActivity humenActivity, WorkflowBpmContext context, boolean isUseAdditonUserIds) throws BPMException;

    List<V3xOrgMember> getUserListFormField(WorkflowBpmContext context, BPMHumenActivity activity, BPMActor actor) throws BPMException;

    List<User> getUserListFormField(String matchMesssage, Map<String, Object> formFiledValueMap);

    List<User> getUserListByTypeAndId(String typeAndIds);

    List<V3xOrgMember> getMemberListFormField(String matchMesssage, Map<String, Object> formFiledValueMap);

    OrgManager getProcessOrgManager();

    void setOrgManager(OrgManager processOrgManager);

    /**
     * 缓存手动选人节点的授权过滤检查信息（流程 process 中要手动选人的节点 id 与其参数），以匹配请求的 cacheKey 为键。
     */
    void cacheManualSelectLog(String cacheKey, net.brirozo.bpm.definition.BPMProcess process,
            Map<String, Map<String, Object>> selectPeopleParams) throws com.rentedex.ctp.common.exceptions.BusinessException;

    /**
     * 节点 nodeId 在流程（或匹配的键）key 下记下的匹配日志；没有时为 null。
     */
    WorkflowMatchLogVO getWorkflowMatchLogList(String key, String nodeId);
}
