/*
 * Manages login-page templates, each a database row with a set of hotspot rows (keyed display
 * settings) and an unpacked folder under the application's main/login directory. A zip import
 * first validates every loginTemplateDef.xml and saves the hotspots, then checks and extracts the
 * archive files and sets thumbnails, and only then saves the template rows. transScan imports
 * definition files found in folders already on disk, logging and skipping bad ones instead of
 * throwing. Saving a template edits hotspots for one owner scope, either system or account.
 * Hotspots owned by another scope are copied rather than changed, and missing icp, showQr and
 * shownumber hotspots are then filled in for every template. The current login template is looked
 * up through template settings, falling back to the first template.
 */
package com.rentedex.ctp.portal.logintemplate.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.hotspot.manager.PortalHotSpotManager;
import com.rentedex.ctp.portal.logintemplate.dao.LoginTemplateDao;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalLoginTemplate;
import com.rentedex.ctp.portal.po.PortalTemplateSetting;
import com.rentedex.ctp.portal.portaltemplate.manager.PortalTemplateSettingManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Collaborators arrive through the setters below and are not null-checked, so every one must be
 * injected before any public method runs.
 */
public class LoginTemplateManagerImpl implements LoginTemplateManager {
    private static final Log log = LogFactory.getLog(LoginTemplateManagerImpl.class);
    /**
     * Computed once when the class loads, from the ApplicationRoot system property, and it ends in
     * a separator. Appending a relative archive name such as "blue/index.jsp" therefore gives a
     * full file path without adding another separator.
     */
    private static final String Template_Parent_Path = AppContext.getSystemProperty("ApplicationRoot") + File.separator + "main" + File.separator + "login" + File.separator;
    private static final String TemplateDef_FileName = "loginTemplateDef.xml";
    private LoginTemplateDao loginTemplateDao;
    private PortalHotSpotManager portalHotSpotManager;
    private PortalTemplateSettingManager portalTemplateSettingManager;
    private FileManager fileManager;
    private PortalCacheManager portalCacheManager;
   

    /**
     * Used only at the end of transSaveTemplate, to read and write the login_page/dueRemind
     * configuration item.
     */
    private ConfigManager configManager;
    
    public void setConfigManager(ConfigManager configManager) {
		this.configManager = configManager;
	}

	/**
	 * Instance state that each supplement method replaces with the full list of template ids from
	 * the DAO before looping over it. No method reads a value left behind by an earlier call.
	 */
	private List<Long> loginTemplateIds = null;

