/*
 * Handles the operation-center pages for constant definitions: index and main render the list
 * page, listConstDef feeds it JSON pages by key or description search or by plain paging, and the
 * new, modify and delete handlers pass ConstDef objects to the injected ConstDefManager. Handlers
 * that write JSON catch their own exceptions and reply with an "error" entry whose value is "ok"
 * on success or a message on failure, so callers check that one field. Handlers returning a
 * ModelAndView return null after writing JSON, which tells Spring the response is already
 * complete.
 */
package com.rentedex.ctp.view.modules.operationcenter.constdef.controller;

import com.rentedex.ctp.common.constdef.manager.ConstDefManager;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.dao.support.page.Page;
import com.rentedex.ctp.common.po.constdef.ConstDef;
import com.rentedex.ctp.util.RespUtil;

import common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;
import org.springframework.web.servlet.ModelAndView;

public class ConstDefController extends BaseController {
	private static final Logger log = Logger.getLogger(ConstDefController.class);
	private ConstDefManager constDefManager;

	public ConstDefManager getConstDefManager() {
		return constDefManager;
	}

	public void setConstDefManager(ConstDefManager constDefManager) {
		this.constDefManager = constDefManager;
	}

	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return new ModelAndView("ctp/view/operationcenter/constdef/constdefList");
	}

	public ModelAndView main(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Shows the same page as index, so both URLs open the list.
		return index(request, response);
	}

	public void listConstDef(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String _search = request.getParameter("_search");
			// In search mode every match is sent back as a single page.
			if (_search != null && "true".equals(_search)) {
				String searchField = request.getParameter("searchField");
				String searchString = request.getParameter("searchString");
				if (StringUtils.isNotBlank(searchField) && StringUtils.isNotBlank(searchString)) {
					List<ConstDef> list = new ArrayList<ConstDef>();

					// A key lookup yields at most one definition; an unrecognized searchField
					// leaves the list empty.
					if ("constKey".equals(searchField)) {
						ConstDef def = constDefManager.findByConstKey(searchString);
						if (def != null) {
							list.add(def);
						}
					} else if ("constDescription".equals(searchField)) {
						list = constDefManager.findByDescription(searchString);
					}

					// Example: three matches give Page(0, 3, 3, list), with start 0 and both total
					// and page size equal to the hit count.
					int start = 0;
					int totalSize = list.size();
					int pageSize = list.size();
					Page page = new Page(start, totalSize, pageSize, list);
					RespUtil.sendJsonResponse(response, page);
				} else {
					// A blank field or blank search string returns an empty page rather than all
					// rows.
					RespUtil.sendJsonResponse(response, new Page(0, 0, 0, new ArrayList<ConstDef>()));
				}
			} else {
				// Paging defaults to page 1 with 10 rows; a non-numeric value throws
				// NumberFormatException, which the catch below sends as an error.
				int curPage = Integer.parseInt(request.getParameter("page") == null ? "1" : request.getParameter("page"));
				int pageSize = Integer.parseInt(request.getParameter("rows") == null ? "10" : request.getParameter("rows"));
				Page page = constDefManager.listPage(curPage, pageSize);
				RespUtil.sendJsonResponse(response, page);
			}
		} catch (Exception e) {
			RespUtil.sendJsonResponse(response, "error", "操作异常 " + e.getMessage());
		}
	}

	public void deleteConstDef(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			// Accepts a comma-separated id list; for example "5,,7" deletes 5 and then 7 and skips
			// the blank piece. A missing parameter becomes the text "null", which fails to parse
			// and is reported as an error. Ids are handled in order, so ids before a bad one have
			// already been passed to the manager.
			String constIds = String.valueOf(request.getParameter("id"));
			String[] ss = constIds.split(",");
			for (String id : ss) {
				if (StringUtils.isNotBlank(id)) {
					Long constId = Long.valueOf(id);
					ConstDef def = new ConstDef();
					def.setId(constId);
					constDefManager.deleteConstDef(def);
				}
			}
			RespUtil.sendJsonResponse(response, "error", "ok");
		} catch (Exception e) {
			log.error(e);
			RespUtil.sendJsonResponse(response, "error", "操作异常 " + e.getMessage());
		}
	}

	public ModelAndView newConstDefPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return new ModelAndView("ctp/view/operationcenter/constdef/newConstDef");
	}

	public ModelAndView newConstDef(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String constKey = request.getParameter("constKey");
			String constDefine = request.getParameter("constDefine");
			String constDescription = request.getParameter("constDescription");
			String constType = request.getParameter("constType");
			// The description may be null; only key, definition and type are required, and a
			// failed check comes back as the error message.
			Assert.notNull(constKey, "常量键不能为空");
			Assert.notNull(constDefine, "常量定义不能为空");
			Assert.notNull(constType, "常量类型不能为空");
			ConstDef def = new ConstDef(constKey, constDefine, constDescription, constType);
			constDefManager.insertConstDef(def);
			RespUtil.sendJsonResponse(response, "error", "ok");
		} catch (Exception e) {
			log.error(e);
			RespUtil.sendJsonResponse(response, "error", "操作异常 " + e.getMessage());
		}
		return null;
	}

	public ModelAndView modifyConstDefPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("ctp/view/operationcenter/constdef/modifyConstDef");
		try {
			// A missing or non-numeric id throws here, and an unknown id gives a null def that
			// throws below; either way the reply is JSON and no view is rendered.
			Long constId = Long.valueOf(request.getParameter("id"));
			ConstDef def = constDefManager.findById(constId);
			Map<String, Object> userMap = new HashMap<String, Object>();
			userMap.put("constId", def.getId());
			userMap.put("constKey", def.getConstKey());
			userMap.put("constDefine", def.getConstDefine());
			userMap.put("constType", def.getConstType());
			userMap.put("constDescription", def.getConstDescription());
			mav.addObject("constType", def.getConstType());
			// The form page reads the current values from the ffmyfrm request attribute, while
			// constType is also put into the model.
			request.setAttribute("ffmyfrm", userMap);
		} catch (Exception e) {
			log.error(e);
			RespUtil.sendJsonResponse(response, "error", "操作异常 " + e.getMessage());
			return null;
		}
		return mav;
	}

	public ModelAndView modifyConstDef(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			Long constId = Long.valueOf(request.getParameter("id"));
			String constKey = request.getParameter("constKey");
			String constDefine = request.getParameter("constDefine");
			String constDescription = request.getParameter("constDescription");
			String constType = request.getParameter("constType");

			Assert.notNull(constId, "常量 ID 不能为空");
			Assert.notNull(constKey, "常量键不能为空");
			Assert.notNull(constDefine, "常量定义不能为空");
			Assert.notNull(constType, "常量类型不能为空");
			// Only the types "1" to "4" are accepted; any other value is rejected before the
			// update.
			if (!(StringUtils.equals(constType, "3") || StringUtils.equals(constType, "4")
					|| StringUtils.equals(constType, "1") || StringUtils.equals(constType, "2")))
				throw new RuntimeException("常量类型不能为空");

			ConstDef def = new ConstDef(constKey, constDefine, constDescription, constType);
			// The id set on the new object selects which stored definition updateConstDef
			// replaces.
			def.setId(constId);
			constDefManager.updateConstDef(def);
			RespUtil.sendJsonResponse(response, "error", "ok");
		} catch (Exception e) {
			log.error(e);
			RespUtil.sendJsonResponse(response, "error", "操作异常 " + e.getMessage());
		}
		return null;
	}

}
