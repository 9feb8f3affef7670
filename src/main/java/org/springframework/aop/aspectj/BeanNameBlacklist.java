/*
 * Holds a fixed set of bean name strings and answers whether a given name is one of them. The
 * static initializer fills the set once when the class loads, and match only reads it afterwards,
 * so every caller sees the same names. Matching is exact and case-sensitive, with no prefix or
 * pattern handling, so each variant of a name needs its own entry.
 */
package org.springframework.aop.aspectj;

import java.util.HashSet;
import java.util.Set;

public class BeanNameBlacklist {
    /**
     * The set is static and shared by all callers, and nothing after the static block writes to
     * it, so the unsynchronized reads in match see a stable set. Because it is a HashSet,
     * insertion order carries no meaning and a repeated add keeps one copy.
     */
    private static Set<String> BLACKLIST = new HashSet<String>();
    static {
	// Entries are plain strings compared with equals, so each one must match the bean name
	// character for character.
	BLACKLIST.add("addressBookManager");
	BLACKLIST.add("addressBookCustomerFieldInfoManager");
	BLACKLIST.add("appLogManager");
	BLACKLIST.add("operationlogManager");
	BLACKLIST.add("configManager");
	BLACKLIST.add("ctpCodeManager");
	BLACKLIST.add("ctpUserPreferenceManager");
	BLACKLIST.add("ctpRestLogsManager");
	BLACKLIST.add("customizeManager");
	BLACKLIST.add("enumManager");
	// enumManager and enumManagerNew are separate entries because exact matching does not let one
	// cover the other.
	BLACKLIST.add("enumManagerNew");
	BLACKLIST.add("fileToExcelManager");
	BLACKLIST.add("functionManager");
	BLACKLIST.add("handWriteManager");
	BLACKLIST.add("i18nResourceManager");
	BLACKLIST.add("logonLogManager");
	BLACKLIST.add("loginControl");
	BLACKLIST.add("menuCacheManager");
	BLACKLIST.add("menuManager");
	BLACKLIST.add("privlegeSecurityManager");
	BLACKLIST.add("metaDataManager");
	BLACKLIST.add("metadataTableManager");
	BLACKLIST.add("metadataColumnManager");
	BLACKLIST.add("metadataCategoryManager");
	BLACKLIST.add("officeTransManager");
	BLACKLIST.add("onlineManager");
	BLACKLIST.add("orgIndexManager");
	BLACKLIST.add("orgManager");
	BLACKLIST.add("principalManager");
	BLACKLIST.add("permissionManager");
	BLACKLIST.add("licensePermissionManager");
	BLACKLIST.add("realManager");
	BLACKLIST.add("indexSearchHelper");
	BLACKLIST.add("privilegeManager");
	BLACKLIST.add("privilegeMenuManager");
	BLACKLIST.add("sectionManager");
	BLACKLIST.add("selectPeopleManager");
	BLACKLIST.add("messageManager");
	BLACKLIST.add("userMessageManager");
	BLACKLIST.add("messagePipelineManager");
	BLACKLIST.add("userMessageFilterConfigManager");
	BLACKLIST.add("mobileMessageManager");
	BLACKLIST.add("messageDelsetManager");
	BLACKLIST.add("mobileLoginManager");
	BLACKLIST.add("ipcontrolManager");
	BLACKLIST.add("workTimeManager");
	BLACKLIST.add("workTimeSetManager");
	BLACKLIST.add("partitionManager");
	BLACKLIST.add("lockManager");
	// In the same way, lockManager above does not match abstractLockManager, so both are listed.
	BLACKLIST.add("abstractLockManager");
	BLACKLIST.add("colMessageManager");
	BLACKLIST.add("processLogManager");
	BLACKLIST.add("affairManager");
	BLACKLIST.add("portalAffairManager");
	BLACKLIST.add("peopleRelateManager");
	BLACKLIST.add("portalManager");
	BLACKLIST.add("portalCacheManager");
	BLACKLIST.add("portalMenuManager");
	BLACKLIST.add("portalSYSMenuManager");
	BLACKLIST.add("sectionRegisterManager");
	BLACKLIST.add("pendingManager");
	BLACKLIST.add("collaborationTemplateManager");
	BLACKLIST.add("collCubeManager");
	BLACKLIST.add("processOrgManager");
	BLACKLIST.add("trackManager");
	BLACKLIST.add("colLockManager");
	BLACKLIST.add("formCacheManager");
	BLACKLIST.add("workflowSuperNodeControlManager");
	BLACKLIST.add("workflowMatchUserManager");
	BLACKLIST.add("workFlowDesignerManager");
	BLACKLIST.add("processTemplateManager");
	BLACKLIST.add("processManager");
	BLACKLIST.add("subProcessManager");
	BLACKLIST.add("wfProcessPropertyManager");
	BLACKLIST.add("reporter4WorkflowCustomRoleManager");
	BLACKLIST.add("caseManager");
	BLACKLIST.add("commentManager");
	BLACKLIST.add("mProductManager");
	BLACKLIST.add("mProfileManager");
	BLACKLIST.add("mLoginManager");
	BLACKLIST.add("mOrganizationManager");
	BLACKLIST.add("mLockManager");
	BLACKLIST.add("mLbsManager");
	BLACKLIST.add("iSignatureHtmlManager");
	BLACKLIST.add("barCodeManager");
	BLACKLIST.add("lbsManager");
	BLACKLIST.add("s2sManager");
	BLACKLIST.add("ucSSOManager");
	BLACKLIST.add("ucOrgManager");
	BLACKLIST.add("ucConfigManager");
	BLACKLIST.add("colIndexFormContentManager");
	BLACKLIST.add("formIndex4Form");
	BLACKLIST.add("formIndex4UnFlow");
	BLACKLIST.add("fileSecurityManager");
	BLACKLIST.add("pluginMenuManager");
	BLACKLIST.add("m3OfflineManager");
	BLACKLIST.add("m3ProductManager");
	BLACKLIST.add("m3StatisticManager");
	BLACKLIST.add("m3PNSMsgSettingManager");
	// This name was already added a few entries earlier, so HashSet.add returns false here and the
	// set size stays the same, leaving match unaffected.
	BLACKLIST.add("m3OfflineManager");
	BLACKLIST.add("m3MessageManager");
	BLACKLIST.add("m3PushMessageManager");
	BLACKLIST.add("bannerManager");
	BLACKLIST.add("linkMenuManager");
	BLACKLIST.add("formMenuManager");
	BLACKLIST.add("colBatchUpdateAnalysisTimeManager");
	BLACKLIST.add("col4WFAnalysisManager");
	BLACKLIST.add("formReportViewManager");
	BLACKLIST.add("formReportBindManager");
	BLACKLIST.add("businessSourceType4FormReport");
	BLACKLIST.add("anyChartManager");
	BLACKLIST.add("drawChartManager");
	BLACKLIST.add("timeArrangeManager");
	BLACKLIST.add("timeLineManager");
	BLACKLIST.add("dataRelationManager");
	BLACKLIST.add("weatherAreaInfoManager");
	BLACKLIST.add("identificationManager");
	BLACKLIST.add("meetingVideoManager");
	BLACKLIST.add("videoConferenceManager");
	BLACKLIST.add("appDatasManager");
	BLACKLIST.add("reportManager");
	BLACKLIST.add("fontImageMnager");
	BLACKLIST.add("webMailManager");
	BLACKLIST.add("messageMailManager");
	BLACKLIST.add("portalForeignManager");
	BLACKLIST.add("functionalModuleManager");
	BLACKLIST.add("ucRongManager");
	BLACKLIST.add("ucGroupManager");
	BLACKLIST.add("s2sRongManager");
	BLACKLIST.add("ucRestManager");
	BLACKLIST.add("ucWebManager");
	BLACKLIST.add("zxManager");
	BLACKLIST.add("ucBroadcastManager");
	BLACKLIST.add("ucApi");
	BLACKLIST.add("waterMarkSettingManager");
	BLACKLIST.add("mplusManager");
	BLACKLIST.add("mplusVideoManager");
	BLACKLIST.add("telSyncManager");
	BLACKLIST.add("mplusExtManager");
	BLACKLIST.add("xiaozModelManager");
	BLACKLIST.add("xiaozChatManager");
	BLACKLIST.add("xiaozYunlianManager");
	// The set is complete once this block ends. The field is private and no method adds to it, so
	// match works from exactly these entries.
	BLACKLIST.add("eTagCacheManager");
    }
    
    /**
     * Returns true only when name equals an entry exactly. A null name returns false, because
     * HashSet.contains accepts null and no null was added. For example, match("orgManager") is
     * true, while match("OrgManager") and match("orgManager2") are false.
     */
    public static boolean match(String name) {
	return BLACKLIST.contains(name);
    }
}
