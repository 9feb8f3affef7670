/*
 * Turns report templates into the style, script and cover URLs a page loads, and unpacks custom
 * template archives into the web folders those URLs point at. Built-in templates are built in code
 * by findAllPCTpl and findAllM3Tpl and kept in a shared list plus an id-to-(directory, index) map,
 * which reloadDefaultTpls replaces together. getCssAndJs, getCover and the private getCss/getJs
 * read a Guava cache of per-template URL maps; on a miss they call loadTpl, which fills a map
 * through loadPCTpl or loadMobileTpl and puts it into the cache. Each custom template archive is
 * checked by checkTplZip before it is unzipped, and a newly unpacked mobile template also rebuilds
 * the packaged app archive.
 */
package com.rentedex.ctp.report.engine.util;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.rentedex.apps.m3.api.M3Api;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.ReportConstants.DesignType;
import com.rentedex.ctp.report.engine.api.ReportConstants.RptTplCategory;
import com.rentedex.ctp.report.engine.api.ReportConstants.RptTplPlatform;
import com.rentedex.ctp.report.engine.api.ReportConstants.RptTplSystemType;
import com.rentedex.ctp.report.engine.api.ReportConstants.RptTplType;
import com.rentedex.ctp.report.engine.api.bo.RptParams;
import com.rentedex.ctp.report.engine.excptions.ValidateException;
import com.rentedex.ctp.report.engine.manager.ReportTplManager;
import com.rentedex.ctp.report.engine.po.ReportTpl;
import com.rentedex.ctp.util.CommonTools;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.ZipUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import com.rentedex.ctp.common.file.model.CtpLocalFile;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;

/**
 * Static-only helper; the default templates are built when the class is first touched, through the
 * static block below.
 */
public class ReportTplUtils {

    private static Log logger = CtpLogFactory.getLog(ReportTplUtils.class);

    /**
     * Relative to SystemEnvironment.getApplicationFolder(); PC templates live under its "default"
     * and "custom" subfolders, matching the "/common/report/engine/tpl" URL prefix used in
     * loadPCTpl.
     */
    private static String pcTplPath = File.separator + "common" + File.separator + "report" + File.separator + "engine" + File.separator + "tpl";

    /**
     * Relative to the application folder; mobile templates are unpacked into its "custom"
     * subfolder, which the cover URL in loadMobileTpl reaches through
     * "/m3/apps/v5/vreport/rpt-tpls".
     */
    private static String wechatTplPath = File.separator + "m3" + File.separator + "apps" + File.separator + "v5" + File.separator + "vreport" + File.separator + "rpt-tpls";

    /**
     * <p>
     * /m3files/v5/70.zip 是vreport 应用的压缩包
     * </p>
     */
    private static String vreportApp = File.separator + "m3files" + File.separator + "v5" + File.separator + "70.zip";

    /**
     * Relative to SystemEnvironment.getSystemTempFolder(); getTempDir and the app repack in
     * loadMobileTpl work beneath it.
     */
    private static String tempTplPath = File.separator + "report" + File.separator + "template";

    /**
     * Keys of the per-template map kept in rptTplCache; PC entries fill the PC_ keys, mobile
     * entries fill the CMP_ and WECHAT_ keys, and getCss/getJs pick one by platform and the cmp
     * flag.
     */
    public static final String PC_TEMPLATE_STYLES = "pcTtemplateStyles";

    public static final String CMP_TEMPLATE_STYLES = "cmpTtemplateStyles";

    public static final String WECHAT_TEMPLATE_STYLES = "wechatTtemplateStyles";

    public static final String PC_TEMPLATE_JAVASCRIPTS = "pcTemplateJavascripts";

    public static final String CMP_TEMPLATE_JAVASCRIPTS = "cmpTemplateJavascripts";

    public static final String WECHAT_TEMPLATE_JAVASCRIPTS = "wechatTemplateJavascripts";

    /** 默认模版的创建日期 （2018-11-15 16:54） */
    private static Date defaultTplCreateDate = Datetimes.parseNoTimeZone("2018-11-15 16:54", "yyyy-MM-dd HH:mm");

    /**
     * Set once when the class loads, so every default template gets a new update time on each
     * start; that time feeds the "?_t=" suffixes and the zip name in zipDefaultTpl.
     */
    private static Date defaultTplUpdateDate = new Date();

    /**
     * Replaced as a whole by reloadDefaultTpls, never changed in place there; volatile so readers
     * see the newly assigned list without locking.
     */
    private static volatile List<ReportTpl> defaultTpl = Collections.emptyList();

    /**
     * Maps a default template id to its folder name and its index in defaultTpl; isDefault,
     * getDefault, loadPCTpl, loadMobileTpl and zipDefaultTpl all depend on it.
     */
    private static volatile Map<Long, Pair<String, Integer>> defaultIdDirMapper = Collections.emptyMap();

    /**
     * Filled lazily from AppContext by fileManager() on first use.
     */
    private static FileManager fileManager;

    /**
     * Filled lazily from AppContext by m3Api(), only needed when a mobile template is
     * hot-deployed.
     */
    private static M3Api m3Api;

    /**
     * Serializes the unzip, patch and rezip of the shared app archive in loadMobileTpl, so two
     * templates being deployed at once do not overwrite each other's work.
     */
    private static final Object vreportAppLock = new Object();

    /**
     * Template id to its URL map; an absent Optional means "not built yet", because Guava's
     * CacheLoader may not return null.
     */
    private static LoadingCache<Long, Optional<Map<String, Object>>> rptTplCache = null;
    static {
        rptTplCache = CacheBuilder.newBuilder()// CacheBuilder的构造函数是私有的，只能通过其静态方法newBuilder()来获得CacheBuilder的实例
                .concurrencyLevel(50)// 设置并发级别为50，并发级别是指可以同时写缓存的线程数
                .expireAfterAccess(1, TimeUnit.DAYS)// 设置缓存容器的过期时间，最后一次访问开始计算时间
                .initialCapacity(10)// 设置缓存容器的初始容量为10
                .maximumSize(100)// 设置缓存最大容量为100，超过100之后就会按照LRU最近最少使用算法来移除缓存项
                .build(// build方法中可以指定CacheLoader，在缓存不存在时通过CacheLoader的实现自动加载缓存
                        new CacheLoader<Long, Optional<Map<String, Object>>>() {
                            @Override
                            public Optional<Map<String, Object>> load(Long key) throws Exception {
                                // The loader never builds data itself; a miss yields absent, and
                                // real entries arrive only through rptTplCache.put in loadTpl.
                                return Optional.fromNullable(null);
                            }
                        });
        // Runs after the cache is built because reloadDefaultTpls may call
        // rptTplCache.invalidateAll in dev mode.
        reloadDefaultTpls();
    }

