/*
 * Keeps enums and their items in memory and answers every read from there. init loads the enum and
 * item rows once through the two DAOs and spreads the enum beans over four caches keyed by enum
 * id, chosen by enum type and category; a fifth cache holds every item by id. Writes go to the DAO
 * first and then patch the cached bean and item, putting the bean back into the cache its type
 * selects. The cached data feeds the admin trees and paged tables, the form select and radio
 * lists, the name and value checks, and Excel import and export. Beans built by init hold cloned
 * item objects, so the item cache and a bean's item list can hold different objects with the same
 * id until a write replaces one.
 */
package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.ctpenumnew.CtpEnumUtil;
import com.rentedex.ctp.common.ctpenumnew.EnumComparator;
import com.rentedex.ctp.common.ctpenumnew.EnumItemComparator;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.ctpenumnew.Enums;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumDAO;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumItemDAO;
import com.rentedex.ctp.common.excel.FileToExcelManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import www.seeyon.com.utils.StringUtil;

public class EnumManagerImpl implements EnumManager {
	private static final Logger log = Logger.getLogger(EnumManagerImpl.class);
    private static final String SELECTED = "selected";
	/**
	 * One cache factory scoped to EnumManager creates all five named maps below, so every map
	 * belongs to the same cache group.
	 */
	private final CacheAccessable cacheFactory = CacheFactory.getInstance(EnumManager.class);
	/**
	 * Holds enums of type 0 and categories (type 3) whose category is null or not 1, as init sorts
	 * them; later writes also put other non-system, non-image types here.
	 */
	private CacheMap<Long,CtpEnumBean> userCtpEnumsCache = cacheFactory.createLinkedMap("UserEnumCache");
	/**
	 * Holds image enums: type 4, plus categories of type 3 whose category is 1.
	 */
	private CacheMap<Long,CtpEnumBean> userAccountImageCache = cacheFactory.createLinkedMap("UserAccountImageCache");
	/**
	 * Holds type 5 enums only; init, saveEnum and deleteEnum are the only methods in this class
	 * that touch it.
	 */
	private CacheMap<Long,CtpEnumBean> businessSeeworkEnumCache = cacheFactory.createLinkedMap("businessSeeworkEnumCache");
	/**
	 * Holds system enums (type 1), which getSysEnumTree and the system tab of enumTableList read.
	 */
	private CacheMap<Long,CtpEnumBean> sysEnumList = cacheFactory.createLinkedMap("SysEnumCache");
	/**
	 * The only map that holds every item, keyed by item id; init fills it before building any
	 * bean, because getEmumItemByEmumId reads it to attach items.
	 */
	private CacheMap<Long,CtpEnumItem> ctpEnumItemCache = cacheFactory.createLinkedMap("EnumItemCache");
	
    private EnumDAO newEnumDAO;
    
    private EnumItemDAO newEnumItemDAO;
        
    private FileManager fileManager;
    
    private FileToExcelManager fileToExcelManager;
    
    

    public void setNewEnumDAO(EnumDAO newEnumDAO) {
		this.newEnumDAO = newEnumDAO;
	}

	public void setNewEnumItemDAO(EnumItemDAO newEnumItemDAO) {
		this.newEnumItemDAO = newEnumItemDAO;
	}

	public FileManager getFileManager()
    {
        return fileManager;
    }

    public void setFileManager(FileManager fileManager)
    {
        this.fileManager = fileManager;
    }

    public FileToExcelManager getFileToExcelManager()
    {
        return fileToExcelManager;
    }

    public void setFileToExcelManager(FileToExcelManager fileToExcelManager)
    {
        this.fileToExcelManager = fileToExcelManager;
    }

    /**
     * Synchronized so two loads cannot interleave their puts. It does not clear the caches, so
     * running it again overwrites entries by id but keeps entries whose rows are gone.
     */
    public synchronized void init()
	{
    	try
		{
    		long startTime = System.currentTimeMillis();
            //加载枚举项时 根据枚举取最大层级
            Map<Long, Integer> maxDepthMap = new HashMap<Long, Integer>();
    		
            List<CtpEnum> formEnumList = newEnumDAO.findAll();
    		
            List<CtpEnumItem> formEnumItemlist = newEnumItemDAO.findAll();
            
            // Each row is an Object[] of {enum id as Long, max item level as Integer}; the casts
            // at the loop below rely on that shape.
            List<Object> allMaxDepthEnum =newEnumItemDAO.findAllMaxDepth();            
            
            // Filled first because getEmumItemByEmumId, called per enum below, reads only this
            // cache.
            for (CtpEnumItem v : formEnumItemlist)
    		{
    			this.ctpEnumItemCache.put(v.getId(), v);
    		}
    		
            for(Object v:allMaxDepthEnum){
            	
            	Object[] obj = (Object[])v;
            	maxDepthMap.put((Long)obj[0],(Integer)(obj[1]));
            }
            
     
            // The four type tests are mutually exclusive, so each bean lands in at most one cache.
            // For example type 3 with category 1 goes to the image cache, type 3 with category
            // null to the user cache, and a type not in {0,1,3,4,5} lands in none.
            for (CtpEnum ctpEnum : formEnumList)
            {
              CtpEnumBean formEnumBean = CtpEnumUtil.transCtpEnumToBean(ctpEnum);
              formEnumBean.setItems(getEmumItemByEmumId(formEnumBean.getId()));
              // maxDepth stays null for an enum with no row in the depth query, and later writes
              // skip raising a null depth.
              formEnumBean.setMaxDepth(maxDepthMap.get(formEnumBean.getId()));
              if(formEnumBean.getEnumtype() == 1) {
            	  sysEnumList.put(formEnumBean.getId(), formEnumBean);
              }
              
              if(formEnumBean.getEnumtype() == 0 || (formEnumBean.getEnumtype() == 3 && (formEnumBean.getCategory() == null || formEnumBean.getCategory() != 1))) {
            	  userCtpEnumsCache.put(formEnumBean.getId(), formEnumBean);
              }

              if(formEnumBean.getEnumtype() == 4 || (formEnumBean.getEnumtype() == 3 && formEnumBean.getCategory() != null && formEnumBean.getCategory() == 1)){
            	  userAccountImageCache.put(formEnumBean.getId(), formEnumBean);
              }
              
              if(formEnumBean.getEnumtype() == 5) {
            	  businessSeeworkEnumCache.put(formEnumBean.getId(), formEnumBean);
              }      
            }
            log.info("加载所有元数据. " + "耗时：" + (System.currentTimeMillis()-startTime) + " MS");
		}
    	catch (Exception e)
		{
			// Any failure is only logged; beans and items put before the failure stay cached and
			// the rest are missing until init runs again.
			log.error(e.getLocalizedMessage(), e);
		}
	}
    
	@Override
	public Map<Long, CtpEnumBean> getAllEnums() throws BusinessException
	{
		// Merges the four enum caches into one map. Later putAll calls win on a shared id, so
		// image and business beans override user or system beans with the same id.
		Map<Long, CtpEnumBean> allMap=userCtpEnumsCache.toMap();
		allMap.putAll(sysEnumList.toMap());
		allMap.putAll(userAccountImageCache.toMap());
		allMap.putAll(businessSeeworkEnumCache.toMap());
		
		return allMap;
	}

	@Override
	public List<CtpEnumBean> getUserEnums() throws BusinessException
	{
		// A new list over the cached beans: reordering it is harmless, but changing a bean in it
		// changes the cached bean.
		return new ArrayList<CtpEnumBean>(userCtpEnumsCache.values());
	} 

	@Override
	public List<CtpEnumBean> getBusinessEnums() throws BusinessException
	{
		return new ArrayList<CtpEnumBean>(businessSeeworkEnumCache.values());
	}
	
    @Override
    public List<CtpEnumBean> getSysEnums() throws BusinessException
    {
        return new ArrayList<CtpEnumBean>(sysEnumList.values());
    }

    /**
     * 获取所有枚举项
     * @return
     * @throws BusinessException
     */
    @Override
    public List<CtpEnumItem> getAllEnumItem() throws BusinessException
    {
        // The items here are the cache's own objects, not clones, and their show values are not
        // localized.
        return new ArrayList<CtpEnumItem>(this.ctpEnumItemCache.values());
    }
    
    /**
     * Returns image enums whose parentId equals enumId. With a null accountId every image enum is
     * a candidate; otherwise only those owned by that account, via getUserImageEnums(accountId). A
     * null parentId never matches.
     */
    @Override
    public List<CtpEnumBean> getAllRootImageEnums(Long enumId,Long accountId) throws BusinessException
    {
    	List<CtpEnumBean> childList=new ArrayList<CtpEnumBean>();
    	List<CtpEnumBean> allEnums=null;
    	if(accountId==null){
    		allEnums = getUserImageEnums();
    	} else {
    		allEnums = getUserImageEnums(accountId);
    	}
    	for(CtpEnumBean metadata : allEnums) {
    		if(metadata.getParentId() != null && (metadata.getParentId().longValue() == (enumId.longValue()))) {
    			childList.add(metadata);
    		}
    	}
    	return childList;
    }
    /**
     * 根据id在图片对象中查找指定的图片类枚举
     * @param enumId
     * @return
     * @throws BusinessException
     */
    @Override
    public CtpEnumBean findEnumInImageEnums(Long enumId) throws BusinessException
    {
    	// Searches every image enum of every account and returns the cached bean itself, or null
    	// when none has that id.
    	List<CtpEnumBean> allEnums = getUserImageEnums();
    	for(CtpEnumBean metadata : allEnums) {
    		if(metadata!=null && metadata.getId()!=null && metadata.getId().longValue() == (enumId.longValue())) {
    			return metadata;
    		}
    	}
    	return null;
    }
    
	/**
	 * Returns the direct children of enumId across all four caches that belong to the same
	 * account, leaving out system enums (type 1) and categories (type 3). With enumId 0, as
	 * enumTableList passes by default, it yields the enums whose parentId is 0.
	 */
	@Override
	public List<CtpEnumBean> getAllRootEnums(Long enumId,Long accountId) throws BusinessException
	{
		List<CtpEnumBean> childList=new ArrayList<CtpEnumBean>();
		Map<Long, CtpEnumBean> allEnums=getAllEnums();
		for(CtpEnumBean metadata : allEnums.values()) {
			if(!isInTheSameAccount(metadata,accountId)){ 
				continue;
			}
			if(metadata.getEnumtype() != null && metadata.getEnumtype() == 1) {
				continue;
			}
			if(metadata.getEnumtype() != null && metadata.getEnumtype() == 3) {
				continue;
			}
			if(metadata.getParentId() != null && (metadata.getParentId().longValue() == (enumId.longValue()))) {
				childList.add(metadata);
			}
		}
		return childList;
	}

