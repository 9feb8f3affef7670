/*
 * Declares persistence for template approval records, which are looked up mostly through the id of
 * the template they belong to. Methods that return lists take a FlipInfo for paging, and the rest
 * save, merge or bulk-delete records.
 */
package com.rentedex.ctp.common.template.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.TemplateApprovePO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;

public interface TemplateApproveDao {

	/**
	 * 根据模板ID或者和分页信息获取
	 * 
	 * @param templateId
	 * @param fi
	 * @return
	 */
	public List<TemplateApprovePO> getByTemplateID(Long templateId, FlipInfo fi) throws BusinessException;

	public List<TemplateApprovePO> getByTemplateIDS(List<Long> templateId, FlipInfo fi) throws BusinessException;

	public List<TemplateApprovePO> getByOldTemplateID(Long oldTemplateId, FlipInfo fi) throws BusinessException;

	/**
	 * A history template id is matched against the same templateID column as live template ids.
	 * The implementation here returns the newest matching record by modifyDate, or null if there
	 * is none.
	 */
	public TemplateApprovePO getByTemplateHistoryId(Long templateHistoryId) throws BusinessException;

	/**
	 * The implementation here ignores the FlipInfo argument and counts only records whose isDelete
	 * is 0.
	 */
	public Integer getCountByTemplateID(Long templateId, FlipInfo fi) throws BusinessException;

	/**
	 * 根据审批ID获取信息
	 * 
	 * @param id
	 * @return
	 */
	public TemplateApprovePO getById(Long id) throws BusinessException;

	public List saveTemplateApproveList(List<TemplateApprovePO> lists) throws BusinessException;

	public TemplateApprovePO saveTemplateApprove(TemplateApprovePO templateApprovePO) throws BusinessException;

	public void updateTemplateApprove(TemplateApprovePO templateApprovePO) throws BusinessException;

	public void saveOrUpdateTemplateApprove(TemplateApprovePO templateApprovePO) throws BusinessException;

	public void deleteTemplateApproveByHistoryId(Long historyTemplateId) throws BusinessException;

}
