/*
 * Collects OS, JVM, database, user-count and product details into a bean whose getters carry short
 * codes rather than field names, so each value is written by a full-name setter and read back
 * through a coded getter. Most values are plain stored fields with "-1", "", 0 or null until set.
 * Some getters compute at call time instead: the current time, customer name, customer id, host
 * address, MAC address and values from SystemEnvironment.
 */
package com.rentedex.ctp.plugin.sensor.domain;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.UUIDGenerator;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OsJvmInfo {
	private static Log log = LogFactory.getLog(OsJvmInfo.class);
	/**
	 * Stays "-1" until setAppServerInfo runs; read through getTt5.
	 */
	private String appServerInfo = "-1";
	/**
	 * 0 until setStartTime runs; read through getWw1.
	 */
	private long startTime = 0;
	/**
	 * 操作系统名称
	 */
	private String osName = null;

	/**
	 * 操作系统版本
	 */
	private String osVersion = null;

	/**
	 * 操作系统位数
	 */
	private String osArch = null;
	/**
	 * CPU核心数量
	 */
	private int processCount = 1;

	/**
	 * 总物理内存
	 */
	private Long totalPhysicalMemorySize = 0L;

	/**
	 * 可用物理内存
	 */
	private Long freePhysicalMemorySize = 0L;

	/**
	 * swap交换总容量
	 */
	private Long totalSwapSpaceSize = 0L;

	/**
	 * swap交换可用容量
	 */
	private Long freeSwapSpaceSize = 0L;

	/**
	 * 虚拟机名称
	 */
	private String jvmName = null;

	/**
	 * 虚拟机版本信息
	 */
	private String jvmVersion = null;

	/**
	 * JAVA版本
	 */
	private String javaVersion = null;

	/**
	 * JVM 信息
	 */
	private String jvmInfo = null;

	/**
	 * 虚拟机实现者
	 */
	private String jvmVender = null;

	/**
	 * 数据模型32B,64B
	 */
	private String dataModel = null;

	/**
	 * 虚拟机启动参数
	 */
	private String vmOption = null;

	/**
	 * 内存启动初始大小
	 */
	private List<Map<String, String>> memInit = null;

	/**
	 * 数据库信息
	 */
	private List<Map<String, String>> dbInfo = null;

	/**
	 * 数据库版本
	 */
	private String dbVersion = "";

	/**
	 * 虚拟机最大内存
	 */
	private long runtimeMaxMoery = 0L;

	/**
	 * 虚拟机总内存
	 */
	private long runtimeTotalMoery = 0L;

	/**
	 * 虚拟机可用内存空间
	 */
	private long runtimeFreeMoery = 0L;
	/**
	 * 虚拟机最大线程数量
	 */
	private List<KeyValue> maxThreads;

	/**
	 * This and the next three counts stay "" until their setters run; they are read through
	 * getWw8, getWw9, getWw10 and getWw11 in that order.
	 */
	private String maxLoginUserCount = "";

	private String maxRegUserCount = "";

	private String maxLoginM1UserCount = "";

	private String maxRegM1UserCount = "";
	
	/**
	 * OID编号
	 */
	private static String oid = null;

	/**
	 * 客户的名称
	 */
	private String customerName = "-1";
	
	/**
	 * Stays "-1" until setClusterNumber runs; read through getSs13.
	 */
	private String clusterNumber = "-1";
	
	public String getSs13() {
		return clusterNumber;
	}

	public void setClusterNumber(String clusterNumber) {
		this.clusterNumber = clusterNumber;
	}

	/**
	 * 获取当前服务器时间
	 * @return
	 */
	public String getCt(){
		// A new timestamp is formatted on each call; nothing is stored.
		return Datetimes.formatDatetime(new Date());
	}
	
	public List<Map<String, String>> getDd_1() {
		return dbInfo;
	}

	public void setDbInfo(List<Map<String, String>> dbInfo) {
		this.dbInfo = dbInfo;
	}

	/**
	 * Looks up the account name on every call and stores it; if the lookup throws
	 * BusinessException the error is logged and the previous value is returned, "-1" if never set.
	 */
	public String getCc2() {
		try {
			OrgManagerDirect orgManager = (OrgManagerDirect)AppContext.getBean("orgManagerDirect");
			String customerNameGet=orgManager.getAccountName();
			this.customerName=customerNameGet;
		} catch (BusinessException e) {
			log.error("获取客户的名称时出错了!");
		}
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	/**
	 * Stored memInit list; written by setMemInit.
	 */
	public List<Map<String, String>> getJj_1() {
		return memInit;
	}

	public void setMemInit(List<Map<String, String>> memInit) {
		this.memInit = memInit;
	}

	public String getSs10() {
		return SystemEnvironment.getDogNo();
	}

	/**
	 * Same config lookup and UUID fallback as Mailer.getOid, but cached in this class's own static
	 * field; both read and write the same "sensor_conf"/"customer_uuid" item.
	 */
	public String getCc1() {
		if (oid == null) {
			ConfigManager confm = (ConfigManager) AppContext.getBean("configManager");
			oid = confm.getConfigValue("sensor_conf", "customer_uuid");
			if (oid == null) {
				oid = UUIDGenerator.getUUID();
				confm.addConfigItem("sensor_conf", "customer_uuid", oid);
			}
		}

		return oid;
	}

	/**
	 * dbVersion starts as "" rather than null; written by setDbVersion.
	 */
	public String getDd6() {
		return dbVersion;
	}

	public void setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}

	public String getTt5() {
		return appServerInfo;
	}

	public void setAppServerInfo(String appServerInfo) {
		this.appServerInfo = appServerInfo;
	}

	public String getWw8() {
		return maxLoginUserCount;
	}

	public void setMaxLoginUserCount(String maxLoginUserCount) {
		this.maxLoginUserCount = maxLoginUserCount;
	}

	public String getWw9() {
		return maxRegUserCount;
	}

	public void setMaxRegUserCount(String maxRegUserCount) {
		this.maxRegUserCount = maxRegUserCount;
	}

	public String getWw10() {
		return maxLoginM1UserCount;
	}

	public void setMaxLoginM1UserCount(String maxLoginM1UserCount) {
		this.maxLoginM1UserCount = maxLoginM1UserCount;
	}

	public String getWw11() {
		return maxRegM1UserCount;
	}
	
	/**
	 * 获取产品线
	 * 
	 * @return
	 */
	public String getWw12() {
		return SystemEnvironment.getProductLine();
	}
	
	public String getWw13(){
		return SystemEnvironment.getProductBuildVersion();
	}
	
	/**
	 * 获取当前Build的编译时间
	 * 
	 * @return
	 */
	public String getWw14() {
		// Returns "-" when no build date is known, otherwise the date's toString text.
		if (SystemEnvironment.getProductBuildDate() == null) {
			return "-";
		}
		return SystemEnvironment.getProductBuildDate().toString();
	}

	/**
	 * 获取所有的插件信息
	 * 
	 * @return
	 */
	public Collection<String> getWw24() {
		return SystemEnvironment.getPluginIds();
	}

	public void setMaxRegM1UserCount(String maxRegM1UserCount) {
		this.maxRegM1UserCount = maxRegM1UserCount;
	}

	/**
	 * 获取虚拟机启动时间
	 * 
	 * @return
	 */
	public long getWw1() {
		return startTime;
	}

	public String getSs11() {

		try {
			// Returns "unknow" when the local host name cannot be resolved.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return "unknow";
		}
	}

	/**
	 * Builds the MAC address of the interface bound to the local host address as lowercase hex
	 * pairs joined by "-"; "unknow" comes back when the host or interface cannot be found or a
	 * lookup throws, and "" when the interface reports no hardware address.
	 */
	public String getSs12() {
		try {
			InetAddress localHost = InetAddress.getLocalHost();

			if (localHost == null) {
				return "unknow";
			}
			NetworkInterface inetAddress = NetworkInterface.getByInetAddress(localHost);
			if (inetAddress == null) {
				return "unknow";
			}
			byte[] mac = inetAddress.getHardwareAddress();
			StringBuffer sb = new StringBuffer("");
			if (mac != null) {
				for (int i = 0; i < mac.length; i++) {
					if (i != 0) {
						sb.append("-");
					}
					// Masking with 0xff turns a negative byte into 0..255: byte -1 gives "ff"
					// instead of "ffffffff".
					int temp = mac[i] & 0xff;
					String str = Integer.toHexString(temp);
					// Single-digit values are padded, so byte 10 gives "0a" and a full address
					// reads like "0a-1b-...".
					if (str.length() == 1) {
						sb.append("0" + str);
					} else {
						sb.append(str);
					}
				}
			}
			return sb.toString();
		} catch (UnknownHostException | SocketException e) {
			return "unknow";

		}
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getJj6() {
		return vmOption;
	}

	public void setVmOption(String vmOption) {
		this.vmOption = vmOption;
	}

	/**
	 * Stored maxThreads list of KeyValue; written by setMaxThreads.
	 */
	public List<KeyValue> getTt_1() {
		return maxThreads;
	}

	public void setMaxThreads(List<KeyValue> maxThreads4h) {
		this.maxThreads = maxThreads4h;
	}

	public String getJj1() {
		return jvmVersion;
	}

	public void setJvmVersion(String jvmVersion) {
		this.jvmVersion = jvmVersion;
	}

	public String getJj20() {
		return javaVersion;
	}

	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}

	/**
	 * Returns jvmInfo, a separate field from jvmName, which getJj19 returns.
	 */
	public String getJi() {
		return jvmInfo;
	}

	public void setJvmInfo(String jvmInfo) {
		this.jvmInfo = jvmInfo;
	}

	public String getJj2() {
		return jvmVender;
	}

	public void setJvmVender(String jvmVender) {
		this.jvmVender = jvmVender;
	}

	public String getJj3() {
		return dataModel;
	}

	public void setDataModel(String dataModel) {
		this.dataModel = dataModel;
	}

	public long getJj5() {
		return runtimeMaxMoery;
	}

	public void setRuntimeMaxMoery(long runtimeMaxMoery) {
		this.runtimeMaxMoery = runtimeMaxMoery;
	}

	public long getJj4() {
		return runtimeTotalMoery;
	}

	public void setRuntimeTotalMoery(long runtimeTotalMoery) {
		this.runtimeTotalMoery = runtimeTotalMoery;
	}

	/**
	 * This and the memory getters below map as: getRfm runtimeFreeMoery, getSs8
	 * totalPhysicalMemorySize, getFpm freePhysicalMemorySize, getSs9 totalSwapSpaceSize, getFs
	 * freeSwapSpaceSize.
	 */
	public long getRfm() {
		return runtimeFreeMoery;
	}

	public void setRuntimeFreeMoery(long runtimeFreeMoery) {
		this.runtimeFreeMoery = runtimeFreeMoery;
	}

	public Long getSs8() {
		return totalPhysicalMemorySize;
	}

	public void setTotalPhysicalMemorySize(Long totalPhysicalMemorySize) {
		this.totalPhysicalMemorySize = totalPhysicalMemorySize;
	}

	public Long getFpm() {
		return freePhysicalMemorySize;
	}

	public void setFreePhysicalMemorySize(Long freePhysicalMemorySize) {
		this.freePhysicalMemorySize = freePhysicalMemorySize;
	}

	public Long getSs9() {
		return totalSwapSpaceSize;
	}

	public void setTotalSwapSpaceSize(Long totalSwapSpaceSize) {
		this.totalSwapSpaceSize = totalSwapSpaceSize;
	}

	public Long getFs() {
		return freeSwapSpaceSize;
	}

	public void setFreeSwapSpaceSize(Long freeSwapSpaceSize) {
		this.freeSwapSpaceSize = freeSwapSpaceSize;
	}

	/**
	 * OS values map as: getSs5 osVersion, getSs6 osArch, getSs7 processCount (1 until set), getSs4
	 * osName.
	 */
	public String getSs5() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getSs6() {
		return osArch;
	}

	public void setOsArch(String osArch) {
		this.osArch = osArch;
	}

	public int getSs7() {
		return processCount;
	}

	public void setProcessCount(int processCount) {
		this.processCount = processCount;
	}

	public String getSs4() {
		return osName;
	}

	public void setOsName(String osInfo) {
		this.osName = osInfo;
	}

	public String getJj19() {
		return jvmName;
	}

	/**
	 * The parameter is named jvmInfo but the value goes to jvmName, not to the jvmInfo field.
	 */
	public void setJvmName(String jvmInfo) {
		this.jvmName = jvmInfo;
	}

}
