/*
 * Manages report designs across their whole life: creating, updating, deleting, transferring
 * ownership and checking who may open them. Grant strings travel as "TYPE|id,TYPE|id";
 * convertAuthJSON2PO turns them into ReportAuthInfo rows that store ORGENT_TYPE ordinals, and
 * convertVReportAuth turns those rows back into the record's string plus ReportRecordAuth rows.
 * Access to one design passes through a cached time-limited grant, then the creator check, then
 * the member's org domain ids, stopping at the first that matches. A design's reportInfo JSON is
 * parsed into a query, statistics or multi-statistics bean, and multi-stat designs reuse the
 * single-statistics parser for each sub-statistic. initialize() must run before any grant is added
 * or checked.
 */
package com.rentedex.ctp.report.engine.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.category.ReportCategoryConstants;
import com.rentedex.ctp.report.category.manager.ReportCategoryManager;
import com.rentedex.ctp.report.category.po.ReportRecord;
import com.rentedex.ctp.report.category.po.ReportRecordAuth;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.ReportConstants.DesignType;
import com.rentedex.ctp.report.engine.api.ReportConstants.FieldComType;
import com.rentedex.ctp.report.engine.api.ReportConstants.PenetrateMode;
import com.rentedex.ctp.report.engine.api.ReportConstants.QueryMergeType;
import com.rentedex.ctp.report.engine.api.ReportConstants.RptTplPlatform;
import com.rentedex.ctp.report.engine.api.bean.TablePenetrate;
import com.rentedex.ctp.report.engine.api.bo.ReportAccessPrivilege;
import com.rentedex.ctp.report.engine.api.interfaces.ChangeOwnerHandler;
import com.rentedex.ctp.report.engine.api.interfaces.ChangeOwnerHandler.ChangeParams;
import com.rentedex.ctp.report.engine.api.interfaces.CustomEnumHandler;
import com.rentedex.ctp.report.engine.api.interfaces.CustomEnumHandler.ReportEnum;
import com.rentedex.ctp.report.engine.api.interfaces.ReportAppCategoryManager;
import com.rentedex.ctp.report.engine.bean.ConditionStyle;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.FilterField;
import com.rentedex.ctp.report.engine.bean.FormulaField;
import com.rentedex.ctp.report.engine.bean.HeaderField;
import com.rentedex.ctp.report.engine.bean.MultStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.OrderField;
import com.rentedex.ctp.report.engine.bean.PenetrateBean;
import com.rentedex.ctp.report.engine.bean.PenetrateFieldMap;
import com.rentedex.ctp.report.engine.bean.QueryDataSourceGroup;
import com.rentedex.ctp.report.engine.bean.QueryDesignBean;
import com.rentedex.ctp.report.engine.bean.SimpleField;
import com.rentedex.ctp.report.engine.bean.StatsDesignBean;
import com.rentedex.ctp.report.engine.bean.StatsField;
import com.rentedex.ctp.report.engine.bean.SysCondition;
import com.rentedex.ctp.report.engine.bean.Table;
import com.rentedex.ctp.report.engine.dao.ReportAuthInfoDao;
import com.rentedex.ctp.report.engine.dao.ReportDesignDao;
import com.rentedex.ctp.report.engine.enums.CalcType;
import com.rentedex.ctp.report.engine.po.ReportAuthInfo;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ReportIndex;
import com.rentedex.ctp.report.engine.util.BeanUtil;
import com.rentedex.ctp.report.engine.util.ConditionUtils;
import com.rentedex.ctp.report.engine.util.SchStatsUtil;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;

/**
 * Keeps report designs, their authorisation rows and the category records
 * (ReportRecord/ReportRecordAuth) in step. Most changes end with onUpdate() on the "reportApi"
 * bean so menus can refresh.
 */
public class DesignManagerImpl implements DesignManager, SystemInitializer {

    /**
     * Written to only once, when a multi-stat statistic item names a sub-statistic that does not
     * exist.
     */
    private final static Log LOG = CtpLogFactory.getLog(DesignManagerImpl.class);

    /**
     * Collaborators are injected through the setters below. No method checks them for null, so
     * each must be set before any method that uses it runs.
     */
    private ReportAuthInfoDao reportAuthInfoDao;
    private ReportDesignDao reportDesignDao;
    private DataSourceManager dataSourceManager;
    private EnumManager enumManager;
    private OrgManager orgManager;
    private ReportCategoryManager reportCategoryManager;
    private ReportIndexManager reportIndexManager;

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setReportAuthInfoDao(ReportAuthInfoDao reportAuthInfoDao) {
        this.reportAuthInfoDao = reportAuthInfoDao;
    }

    public void setReportDesignDao(ReportDesignDao reportDesignDao) {
        this.reportDesignDao = reportDesignDao;
    }

    public void setDataSourceManager(DataSourceManager dataSourceManager) {
        this.dataSourceManager = dataSourceManager;
    }

    /**
     * Bound under the property name enumManagerNew although the field is enumManager; in this
     * class only findEnums4Rest reads it.
     */
    public void setEnumManagerNew(EnumManager enumManagerNew) {
        this.enumManager = enumManagerNew;
    }

    public void setReportCategoryManager(ReportCategoryManager reportCategoryManager) {
        this.reportCategoryManager = reportCategoryManager;
    }

    public void setReportIndexManager(ReportIndexManager reportIndexManager) {
        this.reportIndexManager = reportIndexManager;
    }

    /**
     * Time-limited access grants, keyed "designId_memberId". Created in initialize(), so
     * addAccessControl and isSuperAccess fail with a NullPointerException before that runs.
     */
    private CacheMap<String, ReportAccessPrivilege> superAccess = null;

    @Override
    public void initialize() {
        // The cache is scoped to this class, so the "superAccess" map name only has to be unique
        // within it.
        CacheAccessable cacheFactory = CacheFactory.getInstance(DesignManagerImpl.class);
        this.superAccess = cacheFactory.createMap("superAccess");
    }

    /**
     * Nothing is released; the grant map built in initialize() is left as it is.
     */
    @Override
    public void destroy() {

    }

    @Override
    public ReportDesign getReportDesign(Long designId) throws BusinessException {
        // Callers such as getReportDesignByAuth treat a null result as "no such design".
        return reportDesignDao.getReportDesign(designId);
    }

    @Override
    public ReportDesign getReportDesignByAuth(Long designId, Long memberId) throws BusinessException {
        // The design is loaded first so an unknown id can stop the checks early. After that, the
        // cached grant, the creator match and the domain auth check run in that order, and the
        // first that passes returns the design.
        ReportDesign reportDesign = getReportDesign(designId);

        // An unknown id and a refused id both give null, so callers cannot tell them apart.
        if (reportDesign == null) {
            return null;
        }

        if (isSuperAccess(designId, memberId)) {
            return reportDesign;
        }

        // The creator passes even when no auth row names them.
        if (isCreaterAccess(reportDesign, memberId)) {
            return reportDesign;
        }

        // Runs a DAO query with every org domain id of the member, such as their own id and the
        // units they belong to, so a grant to any of those opens the design.
        if (isReportAuthAccess(designId, orgManager.getAllUserDomainIDs(memberId))) {
            return reportDesign;
        }
        return null;
    }

    @Override
    public List<Long> findAuthReportDesignIds(Long memberId) throws BusinessException {
        // Duplicates are removed through a HashSet, so the result order is not the DAO order.
        List<Long> list = reportAuthInfoDao.findAuthReportDesignIds(orgManager.getAllUserDomainIDs(memberId));
        // A null or empty DAO result gives an immutable empty list, so callers must not add to it.
        if (CollectionUtils.isEmpty(list)) {
            return Collections.<Long> emptyList();
        }
        return Lists.newArrayList(Sets.newHashSet(list));
    }

    @Override
    public boolean checkAuth(Long designId, Long userId) throws BusinessException {
        // Shares getReportDesignByAuth's path, so a check can also drop an expired grant from the
        // cache as a side effect.
        return getReportDesignByAuth(designId, userId) != null;
    }

    @Override
    public List<ReportDesign> findReportDesign(List<Long> designIds) throws BusinessException {
        // No permission filter is applied; the ids go straight to the DAO.
        return reportDesignDao.findReportDesign(designIds);
    }

    @Override
    public List<ReportDesign> find(Long memberId, Map<String, Object> queryParams) throws BusinessException {
        // With no domains there is nothing to match, so the DAO is not queried.
        List<Long> domains = orgManager.getAllUserDomainIDs(memberId);
        if (CollectionUtils.isEmpty(domains)) {
            return Collections.<ReportDesign> emptyList();
        }
        // queryParams is passed to the DAO unchanged, together with the domain list.
        return reportDesignDao.findByUserDomain(queryParams, domains);
    }

    @Override
    public List<ReportDesign> findDesign(Map<String, Object> params, FlipInfo fi) throws BusinessException {
        // params and the paging object fi both go straight to the DAO.
        return reportDesignDao.findReportDesin(params, fi);
    }

    @Override
    public List<ReportDesign> findDesign(Map<String, Object> params) throws BusinessException {
        // The unpaged form of the call above; params is forwarded as given.
        return reportDesignDao.findReportDesin(params);
    }

    @Override
    public List<ReportDesign> findDesignByType(String category, String categoryId, String... designTypes)
            throws BusinessException {
        // A fresh map is built, so callers can only filter by category, categoryId and design
        // types through this method.
        Map<String, Object> params = Maps.newHashMap();
        params.put("category", category);
        params.put("categoryId", categoryId);
        // A null or empty designTypes array leaves the "designTypes" key out, so the DAO gets no
        // type filter.
        if (ArrayUtils.isNotEmpty(designTypes)) {
            params.put("designTypes", designTypes);
        }
        return reportDesignDao.findReportDesin(params);
    }

    @Override
    public List<ReportDesign> findReportDesignByMember(Long memberId, Map<String, Object> options)
            throws BusinessException {
        // Copies options so the caller's map is not changed. "createMember" always overrides any
        // value already in options, and a null options map throws.
        Map<String, Object> params = Maps.newHashMap(options);
        params.put("createMember", memberId);
        return reportDesignDao.findReportDesin(params);
    }

    @Override
    public List<ReportDesign> findReportDesignByName(String title, Map<String, Object> options)
            throws BusinessException {
        // Same copying as findReportDesignByMember: a null options map throws, and "title"
        // overrides any title already in options.
        Map<String, Object> params = Maps.newHashMap(options);
        params.put("title", title);
        return reportDesignDao.findReportDesin(params);
    }

    @Override
    public List<ReportAuthInfo> findReportAuthInfoByDesignId(Long designId) throws BusinessException {
        // Returns the raw rows; getReportDesignAuthInfo turns the same rows into the string form.
        return reportAuthInfoDao.findByDesignId(designId);
    }

