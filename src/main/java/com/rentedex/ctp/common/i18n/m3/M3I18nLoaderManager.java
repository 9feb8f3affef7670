/*
 * Finds M3 application zip packages under a root folder, extracts each into a temp folder, and
 * reads the fI18nData assignments in the extracted i18n JavaScript files into the M3 resource
 * cache. It can also write custom translations back into those files and rezip the packages.
 * loadM3Resource drives a reload in a fixed order: it clears the cache, then loadAllAppZipPath
 * rebuilds the static appZipPath map keyed by manifest appId, then loadM3AppZipResource reads the
 * files of each package registered there. An MD5 cache file in the temp root lets unchanged
 * archives skip extraction across runs. updataM3ZipFile relies on appZipPath having been filled by
 * an earlier load, and all state sits in static fields shared by every caller.
 */
package com.rentedex.ctp.common.i18n.m3;

import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FileUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.TypeReference;
import com.rentedex.ctp.util.ZipUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

public class M3I18nLoaderManager {

    private static final Log log = CtpLogFactory.getLog(M3I18nLoaderManager.class);

    /**
     * Separator used both to pick i18n file prefixes and to join a prefix and a locale part into a
     * file name, e.g. "app" + "_" + locale part + ".js".
     */
    private final static String tformat ="_";
    private static final String wechatDir = "m3";

    private static Map<String, String> zipWechart = new ConcurrentHashMap<String, String>();
    /**
     * Registered packages keyed by the appId read from each manifest. loadAllAppZipPath clears and
     * rebuilds it, so a later package with the same appId replaces an earlier one.
     */
    private static Map<String,M3ZipFileInfo> appZipPath = new ConcurrentHashMap<String,M3ZipFileInfo>();

    private static M3I18nLoaderManager m3I18nLoader = null;
    /**
     * Creates one instance lazily on the first call and returns that instance afterwards; the
     * manager has no instance fields, since all its state is static.
     */
    public static M3I18nLoaderManager getInstance(){
        if(m3I18nLoader == null){
            m3I18nLoader = new M3I18nLoaderManager();
        }
        return m3I18nLoader;
    }

    /**
     * Time of the last completed reload in milliseconds; zero means no reload has finished, which
     * makes the next loadM3Resource call run.
     */
    private static long lastLoadTime = 0;

    /**
     * Resetting to zero does not reload by itself; it makes the next loadM3Resource call treat the
     * data as never loaded.
     */
    public void setFroceReload(){
        lastLoadTime = 0L;
    }

    public M3ZipFileInfo getM3ZipInfoByAppID(String appID){
        return appZipPath.get(appID);
    }

    /**
     * Scans the registered packages and returns the first whose group and zip file name both
     * match, or null. With duplicates, which one is returned depends on map iteration order; a
     * null group throws on equals.
     */
    public M3ZipFileInfo getM3ZipInfoByGroup(String group,String fileName){
        if(appZipPath == null){
            return null;
        }
        for (M3ZipFileInfo m3ZipFileInfo : appZipPath.values()) {
            if(group.equals(m3ZipFileInfo.getZipGroup()) && fileName.equals(m3ZipFileInfo.getZipFileName())){
                return m3ZipFileInfo;
            }
        }
        return null;
    }

