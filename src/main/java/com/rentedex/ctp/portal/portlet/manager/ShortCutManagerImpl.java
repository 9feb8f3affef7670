/*
 * Stores and serves the portal's shortcut tiles. A shortcut id owns ordered groups, and each group
 * owns ordered tiles. Saved configurations go to the DAO and to two caches, one holding groups per
 * shortcut id and one holding property JSON per shortcut id. init must run first: it loads every
 * BasePortletCategory bean into a static map keyed by category id, creates the caches and fills
 * them. Reads resolve each stored tile through its category bean. When a shortcut is not cached,
 * reads fall back to legacy comma lists of "portletId|beanId|index". Unused shortcut ids are
 * cleaned up in batches: shortCutDataGC queues section property caches, and doBatch deletes
 * unreferenced ids from the DAO and both caches.
 */
package com.rentedex.ctp.portal.portlet.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.task.AsynchronousBatchTask;
import com.rentedex.ctp.dubbo.RefreshInterfacesAfterUpdate;
import com.rentedex.ctp.portal.po.ShortCutGroup;
import com.rentedex.ctp.portal.po.ShortCutPortlet;
import com.rentedex.ctp.portal.po.ShortCutProperty;
import com.rentedex.ctp.portal.portlet.BasePortlet;
import com.rentedex.ctp.portal.portlet.ImageLayout;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.SubCategory;
import com.rentedex.ctp.portal.portlet.bo.ShortCutGroupBo;
import com.rentedex.ctp.portal.portlet.dao.PortletShortCutDao;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Items passed to addTask are delivered later to doBatch as lists of section property caches.
 */
public class ShortCutManagerImpl extends AsynchronousBatchTask<CacheMap<Long, HashMap<String, String>>> implements ShortCutManager {
	
	private static final Log log=LogFactory.getLog(ShortCutManagerImpl.class);
	
	/**
	 * Static, so every instance shares it. Entries are only ever added, so a bean that reports an
	 * already present category id replaces the earlier entry.
	 */
	private static Map<String,BasePortletCategory> portletCategoryMap=new ConcurrentHashMap<String,BasePortletCategory>();
	
	private static final CacheAccessable cacheFactory = CacheFactory.getInstance(ShortCutManagerImpl.class);
	
	/**
	 * Maps a shortcut id to its groups, with each group's tiles sorted by sort. It is filled by
	 * init and saveShortCutConfig and pruned by doBatch.
	 */
	private CacheMap<Long, ArrayList<ShortCutGroup>>origShortCutCacheMap=null;
	
	/**
	 * Maps a shortcut id to the raw JSON of its shortcut-level properties, as written by
	 * saveShortCutConfig.
	 */
	private CacheMap<Long, String>shortCutPropertyCacheMap=null;
	
	/**
	 * Must be injected before init, because initShortCutCacheMap reads every portlet, group and
	 * property through it.
	 */
	public PortletShortCutDao portletShortCutDao;
	
	public void setPortletShortCutDao(PortletShortCutDao portletShortCutDao) {
		this.portletShortCutDao = portletShortCutDao;
	}

	@Override
	public void init(){
		// Categories are loaded first. When CacheFactory reports that filling is skipped, the
		// caches start empty and only gain entries through saves.
		fillBeansOfType();
		origShortCutCacheMap=cacheFactory.createMap("origShortCutCacheMap");
		shortCutPropertyCacheMap=cacheFactory.createMap("shortCutPropertyCacheMap");
		if(!CacheFactory.isSkipFillData()){
			initShortCutCacheMap();
		}
	}
	
	@RefreshInterfacesAfterUpdate(inface = BasePortletCategory.class)
	public void fillBeansOfType() {
		Map<String,BasePortletCategory> categoryCreaters=AppContext.getBeansOfType(BasePortletCategory.class);
		if(categoryCreaters!=null&&categoryCreaters.size()>0){
			for(Map.Entry<String,BasePortletCategory> entry:categoryCreaters.entrySet()){
				BasePortletCategory categoryCreater=entry.getValue();
				
				portletCategoryMap.put(categoryCreater.getCategoryId(), categoryCreater);
			}
		}
	}

	@Override
	public Map<String,BasePortletCategory> getPortletCategoryMap() {
		return portletCategoryMap;
	}

	@AjaxAccess
	public String getSubCategory4Ajax(String metroCategroy, String  spaceType) {
		SubCategory categoryls=new SubCategory();
		if (Strings.isNotBlank(metroCategroy)) {
			Map<String,Object> param= new HashMap<String,Object>();
			param.put("spaceType", spaceType);
			BasePortletCategory categoryCreater=portletCategoryMap.get(metroCategroy);
			categoryls=categoryCreater.getSubCategory(param);
		}
		return JSONUtil.toJSONString(categoryls);
	}

	@AjaxAccess
	public List<ImagePortletLayout> getImagePortletLayoutList(Map<String, Object> params) {
		String categoryKey=ParamUtil.getString(params, "categoryKey");
		String subCategoryKey=ParamUtil.getString(params, "subCategoryKey");
		List<ImagePortletLayout> portlets=new ArrayList<ImagePortletLayout>();
		if (Strings.isNotBlank(categoryKey)) {
			BasePortletCategory categoryCreater=portletCategoryMap.get(categoryKey);
			portlets=categoryCreater.getPortletDeskDatas(subCategoryKey,params);
		}
		if(Strings.isNotEmpty(portlets)){
			portlets = portletLayoutSort(portlets);
		}
		return portlets;
	}
	
