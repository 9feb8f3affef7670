/*
 * Scans a library directory for API jars, sorts every interface found in them into those this node
 * provides and those it only consumes, and rewrites the Dubbo provider and consumer Spring XML
 * files in a config directory to match. generatorDubboConfigFiles first records app ids from the
 * apps module jars in the static existsAppIds set. It then lists API jars through
 * providerApiFilter and passes each one to obtainInterfacesFromJar, which fills a provider set and
 * a consumer set. createProviderFile and createConsumerFile then replace the generated elements in
 * the existing XML files and save them. Both files derive the bean name for an interface by the
 * same rules, so a consumer id matches the provider ref for the same interface.
 */
package com.rentedex.ctp.dubbo;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.config.PlatformAppEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalConfiguration.Node;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.configuration.tree.ConfigurationNode;
import org.apache.commons.configuration.tree.DefaultConfigurationNode;
import org.apache.commons.logging.Log;

/**
 * 依据 规则生成 spring-dubbo-provider.xml 和 spring-dubbo-consumer.xml 文件中的内容。
 */
public class DubboConfigAutoGenerator {

    private static final Log log = CtpLogFactory.getLog(DubboConfigAutoGenerator.class);

    /**
     * Resolved inside the config directory passed to generatorDubboConfigFiles and loaded from
     * there, so the file keeps any elements the generator does not remove.
     */
    private static final String DUBBO_CONSUMER_XML = "spring-dubbo-consumer.xml";

    private static final String DUBBO_PROVIDER_XML = "spring-dubbo-provider.xml";

    /**
     * Compared case-insensitively against jar names. It is left out of the app id scan, and for
     * this jar the provider flag is decided per class rather than per jar.
     */
    private static final String APPS_API_JAR_NAME  = "rentedex-apps-api.jar";

    /**
     * 特殊处理的jar ,从jar里面找出 baseInterfaceNames 中的类来进行作为基础包的接口
     */
    private static final Set<String> specialJarNames = new HashSet<>();
    static {
        // Jars named here pass providerApiFilter even without the -api suffix. Their entries are
        // matched against the Base list as well as the pattern, and they count as providers only
        // when SystemEnvironment.isBaseService() is true.
        specialJarNames.add("rentedex-ctp-common.jar");
        specialJarNames.add("rentedex-ctp-core.jar");
        specialJarNames.add("rentedex-ctp-organization.jar");
    }

    /**接口简单类名与 bean 名称的特殊对应关系*/
    private static final Map<String, String> beanNamesMap = new ConcurrentHashMap<>();

