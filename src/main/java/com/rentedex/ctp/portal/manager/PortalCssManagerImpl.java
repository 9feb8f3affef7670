/*
 * Turns maps of portal style settings into CSS text and stores that text as an uploaded file. Each
 * generate...Str method rewrites the raw setting values into CSS values, adding px units, wrapping
 * image addresses in url(...) and mapping "1"/"0" flags to display or border values. It then
 * passes the map, with a template name, to PortalCssEngine.getCss. The matching method without Str
 * returns "" when that text is blank and otherwise hands it to generateCssFileByCssStr, which
 * writes a temp file and registers it through portalManager under a new long id returned as a
 * string.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.portal.engine.templete.PortalCssEngine;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class PortalCssManagerImpl implements PortalCssManager {

	/**
	 * Receives the generated CSS files; it must be injected through setPortalManager, otherwise
	 * generateCssFileByCssStr throws a NullPointerException when it saves.
	 */
	private PortalManager portalManager;
	
	public void setPortalManager(PortalManager portalManager) {
		this.portalManager = portalManager;
	}
	
	/**
	 * Only portalHeaderHeight and sectionSpacing are kept, each suffixed with px; other keys and
	 * blank values are dropped. For example {portalHeaderHeight:"60", sectionSpacing:"", x:"1"}
	 * becomes {portalHeaderHeight:"60px"}, which is rendered with the allLayout template.
	 */
	@Override
	public String generateLayoutCssStr(Map<String, String> hotspot,String defaultPath) throws Exception {
		if(null != hotspot && hotspot.size() !=0) {
			Map<String,String> temp = new HashMap<String,String>();
			for(Map.Entry<String,String> en : hotspot.entrySet()){
				if(Strings.isNotBlank(en.getValue())) {
					if("portalHeaderHeight".equals(en.getKey())) {
						temp.put("portalHeaderHeight",en.getValue()+"px");
						continue;
					}
					if("sectionSpacing".equals(en.getKey())) {
						temp.put("sectionSpacing",en.getValue()+"px");
						continue;
					}
				}
			}
			// When neither key has a value, no template is rendered, so generateLayoutCss sees a
			// blank string and stores no file.
			if(temp.size() == 0) {
				return "";
			}
			return PortalCssEngine.getCss(temp, "allLayout",defaultPath);
			
		}
		return "";
	}
	
	/**
	 * Returns the id of the stored CSS file, or "" when there is nothing to render.
	 */
	@Override
	public String generateLayoutCss(Map<String, String> hotspot,String defaultPath) throws Exception {
		String cssStr = generateLayoutCssStr(hotspot,defaultPath);
		if(Strings.isBlank(cssStr)) {
			return "";
		}else {
			return generateCssFileByCssStr(cssStr);
		}
	}

	@Override
	public String generateFrameWorkCssStr(Map<String, Map<String, String>> allHotspot,String defaultPath) throws Exception{
		if(null != allHotspot && allHotspot.size() !=0) {
			// Each section is round-tripped through JSON to get a plain String map whatever the
			// nested map's type; the null checks below cover a section that yields null.
			Map<String,String> base = (Map<String, String>) JSONUtil.parseJSONString(JSONUtil.toJSONString(allHotspot.get("base")), Map.class);
			Map<String,String> wideLogo = (Map<String, String>) JSONUtil.parseJSONString(JSONUtil.toJSONString(allHotspot.get("wideLogo")), Map.class);		
			Map<String,String> skin = (Map<String, String>) JSONUtil.parseJSONString(JSONUtil.toJSONString(allHotspot.get("skin")), Map.class);		
			
			Map<String,String> temp = new HashMap<String,String>();
			if(base != null) {
				// A showLocation of "1" shows the breadcrumb (block) and any other non-blank value
				// hides it; a blank value leaves breadcrumbShow out of the template map.
				String sl = base.get("showLocation");
				if(Strings.isNotBlank(sl)) {
					if("1".equals(sl)) {
						temp.put("breadcrumbShow", "block");
					}else {
						temp.put("breadcrumbShow", "none");
					}
				}
			}
			
			if(wideLogo != null) {
				String showLogo = wideLogo.get("showLogo");
				String showGroupName = wideLogo.get("showGroupName");
				String showUnitName = wideLogo.get("showUnitName");
				String showText = wideLogo.get("showText");
				// Unlike showLocation, a missing or blank flag counts as shown: only the exact
				// string "0" yields none.
				temp.put("showLogo", "0".equals(showLogo)?"none":"inline");
				temp.put("showGroupName", "0".equals(showGroupName)?"none":"inline");
				// A showText of "1" forces the group name visible even when showGroupName is "0".
				if(Strings.isNotBlank(showText) && "1".equals(showText)) {
					temp.put("showGroupName", "inline");
				}
				temp.put("showUnitName", "0".equals(showUnitName)?"none":"inline");
			}
			// A missing skin section is iterated as an empty map, so the loop simply does nothing.
			for(Map.Entry<String,String> en : (skin != null ? skin : new HashMap<String,String>()).entrySet()){
				if(Strings.isNotBlank(en.getValue())) {
					// One header colour feeds four template variables; the Hex and Rgba variants
					// both receive the same raw value.
					if("portalHeaderColor".equals(en.getKey())) {
						temp.put("portalHeaderColor", en.getValue());
						temp.put("companyNamesColor", en.getValue());
						temp.put("topRightsystemOperationColorHex", en.getValue());
						temp.put("topRightsystemOperationColorRgba", en.getValue());
						continue;
					}
					// Keys ending in Bgi hold image addresses, so "a.png" becomes url("a.png"); a
					// blank Bgi value becomes none below so the background is cleared, while other
					// blank values are skipped.
					if(en.getKey().endsWith("Bgi")) {//背景网址转换
						temp.put(en.getKey(), "url(\""+en.getValue()+"\")");
						continue;
					}
					temp.put(en.getKey(), en.getValue());
				}else {
					if(en.getKey().endsWith("Bgi")) {//背景网址转换
						temp.put(en.getKey(), "none");
					}	
				}
			}
			if(temp.size() == 0) {
				return "";
			}
			return PortalCssEngine.getCss(temp, "allSkinElement",defaultPath);
			
		}
		return "";
	}
	
	@Override
	public String generateFrameWorkCss(Map<String, Map<String, String>> allHotspot,String defaultPath) throws Exception{
		String cssStr = generateFrameWorkCssStr(allHotspot,defaultPath);
		if(Strings.isBlank(cssStr)) {
			return "";
		}else {
			return generateCssFileByCssStr(cssStr);
		}
	}


	/**
	 * Works on a copy so the caller's map is left unchanged; every key, including ones not
	 * rewritten here, reaches the allSectionElement template, which is rendered without a default
	 * path.
	 */
	@Override
	public String generateSectionFrameCssStr(Map<String, String> hotspot) throws Exception{
		if(null != hotspot && hotspot.size() !=0) {
			Map<String,String> map = copyMap(hotspot);
			String sectionPanelBorderDisplay = map.get("sectionPanelBorderDisplay");
			String sectionPanelBorderRadius = map.get("sectionPanelBorderRadius");
			String sectionPanelBorderColor = map.get("sectionPanelBorderColor");
			String sectionPanelBoxShadow = map.get("sectionPanelBoxShadow");

			String sectionHeaderTabsHeight = map.get("sectionHeaderTabsHeight");
			
			String sectionBodyLineHeight = map.get("sectionBodyLineHeight");
			

			String sectionBodyLineBottomBoderDisplay = map.get("sectionBodyLineBottomBoderDisplay");
			String sectionBodyLineBottomBoderColor = map.get("sectionBodyLineBottomBoderColor");
			
			// A flag of "1" gives "solid 1px " followed by sectionPanelBorderColor; any other
			// non-blank flag gives a transparent border.
			if(Strings.isNotBlank(sectionPanelBorderDisplay)) {//边框样式
				if("1".equals(sectionPanelBorderDisplay)) {
					map.put("sectionPanelBorderDisplay", "solid 1px "+sectionPanelBorderColor);
				}else {
					map.put("sectionPanelBorderDisplay", "solid 1px transparent");
				}
			}
			if(Strings.isNotBlank(sectionPanelBorderRadius)) {
				map.put("sectionPanelBorderRadius", sectionPanelBorderRadius+"px");
			}
			if(Strings.isNotBlank(sectionPanelBoxShadow)) {
				if("1".equals(sectionPanelBoxShadow)) {	
					map.put("sectionPanelBoxShadow", "0px 3px 6px 0px rgba(221, 221, 221, 0.35)");
				}else {
					map.put("sectionPanelBoxShadow", "none");
				}
			}
			
			if(Strings.isNotBlank(sectionHeaderTabsHeight)) {//区域标题高度为设置值-26个像素
				// A setting of 40 becomes "14px"; text that is not an integer makes
				// Integer.parseInt throw NumberFormatException out of this method.
				map.put("sectionHeaderTabsHeight", Integer.parseInt(sectionHeaderTabsHeight)-26+"px");
			}
			
			if(Strings.isNotBlank(sectionBodyLineHeight)) {
				// A setting of 30 becomes "29px", with the same integer-only rule.
				map.put("sectionBodyLineHeight", Integer.parseInt(sectionBodyLineHeight)-1+"px");
			}
			
			// The display flag itself stays in the map unchanged; only the colour entry is
			// rewritten, to transparent when the flag is not "1".
			if(Strings.isNotBlank(sectionBodyLineBottomBoderDisplay)) {
				if("1".equals(sectionBodyLineBottomBoderDisplay)) {
					map.put("sectionBodyLineBottomBoderColor", sectionBodyLineBottomBoderColor);
				}else {
					map.put("sectionBodyLineBottomBoderColor", "transparent");
				}
			}
			
			String sectionPanelBgi = map.get("sectionPanelBgi");
			String sectionHeaderBgi = map.get("sectionHeaderBgi");
			String sectionBodyBgi = map.get("sectionBodyBgi");
			
			// Blank background addresses are left as they are here, unlike
			// generateFrameWorkCssStr, which turns them into none.
			if(Strings.isNotBlank(sectionPanelBgi)) {
				map.put("sectionPanelBgi", "url(\""+sectionPanelBgi+"\")");
			}
			if(Strings.isNotBlank(sectionHeaderBgi)) {
				map.put("sectionHeaderBgi", "url(\""+sectionHeaderBgi+"\")");
			}
			if(Strings.isNotBlank(sectionBodyBgi)) {
				map.put("sectionBodyBgi", "url(\""+sectionBodyBgi+"\")");
			}
			return PortalCssEngine.getCss(map, "allSectionElement",null);
			
		}
		return "";
	}

	@Override
	public String generateSectionFrameCss(Map<String, String> hotspot) throws Exception{
		String cssStr = generateSectionFrameCssStr(hotspot);
		if(Strings.isBlank(cssStr)) {
			return "";
		}else {
			return generateCssFileByCssStr(cssStr);
		}
	}

	/**
	 * The map goes to the component template as it is, without any value rewriting.
	 */
	@Override
	public String generateComponentCssStr(Map<String, String> hotspot) throws Exception {
		if(null != hotspot && hotspot.size() !=0) {
			return PortalCssEngine.getCss(hotspot, "component",null);
		}
		return "";
	}

	@Override
	public String generateComponentCss(Map<String, String> hotspot) throws Exception{
		// Each generator gets its own copy of the map; a null hotspot makes the HashMap
		// constructor throw a NullPointerException.
		String cssStr = generateComponentCssStr(new HashMap<String,String>(hotspot));
		String oldCssStr = generateOldComponentCssStr(new HashMap<String,String>(hotspot));
		if(Strings.isBlank(cssStr) && Strings.isBlank(oldCssStr)) {
			return "";
		}else {
			// The result joins two file ids with "_", the component CSS first and the oldComponent
			// CSS second; when only one string is blank, a file is still written for it with empty
			// content.
			return generateCssFileByCssStr(cssStr)+"_"+generateCssFileByCssStr(oldCssStr);
		}
	}

	/**
	 * Same as generateComponentCssStr but rendered with the oldComponent template.
	 */
	@Override
	public String generateOldComponentCssStr(Map<String, String> hotspot) throws Exception {
		if(null != hotspot && hotspot.size() !=0) {
			return PortalCssEngine.getCss(hotspot, "oldComponent",null);
		}
		return "";
	}

	@Override
	public String generateCssFileByCssStr(String cssStr) throws Exception {
		// A random UUID file name in the system temp folder keeps concurrent calls from writing to
		// the same file; the content is written as UTF-8.
		File cssFile = new File(SystemEnvironment.getSystemTempFolder() + File.separator + UUID.randomUUID().toString());
		FileUtils.writeStringToFile(cssFile, cssStr,"utf-8");
		// The same generated long serves as the upload record id and the returned value.
		Long filedId = UUIDLong.longUUID();
		// The file is saved as text/css for the current user, with the current time.
		portalManager.saveFileToUpload(AppContext.getCurrentUser(), new Date(), filedId, "text/css", cssFile);
		return filedId.toString();
	}

	/**
	 * Returns a new empty map for null or empty input, otherwise a shallow copy of every entry.
	 */
	private Map<String, String> copyMap(Map<String, String> hotspot) {
		if(null == hotspot || hotspot.size()==0) {
			return new HashMap<String,String>();
		}else {
			Set<String> keys = hotspot.keySet();
			Map<String,String> map = new HashMap<String,String>();
			for(String key : keys) {
				String v = hotspot.get(key);
				map.put(key, v);
			}
			return map;
		}
	}

}
