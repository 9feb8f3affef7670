/*
 * Supplies form-statistics (report) portlets from the report section tree that
 * getTreeNodeList("0", "", null) returns. Nodes without a sectionBeanId become picker categories,
 * given as maps with "id", "name" and "pId". Nodes with a singleBoardId become portlets under
 * their parent id. getPortletProperty and doBatchAuthCheck share one node list cached per thread
 * under "User_Portlet_FormReports". getTreeList and getDataList fetch a fresh list on every call.
 * Layout ids take the form "singleBoardId|parentId|formStatsCategory".
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.modules.formSection.FormSectionBaseManager;
import com.rentedex.ctp.portal.portlet.manager.BaseAbstractPortletCategory;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;
import com.rentedex.ctp.portal.space.bo.PortalCustomizeMenuParam;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 表单应用 - 表单统计分类
 */
public class FormStatsCategory extends BaseAbstractPortletCategory {

	private static final Log log = CtpLogFactory.getLog(FormStatsCategory.class);

	public String getCategoryId() {
		return "formStatsCategory";
	}

	public String getCategoryName() {
		return ResourceUtil.getString("desk.metro.form.statistics");
	}

	public Integer getCategoryOrder() {
		return 6;
	}

	public SubCategory getSubCategory(Map<String, Object> params) {		
		SubCategory subCategory = new SubCategory();
		subCategory.setDisplayType(1);
		subCategory.setTreeList(this.getTreeList());
		return subCategory;
	}

	public List<ImagePortletLayout> getPortletDeskDatas(String subCategroyKey, Map<String, Object> params) {
		return getDataList(subCategroyKey, params);
	}

	/**
	 * Same rule as the form query category, but the required resource code is F08_reportviewindex.
	 */
	public boolean isAllowUsed(Map<String, Object> param) {		
		String spaceType = ParamUtil.getString(param, "spaceType");
		return !"before_login".contains(spaceType) && !AppContext.isGroupAdmin()
				&& (AppContext.isAdmin() || AppContext.hasResourceCode("F08_reportviewindex"));
	}

	/**
	 * 报表列表
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, String>> getTreeList() {

		// A BusinessException is logged and the categories gathered so far are returned.
		List<Map<String, String>> trees = new ArrayList<Map<String, String>>();
		try {
			FormSectionBaseManager manager = (FormSectionBaseManager) AppContext.getBean("formSectionReportTableManager");
			List<SectionTreeNode> nodes = (List<SectionTreeNode>) manager.getTreeNodeList("0", "", null);
			// 只取没有sectionBeanId的节点作为分类树
			for (SectionTreeNode node : nodes) {
				if (Strings.isEmpty(node.getSectionBeanId())) {
					Map<String, String> t = new HashMap<String, String>();
					t.put("id", node.getId());
					t.put("name", node.getSectionName());
					t.put("pId", node.getParentId());
					trees.add(t);
				}

			}
		} catch (BusinessException e) {
			log.error("", e);
		}
		return trees;
	}

	/**
	 * 报表数据列表
	 */
	private List<ImagePortletLayout> getDataList(String subCategroyKey, Map<String, Object> params) {
		// Only direct children of the key count. For example, key "7" matches a node whose
		// parentId is "7" and whose singleBoardId is "15". A node with a board id and no parent id
		// throws on the equals call.
		List<ImagePortletLayout> images = new ArrayList<ImagePortletLayout>();
		try {
			FormSectionBaseManager manager =(FormSectionBaseManager) AppContext.getBean("formSectionReportTableManager");
			List<SectionTreeNode> nodes = (List<SectionTreeNode>) manager.getTreeNodeList("0", "", null);
			for (SectionTreeNode node : nodes) {
				if (Strings.isNotEmpty(node.getSingleBoardId()) && (node.getParentId().equals(subCategroyKey))) {		
					images.add(this.setImage(node));
				}
			}
		} catch (BusinessException e) {
			log.error("", e);
		}
		return images;
	}

