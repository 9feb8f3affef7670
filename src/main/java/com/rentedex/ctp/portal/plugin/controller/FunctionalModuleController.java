/*
 * Builds the administrator's functional-module page. list collects plugin ids that pass an
 * availability check or are disabled, applies edition-specific removals and extra switch entries,
 * sorts the ids into display categories ordered by PluginConstant lists, and derives an on/off
 * state for each from the disabled_ids configuration and the broadcast switch. getFmDMap supplies
 * labels for known ids, show imposes category order, and getProductVision reads the version shown
 * on the page. The injected ConfigManager is the only state kept between requests, and both list
 * and getProductVision need it.
 */
package com.rentedex.ctp.portal.plugin.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.plugin.PluginConstant;
import com.rentedex.ctp.plugin.PluginConstants;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * The class-level role check names SystemAdmin as the role type for every handler in this
 * controller.
 */
@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.SystemAdmin})
public class FunctionalModuleController extends BaseController {
	
	// Supplies the disabled_ids list, the broadcast switch and the product version; it is injected
	// through the setter below.
	private ConfigManager configManager;
	

	public void setConfigManager(ConfigManager configManager) {
		this.configManager = configManager;
	}


	// Returns a new HashMap on each call, mapping each known plugin id to the label resolved from
	// its plugin.name.<id> resource key. list consults it only for ids taken from plugins4Show,
	// while disabled plugins and the extra entries build their resource keys directly.
	public Map<String, String> getFmDMap(){
		@SuppressWarnings("serial")
		Map<String, String> fmDMap = new HashMap<String, String>(){{
			put("gke", ResourceUtil.getString("plugin.name.gke"));
			put("dee", ResourceUtil.getString("plugin.name.dee"));
			put("hr", ResourceUtil.getString("plugin.name.hr"));
			put("taskmanage", ResourceUtil.getString("plugin.name.taskmanage"));
			put("ncbusinessplatform", ResourceUtil.getString("plugin.name.ncbusinessplatform"));
			put("identification", ResourceUtil.getString("plugin.name.identification"));
			put("indexResume", ResourceUtil.getString("plugin.name.indexResume"));
			put("professionalSignetures", ResourceUtil.getString("plugin.name.professionalSignetures"));
			put("relateMember", ResourceUtil.getString("plugin.name.relateMember"));
			put("https", ResourceUtil.getString("plugin.name.https"));
			put("meeting", ResourceUtil.getString("plugin.name.meeting"));
			put("plan", ResourceUtil.getString("plugin.name.plan"));
			put("ncfinance", ResourceUtil.getString("plugin.name.ncfinance"));
			put("officeOcx", ResourceUtil.getString("plugin.name.officeOcx"));
			put("index", ResourceUtil.getString("plugin.name.index"));
			put("worktimeset", ResourceUtil.getString("plugin.name.worktimeset"));
			put("i18n", ResourceUtil.getString("plugin.name.i18n"));
			put("formBiz", ResourceUtil.getString("plugin.name.formBiz"));
			put("bbs", ResourceUtil.getString("plugin.name.bbs"));
			put("addressbook", ResourceUtil.getString("plugin.name.addressbook"));
			put("system", ResourceUtil.getString("plugin.name.system"));
			put("behavioranalysis", ResourceUtil.getString("plugin.name.behavioranalysis"));
			put("doc", ResourceUtil.getString("plugin.name.doc"));
			put("isearch", ResourceUtil.getString("plugin.name.isearch"));
			put("formtalk", ResourceUtil.getString("plugin.name.formtalk"));
			put("videoconference", ResourceUtil.getString("plugin.name.videoconference"));
			put("easvoucher", ResourceUtil.getString("plugin.name.easvoucher"));
			put("template", ResourceUtil.getString("plugin.name.template"));
			put("orgsync", ResourceUtil.getString("plugin.name.orgsync"));
			put("cmp", ResourceUtil.getString("plugin.name.cmp"));
			put("colCube", ResourceUtil.getString("plugin.name.colCube"));
			put("rss", ResourceUtil.getString("plugin.name.rss"));
			put("inquiry", ResourceUtil.getString("plugin.name.inquiry"));
			put("eas", ResourceUtil.getString("plugin.name.eas"));
			put("sms", ResourceUtil.getString("plugin.name.sms"));
			put("u8voucher", ResourceUtil.getString("plugin.name.u8voucher"));
			put("sapvoucher", ResourceUtil.getString("plugin.name.sapvoucher"));
			put("ncsupplychain", ResourceUtil.getString("plugin.name.ncsupplychain"));
			put("ca", ResourceUtil.getString("plugin.name.ca"));
			put("calendar", ResourceUtil.getString("plugin.name.calendar"));
			put("u8", ResourceUtil.getString("plugin.name.u8"));
			put("m1", ResourceUtil.getString("plugin.name.m1"));
			put("workflowAdvanced", ResourceUtil.getString("plugin.name.workflowAdvanced"));
			put("ncehr", ResourceUtil.getString("plugin.name.ncehr"));
			put("ntp", ResourceUtil.getString("plugin.name.ntp"));
			put("unarybackup", ResourceUtil.getString("plugin.name.unarybackup"));
			put("seeyonreport", ResourceUtil.getString("plugin.name.seeyonreport"));
			put("filereport", ResourceUtil.getString("plugin.name.filereport"));
			put("excelreport", ResourceUtil.getString("plugin.name.excelreport"));
			put("usersystem", ResourceUtil.getString("plugin.name.usersystem"));
			put("collaboration", ResourceUtil.getString("plugin.name.collaboration"));
			put("report", ResourceUtil.getString("plugin.name.report"));
			put("supervise", ResourceUtil.getString("plugin.name.supervise"));
			put("bulletin", ResourceUtil.getString("plugin.name.bulletin"));
			put("sursenExchange", ResourceUtil.getString("plugin.name.sursenExchange"));
			put("agent", ResourceUtil.getString("plugin.name.agent"));
			put("voucher", ResourceUtil.getString("plugin.name.voucher"));
			put("autoinstall", ResourceUtil.getString("plugin.name.autoinstall"));
			put("project", ResourceUtil.getString("plugin.name.project"));
			put("office", ResourceUtil.getString("plugin.name.office"));
			put("zx", ResourceUtil.getString("plugin.name.zx"));
			put("datarelation", ResourceUtil.getString("plugin.name.datarelation"));
			put("ldap", ResourceUtil.getString("plugin.name.ldap"));
			put("performanceReport", ResourceUtil.getString("plugin.name.performanceReport"));
			put("restlog", ResourceUtil.getString("plugin.name.restlog"));
			put("edoc", ResourceUtil.getString("plugin.name.edoc"));
			put("infosend", ResourceUtil.getString("plugin.name.infosend"));
			put("contentTemplate", ResourceUtil.getString("plugin.name.contentTemplate"));
			put("archive", ResourceUtil.getString("plugin.name.archive"));
			put("ncfdc", ResourceUtil.getString("plugin.name.ncfdc"));
			put("barCode", ResourceUtil.getString("plugin.name.barCode"));
			put("weixin", ResourceUtil.getString("plugin.name.weixin"));
			put("nc", ResourceUtil.getString("plugin.name.nc"));
			put("sysStatusSensor", ResourceUtil.getString("plugin.name.sysStatusSensor"));
			put("everybodyWork", ResourceUtil.getString("plugin.name.everybodyWork"));
			put("lbs", ResourceUtil.getString("plugin.name.lbs"));
			put("fk", ResourceUtil.getString("plugin.name.fk"));
			put("show", ResourceUtil.getString("plugin.name.show"));
			put("imo", ResourceUtil.getString("plugin.name.imo"));
			put("yunxuetang", ResourceUtil.getString("plugin.name.yunxuetang"));
			put("cip", ResourceUtil.getString("plugin.name.cip"));
			put("formAdvanced", ResourceUtil.getString("plugin.name.formAdvanced"));
			put("trace", ResourceUtil.getString("plugin.name.trace"));
			put("guestbook", ResourceUtil.getString("plugin.name.guestbook"));
			put("personalAffair", ResourceUtil.getString("plugin.name.personalAffair"));
			put("notice", ResourceUtil.getString("plugin.name.notice"));
			put("news", ResourceUtil.getString("plugin.name.news"));
			put("signinmanage", ResourceUtil.getString("plugin.name.signinmanage"));
			put("advanceOffice", ResourceUtil.getString("plugin.name.advanceOffice"));
			put("designer", ResourceUtil.getString("plugin.name.designer"));
			put("xc", ResourceUtil.getString("plugin.name.xc"));
			put("genius", ResourceUtil.getString("plugin.name.genius"));
			put("cloudapp", ResourceUtil.getString("plugin.name.cloudapp"));
			put("footprint", ResourceUtil.getString("plugin.name.footprint"));
			put("pdf", ResourceUtil.getString("plugin.name.pdf"));
			put("wfanalysis", ResourceUtil.getString("plugin.name.wfanalysis"));
			put("form", ResourceUtil.getString("plugin.name.form"));
			put("webmail", ResourceUtil.getString("plugin.name.webmail"));
			put("ncvoucher", ResourceUtil.getString("plugin.name.ncvoucher"));
			put("blog", ResourceUtil.getString("plugin.name.blog"));
			put("ncear", ResourceUtil.getString("plugin.name.ncear"));
			put("ncpdc", ResourceUtil.getString("plugin.name.ncpdc"));
			put("attendance", ResourceUtil.getString("plugin.name.attendance"));
			put("sysdata", ResourceUtil.getString("plugin.name.sysdata"));
		}};
		return fmDMap;
	}
	
	
	// Steps run in a fixed order: availability, then edition removals and extra entries, then
	// categorisation, ordering and switch states. Categorisation and switch states therefore see
	// only the keys that survive in pluginMap.
	public ModelAndView list(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView result = new ModelAndView("ctp/portal/functionModule/moduleList");
		Map<String, String> show = new HashMap<String,String>();
		Map<String, String> pluginMap = new HashMap<String,String>();
		List<String> cultureList = new ArrayList<String>();
		List<String> knowledgeList = new ArrayList<String>();
		List<String> coordinationList = new ArrayList<String>();
		List<String> HRList = new ArrayList<String>();
		List<String> otherList = new ArrayList<String>(); 
		List<String> ncPlugins = new ArrayList<String>();
		List<String> u8Plugins = new ArrayList<String>();
		List<String> easPlugins = new ArrayList<String>();
		List<String> reportList = new ArrayList<String>(); //报表插件
		List<String> zxList = new ArrayList<String>(); //政信插件分类
		List<String> mapList = new ArrayList<String>(); //地图服务插件
		String version = getProductVision();		
		
		// Ids that are available or disabled; an id from plugins4Show must appear here and also
		// pass AppContext.hasPlugin to be accepted.
		Collection<String> pluginIds = SystemEnvironment.getAvailableAndDisabledPluginIds();
		
		// Holds every accepted id, whether or not it got a label. The hr and zx checks below read
		// this set rather than pluginMap, so the edition removals do not affect them.
		Set<String> availablePluginidSet = new HashSet<String>();
		for(String id : PluginConstants.plugins4Show){
			if(AppContext.hasPlugin(id) && pluginIds.contains(id)){
				// Only ids known to getFmDMap get a label and thus a place on the page; other
				// accepted ids still count for the later hr and zx checks.
				if(getFmDMap().containsKey(id)){
					pluginMap.put(id, ResourceUtil.getString(getFmDMap().get(id)));
				}
				availablePluginidSet.add(id);
			}
		}
	    // Each disabled plugin gets an entry whether or not it passed the check above; its label
	    // comes from plugin.name.<id> rather than from getFmDMap.
	    Set<String> disabledPlugins = SystemEnvironment.getDisabledPlugins();
        for(String dp : disabledPlugins){
            pluginMap.put(dp, ResourceUtil.getString("plugin.name."+dp));
            availablePluginidSet.add(dp);
        }
		// 一体化版本不显示同步工具
		if(ProductEditionEnum.getCurrentProductEditionEnum().equals(ProductEditionEnum.enterprise)){
			// Runs after disabled plugins were merged in, so on this edition orgsync is dropped
			// even when it is disabled.
			pluginMap.remove("orgsync");
		}
		
		// 性能报表插件可用时显示系统数据维护
		if(pluginIds.contains("performanceReport") && AppContext.hasPlugin("performanceReport")){
			// sysdata is added only here, and neither edition's removal list includes it.
			pluginMap.put("sysdata", ResourceUtil.getString("plugin.name.sysdata"));
		}
		// This edition drops orgsync, blog and rss, including any that were merged in as disabled
		// plugins.
		if(ProductEditionEnum.getCurrentProductEditionEnum().equals(ProductEditionEnum.a6)){
			pluginMap.remove("orgsync");
			pluginMap.remove("blog");
			pluginMap.remove("rss");
		}
        // Checks the accepted-id set, so salary is added whenever hr was accepted, even if hr had
        // no label.
        if(availablePluginidSet.contains("hr")){
            pluginMap.put("salary", ResourceUtil.getString("plugin.name.salary"));
        }
        //政信插件可用时显示广播
        if(availablePluginidSet.contains("zx")){
			pluginMap.put("broadcast", ResourceUtil.getString("plugin.name.broadcast"));
	    }
	    //Office转换开关始终展示
		pluginMap.put("office_enable", ResourceUtil.getString("plugin.name.officetrans"));
		
		// Every remaining entry is copied into show as id to label, then placed in the first
		// category whose PluginConstant list contains it. Because of the else-if chain, an id
		// found in several lists lands only in the earliest. An id found in none keeps its label
		// in show but appears in no category list.
		Iterator<Map.Entry<String, String>> it = pluginMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
		    String s = entry.getKey();
		    String string = entry.getValue();
		    show.put(s, string);
		    
		    if(PluginConstant.culture.contains(s)){
		    	cultureList.add(s);
		    }else if(PluginConstant.coordination.contains(s)){
		    	coordinationList.add(s);
		    }else if(PluginConstant.HR.contains(s)){
		    	HRList.add(s);
		    }else if(PluginConstant.knowledge.contains(s)){
		    	knowledgeList.add(s);
		    }else if(PluginConstant.other.contains(s)){
		    	otherList.add(s);
		    }else if(PluginConstant.report.contains(s)){
		    	reportList.add(s);
		    }else if(PluginConstant.map.contains(s)){
		    	mapList.add(s);
		    }
		    else if(PluginConstant.nc.contains(s)){
		    	ncPlugins.add(s);
		    }else if(PluginConstant.u8.contains(s)){
		    	u8Plugins.add(s);
		    }else if(PluginConstant.eas.contains(s)){
		    	easPlugins.add(s);
		    }else if(PluginConstant.zx.contains(s)){
		    	zxList.add(s);
		    }
		}
		
