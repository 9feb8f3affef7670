/*
 * Loads M3 package i18n strings into the resource cache and writes edited strings back into those
 * packages. loadResource reads a JSON definition once into the static defs, unzips each existing
 * package into a temp folder, checks its manifest.json for appName and appId, parses one JS file
 * per configured locale and caches every key as a ResourceInfo. It also registers each accepted
 * package's patch path and wechat folder in two static concurrent maps keyed by the raw definition
 * path. updataZipFile relies on those maps, so it acts only on packages loadResource has
 * registered: it re-unzips them, appends generated fI18nData assignments, backs up the original
 * zip once and rezips the result into the patch path.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.manager.I18nResourceCacheHolder;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.FileUtil;
import com.rentedex.ctp.util.ZipUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

public class M3I18nLoader {

    /**
     * 关键字 格式
     */
    private final String DEF_KEY_FORMAT = "format";
    /**
     * 关键字 国际化名称
     */
    private final String DEF_KEY_NAME = "name";

    /**
     * 关键字 定义的路径
     */
    private final String DEF_KEY_M3FILE = "m3file";
    /**
     * 关键字 M3微信路径
     */
    private final String DEF_KEY_WECHAT = "wechat";
    /**
     * 关键字 i18n文件存放的路径
     */
    private final String DEF_KEY_I18N = "i18n";
    /**
     * 关键字 补丁包存放路径
     */
    private final String DEF_KEY_PATCH_PATH = "patchPath";


    /**
     * format
     */
    private final String FORMAT_PARAM_FORMAT = "${format}";

    /**
     * base 物理路径
     */
    private final static String FORMAT_PARAM_BASE = "${base}";
    /**
     * 应用程序位置路径
     */
    private final static String FORMAT_PARAM_APPLICATION = "${application}";


    /**
     * Each package is unzipped into a subfolder of this root named after the zip file without its
     * suffix; loadResource and updataZipFile derive the same folder this way.
     */
    private final static String tempRoot = SystemEnvironment.getSystemTempFolder() + File.separator + "m3_i18n_temp";
    /**
     * Level type stamped on every ResourceInfo built by cacheI18n.
     */
    private final static String LEVEL_TYPE = "default";

    private static final Log log = CtpLogFactory.getLog(M3I18nLoader.class);

    /**
     * Entries from the paths array of the definition file; it stays null when the file cannot be
     * parsed or has no paths entry, and loadResource then only logs.
     */
    private static List<Object> defs = null;

    /**
     * key为M3 ZIP包，value为补丁包存放路径
     */
    private static Map<String, String> zipPatchPath = new ConcurrentHashMap<>();

    /**
     * key为M3 ZIP包，value为微信M3页面js所在路径
     */
    private static Map<String, String> zipWechart = new ConcurrentHashMap<>();

    public void loadResource() {
        log.info("解析M3国际化配置");
        loadJsI18nDefinition();
        if(defs != null) {
            try {
                FileUtil.makeDir(tempRoot);
                // Tracks zips already unzipped during this call, so several definitions naming the
                // same package unzip it once and share its temp folder.
                Map<String,String> zipCache = new HashMap<>(defs.size());
                for (Object def : defs) {
                    // An entry that is not a JSON object throws here, and the outer catch then
                    // stops processing every later entry.
                    Map<String, String> pathMap = (Map<String, String>) def;
                    String m3file = pathMap.get(DEF_KEY_M3FILE);
                    String wechat = pathMap.get(DEF_KEY_WECHAT);
                    String patchPath = pathMap.get(DEF_KEY_PATCH_PATH);
                    // ${base} and ${application} become the base and application folders; a
                    // definition without m3file throws here and ends the whole load through the
                    // outer catch.
                    String newM3file = m3file.replace(FORMAT_PARAM_BASE, SystemEnvironment.getBaseFolder())
                            .replace(FORMAT_PARAM_APPLICATION, SystemEnvironment.getApplicationFolder());
                    if(StringUtils.isNotBlank(wechat)) {
                        wechat = wechat.replace(FORMAT_PARAM_BASE, SystemEnvironment.getBaseFolder())
                                .replace(FORMAT_PARAM_APPLICATION, SystemEnvironment.getApplicationFolder());
                    }
                    String format = pathMap.get(DEF_KEY_FORMAT);
                    String name = pathMap.get(DEF_KEY_NAME);
                    String i18n = pathMap.get(DEF_KEY_I18N);
                    File zipFile = new File(newM3file);
                    // A zip that does not exist is skipped without logging.
                    if (zipFile.exists()) {
                        String tempFolder = tempRoot + File.separator + FileUtil.getFileNameWithoutSuffix(zipFile.getName());
                        if (zipCache.get(newM3file) == null) {
                            //解压
                            FileUtil.makeDir(tempFolder);
                            File outFile = new File(tempFolder);
                            // Clears older contents so files from an earlier run do not leak into
                            // this parse.
                            FileUtil.clearFolder(outFile);
                            try {
                                ZipUtil.unzip(new com.rentedex.ctp.common.file.model.CtpLocalFile(zipFile), new com.rentedex.ctp.common.file.model.CtpLocalFile(outFile));
                            } catch (Exception e) {
                                //解压失败，跳过该包
                                log.error(e.getLocalizedMessage() + " File:" + newM3file, e);
                                // Skips only this definition; the zip is not recorded in zipCache,
                                // so a later entry with the same path tries to unzip it again.
                                continue;
                            }
                            zipCache.put(newM3file, newM3file);
                        }
                        File defFile = new File(tempFolder, "manifest.json");
                        if (defFile.exists()) {
                            Map<String, Object> manifest = I18nUtil.parseJSONFile(defFile);
                            // Both values must be non-blank for the package to be registered;
                            // otherwise none of its strings are cached and updataZipFile ignores
                            // it.
                            String appName = manifest == null ? null : (String) manifest.get("appName");
                            String appId = manifest == null ? null : (String) manifest.get("appId");
                            if (StringUtils.isNotBlank(appName) && StringUtils.isNotBlank(appId)) {
                                // Keyed by the raw m3file with placeholders, the same form
                                // updataZipFile receives; ConcurrentHashMap rejects null, so a
                                // definition without patchPath throws here and ends the load.
                                zipPatchPath.put(m3file, patchPath);
                                if(StringUtils.isNotBlank(wechat)) {
                                    zipWechart.put(m3file, wechat);
                                }
                                // 匹配国际化标准，每个国家的文件都读出来
                                List<Locale> allLocales = LocaleContext.getAllLocales();
                                for (Locale locale : allLocales) {
                                    // For example, format "_" and Locale zh_CN give zh_CN, while
                                    // format "-" gives zh-CN.
                                    String i18nJS = formatFileName(format, locale);
                                    // Drops the last 12 characters of name to form the cached file
                                    // name; a name shorter than that throws and ends the whole
                                    // load.
                                    String fileName = name.substring(0, name.length() - 12);
                                    // Example: i18n "/i18n", name "lang_${format}.js" and locale
                                    // code en give "/i18n/lang_en.js" and fileName "lang_"; the
                                    // next line appends this to tempFolder with no separator, so
                                    // i18n must begin with one.
                                    String relativePath = i18n + File.separator + name.replace(FORMAT_PARAM_FORMAT, i18nJS);
                                    String i18nFile = tempFolder + relativePath;
                                    Map<String, String> items = readJSFile(i18nFile);
                                    // A missing file or one with no matching lines yields an empty
                                    // map, so that locale adds nothing.
                                    if (!items.isEmpty()) {
                                        // The cached file path joins the resolved zip path and the
                                        // relative path with "$$".
                                        cacheI18n(items, m3file, newM3file + "$$" + relativePath, relativePath, locale, appName, appId, fileName);
                                    }
                                }
                            }
                        }
                    }
                }
            }catch (Exception e) {
                log.error("导入M3国际化信息报错", e);
            }
        }
        log.info("结束加载M3国际化配置");
    }

    /**
     * 生成各种语言的JS格式化 路径为以资源包路径来
     * <p>
     * /M3/zipName/xxx/en.js
     * @param datas Map<String, Map<String, Map<String, String>>>
     *              key是zip包的路径
     *              Map<String, Map<String, String>> 的key是文件路径如：xxx/en.js
     *              Map<String, String> 的键是key
     *              Map<String, String> 的值是国际化信息
     */
    public static void updataZipFile(Map<String, Map<String, Map<String, String>>> datas) {
        // Keys of datas are raw zip paths as registered by loadResource; inner keys are file paths
        // relative to the unzipped root, such as xxx/en.js.
        if(!datas.isEmpty()) {
            Set<String> zipFileSet = datas.keySet();
            zipLoop: for(String zip : zipFileSet) {
                // Packages loadResource never registered are skipped, so this method does nothing
                // before loadResource has run.
                if(!zipPatchPath.containsKey(zip)) { continue;}
                String realZipPath = zip.replace(FORMAT_PARAM_BASE, SystemEnvironment.getBaseFolder())
                        .replace(FORMAT_PARAM_APPLICATION, SystemEnvironment.getApplicationFolder());
                File zipFile = new File(realZipPath);
                if(zipFile.exists()) {
                    String zipFileName = FileUtil.getFileNameWithoutSuffix(zipFile.getName());
                    File tempFolder = new File(tempRoot + File.separator + zipFileName);
                    //将M3文件解压到tempRoot + File.separator + zipFileName目录下
                    FileUtil.makeDir(tempFolder.getAbsolutePath());
                    // 将文件清除
                    FileUtil.clearFolder(tempFolder);
                    try {
                        ZipUtil.unzip(new com.rentedex.ctp.common.file.model.CtpLocalFile(zipFile), new com.rentedex.ctp.common.file.model.CtpLocalFile(tempFolder));
                    } catch (IOException e1) {
                        log.error("解压M3 ZIP包报错", e1);
                        continue;
                    }
                    // 写一个标记文件，表示已经做了国际化编辑了，没有标记时才备份原始M3文件
                    File flagFile = new File(tempFolder,"i18n_edit_flag");
                    // Because the folder was just unzipped, the flag exists only if the zip being
                    // read already carries it; the flag is packed into the output zip along with
                    // the edits.
                    boolean toBack = !flagFile.exists();
                    if(toBack) {
                        try {
                            flagFile.createNewFile();
                        } catch (IOException e) {
                            log.error("创建标记文件", e);
                            // Without the flag this package is skipped entirely, before any file
                            // is written.
                            continue;
                        }
                    }
                    Map<String, Map<String, String>> localeDatas = datas.get(zip);
                    Set<String> locales = localeDatas.keySet();
                    for(String locale : locales) {
                        StringBuilder content = new StringBuilder();
                        content.append("\r\n//以下内容是由后台国际化管理工具自动生产的信息");
                        File i18nFile = new File(tempFolder, locale);
                        // A new file gets a guard that defines fI18nData before the assignments;
                        // if creation fails the error is only logged and the append below is still
                        // tried.
                        if(!i18nFile.exists()) {
                            try {
                                i18nFile.createNewFile();
                                content.append("\r\n").append("if(typeof fI18nData == \"undefined\"){")
                                        .append("\r\n").append("fI18nData = {}")
                                        .append("\r\n").append("}");
                            } catch (IOException e) {
                                log.error("创建文件失败",e);
                            }
                        }
                        Map<String, String> keyValue = localeDatas.get(locale);
                        Set<String> keys = keyValue.keySet();
                        for(String key : keys) {
                            // Keys are written as they are, while values pass through
                            // escapeJavascript; the line form fI18nData["k"]="v"; is the one
                            // readJSFile parses.
                            content.append("\r\n").append("fI18nData[\"").append(key).append("\"]=\"")
                                    .append(I18nUtil.escapeJavascript(keyValue.get(key))).append("\";");
                        }
                        // Content is appended, so when the script runs a later assignment to a key
                        // overrides an earlier one, matching readJSFile, where the last line wins.
                        boolean addRet = FileUtil.addContent(i18nFile, content.toString());
                        if(!addRet) {
                            // A failed append abandons the whole package, skipping the remaining
                            // locales, the backup and the rezip.
                            continue zipLoop;
                        }
                        // m3 微信端 M3页面
                        String wechatPath = zipWechart.get(zip);
                        // The same generated block also goes to the matching locale file in the
                        // wechat folder, but only when that folder and file already exist.
                        if(StringUtils.isNotBlank(wechatPath)) {
                            wechatPath = wechatPath.replace(FORMAT_PARAM_BASE, SystemEnvironment.getBaseFolder())
                                    .replace(FORMAT_PARAM_APPLICATION, SystemEnvironment.getApplicationFolder());
                            File wechatFodler = new File(wechatPath);
                            if(wechatFodler.exists()) {
                                File wechatI18nFile = new File(wechatFodler, locale);
                                if(wechatI18nFile.exists()) {
                                    I18nUtil.uploadJsFile(wechatI18nFile, content.toString(), true);
                                }
                            }
                        }
                    }
                    // 待解压的文件进行打包，然后拷贝到补丁目录
                    try {
                        // 备份原始M3文件
                        if(toBack) {
                            // The backup folder is resolved under the configuration home and the
                            // backup keeps the zip's file name.
                            String backPath = "/i18n/_ctp_i18n/custom/m3_zip_bak";
                            File backFolder = new File(AppContext.getCfgHome(), backPath);
                            FileUtil.makeDir(backFolder.getAbsolutePath());
                            File backFile = new File(backFolder, zipFile.getName());
                            boolean bakRet = FileUtil.copyFile(zipFile, backFile);
                            // A failed backup is only logged; the rezip below still runs.
                            if(!bakRet) {
                                log.error("备份原始" + zipFile.getAbsolutePath() + "文件失败");
                            }
                        }

                        // Non-null here, because loadResource cannot register a null patch path.
                        String patchPath = zipPatchPath.get(zip).replace(FORMAT_PARAM_BASE, SystemEnvironment.getBaseFolder())
                                .replace(FORMAT_PARAM_APPLICATION, SystemEnvironment.getApplicationFolder());
                        FileUtil.makeDir(patchPath);
                        File dirZipFile = new File(patchPath + File.separator + zipFile.getName());
                        //如果原始M3文件存在补丁目录
                        FileUtil.deleteFile(dirZipFile);
                        ZipUtil.zip(new com.rentedex.ctp.common.file.model.CtpLocalFile(tempFolder), new com.rentedex.ctp.common.file.model.CtpLocalFile(dirZipFile), false);
                    }catch (Exception e) {
                        log.error("打包报错", e);
                    }
                }
            }
        }
    }

    /**
     * Builds one ResourceInfo per parsed key for the given locale; the unique key is the raw zip
     * path, then "|", then the key, so the same key in two packages stays distinct, and the module
     * is "M3_" followed by appId.
     */
    private void cacheI18n(Map<String, String> items, String unique, String path,
                           String relativePath, Locale locale, String appName, String appId,
                           String fileName) {
        Set<String> keys = items.keySet();
        for (String key : keys) {
            ResourceInfo info = new ResourceInfo();
            info.setKey(key);
            info.setUniqueKey(unique + "|" + key);
            info.setValue(items.get(key));
            info.setLocale(locale);
            info.setLevelType(LEVEL_TYPE);
            info.setModule("M3_" + appId);
            info.setModuleName(appName);
            info.setFileName(fileName);
            info.setZipFile(unique);
            info.setAppId(appId);
            info.setM3(true);
            info.setFilePath(path);
            info.setRelativePath(relativePath);
            info.setSrcRelativePath(relativePath);
            I18nResourceCacheHolder.saveOrUpdateResourceInfo(locale, info, false);
        }
    }

    /**
     * 读取js文件
     * key 存在 '"
     *
     * @param filePath 文件路径
     */
    private Map<String, String> readJSFile(String filePath) {
        // Returns an empty map when the file is missing; a read error is logged, and entries
        // parsed before it are kept.
        Map<String, String> itemMap = new HashMap<>();
        File jsFile = new File(filePath);
        if (jsFile.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(jsFile), "UTF-8"));
                // Matches one assignment per trimmed line, with key and value each quoted by ' or
                // " and closed by the same mark through the backreferences \1 and \3, plus an
                // optional trailing semicolon; e.g. fI18nData["ok"]='Yes'; gives key ok and value
                // Yes.
                Pattern i18nPatt = Pattern.compile("^fI18nData[\\s]*\\[[\\s]*([\"'])(.+?)\\1[\\s]*\\][\\s]*=[\\s]*([\"'])(.+?)\\3;?$");
                String line = null;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0) {
                        Matcher m = i18nPatt.matcher(line);
                        // Lines that do not match are ignored, including assignments with an empty
                        // key or value, since .+? needs at least one character.
                        if (m.find()) {
                            String key = m.group(2);
                            String srcValue = m.group(4);

                            StringBuilder value = new StringBuilder();
                            // Starts as a space so the first character is never treated as
                            // escaped.
                            char last = ' ';
                            // Each lone backslash is dropped and a doubled one yields one. For
                            // example a\"b gives a"b, and a\\b gives a\b. \n, \r and \t give the
                            // control character.
                            for (int i = 0; i < srcValue.length(); i++) {
                                char c = srcValue.charAt(i);
                                if (c == '\\') {
                                    if (last == '\\') {
                                        value.append(c);
                                        // Resetting last stops the character after a doubled
                                        // backslash from being read as an escape, so a\\n gives a\
                                        // followed by n.
                                        last = ' ';
                                        continue;
                                    }
                                } else if (last == '\\' && c == 'n') {
                                    value.append('\n');
                                } else if (last == '\\' && c == 'r') {
                                    value.append('\r');
                                } else if (last == '\\' && c == 't') {
                                    value.append('\t');
                                } else {
                                    value.append(c);
                                }
                                last = c;
                            }
                            // A repeated key keeps the value from its last line.
                            itemMap.put(key, value.toString());
                        }
                    }
                }
            } catch (Exception e) {
                log.error("", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        log.error("", e);
                    }
                }
            }
        }
        return itemMap;
    }

    /**
     * 根据format的格式要求进行格式化
     * <p>
     * 如 zh_CN的例子
     * {language}-{country}              zh-CN
     * {language}{connector}{country}    zh_CN
     * {language}-{country}-{variant}    zh-CN-variant
     *
     * @param format 连接符
     * @param loc    Locale
     */
    private String formatFileName(String format, Locale loc) {
        // Appends country and then variant, each preceded by format, skipping blank parts; e.g.
        // Locale en gives just en, and Locale zh_CN_x with "_" gives zh_CN_x.
        String language = loc.getLanguage();
        String country = loc.getCountry();
        String variant = loc.getVariant();
        StringBuilder ret = new StringBuilder(language);
        if (StringUtils.isNotBlank(country)) {
            ret.append(format).append(country);
        }
        if (StringUtils.isNotBlank(variant)) {
            ret.append(format).append(variant);
        }
        return ret.toString();
    }

    private void loadJsI18nDefinition() {
        // Once defs is set, later calls return here without reading the file again.
        if(defs != null) {return;}
        // The definition file is resolved under the configuration home.
        File defFile = new File(AppContext.getCfgHome(), "/i18n/m3_i18n_file_path_def.json");
        Map<String, Object> jsonData = I18nUtil.parseJSONFile(defFile);
        if (jsonData != null) {
            // A file without a paths entry leaves defs null, so the next loadResource call reads
            // the file again.
            defs = (List<Object>)jsonData.get("paths");
        }
    }

}
