/*
 * Backs the quota selection dialog for portal sections. getQuotaBySub returns the selectable
 * quotas of one subcategory as JSON, rebuilding each quota's property maps from its section
 * references. reportQuota builds the selection page: it lists the categories usable for the space
 * type in order and, when a section entity is given, restores that entity's saved quotas, keeping
 * only those the current user can still see. Both look categories up by id in the map held by the
 * injected PortalQuotaContentManger, and reportQuota also needs PortletEntityPropertyManager to
 * read the saved section settings.
 */
package com.rentedex.ctp.portal.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.portlet.manager.PortalQuotaContentManger;
import com.rentedex.ctp.portal.quota.BaseQuotaCategory;
import com.rentedex.ctp.portal.quota.QuotaContextBo;
import com.rentedex.ctp.portal.quota.QuotaSubCategory;
import com.rentedex.ctp.portal.section.SectionReference;
import com.rentedex.ctp.portal.space.manager.PortletEntityPropertyManager;
import com.rentedex.ctp.portal.util.PortalCommonUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class PortalQuotaContentController extends BaseController {

	private PortalQuotaContentManger portalQuotaContentManger;
	
	private PortletEntityPropertyManager  portletEntityPropertyManager;

	public PortalQuotaContentManger getPortalQuotaContentManger() {
		return portalQuotaContentManger;
	}

	public void setPortalQuotaContentManger(PortalQuotaContentManger portalQuotaContentManger) {
		this.portalQuotaContentManger = portalQuotaContentManger;
	}

	
	public PortletEntityPropertyManager getPortletEntityPropertyManager() {
		return portletEntityPropertyManager;
	}

	public void setPortletEntityPropertyManager(PortletEntityPropertyManager portletEntityPropertyManager) {
		this.portletEntityPropertyManager = portletEntityPropertyManager;
	}
	
	

	public ModelAndView getQuotaBySub(HttpServletRequest request,HttpServletResponse response)throws Exception{
		String categoryId = request.getParameter("categoryId");
		String subCategoryId = request.getParameter("subCategoryId");
		String spaceType = request.getParameter("spaceType");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("spaceType", spaceType);
		// categoryId must name a registered category; an unknown id yields null and the next call
		// throws NullPointerException.
		BaseQuotaCategory baseQuotaCategory = portalQuotaContentManger.getQuotaCategoryMap().get(categoryId);
		List<QuotaContextBo> allCanSelectInSubCategoryList = baseQuotaCategory.getAllCanSelectInSubCategory(subCategoryId,param);
		
		for(QuotaContextBo bo: allCanSelectInSubCategoryList){
			if(bo.getSectionProperty() != null){
				SectionReference[] referenceArray = bo.getSectionProperty().getReference();
				// When a quota has section references, its existing property maps are dropped and
				// replaced by one map per reference, converted for the requested spaceType; a
				// quota with a null or empty reference array keeps its own list.
				if(referenceArray != null && referenceArray.length > 0 ){
					if(bo.getQuotaPropertyMapList() != null){
						bo.getQuotaPropertyMapList().clear();
					}
				}
				if(referenceArray != null){
					for(SectionReference reference:referenceArray){
						Map<String, Object> referenceMap = PortalCommonUtil.transtoSectionPropertyMap(reference,spaceType);
						if(bo.getQuotaPropertyMapList()==null){
							bo.setQuotaPropertyMapList(new ArrayList<Map<String,Object>>());
						}
						bo.getQuotaPropertyMapList().add(referenceMap);
					}
				}
			}
		}
		// result carries the list as JSON text, so the client parses it twice.
		String jsonString = JSONUtil.toJSONString(allCanSelectInSubCategoryList);
		JSONObject obj = new JSONObject();
		obj.put("result", jsonString);
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		out.write(obj.toString());
		out.flush();
		out.close();
		return null;
	}
	
	public ModelAndView reportQuota(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView mv = new ModelAndView("ctp/portal/quota/reportQuota");
		List<Map<String, Object>> metroCategoryList = new ArrayList<Map<String, Object>>();
		List<BaseQuotaCategory> deskList = new ArrayList<BaseQuotaCategory>(this.portalQuotaContentManger.getQuotaCategoryMap().values());
		// Sorts by categoryOrder ascending with unordered categories first; orders null, 3, 1 end
		// up as null, 1, 3.
		Collections.sort(deskList,new Comparator<BaseQuotaCategory>(){
			public int compare(BaseQuotaCategory o1, BaseQuotaCategory o2) {
				Integer sort1 = o1.getCategoryOrder();
				Integer sort2 = o2.getCategoryOrder();
				if (sort1 != null && sort2 != null) {
					return sort1 - sort2;
				} else if (sort1 == null && sort2 != null) {
					return -1;
				} else if (sort2 == null && sort1 != null) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		String spaceType = request.getParameter("spaceType");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("spaceType", spaceType);
		for (BaseQuotaCategory desk : deskList) {
			// Only categories allowed for this spaceType are listed, each with its id, name and
			// subcategory object for the page.
			if (desk.isAllowUsed(param)) {
				Map map = new HashMap();
				map.put("categoryId", desk.getCategoryId());
				map.put("categoryName", desk.getCategoryName());
				QuotaSubCategory subCategory = desk.getSubCategory(param);
				subCategory.getSubCategorys();
				map.put("subcategoryList", subCategory);
				metroCategoryList.add(map);
			}
		}
		String entityId = request.getParameter("entityId");
		String ordinal = request.getParameter("ordinal");//栏目顺序
		// Saved quotas are restored only when entityId is numeric; ordinal picks which section's
		// properties of that entity are read.
		if(Strings.isNotBlank(entityId) && Strings.isDigits(entityId)){
			//读取已配置指标 source_value 中uuid
			Map<String, String> propertys = portletEntityPropertyManager.getPropertys(Long.valueOf(entityId), ordinal);
			String source_value = ParamUtil.getString(propertys, "source_value", null);
			// The saved ids may sit under source_value or its indexed key source_value:0, and the
			// plain key is tried first.
			if(Strings.isBlank(source_value)){
				source_value = ParamUtil.getString(propertys, "source_value:0", null);
			}
			mv.addObject("source_value", source_value);//回填value，等同于多条指标在source_value中的uuid
			if(Strings.isNotBlank(source_value) && Strings.isNotBlank(source_value)){
				// source_value is a comma-separated list of numeric quota ids, so "11,12" gives
				// [11, 12]; a non-numeric piece throws NumberFormatException.
				String[] uuidArray = source_value.split(",");
				List<Long> uuidList = new ArrayList<Long>();
				for(String uuid:uuidArray){
					uuidList.add(Long.valueOf(uuid));
				}
				//根据uuid获取对应的QuotaContextBo对象
				List<QuotaContextBo> bos = portalQuotaContentManger.getByIds(uuidList);
				//未查到时按报表指标构造
				if(bos.size()==0){
					// When none of the ids is found, each id is treated as a report quota: one new
					// record per id is built with category vReportQuotaCategory, no subcategory
					// and a freshly generated id.
					for(String uuid:uuidArray){
						QuotaContextBo oldbo = new QuotaContextBo();
						oldbo.setQuotaId(uuid);
						oldbo.setCategoryId("vReportQuotaCategory");
						oldbo.setSubCategoryId(null);
						oldbo.setId(UUIDLong.longUUID());
						bos.add(oldbo);
					}
				}
				//过滤已经被删除的指标
				List<QuotaContextBo> allowedBos = new ArrayList<QuotaContextBo>();
				for(QuotaContextBo bo:bos){
					Map<String, Object> map = new HashMap<String, Object>();
					String quotaId = bo.getQuotaId();
					String categoryId = bo.getCategoryId();
					String subCategoryId = bo.getSubCategoryId();
					map.put("quotaId", quotaId);
					map.put("subCategoryId", subCategoryId);
					map.put("spaceType", spaceType);
					BaseQuotaCategory baseQuotaCategory = portalQuotaContentManger.getQuotaCategoryMap().get(categoryId);
					// A saved quota is kept only if its category is still registered and that
					// category returns content for this quotaId, subCategoryId and spaceType;
					// otherwise it is left out of the restored selection.
					QuotaContextBo property = baseQuotaCategory == null ? null : baseQuotaCategory.getQuotaContentByProperty(map);//获取允许用户看到的指标
					if(property != null){//当前用户无权限将过滤
						// Property maps are rebuilt from section references only when the
						// looked-up quota has none, using the same steps as getQuotaBySub.
						if( property.getQuotaPropertyMapList()==null || property.getQuotaPropertyMapList().size()==0){
							if(property.getSectionProperty() != null){
								SectionReference[] referenceArray = property.getSectionProperty().getReference();
								if(referenceArray != null && referenceArray.length > 0 ){
									if(property.getQuotaPropertyMapList() != null){
										property.getQuotaPropertyMapList().clear();
									}
								}
								if(referenceArray != null){
									for(SectionReference reference:referenceArray){
										Map<String, Object> referenceMap = PortalCommonUtil.transtoSectionPropertyMap(reference,spaceType);
										if(property.getQuotaPropertyMapList()==null){
											property.setQuotaPropertyMapList(new ArrayList<Map<String,Object>>());
										}
										property.getQuotaPropertyMapList().add(referenceMap);
									}
								}
							}
						}
						// The saved record takes the looked-up property list, so the page shows
						// the category's current settings.
						bo.setQuotaPropertyMapList(property.getQuotaPropertyMapList());
						String showName = property.getQuotaName();
						if(bo.getSpMap() !=null){
							//存在修改过的名称时使用修改后的名称
							Object modifyName = bo.getSpMap().get("columnsName:0");
							if(modifyName==null){
								modifyName = bo.getSpMap().get("columnsName");
							}
							if(modifyName!=null){
								showName = modifyName.toString();
								bo.getSpMap().put("columnsName",ResourceUtil.getString(showName));
								bo.getSpMap().put("columnsName:0", ResourceUtil.getString(showName));
							}
						}
						bo.setQuotaName(ResourceUtil.getString(showName));
						// A record without a subcategory, such as the report fallback records,
						// takes the one from the category lookup.
						if(Strings.isBlank(bo.getSubCategoryId())){
							bo.setSubCategoryId(property.getSubCategoryId());
						}
						allowedBos.add(bo);
					}
				}
				// selectedQuotaListStr is added only when a saved value exists, while source_value
				// is added to the page even when blank.
				mv.addObject("selectedQuotaListStr", JSONUtil.toJSONString(allowedBos));

			}
		}
		mv.addObject("metroCategoryList", metroCategoryList);
		mv.addObject("metroCategoryListStr", JSONUtil.toJSONString(metroCategoryList));
		mv.addObject("spaceType", spaceType);
		Long accountId = AppContext.getCurrentUser().getLoginAccount();
		mv.addObject("accountId", accountId);
		return mv;
	}
}
