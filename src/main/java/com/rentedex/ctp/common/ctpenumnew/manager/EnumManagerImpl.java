/*
 * Serves enum definitions (CtpEnumBean) and their items from a set of named caches that init fills
 * from the DAOs, and keeps those caches in step with the database as enums and items are saved,
 * deleted, imported or marked as referenced. Each bean is routed to one cache by
 * CtpEnumUtil.caculateEnumType in updateCtpEnumBeanCace, and lookups such as getEnum probe the
 * caches in a fixed order. An item lives both in a flat id-keyed item cache and in the items list
 * of its owning bean, so writers update both. On top of the caches sit builders for tree and paged
 * table views, form select lists, Excel import, export, name and id path conversion and per-user
 * rights filtering.
 */
package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.geode.LinkedCacheMap;
import com.rentedex.ctp.common.ctpenumnew.CtpEnumUtil;
import com.rentedex.ctp.common.ctpenumnew.EnumComparator;
import com.rentedex.ctp.common.ctpenumnew.Enums;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumDAO;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumItemDAO;
import com.rentedex.ctp.common.excel.FileToExcelManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumMember;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.ctpenumnew.EnumItemComparator;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.organization.dao.OrgHelper;
import java.io.File;
import java.util.Locale;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import java.util.Collection;
import com.rentedex.ctp.util.UUIDLong;
import org.apache.commons.lang3.StringUtils;
import www.seeyon.com.utils.StringUtil;
import com.rentedex.ctp.common.ctpenumnew.EnumItemFilter;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.ctpenumnew.Constants;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItemCoparator;
import java.util.Comparator;

