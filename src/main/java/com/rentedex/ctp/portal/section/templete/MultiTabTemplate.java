/*
 * Tab section template that holds a tab name, a template name and a child template per tab, under
 * the key "multiTabTemplate". The lists start null and the first matching add call creates them. A
 * getter therefore returns null for any kind of entry that was never added.
 */
package com.rentedex.ctp.portal.section.templete;

import java.util.ArrayList;
import java.util.List;

/**
 * 多标签卡片
 */
public class MultiTabTemplate extends BaseSectionTemplete {

    private static final long serialVersionUID = 2255500772776460750L;
    
    /**
     * The three lists are filled independently. Index i describes one tab only if callers add a
     * tab name, a template name and a template for each tab in the same order.
     */
    private List<String> tabNameList;
    private List<String> templeteNameList;
    private List<BaseSectionTemplete> templeteList;

    @Override
    public String getResolveFunction() {
        return "multiTabTemplate";
    }

    public List<String> getTabNameList() {
        return tabNameList;
    }

    public void addTabName(String tabName) {
        if (tabNameList == null) {
            tabNameList = new ArrayList<String>();
        }
        tabNameList.add(tabName);
    }

    public List<String> getTempleteNameList() {
        return templeteNameList;
    }

    public void addTempleteName(String templeteName) {
        if (templeteNameList == null) {
            templeteNameList = new ArrayList<String>();
        }
        templeteNameList.add(templeteName);
    }

    public void addTemplete(BaseSectionTemplete templete) {
        if (templeteList == null) {
            templeteList = new ArrayList<BaseSectionTemplete>();
        }
        templeteList.add(templete);
    }

    public List<BaseSectionTemplete> getTempleteList() {
        return templeteList;
    }
}
