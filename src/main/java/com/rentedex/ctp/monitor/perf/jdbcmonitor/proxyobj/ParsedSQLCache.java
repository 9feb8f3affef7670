package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parsed SQL statements (their operation and tables), kept per cache area so that a statement is
 * parsed once.
 */
public class ParsedSQLCache {
    /** The parse result of one statement. */
    public static class ParsedSQLInfo {
        private final JMSQLOperation operation;
        private final String[] tableNames;

        ParsedSQLInfo(JMSQLOperation operation, String[] tableNames) {
            this.operation = operation;
            this.tableNames = tableNames;
        }

        public JMSQLOperation getOperation() {
            return operation;
        }

        public String[] getTableNames() {
            return tableNames;
        }
    }

    private static final int MAX_PER_AREA = 10000;
    private final ConcurrentHashMap<Integer, ConcurrentHashMap<String, ParsedSQLInfo>> areas =
            new ConcurrentHashMap<Integer, ConcurrentHashMap<String, ParsedSQLInfo>>();

    public ParsedSQLInfo getParsedSQLInfo(String sql, int cacheArea) {
        ConcurrentHashMap<String, ParsedSQLInfo> area = areas.get(cacheArea);
        return area == null ? null : area.get(sql);
    }

    public ParsedSQLInfo putParsedSQL(int cacheArea, String sql, JMSQLOperation operation, List<String> tableNames) {
        ParsedSQLInfo info = new ParsedSQLInfo(operation, tableNames.toArray(new String[tableNames.size()]));
        ConcurrentHashMap<String, ParsedSQLInfo> area = areas.get(cacheArea);
        if (area == null) {
            areas.putIfAbsent(cacheArea, new ConcurrentHashMap<String, ParsedSQLInfo>());
            area = areas.get(cacheArea);
        }
        if (area.size() >= MAX_PER_AREA) {
            area.clear();
        }
        area.put(sql, info);
        return info;
    }
}
