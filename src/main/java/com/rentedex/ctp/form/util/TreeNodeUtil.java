/*
 * Turns template categories into FormTreeNode entries. Each node id is the category name plus a
 * suffix. Its parent is the parent category's name plus the suffix, or the root node's id. Parent
 * categories missing from the input are looked up through the template manager and handled in
 * further recursive passes until no new parent appears. Each node's sort key is a zero-padded
 * string of sort number plus creation time; TreeNodeComparator compares these keys as strings, and
 * TreeNodeNumberComparator compares them as longs.
 */
package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.vo.FormTreeNode;
import com.rentedex.ctp.util.DateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TreeNodeUtil {
	/**
	 * The manager is looked up from the application context once, when the class loads.
	 */
	private static TemplateManager templateManager = (TemplateManager) AppContext.getBean("templateManager");

	private TreeNodeUtil() {
	}

	public static void getTreeNode4Catg(Collection<CtpTemplateCategory> categories, FormTreeNode rootNode, Collection<FormTreeNode> nodes, String suffix)
	        throws BusinessException {
		// Keys are category names, so a later category with the same name replaces an earlier one.
		Map<String, CtpTemplateCategory> catgMap = new HashMap<String, CtpTemplateCategory>();
		for (CtpTemplateCategory category : categories) {
			catgMap.put(category.getName(), category);
		}

		getTreeNode4Catg(catgMap, rootNode, nodes, suffix, catgMap);
	}

	/**
	 * 公共方法
	 * 
	 * @param catgMap
	 * @param rootNode
	 * @param nodes
	 * @param suffix
	 * @param catgMapAll
	 * @throws BusinessException
	 */
	public static void getTreeNode4SortCatg(Map<String, CtpTemplateCategory> catgMap, FormTreeNode rootNode, Collection<FormTreeNode> nodes, String suffix,
	        Map<String, CtpTemplateCategory> catgMapAll) throws BusinessException {
		List<FormTreeNode> catgNode = new ArrayList<FormTreeNode>();
		// Nodes are built into a separate list so that only they are sorted before being appended
		// to nodes.
		TreeNodeUtil.getTreeNode4Catg(catgMap, rootNode, catgNode, suffix, catgMapAll);
		Collections.sort(catgNode, TreeNodeComparator.getInstance());
		nodes.addAll(catgNode);
	}

	public static void getTreeNode4Catg(Map<String, CtpTemplateCategory> catgMap, FormTreeNode rootNode, Collection<FormTreeNode> nodes, String suffix,
	        Map<String, CtpTemplateCategory> catgMapAll) throws BusinessException {
		Map<String, CtpTemplateCategory> tempMap = new HashMap<String, CtpTemplateCategory>();

		for (Map.Entry<String, CtpTemplateCategory> map : catgMap.entrySet()) {
			CtpTemplateCategory category = map.getValue();
			FormTreeNode node = new FormTreeNode();
			node.setId(category.getName() + suffix);
			if (!FormUtil.isBaseRootCatg(category)) {// 根目录的上级为全局表单根目录,非根目录按名称挂到上级分类下
				CtpTemplateCategory parentCategory = templateManager.getCtpTemplateCategory(category.getParentId());
				if (parentCategory != null) {
					// catgMapAll holds every category name seen so far, so a parent is queued only
					// once.
					if (!catgMapAll.containsKey(parentCategory.getName())) {// 解决分类List中不存在组类的情况
						tempMap.put(parentCategory.getName(), parentCategory);
					}
					node.setParentId(parentCategory.getName() + suffix);
				} else {
					node.setParentId(rootNode.getId());
				}
			} else {
				node.setParentId(rootNode.getId());
			}
			// 由于需要一个String 类型的字段进行排序。所以处理后显示优先
			node.setSort(getSortStr(category.getSort(),
			        category.getCreateDate() == null ? "1970-01-01 00:00" : DateUtil.formatDateTime(category.getCreateDate()), 20));
			node.setName(category.getName());
			// Duplicates are judged by FormTreeNode.equals, so nodes added by an earlier pass are
			// not added twice.
			if (!nodes.contains(node)) {
				nodes.add(node);
			}
		}

		if (!tempMap.isEmpty()) {
			// Marking the queued parents as seen before recursing means the next pass queues only
			// their own missing parents. The recursion ends when a pass finds none.
			catgMapAll.putAll(tempMap);
			getTreeNode4Catg(tempMap, rootNode, nodes, suffix, catgMapAll);// 添加分类List中不存在组类的情况
		}
	}

	/**
	 * Left-pads with zeros to maxLength and never truncates; sort 3 plus the 16-character fallback
	 * time gives 17 characters, padded with three zeros to 20.
	 */
	private static String getSortStr(int sort, String date, int maxLength) {
		String result = sort + date;
		if (result.length() < maxLength) {
			result = getStr(maxLength - result.length(), '0') + result;
		}
		return result;
	}

	private static String getStr(int length, char c) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = c;
		}
		return String.valueOf(chars);
	}

	static public class TreeNodeComparator implements Comparator<FormTreeNode> {
		private static TreeNodeComparator comparator = new TreeNodeComparator();

		private TreeNodeComparator() {

		}

		public static TreeNodeComparator getInstance() {
			return comparator;
		}

		@Override
		public int compare(FormTreeNode o1, FormTreeNode o2) {
			// If either sort value is null, the two nodes compare as equal and keep their relative
			// order in Collections.sort.
			if (o1.getSort() != null && o2.getSort() != null) {
				return o1.getSort().compareTo(o2.getSort());
			}
			return 0;
		}

	}

	static public class TreeNodeNumberComparator implements Comparator<FormTreeNode> {
		private static TreeNodeNumberComparator comparator = new TreeNodeNumberComparator();

		private TreeNodeNumberComparator() {
		}

		public static TreeNodeNumberComparator getInstance() {
			return comparator;
		}

		@Override
		public int compare(FormTreeNode o1, FormTreeNode o2) {
			// A null sort counts as 0; Long.parseLong throws NumberFormatException on a sort
			// string that is not all digits.
			Long sort1 = o1.getSort() == null ? 0L : Long.parseLong(o1.getSort());
			Long sort2 = o2.getSort() == null ? 0L : Long.parseLong(o2.getSort());

			return sort1.compareTo(sort2);
		}

	}
}
