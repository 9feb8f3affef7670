/*
 * Loads cluster settings once, on first use, from cluster.properties in the base folder, with some
 * values falling back to JVM system properties or server-specific defaults. getInstance builds the
 * single instance and runs init, which parses the file, fills the fields, validates the settings
 * and, when clustering is on, creates and starts a NodeManager for this node's host index. The
 * liveness, start-time and URL queries all go through that NodeManager and give empty answers when
 * clustering is off. The remaining methods are plain accessors for the loaded values.
 */
package com.rentedex.ctp.cluster;

import com.rentedex.ctp.common.SystemEnvironment;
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

/**
 * 集群/双机配置，从base/conf/cluster.properties加载
 */
public class ClusterConfigBean {

    private static final Log log = CtpLogFactory.getLog("com.rentedex.ctp.ClusterConfigBean");
    //单例模式
    private static ClusterConfigBean bean;
 
    //是否启用集群，即是否进行了集群/双机配置
    private boolean clusterEnabled;
    
    //节点是否是主机
    private boolean clusterMain;
    
    //所属集群名称
    private String clusterName;
    
    //在集群中的索引号
    private String clusterHostIndex;
       
    //所有节点的IP信息
    private String hosts;
    
    //当前主机IP信息
    private String localhost;
    
    /**
     * Set by init to this node's localhost only when cluster.main is true; on other nodes it stays
     * null unless setClusterMainHost is called.
     */
    private String clusterMainHost;
    
    //Geode的端口配置
    private int geodeLocatorPort=9009;
    private int geodeServerPort=9010;
    private String memeberPortRange="9011-9013";
    private boolean geodeLocatorOn=true;
    
    //默认tomcat是80端口，weblogic是7003端口，websphere是9080端口
    private String clusterMainHostPort;

    //是否启用Geode
    private boolean geodeEnabled=false;
    
    /**
     * Created only when clustering is enabled; while it is null, isAlive returns false and
     * getStartTime returns null.
     */
    private NodeManager nodeManager=null;
    
    //返回集群中活动节点的URL
    public Collection<URL> getClusterUrls() throws Exception {
        List<URL> urls = new ArrayList<URL>();
        // A null or empty cluster.hosts gives an empty list.
        if (Strings.isNotEmpty(hosts)) {
            String[] arr = hosts.split(",");
            for (String ip : arr) {
                String index = ip.substring(ip.lastIndexOf('.') + 1);
                if (this.isAlive(index)) {
                    NodeInfo nodeInfo = nodeManager.getNodeInfo(index);
                    if(nodeInfo != null) {
                        // The port comes from the node's NodeInfo, not from clusterMainHostPort; a
                        // non-numeric port throws NumberFormatException out of this method.
                        urls.add(new URL("http", ip, Integer.parseInt(nodeInfo.getPort()), ""));
                    }
                }
            }
        }
        return urls;
    }

    private ClusterConfigBean() {};

    public static ClusterConfigBean getInstance(){
        // The first call creates the instance and runs init; later calls return that same object
        // without reloading the file.
        if (bean == null) {
            bean = new ClusterConfigBean();
            bean.init();
        }
        return bean;
    }
    
    public boolean isAlive(String node) {
        if(nodeManager == null) {
            return false;
        }
        return nodeManager.isAlive(node);
    }
    