    /**
     * Produces "TYPE|orgentId" pairs joined by commas, e.g. "A|1,B|2", where TYPE is an
     * ORGENT_TYPE name. This is the same format convertAuthJSON2PO parses.
     */
    @Override
    public String getReportDesignAuthInfo(Long designId) throws BusinessException {
        // Rows are appended in the order the DAO returns them, and that order carries into the
        // string.
        List<ReportAuthInfo> reportAuthInfos = reportAuthInfoDao.findByDesignId(designId);
        StringBuilder authString = new StringBuilder();
        for (ReportAuthInfo reportAuthInfo : reportAuthInfos) {
            Long orgentId = reportAuthInfo.getOrgentId();
            Integer orgentTypeId = reportAuthInfo.getOrgentType();
            // The stored orgent type is an ORGENT_TYPE ordinal, so reordering that enum changes
            // the meaning of saved rows. An out-of-range value throws
            // ArrayIndexOutOfBoundsException.
            authString.append(OrgConstants.ORGENT_TYPE.values()[orgentTypeId].name() + "|" + orgentId).append(",");
        }
        if (authString.length() > 0) {
            return authString.substring(0, authString.length() - 1); // 去掉最后一个逗号
        }
        // A design with no auth rows gives an empty string, not null.
        return "";
    }

    @Override
    public void saveDesignAuths(List<ReportAuthInfo> authList) throws BusinessException {
        // An empty or null list writes nothing and does not refresh the menus.
        if (CollectionUtils.isEmpty(authList)) {
            return;
        }
        // Groups the auths by design id, e.g. auths a, b for design 5 and c for design 7 give {5:
        // [a, b], 7: [c]}. Each category record then gets only its own design's grants.
        Map<Long, List<ReportAuthInfo>> map = Maps.newHashMap();
        for (ReportAuthInfo auth : authList) {
            Long reportId = auth.getReportId();
            List<ReportAuthInfo> list = map.get(reportId);
            if (list == null) {
                list = Lists.newArrayList();
                map.put(reportId, list);
            }
            list.add(auth);
        }

        // Only designs that already have a category record are updated here. Ids with no record
        // still get their ReportAuthInfo rows saved below.
        List<ReportRecord> records = reportCategoryManager.findReportRecord(Lists.newArrayList(map.keySet()));
        List<ReportRecordAuth> recordAuths = Lists.newArrayList();
        for (ReportRecord record : records) {
            // Record ids equal design ids (saveOrUpdateReportRecordAndAuth creates records that
            // way), so the record id can look up the grouped auths directly.
            List<ReportAuthInfo> list = map.get(record.getId());
            Pair<String, List<ReportRecordAuth>> pair = this.convertVReportAuth(list, record.getId());
            record.setAuth(pair.getLeft());
            recordAuths.addAll(pair.getRight());
        }
        // Records are updated with their new auth strings before their record auth rows are
        // replaced below.
        reportCategoryManager.updateReportRecord(records);
        // Old record auths are deleted only after the new ones are built. New ones are saved after
        // the delete so they are not removed with the old.
        reportCategoryManager.deleteReportRecordAuthByRecordId(Lists.newArrayList(map.keySet()));
        reportCategoryManager.saveReportRecordAuth(recordAuths);
        // No delete of existing ReportAuthInfo rows runs in this method; the given rows are passed
        // to the DAO as they are.
        reportAuthInfoDao.saveReportAuthInfo(authList);

        ((ReportChangeMenu) AppContext.getBean("reportApi")).onUpdate();
    }

    @Override
    public void saveReportDesigns(List<ReportDesign> reportDesigns) {
        if (CollectionUtils.isEmpty(reportDesigns)) {
            return;
        }
        reportDesignDao.saveReportDesign(reportDesigns);
        ((ReportChangeMenu) AppContext.getBean("reportApi")).onUpdate();
    }

    @Override
    public void saveReportDesign(ReportDesign reportDesign, String typeAndIds) throws BusinessException {
        // The design is stored first. The auth rows built next take reportDesign.getId() as their
        // report id.
        reportDesignDao.saveReportDesign(reportDesign);
        // A null or empty typeAndIds gives no auth rows, so only the creator and cached grants can
        // open the design.
        List<ReportAuthInfo> authList = convertAuthJSON2PO(typeAndIds, reportDesign.getId());
        reportAuthInfoDao.saveReportAuthInfo(authList);
        // Creates the category record with the design's id, or updates it if one already exists,
        // and stores its record auths.
        saveOrUpdateReportRecordAndAuth(reportDesign, authList);

        // The category-specific manager receives the raw typeAndIds string, not the parsed rows.
        dataSourceManager.getReportAppCategoryManager(reportDesign.getCategory()).onCreateDesign(reportDesign,
                typeAndIds);
        ((ReportChangeMenu) AppContext.getBean("reportApi")).onUpdate();
        // Scheduled statistics are (re)initialised after all rows are stored.
        if (ReportConstants.DesignType.SCHEDULEDSTATS.name().equals(reportDesign.getDesignType())) {
            SchStatsUtil.initSchStats(reportDesign);
        }
    }

    @Override
    public void update(List<ReportDesign> designs) {
        // The design rows are updated directly, with no change to auth rows, category records or
        // indexes.
        reportDesignDao.updateReportDesign(designs);
        ((ReportChangeMenu) AppContext.getBean("reportApi")).onUpdate();
    }

    @Override
    public void updateReportDesign(Long designId, Map<String, Object> properties, String typeAndIds)
            throws BusinessException {
        // designId must name an existing design, because the result is used below without a null
        // check.
        ReportDesign reportDesign = getReportDesign(designId);
        // Snapshot taken before mapToBean. It supplies the old values for the change checks below
        // and for the onUpdateDesign callback.
        ReportDesign clone = BeanUtil.clone(reportDesign);
        ParamUtil.mapToBean(properties, reportDesign, false);
        // Template binding is restored from the snapshot, so properties can never change tplId.
        // Use bindTpl for that.
        reportDesign.setTplId(clone.getTplId());
        // The design row is written before the auth rows and category record below are replaced.
        reportDesignDao.updateReportDesign(reportDesign);
        // 权限
        List<ReportAuthInfo> oldAuth = reportAuthInfoDao.findByDesignId(designId);
        // Auths are replaced in full: every existing row goes, then the rows parsed from
        // typeAndIds are inserted with sortNum starting at 0.
        reportAuthInfoDao.deleteAuthByDesignId(designId);
        List<ReportAuthInfo> authList = convertAuthJSON2PO(typeAndIds, designId);
        reportAuthInfoDao.saveReportAuthInfo(authList);

        // The category record is refreshed every time, even when neither the title nor the auths
        // changed.
        saveOrUpdateReportRecordAndAuth(reportDesign, authList);
        // One category manager handles all three callbacks below, chosen by the design's category
        // after the property update.
        ReportAppCategoryManager reportAppCategoryManager = dataSourceManager.getReportAppCategoryManager(reportDesign
                .getCategory());

        // 修改
        if (!StringUtils.equals(clone.getReportInfo(), reportDesign.getReportInfo())
                || !StringUtils.equals(clone.getTitle(), reportDesign.getTitle())) {
            // If both the content and the category change, onUpdateDesign is called twice, once
            // from each check.
            reportAppCategoryManager.onUpdateDesign(reportDesign, clone);
        }

        // 移动分类
        if (ObjectUtils.notEqual(clone.getReportCategory(), reportDesign.getReportCategory())) {
            reportAppCategoryManager.onUpdateDesign(reportDesign, clone);
        }

        // 修改授权
        if (this.isChangeAuth(oldAuth, authList)) {
            // Menus are refreshed only when the grant set changed; other edits to the design do
            // not call onUpdate here.
            reportAppCategoryManager.onUpdateDesignAuth(reportDesign, authList, typeAndIds, oldAuth);
            ((ReportChangeMenu) AppContext.getBean("reportApi")).onUpdate();
        }

        // valueOf throws IllegalArgumentException if the stored design type is not a DesignType
        // name.
        DesignType designType = DesignType.valueOf(reportDesign.getDesignType());
        // The same three design types are treated as index-owning in deleteReportDesign.
        List<DesignType> supported = Arrays.asList(DesignType.STATISTICS, DesignType.MULTSTATS,
                DesignType.SCHEDULEDSTATS);
        // Only statistic-type designs can own report indexes.
        if (supported.indexOf(designType) > -1) {
            // A design with no indexes skips the statistic-item parsing entirely, so its
            // reportInfo is not read here.
            List<ReportIndex> indexes = reportIndexManager.findReportIndexByDesignId(designId);
            if (CollectionUtils.isNotEmpty(indexes)) {
                // reportInfo must contain "statisticItems" once indexes exist, or the loop below
                // throws.
                Map<String, Object> newJsonObject = JSONUtil.parseJSONString(reportDesign.getReportInfo(), Map.class);
                List<Map<String, Object>> newStatisticItems = (List<Map<String, Object>>) newJsonObject
                        .get("statisticItems");
                // Collects the keys of the current statistic items, e.g. alias "t1" and name
                // "amount" give "t1|amount".
                Set<String> set = Sets.newHashSet();
                for (Map<String, Object> map : newStatisticItems) {
                    String aliasTableName = MapUtils.getString(map, "aliasTableName");
                    String name = MapUtils.getString(map, "name");
                    // Index key format is "aliasTableName|name"; a missing alias gives
                    // "null|name". It must match ReportIndex.getIndexFieldInfo() exactly.
                    set.add(aliasTableName + "|" + name);
                }
                List<ReportIndex> removeList = Lists.newArrayList();
                List<ReportIndex> updateList = Lists.newArrayList();
                // Indexes whose field is still a statistic item are kept and refreshed with the
                // new title and category. The rest are deleted and reported to the app category
                // manager.
                for (ReportIndex index : indexes) {
                    // An index whose key is still in the set survives. If the item was removed or
                    // renamed, the index is deleted.
                    if (set.contains(index.getIndexFieldInfo())) {
                        index.setDesignTitle(reportDesign.getTitle());
                        index.setCategory(reportDesign.getCategory());
                        index.setCategoryId(reportDesign.getCategoryId());
                        updateList.add(index);
                    } else {
                        removeList.add(index);
                    }
                }
                // Empty lists are skipped so the index manager and the category callback are only
                // called with real work.
                if (CollectionUtils.isNotEmpty(updateList)) {
                    reportIndexManager.updateReportIndex(updateList);
                }
                if (CollectionUtils.isNotEmpty(removeList)) {
                    reportIndexManager.deleteReportIndex(removeList);
                    reportAppCategoryManager.onDeleteIndex(removeList, reportDesign);
                }
            }
        }

        // Runs after the index and auth work, so schedule setup sees the updated design.
        if (ReportConstants.DesignType.SCHEDULEDSTATS.name().equals(reportDesign.getDesignType())) {
            SchStatsUtil.initSchStats(reportDesign);
        }
    }

