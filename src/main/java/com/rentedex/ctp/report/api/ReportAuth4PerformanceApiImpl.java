/*
 * Stores and queries report permissions: each ReportAuth record owns detail rows tagged with a
 * resource type (personal or range), a value and an optional org entity type. Persistence goes to
 * PerformanceAuthDao, and OrgManager expands a member into all the org ids that stand for them, so
 * a check can match grants made to any of them. getPersonIdsAndNames turns detail rows into a
 * "Type|id,Type|id" string plus display names. Access checks first find the member's personal
 * details for a report, and the range string then gathers the range details of those same
 * permissions. All three collaborators are injected through setters and must be set before any
 * call.
 */
package com.rentedex.ctp.report.api;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.auth.dao.PerformanceAuthDao;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.report.enums.ReportAuthResourceTypeEnums;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

public class ReportAuth4PerformanceApiImpl implements ReportAuth4PerformanceApi {

    private PerformanceAuthDao performanceAuthDao;

    private OrgManager orgManager;

    private AppLogManager appLogManager;

    public void setPerformanceAuthDao(PerformanceAuthDao performanceAuthDao) {
        this.performanceAuthDao = performanceAuthDao;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setAppLogManager(AppLogManager appLogManager) {
        this.appLogManager = appLogManager;
    }

    /**
     * 获取报表权限的值 (人员，范围， 使用人员)
     *
     * @param authId      权限ID
     * @param authType   类型：范围，使用人员
     * @return org 该权限下的权限Ids 类型|id,类型|id ； 权限Names
     * @throws BusinessException
     */
    @Override
    public Pair<String, String> getReportAuthValue(Long authId, int authType) throws BusinessException {
        // Details are fetched by auth id and type, and getPersonIdsAndNames filters on the same
        // type again, so only rows of authType reach the result.
        List<ReportAuthDetail> authDetails = performanceAuthDao.findReportAuthDetailByAuthId(authId, authType);
        return this.getPersonIdsAndNames(authDetails, authType);
    }

    /**
     * 保存报表权限和明细
     *
     * @param auth
     * @param authDetails
     * @throws BusinessException
     */
    @Override
    public void saveReportAuth(ReportAuth auth, List<ReportAuthDetail> authDetails) throws BusinessException {
        // The auth is written before its details; no link is set here, so callers must already
        // have put the auth id on each detail.
        performanceAuthDao.saveReportAuth(auth);
        performanceAuthDao.saveReportAuthDetail(authDetails);
    }

    @Override
    public void updateReportAuth(ReportAuth auth, List<ReportAuthDetail> authDetails) throws BusinessException {
        // Only the details are replaced: every detail of auth.getId() is deleted, then the new
        // list is saved; no other field of auth is written.
        performanceAuthDao.deleteReportAuthDetailByAuthId(auth.getId());
        performanceAuthDao.saveReportAuthDetail(authDetails);
    }


    /**
     * 查询报表权限
     *
     * @param authId
     * @return
     * @throws BusinessException
     */
    public ReportAuth getReportAuth(Long authId) throws BusinessException {
        return performanceAuthDao.getReportAuth(authId);
    }

    /**
     * 检查人报表权限
     *
     * @param reportId
     * @param accountId
     * @param memberId
     * @return
     * @throws BusinessException
     */
    @Override
    public boolean checkReport(Long reportId, Long accountId, Long memberId) throws BusinessException {
        // True when at least one personal detail of this report and account has a value matching
        // any of the member's org ids.
        List<ReportAuthDetail> authDetails = findPersonReportAuthDetail(reportId, accountId, memberId);
        return CollectionUtils.isNotEmpty(authDetails);
    }


    /**
     * 获取报表权限范围String
     *
     * @param reportId
     * @param accountId
     * @param memberId
     * @return 返回权限范围: 类型|id,类型|id
     * @throws BusinessException
     */
    @Override
    public String getReportRangeStr(Long reportId, Long accountId, Long memberId) throws BusinessException {
        List<ReportAuthDetail> authDetails = findPersonReportAuthDetail(reportId, accountId, memberId);
        if (CollectionUtils.isEmpty(authDetails)) {
            return "";
        }
        // The range lookup takes two steps: the member's personal details name the permissions
        // they belong to, then the range details of just those permissions are read.
        Map<String, Object> params = Maps.newHashMap();
        int resourceType = ReportAuthResourceTypeEnums.range.getKey();
        // A set removes repeated permission ids, e.g. three personal matches in permissions 5, 5
        // and 7 give the ids [5, 7].
        Set<Long> authIds = Sets.newHashSet();
        for (ReportAuthDetail detail : authDetails) {
            authIds.add(detail.getReportAuthId());
        }
        params.put("reportId", reportId);
        params.put("accountId", accountId);
        params.put("resourceType", resourceType);
        params.put("authIds", Lists.newArrayList(authIds));
        authDetails = performanceAuthDao.findReportAuthDetail(params);

        // Only the id string is returned, e.g. "Member|12,Member|40"; the display names computed
        // alongside are dropped.
        return this.getPersonIdsAndNames(authDetails, resourceType).getKey();
    }

    /**
     * 保存报表权限和明细 (批量)
     *
     * @param auths
     * @param authDetails
     * @throws BusinessException
     */
    @Override
    public void saveReportAuth(List<ReportAuth> auths, List<ReportAuthDetail> authDetails) throws BusinessException {
        performanceAuthDao.saveReportAuth(auths);
        performanceAuthDao.saveReportAuthDetail(authDetails);
    }


    /**
     * 查找满足条件的报表权限
     *
     * @param personIds 报表权限明细中的人员id
     * @param rangeIds  报表权限明细中的范围id
     * @param createUser
     * @return 满足条件的报表权限ID
     * @throws BusinessException
     */
    @Override
    public List<Long> findReportAuth(List<Long> personIds, List<Long> rangeIds, Long createUser) throws BusinessException {
        // A permission qualifies when it has a personal detail whose value is in personIds,
        // created by createUser, and also a range detail whose value is in rangeIds.
        Map<String, Object> params = Maps.newHashMap();
        params.put("resourceType", ReportAuthResourceTypeEnums.personal.getKey()); // 查询人员
        params.put("values", personIds);  // 人员ID
        params.put("createUser", createUser); // 创建人
        List<ReportAuthDetail> personDetails = performanceAuthDao.findReportAuthDetail(params);
        if (CollectionUtils.isNotEmpty(personDetails)) {
            List<Long> authIds = Lists.newArrayList();
            for (ReportAuthDetail detail : personDetails) {
                authIds.add(detail.getReportAuthId());
            }
            Map<String, Object> param2 = Maps.newHashMap();
            param2.put("resourceType", ReportAuthResourceTypeEnums.range.getKey());
            param2.put("values", rangeIds);  // 范围id
            param2.put("authIds", authIds); // 人员
            List<ReportAuthDetail> rangeDetails = performanceAuthDao.findReportAuthDetail(param2);
            if (CollectionUtils.isNotEmpty(rangeDetails)) {
                // The result lists one id per matching range detail, so a permission with two
                // matching ranges appears twice.
                authIds = Lists.newArrayList();
                for (ReportAuthDetail detail : rangeDetails) {
                    authIds.add(detail.getReportAuthId());
                }
                return authIds;
            }
        }
        // Empty when either the person step or the range step finds nothing.
        return Lists.newArrayList();
    }

    /**
     * 删除权限，以及明细
     *
     * @param authIds
     * @throws BusinessException
     */
    @Override
    public void deleteReportAuth(List<Long> authIds) throws BusinessException {
        // Null or empty input returns at once without touching the DAO.
        if (CollectionUtils.isEmpty(authIds)) {
            return;
        }
        // Permission rows are deleted first, then all their details.
        performanceAuthDao.deleteReportAuth(authIds);
        performanceAuthDao.deleteReportAuthDetailByAuthId(authIds);
    }

    /**
     * 查询人所在的报表权限ID
     *
     * @param personId
     * @return
     * @throws BusinessException
     */
    @Override
    public List<Long> findReportAuth(Long personId) throws BusinessException {
        Map<String, Object> params = Maps.newHashMap();
        params.put("resourceType", ReportAuthResourceTypeEnums.personal.getKey()); // 查询人员
        // Only the given person id is matched, not the wider set of org ids used by the access
        // checks.
        params.put("values", Lists.newArrayList(personId));  // 人员ID
        List<ReportAuthDetail> personDetails = performanceAuthDao.findReportAuthDetail(params);
        if (CollectionUtils.isNotEmpty(personDetails)) {
            Set<Long> sets = Sets.newHashSet();
            for (ReportAuthDetail detail : personDetails) {
                sets.add(detail.getReportAuthId());
            }
            // Ids are deduplicated through a HashSet, so their order is not defined.
            return Lists.newArrayList(sets);
        }
        return Collections.emptyList();
    }

    @Override
    public List<ReportAuthDetail> findReportAuthDetail(Map<String, Object> params) throws BusinessException {
        return performanceAuthDao.findReportAuthDetail(params);
    }

    /**
     * Builds the pair from the rows whose resource type equals authType; rows of other types are
     * skipped.
     */
    public Pair<String, String> getPersonIdsAndNames(List<ReportAuthDetail> list, int authType) {
        // get personIds
        StringBuilder sb = new StringBuilder();
        for (ReportAuthDetail authDetail : list) {
            if (!ObjectUtils.equals(authDetail.getResourceType(), authType)) {
                continue;
            }
            Integer valueType = authDetail.getValueType();
            // A detail with no value type counts as a single member.
            if (valueType == null) {
                valueType = OrgConstants.ORGENT_TYPE.Member.ordinal(); //未设置类型时按人员处理
            }
            // The stored value type is used as an ordinal of ORGENT_TYPE, so it must lie within
            // the enum's range or the array lookup throws.
            OrgConstants.ORGENT_TYPE orgType = OrgConstants.ORGENT_TYPE.values()[valueType];
            sb.append(orgType.name()).append("|").append(authDetail.getValue()).append(",");
        }
        if (sb.length() > 0) {
            // personIds
            String org = sb.substring(0, sb.length() - 1);
            // The names are joined with the localized separator label.
            String names = OrgHelper.showOrgEntities(org, ResourceUtil.getString("common.separator.label"));
            return Pair.of(org, names);
        }
        // With no matching rows both the ids and the names are empty strings.
        return Pair.of("", "");
    }

    /**
     * 查询人的报表权限
     *
     * @param reportId
     * @param accountId
     * @param memberId
     * @return
     * @throws BusinessException
     */
    private List<ReportAuthDetail> findPersonReportAuthDetail(Long reportId, Long accountId, Long memberId) throws BusinessException {
        Map<String, Object> params = Maps.newHashMap();
        params.put("reportId", reportId);
        params.put("accountId", accountId);
        params.put("resourceType", ReportAuthResourceTypeEnums.personal.getKey());
        // The member is expanded to every org id that stands for them, and each is converted to a
        // String before it goes into the query.
        List<Long> list = orgManager.getAllUserDomainIDs(memberId);
        List<String> values = Lists.newArrayList();
        for (Long id : list) {
            values.add(id.toString());
        }
        params.put("values", values);

        return performanceAuthDao.findReportAuthDetail(params);
    }

    @Override
    public void deleteReportAuthAjax(Map<String, Object> params) throws BusinessException {
        // Each entry is read through toString, so both numbers and numeric strings work; any other
        // text throws NumberFormatException.
        List<?> list = (List<?>) params.get("authIds");
        for (Object o : list) {
            Long authId = Long.parseLong(o.toString());
            // The permission row goes first, but its details are still read afterwards so the log
            // can name the people it covered.
            performanceAuthDao.deleteReportAuth(authId);
            int authType = ReportAuthResourceTypeEnums.personal.getKey();
            //log
            List<ReportAuthDetail> authDetails = performanceAuthDao.findReportAuthDetailByAuthId(authId, ReportAuthResourceTypeEnums.personal.getKey());
            Pair<String, String> p = getPersonIdsAndNames(authDetails, authType);
            // The log records the current user's name and the names of the permission's personal
            // members.
            appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Report_auth_delete, new String[]{AppContext.currentUserName(), p.getRight()});
            // delete detail
            performanceAuthDao.deleteReportAuthDetailByAuthId(authId);
        }
    }

    @Override
    public List<ReportAuth> findReportAuth(Long reportId, Long orgAccountId, FlipInfo fi) {
        return performanceAuthDao.findReportAuth(reportId,orgAccountId,fi);
    }

    @Override
    public List<ReportAuthDetail> findReportAuthDetail(Long reportId) {
        return performanceAuthDao.findReportAuthDetail(reportId);
    }
}
