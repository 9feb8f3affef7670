/*
 * Gathers runtime and installation figures for the sensor plugin and packs them into domain
 * objects: online user counts, connection pool states, container thread pools, JVM memory, garbage
 * collection and thread counters, operating system and JVM properties, license limits and the disk
 * space of folders the application writes to. Every method is static and builds a fresh result on
 * each call, so calls share no state beyond the logger and the product class resolved once at
 * class initialisation. Figures inside lists are stored as strings in small maps with one-letter
 * keys, and readers must decode them by the keys set here. The two JMX-based methods catch any
 * exception, log it and return whatever had been filled in so far; the two disk methods catch
 * nothing.
 */
package com.rentedex.ctp.plugin.sensor.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.filemanager.manager.PartitionManager;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.po.filemanager.Partition;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.plugin.sensor.dao.IDbInfoDao;
import com.rentedex.ctp.product.ProductInfo;
import com.rentedex.ctp.plugin.sensor.domain.CurrentStatusAbbr;
import com.rentedex.ctp.plugin.sensor.domain.DiskSpace;
import com.rentedex.ctp.plugin.sensor.domain.DiskSpaceTotal;
import com.rentedex.ctp.plugin.sensor.domain.KeyValue;
import com.rentedex.ctp.plugin.sensor.domain.OsJvmInfo;
import com.rentedex.ctp.plugin.sensor.domain.ThreadCurrent;
import com.rentedex.v3x.dbpool.datasource.DataSourceConProvider;

import java.io.File;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.modeler.Registry;

public class SysStatusUtils {

    /**
     * Used only by status and getOsJvmInfo to record the exception each of them swallows.
     */
    private static Log log = LogFactory.getLog(SysStatusUtils.class);

    /**
     * Returns a new two-entry map under the keys "customerName" and "dogNo", read straight from
     * ProductInfo; a HashMap accepts null, so a null from ProductInfo is stored as is.
     */
    public static Map<String, String> getCustomerNameAndDogNo() {
        Map<String, String> kv = new HashMap<String, String>();
        kv.put("customerName", ProductInfo.getCustomName());
        kv.put("dogNo", ProductInfo.getDogNo());
        return kv;
    }

