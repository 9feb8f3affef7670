/*
 * Lazily created singleton holding the cluster settings, read once from
 * base/conf/cluster.properties three folders above the application folder, with system-property
 * fallbacks and built-in defaults. init fills the fields and the static CURR_NODE_INDEX. When the
 * cluster is enabled, init either stops the JVM over a missing name or host index, or works out
 * geodeEnabled and creates a NodeManager. isAlive, getStartTime and getClusterUrls delegate to
 * that NodeManager and return false, null or an empty list when there is none, as when the cluster
 * is disabled.
 */
package com.rentedex.ctp.cluster;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.ServerDetector;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;

public class ClusterConfigBean {
	private static final Log log = CtpLogFactory.getLog("com.rentedex.ctp." + ClusterConfigBean.class.getSimpleName());

	private static ClusterConfigBean bean;

	private boolean clusterEnabled;
	private boolean clusterMain;
	private String clusterName;
	private String clusterHostIndex;
	private String hosts;
	private String localhost;
	private String clusterMainHost;
	private int geodeLocatorPort = 9009; // locator端口号
	private int geodeServerPort = 9010;  // server端口号
	private String memeberPortRange = "9011-9013";
	private boolean geodeLocatorOn = true;

	private String clusterMainHostPort;
	
	private boolean geodeEnabled = false;
	
	private NodeManager nodeManager = null;
	
	/**
	 * Null until getInstance first runs init; after that it holds cluster.host.index, or "" when
	 * that key is absent.
	 */
	public static String CURR_NODE_INDEX = null;//当前集群节点index
	
	public Collection<URL> getClusterUrls() throws Exception{
		List<URL> urls = new ArrayList<URL>();
		if(Strings.isNotEmpty(hosts)){
			String[] arr = hosts.split(",");
			for (String ip : arr) {
				String index = ip.substring(ip.lastIndexOf('.') + 1);
				if(this.isAlive(index)){
					NodeInfo nodeInfo = nodeManager.getNodeInfo(index);
					if(nodeInfo != null)
						urls.add(new URL("http", ip, Integer.parseInt(nodeInfo.getPort()), ""));
				}
				
			}
		}
		return urls;
	}

	private ClusterConfigBean() {

	}

	/**
	 * 获取ClusterConfigBean的一个实例.
	 */
	public static ClusterConfigBean getInstance() {
		// init runs only on the call that creates the instance; later calls return the stored
		// bean.
		if (bean == null) {
			bean = new ClusterConfigBean();
			bean.init();
		}
		return bean;
	}
	
	/**
	 * 判断节点node是否存活.
	 */
	public boolean isAlive(String node){
		if(nodeManager == null)
			return false;
		return nodeManager.isAlive(node);
	}
	
	/**
	 * 获取节点node的启动时间
	 */
	public Long getStartTime(String node){
		if(nodeManager == null)
			return null;
		return nodeManager.getStartTime(node);
	}