    /**
     * Reloads only when nothing has loaded yet, when the cache holder reports a nonzero
     * modification time newer than the last load, or when isFroce is true. Example: lastLoadTime
     * 1000 with modifTime 1500 reloads, while modifTime 0 or 900 returns at once.
     */
    public void loadM3Resource(boolean isFroce){
        boolean update = false;
        long modifTime = M3I18nResourceCacheHolder.getModifTime();
        if(lastLoadTime == 0){
            update = true;
        }else if(modifTime != 0 && modifTime>lastLoadTime){
            update = true;
        }
        if(isFroce){
            update = true;
        }
        if(!update){
            return;
        }

        // Order matters: the cache is cleared first, package paths are rebuilt next, and only then
        // are package files read, because loadM3AppZipResource iterates appZipPath as
        // loadAllAppZipPath left it.
        M3I18nResourceCacheHolder.clearM3ResourceInfo();
        loadAllAppZipPath();
        loadM3AppZipResource();

        List<Locale> allLocales = LocaleContext.getAllLocales();
        for (Locale localeItem : allLocales) {
            // Custom resources for each locale load after the package resources, each starting
            // from an empty map.
            M3CustomI18nManager.getInstance().loadM3CustomI18nResources(
                    localeItem, new HashMap<String, String>());
        }
        // Stamped only when the reload reaches this point, so an early return leaves the previous
        // time in place.
        lastLoadTime =DateUtil.currentTimestamp().getTime();
    }


    /**
     * 加载App包资源
     */
    public void loadM3AppZipResource(){
        if(appZipPath != null){
            try{
                // The try wraps the whole loop, so any exception stops reading for all remaining
                // packages, not only the current one.
                for (M3ZipFileInfo zipFileInfo : appZipPath.values()) {
                    String unZipFilePath = zipFileInfo.getUnZipFilePath();
                    //项目JS路径
                    File i18nFile = new File(unZipFilePath,"i18n");
                    //存放国际化文件名前缀
                    Set<String> i18nFileSet =new HashSet<String>();
                    // A package without an i18n folder leaves the prefix set empty, so nothing is
                    // read for it.
                    if(i18nFile.exists() && i18nFile.isDirectory()){
                        File[] listFiles = i18nFile.listFiles();
                        for (File i18nItem : listFiles) {
                            String fileName = i18nItem.getName();
                            if(i18nItem.isFile() && fileName.endsWith(".js") && fileName.contains(tformat)){
                                // Only .js files containing "_" are used; the part before the first
                                // one names the resource set, e.g. "app_xx.js" gives "app". A name
                                // without "_" is skipped.
                                i18nFileSet.add(fileName.substring(0,fileName.indexOf(tformat)));
                            }
                        }
                    }

                    List<Locale> allLocales = LocaleContext.getAllLocales();
                    for (String i18nFileName : i18nFileSet) {
                        for (Locale locale : allLocales) {
                            // Every configured locale is tried for each prefix; e.g. prefix "app"
                            // and locale part X give app_X.js in the package's i18n folder, and a
                            // missing file yields an empty map.
                            String i18nJS = M3I18nPathUtil.formatM3In8nFileName(tformat, locale);
                            String fileName= i18nFileName+tformat+i18nJS+".js";
                            String i18nFilePath = i18nFile.getAbsolutePath()+File.separator+fileName;
                            Map<String, String> items = readJSFile(i18nFilePath);
                            // Empty means the file is absent or no line matched the fI18nData
                            // pattern; such files are not cached.
                            if(items.isEmpty()){
                                continue;
                            }
                            M3I18nUtile.cacheM3AppI18nResouce(locale, items, i18nFilePath,i18nFileName, zipFileInfo);

                        }
                    }

                }

            }catch (Exception e) {
                log.error("M3 国际化：",e);
            }
        }
    }