    /**
     * Builds a snapshot of changing load figures, whereas getOsJvmInfo reports mostly fixed
     * configuration. The object is created before any probe runs, so if a later step throws, the
     * exception is logged and the caller gets a partly filled object rather than null; only a
     * failure in the constructor itself yields null.
     */
    public static CurrentStatusAbbr status(){
        CurrentStatusAbbr status = null;
        try{
            status = new CurrentStatusAbbr();
            //登录人数
            status.setOnlineUsersCount4PC(OnlineRecorder.getOnlineUserNumber4Server());
            status.setOnlineUsersCount4M1(OnlineRecorder.getOnlineUserNumber4M1());
            status.setOnlineUsersCount4M1Peak(OnlineRecorder.getPeakOnlineUserNumber4M1());
            status.setOnlineUsersCount4PCPeak(OnlineRecorder.getPeakOnlineUserNumber4Server());

            //数据库连接池情况
            List<DataSourceConProvider> dataSources = DataSourceConProvider.getDataSources();
            // One map per pool: "k" is the pool name and "n" the provider's getNoUseCount value as
            // a decimal string, so a pool named "main" reporting 3 gives {k=main, n=3}.
            List<Map<String,String>> dbInfo = new ArrayList<Map<String,String>>();
            for(DataSourceConProvider entry : dataSources){
                Map<String,String> kv = new HashMap<String,String>();
                kv.put("k",entry.getName());
                kv.put("n",entry.getFProvider().getNoUseCount()+"");
                dbInfo.add(kv);
            }
            status.setDbInfo(dbInfo);

            //Catalina:type=ThreadPool,name=
            MBeanServer mBeanServer = Registry.getRegistry(null, null).getMBeanServer();
            // The pattern matches every MBean in any domain whose type key is ThreadPool, so each
            // registered pool yields one entry and none leaves the list empty. A missing
            // attribute, or a null value hit by toString, throws and ends the whole method through
            // the catch below.
            Set<ObjectInstance> set = mBeanServer.queryMBeans(new ObjectName("*:type=ThreadPool,*"), null);
            Iterator<ObjectInstance> iterator = set.iterator();
            //threads
            List<ThreadCurrent> maxThreads = new ArrayList<ThreadCurrent>();
            while(iterator.hasNext()){
                ObjectInstance oi = iterator.next();
                ObjectName objectName = oi.getObjectName();
                ThreadCurrent kv = new  ThreadCurrent();
                kv.setName(objectName.getKeyProperty("name"));
                kv.setBz(mBeanServer.getAttribute(objectName,"currentThreadsBusy").toString());
                kv.setCt(mBeanServer.getAttribute(objectName,"currentThreadCount").toString());
                maxThreads.add(kv);
            }
            status.setThreadsCt(maxThreads);

            //jvm状态
            ObjectName operatingSystemObjectName = new ObjectName("java.lang:type=OperatingSystem");
            // These attributes are read from the platform OperatingSystem MBean and cast to Long;
            // where the JVM does not expose one, getAttribute throws and every later section of
            // the snapshot is skipped.
            status.setFreePhysicalMemorySize((Long)mBeanServer.getAttribute(operatingSystemObjectName, "FreePhysicalMemorySize"));
            status.setFreeSwapSpaceSize((Long)mBeanServer.getAttribute(operatingSystemObjectName, "FreeSwapSpaceSize"));
            status.setProcessCpuTime((Long)mBeanServer.getAttribute(new ObjectName("java.lang:type=OperatingSystem"), "ProcessCpuTime"));
            // Uptime is in milliseconds since the JVM started.
            status.setRunTime(ManagementFactory.getRuntimeMXBean().getUptime());


            // For each memory pool, "u" holds the bytes used now and "p" the peak bytes used since
            // start or the last peak reset.
            List<MemoryPoolMXBean> memoryPoolMXBeans = ManagementFactory.getMemoryPoolMXBeans();
            List<Map<String,String>> memInit = new ArrayList<Map<String,String>>();
            for(MemoryPoolMXBean memoryPoolMXBean : memoryPoolMXBeans){
                MemoryUsage memoryUsage = memoryPoolMXBean.getUsage();
                Map<String,String> kv = new HashMap<String,String>();
                kv.put("k",memoryPoolMXBean.getName());
                kv.put("u",memoryUsage.getUsed()+"");
                kv.put("p",memoryPoolMXBean.getPeakUsage().getUsed()+"");
                memInit.add(kv);
            }
            status.setMemGen(memInit);

            // "c" is the collection count and "t" the accumulated collection time in milliseconds;
            // the management API reports -1 for either when the collector does not define it.
            List<GarbageCollectorMXBean> garbageCollectorMXBeans = ManagementFactory.getGarbageCollectorMXBeans();
            List<Map<String,String>> gc = new ArrayList<Map<String,String>>();
            for(GarbageCollectorMXBean garbageCollectorMXBean : garbageCollectorMXBeans){
                Map<String,String> kv = new HashMap<String,String>();
                kv.put("k",garbageCollectorMXBean.getName());
                kv.put("c",garbageCollectorMXBean.getCollectionCount()+"");
                kv.put("t",garbageCollectorMXBean.getCollectionTime()+"");
                gc.add(kv);
            }
            status.setGcInfo(gc);

            // These counts cover the whole JVM, unlike the per-pool counts above: live threads,
            // live daemon threads, the peak live count and the total ever started.
            ThreadMXBean tmbean=ManagementFactory.getThreadMXBean();
            status.setThreadCount(tmbean.getThreadCount());
            status.setDaemonThreadCount(tmbean.getDaemonThreadCount());
            status.setPeakThreadCount(tmbean.getPeakThreadCount());
            status.setTotalStartedThreadCount(tmbean.getTotalStartedThreadCount());
            return status;
        }catch (Exception e){
            log.error(e.getLocalizedMessage(),e);
        }
        return status;
    }


    /**
     * Resolved once, during class initialisation, through MclclzUtil.ioiekc from the class name,
     * and used only as the target of the reflective calls in getOsJvmInfo.
     */
    private static final Class<?> productInfoClass = MclclzUtil.ioiekc("com.rentedex.ctp.product.ProductInfo");


