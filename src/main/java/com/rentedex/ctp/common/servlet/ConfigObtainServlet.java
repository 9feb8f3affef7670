/*
 * Registers this node's routing data in distributed mode and serves generated nginx reverse-proxy
 * configuration. On startup, init reports the node's address, its reachable URLs and the ajax
 * manager bean names it hosts to AppUrlReport, and passes fixed event and method names to
 * RedisHandler and CurrentUserCustomerFilter. doGet either adds one such name at runtime and lists
 * the current set, or, with p=nginx and m=upstream or location, builds upstream or location blocks
 * from the routing tables in PlatformConfigUtil. The static maps, keyed by PlatformAppEnum type
 * values, supply extra URLs and code enum class names, and bitwise AND of a type with a service id
 * decides which service a key belongs to.
 */
package com.rentedex.ctp.common.servlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.cache.redis.RedisHandler;
import com.rentedex.ctp.common.config.AppUrlReport;
import com.rentedex.ctp.common.config.PlatformAppEnum;
import com.rentedex.ctp.common.config.PlatformConfigUtil;
import com.rentedex.ctp.common.service.AjaxAccessInterceptor;
import com.rentedex.ctp.dubbo.filter.CurrentUserCustomerFilter;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.SystemUtil;
import com.rentedex.v3x.common.ajax.impl.AJAXServiceImpl;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.handler.BeanNameUrlHandlerMapping;

/**
 * Description: 自动构建反向代理配置的 ConfigObtainServlet类，该类获取全量的可对外访问的
 * 资源对应应用服务实例上下文，输出nginx格式的upstream和location配置
 */
public class ConfigObtainServlet extends HttpServlet {

	private static final Log logger = LogFactory.getLog(ConfigObtainServlet.class);
	
	/**
	 * Extra URLs per application type that the handler mapping does not list; getSpecialUrls keeps
	 * the sets whose type key shares a bit with the current app id.
	 */
	private static final Map<Integer, Set<String>> specialUrlMap = new ConcurrentHashMap<Integer, Set<String>>();
	
	/**
	 * Handed to RedisHandler in init, only in distributed mode.
	 */
	private static final Set<String> passRequestEventNames = new HashSet<String>();
	/**
	 * Handed to CurrentUserCustomerFilter in init, only in distributed mode.
	 */
	private static final Set<String> passRequestMethodNames = new HashSet<String>();
	
	/**
	 * Per application type, the code enum class names that generateCodeManagerUrlMapping joins
	 * into one codeId pattern for the ajax.do location.
	 */
	private static final Map<Integer, Set<String>> codeEnumMapping = new ConcurrentHashMap<Integer, Set<String>>();
	
