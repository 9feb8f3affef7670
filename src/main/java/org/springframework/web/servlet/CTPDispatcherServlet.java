/*
 * Wraps Spring's dispatcher servlet with the platform's startup and shutdown sequence and its
 * error handling. Spring calls setContextConfigLocation from the init parameters before the
 * context is built: it takes the config list from the system loader, runs startup tasks, prepares
 * remote services in distributed mode and drops config lines that do not fit the mode. After
 * refresh, initFrameworkServlet finishes service start-up, announces the start in distributed
 * mode, marks boot finished and resets cache statistics; destroy shuts services down.
 * processHandlerException stores error details as request attributes and answers m3 clients with
 * JSON, and noHandlerFound answers 418 for URLs that name a service.
 */
package org.springframework.web.servlet;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.config.MessageChannel;
import com.rentedex.ctp.common.config.PlatformConfigUtil;
import com.rentedex.ctp.common.config.PlatformDubboUtil;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.quartz.QuartzHolder;
import com.rentedex.ctp.dubbo.DubboConfigAutoGenerator;
import com.rentedex.ctp.dubbo.DubboServiceContext;
import com.rentedex.ctp.startup.StartupTaskManager;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.IOUtility;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ConfigurableWebApplicationContext;

public class CTPDispatcherServlet extends DispatcherServlet {
	/**
	 * Logs under the CTPHandlerInterceptor category, while some methods below use the inherited
	 * logger field instead.
	 */
	private static final Log LOGGER = CtpLogFactory.getLog("com.rentedex.ctp.common.spring.CTPHandlerInterceptor");

	private static final Class<?> systemLoaderClass = MclclzUtil
			.ioiekc("com.rentedex.ctp.common.init.SystemLoader");

	@Override
	protected void initFrameworkServlet() throws ServletException {
		// Bean injection is flagged finished before the loader's initAfterSpring receives the
		// servlet context and the already refreshed web application context.
		AppContext.setBeanInjectFinish();
		// 初始化服务
		MclclzUtil.invoke(systemLoaderClass, "initAfterSpring",
				new Class[] { ServletContext.class, ApplicationContext.class },
				null, new Object[] { getServletContext(),
						getWebApplicationContext() });

		// 集群模式下才会初始化
		if (SystemEnvironment.isDistributedMode()) {
			DubboServiceContext.initialize();//远程服务初始化
			
			// 通知所有集群节点，服务启动时间
			PlatformConfigUtil.sendMessage(
					MessageChannel.SYS_START_TIME,
					String.valueOf(System.currentTimeMillis()));

			// 通知集群中所有节点的M-Plus服务配置项
			if (PlatformConfigUtil.isOtherService(SystemEnvironment.getAppId())) {
				PlatformConfigUtil.sendMessage(MessageChannel.MPLUS_SERVICE_STARTED, String.valueOf(System.currentTimeMillis()));
			}
		}

		// Boot is marked finished before the cache statistics are reset, so counts gathered during
		// start-up are dropped; cache sync is enabled only after that.
		SystemEnvironment.setBootFinished(true);

		// 缓存组件：重置缓存访问统计
		CacheFactory.resetAllStatistics();
		
		// 缓存组件：启用缓存同步
		CacheFactory.enableCacheNotify();

		super.initFrameworkServlet();
		
		if(AppContext.hasPlugin("weixin")) {
			try {
				// Any existing job with this name is deleted first, so the job is always created
				// anew and scheduled one minute after start-up. A failure here is logged and does
				// not stop initialisation.
				String jobName = "weixinUpgradeQuartzJob";
				if(QuartzHolder.hasQuartzJob(jobName)) {
					QuartzHolder.deleteQuartzJob(jobName);
				}
				QuartzHolder.newQuartzJob(
								 jobName, 
								 Datetimes.addMinute(new Date(), 1), 
								 "weixinUpgradeQuartzJob", 
								 new HashMap());
			} catch (Exception e) {
				LOGGER.error("", e);
			}
		}
	}

	@Override
	public void destroy() {
		// The loader's destroy runs before the notification manager stops and before Spring's own
		// teardown.
		MclclzUtil.invoke(systemLoaderClass, "destroy",
				new Class[] { ServletContext.class }, null,
				new Object[] { getServletContext() });

		NotificationManager.getInstance().stop();
		super.destroy();
	}

	@Override
	public void setContextConfigLocation(String contextConfigLocation) {
		// The config string returned by initBeforeSpring replaces the value Spring passed in, so
		// the incoming contextConfigLocation is not used.
		String springCfg = (String) MclclzUtil.invoke(systemLoaderClass,
				"initBeforeSpring", new Class[] { ServletContext.class },
				null, new Object[] { getServletContext() });
		
		// 启动前扩展点
		StartupTaskManager.getInstance().run();
		
		// 远程连接
		{ 
			if(SystemEnvironment.isDistributedMode())
				DubboServiceContext.initBeforeSpring();
		}

		// If filtering fails, the error is logged and the unfiltered list from the loader is used.
		try {
			springCfg = filterDubboConfig(springCfg);
		} catch (Throwable e) {
			logger.error("过滤Dubbo相关配置文件出错", e);
		}
		
		if (SystemEnvironment.isDistributedMode()) {
			logger.info("自动清理过期的Bubbo服务和消费者注册信息...");
			PlatformDubboUtil.clearExpiredDubboService();
			logger.info("Bubbo服务和消费者注册信息清理完成！");
		}

		super.setContextConfigLocation(springCfg);
	}

