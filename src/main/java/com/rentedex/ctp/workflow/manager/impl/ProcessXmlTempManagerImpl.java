package com.rentedex.ctp.workflow.manager.impl;

import java.util.Date;

import org.apache.commons.logging.Log;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.workflow.manager.ProcessXmlTempManager;
import com.rentedex.ctp.workflow.po.ProcessXmlTemp;

/** Keeps the temporary process xml table; the job processXmlTempJob clears it each night at 2:00. */
public class ProcessXmlTempManagerImpl implements ProcessXmlTempManager {
    private static final Log logger = CtpLogFactory.getLog(ProcessXmlTempManagerImpl.class);
    static final String GROUP = "t4_workflow";
    static final String JOB = "WF_ProcessXmlTempJob";

    @Override
    public void init() {
        if (!QuartzHolder.hasQuartzJob(GROUP, JOB)) {
            startJobToClearProcessXml();
        }
    }

    @Override
    public void startJobToClearProcessXml() {
        if (QuartzHolder.hasQuartzJob(GROUP, JOB)) {
            QuartzHolder.deleteQuartzJobByGroupAndJobName(GROUP, JOB);
        }
        Date runTime = new Date(Datetimes.addDate(Datetimes.getTodayFirstTime(), 1).getTime() + 2 * 3600 * 1000L);
        try {
            QuartzHolder.newQuartzJob(GROUP, JOB, runTime, "processXmlTempJob", null);
        } catch (Exception e) {
            logger.error("clearing job of ProcessXmlTemp not scheduled", e);
        }
    }

    @Override
    public ProcessXmlTemp saveProcessXmlTemp(String templeteId, String xml, String count, String userId, String caseId) throws BusinessException {
        throw new UnsupportedOperationException("saveProcessXmlTemp");
    }

    @Override
    public ProcessXmlTemp getProcessXmlTemp(Long tempId) throws BusinessException {
        throw new UnsupportedOperationException("getProcessXmlTemp");
    }

    @Override
    public void deleteAll() throws BusinessException {
        DBAgent.bulkUpdate("delete from ProcessXmlTemp");
    }
}