	static{

		// Every enum type gets an empty set first, so the get(...).add calls below find a set for
		// Message and Other instead of null.
		for(PlatformAppEnum appEnum : PlatformAppEnum.values()){
			specialUrlMap.put(appEnum.getType(), new HashSet<String>());
		}

		// AjaxServiceImpl  ajaxServletUrl
		specialUrlMap.get(PlatformAppEnum.Message.getType()).add("/getAJAXMessageServlet");
		specialUrlMap.get(PlatformAppEnum.Other.getType()).add("/caslogin/sso");
		// messageLinkConstants.js 消息中心配置
		specialUrlMap.get(PlatformAppEnum.Message.getType()).add("/messageLinkConstants.js");
		
		
		passRequestEventNames.add("AddAdminMemberEvent");
		
		passRequestMethodNames.add("handleContentView");
		passRequestMethodNames.add("handleContentSaveOrUpdate");
		passRequestMethodNames.add("transContentSaveOrUpdate");
		passRequestMethodNames.add("projection");
		passRequestMethodNames.add("doProjection");
		
		// This map holds only the types put here, so each put must come before the add calls for
		// that type.
		codeEnumMapping.put(PlatformAppEnum.Knowledge.getType(), new HashSet<String>());
		codeEnumMapping.get(PlatformAppEnum.Knowledge.getType()).add("com.rentedex.apps.doc.enums.ContentTypeEnums");
		codeEnumMapping.put(PlatformAppEnum.Target.getType(), new HashSet<String>());
		codeEnumMapping.get(PlatformAppEnum.Target.getType()).add("com.rentedex.apps.calendar.enums.StatesEnum");
		codeEnumMapping.get(PlatformAppEnum.Target.getType()).add("com.rentedex.apps.calendar.enums.AlarmDateEnum");
		codeEnumMapping.get(PlatformAppEnum.Target.getType()).add("com.rentedex.apps.project.enums.Project2StateEnums");

		codeEnumMapping.put(PlatformAppEnum.Office.getType(), new HashSet<String>());
		codeEnumMapping.get(PlatformAppEnum.Office.getType()).add("com.rentedex.apps.office.constants.AssetInfoStateEnum");
		codeEnumMapping.get(PlatformAppEnum.Office.getType()).add("com.rentedex.apps.office.constants.BookHouseEnum");
		codeEnumMapping.get(PlatformAppEnum.Office.getType()).add("com.rentedex.apps.office.constants.BookInfoEnum");
		codeEnumMapping.get(PlatformAppEnum.Office.getType()).add("com.rentedex.apps.office.constants.AutoInfoStateEnum");
		codeEnumMapping.get(PlatformAppEnum.Office.getType()).add("com.rentedex.apps.office.constants.AutoDriverEnum");

		codeEnumMapping.put(PlatformAppEnum.Other.getType(), new HashSet<String>());
		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.cip.component.enums.CompTypeEnum");
		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.cip.enums.AuthenticationEnum");
		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.cip.enums.CIPUserBindingTypeEnum");
		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.cip.base.enums.ProductClassifyEnum");
		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.cip.vo.MapperEnableEnum");
		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.cip.thirdpartyinterface.util.InterfaceAccessProtocolEnum");
		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.cip.event.util.EnumEventCatagory");
		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.xc.enums.BeLongsEnum");
		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.xc.enums.IsControllerEnum");
		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.xc.enums.RankEnum");
		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.xc.enums.FlightTypeEnum");
		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.multicall.util.ConfigTypeEnum");

		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.xc.enums.ClassificationEnum");
		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.xc.enums.TravelEnum");
		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.xc.enums.TravelTypeEnum");
		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.xc.enums.HotelStarEnum");
		codeEnumMapping.get(PlatformAppEnum.Other.getType()).add("com.rentedex.apps.xc.enums.settle.SettleTypeEnum");
	}
	

