package com.rentedex.ctp.actuator.core.health;

import com.rentedex.ctp.actuator.common.Const;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

/**
 * A dump of the JVM's threads (name, state and stack of each) as the THREAD_DUMP detail.
 */
public class ThreadDumpHealthIndicator extends AbstractHealthIndicator {
    @Override
    protected void doHealthCheck(Health.Builder builder) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
            sb.append('"').append(info.getThreadName()).append("\" ").append(info.getThreadState()).append('\n');
            for (StackTraceElement e : info.getStackTrace()) {
                sb.append("\tat ").append(e).append('\n');
            }
            sb.append('\n');
        }
        builder.withDetail(Const.ThreadDumpEnum.THREAD_DUMP.getKey(), sb.toString());
    }
}
