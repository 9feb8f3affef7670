/*
 * Builds the owner menu offered while editing a space, from the space properties passed in. It
 * returns null when there is no spaceId or the caller is not the space manager. Otherwise the list
 * may start with a publishing-settings entry for public custom spaces and always ends with the
 * space-designer entry.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpaceEditMenuSelector extends AbstractSpaceOwnerMenuSelector {

    @Override
    public List<MenuBO> getSpaceOwnerMenus(Map<String, Object> spaceProperties) throws BusinessException {
        //只有空间管理员才有编辑菜单
        if(spaceProperties.get("spaceId") == null){
            return null;
        }
        Long spaceId = (Long) spaceProperties.get("spaceId");
        String spaceType = (String)spaceProperties.get("spaceType");
        Boolean isManager = (Boolean) spaceProperties.get("isManager");
        // When spaceId is present, isManager must be present too, because unboxing a null here
        // throws NullPointerException.
        if(!isManager){
            return null;
        }
        List<MenuBO> menus = new ArrayList<MenuBO>();
        if("public_custom".equalsIgnoreCase(spaceType) || "public_custom_group".equalsIgnoreCase(spaceType)){
            //编辑公共空间的时候，引入消息模块的收发布设置
            Integer spacePubinfoEnable = (Integer) spaceProperties.get("spacePubinfoEnable");
            // Only the exact value 1 turns the publishing settings on; null or any other number
            // leaves the entry out.
            if (spacePubinfoEnable!=null && spacePubinfoEnable==1) {
            	//添加判断不同产品进入收发布的条件
            	if (AppContext.hasPlugin("news") || AppContext.hasPlugin("bulletin") || AppContext.hasPlugin("bbs") || AppContext.hasPlugin("inquiry") || AppContext.hasPlugin("show")) {
            		PrivMenuBO bo1 = new PrivMenuBO();
            		bo1.setIdIfNew();
            		bo1.setName(ResourceUtil.getString("guestbook.info.board.setting.lable"));
            		bo1.setIcon("messagemodelsetting.png");
            		// The menu copies the generated id, name, icon and the other fields from the
            		// PrivMenuBO, whose target and URL are still unset at this point.
            		MenuBO m1 = new MenuBO(bo1.getId(),bo1.getSortid(),bo1.getName(),bo1.getIcon(),bo1.getTarget(),bo1.getUrl(),bo1.getResourceCode());
            		//收发布设置
            		m1.setUrl("/pubInfo.do?method=setIndex&flag=account&where=space&spaceType="+spaceType+"&spaceId="+spaceId);
            		menus.add(m1);
            	}
            }
        }
        PrivMenuBO bo2 = new PrivMenuBO();
        bo2.setIdIfNew();
        bo2.setName(ResourceUtil.getString("menu.space.custom.manage"));
        bo2.setTarget("newWindow");
        bo2.setIcon("busicapplicationconf0.png");
		// 空间设计菜单
        MenuBO m2 = new MenuBO(bo2.getId(),bo2.getSortid(),bo2.getName(),bo2.getIcon(),bo2.getTarget(),bo2.getUrl(),bo2.getResourceCode());
        // The resource code is set on the menu itself, after the copy, so it does not come from
        // bo2.
        m2.setResourceCode("T3_spaceEditMenu_label");
        m2.setUrl("/showDepartmentSpaceDesigner.do?spaceId="+spaceId);
        menus.add(m2);
        return menus;
    }

   
}
