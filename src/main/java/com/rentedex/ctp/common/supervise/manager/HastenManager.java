/*
 * Service contract for hastening: listing the members who can be hastened, either by affair id or
 * by summary id, and sending hasten requests. Every method declares BusinessException, and member
 * rows come back as string-keyed maps.
 */
package com.rentedex.ctp.common.supervise.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;
import java.util.Map;

public interface HastenManager {

	/**
	 * 根据affairId查询当前会话可用的催办人员
	 */
	public List<Map<String, String>> getReminderMemberList(Long affairId)
			throws BusinessException;

	/**
	 * 催办
	 */
	public String hasten(List<Map<String, String>> parm)
			throws BusinessException;

	/**
	 * 根据summaryId查询当前会话可用的催办人员
	 */
	public List<Map<String, String>> getReminderMemberListBySummaryId(
			Long summaryId) throws BusinessException;
}
