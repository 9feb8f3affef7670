package com.rentedex.ctp.common.affair.manager;

import com.rentedex.apps.agent.po.Agent;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * Every method here declares BusinessException, so callers must catch or rethrow it; the Chinese
 * docs name memberId and agentId in deleteAffairByMemeberIdAndProxyId.
 */
public interface AffairAgentMangager {
    /**
     * 更新人员待办数据的委托人
     * @param oldAgent
     * @param newAgent
     * @throws BusinessException
     */
	public void modifyAffairByAgent(Agent oldAgent,Agent newAgent) throws BusinessException;
	
	/**
	 * 更新人员待办数据的委托人
	 * @param newAgent
	 * @throws BusinessException
	 */
	public void addAffairByAgent(Agent newAgent) throws BusinessException;
	    
	 /**
	  * 删除委托人员待办事项
	  * @param memberId 被委托人id
	  * @param agentId 委托人id
	  * @throws BusinessException
	  */
	public void deleteAffairByMemeberIdAndProxyId(Long memberId,Long agentId) throws BusinessException ;
}
