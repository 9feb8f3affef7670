/*
 * Deletes template recent-use records older than two years when _init is called, and logs how many
 * rows were removed.
 */
package com.rentedex.ctp.common.template.quartz;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.util.Datetimes;

import java.util.Date;

import org.apache.commons.logging.Log;

/**
 * 模板最近使用定时任务
 */
public class TemplateRecentJob {
    
    private static Log LOG = CtpLogFactory.getLog(TemplateRecentJob.class);
    private TemplateManager templateManager;
    
    /**
     * @return the templateManager
     */
    public TemplateManager getTemplateManager() {
        return templateManager;
    }

    /**
     * @param templateManager the templateManager to set
     */
    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public void _init() {
        
        Date now = new Date();
        // _oneYear is set two years before now; deleteLessThanDate removes the rows older than it
        // and returns their count.
        java.util.Date _oneYear = Datetimes.addYear(now, -2);
        //清除两年前的模板最近使用数据
        try {
            int _count = templateManager.deleteLessThanDate(_oneYear);
            LOG.info("Sum:清除模板最近使用数据,共影响：" + _count + "条数据");
        } catch (Throwable e) {
            LOG.error("", e);
        }
    }

}
