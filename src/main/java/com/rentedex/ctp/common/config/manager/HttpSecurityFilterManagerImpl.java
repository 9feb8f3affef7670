/*
 * Maintains the Host aliases in Tomcat's conf/server.xml and adds an X-Frame-Options header to
 * responses. addHostAddress and deleteHostAddress follow one pattern: return unless running under
 * Tomcat, resolve the file relative to the application folder, parse it with dom4j, edit the
 * Service/Engine/Host subtree, then rewrite the whole file and close the writer in a finally
 * block. The two attribute maps filled in the constructor are used only when Engine or Host must
 * be created. doFrameFilter is independent of the file handling and needs the ConfigManager
 * injected first.
 */
package com.rentedex.ctp.common.config.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.util.ServerDetector;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class HttpSecurityFilterManagerImpl implements HttpSecurityFilterManager {
	
	/**
	 * Field initializers run before this body, so the maps declared further down already exist
	 * when they are filled here.
	 */
	public HttpSecurityFilterManagerImpl() {
		//初始化数据
		engineAttrubute.put("name", "Catalina");
		engineAttrubute.put("defaultHost", "localHost");
		hostAttrubute.put("name", "127.0.0.1");
		hostAttrubute.put("appBase", "webapps");
		hostAttrubute.put("unpackWARs", "false");
		hostAttrubute.put("autoDeploy", "false");
		hostAttrubute.put("xmlValidation", "false");
		hostAttrubute.put("xmlNamespaceAware", "false");
	}
    private static final Log LOGGER = CtpLogFactory.getLog(HttpSecurityFilterManagerImpl.class);
	private Map<String,String> engineAttrubute=new HashMap<String,String>();
	private Map<String,String> hostAttrubute=new HashMap<String,String>();
	public ConfigManager getConfigManager() {
		return configManager;
	}

	public void setConfigManager(ConfigManager configManager) {
		this.configManager = configManager;
	}

	private ConfigManager configManager; 
	
	@Override
	public void doFrameFilter(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String frameIsEnbale="";
		// A missing config item counts as disabled, and only the exact value "enable" turns the
		// header on.
		ConfigItem frameIsEnbaleItem=configManager.getConfigItem("system_switch", "x_frame_options_enable");
		if(frameIsEnbaleItem==null){
			frameIsEnbale="disable";
		}else{
			frameIsEnbale = frameIsEnbaleItem.getConfigValue();
		}
		if ("enable".equals(frameIsEnbale)) {
			// M1 and WeChat sessions are exempt; when there is no current user, the header is
			// still added.
			User user = AppContext.getCurrentUser();
			boolean isMobile = false;
			if (user != null) {
				isMobile = (user.isFromM1() || Constants.login_useragent_from.wechat.equals(user.getUserAgentFromEnum()));
			}
			if (!isMobile) {
				response.addHeader("x-frame-options", "SAMEORIGIN");
			}
		}
	}

	@Override
	public void addHostAddress(String[] address) {
		if(!ServerDetector.isTomcat()){
			return;
		}

		// getDom returns null on any read failure, so the method stops without writing the file.
		String url = getUrl();
		Document dom = getDom(url);
		if(dom==null){
			return;
		}
		Element root=dom.getRootElement();
		Element service=root.element("Service");
		Element engine=service.element("Engine");
		// Engine and Host get the constructor's default attributes only when they are created
		// here; an existing Host only has its name forced to 127.0.0.1.
		if(engine==null){
			engine=service.addElement("Engine");
			addAttribute(engine,engineAttrubute);
		}
		Element host = engine.element("Host");
		if(host==null){
			host=engine.addElement("Host");
			addAttribute(host,hostAttrubute);
		}else{
			if(!(host.attribute("name").getData().equals("127.0.0.1"))){
				host.attribute("name").setData("127.0.0.1");
			}
		}
		// Each address gets a new Alias child, which addText removes again if an Alias with the
		// same text already exists.
		for (String ip : address) {
			Element aliasElement=host.addElement("Alias");
			addText(host,aliasElement,ip);
		}
		
		XMLWriter writer = null;
		try {
			// The whole document is written back to the path it was read from, replacing the
			// previous file content.
			writer = new XMLWriter(new FileOutputStream(url));
			writer.write(dom);
		} catch (IOException e) {
			LOGGER.error("Failed to write " + url, e);
		} finally {
			closeWriter(writer);
		}
	}

	@Override
	public void deleteHostAddress() {
		if(!ServerDetector.isTomcat()){
			return;
		}
		String url=getUrl();
		Document dom=getDom(url);
		if(dom==null){
			return;
		}
		Element root=dom.getRootElement();
		Element service=root.element("Service");
		Element engine=service.element("Engine");
		Element host=engine.element("Host");
		if(host==null){
			return;
		}
		Attribute attribute=host.attribute("name");
		String name=attribute.getData().toString();
		// Resets the Host name to localhost and removes every Alias child, reversing what
		// addHostAddress added.
		if(!name.equals("localhost")){
			host.attribute("name").setData("localhost");
		}
		deleteElement(host,"Alias");
		XMLWriter writer = null;
		try {
			writer = new XMLWriter(new FileOutputStream(url));
			writer.write(dom);
		} catch (IOException e) {
			LOGGER.error("Failed to write " + url, e);
		} finally {
			closeWriter(writer);
		}
		
	}
	
	private void closeWriter(XMLWriter writer){
		if(writer!=null){
			try {
				writer.close();
			} catch (IOException e) {
				LOGGER.error("Failed to close writer", e);
			}
		}
	}

	/**
	 * Resolves server.xml two directory levels above the application folder, in its conf
	 * directory.
	 */
	private String getUrl(){
		StringBuffer wholeUrl=new StringBuffer(SystemEnvironment.getApplicationFolder());
		wholeUrl.append("/../../conf/server.xml");
		return wholeUrl.toString();
	}
	
	/**
	 * Logs and returns null on any read or parse error; both callers treat null as a signal to
	 * stop.
	 */
	private Document getDom(String url){
		Document document = null;
		try {
			SAXReader saxReader=new SAXReader();
			document=saxReader.read(url);
		} catch (Exception e) {
			LOGGER.error("Failed to read " + url, e);
		}
		return document;
	}
	private void addText(Element parElement,Element curElement,String text){
		List<Element> elements=parElement.elements(curElement.getName());
		boolean isAddElement=false;
		if(!elements.isEmpty()){
			for (Element e : elements) {
				if(e.getText().equals(text)){
					isAddElement=true;
					break;
				}
			}
		}
		if(!isAddElement){
			curElement.addText(text);
		}else{
			parElement.remove(curElement);
		}
		
	}
	private void deleteElement(Element parElement,String curElementName){
		List<Element> elements=parElement.elements(curElementName);
		if(parElement!=null&&!elements.isEmpty()){
			for (Element e : elements) {
				parElement.remove(e);
			}
		}
	}
	/**
	 * Copies each map entry onto the element as an attribute; a null element or an empty map adds
	 * nothing.
	 */
	private void addAttribute(Element curElement, Map<String, String> attributes) {
		if (curElement != null && !attributes.isEmpty()) {
			for (String key : attributes.keySet()) {
				curElement.addAttribute(key, attributes.get(key));
			}
		}
	}
}
