package com.rentedex.ctp.portal.section.templete;

import com.rentedex.ctp.portal.util.PortletPropertyContants.PropertyName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 多行、列数可变的列表模板：每行若干单元格。
 */
public class MultiRowVariableColumnTemplete extends BaseSectionTemplete {

    private static final long serialVersionUID = -6411592906426306396L;

    /** 默认行高 */
    private static final int DEFAULT_ROW_HEIGHT = 30;

    private List<Row> rows = new ArrayList<Row>();

    @Override
    public String getResolveFunction() {
        return "multiRowVariableColumnTemplete";
    }

    public Row addRow() {
        Row row = new Row();
        rows.add(row);
        return row;
    }

    public List<Row> getRows() {
        return rows;
    }

    /**
     * 按栏目高度（偏好中的 height）与行高算出 {条数}；没有高度时取偏好中的 count，再没有为 8。
     */
    public int[] getPageSize(Map<String, String> preference) {
        String height = preference.get(PropertyName.height.name());
        String count = preference.get("count");
        int n = 8;
        try {
            if (height != null && !height.trim().isEmpty()) {
                n = Math.max(1, (int) Double.parseDouble(height.trim()) / DEFAULT_ROW_HEIGHT);
            } else if (count != null && !count.trim().isEmpty()) {
                n = Integer.parseInt(count.trim());
            }
        } catch (NumberFormatException e) {
            n = 8;
        }
        return new int[] { n };
    }

    /**
     * 一行
     */
    public static class Row implements Serializable {
        private static final long serialVersionUID = 8306011474542373584L;
        private List<Cell> cells = new ArrayList<Cell>();

        public Cell addCell() {
            Cell cell = new Cell();
            cells.add(cell);
            return cell;
        }

        public List<Cell> getCells() {
            return cells;
        }
    }

    /**
     * 一个单元格：文字或 HTML 内容、链接与打开方式、点击处理器、附加样式和图标。
     */
    public static class Cell implements Serializable {
        private static final long serialVersionUID = -2616584606425186384L;
        private String cellContent;
        private String cellContentHTML;
        private String linkURL;
        private String alt;
        private OPEN_TYPE openType;
        private Map<String, Map<String, String>> handler;
        private int cellWidth;
        private int cellContentWidth;
        private boolean hasAttachments;
        private String bodyType;
        private List<String> extClasses;
        private List<String> extPreClasses;
        private List<String> extIcons;

        public String getCellContent() {
            return cellContent;
        }

        public void setCellContent(String cellContent) {
            this.cellContent = cellContent;
        }

        public String getCellContentHTML() {
            return cellContentHTML;
        }

        public void setCellContentHTML(String cellContentHTML) {
            this.cellContentHTML = cellContentHTML;
        }

        public String getLinkURL() {
            return linkURL;
        }

        public void setLinkURL(String linkURL) {
            this.linkURL = linkURL;
        }

        /**
         * 链接及其打开方式
         */
        public void setLinkURL(String linkURL, OPEN_TYPE openType) {
            this.linkURL = linkURL;
            this.openType = openType;
        }

        public String getAlt() {
            return alt;
        }

        public void setAlt(String alt) {
            this.alt = alt;
        }

        public OPEN_TYPE getOpenType() {
            return openType;
        }

        public void setOpenType(OPEN_TYPE openType) {
            this.openType = openType;
        }

        public Map<String, Map<String, String>> getHandler() {
            return handler;
        }

        public void setHandler(Map<String, Map<String, String>> handler) {
            this.handler = handler;
        }

        public int getCellWidth() {
            return cellWidth;
        }

        public void setCellWidth(int cellWidth) {
            this.cellWidth = cellWidth;
        }

        public int getCellContentWidth() {
            return cellContentWidth;
        }

        public void setCellContentWidth(int cellContentWidth) {
            this.cellContentWidth = cellContentWidth;
        }

        public boolean isHasAttachments() {
            return hasAttachments;
        }

        public void setHasAttachments(boolean hasAttachments) {
            this.hasAttachments = hasAttachments;
        }

        public String getBodyType() {
            return bodyType;
        }

        public void setBodyType(String bodyType) {
            this.bodyType = bodyType;
        }

        public List<String> getExtClasses() {
            return extClasses;
        }

        public void addExtClasses(String extClass) {
            if (extClasses == null) {
                extClasses = new ArrayList<String>();
            }
            extClasses.add(extClass);
        }

        public List<String> getExtPreClasses() {
            return extPreClasses;
        }

        public void addExtPreClasses(String extPreClass) {
            if (extPreClasses == null) {
                extPreClasses = new ArrayList<String>();
            }
            extPreClasses.add(extPreClass);
        }

        public List<String> getExtIcons() {
            return extIcons;
        }

        public void addExtIcon(String extIcon) {
            if (extIcons == null) {
                extIcons = new ArrayList<String>();
            }
            extIcons.add(extIcon);
        }
    }
}
