/*
 * Keeps running operation counts and timestamps for one GroupCacheable, alongside two static
 * registries shared by every instance. One registry maps full cache names to standard sizes; the
 * other holds CacheSizeStatistics objects created on demand by name. Callers tally events through
 * write, read, misses, delete and clear, and size() reads the live count from the wrapped cache.
 * getCacheSizeStatisticsByName hands out one CacheSizeStatistics per name and marks it as existing
 * when the name is in the standard-size registry. getRealCacheFormMap fills that registry with
 * defaults if it is empty, then copies each known standard size onto the matching statistics
 * object.
 */
package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.component.cache.redis.CacheCount;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 统计缓存的写入，读取，读取失败（写入）等数据
 */
public class CacheStatistics extends CacheCount {

	/**
	 * 记录所有表单中的缓存对应的缓存大小的标准，定义名称与缓存中定义的名称一致
	 */
	private static Map<String, Integer> RECORD_FORM_MAP = new ConcurrentHashMap<String, Integer>();

	/**
	 * 记录项目中实际存在的缓存统计对象，其中存在RECORD_FORM_MAP中定义的标准规范缓存
	 */
	private static Map<String, CacheSizeStatistics> REAL_CACHE_FORM_MAP = new ConcurrentHashMap<String, CacheSizeStatistics>();

	/**
	 * Wrapped cache; size() asks it for its count on every call.
	 */
	private final GroupCacheable cache;
	/**
	 * The five counters start at zero and are set back to zero by resetStatistics; each counts
	 * calls to its matching method, not entries in the cache.
	 */
	private int misses = 0;
	private int writeCount = 0;
	private int readCount = 0;
	private int deleteCount = 0;
	private int clearCount = 0;
	/**
	 * Set once when the instance is built and kept through resetStatistics.
	 */
	private long created = System.currentTimeMillis();
	/**
	 * Starts equal to the creation time and moves forward only through updated(), which write,
	 * delete and their bulk forms call; read, misses and clear leave it unchanged.
	 */
	private long lastUpdated = System.currentTimeMillis();

	/**
	 * 构造函数
	 * @param cache 缓存对象
	 */
	public CacheStatistics(GroupCacheable cache) {
		// The same cache object goes to the parent and is also kept here for size().
		super(cache);
		// Kept in this class's own field so size() can query the cache directly.
		this.cache = cache;
	}