   /**
    * Groups the "custom" resource entries by app, file and locale, appends them as fI18nData
    * assignments to the matching i18n JS files of each extracted package, and rezips the package
    * into its group's destination folder. Apps not present in appZipPath are skipped.
    */
   public void updataM3ZipFile(){
       List<ResourceInfo> infos = M3I18nResourceCacheHolder.getM3ResourceInfo2List("custom");

       Map<String,Map<String,Map< Locale, Map<String, String>>>> zipI18nMap =new HashMap<String, Map<String,Map<Locale,Map<String,String>>>>();
       for (ResourceInfo itemResInfo : infos) {
           String uniqueKey = itemResInfo.getUniqueKey();
           if(Strings.isEmpty(uniqueKey)){
               log.error("M3 生成应用包，uniqueKey不存在"+itemResInfo.getUniqueKey());
               continue;
           }
           // The unique key must split on '|' into exactly three parts: appID, i18n file prefix,
           // and a third part not used here. Example: "app1|common|k1" gives appID app1 and prefix
           // common, while "app1|common" is logged and skipped.
           String[] args = uniqueKey.split("\\|");
           if(args.length !=3){
               log.error("M3 生成应用包，uniqueKey 格式不对"+itemResInfo.getUniqueKey());
               continue;
           }
           String appID = args[0];
           String fileName = args[1];
           Locale locale = itemResInfo.getLocale();
           // Nested maps are created on demand: appID, then file prefix, then locale, then key to
           // value; a later entry with the same key overwrites the earlier value.
           Map<String,Map< Locale, Map<String, String>>> fileNameI18nMap = zipI18nMap.get(appID);
           if(fileNameI18nMap == null){
               fileNameI18nMap = new HashMap<String,Map< Locale, Map<String, String>>>();
               zipI18nMap.put(appID, fileNameI18nMap);
           }
           Map< Locale, Map<String, String>> localeIn18ItemMap = fileNameI18nMap.get(fileName);
           if(localeIn18ItemMap == null){
               localeIn18ItemMap = new HashMap< Locale, Map<String, String>>();
               fileNameI18nMap.put(fileName, localeIn18ItemMap);
           }
           Map<String, String> in18ItemMap = localeIn18ItemMap.get(locale);
           if(in18ItemMap == null){
               in18ItemMap = new HashMap<String, String>();
               localeIn18ItemMap.put(itemResInfo.getLocale(), in18ItemMap);
           }
           in18ItemMap.put(itemResInfo.getKey(), itemResInfo.getValue());
       }

       if(!zipI18nMap.isEmpty()){
           Set<String> appIDS = zipI18nMap.keySet();
           appLoop:
           for (String appID : appIDS) {
               if(!appZipPath.containsKey(appID)){
                   continue;
               }
               //已经解压
               M3ZipFileInfo m3ZipFileInfo = appZipPath.get(appID);
               // If the recorded extraction folder is gone, the original zip is extracted again
               // into the temp root under its name without suffix; if the zip itself is missing,
               // the app is skipped.
               File tempZipFile = new File(m3ZipFileInfo.getUnZipFilePath());
               // 不存在处理
               if(!tempZipFile.exists()){
                   String zipFilePath = m3ZipFileInfo.getZipFilePath();
                   File zipFile = new File(zipFilePath);
                   if(!zipFile.exists()){
                       log.error("M3 国际化：应用包不存在"+zipFilePath);
                       continue;
                   }else{
                       //解压路径出错，进行临时解压
                       String tempRoot = M3I18nPathUtil.getM3I18nTempDirPathAbs();
                       String zipFileName = FileUtil.getFileNameWithoutSuffix(zipFile.getName());
                       File tempFolder = new File(tempRoot+File.separator+zipFileName);
                       FileUtil.makeDir(tempFolder.getAbsolutePath());
                       // The folder is emptied before extraction so files from an earlier
                       // extraction do not remain.
                       FileUtil.clearFolder(tempFolder);
                       try {
                           ZipUtil.unzip(new com.rentedex.ctp.common.file.model.CtpLocalFile(zipFile), new com.rentedex.ctp.common.file.model.CtpLocalFile(tempFolder));
                       } catch (IOException e1) {
                           log.error("M3 国际化：解压应用包出错，"+zipFilePath,e1);
                           continue;
                       }

                   }
               }
               // Without an i18n folder there is nothing to append to, so the app is neither
               // updated nor rezipped.
               File tempI18nFile = new File(tempZipFile, "i18n");
               if(!tempI18nFile.exists()){
                   log.debug("M3 国际化：应用包不存在i18n文件夹 appID="+appID);
                   continue;
               }
               List<Locale> allLocales = LocaleContext.getAllLocales();
               //生成国际化文件信息
               Map<String,Map< Locale, Map<String, String>>> fileNameI18nMap = zipI18nMap.get(appID);
               for (String fileName : fileNameI18nMap.keySet()) {
                   Map<Locale,Map<String,String>> localeI18nMap = fileNameI18nMap.get(fileName);
                   // Locales are walked in LocaleContext order, and only those with custom entries
                   // for this file produce output.
                   for (Locale localeItem : allLocales) {
                       if(localeI18nMap.containsKey(localeItem)){
                           //追加到文件中 fI18nData[""]="";
                           Map<String, String> i18nItemMap = localeI18nMap.get(localeItem);
                           String i18nJS = M3I18nPathUtil.formatM3In8nFileName(tformat, localeItem);
                           String jsFileName = fileName+tformat+i18nJS+".js";
                           File appI18nItemFile = new File(tempI18nFile, jsFileName);
                           StringBuilder content = new StringBuilder();
                           content.append("\r\n//以下内容是由后台国际化管理工具自动生产的信息");
                           // A new file gets a header that defines fI18nData only when it is
                           // undefined, so the appended assignments work whether the file is
                           // loaded alone or after another that created the object.
                           if(!appI18nItemFile.exists()){
                                try {
                                   appI18nItemFile.createNewFile();
                                   content.append("\r\n").append("if(typeof fI18nData == \"undefined\"){");
                                   content.append("\r\n").append("fI18nData = {}");
                                   content.append("\r\n").append("}");
                                } catch (IOException e) {
                                    log.error("M3 国际化：", e);
                                    continue;
                                }

                           }
                           // Values go through I18nUtil.escapeJavascript before being wrapped in
                           // double quotes; keys are written as they are. Content is appended, so
                           // earlier lines stay in the file, and readJSFile later keeps the last
                           // assignment for a key because each match overwrites the map entry.
                           for (String i18nKey : i18nItemMap.keySet()) {
                                content.append("\r\n").append("fI18nData[\"").append(i18nKey).append("\"]=")
                                        .append("\"").append(I18nUtil.escapeJavascript(i18nItemMap.get(i18nKey))).append("\";");
                           }
                           boolean addRet = FileUtil.addContent(appI18nItemFile, content.toString());
                           // If appending fails, the labelled continue skips the rest of this app,
                           // including rezipping, and moves on to the next appID.
                           if(!addRet){
                               continue appLoop;
                           }
                       }
                   }
               }

               //生成新的包文件
               try{
                   // The destination folder comes from the package's group and is created if
                   // absent; the old zip of the same name is deleted, then the extraction folder
                   // is zipped in its place.
                   String destDir = M3I18nPathUtil.getM3ZipDestDirAbs(m3ZipFileInfo.getZipGroup());
                   File destZipFile = new File(destDir);
                   if(!destZipFile.exists()){
                       destZipFile.mkdirs();
                   }
                   File dirZipFile = new File(destDir+ File.separator +m3ZipFileInfo.getZipFileName());
                   FileUtil.deleteFile(dirZipFile);//删除存在的文件然后创建新的
                   log.debug("M3 国际化：重新生成应用包-start-"+m3ZipFileInfo.getZipFileName());
                   ZipUtil.zip(new com.rentedex.ctp.common.file.model.CtpLocalFile(tempZipFile), new com.rentedex.ctp.common.file.model.CtpLocalFile(dirZipFile), false);
                   log.debug("M3 国际化：重新生成应用包-end-"+m3ZipFileInfo.getZipFileName());
               }catch (Exception e) {
                   log.error("M3 国际化：打包应用包出错，", e);
               }
           }
       }
   }


