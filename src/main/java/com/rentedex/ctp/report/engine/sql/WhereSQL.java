/*
 * Accumulates a WHERE clause and its named parameters in two stages. Callers append SQL fragments
 * and parameters to a temporary buffer, then commitTemp merges the buffer into the committed text.
 * While merging, it joins fragments with "and" as needed and removes a doubled or leading
 * connective. The SQL text is read back through sql() or sqlWithoutWhereSQL(), and the committed
 * parameters through getParams().
 */
package com.rentedex.ctp.report.engine.sql;

import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.bean.Field;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WhereSQL implements Serializable {
    
    private static final long serialVersionUID = -980303983397631941L;

    private StringBuilder sql = new StringBuilder();
    
    private Map<String, Object> params = new HashMap<String, Object>();
    
    private Map<String, Object> tempParams = new HashMap<String, Object>();
    
    private StringBuilder temp = new StringBuilder();
    
    public String sql() {
        // Whitespace-only text counts as empty here, while sqlWithoutWhereSQL and isEmpty treat
        // only zero length as empty.
        if(StringUtils.isBlank(sql)){
            return "";
        }
        
        return " where " + sql.toString();
    }
    
    /**
     * 不带where关键字的sql
     * @return
     */
    public String sqlWithoutWhereSQL() {
        if(sql.length() == 0){
            return "";
        }
        
        return sql.toString();
    }
    
    public boolean isEmpty() {
        return sql.length()==0;
    }
    
    public Map<String, Object> getParams() {
        return params;
    }
    
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
    
    /**
     * Parameters are staged and reach getParams() only when commitTemp runs.
     */
    public WhereSQL addParam(String key, Object value) {
        tempParams.put(key, value);
        return this;
    }
    
    public WhereSQL append(Object sql) {
        temp.append(sql);
        return this;
    }
    
    public WhereSQL clearTeamp() {
        temp.delete(0, temp.length());
        tempParams.clear();
        return this;
    }
    
    public WhereSQL commitTemp() {
        return this.commitTemp(false);
    }
    public WhereSQL commitTemp(boolean claearTemp) {
        if(this.sql.toString().matches("\\s*")) {
            // When nothing is committed yet, a leading and/or is removed from the buffer; for
            // example, "and a = :p " becomes "   a = :p ", then gets one more space prefixed.
            String newTemp = temp.toString().replaceAll("^(\\s*)(and|or|AND|OR){1}(\\s+|\\s*\\(){1}(.*)", "$1 $3 $4");
            temp.delete(0, temp.length());
            temp.append(" ");
            temp.append(newTemp);
        }else {
            // A trailing and/or that follows a word character or a colon is not treated as a
            // connective, so a name such as ":or" or "band" at the end is left alone.
            if(this.sql.toString().matches(".*(?<![\\w:])(and|or|AND|OR){1}\\s*$")) {
                if(temp.toString().matches("^(\\s*)(and|or|AND|OR){1}(\\s+|\\s*\\(){1}(.*)")) {
                    // Both sides carry a connective, so the trailing one in the committed text is
                    // measured and cut off; for example, "a=1 and " loses its last 4 characters,
                    // "and ", before " and b=2" is appended.
                    String newTemp = this.sql.toString().replaceAll(".*(?<![\\w:])(and|or|AND|OR){1}(\\s*)$", "$1$2");
                    this.sql.delete(this.sql.length() - newTemp.length(), this.sql.length()); 
                }
            }else if(!temp.toString().matches("^(\\s*)(and|or|AND|OR){1}(\\s+|\\s*\\(){1}(.*)")) {
                // Neither side supplies a connective, so "and" is inserted; "a=1" plus "b=2"
                // becomes "a=1 and b=2".
                this.sql.append(" and ");
            }
        }
        this.sql.append(temp.toString());
        params.putAll(tempParams);
        // Without clearing, the buffer and its staged parameters stay in place, and the next
        // commit appends them again.
        if(claearTemp) {
            this.clearTeamp();
            tempParams.clear();
        }
        return this;
    }

    public WhereSQL emptySql(String leftChar, String rightChar, String rowOperation ) {
        this.clearTeamp();
        // Commits an always-true placeholder wrapped in the given brackets and followed by the row
        // operator, such as "( 1=1 ) and", so that later fragments have something to attach to.
        append(" ").append(leftChar).append(" 1=1 ").append(rightChar).append("  ").append(rowOperation).append(" ");
        commitTemp(true);
        return this;
    }

    public WhereSQL processNull( ReportConstants.Operation operation,Field field) {
        // For NotEqual and NotLike, and for Less or LessEqual on a VARCHAR field, this appends "or
        // <field> is null" to the buffer so that rows with a null value also match.
        if (ReportConstants.Operation.NotEqual.equals(operation)|| ReportConstants.Operation.NotLike.equals(operation)) {

            append(" or ").append(field.whereSql()).append(" is null ");
        } else if ((ReportConstants.Operation.Less.equals(operation) && ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType()))
                || (ReportConstants.Operation.LessEqual.equals(operation)
                        && ReportConstants.FieldType.VARCHAR.getKey().equalsIgnoreCase(field.getDbType()))) {

            append(" or ").append(field.whereSql()).append(" is null ");
        }
        return this;
    }

    public WhereSQL addParams(Map<String, Object> params2) {
        this.tempParams.putAll(params2);
        return this;
    }

}
