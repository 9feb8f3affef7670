/*
 * Supplies the portal's form-query portlets: a category tree for the picker, the portlets in one
 * subcategory, one portlet by id, and a batch lookup of requested portlet ids. Subcategory keys
 * come in two forms. A category name plus "_my" selects the user's own queries from listMyQuery. A
 * plain category name selects queries from getMyQueryList for ordinary users, or from
 * getAccountQueryList for admins. Each match is turned into an ImagePortletLayout by setImage or
 * setformQueryImagePortlet. The layout id has the form "portletId|subCategory|formSearchCategory".
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.modules.query.FormQueryResultManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.TreeNodeUtil;
import com.rentedex.ctp.form.vo.FormTreeNode;
import com.rentedex.ctp.portal.portlet.manager.BaseAbstractPortletCategory;
import com.rentedex.ctp.portal.space.bo.PortalCustomizeMenuParam;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 表单应用 - 表单查询分类
 */
public class FormSearchCategory extends BaseAbstractPortletCategory {

	/**
	 * Errors from the lookups are logged here and not rethrown, so callers get partial or empty
	 * results instead of an exception.
	 */
	private static final Log log = LogFactory.getLog(FormSearchCategory.class);

	/**
	 * Injected through the setters below. The data methods dereference both managers without null
	 * checks, so both must be set before any lookup runs.
	 */
	private FormQueryResultManager formQueryResultManager;
	private TemplateManager templateManager;

	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public void setFormQueryResultManager(FormQueryResultManager formQueryResultManager) {
		this.formQueryResultManager = formQueryResultManager;
	}

	/**
	 * Used as the layout category and as the last segment of every layout id built in this class.
	 */
	public String getCategoryId() {
		return "formSearchCategory";
	}

	public String getCategoryName() {
		return ResourceUtil.getString("form.bizconfig.link.label.formquery");
	}

	/**
	 * Position among portlet categories; the form statistics category uses 6.
	 */
	public Integer getCategoryOrder() {
		return 5;
	}

	public SubCategory getSubCategory(Map<String, Object> params) {
		SubCategory subCategory = new SubCategory();
		subCategory.setDisplayType(1);
		subCategory.setTreeList(this.getFormQueryTree(params));
		return subCategory;
	}

	public List<ImagePortletLayout> getPortletDeskDatas(String subCategroyKey, Map<String, Object> params) {
		return this.getDataList(subCategroyKey, params);
	}

	/**
	 * Allowed only when the space type is not contained in "before_login", the user is not a group
	 * admin, and the user is an admin or holds resource code T05_formQuery.
	 */
	public boolean isAllowUsed(Map<String, Object> param) {
		String spaceType = ParamUtil.getString(param, "spaceType");
		return  !"before_login".contains(spaceType) 
				&& !AppContext.isGroupAdmin() 
				&& (AppContext.isAdmin() || AppContext.hasResourceCode("T05_formQuery"));
	}

	/**
	 * 查询列表
	 */
	@SuppressWarnings("unchecked")
	private List<FormTreeNode> getFormQueryTree(Map<String, Object> params) {
		// Admins see every query of their account, other users see their own. Any exception is
		// logged and the nodes built so far are returned, so a failure yields an empty list or a
		// shortened tree.
		User user = AppContext.getCurrentUser();
		ParamUtil.getString(params, "spaceType");
		List<FormTreeNode> nodes = new ArrayList<FormTreeNode>();
		try {
			if (user.isAdmin() || AppContext.hasResourceCode("T05_formQuery")) {
				List<Map<String, Object>> maps = null;
				// Keyed by category name, so two categories with the same name collapse to
				// whichever was read last.
				Map<String, CtpTemplateCategory> catgMap = new HashMap<String, CtpTemplateCategory>();
				if (!user.isAdmin()) {
					maps = formQueryResultManager.getMyQueryList(null);
				} else {
					maps = formQueryResultManager.getAccountQueryList(user.getAccountId(), null);
				}
				for (Map<String, Object> map : maps) {
					String.valueOf(map.get("queryName"));
					CtpTemplateCategory category = templateManager.getCtpTemplateCategory((Long) map.get("categoryId"));
					catgMap.put(category.getName(), category);
				}
				// Fixed root id "1"; the category nodes are built beneath this root.
				FormTreeNode publicNode = new FormTreeNode();// 公共查询
				publicNode.setId("1");
				publicNode.setName(ResourceUtil.getString("menu.formquery.label"));
				nodes.add(publicNode);
				TreeNodeUtil.getTreeNode4Catg(catgMap, publicNode, nodes, "", catgMap);
			}
		} catch (Exception e) {
			log.error("", e);
		}
		return nodes;
	}

