/*
 * Parses a report configuration from an XML string into a new ReportCfg. Any failure during
 * parsing is logged together with the full XML input and rethrown as a BusinessException.
 */
package com.rentedex.ctp.report.design.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.report.design.po.ReportCfg;

import org.apache.commons.logging.Log;

public class DesignManagerImpl implements DesignManager {

    private static final Log LOGGER = CtpLogFactory.getLog(DesignManagerImpl.class);

    @Override
    public ReportCfg loadFromXML(String xmlStr) throws BusinessException {
        ReportCfg reportCfg = new ReportCfg();
        try {
            reportCfg.loadFromXML(xmlStr);
            return reportCfg;
        } catch (Exception e) {
            LOGGER.error("#report#解析XML异常" + xmlStr, e);
            // The original exception is kept as the cause, and no partly loaded ReportCfg is
            // returned when parsing fails.
            throw new BusinessException(e);
        }
    }
}
