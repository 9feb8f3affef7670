/*
 * Builds portal section tree nodes for template categories under a business root node, and finds
 * the section strategy beans that apply to a space type. getCatgNode picks an id suffix from the
 * root's section name and creates one node per category. Each node is linked to its parent
 * category's node, or to the root when it is a root category or has no parent. Parent categories
 * not seen before are then handled through recursion, with catgMapAll shared across calls so that
 * each parent is added only once. getManagerBySort collects the enabled FormSectionBaseManager
 * beans that list the given space type and sorts them.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.modules.component.FormCollectionAscSortComparator;
import com.rentedex.ctp.form.modules.formSection.FormSectionBaseManager;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title:表单自定义栏目的辅助类
 * </p>
 * <p>Description:</p>
 *
 */
public class FormSectionUtil {

	/**
	 * These values match the suffix literals used by getCatgNode.
	 */
	public final static String CATG_TYPE_QUERY = "query";
	public final static String CATG_TYPE_REPORT1 = "report1";
	public final static String CATG_TYPE_REPORT2 = "report2";
	public final static String CATG_TYPE_BASEINFO = "baseInfo";
	public final static String CATG_TYPE_MANAGEINFO = "manageInfo";

	/**
	 * 转换分类
	 * @param catgMap
	 * @param bizNode
	 * @param nodes
	 * @param catgMapAll
	 * @throws BusinessException
	 */
	public static void getCatgNode(Map<String, CtpTemplateCategory> catgMap, SectionTreeNode bizNode, List<SectionTreeNode> nodes,
			Map<String, CtpTemplateCategory> catgMapAll) throws BusinessException {

		TemplateManager templateManager = (TemplateManager) AppContext.getBean("templateManager");

		// Adding the suffix keeps node ids separate when the same category name appears under
		// different sections. Example: category "HR" under a statistic chart section gets id
		// "HRreport2".
		String suffix = "query";
		if (bizNode.getSectionName().equals(ResourceUtil.getString("formsection.homepage.statistic.table"))
				|| bizNode.getSectionName().equals(ResourceUtil.getString("formsection.homepage.statistic.table.edoc"))) {
			suffix = "report1";
		} else if (bizNode.getSectionName().equals(ResourceUtil.getString("formsection.homepage.statistic.chart"))
				|| bizNode.getSectionName().equals(ResourceUtil.getString("formsection.homepage.statistic.chart.edoc"))) {
			suffix = "report2";
		}  else if (bizNode.getSectionName().equals(ResourceUtil.getString("form.base.formtype.basedata"))) {
			suffix = "baseInfo";
		}
		else if (bizNode.getSectionName().equals(ResourceUtil.getString("form.base.formtype.message"))) {
			suffix = "manageInfo";
		}

		Map<String, CtpTemplateCategory> tempMap  = new HashMap<String, CtpTemplateCategory>();
		CtpTemplateCategory category;
		for (Map.Entry<String, CtpTemplateCategory> map : catgMap.entrySet()) {

			category  = map.getValue();
			SectionTreeNode node = new SectionTreeNode();
			node.setId(category.getName() + suffix);
			node.setSectionCategory(category.getType().toString());
			if (!FormUtil.isBaseRootCatg(category)) {//非根目录

				CtpTemplateCategory parentCategory = templateManager.getCtpTemplateCategory(category.getParentId());
				if (parentCategory != null) {

					// catgMapAll grows with every new parent. Once a level yields no unseen
					// parents, tempMap stays empty and the recursion stops.
					if (!catgMapAll.containsKey(parentCategory.getName())) {//记录所有父分类（数据库所有分类，不只是模板用到的分类节点）
						tempMap.put(parentCategory.getName(), parentCategory);
					}
					node.setParentId(parentCategory.getName() + suffix);
				} else {
					node.setParentId(bizNode.getId());
				}
			} else {//根目录都放入展示区域
				node.setParentId(bizNode.getId());
			}

			node.setSectionName(category.getName());
			// A node is skipped when one with the same name and id already exists, because parents
			// reached from several children are produced more than once.
			if (!isExistsNode(nodes, node)) {
				nodes.add(node);
			}
		}

		if (!tempMap.isEmpty()) {//父分类
			catgMapAll.putAll(tempMap);
			getCatgNode(tempMap, bizNode, nodes, catgMapAll);
		}
	}

	/**
	 * 判断节点是否存在
	 * @param nodes
	 * @param node
	 * @return
	 */
	private static boolean isExistsNode(List<SectionTreeNode> nodes, SectionTreeNode node) {

		boolean isExists = false;

		// A null node or an empty list counts as not existing.
		if (!Strings.isEmpty(nodes) && node != null) {
			for (SectionTreeNode no : nodes) {
				if (no.getSectionName().equals(node.getSectionName()) && no.getId().equals(node.getId())) {
					isExists = true;
					break;
				}
			}
		} else {
			return false;
		}

		return isExists;
	}

	/**
	 * 根据空间类型，查找属性里含它的策略bean，按优先级排序输出.
	 *
	 * @param spaceType
	 * @return
	 */
	public static List<FormSectionBaseManager> getManagerBySort(String spaceType) {

		List<FormSectionBaseManager> result = new ArrayList<FormSectionBaseManager>();

		Map<String, FormSectionBaseManager> managerMap = AppContext.getBeansOfType(FormSectionBaseManager.class);
		if (!managerMap.isEmpty()) {

			for (Map.Entry<String, FormSectionBaseManager> entry : managerMap.entrySet()) {
				FormSectionBaseManager manager = entry.getValue();
				// Disabled managers and managers with no space types are ignored. The remaining
				// ones are sorted with FormCollectionAscSortComparator.
				if (manager.isEnableUsed() && null != manager.getSpaceTypes()) {
					for (String type : manager.getSpaceTypes()) {
						if (type.equals(spaceType)) {
							result.add(entry.getValue());
						}
					}
				}
			}
		}

		Collections.sort(result, FormCollectionAscSortComparator.getInstance());

		return result;
	}
}
