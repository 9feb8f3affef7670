/*
 * A Spring MVC interceptor that, after a handler returns a view, adds a list under "EXTEND_JS" to
 * the model. The list holds the relative paths of the .js files found directly in the
 * application's extend/js/<viewName> folder. preHandle always lets the request through and
 * afterCompletion does nothing, so all the work is in postHandle. postHandle scans the folder
 * through getListFiles and listFile on the first request for a view name and caches the result.
 * Later requests reuse that cached list and do not rescan the folder.
 */
package com.rentedex.ctp.common.web;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.v3x.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p>
 * Title: 扩展JS的拦截器
 * </p>
 * <p>
 * Description:这个同spring绑定的拦截器
 * </p>
 */
public class ExtendJavascriptInteceptor implements HandlerInterceptor {

	private Map<String, List<String>> cache = new ConcurrentHashMap<String, List<String>>();
	
	private static final Log log = LogFactory.getLog(ExtendJavascriptInteceptor.class);
	
	/**
	 * 提取文件夹中特定后缀名的文件清单
	 * @param path 文件夹的路径
	 * @param suffix 后缀名
	 * @param isdepth 是否向下递归
	 * @return
	 */
	private List<String> getListFiles(String path, String suffix,
			boolean isdepth) {
		List<String> lstFileNames = new ArrayList<String>();
		File file = new File(path);
		// If the folder does not exist, listFile treats the path as a single file, so the list
		// stays empty unless the path itself ends in ".js".
		return listFile(lstFileNames, file, suffix, isdepth);
	}

	/**
	 * @param lstFileNames
	 * @param f
	 * @param suffix
	 * @param isdepth
	 * @return
	 */
	private List<String> listFile(List<String> lstFileNames, File f,
			String suffix, boolean isdepth) {
		// For a directory, each child is visited; with isdepth false only plain files pass the
		// test, so subfolders are skipped.
		if (f.isDirectory()) {
			File t[] = f.listFiles();

			for (int i = 0; i < t.length; i++) {
				if (isdepth || t[i].isFile()) {
					listFile(lstFileNames, t[i], suffix, isdepth);
				}
			}
			return lstFileNames;
		} 
		String filePath = f.getAbsolutePath();
		String fileName = f.getName();
		if (!"".equals(suffix)) {
			// The suffix is the text after the last dot in the absolute path, compared exactly:
			// "a.min.js" gives "js" and matches, "a.JS" does not. A dotless file name may pick up
			// a dot from a parent folder, giving a suffix with "/" that never matches.
			int begIndex = filePath.lastIndexOf(".");
			String tempsuffix = "";

			if (begIndex != -1) {
				tempsuffix = filePath.substring(begIndex + 1, filePath.length());
				if (tempsuffix.equals(suffix)) {
					lstFileNames.add(fileName);
				}
			}
		} else {
			lstFileNames.add(fileName);
		}

		return lstFileNames;
	}

	/* (non-Javadoc)
	 * @see org.springframework.web.servlet.HandlerInterceptor#afterCompletion(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object, java.lang.Exception)
	 */
	public void afterCompletion(HttpServletRequest request,
			HttpServletResponse response, Object obj, Exception e)
			throws Exception {
		
		
	}

	/* (non-Javadoc)
	 * @see org.springframework.web.servlet.HandlerInterceptor#postHandle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object, org.springframework.web.servlet.ModelAndView)
	 */
	public void postHandle(HttpServletRequest request,
			HttpServletResponse response,
			Object obj,
			ModelAndView view) throws Exception {
		if (view == null) {
			return;
		}

		String viewName = view.getViewName();

		if (viewName == null) {
			return;
		}
		
		// Any value of this parameter, even an empty one, copies the view name into a response
		// header.
		if(request.getParameter("ctp_dump_modelAndView") != null) {
			response.setHeader("ModelAndView.name", viewName);
		}
		
		if (AppContext.isRunningModeDevelop()) {
			log.info("ModelAndView:" + viewName);
			// Views with the "raw:" prefix have those four characters stripped and are resolved
			// under the application folder rather than /WEB-INF/jsp/.
			if(Strings.isNotEmpty(viewName) && !viewName.startsWith("raw:")){
				log.info("req:" + request.getServletPath() + "?method=" + request.getParameter("method") + " jsp:" + SystemEnvironment.getApplicationFolder() + "/WEB-INF/jsp/" + viewName + ".jsp");
			}else{
				log.info("req:" + request.getServletPath() + "?method=" + request.getParameter("method") + " jsp:" + SystemEnvironment.getApplicationFolder() + viewName.substring(4) + ".jsp");
			}
		}
		
		List<String> list = cache.get(viewName);

		if (list == null) {
			String path = SystemEnvironment.getApplicationFolder() + "/extend/js/" + viewName;
			list = getListFiles(path, "js", false);
			int size = list.size();
			List<String> l = new ArrayList<String>(size);	
			String js = "";
			// Example: for view "apps/foo" whose folder holds "a.js", the entry becomes
			// "extend/js/apps/foo/a.js".
			for(int i = 0; i < size; i++){
				js = list.get(i);
				l.add("extend/js/"+viewName+"/"+js);
			}
			list=l;
			cache.put(viewName, l);
		}

		// The same cached list instance goes into the model on every request for this view.
		view.addObject("EXTEND_JS", list);
	}

	/* (non-Javadoc)
	 * @see org.springframework.web.servlet.HandlerInterceptor#preHandle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object)
	 */
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object arg2) throws Exception {
		return true;
	}
}
