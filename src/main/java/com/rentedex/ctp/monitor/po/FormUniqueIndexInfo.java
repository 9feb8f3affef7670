/*
 * Records a form's unique-index definition for monitoring: the form id and name, the unique
 * fields, those with a hashed index and those whose index exists. It also keeps the form type, a
 * SQL string, a data count and an optimization flag. runCount and runTime are atomic counters, so
 * threads holding the same instance can add to them without locking; setAveTime then derives the
 * average time from them.
 */
package com.rentedex.ctp.monitor.po;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 唯一性索引定义对象信息
 */
public class FormUniqueIndexInfo implements Serializable {

    private String id;

    private long formId;
    
    private String formName;
    
    private Map<String,String> uniqueField;
    // 带有hashed_index的字段
    private Map<String,String> hasedIndexField;
    // 存在的唯一性引索字段
    private Map<String,String> existsIndexField;

    /**
     * Shared by reference: the setter stores the caller's counter, so increments made through
     * either reference are seen by both.
     */
    private AtomicInteger runCount;

    private AtomicLong runTime;

    private boolean isOptimization;

    //主表、明细表类型
    private String formType;

    // 平均耗时
    private long aveTime;

    private long dataCount;

    private String sql;


    public long getAveTime() {
        return aveTime;
    }

    /**
     * Takes no argument and recomputes aveTime from the current counters with integer division,
     * e.g. runTime 900 over runCount 4 gives 225 and 10 over 4 gives 2. Both counters must be set
     * and runCount non-zero, or the call throws. aveTime is not updated again until this is
     * called.
     */
    public void setAveTime() {
        this.aveTime = this.runTime.longValue() / this.runCount.longValue();
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public boolean isOptimization() {
        return isOptimization;
    }

    public void setOptimization(boolean isOptimization) {
        this.isOptimization = isOptimization;
    }

    public long getFormId() {
        return formId;
    }
    
    public void setFormId(long formId) {
        this.formId = formId;
    }

    public String getFormName() {
        return formName;
    }


    public void setFormName(String formName) {
        this.formName = formName;
    }


    public Map<String, String> getUniqueField() {
        return uniqueField;
    }

    public void setUniqueField(Map<String, String> uniqueField) {
        this.uniqueField = uniqueField;
    }

    public Map<String, String> getHasedIndexField() {
        return hasedIndexField;
    }

    public void setHasedIndexField(Map<String, String> hasedIndexField) {
        this.hasedIndexField = hasedIndexField;
    }
    
    public Map<String, String> getExistsIndexField() {
        return existsIndexField;
    }

    public void setExistsIndexField(Map<String, String> existsIndexField) {
        this.existsIndexField = existsIndexField;
    }

    public AtomicInteger getRunCount() {
        return runCount;
    }

    public void setRunCount(AtomicInteger runCount) {
        this.runCount = runCount;
    }

    public AtomicLong getRunTime() {
        return runTime;
    }

    public void setRunTime(AtomicLong runTime) {
        this.runTime = runTime;
    }

    public long getDataCount() {
        return dataCount;
    }

    public void setDataCount(long dataCount) {
        this.dataCount = dataCount;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }
}
