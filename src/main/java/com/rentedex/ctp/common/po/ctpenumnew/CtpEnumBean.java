/*
 * Extends the enum definition with deprecated accessors that read related data through caches
 * obtained from CacheFactory for EnumManager. When the locally set list is empty, getItems looks
 * up the child item ids for this enum, fetches those items in one batch and sorts them with
 * CtpEnumUtil.enumItemComparator. getAuthorizedMember and getMaxDepth read index caches keyed by
 * the same id. getItem and getItemLabel search the result of getItems by enum value.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.ctpenumnew.CtpEnumUtil;
import com.rentedex.ctp.common.ctpenumnew.loader.EnumAndItemChildsCacheMapLoader;
import com.rentedex.ctp.common.ctpenumnew.loader.EnumItemCacheMapLoader;
import com.rentedex.ctp.common.ctpenumnew.loader.EnumMaxDepthIndexCacheMapLoader;
import com.rentedex.ctp.common.ctpenumnew.loader.EnumMemberIndexCacheMapLoader;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.ctpenumnew.po.EnumItemIndex;
import com.rentedex.ctp.component.cache.AdvancedCacheMap;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.IndexCacheMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class CtpEnumBean  extends CtpEnum{

    private static final long serialVersionUID = -1656023625062968207L;
    
    /**
     * 属主
     * Type:String
     */
    private java.lang.String belongTo;
    
    /**
     * 权限使用人
     * Type:String
     */
    private java.lang.String authorizedPepoles;

    /**
     * 枚举子项
     * Type:List
     */
    private List<CtpEnumItem> items = new ArrayList<CtpEnumItem>();
    
    /**
     * 获取 枚举子项
     * Type:List
     */
    @Deprecated
    public List<CtpEnumItem> getItems() {
    	//items为空时从缓存中加载枚举子项
    	if(CollectionUtils.isNotEmpty(items)) {
    		return items;
    	}
    	
    	// The cache maps are requested on every call that reaches this point and are not kept in
    	// fields; both are keyed by the enum's id field.
    	AdvancedCacheMap<Long, ArrayList<Long>,Long> enumAndItemChildsCache = CacheFactory.getInstance(EnumManager.class).
  		  		createAdvancedMap("enumAndItemChildsCache", 
  		  				new EnumAndItemChildsCacheMapLoader(), true, 1000);//枚举子类型
      
    	AdvancedCacheMap<Long, CtpEnumItem,EnumItemIndex > advanceCtpEnumItemCache = CacheFactory.getInstance(EnumManager.class)
     			.createAdvancedMap("ctpEnumItemCache", new EnumItemCacheMapLoader(), true, 1000);
    	
    	List<CtpEnumItem> ctpEnumItems = new ArrayList<CtpEnumItem>();
    	// An empty or null id list leaves ctpEnumItems empty, so the method then returns an empty
    	// list rather than null.
    	List<Long> itemIds = enumAndItemChildsCache.get(this.id);
    	if(CollectionUtils.isNotEmpty(itemIds)){
    		Map<Long, CtpEnumItem> advanceCtpEnumItemMap = advanceCtpEnumItemCache.getBatch(itemIds.toArray(new Long[0]));
    		if(MapUtils.isNotEmpty(advanceCtpEnumItemMap)){
    			// The batch map's values arrive in the map's own iteration order, which is why the
    			// sort below decides the order callers see.
    			ctpEnumItems.addAll(advanceCtpEnumItemMap.values());
    		}
    	}
    	
    	Collections.sort(ctpEnumItems, CtpEnumUtil.enumItemComparator);
    	// The built list is returned without being stored in items, so each call repeats the cache
    	// lookups and returns a new list.
    	return ctpEnumItems;
    }
    
    /**
     * 设置 枚举子项
     * Type:List
     */
    @Deprecated
    public void setItems(List<CtpEnumItem> items) {
        // A non-empty list set here is returned as is by getItems, bypassing the caches and the
        // sort; an empty or null list sends getItems back to the caches.
        this.items = items;
    }
    
    @Deprecated
    //枚举项的最大深度
    public Integer getMaxDepth() {
    	IndexCacheMap<Long, Integer> enumMaxDepthCacheIndex = CacheFactory.getInstance(EnumManager.class)
	   	        .createIndexMap("enumMaxDepthCacheIndex",new EnumMaxDepthIndexCacheMapLoader());
    	
    	Integer maxDept = enumMaxDepthCacheIndex.get(this.id);
    	
        // A missing cache entry reads as depth 0.
        return maxDept==null ? 0:maxDept;
    }
    
    @Deprecated
    //枚举项的最大深度
    public void setMaxDepth(Integer maxDepth) {
      
    }
    
    @Deprecated
    public String getBelongTo() {
        return belongTo;
    }
    
    @Deprecated
    public void setBelongTo(java.lang.String belongTo) {
        this.belongTo = belongTo;
    }
    
    @Deprecated
    public java.lang.String getAuthorizedPepoles() {
        return authorizedPepoles;
    }

    @Deprecated
    public void setAuthorizedPepoles(java.lang.String authorizedPepoles) {
        this.authorizedPepoles = authorizedPepoles;
    }
    /**
     * 授权人员
     */
    private List<CtpEnumMember> authorizedMember = new ArrayList<CtpEnumMember>();
    @Deprecated
    public List<CtpEnumMember> getAuthorizedMember() {
    	if(CollectionUtils.isNotEmpty(authorizedMember)){
    		return authorizedMember;
    	}
    	
    	List<CtpEnumMember>  ctpEnumMembers = new ArrayList<CtpEnumMember>();
    	

		IndexCacheMap<Long, java.util.ArrayList<Long>> advanceCtpEnumMemberIndexCache= CacheFactory.getInstance(EnumManager.class)
    			.createIndexMap("ctpEnumMemberIndexCache", new EnumMemberIndexCacheMapLoader());
    	
    	// Each member id becomes a fresh CtpEnumMember carrying this enum's id; the list is
    	// rebuilt on every call and not stored in authorizedMember.
    	List<Long> memberIds = advanceCtpEnumMemberIndexCache.get(this.id);
    	if(CollectionUtils.isNotEmpty(memberIds)){
    		for(Long memberId : memberIds){
    			CtpEnumMember ctpEnumMember = new CtpEnumMember();
    			ctpEnumMember.setEnumId(this.id);
    			ctpEnumMember.setMemberId(memberId);
    			ctpEnumMembers.add(ctpEnumMember);
    		}
    	}
    	return ctpEnumMembers;
    }

    @Deprecated
    public void setAuthorizedMember(List<CtpEnumMember> authorizedMember) {
        this.authorizedMember = authorizedMember;
    }
    
    /**
     * 根据枚举项值得到枚举项对象
     * @param itemValue
     * @return
     */
    @Deprecated
    public CtpEnumItem getItem(String itemValue){
    	// Scans getItems in order and returns the first item whose enumvalue equals itemValue
    	// exactly, case included; null means no match.
    	for(CtpEnumItem item : getItems()){
    		if(item.getEnumvalue().equals(itemValue)){
    			return item;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * 根据枚举项值得到枚举项的显示值
     * @param itemValue
     * @return
     */
    @Deprecated
    public String getItemLabel(String itemValue){
    	CtpEnumItem item = getItem(itemValue);
    	if(item != null){
    		// getLabel on the item passes its raw label through ResourceUtil, so the text returned
    		// is the localised label.
    		return item.getLabel();
    	}
    	return null;
    }
    
    public CtpEnumBean(java.lang.Long id, java.lang.Integer enumtype, java.lang.Integer sortnumber, java.lang.String ifuse, java.lang.Integer enumstate, java.lang.String description, java.lang.Long orgAccountId, java.lang.Long parentId, java.lang.String programCode, java.lang.Integer category, java.lang.Boolean edit, java.lang.String ruleCtp, java.lang.String enumname, java.lang.Integer i18n, Long belongMemberId, java.lang.Long createMemberId) {
        // Delegates to the full CtpEnum constructor, which does not call initialize.
        super(id,  enumtype,  sortnumber,  ifuse,  enumstate,  description,  orgAccountId,  parentId,  programCode,  category,  edit,  ruleCtp,  enumname,  i18n, belongMemberId, createMemberId);
    }
    public CtpEnumBean() {
        // Runs CtpEnum's no-arg constructor and with it the initialize hook.
        super();
    }
    public CtpEnumBean(java.lang.Long _id) {
        super(_id);
    }
}
