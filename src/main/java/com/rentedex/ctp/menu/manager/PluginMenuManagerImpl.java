package com.rentedex.ctp.menu.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.thirdparty.menu.ThirdpartyMenu;

/**
 * 插件及其他模块加入的菜单（ThirdpartyMenu 的 Spring Bean），按所属模块归集；门户启动时（PortalSystemInitializer）收集一次。
 */
public class PluginMenuManagerImpl {

    private static Map<String, List<ThirdpartyMenu>> menusOfModule = new LinkedHashMap<String, List<ThirdpartyMenu>>();

    /**
     * 从 Spring 容器收集全部 ThirdpartyMenu，一个菜单可属于多个模块
     */
    public static synchronized void init() {
        Map<String, List<ThirdpartyMenu>> map = new LinkedHashMap<String, List<ThirdpartyMenu>>();
        Map<String, ThirdpartyMenu> beans = AppContext.getBeansOfType(ThirdpartyMenu.class);
        if (beans != null) {
            for (ThirdpartyMenu menu : beans.values()) {
                if (menu == null || menu.getModule() == null) {
                    continue;
                }
                for (String module : menu.getModule()) {
                    List<ThirdpartyMenu> list = map.get(module);
                    if (list == null) {
                        list = new ArrayList<ThirdpartyMenu>();
                        map.put(module, list);
                    }
                    list.add(menu);
                }
            }
        }
        menusOfModule = map;
    }
}