	/**
	 * Two null ids count as the same account, one null and one set do not, and two set ids must be
	 * equal. Example: owner 5 with accountId null gives false, owner null with accountId null
	 * gives true.
	 */
	private boolean isInTheSameAccount(CtpEnumBean metadata,Long accountId){
		if(metadata.getOrgAccountId()==null){
			if(accountId!=null){
				return false;
			}
		}else{
			if(accountId==null ){
				return false;
			}else{
				if(metadata.getOrgAccountId().longValue()!=accountId.longValue()){
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * 获取单位自定义枚举
	 * @param account_id 加载某个单位的自定义枚举
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public List<CtpEnumBean> getAllOrgCtpEnum(Long account_id) throws BusinessException {
		List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
		List<CtpEnumBean> all = getUserEnums();
		for(CtpEnumBean metadata : all) {
			if(metadata.getOrgAccountId() == null && account_id == null) {
				returnList.add(metadata);
			} else if(account_id != null && (metadata.getOrgAccountId()!=null && metadata.getOrgAccountId().longValue() == account_id.longValue())) {
				returnList.add(metadata);
			}
		}
		//对获取的单位自定义枚举排序
		Collections.sort(returnList, new EnumComparator());
		return returnList;
	}
	/**
	 * 获取全部的单位自定义枚举
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public List<CtpEnumBean> getAllOrgCtpEnum() throws BusinessException {
		// Every user-cache enum owned by some account, across all accounts; public enums are left
		// out.
		List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
		List<CtpEnumBean> all = getUserEnums();
		for(CtpEnumBean metadata : all) {
			if(metadata.getOrgAccountId() != null) {
				returnList.add(metadata);
			}
		}
		//对获取的单位自定义枚举排序
		Collections.sort(returnList, new EnumComparator());
		return returnList;
	}


	/**
	 * 判断指定id的枚举下是否还有子一级的枚举项
	 * @param 要判断的元数据枚举的id
	 * @return 是否存在子一级元素的标志，true为存在子一级元素，false不存在
	 */
	@Override
	public boolean hasMoreLevelEnumItem(Long enumId) throws BusinessException {
		//增加对传入id为null的判断，防止报错
		if(enumId==null || enumId==0){
			return false;
		}
		CtpEnumBean ctpEnum = getEnum(enumId);
		if(ctpEnum == null){
			return false;	
		}else if(hasMoreLevelEnumItemNew(ctpEnum)){
			return true;
		}
		return false;
	}

	@Override
	public boolean hasMoreLevelEnumItemNew(CtpEnumBean enumBean) throws BusinessException {
		List<CtpEnumItem>  items = enumBean.getItems();
		if(items != null && items.size() > 0){
			for(CtpEnumItem cei : items) {
				//增加对父节点id为null的判断
				if(cei != null && cei.getParentId() != null && cei.getParentId().longValue() != 0 && cei.getParentId().longValue()!=enumBean.getId()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断指定id的枚举项下是否还有子一级的枚举项
	 * @param 要判断的元数据枚举项的id
	 * @return 是否存在子一级元素的标志，true为存在子一级元素，false不存在
	 */
	@Override
	public boolean hasEnumItemChildren(Long itemId) throws BusinessException {
		List<CtpEnumItem> allItemList = getAllEnumItem();
		for (CtpEnumItem cei : allItemList) {
			if(cei.getParentId() != null && cei.getParentId().longValue() == itemId.longValue()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 根据id在自定义枚举和系统枚举中查找缓存中是否存在指定的元数据枚举
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public CtpEnumBean getEnum(Long id) throws BusinessException {
		Collection<CtpEnumBean> temp=getAllEnums().values();
		for(CtpEnumBean metadata : temp) {
			if(metadata.getId().longValue() == id.longValue()) {
				return metadata;
			}
		}
		return null;
	}

	@Override
	public void saveEnumItem(Long parentId, int parentType, CtpEnumItem item) throws BusinessException {
		CtpEnumBean ctpEnum = null;
		if(parentType == Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()) {
			// getCtpEnumItem returns a clone, so reading the parent here does not touch the cached
			// parent.
			CtpEnumItem parent = getCtpEnumItem(parentId);
			item.setRootId(parent.getRootId());
			//增加对父节点层级的null值判断
			item.setLevelNum(parent.getLevelNum()==null?1:parent.getLevelNum()+1);
			item.setParentId(parentId);
			item.setRefEnumid(parent.getRefEnumid());
			item.setOrgAccountId(parent.getOrgAccountId());
			ctpEnum = getEnum(parent.getRefEnumid());
		}
		if(parentType == Enums.EnumTreeNodeType.ENUMNODE.getKey()) {
			ctpEnum = getEnum(parentId);
			// Items directly under an enum are level 0 with rootId 0. parentId is forced to 0 only
			// when the description is null; otherwise the caller's parentId is kept.
			item.setRootId(0l);
			item.setLevelNum(0);
			if(item.getDescription() == null) {
				item.setParentId(0l);
			}			
			item.setRefEnumid(parentId);
			item.setOrgAccountId(ctpEnum.getOrgAccountId());
		}
		// The DAO write comes before any cache change, so if it throws the caches are left as they
		// were.
		this.newEnumItemDAO.saveOrUpdate(item);
		// Replaces the bean's entry with the same id, or appends the item when it is new.
		List<CtpEnumItem> items = updateEnumChildItemCache(ctpEnum, item);
		ctpEnum.setItems(items);
		//保存时获得的层级同最大层级作比较
        if((ctpEnum.getMaxDepth()!=null)&&(item.getLevelNum()!=null)&&(item.getLevelNum().intValue() > ctpEnum.getMaxDepth().intValue())){
            ctpEnum.setMaxDepth(item.getLevelNum());
        }
		ctpEnumItemCache.put(item.getId(), item);
		// Types other than 1 and 4 are put into userCtpEnumsCache.
		if(ctpEnum.getEnumtype() != null && ctpEnum.getEnumtype() == 1){
			this.sysEnumList.put(ctpEnum.getId(), ctpEnum);
		}else if(ctpEnum.getEnumtype() != null && ctpEnum.getEnumtype() == 4){
			this.userAccountImageCache.put(ctpEnum.getId(), ctpEnum);
		}else{
			this.userCtpEnumsCache.put(ctpEnum.getId(), ctpEnum);
		}
	}
	
	/**
	 * Builds a new list in the old order, with the entry whose id equals cei's swapped for cei.
	 * Example: [a(1), b(2)] with cei id 2 gives [a, cei]; with cei id 3 gives [a, b, cei]; a null
	 * list gives [cei]. When an id matched, cei itself is in the list, so the contains check finds
	 * it and does not append it again.
	 */
	private List<CtpEnumItem> updateEnumChildItemCache(CtpEnumBean ceb,CtpEnumItem cei){
		List<CtpEnumItem> returnList = new ArrayList<CtpEnumItem>();
		List<CtpEnumItem> list = ceb.getItems();
		if(list != null){
			for(CtpEnumItem ctpEnumItem : list){
				if(ctpEnumItem.getId().longValue() == cei.getId().longValue()){
					returnList.add(cei);
				}else{
					returnList.add(ctpEnumItem);
				}
				
			}
			if(!returnList.contains(cei)){
				returnList.add(cei);
			}
			return returnList;
		}else{
			returnList.add(cei);
			return returnList;
		}
	}

	@Override
	public void saveEnum(CtpEnum ctpEnum) throws BusinessException {
		CtpEnumBean oldCeb=getEnum(ctpEnum.getId());
		ctpEnum.setIfuse(oldCeb==null?"N":oldCeb.getIfuse());
		ctpEnum.setProgramCode(oldCeb==null?ctpEnum.getId().toString():oldCeb.getProgramCode());
		newEnumDAO.saveOrUpdate(ctpEnum);
		CtpEnumBean ceb = CtpEnumUtil.transCtpEnumToBean(ctpEnum);
		ceb.setItems(oldCeb==null?null:oldCeb.getItems());
		//新增或更新最大层级
		if((oldCeb!=null)&&(oldCeb.getMaxDepth()!=null)){
            // Example: cached max depth 2 gives the saved bean 2. A new enum, or an old one with
            // null depth, gets 0.
            ceb.setMaxDepth(oldCeb.getMaxDepth().intValue());
            
        }else{
            ceb.setMaxDepth(0);
        }
        
		// Same placement rules as init. A type 3 enum with category 1 goes to the image cache and
		// any type other than 1, 3, 4 and 5 goes to the user cache.
		if(ctpEnum.getEnumtype() == 1){
			this.sysEnumList.put(ctpEnum.getId(),ceb);
		}else if(ctpEnum.getEnumtype() == 4 || (ctpEnum.getEnumtype() == 3 && ctpEnum.getCategory() != null && ctpEnum.getCategory() == 1)){
			this.userAccountImageCache.put(ctpEnum.getId(),ceb);
	    }else if(ctpEnum.getEnumtype() == 5){
			this.businessSeeworkEnumCache.put(ctpEnum.getId(),ceb);
		}else {
			this.userCtpEnumsCache.put(ctpEnum.getId(), ceb);
		}
	}

	/**
	 * 获取所有的分类
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public List<CtpEnumBean> getAllEnumType() throws BusinessException {
		List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
		List<CtpEnumBean> list = getUserEnums();
		for(CtpEnumBean ceb : list) {
			if(ceb.getEnumtype() == 3) {
				returnList.add(ceb);
			}
		}
		return returnList;
	}

	@Override
	public void deleteEnum(Long id) throws BusinessException {
		CtpEnumBean ceb = getEnum(id);
		if(ceb != null){
			List<CtpEnumItem> list = ceb.getItems();
			// Item rows go before the enum row, and the item ids to drop from the cache come from
			// the list taken above.
			this.newEnumItemDAO.deleteByEnumId(id);
			this.newEnumDAO.delete(id);
			if((ceb.getEnumtype() != null && ceb.getEnumtype() == 4)){
				this.userAccountImageCache.remove(id);
			}else if (ceb.getEnumtype() != null && ceb.getEnumtype() == 5){
				this.businessSeeworkEnumCache.remove(id);
			} else {
					
				// For every type other than 4 and 5 the id is removed from both the user and image
				// caches, which also covers categories with category 1.
				this.userCtpEnumsCache.remove(id);
				this.userAccountImageCache.remove(id);
			}
			for(int i=0;list!=null&&i<list.size();i++){
				this.ctpEnumItemCache.remove(list.get(i).getId());
			}
		}
	}
	
	@Override
	public void updateEnumItemRef(Long enumId,Long itemId) throws BusinessException{
		CtpEnumItem cei = this.ctpEnumItemCache.get(itemId);
		CtpEnumBean ceb = getEnum(enumId);
		if(!"Y".equals(cei.getIfuse())){
			this.newEnumItemDAO.updateRefValue(itemId);
		}
		if(!"Y".equals(ceb.getIfuse())){
			this.newEnumDAO.updateReference(enumId);
		}
		cei.setIfuse("Y");
		ceb.setIfuse("Y");
		List<CtpEnumItem> items = updateEnumChildItemCache(ceb, cei);
		ceb.setItems(items);
		this.ctpEnumItemCache.put(cei.getId(), cei);
		if(ceb.getEnumtype() == 1){
			this.sysEnumList.put(ceb.getId(),ceb);
		}else if(ceb.getEnumtype() != null && ceb.getEnumtype() == 4){
			this.userAccountImageCache.put(ceb.getId(), ceb);
		}else {
			this.userCtpEnumsCache.put(ceb.getId(), ceb);
		}
	}
	
	@Override
	public void updateEnumItemRef(Long itemId) throws BusinessException {
		CtpEnumItem cei = this.ctpEnumItemCache.get(itemId);
		if(cei == null){
			return;
		}
		if(!"Y".equals(cei.getIfuse())){
			this.newEnumItemDAO.updateRefValue(itemId);
		}
		CtpEnumBean ceb = getEnum(cei.getRefEnumid());
		if(!"Y".equals(ceb.getIfuse())){
			this.newEnumDAO.updateReference(cei.getRefEnumid());
		}
		cei.setIfuse("Y");
		ceb.setIfuse("Y");
		List<CtpEnumItem> items = updateEnumChildItemCache(ceb, cei);
		ceb.setItems(items);
		this.ctpEnumItemCache.put(cei.getId(), cei);
		if(ceb.getEnumtype() == 1){
			this.sysEnumList.put(ceb.getId(),ceb);
		}else if(ceb.getEnumtype() != null && ceb.getEnumtype() == 4){
			this.userAccountImageCache.put(ceb.getId(), ceb);
		}else{
			this.userCtpEnumsCache.put(ceb.getId(), ceb);
		}
	}
	
	@Override
	public void updateEnumItemRef(Long itemId, String ifuse) throws BusinessException
	{
		CtpEnumItem cei = this.ctpEnumItemCache.get(itemId);
		if(cei == null){
			return;
		}
		this.newEnumItemDAO.updateRefValue(itemId);
		CtpEnumBean ceb = getEnum(cei.getRefEnumid());
		if(!ifuse.equals(ceb.getIfuse())) {
			this.newEnumDAO.updateReference(cei.getRefEnumid(), ifuse);
		}
		cei.setIfuse(ifuse);
		ceb.setIfuse(ifuse);
		List<CtpEnumItem> items = updateEnumChildItemCache(ceb, cei);
		ceb.setItems(items);
		this.ctpEnumItemCache.put(cei.getId(), cei);
		if(ceb.getEnumtype() == 1){
			this.sysEnumList.put(ceb.getId(),ceb);
		}else if(ceb.getEnumtype() != null && ceb.getEnumtype() == 4){
			this.userAccountImageCache.put(ceb.getId(), ceb);
		}else{
			this.userCtpEnumsCache.put(ceb.getId(), ceb);
		}
	}
	
	@Override
	public void updateEnumRef(Long enumId) throws BusinessException {
		CtpEnumBean ceb = getEnum(enumId);
		if(ceb != null){
			if(!"Y".equals(ceb.getIfuse())) {
				this.newEnumDAO.updateReference(enumId);
			}
			ceb.setIfuse("Y");
			if(ceb.getEnumtype() == 1){
				this.sysEnumList.put(ceb.getId(),ceb);
			}else if (ceb.getEnumtype() != null && ceb.getEnumtype() == 4){
                this.userAccountImageCache.put(ceb.getId(), ceb);
			}else{
				this.userCtpEnumsCache.put(ceb.getId(), ceb);
			}
		}
	}
	
	@Override
	public void updateEnumRef(Long enumId, String ifuse) throws BusinessException{
		CtpEnumBean ceb = getEnum(enumId);
		if(ceb != null && !ceb.getIfuse().equals(ifuse))
		{
			this.newEnumDAO.updateReference(enumId, ifuse);
			ceb.setIfuse(ifuse);
			if(ceb.getEnumtype() == 1)
			{
				this.sysEnumList.put(ceb.getId(),ceb);
			}
			else if(ceb.getEnumtype() != null && ceb.getEnumtype() == 4)
			{
				this.userAccountImageCache.put(ceb.getId(), ceb);
			}
			else
			{
				this.userCtpEnumsCache.put(ceb.getId(), ceb);
			}
		}
	}

	@Override
	public CtpEnumItem getCtpEnumItem(Long id) throws BusinessException {
		CtpEnumItem cei = this.ctpEnumItemCache.get(id);
		CtpEnumItem newCei=null;
		if(cei!=null){
			newCei = CtpEnumUtil.cloneEnumItem(cei);
			newCei.setShowvalue(getShowValue(cei));
		}
		return newCei;
	}
	@Override
	public CtpEnumItem getCacheEnumItem(Long id) throws BusinessException {
		// Unlike getCtpEnumItem(Long), this returns the cached object itself, with the raw show
		// value.
		CtpEnumItem cei = this.ctpEnumItemCache.get(id);
		return cei;
	}
	

	@Override
	public CtpEnumItem getItemByEnumId(Long id, String showValue) throws BusinessException {
		if(showValue == null){return null;}
		CtpEnumItem returnValue = null;
		
		CtpEnumBean ceb = getEnum(id);
		List<CtpEnumItem> list = ceb.getItems();
		if(list != null)
		{
			for(CtpEnumItem cei : list)
			{
				String tempShowValue=getShowValue(cei);
				if(showValue.equals(tempShowValue))
				{
					returnValue =  cei;
					break;
				}
			}
		}
		return returnValue;
	}
	
	@Override
	public CtpEnumItem getItemByEnumIdAndLevel(Long id, String showValue, int level) throws BusinessException {
		if(showValue == null){return null;}
		CtpEnumItem returnValue = null;
		
		CtpEnumBean ceb = getEnum(id);
		List<CtpEnumItem> list = ceb.getItems();
		if(list != null)
		{
			for(CtpEnumItem cei : list)
			{ 
				String tempshowvalue=getShowValue(cei);
				if(showValue.equals(tempshowvalue) && level == cei.getLevelNum())
				{
					returnValue =  cei;
					break;
				}
			}
		}
		return returnValue;
	}
	

	@Override
	public void deleteEnumItem(Long enumItemId) throws BusinessException {
		// The cached items and the bean's list lose the item. maxDepth is then reset to 0 and
		// raised to the highest remaining level; for example remaining levels 0, 1 and 2 give 2.
		// If no items remain, maxDepth keeps its old value.
		CtpEnumItem cei = getCtpEnumItem(enumItemId);
		CtpEnumBean ceb = getEnum(cei.getRefEnumid());
		this.newEnumItemDAO.delete(enumItemId);
		ceb.getItems().remove(cei);
		this.ctpEnumItemCache.remove(enumItemId);
		//从缓存中删除该项后，取出该枚举下最新的最大层级
		if((ceb.getItems()!=null)&&(ceb.getItems().size()>0)){
            ceb.setMaxDepth(0);
            for(CtpEnumItem ceiSub:ceb.getItems()){
                if((ceiSub.getLevelNum()!=null)&&(ceiSub.getLevelNum().intValue()>ceb.getMaxDepth().intValue())){
                    ceb.setMaxDepth(ceiSub.getLevelNum());
                }
            }
            
        }
	}

	@Override
	public List<CtpEnumItem> getEmumItemByEmumId(Long id) throws BusinessException
	{
		List<CtpEnumItem> list = new ArrayList<CtpEnumItem>();
		for(CtpEnumItem cei : getAllEnumItem())
		{
			if(cei.getRefEnumid() != null && id != null && cei.getRefEnumid().longValue() == id.longValue())
			{
				CtpEnumItem newCei = CtpEnumUtil.cloneEnumItem(cei);
				if((newCei.getI18n()!=null)&&(newCei.getI18n().intValue() == 1)){
					newCei.setShowvalue(getShowValue(cei));
				}
				
				list.add(newCei);
			}
		}
		Collections.sort(list, new EnumItemComparator());
		return list;
	}
	
	@Override
	public List<CtpEnumItem> getEnumItemByProCode(EnumNameEnum name) throws BusinessException{
		List<CtpEnumBean> cebList=new ArrayList<CtpEnumBean>(getAllEnums().values());
		CtpEnumBean result= null;
		for(CtpEnumBean ceb: cebList){
			if(name.name().equals(ceb.getProgramCode())){
				result=ceb;
				break;
			}
		}
		List<CtpEnumItem> listItem = (result!=null?result.getItems():null);
		List<CtpEnumItem> resultItems = new ArrayList<CtpEnumItem>();
		if (listItem != null) {
			for (CtpEnumItem cei : listItem) {
				CtpEnumItem newCei = CtpEnumUtil.cloneEnumItem(cei);
				newCei.setShowvalue(getShowValue(cei));
				resultItems.add(newCei);
			}
			return resultItems;
		}else {
			return resultItems;
		}

	}

	@Override
	public List<CtpEnumItem> getEnumItemByRootId(List<Long> ids) throws BusinessException {
		List<CtpEnumItem> returnList = new ArrayList<CtpEnumItem>();
		List<CtpEnumItem> itemList = new ArrayList<CtpEnumItem>(this.ctpEnumItemCache.values());
		for(CtpEnumItem ctpEnumItem : itemList){
			if((ctpEnumItem.getParentId() != null && ids.contains(ctpEnumItem.getParentId())) 
			|| ((ctpEnumItem.getParentId() == null || ctpEnumItem.getParentId().longValue() == 0) && ids.contains(ctpEnumItem.getRefEnumid())) ){
				returnList.add(ctpEnumItem);
			}
		}
		//对获取的枚举项排序
		Collections.sort(returnList, new EnumItemComparator());
		return returnList;
	}

	@Override
	public boolean checkName(Long currentId, String name, Long parentId, int parentType, int tabType, int nodeType) throws BusinessException {
		List<CtpEnumBean> list = null;
		List<CtpEnumItem> list2 = null;
		name = name == null ? "" : name.trim();
		boolean isExis = false;

		//检验枚举项名称是否可用
		if(nodeType == Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()){
			
			// Under an enum the siblings are its items whose parentId is 0; under an item they are
			// its direct children. Both compare against the raw show value.
			if(parentType == Enums.EnumTreeNodeType.ENUMNODE.getKey()) {
				List<CtpEnumItem> newList = getEnum(parentId).getItems();
				if(newList != null) {
					list2 = new ArrayList<CtpEnumItem>();
					for(CtpEnumItem cei : newList) {
						if(cei.getParentId().longValue() == 0) {
							list2.add(cei);
						}
					}
				}
			} else {
				List<Long> ids = new ArrayList<Long>();
				ids.add(parentId);
				list2 = getEnumItemByRootId(ids);
			}
			list = null;
			for(int i=0; list2!=null&&i<list2.size(); i++) {
				//编辑时，当前项自身的ID不做为重名判断
				if(currentId == null || currentId.longValue() != list2.get(i).getId().longValue()){
					if(name.equals(list2.get(i).getShowvalue())) {
						isExis = true;
						break;
					}
				}
			}
		} else {
			if(tabType == 5) {
				// A tabType of 5 compares against the image cache, any other tab against the user
				// cache.
				list = new ArrayList<CtpEnumBean>(userAccountImageCache.toMap().values());
			} else {
				list = getUserEnums();
			}
			// The current user's login account decides what counts as "the same account" on the
			// org tab; AppContext must have a current user.
			User user=AppContext.getCurrentUser();
			Long accountId=user.getLoginAccount();
			for(int i=0; list!=null && i<list.size(); i++)
			{
				CtpEnumBean ceb = list.get(i);
				if(currentId == null || currentId.longValue() != ceb.getId().longValue())
				{
					//枚举分类与枚举分别按所在页签验证是否重名
					if(nodeType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey())
					{
						// Categories are checked only against categories (type 3): on the org tab
						// within the login account, on the public tab among unowned ones, and on
						// the image tab among those with category 1. Example: org tab, user in
						// account 9, an existing category "A" of account 9 makes "A" taken.
						if (tabType == Enums.EnumTabType.ORGENUM.getKey()
								&& name.equals(ceb.getEnumname())
								&& ceb.getOrgAccountId() != null
								&& ceb.getOrgAccountId().longValue() == accountId
										.longValue()
								&& ceb.getEnumtype().intValue() == 3)
						{
							isExis = true;
							break;
						}
						else if(tabType == Enums.EnumTabType.PUBLICENUM.getKey()
								&& name.equals(ceb.getEnumname()) 
								&&	ceb.getOrgAccountId() == null
										&& ceb.getEnumtype().intValue() == 3)
						{
							isExis = true;
							break;
						}
						else if(tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey()
								&& name.equals(ceb.getEnumname()) 
								&&	ceb.getEnumtype().intValue() == 3
								&& ceb.getCategory().intValue() == 1)
						{
							isExis = true;
							break;
						}
					}
					else
					{
						// Enums are checked only against non-categories, scoped by tab as for
						// categories; on the image tab an enum clashes only with enums whose
						// category is not 1.
						if(tabType == Enums.EnumTabType.ORGENUM.getKey() && name.equals(ceb.getEnumname()) 
								&&	ceb.getOrgAccountId() != null && ceb.getOrgAccountId().longValue() == accountId && ceb.getEnumtype().intValue() != 3)
						{
							isExis = true;
							break;
						}
						else if(tabType == Enums.EnumTabType.PUBLICENUM.getKey() && name.equals(ceb.getEnumname()) 
								&&	ceb.getOrgAccountId() == null && ceb.getEnumtype().intValue() != 3)
						{
							isExis = true;
							break;
						}
						else if(tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey() && name.equals(ceb.getEnumname()) 
								&&	ceb.getEnumtype().intValue() != 3 && ceb.getCategory().intValue() != 1)
						{
							isExis = true;
							break;
						}
					}
				}
			}
		}

		return isExis;
	}

	@Override
	public List<Map<String, Object>> getEnumListTree(Map<String, String> map) throws BusinessException {
		List<Map<String, Object>> wapperMapList = new ArrayList<Map<String, Object>>();
		Long accountId = null;
		Map<String, Object> root = null;

		int enumType =  map.get("enumType") == null ? 0 : Integer.valueOf(map.get("enumType"));
		int roleType =  map.get("roleType") == null ? 0 : Integer.valueOf(map.get("roleType"));
		long treeId = map.get("id") == null ? 0 : Long.parseLong(map.get("id"));
		String enumCondi = map.get("enumName") == null ? "" : map.get("enumName").toString();
		String itemCondi = map.get("itemName") == null ? "" : map.get("itemName").toString();

		boolean is4Search = false;
		if(!"".equals(enumCondi) || !"".equals(itemCondi)) {
			is4Search = true;
		}

		// The system tab is a flat list built on first load only, so expanding any node returns
		// null.
		if(enumType == Enums.EnumTabType.SYSTEMENUM.getKey()) {
			if(treeId != 0) {
				return null;
			}
			root = new HashMap<String, Object>();
			root.put("id", -1);
			root.put("iconSkin", "enumerationClassification");
			root.put("name", ResourceUtil.getStringByParams("metadata.manager.system"));
			wapperMapList.add(root);

			wapperMapList.addAll(getSysEnumTree(root));
		} else if(enumType == Enums.EnumTabType.PUBLICENUM.getKey()) {
			root = new HashMap<String, Object>();
			root.put("id", -1);
			root.put("iconSkin", "enumerationClassification");
			root.put("name", ResourceUtil.getStringByParams("metadata.manager.public"));
			if(treeId == 0) {
				wapperMapList.add(root);
			}

			if(is4Search && treeId != 0) {
				return null;
			}

			if(is4Search && treeId == 0) {
				wapperMapList.addAll(getOrgEnumTree(accountId, root,map,false));
			} else {
				wapperMapList.addAll(getOrgAsyncTree(accountId, root,map));
			}
		} else if(enumType == Enums.EnumTabType.UNITIMAGEENUM.getKey()) {
			root = new HashMap<String, Object>();
			root.put("id", -1);
			root.put("iconSkin", "enumerationClassification");
			root.put("name", ResourceUtil.getStringByParams("metadata.unitImageEnum.tab.label"));
			if(treeId == 0) {
				wapperMapList.add(root);
			}

			if(is4Search && treeId != 0) {
				return null;
			}

			// The image tab is scoped to the current user's login account.
			User user = AppContext.getCurrentUser();
			accountId = user.getLoginAccount();
			if(is4Search && treeId == 0) {
				wapperMapList.addAll(getOrgEnumTree(accountId, root,map,false));
			} else {
				wapperMapList.addAll(getOrgAsyncTree(accountId, root,map));
			}
		} else if(enumType == Enums.EnumTabType.ORGENUM.getKey()) {
			root = new HashMap<String, Object>();
			root.put("id", -1);
			root.put("iconSkin", "enumerationClassification");
			root.put("name", ResourceUtil.getStringByParams("metadata.manager.account"));
			if(treeId == 0) {
				wapperMapList.add(root);
			}
			// A system admin picks the account through orgId; without it only the root node comes
			// back. An org admin uses their login account, and roleType -1 passes -1, which the
			// tree builders read as every account.
			if(roleType == Enums.EnumAdminRoleType.SYSTEMADMINENUM.getKey()) {
				if(map.get("orgId") == null) {
					return wapperMapList;
				}

				accountId = Long.parseLong(map.get("orgId"));

				if(is4Search && treeId != 0) {
					return null;
				}

				if(is4Search && treeId == 0) {
					wapperMapList.addAll(getOrgEnumTree(accountId, root,map,false));
				} else {
					wapperMapList.addAll(getOrgAsyncTree(accountId, root,map));
				}
			} else if(roleType == Enums.EnumAdminRoleType.ORGADMINENUM.getKey()) {
				User user = AppContext.getCurrentUser();
				accountId = user.getLoginAccount();

				if(is4Search && treeId != 0) {
					return null;
				}

				if(is4Search && treeId == 0) {
					wapperMapList.addAll(getOrgEnumTree(accountId, root,map,false));
				} else {
					wapperMapList.addAll(getOrgAsyncTree(accountId, root,map));
				}
			} else if(roleType == -1) {
				if(is4Search && treeId != 0) {
					return null;
				}

				if(is4Search && treeId == 0) {
					wapperMapList.addAll(getOrgEnumTree(-1l, root,map,false));
				} else {
					wapperMapList.addAll(getOrgAsyncTree(-1l, root,map));
				}
			}
		}
		return wapperMapList;
	}

	/**
	 * Returns the children of one node for lazy loading. The node's kind comes from treeId: an id
	 * that is not a cached enum is taken as an item, type 3 as a category, anything else as an
	 * enum, and -1 or 0 as the root.
	 */
	private List<Map<String, Object>> getOrgAsyncTree(Long accountId, Map<String, Object> root, Map<String, String> map) throws BusinessException {
		List<Map<String, Object>> wapperMapList = new ArrayList<Map<String, Object>>();
		long treeId = map.get("id") == null ? 0 : Long.parseLong(map.get("id"));
		CtpEnumBean currentCeb = this.getEnum(treeId);
		int type = currentCeb == null ? Enums.EnumTreeNodeType.ENUMITEMNODE.getKey() : (currentCeb.getEnumtype().intValue() ==3 ? Enums.EnumTreeNodeType.CATEGORYNODE.getKey() : Enums.EnumTreeNodeType.ENUMNODE.getKey());
		// 点击根节点
		if( treeId == -1 || treeId == 0){
			type = -1;
		}

		List<CtpEnumBean> list = new ArrayList<CtpEnumBean>();

		int enumType =  map.get("enumType") == null ? 0 : Integer.valueOf(map.get("enumType"));
		if(enumType == Enums.EnumTabType.UNITIMAGEENUM.getKey()) {
			// An accountId of -1 means all accounts; otherwise the list is scoped to accountId,
			// where null selects the public enums.
			list = (accountId != null && accountId.longValue() == -1) ? getUserImageEnums() : getUserImageEnums(accountId);
		} else {
			list = (accountId != null && accountId.longValue() == -1) ? getAllOrgCtpEnum() : getAllOrgCtpEnum(accountId);
		}
		Map<String, Object> wapperMap = null;

		if(type == -1 || type == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()){
			/** 构造每一个节点数据 */
			for(CtpEnumBean ctpEnumBean : list) {
				wapperMap = new HashMap<String, Object>();
				//构造当前的枚举分类下
				if((treeId == -1 || treeId == 0) ? !(ctpEnumBean.getParentId() == null || ctpEnumBean.getParentId() == 0) : !((ctpEnumBean.getParentId()!=null)&&(ctpEnumBean.getParentId() == null || ctpEnumBean.getParentId().longValue() == treeId))) {
					continue;
				}
				//构造每一条的枚举
				Object parentObj = ctpEnumBean.getParentId() != null && ctpEnumBean.getParentId() != 0 ? ctpEnumBean.getParentId() : root.get("id");
				int nodeType = ctpEnumBean.getEnumtype() == 3 ? Enums.EnumTreeNodeType.CATEGORYNODE.getKey() : Enums.EnumTreeNodeType.ENUMNODE.getKey();
				if(nodeType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()) {
					wapperMap.put("iconSkin", "enumerationClassification");
				} else {
					wapperMap.put("iconSkin", "enumerateType");
				}
				wapperMap.put("id", ctpEnumBean.getId());
				wapperMap.put("pId", parentObj);
				wapperMap.put("name", (ctpEnumBean.getEnumname() == null) ? "" : ctpEnumBean.getEnumname());
				wapperMap.put("type", nodeType);
				wapperMap.put("accountId", ctpEnumBean.getOrgAccountId());
				// hasmorelevel and maxlevel let the client know whether the enum's items nest
				// below level 0 and how deep they go; a null depth is sent as "0".
				wapperMap.put("hasmorelevel", hasMoreLevelEnumItemNew(ctpEnumBean) );
				wapperMap.put("maxlevel", ctpEnumBean.getMaxDepth()==null?"0":ctpEnumBean.getMaxDepth());
				wapperMap.put("hasChildren",hasEnumChildren(ctpEnumBean.getId()));
				wapperMapList.add(wapperMap);
			}
		} else if(type != -1 && type == Enums.EnumTreeNodeType.ENUMNODE.getKey()) {
			// Expanding an enum shows only its first-level items; deeper items load when an item
			// is expanded.
			List<CtpEnumItem> allItemList = getCtpEnumItem(treeId, 0);					
			
			/** 构造每一个节点数据 */
			for(CtpEnumItem ctpEnumItem : allItemList) {
				wapperMap = new HashMap<String, Object>();
				//构造当前枚举项的父节点
				Object parentObj = ctpEnumItem.getParentId() != null && ctpEnumItem.getParentId() != 0 ? ctpEnumItem.getParentId() : ctpEnumItem.getRefEnumid();
				//构造枚举项基本信息
				wapperMap.put("id", ctpEnumItem.getId());
				wapperMap.put("pId", parentObj);
				wapperMap.put("iconSkin", "enumerateType");
				wapperMap.put("name", ctpEnumItem.getShowvalue());
				wapperMap.put("type", Enums.EnumTreeNodeType.ENUMITEMNODE.getKey());
				wapperMap.put("hasChildren",hasEnumItemChildren(ctpEnumItem.getId()));
				wapperMapList.add(wapperMap);
			}
		} else if(type != -1 &&type == Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()) {
			List<Long> ids = new ArrayList<Long>();
			ids.add(treeId);
			// Expanding an item lists its direct children through getEnumItemByRootId.
			List<CtpEnumItem> allItemList = getEnumItemByRootId(ids);
			/** 构造每一个节点数据 */
			for(CtpEnumItem ctpEnumItem : allItemList) {
				wapperMap = new HashMap<String, Object>();
				//构造当前枚举项的父节点
				Object parentObj = ctpEnumItem.getParentId() != null && ctpEnumItem.getParentId() != 0 ? ctpEnumItem.getParentId() : ctpEnumItem.getRefEnumid();
				//构造枚举项基本信息
				wapperMap.put("id", ctpEnumItem.getId());
				wapperMap.put("pId", parentObj);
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
	 * 构造‘系统’枚举树节点数据
	 */
	private List<Map<String, Object>> getSysEnumTree(Map<String, Object> root) throws BusinessException {
		// System enums are sorted first; any with isEdit false are left out.
		List<Map<String, Object>> wapperMapList = new ArrayList<Map<String, Object>>();
		List<CtpEnumBean> cebList = getSysEnums();
		//对获取的系统枚举进行排序
		Collections.sort(cebList, new EnumComparator());
		// The flag string is parsed by Boolean.valueOf, so only "true" in any case counts; when it
		// is set, the fixed id list below is hidden here and in enumTableList.
		boolean edoc_notShow=Boolean.valueOf(Functions.getSysFlag("edoc_notShow").toString());
		Map<String, Object> wapperMap = null;
		for(CtpEnumBean ceb : cebList) {
			if(!ceb.isEdit()){
				continue;
			}
			if(edoc_notShow){
				if(ceb.getId().equals(1601L)||ceb.getId().equals(406L)||ceb.getId().equals(402L)||ceb.getId().equals(403L)||ceb.getId().equals(404L)
						||ceb.getId().equals(405L)||ceb.getId().equals(411L)||ceb.getId().equals(320L)||ceb.getId().equals(401L)
						){
					continue;
				}

			}

			wapperMap = new HashMap<String, Object>();
			wapperMap.put("id", ceb.getId());
			wapperMap.put("iconSkin", "enumerateType");
			wapperMap.put("pId", root.get("id"));
			// getEnumName gives the localized name when the enum is marked i18n 1.
			String enumName = getEnumName(ceb);
			wapperMap.put("name", enumName);
			wapperMap.put("type", Enums.EnumTreeNodeType.ENUMNODE.getKey());
			wapperMapList.add(wapperMap);
		}
		return wapperMapList;
	}

	/**
	 * 构造‘单位自定义’枚举树节点数据
	 */
	private List<Map<String, Object>> getOrgEnumTree(Long accountId, Map<String, Object> root, Map<String, String> map,boolean isBind) throws BusinessException {
		List<Map<String, Object>> wapperMapList = new ArrayList<Map<String, Object>>();
		List<CtpEnumBean> list = new ArrayList<CtpEnumBean>();
		boolean isShowParentEnum = true;
		// A rootEnumId limits the tree to that one enum and stops the item filter from pulling in
		// its parent category.
		if(Strings.isNotBlank(map.get("rootEnumId"))){      //只加载传入的顶级枚举
			Long rootEnumId = Long.parseLong(map.get("rootEnumId"));
			list.add(this.getEnum(rootEnumId));
			isShowParentEnum=false;
		}else{
			int enumType =  map.get("enumType") == null ? 0 : Integer.valueOf(map.get("enumType"));
			if(enumType == Enums.EnumTabType.UNITIMAGEENUM.getKey()) {
				list = (accountId != null && accountId.longValue() == -1) ? getUserImageEnums() : getUserImageEnums(accountId);
			} else {
				list = (accountId != null && accountId.longValue() == -1) ? getAllOrgCtpEnum() : getAllOrgCtpEnum(accountId);
			}
		}
		List<CtpEnumItem> allItemList = new ArrayList<CtpEnumItem>();
		List<CtpEnumItem> itemList = null;
		Map<String, Object> wapperMap = null;
		String enumCondi = "";
		String itemCondi = "";
		if(map != null) {
			enumCondi = map.get("enumName") == null ? "" : map.get("enumName").toString();
			itemCondi = map.get("itemName") == null ? "" : map.get("itemName").toString();
			// The enum name filter wins: when both filters are given, enums are filtered by name
			// only, yet the item list below is still filtered by item name.
			if(!"".equals(enumCondi)) {
				list = getEnumListByFilter(list, enumCondi);
			} else if(!"".equals(itemCondi)) {
				list = getEnumListByItemFilter(list, itemCondi,isShowParentEnum);
			}
		}
		Collections.sort(list, new EnumComparator());
		/** 构造每一个节点数据 */
		for(CtpEnumBean ctpEnumBean : list) {
			//枚举的状态
			if(ctpEnumBean!=null && ctpEnumBean.getEnumstate()!=3){
				wapperMap = new HashMap<String, Object>();
				//构造父节点数据
				Object parentObj = ctpEnumBean.getParentId() != null && ctpEnumBean.getParentId() != 0 ? ctpEnumBean.getParentId() : root.get("id");
				int nodeType = ctpEnumBean.getEnumtype() == 3 ? Enums.EnumTreeNodeType.CATEGORYNODE.getKey() : Enums.EnumTreeNodeType.ENUMNODE.getKey();
				if(nodeType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()) {
					wapperMap.put("iconSkin", "enumerationClassification");
				} else {
					// 绑定时不显示没有子节点的枚举
					if(isBind&&!hasEnumChildren(ctpEnumBean.getId())){
						continue;
					}
					wapperMap.put("iconSkin", "enumerateType");
				}
				wapperMap.put("id", ctpEnumBean.getId());
				wapperMap.put("pId", parentObj);
				wapperMap.put("name", (ctpEnumBean.getEnumname() == null) ? "" : ctpEnumBean.getEnumname());
				wapperMap.put("type", nodeType);
				wapperMap.put("enumType", ctpEnumBean.getEnumtype());
				wapperMap.put("accountId", ctpEnumBean.getOrgAccountId());
				wapperMap.put("hasmorelevel", hasMoreLevelEnumItemNew(ctpEnumBean) );
				wapperMap.put("maxlevel", ctpEnumBean.getMaxDepth()==null?"0":ctpEnumBean.getMaxDepth());
				wapperMapList.add(wapperMap);
				/** 添加该节点下的所有枚举项数据  */
				itemList =ctpEnumBean.getItems();
				if(itemList != null) {
					allItemList.addAll(itemList);
				}
			}
		}
		if(!"".equals(itemCondi)) {
			// Keeps matching items plus all their ancestors, so every match keeps its path up to
			// its enum.
			allItemList = getItemListByFilter(allItemList, itemCondi);
		}

		if(!isBind){
			Collections.sort(allItemList, new EnumItemComparator());
			for(CtpEnumItem ctpEnumItem : allItemList) {
				int levelNum =ctpEnumItem.getLevelNum();
				// An enumLevel parameter drops items deeper than that level; for example enumLevel
				// 1 keeps levels 0 and 1.
				if(Strings.isNotBlank(map.get("enumLevel"))){
					int enumLevel = Integer.valueOf(map.get("enumLevel"));
					if(levelNum>enumLevel){
						continue;
					}
				}
				wapperMap = new HashMap<String, Object>();
				//构造树节点的父节点
				Object parentObj = ctpEnumItem.getParentId() != null && ctpEnumItem.getParentId() != 0 ? ctpEnumItem.getParentId() : ctpEnumItem.getRefEnumid();
				//构造树节点基本信息
				wapperMap.put("id", ctpEnumItem.getId());
				wapperMap.put("pId", parentObj);
				wapperMap.put("iconSkin", "enumerateType");
				wapperMap.put("name", ctpEnumItem.getShowvalue());
				wapperMap.put("type", Enums.EnumTreeNodeType.ENUMITEMNODE.getKey());
				wapperMap.put("levelNum", levelNum);
				wapperMapList.add(wapperMap);
			}
			return wapperMapList;
		}

		return wapperMapList;
	}

	@Override
	public List<CtpEnumBean> getEnumListByFilter(List<CtpEnumBean> list, String condition) throws BusinessException {
		List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
		Set<Long> parentIdSet = new HashSet<Long>();
		for(CtpEnumBean ceb : list) {
			if(ceb.getEnumtype() != null && ceb.getEnumname().contains(condition)) {
				returnList.add(ceb);
				Long parentId = ceb.getParentId();
				if(parentId != 0) {
					parentIdSet.add(parentId);
				}
			}
		}
		for(Long id : parentIdSet) {
			returnList.add(getEnum(id));
		}
		return returnList;
	}

	@Override
	public List<CtpEnumBean> getEnumListByItemFilter(List<CtpEnumBean> list, String condition, boolean isShowParentEnum) throws BusinessException {
		List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
		Set<Long> parentIdSet = new HashSet<Long>();
		l1:for(CtpEnumBean ceb : list) {
			if(ceb.getEnumtype() != null) {
				List<CtpEnumItem> itemList = ceb.getItems();
				if(itemList != null) {
					for(CtpEnumItem cei : itemList) {
						if (cei.getShowvalue().contains(condition)) {
							returnList.add(ceb);
							if(isShowParentEnum){
								Long parentId = ceb.getParentId();
								if(parentId != 0) {
									parentIdSet.add(parentId);
								}
							}
							continue l1;
						}
					}
				}
			}
		}
		for(Long id : parentIdSet) {
			returnList.add(getEnum(id));
		}
		return returnList;
	}

	@Override
	public List<CtpEnumItem> getItemListByFilter(List<CtpEnumItem> list, String condition) throws BusinessException {
		// Matches are keyed by id so an item appears once; top-level matches (parent 0) add no
		// ancestor.
		Map<Long, CtpEnumItem> enumItemsMap = new HashMap<Long, CtpEnumItem>();
		Set<Long> parentIdSet = new HashSet<Long>();
		for(CtpEnumItem cei : list) {
			if (cei.getShowvalue().contains(condition)) {
				enumItemsMap.put(cei.getId(), cei);
				Long parentId = cei.getParentId();
				if(parentId != 0) {
					parentIdSet.add(parentId);
				}
			}
		}
		getAllParentEnumItem(parentIdSet,enumItemsMap);

		return new ArrayList<CtpEnumItem>(enumItemsMap.values());
	}

	/**
	 * Climbs one level per call: each id not yet in the map is fetched and its parent queued for
	 * the next round, so shared ancestors are fetched only once. The climb stops when a round
	 * queues nothing, or at an id with no cached item, such as 0. Ancestors added here are clones
	 * with localized show values.
	 */
	private void getAllParentEnumItem(Set<Long> ids,Map<Long, CtpEnumItem> enumItemsMap) throws BusinessException{
		if(ids == null || ids.size() == 0){
			return;
		}
		Set<Long> itemParentIdSet = new HashSet<Long>();
		for(Long itemId : ids){
			if (enumItemsMap.get(itemId)==null) {
				CtpEnumItem item = getCtpEnumItem(itemId);
				if(item!=null) {
					enumItemsMap.put(itemId, item);
					Long itemParentId = item.getParentId();
					if(itemParentId!=null) {
						itemParentIdSet.add(itemParentId);
					}
				}
			}
		}
		getAllParentEnumItem(itemParentIdSet,enumItemsMap);
		return;

	}

	@Override
	public FlipInfo enumTableList(FlipInfo fi, Map<String, Object> params) throws BusinessException {
		int enumType = params.get("enumType") == null ? 0 : Integer.valueOf(params.get("enumType").toString());
		Long enumId = params.get("enumId") == null ? 0 : Long.valueOf(params.get("enumId").toString());
		Long accountId = params.get("accountId") == null ? null : Long.valueOf(params.get("accountId").toString());
		String sysSearchValue = params.get("searchValue") == null ? null : params.get("searchValue").toString();
		String productId=SystemProperties.getInstance().getProperty("system.ProductId");
		List<CtpEnumBean> list = new ArrayList<CtpEnumBean>();
		//构造枚举表格数据
		if(enumType == Enums.EnumTabType.SYSTEMENUM.getKey()) {
			List<CtpEnumBean> newList = getSysEnums();
			for(CtpEnumBean ceb : newList) {
				if(!ceb.isEdit()){
					continue;
				}
				if(sysSearchValue != null && !"".equals(sysSearchValue)) {
					String enumName = getEnumName(ceb);
					// The system tab searches the localized name by substring.
					if(enumName != null && enumName.indexOf(sysSearchValue) > -1) {
						list.add(ceb);
					}
				} else {
					list.add(ceb);
				}
			}
		} else if(enumType == Enums.EnumTabType.PUBLICENUM.getKey()) {
			list.addAll(getAllRootEnums(enumId,null));
		} else if(enumType == Enums.EnumTabType.UNITIMAGEENUM.getKey()) {
			User user = AppContext.getCurrentUser();
			// The image tab passes the user's getAccountId, not the login account used elsewhere,
			// and drops categories.
			List<CtpEnumBean> temp= getAllRootImageEnums(enumId,user.getAccountId());
			if(temp!=null && !temp.isEmpty()){
				for(CtpEnumBean enumb:temp){
					if(enumb.getEnumtype()!=null && enumb.getEnumtype()!=3){
						list.add(enumb);
					}
				}
			}
		} else if(enumType == Enums.EnumTabType.ORGENUM.getKey()) {
			User user=AppContext.getCurrentUser();
			List<CtpEnumBean> results=null;
			// The system property picks the scope for a system admin: with "1" every account's org
			// enums, whatever enumId is; with "2" only the children of enumId in the given
			// account, and nothing when no account is given. Other users default to their login
			// account.
			if(user.isSystemAdmin() && "1".equals(productId)){
				results = getAllOrgCtpEnum();
			}else if(user.isSystemAdmin() && "2".equals(productId)){
				if(accountId!=null ){
					results = getAllRootEnums(enumId,accountId);
				}
			}else{
				if(accountId==null){
					accountId=user.getLoginAccount();
				}
				results = getAllRootEnums(enumId,accountId);
			}
			if(results!=null){
				List<CtpEnumBean> enumsNotImage=new ArrayList<CtpEnumBean>(results.size());
				for(CtpEnumBean enumb:results){
					// Image enums (type 4) are left off the org tab.
					if(enumb.getEnumtype()!=4){
						enumsNotImage.add(enumb);
					}
				}
				list.addAll(enumsNotImage);
			}
		}
		//对枚举进行排序
		Collections.sort(list, new EnumComparator());
		//截取需要当前分页的数据
		List<CtpEnumBean> newList = new ArrayList<CtpEnumBean>();
		for(int i=0; i<list.size(); i++){
			// Keeps indices from (page-1)*size up to page*size - 1; for example page 2 with size
			// 20 keeps indices 20 to 39.
			if(i >= (fi.getPage() - 1) * fi.getSize() && i < fi.getPage() * fi.getSize()){
				CtpEnumBean ceb = list.get(i);
				//克隆一份数据，故后续做修正不影响内存里的数据。否则加载的时候会有缓存在里面。
				CtpEnumBean newCeb = CtpEnumUtil.cloneEnumBean(ceb);
				//enumName的名称，ifuse的初始状态，需要返回给页面時，做进一步修正。
				newCeb.setIfuse("Y".equals(newCeb.getIfuse()) ? ResourceUtil.getStringByParams("picture.move.lable.true") : ResourceUtil.getStringByParams("picture.move.lable.false"));
				String enumName = getEnumName(ceb);
				newCeb.setEnumname(enumName); //克隆的数据修改，不影响原cache数据。
				newList.add(newCeb);
			}
		}

		boolean edoc_notShow=Boolean.valueOf(Functions.getSysFlag("edoc_notShow").toString());
		List<CtpEnumBean> tempList=new ArrayList<CtpEnumBean>();
		tempList.addAll(newList);
		for(CtpEnumBean ceb : tempList){
			if(edoc_notShow && (ceb.getId().equals(1601L)||ceb.getId().equals(406L)||ceb.getId().equals(402L)||ceb.getId().equals(403L)||ceb.getId().equals(404L)
					||ceb.getId().equals(405L)||ceb.getId().equals(411L)||ceb.getId().equals(320L) || ceb.getId().equals(401L))
					){
				// Hidden ids are removed after paging while the total below counts the list before
				// removal, so such a page can hold fewer rows than its size.
				newList.remove(ceb);
			}
		}
		fi.setData(newList);
		fi.setTotal(list.size());
		return fi;
	}

	@Override
	public FlipInfo enumItemTableList(FlipInfo fi, Map<String, Object> params) throws BusinessException {
		int nodeType = params.get("nodeType") == null ? 0 : Integer.valueOf(params.get("nodeType").toString());
		int enumType = params.get("enumType") == null ? 0 : Integer.valueOf(params.get("enumType").toString());
		Long enumId = params.get("enumId") == null ? 0 : Long.valueOf(params.get("enumId").toString());
		String sysSearchValue = params.get("searchValue") == null ? null : params.get("searchValue").toString();

		List<CtpEnumItem> list = null;
		if(nodeType == Enums.EnumTreeNodeType.ENUMNODE.getKey()) {
			CtpEnumBean ceb = enumType==Enums.EnumTabType.UNITIMAGEENUM.getKey()?findEnumInImageEnums(enumId):getEnum(enumId);
			list = new ArrayList<CtpEnumItem>();
			List<CtpEnumItem> itemList = ceb.getItems();
			for(int k=0; itemList!=null&&k<itemList.size(); k++) {
				if(itemList.get(k).getParentId() == null || itemList.get(k).getParentId() == 0) {
					// The search matches the localized show value by substring.
					if(sysSearchValue != null && !"".equals(sysSearchValue)) {
						String enumItemName = getShowValue(itemList.get(k));
						if(enumItemName != null && enumItemName.indexOf(sysSearchValue) >-1) {
							list.add(itemList.get(k));
						}
					} else {
						list.add(itemList.get(k));
					}
				}
			}
		} else if(nodeType == Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()) {
			list = new ArrayList<CtpEnumItem>();
			for(CtpEnumItem cei : this.ctpEnumItemCache.values()) {
				if(cei.getParentId() != null && enumId.longValue() == cei.getParentId().longValue()) {
					list.add(cei);
				}
			}
		}
		//表数据排序
		Collections.sort(list, new EnumItemComparator());
		//截取当前分页要展示的数据
		List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
		for(int i=0; list!=null&&i<list.size(); i++){
			if(i >= (fi.getPage() - 1) * fi.getSize() && i < fi.getPage() * fi.getSize()){
				CtpEnumItem cei = list.get(i);
				CtpEnumItem newCei = CtpEnumUtil.cloneEnumItem(cei);
				// Rows are clones, so the yes or no label and the localized show value never reach
				// the cache.
				newCei.setIfuse("Y".equals(newCei.getIfuse()) ? ResourceUtil.getStringByParams("picture.move.lable.true") : ResourceUtil.getStringByParams("picture.move.lable.false"));
				String showValue = getShowValue(newCei);
				newCei.setShowvalue(showValue);
				newList.add(newCei);
			}
		}
		fi.setData(newList);
		fi.setTotal(list!=null ? list.size() : 0);
		return fi;
	}

	@Override
	public boolean validateEnumDel(int nodeType, String ids) throws BusinessException {
		String[] idlist = ids.split(",");
		boolean pass = true;
		if(nodeType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()) {
			List<CtpEnumBean> list = getAllChildrenEnum(Long.parseLong(idlist[0]));
			pass = true;
			for(int k=0; list!=null&&k<list.size()&&pass; k++){
				if("Y".equals(list.get(k).getIfuse())) {
					pass = false;
					break;
				}
				// isEnumItemRef returns true when none of the enum's items is referenced, so pass
				// stays true only while nothing is in use.
				pass = isEnumItemRef(list.get(k));
			}
		} else {
			CtpEnumBean ceb = null;
			for(int i=0; i< idlist.length && pass; i++){
				ceb = getEnum(Long.parseLong(idlist[i]));
				if("Y".equals(ceb.getIfuse())) {
					pass = false;
					break;
				}
				pass = isEnumItemRef(ceb);
			}
		}
		return pass;
	}

	private boolean isEnumItemRef(CtpEnumBean ceb) {
		boolean pass = true;
		CtpEnumItem cei = null;
		List<CtpEnumItem> list = ceb.getItems();
		for(int j=0; list!=null&&j<list.size(); j++){
			cei = list.get(j);
			if("Y".equals(cei.getIfuse())) {
				pass = false;
				break;
			}
		}
		return pass;
	}

	@Override
	public String validateEnumItemDel(String ids) throws BusinessException {
		String returnStr = "success";
		boolean temp = true;
		Long id = null;
		CtpEnumItem cei = null;
		String[] idList = ids.split(",");
		for(int i=0; i<idList.length && temp; i++){
			id = Long.parseLong(idList[i]);
			cei = getCtpEnumItem(id);
			for(CtpEnumItem ctpEnumItem : this.ctpEnumItemCache.values()) {
				if(ctpEnumItem.getParentId()!= null && id!= null && ctpEnumItem.getParentId().longValue() == id.longValue()) {
					returnStr = "hasMore";
					temp = false;
					break;
				}
			}
			if("Y".equals(cei.getIfuse())) {
				returnStr = "isRef";
				temp = false;
				break;
			}
			if(cei.getI18n() != null &&  1 == cei.getI18n()){
				returnStr = "isSystem";
				temp = false;
				break;
			}
		}
		return returnStr;
	}

	@Override
	public List<CtpEnumBean> getAllChildrenEnum(Long parentId) throws BusinessException {
		List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
		Map<Long, CtpEnumBean> allMap = getAllEnums();
		List<CtpEnumBean> list=new ArrayList<CtpEnumBean>(allMap.values());
		for(CtpEnumBean ceb : list) {
			if(ceb.getParentId() != null && parentId != null && ceb.getParentId().longValue() == parentId.longValue()) {
				returnList.add(ceb);
			}
		}
		return returnList;
	}

	@Override
	public List<Map<String, Object>> getEnumCategoryTree(Map<String, String> map) throws BusinessException {
		List<Map<String, Object>> wapperMapList = new ArrayList<Map<String, Object>>();
		Map<String, Object> wapperMap = null;
		Map<String, Object> root = null;
		int tabType = Integer.parseInt(map.get("tabType"));
		List<CtpEnumBean> allList = (tabType == Enums.EnumTabType.ORGENUM.getKey() || tabType == Enums.EnumTabType.PUBLICENUM.getKey()) ? getAllEnumType() : getUserImageEnums();

		if(tabType == Enums.EnumTabType.ORGENUM.getKey() || tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey()) {
			root = new HashMap<String, Object>();
			root.put("id", -1);
			root.put("name", tabType == Enums.EnumTabType.ORGENUM.getKey() ? ResourceUtil.getStringByParams("metadata.manager.account") : ResourceUtil.getStringByParams("metadata.unitImageEnum.tab.label"));
			wapperMapList.add(root);

			User user = AppContext.getCurrentUser();
			for(CtpEnumBean ceb : allList) {
				// Only categories owned by the login account are listed; the user must have a
				// login account.
				if(ceb.getEnumtype() != null && ceb.getEnumtype() == 3 && ceb.getOrgAccountId()!=null && user.getLoginAccount()!=null
						&& ceb.getOrgAccountId().longValue() == user.getLoginAccount() && (tabType != Enums.EnumTabType.UNITIMAGEENUM.getKey() || ceb.getCategory() == 1)) {
					wapperMap = new HashMap<String, Object>();
					wapperMap.put("id", ceb.getId());
					wapperMap.put("pId", -1);
					wapperMap.put("name", ceb.getEnumname());
					wapperMapList.add(wapperMap);
				}
			}
			return wapperMapList;
		} else if(tabType == Enums.EnumTabType.PUBLICENUM.getKey()) {
			root = new HashMap<String, Object>();
			root.put("id", -1);
			root.put("name", ResourceUtil.getStringByParams("metadata.manager.public"));
			wapperMapList.add(root);

			for(CtpEnumBean ceb : allList) {
				if(ceb.getOrgAccountId()==null) {
					wapperMap = new HashMap<String, Object>();
					wapperMap.put("id", ceb.getId());
					wapperMap.put("pId", -1);
					wapperMap.put("name", ceb.getEnumname());
					wapperMapList.add(wapperMap);
				}
			}
			return wapperMapList;
		}
		return wapperMapList;
	}

	@Override
	public List<Map<String, Object>> getBindEnumTree(Map<String, String> map) throws BusinessException {
		// Copies tabType into enumType so getOrgEnumTree picks the matching list. isBind is true
		// unless the parameter is exactly "false". The select tab adds no root node and uses the
		// public scope.
		int tabType = Integer.parseInt(map.get("tabType"));
		map.put("enumType", map.get("tabType"));
		boolean isBind = map.get("isBind") == null ? true : !("false".equals(map.get("isBind")));
		List<Map<String, Object>> wapperMapList = new ArrayList<Map<String, Object>>();
		Map<String, Object> root = new HashMap<String, Object>();
		root.put("id", -1);
		if(tabType == Enums.EnumTabType.PUBLICENUM.getKey()) {
			root.put("name", ResourceUtil.getStringByParams("metadata.manager.public"));
			wapperMapList.add(root);
			wapperMapList.addAll(getOrgEnumTree(null, root,map,isBind));
		} else if(tabType == Enums.EnumTabType.ORGENUM.getKey()) {
			root.put("name", ResourceUtil.getStringByParams("metadata.manager.account"));
			wapperMapList.add(root);
			User user = AppContext.getCurrentUser();
			wapperMapList.addAll(getOrgEnumTree(user.getLoginAccount(), root,map,isBind));
		} else if(tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey()) {
			root.put("name", ResourceUtil.getStringByParams("metadata.unitImageEnum.tab.label"));
			wapperMapList.add(root);
			User user = AppContext.getCurrentUser();
			wapperMapList.addAll(getOrgEnumTree(user.getLoginAccount(), root,map,isBind));
		}else if(tabType == Enums.EnumTabType.SELECTENUM.getKey()){
			wapperMapList.addAll(getOrgEnumTree(null, root,map,isBind));
		}

		return wapperMapList;
	}

	@Override
	public Map<String, CtpEnumBean> getEnumMapByCategory(ModuleType category) throws BusinessException
	{
		Map<String, CtpEnumBean> map = new HashMap<String, CtpEnumBean>();
		// Keyed by enum name, so when two enums in the category share a name the one seen last in
		// iteration wins.
		Collection<CtpEnumBean> temp=getAllEnums().values();
		for(CtpEnumBean metadata : temp) {
			if(metadata.getCategory() != null && metadata.getCategory() == category.getKey()) {
				map.put(metadata.getEnumname(), metadata);
			}
		}
		return map;
	}

	@Override
	public boolean checkItemValue(Long currentId, String itemValue, Long parentId, int parentType) throws BusinessException
	{
		List<CtpEnumItem> list2=null;
        boolean isExis = false;
        if (parentType == Enums.EnumTreeNodeType.ENUMNODE.getKey())
        {
            List<CtpEnumItem> newList = getEnum(parentId).getItems();
            if (newList != null)
            {
                list2 = new ArrayList<CtpEnumItem>();
                for (CtpEnumItem cei : newList)
                {
                    if (cei.getParentId().longValue() == 0)
                    {
                        list2.add(cei);
                    }
                }
            }
        }
        else
        {
            List<Long> ids = new ArrayList<Long>();
            ids.add(parentId);
            list2 = getEnumItemByRootId(ids);
        }
        for (int i = 0; list2 != null && i < list2.size(); i++)
        {
            // 编辑时，当前项自身的ID不做为重复判断
            if (currentId == null || currentId.longValue() != list2.get(i).getId().longValue())
            {
                if (itemValue.equals(list2.get(i).getEnumvalue()))
                {
                    isExis = true;
                    break;
                }
            }
        }
		return isExis;
	}

	@Override
	public List<CtpEnumItem> getFirstLevelItemsByEmumId(Long id) throws BusinessException
	{
		// Takes the enum's cloned, localized items and keeps those with a null or 0 parent,
		// sorted.
		List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
		List<CtpEnumItem> list = getEmumItemByEmumId(id);
		if(list != null){
			for(CtpEnumItem cei : list){
				if(cei.getParentId() == null || cei.getParentId() == 0){
					newList.add(cei);
				}
			}
		}
		Collections.sort(newList, new EnumItemComparator());
		return newList;
	}

	@Override
	public List<CtpEnumItem> getLastCtpEnumItem(Long id) throws BusinessException
	{
		List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
		CtpEnumBean ceb = getEnum(id);
		List<CtpEnumItem> list = ceb == null ? null : ceb.getItems();
		List<CtpEnumItem> firstList = getFirstLevelItemsByEmumId(id);
		getLastEnumItemOrder(list, firstList, newList);

		return newList;
	}

	/**
	 * 深度优先递归收集末级枚举项
	 * @param list 所有枚举的list
	 * @param firstList 当前层级的list
	 * @param returnList 返回的list
	 */
	private void getLastEnumItemOrder(List<CtpEnumItem> list, List<CtpEnumItem> firstList, List<CtpEnumItem> returnList){
		// Example: first level [A, B], where A has children A1 and A2 and B has none, gives [A1,
		// A2, B]. Children are found by scanning the whole list each time and are cloned with
		// localized show values; a null list makes every first-level item a leaf.
		for(CtpEnumItem cei : firstList){
			if(isExistChildNode(cei,list)){
				List<CtpEnumItem> newFirst = new ArrayList<CtpEnumItem>();
				for(CtpEnumItem newCei : list){
					if(newCei.getParentId() != null && newCei.getParentId().longValue() == cei.getId().longValue()){
						CtpEnumItem ctpEnumItem = CtpEnumUtil.cloneEnumItem(newCei);
						ctpEnumItem.setShowvalue(getShowValue(ctpEnumItem));
						newFirst.add(ctpEnumItem);
					}
				}
				Collections.sort(newFirst, new EnumItemComparator());
				getLastEnumItemOrder(list, newFirst, returnList);
			}else{
				returnList.add(cei);
			}
		}
	}
	/**
	 * 深度优先递归收集指定层级的枚举项
	 * @param list 所有枚举的list
	 * @param firstList 当前层级的list
	 * @param returnList 返回的list
	 */
	private void getLevelEnumItemOrder(List<CtpEnumItem> list,List<CtpEnumItem> firstList,List<CtpEnumItem> returnList, int level){
		// Descends until it reaches items at the requested level. Example: level 2 with A(0) →
		// A1(1) → A1a(2) collects A1a. A branch that ends above that level adds nothing.
		for(CtpEnumItem cei:firstList){
			if(cei.getLevelNum()!=null&&cei.getLevelNum().intValue() == level){
				returnList.add(cei);
			}else{
				List<CtpEnumItem> newFirst = new ArrayList<CtpEnumItem>();
				for(CtpEnumItem newCei : list) {
					if(newCei.getParentId() != null && newCei.getParentId().longValue() == cei.getId().longValue()) {
						CtpEnumItem ctpEnumItem = CtpEnumUtil.cloneEnumItem(newCei);
						ctpEnumItem.setShowvalue(getShowValue(ctpEnumItem));
						newFirst.add(ctpEnumItem);
					}
				}
				Collections.sort(newFirst, new EnumItemComparator());
				getLevelEnumItemOrder(list, newFirst, returnList, level);
			}
		}
	}

	private boolean isExistChildNode(CtpEnumItem cei, List<CtpEnumItem> list){
		boolean isExist = false;
		if(list != null){
			for(CtpEnumItem ctpEnumItem : list){
				if(ctpEnumItem.getParentId() != null && ctpEnumItem.getParentId().longValue() == cei.getId().longValue()){
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	@Override
	public CtpEnumBean getEnumByProCode(String proCode)
			throws BusinessException {
		// Returns a clone with its localized name, so callers may change it; null when no program
		// code matches.
		Collection<CtpEnumBean> temp=getAllEnums().values();
		for(CtpEnumBean metadata : temp) {
			if(proCode.equals(metadata.getProgramCode())) {
				CtpEnumBean result = CtpEnumUtil.cloneEnumBean(metadata);
				result.setEnumname(getEnumName(result));
				return result;
			}
		}
		return null;
	}


	@Override
	public CtpEnumItem getCtpEnumItem(Long id, int levelNum, String enumValue) throws BusinessException 
	{
		// Finds the first item of the enum with that level and enum value; an item whose level is
		// null is treated as level 0.
		CtpEnumItem returnValue = null;
		
		CtpEnumBean ceb = getEnum(id);
		if(ceb!=null){
			List<CtpEnumItem> list = ceb.getItems();
			if(list != null)
			{
				for(CtpEnumItem cei : list)
				{
					if(cei.getLevelNum()!=null && cei.getLevelNum() == levelNum && enumValue.equals(cei.getEnumvalue())) {
						returnValue = cei;
						break;
					}else if(cei.getLevelNum()==null && levelNum==0 && enumValue.equals(cei.getEnumvalue())){//层级为null时视为0
						returnValue = cei;
                        break;
                    }
				}
			}
		}
		return returnValue;
	}

	@Override
	public List<CtpEnumItem> getCtpEnumItem(Long enumId, int levelNum) throws BusinessException {
		List<CtpEnumItem> returnList = new ArrayList<CtpEnumItem>();
		CtpEnumBean ceb = getEnum(enumId);
		if(ceb != null) {
			List<CtpEnumItem> list = ceb.getItems();
			List<CtpEnumItem> firstList = getFirstLevelItemsByEmumId(enumId);
			if(levelNum==0) {
                return firstList;
            }
            getLevelEnumItemOrder(list, firstList, returnList, levelNum);
			
		}

		return returnList;
	}

	@Override
	public CtpEnumItem getEnumItem(EnumNameEnum metadataName, String value) throws BusinessException {
		CtpEnumItem returnObj = null;
		// Items come back as clones from getEnumItemByProCode, so matching here reads the enum
		// value only.
		List<CtpEnumItem> list = getEnumItemByProCode(metadataName);
		if(list != null) {
			for(CtpEnumItem cei : list) {
				if(cei.getEnumvalue().equals(value)) {
					returnObj = cei;
					break;
				}
			}
		}
		return returnObj;
	}

	@Override
	public String getEnumItemLabel(EnumNameEnum metadataName, String value) throws BusinessException {
		CtpEnumItem cei = getEnumItem(metadataName, value);
		// An empty string, not null, is returned when no item has that value.
		return cei == null ? "" : getShowValue(cei);
	}

	@Override
	public void updateEnumItemRef(String codeId, String value)	throws BusinessException {
		// Finds the enum by program code, then its first item with that value, and marks it
		// through the single-id overload; nothing happens when either lookup fails.
		CtpEnumBean ceb = getEnumByProCode(codeId);
		boolean temp = true;
		List<CtpEnumItem> list = ceb == null ? null : ceb.getItems();
		CtpEnumItem ctpEnumItem = null;
		if(list!=null){
			for(CtpEnumItem cei : list) {
				if(value.equals(cei.getEnumvalue())) {
					ctpEnumItem = cei;
					temp = false;
					break;
				}
			}
			if(!temp) {
				updateEnumItemRef(ctpEnumItem.getId());
			}
		}
	}

	@Override
	public boolean hasEnumChildren(Long enumId) throws BusinessException {
		boolean isHas = false;
		Map<Long, CtpEnumBean> allEnums = getAllEnums();
		for(CtpEnumBean metadata : allEnums.values()) {
			// An enum with a null parentId is skipped. Any
			// item at all also counts as a child.
			if(metadata.getParentId() != null && metadata.getParentId() == enumId.longValue()) {
				isHas = true;
				break;
			} 
		}
		if(!isHas){
			CtpEnumBean ceb = this.getEnum(enumId);
			if(ceb != null){
				if(ceb.getItems() != null && ceb.getItems().size() > 0){
					isHas = true;
				}
			}
		}
		return isHas;
	}

	@Override
	public List<CtpEnumItem> getItemListByShowValue(String showValue)	throws BusinessException {
		// Exact match on the raw show value across the whole item cache, returning the cached
		// objects.
		List<CtpEnumItem> returnList = new ArrayList<CtpEnumItem>();
		List<CtpEnumItem> allList = getAllEnumItem();
		CtpEnumItem addItem = null;
		for(CtpEnumItem cei : allList) {
			if(cei!=null){
				if(cei.getShowvalue().equals(showValue)) {
					addItem = cei;
					returnList.add(addItem);
				}
			}
		}
		return returnList;
	}

	/**
	 * 判断新建枚举 名字是否重复
	 * @param ctpEnum
	 */
	@Override
	public boolean isExistSameEnumName(CtpEnum ctpEnum) throws BusinessException {
		// Checks against the enums of the same account plus that account's image enums. A null
		// account compares against the public enums only, since getUserImageEnums(null) returns an
		// empty list.
		boolean isExistAllSame = false;
		//获取本单位自定义枚举，用于判断新建枚举 名字是否重复
		List<CtpEnumBean> userEnums = getAllOrgCtpEnum(ctpEnum.getOrgAccountId());
		//获取本单位图片自定义枚举，用于判断新建枚举 名字是否重复
		userEnums.addAll(getUserImageEnums(ctpEnum.getOrgAccountId()));
		if(userEnums !=null){
			for(CtpEnumBean enumBean : userEnums){
				if(ctpEnum.getEnumname().equals(enumBean.getEnumname())){
					isExistAllSame = true;
					break;
				}
			}
		}
		return isExistAllSame;
	}


	@Override
	public String saveDataFromImportExcel(Long parentId, int parentType, Long fileId, String repeat) {
		try{
			File file = this.fileManager.getFile(fileId);
			List<List<String>> excelList = this.fileToExcelManager.readExcel(file);
			CtpEnumItem cei = null;
			List<String> dataList = null;
			String[] strArray = (String[]) null;
			if ((excelList != null) && (excelList.size() > 2))
			{
				int errorType = 0;
				List<CtpEnumItem> enumItemList = null;
				CtpEnumItem ceiTemp = null;
				if (parentType == Enums.EnumTreeNodeType.ENUMNODE.getKey())
				{
					// The rows are compared against the new items' future siblings: first-level
					// items under an enum, or direct children under an item.
					enumItemList = getFirstLevelItemsByEmumId(parentId);
				}
				else
				{
					List<Long> list = new ArrayList<Long>();
					list.add(parentId);
					enumItemList = getEnumItemByRootId(list);
				}
				// A non-zero code means the whole sheet is rejected with the matching message
				// before anything is saved. Because code 3 fires when any row's show value already
				// exists, a row can reach the repeat modes below only through a matching enum
				// value.
				errorType = checkEnumItemExcel(excelList, enumItemList);

				String rntMsg = null;
				switch (errorType)
				{
				case 1:
					rntMsg = ResourceUtil
							.getString("metadata.enumitem.import.excel.error.slavevalue");
					return rntMsg;
				case 2:
					rntMsg = ResourceUtil
							.getString("metadata.enumitem.import.excel.error.slaveshowvalue");
					return rntMsg;
				case 3:
					rntMsg = ResourceUtil
							.getString("metadata.enumitem.import.excel.error.insertshowvalue");
					return rntMsg;
				case 4:
					rntMsg = ResourceUtil
							.getString("metadata.enumitem.import.excel.error.enumvalue.validate.number");
					return rntMsg;
				case 5:
					rntMsg = ResourceUtil
							.getString("metadata.enumitem.import.excel.error.sort.validate.number");
					return rntMsg;
				case 6:
					rntMsg = "导入失败！导入的数据中存在枚举显示名称长度超出255！";
					return rntMsg;
				case 7:
					rntMsg = "导入失败！导入的数据中存在枚举值长度超出15！";
					return rntMsg;
				case 8:
					rntMsg = "导入失败！导入的数据中枚举显示名称存在空值！";
					return rntMsg;
				case 9:
					rntMsg = "导入失败！导入的数据中枚举值存在空值！";
					return rntMsg;
				case 10:
					rntMsg = "导入失败！导入数据中存在排序号值大于9999！";
					return rntMsg;
				case 11:
					rntMsg = "导入失败！导入数据中存在排序号值为空！";
					return rntMsg;
				default:
					boolean isHasEnumItem = false;
					for (int i = 2; i < excelList.size(); i++)
					{
						cei = new CtpEnumItem();
						isHasEnumItem = false;
						ceiTemp = null;
						dataList = (List<String>) excelList.get(i);
						strArray = new String[dataList.size()];
						for (int j = 0; j < dataList.size(); j++) {
							strArray[j] = ((String) dataList.get(j));
						}
						// A row counts as existing when an existing sibling has its enum value;
						// ceiTemp keeps that sibling.
						for (int k = 0; k < enumItemList.size(); k++)
						{
							ceiTemp = enumItemList.get(k);
							if ((ceiTemp != null)
									&& (ceiTemp.getEnumvalue().equals(strArray[1])))
							{
								isHasEnumItem = true;
								break;
							}
						}
						// In SKIP mode existing rows are dropped; in any other mode every row is
						// saved.
						if ((!Enums.ImportExcelType.SKIP.getKey().equals(repeat)) || (!isHasEnumItem))
						{
							String enumValue = strArray[1];
							Long enumItemId = null;
							String ifUseValue = "N";

							// In COVER mode the existing item's id is reused. Example: a row with
							// value "3" matching referenced item 55 is saved as item 55, keeping
							// 55's value and "Y". In other modes a match still creates a new item.
							if (Enums.ImportExcelType.COVER.getKey().equals(repeat) && isHasEnumItem)
							{
								if ("Y".equals(ceiTemp.getIfuse()))
								{
									enumValue = ceiTemp.getEnumvalue();
									ifUseValue = "Y";
								}
								enumItemId = ceiTemp.getId();
							}

							if (enumItemId != null)
							{
								cei.setId(enumItemId);
								cei.setState(ceiTemp.getState());
								cei.setOutputSwitch(ceiTemp.getOutputSwitch());
							}
							else
							{
								// New items get a fresh id, state 1 and output switch 1; covered
								// items keep their old state and switch.
								cei.setIdIfNew();
								cei.setState(1);
								cei.setOutputSwitch(1);
							}
							cei.setShowvalue(strArray[0]);
							cei.setEnumvalue(enumValue);
							cei.setSortnumber(Long.parseLong(strArray[2]));
							cei.setIfuse(ifUseValue);
							saveEnumItem(parentId, parentType, cei);
						}
					}
					return "success";
				}
			}
			return ResourceUtil.getString("form.exportdata.null");
		}
		catch (Exception e) {
			String error = ResourceUtil.getString("form.masterdatalist.inportexcelerror");
			// A message such as "lineNum:4;rowNum:2" is split on ";" and each part cut after ":",
			// giving line "4" and row "2" for the localized error.
			if (Strings.isNotBlank(e.getMessage()) && e.getMessage().indexOf("lineNum") != -1) {
				String[] msg = e.getMessage().split(";");
				String lineNum = msg[0].substring(msg[0].indexOf(":") + 1);
				String rowNum = msg[1].substring(msg[1].indexOf(":") + 1);
				error = ResourceUtil.getString("form.masterdatalist.inportexcellineandrow", new Object[] { lineNum, rowNum });
			}
			return error;
		}
	}

	/**
	 * Checks data rows in order and returns the first problem's code, or 0 when all rows pass. For
	 * each row the checks run: empty cells (8, 9, 11), values isInteger rejects (4, 5), lengths
	 * (6, 7, 10), repeats within the sheet (1, 2), then show values already among the siblings
	 * (3). A row with fewer than three cells throws, and the caller's catch turns that into the
	 * generic error.
	 */
	private int checkEnumItemExcel(List<List<String>> excelList,
			List<CtpEnumItem> enumItemList) {
		int returnType = 0;
		boolean isValidateData = false;
		String[] strArray = (String[]) null;
		List<String> dataList = null;
		CtpEnumItem ceiTemp = null;
		List<String> valEnumValueList = new ArrayList<String>();
		List<String> valShowValueList = new ArrayList<String>();
		for (int i = 2; i < excelList.size(); i++) {
			ceiTemp = null;
			dataList = (List<String>) excelList.get(i);
			strArray = new String[dataList.size()];
			for (int j = 0; j < dataList.size(); j++) {
				strArray[j] = ((String) dataList.get(j));
			}
	        if(strArray[0] == null || "".equals(strArray[0])) {
	        	isValidateData = true;
	            returnType = 8;//导入的枚举显示名称存在空值
	            return returnType;
	        }
	        
	        if(strArray[1] == null || "".equals(strArray[1])) {
	        	isValidateData = true;
	            returnType = 9;//导入的枚举值存在空值
	            return returnType;
	        }
	        if(strArray[2] == null || "".equals(strArray[2])) {
	        	isValidateData = true;
	            returnType = 11;//导入的权重值(排序号)为空值
	            return returnType;
	        }
			// 判断枚举值和排序号是否为数字
			if (!StringUtil.isInteger(strArray[1]))
			{
				isValidateData = true;
				returnType = 4;// 导入的枚举值不是数字
				break;
			}
			else if (!StringUtil.isInteger(strArray[2]))
			{
				isValidateData = true;
				returnType = 5;// 导入的排序号不是数字
				break;
			}

			// 校验各字段长度
			if ((strArray[0].length()>255)){
				isValidateData = true;
				returnType = 6;//枚举显示名称长度超出255
				break;
			}
			else if((strArray[1].length()>15)){
				isValidateData=true;
				returnType=7;//枚举值 长度超出15
				break;
			}
			else if((strArray[2].length()>4)){
				isValidateData=true;
				returnType=10;//排序 长度超出4
				break;
			}
			
			// 判断Excel内枚举值是否重复
			if (valEnumValueList.contains(strArray[1]))
			{
				isValidateData = true;
				returnType = 1;// 导入的枚举值重复
				break;
			}
			else
				valEnumValueList.add(strArray[1]);
			//比对Excel内数据是否存在重复的枚举显示值
			if(valShowValueList.contains(strArray[0]))
			{
				isValidateData = true;
				returnType = 2;// 导入的枚举显示值重复
				break;
			}else
				valShowValueList.add(strArray[0]);
			
			// 比较库中是否存在相同的枚举显示值
			for (int k = 0; k < enumItemList.size(); k++)
			{
				ceiTemp = (CtpEnumItem) enumItemList.get(k);
				if ((ceiTemp != null) && (ceiTemp.getShowvalue().equals(strArray[0])))
				{
					returnType = 3;// 枚举显示值重复
					isValidateData = true;
					break;
				}
			}
			if (isValidateData)
				break;
		}
		return returnType;
	}

	@Override
	public List<CtpEnumBean> exportEnums(boolean isAllPublic,List<Long> publicEnumIds,List<Long> unitIds, List<Long> enumIds) {
		Map<Long, CtpEnumBean> map = new HashMap<Long, CtpEnumBean>();
		Map<Long, CtpEnumBean> allMap=this.userCtpEnumsCache.toMap();
		for(Long key : allMap.keySet()){
			CtpEnumBean bean = allMap.get(key);
			if(!isAllPublic){// 不是全部的公共枚举，则只加载选中的公共枚举及其子枚举
				for(Long publicEnumId : publicEnumIds){
					if(bean.getId().equals(publicEnumId)){
						this.putEnumToMap(bean,map);
					}
				}
			}else{//全部公共枚举
				if(bean.getOrgAccountId()==null){
					map.put(bean.getId(), bean);
					continue;
				}
			}
			for(Long enumId : enumIds){
				if(enumId.equals(bean.getId())){
					this.putEnumToMap(bean,map);
				}
			}
			for(Long unitId : unitIds){
				if(unitId.equals(bean.getOrgAccountId())){
					map.put(bean.getId(), bean);
				}
			}
		}
		List<CtpEnumBean> list = new ArrayList<CtpEnumBean>();
		
		Iterator it = map.keySet().iterator();
        while(it.hasNext()) {
            list.add(map.get(it.next()));
        }
		
		return list;
	}

	@Override
	public void importEnums(Long parentId, int parentType, List<CtpEnumItem> items) throws BusinessException {
		CtpEnumBean cacheEnumBean = this.userCtpEnumsCache.get(parentId);
		if(cacheEnumBean.getItems()==null){
			cacheEnumBean.setItems(new ArrayList<CtpEnumItem>());
		}
		for(CtpEnumItem item : items){
			boolean enumItemExists = false;
			for(CtpEnumItem cacheItem : cacheEnumBean.getItems()){
				if(cacheItem!=null && ((cacheItem.getEnumvalue()!=null && cacheItem.getEnumvalue().equals(item.getEnumvalue())) || (cacheItem.getShowvalue()!=null && cacheItem.getShowvalue().equals(item.getShowvalue())))){
					enumItemExists = true;
					break;
				}
			}
			if(!enumItemExists){
				saveEnumItem(parentId, parentType, item);
			}
		}
	}
	/**
	 * A category (type 3) brings its direct child enums along, looked up across all caches; if
	 * that lookup fails, the error is logged and the category stays in the map.
	 */
	private void putEnumToMap(CtpEnumBean bean,Map<Long, CtpEnumBean> map){
		if(bean.getEnumtype().equals(3)){//枚举分类
			map.put(bean.getId(), bean);
			List<CtpEnumBean> children;
			try {
				children = this.getAllChildrenEnum(bean.getId());
				for(CtpEnumBean child : children){
					map.put(child.getId(), child);
				}
			} catch (BusinessException e) {
				log.error(e.getMessage(),e);
			}
	
		}else{//其它枚举直接加入map
			map.put(bean.getId(), bean);
		}
	}

	
	@Override
	public void updateEnumCache(List<CtpEnum> enumList) throws BusinessException {
		if(enumList==null || enumList.size()<=0){
			return;
		}
		for(CtpEnum ctpEnum:enumList){
			if(ctpEnum == null){
				continue;
			}
			CtpEnumBean ceb=CtpEnumUtil.transCtpEnumToBean(ctpEnum);
			ceb.setMaxDepth(0);
			if(ctpEnum.getEnumtype()==1){
				this.sysEnumList.put(ctpEnum.getId(), ceb);
			}else if(ceb.getEnumtype() == 4 || (ceb.getEnumtype() == 3 && ceb.getCategory() != null && ceb.getCategory() == 1)){
				this.userAccountImageCache.put(ceb.getId(), ceb);
			}else{
				this.userCtpEnumsCache.put(ceb.getId(), ceb);				
			}
		}
	}

	/**
	 * 将枚举项信息更新到缓存里面
	 * @param enumItemList
	 * @throws BusinessException
	 */
	@Override
	public void updateEnumItemCache(List<CtpEnumItem> enumItemList) throws BusinessException {
	    if(enumItemList==null || enumItemList.size()<=0){
	       return;
	    }
	    for(CtpEnumItem item:enumItemList){
	       CtpEnumBean ctpEnum=getEnum(item.getRefEnumid());
	       if(ctpEnum ==null){
	           continue;
	       }
	       List<CtpEnumItem> items = this.updateEnumChildItemCache(ctpEnum, item);
    	    ctpEnum.setItems(items);
    	    if(ctpEnum.getMaxDepth()==null){
    	        ctpEnum.setMaxDepth(0);
    	    }
    		if((ctpEnum.getMaxDepth()!=null)&&(item.getLevelNum()!=null)&&(item.getLevelNum().intValue() > ctpEnum.getMaxDepth().intValue())){
    		    ctpEnum.setMaxDepth(item.getLevelNum());
    		}
            this.ctpEnumItemCache.put(item.getId(), item);
            if(ctpEnum.getEnumtype() != null && ctpEnum.getEnumtype() == 1){
                this.sysEnumList.put(ctpEnum.getId(), ctpEnum);
            }else if(ctpEnum.getEnumtype() != null && ctpEnum.getEnumtype() == 4){
                this.userAccountImageCache.put(ctpEnum.getId(), ctpEnum);
            }else{
                this.userCtpEnumsCache.put(ctpEnum.getId(), ctpEnum);
            }
	    }
	}
	
	@Override
	public List<CtpEnumBean> getUserImageEnums() throws BusinessException
	{
		// All image enums of every account, unsorted.
		return new ArrayList<CtpEnumBean>(this.userAccountImageCache.values());
	}

	/**
	 * 获取某个单位的图片枚举
	 * @param account_id 加载某个单位的图片自定义枚举
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public List<CtpEnumBean> getUserImageEnums(Long account_id) throws BusinessException{
		// A null account_id matches nothing and gives an empty list; the result is sorted by
		// EnumComparator.
		List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();
		List<CtpEnumBean> list = new ArrayList<CtpEnumBean>(this.userAccountImageCache.values());
		if(Strings.isNotEmpty(list)){
			for(CtpEnumBean ceb : list) {
				if(ceb.getOrgAccountId()!=null && account_id!=null && ceb.getOrgAccountId().longValue() == account_id.longValue()) {
					returnList.add(ceb);
				}
			}
		}

		//对获取的单位图片自定义枚举排序
		Collections.sort(returnList, new EnumComparator());
		return returnList;
	}

	@Override
	public boolean isUserImageEnum(Long id) throws BusinessException{
		boolean isImage = false;
		List<CtpEnumBean> list = getUserImageEnums();
		if(Strings.isNotEmpty(list)){
			for(CtpEnumBean ceb : list){
				if(ceb!=null && ceb.getId()!=null && id!=null && ceb.getId().longValue()==id.longValue()){
					isImage = true;
					break;
				}
			}
		}

		return isImage;
	}

	@Override
	public boolean isUserImageEnum(CtpEnumBean ceb)throws BusinessException{
		if(ceb==null){
			return false;
		}else{
			return  ceb.getEnumtype() == 4;
		}
	}

	@Override
	public List<CtpEnumItem> getFormRadioEnumItemList(long enumId,int level, long parentId, Long itemId,boolean addEmptyItem,boolean bizModel) throws BusinessException {
		List<CtpEnumItem> radioEnumList = new ArrayList<CtpEnumItem>();

		if(enumId != 0){
			radioEnumList=this.getCtpEnumItemByRefEnumIdAndLevel(enumId,0,parentId,itemId,false);
		}
		//图片枚举不做过滤
		if(!isUserImageEnum(enumId) && radioEnumList!=null && radioEnumList.size()>0){
			List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
			for(CtpEnumItem cei : radioEnumList){
				//去除不用的状态值.使用具体的输出开关字段来判断
				if((cei.getState()!=null&&cei.getState().intValue()==0 && bizModel) ||(cei.getOutputSwitch()!=null&&cei.getOutputSwitch()==0 && !bizModel)){
					continue;
				}
				newList.add(cei);
			}
			radioEnumList = newList;
		}

		return radioEnumList;
	}

	@Override
	public List<CtpEnumItem> getCtpEnumItemByRefEnumIdAndLevel(long enumId,
			int level, long parentId, Long itemId, boolean addEmptyItem) throws BusinessException{
		List<CtpEnumItem> enumList = new ArrayList<CtpEnumItem>();
		CtpEnumItem nullItem = null;
		if(addEmptyItem) {
			nullItem = createEmptyEnum(level);
			enumList.add(0,nullItem);
		}

		List<CtpEnumItem> allEnum = getEmumItemByEmumId(enumId);
		boolean hasSelected = false;
		long pid = parentId;
		//父id为枚举本身时，取顶层枚举项
		if(enumId == pid) {
			pid = 0L;
		}

		for(CtpEnumItem enumItem : allEnum) {
			if(enumItem.getLevelNum()!=null&&enumItem.getLevelNum().intValue() == level
					&& enumItem.getParentId().longValue() == pid) {
				if(enumItem.getId().longValue() == itemId.longValue()){
					enumItem.putExtraAttr("selected", "selected");
					hasSelected = true;
				}
				enumList.add(enumItem);
			}
		}
		if(!hasSelected && addEmptyItem) {
			nullItem.putExtraAttr("selected", "selected");
		}

		return enumList;
	}

	@Override
	public CtpEnumItem createEmptyEnum(int level) {
		CtpEnumItem nullItem = new CtpEnumItem();
		nullItem.setId(0L);
		nullItem.setEnumvalue(String.valueOf("0"));
		nullItem.setShowvalue("");
		nullItem.setLevelNum(level);
		//状态设为不可用
		nullItem.setState(2);
		return nullItem;
	}

	@Override
	public List<CtpEnumItem> getFormSelectEnumItemList(Map<String, Object> params) throws BusinessException {
		boolean bizModel =  params.get("bizModel")  == null ? false : (Boolean)params.get("bizModel");
		boolean isFinalChild =  params.get("isFinalChild") == null ? false : (Boolean)params.get("isFinalChild");
		Long enumId = params.get("enumId") == null ? -1 : Long.parseLong(String.valueOf(params.get("enumId")));
		int enumLevel = params.get("enumLevel") == null ? 0 : Integer.parseInt(String.valueOf(params.get("enumLevel")));
		Object value = params.get("value");
		String value4Db = params.get("value4Db") == null ? "0" : String.valueOf(params.get("value4Db"));
		value4Db = "".equals(value4Db)? "0" : value4Db;
		boolean isDataRelMulEnum = params.get("isDataRelMulEnum") == null ? false : (Boolean)params.get("isDataRelMulEnum");
		Long parentId =  params.get("parentId") == null ? 0l : "".equals(params.get("parentId").toString()) ? 0L : Long.parseLong(params.get("parentId").toString());
		List<CtpEnumItem> enumList = null;

		if(!bizModel){
			if(isFinalChild){
				enumList = getLastCtpEnumItem(enumId);
			}else{
				enumList = getCtpEnumItem(enumId, enumLevel);
			}

			if(value!=null){
				CtpEnumItem nullItem = createEmptyEnum(enumLevel);
				enumList.add(0,nullItem);
				for(CtpEnumItem enumItem : enumList){
					if(enumItem.getId().toString().equals(String.valueOf(value))){
						enumItem.putExtraAttr("selected", "selected");
						break;
					}
				}
			}else{
				CtpEnumItem nullItem = createEmptyEnum(enumLevel);
				enumList.add(0, nullItem);
				nullItem.putExtraAttr("selected", "selected");
			}
		}else{
			if(isFinalChild){
				enumList = getLastCtpEnumItem(enumId);
				CtpEnumItem nullItem = createEmptyEnum(enumLevel);
				enumList.add(0,nullItem);
				for(CtpEnumItem enumItem : enumList){
					if(enumItem.getId().toString().equals(String.valueOf(value4Db))){
						enumItem.putExtraAttr("selected","selected");
						break;
					}
				}
			} else {
				long pid = 0;

				// Level 0 in biz mode passes the enum id as parent, which
				// getCtpEnumItemByRefEnumIdAndLevel turns into the top-level items.
				if(enumLevel==0){
					pid = enumId;
					enumList = getCtpEnumItemByRefEnumIdAndLevel(enumId, enumLevel, pid, Long.parseLong(value4Db), true);
				}else if(isDataRelMulEnum){
					enumList = getCtpEnumItem(enumId, enumLevel);
					CtpEnumItem nullItem = createEmptyEnum(enumLevel);
					enumList.add(0,nullItem);
					for(CtpEnumItem enumItem : enumList){
						if(enumItem.getId().toString().equals(String.valueOf(value4Db))){
							enumItem.putExtraAttr("selected", "selected");
							break;
						}
					}
				}else{
					enumList = getCtpEnumItemByRefEnumIdAndLevel(enumId, enumLevel, parentId, Long.parseLong(value4Db), true);
				}
			}
		}

		//按状态或输出开关过滤，已选中的项保留
		if(enumList!=null && enumList.size()>0){
			List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
			for(CtpEnumItem cei : enumList){
				//去除不用的状态值.使用具体的输出开关字段来判断
				if(((cei.getState()!=null&&cei.getState().intValue()==0 && bizModel) ||(cei.getOutputSwitch()!=null&&cei.getOutputSwitch()==0 && !bizModel))
				    &&(value4Db==null||!value4Db.equals(String.valueOf(cei.getId())))
				){
					continue;
				}
				newList.add(cei);
			}
			enumList = newList;
		}

		return enumList;
	}


	/**
	 * With i18n 1 the show value is used as a resource key, and the raw value comes back when the
	 * lookup gives null; a null item gives "".
	 */
	private static String getShowValue(CtpEnumItem item){
		String result="";
		if(item!=null){
			result=item.getShowvalue();
			if(item.getI18n()!=null && item.getI18n()==1){
				result=ResourceUtil.getStringByParams(item.getShowvalue());
				if(result==null){
					result=item.getShowvalue();
				}
			}
		}

		return result;
	}
	/**
	 * Same lookup as getShowValue for enum names; callers pass CtpEnumBean instances, which this
	 * CtpEnum parameter accepts.
	 */
	private static String getEnumName(CtpEnum enumb){
		String result="";
		if(enumb!=null){
			result=enumb.getEnumname();
			if(enumb.getI18n()!=null && enumb.getI18n()==1){
				result=ResourceUtil.getStringByParams(enumb.getEnumname());
				if(result==null){
					result=enumb.getEnumname();
				}
			}
		}

		return result;
	}
}
