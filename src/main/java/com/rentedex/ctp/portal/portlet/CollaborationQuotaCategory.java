/*
 * Supplies the portal's collaboration quota category: which sub-categories a user may pick, which
 * quotas each one offers, and the live count and "more" link for each quota placed on a page.
 * getSubCategory filters the injected sub-category list by plugin, role and space type.
 * getAllCanSelectInSubCategory hands back one sub-category's configured quotas with translated
 * names, and getQuotaContentByProperty picks one of them by quota id. getShowQuotaData pairs uuids
 * with quota ids and sends each pair through getQuotaData, which maps the id via the enum to a
 * pending, personal-authority or supervise count. The managers and the sub-category list arrive
 * through setters and must be set before these calls; quotaNameKeys is the only field the quota
 * methods write.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.bpm.portal.manager.BpmPortalManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.PendingManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.template.manager.MyProcessInformationManager;
import com.rentedex.ctp.organization.bo.MemberRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.quota.BaseQuotaCategory;
import com.rentedex.ctp.portal.quota.QuotaContextBo;
import com.rentedex.ctp.portal.quota.QuotaSubCategory;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Quota category "collaborationQuotaCategory". Its sub-categories come from the injected
 * collabortaionQuotaSubBoList. Each quota id is resolved through CollaborationQuotaCategoryEnum to
 * a count and a "more" URL.
 */
public class CollaborationQuotaCategory implements BaseQuotaCategory {
    private static final Log LOGGER = LogFactory.getLog(CollaborationQuotaCategory.class);
    private PendingManager pendingManager;
    /**
     * Configured sub-categories. getSubCategory reads them in their given order and
     * getAllCanSelectInSubCategory searches them by id; both iterate this list directly, so it
     * must be set before either runs.
     */
    private List<CollabortaionQuotaSubBo> collabortaionQuotaSubBoList;
    private MyProcessInformationManager myProcessInformationManager;
    /**
     * Source of the supervise, department and template counts, both for the "all" queries and for
     * the cached overdue and seven-day queries.
     */
    private BpmPortalManager bpmPortalManager;
    /**
     * Used only by checkAuthForQuota, to load the current user's member roles for the formAdmin
     * and deptAdmin checks.
     */
    private OrgManager orgManager;
    // Resource key of each configured quota, kept before its name is translated.
    private final Map<QuotaContextBo, String> quotaNameKeys = new IdentityHashMap<QuotaContextBo, String>();

    public PendingManager getPendingManager() {
        return pendingManager;
    }

    public void setPendingManager(PendingManager pendingManager) {
        this.pendingManager = pendingManager;
    }

    public List<CollabortaionQuotaSubBo> getCollabortaionQuotaSubBoList() {
        return collabortaionQuotaSubBoList;
    }

    public void setCollabortaionQuotaSubBoList(List<CollabortaionQuotaSubBo> collabortaionQuotaSubBoList) {
        this.collabortaionQuotaSubBoList = collabortaionQuotaSubBoList;
    }

    public MyProcessInformationManager getMyProcessInformationManager() {
        return myProcessInformationManager;
    }

    public void setMyProcessInformationManager(MyProcessInformationManager myProcessInformationManager) {
        this.myProcessInformationManager = myProcessInformationManager;
    }

    public BpmPortalManager getBpmPortalManager() {
        return bpmPortalManager;
    }

    public void setBpmPortalManager(BpmPortalManager bpmPortalManager) {
        this.bpmPortalManager = bpmPortalManager;
    }