	/**
	 * Sorts in place and returns the same list. Collections.sort is stable, so tiles with equal
	 * order keep their input order. Comparing with < and > avoids the int overflow a subtraction
	 * could cause.
	 */
	private List<ImagePortletLayout> portletLayoutSort(List<ImagePortletLayout> layouts){
		
        java.util.Collections.sort(layouts,new Comparator<ImagePortletLayout>() {
            //按order升序排序
        	@Override
            public int compare(ImagePortletLayout first, ImagePortletLayout second) {
        		
                int sort0 = first.getOrder();
                int sort1 = second.getOrder();
                if (sort0 > sort1) {
	                   return 1;
	                }
                else if(sort0 < sort1){
                	return -1;
                }
                return 0;
            }
        });
        return layouts;
	}
	
	/**
	 * Same in-place, stable ascending sort as portletLayoutSort, but keyed on each group's sort.
	 */
	private List<ShortCutGroupBo> groupListSort(List<ShortCutGroupBo> groups){
		
        java.util.Collections.sort(groups,new Comparator<ShortCutGroupBo>() {
            //按sort升序排序
        	@Override
            public int compare(ShortCutGroupBo first, ShortCutGroupBo second) {
        		
                int sort0 = first.getSort();
                int sort1 = second.getSort();
                if (sort0 > sort1) {
	                   return 1;
	                }
                else if(sort0 < sort1){
                	return -1;
                }
                return 0;
            }
        });
        return groups;
	}

	@Override
	@AjaxAccess
	public List<ShortCutGroupBo> getSelectedPortletLayouts(String sourceValue, String  spaceType) {
		List<ShortCutGroupBo> shortCutList=null;
		
		if("shortCut4Coll".equals(sourceValue)){
			return null;
		}
		if(AppContext.getCurrentUser().isDefaultGuest() && Strings.isBlank(sourceValue)){
			
			// Id 100 is the default entry that initShortCutCacheMap always puts into the cache.
			sourceValue="100";
		}
		if(Strings.isNotBlank(sourceValue)&&sourceValue.indexOf("|")==-1 ){
			Long shortcutId=Long.valueOf(sourceValue);
			shortCutList=getShortcutGroupByLayoutId(shortcutId, spaceType);
		}
		if(Strings.isEmpty(shortCutList)){
			//处理老数据
			if(Strings.isBlank(sourceValue)){
				// This is a substring test on a fixed string, so both "m3mobile" and
				// "weixinmobile" choose the mobile list, as would "mobile" or an empty string.
				// spaceType must not be null here.
				if("m3mobile,weixinmobile".contains(spaceType)){
					sourceValue="newaffair|commonPortlet|0,meetingCreatePortlet|commonPortlet|1,newCreateTask|commonPortlet|2,meetingPendingPortlet|meetingPortlet|3,vreportMPortlet|commonPortlet|4,formquery|commonPortlet|5,hrSign|AttendancePortlet|6";
				}else{
					sourceValue="newaffair|commonPortlet|0,meetingCreatePortlet|commonPortlet|1,newplan|commonPortlet|2,PerAdd|PersonalAffairPortlet|3,MyTask|MyTaskPortlet|4,trackPortlet|collaborationPortlet|5";
				}
			}
			// A numeric value that reaches this point contains no "|", so the legacy parser
			// returns an empty list rather than null.
			shortCutList=getOldShortCutList(sourceValue,spaceType);
		}
		
		return shortCutList;
	}
	
	//处理老数据
	public List<ShortCutGroupBo> getOldShortCutList(String sourceValue, String spaceType) {
		ArrayList<ShortCutGroupBo> result= new ArrayList<ShortCutGroupBo>();
		List<String> shortCutList =new ArrayList<String>();
		if(Strings.isNotBlank(sourceValue)&&sourceValue.indexOf("|")!=-1){
			String[] sources = sourceValue.split(",");
			for(String s : sources){
				if(Strings.isNotBlank(s)){
					shortCutList.add(s);
				}
			}
		}
	
		if(CollectionUtils.isNotEmpty(shortCutList) ){
			List<ImagePortletLayout> portletList= new ArrayList<ImagePortletLayout>();
			// Arguments follow the order used in getShortcutGroupByLayoutId: id -1, empty subject,
			// group type 0 and sort 0.
			ShortCutGroupBo groupBO = new ShortCutGroupBo(-1L, "", 0, 0);
			for(String shortcut : shortCutList){
				String[] s=shortcut.split("[|]");
				String portletId=s[0];
				String portletBeanId=s[1];
				// These two bean ids are dropped from legacy lists before any lookup.
				if("interconnectedSystemsPortlet".equals(portletBeanId)||"thirdPartyProductsPortlet".equals(portletBeanId)){
					continue;
				}
				Map<String, String> kMap=new HashMap<String, String>();
				kMap.put("portletBeanId", portletBeanId);
				kMap.put("portletId", portletId);
				kMap.put("spaceType", spaceType);
				try {
					ImagePortletLayout portlet=getData(kMap);
					if(portlet!=null){
						portlet.setDisplayName(ResourceUtil.getString(portlet.getDisplayName()));
						portletList.add(portlet);
					}
				} catch (BusinessException e) {
					log.error("应用磁贴获取异常:", e);
				}
			}
			groupBO.addAllPortlets(portletList);
			result.add(groupBO);
		}
		return result;
	}
	
