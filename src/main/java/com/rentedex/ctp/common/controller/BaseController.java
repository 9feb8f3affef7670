/*
 * Abstract Spring MultiActionController base that puts each dispatched handler method behind three
 * checks and offers helpers for writing responses. handleRequestInternal resolves the method name,
 * then runs recheck (login requirement), the CheckRoleAccessAnnotationAware role test and
 * afterCheck (password-strength policy) in that order, throwing a BusinessException at the first
 * refusal so the handler never runs. recheck and afterCheck read static maps that initIfPossible
 * fills lazily from two classpath XML files, so every subclass shares the same rules. The other
 * protected methods either build ModelAndView objects for redirect and refresh pages or write
 * HTML, JSON or script text straight to the response.
 */
package com.rentedex.ctp.common.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.service.CheckRoleAccessAnnotationAware;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.BooleanBinder;
import com.rentedex.ctp.util.DateBinder;
import com.rentedex.ctp.util.NumberBinder;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.validation.Validator;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;
import org.springframework.web.servlet.mvc.multiaction.NoSuchRequestHandlingMethodException;

/**
 * MultiActionController override <br>
 * <ul>
 * <li>{@link #index(HttpServletRequest, HttpServletResponse)}</li>
 * </ul>
 */
public abstract class BaseController extends MultiActionController {

    /** 任务返回前一页的标志常量 */
    @SuppressWarnings("unused")
    public static final String REDIRECT_BACK = "-BACK-";

    public static final String DATA_NO_EXISTS = "NoExists";

    /**
     * Returns null, which tells Spring MVC that no view is rendered for this request.
     */
    public ModelAndView index(final HttpServletRequest request, HttpServletResponse response) throws Exception {
        return null;
    }

    /**
     * View that writes a fixed string as UTF-8 HTML with headers that forbid caching, ignoring the
     * model; buildView wraps controller output in it.
     */
    @SuppressWarnings("unused")
    private static final class CtpView implements View {
        private final String content;

        private CtpView(String content) {
            this.content = content;
        }

        /**
         * @see org.springframework.web.servlet.View#render(Map, HttpServletRequest, HttpServletResponse)
         */
        public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response)
                throws Exception {
            response.setHeader("Pragma", "No-cache");
            response.setHeader("Cache-Control", "no-cache");
            response.setDateHeader("Expires", 0);
            response.setContentType(getContentType());
            response.getWriter().print(content);

        }

