/*
 * Keeps an in-memory cache of template categories loaded through TemplateDao, plus two derived
 * indexes: account id to category ids, and parent id to child ids. init builds all three from one
 * full DAO load, and any method that finds the cache empty calls it first. save, update and delete
 * write to the DAO and then patch the three maps so they stay consistent. get and
 * getTemplateCategorys hand out clones whose names are resolved through ResourceUtil. Child
 * lookups walk the parent-to-children index, recursing for the full subtree.
 */
package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.dao.TemplateDao;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UniqueList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TemplateCategoryManagerImpl implements TemplateCategoryManager {
	private static final Log          LOG = LogFactory.getLog(TemplateCategoryManagerImpl.class);
	/**
	 * Assigned only at the end of init, after the other two maps are filled, so a non-null value
	 * is the sign that loading has finished.
	 */
	private volatile CacheMap<Long, CtpTemplateCategory>    templeteCategorys;
	/**
	 * Per account, the ids of categories whose orgAccountId is that account, in the order they
	 * were added, each id listed once because of the contains check.
	 */
	private CacheMap<Long, ArrayList<Long>> accountId2CategoryIds;
	/**
	 * Parent id to child ids; an entry is made only when the parent itself is in the category
	 * cache, and lists created here are UniqueList instances.
	 */
	private CacheMap<Long, ArrayList<Long>> templeteCategoryTree;
	private TemplateDao                     templateDao;
	
	public TemplateDao getTemplateDao() {
		return templateDao;
	}
	public void setTemplateDao(TemplateDao templateDao) {
		this.templateDao = templateDao;
	}
	
	/**
	 * synchronized together with the null check means the DAO load runs once; later or concurrent
	 * callers return early once the cache is published.
	 */
	public synchronized void init() {
		if (templeteCategorys != null) {
			LOG.info("已经初始化模板分类的数据，不再初始化");
			return;
		}
		LOG.info("初始化模板分类的数据");
		CacheAccessable cacheFactory = CacheFactory.getInstance(TemplateCategoryManagerImpl.class);
		// The category map stays local until fully built, so no other thread sees a half-filled
		// cache through templeteCategorys.
		CacheMap<Long, CtpTemplateCategory> categoryMap = cacheFactory.createLinkedMap("templeteCategorys");
		accountId2CategoryIds = cacheFactory.createLinkedMap("accountId2CategoryIds");
		templeteCategoryTree = cacheFactory.createLinkedMap("templeteCategoryTree");
		List<CtpTemplateCategory> categories = getCtpTemplateCategoryAll();
		if (categories != null) {
			Long parentid;
			CtpTemplateCategory parent;
			ArrayList<Long> children;
			for (CtpTemplateCategory category : categories) {
				categoryMap.put(category.getId(), category);
				addToAccountCategoryList(category);
			}
			// Parent links are resolved in a second pass, after every category is in the map, so a
			// child loaded before its parent still finds it (child 7 with parent 3 listed ahead of
			// 3).
			Set<Long> ids = categoryMap.keySet();
			for (Long id : ids) {
				CtpTemplateCategory category = categoryMap.get(id);
				if (category != null) {
					parentid = category.getParentId();
					if (parentid != null) {
						parent = categoryMap.get(parentid);
						if (parent != null) {
							children = templeteCategoryTree.get(parentid);
							if (children == null) {
								children = new UniqueList<Long>();
							}
							children.add(id);
							// Put back after the add so a list created on this pass is stored
							// under the parent.
							templeteCategoryTree.put(parentid, children);
						}
					}
				}
			}
		}
		templeteCategorys = categoryMap;
		LOG.info("初始化模板分类的数据完成");
	}
	
	/**
	 * Categories without an account are not indexed; the list is written back only when the id was
	 * actually added.
	 */
	private void addToAccountCategoryList(CtpTemplateCategory category) {
		if (category.getOrgAccountId() == null) {
			return;
		}
		ArrayList<Long> accountCategoryIdList = accountId2CategoryIds.get(category.getOrgAccountId());
		if (accountCategoryIdList == null) {
			accountCategoryIdList = new ArrayList<Long>();
		}
		if (!accountCategoryIdList.contains(category.getId())) {
			accountCategoryIdList.add(category.getId());
			accountId2CategoryIds.put(category.getOrgAccountId(), accountCategoryIdList);
		}
	}
	
	private void deleteFromAccountCategoryList(CtpTemplateCategory category) {
		if (category.getOrgAccountId() == null) {
			return;
		}
		ArrayList<Long> accountCategoryIdList = accountId2CategoryIds.get(category.getOrgAccountId());
		if (accountCategoryIdList == null) {
			return;
		}
		// getId() is a Long, so this is remove(Object) and removes the id by value, not by index.
		accountCategoryIdList.remove(category.getId());
		accountId2CategoryIds.put(category.getOrgAccountId(), accountCategoryIdList);
	}
	
	public CacheMap<Long, CtpTemplateCategory> getTempleteCategorys() {
		return templeteCategorys;
	}

	private List<CtpTemplateCategory> getCtpTemplateCategoryAll() {
		return templateDao.getTemplateCategoryAll();
	}

	/**
	 * The DAO write comes first; the cache is patched only if it returns normally, and a null
	 * argument does nothing.
	 */
	@Override
	@ProcessInDataSource(name = DataSourceName.BASE)
	public void save(CtpTemplateCategory ctpTemplateCategory) {
		if (ctpTemplateCategory == null) {
			return;
		}
		templateDao.saveTemplateCategory(ctpTemplateCategory);
		if (templeteCategorys == null) {
			init();
		}
		templeteCategorys.put(ctpTemplateCategory.getId(), ctpTemplateCategory);
		addToAccountCategoryList(ctpTemplateCategory);
		Long parentId = ctpTemplateCategory.getParentId();
		if (parentId != null) {
			CtpTemplateCategory parent = templeteCategorys.get(parentId);
			if (parent != null) {
				List<Long> list = templeteCategoryTree.get(parentId);
				if (list == null) {
					list = new UniqueList<Long>();
				}
				list.add(ctpTemplateCategory.getId());
				// UniqueList is assignable to ArrayList (init stores one in an ArrayList
				// variable), so this cast holds for lists created above.
				templeteCategoryTree.put(parentId, (ArrayList<Long>)list);
			}
		}
	}

	@Override
	@ProcessInDataSource(name = DataSourceName.BASE)
	public void update(CtpTemplateCategory templateCategory) {
		if (templateCategory == null) {
			return;
		}
		if (templeteCategorys == null) {
			init();
		}
		templateDao.updateTemplateCategory(templateCategory);
		// The cached copy still holds the old parent, so it is read before the cache entry is
		// replaced below. Moving category 9 from parent 3 to 5 removes 9 from 3's list and adds it
		// to 5's.
		CtpTemplateCategory cacheCategory = templeteCategorys.get(templateCategory.getId());
		if (cacheCategory != null) {
			Long oldParentId = cacheCategory.getParentId();
			if (oldParentId != null && !oldParentId.equals(templateCategory.getParentId())) {
				ArrayList<Long> children = templeteCategoryTree.get(oldParentId);
				if (children != null) {
					children.remove(templateCategory.getId());
				}
			}
		}
		Long newParentId = templateCategory.getParentId();
		if (newParentId != null) {
			CtpTemplateCategory parent = templeteCategorys.get(newParentId);
			if (parent != null) {
				List<Long> list = templeteCategoryTree.get(newParentId);
				if (list == null) {
					list = new UniqueList<Long>();
				}
				list.add(templateCategory.getId());
				templeteCategoryTree.put(newParentId, (ArrayList<Long>)list);
			}
		}
		// Replaced last because the old-parent check above depends on the previous cache entry.
		templeteCategorys.put(templateCategory.getId(), templateCategory);
	}
	/**
	 * Cache-only variant of update: no DAO call, no removal from an old parent's list and no
	 * account index change, which get adds separately.
	 */
	public void updateCache(CtpTemplateCategory templateCategory) {
		if(templateCategory == null) {
			return;
		}
		if(templeteCategorys == null) {
			init();
         }
		Long newParentId = templateCategory.getParentId();
		if(newParentId != null) {
			CtpTemplateCategory parent = templeteCategorys.get(newParentId);
			if(parent != null) {
				List<Long> list = templeteCategoryTree.get(newParentId);
                    if(list == null) {
                    	list = new UniqueList<Long>();
                    }
                    list.add(templateCategory.getId());
                    templeteCategoryTree.put(newParentId, (ArrayList<Long>)list);
			}
		}
		templeteCategorys.put(templateCategory.getId(), templateCategory);
	}
	/**
	 * On a cache miss the category is read from the DAO and cached. The caller receives a clone
	 * with id and delete flag copied, and with its name replaced by the ResourceUtil lookup when
	 * StringUtil.checkNull accepts the result. With children requested, the lists hold the cached
	 * objects themselves, not clones.
	 */
	private CtpTemplateCategory get(Long id, boolean isIncludeChildren) {
		if (null == id)
			return null;
		if (templeteCategorys == null) {
			init();
		}
		CtpTemplateCategory ctc, ctClone = null;
			ctc  = templeteCategorys.get(id);
			if(ctc == null){
				ctc = templateDao.getTemplateCategory(id);
				if(ctc != null){
					updateCache(ctc);
					addToAccountCategoryList(ctc);
				}
				
			}
			if (ctc != null)
				try {
					ctClone = (CtpTemplateCategory) ctc.clone();
					ctClone.setId(id);
					ctClone.setDelete(ctc.isDelete());
				} catch (CloneNotSupportedException e) {
					// A failed clone leaves ctClone null, so the method returns null.
					LOG.error("", e);
				}
		if (null == ctClone)
			return null;
		String categoryName = ResourceUtil.getString(ctClone.getName());
		if (!StringUtil.checkNull(categoryName))
			ctClone.setName(categoryName);
		if (isIncludeChildren) {
			List<CtpTemplateCategory> allCascadeChildrens = getAllCascadeChildren(id);
			ctClone.setAllCascadeChildrens(allCascadeChildrens);
			List<CtpTemplateCategory> directChildrens = getDirectChildren(id);
			ctClone.setDirectChildrens(directChildrens);
		}
		return ctClone;
	}

	@Override
	public CtpTemplateCategory get(Long id) {
		return get(id, false);
	}
	
	@Override
	public CtpTemplateCategory getIncludeChildren(Long id) {
		return get(id, true);
	}

	/**
	 * Returns clones of categories whose raw name is a key in nameMap and whose account differs
	 * from the mapped one. With {"Finance"→10}, a Finance category in account 20 is returned, one
	 * in account 10 is not, and one with no account is skipped.
	 */
	@Override
	public List<CtpTemplateCategory> getTemplateCategorysInOtherAccountByName(Map<String, Long> nameMap) {
		List<CtpTemplateCategory> result = new ArrayList<CtpTemplateCategory>();
		Set<Long> allCategoryIds = templeteCategorys.keySet();
		for (Long categoryId : allCategoryIds) {
			CtpTemplateCategory category = templeteCategorys.get(categoryId);
			Long accountId = nameMap.get(category.getName());
			if (category.getName() != null && accountId != null
					&& category.getOrgAccountId() != null && !category.getOrgAccountId().equals(accountId)) {
				CtpTemplateCategory ctClone;
				try {
					ctClone = (CtpTemplateCategory) category.clone();
					ctClone.setId(category.getId());
					ctClone.setDelete(category.isDelete());
					result.add(ctClone);
				} catch (CloneNotSupportedException e) {
					LOG.error("", e);
				}
			}
		}
		return result;
	}

	/**
	 * Depth-first: each child is followed by all of its descendants before the next sibling.
	 */
	private List<CtpTemplateCategory> getAllCascadeChildren(Long categoryId){
		List<CtpTemplateCategory> retCategorys= new UniqueList<CtpTemplateCategory>();
		getCascadeChildren(categoryId,retCategorys);
		return retCategorys;
	}
	private List<CtpTemplateCategory> getDirectChildren(Long categoryId){
		List<CtpTemplateCategory> retCategorys= new UniqueList<CtpTemplateCategory>();
		ArrayList<Long> list = this.templeteCategoryTree.get(categoryId);
		if(list!=null){
			for(Long id : list){
				CtpTemplateCategory c = templeteCategorys.get(id);
				retCategorys.add(c);
			}
		}
		return retCategorys;
	}
	/**
	 * Recurses through the parent-to-children index; ids with no cached category are skipped along
	 * with their subtrees.
	 */
	private void getCascadeChildren(Long categoryId,List<CtpTemplateCategory> retCategorys){
		ArrayList<Long> list = this.templeteCategoryTree.get(categoryId);
		if(list!=null){
			for(Long id : list){
				CtpTemplateCategory c = templeteCategorys.get(id);
				if(c!=null){
					retCategorys.add(c);
					getCascadeChildren(c.getId(),retCategorys);
				}
			}
		}
	}
	/**
	 * DAO delete first, then the id is removed from its parent's child list, from the category
	 * cache and from its account's list.
	 */
	@Override
	@ProcessInDataSource(name = DataSourceName.BASE)
	public void delete(Long id) {
		this.templateDao.deleteTemplateCategory(id);
		if(this.templeteCategorys==null){
			init();
		}
		CtpTemplateCategory category = this.templeteCategorys.get(id);
		if(category!=null){
			Long parentId = category.getParentId();
			CtpTemplateCategory parent = templeteCategorys.get(parentId);
			if(parent!=null){
				List<Long> list = this.templeteCategoryTree.get(parent.getId());
				if(list!=null){
					list.remove(id);
				}
			}
		}
		if(id != null){
			this.templeteCategorys.remove(id);
		}
		if(category != null){
			this.deleteFromAccountCategoryList(category);
		}
	}

	/**
	 * Returns clones of non-deleted categories with localized names. The group id selects every
	 * cached category; any other id uses that account's index, and an unknown account yields an
	 * empty list.
	 */
	@Override
	public List<CtpTemplateCategory> getTemplateCategorys(Long accountId) {
		ArrayList<CtpTemplateCategory> result = new ArrayList<CtpTemplateCategory>();
		if (accountId == null) {
			return result;
		}
		Boolean addAll = false;
		if (OrgConstants.GROUPID.equals(accountId)) {
			addAll = true;
		}
		
		if (accountId2CategoryIds == null) {
			init();
		}
		ArrayList<Long> templeteCategoryIds = null;
		if (addAll) {
			templeteCategoryIds = new ArrayList<Long>();
			Set<Long> keys = this.templeteCategorys.keySet();
			if(keys!=null){
				for(Long s : keys){
					templeteCategoryIds.add(s);
				}
			}
		} else {
			templeteCategoryIds = accountId2CategoryIds.get(accountId);
		}
		if (templeteCategoryIds != null) {
			for (Long id : templeteCategoryIds) {
				CtpTemplateCategory cat,cat_newCategory;
				try {
					cat = templeteCategorys.get(id);
					// A null delete flag counts as not deleted.
					Boolean isDelete = cat.isDelete() == null? false: cat.isDelete();
					if(!isDelete){
						cat_newCategory =null;
						cat_newCategory = (CtpTemplateCategory) cat.clone();
						cat_newCategory.setId(cat.getId());
						String categoryName = ResourceUtil.getString(cat_newCategory.getName()) ;
						if (Strings.isNotBlank(categoryName)) {
							cat_newCategory.setName(categoryName);
						}
						result.add(cat_newCategory);
					}
					
				} catch (Exception e) {
					LOG.error("", e);
				}
			}
		}
		return result;
	}
	/**
	 * Keys of the category cache, read without triggering init.
	 */
	public Set<Long> getAllCacheTemplateCategoryIds(){
		
		return templeteCategorys.keySet();
	}
}
