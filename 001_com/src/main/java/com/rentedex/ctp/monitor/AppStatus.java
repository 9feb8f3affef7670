/*
 * Samples JVM and server health on a background thread and writes the samples to an XML file. Each
 * cycle, run sleeps for the configured interval. It then calls status, which builds a new
 * CurrentStatus from online-user counts, thread-pool MBeans, memory pools and the CMS collector,
 * updates the shared threshold and appends the sample to flightLog. run then serializes threshold
 * and the whole flightLog into that day's perflog file. When busy request threads outnumber online
 * PC users, status also calls dumpThread to write a full thread dump to a separate text file.
 */
package com.rentedex.ctp.monitor;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.monitor.domain.CurrentStatus;
import com.rentedex.ctp.monitor.domain.MonitorConfig;
import com.rentedex.ctp.monitor.domain.Threshold;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.XMLCoder;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.modeler.Registry;

public class AppStatus extends Thread {
    private static Log log = CtpLogFactory.getLog(AppStatus.class);

    /**
     * One object shared by all samples, not one per sample. Each sample overwrites its maximum
     * values (pool sizes, memory-pool limits) when matching pools are found, so it keeps the
     * latest limits seen.
     */
    private Threshold threshold = new Threshold();
    /**
     * Every successful sample is appended here and never removed. Each write of the perflog file
     * therefore contains all samples since the thread started, including those from earlier days.
     */
    private List flightLog = new ArrayList();

    public AppStatus(String name) {
        super(name);
    }

    public void run() {
        // Runs until interrupted. An InterruptedException is logged and ends the loop, so
        // interrupting the thread stops it.
        while (true) {
            FileWriter fileWirter = null;
            BufferedWriter bin = null;
            try {
                // Sleeping first means the first sample is taken one full interval after the
                // thread starts.
                sleep(MonitorConfig.getIntervalTimems());
                // status catches its own exceptions, so the file is still written when this
                // cycle's sample was dropped.
                status();
                // The name carries only the date and append is false. Within one day, each cycle
                // replaces the file with a fresh full copy, and a new day starts a new file.
                fileWirter = new FileWriter(MonitorConfig.getFilePath() + "perflog_" + Datetimes.format(new Date(), "yyyy-MM-dd", Locale.getDefault()) + ".xml", false);
                bin = new BufferedWriter(fileWirter);
                // The XML declaration and root element wrap the two encoded objects: threshold
                // first, then the list of samples.
                bin.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?> <PerfMetrics>");
                bin.write(XMLCoder.encoder(threshold));
                bin.write(XMLCoder.encoder(flightLog));
                bin.write("</PerfMetrics>");
                bin.flush();
                bin.close();
            } catch (IOException e) {
                // A write failure is logged and the loop continues with the next cycle.
                log.error(e.getLocalizedMessage(), e);
            } catch (InterruptedException e) {
                log.error(e.getLocalizedMessage(), e);
                return;
            } finally {
                if (fileWirter != null)
                    try {
                        fileWirter.close();
                    } catch (IOException e) {
                        log.error(e.getLocalizedMessage(), e);
                    }
                if (bin != null)
                    try {
                        bin.close();
                    } catch (IOException e) {
                        log.error(e.getLocalizedMessage(), e);
                    }
            }
        }
    }