/**
 * Write paths such as saveEnumItem and the updateEnumItemRef overloads change a bean or item read
 * from a cache and then put it back through updateCtpEnumBeanCace or ctpEnumItemCache.put, so that
 * the cache holds the changed object; new write code follows the same pattern. Apart from init, no
 * method here is synchronized.
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class  EnumManagerImpl implements EnumManager{
    
	private static final Log log = CtpLogFactory.getLog(EnumManagerImpl.class);
	
	private static final String SELECTED = "selected";
	
	/**
	 * All seven maps below are created from this factory, each under its own cache name.
	 */
	private final CacheAccessable cacheFactory = CacheFactory.getInstance(EnumManager.class);
	/**
	 * Holds the beans that updateCtpEnumBeanCace routes to no other cache: those whose
	 * caculateEnumType is none of SYSTEMENUM, BUSINESSENUM, BUSINESSIMAGEENUM, UNITIMAGEENUM or
	 * UNITSEEWORKENUM. getUserEnums, the org-enum lists, exportEnums and importEnums read from it.
	 */
	private CacheMap<Long, CtpEnumBean> userCtpEnumsCache = cacheFactory.createLinkedMap("UserEnumCache");
	/**
	 * Beans whose caculateEnumType is UNITIMAGEENUM; getUserImageEnums and isUserImageEnum(Long)
	 * read it.
	 */
	private CacheMap<Long, CtpEnumBean> userAccountImageCache = cacheFactory.createLinkedMap("UserAccountImageCache");
	/**
	 * Beans whose caculateEnumType is BUSINESSENUM; they are returned by getUserBusinessEnums, not
	 * by getBusinessEnums.
	 */
	private CacheMap<Long, CtpEnumBean> businessEnumsCache = cacheFactory.createLinkedMap("BusinessEnumsCache");
	/**
	 * Beans whose caculateEnumType is BUSINESSIMAGEENUM; read by getUserBusinessImageEnums and by
	 * the business image tree and table.
	 */
	private CacheMap<Long, CtpEnumBean> businessImageEnumsCache = cacheFactory.createLinkedMap("BusinessImageEnumsCache");
	/**
	 * Beans whose caculateEnumType is UNITSEEWORKENUM. getEnum and getBusinessEnums read it, but
	 * getAllEnums, getCtpEnumBeanByName and getEnumIdByProCode do not look here.
	 */
	private CacheMap<Long, CtpEnumBean> businessSeeworkEnumCache = cacheFactory.createLinkedMap("businessSeeworkEnumCache");
	/**
	 * Beans whose caculateEnumType is SYSTEMENUM; getSysEnums and the system tab tree and table
	 * read it.
	 */
	private CacheMap<Long, CtpEnumBean> sysEnumList = cacheFactory.createLinkedMap("SysEnumCache");
	
	/**
	 * Flat id-to-item cache holding the items init loads and those saved afterwards. An item is
	 * also held in the items list of its owning bean, so code that adds, changes or removes an
	 * item updates both this map and that list.
	 */
	private CacheMap<Long, CtpEnumItem> ctpEnumItemCache = cacheFactory.createLinkedMap("EnumItemCache");
	
	/**
	 * DAO for enum rows and for the enum-member rows that record authorized users; it must be set
	 * before init runs, since init reads through it.
	 */
	private EnumDAO newEnumDAO;
	
	public void setNewEnumDAO(EnumDAO newEnumDAO) {
		this.newEnumDAO = newEnumDAO;
	}
	
	/**
	 * DAO for enum item rows, including the max-depth query init uses and the name/value lookup
	 * the Excel import uses.
	 */
	private EnumItemDAO newEnumItemDAO;

    public void setNewEnumItemDAO(EnumItemDAO newEnumItemDAO) {
        this.newEnumItemDAO = newEnumItemDAO;
    }
    
	/**
	 * Resolves an uploaded file id to a File in saveDataFromImportExcel.
	 */
	private FileManager fileManager;
	public FileManager getFileManager() {
        return fileManager;
    }

    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }
    
    /**
     * Turns the uploaded file into rows of cell strings for the Excel import.
     */
    private FileToExcelManager fileToExcelManager;

	public FileToExcelManager getFileToExcelManager() {
		return fileToExcelManager;
	}

	public void setFileToExcelManager(FileToExcelManager fileToExcelManager) {
		this.fileToExcelManager = fileToExcelManager;
	}
	
	/**
	 * Injected organization manager, used for member names in enumTableList and
	 * convertMemberId2Name and for role lookups in getAllAuthorizedMember.
	 */
	private OrgManager orgManager;

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

    /**
     * Rebuilds the caches from the database. It reads all enums, enum members, items and per-enum
     * max depths, groups members by enum id, fills the item cache, then turns each enum row into a
     * bean with its sorted items, max depth and authorized members before routing it to a cache.
     * The method is synchronized so two inits on this instance do not interleave. Any exception is
     * logged and swallowed, so after a failure the caches hold whatever was put before it.
     */
    @SuppressWarnings("unchecked")
    public synchronized void init(){
        
        //加载元数据时，不同步数据到缓存中，防止数据不一致
        try {
            if(this.ctpEnumItemCache instanceof LinkedCacheMap){
                ((LinkedCacheMap)this.ctpEnumItemCache).setNeedNotify(false);
            }
            if(this.sysEnumList instanceof LinkedCacheMap){
                ((LinkedCacheMap)this.sysEnumList).setNeedNotify(false);
            }
            if(this.userAccountImageCache instanceof LinkedCacheMap){
                ((LinkedCacheMap)this.userAccountImageCache).setNeedNotify(false);
            }
            if(this.userCtpEnumsCache instanceof LinkedCacheMap){
                ((LinkedCacheMap)this.userCtpEnumsCache).setNeedNotify(false);
            }
            if(this.businessEnumsCache instanceof LinkedCacheMap){
                ((LinkedCacheMap)this.businessEnumsCache).setNeedNotify(false);
            }
            if(this.businessImageEnumsCache instanceof LinkedCacheMap){
                ((LinkedCacheMap)this.businessImageEnumsCache).setNeedNotify(false);
            }
            
            long startTime = System.currentTimeMillis();
            
            Map<Long, Integer> maxDepthMap = new HashMap<Long, Integer>();
            List<CtpEnumBean> formEnumList = this.newEnumDAO.findAll();
            List<CtpEnumMember> enumMemberList = this.newEnumDAO.findAllCtpEnumMember(); 
            List<CtpEnumItem> formEnumItemlist = this.newEnumItemDAO.findAll();
            
            // Each row is an Object[] whose first cell is an enum id (Long) and whose second is
            // that enum's depth (Integer), as the casts below require.
            List<Object> allMaxDepthEnum = this.newEnumItemDAO.findAllMaxDepth();
            
            // Groups member rows by enum id. Example: rows (enum 1, m1), (enum 1, m2), (enum 2,
            // m3) give {1: [m1, m2], 2: [m3]}.
            Map<Long,List<CtpEnumMember>> enumMemberMap = new HashMap<Long,List<CtpEnumMember>>(formEnumList.size());
            
            if(Strings.isNotEmpty(enumMemberList)){
            	for(CtpEnumMember ctpEnumMember:enumMemberList){
            		List<CtpEnumMember> tempEnumMember = null;
            		if(null == enumMemberMap.get(ctpEnumMember.getEnumId())){
            			tempEnumMember = new ArrayList<CtpEnumMember>();
            		}else{
            			tempEnumMember = enumMemberMap.get(ctpEnumMember.getEnumId());
            		}
            		tempEnumMember.add(ctpEnumMember);
            		enumMemberMap.put(ctpEnumMember.getEnumId(), tempEnumMember);
            	}
            }
            
            // The item cache must be filled before the bean loop below, because
            // getEnumItemByEnumIdForInit builds each bean's items from getAllEnumItem, which reads
            // this cache.
            for(CtpEnumItem v : formEnumItemlist){
                ctpEnumItemCache.put(v.getId(), v);
            }
            
            for(Object v : allMaxDepthEnum){
                Object[] obj = (Object[])v;
                maxDepthMap.put((Long)obj[0], (Integer)obj[1]);
            }
            
            // For each enum row: convert it, attach cloned and sorted items, set max depth and
            // members, then route the bean through updateCtpEnumBeanCace.
            for(CtpEnum ctpEnum : formEnumList ){
                CtpEnumBean formEnumBean = CtpEnumUtil.transCtpEnumToBean(ctpEnum);
                formEnumBean.setItems(getEnumItemByEnumIdForInit(formEnumBean.getId()));
                // An enum with no row in the max-depth result gets a null max depth here; the tree
                // builders send that as "0".
                formEnumBean.setMaxDepth(maxDepthMap.get(formEnumBean.getId()));
                // An enum without member rows keeps whatever authorized-member list
                // transCtpEnumToBean produced.
                if( null != enumMemberMap.get(ctpEnum.getId())){
                	formEnumBean.setAuthorizedMember(enumMemberMap.get(ctpEnum.getId()));
                }
                updateCtpEnumBeanCace(formEnumBean);
            }
            
            log.info("加载所有元数据. 耗时：" + (System.currentTimeMillis() - startTime) + " MS");
        }  catch (Exception e) {
            log.error(e.getLocalizedMessage(),e);
        }finally{
            // Runs on success and on failure alike, so notification is restored even after a
            // partial load.
            if(this.ctpEnumItemCache instanceof LinkedCacheMap){
                ((LinkedCacheMap)this.ctpEnumItemCache).setNeedNotify(true);
            }
            if(this.sysEnumList instanceof LinkedCacheMap){
                ((LinkedCacheMap)this.sysEnumList).setNeedNotify(true);
            }
            if(this.userAccountImageCache instanceof LinkedCacheMap){
                ((LinkedCacheMap)this.userAccountImageCache).setNeedNotify(true);
            }
            if(this.userCtpEnumsCache instanceof LinkedCacheMap){
                ((LinkedCacheMap)this.userCtpEnumsCache).setNeedNotify(true);
            }
            if(this.businessEnumsCache instanceof LinkedCacheMap){
                ((LinkedCacheMap)this.businessEnumsCache).setNeedNotify(true);
            }
            if(this.businessImageEnumsCache instanceof LinkedCacheMap){
                ((LinkedCacheMap)this.businessImageEnumsCache).setNeedNotify(true);
            }
            
        }
    }
    
	
	/**
	 * Merges five caches into one id-keyed map, starting from the user cache and adding system,
	 * unit image, business and business image beans; when an id occurs in two of them the later
	 * putAll wins. businessSeeworkEnumCache is not merged, so its beans are reachable through
	 * getEnum but not through this map or the scans built on it.
	 */
	public Map<Long, CtpEnumBean> getAllEnums(){
		Map<Long, CtpEnumBean> allMap = this.userCtpEnumsCache.toMap();
		allMap.putAll(this.sysEnumList.toMap());
		allMap.putAll(this.userAccountImageCache.toMap());
		allMap.putAll(this.businessEnumsCache.toMap());
		allMap.putAll(this.businessImageEnumsCache.toMap());
		return allMap;
	}
	
	/**
	 * Copies the cache values into a new ArrayList, so adding to or removing from the returned
	 * list leaves the cache unchanged.
	 */
	public List<CtpEnumBean> getUserEnums() throws BusinessException {
		return new ArrayList<CtpEnumBean>(this.userCtpEnumsCache.values());
	}
	
	/**
	 * Reads businessSeeworkEnumCache; the BUSINESSENUM beans come from getUserBusinessEnums
	 * instead.
	 */
	public List<CtpEnumBean> getBusinessEnums() throws BusinessException {
		return new ArrayList<CtpEnumBean>(this.businessSeeworkEnumCache.values());
	}
	
    public List<CtpEnumBean> getSysEnums() throws BusinessException {
    	return new ArrayList<CtpEnumBean>(this.sysEnumList.values());
    }
    
    /**
     * Item order is whatever the cache's values() yields; callers that need display order sort
     * with EnumItemComparator.
     */
    @SuppressWarnings("unchecked")
	public List<CtpEnumItem> getAllEnumItem() throws BusinessException  {
    	return new ArrayList<CtpEnumItem>(this.ctpEnumItemCache.values());
    }

	/**
	 * Returns the unit image enums whose parentId equals enumId. A null accountId searches all
	 * unit image enums; otherwise only those of that account, already sorted by EnumComparator.
	 * enumId must be non-null, since it is unboxed in the comparison.
	 */
	public List<CtpEnumBean> getAllRootImageEnums(Long enumId, Long accountId) throws BusinessException {
		List<CtpEnumBean> childList = new ArrayList<CtpEnumBean>();
		List<CtpEnumBean> allEnums = (accountId==null?getUserImageEnums():getUserImageEnums(accountId));
		for(CtpEnumBean metadata : allEnums){
			if(metadata.getParentId() != null && metadata.getParentId().longValue()==enumId.longValue()){
				childList.add(metadata);
			}
		}
		return childList;
	}
	
	/**
	 * Linear scan of the unit image cache for the id; returns null when absent. Unlike getEnum it
	 * looks in no other cache.
	 */
	public CtpEnumBean findEnumInImageEnums(Long enumId) throws BusinessException {
		List<CtpEnumBean> allEnums = getUserImageEnums();
		for(CtpEnumBean metadata : allEnums){
			if(metadata!=null && metadata.getId()!=null && metadata.getId().longValue()==enumId.longValue()){
				return metadata;
			}
		}
		return null;
	}
	
	/**
	 * Lists the direct children of enumId among the merged enums of one account, where a null
	 * accountId means public enums with no account. Beans with enumtype 1 or 3 and beans in the
	 * business or business image tabs are skipped. Example: with accountId 5, a bean with
	 * orgAccountId 5, enumtype 0 and parentId equal to enumId is returned; the same bean with
	 * orgAccountId null is not.
	 */
	public List<CtpEnumBean> getAllRootEnums(Long enumId, Long accountId)
            throws BusinessException {
		List<CtpEnumBean> childList = new ArrayList<CtpEnumBean>();
		Map<Long, CtpEnumBean> allEnums = getAllEnums();
		for(CtpEnumBean metadata : allEnums.values()){
			if (!isInTheSameAccount(metadata, accountId)) {
				continue;
			}
			if ((metadata.getEnumtype() != null && metadata.getEnumtype() == 1)//系统枚举type = 1
					|| (metadata.getEnumtype() != null && metadata.getEnumtype() == 3) || 
					(Enums.EnumTabType.BUSINESSENUM.getKey() == CtpEnumUtil.caculateEnumType(metadata)) ||
					(Enums.EnumTabType.BUSINESSIMAGEENUM.getKey() == CtpEnumUtil.caculateEnumType(metadata))) {
				continue;
			}
			if(metadata.getParentId() != null && metadata.getParentId().longValue()==enumId.longValue()){
				childList.add(metadata);
			}
		}
		return childList;
	}
	
	/**
	 * Both null counts as the same account, and so do two equal ids; a null on one side only does
	 * not. Example: orgAccountId 5 with accountId null gives false.
	 */
	private boolean isInTheSameAccount(CtpEnumBean metadata, Long accountId) {
		if (metadata.getOrgAccountId() == null && accountId == null) {
			return true;
		} else if (metadata.getOrgAccountId() != null && accountId != null && 
				metadata.getOrgAccountId().longValue() == accountId.longValue()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Filters user enums by the same account rule as isInTheSameAccount and sorts the result with
	 * EnumComparator.
	 */
	public List<CtpEnumBean> getAllOrgCtpEnum(Long accountId) throws BusinessException  {
		List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
		List<CtpEnumBean> all = getUserEnums();
		for(CtpEnumBean metadata : all){
			if(metadata.getOrgAccountId() == null && accountId == null){
				returnList.add(metadata);
			} else if(accountId != null && metadata.getOrgAccountId() != null && metadata.getOrgAccountId().longValue() == accountId.longValue()){
				returnList.add(metadata);
			}
		}
		Collections.sort(returnList,new EnumComparator());
		return returnList;
	}
	
	/**
	 * Returns every user enum that has an account id, across accounts; public enums (null account)
	 * are left out. Sorted with EnumComparator.
	 */
	public List<CtpEnumBean> getAllOrgCtpEnum() throws BusinessException  {
		List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
		List<CtpEnumBean> all = getUserEnums();
		for(CtpEnumBean metadata : all){
			if(metadata.getOrgAccountId() != null){
				returnList.add(metadata);
			}
		}
		Collections.sort(returnList,new EnumComparator());
		return returnList;
	}

	
	/**
	 * A null or zero id, or an id that getEnum cannot find, gives false; otherwise the nesting
	 * check runs on the cached bean.
	 */
	public boolean hasMoreLevelEnumItem(Long enumId) throws BusinessException{
		//获取一级元素是否有子元素
		if(null == enumId || enumId == 0)
			return false;
		CtpEnumBean ctpEnum = this.getEnum(enumId);
		if(ctpEnum == null)
			return false;
		return hasMoreLevelEnumItemNew(ctpEnum);
	}
	
	
	/**
	 * An item counts as nested when its parentId is neither null, 0, nor the enum's own id, i.e.
	 * it hangs under another item. Example: for enum 10, items with parentId 0 or 10 give false;
	 * one item with parentId 55 gives true. The enum id must be non-null.
	 */
	public boolean hasMoreLevelEnumItemNew(CtpEnumBean enumBean) throws BusinessException{
		//获取一级元素是否有子元素
		List<CtpEnumItem> items = enumBean.getItems();
		if(items!=null && items.size()>0){
			for(CtpEnumItem cei:items){
				if(cei != null && cei.getParentId() != null && cei.getParentId() != 0 && 
						cei.getParentId().longValue() != enumBean.getId().longValue())
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Scans the whole flat item cache for an item whose parentId equals itemId, so the cost grows
	 * with the total item count; itemId must be non-null.
	 */
	public boolean hasEnumItemChildren(Long itemId) throws BusinessException{
		//获取元素项是否有子元素
		List<CtpEnumItem> all = getAllEnumItem();
		for(CtpEnumItem cei:all){
			if(cei.getParentId()!=null && cei.getParentId().longValue()==itemId.longValue())
				return true;
		}
		return false;
	}

	/**
	 * Probes the caches in this order: user, system, unit image, seework, business, business
	 * image, and returns the first hit. Null is returned when none of them holds the id.
	 */
	@Override
	public CtpEnumBean getEnum(Long id) {
	    CtpEnumBean toFindCtpEnumBean = this.userCtpEnumsCache.get(id);
	    if(toFindCtpEnumBean != null ){
	        return toFindCtpEnumBean;
	    }
	    
        toFindCtpEnumBean = this.sysEnumList.get(id);
        if(toFindCtpEnumBean != null ){
            return toFindCtpEnumBean;
        }    
        
        toFindCtpEnumBean = this.userAccountImageCache.get(id);
        if(toFindCtpEnumBean != null ){
            return toFindCtpEnumBean;
        }
        
        toFindCtpEnumBean = this.businessSeeworkEnumCache.get(id);
        if(toFindCtpEnumBean != null ){
            return toFindCtpEnumBean;
        }
        
        toFindCtpEnumBean = this.businessEnumsCache.get(id);
        if(toFindCtpEnumBean != null ){
            return toFindCtpEnumBean;
        }
        
        toFindCtpEnumBean = this.businessImageEnumsCache.get(id);
        if(toFindCtpEnumBean != null ){
            return toFindCtpEnumBean;
        }
		return null;
	}

	/**
	 * Fills in the item's tree position from its parent, saves the row, then merges the item into
	 * its owning bean and the item cache. For an item parent the item takes the parent's rootId,
	 * refEnumid and account and goes one level deeper; for an enum parent it becomes a level-0
	 * item with rootId 0. If parentType is neither kind, ctpEnum stays null, so the row is saved
	 * but no cache is touched.
	 */
	@Override
	public void saveEnumItem(Long parentId, int parentType, CtpEnumItem item) throws BusinessException{
        CtpEnumBean ctpEnum = null;
		if(parentType==Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()){
			// getCtpEnumItem returns cloneEnumItem's result with a localized showvalue; only
			// position fields are read from it here, and a parent id that is not cached fails on
			// the next line.
			CtpEnumItem parent = getCtpEnumItem(parentId);
			item.setRootId(parent.getRootId());
			// Example: a parent at level 2 gives level 3; a parent with a null level gives level
			// 1.
			item.setLevelNum(parent.getLevelNum()==null ? 1 : parent.getLevelNum()+1);
			item.setParentId(parentId);
			item.setRefEnumid(parent.getRefEnumid());
			item.setOrgAccountId(parent.getOrgAccountId());//级联组织的元素，枚举项不能跨组织
			ctpEnum = getEnum(parent.getRefEnumid());
		}
		if(parentType==Enums.EnumTreeNodeType.ENUMNODE.getKey()){
			ctpEnum = getEnum(parentId);
			// An enum parent makes this a first-level item: rootId 0 and level 0.
			item.setRootId(Long.parseLong("0"));
			item.setLevelNum(0);
			// parentId is set to 0 here only when the item has no description; an item with a
			// description keeps the parentId it arrived with.
			if (item.getDescription()==null) {
				item.setParentId(Long.parseLong("0"));
			}
			item.setRefEnumid(parentId);
			item.setOrgAccountId(ctpEnum.getOrgAccountId());//级联组织的元素，枚举项不能跨组织
		}
		
		// 保存枚举项
		this.newEnumItemDAO.saveOrUpdate(CtpEnumUtil.toPO(item));
		
		// The item replaces its old entry in the bean's list (or is appended), max depth grows
		// when the item is deeper, and both caches are refreshed. Example: maxDepth 1 and a new
		// level-2 item give maxDepth 2; a null maxDepth is left null.
		if(ctpEnum!=null){
            List<CtpEnumItem> items = updateEnumChildItemCache(ctpEnum, item);
            ctpEnum.setItems(items);
			if(ctpEnum.getMaxDepth() != null && item.getLevelNum() != null && item.getLevelNum() > ctpEnum.getMaxDepth())
            {
                ctpEnum.setMaxDepth(item.getLevelNum());
			}
			this.ctpEnumItemCache.put(item.getId(), item);
            
			log.info("saveEnumItem(Long parentId, int parentType, CtpEnumItem item)---ctpEnumItemCache更新");
			this.updateCtpEnumBeanCace(ctpEnum);
		}
	}


    /**
     * Same cache merge as saveEnumItem, but the caller has already set the item's level, parent,
     * enum and account; the owning enum is found from refEnumid. When that enum is not cached, the
     * row is still saved but no cache changes.
     */
    public void saveImportEnumItem(CtpEnumItem item) throws BusinessException {
        
        // 保存枚举项
        this.newEnumItemDAO.saveOrUpdate(CtpEnumUtil.toPO(item));
        
        CtpEnumBean ctpEnum = getEnum(item.getRefEnumid());
        
        if(ctpEnum!=null){
            List<CtpEnumItem> items = updateEnumChildItemCache(ctpEnum, item);
            ctpEnum.setItems(items);
            if(ctpEnum.getMaxDepth() != null && item.getLevelNum() != null && item.getLevelNum() > ctpEnum.getMaxDepth())
            {
                ctpEnum.setMaxDepth(item.getLevelNum());
            }
            this.ctpEnumItemCache.put(item.getId(), item);
            
            log.info("saveImportEnumItem(CtpEnumItem item)---ctpEnumItemCache更新");
            this.updateCtpEnumBeanCace(ctpEnum);
        }       
    }
    
    
    /**
     * Builds a new item list in which the entry with cei's id is replaced by cei at the same
     * position; if no entry has that id, cei is appended. A null list yields a list holding only
     * cei. Example: [A(1), B(2)] with B'(2) gives [A, B']; with C(3) it gives [A, B, C]. Item ids
     * must be non-null.
     */
    private List<CtpEnumItem> updateEnumChildItemCache(CtpEnumBean ceb, CtpEnumItem cei){
        List<CtpEnumItem> returnList = new ArrayList<CtpEnumItem>();
        
        List<CtpEnumItem> list = ceb.getItems();
        if(list == null){
            returnList.add(cei);
        }else{
            for(CtpEnumItem ctpEnumItem:list){
                if(ctpEnumItem.getId().longValue() == cei.getId().longValue()){
                    returnList.add(cei);
                }else{
                    returnList.add(ctpEnumItem);
                }
            }
            
            // When cei was substituted in above, contains finds it and nothing is added; otherwise
            // it goes to the end.
            if(!returnList.contains(cei)){
                returnList.add(cei);
            }
        }
        
        return returnList;
    }


    private void checkModifySystemAndCommonEnum(CtpEnum ctpEnum) throws BusinessException {
		boolean sysEnumFlag = ctpEnum.getEnumtype() != null && ctpEnum.getEnumtype().intValue() == 1;
		
		boolean commonEnumFlag = ctpEnum.getEnumtype() != null && ctpEnum.getEnumtype().intValue() == 0
				&& ctpEnum.getOrgAccountId() == null;
		
		if(sysEnumFlag || commonEnumFlag) {// 判断是否是系统管理员
			boolean checkFlag = isCurrentUserHasGivenRole(OrgConstants.Role_NAME.SystemAdmin.name());
			if(!checkFlag) {
				throw new BusinessException("checkRole.no.msg");
			}
		}
	}
    
    private boolean isCurrentUserHasGivenRole(String roleName) {
        OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
        Long userId = AppContext.getCurrentUser().getId();
        Long accountId = AppContext.getCurrentUser().getAccountId();
        
        boolean hasRoleFlag = false;
        List<V3xOrgMember> memberList = null;
        try {
            memberList =  orgManager.getMembersByRole(accountId, roleName);
        } catch (BusinessException e) {
            log.error(e, e.fillInStackTrace());
            hasRoleFlag = false;
        }
        if(null != memberList){
            for(V3xOrgMember member:memberList){
                if(member.getId().longValue() == userId.longValue()){
                    hasRoleFlag = true;
                    break;
                }
            }
        }
        return hasRoleFlag;
    }

	/**
	 * Inserts or updates an enum row and rebuilds its cache bean. The enum counts as new when
	 * getEnum cannot find its id; then the current user becomes creator and owner, ifuse starts as
	 * "N" and programCode is the id as text. On edit, ifuse and programCode are taken from the
	 * cached bean, so values for them passed in are replaced. The id must be set before the call,
	 * since toString is called on it.
	 */
	@Override
	public void saveEnum(CtpEnum ctpEnum) throws BusinessException {
		CtpEnumBean oldCeb = getEnum(ctpEnum.getId());//编辑
		
		if(null == oldCeb){
		    ctpEnum.setCreateMemberId(AppContext.currentUserId());
	        ctpEnum.setBelongMemberId(AppContext.currentUserId());
	        ctpEnum.setIfuse("N");//未使用
	        ctpEnum.setProgramCode(ctpEnum.getId().toString());
		}else{
		    ctpEnum.setIfuse(oldCeb.getIfuse());
		    ctpEnum.setProgramCode(oldCeb.getProgramCode());
		}
		
		//保存
		if (null == oldCeb) {
		    this.newEnumDAO.save(CtpEnumUtil.toPO(ctpEnum));
		} else {
		    this.newEnumDAO.update(CtpEnumUtil.toPO(ctpEnum));
		}
		
		// The rebuilt bean takes authorized members and items from the cached bean, so an edit
		// keeps both.
		CtpEnumBean ceb = CtpEnumUtil.transCtpEnumToBean(ctpEnum);
		
		if(oldCeb != null){
            ceb.setAuthorizedMember(oldCeb.getAuthorizedMember());
            ceb.setItems(oldCeb.getItems());
		}
		
		// An edit keeps the cached depth (2 stays 2). A new enum, or one with null
		// depth, gets 0.
		if(oldCeb != null && oldCeb.getMaxDepth() != null){
            ceb.setMaxDepth(oldCeb.getMaxDepth());
        }else{
            ceb.setMaxDepth(0);
        }
		
		this.updateCtpEnumBeanCace(ceb);
	}
	
	/**
	 * Saves the enum through saveEnum, then replaces its member rows when the bean carries a
	 * member list: existing rows for the enum are deleted and the new ones saved. A null list
	 * leaves the stored members alone. Finally the list is set on the bean that getEnum returns
	 * for the id.
	 */
	public void saveOrUpdateCtpEnumBean(CtpEnumBean ctpEnumBean) throws BusinessException {
        CtpEnum ctpEnum = CtpEnumUtil.transBeanToCtpEnum(ctpEnumBean);
        this.saveEnum(ctpEnum);
        List<CtpEnumMember> relationList = ctpEnumBean.getAuthorizedMember();
        if(relationList != null){
            this.newEnumDAO.deleteCtpEnumMemberByEnumId(ctpEnum.getId());
            this.newEnumDAO.saveAllMember(relationList);
        }
        
        ctpEnumBean = this.getEnum(ctpEnumBean.getId());
        ctpEnumBean.setAuthorizedMember(relationList);
    }

	/**
	 * User enums with enumtype 3, the value the tree builders draw as category nodes; enumtype is
	 * unboxed here, so it must be set on the user enums.
	 */
	public List<CtpEnumBean> getAllEnumType() throws BusinessException {
		List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
        List<CtpEnumBean> list = this.getUserEnums();
		for (CtpEnumBean ceb : list) {
			if (ceb.getEnumtype() == 3) {
				returnList.add(ceb);
			}
		}

		return returnList;
	}

	/**
	 * Deletes items, member rows and the enum row, in that order, then drops the bean and its
	 * items from the caches. The item list is read before anything is deleted so its ids are still
	 * known for the item-cache removal. An id that getEnum cannot find does nothing.
	 */
	@Override
	public void deleteEnum(Long id) throws BusinessException {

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
		// Marks both the item and its enum as referenced ("Y"). The database is written only for
		// the one not yet marked, and the method returns at once when both already are. Any
		// exception, such as one from a missing item or enum, is logged and not rethrown.
		try {
			CtpEnumItem cei = this.ctpEnumItemCache.get(itemId);
			CtpEnumBean ceb = this.getEnum(enumId);

			if ("Y".equals(cei.getIfuse()) && "Y".equals(ceb.getIfuse())) {
				return;
			}

			if (!"Y".equals(cei.getIfuse())) {
				newEnumItemDAO.updateRefValue(itemId);
			}

			if (!"Y".equals(ceb.getIfuse())) {
				newEnumDAO.updateReference(Collections.singletonList(enumId));
			}

			cei.setIfuse("Y");
			ceb.setIfuse("Y");

			// The changed item is merged into the bean's list and both caches are refreshed so
			// readers see the new flag.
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

		// Single-item form: a missing or already referenced item returns at once; otherwise the
		// item row is marked, and the owning enum too when it is not yet "Y". The owning enum must
		// be cached, since its flag is read without a null check.
		CtpEnumItem cei = this.ctpEnumItemCache.get(itemId);
		if (cei == null) {
		    return;
		}
		
		if ("Y".equals(cei.getIfuse())) {
			return;
		}

		newEnumItemDAO.updateRefValue(itemId);

		CtpEnumBean ceb = this.getEnum(cei.getRefEnumid());

		if (!"Y".equals(ceb.getIfuse())) {
			newEnumDAO.updateReference(Collections.singletonList(cei.getRefEnumid()));
		}

		cei.setIfuse("Y");
		ceb.setIfuse("Y");
		List<CtpEnumItem> items = this.updateEnumChildItemCache(ceb, cei);
		ceb.setItems(items);
		this.ctpEnumItemCache.put(cei.getId(), cei);
		log.info("updateEnumItemRef(Long itemId)---ctpEnumItemCache更新");
		this.updateCtpEnumBeanCace(ceb);
	}

	/**
	 * Batch form of the single-item mark. Items already marked or not cached are skipped; caches
	 * are updated per item inside the loop, while the database gets one bulk update for enums and
	 * one for items after it. The sets hold each id once, so an id listed twice is written once.
	 */
	public void updateEnumItemRef(List<Long> itemIds) throws BusinessException {
		Set<Long> updateItemIds = new HashSet<Long>();
		Set<Long> updateEnumIds = new HashSet<Long>();

		for (Long id : itemIds) {
			CtpEnumItem cei = this.ctpEnumItemCache.get(id);
			if (cei == null || "Y".equals(cei.getIfuse())) {
				continue;
			}

			updateItemIds.add(id);

			CtpEnumBean ceb = this.getEnum(cei.getRefEnumid());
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

		if (!updateEnumIds.isEmpty()) {
			newEnumDAO.updateReference(updateEnumIds);
		}
		if (!updateItemIds.isEmpty()) {
			newEnumItemDAO.updateRefValue(updateItemIds);
		}
	}

	/**
	 * Sets the item's and its enum's ifuse to the given value in the caches. The enum row is
	 * written only when its cached flag differs from ifuse; ifuse must be non-null because equals
	 * is called on it.
	 */
	public void updateEnumItemRef(Long itemId, String ifuse) throws BusinessException {
		CtpEnumItem cei = this.ctpEnumItemCache.get(itemId);
		if (cei == null) return;
		
		newEnumItemDAO.updateRefValue(itemId);

		CtpEnumBean ceb = this.getEnum(cei.getRefEnumid());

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

	/**
	 * Marks an enum referenced; no-op when the enum is not cached or is already "Y".
	 */
	public void updateEnumRef(Long enumId) throws BusinessException {
		CtpEnumBean ceb = this.getEnum(enumId);
		if (ceb != null) {

			if ("Y".equals(ceb.getIfuse())) {
				return;
			}
			newEnumDAO.updateReference(Collections.singletonList(enumId));
			ceb.setIfuse("Y");
			this.updateCtpEnumBeanCace(ceb);

		}
	}

    /**
     * Writes the given ifuse only when it differs from the cached one; the cached ifuse must be
     * non-null because equals is called on it.
     */
    public void updateEnumRef(Long enumId, String ifuse) throws BusinessException {
        CtpEnumBean ceb = this.getEnum(enumId);
        if (ceb != null) {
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
		// Returns cloneEnumItem's result for the cached item with showvalue replaced by its
		// localized form, or null when the id is not cached. getCacheEnumItem, by contrast,
		// returns the cache entry with the stored showvalue.
		CtpEnumItem cei = this.ctpEnumItemCache.get(id);
		CtpEnumItem newCei = null;
		if (null != cei) {
			newCei = CtpEnumUtil.cloneEnumItem(cei);
			newCei.setShowvalue(getShowValue(cei)); // showvalue取国际化值
		}
		return newCei;
	}

	@Override
	public CtpEnumItem getItemById(Long id) throws BusinessException {
		return getCtpEnumItem(id);
	}

	/***************************************************************************
	 * 获得枚举项原始信息
	 */
	@Override
    public CtpEnumItem getCacheEnumItem(Long id) throws BusinessException {
        // No clone and no localization; callers get the stored showvalue, which for i18n items is
        // the resource key getShowValue resolves.
        CtpEnumItem cei = this.ctpEnumItemCache.get(id);
       
        return cei;
    }

	/***************************************************************************
	 * 根据具体枚举ID,枚举项的值读取枚举项
	 * @return CtpEnumItem
	 */
	public CtpEnumItem getItemByEnumId(Long id, String showValue) throws BusinessException {
		// Finds the first item of the enum, in list order, whose localized show value equals
		// showValue. A null showValue returns null; the enum must be cached, because its items are
		// read without a null check.
		if (showValue == null) {
			return null;
		}
		CtpEnumItem cei;
		String tempShowValue;
		CtpEnumItem returnValue = null;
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

    /**
     * Like getItemByEnumId but also requires the item's level to equal level. Both level and the
     * items' levelNum are unboxed, so neither may be null.
     */
    public CtpEnumItem getItemByEnumIdAndLevel(Long id, String showValue, Integer level) throws BusinessException {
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
		// Deletes the row, removes the item from its bean and from the item cache, then recomputes
		// max depth from the remaining items. Example: items at levels 0, 1 and 2 minus the
		// level-2 item give maxDepth 1. When no items remain, maxDepth keeps its old value. The
		// bean is put back only if getEnum still finds it.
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

		CtpEnumBean toFindCtpEnumBean = getEnum(ceb.getId());
		if (toFindCtpEnumBean != null) {
		    this.updateCtpEnumBeanCace(ceb);
		}
	}

	/***************************************************************************
	 * 具体枚举下所有枚举项(init初始化枚举时刷新缓存用)
	 */
	private List<CtpEnumItem> getEnumItemByEnumIdForInit(Long id) throws BusinessException {
		// Used by init: scans the whole item cache for items of this enum, clones them, localizes
		// showvalue for i18n items and sorts them. Init calls it once per enum, so its cost is the
		// enum count times the item count.
		List<CtpEnumItem> list = new ArrayList<CtpEnumItem>();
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
		// Returns sorted clones of the bean's items whose refEnumid matches, localizing i18n show
		// values. An unknown id or a bean without items gives an empty list, not null.
		CtpEnumBean ctpEnumBean = this.getEnum(id);

		List<CtpEnumItem> list = new ArrayList<CtpEnumItem>();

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
		// Finds a bean whose programCode equals the enum constant's name, searching system, user,
		// unit image, business and business image beans in that order, and returns cloneEnumBean's
		// result. This order differs from getEnum's, and seework beans are not searched.
		CtpEnumBean result = null;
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
	public List<CtpEnumItem> getEnumItemByProCode(EnumNameEnum name, Locale locale) throws BusinessException {
		throw new UnsupportedOperationException("getEnumItemByProCode");
	}

	@Override
	public List<CtpEnumItem> getEnumItemByProCode(EnumNameEnum name) throws BusinessException {
		CtpEnumBean result = this.getCtpEnumBeanByName(name);

		List<CtpEnumItem> listItem = result != null? result.getItems():null;
		List<CtpEnumItem> resultItems = new ArrayList<CtpEnumItem>();

		if (null != listItem) {
			for (CtpEnumItem cei : listItem) {
				CtpEnumItem newCei = CtpEnumUtil.cloneEnumItem(cei);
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
		// Despite the name, an item is returned when its parent is one of ids, or when it is a
		// first-level item (parentId null or 0) whose enum is one of ids. So an enum id yields
		// that enum's first-level items and an item id yields that item's direct children.
		// Example: ids [10] where 10 is an enum returns its parentId-0 items; ids [55] where 55 is
		// an item returns the items with parentId 55.
		List<CtpEnumItem> returnList = new ArrayList<CtpEnumItem>();
		List<CtpEnumItem> itemList = new ArrayList<CtpEnumItem>(ctpEnumItemCache.values());
		for (CtpEnumItem ctpEnumItem : itemList) {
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
		// For item nodes the siblings are the enum's first-level items (enum parent) or the parent
		// item's children; for enums and categories the tab's beans are scanned and per-tab rules
		// are applied against the login account. currentId is excluded so an edited entry does not
		// clash with itself. A null name is treated as empty and the name is trimmed; stored names
		// are compared as they are.
		name = (name == null) ? "" : name.trim();
		boolean isExis = false;
		if (nodeType == Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()) {// 检查枚举项名称是否重复
			List<CtpEnumItem> list = null;
			List<CtpEnumItem> newList = null;
			if (parentType == Enums.EnumTreeNodeType.ENUMNODE.getKey()) {
				// The parent enum must be cached; only its items with parentId 0 are siblings
				// here.
				newList = getEnum(parentId).getItems();
				if (newList != null) {
					list = new ArrayList<CtpEnumItem>();
					for (CtpEnumItem cei : newList) {
						if (cei.getParentId() == 0) {
							list.add(cei);
						}
					}
				}
			} else {
				List<Long> ids = new ArrayList<Long>();
				ids.add(parentId);
				// For an item id, getEnumItemByRootId returns that item's direct children.
				list = this.getEnumItemByRootId(ids);
			}
			for (int i = 0; (list != null) && (i < list.size()); i++) {
				// The empty branch skips the entry being edited.
				if ((currentId != null) && (currentId.longValue() == list.get(i).getId().longValue())) {

				} else if (name.equals(list.get(i).getShowvalue()))// 不相等,比较值
				{
					isExis = true;
					break;
				}
			}

		} else {
			// -1 asks getCtpEnumBeanListFromCache for the tab's list without an account filter;
			// the account rules below then narrow it.
			List<CtpEnumBean> list = getCtpEnumBeanListFromCache(tabType, -1l);
			User user = AppContext.getCurrentUser();
			Long accountId = user.getLoginAccount();
			CtpEnumBean ceb;
			for (int i = 0; (list != null) && (i < list.size()); i++) {
				ceb = list.get(i);
				if ((currentId != null) && (currentId.longValue() == ceb.getId().longValue())) {
					;
				} else {
					// Category names clash with enumtype 3 beans of the same tab: the org and
					// business tabs compare against the login account, the public tab against
					// beans with no account, and the unit image, business and business image tabs
					// also require category 1, -3 and -4 respectively.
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
						// Enum names clash with beans of the same tab under these rules; in the
						// org and business tabs the clash also needs the same parentId, so the
						// same name may appear under different categories there, and parentId must
						// be non-null.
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
	/**
	 * Returns the nodes of one tab's enum tree. treeId 0 marks the first request and adds the
	 * tab's root node (id -1); a non-zero treeId asks for the children of that node. With a search
	 * condition the whole matching tree is built at the first request and later requests return
	 * null; without one, getOrgAsyncTree returns one level per request. The system tab goes to
	 * getSysEnumTree instead.
	 */
	@Override
	public List<Map<String,Object>> getEnumListTree(Map<String, Object> map) throws BusinessException {
		List<Map<String,Object>> wapperMapList = new ArrayList<Map<String,Object>>();
		Long accountId = null;
		Map<String,Object> root =null;
		// The casts need Integer values in the map; a missing key means 0.
		int enumType = map.get("enumType")==null?0:(int)map.get("enumType");
		int roleType = map.get("roleType")==null?0:(int)map.get("roleType");
		long treeId = map.get("id")==null?0:Long.parseLong(map.get("id").toString());
		String enumCondi = map.get("enumName")==null?"":map.get("enumName").toString();
		String itemCondi = map.get("itemName")==null?"":map.get("itemName").toString();
		boolean is4Search = false;
		if(!"".equals(enumCondi) || !"".equals(itemCondi)){
			is4Search = true;
		}
		if(enumType == Enums.EnumTabType.SYSTEMENUM.getKey()){
			root = new HashMap<String,Object>();
			root.put("id", -1);
			root.put("iconSkin", "enumerationClassification");
			root.put("name", ResourceUtil.getStringByParams("metadata.manager.system"));
			if(treeId == 0)wapperMapList.add(root);
			if(is4Search && treeId != 0)return null;
			wapperMapList.addAll(getSysEnumTree(root, map));
		}else if(enumType == Enums.EnumTabType.PUBLICENUM.getKey()){
			//公用
			root = new HashMap<String,Object>();
			root.put("id", -1);
			root.put("iconSkin", "enumerationClassification");
			root.put("name", ResourceUtil.getStringByParams("metadata.manager.public"));
			if(treeId == 0)wapperMapList.add(root);
			if(is4Search && treeId != 0)return null;
			if(is4Search && treeId == 0)wapperMapList.addAll(getOrgEnumTree(accountId, root, map, false));
			else wapperMapList.addAll(getOrgAsyncTree(accountId, root, map));
		}else if(enumType == Enums.EnumTabType.UNITIMAGEENUM.getKey()){
			//本单位
			root = new HashMap<String,Object>();
			root.put("id", -1);
			root.put("iconSkin", "enumerationClassification");
			root.put("name", ResourceUtil.getStringByParams("metadata.unitImageEnum.tab.label"));
			if(treeId == 0){
				wapperMapList.add(root);
			}
			if(is4Search && treeId != 0)return null;
			User user = AppContext.getCurrentUser();
			accountId = user.getLoginAccount();
			if(is4Search && treeId == 0){
				wapperMapList.addAll(getOrgEnumTree(accountId, root, map, false));
			}else{
				wapperMapList.addAll(getOrgAsyncTree(accountId, root, map));
			}
		}
		else if(enumType == Enums.EnumTabType.ORGENUM.getKey()){
			root = new HashMap<String,Object>();
			root.put("id", -1);
			root.put("iconSkin", "enumerationClassification");
			root.put("name", ResourceUtil.getStringByParams("metadata.manager.account"));
			if(treeId == 0){
				wapperMapList.add(root);
			}
			// The org tab picks the account by role: a system admin needs orgId (without it only
			// the root comes back), an org admin uses the login account, and role -1 passes -1,
			// which takes the list without an account filter.
			if(roleType == Enums.EnumAdminRoleType.SYSTEMADMINENUM.getKey()){
				if(map.get("orgId")==null)return wapperMapList;
				accountId = Long.parseLong(map.get("orgId").toString());
				if(is4Search && treeId != 0)return null;
				if(is4Search && treeId == 0){
					wapperMapList.addAll(getOrgEnumTree(accountId, root, map, false));
				}else{
					wapperMapList.addAll(getOrgAsyncTree(accountId, root, map));
				}
			}else if(roleType == Enums.EnumAdminRoleType.ORGADMINENUM.getKey()){
				User user = AppContext.getCurrentUser();
				accountId = user.getLoginAccount();
				if(is4Search && treeId != 0)return null;
				if(is4Search && treeId == 0){
					wapperMapList.addAll(getOrgEnumTree(accountId, root, map, false));
				}else{
					wapperMapList.addAll(getOrgAsyncTree(accountId, root, map));
				}
			}else if(roleType == -1){
				if(is4Search && treeId != 0)return null;
				if(is4Search && treeId == 0){
					wapperMapList.addAll(getOrgEnumTree(-1L, root, map, false));
				}else{
					wapperMapList.addAll(getOrgAsyncTree(-1L, root, map));
				}
			}
			return wapperMapList;
		}else if(enumType == Enums.EnumTabType.BUSINESSENUM.getKey()){
			//业务
			root = new HashMap<String,Object>();
			root.put("id", -1);
			root.put("iconSkin", "enumerationClassification");
			root.put("name", ResourceUtil.getStringByParams("metadata.manager.business"));
			if(treeId == 0)wapperMapList.add(root);
			// The business tab builds children only for the org admin role; other roles get the
			// root alone, or an empty list when treeId is not 0.
			if(roleType == Enums.EnumAdminRoleType.ORGADMINENUM.getKey()){
				User user = AppContext.getCurrentUser();
				accountId = user.getLoginAccount();
				if(is4Search && treeId != 0)return null;
				if(is4Search && treeId == 0){
					wapperMapList.addAll(getOrgEnumTree(accountId, root, map, false));
				}else{
					wapperMapList.addAll(getOrgAsyncTree(accountId, root, map));
				}
			}
		}else if(enumType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()){
			//业务覆盖枚举
			root = new HashMap<String,Object>();
			root.put("id", -1);
			root.put("iconSkin", "enumerationClassification");
			root.put("name", ResourceUtil.getStringByParams("metadata.manager.business.image"));
			if(treeId == 0)wapperMapList.add(root);
			if(is4Search && treeId != 0)return null;
			User user = AppContext.getCurrentUser();
			accountId = user.getLoginAccount();
			if(is4Search && treeId == 0){
				wapperMapList.addAll(getOrgEnumTree(accountId, root, map, false));
			}else{
				wapperMapList.addAll(getOrgAsyncTree(accountId, root, map));
			}
		}
		return wapperMapList;
	}
	
	/**
	 * Lazily loads one level under treeId. A cached enum with enumtype 3 is a category, another
	 * cached enum is an enum node, and an id no cache knows is taken for an item; -1 and 0 mean
	 * the tab's top. The top and categories list child enums, an enum lists its first-level items,
	 * and an item lists its direct children. Enums come from the tab's cache for accountId and
	 * pass the rights filter first.
	 */
	private List<Map<String,Object>> getOrgAsyncTree(Long accountId,Map<String,Object> root,Map<String,Object> map) throws BusinessException{
		List<Map<String,Object>> wapperMapList = new ArrayList<Map<String,Object>>();
		Map<String,Object> wapperMap = null;
		
		long treeId = map.get("id")==null?0:Long.parseLong(map.get("id").toString());
		CtpEnumBean currentCeb = getEnum(treeId);
		int type = currentCeb==null? Enums.EnumTreeNodeType.ENUMITEMNODE.getKey() :
				((currentCeb.getEnumtype().intValue()==3?Enums.EnumTreeNodeType.CATEGORYNODE.getKey():Enums.EnumTreeNodeType.ENUMNODE.getKey()));
		// -1 and 0 both stand for the tab's top, whatever the lookup above decided.
		if(treeId == -1l || treeId == 0l){
			type = -1;
		}
		
		//获取枚举列表
		List<CtpEnumBean> list = new ArrayList<CtpEnumBean>();
		List<CtpEnumItem> allItemList = null;
		
		int enumType = map.get("enumType")==null?0:(int)map.get("enumType");
		list = getCtpEnumBeanListFromCache(enumType, accountId);
		list = filterByAuthorize(list, AppContext.currentUserId());
		if(type == -1 || type == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()){
			for (CtpEnumBean ctpEnumBean : list) {
				wapperMap = new HashMap<String,Object>();
				// At the top only enums with no parent (null or 0) are shown; under a category
				// only those whose parentId is treeId.
				if((treeId == -1L || treeId == 0l) && ctpEnumBean.getParentId()!=null && ctpEnumBean.getParentId()!=0L)continue;
				if(!(treeId == -1L || treeId == 0l) && (ctpEnumBean.getParentId()==null || ctpEnumBean.getParentId()!=treeId)) continue;
				// Top-level enums point at the root node id -1.
				Object obj = (null==ctpEnumBean.getParentId() || ctpEnumBean.getParentId()==0)?root.get("id"):ctpEnumBean.getParentId();
				int nodeType = (ctpEnumBean.getEnumtype()==3)?
						Enums.EnumTreeNodeType.CATEGORYNODE.getKey():Enums.EnumTreeNodeType.ENUMNODE.getKey();
				if(nodeType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()){
					wapperMap.put("iconSkin", "enumerationClassification");
				}else{
					wapperMap.put("iconSkin", "enumerateType");
				}
				wapperMap.put("id", ctpEnumBean.getId());
				wapperMap.put("pId", obj);
				wapperMap.put("name", ctpEnumBean.getEnumname()==null?"":ctpEnumBean.getEnumname());
				wapperMap.put("type", nodeType);
				wapperMap.put("accountId", ctpEnumBean.getOrgAccountId());
				// A null max depth is sent as the string "0", otherwise the number itself.
				wapperMap.put("hasmorelevel", hasMoreLevelEnumItemNew(ctpEnumBean));
				wapperMap.put("maxlevel", ctpEnumBean.getMaxDepth()==null?"0":ctpEnumBean.getMaxDepth());
				wapperMap.put("hasChildren", hasEnumChildren(ctpEnumBean.getId()));
				wapperMapList.add(wapperMap);
			}
		}
		else if(type == -1 || type == Enums.EnumTreeNodeType.ENUMNODE.getKey()){
			// Level 0 of getCtpEnumItem is the enum's sorted first-level items.
			allItemList = getCtpEnumItem(treeId,0);
			for (CtpEnumItem ctpEnumItem : allItemList) {
				wapperMap = new HashMap<String,Object>();
				// First-level items point at their enum; deeper items at their parent item.
				Object obj = (null==ctpEnumItem.getParentId() || ctpEnumItem.getParentId()==0)?ctpEnumItem.getRefEnumid():ctpEnumItem.getParentId();
				wapperMap.put("id", ctpEnumItem.getId());
				wapperMap.put("pId", obj);
				wapperMap.put("iconSkin", "enumerateType");
				wapperMap.put("name", ctpEnumItem.getShowvalue());
				wapperMap.put("type", Enums.EnumTreeNodeType.ENUMITEMNODE.getKey());
				wapperMap.put("hasChildren", hasEnumItemChildren(ctpEnumItem.getId()));
				wapperMapList.add(wapperMap);
			}
		}//加载枚举项子节点
		else if(type == -1 || type == Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()){
			List<Long> ids = new ArrayList<Long>();
			ids.add(treeId);
			// For an item id, getEnumItemByRootId returns that item's direct children.
			allItemList = getEnumItemByRootId(ids);
			for (CtpEnumItem ctpEnumItem : allItemList) {
				wapperMap = new HashMap<String,Object>();
				Object obj = (null==ctpEnumItem.getParentId() ||ctpEnumItem.getParentId()==0)?ctpEnumItem.getRefEnumid():ctpEnumItem.getParentId();
				wapperMap.put("id", ctpEnumItem.getId());
				wapperMap.put("pId", obj);
				wapperMap.put("iconSkin", "enumerateType");
				wapperMap.put("name", ctpEnumItem.getShowvalue());
				wapperMap.put("type", Enums.EnumTreeNodeType.ENUMITEMNODE.getKey());
				wapperMap.put("hasChildren", hasEnumItemChildren(ctpEnumItem.getId()));
				wapperMapList.add(wapperMap);
			}
		}
		return wapperMapList;
	}
	
	/**
	 * System-tab counterpart of getOrgAsyncTree. System enums are sorted with EnumComparator and
	 * filtered by their edit flag before nodes are built; enum and item levels are loaded the same
	 * way as in getOrgAsyncTree.
	 */
	private List<Map<String,Object>> getSysEnumTree(Map<String,Object> root,Map<String,Object> map) throws BusinessException{
		List<Map<String,Object>> wapperMapList = new ArrayList<Map<String,Object>>();
		Map<String,Object> wapperMap = null;
		long treeId = map.get("id")==null?0:Long.parseLong(map.get("id").toString());
		// A type parameter in the request sets the node kind directly; only without it is the kind
		// derived from the cache lookup.
		Object typeObj = map.get("type");
		int type=0;
		if(null!=typeObj){
			type = Integer.parseInt(typeObj.toString());
		}else{
			CtpEnumBean currentCeb = getEnum(treeId);
			type = currentCeb==null?Enums.EnumTreeNodeType.ENUMITEMNODE.getKey() :
					((currentCeb.getEnumtype().intValue()==3?Enums.EnumTreeNodeType.CATEGORYNODE.getKey():Enums.EnumTreeNodeType.ENUMNODE.getKey()));
		}
		if(treeId == -1l || treeId == 0l){
			type = -1;
		}
		//获取系统枚举列表
		List<CtpEnumBean> cebList = getSysEnums();
		EnumComparator cebc = new EnumComparator();
		Collections.sort(cebList, cebc);
		List<CtpEnumItem> allItemList = null;
		boolean isEdit = false;
		if(type == -1 || type == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()){
			for (CtpEnumBean ceb : cebList) {
				if(null != ceb.isEdit()){
					isEdit = ceb.isEdit();
				}
				if (isEdit) {
					// Both branches build the same node; they differ only in the id filter applied
					// when the edoc plugin is absent.
					if(AppContext.hasPlugin("edoc"))
					{
						wapperMap = new HashMap<String,Object>();
						Object obj = (null==ceb.getParentId() || ceb.getParentId().longValue()==0)?root.get("id"):ceb.getParentId();
						int nodeType = (ceb.getEnumtype().intValue() == 3)?
								Enums.EnumTreeNodeType.CATEGORYNODE.getKey():Enums.EnumTreeNodeType.ENUMNODE.getKey();
						if(nodeType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()){
							wapperMap.put("iconSkin", "enumerationClassification");
						}else{
							wapperMap.put("iconSkin", "enumerateType");
						}
						wapperMap.put("id", ceb.getId());
						wapperMap.put("pId", obj);
						wapperMap.put("name",getEnumName(ceb));
						wapperMap.put("type", nodeType);
						wapperMap.put("accountId", ceb.getOrgAccountId());
						wapperMap.put("hasmorelevel", hasMoreLevelEnumItemNew(ceb));
						wapperMap.put("maxlevel", ceb.getMaxDepth()==null?"0":ceb.getMaxDepth());
						wapperMap.put("hasChildren", hasEnumChildren(ceb.getId()));
						wapperMapList.add(wapperMap);
					}
					else
					{
						// without the edoc plugin, its enums are hidden
						if(!(ceb.getId().equals(1601L)||ceb.getId().equals(406L)||
						   ceb.getId().equals(402L)   ||
						   ceb.getId().equals(403L)      ||
						   ceb.getId().equals(404L)    ||
						   ceb.getId().equals(405L)      ||
						   ceb.getId().equals(411L)  ||
						   ceb.getId().equals(320L)	||
						   ceb.getId().equals(401L)
						   ))
						{
							wapperMap = new HashMap<String,Object>();
							Object obj = (null==ceb.getParentId() || ceb.getParentId().longValue()==0)?root.get("id"):ceb.getParentId();
							int nodeType = (ceb.getEnumtype().intValue() == 3)?
									Enums.EnumTreeNodeType.CATEGORYNODE.getKey():Enums.EnumTreeNodeType.ENUMNODE.getKey();
							if(nodeType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()){
								wapperMap.put("iconSkin", "enumerationClassification");
							}else{
								wapperMap.put("iconSkin", "enumerateType");
							}
							wapperMap.put("id", ceb.getId());
							wapperMap.put("pId", obj);
							wapperMap.put("name",getEnumName(ceb));
							wapperMap.put("type", nodeType);
							wapperMap.put("accountId", ceb.getOrgAccountId());
							wapperMap.put("hasmorelevel", hasMoreLevelEnumItemNew(ceb));
							wapperMap.put("maxlevel", ceb.getMaxDepth()==null?"0":ceb.getMaxDepth());
							wapperMap.put("hasChildren", hasEnumChildren(ceb.getId()));
							wapperMapList.add(wapperMap);
						}
					}
				}
			}
		}
		else if(type == -1 || type == Enums.EnumTreeNodeType.ENUMNODE.getKey()){
			allItemList = getCtpEnumItem(treeId,0);
			for (CtpEnumItem ctpEnumItem : allItemList) {
				wapperMap = new HashMap<String,Object>();
				Object obj = (null==ctpEnumItem.getParentId() || ctpEnumItem.getParentId()==0)?ctpEnumItem.getRefEnumid():ctpEnumItem.getParentId();
				wapperMap.put("id", ctpEnumItem.getId());
				wapperMap.put("pId", obj);
				wapperMap.put("iconSkin", "enumerateType");
				wapperMap.put("name", ctpEnumItem.getShowvalue());
				wapperMap.put("type", Enums.EnumTreeNodeType.ENUMITEMNODE.getKey());
				wapperMap.put("hasChildren", hasEnumItemChildren(ctpEnumItem.getId()));
				wapperMapList.add(wapperMap);
			}
		}//加载枚举项子节点
		else if(type == -1 || type == Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()){
			List<Long> ids = new ArrayList<Long>();
			ids.add(treeId);
			// Direct children come from getEnumItemByParentId, which, unlike getEnumItemByRootId,
			// adds no first-level items for enum ids.
			allItemList = getEnumItemByParentId(ids);
			for (CtpEnumItem ctpEnumItem : allItemList) {
				wapperMap = new HashMap<String,Object>();
				Object obj = (null==ctpEnumItem.getParentId() || ctpEnumItem.getParentId()==0)?ctpEnumItem.getRefEnumid():ctpEnumItem.getParentId();
				wapperMap.put("id", ctpEnumItem.getId());
				wapperMap.put("pId", obj);
				wapperMap.put("iconSkin", "enumerateType");
				wapperMap.put("name", ctpEnumItem.getShowvalue());
				wapperMap.put("type", Enums.EnumTreeNodeType.ENUMITEMNODE.getKey());
				wapperMap.put("hasChildren", hasEnumItemChildren(ctpEnumItem.getId()));
				wapperMapList.add(wapperMap);
			}
		}
		return wapperMapList;
	}

    
    
    /**
     * Builds a whole enum tree in one response: enum and category nodes followed by item nodes,
     * flattened with pId links. rootEnumId limits it to one enum; otherwise the tab's enums for
     * accountId are used. Enums pass the rights filter, then a name or item-text filter, and are
     * sorted. With isBind, no item nodes are added.
     */
    private List<Map<String, Object>> getOrgEnumTree(Long accountId, Map<String, Object> root,Map<String,Object> map,boolean isBind) throws BusinessException {
        //需要返回的数据集合
        List<Map<String, Object>> wapperMapList = new ArrayList<Map<String, Object>>();
        List<CtpEnumBean> list = new ArrayList<CtpEnumBean>();
        boolean isShowParentEnum=true;
        // rootEnumId must be a String when present, because of the cast.
        if(Strings.isNotBlank((String)map.get("rootEnumId"))){//节点枚举展开
            Long rootEnumId=Long.parseLong(map.get("rootEnumId").toString());
            // With a single root enum, isShowParentEnum is turned off so item matches do not pull
            // in the enum's category.
            list.add(getEnum(rootEnumId));
            isShowParentEnum=false;
        }else{//枚举树根枚举展开
            int enumType=map.get("enumType") == null ? 0 : (Integer) map.get("enumType");

            list = getCtpEnumBeanListFromCache(enumType, accountId);
        }
        list = filterByAuthorize(list, AppContext.currentUserId());
        List<CtpEnumItem> itemList = null;
        List<CtpEnumItem> allItemList = new ArrayList<CtpEnumItem>();  //所有枚举的枚举项存放在此对象中

        Map<String, Object> wapperMap = null;
        String enumCondi="";//枚举搜索条件
        String itemCondi="";//枚举项搜索条件
        if (map != null) {
          enumCondi=map.get("enumName") == null ? "" : map.get("enumName").toString();//查询条件名称
          itemCondi=map.get("itemName") == null ? "" : map.get("itemName").toString();
          // A name condition wins over an item condition for choosing enums; the item condition is
          // still applied to the items further down.
          if (!"".equals(enumCondi)) {
              list = getEnumListByFilter(list, enumCondi);
          }
          else if(!"".equals(itemCondi)){
              list = getEnumListByItemFilter(list, itemCondi,isShowParentEnum);
          }
        }
        Collections.sort(list, new EnumComparator());
        for (CtpEnumBean ctpEnumBean : list) {
        	// getEnumListByFilter and getEnumListByItemFilter add parents through getEnum, which
        	// gives null for ids not cached; such entries are skipped here.
        	if(null == ctpEnumBean ){
        		continue;
        	}
            if(ctpEnumBean.getEnumstate()==null||ctpEnumBean.getEnumstate().intValue()==3){//无状态或状态为3的枚举不显示
            	continue;
            }
            wapperMap = new HashMap<String, Object>();
            //设置父id
            Object parentObj = (ctpEnumBean.getParentId() == null || ctpEnumBean.getParentId().longValue() == 0L) ? root.get("id") : ctpEnumBean.getParentId();
            //设置类型
            int nodeType = ctpEnumBean.getEnumtype().intValue() == 3 ? Enums.EnumTreeNodeType.CATEGORYNODE.getKey() : Enums.EnumTreeNodeType.ENUMNODE.getKey();

            if (nodeType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()) {//如果为分类
                wapperMap.put("iconSkin", "enumerationClassification");

            } else {//如果为枚举
                if (isBind && !hasEnumChildren(ctpEnumBean.getId())) {
                    //如果是绑定枚举树而加载且枚举无子枚举或枚举项时，该枚举需要在枚举树中隐藏显示
                    continue;
                }
                wapperMap.put("iconSkin", "enumerateType");
            }
            wapperMap.put("id", ctpEnumBean.getId());
            wapperMap.put("pId", parentObj);
            wapperMap.put("name", ctpEnumBean.getEnumname() == null ? "" : ctpEnumBean.getEnumname());
            wapperMap.put("type", nodeType);
            wapperMap.put("enumType", ctpEnumBean.getEnumtype());
            wapperMap.put("accountId", ctpEnumBean.getOrgAccountId());
            wapperMap.put("hasmorelevel", hasMoreLevelEnumItemNew(ctpEnumBean));
            if (ctpEnumBean.getMaxDepth() == null) {
                wapperMap.put("maxlevel", "0");
            } else {
                wapperMap.put("maxlevel", ctpEnumBean.getMaxDepth());
            }
            wapperMapList.add(wapperMap);

            // Items of the enums kept above are gathered for the item nodes added after the loop.
            itemList = ctpEnumBean.getItems();
            if (itemList == null) {
                continue;
            } else {
                allItemList.addAll(itemList);
            }
        }
        // The item filter keeps matching items plus their ancestors, so the path to a match is
        // still drawn.
        if(!"".equals(itemCondi)){
            allItemList=getItemListByFilter(allItemList, itemCondi);
        }
        if(!isBind){
        	//节点枚举展开展示枚举项
        	Collections.sort(allItemList, new EnumItemComparator());
        	// Id lookup for the ancestor walk below; only items in this result can be visited.
        	Map<Long, CtpEnumItem> itemMap = new HashMap<Long, CtpEnumItem>();
        	for (CtpEnumItem item : allItemList) {
        		itemMap.put(item.getId(), item);
			}
        	// Items deeper than enumLevel are not shown.
        	int enumLevel=100;//默认显示深度
        	if(Strings.isNotBlank((String)map.get("enumLevel"))){
        		enumLevel=Integer.valueOf(map.get("enumLevel").toString()).intValue();
        	}
        	for (CtpEnumItem ctpEnumItem : allItemList) {
				CtpEnumItem newCei=CtpEnumUtil.cloneEnumItem(ctpEnumItem);//因为后面会改变showValue,所以要克隆一份
				//国际化
			    if (newCei.getI18n() != null && newCei.getI18n().intValue() == 1) {
			    	newCei.setShowvalue(getShowValue(ctpEnumItem));
			    }
			    // levelNum is unboxed, so items reaching this point need a level.
			    int levelNum = newCei.getLevelNum();
			    //是否隐藏
			    boolean hide = false;
			    CtpEnumItem item = newCei;
			    Long rootId = item.getRootId();
			    // Walks from the item up through its ancestors, at most levelNum + 1 steps, and
			    // hides the item when it or an ancestor has outputSwitch 0. The walk stops at a
			    // parent that is null, equals rootId, or is not in itemMap. Example: a level-2
			    // item whose level-1 parent has outputSwitch 0 is hidden; with rootId 0, a
			    // first-level item's parentId 0 ends the walk.
			    for (int k = 0; k <= levelNum; k++) {
			    	if(Integer.valueOf(0).equals(item.getOutputSwitch())) {
			    		hide = true;
			    		break;
			    	}
			    	Long parentId = item.getParentId();
			    	if(parentId == null || parentId.equals(rootId)) {
			    		break;
			    	}
			    	item = itemMap.get(parentId);
			    	if(item == null) {
			    		break;
			    	}
			    }
			    if(!hide && levelNum <= enumLevel) {
			    	wapperMap = new HashMap<String, Object>();
				    //设置父id
				    Object parentObj = (newCei.getParentId() == null || newCei.getParentId().longValue() == 0L) ? newCei.getRefEnumid() : newCei.getParentId();
				    wapperMap.put("id", newCei.getId());
				    wapperMap.put("pId", parentObj);
				    wapperMap.put("iconSkin", "enumerateType");
				    wapperMap.put("name", newCei.getShowvalue());
				    wapperMap.put("type", Enums.EnumTreeNodeType.ENUMITEMNODE.getKey());
				    wapperMap.put("levelNum",levelNum);
				    wapperMapList.add(wapperMap);
			    }
			}
        }
        return wapperMapList;
    }
    
    /**
     * 通过枚举名称过滤枚举信息
     */
    public List<CtpEnumBean> getEnumListByFilter(List<CtpEnumBean> list, String condition) throws BusinessException {
        // Keeps enums whose name contains condition and adds the parent of each match unless that
        // parent matched itself, so a matched enum is shown under its category. Example: enums A
        // and B under category 7 match and 7 does not: the result is A, B, then the bean for 7
        // once. Beans with a null enumtype are skipped; matching beans need a name and a parentId.
        List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
        Set<Long> parentIdSet = new HashSet<Long>();
        Set<Long> containIdSet = new HashSet<Long>();
        for (CtpEnumBean ceb : list) {
            if (ceb.getEnumtype() == null) {
                continue;
            }
            if (ceb.getEnumname().contains(condition)) {
                returnList.add(ceb);
                containIdSet.add(ceb.getId());
                Long parentId = ceb.getParentId();
                if (parentId.longValue() != 0L) {
                    parentIdSet.add(parentId);
                }
            }
        }
        // Parents already in the result are not added a second time.
        parentIdSet.removeAll(containIdSet);
        for (Long id : parentIdSet) {
        	returnList.add(getEnum(id));
        }
        return returnList;
    }
    /**
     * Keeps an enum when at least one of its items has a show value containing condition, stopping
     * at the first such item. With isShowParentEnum the enum's parent is added as in
     * getEnumListByFilter. The stored showvalue is matched, not the localized one.
     */
    public List<CtpEnumBean> getEnumListByItemFilter(List<CtpEnumBean> list, String condition,boolean isShowParentEnum) throws BusinessException {
        List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
        Set<Long> parentIdSet = new HashSet<Long>();
        Set<Long> containIdSet = new HashSet<Long>();
        List<CtpEnumItem> itemList = null;
        for (CtpEnumBean ceb : list) {
            if (ceb.getEnumtype() == null) {
                continue;
            }
            itemList = ceb.getItems();
            if (itemList == null) {
                continue;
            }
            for (CtpEnumItem cei : itemList) {
                if (cei.getShowvalue().contains(condition)) {
                    returnList.add(ceb);
                    containIdSet.add(ceb.getId());
                    if (isShowParentEnum) {
                        Long parentId = ceb.getParentId();
                        if (parentId.longValue() != 0L) {
                            parentIdSet.add(parentId);
                        }
                    }
                    break;
                }
            }
        }
        parentIdSet.removeAll(containIdSet);
        for (Long id : parentIdSet) {
        	returnList.add(getEnum(id));
        }
        return returnList;
    }
    
    /**
     * 通过枚举项过滤枚举项信息
     */
    public List<CtpEnumItem> getItemListByFilter(List<CtpEnumItem> list, String condition) throws BusinessException {
        // Returns the items whose show value contains condition together with all their ancestors;
        // the result is in HashMap order, so callers sort it. A matching item needs a non-null
        // parentId.
        Map<Long, CtpEnumItem> enumItemsMap = new HashMap<Long, CtpEnumItem>();
        Set<Long> parentIdSet = new HashSet<Long>();
        for (CtpEnumItem cei : list) {
            if (cei.getShowvalue().contains(condition)) {
            	enumItemsMap.put(cei.getId(), cei);
                Long parentId = cei.getParentId();
                if (parentId.longValue() != 0L) {
                    parentIdSet.add(parentId);
                }
            }
        }
        
        // Parent 0 marks a first-level item and is not collected.
        getAllParentEnumItem(parentIdSet, enumItemsMap);
        return new ArrayList<CtpEnumItem>(enumItemsMap.values());
    }
    
    /**
     * Adds ancestors round by round: for each id not yet in the map, fetch the item, store it and
     * collect its parent id, then recurse on the collected ids. It ends when a round collects
     * nothing, and ids already present are not fetched again, so a cycle of parents also ends.
     * Example: match C under B under A, with A's parent 0: rounds fetch B, then A, then find no
     * item for 0 and stop. Fetched ancestors come from getCtpEnumItem, so their show values are
     * localized.
     */
    private void getAllParentEnumItem(Set<Long> ids, Map<Long, CtpEnumItem> enumItemsMap) throws BusinessException {
    	if(ids == null || ids.size() == 0) {
    		return;
    	}
    	Set<Long> itemParentIdSet = new HashSet<Long>();
    	for (Long itemId : ids) {
			if(enumItemsMap.get(itemId) == null) {
				CtpEnumItem item = getCtpEnumItem(itemId);
				if(item != null) {
					enumItemsMap.put(itemId, item);
					Long itemParentId = item.getParentId();
					if(itemParentId != null) {
						itemParentIdSet.add(itemParentId);
					}
				}
			}
		}
    	getAllParentEnumItem(itemParentIdSet, enumItemsMap);
    }
    
    /**
     * Builds one page of enums for a tab's table. Each tab gathers its list differently (below);
     * the list is then sorted, the page cut out, and each bean on it cloned with a localized ifuse
     * label and enum name. Owner and authorized-people names are then filled in, and the total is
     * the full list size before paging.
     */
    public FlipInfo enumTableList(FlipInfo fi,  Map<String, Object> params) throws BusinessException  {
    	 // enumType, enumId and accountId are parsed from their string forms; missing values mean
    	 // 0, 0 and null.
    	 int enumType=(params.get("enumType")==null ? 0 : Integer.valueOf(params.get("enumType").toString()).intValue());
    	 Long enumId=params.get("enumId") == null ? 0L : Long.valueOf(params.get("enumId").toString()).longValue();
    	 Long accountId = params.get("accountId")==null ? null : Long.valueOf(params.get("accountId").toString());
    	 String sysSearchValue = params.get("searchValue") == null ? null : params.get("searchValue").toString(); 
    	 String productId = SystemProperties.getInstance().getProperty("system.ProductId");
    	 List<CtpEnumBean> list=new ArrayList<CtpEnumBean>();
         // System tab: system enums passing the edit-flag check, narrowed by a substring match on
         // the localized name when searchValue is given.
         if(enumType==Enums.EnumTabType.SYSTEMENUM.getKey()){
             List<CtpEnumBean> newList = getSysEnums();
             boolean isEdit = false;
             for(CtpEnumBean ceb : newList) {
            	 if(null != ceb.isEdit()) {
            		 isEdit = ceb.isEdit();
            	 }
            	 if(isEdit) {
            		 if(null != sysSearchValue && !"".equals(sysSearchValue)) {//搜索/枚举项时
            			 String enumName = getEnumName(ceb);
            			 if(null != enumName && enumName.indexOf(sysSearchValue) > -1) {
            				 list.add(ceb);
            			 }
            		 }else {
            			 list.add(ceb);
            		 }
            	 }
             }
         }else if(enumType==Enums.EnumTabType.PUBLICENUM.getKey()){
              list.addAll(getAllRootEnums(enumId,null));
         }else if(enumType==Enums.EnumTabType.UNITIMAGEENUM.getKey()){
        	 // Unit image tab: children of enumId among the user's account image enums, without
        	 // enumtype 3 beans.
        	 User user = AppContext.getCurrentUser();
             List<CtpEnumBean> temp = getAllRootImageEnums(enumId,user.getAccountId());
             if(temp != null && !temp.isEmpty()) {
            	for(CtpEnumBean enumb : temp) {
            		if(enumb.getEnumtype()!=null && enumb.getEnumtype() != 3) {
            			list.add(enumb);
            		}
            	}
             }
         }else if(enumType==Enums.EnumTabType.ORGENUM.getKey()){//单位
        	 User user = AppContext.getCurrentUser();
        	 List<CtpEnumBean> results = null;
        	 // System admins: with product id "1" they get all user enums that have an account;
        	 // with "2" only the children of enumId in the account they passed, and nothing when
        	 // none is passed. Other users default to their login account.
        	 if(user.isSystemAdmin() && "1".equals(productId)){
        		 results = getAllOrgCtpEnum();
        	 }else if(user.isSystemAdmin() && "2".equals(productId)){//需要指定查询单位
        		 if(accountId != null) {
        			 results = getAllRootEnums(enumId, accountId);
        		 }
        	 }else{
        		 if(accountId == null){
        			 accountId = user.getLoginAccount();
        		 }
        		 results =  getAllRootEnums(enumId,accountId);
        	 }
             if(results != null){
                 List<CtpEnumBean> enumsNotImage = new ArrayList<CtpEnumBean>(results.size());
                 for(CtpEnumBean enumb : results){
                     // Beans with enumtype 4, the value isUserImageEnum tests for, are left out of
                     // this tab; enumtype is unboxed here.
                     if(enumb.getEnumtype() != 4){
                         enumsNotImage.add(enumb);
                     }
                 }
                 list.addAll(enumsNotImage);
             }
         }else if(enumType==Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()){//业务枚举图标
        	 User user = AppContext.getCurrentUser();
        	 List<CtpEnumBean> temp = getUserBusinessImageRootEnums(enumId, user.getAccountId());
        	 if(temp != null && !temp.isEmpty()) {
            	for(CtpEnumBean enumb : temp) {
            		if(enumb.getEnumtype() != null && enumb.getEnumtype() != 3) {
            			list.add(enumb);
            		}
            	}
        	 }
        	 // The business tabs also pass the rights filter.
        	 list = filterByAuthorize(list, AppContext.currentUserId());
         }else if(enumType==Enums.EnumTabType.BUSINESSENUM.getKey()){
             //业务枚举所属单位就先是当前登录人所属单位
        	 User user = AppContext.getCurrentUser();
             accountId = user.getLoginAccount();
             List<CtpEnumBean> results = getUserBusinessRootEnums(enumId,accountId);
             if(results != null){
                 for(CtpEnumBean enumb : results){
                     if(enumb.getEnumtype() != null && enumb.getEnumtype() != 3) {//不含分类
                         list.add(enumb);
                     }
                 }
             }
             list = filterByAuthorize(list, AppContext.currentUserId());
         }
        Collections.sort(list, new EnumComparator());
        List<CtpEnumBean> newList = new ArrayList<CtpEnumBean>();
        for (int i = 0; i < list.size(); i++) {
            // Page slice with pages counted from 1: page 2 with size 20 takes indexes 20 to 39.
            if (i >= (fi.getPage() - 1) * fi.getSize() && i < fi.getPage() * fi.getSize()) {
            	CtpEnumBean ceb = list.get(i);
            	CtpEnumBean newCeb = CtpEnumUtil.cloneEnumBean(ceb);
            	newCeb.setIfuse("Y".equals(newCeb.getIfuse()) ? ResourceUtil.getStringByParams("picture.move.lable.true") : ResourceUtil.getStringByParams("picture.move.lable.false") );
            	String enumName = getEnumName(ceb);
            	newCeb.setEnumname(enumName);
                newList.add(newCeb);
            }
        }
        // The loop walks a copy so newList can be changed inside it without a
        // ConcurrentModificationException.
        List<CtpEnumBean> tempList = new ArrayList<CtpEnumBean>();
        tempList.addAll(newList);
        //未安装edoc插件时去掉相关枚举
        for(CtpEnumBean ceb : tempList) {
        	if(!AppContext.hasPlugin("edoc") && (ceb.getId().equals(1601L) || ceb.getId().equals(406L) || ceb.getId().equals(402L) 
        		|| ceb.getId().equals(403L) || ceb.getId().equals(404L) || ceb.getId().equals(405L) || ceb.getId().equals(411L) || ceb.getId().equals(320L) || ceb.getId().equals(401L))) {
        		newList.remove(ceb);
        	}
        }
        // belongTo gets the owner's name, or null when orgManager finds no member.
        for (CtpEnumBean ctpEnumBean : newList) {
        	if(null != ctpEnumBean.getBelongMemberId()) {
    			V3xOrgMember member = orgManager.getMemberById(ctpEnumBean.getBelongMemberId());
    			ctpEnumBean.setBelongTo(member == null ? null : member.getName());
            }
		}
        convertMemberId2Name(newList);
        fi.setData(newList);
        // The total counts the whole list, not just this page.
        fi.setTotal(list.size());
        return fi;

    }
    
    /**
     * Builds one page of items. For an enum node it takes the enum's first-level items, from the
     * unit image cache on that tab, optionally filtered by a substring of the localized name; for
     * an item node enumId carries the item id and its direct children come from the item cache.
     * The list is sorted, the page cut out as in enumTableList, and clones get a localized ifuse
     * label and show value.
     */
    public FlipInfo enumItemTableList(FlipInfo fi,  Map<String, Object> params) throws BusinessException {
		int nodeType=(params.get("nodeType")==null ? 0 : Integer.valueOf(params.get("nodeType").toString()).intValue());
		int enumType=(params.get("enumType")==null ? 0 : Integer.valueOf(params.get("enumType").toString()).intValue());
		Long enumId=params.get("enumId") == null ? 0L : Long.valueOf(params.get("enumId").toString()).longValue();
		String sysSearchValue = params.get("searchValue") == null ? null : params.get("searchValue").toString();
		List<CtpEnumItem> list = null;
		if(nodeType==Enums.EnumTreeNodeType.ENUMNODE.getKey()){
			 // The enum must be found, since its items are read without a null check.
			 CtpEnumBean  ceb = enumType == Enums.EnumTabType.UNITIMAGEENUM.getKey() ? findEnumInImageEnums(enumId) : getEnum(enumId);
			 list = new ArrayList<CtpEnumItem>();
			 List<CtpEnumItem> itemList =ceb.getItems();
			 
			 for(int k=0;itemList!=null && k<itemList.size();k++){
				  if(itemList.get(k).getParentId()==null || itemList.get(k).getParentId()==0){
					  if(null != sysSearchValue && !"".equals(sysSearchValue)) {
						  String enumItemName = getShowValue(itemList.get(k));
						  if(null != enumItemName && enumItemName.indexOf(sysSearchValue) > -1) {
							  list.add(itemList.get(k));
						  }
					  }else {
						  list.add(itemList.get(k));
					  }
				  }
			 }
		}else if(nodeType==Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()){
			list = new ArrayList<CtpEnumItem>();
			//过滤点击节点枚举项信息
			for (CtpEnumItem cei : ctpEnumItemCache.values()) {
				if (cei.getParentId() != null && enumId.longValue() == cei.getParentId().longValue()) {
					list.add(cei);
				}
			}
		}
		if (Strings.isNotEmpty(list)) {
			Collections.sort(list, new EnumItemComparator());
		}
		List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
		for (int i = 0; null!=list && i < list.size(); i++) {
			if (i >= (fi.getPage() - 1) * fi.getSize() && i < fi.getPage() * fi.getSize()) {
				CtpEnumItem cei = list.get(i);
				CtpEnumItem newCei=CtpEnumUtil.cloneEnumItem(cei);
				newCei.setIfuse("Y".equals(newCei.getIfuse())?ResourceUtil.getStringByParams("picture.move.lable.true"):ResourceUtil.getStringByParams("picture.move.lable.false"));
				String showValue = getShowValue(newCei);
				newCei.setShowvalue(showValue);
				newList.add(newCei);
			}
		}
		fi.setData(newList);
		fi.setTotal(list!=null ? list.size() : 0);
		return fi;
	}
    /**
     * Returns true when the selected enums may be deleted. For a category only the first id in the
     * comma list is used and its direct children are checked; otherwise each listed enum is
     * checked. A check fails when the enum is referenced ("Y") or when one of its items is.
     */
    public boolean validateEnumDel(int nodeType, String ids) throws BusinessException{
        String[] idlist=ids.split(",");
        boolean pass=true;
        if(nodeType==Enums.EnumTreeNodeType.CATEGORYNODE.getKey()){
        	List<CtpEnumBean> list = getAllChildrenEnum(Long.parseLong(idlist[0]));
		 	 int k = 0;
			 while(list!=null && k<list.size()){	
				if("Y".equals(list.get(k).getIfuse())){
	                pass=false;
					return pass;
				}
				pass = isEnumItemRef(list.get(k));
				if(!pass) {
					break;
				}
				k++;
			 } 
        }else{
        	CtpEnumBean ceb;
			for(int i=0;i<idlist.length && pass;i++){
				ceb = getEnum(Long.valueOf(Long.parseLong(idlist[i])));
	            if("Y".equals(ceb.getIfuse())){//有引用
	                pass=false;
	                break;
	            }
				pass = isEnumItemRef(ceb);
				if(!pass) {
					break;
				}
	        }
        }
        return pass;
    }
    //枚举项均未被引用时返回true
    private boolean isEnumItemRef(CtpEnumBean ceb) {
    	boolean pass = true;
    	List<CtpEnumItem> list=ceb.getItems();
		for(int j=0;list!=null&&j<list.size();j++){
			CtpEnumItem cei=list.get(j);
			if("Y".equals(cei.getIfuse())){//枚举项被引用
				pass=false;
				break;
			}
		}
		return pass;
    }
    /**
     * Checks comma-separated item ids in turn and reports why one cannot be deleted. An item with
     * children sets "hasMore", but the same item's "isRef" (referenced) or "isSystem" (i18n)
     * result replaces it, because those are tested after the child scan and return at once; after
     * "hasMore" the loop stops. Example: an item with a child and ifuse "Y" yields "isRef". The
     * ids must be cached, as their flags are read without a null check.
     */
    public String validateEnumItemDel(String ids) throws BusinessException{
        String returnStr="success";
        boolean temp=true;
        String[] idList=ids.split(",");
        CtpEnumItem cei;
        for(int i=0;i<idList.length && temp;i++){
            Long id=Long.parseLong(idList[i]);
            cei=getCtpEnumItem(id);
            for(CtpEnumItem ctpEnumItem : ctpEnumItemCache.values()) {
            	if(ctpEnumItem.getParentId() != null && id != null && ctpEnumItem.getParentId().longValue() == id.longValue()) {
            		returnStr="hasMore";
                    temp=false;
                    break;
            	}
            }
            if("Y".equals(cei.getIfuse())){
                returnStr="isRef";
                temp=false;
                return returnStr;
            }else if(cei.getI18n()!=null&& 1== cei.getI18n().intValue()){//国际化的
                returnStr="isSystem";
                temp=false;
                return returnStr;
            }
        }
        return returnStr;
    }

    /**
     * Direct children only, taken from the merged enums of getAllEnums; grandchildren are not
     * included.
     */
    @Override
    public List<CtpEnumBean> getAllChildrenEnum(Long parentId) throws BusinessException {
        List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
        Map<Long, CtpEnumBean> allMap = getAllEnums();
        List<CtpEnumBean> list = new ArrayList<CtpEnumBean>(allMap.values());
        for (CtpEnumBean ceb : list) {
            if (ceb.getParentId() != null && parentId != null && ceb.getParentId().longValue() == parentId.longValue()) {
                returnList.add(ceb);
            }
        }
        return returnList;
    }

    /**
     * Builds a flat list of the tab's root node and the categories under it, each with pId -1. Org
     * and unit image tabs show enumtype 3 beans of the login account, unit image only category 1;
     * the public tab shows categories with no account; the business tabs show the login account's
     * categories, business image only category -4. Other tab types get an empty list.
     */
    public List<Map<String, Object>> getEnumCategoryTree(Map<String, String> map) throws BusinessException {
        List<Map<String, Object>> wapperMapList = new ArrayList<Map<String, Object>>();
        Map<String, Object> wapperMap = null;
        Map<String, Object> root = null;
        // 获取当前树类型
        int tabType = Integer.parseInt(map.get("tabType"));
        List<CtpEnumBean> allList = null;
        if (tabType == Enums.EnumTabType.ORGENUM.getKey()
                || tabType == Enums.EnumTabType.PUBLICENUM.getKey()) {
            allList = this.getAllEnumType();
        }
        if (tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey()) {
            //单位形象
        	allList = this.getUserImageEnums();
        }
        if (tabType == Enums.EnumTabType.BUSINESSENUM.getKey()) {
            //业务
        	allList = this.getUserBusinessEnums();
        }
        if (tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()) {
            //业务形象
        	allList = this.getUserBusinessImageEnums();
        }
        if (tabType == Enums.EnumTabType.ORGENUM.getKey()
                || tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey()) {
            root = new HashMap<String, Object>();
            root.put("id", -1);
            root.put("name", tabType == Enums.EnumTabType.ORGENUM.getKey() ? ResourceUtil
                    .getStringByParams("metadata.manager.account", new Object[0]) : ResourceUtil
                    .getStringByParams("metadata.unitImageEnum.tab.label", new Object[0]));
            wapperMapList.add(root);
            User user = AppContext.getCurrentUser();
            for (CtpEnumBean ceb : allList) {
                if (ceb.getEnumtype() == null || ceb.getEnumtype() != 3)
                    continue;
                if (ceb.getOrgAccountId() == null || user.getLoginAccount() == null
                        || ceb.getOrgAccountId().longValue() != user.getLoginAccount().longValue())
                    continue;
                if (tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey() && ceb.getCategory() != 1)
                    continue;
                wapperMap = new HashMap<String, Object>();
                wapperMap.put("id", ceb.getId());
                wapperMap.put("pId", -1);
                wapperMap.put("name", ceb.getEnumname());
                wapperMapList.add(wapperMap);
            }
        } else if (tabType == Enums.EnumTabType.PUBLICENUM.getKey()) {
            root = new HashMap<String, Object>();
            root.put("id", -1);
            root.put("name",
                     ResourceUtil.getStringByParams("metadata.manager.public", new Object[0]));
            wapperMapList.add(root);
            for (CtpEnumBean ceb : allList) {
                if (ceb.getOrgAccountId() != null)
                    continue;
                wapperMap = new HashMap<String, Object>();
                wapperMap.put("id", ceb.getId());
                wapperMap.put("pId", -1);
                wapperMap.put("name", ceb.getEnumname());
                wapperMapList.add(wapperMap);
            }
        } else if (tabType == Enums.EnumTabType.BUSINESSENUM.getKey() || tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()) {
            root = new HashMap<String, Object>();
            root.put("id", -1);
            root.put("name", tabType == Enums.EnumTabType.BUSINESSENUM.getKey() ? ResourceUtil.getStringByParams("metadata.manager.business", new Object[0]) : ResourceUtil.getStringByParams("metadata.manager.business.image", new Object[0]));
            wapperMapList.add(root);
            User user = AppContext.getCurrentUser();
            for (CtpEnumBean ceb : allList) {
                if (ceb.getEnumtype() == null || ceb.getEnumtype() != 3)
                    continue;
                if (ceb.getOrgAccountId() == null || user.getLoginAccount() == null
                        || ceb.getOrgAccountId().longValue() != user.getLoginAccount().longValue())
                    continue;
                if (tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()
                        && ceb.getCategory() != -4)
                    continue;
                wapperMap = new HashMap<String, Object>();
                wapperMap.put("id", ceb.getId());
                wapperMap.put("pId", -1);
                wapperMap.put("name", ceb.getEnumname());
                wapperMapList.add(wapperMap);
            }
        }
        return wapperMapList;
    }

    /**
     * Builds the full tree used when binding an enum, through getOrgEnumTree. tabType is copied
     * into enumType because getOrgEnumTree reads that key. isBind is true unless the map holds the
     * string "false"; with it, empty enums and item nodes are left out. The select tab has no root
     * node.
     */
    public List<Map<String, Object>> getBindEnumTree(Map<String, Object> map)
            throws BusinessException {
    	// 获取当前枚举页面类型
        int tabType = ((Integer) map.get("tabType")).intValue();
        map.put("enumType", map.get("tabType"));
        boolean isBind = (map.get("isBind") == null)
                || (!("false".equals(map.get("isBind"))));
        List<Map<String, Object>> wapperMapList = new ArrayList<Map<String, Object>>();
        Map<String, Object> root = new HashMap<String, Object>();
        root.put("id", -1);
        if (tabType == Enums.EnumTabType.PUBLICENUM.getKey()) {
            root.put("name",
                    ResourceUtil.getStringByParams("metadata.manager.public", new Object[0]));
            wapperMapList.add(root);
            wapperMapList.addAll(getOrgEnumTree(null, root, map, isBind));
        } else if (tabType == Enums.EnumTabType.ORGENUM.getKey()) {
            root.put("name",
                     ResourceUtil.getStringByParams("metadata.manager.account", new Object[0]));
            wapperMapList.add(root);
            User user = AppContext.getCurrentUser();
            Long accountId = user.getLoginAccount();
            // For a user whose isV5Member is false, the account comes from
            // OrgHelper.getVJoinAllowAccount instead of the login account.
            if (!user.isV5Member()) {
                accountId = OrgHelper.getVJoinAllowAccount();
            }
            wapperMapList.addAll(getOrgEnumTree(accountId, root, map, isBind));
        } else if (tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey()) {
            root.put("name", ResourceUtil.getStringByParams("metadata.unitImageEnum.tab.label", new Object[0]));
            wapperMapList.add(root);
            User user = AppContext.getCurrentUser();
            wapperMapList.addAll(this.getOrgEnumTree(user.getLoginAccount(), root, map, isBind));
        } else if (tabType == Enums.EnumTabType.SELECTENUM.getKey()) {
            wapperMapList.addAll(getOrgEnumTree(null, root, map, isBind));
        } else if (tabType == Enums.EnumTabType.SYSTEMENUM.getKey()) {
            root.put("name", ResourceUtil.getStringByParams("metadata.manager.metadataItem", new Object[0]));
            wapperMapList.add(root);
            wapperMapList.addAll(this.getSysEnumTree(root, map));
        } else if (tabType == Enums.EnumTabType.BUSINESSENUM.getKey()) {
            root.put("name", ResourceUtil.getStringByParams("metadata.manager.business", new Object[0]));
            wapperMapList.add(root);
            User user = AppContext.getCurrentUser();
            Long accountId = user.getLoginAccount();
            if (!user.isV5Member()) {
                accountId = OrgHelper.getVJoinAllowAccount();
            }
            wapperMapList.addAll(getOrgEnumTree(accountId, root, map, isBind));
        } else if (tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()) {
            root.put("name", ResourceUtil.getStringByParams("metadata.manager.business.image", new Object [0]));
            wapperMapList.add(root);
            User user = AppContext.getCurrentUser();
            wapperMapList.addAll(this.getOrgEnumTree(user.getLoginAccount(), root, map, isBind));
        }
        return wapperMapList;
    }


    /**
     * Maps enum name to bean for the merged enums whose category equals the module key. Two beans
     * with the same name overwrite each other, and which one remains depends on map iteration
     * order.
     */
    public Map<String, CtpEnumBean> getEnumMapByCategory(ModuleType category)
            throws BusinessException {
        Map<String, CtpEnumBean> map = new HashMap<String, CtpEnumBean>();
        Collection<CtpEnumBean> temp = getAllEnums().values();
        for (CtpEnumBean metadata : temp) {
            if (metadata.getCategory() != null && metadata.getCategory() == category.getKey()) {
                map.put(metadata.getEnumname(), metadata);
            }
        }
        return map;
    }

    /**
     * Like the item branch of checkName, but compares the item value (enumvalue) exactly, without
     * trimming; itemValue must be non-null.
     */
    public boolean checkItemValue(Long currentId, String itemValue,
                                  Long parentId, int parentType) throws BusinessException {
        boolean isExis = false;
        List<CtpEnumItem> list = null;
        if (parentType == Enums.EnumTreeNodeType.ENUMNODE.getKey()) {
            List<CtpEnumItem> newList = getEnum(parentId).getItems();
            if (newList != null) {
                list = new ArrayList<CtpEnumItem>();
                for (CtpEnumItem cei : newList) {
                    if (cei.getParentId() == 0) {
                        list.add(cei);
                    }
                }
            }
        } else {
            List<Long> ids = new ArrayList<Long>();
            ids.add(parentId);
            list = getEnumItemByRootId(ids);
        }
        for (int i = 0; (list != null) && (i < list.size()); i++) {
            if ((currentId != null) && (currentId.longValue() == list.get(i).getId().longValue()))
                continue;
            if (itemValue.equals(list.get(i).getEnumvalue())) {
                isExis = true;
                break;
            }
        }
        return isExis;
    }

    /**
     * Filters getEmumItemByEmumId's clones down to first-level items (parentId null or 0) and
     * sorts them.
     */
    @Override
    public List<CtpEnumItem> getFirstLevelItemsByEmumId(Long id)
            throws BusinessException {
        List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
        List<CtpEnumItem> list = this.getEmumItemByEmumId(id);
        if (list != null) {
            for (CtpEnumItem cei : list) {
                if ((cei.getParentId() == null) || (cei.getParentId() == 0)) {
                    newList.add(cei);
                }
            }
        }
        Collections.sort(newList, new EnumItemComparator());
        return newList;
    }

    /**
     * Returns the enum's leaf items in depth-first order, with each group of children sorted.
     * Example: first-level A with children A1 and A2, then B with none, gives [A1, A2, B] when A1
     * and A2 have no children. An unknown enum gives an empty list.
     */
    public List<CtpEnumItem> getLastCtpEnumItem(Long id)
            throws BusinessException {
        List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
        CtpEnumBean ceb = this.getEnum(id);
        List<CtpEnumItem> list = (ceb == null) ? null : ceb.getItems();
        List<CtpEnumItem> firstList = this.getFirstLevelItemsByEmumId(id);
        this.getLastEnumItemOrder(list, firstList, newList);
        return newList;
    }

    /**
     * For each item in firstList, a leaf is added to returnList; otherwise its children are
     * cloned, localized, sorted and handled the same way. When list is null no item has children,
     * so firstList is copied into returnList as it is.
     */
    private void getLastEnumItemOrder(List<CtpEnumItem> list,
                                      List<CtpEnumItem> firstList, List<CtpEnumItem> returnList) {
        for (CtpEnumItem cei : firstList) {
            if (!this.isExistChildNode(cei, list)) {
                returnList.add(cei);
                continue;
            }
            List<CtpEnumItem> newFirst = new ArrayList<CtpEnumItem>();
            for (CtpEnumItem newCei : list) {
                if ((newCei.getParentId() != null)
                        && (newCei.getParentId().longValue() == cei.getId().longValue())) {
                    CtpEnumItem ctpEnumItem = CtpEnumUtil.cloneEnumItem(newCei);
                    if (ctpEnumItem != null) {
                        ctpEnumItem.setShowvalue(getShowValue(ctpEnumItem));
                    }
                    newFirst.add(ctpEnumItem);
                }
            }
            Collections.sort(newFirst, new EnumItemComparator());
            this.getLastEnumItemOrder(list, newFirst, returnList);
        }
    }

    /**
     * Collects the items whose level equals level, descending depth-first from firstList. Items
     * above the level recurse into their children; a branch that ends before reaching the level
     * adds nothing. Example: for level 2, a level-0 item contributes its level-2 grandchildren,
     * and a childless level-0 item contributes none.
     */
    private void getLevelEnumItemOrder(List<CtpEnumItem> list,
                                       List<CtpEnumItem> firstList, List<CtpEnumItem> returnList,
                                       int level) {
        for (CtpEnumItem cei : firstList) {
            if ((cei.getLevelNum() != null) && (cei.getLevelNum() == level)) {
                returnList.add(cei);
                continue;
            }
            List<CtpEnumItem> newFirst = new ArrayList<CtpEnumItem>();
            for (CtpEnumItem newCei : list) {
                if ((newCei.getParentId() != null)
                        && (newCei.getParentId().longValue() == cei.getId().longValue())) {
                    CtpEnumItem ctpEnumItem = CtpEnumUtil.cloneEnumItem(newCei);
                    if (ctpEnumItem != null) {
                        ctpEnumItem.setShowvalue(getShowValue(ctpEnumItem));
                    }
                    newFirst.add(ctpEnumItem);
                }
            }
            Collections.sort(newFirst, new EnumItemComparator());
            this.getLevelEnumItemOrder(list, newFirst, returnList, level);
        }
    }

    /**
     * True when list holds an item whose parentId is cei's id; a null list gives false.
     */
    private boolean isExistChildNode(CtpEnumItem cei, List<CtpEnumItem> list) {
        boolean isExist = false;
        if (null != list) {
            for (CtpEnumItem ctpEnumItem : list) {
                if ((ctpEnumItem.getParentId() != null)
                        && (ctpEnumItem.getParentId().longValue() == cei.getId()
                        .longValue())) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * Searches the merged enums for programCode equal to proCode and returns cloneEnumBean's
     * result with a localized name, or null. proCode must be non-null. When several beans share
     * the code, which one is returned depends on map order.
     */
    @Override
    public CtpEnumBean getEnumByProCode(String proCode) {
        Collection<CtpEnumBean> temp = getAllEnums().values();
        for (CtpEnumBean metadata : temp) {
            if (proCode.equals(metadata.getProgramCode())) {
                CtpEnumBean result = CtpEnumUtil.cloneEnumBean(metadata);
                if (result != null) {
                    result.setEnumname(getEnumName(result));
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Finds the first item of the enum with the given level and value. An item with a null level
     * also matches when levelNum is 0, so items stored without a level count as first level.
     * enumValue must be non-null.
     */
    public CtpEnumItem getCtpEnumItem(Long id, int levelNum, String enumValue)
            throws BusinessException {
        CtpEnumItem returnValue = null;
        CtpEnumBean ceb = this.getEnum(id);
        if (ceb != null) {
            List<CtpEnumItem> list = ceb.getItems();
            if (list != null) {
                for (CtpEnumItem cei : list) {
                    if ((cei.getLevelNum() != null)
                            && (cei.getLevelNum() == levelNum)
                            && enumValue.equals(cei.getEnumvalue())) {
                        returnValue = cei;
                        break;
                    }
                    if ((cei.getLevelNum() != null)
                            || (levelNum != 0)
                            || !enumValue.equals(cei.getEnumvalue()))
                        continue;
                    returnValue = cei;
                    break;
                }
            }
        }
        return returnValue;
    }

    /**
     * Level 0 returns the sorted first-level items; a higher level walks the tree with
     * getLevelEnumItemOrder. An unknown enum gives an empty list.
     */
    @Override
    public List<CtpEnumItem> getCtpEnumItem(Long enumId, int levelNum)
            throws BusinessException {
        List<CtpEnumItem> returnList = new ArrayList<CtpEnumItem>();
        CtpEnumBean ceb = this.getEnum(enumId);
        if (ceb != null) {
            List<CtpEnumItem> list = ceb.getItems();
            List<CtpEnumItem> firstList = this.getFirstLevelItemsByEmumId(enumId);
            if (levelNum == 0)
                return firstList;
            int level = levelNum;
            this.getLevelEnumItemOrder(list, firstList, returnList, level);
        }
        return returnList;
    }

    /**
     * Looks the enum up by program code and returns the first item whose enumvalue equals value,
     * or null. Errors from the lookup are logged and treated as no match; items need a non-null
     * enumvalue.
     */
    public CtpEnumItem getEnumItem(EnumNameEnum metadataName, String value) {
        CtpEnumItem returnObj = null;
        List<CtpEnumItem> list = null;
        try {
            list = this.getEnumItemByProCode(metadataName);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        if (null != list) {
            for (CtpEnumItem cei : list) {
                if (cei.getEnumvalue().equals(value)) {
                    returnObj = cei;
                    break;
                }
            }
        }
        return returnObj;
    }

    /**
     * Localized label of that item, or an empty string when none matches.
     */
    public String getEnumItemLabel(EnumNameEnum metadataName, String value) {
        CtpEnumItem cei = this.getEnumItem(metadataName, value);
        return cei == null ? "" : getShowValue(cei);
    }

    /**
     * Finds the item with the given value in the enum whose program code is codeId and marks it
     * referenced through updateEnumItemRef(Long); nothing happens when the enum or the value is
     * missing.
     */
    public void updateEnumItemRef(String codeId, String value)
            throws BusinessException {
        CtpEnumBean ceb = this.getEnumByProCode(codeId);
        List<CtpEnumItem> list = (ceb == null) ? null : ceb.getItems();
        if (null != list) {
            CtpEnumItem ctpEnumItem = null;
            for (CtpEnumItem cei : list) {
                if (value.equals(cei.getEnumvalue())) {
                    ctpEnumItem = cei;
                    break;
                }
            }
            if (ctpEnumItem != null) {
                this.updateEnumItemRef(ctpEnumItem.getId());
            }
        }
    }

    /**
     * True when some merged enum has enumId as parent, or when the enum itself has at least one
     * item. enumId must be non-null.
     */
    public boolean hasEnumChildren(Long enumId) throws BusinessException {
        boolean isHas = false;
        Map<Long, CtpEnumBean> allEnums = getAllEnums();
        for (CtpEnumBean metadata : allEnums.values()) {
            if ((null != metadata.getParentId())
                    && (metadata.getParentId() == enumId.longValue())) {
                isHas = true;
                break;
            }
        }
        if (!isHas) {
            CtpEnumBean ceb = this.getEnum(enumId);
            if ((null != ceb) && (null != ceb.getItems())
                    && (ceb.getItems().size() > 0)) {
                isHas = true;
            }
        }
        return isHas;
    }

    /**
     * Exact match on the stored showvalue across the whole item cache, not on the localized text;
     * cached items need a non-null showvalue.
     */
    public List<CtpEnumItem> getItemListByShowValue(String showValue)
            throws BusinessException {
        List<CtpEnumItem> returnList = new ArrayList<CtpEnumItem>();
        List<CtpEnumItem> allList = this.getAllEnumItem();
        CtpEnumItem addItem = null;
        for (CtpEnumItem cei : allList) {
            if ((cei != null) && cei.getShowvalue().equals(showValue)) {
                addItem = cei;
                returnList.add(addItem);
            }
        }
        return returnList;
    }

    /**
     * 获取单位监测枚举是否重名
     */
    public boolean isExistSameEnumName(CtpEnum ctpEnum) throws BusinessException {
        // True when an enum of the same account already uses the name; for a bean with enumtype 4
        // the account's unit image enums are searched instead of its user enums. Names are
        // compared exactly.
        boolean isExistAllSame = false;
        CtpEnumBean ceb = CtpEnumUtil.transCtpEnumToBean(ctpEnum);
        List<CtpEnumBean> userEnums = this
                .getAllOrgCtpEnum(ctpEnum.getOrgAccountId());
        if (isUserImageEnum(ceb)) {
            userEnums = this.getUserImageEnums(ctpEnum.getOrgAccountId());
        }
        if (userEnums != null) {
            for (CtpEnumBean ctenumBean : userEnums) {
                if (ctpEnum.getEnumname().equals(ctenumBean.getEnumname())) {
                    isExistAllSame = true;
                    break;
                }
            }
        }
        return isExistAllSame;
    }

    /**
     * Entry point of the Excel import; rows 0 and 1 are not imported because the loops start at
     * index 2, so a sheet of two rows or fewer is reported as empty. The target decides the route:
     * id -1 with parentType 0 imports categories and enums for the public area or for accountId; a
     * category or enum node imports into it; an item node imports item paths under that item. Any
     * exception is logged and turned into the localized import error, followed by the text after
     * the first colon of its message.
     */
    public String saveDataFromImportExcel(Long id, int parentType, Long fileId,
    		String repeat, boolean isPublicEnum, Long accountId, Integer enumType) {
        String message = "success";
        List<List<String>> excelList = null;
        try {
            File file = fileManager.getFile(fileId);
            excelList = fileToExcelManager.readExcel(new CtpLocalFile(file));
            if ((excelList == null) || (excelList.size() <= 2)) {
                return ResourceUtil.getString("form.exportdata.null");
            } else {
                // 公共枚举
                if (isPublicEnum && (id == -1 && parentType == 0)) {
                    // Public import: no account, no fixed category or enum.
                    message = importExcelEnums(null, message, null, null, excelList,
                            repeat, enumType);
                } else if (id == -1 && parentType == 0 && accountId != 0L) {
                    // 单位监测枚举
                    message = importExcelEnums(accountId, message, null, null, excelList,
                            repeat, enumType);
                } else if (parentType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()) {
                    // 公共枚举分类
                    CtpEnumBean enumBean = this.getEnum(id);
                    // Imports into a category or enum take that node's account, replacing the
                    // accountId passed in.
                    accountId = enumBean.getOrgAccountId();
                    message = importExcelEnums(accountId, message, enumBean.getId(), null, excelList,
                            repeat, enumType);
                } else if (parentType == Enums.EnumTreeNodeType.ENUMNODE.getKey()) {
                    // 公共枚举、单位监测枚举
                    CtpEnumBean enumBean = this.getEnum(id);
                    accountId = enumBean.getOrgAccountId();
                    message = importExcelEnums(accountId, message, null, enumBean.getId(),
                            excelList, repeat, enumType);
                } else if (parentType == Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()) {
                    // 枚举项
                    CtpEnumItem item = this.getEnumItem(id);
                    // An unresolved item id gives null here, and the exception that follows is
                    // handled by the catch below.
                    accountId = item.getOrgAccountId();
                    Long enumId = item.getRefEnumid();
                    Long parentId = item.getId();
                    message = importExcelItems(accountId, enumId, parentId, message, excelList,
                            repeat);
                }
            }
        } catch (Exception e) {
            log.error("导入枚举异常：", e);
            String error = ResourceUtil
                    .getString("form.masterdatalist.inportexcelerror");
            if (Strings.isNotBlank(e.getMessage())) {
				// Example: a message "x:bad value" appends ":bad value" to the localized error; a
				// message without a colon adds nothing.
				String[] msg = e.getMessage().split(":");
				if (msg.length > 1) {
					error = error + ":" + msg[1];
				}
			}
            return error;
        }
        log.info("多级枚举导入信息:" + message);
        return message;
    }

    /**
     * Imports rows of seven columns: category name, category sort, enum name, enum sort, item
     * path, item value, item sort. Blank rows are skipped; any other row is validated, then its
     * category and enum are found or created unless categroyId or enumId fixes them, then its item
     * path is walked and saved. The first failing row ends the import with its message.
     */
    private String importExcelEnums(Long accountId, String message, Long categroyId, Long enumId, List<List<String>> excelList, String repeat, Integer enumType)
            throws BusinessException {
        // cid and eid live outside the loop, so a row that does not set them uses the values from
        // the row before.
        Long cid = null;
        Long eid = null;
        // A short row reads its missing cells as empty strings.
        for (int i = 2; i < excelList.size() && "success".equals(message); i++) {
            List<String> tmpDataList = excelList.get(i);
            String categroyName = tmpDataList.size() > 0 ? tmpDataList.get(0) : "";
            String categroySortNum = tmpDataList.size() >= 2 ? tmpDataList.get(1) : "";
            String enumName = tmpDataList.size() >= 3 ? tmpDataList.get(2) : "";
            String enumSortNum = tmpDataList.size() >= 4 ? tmpDataList.get(3) : "";
            String itemName = tmpDataList.size() >= 5 ? tmpDataList.get(4) : "";
            String itemValue = tmpDataList.size() >= 6 ? tmpDataList.get(5) : "";
            String itemSortNum = tmpDataList.size() >= 7 ? tmpDataList.get(6) : "";
            // 跳过空行
            if (!Strings.isBlank(categroyName) || !Strings.isBlank(categroySortNum) || !Strings.isBlank(enumName) || !Strings.isBlank(enumSortNum) || !Strings.isBlank(itemName) || !Strings.isBlank(itemValue) || !Strings.isBlank(itemSortNum)) {

                // Validation runs before anything is saved for the row, so a row failing it writes
                // nothing.
                CheckBean checkBean = checkEnumItemExcel(i, categroyId, enumId, categroyName, categroySortNum, enumName, enumSortNum, itemName, itemValue, itemSortNum);
                if (!checkBean.falg) {
                    message = checkBean.message;
                    return message;
                }

                // 没有分类 所有都有
                if (categroyId == null) {
                    // A blank category name makes checkAndSaveCtpEnum return 0L, so the enum is
                    // then created at the top level (parent 0).
                    cid = checkAndSaveCtpEnum(true, categroyName, categroySortNum, 0L, accountId, repeat, enumType);
                }

                // 分类数据有 枚举数据没有
                if (enumId == null) {
                    if (null != categroyId) {
                        cid = categroyId;
                    }
                    eid = checkAndSaveCtpEnum(false, enumName, enumSortNum, cid, accountId, repeat, enumType);
                }

                // 枚举有 枚举项目有
                if (Strings.isNotBlank(itemName)) {
                    // The item path names one item per level, split on "==". Example: "A==B==C"
                    // saves A at level 0, B under A at level 1 and C under B at level 2.
                    String[] items = itemName.split("==");
                    CtpEnumItem item = null;
                    Long pid = 0L;

                    if (null != enumId) {
                        eid = enumId;
                    }

                    for (int t = 1; t <= items.length; t++) {
                        String _name = items[t - 1];
                        if (Strings.isNotBlank(_name)) {
                            // Looks for an existing item with this name under pid. When found, pid
                            // is set to that item's parentId, so the lookup after the save finds
                            // the same item again.
                            List<CtpEnumItem> Listitem = getEnumItemByName(_name, eid, pid, "",accountId);
                            if (Listitem.size() > 0) {
                                item = Listitem.get(0);
                                pid = item.getParentId();
                            } else {
                                item = null;
                            }
                            // 保存或更新枚举项
                            message = checkAndSaveCtpEnumItem(item, _name, eid, t - 1, pid, itemValue, itemSortNum, accountId, repeat);
                            // The row number in the message is i + 1, the 1-based sheet row for
                            // the 0-based index.
                            if (!"success".equals(message)) {
                                message = ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + message;
                                break;
                            }
                            // 枚举项保存，查询枚举项
                            Listitem = getEnumItemByName(_name, eid, pid, "",accountId);
                            // After the save the item is read back and its id becomes the parent
                            // for the next path segment.
                            if (null != Listitem && Listitem.size() > 0) {
                                item = Listitem.get(0);
                                pid = item.getId();
                            }
                        }
                    }
                }
            }
        }
        return message;
    }

    /**
     * Imports item paths from column 4 under an existing item. Each row starts at that item: each
     * segment is found or created under the current parent, the parent then moves down to it, and
     * after the last segment it goes back to the target item for the next row. Rows are validated
     * first; the first failing row ends the loop.
     */
    private String importExcelItems(Long accountId, Long enumId, Long parentId, String message, List<List<String>> excelList,String repeat) {
        for (int j = 2; j < excelList.size() && "success".equals(message); j++) {

            List<String> tmpDataList = excelList.get(j);
            String itemName = tmpDataList.size() >= 5 ? tmpDataList.get(4) : "";
            String itemValue = tmpDataList.size() >= 6 ? tmpDataList.get(5) : "";
            String itemSortNum = tmpDataList.size() >= 7 ? tmpDataList.get(6) : "";

            // 校验导入行
            CheckBean checkBean = checkEnumItemExcel(j, null, enumId, "", "", "", "", itemName, itemValue, itemSortNum);
            if (!checkBean.falg) {
                message = checkBean.message;
                break;
            }

            String[] items = itemName.split("==");
            CtpEnumItem item = null;
            // originalPid keeps the target item so the next row starts from it.
            Long originalPid=parentId;

            try {
                for (int t = 1; t <= items.length; t++) {
                    String _name = items[t - 1];
                    if (Strings.isNotBlank(_name)) {
                        List<CtpEnumItem> lItem = getEnumItemByName(_name, enumId, parentId, "",accountId);
                        if (null != lItem && lItem.size() > 0) {
                            item = lItem.get(0);
                        }

                        message = checkAndSaveCtpEnumItem(item, _name, enumId, t - 1, parentId, itemValue, itemSortNum, accountId,repeat);
                        if (!"success".equals(message)) {
                            message = ResourceUtil.getString("enum.import.the") + (j + 1) + ResourceUtil.getString("enum.import.row") + message;
                            break;
                        }
                        // After the last segment the parent returns to the target item instead of
                        // moving down.
                        if(t==items.length){
                            parentId=originalPid;
                        }else {
                            // 枚举项保存 or 有
                            List<CtpEnumItem> listItem = getEnumItemByName(_name, enumId, parentId, "",accountId);
                            if (null != listItem && listItem.size() > 0) {
                                item = listItem.get(0);
                                // item is cleared so the next segment starts without a found item
                                // unless its own lookup finds one.
                                parentId = item.getId();
                                item = null;
                            }
                        }
                    }
                }
            } catch (BusinessException e) {
                // A BusinessException is logged and reported for this row, which ends the import.
                log.error("导入枚举报错" + e.getMessage());
                message = ResourceUtil.getString("enum.import.the") + (j + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("form.masterdatalist.inportexcelerror");
            }

        }
        return message;
    }

    /**
     * Finds or creates a category or an enum by name and returns its id. Categories use category
     * key global, or -3 on the business tab, and are matched by name, account and category; a
     * blank category name returns 0L. Enums use enumtype 0, or 7 on the business tab, and are
     * matched by type, name, parent and account through findEnumList.
     */
    private Long checkAndSaveCtpEnum(boolean isCategroy, String name, String enumSortNum, Long parentId, Long accountId, String repeat, Integer enumType)
            throws BusinessException {
        if (isCategroy) {

            if (StringUtils.isNotBlank(name)) {
                int category = ModuleType.global.getKey();
                if (Enums.EnumTabType.BUSINESSENUM.getKey() == enumType) {
                    category = -3;
                }

                List<CtpEnumBean> ctpEnumBeans = newEnumDAO.findEnumCategorys(name, accountId, category);
                return saveCtpEnum(name, 3, category, enumSortNum, parentId, accountId, ctpEnumBeans,repeat);
            }
            return 0l;
        } else {
            Map<String, Object> param = new HashMap<String, Object>(5);
            int realEnumType = 0;
            if (Enums.EnumTabType.BUSINESSENUM.getKey() == enumType) {
                realEnumType = 7;
            }
            param.put("enumType", realEnumType);
            param.put("enumName", name);
            param.put("parentId", parentId);
            param.put("accountId", accountId);
            List<CtpEnumBean> ctpEnumBeans = findEnumList(param);
            return saveCtpEnum(name, realEnumType, ModuleType.global.getKey(), enumSortNum, parentId, accountId, ctpEnumBeans,repeat);
        }
    }

    private Long saveCtpEnum(String name, Integer enumType, Integer category, String enumSortNum, Long parentId, Long accountId,
            List<CtpEnumBean> ctpEnumBeans,String repeat) throws BusinessException {
        // An existing match is reused. With repeat "1" its sort number is overwritten from the
        // sheet and saved; otherwise it is left as it is. Either way its id is returned.
        if (ctpEnumBeans.size() > 0) {
                CtpEnum eunm = ctpEnumBeans.get(0);
                if("1".equals(repeat)) {
                    eunm.setSortnumber(Integer.valueOf(enumSortNum));
                    saveEnum(eunm);
                }
            return eunm.getId();// 已经存在
        } else {
            // 数据库不存在，插入数据
            CtpEnum ce = new CtpEnum();
            // The new row gets a generated id, so saveEnum treats it as new and sets creator,
            // owner, ifuse "N" and programCode.
            ce.setId(UUIDLong.longUUID());
            ce.setEnumname(name);
            ce.setSortnumber(Integer.valueOf(enumSortNum));
            ce.setParentId(parentId);
            ce.setOrgAccountId(accountId);
            ce.setCanEdit(true);
            ce.setEnumtype(enumType);
            ce.setCategory(category);
            ce.setEnumstate(1);
            ce.setEdit(true);
            saveEnum(ce);
            return ce.getId();
        }
    }

    /**
     * 保存或者更新CtpEnumItem
     */
    private String checkAndSaveCtpEnumItem(CtpEnumItem it, String name, Long enumId, Integer levelNum, Long parentId, String value, String sortNum, Long accountId, String repeat)
            throws BusinessException {
        // Saves one segment of an item path. A value that already exists under enumId and parentId
        // counts as a repeat. An item found by name is updated (sort number and name) only when
        // repeat is "1" and reports success either way. A new item is created when its value is
        // not a repeat; otherwise the repeated-value message is returned. sortNum must parse as a
        // long.
        boolean isRepeat = false;
        String message = "success";
        // A null name makes this lookup match on the value.
        List<CtpEnumItem> listEnum = getEnumItemByName(null, enumId, parentId, value,accountId);
        if(listEnum.size()>0){
            isRepeat=true;
        }
        if (it != null) {
            if("1".equals(repeat)) {
                it.setSortnumber(Long.valueOf(sortNum));
                it.setShowvalue(name);
                saveImportEnumItem(it);
            }
        }else if(!isRepeat){
            // Under a parent item the level is the parent's level plus one, replacing the segment
            // index passed in; at the top (parentId 0) the index is kept. Example: a parent at
            // level 1 gives level 2.
            if (parentId != 0) {
                CtpEnumItem parentItem = getEnumItem(parentId);
                levelNum = parentItem.getLevelNum() + 1;
            }
            CtpEnumItem item = new CtpEnumItem();
            item.setNewId();
            item.setShowvalue(name);
            item.setLevelNum(levelNum);
            item.setParentId(parentId);
            item.setSortnumber(Long.valueOf(sortNum));
            item.setEnumvalue(value);
            item.setOrgAccountId(accountId);
            item.setState(1);
            item.setIfuse("N");
            item.setOutputSwitch(1);
            item.setRefEnumid(enumId);
            item.setRootId(0l);
            saveImportEnumItem(item);
        } else {
            message = ResourceUtil.getString("enum.import.six.repeated");
        }
        return message;
    }

    /**
     * 判断导入字段是否合法
     */
    private CheckBean checkEnumItemExcel(int i, Long cid, Long eid, String categroyName, String categroySortNum, String enumName, String enumSortNum, String itemName,
            String itemValue, String itemSortNum) {
        // Validates one row in a fixed order and returns at the first failure, with a message
        // naming row i + 1. The category and enum checks apply when eid is null; the required
        // item-cell checks apply when eid is set. Limits: names up to 85 characters, category and
        // enum sort numbers integers within plus or minus 99999999, item values integers of at
        // most 15 characters, item sort numbers within plus or minus 9999.
        CheckBean checkBean = new CheckBean();

        // 分类名称长度验证
        if (null == eid && StringUtils.isNotBlank(categroyName) && categroyName.length() > 85) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.categroy.name.faild"));
            return checkBean;

        }

        // 分类顺序长度验证
        if (null == eid && StringUtils.isNotBlank(categroyName) && StringUtils.isNotBlank(categroySortNum)) {
            if (!StringUtil.isInteger(categroySortNum)) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.categroy.sort.integer"));
                return checkBean;
            }
            if (Integer.parseInt(categroySortNum) > 99999999) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.categroy.sort.99999999"));
                return checkBean;
            }
            if (Integer.parseInt(categroySortNum) < -99999999) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.categroy.sort.-99999999"));
                return checkBean;
            }
        }

        // 枚举分类顺序号不能为空
        if (null == cid && null == eid && Strings.isNotBlank(categroyName) && Strings.isBlank(categroySortNum)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.categroy.sort.empty"));
            return checkBean;
        }

        // 枚举名称不能为空
        if (null == cid && null == eid && StringUtils.isBlank(enumName)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.showName.empty"));
            return checkBean;
        }

        // 枚举名称不能为空
        if (null != cid && null == eid && StringUtils.isBlank(enumName)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.showName.empty"));
            return checkBean;
        }

        // 枚举顺序号不能为空
        if (null == cid && null == eid && StringUtils.isBlank(enumSortNum)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.sortNum.empty"));
            return checkBean;
        }

        // 枚举顺序号不能为空
        if (null != cid && null == eid && StringUtils.isBlank(enumSortNum)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.sortNum.empty"));
            return checkBean;
        }

        // 枚举长度验证
        if (null == eid && StringUtils.isNotBlank(enumName) && enumName.length() > 85) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.showName.faild"));
            return checkBean;
        }

        // 枚举顺序号须为整数且在范围内
        if (null == eid || null != cid && StringUtils.isNotBlank(enumSortNum)) {
            // && binds tighter than ||, so this block runs when eid is null, or when cid is set
            // and enumSortNum is not blank.
            if (!StringUtil.isInteger(enumSortNum)) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.sort.integer"));
                return checkBean;
            }
            if (Integer.parseInt(enumSortNum) > 99999999) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.sort.99999999"));
                return checkBean;
            }
            if (Integer.parseInt(enumSortNum) < -99999999) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.sort.-99999999"));
                return checkBean;
            }
        }

        // 枚举值、枚举值编码、枚举值顺序号都为空 则 校验通过
        if (null != eid && StringUtils.isBlank(itemValue) && Strings.isBlank(itemName) && Strings.isBlank(itemSortNum)) {
            // An import into an existing enum may have rows with no item cells; such a row passes
            // here.
            checkBean.setFalg(true);
            return checkBean;
        }

        // 枚举值为空 错误
        if (null != eid && StringUtils.isBlank(itemName)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.showName.empty"));
            return checkBean;
        }

        // 枚举值编码为空 错误
        if (null != eid && StringUtils.isBlank(itemValue)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.empty"));
            return checkBean;
        }

        // 枚举值顺序号不能为空
        if (null != eid && StringUtils.isBlank(itemSortNum)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.sort.empty"));
            return checkBean;
        }

        // 枚举值长度验证
        String[] itemNames = itemName.split("==");
        for (String name : itemNames) {
            if (StringUtils.isNotBlank(name) && name.length() > 85) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.faild"));
                break;
            }
        }

        // 判断枚举值编码是否是数字
        if (Strings.isNotBlank(itemName) && StringUtils.isNotBlank(itemValue) && !StringUtil.isInteger(itemValue)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.integer"));
            return checkBean;
        }

        // 枚举值为空，枚举值编码不为空 错误
        if (Strings.isBlank(itemName) && Strings.isNotBlank(itemValue)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.showName.empty"));
            return checkBean;
        }

        // 枚举值不为空，枚举值编码为空 错误
        if (Strings.isNotBlank(itemName) && Strings.isBlank(itemValue)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.empty"));
            return checkBean;
        }

        // 枚举值编码长度错误
        if (itemValue!=null&&itemValue.length() > 15) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.15"));
            return checkBean;
        }

        // 枚举值、枚举值编码都不为空 则 枚举值顺序号不能为空
        if (Strings.isNotBlank(itemName) && Strings.isNotBlank(itemValue) && StringUtils.isBlank(itemSortNum)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.sort.empty"));
            return checkBean;
        }
        // 枚举值顺序号只能是整数，范围在-9999到9999之间
        if (Strings.isNotBlank(itemName) && Strings.isNotBlank(itemValue) && StringUtils.isNotBlank(itemSortNum)) {
            if (!StringUtil.isInteger(itemSortNum)) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.sort.integer"));
                return checkBean;
            }
            if (Integer.parseInt(itemSortNum) > 9999) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.sort.big"));
                return checkBean;
            }

            if (Integer.parseInt(itemSortNum) < -9999) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.sort.small"));
                return checkBean;
            }
        }

        // 到这里都都不为空 前面应该拦截住
        if (Strings.isNotBlank(itemName) && Strings.isNotBlank(itemValue) && Strings.isBlank(itemSortNum)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.sort.empty"));
            return checkBean;
        }
        return checkBean;
    }

    /**
     * Result of a row check: it starts as passed with "success", so a row that clears every check
     * returns these defaults.
     */
    private class CheckBean {
        private boolean falg = true;
        private String message = "success";

        public boolean isFalg() {
            return falg;
        }

        public void setFalg(boolean falg) {
            this.falg = falg;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }


	/**
	 * Collects user enums to export, keyed by id so a bean picked by several rules appears once.
	 * isAllPublic takes every public (no account) user enum; otherwise the listed public ids.
	 * enumIds adds listed enums, and unitIds adds every user enum of the listed accounts. A
	 * category picked by id brings its direct children along. The result follows HashMap order.
	 */
	@Override
  	public List<CtpEnumBean> exportEnums(boolean isAllPublic,List<Long> publicEnumIds,List<Long> unitIds,List<Long> enumIds) {

  	  Map<Long, CtpEnumBean> map = new HashMap<Long, CtpEnumBean>();

      Map<Long, CtpEnumBean> allMap = userCtpEnumsCache.toMap();

      for (Long key : allMap.keySet()) {
        CtpEnumBean bean = allMap.get(key);
        if (isAllPublic) {
          if (bean.getOrgAccountId()==null) {
            map.put(bean.getId(), bean);
            // A public enum taken by isAllPublic skips the id and account checks below.
            continue;
          }
        } else {
          for(Long publicEnumId : publicEnumIds){
            if (bean.getId().equals(publicEnumId)) {
              this.putEnumToMap(bean,map);
            }
          }
        }
        for (Long enumId : enumIds) {
          if(enumId.equals(bean.getId())){
            this.putEnumToMap(bean,map);
          }
        }
        for (Long unitId : unitIds) {
          if (unitId.equals(bean.getOrgAccountId())) {
            map.put(bean.getId(), bean);
          }
        }
      }
      List<CtpEnumBean> list = new ArrayList<CtpEnumBean>();
      Iterator it = map.keySet().iterator();
      while(it.hasNext()){
        list.add(map.get(it.next()));
      }
      return list;
  	}

  	/**
  	 * Adds items to a user enum, skipping an item whose enumvalue or showvalue already appears
  	 * among the enum's items; the others go through saveEnumItem. The parent must be in the user
  	 * cache, and a null item list on it is replaced by an empty one first.
  	 */
  	@Override
  	public void importEnums(Long parentId, int parentType, List<CtpEnumItem> items) throws BusinessException {
  	    CtpEnumBean cacheEnumBean = userCtpEnumsCache.get(parentId);
        if(cacheEnumBean.getItems() == null){
          cacheEnumBean.setItems(new ArrayList<CtpEnumItem>());
        }
  	    for (CtpEnumItem item : items) {
  	      boolean enumItemExists = false;
          for (CtpEnumItem cacheItem : cacheEnumBean.getItems()) {
            if(cacheItem != null && 
                    ((cacheItem.getEnumvalue() != null &&cacheItem.getEnumvalue().equals(item.getEnumvalue()))
                        || (cacheItem.getShowvalue() != null && cacheItem.getShowvalue().equals(item.getShowvalue())))){
                enumItemExists = true;
                break;
            }
          }
          if(enumItemExists){
              continue;
          }
          this.saveEnumItem(parentId,parentType,item);
        }
  	}

  	/**
  	 * Enumtype 3 brings the bean and its direct children from getAllChildrenEnum; other types only
  	 * the bean. A failure while listing children is logged and the bean is still kept. enumtype
  	 * must be non-null.
  	 */
  	private void putEnumToMap(CtpEnumBean bean ,Map<Long, CtpEnumBean> map){
      if(bean.getEnumtype().equals(3)){
        map.put(bean.getId(), bean);
        try{
          List<CtpEnumBean> children =this.getAllChildrenEnum(bean.getId());
          for(CtpEnumBean child : children){
            map.put(child.getId(), child);
          }
        }catch(BusinessException e){
          log.error(e.getMessage(),e);
        }
      }else{
        map.put(bean.getId(), bean);
      }
    }

	/**
	 * Puts beans built from the given rows into their caches with max depth 0; null entries are
	 * skipped. Items and members are whatever transCtpEnumToBean sets.
	 */
	@Override
	public void updateEnumCache(List<CtpEnum> enumList) throws BusinessException{
		if(enumList != null && enumList.size()>0){
			for(CtpEnum ctpEnum : enumList){
				if(ctpEnum == null){
					continue;
				}
				CtpEnumBean ceb = CtpEnumUtil.transCtpEnumToBean(ctpEnum);
		        ceb.setMaxDepth(0);
				updateCtpEnumBeanCace(ceb);
			}
		}
	}

	/**
	 * Merges each item into its owning enum's list and into the item cache, raising the enum's max
	 * depth when the item is deeper after treating a null max depth as 0. Items whose enum is not
	 * cached are skipped.
	 */
	@Override
	public void updateEnumItemCache(List<CtpEnumItem> enumItemList) throws BusinessException{
		if(enumItemList != null && enumItemList.size()>0){
			for(CtpEnumItem item : enumItemList){
				CtpEnumBean ctpEnum = this.getEnum(item.getRefEnumid());
				if(ctpEnum == null){
					continue;
				}
				//更新CtpEnum中的纵向的items链
		        List<CtpEnumItem> items = this.updateEnumChildItemCache(ctpEnum, item);
		        ctpEnum.setItems(items);

		        if(ctpEnum.getMaxDepth() == null){
		            ctpEnum.setMaxDepth(0);
		          }
		          if(ctpEnum.getMaxDepth() != null && item.getLevelNum() != null && item.getLevelNum()>ctpEnum.getMaxDepth()){
		            ctpEnum.setMaxDepth(item.getLevelNum());
		          }

                //更新items缓存
		          ctpEnumItemCache.put(item.getId(), item);
                  log.info("updateEnumItemCache(List<CtpEnumItem> enumItemList)---ctpEnumItemCache更新");
		          //更新CtpEnum缓存
                  this.updateCtpEnumBeanCace(ctpEnum);
			}
		}
	}

	//用户图片枚举
	@Override
	public List<CtpEnumBean> getUserImageEnums() throws BusinessException {
	    // Unsorted, unlike the per-account overload.
	    return new ArrayList<CtpEnumBean>(userAccountImageCache.values());
	}
	/**
	 * Unit image enums of one account, sorted with EnumComparator; a null accountId matches
	 * nothing and gives an empty list.
	 */
	public List<CtpEnumBean> getUserImageEnums(Long accountId) throws BusinessException {
		List<CtpEnumBean> returnList =  new ArrayList<CtpEnumBean>();
		List<CtpEnumBean> list = new ArrayList<CtpEnumBean>(userAccountImageCache.values());
		if(Strings.isNotEmpty(list)){
			for(CtpEnumBean ceb : list){
				if(ceb.getOrgAccountId()!=null && accountId!=null && ceb.getOrgAccountId().longValue()==accountId.longValue()){
					returnList.add(ceb);
				}
			}
		}
		//使enum有序
    	Collections.sort(returnList, new EnumComparator());

	    return returnList;
	}

	/**
	 * Membership test against the unit image cache by id.
	 */
	@Override
	public boolean isUserImageEnum(Long id) throws BusinessException {
		boolean isImage = false;
		List<CtpEnumBean> list = this.getUserImageEnums();
		if(Strings.isNotEmpty(list)){
			for(CtpEnumBean ceb : list){
				if(ceb != null && ceb.getId()!=null && id!=null && ceb.getId().longValue()==id.longValue())
				{
					isImage = true;
					break;
				}
			}
		}

		return isImage;
	}
	/**
	 * True when the bean's enumtype is 4; a null bean gives false, and enumtype must be set.
	 */
	@Override
    public boolean isUserImageEnum(CtpEnumBean ceb) throws BusinessException {
		return ceb==null?false:ceb.getEnumtype().intValue()==4;
	}
	//业务图片枚举
	@Override
	public List<CtpEnumBean> getUserBusinessImageEnums() throws BusinessException {
	    return new ArrayList<CtpEnumBean>(this.businessImageEnumsCache.values());
	}
	/**
	 * Business image enums of one account, sorted; a null accountId gives an empty list.
	 */
	public List<CtpEnumBean> getUserBusinessImageEnums(Long accountId) throws BusinessException {
        List<CtpEnumBean> returnList =  new ArrayList<CtpEnumBean>();
        List<CtpEnumBean> list = new ArrayList<CtpEnumBean>(this.businessImageEnumsCache.values());
        if(Strings.isNotEmpty(list)){
            for(CtpEnumBean ceb : list){
                if(ceb.getOrgAccountId()!=null && accountId!=null && ceb.getOrgAccountId().longValue()==accountId.longValue()){
                    returnList.add(ceb);
                }
            }
        }
        //使enum有序
        Collections.sort(returnList, new EnumComparator());
        return returnList;
    }
    /**
     * Children of enumId among business image enums, for one account (sorted) when accountId is
     * given or across accounts otherwise; enumId must be non-null.
     */
    @Override
    public List<CtpEnumBean> getUserBusinessImageRootEnums(Long enumId,Long accountId) throws BusinessException {
        List<CtpEnumBean> childList = new ArrayList<CtpEnumBean>();
        List<CtpEnumBean> allEnums = accountId==null?getUserBusinessImageEnums():getUserBusinessImageEnums(accountId);
        for(CtpEnumBean metadata : allEnums){
            if(metadata.getParentId()!=null && metadata.getParentId().longValue()==enumId.longValue()){
                childList.add(metadata);
            }
        }
        return childList;
    }
    
    /**
     * Children of enumId among business enums, for one account (sorted) when accountId is given or
     * across accounts otherwise; enumId must be non-null.
     */
    @Override
	public List<CtpEnumBean> getUserBusinessRootEnums(Long enumId,Long accountId) throws BusinessException {    	
        List<CtpEnumBean> childList = new ArrayList<CtpEnumBean>();
        List<CtpEnumBean> allEnums = accountId==null?getUserBusinessEnums():getUserBusinessEnums(accountId);
        for(CtpEnumBean metadata : allEnums){
            if(metadata.getParentId()!=null && metadata.getParentId().longValue()==enumId.longValue()){
                childList.add(metadata);
            }
        }
        return childList;
	}

	@Override
	public List<CtpEnumBean> getUserBusinessEnums() throws BusinessException {
	    return new ArrayList<CtpEnumBean>(this.businessEnumsCache.values());
	}

	/**
	 * Business enums of one account, sorted with EnumComparator; a null accountId gives an empty
	 * list.
	 */
	@Override
	public List<CtpEnumBean> getUserBusinessEnums(Long accountId) throws BusinessException {
		List<CtpEnumBean> returnList =  new ArrayList<CtpEnumBean>();
		List<CtpEnumBean> list = new ArrayList<CtpEnumBean>(this.businessEnumsCache.values());
		if(Strings.isNotEmpty(list)){
			for(CtpEnumBean ceb : list){
				if(ceb.getOrgAccountId()!=null && accountId!=null && ceb.getOrgAccountId().longValue()==accountId.longValue()){
					returnList.add(ceb);
				}
			}
		}
		//使enum有序
    	Collections.sort(returnList, new EnumComparator());
	    return returnList;

	}	
	
	/**
	 * Radio-button items for a form field: level-0 items of the enum under parentId, with no empty
	 * entry. For enums other than unit image enums, display mode (bizModel false) drops items
	 * whose outputSwitch is 0 and input mode drops items whose state is 0. enumId 0 gives an empty
	 * list.
	 */
	@Override
	public List<CtpEnumItem> getFormRadioEnumItemList(long enumId, int level, long parentId, Long itemId, boolean addEmptyItem, boolean bizModel)
			throws BusinessException {
		List<CtpEnumItem> radioEnumList = new ArrayList<CtpEnumItem>();
		if(enumId!=0){
			radioEnumList = this.getCtpEnumItemByRefEnumIdAndLevel(enumId, 0, parentId, itemId, false);
		}
		//输出和录入的过滤逻辑
		if(!this.isUserImageEnum(enumId)&&null!=radioEnumList&&radioEnumList.size()>0){
			List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
			for (CtpEnumItem cei : radioEnumList) {
				//是否显示的过滤项(false)
				if(null!=cei.getOutputSwitch() && cei.getOutputSwitch().intValue()==0&&bizModel==false){
					continue;
				}
				//是否录入的过滤项(true)
				if(null!=cei.getState() && cei.getState().intValue()==0&&true==bizModel){
					continue;
				}
				newList.add(cei);
			}
			radioEnumList = newList;
		}
		return radioEnumList;
	}
	
	/**
	 * Items of one level under one parent, optionally headed by an empty entry. A parentId equal
	 * to enumId means the enum itself, which first-level items record as parent 0. The item whose
	 * id equals itemId is marked selected; when none is and the empty entry was added, the empty
	 * entry is marked. Example: enumId 10, parentId 10, level 0 lists the first-level items with
	 * parentId 0. itemId and item parentIds must be non-null.
	 */
	@Override
	public List<CtpEnumItem> getCtpEnumItemByRefEnumIdAndLevel(long enumId, int level, long parentId, Long itemId, boolean addEmptyItem)
			throws BusinessException {
		List<CtpEnumItem> enumList=new ArrayList<CtpEnumItem>();

		CtpEnumItem nullItem = null;
		if(addEmptyItem){
			nullItem = this.createEmptyEnum(level);
			enumList.add(0,nullItem);
		}
		List<CtpEnumItem> allEnum = getEmumItemByEmumId(enumId);
		boolean hasSelected = false;
		//去掉父子枚举
		long pid = parentId;
		if(enumId==pid){
			pid = 0;
		}
		for (CtpEnumItem enumItem:allEnum) {
			if(enumItem.getLevelNum()!=null&&enumItem.getLevelNum()==level&&enumItem.getParentId()==pid){
				if(enumItem.getId()==itemId.longValue()){
					enumItem.putExtraAttr("selected", "selected");
					hasSelected = true;
				}
				enumList.add(enumItem);
			}
		}
		if(!hasSelected && addEmptyItem){
			nullItem.putExtraAttr("selected", "selected");
		}
		return enumList;
	}
	
	/**
	 * Placeholder entry: id 0, value "0", blank label, state 2. State 2 lets it pass the
	 * input-mode state filter, and id 0 lets a value4Db of "0" select it.
	 */
	@Override
	public CtpEnumItem createEmptyEnum(int level){
		CtpEnumItem nullItem = new CtpEnumItem();
		nullItem.setId(0l);
		nullItem.setEnumvalue("0");
		nullItem.setShowvalue("");
		nullItem.setLevelNum(level);
		nullItem.setState(2);
		return nullItem;
	}
	/**
	 * Builds the option list for a form select. Display mode (bizModel false) takes leaf items
	 * when isFinalChild, else the items at enumLevel, adds an empty entry and marks the entry
	 * whose id matches value (the empty one when value is null). Input mode takes leaf items or
	 * the items of one level and marks the value4Db id. Items stopped for the mode are then
	 * removed, and the first EnumItemFilter bean may change the list.
	 */
	@Override
	public List<CtpEnumItem> getFormSelectEnumItemList(Map<String, Object> params) throws BusinessException {
		boolean bizModel = params.get("bizModel")==null?false:(boolean)params.get("bizModel");
		boolean isFinalChild = params.get("isFinalChild")==null?false:(boolean)params.get("isFinalChild");
		// Missing parameters default to enum -1, level 0, value4Db "0" and parent 0; the boolean
		// casts need Boolean values.
		Long enumId = params.get("enumId")==null?-1:Long.parseLong(String.valueOf(params.get("enumId")));
		int enumLevel = params.get("enumLevel")==null?0:Integer.parseInt(String.valueOf(params.get("enumLevel")));
		Object value = params.get("value");		
		//输出还是录入
		String value4Db = params.get("value4Db")==null?"0":String.valueOf(params.get("value4Db"));
		// An empty value4Db becomes "0" so parseLong below succeeds and the empty entry (id 0) can
		// be selected.
		value4Db ="".equals(value4Db)?"0":value4Db;
		boolean isDataRelMulEnum = params.get("isDataRelMulEnum")==null ?false:(boolean)params.get("isDataRelMulEnum");
		Long parentId = params.get("parentId") ==null? 0l : ("".equals(params.get("parentId").toString())?0l:Long.parseLong(params.get("parentId").toString()));
		
		List<CtpEnumItem> enumList = null;				
		//最根部的枚举
		if(!bizModel){
			//是否存在isFinalChild的情况
			if(isFinalChild){
				enumList = this.getLastCtpEnumItem(enumId);
			} else{
				enumList = this.getCtpEnumItem(enumId,enumLevel);
			}
			
			if(value != null){
				//设置空选项
				CtpEnumItem nullItem = this.createEmptyEnum(enumLevel);
				enumList.add(0,nullItem);
				
				for (CtpEnumItem enumItem:enumList) {
					// The empty entry's id 0 matches a value of 0, so that value selects it.
					if(enumItem.getId().toString().equals(String.valueOf(value))){
						enumItem.putExtraAttr("selected","selected");
						break;
					}
				}
			} else {
				//设置空选项
				CtpEnumItem nullItem = this.createEmptyEnum(enumLevel);
				enumList.add(0,nullItem);
				nullItem.putExtraAttr("selected","selected");
			}
		} else {
			//是否存在isFinalChild的情况
			if(isFinalChild){
				enumList = this.getLastCtpEnumItem(enumId);
				//设置空选项
				CtpEnumItem nullItem = this.createEmptyEnum(enumLevel);
				enumList.add(0,nullItem);
				for (CtpEnumItem enumItem:enumList) {
					if(enumItem.getId().toString().equals(String.valueOf(value4Db))){
						enumItem.putExtraAttr("selected","selected");
						break;
					}
				}
			} else { //如果是多级的枚举
				// At level 0 the parent passed is the enum id, which
				// getCtpEnumItemByRefEnumIdAndLevel turns into parent 0, i.e. the first-level
				// items.
				if(enumLevel == 0){
					long pid = 0;
					pid = enumId;
					enumList = this.getCtpEnumItemByRefEnumIdAndLevel(enumId, enumLevel, pid, Long.parseLong(value4Db),true);
				} else if(isDataRelMulEnum) {
					// With isDataRelMulEnum the whole level is listed, not only the children of
					// parentId.
					enumList = this.getCtpEnumItem(enumId,enumLevel);
					//设置空选项
					CtpEnumItem nullItem = this.createEmptyEnum(enumLevel);
					enumList.add(0,nullItem);
					for (CtpEnumItem enumItem:enumList) {
						if(enumItem.getId().toString().equals(String.valueOf(value4Db))){
							enumItem.putExtraAttr("selected","selected");
							break;
						}
					}
				} else {
					enumList = this.getCtpEnumItemByRefEnumIdAndLevel(enumId, enumLevel, parentId, Long.parseLong(value4Db),true);
				}
			}
		}		
		
		// Input mode drops items whose state is 0, display mode those whose outputSwitch is 0.
		if(null != enumList&&enumList.size()>0){
	    	List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
			for (CtpEnumItem cei : enumList) {
				//状态为不启用的，不显示
				if(bizModel){ //录入业务模型过滤条件
					boolean isStop4Input = null!=cei.getState() && cei.getState()==0;
					if(!isStop4Input){ //不录入的用state不启用来代替
						newList.add(cei);
					}
				} else { //输出显示过滤条件
					boolean isStop4Show = null!=cei.getOutputSwitch() && cei.getOutputSwitch()==0;
					//是否显示的过滤项(false)
					if(!isStop4Show){ //不显示的用outputSwitch不输出来代替
						newList.add(cei);
					}
				}
			}
			enumList = newList;
	    }

		// Which EnumItemFilter counts as first depends on the iteration order of the map
		// AppContext returns. The filter's return value is not used, so it takes effect by
		// changing enumList in place.
		Map implMap = AppContext.getBeansOfType(EnumItemFilter.class);

	    if(implMap.size()>0){
            Iterator it = implMap.values().iterator();
            // 只调用第一个过滤器
            if (it.hasNext()) {
                    Object obj = it.next();
                    EnumItemFilter bean = (EnumItemFilter) obj;
                    bean.getFormSelectEnumItemList(params, enumList);
            }
		}

		return enumList;
	}

	/**
	 * 根据项 判断国际化及获取取值
	 * @param item 项
	 * @return 项取值
	 */
	private static String getShowValue(CtpEnumItem item) {
		// For i18n items (i18n == 1) the stored showvalue is a resource key resolved through
		// ResourceUtil, falling back to the key when the lookup gives null. Other items return the
		// stored text; a null item gives an empty string.
		String result = "";
		if(item != null) {
			result = item.getShowvalue();
			if(item.getI18n() != null && item.getI18n().intValue() == 1) {
				result = ResourceUtil.getStringByParams(item.getShowvalue());
				if(result == null) {
					result = item.getShowvalue();
				}
			}
		}
		return result;
	}
	/**
	 * 根据项 判断国际化及获取名称
	 * @param enumb 项
	 * @return 项名称
	 */
	private static String getEnumName(CtpEnum enumb) {
		// Same rule as getShowValue, applied to an enum's name.
		String result = "";
		if(enumb != null) {
			result = enumb.getEnumname();
			if(enumb.getI18n() != null && enumb.getI18n().intValue() == 1) {
				result = ResourceUtil.getStringByParams(enumb.getEnumname());
				if(result == null) {
					result = enumb.getEnumname();
				}
			}
		}
		return result;
	}
	
	/**
	 * Appends "'parentId':{'childId':'name',...}," for the enabled children (state set and not 0)
	 * of thisItemId, then recurses one level deeper for each child. Children are found among the
	 * enum's items at level and filtered by parentId; an item with no enabled children adds
	 * nothing. Example: item 1 with child 3 named Dark appends '1':{'3':'Dark'},.
	 */
	private void getEnumTreeData(StringBuilder returnStr, Long refEnumId, Long thisItemId, int  level) throws BusinessException{
		List<CtpEnumItem> tempSubEnums = this.getCtpEnumItem(refEnumId, level);
		List<CtpEnumItem> subEnums = new ArrayList<CtpEnumItem>();
		int belong =0;
		for (CtpEnumItem e : tempSubEnums) {
			if(thisItemId.equals(e.getParentId()) && e.getState()!=null && e.getState()!=0){
				belong++;
				subEnums.add(e);
			}
		}
		
		if(belong!=0){
			int size = belong;
			int count = 0;
			returnStr.append("'"+thisItemId+"':{");
			for (CtpEnumItem e: subEnums) {
				count++;
				// Single quotes in names are escaped as &apos; so they cannot end the quoted
				// value.
				returnStr.append("'"+e.getId()+"':'"+e.getShowvalue().replace("'", "&apos;")
						+(count==size?"'":"',"));						
			}
			returnStr.append("},");
			// All children of this item share the next level.
			level++;
			int tempLevel = level;
			for(CtpEnumItem e : subEnums){
				this.getEnumTreeData(returnStr, refEnumId, e.getId(), tempLevel);
			}
			
		} 
	}
	/**
	 * Serializes the enum's enabled item tree as a quoted-key object string: the enum id maps to
	 * its first-level items, and each item with enabled children gets its own entry from
	 * getEnumTreeData. Example: enum 10 with items 1 Red and 2 Blue, where 1 has child 3 Dark,
	 * gives {'10':{'1':'Red','2':'Blue'},'1':{'3':'Dark'}}. The last comma is cut before the
	 * closing brace, so an enum without enabled items gives {'10':{}}.
	 */
	@Override
	public String getEnumString(Long parentEnumId) throws BusinessException {
		 StringBuilder returnStr = new StringBuilder();
		returnStr.append("{");
		//非起始父项id
		Set<CtpEnumItem> enumItemIds = new HashSet<CtpEnumItem>();
	    	// 第一级枚举项
		List<CtpEnumItem> enumItems = getFirstLevelItemsByEmumId(parentEnumId);
		
		//过滤停用的item
		List<CtpEnumItem> useEnumItems = new ArrayList<CtpEnumItem>(enumItems.size());
		// Items with a null state or state 0 are left out, as in getEnumTreeData.
		for(CtpEnumItem item:enumItems){
			Integer itemStatus = item.getState();
			if(itemStatus!=null &&  itemStatus.intValue()!=0){
				useEnumItems.add(item);
			}
		}
		
		int size = useEnumItems.size();
		int count = 0;
		returnStr.append("'"+parentEnumId+"':{");
		for(CtpEnumItem e1 : useEnumItems){
			count++;
			//记录出现的父项，用来做唯一化
			enumItemIds.add(e1);
			returnStr.append("'"+e1.getId()+"':'"+e1.getShowvalue().replace("'", "&apos;")
					+(count==size?"'":"',"));			
		}
		returnStr.append("},");
		// HashSet iteration order decides the order of the child entries, not the item sort order.
		for (CtpEnumItem e : enumItemIds) {
			this.getEnumTreeData(returnStr, e.getRefEnumid(), e.getId(), 1);
		}
		int enumLength = returnStr.length();
		if(enumLength<=1){
			return returnStr.append("}").toString();
		}
		return returnStr.substring(0, enumLength-1)+"}";
	}
	/**
	 * Stored enum name for the id, not localized; an empty string for a null or unknown id.
	 */
	@Override
	public String getENameById(Long id) throws BusinessException {
		if(id == null){
			return "";
		}
		CtpEnumBean eb = this.getEnum(id);
		if(eb != null) {
			return eb.getEnumname();
		}
		return "";
	}
	
	/**
	 * Stored show value of the cached item, not localized; an empty string when not cached.
	 */
	@Override
	public String getEItemNameById(Long id) throws BusinessException{
		CtpEnumItem item = getCacheEnumItem(id);
		if(item != null){
			return item.getShowvalue();
		}
		return "";
	}


    /**
     * Returns how many levels the enum's items span: levelNum + 1 of its deepest item, and at
     * least 1. Example: items at levels 0, 1 and 2 give 3; an enum with no first-level items gives
     * 1. A null or unknown id gives -1. The depth map is built over the whole item cache, whose
     * items need a levelNum.
     */
    public int getDeep(Long enumId) throws BusinessException {
        if (enumId == null) {
            return -1;
        }
        CtpEnumBean eb = getEnum(enumId);
        if (eb == null) {
            return -1;
        }
        int deep = 1;
        List<CtpEnumItem> allEnumItems = getAllEnumItem();
        Map<Long, Integer> deepMap = new HashMap();
        for(CtpEnumItem i : allEnumItems){
            Long refId = i.getRefEnumid();
            Integer tempDeep = deepMap.get(refId);
            if(tempDeep != null){
                if(tempDeep<(i.getLevelNum()+1)){
                    deepMap.put(refId,i.getLevelNum()+1);
                }
            }else{
                deepMap.put(refId,i.getLevelNum()+1);
            }
        }
        List<CtpEnumItem> enumItems = getFirstLevelItemsByEmumId(enumId);
        if (enumItems == null || enumItems.size() == 0) {
            if (deep < 2) {
                return deep;
            }
        }
        // The first-level items all have refEnumid enumId, so this reads the enum's own entry in
        // deepMap.
        for (CtpEnumItem ei : enumItems) {
            Integer tempDeep = deepMap.get(ei.getRefEnumid());
            if (tempDeep != null) {
                deep = deep<tempDeep?tempDeep:deep;
            }
        }
        return deep;
    }

    /**
     * Returns the id of the first bean whose programCode equals proCode, searching system, user,
     * unit image, business and business image caches in that order; null when none matches.
     * proCode must be non-null.
     */
    public Long getEnumIdByProCode(String proCode) throws BusinessException{
        for (CtpEnumBean e : sysEnumList.values()){
            if(proCode.equals(e.getProgramCode())){
                return e.getId();
            }
        }
        for (CtpEnumBean e : userCtpEnumsCache.values()){
            if(proCode.equals(e.getProgramCode())){
                return e.getId();
            }
        }
        for (CtpEnumBean e : userAccountImageCache.values()){
            if(proCode.equals(e.getProgramCode())){
                return e.getId();
            }
        }
        for (CtpEnumBean e : businessEnumsCache.values()){
            if(proCode.equals(e.getProgramCode())){
                return e.getId();
            }
        }
        for (CtpEnumBean e : businessImageEnumsCache.values()){
            if(proCode.equals(e.getProgramCode())){
                return e.getId();
            }
        }
        return null;
    }

    /**
     * Turns a comma list of item ids into their stored names joined by "-". Blank parts are
     * dropped. An id whose name is empty ends the walk and returns the names so far; a part that
     * is not a number gives an empty string. Example: "5,6" with names Red and Dark gives
     * "Red-Dark".
     */
    @Override
    public String parseToName(String idStr) {
        StringBuilder returnString = new StringBuilder();
        if (idStr != null) {
            String[] ids = idStr.split(",");
            List<String> ids1 = new ArrayList<String>();
            for (String s : ids) {
                if(!Strings.isBlank(s)){
                    ids1.add(s);
                }
            }
            int index = 1;
            int size = ids1.size();
            for (String s : ids1) {
                try {
                    Long id = Long.valueOf(s);
                    if (index == 0) {
                        String eName = getENameById(id);
                        if (null == eName || "".equals(eName)) {
                            return "";
                        }
                        returnString.append(eName + "-");
                    } else {
                        String eIName = getEItemNameById(id);
                        if (null == eIName || "".equals(eIName)) {
                            return returnString.toString();
                        }else if(index!=size){
                            returnString.append(eIName + "-");
                        }else{
                            returnString.append(eIName);
                        }
                    }
                } catch (Exception e) {
                    log.error("parse to long error：", e);
                    return "";
                }
                index++;
            }
        }
        // Removes a trailing "-" left when the walk stopped early.
        if(returnString.length() > 0 && (returnString.length()-1 == returnString.lastIndexOf("-"))){
            return returnString.substring(0,returnString.length()-1);
        }
        return returnString.toString();
    }

    /**
     * Reverse of parseToName: walks a "-" path of names from the enum startId. The first name is
     * matched among first-level items, each later name among items at the next level whose parent
     * is the previous match. A missing first name gives ""; a later miss returns the ids found so
     * far. Example: "Red-Dark", with Red id 1 and Dark id 3 under it, gives "1,3".
     */
    public String parseToIds(String namestr,Long startId) throws BusinessException {
        Long startId1 = null;
        StringBuilder returnString = new StringBuilder();
        if (namestr != null) {
            String[] names = namestr.split("-");
            List<String> names1 = new ArrayList<String>();
            for (String s : names) {
                if(!Strings.isBlank(s)){
                    names1.add(s);
                }
            }
            int index = 1;
            int size = names1.size();
            if(size <1){
                return "";
            }
            List<CtpEnumItem> items = this.getFirstLevelItemsByEmumId(startId);
            // First-level items keyed by stored name; with duplicate names the later one wins.
            Map<String,Long> enumItemFirst = new HashMap<String,Long>();
            for(CtpEnumItem e : items){
                enumItemFirst.put(e.getShowvalue(),e.getId());
            }
            for (String s : names1) {
                try {
                   if(index == 1){
                       Long eid = enumItemFirst.get(s);
                       startId1 = eid;
                       if(null == eid){
                           return "";
                       }
                       returnString.append(eid + ",");
                   }else{
                    List<CtpEnumItem> leveItems = this.getCtpEnumItem(startId, index - 1);
                    boolean flag = false;
                    for (CtpEnumItem item : leveItems) {
                        if (item.getParentId().equals(startId1)) {
                            if (item.getShowvalue().equals(s)) {
                                flag=true;
                                startId1 = item.getId();
                                if(index!=size){
                                    returnString.append(item.getId() + ",");
                                }else{
                                    returnString.append(item.getId());
                                }
                            }
                        }
                    }
                    if(!flag){
                        return returnString.toString();
                    }
                   }
                } catch (Exception e) {
                    log.error("parse to long error：", e);
                    return "";
                }
                index++;
            }
        }
        // Removes a trailing comma left when the walk stopped early.
        int index1 = returnString.lastIndexOf(",");
        if(returnString.length() > 0 && (returnString.length()-1 == index1)){
            return returnString.substring(0,returnString.length()-1);
        }
        return returnString.toString();
    }

    /**
     * System enums whose canEdit flag is set, in cache order.
     */
    public List<CtpEnumBean> getCanEditlSysEnums() throws BusinessException {
        List<CtpEnumBean> enumList = new ArrayList<CtpEnumBean>();
        for (CtpEnumBean ctpEnum : getSysEnums()) {
            if (ctpEnum.getCanEdit()) {
                enumList.add(ctpEnum);
            }
        }
        return enumList;
    }


    /**
     * Children of metadataid in one account, where a null id means 0, the top; a non-numeric id or
     * other error is logged and gives an empty list.
     */
    public List<CtpEnumBean> getAllRootEnums(String metadataid, Long accountId) {
        try {
            if (metadataid == null) {
                metadataid = "0";
            }
            return getChildMetadata(Long.valueOf(metadataid), accountId, true);
        } catch (Exception e) {
            log.error("", e);
        }
        return new ArrayList<CtpEnumBean>(0);
    }

    /**
     * 根据父ID获取同一单位下的子枚举,类型为3的枚举和业务枚举不在其中
     * @param parentMetadataid
     * @return
     */
    private List<CtpEnumBean> getChildMetadata(Long parentMetadataid,
                                                      Long accountId,
                                                      boolean isSystemAdmin) {
        // The type-3 test reads getType rather than getEnumtype; a null parent id gives an empty
        // list.
        List<CtpEnumBean> chilList = new ArrayList<CtpEnumBean>();

        if (parentMetadataid == null) {
            return chilList;
        }

        List<CtpEnumBean> allList = null;
        try {
            allList = new ArrayList<CtpEnumBean>(getAllEnums().values());
            for (CtpEnumBean metadata : allList) {
                if (!isInTheSameAccount(metadata, accountId, isSystemAdmin)) {
                    continue;
                }

                if((metadata.getType()!=null&&metadata.getType().intValue()==3)||(Enums.EnumTabType.BUSINESSENUM.getKey()==CtpEnumUtil.caculateEnumType(metadata)
                        	||Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()==CtpEnumUtil.caculateEnumType(metadata))){
                    continue;
                }
                if (metadata.getParentId() == null
                        || metadata.getParentId().longValue() != parentMetadataid.longValue()) {
                    continue;
                }
                chilList.add(metadata);
            }
        } catch (Exception e) {
            log.error("", e);
        }

        return chilList;
    }

    /**
     * Same account rule as the two-argument isInTheSameAccount, read through getOrg_account_id.
     */
    private boolean isInTheSameAccount(CtpEnumBean metadata,
                                              Long accountId,
                                              boolean isSystemAdmin) {
        if (metadata.getOrg_account_id() == null && accountId == null) {
            return true;
        } else if (metadata.getOrg_account_id() != null && accountId != null
                && metadata.getOrg_account_id().longValue() == accountId.longValue()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * User enums of one account (null means public), skipping those whose type is 1; unlike
     * getAllOrgCtpEnum the result is not sorted. An error reading the cache gives null.
     */
    public List<CtpEnumBean> getAllOrgAoEnum(Long accountId) {
        List<CtpEnumBean> all = null;
        try {
            all = this.getUserEnums();
        } catch (Exception e1) {
            log.error("", e1.fillInStackTrace());
            return null;
        }
        List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();

        for (CtpEnumBean metadata : all) {
            if (metadata.getType()!=null && metadata.getType() == 1) {
                // 跳过类型为1的枚举
                continue;
            }
            if (metadata.getOrg_account_id() == null
                    && accountId == null) {
                // 都为null，要
                returnList.add(metadata);
            } else if (accountId != null
                    && metadata.getOrg_account_id() != null
                    && metadata.getOrg_account_id().longValue() == accountId.longValue()) {
                // 一样，要
                returnList.add(metadata);
            } else {
                // 不要
                continue;
            }
        }

        return returnList;
    }

    /**
     * Program-code lookup despite the parameter name; returns a clone with a localized name.
     */
    public CtpEnumBean getEnum(String name) {
        return this.getEnumByProCode(name);
    }

    /**
     * Marks the item and its enum referenced; errors are logged inside updateEnumItemRef, not
     * thrown.
     */
    public void refEnumItem(CtpEnumBean metadata, CtpEnumItem item){
    	updateEnumItemRef(metadata.getId(), item.getId());
    }
    
    /**
     * Marks the enum referenced through updateEnumRef; no-op when it is unknown or already "Y".
     */
    public void refEnum(CtpEnumBean metadata) throws BusinessException {
        updateEnumRef(metadata.getId());
    }

    public void refUserEnumItem(CtpEnumBean metadata, CtpEnumItem item){
    	updateEnumItemRef(metadata.getId(), item.getId());
    }
    
    public void refUserEnum(CtpEnumBean metadata) throws BusinessException {
        updateEnumRef(metadata.getId());
    }

    /**
     * Localized clone of the item, or null when it is not cached or the lookup fails.
     */
    public CtpEnumItem getUserDefinedEnumItem(Long id) {
        CtpEnumItem cei = null;
        try {
            cei = getCtpEnumItem(id);
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
        }
        return cei;
    }

    /**
     * 根据id查询枚举
     */
    public CtpEnumBean getFormEnumlistById(Long id) {
        CtpEnumBean ctpEnum = getEnum(id);
        return ctpEnum;
    }

    /**
     * Reads the cached bean's items, not the DAO; returns null if the lookup throws.
     */
    public List<CtpEnumItem> getEnumItemInDatabse(Long id) {
        List<CtpEnumItem> returnList = null;
        try {
            returnList = this.getEmumItemByEmumId(id);
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
        }
        return returnList;
    }

    /**
     * Same rule as getEnumItemByRootId, then re-sorted in place with CtpEnumItemCoparator; null on
     * error.
     */
    public List<CtpEnumItem> getEnumItemInDatabse(List<Long> id) {
        List<CtpEnumItem> list = null;
        try {
            list = this.getEnumItemByRootId(id);
            Collections.sort(list, new CtpEnumItemCoparator());
        } catch (BusinessException e) {
            log.error("", e);
        }
        return list;
    }

    public CtpEnumItem formEnumvalueToEnumItem(CtpEnumItem value) {
        return value;
    }

    public void refEnumItem(CtpEnumItem metadataItem) throws Exception {
        Long enumId = metadataItem.getRefEnumid();
        updateEnumItemRef(enumId,metadataItem.getId());
    }

    /**
     * First item of the enum whose getValue equals value. An unknown enum raises an exception that
     * is logged; in that case and when no item matches, a warning is logged and null is returned.
     */
    public CtpEnumItem getEnumItem(Long enumId, String value) {
        try {
            List<CtpEnumItem> items = getEnum(enumId).getItems();
            if(items != null && !items.isEmpty()) {
                for (CtpEnumItem item : items) {
                    if (item.getValue().equals(value))
                        return item;
                }
            }
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }
        log.warn("id为[" + enumId + " = " + value + "]的枚举没有定义或没有枚举项.");
        return null;
    }

    /**
     * Localized clone of the cached item, or null; exceptions are logged.
     */
    @Override
    public CtpEnumItem getEnumItem(Long id) {
        CtpEnumItem ctpEnumItem = null;
        try{
            ctpEnumItem = getCtpEnumItem(id);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(),e);
        }
        return ctpEnumItem;
    }

    /**
     * Items of the bean returned by getCtpEnumBeanByName, in their stored order; null when the
     * name is not found.
     */
    public List<CtpEnumItem> getEnumItems(EnumNameEnum name) {
        CtpEnumBean result = getCtpEnumBeanByName(name);
        return result == null ? null : result.getItems();
    }

    /**
     * Sorts that list in place when isSort is true; isSort must be non-null.
     */
    public List<CtpEnumItem> getEnumItems(EnumNameEnum name, Boolean isSort) {

        List<CtpEnumItem> enumItemsList = getEnumItems(name);
        if(!Strings.isEmpty(enumItemsList)&&isSort){
            Collections.sort(enumItemsList, new EnumItemComparator());
            return enumItemsList;
        } else {
            return enumItemsList;
        }
    }
    
    /**
     * Maps getName to bean for merged enums whose category equals the application category key;
     * same-name beans overwrite each other, and errors give null.
     */
    public Map<String, CtpEnumBean> getEnumsMap(ApplicationCategoryEnum category){
    	Map<String, CtpEnumBean> map = new HashMap<String, CtpEnumBean>();
        try {
        	Collection<CtpEnumBean> temp = getAllEnums().values();
        	for (CtpEnumBean metadata : temp) {
                Integer cry = metadata.getCategory();
                if (null != cry && cry == category.key()) {
                    map.put(metadata.getName(), metadata);
                }
            }
        	return map;
        } catch (Exception e) {
        	 log.error(e.getLocalizedMessage(), e);
        	 return null;
		}
    }

    /**
     * Looks for a type-3 bean labelled name among the enumtype 3 user enums and returns its id in
     * a one-element list. A system admin matches public categories, other users those of their
     * login account. A blank name or no match gives an empty list; errors are logged.
     */
    public List<Long> checkName(String isSystem, String name) {
        User user  = AppContext.getCurrentUser();
        List<Long> userlist = new ArrayList<Long>();
        List<CtpEnumBean> all =null;
        if(!Strings.isBlank(name)){
            try {
                all = getAllEnumType();
                for (CtpEnum metadata : all) {
                    if (name.equals(metadata.getLabel())&&(metadata.getType()!=null&&metadata.getType().intValue()==3)) {
                        if(metadata.getOrg_account_id()==null && user.isSystemAdmin()){
                            userlist.add(metadata.getId());
                            return userlist;
                        }
                        if(metadata.getOrg_account_id()!=null && !user.isSystemAdmin() && metadata.getOrg_account_id().longValue() ==user.getLoginAccount().longValue()){
                            userlist.add(metadata.getId());
                            return userlist;
                        }
                    }
                }
            } catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
            }
        }
        return userlist;
    }

    /**
     * 验证枚举/数据字典名
     */
    public Map<Long, Long> checEnumName(String isSystem, String name) {
        // Collects id to account for user enums labelled name whose type is null or not 3. A
        // system admin gets all of them; other users get public ones and those of their own
        // account.
        Map<Long, Long> map = new HashMap<Long, Long>();
        getNameMetadaMap(name, map);
        return map;
    }

    private void getNameMetadaMap(String name, Map<Long, Long> map) {
        List<CtpEnumBean> all = null;
        try {
            all = this.getUserEnums();
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            return;
        }
        User user = AppContext.getCurrentUser();
        if (Strings.isNotBlank(name)) {
            for (CtpEnumBean metadata : all) {
                if (metadata.getLabel().equals(name)&&(metadata.getType()==null || metadata.getType()!=3)) {
                    if(!user.isSystemAdmin()){
                        if(metadata.getOrg_account_id()==null){
                            map.put(metadata.getId(), metadata.getOrg_account_id());
                        }
                        else{
                            // Non-admins are matched on getAccountId here, while checkName(String,
                            // String) uses the login account.
                            if(metadata.getOrg_account_id().longValue()==user.getAccountId().longValue()){
                                map.put(metadata.getId(), metadata.getOrg_account_id());
                            }
                        }
                    }else{
                        if(user.isSystemAdmin()){
                            map.put(metadata.getId(), metadata.getOrg_account_id());
                        }
                    }
                }
            }
        }
    }

    /**
     * All cached items, or null when reading them fails.
     */
    private List<CtpEnumItem> getFormEnumvalueList() {
        List<CtpEnumItem> returnList = null;
        try {
            returnList = this.getAllEnumItem();
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
        }
        return returnList;
    }

    /**
     * Direct children of itemID in the item cache; cached items need a non-null parentId for the
     * equals call.
     */
    private List<CtpEnumItem> getEnumItemChildren(Long itemID) {
        List<CtpEnumItem> children = new ArrayList<CtpEnumItem>();
        for (CtpEnumItem item : this.getFormEnumvalueList()) {
            if (item.getParentId().equals(itemID))
                children.add(item);
        }
        return children;
    }
    /**
     * 枚举项是否被引用
     */
    public String checkItemIsRef(String metadataId, String metadataItemId) throws Exception {
        // Returns "true" when the item's isRef equals Constants.METADATATIEM_ISREF_YES_OLD,
        // "haschild" when it has children, else "false"; a blank or unknown id gives "false". This
        // reads isRef, not the ifuse flag the updateEnumItemRef methods set.
        if(Strings.isBlank(metadataItemId)){
            return "false";
        }
        CtpEnumItem metadataItem = this.getEnumItem(Long.valueOf(metadataItemId));
        if(metadataItem ==null){
            return "false";
        }
        if (metadataItem.getIsRef()!=null &&metadataItem.getIsRef().intValue()==Constants.METADATATIEM_ISREF_YES_OLD.intValue()) {
            return "true";
        }
        List<CtpEnumItem> childlist = this.getEnumItemChildren(Long.valueOf(metadataItemId));
        if (childlist.size() > 0)
            return "haschild";
        return "false";
    }

    /**
     * 按名称、父分类和单位查询枚举
     */
    public List<CtpEnumBean> getAllEnumListByAccountId(String name, Long parentId, Long accountId)
            throws BusinessException {
        // Pass-through to the DAO, reading the database rather than the caches.
        return newEnumDAO.findAllEnumListByAccountId(name, parentId, accountId);
    }

    @Override
    public List<CtpEnumBean> getEnumCategorys(String name, Long accountId) throws BusinessException {
        return newEnumDAO.findEnumCategorys(name, accountId, null);
    }

    /**
     * Direct children of the item whose state is 1, sorted by getSort ascending; a pair where
     * either sort is null compares as equal. Cached items need a non-null state, as it is unboxed.
     */
    @Override
    public List<CtpEnumItem> getChildEnumItems(long enumItemId) throws BusinessException {
        List<CtpEnumItem> items = new ArrayList<CtpEnumItem>();
        for (CtpEnumItem cei : getAllEnumItem()) {
            if (cei.getState() == 1) {
                if (cei.getParentId() != null && cei.getParentId() == enumItemId) {
                    items.add(cei);
                }
            }
        }
        Collections.sort(items,new Comparator<CtpEnumItem>() {
            @Override
            public int compare(CtpEnumItem o1, CtpEnumItem o2) {
                if(o1!=null && o2!= null && o1.getSort() !=null && o2.getSort() !=null ){
                    return o1.getSort()-o2.getSort();
                }
                return 0;
            }            
        });
        return items;
    }

    /**
     * Database lookup. The import calls it with a name and value "" to find an item by name, and
     * with a null name and a value to find repeated values.
     */
    public List<CtpEnumItem> getEnumItemByName(String name, Long enumId,
                                               Long parentId, String itemValue, Long accountId) throws BusinessException {
        return newEnumItemDAO.findEnumItemByName(name, enumId, parentId,
                itemValue, accountId);
    }

    @Override
    public List<CtpEnumBean> getEnumByParentId(Long parentId) throws BusinessException {
        return newEnumDAO.getEnumByParentId(parentId);
    }

    @Override
    public List<CtpEnumBean> findEnumList(Map<String, Object> param) throws BusinessException {
        return newEnumDAO.findEnumList(param);
    }

    /**
     * Direct children of the listed item ids, sorted; unlike getEnumItemByRootId it adds no
     * first-level items for enum ids.
     */
    public List<CtpEnumItem> getEnumItemByParentId(List<Long> ids) throws BusinessException {
        List<CtpEnumItem> returnList = new ArrayList<CtpEnumItem>();
        List<CtpEnumItem> itemList = new ArrayList<CtpEnumItem>(ctpEnumItemCache.values());
        for(CtpEnumItem ctpEnumItem : itemList){
            if(ctpEnumItem.getParentId()!=null && ids.contains(ctpEnumItem.getParentId())){
                returnList.add(ctpEnumItem);
            }
        }
        Collections.sort(returnList, new EnumItemComparator());
        return returnList;
    }

    /**
     * Fills authorizedPepoles on each bean with its members' names joined by "、"; members
     * orgManager cannot find are left out. Example: beans listing members 11, 12 and 11 cause two
     * lookups.
     */
    public void convertMemberId2Name(List<CtpEnumBean> ctpEnumBeanList) throws BusinessException {
        if (Strings.isEmpty(ctpEnumBeanList)) {
            return;
        }

        Set<Long> memeberSet = new HashSet<Long>();
        for (CtpEnumBean ctpEnumBean : ctpEnumBeanList) {
            if (Strings.isEmpty(ctpEnumBean.getAuthorizedMember())) {
                continue;
            }
            for (CtpEnumMember ctpEnumMember : ctpEnumBean.getAuthorizedMember()) {
                memeberSet.add(ctpEnumMember.getMemberId());
            }
        }

        // 先统一查询成员名称，避免重复查询同一成员
        Map<Long, String> memberMap = new HashMap<Long, String>(memeberSet.size());
        for (Long memberId : memeberSet) {
            V3xOrgMember member = orgManager.getMemberById(memberId);
            if (member != null) {
                memberMap.put(memberId, member.getName());
            }
        }
        // 遍历组装每个枚举的权限人员名称
        for (CtpEnumBean ctpEnumBean : ctpEnumBeanList) {
            if (Strings.isEmpty(ctpEnumBean.getAuthorizedMember())) {
                continue;
            }
            StringBuilder authorizedNames = new StringBuilder();
            for (CtpEnumMember ctpEnumMember : ctpEnumBean.getAuthorizedMember()) {
                String memberName = memberMap.get(ctpEnumMember.getMemberId());
                if (Strings.isNotBlank(memberName)) {
                    authorizedNames.append(memberName + "、");
                }
            }
            if (authorizedNames.length() > 0) {
                // Drops the trailing separator.
                authorizedNames.deleteCharAt(authorizedNames.length() - 1);
            }
            ctpEnumBean.setAuthorizedPepoles(authorizedNames.toString());
        }

    }

    /**
     * Single-bean wrapper; the names are set on the bean and also returned.
     */
    @Override
    public String convertMemberId2Name(CtpEnumBean ctpEnumBean) throws BusinessException {
        List<CtpEnumBean> list = new ArrayList<CtpEnumBean>(1);
        list.add(ctpEnumBean);
        convertMemberId2Name(list);
        return ctpEnumBean.getAuthorizedPepoles();
    }

    /**
     * Returns "Member|id" entries, comma-joined, for the current account's form admins followed by
     * its business designers; an empty string when there are none.
     */
    @Override
    public String getAuthorizedIncludeElements() throws BusinessException {
        List<V3xOrgMember> members = this.getAllAuthorizedMember();

        StringBuffer result = new StringBuffer();
        if (Strings.isNotEmpty(members)) {
            for (V3xOrgMember member : members) {
                result.append("Member|" + member.getId() + ",");
            }

            if (result.length() > 0) {
                result.deleteCharAt(result.length() - 1);
            }
        }

        return result.toString();
    }

    /**
     * Maps each CtpEnum in the raw list to the cached bean with its id, so an entry not in any
     * cache becomes null. An empty list gives Collections.emptyList, which cannot be added to.
     */
    @Override
    public List<CtpEnumBean> transCtpEnumToBean(List transList) {
        List<CtpEnumBean> resultList = null;
        if (Strings.isNotEmpty(transList)) {
            resultList = new ArrayList<CtpEnumBean>(transList.size());
            for (int i = 0; i < transList.size(); i++) {
                CtpEnum temp = (CtpEnum) transList.get(i);
                resultList.add(this.getEnum(temp.getId()));
            }
        } else {
            resultList = Collections.emptyList();
        }
        return resultList;
    }

    /**
     * 过滤指定用户有权限的枚举，管理员返回全部枚举
     */
    @Override
    public List<CtpEnumBean> filterByAuthorize(List<CtpEnumBean> enumBeanList, Long userId) throws BusinessException {
        // 检查入参，为空直接返回
        if (Strings.isEmpty(enumBeanList)) {
            // An empty list is returned unchanged.
            return enumBeanList;
        }
        // 若是管理员，则返回全部结果
        if (AppContext.getCurrentUser().isAdministrator()) {
            // The administrator test reads the current user, not userId.
            return enumBeanList;
        }
        // 遍历检查
        List<CtpEnumBean> resultList = new ArrayList<CtpEnumBean>();
        for (CtpEnumBean ctpEnumBean : enumBeanList) {
            // 检查所有权限内的枚举，添加进结果
            if (filterEnumByAuthorize(ctpEnumBean, userId)) {
                resultList.add(ctpEnumBean);
            }
        }
        return resultList;
    }

    /**
     * 获取当前单位所有具备自定义业务平台设计权限或表单管理员的人员
     */
    private List<V3xOrgMember> getAllAuthorizedMember() throws BusinessException {
        // Members holding FormAdmin or BusinessDesigner in the current account; a member with both
        // roles is listed once per role.
        List<V3xOrgMember> formAdminMembers = orgManager.getMembersByRole(AppContext.currentAccountId(),
                OrgConstants.Role_NAME.FormAdmin.name());
        List<V3xOrgMember> businessDesignerMembers = orgManager.getMembersByRole(AppContext.currentAccountId(),
                OrgConstants.Role_NAME.BusinessDesigner.name());

        List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
        result.addAll(formAdminMembers);
        result.addAll(businessDesignerMembers);
        return result;
    }

    /**
     * 检查指定id的用户是否在当前枚举的权限范围内：<br>
     * 非业务枚举默认有权限；业务枚举的创建者、授权人员或对其某个子级枚举有权限的用户有权限。
     */
    private boolean filterEnumByAuthorize(CtpEnumBean ctpEnumBean, Long userId) throws BusinessException {
        // Inside the business and business image tabs, a bean with enumtype 7 or 8 passes for its
        // owner (belongMemberId) or a listed authorized member; another bean, such as a category,
        // passes for its owner or when one of its direct children passes, checked recursively. A
        // null userId fails. Example: a category owned by A holding an enumtype-7 enum that
        // authorizes B is visible to B through that child.
        boolean result = false;
        if (null == userId) {
            return result;
        }

        // 业务枚举及业务图片枚举需要检查权限
        if (Enums.EnumTabType.BUSINESSENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean) ||
                Enums.EnumTabType.BUSINESSIMAGEENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
            // 枚举类型为7或8时按授权人员判断
            if (ctpEnumBean.getEnumtype() == 7 || ctpEnumBean.getEnumtype() == 8) {
                // 创建者具有权限
                if (userId.equals(ctpEnumBean.getBelongMemberId())) {
                    result = true;
                // 授权人员具有权限
                } else {
                    if (Strings.isNotEmpty(ctpEnumBean.getAuthorizedMember())) {
                        for (CtpEnumMember ctpEnumMember : ctpEnumBean.getAuthorizedMember()) {
                            if (userId.equals(ctpEnumMember.getMemberId())) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            // 其他枚举看其子级枚举是否有权限
            } else {
                if (userId.equals(ctpEnumBean.getBelongMemberId())) {
                    // 创建者具有权限
                    result = true;
                } else {
                    List<CtpEnumBean> childEnumList = getAllChildrenEnum(ctpEnumBean.getId());
                    if (Strings.isNotEmpty(childEnumList)) {
                        for (CtpEnumBean childEnum : childEnumList) {
                            if (filterEnumByAuthorize(childEnum, userId)) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // 其他类型默认为有权限
            result = true;
        }
        return result;
    }

    /**
     * 根据枚举类型和所属单位Id，从缓存中提取List<CtpEnumBean>结果集，单位Id为-1时取所有单位
     */
    @SuppressWarnings("unchecked")
    private List getCtpEnumBeanListFromCache(int enumType, Long accountId) throws BusinessException {
        // Any accountId other than -1 goes to the per-account methods: a null there gives an empty
        // list for the unit image and business tabs but the public enums for the org tab, since
        // getAllOrgCtpEnum(null) matches beans without an account. With -1 the org tab gets user
        // enums that have an account, and the system tab ignores accountId.
        List result = null;
        if (enumType == Enums.EnumTabType.SYSTEMENUM.getKey()) {
            // 获取系统枚举列表结果
            result = this.getSysEnums();
        } else if (enumType == Enums.EnumTabType.BUSINESSENUM.getKey()) {
            // 业务枚举 等于-1遍历所有单位枚举
            result = (accountId != null && accountId == -1) ? this.getUserBusinessEnums()
                    : this.getUserBusinessEnums(accountId);
        } else if (enumType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()) {
            // 图片业务枚举 等于-1遍历所有单位枚举
            result = (accountId != null && accountId == -1) ? this.getUserBusinessImageEnums()
                    : this.getUserBusinessImageEnums(accountId);
        } else if (enumType == Enums.EnumTabType.UNITIMAGEENUM.getKey()) {
            // 单位图片枚举 等于-1遍历所有单位枚举
            result = (accountId != null && accountId == -1) ? this.getUserImageEnums() : this.getUserImageEnums(accountId);
        } else {
            // 单位枚举 等于-1遍历所有单位枚举
            result = (accountId != null && accountId == -1) ? this.getAllOrgCtpEnum() : this.getAllOrgCtpEnum(accountId);
        }
        return result;
    }

    /**
     * 更新缓存
     */
    private void updateCtpEnumBeanCace(CtpEnumBean ctpEnumBean) throws BusinessException {
        // Routes the bean to the cache matching its caculateEnumType, with the user cache for
        // anything else; a put replaces an earlier bean with the same id in that cache.
        if (Enums.EnumTabType.SYSTEMENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
            this.sysEnumList.put(ctpEnumBean.getId(), ctpEnumBean);
        } else if (Enums.EnumTabType.BUSINESSENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
            this.businessEnumsCache.put(ctpEnumBean.getId(), ctpEnumBean);
        } else if (Enums.EnumTabType.BUSINESSIMAGEENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
            this.businessImageEnumsCache.put(ctpEnumBean.getId(), ctpEnumBean);
        } else if (Enums.EnumTabType.UNITIMAGEENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
            this.userAccountImageCache.put(ctpEnumBean.getId(), ctpEnumBean);
        } else if (Enums.EnumTabType.UNITSEEWORKENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
            this.businessSeeworkEnumCache.put(ctpEnumBean.getId(), ctpEnumBean);
        } else {
            this.userCtpEnumsCache.put(ctpEnumBean.getId(), ctpEnumBean);
        }
    }

    /**
     * 删除缓存，系统枚举不从缓存删除
     */
    private void deleteCtpEnumBeanCace(CtpEnumBean ctpEnumBean) throws BusinessException {
        // Uses the same routing as updateCtpEnumBeanCace, so a bean is removed from the cache it
        // was put in as long as caculateEnumType gives the same result for it.
        long id = ctpEnumBean.getId();
        if (Enums.EnumTabType.SYSTEMENUM.getKey() != CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
            if (Enums.EnumTabType.BUSINESSENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
                this.businessEnumsCache.remove(id);
            } else if (Enums.EnumTabType.BUSINESSIMAGEENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
                this.businessImageEnumsCache.remove(id);
            } else if (Enums.EnumTabType.UNITIMAGEENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
                this.userAccountImageCache.remove(id);
            } else if (Enums.EnumTabType.UNITSEEWORKENUM.getKey() == CtpEnumUtil.caculateEnumType(ctpEnumBean)) {
                this.businessSeeworkEnumCache.remove(id);
            } else {
                this.userCtpEnumsCache.remove(id);
            }
        }
    }

    public void saveEnum(CtpEnum ctpEnum, List<CtpEnumMember> members) throws BusinessException {
        throw new UnsupportedOperationException("saveEnum");
    }

    public void updateEnumAuth(Long id, List<CtpEnumMember> members) throws BusinessException {
        throw new UnsupportedOperationException("updateEnumAuth");
    }

    public void deleteEnumCache(Long id) throws BusinessException {
        throw new UnsupportedOperationException("deleteEnumCache");
    }

    public void deleteEnumItemCache(Long id, boolean isCond) throws BusinessException {
        throw new UnsupportedOperationException("deleteEnumItemCache");
    }

    public void restoreEnumCache4AppUpgrade(List<CtpEnumBean> enumBeanList) throws BusinessException {
        throw new UnsupportedOperationException("restoreEnumCache4AppUpgrade");
    }

    public void saveCtpEnums(List<CtpEnum> ctpEnumList) throws BusinessException {
        throw new UnsupportedOperationException("saveCtpEnums");
    }

    public void saveCtpEnumItems(List<CtpEnumItem> ctpEnumItemList) throws BusinessException {
        throw new UnsupportedOperationException("saveCtpEnumItems");
    }

    public CtpEnumItem getEnumItem(EnumNameEnum enumName, String key, Locale locale) {
        throw new UnsupportedOperationException("getEnumItem");
    }
}
