/*
 * Spring MVC interceptor that, after a handler returns a view, puts into the model under EXTEND_JS
 * the list of .js files found in extend/js/<view name> below the application folder. postHandle
 * does all the work. It skips null views and view names and adds debug headers in development
 * mode. It gives redirects an empty list and otherwise scans the folder once per view name,
 * keeping the result in two maps shared by every request. preHandle lets every request through,
 * and afterCompletion does nothing.
 */
package com.rentedex.ctp.common.web;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.FileUtil;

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

/**
 * 自动将外置JS调入页面
 *
 * <pre>
 * 放到$server/extend/js下,按视图名对应的目录存放js.
 * </pre>
 */
public class ExtendJavascriptInteceptor implements HandlerInterceptor {
    /**
     * Maps a view name to "1" once that view's folder has been checked, whether or not any files
     * were found. Entries are never removed, so files added later are not seen.
     */
    private Map<String, String> already = new ConcurrentHashMap<String, String>();
    /**
     * Maps a view name to its finished script paths. It is only filled when the folder lies inside
     * extend/js.
     */
    private Map<String, List<String>> cache = new ConcurrentHashMap<String, List<String>>();

    private static final Log log = CtpLogFactory.getLog(ExtendJavascriptInteceptor.class);

    private List<String> getListFiles(String path, String suffix, boolean isdepth) {
        List<String> lstFileNames = new ArrayList<String>();
        CtpLocalFile file = new CtpLocalFile(path);
        return listFile(lstFileNames, file, suffix, isdepth);
    }

    /**
     * Walks a directory's direct entries, skipping subdirectories when isdepth is false. It adds
     * file names whose text after the last dot equals suffix, so a.min.js gives js and matches.
     * Names with no dot are left out, and an empty suffix adds every file. A path that is not a
     * directory is checked as one file.
     */
    private List<String> listFile(List<String> lstFileNames, CtpLocalFile f, String suffix, boolean isdepth) {
        if (f.isDirectory()) {
            CtpLocalFile[] t = f.listFiles();
            for (int i = 0; i < t.length; i++) {
                if (isdepth || t[i].isFile())
                    listFile(lstFileNames, t[i], suffix, isdepth);
            }
        } else {
            String filePath = f.getAbsolutePath();
            String fileName = f.getName();
            if (!"".equals(suffix)) {
                int begIndex = filePath.lastIndexOf("."); //最后一个.(即后缀名前面的.)的索引
                String tempsuffix = "";

                if (begIndex != -1) //防止是文件但却没有后缀名结束的文件
                {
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
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object obj, Exception e) throws Exception {

    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object obj, ModelAndView view) throws Exception {
        if (view == null) {
            return;
        }

        String viewName = view.getViewName();
        if (viewName == null) {
            return;
        }
        //如果是开发模式或调试参数有值，则在HEADER中增加MODELANDVIEW信息
        if (AppContext.isRunningModeDevelop() || request.getParameter("ctp_dump_modelAndView") != null) {
            response.setHeader("ModelAndView.name", viewName);
        }

        if (AppContext.isRunningModeDevelop()) {
            if (!viewName.startsWith("raw:")) {
                response.setHeader("ModelAndView.url", request.getServletPath() + "?method=" + request.getParameter("method"));
                response.setHeader("ModelAndView.jsp", SystemEnvironment.getApplicationFolder() + "/WEB-INF/jsp/" + viewName + ".jsp");
            } else {
                response.setHeader("ModelAndView.url", request.getServletPath() + "?method=" + request.getParameter("method"));
                // substring(4) strips the raw: prefix, so raw:/foo/bar maps to the application
                // folder plus /foo/bar.jsp rather than to a path under WEB-INF/jsp.
                response.setHeader("ModelAndView.jsp", SystemEnvironment.getApplicationFolder() + viewName.substring(4) + ".jsp");
            }
        }
        if (viewName.startsWith("redirect:")) {
            view.addObject("EXTEND_JS", Collections.emptyList()); //空集合
            return;
        } else {
            List<String> list = cache.get(viewName);
            // Scans once per view, and later requests reuse cache. A view whose folder fails the
            // inDirectory test keeps a null list and gets an empty one below.
            if (!"1".equals(already.get(viewName))) {
                String parentPath = SystemEnvironment.getApplicationFolder() + "/extend/js/";
                String path = parentPath + viewName.replace("raw:", "");
                CtpLocalFile directory = new CtpLocalFile(parentPath);
                CtpLocalFile file = new CtpLocalFile(path);
                // 只读取extend/js目录之内的文件
                if (FileUtil.inDirectory(file, directory)) {
                    list = this.getListFiles(path, "js", false);
                    int size = list.size();
                    List<String> l = new ArrayList<String>(size);
                    for (String js : list) {
                        // Builds the page-relative path: for example, view apps/home with file
                        // home.js gives extend/js/apps/home/home.js.
                        l.add("extend/js/" + viewName.replace("raw:", "") + "/" + js);
                    }
                    list = l;
                    cache.put(viewName, l);
                }
                already.put(viewName, "1");
            }
            if (list == null) {
                list = Collections.emptyList(); //空集合
            }
            view.addObject("EXTEND_JS", list);
        }
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object obj) throws Exception {
        return true;
    }
}
