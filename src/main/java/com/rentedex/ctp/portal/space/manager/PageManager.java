/*
 * Declares the page operations of the portal: reading, inserting, updating, copying, importing,
 * exporting and deleting space pages, editing the portlets (fragments) placed on them, and keeping
 * page security models. Many methods take an edit key or a temp key next to a page id, and the
 * cache-named methods (addEditKeyCache, updatePageByCache, saveFragmentFromCache, savePageByCache)
 * take that key or page id. Several methods take parallel String arrays of properties, values,
 * sizes and layouts rather than objects. Every method whose name starts with trans declares
 * BusinessException.
 */
package com.rentedex.ctp.portal.space.manager;

import com.alibaba.fastjson.JSONObject;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalPagePortlet;
import com.rentedex.ctp.portal.po.PortalPageSecuritymodel;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface PageManager {

	/**
	 * Page ids are typed differently across methods: long here, String in getPage, deletePage and
	 * transCopyPage, and Long in the cache and security methods, so callers convert to whatever
	 * each signature takes.
	 */
	public PortalSpacePage selectSpacePageById(long pageId) throws BusinessException;

	public long selectMaxSort();

	/**
	 * Insert and update both take a raw Map and return a Long rather than a page object.
	 */
	public Long insertSpacePage(Map map) throws BusinessException;

	public Long updateSpacePage(Map map) throws BusinessException;

	public FlipInfo selectSpacePage(FlipInfo flipInfo, Map map) throws BusinessException;

	public void transImportPage(String pageInfo) throws BusinessException;

	public String transExportPage(List<Long> pageIds) throws BusinessException;

	public boolean transIsInstantiation(long pageId) throws BusinessException;

	public boolean transIsReferenced(long pageId) throws BusinessException;

	/**
	 * Takes page ids as strings, unlike the long ids of the single-page checks above it.
	 */
	public void deletePageByIds(List<String> pageIds) throws BusinessException;

	public PortalSpacePage transCopyPage(String pageId, String spaceId) throws BusinessException;

	//根据PageId 查询页面信息
	public abstract PortalSpacePage getPage(String pageID);

	public void deletePage(String pageId) throws BusinessException;

	public abstract PortalPagePortlet getFragmentById(PortalSpacePage page, long fragmentId_L);

	/**
	 * deleteFragment has four overloads: by fragment id alone, with a page id, against an edit key
	 * with section and sort, and a String-returning variant that alone declares BusinessException.
	 */
	public abstract void deleteFragment(long fragmentId_L);

	public abstract void deleteFragment(long fragmentId_L, String pageId);

	public abstract void updatePage(PortalSpacePage page);

	public abstract void updateFragment(PortalPagePortlet fpf);

	public abstract void save(PortalPagePortlet f);

    public abstract void updatePage(String pageID);

    public abstract void updatePageByCache(String pageId);

    /**
     * addEditKeyCache records an edit key and fragment id against a page id, while
     * removeEditKeyCache takes only the page id.
     */
    public abstract void addEditKeyCache(Long pageId, String editKey, Long fragmentId);

    public abstract void removeEditKeyCache(Long pageId);

    public abstract List<PortalPagePortlet> copyFragmentCache(List<PortalPagePortlet> fragments);

    /**
     * Returns a two-level map keyed by String at both levels; the second overload also takes a
     * space id and an owner id.
     */
    public abstract Map<String, Map<String, PortalPagePortlet>> getFragments(String pageId)throws BusinessException;

    public abstract Map<String, Map<String, PortalPagePortlet>> getFragments(String pageId, Long spaceId, Long ownerId)throws BusinessException;

    /**
     * Unlike transAddPortletByFront, addPortlet also takes paths and a fragment id and declares no
     * checked exception; both take the user id as a String.
     */
    public abstract boolean addPortlet(String pageId, String[] portletIds, String[] props, String[] values,
			String[] sizes, String[] layouts, String[] paths, List<Map<String, String>> aProperties, String fragmentId,
			Long spaceId, String userId);

    public boolean transAddPortletByFront(String pageId, String[] portletIds, String[] props, String[] values, String[] sizes,
            String[] layouts, List<Map<String, String>> aProperties, Long spaceId, String editKey, String userId) throws BusinessException;

	public void addPortletToSectionsByFront(Long pageId, String sectionId, String fragmentId, String[] props,
			String[] values, String[] sizes, String[] layouts, List<Map<String, String>> aProperties);

	public abstract void updateSectionsToFragment(Long pageId, String sectionId, String fragmentId, String[] properties, String[] paramValues, String[] ids,
			String[] layouts, List<Map<String, String>> aProperties, Long spaceId);

	public abstract boolean updateLayoutIndex(String fragmentIds, List<PortalPagePortlet> fragments, String fragmentId, Long spaceId);

	public abstract void deleteFragment(Long pageId, String editKey, String sectionId, Long fragmentId, int sort);

	public abstract boolean saveFragmentFromCache(Long pageId, Long spaceId, String editKey, String tempkey);


	public String transToDefaultSpace(Map spaceCondition) throws BusinessException;

	public String deleteFragment(Long fragmentId, String rowId, int sort) throws BusinessException;

	public String transToDefautlPersonalSpace(Long pageId, String userId) throws BusinessException;


	public boolean isCurrentEdit(Long pageId, Long userId);

    public void savePageByCache(Long pageId, String timeStamp, String editKey);

    public PortalPageSecuritymodel getPageSecurityModel(Long pageID, Integer type, String operation) throws BusinessException;

    public List<PortalPageSecuritymodel> getPageSecurityModels(Long pageID) throws BusinessException;

    /**
     * Entity ids arrive as one String alongside a single entity type; deletePageSecurityMode takes
     * page, page type and entity type but no ids.
     */
    public void savePageSecurityModel(Long pageID, Integer pageType, String entityIds, String entityType) throws BusinessException;

    public void deletePageSecurityMode(Long pageID, Integer pageType, String entityType)throws BusinessException;

	public FlipInfo selectDefaultSpacePage(FlipInfo flipinfo, Map map) throws BusinessException;


    /**
     * Returns a list of String maps for a page path, while selectPortletProperty returns one map
     * for a single fragment id.
     */
    public List<Map<String, String>> selectPortletPropertyByPagePath(String pagePath, Long spaceId, Long ownerId)throws BusinessException;

    public Map<String, String> selectPortletProperty(Long fragmentId) throws BusinessException;

	void updatePortletLayoutIndex(String layoutId, List<PortalPagePortlet> layoutPortlet) throws BusinessException;


	void savePagePortlets(List<PortalPagePortlet> allPortlets) throws BusinessException;


	public void savePortalSpacePage(PortalSpacePage portalSpacePage);


	public List<PortalPagePortlet> generatePortlets(String oldEditIng, String tempkey, String fragmentId, String modTimeFromDbStr,
            Map<String, String[]> objeId, String[] properties, String[] paramValues,
            String[] id, String[] layouts, String[] ctypes, String[] pathes, String[] ways,
            List<Map<String, String>> aProperties,String layout);


	/**
	 * Takes the portlets to turn into tree nodes along with the root flag and parent ids, and
	 * declares no checked exception, unlike getAllChildPortletsFromSpacePage.
	 */
	public List<SectionTreeNode> generateSectionTreeNodes(boolean root, String pageId, String editKey, String parentSectionId,
			String parentPortletLayoutId, List<PortalPagePortlet> portlets);


	public PortalPagePortlet generateSectionsToPortlet(String pageId, String editKey, String parentSectionId, String parentPortletLayoutId, Long spaceId,
			int level, int seqNum, String portletName, String portletId, String ctype, String path, String[] properties, String[] values,
			String[] id, Map<String, String> props, Long userId);


	/**
	 * Fragments come in as fastjson JSONObject items, and the isCurrentEdit flag is passed in by
	 * the caller.
	 */
	public boolean savePortletsAndFlushCache(boolean isCurrentEdit, Long spaceId, String pageID, String pid, List<JSONObject> fragments) throws BusinessException;


	/**
	 * Both V-portal methods take a raw condition Map and return a String-keyed map, unlike
	 * transToDefaultSpace, which returns a String.
	 */
	public Map<String, Object> transToDefaultVPortalSpace(Map spaceCondition) throws BusinessException;


	public Map<String, Object> transChangeVPortalSpace(Map spaceCondition) throws BusinessException;


	public List<PortalPagePortlet> getAllChildPortletsFromSpacePage(boolean root, String pageId, String editKey, String parentSectionId,
			String parentPortletLayoutId) throws BusinessException;


	public boolean isUsedPortalDecoration(String decotarionContent) throws BusinessException;


	/**
	 * Takes the space type as the Constants.SpaceType enum rather than its ordinal.
	 */
	public List<PortalPagePortlet> copySpaceData(String parentSectionId, String parentPortletLayoutId, String pageID, String tempkey, Long userId,
			Constants.SpaceType spaceType) throws BusinessException;

}