    /**
     * Reports mostly static facts about the host, the JVM, the pools' configuration, license
     * limits and the database version. Like status, it logs any exception and returns the partly
     * filled object, so fields after the failing step keep their defaults.
     */
    public static OsJvmInfo getOsJvmInfo (){
        OsJvmInfo status = null;
        try{
            status = new OsJvmInfo();
            Properties props = System.getProperties();
            status.setOsName(props.getProperty("os.name"));
            status.setOsVersion(props.getProperty("os.version"));
            status.setOsArch(props.getProperty("os.arch"));
            status.setProcessCount(Runtime.getRuntime().availableProcessors());
            MBeanServer mBeanServer = Registry.getRegistry(null, null).getMBeanServer();
            ObjectName operatingSystemObjectName = new ObjectName("java.lang:type=OperatingSystem");
            // Total and free sizes come from the same OperatingSystem MBean as in status, in
            // bytes.
            status.setTotalPhysicalMemorySize((Long)mBeanServer.getAttribute(operatingSystemObjectName, "TotalPhysicalMemorySize"));
            status.setFreePhysicalMemorySize((Long)mBeanServer.getAttribute(operatingSystemObjectName, "FreePhysicalMemorySize"));
            status.setTotalSwapSpaceSize((Long)mBeanServer.getAttribute(operatingSystemObjectName, "TotalSwapSpaceSize"));
            status.setFreeSwapSpaceSize((Long)mBeanServer.getAttribute(operatingSystemObjectName, "FreeSwapSpaceSize"));
            status.setJavaVersion(props.getProperty("java.version"));
            status.setJvmName(props.getProperty("java.vm.name"));
            status.setJvmVersion(props.getProperty("java.vm.version"));
            status.setDataModel(props.getProperty("sun.arch.data.model"));
            status.setJvmVender(props.getProperty("java.vm.vendor"));
            status.setJvmInfo(props.getProperty("java.vm.info"));
            // All in bytes: total is the heap currently reserved, max the ceiling the heap may
            // grow to, and free the unused part of the reserved total.
            status.setRuntimeTotalMoery(Runtime.getRuntime().totalMemory());
            status.setRuntimeMaxMoery(Runtime.getRuntime().maxMemory());
            status.setRuntimeFreeMoery(Runtime.getRuntime().freeMemory());

            // Here each pool carries its limits instead of usage: "i" is the initial size and "x"
            // the maximum, where the management API uses -1 for an undefined value.
            List<MemoryPoolMXBean> memoryPoolMXBeans = ManagementFactory.getMemoryPoolMXBeans();
            List<Map<String,String>> memInit = new ArrayList<Map<String,String>>();
            for(MemoryPoolMXBean memoryPoolMXBean : memoryPoolMXBeans){
                MemoryUsage memoryUsage = memoryPoolMXBean.getUsage();
                Map<String,String> kv = new HashMap<String,String>();
                kv.put("k",memoryPoolMXBean.getName());
                kv.put("i",memoryUsage.getInit()+"");
                kv.put("x",memoryUsage.getMax()+"");
                memInit.add(kv);
            }
            status.setMemInit(memInit);
            RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
            status.setStartTime(runtimeMXBean.getStartTime());
            List<String> inputArguments = runtimeMXBean.getInputArguments();
            // Each JVM argument is followed by a tab, so ["-Xmx1g", "-Dfile.encoding=UTF-8"]
            // becomes "-Xmx1g\t-Dfile.encoding=UTF-8\t" with a trailing tab; no arguments give an
            // empty string.
            StringBuffer sb = new StringBuffer();
            for(String inputArgument : inputArguments){
                sb.append(inputArgument).append("\t");
            }
            status.setVmOption(sb.toString());


            //数据库连接池情况
            List<DataSourceConProvider> dataSources = DataSourceConProvider.getDataSources();
            // Keys per pool: "k" name, "d" driver, "u" URL, "n" user name, "b" the getBianhao
            // value, "i" minimum and "x" maximum count; the letters do not mean the same as in
            // status, where "n" is the getNoUseCount value.
            List<Map<String,String>> dbInfo = new ArrayList<Map<String,String>>();
            for(DataSourceConProvider entry : dataSources){
                Map<String,String> kv = new HashMap<String,String>();
                kv.put("k",entry.getName());
                kv.put("d",entry.getFProvider().getSQLdriver());
                kv.put("u",entry.getFProvider().getSQLUrl());
                kv.put("n",entry.getFProvider().getUserName());
                kv.put("b",entry.getFProvider().getBianhao()+"");
                kv.put("i",entry.getFProvider().getMinCount()+"");
                kv.put("x",entry.getFProvider().getMaxCount()+"");
                dbInfo.add(kv);
            }
            status.setDbInfo(dbInfo);

            //Catalina:type=ThreadPool,name=
            mBeanServer = Registry.getRegistry(null, null).getMBeanServer();
            // Same ThreadPool query as in status, but only the maxThreads attribute is kept, keyed
            // by the pool's name property.
            Set<ObjectInstance> set = mBeanServer.queryMBeans(new ObjectName("*:type=ThreadPool,*"), null);
            Iterator<ObjectInstance> iterator = set.iterator();
            //threads
            List<KeyValue> maxThreads = new ArrayList<KeyValue>();
            while(iterator.hasNext()){
                ObjectInstance oi = iterator.next();
                ObjectName objectName = oi.getObjectName();
                KeyValue kv = new KeyValue();
                kv.setK(objectName.getKeyProperty("name"));
                kv.setV(mBeanServer.getAttribute(objectName,"maxThreads").toString());
                maxThreads.add(kv);
            }
            status.setMaxThreads(maxThreads);

            // Each limit is fetched by calling the named method on productInfoClass through
            // MclclzUtil.invoke; a null result makes toString throw, which lands in the catch and
            // skips the rest of this method.
            status.setMaxLoginUserCount(MclclzUtil.invoke(productInfoClass, "getMaxOnline", null,null,null).toString());
            status.setMaxRegUserCount(MclclzUtil.invoke(productInfoClass, "getMaxRegisterSize", null,null,null).toString());
            status.setMaxLoginM1UserCount(MclclzUtil.invoke(productInfoClass, "getM1MaxOnline", null,null,null).toString());
            status.setMaxRegM1UserCount(MclclzUtil.invoke(productInfoClass, "getM1MaxRegisterSize", null,null,null).toString());
            status.setAppServerInfo("暂时得不到");


            // The DAO is looked up by bean name on each call; the database is queried last, so a
            // failure here still leaves every earlier field filled.
            IDbInfoDao dbInfoDao = (IDbInfoDao) AppContext.getBean("dbInfoDao");
            status.setDbVersion(dbInfoDao.getDbVersion());

            return status;
        }catch (Exception e){
            log.error(e.getLocalizedMessage(), e);
        }
        return status;
    }

