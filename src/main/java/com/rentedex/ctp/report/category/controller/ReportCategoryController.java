/*
 * Serves the report category home page and the form used both to create and to edit a category. To
 * build the form, each handler loads the current account's categories and groups them by parent id
 * in an insertion-ordered map. It then walks down from ReportCategory.ROOT_ID depth first through
 * recursionTree, writing one HTML option per category, indented by getText. When editing, the
 * category's own subtree is left out and its current parent is passed for selection. The view
 * receives the finished option markup as a single string.
 */
package com.rentedex.ctp.report.category.controller;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.category.manager.ReportCategoryHelper;
import com.rentedex.ctp.report.category.manager.ReportCategoryManager;
import com.rentedex.ctp.report.category.po.ReportCategory;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.ModelAndView;

public class ReportCategoryController extends BaseController {
	/**
	 * Injected through the setter; both form handlers call it, so it must be set before they run.
	 */
	private ReportCategoryManager reportCategoryManager;

	public void setReportCategoryManager(ReportCategoryManager reportCategoryManager) {
		this.reportCategoryManager = reportCategoryManager;
	}

	/**
	 * 报表类型管理界面
	 * @param request
	 * @param response
	 * @return
	 * @throws BusinessException
	 */
	public ModelAndView reportCategoryHome(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView mav = new ModelAndView("ctp/report/category/reportCategoryHome");
		mav.addObject("isAdministrator", AppContext.isAdministrator());
		return mav;
	}

	/**
	 * 新建报表类型界面
	 * @param request
	 * @param response
	 * @return
	 * @throws BusinessException
	 */
	public ModelAndView newReportCategory(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView mav = new ModelAndView("ctp/report/category/reportCategory");
		List<ReportCategory> list = reportCategoryManager.findReportCategoryByAccountId(AppContext.currentAccountId());
		StringBuilder sb = new StringBuilder();
		// The root option always comes first, even when the account has no categories, and its
		// label comes from the resource bundle.
		sb.append(String.format("<option value=\"%s\">%s</option>", ReportCategory.ROOT_ID, ResourceUtil.getString("report.category.rootNode")));
		//父节点id -> 子节点列表，LinkedHashMap保持原有顺序
		Map<Long, List<ReportCategory>> map = Maps.newLinkedHashMap();
		// Each category is appended to its parent's list in list order. For example, A(id 1,
		// parent root), B(id 2, parent 1) and C(id 3, parent root) give root -> [A, C] and 1 ->
		// [B], and the walk below emits root, A, B, C.
		for (ReportCategory category : list) {
			Long parentId = category.getParentId();
			List<ReportCategory> tmp = map.get(parentId);
			if (tmp == null) {
				tmp = Lists.newArrayList();
				map.put(parentId, tmp);
			}
			tmp.add(category);
		}
		
		// The root's children form the top level. When there are none, only the root option is
		// produced, and top-level options are never marked selected.
		List<ReportCategory> level2 = map.get(ReportCategory.ROOT_ID);
		if (CollectionUtils.isNotEmpty(level2)) {
			for (ReportCategory category : level2) {
				sb.append(String.format("<option value=\"%s\">%s</option>", category.getId(), getText(category)));
				// Passing null means no child's id can match, so no option is marked selected when
				// creating.
				recursionTree(category, sb, map, null); //遍历子节点
			}
		}
		// The raw request value, possibly null, is handed to the view as is; it plays no part in
		// marking an option here.
		mav.addObject("parentId", request.getParameter("parentId"));
		mav.addObject("options", sb.toString());
		return mav;
	}
	
	/*递归查找子节点 目标为拼凑成
	<option value="301">分类1</option>

	<option value="601" selected>&nbsp;&nbsp;&nbsp;&nbsp;分类2</option>
	* */
	private void recursionTree(ReportCategory current, StringBuilder sb, Map<Long, List<ReportCategory>> map, Long parentId){
		// A category with no entry in the map has no children and ends this branch.
		if (!map.containsKey(current.getId())) {
			//判断树的底层
			return;
		}
		List<ReportCategory> children = map.get(current.getId());
		for (ReportCategory category : children) {
			// ObjectUtils.equals is null-safe, so a null parentId matches no option.
			if (ObjectUtils.equals(category.getId(), parentId)) {
				sb.append(String.format("<option value=\"%s\" selected>%s</option>", category.getId(), getText(category)));
			} else {
				sb.append(String.format("<option value=\"%s\">%s</option>", category.getId(), getText(category)));
			}
			// Depth first: each descendant is emitted right after its parent and before the next
			// sibling, and the recursion goes as deep as the tree.
			recursionTree(category, sb, map, parentId);
		}
		
	}

	/**
	 * 编辑报表分类界面
	 * @param request
	 * @param response
	 * @return
	 * @throws BusinessException
	 */
	public ModelAndView editReportCategory(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView mav = new ModelAndView("ctp/report/category/reportCategory");
		Long id = ReqUtil.getLong(request, "id");
		// The id must name an existing category, because current is dereferenced below without a
		// check.
		ReportCategory current = reportCategoryManager.getReportCategory(id);
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<option value=\"%s\">%s</option>", ReportCategory.ROOT_ID, ResourceUtil.getString("report.category.rootNode")));
		//只找当前单位下分类信息
		List<ReportCategory> list = reportCategoryManager.findReportCategoryByAccountId(AppContext.currentAccountId());
		Map<Long, List<ReportCategory>> map = Maps.newLinkedHashMap();
		for (ReportCategory category : list) {
			// Skipping the edited category, together with removing its child list below, keeps it
			// and its whole subtree out of the options, so none of them can be chosen as its new
			// parent.
			if (ObjectUtils.equals(id, category.getId())) {
				continue;//除去自身
			}
			Long parentId = category.getParentId();
			List<ReportCategory> tmp = map.get(parentId);
			if (tmp == null) {
				tmp = Lists.newArrayList();
				map.put(parentId, tmp);
			}
			tmp.add(category);
		}
		map.remove(id);
		List<ReportCategory> level2 = map.get(ReportCategory.ROOT_ID);
		if (CollectionUtils.isNotEmpty(level2)) {
			for (ReportCategory category : level2) {
				sb.append(String.format("<option value=\"%s\">%s</option>", category.getId(), getText(category)));
				// The current parent id is passed so that its option is marked selected when it
				// lies below the top level.
				recursionTree(category, sb, map, current.getParentId());
			}
		}
		// Replaces the name on the loaded object with the helper's display name before the form
		// shows it.
		current.setName(ReportCategoryHelper.showReportCategoryName(current));
		mav.addObject("parentId", current.getParentId());
		mav.addObject("category", current);
		mav.addObject("options", sb.toString());
		return mav;
	}


	//在上级分类中的描述信息
	private String getText(ReportCategory category) {
		String nodePath = category.getNodePath();
		// The indent depth is the number of dots in nodePath plus one. For example, "3.7" has one
		// dot, so the level is 2 and the prefix is eight &nbsp;. A null or dot-free nodePath gives
		// level 1.
		int level = StringUtils.countMatches(nodePath, ".") + 1;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < level; i++) {
			sb.append("&nbsp;&nbsp;&nbsp;&nbsp;"); //四个空格
		}
		// Only the name goes through Strings.toHTML. The &nbsp; padding is added before it and is
		// left as raw markup.
		sb.append(Strings.toHTML(ReportCategoryHelper.showReportCategoryName(category)));//前端展示
		return sb.toString();
	}
	
}
