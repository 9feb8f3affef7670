package com.rentedex.ctp.common.supervise.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseDetail;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseTemplateRole;
import com.rentedex.ctp.common.po.supervise.CtpSupervisor;
import com.rentedex.ctp.common.supervise.enums.SuperviseEnum;
import com.rentedex.ctp.common.supervise.vo.SuperviseMessageParam;
import com.rentedex.ctp.common.supervise.vo.SuperviseSetVO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Supervisions: who follows a running workflow (or the workflows of a template) until a date,
 * urging its handlers.
 */
public interface SuperviseManager {

	/** Loads what the supervisions need at start (their reminders). */
	public void init();

	public CtpSuperviseDetail get(Long superviseId) throws BusinessException;

	/** The supervision of the object (summary or template) entityId. */
	public CtpSuperviseDetail getSupervise(Long entityId) throws BusinessException;

	/** The supervision of the kind type (SuperviseEnum.superviseType ordinal) on entityId. */
	public CtpSuperviseDetail getSupervise(int type, Long entityId) throws BusinessException;

	public List<CtpSupervisor> getSupervisors(Long superviseId) throws BusinessException;

	/** The roles that supervise the workflows of the template. */
	public List<CtpSuperviseTemplateRole> findRoleByTemplateId(Long templateId) throws BusinessException;

	/** The urging log of the supervision of the summary. */
	public List getLogBySummaryId(Long summaryId) throws BusinessException;

	/**
	 * The supervision a new workflow of the template gets (the template's settings for the sender
	 * startMemberId), or the one the workflow moduleId has.
	 */
	public SuperviseSetVO parseProcessSupervise(Long moduleId, Long templateId, Long startMemberId, SuperviseEnum.EntityType entityType)
			throws BusinessException;

	/** Saves the supervision set on the workflow summaryId and tells the supervisors. */
	public void saveOrUpdateSupervise4Process(SuperviseSetVO setVO, SuperviseMessageParam messageParam, Long summaryId,
			SuperviseEnum.EntityType entityType) throws BusinessException;

	/** Saves at once the supervisions that saveOrUpdateSupervise4Process queued in this thread. */
	public void saveOrUpdateSupervise4ProcessImmediate() throws BusinessException;

	/** Sets the supervision of a template (supervisors, their ids, the deadline in days). */
	public void saveForTemplate(String title, Long senderId, String supervisorNames, List<Long> supervisorIds, long templateDateTerminal,
			Date awakeDate, int superviseType, Long templateId) throws BusinessException;

	public void updateForTemplate(String title, Long senderId, String supervisorNames, List<Long> supervisorIds, long templateDateTerminal,
			Date awakeDate, int superviseType, Long templateId) throws BusinessException;

	/** Sets the roles (comma separated) that supervise the workflows of the template. */
	public void saveSuperviseTemplateRole(Long templateId, String roles) throws BusinessException;

	public void updateSuperviseTemplateRole(Long templateId, String roles) throws BusinessException;

	public void updateAwakeDate(Long superviseId, Date awakeDate) throws BusinessException;

	public void updateContent(Long superviseId, String description) throws BusinessException;

	public void updateDescDate(Long superviseId, String description, Date awakeDate) throws BusinessException;

	/** Removes the supervisions (ids, comma separated) from the list of the supervisor userId. */
	public void deleteSupervised(long userId, String ids) throws BusinessException;

	/** Deletes the supervision, its supervisors and log, and tells the supervisors. */
	public void deleteSuperviseAllAndSendMsgById(Long superviseId, Long summaryId, SuperviseMessageParam messageParam) throws BusinessException;

	public void deleteAllInfoByTemplateId(Long templateId) throws BusinessException;

	/** Fills flipInfo with a page of the current user's supervisions matching conditions. */
	public FlipInfo getSuperviseList4Portal(FlipInfo flipInfo, Map<String, List<Object>> conditions) throws BusinessException;

	public int getSuperviseListCount(Map<String, List<Object>> conditions) throws BusinessException;

	/** A page of the collaboration supervisions matching params (workflow management). */
	public FlipInfo getAllSuperviseList4Col(FlipInfo flipInfo, Map params) throws BusinessException;

	/** How many supervisions the current user has (params: entityType ...). */
	public String getSuperviseCount4App(Map<String, Object> params) throws BusinessException;
}
