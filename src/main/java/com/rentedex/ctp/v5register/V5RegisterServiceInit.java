/*
 * Registers the running web app with a Consul agent at startup and removes it at shutdown,
 * notifying a local /v5RegisterServlet each time. initialize reads the port, host and monitor.*
 * properties and builds a RegisterParam with an HTTP health Check via initRegParam. It PUTs that
 * as JSON to the agent, then POSTs to the servlet with the service id. destroy reuses the host,
 * port, Consul address and serviceId that initialize stored in fields. Failures in either method
 * are logged and swallowed, so startup and shutdown continue.
 */
package com.rentedex.ctp.v5register;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.boot.PublicResourceInitializer;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.HttpClientUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.SystemUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

public class V5RegisterServiceInit extends AbstractSystemInitializer implements PublicResourceInitializer{
	private final String  registerUrl  = SystemProperties.getInstance().getProperty("monitor.registerUrl");
	private final String  deregisterUrl  = SystemProperties.getInstance().getProperty("monitor.deregisterUrl");
	private RestTemplate restTemplate = new RestTemplate();
	private String consulHost;
	private String consulPort;
	private String serviceName;
	private int port;
	/**
	 * initialize appends two tags here, and this same list object is handed to RegisterParam.
	 */
	private List<String>  tags=new ArrayList<String>();
	private String host;
	private String healthPath = SystemProperties.getInstance().getProperty("monitor.healthPath");
	private String contextPath = SystemEnvironment.getContextPath();
	/**
	 * Null until initRegParam fills it during registration; destroy and both servlet URLs reuse
	 * it.
	 */
	private String serviceId;
	private static final Log LOG = CtpLogFactory.getLog(V5RegisterServiceInit.class);
	@Override
	public void initialize() {	
		
		// In suit deploy mode nothing is registered and none of the fields below are set.
		if(SystemEnvironment.isSuitDeployMode()) {
			return;
		}
		
		//注册
		port = SystemUtil.getServicePort();//获取web服务端口
	    host = SystemUtil.getServiceIp();
		serviceName = SystemProperties.getInstance().getProperty("monitor.serviceName");
		consulPort = SystemProperties.getInstance().getProperty("monitor.consulPort");
		consulHost = SystemProperties.getInstance().getProperty("monitor.consulHost");
	    
		try {
			LOG.info("consoul 注册开始");
			// Each validation failure throws inside the try, so it ends in the catch below:
			// logged, nothing registered, startup continues.
			if(Strings.isBlank(consulHost) || Strings.isBlank(consulPort)) {
				throw new RuntimeException("consulHost or consulPort can not be null");
			}
			// A port of 0 counts as missing, just like a blank service name.
			if(Strings.isBlank(serviceName)||port==0) {
				throw new RuntimeException("serviceName or port can not be null");
			}
			// With no configured service IP, the local host address is used for both the Consul
			// Address and the health-check URL.
			if(Strings.isBlank(host)) {
				InetAddress addr = InetAddress.getLocalHost();  
				host = addr.getHostAddress();  
			}
			tags.add("isV5Tomcat=true");
			tags.add("isV5App=true");
			// The health path passed is contextPath plus monitor.healthPath, e.g. "/app" and
			// "/health" give "/app/health".
			RegisterParam registerParam = initRegParam(serviceName, port, tags, host,contextPath+healthPath);
			HttpHeaders header = new HttpHeaders();
	    	header.add("Content-Type", "application/json;charset=utf-8");
	    	String s = JSONUtil.toJSONString(registerParam);
	    	LOG.info("consoul consulHost=" + consulHost + " consulPort=" + consulPort);
	    	HttpEntity<String> httpEntity = new HttpEntity(s,header);
	    	String url = "http://"+consulHost+":"+consulPort;
	    	// RestTemplate throws on an error status, which skips the servlet call below.
	    	restTemplate.put(url+ registerUrl, httpEntity);
			LOG.info("consoul 注册结束"+serviceId);
			
			//发送Http请求
			HttpClientUtil client = new HttpClientUtil();
			// Targets this instance's own host and port rather than Consul, passing the service id
			// as appId.
			String tomcatUrl = "http://"+host+":"+port+"/v5RegisterServlet"+"?appId="+serviceId;
			client.openPost(tomcatUrl);
			Map<String, String> body = new HashMap<String, String>();
			client.setRequestBodyJson(JSONUtil.toJSONString(body));
			int state = client.send();
			
			// Any status whose text starts with 2 or 3 counts as success; anything else becomes a
			// BusinessException, caught just below.
			if(String.valueOf(state).startsWith("2") || String.valueOf(state).startsWith("3")){
				LOG.info(serviceId+contextPath+" v5AppStatusServlet over ");
			}else{
				throw new BusinessException("发送Http请求错误:"+state+"  "+tomcatUrl);
			}
			
		} catch (Exception e) {
			LOG.error("register fail", e);
			
		}
		
		LOG.info("consoul 注册结束");
	}
	
