/*
 * Scheduled cleanup job: on each run it asks ProcessXmlTempManager to delete every processXmlTemp
 * row, logs any exception, and then always calls startJobToClearProcessXml.
 */
package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.workflow.manager.ProcessXmlTempManager;

import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 自动删除processXmlTemp表中的数据
 *
 */
public class ProcessXmlTempJob implements QuartzJob{
	private ProcessXmlTempManager processXmlTempManager;
    private static final Log logger = CtpLogFactory.getLog(ProcessXmlTempJob.class);

	@Override
	public void execute(Map<String, String> parameterMap) {
		// 删除ProcessXmlTemp表数据
		try {
			processXmlTempManager.deleteAll();
		} catch (Exception e) {
			logger.error("删除流程ProcessXmlTemp表出错", e);
		} finally {
			// Placed in finally so the clearing job is still started when deleteAll throws.
			processXmlTempManager.startJobToClearProcessXml();
		}

	}

	public void setProcessXmlTempManager(
			ProcessXmlTempManager processXmlTempManager) {
		this.processXmlTempManager = processXmlTempManager;
	}

}
