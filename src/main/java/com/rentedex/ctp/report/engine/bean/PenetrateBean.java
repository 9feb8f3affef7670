/*
 * Holds a report's drill-through settings: an enable flag, a mode, the tables or views to drill
 * into, and two lists that map current fields to target fields, one for headers and one for
 * filters. The mapping lists start empty and grow through the add methods; the table list starts
 * null and is set only through its setter.
 */
package com.rentedex.ctp.report.engine.bean;

import com.rentedex.ctp.report.engine.api.bean.TablePenetrate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PenetrateBean implements Serializable {
    private static final long serialVersionUID = -5948346604811720962L;
    /**
     * When false, checkThisViewUse returns false without looking at the table list.
     */
    private boolean enable;
    private String mode;

    // 穿透的表或视图集合
    private List<TablePenetrate> tablePenetList;

    // 穿透表头字段映射集合
    private List<PenetrateFieldMap> headFieldMaps = new ArrayList<PenetrateFieldMap>();

    // 穿透表头筛选字段映射集合
    private List<PenetrateFieldMap> filterFieldMaps = new ArrayList<PenetrateFieldMap>();

    private Long designId;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public List<TablePenetrate> getTablePenetList() {
        return tablePenetList;
    }

    public void setTablePenetList(List<TablePenetrate> tablePenetList) {
        this.tablePenetList = tablePenetList;
    }

    public Long getDesignId() {
        return designId;
    }

    public void setDesignId(Long designId) {
        this.designId = designId;
    }

    public List<PenetrateFieldMap> getHeadFieldMaps() {
        return headFieldMaps;
    }

    public void setHeadFieldMaps(List<PenetrateFieldMap> headFieldMaps) {
        this.headFieldMaps = headFieldMaps;
    }

    public List<PenetrateFieldMap> getFilterFieldMaps() {
        return filterFieldMaps;
    }

    public void setFilterFieldMaps(List<PenetrateFieldMap> filterFieldMaps) {
        this.filterFieldMaps = filterFieldMaps;
    }

    /**
     * 判断穿透视图是否被本报表使用 Describe： return true：已使用，则不允许修改视图
     */
    public boolean checkThisViewUse(Long viewId) {
        // Only an enabled bean is checked. Each view of each penetrate table is compared by id,
        // and the first match returns true; when enabled, the table list and every view list must
        // be set, since both are iterated directly.
        boolean flag = false;
        if (this.isEnable()) {
            List<TablePenetrate> pList = this.getTablePenetList();
            for (TablePenetrate p : pList) {
                List<TablePenetrate.ViewBean> views = p.getViewList();
                for (TablePenetrate.ViewBean v : views) {
                    if (v.getId().equals(viewId)) {
                        return true;
                    }
                }
            }
        }

        return flag;
    }

    public void addHeadFieldMaps(PenetrateFieldMap fieldMap) {
        this.headFieldMaps.add(fieldMap);
    }

    public void addFilterFieldMaps(PenetrateFieldMap fieldMap) {
        this.filterFieldMaps.add(fieldMap);
    }

}
