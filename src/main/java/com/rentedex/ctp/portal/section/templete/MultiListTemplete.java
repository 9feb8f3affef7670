/*
 * Section template that holds several child templates, each with a width string and a template
 * name, under the resolve key "multiListTemplete". Each add method creates its list on first use.
 * Every getter therefore returns null, not an empty list, until its matching add has been called
 * at least once.
 */
package com.rentedex.ctp.portal.section.templete;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个空间中包含多个卡片的模板
 * 
 */
public class MultiListTemplete extends BaseSectionTemplete {
    private static final long serialVersionUID = 2243248033366592471L;
    /**
     * Nothing here keeps widthList, templeteNameList and templeteList the same length. Any pairing
     * by index depends on callers adding to all three in the same order.
     */
    private List<String> widthList;
    private List<String> templeteNameList;
    private List<BaseSectionTemplete> templeteList;

    @Override
    public String getResolveFunction() {
        return "multiListTemplete";
    }

    public List<String> getWidthList() {
        return widthList;
    }

    public void addWidth(String width) {
        if (widthList == null) {
            widthList = new ArrayList<String>();
        }
        widthList.add(width);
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