    /**
     * 特殊的API类，除了 正常一致的生成规则
     */
    private static final Map<PlatformAppEnum, Set<String>> specialInterfaceMap = new ConcurrentHashMap<>();
    static {
        /**基础包提供的基础api类 */
        Set<String> baseInterfaceNames = new HashSet<>();
        // Entries are slash-separated jar paths ending in .class, because they are compared
        // directly with JarEntry names. The Base set is also used for rentedex-ctp-portal-api.jar
        // in isSpecialAppsInterface.
        baseInterfaceNames.add("com/rentedex/ctp/common/config/AppUrlReport.class");
        baseInterfaceNames.add("com/rentedex/apps/agent/manager/AgentIntercalateManager.class");
        baseInterfaceNames.add("com/rentedex/apps/common/isignaturehtml/manager/ISignatureHtmlManager.class");
        baseInterfaceNames.add("com/rentedex/apps/system/signet/manager/CtpSignetManager.class");
        baseInterfaceNames.add("com/rentedex/ctp/common/office/manager/OfficeBakFileManager.class");
        baseInterfaceNames.add("com/rentedex/ctp/common/office/HandWriteManager.class");
        baseInterfaceNames.add("com/rentedex/ctp/common/office/HtmlHandWriteManager.class");
        baseInterfaceNames.add("com/rentedex/ctp/common/office/MSignatureManager.class");
        baseInterfaceNames.add("com/rentedex/ctp/common/office/OfficeLockManager.class");
        baseInterfaceNames.add("com/rentedex/ctp/login/LoginControl.class");
        baseInterfaceNames.add("com/rentedex/v3x/contentTemplate/manager/ContentTemplateManager.class");
        baseInterfaceNames.add("com/rentedex/v3x/isearch/manager/ISearchManager.class");
        baseInterfaceNames.add("com/rentedex/v3x/isearch/manager/ISearchRegisterManager.class");
        baseInterfaceNames.add("com/rentedex/v3x/system/signet/manager/SignetManager.class");
        baseInterfaceNames.add("com/rentedex/v3x/system/signet/manager/V3xHtmDocumentSignatManager.class");
        baseInterfaceNames.add("com/rentedex/v3x/worktimeset/manager/WorkTimeManager.class");
        baseInterfaceNames.add("com/rentedex/v3x/worktimeset/manager/WorkTimeSetManager.class");
        baseInterfaceNames.add("com/rentedex/ctp/login/online/OnlineManager.class");
        baseInterfaceNames.add("com/rentedex/ctp/common/content/mainbody/MainbodyManager.class");
        baseInterfaceNames.add("com/rentedex/ctp/common/content/comment/CommentManager.class");
        baseInterfaceNames.add("com/rentedex/ctp/menu/manager/PluginMenuManager.class");
        baseInterfaceNames.add("com/rentedex/apps/ldap/manager/LdapBindingMgr.class");
        baseInterfaceNames.add("com/rentedex/ctp/portal/space/manager/PortletEntityDataManager.class");
        baseInterfaceNames.add("com/rentedex/v3x/peoplerelate/manager/PeopleRelateManager.class");
        specialInterfaceMap.put(PlatformAppEnum.Base, baseInterfaceNames);

        // Keys are simple class names, so an interface with that simple name in any package gets
        // the mapped bean name instead of the default derived one.
        beanNamesMap.put("AIApi", "aiApi");

        Set<String> msgInterfaceNames = new HashSet<>();
        msgInterfaceNames.add("com/rentedex/ctp/common/usermessage/extended/ExtendedMessageSystemManager.class");
        msgInterfaceNames.add("com/rentedex/v3x/mail/manager/MessageMailManager.class");
        msgInterfaceNames.add("com/rentedex/ctp/common/usermessage/pipeline/MessagePipelineManager.class");
        msgInterfaceNames.add("com/rentedex/ctp/common/usermessage/UserMessageFilterConfigManager.class");
        msgInterfaceNames.add("com/rentedex/v3x/mobile/login/manager/MobileLoginManager.class");
        msgInterfaceNames.add("com/rentedex/v3x/mobile/message/manager/MobileMessageManager.class");
        specialInterfaceMap.put(PlatformAppEnum.Message, msgInterfaceNames);

        Set<String> capInterfaceNames = new HashSet<>();
        capInterfaceNames.add("com/rentedex/ctp/cap/api/manager/CAPFormManager.class");
        capInterfaceNames.add("com/rentedex/ctp/report/chart2/core/ChartRender.class");
        beanNamesMap.put("CAPFormManager", "capFormManager");
        specialInterfaceMap.put(PlatformAppEnum.Cap, capInterfaceNames);

        Set<String> colInterfaceNames = new HashSet<>();
        colInterfaceNames.add("com/rentedex/ctp/common/permission/manager/PermissionLayoutManager.class");
        colInterfaceNames.add("com/rentedex/ctp/common/affair/manager/AffairManager.class");
        colInterfaceNames.add("com/rentedex/ctp/common/affair/manager/PendingManager.class");
        colInterfaceNames.add("com/rentedex/ctp/common/template/manager/TemplateManager.class");
        colInterfaceNames.add("com/rentedex/ctp/common/supervise/manager/SuperviseManager.class");
        colInterfaceNames.add("com/rentedex/ctp/common/permission/manager/PermissionManager.class");
        colInterfaceNames.add("com/rentedex/ctp/common/track/manager/CtpTrackMemberManager.class");
        // For example, an interface whose simple name is WorkflowApiManager is written with the
        // bean name "wapi" in both XML files.
        beanNamesMap.put("WorkflowApiManager", "wapi");
        beanNamesMap.put("CtpTrackMemberManager", "trackManager");
        specialInterfaceMap.put(PlatformAppEnum.Workflow, colInterfaceNames);

        Set<String> reportInterfaceNames = new HashSet<>();
        reportInterfaceNames.add("com/rentedex/ctp/report/category/manager/ReportCategoryManager.class");
        specialInterfaceMap.put(PlatformAppEnum.Report, reportInterfaceNames);

        beanNamesMap.put("VReportApi","vreportApi");
        beanNamesMap.put("NCMobileApi","ncMobileApi");
        beanNamesMap.put("NCPluginApi","ncPluginApi");
    }

