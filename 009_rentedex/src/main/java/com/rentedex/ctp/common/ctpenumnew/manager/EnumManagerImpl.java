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

@ProcessInDataSource(name = DataSourceName.BASE)
public class  EnumManagerImpl implements EnumManager{
    
	private static final Log log = CtpLogFactory.getLog(EnumManagerImpl.class);
	
	private static final String SELECTED = "selected";
	
	private final CacheAccessable cacheFactory = CacheFactory.getInstance(EnumManager.class);
	private CacheMap<Long, CtpEnumBean> userCtpEnumsCache = cacheFactory.createLinkedMap("UserEnumCache");
	private CacheMap<Long, CtpEnumBean> userAccountImageCache = cacheFactory.createLinkedMap("UserAccountImageCache");
	private CacheMap<Long, CtpEnumBean> businessEnumsCache = cacheFactory.createLinkedMap("BusinessEnumsCache");
	private CacheMap<Long, CtpEnumBean> businessImageEnumsCache = cacheFactory.createLinkedMap("BusinessImageEnumsCache");
	private CacheMap<Long, CtpEnumBean> businessSeeworkEnumCache = cacheFactory.createLinkedMap("businessSeeworkEnumCache");
	private CacheMap<Long, CtpEnumBean> sysEnumList = cacheFactory.createLinkedMap("SysEnumCache");
	
	/**
	 * Keyed by item id and holds items of every enum.
	 */
	private CacheMap<Long, CtpEnumItem> ctpEnumItemCache = cacheFactory.createLinkedMap("EnumItemCache");
	
	private EnumDAO newEnumDAO;
	
	public void setNewEnumDAO(EnumDAO newEnumDAO) {
		this.newEnumDAO = newEnumDAO;
	}
	
	private EnumItemDAO newEnumItemDAO;

    public void setNewEnumItemDAO(EnumItemDAO newEnumItemDAO) {
        this.newEnumItemDAO = newEnumItemDAO;
    }
    
