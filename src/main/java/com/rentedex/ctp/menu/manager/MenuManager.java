package com.rentedex.ctp.menu.manager;

import com.rentedex.ctp.login.bo.MenuBO;

import java.util.List;

/**
 * 菜单模块接口
 */
public interface MenuManager {
    /**
     * 获得可用的菜单项
     * @param userId
     * @param accountId
     * @return
     */
    List<MenuBO> getAccessMenuBO(long userId, long accountId);
}
