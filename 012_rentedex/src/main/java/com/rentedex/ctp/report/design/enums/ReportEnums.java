/*
 * Groups the small enums a report design uses for sort direction, calculations between columns and
 * rows, and summary columns. Each enum keeps a lookup key with either a fixed label or a resource
 * key. Each offers a static scan that returns null for an unknown or null key. getText on the
 * calculation enums resolves the resource key through ResourceUtil, so lookups by text compare
 * against the resolved label.
 */
package com.rentedex.ctp.report.design.enums;

import com.rentedex.ctp.common.i18n.ResourceUtil;

public class ReportEnums {



    /**
     * 升序/降序
     */
    public enum OrderByEnum{

        DESC("desc", "降序"),
        ASC("asc", "升序");


        private String key;
        /**
         * Fixed Chinese label, returned as is with no resource lookup.
         */
        private String value;

        OrderByEnum(String key, String value){
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        /**
         * Case-sensitive match, so DESC or Asc yields null; only desc and asc match.
         */
        public static OrderByEnum getEnumByKey(String key){
            for(OrderByEnum e:values()){
                if(e.getKey().equals(key))
                    return e;
            }
            return null;
        }
    }

    /**
     * 列间计算类型
     */
    public enum CalculationType {
        /**
         * Row key is null here, so getRow returns null for formula.
         */
        formula("formula",null,"report.reportDesign.formula"),
        /**
         * Uses the two-argument constructor, so column stays null and getColumn returns null for
         * change.
         */
        change("change","report.reportDesign.change"),
        /**
         * Row keys match the resource keys of CalcOperatorEnum, and column keys match those of
         * SummaryColumnEnum.
         */
        sum("sum","report.reportDesign.sum","report.reportDesign.columnSum"),
        count("count","report.reportDesign.count","report.reportDesign.columnCount"),
        avg("avg","report.reportDesign.avg","report.reportDesign.columnAvg"),
        min("min","report.reportDesign.min","report.reportDesign.columnMin"),
        max("max","report.reportDesign.max","report.reportDesign.columnMax");
        private String key;
        /**
         * Resource keys for the row-wise and column-wise labels; getRow and getColumn return these
         * keys unresolved.
         */
        private String row;
        private String column;

        CalculationType(String key, String row, String column) {
            this.key  = key;
            this.row = row;
            this.column = column;
        }

        /**
         * Leaves column unassigned, so it keeps the default null.
         */
        CalculationType(String key, String row){
            this.key = key;
            this.row = row;
        }

        public String getKey() {
            return key;
        }
        public String getRow() {
            return row;
        }
        public String getColumn() {
            return column;
        }

        public static CalculationType getEnumByKey(String key){
            for(CalculationType e:values()){
                if(e.getKey().equals(key))
                    return e;
            }
            return null;
        }
    }

    /**
     * 计算函数枚举类型
     */
    public enum CalcOperatorOtherEnum{
        formula("formula","report.reportDesign.formula"),
        change("change","report.reportDesign.change");

        private String key;
        private String text;

        CalcOperatorOtherEnum(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public String getKey() {
            return key;
        }

        public String getText() {
            return ResourceUtil.getString(this.text,"");
        }

        public static CalcOperatorOtherEnum getEnumByKey(String key){
            for (CalcOperatorOtherEnum item:values()) {
                if (item.getKey().equals(key))
                    return item;
            }
            return null;
        }

        /**
         * Compares against the resolved label rather than the key, so the match depends on what
         * ResourceUtil returns at call time. For example, passing the resolved label of
         * report.reportDesign.formula returns formula.
         */
        public static CalcOperatorOtherEnum getEnumByText(String text) {
            for (CalcOperatorOtherEnum item:values()) {
                if (item.getText().equals(text))
                    return item;
            }
            return null;
        }
    }

    /**
     * 行求和枚举类型
     */
    public enum SummaryColumnEnum {
        sum("sum","report.reportDesign.columnSum"),
        count("count","report.reportDesign.columnCount"),
        avg("avg","report.reportDesign.columnAvg"),
        min("min","report.reportDesign.columnMin"),
        max("max","report.reportDesign.columnMax");

        private String key;
        private String text;

        SummaryColumnEnum(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public String getKey() {
            return key;
        }

        public String getText() {
            return ResourceUtil.getString(this.text,"");
        }

        public static SummaryColumnEnum getEnumByKey(String key){
            for (SummaryColumnEnum item:values()) {
                if (item.getKey().equals(key))
                    return item;
            }
            return null;
        }

        /**
         * Same resolved-label comparison as CalcOperatorOtherEnum.getEnumByText, here against the
         * column resource keys.
         */
        public static SummaryColumnEnum getEnumByText(String text) {
            for (SummaryColumnEnum item:values()) {
                if (item.getText().equals(text))
                    return item;
            }
            return null;
        }
    }
}