    /**
     * Reports the total capacity of the disk root under each application folder, not its free
     * space, together with the folder path, plus one entry per attachment partition. Nothing is
     * caught here, so any exception from the lookups below, or from startsWith on a null path,
     * reaches the caller.
     */
    public static DiskSpaceTotal getDiskSpaceTotal(){
        DiskSpaceTotal diskSpace = new DiskSpaceTotal();
        PartitionManager partitionManager = (PartitionManager) AppContext.getBean("partitionManager");
        File[] roots = File.listRoots();
        String appServerPath = SystemEnvironment.getApplicationFolder();
        // On an empty partition list get(0) throws before any disk is measured, so at least one
        // partition is required.
        String attachementPath = partitionManager.getAllPartitions().get(0).getPath();
        String tmpPath = SystemEnvironment.getSystemTempFolder();
        String officePath = SystemProperties.getInstance().getProperty("officeTrans.cache.folder");
        String webmailPath = SystemProperties.getInstance().getProperty("webmail.savePath");
        String indexPath = SystemProperties.getInstance().getProperty("index.folder");
        String path1 = null;
        // In this method the variable holds getTotalSpace, the full size in bytes of the root
        // being examined.
        long freeSpace = 0;
        // Each folder is matched to a root by a plain, case-sensitive string prefix test; a later
        // matching root overwrites an earlier one, and a folder matching no root leaves its fields
        // unset. On a Unix host File.listRoots returns only "/", so every absolute folder matches
        // it and all figures equal the size of "/".
        for (File file : roots) {
            path1 = file.getPath();
            freeSpace = file.getTotalSpace();
            if(appServerPath.startsWith(path1)){
                diskSpace.setAppSpace(freeSpace);
                diskSpace.setAppPath(appServerPath);
            }
            if(tmpPath.startsWith(path1)){
                diskSpace.setTempSpace(freeSpace);
                diskSpace.setTempPath(tmpPath);
            }
            if(officePath.startsWith(path1)){
                diskSpace.setOfficeSpace(freeSpace);
                diskSpace.setOfficePath(officePath);
            }
            if(webmailPath.startsWith(path1)){
                diskSpace.setWebmailSpace(freeSpace);
                diskSpace.setWebmailPath(webmailPath);
            }
            if(indexPath.startsWith(path1)){
                diskSpace.setIndexSpace(freeSpace);
                diskSpace.setIndexPath(indexPath);
            }
            //UC空间取索引目录所在磁盘
            if(indexPath.startsWith(path1)){
                diskSpace.setUcSpace(freeSpace);
                diskSpace.setUcPath(indexPath);
            }
        }
        //附件空间
        List<KeyValue> attSpace = new ArrayList<KeyValue>();
        String pPath = null;
        // For each partition, the path is rebuilt from its start date, and the first root that
        // prefixes it gives one entry, keyed by the path, with that root's total size as a string;
        // a partition on no listed root is left out. On Linux a partition path "/data/att/2"
        // becomes {K="/data/att/2", V=total bytes of "/"}.
        for (Partition p : partitionManager.getAllPartitions()) {
            for (File file : roots) {
                pPath = partitionManager.getPartitionPath(p.getStartDate(), false);
                if(pPath.startsWith( file.getPath())){
                    KeyValue atts = new KeyValue();
                    atts.setK(pPath);
                    atts.setV(file.getTotalSpace()+"");
                    attSpace.add(atts);
                    break;
                }
            }
        }
        diskSpace.setAttSpace(attSpace);
        return diskSpace;
    }