	private FileManager fileManager;
	public FileManager getFileManager() {
        return fileManager;
    }

    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }
    
    private FileToExcelManager fileToExcelManager;

	public FileToExcelManager getFileToExcelManager() {
		return fileToExcelManager;
	}

	public void setFileToExcelManager(FileToExcelManager fileToExcelManager) {
		this.fileToExcelManager = fileToExcelManager;
	}
	
	private OrgManager orgManager;

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

    /**
     * Loads every enum, item, member and max depth into the caches. Notification is turned off for
     * the bulk load and turned back on in the finally block, so it is restored even when loading
     * fails. A failure is only logged, not thrown, so the caches may hold just what was loaded
     * before the error.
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
            List<CtpEnum> formEnumList = this.newEnumDAO.findAll();
            List<CtpEnumMember> enumMemberList = this.newEnumDAO.findAllCtpEnumMember(); 
            List<CtpEnumItem> formEnumItemlist = this.newEnumItemDAO.findAll();
            
            List<Object> allMaxDepthEnum = this.newEnumItemDAO.findAllMaxDepth();
            
            // Groups authorized members by enum id, so an enum with no member rows gets no list
            // and keeps whatever the bean already holds.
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
            
            for(CtpEnumItem v : formEnumItemlist){
                ctpEnumItemCache.put(v.getId(), v);
            }
            
            // Each row is an Object[] of {enum id as Long, depth as Integer}. Any other types
            // throw ClassCastException, which the outer catch logs.
            for(Object v : allMaxDepthEnum){
                Object[] obj = (Object[])v;
                maxDepthMap.put((Long)obj[0], (Integer)obj[1]);
            }
            
            for(CtpEnum ctpEnum : formEnumList ){
                CtpEnumBean formEnumBean = CtpEnumUtil.transCtpEnumToBean(ctpEnum);
                formEnumBean.setItems(getEnumItemByEnumIdForInit(formEnumBean.getId()));
                // This is null when findAllMaxDepth returned no row for the enum; later depth
                // updates skip a null maxDepth.
                formEnumBean.setMaxDepth(maxDepthMap.get(formEnumBean.getId()));
                if( null != enumMemberMap.get(ctpEnum.getId())){
                	formEnumBean.setAuthorizedMember(enumMemberMap.get(ctpEnum.getId()));
                }
                updateCtpEnumBeanCace(formEnumBean);
            }
            
            log.info("加载所有元数据. 耗时：" + (System.currentTimeMillis() - startTime) + " MS");
        }  catch (Exception e) {
            log.error(e.getLocalizedMessage(),e);
        }finally{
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
	 * Merges five caches; an id found in more than one takes the value from the cache merged last.
	 * businessSeeworkEnumCache is not part of this map.
	 */
	public Map<Long, CtpEnumBean> getAllEnums(){
		Map<Long, CtpEnumBean> allMap = this.userCtpEnumsCache.toMap();
		allMap.putAll(this.sysEnumList.toMap());
		allMap.putAll(this.userAccountImageCache.toMap());
		allMap.putAll(this.businessEnumsCache.toMap());
		allMap.putAll(this.businessImageEnumsCache.toMap());
		return allMap;
	}
	
	public List<CtpEnumBean> getUserEnums() throws BusinessException {
		return new ArrayList<CtpEnumBean>(this.userCtpEnumsCache.values());
	}
	
	public List<CtpEnumBean> getBusinessEnums() throws BusinessException {
		return new ArrayList<CtpEnumBean>(this.businessSeeworkEnumCache.values());
	}
	
    public List<CtpEnumBean> getSysEnums() throws BusinessException {
    	return new ArrayList<CtpEnumBean>(this.sysEnumList.values());
    }
    
    @SuppressWarnings("unchecked")
	public List<CtpEnumItem> getAllEnumItem() throws BusinessException  {
    	return new ArrayList<CtpEnumItem>(this.ctpEnumItemCache.values());
    }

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
	 * Only enums in the same account (both ids null also counts as a match) that are neither
	 * enumtype 1 or 3 nor a business or business image type are returned. enumId must be non-null.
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
	 * Both ids null is a match; exactly one null never matches.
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
	 * Uses the same account rule as isInTheSameAccount, then sorts with EnumComparator.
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
	 * Keeps only enums that belong to an account; enums with a null account are left out.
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
	 * A null or 0 id, or an id not found in any cache, returns false.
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
	 * Returns true when any item's parent is neither 0 nor the enum itself, meaning the enum has
	 * items below the first level.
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
	 * Scans every cached item, so the cost grows with the item count; itemId must be non-null.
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
	 * Caches are searched in a fixed order and the first hit wins; null means the id is in none of
	 * the six.
	 */
	@Override
	public CtpEnumBean getEnum(Long id) {
	    CtpEnumBean toFindCtpEnumBean = null;
	    toFindCtpEnumBean = this.userCtpEnumsCache.get(id);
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
	 * For an item node, the new item takes root, enum, and organization from its parent, and sits
	 * one level below it: a parent at level 2 gives level 3, a parent with null level gives 1. For
	 * an enum node, the item is level 0 with root 0.
	 */
	@Override
	public void saveEnumItem(Long parentId, int parentType, CtpEnumItem item) throws BusinessException{
        CtpEnumBean ctpEnum = null;
		if(parentType==Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()){
			CtpEnumItem parent = getCtpEnumItem(parentId);
			item.setRootId(parent.getRootId());
			item.setLevelNum(parent.getLevelNum()==null ? 1 : parent.getLevelNum()+1);
			item.setParentId(parentId);
			item.setRefEnumid(parent.getRefEnumid());
			item.setOrgAccountId(parent.getOrgAccountId());//级联组织的元素，枚举项不能跨组织
			ctpEnum = getEnum(parent.getRefEnumid());
		}
		if(parentType==Enums.EnumTreeNodeType.ENUMNODE.getKey()){
			ctpEnum = getEnum(parentId);
			item.setRootId(Long.parseLong("0"));
			item.setLevelNum(0);
			// parentId is forced to 0 only when the description is null; otherwise the caller's
			// parentId is kept.
			if (item.getDescription()==null) {
				item.setParentId(Long.parseLong("0"));
			}
			item.setRefEnumid(parentId);
			item.setOrgAccountId(ctpEnum.getOrgAccountId());//级联组织的元素，枚举项不能跨组织
		}
		
		// 保存枚举项
		this.newEnumItemDAO.saveOrUpdate(item);
		
		// Item and enum caches are refreshed only when the owning enum is found in a cache; the
		// database row is saved either way.
		if(ctpEnum!=null){
            List<CtpEnumItem> items = updateEnumChildItemCache(ctpEnum, item);
            ctpEnum.setItems(items);
			// maxDepth only grows. A cached depth of 2 and a new item at level 3 give 3; a null
			// depth stays null.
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
     * The item must already carry its enum id; the caches are updated only if that enum is cached.
     */
    public void saveImportEnumItem(CtpEnumItem item) throws BusinessException {
        
        // 保存枚举项
        this.newEnumItemDAO.saveOrUpdate(item);
        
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
     * Builds a new list instead of changing the bean's list. An item with the same id is replaced
     * where it stands, and a new id is appended at the end. A null list gives a one-element list.
     * Both ids must be non-null.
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
            
            // contains uses equals, so this only appends when the loop did not already add cei by
            // id.
            if(!returnList.contains(cei)){
                returnList.add(cei);
            }
        }
        
        return returnList;
    }


    /**
     * System enums (type 1), and common enums (type 0 with no account), may only be changed by a
     * user in the SystemAdmin role of the current account.
     */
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
    
    /**
     * The role is checked only within the current user's account. A lookup error is logged and
     * treated as not having the role.
     */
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
	 * Whether this is a new enum or an edit is decided by a cache lookup on the id, so the id must
	 * be set before the call.
	 */
	@Override
	public void saveEnum(CtpEnum ctpEnum) throws BusinessException {
		CtpEnumBean oldCeb = getEnum(ctpEnum.getId());//编辑
		
		if(null == oldCeb){
		    ctpEnum.setCreateMemberId(AppContext.currentUserId());
	        ctpEnum.setBelongMemberId(AppContext.currentUserId());
	        ctpEnum.setIfuse("N");//未使用
	        // A new enum's programCode is its own id as text, for example id 42 gives "42".
	        ctpEnum.setProgramCode(ctpEnum.getId().toString());
		}else{
		    ctpEnum.setIfuse(oldCeb.getIfuse());
		    ctpEnum.setProgramCode(oldCeb.getProgramCode());
		}
		
		//保存
		this.newEnumDAO.saveOrUpdate(ctpEnum);
		
		CtpEnumBean ceb = CtpEnumUtil.transCtpEnumToBean(ctpEnum);
		
		// Members and items come from the cached bean, not from the argument.
		if(oldCeb != null){
            ceb.setAuthorizedMember(oldCeb.getAuthorizedMember());
            ceb.setItems(oldCeb.getItems());
		}
		
		// An edit stores the cached depth plus one (2 becomes 3). A new enum, or one with null
		// depth, gets 0.
		if(oldCeb != null && oldCeb.getMaxDepth() != null){
            ceb.setMaxDepth(oldCeb.getMaxDepth()+1);
        }else{
            ceb.setMaxDepth(0);
        }
		
		this.updateCtpEnumBeanCace(ceb);
	}
	
	/**
	 * A null member list leaves the stored relations untouched. Any non-null list, even an empty
	 * one, deletes all relations for the enum before inserting the given ones.
	 */
	@Override
	public void saveOrUpdateCtpEnumBean(CtpEnumBean ctpEnumBean) throws BusinessException {
        CtpEnum ctpEnum = CtpEnumUtil.transBeanToCtpEnum(ctpEnumBean);
        this.saveEnum(ctpEnum);
        List<CtpEnumMember> relationList = ctpEnumBean.getAuthorizedMember();
        if(relationList != null){
            this.newEnumDAO.deleteCtpEnumMemberByEnumId(ctpEnum.getId());
            for(CtpEnumMember ctpEnumMember:relationList){
                this.newEnumDAO.saveCtpEnumMember(ctpEnumMember);
            }
        }
        
        // saveEnum copied the old cached members onto the new bean; this replaces them with the
        // list just saved.
        ctpEnumBean = this.getEnum(ctpEnumBean.getId());
        ctpEnumBean.setAuthorizedMember(relationList);
    }
}