    public OrgManager getOrgManager() {
        return orgManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    /**
     * Each key is the quota id that callers pass in "quotaIds" and that the configured
     * QuotaContextBo entries carry, so renaming a key breaks the match.
     */
    enum CollaborationQuotaCategoryEnum {
        // 待办事项
        PENDINGDATA_QUOTA("pendingDataQuota"),
        // 我监督的待办-所有
        PROCESSMYSUPERVISE_ALL_QUOTA("processMySuperviseAllQuota"),
        // 我监督的待办-超期
        PROCESSMYSUPERVISE_OVERDUE_QUOTA("processMySuperviseOverDueQuota"),
        // 我监督的待办-7日内预超期
        PROCESSMYSUPERVISE_SEVENDAYOVERDUE_QUOTA("processMySuperviseSevenDayOverdueQuota"),
        // 本单位的待办-所有
        PROCESSMYDEPT_ALL_QUOTA("processMyDeptAllQuota"),
        // 本单位的待办-超期
        PROCESSMYDEPT_OVERDUE_QUOTA("processMyDeptOverDueQuota"),
        // 本单位的待办-7日内预超期
        PROCESSMYDEPT_SEVENDAYOVERDUE_QUOTA("processMyDeptSevenDayOverdueQuota"),
        // 我定义表单的待办-所有
        PROCESSMYTEMPLATE_ALL_QUOTA("processMyTemplateAllQuota"),
        // 我定义表单的待办-超期
        PROCESSMYTEMPLATE_OVERDUE_QUOTA("processMyTemplateOverDueQuota"),
        // 我定义表单的待办-7日内预超期
        PROCESSMYTEMPLATE_SEVENDAYOVERDUE_QUOTA("processMyTemplateSevenDayOverdueQuota"),
        // 个人所有权限-待审
        PROCESSMYAUTHORITY_AUDIT_QUOTA("processMyAuthorityAuditQuota"),
        // 个人所有权限-待办
        PROCESSMYAUTHORITY_DEAL_QUOTA("processMyAuthorityDealQuota"),
        // 个人所有权限-待知
        PROCESSMYAUTHORITY_INFORM_QUOTA("processMyAuthorityInformQuota"),
        // 个人所有权限-待跟踪
        PROCESSMYAUTHORITY_SUPERVISE_QUOTA("processMyAuthoritySuperviseQuota");

        /**
         * Matched exactly against incoming quota ids by getEnumByCode.
         */
        private String key;

        CollaborationQuotaCategoryEnum(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }

        /**
         * Exact, case-sensitive match on the key, and null when nothing matches. code must be
         * non-null, since equals is called on it.
         */
        public static CollaborationQuotaCategoryEnum getEnumByCode(String code) {
            // A linear scan over the fourteen constants. The keys are distinct, so at most one can
            // match.
            for (CollaborationQuotaCategoryEnum en : CollaborationQuotaCategoryEnum.values()) {
                if (code.equals(en.getKey())) {
                    return en;
                }
            }

            return null;
        }

    }


    @Override
    public String getCategoryId() {
        // Fixed id of this category; it does not depend on the user or the request.
        return "collaborationQuotaCategory";
    }

    @Override
    public String getCategoryName() {
        // Resolved through the resource bundle on every call, so the name follows the current
        // locale.
        return ResourceUtil.getString("portal.section.quota.collaboration");
    }

    @Override
    public Integer getCategoryOrder() {
        // Fixed position of this category among the quota categories.
        return 2;
    }

    @Override
    public boolean isAllowUsed(Map<String, Object> param) {
        // The category itself is offered to everyone. Access is narrowed later, per sub-category
        // in getSubCategory and per quota in getQuotaData.
        return true;
    }

    /**
     * Builds the sub-category choices as [id, translated name] pairs in the configured order,
     * skipping any entry the user may not see.
     */
    @Override
    public QuotaSubCategory getSubCategory(Map<String, Object> params) throws BusinessException {
        QuotaSubCategory quotaSubCategory = new QuotaSubCategory();
        for (CollabortaionQuotaSubBo subBo : this.collabortaionQuotaSubBoList) {
            // 本部门管理员和我定义的表单：需开通插件且具备相关角色才显示
            if ("processMyDept".equals(subBo.getId()) && (!AppContext.hasPlugin("workflowAdvanced") || !this.checkAuthForQuota("deptAdmin"))) {
                continue;
            } else if ("processMyTemplate".equals(subBo.getId()) && (!AppContext.hasPlugin("workflowAdvanced") || !this.checkAuthForQuota("formAdmin"))) {
                continue;
            }
            // A blank spaceType means the sub-category shows in every space.
            String spaceType = subBo.getSpaceType();
            boolean isAdd = true;
            if (Strings.isNotBlank(spaceType)) {
                // params is read only when a sub-category declares a spaceType, so callers must
                // pass a non-null map whenever such an entry is configured.
                Object spaceTypePass = params.get("spaceType");
                String spaceTypePassStr = null;
                if (spaceTypePass != null) {
                    // toString lets a non-String spaceType value still be compared by its text.
                    spaceTypePassStr = spaceTypePass.toString();
                }

                // Substring containment, not list membership: spaceType "personal,department" with
                // request "personal" is added. A request without spaceType hides every
                // sub-category that declares one.
                if (spaceTypePassStr != null && spaceType.indexOf(spaceTypePassStr) > -1) {
                    isAdd = true;
                } else {
                    isAdd = false;
                }
            }

            if (isAdd) {
                // showName is a resource key and is resolved here. The id is returned
                // untranslated, because later lookups match on it.
                String[] category = {subBo.getId(), ResourceUtil.getString(subBo.getShowName())};
                quotaSubCategory.addSubCategorys(category);
            }
        }

        return quotaSubCategory;
    }

    /**
     * Finds the first configured sub-category whose id equals subCategoryKey and returns its quota
     * list, with names translated in place on those objects. An unknown or null key yields a new
     * empty list. params is not read.
     */
    @Override
    public List<QuotaContextBo> getAllCanSelectInSubCategory(String subCategoryKey, Map<String, Object> params) {
        List<QuotaContextBo> quotaContextBos = new ArrayList<QuotaContextBo>();
        CollabortaionQuotaSubBo selectSubBo = null;
        for (CollabortaionQuotaSubBo subBo : collabortaionQuotaSubBoList) {
            subBo.getId();
            // equals is called on the configured id, so a null subCategoryKey simply matches
            // nothing rather than failing.
            if (subBo.getId().equals(subCategoryKey)) {
                selectSubBo = subBo;
                break;
            }
        }

        if (selectSubBo != null) {
            quotaContextBos = selectSubBo.getQuotaContextBos();
            for (QuotaContextBo bo : quotaContextBos) {
                // The configured QuotaContextBo objects are shared across requests and the
                // identity map is not thread-safe, hence the lock. The first visit stores the
                // original resource key, and every later visit translates that stored key again.
                // Without the map, a second call would pass an already translated name, for
                // example "Pending items", back into ResourceUtil.getString as if it were a key.
                synchronized (quotaNameKeys) {
                    if (!quotaNameKeys.containsKey(bo)) {
                        quotaNameKeys.put(bo, bo.getQuotaName());
                    }
                    // Runs on every call, so a change of locale is picked up the next time the
                    // list is requested.
                    bo.setQuotaName(ResourceUtil.getString(quotaNameKeys.get(bo)));
                }
                // The pending quota always takes this fixed label, whatever name was configured.
                if ("pendingDataQuota".equals(bo.getQuotaId())) {
                    bo.setQuotaName(ResourceUtil.getString("portal.section.quota.prendData"));
                }
            }
        }

        return quotaContextBos;
    }

    /**
     * Looks up one quota by "quotaId" within "subCategoryId", reusing
     * getAllCanSelectInSubCategory, so the returned object also has a freshly translated name. The
     * loop does not stop at a match, so with duplicate quota ids the last one wins. No match
     * returns null. quotaId must be present whenever the sub-category has quotas, since equals is
     * called on it.
     */
    @Override
    public QuotaContextBo getQuotaContentByProperty(Map<String, Object> params) {
        QuotaContextBo bo = null;
        String quotaId = ParamUtil.getString(params, "quotaId", null);
        String subCategoryId = ParamUtil.getString(params, "subCategoryId", null);
        // null params is passed because getAllCanSelectInSubCategory never reads them.
        List<QuotaContextBo> allCanSelectInSubCategory = getAllCanSelectInSubCategory(subCategoryId, null);
        for (QuotaContextBo tempBo : allCanSelectInSubCategory) {
            if (tempBo!=null && quotaId.equals(tempBo.getQuotaId())) {
                bo = tempBo;
            }
        }
        return bo;
    }

    /**
     * Turns the page's comma-separated "uuids" and "quotaIds" into one data map per quota, in
     * input order, pairing them by position. For example, uuids "a,b" with quotaIds
     * "pendingDataQuota,processMyDeptOverDueQuota" makes two getQuotaData calls, using the
     * properties stored for a and b in "quotaPropertyMap".
     */
    @Override
    public List<Map<String, Object>> getShowQuotaData(Map<String, Object> params) {
        List<Map<String, Object>> quotaData = new ArrayList<Map<String, Object>>();
        String uuids = ParamUtil.getString(params, "uuids", null);
        String quotaIds = ParamUtil.getString(params, "quotaIds", null);
        Map<String, QuotaContextBo> quotaPropertyMap = (Map<String, QuotaContextBo>) params.get("quotaPropertyMap");
        // A blank value on either side returns an empty list.
        if (Strings.isNotBlank(uuids) && Strings.isNotBlank(quotaIds)) {
            String[] uuidArray = uuids.split(",");
            String[] quotaIdsArray = quotaIds.split(",");
            // Unequal counts, such as uuids "a,b" with quotaIds "x", also return an empty list; no
            // partial pairing is tried.
            if (uuidArray.length == quotaIdsArray.length) {
                // Shared across the whole loop. The overdue and seven-day quotas of one manager
                // type then cost a single backend query.
                Map<String, String> dataMap = new HashMap<String, String>();
                for (int m = 0; m < uuidArray.length; m++) {
                    String uuid = uuidArray[m];
                    // getQuotaData reads this object's name and id before anything else, so every
                    // uuid needs an entry in quotaPropertyMap.
                    QuotaContextBo bo = quotaPropertyMap.get(uuid);
                    String quotaId = quotaIdsArray[m];
                    Map<String, Object> data = getQuotaData(quotaId, bo, dataMap);
                    // Null means the user lacks the role, or the quota id has no case. Such quotas
                    // are dropped rather than shown as zero.
                    if (data != null) {
                        quotaData.add(data);
                    }
                }

            }
        }

        return quotaData;
    }

    /**
     * @param dataMap 防止重复查询的缓存
     */
    private Map<String, Object> getQuotaData(String quotaId, QuotaContextBo bo, Map<String, String> dataMap) {
        // The display name starts as the quota's configured name. When spMap is present it is
        // replaced by the converted "columnsName" value, and the same converted parameters filter
        // the pending count.
        Map<String, String> paramMap = null;
        String name = bo.getQuotaName();
        Map<String, Object> quotaDataMap = new HashMap<String, Object>();
        if (bo != null && bo.getSpMap() != null) {
            paramMap = transQuotaMap(bo.getSpMap());
            // For spMap {"columnsName:0":"myColumn"}, transQuotaMap yields
            // {"columnsName":"myColumn"}, so name becomes "myColumn" and is translated later like
            // any key.
            name = paramMap.get("columnsName");
        }
        // The configured property id goes into the pending "more" URLs and is returned under
        // "quotaId".
        Long id = bo.getId();

        // An unknown id is not dropped. It skips the switch and is still returned, without a count
        // or a link.
        CollaborationQuotaCategoryEnum en = CollaborationQuotaCategoryEnum.getEnumByCode(quotaId);
        if (en != null) {
            String dataCount = "0";
            String quotaMoreUrl = "";
            // Every case below keeps this open type; none assigns another.
            String openType = "workspace";
            switch (en) {

                // 待办事项
                case PENDINGDATA_QUOTA:
                    // Without legacy parameters the pending count runs unfiltered for the current
                    // user.
                    if (paramMap == null) {
                        paramMap = Collections.emptyMap();
                    }
                    // The converted parameters, whose keys have lost their ":0" suffix, act as the
                    // filter for the current user's pending count. The int result is stored as a
                    // string, like every other count.
                    int count = pendingManager.getPendingCount(AppContext.currentUserId(), paramMap, false);
                    dataCount = String.valueOf(count);
                    quotaMoreUrl = "/collaboration/pending.do?method=morePending&propertyFrom=quota&propertyId=" + id;
                    // The mobile client gets its own list page, carrying the same property id.
                    quotaDataMap.put("mQuotaMoreUrl", "/rentedex/m3/apps/v5/portal/html/morePending.html?openFrom=listPending&propertyFrom=quota&propertyId=" + id);
                    break;
                case PROCESSMYAUTHORITY_AUDIT_QUOTA:// 个人所有权限-待审
                    // This case and the next three need no role check and take the count string
                    // straight from the manager.
                    dataCount = myProcessInformationManager.processAuthorityCountByType("audit");
                    quotaMoreUrl = "/myProcessInformationController.do?method=myProcessInformation&quotaType=audit";
                    break;
                case PROCESSMYAUTHORITY_DEAL_QUOTA:// 个人所有权限-待办
                    dataCount = myProcessInformationManager.processAuthorityCountByType("deal");
                    quotaMoreUrl = "/myProcessInformationController.do?method=myProcessInformation&quotaType=deal";
                    break;
                case PROCESSMYAUTHORITY_INFORM_QUOTA:// 个人所有权限-待知
                    dataCount = myProcessInformationManager.processAuthorityCountByType("inform");
                    quotaMoreUrl = "/myProcessInformationController.do?method=myProcessInformation&quotaType=inform";
                    break;
                case PROCESSMYAUTHORITY_SUPERVISE_QUOTA:// 个人所有权限-待跟踪

                    dataCount = myProcessInformationManager.processAuthorityCountByType("supervise");
                    quotaMoreUrl = "/myProcessInformationController.do?method=myProcessInformation&quotaType=supervisor";
                    break;
                case PROCESSMYSUPERVISE_ALL_QUOTA: // 我监督的所有事项

                    // Each supervise, dept or template case re-checks the role. This code can be
                    // reached with quota ids that getSubCategory never offered.
                    if (!checkAuthForQuota("mySupervise")) {
                        return null;
                    }

                    Map<String, Object> mySuperviseAllMap = new HashMap<String, Object>();
                    mySuperviseAllMap.put("managerType", "mySupervise");
                    mySuperviseAllMap.put("quotaType", "all");
                    // The "all" count is a separate query with quotaType "all" and is not stored
                    // in dataMap, so it is run again for each such quota in one request.
                    dataCount = bpmPortalManager.getColQuotaForSection(mySuperviseAllMap);
                    quotaMoreUrl = "/supervise/supervise.do?method=superviseFrame&quotaManagerType=mySupervise&quotaType=all";
                    break;
                case PROCESSMYSUPERVISE_OVERDUE_QUOTA://我监督的超期事项
                    if (!checkAuthForQuota("mySupervise")) {
                        return null;
                    }

                    // Index 0 selects the overdue part, 1 the seven-day part of the same cached
                    // value.
                    dataCount = dealWithDataCount(dataMap, "mySupervise", 0);
                    quotaMoreUrl = "/supervise/supervise.do?method=superviseFrame&quotaManagerType=mySupervise&quotaType=overdue";
                    break;
                case PROCESSMYSUPERVISE_SEVENDAYOVERDUE_QUOTA://我监督的7日内预超期事项
                    if (!checkAuthForQuota("mySupervise")) {
                        return null;
                    }

                    dataCount = dealWithDataCount(dataMap, "mySupervise", 1);
                    quotaMoreUrl = "/supervise/supervise.do?method=superviseFrame&quotaManagerType=mySupervise&quotaType=sevenDayOverdue";
                    break;
                case PROCESSMYDEPT_ALL_QUOTA:// 本单位管理员所有事项
                    if (!checkAuthForQuota("deptAdmin")) {
                        return null;
                    }
                    Map<String, Object> myDeptAllMap = new HashMap<String, Object>();
                    myDeptAllMap.put("managerType", "deptAdmin");
                    myDeptAllMap.put("quotaType", "all");
                    dataCount = bpmPortalManager.getColQuotaForSection(myDeptAllMap);
                    quotaMoreUrl = "/supervise/supervise.do?method=superviseFrame&quotaManagerType=deptAdmin&quotaType=all";
                    break;
                case PROCESSMYDEPT_OVERDUE_QUOTA:// 本单位管理员超期事项
                    if (!checkAuthForQuota("deptAdmin")) {
                        return null;
                    }
                    // Reads the same "deptAdmin" entry of dataMap as the seven-day case, so
                    // placing both quotas on one page costs one query.
                    dataCount = dealWithDataCount(dataMap, "deptAdmin", 0);
                    quotaMoreUrl = "/supervise/supervise.do?method=superviseFrame&quotaManagerType=deptAdmin&quotaType=overdue";
                    break;
                case PROCESSMYDEPT_SEVENDAYOVERDUE_QUOTA://本单位管理员7日内预超期事项
                    if (!checkAuthForQuota("deptAdmin")) {
                        return null;
                    }

                    dataCount = dealWithDataCount(dataMap, "deptAdmin", 1);
                    quotaMoreUrl = "/supervise/supervise.do?method=superviseFrame&quotaManagerType=deptAdmin&quotaType=sevenDayOverdue";
                    break;
                case PROCESSMYTEMPLATE_ALL_QUOTA:// 我定义表单所有事项
                    if (!checkAuthForQuota("formAdmin")) {
                        return null;
                    }

                    Map<String, Object> myTemplateAllMap = new HashMap<String, Object>();
                    myTemplateAllMap.put("managerType", "formAdmin");
                    myTemplateAllMap.put("quotaType", "all");
                    dataCount = bpmPortalManager.getColQuotaForSection(myTemplateAllMap);
                    quotaMoreUrl = "/supervise/supervise.do?method=superviseFrame&quotaManagerType=formAdmin&quotaType=all";
                    break;
                case PROCESSMYTEMPLATE_OVERDUE_QUOTA:// 我定义表单超期事项
                    if (!checkAuthForQuota("formAdmin")) {
                        return null;
                    }
                    // The same sharing applies to "formAdmin": the overdue and seven-day template
                    // quotas split one cached value.
                    dataCount = dealWithDataCount(dataMap, "formAdmin", 0);
                    quotaMoreUrl = "/supervise/supervise.do?method=superviseFrame&quotaManagerType=formAdmin&quotaType=overdue";
                    break;
                case PROCESSMYTEMPLATE_SEVENDAYOVERDUE_QUOTA:// 我定义表单7日内预超期事项
                    if (!checkAuthForQuota("formAdmin")) {
                        return null;
                    }
                    dataCount = dealWithDataCount(dataMap, "formAdmin", 1);
                    quotaMoreUrl = "/supervise/supervise.do?method=superviseFrame&quotaManagerType=formAdmin&quotaType=sevenDayOverdue";
                    break;

                default:
                    return null;
            }
            // These four keys exist only for known quota ids. name, designId and quotaId are
            // always set.
            quotaDataMap.put("urlOpenType", openType);
            quotaDataMap.put("realValue", dataCount);
            quotaDataMap.put("display", dataCount);
            quotaDataMap.put("quotaMoreUrl", quotaMoreUrl);
        }
        // The name is always passed through ResourceUtil.getString, whether it came from the
        // configured name or from "columnsName".
        quotaDataMap.put("name", ResourceUtil.getString(name));
        // designId carries the sub-category id of the configured property.
        quotaDataMap.put("designId", bo.getSubCategoryId());
        // The value under "quotaId" is the property id from bo.getId(), not the quota id string
        // that selected the case.
        quotaDataMap.put("quotaId", id);
        return quotaDataMap;
    }

    /**
     * The backend is queried once per managerType with no quotaType, and the raw string is cached.
     * A value like "3,5" gives overdue 3 at index 0 and seven-day 5 at index 1. A value without a
     * comma is returned whole for either index.
     */
    private String dealWithDataCount(Map<String, String> dataMap, String managerType, int index) {
        String dataCount;
        dataCount = "0";
        // A hit comes from an earlier quota of the same managerType within one getShowQuotaData
        // call, since dataMap lives only for that call.
        if (dataMap.get(managerType) != null) {
            dataCount = dataMap.get(managerType);
        } else {
            Map<String, Object> mySuperviseOverDueMap = new HashMap<String, Object>();
            mySuperviseOverDueMap.put("managerType", managerType);
            // Unlike the "all" queries, no quotaType is sent. The combined value covering overdue
            // and seven-day is what gets cached.
            dataCount = bpmPortalManager.getColQuotaForSection(mySuperviseOverDueMap);
            dataMap.put(managerType, dataCount);
        }

        // The cache keeps the unsplit string, so both indexes can be served from one entry.
        if (dataCount.contains(",")) {
            dataCount = dataCount.split(",")[index];
        }
        return dataCount;
    }

    /**
     * 转换老的栏目参数数据（取以":0"结尾的字符串参数，去掉后缀作为键）
     */
    private Map<String, String> transQuotaMap(Map<String, Object> params) {
        // For example, {"columnsName:0":"x","count:0":5,"other":"y"} becomes {"columnsName":"x"}.
        // The Integer value and the key without the suffix are dropped.
        Map<String, String> map = new HashMap<String, String>();
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            Object valueObj = params.get(key);
            if (valueObj != null && valueObj instanceof String && key.endsWith(":0")) {
                // Dropping the last two characters removes exactly the ":0" suffix.
                String newkey = key.substring(0, key.length() - 2);
                map.put(newkey, valueObj.toString());
            }
        }

        return map;
    }

