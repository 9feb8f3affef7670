/*
 * Stores and applies watermark settings kept as config items in the "watermark_switch" category.
 * Saving writes six items and bumps the "WATERMARK" ETag date. waterMarkInfo combines that date
 * with the user and day into an ETag and returns null when the client copy is current. For an app
 * type and device, it reads the master switch and the JSON switch map to decide show and print. It
 * renders through createWaterMarkBase64ImgDiy, which builds text from the user's name, account
 * short name and date and wraps WaterMarkUtil's output as a PNG data URI. Missing items count as
 * enabled throughout.
 */
package com.rentedex.v3x.system.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.etag.ETagCacheManager;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.v3x.system.util.WaterMarkUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WaterMarkSettingManagerImpl implements WaterMarkSettingManager{

	private static Log log = LogFactory.getLog(WaterMarkSettingManagerImpl.class);
	private  ConfigManager configManager;
	/**
	 * Holds the "WATERMARK" timestamp that saves move forward and waterMarkInfo reads, so a save
	 * changes every user's ETag.
	 */
	private ETagCacheManager eTagCacheManager;
	
	public void setConfigManager(ConfigManager configManager) {
		this.configManager = configManager;
	}
	public void seteTagCacheManager(ETagCacheManager eTagCacheManager) {
		this.eTagCacheManager = eTagCacheManager;
	}
	/**
     * 保存水印设置
     * @param param
     */
	@AjaxAccess
	@CheckRoleAccess(roleTypes=OrgConstants.Role_NAME.SystemAdmin)
	public String saveWaterMarkSetting(Map<String,String> param){
		
		//水印总开关
		saveConfigItem("watermark_enable", param.get("watermark_enable").toString());
		//水印内容开关
		saveConfigItem("watermark_name_enable", param.get("watermark_name_enable").toString());
		saveConfigItem("watermark_deptname_enable", param.get("watermark_deptname_enable").toString());
		saveConfigItem("watermark_time_enable", param.get("watermark_time_enable").toString());
		//水印应用设置开关
		saveConfigItem("watermark_switch_info", param.get("watermark_switch_info").toString());
		//diy水印设置
		saveConfigItem("watermark_style_diy", param.get("watermark_style_diy").toString());
		//修改，前端缓存 用，
		eTagCacheManager.updateETagDate("WATERMARK","WATERMARK");
		// Returned after all six items are written and the ETag date is bumped.
		return "1";
	}
	@AjaxAccess
	public String createWaterMarkBase64Img(){
		// Empty text makes the text come from the current user, and null params make the stored
		// style be loaded.
		return createWaterMarkBase64ImgDiy("",false,null);
	}
	/**
	 * Non-blank text is used verbatim. Otherwise the text is name, account short name and date,
	 * each included when its item is missing or "true".
	 */
	public String createWaterMarkBase64ImgDiy(String text,boolean isMobile,Map<String,Object> params){
		String waterMarkText = "";
		if(Strings.isNotBlank(text)){
			waterMarkText = text;
		}else{
			User currentUser = AppContext.getCurrentUser();
			//判断是否显示姓名
			ConfigItem nameItem = configManager.getConfigItem("watermark_switch", "watermark_name_enable");
			//判断是否显示部门
			ConfigItem deptItem = configManager.getConfigItem("watermark_switch", "watermark_deptname_enable");
			//判断是否显示系统时间
			ConfigItem timeItem = configManager.getConfigItem("watermark_switch", "watermark_time_enable");
			String name="";
			String dept="";
			String time="";
			// A missing item counts as enabled, as in waterMarkInfo's name/acc/time flags.
			if(nameItem == null || "true".equals(nameItem.getConfigValue())){
				// Name and account short name are each limited to 10 through getLimitLengthString
				// with a "..." suffix.
				name = Strings.getLimitLengthString(currentUser.getName(), 10, "...");
				waterMarkText += name;
			}
			if(deptItem == null || "true".equals(deptItem.getConfigValue())){
				dept = Strings.getLimitLengthString(Functions.getAccountShortName(currentUser.getLoginAccount()), 10, "...");
				// Separators are added only after a non-blank earlier part, so there are no
				// leading spaces. For example, name "Li", account "HQ" and the date give "Li" +
				// two spaces + "HQ" + five spaces + date. With the name off, the result is "HQ" +
				// five spaces + date.
				if(Strings.isNotBlank(name)){
					waterMarkText += "  ";
				}
				waterMarkText += dept;
			}
			if(timeItem == null || "true".equals(timeItem.getConfigValue())){
				time = Datetimes.format(new java.util.Date(), "yyyy-MM-dd");
				if(Strings.isNotBlank(name)||Strings.isNotBlank(dept)){
					//固定水印间空格
					waterMarkText += "     ";
				}
				waterMarkText += time;
			}
		}
		// Callers that pass params, such as the preview, keep them. Only null params trigger the
		// stored style lookup.
		if(params == null){
			//判断是否设置了diy水印
			ConfigItem diyStyle = configManager.getConfigItem("watermark_switch", "watermark_style_diy");
			if(diyStyle != null){
				String diyConfig = diyStyle.getConfigValue();
				Map<String,Object> tempConfig = null;
				try{
					// If the stored style fails to parse, the error is logged and params stays
					// null, so rendering still happens without style params.
					tempConfig = (Map<String,Object>)JSONUtil.parseJSONString(diyConfig);
					params = tempConfig;
				}catch(Exception e){
					log.error("水印diy config异常！");
					params = null;
				}
			}
		}
		String img = WaterMarkUtil.createWaterMarkImgDiy(waterMarkText,isMobile,params);
		// A blank render gives "" rather than a bare data URI prefix.
		if(Strings.isNotBlank(img)){
			img = "data:image/png;base64,"+img;
		}else{
			img = "";
		}
		return img;
		
	}
	/**
     * 
     * @param appType String
     * @param isMobile boolean
     * isMobile:来自M端的请求
     * @param imgInfo boolean
     * imgInfo:是否调用方需要img信息
     * @return 
     * map
     * 例子 ：
     * {
     * "show":"",	//true,false 该类型是否显示水印
     * "print":false,	//是否显示PC端打印水印
     * "img":"data:image/png;base64,aabbadc"	//水印图片，根据show,print来返回
     * "name":"",		//true,false 是否含有姓名
     * "acc":"",		//true,false 是否含有单位简称
     * "time":""		//true,false 是否含有系统当前时间
     * }
     */
	@Override
	public Map<String,Object> waterMarkInfo(String appType,boolean isMobile,boolean imgInfo){
		// Passes pageEtag as true, so this variant runs the ETag check and can return null.
		return waterMarkInfo(appType,isMobile,imgInfo,true);
	}

	/**
	 * 
	 * @param appType String
	 * @param isMobile boolean
	 * isMobile:来自M端的请求
	 * @param imgInfo boolean
	 * imgInfo:是否调用方需要img信息
	 * @param pageEtag boolean
	 * pageEtag:是否校验并写入页面etag缓存
	 * @return
	 * map，命中etag缓存时返回null
	 * 例子 ：
	 * {
	 * "show":false,	//该类型是否显示水印
	 * "print":false,	//是否显示PC端打印水印
	 * "img":"data:image/png;base64,aabbadc(不显示时为空)"	//水印图片，根据show,print来返回(不显示时为空)
	 * "name":"",		//是否含有姓名
	 * "acc":"",		//是否含有单位简称
	 * "time":""		//是否含有系统当前时间
	 * }
	 */
	
	public Map<String,Object> waterMarkInfo(String appType,boolean isMobile,boolean imgInfo,boolean pageEtag){
		// The etag combines user id, settings change time and current date, e.g.
		// "W42_1700000000000_2024-01-15". It changes per user, after any save, and when the date
		// changes.
		if(pageEtag){
			//获取当前系统登录人
			User user = AppContext.getCurrentUser();
			// When the request's ETag matches, the method stops here and the caller gets null.
			// Otherwise the new ETag is written, and an IOException is only logged and the map is
			// still built.
			try {
				//获取水印设置修改时间
				Long lastModify = eTagCacheManager.getETagDate("WATERMARK", "WATERMARK");
				//etag由登录人、水印设置修改时间和当天日期组成
				String etag =  "W"+user.getId()+"_"+lastModify+"_"+ Datetimes.format(new java.util.Date(), "yyyy-MM-dd");
				//校验etag
				if(WebUtil.checkEtag(WebUtil.getRequest(), WebUtil.getResponse(),etag)){
					return null;
				}
				//设置etag
				WebUtil.writeETag(WebUtil.getRequest(), WebUtil.getResponse(),etag);
			} catch (IOException e) {
				log.error("",e);
			}
		}
		
		// These defaults are what a blank appType, a master switch that is not "true", or a
		// missing device section leave in the result.
		Map<String,Object> result = new HashMap<String,Object>();
		boolean isShow = false;
		boolean isPrint = false;
		String img = "";
		//判断水印总开关是否开启
		ConfigItem switchForAll = configManager.getConfigItem("watermark_switch", "watermark_enable");
		ConfigItem switchForApp = configManager.getConfigItem("watermark_switch", "watermark_switch_info");
		//判断是否显示姓名
		ConfigItem nameItem = configManager.getConfigItem("watermark_switch", "watermark_name_enable");
		//判断是否显示部门
		ConfigItem deptItem = configManager.getConfigItem("watermark_switch", "watermark_deptname_enable");
		//判断是否显示系统时间
		ConfigItem timeItem = configManager.getConfigItem("watermark_switch", "watermark_time_enable");
		if(Strings.isNotBlank(appType)){
			String isShowStr;
			if(switchForAll != null){
				isShowStr = switchForAll.getConfigValue();
			}else{
				// A missing master switch means on. Any stored value other than "true" turns both
				// show and print off.
				isShowStr = "true";
			}
			if("true".equals(isShowStr)){
				String jsonStr = "";
				if(switchForApp!=null){
					jsonStr = switchForApp.getConfigValue();
				}else{
					jsonStr = "{\"m\":{\"colM\":\"false\",\"formM\":\"false\",\"edocM\":\"false\",\"reportM\":\"false\",\"newsM\":\"true\",\"bulM\":\"true\",\"addressBookM\":\"true\",\"docM\":\"true\",\"zxM\":\"false\",\"printM\":\"false\"},\"pc\":{\"colPc\":\"false\",\"formPc\":\"false\",\"edocPc\":\"false\",\"reportPc\":\"false\",\"newsPc\":\"true\",\"bulPc\":\"true\",\"addressbookPc\":\"true\",\"docPc\":\"true\",\"zxPc\":\"false\",\"printPc\":\"true\"}}";
				}
				// Selects the "m" section for mobile and the "pc" section otherwise.
				Map switchMap = (Map)JSONUtil.parseJSONString(jsonStr);
				Map<String,String> switchMap1;
				if(isMobile){
					switchMap1 = (Map)switchMap.get("m");
				}else{
					switchMap1 = (Map)switchMap.get("pc");
				}
				if(switchMap1!=null){
					String keyFix = "Pc";
					if(isMobile){
						keyFix = "M"; 
					}
					// The lookup key is appType plus the device suffix. For example, appType "doc"
					// on PC reads "docPc", and on mobile reads "docM". The print flag is read from
					// "printPc" or "printM".
					String switchInfo = switchMap1.get(appType+keyFix);
					String printInfo = switchMap1.get("print"+keyFix);
					if(Strings.isNotBlank(switchInfo) && "true".equals(switchInfo)){
						isShow = true;
						//判断是否返回img信息
						if(imgInfo){
							img = createWaterMarkBase64ImgDiy("",isMobile,null);
						}
					}
					//M端暂无打印水印
					if(!isMobile && Strings.isNotBlank(printInfo) && "true".equals(printInfo)){
						isPrint = true;
						//判断是否返回img信息
						if(imgInfo){
							// Reuses the image already rendered for show, so one request renders
							// the image at most once.
							if(Strings.isBlank(img)){
								img = createWaterMarkBase64ImgDiy("",isMobile,null);
							}
						}
					}
					
				}
				
			}
		}

		
		result.put("show", isShow);
		result.put("print", isPrint);
		result.put("img", img);
		// These flags come straight from the items, independent of appType and of show or print.
		result.put("name", ((nameItem == null || "true".equals(nameItem.getConfigValue()))?true:false));
		result.put("acc", ((deptItem == null || "true".equals(deptItem.getConfigValue()))?true:false)); 
		result.put("time", ((timeItem == null || "true".equals(timeItem.getConfigValue()))?true:false));
		return result;
	}
	
	@AjaxAccess
	public Map<String,Object> waterMarkInfo(Map<String,Object> params){
		// With no params, the result carries show false, an empty image and a message, and has no
		// print or flag keys.
		if(params==null){
			Map<String,Object> result = new HashMap<String,Object>();
			result.put("show",false);
			result.put("img","");
			result.put("info","未传参数！");
			return result;
		}else{
			String appType = (String) params.get("appType");
			Boolean isMobile = (Boolean) params.get("isMobile");
			Boolean imgInfo = (Boolean) params.get("imgInfo");
			// The "sysPreview" case builds the text from the request's name/dept/time values
			// instead of the stored items. An absent value means true, and a present one goes
			// through Boolean.parseBoolean, so only "true" in any letter case enables it. The
			// whole params map is then used as the style.
			if("sysPreview".equals(appType)){
				Map<String,Object> result = new HashMap<String,Object>();
				//预览水印只需要返回图片
				Map<String,Object> diyMap = new HashMap<String,Object>();
				Boolean n = (params.get("name")!=null)?Boolean.parseBoolean((String)params.get("name")):true;
				Boolean d = (params.get("dept")!=null)?Boolean.parseBoolean((String)params.get("dept")):true;
				Boolean t = (params.get("time")!=null)?Boolean.parseBoolean((String) params.get("time")):true;
				User currentUser = AppContext.getCurrentUser();
				String waterMarkText = "";
				String name="";
				String dept="";
				String time="";
				if(n){
					name = Strings.getLimitLengthString(currentUser.getName(), 10, "...");
					waterMarkText += name;
				}
				if(d){
					dept = Strings.getLimitLengthString(Functions.getAccountShortName(currentUser.getLoginAccount()), 10, "...");
					if(Strings.isNotBlank(name)){
						waterMarkText += "  ";
					}
					waterMarkText += dept;
				}
				if(t){
					time = Datetimes.format(new java.util.Date(), "yyyy-MM-dd");
					if(Strings.isNotBlank(name)||Strings.isNotBlank(dept)){
						//固定水印间空格
						waterMarkText += "     ";
					}
					waterMarkText += time;
				}
				result.put("img",createWaterMarkBase64ImgDiy(waterMarkText,false,params));
				return result;
			}else{
				// Other app types go through the three-argument variant, so the ETag check applies
				// and the result may be null.
				return waterMarkInfo(appType,isMobile.booleanValue(),imgInfo.booleanValue());
			}
		}
	}
	@AjaxAccess
	public String waterMarkInfo_zx(Long memberId,Map<String,Object> params){
		//判断是否显示姓名
		ConfigItem nameItem = configManager.getConfigItem("watermark_switch", "watermark_name_enable");
		//判断是否显示部门
		ConfigItem deptItem = configManager.getConfigItem("watermark_switch", "watermark_deptname_enable");
		//判断是否显示系统时间
		ConfigItem timeItem = configManager.getConfigItem("watermark_switch", "watermark_time_enable");
		// Uses the member given by memberId instead of the current user. The account short name
		// comes from the member's org account id.
		V3xOrgMember member = OrgHelper.getMember(memberId);
		String waterMarkText = "";
		String name="";
		String dept="";
		String time="";
		if(nameItem == null || "true".equals(nameItem.getConfigValue())){
			name = Strings.getLimitLengthString(member.getName(), 10, "...");
			waterMarkText += name;
		}
		if(deptItem == null || "true".equals(deptItem.getConfigValue())){
			dept = Strings.getLimitLengthString(Functions.getAccountShortName(member.getOrgAccountId()), 10, "...");
			if(Strings.isNotBlank(name)){
				waterMarkText += "  ";
			}
			waterMarkText += dept;
		}
		if(timeItem == null || "true".equals(timeItem.getConfigValue())){
			time = Datetimes.format(new java.util.Date(), "yyyy-MM-dd");
			if(Strings.isNotBlank(name)||Strings.isNotBlank(dept)){
				//固定水印间空格
				waterMarkText += "     ";
			}
			waterMarkText += time;
		}
		// Returns WaterMarkUtil's output without the data URI prefix. The given params are used
		// as-is, with no lookup of the stored style.
		return WaterMarkUtil.createWaterMarkImgDiy(waterMarkText, false, params);
	}
	/**
	 * Inserts the item on first save and afterwards updates its value and modify date. A new item
	 * gets the same timestamp for create and modify.
	 */
	private void saveConfigItem(String key, String value){
		ConfigItem configItem = configManager.getConfigItem("watermark_switch", key);
		java.util.Date date = new java.util.Date();
		Timestamp stamp = new Timestamp(date.getTime());
		if (configItem == null) {
			configItem = new ConfigItem();
			configItem.setNewId();
			configItem.setConfigCategory("watermark_switch");
			configItem.setConfigItem(key);
			configItem.setConfigValue(value);
			configItem.setCreateDate(stamp);
			configItem.setModifyDate(stamp);
			//系统管理员设置的全局配置，单位id设置为1
			configItem.setOrgAccountId(1l);
			configManager.addConfigItem(configItem);
		} else {
			configItem.setConfigValue(value);
			configItem.setModifyDate(stamp);
			configManager.updateConfigItem(configItem);
		}
	}
}
