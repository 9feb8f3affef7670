package com.rentedex.apps.behavioranalysis.enums;

/**
 * Enumerations of the behaviour and flow analysis reports.
 */
public class BehaviorWfEnum {

    /**
     * The month key of a report period longer than a month: a month is 1-12, the year 13, the
     * half years 14 and 15, the quarters 16 to 19 (the number is in the name).
     */
    public enum RptMonthType {
        y13(13),
        y14(14),
        y15(15),
        q16(16),
        q17(17),
        q18(18),
        q19(19);

        private int key;

        RptMonthType(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }
    }
}
