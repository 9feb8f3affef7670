/*
 * Turns M3 app i18n key/value pairs into ResourceInfo records and stores them in
 * M3I18nResourceCacheHolder. cacheM3AppI18nResouce stores a whole file's map at level "default"
 * for one zip. The public addResource2Cache first looks up the zip by appID and silently does
 * nothing when the lookup returns null. Both lead to the private overload, which fills in the
 * identity fields and calls the holder's merging update.
 */
package com.rentedex.ctp.common.i18n.m3;

import com.rentedex.ctp.common.i18n.domain.ResourceInfo;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class M3I18nUtile{
    public static void cacheM3AppI18nResouce(Locale locale, Map<String, String> items, String i18nFilePath, String i18nFileName, M3I18nLoaderManager.M3ZipFileInfo zipFileInfo) {
        Set<String> keys = items.keySet();
        for (String key : keys) {
            // Every entry from a loaded file is tagged with level type "default".
            addResource2Cache(locale, "default", key, items.get(key), i18nFilePath, i18nFileName, zipFileInfo);
        }
    }

    /**
     * 根据appID查找对应的zip信息后加入缓存，找不到时不处理
     *
     * @param locale
     * @param levelType
     * @param key
     * @param value
     * @param appID
     * @param i18nFilePath
     * @param i18nFileName
     */
    public static void addResource2Cache(Locale locale, String levelType, String key, String value, String appID, String i18nFilePath, String i18nFileName) {
        M3I18nLoaderManager.M3ZipFileInfo m3ZipFileInfo = M3I18nLoaderManager.getInstance().getM3ZipInfoByAppID(appID);
        if (m3ZipFileInfo == null) return;
        addResource2Cache(locale, levelType, key, value, i18nFilePath, i18nFileName, m3ZipFileInfo);
    }

    private static void addResource2Cache(Locale locale, String levelType, String key, String valuse, String i18nFilePath, String i18nFileName,
                                          M3I18nLoaderManager.M3ZipFileInfo zipFileInfo) {

        String appID = zipFileInfo.getAppID();
        String zipFilePath = zipFileInfo.getZipFilePath();
        String zipFileRevPath = zipFileInfo.getZipFileRevPath();

        ResourceInfo info = new ResourceInfo();
        info.setKey(key);
        // For appID "a1", file "x.properties" and key "k" this gives "a1|x.properties|k", so the
        // same key in another file or app is a separate cache entry.
        info.setUniqueKey(appID + "|" + i18nFileName + "|" + key);
        info.setValue(valuse);
        info.setLocale(locale);
        info.setLevelType(levelType);
        info.setModule("M3_" + appID);
        info.setAppId(appID);
        info.setM3(true);
        info.setFileName(i18nFileName);
        info.setFilePath(i18nFilePath);
        info.setZipFile(zipFilePath);
        info.setM3ZipRelativePath(zipFileRevPath);
        
        // Goes through the merging update, so if the key and locale are already cached, the old
        // entry's module, zip and app fields win over the ones set here.
        M3I18nResourceCacheHolder.saveOrUpdateM3ResourceInfo(locale, info, false);
        M3I18nResourceCacheHolder.saveOrUpdateM3ZipResourceInfo(locale, info, false);
    }
}