	private void init() {
		String separator = File.separator;
		String parent = ".." + separator;
		
		// The path is applicationFolder/../../../base/conf/cluster.properties. If the file is
		// absent or fails to load, clusterProps stays empty or partly filled, and every setting
		// below falls back.
		String clusterFilepath = SystemEnvironment.getApplicationFolder() + separator + parent + parent + parent + "base" + separator + "conf" + separator + "cluster.properties";
		CtpLocalFile clusterFile = new CtpLocalFile(clusterFilepath);
		log.info("clusterFilepath:" + clusterFilepath);
		Properties clusterProps = new Properties();
		if (clusterFile.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(clusterFile);
				clusterProps.load(in);
			} catch (Exception e) {
				log.error("加载集群配置文件[" + clusterFilepath + "]异常", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}

		// Boolean.parseBoolean yields false for a missing key or any text other than "true" in any
		// letter case, so an empty file means cluster disabled and not main.
		clusterEnabled = Boolean.parseBoolean((String) clusterProps.get("cluster.enabled"));
		clusterMain = Boolean.parseBoolean((String) clusterProps.get("cluster.main"));
		clusterName = (String) clusterProps.get("cluster.name");
		// The "" default means clusterHostIndex is never null, but an empty value still fails the
		// enabled-cluster check below.
		clusterHostIndex = clusterProps.getProperty("cluster.host.index", "");
		ClusterConfigBean.CURR_NODE_INDEX = clusterHostIndex;//设置当前节点index
		hosts = (String) clusterProps.get("cluster.hosts");
		localhost = (String) clusterProps.get("cluster.localhost");
		// The bind address comes from the file first, then from the jgroups.bind_addr system
		// property.
		if (this.localhost == null) {
			localhost = System.getProperty("jgroups.bind_addr");
		}

		// The port is chosen from the file, then the cluster.port system property, then a
		// container default. A value of "" in the file skips the system property but still reaches
		// the defaults of 7003 on WebLogic, 9080 on WebSphere and 80 otherwise.
		String mainHostPort = (String) clusterProps.get("cluster.port");
		if (mainHostPort == null) {
			mainHostPort = System.getProperty("cluster.port");
		}
		if (Strings.isEmpty(mainHostPort)) {
			if (ServerDetector.isWebLogic())
				mainHostPort = "7003";
			else if (ServerDetector.isWebSphere())
				mainHostPort = "9080";
			else
				mainHostPort = "80";
		}
		setClusterMainHostPort(mainHostPort);

		String locatorPort = (String) clusterProps.get("cluster.geode.locator.port");
		// A non-numeric value is logged and the default 9009 stays; the server port below keeps
		// 9010 the same way.
		if (!Strings.isEmpty(locatorPort)) {
			try {
				setGeodeLocatorPort(Integer.parseInt(locatorPort));
			} catch (Exception e) {
				log.error("从cluster.properties文件中加载clusterGeodePort出错！", e);
			}
		}

		String serverPort = clusterProps.getProperty("cluster.geode.server.port");
		if (!Strings.isEmpty(serverPort)) {
			try {
				setGeodeServerPort(Integer.parseInt(serverPort));
			} catch (Exception e) {
				log.error("从cluster.properties文件中加载clusterGeodePort出错！", e);
			}
		}

		// The range string is stored as given, with no parsing, replacing the default "9011-9013".
		String memberPortRange = clusterProps.getProperty("cluster.geode.member.port.range");
		if (!Strings.isEmpty(memberPortRange)) {
			try {
				setMemeberPortRange(memberPortRange);
			} catch (Exception e) {
				log.error("从cluster.properties文件中加载memberPortRange出错！", e);
			}
		}

		// Only the exact system property value "off" disables the locator; it is on otherwise.
		if ("off".equals(System.getProperty("cluster.geode.locator.on"))) {
			geodeLocatorOn = false;
		}

		// Only the main node records its own localhost as the main host; on other nodes
		// clusterMainHost stays null.
		if (clusterMain) {
			setClusterMainHost(localhost);
		}

		if (clusterEnabled) {
			// An enabled cluster without a name or host index prints a banner, waits five seconds
			// and ends the JVM with status -1.
			if (clusterName == null || "".equals(clusterName) || clusterHostIndex == null || "".equals(clusterHostIndex)) {
				System.out.println("**************************************************************************");
				System.out.println("");
				System.out.println("Exception,Error ： 启动集群/双机失败, 请在应用配置器中配置相关参数: " + this.toString());
				System.out.println("");
				System.out.println("**************************************************************************");
				try {
					Thread.sleep(5000);
				} catch (Throwable e) {
				}
				System.exit(-1);
			} else {
				log.info("加载集群/双机配置文件: " + this.toString());
				// All three conditions must hold. The version test is a plain string comparison,
				// so "1.8.0_292" passes and "1.7.0" fails.
				geodeEnabled = clusterEnabled && !"true".equals(System.getProperty("cluster.geode.disable"))
						&& System.getProperty("java.version").compareTo("1.8") >= 0;
			}
			
			//初始化节点管理器
			log.info("开始执行节点初始化操作");
			// A NodeManager exists only on this path, so with the cluster disabled the liveness
			// and URL methods fall back to their empty results.
			nodeManager = new NodeManager();
			nodeManager.init(clusterHostIndex);
			NodeManager.currNodeIndex = clusterHostIndex;//保存当前节点id
		} else {
			log.info("集群/双机未启用");
		}
		
		
	}

	public boolean isClusterEnabled() {
		return clusterEnabled;
	}

	public boolean isGeodeEnabled() {
		return geodeEnabled;
	}

	public boolean isClusterMain() {
		return clusterMain;
	}

	public String getClusterName() {
		return clusterName;
	}

	public String getClusterHostIndex() {
		return clusterHostIndex;
	}

	@Override
	public String toString() {
		// Produces "name, 主 or 从, index", as used in the startup log and in the failure banner.
		return clusterName + ", " + (clusterMain ? "主" : "从") + ", " + clusterHostIndex;
	}

	public String getHosts() {
		return hosts;
	}

	public String getLocalhost() {
		return localhost;
	}

	public String getClusterMainHost() {
		return clusterMainHost;
	}

	public void setClusterMainHost(String clusterMainHost) {
		this.clusterMainHost = clusterMainHost;
	}

	public String getClusterMainHostPort() {
		return clusterMainHostPort;
	}

	public void setClusterMainHostPort(String clusterMainHostPort) {
		this.clusterMainHostPort = clusterMainHostPort;
	}

	public void setGeodeLocatorPort(int port) {
		this.geodeLocatorPort = port;
	}

	public int getGeodeLocatorPort() {
		return geodeLocatorPort;
	}

	public void setGeodeServerPort(int port) {
		this.geodeServerPort = port;
	}

	public String getMemeberPortRange() {
		return memeberPortRange;
	}

	public void setMemeberPortRange(String memeberPortRange) {
		this.memeberPortRange = memeberPortRange;
	}

	public int getGeodeServerPort() {
		return this.geodeServerPort;
	}

	public boolean isGeodeLocatorOn() {
		return geodeLocatorOn;
	}
	
	/**
	 * Only the flag changes. No NodeManager is created, so isAlive still returns false.
	 */
	public void clusterEnabledForTest(){
		this.clusterEnabled=true;
	}
}
