/*
 * Background task that samples application health and keeps a daily XML performance log, plus a
 * thread dump when busy threads look high. On each run, run() checks the calendar day, calls
 * status() to add a CurrentStatus built from online-user counts, the servlet thread-pool MBeans,
 * process CPU time, the CMS memory pools and the CMS collector, and then writes out the whole
 * list. The Threshold and the sample list are instance fields that persist between runs, so every
 * file carries the most recently seen maximums. Output files are written under MonitorConfig's
 * path, which must be set before the first run.
 */
package com.rentedex.ctp.monitor;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.monitor.domain.CurrentStatus;
import com.rentedex.ctp.monitor.domain.MonitorConfig;
import com.rentedex.ctp.monitor.domain.Threshold;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.XMLCoder;
import com.rentedex.ctp.util.concurrent.BackgroundRunnable;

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

/**
 * Each run takes one CurrentStatus sample and rewrites the day's perflog file with every sample
 * collected so far that day.
 */
public class AppStatus implements BackgroundRunnable{
    
    private static Log log = CtpLogFactory.getLog(AppStatus.class);
    
    /**
     * Capacity figures (maxThreads per pool, max old and perm gen bytes) filled in by status() and
     * written before the samples. A value keeps its earlier reading when its MBean or pool is not
     * found on a run.
     */
    private Threshold threshold = new Threshold();
    /**
     * Grows by one entry per successful run and is cleared when the day changes, so each written
     * file holds that day's samples.
     */
    private List flightLog = new ArrayList();
    
    /**
     * Day string (yyyy-MM-dd) that the samples in flightLog belong to. It is null before the first
     * run, so the first run always takes the rollover branch.
     */
    private String flightLogDay;
    
