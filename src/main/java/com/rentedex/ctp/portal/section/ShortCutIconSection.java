/*
 * Builds the shortcut icon portal section for desktop and mobile clients. The "source_value"
 * preference names the portlets. On desktop, projection looks up each portlet through
 * getPortalApi() and fills an IconTemplete with an image, a title, a javascript link and a count
 * badge. On mobile, users for whom isV5Member() is true get an MIconTemplete. Its property map
 * holds colours and layout from the saved shortcut property, plus the non-empty portlet groups and
 * a template name. Other mobile users get an MIconVjoinTemplete with one row per portlet.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.portlet.ImageLayout;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.bo.ShortCutGroupBo;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.IconTemplete;
import com.rentedex.ctp.portal.section.templete.mobile.MIconTemplete;
import com.rentedex.ctp.portal.section.templete.mobile.MIconVjoinTemplete;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.portal.util.SpaceFixUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Section registered under the id "shortCutIconSection"; portlet layouts, counts, saved properties
 * and template names are all read through getPortalApi() inherited from the base class.
 */
public class ShortCutIconSection extends BaseSectionImpl {
	private static Log logger = LogFactory.getLog(ShortCutIconSection.class);
	
	public TemplateManager templateManager;

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

	@Override
	public String getId() {
		return "shortCutIconSection";
	}

	@Override
	public String getResolveFunction(Map<String, String> preference) {
		// The same resolve function is returned whatever the preference holds, so desktop
		// rendering always uses the icon template.
		return "iconTemplete";
	}
	
	@Override
	public String getBaseName() {
		return ResourceUtil.getString("section.name.shortcut.label");
	}
	
	@Override
	public String getName(Map<String, String> preference){
		// Starts from the localized base label and lets SectionUtils apply any name held in the
		// preference.
		return SectionUtils.getSectionName(getBaseName(), preference);
	}
	
	@Override
	public String getIcon() {
		return null;
	}

	@Override
	public Integer getTotal(Map<String, String> preference) {
		return null;
	}
	
	/**
	 * 该栏目是否隐藏标题
	 */
	public boolean isNoHeaderSection(Map<String,String> preference){
		// The header is hidden only when the resolved showName equals "no"; comparing with the
		// literal first also gives false instead of failing when showName is null.
		String showName = SectionUtils.getSectionProperty("no", preference, "showName");
		return "no".equals(showName);
	}
	
	@Override
	public BaseSectionTemplete projection(Map<String, String> preference) {
		Long userId = AppContext.currentUserId();
		IconTemplete t = new IconTemplete();
		String columnsStyle = SectionUtils.getColumnStyle("iconTop", preference);
		t.setColumnsStyle(columnsStyle);
		String sourceString = preference.get("source_value");
		// entityId must be present and numeric, otherwise Long.valueOf throws
		// NumberFormatException before any icon is built.
		Long entityId = Long.valueOf(preference.get(PortletPropertyContants.PropertyName.entityId.name()));
		String spaceType = preference.get(PortletPropertyContants.PropertyName.spaceType.name());
		if(Strings.isNotBlank(sourceString)){
			// Entries are comma separated and each has the form "portletId|beanId", so "a|X,b|Y"
			// gives two lookups; an entry without a "|" such as "a" is skipped and parts after the
			// second are ignored.
			String sources[] = sourceString.split(",");
			for (String shortcut : sources) {
				// The pipe is wrapped in a character class because a bare "|" is regex alternation
				// and would split between every character.
				String s[] = shortcut.split("[|]");
				if(s.length < 2) continue;
                String portletId = s[0], portletType = s[1];
				Map<String, String> kMap = new HashMap<String, String>();
				kMap.put("portletId", portletId);
				kMap.put("portletBeanId", portletType);
				try {
					// The lookup key carries the portlet id and bean id; a null result adds no
					// icon, and a BusinessException is logged below so one failing tile does not
					// stop the rest.
					ImagePortletLayout portlet = getPortalApi().getData(kMap);
					if(portlet != null){
						// Only the first image layout is used, so each returned portlet needs at
						// least one; an empty list throws an exception that the catch below does
						// not handle.
						String imageUrl = portlet.getImageLayouts().get(0).getImageUrl();
						String showNumber = "";
						int count = getPortalApi().getDataCount(kMap);
						// Badge rule: a count of zero or less leaves it empty, 1 to 99 shows the
						// number, and 100 or more shows "99+"; for example 7 gives "7" and 150
						// gives "99+".
						if(count>0 && count<10){
							showNumber = String.valueOf(count);
						}else if(count>=10 && count<100){
							showNumber = String.valueOf(count);
						}else if(count>=100){
							showNumber = "99+";
						}
						
						String title = ResourceUtil.getString(portlet.getDisplayName());
						// Each of the five portlet values is inserted verbatim between single
						// quotes as an argument of the client function openMetroShortcut.
						String link = "javascript:openMetroShortcut('" + portlet.getPortletUrlType() + "','"+portlet.getPortletUrl()+"','"+portlet.getEntityId()+"','"+portlet.getPortletId()+"','"+portlet.getResourceCode()+"')";
						
						t.addIcon(imageUrl, title, link, showNumber);
					}
				} catch (BusinessException e) {
					logger.error("应用磁贴获取异常：",e);
				}
			}
		}
		return t;
	}
	