    public Long getStartTime(String node) {
        if(nodeManager == null) {
            return null;
        }
        return nodeManager.getStartTime(node);
    }

    
    private void init(){
        String separator=File.separator;
        // The file sits in the base folder, at <base>/conf/cluster.properties (the base folder
        // is <app>/../../../base unless ctp.base.folder names another). If it is missing or
        // unreadable, every key below is absent.
        String clusterFilepath=SystemEnvironment.getBaseFolder()+separator+"conf"+separator+"cluster.properties";
        File clusterFile = new File(clusterFilepath);
        Properties clusterProps = new Properties();
        if(clusterFile.exists()){
            InputStream in = null;

            try {
                in = new FileInputStream(clusterFile);
                clusterProps.load(in);
            } catch (Exception e) {
                log.error("加载集群配置文件["+clusterFilepath+"]异常",e);
            }finally{
                if(in!=null){
                    try{
                        in.close();
                    }catch(Exception e){
                    }
                }
            }
        }

        // Boolean.parseBoolean gives false for a missing key, so clustering and main role are off
        // unless the value is "true", in any letter case.
        clusterEnabled = Boolean.parseBoolean((String) clusterProps.get("cluster.enabled"));
        clusterMain = Boolean.parseBoolean((String) clusterProps.get("cluster.main"));
        clusterName = (String) clusterProps.get("cluster.name");
        // Defaults to "" rather than null, so a missing index is caught by the validation below.
        clusterHostIndex = clusterProps.getProperty("cluster.host.index","");
        hosts = (String) clusterProps.get("cluster.hosts");
        localhost = (String) clusterProps.get("cluster.localhost");
        if(this.localhost==null){
        	this.localhost=System.getProperty("jgroups.bind_addr");
        }
        // The port is looked up in the file, then in the cluster.port system property, then taken
        // from the server type; an empty value in the file is not null, so it skips the system
        // property and falls to the server default.
        String mainPort=(String)clusterProps.get("cluster.port");
        if(mainPort==null){
        	mainPort=System.getProperty("cluster.port");
        }
        if(Strings.isEmpty(mainPort)){
        	if(ServerDetector.isWebLogic()){
        		mainPort="7003";
        	}else if(ServerDetector.isWebSphere()){
        		mainPort="9080";
        	}else{
        		mainPort="80";
        	}
        }
        this.setClusterMainHostPort(mainPort);
        //从cluster.properties加载Geode端口配置
        String locatorPort=(String)clusterProps.get("cluster.geode.locator.port");
        // A value that is not a number is logged and the default locator port 9009 is kept; the
        // server port below behaves the same way with 9010.
        if(!Strings.isEmpty(locatorPort)){
            try{
                this.setGeodeLocatorPort(Integer.parseInt(locatorPort));
            }catch(Exception e){
                log.error("从cluster.properties文件中加载clusterGeodePort出错！", e);
            }
        }
        
        String serverPort=clusterProps.getProperty("cluster.geode.server.port");
        if(!Strings.isEmpty(serverPort)){
            try{
                this.setGeodeServerPort(Integer.parseInt(serverPort));
            }catch(Exception e){
                log.error("从cluster.properties文件中加载clusterGeodePort出错！", e);
            }
        }
        // The range text is stored as given, without checking its format.
        String memberPortRange=clusterProps.getProperty("cluster.geode.member.port.range");
        if(!Strings.isEmpty(memberPortRange)){
            try{
                this.setMemeberPortRange(memberPortRange);
            }catch(Exception e){
                log.error("从cluster.properties文件中加载memberPortRange出错！", e);
            }
        }
        
        // The locator can only be turned off by the system property, and only by the exact value
        // "off".
        String locatorOn= System.getProperty("cluster.geode.locator.on");
        if("off".equals(locatorOn)){
            this.geodeLocatorOn=false;
        }

        if(clusterMain){
            this.setClusterMainHost(localhost);
        }


        //校验集群
        if(clusterEnabled){
            // A missing name or host index ends the process: the banner is printed, the thread
            // waits five seconds, then System.exit(-1) runs, so nothing after init executes.
            if(clusterName==null || "".equals(clusterName)
                    || clusterHostIndex==null || "".equals(clusterHostIndex)){
                System.out.println("**************************************************************************");
                System.out.println("");
                System.out.println("Exception,Error ： 启动集群/双机失败, 请在应用配置器中配置相关参数: "+toString());
                System.out.println("");
                System.out.println("**************************************************************************");
                try {
					Thread.sleep(5000);
				} catch (Throwable e) {
				}
                System.exit(-1);
            }else{
                log.info("加载集群/双机配置文件: "+toString());
            }
            // The Java version test compares strings: "1.8.0_201" passes and "1.7.0_80" fails,
            // while "11.0.2" also passes because '1' sorts after '.'. Setting
            // cluster.geode.disable to "true" turns Geode off.
            geodeEnabled=clusterEnabled&&!"true".equals(System.getProperty("cluster.geode.disable"))&&(System.getProperty("java.version").compareTo("1.8")>=0);
            // The node manager is started with this node's index, which is the same kind of key
            // getClusterUrls derives from each host's last address segment.
            nodeManager = new NodeManager();
            nodeManager.init(clusterHostIndex);
        }else{
        	log.info("集群/双机未启用");
        }
    }

    public boolean isClusterEnabled() {
        return clusterEnabled;
    }

    public boolean isGeodeEnabled(){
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
    
    /**
     * Produces text such as "ctp, 主, 12": name, main (主) or backup (从) role, then index; init's
     * error banner and startup log use it.
     */
    public String toString() {
        return clusterName+", "+(clusterMain?"主":"从")+", "+clusterHostIndex;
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

    public  void setGeodeLocatorPort(int port){
        this.geodeLocatorPort = port;
    }
    
    public  int getGeodeLocatorPort(){
        return geodeLocatorPort;
    }
    
    public  void setGeodeServerPort(int port){
        this.geodeServerPort = port;
    }

    public String getMemeberPortRange() {
        return memeberPortRange;
    }

    public void setMemeberPortRange(String memeberPortRange) {
        this.memeberPortRange = memeberPortRange;
    }

    public  int getGeodeServerPort(){
        return geodeServerPort;
    }
    
    /**
     * Stays true unless the cluster.geode.locator.on system property was "off" when init ran.
     */
    public boolean isGeodeLocatorOn(){
      return this.geodeLocatorOn;  
    }
}
