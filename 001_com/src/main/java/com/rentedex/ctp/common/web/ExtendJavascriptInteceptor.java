/*
 * Spring MVC interceptor that, after a handler returns a named view, finds JavaScript files in a
 * folder under extend/js named after that view and adds their relative paths to the model as
 * EXTEND_JS. postHandle does the work, getListFiles and listFile scan the folder, and results are
 * kept per view name in a concurrent map shared by all requests. In develop running mode it also
 * logs the view and its JSP path. preHandle only returns true so the request goes on, and
 * afterCompletion does nothing.
 */
package com.rentedex.ctp.common.web;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.FileUtil;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class ExtendJavascriptInteceptor implements HandlerInterceptor {
	/**
	 * Holds the scan result per view name; a null from get means not yet scanned. Entries are only
	 * ever put, so each view is scanned once per instance and JS files added to its folder later
	 * are not seen.
	 */
	private Map<String, List<String>> cache = new ConcurrentHashMap<String, List<String>>();
	
	private static final Log log = CtpLogFactory.getLog(ExtendJavascriptInteceptor.class);
	
	/**
	 * With isdepth false only direct children that are files are examined and subdirectories are
	 * skipped; only bare file names are returned, not paths.
	 */
	private List<String> getListFiles(String path, String suffix, boolean isdepth) {
        List<String> lstFileNames = new ArrayList<String>();
        File file = new File(path);
        return listFile(lstFileNames, file, suffix, isdepth);
    }
	
    // 递归方法

    private List<String> listFile(List<String> lstFileNames, File f, String suffix, boolean isdepth) {
        if (f.isDirectory()) {
            File[] t = f.listFiles();

            for (int i = 0; i < t.length; i++) {
                if (!isdepth) {
                    if (t[i].isFile()) {
                        listFile(lstFileNames, t[i], suffix, isdepth);
                    }
                } else {
                    listFile(lstFileNames, t[i], suffix, isdepth);
                }
            }
        } else {
            String filePath = f.getAbsolutePath();
            String fileName = f.getName();
            if (!"".equals(suffix)) {

                int begIndex = filePath.lastIndexOf("."); // 最后一个.(即后缀名前面的.)的索引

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
        }
        return lstFileNames;
    }


	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object obj, Exception e)
			throws Exception {
		
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response,Object obj,
			ModelAndView view) throws Exception {
		if(view==null){
			return;
		}
		String viewName = view.getViewName();
		if(viewName==null){
			return ;
		}
		if(AppContext.isRunningModeDevelop()
				|| request.getParameter("ctp_dump_modelAndView")!=null){
			response.setHeader("ModelAndView.name",viewName);
		}


		if(AppContext.isRunningModeDevelop()) {
			log.info("ModelAndView:" + viewName);
			if (Strings.isNotEmpty(viewName) && !viewName.startsWith("raw:")){
				log.info("req:" + request.getServletPath() + "?method=" + request.getParameter("method") + " jsp:" + SystemEnvironment.getApplicationFolder() + "/WEB-INF/jsp/" + viewName + ".jsp");
			}else{
				log.info("req:"+request.getServletPath() +"?method=" + request.getParameter("method") + " jsp:" + SystemEnvironment.getApplicationFolder()+ viewName.substring(4)+".jsp");
			}
		}

		// Redirect views get an empty list that is not cached. Otherwise the raw: prefix is
		// dropped, so raw:apps/form and apps/form scan the same folder extend/js/apps/form but are
		// cached under separate keys, and a.js there becomes extend/js/apps/form/a.js. If
		// FileUtil.inDirectory rejects the path, list stays null, nothing is cached and EXTEND_JS
		// is set to null.
		List<String> list = cache.get(viewName);
		if(list==null){
			//无重定向需要处理
			if(viewName.startsWith("redirect:")){
				list= Collections.EMPTY_LIST;
			}else{
				String parentPath=SystemEnvironment.getApplicationFolder() + "/extend/js/";
				String path=parentPath+ viewName.replace("raw:", "");
				//在此做了输出安全性检查
				File directory = new File(parentPath);
				File f = new File(path);
				if(FileUtil.inDirectory(f,directory)){
					list = this.getListFiles(path,  "js", false);
					int size=list.size();
					List<String> l=new ArrayList<String>(size);
					for(String js:list){
						l.add("extend/js/"+viewName.replace("raw:", "")+"/"+js);
					}
					list=l;
					cache.put(viewName, l);
				}
			}

		}

		view.addObject("EXTEND_JS",list);
	}

	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object obj) throws Exception {
		return true;
	}

}
