package com.rentedex.ctp.portal.section.templete.mobile;

import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 移动端（外部单位）的图标模板：每行一个图标、标题和链接，可按栏目样式和图标样式显示。
 */
public class MIconVjoinTemplete extends BaseSectionTemplete {

    private static final long serialVersionUID = 1L;

    private List<Row> rows = new ArrayList<Row>();
    private String columnsStyle;
    private String iconStyle;

    @Override
    public String getResolveFunction() {
        return "mIconVjoinTemplete";
    }

    public Row addRow() {
        Row row = new Row();
        rows.add(row);
        return row;
    }

    public List<Row> getRows() {
        return rows;
    }

    public String getColumnsStyle() {
        return columnsStyle;
    }

    public void setColumnsStyle(String columnsStyle) {
        this.columnsStyle = columnsStyle;
    }

    public String getIconStyle() {
        return iconStyle;
    }

    public void setIconStyle(String iconStyle) {
        this.iconStyle = iconStyle;
    }

    /**
     * 一个图标
     */
    public static class Row implements Serializable {
        private static final long serialVersionUID = 7010513447591396418L;
        private String title;
        private String link;
        private String icon;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