		// HashMap iteration gives no stable order, so each category list is rebuilt in the order
		// of its PluginConstant list.
		cultureList = show(PluginConstant.culture, cultureList);
		coordinationList = show(PluginConstant.coordination, coordinationList);
		HRList = show(PluginConstant.HR, HRList);
		knowledgeList = show(PluginConstant.knowledge, knowledgeList);
		otherList = show(PluginConstant.other, otherList);
		reportList = show(PluginConstant.report, reportList);
		ncPlugins = show(PluginConstant.nc, ncPlugins);
		u8Plugins = show(PluginConstant.u8, u8Plugins);
		easPlugins = show(PluginConstant.eas, easPlugins);
		mapList = show(PluginConstant.map, mapList);
		zxList = show(PluginConstant.zx, zxList);
		
		//关闭，开启状态
		ConfigItem configItem = configManager.getConfigItem("disabled_plugin", "disabled_ids");
		Map<String,String> map = new HashMap<String, String>();
		
		if(configItem != null){
			String string = configItem.getConfigValue();
			if(string != null){
				// Pieces are compared exactly, so an entry written with a space after the comma,
				// such as " bbs", does not match the id bbs.
				String[] strings = string.split(",");
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < strings.length; i++) {
					list.add(strings[i]);
				}
				it = pluginMap.entrySet().iterator();
				while (it.hasNext()) {
					String s = it.next().getKey();
					// taskProject is a combined switch: it is on only while neither taskmanage nor
					// project is disabled, so disabling just project turns it off.
					if("taskProject".equals(s)){
						//任务插件和项目插件都未关闭时为on状态
						if(!list.contains("taskmanage") && !list.contains("project")){
							map.put(s, "on");
						}else{
							map.put(s, "off");
						}
					}else{
						// A key that is itself in the disabled list is off, whatever its kind.
						if(list.contains(s)){
							map.put(s, "off");
						}else{
							// culture is a combined switch: it stays on only while none of
							// bulletin, news, inquiry or bbs is disabled, so disabling just news
							// turns it off.
							if("culture".equals(s)){
								if(!list.contains("bulletin") && !list.contains("news") && !list.contains("inquiry") && !list.contains("bbs")){
									map.put(s, "on");
								}else{
									map.put(s, "off");
								}
							}else{
								map.put(s, "on");
							}
						}
					}
				}
			}else{
				// An item with no value means nothing is disabled, so every key in pluginMap is
				// on.
				it = pluginMap.entrySet().iterator();
				while (it.hasNext()) {
		            String s = it.next().getKey();
		            map.put(s, "on");
		        }
			}
		}
		
		//广播开关状态
	    String broadcastEnable = configManager.getConfigValue("system_switch","broadcast_enable");
	    // Broadcast is off only for a non-blank value other than enable. Blank values, as
	    // Strings.isBlank judges them, and enable itself give on. It is set even when disabled_ids
	    // was missing or broadcast is not in pluginMap.
	    if(!Strings.isBlank(broadcastEnable) && !"enable".equals(broadcastEnable)){
	    	//on 开启状态 off 关闭状态
	    	map.put("broadcast", "off");
	    }else{
	    	map.put("broadcast", "on");
	    }
		// Attribute names the view reads: map carries the map-service category list, map1 the id
		// to on/off states, show the id to label map and productVision the version.
		result.addObject("culture",cultureList);
		result.addObject("coordination",coordinationList);
		result.addObject("reportList",reportList);
		result.addObject("HR",HRList);
		result.addObject("knowledge",knowledgeList);
		result.addObject("other",otherList);
		result.addObject("ncList",ncPlugins);
		result.addObject("u8List",u8Plugins);
		result.addObject("easList",easPlugins);
		result.addObject("zxList",zxList);
		result.addObject("map",mapList);
		result.addObject("map1",map);
		result.addObject("show",show);
		result.addObject("productVision",version);
		return result;
	}
	
	/**
	 * 按 orderList 的顺序留下 pluginList 中包含的插件
	 * @param orderList
	 * @param pluginList
	 * @return
	 */
	public List<String> show(List<String> orderList,List pluginList){
		// Walks orderList and keeps each id that pluginList contains, so the result follows
		// orderList order and drops ids absent from orderList. For example, orderList [bulletin,
		// news, bbs] with pluginList [bbs, bulletin] yields [bulletin, bbs]. An id repeated in
		// orderList would be repeated in the result.
		List<String> lt = new ArrayList<String>();
		for(String s:orderList){
			if(pluginList.contains(s)){
				lt.add(s);
			}
		}
		return lt;
	}
	
	/**
	 * 获取产品版本信息
	 * 
	 * @return
	 * @throws BusinessException
	 */
    public String getProductVision() throws com.rentedex.ctp.common.exceptions.BusinessException{
        // Reads the config item with id 5006 and returns its value unchanged; list puts it in the
        // model as productVision.
        ConfigItem item = configManager.getConfigItem(5006L);
        return item.getConfigValue();
    }
}