	/**
	 * Scans all BasePortlet beans for one whose getId equals portletBeanId. Administrators and
	 * group admins skip the isAllowDataUsed check. A bean that fails a permission test lets the
	 * scan move on to the next bean, but a matching bean returning a null layout ends the lookup
	 * with null. It also returns null when no bean matches.
	 */
	private ImagePortletLayout getData(Map params) throws BusinessException{
		String portletBeanId=(String) params.get("portletBeanId");
		String portletId=(String) params.get("portletId");
		Map<String,BasePortlet> portletCreaters=AppContext.getBeansOfType(BasePortlet.class);
		if(portletCreaters!=null&&portletCreaters.size()>0){
			for(Map.Entry<String,BasePortlet> entry:portletCreaters.entrySet()){
				BasePortlet portletCreater=entry.getValue();
				String beanId=portletCreater.getId();
				boolean isAdm=AppContext.isAdministrator()||AppContext.isGroupAdmin();
				if(!beanId.equals(portletBeanId)){
					continue;
				}
				if(!isAdm){
					if(!portletCreater.isAllowDataUsed(portletId)){
						continue;
					}
				}
				ImagePortletLayout layout= portletCreater.getPortlet(portletId);
				if(layout==null){
					log.error("Portlet 数据获取失败，PortletCreater:"+portletCreater.getId()+" \t PortletId:"+portletId);
					return null;
				}
				String resourceCode=layout.getResourceCode();
				String pluginId=layout.getPluginId();
				boolean hasResourceCode=false;
				// resourceCode is a comma list, and holding any one of its codes is enough.
				if(Strings.isNotBlank(resourceCode)) {
					String[] resourceCodeArr=resourceCode.split(",");
					for(String c:resourceCodeArr){
						if(AppContext.hasResourceCode(c)){
							hasResourceCode=true;
							break;
						}
					}
				}
				// A tile is kept only when its plugin is blank or installed, and also when its
				// resource code is blank, held, or the user is an admin. For example, an admin
				// still cannot see a tile whose plugin is not installed.
				if(!((Strings.isBlank(pluginId)||AppContext.hasPlugin(pluginId))&&(Strings.isBlank(resourceCode)||hasResourceCode||isAdm))) {
					continue;
				}
				if(Strings.isNotBlank(layout.getDisplayName())) {
					layout.setDisplayName(ResourceUtil.getString(layout.getDisplayName()));
					layout.setPortletName(ResourceUtil.getString(layout.getDisplayName()));
				}
				// A layout without a subcategory is re-keyed under "PortletCategory". With
				// category "a,b" and portletId "p", the id becomes "p|a|PortletCategory" and the
				// subcategory becomes "a". getCategory must be non-null here.
				if(Strings.isBlank(layout.getSubCategory())) {
					String subCate=layout.getCategory();
					if(layout.getCategory().contains(",")) {
						subCate=layout.getCategory().split(",")[0];
					}
					layout.setId(portletId+"|"+subCate+"|PortletCategory");
					layout.setSubCategory(subCate);
					layout.setCategory("PortletCategory");
				}
				return layout;
			}
		}
		return null;
	}
	
	/**
	 * Returns null when the id is not cached, which makes the caller fall back to the legacy
	 * parser. Otherwise it builds fresh Bo objects for each call, which can include groups with no
	 * tiles, and sorts them by sort.
	 */
	private ArrayList<ShortCutGroupBo> getShortcutGroupByLayoutId(Long shortcutId, String spaceType){
		ArrayList<ShortCutGroupBo> groupList=null;
		List<ShortCutGroup> groups=origShortCutCacheMap.get(shortcutId);
		if(groups!=null){
			groupList=new ArrayList<ShortCutGroupBo>();
			for(ShortCutGroup group : groups){
				ShortCutGroupBo groupBO = new ShortCutGroupBo(group.getId(), group.getSubject(), group.getGroupType(), group.getSort());
				String groupProperty = group.getGroupProperty();
				if(Strings.isNotBlank(groupProperty)){
					// The stored group property is JSON text, turned back into a string map for
					// the Bo.
					Map<String, String> map = (Map<String, String>)JSONUtil.parseJSONString(groupProperty, Map.class);
					groupBO.setGroupProperty(map);
				}
				List<ShortCutPortlet> portlets = group.getPortlets();
				if(portlets!=null){
					for(ShortCutPortlet portlet : portlets){
						String isG6 = SystemProperties.getInstance().getProperty("edoc.isG6");
						//当处于G6版本且编辑空间中枚举点不包含“公文管理”时将已有的公文管理磁贴隐藏掉
						if("true".equals(isG6) && "edocPortlet".equals(portlet.getPortletId()) && !AppContext.hasResourceCode("F20_govDocSendManage")
								&& !AppContext.hasResourceCode("F20_receiveManage") && !AppContext.hasResourceCode("F20_signReport")) {
							continue;
						}
						// A tile whose category is not registered, or whose category returns no
						// layout, is left out of the group.
						ImagePortletLayout layout = getImagePortletLayout(portlet, spaceType);
						if(layout==null){
							continue;
						}
						groupBO.addPortlet(layout);
					}
				}

				groupList.add(groupBO);
			}
			groupListSort(groupList);
		}
		return groupList;
	}
	
	
	/**
	 * Groups the resolved layouts by groupId and copies each stored sort into the layout's order.
	 * Tiles that cannot be resolved, or that have an empty portletId, are skipped.
	 */
	private Map<Long, List<ImagePortletLayout>> splitPortlet2GroupMap(List<ShortCutPortlet> portlets, String spaceType) {
		Map<Long,List<ImagePortletLayout>> map=new HashMap<Long,List<ImagePortletLayout>>();
		if(Strings.isNotEmpty(portlets)){
			for (ShortCutPortlet p : portlets) {
				ImagePortletLayout layout=this.getImagePortletLayout(p, spaceType);
				if(layout==null || Strings.isEmpty(layout.getPortletId())){
					continue;
				}
				
				layout.setOrder(p.getSort());
				if(map.containsKey(p.getGroupId())){
					map.get(p.getGroupId()).add(layout);
				}else{
					ArrayList<ImagePortletLayout> layouts= new ArrayList<ImagePortletLayout>();
					layouts.add(layout);
					map.put(p.getGroupId(), layouts);
				}
			}
		}
		return map;
	}
	
