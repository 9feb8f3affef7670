package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.ctpenumnew.CtpEnumUtil;
import com.rentedex.ctp.common.ctpenumnew.EnumItemComparator;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.ctpenumnew.Enums;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumDAO;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumItemDAO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.Strings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.apache.commons.logging.Log;

/**
 * Manages enums, enum items and their caches.
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class EnumManagerImpl implements EnumManager {

	private static final Log log = CtpLogFactory.getLog(EnumManagerImpl.class);

	private CacheMap<Long, CtpEnumBean> userCtpEnumsCache = cacheFactory.createLinkedMap("UserEnumCache");

	private CacheMap<Long, CtpEnumBean> userAccountImageCache = cacheFactory.createLinkedMap("UserAccountImageCache");

	private CacheMap<Long, CtpEnumBean> businessEnumsCache = cacheFactory.createLinkedMap("BusinessEnumsCache");

    private CacheMap<Long, CtpEnumBean> businessImageEnumsCache = cacheFactory.createLinkedMap("BusinessImageEnumsCache"); //业务数据转图片

	private CacheMap<Long, CtpEnumBean> sysEnumList = cacheFactory.createLinkedMap("SysEnumCache");

	private CacheMap<Long, CtpEnumItem> ctpEnumItemCache = cacheFactory.createLinkedMap("EnumItemCache");

	private EnumDAO newEnumDAO;

	private EnumItemDAO newEnumItemDAO;

	public List<CtpEnumBean> getAllEnumType() throws BusinessException {
		List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
        List<CtpEnumBean> list = this.getUserEnums();
		for (CtpEnumBean ceb : list) {
			// Keeps only enumtype 3, the type that checkName treats as a category.
			if (ceb.getEnumtype() == 3) {
				returnList.add(ceb);
			}
		}

		return returnList;
	}

	@Override
	public void deleteEnum(Long id) throws BusinessException {

		// The item list is read before the rows are deleted, because it is needed afterwards to
		// evict each item from the item cache.
		CtpEnumBean ceb = getEnum(id);
		if (null != ceb) {
			List<CtpEnumItem> list = ceb.getItems();
			newEnumItemDAO.deleteByEnumId(id);
			newEnumDAO.deleteCtpEnumMemberByEnumId(id);
			newEnumDAO.delete(id);
			this.deleteCtpEnumBeanCace(ceb);
			for (int i = 0; (list != null) && (i < list.size()); i++) {
				this.ctpEnumItemCache.remove(list.get(i).getId());
			}
		}
	}

	/***************************************************************************
	 * 通知枚举和枚举项被引用，修改缓存数据
	 */
	public void updateEnumItemRef(Long enumId, Long itemId) {
		// Any exception is logged and swallowed, so the caller never sees a failure. If the item
		// is not cached or the enum is not found, it fails here silently, and any DAO write done
		// before the failure stays.
		try {
			CtpEnumItem cei = this.ctpEnumItemCache.get(itemId);
			CtpEnumBean ceb = this.getEnum(enumId);

			// When both flags are already "Y", nothing is written and neither cache is touched.
			if ("Y".equals(cei.getIfuse()) && "Y".equals(ceb.getIfuse())) {
				return;
			}

			if (!"Y".equals(cei.getIfuse())) {
				newEnumItemDAO.updateRefValue(itemId);
			}

			if (!"Y".equals(ceb.getIfuse())) {
				newEnumDAO.updateReference(enumId);
			}

			cei.setIfuse("Y");
			ceb.setIfuse("Y");

			// The bean's item list is replaced with the result for cei before the bean is
			// re-cached, so the enum cache and the item cache carry the same flag.
			List<CtpEnumItem> items = this.updateEnumChildItemCache(ceb, cei);
			ceb.setItems(items);
			this.ctpEnumItemCache.put(cei.getId(), cei);
			log.info("updateEnumItemRef(Long enumId, Long itemId)---ctpEnumItemCache更新");
			this.updateCtpEnumBeanCace(ceb);
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e.fillInStackTrace());
		}
	}

	/***************************************************************************
	 * 通知枚举和枚举项被引用，修改缓存数据
	 */
	public void updateEnumItemRef(Long itemId) throws BusinessException {

		// Only cached items count. An unknown id or an item already marked "Y" is a no-op.
		CtpEnumItem cei = this.ctpEnumItemCache.get(itemId);
		if (cei == null) {
		    return;
		}
		
		if ("Y".equals(cei.getIfuse())) {
			return;
		}

		newEnumItemDAO.updateRefValue(itemId);

		// The parent enum is not null-checked and must exist.
		CtpEnumBean ceb = this.getEnum(cei.getRefEnumid());

		if (!"Y".equals(ceb.getIfuse())) {
			newEnumDAO.updateReference(cei.getRefEnumid());
		}

		cei.setIfuse("Y");
		ceb.setIfuse("Y");
		List<CtpEnumItem> items = this.updateEnumChildItemCache(ceb, cei);
		ceb.setItems(items);
		this.ctpEnumItemCache.put(cei.getId(), cei);
		log.info("updateEnumItemRef(Long itemId)---ctpEnumItemCache更新");
		this.updateCtpEnumBeanCace(ceb);
	}

	public void updateEnumItemRef(List<Long> itemIds) throws BusinessException {
		// Ids are collected in sets so that each DAO call runs once, as a batch, after the loop. A
		// duplicate id or a repeated parent enum adds nothing twice.
		Set<Long> updateItemIds = new HashSet<Long>();
		Set<Long> updateEnumIds = new HashSet<Long>();

		for (Long id : itemIds) {
			CtpEnumItem cei = this.ctpEnumItemCache.get(id);
			if (cei == null || "Y".equals(cei.getIfuse())) {
				continue;
			}

			updateItemIds.add(id);

			CtpEnumBean ceb = this.getEnum(cei.getRefEnumid());
			// After the first item of an enum, the bean carries "Y", so later items of the same
			// enum add nothing.
			if (!"Y".equals(ceb.getIfuse())) {
				updateEnumIds.add(ceb.getId());
			}

			cei.setIfuse("Y");
			ceb.setIfuse("Y");

			List<CtpEnumItem> items = this.updateEnumChildItemCache(ceb, cei);
			ceb.setItems(items);
			this.ctpEnumItemCache.put(cei.getId(), cei);
			log.info("updateEnumItemRef(List<Long> itemIds)---ctpEnumItemCache更新");
			this.updateCtpEnumBeanCace(ceb);
		}

		// The database is written only after every cache change. If either DAO call throws, the
		// caches already hold "Y" for these rows.
		if (!updateEnumIds.isEmpty()) {
			newEnumDAO.updateReference(updateEnumIds);
		}
		if (!updateItemIds.isEmpty()) {
			newEnumItemDAO.updateRefValue(updateItemIds);
		}
	}

	public void updateEnumItemRef(Long itemId, String ifuse) throws BusinessException {
		CtpEnumItem cei = this.ctpEnumItemCache.get(itemId);
		if (cei == null) return;
		
		newEnumItemDAO.updateRefValue(itemId);

		CtpEnumBean ceb = this.getEnum(cei.getRefEnumid());

		// ifuse must be non-null. The enum row is written only when its flag differs, but the item
		// row is always written.
		if (!ifuse.equals(ceb.getIfuse())) {
			newEnumDAO.updateReference(cei.getRefEnumid(), ifuse);
		}

		cei.setIfuse(ifuse);
		ceb.setIfuse(ifuse);

		List<CtpEnumItem> items = this.updateEnumChildItemCache(ceb, cei);
		ceb.setItems(items);
		this.ctpEnumItemCache.put(cei.getId(), cei);
		log.info("updateEnumItemRef(Long itemId,String ifuse)---ctpEnumItemCache更新");
		this.updateCtpEnumBeanCace(ceb);
	}

	public void updateEnumRef(Long enumId) throws BusinessException {
		CtpEnumBean ceb = this.getEnum(enumId);
		if (ceb != null) {

			if ("Y".equals(ceb.getIfuse())) {
				return;
			}
			newEnumDAO.updateReference(enumId);
			ceb.setIfuse("Y");
			this.updateCtpEnumBeanCace(ceb);

		}
	}

    public void updateEnumRef(Long enumId, String ifuse) throws BusinessException {
        CtpEnumBean ceb = this.getEnum(enumId);
        if (ceb != null) {
            // The cached enum's ifuse must be non-null. Unlike updateEnumRef(Long), this can set
            // any value, and it writes only on a change.
            if (!ceb.getIfuse().equals(ifuse)) {
                newEnumDAO.updateReference(enumId, ifuse);
                ceb.setIfuse(ifuse);
                this.updateCtpEnumBeanCace(ceb);
            }
        }
    }

	/***************************************************************************
	 * 枚举列表获取枚举项
	 */
	@Override
	public CtpEnumItem getCtpEnumItem(Long id) throws BusinessException {
		// Returns null when the item is not cached. Otherwise it returns the cloneEnumItem result
		// with a localized showvalue, not the cached object.
		CtpEnumItem cei = this.ctpEnumItemCache.get(id);
		CtpEnumItem newCei = null;
		if (null != cei) {
			newCei = CtpEnumUtil.cloneEnumItem(cei);
			newCei.setShowvalue(getShowValue(cei)); // showvalue取国际化值
		}
		return newCei;
	}

	/***************************************************************************
	 * 获得枚举项原始信息
	 */
	@Override
    public CtpEnumItem getCacheEnumItem(Long id) throws BusinessException {
        // showvalue is not localized, and the object is returned exactly as the cache gives it.
        CtpEnumItem cei = this.ctpEnumItemCache.get(id);
       
        return cei;
    }

	/***************************************************************************
	 * 根据具体枚举ID,枚举项的值读取枚举项
	 * @return CtpEnumItem
	 */
	public CtpEnumItem getItemByEnumId(Long id, String showValue) throws BusinessException {
		if (showValue == null) {
			return null;
		}
		CtpEnumItem cei;
		String tempShowValue;
		CtpEnumItem returnValue = null;
		// The enum must exist. Matching uses the localized display value, and the first item in
		// list order wins.
		CtpEnumBean ceb = this.getEnum(id);
		List<CtpEnumItem> list = ceb.getItems();
		if (null != list) {
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				cei = (CtpEnumItem) iterator.next();
				tempShowValue = getShowValue(cei);
				if (showValue.equals(tempShowValue)) {
					returnValue = cei;
					break;
				}
			}
		}
		return returnValue;
	}

    public CtpEnumItem getItemByEnumIdAndLevel(Long id, String showValue, int level) throws BusinessException {
        if (showValue == null) {
            return null;
        }
        CtpEnumItem returnValue = null;
        CtpEnumBean ceb = this.getEnum(id);
        List<CtpEnumItem> list = ceb.getItems();
        if (null != list) {
            for (CtpEnumItem cei : list) {
                if (cei != null) {
                    String tempShowValue = getShowValue(cei);

                    // Every item compared must have a non-null levelNum.
                    if (showValue.equals(tempShowValue) && level == cei.getLevelNum().intValue()) {
                        returnValue = cei;
                        break;
                    }
                }
            }
        }
        return returnValue;
    }

	/***************************************************************************
	 * 删除枚举项
	 */
	@Override
	public void deleteEnumItem(Long enumItemId) throws BusinessException {
		// The item must exist, or this fails with a NullPointerException. getCtpEnumItem returns a
		// clone, so the removal below depends on CtpEnumItem equality to find the list entry.
		CtpEnumItem cei = this.getCtpEnumItem(enumItemId);
		CtpEnumBean ceb = this.getEnum(cei.getRefEnumid());
		newEnumItemDAO.delete(enumItemId);
		ceb.getItems().remove(cei);
		this.ctpEnumItemCache.remove(enumItemId);

		// 最大层级重新计算
		if ((ceb.getItems() != null) && (ceb.getItems().size() > 0)) {
			ceb.setMaxDepth(0);
			for (CtpEnumItem ceiSub : ceb.getItems()) {
				if ((ceiSub.getLevelNum() != null) && (ceiSub.getLevelNum() > ceb.getMaxDepth())) {
					ceb.setMaxDepth(ceiSub.getLevelNum());
				}
			}
		}

		// The enum is re-cached only if getEnum still finds it.
		CtpEnumBean toFindCtpEnumBean = getEnum(ceb.getId());
		if (toFindCtpEnumBean != null) {
		    this.updateCtpEnumBeanCace(ceb);
		}
	}

	/***************************************************************************
	 * 具体枚举下所有枚举项(init初始化枚举时刷新缓存用)
	 */
	private List<CtpEnumItem> getEnumItemByEnumIdForInit(Long id) throws BusinessException {
		List<CtpEnumItem> list = new ArrayList<CtpEnumItem>();
		// Each call scans every enum item. showvalue is localized only when i18n is 1, and the
		// result is sorted with EnumItemComparator.
		List<CtpEnumItem> items = this.getAllEnumItem();
		for (CtpEnumItem cei : items) {
			if ((cei.getRefEnumid() != null) && (id != null) && (cei.getRefEnumid().longValue() == id.longValue())) {
				CtpEnumItem newCei = CtpEnumUtil.cloneEnumItem(cei);
				if ((newCei.getI18n() != null) && (newCei.getI18n() == 1)) {
					newCei.setShowvalue(getShowValue(cei)); // showvalue取国际化值
				}
				list.add(newCei);
			}
		}
		Collections.sort(list, new EnumItemComparator());
		return list;
	}

	/***************************************************************************
	 * 具体枚举下所有枚举项
	 */
	@Override
	public List<CtpEnumItem> getEmumItemByEmumId(Long id) throws BusinessException {
		CtpEnumBean ctpEnumBean = this.getEnum(id);

		List<CtpEnumItem> list = new ArrayList<CtpEnumItem>();

		// A missing enum or a null id gives an empty list, not null.
		if (ctpEnumBean != null) {
			List<CtpEnumItem> cachedEnumItemlist = ctpEnumBean.getItems();

			if (cachedEnumItemlist != null) {
				for (CtpEnumItem cei : cachedEnumItemlist) {
					if ((cei.getRefEnumid() != null) && (id != null) && (cei.getRefEnumid().longValue() == id.longValue())) {
						CtpEnumItem newCei = CtpEnumUtil.cloneEnumItem(cei);
						if ((newCei.getI18n() != null) && (newCei.getI18n() == 1)) {
							newCei.setShowvalue(getShowValue(cei)); // showvalue取国际化值
						}
						list.add(newCei);
					}
				}
				Collections.sort(list, new EnumItemComparator());
			}
		}
		return list;
	}

	/***************************************************************************
	 * 根据存储在枚举上的编码属性获取枚举消息对象
	 */
	private CtpEnumBean getCtpEnumBeanByName(EnumNameEnum name) {
		CtpEnumBean result = null;
		// Caches are searched in a fixed order: system, user, user account image, business, then
		// business image. The first bean whose programCode equals the constant's name wins, and a
		// clone of it is returned.
		for (CtpEnumBean e : this.sysEnumList.values()) {
			if (name.name().equals(e.getProgramCode())) {
				result = CtpEnumUtil.cloneEnumBean(e);
				break;
			}
		}
		if (result == null) {
			for (CtpEnumBean e : this.userCtpEnumsCache.values()) {
				if (name.name().equals(e.getProgramCode())) {
					result = CtpEnumUtil.cloneEnumBean(e);
					break;
				}
			}
		}
		
		if (result == null) {
			for (CtpEnumBean e : this.userAccountImageCache.values()) {
				if(name.name().equals(e.getProgramCode())) {
					result = CtpEnumUtil.cloneEnumBean(e);
					break;
				}
			}
		}
		if (result == null) {
			for (CtpEnumBean e : this.businessEnumsCache.values()) {
				if (name.name().equals(e.getProgramCode())) {
					result = CtpEnumUtil.cloneEnumBean(e);
					break;
				}
			}
		}

        if (result == null) {
            for (CtpEnumBean e : this.businessImageEnumsCache.values()) {
                if (name.name().equals(e.getProgramCode())) {
                    result = CtpEnumUtil.cloneEnumBean(e);
                    break;
                }
            }
        }

		return result;
	}

	/***************************************************************************
	 * 根据存储在枚举上的编码属性获取枚举项
	 */
	public List<CtpEnumItem> getEnumItemByProCode(EnumNameEnum name) throws BusinessException {
		CtpEnumBean result = this.getCtpEnumBeanByName(name);

		List<CtpEnumItem> listItem = result != null? result.getItems():null;
		List<CtpEnumItem> resultItems = new ArrayList<CtpEnumItem>();

		if (null != listItem) {
			for (CtpEnumItem cei : listItem) {
				CtpEnumItem newCei = CtpEnumUtil.cloneEnumItem(cei);
				// Unlike the by-enum-id lookups, showvalue is localized here for every item,
				// whatever its i18n flag.
				newCei.setShowvalue(getShowValue(cei)); // showvalue取国际化值
				resultItems.add(newCei);
			}
		}
		return resultItems;
	}

	/**
	 * 根据根节点ID获得子节点枚举项
	 **/
	@Override
	public List<CtpEnumItem> getEnumItemByRootId(List<Long> ids) throws BusinessException {
		List<CtpEnumItem> returnList = new ArrayList<CtpEnumItem>();
		List<CtpEnumItem> itemList = new ArrayList<CtpEnumItem>(ctpEnumItemCache.values());
		for (CtpEnumItem ctpEnumItem : itemList) {
			// An item matches either as a child of an id in ids, or as a top-level item (parentId
			// null or 0) whose refEnumid is in ids, so ids may hold both item ids and enum ids.
			// Example: for ids [E], every top-level item of enum E is returned. The returned
			// objects are those the cache gives, not clones.
			if ((ctpEnumItem.getParentId() != null && ids.contains(ctpEnumItem.getParentId())) || ((ctpEnumItem.getParentId() == null || ctpEnumItem.getParentId().longValue() == 0L) && ids.contains(ctpEnumItem.getRefEnumid()))) {
				returnList.add(ctpEnumItem);
			}
		}
		Collections.sort(returnList, new EnumItemComparator());
		return returnList;
	}

	/**
	 * 检查枚举，返回true或false。nodeType是枚举树标识，见Enums.EnumTreeNodeType，对于枚举分类，要检查上级菜单中的所有枚举，对于枚举要检查同级别枚举。对于枚举项检查同级枚举项
	 * 
	 **/

	public boolean checkName(Long currentId, String name, Long parentId, int parentType, int tabType, int nodeType) throws BusinessException {
		// A null name is treated as empty, and the name is trimmed before comparing.
		name = (name == null) ? "" : name.trim();
		boolean isExis = false;
		if (nodeType == Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()) {// 检查枚举项名称是否重复
			List<CtpEnumItem> list = null;
			List<CtpEnumItem> newList = null;
			if (parentType == Enums.EnumTreeNodeType.ENUMNODE.getKey()) {
				newList = getEnum(parentId).getItems();
				if (newList != null) {
					list = new ArrayList<CtpEnumItem>();
					for (CtpEnumItem cei : newList) {
						// Under an enum node only top-level items are compared. The comparison
						// unboxes parentId, so a null parentId throws.
						if (cei.getParentId() == 0) {
							list.add(cei);
						}
					}
				}
			} else {
				List<Long> ids = new ArrayList<Long>();
				ids.add(parentId);
				list = this.getEnumItemByRootId(ids);
			}
			for (int i = 0; (list != null) && (i < list.size()); i++) {
				// The record being edited is skipped, so keeping its own name is not a duplicate.
				if ((currentId != null) && (currentId.longValue() == list.get(i).getId().longValue())) {

				} else if (name.equals(list.get(i).getShowvalue()))// 不相等,比较值
				{
					isExis = true;
					break;
				}
			}

		} else {
			List<CtpEnumBean> list = getCtpEnumBeanListFromCache(tabType, -1l);
			// A current user must be set, because accountId is read from it.
			User user = AppContext.getCurrentUser();
			Long accountId = user.getLoginAccount();
			CtpEnumBean ceb;
			for (int i = 0; (list != null) && (i < list.size()); i++) {
				ceb = list.get(i);
				if ((currentId != null) && (currentId.longValue() == ceb.getId().longValue())) {
					;
				} else {
					// Category nodes compare only enumtype 3 beans. The org and business tabs
					// require the login account, the public tab requires no account, and the image
					// tabs use Strings.equals on the account along with the category codes tested.
					if (nodeType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()) {
						if ((tabType == Enums.EnumTabType.ORGENUM.getKey()) && name.equals(ceb.getEnumname()) && (ceb.getOrgAccountId() != null) && (ceb.getOrgAccountId().longValue() == accountId.longValue())
				                && (ceb.getEnumtype() == 3)) {
							isExis = true;
							break;
						} else if ((tabType == Enums.EnumTabType.PUBLICENUM.getKey()) && name.equals(ceb.getEnumname()) && (ceb.getOrgAccountId() == null)
						        && (ceb.getEnumtype() == 3)) {
							isExis = true;
							break;
						} else if ((tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey()) && name.equals(ceb.getEnumname()) && Strings.equals(ceb.getOrgAccountId(), accountId)
						        && (ceb.getEnumtype() == 3) && (ceb.getCategory() == 1)) {
							isExis = true;
							break;
						} else if ((tabType == Enums.EnumTabType.BUSINESSENUM.getKey()) && name.equals(ceb.getEnumname()) && (ceb.getOrgAccountId() != null) && (ceb.getOrgAccountId().longValue() == accountId.longValue())
						        && (ceb.getEnumtype() == 3) && (ceb.getCategory() == -3)) {
							isExis = true;
							break;
                        } else if ((tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()) && name.equals(ceb.getEnumname()) && Strings.equals(ceb.getOrgAccountId(), accountId)
                                && (ceb.getEnumtype() == 3) && (ceb.getCategory() == -4)) {
                            isExis = true;
                            break;
						}
					} else {
						// For enum nodes, the org and business tabs also require the same
						// parentId, so that parentId must be non-null there. The other tabs check
						// the whole tab.
						if ((tabType == Enums.EnumTabType.ORGENUM.getKey()) && name.equals(ceb.getEnumname()) && ceb.getParentId().equals(parentId) && (ceb.getOrgAccountId() != null)
						        && (ceb.getOrgAccountId().longValue() == accountId.longValue()) && (ceb.getEnumtype() != 3)) {
							isExis = true;
							break;
						} else if ((tabType == Enums.EnumTabType.PUBLICENUM.getKey()) && name.equals(ceb.getEnumname()) && (ceb.getOrgAccountId() == null) && (ceb.getEnumtype() != 3)) {
							isExis = true;
							break;
						} else if ((tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey()) && name.equals(ceb.getEnumname()) && Strings.equals(ceb.getOrgAccountId(), accountId)
						        && (ceb.getEnumtype() != 3) && (ceb.getCategory() != 1)) {
							isExis = true;
							break;
						} else if ((tabType == Enums.EnumTabType.BUSINESSENUM.getKey()) && name.equals(ceb.getEnumname()) && ceb.getParentId().equals(parentId) && (ceb.getOrgAccountId() != null)
						        && (ceb.getOrgAccountId().longValue() == accountId.longValue()) && (ceb.getEnumtype() == 3
	                            && ceb.getCategory() == -3)) {
							isExis = true;
							break;
						} else if ((tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()) && name.equals(ceb.getEnumname()) && Strings.equals(ceb.getOrgAccountId(), accountId) && (ceb.getEnumtype() == 3)
                                && (ceb.getCategory() == -4)) {
                            isExis = true;
                            break;
                        }
					}
				}

			}
		}
		return isExis;
	}

    
}