    /**
     * Scans each direct subfolder of the M3 zip root for .zip files and treats the subfolder name
     * as the group. A missing root logs an error and leaves appZipPath empty, because it was
     * cleared first.
     */
    private void loadAllAppZipPath(){
        appZipPath.clear();

        List<String> list = new ArrayList<String>();
        File defFile = new File(M3I18nPathUtil.getM3ZipDirAbs());
        if(!defFile.exists()){
            log.error("M3 国际化：应用包路径不正确！！！"+defFile.getAbsolutePath());
            return;
        }
        for (File fileItem : defFile.listFiles()) {
            if(fileItem.isDirectory()){
                for (File zipItem : fileItem.listFiles()) {
                    String fileName = zipItem.getName();
                    if(fileName.endsWith(".zip") && zipItem.isFile()){
                        String zipAbsPath = zipItem.getAbsolutePath();
                        list.add(zipAbsPath);
                    }
                }
            }
        }

        //应用包资源
        if(list != null){
            try{
                String tempRoot = M3I18nPathUtil.getM3I18nTempDirPathAbs();
                FileUtil.makeDir(tempRoot);
                //md5缓存已转换的包
                Map<String, String> zipFileMd5Map = readZipFileMd5Cache();
                for (String zipFilePath : list) {
                    File zipFile = (new File(zipFilePath));
                    if(zipFile.exists()){
                        //解压路径
                        String tempFolder = tempRoot+File.separator+FileUtil.getFileNameWithoutSuffix(zipFile.getName());
                        //包名中无后缀名称
                        FileUtil.makeDir(tempFolder);
                        File outFile = new File(tempFolder);
                        String fileName = zipFile.getName();

                        String m3ZipDir = M3I18nPathUtil.getM3ZipDirAbs();
                        // zipRevPath is the path after the root, and group is the text between its
                        // leading separator and the file name. Example: root /r and file
                        // /r/g1/a.zip give zipRevPath /g1/a.zip; indexOf("a.zip") is 4, so group =
                        // substring(1, 3) = g1.
                        String zipRevPath = zipFilePath.substring(zipFilePath.indexOf(m3ZipDir)+m3ZipDir.length());
                        String group = zipRevPath.substring(1,zipRevPath.indexOf(fileName)-1);
                        String md5 = getMD5(zipFile);
                        //解压
                        if(md5 == null || !zipFileMd5Map.containsKey(zipRevPath) || !md5.equals(zipFileMd5Map.get(zipRevPath))){
                            zipFileMd5Map.remove(zipRevPath);
                            log.debug("M3 国际化：解压应用包到临时目录 "+fileName);
                            log.debug("M3 国际化：解压应用包---start---"+fileName);
                            try{
                                FileUtil.clearFolder(outFile);
                                ZipUtil.unzip(new com.rentedex.ctp.common.file.model.CtpLocalFile(zipFile), new com.rentedex.ctp.common.file.model.CtpLocalFile(outFile));
                            }catch (Exception e) {
                                log.error("M3 国际化：解压应用包出错，"+zipFilePath,e);
                                continue;
                            }
                            log.debug("M3 国际化：解压应用包---end---"+fileName);
                        }
                        // Only packages whose manifest.json has a non-blank appName and appId are
                        // registered; bundleName may be null. Registration also records the MD5,
                        // so an unchanged archive skips extraction next time.
                        File manifestFile = new File(tempFolder,"manifest.json");
                        if(manifestFile.exists()){
                            Map<String, Object> manifest = I18nUtil.parseJSONFile(manifestFile);
                            String appName = manifest == null ? null : (String)manifest.get("appName");
                            String appId = manifest == null ? null : (String)manifest.get("appId");
                            String bundleName = manifest == null ? null : (String)manifest.get("bundleName");
                            if(StringUtils.isNotBlank(appName) && StringUtils.isNotBlank(appId)){
                                M3ZipFileInfo zipFileInfo = new M3ZipFileInfo();
                                zipFileInfo.setAppID(appId);
                                zipFileInfo.setAppName(appName);
                                zipFileInfo.setBundleName(bundleName);
                                zipFileInfo.setZipFileName(fileName);
                                zipFileInfo.setZipFilePath(zipFilePath);
                                zipFileInfo.setZipFileRevPath(zipRevPath);
                                zipFileInfo.setUnZipFilePath(tempFolder);
                                zipFileInfo.setZipGroup(group);
                                zipFileInfo.setMd5(md5);
                                appZipPath.put(appId, zipFileInfo);
                                zipFileMd5Map.put(zipRevPath, md5);
                            }else{
                                log.error("M3 国际化：manifest文件格式不正确,appId:"+appId+",appName:"+appName);
                            }
                        }else{
                            log.error("M3 国际化：manifest 文件不存在.");
                        }
                    }
                }
                //MD5 更新
                saveZipFileMd5Cache(zipFileMd5Map);
            }catch (Exception e) {
                log.error("M3 国际化：",e);
            }

        }
    }