    /**
     * Compares the two lists as multisets of "orgentId_orgentType". Each new entry must remove one
     * matching old entry, and no old entry may be left over. Order does not matter; duplicates
     * count, e.g. old [1_0, 1_0] against new [1_0] is a change.
     */
    private boolean isChangeAuth(List<ReportAuthInfo> oldAuth, List<ReportAuthInfo> auth) {
        // Only the new list's contents are checked one by one below; the old list's entries are
        // counted through what is left over afterwards.
        if (auth.size() == auth.size()) {
            List<String> auths = new ArrayList<String>(oldAuth.size());
            for (ReportAuthInfo a : oldAuth) {
                // Keys join id and type, e.g. orgentId 12 with type ordinal 1 gives "12_1".
                auths.add(String.format("%d_%d", a.getOrgentId(), a.getOrgentType()));
            }
            for (ReportAuthInfo a : auth) {
                // List.remove(Object) drops only the first equal entry, so each new grant uses up
                // exactly one matching old grant.
                boolean del = auths.remove(String.format("%d_%d", a.getOrgentId(), a.getOrgentType()));
                if (!del) {
                    return true;
                }
            }
            if (auths.size() > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void deleteReportDesign(List<Long> designIds) throws BusinessException {
        // A null or empty id list returns with no DAO call and no menu refresh.
        if (CollectionUtils.isEmpty(designIds)) {
            return;
        }
        // Ids that match no design are still passed to the bulk deletes, but only found designs
        // get the per-design clean-up.
        List<ReportDesign> list = this.findReportDesign(designIds);
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // The requested ids, not just those of the designs found, drive the bulk deletes.
        deleteReportDesign(list, designIds);
    }

    @Override
    public void deleteReportDesign(String category, Long categoryId) throws BusinessException {
        // categoryId is stored as a string, so the Long is converted. A null categoryId throws.
        List<ReportDesign> list = this.findDesignByType(category, categoryId.toString());
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Every design of the category is removed, with the same clean-up as deleting by id.
        List<Long> designIds = Lists.newArrayList();
        for (ReportDesign reportDesign : list) {
            designIds.add(reportDesign.getId());
        }
        deleteReportDesign(list, designIds);
    }

    @Override
    public void deleteDesignAuths(List<Long> designIdList) throws BusinessException {
        // Record auth strings are cleared rather than the records being removed; the designs stay
        // listed with no grants.
        reportAuthInfoDao.deleteReportAuthInfoBatchByDesignId(designIdList);
        List<ReportRecord> records = reportCategoryManager.findReportRecord(designIdList);
        // If no category records are found, their record auth rows are not deleted here either.
        if (CollectionUtils.isNotEmpty(records)) {
            for (ReportRecord record : records) {
                record.setAuth("");
            }
            reportCategoryManager.updateReportRecord(records);
            // Runs after the records are saved with empty auth strings, so record strings and
            // record auth rows both end up empty.
            reportCategoryManager.deleteReportRecordAuthByRecordId(designIdList);
        }

        ((ReportChangeMenu) AppContext.getBean("reportApi")).onUpdate();
    }

    @Override
    public List<ReportEnum> findEnums4Rest(Map<String, Object> params) throws BusinessException {
        List<ReportEnum> enums = new ArrayList<ReportEnum>();
        // A missing fieldComType throws at once, before any other parameter is read.
        String fieldComType = (String) params.get("fieldComType");
        if (fieldComType == null) {
            throw new RuntimeException("不是枚举类型");
        }
        // Lower-cased because the FieldComType names are compared case-sensitively.
        fieldComType = fieldComType.toLowerCase();
        if (FieldComType.CHECKBOX.getComName().equals(fieldComType)
                || FieldComType.SELECT.getComName().equals(fieldComType)
                || FieldComType.IMAGEENUM.getComName().equals(fieldComType)
                || FieldComType.RADIO.getComName().equals(fieldComType)) {

            // enumId must be present; a missing key gives a NullPointerException and a non-numeric
            // value gives NumberFormatException.
            Long enumId = Long.parseLong(params.get("enumId").toString());
            // properties must carry both isFinalChild and enumLevel. Boolean.valueOf gives true
            // only for "true" in any letter case, so any other value means not final-child.
            Map<String, Object> properties = (Map<String, Object>) params.get("properties");
            boolean isFinalChild = Boolean.valueOf(properties.get("isFinalChild").toString());
            int enumLevel = Integer.valueOf(properties.get("enumLevel").toString());
            // Replaced in both branches below; the empty list is only an initial value.
            List<CtpEnumItem> items = Collections.<CtpEnumItem> emptyList();
            // Final-child fields list only last-level items; otherwise the items of the given
            // level are listed.
            if (isFinalChild) {
                items = enumManager.getLastCtpEnumItem(enumId);
            } else {
                items = enumManager.getCtpEnumItem(enumId, enumLevel);
            }
            for (CtpEnumItem ctpEnumItem : items) {
                // 过滤掉被禁用的枚举项
                if (!Integer.valueOf(1).equals(ctpEnumItem.getOutputSwitch())) {
                    continue;
                }
                // Each kept item becomes a ReportEnum of its show value, its id as a string and
                // its value, in the order the enum manager returned them.
                ReportEnum e = new ReportEnum(ctpEnumItem.getShowvalue(), String.valueOf(ctpEnumItem.getId()),
                        ctpEnumItem.getValue());
                enums.add(e);
            }
        } else if (FieldComType.CUSTOMENUM.getComName().equals(fieldComType)) {
            // Custom enums come from the handler registered for the report's category.
            CustomEnumHandler handler = ConditionUtils.getCustomEnumHandler((String) params.get("category"));
            String tableName = (String) params.get("tableName");
            String fieldName = (String) params.get("name");
            Map<String, Object> properties = (Map<String, Object>) params.get("properties");
            // tableName, field name and properties are passed through, so the handler decides
            // which values to list.
            enums.addAll(handler.values(tableName, fieldName, properties));
        } else {
            // Any other component type, such as a plain text field, is refused with the same
            // message as a missing type.
            throw new RuntimeException("不是枚举类型");
        }
        return enums;
    }

    @Override
    public List<ReportAuthInfo> findDesignAuth(List<Long> designIds) {
        // Batch form of findReportAuthInfoByDesignId, served by a separate DAO query.
        return reportAuthInfoDao.findReportAuthInfoByDesignId(designIds);
    }

    /**
     * orgENtType|orgentId,orgENtType|orgentId
     */
    private List<ReportAuthInfo> convertAuthJSON2PO(String auth, Long designeId) {
        // "A|1,B|2" gives two rows, A with id 1 and sortNum 0 and B with id 2 and sortNum 1, both
        // tied to designeId.
        List<ReportAuthInfo> authList = new ArrayList<ReportAuthInfo>();
        if (StringUtils.isNotEmpty(auth)) {
            String[] infoStrings = auth.split(",");
            for (int j = 0; j < infoStrings.length; j++) {
                String string = infoStrings[j];
                // The pipe is escaped because String.split takes a regular expression.
                String[] is = string.split("\\|");
                // An unknown type name makes valueOf throw IllegalArgumentException. An entry
                // without a "|" throws ArrayIndexOutOfBoundsException when is[1] is read.
                OrgConstants.ORGENT_TYPE ot = OrgConstants.ORGENT_TYPE.valueOf(is[0]);
                if (ot != null) {
                    ReportAuthInfo info = new ReportAuthInfo();
                    // Each parsed entry is a new row with its own id, so re-saving the same string
                    // creates new rows rather than matching old ones.
                    info.setIdIfNew();
                    info.setOrgentId(Long.valueOf(is[1]));
                    // Stored as the ordinal, which getReportDesignAuthInfo and convertVReportAuth
                    // map back with values()[ordinal].
                    info.setOrgentType(ot.ordinal());
                    info.setReportId(designeId);
                    // sortNum keeps each entry's position in the string, counting empty entries
                    // too.
                    info.setSortNum(j);
                    authList.add(info);
                }
            }
        }
        // A null or empty string gives an empty list, which callers save as "no grants".
        return authList;
    }

    /**
     * JSON转为对象模型
     * 
     * @see DesignManager#getQueryDesignBean(ReportDesign)
     */
    @Override
    public QueryDesignBean getQueryDesignBean(ReportDesign reportDesign) throws BusinessException {
        // Header data comes from the design row; everything after that comes from reportInfo.
        QueryDesignBean queryBean = new QueryDesignBean();
        queryBean.setId(reportDesign.getId());
        queryBean.setTitle(reportDesign.getTitle());
        queryBean.setCategory(reportDesign.getCategory());
        queryBean.setCategoryId(reportDesign.getCategoryId());
        // Designs never updated fall back to their creation time.
        queryBean.setLastUpdateTime(reportDesign.getUpdateTime() == null ? reportDesign.getCreateTime() : reportDesign
                .getUpdateTime());
        String reportInfo = reportDesign.getReportInfo();
        // reportInfo must be valid JSON with the sections read below; "displayFields",
        // "fieldInfos" and the table section are required.
        Map<String, Object> jsonObject = (Map<String, Object>) JSONUtil.parseJSONString(reportInfo);
        // A missing mergeType is null, which takes the non-union path below.
        String mergeType = MapUtils.getString(jsonObject, "mergeType");
        queryBean.setMergeType(mergeType);

        List<Map<String, Object>> displayFields = (List<Map<String, Object>>) jsonObject.get("displayFields");
        // Holds each formula's raw reference list until all display fields exist.
        Map<String, List<Map<String, Object>>> queryItems = Maps.newHashMap();

        // Formula columns are collected first. Their referenced items are resolved in a second
        // pass, after every display field is in the map.
        for (Map<String, Object> map : displayFields) {
            String calcType = MapUtils.getString(map, "calcType");
            if (StringUtils.equals(calcType, "formula")) {
                FormulaField formulaField = BeanUtil.create(map, FormulaField.class);
                String key = formulaField.key();
                queryBean.getDisplayFields().put(key, formulaField);
                queryBean.getFormulaFields().add(formulaField);
                Object items = map.get("queryItems");
                // The raw reference list is kept per formula key for that second pass.
                queryItems.put(key, items != null ? (List<Map<String, Object>>) items : null);
            } else {
                DisplayField displayField = BeanUtil.create(map, DisplayField.class);
                queryBean.getDisplayFields().put(displayField.key(), displayField);
            }
        }

        // 加载公式中引用的字段
        List<FormulaField> formulas = queryBean.getFormulaFields();
        if (CollectionUtils.isNotEmpty(formulas)) {
            for (FormulaField field : formulas) {
                String key = field.key();
                List<Map<String, Object>> items = queryItems.get(key);
                // A formula with no references keeps an empty refFields list.
                if (CollectionUtils.isNotEmpty(items)) {
                    for (Map<String, Object> m : items) {
                        String aliasTableName = MapUtils.getString(m, "aliasTableName");
                        String name = MapUtils.getString(m, "name");
                        // A reference with a table alias points at a display field already loaded.
                        // If no such field exists, null is added to refFields.
                        if (aliasTableName != null) { // 引用非临时字段(例如统计值)
                            field.getRefFields().add(
                                    queryBean.getDisplayFields().get(SimpleField.create(aliasTableName, name).key()));
                        } else { // 临时字段
                            // Temporary fields exist only inside the formula, so a bare
                            // DisplayField is built from the reference itself.
                            DisplayField f = new DisplayField();
                            f.setAliasDisplay(MapUtils.getString(m, "aliasDisplay"));
                            f.setName(name);
                            field.getRefFields().add(f);
                        }
                    }
                }
            }
        }

        // Non-union queries have one table set, one join map and one system condition. Union
        // queries carry these per data source group.
        if (!QueryMergeType.union.name().equals(mergeType)) {
            // Non-union designs must carry "tables"; a missing list throws when iterated.
            List<Map<String, Object>> tables = (List<Map<String, Object>>) jsonObject.get("tables");

            for (Map<String, Object> map : tables) {
                queryBean.addTable(BeanUtil.create(map, Table.class));
            }
            Map<String, Object> joinRelation = (Map<String, Object>) jsonObject.get("joinRelation");// 多个表的关联关系
            if (MapUtils.isNotEmpty(joinRelation)) {
                // The join map entries are copied as they are, with no check that they name known
                // tables.
                queryBean.getJoinRelations().putAll(joinRelation);
            }
            Map<String, Object> sysCondition = (Map<String, Object>) jsonObject.get("sysCondition");
            // The raw map is passed to SysCondition.parse even when the section is absent.
            queryBean.setSystemCondition(SysCondition.parse(sysCondition));
        } else {
            // Union designs must carry "dataSourceGroups", and each group must have "tables" and
            // "sourceFields".
            List<Map<String, Object>> dataSourceGroups = (List<Map<String, Object>>) jsonObject.get("dataSourceGroups");
            for (Map<String, Object> group : dataSourceGroups) {
                QueryDataSourceGroup dataSourceGroup = new QueryDataSourceGroup();
                List<Map<String, Object>> tables = (List<Map<String, Object>>) group.get("tables");
                for (Map<String, Object> map : tables) {
                    Table table = BeanUtil.create(map, Table.class);
                    // Within a group, a table with a repeated alias replaces the earlier one.
                    dataSourceGroup.getTables().put(table.getAliasTableName(), table);
                    // Tables of every group are also registered on the bean; a later group's table
                    // replaces an earlier one with the same alias.
                    queryBean.getTables().put(table.getAliasTableName(), table);
                }
                List<Map<String, Object>> sourceFields = (List<Map<String, Object>>) group.get("sourceFields");
                // Source fields line up by position with displayFields: the i-th source field
                // feeds the i-th display column. A group with more source fields than display
                // fields throws IndexOutOfBoundsException.
                int size = sourceFields.size();
                for (int i = 0; i < size; i++) {
                    Map<String, Object> map = sourceFields.get(i);
                    DisplayField sourceField = BeanUtil.create(map, DisplayField.class);
                    if ("empty".equals(sourceField.getName())) {
                        // "empty" placeholders all share a key, so the position is appended to
                        // keep them apart, e.g. key "k" at index 2 becomes "k_2".
                        dataSourceGroup.getSourceFields().put(sourceField.key() + "_" + i, sourceField);
                    } else {
                        dataSourceGroup.getSourceFields().put(sourceField.key(), sourceField);
                    }
                    // Example: display column alias "t1", name "amount" gives the key "t1_amount";
                    // a missing alias gives "null_amount" through MessageFormat.
                    Map<String, Object> disMap = displayFields.get(i);
                    // Maps "aliasTableName_name" of the display column to the key of the group's
                    // source field.
                    dataSourceGroup.getFieldKeyMap().put(
                            MessageFormat.format("{0}_{1}", MapUtils.getString(disMap, "aliasTableName"),
                                    MapUtils.getString(disMap, "name")), sourceField.key());
                }
                Map<String, Object> sysCondition = (Map<String, Object>) group.get("sysCondition");
                // Each group has its own system condition, parsed from the group's own
                // "sysCondition" map.
                dataSourceGroup.setSystemCondition(SysCondition.parse(sysCondition));
                queryBean.getSourceGroups().add(dataSourceGroup);
            }
        }

        // Every field description is keyed by field.key(); a later entry with the same key
        // replaces the earlier one.
        List<Map<String, Object>> fields = (List<Map<String, Object>>) jsonObject.get("fieldInfos");
        for (Map<String, Object> map : fields) {
            Field field = BeanUtil.create(map, Field.class);
            queryBean.getFields().put(field.key(), field);
        }

        // Sorting is optional; with no "sortFields" the bean keeps an empty order list.
        List<Map<String, Object>> orderFields = (List<Map<String, Object>>) jsonObject.get("sortFields");
        if (CollectionUtils.isNotEmpty(orderFields)) {
            for (Map<String, Object> map : orderFields) {
                String aliasTableName = MapUtils.getString(map, "aliasTableName");
                String name = MapUtils.getString(map, "name");
                // The order string is stored as read; it is not checked here.
                String orderBy = MapUtils.getString(map, "order");

                OrderField orderField = new OrderField();
                // A sort entry reuses the matching display field instance when there is one;
                // otherwise it is built from the sort entry itself.
                DisplayField displayField = queryBean.getDisplayFields().get(
                        SimpleField.create(aliasTableName, name).key());
                if (displayField == null) {
                    displayField = BeanUtil.create(map, DisplayField.class);
                }
                orderField.setField(displayField);
                orderField.setOrderBy(orderBy);
                queryBean.getOrderFields().add(orderField);
            }
        }
        // Filter fields are optional and are built one per entry, in the configured order.
        List<Map<String, Object>> filterFields = (List<Map<String, Object>>) jsonObject.get("filterFields");
        if (CollectionUtils.isNotEmpty(filterFields)) {
            for (Map<String, Object> map : filterFields) {
                queryBean.getFilterFields().add(BeanUtil.create(map, FilterField.class));
            }
        }

        // A null penetrate map leaves the PenetrateBean at its defaults.
        Map<String, Object> penetrateMap = (Map<String, Object>) jsonObject.get("penetrate");
        PenetrateBean penetrateBean = new PenetrateBean();
        // getBooleanValue returns false for a missing map or key, so an absent "penetrate" section
        // means disabled.
        boolean enable = MapUtils.getBooleanValue(penetrateMap, "enable");
        // Guests never get drill-through, whatever the design says.
        if (AppContext.getCurrentUser() != null && AppContext.getCurrentUser().isGuest()) {
            enable = false;
        }
        if (enable) {
            penetrateBean.setEnable(enable);
            penetrateBean.setMode(MapUtils.getString(penetrateMap, "mode"));
            // When drill-through is enabled, "tablePenets" must be present; a missing list throws
            // when iterated.
            List<Map<String, Object>> tablePenets = (List<Map<String, Object>>) penetrateMap.get("tablePenets");
            List<TablePenetrate> tablePenetList = new ArrayList<TablePenetrate>();
            for (Map<String, Object> m : tablePenets) {
                // Empty entries in the list are skipped rather than parsed.
                if (MapUtils.isNotEmpty(m)) {
                    // Serialising the map and parsing it back converts the generic map into a
                    // typed TablePenetrate.
                    TablePenetrate tp = JSONUtil.parseJSONString(JSONUtil.toJSONString(m), TablePenetrate.class);
                    tablePenetList.add(tp);
                }
            }
            penetrateBean.setTablePenetList(tablePenetList);
        }
        queryBean.setPenetrate(penetrateBean);
        // Missing or false "enableConStyle" skips style parsing.
        boolean enableConStyle = MapUtils.getBooleanValue(jsonObject, "enableConStyle", false);
        if (enableConStyle) {
            List<Map<String, Object>> conStylesMap = (List<Map<String, Object>>) jsonObject.get("conStyles");
            // Parsed only when enabled, so stored styles are ignored while the flag is off.
            List<ConditionStyle> conStyles = ConditionStyle.parse(conStylesMap);
            // Conditional styling counts as on only when the flag is set and at least one style
            // parsed.
            queryBean.setEnableConStyle(enableConStyle && conStyles.size() > 0);
            queryBean.setConStyles(conStyles);
        } else {
            queryBean.setEnableConStyle(false);
        }

        return queryBean;
    }

    /**
     * JSON转为对象模型
     * 
     * @see DesignManager#getStatsDesignBean(ReportDesign)
     */
    @Override
    public StatsDesignBean getStatsDesignBean(ReportDesign reportDesign) throws BusinessException {
        // Same header copying as the query bean, including the fallback to creation time.
        StatsDesignBean statsBean = new StatsDesignBean();
        statsBean.setId(reportDesign.getId());
        statsBean.setTitle(reportDesign.getTitle());
        statsBean.setCategory(reportDesign.getCategory());
        statsBean.setCategoryId(reportDesign.getCategoryId());
        statsBean.setLastUpdateTime(reportDesign.getUpdateTime() == null ? reportDesign.getCreateTime()
                : reportDesign.getUpdateTime());
        String reportInfo = reportDesign.getReportInfo();
        // Guests never get drill-through; this flag is passed down so multi-stat designs apply the
        // same rule.
        boolean isAllowPenetrate = true;
        if (AppContext.getCurrentUser() != null && AppContext.getCurrentUser().isGuest()) {
            isAllowPenetrate = false;
        }
        // reportInfo is parsed into a typed map and handed to the shared populator together with
        // the guest decision.
        pupulateStatsDesignBean(statsBean, JSONUtil.parseJSONString(reportInfo, Map.class), isAllowPenetrate);

        return statsBean;
    }

    /**
     * Fills a statistics bean from a parsed reportInfo map. Shared by single statistics and each
     * sub-statistic of a multi-stat design.
     */
    private void pupulateStatsDesignBean(StatsDesignBean statsBean, Map<String, Object> jsonObject,
            boolean isAllowPenetrate) throws BusinessException {
        // Missing merge flags read as false.
        statsBean.setGroupMerge(MapUtils.getBooleanValue(jsonObject, "groupMerge"));
        statsBean.setRowMerge(MapUtils.getBooleanValue(jsonObject, "rowMerge"));
        statsBean.setColumnMerge(MapUtils.getBooleanValue(jsonObject, "columnMerge"));
        // "tables", "fields" and "rowHeaders" are required; a missing list throws. "columnHeaders"
        // is optional.
        List<Map<String, Object>> tables = (List<Map<String, Object>>) jsonObject.get("tables");

        // Tables and fields are added through the bean's own add methods, in configured order.
        for (Map<String, Object> map : tables) {
            statsBean.addTable(BeanUtil.create(map, Table.class));
        }

        List<Map<String, Object>> fields = (List<Map<String, Object>>) jsonObject.get("fields");
        for (Map<String, Object> map : fields) {
            statsBean.addField(BeanUtil.create(map, Field.class));
        }

        // As with query designs, the raw map may be null when the section is absent.
        Map<String, Object> sysCondition = (Map<String, Object>) jsonObject.get("sysCondition");
        statsBean.setSystemCondition(SysCondition.parse(sysCondition));

        List<Map<String, Object>> rowHeaders = (List<Map<String, Object>>) jsonObject.get("rowHeaders");
        // Row headers are required; a design without "rowHeaders" throws here.
        for (Map<String, Object> map : rowHeaders) {
            statsBean.getRowHeaders().add(BeanUtil.create(map, HeaderField.class));
        }
        List<Map<String, Object>> columnHeaders = (List<Map<String, Object>>) jsonObject.get("columnHeaders");
        if (CollectionUtils.isNotEmpty(columnHeaders)) {
            for (Map<String, Object> map : columnHeaders) {
                // Each entry replaces the previous one, so only the last column header is kept.
                statsBean.setColHeader(BeanUtil.create(map, HeaderField.class));
            }
        }

        Map<String, Object> penetrateMap = (Map<String, Object>) jsonObject.get("penetrate");
        PenetrateBean penetrateBean = new PenetrateBean();

        // A design may enable drill-through, but the caller's isAllowPenetrate can still veto it.
        boolean enable = MapUtils.getBooleanValue(penetrateMap, "enable") && isAllowPenetrate;
        if (enable) {
            penetrateBean.setEnable(enable);
            String mode = MapUtils.getString(penetrateMap, "mode");
            penetrateBean.setMode(mode);
            // Query mode drills into another report and needs "toReportSet" with a selected report
            // id; a missing id makes Long.valueOf throw. Other modes use per-table drill-through.
            if (PenetrateMode.query.name().equals(mode)) {
                Map<String, Object> toReportSet = (Map<String, Object>) penetrateMap.get("toReportSet");
                // "toReportSet" and its "selectedReport" must be present; a missing map gives a
                // NullPointerException.
                String designId = MapUtils.getString((Map<String, Object>) toReportSet.get("selectedReport"), "designId");
                penetrateBean.setDesignId(Long.valueOf(designId));
                List<Map<String, String>> headFieldMaps = (List<Map<String, String>>) toReportSet.get("headFieldMap");
                // In query mode both "headFieldMap" and "filterFieldMap" are required and each
                // entry is converted through a JSON round trip.
                for (Map<String, String> m : headFieldMaps) {
                    PenetrateFieldMap fieldMap = JSONUtil.parseJSONString(JSONUtil.toJSONString(m), PenetrateFieldMap.class);

                    penetrateBean.addHeadFieldMaps(fieldMap);
                }
                List<Map<String, String>> filterFieldMaps = (List<Map<String, String>>) toReportSet.get("filterFieldMap");
                for (Map<String, String> m : filterFieldMaps) {
                    PenetrateFieldMap fieldMap = JSONUtil.parseJSONString(JSONUtil.toJSONString(m), PenetrateFieldMap.class);
                    penetrateBean.addFilterFieldMaps(fieldMap);
                }
            } else {
                // Non-query modes need "tablePenets", and empty entries are skipped as in the
                // query bean.
                List<Map<String, Object>> tablePenets = (List<Map<String, Object>>) penetrateMap.get("tablePenets");
                List<TablePenetrate> tablePenetList = new ArrayList<TablePenetrate>();
                for (Map<String, Object> m : tablePenets) {
                    if (MapUtils.isNotEmpty(m)) {
                        TablePenetrate tp = JSONUtil.parseJSONString(JSONUtil.toJSONString(m), TablePenetrate.class);
                        tablePenetList.add(tp);
                    }
                }
                penetrateBean.setTablePenetList(tablePenetList);
            }
        }
        statsBean.setPenetrate(penetrateBean);
        List<Map<String, Object>> statisticItems = (List<Map<String, Object>>) jsonObject.get("statisticItems");

        // Read after setPenetrate, so it already includes the guest veto and the design flag.
        boolean penetrateEnable = statsBean.getPenetrate().isEnable();
        if (CollectionUtils.isNotEmpty(statisticItems)) {
            List<Map<String, Object>> formulas = new ArrayList<Map<String, Object>>();
            Map<String, StatsField> statsFields = new HashMap<String, StatsField>();
            int len = statisticItems.size();
            // Formulas are set aside with their original position. They are inserted only after
            // all plain items exist, so their references resolve and column order matches the
            // config. E.g. [sum A, formula, count B] adds A and B, then inserts the formula at
            // index 1.
            for (int i = 0; i < len; i++) {
                Map<String, Object> map = statisticItems.get(i);
                String calcType = MapUtils.getString(map, "calcType");
                if (StringUtils.equals(calcType, "formula")) {
                    // The "index" key is written into the parsed map only, not into the stored
                    // reportInfo.
                    map.put("index", i);
                    formulas.add(map);
                } else {
                    StatsField statsField = BeanUtil.create(map, StatsField.class);
                    // A later plain item with the same key replaces the earlier one in this lookup
                    // map, but both are still added to the bean.
                    statsFields.put(statsField.key(), statsField);
                    // Time-range calculations (tmax, tmin) never allow drill-through, even when it
                    // is enabled for the design.
                    statsField.setPenetrateEnable(penetrateEnable && !StringUtils.equals(calcType, CalcType.tmax.name())
                            && !StringUtils.equals(calcType, CalcType.tmin.name()));// 穿透暂时不支持时间范围
                    statsBean.addStatsField(statsField);
                }
            }
            if (CollectionUtils.isNotEmpty(formulas)) {
                for (Map<String, Object> map : formulas) {
                    FormulaField formulaField = BeanUtil.create(map, FormulaField.class);
                    // Reads back the position stored before; a formula map always has it by now.
                    int index = MapUtils.getIntValue(map, "index");
                    List<Map<String, Object>> statsItems = (List<Map<String, Object>>) map.get("statsItems");
                    if (CollectionUtils.isNotEmpty(statsItems)) {
                        for (Map<String, Object> m : statsItems) {
                            String aliasTableName = MapUtils.getString(m, "aliasTableName");
                            String name = MapUtils.getString(m, "name");
                            // A reference to an item not among the plain statistic items adds
                            // null.
                            formulaField.getRefFields().add(
                                    statsFields.get(SimpleField.create(aliasTableName, name).key()));
                        }
                    }
                    statsBean.getFormulaFields().add(formulaField);
                    // Formulas are handled in ascending original position, so inserting each at
                    // its recorded index rebuilds the configured order. E.g. [f0, a, f2]: a is
                    // added, f0 goes in at 0, then f2 at 2.
                    statsBean.addStatsField(index, formulaField);
                }
            }
        }

        // Filter fields are optional and keep their configured order.
        List<Map<String, String>> conditions = (List<Map<String, String>>) jsonObject.get("filterFields");

        if (CollectionUtils.isNotEmpty(conditions)) {
            for (Map<String, String> map : conditions) {
                FilterField userCondition = BeanUtil.create(map, FilterField.class);
                statsBean.getFilterFields().add(userCondition);
            }
        }
        // Each exclusion is reduced to an alias and name pair; any other keys in the entry are
        // ignored.
        List<Map<String, String>> columnMergeExclude = (List<Map<String, String>>) jsonObject.get("columnMergeExclude");
        if (CollectionUtils.isNotEmpty(columnMergeExclude)) {
            for (Map<String, String> map : columnMergeExclude) {
                SimpleField sp = SimpleField.create(map.get("aliasTableName"), map.get("name"));
                statsBean.addColumnMergeExclude(sp);
            }
        }
        // All three sort sections are optional and read only when "orderSettings" is non-empty.
        Map<String, Object> orderSettings = (Map<String, Object>) jsonObject.get("orderSettings");
        if (MapUtils.isNotEmpty(orderSettings)) {
            List<Map<String, Object>> rowFields = (List<Map<String, Object>>) orderSettings.get("rowFields");
            if (CollectionUtils.isNotEmpty(rowFields)) {
                for (Map<String, Object> map : rowFields) {
                    String orderBy = MapUtils.getString(map, "orderBy");
                    // "none" means the field takes no part in sorting.
                    if ("none".equals(orderBy)) {
                        continue;
                    }
                    String aliasTableName = MapUtils.getString(map, "aliasTableName");
                    String name = MapUtils.getString(map, "name");
                    OrderField orderField = new OrderField();
                    // Row sort entries are matched by alias and name against the row headers
                    // already loaded above.
                    orderField.setField(statsBean.getRowHeader(SimpleField.create(aliasTableName, name)));
                    orderField.setOrderBy(orderBy);
                    statsBean.getOrderFields().add(orderField);
                }
            }
            List<Map<String, Object>> colFields = (List<Map<String, Object>>) orderSettings.get("colFields");
            if (CollectionUtils.isNotEmpty(colFields)) {
                for (Map<String, Object> map : colFields) {
                    String orderBy = MapUtils.getString(map, "orderBy");
                    if ("none".equals(orderBy)) {
                        continue;
                    }
                    OrderField orderField = new OrderField();
                    // Every column order entry sorts the single column header.
                    orderField.setField(statsBean.getColHeader());
                    orderField.setOrderBy(orderBy);
                    statsBean.getOrderFields().add(orderField);
                }
            }
            List<Map<String, Object>> statsFields = (List<Map<String, Object>>) orderSettings.get("statisticFields");
            if (CollectionUtils.isNotEmpty(statsFields)) {
                for (Map<String, Object> map : statsFields) {
                    // Statistic sorts refer to stats fields, so they must run after the statistic
                    // items are added.
                    String orderBy = MapUtils.getString(map, "orderBy");
                    if ("none".equals(orderBy)) {
                        continue;
                    }
                    String aliasTableName = MapUtils.getString(map, "aliasTableName");
                    String name = MapUtils.getString(map, "name");
                    OrderField orderField = new OrderField();
                    // Lookups by alias and name run against fields that include the inserted
                    // formulas.
                    orderField.setField(statsBean.getStatsField(SimpleField.create(aliasTableName, name)));
                    orderField.setOrderBy(orderBy);
                    statsBean.getOrderFields().add(orderField);
                }
                // Set whenever the list is present, even if every entry is "none".
                statsBean.setStatsOrder(true);
            }
        }
        // Same conditional style handling as the query bean.
        boolean enableConStyle = MapUtils.getBooleanValue(jsonObject, "enableConStyle", false);
        if (enableConStyle) {
            List<Map<String, Object>> conStylesMap = (List<Map<String, Object>>) jsonObject.get("conStyles");
            List<ConditionStyle> conStyles = ConditionStyle.parse(conStylesMap);
            statsBean.setEnableConStyle(enableConStyle && conStyles.size() > 0);
            statsBean.setConStyles(conStyles);
        } else {
            statsBean.setEnableConStyle(false);
        }
    }

    /**
     * @see DesignManager#getMultstatsDesignBean(ReportDesign)
     */
    @Override
    public MultStatsDesignBean getMultstatsDesignBean(ReportDesign reportDesign) throws BusinessException {
        // A multi-stat design combines several statistics. Each sub-statistic is parsed from its
        // own "reportConfig" string and registered under its "uuid".
        MultStatsDesignBean mulBean = new MultStatsDesignBean();
        mulBean.setId(reportDesign.getId());
        mulBean.setTitle(reportDesign.getTitle());
        mulBean.setCategory(reportDesign.getCategory());
        mulBean.setCategoryId(reportDesign.getCategoryId());
        mulBean.setLastUpdateTime(reportDesign.getUpdateTime() == null ? reportDesign.getCreateTime()
                : reportDesign.getUpdateTime());
        String reportInfo = reportDesign.getReportInfo();
        // The top-level reportInfo must carry "stats", "rowHeaders" and "statisticItems"; each
        // missing list throws when iterated.
        Map<String, Object> jsonObject = (Map<String, Object>) JSONUtil.parseJSONString(reportInfo);
        // Computed once and applied to every sub-statistic, so a guest gets no drill-through in
        // any of them.
        boolean isAllowPenetrate = true;
        if (AppContext.getCurrentUser() != null && AppContext.getCurrentUser().isGuest()) {
            isAllowPenetrate = false;
        }
        List<Map<String, Object>> stats = (List<Map<String, Object>>) jsonObject.get("stats");
        for (Map<String, Object> map : stats) {
            StatsDesignBean statsBean = new StatsDesignBean();
            // The sub-statistic's header values come from its own entry in "stats", not from the
            // multi-stat design row.
            statsBean.setId(MapUtils.getLong(map, "id"));
            statsBean.setTitle(MapUtils.getString(map, "title"));
            statsBean.setCategory(MapUtils.getString(map, "category"));
            statsBean.setCategoryId(MapUtils.getString(map, "categoryId"));
            // Every sub-statistic gets the same guest rule as the top-level design.
            pupulateStatsDesignBean(statsBean,
                    JSONUtil.parseJSONString(MapUtils.getString(map, "reportConfig"), Map.class), isAllowPenetrate);
            // Sub-statistics are registered by "uuid", and later lookups by aliasTableName use
            // that uuid as the alias.
            mulBean.addStats(MapUtils.getString(map, "uuid"), statsBean);
        }
        // 行表头
        List<Map<String, Object>> rowHeaders = (List<Map<String, Object>>) jsonObject.get("rowHeaders");
        // Top-level row headers keep their configured order, and each one comes from one
        // sub-statistic.
        for (Map<String, Object> map : rowHeaders) {
            String aliasTableName = MapUtils.getString(map, "aliasTableName");
            String name = MapUtils.getString(map, "name");
            // The aliasTableName of a top-level header selects the sub-statistic, and the header
            // is looked up there by name alone. The clone, not the sub-statistic's own header, is
            // renamed and relabelled. A sub-statistic or header that is not found throws
            // NullPointerException.
            HeaderField header = mulBean.getStatsBean(aliasTableName).getRowHeader(SimpleField.create(name));
            // Cloning leaves the sub-statistic's own header untouched, so its name and label stay
            // valid for that sub-statistic's own query.
            HeaderField rowHeader = BeanUtil.clone(header);
            rowHeader.setAliasTableName(aliasTableName);
            rowHeader.setName(name);
            rowHeader.setAliasDisplay(MapUtils.getString(map, "aliasDisplay"));
            mulBean.getRowHeaders().add(rowHeader);
        }
        // 列表头
        List<Map<String, Object>> columnHeaders = (List<Map<String, Object>>) jsonObject.get("columnHeaders");
        if (CollectionUtils.isNotEmpty(columnHeaders)) {// 按列分组
            // Only the first configured column header is used; further entries are ignored.
            Iterator iterator = columnHeaders.iterator();
            if (iterator.hasNext()) {
                Map<String, Object> map = (Map<String, Object>) iterator.next();
                // The column header, like the row headers, names its sub-statistic through
                // aliasTableName.
                String aliasTableName = MapUtils.getString(map, "aliasTableName");
                String name = MapUtils.getString(map, "name");
                // The column header is taken from the sub-statistic's row headers.
                HeaderField header = mulBean.getStatsBean(aliasTableName).getRowHeader(SimpleField.create(name));
                HeaderField colHeader = BeanUtil.clone(header);
                colHeader.setAliasTableName(aliasTableName);
                colHeader.setName(name);
                colHeader.setAliasDisplay(MapUtils.getString(map, "aliasDisplay"));
                mulBean.setColHeader(colHeader);
            }
        }
        // "statisticItems" is required here, unlike the single-statistics case.
        List<Map<String, Object>> statisticItems = (List<Map<String, Object>>) jsonObject.get("statisticItems");
        // Plain items are cached by their top-level key (uuid alias plus name), which is what
        // formula references use.
        Map<String, DisplayField> statsItemCache = Maps.newHashMap();
        List<Map<String, Object>> formulas = Lists.newArrayList();
        int len = statisticItems.size();
        for (int i = 0; i < len; i++) {
            Map<String, Object> map = statisticItems.get(i);
            if (StringUtils.equals(MapUtils.getString(map, "calcType"), "formula")) {
                map.put("index", i);
                formulas.add(map);
            } else {
                String aliasTableName = MapUtils.getString(map, "aliasTableName");
                String name = MapUtils.getString(map, "name");
                StatsDesignBean statsBean = mulBean.getStatsBean(aliasTableName);
                // A statistic item must name an existing sub-statistic. Otherwise the full config
                // is logged and loading fails.
                if (statsBean == null) {
                    LOG.error("报表配置不正确：id=[" + reportDesign.getId() + "],配置信息:" + reportInfo);
                    throw new RuntimeException("报表配置不正确：id=[" + reportDesign.getId() + "]");
                }
                // Cloned from the sub-statistic's field, then given the top-level alias, name,
                // label and hidden flag.
                DisplayField field = BeanUtil.clone(statsBean.getStatsField(SimpleField.create(name)));
                field.setAliasTableName(aliasTableName);
                field.setName(name);
                field.setAliasDisplay(MapUtils.getString(map, "aliasDisplay"));
                // Missing "hideField" means visible.
                field.setHideField(MapUtils.getBoolean(map, "hideField", false));
                mulBean.addStatsField(field);
                statsItemCache.put(field.key(), field);
            }
        }
        // Formulas are inserted at their original position after all plain items exist. References
        // to unknown items add null.
        for (Map<String, Object> map : formulas) {
            FormulaField formulaField = BeanUtil.create(map, FormulaField.class);
            List<Map<String, Object>> statsItems = (List<Map<String, Object>>) map.get("statsItems");
            if (CollectionUtils.isNotEmpty(statsItems)) {
                List<DisplayField> refFields = formulaField.getRefFields();
                for (Map<String, Object> m : statsItems) {
                    String aliasTableName = MapUtils.getString(m, "aliasTableName");
                    String name = MapUtils.getString(m, "name");
                    refFields.add(statsItemCache.get(SimpleField.create(aliasTableName, name).key()));
                }
            }
            mulBean.getFormulaFields().add(formulaField);
            // As in the single case, formulas are inserted in ascending original position, which
            // restores the configured column order.
            mulBean.addStatsField(MapUtils.getIntValue(map, "index"), formulaField);
        }

        Map<String, Object> orderSettings = (Map<String, Object>) jsonObject.get("orderSettings");
        if (MapUtils.isNotEmpty(orderSettings)) {
            List<Map<String, Object>> rowFields = (List<Map<String, Object>>) orderSettings.get("rowFields");
            if (CollectionUtils.isNotEmpty(rowFields)) {
                for (Map<String, Object> map : rowFields) {
                    // Top-level row sorts use the top-level row headers built above, matched by
                    // alias and name.
                    String orderBy = MapUtils.getString(map, "orderBy");
                    if (StringUtils.equals(orderBy, "none")) {
                        continue;
                    }
                    String aliasTableName = MapUtils.getString(map, "aliasTableName");
                    String name = MapUtils.getString(map, "name");
                    OrderField orderField = new OrderField();
                    orderField.setField(mulBean.getRowHeader(SimpleField.create(aliasTableName, name)));
                    orderField.setOrderBy(orderBy);
                    mulBean.getOrderFields().add(orderField);
                }
            }
            List<Map<String, Object>> colFields = (List<Map<String, Object>>) orderSettings.get("colFields");
            if (CollectionUtils.isNotEmpty(colFields)) {
                for (Map<String, Object> map : colFields) {
                    String orderBy = MapUtils.getString(map, "orderBy");
                    if ("none".equals(orderBy)) {
                        continue;
                    }
                    OrderField orderField = new OrderField();
                    // Only the first column entry that is not "none" is used; the loop stops after
                    // it.
                    orderField.setField(mulBean.getColHeader());
                    orderField.setOrderBy(orderBy);
                    mulBean.getOrderFields().add(orderField);
                    break;// 暂时不支持多个列排序规则
                }
            }
            // Row and column sort rules are copied into every sub-statistic, mapped onto that
            // sub-statistic's own header field. This runs before statistic-field orders are added,
            // so those stay on the top level only.
            if (CollectionUtils.isNotEmpty(mulBean.getOrderFields())) {// 向下传递排序规则
                for (OrderField orderField : mulBean.getOrderFields()) {
                    DisplayField field = orderField.getField();
                    String orderBy = orderField.getOrderBy();
                    for (Map.Entry<String, StatsDesignBean> entry : mulBean.getStats().entrySet()) {
                        StatsDesignBean statsBean = entry.getValue();
                        // getStatsHeaderField finds the header of this sub-statistic that matches
                        // the top-level field.
                        HeaderField headerField = mulBean.getStatsHeaderField(statsBean, field);
                        OrderField orderField2 = new OrderField();
                        orderField2.setOrderBy(orderBy);
                        orderField2.setField(headerField);
                        statsBean.getOrderFields().add(orderField2);
                    }
                }
            }

            // Statistic-field sorts refer to the top-level items, including formulas inserted
            // above.
            List<Map<String, Object>> statsFields = (List<Map<String, Object>>) orderSettings.get("statisticFields");
            if (CollectionUtils.isNotEmpty(statsFields)) {
                for (Map<String, Object> map : statsFields) {
                    String orderBy = MapUtils.getString(map, "orderBy");
                    if (StringUtils.equals(orderBy, "none")) {
                        continue;
                    }
                    String aliasTableName = MapUtils.getString(map, "aliasTableName");
                    String name = MapUtils.getString(map, "name");
                    OrderField orderField = new OrderField();
                    orderField.setField(mulBean.getDisplayField(mulBean.getStatsFields(true),
                            SimpleField.create(aliasTableName, name)));
                    orderField.setOrderBy(orderBy);
                    mulBean.getOrderFields().add(orderField);
                }
                // Set whenever the list is present, even if every entry is "none".
                mulBean.setStatsOrder(true);
            }

        }
        // Merge flags are read from the top-level map; sub-statistics keep the flags from their
        // own configs.
        mulBean.setGroupMerge(MapUtils.getBooleanValue(jsonObject, "groupMerge"));
        mulBean.setRowMerge(MapUtils.getBooleanValue(jsonObject, "rowMerge"));
        mulBean.setColumnMerge(MapUtils.getBooleanValue(jsonObject, "columnMerge"));
        List<Map<String, String>> columnMergeExclude = (List<Map<String, String>>) jsonObject.get("columnMergeExclude");
        if (CollectionUtils.isNotEmpty(columnMergeExclude)) {
            for (Map<String, String> map : columnMergeExclude) {
                SimpleField sp = SimpleField.create(map.get("aliasTableName"), map.get("name"));
                mulBean.addColumnMergeExclude(sp);
            }
        }
        // Top-level filter fields are kept on the multi-stat bean and are not passed down to
        // sub-statistics here.
        List<Map<String, Object>> filterFields = (List<Map<String, Object>>) jsonObject.get("filterFields");
        if (CollectionUtils.isNotEmpty(filterFields)) {
            for (Map<String, Object> map : filterFields) {
                mulBean.getFilterFields().add(BeanUtil.create(map, FilterField.class));
            }
        }
        // Same conditional style handling as the other two parsers, read from the top-level map.
        boolean enableConStyle = MapUtils.getBooleanValue(jsonObject, "enableConStyle", false);
        if (enableConStyle) {
            List<Map<String, Object>> conStylesMap = (List<Map<String, Object>>) jsonObject.get("conStyles");
            List<ConditionStyle> conStyles = ConditionStyle.parse(conStylesMap);
            mulBean.setEnableConStyle(enableConStyle && conStyles.size() > 0);
            mulBean.setConStyles(conStyles);
        } else {
            mulBean.setEnableConStyle(false);
        }
        return mulBean;
    }

    /**
     * The category record shares the design's id. An existing record has its auths replaced:
     * deleted first, then saved fresh.
     */
    private void saveOrUpdateReportRecordAndAuth(ReportDesign reportDesign, List<ReportAuthInfo> reportAuths)
            throws BusinessException {
        // The design id doubles as the record id, so there is at most one record per design.
        ReportRecord record = reportCategoryManager.getReportRecord(reportDesign.getId());
        if (record == null) {
            record = new ReportRecord();
            record.setId(reportDesign.getId());
            // A new record takes the design's title, module, category, type, dates, account and
            // creator.
            record.setRecordSubject(reportDesign.getTitle());
            record.setRecordModule(getRecordModule(reportDesign));
            record.setReportCategoryId(reportDesign.getReportCategory());
            record.setRelatedId(reportDesign.getId());
            String designType = reportDesign.getDesignType();
            // The record type is the DesignType ordinal, so reordering DesignType changes stored
            // record types.
            record.setRecordType(DesignType.valueOf(designType).ordinal());
            record.setCreateDate(reportDesign.getCreateTime());
            record.setUpdateDate(reportDesign.getUpdateTime());
            record.setOrgAccountId(reportDesign.getAccountId());
            record.setCreateMember(reportDesign.getCreateMember());
            // New records start enabled and are tagged with the MPC platform key.
            record.setUseFlag(ReportCategoryConstants.RecordUseFlag.Enable.key);
            record.setPlatform(ReportCategoryConstants.RecordPlatform.MPC.key);
            Pair<String, List<ReportRecordAuth>> pair = this.convertVReportAuth(reportAuths, record.getId());
            record.setAuth(pair.getLeft());
            // The record is saved before its auth rows, which refer to it by recordId.
            reportCategoryManager.saveReportRecord(record);
            reportCategoryManager.saveReportRecordAuth(pair.getRight());
        } else {
            // An existing record has only its title, module, category, update date and auth string
            // refreshed; creator, account and type stay as they were.
            record.setRecordSubject(reportDesign.getTitle());
            record.setRecordModule(getRecordModule(reportDesign));
            record.setReportCategoryId(reportDesign.getReportCategory());
            record.setUpdateDate(reportDesign.getUpdateTime());
            Pair<String, List<ReportRecordAuth>> pair = this.convertVReportAuth(reportAuths, record.getId());
            record.setAuth(pair.getLeft());
            // Old record auths are removed before the update and the new rows are saved last, so
            // the record ends with exactly the given grants.
            reportCategoryManager.deleteReportRecordAuthByRecordId(Lists.newArrayList(record.getId()));
            reportCategoryManager.updateReportRecord(record);
            reportCategoryManager.saveReportRecordAuth(pair.getRight());
        }
    }

    /**
     * Only the "global" category maps to the global report module; every other category counts as
     * a CAP4 report.
     */
    private int getRecordModule(ReportDesign reportDesign) {
        // Example: category "global" gives the global module key; any other category, including
        // null, gives the other module key.
        if (StringUtils.equals(reportDesign.getCategory(), ApplicationCategoryEnum.global.name())) {
            return ReportCategoryConstants.RecordModule.GlobalReport.key;
        } else {
            return ReportCategoryConstants.RecordModule.CAP4Report.key;
        }
    }

    /**
     * Left is the "TYPE|id,TYPE|id" string stored on the record. Right holds one new
     * ReportRecordAuth per entry. Null or empty input gives "" and an empty list.
     */
    private Pair<String, List<ReportRecordAuth>> convertVReportAuth(List<ReportAuthInfo> reportAuthInfos, Long recordId)
            throws BusinessException {
        // Each call builds new ReportRecordAuth objects with fresh ids, so saving them always
        // inserts new rows.
        List<ReportRecordAuth> recordAuths = Lists.newArrayList();
        StringBuilder auth = new StringBuilder();
        if (CollectionUtils.isNotEmpty(reportAuthInfos)) {
            for (ReportAuthInfo reportAuthInfo : reportAuthInfos) {
                Integer authType = reportAuthInfo.getOrgentType();
                Long authId = reportAuthInfo.getOrgentId();
                ReportRecordAuth recordAuth = new ReportRecordAuth();
                recordAuth.setIdIfNew();
                recordAuth.setAuthType(authType);
                recordAuth.setAuthId(authId);
                recordAuth.setRecordId(recordId);
                // Type ordinal 1 and id 9 append the type's name, then "|9,". An ordinal outside
                // ORGENT_TYPE throws ArrayIndexOutOfBoundsException.
                auth.append(OrgConstants.ORGENT_TYPE.values()[authType].name()).append("|").append(authId).append(",");

                recordAuths.add(recordAuth);
            }
            // Drops the trailing comma left by the loop.
            auth.deleteCharAt(auth.length() - 1);
        }
        return Pair.of(auth.toString(), recordAuths);
    }

    @Override
    public void changeOwner(ChangeParams params, ChangeOwnerHandler handler) throws BusinessException {
        // Designs are selected by category and the given category ids only; the handler can narrow
        // or widen that below.
        Map<String, Object> hqlParams = Maps.newHashMap();
        hqlParams.put("category", params.getCategory());
        // categoryId is stored as a string, so the ids are converted. A null id in the list
        // throws.
        hqlParams.put("categoryIds", this.getStrList(params.getCategoryIds()));
        StringBuilder hql = new StringBuilder("from ReportDesign where category = :category and categoryId in (:categoryIds)");
        // The handler gets the live StringBuilder and parameter map, so anything it appends is
        // part of the query run next.
        handler.beforeQuery(params, hql, hqlParams);
        // The query runs through DBAgent directly rather than through the design DAO.
        List<ReportDesign> list = DBAgent.find(hql.toString(), hqlParams);
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        List<Long> desingIds = Lists.newArrayList();
        // Only the in-memory objects change here; they are written in the batch update at the end.
        for (ReportDesign rd : list) {
            rd.setCreateMember(params.getMemberId());
            rd.setAccountId(params.getAccountId());
            desingIds.add(rd.getId());
        }
        // Indexes of the selected designs follow the new owner, and the handler sees each one
        // before the batch update.
        List<ReportIndex> indexes = reportIndexManager.findReportIndexByDesignId(desingIds);
        if (CollectionUtils.isNotEmpty(indexes)) {
            for (ReportIndex index : indexes) {
                index.setAccountId(params.getAccountId());
                index.setCreateMember(params.getMemberId());
                handler.onchangeIndex(index, params);
            }
            reportIndexManager.updateReportIndex(indexes);
        }

        // Record owners change first. The records are then re-read so each design takes its
        // record's current category.
        reportCategoryManager.changeReportRecordOwner(desingIds, params.getAccountId(), params.getMemberId());
        List<ReportRecord> recordList = reportCategoryManager.findReportRecord(desingIds);
        Map<Long, Long> categoryMap = Maps.newHashMap();
        for (ReportRecord record : recordList) {
            categoryMap.put(record.getId(), record.getReportCategoryId());
        }
        for (ReportDesign rd : list) {
            // A design with no category record gets a null report category.
            rd.setReportCategory(categoryMap.get(rd.getId()));
            // Each design is passed to the handler after its owner, account and category are set,
            // and before the batch update.
            handler.onchangeDesign(rd, params);
        }
        // One batch update writes owner, account, category and any handler changes for every
        // selected design.
        reportDesignDao.updateReportDesign(list);
        ((ReportChangeMenu) AppContext.getBean("reportApi")).onUpdate();
    }

    @Override
    public void changeOwner4GlobalReport(List<Long> reportIds, Long accountId, Long memberId) throws BusinessException {
        // Ids that match no design are skipped here, but the index and record updates below still
        // use the full reportIds list.
        List<ReportDesign> designs = this.findReportDesign(reportIds);
        if (CollectionUtils.isEmpty(designs)) {
            return;
        }
        for (ReportDesign rd : designs) {
            rd.setCreateMember(memberId);
            rd.setAccountId(accountId);
            // For global reports the category id is the owning member's id, so it follows the new
            // owner.
            rd.setCategoryId(String.valueOf(memberId));

            String reportInfo = rd.getReportInfo();
            // Every design's reportInfo must be valid JSON; it is re-serialised even when no
            // sub-statistic changed.
            Map<String, Object> jsonObject = (Map<String, Object>) JSONUtil.parseJSONString(reportInfo);
            List<Map<String, Object>> stats = (List<Map<String, Object>>) jsonObject.get("stats");
            if (CollectionUtils.isNotEmpty(stats)) {
                for (Map<String, Object> map : stats) {
                    // Sub-statistics of the global category inside a multi-stat design also point
                    // to the new owner. reportInfo is written back with that change.
                    if (ApplicationCategoryEnum.global.name().equals(map.get("category"))) {
                        // The sub-statistic categoryId is written as a number inside the JSON,
                        // while the design's own categoryId is a string.
                        map.put("categoryId", memberId);
                    }
                }
            }
            rd.setReportInfo(JSONUtil.toJSONString(jsonObject));
        }
        List<ReportIndex> indexes = reportIndexManager.findReportIndexByDesignId(reportIds);
        if (CollectionUtils.isNotEmpty(indexes)) {
            for (ReportIndex index : indexes) {
                index.setAccountId(accountId);
                index.setCreateMember(memberId);
                // Indexes get the same owner, account and category id as their designs.
                index.setCategoryId(String.valueOf(memberId));
                // The update is stamped with the current user, not the new owner.
                index.setUpdateMember(AppContext.currentUserId());
                index.setUpdateTime(new Date());
            }
            reportIndexManager.updateReportIndex(indexes);
        }

        // Record owners are changed first, and the records are re-read so each design takes its
        // record's current category.
        reportCategoryManager.changeReportRecordOwner(reportIds, accountId, memberId);
        List<ReportRecord> recordList = reportCategoryManager.findReportRecord(reportIds);
        Map<Long, Long> categoryMap = Maps.newHashMap();
        for (ReportRecord record : recordList) {
            categoryMap.put(record.getId(), record.getReportCategoryId());
        }
        for (ReportDesign rd : designs) {
            rd.setReportCategory(categoryMap.get(rd.getId()));
            rd.setCategoryId(String.valueOf(memberId));
        }
        reportDesignDao.updateReportDesign(designs);
        ((ReportChangeMenu) AppContext.getBean("reportApi")).onUpdate();
    }

    /**
     * A null list throws when iterated, and each id becomes its decimal string, e.g. 42 gives
     * "42".
     */
    private List<String> getStrList(List<Long> categoryIds) {
        List<String> strs = Lists.newArrayList();
        for (Long id : categoryIds) {
            strs.add(id.toString());
        }
        return strs;
    }

    /**
     * Per-design clean-up runs while the designs still exist: index removal, schedule removal and
     * category callbacks. The bulk deletes follow.
     */
    private void deleteReportDesign(List<ReportDesign> list, List<Long> designIds) throws BusinessException {
        for (ReportDesign design : list) {
            // An unknown design type throws here, before any bulk delete runs.
            DesignType designType = DesignType.valueOf(design.getDesignType());
            List<DesignType> supported = Arrays.asList(DesignType.STATISTICS, DesignType.MULTSTATS,
                    DesignType.SCHEDULEDSTATS);
            if (supported.indexOf(designType) > -1) {
                List<ReportIndex> indexes = reportIndexManager.findReportIndexByDesignId(design.getId());
                if (CollectionUtils.isNotEmpty(indexes)) {
                    reportIndexManager.deleteReportIndex(indexes);
                    // Indexes are deleted first, then the app category manager is told which ones
                    // went.
                    dataSourceManager.getReportAppCategoryManager(design.getCategory()).onDeleteIndex(indexes, design);
                }
            }
            if (DesignType.SCHEDULEDSTATS.equals(designType)) {
                // Scheduled statistics also have their schedule removed while the design can still
                // be read.
                SchStatsUtil.deleteSchStats(design);
            }
            // Every design, index-owning or not, triggers the category manager's delete callback.
            dataSourceManager.getReportAppCategoryManager(design.getCategory()).onDeleteDesign(design);
        }

        // Designs, auth rows, then category records and their auths are deleted by id.
        reportDesignDao.deleteReportDesign(designIds);
        // Auth rows and category records are removed by id after the design rows.
        reportAuthInfoDao.deleteReportAuthInfoBatchByDesignId(designIds);
        reportCategoryManager.deleteReportRecordAndAuth(designIds);
        ((ReportChangeMenu) AppContext.getBean("reportApi")).onUpdate();
    }

    @Override
    public Map<String, Object> hasAllDataSource(ReportDesign design) {
        // Returns "success", and on failure also "msg" listing the missing tables and a fixed
        // "msg2" text.
        boolean success = true;
        StringBuilder sb = new StringBuilder();
        Map<String, Object> jsonObject = JSONUtil.parseJSONString(design.getReportInfo(), Map.class);
        // Query and statistics designs list tables directly, except union queries, which list them
        // per group. Any other design type is read as a multi-stat design with a "stats" list.
        if (ReportConstants.DesignType.QUERY.name().equals(design.getDesignType())
                || ReportConstants.DesignType.STATISTICS.name().equals(design.getDesignType())) {
            String mergeType = MapUtils.getString(jsonObject, "mergeType");
            // A statistics design never takes the union path, even if it carries mergeType
            // "union".
            if (ReportConstants.DesignType.QUERY.name().equals(design.getDesignType())
                    && ReportConstants.QueryMergeType.union.name().equals(mergeType)) {
                List<Map<String, Object>> dataSourceGroups = (List<Map<String, Object>>) jsonObject.get("dataSourceGroups");
                for (Map<String, Object> group : dataSourceGroups) {
                    List<Map<String, Object>> tables = (List<Map<String, Object>>) group.get("tables");
                    for (Map<String, Object> map : tables) {
                        // Each configured table is rebuilt as a Table and passed to the data
                        // source manager to see if its source still exists.
                        Table table = BeanUtil.create(map, Table.class);
                        if (!dataSourceManager.hasDataSource(table)) {
                            success = false;
                            // Each name gets a leading comma that is later cut with
                            // deleteCharAt(0), e.g. ",A,B" becomes "A,B".
                            sb.append(",").append(table.getDisplayName());
                        }
                    }
                }
            } else {
                List<Map<String, Object>> tables = (List<Map<String, Object>>) jsonObject.get("tables");
                for (Map<String, Object> map : tables) {
                    Table table = BeanUtil.create(map, Table.class);
                    if (!dataSourceManager.hasDataSource(table)) {
                        success = false;
                        sb.append(",").append(table.getDisplayName());
                    }
                }
            }
            if (!success) {
                // Replaced by one localized message, still with a leading comma so the final trim
                // below works for both branches.
                sb = new StringBuilder().append(",").append(
                        ResourceUtil.getString("report.data.source.not.exist", sb.deleteCharAt(0).toString()));
            }
        } else {
            List<Map<String, Object>> stats = (List<Map<String, Object>>) jsonObject.get("stats");
            for (Map<String, Object> statsMap : stats) {
                // Missing tables are collected per sub-statistic, so each failing one adds a
                // message with its own title.
                boolean singleStatSess = true;
                StringBuilder singleStatSb = new StringBuilder();
                Map<String, Object> reportConfig = JSONUtil.parseJSONString(
                        MapUtils.getString(statsMap, "reportConfig"), Map.class);
                // Each sub-statistic's "reportConfig" string must parse and carry "tables".
                List<Map<String, Object>> tables = (List<Map<String, Object>>) reportConfig.get("tables");
                for (Map<String, Object> map : tables) {
                    Table table = BeanUtil.create(map, Table.class);
                    if (!dataSourceManager.hasDataSource(table)) {
                        success = false;
                        singleStatSess = false;
                        singleStatSb.append(",").append(table.getDisplayName());
                    }
                }
                if (!singleStatSess) {
                    sb.append(",").append(
                            ResourceUtil.getString("report.data.source.stats.not.exist",
                                    MapUtils.getString(statsMap, "title"), singleStatSb.deleteCharAt(0).toString()));
                }
            }
        }
        Map<String, Object> ret = Maps.newHashMap();
        ret.put("success", success);
        if (!success) {
            // Every message fragment starts with a comma, so removing the first character leaves a
            // list such as "m1,m2".
            ret.put("msg", sb.deleteCharAt(0).toString());
            ret.put("msg2", ResourceUtil.getString("report.can.not.display.data"));
        }
        return ret;
    }

    /**
     * A grant for design 7 and member 42 is stored under "7_42". Its getCurrent() value is the
     * start time that isSuperAccess measures from.
     */
    @Override
    public void addAccessControl(ReportAccessPrivilege accessPrivilege) throws BusinessException {
        // A later grant for the same design and member replaces the earlier one.
        superAccess.put(this.getSuperAccessKey(accessPrivilege.getDesignId(), accessPrivilege.getMemberId()),
                accessPrivilege);
    }

    /**
     * Example: design 7 and member 42 give "7_42"; null ids give "null" in their place.
     */
    private String getSuperAccessKey(Long designId, Long memberId) {
        return designId + "_" + memberId;
    }

    private boolean isSuperAccess(Long designId, Long memberId) {
        String superKey = this.getSuperAccessKey(designId, memberId);
        // A missing key means no grant, so the creator and domain checks decide.
        ReportAccessPrivilege accessPrivilege = superAccess.get(superKey);
        if (accessPrivilege == null) {
            return false;
        }
        // A grant is valid while less than its timeout has passed since getCurrent(). E.g. 30
        // minutes gives 1,800,000 ms, so a grant made at t is valid until t + 1,800,000.
        long millis = accessPrivilege.getTimeUnit().toMillis(accessPrivilege.getTimeout());
        // Example: getCurrent() 1,000,000 and a 30-minute timeout give millis 1,800,000. At
        // 2,799,999 the result is -1, so the grant is valid; at 2,800,000 it is 0, so it has
        // expired.
        boolean isAccess = (System.currentTimeMillis() - accessPrivilege.getCurrent() - millis) < 0;
        if (!isAccess) {
            // Expired grants are only removed when looked up.
            superAccess.remove(superKey);
        }
        return isAccess;
    }

    private boolean isCreaterAccess(ReportDesign reportDesign, Long memberId) {
        // Null-safe: a design with no creator never matches a non-null member.
        return ObjectUtils.equals(memberId, reportDesign.getCreateMember());
    }

    private boolean isReportAuthAccess(Long designId, List<Long> domainIds) {
        // True when any of the member's org domain ids is granted the design.
        return reportAuthInfoDao.checkReportAuth(domainIds, designId);
    }

    @Override
    public void bindTpl(Long designId, Long tplId, RptTplPlatform platform) {
        // updateReportDesign keeps the stored tplId, so within this class template binding goes
        // through here.
        reportDesignDao.bindTpl(designId, tplId, platform);
    }

    @Override
    public void saveAll(List<ReportDesign> list) throws BusinessException {
        // Designs are stored as given, with no auth rows, category records or menu refresh.
        reportDesignDao.saveAll(list);

    }

    @Override
    public void updateAll(List<ReportDesign> list) throws BusinessException {
        // Unlike update(), this batch path does not refresh the menus.
        reportDesignDao.updateAll(list);
    }

    @Override
    public List<ReportDesign> findDesignWithoutTpl(Map<String, Object> params) {
        // params is passed to the DAO unchanged.
        return reportDesignDao.findDesignWithoutTpl(params);
    }

    @Override
    public void deleteReportDesignBySystemId(List<Long> systemIds) throws BusinessException {
        // A null or empty list returns without any DAO call.
        if (CollectionUtils.isEmpty(systemIds)) {
            return;
        } else {
            // Auth rows are deleted before the designs. No index, record or category callback
            // clean-up runs on this path.
            this.reportAuthInfoDao.deleteReportAuthInfoBySystemId(systemIds);
            this.reportDesignDao.deleteReportDesignBySystemId(systemIds);
        }
    }

}
