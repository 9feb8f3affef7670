/*
 * Data holder for one scheduled statistics run: the design it ran, the request config text, start
 * and end times, elapsed time, outcome and error text. success is null-tolerant: setSuccess
 * ignores null and isSuccess reports false while it is null, so a new log reads as unsuccessful
 * until set to true. spendTime is stored as given; nothing here derives it from startDate and
 * endDate.
 */
package com.rentedex.ctp.report.engine.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 定时统计日志
 */
public class ScheduleStatsLog extends BasePO {
    private static final long serialVersionUID = 7182259895345623617L;
    
    //定时统计标题
    private String title;
    
    //报表设计id
    private Long designId;
    
    //请求报表的json
    private String reportConfig;

    //开始时间
    private Date startDate;
    
    //结束时间
    private Date endDate;
    
    //耗时
    private Long spendTime;
    
    //是否成功
    private Boolean success;
    
    //错误信息
    private String errorLogs;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getDesignId() {
        return designId;
    }

    public void setDesignId(Long designId) {
        this.designId = designId;
    }

    public String getReportConfig() {
        return reportConfig;
    }

    public void setReportConfig(String reportConfig) {
        this.reportConfig = reportConfig;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getSpendTime() {
        return spendTime;
    }

    public void setSpendTime(Long spendTime) {
        this.spendTime = spendTime;
    }

    /**
     * Null counts as false, which keeps the primitive return from unboxing null.
     */
    public boolean isSuccess() {
        return success != null && success;
    }

    public void setSuccess(Boolean success) {
        // Null leaves the previous outcome in place rather than clearing it.
        if(success != null){
            this.success = success;
        }
    }

    public String getErrorLogs() {
        return errorLogs;
    }

    public void setErrorLogs(String errorLogs) {
        this.errorLogs = errorLogs;
    }
}