    /**
     * Maps relative zip path to hex MD5 as read from zipFileMd5.json in the temp root; a missing
     * file or a parse error yields an empty map, which causes every archive to be extracted again.
     */
    private static Map<String, String> readZipFileMd5Cache(){
        Map<String, String> md5Map  = new HashMap<String,String>();
        String tempRoot = M3I18nPathUtil.getM3I18nTempDirPathAbs();
        File cacheFile = new File(tempRoot,"zipFileMd5.json");
        if(cacheFile.exists() && cacheFile.isFile()){
            try{
                String cacheJson = FileUtils.readFileToString(cacheFile, "UTF-8");
                md5Map = (Map<String, String>) JSONUtil.parseJSONString(cacheJson, new TypeReference<Map<String, String>>() {}.getType());
            }catch (Exception e) {
                log.error("M3 国际化：加载zip file Md5 error ",e);
            }
        }
        return md5Map;
    }

    /**
     * Deletes any existing cache file, then writes the whole map as UTF-8 JSON; failures are only
     * logged.
     */
    private static void saveZipFileMd5Cache(Map<String, String> md5CacheMap){
        String tempRoot = M3I18nPathUtil.getM3I18nTempDirPathAbs();
        try {
            File cacheFile = new File(tempRoot,"zipFileMd5.json");
            //删除文件
            if(cacheFile.exists()){
                FileUtil.deleteFile(cacheFile);
            }
            String cacheJson = JSONUtil.toJSONString(md5CacheMap);
            FileUtils.writeStringToFile(cacheFile, cacheJson, "UTF-8");
        } catch (Exception e) {
            log.error("M3 国际化：保存 zip file Md5 error ",e);
        }
    }

