/*
 * Exposes JSON REST endpoints under "template" that list, search and count the form templates
 * visible to the current user, plus one that lists a named member's system templates by module
 * type. formTemplates either loads a single category that belongs to another account, or calls
 * getTemplateAndCategory. getTemplateAndCategory walks the form category tree level by level,
 * files ACL-filtered templates under categories keyed by name followed by id, and sums template
 * counts up the tree. Every template turned into a TemplateDetailVO first passes through
 * checkTemplateName, which may append the owning account's short name to its subject, and then
 * checkHasTemplate, which sets hasOfficeTemp from its form. The three managers are looked up from
 * AppContext once per instance, in the constructor.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.template.vo.TemplateCategoryComparator;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.rest.vo.CategoryAndTemplateVO;
import com.rentedex.ctp.rest.vo.TemplateCategoryVO;
import com.rentedex.ctp.rest.vo.TemplateDetailVO;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.CollectionUtils;

@Path("template")
@Produces({ MediaType.APPLICATION_JSON })
public class TemplateResources extends BaseResource{

	private static Log	LOGGER	= LogFactory.getLog(TemplateResources.class);
	private TemplateManager templateManager;
	private FormApi4Cap3 formApi4Cap3;
	private OrgManager orgManager;

	// Looks up the manager beans by name from AppContext; every endpoint relies on these fields
	// being set here.
	public TemplateResources() {
		templateManager = (TemplateManager) AppContext.getBean("templateManager");
		formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
		orgManager = (OrgManager) AppContext.getBean("orgManager");
	}
	
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("formTemplates")
	public Response formTemplates(@QueryParam("parentId")Long parentId) {
		User user = AppContext.getCurrentUser();
		// Without parentId, ids 1 and 2 both act as tree roots; with it, only that category's
		// subtree is built.
		List<Long> parentIds = new ArrayList<Long>();
		if (null != parentId) {
			parentIds.add(parentId);
		} else {
			parentIds.add(1L);// 个人模板
			parentIds.add(2L);// 单位模板
		}
		Map<Object, Object> map = new HashMap<Object, Object>();
		List<TemplateCategoryVO> rootTemplateCategorys = new ArrayList<TemplateCategoryVO>();
		Map<String, CategoryAndTemplateVO> templateNameCategorys = new HashMap<String, CategoryAndTemplateVO>();

		CtpTemplateCategory templateCategory = null;
		try {
			// 获取该parentId 具体分类
			if (null != parentId) {
				templateCategory = templateManager.getCtpTemplateCategory(parentId);
			}

			// Inner members resolve against the current account; all other users use
			// OrgHelper.getVJoinAllowAccount(), the same rule isOuterCategory applies per
			// template.
			boolean isV5Member = AppContext.getCurrentUser().getExternalType() == OrgConstants.ExternalType.Inner.ordinal();
			Long accountId = AppContext.currentAccountId();
			if (!isV5Member) {
				accountId = OrgHelper.getVJoinAllowAccount();
			}

			// This single-category branch runs only when the requested category has an account id
			// different from the effective account and the user's own account equals that
			// effective account; rootTemplateCategorys then stays empty.
			if (null != templateCategory && null != templateCategory.getOrgAccountId() && user.getAccountId().equals(accountId) && !templateCategory.getOrgAccountId().equals(accountId)) {// 外单位模板，模板的单位id和登录人单位id不等

				// 只获取该单位下面的模板
				CategoryAndTemplateVO templateVO = getTemplatesByOuterCategory(templateCategory,user);
				templateNameCategorys.put(templateCategory.getName()+templateCategory.getId(), templateVO);// 外单位模板直接从头开始加载，只有它一个分类，所以名称即为下面map判断用的key
			} else {// 单位模板和个人模板，获取所有数据
				Map<String, Object> templateMap = getTemplateAndCategory(parentIds,user);
				// Unchecked casts: getTemplateAndCategory stores a Map<String,
				// CategoryAndTemplateVO> under "child" and a List<TemplateCategoryVO> under
				// "root".
				templateNameCategorys = (Map<String, CategoryAndTemplateVO>)templateMap.get("child");
				rootTemplateCategorys =(List<TemplateCategoryVO>)templateMap.get("root");
			}
			
		} catch (BusinessException e) {
			LOGGER.error("获取模板出错：", e);
		}
		
		// The lookup key is the name followed by the id, e.g. name "Sales" and id 42 give
		// "Sales42", matching the keys both branches put into templateNameCategorys.
		if (null != parentId && templateCategory!=null) {// 子分类
			CategoryAndTemplateVO categoryAndTemplateVO = templateNameCategorys.get(templateCategory.getName()+templateCategory.getId());
			if (categoryAndTemplateVO != null) {
				map.put("templates", categoryAndTemplateVO.getTemplates());
				map.put("parentName", categoryAndTemplateVO.getName());
			}
		}
		// Counts were filled by getTemplateSizeByCategoryIds, so a root whose count is 0 across
		// itself and all descendants is dropped; removals are collected first so the list is not
		// changed while being iterated.
		if (Strings.isNotEmpty(rootTemplateCategorys)) {
			List<TemplateCategoryVO> removeList = new ArrayList<TemplateCategoryVO>();
			for (TemplateCategoryVO vo : rootTemplateCategorys) {
				if (vo.getTemlateSize() == 0) {//分类下边没有模板
					removeList.add(vo);
				}
			}
			rootTemplateCategorys.removeAll(removeList);
		}
		
		map.put("categorys", rootTemplateCategorys);
		return ok(map);
	}

	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("rencentTemplates")
	public Response rencentTemplates() {
		List<TemplateDetailVO> templateDetailVOs = new ArrayList<TemplateDetailVO>();
		try {
			List<CtpTemplate> rencentTemplates = templateManager.getRecentTemplates(String.valueOf(ModuleType.collaboration.getKey()),10);
			for(CtpTemplate ctpTemplate:rencentTemplates){
	            if (String.valueOf(MainbodyType.FORM.getKey()).equals(ctpTemplate.getBodyType()) && (ctpTemplate.isSystem() || "20".equals(ctpTemplate.getBodyType()))) {// 系统模板才加载
            		checkTemplateName(ctpTemplate);
            		TemplateDetailVO v= TemplateDetailVO.valueOf(ctpTemplate);
            		checkHasTemplate(ctpTemplate, v);
            		templateDetailVOs.add(v);
	            }
			}
		} catch (BusinessException e) {
			LOGGER.error("获取最近模板出错：", e);
		}
		return ok(templateDetailVOs);
	}
    
	// Sets hasOfficeTemp from the template's form; the VO is left untouched when there is no form
	// app id or the form is not found.
	private void checkHasTemplate(CtpTemplate ctpTemplate, TemplateDetailVO v) {
		if(ctpTemplate.getFormAppId()!=null){
			FormBean f = formApi4Cap3.getForm(ctpTemplate.getFormAppId());
			if(f!=null){
				v.setHasOfficeTemp(f.hasRedTemplete());
			}
		}
	}

	// Appends "(shortName)" to the template's subject in place, e.g. "Leave" becomes "Leave(HQ)",
	// when its account differs from the user's login account and has a non-blank short name. This
	// compares against getLoginAccount, not the effective account used elsewhere. Call sites run
	// it before TemplateDetailVO.valueOf; lookup failures are logged and the subject is kept.
	private void checkTemplateName(CtpTemplate ctpTemplate) {
		Long caccountId = AppContext.getCurrentUser().getLoginAccount();
		String shortName ="";
		if(null != ctpTemplate.getOrgAccountId() && !(ctpTemplate.getOrgAccountId().equals(caccountId))){//外单位模板
			try {
				V3xOrgAccount orgAccount = orgManager.getAccountById(ctpTemplate.getOrgAccountId());
				if(null != orgAccount){
					shortName=orgAccount.getShortName();
				}
				if(Strings.isNotBlank(shortName)){
					ctpTemplate.setSubject(ctpTemplate.getSubject()+"("+shortName+")");
				}
			} catch (BusinessException e) {
				LOGGER.error("获取外单位出错",e);
			}
		}
	}
    

	@POST
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("searchTemplates")
	public Response searchTemplates(Map<String, Object> params) {
		String subject = ParamUtil.getString(params, "subject");
		User user = AppContext.getCurrentUser();
		List<TemplateDetailVO> vos = new ArrayList<TemplateDetailVO>();
		try {
			List<CtpTemplate> templates = templateManager.getSystemFormTemplatesByAcl(user.getId(), TemplateEnum.searchCondtion.subject.name(), subject);
			for (CtpTemplate template : templates) {
				// Only form-body templates whose module type equals the collaboration ordinal
				// boxed as Integer pass, so a null module type is excluded.
				if (String.valueOf(MainbodyType.FORM.getKey()).equals(template.getBodyType()) && Integer.valueOf(ApplicationCategoryEnum.collaboration.ordinal()).equals(template.getModuleType())) {
					checkTemplateName(template);
					TemplateDetailVO v = TemplateDetailVO.valueOf(template);
					checkHasTemplate(template, v);
					vos.add(v);
				}
			}
		} catch (BusinessException e) {
			LOGGER.error("按名称查询模板", e);
		}
		return ok(vos);
	}

	//获取外部分类下模板和该分类
	private CategoryAndTemplateVO getTemplatesByOuterCategory(
			CtpTemplateCategory category,User user) {
		// 获取分类，保持一个分类
		TemplateCategoryVO vo = TemplateCategoryVO.valueOf(category);
		// The category becomes a one-entry result holding every ACL-visible template of that
		// category id.
		CategoryAndTemplateVO categoryAndTemplateVO = CategoryAndTemplateVO.valueOf(vo);

		List<TemplateDetailVO> list = new ArrayList<TemplateDetailVO>();

		// 获取模板，保持一个模板列表
		try {
			List<CtpTemplate> templates = templateManager.getSystemFormTemplatesByAcl(user.getId(), TemplateEnum.searchCondtion.categoryId.name(), String.valueOf(category.getId()));
			for (CtpTemplate template : templates) {
				checkTemplateName(template);
				TemplateDetailVO v = TemplateDetailVO.valueOf(template);
				checkHasTemplate(template, v);
				list.add(v);
			}
		} catch (BusinessException e1) {
			LOGGER.error("获取外单位模板出错:", e1);
		}
		categoryAndTemplateVO.setTemplates(list);
		// The count equals the list size; if the query throws, the category comes back with no
		// templates and size 0.
		categoryAndTemplateVO.setTemlateSize(list.size());
		return categoryAndTemplateVO;
	}
	
	// Builds the category tree under parentIds from the form categories of the user's account,
	// then distributes the user's ACL-visible form templates into it. Returns "root", the sorted
	// top-level VOs with summed counts, and "child", every category entry keyed by name followed
	// by id.
	private Map<String, Object> getTemplateAndCategory(List<Long> parentIds,User user){
		List<TemplateCategoryVO> rootTemplateCategorys = new ArrayList<TemplateCategoryVO>();
		Map<Long, CtpTemplateCategory> rootCategoryMap= new HashMap<Long, CtpTemplateCategory>();
		Map<Long, CategoryAndTemplateVO> idToVOMap = new HashMap<Long, CategoryAndTemplateVO>();
		Map<String, CategoryAndTemplateVO> nameToVOMap = new HashMap<String, CategoryAndTemplateVO>();
		Map<String, String> nameToNameIdMap = new HashMap<String, String>();
		
		try {
			List<CtpTemplate>  templates = templateManager.getSystemFormTemplatesByAcl(user.getId(),null,null);
			List<ModuleType> moduleTypes = new ArrayList<ModuleType>();
			moduleTypes.add(ModuleType.form);
			List<CtpTemplateCategory> templateCategoryTemp = templateManager.getCategorys(user.getAccountId(), moduleTypes);
			if (!CollectionUtils.isEmpty(templateCategoryTemp)) {
				// totalNum counts the categories not yet visited.
				int totalNum = templateCategoryTemp.size();
				int forNum = -1;// 每轮加入的分类数，为0时不再遍历
				List<Long> catgIds = new ArrayList<Long>(templateCategoryTemp.size());
				// Each pass visits every unvisited category whose parent is a root id, whose own
				// id is a root id, or whose parent is already in idToVOMap, so parents are placed
				// before children whatever the list order. With order C, B, A (A's parent 2, B's
				// parent A, C's parent B), passes add A, then B, then C, and totalNum reaches 0. A
				// pass that adds nothing also ends the loop, leaving unreachable categories out.
				while (forNum != 0 && totalNum != 0) {
					forNum = 0;
					for (CtpTemplateCategory ctpTemplateCategory : templateCategoryTemp) {
						if ((!catgIds.contains(ctpTemplateCategory.getId())) && (parentIds.contains(ctpTemplateCategory.getParentId()) || parentIds.contains(ctpTemplateCategory.getId()) || idToVOMap.containsKey(ctpTemplateCategory.getParentId()))) {
							forNum++;
							catgIds.add(ctpTemplateCategory.getId());
							// A deleted category is marked visited but never enters idToVOMap, so
							// its descendants cannot be reached through it.
							if (ctpTemplateCategory.isDelete() != null && ctpTemplateCategory.isDelete()) {// 分类被删除掉的,不加入数组中
								continue;
							}
							TemplateCategoryVO vo = TemplateCategoryVO.valueOf(ctpTemplateCategory);
							if (parentIds.contains(vo.getParentId())) {
								rootCategoryMap.put(ctpTemplateCategory.getId(), ctpTemplateCategory);
							}
							// Attaches this category to its already-built parent's childCategorys,
							// creating the list on first use.
							if (idToVOMap.containsKey(vo.getParentId())) {// 二层，加入第一层
								CategoryAndTemplateVO category = idToVOMap.get(vo.getParentId());
								List<TemplateCategoryVO> childCategorys = category.getChildCategorys();
								if (null == childCategorys) {
									childCategorys = new ArrayList<TemplateCategoryVO>();
								}
								childCategorys.add(vo);
								category.setChildCategorys(childCategorys);
								idToVOMap.put(vo.getParentId(), category);
							}
							CategoryAndTemplateVO categoryAndTemplateVO = CategoryAndTemplateVO.valueOf(vo);
							idToVOMap.put(vo.getId(), categoryAndTemplateVO);
							nameToVOMap.put(categoryAndTemplateVO.getName()+categoryAndTemplateVO.getId(), categoryAndTemplateVO);// 名称加ID，替代分类名称，防止分类名称重复,名称和id拼在一起，避免子分类和父分类名称相同
							// Maps the plain name to its name+id key; when two categories share a
							// name, the later one wins. The map is used to file templates from
							// other accounts under a same-named local category.
							nameToNameIdMap.put(categoryAndTemplateVO.getName(), categoryAndTemplateVO.getName()+categoryAndTemplateVO.getId());
						}
					}
					totalNum -= forNum;
				}
			}
			
			List<CtpTemplateCategory> rootCategoryList = new  ArrayList<CtpTemplateCategory>();
			for (CtpTemplateCategory ctpTemplateCategory : rootCategoryMap.values()) {
				rootCategoryList.add(ctpTemplateCategory);
			}
			// Roots are sorted with TemplateCategoryComparator and copied into new
			// TemplateCategoryVO objects; the counts are later set on these copies.
			Collections.sort(rootCategoryList,new TemplateCategoryComparator());
			for (CtpTemplateCategory ctpTemplateCategory : rootCategoryList) {
					rootTemplateCategorys.add(TemplateCategoryVO.valueOf(ctpTemplateCategory));
			}
			
			// 获取模板，并设置分类下面的模板列表
			
			if (!CollectionUtils.isEmpty(templates)) {
				for (CtpTemplate template : templates) {
					// The category is fetched once per template; templates whose category is not
					// found are skipped.
					CtpTemplateCategory category = templateManager.getCtpTemplateCategory(template.getCategoryId());// 获取类别vo
					if (category != null) {
						String categoryNameKey = "";
						// A category from another account is keyed by the name+id of the local
						// category with the same name; if there is none, the key is null and a new
						// entry is built below.
						if (isOuterCategory(category)) {
							categoryNameKey = nameToNameIdMap.get(category.getName());
						} else {
							categoryNameKey = category.getName()+category.getId();// 名称加id
						}
						CategoryAndTemplateVO categoryAndTemplateVO = nameToVOMap.get(categoryNameKey);

						if (null == categoryAndTemplateVO) {// 如果map中没有这个类别名称，就新创建一个
							TemplateCategoryVO categoryVO = TemplateCategoryVO.valueOf(category);
							categoryAndTemplateVO = CategoryAndTemplateVO.valueOf(categoryVO);
							// A category without an entry becomes an extra root only when no
							// parentId was requested (parentIds holds both 1 and 2) and its own
							// name+id key is not already present.
							if (!nameToVOMap.containsKey(category.getName() + category.getId()) && parentIds.size() == 2) {// 只包括第一层，需要特殊处理，视前端展现，如果分类存在二级，也不需要，因此不放在最终的map里。
								rootTemplateCategorys.add(categoryVO);
							}

						}
						checkTemplateName(template);
						TemplateDetailVO detailVO = TemplateDetailVO.valueOf(template);
						checkHasTemplate(template, detailVO);

						// Existing entry: the template is appended to that entry's list, or to a
						// new list if it was null or empty, and the entry is stored again under
						// the same key.
						if (nameToVOMap.containsKey(categoryAndTemplateVO.getName()+categoryAndTemplateVO.getId())) {// 分类已存在，追加模板
							CategoryAndTemplateVO categoryAndTemplateVO2 = nameToVOMap.get(categoryAndTemplateVO.getName()+categoryAndTemplateVO.getId());
							List<TemplateDetailVO> detailVOs = categoryAndTemplateVO2.getTemplates();
							if (CollectionUtils.isEmpty(detailVOs)) {
								detailVOs = new ArrayList<TemplateDetailVO>();
							}
							detailVOs.add(detailVO);
							categoryAndTemplateVO.setTemplates(detailVOs);
							idToVOMap.put(categoryAndTemplateVO.getId(), categoryAndTemplateVO);// 把该分类及子分类全部放进去
							nameToVOMap.put(categoryAndTemplateVO.getName() + categoryAndTemplateVO.getId(), categoryAndTemplateVO);
							continue;
						} else {// 分类不存在，新建模板列表
							// New entry: it starts with this one template and is registered in
							// both maps.
							List<TemplateDetailVO> detailVOs = new ArrayList<TemplateDetailVO>();
							detailVOs.add(detailVO);
							categoryAndTemplateVO.setTemplates(detailVOs);
							idToVOMap.put(categoryAndTemplateVO.getId(), categoryAndTemplateVO);// 把该分类及子分类都放进去
							nameToVOMap.put(categoryAndTemplateVO.getName()+categoryAndTemplateVO.getId(), categoryAndTemplateVO);
						}
					}
				}
			}
			//获取分类下模板size
			for (TemplateCategoryVO category : rootTemplateCategorys) {
				// Sums counts recursively from each root down, writing them into the map entries
				// and the root VOs.
				getTemplateSizeByCategoryIds(nameToVOMap,category);
			}
		} catch (BusinessException e) {
			LOGGER.error("获取模板分类和模板错误:", e);
		}
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("root", rootTemplateCategorys);
		map.put("child", nameToVOMap);
		return map;
	}

	/**
	 * 获取某一分类下的模板个数
	 * */
    private Integer getTemplateSizeByCategoryIds(Map<String, CategoryAndTemplateVO> categoryTemplateSizeMap,TemplateCategoryVO parentCategorys) {
    	// Returns 0 without setting any count when the category has no entry under its name+id
    	// key.
    	CategoryAndTemplateVO categoryVO = categoryTemplateSizeMap.get(parentCategorys.getName()+parentCategorys.getId()); 
    	if(null==categoryVO){
    		return 0;
    	}
	    Integer categoryTemplateSize=0;
	    // The count is the category's own templates plus each child's recursive count, e.g. 2 own
	    // templates and a child with 1 whose own child has 3 give the child 4 and the total 6.
	    List<TemplateCategoryVO> child = categoryVO.getChildCategorys();
	    //本身的，加上子类目的size
	    if(null!=categoryVO.getTemplates()){
	    	categoryTemplateSize=categoryVO.getTemplates().size();
	    } 
	    if (!CollectionUtils.isEmpty(child)) {
	    	for (TemplateCategoryVO category : child) {
	    		Integer childSize =getTemplateSizeByCategoryIds(categoryTemplateSizeMap,category);
				categoryTemplateSize =categoryTemplateSize+childSize;
			}
	    }
		// Written both to the map entry and to the passed VO, because root VOs are separate
		// objects from the entries.
		categoryVO.setTemlateSize(categoryTemplateSize);
		categoryTemplateSizeMap.put(categoryVO.getName()+categoryVO.getId(), categoryVO);
		parentCategorys.setTemlateSize(categoryTemplateSize);//设置size
		return categoryTemplateSize;
    }
    
    
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("templateidlist/{loginName}/{moduleType}")
	@RestInterfaceAnnotation
	public Response templates(@PathParam("loginName") String loginName,@PathParam("moduleType") String moduleType) throws BusinessException {
		List<CtpTemplate> total = new ArrayList<CtpTemplate>();
		V3xOrgMember member = orgManager.getMemberByLoginName(loginName);
		if (member == null) {
			return ok(total);
		}
		List<ModuleType> type = new ArrayList<ModuleType>();
		// A blank moduleType defaults to six module types.
		if(Strings.isBlank(moduleType)){
			type.add(ModuleType.collaboration);
			type.add(ModuleType.form);
			type.add(ModuleType.edoc);
			type.add(ModuleType.edocSend);
			type.add(ModuleType.edocRec);
			type.add(ModuleType.edocSign);
		}else{
			// moduleType is a comma-separated list of integer keys, and a non-numeric entry throws
			// NumberFormatException. The edoc key adds the three edoc and three govdoc subtypes
			// before edoc itself, and a repeated key adds its types again.
			String[] split = moduleType.split(",");
			for(int i=0;i<split.length;i++){
				ModuleType enumByKey = ModuleType.getEnumByKey(Integer.valueOf(split[i]));
				if(ModuleType.edoc.equals(enumByKey)){
					type.add(ModuleType.edocSend);
					type.add(ModuleType.edocRec);
					type.add(ModuleType.edocSign);
					type.add(ModuleType.govdocSend);  
					type.add(ModuleType.govdocRec);
					type.add(ModuleType.govdocSign);      
				}
				type.add(enumByKey);
			}
		}
		 List<CtpTemplate> acl = templateManager.getSystemTemplatesByAcl(member.getId(), type);
		 return ok(acl);
		
	}

	// True when the category has an account id that differs from the effective account, which is
	// the current account for inner members and OrgHelper.getVJoinAllowAccount() otherwise. A null
	// category or null account gives false. The account is recomputed on each call, which is once
	// per template in getTemplateAndCategory.
	private boolean isOuterCategory(CtpTemplateCategory category) throws BusinessException {
		boolean isOuter = false;

		boolean isV5Member = AppContext.getCurrentUser().getExternalType() == OrgConstants.ExternalType.Inner.ordinal();
		Long accountId = AppContext.currentAccountId();
		if (!isV5Member) {
			accountId = OrgHelper.getVJoinAllowAccount();
		}

		if (null != category && null != category.getOrgAccountId() && !category.getOrgAccountId().equals(accountId)) {
			isOuter = true;
		}
		return isOuter;
	}
}