    @SuppressWarnings("unchecked")
	public ImagePortletLayout getImagePortletLayout(ShortCutPortlet portlet, String  spaceType){
    	Map<String, Object> params= new HashMap<String, Object> ();
    	String portletIdSaved = portlet.getPortletId();
    	//处理重复磁贴
    	String porletId = portletIdSaved;
    	String porrletIdUUID = null;
    	if(portletIdSaved!=null && portletIdSaved.indexOf("__") > -1){
    		String[] portletIdArray = portletIdSaved.split("__");
    		if(portletIdArray.length==2){
    			portletIdSaved = portletIdArray[1];
    			porrletIdUUID = portletIdArray[0];
    		}
    	}
    	params.put("subCategory", portlet.getSubCategoryId());
    	params.put("portletId", portletIdSaved);
    	params.put("spaceType", spaceType);
    	BasePortletCategory categoryCreater = portletCategoryMap.get(portlet.getCategoryId());
    	if(categoryCreater==null)
    		return null;
    	// Returns null when the category is unknown or yields a layout without an id, so callers
    	// drop the tile.
    	ImagePortletLayout layout=categoryCreater.getPortletProperty(params);
    	if(layout==null || Strings.isBlank(layout.getId()))
    		return null;
    	// The saved tile JSON, built in transShortCutProperty, overrides the category defaults.
    	// displayName is set even when it is absent, which leaves it null. Notes default to "".
    	// The JSON must contain imageLayouts with at least one entry, and the layout must already
    	// hold one image layout.
    	if(Strings.isNotEmpty(portlet.getPortletProperty())){
    		Map<String, Object> property = (Map<String, Object>)JSONUtil.parseJSONString(portlet.getPortletProperty());

    		layout.setDisplayName((String)property.get("displayName"));
    		String portletUrl = (String)property.get("portletUrl");
    		Object porletNotes = property.get("porletNotes");
    		if(porletNotes!=null){
    			layout.setPorletNotes(porletNotes.toString());
    		}
    		else{
    			layout.setPorletNotes("");
    		}
    		// The saved URL replaces both the web and mobile URLs, but only for single-URL
    		// third-party tiles.
    		if(Strings.isNotBlank(portletUrl)&& layout.getId().indexOf("singleURL|thirdPartyCategory")>-1){
    			layout.setPortletUrl(portletUrl);
    			layout.setMobileUrl(portletUrl);
    		}
    		
    		List<Map<String, String>> images = (List<Map<String, String>>)property.get("imageLayouts");
    		Map<String, String> img= images.get(0);
    		if(Strings.isNotBlank(img.get("imageUrl"))){
    			layout.getImageLayouts().get(0).setImageUrl(img.get("imageUrl"));
    		}
    		if(Strings.isNotBlank(img.get("imageId"))){
    			layout.getImageLayouts().get(0).setImageId(img.get("imageId"));
    		}
    		if(layout.getDataSource()!=null){
    			layout.setDataSourceMap(layout.transToDataSourceMap(layout.getDataSource(), spaceType));
    		}
    		// Every key containing ":0", such as "source_value:0", is copied into sp. These keys
    		// are added to any sp the category already supplied.
    		Set<String> keySet=property.keySet();
    		for(String key:keySet){
    			if(Strings.isNotBlank(key)&&key.indexOf(":0")>-1){
    				Object valueObject=property.get(key);
    				if(layout.getSp()==null){
    					Map<String, Object> spMap=new HashMap<String, Object>();
    					spMap.put(key, valueObject);
    					layout.setSp(spMap);
    				}else{
    					layout.getSp().put(key, valueObject);
    				}
    			}
    		}
    		// The nested "sp" object is used only when no ":0" key and no category sp produced
    		// one.
    		if(layout.getSp()==null){
    			Object sp = property.get("sp");
    			if(sp!=null && sp instanceof Map){
    				Map<String, Object> spMap=(Map<String, Object>)sp;
    				layout.setSp(spMap);
    			}
    		}
    	}
    	//处理重复磁贴
    	if(porletId.indexOf("__") > -1) {
        	// Restores the duplicate-marked id so that later lookups, such as the one in
        	// getPortletTipNumber, can tell copies apart.
        	layout.setPortletId(porletId);
        	String layoutId = layout.getId();
        	// Only three-part ids are rebuilt. For example, "pendingWorkPortlet|s|c" becomes
        	// "7__pendingWorkPortlet|s|c".
        	String[] layoutIdArray = layoutId.split("\\|"); 
        	if(layoutIdArray!=null && layoutIdArray.length==3){
        		StringBuffer buffer = new StringBuffer();
            	buffer.append(porletId).append("|").append(layoutIdArray[1]).append("|").append(layoutIdArray[2]);
            	layout.setId(buffer.toString());
            	/*
            	 * 处理重复待办的url
            	 */
            	if(porletId.endsWith("pendingWorkPortlet")){
            		// Each pending-work copy gets URLs that carry its own saved ShortCutPortlet id
            		// as propertyId, with propertyFrom=shortcut.
            		Long savedPorletId = portlet.getId();
            		layout.setPortletUrl("/collaboration/pending.do?method=morePending&propertyFrom=shortcut&propertyId="+savedPorletId);
                	layout.setMobileUrl("/rentedex/m3/apps/v5/portal/html/morePending.html?openFrom=listPending&propertyFrom=shortcut&propertyId="+savedPorletId);
            	}
        	}
    	}
    	return layout;
    }
    