    /**排除生成的jar包*/
    private static final Set<String> excludJarNames = new HashSet<>();
    /**排除生成的类*/
    private static final Set<String> excludInterfaceNames = new HashSet<>();
    static {
        // Unlike specialInterfaceMap, this set holds dotted class names, because it is checked
        // after the entry path has been converted to a class name.
        excludInterfaceNames.add("com.rentedex.ctp.report.engine.api.interfaces.DataSource");
    }


    /**
     * Written by generatorDubboConfigFiles before any jar is scanned, and read by
     * obtainInterfacesFromJar to decide per class whether an interface in the apps api jar is
     * provided locally.
     */
    private static final Set<String> existsAppIds = new HashSet<>();

    /**
     * Matches entries under com/rentedex that have a path segment "api" or "wapi" with at least one
     * more segment after it, for example "com/rentedex/apps/doc/api/DocApi.class". \w excludes '$',
     * so nested class entries never match.
     */
    private static final Pattern pattern = Pattern.compile("com/seeyon(/\\w+)+/w?api(/\\w+)+\\.class");


    /**
     * Used only when generatorDubboConfigFiles lists the jars to scan.
     */
    private static final FilenameFilter providerApiFilter = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String name) {
            // Accepts jars named rentedex-*-api.jar or listed in specialJarNames. The exclusion
            // check is applied last, so excludJarNames wins over both.
            boolean isApiJar =  name.endsWith("-api.jar");
            isApiJar &= name.startsWith("rentedex-");
            isApiJar |= specialJarNames.contains(name);
            isApiJar &= !excludJarNames.contains(name);
            return isApiJar;
        }
    };

    /**
     * 生成 dubbo 配置文件
     *
     */
    public static void generatorDubboConfigFiles(String configDirPath, String libDirPath) {
        /** apps 模块 jar 包的匹配规则 */
        final Pattern appsPattern = Pattern.compile("seeyon-apps-\\w+\\.jar");
        File libDir = new File(libDirPath);
        Set<String> cInterfaces = new HashSet<>();
        Set<String> pInterfaces = new HashSet<>();
        //获取到所有的项目 模块名字
        File[] appsJars = libDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // The apps api jar is excluded here, so its name never becomes an app id.
                return appsPattern.matcher(name).matches() && !name.equalsIgnoreCase(APPS_API_JAR_NAME);
            }
        });
        for (File appsJar : appsJars) {
            // Drops the 12-character "rentedex-apps-" prefix and the ".jar" suffix, so
            // "rentedex-apps-doc.jar" gives the app id "doc". The set is static and never cleared,
            // so ids add up across calls.
            existsAppIds.add(appsJar.getName().substring(12).replaceAll("\\.jar", ""));
        }
        // Runs after existsAppIds is filled, because classification of the apps api jar depends on
        // it.
        File[] apiJars = libDir.listFiles(providerApiFilter);
        for (File file : apiJars) {
            try {
                obtainInterfacesFromJar(file, cInterfaces, pInterfaces);
            } catch (IOException e) {
                // The failure is printed and the loop moves on, so an unreadable jar loses only
                // its own interfaces.
                e.printStackTrace();
            }
        }
        File configDir = new File(configDirPath);
        try {
            // Both files are written in one try block, so a ConfigurationException while writing
            // the provider file means the consumer file is not written.
            createProviderFile(configDir, pInterfaces);
            createConsumerFile(configDir, cInterfaces);
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the provider XML file, drops every existing dubbo:service and bean element under the
     * root, and adds one dubbo:service per interface, so each run regenerates the file rather than
     * appending to it. An unusable configDir is logged and nothing is written.
     */
    private static void createProviderFile(File configDir, Set<String> pInterfaces) throws ConfigurationException {
        if (configDir == null || !configDir.exists() || !configDir.isDirectory()) {
            log.error("configDir 参数不正确，请检查");
            return;
        }
        File configFile = new File(configDir.getPath() + File.separator + DUBBO_PROVIDER_XML);
        XMLConfiguration providerXML = new XMLConfiguration(configFile);
        Node rootNode = providerXML.getRoot();
        rootNode.remove("dubbo:service");
        rootNode.remove("bean");
        //开启zipkin时添加子节点
        if("1".equals(SystemProperties.getInstance().getProperty("ctp.zipkin.enabled"))){
            addZipkinBeans(rootNode);
        }
        // pInterfaces is a HashSet, so the order of the service elements can differ between runs.
        for (String className : pInterfaces) {
            Node serviceNode = new Node("dubbo:service");
            ConfigurationNode nameAttri = new Node("interface", className);
            serviceNode.addAttribute(nameAttri);
            String ref = null;
            // Takes the text after the last dot. For example,
            // "com.rentedex.ctp.common.affair.manager.AffairManager" gives "AffairManager". A name
            // without a dot is used whole, since lastIndexOf returns -1.
            String smartClassName = className.substring(className.lastIndexOf(".") + 1);
            // These two fixed names are checked before beanNamesMap, so they always win. For
            // example, CommentManager gets the ref "ctpCommentManager".
            if ("com.rentedex.ctp.common.content.comment.CommentManager".equals(className)
                    || "com.rentedex.ctp.common.content.mainbody.MainbodyManager".equals(className)) {
                ref = "ctp" + className.substring(className.lastIndexOf(".") + 1);
            } else if (beanNamesMap.containsKey(smartClassName)) {
                ref = beanNamesMap.get(smartClassName);
            } else {
                ref = StringUtil.firstCharLower(smartClassName);
            }
            ConfigurationNode refAttri = new Node("ref", ref);
            serviceNode.addAttribute(refAttri);
            rootNode.addChild(serviceNode);
        }
        // Writes the whole configuration back to the file it was loaded from.
        providerXML.save();
    }

    /**
     * 添加zipkin需要的beans  添加到provider xml中
     * @param rootNode
     */
    private static void addZipkinBeans(Node rootNode) {
        // The sender bean posts spans to the endpoint. The ${...} placeholders are written
        // literally and are left for whoever loads the file to resolve.
        Node beanNode = new Node("bean");
        beanNode.addAttribute(new Node("id", "sender"));
        beanNode.addAttribute(new Node("class", "zipkin2.reporter.beans.OkHttpSenderFactoryBean"));
        Node propertyNode = new Node("property");
        propertyNode.addAttribute(new Node("name", "endpoint"));
        propertyNode.addAttribute(new Node("value", "${ctp.zipkin.url}"));
        beanNode.addChild(propertyNode);
        rootNode.addChild(beanNode);

        // The tracing bean nests its reporter, which refers to the sender by the id "sender", so
        // that id and the ref below must stay the same.
        Node tracingNode = new Node("bean");
        tracingNode.addAttribute(new Node("id", "tracing"));
        tracingNode.addAttribute(new Node("class", "brave.spring.beans.TracingFactoryBean"));
        Node serviceNamePNode = new Node("property");
        serviceNamePNode.addAttribute(new Node("name", "localServiceName"));
        serviceNamePNode.addAttribute(new Node("value", "${ctp.moduleName}"));
        tracingNode.addChild(serviceNamePNode);

        Node reporterPNode = new Node ("property");
        reporterPNode.addAttribute(new Node("name", "spanReporter"));
        Node reporterBean = new Node ("bean");
        reporterBean.addAttribute(new Node("class", "zipkin2.reporter.beans.AsyncReporterFactoryBean"));
        Node reporterPNode1 = new Node ("property");
        reporterPNode1.addAttribute(new Node("name", "sender"));
        reporterPNode1.addAttribute(new Node("ref", "sender"));
        reporterBean.addChild(reporterPNode1);
        Node reporterPNode2 = new Node ("property");
        reporterPNode2.addAttribute(new Node("name", "closeTimeout"));
        // A close timeout of 500 is passed to the asynchronous reporter bean.
        reporterPNode2.addAttribute(new Node("value", "500"));
        reporterBean.addChild(reporterPNode2);
        reporterPNode.addChild(reporterBean);
        tracingNode.addChild(reporterPNode);

        // The current trace context gets MDCScopeDecorator, built through its static create
        // method, as its scope decorator.
        Node contextPNode = new Node("property");
        contextPNode.addAttribute(new Node("name", "currentTraceContext"));
        Node contextBean = new Node("bean");
        contextBean.addAttribute(new Node("class", "brave.spring.beans.CurrentTraceContextFactoryBean"));
        Node contextPChildNode = new Node("property");
        contextPChildNode.addAttribute(new Node("name", "scopeDecorators"));
        contextBean.addChild(contextPChildNode);
        Node decorateBean = new Node("bean");
        decorateBean.addAttribute(new Node("class", "brave.context.slf4j.MDCScopeDecorator"));
        decorateBean.addAttribute(new Node("factory-method", "create"));
        contextPChildNode.addChild(decorateBean);
        contextPNode.addChild(contextBean);
        tracingNode.addChild(contextPNode);
        rootNode.addChild(tracingNode);
    }

    /**
     * Mirrors createProviderFile but removes only dubbo:reference elements, so any bean elements
     * in the consumer file survive. The id derivation matches the provider ref rules, so both
     * sides use the same bean name for an interface.
     */
    private static void createConsumerFile(File configDir, Set<String> cInterfaces) throws ConfigurationException {
        if (configDir == null || !configDir.exists() || !configDir.isDirectory()) {
            log.error("configDir 参数不正确，请检查");
            return;
        }
        File configFile = new File(configDir.getPath() + File.separator + DUBBO_CONSUMER_XML);
        XMLConfiguration consumerXML = new XMLConfiguration(configFile);
        Node rootNode = consumerXML.getRoot();
        rootNode.remove("dubbo:reference");
        for (String className : cInterfaces) {
            Node serviceNode = new Node("dubbo:reference");
            String consumerId = null;
            String smartClassName = className.substring(className.lastIndexOf(".") + 1);
            if ("com.rentedex.ctp.common.content.comment.CommentManager".equals(className)
                    || "com.rentedex.ctp.common.content.mainbody.MainbodyManager".equals(className)) {
                consumerId = "ctp" + smartClassName;
            } else if (beanNamesMap.containsKey(smartClassName)) {
                consumerId = beanNamesMap.get(smartClassName);
            } else {
                consumerId = StringUtil.firstCharLower(smartClassName);
            }
            ConfigurationNode idAttri = new Node("id", consumerId);
            serviceNode.addAttribute(idAttri);
            ConfigurationNode interfaceAttri = new Node("interface", className);
            serviceNode.addAttribute(interfaceAttri);
            // Every reference except the one with id "formApi4Cap3" gets Dubbo's mock setting
            // "return empty", under which a failed remote call yields an empty value instead of an
            // exception.
            if (!"formApi4Cap3".equals(consumerId)) {
                ConfigurationNode mockAttri = new Node("mock",
                        "return empty");
                serviceNode.addAttribute(mockAttri);
            }
            rootNode.addChild(serviceNode);
        }
        consumerXML.save();
    }

    /**
     * Builds an unnamed node that carries only an xmlns attribute for the Spring beans namespace
     * and has no children.
     */
    private static Node generateDubboRootNode() {
        Node dubboBeansNode = new Node();
        ConfigurationNode attr = new DefaultConfigurationNode("xmlns");
        attr.setValue("http://www.springframework.org/schema/beans");
        dubboBeansNode.addAttribute(attr);
        return dubboBeansNode;
    }

    /**
     * 初始化数据 一定要做好根据模块名字进行隔离
     *
     * @param file
     * @param cInterfaces
     * @param pInterfaces
     * @throws IOException
     */
    private static void obtainInterfacesFromJar(File file, Set<String> cInterfaces, Set<String> pInterfaces) throws IOException {
        File dir = file.getParentFile();
        String fileName = file.getName();

        // Starts as false, so an interface from a jar that matches none of the branches below is
        // recorded as consumed.
        boolean isProvider = false;
        boolean isSpeical = specialJarNames.contains(fileName);
        boolean isAppsApi = fileName.equalsIgnoreCase(APPS_API_JAR_NAME);
        if (!isSpeical && !isAppsApi) {
            // Strips the 8-character "-api.jar" suffix, so "rentedex-collaboration-api.jar" gives
            // the prefix "rentedex-collaboration". Every jar starting with that prefix is then
            // counted, the api jar itself included.
            String prefix = fileName.substring(0, fileName.length() - 8);
            // The provider test below needs at least one jar besides the api jar itself to share
            // the prefix.
            int count = 0;
            // For "rentedex-cap" a prefix match would also count the other rentedex-cap-* jars. So
            // only rentedex-cap-core.jar is counted, and 1 is added for the api jar.
            if ("rentedex-cap".equals(prefix)) {
                count = dir.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String name) {
                        return "rentedex-cap-core.jar".equals(name);
                    }
                }).length + 1;
            } else {
                count = dir.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String nm) {
                        return nm.startsWith(prefix);
                    }
                }).length;
            }
            // For example, with rentedex-doc-api.jar and rentedex-doc.jar both present, count is 2
            // and the jar's interfaces are provided. With only the api jar present, count is 1 and
            // they are consumed. Any other jar starting with the prefix also counts.
            isProvider = count > 1;
        } else if (isSpeical && SystemEnvironment.isBaseService()) {
            isProvider = true;
        }
        //创建文件对象
        try (JarFile jar = new JarFile(file)) {
        //获得文件枚举类
        Enumeration<JarEntry> entry = jar.entries();
        while (entry.hasMoreElements()) {
            JarEntry jarEntry = entry.nextElement();
            String name = jarEntry.getName();
            // A leading slash is removed so the name can be compared with the slash-free paths in
            // the pattern and the special lists.
            if (name.charAt(0) == '/') {
                name = name.substring(1);
            }
            // Directories are skipped. Special jars accept Base-list paths or pattern matches. All
            // other jars accept pattern matches or the extra paths that isSpecialAppsInterface
            // lists for that jar name.
            if (!jarEntry.isDirectory() && ((isSpeical ?
                    (specialInterfaceMap.get(PlatformAppEnum.Base).contains(name) || pattern.matcher(name).matches())
                    :
                    (pattern.matcher(name).matches() || isSpecialAppsInterface(fileName, name))
            ))) {
                // Removes the six characters of ".class" and turns slashes into dots. For example,
                // "com/rentedex/apps/doc/api/DocApi.class" becomes
                // "com.rentedex.apps.doc.api.DocApi".
                String className = name.substring(0, name.length() - 6).replace("/", ".");
                // Excluded names are skipped, as are names for which
                // DubboServiceContext.isGroupInterface returns true.
                if (!excludInterfaceNames.contains(className) && !DubboServiceContext.isGroupInterface(className)) {
                    try {
                        // The class has to be loadable through this class's loader. Classes that
                        // are not interfaces are skipped, and classes that cannot be found are
                        // logged and skipped, so neither reaches either set.
                        if (!DubboConfigAutoGenerator.class.getClassLoader().loadClass(className).isInterface()) {
                            continue;
                        }
                    } catch (ClassNotFoundException e) {
                        log.error(className + "can't found ", e);
                        continue;
                    }
                    if (isAppsApi) {
                        // In rentedex-apps-api.jar the provider flag is decided again for each
                        // class. The regex cuts the name from ".api" onward, and substring(16)
                        // drops "com.rentedex.apps.". For example, "com.rentedex.apps.doc.api.DocApi"
                        // gives "doc", which is a provider only if rentedex-apps-doc.jar was found.
                        if (existsAppIds.contains(className.replaceAll("\\.api[\\.\\w]+", "").substring(16))) {
                            isProvider = true;
                        } else {
                            isProvider = false;
                        }
                    }
                    // Each set removes duplicates within itself, so an interface found in more
                    // than one jar with the same classification appears once.
                    if (isProvider) {
                        pInterfaces.add(className);
                    } else {
                        cInterfaces.add(className);
                    }
                }
            }
        }
        }
    }

    /**
     * Returns true only when the jar is one of the five listed and its list holds the entry path.
     * The portal api jar reuses the Base list, and every other jar name gets false.
     */
    private static boolean isSpecialAppsInterface(String fileName, String name) {
        if (fileName.equals("rentedex-ctp-message-api.jar")) {
            return specialInterfaceMap.get(PlatformAppEnum.Message).contains(name);
        } else if (fileName.equals("rentedex-ctp-workflow-api.jar")) {
            return specialInterfaceMap.get(PlatformAppEnum.Workflow).contains(name);
        } else if (fileName.equals("rentedex-cap-api.jar")) {
            return specialInterfaceMap.get(PlatformAppEnum.Cap).contains(name);
        } else if (fileName.equals("rentedex-ctp-report-api.jar")) {
            return specialInterfaceMap.get(PlatformAppEnum.Report).contains(name);
        } else if (fileName.equals("rentedex-ctp-portal-api.jar")) {
            return specialInterfaceMap.get(PlatformAppEnum.Base).contains(name);
        }
        return false;
    }
}
