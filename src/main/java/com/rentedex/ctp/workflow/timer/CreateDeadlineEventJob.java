/*
 * Quartz job run when a deadline timer fires. It reads the process index, node id, domain, case id
 * and warning number from the job's data map. It then resolves the domain's process engine, the
 * case and the case's process in turn, and ends quietly at the first lookup that yields null. Next
 * it looks up the deadline node on that process and picks event id 15 for a first warning or 16
 * otherwise. A BPMException from the engine reaches Quartz as a JobExecutionException.
 */
package com.rentedex.ctp.workflow.timer;

import com.rentedex.ctp.workflow.exception.BPMException;

import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.execute.ProcessEngineImpl;
import net.brirozo.bpm.engine.wapi.WAPIFactory;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Deadline timer job; looks up the case, its process and the deadline node.
 */
public class CreateDeadlineEventJob implements Job {

	static private final String TIMER_USER = "Deadline_SysTimer";

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// 处理定时器
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();

		String processId = dataMap.getString("processIndex");
		String dead_nodeId = dataMap.getString("nodeId");
		String domain = dataMap.getString("domain");
		// caseId and num are parsed before the try block. A missing or non-numeric value throws
		// NumberFormatException before any lookup, and the BPMException handler below does not
		// catch it.
		long caseId = Long.parseLong(dataMap.getString("caseId"));
		int priority = Integer.parseInt(dataMap.getString("num"));

		try {
			ProcessEngineImpl engine = (ProcessEngineImpl) WAPIFactory.getProcessEngine(domain);
			if (engine == null) {
				// 不存在引擎
				return;
			}
			BPMCase aCase = engine.getCase(caseId);
			if (aCase == null) {
				// 不存在实例
				return;
			}
			// The process is fetched by the case's own process index, with an empty second
			// argument, not by the processIndex value read from the data map.
			BPMProcess p = engine.getProcess(aCase.getProcessIndex(), "");
			if (p == null) {
				// 没获取到流程
				return;
			}
			p.getActivityById(dead_nodeId);

			// first or second deadline warning
			int EventId = 0;
			// num 1 maps to event 15; any other value, for example 2 or 0, maps to 16.
			if (priority == 1) {
				EventId = 15;
			} else {
				EventId = 16;
			}
		} catch (BPMException e) {
			// Marks the run as failed for Quartz; the BPMException is not attached as the cause.
			throw new JobExecutionException();
		}
	}

}