	@Override
	public BaseSectionTemplete mProjection(Map<String, String> preference) {
			User user = AppContext.getCurrentUser();
			// The user's isV5Member flag chooses between the grouped card template and the flat
			// row template.
			if(user.isV5Member()){
				MIconTemplete t = new MIconTemplete();
				String sourceString = preference.get("source_value");
				// The property map has to be filled first, because columnsStyle and groupStyle are
				// read back from it below.
				transProperty2Templete(t, sourceString);
			    Object columnsStyle = t.getPropertyMap().get("columnsStyle");
			    // Only columnsStyle 6 or 7 consult the space settings; the space fix found for a
			    // numeric spaceId is used without a null check, so it must exist.
			    if(columnsStyle != null && ("6".equals(columnsStyle.toString()) || "7".equals(columnsStyle.toString()))){
			        String spaceId = preference.get("spaceId");
			        if(Strings.isNotBlank(spaceId) && Strings.isDigits(spaceId)){
			        	PortalSpaceFix spaceFix = this.getPortalApi().getSpaceFix(Long.valueOf(spaceId));
		 				SpaceFixUtil fixUtil = new SpaceFixUtil(spaceFix.getExtAttributes());
		 				t.getPropertyMap().put("isAllowdefined", fixUtil.isAllowdefined());
			        }
			    }
				
				// Groups are fetched for the "m3mobile" client; any group whose portlet list is
				// null or empty is dropped, so the client never receives an empty group.
				List<ShortCutGroupBo> groupList = this.getPortalApi().getSelectedPortletLayouts(sourceString, "m3mobile");
				List<ShortCutGroupBo> groupCheckList = new ArrayList<ShortCutGroupBo>();
				if(groupList != null && groupList.size() > 0){
				    //过滤列表中最外部的group，某个组下的磁贴总数量不能为0
                    for (ShortCutGroupBo shortCutGroupBo : groupList) {
                        List<ImagePortletLayout> portlets = shortCutGroupBo.getPortlets();
                        if(portlets != null && portlets.size() > 0){
                            groupCheckList.add(shortCutGroupBo);
                        }
                    }
                }
				t.getPropertyMap().put("data", groupCheckList);
				Object columnsStyleObj = t.getPropertyMap().get("columnsStyle");
				String columnsStyleStr = "1";
				if(columnsStyleObj!=null){
					columnsStyleStr = columnsStyleObj.toString();
				}
				String tpltemplte =  this.getPortalApi().getTpltemplte(this.getId(), columnsStyleStr);
				Object groupStyle = t.getPropertyMap().get("groupStyle");
				// The template comes from the section id plus columnsStyle, but groupStyle "3"
				// then overrides it; this order matters, since setting the looked-up name last
				// would discard the override.
				t.setCustomizeResolveFunction(tpltemplte);
				if(groupStyle != null && "3".equals(groupStyle.toString())){
					t.setCustomizeResolveFunction("mIconTempleteCardGroup3");
				}
				return t;
			} else {
				MIconVjoinTemplete t = new MIconVjoinTemplete();
				// This branch reads layout and icon style straight from the preference rather than
				// from a saved shortcut property.
				String columnsStyle = SectionUtils.getColumnStyle("iconTop", preference);
				t.setColumnsStyle(columnsStyle);
				String iconStyle = SectionUtils.getSectionProperty("smart", preference, "iconStyle");
				t.setIconStyle(iconStyle);
				String sourceString = preference.get("source_value");
				if(Strings.isNotBlank(sourceString)){
					String sources[] = sourceString.split(",");
					for (String shortcut : sources) {
						String s[] = shortcut.split("[|]");
						if(s.length < 2) continue;
                        String portletId = s[0], portletType = s[1];
						Map<String, String> kMap = new HashMap<String, String>();
						kMap.put("portletId", portletId);
						kMap.put("portletBeanId", portletType);
						try {
							ImagePortletLayout portlet = getPortalApi().getData(kMap);
							if(portlet != null){
								MIconVjoinTemplete.Row row = t.addRow();
								String title = ResourceUtil.getString(portlet.getDisplayName());
								row.setTitle(title);
								// Rows link to the portlet's mobile URL rather than to a
								// javascript call as on desktop.
								row.setLink(portlet.getMobileUrl());
								//如果是自定义表单，则获取表单图标
								if("TemplatePortlet".equals(portletType)){
									String id=String.valueOf(portletId);
									String last=id.substring(id.length() - 1);
									row.setIcon("formIcon"+last);
								}else{
									
									// Every "vp-" and ".png" is removed from the image URL, so
									// "/img/vp-news.png" becomes "/img/news".
									String imageUrl = portlet.getImageLayouts().get(0).getImageUrl().replace("vp-", "").replace(".png", "");
									row.setIcon(imageUrl);
								}
							}
						} catch (BusinessException e) {
							logger.error("应用磁贴获取异常：",e);
						}
					}
				}
				return t;
			}
	}