    /**
     * Reads straight from the DAO and bypasses the caches.
     */
    public List<ShortCutPortlet> findPortletListByLayoutId(Long entityId) {
        return portletShortCutDao.findPortletListByLayoutId(entityId);
    }
    
    /**
     * Reads straight from the DAO and bypasses the caches.
     */
    public List<ShortCutGroup> findGroupListByLayoutId(Long entityId) {
        return portletShortCutDao.findGroupListByLayoutId(entityId);
    }

    /**
     * Builds the complete caches from the DAO. Tiles are grouped by group id and sorted, attached
     * to their groups, and the groups are collected per layout id. putAll runs only at the end, so
     * the caches receive finished lists.
     */
    private void initShortCutCacheMap() {
        Map<Long, ArrayList<ShortCutGroup>> tempShortcutCacheMap = new HashMap();
        List<ShortCutPortlet> allPortlets = this.portletShortCutDao.findAllPortlet();
        Map<Long, List<ShortCutPortlet>> layoutMap = this.splitShortCutPortlets(allPortlets);
        List<ShortCutGroup> allGroups = this.portletShortCutDao.findAllGroup();
        List<ShortCutProperty> propertys = this.portletShortCutDao.findAllProperty();

        for(ShortCutGroup group : allGroups) {
            Long sectionId = group.getLayoutId();
            // Despite its name, layoutMap is keyed by group id; it is built in
            // splitShortCutPortlets.
            List<ShortCutPortlet> portlets = layoutMap.get(group.getId());
            if (Strings.isNotEmpty(portlets)) {
                group.setPortlets(this.shortCutPortletSort(portlets));
            }

            // Groups stay in DAO order here; they are sorted by sort only when read through
            // getShortcutGroupByLayoutId.
            ArrayList<ShortCutGroup> groups = (ArrayList)tempShortcutCacheMap.get(sectionId);
            if (Strings.isEmpty(groups)) {
                groups = new ArrayList();
            }

            ((ArrayList)groups).add(group);
            tempShortcutCacheMap.put(sectionId, groups);
        }
        // 默认快捷方式(id为100)
        ArrayList<ShortCutGroup> beforeGroup = new ArrayList();
        // Arguments follow the order used in saveShortCutConfig: empty name, type 0, layout id
        // 100, no member and sort 0.
        ShortCutGroup g = new ShortCutGroup("", 0, 100L, (Long) null, 0);
        List<ShortCutPortlet> portlets = new ArrayList();
        ShortCutPortlet p1 = new ShortCutPortlet("-6190222173646141054", "linkSystemSpace", "thirdPartyCategory");
        ShortCutPortlet p2 = new ShortCutPortlet("8355891494426199301", "linkSystemSpace", "thirdPartyCategory");
        portlets.add(p1);
        portlets.add(p2);
        g.setPortlets(portlets);
        beforeGroup.add(g);
        // Added after the stored groups, so it replaces any stored groups for id 100.
        tempShortcutCacheMap.put(100L, beforeGroup);
        Map<Long, String> tempShortcutPropertyMap = new HashMap();
        for(ShortCutProperty p : propertys) {
            tempShortcutPropertyMap.put(p.getId(), p.getProperty());
        }
        this.shortCutPropertyCacheMap.putAll(tempShortcutPropertyMap);
        this.origShortCutCacheMap.putAll(tempShortcutCacheMap);
    }
    
    /**
     * Same in-place, stable ascending sort by sort, applied to stored tiles before they are
     * cached.
     */
    private List<ShortCutPortlet> shortCutPortletSort(List<ShortCutPortlet> layouts){
		
        java.util.Collections.sort(layouts,new Comparator<ShortCutPortlet>() {
            //按sort升序排序
        	@Override
            public int compare(ShortCutPortlet first, ShortCutPortlet second) {
        		
                int sort0 = first.getSort();
                int sort1 = second.getSort();
                if (sort0 > sort1) {
	                   return 1;
	                }
                else if(sort0 < sort1){
                	return -1;
                }
                return 0;
            }
        });
        return layouts;
	}
	
