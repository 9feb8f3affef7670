/*
 * Treats a flat list of template categories, linked by parent id, as a tree. getChildNodes gathers
 * every descendant under a parent id in depth-first order. One query overload keeps top-level
 * entries and those whose own name, or a descendant's name, contains a subject. The other climbs
 * from one category up its chain of ancestors. Each lookup rescans the whole source list, and no
 * state is kept between calls.
 */
package com.rentedex.ctp.seeyonreport.utils;

import com.rentedex.ctp.common.po.template.CtpTemplateCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RentedexTemplateCategoryUtil {

	/**
	 * Returns each node whose parent id equals pid, each followed by its whole subtree; e.g. pid 5
	 * with children A and B, where A has child C, gives A, C, B.
	 */
	public static List<CtpTemplateCategory> getChildNodes(List<CtpTemplateCategory> srclist, Long pid) {
		List<CtpTemplateCategory> returnList = new ArrayList<CtpTemplateCategory>();
		int dept = 1;
		if (srclist == null || srclist.size() == 0 || pid == null) {
			return returnList;
		}

		Iterator<CtpTemplateCategory> iterator = srclist.iterator();
		while (iterator.hasNext()) {
			CtpTemplateCategory node = iterator.next();
			if (pid.equals(node.getParentId())) {
				recursionFn(srclist, node, dept, returnList);
			}
		}
		return returnList;

	}

	/**
	 * Both branches add the node before any of its children, so the result is in pre-order.
	 */
	private static void recursionFn(List<CtpTemplateCategory> srclist, CtpTemplateCategory node, int dept, List<CtpTemplateCategory> returnList) {
		List<CtpTemplateCategory> childList = getChildList(srclist, node);
		dept += 1;
		if ((childList != null) && (childList.size() > 0)) {
			returnList.add(node);

			for (Iterator<CtpTemplateCategory> it = childList.iterator(); it.hasNext();) {
				CtpTemplateCategory n = it.next();

				recursionFn(srclist, n, dept, returnList);
			}
		} else {
			returnList.add(node);
		}
	}

	private static List<CtpTemplateCategory> getChildList(List<CtpTemplateCategory> srcList, CtpTemplateCategory node) {
		List<CtpTemplateCategory> nodeList = new ArrayList<CtpTemplateCategory>();

		for (Iterator<CtpTemplateCategory> it = srcList.iterator(); it.hasNext();) {
			CtpTemplateCategory n = it.next();

			// Children are matched with Long.equals on the ids, and node.getId() must not be null.
			if (node.getId().equals(n.getParentId())) {
				nodeList.add(n);
			}
		}

		return nodeList;
	}

	/**
	 * The scan never breaks early, so if several entries share the parent's id the last one wins;
	 * null is returned when none matches.
	 */
	private static CtpTemplateCategory getParentCategory(List<CtpTemplateCategory> srcList, CtpTemplateCategory node) {
		CtpTemplateCategory parent = null;
		for (Iterator<CtpTemplateCategory> it = srcList.iterator(); it.hasNext();) {
			CtpTemplateCategory n = it.next();
			if (n.getId().equals(node.getParentId())) {
				parent = n;
			}
		}
		return parent;
	}

	public static List<CtpTemplateCategory> getQueryReportTemplateCategory(List<CtpTemplateCategory> srcList, String subject) {
		List<CtpTemplateCategory> reList = new ArrayList<CtpTemplateCategory>();
		if (srcList == null || srcList.size() == 0 || subject == null) {
			return reList;
		}
		Iterator<CtpTemplateCategory> iter = srcList.iterator();
		while (iter.hasNext()) {
			CtpTemplateCategory cate = iter.next();
			// Unboxing needs a non-null parent id; entries with parent 0 are kept whatever the
			// subject.
			if (cate.getParentId().longValue() == 0) {
				reList.add(cate); // 类别
			} else {
				// 判断其子节点下是否有满足条件的子对象
				if (RentedexTemplateCategoryUtil.existsCategoryOfSubject(srcList, subject, cate)) {
					reList.add(cate);
				}

			}
		}
		return reList;
	}

	private static boolean existsCategoryOfSubject(List<CtpTemplateCategory> list, String subject, CtpTemplateCategory node) {
		boolean isExists = false;
		// indexOf gives a case-sensitive substring test on the name.
		if (node.getName().indexOf(subject) != -1) {
			return true;
		} else {
			List<CtpTemplateCategory> sunList = getChildList(list, node);
			Iterator<CtpTemplateCategory> iter = sunList.iterator();
			while (iter.hasNext()) {
				CtpTemplateCategory sunNode = iter.next();
				// Either branch stops the scan at the first matching descendant, so the search
				// ends as soon as one is found.
				if (sunNode.getName().indexOf(subject) != -1) {
					isExists = true;
					break;
				} else if (existsCategoryOfSubject(list, subject, sunNode)) {
					isExists = true;
					break;
				}
			}
		}
		return isExists;
	}

	public static List<CtpTemplateCategory> getQueryReportTemplateCategory(List<CtpTemplateCategory> srcList, Long categoryId) {
		List<CtpTemplateCategory> reList = new ArrayList<CtpTemplateCategory>();
		if (srcList == null || srcList.size() == 0 || categoryId == null) {
			return reList;
		}
		Iterator<CtpTemplateCategory> iter = srcList.iterator();
		while (iter.hasNext()) {
			CtpTemplateCategory cate = iter.next();
			// Only the first entry with this id is used; an unknown id yields an empty list.
			if (cate.getId().equals(categoryId)) {
				getParentCategories(srcList, cate, reList);
				break;
			}
		}
		return reList;
	}

	private static List<CtpTemplateCategory> getParentCategories(List<CtpTemplateCategory> srcList, CtpTemplateCategory node, List<CtpTemplateCategory> returnList) {
		Iterator<CtpTemplateCategory> iter = srcList.iterator();
		while (iter.hasNext()) {
			CtpTemplateCategory cate = iter.next();
			if (cate.getId().equals(node.getId())) {
				if (!returnList.contains(cate)) {
					returnList.add(cate);
				}
				// Climbing stops at a category whose parent id is 1 or 2, so such a parent is
				// never added. Example: 30 with parent 20, and 20 with parent 2, gives [30, 20].
				// The recursive call then finds 20 already present, and the contains check keeps
				// it from being added twice.
				if (cate.getParentId().longValue() == 1 || cate.getParentId().longValue() == 2) {
				} else {
					CtpTemplateCategory parent = getParentCategory(srcList, cate);
					if (parent != null) {
						returnList.add(parent);
						getParentCategories(srcList, parent, returnList);
					}
				}

			}
		}
		return returnList;
	}

}
