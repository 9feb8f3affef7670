/*
 * Builds the collaboration portlet category by scanning every BasePortlet bean in the application
 * context and filtering the layouts each one publishes. getSubCategory calls getPortletDeskDatas
 * once for each PortletCategory constant and keeps only the constants that yield at least one
 * visible layout. Visibility checks space-type membership, sub-category, plugin enablement and
 * resource-code rights, and administrators and group administrators skip the rights check. Two
 * static caches, filled lazily by initPortletMap and shared by all instances, serve
 * getPortletProperty, both tip-number methods, getMobilePortlets and doBatchAuthCheck.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.PendingManager;
import com.rentedex.ctp.common.cglib.CglibCopier;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.portlet.PortletConstants.PortletCategory;
import com.rentedex.ctp.portal.portlet.manager.BaseAbstractPortletCategory;
import com.rentedex.ctp.portal.section.SectionReferenceImpl;
import com.rentedex.ctp.portal.space.bo.PortalCustomizeMenuParam;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;

public class CollaborationCategory extends BaseAbstractPortletCategory{

	/**
	 * Maps each layout's portlet id to the bean that produced it. Only initPortletMap writes it,
	 * and a later bean with the same portlet id replaces an earlier one. Concurrent requests may
	 * fill and read it at once.
	 */
	private static Map<String,BasePortlet> portletMap =new ConcurrentHashMap<String,BasePortlet>();
	/**
	 * Maps portlet id to the layout captured by initPortletMap, with id, category, sub-category
	 * and icon already rewritten. getMobilePortlets and doBatchAuthCheck copy an entry before
	 * localizing it, so the cached layout keeps its display-name key.
	 */
	private static Map<String,ImagePortletLayout> portletLayoutMap =new ConcurrentHashMap<String,ImagePortletLayout>();

	/**
	 * Needed only by getPortletTipNumber(Map) for the two pending-work portlet ids.
	 */
	private PendingManager pendingManager;

	public PendingManager getPendingManager() {
		return pendingManager;
	}

	public void setPendingManager(PendingManager pendingManager) {
		this.pendingManager = pendingManager;
	}

	public String getCategoryId() {
		return "PortletCategory";
	}

	public String getCategoryName() {
		return ResourceUtil.getString("desk.metro.col");
	}

	public Integer getCategoryOrder() {
		return 1;
	}

	/**
	 * Each constant that is not skipped costs a full getPortletDeskDatas scan of all portlet
	 * beans. The label key joins the constant name with the portal.porletSelectorFlag property, so
	 * doc under flag A6 resolves "channel.doc.label.A6.PortletCategory".
	 */
	public SubCategory getSubCategory(Map<String,Object> params) {
		SubCategory ctgPortlet = new SubCategory();
		String flag = SystemProperties.getInstance().getProperty("portal.porletSelectorFlag");
		PortletCategory[] categorys = PortletCategory.class.getEnumConstants();
		for(PortletCategory category : categorys){
			// Space-type categories and uccenter are never offered, and info is offered only while
			// the info plugin is installed.
			if(PortletCategory.space.equals(category)||PortletCategory.linkSystemSpace.equals(category)
					||PortletCategory.projectSpace.equals(category)||PortletCategory.uccenter.equals(category)
					||(PortletCategory.info.equals(category)&&!AppContext.hasPlugin("info"))
					){
				//跳过栏目
			}else if(!this.getPortletDeskDatas(category.name(),params).isEmpty()){
				//获取栏目显示名称key
				String key = "channel." + category.name() + ".label."+flag;
				if("doc".equals(category.name()) && ("A6".equals(flag) || "A6s".equals(flag) || "G6".equals(flag))){
					key=key+".PortletCategory";
				}
				String[] cg = {category.name(), ResourceUtil.getString(key)};
				ctgPortlet.addSubCategorys(cg);
			}
		}
		return ctgPortlet;
	}

	@SuppressWarnings("deprecation")
	public List<ImagePortletLayout> getPortletDeskDatas(String subCategoryKey,Map<String,Object> params) {
		String spaceType = ParamUtil.getString(params, "spaceType","");
		String queryParam = ParamUtil.getString(params, "queryParam","");
		//按产品版本需要排除的资源编码
		List<String> themspacelist = new ArrayList<String>();
		// The edition is matched by enum ordinal. A6 and A6p hide six theme-space resource codes,
		// and the government editions hide only performance analysis.
		Integer productId = SystemProperties.getInstance().getIntegerProperty("system.ProductId");
		if(ProductEditionEnum.a6p.ordinal() == productId || ProductEditionEnum.a6.ordinal()==productId){
			themspacelist.add("T03_edoc_manage");
			themspacelist.add("T03_performance_analysis");
			themspacelist.add("T03_cooperation_work");
			themspacelist.add("T03_meeting_manage");
			themspacelist.add("T03_objective_manage");
			themspacelist.add("T03_form_application");
		}else if(ProductEditionEnum.governmentgroup.ordinal()==productId || ProductEditionEnum.government.ordinal()==productId){
			themspacelist.add("T03_performance_analysis");
		}
		List<ImagePortletLayout> portlets = new ArrayList<ImagePortletLayout>();
		Map<String, BasePortlet> portletCreaters = AppContext.getBeansOfType(BasePortlet.class);
		if (portletCreaters != null && portletCreaters.size() > 0){
			for (Entry<String, BasePortlet> entry : portletCreaters.entrySet()) {
				BasePortlet portletCreater = entry.getValue();
	   		 	//去除几个特殊的portlet
				if ("TemplatePortlet".equals(portletCreater.getId())
						|| "spacePortlet".equals(portletCreater.getId())
						|| "interconnectedSystemsPortlet".equals(portletCreater.getId())
						|| "thirdPartyProductsPortlet".equals(portletCreater.getId())
						|| "customizeMenus".equals(portletCreater.getId())
						) {
					continue;
				}
				// A bean that is not allowed is dropped before its getData is called.
				if (!portletCreater.isAllowUsed()) {
					continue;
				}

				List<ImagePortletLayout> data = portletCreater.getData();

				if (CollectionUtils.isNotEmpty(data)) {
					for (ImagePortletLayout layout : data) {
						String portletId = layout.getPortletId();
						String resourceCode = layout.getResourceCode();
						String categoryStr = layout.getCategory();
						// A layout can sit in several sub-categories, for example "common,doc" is
						// listed under both common and doc.
						String[] categoryArr = categoryStr.split(",");
						String spaceTypes = layout.getSpaceTypes();
						// A blank spaceTypes makes the layout match the default list of space
						// types.
						if (Strings.isBlank(spaceTypes)){
							spaceTypes = "personal,personal_custom,leader,outer,custom,department,corporation,public_custom,group,public_custom_group," + "cooperation_work,objective_manage,edoc_manage,meeting_manage,performance_analysis,form_application,related_project_space";
						}
						// This is a membership test on the comma list. An empty spaceType passes
						// every layout.
						if(!Strings.isBlank(spaceType) && !("," + spaceTypes + ",").contains("," + spaceType + ",")) {
							continue;
						}
						/** 排除当前产品版本不需要的资源 */
						if(themspacelist.contains(resourceCode)){
							continue;
						}
						//判断查询条件
						boolean hasKey = false;
						// Needs an exact match, so a subCategoryKey of "doc" does not match an
						// entry "docs".
						for (String c : categoryArr) {
							if (c.equals(subCategoryKey)) {
								hasKey = true;
								break;
							}
						}
						if(!hasKey) {
							continue;
						}

						String pluginId = layout.getPluginId();
						// Localized here, before the display name is overwritten below, so the
						// queryParam filter compares against the translated text.
						String portletDisplayName = ResourceUtil.getString(layout.getDisplayName());

						//过滤未开启插件的栏目
						if ((Strings.isBlank(pluginId)||AppContext.hasPlugin(pluginId))
								&& (hasResourceCode(resourceCode) ||AppContext.isAdministrator() || AppContext.isGroupAdmin())) {
							// Composite id portletId|subCategoryKey|PortletCategory, for example
							// "OverAffair|common|PortletCategory".
							layout.setId(portletId + "|" + subCategoryKey+ "|" + getCategoryId());
							layout.setCategory(getCategoryId());
							layout.setSubCategory(subCategoryKey);
							layout.setDisplayName(ResourceUtil.getString(layout.getDisplayName()));
							layout.setPortletName(ResourceUtil.getString(layout.getDisplayName()));
							//移动样式-只取一个图
							String iconName = layout.getImageLayouts().get(0).getImageUrl();
							if(iconName.indexOf("vp-")==-1){
								layout.getImageLayouts().get(0).setImageUrl("vp-"+iconName.replace(".png", "") .replace("d_",""));
							}
							if(layout.getDataSource()!=null){
							//DATA_SOURCE
							SectionReferenceImpl refs = layout.getDataSource();
							// The data-source map is built for the requested spaceType.
							layout.setDataSourceMap(layout.transToDataSourceMap(refs,spaceType));
							}
							// 过滤portleDisplayName
							if(!Strings.isBlank(queryParam) && !"null".equals(queryParam.toLowerCase())){
								if(portletDisplayName.indexOf(queryParam)>=0) {
									portlets.add(layout);
								}
							}else{
								portlets.add(layout);
							}

						}
					}
				}
			}
		}
		return portlets;
	}

	/**
	 * 过滤逗号分割的 resourceCode
	 * @param code
	 * @return
	 */
	private boolean hasResourceCode(String code){
		// A blank code means no restriction. Otherwise the user needs any one code in the comma
		// list, so "A,B" passes when only B is granted.
		if(Strings.isBlank(code)){
			return true;
		}
		String[] arrCode = code.split(",");
		for(String c:arrCode){
			if(AppContext.hasResourceCode(c)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first layout of portletId that passes the checks, or null. Unlike
	 * getPortletDeskDatas, a non-administrator also needs isAllowDataUsed for the id.
	 */
	public ImagePortletLayout getPortletProperty(Map<String,Object> params) {
		String subCategoryKey = ParamUtil.getString(params, "subCategory","");
		String portletIdS = ParamUtil.getString(params, "portletId","");
		String spaceType = ParamUtil.getString(params, "spaceType","");
		//将栏目列表数据放入缓存中
		if (!portletMap.containsKey(portletIdS)) {
			initPortletMap();
		}
		BasePortlet portletCreater = portletMap.get(portletIdS);
		boolean isAdm = AppContext.isAdministrator() || AppContext.isGroupAdmin();
		if ((portletCreater != null)  && portletCreater.isAllowUsed()&& (isAdm || portletCreater.isAllowDataUsed(portletIdS))) {
			List<ImagePortletLayout> data = portletCreater.getData();
			if (CollectionUtils.isNotEmpty(data)) {
				for (ImagePortletLayout layout : data) {
					String portletId = layout.getPortletId();
					String resourceCode = layout.getResourceCode();
					if(portletId.equals(portletIdS)==false) {
						continue;
					}
					String spaceTypes = layout.getSpaceTypes();
					if (Strings.isBlank(spaceTypes)){
						spaceTypes = "personal,personal_custom,leader,outer,custom,department,corporation,public_custom,group,public_custom_group," + "cooperation_work,objective_manage,edoc_manage,meeting_manage,performance_analysis,form_application,related_project_space";
					}
					if(!Strings.isBlank(spaceType) && !("," + spaceTypes + ",").contains("," + spaceType + ",")) {
						continue;
					}
					String pluginId = layout.getPluginId();
					ResourceUtil.getString(layout.getDisplayName());
					//过滤未开启插件的栏目
					//1.Strings.isBlank(pluginId)
					//2.!Strings.isBlank(pluginId)&&AppContext.hasPlugin(pluginId)
					if ((Strings.isBlank(pluginId)||(!Strings.isBlank(pluginId)&&AppContext.hasPlugin(pluginId)))&& (hasResourceCode(resourceCode) || isAdm)) {
						layout.setId(portletId + "|" + subCategoryKey+ "|" + getCategoryId());
						layout.setCategory(getCategoryId());
						layout.setSubCategory(subCategoryKey);
						layout.setDisplayName(ResourceUtil.getString(layout.getDisplayName()));
						layout.setPortletName(ResourceUtil.getString(layout.getDisplayName()));
						return layout;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only the before_login space type hides this category.
	 */
	public boolean isAllowUsed(Map<String, Object> param) {
		String spaceType = ParamUtil.getString(param, "spaceType");
		// If this space type is before_login, no display
		if("before_login".equals(spaceType)){
			return false;
		}
		return true;
	}

	/**
	 * Returns -1 when no cached bean owns the id.
	 */
	public int getPortletTipNumber(String portletId) {
		int dateCount = -1;
		if (!portletMap.containsKey(portletId)) {
			initPortletMap();
		}
		BasePortlet portletCreater = portletMap.get(portletId);
		if (portletCreater != null) {
			dateCount = portletCreater.getDataCount(portletId);
		}
		return dateCount;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int getPortletTipNumber(Map<String, Object> params){
		String portletId=params.get("portletId")==null?"":params.get("portletId").toString();
		int dateCount = -1;
		if (!portletMap.containsKey(portletId)) {
			initPortletMap();
		}
		BasePortlet portletCreater = portletMap.get(portletId);
		//待办栏目按以":0"结尾的查询条件统计
		if ("colPortlet".equals(portletId) || "pendingWorkPortlet".equals(portletId)) {
			Map<String,String > map = new HashMap<String,String >();
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				Object valueObj = params.get(key);
				if(null!=valueObj && key.endsWith(":0")){
					// Removes the two characters of the ":0" suffix.
					int index = key.length()-2;
					String newkey = key.substring(0,index);
					map.put(newkey,valueObj.toString());
				}
			}
			dateCount = pendingManager.getPendingCount(AppContext.currentUserId(), map, false);
		} else if (portletCreater != null) {
			dateCount = portletCreater.getDataCount(portletId);
		}
		return dateCount;
	}

	/**
	 * Overwrites entries but never clears either map. Unlike getPortletDeskDatas it does not check
	 * isAllowUsed, so disallowed beans are cached too, and callers check isAllowUsed themselves.
	 */
	private void initPortletMap() {
		Map<String, BasePortlet> portletCreaters = AppContext.getBeansOfType(BasePortlet.class);
		if (portletCreaters != null && portletCreaters.size() > 0){
			for (Entry<String, BasePortlet> entry : portletCreaters.entrySet()) {
				BasePortlet portletCreater = entry.getValue();
				//去除几个特殊的portlet
				if ("TemplatePortlet".equals(portletCreater.getId())
						|| "spacePortlet".equals(portletCreater.getId())
						|| "interconnectedSystemsPortlet".equals(portletCreater.getId())
						|| "thirdPartyProductsPortlet".equals(portletCreater.getId())
						|| "customizeMenus".equals(portletCreater.getId())
						) {
					continue;
				}

				List<ImagePortletLayout> data = portletCreater.getData();
				if (CollectionUtils.isNotEmpty(data)) {
					for (ImagePortletLayout layout : data) {
						String portletId = layout.getPortletId();
						portletMap.put(portletId, portletCreater);
						//默认取第一个分类
						String categoryStr = layout.getCategory();
						// The first listed category becomes the sub-category, so "common,doc" is
						// cached under common.
						String[] categoryArr = categoryStr.split(",");
						layout.setId(portletId + "|" + categoryArr[0]+ "|" + getCategoryId());
						layout.setCategory(getCategoryId());
						layout.setSubCategory(categoryArr[0]);
						layout.setDisplayName(layout.getDisplayName());
						//移动样式-只取一个图
						String iconName = layout.getImageLayouts().get(0).getImageUrl();
						if(iconName.indexOf("vp-")==-1){
							layout.getImageLayouts().get(0).setImageUrl("vp-"+iconName.replace(".png", "") .replace("d_",""));
						}
						//将需要用的数据，放入到缓存中
						portletLayoutMap.put(portletId, layout);
					}
				}
			}
		}
	}

	@Override
	public Map<String, List<ImagePortletLayout>> getMobilePortlets(String mobileSpaceType) {
		List<ImagePortletLayout> layouts=new ArrayList<ImagePortletLayout>();
		if(portletLayoutMap.isEmpty()){
			initPortletMap();
		}
    	Iterator<ImagePortletLayout> iterators = portletLayoutMap.values().iterator();
    	while(iterators.hasNext()){
    		ImagePortletLayout layout = iterators.next();
    		String portletId = layout.getPortletId();
    	   	String categoryStr = layout.getCategory();
    	   	categoryStr.split(",");
    	   	String spaceTypes = layout.getSpaceTypes();
    	   	if (Strings.isBlank(spaceTypes)){
    	   		spaceTypes = "";
    	   	}
    	   	if(spaceTypes.contains(mobileSpaceType)==false) {
    	   		continue;
    	   	}
    	   	String pluginId = layout.getPluginId();
    	   	String resourceCode = layout.getResourceCode();

    	   //公文栏目特殊处理
			String isG6 = SystemProperties.getInstance().getProperty("edoc.isG6");
			// When edoc.isG6 is "true", edocPortlet also needs one of the three
			// document-management codes.
			if(("true".equals(isG6)) && ("edocPortlet".equals(portletId)) &&
					!hasResourceCode("F20_govDocSendManage,F20_receiveManage,F20_signReport")){
				continue;
			}
    	   	if((Strings.isBlank(pluginId)||AppContext.hasPlugin(pluginId))&& hasResourceCode(resourceCode)){
				ImagePortletLayout l = new ImagePortletLayout();
				// The copy takes the localized name, so the cached layout keeps its key.
				CglibCopier.copy(layout, l);
				l.setDisplayName(ResourceUtil.getString(layout.getDisplayName()));
				l.setPortletName(l.getDisplayName());
				layouts.add(l);
    	   	}
    	}
    	//按移动端排序号升序排列
    	Collections.sort(layouts, new Comparator<ImagePortletLayout>() {
    	    // Orders by ascending mOrder. Collections.sort is stable, so ties keep the cache's
    	    // iteration order.
    	    public int compare(ImagePortletLayout arg0, ImagePortletLayout arg1) {
    	      	int sort0 = arg0.getmOrder();
    	       	int sort1 = arg1.getmOrder();
    	       	if (sort0 > sort1) {
    	        	return 1;
    	       	} else if (sort0 < sort1) {
    	       		return -1;
    	       	} else{
    	        	return 0;
    	       	}
    	    }
    	});
		Map<String,List<ImagePortletLayout>> result=new HashMap<String,List<ImagePortletLayout>>();
    	result.put("1", layouts);
		return result;
	}

	/**
	 * 限制空间，需要按照权限过滤挂件
	 * @param authParam
	 * @return
	 */
	@Override
	public Map<String, ImagePortletLayout> doBatchAuthCheck(PortalCustomizeMenuParam authParam) {
		authParam.getCategoryId();
		authParam.getSubCategorySet();
		// Only the portlet id set and the space type decide the result. The cache is rebuilt only
		// when it is empty, so an id missing from a filled cache is skipped. Ids that fail any
		// check are absent from the returned map.
		Set<String> portletIdSet = authParam.getPortletIdSet();
		authParam.getSubCateGory2PortletIdsMap();
		//空间类型
		String spaceType = authParam.getSpaceType();
		Map<String, ImagePortletLayout> result=new HashMap<String,ImagePortletLayout>();

		if(null==portletMap || portletMap.isEmpty()){
			initPortletMap();
		}
		boolean isAdm = AppContext.isAdministrator() || AppContext.isGroupAdmin();
		for (String portletId : portletIdSet) {
			BasePortlet portletCreater = portletMap.get(portletId);
			// Same gate as getPortletProperty: the bean must be allowed, and a non-administrator
			// also needs data rights for the id.
			if ((portletCreater != null) && portletCreater.isAllowUsed()&& (isAdm || portletCreater.isAllowDataUsed(portletId))){
				ImagePortletLayout layout = portletLayoutMap.get(portletId);
				if(null!=layout){
					String spaceTypes = layout.getSpaceTypes();
					if (Strings.isBlank(spaceTypes)){
						spaceTypes = "personal,personal_custom,leader,outer,custom,department,corporation,public_custom,group,public_custom_group," + "cooperation_work,objective_manage,edoc_manage,meeting_manage,performance_analysis,form_application,related_project_space";
					}
					if(!Strings.isBlank(spaceType) && !("," + spaceTypes + ",").contains("," + spaceType + ",")) {
						continue;
					}
					String resourceCode = layout.getResourceCode();
					String pluginId = layout.getPluginId();
					ResourceUtil.getString(layout.getDisplayName());
					if((Strings.isBlank(pluginId) || (!Strings.isBlank(pluginId) && AppContext.hasPlugin(pluginId))) &&(hasResourceCode(resourceCode) || isAdm)){
						ImagePortletLayout l = new ImagePortletLayout();
						CglibCopier.copy(layout, l);
						l.setDisplayName(ResourceUtil.getString(layout.getDisplayName()));
						l.setPortletName(l.getDisplayName());
						result.put(portletId, l);
					}
				}
			}
		}
		return result;
	}

}
