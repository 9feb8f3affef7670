/*
 * Background thread that, after each configured interval, samples server load into a CurrentStatus
 * and appends it to an in-memory list. It then rewrites a dated XML file holding the latest
 * thresholds and every sample taken since the thread started. A sample reads online user counts,
 * two named ThreadPool MBeans, process CPU time, the CMS memory pools and the CMS collector's
 * statistics. When busy threads outnumber more than ten online PC users, it also writes a thread
 * dump. An interrupt ends the thread.
 */
package com.rentedex.ctp.monitor;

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
import org.apache.commons.logging.LogFactory;
import org.apache.commons.modeler.Registry;

public class AppStatus extends Thread{
	
	private static Log log = LogFactory.getLog(AppStatus.class);
	/**
	 * Maximums such as pool thread limits and the old and perm gen ceilings. Each sample refreshes
	 * them, and they are written before the samples.
	 */
	private Threshold threshold = new Threshold();
	/**
	 * status() only appends to this list and nothing here clears it, so each file write contains
	 * the full history since startup.
	 */
	private List flightLog = new ArrayList();
	
	public AppStatus(String name) {
		super(name);
	}

	public void run(){
		while(true){
			BufferedWriter bin = null;
			try {
				// The thread sleeps before sampling, so the first file appears one interval after
				// start.
				sleep(MonitorConfig.getIntervalTimems());
				status();
				// The name uses today's date, and false means overwrite. Within a day each pass
				// replaces the file, and a new date starts a new file.
				FileWriter fileWirter = new FileWriter(MonitorConfig.getFilePath()+ "perflog_" + Datetimes.format(new Date(), "yyyy-MM-dd", Locale.getDefault()) + ".xml", false);
				bin =  new BufferedWriter(fileWirter);
				bin.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?> <PerfMetrics>");
				bin.write(XMLCoder.encoder(threshold));
				bin.write(XMLCoder.encoder(flightLog));
				bin.write("</PerfMetrics>");
				bin.flush();
				// closeQuietly in finally closes again. A second close on a closed writer has no
				// effect.
				bin.close();
			} catch (IOException e) {
				log.error(e.getLocalizedMessage(),e);
			} catch (InterruptedException e) {
				log.error(e.getLocalizedMessage(),e);
				return;
			} finally {
				closeQuietly(bin);
			}
			
		}
	}
	
	/**
	 * Close failures are logged rather than thrown, so cleanup cannot stop the loop.
	 */
	private static void closeQuietly(BufferedWriter bin){
		if(bin!=null){
			try {
				bin.close();
			} catch (IOException e) {
				log.error(e.getLocalizedMessage(),e);
			}
		}
	}
	