	@Override
	public void init(ServletConfig config) throws ServletException {
		// Outside distributed mode nothing is reported or registered and only super.init runs.
		if(SystemEnvironment.isDistributedMode()){
			logger.info("初始化ConfigObtainer 以便反向代理可进行自动路由配置");
			AppUrlReport reporter = (AppUrlReport)AppContext.getBean("appUrlReport");
			reporter.reportServiceAddress(SystemEnvironment.getAppId(), SystemUtil.getServiceIp(), SystemUtil.getServicePort());

			BeanNameUrlHandlerMapping handlerMapping = (BeanNameUrlHandlerMapping)AppContext.getBean("urlMapping");
			Set<String> allUrlSet = new HashSet<String>();
			// Handler-mapping URL keys, REST resource URLs and special URLs are merged into one
			// set, so a URL listed by more than one source is reported once.
			allUrlSet.addAll(handlerMapping.getHandlerMap().keySet());
			allUrlSet.addAll(PlatformConfigUtil.getRestResourceUrlSet());
			allUrlSet.addAll(getSpecialUrls());
			reporter.reportAppUrls(SystemEnvironment.getAppId(), allUrlSet);

			//AjaxDoManager beanNames here
			Set<String> managerNames = AjaxAccessInterceptor.getAccessiableBeanNames();
			Set<String> ajaxDoManagerNames = new HashSet<String>();
			// Only names that resolve to a bean in this node's context are reported, so a manager
			// hosted elsewhere is not claimed by this node.
			for(String beanName : managerNames){
				if(AppContext.getApplicationContext().containsBean(beanName)){
					ajaxDoManagerNames.add(beanName);
				}
			}
			reporter.reportAjaxDoManagerNamess(SystemEnvironment.getAppId(), ajaxDoManagerNames);
			// beanName以"ajax"开头时，去掉该前缀并将首字母小写后再查找bean
			managerNames = AJAXServiceImpl.getAccessiableBeanNames();
			Set<String> ajaxServletManagerNames = new HashSet<String>();
			for(String beanName : managerNames){
				boolean isAjaxPrex = beanName.startsWith("ajax");
				// For example "ajaxFooManager" is looked up as "fooManager", yet the name reported
				// keeps its "ajax" prefix.
				if(AppContext.getApplicationContext().containsBean(isAjaxPrex ? StringUtil.firstCharLower(beanName.substring(4)) : beanName)){
					ajaxServletManagerNames.add(beanName);
				}
			}
			reporter.reportAjaxServletManagerNamess(SystemEnvironment.getAppId(), ajaxServletManagerNames);

			RedisHandler.addNeedPassReqEvent(passRequestEventNames);
			CurrentUserCustomerFilter.addNeedPassReqMethods(passRequestMethodNames);
		}
		// Runs in both modes, after any reporting.
		super.init(config);
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// A methodName parameter is handled first and wins over eventName, p and m.
		String methodName = request.getParameter("methodName");
		// the names serve the remote calls between the nodes of a distributed deployment; otherwise the mode check below answers 404
		if (methodName != null && SystemEnvironment.isDistributedMode()) {
			response.setContentType("text/plain;charset=UTF-8");
			// The name is added before the set is read, so the listing includes it, and names
			// accumulate across requests.
			CurrentUserCustomerFilter.addNeedPassReqMethod(methodName);
			StringBuilder sBuilder = new StringBuilder();
			Set<String> names = CurrentUserCustomerFilter.getRequestFilterMethods();
			sBuilder.append("MethodNames ");
			for (String name : names) {
				// Output is "MethodNames " followed by each name on its own tab-indented line.
				sBuilder.append("\r\n\t" + name);
			}
			response.getWriter().write(sBuilder.toString());
			response.getWriter().flush();
			return;
		}
		String eventName = request.getParameter("eventName");
		// like the method names, the event names serve the nodes of a distributed deployment only
		if (eventName != null && SystemEnvironment.isDistributedMode()) {
			response.setContentType("text/plain;charset=UTF-8");
			// Same add-then-list flow as for method names, listing RedisHandler's event set under
			// "EventClassNames ".
			RedisHandler.addNeedPassReqEvent(eventName);
			StringBuilder sBuilder = new StringBuilder();
			Set<String> names = RedisHandler.getNeedPassReqEvents();
			sBuilder.append("EventClassNames ");
			for (String name : names) {
				sBuilder.append("\r\n\t" + name);
			}
			response.getWriter().write(sBuilder.toString());
			response.getWriter().flush();
			return;
		}

		// Read before the mode check; "1" routes ajax.do by the d=<appId> query parameter, while
		// any other value routes it by manager name further down.
		boolean ajaxParamMode = "1".equals(request.getParameter("a"));
		if(!SystemEnvironment.isDistributedMode()){
			logger.warn("非微服务部署模式，请求无效");
			response.sendError(404);
			return;
		}

		String proxy = request.getParameter("p");
		// Any value other than nginx or apache gets 404; apache passes this check but later gets
		// only the unsupported-version text.
		if(!("nginx".equals(proxy) || "apache".equals(proxy))){
			logger.warn("proxy参数不合法，请求无效");
			response.sendError(404);
			return;
		}
		String method = request.getParameter("m");
		if(!("upstream".equals(method) || "location".equals(method))){
			logger.warn("method参数不合法，请求无效");
			response.sendError(404);
			return;
		}

		response.setHeader("Content-Type", "application/json;charset=UTF-8");
		StringBuilder sBuilder = new StringBuilder();
		if("nginx".equals(proxy)){
			if("upstream".equals(method)){
				// One upstream per service id named seeyonservice plus the id; for id 2 with
				// addresses a:80 and b:80 this gives "upstream seeyonservice2{" with two server
				// lines, each with max_fails=5 fail_timeout=20s.
				Map<String, Set<String>> serviceAddressMap = PlatformConfigUtil.getServiceAddressInfo();
				for(Entry<String, Set<String>> entry : serviceAddressMap.entrySet()){
					sBuilder.append("upstream seeyonservice").append(entry.getKey()).append("{");
					for(String address : entry.getValue()){
						sBuilder.append("\r\n").append("\tserver ").append(address).append(" max_fails=5 fail_timeout=20s;");
					}
					sBuilder.append("\r\n").append("}").append("\r\n");
				}
			}else{
				Map<String, Set<String>> urlRoutingMap = PlatformConfigUtil.getUrlRoutingConfig();
				boolean flag = false;
				// Fallback target for every catch-all proxy_pass below when no routed app id is a
				// base service.
				String baseServiceId = "1";
				for(String appId : urlRoutingMap.keySet()){
					if(PlatformConfigUtil.isBaseService(appId)){
						baseServiceId = appId;
						// insert(0) puts the "location /" block at the very top whatever the key
						// order; if several ids are base services each is inserted at the front
						// and the last one seen becomes baseServiceId.
						sBuilder.insert(0, "location / {\r\n\tproxy_pass http://seeyonservice" + appId + ";\r\n}\r\n");
					}
					if(ajaxParamMode){
						// The ajax.do location is opened once, on the first app id, and then gets
						// one if per app id.
						if(!flag){
							sBuilder.append("location ~ /rentedex/ajax.do {\r\n");
							flag = true;
						}
						sBuilder.append("\tif ( $query_string ~* ^(.*)d=").append(appId).append("\\b(.*)$ ){\r\n");
						sBuilder.append("\t\tproxy_pass http://").append("seeyonservice").append(appId).append(";");
						sBuilder.append("\r\n\t}\r\n");
					}
				}
				// flag stays false when urlRoutingMap is empty, so no location was opened and none
				// is closed; the fallback uses baseServiceId as set after the whole loop.
				if(ajaxParamMode && flag){
					sBuilder.append("\tproxy_pass http://seeyonservice").append(baseServiceId).append(";");
					sBuilder.append("\r\n}\r\n");
				}
				// 按appId参数将cacheDump请求路由到对应服务
				sBuilder.append("location ~ /rentedex/ctp/sysmgr/monitor/cacheDump.do {\r\n");
				// Each service id gets an if on appId=<id>, and unmatched cacheDump requests fall
				// through to the base service.
				Map<String, Set<String>> serviceAddressMap = PlatformConfigUtil.getServiceAddressInfo();
				for(Entry<String, Set<String>> entry : serviceAddressMap.entrySet()){
					sBuilder.append("\tif ( $query_string ~* ^(.*)appId=").append(entry.getKey()).append("\\b(.*)$").append(" ) {").append("\r\n");
					sBuilder.append("\t\tproxy_pass http://seeyonservice").append(entry.getKey()).append(";\r\n");
					sBuilder.append("\t}\r\n");
				}
				sBuilder.append("\tproxy_pass http://seeyonservice").append(baseServiceId).append(";\n").append("}\r\n");
				// Without ajax parameter mode, ajax.do and getAjaxDataServlet are routed by
				// manager names read from PlatformConfigUtil.
				if(!ajaxParamMode){
					// 处理ajaxServiceManager映射路由
					generateAjaxUrlMapping(sBuilder, "Platform:Ajax:Do:Manager:", urlRoutingMap.keySet(), baseServiceId);
					generateAjaxUrlMapping(sBuilder, "Platform:Ajax:Servlet:Manager:", urlRoutingMap.keySet(), baseServiceId);
				}
				for(Entry<String, Set<String>> entry : urlRoutingMap.entrySet()){
					// 分组导出
					int i = 0;
					for(String address : entry.getValue()){
						if(i % 50 == 0){
							sBuilder.append("location ~ /rentedex/(");
						}else{
							sBuilder.append("|");
						}
						// Drops the first character, which for paths such as /caslogin/sso is the
						// slash that the pattern "/rentedex/(" already supplies.
						sBuilder.append(address.substring(1));
						i++;
						if(i % 50 == 0){
							sBuilder.append(") {\r\n");
							sBuilder.append("\tproxy_pass http://seeyonservice").append(entry.getKey()).append(";");
							sBuilder.append("\r\n}\r\n");
						}
					}
					// With a count that is an exact multiple of 50, or an empty set, nothing is
					// left open, so no extra block is written.
					if(i % 50 != 0){
						sBuilder.append(") {\r\n");
						sBuilder.append("\tproxy_pass http://seeyonservice").append(entry.getKey()).append(";");
						sBuilder.append("\r\n}\r\n");
					}
				}
			}
		}else{
			sBuilder.append("current version can not supported!");
		}
		response.getWriter().write(sBuilder.toString());
		response.getWriter().flush();
	}
	
