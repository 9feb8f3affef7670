/*
 * Manages portal templates and the per-skin hotspot settings attached to them. It imports
 * templates from an uploaded zip archive or from folders already under the template root, exports
 * them back to zip, deletes them, and reads or writes which template, skin and hotspot values
 * apply to the current user. Most methods first map the current user to a scope (group, where
 * entity and account are both GROUPID; account, where both are the login account; or member) and
 * then work on PortalTemplateSetting, PortalSkinChoice, PortalHotspot and the two control tables
 * for that scope. Upload import parses the definitions, then extracts the files, then saves the
 * templates, in that order. Admin switches that turn a permission off also delete or override the
 * narrower scopes' own records, and browser-facing results are returned as JSON strings.
 */
package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.hotspot.manager.PortalHotSpotManager;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.po.PortalTemplateSetting;
import com.rentedex.ctp.portal.portaltemplate.dao.PortalTemplateDao;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import com.rentedex.ctp.portal.po.PortalHotspot;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Date;
import java.util.Iterator;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;
import com.rentedex.ctp.util.Strings;
import java.io.FileInputStream;
import org.apache.tools.zip.ZipOutputStream;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.portal.po.PortalSkinChoice;
import com.rentedex.ctp.util.JDBCAgent;
import java.sql.SQLException;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.portal.po.PortalHotSpotControl;
import com.rentedex.ctp.util.DateUtil;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;
import org.apache.commons.beanutils.BeanUtils;
import com.rentedex.ctp.portal.po.PortalTemplateChoiceControl;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.util.json.JSONUtil;
import java.util.Collection;
import org.apache.commons.collections.CollectionUtils;

public class PortalTemplateManagerImpl implements PortalTemplateManager {
	
	/**
	 * Shared logger; the folder scan reports every rejected template here instead of throwing.
	 */
	private static final Log log = LogFactory.getLog(PortalTemplateManagerImpl.class);
	
	/**
	 * Template root, ending in a separator. Each template lives in the subfolder named by the
	 * first segment of its stored path, so a path of "blue/index.jsp" means the folder
	 * ApplicationRoot/main/frames/blue.
	 */
	private static final String Template_Parent_Path = AppContext.getSystemProperty("ApplicationRoot")+File.separator+"main"+File.separator+"frames"+File.separator;
	/**
	 * Definition file name expected directly inside each template folder. Upload extraction skips
	 * it, and the folder scan deletes it once its template is saved.
	 */
	private static final String TemplateDef_FileName = "portalTemplateDef.xml";
	
	/**
	 * Used only for the paged template listing and the preset-template list.
	 */
	private PortalTemplateDao portalTemplateDao;
	
	/**
	 * Used only by the delete path, to drop the template's access rows before the template row
	 * goes.
	 */
	private PortalTemplateAclManager portalTemplateAclManager;
	
	/**
	 * Resolves and selects PortalTemplateSetting rows, which record the template chosen for an
	 * entity within an account.
	 */
	private PortalTemplateSettingManager portalTemplateSettingManager;

	/**
	 * Looks up a scope's own skin choice or the effective choice it inherits.
	 */
	private PortalSkinChoiceManager portalSkinChoiceManager;
	
	/**
	 * Reads and deletes hotspot rows for a template, a skin style and an entity within an account.
	 */
	private PortalHotSpotManager portalHotSpotManager;

	/**
	 * Loads uploaded files by ID and stores default-skin images as new files when hotspots are
	 * saved.
	 */
	private FileManager fileManager;
	
	/**
	 * Supplies account administrators, member lists and the administrator check.
	 */
	private OrgManager orgManager;
	
	/**
	 * Sends the system message that tells users the default skin changed.
	 */
	private UserMessageManager userMessageManager;
	