	/**
	 * Any failure, such as a missing attribute or a failed cast, is logged and that sample is
	 * dropped without being added.
	 */
	private void status(){
		try{
			CurrentStatus status = new CurrentStatus();
			status.setOnlineUsersCount4PC(OnlineRecorder.getOnlineUserNumber4Server());
			status.setOnlineUsersCount4M1(OnlineRecorder.getOnlineUserNumber4M1());
			Registry registry = Registry.getRegistry(null, null);
	        MBeanServer mBeanServer = registry.getMBeanServer();
			// Matches ThreadPool MBeans in any domain.
			Set set = mBeanServer.queryMBeans(new ObjectName("*:type=ThreadPool,*"), null);
			Iterator iterator = set.iterator();
			while (iterator.hasNext()) {
			    ObjectInstance oi = (ObjectInstance) iterator.next();
			    ObjectName objectName = oi.getObjectName();
			    // Only the pools named "http-80" and "jk-8951" are read. Others are ignored.
			    if("http-80".equals(objectName.getKeyProperty("name"))) {
			    	threshold.setMaxThreadsCount4Http((Integer)mBeanServer.getAttribute(objectName, "maxThreads"));
			    	status.setBusyThreadsCount4Http((Integer)mBeanServer.getAttribute(objectName, "currentThreadsBusy"));
			    }else if("jk-8951".equals(objectName.getKeyProperty("name"))){
			    	threshold.setMaxThreadsCount4Ajp((Integer)mBeanServer.getAttribute(objectName, "maxThreads"));
			    	status.setBusyThreadsCount4Ajp((Integer)mBeanServer.getAttribute(objectName, "currentThreadsBusy"));
			    }
			  //分析是否有告警
				if(status.getOnlineUsersCount4PC()>10&&((status.getBusyThreadsCount4Ajp()>status.getOnlineUsersCount4PC())||status.getBusyThreadsCount4Http()>status.getOnlineUsersCount4PC())){
					log.warn("当前繁忙线程相对过高！http线程数："+status.getBusyThreadsCount4Http()+"，AJP线程数："+status.getBusyThreadsCount4Ajp());
					// The timestamp has second resolution, so dumps within the same second
					// overwrite one file.
					dumpThread(Datetimes.format(new Date(), "yy-MM-dd HHmmss", Locale.getDefault()));
				}
			}
			status.setProcessCpuTime((Long)mBeanServer.getAttribute(new ObjectName("java.lang:type=OperatingSystem"), "ProcessCpuTime"));
			List<MemoryPoolMXBean> memoryPoolMXBeans = ManagementFactory.getMemoryPoolMXBeans();
			for (MemoryPoolMXBean memoryPoolMXBean : memoryPoolMXBeans) {
				MemoryUsage memoryUsage = memoryPoolMXBean.getUsage();
				// Only CMS pool names match. With another collector these fields are not set.
				if("CMS Old Gen".equals(memoryPoolMXBean.getName())){
					threshold.setMaxOldGenBytes(memoryUsage.getMax());
					status.setOldGenBytes(memoryUsage.getUsed());
				}else if("CMS Perm Gen".equals(memoryPoolMXBean.getName())){
					threshold.setMaxPermGenBytes(memoryUsage.getMax());
					status.setPermGenBytes(memoryUsage.getUsed());
				}
			}
			List<GarbageCollectorMXBean> garbageCollectorMXBeans = ManagementFactory.getGarbageCollectorMXBeans();
			for (GarbageCollectorMXBean garbageCollectorMXBean : garbageCollectorMXBeans) {
				// Records the CMS collector's cumulative collection time and count.
				if("ConcurrentMarkSweep".equals(garbageCollectorMXBean.getName())){
					status.setFullGcTime(garbageCollectorMXBean.getCollectionTime());
					status.setFullGCCount(garbageCollectorMXBean.getCollectionCount());
				}
			}
			flightLog.add(status);
		}catch (Exception e) {
			log.error(e.getLocalizedMessage(),e);
		}
	}
	
	/**
	 * Writes each thread's name, id, state, lock details and full stack. Integer.MAX_VALUE
	 * requests unlimited stack depth.
	 */
	private void dumpThread(String tag){
		BufferedWriter bin = null;
		try {
			FileWriter fileWirter = new FileWriter(MonitorConfig.getFilePath()+ "threaddump_" + tag + ".txt", false);
			bin =  new BufferedWriter(fileWirter);
			 ThreadMXBean tmbean = ManagementFactory.getThreadMXBean();
			long[] tids= tmbean.getAllThreadIds();  
			ThreadInfo[] tinfos=tmbean.getThreadInfo(tids, Integer.MAX_VALUE);  
			for(ThreadInfo ti:tinfos){  
				bin.write(""+"\""+ti.getThreadName()+"\""+" Id="+ti.getThreadId()+
						" in "+ti.getThreadState());
			    if(ti.getLockName()!=null){  
			    	bin.write(   " on lock="+ti.getLockName()  );    
			    }  
			    if(ti.isSuspended()) 
			    	bin.write(  " (suspended)"  ); 
			    if(ti.isInNative()) 
			    	bin.write(  " (running in native)"  );  
			    if(ti.getLockOwnerName()!=null){
			    	bin.write("     owned by " + ti.getLockOwnerName() + " Id=" + ti.getLockOwnerId());  
			    }
			    bin.write("\n");
			    StackTraceElement[] stacktrace = ti.getStackTrace();  
			    for(int j=0;j<stacktrace.length;j++){          
			        StackTraceElement ste = stacktrace[j];          
			        bin.write("    at " + ste.toString()+"\n");  
			    }      
			}       
			bin.flush();
			bin.close();
		} catch (IOException e) {
			log.error(e.getLocalizedMessage(),e);
		} finally {
			closeQuietly(bin);
		}
	}
}
