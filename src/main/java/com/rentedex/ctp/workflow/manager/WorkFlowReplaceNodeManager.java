/*
 * Declares the operations for replacing nodes in workflow templates: finding the templates of the
 * given application categories that need replacement for an old member or department in an
 * account, saving the replacement for a list of template ids, and updating form modification times
 * singly or in batch.
 */
package com.rentedex.ctp.workflow.manager;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.template.vo.CtpTemplateVO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.vo.WorkflowReplaceVO;

import java.util.Date;
import java.util.List;

public interface WorkFlowReplaceNodeManager {
    
    /**
     * 保存替换节点
     * @param tempId
     * @throws BPMException
     */	
    public int saveRepalceNodeList(String tempId, final User user, final List<Long> template, final WorkflowReplaceVO replaceVo) throws BPMException;
    
    /**
     * 查询需要替换的模板列表
     * @param templateCatetory
     * @throws BPMException
     */
    public List<CtpTemplateVO> getNeedRepalceTemplateList(Long oldMemberId, Long oldDepartmentId, Long accountId, WorkflowReplaceVO replaceVo, ApplicationCategoryEnum... templateCatetory) throws BPMException;
    
    /**
     * 更新表单修改时间
     * @param formId
     * @throws BPMException
     */
    public void updateFormModifyTime(Long formId,Date modifyTime) throws BPMException;
    
    /**
     * 批量更新表单修改时间
     * @param formId
     * @throws BPMException
     */
    public void updateFormModifyTime(List<Long> formId,Date modifyTime) throws BPMException;
}