	/**
	 * All collaborators are injected through these setters; no method here checks them for null
	 * before use.
	 */
	public void setUserMessageManager(UserMessageManager userMessageManager) {
		this.userMessageManager = userMessageManager;
	}
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	public void setPortalTemplateDao(PortalTemplateDao portalTemplateDao) {
		this.portalTemplateDao = portalTemplateDao;
	}
	public void setPortalTemplateAclManager(
			PortalTemplateAclManager portalTemplateAclManager) {
		this.portalTemplateAclManager = portalTemplateAclManager;
	}
	public void setPortalHotSpotManager(
			PortalHotSpotManager portalHotSpotManager) {
		this.portalHotSpotManager = portalHotSpotManager;
	}
	
	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}
	public void setPortalTemplateSettingManager(
			PortalTemplateSettingManager portalTemplateSettingManager) {
		this.portalTemplateSettingManager = portalTemplateSettingManager;
	}
	public void setPortalSkinChoiceManager(
			PortalSkinChoiceManager portalSkinChoiceManager) {
		this.portalSkinChoiceManager = portalSkinChoiceManager;
	}
	/**
	 * Lifecycle hook with an empty body; no setup is needed beyond the injected collaborators.
	 */
	public void init() {
	}

	/**
	 * Pages template rows through the DAO and adds an "sdefault" flag to each row, set to 1 for
	 * the template chosen by the setting for the given entity and 0 otherwise.
	 */
	@Override
	@AjaxAccess
	public FlipInfo selectPortalTemplate(FlipInfo fi, Map params)
			throws BusinessException {
		fi=portalTemplateDao.selectPortalTemplate(fi, params);
		
		List<Map> portalTemplates = fi.getData();

		
		String s = (String) params.get("entityLevel");
		// The entityId parameter must be a numeric string; a missing value makes Long.valueOf
		// throw NumberFormatException.
		Long entityId = Long.valueOf((String) params.get("entityId"));
		// currentAccountId may arrive as a Long or as a String from the request; any other
		// non-null type goes through the String cast and fails there.
		Object caId = params.get("currentAccountId");
		Long currentAccountId =null;
		if(caId!=null && !(caId instanceof Long)){
			currentAccountId =Long.valueOf((String) params.get("currentAccountId"));
		}else if(caId!=null && caId instanceof Long){
			currentAccountId =(Long)caId;
		}
		
		// When the caller sends no account, the login account of the current session is used for
		// the setting lookup below.
		if(currentAccountId==null){
			long currentUserId= AppContext.currentUserId(); 
			currentAccountId =AppContext.currentAccountId(); 
			if(currentUserId==OrgConstants.SUPER_ADMIN_ID){//如果是超级管理员 ，则拿集团的
				currentUserId=OrgConstants.GROUPID; 
			}else if(currentUserId==OrgConstants.GROUP_ADMIN_ID){//具有所有集团管理员权限的人，则拿集团的
				currentUserId=OrgConstants.GROUPID; 
			}else if(orgManager.isAdministratorById(currentUserId, currentAccountId)){//如果是单位管理员 ，则拿单位的
				currentUserId=currentAccountId ;
			}
		}
		
		// The setting is expected to exist; its templateId is compared with every row on the page.
		PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(entityId, currentAccountId);

		// Example: a setting with templateId 5 and page rows with ids 5 and 7 give sdefault 1 and
		// 0. Row ids are read as Long, so the DAO rows must hold Long values under "id".
		for (Map portalTemplate : portalTemplates) {

			Long portalTemplateId = (Long) portalTemplate.get("id");

			if (portalTemplateId.longValue() == setting.getTemplateId().longValue()) {
				portalTemplate.put("sdefault", 1);
			} else {
				portalTemplate.put("sdefault", 0);
			}
			
		}
		return fi;
	}
	/**
	 * Deletes templates by ID together with their ACL rows, hotspot rows and template folders. Any
	 * missing or preset template aborts the call with a BusinessException.
	 */
	@Override
	@AjaxAccess
	public void deletePortalTemplateByIds(List<String> templateIds) throws BusinessException {
		//1、判空操作
		List<PortalTemplate> templateToBeDeleteList = new ArrayList<PortalTemplate>();
		List<String> directories = new ArrayList<String>();
		for (String templateId : templateIds) {
			// IDs are parsed with Long.valueOf, so a non-numeric ID throws NumberFormatException
			// before anything is checked.
			PortalTemplate pt = DBAgent.get(PortalTemplate.class, Long.valueOf(templateId));
			if(pt == null) {
				throw new BusinessException("模板不存在，id:"+templateId);
			}
			//2、判定是否是预制模板，如果是则不能删除
			if(pt.getPreset() == 1) {
				throw new BusinessException("预制模板不能删除！模板名称："+pt.getName());
			}
			templateToBeDeleteList.add(pt);
			
			String path = pt.getPath();
			if(path != null && path.trim().length()>0) {
				// Keeps only the first path segment, which names the template folder:
				// "blue/index.jsp" becomes "blue".
				path = path.substring(0, path.indexOf("/"));
			}
			//模板目录必须位于模板根目录之内
			try {
				File templateDirectory = new File(Template_Parent_Path + path);
				File rootDirectory = new File(Template_Parent_Path);
				// The folder must resolve strictly inside the root. "../other" resolves outside
				// and is rejected, and an empty path gives the root itself, which does not start
				// with root plus separator and is rejected too.
				if (!templateDirectory.getCanonicalPath().startsWith(rootDirectory.getCanonicalPath() + File.separator)) {
					throw new BusinessException("模板路径非法，path："+pt.getPath());
				}
			} catch (IOException e) {
				throw new BusinessException(e);
			}
			//3、删除关联的权限和热点信息
			//删除模板权限信息，这需要同时删除portalTemplate一起删除
			portalTemplateAclManager.deleteAclByTemplateId(pt.getId());
			//删除热点信息，这需要同时删除portalTemplate一起删除
			portalHotSpotManager.deleteByTemplateId(pt.getId());
			directories.add(Template_Parent_Path + path);
		}
		// Template rows are deleted in one batch after the loop. Folders are removed afterwards,
		// and an IOException on one folder stops the folders after it from being removed.
		DBAgent.deleteAll(templateToBeDeleteList);
		for (String directory : directories) {
			try {
				FileUtils.deleteDirectory(new File(directory));
			} catch (IOException e) {
				throw new BusinessException(e);
			}	
		}
		
		
	}
	
	/**
	 * Imports every template in an uploaded zip archive. Each top-level folder of the archive
	 * holds one template and its definition file.
	 */
	@Override
	@AjaxAccess
	public void transProcessUploadedFile(File uploadedFile) throws BusinessException {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(uploadedFile);
			// Definitions are parsed and checked, and their hotspots saved, before any file is
			// written. Extraction then checks each first page and records each thumbnail.
			List<PortalTemplate> portalTemplates = releaseTemplateDefinitionFile(zipFile);
			
			releaseTemplateDirectory(zipFile,portalTemplates);
			
			//将模板信息写入数据库中
			DBAgent.saveAll(portalTemplates);
			
			
		} catch (IOException e) {
			throw new BusinessException(e);
		} finally {
			// When the ZipFile constructor fails, zipFile stays null and this finally block raises
			// the standard-zip message, which replaces the IOException from the constructor.
			try {
				if(zipFile != null) {
					zipFile.close();
				}else{
					throw new BusinessException("压缩包必须用标准zip格式！");
				}
			} catch (IOException e) {
				throw new BusinessException(e);
			}
		}
	}
	
	/**
	 * Writes the archive's files under the template root after checking that each template's first
	 * page exists, and sets each template's thumbnail from the archive.
	 */
	private void releaseTemplateDirectory(ZipFile zipFile, List<PortalTemplate> portalTemplates) throws BusinessException {
		//先确定模板输出根目录,没有就创建
		File rootDirectory = new File(Template_Parent_Path);
		// The root folder is created on first import if it does not exist yet.
		if (!rootDirectory.exists()) {
			rootDirectory.mkdirs();
		}
		//构建模板写入列表,将模板定义文件排除在写入之外（模板定义文件生出后不需要保存）
		List<ZipEntry> zipEntrys = new ArrayList<ZipEntry>();
		Enumeration e = zipFile.getEntries();
		while (e.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) e.nextElement();
			String entryName = entry.getName();
			// Skips only definition files directly inside a top-level folder:
			// "blue/portalTemplateDef.xml" is skipped, while "blue/sub/portalTemplateDef.xml" is
			// kept and extracted.
			if (entryName.matches("[^/]*/" + TemplateDef_FileName)) {
				continue;
			}
			zipEntrys.add(entry);
		}
		//校验每个模板的首页文件在压缩包中存在，并记录封面图
		for(PortalTemplate pt : portalTemplates) {
			boolean hasFirstPage = false;
			String path = pt.getPath();//参考首页和封面的路径都是相对路径
			String templateRootPath = path.substring(0, path.indexOf("/"));
			String thumbnail = null;
			for(ZipEntry zipEntry : zipEntrys) {
				String entryName = zipEntry.getName();
				// Any entry starting with "<folder>/thumbnail." counts, such as
				// "blue/thumbnail.png". When several match, the last one in archive order wins;
				// when none match, the thumbnail stays null.
				if(entryName.startsWith(templateRootPath + "/thumbnail.")) {
					thumbnail = entryName;
				}
				// The stored path is normalized before it is compared: doubled backslashes become
				// one, then each backslash becomes a slash, so "blue\\index.jsp" matches the entry
				// "blue/index.jsp".
				if((path.replace("\\\\","\\").replace("\\", "/")).equals(entryName)) {
					hasFirstPage = true;
				}
			}
			if(!hasFirstPage) {
				throw new BusinessException("模板首文件路径在压缩包中找不到，path："+path);
			}
			pt.setThumbnail(thumbnail);
		}
		//将模板从压缩包里释放出来，如果相应路径上已经存在则覆盖。
		for(ZipEntry zipEntry : zipEntrys) {
			String entryName = zipEntry.getName();
			String templateRootPath = Template_Parent_Path + entryName;
			File file = new File(templateRootPath);
			//不允许压缩包中的条目写到模板根目录之外
			try {
				// Each entry must resolve strictly inside the root, so a name such as
				// "../../x.jsp" stops the import with an error naming the entry.
				if (!file.getCanonicalPath().startsWith(rootDirectory.getCanonicalPath() + File.separator)) {
					throw new BusinessException("压缩包中的文件路径非法，path："+entryName);
				}
			} catch (IOException e1) {
				throw new BusinessException(e1);
			}
			// Directory entries, and entries whose name has no slash, are created as folders
			// rather than written as files.
			if (!entryName.contains("/") || zipEntry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			try {
				// Parent folders are created first because an archive may list a file before its
				// folder entry, or leave folder entries out entirely.
				file.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(zipEntry);
				OutputStream out = null;
				try {
					out = new FileOutputStream(file);
					IOUtils.copy(in, out);
				} finally {
					IOUtils.closeQuietly(in);
					IOUtils.closeQuietly(out);
				}
			} catch (ZipException e1) {
				// The partly written file is removed on failure, but files extracted before it
				// remain on disk.
				file.delete();
				throw new BusinessException(e1);
			} catch (IOException e1) {
				file.delete();
				throw new BusinessException(e1);
			}
		}
		
	}
	/**
	 * 检测数据库表中某字段中有没有重复的值
	 * @param fieldName
	 * @param valueArray
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	private boolean checkDuplicateInDB(String fieldName,Object[] valueArray,Long id) throws BusinessException {
		// A null or empty value array is rejected with an exception instead of returning false.
		if(valueArray == null || valueArray.length == 0) {
			throw new BusinessException("valueList为空！");
		}else {
			List valueList = new ArrayList();
			for(int i = 0; i < valueArray.length; i++) {
				valueList.add(valueArray[i]);
			}
			// fieldName is spliced into the query text while the values and the excluded id are
			// bound as parameters, so callers pass only the literal property names "name" and
			// "path". The importers pass -1 as the id to exclude.
			StringBuffer sql = new StringBuffer();
			sql.append("select count(id) from PortalTemplate where ");
			sql.append(fieldName).append(" in (:valueList) and id != :id ");
			Map params = new HashMap();
			params.put("valueList", valueList);
			params.put("id",id);
			List list = DBAgent.find(sql.toString(), params );
			// The count query returns a single Long row; any count above zero means at least one
			// other row already holds one of the values.
			Long count = (Long)list.get(0);
			if(count > 0) {
				return true;
			}else {
				return false;
			}
		}
	}




	/**
	 * Parses and checks every definition file in the archive, builds one PortalTemplate per file,
	 * and saves the hotspots declared in the files. The templates themselves are returned unsaved
	 * for the caller to store.
	 */
	private List<PortalTemplate> releaseTemplateDefinitionFile(ZipFile zipFile) throws BusinessException {
		List<PortalTemplate> portalTemplates = new ArrayList<PortalTemplate>();
		List<PortalHotspot> hotspotList = new ArrayList<PortalHotspot>();



		@SuppressWarnings("unchecked")
		Enumeration<ZipEntry> e = zipFile.getEntries();

		List<ZipEntry> directoryList = new ArrayList<ZipEntry>();
		List<ZipEntry> defFileEntryList = new ArrayList<ZipEntry>();
		// Sorts the entries into definition files directly under a top-level folder and top-level
		// folder entries such as "blue/"; all other entries are ignored here.
		while(e.hasMoreElements()){
			ZipEntry entry = e.nextElement();

			if(!entry.isDirectory() && entry.getName().matches("[^/]*/portalTemplateDef.xml")){
				defFileEntryList.add(entry);
			}else if(entry.isDirectory() && entry.getName().matches("[^/]+/")){
				directoryList.add(entry);
			}
		}

		if(defFileEntryList == null || defFileEntryList.size() == 0){
			throw new BusinessException("portalTemplateDef.xml文件不存在！");
		}

		int size = defFileEntryList.size();
		// Example: an archive with folder entries for three templates but only two definition
		// files is rejected. An archive with no folder entries counts zero folders and passes this
		// check.
		if(size < directoryList.size()){
			throw new BusinessException("模板根目录下缺少portalTemplateDef.xml文件！");
		}

		//校验模板是否已导入过模板
		for(ZipEntry entry : directoryList){
			File file = new File(Template_Parent_Path + entry.getName());
			if(file.isDirectory() && file.exists()){
				throw new BusinessException("模板已经导入过，不能重复导入！模板文件根目录：" + entry.getName());
			}
		}

		String rootDirectoryName;
		Map<String, String> nameMap = new HashMap<String, String>(size);
		Map<String, String> pathMap = new HashMap<String, String>(size);
		for(int i = 0; i < size; i++){
			ZipEntry defFileEntry = defFileEntryList.get(i);
			// The folder name is used only to make the error messages point at the right template.
			rootDirectoryName = defFileEntry.getName().substring(0, defFileEntry.getName().indexOf("/"));
			//开始解析xml文件
			Document doc = null;

			InputStream is = null;
			try {
				is = zipFile.getInputStream(defFileEntry);

				// The file is read as UTF-8 and its lines are joined with no separator before
				// parsing, so line breaks inside element text are dropped.
				InputStreamReader ireader = new InputStreamReader(is, "UTF-8");
				BufferedReader br = new BufferedReader(ireader);
				StringBuilder sb = new StringBuilder();
				String str = null;
				while((str = br.readLine()) != null){
					sb.append(str);
				}

				// 不解析外部实体
				SAXReader reader = new SAXReader();
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				doc = reader.read(new StringReader(sb.toString()));
			} catch(FileNotFoundException fe){
				throw new BusinessException(fe);
			} catch (IOException ie) {
				throw new BusinessException(ie);
			} catch (SAXException se) {
				throw new BusinessException(se);
			} catch(DocumentException de){
				// Any parse error becomes a message naming the folder, so the caller sees which
				// definition file is malformed.
				de.printStackTrace();
				//解析失败，有可能需要该文件内容（文件格式）
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件解析失败，请检查文件格式！");
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e1) {
						throw new BusinessException(e1);
					}
				}
			}

			Element rootElt = doc.getRootElement();
			// The document root must be a portalTemplate element; anything else rejects the
			// archive.
			if(rootElt == null || !rootElt.getName().equals("portalTemplate")){
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件格式不对，portalTemplate节点不存在");
			}

			// elementTextTrim returns null for a missing child. Each required field treats null,
			// empty and the literal text "null" as missing, and the exporter writes "null" for
			// null values.
			String name = rootElt.elementTextTrim("name");
			if(name == null || name.length() == 0 || name.equals("null")){
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中name节点为空！");
			}else if(name.replaceAll("[一-龥]", "a").length() > 85){
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中name不能超过85个字！");
			}

			// nameMap catches the same name in two definition files of one archive; the database
			// check that follows catches names already stored.
			if (nameMap.containsKey(name)) {
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中，name有重复，name: " + name);
			}
			nameMap.put(name, name);
			//与数据库中是否重复
			if (this.checkDuplicateInDB("name", new Object[]{name}, -1l)) {
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中name节点值在数据库中重复！");
			}

			String path = rootElt.elementTextTrim("path");
			if(path == null || path.length() == 0 || path.equals("null")){
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中path节点为空！");
			}else if(path.replaceAll("[^一-龥]", "").length() > 0){
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中path不能含有中文！");
			}

			if (pathMap.containsKey(path)) {
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中，path有重复，path: " + path);
			}
			pathMap.put(path, path);
			//与数据库中是否重复
			if (this.checkDuplicateInDB("path", new Object[]{path}, -1l)) {
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中path节点值在数据库中重复！");
			}

			// Description is optional; a present description is capped at 500 characters.
			String description = rootElt.elementTextTrim("description");//可为null
			if(description != null){
				if(description.replaceAll("[一-龥]", "a").length() > 500){
					throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中description不能超过500个字！");
				}
			}

			// preset must be exactly "0" or "1" after trimming.
			String preset = rootElt.elementTextTrim("preset");
			if(preset == null || preset.length() == 0 || preset.equals("null")){
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中preset节点为空！");
			}else if(!(preset.equals("0") || preset.equals("1"))){
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中preset节点值不为0或者1！");
			}

			String sort = rootElt.elementTextTrim("sort");
			if(sort == null || sort.length() == 0 || sort.equals("null")){
				throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中sort节点为空！");
			}else{
				// sort must parse as a long within -9999 to 9999. For example, "10000" fails the
				// range check and "abc" fails parsing; the range exception is not caught by the
				// NumberFormatException handler, so it reaches the caller unchanged.
				try {
					long sortL = Long.valueOf(sort);
					if(sortL < -9999 || sortL > 9999){
						throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中sort节点必须在-9999到9999之间！");
					}
				} catch (NumberFormatException e1) {
					throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中sort节点必须是整型！");
				}
			}

			// setNewId assigns the ID before anything is saved, so the hotspots built below can
			// point at this template. Imported templates start as not default and record the
			// importing user.
			PortalTemplate pt = new PortalTemplate();
			pt.setNewId();
			pt.setName(name);
			pt.setPath(path);
			pt.setSort(Long.valueOf(sort));
			pt.setDescription(description);
			pt.setPreset(Integer.valueOf(preset));
			pt.setUpdateTime(new Date());
			pt.setUpdateUser(AppContext.currentUserId());
			pt.setCdefault(0);

			portalTemplates.add(pt);

			// Hotspots are optional. Hotspot names and keys must be unique within one template,
			// because both maps are rebuilt for each definition file.
			Element hotspotsElt = rootElt.element("hotspots");
			if(hotspotsElt != null){
				List<Element> hotspotEltList = hotspotsElt.elements("hotspot");
				if(hotspotEltList != null && hotspotEltList.size() > 0){
					Map<String, String> hotspotNameMap = new HashMap<String, String>(hotspotEltList.size());
					Map<String, String> keyMap = new HashMap<String, String>(hotspotEltList.size());
					for(Element hotspotElt : hotspotEltList){
						String hotspotName = hotspotElt.elementTextTrim("hotspotName");
						if(hotspotName == null || hotspotName.length() == 0 || hotspotName.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中hotspotName节点为空！");
						}else if(hotspotName.replaceAll("[一-龥]", "a").length() > 40){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中hotspotName不能超过40个字！");
						}

						if (hotspotNameMap.containsKey(hotspotName)) {
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中，hotspotName有重复，hotspotName: " + hotspotName);
						}
						hotspotNameMap.put(hotspotName, hotspotName);
						String key = hotspotElt.elementTextTrim("key");
						if(key == null || key.length() == 0 || key.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中key节点为空！");
						}

						if (keyMap.containsKey(key)) {
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中，key有重复，key: " + key);
						}
						keyMap.put(key, key);
						String value = hotspotElt.elementTextTrim("value");
						// The value is checked after an extra trim and capped at 500 characters.
						if(value == null || value.trim().length() == 0 || value.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中value节点为空！");
						}else if(value.replaceAll("[一-龥]", "a").length() > 500){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中value不能超过500个字！");
						}

						String type = hotspotElt.elementTextTrim("type");
						if(type == null || type.length() == 0 || type.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中type节点为空！");
						}else if(!(type.equals("0") || type.equals("1") || type.equals("2"))){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中type节点值不为0或1或2！");
						}else if(type.equals("1")){
							//判断文件是否存在
							if(zipFile.getEntry(value) == null){
								throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中" + value + "文件不存在！");
							}
						}

						String tiling = hotspotElt.elementTextTrim("tiling");
						if(tiling == null || tiling.length() == 0 || tiling.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中tiling节点为空！");
						}else if(!(tiling.equals("0") || tiling.equals("1"))){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中tiling节点值不为0或1！");
						}else if(!type.equals("1") && tiling.equals("1")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中type不为1时，tiling节点值必须为0！");
						}

						String display = hotspotElt.elementTextTrim("display");
						if(display == null || display.length() == 0 || display.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中display节点为空！");
						}

						String showdisplay = hotspotElt.elementTextTrim("showdisplay");
						if(showdisplay == null || showdisplay.length() == 0 || showdisplay.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中showdisplay节点为空！");
						}

						// display and showdisplay are range-checked only after both have passed
						// the presence checks.
						if(!(display.equals("0") || display.equals("1"))){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中display节点值不为0或1！");
						}else if(!(showdisplay.equals("0") || showdisplay.equals("1"))){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中showdisplay节点值不为0或1！");
						}


						String hotSpotDescription = hotspotElt.elementTextTrim("description");
						if(hotSpotDescription != null && hotSpotDescription.replaceAll("[一-龥]", "a").length() > 200){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中hotSpotDescription不能超过200个字！");
						}

						// entityLevel is copied as-is with no check and may be null.
						String entityLevel = hotspotElt.elementTextTrim("entityLevel");
						String hotSpotSort = hotspotElt.elementTextTrim("sort");
						if(hotSpotSort == null || hotSpotSort.length() == 0 || hotSpotSort.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件热点配置中sort节点为空！");
						}else{
							try {
								long sortL = Long.valueOf(hotSpotSort);
								if(sortL < -9999 || sortL > 9999){
									throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件热点配置中sort节点必须在-9999到9999之间！");
								}
							} catch (NumberFormatException e1) {
								throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件热点配置中sort节点必须是整型！");
							}
						}

						String readonly = hotspotElt.elementTextTrim("readonly");
						if(readonly == null || readonly.length() == 0 || readonly.equals("null")){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中readonly节点为空！");
						}else if(!(readonly.equals("0") || readonly.equals("1"))){
							throw new BusinessException("在" + rootDirectoryName + "路径下的模板定义文件中readonly节点值不为0或1！");
						}


						// Imported hotspots are template defaults: module 1, entityId 0 and ext4
						// "0". ext1 holds the sort value, ext2 readonly and ext3 showdisplay, the
						// same mapping the exporter reads back.
						PortalHotspot hotspot = new PortalHotspot();
						hotspot.setNewId();
						hotspot.setName(hotspotName);
						hotspot.setTemplateid(pt.getId());
						hotspot.setType(Integer.valueOf(type));
						hotspot.setModule(1);
						hotspot.setHotspotkey(key);
						hotspot.setHotspotvalue(value);
						hotspot.setTiling(Integer.valueOf(tiling));
						hotspot.setDescription(hotSpotDescription);
						hotspot.setEntityId(0L);
						hotspot.setDisplay(Integer.valueOf(display));
						hotspot.setEntityLevel(entityLevel);
						hotspot.setExt1(hotSpotSort);
						hotspot.setExt2(readonly);
						hotspot.setExt3(showdisplay);
						hotspot.setExt4("0");

						hotspotList.add(hotspot);
					}
				}
			}
		}

		// Hotspots for all templates are saved here, before extraction runs and before the caller
		// saves the templates they reference.
		DBAgent.saveAll(hotspotList);
		return portalTemplates;
	}

    /**
     * Writes one zip archive holding, for each template ID, a generated definition file and the
     * template's whole folder, in a layout the upload import accepts.
     */
    @Override
    @AjaxAccess
    public void transExportTemplate(File outFile,List<Long> portalTemplateIds) throws BusinessException {
        ZipOutputStream zos = null;
        try {
            // Entry names are encoded as UTF-8.
            zos = new ZipOutputStream(new FileOutputStream(outFile));
            zos.setEncoding("utf-8");
            for(Iterator<Long> it = portalTemplateIds.iterator();it.hasNext();){
                Long templateId = it.next();
                StringBuffer portalTemplateDefXml = new StringBuffer();
                portalTemplateDefXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(System.getProperty("line.separator"));
                // Each ID must name an existing template with a slash in its path; the path's
                // first segment selects the folder to export.
                PortalTemplate pt = DBAgent.get(PortalTemplate.class,templateId);
                String path = pt.getPath();
                portalTemplateDefXml.append("<portalTemplate>").append(System.getProperty("line.separator"));
                // Text fields go through escapeXml, while preset and sort are written as plain
                // numbers.
                portalTemplateDefXml.append("<name>"+escapeXml(pt.getName())+"</name>").append(System.getProperty("line.separator"));
                portalTemplateDefXml.append("<path>"+escapeXml(path)+"</path>").append(System.getProperty("line.separator"));
                portalTemplateDefXml.append("<description>"+escapeXml(pt.getDescription())+"</description>").append(System.getProperty("line.separator"));
                portalTemplateDefXml.append("<preset>"+pt.getPreset()+"</preset>").append(System.getProperty("line.separator"));
                portalTemplateDefXml.append("<sort>"+pt.getSort()+"</sort>").append(System.getProperty("line.separator"));
                // Hotspot fields are written back with the same ext mapping the importer uses:
                // ext3 as showdisplay, ext1 as sort and ext2 as readonly.
                List<PortalHotspot> hotspotList = portalHotSpotManager.getHotSpotByTemplateId(templateId, false);
                if(hotspotList!=null && hotspotList.size()>0){
                    portalTemplateDefXml.append("<hotspots>").append(System.getProperty("line.separator"));
                    for(Iterator<PortalHotspot> hotspotIt = hotspotList.iterator();hotspotIt.hasNext();){
                        PortalHotspot ph = hotspotIt.next();
                        portalTemplateDefXml.append("<hotspot>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<hotspotName>"+escapeXml(ph.getName())+"</hotspotName>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<entityLevel>"+escapeXml(ph.getEntityLevel())+"</entityLevel>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<key>"+escapeXml(ph.getHotspotkey())+"</key>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<value>"+escapeXml(ph.getHotspotvalue())+"</value>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<type>"+ph.getType()+"</type>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<description>"+escapeXml(ph.getDescription())+"</description>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<tiling>"+ph.getTiling()+"</tiling>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<display>"+ph.getDisplay()+"</display>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<showdisplay>"+ph.getExt3()+"</showdisplay>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<sort>"+ph.getExt1()+"</sort>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("<readonly>"+ph.getExt2()+"</readonly>").append(System.getProperty("line.separator"));
                        portalTemplateDefXml.append("</hotspot>").append(System.getProperty("line.separator"));
                    }
                    portalTemplateDefXml.append("</hotspots>").append(System.getProperty("line.separator"));
                }
                portalTemplateDefXml.append("</portalTemplate>").append(System.getProperty("line.separator"));
                // The definition entry, such as "blue/portalTemplateDef.xml", matches the pattern
                // the importer looks for, and it is written before the folder contents.
                zos.putNextEntry(new ZipEntry(path.substring(0,path.indexOf("/"))+"/"+"portalTemplateDef.xml"));
                zos.write(portalTemplateDefXml.toString().getBytes("utf-8"));
                // The folder is zipped with an empty base name, so its entries start with "blue/"
                // and land back in the same folder on import.
                File file = new File(Template_Parent_Path+path.substring(0,path.indexOf("/")));
                zip(file,zos,"");
            }

        } catch (IOException e) {
            throw new BusinessException(e);
        } finally {
            try {
                if (zos != null) {
                    zos.close();
                }
            } catch (IOException e) {
                throw new BusinessException(e);
            }
        }
    }

    /**
     * String.valueOf turns a null field into the text "null", which the importer treats as a
     * missing value for required fields.
     */
    private static String escapeXml(Object text) {
        return Strings.toXmlStr(String.valueOf(text));
    }

    /**
     * Returns the highest template sort value, or 0 when the table is empty and max() yields null.
     */
    private long selectMaxSort(){
       List result= DBAgent.find("select max(sort) from PortalTemplate");
       Long maxSort = (Long)result.get(0);
       if(maxSort==null){
           return 0;
       }
       return maxSort.longValue();
    }


    /**
     *
     * 方法描述：压缩文件或目录
     *
     * @param folder 压缩文件或目录
     * @param zipout 压缩流
     * @param baseFileName 基础目录
     * @throws IOException
     * @throws BusinessException
     */
    private static void zip(File folder,ZipOutputStream zipout, String baseFileName) throws IOException,BusinessException {
        // Adds a file or a folder tree to the archive, recursing into folders; a path that does
        // not exist raises a BusinessException.
        if(!folder.exists()){
            throw new BusinessException("文件没有找到："+folder.getAbsolutePath());
        }
        String filename = folder.getName();
        // Entry names are built from the parent's entry name: base "blue" plus file "index.jsp"
        // gives "blue/index.jsp", and the top call with an empty base gives "blue".
        if(Strings.isNotBlank(baseFileName)){
            filename = baseFileName+"/"+filename;
        }

        if(folder.isFile()){
            // File contents are copied in 1024-byte chunks until read returns no more data.
            byte[] buffer = new byte[1024];
            FileInputStream in = new FileInputStream(folder);
            try {
                zipout.putNextEntry(new ZipEntry(filename));
                int len = 0;
                while((len=in.read(buffer))>0){
                    zipout.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            return;
        }else if(folder.isDirectory()){
            // A folder gets its own entry with a trailing slash, written even when the folder is
            // empty.
            ZipEntry entry = new ZipEntry(filename+"/");
            zipout.putNextEntry(entry);
            File[] subFiles = folder.listFiles();
            if(subFiles!=null && subFiles.length>0){
                for(File sub : subFiles){
                    zip(sub, zipout, filename);
                }
            }else{
                return;
            }
        }
    }

	/**
	 * Registers templates whose folders were placed under the template root by hand. Each folder
	 * holding a valid definition file is saved along with its hotspots, and the definition file is
	 * then deleted.
	 */
	@AjaxAccess
	@Override
	public void transScan() {
		File templateParentDirectory = new File(Template_Parent_Path);//门户模板所在文件夹，即main/frames
		File[] templateRootDirectoryArray = templateParentDirectory.listFiles();//各模板所在文件夹列表

		if(templateRootDirectoryArray != null && templateRootDirectoryArray.length > 0){

			for(File templateRootDirectory : templateRootDirectoryArray){//遍历每一个文件夹
				if(templateRootDirectory.isDirectory()){//判断是不是文件夹

					// Only a definition file directly inside the folder is considered; folders
					// without one are left alone.
					File portalTemplateDefFile = new File(templateRootDirectory.getAbsolutePath() + File.separator + "portalTemplateDef.xml");

					if(portalTemplateDefFile.exists() && portalTemplateDefFile.isFile()){

						FileInputStream fis = null;
						byte[] bytes = null;
						Document doc = null;
						try {

							fis = new FileInputStream(portalTemplateDefFile);

							// The whole file is read into a buffer sized by its length and decoded
							// as UTF-8 before parsing.
							bytes = new byte[(int)portalTemplateDefFile.length()];
							fis.read(bytes);
							//禁止加载外部实体
							SAXReader reader = new SAXReader();
							reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
							reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							doc = reader.read(new StringReader(new String(bytes, "UTF-8")));

						} catch (FileNotFoundException e) {

							// Every failure in this method logs and moves on to the next folder,
							// so one bad template never stops the scan.
							log.error(e.toString());
							continue;

						} catch (IOException e) {

							log.error(e.toString());
							continue;

						} catch (DocumentException e) {

							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件解析失败，请检查文件格式！", e);
							continue;

						} catch (SAXException e) {

							log.error(e.toString());
							continue;

						} finally {

							if(fis != null){
								try {
									fis.close();
								} catch (IOException e) {
									// A failed close also skips this folder.
									log.error(e.toString());
									continue;
								}
							}
						}

						Element rootElt = doc.getRootElement();

						// The checks below mirror the upload importer, but each failure is logged
						// and skips the folder instead of throwing.
						if(rootElt == null || !rootElt.getName().equals("portalTemplate")){
							log.error("模板导入文件格式不对，portalTemplate节点不存在");
							continue;
						}

						// Unlike the upload importer, there are no in-memory name or path maps;
						// duplicates are caught only by the database checks.
						String name = rootElt.elementTextTrim("name");

						//校验模板名称
						if(name == null || name.length() == 0 || name.equals("null")){
							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中name节点为空！");
							continue;
						}else if(name.replaceAll("[\u4e00-\u9fa5]", "a").length() > 85){
							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中name不能超过85个字！");
							continue;
						}else{
							try {
								if(this.checkDuplicateInDB("name", new Object[]{name}, -1L)){
									log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中name节点值在数据库中重复！");
									continue;
								}
							} catch (BusinessException e) {
								log.error(e);
								continue;
							}
						}

						String path = rootElt.elementTextTrim("path");

						//校验模板path
						if(path == null || path.length() == 0 || path.equals("null")){
							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中path节点为空！");
							continue;
						}else if(path.replaceAll("[^\u4e00-\u9fa5]", "").length() > 0){
							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中path不能含有中文！");
							continue;
						}else{
							try {
								if(this.checkDuplicateInDB("path", new Object[]{path}, -1L)){
									log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中path节点值在数据库中重复！");
									continue;
								}
							} catch (BusinessException e) {
								log.error(e);
								continue;
							}

						}

						String description = rootElt.elementTextTrim("description");

						//校验模板描述
						if(description != null && description.replaceAll("[\u4e00-\u9fa5]", "a").length() > 500){
							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中description不能超过500个字！");
							continue;
						}

						String preset = rootElt.elementTextTrim("preset");
						//校验模板是否是预定义模板
						if(preset == null || preset.length() == 0 || preset.equals("null")){
							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中preset节点为空！");
							continue;
						}else if(!preset.equals("0") && !preset.equals("1")){
							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中preset节点值不为0或者1！");
							continue;
						}

						String sort = rootElt.elementTextTrim("sort");

						//校验排序号
						if(sort == null || sort.length() == 0 || sort.equals("null")){
							log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中sort节点为空！");
							continue;
						}else {
							try {
								long sortL = Long.valueOf(sort);
								if(sortL < -9999L || sortL > 9999L){
									log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中sort节点必须在-9999到9999之间！");
									continue;
								}
							} catch (NumberFormatException e) {
								log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中sort节点必须是整型！");
								continue;
							}
						}

						//模板定义文件校验通过，封装模板对象
						PortalTemplate pt = new PortalTemplate();
						pt.setNewId();
						pt.setName(name);
						pt.setPath(path);
						pt.setSort(Long.valueOf(sort));
						pt.setDescription(description);
						pt.setPreset(Integer.valueOf(preset));
						pt.setUpdateTime(new Date());
						pt.setCdefault(0);
						// The scan records update user 0 instead of the current user.
						pt.setUpdateUser(0L);

						//不管热点配置是否有错，模板依然进行封装
						List<PortalHotspot> hotspotList = new ArrayList<PortalHotspot>();

						Element hotspotsElt = rootElt.element("hotspots");
						// A hotspot error breaks out of the hotspot loop, and the continue after
						// the loop then skips the whole template, so neither the template nor any
						// of its hotspots is saved.
						boolean checkHotSpotError = false;
						if(hotspotsElt != null){
							List<Element> hotspotEltList = hotspotsElt.elements("hotspot");

							if(hotspotEltList != null && hotspotEltList.size() > 0){

								Map<String, String> hotspotNameMap = new HashMap<String, String>(hotspotEltList.size());
								Map<String, String> keyMap = new HashMap<String, String>(hotspotEltList.size());

								for (Element hotspotElt : hotspotEltList) {//循环每一个热点

									String hotspotName = hotspotElt.elementTextTrim("hotspotName");

									if(hotspotName == null || hotspotName.length() == 0 || hotspotName.equals("null")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中hotspotName节点为空！");
										break;
									}

									if(hotspotName != null && hotspotName.replaceAll("[\u4e00-\u9fa5]", "a").length() > 40){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中hotspotName不能超过40个字！");
										break;
									}

									if(hotspotNameMap.containsKey(hotspotName)){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中，hotspotName有重复，hotspotName: " + hotspotName);
										break;
									}else{
										hotspotNameMap.put(hotspotName, hotspotName);
									}

									String key = hotspotElt.elementTextTrim("key");

									if(key == null || key.length() == 0 || key.equals("null")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中key节点为空！");
										break;
									}

									if(keyMap.containsKey(key)){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中，key有重复，key: " + key);
										break;
									}else{
										keyMap.put(key, key);
									}

									String value = hotspotElt.elementTextTrim("value");

									if(value == null || value.trim().length() == 0 || value.equals("null")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中value节点为空！");
										break;
									}

									if(value != null && value.replaceAll("[\u4e00-\u9fa5]", "a").length() > 500){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中value不能超过500个字！");
										break;
									}

									String type = hotspotElt.elementTextTrim("type");

									if(type == null || type.length() == 0 || type.equals("null")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中type节点为空！");
										break;
									}else if (!type.equals("0") && !type.equals("1") && !type.equals("2")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中type节点值不为0或1或2！");
										break;
									}

									if(type.equals("1")){//判断图片热点的路径是否正确
										// For type 1 hotspots the image is looked up on disk under
										// the template root: a value of "blue/images/logo.png"
										// must exist as main/frames/blue/images/logo.png in the
										// application folder.
										String imgPath = SystemEnvironment.getApplicationFolder() + "/main/frames/" + value;

										File tempFile = new File(imgPath);
										if(!tempFile.exists()){
											checkHotSpotError = true;
											log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中" + value + "文件不存在！");
											break;
										}
									}

									String tiling = hotspotElt.elementTextTrim("tiling");

									if(tiling == null || tiling.length() == 0 || tiling.equals("null")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中tiling节点为空！");
										break;
									}else if(!tiling.equals("0") && !tiling.equals("1")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中tiling节点值不为0或1！");
										break;
									}else if(!type.equals("1") && tiling.equals("1")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中type不为1时，tiling必须为0！");
										break;
									}

									String display = hotspotElt.elementTextTrim("display");

									if(display == null || display.length() == 0 || display.equals("null")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中display节点为空！");
										break;
									}else if(!display.equals("0") && !display.equals("1")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中display节点值不为0或1！");
										break;
									}

									String showdisplay = hotspotElt.elementTextTrim("showdisplay");

									if(showdisplay == null || showdisplay.length() == 0 || showdisplay.equals("null")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中showdisplay节点为空！");
										break;
									}else if(!showdisplay.equals("0") && !showdisplay.equals("1")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中showdisplay节点值不为0或1！");
										break;
									}

									String hotSpotDescription = hotspotElt.elementTextTrim("description");

									if(hotSpotDescription != null && hotSpotDescription.replaceAll("[\u4e00-\u9fa5]", "a").length() > 200){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中hotSpotDescription不能超过200个字！");
										break;
									}

									String entityLevel = hotspotElt.elementTextTrim("entityLevel");

									String hotSpotSort = hotspotElt.elementTextTrim("sort");
									//校验排序号
									if(hotSpotSort == null || hotSpotSort.length() == 0 || hotSpotSort.equals("null")){
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件热点配置中sort节点为空！");
										checkHotSpotError = true;
										break;
									}
									try {
										long sortL = Long.valueOf(hotSpotSort);
										if(sortL < -9999L || sortL > 9999L){
											log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件热点配置中sort节点必须在-9999到9999之间！");
											checkHotSpotError = true;
											break;
										}
									} catch (NumberFormatException e) {
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件热点配置中sort节点必须是整型！");
										checkHotSpotError = true;
										break;
									}

									String readonly = hotspotElt.elementTextTrim("readonly");

									if(readonly == null || readonly.length() == 0 || readonly.equals("null")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中readonly节点为空！");
										break;
									}else if(!readonly.equals("0") && !readonly.equals("1")){
										checkHotSpotError = true;
										log.error("在" + templateRootDirectory.getName() + "路径下的模板定义文件中readonly节点值不为0或1！");
										break;
									}

									PortalHotspot hotspot = new PortalHotspot();
									hotspot.setNewId();
									hotspot.setName(hotspotName);
									hotspot.setTemplateid(pt.getId());
									hotspot.setType(Integer.valueOf(type));
									hotspot.setModule(1);
									hotspot.setHotspotkey(key);
									hotspot.setHotspotvalue(value);
									hotspot.setTiling(Integer.valueOf(tiling));
									hotspot.setDescription(hotSpotDescription);
									hotspot.setEntityId(0L);
									hotspot.setDisplay(Integer.valueOf(display));
									hotspot.setEntityLevel(entityLevel);
									hotspot.setExt1(hotSpotSort);
									hotspot.setExt2(readonly);
									hotspot.setExt3(showdisplay);
									hotspot.setExt4("0");

									hotspotList.add(hotspot);//暂时不保存

								}

								if(checkHotSpotError){
									continue;
								}
							}
						}

						//模板配置无误，保存模板配置信息
						DBAgent.save(pt);
						DBAgent.saveAll(hotspotList);

						portalTemplateDefFile.delete();//删除模板定义配置文件

					}

				}
			}

		}
	}
	
	/**
	 * Loads an uploaded file by ID and imports it as a zip. Any BusinessException is rethrown with
	 * an import-failed prefix, keeping only its message text.
	 */
	@Override
	@AjaxAccess
	public void transProcessUploadedFile(long fileId) throws BusinessException {
		try {
			File file = fileManager.getFile(fileId, new Date());
			this.transProcessUploadedFile(file);
		} catch (BusinessException e) {
			throw new BusinessException("导入失败：" + e.getMessage());
		}
	}
	
	/***
	 * 初始化预制门户模版
	 * @throws BusinessException
	 * @throws SQLException
	 */
	@Override
	public void transInitPortalTemplate() throws BusinessException, SQLException {
		int productId = SystemProperties.getInstance().getIntegerProperty("system.ProductId");
		boolean isEnterpriseVer = (boolean) SysFlag.sys_isEnterpriseVer.getFlag();
		boolean isGroupVer = (boolean) SysFlag.sys_isGroupVer.getFlag();

		JDBCAgent agent = new JDBCAgent();
		try {
		// Every preset row is removed first, so a rerun leaves exactly the rows the chosen branch
		// inserts.
		agent.execute("delete from Portal_Template where PRESET = 1");

		// Branches are tried in order: the product ID against the listed edition ordinals, then
		// the enterprise flag, then the group flag. Each branch inserts the same two fixed preset
		// rows; when none matches, only the delete takes effect.
		if (ProductEditionEnum.a6s.ordinal() == productId) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (ProductEditionEnum.a6.ordinal() == productId) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (ProductEditionEnum.a6u8.ordinal() == productId) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (ProductEditionEnum.government.ordinal() == productId) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (ProductEditionEnum.governmentgroup.ordinal() == productId) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (ProductEditionEnum.enterprise.ordinal() == productId) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (ProductEditionEnum.a8u8.ordinal() == productId) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (ProductEditionEnum.entgroup.ordinal() == productId) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (isEnterpriseVer) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		} else if (isGroupVer) {
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (141322537970846464,'5.1老首页','defaultV51/index.jsp','defaultV51/thumbnail.png',1,'5.1老首页',1,NULL,1,0)");
			agent.execute("INSERT INTO PORTAL_TEMPLATE(ID,NAME,PATH,THUMBNAIL,PRESET,DESCRIPTION,UPDATE_USER,UPDATE_TIME,SORT,CDEFAULT) VALUES (8950558293947007546,'5.6新首页','defaultV56/index.jsp','defaultV56/thumbnail.png',1,'5.6新首页',1,NULL,2,0)");
		}
		} finally {
			// The JDBC agent is closed even when a statement fails.
			agent.close();
		}
	}
	
	/**
	 * 当用户点击还原配置按钮，需要清除 PortalSkinChoice PortalHotSpot关联的数据
	 */
	@Override
	@AjaxAccess
	public void transReSetToDefault(long templateId, String skinStyle) throws BusinessException {
		// Clears the current scope's own skin choice and hotspot edits for a template, so the
		// scope falls back to its parent's settings.
		boolean isGroupVer = (boolean) SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		long userId = user.getId();
		long accountId = user.getLoginAccount();
		long parentEntityId = 0l;
		
		// Group admins, and admins or system admins on a non-group edition, act for the group,
		// whose parent is 0. Other administrators act for their login account, whose parent is the
		// group. Members act for themselves, and their parent is their login account.
		if (user.isGroupAdmin() || (!isGroupVer && (user.isAdministrator() || user.isSystemAdmin()))) {
			userId = OrgConstants.GROUPID;
			accountId = OrgConstants.GROUPID;
			parentEntityId = 0l;
		} else if (user.isAdministrator()) {
			userId = user.getLoginAccount();
			accountId = user.getLoginAccount();
			parentEntityId = OrgConstants.GROUPID;
		} else {
			parentEntityId = accountId;
		}
		// 删除使用者的 PortalSkinChoice 
		PortalSkinChoice selfSkinChoice = portalSkinChoiceManager.getSelfSkinChoiceBy(templateId, userId, accountId);
		if (selfSkinChoice != null) {
			DBAgent.delete(selfSkinChoice);
		}

		// 删除使用者的PortalHotspot 配置
		portalHotSpotManager.deleteHotSpotsBy(templateId, skinStyle, userId, accountId);

		// 根据使用者的父类ID查询父类皮肤
		PortalSkinChoice portalSkinChoice = portalSkinChoiceManager.getPortalSkinChoiceBy(templateId, parentEntityId,
				parentEntityId);

		// 删除使用者的PortalHotspot 配置
		portalHotSpotManager.deleteHotSpotsBy(templateId, portalSkinChoice.getSkinStyle(), userId, accountId);
		// userId equals accountId only for the group and account scopes. Those scopes notify their
		// users, but only when the restored style differs from the one in use before.
		if ((userId == OrgConstants.GROUPID || userId == accountId)
				&& !skinStyle.equals(portalSkinChoice.getSkinStyle())) {
			sendSwictchSkinMsgAfterRestore(templateId, portalSkinChoice.getSkinStyle());
		}
	}

	/**
	 * Returns six fixed skin style names chosen by the government-edition flag; their order is the
	 * order of skins in getSkinDatas output.
	 */
	private String[] getSkinStyles(Long templateId) {
		
		boolean isGovVer = (boolean)SysFlag.sys_isGovVer.getFlag();
		log.info("getSkinStyles,isGovVer:"+isGovVer);
		if (isGovVer) {
			if (templateId == 141322537970846464L) {
				return new String[] { "GOV_red3", "GOV_red2", "GOV_blue2", "GOV_red", "GOV_blue3", "GOV_blue" };
			} else {
				return new String[] { "GOV_red3", "GOV_red2", "GOV_blue2", "GOV_red", "GOV_blue3", "GOV_blue" };
			}
		} else {
			if (templateId == 141322537970846464L) {
				return new String[] { "harmony", "peaceful", "tint", "wisdom", "morning", "material" };
			} else {
				return new String[] { "harmony", "peaceful", "tint", "wisdom", "morning", "material" };
			}
		}
		
	}

	/**
	 * Builds a JSON array string with one object per skin style that has hotspots for the current
	 * scope, covering its id, name, thumbnail, colors and images.
	 */
	@Override
	@AjaxAccess
	public String getSkinDatas(Long templateId) throws BusinessException {
		StringBuilder strs = new StringBuilder();

		String[] skinStyles = getSkinStyles(templateId);

		strs.append("[");
		for (String skinStyle : skinStyles) {
			List<PortalHotspot> hotspots = getHotSpotsByExt10(templateId, skinStyle);
			// Styles with no hotspot rows are left out of the array.
			if (hotspots == null || (hotspots != null && hotspots.size() == 0)) {
				continue;
			}
			PortalHotspot topImgBg = null;
			PortalHotspot logoImg = null;
			PortalHotspot topBgColor = null;
			PortalHotspot lBgColor = null;
			PortalHotspot cBgColor = null;
			PortalHotspot mainBgColor = null;
			PortalHotspot mainBgImg = null;
			PortalHotspot breadFontColor = null;
			PortalHotspot sectionContentColor = null;

			// Keys are matched exactly; when a key appears twice, the later row wins.
			for (PortalHotspot portalHotspot : hotspots) {
				if (portalHotspot.getHotspotkey().equals("logoImg")) {
					logoImg = portalHotspot;
				} else if (portalHotspot.getHotspotkey().equals("topBgImg")) {
					topImgBg = portalHotspot;
				} else if (portalHotspot.getHotspotkey().equals("topBgColor")) {
					topBgColor = portalHotspot;
				} else if (portalHotspot.getHotspotkey().equals("lBgColor")) {
					lBgColor = portalHotspot;
				} else if (portalHotspot.getHotspotkey().equals("cBgColor")) {
					cBgColor = portalHotspot;
				} else if (portalHotspot.getHotspotkey().equals("mainBgColor")) {
					mainBgColor = portalHotspot;
				} else if (portalHotspot.getHotspotkey().equals("mainBgImg")) {
					mainBgImg = portalHotspot;
				} else if (portalHotspot.getHotspotkey().equals("breadFontColor")) {
					breadFontColor = portalHotspot;
				} else if (portalHotspot.getHotspotkey().equals("sectionContentColor")) {
					sectionContentColor = portalHotspot;
				}
			}
			strs.append("{");
			// 皮肤ID
			strs.append("\"id\":").append("\"").append(logoImg.getExt10()).append("\"").append(",");

			// 门户Id
			strs.append("\"templateId\":").append("\"").append(templateId).append("\"").append(",");

			// 皮肤名称
			String skinName = ResourceUtil.getString("portal.skin." + skinStyle);

			strs.append("\"name\":").append("\"").append(skinName).append("\"").append(",");

			// 皮肤模板缩略图
			strs.append("\"image\":").append("\"").append(logoImg.getExt9()).append("\"").append(",");

			// Each color block maps hotspotvalue to color, ext7 to colorList, ext5 to colorOpacity
			// and ext8 to colorIndex.
			strs.append("\"color\":").append("{");
			strs.append("\"color\":").append("\"").append(topBgColor.getHotspotvalue()).append("\"").append(",");
			strs.append("\"colorList\":").append("\"").append(topBgColor.getExt7()).append("\"").append(",");
			strs.append("\"colorOpacity\":").append("\"").append(topBgColor.getExt5()).append("\"").append(",");
			strs.append("\"colorIndex\":").append("\"").append(topBgColor.getExt8()).append("\"");
			strs.append("},");
			strs.append("\"navBg\":").append("{");
			strs.append("\"color\":").append("\"").append(lBgColor.getHotspotvalue()).append("\"").append(",");
			strs.append("\"colorList\":").append("\"").append(lBgColor.getExt7()).append("\"").append(",");
			strs.append("\"colorOpacity\":").append("\"").append(lBgColor.getExt5()).append("\"").append(",");
			strs.append("\"colorIndex\":").append("\"").append(lBgColor.getExt8()).append("\"");
			strs.append("},");

			strs.append("\"column\":").append("{");
			strs.append("\"color\":").append("\"").append(cBgColor.getHotspotvalue()).append("\"").append(",");
			strs.append("\"colorList\":").append("\"").append(cBgColor.getExt7()).append("\"").append(",");
			strs.append("\"colorOpacity\":").append("\"").append(cBgColor.getExt5()).append("\"").append(",");
			strs.append("\"colorIndex\":").append("\"").append(cBgColor.getExt8()).append("\"");
			strs.append("},");
			
			// mainBgColor, breadFontColor, sectionContentColor and mainBgImg are optional and are
			// written only when present.
			if (mainBgColor != null) {
				strs.append("\"mainBgColor\":").append("{");
				strs.append("\"color\":").append("\"").append(mainBgColor.getHotspotvalue()).append("\"").append(",");
				strs.append("\"colorList\":").append("\"").append(mainBgColor.getExt7()).append("\"").append(",");
				strs.append("\"colorOpacity\":").append("\"").append(mainBgColor.getExt5()).append("\"").append(",");
				strs.append("\"colorIndex\":").append("\"").append(mainBgColor.getExt8()).append("\"");
				strs.append("},");
			}
			if (breadFontColor != null) {
				strs.append("\"breadFontColor\":").append("{");
				strs.append("\"color\":").append("\"").append(breadFontColor.getHotspotvalue()).append("\"").append(",");
				strs.append("\"colorList\":").append("\"").append(breadFontColor.getExt7()).append("\"").append(",");
				strs.append("\"colorOpacity\":").append("\"").append(breadFontColor.getExt5()).append("\"").append(",");
				strs.append("\"colorIndex\":").append("\"").append(breadFontColor.getExt8()).append("\"");
				strs.append("},");
			}
			
			if (sectionContentColor != null) {
				strs.append("\"sectionContentColor\":").append("{");
				strs.append("\"color\":").append("\"").append(sectionContentColor.getHotspotvalue()).append("\"").append(",");
				strs.append("\"colorList\":").append("\"").append(sectionContentColor.getExt7()).append("\"").append(",");
				strs.append("\"colorOpacity\":").append("\"").append(sectionContentColor.getExt5()).append("\"").append(",");
				strs.append("\"colorIndex\":").append("\"").append(sectionContentColor.getExt8()).append("\"");
				strs.append("},");
			}
			strs.append("\"banner\":").append("\"").append(topImgBg.getHotspotvalue()).append("\"");
			strs.append(",");
			if (mainBgImg != null) {
				strs.append("\"mainBgImg\":").append("\"").append(mainBgImg.getHotspotvalue()).append("\"");
				strs.append(",");
			}
			strs.append("\"logo\":").append("\"").append(logoImg.getHotspotvalue()).append("\"");

			strs.append("},");

		}
		
		// Each skin object ends with "},", so the last comma is removed. With no skins the buffer
		// is just "[", which gives "[]".
		if (strs.charAt(strs.length() - 1) == ',') {
			strs.deleteCharAt(strs.length() - 1);//删除多余的 ","
		}
		strs.append("]");
		return strs.toString();

	}
    
    /**
     * Saves hotspot edits for the current scope, then makes the scope's template setting and skin
     * choice point at the edited template and skin. Admin scopes also push display and logo
     * settings down to their account's rows.
     */
    @Override
    @AjaxAccess
   public void transSaveHotSpots(List<Map> portalHotSpots) throws BusinessException {
	   //判断现在保存的时什么，
	   boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
	   User user = AppContext.getCurrentUser();
	   long currentUserId = user.getId();
	   long currentAccountId = user.getLoginAccount();
	   //判断是集团还是单位还是个人，区别保存在哪个表中
	   String entityType = "member" ;
	   
	   //集团
	   if(user.isGroupAdmin()||(!isGroupVer&& (user.isAdministrator() || user.isSystemAdmin()))){
		   currentUserId=OrgConstants.GROUPID;
		   currentAccountId=OrgConstants.GROUPID;
		   entityType = "group" ;
       }else if(user.isAdministrator()){//单位
    	   currentUserId =currentAccountId;
    	   entityType = "account";
       }
	   Long portalTemplateId = null;
	   String skinStyle =null;
	   List<PortalHotspot> hotSpotsForSave = new ArrayList<PortalHotspot>();
	   List<PortalHotspot> hotSpotsForUpdate = new ArrayList<PortalHotspot>();
	   PortalHotspot logoHotSpot = null;
	   Integer groupShortNameDisplay = null;
	   Integer accountNameDisplay = null;
	   for (Map hotspotMap : portalHotSpots) {
		 //有可能在编辑其他换肤的时候，突然换成另外一种皮肤，此时做法是把以前的数据给保存到数据库中
		   if(hotspotMap != null && hotspotMap.get("templateid") != null){
			   portalTemplateId = Long.valueOf(hotspotMap.get("templateid").toString());
			   // id, entityId and ext2 to ext6 must be present, since they go through toString
			   // without null checks; display defaults to "0", and ext7, ext8, ext10 and
			   // hotspotvalue default to "".
			   Long id = Long.valueOf(hotspotMap.get("id").toString());
			   Long entityId = Long.valueOf(hotspotMap.get("entityId").toString());
			   String display = hotspotMap.get("display") == null? "0" : hotspotMap.get("display").toString();
			   String ext2 = hotspotMap.get("ext2").toString();
			   String ext3 =  hotspotMap.get("ext3").toString();
			   String ext4 = hotspotMap.get("ext4").toString();
			   String ext5 = hotspotMap.get("ext5").toString();
			   String ext6 = hotspotMap.get("ext6").toString();
			   String ext7 = hotspotMap.get("ext7") == null ? "" : hotspotMap.get("ext7").toString();
			   String ext8 = hotspotMap.get("ext8") == null ? "" : hotspotMap.get("ext8").toString();
			   skinStyle = hotspotMap.get("ext10") == null ? "" : hotspotMap.get("ext10").toString();
			   
			   String hotspotvalue = hotspotMap.get("hotspotvalue") == null ? "" : hotspotMap.get("hotspotvalue").toString();
		  	   //本人账号的ext4存放的是所属单位
			   PortalHotspot hotspot = null;
						//判断是已经存在还是第一次保存
						if(entityId == currentUserId && ext4.equals(String.valueOf(currentAccountId))){
							hotspot = DBAgent.get(PortalHotspot.class, id);
							hotSpotsForUpdate.add(hotspot);
						}else{
							try {
								hotspot = (PortalHotspot) BeanUtils.cloneBean(DBAgent.get(PortalHotspot.class, id));
								hotSpotsForSave.add(hotspot);
							} catch (IllegalAccessException e) {
								log.error(e.getLocalizedMessage(), e);
							} catch (InstantiationException e) {
								log.error(e.getLocalizedMessage(), e);
							} catch (InvocationTargetException e) {
								log.error(e.getLocalizedMessage(), e);
							} catch (NoSuchMethodException e) {
								log.error(e.getLocalizedMessage(), e);
							}
							//复制为当前实体和所属单位的新记录
							hotspot.setNewId();
							hotspot.setEntityId(currentUserId);
							hotspot.setExt4(String.valueOf(currentAccountId));
						}
						hotspot.setDisplay(Integer.valueOf(display));
						hotspot.setExt2(ext2);
						hotspot.setExt3(ext3);
						hotspot.setExt5(ext5);
						hotspot.setExt6(ext6);
						hotspot.setExt7(ext7);
						hotspot.setExt8(ext8);
						hotspot.setHotspotvalue(hotspotvalue);
						
						//记录显示单位简称和单位名称的变化
						if(hotspot.getHotspotkey().equals("groupName")){
							groupShortNameDisplay = hotspot.getDisplay();
						}
						if(hotspot.getHotspotkey().equals("accountName")){
							accountNameDisplay = hotspot.getDisplay();
						}
						if(hotspot.getHotspotkey().equals("logoImg")){
							logoHotSpot = hotspot;//记录logo位置相关的信息
						}
						if(1 == hotspot.getType()){//是图片，判断图片是否是默认皮肤的图片
							String picFilePath = hotspot.getHotspotvalue();
							if(picFilePath != null && Strings.isNotBlank(picFilePath) && !picFilePath.equals("null")){
								// Takes the file name between the last slash and the last dot:
								// "images/12345.png" gives "12345". A numeric name is treated as a
								// stored file ID and rewritten to the fileUpload URL.
								String picFileIdStr = picFilePath.substring(picFilePath.lastIndexOf("/")+1, picFilePath.lastIndexOf("."));
								try {
									Long.parseLong(picFileIdStr);
								} catch (NumberFormatException e) {
									// A non-numeric name ends this map's processing; the row is
									// already in its save or update list and keeps the value sent
									// in.
									continue;
								}
								hotspot.setHotspotvalue("fileUpload.do?method=showRTE&type=image&fileId="+picFileIdStr);
								// Images under one of the listed default skin folders are copied
								// into file storage and referenced by the new file ID.
								// isInsideFolder keeps the source path under the application root;
								// a missing file keeps the original path and logs an error.
								if(picFilePath.contains("a6s/") || picFilePath.contains("default/") || picFilePath.contains("default2/")
										|| picFilePath.contains("default3/") || picFilePath.contains("defaultV51/")){
									//图片是默认皮肤的照片，保存在服务器中，客户更换皮肤之后，要变成附件保存在数据库中
									File applicationRootDir = new File(AppContext.getSystemProperty("ApplicationRoot")+File.separator);
									File targetFileToCopy = new File(AppContext.getSystemProperty("ApplicationRoot")+File.separator+picFilePath);
									if(isInsideFolder(applicationRootDir, targetFileToCopy) && targetFileToCopy.exists()){
										V3XFile v3xFile = fileManager.save(targetFileToCopy, ApplicationCategoryEnum.organization, picFileIdStr, DateUtil.currentDate(), true);
										picFileIdStr = v3xFile.getId().toString();
										hotspot.setHotspotvalue("fileUpload.do?method=showRTE&type=image&fileId="+picFileIdStr);
									}else{
										hotspot.setHotspotvalue(picFilePath);
										log.error("PortalTemplateManagerImpl.transSaveHotSpots换肤保存时，拷贝图片出错，图片不存在："+targetFileToCopy.getAbsolutePath());
									}
								}
							}else{
								// A blank or "null" image value is stored as an empty string.
								hotspot.setHotspotvalue("");
							}
						}
		}
	}
	   // When no map was accepted, the template setting and skin choice are left unchanged.
	   if(hotSpotsForSave.size()>0 || hotSpotsForUpdate.size()>0){
		   if(hotSpotsForSave.size()>0){
			   DBAgent.saveAll(hotSpotsForSave);
		   }
		   if(hotSpotsForUpdate.size()>0){
			   DBAgent.updateAll(hotSpotsForUpdate);
		   }
		   // The type-1 setting for this scope is created or repointed at the edited template.
		   PortalTemplateSetting templateSetting = portalTemplateSettingManager.selectSetting(1, entityType, currentUserId, currentAccountId);
		   if(templateSetting == null){
			   templateSetting = new PortalTemplateSetting();
			   templateSetting.setNewId();
			   templateSetting.setEntityId(currentUserId);
			   templateSetting.setEntityType(entityType);
			   templateSetting.setTemplateId(portalTemplateId);
			   templateSetting.setTemplateType(1);//模板类型
			   templateSetting.setCurrentAccountid(currentAccountId);
			   DBAgent.save(templateSetting);
		   }else{
			   templateSetting.setTemplateId(portalTemplateId);
			   DBAgent.update(templateSetting);
		   }
		  // The scope's own skin choice is created or updated to the style of the last accepted
		  // map.
		  PortalSkinChoice skinChoice = portalSkinChoiceManager.getSelfSkinChoiceBy(portalTemplateId, currentUserId, currentAccountId);
			if(skinChoice == null){
				skinChoice = new PortalSkinChoice();
				skinChoice.setNewId();
				skinChoice.setEntityId(currentUserId);
				skinChoice.setEntityType(entityType);
				skinChoice.setTemplateId(portalTemplateId);//门户模板的ID
				skinChoice.setCurrentAccountid(currentAccountId);//所属单位ID;
				skinChoice.setSkinStyle(skinStyle);//选择的皮肤样式
				DBAgent.save(skinChoice);
			}else{
				skinChoice.setSkinStyle(skinStyle);//选择的皮肤样式
				DBAgent.update(skinChoice);
			}

			// The IDs are equal only for the group and account scopes. Display and logo values are
			// then copied onto every row of the same key, template and skin whose ext4 is this
			// account; the maps must include a logoImg row, or the logo sync fails.
			if(currentUserId == currentAccountId){//管理员操作时，同步所属单位下的显示设置
				followSuperiorDisplaySetting(portalTemplateId, skinStyle, "groupName", groupShortNameDisplay,String.valueOf(currentAccountId));
				followSuperiorDisplaySetting(portalTemplateId, skinStyle, "accountName", accountNameDisplay,String.valueOf(currentAccountId));

				//单位管理员操作时，修改Logo位置，要考虑对单位中个人自定义的影响
				followSuperiorDisplaySetting(portalTemplateId, skinStyle, logoHotSpot.getHotspotkey(), logoHotSpot.getDisplay(), String.valueOf(currentAccountId));
				//单位管理员操作时，修改Logo路径，要考虑对单位中个人自定义的影响
				followSuperiorLogoSetting(portalTemplateId, skinStyle, logoHotSpot.getHotspotkey(), logoHotSpot.getHotspotvalue(), String.valueOf(currentAccountId));
			}
		   
	   }
   }
   
   /**
    * Appends a separator before the prefix test so that "/app" does not count "/app2/x" as inside.
    * Any IOException while resolving paths counts as outside.
    */
   private static boolean isInsideFolder(File folder, File file) {
	   try {
		   String folderPath = folder.getCanonicalPath();
		   if(!folderPath.endsWith(File.separator)){
			   folderPath = folderPath + File.separator;
		   }
		   return file.getCanonicalPath().startsWith(folderPath);
	   } catch (IOException e) {
		   log.error(e.getLocalizedMessage(), e);
		   return false;
	   }
   }

   /**
    * 把所属单位下该热点的显示设置同步为管理员的设置
    * @param templateid
    * @param ext10
    * @param hotspotkey
    * @param display
    * @param accountId
    */
   private void followSuperiorDisplaySetting(Long templateid,String ext10,String hotspotkey,Integer display,String accountId){
	   // Bulk update over the rows owned by the given account (ext4) for one template, skin style
	   // (ext10) and hotspot key.
	   String hql = "update from PortalHotspot set display = :display where hotspotkey = :hotspotkey and templateid = :templateid and ext10 = :ext10 and ext4 = :accountId";
	   Map<String, Object> params = new HashMap<String, Object>();
	   params.put("templateid", templateid);
	   params.put("ext10", ext10);
	   params.put("hotspotkey", hotspotkey);
	   params.put("display", display);
	   params.put("accountId", accountId);
	   DBAgent.bulkUpdate(hql, params);
   }
   /**
    * 把所属单位下该热点的值（Logo路径）同步为管理员的设置
    * @param templateid
    * @param ext10
    * @param hotspotkey
    * @param hotspotvalue
    * @param accountId
    */
   private void followSuperiorLogoSetting(Long templateid,String ext10,String hotspotkey,String hotspotvalue,String accountId){
	   // Same filter as the display sync, but copies the hotspot value, which is the logo path.
	   String hql = "update from PortalHotspot set hotspotvalue = :hotspotvalue where hotspotkey = :hotspotkey and templateid = :templateid and ext10 = :ext10 and ext4 = :accountId";
	   Map<String, Object> params = new HashMap<String, Object>();
	   params.put("templateid", templateid);
	   params.put("ext10", ext10);
	   params.put("hotspotkey", hotspotkey);
	   params.put("hotspotvalue", hotspotvalue);
	   params.put("accountId", accountId);
	   DBAgent.bulkUpdate(hql, params);
   }
   
   
   
   
   /**
	 * 单位管理员和单位全部人员的ID；单位没有管理员时返回空集合
	 * @param aId
	 * @return
	 * @throws BusinessException 
	 */
	private Set<Long> getAllMembersByAccountId(Long aId) throws BusinessException{
		// Returns the administrator plus every member of the account, deduplicated by the set.
		// When the account has no administrator, the set is empty even if it has members.
		Set<Long> userIds = new HashSet<Long>();
		V3xOrgMember  member = orgManager.getAdministrator(aId);
		if(member!=null){
			userIds.add(member.getId());
			List<V3xOrgMember> persons = orgManager.getAllMembers(aId);
			if(persons!=null&&persons.size()>0){
				for(V3xOrgMember person:persons){
					userIds.add(person.getId());
				}
				return userIds;
			}
		}
		return userIds;
	}
    
	@AjaxAccess
	private Set<Long> getCustomizedUserId(Long templateid,String skinStyle,String ext4) throws BusinessException{
		// Collects users who would not see a new default skin because they, or their account, keep
		// their own hotspot edits, skin choice or template choice. A null ext4 means group scope;
		// otherwise ext4 is the account ID.
		Set<Long> customizedUserIds = new HashSet<Long>();
		if(ext4==null){
			// Group scope: ext4 '0' marks imported template defaults and GROUPID the group's own
			// rows; both are excluded, leaving account-level and member-level rows.
			String hql = "select new map(s.entityId as entityId, s.ext4 as ext4) from PortalHotspot s where s.templateid = :templateId and s.ext10 = :ext10 and s.ext4 != '0' and s.ext4 != '"+OrgConstants.GROUPID+"'";
		   Map<String, Object> params = new HashMap<String, Object>();
		   params.put("templateId", templateid);
		   params.put("ext10", skinStyle);
	   
		   List<Map> results = DBAgent.find(hql, params);//map中key有ext4和entityId 
		   if(results!=null&&results.size()>0){
			   for(Map result:results){
				   Long entityId = (Long)result.get("entityId");
				   String accountId = (String)result.get("ext4");
				   // A row whose entityId equals its ext4 belongs to an account, so every member
				   // of that account is added; other rows add just their owner.
				   if(String.valueOf(entityId).equals(accountId)){//单位管理自己的时候
					   Set<Long> userIds = getAllMembersByAccountId(entityId);
					   customizedUserIds.addAll(userIds);
					   
				   }else{
					   customizedUserIds.add(entityId);
				   }
			   }
		   }
		   // Any skin choice below the group adds its owner, and an account-type choice adds all
		   // the account's members.
		   hql = "from PortalSkinChoice s where s.templateId = :templateId and s.entityId != 0 and s.entityId != "+OrgConstants.GROUPID;
		   
		   params = new HashMap<String, Object>();
		   params.put("templateId", templateid);
		   List<PortalSkinChoice> choices = DBAgent.find(hql, params);
		   if(choices != null && choices.size()>0){
			   for(PortalSkinChoice choice : choices){
				   customizedUserIds.add(choice.getEntityId());
				   if(choice.getEntityType().equalsIgnoreCase("account")){
					   Set<Long> userIds = getAllMembersByAccountId(choice.getEntityId());
					   customizedUserIds.addAll(userIds);
				   }
			   }
		   }
		   // Entities whose template setting points at another template also count, with account
		   // settings expanding to all members.
		   hql = "from PortalTemplateSetting s where s.templateType = 1 and s.templateId != :templateId and s.entityId != 0 and s.entityId != "+OrgConstants.GROUPID;
		   params = new HashMap<String, Object>();
		   params.put("templateId", templateid);
		   List<PortalTemplateSetting> portalTemplateSettings = DBAgent.find(hql,params);
		   if(portalTemplateSettings != null && portalTemplateSettings.size() > 0){
			   for(PortalTemplateSetting setting : portalTemplateSettings){
				   customizedUserIds.add(setting.getEntityId());
				   if(setting.getEntityType().equalsIgnoreCase("account")){
					   Set<Long> userIds = getAllMembersByAccountId(setting.getEntityId());
					   customizedUserIds.addAll(userIds);
				   }
			   }
		   }
		}else{
			// Account scope: only rows owned within this account are read.
			String hql = "select new map(s.entityId as entityId, s.ext4 as ext4) from PortalHotspot s where s.templateid = :templateId and s.ext10 = :ext10 and s.ext4 = :ext4";
			   Map<String, Object> params = new HashMap<String, Object>();
			   params.put("templateId", templateid);
			   params.put("ext10", skinStyle);
			   params.put("ext4", ext4);
			   List<Map> results = DBAgent.find(hql, params);//map中key有ext4和entityId 
			   if(results!=null&&results.size()>0){
				   for(Map result:results){
					   Long entityId = (Long)result.get("entityId");
					   String accountId = (String)result.get("ext4");
					   // Here the account's own row adds only its administrator, not the whole
					   // account.
					   if(String.valueOf(entityId).equals(accountId)){//单位管理自己的时候
						   V3xOrgMember  member = orgManager.getAdministrator(entityId);
						   if(member!=null){
							   customizedUserIds.add(member.getId());
						   }
					   }else{
						   customizedUserIds.add(entityId);
					   }
				   }
			   }
			   // Skin choices within the account are counted, except the account's own and the
			   // group's.
			   hql = "from PortalSkinChoice s where s.templateId = :templateId and s.entityId != 0 and s.entityId != :entityId and currentAccountid = :currentAccountid and s.entityId != "+OrgConstants.GROUPID;
			   
			   params = new HashMap<String, Object>();
			   params.put("templateId", templateid);
			   params.put("entityId", Long.valueOf(ext4));
			   params.put("currentAccountid", Long.valueOf(ext4));	
			   List<PortalSkinChoice> choices = DBAgent.find(hql, params);
			   if(choices != null && choices.size()>0){
				   for(PortalSkinChoice choice : choices){
					   customizedUserIds.add(choice.getEntityId());
				   }
			   }
			   // Settings within the account pointing at another template are counted, except the
			   // account's own.
			   hql = "from PortalTemplateSetting s where s.templateType = 1 and s.templateId != :templateId and s.entityId != 0 and s.entityId != :currentAccountid and s.entityId != "+OrgConstants.GROUPID +" and currentAccountid = :currentAccountid";
			   params = new HashMap<String, Object>();
			   params.put("templateId", templateid);
			   params.put("currentAccountid", Long.valueOf(ext4));
			   List<PortalTemplateSetting> portalTemplateSettings = DBAgent.find(hql,params);
			   if(portalTemplateSettings != null && portalTemplateSettings.size() > 0){
				   for(PortalTemplateSetting setting : portalTemplateSettings){
					   customizedUserIds.add(setting.getEntityId());
				   }
			   }
		}
		
		return customizedUserIds;
	}

	/**
	 * Returns whether the current scope, and its parent, may choose skins for a template as a JSON
	 * string. A missing control row counts as allowed, and an account with no row inherits the
	 * group's value.
	 */
	@Override
	@AjaxAccess
	public String getAllowSkinStyleChoose(Long templateId) throws BusinessException {
		boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		long currentAccountId = user.getLoginAccount();
		
		if(user.isGroupAdmin()||(!isGroupVer&&(user.isAdministrator() || user.isSystemAdmin()))){
			String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("templateId", templateId);
			params.put("entityType", "group");
			params.put("entityId", OrgConstants.GROUPID);
			List<PortalHotSpotControl> results = DBAgent.find(hql, params);
			if(results==null||results.size()==0){
				// No group row means group admins may choose: both values are "1".
				return "{\"parentAllowChoose\":\"1\", \"selfAllowChoose\":\"1\"}";
			}else{
				return "{\"parentAllowChoose\":\"1\", \"selfAllowChoose\":\""+results.get(0).getAllowChoose()+"\"}";
			}
		}else if(user.isAdministrator()){
			String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("templateId", templateId);
			params.put("entityType", "group");
			params.put("entityId", OrgConstants.GROUPID);
			List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
			//当查询结果不存在时，给默认值1
			Integer groupAllowChoose = 0;
			if(lst1!=null&&lst1.size()!=0){
				groupAllowChoose = lst1.get(0).getAllowChoose();
			}
			else{
				// Missing group row defaults to 1. Example: an account admin with no rows at all
				// gets parent "1" and self "1".
				groupAllowChoose = 1;
			}
			
			params = new HashMap<String, Object>();
			params.put("templateId", templateId);
			params.put("entityType", "account");
			params.put("entityId", currentAccountId);
			List<PortalHotSpotControl> lst2 = DBAgent.find(hql, params);
			Integer accountAllowChoose = 0;
			//当查询结果不存在时，以集团的设置为准
			if(lst2!=null&&lst2.size()!=0){
				accountAllowChoose = lst2.get(0).getAllowChoose();
			}
			else{
				// The account has no row of its own, so it takes the group's value.
				accountAllowChoose = groupAllowChoose.intValue();
			}
			return "{\"parentAllowChoose\":\""+groupAllowChoose+"\", \"selfAllowChoose\":\""+accountAllowChoose+"\"}";
		}else{
			String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("templateId", templateId);
			params.put("entityType", "group");
			params.put("entityId", OrgConstants.GROUPID);
			List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
			//当查询结果不存在时，给默认值1
			Integer groupAllowChoose = 0;
			if(lst1!=null&&lst1.size()!=0){
				groupAllowChoose = lst1.get(0).getAllowChoose();
			}
			else{
				groupAllowChoose = 1;
			}
			
			params = new HashMap<String, Object>();
			params.put("templateId", templateId);
			params.put("entityType", "account");
			params.put("entityId", currentAccountId);
			List<PortalHotSpotControl> lst2 = DBAgent.find(hql, params);
			Integer accountAllowChoose = 0;
			//当查询结果不存在时，以集团的设置为准
			if(lst2!=null&&lst2.size()!=0){
				accountAllowChoose = lst2.get(0).getAllowChoose();
			}
			else{
				accountAllowChoose = groupAllowChoose.intValue();
			}
			// Members see their account's effective value as parent and are always reported as not
			// choosing themselves.
			return "{\"parentAllowChoose\":\""+accountAllowChoose+"\", \"selfAllowChoose\":\"0\"}";
		}
	}

    /**
     * Same lookup and defaults as getAllowSkinStyleChoose, but for the allowCustomize flag.
     */
    @Override 
    @AjaxAccess
    public String getAllowHotSpotCustomize(Long templateId) throws BusinessException { 
        boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
        User user = AppContext.getCurrentUser();
        long currentAccountId = user.getLoginAccount();
        
        if (user.isGroupAdmin() || (!isGroupVer && 
                (user.isAdministrator() || user.isSystemAdmin()))) {
            String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityType", "group");
            params.put("entityId", OrgConstants.GROUPID);
            
            List<PortalHotSpotControl> results = DBAgent.find(hql, params);
            if (results!=null&&results.size()!=0) {
                return "{\"parentAllowCustomize\":\"1\", \"selfAllowCustomize\":\"" + results.get(0).getAllowCustomize() + "\"}";
            }
            return "{\"parentAllowCustomize\":\"1\", \"selfAllowCustomize\":\"1\"}";
        }else if (user.isAdministrator()) {
            String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityType", "group");
            params.put("entityId", OrgConstants.GROUPID);
            
            Integer groupCustomize = 0;
            List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
            if (lst1!=null&&lst1.size()!=0) {
                groupCustomize = lst1.get(0).getAllowCustomize();
            }else{
                groupCustomize = 1;
            }
            
            params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityType", "account");
            params.put("entityId", currentAccountId);
            List<PortalHotSpotControl> lst2 = DBAgent.find(hql, params);
            Integer accountAllowCustomize = 0;
            if (lst2!=null&&lst2.size()!=0) {
                accountAllowCustomize = lst2.get(0).getAllowCustomize();
            }else{
                accountAllowCustomize = groupCustomize.intValue();
            }
            return "{\"parentAllowCustomize\":\"" + groupCustomize + "\", \"selfAllowCustomize\":\"" + accountAllowCustomize +"\"}";
        }
        
        // Members fall through to here: their parent value is the account's effective value and
        // self is always "0".
        String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
        
        Map<String, Object> params = new HashMap<String, Object>();
        
        params.put("templateId", templateId);
        params.put("entityType", "group");
        params.put("entityId", OrgConstants.GROUPID);
        
        Integer groupCustomize = 0;
        List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
        if (lst1!=null&&lst1.size()!=0) {
            groupCustomize = lst1.get(0).getAllowCustomize();
        }else{
            groupCustomize = 1;
        }
        
        params = new HashMap<String, Object>();
        params.put("templateId", templateId);
        params.put("entityType", "account");
        params.put("entityId", currentAccountId);
        
        List<PortalHotSpotControl> lst2 = DBAgent.find(hql, params);
        Integer accountAllowCustomize = 0;
        if (lst2!=null&&lst2.size()!=0) {
            accountAllowCustomize = lst2.get(0).getAllowCustomize();
        }else{
            accountAllowCustomize = groupCustomize.intValue();
        }
        
        return "{\"parentAllowCustomize\":\"" + accountAllowCustomize + "\", \"selfAllowCustomize\":\"0\"}";
    }
    
    /**
     * Returns whether template choice is allowed for the current scope and its parent, plus the
     * parent's chosen template ID and the scope's own template ID, or -1 when the scope has none.
     */
    @Override 
    @AjaxAccess
    public String getAllowPortalTemplateChoose() throws BusinessException { 
        boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
        User user = AppContext.getCurrentUser();
        long currentAccountId = user.getLoginAccount();
        
        if (user.isGroupAdmin() || (!isGroupVer && 
                (user.isAdministrator() || user.isSystemAdmin()))) {
            String hql = "from PortalTemplateChoiceControl where entityType = :entityType and entityId = :entityId";
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("entityType", "group");
            params.put("entityId", OrgConstants.GROUPID);
            
            List<PortalTemplateChoiceControl> results = DBAgent.find(hql, params);
            
            // The system-level setting for entity 0 and account 0 is expected to exist and serves
            // as the parent choice for the group.
            PortalTemplateSetting sysSetting = portalTemplateSettingManager.getPortalSettingBy(0L, 0L);
            PortalTemplateSetting selfSetting = portalTemplateSettingManager.getSelfPortalSetting(OrgConstants.GROUPID, OrgConstants.GROUPID);
            long selfPortalTemplateId = -1;
            if (selfSetting!=null) {
                selfPortalTemplateId = selfSetting.getTemplateId();
            }
            
            if (results!=null&&results.size()!=0) {
                return "{\"parentAllowChoose\":\"1\", \"selfAllowChoose\":\"" + results.get(0).getAllowChoose() 
                                    + "\", \"parentChoosedTemplateId\":\"" + sysSetting.getTemplateId() + "\", \"selfPortalTemplateId\":\"" + selfPortalTemplateId +"\"}";
            }
            return "{\"parentAllowChoose\":\"1\", \"selfAllowChoose\":\"1\", \"parentChoosedTemplateId\":\"" + sysSetting.getTemplateId()
                                + "\", \"selfPortalTemplateId\":\"" + selfPortalTemplateId +"\"}";
        }else if (user.isAdministrator()) {
            String hql = "from PortalTemplateChoiceControl where entityType = :entityType and entityId = :entityId";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("entityType", "group");
            params.put("entityId", OrgConstants.GROUPID);
            
            Integer groupAllowChoose = 0;
            List<PortalTemplateChoiceControl> lst1 = DBAgent.find(hql, params);
            if (lst1!=null&&lst1.size()!=0) {
                groupAllowChoose = lst1.get(0).getAllowChoose();
            }else{
                groupAllowChoose = 1;
            }
            
            params = new HashMap<String, Object>();
            params.put("entityType", "account");
            params.put("entityId", currentAccountId);
            List<PortalTemplateChoiceControl> lst2 = DBAgent.find(hql, params);
            Integer accountAllowChoose = 0;
            if (lst2!=null&&lst2.size()!=0) {
                accountAllowChoose = lst2.get(0).getAllowChoose();
            }else{
                accountAllowChoose = groupAllowChoose.intValue();
            }
            
            // For an account admin, the group's effective setting is the parent choice.
            PortalTemplateSetting groupSetting = portalTemplateSettingManager.getPortalSettingBy(OrgConstants.GROUPID, OrgConstants.GROUPID);
            PortalTemplateSetting selfSetting = portalTemplateSettingManager.getSelfPortalSetting(currentAccountId, currentAccountId);
            long selfPortalTemplateId = -1;
            if (selfSetting!=null) {
                selfPortalTemplateId = selfSetting.getTemplateId();
            }
            
            
            return "{\"parentAllowChoose\":\"" + groupAllowChoose + "\", \"selfAllowChoose\":\"" + accountAllowChoose 
                                + "\", \"parentChoosedTemplateId\":\"" + groupSetting.getTemplateId() + "\", \"selfPortalTemplateId\":\"" + selfPortalTemplateId +"\"}";
        }else {
            // For a member, the account's effective setting is the parent choice.
            PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(currentAccountId, currentAccountId);
            
            String hql = "from PortalTemplateChoiceControl where entityType = :entityType and entityId = :entityId";
            
            Map<String, Object> params = new HashMap<String, Object>();
            
            params.put("entityType", "group");
            params.put("entityId", OrgConstants.GROUPID);
            
            Integer groupAllowChoose = 0;
            List<PortalTemplateChoiceControl> lst1 = DBAgent.find(hql, params);
            
            if (lst1!=null&&lst1.size()!=0) {
                groupAllowChoose = lst1.get(0).getAllowChoose();
            }else{
                groupAllowChoose = 1;
            }
            
            params = new HashMap<String, Object>();
            
            params.put("entityType", "account");
            params.put("entityId", currentAccountId);
            
            List<PortalTemplateChoiceControl> lst2 = DBAgent.find(hql, params);
            Integer accountAllowChoose = 0;
            if (lst2!=null&&lst2.size()!=0) {
                accountAllowChoose = lst2.get(0).getAllowChoose();
            }else{
                accountAllowChoose = groupAllowChoose.intValue();
            }
            
            PortalTemplateSetting selfSetting = portalTemplateSettingManager.getSelfPortalSetting(user.getId(), currentAccountId);
            long selfPortalTemplateId = -1;
            if (selfSetting!=null) {
                selfPortalTemplateId = selfSetting.getTemplateId();
            }
            
            return "{\"parentAllowChoose\":\"" + accountAllowChoose + "\", \"selfAllowChoose\":\"0\", \"parentChoosedTemplateId\":\"" + setting.getTemplateId() 
                        + "\", \"selfPortalTemplateId\":\"" + selfPortalTemplateId +"\"}";
        }
    }
    
    /**
     * Sets whether skins may be chosen for a template at the current admin scope. Turning it off
     * also clears choices made by narrower scopes; members are ignored.
     */
    @Override 
    @AjaxAccess
    public void transAllowHotSpotChoose(Long templateId, String allowHotSpotChoose) throws BusinessException { 
        boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
        User user = AppContext.getCurrentUser();
        long currentAccountId = user.getLoginAccount();
        String hql = "";
        
        if (user.isGroupAdmin() || (!isGroupVer && 
                (user.isAdministrator() || user.isSystemAdmin()))) {
            hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityType", "group");
            params.put("entityId", OrgConstants.GROUPID);
            
            List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
            // The scope's control row is updated or created, and a new row starts with
            // allowCustomize 1. Integer.valueOf throws for non-numeric input.
            if (lst1!=null&&lst1.size()!=0) {
                PortalHotSpotControl phc = lst1.get(0);
                phc.setAllowChoose(Integer.valueOf(allowHotSpotChoose));
                DBAgent.update(phc);
            }else{
                PortalHotSpotControl phc = new PortalHotSpotControl();
                phc.setNewId();
                phc.setTemplateId(templateId);
                phc.setEntityId(OrgConstants.GROUPID);
                phc.setEntityType("group");
                phc.setAllowChoose(Integer.valueOf(allowHotSpotChoose));
                phc.setAllowCustomize(1);
                DBAgent.save(phc);
            }
            
            // Turning it off at group level sets every account's row for this template to 0 and
            // deletes every skin choice for the template except entity 0 and the group's own.
            if (allowHotSpotChoose.equals("0")) {
                hql = "update from PortalHotSpotControl set allowChoose = :allowChoose where templateId = :templateId and entityType = :entityType";
                
                params = new HashMap<String, Object>();
                params.put("templateId", templateId);
                params.put("entityType", "account");
                params.put("allowChoose", Integer.valueOf(allowHotSpotChoose));
                DBAgent.bulkUpdate(hql, params);
                
                hql = "delete from PortalSkinChoice where templateId = :templateId and entityId != 0 and entityId != :entityId";
                params = new HashMap<String, Object>();
                params.put("templateId", templateId);
                params.put("entityId", OrgConstants.GROUPID);
                DBAgent.bulkUpdate(hql, params);
            }
        }else if (user.isAdministrator()) {
            
            hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityType", "account");
            params.put("entityId", currentAccountId);
            
            List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
            if (lst1!=null&&lst1.size()!=0) {
                PortalHotSpotControl phc = lst1.get(0);
                phc.setAllowChoose(Integer.valueOf(allowHotSpotChoose));
                DBAgent.update(phc);
            }else{
                PortalHotSpotControl phc = new PortalHotSpotControl();
                phc.setNewId();
                phc.setTemplateId(templateId);
                phc.setEntityId(currentAccountId);
                phc.setEntityType("account");
                phc.setAllowChoose(Integer.valueOf(allowHotSpotChoose));
                phc.setAllowCustomize(1);
                DBAgent.save(phc);
            }
            
            // Turning it off at account level deletes member choices within the account, keeping
            // the account's own and the group's.
            if (allowHotSpotChoose.equals("0")) {
                hql = "delete from PortalSkinChoice where templateId = :templateId and entityId != 0 and entityId != " + OrgConstants.GROUPID 
                            + " and entityId != :entityId and currentAccountid = :currentAccountid";
                
                params = new HashMap<String, Object>();
                params.put("templateId", templateId);
                params.put("entityId", currentAccountId);
                params.put("currentAccountid", currentAccountId);
                DBAgent.bulkUpdate(hql, params);
            }
        }else {
            return;
        }
    }
    
    /**
     * Same upsert as transAllowHotSpotChoose, but for allowCustomize; turning it off deletes
     * customized hotspot rows instead of skin choices.
     */
    @Override 
    @AjaxAccess
    public void transAllowHotSpotCustomize(Long templateId, String allowHotSpotCustomize) throws BusinessException { 
        boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
        User user = AppContext.getCurrentUser();
        long currentAccountId = user.getLoginAccount();
        String hql = "";
        if (user.isGroupAdmin() || (!isGroupVer && 
                (user.isAdministrator() || user.isSystemAdmin()))) {
            hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityType", "group");
            params.put("entityId", OrgConstants.GROUPID);
            
            List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
            if (lst1!=null&&lst1.size()!=0) {
                PortalHotSpotControl phc = lst1.get(0);
                phc.setAllowCustomize(Integer.valueOf(allowHotSpotCustomize));
                DBAgent.update(phc);
            }else{
                PortalHotSpotControl phc = new PortalHotSpotControl();
                phc.setNewId();
                phc.setTemplateId(templateId);
                phc.setEntityType("group");
                phc.setEntityId(OrgConstants.GROUPID);
                phc.setAllowChoose(1);
                phc.setAllowCustomize(Integer.valueOf(allowHotSpotCustomize));
                DBAgent.save(phc);
            }
            
            // Off at group level sets every account's row to 0 and deletes all module-1 hotspot
            // rows for the template except the imported defaults (entity 0) and the group's own.
            if (allowHotSpotCustomize.equals("0")) {
                hql = "update from PortalHotSpotControl set allowCustomize = :allowCustomize where templateId = :templateId and entityType = :entityType";
                
                params = new HashMap<String, Object>();
                params.put("templateId", templateId);
                params.put("entityType", "account");
                params.put("allowCustomize", Integer.valueOf(allowHotSpotCustomize));
                DBAgent.bulkUpdate(hql, params);
                
                hql = "delete from PortalHotspot where module = 1 and templateid = :templateId and entityId != 0 and entityId != :entityId";
                params = new HashMap<String, Object>();
                params.put("templateId", templateId);
                params.put("entityId", OrgConstants.GROUPID);
                DBAgent.bulkUpdate(hql, params);
                
                log.info("transAllowHotSpotCustomize, templateId:"+templateId);
            }
        }else if (user.isAdministrator()) {
            hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityType", "account");
            params.put("entityId", currentAccountId);
            
            List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
            if (lst1!=null&&lst1.size()!=0) {
                PortalHotSpotControl phc = lst1.get(0);
                phc.setAllowCustomize(Integer.valueOf(allowHotSpotCustomize));
                DBAgent.update(phc);
            }else{
                PortalHotSpotControl phc = new PortalHotSpotControl();
                phc.setNewId();
                phc.setTemplateId(templateId);
                phc.setEntityType("account");
                phc.setEntityId(currentAccountId);
                phc.setAllowChoose(1);
                phc.setAllowCustomize(Integer.valueOf(allowHotSpotCustomize));
                DBAgent.save(phc);
            }
            
            if (allowHotSpotCustomize.equals("0")) {
                // Off at account level deletes hotspot rows owned within the account (ext4),
                // keeping the account's own and the group's.
                hql = "delete from PortalHotspot where module = 1 and templateid = :templateId and entityId != 0 and entityId != " + OrgConstants.GROUPID
                            + " and entityId != :entityId and ext4 = :ext4";
                
                params = new HashMap<String, Object>();
                params.put("templateId", templateId);
                params.put("entityId", currentAccountId);
                params.put("ext4", String.valueOf(currentAccountId));
                DBAgent.bulkUpdate(hql, params);
                
                log.info("transAllowHotSpotCustomize, templateId, currentAccountId:"+templateId+","+currentAccountId);
            }
        }else{
            return;
        }
    }
    
    /**
     * Sets whether templates may be chosen at the current admin scope; turning it off removes
     * narrower choices. Members are ignored.
     */
    @Override 
    @AjaxAccess
    public void transAllowPortalTemplateChoose(String allowTemplateChoose) throws BusinessException { 
        boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
        User user = AppContext.getCurrentUser();
        long currentAccountId = user.getLoginAccount();
        String hql = "";
        // Parsed before the role check, so non-numeric input throws even for members.
        int allowChoose = Integer.valueOf(allowTemplateChoose);
        if (user.isGroupAdmin() || (!isGroupVer && 
                (user.isAdministrator() || user.isSystemAdmin()))) {
            hql = "from PortalTemplateChoiceControl where entityType = :entityType and entityId = :entityId";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("entityType", "group");
            params.put("entityId", OrgConstants.GROUPID);
            
            List<PortalTemplateChoiceControl> lst1 = DBAgent.find(hql, params);
            if (lst1!=null&&lst1.size()!=0) {
                PortalTemplateChoiceControl control = lst1.get(0);
                control.setAllowChoose(allowChoose);
                DBAgent.update(control);
            }else{
                PortalTemplateChoiceControl control = new PortalTemplateChoiceControl();
                control.setNewId();
                control.setEntityType("group");
                control.setEntityId(OrgConstants.GROUPID);
                control.setAllowChoose(allowChoose);
                DBAgent.save(control);
            }
            
            // Off at group level deletes the account control rows instead of updating them, so
            // accounts then inherit 0 from the group row in getAllowPortalTemplateChoose. It also
            // deletes every type-1 setting except entity 0 and the group's own.
            if (allowChoose==0) {
                hql = "delete from PortalTemplateChoiceControl where entityType = :entityType";
                params = new HashMap<String, Object>();
                params.put("entityType", "account");
                DBAgent.bulkUpdate(hql, params);
                
                hql = "delete from PortalTemplateSetting where templateType = 1 and entityId != 0 and entityId != :entityId";
                params = new HashMap<String, Object>();
                params.put("entityId", OrgConstants.GROUPID);
                DBAgent.bulkUpdate(hql, params);
            }
        }else if (user.isAdministrator()) {
            hql = "from PortalTemplateChoiceControl where entityType = :entityType and entityId = :entityId";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("entityType", "account");
            params.put("entityId", currentAccountId);
            
            List<PortalTemplateChoiceControl> lst1 = DBAgent.find(hql, params);
            if (lst1!=null&&lst1.size()!=0) {
                PortalTemplateChoiceControl control = lst1.get(0);
                control.setAllowChoose(allowChoose);
                DBAgent.update(control);
            }else{
                PortalTemplateChoiceControl control = new PortalTemplateChoiceControl();
                control.setNewId();
                control.setEntityType("account");
                control.setEntityId(currentAccountId);
                control.setAllowChoose(allowChoose);
                DBAgent.save(control);
            }
            
            if (allowChoose==0) {
                // Off at account level deletes type-1 settings within the account, keeping the
                // account's own and the group's.
                hql = "delete from PortalTemplateSetting where templateType = 1 and entityId != 0 and entityId != " + OrgConstants.GROUPID
                            + " and entityId != :entityId and currentAccountid = :currentAccountid";
                params = new HashMap<String, Object>();
                params.put("currentAccountid", currentAccountId);
                params.put("entityId", currentAccountId);
                DBAgent.bulkUpdate(hql, params);
            }
        }else{
            return;
        }
    }

    /**
     * Notifies users who follow the given scope's skin that it changed after a restore. Users with
     * their own customization are left out, and members restoring for themselves send nothing.
     */
    @AjaxAccess
    private void sendSwictchSkinMsgAfterRestore(Long templateId,String skinStyle) throws BusinessException {    	
    	boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
    	User user = AppContext.getCurrentUser();
    	long currentAccountId = user.getLoginAccount();
    	Collection<Long> usersForSendMsg = null;
    	
    	// By De Morgan this is the same test as isGroupAdmin() or (not a group edition and
    	// administrator or system admin) used in the other methods.
    	if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){    		
    		//集团 或单独 同时有人员、account管理员、系统管理员兼任时
    		List<V3xOrgMember> memebers = this.orgManager.getAllMembers(OrgConstants.GROUPID);
    		
    		Set<Long> allMembers = new HashSet<Long>();
    		if(memebers != null && memebers.size() > 0){
    			for (V3xOrgMember member : memebers) {
    				allMembers.add(member.getId());
    			}
    		}
    		
    		// The group admin and every customized user are removed from the recipient set.
    		allMembers.remove(OrgConstants.GROUP_ADMIN_ID);
    		Set<Long> customizedUserIds = getCustomizedUserId(templateId, skinStyle, null);
    		usersForSendMsg = CollectionUtils.subtract(allMembers, customizedUserIds);
    	}  
    	else{
    		if(user.isAdministrator()){
    			//单组织下，account管理员
    			
    			List<V3xOrgMember> memebers = this.orgManager.getAllMembers(currentAccountId);
        		
        		Set<Long> allMembers = new HashSet<Long>();
        		if(memebers != null && memebers.size() > 0){
        			for (V3xOrgMember member : memebers) {
        				allMembers.add(member.getId());
        			}
        		}
        		
        		V3xOrgMember accountAdmin = this.orgManager.getAdministrator(currentAccountId);
        		if(accountAdmin!=null){
        			allMembers.remove(accountAdmin.getId());
        		}
        		
        		Set<Long> customizedUserIds = getCustomizedUserId(templateId, skinStyle, String.valueOf(currentAccountId));
        		usersForSendMsg = CollectionUtils.subtract(allMembers, customizedUserIds);
    		}
    		else{
    			//单组织下，单独拥有人员的角色
    			return ;
    		}
    		
    	}
    	
    	if(usersForSendMsg != null && usersForSendMsg.size()>0){    		
    		// The message carries the localized style name, and each receiver is tied to the
    		// template ID.
    		MessageContent content = MessageContent.get("portal.skin.update", ResourceUtil.getString("portal.skin." + skinStyle));
    		
    		Collection<MessageReceiver> receivers = MessageReceiver.get(templateId, usersForSendMsg);
    		userMessageManager.sendSystemMessage(content, ApplicationCategoryEnum.organization, AppContext.currentUserId(), receivers);
    	}    	
    
    	
    }    

	/**
	 * Records the chosen skin style for a template at the current scope and returns the template
	 * ID it was given. Group and account changes notify the users who follow them.
	 */
	@Override
	@AjaxAccess
	public Long transSwitchSkinStyle(Long templateId, String skinStyle) throws BusinessException{
		boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		long currentUserId = user.getId();
		long currentAccountId = user.getLoginAccount();
		
		Collection<Long> usersForSendMsg = null;
		//集团 或单独 同时有人员、account管理员、系统管理员兼任时
    	if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){
    		// The scope's own choice is updated in place or created with entity type "group"; the
    		// account and member branches do the same with their own IDs and types.
    		PortalSkinChoice skinChoice = portalSkinChoiceManager.getSelfSkinChoiceBy(templateId, OrgConstants.GROUPID, OrgConstants.GROUPID);
    		
    		if(skinChoice != null){        		
        		skinChoice.setTemplateId(templateId);
        		skinChoice.setSkinStyle(skinStyle);
        		DBAgent.update(skinChoice);	       	
        	}
        	else{        		
        		skinChoice = new PortalSkinChoice();
        		skinChoice.setNewId();
        		skinChoice.setEntityId(OrgConstants.GROUPID);
        		skinChoice.setEntityType("group");
        		skinChoice.setTemplateId(templateId);
        		skinChoice.setSkinStyle(skinStyle);
        		skinChoice.setCurrentAccountid(OrgConstants.GROUPID);
        		DBAgent.save(skinChoice);

        	} 

    		List<V3xOrgMember> memebers = this.orgManager.getAllMembers(OrgConstants.GROUPID);
    		
    		Set<Long> allMembers = new HashSet<Long>();
    		if(memebers != null && memebers.size() > 0){
    			for (V3xOrgMember member : memebers) {
    				allMembers.add(member.getId());
    			}
    		}
    		
    		allMembers.remove(OrgConstants.GROUP_ADMIN_ID);
    		// Recipients are all group members except the group admin and users with their own
    		// customization.
    		Set<Long> customizedUserIds = getCustomizedUserId(templateId, skinStyle, null);
    		usersForSendMsg = CollectionUtils.subtract(allMembers, customizedUserIds);    		
    	}   

    	else{
    		if(user.isAdministrator()){
    			PortalSkinChoice skinChoice = portalSkinChoiceManager.getSelfSkinChoiceBy(templateId, currentAccountId, currentAccountId);
    			
    			if(skinChoice != null){        		
            		skinChoice.setTemplateId(templateId);
            		skinChoice.setSkinStyle(skinStyle);
            		DBAgent.update(skinChoice);	       	
            	}
            	else{        		
            		skinChoice = new PortalSkinChoice();
            		skinChoice.setNewId();
            		skinChoice.setEntityId(currentAccountId);
            		skinChoice.setEntityType("account");
            		skinChoice.setTemplateId(templateId);
            		skinChoice.setSkinStyle(skinStyle);
            		skinChoice.setCurrentAccountid(currentAccountId);
            		DBAgent.save(skinChoice);
            	} 
	    		
    			List<V3xOrgMember> memebers = this.orgManager.getAllMembers(currentAccountId);
	    		
	    		Set<Long> allMembers = new HashSet<Long>();
	    		if(memebers != null && memebers.size() > 0){
	    			for (V3xOrgMember member : memebers) {
	    				allMembers.add(member.getId());
	    			}
	    		}
	    		
	    		V3xOrgMember accountAdmin = this.orgManager.getAdministrator(currentAccountId);
	    		if(accountAdmin!=null){
	    			allMembers.remove(accountAdmin.getId());
	    		}
	    		
	    		Set<Long> customizedUserIds = getCustomizedUserId(templateId, skinStyle, String.valueOf(currentAccountId));
	    		usersForSendMsg = CollectionUtils.subtract(allMembers, customizedUserIds);
        	}
        	else{
        		// Members only record their own choice and return at once, without sending any
        		// message.
        		PortalSkinChoice skinChoice = portalSkinChoiceManager.getSelfSkinChoiceBy(templateId, currentUserId, currentAccountId);
        		
        		if(skinChoice != null){        		
            		skinChoice.setTemplateId(templateId);
            		skinChoice.setSkinStyle(skinStyle);
            		DBAgent.update(skinChoice);	       	
            	}
            	else{        		
            		skinChoice = new PortalSkinChoice();
            		skinChoice.setNewId();
            		skinChoice.setEntityId(currentUserId);
            		skinChoice.setEntityType("member");
            		skinChoice.setTemplateId(templateId);
            		skinChoice.setSkinStyle(skinStyle);
            		skinChoice.setCurrentAccountid(currentAccountId);
            		DBAgent.save(skinChoice);

            	} 	
            	return templateId;
        	}
    	}
    	
    	
    
    	//A6s皮肤下不向用户发送皮肤切换消息
    	boolean isA6sSkin = Boolean.valueOf(Functions.getSysFlag("frontPage_isA6sSkin").toString());
    	if(usersForSendMsg != null && usersForSendMsg.size()>0 && !isA6sSkin){    		
    		MessageContent content = MessageContent.get("portal.skin.update", ResourceUtil.getString("portal.skin." + skinStyle));
    		
    		Collection<MessageReceiver> receivers = MessageReceiver.get(templateId, usersForSendMsg);
    		userMessageManager.sendSystemMessage(content, ApplicationCategoryEnum.organization, AppContext.currentUserId(), receivers);
    	}
    	
		return templateId;
	}	

	/**
	 * Returns the current scope's logo as "/" plus the logoImg hotspot value, or an empty string
	 * when no logo row exists. The setting and the skin choice are expected to exist.
	 */
	@Override
	@AjaxAccess
    public String getCurrentLogo() throws BusinessException{
    	boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
    	User user = AppContext.getCurrentUser();
    	long entityId = user.getId();
    	long accountId = user.getLoginAccount();
    	if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){
    		entityId = OrgConstants.GROUPID;
    		accountId = OrgConstants.GROUPID;
    	}
    	else if(user.isAdministrator()){
    		entityId = user.getLoginAccount();
    		accountId = user.getLoginAccount();
    	} 
    	
    	PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(entityId, accountId);
    	PortalSkinChoice skinChoice = portalSkinChoiceManager.getPortalSkinChoiceBy(setting.getTemplateId(), entityId, accountId);
    	List<PortalHotspot> hotSpots = portalHotSpotManager.getHotSpotsBy(setting.getTemplateId(), skinChoice.getSkinStyle(), entityId, accountId);
    	for (PortalHotspot hotspot : hotSpots) {
    		if(entityId == OrgConstants.GROUPID.longValue() && hotspot.getHotspotkey().equals("logoImg")){
    			return "/" + hotspot.getHotspotvalue();
    		}
            
    		if(hotspot.getHotspotkey().equals("logoImg")){
                return "/" + hotspot.getHotspotvalue();
            }
        }
    	return "";
    }
	
	/**
	 * Same logo lookup for a given account, using that account as both entity and account.
	 */
	@Override
	@AjaxAccess
    public String getAccountLogo(Long accountId) throws BusinessException{
    	PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(accountId, accountId);
    	PortalSkinChoice skinChoice = portalSkinChoiceManager.getPortalSkinChoiceBy(setting.getTemplateId(), accountId, accountId);
    	List<PortalHotspot> hotSpots = portalHotSpotManager.getHotSpotsBy(setting.getTemplateId(), skinChoice.getSkinStyle(), accountId, accountId);
    	
    	if(CollectionUtils.isNotEmpty(hotSpots)){
	    	for (PortalHotspot hotspot : hotSpots) {
	            if(hotspot.getHotspotkey().equals("logoImg")){
	                return "/" + hotspot.getHotspotvalue();
	            }
	        }
    	}
    	return "";
    }
	
	
	/**
	 * Resolves the current scope and returns its hotspots for one template and skin style.
	 */
	@Override
	@AjaxAccess
	public List<PortalHotspot> getHotSpotsByExt10(Long templateId, String skinStyle) throws BusinessException{
		boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		long entityId = user.getId();
		long accountId = user.getLoginAccount();
		if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){
    		entityId = OrgConstants.GROUPID;
    		accountId = OrgConstants.GROUPID;
    	}
    	else if(user.isAdministrator()){
    		entityId = user.getLoginAccount();
    		accountId = user.getLoginAccount();
    	}
    	List<PortalHotspot> list = this.portalHotSpotManager.getHotSpotsBy(templateId, skinStyle, entityId, accountId);
		return list;

	}

	/**
	 * Returns a one-element JSON array holding the scope's current template with its hotspots for
	 * the scope's skin attached.
	 */
	@Override
	@AjaxAccess
    public String getCurrentPortalTemplateAndHotSpots() throws BusinessException{
		boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
    	User user = AppContext.getCurrentUser();
    	long entityId = user.getId();
    	long accountId = user.getLoginAccount();
    	if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){
    		entityId = OrgConstants.GROUPID;
    		accountId = OrgConstants.GROUPID;
    	}
    	else if(user.isAdministrator()){
    		entityId = user.getLoginAccount();
    		accountId = user.getLoginAccount();
    	} 
    	PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(entityId, accountId);
    	PortalTemplate pt = DBAgent.get(PortalTemplate.class, setting.getTemplateId());
    	PortalSkinChoice skinChoice = portalSkinChoiceManager.getPortalSkinChoiceBy(setting.getTemplateId(), entityId, accountId);
		List<PortalHotspot> hotSpots = portalHotSpotManager.getHotSpotsBy(setting.getTemplateId(), skinChoice.getSkinStyle(), entityId, accountId);
    	pt.setPortalHotspots(hotSpots);
    	List<PortalTemplate> ptList = new ArrayList<PortalTemplate>();
    	ptList.add(pt);
		return JSONUtil.toJSONString(ptList);
    }

	/**
	 * Creates or repoints the current scope's type-1 template setting at the given template.
	 */
	@Override
	@AjaxAccess
	public void transSwitchPortalTemplate(Long templateId) throws BusinessException {
		boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
		
		User user = AppContext.getCurrentUser();
		long entityId = user.getId();
		long accountId = user.getLoginAccount();
		String entityType = "member";
    	if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){
    		entityId = OrgConstants.GROUPID;
    		accountId = OrgConstants.GROUPID;
    		entityType = "group";
    	}
    	else if(user.isAdministrator()){
    		entityId = user.getLoginAccount();
    		accountId = user.getLoginAccount();
    		entityType = "account";
    	} 
		
		PortalTemplateSetting setting = portalTemplateSettingManager.selectSetting(1, entityType, entityId, accountId);
		if(setting == null){
			setting = new PortalTemplateSetting();
			setting.setNewId();
			setting.setTemplateId(templateId);
			setting.setTemplateType(1);
			setting.setEntityType(entityType);
			setting.setEntityId(entityId);
			setting.setCurrentAccountid(accountId);
			DBAgent.save(setting);
		}
		else{
			setting.setTemplateId(templateId);
			DBAgent.update(setting);
		}
	}

	/**
	 * Like getCurrentPortalTemplateAndHotSpots, but for a given template; that template and the
	 * scope's skin choice for it must exist.
	 */
	@Override
	@AjaxAccess
	public String getHotSpotsByTemplateId(Long portalTemplateId) throws BusinessException {
		User user = AppContext.getCurrentUser();
		boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
		long entityId = user.getId();
		long accountId = user.getLoginAccount();
		
		if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){
    		entityId = OrgConstants.GROUPID;
    		accountId = OrgConstants.GROUPID;
    	}
    	else if(user.isAdministrator()){
    		entityId = user.getLoginAccount();
    		accountId = user.getLoginAccount();
    	} 
		
		PortalSkinChoice skinChoice = portalSkinChoiceManager.getPortalSkinChoiceBy(portalTemplateId, entityId, accountId);
		
		List<PortalHotspot> hotSpots = portalHotSpotManager.getHotSpotsBy(portalTemplateId, skinChoice.getSkinStyle(), entityId, accountId);
		
		PortalTemplate pt = DBAgent.get(PortalTemplate.class, portalTemplateId);
		pt.setPortalHotspots(hotSpots);
    	List<PortalTemplate> ptList = new ArrayList<PortalTemplate>();
    	ptList.add(pt);
		return JSONUtil.toJSONString(ptList);
	}
	
	/**
	 * Returns the mainBgImg value for the current scope without a leading slash, or an empty
	 * string when the row is absent.
	 */
	@Override
	public String getCurrentBgPic() throws BusinessException{
    	boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
    	User user = AppContext.getCurrentUser();
    	long entityId = user.getId();
    	long accountId = user.getLoginAccount();
    	if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){
    		entityId = OrgConstants.GROUPID;
    		accountId = OrgConstants.GROUPID;
    	}
    	else if(user.isAdministrator()){
    		entityId = user.getLoginAccount();
    		accountId = user.getLoginAccount();
    	} 
    	
    	PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(entityId, accountId);
    	PortalSkinChoice skinChoice = portalSkinChoiceManager.getPortalSkinChoiceBy(setting.getTemplateId(), entityId, accountId);
    	List<PortalHotspot> hotSpots = portalHotSpotManager.getHotSpotsBy(setting.getTemplateId(), skinChoice.getSkinStyle(), entityId, accountId);
    	for (PortalHotspot hotspot : hotSpots) {     		
    		if(hotspot.getHotspotkey().equals("mainBgImg")){
                return hotspot.getHotspotvalue();
            }
        }
    	return "";
    }

    /**
     * Returns the mainBgColor value for the current scope, or an empty string when the row is
     * absent.
     */
    @Override
    public String getCurrentBgColor() throws BusinessException{
    	boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
    	User user = AppContext.getCurrentUser();
    	long entityId = user.getId();
    	long accountId = user.getLoginAccount();
    	if(user.isGroupAdmin() || !(isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))){
    		entityId = OrgConstants.GROUPID;
    		accountId = OrgConstants.GROUPID;
    	}
    	else if(user.isAdministrator()){
    		entityId = user.getLoginAccount();
    		accountId = user.getLoginAccount();
    	} 
    	
    	PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(entityId, accountId);
    	PortalSkinChoice skinChoice = portalSkinChoiceManager.getPortalSkinChoiceBy(setting.getTemplateId(), entityId, accountId);
    	List<PortalHotspot> hotSpots = portalHotSpotManager.getHotSpotsBy(setting.getTemplateId(), skinChoice.getSkinStyle(), entityId, accountId);
    	for (PortalHotspot hotspot : hotSpots) {     		
    		if(hotspot.getHotspotkey().equals("mainBgColor")){
                return hotspot.getHotspotvalue();
            }
        }
    	return "";
    }
	
	/**
	 * Delegates to the DAO.
	 */
	@Override
	@AjaxAccess
	public List<PortalTemplate> getSystemInitPortalTemplateList() throws BusinessException {
		return portalTemplateDao.getSystemInitPortalTemplateList();
	}

	/**
	 * Returns the template ID of the current scope's effective setting, which must exist.
	 */
	@Override
	public Long getCurrentUserDefaultPortalTemplateId() throws BusinessException {
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		long entityId = user.getId();
		long accountId = user.getLoginAccount();
		// && binds tighter than ||, so this is the same group-scope test as in the other methods.
		if (user.isGroupAdmin() || !isGroupVer && (user.isAdministrator() || user.isSystemAdmin())) {
			entityId = OrgConstants.GROUPID;
			accountId = OrgConstants.GROUPID;
		} else if (user.isAdministrator()) {
			entityId = user.getLoginAccount();
			accountId = user.getLoginAccount();
		}
		return portalTemplateSettingManager.getPortalSettingBy(entityId, accountId).getTemplateId();
	}
}
