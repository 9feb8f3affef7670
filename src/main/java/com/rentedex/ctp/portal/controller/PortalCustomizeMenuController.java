/*
 * Serves the custom-menu management page and three JSON endpoints: bulk delete by first-level menu
 * id, fetching the tree under one first-level menu, and saving posted tree nodes as menu records.
 * Each data endpoint reads request parameters, passes the work to the injected
 * PortalCustomizeMenuManager, writes a JSON object straight to the response and returns null so no
 * view is rendered. The manager must be set through its setter before any handler runs.
 */
package com.rentedex.ctp.portal.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.portal.manager.PortalCustomizeMenuManager;
import com.rentedex.ctp.portal.po.PortalCustomizeMenu;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class PortalCustomizeMenuController extends BaseController {

	private PortalCustomizeMenuManager portalCustomizeMenuManager;
	
	public PortalCustomizeMenuManager getPortalCustomizeMenuManager() {
		return portalCustomizeMenuManager;
	}

	public void setPortalCustomizeMenuManager(PortalCustomizeMenuManager portalCustomizeMenuManager) {
		this.portalCustomizeMenuManager = portalCustomizeMenuManager;
	}

	
	/**
	 * 根据firstMenuId（分号分隔）批量删除菜单数据
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView deleteMenuByFirstMenuId(HttpServletRequest request,HttpServletResponse response)throws Exception{
		
		// Ids are semicolon-separated; blank pieces such as the tail of "3;5;" are skipped, and a
		// non-numeric piece throws NumberFormatException after the ids before it have already been
		// deleted.
		String firstMenuId = request.getParameter("firstMenuId");
		if(Strings.isNotBlank(firstMenuId)){
			String regex = ";";
			String split[] = firstMenuId.split(regex);
			for(String menuId:split){
				if(Strings.isNotBlank(menuId)){
					portalCustomizeMenuManager.deleteMenusByFirstMenuId(Long.valueOf(menuId));
				}
			}
		}
		// result is true whenever the loop completes, including when no id was sent.
		JSONObject obj = new JSONObject();
		obj.put("result", true);
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		out.write(obj.toString());
		out.flush();
		out.close();
		return null;
	}
	
	
	/**
	 * 根据firstMenuId 获取树形结构
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getTreeNodeByFirstMenuId(HttpServletRequest request,HttpServletResponse response)throws Exception{
		String firstMenuId = request.getParameter("firstMenuId");
		// Without the parameter nothing is written and the response body stays empty; a
		// non-numeric value throws from Long.valueOf.
		if (firstMenuId == null) return null;
		List<Map<String,Object>> portalCustomizeMenuTreeNodeList = portalCustomizeMenuManager.getPortalCustomizeMenuTreeNodeList(Long.valueOf(firstMenuId));
		// The tree is serialized to a string first, so result holds JSON text that the client must
		// parse a second time.
		String jsonString = JSONUtil.toJSONString(portalCustomizeMenuTreeNodeList);
		JSONObject obj = new JSONObject();
		obj.put("result", jsonString);
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.write(obj.toString());
		out.flush();
		out.close();
		return null;
	}
	
	
	/**
	 * 自定义菜单管理页面入口
	 *@param request
	 *@param response
	 *@return
	 */
	public ModelAndView capCustomizeMenuManage(HttpServletRequest request,HttpServletResponse response){
		return new ModelAndView("ctp/portal/shortcut/capCustomizeMenuManage");
	}
	
	/**
	 * 保存自定义菜单项
	 * @param request
	 * @param response
	 * @return 始终为空，结果以JSON写入响应，其中有key：result
	 * @throws Exception
	 */
	public ModelAndView savePortalCustomizeMenu(HttpServletRequest request,HttpServletResponse response)throws Exception{
		String menujsonstr = request.getParameter("menujsonstr");
		String portalIdStr = request.getParameter("portalId");
		String modulefrom = request.getParameter("modulefrom");
		String firstCustomizeMenuId = request.getParameter("firstCustomizeMenuId");
		List<Map<String,String>> jsonList = (List<Map<String,String>>)JSONUtil.parseJSONString(menujsonstr, List.class);
		List<PortalCustomizeMenu> menuList = new ArrayList<PortalCustomizeMenu>(jsonList.size());
		for (Map<String,String> map : jsonList){
			String id = map.get("id");
			String level = map.get("level");
			String pId = map.get("pId");
			String name = map.get("name");
			String allIds = map.get("allIds");
			String menuUrl = map.get("menuUrl");
			String menuicon = map.get("menuicon");
			
			if(allIds == null){
				allIds = "";
			}
			// allIds is read as portletId|subCategoryId|categoryId; "p1|s2|c3" fills all three,
			// while any other number of parts, including an empty allIds, leaves all three ids
			// empty.
			String[] split = allIds.split("\\|");
			String portletId = "";
			String subCategoryId="";
			String categoryId="";
			if(split.length == 3){
				 portletId = split[0];
				 subCategoryId=split[1];
				 categoryId = split[2];
			}
			PortalCustomizeMenu menu = new PortalCustomizeMenu();
			menu.setShowName(name);
			menu.setModuleFrom(modulefrom);
			menu.setPortletId(portletId);
			// portalId is set only when Strings.isDigits accepts the parameter, so a missing or
			// malformed value leaves it unset.
			if (Strings.isDigits(portalIdStr)) {
				menu.setPortalId(Long.valueOf(portalIdStr));
			}
			menu.setCategoryId(categoryId);
			menu.setSubCategoryId(subCategoryId);
			menu.setTreeNodeId(id);
			menu.setTreeNodeParentId(pId);
			menu.setIcon(menuicon);
			// A menu URL is kept only for nodes whose allIds contains singleURL; every other node
			// is saved without one.
			if (Strings.isNotBlank(allIds) && allIds.indexOf("singleURL")>-1) {
				menu.setMenuUrl(menuUrl);
			}
			// Client tree levels are shifted by one, so level "0" is stored as menu level 1; a
			// missing level makes Integer.valueOf throw NumberFormatException.
			menu.setMenuLevel(Integer.valueOf(level)+1);
			menuList.add(menu);
		}
		JSONObject obj = new JSONObject();
		// The whole list is saved under firstCustomizeMenuId; when the manager returns a map, its
		// menuId and menuName are sent back alongside result.
		Map<String, String> returnMap = portalCustomizeMenuManager.saveSinglePortalCustomizeMenus(menuList,firstCustomizeMenuId);
		if(returnMap != null) {
			String menuId = returnMap.get("menuId");
			String menuName = returnMap.get("menuName");
			obj.put("menuId",menuId);
			obj.put("menuName",menuName);
		}
		obj.put("result", true);
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.write(obj.toString());
		out.flush();
		out.close();
		return null;
	}
	
	
	
}