	private ImagePortletLayout setImage(SectionTreeNode node) {
		// With board id "15" and parent "7", the id is "15|7|formStatsCategory" and the mobile url
		// is "formqueryreport|2|15".
		ImagePortletLayout layout = new ImagePortletLayout();
		layout.setPortletId(node.getSingleBoardId().toString());
		layout.setDisplayName(node.getSectionName());
		layout.setPortletName(node.getSectionName());
		layout.setCategory(this.getCategoryId());
		layout.setSubCategory(node.getParentId().toString());
		layout.setId(node.getSingleBoardId() + "|"+ node.getParentId() + "|"+ this.getCategoryId());
		layout.setSize(PortletConstants.PortletSize.middle.ordinal());
		layout.setPortletUrl("/report/queryReport.do?method=goIndexRight&type=query&reportId="+node.getSingleBoardId());
		layout.setPortletUrlType(PortletConstants.UrlType.workspace.name());
		layout.setMobileUrl("formqueryreport|2|" + layout.getPortletId());
		List<ImageLayout> images = new ArrayList<ImageLayout>();
		ImageLayout image = new ImageLayout();
		image.setImageUrl("vp-formstatistics");
		images.add(image);
		layout.setImageLayouts(images);
		return layout;
	}

	@SuppressWarnings("unchecked")
	public ImagePortletLayout getPortletProperty(Map<String, Object> params) {
		// The subcategory parameter plays no part; the search runs over every node by board id.
		// Returns null when no node matches or the lookup fails.
		ParamUtil.getString(params, "subCategory", "");
		String portletId = ParamUtil.getString(params, "portletId", "");
		try {
			// The first call on a thread fetches the tree, and later calls on that thread,
			// including doBatchAuthCheck, reuse it.
			List<SectionTreeNode> nodes = (List<SectionTreeNode>) AppContext.getThreadContext("User_Portlet_FormReports");
			if (nodes == null) {
				FormSectionBaseManager manager =(FormSectionBaseManager) AppContext.getBean("formSectionReportTableManager");
				nodes = (List<SectionTreeNode>) manager.getTreeNodeList("0", "", null);
				AppContext.putThreadContext("User_Portlet_FormReports", nodes);
			}
			for (SectionTreeNode node : nodes) {
				if (Strings.isNotEmpty(node.getSingleBoardId()) && (node.getSingleBoardId().equals(portletId))) {
					return this.setImage(node);
				}
			}
		} catch (BusinessException e) {
			log.error("", e);
			return null;
		}
		return null;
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

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, ImagePortletLayout> doBatchAuthCheck(PortalCustomizeMenuParam authParam) {
		authParam.getCategoryId();
		authParam.getSubCategorySet();
		// Only the requested portlet ids drive the matching; the subcategory set has no effect on
		// the result.
		Set<String> portletIdSet = authParam.getPortletIdSet();
		authParam.getSubCateGory2PortletIdsMap();
		authParam.getSpaceType();
		Map<String, ImagePortletLayout> imagePortletLayoutMap = new HashMap<String, ImagePortletLayout>();
		try {
			List<SectionTreeNode> nodes = (List<SectionTreeNode>) AppContext.getThreadContext("User_Portlet_FormReports");
			if (nodes == null) {
				FormSectionBaseManager manager =(FormSectionBaseManager) AppContext.getBean("formSectionReportTableManager");
				nodes = (List<SectionTreeNode>) manager.getTreeNodeList("0", "", null);
				AppContext.putThreadContext("User_Portlet_FormReports", nodes);
			}
			for (SectionTreeNode node : nodes) {
				String portletId = node.getSingleBoardId();
				// Nodes without a board id are skipped, since they are categories, not reports.
				if (Strings.isNotEmpty(portletId) && portletIdSet.contains(node.getSingleBoardId())) {
					ImagePortletLayout layout = this.setImage(node);
					imagePortletLayoutMap.put(portletId, layout);
				}
			}
		} catch (BusinessException e) {
			log.error("", e);
		}
		return imagePortletLayoutMap;
	}
}
