/*
 * Declares the service contract for template approval: saving, updating and fetching
 * TemplateApprovePO records, listing approvals with FlipInfo paging, and several workflow
 * operations whose inputs and outputs are loose string-keyed maps, so the expected keys are set by
 * the implementation.
 */
package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.TemplateApprovePO;
import com.rentedex.ctp.common.template.po.ApproveRecordsPO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface TemplateApproveManager {

	/**
	 * Takes approval records and returns an untyped List.
	 */
	public List saveTemplateApproveList(List<ApproveRecordsPO> approves) throws BusinessException;
	/**
	 * The template id is passed as a String here, unlike the Long ids used elsewhere in this
	 * interface.
	 */
	public List getCtpTemplateHistoryByTemplateId(String templateId) throws BusinessException;

	 public TemplateApprovePO saveTemplateApprove(TemplateApprovePO templateApprove) throws BusinessException;
	 public void saveOrUpdateTemplateApprove(TemplateApprovePO templateApprove) throws BusinessException;

	 public void updateTemplateApprove(TemplateApprovePO templateApprove) throws BusinessException;
	 
	 public Map<String,Object> approveWorkFlowInfo(Map<String,Object> params);

	 public Map<String,Object> dealWithApproveWorkFlowInfo(Map<String,Object> params);
	 
	 public Map<String,Object> directRelease(Map<String,String> params);
	 
	 public Map<String,Object> findProcessedWorkFlowApprove(Map<String,String> params);
	 
	 public Map<String,Object> findUntreatedWorkFlowApprove(Map<String,String> params);
	 
	 /**
	  * Takes paging state in a FlipInfo plus string filters and returns a FlipInfo.
	  */
	 public FlipInfo findTemplateApproveWorkFlow(FlipInfo flipInfo,Map<String,String> params);

	 public TemplateApprovePO getTemplateApproveWorkFlow(Long approveId);
	 
	 public TemplateApprovePO getById(Long id) throws BusinessException;

	 public Map<String,Object> modifyTemplateApproveWorkFlow(Map<String,String> params) throws BusinessException;
	 
	 public int updateTemplateByParam(Map<String, Object> sqlParam) throws BusinessException;
	 
	 public CtpAffair updateAffairHaveRead(Long subObjectId);

	 public Map<String, String> getFormAffairByApproveId(Long approveId);

	 public void deleteTemplateApproveByHistoryId(Long historyId) throws BusinessException;
}
