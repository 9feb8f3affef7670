/*
 * Holds the folder names, file prefixes, file suffix and level-type labels used by the i18n
 * loaders in this package, and looks up display names for language codes.
 */
package com.rentedex.ctp.common.i18n.expand;

import com.rentedex.ctp.common.i18n.manager.I18nResourceCacheHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * 资源的一些常量
 */
public class ResourceConsts {
    private static final Map<String, String> languageNameMap = new HashMap<String, String>();
    /**
     * searchDirectory skips subdirectories with this name.
     */
    public static final String CTP_I18N_FILENAME = "_ctp_i18n";//资源文件根目录名称
    public static final String CTP_I18N_CUSTOM_FILENAME = "ctp";//客户自定义资源根目录名称
    public static final String CTP_I18N_CUSTOM_JS_FILE_NAME = "custom_js_";//存储自己定义信息的文件前缀
    public static final String CTP_I18N_CUSTOM_M3_FILE_NAME = "custom_M3_";
    public static final String LEVEL_TYPE_CUSTOM = "custom";//用户自定义资源级别标识
    public static final String LEVEL_TYPE_PRODUCT = "product";//产品线资源级别标识
    public static final String LEVEL_TYPE_COMMON = "common";//公共资源（common）级别标识
    public static final String LEVEL_TYPE_PLUGIN = "plugin";//插件资源级别标识
    public static final String LEVEL_TYPE_DEFAULT = "default";//默认兜底语言等级DEFAULT


    public static final String CTP_I18N_FILE_SUBFIX = ".properties"; //国际化资源文件后缀
    /**
     * 常用语言代码对应的语言名字
     */
    static {
        languageNameMap.put("zh_CN", "简体中文");
        languageNameMap.put("zh_TW", "繁體中文");
        languageNameMap.put("en", "English");
    }

    /**
     * Tries the built-in table first, then I18nResourceCacheHolder, then the code itself. zh_CN
     * gets its built-in name, while an unknown code such as fr gets the holder's name or, if there
     * is none, fr.
     */
    public static String getLanguageName(String lang) {
        String name = languageNameMap.get(lang);
        if (name == null) {
            name = I18nResourceCacheHolder.getLanguageName(lang);
        }
        if (name == null) {
            name = lang;
        }
        return name;
    }
}