	/**
	 * For each application type, writes one if whose pattern matches managerName=ctpCodeManager
	 * with any of that type's enum class names as codeId, and sends it to the first service id
	 * sharing a bit with the type, else to the base service; with type 4 and ids "1" and "6", 1&4
	 * is 0 and 6&4 is 4, so seeyonservice6 is chosen.
	 */
	private void generateCodeManagerUrlMapping(StringBuilder sBuilder, Set<String> serviceIds, String baseServiceId){
		for(int appId : codeEnumMapping.keySet()){
			int i = 0;
			for(String managerName : codeEnumMapping.get(appId)){
				// Here i only marks the first name; unlike the other generators there is no split
				// into groups of 50.
				if(i == 0){
					sBuilder.append("\tif ( $query_string ~* ^(.*)").append("managerName=ctpCodeManager&codeId").append("=(");
				}else{
					sBuilder.append("|");
				}
				i++;
				sBuilder.append(managerName);
			}
			// 取第一个与应用类型位匹配的服务，否则使用基础服务
			boolean appIdMatched = false;
			// "First" follows the iteration order of serviceIds, and parseInt throws
			// NumberFormatException on a non-numeric id.
			for(String serviceId : serviceIds){
				if((Integer.parseInt(serviceId) & appId) > 0){
					// appId is an unboxed loop copy, so reassigning it changes only the target
					// written below, not codeEnumMapping.
					appId = Integer.parseInt(serviceId);
					appIdMatched = true;
					break;
				}
			}
			if(!appIdMatched){
				appId = Integer.parseInt(baseServiceId);
			}

			sBuilder.append(")\\b(.*)$").append(" ) {").append("\r\n");
			sBuilder.append("\t\tproxy_pass http://seeyonservice").append(appId).append(";\r\n");
			sBuilder.append("\t}\r\n");
		}
	}
	