	/**
	 * 查询列表
	 */
	private List<ImagePortletLayout> getDataList(String subCategroyKey, Map<String, Object> params) {
		// A key containing "_my" anywhere takes the own-query branch, and any other key takes the
		// shared-list branch. For example, "HR_my" matches own queries whose form category is
		// named "HR", while "HR" matches shared queries in category "HR".
		List<ImagePortletLayout> images = new ArrayList<ImagePortletLayout>();
		User user = AppContext.getCurrentUser();
		try {
			if (subCategroyKey.indexOf("_my") > -1) {
				// Own queries are listed across these three form types only.
				List<Enums.FormType> types = new ArrayList<Enums.FormType>();
				types.add(Enums.FormType.baseInfo);
				types.add(Enums.FormType.manageInfo);
				types.add(Enums.FormType.processesForm);
				List<FormQueryBean> queryBeans = formQueryResultManager.listMyQuery(types);
				for (FormQueryBean formQueryBean : queryBeans) {
					formQueryBean.getName();
					CtpTemplateCategory category = templateManager.getCtpTemplateCategory(formQueryBean.getFormBean().getCategoryId());
					String myCtg = category.getName() + "_my";
					// Keeps only queries whose category name plus "_my" equals the key, e.g.
					// category "HR" gives "HR_my".
					if (Strings.isNotBlank(subCategroyKey) && myCtg.equals(subCategroyKey)) {
						images.add(this.setImage(formQueryBean, myCtg));
					}
				}
			} else {
				List<Map<String, Object>> maps = null;
				if (!user.isAdmin()) {
					// The non-admin list is cached in the thread context, so later calls on the
					// same thread for other subcategories reuse the first fetch. The admin list is
					// fetched on every call.
					maps = (List<Map<String, Object>>) AppContext.getThreadContext("User_Portlet_FormQuerys");
					if (maps == null) {
						maps = formQueryResultManager.getMyQueryList(null);
						AppContext.putThreadContext("User_Portlet_FormQuerys", maps);
					}
				} else {
					maps = formQueryResultManager.getAccountQueryList(user.getAccountId(), null);
				}
				for (Map<String, Object> map : maps) {
					CtpTemplateCategory category = templateManager.getCtpTemplateCategory((Long) map.get("categoryId"));
					// Appending "" turns a null category name into the string "null", so such
					// entries never match a real key.
					String ctgName = category.getName() + "";
					if (Strings.isNotBlank(subCategroyKey) && ctgName.equals(subCategroyKey)) {
						images.add(this.setformQueryImagePortlet(map, ctgName));
					}
				}
			}
		} catch (BusinessException e) {
			log.error("", e);
		}

		// The same query can appear more than once, so duplicates are dropped before returning.
		return this.removDuplicate(images);
	}
	
	/**
	 * 表单查询
	 */
	private ImagePortletLayout setformQueryImagePortlet(Map<String, Object> map, String subCategroyKey) {
		// The map must hold non-null "queryId" and "queryName", otherwise toString throws. With
		// queryId 42 and key "HR", the id is "42|HR|formSearchCategory" and the mobile url is
		// "formqueryreport|1|42". The portlet URL uses type=query.
		ImagePortletLayout layout = new ImagePortletLayout();
		layout.setPortletId(map.get("queryId").toString());
		layout.setDisplayName(map.get("queryName").toString());
		layout.setPortletName(map.get("queryName").toString());
		layout.setCategory(this.getCategoryId());
		layout.setSubCategory(subCategroyKey);
		layout.setId(layout.getPortletId() + "|" + subCategroyKey + "|" + this.getCategoryId());
		layout.setSize(PortletConstants.PortletSize.middle.ordinal());
		layout.setPortletUrl("/form/queryResult.do?method=queryExc&hidelocation=false&type=query&queryId=" + layout.getPortletId());
		layout.setPortletUrlType(PortletConstants.UrlType.workspace.name());
		layout.setMobileUrl("formqueryreport|1|" + layout.getPortletId());
		List<ImageLayout> images = new ArrayList<ImageLayout>();
		ImageLayout image = new ImageLayout();
		image.setImageUrl("vp-formquery");
		images.add(image);
		layout.setImageLayouts(images);
		return layout;
	}

	/**
	 * 查询
	 */
	private ImagePortletLayout setImage(FormQueryBean node,String subCategroyKey) {
		// Differs from setformQueryImagePortlet in three ways: the URL uses type=myQuery, no
		// mobile url is set, and the image is titled with the query name.
		ImagePortletLayout layout = new ImagePortletLayout();
		layout.setPortletId(node.getId().toString());
		layout.setDisplayName(node.getName());
		layout.setPortletName(node.getName());
		layout.setCategory(this.getCategoryId());
		layout.setSubCategory(subCategroyKey);
		layout.setId(node.getId() + "|" + subCategroyKey + "|" + this.getCategoryId());
		layout.setSize(PortletConstants.PortletSize.middle.ordinal());
		layout.setPortletUrl("/form/queryResult.do?method=queryExc&hidelocation=false&type=myQuery&queryId=" + node.getId());
		layout.setPortletUrlType(PortletConstants.UrlType.workspace.name());
		List<ImageLayout> images = new ArrayList<ImageLayout>();
		ImageLayout image = new ImageLayout();
		image.setImageTitle(node.getName());
		image.setImageUrl("vp-formquery");
		images.add(image);
		layout.setImageLayouts(images);
		return layout;
	}