	/**
	 * 如果recordFormMap为null，使用默认的标准值填充RECORD_FORM_MAP；如果不为null则使用传入的map对象设置RECORD_FORM_MAP
	 * @param recordFormMap
	 */
	public static void initRecordFormMap(Map<String, Integer> recordFormMap) {
		// A null argument selects the built-in default table; any other map replaces the registry
		// as a whole.
		if(recordFormMap == null) {
			// Keys are matched later by exact string equality against the full names passed to
			// getCacheSizeStatisticsByName, and the integer is the standard size copied onto the
			// matching statistics object. put overwrites an existing key and leaves other keys
			// alone, so entries already in the registry survive a default fill.
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.userCtpEnumsCache", 830);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.sysEnumList", 830);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.userAccountImageCache", 830);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.businessEnumsCache", 830);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.businessImageEnumsCache", 830);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.businessSeeworkEnumCache", 830);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.ctpEnumItemCache", 830);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.ctpEnumParentAndChildsCache", 120);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.enumAndItemChildsCache", 500);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.userCtpEnumsCacheIndex", 120);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.sysEnumListIndex", 120);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.userAccountImageCacheIndex", 120);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.businessEnumsCacheIndex", 120);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.businessImageEnumsCacheIndex", 120);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.businessSeeworkEnumCacheIndex", 120);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.ctpEnumMemberIndexCache", 120);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.ctpMemberEnumIndexCache", 120);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.ctpenumnew.manager.EnumManager.enumMaxDepthCacheIndex", 4);

			RECORD_FORM_MAP.put("com.rentedex.cap4.form.service.CAP4FormCache.formIndex", 152);
			RECORD_FORM_MAP.put("com.rentedex.ctp.form.service.FormCache.formIndex", 152);
			RECORD_FORM_MAP.put("com.rentedex.ctp.form.service.FormCache.capFormModuleAuthIndex", 184);

			RECORD_FORM_MAP.put("com.rentedex.cap4.form.service.CAP4FormCache.formConditionActionIndex", 9);
			RECORD_FORM_MAP.put("com.rentedex.cap4.form.service.CAP4FormCache.formulasIndex", 9);
			RECORD_FORM_MAP.put("com.rentedex.ctp.form.service.FormCache.formulasIndex", 9);

			RECORD_FORM_MAP.put("com.rentedex.ctp.common.filemanager.manager.PartitionManagerImpl.AllPartitionPaths", 100);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.filemanager.manager.PartitionManagerImpl.AllPartitions", 740);

			RECORD_FORM_MAP.put("com.rentedex.ctp.common.config.manager.PerformanceConfigManagerImpl.performanceSwitch", 880);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.config.manager.ConfigManagerImpl.fConfigMap", 760);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.config.manager.ConfigManagerImpl.category2Config", 200);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.config.manager.ConfigManagerImpl.categoryAndItem2Config", 200);

			// The braces in this key are part of the literal text; no placeholder is filled in, so
			// only a name with exactly this text matches.
			RECORD_FORM_MAP.put("com.rentedex.ctp.login.online.AbstractOnlineRecorder.Online{accountId}", 2000);
			RECORD_FORM_MAP.put("com.rentedex.ctp.login.online.AbstractOnlineRecorder.OnlineAdmins", 2000);

			RECORD_FORM_MAP.put("com.rentedex.ctp.common.customize.manager.CustomizeManager.cache", 750);

			RECORD_FORM_MAP.put("com.rentedex.ctp.common.po.formula.manager.FormulaManagerImpl.formulaCache", 820);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.po.formula.manager.FormulaManagerImpl.formulaName2IdCache", 100);

			RECORD_FORM_MAP.put("com.rentedex.ctp.organization.dao.OrgCache.OrgMemberCache", 864);
			RECORD_FORM_MAP.put("com.rentedex.ctp.organization.dao.OrgCache.OrgUnitCache", 592);
			RECORD_FORM_MAP.put("com.rentedex.ctp.organization.dao.OrgCache.OrgVisitorCache.OrgUnitDisableCache", 592);
			RECORD_FORM_MAP.put("com.rentedex.ctp.organization.dao.OrgCache.OrgAccountCache", 592);
			RECORD_FORM_MAP.put("com.rentedex.ctp.organization.dao.OrgCache.OrgDepartmentCache", 460);
			RECORD_FORM_MAP.put("com.rentedex.ctp.organization.dao.OrgCache.OrgPostCache", 200);
			RECORD_FORM_MAP.put("com.rentedex.ctp.organization.dao.OrgCache.OrgLevelCache", 200);
			RECORD_FORM_MAP.put("com.rentedex.ctp.organization.dao.OrgCache.OrgTeamCache", 600);
			RECORD_FORM_MAP.put("com.rentedex.ctp.organization.dao.OrgCache.OrgRoleCache", 200);
			RECORD_FORM_MAP.put("com.rentedex.ctp.organization.dao.OrgCache.OrgVisitorCache", 500);

			RECORD_FORM_MAP.put("com.rentedex.apps.addressbook.manager.AddressBookManagerImpl.addressBookInfoCache", 500);
			RECORD_FORM_MAP.put("com.rentedex.apps.addressbook.manager.AddressBookManagerImpl.addressBookSetCache", 1200);
			RECORD_FORM_MAP.put("com.rentedex.apps.addressbook.manager.AddressBookManagerImpl.addressBookSetModifiedTimeStampCache", 100);

			RECORD_FORM_MAP.put("com.rentedex.ctp.privilege.dao.PrivilegeCache.menuMapCode2Id", 1);
			RECORD_FORM_MAP.put("com.rentedex.ctp.privilege.dao.PrivilegeCache.roleMenuMap", 5);
			RECORD_FORM_MAP.put("com.rentedex.ctp.privilege.dao.PrivilegeCache.menuMap", 286);

			RECORD_FORM_MAP.put("com.rentedex.ctp.organization.dao.OrgCache.RelationshipAllCache", 200);
			RECORD_FORM_MAP.put("com.rentedex.ctp.organization.dao.OrgCache.RelationshipByTypeCache", 5000);
			RECORD_FORM_MAP.put("com.rentedex.ctp.organization.dao.OrgCache.OrgDisabledEntityCache", 800);
			RECORD_FORM_MAP.put("com.rentedex.ctp.organization.principal.principalBeans", 200);
			RECORD_FORM_MAP.put("com.rentedex.ctp.organization.principal.principalBeansId2LoginName", 5);
			RECORD_FORM_MAP.put("com.rentedex.v3x.hr.manager.staffInfoByMemberIdCache", 700);

			RECORD_FORM_MAP.put("com.rentedex.v3x.worktimeset.manager.WorkTimeSetManagerImpl.workTimeCache", 500);

			RECORD_FORM_MAP.put("com.rentedex.apps.weixin.manager.wechatAccountMapCache", 300);

			RECORD_FORM_MAP.put("com.rentedex.ctp.common.template.manager.cache.TemplateCategoryCacheManagerImpl.templateCategorys", 600);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.template.manager.cache.TemplateCategoryCacheManagerImpl.accountId2CategoryIds", 313);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.template.manager.cache.TemplateCategoryCacheManagerImpl.templateCategoryTree", 125);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.template.manager.cache.TemplateCategoryCacheManagerImpl.name2CategoryIds", 125);

			RECORD_FORM_MAP.put("com.rentedex.ctp.common.template.manager.cache.TemplateCacheManagerImpl.personTemplates", 875);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.template.manager.cache.TemplateCacheManagerImpl.recentCallTemplates", 875);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.template.manager.cache.TemplateCacheManagerImpl.idToTemplate", 500);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.template.manager.cache.TemplateCacheManagerImpl.workflowIdtoTemplateId", 25);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.template.manager.cache.TemplateCacheManagerImpl.aclOrgIdTOTemplateIds", 4000);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.template.manager.cache.TemplateCacheManagerImpl.templateId2AuthIds", 125);

			RECORD_FORM_MAP.put("com.rentedex.ctp.workflow.manager.impl.ProcessTemplateManagerImpl.ProcessTemplateCache", 3550);

			RECORD_FORM_MAP.put("com.rentedex.ctp.common.permission.manager.PermissionManagerImpl.permissionsCache", 2000);

			RECORD_FORM_MAP.put("com.rentedex.v3x.edoc.manager.EdocElementCacheManager.fieldElementTable", 400);
			RECORD_FORM_MAP.put("com.rentedex.v3x.edoc.manager.EdocElementCacheManager.elementIdTable", 400);
			RECORD_FORM_MAP.put("com.rentedex.v3x.edoc.manager.EdocElementCacheManager.elementTable", 400);
			RECORD_FORM_MAP.put("com.rentedex.v3x.edoc.manager.EdocElementCacheManager.domainElementsTable", 60000);

			RECORD_FORM_MAP.put("com.rentedex.v3x.edoc.manager.EdocMarkReserveCacheManager.markReservedVoMap", 8000);
			RECORD_FORM_MAP.put("com.rentedex.v3x.edoc.manager.EdocMarkReserveCacheManager.historyMarkReservedVoMap", 8000);

			RECORD_FORM_MAP.put("com.rentedex.v3x.edoc.manager.EdocInnerMarkDefinitionManagerImpl.innerMarkStatusTable", 94);

			RECORD_FORM_MAP.put("com.rentedex.ctp.workflow.supernode.manager.WorkflowDBSuperNodeManagerImpl.cacheDBSuperNodeMap", 2000);
			RECORD_FORM_MAP.put("com.rentedex.ctp.workflow.manager.impl.MainProcessAwakenManagerImpl.subProcessAwakenQequestCountMap", 1000);
			RECORD_FORM_MAP.put("com.rentedex.ctp.common.permission.operation.manager.CtpPermissionOperationManagerImpl.ctpPermissionAllOperationCache", 2000);
			RECORD_FORM_MAP.put("com.rentedex.v3x.system.signet.manager.SignetManagerImpl.allV3xSignet", 20000);

			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManagerImpl.portalCustomizeCache", 300);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManagerImpl.portalSetCache", 1000);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManagerImpl.navCache", 1000);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManagerImpl.themeHotspotCache", 200);

			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.PageFixPath", 286);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.PageFixId", 286);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.Page", 518);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.Portletcache", 190);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.portalSkinChoiceMapCache", 91);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.portalThemeCache", 169);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.shortCutPropertyCacheMap", 511);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.origShortCutCacheMap", 6772);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.portalFestivalLoginPageCache", 200);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.loginImgSizeCache", 20);

			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.allSystemPortalSetIdsCache", 200000);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.portalIconStyleMapCache", 2000);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.accountMobilePortalSetsCache", 2000);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.portalSpaceMenuCheckedCache", 100000);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.portalSpaceMenuCache", 100000);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.linkSystemIconCache", 100);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.noticeCache", 100000);

			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.memorabiliaTypeCathe", 100);
			RECORD_FORM_MAP.put("com.rentedex.ctp.portal.manager.PortalCacheManager.memorabiliaCathe", 10000);

			RECORD_FORM_MAP.put("com.rentedex.apps.doc.manager.DocLibManagerImpl.docLibOwnersMap", 3);

			RECORD_FORM_MAP.put("com.rentedex.apps.doc.manager.ContentTypeManager.contentTypeTable", 2);

			RECORD_FORM_MAP.put("com.rentedex.v3x.news.manager.NewsTypeManagerImpl.newsTypesMap", 330);
			RECORD_FORM_MAP.put("com.rentedex.v3x.news.manager.NewsTypeManagerImpl.newsTypeManagersMap", 120);

			RECORD_FORM_MAP.put("com.rentedex.v3x.bulletin.manager.BulTypeManagerImpl.bulTypesMap", 410);
			RECORD_FORM_MAP.put("com.rentedex.v3x.bulletin.manager.BulTypeManagerImpl.bulTypeManagersMap", 120);

			RECORD_FORM_MAP.put("com.rentedex.v3x.bbs.manager.BbsBoardManagerImpl.v3xBbsBoardMaps", 170);
			RECORD_FORM_MAP.put("com.rentedex.v3x.bbs.manager.BbsBoardManagerImpl.v3xBbsBoardManagersMap", 120);
			RECORD_FORM_MAP.put("com.rentedex.v3x.bbs.manager.BbsBoardManagerImpl.v3xBbsBoardIssuersMap", 1200);
			RECORD_FORM_MAP.put("com.rentedex.v3x.bbs.manager.BbsBoardManagerImpl.v3xBbsBoardCanNotReplyMap", 1100);

			RECORD_FORM_MAP.put("com.rentedex.v3x.inquiry.manager.InquiryManagerImpl.inquirySurveyTypeMap", 310);
			RECORD_FORM_MAP.put("com.rentedex.v3x.inquiry.manager.InquiryManagerImpl.inquirySurveyTypeManagersMap", 160);
		} else {
			// The supplied map is used directly as the registry rather than copied into the
			// existing one. A later default fill from getRealCacheFormMap, made only while it is
			// empty, writes into this same map, so the caller's map can change too.
			RECORD_FORM_MAP = recordFormMap;
		}
	}

	/**
	 * 根据缓存名称获取或创建CacheSizeStatistics
	 * @param cacheFullName
	 * @return
	 */
	public static CacheSizeStatistics getCacheSizeStatisticsByName(String cacheFullName) {
		// Fast path: a name already registered returns its existing object without allocating a
		// new one.
		CacheSizeStatistics cacheSizeStatistics = REAL_CACHE_FORM_MAP.get(cacheFullName);
		if(cacheSizeStatistics == null) {
			// A fresh object is built before the insert, so under a race two threads may each
			// build one for the same name.
			cacheSizeStatistics = new CacheSizeStatistics(cacheFullName);
			// putIfAbsent decides the race atomically: the first insert wins, and a later caller
			// gets the winner back in existing. For example, if threads A and B both miss on the
			// same name and A inserts first, B discards its own object and returns A's, so both
			// share one instance.
			CacheSizeStatistics existing = REAL_CACHE_FORM_MAP.putIfAbsent(cacheFullName, cacheSizeStatistics);
			if(existing != null) {
				cacheSizeStatistics = existing;
			}
		}
		// The exist flag is only ever set to true here, never cleared, and is checked on every
		// call against the current registry. A name looked up before the registry was filled stays
		// unmarked until a later lookup after the fill.
		if(RECORD_FORM_MAP.keySet().contains(cacheFullName)) {
			cacheSizeStatistics.setExist(true);
		}
		return cacheSizeStatistics;
	}

	/**
	 * 获取REAL_CACHE_FORM_MAP，当前系统项目中，实际定义并使用过的缓存统计对象
	 * @return
	 */
	public static Map<String, CacheSizeStatistics> getRealCacheFormMap() {
		// Default entries are put only while RECORD_FORM_MAP is empty, so a map supplied earlier
		// through initRecordFormMap keeps its own names and sizes.
		if(RECORD_FORM_MAP.isEmpty()) {
			// Passing null fills the registry with the default entries from initRecordFormMap.
			initRecordFormMap(null);
		}
		// The key set is a live view of the concurrent map, so names added by other threads during
		// the loop may or may not be visited.
		Set<String> realCacheNames = REAL_CACHE_FORM_MAP.keySet();
		for(String realCacheName : realCacheNames) {
			CacheSizeStatistics cacheSizeStatistics = REAL_CACHE_FORM_MAP.get(realCacheName);
			// Names with no standard size are skipped and keep whatever standard size their object
			// already holds.
			Integer standardSize = RECORD_FORM_MAP.get(realCacheName);
			if(standardSize != null) {
				cacheSizeStatistics.setStandardSize(standardSize);
			}
		}
		// The shared map itself is returned, not a copy, so changes the caller makes to it change
		// the registry every instance sees.
		return REAL_CACHE_FORM_MAP;
	}

	/**
	 * 获取数据大小
	 */
	public int size() {
		// The value comes straight from the wrapped cache at call time and is not stored or
		// counted here.
		return cache.size();
	}

	/**
	 * 获取写入次数
	 * @return
	 */
	public int getWriteCount() {
		return writeCount;
	}

	public void write() {
		// One write adds one and refreshes lastUpdated.
		writeCount++;
		updated();
	}

	public void write(int addNum) {
		// The amount is added as given, with no check, so zero leaves the count unchanged and a
		// negative number lowers it. For example, write(3) on a count of 2 gives 5; int arithmetic
		// wraps past Integer.MAX_VALUE.
		writeCount += addNum;
		updated();
	}

	public long getCreated() {
		return created;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	/**
	 * Public, so callers can mark activity without counting an operation; the write and delete
	 * methods call it after changing their counter.
	 */
	public void updated() {
		lastUpdated = System.currentTimeMillis();
	}

	/**
	 * 获取读取次数
	 * @return
	 */
	public int getReadCount() {
		return readCount;
	}

	public void read() {
		// Counts the read only; it does not refresh lastUpdated.
		readCount++;
	}

	/**
	 * 获取读取失败次数
	 * @return
	 */
	public int getMisses() {
		return misses;
	}

	public void misses() {
		// Tallied on its own, independent of readCount; calling misses() does not also count a
		// read, so a caller that wants both must call both.
		misses++;
	}

	/**
	 * 获取删除次数
	 * @return
	 */
	public int getDeleteCount() {
		return deleteCount;
	}

	public void delete() {
		// One delete adds one and refreshes lastUpdated, the same as a single write.
		deleteCount++;
		updated();
	}

	public void delete(int addNum) {
		// Added without a check, as in write(int): zero changes nothing, a negative amount lowers
		// the count, and delete(4) on 1 gives 5.
		deleteCount += addNum;
		updated();
	}

	/**
	 * 获取清空次数
	 * @return
	 */
	public int getClearCount() {
		return clearCount;
	}

	public void clear() {
		// Counts the clear event only; the other counters and lastUpdated stay as they are, and
		// clearCount itself returns to zero only through resetStatistics.
		clearCount++;
	}

	@Override
	public void resetStatistics() {
		// The parent's reset runs first, then this class zeroes its five counters. Neither
		// timestamp changes, and the two static registries are untouched.
		super.resetStatistics();
		misses = 0;
		writeCount = 0;
		readCount = 0;
		deleteCount = 0;
		clearCount = 0;
	}

}