    /**
     * Lazy lookup without locking; a race at worst fetches the same bean twice.
     */
    protected static FileManager fileManager() {
        if (fileManager == null) {
            fileManager = (FileManager) AppContext.getBean("fileManager");
        }
        return fileManager;
    }

    private static M3Api m3Api() {
        if (m3Api == null) {
            m3Api = (M3Api) AppContext.getBean("m3Api");
        }
        return m3Api;
    }

    /**
     * Drops the cached URL map, so the next getCss, getJs or getCover call rebuilds it through
     * loadTpl.
     */
    public static void invalidateCache(Long tplId) {
        rptTplCache.invalidate(tplId);
    }

    /**
     * 加载默认模版
     */
    private static void reloadDefaultTpls() {
        // Both collections are built aside and replaced only once they are filled.
        synchronized (ReportTplUtils.class) {
            // Fresh collections are filled here and only assigned to the volatile fields at the
            // end, so concurrent readers never see a half-filled list.
            List<ReportTpl> tpls = new ArrayList<>(12);
            Map<Long, Pair<String, Integer>> idDirMapper = new HashMap<>(12);
            try {
                File pcDefaultDir = new File(SystemEnvironment.getApplicationFolder() + pcTplPath + File.separator + "default");
                List<ReportTpl> templates = findAllPCTpl();
                for (ReportTpl template : templates) {
                    tpls.add(template);
                    // The stored index is the template's position in tpls at the moment it was
                    // added, which getDefault uses to fetch it; the left side is the template
                    // folder name.
                    idDirMapper.put(template.getId(), Pair.of(template.getTemplatePath(), tpls.size() - 1));
                }
            }
            catch (Exception e) {
                // A failure here is only logged; the mobile templates below are still loaded.
                logger.error("默认模版读取报错！", e);
            }

            try {
                // 加载微信移动端模版
                File wechatDefaultDir = new File(SystemEnvironment.getApplicationFolder() + wechatTplPath + File.separator + "default");
                // Mobile templates are appended after the PC ones, so their indexes continue from
                // the PC count, for example 7 to 13 when there are seven PC templates.
                List<ReportTpl> templates = findAllM3Tpl();
                for (ReportTpl template : templates) {
                    tpls.add(template);
                    idDirMapper.put(template.getId(), Pair.of(template.getTemplatePath(), tpls.size() - 1));
                }
            }
            catch (Exception e) {
                logger.error("默认模版读取报错！", e);
            }
            // The list is assigned before the map; a reader that sees the new map therefore finds
            // indexes that are valid in the new list.
            defaultTpl = tpls;
            defaultIdDirMapper = idDirMapper;
            // In dev mode every reload also empties the URL cache, so edited templates are picked
            // up at once.
            if (SystemEnvironment.isDev()) {
                rptTplCache.invalidateAll();
            }
        }
    }

    private static void loadDefaultTpl(File defaultDirFile) throws IOException, Exception {
        File tplMapper = new File(defaultDirFile, "template-mapping.json");
        List<Map<String, Object>> mapperList = (List<Map<String, Object>>) JSONUtil.parseJSONString(FileUtils.readFileToString(tplMapper));
        HashMap<String, Pair<Long, Integer>> mapperInfo = new HashMap<String, Pair<Long, Integer>>();
        int startIndex = defaultTpl.size();
        int length = mapperList.size();
        for (int i = 0; i < length; i++) {
            Map<String, Object> mapper = mapperList.get(i);
            mapperInfo.put((String) mapper.get("templateName"), Pair.of((Long) mapper.get("id"), startIndex + i));
            defaultTpl.add(null);
        }

        File[] tpls = defaultDirFile.listFiles();
        for (File tplPath : tpls) {
            if ("template-mapping.json".equalsIgnoreCase(tplPath.getName())) {
                continue;
            }
            File metaInfo = new File(tplPath, "meta-info.json");
            if (!metaInfo.exists()) {
                logger.warn("默认模版元数据文件不存在！" + metaInfo.getAbsolutePath());
                continue;
            }
            Pair<Long, Integer> mapper = mapperInfo.get(tplPath.getName());
            if (null == mapper) {
                continue;
            }
            ReportTpl template = validateAndGetMateInfo(metaInfo, Arrays.asList(tplPath.listFiles()));
            template.setId(mapper.getLeft());
            template.setSystemType(RptTplSystemType.DEFAULT.getName());
            template.setFileId(null);
            template.setCreateDate(defaultTplCreateDate);
            template.setUpdateDate(defaultTplUpdateDate);
            template.setCreateMember(1L);
            defaultTpl.set(mapper.getRight(), template);
            // 将默认模版的文件夹和模版的id建立映射
            defaultIdDirMapper.put(template.getId(), Pair.of(tplPath.getName(), mapper.getRight()));
        }
    }

    /**
     * Looked up lazily from AppContext by reportTplManager(); used by getCss and getJs to fetch a
     * template record by id.
     */
    private static ReportTplManager reportTplManager;

    private static ReportTplManager reportTplManager() {
        if (reportTplManager == null) {
            reportTplManager = (ReportTplManager) AppContext.getBean("reportTplManager");
        }
        return reportTplManager;
    }

    /**
     * True only for ids of the built-in templates registered by reloadDefaultTpls.
     */
    public static boolean isDefault(Long id) {
        return defaultIdDirMapper.containsKey(id);
    }

    /**
     * Returns null for any id that is not a built-in template.
     */
    public static ReportTpl getDefault(Long id) {
        Pair<String, Integer> d = defaultIdDirMapper.get(id);
        if (d == null) {
            return null;
        }
        // Returns tpl.clone() instead of the shared list element, so callers can change the result
        // without touching defaultTpl.
        return defaultTpl.get(d.getRight()).clone();
    }