	/**
	 * 去重复
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List removDuplicate(List list) {
		// Keeps the first occurrence of each element in its original order. Equality is decided by
		// the elements' equals and hashCode.
		List newlist = new ArrayList();
		Set s = new HashSet();
		Iterator iter = list.iterator();
		Object o;
		while (iter.hasNext()) {
			o = iter.next();
			if (s.add(o)) {
				newlist.add(o);
			}
		}
		return newlist;
	}

	/**
	 * 获取单个栏目内容
	 */
	public ImagePortletLayout getPortletProperty(Map<String, Object> params) {
		// Rebuilds the whole list for the subcategory and returns the first layout whose portlet
		// id matches. When nothing matches, an empty layout is returned instead of null.
		String subCategoryKey = ParamUtil.getString(params, "subCategory", "");
		String portletId = ParamUtil.getString(params, "portletId", "");
		List<ImagePortletLayout> list = this.getPortletDeskDatas(subCategoryKey, params);
		for (ImagePortletLayout layout : list) {
			if (layout.getPortletId().equals(portletId)) {
				return layout;
			}
		}
		return new ImagePortletLayout();
	}

	@Override
	public int getPortletTipNumber(String portletId) {
		return -1;
	}

	@Override
	public int getPortletTipNumber(Map<String, Object> params) {
		return -1;
	}

	@Override
	public Map<String, List<ImagePortletLayout>> getMobilePortlets(String string) {
	  return null;	
	}

	@Override
	public Map<String, ImagePortletLayout> doBatchAuthCheck(PortalCustomizeMenuParam authParam) {
		// Builds a map from portlet id to layout for the requested ids that appear in the user's
		// query lists. A null or empty subcategory set returns an empty map.
		authParam.getCategoryId();
		Set<String> subCategorySet = authParam.getSubCategorySet();
		Set<String> portletIdSet = authParam.getPortletIdSet();
		authParam.getSubCateGory2PortletIdsMap();
		authParam.getSpaceType();
		Map<String, ImagePortletLayout> imagePortletLayoutMap = new HashMap<String, ImagePortletLayout>();
		User user = AppContext.getCurrentUser();
		try {
			if (null != subCategorySet && subCategorySet.size() > 0) {
				boolean hasMyQuery = false;
				// The own-query lookup runs only if some requested subcategory key contains "_my".
				for (String subCategroyKey : subCategorySet) {
					if (subCategroyKey.indexOf("_my") > -1) {
						hasMyQuery = true;
						break;
					}
				}
				if (hasMyQuery) {
					List<Enums.FormType> types = new ArrayList<Enums.FormType>();
					types.add(Enums.FormType.baseInfo);
					types.add(Enums.FormType.manageInfo);
					types.add(Enums.FormType.processesForm);
					List<FormQueryBean> queryBeans = formQueryResultManager.listMyQuery(types);
					for (FormQueryBean formQueryBean : queryBeans) {
						formQueryBean.getName();
						String portletId = formQueryBean.getId().toString();
						// Matching goes by portlet id alone, regardless of which subcategory
						// requested it; portletIdSet must be non-null here.
						if (portletIdSet.contains(portletId)) {
							CtpTemplateCategory category = templateManager.getCtpTemplateCategory(formQueryBean.getFormBean().getCategoryId());
							String myCtg = category.getName() + "_my";
							ImagePortletLayout layout = this.setImage(formQueryBean, myCtg);
							imagePortletLayoutMap.put(portletId, layout);
							// Removing each served "_my" key lets the shared-list fetch below be
							// skipped when only own-query subcategories were requested.
							subCategorySet.remove(myCtg);
						}
					}
				}
				if(!subCategorySet.isEmpty()) {
					List<Map<String, Object>> maps = null;
					if (!user.isAdmin()) {
						maps = formQueryResultManager.getMyQueryList(null);
					} else {
						maps = formQueryResultManager.getAccountQueryList(user.getAccountId(), null);
					}
					// A shared query with the same id as an own query overwrites the own-query
					// layout already in the map.
					for (Map<String, Object> map : maps) {
						String portletId = map.get("queryId").toString();
						if (portletIdSet.contains(portletId)) {
							CtpTemplateCategory category = templateManager.getCtpTemplateCategory((Long) map.get("categoryId"));
							String ctgName = category.getName() + "";
							ImagePortletLayout layout = this.setformQueryImagePortlet(map, ctgName);
							imagePortletLayoutMap.put(portletId, layout);
						}
					}
				}
			}
		} catch (BusinessException e) {
			log.error("", e);
		}
		return imagePortletLayoutMap;
	}
}
