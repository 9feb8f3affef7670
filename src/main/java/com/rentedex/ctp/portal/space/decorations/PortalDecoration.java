package com.rentedex.ctp.portal.space.decorations;

import java.io.Serializable;

/**
 * 空间布局（装饰）的描述：编码、名称、布局类型、能否加列、能否多选和排序号。
 */
public class PortalDecoration implements Serializable {

    private static final long serialVersionUID = -5243812768893713806L;

    private String id;
    private String name;
    private String layoutType;
    private Integer addColumn;
    private boolean isMutiple;
    private Integer sort;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public Integer getAddColumn() {
        return addColumn;
    }

    public void setAddColumn(Integer addColumn) {
        this.addColumn = addColumn;
    }

    public boolean getIsMutiple() {
        return isMutiple;
    }

    public void setIsMutiple(boolean isMutiple) {
        this.isMutiple = isMutiple;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }
}
