package com.rentedex.ctp.common.thirdparty.menu;

/**
 * <p>Title: MenuItemAccessCheck</p>
 * <p>Description: 菜单项的访问权限检查器</p>
 */
public interface MenuItemAccessCheck {
    
    /**
     * 检查权限
     * 
     * @param userId
     * @param params
     * @return true-允许访问
     */
    boolean check(long userId, Object... params);

}
