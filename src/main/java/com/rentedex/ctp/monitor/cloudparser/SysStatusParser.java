/*
 * Builds an insert of the text into sysstatus.extents, doubling single quotes first.
 */
package com.rentedex.ctp.monitor.cloudparser;

public class SysStatusParser {

    public String generateSql(String data) {
        StringBuilder sql = new StringBuilder();
        
        // 转义单引号，防止破坏SQL字符串字面量
        String escaped = data == null ? null : data.replace("'", "''");
        // A null argument appends the text null, giving values('null').
        sql.append("insert into sysstatus(extents)").append("values('")
        .append(escaped).append("')");
        
        return new String(sql);
    }
}
