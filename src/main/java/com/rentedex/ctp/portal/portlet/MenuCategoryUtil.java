/*
 * Turns a business menu into a single-image portlet layout filed under the "BusinessAppCategory"
 * category, with the given category string as its subcategory. getImagePortletLayout copies names,
 * resource code and order from the menu, then builds the links. For the "mobileBusiness" category
 * it builds a pipe-separated mobile link and no PC URL; for any other category it keeps the menu's
 * URL and builds a mobile link holding JSON text. The icon is chosen from ext12 and, failing that,
 * from the menu's own icon settings. subStrUrl2FileId parses uploaded icon URLs, and
 * escapeJsonText protects the menu name inside the JSON text.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.dao.PrivilegeCache;
import com.rentedex.ctp.privilege.enums.PrivMenuTypeEnums;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * 将业务菜单转换成业务应用分类下的图片portlet布局
 */
public class MenuCategoryUtil {
	/**
	 * 根据 PrivMenuBO 生成 ImagePortletLayout
	 * @param category 分类
	 * @param menuBO PrivMenuBO
	 * @param order  顺序
	 * @return  ImagePortletLayout
	 */
	public static ImagePortletLayout getImagePortletLayout(String category,PrivMenuBO menuBO,int order){
		ImagePortletLayout layout = new ImagePortletLayout();
		//id 是 菜单ID+"|"+category+"|"+"BusinessAppCategory"，只作为portlet的唯一标识，不对应数据库数据
		layout.setId(menuBO.getId()+"|"+category+"|"+"BusinessAppCategory");
		layout.setCategory("BusinessAppCategory");
		layout.setSubCategory(category);
		layout.setDisplayName(menuBO.getName());//名字--显示名称
		layout.setPortletName(menuBO.getName());//名字--真实名称
		layout.setResourceCode(menuBO.getResourceCode());//权限资源编码
		layout.setPluginId("formBiz");//定义业务应用的 自定义
		layout.setOrder(order);//顺序
		layout.setPortletId(menuBO.getId()+"");

        //如果是混合报表数据，使用目标菜单的名称
        Integer ext12 = menuBO.getExt12();
        // When ext12 is 20 and category is all digits, category is read as another menu's id and
        // both names are replaced by that menu's name; they stay as the menu's own when the cache
        // has no such menu.
        if(ext12 != null && ext12 ==20 && Strings.isNotBlank(category) && Strings.isDigits(category)){
            PrivilegeCache privilegeCache = (PrivilegeCache)AppContext.getBean("privilegeCache");
            PrivMenuBO targetMenu = privilegeCache.getMenuById(Long.valueOf(category));
            if(targetMenu != null) {
                layout.setDisplayName(targetMenu.getName());
                layout.setPortletName(targetMenu.getName());
            }
        }
		
		
		String url = menuBO.getResourceNavurl();
		String mUrl = "";
		// The mobile link is id and name joined by pipes, e.g. menu 42 named Orders gives
		// "bizMenuId|42|Orders", with "cap4BizMenuId" as the prefix for CAP4 menus.
		if("mobileBusiness".equals(category)) {//给移动定制枚举值的处理
			url = null;//移动端不使用url，清空
			//区分是否是CAP4
			if(menuBO.getType()!=null && menuBO.getType() == PrivMenuTypeEnums.businessCap4Menu.getKey()) {//CAP4
				mUrl = "cap4BizMenuId|"+menuBO.getId()+"|"+menuBO.getName();
			}else {
				//bizMenuId|f9571859041d78edef9432a4|模板菜单模板数据5
				mUrl = "bizMenuId|"+menuBO.getId()+"|"+menuBO.getName();
			}
		}else {//给pc定制枚举值的处理
			// Only the name is escaped; the other values are concatenated as they are, so a null
			// ext17 appears as the text "null" inside the JSON.
			mUrl = "businessMenu|{\"id\":\""+menuBO.getId()+"\","
					+ "\"name\":\""+escapeJsonText(menuBO.getName())+"\","
					+ "\"sourceId\":\""+menuBO.getExt17()+"\","
					+ "\"sourceType\":\""+menuBO.getExt12()+"\","//ext12=1（单个表单）ext12=5（统计报表）、ext12=6（查询报表）列表类型
					+ "\"formAppmainId\":\""+menuBO.getExt18()+"\","
					+ "\"menuType\":\""+menuBO.getType()+"\","
					+ "\"flowMenuType\":\""+menuBO.getExt14()+"\" }";
		}
		layout.setPortletUrl(url);//pc端的url
		// A target of "newWindow" opens the link in its own window; any other target, null
		// included, uses the workspace.
		layout.setPortletUrlType("newWindow".equals(menuBO.getTarget())?PortletConstants.UrlType.open.name() : PortletConstants.UrlType.workspace.name());
		
		//移动对应的 mUrl
		layout.setMobileUrl(mUrl);
		
		layout.setSize(PortletConstants.PortletSize.middle.ordinal());//默认设置为中
		ImageLayout image = new ImageLayout();
		// ext12 is compared as text, so a null ext12 becomes "" and falls through to the
		// icon-settings branch at the end.
		String MenuType = menuBO.getExt12()==null?"":menuBO.getExt12().toString();//ext12=1（单个表单）ext12=5（统计报表）、ext12=6（查询报表）、ext12=4文档中心列表类型
		if("5".equals(MenuType)) {			
			image.setImageUrl("vp-formstatistics");
		}else if("6".equals(MenuType)) {			
			image.setImageUrl("vp-formquery");
		}else if("7".equals(MenuType)||"8".equals(MenuType)||"9".equals(MenuType)||"10".equals(MenuType)
				||"11".equals(MenuType)||"12".equals(MenuType)||"13".equals(MenuType)||"14".equals(MenuType)) {			
			image.setImageUrl("vp-cultureconstruction");
		}else if("4".equals(MenuType)) {//doccenter	
			image.setImageUrl("vp-doccenter");
		}else if("1".equals(MenuType)||"2".equals(MenuType)||"3".equals(MenuType)) {
			image.setImageUrl("vp-newaffair");
		}else {
			//启用了图标且图标不为空
			if("1".equals(menuBO.getExt2()) && Strings.isNotBlank(menuBO.getIcon())){
				//判断图标是否是 从附件上传来的,图标是个uploadfile的路径：  ==》/rentedex/fileUpload.do?method=showRTE&fileId=-6158612497954871960&createDate=2014-12-16&type=image
				if(menuBO.getIcon().indexOf("/fileUpload.do")>-1){
					image.setImageUrl(menuBO.getIcon());
					String[] strs = subStrUrl2FileId(menuBO.getIcon());
					image.setImageId(strs[0]);
					image.setCreateDate(strs[1]);
				}else{
					// Other icons are used only if they contain "vp-"; otherwise a fixed default
					// icon name is used.
					image.setImageUrl(menuBO.getIcon().indexOf("vp-")>-1?menuBO.getIcon():"vp-businesssolutionsgen");
				}
			}else{
				//其他类型使用默认图标
				image.setImageUrl("vp-related");
			}

		}
		// The image type is set to system on every branch, uploaded icons included.
		image.setImageType(PortletConstants.ImageType.system);//系统图标
		
		List<ImageLayout> images = new ArrayList<ImageLayout>();
		images.add(image);
		layout.setImageLayouts(images);


		return layout;
	}
	
