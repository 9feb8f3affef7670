/*
 * Reports this server's IP address and HTTP port for management use, and gathers statistics on
 * classes that declare collection or map fields. The IP comes from the local host address on
 * Windows and from a scan of network interfaces otherwise. The port is looked up lazily and cached
 * in a static field, probing in turn a server.xml two directories above WEB-INF, a JMX
 * web-container bean, a port file under a domain home, and finally a runtime MBean found through
 * JNDI. analyseFieldsForCache fills a map keyed by code-source location, and printAllClassesInfo
 * then logs that map.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.file.model.CtpLocalFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>Title       : 获得系统属性，主要用于管理平台，一些系统级属性值获得</p>
 */
public class SystemUtil {

	private static final Log logger = CtpLogFactory.getLog(SystemUtil.class);
	/**
	 * Cached port shared by all callers; while it is empty, getSelfPort repeats the whole lookup
	 * on each call.
	 */
	private static String port = "";

    /**
     * 使用缓存的类集合的打印输出
     */
    private static final Log loggerStatistics = CtpLogFactory.getLog("com.rentedex.statistics");

    /**
     * 获取服务器地址
     * @return  IP
     */
    public static String getServiceIp() {
        String ip = null;
        try{
            // Any exception is logged and null is returned, so callers must handle null; the
            // non-Windows path can also return "" when no address qualifies.
            ip = getSelfIP();
        }catch (Exception e) {
            logger.error("获取ip失败", e);
        }
        return ip;
    }
    /**
     * 获取服务器端口号
     * @return 端口号
     */
    public static int getServicePort() {
    	int port = -1;
		try {
			// A failed lookup or a non-numeric port leaves -1; for example, an empty cached port
			// makes parseInt throw, and -1 is returned.
			port = Integer.parseInt(getSelfPort());
		} catch (Exception e) {
			logger.error("获取端口失败", e);
		}
		return port;
	}
	/**
	 * 判断是否为Windows操作系统
	 * @return true if windows
	 */
    private static boolean isWindowsOS(){
		boolean isWindowsOS = false;
		String osName = System.getProperty("os.name");
		// Case-insensitive substring match, so any os.name containing "windows" in any case
		// counts.
		if(osName.toLowerCase().indexOf("windows")>-1){
			isWindowsOS = true;
		}
		return isWindowsOS;
    }
	/**
	 * 获取本机IP
	 * if Windows then getWindowsLocalIp
	 * if Linux   then getLinuxLocalIp
	 * 
	 * @return IP
	 * @throws Exception 
	 */
	private static String getSelfIP() throws Exception{
		if(isWindowsOS()){
			return getWindowsLocalIp();
		} else{
			return getLinuxLocalIp();
		}
	}
	/**
	 * 获取本机Windows IP 
	 * @return IP
	 * @throws Exception 
	 */
	private static String getWindowsLocalIp() throws Exception{
		return InetAddress.getLocalHost().getHostAddress();
	}
	/**
	 * 获取本机Linux IP 
	 * @return IP
	 * @throws Exception 
	 */
	private static String getLinuxLocalIp() throws Exception {
	    String ip = "";
	    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	    	NetworkInterface intf = en.nextElement();
	        String name = intf.getName();
	        // Interfaces whose names contain "docker" or "lo" are skipped; both are substring
	        // tests, not exact name matches.
	        if (!name.contains("docker") && !name.contains("lo")) {
	    	    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	    	    	InetAddress inetAddress = enumIpAddr.nextElement();
	    	        if (!inetAddress.isLoopbackAddress()) {
	    	        	String ipaddress = inetAddress.getHostAddress().toString();
	    	            // Addresses containing "::", "0:0:" or "fe80" are rejected, which drops
	    	            // most IPv6 forms; because ip is overwritten on each match, the last
	    	            // qualifying address across all interfaces is returned.
	    	            if (!ipaddress.contains("::") && !ipaddress.contains("0:0:") && !ipaddress.contains("fe80")) {
	    	                ip = ipaddress;
	    	            }
	    	        }
	    	    }
	        }
	    }
	    return ip;
	}


	/**
	 * 获取集群中本机所运行的node端口信息
	 * @return
	 * @throws Exception
	 */
	private static String getSelfPort() throws Exception{
		// Lookup runs only while the cached port is empty; once set, later calls return it
		// directly.
		if(Strings.isEmpty(port)){
	        String filePath = getServerXmlPath();
			File file = new File(filePath);
			if(file.exists()){
				DocumentBuilderFactory builder = DocumentBuilderFactory.newInstance(); 
		       	DocumentBuilder db = builder.newDocumentBuilder();
		       	InputStream is = new FileInputStream(file);
		       	Document doc;
		       	try {
		       		doc = db.parse(is);
		       	} finally {
		       		// Closing in finally releases the file handle even when parsing throws.
		       		is.close();
		       	}
		       	Element root = doc.getDocumentElement();
		        NodeList list = root.getElementsByTagName("Connector");
				for(int i = 0;i < list.getLength();i ++){
		            Node node = list.item(i);
		            if (node.hasAttributes()) {
		                NamedNodeMap map = node.getAttributes();
		                Node protocolNode = map.getNamedItem("protocol");
		                // Takes the port of the first Connector whose protocol attribute is
		                // exactly "HTTP/1.1"; if none matches, port stays empty and the next call
		                // repeats the parse.
		                if(protocolNode!=null && protocolNode.getNodeValue().equals("HTTP/1.1")){
		                	port = map.getNamedItem("port").getNodeValue();
		                	break;
		                }
		            } 
		        }
			}else if(isTongweb()){
				// Reads the httpListener attribute from the platform MBean server and takes the
				// port of the listener named "tong-http-listener", reading bean properties by
				// reflection through BeanUtils.
				List httpListenerBeans = (List) getAttribute("config:name=WebContainer,parent=/Tongweb/Server","httpListener");
				if(httpListenerBeans != null && httpListenerBeans.size() >0){
					String httpName  = null;
					for (Object obj: httpListenerBeans) {
						httpName = BeanUtils.getProperty(obj, "name");
						if("tong-http-listener".equals(httpName)){
							port = BeanUtils.getProperty(obj, "port");
							break;
						}
					}
				}
			}else if(Strings.isNotBlank(getWebHome("com.apusic.domain.home"))){
				String apusicHome = getWebHome("com.apusic.domain.home");
				// Loads bin/port.apusic under the domain home as a properties file and uses its
				// "port" key.
				Properties pes = PropertiesUtil.getFromFile(new CtpLocalFile(apusicHome + File.separator + "bin" + File.separator + "port.apusic"));
				port = pes.getProperty("port");
			} else {
				// Reached when no other source applies: resolves an MBean server through JNDI and
				// reads ListenPort from the ServerRuntime bean; any lookup failure propagates as
				// an exception to getServicePort.
				Context ctx = new InitialContext();
		        MBeanServer tMBeanServer = (MBeanServer) ctx.lookup("java:comp/env/jmx/runtime"); 
		        ObjectName tObjectName = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
		        ObjectName serverrt = (ObjectName) tMBeanServer.getAttribute(tObjectName,"ServerRuntime");
				port = String.valueOf(tMBeanServer.getAttribute(serverrt, "ListenPort"));
			}
		}
		return port;
	}
	/**
	 * 获取web安装路径
	 * @return
	 */
	private static String getWebHome(String name) {
		// Checks the JVM system property first and then the environment variable of the same name,
		// returning "" when both are blank.
		String tongwebBase = System.getProperty("com.apusic.domain.home");
		if (Strings.isNotBlank(tongwebBase)) {
			return tongwebBase;
		}

		tongwebBase = System.getenv("com.apusic.domain.home");
		if (Strings.isNotBlank(tongwebBase)) {
			return tongwebBase;
		}

		return "";
	}/**
	 * 判断是否运行在Tongweb中
	 * @return
	 */
	private static boolean isTongweb() {
		// Same order as getWebHome: system property first, then environment variable; either being
		// non-blank means true.
		String tongwebBase = System.getProperty("tongweb.base");
		if (Strings.isNotBlank(tongwebBase)) {
			return true;
		}

		tongwebBase = System.getenv("tongweb.base");
		if (Strings.isNotBlank(tongwebBase)) {
			return true;
		}

		return false;
	}
	private static MBeanServerConnection getMBeanServer() {
		// Uses the JVM's own platform MBean server rather than a remote connection.
		return ManagementFactory.getPlatformMBeanServer();
	}

	private static Object getAttribute(String objectName, String attributeName) throws Exception {
		return getMBeanServer().getAttribute(new ObjectName(objectName), attributeName);
	}
	/**
	 * 获得server.xml文件路径
	 * @return
	 * @throws Exception
	 */
	private static String getServerXmlPath() throws Exception{
		String filePath = "";
        // The path is cut two directories above WEB-INF. For example,
        // "/opt/app/webapps/rentedex/WEB-INF/classes/" gives "/opt/app/" and so
        // "/opt/app/conf/server.xml".
        String classPath = Thread.currentThread().getContextClassLoader().getResource("").getPath();
        // The URL path encodes spaces as %20; decoding them keeps the later File lookup working on
        // paths that contain spaces.
        classPath = classPath.replaceAll("%20", " ");
        // Trace for "/opt/app/webapps/rentedex/WEB-INF/classes/": fromIndex is 24, the first
        // lastIndexOf finds the slash at 16 so endIndex becomes 15, and the second finds the slash
        // at 8, so endIndex becomes 9 and the prefix is "/opt/app/".
        int fromIndex = classPath.indexOf("/WEB-INF")-1;
        int endIndex = classPath.lastIndexOf("/",fromIndex)-1;
        endIndex = classPath.lastIndexOf("/",endIndex)+1;
        filePath = classPath.substring(0, endIndex);
        filePath = filePath+"conf/server.xml";
        return filePath;
	}

	// 不使用缓存的的类
	private static final Pattern cacheStasticsParttern = Pattern.compile(".*\\.[pbv]o\\..*|.*\\.bean\\..*");

    /**
     * Records, for clazz and its qualifying superclasses, the names of declared fields whose type
     * is a Collection or Map, grouped by the path of the class's code-source location.
     */
    public static void analyseFieldsForCache(Map<String, Map<Class, Pair<Integer, List<String>>>> useCacheClasses, Class clazz, final Set<String> ignoreClasses) {
        String className = clazz.getName();
        // Returning here also ends the superclass walk, because recursion happens only at the end
        // of the method.
        if (cacheStasticsParttern.matcher(className).matches()) {
            return;
        }
        int index = className.indexOf("$");
        if (index != -1) {
            // Nested and anonymous classes are checked against ignoreClasses by the name before
            // "$", but are still recorded under their own Class object.
            className  = className.substring(0, index);
        }
        if (ignoreClasses.contains(className)) {
            return;
        }
        Field[] fields = clazz.getDeclaredFields();
        List<String> fieldList = new ArrayList<String>();
        int count = 0;
        String loadPath = null;
        for (Field field : fields) {
            if (Collection.class.isAssignableFrom(field.getType())
                    || Map.class.isAssignableFrom(field.getType())) {
                if (count == 0) {
                    // The location is read once per class, on the first matching field; a class
                    // with no such fields never touches its protection domain.
                    loadPath = clazz.getProtectionDomain().getCodeSource().getLocation().getPath();
                }
                if (className.startsWith("com.rentedex.ctp.util.DBAgent")) {
                }
                fieldList.add(field.getName());
                count ++;
            }
        }
        if (count > 0) {
            // Creates the per-location map on first use; analysing the same class again replaces
            // its earlier pair.
            if (!useCacheClasses.containsKey(loadPath)) {
                useCacheClasses.put(loadPath, new HashMap<Class, Pair<Integer, List<String>>>());
            }
            useCacheClasses.get(loadPath).put(clazz, Pair.of(count, fieldList));
        }
        // Recursion stops at Object and at the first superclass outside com.rentedex.
        if (clazz.getSuperclass() != null
                && clazz.getSuperclass() != Object.class
                && clazz.getSuperclass().getName().startsWith("com.rentedex.")) {
            analyseFieldsForCache(useCacheClasses, clazz.getSuperclass(), ignoreClasses);
        }
    }

    /**
     * Writes one tab-separated line (location, class, field) for every recorded field, at warn
     * level, to the com.rentedex.statistics log.
     */
    public static void printAllClassesInfo(Map<String, Map<Class, Pair<Integer, List<String>>>> useCacheClasses) {
        List<Entry<String, Map<Class, Pair<Integer, List<String>>>>> sortedCacheClasses = new ArrayList<Map.Entry<String,Map<Class,Pair<Integer,List<String>>>>>();
        for (Entry<String, Map<Class, Pair<Integer, List<String>>>> entry : useCacheClasses.entrySet()) {
            sortedCacheClasses.add(entry);
        }
        Collections.sort(sortedCacheClasses, new Comparator<Map.Entry<String, Map<Class, Pair<Integer, List<String>>>>>() {
            @Override
            public int compare(Entry<String, Map<Class, Pair<Integer, List<String>>>> o1, Entry<String, Map<Class, Pair<Integer, List<String>>>> o2) {
                // Sorts locations by how many classes each holds, largest first; subtracting two
                // non-negative sizes cannot overflow.
                return o2.getValue().size() - o1.getValue().size();
            }
        });
        for (Entry<String, Map<Class, Pair<Integer, List<String>>>> entry : sortedCacheClasses) {
            for (Entry<Class, Pair<Integer, List<String>>> c : entry.getValue().entrySet()) {
                List<String> fieldList = c.getValue().getRight();
                for (String field : fieldList) {
                    // Only the last path segment of the location is printed, so "/lib/example.jar"
                    // prints as "example.jar" and a directory location ending in "/" prints as an
                    // empty string.
                    loggerStatistics.warn(entry.getKey().substring(entry.getKey().lastIndexOf("/") + 1) + "\t" + c.getKey().getName() + "\t" + field);
                }
            }
        }
    }
}
