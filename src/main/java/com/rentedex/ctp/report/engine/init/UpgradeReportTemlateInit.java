/*
 * Fills in PC and mobile template ids for global-category report designs that have none, once per
 * system. The config item acts as a run-once marker. If it is absent, it is written, and the
 * upgrade then runs on a new thread so initialization does not wait for it. Query designs get
 * fixed template ids. Other designs get ids chosen from the goodId and mGoodId values that
 * capTemplateApi returns for them. All changed designs are then saved in a single updateAll call.
 */
package com.rentedex.ctp.report.engine.init;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.interfaces.CapTemplateApi;
import com.rentedex.ctp.report.engine.manager.DesignManager;
import com.rentedex.ctp.report.engine.po.ReportDesign;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.logging.Log;

/**
 * 为尚未设置模板的报表设计补充PC端和移动端模板id，只执行一次
 */
public class UpgradeReportTemlateInit  extends  AbstractSystemInitializer {
    private static final Log logger = CtpLogFactory.getLog(UpgradeReportTemlateInit.class);

    /**
     * Mobile template ids assigned by the upgrade: the query-table id for QUERY designs, the
     * stats-table id as the fallback for other designs, and one id per chart kind selected by
     * mGoodId.
     */
    private Long MTPL_QUERY_TABLE_ID = 7366043189854290437L;
    private Long MTPL_STATS_TABLE_ID = 6015161472425834169L;
    private Long MTPL_STATS_CHART_PIE_ID = 698847521806070858L;
    private Long MTPL_STATS_CHART_RADAR_ID = 1802855476115489673L;
    private Long MTPL_STATS_CHART_LINE_ID = 2326364363844763707L;
    private Long MTPL_STATS_CHART_BAR_ID = 2349017930045933360L;
    private Long MTPL_STATS_CHART_FUNNEL_ID = 8190935200892631823L;

    /**
     * PC counterparts of the mobile ids above, selected the same way but by goodId.
     */
    private Long TPL_QUERY_TABLE_ID = 1448433525927200365L;
    private Long TPL_STATS_TABLE_ID = 2525738447739570146L;
    private Long TPL_STATS_CHART_PIE_ID = 957527900488551115L;
    private Long TPL_STATS_CHART_RADAR_ID = 7104749802210018738L;
    private Long TPL_STATS_CHART_LINE_ID = 1134454750150937727L;
    private Long TPL_STATS_CHART_BAR_ID = 475858200586439504L;
    private Long TPL_STATS_CHART_FUNNEL_ID = 3038894182956420204L;

    /**
     * Values of goodId that pick a PC chart template; any other value, including the default 0,
     * keeps the stats-table template.
     */
    private long PC_STATS_PIE_GOOD_ID = 1L;//饼图
    private long PC_STATS_RADAR_GOOD_ID = 2L;//雷达图
    private long PC_STATS_LINE_GOOD_ID = 3L;//折线图
    private long PC_STATS_BAE_GOOD_ID = 4L;//柱状图
    private long PC_STATS_BAE_FUNNEL_ID = 2481L;//漏斗图

    /**
     * Values of mGoodId that pick a mobile chart template; they match the PC values except the
     * funnel value, 2481 on PC and 2482 on mobile.
     */
    private long MOBILE_STATS_PIE_GOOD_ID = 1L;
    private long MOBILE_STATS_RADAR_GOOD_ID = 2L;
    private long MOBILE_STATS_LINE_GOOD_ID = 3L;
    private long MOBILE_STATS_BAE_GOOD_ID = 4L;
    private long MOBILE_STATS_BAE_FUNNEL_ID = 2482L;

    private CapTemplateApi capTemplateApi;

    public void setCapTemplateApi(CapTemplateApi capTemplateApi) {
        this.capTemplateApi = capTemplateApi;
    }

    private ConfigManager configManager;
    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    private DesignManager designManager;

    public void setDesignManager(DesignManager designManager) {
        this.designManager = designManager;
    }