    private RegisterParam initRegParam(String serviceName,int port,List<String>  tags,String host,String healthPath) {
    	RegisterParam registerParam=new RegisterParam();
    	  // Built only when blank, so later calls keep the first id, e.g. serviceName "orders",
    	  // port 8080 and contextPath "/app/v1" give "orders-8080-appv1".
    	  if(Strings.isBlank(serviceId)) {
    		serviceId=serviceName+"-"+port+"-"+contextPath.replaceAll("/", "");
    		}
    	  registerParam.setID(serviceId);
    	  registerParam.setName(serviceName);
    	  registerParam.setTags(tags);
    	  registerParam.setAddress(host);
    	  registerParam.setPort(port);
    	  
    	  
    	  Check check=new Check();
    	  // Consul polls the health URL every 10s and drops the service once it has stayed
    	  // critical for 30 minutes.
    	  check.setDeregisterCriticalServiceAfter("30m");
    	  check.setHTTP("http://"+host+":"+port + healthPath); 
    	  check.setInterval("10s");
    	  registerParam.setCheck(check);
    	  return registerParam;
    }
    
	@Override
	public void destroy() {
		try {
			String url = "http://"+consulHost+":"+consulPort;
			// serviceId is passed as a URI variable that fills a placeholder in deregisterUrl; the
			// request body is null.
			restTemplate.put(url + deregisterUrl, null,serviceId);
		} catch (Exception e) {
			LOG.error("deregister fail", e);
		}
		
		//发送Http请求
		try {
			HttpClientUtil client = new HttpClientUtil();
			// Same servlet as registration, but the id goes under the parameter rappId instead of
			// appId.
			String tomcatUrl = "http://"+host+":"+port+"/v5RegisterServlet" +"?rappId="+serviceId;
			client.openPost(tomcatUrl);
			Map<String, String> body = new HashMap<String, String>();
			client.setRequestBodyJson(JSONUtil.toJSONString(body));
			int state = client.send();
			if(String.valueOf(state).startsWith("2") || String.valueOf(state).startsWith("3")){

			}else{
				throw new BusinessException("发送Http请求错误:"+state+"  "+tomcatUrl);
			}
		} catch (Exception e) {
			LOG.error("unregister v5RegisterServlet fail", e);
		}
		
		LOG.info(serviceId+" destroy over ");
	}
	
	/**
	 * Request body for the Consul registration; initRegParam fills ID, Name, Tags, Address, Port
	 * and Check, leaving Meta null and EnableTagOverride false.
	 */
	class  RegisterParam{
		
		private String ID;
		private String Name;
		private List<String>  Tags;
		private String Address;
		private int Port;
		private Map  Meta;
		private boolean EnableTagOverride;
		private Check Check;
				
		public String getID() {
			return ID;
		}
		public void setID(String iD) {
			ID = iD;
		}
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
		public List<String> getTags() {
			return Tags;
		}
		public void setTags(List<String> tags) {
			Tags = tags;
		}
		public String getAddress() {
			return Address;
		}
		public void setAddress(String address) {
			Address = address;
		}
		public int getPort() {
			return Port;
		}
		public void setPort(int port) {
			Port = port;
		}
		public Map getMeta() {
			return Meta;
		}
		public void setMeta(Map meta) {
			Meta = meta;
		}
		public boolean isEnableTagOverride() {
			return EnableTagOverride;
		}
		public void setEnableTagOverride(boolean enableTagOverride) {
			EnableTagOverride = enableTagOverride;
		}
		public Check getCheck() {
			return Check;
		}
		public void setCheck(Check check) {
			Check = check;
		}

		
		
		
	}
	/**
	 * Health check attached to the registration; Args has no accessors and is never set here.
	 */
	class  Check {
		String DeregisterCriticalServiceAfter;
	    List<String> Args;
		String HTTP;
		String Interval;
		
		public String getDeregisterCriticalServiceAfter() {
			return DeregisterCriticalServiceAfter;
		}
		public void setDeregisterCriticalServiceAfter(String deregisterCriticalServiceAfter) {
			DeregisterCriticalServiceAfter = deregisterCriticalServiceAfter;
		}
		public String getHTTP() {
			return HTTP;
		}
		public void setHTTP(String hTTP) {
			HTTP = hTTP;
		}
		public String getInterval() {
			return Interval;
		}
		public void setInterval(String interval) {
			Interval = interval;
		}
		
	}
	
}
