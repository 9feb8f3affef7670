/*
 * Data-access contract for supervision records: details, supervisors, template roles, receivers
 * and logs, with lookups, counts, paged lists and status updates. Most methods declare the checked
 * BusinessException, so callers must handle it. getSupervise(long), save, saveAllTemplateRoles,
 * saveAllSupervisors and getSupervisors do not declare it. Paged queries take a FlipInfo together
 * with their filter map.
 */
package com.rentedex.ctp.common.supervise.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseDetail;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseTemplateRole;
import com.rentedex.ctp.common.po.supervise.CtpSupervisor;
import com.rentedex.ctp.common.supervise.enums.SuperviseEnum;
import com.rentedex.ctp.common.supervise.po.CtpSuperviseLog;
import com.rentedex.ctp.common.supervise.po.CtpSuperviseReceiver;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface SuperviseDao {
  /**
   * Takes primitive long ids, so a caller passing a null Long gets a NullPointerException on
   * unboxing; the same holds for every primitive parameter in this interface.
   */
  public void deleteSupervisorsBySupervisorIdAndDetailId(long supervisorId, long detailId) throws BusinessException;

  public void deleteSupervisorsByDetailId(long detailId) throws BusinessException;

  public List<CtpSuperviseTemplateRole> findRoleByTemplateId(long templateId) throws BusinessException;

  public void deleteAllTemplateRole(long templateId) throws BusinessException;

  public CtpSuperviseDetail getCurrentUserSupervise(int superviseType, long entityId, long templeteId) throws BusinessException;

  public void saveOrUpdateDetail(CtpSuperviseDetail detail) throws BusinessException;

  public void update(Object o) throws BusinessException;

  public void deleteSupervised(Long detailId) throws BusinessException;

  /**
   * Overloaded with getSupervise(long). This form takes a type code and an entity id, the other
   * takes one id, and only this form declares BusinessException.
   */
  public CtpSuperviseDetail getSupervise(int superviseType,
                                         long entityId) throws BusinessException;

  public CtpSuperviseDetail getSupervise(long detailId);

  public void save(Object o);

  public void saveAllTemplateRoles(List<CtpSuperviseTemplateRole> templeteAuths);

  public void saveAllSupervisors(List<CtpSupervisor> supervisors);

  public void saveCtpSuperviseReceiverAll(List<CtpSuperviseReceiver> superviseReceivers) throws BusinessException;

  public void saveDbLog(long superviseId) throws BusinessException;

  public int getHastenTimes(long superviseId) throws BusinessException;

  public CtpSuperviseDetail getSuperviseDetail(Long id) throws BusinessException;

  public void updateContent(long id, String content) throws BusinessException;
  /**
   * 根据关联模块ID修改督办状态
   * @param moduleId
   */
  public void updateDetailStatusByModuleIdAndType(Long moduleId, SuperviseEnum.superviseState state,
                                                  SuperviseEnum.EntityType type) throws BusinessException;
  /**
   * 获取我的督办  待办更多
   * @param userId
   * @param status
   * @return
   */
  public List<CtpSuperviseDetail> getAllSuperviseDetailListInMySuperviseForPendingMore(long userId, int status) throws BusinessException;
  
  public CtpSuperviseDetail get(long id) throws BusinessException;

  public List<CtpSupervisor> getSupervisors(long id);

  /**
   * Returns a raw List and takes a raw Map, so callers cast the elements themselves. This overload
   * and the typed getLogByDetailId below both take FlipInfo first. A literal null as the second
   * argument matches both, so it must be cast to Map or to Long.
   */
  public List getLogByDetailId(FlipInfo flipInfo, Map params) throws BusinessException;

  public List getLogBySuperviseId(Long detailId) throws BusinessException;

  /**
   * Overloads deleteSupervised(Long) with an extra parameter map, and the number of arguments
   * alone picks the overload.
   */
  public void deleteSupervised(long docId, Map<String, Object> params) throws BusinessException;

  public void deleteSupervisor(Long id) throws BusinessException;

  public void deleteSuperviseDetail(Long id) throws BusinessException;

  public String getReceivers(long superviseDetailId) throws BusinessException;

  public boolean isSupervisor(Long superviseId, Long memberId) throws BusinessException;

  public int getSuperviseListCount(Map<String, List<Object>> params) throws BusinessException;

  /**
   * Filter values arrive as a list of objects per key, the same map type that
   * getSuperviseListCount takes.
   */
  public List<Object> getSuperviseList(FlipInfo flipInfo, Map<String, List<Object>> params) throws BusinessException;

  public void updateEdocStatusBySummaryId(long summaryId) throws BusinessException;

  /**
   * Overloaded with deleteRemindersLog(long). This form takes the supervisor id as an int, unlike
   * the long supervisorId in deleteSupervisorsBySupervisorIdAndDetailId.
   */
  public void deleteRemindersLog(int supervisorId, long detailId) throws BusinessException;

  public void deleteRemindersLog(long detailId) throws BusinessException;

  public void deleteLogBySuperviseId(long detailId) throws BusinessException;

  public void updateSubjectByEntityId(String subject, Long entityId) throws BusinessException;

  public List<CtpSuperviseLog> getLogByDetailId(FlipInfo fi, Long detailId) throws BusinessException;

  public void updateStatus2Cancel(Long supervisee_Id) throws BusinessException;

  public void updateStatusByAffairIds(Integer status, List<Long> affairIds) throws BusinessException;
  
  /**
   * Returns its count as a String rather than as a number.
   */
  public String getSuperviseCount4App(Map<String, Object> conditionMap) throws BusinessException;
}
