/*
 * Declares queries that run SQL built from an SQLCriterion directly, without Hibernate: a full
 * result as a list of column maps, a page filled into a FlipInfo, or the SQL text and its string
 * map bundled as an SQLEntity.
 */
package com.rentedex.ctp.report.engine.dao;

import com.rentedex.ctp.report.engine.sql.SQLCriterion;
import com.rentedex.ctp.util.FlipInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 执行sql的dao，不需要经过hibernate等框架
 * 
 */
public interface SQLDao {

    /**
     * 根据SQL执行动态查询
     * 
     * @param sqlCondition
     * @return
     */
    List<Map<String, Object>> findBy(SQLCriterion sqlCondition);

    /**
     * Returns the SQL for the criterion and its map together, without running any query.
     */
    SQLEntity getSQLEntity(SQLCriterion sqlCondition);

    /**
     * 根据SQL执行分页查询
     * 
     * @param sqlCondition
     * @param fi
     * @return
     */
    FlipInfo findBy(SQLCriterion sqlCondition, FlipInfo fi);

    /**
     * A serializable holder for an SQL string and a String-to-String map; the no-arg constructor
     * and setters let it be filled bean-style.
     */
    public class SQLEntity implements Serializable {
    	private static final long serialVersionUID = 1L;
        private String sql;
        private Map<String, String> biMap;

        public SQLEntity() {
        }

        public SQLEntity(String sql, Map<String, String> biMap) {
            this.sql = sql;
            this.biMap = biMap;
        }

        public String getSql() {
            return sql;
        }

        public void setSql(String sql) {
            this.sql = sql;
        }

        public Map<String, String> getBiMap() {
            return biMap;
        }

        public void setBiMap(Map<String, String> biMap) {
            this.biMap = biMap;
        }
    }
}
