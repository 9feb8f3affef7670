package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

/**
 * The kind of a SQL statement as the monitor sees it. When one statement touches several tables,
 * the operation with the larger int value stands for the whole statement.
 */
public enum JMSQLOperation {
    None(0), Unkown(1), Select(2), Insert(3), Update(4), Delete(5), Merge(6), Create(7), Alter(8), Drop(9),
    CreateIndex(10), DropIndex(11);

    private final int intValue;

    JMSQLOperation(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public boolean isNone() {
        return this == None;
    }

    /** True for every operation that changes data or tables. */
    public boolean isModify() {
        return intValue >= Insert.intValue;
    }
}
