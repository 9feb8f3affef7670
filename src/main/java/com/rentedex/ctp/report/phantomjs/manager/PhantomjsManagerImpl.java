/*
 * Renders an application page to a Base64 JPEG data URI by running a bundled PhantomJS binary as
 * an external process. initialize picks the binary path from the OS flags that the nested OSUtil
 * computes once in its static block. renderBase64 builds a JSON job (session cookie, local URL,
 * viewport), passes it URL-encoded to screenShot.js, and returns the process's first output line.
 * It stores the request's conditionSql under the session id before launching. renderBase64 relies
 * on initialize having run, since phantomJsPath is only set there.
 */
package com.rentedex.ctp.report.phantomjs.manager;

import com.alibaba.druid.util.StringUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.HttpSessionUtil;
import com.rentedex.ctp.util.SystemUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;

public class PhantomjsManagerImpl implements PhantomjsManager, SystemInitializer {
    private static final Log logger = CtpLogFactory.getLog(PhantomjsManagerImpl.class);
    /**
     * Stays null before initialize, and also on a non-Windows, non-macOS host where neither Linux
     * flag was set.
     */
    private String phantomJsPath;

    public void initialize() {
        String appPath = SystemEnvironment.getApplicationFolder();
        if (PhantomjsManagerImpl.OSUtil.isWindow()) {
            this.phantomJsPath = appPath + "/common/phantomjs/bin/phantomjs_windows.exe";
        } else if (PhantomjsManagerImpl.OSUtil.isMacOs()) {
            this.phantomJsPath = appPath + "/common/phantomjs/bin/phantomjs-macos";
        } else {
            if (PhantomjsManagerImpl.OSUtil.isLinux64()) {
                this.phantomJsPath = appPath + "/common/phantomjs/bin/phantomjs_linux64";
            } else if (PhantomjsManagerImpl.OSUtil.isLinux32()) {
                this.phantomJsPath = appPath + "/common/phantomjs/bin/phantomjs_linux32";
            }

            // make the bundled binary executable
            try {
                // A failed chmod is only logged, so startup continues and a later render may fail
                // to launch.
                PhantomjsManagerImpl.OSUtil.execAndGetInputString("chmod 755 " + this.phantomJsPath);
            } catch (IOException e) {
                logger.error("chmod 755 error:", e);
            }
        }

    }

    public void destroy() {
    }

    /**
     * Blocks until PhantomJS prints its first line; returns null instead of throwing when the
     * process cannot be run or read.
     */
    @Override
    public String renderBase64(HttpServletRequest request, String url, int screenHeight, int screenWidth) throws BusinessException {
        Map<String, Object> map = Maps.newHashMap();
        // The JSESSIONID cookie lets the headless browser load the page as the same session; its
        // domain is the service IP used in the URL below, so the cookie matches the requested
        // host.
        Map<String, Object> cookie = Maps.newHashMap();
        cookie.put("name", "JSESSIONID");
        String sessionId = HttpSessionUtil.getSessionId(request);
        cookie.put("value", sessionId);
        cookie.put("domain", SystemUtil.getServiceIp());
        map.put("cookies", Lists.newArrayList(new Map[]{cookie}));
        String scheme = request.getScheme();
        // behind an https proxy the local port itself serves plain http
        if (StringUtils.equals("https", request.getHeader("x-forwarded-proto"))) {
            scheme = "http";
        }

        map.put("url", scheme + "://" + SystemUtil.getServiceIp() + ":" + request.getLocalPort() + request.getContextPath() + url);
        map.put("screenHeight", screenHeight);
        map.put("screenWidth", screenWidth);
        // Runtime.exec splits this string on whitespace; URL-encoding the JSON turns its spaces
        // into '+', so it stays one argument.
        StringBuilder command = new StringBuilder();
        command.append(this.phantomJsPath).append(" ");
        command.append(SystemEnvironment.getApplicationFolder()).append("/common/report/phantomjs/lib/screenShot.js").append(" ");
        command.append(this.encode(JSONUtil.toJSONString(map)));
        AppContext.putSessionContext(sessionId, request.getAttribute("conditionSql"));

        try {
            String base64 = PhantomjsManagerImpl.OSUtil.execAndGetInputString(command.toString());
            return "data:image/jpg;base64," + base64;
        } catch (IOException e) {
            logger.error("", e);
            return null;
        }
    }

    private String encode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.error("", e);
            return "";
        }
    }

    /**
     * At most one of the four flags is set, and none if the Linux probe throws.
     */
    static class OSUtil {
        private static boolean IS_WINDOW;
        private static boolean IS_MACOS;
        private static boolean IS_LINUX32;
        private static boolean IS_LINUX64;
        private static final Log logger = CtpLogFactory.getLog(PhantomjsManagerImpl.OSUtil.class);

        public static boolean isWindow() {
            return IS_WINDOW;
        }

        public static boolean isMacOs() {
            return IS_MACOS;
        }

        public static boolean isLinux32() {
            return IS_LINUX32;
        }

        public static boolean isLinux64() {
            return IS_LINUX64;
        }

        // runs the command and returns the first line of its output
        public static String execAndGetInputString(String command) throws IOException {
            // Only standard output is read and the process is destroyed after the first line, so
            // any further output is dropped; readLine gives null when nothing is printed.
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            process.destroy();
            return line;
        }

        static {
            // Any os.name without "Windows" or "OS X" is treated as Linux; getconf output
            // containing "64" sets IS_LINUX64, anything else, e.g. "32", sets IS_LINUX32.
            String name = System.getProperty("os.name");
            if (name.contains("Windows")) {
                IS_WINDOW = true;
            } else if (name.contains("OS X")) {
                IS_MACOS = true;
            } else {
                try {
                    String line = execAndGetInputString("getconf LONG_BIT");
                    if (line.contains("64")) {
                        IS_LINUX64 = true;
                    } else {
                        IS_LINUX32 = true;
                    }
                } catch (IOException e) {
                    // All flags stay false here, so initialize assigns no binary path.
                    logger.error("获取Linux操作系统版本出错", e);
                }
            }
        }
    }
}