	public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager = portalCacheManager;
	}

    public void setLoginTemplateDao(LoginTemplateDao loginTemplateDao) {
        this.loginTemplateDao = loginTemplateDao;
    }

    public void setPortalHotSpotManager(PortalHotSpotManager portalHotSpotManager) {
        this.portalHotSpotManager = portalHotSpotManager;
    }

    public void setPortalTemplateSettingManager(PortalTemplateSettingManager portalTemplateSettingManager) {
        this.portalTemplateSettingManager = portalTemplateSettingManager;
    }

    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    /**
     * Pages template rows into the caller's FlipInfo as maps keyed id, name, thumbnail,
     * description, preset, path, sort and cdefault. A non-blank name filter is applied first; the
     * description filter is used only when the name filter is blank.
     */
    @Override
    @CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.GroupAdmin, OrgConstants.Role_NAME.AccountAdministrator})
    public FlipInfo selectTemplate(FlipInfo fi, Map params) throws BusinessException {
        String paramName = (String) params.get("name");
        String paramDescription = (String) params.get("description");

        StringBuilder hql = new StringBuilder();
        hql.append("select new map(");
        hql.append("pt.id as id, ");
        hql.append("pt.name as name, ");
        hql.append("pt.thumbnail as thumbnail, ");
        hql.append("pt.description as description, ");
        hql.append("pt.preset as preset, ");
        hql.append("pt.path as path, ");
        hql.append("pt.sort as sort, ");
        hql.append("pt.cdefault as cdefault");
        hql.append(") ");
        hql.append("from PortalLoginTemplate pt");
        // When the caller gave no sort field, rows are ordered by the template's sort column.
        if(fi.getSortField() == null)
            fi.setSortField("pt.sort");
        if(paramName != null && paramName.trim().length() > 0) {
            // The filter runs in memory because it compares the resolved ResourceUtil text, not
            // the stored column. Stored names can be resource keys, as checkDuplicateInDB assumes.
            // Example: filter "Blue" keeps a row whose name resolves to "Blue sky" and drops
            // "Red". indexOf is case-sensitive, so "blue" would drop both.
            List<Map> lst = DBAgent.find(hql.toString(), new HashMap(), fi);
            if(lst != null && lst.size() > 0) {
                for(Iterator<Map> itr = lst.iterator();itr.hasNext();) {
                    Map map = itr.next();
                    String name = (String) map.get("name");
                    if(ResourceUtil.getString(name).indexOf(paramName) == -1)
                        itr.remove();
                }
            }
            // After filtering, memoryPaging cuts the shorter list into the page that fi describes,
            // so totals reflect the filtered rows.
            DBAgent.memoryPaging(lst, fi);
        } else if(paramDescription != null && paramDescription.trim().length() > 0) {
            List<Map> lst = DBAgent.find(hql.toString(), new HashMap(), fi);
            if(lst != null && lst.size() > 0) {
                for(Iterator<Map> itr = lst.iterator();itr.hasNext();) {
                    Map map = itr.next();
                    String description = (String) map.get("description");
                    // Same in-memory filter as the name branch, but it matches on the resolved
                    // description text.
                    if(ResourceUtil.getString(description).indexOf(paramDescription) == -1)
                        itr.remove();
                }
            }
            DBAgent.memoryPaging(lst, fi);
        } else {
            // With no filter, the query fills fi directly and the returned list is not needed.
            DBAgent.find(hql.toString(), new HashMap(), fi);
        }
        return fi;
    }
    
    /**
     * Deletes templates and their files. Each id is checked (it must exist and must not be a
     * preset) before that template's hotspots are removed. Template rows and folders are removed
     * only after the loop has accepted every id.
     */
    @Override
    @CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.GroupAdmin, OrgConstants.Role_NAME.AccountAdministrator})
    public void deleteTemplateByIds(List<String> templateIds) throws BusinessException {
        List<PortalLoginTemplate> templateToBeDeleteList = new ArrayList<PortalLoginTemplate>();
        List<String> directories = new ArrayList<String>();
        for(String templateId : templateIds) {
            // Long.valueOf throws NumberFormatException for an id string that is not numeric,
            // before any lookup happens.
            PortalLoginTemplate pt = DBAgent.get(PortalLoginTemplate.class, Long.valueOf(templateId));
            if(pt == null)
                throw new BusinessException((new StringBuilder("模板不存在，id:")).append(templateId).toString());
            // Templates imported with preset 1 are refused, and the message names the template.
            if(pt.getPreset().intValue() == 1)
                throw new BusinessException((new StringBuilder("预制模板不能删除！模板名称：")).append(pt.getName()).toString());
            templateToBeDeleteList.add(pt);
            String path = pt.getPath();
            if(path != null && path.trim().length() > 0) {
                // The folder to remove is the first path segment. Example: path "blue/index.jsp"
                // gives "blue", so the folder is Template_Parent_Path + "blue".
                path = path.substring(0, path.indexOf("/"));
            }
            portalHotSpotManager.deleteByTemplateId(pt.getId());
            directories.add((new StringBuilder(String.valueOf(Template_Parent_Path))).append(path).toString());
        }
        
        // Rows are deleted before folders. An IOException from deleting a folder is therefore
        // raised as a BusinessException after the rows are already gone.
        DBAgent.deleteAll(templateToBeDeleteList);
        for(String directory : directories) {
            try {
                FileUtils.deleteDirectory(new File(directory));
            }
            catch(IOException e) {
                throw new BusinessException(e);
            }
        }
    }
    
    /**
     * Returns the row for the id, or whatever DBAgent.get yields when none exists;
     * deleteTemplateByIds treats that as null.
     */
    @Override
    public PortalLoginTemplate selectTemplateById(long id) throws BusinessException {
        PortalLoginTemplate pt = DBAgent.get(PortalLoginTemplate.class, id);
        return pt;
    }
    
    /**
     * Imports one uploaded zip. Definitions are parsed first, because extraction needs each
     * template's path and sets its thumbnail before the rows are saved.
     */
    @Override
    public void transProcessUploadedFile(File uploadedFile) throws BusinessException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(uploadedFile);
            List<PortalLoginTemplate> portalTemplates = releaseTemplateDefinitionFile(zipFile);
            releaseTemplateDirectory(zipFile, portalTemplates);
            // Template rows are saved last, after releaseTemplateDirectory has checked their entry
            // files and filled in thumbnails. Their hotspots were already saved inside
            // releaseTemplateDefinitionFile.
            DBAgent.saveAll(portalTemplates);
        }
        catch(IOException e) {
            throw new BusinessException(e);
        }
        finally {
            // If the ZipFile constructor failed, zipFile is still null, and this finally block
            // throws the message that the archive must use standard zip format. The caller sees
            // that message rather than the wrapped IOException.
            try {
                if(zipFile != null)
                    zipFile.close();
                else
                    throw new BusinessException("压缩包必须用标准zip格式！");
            }
            catch(IOException e) {
                throw new BusinessException(e);
            }
        }
    }
    
    /**
     * Verifies that each template's entry file is in the archive, records its thumbnail, then
     * writes every entry except the definition files under Template_Parent_Path.
     */
    private void releaseTemplateDirectory(ZipFile zipFile, List<PortalLoginTemplate> portalTemplates) throws BusinessException {
        File rootDirectory = new File(Template_Parent_Path);
        // The parent folder is created on first import so that later mkdirs and canonical-path
        // checks have a real base.
        if(!rootDirectory.exists())
            rootDirectory.mkdirs();
        List<ZipEntry> zipEntrys = new ArrayList<ZipEntry>();
        for(Enumeration e = zipFile.getEntries(); e.hasMoreElements();) {
            ZipEntry entry = (ZipEntry)e.nextElement();
            String entryName = entry.getName();
            // Definition files one level deep (for example "blue/loginTemplateDef.xml") are left
            // out, so they are never written to disk.
            if(!entryName.matches("[^/]*/loginTemplateDef.xml"))
                zipEntrys.add(entry);
        }

        for(PortalLoginTemplate pt : portalTemplates) {
            int count = 0;
            String path = pt.getPath();
            // The template's root folder is the part of its path before the first slash and is
            // used to find "<root>/thumbnail.*" entries.
            String templateRootPath = path.substring(0, path.indexOf("/"));
            String thumbnail = null;
            for(ZipEntry zipEntry : zipEntrys) {
                String entryName = zipEntry.getName();
                // When several thumbnail entries exist, the last one in archive order wins; when
                // none exists, the thumbnail stays null.
                if(entryName.startsWith((new StringBuilder(String.valueOf(templateRootPath))).append("/thumbnail.").toString()))
                    thumbnail = entryName;
                // Backslashes in the declared path are normalized to forward slashes before the
                // comparison. Example: a path written as blue\\index.jsp first becomes
                // blue\index.jsp, then blue/index.jsp, which matches an archive entry named that
                // way.
                if(path.replace("\\\\", "\\").replace("\\", "/").equals(entryName))
                    count++;
            }

            // A template whose entry file is missing aborts the import before any entry has been
            // written.
            if(count == 0)
                throw new BusinessException((new StringBuilder("模板首文件路径在压缩包中找不到，path：")).append(path).toString());
            pt.setThumbnail(thumbnail);
        }

        for(ZipEntry zipEntry : zipEntrys) {
            String entryName = zipEntry.getName();
            String templateRootPath = (new StringBuilder(String.valueOf(Template_Parent_Path))).append(entryName).toString();
            File file = new File(templateRootPath);
            // Every entry is checked against the root before it is written. Example: "../x.jsp"
            // resolves to main/x.jsp, which is outside main/login, so it is rejected. Entries
            // already written by earlier iterations stay on disk.
            if(!isInsideDirectory(rootDirectory, file))
                throw new BusinessException((new StringBuilder("压缩包中的文件路径不合法：")).append(entryName).toString());
            // Directory entries, and any name without a slash, are created as folders instead of
            // being written as files.
            if(!entryName.contains("/") || zipEntry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            try {
                // Parent folders are created for each file because an archive may list a file
                // before its directory entry, or have no directory entries at all.
                file.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(zipEntry);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    IOUtils.copy(in, out);
                } finally {
                    // Both streams are closed quietly in finally, so a close error cannot hide a
                    // copy error.
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(out);
                }
            }
            catch(ZipException e1) {
                // A failed copy deletes the partly written file before reporting. ZipException is
                // handled the same way as any other IOException.
                file.delete();
                throw new BusinessException(e1);
            }
            catch(IOException e1) {
                file.delete();
                throw new BusinessException(e1);
            }
        }

    }
    
    /**
     * Compares canonical paths, which removes ".." segments and resolves links. A separator is
     * added to the base so that a sibling folder sharing the prefix does not match. Example: base
     * /app/main/login and target /app/main/login2/a.jsp give false, because the target does not
     * start with "/app/main/login/".
     */
    private static boolean isInsideDirectory(File directory, File file) throws BusinessException {
        try {
            String basePath = directory.getCanonicalPath();
            String targetPath = file.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        }
        catch(IOException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Returns true when any PortalLoginTemplate row other than the one with the given id has
     * fieldName equal to one of the values. New templates pass -1 so that no row is excluded.
     * fieldName goes straight into the HQL, and callers pass only "name" or "path".
     */
    private boolean checkDuplicateInDB(String fieldName, Object valueArray[], Long id) throws BusinessException {
        if(valueArray == null || valueArray.length == 0)
            throw new BusinessException("valueList为空！");
        Map<String, String> defaultNameMap = new HashMap<String, String>();
        // Maps the resolved text of five built-in template names back to their resource keys,
        // because a stored name can be the key itself. Example: if template1.login.name.value
        // resolves to "Blue", checking "Blue" searches for both "Blue" and
        // "template1.login.name.value".
        defaultNameMap.put(ResourceUtil.getString("template1.login.name.value"), "template1.login.name.value");
        defaultNameMap.put(ResourceUtil.getString("template2.login.name.value"), "template2.login.name.value");
        defaultNameMap.put(ResourceUtil.getString("template3.login.name.value"), "template3.login.name.value");
        defaultNameMap.put(ResourceUtil.getString("template4.login.name.value"), "template4.login.name.value");
        defaultNameMap.put(ResourceUtil.getString("template5.login.name.value"), "template5.login.name.value");
        List valueList = new ArrayList();
        for(int i = 0; i < valueArray.length; i++) {
            String k = valueArray[i] != null ? valueArray[i].toString() : "";
            // The lookup uses the trimmed value. Values that do not match a built-in name are
            // passed through as the original objects, and null elements are kept as null.
            if(defaultNameMap.containsKey(k.trim())) {
                valueList.add(k);
                k = defaultNameMap.get(k);
                valueList.add(k);
            } else {
                valueList.add(valueArray[i]);
            }
        }

        StringBuffer sql = new StringBuffer();
        sql.append("select count(id) from PortalLoginTemplate where ");
        sql.append(fieldName).append(" in (:valueList) and id != :id ");
        Map params = new HashMap();
        params.put("valueList", valueList);
        params.put("id", id);
        List list = DBAgent.find(sql.toString(), params);
        // The count query always returns one row, so list.get(0) holds the number of clashing
        // rows.
        Long count = (Long)list.get(0);
        return count.longValue() > 0L;
    }

    // 解析模板定义文件，不加载外部实体和外部DTD
    private static Document parseXml(String text) throws DocumentException {
        // A SAXReader that rejects setFeature is reported as a DocumentException, so callers
        // handle one parse failure type. The text is parsed from a String, so callers must already
        // have decoded it.
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e);
        }
        return reader.read(new StringReader(text));
    }
    
    /**
     * Validates every depth-one loginTemplateDef.xml and builds unsaved templates with fresh ids.
     * It saves all their hotspots at the end. Any invalid value throws, and a message naming the
     * template's root folder tells the user which definition failed.
     */
    private List<PortalLoginTemplate> releaseTemplateDefinitionFile(ZipFile zipFile) throws BusinessException {
        List<PortalLoginTemplate> portalTemplates = new ArrayList<PortalLoginTemplate>();
        List<PortalHotspot> hotspotList;
        Enumeration e = zipFile.getEntries();
        List<ZipEntry> defFileEntryList = new ArrayList<ZipEntry>();
        List<ZipEntry> directoryList = new ArrayList<ZipEntry>();
        while(e.hasMoreElements()) {
            ZipEntry entry = (ZipEntry)e.nextElement();
            // Definition files found at depth one are collected. Directory entries are collected
            // only when their names contain no slash.
            if(!entry.isDirectory() && entry.getName().matches("[^/]*/loginTemplateDef.xml"))
                defFileEntryList.add(entry);
            else
            if(entry.isDirectory() && !entry.getName().contains("/"))
                directoryList.add(entry);
        }
        // An archive with no definition file at depth one is refused outright; the list itself is
        // never null.
        if(defFileEntryList == null || defFileEntryList.size() == 0)
            throw new BusinessException("loginTemplateDef.xml文件不存在！");
        // Fewer definitions than counted root folders means at least one folder has no
        // loginTemplateDef.xml.
        if(defFileEntryList.size() < directoryList.size())
            throw new BusinessException("模板根目录下缺少loginTemplateDef.xml文件！");
        for(ZipEntry directoryEntry : directoryList) {
            File directory = new File((new StringBuilder(String.valueOf(Template_Parent_Path))).append(directoryEntry.getName()).toString());
            // A root folder that already exists under Template_Parent_Path counts as a previous
            // import of the same template and stops this one.
            if(directory.isDirectory() && directory.exists())
                throw new BusinessException((new StringBuilder("模板已经导入过，不能重复导入！模板文件根目录：")).append(directoryEntry.getName()).toString());
        }

        hotspotList = new ArrayList<PortalHotspot>();
        // nameMap and pathMap catch duplicates between definitions in the same archive.
        // checkDuplicateInDB catches clashes with rows that already exist.
        Map<String, String> nameMap = new HashMap<String, String>(defFileEntryList.size());
        Map<String, String> pathMap = new HashMap<String, String>(defFileEntryList.size());
        for(int templateIndex = 0; templateIndex < defFileEntryList.size(); templateIndex++) {
            ZipEntry defEntry = defFileEntryList.get(templateIndex);
            // The root folder name is used only in error messages, so the user can see which
            // definition failed.
            String rootDirectoryName = defEntry.getName().substring(0, defEntry.getName().indexOf("/"));
            Document doc = null;
            InputStream is = null;
            try {
                is = zipFile.getInputStream(defEntry);
                
                // The entry is decoded as UTF-8 and its lines are joined without line breaks, so a
                // text value spanning several lines is read as one run.
                InputStreamReader ireader = new InputStreamReader(is, "UTF-8");
                BufferedReader br = new BufferedReader(ireader);
                StringBuilder sb = new StringBuilder();
                String str = null;
                while((str = br.readLine()) != null) {
                    sb.append(str);
                }             
                doc = parseXml(sb.toString());
            }
            catch(FileNotFoundException e1) {
                throw new BusinessException(e1);
            }
            catch(IOException e2) {
                throw new BusinessException(e2);
            }
            catch(DocumentException e3) {
                // Any parse failure, including a rejected parser feature, is reported with the
                // folder name only; the parser's own detail is dropped.
                throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件解析失败，请检查文件格式！").toString());
            }
            finally {
                if(is != null) {
                    try {
                        is.close();
                    }
                    catch(IOException e4) {
                        throw new BusinessException(e4);
                    }
                }
            }
            Element rootElt = doc.getRootElement();
            // The document root must be named loginTemplate.
            if(rootElt == null || !"loginTemplate".equals(rootElt.getName()))
                throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件格式不对，loginTemplate节点不存在").toString());
            String name = rootElt.elementTextTrim("name");
            // The literal text "null" counts as empty, as it does for every required field below.
            if(name == null || name.length() == 0 || "null".equals(name))
                throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中name节点为空！").toString());
            // Each character in the CJK range is replaced by one letter, so the length is
            // unchanged and the limit is 85 characters of any kind.
            if(name.replaceAll("[一-龥]", "a").length() > 85)
                throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中name不能超过85个字！").toString());
            if(nameMap.containsKey(name))
                throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中，name有重复，name: ").append(name).toString());
            nameMap.put(name, name);
            // The -1 id excludes no row, so any stored template with the same name, or with a
            // matching built-in key, blocks the import.
            if(checkDuplicateInDB("name", new Object[] {
                name
            }, Long.valueOf(-1L)))
                throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中name节点值在数据库中重复！").toString());
            String path = rootElt.elementTextTrim("path");
            if(path == null || path.length() == 0 || "null".equals(path))
                throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中path节点为空！").toString());
            // Removing every character outside the CJK range leaves only CJK characters. Example:
            // "blue/index.jsp" leaves "" and passes, while a path holding one CJK character leaves
            // length 1 and fails.
            if(path.replaceAll("[^一-龥]", "").length() > 0)
                throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中path不能含有中文！").toString());
            if(pathMap.containsKey(path))
                throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中，path有重复，path: ").append(path).toString());
            pathMap.put(path, path);
            if(checkDuplicateInDB("path", new Object[] {
                path
            }, Long.valueOf(-1L)))
                throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中path节点值在数据库中重复！").toString());
            String description = rootElt.elementTextTrim("description");
            // The description is optional, and when present it may be at most 500 characters.
            if(description != null && description.replaceAll("[一-龥]", "a").length() > 500)
                throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中description不能超过500个字！").toString());
            String preset = rootElt.elementTextTrim("preset");
            if(preset == null || preset.length() == 0 || "null".equals(preset))
                throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中preset节点为空！").toString());
            // preset must be exactly "0" or "1"; templates with 1 are later refused by
            // deleteTemplateByIds.
            if(!preset.equals("0") && !"1".equals(preset))
                throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中preset节点值不为0或者1！").toString());
            String sort = rootElt.elementTextTrim("sort");
            if(sort == null || sort.length() == 0 || "null".equals(sort))
                throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中sort节点为空！").toString());
            try {
                // sort must parse as a long in [-9999, 9999]. Example: "12a" raises
                // NumberFormatException and is reported as not an integer, while "10000" parses
                // and fails the range check. The range exception is a BusinessException, so the
                // NumberFormatException catch does not swallow it.
                long sortL = Long.valueOf(sort).longValue();
                if(sortL < -9999L || sortL > 9999L)
                    throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中sort节点必须在-9999到9999之间！").toString());
            }
            catch(NumberFormatException nfe) {
                throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中sort节点必须是整型！").toString());
            }
            // The id is assigned now so that hotspots can carry it before the template is saved.
            // thumbnail is filled in later by releaseTemplateDirectory, and cdefault starts at 0.
            PortalLoginTemplate pt = new PortalLoginTemplate();
            pt.setNewId();
            pt.setName(name);
            pt.setPath(path);
            pt.setSort(Long.valueOf(sort));
            pt.setDescription(description);
            pt.setPreset(Integer.valueOf(preset));
            pt.setUpdateTime(new Date());
            pt.setUpdateUser(AppContext.currentUserId());
            pt.setCdefault(Integer.valueOf(0));
            portalTemplates.add(pt);
            Element hotspotsElt = rootElt.element("hotspots");
            // Hotspots are optional. Names and keys must be unique within one template but may
            // repeat across templates.
            if(hotspotsElt != null) {
                List<Element> hotspotEltList = hotspotsElt.elements("hotspot");
                if(hotspotEltList != null && hotspotEltList.size() > 0) {
                    Map<String, String> hotspotNameMap = new HashMap<String, String>(hotspotEltList.size());
                    Map<String, String> keyMap = new HashMap<String, String>(hotspotEltList.size());
                    for(Element hotspotElt : hotspotEltList) {
                        String hotspotName = hotspotElt.elementTextTrim("hotspotName");
                        if(hotspotName == null || hotspotName.length() == 0 || "null".equals(hotspotName))
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中hotspotName节点为空！").toString());
                        if(hotspotName != null && hotspotName.replaceAll("[一-龥]", "a").length() > 40)
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中hotspotName不能超过40个字！").toString());
                        if(hotspotNameMap.containsKey(hotspotName))
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中，hotspotName有重复，hotspotName: ").append(hotspotName).toString());
                        hotspotNameMap.put(hotspotName, hotspotName);
                        String key = hotspotElt.elementTextTrim("key");
                        if(key == null || key.length() == 0 || "null".equals(key))
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中key节点为空！").toString());
                        if(keyMap.containsKey(key))
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中，key有重复，key: ").append(key).toString());
                        keyMap.put(key, key);
                        String value = hotspotElt.elementTextTrim("value");
                        if(value == null || value.trim().length() == 0 || "null".equals(value))
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中value节点为空！").toString());
                        if(value != null && value.replaceAll("[一-龥]", "a").length() > 500)
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中value不能超过500个字！").toString());
                        String type = hotspotElt.elementTextTrim("type");
                        if(type == null || type.length() == 0 || "null".equals(type))
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中type节点为空！").toString());
                        if(!"0".equals(type) && !"1".equals(type) && !"2".equals(type))
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中type节点值不为0或1或2！").toString());
                        // For type "1" the value must name an existing archive entry, such as
                        // "blue/bg.jpg".
                        if("1".equals(type) && zipFile.getEntry(value) == null)
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中").append(value).append("文件不存在！").toString());
                        String tiling = hotspotElt.elementTextTrim("tiling");
                        if(tiling == null || tiling.length() == 0 || "null".equals(tiling))
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中tiling节点为空！").toString());
                        if(!"0".equals(tiling) && !"1".equals(tiling))
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中tiling节点值不为0或1！").toString());
                        // Tiling "1" is accepted only together with type "1"; every other type
                        // must have tiling "0".
                        if(!"1".equals(type) && "1".equals(tiling))
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中type不为1时，tiling节点值必须为0！").toString());
                        String display = hotspotElt.elementTextTrim("display");
                        if(display == null || display.length() == 0 || "null".equals(display))
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中display节点为空！").toString());
                        if(!"0".equals(display) && !"1".equals(display))
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中display节点值不为0或1！").toString());
                        String hotSpotDescription = hotspotElt.elementTextTrim("description");
                        if(hotSpotDescription != null && hotSpotDescription.replaceAll("[一-龥]", "a").length() > 200)
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中hotSpotDescription不能超过200个字！").toString());
                        // entityLevel is optional and copied without checks.
                        String entityLevel = hotspotElt.elementTextTrim("entityLevel");
                        String hotSpotSort = hotspotElt.elementTextTrim("sort");
                        if(hotSpotSort == null || hotSpotSort.length() == 0 || "null".equals(hotSpotSort))
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件热点配置中sort节点为空！").toString());
                        try {
                            // Same range and integer rules as the template sort; the hotspot sort
                            // is stored as text in ext1.
                            long sortL = Long.valueOf(hotSpotSort).longValue();
                            if(sortL < -9999L || sortL > 9999L)
                                throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件热点配置中sort节点必须在-9999到9999之间！").toString());
                        }
                        catch(NumberFormatException nfe) {
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件热点配置中sort节点必须是整型！").toString());
                        }
                        String readonly = hotspotElt.elementTextTrim("readonly");
                        if(readonly == null || readonly.length() == 0 || "null".equals(readonly))
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中readonly节点为空！").toString());
                        if(!"0".equals(readonly) && !"1".equals(readonly))
                            throw new BusinessException((new StringBuilder("在")).append(rootDirectoryName).append("路径下的模板定义文件中readonly节点值不为0或1！").toString());
                        // Hotspots built from a definition carry entity id 0 and ext4 "0". That
                        // marks them as template-level rows, which followSystemNote and
                        // followSystemFeature exclude through ext4 != '0'. ext1 holds the sort and
                        // ext2 holds readonly.
                        PortalHotspot hotspot = new PortalHotspot();
                        hotspot.setNewId();
                        hotspot.setName(hotspotName);
                        hotspot.setTemplateid(pt.getId());
                        hotspot.setType(Integer.valueOf(type));
                        hotspot.setModule(Integer.valueOf(0));
                        hotspot.setHotspotkey(key);
                        hotspot.setHotspotvalue(value);
                        hotspot.setTiling(Integer.valueOf(tiling));
                        hotspot.setDescription(hotSpotDescription);
                        hotspot.setEntityId(Long.valueOf(0L));
                        hotspot.setDisplay(Integer.valueOf(display));
                        hotspot.setEntityLevel(entityLevel);
                        hotspot.setExt1(hotSpotSort);
                        hotspot.setExt2(readonly);
                        hotspot.setExt4("0");
                        hotspotList.add(hotspot);
                      
                    }

                }
            }
        }
        // Hotspots are saved only after every definition in the archive has passed validation, but
        // before the files are extracted and before the template rows are saved by the caller.
        DBAgent.saveAll(hotspotList);
        return portalTemplates;
    }
    @Override
    public void transExportTemplate(File outFile, List<Long> portalTemplateIds) throws BusinessException {
        
    }

   

    /**
     * Returns the highest stored sort, or 0 when there are no templates and max(sort) yields null.
     * transSaveTemplate adds 1, so a blank sort puts the template last: a maximum of 7 gives 8.
     */
    private long selectMaxSort() {
        List result = DBAgent.find("select max(sort) from PortalLoginTemplate");
        Long maxSort = (Long)result.get(0);
        if(maxSort == null)
            return 0L;
        else
            return maxSort.longValue();
    }
    

    
    
    /**
     * Saves a template's name, description, sort and hotspot values for the current user's scope,
     * optionally makes it the scope's default, fills in missing hotspots and stores the dueRemind
     * flag.
     */
    @Override
    @CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.GroupAdmin, OrgConstants.Role_NAME.AccountAdministrator})
    public void transSaveTemplate(Map params) throws BusinessException {
        User user = AppContext.getCurrentUser();
        // Group admins, and administrators when the group edition flag is off, save at system
        // scope under GROUPID. Other users save under their login account. ext4 holds the same id
        // as text.
        boolean isGroupVer = ((Boolean) SysFlag.sys_isGroupVer.getFlag()).booleanValue();
        String entityType = "account";
        long entityId = user.getLoginAccount();
        String ext4 = user.getLoginAccount().toString();
        if(user.isGroupAdmin() || !isGroupVer && user.isAdministrator()) {
        	entityType = "system";
            entityId = OrgConstants.GROUPID;
            ext4 = OrgConstants.GROUPID.toString();
        }
        	
        

        String id = (String)params.get("id");
        // A missing or non-numeric id fails here with NumberFormatException, before any database
        // access.
        Long templateId = Long.parseLong(id);
        String name = (String)params.get("name");
        // The template's own id is excluded, so keeping its current name is not counted as a
        // duplicate.
        if(checkDuplicateInDB("name", new Object[] {
            name
        }, templateId))
            throw new BusinessException(ResourceUtil.getString("portal.logintemplate.alert1"));
        String description = (String)params.get("description");
        String sort = (String)params.get("sort");
        PortalLoginTemplate portalLoginTemplate = DBAgent.get(PortalLoginTemplate.class, templateId);
        portalLoginTemplate.setName(name);
        portalLoginTemplate.setDescription(description);
        // A blank sort places the template after every other one through selectMaxSort.
        if(sort != null && sort.trim().length() != 0)
            portalLoginTemplate.setSort(Long.valueOf(sort));
        else
            portalLoginTemplate.setSort(Long.valueOf(selectMaxSort() + 1L));
        portalLoginTemplate.setUpdateUser(AppContext.currentUserId());
        portalLoginTemplate.setUpdateTime(new Date());
        DBAgent.update(portalLoginTemplate);
        String setDefault = (String) params.get("setDefault");
        // Any non-null setDefault parameter, even an empty string, replaces the scope's default
        // template setting.
        if(setDefault != null) {
            updateTemplateDefault(templateId, entityType, entityId, Long.valueOf(ext4));
        }
        PortalHotspot p = new PortalHotspot();
        p.setIdIfNew();
        // Hotspots returned for this template and scope are processed one by one. Each new value
        // is read from the request parameter named after the hotspot's key.
        List<PortalHotspot> hotspots = portalHotSpotManager.getHotSpotByTemplateId0(templateId, entityId);
        List<PortalHotspot> newHotspots = new ArrayList<PortalHotspot>();
        if (Strings.isNotEmpty(hotspots)) {
        	for (PortalHotspot hotspot: hotspots) {
        		String hotspotkey = hotspot.getHotspotkey(); 
        		String hotspotvalue = (String)params.get(hotspotkey);
        		//如果企业不存在，让它跟系统的值一样
        		
        		if (hotspot.getEntityId().longValue() != entityId || !hotspot.getExt4().equals(ext4)) {
        			PortalHotspot newHotspot = new PortalHotspot();
    				newHotspot.setNewId();    				
    				newHotspot.setTemplateid(hotspot.getTemplateid());    				
    				newHotspot.setName(hotspot.getName());
    				newHotspot.setHotspotkey(hotspot.getHotspotkey());
    				newHotspot.setType(hotspot.getType());    				
    				newHotspot.setModule(hotspot.getModule());
    				newHotspot.setDescription(hotspot.getDescription());
    				newHotspot.setTiling(hotspot.getTiling());    				
    				newHotspot.setEntityId(entityId);    				
    				newHotspot.setEntityLevel(hotspot.getEntityLevel());
    				newHotspot.setDisplay(hotspot.getDisplay());
    				newHotspot.setExt1(hotspot.getExt1());
    				newHotspot.setExt2(hotspot.getExt2());
    				newHotspot.setExt3(hotspot.getExt3());
    				newHotspot.setExt4(ext4);
    				// Presence-style keys store "show" when their parameter exists and "hide" when
    				// it is absent. All other keys store the parameter value, which may be null.
    				if ("layout".equals(hotspotkey)) { //layout沿用原值
    					newHotspot.setHotspotvalue(hotspot.getHotspotvalue());
    				 }  else if ("newfeature".equals(hotspotkey) || "shownumber".equals(hotspotkey)) {
    					newHotspot.setHotspotvalue(hotspotvalue != null ? "show" : "hide");
    				}  else {
    					newHotspot.setHotspotvalue(hotspotvalue);
    				}
    				
    				// changebgi takes ext3 from "<key>_ext3". The four colour keys take ext5 from
    				// "<key>_ext5". Example: key "mainbgc" reads parameter "mainbgc_ext5".
    				if ("changebgi".equals(hotspotkey)) {
                        newHotspot.setExt3((String)params.get(hotspotkey + "_ext3"));
                    }
                    if ("mainbgc".equals(hotspotkey) || "loginboxmainbgc".equals(hotspotkey) || "loginboxbottombgc".equals(hotspotkey) || "loginboxbuttonbgc".equals(hotspotkey)){
                        newHotspot.setExt5((String)params.get(hotspotkey + "_ext5"));
                    }    
                    // Only system-scope saves push the note or newfeature value to every
                    // scope-owned copy of this template.
                    if ("note".equals(hotspotkey) && OrgConstants.GROUPID.longValue() == entityId) {//公告跟随
                    	followSystemNote(templateId, hotspotvalue);
                    }
                    if ("newfeature".equals(hotspotkey) && OrgConstants.GROUPID.longValue() == entityId) {//功能推荐跟随
                    	followSystemFeature(templateId, (hotspotvalue != null ? "show" : "hide"));
                    }
                    
    				
                    // When the note equals the resolved default note text, the resource key is
                    // stored instead, so the text is resolved again when it is read.
                    if ("note".equals(hotspotkey) && ResourceUtil.getString("hotspot.name.note.value").equals(newHotspot.getHotspotvalue())) {
                    	newHotspot.setHotspotvalue("hotspot.name.note.value");
                    }
                    if ("showQr".equals(hotspotkey)) {
                    	// showQr stores "1" when its parameter is present and "0" otherwise.
                    	// updateLoginTemplateByKey receives the original hotspot, not the copy.
                    	newHotspot.setHotspotvalue((hotspotvalue == null ? "0" : "1"));
                    	portalHotSpotManager.updateLoginTemplateByKey(hotspot);
                    } 
                    
                    if("icp".equals(hotspotkey)) {               	
                    	// The icp hotspot takes its description from icpUrl (empty when absent),
                    	// shows only when showIcp is present, and is passed to
                    	// updateLoginTemplateIcp.
                    	newHotspot.setDescription(params.get("icpUrl") == null ? "" : params.get("icpUrl").toString());
                		newHotspot.setDisplay(params.get("showIcp") == null ? 0 : 1);
                		newHotspot.setHotspotvalue(hotspotvalue);
                		portalHotSpotManager.updateLoginTemplateIcp(newHotspot);
                    } 
                    
                    if ("shownumber".equals(hotspotkey)) {
                		portalHotSpotManager.updateLoginTemplateByKey(hotspot);            		
                	}
                    
    				newHotspots.add(newHotspot);
        		} else {
        			// For a hotspot this scope already owns, the value is updated in place, except
        			// for layout, which keeps its value.
        			if (!"layout".equals(hotspotkey)) { //layout沿用原值
        				if ("newfeature".equals(hotspotkey) || "shownumber".equals(hotspotkey)) {
        					hotspot.setHotspotvalue((hotspotvalue != null ? "show" : "hide"));
        				} else {
        					hotspot.setHotspotvalue(hotspotvalue);
        				} 
        			}
        			
        			// Same ext3 and ext5 parameter rules as the copy branch, applied to the owned
        			// row.
        			if ("changebgi".equals(hotspotkey)) {
                        hotspot.setExt3((String)params.get(hotspotkey + "_ext3"));
                    }
                    if ("mainbgc".equals(hotspotkey) || "loginboxmainbgc".equals(hotspotkey) || "loginboxbottombgc".equals(hotspotkey) || "loginboxbuttonbgc".equals(hotspotkey)){
                        hotspot.setExt5((String)params.get(hotspotkey + "_ext5"));
                    }  
        			if ("note".equals(hotspotkey) && OrgConstants.GROUPID.longValue() == entityId) {//公告跟随
                    	followSystemNote(templateId, hotspotvalue);
                    }
                    if ("newfeature".equals(hotspotkey) && OrgConstants.GROUPID.longValue() == entityId) {//功能推荐跟随
                    	followSystemFeature(templateId, (hotspotvalue != null ? "show" : "hide"));
                    }
        			// The resource-key swap runs after the value has been updated, so a note equal
        			// to the default text is stored as its key.
        			if ("note".equals(hotspotkey) && ResourceUtil.getString("hotspot.name.note.value").equals(hotspot.getHotspotvalue())) {
                    	hotspot.setHotspotvalue("hotspot.name.note.value");
                    }
        			
        			if ("showQr".equals(hotspotkey)) {
        				hotspot.setHotspotvalue((hotspotvalue == null ? "0" : "1"));
        				portalHotSpotManager.updateLoginTemplateByKey(hotspot);
        			}
        			// 备案显示
        			if("icp".equals(hotspotkey)) {               	
        				// Same icp rules as the copy branch, but the owned row itself is passed to
        				// updateLoginTemplateIcp.
        				hotspot.setDescription(params.get("icpUrl") == null ? "" : params.get("icpUrl").toString());
        				hotspot.setDisplay(params.get("showIcp") == null ? 0 : 1);
        				hotspot.setHotspotvalue(hotspotvalue);
        				portalHotSpotManager.updateLoginTemplateIcp(hotspot);
        			} 
        			if ("shownumber".equals(hotspotkey)) {
                		portalHotSpotManager.updateLoginTemplateByKey(hotspot);            		
                	}
        		}
        		
        	}
        	// When any copy was built, the copies are saved, written out and cached. Otherwise the
        	// edited owned hotspots are merged, written out and cached.
        	if (Strings.isNotEmpty(newHotspots)) {
        		DBAgent.saveAll(newHotspots);
        		portalHotSpotManager.writeLoginHostSpotToFileSecurity(newHotspots);
        		portalCacheManager.putloginImgSizeCache(newHotspots);
        	} else {
        		DBAgent.mergeAll(hotspots);
        		portalHotSpotManager.writeLoginHostSpotToFileSecurity(hotspots);
        		portalCacheManager.putloginImgSizeCache(hotspots);
        	}
    		// Each helper checks whether this scope has its key for every template and creates the
    		// missing rows.
    		supplementIcpData(entityId, ext4, params);     		
    		supplementQrData(entityId, ext4, params);  
    		supplementVersionAndNumberData(entityId, ext4, params);   
    		// dueRemind is one item under login_page, not kept per scope. It is set to "1" when
    		// the parameter is present and "0" otherwise, and created on first save.
    		ConfigItem dueRemind=configManager.getConfigItem("login_page", "dueRemind"); 
    		if(dueRemind==null){
    			configManager.addConfigItem("login_page", "dueRemind", params.get("dueRemind")==null?"0":"1");
    		}else{
    			dueRemind.setConfigValue(params.get("dueRemind")==null?"0":"1");
		    	configManager.updateConfigItem(dueRemind);
    		}
        }
        	
       	
    }
  //备案信息数据增量初始化
    private void supplementIcpData(long entityId, String ext4, Map params) {
    	// Runs only when fewer than four icp hotspots are found for this entity. Templates without
    	// an icp hotspot get scope-owned copies of their foreign hotspots plus a new icp hotspot
    	// built from the request.
    	List<PortalHotspot> phs = portalHotSpotManager.getHotSpotByKey("icp", entityId);
    	if(phs.size()<4) {
    		List<PortalHotspot> list = new ArrayList<PortalHotspot>();
	    	// The id list is reloaded on every call, so templates imported since the last save are
	    	// included.
	    	loginTemplateIds = loginTemplateDao.findTemplateIds();
			for(Long template : loginTemplateIds) {
				
				boolean find = false;
				// A linear search of the found icp hotspots by template id decides whether this
				// template still needs one.
				for(PortalHotspot ph : phs) {
					if(ph.getTemplateid().longValue()==template.longValue()) {
						find = true;
						break;
					}
				}
				if(!find) {
					List<PortalHotspot> hots = portalHotSpotManager.getHotSpotByTemplateId0(template, entityId);
					for(PortalHotspot h : hots) {
						// Only hotspots owned by another scope are cloned. Each clone gets a new
						// id, this entity id and this ext4, so the template gains a complete set
						// for this scope.
						if(h.getEntityId().longValue() !=entityId || !ext4.equals(h.getExt4())) {
							PortalHotspot newHotspot = new PortalHotspot();
							try {
								newHotspot = (PortalHotspot)h.clone();
								newHotspot.setNewId();
								newHotspot.setEntityId(entityId);    	    				
								newHotspot.setExt4(ext4);
							} catch (CloneNotSupportedException e) {
								log.error("clone hotspot error!");
							}
							list.add(newHotspot); 	
						} 			
					}
					PortalHotspot hot = new PortalHotspot();
					hot.setIdIfNew();
					hot.setTemplateid(template);
					hot.setName("hotspot.name.icp");
					// The new icp hotspot follows the same request rules as transSaveTemplate:
					// description from icpUrl, value from icp, and display 1 only when showIcp is
					// present.
					hot.setDescription(params.get("icpUrl") == null ? "" : params.get("icpUrl").toString());
					hot.setHotspotkey("icp");
					hot.setHotspotvalue((String)params.get("icp"));
					hot.setType(0);
        			hot.setModule(0);
        			hot.setTiling(0);
        			hot.setEntityId(entityId);
        			// ext4 is set from the entity id, which matches the ext4 that
        			// transSaveTemplate builds from the same id.
        			hot.setExt4(String.valueOf(entityId));
        			hot.setEntityLevel("System,Account");
        			hot.setDisplay(params.get("showIcp") == null ? 0 : 1);
        			hot.setExt1("0");
        			hot.setExt2("0");
        			hot.setExt3("0");		
					list.add(hot);
				}
			}
			// list is never null; the check only skips saveAll when nothing was added.
			if(list!=null&&list.size()>0) {
	    		DBAgent.saveAll(list);
	    	}	
    	}
    }
    
  //二维码显示数据增量初始化
    private void supplementQrData(long entityId, String ext4, Map params) {
    	// Same backfill as supplementIcpData, for the showQr key. It runs only when fewer than
    	// four showQr hotspots exist for this entity.
    	List<PortalHotspot> phs = portalHotSpotManager.getHotSpotByKey("showQr", entityId);
    	if(phs.size()<4) {
    		List<PortalHotspot> list = new ArrayList<PortalHotspot>();
	    	loginTemplateIds = loginTemplateDao.findTemplateIds();
			for(Long template : loginTemplateIds) {
				
				boolean find = false;
				for(PortalHotspot ph : phs) {
					if(ph.getTemplateid().longValue()==template.longValue()) {
						find = true;
						break;
					}
				}
				if(!find) {
					List<PortalHotspot> hots = portalHotSpotManager.getHotSpotByTemplateId0(template, entityId);
					for(PortalHotspot h : hots) {
						// Foreign hotspots of each template missing showQr are cloned into this
						// scope, as in supplementIcpData.
						if(h.getEntityId().longValue() !=entityId || !ext4.equals(h.getExt4())) {
							PortalHotspot newHotspot = new PortalHotspot();
							try {
								newHotspot = (PortalHotspot)h.clone();
								newHotspot.setNewId();
								newHotspot.setEntityId(entityId);    	    				
								newHotspot.setExt4(ext4);
							} catch (CloneNotSupportedException e) {
								log.error("clone hotspot error!");
							}
							list.add(newHotspot); 	
						} 			
					}
					PortalHotspot hot = new PortalHotspot();
					hot.setIdIfNew();
					hot.setTemplateid(template);
					hot.setName("hotspot.name.showQr");
					hot.setHotspotkey("showQr");
					// The new showQr hotspot stores "1" when the showQr parameter is present and
					// "0" otherwise, and always has display 1.
					hot.setHotspotvalue((params.get("showQr")==null?"0":"1"));
					hot.setType(0);
        			hot.setModule(0);
        			hot.setTiling(0);
        			hot.setEntityId(entityId);
        			hot.setExt4(String.valueOf(entityId));
        			hot.setEntityLevel("System,Account");
        			hot.setDisplay(1);
        			hot.setExt1("0");
        			hot.setExt2("0");
        			hot.setExt3("0");		
					list.add(hot);
				}
			}
			if(list!=null&&list.size()>0) {
	    		DBAgent.saveAll(list);
	    	}	
    	}
    }
    
	//数字显示数据增量初始化
    private void supplementVersionAndNumberData(long entityId, String ext4, Map params) {
    	// Same backfill for the shownumber key, with the same threshold of fewer than four rows
    	// for this entity.
    	List<PortalHotspot> phs = portalHotSpotManager.getHotSpotByKey("shownumber", entityId);
    	if(phs.size()<4) {
    		List<PortalHotspot> list = new ArrayList<PortalHotspot>();
	    	loginTemplateIds = loginTemplateDao.findTemplateIds();
			for(Long template : loginTemplateIds) {
				
				boolean find = false;
				for(PortalHotspot ph : phs) {
					if(ph.getTemplateid().longValue()==template.longValue()) {
						find = true;
						break;
					}
				}
				if(!find) {
					List<PortalHotspot> hots = portalHotSpotManager.getHotSpotByTemplateId0(template, entityId);
					for(PortalHotspot h : hots) {
						// Foreign hotspots of each template missing shownumber are cloned into
						// this scope, as in the other backfills.
						if(h.getEntityId().longValue() !=entityId || !ext4.equals(h.getExt4())) {
							PortalHotspot newHotspot = new PortalHotspot();
							try {
								newHotspot = (PortalHotspot)h.clone();
								newHotspot.setNewId();
								newHotspot.setEntityId(entityId);    	    				
								newHotspot.setExt4(ext4);
							} catch (CloneNotSupportedException e) {
								log.error("clone hotspot error!");
							}
							list.add(newHotspot); 	
						} 			
					}
					PortalHotspot hot = new PortalHotspot();
					hot.setIdIfNew();
					hot.setTemplateid(template);
					hot.setName("hotspot.name.shownumber");
					hot.setHotspotkey("shownumber");
					// The new shownumber hotspot stores "show" when its parameter is present and
					// "hide" otherwise, as transSaveTemplate does for this key.
					hot.setHotspotvalue((params.get("shownumber")==null?"hide":"show"));
					hot.setType(0);
        			hot.setModule(0);
        			hot.setTiling(0);
        			hot.setEntityId(entityId);
        			hot.setExt4(String.valueOf(entityId));
        			hot.setEntityLevel("System,Account");
        			hot.setDisplay(1);
        			hot.setExt1("0");
        			hot.setExt2("0");
        			hot.setExt3("0");		
					list.add(hot);
				}
			}
			if(list!=null&&list.size()>0) {
	    		DBAgent.saveAll(list);
	    	}	
    	}
    }





    private static void zip(File file, ZipOutputStream zipout, String baseFileName) throws IOException, BusinessException {
        if(!file.exists())
            throw new BusinessException((new StringBuilder("文件没有找到：")).append(file.getAbsolutePath()).toString());
        String filename = file.getName();
        if(Strings.isNotBlank(baseFileName))
            filename = (new StringBuilder(String.valueOf(baseFileName))).append("/").append(filename).toString();
        int len;
        if(file.isFile()) {
            byte b[] = new byte[1024];
            FileInputStream in = new FileInputStream(file);
            zipout.putNextEntry(new ZipEntry(filename));
            len = 0;
            while((len = in.read(b)) > 0) {
                zipout.write(b, 0, len);
            }
            in.close();
        } else if(file.isDirectory()) {
            ZipEntry entry = new ZipEntry((new StringBuilder(String.valueOf(filename))).append("/").toString());
            zipout.putNextEntry(entry);
            File fl[] = file.listFiles();
            if(fl != null && fl.length > 0) {
                for(File file2 : fl) {
                    zip(file2, zipout, filename);
                }

            }
        }
    }

   
    /**
     * Imports definitions found in folders already under Template_Parent_Path. A folder with a bad
     * definition is logged and skipped, and later folders still run. After a successful import the
     * definition file is deleted, so the next scan does not import that folder again.
     */
    @Override
    public void transScan() {
        File templateParentDirectory = new File(Template_Parent_Path);
        File templateRootDirectoryArray[] = templateParentDirectory.listFiles();
      
        if(templateRootDirectoryArray != null && templateRootDirectoryArray.length > 0) {
            for(File templateRootDirectory : templateRootDirectoryArray) {
                if(templateRootDirectory.isDirectory()) {
                    File portalTemplateDefFile = new File((new StringBuilder(String.valueOf(templateRootDirectory.getAbsolutePath()))).append(File.separator).append("loginTemplateDef.xml").toString());
                    // Only a regular file named loginTemplateDef.xml directly inside the folder is
                    // read.
                    if(portalTemplateDefFile.exists() && portalTemplateDefFile.isFile()) {
                        FileInputStream fis = null;
                        byte bytes[] = null;
                        Document doc = null;
                        boolean closeFailed = false;
                        try {
                            fis = new FileInputStream(portalTemplateDefFile);
                            // The buffer is sized from the file length and filled with one read
                            // call, then decoded as UTF-8.
                            bytes = new byte[(int)portalTemplateDefFile.length()];
                            fis.read(bytes);
                            doc = parseXml(new String(bytes, "UTF-8"));
                        }
                        catch(FileNotFoundException e) {
                            log.error(e.toString());
                            continue;
                        }
                        catch(IOException e) {
                            log.error(e.toString());
                            continue;
                        }
                        catch(DocumentException e) {
                            log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件解析失败，请检查文件格式！").toString(), e);
                            continue;
                        }
                        finally {
                            if(fis != null) {
                                try {
                                    fis.close();
                                }
                                catch(IOException e) {
                                    log.error(e.toString());
                                    closeFailed = true;
                                }
                            }
                        }
                        // A failure to close the file also skips the folder, even though parsing
                        // succeeded.
                        if(closeFailed)
                            continue;
                        Element rootElt = doc.getRootElement();
                        if(rootElt == null || !"loginTemplate".equals(rootElt.getName())) {
                            log.error("模板导入文件格式不对，loginTemplate节点不存在");
                            continue;
                        }
                        String name = rootElt.elementTextTrim("name");
                        if(name == null || name.length() == 0 || "null".equals(name)) {
                            log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中name节点为空！").toString());
                            continue;
                        }
                        if(name.replaceAll("[一-龥]", "a").length() > 85) {
                            log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中name不能超过85个字！").toString());
                            continue;
                        }
                        try {
                            // Duplicate checks against the database use -1 as the id, as in the
                            // zip import. A BusinessException from the check is logged and skips
                            // the folder.
                            if(checkDuplicateInDB("name", new Object[] {
                                name
                            }, Long.valueOf(-1L))) {
                                log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中name节点值在数据库中重复！").toString());
                                continue;
                            }
                        }
                        catch(BusinessException e1) {
                            log.error(e1);
                            continue;
                        }
                        String path = rootElt.elementTextTrim("path");
                        if(path == null || path.length() == 0 || "null".equals(path)) {
                            log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中path节点为空！").toString());
                            continue;
                        }
                        if(path.replaceAll("[^一-龥]", "").length() > 0) {
                            log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中path不能含有中文！").toString());
                            continue;
                        }
                        try {
                            if(checkDuplicateInDB("path", new Object[] {
                                path
                            }, Long.valueOf(-1L))) {
                                log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中path节点值在数据库中重复！").toString());
                                continue;
                            }
                        }
                        catch(BusinessException e) {
                            log.error(e);
                            continue;
                        }
                        String description = rootElt.elementTextTrim("description");
                        if(description != null && description.replaceAll("[一-龥]", "a").length() > 500) {
                            log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中description不能超过500个字！").toString());
                            continue;
                        }
                        String preset = rootElt.elementTextTrim("preset");
                        if(preset == null || preset.length() == 0 || "null".equals(preset)) {
                            log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中preset节点为空！").toString());
                            continue;
                        }
                        if(!"0".equals(preset) && !"1".equals(preset)) {
                            log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中preset节点值不为0或者1！").toString());
                            continue;
                        }
                        String sort = rootElt.elementTextTrim("sort");
                        if(sort == null || sort.length() == 0 || "null".equals(sort)) {
                            log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中sort节点为空！").toString());
                            continue;
                        }
                        try {
                            long sortL = Long.valueOf(sort).longValue();
                            if(sortL < -9999L || sortL > 9999L) {
                                log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中sort节点必须在-9999到9999之间！").toString());
                                continue;
                            }
                        }
                        catch(NumberFormatException nfe) {
                            log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中sort节点必须是整型！").toString());
                            continue;
                        }
                        // Unlike the zip import, no update user or thumbnail is set on scanned
                        // templates.
                        PortalLoginTemplate pt = new PortalLoginTemplate();
                        pt.setNewId();
                        pt.setName(name);
                        pt.setPath(path);
                        pt.setSort(Long.valueOf(sort));
                        pt.setDescription(description);
                        pt.setPreset(Integer.valueOf(preset));
                        pt.setUpdateTime(new Date());
                        pt.setCdefault(Integer.valueOf(0));
                        List<PortalHotspot> hotspotList = new ArrayList<PortalHotspot>();
                        Element hotspotsElt = rootElt.element("hotspots");
                        // Set when any hotspot fails validation. Inner breaks leave only the
                        // hotspot loop, so this flag is what skips the whole folder.
                        boolean checkHotSpotError = false;
                        if(hotspotsElt != null) {
                            List<Element> hotspotEltList = hotspotsElt.elements("hotspot");
                            if(hotspotEltList != null && hotspotEltList.size() > 0) {
                                Map<String, String> hotspotNameMap = new HashMap<String, String>(hotspotEltList.size());
                                Map<String, String> keyMap = new HashMap<String, String>(hotspotEltList.size());
                                for(Element hotspotElt : hotspotEltList) {
                                    String hotspotName = hotspotElt.elementTextTrim("hotspotName");
                                    if(hotspotName == null || hotspotName.length() == 0 || "null".equals(hotspotName)) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中hotspotName节点为空！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    if(hotspotName != null && hotspotName.replaceAll("[一-龥]", "a").length() > 40) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中hotspotName不能超过40个字！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    if(hotspotNameMap.containsKey(hotspotName)) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中，hotspotName有重复，hotspotName: ").append(hotspotName).toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    hotspotNameMap.put(hotspotName, hotspotName);
                                    String key = hotspotElt.elementTextTrim("key");
                                    if(key == null || key.length() == 0 || "null".equals(key)) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中key节点为空！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    if(keyMap.containsKey(key)) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中，key有重复，key: ").append(key).toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    keyMap.put(key, key);
                                    String value = hotspotElt.elementTextTrim("value");
                                    if(value == null || value.trim().length() == 0 || "null".equals(value)) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中value节点为空！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    if(value != null && value.replaceAll("[一-龥]", "a").length() > 500) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中value不能超过500个字！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    String type = hotspotElt.elementTextTrim("type");
                                    if(type == null || type.length() == 0 || "null".equals(type)) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中type节点为空！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    if(!"0".equals(type) && !"1".equals(type) && !"2".equals(type)) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中type节点值不为0或1或2！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    if("1".equals(type)) {
                                        // For type "1", the value is a path relative to main/login
                                        // under the application folder, and that file must exist.
                                        String imgPath = (new StringBuilder(String.valueOf(SystemEnvironment.getApplicationFolder()))).append("/main/login/").append(value).toString();
                                        File tempFile = new File(imgPath);
                                        if(!tempFile.exists()) {
                                            log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中").append(value).append("文件不存在！").toString());
                                            checkHotSpotError = true;
                                            break;
                                        }
                                        try {
                                            // The image is stored through fileManager, and the
                                            // value becomes a fileUpload.do URL with the new file
                                            // id. Example: id 42 gives
                                            // "fileUpload.do?method=showRTE&type=image&fileId=42".
                                            // If saving fails, the error is logged and the
                                            // relative path is kept as the value.
                                            V3XFile v3xFile = fileManager.save(tempFile, ApplicationCategoryEnum.organization, (new StringBuilder(String.valueOf(UUIDLong.longUUID()))).toString(), new Date(), Boolean.valueOf(true));
                                            value = (new StringBuilder("fileUpload.do?method=showRTE&type=image&fileId=")).append(v3xFile.getId()).toString();
                                        }
                                        catch(BusinessException e) {
                                            log.error("扫描登录页模版，保存图片出错：", e);
                                        }
                                    }
                                    String tiling = hotspotElt.elementTextTrim("tiling");
                                    if(tiling == null || tiling.length() == 0 || "null".equals(tiling)) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中tiling节点为空！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    if(!"0".equals(tiling) && !"1".equals(tiling)) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中tiling节点值不为0或1！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    if(!"1".equals(type) && "1".equals(tiling)) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中type不为1时，tiling必须为0！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    String display = hotspotElt.elementTextTrim("display");
                                    if(display == null || display.length() == 0 || "null".equals(display)) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中display节点为空！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    if(!"0".equals(display) && !"1".equals(display)) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中display节点值不为0或1！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    String hotSpotDescription = hotspotElt.elementTextTrim("description");
                                    if(hotSpotDescription != null && hotSpotDescription.replaceAll("[一-龥]", "a").length() > 200) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中hotSpotDescription不能超过200个字！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    String entityLevel = hotspotElt.elementTextTrim("entityLevel");
                                    String hotSpotSort = hotspotElt.elementTextTrim("sort");
                                    if(hotSpotSort == null || hotSpotSort.length() == 0 || "null".equals(hotSpotSort)) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件热点配置中sort节点为空！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    try {
                                        long sortL = Long.valueOf(hotSpotSort).longValue();
                                        if(sortL < -9999L || sortL > 9999L) {
                                            log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件热点配置中sort节点必须在-9999到9999之间！").toString());
                                            checkHotSpotError = true;
                                            break;
                                        }
                                    }
                                    catch(NumberFormatException nfe) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件热点配置中sort节点必须是整型！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    String readonly = hotspotElt.elementTextTrim("readonly");
                                    if(readonly == null || readonly.length() == 0 || "null".equals(readonly)) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中readonly节点为空！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    if(!"0".equals(readonly) && !"1".equals(readonly)) {
                                        log.error((new StringBuilder("在")).append(templateRootDirectory.getName()).append("路径下的模板定义文件中readonly节点值不为0或1！").toString());
                                        checkHotSpotError = true;
                                        break;
                                    }
                                    PortalHotspot hotspot = new PortalHotspot();
                                    hotspot.setNewId();
                                    hotspot.setName(hotspotName);
                                    hotspot.setTemplateid(pt.getId());
                                    hotspot.setType(Integer.valueOf(type));
                                    hotspot.setModule(Integer.valueOf(0));
                                    hotspot.setHotspotkey(key);
                                    hotspot.setHotspotvalue(value);
                                    hotspot.setTiling(Integer.valueOf(tiling));
                                    hotspot.setDescription(hotSpotDescription);
                                    hotspot.setEntityId(Long.valueOf(0L));
                                    hotspot.setDisplay(Integer.valueOf(display));
                                    hotspot.setEntityLevel(entityLevel);
                                    hotspot.setExt1(hotSpotSort);
                                    hotspot.setExt2(readonly);
                                    hotspot.setExt4("0");
                                    hotspotList.add(hotspot);
                                }
                                // This continue belongs to the folder loop, because the hotspot
                                // loop has already ended. A template with any invalid hotspot is
                                // therefore neither saved nor has its definition deleted.
                                if(checkHotSpotError)
                                    continue;

                            }
                        }
                        // The template, its hotspots and the deletion of its definition file
                        // happen together only after every check has passed.
                        DBAgent.save(pt);
                        DBAgent.saveAll(hotspotList);
                        portalTemplateDefFile.delete();
                    }
                }
            }

        }
    }

    
    /**
     * Resolves the login template for display. The group's own login-template setting is used
     * first, then the system setting keyed by 0.
     */
    @Override
    public PortalLoginTemplate getLoginTemplate() {
        long templateId = 0;       
        
        PortalTemplateSetting setting = portalTemplateSettingManager.selectSetting(0, "system", OrgConstants.GROUPID, OrgConstants.GROUPID);//默认用集团自己的模版
        if(setting != null) {
            templateId = setting.getTemplateId();
        } else {
        	// 否则使用系统默认
        	setting = portalTemplateSettingManager.selectSetting(0, "system", 0L, 0L);
        	if(setting != null) {
        		templateId = setting.getTemplateId();
        	}
        }
        // With no setting, templateId stays 0. When the lookup returns null, the first template
        // from the DAO is used.
        PortalLoginTemplate loginTemplate = loginTemplateDao.getPortalLoginTemplate(templateId);
        if(loginTemplate == null)
            loginTemplate = loginTemplateDao.getFirstTemplate();
        return loginTemplate;
    }


    /**
     * Replaces a scope's default login template. deleteSetting is called with template type 0 and
     * the same entity and account ids before the new setting row is saved.
     */
    @Override
    @CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.GroupAdmin, OrgConstants.Role_NAME.AccountAdministrator})
    public void updateTemplateDefault(long templateId, String entityType, long entityId, long accountId) throws BusinessException {
        PortalTemplateSetting templateSetting = new PortalTemplateSetting();
        templateSetting.setEntityId(entityId);
        templateSetting.setEntityType(entityType);
        templateSetting.setNewId();
        templateSetting.setTemplateId(templateId);
        // Type 0 is the type that getLoginTemplate queries, so this setting is what it finds.
        templateSetting.setTemplateType(Integer.valueOf(0));//templateType为0，表示是登录页模版
        templateSetting.setCurrentAccountid(Long.valueOf(accountId));
        portalTemplateSettingManager.deleteSetting(0, entityId, accountId);
        DBAgent.save(templateSetting);
    }

    /**
     * Loads the stored upload by id and imports it. Failures are rethrown with the prefix "导入失败："
     * (import failed) and only the original message.
     */
    @Override
    public void transUploadLoginTemplate(long fileId) throws BusinessException {
        File uploadedFile = fileManager.getFile(Long.valueOf(fileId), new Date());
        try {
            transProcessUploadedFile(uploadedFile);
        } catch (BusinessException e) {
            throw new BusinessException("导入失败：" + e.getMessage());
        }
    }

    /**
     * The scope is chosen from the current user exactly as in transSaveTemplate. The template's
     * hotspots for that scope are then removed through deleteBy.
     */
    @Override
    public void transReSetToDefault(long templateId, long entityId) throws BusinessException {
    	User user = AppContext.getCurrentUser();
        boolean isGroupVer = ((Boolean) SysFlag.sys_isGroupVer.getFlag()).booleanValue();
        long currentAccountId = user.getLoginAccount();
        if(user.isGroupAdmin() || !isGroupVer && user.isAdministrator()) {
        	currentAccountId = OrgConstants.GROUPID;
        }
        portalHotSpotManager.deleteBy(templateId, currentAccountId, currentAccountId);    	
    }
    
  //公告跟随系统
    public void followSystemNote(Long templateid, String note) {
    	// Bulk update of the note value on every row of this template whose ext4 is not "0", which
    	// means all scope-owned copies; the template-level rows created at import keep their
    	// value.
    	String hql = "update from PortalHotspot set hotspotvalue = :hotspotvalue "
    			   + "where templateid = :templateid and hotspotkey = 'note' and ext4 != '0'";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hotspotvalue", note);
		params.put("templateid", templateid);
		DBAgent.bulkUpdate(hql, params);
    }
    
  //功能推荐跟随系统
    public void followSystemFeature(Long templateid, String display) {
    	// Same bulk update for the newfeature key. The display argument is the "show" or "hide"
    	// text chosen by transSaveTemplate.
    	String hql = "update from PortalHotspot set hotspotvalue = :hotspotvalue "
    			   + "where templateid = :templateid and hotspotkey = 'newfeature' and ext4 != '0'";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("hotspotvalue", display);
		params.put("templateid", templateid);
		DBAgent.bulkUpdate(hql, params);
    }

}
