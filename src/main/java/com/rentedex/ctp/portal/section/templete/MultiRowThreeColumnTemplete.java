package com.rentedex.ctp.portal.section.templete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 多行三列的列表模板：每行标题（带链接）、分类（带链接）和时间。
 */
public class MultiRowThreeColumnTemplete extends BaseSectionTemplete {

    private static final long serialVersionUID = 1L;

    private List<Row> rows = new ArrayList<Row>();

    @Override
    public String getResolveFunction() {
        return "multiRowThreeColumnTemplete";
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
     * 一行：标题及其链接、打开方式和提示，分类及其链接，时间，样式名，附加图标和是否有附件。
     */
    public static class Row implements Serializable {
        private static final long serialVersionUID = 6263432012693396532L;
        private String subject;
        private String link;
        private OPEN_TYPE openType;
        private String alt;
        private String className;
        private Date createDate;
        private String categoryLabel;
        private String categoryLink;
        private OPEN_TYPE categoryOpenType;
        private List<String> extIcons;
        private boolean hasAttachments;

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        /**
         * 标题及其链接和打开方式
         */
        public void setSubject(String subject, String link, OPEN_TYPE openType) {
            this.subject = subject;
            this.link = link;
            this.openType = openType;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public OPEN_TYPE getOpenType() {
            return openType;
        }

        public void setOpenType(OPEN_TYPE openType) {
            this.openType = openType;
        }

        public String getAlt() {
            return alt;
        }

        public void setAlt(String alt) {
            this.alt = alt;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public Date getCreateDate() {
            return createDate;
        }

        public void setCreateDate(Date createDate) {
            this.createDate = createDate;
        }

        public String getCategoryLabel() {
            return categoryLabel;
        }

        public String getCategoryLink() {
            return categoryLink;
        }

        public OPEN_TYPE getCategoryOpenType() {
            return categoryOpenType;
        }

        /**
         * 分类名称及其链接
         */
        public void setCategory(String label, String link) {
            this.categoryLabel = label;
            this.categoryLink = link;
        }

        /**
         * 分类名称、链接及打开方式
         */
        public void setCategory(String label, String link, OPEN_TYPE openType) {
            setCategory(label, link);
            this.categoryOpenType = openType;
        }

        public List<String> getExtIcons() {
            return extIcons;
        }

        public void setExtIcons(List<String> extIcons) {
            this.extIcons = extIcons;
        }

        public boolean isHasAttachments() {
            return hasAttachments;
        }

        public void setHasAttachments(boolean hasAttachments) {
            this.hasAttachments = hasAttachments;
        }
    }
}