    /**
     * Builds one sample. Any exception, such as a missing MBean attribute or an attribute that is
     * not an Integer, is caught at the end. That sample is then not added to flightLog, while
     * threshold values set before the failure remain.
     */
    private void status() {
        try {
            CurrentStatus status = new CurrentStatus();
            status.setOnlineUsersCount4PC(OnlineRecorder.getOnlineUserNumber4Server());
            status.setOnlineUsersCount4M1(OnlineRecorder.getOnlineUserNumber4M1());

            MBeanServer mBeanServer = Registry.getRegistry(null, null).getMBeanServer();
            // The pattern matches ThreadPool MBeans in any domain. Only the two pools whose name
            // key equals the literals below are read; the others are skipped.
            Set set = mBeanServer.queryMBeans(new ObjectName("*:type=ThreadPool,*"), null);
            for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                ObjectInstance oi = (ObjectInstance) iterator.next();
                ObjectName objectName = oi.getObjectName();

                if ("http-80".equals(objectName.getKeyProperty("name"))) {
                    threshold.setMaxThreadsCount4Http(((Integer) mBeanServer.getAttribute(objectName,
                            "maxThreads")).intValue());
                    status.setBusyThreadsCount4Http(((Integer) mBeanServer.getAttribute(objectName, "currentThreadsBusy")).intValue());
                } else if ("jk-8951".equals(objectName.getKeyProperty("name"))) {
                    threshold.setMaxThreadsCount4Ajp(((Integer) mBeanServer.getAttribute(objectName,
                            "maxThreads")).intValue());
                    status.setBusyThreadsCount4Ajp(((Integer) mBeanServer.getAttribute(objectName, "currentThreadsBusy")).intValue());
                }
                // Evaluated once per MBean visited, using the counts read so far. Example: with 20
                // PC users online, 25 busy AJP threads exceed 20 and trigger the warning and dump.
                // With 8 users online it never triggers, because the user count must exceed 10.
                if (status.getOnlineUsersCount4PC() > 10
                        && (status.getBusyThreadsCount4Ajp() > status.getOnlineUsersCount4PC() || status.getBusyThreadsCount4Http() > status.getOnlineUsersCount4PC())) {
                    log.warn("当前繁忙线程相对过高！http线程数：" + status.getBusyThreadsCount4Http()
                            + "，AJP线程数：" + status.getBusyThreadsCount4Ajp());

                    //dump 出线程信息
                    dumpThread(Datetimes.format(new Date(), "yy-MM-dd HHmmss", Locale.getDefault()));
                }
            }

            // CPU运行时间
            status.setProcessCpuTime((Long) mBeanServer.getAttribute(new ObjectName("java.lang:type=OperatingSystem"),"ProcessCpuTime"));

            //OLDGEN及PERMGEN
            List<MemoryPoolMXBean> memoryPoolMXBeans = ManagementFactory.getMemoryPoolMXBeans();
            // Only pools named exactly CMS Old Gen and CMS Perm Gen are read, so under another
            // collector these values keep their defaults. getMax returns -1 when a pool defines no
            // maximum.
            for (MemoryPoolMXBean memoryPoolMXBean : memoryPoolMXBeans) {

                MemoryUsage memoryUsage = memoryPoolMXBean.getUsage();

                if ("CMS Old Gen".equals(memoryPoolMXBean.getName())) {
                    threshold.setMaxOldGenBytes(memoryUsage.getMax());
                    status.setOldGenBytes(memoryUsage.getUsed());
                } else if ("CMS Perm Gen".equals(memoryPoolMXBean.getName())) {
                    threshold.setMaxPermGenBytes(memoryUsage.getMax());
                    status.setPermGenBytes(memoryUsage.getUsed());
                }

            }
            //end of OLDGEN及PERMGEN

            //Full GC 统计
            List<GarbageCollectorMXBean> garbageCollectorMXBeans = ManagementFactory.getGarbageCollectorMXBeans();
            // Collection time and count are cumulative since JVM start, so per-interval figures
            // come from differences between consecutive samples.
            for (GarbageCollectorMXBean garbageCollectorMXBean : garbageCollectorMXBeans) {
                //GC名称与JVM参数相关，这里只统计CMS老生代GC
                if ("ConcurrentMarkSweep".equals(garbageCollectorMXBean.getName())) {
                    status.setFullGcTime(garbageCollectorMXBean.getCollectionTime());
                    status.setFullGCCount(garbageCollectorMXBean.getCollectionCount());
                }
            }
//end of Full GC 统计
            flightLog.add(status);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Writes each thread's name, id, state, lock details and stack to threaddump_ plus fileName
     * plus .txt, replacing any file with that name. The caller stamps the name to the second, so
     * two dumps within one second write to the same file.
     */
    private void dumpThread(String fileName) {
        BufferedWriter bin = null;

        try {
            FileWriter fileWirter = new FileWriter(MonitorConfig.getFilePath() + "threaddump_" + fileName + ".txt", false);
            bin = new BufferedWriter(fileWirter);
            ThreadMXBean tmbean = ManagementFactory.getThreadMXBean();

            long[] tids = tmbean.getAllThreadIds();
            // Integer.MAX_VALUE requests each thread's whole stack rather than a truncated one.
            ThreadInfo[] tinfos = tmbean.getThreadInfo(tids, Integer.MAX_VALUE);
            for (ThreadInfo ti : tinfos) {
                bin.write("\"" + ti.getThreadName() + "\"" + " Id=" + ti.getThreadId() + " in " + ti.getThreadState());
                if (ti.getLockName() != null) {
                    bin.write(" on lock=" + ti.getLockName());
                }
                if (ti.isSuspended()) {
                    bin.write(" (suspended)");
                }
                if (ti.isInNative()) {
                    bin.write(" (running in native)");
                }
                if (ti.getLockOwnerName() != null) {
                    // Written when the thread is waiting on a lock that another thread holds.
                    bin.write("     owned by " + ti.getLockOwnerName() + " Id=" + ti.getLockOwnerId());
                }
                bin.write("\n");
                StackTraceElement[] stacktrace = ti.getStackTrace();
                for (int i = 0; i < stacktrace.length; i++) {
                    StackTraceElement ste = stacktrace[i];
                    bin.write("    at " + ste.toString() + "\n");
                }
            }
            // An IOException ends the dump partway through; the close in finally still releases
            // the file.
            bin.flush();
        } catch (IOException e) {
            log.error(e.getLocalizedMessage(), e);
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    log.error(e.getLocalizedMessage(), e);
                }
            }
        }
    }
}
