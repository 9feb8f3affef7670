/*
 * Contract that a report application category implements. It names its category and data source
 * types, and it receives callbacks when designs, their indexes, authorizations or category change,
 * or when scheduled statistics succeed. It also decides report access for a user and supplies
 * design modules and template properties. AbstractReportAppCategory gives default bodies for every
 * method except the first three.
 */
package com.rentedex.ctp.report.engine.api.interfaces;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.bean.DataSourceType;
import com.rentedex.ctp.report.engine.po.ReportAuthInfo;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ReportIndex;
import com.rentedex.ctp.report.engine.po.ScheduleStatsLog;

import java.util.List;
import java.util.Map;

public interface ReportAppCategoryManager {
    
    String getAppCategory();

    List<DataSourceType> getReportAppSourceType();

    List<String> getAppCategoryShowDataSource(DataSourceType source);

    void onCreateDesign(ReportDesign design, String str);
    
    void onDeleteDesign(ReportDesign design);
    
    void onUpdateDesign(ReportDesign design, ReportDesign oldDesign);

    void onCreateIndex(List<ReportIndex> list, ReportDesign design);

    void onDeleteIndex(List<ReportIndex> deleteIndex, ReportDesign design);

    void onUpdateIndex(ReportIndex reportIndex, ReportDesign reportDesign);
    
    void onUpdateDesignAuth(ReportDesign design, List<ReportAuthInfo> authSrtring, String auth, List<ReportAuthInfo> oldAuth);

    void onSchStatsSuccess(ReportDesign design, ScheduleStatsLog log);

    void onUpdateReportCategory(ReportDesign design, ReportDesign oldDesign);
    
    Boolean hasReportAuth(String appCategory, User user);
    
    Map<String, Boolean> getDesignShowModules();
    
    void addSystemReportAuths(List<ReportDesign> designs) throws BusinessException;
    
    /**
     * Keys into the getAppProperties map. AbstractReportAppCategory sets all of them except
     * TPL_WATER_MARK, and stores a comma-joined string of platform keys under TPL_PLATFORM rather
     * than a Boolean.
     */
    static final String TPL_BUTTON_FILTER_COLUMN = "tplButtonFilterColumn";//保存到个人列设置
    static final String TPL_BUTTON_SEND_COL = "tplButtonSendCol";
    static final String TPL_BUTTON_EXPORT = "tplButtonExport";
    static final String TPL_BUTTON_PRINT = "tplButtonPrint";
    static final String TPL_WATER_MARK = "tplWaterMark";
    static final String TPL_PLATFORM = "tplPlatform";
    
    Map<String, Object> getAppProperties();

}