	/**
	 * Keyed by groupId, keeping DAO order within each group.
	 */
	private Map<Long, List<ShortCutPortlet>> splitShortCutPortlets(List<ShortCutPortlet> portlets) {
		Map<Long,List<ShortCutPortlet>> map=new HashMap<Long,List<ShortCutPortlet>>();
		if(Strings.isNotEmpty(portlets)){
			for (ShortCutPortlet p : portlets) {
				if(map.containsKey(p.getGroupId())){
					map.get(p.getGroupId()).add(p);
				}else{
					ArrayList<ShortCutPortlet> layouts= new ArrayList<ShortCutPortlet>();
					layouts.add(p);
					map.put(p.getGroupId(), layouts);
				}
			}
		}
		return map;
	}
	
	@Override
	@AjaxAccess
	public String saveShortCutConfig(String sourceValue, String spaceType, List<Map<String, Object>> shortcutJson, Map<String, Object> shortcutProperty) {
	    Long memberId = AppContext.currentUserId();
		Long oldShortcutId = null;
		if(Strings.isNotBlank(sourceValue)&&sourceValue.indexOf("|")==-1&&Strings.isDigits(sourceValue) ){
			oldShortcutId=Long.valueOf(sourceValue);
		}
		
		Long newShortcutId=UUIDLong.longUUID();
		ArrayList<ShortCutGroup> groupList= new ArrayList<ShortCutGroup>();
		List<ShortCutPortlet> portletList= new ArrayList<ShortCutPortlet>();
		if(Strings.isNotEmpty(shortcutJson)){
			int i = 0;
			for (Map<String, Object> portlet : shortcutJson){
				String groupName = ParamUtil.getString(portlet, "groupName", "");
				String groupTypeS = ParamUtil.getString(portlet, "groupType", "0");
				int groupType = 0;
				if(Strings.isNotBlank(groupTypeS)){
					groupType = Integer.valueOf(groupTypeS);
				}
				
				// The group's sort is its position in shortcutJson, so 0, 1, 2 and so on.
				ShortCutGroup group = new ShortCutGroup(groupName, groupType, newShortcutId, memberId, i++);
				Object groupProperty = portlet.get("groupProperty");
				if(groupProperty!=null){
					String groupPropertyStr = JSONUtil.toJSONString(groupProperty);
					group.setGroupProperty(groupPropertyStr);
				}
				groupList.add(group);
				List list = (List) portlet.get("portlets");
				// Tiles are linked to the group through the group id that is read right after
				// construction.
				List<ShortCutPortlet> pList = transShortCutProperty(newShortcutId, group.getId(), list);
				group.setPortlets(pList);
				portletList.addAll(pList);
			}
			String pro=JSONUtil.toJSONString(shortcutProperty);
			ShortCutProperty property= new ShortCutProperty(newShortcutId, pro);
			// Properties, groups and tiles are persisted first; the caches are updated only after
			// all three DAO calls return.
			portletShortCutDao.saveShortCutProperty(property);
			portletShortCutDao.saveShortCutGroups(groupList);
			portletShortCutDao.saveShortCutPortlet(portletList);
			
			shortCutPropertyCacheMap.put(newShortcutId, pro);
			origShortCutCacheMap.put(newShortcutId, groupList);
		}
		// In this mode, the result is the ids of the first group's tiles joined by commas. Ids 11
		// and 12 give "11,12". With no groups the result is "".
		if("shortCut4Coll".equals(sourceValue)){
			String portletIds="";
			ArrayList<ShortCutGroup> shortCutGroups=origShortCutCacheMap.get(newShortcutId);
			if(shortCutGroups!=null&&shortCutGroups.size()>0){
				ShortCutGroup shortCutGroup=shortCutGroups.get(0);
				List<ShortCutPortlet> portlets=shortCutGroup.getPortlets();
				for (ShortCutPortlet portlet : portlets) {
					Long portletId=portlet.getId();
					portletIds+=portletId+",";
				}
				if(Strings.isNotBlank(portletIds)){
					portletIds=portletIds.substring(0, portletIds.length()-1);
				}
			}

			return portletIds;
		}
		return newShortcutId.toString();
	}
	
	/**
	 * Each map becomes a new ShortCutPortlet linked to its group and shortcut. The whole map is
	 * stored as JSON, which getImagePortletLayout reads back, and the sort is the list position.
	 */
	private List<ShortCutPortlet> transShortCutProperty(Long shortcutId, Long groupId, List list){
		List<ShortCutPortlet> portletList = new ArrayList();
		if(Strings.isNotEmpty(list)){
			int listSize = list.size();
	
			for(int i = 0; i < listSize; ++i) {
				ShortCutPortlet portlet = new ShortCutPortlet();
				Map<String, Object> obj = (Map)list.get(i);
				portlet.setIdIfNew();
				portlet.setGroupId(groupId);
				portlet.setLayoutId(shortcutId);
				portlet.setPortletId(ParamUtil.getString(obj, "portletId"));
				portlet.setSubCategoryId(ParamUtil.getString(obj, "subCategory"));
				portlet.setCategoryId(ParamUtil.getString(obj, "category"));
				portlet.setPortletProperty(JSONUtil.toJSONString(obj));
	
				portlet.setSort(i);
				portletList.add(portlet);
			}
		}

		return portletList;
	}
	