	/**
	 * 从附件上传的图标的url中提取出附件ID:fileId和图片上传的时间createDate
	 * @param url
	 * @return
	 */
	private static String[] subStrUrl2FileId(String url){
		// Slot 0 holds the fileId value and slot 1 the createDate value, and each stays null when
		// not found. For "...?fileId=77&type=image" slot 0 is "77". A value that is the last
		// parameter, with no "&" after it, is not taken: fileId is skipped, and for createDate the
		// substring throws and the catch leaves the slot null.
		String[] result = new String[2];
		try{
			if(Strings.isNotBlank(url)){
				int startIndex1 = url.indexOf("fileId=");
				String s1 = url.substring(startIndex1+7);
				int endIndex1 = s1.indexOf("&");
				if(endIndex1>-1){
					result[0] = s1.substring(0,endIndex1);
				}
				
				int startIndex11 = url.indexOf("createDate=");
				if(startIndex11>-1){
					String s2 = url.substring(startIndex11+11);
					int endIndex11 = s2.indexOf("&");
					String date = s2.substring(0,endIndex11);
					// The date is kept only in year-month-day form, with a four-digit year and a
					// one- or two-digit month and day.
					if(date.matches("^(\\d{4})-(\\d{1,2})-(\\d{1,2})$")){
						result[1] = date;
					}
				}
			}
		}catch(Exception e){
			
		}
		return result;
	}

	/**
	 * 转义 JSON 字符串中的反斜杠和双引号
	 * @param s
	 * @return
	 */
	private static String escapeJsonText(String s){
		if(s == null){
			return null;
		}
		// Backslashes are doubled first, so the backslashes added before quotes are not doubled
		// again; e.g. a"b\ becomes a\"b\\.
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