    /**
     * 获取磁盘信息
     * @return disk space 磁盘信息
     */
    public static DiskSpace getDiskSpace(){
        // Same matching as getDiskSpaceTotal, but each figure is getFreeSpace, the unallocated
        // bytes on the root, and only sizes are stored, not folder paths. As there, nothing is
        // caught, and an empty partition list makes get(0) throw.
        DiskSpace diskSpace = new DiskSpace();
        PartitionManager partitionManager = (PartitionManager) AppContext.getBean("partitionManager");

        File[] roots = File.listRoots();
        String appServerPath = SystemEnvironment.getApplicationFolder();
        String attachementPath = partitionManager.getAllPartitions().get(0).getPath();
        String tmpPath = SystemEnvironment.getSystemTempFolder();
        String officePath = SystemProperties.getInstance().getProperty("officeTrans.cache.folder");
        String webmailPath = SystemProperties.getInstance().getProperty("webmail.savePath");
        String indexPath = SystemProperties.getInstance().getProperty("index.folder");

        String path1 = null;
        long freeSpace = 0;
        for (File file : roots) {
            path1 = file.getPath();
            freeSpace = file.getFreeSpace();
            if(appServerPath.startsWith(path1)){
                diskSpace.setAppSpace(freeSpace);
            }
            if(tmpPath.startsWith(path1)){
                diskSpace.setTempSpace(freeSpace);
            }
            if(officePath.startsWith(path1)){
                diskSpace.setOfficeSpace(freeSpace);
            }
            if(webmailPath.startsWith(path1)){
                diskSpace.setWebmailSpace(freeSpace);
            }
            if(indexPath.startsWith(path1)){
                diskSpace.setIndexSpace(freeSpace);
            }
            //UC空间取索引目录所在磁盘
            if(indexPath.startsWith(path1)){
                diskSpace.setUcSpace(freeSpace);
            }
        }
        //附件空间
        List<KeyValue> attSpace = new ArrayList<KeyValue>();
        String pPath = null;
        for (Partition p : partitionManager.getAllPartitions()) {
            for (File file : roots) {
                pPath = partitionManager.getPartitionPath(p.getStartDate(), false);
                if(pPath.startsWith( file.getPath())){
                    KeyValue atts = new KeyValue();
                    atts.setK(pPath);
                    // Attachment entries likewise carry the free bytes of the first matching root,
                    // keyed by the partition path.
                    atts.setV(file.getFreeSpace()+"");
                    attSpace.add(atts);
                    break;
                }
            }
        }
        diskSpace.setAttSpace(attSpace);
        return diskSpace;
    }
}