	@Override
	@AjaxAccess
	public String getPortletTipNumber(String portletKeys, Long shortcutId) {
		Map<String, Integer> result=new HashMap<String, Integer>();
		if(Strings.isNotBlank(portletKeys)){
			String[] portletKey=portletKeys.split(",");
			for(String key:portletKey){
				String[] splits = key.split("[|]");
				String categoryId = splits[2];
				String subCategoryId = splits[1];
				String portletId = splits[0];
				BasePortletCategory categoryCreater=portletCategoryMap.get(categoryId);
				int number=-1;
				// For pending tiles in a saved shortcut, the count uses that tile's saved sp
				// settings. The tile is matched on its full id, including any "uuid__" prefix. The
				// prefix is stripped before the id is passed on. If no tile matches, an empty map
				// is passed.
				if((portletId.endsWith("pendingPortlet") || portletId.endsWith("pendingWorkPortlet"))&&shortcutId!=null && shortcutId != 0){
					Map<String,Object> map = new HashMap<String,Object>();
					//按快捷方式中保存的磁贴属性取待办数
					ArrayList<ShortCutGroupBo> shortcutGroup = getShortcutGroupByLayoutId(shortcutId, null);
					if(shortcutGroup!=null && shortcutGroup.size()>0){
						for(ShortCutGroupBo groupBo : shortcutGroup){
							if(groupBo!=null && groupBo.getPortlets()!=null){
								for(ImagePortletLayout layout : groupBo.getPortlets()){
									String id = layout.getPortletId();
									if(portletId.equals(id)){
										Map<String, Object> sp = layout.getSp();
										if(sp!=null){
											map.putAll(sp);
										}
										if(id.indexOf("__") > -1){
											String[] idArray = id.split("__");
											if(idArray.length==2){
												id = idArray[1];
											}
										}
										map.put("portletId", id);
										break;
									}
								}
							}
						}
					}
					
					number=categoryCreater.getPortletTipNumber(map);
				}else{
					number=categoryCreater.getPortletTipNumber(portletId);
				}
				
				result.put(key, number);
			}
		}
		return JSONUtil.toJSONString(result);
	}
	
	@Override
	public Map<String, List> getMobileShortCut(String sourceValue){
		Map<String, List> result= new HashMap<String, List>();
		if("null".equals(sourceValue)){
			sourceValue="";
		}
		List<ShortCutGroupBo> groups = getSelectedPortletLayouts(sourceValue, "m3mobile");
		result.put("0", groups);
		
		List<ImagePortletLayout> commonApp= new ArrayList<ImagePortletLayout>();	
		List<ImagePortletLayout> businessApp= new ArrayList<ImagePortletLayout>();	
		List<ImagePortletLayout> otherApp= new ArrayList<ImagePortletLayout>();	
		Iterator<BasePortletCategory> cates= portletCategoryMap.values().iterator();
		while(cates.hasNext()){
			// Each category reports its mobile apps under "1", "2" and "3". A category returning
			// null contributes nothing.
			Map<String, List<ImagePortletLayout>> portletsMap= cates.next().getMobilePortlets("mobile_application");
			if(portletsMap==null){
				continue;
			}
			if(portletsMap.containsKey("1")){
				commonApp.addAll(portletsMap.get("1"));
			}
			if(portletsMap.containsKey("2")){
				businessApp.addAll(portletsMap.get("2"));
			}
			if(portletsMap.containsKey("3")){
				List<ImagePortletLayout> imagePortletLayouts = portletsMap.get("3");
				
				if (imagePortletLayouts != null) {
					for (int i = 0; i < imagePortletLayouts.size(); ++i) {
						ImagePortletLayout layout = imagePortletLayouts.get(i);
						if (layout != null && Strings.isNotBlank(layout.getId())) {
							otherApp.add(layout);
						}
					}
				}
			}
		}
		List<ImagePortletLayout> commonSortedAppList = new ArrayList<ImagePortletLayout>();
		Map<String, ImagePortletLayout> portletLayoutMap = new HashMap<String, ImagePortletLayout>();
		// 自定义的顺序
		String[] sortedPortletIdArray = new String[]{ "newaffair", "meetingCreatePortlet", "newCreateTask", "newCalEvent",
				 "hrSign", "salary", "scanPortlet", "searchIndex",
				 "colPortlet", "formTemplate", "edocPortlet", "sendManagerPortlet",
				 "recManagerPortlet", "signReportPortlet", "workTask", "schedule",
				 "formtheme", "vreportMPortlet", "meeting", "meetingSummaryPortlet",
				 "DocIndex", "MyCollectionFrame", "personalbehavioranalysis", "MyNews",
				 "MyBulletin", "bbs", "Inquiry", "bigShowIndex" };
		for (ImagePortletLayout portletLayout : commonApp) {
			if(portletLayout == null || portletLayout.getPortletId() == null){
				continue;
			}
			// Keyed by portletId, so a later common app with the same id replaces an earlier one.
			portletLayoutMap.put(portletLayout.getPortletId(), portletLayout);
		}
		
		//给commonSortedAppList赋值
		for (String sortedPortletId : sortedPortletIdArray) {
			ImagePortletLayout portletLayout = portletLayoutMap.get(sortedPortletId);
			if(portletLayout != null){
				commonSortedAppList.add(portletLayout);
			}
		}
		
		portletLayoutSort(businessApp);
		portletLayoutSort(otherApp);
		result.put("1", commonSortedAppList);
		result.put("2", businessApp);
		result.put("3", otherApp);
		return result;
	}
	
