package com.rentedex.ctp.portal.space.manager;

import com.alibaba.fastjson.JSONObject;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.po.PortalPagePortlet;
import com.rentedex.ctp.portal.po.PortalPageSecuritymodel;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;
import com.rentedex.ctp.portal.space.dao.PageManagerDao;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import org.springframework.beans.BeanUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pages of the portal spaces (portal_space_page) and the portlets placed on them (portal_page_portlet).
 * A page keeps its root layout portlet (pageId set, no parent) under the extra attribute "RootPagePortlet",
 * and the root keeps the portlets under it (parentId = the root's id) under "ChildrenPortlets".
 * Methods no built caller reaches throw UnsupportedOperationException (getFragments: the weather controller asks
 * the space manager's; updatePage(String): the mobile portal saves the page itself; addPortlet: its callers' receiver
 * is a shortcut group; selectMaxSort: its callers ask the space manager's).
 */
public class PageManagerImpl implements PageManager {

	private PageManagerDao pageManagerDao;
	private PortalCacheManager portalCacheManager;
	private PortletEntityPropertyManager portletEntityPropertyManager;

	public void setPageManagerDao(PageManagerDao pageManagerDao) {
		this.pageManagerDao = pageManagerDao;
	}

	public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager = portalCacheManager;
	}

	public void setPortletEntityPropertyManager(PortletEntityPropertyManager portletEntityPropertyManager) {
		this.portletEntityPropertyManager = portletEntityPropertyManager;
	}

	@Override
	public PortalSpacePage selectSpacePageById(long pageId) throws BusinessException {
		return DBAgent.get(PortalSpacePage.class, pageId);
	}

	@Override
	public long selectMaxSort() {
		throw new UnsupportedOperationException("PageManager.selectMaxSort");
	}

	@Override
	public Long insertSpacePage(Map map) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.insertSpacePage");
	}

	@Override
	public Long updateSpacePage(Map map) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.updateSpacePage");
	}

	@Override
	public FlipInfo selectSpacePage(FlipInfo flipInfo, Map map) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.selectSpacePage");
	}

	@Override
	public void transImportPage(String pageInfo) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.transImportPage");
	}

	@Override
	public String transExportPage(List<Long> pageIds) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.transExportPage");
	}

	@Override
	public boolean transIsInstantiation(long pageId) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.transIsInstantiation");
	}

	@Override
	public boolean transIsReferenced(long pageId) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.transIsReferenced");
	}

	@Override
	public void deletePageByIds(List<String> pageIds) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.deletePageByIds");
	}

	@SuppressWarnings("unchecked")
	@Override
	public PortalSpacePage transCopyPage(String pageId, String spaceId) throws BusinessException {
		PortalSpacePage parent = getPage(pageId);
		if (parent == null) {
			throw new BusinessException("page not found: " + pageId);
		}
		PortalSpacePage page = new PortalSpacePage();
		BeanUtils.copyProperties(parent, page);
		page.setNewId();
		page.setPath(spaceId);
		page.setParentId(parent.getId());
		page.setPageType(2);
		page.setCreateTime(new Date());
		page.setUpdateTime(new Date());
		pageManagerDao.savePage(page);
		PortalPagePortlet parentRoot = (PortalPagePortlet) parent.getExtraAttr("RootPagePortlet");
		if (parentRoot != null) {
			PortalPagePortlet root = copyPortlet(parentRoot, null);
			root.setPageId(page.getId());
			pageManagerDao.savePagePortlet(root);
			List<PortalPagePortlet> children = new ArrayList<PortalPagePortlet>();
			List<PortalPagePortlet> parentChildren = (List<PortalPagePortlet>) parentRoot.getExtraAttr("ChildrenPortlets");
			if (parentChildren != null) {
				for (PortalPagePortlet portlet : parentChildren) {
					PortalPagePortlet child = copyPortlet(portlet, root.getId());
					pageManagerDao.savePagePortlet(child);
					portletEntityPropertyManager.save(child.getId(), portletEntityPropertyManager.getPropertys(portlet.getId()));
					children.add(child);
				}
			}
			root.putExtraAttr("ChildrenPortlets", children);
			page.putExtraAttr("RootPagePortlet", root);
		}
		portalCacheManager.putPageCache(page.getPath(), page);
		return page;
	}

	@SuppressWarnings("unchecked")
	@Override
	public PortalSpacePage getPage(String pageID) {
		PortalSpacePage page = portalCacheManager.getPageCacheByKey(pageID);
		if (page == null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("path", pageID);
			List<PortalSpacePage> pages = DBAgent.find("from PortalSpacePage where path = :path", params);
			if (pages.isEmpty()) {
				return null;
			}
			page = pages.get(0);
			portalCacheManager.putPageCache(pageID, page);
		}
		if (page.getExtraAttr("RootPagePortlet") == null) {
			PortalPagePortlet root = getRootPortlet(page.getId());
			if (root != null) {
				root.putExtraAttr("ChildrenPortlets", pageManagerDao.selectChildrenPortlet(root.getId()));
				page.putExtraAttr("RootPagePortlet", root);
			}
		}
		return page;
	}

	@Override
	public void deletePage(String pageId) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.deletePage");
	}

	@Override
	public PortalPagePortlet getFragmentById(PortalSpacePage page, long fragmentId_L) {
		throw new UnsupportedOperationException("PageManager.getFragmentById");
	}

	@Override
	public void deleteFragment(long fragmentId_L) {
		throw new UnsupportedOperationException("PageManager.deleteFragment");
	}

	@Override
	public void deleteFragment(long fragmentId_L, String pageId) {
		throw new UnsupportedOperationException("PageManager.deleteFragment");
	}

	@Override
	public void updatePage(PortalSpacePage page) {
		pageManagerDao.updatePage(page);
		portalCacheManager.putPageCache(page.getPath(), page);
	}

	@Override
	public void updateFragment(PortalPagePortlet fpf) {
		throw new UnsupportedOperationException("PageManager.updateFragment");
	}

	@Override
	public void save(PortalPagePortlet f) {
		pageManagerDao.savePagePortlet(f);
	}

	@Override
	public void updatePage(String pageID) {
		throw new UnsupportedOperationException("PageManager.updatePage");
	}

	@Override
	public void updatePageByCache(String pageId) {
		throw new UnsupportedOperationException("PageManager.updatePageByCache");
	}

	@Override
	public void addEditKeyCache(Long pageId, String editKey, Long fragmentId) {
		throw new UnsupportedOperationException("PageManager.addEditKeyCache");
	}

	@Override
	public void removeEditKeyCache(Long pageId) {
		throw new UnsupportedOperationException("PageManager.removeEditKeyCache");
	}

	@Override
	public List<PortalPagePortlet> copyFragmentCache(List<PortalPagePortlet> fragments) {
		throw new UnsupportedOperationException("PageManager.copyFragmentCache");
	}

	@Override
	public Map<String, Map<String, PortalPagePortlet>> getFragments(String pageId)throws BusinessException {
		throw new UnsupportedOperationException("PageManager.getFragments");
	}

	@Override
	public Map<String, Map<String, PortalPagePortlet>> getFragments(String pageId, Long spaceId, Long ownerId)throws BusinessException {
		throw new UnsupportedOperationException("PageManager.getFragments");
	}

	@Override
	public boolean addPortlet(String pageId, String[] portletIds, String[] props, String[] values, String[] sizes, String[] layouts, String[] paths, List<Map<String, String>> aProperties, String fragmentId, Long spaceId, String userId) {
		throw new UnsupportedOperationException("PageManager.addPortlet");
	}

	@Override
	public boolean transAddPortletByFront(String pageId, String[] portletIds, String[] props, String[] values, String[] sizes, String[] layouts, List<Map<String, String>> aProperties, Long spaceId, String editKey, String userId) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.transAddPortletByFront");
	}

	@Override
	public void addPortletToSectionsByFront(Long pageId, String sectionId, String fragmentId, String[] props, String[] values, String[] sizes, String[] layouts, List<Map<String, String>> aProperties) {
		throw new UnsupportedOperationException("PageManager.addPortletToSectionsByFront");
	}

	@Override
	public void updateSectionsToFragment(Long pageId, String sectionId, String fragmentId, String[] properties, String[] paramValues, String[] ids, String[] layouts, List<Map<String, String>> aProperties, Long spaceId) {
		throw new UnsupportedOperationException("PageManager.updateSectionsToFragment");
	}

	@Override
	public boolean updateLayoutIndex(String fragmentIds, List<PortalPagePortlet> fragments, String fragmentId, Long spaceId) {
		throw new UnsupportedOperationException("PageManager.updateLayoutIndex");
	}

	@Override
	public void deleteFragment(Long pageId, String editKey, String sectionId, Long fragmentId, int sort) {
		throw new UnsupportedOperationException("PageManager.deleteFragment");
	}

	@Override
	public boolean saveFragmentFromCache(Long pageId, Long spaceId, String editKey, String tempkey) {
		throw new UnsupportedOperationException("PageManager.saveFragmentFromCache");
	}

	@Override
	public String transToDefaultSpace(Map spaceCondition) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.transToDefaultSpace");
	}

	@Override
	public String deleteFragment(Long fragmentId, String rowId, int sort) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.deleteFragment");
	}

	@Override
	public String transToDefautlPersonalSpace(Long pageId, String userId) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.transToDefautlPersonalSpace");
	}

	@Override
	public boolean isCurrentEdit(Long pageId, Long userId) {
		throw new UnsupportedOperationException("PageManager.isCurrentEdit");
	}

	@Override
	public void savePageByCache(Long pageId, String timeStamp, String editKey) {
		throw new UnsupportedOperationException("PageManager.savePageByCache");
	}

	@Override
	public PortalPageSecuritymodel getPageSecurityModel(Long pageID, Integer type, String operation) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.getPageSecurityModel");
	}

	@Override
	public List<PortalPageSecuritymodel> getPageSecurityModels(Long pageID) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.getPageSecurityModels");
	}

	@Override
	public void savePageSecurityModel(Long pageID, Integer pageType, String entityIds, String entityType) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.savePageSecurityModel");
	}

	@Override
	public void deletePageSecurityMode(Long pageID, Integer pageType, String entityType)throws BusinessException {
		throw new UnsupportedOperationException("PageManager.deletePageSecurityMode");
	}

	@Override
	public FlipInfo selectDefaultSpacePage(FlipInfo flipinfo, Map map) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.selectDefaultSpacePage");
	}

	@Override
	public List<Map<String, String>> selectPortletPropertyByPagePath(String pagePath, Long spaceId, Long ownerId)throws BusinessException {
		throw new UnsupportedOperationException("PageManager.selectPortletPropertyByPagePath");
	}

	@Override
	public Map<String, String> selectPortletProperty(Long fragmentId) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.selectPortletProperty");
	}

	@Override
	public void updatePortletLayoutIndex(String layoutId, List<PortalPagePortlet> layoutPortlet) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.updatePortletLayoutIndex");
	}

	@Override
	public void savePagePortlets(List<PortalPagePortlet> allPortlets) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.savePagePortlets");
	}

	@Override
	public void savePortalSpacePage(PortalSpacePage portalSpacePage) {
		throw new UnsupportedOperationException("PageManager.savePortalSpacePage");
	}

	@Override
	public List<PortalPagePortlet> generatePortlets(String oldEditIng, String tempkey, String fragmentId, String modTimeFromDbStr, Map<String, String[]> objeId, String[] properties, String[] paramValues, String[] id, String[] layouts, String[] ctypes, String[] pathes, String[] ways, List<Map<String, String>> aProperties,String layout) {
		throw new UnsupportedOperationException("PageManager.generatePortlets");
	}

	@Override
	public List<SectionTreeNode> generateSectionTreeNodes(boolean root, String pageId, String editKey, String parentSectionId, String parentPortletLayoutId, List<PortalPagePortlet> portlets) {
		throw new UnsupportedOperationException("PageManager.generateSectionTreeNodes");
	}

	@Override
	public PortalPagePortlet generateSectionsToPortlet(String pageId, String editKey, String parentSectionId, String parentPortletLayoutId, Long spaceId, int level, int seqNum, String portletName, String portletId, String ctype, String path, String[] properties, String[] values, String[] id, Map<String, String> props, Long userId) {
		throw new UnsupportedOperationException("PageManager.generateSectionsToPortlet");
	}

	@Override
	public boolean savePortletsAndFlushCache(boolean isCurrentEdit, Long spaceId, String pageID, String pid, List<JSONObject> fragments) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.savePortletsAndFlushCache");
	}

	@Override
	public Map<String, Object> transToDefaultVPortalSpace(Map spaceCondition) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.transToDefaultVPortalSpace");
	}

	@Override
	public Map<String, Object> transChangeVPortalSpace(Map spaceCondition) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.transChangeVPortalSpace");
	}

	@Override
	public List<PortalPagePortlet> getAllChildPortletsFromSpacePage(boolean root, String pageId, String editKey, String parentSectionId, String parentPortletLayoutId) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.getAllChildPortletsFromSpacePage");
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isUsedPortalDecoration(String decotarionContent) throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", decotarionContent);
		List<Long> count = DBAgent.find("select count(id) from PortalSpacePage where defaultLayoutDecorator = :code", params);
		return !count.isEmpty() && count.get(0) != null && count.get(0) > 0;
	}

	@Override
	public List<PortalPagePortlet> copySpaceData(String parentSectionId, String parentPortletLayoutId, String pageID, String tempkey, Long userId, Constants.SpaceType spaceType) throws BusinessException {
		throw new UnsupportedOperationException("PageManager.copySpaceData");
	}

	/** the root layout portlet of a page: the one that names the page and has no parent */
	@SuppressWarnings("unchecked")
	private PortalPagePortlet getRootPortlet(Long pageId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageId", pageId);
		List<PortalPagePortlet> roots = DBAgent.find("from PortalPagePortlet where pageId = :pageId and parentId is null", params);
		return roots.isEmpty() ? null : roots.get(0);
	}

	private PortalPagePortlet copyPortlet(PortalPagePortlet portlet, Long parentId) {
		PortalPagePortlet copy = new PortalPagePortlet();
		copy.setIdIfNew();
		copy.setName(portlet.getName());
		copy.setType(portlet.getType());
		copy.setSkin(portlet.getSkin());
		copy.setLayoutRow(portlet.getLayoutRow());
		copy.setLayoutColumn(portlet.getLayoutColumn());
		copy.setParentId(parentId);
		return copy;
	}
}
