/*
 * Serves the watermark settings page, declared at class level for the system-admin role. index
 * reads six items from the "watermark_switch" config category and puts each value into the model,
 * or a default when that item has never been saved. The same six item names are written by
 * WaterMarkSettingManagerImpl.saveWaterMarkSetting, which the page's save goes through.
 */
package com.rentedex.v3x.system.controller;

import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.v3x.system.manager.WaterMarkSettingManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

@CheckRoleAccess(roleTypes=OrgConstants.Role_NAME.SystemAdmin)
public class WaterMarkController extends BaseController{
	
	private  ConfigManager configManager;
	
	private  WaterMarkSettingManager waterMarkSettingManager;
	

	public void setConfigManager(ConfigManager configManager) {
		this.configManager = configManager;
	}
	public void setWaterMarkSettingManager(
			WaterMarkSettingManager waterMarkSettingManager) {
		this.waterMarkSettingManager = waterMarkSettingManager;
	}

	/**
	 * Each stored value goes into the model under the name the item carries, so the page sees one
	 * attribute per setting whether it was stored or defaulted.
	 */
	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("common/waterMark/waterMarkSetting");
		ConfigItem item1 = configManager.getConfigItem("watermark_switch", "watermark_enable");
		ConfigItem item2 = configManager.getConfigItem("watermark_switch", "watermark_name_enable");
		ConfigItem item3 = configManager.getConfigItem("watermark_switch", "watermark_deptname_enable");
		ConfigItem item4 = configManager.getConfigItem("watermark_switch", "watermark_time_enable");
		ConfigItem item5 = configManager.getConfigItem("watermark_switch", "watermark_switch_info");
		ConfigItem item6 = configManager.getConfigItem("watermark_switch", "watermark_style_diy");
		// A missing on/off item defaults to "true". This matches the manager, which also treats a
		// missing name, department, time or master switch item as enabled.
		if(item1 != null){
			mav.addObject(item1.getConfigItem(),item1.getConfigValue());
		}else{
			mav.addObject("watermark_enable","true");
		}
		if(item2 != null){
			mav.addObject(item2.getConfigItem(),item2.getConfigValue());
		}else{
			mav.addObject("watermark_name_enable","true");
		}
		if(item3 != null){
			mav.addObject(item3.getConfigItem(),item3.getConfigValue());
		}else{
			mav.addObject("watermark_deptname_enable","true");
		}
		if(item4 != null){
			mav.addObject(item4.getConfigItem(),item4.getConfigValue());
		}else{
			mav.addObject("watermark_time_enable","true");
		}
		if(item5 != null){
			mav.addObject(item5.getConfigItem(),item5.getConfigValue());
		}else{
			// The default is a per-device map with an "m" section and a "pc" section, keyed by app
			// type plus "M" or "Pc". It is the same string the manager falls back to in
			// waterMarkInfo, so change both together or the page and the runtime behaviour will
			// disagree.
			mav.addObject("watermark_switch_info","{\"m\":{\"colM\":\"false\",\"formM\":\"false\",\"edocM\":\"false\",\"reportM\":\"false\",\"newsM\":\"true\",\"bulM\":\"true\",\"addressBookM\":\"true\",\"docM\":\"true\",\"zxM\":\"false\",\"printM\":\"false\"},\"pc\":{\"colPc\":\"false\",\"formPc\":\"false\",\"edocPc\":\"false\",\"reportPc\":\"false\",\"newsPc\":\"true\",\"bulPc\":\"true\",\"addressbookPc\":\"true\",\"docPc\":\"true\",\"zxPc\":\"false\",\"printPc\":\"true\"}}");
		}		
		if(item6 != null){
			mav.addObject(item6.getConfigItem(),item6.getConfigValue());
		}else{
			// This default only fills the page. When this item is missing, the manager passes null
			// style params to WaterMarkUtil rather than this map.
			mav.addObject("watermark_style_diy","{\"fs\": \"16\",\"fc\": \"224@224@224@153\",\"fr\": \"20\",\"fw\": \"300\",\"fh\": \"150\"}");
		}
		return mav;
	}    
	
}