    public void run() {

        FileWriter fileWriter = null;
        BufferedWriter writer = null;
        try {
            String day = Datetimes.format(new Date(), "yyyy-MM-dd", Locale.getDefault());
            // On the first run after the formatted day changes, the previous day's samples are
            // dropped, so the new day's file starts with a single sample.
            if(!day.equals(flightLogDay)) {
                flightLog.clear();
                flightLogDay = day;
            }
            // Sampling must follow the rollover check so that the new sample lands in the cleared
            // list rather than being discarded with the old day.
            status();
            
            // The second argument false truncates the file: the whole day's list is re-encoded on
            // every run, so appending would duplicate earlier samples.
            fileWriter = new FileWriter(MonitorConfig.getFilePath()+ "perflog_" + day + ".xml", false);
            writer = new BufferedWriter(fileWriter);
            
            // Root element wrapping two encoded parts, the Threshold first and then the sample
            // list.
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?> <PerfMetrics>");
            writer.write(XMLCoder.encoder(threshold));
            writer.write(XMLCoder.encoder(flightLog));
            writer.write("</PerfMetrics>");
            
            writer.flush();
            writer.close();
        }catch (IOException e) {
            // The IOException is logged and not rethrown, so run() returns normally. If status()
            // failed earlier, the file is still rewritten with the existing samples.
            log.error(e.getLocalizedMessage(), e);
        }finally{
            if(fileWriter!=null) {
                try {
                    fileWriter.close();
                }catch (IOException e) {
                    log.error(e.getLocalizedMessage(), e);
                }
            }
            if(writer!=null) {
                try {
                    writer.close();
                }catch (IOException e) {
                    log.error(e.getLocalizedMessage(), e);
                }
            }
        }
    }
    
   
    /**
     * Builds one sample. Any exception, such as a missing MBean attribute or a failed cast, is
     * logged, and the sample is then never added. Threshold fields set before the failure keep
     * their new values.
     */
    private void status() {
        try {
            CurrentStatus status = new CurrentStatus();
            status.setOnlineUsersCount4PC(OnlineRecorder.getOnlineUserNumber4Server());
            status.setOnlineUsersCount4M1(OnlineRecorder.getOnlineUserNumber4M1());

            // Create a JMX ObjectName object to filter by mbean name
            // Attributes can also be used in the name filter.
            MBeanServer mBeanServer = Registry.getRegistry(null, null).getMBeanServer();
            
            // Matches ThreadPool MBeans in any domain. Only the pools named "http-80" and
            // "jk-8951" are read; other matches are skipped.
            ObjectName queryPool = new ObjectName("*:type=ThreadPool,*");
            Set s = mBeanServer.queryMBeans(queryPool, null);
            Iterator it = s.iterator();
            while (it.hasNext()) {
                ObjectInstance oi = (ObjectInstance) it.next();
                ObjectName objectName = oi.getObjectName();
                if("http-80".equals(objectName.getKeyProperty("name"))){
                    threshold.setMaxThreadsCount4Http(((Integer)mBeanServer.getAttribute(objectName, "maxThreads")).intValue());
                    status.setBusyThreadsCount4Http(((Integer)mBeanServer.getAttribute(objectName, "currentThreadsBusy")).intValue());
                }else if("jk-8951".equals(objectName.getKeyProperty("name"))){
                    threshold.setMaxThreadsCount4Ajp(((Integer)mBeanServer.getAttribute(objectName, "maxThreads")).intValue());
                    status.setBusyThreadsCount4Ajp(((Integer)mBeanServer.getAttribute(objectName, "currentThreadsBusy")).intValue());
                }
                
                //查看是否有线程堵塞
                if(status.getOnlineUsersCount4PC() > 10 && (status.getBusyThreadsCount4Ajp() > status.getOnlineUsersCount4PC()
                        || status.getBusyThreadsCount4Http() > status.getOnlineUsersCount4PC())) {
                    // Reached when more than 10 PC users are online and either pool's busy count
                    // exceeds that user count, e.g. 12 users and 15 busy AJP threads. The test
                    // sits inside the loop, so it is evaluated once per ThreadPool MBean. Dumps
                    // within the same second share a tag and therefore the same file.
                    log.warn("当前繁忙线程相对过高！http线程数："+status.getBusyThreadsCount4Http()+"，AJP线程数："+status.getBusyThreadsCount4Ajp());
                    //将线程信息dump到文件中。
                    this.dumpThread(Datetimes.format(new Date(), "yy-MM-dd HHmmss", Locale.getDefault()));
                }
            }
            
            //CPU时间
            ObjectName queryOS = new ObjectName("java.lang:type=OperatingSystem");
            // Cumulative CPU time of the whole process from the platform OperatingSystem MBean, in
            // nanoseconds. It is not the time used since the last sample.
            status.setProcessCpuTime((Long)mBeanServer.getAttribute(queryOS, "ProcessCpuTime"));
            
            //老年带
            List<MemoryPoolMXBean> memoryPoolMXBeans = ManagementFactory.getMemoryPoolMXBeans();
            for(MemoryPoolMXBean memoryPoolMXBean : memoryPoolMXBeans) {
                MemoryUsage memoryUsage = memoryPoolMXBean.getUsage();
                
                // Only pools named "CMS Old Gen" and "CMS Perm Gen" are recorded. Under a
                // different collector these sample fields stay unset and the thresholds keep
                // earlier values. A getMax() of -1 means the pool has no defined maximum.
                if("CMS Old Gen".equals(memoryPoolMXBean.getName())) {
                    threshold.setMaxOldGenBytes(memoryUsage.getMax());
                    status.setOldGenBytes(memoryUsage.getUsed());
                }else if("CMS Perm Gen".equals(memoryPoolMXBean.getName())) {
                 //方法区
                    threshold.setMaxPermGenBytes(memoryUsage.getMax());
                    status.setPermGenBytes(memoryUsage.getUsed());
                }
            }
            
            //查看垃圾回收
            List<GarbageCollectorMXBean> garbageCollectorMXBeans = ManagementFactory.getGarbageCollectorMXBeans();
            for(GarbageCollectorMXBean gcb :garbageCollectorMXBeans) {
                // Collection time in milliseconds and collection count are totals since JVM start.
                // The interval for a period is the difference between two samples.
                if("ConcurrentMarkSweep".equals(gcb.getName())){
                    status.setFullGcTime(gcb.getCollectionTime());
                    status.setFullGCCount(gcb.getCollectionCount());
                }
            }
            
            
            // Appended only after every read above has succeeded, so a partly built sample never
            // enters the log.
            flightLog.add(status);
            
        }catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }
    }
    
    /**
     * Writes one text block per live thread to threaddump_<tag>.txt, overwriting any earlier dump
     * with the same tag.
     */
    private void dumpThread(String tag) {
        BufferedWriter writer = null;
        try {
            FileWriter fileWriter = new FileWriter(MonitorConfig.getFilePath()+ "threaddump_" + tag + ".txt", false);
            writer = new BufferedWriter(fileWriter);
            ThreadMXBean tmbean = ManagementFactory.getThreadMXBean();
            
            long[] tids = tmbean.getAllThreadIds();
            // Integer.MAX_VALUE as the depth requests the full stack of every thread.
            ThreadInfo[] tinfos = tmbean.getThreadInfo(tids, Integer.MAX_VALUE);
            for(ThreadInfo ti : tinfos){
                // Threads that end between getAllThreadIds() and getThreadInfo() come back as null
                // entries and are skipped.
                if (ti == null) {
                    continue;
                }
                // Header line: the quoted thread name, its id and state, then optional lock,
                // suspended, native and lock-owner notes, followed by one "at" line per stack
                // frame.
                writer.write("\"" + ti.getThreadName() + "\"" + " Id="
                        + ti.getThreadId() + " in " + ti.getThreadState());
                      if (ti.getLockName() != null) {
                          writer.write(" on lock=" + ti.getLockName());
                      }
                      if (ti.isSuspended()) {
                          writer.write(" (suspended)");
                      }
                      if (ti.isInNative()) {
                          writer.write(" (running in native)");
                      }
                      if (ti.getLockOwnerName() != null) {
                          writer.write("     owned by " + ti.getLockOwnerName()
                              + " Id=" + ti.getLockOwnerId());
                      }
                      writer.write("\n");
                      StackTraceElement[] stacktrace = ti.getStackTrace();
                      for(int i=0; i<stacktrace.length;i++){
                          StackTraceElement ste = stacktrace[i];
                          writer.write("    at " + ste.toString() + "\n");
                      }
            }
            writer.flush();
        }catch (IOException e) {
            log.error(e.getLocalizedMessage(), e);
        }finally{
            if(writer!=null){
                try {
                    writer.close();
                }catch (IOException e) {
                    log.error(e.getLocalizedMessage(), e);
                }
            }
        }
    }


    public void onEnd() {
        
    }


    public boolean isRunTask() {
        return true;
    }
}
