package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables a statement works on and how, with the place (a stack trace) where that was put.
 */
public class JMTrackTableInfo {
    private final Exception putPos;
    private JMSQLOperation operation;
    private List<String> tableNames;

    public JMTrackTableInfo(Exception putPos) {
        this.putPos = putPos;
    }

    public Exception getPutPos() {
        return putPos;
    }

    public JMSQLOperation getOperation() {
        return operation;
    }

    public void setOperation(JMSQLOperation operation) {
        this.operation = operation;
    }

    public List<String> getTableNames() {
        return tableNames;
    }

    public void setTableNames(List<String> tableNames) {
        this.tableNames = tableNames;
    }

    public String getTableNamesStr() {
        return ProxyDriverUtils.listToStr(tableNames, ",");
    }

    /** True when no table name is known. */
    public boolean notFoundTableName() {
        return tableNames == null || tableNames.isEmpty();
    }

    /** True when both name the same tables (case and order aside). */
    public boolean compareTableInfo(JMTrackTableInfo other) {
        if (other == null) {
            return false;
        }
        return normalized(tableNames).equals(normalized(other.tableNames));
    }

    private static List<String> normalized(List<String> names) {
        List<String> result = new ArrayList<String>();
        if (names != null) {
            for (String name : names) {
                if (name != null && !result.contains(name.toLowerCase())) {
                    result.add(name.toLowerCase());
                }
            }
        }
        java.util.Collections.sort(result);
        return result;
    }
}
