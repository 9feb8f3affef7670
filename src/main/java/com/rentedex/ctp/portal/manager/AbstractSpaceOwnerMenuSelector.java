package com.rentedex.ctp.portal.manager;

/**
 * 空间所有者菜单来源的基类：排序号和适用的空间类型由 Spring 配置注入。
 */
public abstract class AbstractSpaceOwnerMenuSelector implements SpaceOwnerMenuSelector {

    private Integer sortId;

    private String[] spaceType;

    @Override
    public Integer getSortId() {
        return sortId;
    }

    public void setSortId(Integer sortId) {
        this.sortId = sortId;
    }

    @Override
    public String[] getSpaceType() {
        return spaceType;
    }

    public void setSpaceType(String[] spaceType) {
        this.spaceType = spaceType;
    }
}
