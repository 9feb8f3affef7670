/*
 * Parses a report design XML string into a ReportCfg, logging the input and turning any failure
 * into a BusinessException.
 */
package com.rentedex.ctp.report.design.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.design.po.ReportCfg;

import org.apache.log4j.Logger;

public class DesignManagerImpl implements DesignManager {
	private static final Logger LOGGER = Logger.getLogger(DesignManagerImpl.class);
	
	
	@Override
	public ReportCfg loadFromXML(String xmlStr) throws BusinessException {
		ReportCfg reportCfg = new ReportCfg();
    	try {
			reportCfg.loadFromXML(xmlStr);
		} catch (Exception e) {
			// The whole XML string is logged with the error, and the cause is kept inside the
			// BusinessException; no partly loaded ReportCfg is returned.
			LOGGER.error("#report#解析XML异常"+xmlStr, e);
			throw new BusinessException(e);
		}
    	return reportCfg;
	}
	
}
