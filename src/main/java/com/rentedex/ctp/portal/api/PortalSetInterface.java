package com.rentedex.ctp.portal.api;

import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.portal.nav.bo.PortalNavBo;

import java.util.List;

/**
 * 在这个接口中提供门户自定义栏目的接口，配置到spring配置文件中，ApplicationCategoryEnum为OT_PORTAL_SET
 */
public interface PortalSetInterface {
    
    /**
     * 返回门户类型<br>
     *   0 公共门户<br>
     *   1 主门户<br>
     *   2 员工门户<br>
     *   3 企业门户<br>
     *   9 域门户<br>
     */
    String getPortalType();
    
    //-----------------------------------------------
    // 权限相关设置，可用权限，管理权限
    //-----------------------------------------------
    
    /**
     * 拼接 getManageAuthArr 和 getManageAuthArr返回的Id为：OT_PORTAL_ID_可用权限状态
     * @param id
     * @return "-1"表示允许所有人访问这个门户
     */
    String[] getUseAuthArr(String id);
    
    /**
     * 拼接 getAllMobilePortalNav 和 getManageAuthArr 返回的Id为：OT_PORTAL_ID_管理权限状态
     * @param id
     */
    String[] getManageAuthArr(String id);

    
    //------------------------------------------------------------
    // 门户菜单
    //------------------------------------------------------------
    /**
     * 获取所有菜单或导航
     * @param id 区分菜单或导航的标记，可以为null
     * @return MenuBO
     *   name 需要使用的国际化模板
     */
    List<MenuBO> getMenus(String id);
    
    /**
     * 点击菜单的时候处理其跳转地址
     * @param id
     */
    String getUrl(String id);
    
    //------------------------------------------------------------
    // 门户导航相关
    //------------------------------------------------------------
    
    //可选内容列表
    List<PortalNavBo> getPortalNavOptional();
    
    //可选内容名称
    String getNavSelectCategoryName();

    //所有移动端的门户导航
    List<PortalNavBo> getAllMobilePortalNav();
}