    /**
     * 读取文件时使用
     */
    private Map<String, String> readJSFile(String filePath){
        // Parses a UTF-8 JS file line by line into key to value; a missing file gives an empty
        // map, and a read error returns whatever was collected before it.
        final Map<String, String> itemMap = new HashMap<String, String>();
        File jsFile = new File(filePath);
        if (jsFile.exists()){
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(
                        new InputStreamReader(
                                new FileInputStream(jsFile), "UTF-8"));
                String line = null;
                // A trimmed line must be the whole assignment: fI18nData, a quoted key in
                // brackets, an equals sign and a quoted value, with optional spaces and an
                // optional final semicolon. Backreferences make each closing quote match its
                // opening one, and key and value each need at least one character. Example:
                // fI18nData['ok'] = "Yes"; gives key ok and value Yes. The lazy value group still
                // has to reach the line end, so it runs to the last matching quote.
                Pattern i18nPatt = Pattern.compile("^fI18nData[\\s]*\\[[\\s]*([\"'])(.+?)\\1[\\s]*\\][\\s]*=[\\s]*([\"'])(.+?)\\3;?$");
                while (((line = reader.readLine()) != null)) {
                    String value;
                    String key;
                    line = line.trim();
                    if (line.length() > 0) {
                        Matcher m = i18nPatt.matcher(line);
                        if (m.find()) {
                            key = m.group(2);
                            String srcValue = m.group(4);
                            StringBuilder v = new StringBuilder();
                            char last = ' ';
                            // Unescapes the value. A single backslash is dropped and the next
                            // character is kept as is, except that \n, \r and \t give the
                            // control character, and a doubled backslash yields one
                            // backslash. For example, the source text a\"b gives a"b, and a\\b
                            // gives a\b.
                            for (int i = 0; i < srcValue.length(); i++) {
                                char c = srcValue.charAt(i);
                                if (c == '\\') {
                                    if (last == '\\') {
                                        v.append(c);
                                        last = ' ';
                                        continue;
                                    }
                                } else if (last == '\\' && c == 'n') {
                                    v.append('\n');
                                } else if (last == '\\' && c == 'r') {
                                    v.append('\r');
                                } else if (last == '\\' && c == 't') {
                                    v.append('\t');
                                } else {
                                    v.append(c);
                                }
                                last = c;
                            }
                            value = v.toString();

                            // A key repeated later in the file replaces the earlier value.
                            itemMap.put(key, value);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                if(reader != null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                       e.printStackTrace();
                    }
                }
            }
        }else{
            log.debug("M3 国际化：国际化文件不存在"+filePath);
        }
        return itemMap;
    }

    /**
     * Reads the whole file into memory and returns its lowercase hex MD5, or null on an IO error;
     * a null result makes loadAllAppZipPath extract the archive again.
     */
    public static String getMD5(File f) {
        String md5 = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            md5 = DigestUtils.md5Hex(IOUtils.toByteArray(fis));
        } catch (IOException e) {
            log.error("M3 国际化：加载zip Md5",e);
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return md5;
    }

    /**
     * Describes one registered package; as a non-static inner class it is created through a
     * manager instance, as loadAllAppZipPath does.
     */
    public class M3ZipFileInfo{
        private String appID;
        private String appName;
        private String bundleName;
        /**
         * Hex MD5 of the zip at registration, or null when the file could not be read.
         */
        private String md5;
        private String zipFileName;
        /**
         * Zip path relative to the zip root, starting with a separator, e.g. /g1/a.zip; it keys
         * the MD5 cache.
         */
        private String zipFileRevPath;
        private String zipFilePath;
        /**
         * Folder the package was extracted to; loadM3AppZipResource reads and updataM3ZipFile
         * writes the files here, not inside the zip.
         */
        private String unZipFilePath;//缓存路径
        /**
         * Name of the root subfolder holding the zip; it picks the destination folder when
         * rezipping and is what getM3ZipInfoByGroup matches.
         */
        private String zipGroup;

        public String getAppID() {
            return appID;
        }

        public void setAppID(String appID) {
            this.appID = appID;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getBundleName() {
            return bundleName;
        }

        public void setBundleName(String bundleName) {
            this.bundleName = bundleName;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getZipFileName() {
            return zipFileName;
        }

        public void setZipFileName(String zipFileName) {
            this.zipFileName = zipFileName;
        }

        public String getZipFileRevPath() {
            return zipFileRevPath;
        }

        public void setZipFileRevPath(String zipFileRevPath) {
            this.zipFileRevPath = zipFileRevPath;
        }

        public String getZipFilePath() {
            return zipFilePath;
        }

        public void setZipFilePath(String zipFilePath) {
            this.zipFilePath = zipFilePath;
        }

        public String getUnZipFilePath() {
            return unZipFilePath;
        }

        public void setUnZipFilePath(String unZipFilePath) {
            this.unZipFilePath = unZipFilePath;
        }

        public String getZipGroup() {
            return zipGroup;
        }

        public void setZipGroup(String zipGroup) {
            this.zipGroup = zipGroup;
        }

    }

}
