package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

/**
 * 当前 JVM 全部线程的堆栈（线程转储），作为一项明细：每个线程的名称、状态与调用栈。
 */
public class ThreadDumpHealthIndicator extends AbstractHealthIndicator {
	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		ThreadMXBean tmbean = ManagementFactory.getThreadMXBean();
		StringBuilder dump = new StringBuilder();
		for (ThreadInfo info : tmbean.dumpAllThreads(tmbean.isObjectMonitorUsageSupported(), tmbean.isSynchronizerUsageSupported())) {
			dump.append('"').append(info.getThreadName()).append("\" Id=").append(info.getThreadId())
					.append(' ').append(info.getThreadState());
			if (info.getLockName() != null) {
				dump.append(" on ").append(info.getLockName());
			}
			dump.append('\n');
			for (StackTraceElement e : info.getStackTrace()) {
				dump.append("\tat ").append(e).append('\n');
			}
			dump.append('\n');
		}
		builder.withDetail(Const.ThreadDumpEnum.THREAD_DUMP.getKey(), dump.toString());
	}
}
