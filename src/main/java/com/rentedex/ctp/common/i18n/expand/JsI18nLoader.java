/*
 * Loads localized JavaScript messages into I18nResourceCacheHolder. The path definitions come from
 * js_i18n_file_path_def.json under the config home; they are read once and kept in a static list.
 * Each definition gives a folder, module, name template and separator, and together with the
 * locale these build a file name. readJSFile restores that file from its .src.bak.byauto copy when
 * one exists, then scans it character by character for string literals and stores each under a
 * dotted key made from the enclosing object names. Finally, custom_js_<locale> under the partition
 * public folder overrides values for keys that are already cached.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.manager.I18nResourceCacheHolder;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.FileUtil;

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

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

public class JsI18nLoader extends Loader {
    /**
     * Keys read from each definition map: folder path, module name, separator used in the locale
     * part, and file name template.
     */
    private final String DEF_KEY_PATH = "path";
    private final String DEF_KEY_MODULE = "module";
    private final String DEF_KEY_FORMAT = "format";
    private final String DEF_KEY_NAME = "name";

    /**
     * Placeholder in the definition's name that is replaced by the formatted locale.
     */
    private final String FORMAT_PARAM_FORMAT = "${format}";


    private static final String LEVEL_TYPE = "default";

    private static final Log log = CtpLogFactory.getLog(JsI18nLoader.class);


    /**
     * This hides the static Loader.locale; everything in this class uses the value passed to the
     * constructor.
     */
    private Locale locale = null;

    /**
     * Static and filled only once; after it is non-null, later loads in the same JVM do not read
     * the definition file again.
     */
    private static List<Object> defs = null;

    public JsI18nLoader(Locale locale) {
        this.locale = locale;
    }

    @Override
    public void loadResource(Locale locale) {
        loadJsI18nDefinition();
        if (JsI18nLoader.defs != null) {
            // One exception stops the remaining definitions and the custom overrides; it is logged
            // once.
            try {
                for (Object def : JsI18nLoader.defs) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> pathMap = (Map<String, String>) def;
                    String path = pathMap.get(this.DEF_KEY_PATH);
                    String format = pathMap.get(this.DEF_KEY_FORMAT);
                    String module = pathMap.get(this.DEF_KEY_MODULE);
                    String name = pathMap.get(this.DEF_KEY_NAME);

                    format = formatFileName(format, this.locale);
                    // For example, with path js/i18n, name msg_${format}, format "_" and locale
                    // zh_CN, formatFileName gives zh_cn and the relative path becomes
                    // js/i18n/msg_zh_cn.
                    String relativePath = path + "/" + name.replace(this.FORMAT_PARAM_FORMAT, format);
                    // Name of the backup that readJSFile copies over the working file before
                    // parsing.
                    String srcRelativePath = relativePath + ".src.bak.byauto";
                    Map<String, String> items = readJSFile(relativePath, srcRelativePath);
                    if (!items.isEmpty()) {
                        cacheI18n(items, path, relativePath, module, this.locale);
                    }
                }
                // Custom values are applied after the defaults, and only for keys the defaults
                // already put in the cache.
                loadCustomJs(this.locale);
            } catch (Exception e) {
                log.error("导入js国际化信息报错", e);
            }
        }
    }

    private void loadCustomJs(Locale locale) {
        try {
            // File name is custom_js_ plus I18nUtil's string for the locale, inside an i18n folder
            // of the partition public folder.
            String relativePath = File.separator + "i18n" + File.separator + "custom_js_" + I18nUtil.getLocalAsString(locale);
            File path = new File(SystemEnvironment.getPartitionPublicFolder(), relativePath);
            Map<String, Map<String, String>> jsFileData = new HashMap<String, Map<String, String>>();

            Map<String, String> items = I18nUtil.readCustomJs(path);
            if (!items.isEmpty()) {
                Set<String> keys = items.keySet();
                for (String key : keys) {
                    // Custom keys have the form path|key, which matches the unique keys that
                    // cacheI18n stores, so this lookup finds the default entry being overridden.
                    ResourceInfo oldInfo = I18nResourceCacheHolder.getResourceInfo(locale, key);
                    if (oldInfo == null) {
                        //custom_js中存在而缓存中不存在的key直接忽略
                        continue;
                    }
                    String value = items.get(key);
                    // The brackets make '|' a literal character class; the part after it is the
                    // plain key, so js/i18n|msg.ok gives msg.ok.
                    String[] keyDivide = key.split("[|]");

                    ResourceInfo info = new ResourceInfo();
                    info.setKey(keyDivide[1]);
                    info.setUniqueKey(key);
                    info.setValue(value);
                    info.setLocale(locale);
                    info.setLevelType(ResourceConsts.LEVEL_TYPE_CUSTOM);
                    info.setJs(true);
                    info.setFilePath(path.getAbsolutePath());
                    info.setRelativePath(relativePath);
                    I18nResourceCacheHolder.saveOrUpdateResourceInfo(locale, info, false);

                    String srcRelativePath = info.getSrcRelativePath();
                    Map<String, String> fileData = jsFileData.get(srcRelativePath);
                    if (fileData == null) {
                        fileData = new HashMap<String, String>();
                    }
                    fileData.put(info.getKey(), I18nUtil.escapeJavascript(info.getValue()));
                }
            }
        } catch (BusinessException e) {
            // Only BusinessException is caught here; any other exception propagates to the handler
            // in loadResource.
            log.error("获取公共资源目录失败" + e.getMessage());
        }
    }

    @Override
    protected CtpLocalFile getI18nBase(CtpLocalFile i18nBase) {
        return null;//js资源从定义文件中读取，不使用基础目录
    }


    /**
     * 缓存js国际化数据，以js资源的形式存入缓存
     * @param items
     * @param path
     * @param relativePath
     * @param module
     * @param locale
     */
    private void cacheI18n(Map<String, String> items, String path, String relativePath, String module, Locale locale) {
        Set<String> keys = items.keySet();
        for (String key : keys) {
            ResourceInfo info = new ResourceInfo();
            info.setKey(key);
            // The unique key path|key keeps equal keys from different definition folders apart;
            // for example, js/i18n and msg.ok give js/i18n|msg.ok.
            info.setUniqueKey(path + "|" + key);
            info.setValue(items.get(key));
            info.setLocale(locale);
            info.setLevelType(LEVEL_TYPE);
            info.setModule(module);
            info.setModuleName(module);
            info.setJs(true);
            // The application folder string is joined directly to relativePath, which begins with
            // the definition's path.
            info.setFilePath(SystemEnvironment.getApplicationFolder() + relativePath);
            info.setRelativePath(relativePath);
            I18nResourceCacheHolder.saveOrUpdateResourceInfo(locale, info, false);
        }
    }


    /**
     * 读取js文件，解析其中的国际化键值对
     */
    private Map<String, String> readJSFile(String relativePath, String srcRelativePath) {

        Map<String, String> itemMap = new HashMap<String, String>();

        File srcJsFile = new File(SystemEnvironment.getApplicationFolder(), srcRelativePath);
        File jsFile = new File(SystemEnvironment.getApplicationFolder(), relativePath);
        // When the .src.bak.byauto copy exists, it replaces the working file before parsing, so
        // the values come from the backup.
        if (srcJsFile.exists()) {
            if (jsFile.exists()) {
                jsFile.delete();
            }
            FileUtil.copyFile(srcJsFile, jsFile);
        }
        if (jsFile.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(jsFile), "UTF-8"));
                String line = null;//行
                boolean isMultiComment = false;//判断是否多行注释
                boolean isScript = false;//判断括号里面内容，保证不进行读取
                boolean isInString = false;//判断字符串是否已经开始
                boolean restLast = false;//是否重设lastChar

                char staChar = 0;//引号标识
                char last = 0;//上一个读取的字符
                String nameChar = "._$ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";//字符串可以包含的字符

                // Number of open braces. While it is nonzero, keys are prefixed with the enclosing
                // object names joined by dots.
                int level = 0;//层级

                StringBuilder key = new StringBuilder();
                StringBuilder value = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    // last is reset for each line, so a '/' or a backslash at the end of one line
                    // never pairs with the first character of the next line.
                    last = ' ';
                    if (line.length() > 0) {
                        for (int i = 0; i < line.length(); i++) {
                            char c = line.charAt(i);
                            if (isMultiComment) {//已经开始多行注释
                                if (c == '/' && last == '*') {//多行注释结束，恢复真实状态
                                    isMultiComment = false;
                                }
                            } else if (isScript) {//已经开始括号!
                                // Everything up to the first ')' is skipped, with no nesting, so
                                // strings inside a call are not stored.
                                if (c == ')') {//括号结束，恢复正常状态
                                    isScript = false;
                                }
                            } else if (isInString) {//已经开始字符串
                                // A closing quote of the same kind that is not preceded by a
                                // backslash ends the value. The value is stored under the current
                                // key, and the key is cut back to its enclosing path ending in a
                                // dot, so msg.ok becomes msg. and the next property name starts
                                // fresh.
                                if (c == staChar && (last != '\\')) {//字符串结束，恢复正常状态,并且形成一条资源，并清空value的字符串。
                                    isInString = false;
                                    //处理value
                                    itemMap.put(key.toString(), value.toString());//记录数据
                                    value.delete(0, value.length());//清空字符串,开启新的

                                    //处理key
                                    if (level == 0) {//说明是在全局范围
                                        key.delete(0, key.length());//清空key,后面重新构建
                                    } else {//构成层级关系
                                        int lastDot = key.lastIndexOf(".");
                                        if (lastDot == -1) {//不存在，则删除所有
                                            key.delete(0, key.length());
                                        } else {//存在则删除最后一个点之后的内容
                                            key.delete(lastDot + 1, key.length());
                                        }
                                    }
                                } else {//未结束
                                    //当上一个值是转义字符的时候
                                    if (last == '\\') {
                                        if (c == '\\') {
                                            restLast = true;
                                        }
                                        value.delete(value.length() - 1, value.length());
                                    }
                                    value.append(c);
                                }
                            } else if (c == '*' && last == '/') {//多行注释开始
                                isMultiComment = true;
                            } else if (c == '/' && last == '/') {//遇到//时重置上一个字符，跳过本行剩余内容
                                last = ' ';
                                break;
                            } else if (c == '(') {
                                isScript = true;
                            } else if (c == '"' || c == '\'') {//字符串
                                isInString = true;
                                staChar = c;
                            } else if (nameChar.indexOf(c) != -1) {//可能的字符
                                key.append(c);
                            } else if (c == ' ' && "var".equals(key.toString())) {
                                key.delete(0, key.length());
                            } else {
                                // Trace for var msg = { ok: 'OK', btn: { yes: 'Y' } }: the first
                                // '{' makes msg., ok: 'OK' stores msg.ok=OK, the inner '{' makes
                                // msg.btn., yes: 'Y' stores msg.btn.yes=Y, the inner '}' turns
                                // msg.btn. back into msg., and the last '}' clears the key.
                                switch (c) {
                                    case '{':
                                        level++;
                                        key.append(".");
                                        break;
                                    case '}':
                                        level--;
                                        if (level == 0) {//回到正常
                                            key.delete(0, key.length());
                                        } else {//一层退出
                                            // Removes the nested object's name and its dot from the key.
                                            int innerDot = key.lastIndexOf(".");
                                            key.delete(innerDot == -1 ? 0 : innerDot, key.length());
                                            key.delete(key.lastIndexOf(".") + 1, key.length());
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // restLast makes the character after an escaped backslash see a
                            // neutral last character.
                            if (restLast) {
                                last = ' ';
                                restLast = false;
                            } else {
                                last = c;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // A read or parse error is logged, and whatever was collected before the error is
                // still returned.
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
     * 将属性中的format格式化为当前的locale的国际化文件名字
     * format变量
     * locale
     */
    private String formatFileName(String format, Locale loc) {
        // Joins language, country and variant with the given separator, skipping blank parts, and
        // lowercases the result; zh_CN with "-" gives zh-cn, and plain en gives en.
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
        return ret.toString().toLowerCase();
    }


    @SuppressWarnings("unchecked")
    private void loadJsI18nDefinition() {
        if (JsI18nLoader.defs != null) {
            return;
        }
        File defFile = new File(AppContext.getCfgHome(), "/i18n/js_i18n_file_path_def.json");
        Map<String, Object> jsonData = I18nUtil.parseJSONFile(defFile);
        // If parsing yields null, defs stays null, loadResource does nothing, and the next call
        // tries the file again.
        if (jsonData != null) {
            // The paths array is expected to hold objects; loadResource casts each one to a map of
            // strings.
            JsI18nLoader.defs = (List<Object>) jsonData.get("paths");
        }
    }

}
