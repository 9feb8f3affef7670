/*
 * Carries one page of report output: title, field type info keyed by field, header rows, body rows
 * and paging numbers. Header rows hold cells in a list, so list order is display order, while body
 * rows hold cells in a map keyed by field. Each cell keeps display text, the raw value and its
 * column and row spans. setSize derives pages from size and the total already set, so setTotal has
 * to be called before setSize for pages to be right.
 */
package com.rentedex.ctp.report.engine.api.bo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportData {

    /**
     * 用于返回报表展示的数据、报表表头、以及合并单元格信息
     *
     */


    private String title;

    /**
     * A LinkedHashMap, so iteration follows the order in which fields were added.
     */
    private Map<String, ReportFieldInfo> fieldInfos = new LinkedHashMap<>();

    private List<ReportRowHead> heads = new ArrayList<>();

    private List<ReportRowBody> datas = new ArrayList<>();


    /**
     * The defaults of page 1 and size 20 do not set pages, which stays 0 until setSize runs.
     */
    private int page = 1;
    private int size = 20;
    private int total = 0;
    /**
     * 报表总页数由size、total算出
     */
    private int pages = 0;


    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    /**
     * Appends just like addHead; both add to the same list.
     */
    public void addHeads(ReportRowHead head) {
        heads.add(head);
    }

    public List<ReportRowHead> getHeads() {

        return heads;
    }

    public Map<String, ReportFieldInfo> getFieldInfos() {
        return fieldInfos;
    }

    public void setFieldInfos(Map<String, ReportFieldInfo> fieldInfos) {
        this.fieldInfos = fieldInfos;
    }

    public void addFieldInfo(String key, ReportFieldInfo fieldInfo) {
        fieldInfos.put(key, fieldInfo);
    }

    public List<ReportRowBody> getDatas() {
        return datas;
    }

    public void setDatas(List<ReportRowBody> datas) {
        this.datas = datas;
    }

    public void addData(ReportRowBody data) {

        this.datas.add(data);
    }

    public void setHeads(List<ReportRowHead> heads) {

        this.heads = heads;
    }

    public void addHead(ReportRowHead head) {

        this.heads.add(head);
    }

    public int getPages() {
        return pages;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    /**
     * Recomputes pages as total divided by size, rounded up. Total 45 with size 20 gives 2.25,
     * rounded up to 3, and total 40 gives exactly 2. Size 0 gives 0 pages instead of dividing by
     * zero, and only the total present at this moment is used.
     */
    public void setSize(int size) {
        this.size = size;
        if (size == 0) {
            pages = 0;
        } else {
            BigDecimal sizeBD = new BigDecimal(size);
            BigDecimal totalBD = new BigDecimal(total);
            int pages = totalBD.divide(sizeBD, 0,BigDecimal.ROUND_CEILING).intValue();
            this.pages = Integer.valueOf(pages);
        }

    }

    public int getTotal() {
        return total;
    }

    /**
     * Does not recompute pages; call setSize afterward to bring pages in line with the new total.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public ReportData() {

    }

    /**
     * Returns a new instance on each call, with the default page 1, size 20, total 0 and no rows.
     */
    public static ReportData empty() {
        return new ReportData();
    }

    /**
     * Returns null when no field info was added under the key.
     */
    public ReportFieldInfo getFieldInfoByKey(String key) {
        return fieldInfos.get(key);
    }

    public static class ReportFieldInfo {

        /**
         * 字段类型
         * INTEGER、DECIMAL、VARCHAR、TIMESTAMP、LONG、DATETIME
         */
        private String fieldType;

        /**
         * 字段的显示形式，
         * text、enum、date、datetime、check
         */
        private String fieldComType;

        /**
         * 格式化，占比以及保留小数位
         */
        private String formatType;

        public ReportFieldInfo() {
        }

        public String getFieldType() {
            return fieldType;
        }

        public void setFieldType(String fieldType) {
            this.fieldType = fieldType;
        }

        public String getFieldComType() {
            return fieldComType;
        }

        public void setFieldComType(String fieldComType) {
            this.fieldComType = fieldComType;
        }

        public String getFormatType() {
            return formatType;
        }

        public void setFormatType(String formatType) {
            this.formatType = formatType;
        }
    }

    public static class ReportRowHead {
        protected List<ReportCell> cells = new ArrayList<>();

        public ReportRowHead() {
        }

        public List<ReportCell> getCells() {

            return cells;
        }

        public void setCells(List<ReportCell> cells) {

            this.cells = cells;
        }

        public void addCell(ReportCell cell) {
            this.cells.add(cell);
        }
    }

    /**
     * Body row whose cells sit in a HashMap, so their order is not kept and each key holds one
     * cell. Adding the same key again replaces that cell.
     */
    public static class ReportRowBody {
        protected Map<String, ReportCell> cells = new HashMap<>();

        private boolean penetrate;

        /**
         * Null until setRowParams is called.
         */
        protected Map<String, String> rowParams;


        public ReportRowBody() {
        }

        public Map<String, ReportCell> getCells() {


            return cells;
        }


        public void addReportCell(String key, ReportCell cell) {

            this.cells.put(key, cell);
        }

        public boolean isPenetrate() {
            return penetrate;
        }

        public void setPenetrate(boolean penetrate) {
            this.penetrate = penetrate;
        }

        public Map<String, String> getRowParams() {
            return rowParams;
        }

        public void setRowParams(Map<String, String> rowParams) {
            this.rowParams = rowParams;
        }
    }

    public static class ReportRowSubtotal {

    }

    /**
     * 通用逻辑未处理，用于明细表单元格，i.e. 因为存在 行号 一列
     * 而二维、三维需要
     */
    public static class ReportCell {
        /**
         * 显示数据
         */
        private String dv;
        /**
         * 原始数据
         */
        private Object ov;

        /**
         * 列合并
         */
        protected Integer cs = 1;
        /**
         * 行合并
         */
        protected Integer rs = 1;

        /**
         * Leaves dv and ov null with spans of 1.
         */
        public ReportCell() {
        }

        public ReportCell(String dv, Object ov) {
            this.dv = dv;
            this.ov = ov;
        }

        /**
         * Overrides the default spans of 1: cs 2 and rs 1 describe a cell covering two columns of
         * one row. Passing null here replaces the defaults with null.
         */
        public ReportCell(String dv, Object ov, Integer cs, Integer rs) {
            this.dv = dv;
            this.ov = ov;
            this.cs = cs;
            this.rs = rs;
        }

        public String getDv() {
            return dv;
        }

        public void setDv(String dv) {
            this.dv = dv;
        }

        public Object getOv() {
            return ov;
        }

        public void setOv(Object ov) {
            this.ov = ov;
        }

        public Integer getCs() {
            return cs;
        }

        public void setCs(Integer cs) {
            this.cs = cs;
        }

        public Integer getRs() {
            return rs;
        }

        public void setRs(Integer rs) {
            this.rs = rs;
        }

    }

}