        /**
         * @see org.springframework.web.servlet.View#getContentType()
         */
        public String getContentType() {
            return "text/html;charset=UTF-8";
        }
    }


    /**
     * 输出页面时输入V3X.js JS文件，方便编写页面JS脚本
     *
     * @param out
     */
    @SuppressWarnings("unused")
    protected void printV3XJS(PrintWriter out) {
        // The script src is built from the context path, so the include resolves under any
        // deployment prefix, e.g. context /app gives /app/common/js/ followed by the file name.
        out.println("<script type=\"text/javascript\" charset=\"UTF-8\" src=\"" + SystemEnvironment.getContextPath()
                + "/common/js/V3X.js\"></script>");
    }

    /**
     * 输出页面时输入V3X.js JS文件，方便编写页面JS脚本
     *
     * @param response
     */
    @SuppressWarnings("unused")
    protected void printV3XJS(HttpServletResponse response) throws IOException {
        // The content type must be set before getWriter is called, because the writer's encoding
        // is fixed when it is obtained.
        response.setContentType("text/html;charset=UTF-8");
        printV3XJS(response.getWriter());
    }

    /**
     * 弹出提示信息后关闭对话框或刷新主页面
     *
     * @param request
     * @param response
     * @param infoMsg
     * @throws Exception
     */
    protected void infoCloseOrFresh(HttpServletRequest request,
                                    HttpServletResponse response, String infoMsg) throws Exception {
        PrintWriter out = response.getWriter();
        printV3XJS(out);
        out.println("<script>");
        // escapeEcmaScript turns quotes, backslashes and line breaks into escapes so the message
        // stays inside the double-quoted JavaScript string, e.g. a message containing "hi" is
        // written as \"hi\".
        out.println("alert(\"" + StringEscapeUtils.escapeEcmaScript(infoMsg) + "\")");

        // Inside a modal dialog window.dialogArguments is set, so the dialog hands "true" back to
        // its opener and closes; otherwise the script calls a refresh function on the parent
        // frame's top window.
        out.println("if(window.dialogArguments){");
        out.println("  window.returnValue = \"true\";");
        out.println("  window.close();");
        out.println("}else{");
        out.println("  parent.getA8Top().reFlesh();");
        out.println("}");

        out.println("");
        out.println("</script>");
    }

    /**
     * Prepare the custom binder for the specific request. Registers the custom PropertyEditors for Date, Integer,
     * Double, Long and Boolean. Called before binding properties to bean object.
     *
     * @param request current HTTP request, allowing to access request parameters and cookies
     * @param binder  the new binder instance
     * @throws Exception in case of invalid state or arguments
     */
    protected void initBinder(HttpServletRequest request, ServletRequestDataBinder binder) throws Exception {
        // Request values for these wrapper types go through these editors instead of Spring's
        // defaults; each editor is built with true as its flag.
        binder.registerCustomEditor(Date.class, new DateBinder(true));
        binder.registerCustomEditor(Integer.class, new NumberBinder(Integer.class, true));
        binder.registerCustomEditor(Double.class, new NumberBinder(Double.class, true));
        binder.registerCustomEditor(Long.class, new NumberBinder(Long.class, true));
        binder.registerCustomEditor(Boolean.class, new BooleanBinder(true));
    }

    /**
     * Prepare the binder before binding its fields to the given command object. Can thow an exception to stop further
     * binding
     * <p/>
     * Does nothing by default.
     *
     * @param request current HTTP request, allowing to access request parameters and cookies
     * @param command the commond object that will be binded with the data
     * @param binder  the new binder instance
     * @throws Exception in case of invalid state or arguments
     * @see org.springframework.web.servlet.mvc.BaseCommandController#preBind
     */
    protected void preBind(HttpServletRequest request, Object command, ServletRequestDataBinder binder)
            throws Exception {
    }

    /**
     * Returns the command name for the given command object.
     * <p/>
     *
     * @param command the command object
     * @return the command name, by default the uncapitalized non-qualified class name of the command's class
     */
    @SuppressWarnings("unused")
    protected String getCommandName(Object command) {
        // e.g. a command of class UserForm gives "userForm"; only the simple name is used, so
        // same-named classes in different packages get the same command name.
        return StringUtils.uncapitalize(command.getClass().getSimpleName());
    }

    /**
     * Add the specified validator
     */
    @SuppressWarnings("unused")
    protected void addValidator(Validator validator) {
        // Builds a new array with the validator appended and sets it back, so validators that are
        // already registered keep their place ahead of it.
        this.setValidators(ArrayUtils.add(this.getValidators(), validator));
    }

    /**
     * Any text is accepted, but the content type is always JSON; closing the writer commits the
     * response, so nothing more can be written after this call.
     */
    protected void rendText(HttpServletResponse response, String json) throws IOException {
        response.setContentType("application/json;charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.write(json);
        out.close();
    }

    /**
     * Same as rendText, but the content type is HTML.
     */
    protected void rendHtml(HttpServletResponse response, String html) throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.write(html);
        out.close();
    }

    /**
     * Wraps the script in a script element inside an HTML response, then closes the writer.
     */
    protected void rendJavaScript(HttpServletResponse response, String jsContent) throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<script type=\"text/javascript\">");
        out.println(jsContent);
        out.println("</script>");
        out.close();
    }

    /**
     * Unlike rendJavaScript, this only flushes, so the writer stays open and the caller can add
     * more output to the same response.
     */
    @SuppressWarnings("unused")
    protected void rendJavaScriptUnclose(HttpServletResponse response, String jsContent) throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<script type=\"text/javascript\">");
        out.println(jsContent);
        out.println("</script>");
        out.flush();
    }


    /**
     * 跳转到redirect.jspx中，系统在页面中刷新主页面 <br>
     *
     * @param url
     * @return
     */
    protected ModelAndView redirectModelAndView(String url) {
        // Renders the common/redirect view with the target stored under the model key redirectURL.
        return new ModelAndView("common/redirect", "redirectURL", url);
    }

    /**
     * 跳转到redirect.jspx中，并指定跳转位置
     *
     * @param url
     * @param location
     * @return
     */
    protected ModelAndView redirectModelAndView(String url, String location) {
        // Puts location in the model next to redirectURL, for the redirect view to read.
        ModelAndView m = new ModelAndView("common/redirect");
        m.addObject("redirectURL", url);
        m.addObject("location", location);
        return m;
    }

    /**
     * 刷新主页面
     *
     * @return
     */
    protected ModelAndView refreshWorkspace() {
        return new ModelAndView("common/refresh");
    }

    /**
     * 刷新主页面上的指定窗口或frameSet
     *
     * @param jsWindow
     * @return
     */
    protected ModelAndView refreshWindow(String jsWindow) {
        // windowObj carries the JavaScript expression that names the window or frame to refresh.
        return new ModelAndView("common/refreshWindow").addObject("windowObj", jsWindow);
    }

    /**
     * Also passes jsScript to the view as extra script text.
     */
    protected ModelAndView refreshWindow(String jsWindow, String jsScript) {
        return new ModelAndView("common/refreshWindow").addObject("windowObj", jsWindow).addObject("jsScript",
                jsScript);
    }

    /**
     * Sets the same three no-cache headers as CtpView, for handlers that write the response
     * themselves.
     */
    protected void noCache(HttpServletResponse response) {
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Pragma", "no-cache");
        response.setDateHeader("Expires", 0);
    }

    /**
     * Skips view-name resolution: the returned ModelAndView renders the content through CtpView.
     */
    protected ModelAndView buildView(String content) {
        ModelAndView mvc = new ModelAndView();
        View view = new CtpView(content);
        mvc.setView(view);
        return mvc;
    }

    /**
     * Wraps the URL in a view object, so no view-name resolution happens.
     */
    protected ModelAndView redirect(String url) {
        return new ModelAndView(new RedirectView(url));
    }

    protected ModelAndView forward(String url) {
        return new ModelAndView(new ForwardView(url));
    }

    /**
     * Dispatch the request to the specified handler method. <p>Note: If a {@link NoSuchRequestHandlingMethodException}
     * is thrown, this resolver class will invoke the {@link
     * #handleNoSuchRequestHandlingMethod(NoSuchRequestHandlingMethodException, HttpServletRequest,
     * HttpServletResponse)} method with the thrown exception object.
     *
     * @see #handleNoSuchRequestHandlingMethod(NoSuchRequestHandlingMethodException, HttpServletRequest,
     * HttpServletResponse)
     */
    @Override
    protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The try covers both name resolution and invocation, so a missing handler reported by
        // either one leads to handleNoSuchRequestHandlingMethod.
        try {
            // The name is resolved first because all three checks and the final call are keyed by
            // it.
            String methodName = this.getMethodNameResolver().getHandlerMethodName(request);
            //预检查，不通过直接报错
            boolean allow = recheck(methodName, request);
            // On refusal the URI and query string are written to the login log, and the exception
            // stops the request before any handler code runs.
            if (!allow) {
                logAccessReject(request);

                BusinessException be = new BusinessException("NeedLess check login failed,Access Forbidden ");
                be.setCode("invalid_resource_code");
                throw be;
            }
            //角色检查(@CheckRoleAccess)
            if (!CheckRoleAccessAnnotationAware.accept(getClass(), methodName)) {
                // The role check runs only after the login check passed; it looks at this
                // controller's class and method name.
                logAccessReject(request);
                BusinessException be = new BusinessException("Check role access failed,Access Forbidden ");
                be.setCode("invalid_resource_code");
                throw be;
            }

            //后部检查(弱口令检查)
            if (!afterCheck(methodName, request)) {
                // The password-strength policy is checked last, so it only sees requests that
                // passed the login and role checks; all three refusals use the code
                // invalid_resource_code.
                logAccessReject(request);
                BusinessException be = new BusinessException("Your Password is too weak!!!!!!!!!!!!!!");
                be.setCode("invalid_resource_code");
                throw be;
            }
            // Runs only after every check has passed.
            @SuppressWarnings("deprecation") ModelAndView result = invokeNamedMethod(methodName, request, response);
            return result;
        } catch (NoSuchRequestHandlingMethodException ex) {
            return handleNoSuchRequestHandlingMethod(ex, request, response);
        }
    }

    /**
     * Keyed by the bean id from needless_check_login_recheck.xml; the keys serve both as URI
     * fragments (isInNeedlessCheckList) and as manager names for AjaxController calls
     * (isInNeedlessCheckAjax).
     */
    public static Map<String, Set<String>> needlessUrlMap = new HashMap<String, Set<String>>(); //needless通道

    //匹配所有方法
    public static final String MATCH_ALL = "*";

    //弱口令规则策略类型
    public static final String POLICY_ALLOW = "allow";
    /**
     * When the password level is 1 or below, log writes a log line but still lets the request
     * through.
     */
    public static final String POLICY_LOG = "log";
    /**
     * When the level is 1 or below, reject writes a log line and refuses the request; any other
     * policy text lets the request through without logging.
     */
    public static final String POLICY_REJECT = "reject";

    //免登录检查的类名与方法名单
    public static Map<String, Set<String>> needlessClassMap = new HashMap<String, Set<String>>();

    //后部检查的规则策略
    public static Map<String, AccessPolicy> rulePolicyMap = new HashMap<String, AccessPolicy>();

    /**
     * Guards initIfPossible; it is volatile, so a thread that reads true also sees the maps filled
     * before it was set. The flag belongs to each controller instance while the lock and maps are
     * shared, so every instance runs the load once.
     */
    volatile boolean configLoaded = false;

    /**
     * Returns false only when the controller class has a rule, the method is listed in it, the
     * session holds a strength of 1 or lower, and the policy is reject.
     */
    private boolean afterCheck(String methodName, HttpServletRequest request) {
        //后续检查：弱口令检查 for reject and warning
        HttpSession session = null;
        try {
            // getSession(false) never creates a session; without one there is no strength value,
            // so the request passes.
            session = request.getSession(false);
        } catch (Exception e) {
            return true;
        }
        if (session == null) return true; //session无效后，不用继续执行以下的逻辑

        initIfPossible();
        String className = this.getClass().getName();
        // The rule is looked up by the fully qualified name of the running subclass, not by
        // BaseController.
        AccessPolicy policy = rulePolicyMap.get(className);
        if (policy == null) return true; //不在名单内

        if (policy.methods.contains(methodName)) { //在名单内, session保存了弱口令信息
            String strength = null;
            try {
                // String.valueOf turns a missing attribute into the text "null", not null; that
                // text then fails to parse and falls back to level 4, which passes.
                strength = String.valueOf(session.getAttribute("login_validatePwdStrength"));
            } catch (Exception e) {
                strength = null;
            }
            // The default level of 4 is above the threshold, so values that cannot be parsed pass.
            int level = 4;

            if (strength == null || strength.trim().length() == 0) return true; //没有弱口令信息
            try {
                // e.g. the attribute "1" gives level 1, which is at or below the threshold; "3"
                // gives 3, which passes.
                level = Integer.valueOf(strength);
            } catch (NumberFormatException e) {
                level = 4;
            }

            if (level <= 1) {//拒绝或报警
                User currentUser = AppContext.getCurrentUser();
                String host = request.getRemoteAddr();
                // With no current user, the log line has an empty login name.
                String user = currentUser != null ? currentUser.getLoginName() : "";
                if (POLICY_REJECT.equals(policy.policy)) {
                    logWeak(policy.policy, user, host);
                    return false;
                } else if (POLICY_LOG.equals(policy.policy)) {
                    logWeak(policy.policy, user, host);
                    return true; //warning通过
                }
            }
        }

        return true; //通过
    }

    private void logWeak(String policy, String user, String ip) {
        // Line format is policy, a slash, the message, then the login name and remote address
        // separated by colons.
        org.apache.commons.logging.LogFactory.getLog("login").info(policy + "/Weak Password found for:" + user + ":" + ip);
    }

    private void logAccessReject(HttpServletRequest request) {
        org.apache.commons.logging.LogFactory.getLog("login").info("[Access Reject] ==>" + getQueryString(request));
    }

    @SuppressWarnings({"EmptyMethod", "unused"})
    private void logAccessURL(HttpServletRequest request) {
    }

    private String getQueryString(HttpServletRequest request) {
        String uri = request.getRequestURI();
        String query = request.getQueryString();
        // When the request has no query string, getQueryString returns null and the text ends in
        // ?null.
        return uri + "?" + query;
    }

    @SuppressWarnings("SynchronizationOnStaticField")
    private void initIfPossible() {
        //配置加载
        if (!configLoaded) {
            // Double-checked locking: the second test inside the lock keeps two threads from
            // loading at once. The flag is set only after both loaders return, so an unchecked
            // exception leaves it false and the next request tries again.
            synchronized (BaseController.class) {
                if (!configLoaded) {
                    loadConfig();
                    loadRuleConfig();
                    configLoaded = true;
                }
            }
        }

    }

    /**
     *
     * 需要检查url包含/个数
     *
     * @param request HttpServletRequest
     * @return String
     * @throws BusinessException p
     */
    public String getUri(HttpServletRequest request) throws BusinessException {

        String uri = request.getRequestURI();
        // The pattern matches any URI that contains two or more slashes in a row, e.g.
        // /app//ajax.do throws.
        if (uri.matches(".*?/{2,}.*?")) {
            throw new BusinessException("url格式错误有超过2个以上的'/'" + uri);
        }
        // Drops path parameters such as ;jsessionid=... and the leading context path: with context
        // /app, /app/ajax.do;jsessionid=1 gives /ajax.do.
        int idx = uri.indexOf(';');
        uri = uri.substring(request.getContextPath().length(), idx == -1 ? uri.length() : idx);
        return uri;
    }

    /**
     * 是否需要登陆。 拦截器之前的后续校验
     *
     * @param methodName
     * @param request
     * @return
     */
    protected boolean recheck(String methodName, HttpServletRequest request) {
        // With a logged-in user this returns true except in the AjaxController and upload cases
        // below; without a user, only the needless lists and the AjaxController fallback can
        // return true.
        User user = AppContext.getCurrentUser();
        // Loads the XML lists before they are read below.
        initIfPossible();
        String className = this.getClass().getName();
        String accessUrl = request.getRequestURI();

        //不需要登陆检测的名单
        //多层校验; 优先检查大名单； 再检查方法名单
        //如果大名单有*号，则表示该类下所有方法不需要验证
        //1. 检查类名

        if ("com.rentedex.ctp.common.service.AjaxController".equals(className)) {
            // For AjaxController, the path after the context must be exactly /ajax.do and must not
            // change when URL-decoded, e.g. /ajax%2Edo decodes to /ajax.do and is refused; any
            // exception, including the doubled-slash one from getUri, also refuses.
            try {
                String tempUri = this.getUri(request);

                String decoded = URLDecoder.decode(tempUri, "UTF-8");
                //禁止url编码攻击
                if (!tempUri.equals(decoded)) {
                    return false;
                }
                //只允许精确的 /ajax.do
                if (!"/ajax.do".equals(tempUri)) {
                    return false;
                }
            } catch (Exception e) {
                //如果解析发生任何异常，直接返回false
                return false;
            }
        }

        // Applies when the URI ends with ajax.do or the controller is AjaxController.
        if (accessUrl.endsWith("ajax.do") || "com.rentedex.ctp.common.service.AjaxController".equals(className)) {
            String serviceName = request.getParameter("managerName");
            // A request without managerName passes at once for a logged-in user; without a user it
            // falls through to the lists below.
            if (serviceName == null || serviceName.trim().equals("")) {
                if (user != null) {
                    return true;
                }
            } else if ("formulaManager".equals(serviceName.trim())) {
                // formulaManager calls are refused for anonymous and guest users before any list
                // can allow them.
                if (user == null || user.isGuest()) {
                    return false;
                }
            }
        } else if ("com.rentedex.ctp.common.fileupload.FileUploadController".equals(className) &&
                ("processUpload".equals(methodName) || "processUploadH5".equals(methodName))) {
            // Both upload handlers need a non-guest user, whatever the lists say.
            if (user == null || user.isGuest()) {
                return false;
            }
        }


        if (user == null) {
            // This is a substring test, so any needless id that appears anywhere in the URI sends
            // the request down this path.
            boolean needless = isInNeedlessCheckList(accessUrl);

            if (needless) {//特例中
                // Once the URI matches, only the class list decides: * allows every method of the
                // class, otherwise the method name must be listed; a class with no entry is
                // refused.
                Set<String> strings = needlessClassMap.get(className);
                if (strings == null) {
                    return false;
                } else if (strings.contains("*")) return true;//该类下所有方没有登录都可以访问
                else if (strings.contains(methodName)) return true;//该方法没有登录都可以访问

                return false;//此方法非特例不需要登录处理
            }

            if ("com.rentedex.ctp.common.service.AjaxController".equals(className)) {
            	
                String serviceName; // 接口名 XXXManager
                String method; // 接口里的方法
                serviceName = request.getParameter("managerName");
                method = request.getParameter("managerMethod");

                // For AjaxController, a managerName whose entry in needlessUrlMap lists the given
                // managerMethod passes without login.
                boolean inConfig = isInNeedlessCheckAjax(serviceName, method);
                if (inConfig) {
                    return true;
                }

                // reCheck joins S and M with an underscore, e.g. S=a and M=b give a_b.
                String S = request.getParameter("S");
                String M = request.getParameter("M");
                String reCheck = S + "_" + M;
                // When both are present the request is refused; pairs found in WHITE_LIST are
                // refused without writing the log line.
                if (S != null && M != null) {
                    if (WHITE_LIST.contains(reCheck)) {
                        return false;
                    }
                    LOGIN_LOGGER.info("BaseController#recheck uri:" + accessUrl
                            + ",serviceName:" + serviceName
                            + ",method:" + method);
                    return false;
                }

                // An anonymous AjaxController request with no listed manager call and without both
                // S and M passes here.
                return true;
            } else { //非登陆和非ajax 需要登陆处理
                // Any other anonymous request is logged and refused.
                LOGIN_LOGGER.info("BaseController#recheck uri:" + accessUrl);
                return false;
            }
        }

        return true;//已经登陆 不需要登陆检测。其他权限和安全交给后续逻辑
    }

    /**
     * 二次校验的 S_M 组合名单
     */
    private static final Set<String> WHITE_LIST = new HashSet<String>(Arrays.asList("ajaxColManager_colDelLock",
            "ajaxEdocSummaryManager_deleteUpdateObj", "ajaxEdocManager_ajaxCheckNodeHasExchangeType",
            "ajaxEdocSummaryManager_deleteUpdateRecieveObj"
    ));

    //用于接口判断免登陆白名单方法名
    private boolean isInNeedlessCheckAjax(String manager, String method) {
        // Returns true only when manager has an entry whose method set contains method; a null
        // manager looks up the null key, which loadConfig never stores.
        Set<String> allows = needlessUrlMap.get(manager);
        if (allows != null) {
            return allows.contains(method);
        }
        return false;
    }

    private boolean isInNeedlessCheckList(String accessUrl) {
        // Scans every id with indexOf, so matching is by substring, e.g. the id login matches
        // /app/userlogin.do.
        for (String key : needlessUrlMap.keySet()) {
            if (accessUrl.indexOf(key) != -1) {
                return true;
            }
        }
        return false;
    }

    private void loadConfig() {
        // A fresh XStream is set up on each call and dropped after reading.
        XStream xStream = new XStream();
        try {
            // Default security plus an explicit allow for NeedlessLoginBean limits which classes
            // the XML may create; the catches keep a failure in either setup call from stopping
            // the load.
            XStream.setupDefaultSecurity(xStream);
        } catch (Exception e) {
        }
        try {
            xStream.allowTypes(new Class[]{NeedlessLoginBean.class});
        } catch (Throwable e) {
        }
        // The aliases map the XML element names: beans is read as a list, each bean as a
        // NeedlessLoginBean and each method as a String.
        xStream.aliasType("bean", NeedlessLoginBean.class);
        xStream.aliasType("beans", ArrayList.class);
        xStream.aliasType("method", String.class);

        Resource needlessCheckLoginResource = new ClassPathResource("needless_check_login_recheck.xml");
        InputStream in = null;
        try {
            in = needlessCheckLoginResource.getInputStream();
            // The root element must deserialize to a list; any other type fails the cast with a
            // ClassCastException, which is not caught here.
            List<NeedlessLoginBean> needlessLoginBeans = (List<NeedlessLoginBean>) xStream.fromXML(in);
            for (NeedlessLoginBean bean : needlessLoginBeans) {
                // Entries without an id or without a method list are skipped.
                if (bean.getId() == null || bean.getMethods() == null) continue;

                // Copies the methods into a HashSet for fast contains; duplicates collapse into
                // one.
                Set<String> methods = new HashSet<String>();
                for (String method : bean.getMethods()) {
                    methods.add(method);
                }

                // The same set object goes into both maps, so the id and class entries list the
                // same methods; a later bean with the same id or name replaces the earlier one.
                needlessUrlMap.put(bean.getId(), methods);  //白名单
                //同上
                if (bean.getName() != null) {
                    needlessClassMap.put(bean.getName(), methods);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable file is only logged: the maps stay as they were and
            // configLoaded is still set, so the load is not retried.
            logger.error("MultiActionController process needless_check_login_recheck.xml  failed", e);
        } finally {
            // Closes the stream whether or not parsing succeeded; a failure while closing is
            // ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void loadRuleConfig() {
        // Same setup as loadConfig, with the rule, rules and method aliases for
        // weak_password_rule.xml.
        XStream xStream = new XStream();
        try {
            XStream.setupDefaultSecurity(xStream);
        } catch (Exception e) {
        }
        try {
            xStream.allowTypes(new Class[]{WeekPwdCheckBean.class});
        } catch (Throwable e) {
        }
        xStream.aliasType("rule", WeekPwdCheckBean.class);
        xStream.aliasType("rules", ArrayList.class);
        xStream.aliasType("method", String.class);

        Resource ruleResource = new ClassPathResource("weak_password_rule.xml");
        InputStream in = null;
        try {
            in = ruleResource.getInputStream();
            List<WeekPwdCheckBean> needlessLoginBeans = (List<WeekPwdCheckBean>) xStream.fromXML(in);
            for (WeekPwdCheckBean bean : needlessLoginBeans) {
                if (bean.getId() == null || bean.getMethods() == null) continue;

                Set<String> methods = new HashSet<String>();
                for (String method : bean.getMethods()) {
                    methods.add(method);
                }
                // Keyed by class name so afterCheck can find the running controller; the policy
                // text is kept as written and compared with reject and log.
                rulePolicyMap.put(bean.getName(), new AccessPolicy(methods, bean.getPolicy()));
            }
        } catch (IOException e) {
            // As in loadConfig, a read failure is only logged.
            logger.error("MultiActionController process weak_password_rule.xml  failed", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * Filled by XStream from each bean element: id is the URI fragment and manager key, name is
     * the controller class, and methods are the allowed method names, where * in a class entry
     * allows all of them.
     */
    public static class NeedlessLoginBean {
        String id;

        List<String> methods;

        String name;//类名

        public List<String> getMethods() {
            return methods;
        }

        public void setMethods(List<String> methods) {
            this.methods = methods;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Pairs the listed method names of one controller class with its policy text; afterCheck reads
     * the package-private fields directly.
     */
    public static class AccessPolicy {
        Set<String> methods; //某个类的每个方法的访问规则
        String policy;//弱口令策略

        AccessPolicy(Set<String> methods, String policy) {
            this.methods = methods;
            this.policy = policy;
        }
    }

    /**
     * Filled by XStream from each rule element; name is the controller class, and policy is the
     * text compared with reject and log.
     */
    public static class WeekPwdCheckBean {
        String id;

        List<String> methods;

        String name;//类名

        String policy; //弱口令规则策略

        public List<String> getMethods() {
            return methods;
        }

        public void setMethods(List<String> methods) {
            this.methods = methods;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPolicy() {
            return policy;
        }

        public void setPolicy(String policy) {
            this.policy = policy;
        }
    }


    /**
     * Log for the name login, the same name logWeak and logAccessReject pass to LogFactory, so
     * every access refusal goes to one log category.
     */
    private static final Log LOGIN_LOGGER = CtpLogFactory.getLog("login");
}