    /**
     * Filters the built-in templates by the optional "type" and "platform" query keys; a missing
     * key means no filtering on it, and an empty map returns every default.
     */
    public static List<ReportTpl> getDefaults(Map<String, Object> queryParams) {
        List<ReportTpl> rs = new ArrayList<>();
        for (ReportTpl tpl : defaultTpl) {
            // Matching is exact and case-sensitive, for example "stats" against a template type of
            // "stats".
            if (queryParams.containsKey("type")) {// 大的图表类型
                String type = (String) queryParams.get("type");
                if (!type.equals(tpl.getType())) {
                    continue;
                }
            }
            if (queryParams.containsKey("platform")) {// 模板所属平台
                String platform = (String) queryParams.get("platform");
                if (!platform.equals(tpl.getPlatform())) {
                    continue;
                }
            }
            // Each match is cloned, as in getDefault.
            rs.add(tpl.clone());
        }
        return rs;
    }
    
    /**
     * Writes the value in base 36 with the digits least significant first, using 'a'-'z' for 0-25
     * and '0'-'9' for 26-35. For 100: 100 % 36 = 28 gives '2', 100 / 36 = 2 gives 'c', so the
     * result is "2c".
     */
    public static String hexConvert10To36(Long templateId) {

        char chars[] = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

        long temp = templateId;
        final StringBuilder pathIdBuilder = new StringBuilder();
        // A do-while so that 0 still yields one digit, "a".
        do {
            pathIdBuilder.append(chars[(int) (temp % chars.length)]);
            temp = temp / chars.length;
        } while (temp > 0);

        return pathIdBuilder.toString();
    }

    
    /**
     * The base-36 form of the id is used as a per-template subfolder of the temp report/template
     * folder.
     */
    public static String getTempDir(Long templateId) {
        return (SystemEnvironment.getSystemTempFolder() + tempTplPath + File.separator + hexConvert10To36(templateId));
    }

    /**
     * Returns the File for path and, on request, creates it (with parents) when it is missing or
     * empties its contents when it exists; the two flags never both act in one call.
     */
    public static File getFile(String path, boolean notExistCreate, boolean existClear) {
        File file = new File(path);
        if (!file.exists()) {
            if (notExistCreate) {
                file.mkdirs();
            }
        }
        else if (existClear) {
            try {
                // Deletes everything inside the directory but keeps the directory itself; an
                // IOException is rethrown unchecked so callers cannot go on with stale contents.
                FileUtils.cleanDirectory(file);
            }
            catch (IOException e) {
                logger.error("~清空目录出错~", e);
                throw new RuntimeException(e);
            }
        }

        return file;

    }

