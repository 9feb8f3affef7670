/*
 * Builds the filesystem paths used by M3 internationalization. It produces per-locale
 * customization properties files under the partition public folder, a temporary unpack directory
 * under the system temp folder, and the directory that extracted zip modules go to under the
 * application folder. getM3I18nCustomPathByLocal joins the root from getM3I8nCustomRootPath with
 * the name from getM3I18nCustomRelativePath, and creates an empty file when none exists.
 * formatM3In8nFileName joins a locale's parts with a separator the caller chooses.
 */
package com.rentedex.ctp.common.i18n.m3;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

/**
 * M3 个性化国际化资源路径工具类
 *
 */
public class M3I18nPathUtil{

    private final static Log log = CtpLogFactory.getLog(M3I18nPathUtil.class);
    //M3 个性化国际化的文件名
    public final static String C_sM3I18n_CustomFileName = "custom_m3I18n";
    private static final String m3ZipDir = "m3files";
    private static final String m3DestZip = "apps";
    private static final String m3Base = "m3";

    //M3 临时目录
    private final static String m3TempDir = m3Base + File.separator + "m3_i18n_temp";
    //M3 个性化国际化文件根目录
    private final static String m3CustomI18n = m3Base + File.separator + "m3_i18n";

    /**
     * m3 国际化 用户个性化 根目录
     *
     * @return
     */
    public static String getM3I8nCustomRootPath() {
        try {
            // Any exception from SystemEnvironment is logged and turned into null, so every caller
            // has to check for null before building on this root.
            return SystemEnvironment.getPartitionPublicFolder() + File.separator + m3CustomI18n;
        } catch (Exception e) {
            log.error("M3国际化：获取共享目录位置出错" + e.getMessage());
            return null;
        }

    }

    /**
     * M3 国际化 获取指定区域 用户个性化文件
     *
     * @param local
     * @return
     */
    public static String getM3I18nCustomPathByLocal(Locale local) {
        String path = "";
        try {
            String root = getM3I8nCustomRootPath();
            if (root == null) {
                return null;
            }
            // The relative part already starts with File.separator, so plain concatenation gives
            // root + separator + "custom_m3I18n_" + the locale string from I18nUtil +
            // ".properties".
            path = root + getM3I18nCustomRelativePath(local);
            File file = new File(path);
            if (!file.exists() && !file.isDirectory()) {//如果文件不存在，则创建一个空文件
                // The parent directories are created first because createNewFile fails with an
                // IOException when the folder does not exist yet.
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }
        } catch (IOException e) {
            log.error("M3国际化：" + e.getMessage());
        }
        // On an IOException the computed path is still returned, so the caller may get a path to a
        // file that was not created.
        return path;
    }

    /**
     * M3 国际化 生成指定区域 用户个性化文件相对路径
     *
     * @param loc
     * @return
     */
    public static String getM3I18nCustomRelativePath(Locale loc) {
        return File.separator + C_sM3I18n_CustomFileName + "_"
                + I18nUtil.getLocalAsString(loc) + ".properties";
    }

    /**
     * M3 国际化 文件解包临时目录
     *
     * @return
     */
    public static String getM3I18nTempDirPathAbs() {
        return SystemEnvironment.getSystemTempFolder() + File.separator + m3TempDir;
    }

    //获取该模块被解压到的目录 绝对路径
    public static String getM3ZipDestDirAbs(String model) {
        return getM3ZipDirAbs() + File.separator + model;
    }

    //获取dest存储的m3路径 绝对路径
    public static String getM3ZipDirAbs() {
        return SystemEnvironment.getApplicationFolder() +  File.separator + m3ZipDir;
    }

    /**
     * Country and variant are each added only when not blank. With "_" as the separator, zh/CN
     * gives "zh_CN" and plain "en" gives "en". Language "en" with no country and variant "POSIX"
     * gives "en_POSIX", so a missing country leaves no empty slot.
     */
    public static String formatM3In8nFileName(String format, Locale loc) {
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

}