    /**
     * Category and item name of the config entry whose presence marks the upgrade as already done.
     */
    String UpgradeReportTemplateCategory="UpgradeReportTemlateCategory";
    String UpgradeReportTemplateItem="UpgradeReportTemplateItem";
    @Override
    public void initialize() {
        ConfigItem item=configManager.getConfigItem(UpgradeReportTemplateCategory,UpgradeReportTemplateItem);
        if(item!=null){// 已初始化,返回
            return ;
        }
        // Writing the marker before the thread starts means any later call returns at the check
        // above, whatever the background work does.
        configManager.addConfigItem(UpgradeReportTemplateCategory,UpgradeReportTemplateItem,String.valueOf("isUpgraded"));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                logger.info("启动升级报表模板...");
                try {
                    Map<String, Object> m = new HashMap<String, Object>();
                    m.put("category", ApplicationCategoryEnum.global.name());
                    // Only designs of the global category with no template set are loaded.
                    List<ReportDesign> list = designManager.findDesignWithoutTpl(m);
                    if (CollectionUtils.isNotEmpty(list)) {
                        for (ReportDesign design : list) {
                            if (ReportConstants.DesignType.QUERY.name().equals(design.getDesignType())) {
                                design.setTplId(TPL_QUERY_TABLE_ID);
                                design.setMtplId(MTPL_QUERY_TABLE_ID);
                            } else {
                                Long tplId = TPL_STATS_TABLE_ID;
                                Long mtplId = MTPL_STATS_TABLE_ID;
                                // For non-query designs the template ids are derived from the
                                // stored template config. For example, goodId 3 with mGoodId 2482
                                // gives TPL_STATS_CHART_LINE_ID and MTPL_STATS_CHART_FUNNEL_ID.
                                Map<String, Object> tplMap = capTemplateApi.getReportTemplateConfig(design.getId(), design.getDesignType());
                                // A missing goodId reads as 0, which matches no branch, so the
                                // stats-table default stays.
                                Long goodId = MapUtils.getLong(tplMap, "goodId", 0L);
                                if (goodId == PC_STATS_PIE_GOOD_ID) {
                                    tplId = TPL_STATS_CHART_PIE_ID;
                                } else if (goodId == PC_STATS_RADAR_GOOD_ID) {
                                    tplId = TPL_STATS_CHART_RADAR_ID;
                                } else if (goodId == PC_STATS_LINE_GOOD_ID) {
                                    tplId = TPL_STATS_CHART_LINE_ID;
                                } else if (goodId == PC_STATS_BAE_GOOD_ID) {
                                    tplId = TPL_STATS_CHART_BAR_ID;
                                } else if (goodId == PC_STATS_BAE_FUNNEL_ID) {
                                    tplId = TPL_STATS_CHART_FUNNEL_ID;
                                }
                                Long mGoodId = MapUtils.getLong(tplMap, "mGoodId", 0L);
                                if (mGoodId == MOBILE_STATS_PIE_GOOD_ID) {
                                    mtplId = MTPL_STATS_CHART_PIE_ID;
                                } else if (mGoodId == MOBILE_STATS_RADAR_GOOD_ID) {
                                    mtplId = MTPL_STATS_CHART_RADAR_ID;
                                } else if (mGoodId == MOBILE_STATS_LINE_GOOD_ID) {
                                    mtplId = MTPL_STATS_CHART_LINE_ID;
                                } else if (mGoodId == MOBILE_STATS_BAE_GOOD_ID) {
                                    mtplId = MTPL_STATS_CHART_BAR_ID;
                                } else if (mGoodId == MOBILE_STATS_BAE_FUNNEL_ID) {
                                    mtplId = MTPL_STATS_CHART_FUNNEL_ID;
                                }
                                design.setTplId(tplId);
                                design.setMtplId(mtplId);
                            }
                        }
                        // Saving happens once, after every design is modified. An exception
                        // anywhere in the loop goes to the catch below, and then none of the
                        // designs are saved.
                        designManager.updateAll(list);
                    } else {
                        logger.info("无需要升级的报表...");
                    }
                } catch (Exception e) {
                    logger.error("", e);
                }
                logger.info("完成升级报表模板...");
            }
        });
        t.start();
    }

    @Override
    public void destroy() {

    }
}