    /**
     * mySupervise needs resource code F01_supervise. formAdmin needs role FormAdmin or
     * BusinessDesigner. deptAdmin needs role DepManager. Any other type is false.
     */
    private boolean checkAuthForQuota(String managerType) {
        // Every check uses the current session user from AppContext.
        User user = AppContext.getCurrentUser();
        if ("mySupervise".equals(managerType)) { //判断我的督办
            // A mySupervise user without this resource code falls through to return false.
            if (user.hasResourceCode("F01_supervise")) {
                return true;
            }

        } else {
            List<MemberRole> memberRoles = null;
            try {
                // If getMemberRoles throws BusinessException, the error is logged and memberRoles
                // stays null, so the check ends false.
                memberRoles = orgManager.getMemberRoles(user.getId(), null);
            } catch (BusinessException e) {
                LOGGER.error("获取人员角色异常", e);
            }

            // A null or empty role list ends in false for formAdmin and deptAdmin alike.
            if (Strings.isNotEmpty(memberRoles)) {
                if ("formAdmin".equals(managerType)) {
                    // One matching role is enough. Role names are compared exactly and
                    // case-sensitively.
                    for (MemberRole role : memberRoles) {
                        if ("FormAdmin".equals(role.getRole().getName())) {
                            return true;
                        } else if ("BusinessDesigner".equals(role.getRole().getName())) {
                            return true;
                        }
                    }
                } else if ("deptAdmin".equals(managerType)) {
                    for (MemberRole role : memberRoles) {
                        if ("DepManager".equals(role.getRole().getName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