	/**
	 * The prefix picks both the manager table and the location: ajax.do matched on managerName, or
	 * getAjaxDataServlet matched on S.
	 */
	private void generateAjaxUrlMapping(StringBuilder sBuilder, String ajaxAccessTypePrefix, Set<String> serviceIds, String baseServiceId){
		boolean ajaxDo = "Platform:Ajax:Do:Manager:".equals(ajaxAccessTypePrefix);
		Map<String, Set<String>> managerRoutingMap = PlatformConfigUtil.getAjaxManagerNamesMap(ajaxAccessTypePrefix);
		sBuilder.append("location ~ /rentedex/").append(ajaxDo ? "ajax.do" : "getAjaxDataServlet").append(" {\r\n");
		if(ajaxDo){
			// Code enum routing is written first in the ajax.do location, ahead of the per-service
			// manager ifs.
			generateCodeManagerUrlMapping(sBuilder, serviceIds, baseServiceId);
		}
		for(Entry<String, Set<String>> entry : managerRoutingMap.entrySet()){
			int i = 0;
			for(String managerName : entry.getValue()){
				// 排除EnumManager相关
				if(managerName.contains(".") || "ctpCodeManager".equals(managerName)){
					continue;
				}
				// Groups of at most 50 names per if, as with URL locations; skipped names do not
				// advance i, and an entry whose names are all skipped writes nothing.
				if(i % 50 == 0){
					sBuilder.append("\tif ( $query_string ~* ^(.*)").append(ajaxDo ? "managerName" : "S").append("=(");
				}else{
					sBuilder.append("|");
				}
				sBuilder.append(managerName);
				i++;
				if(i % 50 == 0){
					sBuilder.append(")\\b(.*)$").append(" ) {").append("\r\n");
					sBuilder.append("\t\tproxy_pass http://seeyonservice").append(entry.getKey()).append(";\r\n");
					sBuilder.append("\t}\r\n");
				}
			}
			if(i % 50 != 0){
				sBuilder.append(")\\b(.*)$").append(" ) {").append("\r\n");
				sBuilder.append("\t\tproxy_pass http://seeyonservice").append(entry.getKey()).append(";\r\n");
				sBuilder.append("\t}\r\n");
			}
		}
		
		// Requests matching no if go to the base service, and this line closes the location opened
		// above.
		sBuilder.append("\tproxy_pass http://seeyonservice").append(baseServiceId).append(";\n").append("}\r\n");
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is answered exactly like GET.
		doGet(request, response);
	}
	
	public Collection<? extends String> getSpecialUrls() {
		Set<String> specialUrls = new HashSet<String>();
		// Throws NumberFormatException if the app id is not numeric.
		int currentAppId = Integer.parseInt(SystemEnvironment.getAppId());
		for(Entry<Integer, Set<String>> entry : specialUrlMap.entrySet()){
			// 如果应用Id与当前系统ID产品线匹配
			if((entry.getKey() & currentAppId) > 0){
				specialUrls.addAll(entry.getValue());
			}
		}
		return specialUrls;
	}

}