	@Override
	@AjaxAccess
	public String getShortCutPropertyById(String sourceValue) {
		if(Strings.isNotBlank(sourceValue)&&sourceValue.indexOf("|")==-1){
			Long shortcutId=Long.valueOf(sourceValue);
			if(shortCutPropertyCacheMap.contains(shortcutId)){
				return shortCutPropertyCacheMap.get(shortcutId);
			}
		}
		return "";
	}

	@Override
	protected void doBatch(List<CacheMap<Long, HashMap<String, String>>> list) {
		for (CacheMap<Long, HashMap<String, String>> sectionPropertyCache : list) {
			Set<Long> usedShortCutIds= new HashSet<Long>();
			if(sectionPropertyCache==null||sectionPropertyCache.isEmpty()){
				continue;
			}
			for(HashMap<String, String> pro:sectionPropertyCache.values()){
				String sectionName = pro.get(PortletPropertyContants.PropertyName.sections.name());
				if(!"shortCutSection".equals(sectionName)&&!"shortCutIconSection".equals(sectionName)){
					continue;
				}
				String sourceV = pro.get("source_value:0");
				// Only all-digit values count as shortcut ids, so legacy "|" lists never protect
				// an id.
				if(Strings.isNotBlank(sourceV)&&Strings.isDigits(sourceV)){
					usedShortCutIds.add(Long.valueOf(sourceV));
				}
			}
			List<Long> allShortcutIds=portletShortCutDao.getAllShortcutId();
			List<Long> delShortcutIds=new ArrayList<Long>();
			if(Strings.isNotEmpty(allShortcutIds)){
				for(Long id:allShortcutIds){
					if(!usedShortCutIds.contains(id)){
						delShortcutIds.add(id);
					}
				}
			}

			if(!delShortcutIds.isEmpty()){
				portletShortCutDao.delGarbageData(delShortcutIds);
				
				origShortCutCacheMap.removeAll(delShortcutIds);
				shortCutPropertyCacheMap.removeAll(delShortcutIds);
			}
		}
	}

	@Override
	public void shortCutDataGC(CacheMap<Long, HashMap<String, String>> sectionPropertyCache) throws BusinessException {
		super.addTask(sectionPropertyCache);
	}

	@Override
	public List<ImagePortletLayout> getImagePorletsByIds(List<String> idsList) throws BusinessException {
		Map<String,BasePortletCategory> portletCategoryMap = this.getPortletCategoryMap();
		List<ImagePortletLayout> imagePortletLayoutList = new ArrayList<ImagePortletLayout>();
		for(String id:idsList) {
			String[] allIdArray = id.split("\\|");
			if(allIdArray.length<3)
				continue;
			String portletId = allIdArray[0];
			String subCategory = allIdArray[1];
			String categoryId = allIdArray[2];
			ShortCutPortlet shortCutPortlet = null;
			if(allIdArray.length==4){
				String savedPorletId = allIdArray[3];
				if(Strings.isNotBlank(savedPorletId) && Strings.isDigits(savedPorletId)){
					shortCutPortlet = DBAgent.get(ShortCutPortlet.class,Long.valueOf(savedPorletId));
				}
			}
	    	Map<String, Object> params= new HashMap<String, Object> ();
	    	params.put("subCategory", subCategory);
	    	params.put("portletId", portletId);
	    	params.put("spaceType", "person");
	    	ImagePortletLayout layout = null;
	    	BasePortletCategory categoryCreater = portletCategoryMap.get(categoryId); 
	    	if(categoryCreater!=null){
	    		layout=categoryCreater.getPortletProperty(params);
	    		if(shortCutPortlet!=null){
	    			// The saved row's layout replaces the default one. If it resolves to null,
	    			// nothing is added for this id.
	    			layout = this.getImagePortletLayout(shortCutPortlet, "person");
	    			if(layout!=null && layout.getId()!=null && shortCutPortlet.getId()!=null){
	    				layout.setId(layout.getId()+"|"+shortCutPortlet.getId());
	    			}
	    		}
	    	}
	    	if(layout!=null){
	    		imagePortletLayoutList.add(layout);
	    	}
		}

		return imagePortletLayoutList;
	}

	@Override
	public Map<String, String> getImagePorletsByPorletId(Long porletId)	throws BusinessException {
		ShortCutPortlet shortCutPortlet = DBAgent.get(ShortCutPortlet.class,porletId);
		Map<String, String> map = new HashMap<String, String>();
		String portletProperty = shortCutPortlet != null ? shortCutPortlet.getPortletProperty() : null;
		if(shortCutPortlet!=null&&Strings.isNotBlank(portletProperty)){
			
			Map<String, Object> allProperty=new HashMap<String, Object>();
			
    		Map<String, Object> property = (Map<String, Object>)JSONUtil.parseJSONString(portletProperty);
    		allProperty.putAll(property);
    		Object sp = property.get("sp");
			if(sp!=null && sp instanceof Map){
				Map<String, Object> spMap=(Map<String, Object>)sp;
				allProperty.putAll(spMap);
			}
			Set<String> keySet=allProperty.keySet();
    		for(String key:keySet){
    			if(Strings.isNotBlank(key)&&key.indexOf(":0")>-1){
    				Object valueObject=allProperty.get(key);
    				String newkey=key.substring(0, key.length()-2);
    				if(valueObject!=null){
        				map.put(newkey, valueObject.toString());
    				}
    			}
    		}
		}
		return map;
	}

}