    /**
     * Accepts a file only if its lowercased suffix is listed in
     * ReportConstants.RPT_TPL_ALLOW_FILE_SUFFIX; any other outcome becomes a ValidateException
     * naming the file.
     */
    public static void validateFileType(File thisFile) {
        try {
            String fileName = thisFile.getName();
            // The suffix is the text after the last dot, so "chart.min.JS" gives "js"; a name
            // without a dot is taken whole as the suffix.
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
            if (!ReportConstants.RPT_TPL_ALLOW_FILE_SUFFIX.contains(suffix)) {
                throw new ValidateException("不支持的文件类型:" + thisFile.getName());
            }
        }
        catch (ValidateException e) {
            // Rethrown as is so the specific message is kept; other exceptions are logged and
            // turned into a ValidateException below.
            throw e;
        }
        catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
            throw new ValidateException("不支持的文件类型:" + thisFile.getName());
        }

    }
    
    /**
     * Reads meta-info.json, checks each required field, and checks that every local style, script
     * and cover file it names is among files; it returns a CUSTOM-type ReportTpl with styles and
     * scripts joined by "|".
     */
    public static ReportTpl validateAndGetMateInfo(File metaInfoFile, List<File> files) throws Exception {
        ReportTpl template = new ReportTpl();

        // The lists read from this map are changed in place below, so the normalized paths are
        // also visible to anyone holding the parsed metadata.
        Map<String, Object> metaInfo = (Map<String, Object>) JSONUtil.parseJSONString(FileUtils.readFileToString(metaInfoFile, "utf-8"));

        String name = (String) metaInfo.get("templateName");
        if (StringUtils.isBlank(name)) {
            throw new ValidateException("模版元数据定义的模版名称不能为空");
        }

        /* 模板分类的校验 */
        RptTplCategory category = RptTplCategory.of((String) metaInfo.get("templateCategory"));
        if (category == null) {
            throw new ValidateException("模版元数据定义的模版分类错误");
        }
        /* 模板封面的校验 */
        String cover = (String) metaInfo.get("templateCover");
        if (StringUtils.isBlank(cover)) {
            throw new ValidateException("模版元数据定义的模版封面不能为空");
        }
        /* 模板适用平台的校验 */
        RptTplPlatform platform = RptTplPlatform.of((String) metaInfo.get("templatePlatform"));
        if (platform == null) {
            throw new ValidateException("模版元数据定义的模版适用平台错误");
        }

        /* 模板类型的校验 */
        RptTplType type = RptTplType.of((String) metaInfo.get("templateType"));
        if (type == null) {
            throw new ValidateException("模版元数据定义的模版类型错误");
        }

        // An empty list fails the same way as a missing one.
        List<String> javascripts = (List<String>) metaInfo.get("templateJavascripts");
        if (CollectionUtils.isEmpty(javascripts)) {
            throw new ValidateException("模版元数据定义的javascript文件不能为空");
        }

        List<String> styles = (List<String>) metaInfo.get("templateStyles");
        if (CollectionUtils.isEmpty(styles)) {
            throw new ValidateException("模版元数据定义的样式文件不能为空");
        }

        StringBuilder cssBuilder = new StringBuilder();
        StringBuilder jsBuilder = new StringBuilder();
        List<String> valFiles = Lists.newArrayList();
        // Local paths get a leading "/" and are recorded as required files; link URLs are kept as
        // they are and are not checked for existence.
        for (int i = 0, length = styles.size(); i < length; i++) {
            String style = styles.get(i);

            if (!isLinkUrl(style)) {
                style = fixUrl(style);
                styles.set(i, style);
                valFiles.add(style);
            }

            // Each entry is prefixed with "|" and the first pipe is cut at setStyles, so
            // ["/a.css", "/b.css"] is stored as "/a.css|/b.css".
            cssBuilder.append("|").append(style);

        }

        for (int i = 0, length = javascripts.size(); i < length; i++) {
            String js = javascripts.get(i);

            if (!isLinkUrl(js)) {
                js = fixUrl(js);
                javascripts.set(i, js);
                valFiles.add(js);
            }

            jsBuilder.append("|").append(js);
        }
        
        // The cover is checked for existence like the other local files, but stored separately
        // rather than in either joined list.
        if (!isLinkUrl(cover)) {
            cover = fixUrl(cover);
            valFiles.add(cover);
        }

        // parentPath has no trailing separator, so the relative name below keeps its leading one,
        // matching the "/" that fixUrl adds.
        String parentPath = metaInfoFile.getParent();
        for (File file : files) {
            // For parent "/tmp/t" and file "/tmp/t/a.css" this yields "/a.css"; on Windows the
            // backslashes are then turned into "/".
            String fileName = file.getAbsolutePath().substring(parentPath.length());
            // List.remove drops only the first match, so a path named twice in the metadata stays
            // in valFiles and is reported as missing.
            valFiles.remove(fileName.replaceAll("\\\\+", "/"));
        }

        // Anything left was named in the metadata but not found among files, and all such names
        // are reported together.
        if (valFiles.size() > 0) {
            throw new ValidateException("模版元数据定义文件不存在 ： " + Strings.join(valFiles, "、"));
        }

        template.setName(name);
        template.setType(type.getName());
        template.setCategory(category.getName());
        template.setPlatform(platform.getName());
        template.setSystemType(RptTplSystemType.CUSTOM.getName());
        // substring(1) strips the leading "|"; both lists are known to be non-empty from the
        // checks above.
        template.setStyles(cssBuilder.substring(1));
        template.setJavascripts(jsBuilder.substring(1));
        template.setCover(cover);

        return template;
    }

    /**
     * Goes through every entry before anything is extracted: an entry whose resolved path falls
     * outside targetDir, such as "../x.js", is rejected, and every file entry must pass
     * validateFileType.
     */
    private static void checkTplZip(File zip, File targetDir) throws IOException {
        // The trailing separator keeps a sibling such as "tpl2" from passing a prefix check
        // against "tpl"; targetDir does not need to exist yet for canonical paths to resolve.
        String base = targetDir.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(targetDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(base)) {
                    throw new ValidateException("模版压缩包内的文件路径不合法:" + entry.getName());
                }
                // Directory entries carry no suffix, so only file entries are checked for type.
                if (!entry.isDirectory()) {
                    validateFileType(target);
                }
            }
        }
    }

    /**
     * Makes local paths absolute within the template folder, for example "js/a.js" becomes
     * "/js/a.js"; links and paths already starting with "/" are returned unchanged.
     */
    private static String fixUrl(String url) {
        if (!isLinkUrl(url) && !url.startsWith("/")) {
            url = "/" + url;
        }
        return url;
    }

    /**
     * Treats http, https and protocol-relative "//" URLs as external links, which are never
     * prefixed with a template folder.
     */
    private static boolean isLinkUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("//")) {
            return false;
        }
        return true;
    }

    /**
     * Uses the passed template directly on a cache miss, whereas getCss and getJs fetch it by id
     * from ReportTplManager; isCmp is passed as false.
     */
    public static String getCover(final ReportTpl reportTpl) {
        if (SystemEnvironment.isDev()) {
            // 避免开发模式下加载不到默认的模版
            reloadDefaultTpls();
        }

        Optional<Map<String, Object>> data = null;
        try {
            // If the entry is still absent after the reload below, data.get() at the return throws
            // Guava's IllegalStateException.
            data = rptTplCache.get(reportTpl.getId());
            if (!data.isPresent()) {
                loadTpl(reportTpl, false);
                data = rptTplCache.get(reportTpl.getId());
            }
        }
        catch (ExecutionException e) {
            logger.error("", e);
        }
        return (String) data.get().get("templateCover");
    }

    /**
     * Returns the script URLs for a template: for mobile templates the CMP_ list when isCmp is set
     * and otherwise the WECHAT_ list; for all other platforms the PC_ list.
     */
    private static List<String> getJs(Long tplId, boolean isCmp) {
        if (SystemEnvironment.isDev()) {
            // 避免开发模式下加载不到默认的模版
            reloadDefaultTpls();
        }
        Optional<Map<String, Object>> data = null;
        try {
            data = rptTplCache.get(tplId);
            if (!data.isPresent()) {
                // On a miss the template record is fetched by id and loaded with the caller's cmp
                // flag; the cache is then read again.
                loadTpl(reportTplManager().get(tplId), isCmp);
                data = rptTplCache.get(tplId);
            }
        }
        catch (ExecutionException e) {
            logger.error("", e);
        }

        Map<String, Object> dataMap = data.get();

        // The platform is read from the cached map rather than the template record; loadTpl writes
        // it there.
        if (RptTplPlatform.MOBILE.getName().equals(dataMap.get("templatePlatform"))) {
            if (isCmp) {
                return (List<String>) dataMap.get(CMP_TEMPLATE_JAVASCRIPTS);
            }
            return (List<String>) dataMap.get(WECHAT_TEMPLATE_JAVASCRIPTS);
        }

        else {
            return (List<String>) dataMap.get(PC_TEMPLATE_JAVASCRIPTS);
        }
    }
    
    /**
     * Same lookup as getJs, but for the style lists.
     */
    private static List<String> getCss(Long tplId, boolean isCmp) {
        if (SystemEnvironment.isDev()) {
            // 避免开发模式下加载不到默认的模版
            reloadDefaultTpls();
        }
        Optional<Map<String, Object>> data = null;
        try {
            data = rptTplCache.get(tplId);
            if (!data.isPresent()) {
                loadTpl(reportTplManager().get(tplId), isCmp);
                data = rptTplCache.get(tplId);
            }
        }
        catch (ExecutionException e) {
            logger.error("", e);
        }
        Map<String, Object> dataMap = data.get();
        
        if (RptTplPlatform.MOBILE.getName().equals(dataMap.get("templatePlatform"))) {
            if (isCmp) {
                return (List<String>) dataMap.get(CMP_TEMPLATE_STYLES);
            }
            return (List<String>) dataMap.get(WECHAT_TEMPLATE_STYLES);
        }
        else {
            return (List<String>) dataMap.get(PC_TEMPLATE_STYLES);
        }
    }

    /**
     * Builds the URL map for one template, unpacking custom archives as a side effect, and stores
     * it in rptTplCache; isCmp is not read inside.
     */
    private static void loadTpl(final ReportTpl reportTpl, final boolean isCmp) {
        // The work is passed to CommonTools.execSyncWorker under the template id as key.
        CommonTools.execSyncWorker(String.valueOf(reportTpl.getId()), new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> reference = new HashMap<>();
                    if (RptTplPlatform.MOBILE.getName().equals(reportTpl.getPlatform())) {
                        reference.put("templatePlatform", RptTplPlatform.MOBILE.getName());
                        loadMobileTpl(reportTpl, reference);
                    }
                    else {
                        loadPCTpl(reportTpl, reference);
                        reference.put("templatePlatform", RptTplPlatform.PC.getName());
                    }
                    // The map is cached only when loading succeeded; on failure nothing is stored
                    // and the entry stays absent.
                    rptTplCache.put(reportTpl.getId(), Optional.of(reference));
                }
                catch (Exception e) {
                    // Errors are only logged, so callers see them only as a still-absent entry.
                    logger.error("加载模版错误", e);
                }
            }
        });
    }

    /**
     * Fills the WECHAT_ and CMP_ lists and the cover URL for a mobile template; for a custom
     * template it also unpacks the archive into the web folder and, on first unpack, into the app
     * archive.
     */
    private static void loadMobileTpl(ReportTpl reportTpl, Map<String, Object> reference) throws BusinessException, IOException {
        String wachatTplDir = null, cmpTplDir = null;
        if (RptTplSystemType.DEFAULT.getName().equalsIgnoreCase(reportTpl.getSystemType())) {
            // Default templates use the same folder for both variants: "/default/" plus the folder
            // name from defaultIdDirMapper.
            cmpTplDir = wachatTplDir = "/default" + "/" + defaultIdDirMapper.get(reportTpl.getId()).getLeft();
        }
        else {
            // The folder name comes from id plus update time in milliseconds, so each update of a
            // template gets a new folder and the old cached files are not reused.
            wachatTplDir = 
                    "/custom" + "/" + hexConvert10To36(reportTpl.getId() + reportTpl.getUpdateDate().getTime());
            // The CMP_ variant uses the plain id, matching the rpt-tpls/custom/<id> folder written
            // into the app archive below.
            cmpTplDir = "/custom" + "/" + reportTpl.getId();
        }

        List<String> wechatJses = new ArrayList<String>();
        List<String> cmpJses = new ArrayList<String>();
        for (String js : reportTpl.getJavascripts().split("\\|")) {
            if (isLinkUrl(js)) {
                // Mobile links also get the "?_t=" update-time suffix, unlike on PC, where links
                // are kept unchanged.
                wechatJses.add(js + "?_t=" + reportTpl.getUpdateDate().getTime());
                cmpJses.add(js + "?_t=" + reportTpl.getUpdateDate().getTime());
            }
            else {
                wechatJses.add(wachatTplDir + js + "?_t=" + reportTpl.getUpdateDate().getTime());
                cmpJses.add(cmpTplDir + js + "?_t=" + reportTpl.getUpdateDate().getTime());
            }
        }
        reference.put(WECHAT_TEMPLATE_JAVASCRIPTS, wechatJses);
        reference.put(CMP_TEMPLATE_JAVASCRIPTS, cmpJses);

        List<String> wechatCsses = new ArrayList<String>();
        List<String> cmpCsses = new ArrayList<String>();
        for (String css : reportTpl.getStyles().split("\\|")) {
            if (isLinkUrl(css)) {
                wechatCsses.add(css + "?_t=" + reportTpl.getUpdateDate().getTime());
                cmpCsses.add(css + "?_t=" + reportTpl.getUpdateDate().getTime());
            }
            else {
                wechatCsses.add(wachatTplDir + css + "?_t=" + reportTpl.getUpdateDate().getTime());
                cmpCsses.add(cmpTplDir + css + "?_t=" + reportTpl.getUpdateDate().getTime());
            }
        }
        reference.put(WECHAT_TEMPLATE_STYLES, wechatCsses);
        reference.put(CMP_TEMPLATE_STYLES, cmpCsses);

        if (isLinkUrl(reportTpl.getCover())) {
            reference.put("templateCover", reportTpl.getCover() + "?_t=" + reportTpl.getUpdateDate().getTime());
        }
        else {
            // Only the cover gets the context path and the rpt-tpls prefix; script and style
            // entries stay relative to the template folder.
            reference.put("templateCover", SystemEnvironment.getContextPath() + "/m3/apps/v5/vreport/rpt-tpls"
                    + wachatTplDir + reportTpl.getCover() + "?_t=" + reportTpl.getUpdateDate().getTime());
        }

        /* 自定义的需要解压移动端模板 */
        if (!(RptTplSystemType.DEFAULT.getName().equalsIgnoreCase(reportTpl.getSystemType()))) {
            // The archive is fetched through the V3XFile record named by the template's fileId.
            V3XFile v3xFile = fileManager().getV3XFile(reportTpl.getFileId());
            File file = fileManager.getFile(v3xFile.getId(), v3xFile.getCreateDate());
            boolean isReloadWechat = false;

            String vreportTplDir = SystemEnvironment.getApplicationFolder() + wechatTplPath + File.separator + "custom"
                    + File.separator + hexConvert10To36(reportTpl.getId() + reportTpl.getUpdateDate().getTime());
            File webDirFile = new File(vreportTplDir);
            // An existing folder means this id and update time were already unpacked, so
            // extraction and the app rebuild are skipped.
            if (!webDirFile.exists()) {
                checkTplZip(file, webDirFile);
                ZipUtil.unzip(new CtpLocalFile(file), new CtpLocalFile(webDirFile));
                // Only a fresh unpack goes on to rebuild the app archive.
                isReloadWechat = true;
            }

            // 热部署APP
            if (isReloadWechat) {
                synchronized (vreportAppLock) {
                    /* 解压 vreport 应用包 */
                    File vreportAppFile = new File(SystemEnvironment.getApplicationFolder() + vreportApp);
                    // The temp folder is created or emptied first, so leftovers from an earlier
                    // repack do not end up in the new archive.
                    File tempTplFile = getFile(SystemEnvironment.getSystemTempFolder() + tempTplPath + File.separator + "vreport", true, true);
                    ZipUtil.unzip(new CtpLocalFile(vreportAppFile), new CtpLocalFile(tempTplFile));
                    /* 将模版文件解压到应用包内的自定义模版目录 */
                    String targetPath = tempTplFile.getAbsolutePath() + File.separator + "rpt-tpls" + File.separator
                            + "custom" + File.separator + reportTpl.getId();
                    // Emptied before use so files from an earlier version of the same template id
                    // are gone; this folder does not depend on the update time.
                    File targetFile = getFile(targetPath, true, true);
                    checkTplZip(file, targetFile);
                    ZipUtil.unzip(new CtpLocalFile(file), new CtpLocalFile(targetFile));
                    /* 打zip包 */
                    ZipUtil.zip(new CtpLocalFile(tempTplFile), new CtpLocalFile(vreportAppFile), false);
                    // Runs inside the lock so the build sees the fully written archive.
                    m3Api().hotBuildApp();
                }
            }
        }

    }

    /**
     * Fills the PC_ script and style lists and the cover URL for a PC template, and for a custom
     * template unpacks its archive into the PC web folder each time it runs.
     */
    private static void loadPCTpl(ReportTpl reportTpl, Map<String, Object> reference) throws BusinessException, IOException {
        String tplDir = null;
        /* 1.如果是默认模版 */
        if (RptTplSystemType.DEFAULT.getName().equalsIgnoreCase(reportTpl.getSystemType())) {
            // Default templates are served from "default/<folder>", with the folder name taken
            // from defaultIdDirMapper.
            tplDir = SystemEnvironment.getContextPath() + "/common/report/engine/tpl" + "/default" + "/"
                    + defaultIdDirMapper.get(reportTpl.getId()).getLeft();
        }
        else {
            // Custom templates use the same base-36 id-plus-update-time folder name as the web
            // folder unpacked below.
            tplDir = SystemEnvironment.getContextPath() + "/common/report/engine/tpl" + "/custom" + "/"
                    + hexConvert10To36(reportTpl.getId() + reportTpl.getUpdateDate().getTime());
        }

        List<String> jses = new ArrayList<String>();
        for (String js : reportTpl.getJavascripts().split("\\|")) {
            if (isLinkUrl(js)) {
                // External links are used exactly as given, with no "?_t=" suffix.
                jses.add(js);
            }
            else {
                jses.add(tplDir + js + "?_t=" + reportTpl.getUpdateDate().getTime());
            }
        }
        reference.put(PC_TEMPLATE_JAVASCRIPTS, jses);

        List<String> csses = new ArrayList<String>();
        for (String css : reportTpl.getStyles().split("\\|")) {
            if (isLinkUrl(css)) {
                csses.add(css);
            }
            else {
                csses.add(tplDir + css + "?_t=" + reportTpl.getUpdateDate().getTime());
            }
        }
        reference.put(PC_TEMPLATE_STYLES, csses);

        if (isLinkUrl(reportTpl.getCover())) {
            reference.put("templateCover", reportTpl.getCover() + "?_t=" + reportTpl.getUpdateDate().getTime());
        }
        else {
            reference.put("templateCover", tplDir + reportTpl.getCover() + "?_t=" + reportTpl.getUpdateDate().getTime());
        }
        /* 自定义的需要解压PC端模板 */
        if (!(RptTplSystemType.DEFAULT.getName().equalsIgnoreCase(reportTpl.getSystemType()))) {
            String webDir = SystemEnvironment.getApplicationFolder() + pcTplPath + File.separator + "custom"
                    + File.separator + hexConvert10To36(reportTpl.getId() + reportTpl.getUpdateDate().getTime());
            // Created when missing but not emptied; the archive is extracted over whatever is
            // already there.
            File webDirFile = getFile(webDir, true, false);
            V3XFile v3xFile = fileManager().getV3XFile(reportTpl.getFileId());
            File file = fileManager.getFile(v3xFile.getId(), v3xFile.getCreateDate());
            // Entry paths and types are checked before extraction, as in loadMobileTpl.
            checkTplZip(file, webDirFile);
            ZipUtil.unzip(new CtpLocalFile(file), new CtpLocalFile(webDirFile));
        }
    }

    /**
     * Zips a built-in template folder into the temp report folder and returns the zip; an existing
     * zip with the same name is reused as is.
     */
    public static File zipDefaultTpl(ReportTpl tpl) {
        // Since defaultTplUpdateDate is set at class load, the name changes on each start, and one
        // zip is made per template per run.
        String fileName = hexConvert10To36(tpl.getId() + tpl.getUpdateDate().getTime());
        File targetZipFile = new File(SystemEnvironment.getSystemTempFolder() + File.separator + "report" + File.separator
                + fileName + ".zip");
        if (!targetZipFile.exists()) {
            if (!(targetZipFile.getParentFile().exists())) {
                targetZipFile.getParentFile().mkdirs();
            }
            String defaultDir = SystemEnvironment.getApplicationFolder() + pcTplPath + File.separator + "default";
            // Mobile templates are zipped from the mobile default folder, all others from the PC
            // one.
            if (RptTplPlatform.MOBILE.getName().equals(tpl.getPlatform())) {
                defaultDir = SystemEnvironment.getApplicationFolder() + wechatTplPath + File.separator + "default";
            }

            // The folder name comes from the default mapping, so tpl must be a built-in template
            // id.
            Pair<String, Integer> pathInfo = defaultIdDirMapper.get(tpl.getId());
            String tplPath = defaultDir + File.separator + pathInfo.getLeft();
            try {
                ZipUtil.zip(new CtpLocalFile(tplPath), new CtpLocalFile(targetZipFile), false);
            }
            catch (Exception e) {
                // A zip failure is only logged, and the File is still returned.
                logger.error("压缩文件错误", e);
            }
        }
        return targetZipFile;
    }

    /**
     * 取模版的样式和脚本文件，未指定模版编号时按设计类型和终端取默认模版。
     * 
     * @param params
     * @return
     */

    public static Pair<List<String>, List<String>> getCssAndJs(RptParams params) {
        Long templateId = params.getLong("templateId");
        /* 1.1 如果没有指定模版编号，取默认的模版编号 */
        if(null == templateId) {
            // DesignType.valueOf throws for an unknown name and for a missing designType.
            DesignType type = DesignType.valueOf(params.getString("designType"));
            switch (type) {
            case QUERY:
                if(params.is("mobile")) {
                    // QUERY designs fall back to the query-table defaults, mobile or PC as
                    // registered in findAllM3Tpl and findAllPCTpl; every other design type uses
                    // the stats-table defaults.
                    templateId = 7366043189854290437L;
                }
                else {
                    templateId = 1448433525927200365L;
                }
                break;
            default:
                if(params.is("mobile")) {
                    templateId = 6015161472425834169L;
                }
                else {
                    templateId = 2525738447739570146L;
                }
                break;
            }
        }
        // The left side holds the style URLs and the right side the script URLs; the same cmp flag
        // picks the mobile variant for both.
        return Pair.of(getCss(templateId, params.is("cmp")), getJs(templateId, params.is("cmp")));
    }

    /**
     * Builds the seven built-in PC templates fresh on each call; templatePath is the folder under
     * the PC default directory and the styles, scripts and cover paths are relative to it.
     */
    private static List<ReportTpl> findAllPCTpl() {
        List<ReportTpl> tpls = new ArrayList<>();
        ReportTpl tpl = new ReportTpl();
        tpl.setId(1448433525927200365L);// 查询--表格模版
        tpl.setName("查询模版");
        tpl.setType("query");
        tpl.setCategory("tableList");
        tpl.setPlatform("pc");
        tpl.setStyles("/rpt-query-table.css");
        tpl.setJavascripts("/rpt-query-table.js");
        tpl.setCover("/query.png");
        tpl.setTemplatePath("query-table");
        tpl.setSystemType(RptTplSystemType.DEFAULT.getName());
        tpl.setFileId(null);
        tpl.setCreateDate(defaultTplCreateDate);
        tpl.setUpdateDate(defaultTplUpdateDate);
        tpl.setCreateMember(1L);
        tpls.add(tpl);

        tpl = new ReportTpl();
        tpl.setId(2525738447739570146L);// 统计--表格模板
        tpl.setName("统计模版");
        tpl.setType("stats");
        tpl.setCategory("tableList");
        tpl.setPlatform("pc");
        tpl.setStyles("/rpt-stats-table.css");
        tpl.setJavascripts("/rpt-stats-table.js");
        tpl.setCover("/statsTable.png");
        tpl.setTemplatePath("stats-table");
        tpl.setSystemType(RptTplSystemType.DEFAULT.getName());
        tpl.setFileId(null);
        tpl.setCreateDate(defaultTplCreateDate);
        tpl.setUpdateDate(defaultTplUpdateDate);
        tpl.setCreateMember(1L);
        tpls.add(tpl);

        tpl = new ReportTpl();
        tpl.setId(957527900488551115L);// 饼状图
        tpl.setName("饼图模版");
        tpl.setType("stats");
        tpl.setCategory("pieChart");
        tpl.setPlatform("pc");
        tpl.setStyles("/rpt-stats-chart-pie.css");
        // Chart templates load "/echarts-all.js" before their own script; the "|" joins entries
        // the same way validateAndGetMateInfo does.
        tpl.setJavascripts("/echarts-all.js" + "|" + "/rpt-stats-chart-pie.js");
        tpl.setCover("/pie.png");
        tpl.setTemplatePath("stats-chart-pie");
        tpl.setSystemType(RptTplSystemType.DEFAULT.getName());
        tpl.setFileId(null);
        tpl.setCreateDate(defaultTplCreateDate);
        tpl.setUpdateDate(defaultTplUpdateDate);
        tpl.setCreateMember(1L);
        tpls.add(tpl);

        tpl = new ReportTpl();
        tpl.setId(7104749802210018738L);// 雷达图
        tpl.setName("雷达图模版");
        tpl.setType("stats");
        tpl.setCategory("radarChart");
        tpl.setPlatform("pc");
        tpl.setStyles("/rpt-stats-chart-radar.css");
        tpl.setJavascripts("/echarts-all.js" + "|" + "/rpt-stats-chart-radar.js");
        tpl.setCover("/radar.png");
        tpl.setTemplatePath("stats-chart-radar");
        tpl.setSystemType(RptTplSystemType.DEFAULT.getName());
        tpl.setFileId(null);
        tpl.setCreateDate(defaultTplCreateDate);
        tpl.setUpdateDate(defaultTplUpdateDate);
        tpl.setCreateMember(1L);
        tpls.add(tpl);

        tpl = new ReportTpl();
        tpl.setId(1134454750150937727L);// 统计曲线图
        tpl.setName("线性图模版");
        tpl.setType("stats");
        tpl.setCategory("lineChart");
        tpl.setPlatform("pc");
        tpl.setStyles("/rpt-stats-chart-line.css");
        tpl.setJavascripts("/echarts-all.js" + "|" + "/rpt-stats-chart-line.js");
        tpl.setCover("/line.png");
        tpl.setTemplatePath("stats-chart-line");
        tpl.setSystemType(RptTplSystemType.DEFAULT.getName());
        tpl.setFileId(null);
        tpl.setCreateDate(defaultTplCreateDate);
        tpl.setUpdateDate(defaultTplUpdateDate);
        tpl.setCreateMember(1L);
        tpls.add(tpl);

        tpl = new ReportTpl();
        tpl.setId(475858200586439504L);// 柱状图
        tpl.setName("柱状图模版");
        tpl.setType("stats");
        tpl.setCategory("barChart");
        tpl.setPlatform("pc");
        tpl.setStyles("/rpt-stats-chart-bar.css");
        tpl.setJavascripts("/echarts-all.js" + "|" + "/rpt-stats-chart-bar.js");
        tpl.setCover("/bar.png");
        tpl.setTemplatePath("stats-chart-bar");
        tpl.setSystemType(RptTplSystemType.DEFAULT.getName());
        tpl.setFileId(null);
        tpl.setCreateDate(defaultTplCreateDate);
        tpl.setUpdateDate(defaultTplUpdateDate);
        tpl.setCreateMember(1L);
        tpls.add(tpl);

        tpl = new ReportTpl();
        tpl.setId(3038894182956420204L);// 漏斗图
        tpl.setName("漏斗图模版");
        tpl.setType("stats");
        tpl.setCategory("funnelChart");
        tpl.setPlatform("pc");
        tpl.setStyles("/rpt-stats-chart-funnel.css");
        tpl.setJavascripts("/echarts-all.js" + "|" + "/rpt-stats-chart-funnel.js");
        tpl.setCover("/funnel.png");
        tpl.setTemplatePath("stats-chart-funnel");
        tpl.setSystemType(RptTplSystemType.DEFAULT.getName());
        tpl.setFileId(null);
        tpl.setCreateDate(defaultTplCreateDate);
        tpl.setUpdateDate(defaultTplUpdateDate);
        tpl.setCreateMember(1L);
        tpls.add(tpl);

        return tpls;
    }

    /**
     * Builds the seven built-in mobile templates in the same order and with the same folder names
     * as the PC list, but under different ids and with the "mobile" platform.
     */
    private static List<ReportTpl> findAllM3Tpl() {

        List<ReportTpl> tpls = new ArrayList<>();
        ReportTpl tpl = new ReportTpl();
        tpl.setId(7366043189854290437L);// 查询--表格模版
        tpl.setName("查询模版");
        tpl.setType("query");
        tpl.setCategory("tableList");
        tpl.setStyles("/rpt-query-table.css");
        tpl.setJavascripts("/rpt-query-table.js");
        tpl.setCover("/query.png");
        tpl.setTemplatePath("query-table");
        tpl.setPlatform("mobile");
        tpl.setSystemType(RptTplSystemType.DEFAULT.getName());
        tpl.setFileId(null);
        tpl.setCreateDate(defaultTplCreateDate);
        tpl.setUpdateDate(defaultTplUpdateDate);
        tpl.setCreateMember(1L);
        tpls.add(tpl);

        tpl = new ReportTpl();
        tpl.setId(6015161472425834169L);// 统计--表格模板
        tpl.setName("统计模版");
        tpl.setType("stats");
        tpl.setCategory("tableList");
        tpl.setStyles("/rpt-stats-table.css");
        tpl.setJavascripts("/rpt-stats-table.js");
        tpl.setCover("/statsTable.png");
        tpl.setTemplatePath("stats-table");
        tpl.setPlatform("mobile");
        tpl.setSystemType(RptTplSystemType.DEFAULT.getName());
        tpl.setFileId(null);
        tpl.setCreateDate(defaultTplCreateDate);
        tpl.setUpdateDate(defaultTplUpdateDate);
        tpl.setCreateMember(1L);
        tpls.add(tpl);

        tpl = new ReportTpl();
        tpl.setId(698847521806070858L);// 饼状图
        tpl.setName("饼图模版");
        tpl.setType("stats");
        tpl.setCategory("pieChart");
        tpl.setStyles("/rpt-stats-chart-pie.css");
        tpl.setJavascripts("/echarts-all.js" + "|" + "/rpt-stats-chart-pie.js");
        tpl.setCover("/pie.png");
        tpl.setTemplatePath("stats-chart-pie");
        tpl.setPlatform("mobile");
        tpl.setSystemType(RptTplSystemType.DEFAULT.getName());
        tpl.setFileId(null);
        tpl.setCreateDate(defaultTplCreateDate);
        tpl.setUpdateDate(defaultTplUpdateDate);
        tpl.setCreateMember(1L);
        tpls.add(tpl);

        tpl = new ReportTpl();
        tpl.setId(1802855476115489673L);// 雷达图
        tpl.setName("雷达图模版");
        tpl.setType("stats");
        tpl.setCategory("radarChart");
        tpl.setStyles("/rpt-stats-chart-radar.css");
        tpl.setJavascripts("/echarts-all.js" + "|" + "/rpt-stats-chart-radar.js");
        tpl.setCover("/radar.png");
        tpl.setTemplatePath("stats-chart-radar");
        tpl.setPlatform("mobile");
        tpl.setSystemType(RptTplSystemType.DEFAULT.getName());
        tpl.setFileId(null);
        tpl.setCreateDate(defaultTplCreateDate);
        tpl.setUpdateDate(defaultTplUpdateDate);
        tpl.setCreateMember(1L);
        tpls.add(tpl);

        tpl = new ReportTpl();
        tpl.setId(2326364363844763707L);// 统计曲线图
        tpl.setName("线性图模版");
        tpl.setType("stats");
        tpl.setCategory("lineChart");
        tpl.setStyles("/rpt-stats-chart-line.css");
        tpl.setJavascripts("/echarts-all.js" + "|" + "/rpt-stats-chart-line.js");
        tpl.setCover("/line.png");
        tpl.setTemplatePath("stats-chart-line");
        tpl.setPlatform("mobile");
        tpl.setSystemType(RptTplSystemType.DEFAULT.getName());
        tpl.setFileId(null);
        tpl.setCreateDate(defaultTplCreateDate);
        tpl.setUpdateDate(defaultTplUpdateDate);
        tpl.setCreateMember(1L);
        tpls.add(tpl);

        tpl = new ReportTpl();
        tpl.setId(2349017930045933360L);// 柱状图
        tpl.setName("柱状图模版");
        tpl.setType("stats");
        tpl.setCategory("barChart");
        tpl.setStyles("/rpt-stats-chart-bar.css");
        tpl.setJavascripts("/echarts-all.js" + "|" + "/rpt-stats-chart-bar.js");
        tpl.setCover("/bar.png");
        tpl.setTemplatePath("stats-chart-bar");
        tpl.setPlatform("mobile");
        tpl.setSystemType(RptTplSystemType.DEFAULT.getName());
        tpl.setFileId(null);
        tpl.setCreateDate(defaultTplCreateDate);
        tpl.setUpdateDate(defaultTplUpdateDate);
        tpl.setCreateMember(1L);
        tpls.add(tpl);

        tpl = new ReportTpl();
        tpl.setId(8190935200892631823L);// 漏斗图
        tpl.setName("漏斗图模版");
        tpl.setType("stats");
        tpl.setCategory("funnelChart");
        tpl.setStyles("/rpt-stats-chart-funnel.css");
        tpl.setJavascripts("/echarts-all.js" + "|" + "/rpt-stats-chart-funnel.js");
        tpl.setCover("/funnel.png");
        tpl.setTemplatePath("stats-chart-funnel");
        tpl.setPlatform("mobile");
        tpl.setSystemType(RptTplSystemType.DEFAULT.getName());
        tpl.setFileId(null);
        tpl.setCreateDate(defaultTplCreateDate);
        tpl.setUpdateDate(defaultTplUpdateDate);
        tpl.setCreateMember(1L);
        tpls.add(tpl);

        return tpls;
    }
    
}
