/*
 * Declares the contract for reading, searching, saving, updating and deleting report designs,
 * together with their authorization records, ownership changes and template bindings, keyed mostly
 * by design id and often by a member id. A ReportDesign obtained here is the input that
 * getQueryDesignBean, getStatsDesignBean and getMultstatsDesignBean turn into the bean types that
 * QueryManager and MultstatsManager accept. Most operations declare BusinessException, but several
 * list-based save, update and find methods declare no checked exception, so callers cannot rely on
 * a uniform failure path.
 */
package com.rentedex.ctp.report.engine.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bo.ReportAccessPrivilege;
import com.rentedex.ctp.report.engine.api.interfaces.ChangeOwnerHandler;
import com.rentedex.ctp.report.engine.api.interfaces.CustomEnumHandler;
import com.rentedex.ctp.report.engine.bean.MultStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.QueryDesignBean;
import com.rentedex.ctp.report.engine.bean.StatsDesignBean;
import com.rentedex.ctp.report.engine.po.ReportAuthInfo;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface DesignManager {

  ReportDesign getReportDesign(Long designId) throws BusinessException;

  /**
   * Takes a member id as well as a design id, unlike getReportDesign, so the lookup is tied to
   * that member; checkAuth and findAuthReportDesignIds take the same member id.
   */
  ReportDesign getReportDesignByAuth(Long memberId, Long designId) throws BusinessException;

  List<Long> findAuthReportDesignIds(Long memberId) throws BusinessException;

  boolean checkAuth(Long memberId, Long designId) throws BusinessException;

  @Nonnull
  List<ReportDesign> findReportDesign(List<Long> ids) throws BusinessException;

  List<ReportDesign> find(Long memberId, Map<String, Object> params) throws BusinessException;

  /**
   * Same params map as the overload below, plus a FlipInfo argument.
   */
  List<ReportDesign> findDesign(Map<String, Object> params, FlipInfo fi) throws BusinessException;

  List<ReportDesign> findDesign(Map<String, Object> params) throws BusinessException;

  /**
   * rptSource and rptType must be non-null, but rptKinds is a nullable varargs, so callers may
   * pass no kinds, several kinds or a null array, and an implementation must accept all three.
   */
  @Nonnull
  List<ReportDesign> findDesignByType(@Nonnull String rptSource, @Nonnull String rptType, @Nullable String... rptKinds) throws BusinessException;

  @Nonnull
  List<ReportDesign> findReportDesignByMember(Long memberId, Map<String, Object> params) throws BusinessException;

  @Nonnull
  List<ReportDesign> findReportDesignByName(String name, Map<String, Object> params) throws BusinessException;

  @Nonnull
  List<ReportAuthInfo> findReportAuthInfoByDesignId(Long designId) throws BusinessException;

  /**
   * Returns the auth info for one design as a single String, while findReportAuthInfoByDesignId
   * returns it as ReportAuthInfo records.
   */
  String getReportDesignAuthInfo(Long designId) throws BusinessException;

  void saveDesignAuths(List<ReportAuthInfo> auths) throws BusinessException;

  void saveReportDesigns(List<ReportDesign> designs);

  void saveReportDesign(ReportDesign design, String creatorId) throws BusinessException;

  void update(List<ReportDesign> designs);

  void updateReportDesign(Long reportId, Map<String,Object> values, String operatorId) throws BusinessException;

  /**
   * Two delete overloads: one takes a list of design ids, the other a source string with a source
   * id.
   */
  void deleteReportDesign(List<Long> reportIds) throws BusinessException;

  void deleteReportDesign(String rptSource, Long rptSourceId) throws BusinessException;

  void deleteDesignAuths(List<Long> designids) throws BusinessException;

  List<CustomEnumHandler.ReportEnum> findEnums4Rest(Map<String,Object> reportCustomEnums) throws BusinessException;

  List<ReportAuthInfo> findDesignAuth(List<Long> designIds);

  QueryDesignBean getQueryDesignBean(ReportDesign design) throws BusinessException;

  StatsDesignBean getStatsDesignBean(ReportDesign design) throws BusinessException;

  MultStatsDesignBean getMultstatsDesignBean(ReportDesign design) throws BusinessException;

  /**
   * The caller supplies both the ChangeParams and the ChangeOwnerHandler that receives them.
   */
  void changeOwner(ChangeOwnerHandler.ChangeParams changeParams, ChangeOwnerHandler changeHandler) throws BusinessException;

  //变更全局报表的归属人
  void changeOwner4GlobalReport(List<Long> reportDesignIdList, Long currentOwnerId, Long targetOwnerId) throws BusinessException;

  /**
   * 获取多数据源的报表验证所有源是否可用
   * @param reportDesign 报表设计信息
   * @return 验证结果
   */
  Map<String, Object> hasAllDataSource(ReportDesign reportDesign);

  void addAccessControl(ReportAccessPrivilege privilege)throws BusinessException;

  /**
   * 绑定打印模板
   * @param designId
   */
  void bindTpl(Long designId, Long tplId, ReportConstants.RptTplPlatform platform);

  /**
   * Takes the same list type as saveReportDesigns and update but declares BusinessException, which
   * those two do not.
   */
  void saveAll(List<ReportDesign> designs) throws BusinessException;

  void updateAll(List<ReportDesign> designs) throws BusinessException;

  List<ReportDesign> findDesignWithoutTpl(Map<String, Object> params);

  /**
   * Deletes by system ids rather than by design ids, with the same BusinessException contract as
   * the other deletes.
   */
  void deleteReportDesignBySystemId(List<Long> systemIds) throws BusinessException;
}
