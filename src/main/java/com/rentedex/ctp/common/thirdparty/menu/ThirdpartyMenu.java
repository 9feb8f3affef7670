/*
 * Describes a menu entry supplied from outside. It gives the modules it appears in, its label,
 * link URL and icon style, and a script the front end injects into the page.
 */
package com.rentedex.ctp.common.thirdparty.menu;

import java.util.List;

public interface ThirdpartyMenu {
    
    /**
     * 菜单所属模块
     * 可支持定义在多个模块
     * 如：govdoc,collaboration,edoc
     */
    public List<String> getModule();
    
    /**
     * 左侧菜单项/顶部菜单项的文件名
     */
    public String getLabel();
    
    /**
     * 用于形成页面菜单的链接
     * 如：/govdoc/doSend.do?method=toEdocSend&cti=6%2D0&app=4&sub=0&sub2=0&isOnlineRecord=false
     */
    public String getUrl();
    
    /**
     * 菜单头像样式
     */
    public String getIcon();
    
    /**
     * 菜单触发器，由前端通过DOM直接注入到页面
     * 执行之前，前端会先检查this通过可通过$(this)访问到菜单节点
     */
    public String getScript();

}
