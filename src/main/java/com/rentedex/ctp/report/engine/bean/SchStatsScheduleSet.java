/*
 * Holds a report's schedule settings: type, title, hour, week, month and day, plus flags for
 * sending a message and stopping the report. The static of method fills one from a ReportDesign by
 * parsing its reportInfo JSON. It reads the stop flag at the top level and the rest from a nested
 * scheduleSet map, with fixed defaults for missing values.
 */
package com.rentedex.ctp.report.engine.bean;

import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * @description 报表调度设置 bean
 *
 */
public class SchStatsScheduleSet {
    /**
     * Filled only by of or by setDesignId.
     */
    private Long designId;

    private String scheduleType; // 调度方式
    private String scheduleTitle; // 调度设置标题
    /**
     * Hour, week and month are ints with no range checks here; the day is a String, which lets of
     * default it to a word value.
     */
    private int scheduleHour;// 小时
    private int scheduleWeek;// 星期
    private int scheduleMonth;// 月份
    private String scheduleDay;// 日期

    // 发送消息
    private boolean sendMessage;

    // 停用报表
    private boolean stopReport;

    public boolean isStopReport() {
        return stopReport;
    }

    public void setStopReport(boolean stopReport) {
        this.stopReport = stopReport;
    }

    /**
     * Sets neither designId nor sendMessage; those stay null and false until their setters run.
     */
    public SchStatsScheduleSet(String scheduleType, String scheduleTitle, int scheduleHour,
            int scheduleWeek, int scheduleMonth, String scheduleDay, boolean stopReport) {
        super();
        this.scheduleType = scheduleType;
        this.scheduleTitle = scheduleTitle;
        this.scheduleHour = scheduleHour;
        this.scheduleWeek = scheduleWeek;
        this.scheduleMonth = scheduleMonth;
        this.scheduleDay = scheduleDay;
        this.stopReport = stopReport;
    }

    public SchStatsScheduleSet() {
        super();
    }

    /**
     * 调度方式
     *
     * @return
     */
    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    /**
     * 调度设置标题
     *
     * @return
     */
    public String getScheduleTitle() {
        return scheduleTitle;
    }

    public void setScheduleTitle(String scheduleTitle) {
        this.scheduleTitle = scheduleTitle;
    }

    /**
     * 小时
     *
     * @return
     */
    public int getScheduleHour() {
        return scheduleHour;
    }

    public void setScheduleHour(int scheduleHour) {
        this.scheduleHour = scheduleHour;
    }

    /**
     * 星期
     *
     * @return
     */
    public int getScheduleWeek() {
        return scheduleWeek;
    }

    public void setScheduleWeek(int scheduleWeek) {
        this.scheduleWeek = scheduleWeek;
    }

    /**
     * 月份
     *
     * @return
     */
    public int getScheduleMonth() {
        return scheduleMonth;
    }

    public void setScheduleMonth(int scheduleMonth) {
        this.scheduleMonth = scheduleMonth;
    }

    /**
     * 日期
     *
     * @return
     */
    public String getScheduleDay() {
        return scheduleDay;
    }

    public void setScheduleDay(String scheduleDay) {
        this.scheduleDay = scheduleDay;
    }

    public Long getDesignId() {
        return designId;
    }

    public void setDesignId(Long designId) {
        this.designId = designId;
    }

    /**
     * Returns null for a null design. MapUtils lookups return the given default when the key or
     * the nested map is absent, so a reportInfo without scheduleSet still yields hour 23, week 7,
     * month 3, day endOfMonth and both flags false, while type and title stay null.
     */
    public static SchStatsScheduleSet of(ReportDesign design) {
        if (design == null) {
            return null;
        }
        SchStatsScheduleSet scheduleSet = new SchStatsScheduleSet();
        scheduleSet.setDesignId(design.getId());
        Map<String, Object> reportInfo = JSONUtil.parseJSONString(design.getReportInfo(), Map.class);
        // 停用报表
        boolean stopReport = MapUtils.getBoolean(reportInfo, "stopReport", false);
        scheduleSet.setStopReport(stopReport);
        // 调度设置
        Map<String, Object> scheduleSetMap = MapUtils.getMap(reportInfo, "scheduleSet");
        // 发送消息
        boolean sendMessage = MapUtils.getBoolean(scheduleSetMap, "sendMessage", false);
        scheduleSet.setSendMessage(sendMessage);
        scheduleSet.setScheduleType(MapUtils.getString(scheduleSetMap, "scheduleType"));
        scheduleSet.setScheduleHour(MapUtils.getIntValue(scheduleSetMap, "scheduleHour", 23));
        scheduleSet.setScheduleWeek(MapUtils.getIntValue(scheduleSetMap, "scheduleWeek", 7));
        scheduleSet.setScheduleDay(MapUtils.getString(scheduleSetMap, "scheduleDay", "endOfMonth"));
        scheduleSet.setScheduleMonth(MapUtils.getIntValue(scheduleSetMap, "scheduleMonth", 3));
        scheduleSet.setScheduleTitle(MapUtils.getString(scheduleSetMap, "scheduleTitle"));
        return scheduleSet;
    }

    public boolean isSendMessage() {
      return sendMessage;
    }

    public void setSendMessage(boolean sendMessage) {
      this.sendMessage = sendMessage;
    }
}
