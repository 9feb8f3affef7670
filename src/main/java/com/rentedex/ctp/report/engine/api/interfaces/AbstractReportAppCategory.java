/*
 * Base implementation of ReportAppCategoryManager that gives every design, index, authorization
 * and statistics callback an empty body, grants report access to anyone and supplies default
 * design modules and template properties. A subclass must still supply getAppCategory,
 * getReportAppSourceType and getAppCategoryShowDataSource, and overrides only the hooks it needs.
 * Each map-returning method builds a new map on every call, so a caller can change the result
 * without affecting later calls.
 */
package com.rentedex.ctp.report.engine.api.interfaces;

import com.google.common.collect.Maps;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.po.ReportAuthInfo;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ReportIndex;
import com.rentedex.ctp.report.engine.po.ScheduleStatsLog;
import com.rentedex.ctp.util.UUIDLong;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractReportAppCategory implements ReportAppCategoryManager{

    public static final String SET_CATEGORY = "setCategory";
    
    public static final String SET_SUMMARY = "setSummary";
    
    @Override
    public Map<String, Boolean> getDesignShowModules() {
        // Both SET_CATEGORY and SET_SUMMARY are switched on by default; a subclass overrides this
        // method to hide either module.
        Map<String, Boolean> ret = new HashMap<String, Boolean>();
        ret.put(SET_CATEGORY, true);
        ret.put(SET_SUMMARY, true);
        return ret;
    }

    @Override
    public void onCreateDesign(ReportDesign design,String auth) {
    }

    @Override
    public void onDeleteDesign(ReportDesign design) {
    }

    @Override
    public void onUpdateDesign(ReportDesign design,ReportDesign oldDesign) {
    }

    @Override
    public void onCreateIndex(List<ReportIndex> list, ReportDesign design) {
        
    }

    @Override
    public void onDeleteIndex(List<ReportIndex> deleteIndex, ReportDesign design) {
        
    }

    @Override
    public void onUpdateIndex(ReportIndex reportIndex, ReportDesign reportDesign) {
        
    }

    @Override
    public void onUpdateDesignAuth(ReportDesign design, List<ReportAuthInfo> authSrtring,String auth,List<ReportAuthInfo> oldAuth) {
    }

    @Override
    public void onSchStatsSuccess(ReportDesign design, ScheduleStatsLog log) {
    }

    @Override
    public void onUpdateReportCategory(ReportDesign design, ReportDesign oldDesign) {
        
    }

    @Override
    public Boolean hasReportAuth(String appCategoryId, User user) {
        // Every user passes for every category unless a subclass overrides this; neither argument
        // is read.
        return true;
    }

    @Override
    public void addSystemReportAuths(List<ReportDesign> designs) throws BusinessException{
        
    }

    /**
     * Builds one authorization row for a report and an organization entity as a plain map. Each
     * call gets a fresh id from UUIDLong.longUUID, and sortNum is fixed at 0; only subclasses can
     * call it.
     */
    protected Map<String, Object> getAuthInfo(Long reportId, int orgentType, Long orgentId) {
        Map<String, Object> auth = new HashMap<String, Object>();
        auth.put("id", UUIDLong.longUUID());
        auth.put("orgentType", orgentType);
        auth.put("orgentId", orgentId);
        auth.put("reportId", reportId);
        auth.put("sortNum", 0);
        return auth;
    }

    @Override
    public Map<String, Object> getAppProperties() {
        // The filter-column, send-column, export and print buttons are all on. TPL_WATER_MARK is
        // never put, so a lookup of it gets null.
        Map<String, Object> map = Maps.newHashMap();
        map.put(TPL_BUTTON_FILTER_COLUMN, true);//保存到个人列设置
        map.put(TPL_BUTTON_SEND_COL, true);//发送到个人列设置按钮
        map.put(TPL_BUTTON_EXPORT, true);
        map.put(TPL_BUTTON_PRINT, true);
        // 报表模板支持的平台 默认 PC,MOBILE
		map.put(TPL_PLATFORM, ReportConstants.RptTplPlatform.PC.getKey()
				+ "," + ReportConstants.RptTplPlatform.MOBILE.getKey());
        // TPL_PLATFORM holds a comma-joined string of the PC key followed by the MOBILE key, not a
        // Boolean like the other entries.
        return map;
    }
}
