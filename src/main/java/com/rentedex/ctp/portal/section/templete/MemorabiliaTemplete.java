package com.rentedex.ctp.portal.section.templete;

import com.rentedex.ctp.portal.po.MemorabiliaPO;

import java.util.List;

/**
 * 大事记栏目的模板：栏目名、样式、大事记列表和当前用户能否维护。
 */
public class MemorabiliaTemplete extends BaseSectionTemplete {

    private static final long serialVersionUID = 1L;

    private String name;
    private String style;
    private List<MemorabiliaPO> o;
    private boolean permission;

    @Override
    public String getResolveFunction() {
        return "memorabiliaTemplete";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /** 大事记列表 */
    public List<MemorabiliaPO> getO() {
        return o;
    }

    public void setO(List<MemorabiliaPO> o) {
        this.o = o;
    }

    public boolean isPermission() {
        return permission;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }
}