    /**
     * Fills the template's property map with defaults, replacing them with the saved property only
     * when sourceValue is a single configuration id, meaning it is not blank and contains no "|".
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private void transProperty2Templete(MIconTemplete t, String sourceValue){
        //第1，2，3组固定颜色
        String color0 = "#64d0c6;#1f85ec;#5246c5;#ff6d68;#26a3ed;#f9b954;#24bde3;#00d58b";
        String color1 = "#5484ff;#aa5fb9;#f83c7b;#3598dc;#3755a4;#36c6d3;#f1c40f;#6c9ad4";
        String color2 = "#53d192;#32c5d2;#a979d1;#ff916e;#1ba39c;#43d7b9;#f6b95e;#5bce6b";
        Map<String, Object> map = new HashMap<String, Object>();
        String showName="1";
        String columnsStyle="1";
        String groupStyle="0";
        String iconBackGroundColor="#00f";
        String customIBGColor="#00f";
        String  colorStrs=color0;
        String borderRadius="5";
        String iBGCType="0";
        String fontColor="#666";
        String iconColor="#ffffff";
        String imageShowType="scalingAdaptive";
        String iBGCType_iconColor="";
        String iconColors ="";
        if (Strings.isNotBlank(sourceValue) && sourceValue.indexOf("|") == -1) {
            //只有单个配置id时，读取保存的属性
            String pro = this.getPortalApi().getShortCutPropertyById(sourceValue);
            if (Strings.isNotBlank(pro)) {
                // showName is taken without a default, so a saved property lacking it leaves
                // showName null in the map.
                Map<String, Object> property = (Map<String, Object>) JSONUtil.parseJSONString(pro);
                showName = (String) property.get("showName");
                columnsStyle = ParamUtil.getString(property, "columnsStyle", "1");
                //iconColor并非单独颜色，iBGCType_iconColor=3时，则代表了选中了自定义颜色
                if("3".equals(columnsStyle) || "4".equals(columnsStyle)){
                	iBGCType_iconColor="0";
                }else if("16".equals(columnsStyle)){
                	iBGCType_iconColor="3";
                }
                groupStyle=ParamUtil.getString(property, "groupStyle", "0");
                iBGCType_iconColor = ParamUtil.getString(property, "iBGCType_iconColor", iBGCType_iconColor);
                iconColor = ParamUtil.getString(property, "iconColor", iconColor);        
                iconBackGroundColor = ParamUtil.getString(property, "iconBackGroundColor", "#00f");
                customIBGColor = ParamUtil.getString(property, "customIBGColor", "#00f");
                borderRadius = ParamUtil.getString(property, "borderRadius", "5");
                // When a saved property exists the font colour falls back to "#000", whereas with
                // no property the earlier default "#666" stays.
                fontColor = ParamUtil.getString(property, "fontColor", "#000");
                // colorStrs keeps this value only when iBGCType is outside 0 to 3; otherwise the
                // branches below replace it.
                colorStrs="#00f";
                iBGCType = ParamUtil.getString(property, "iBGCType", "0");
                imageShowType = ParamUtil.getString(property, "imageShowType", "scalingAdaptive");
                //iBGCType=0 当前使用的是第一组颜色 1 当前使用的是第二组颜色 2当前使用的是第三组颜色 3代表自定义颜色
                if("0".equals(iBGCType)){
                	colorStrs=color0;
                }else if("1".equals(iBGCType)){
                	colorStrs=color1;
                }else if("2".equals(iBGCType)){
                	colorStrs=color2;
                }else if("3".equals(iBGCType)){
                	// For custom colour type "3", iconBackGroundColor wins unless it still equals
                	// the default "#00f", in which case customIBGColor is used, so "#f00" and
                	// "#0f0" give "#f00" while "#00f" and "#0f0" give "#0f0".
                	if(!"#00f".equals(iconBackGroundColor)){
                		colorStrs=iconBackGroundColor;
           	     	}else{
           	     	    colorStrs=customIBGColor;
           	     	}
                }
                //图标颜色：0-2取对应的固定颜色组，其余取iconColor
                if("0".equals(iBGCType_iconColor)){
                	iconColors=color0;
                }else if("1".equals(iBGCType_iconColor)){
                	iconColors=color1;
                }else if("2".equals(iBGCType_iconColor)){
                	iconColors=color2;
                }else if("3".equals(iBGCType_iconColor)){
                	iconColors=iconColor;
                }else{
                	iconColors=iconColor;
                }
            }
        }
        
        map.put("iconBackGroundColor", colorStrs);
        map.put("iBGCType", iBGCType);
        map.put("borderRadius", borderRadius);
        map.put("iconColor", iconColor);
        // Only columnsStyle 3, 4 and 16 replace iconColor with the resolved iconColors and expose
        // iBGCType_iconColor; with no saved property columnsStyle stays "1" and the single
        // iconColor is sent.
        if("3".equals(columnsStyle) || "4".equals(columnsStyle) || "16".equals(columnsStyle)){
        	map.put("iconColor", iconColors);
        	map.put("iBGCType_iconColor", iBGCType_iconColor);
        }
        map.put("fontColor", fontColor);
        map.put("showName", showName);
        map.put("imageShowType", imageShowType);
        map.put("columnsStyle", columnsStyle);
        map.put("groupStyle", groupStyle);
        t.setPropertyMap(map);
    }
	
	/**
	 * Maps a portlet id to a mobile page path; fixed ids are tested before the TemplatePortlet
	 * type, so they win, and a form template gets its id appended as templateId.
	 */
	private String getShortCutUrl4VJoin(String portletId, String portletType){
		String url = "";
		if("newaffair".equals(portletId)){ //新建协同
			url = "/rentedex/m3/apps/v5/collaboration/html/newCollaboration.html?openFrom=VJoinOpen";
		}else if("pendingPortlet".equals(portletId)){ // 待办协同
			url = "/rentedex/m3/apps/v5/collaboration/html/colAffairs.html?openFrom=listPending&VJoinOpen=VJoin";
		}else if("doneevent".equals(portletId)){ // 已办协同
			url = "/rentedex/m3/apps/v5/collaboration/html/colAffairs.html?openFrom=listDone&VJoinOpen=VJoin";
		}else if("sentevent".equals(portletId)){ // 已发协同
			url = "/rentedex/m3/apps/v5/collaboration/html/colAffairs.html?openFrom=listSent&VJoinOpen=VJoin";
		}else if("formquery".equals(portletId)){ // 表单查询
			url = "/rentedex/m3/apps/v5/formqueryreport/html/index.html#state/1";
		}else if("formstatistics".equals(portletId)){ // 表单统计
			url = "/rentedex/m3/apps/v5/formqueryreport/html/index.html#state/2";
		}else if("MyCollectionFrame".equals(portletId)){ // 我的收藏
			url = "/rentedex/m3/apps/v5/mycollection/html/mycollectionIndex.html?VJoinOpen=VJoin";
		}else if("DocIndex".equals(portletId)){ // 文档管理
			url = "/rentedex/m3/apps/v5/doc/html/docIndex.html?VJoinOpen=VJoin";
		}else if("MyNews".equals(portletId)){ // 新闻
			url = "/rentedex/m3/apps/v5/news/html/newsIndex.html?VJoinOpen=VJoin";
		}else if("MyBulletin".equals(portletId)){ // 公告
			url = "/rentedex/m3/apps/v5/bulletin/html/bulIndex.html?VJoinOpen=VJoin";
		}else if("waitSendPortlet".equals(portletId)){ // 待发协同
			url = "/rentedex/m3/apps/v5/collaboration/html/colAffairs.html?openFrom=listWaitSend&VJoinOpen=VJoin";
		}else if("TemplatePortlet".equals(portletType)){ // 常用表单
			url = "/rentedex/m3/apps/v5/collaboration/html/newCollaboration.html?VJoinOpen=VJoin&templateId="+portletId;
		}else if("colPortlet".equals(portletId)){ // 协同
			url = "/rentedex/m3/apps/v5/collaboration/html/colAffairs.html?VJoinOpen=VJoin";
		}else if("meeting".equals(portletId)){ // 会议
			url = "/rentedex/m3/apps/v5/meeting/html/meeting_list_pending.html?VJoinOpen=VJoin";
		}else if("edocPortlet".equals(portletId)){ // 公文
			url = "/rentedex/m3/apps/v5/edoc/html/edocList.html?VJoinOpen=VJoin";
		}else if("hrSign".equals(portletId)){ // 考勤
			url = "/rentedex/m3/apps/v5/attendance/html/attendanceIndex.html?VJoinOpen=VJoin";
		}else if("salary".equals(portletId)){ // 我的工资
			url = "/rentedex/m3/apps/v5/hr/html/hrSalary.html?VJoinOpen=VJoin";
		}else if("personalbehavioranalysis".equals(portletId)){ // 个人行为分析报告
			url = "/rentedex/m3/apps/v5/footprint/html/footPrintIndex.html?VJoinOpen=VJoin";
		}else if("bigShowIndex".equals(portletId)){ // 秀
			url = "/rentedex/m3/apps/v5/show/html/showIndex.html?VJoinOpen=VJoin";
		}else if("Inquiry".equals(portletId)){ // 调查
			url = "/rentedex/m3/apps/v5/inquiry/html/inquiryIndex.html?VJoinOpen=VJoin";
		}else if("bbs".equals(portletId)){ // 讨论
			url = "/rentedex/m3/apps/v5/bbs/html/bbsIndex.html?VJoinOpen=VJoin";
		}else if("newCreateTask".equals(portletId)){ // 新建任务
			url = "/rentedex/m3/apps/v5/taskmanage/html/taskEditor.html?VJoinOpen=VJoin";
		}else if("workTask".equals(portletId)){ // 任务
			url = "/rentedex/m3/apps/v5/taskmanage/html/task_index.html?VJoinOpen=VJoin";
		}else if("schedule".equals(portletId)){ // 日程
			url = "/rentedex/m3/apps/v5/calendar/html/timeArrange.html?VJoinOpen=VJoin";
		}else if("formtheme".equals(portletId)){ // 报表
			url = "/rentedex/m3/apps/v5/formqueryreport/html/index.html?VJoinOpen=VJoin";
		}else if("PerAdd".equals(portletId)){ // 通讯录
			url = "/rentedex/m3/apps/v5/addressbook/html/addressbookIndex.html?VJoinOpen=VJoin";
		}else if("meetingCreatePortlet".equals(portletId)){ // 我要开会
			url = "/rentedex/m3/apps/v5/meeting/html/meetingCreate.html?VJoinOpen=VJoin";
		}else if("appMeetingRoom".equals(portletId)){ // 会议室申请
			url = "/rentedex/m3/apps/v5/meeting/html/meetingRoomList.html?VJoinOpen=VJoin&action=applyMeetingRoom";
		}else if("formTemplate".equals(portletId)){ // 收藏表单
			url = "/rentedex/m3/apps/v5/collaboration/html/templateIndex.html?VJoinOpen=VJoin";
		}else if("pendingColPortlet".equals(portletId)){ // 待办
			url = "/rentedex/m3/apps/v5/portal/todo/html/todo-list.html?VJoinOpen=VJoin";
		}
		// A timestamp parameter is appended to every URL except the two formqueryreport "#state"
		// URLs, where it would land inside the fragment.
		if(!"formquery".equals(portletId) && !"formstatistics".equals(portletId)){
			url += "&r=" + System.currentTimeMillis();
		}
		return url;
	}
	
	@Override
	public boolean isAllowMobileCustomSet() {
		// Always reports that the mobile layout of this section may be customized.
		return true;
	}

}
