/*
 * Holds the cluster settings, read once from cluster.properties into a single lazily created
 * instance. The file sits three directories above the application folder, under base/conf. If the
 * file is missing or unreadable, the properties stay empty, so both flags are false and the
 * strings are null. On a main node, the main host and port are copied from the local address and
 * cluster.port, with system-property fallbacks. If clustering is enabled but the name or host
 * index is empty, a banner is printed and the JVM exits after five seconds.
 */
package com.rentedex.ctp.cluster;

import com.rentedex.ctp.common.SystemEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClusterConfigBean {
	private static final Log log = LogFactory.getLog("com.rentedex.ctp.ClusterConfigBean");
	private static ClusterConfigBean bean;
	
	private boolean clusterEnabled;
	private boolean clusterMain;
	private String clusterName;
	private String clusterHostIndex;
	private String hosts;
	private String localhost;
	
	private String clusterMainHost;
	
	private String clusterMainHostPort;
	
	private ClusterConfigBean(){
		
	}
	
	/**
	 * init runs only on the first call, and every later call returns that same object.
	 */
	public static ClusterConfigBean getInstance(){
		if(bean == null){
			bean = new ClusterConfigBean();
			bean.init();
		}
		return bean;
	}
	
	private void init(){
		String separator = File.separator;
		String parentDir = ".." + separator;
		// If the application folder is /a/b/c/d, the path is
		// /a/b/c/d/../../../base/conf/cluster.properties, which resolves to
		// /a/base/conf/cluster.properties.
		String clusterFilepath = 
								SystemEnvironment.getApplicationFolder() + separator 
								+ parentDir + parentDir + parentDir
								
								+ "base" + separator
								+ "conf" + separator
								+ "cluster.properties" 
								;
		File f = new File(clusterFilepath);
		Properties clusterProps = new Properties();
		
		// An absent file leaves clusterProps empty, and a load failure is only logged, so the
		// field assignments below still run on whatever was loaded.
		if(f.exists()){
			InputStream in = null;
			try {
				in = new FileInputStream(f);
				clusterProps.load(in);
			} catch (Exception e) {
				log.error("加载集群配置文件[" + clusterFilepath + "]异常", e);
			} finally {
				if(in != null){
					try {
						in.close();
					} catch (Exception e2) {
					}
				}
			}
		}
		
		// Boolean.parseBoolean gives false for null or for any value other than "true" in any
		// letter case, so a missing key means disabled or not main.
		this.clusterEnabled = Boolean.parseBoolean((String)clusterProps.get("cluster.enabled"));
		this.clusterMain = Boolean.parseBoolean((String)clusterProps.get("cluster.main"));
		this.clusterName = (String)clusterProps.get("cluster.name");
		this.clusterHostIndex = (String)clusterProps.get("cluster.host.index");
		
		this.hosts = (String)clusterProps.get("cluster.hosts");
		this.localhost = (String)clusterProps.get("cluster.localhost");
		// The jgroups.bind_addr system property is used only when the key is absent from the file.
		if(this.localhost==null)
		   this.localhost = System.getProperty("jgroups.bind_addr");
		
		if(clusterMain)
		{
			// The main host and port are filled only on the main node and stay null on every other
			// node.
			setClusterMainHost(this.localhost);
			
			String port = (String)clusterProps.get("cluster.port");
			// As with localhost, the system property is consulted only when the file has no
			// cluster.port key.
			if(port == null)
			 port = System.getProperty("cluster.port");
			
			setClusterMainHostPort(port);
		}
		
		if(clusterEnabled){
			// An empty name or host index with clustering on is fatal: the banner is printed, the
			// thread waits five seconds, then the process exits with status -1.
			if(clusterName == null || "".equals(clusterName) || clusterHostIndex == null || "".equals(clusterHostIndex)){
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
			}
			log.info("加载集群/双机配置文件: " + this.toString());
		}
		else
		{
			log.info("集群/双机未启用");
		}
	}

	public boolean isClusterEnabled() {
		return clusterEnabled;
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
	public String toString(){
		// Produces a string such as "name, 主, 1", which is used in the startup log and the failure
		// banner.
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
	
}
