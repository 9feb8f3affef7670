/*
 * Gathers login extension objects from login.xml in the configuration directory and from each
 * plugin's login.xml, and places them around named login steps. init parses each file with
 * Digester, instantiates every listed class and files it as running before a step, after a step,
 * or at the tail. The getters filter by type, and all state sits in one shared instance, so init
 * must run before any getter is used.
 */
package com.rentedex.ctp.login;

import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.DirectoryScanner;

/**
 * 扫描login.xml及每个插件里面的login.xml文件，对登录流程的扩展点进行管理。
 */
public class LoginExtensionBeanLoader {

    private static final Log logger = LogFactory.getLog(LoginExtensionBeanLoader.class);

    /**
     * One shared instance; init rebuilds all three collections, so calling it again drops earlier
     * registrations.
     */
    private static LoginExtensionBeanLoader INSTANCE = new LoginExtensionBeanLoader();

    private MultiValueMap beforeMap;
    private MultiValueMap afterMap;
    private List tailList;

    private LoginExtensionBeanLoader() {
    }

    public static LoginExtensionBeanLoader getInstance() {
        return INSTANCE;
    }

    public void init(String cfgHome) throws Exception {
        beforeMap = new MultiValueMap();
        afterMap = new MultiValueMap();
        tailList = new ArrayList();

        DirectoryScanner ds = new DirectoryScanner();
        ds.setBasedir(cfgHome);
        // Patterns are relative to cfgHome: the root login.xml plus exactly one directory level
        // under plugin, so plugin/x/login.xml matches but plugin/x/y/login.xml does not.
        ds.setIncludes(new String[]{"login.xml", "plugin/*/login.xml"});

        ds.scan();
        String[] files = ds.getIncludedFiles();
        for (int i = 0; i < files.length; i++) {
            logger.info("解析登录扩展配置文件" + files[i]);
            List<LoginExtensionBean> beans = parseLoginBean(new CtpLocalFile(cfgHome + "/" + files[i]));
            for (LoginExtensionBean bean : beans) {
                String before = bean.getBefore();
                String after = bean.getAfter();
                // Needs a public no-argument constructor; any failure here leaves init, and files
                // not yet read stay unregistered.
                Object o = Class.forName(bean.getClassName()).newInstance();
                // A bean naming both before and after is filed only under before; one naming
                // neither goes to the tail.
                if (!Strings.isEmpty(before)) {
                    beforeMap.put(before, o);
                } else if (!Strings.isEmpty(after)) {
                    afterMap.put(after, o);
                } else {
                    tailList.add(o);
                }
            }

        }

    }

    private List<LoginExtensionBean> parseLoginBean(CtpLocalFile file) throws Exception {
        Digester d = new Digester();
        d.setValidating(false);
        d.push(new ArrayList<LoginExtensionBean>());
        d.addSetProperties("login");
        d.addObjectCreate("login/bean", LoginExtensionBean.class);
        d.addSetProperties("login/bean");
        // The class name may come from a nested class element or a class attribute; both set
        // className.
        d.addBeanPropertySetter("login/bean/class", "className");
        d.addSetProperties("login/bean", "class", "className");
        d.addSetNext("login/bean", "add");

        return (List<LoginExtensionBean>) d.parse(file);
    }


    public <T> List<T> getBefore(String className, Class<T> clazz) {
        return filter(className, clazz, beforeMap);
    }

    public <T> List<T> getAfter(String className, Class<T> clazz) {
        return filter(className, clazz, afterMap);
    }

    public <T> List<T> getTail(Class<T> clazz) {
        return filter(clazz, tailList);
    }

    private <T> List<T> filter(String className, Class<T> clazz, MultiValueMap map) {
        Collection c = map.getCollection(className);
        return filter(clazz, c);
    }

    private <T> List<T> filter(Class<T> clazz, Collection c) {
        // getCollection yields null for a step with no extensions, which becomes an immutable
        // empty list.
        if (c == null) {
            return Collections.emptyList();
        }

        List<T> l = new ArrayList<T>();

        for (Object o : c) {
            // Keeps instances of clazz or a subtype and drops the rest without notice.
            if (clazz.isAssignableFrom(o.getClass())) {
                l.add((T) o);
            }
        }

        return l;
    }


    /**
     * 把before，after, Tail的列表加入到自定义的登录校验使用
     *
     * @param source
     * @param <T>
     * @return
     */
    public <T> Map<String, T> getLoginAuthentications(Map<String, T> source, Class<T> clazz) {
        // Order follows the source map's iteration: for keys A then B, with Y registered after A,
        // X before B and Z at the tail, the result keys are A, Y's class name, X's class name, B,
        // Z's class name.
        Map<String, T> result = new LinkedHashMap<String, T>();
        for (String key : source.keySet()) {
            List<T> before = getBefore(key, clazz);
            append(result, before);
            result.put(key, source.get(key));
            List<T> after = getAfter(key, clazz);
            append(result, after);
        }
        append(result, getTail(clazz));
        return result;
    }

    private <T> void append(Map<String, T> result, List<T> list) {
        for (T t : list) {
            // Keyed by canonical class name, so two extensions of one class collapse to the later
            // instance at the first one's position.
            result.put(t.getClass().getCanonicalName(), t);
        }
    }
}
