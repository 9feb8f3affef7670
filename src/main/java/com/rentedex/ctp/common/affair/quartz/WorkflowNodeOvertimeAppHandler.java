package com.rentedex.ctp.common.affair.quartz;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;

import java.util.Map;

/**
 * Only getAppEnum must be implemented. The other three hooks are empty by default, so a subclass
 * overrides only the steps its application needs.
 */
public abstract class WorkflowNodeOvertimeAppHandler extends BaseHibernateDao{
    
    /**
     * 获取类型
     * @return
     * @throws BusinessException
     */
    public abstract ApplicationCategoryEnum getAppEnum() throws BusinessException;
    
    /**
     * 流程处理超时的后续处理，如果有特别处理在这里处理
     * @param affairId
     * @param isAdvanceRemind
     * @param hasExecuteActivity
     * @throws BusinessException
     */
    public void transOverTimeProcessing(Long affairId,Long isAdvanceRemind,String hasExecuteActivity) throws BusinessException{
        
    }
    
    /**
     * 处理周期性待办的后续工作
     * @param affairId
     * @param commentId
     * @param _policyName
     * @param parameters
     * @throws BusinessException
     */
    public void transRepeatAffairProcessing(Long affairId,String commentId,String _policyName,Map<String, String> parameters) throws BusinessException {
        
    }
    
    /**
     * 更新事项的affair状态
     * @param affair
     * @param forwardMember
     */
    public void updateAffairState4RepeatAffair(CtpAffair affair,String forwardMember) {
        
    }
}