	/**
	 * In distributed mode, generates the Dubbo config files first. It then copies the config list
	 * line by line and ends each kept line with a newline.
	 */
	private String filterDubboConfig(String springCfg) throws IOException {
		if (SystemEnvironment.isDistributedMode()) {
			DubboConfigAutoGenerator.generatorDubboConfigFiles(SystemEnvironment.getSpringConfFolder(),
					 SystemEnvironment.getWebLibFolder());
		}
		StringBuilder sBuilder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new StringReader(springCfg));
		String line;
		// Matching is by substring. Standalone mode drops lines naming spring-dubbo-consumer.xml
		// or spring-dubbo-provider.xml. Distributed mode drops lines naming serviceBeans.xml under
		// spring, joined with the platform separator, e.g. spring\serviceBeans.xml on Windows.
		while ((line = reader.readLine()) != null) {
			// 当非集群模式下，则剔除集群模式相关配置文件
			// 当集群模式下，则剔除单机应用相关配置文件
			if (!SystemEnvironment.isDistributedMode() ? 
					(line.contains("spring-dubbo-consumer.xml") || line
							.contains("spring-dubbo-provider.xml"))
					: line.contains("spring" + File.separator
							+ "serviceBeans.xml")) {
				continue;
			}
			sBuilder.append(line + "\n");
		}
		return sBuilder.toString();
	}

	protected void postProcessWebApplicationContext(
			ConfigurableWebApplicationContext wac) {
		// Runs before the context is refreshed, so AppContext holds the context and config home
		// while beans are being created.
		AppContext.init(wac, AppContext.getCfgHome());
	}

	protected ModelAndView processHandlerException(HttpServletRequest request,
			HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
		
		if(ex != null) {
			boolean isAlert = false;
			boolean isFullPage = false;
			String message = null;
			String stacktrace = null;
			String eid;
			Throwable tracet = null;
			
			// A BusinessException without a raw cause becomes an alert carrying the innermost
			// business exception's message and full-page flag. One with a raw cause is reported
			// like any other error, using that cause's trace. In both cases its code is the error
			// id.
			if (ex instanceof BusinessException) {
				BusinessException ae = (BusinessException) ex;
				Throwable rawCause = ae.getRawCause();
				if (rawCause == null) {
					ae = ae.getRawBusinessException();
					message = ae.getMessage();
					if("invalid_resource_code".equals(ae.getCode())) {
						LOGGER.error(message);
					}
					isFullPage = ae.isFullPage();
					isAlert = true;
				} else {
					tracet = rawCause;
				}
				eid = ae.getCode();
				LOGGER.error(ex.getLocalizedMessage(), ex);
			} else {
				tracet = ex;
				// Other exceptions get the last ten digits of the current millisecond time as
				// their id, e.g. 1700000123456 gives 0000123456.
				String currentTime = String.valueOf(System.currentTimeMillis());
				eid = currentTime.substring(
						currentTime.length() - 10, currentTime.length());
				LOGGER.error("JSP Exception", ex);
			}
			// When there is a cause to trace, the message becomes "canonicalClassName:message" and
			// the full stack trace is captured as text.
			if(tracet != null) {
				message = tracet.getClass().getCanonicalName()+":"+tracet.getMessage();
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				tracet.printStackTrace(pw);
				stacktrace = sw.toString();
			}
			request.setAttribute("THROWABLE_ISFULLPAGE", String.valueOf(isFullPage));
			request.setAttribute("THROWABLE_ISALERT", String.valueOf(isAlert));
			request.setAttribute("THROWABLE_ID", eid);
			request.setAttribute("THROWABLE_MESSAGE", message);
			request.setAttribute("THROWABLE_STACKTRACE", stacktrace);
			
			// For requests whose request-from header is m3, the error is written directly as JSON
			// and null is returned, so no error view is rendered. Other requests go to the parent
			// resolvers with the attributes already set.
			String requestFrom = request.getHeader("request-from");
			if (Strings.equals(requestFrom, "m3")) {
				m3ProcessHandlerException(response, message, eid);
				return null;
			}
		}

		return super.processHandlerException(request, response, handler, ex);
	}

	/**
	 * Sends status 500 with a UTF-8 JSON body holding message and code. The code is the error id
	 * if it parses as an integer and 500 otherwise, e.g. a non-numeric business code yields 500.
	 * Write errors are only logged.
	 */
	private void m3ProcessHandlerException(HttpServletResponse response,
			String message, String code) {
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		try {
			ServletOutputStream sos = response.getOutputStream();
			HashMap<String, String> entity = new HashMap<String, String>();
			entity.put("message", message);
			int iCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
			try {
				iCode = Integer.valueOf(code);
			} catch (Exception e) {
			}
			entity.put("code", iCode + "");
			IOUtility.copy(JSONUtil.toJSONString(entity).getBytes("UTF-8"), sos);
			sos.close();
		} catch (Exception e) {
			logger.error("m3 handler exception error:", e);
		}
	}

	@Override
	public void noHandlerFound(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// When a service name can be derived from the URI, the response is status 418 and a hint
		// attribute names the unavailable service; otherwise the standard not-found handling
		// applies.
		String serviceName = PlatformConfigUtil.getServiceNameFromUrl(request.getRequestURI());
		if (serviceName == null) {
			super.noHandlerFound(request, response);
		} else {
			response.sendError(418);
			request.setAttribute("HINT_INFO", serviceName + " 服务不可用，请检查是否启动？");
		}
	}
}
