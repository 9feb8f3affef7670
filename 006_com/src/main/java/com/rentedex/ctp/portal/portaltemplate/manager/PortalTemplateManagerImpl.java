/*
 * Manages portal templates: it lists them, imports them from uploaded zip packages, exports them
 * back to zip, deletes them, and resolves who may choose templates, skins and hotspot
 * customisation. An import opens the zip, parses and validates each top-level folder's
 * portalTemplateDef.xml into PortalTemplate objects, and saves their hotspots. It then checks the
 * zip entries, extracts them under the frames directory, and saves the templates. Export writes
 * the reverse: a generated definition file per template, followed by the template's folder from
 * disk. The permission methods read PortalHotSpotControl and PortalTemplateChoiceControl rows in
 * three tiers: group (GROUPID), account (login account) and ordinary member. An account row that
 * is missing inherits the group value, and a missing group row counts as allowed (1).
 */
package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.designer.vo.PortalTemplateChoose;
import com.rentedex.ctp.portal.designer.vo.SkinStyleAndCustomChoose;
import com.rentedex.ctp.portal.hotspot.manager.PortalHotSpotManager;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.manager.VPortalEngineManager;
import com.rentedex.ctp.portal.po.PortalHotSpotControl;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.po.PortalTemplateChoiceControl;
import com.rentedex.ctp.portal.po.PortalTemplateSetting;
import com.rentedex.ctp.portal.portaltemplate.dao.PortalTemplateDao;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;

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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipException;

import org.apache.commons.beanutils.BeanUtils;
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

public class PortalTemplateManagerImpl implements PortalTemplateManager {
	private static final Log log = LogFactory.getLog(PortalTemplateManagerImpl.class);
	/**
	 * Root folder for all template directories, built once at class load as
	 * ApplicationRoot/main/frames/. It keeps a trailing separator so that a relative zip entry or
	 * template folder name can be appended directly, e.g. "blue/index.jsp" becomes
	 * ApplicationRoot/main/frames/blue/index.jsp.
	 */
	private static final String Template_Parent_Path = AppContext.getSystemProperty("ApplicationRoot")+File.separator+"main"+File.separator+"frames"+File.separator;
	/**
	 * Name of the definition file that must sit directly inside each template's top-level folder
	 * in an import zip. Export writes the same name back.
	 */
	private static final String TemplateDef_FileName = "portalTemplateDef.xml";
	private PortalTemplateDao portalTemplateDao;
	private PortalTemplateAclManager portalTemplateAclManager;
	private PortalTemplateSettingManager portalTemplateSettingManager;
	private PortalHotSpotManager portalHotSpotManager;
	private FileManager fileManager;
	private OrgManager orgManager;
	private PortalCacheManager portalCacheManager;
	private VPortalEngineManager vPortalEngineManager;
	
	public void setvPortalEngineManager(VPortalEngineManager vPortalEngineManager) {
		this.vPortalEngineManager = vPortalEngineManager;
	}

	public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager = portalCacheManager;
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

	
	public void setPortalHotSpotManager(PortalHotSpotManager portalHotSpotManager) {
		this.portalHotSpotManager = portalHotSpotManager;
	}

	
	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	public void setPortalTemplateSettingManager(
			PortalTemplateSettingManager portalTemplateSettingManager) {
		this.portalTemplateSettingManager = portalTemplateSettingManager;
	}

	public void init(){
	}
	
	@Override
	@AjaxAccess
	public FlipInfo selectPortalTemplate(FlipInfo fi,Map params)
			throws BusinessException {
		// The DAO fills the page; each row is a Map carrying at least an "id" of type Long, which
		// the loop below reads.
		fi = portalTemplateDao.selectPortalTemplate(fi, params);
		List<Map> portalTemplates = fi.getData();
		
		// "entityId" must be present as a String; a missing key or a non-numeric value throws
		// before any setting lookup.
		Long entityId = Long.valueOf((String)params.get("entityId"));
		// "currentAccountId" may arrive as a Long or as a String (other types hit the String
		// cast); both forms are normalised to a Long here.
		Object caId = params.get("currentAccountId");
		Long currentAccountId = null;
		if(caId != null && !(caId instanceof Long)){
			currentAccountId = Long.valueOf((String)params.get("currentAccountId"));
		}else if(caId != null && caId instanceof Long){
			currentAccountId = (Long)caId;
		}
		// Without an explicit account id, the login account from AppContext is used. currentUserId
		// is adjusted here but not passed on; only currentAccountId reaches the setting lookup.
		if(currentAccountId == null){
			long currentUserId = AppContext.currentUserId();
			currentAccountId = AppContext.currentAccountId();
			if(currentUserId==OrgConstants.SUPER_ADMIN_ID.longValue()){
				currentUserId = OrgConstants.GROUPID;
			}else if(currentUserId==OrgConstants.GROUP_ADMIN_ID.longValue()){
				currentUserId = OrgConstants.GROUPID;
			}else{
				if(orgManager.isAdministratorById(currentUserId, currentAccountId))
					currentUserId = currentAccountId;
			}
		}
		// The setting for this entity/account pair decides which template is flagged as the
		// default in the returned rows.
		PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(entityId, currentAccountId);
		
		// Each row gets sdefault=1 when its id equals the setting's templateId and 0 otherwise.
		// For example, with a setting templateId of 5, only the row with id 5 is marked 1.
		for(Map portalTemplate : portalTemplates){
			Long portalTemplateId = (Long) portalTemplate.get("id");
			if(portalTemplateId.longValue() == setting.getTemplateId().longValue()){
				portalTemplate.put("sdefault", 1);
			}else{
				portalTemplate.put("sdefault", 0);
			}
		}
		return fi;
	}

	@Override
	@AjaxAccess
	public void deletePortalTemplateByIds(List<String> templateIds)
			throws BusinessException {
		// Templates are collected and removed in one batch after the loop. The ACL and hotspot
		// rows are removed per template inside the loop, so an id that fails a later check throws
		// after earlier templates' ACL and hotspot rows were already deleted, unless an outer
		// transaction rolls them back.
		List<PortalTemplate> templateToBeDeleteList = new ArrayList<PortalTemplate>();
		List<String> directories = new ArrayList<String>();
		for(String templateId : templateIds){
			PortalTemplate pt = (PortalTemplate) DBAgent.get(PortalTemplate.class, Long.valueOf(templateId));
			if(pt == null){
				throw new BusinessException("模板不存在，id:"+templateId);
			}
			// Templates with preset=1 are protected, and one such id aborts the whole call.
			if(pt.getPreset().intValue() == 1){
				throw new BusinessException("预制模板不能删除！模板名称："+pt.getName());
			}
			templateToBeDeleteList.add(pt);
			// The folder that gets deleted is the part of the stored path before its first '/',
			// e.g. "blue/index.jsp" gives "blue"; the path must contain a '/'.
			String path = pt.getPath();
			if(path!=null&&path.trim().length()>0){
				path = path.substring(0, path.indexOf("/"));
			}
			try {
				// Before anything is queued for deletion, the canonical location of the folder
				// must lie under the frames root; a folder name with '..' that resolves elsewhere
				// is rejected.
				if(!isInsideTemplateRoot(new File(Template_Parent_Path+path))){
					throw new BusinessException("模板目录不在模板根目录下，path："+pt.getPath());
				}
			} catch (IOException e) {
				throw new BusinessException(e);
			}
			//PortalTemplateSetting和PortalTemplateChoiceControl中的关联数据不在这里删除
			//删除这个模板对应的acl的信息
			portalTemplateAclManager.deleteAclByTemplateId(pt.getId());
			//删除这个模板对应的热点信息
			portalHotSpotManager.deleteByTemplateId(pt.getId());
			//添加到目录列表
			directories.add(Template_Parent_Path+path);
		}
		
		// Database rows go first; directories are removed only after the batch delete has
		// returned.
		DBAgent.deleteAll(templateToBeDeleteList);
		
		// Each folder is removed recursively; the first IOException stops the loop, so later
		// folders stay on disk.
		for(String directory:directories){
			try {
				FileUtils.deleteDirectory(new File(directory));
			} catch (IOException e) {
				throw new BusinessException(e);
			}
		}
	}
	
	/**
	 * 传过来的参数，用户选择的哪个压缩包
	 * 在数据库中，新建模板对象。写入模板首页文件到文件系统中
	 * */
	@Override
	@AjaxAccess
	public void transProcessUploadedFile(File uploadedFile)
			throws BusinessException {
		
		//在程序退出之前，必须要关闭zipFile，否则，直接删除文件的话，该文件仍然存在！
		ZipFile zipFile = null;
		try {
			// The ZipFile must be closed in finally; the existing comment notes that the uploaded
			// file cannot be removed while it is open.
			zipFile = new ZipFile(uploadedFile);
			//先检查zip包中的定义文件，如果不存在，导入失败
			List<PortalTemplate> portalTemplates = releaseTemplateDefinitionFile(zipFile);	
			//把zip包中定义文件以外的内容释放到模板目录
			releaseTemplateDirectory(zipFile,portalTemplates);
			//保存到数据库中
			DBAgent.saveAll(portalTemplates);
		} catch (IOException e) {
			throw new BusinessException(e);
		}finally{
			// If the ZipFile constructor failed, zipFile is still null, and this block throws the
			// "standard zip" message; that exception replaces whatever was thrown in the try.
			try{
				if(zipFile==null){
					throw new BusinessException("压缩包必须用标准zip格式！");
				}else
					zipFile.close();
			}catch (IOException e){
				throw new BusinessException(e);
			}
		}
	}

	
	
	/**
	 * Extracts every non-definition entry of the zip under Template_Parent_Path and gives each
	 * parsed template its thumbnail. Every entry's name is checked against the frames root before
	 * any file is written, and each template's home path must name a real entry. A failure while
	 * writing a file deletes that file, but files already written stay.
	 */
	private void releaseTemplateDirectory(ZipFile zipFile,List<PortalTemplate> portalTemplates)throws BusinessException{
		// The frames root may not exist yet on a fresh install; mkdirs creates all the missing
		// parents.
		File rootDirectory = new File(Template_Parent_Path);
		if(!rootDirectory.exists())
			rootDirectory.mkdirs();
		//如果定义文件检查通过后，就可以在服务器上创建这些文件了。
		//先过滤出来除定义文件以外的zipEntry列表。其余的文件都写入path中。
		List<ZipEntry> zipEntrys = new ArrayList<ZipEntry>();
		
		Enumeration e = zipFile.getEntries();
		while(e.hasMoreElements()){
			ZipEntry entry = (ZipEntry) e.nextElement();
			String entryName = entry.getName();
			try {
				// This containment check runs for every entry, the definition files included,
				// before any entry is extracted. An entry such as "../x.jsp" therefore aborts the
				// import without writing anything.
				if(!isInsideTemplateRoot(new File(Template_Parent_Path+entryName))){
					throw new BusinessException("压缩包中的文件路径不合法："+entryName);
				}
			} catch (IOException e1) {
				throw new BusinessException(e1);
			}
			// The pattern only matches a definition file one level deep:
			// "blue/portalTemplateDef.xml" is skipped, while "blue/sub/portalTemplateDef.xml" is
			// extracted like any other file.
			if(!entryName.matches("[^/]*/"+TemplateDef_FileName)){
				zipEntrys.add(entry);
			}
		}
		
		// Cross-checks each template's declared path against the entry list before extraction, so
		// a bad path fails before any file is written.
		for(PortalTemplate pt :portalTemplates){
			int count = 0;
			String path = pt.getPath();
			String templateRootPath = path.substring(0,path.indexOf("/"));
			String thumbnail = null;
			for(ZipEntry zipEntry : zipEntrys){
				String entryName = zipEntry.getName();
				// Any entry named like "blue/thumbnail.png" under the template's folder is taken
				// as the thumbnail. When several match, the last one in zip order wins, and null
				// is stored if none match.
				if(entryName.startsWith(templateRootPath+"/thumbnail.")){
					thumbnail = entryName;
				}
				// Windows-style separators in the declared path are normalised before comparison:
				// first doubled backslashes are collapsed, then each backslash becomes '/'. For
				// example, "blue\\index.jsp" is compared as "blue/index.jsp".
				if(path.replace("\\\\", "\\").replace("\\", "/").equals(entryName)){
					count++;
				}
			}
			// count stays 0 when no entry name equals the normalised path, i.e. the template's
			// start page is missing from the package.
			if(count==0){
				throw new BusinessException("模板首文件路径在压缩包中找不到，path："+path);
			}
			pt.setThumbnail(thumbnail);
		}
		
		//释放压缩包中的文件
		for(ZipEntry zipEntry:zipEntrys){
			String entryName = zipEntry.getName();
			String templateRootPath = Template_Parent_Path+entryName;
			File file = new File(templateRootPath);
			// Only non-directory entries that contain a '/' are copied as files. Directory entries
			// and top-level names are created as directories. getParentFile().mkdirs() covers zips
			// that list files without listing their parent folders.
			if(entryName.contains("/")&&!zipEntry.isDirectory()){
				try{
					file.getParentFile().mkdirs();
					// Both streams are closed in the inner finally whatever happens. The outer
					// catches then delete the partly written target file before rethrowing.
					InputStream in = zipFile.getInputStream(zipEntry);
					OutputStream out = null;
					try{
						out = new FileOutputStream(file);
						IOUtils.copy(in, out);
					}finally{
						IOUtils.closeQuietly(in);
						IOUtils.closeQuietly(out);
					}
				}catch(ZipException e1){
					//给删除
					file.delete();
					throw new BusinessException(e1);
				}catch(IOException e1){
					//给删除
					file.delete();
					throw new BusinessException(e1);
				}
			}else{
				//目录级的
				file.mkdirs();
			}
		}
	}
	
	/**
	 * 判断文件是否位于模板根目录之下
	 * */
	private static boolean isInsideTemplateRoot(File file) throws IOException{
		// The separator is appended so that a sibling such as ".../frames2/x" does not pass the
		// prefix test against ".../frames". getCanonicalPath resolves '..' segments before the
		// comparison.
		String root = new File(Template_Parent_Path).getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(root);
	}
	
	/**
	 * 检查数据库中是否已存在该字段值，存在返回true，否则返回false
	 * */
	private boolean checkDuplicateInDB(String fieldName,Object[] valueArray,Long id) throws BusinessException{
		// Counts PortalTemplate rows whose given column matches any of the values, excluding the
		// row with the passed id; import passes -1L for id. fieldName is placed into the HQL text
		// as is, and only the values are bound as parameters. An empty or null array is rejected.
		if(valueArray == null || valueArray.length == 0){
			throw new BusinessException("valueList为空！");
		}
		List valueList = new ArrayList();
		for(int i=0;i<valueArray.length;i++){
			valueList.add(valueArray[i]);
		}
		StringBuffer sql = new StringBuffer();
		sql.append("select count(id) from PortalTemplate where ");
		sql.append(fieldName).append(" in (:valueList) and id != :id ");
		Map params  =new HashMap();
		params.put("valueList", valueList);
		params.put("id", id);
		List list = DBAgent.find(sql.toString(), params);
		// The count query returns a single Long, and any count above 0 means a duplicate.
		Long count = (Long) list.get(0);
		return count > 0;
	}
	
	/**
	 * Parses and validates every top-level portalTemplateDef.xml in the zip, building one unsaved
	 * PortalTemplate per definition plus its hotspots. Validation covers names, paths,
	 * descriptions, preset, sort and each hotspot's fields, checking uniqueness both within the
	 * package and against the database. The hotspots are saved here, before the caller extracts
	 * files and saves the templates. The first violation throws a BusinessException naming the
	 * folder.
	 */
	private List<PortalTemplate> releaseTemplateDefinitionFile(ZipFile zipFile)throws BusinessException{
		List<PortalTemplate> portalTemplates = new ArrayList<PortalTemplate>();
		//查看定义文件
		Enumeration e = zipFile.getEntries();
		List<ZipEntry> defFileEntryList = new ArrayList<ZipEntry>();
		List<ZipEntry> directoryList = new ArrayList<ZipEntry>(); 
		while(e.hasMoreElements()){
			ZipEntry entry = (ZipEntry) e.nextElement();
			// Definition files must be directly under a top-level folder, e.g.
			// "blue/portalTemplateDef.xml".
			if(!entry.isDirectory()&&entry.getName().matches("[^/]*/"+TemplateDef_FileName)){
				defFileEntryList.add(entry);
			}else if(entry.isDirectory()&&entry.getName().matches("[^/]+/")){
				directoryList.add(entry);
			}
		}
		if(defFileEntryList!=null&&defFileEntryList.size()!=0){
			// With explicit folder entries, there must be at least as many definition files as
			// top-level folders; for example, 3 folders and 2 definition files are rejected.
			if(defFileEntryList.size()<directoryList.size()){
				throw new BusinessException("模板根目录下缺少"+TemplateDef_FileName+"文件！");
			}

			// A top-level folder that already exists under the frames root counts as an earlier
			// import, and the whole package is refused.
			for(ZipEntry directoryEntry : directoryList){
				File directory = new File(Template_Parent_Path+directoryEntry.getName());
				if(directory.isDirectory()&&directory.exists()){
					throw new BusinessException("模板已经导入过，不能重复导入！模板文件根目录："+directoryEntry.getName());
				}
			}

			List<PortalHotspot> hotspotList = new ArrayList<PortalHotspot>();
			//以key为名称，value为名称
			Map<String,String> nameMap = new HashMap<String,String>(defFileEntryList.size());
			// nameMap and pathMap only serve as seen-sets, so that two definitions inside the same
			// zip cannot share a name or a path.
			Map<String,String> pathMap = new HashMap<String,String>(defFileEntryList.size());

			for(int templateIndex=0;templateIndex<defFileEntryList.size();templateIndex++){
				//读取定义文件，定义文件需要描述模板名称，模板的文件路径。
				ZipEntry defEntry = defFileEntryList.get(templateIndex);
				// The folder name before the first '/' is used only to label error messages.
				String rootDirectoryName = defEntry.getName().substring(0,defEntry.getName().indexOf("/"));
				Document doc = null;
				InputStream is = null;
				try {
					is = zipFile.getInputStream(defEntry);
					InputStreamReader ireader = new InputStreamReader(is, "UTF-8");
					BufferedReader br = new BufferedReader(ireader);
					StringBuilder sb = new StringBuilder();
					String str = null;
					// Lines are joined without separators before parsing, so the XML is read as
					// one continuous string.
					while ((str = br.readLine()) != null) {
						sb.append(str);
					}
					//不允许DOCTYPE，防止外部实体注入
					SAXReader reader = new SAXReader();
					reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					doc = reader.read(new StringReader(sb.toString()));
				} catch (FileNotFoundException e1) {
					throw new BusinessException(e1);
				} catch (IOException e2) {
					throw new BusinessException(e2);
				} catch (DocumentException e3) {
					log.error(e3);
					throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件解析失败，请检查文件格式！");
				} catch (SAXException e5) {
					throw new BusinessException(e5);
				}finally{
					if(is!=null){
						try{
							is.close();
						}catch(IOException e4){
							throw new BusinessException(e4);
						}
					}
				}
				
				// The root element must be <portalTemplate>; any other root rejects the file.
				Element rootElt = doc.getRootElement();
				if(rootElt==null || !"portalTemplate".equals(rootElt.getName()))
					throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件格式不对，portalTemplate节点不存在");

				// The literal text "null" is treated like an empty value for required nodes, which
				// matches how escapeXml writes null fields on export.
				String name = rootElt.elementTextTrim("name");
				//矫正，所有的节点的值，如果为空，则不能有值，否则解析就麻烦了
				if(name==null||name.length()==0||"null".equals(name))
					throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中name节点为空！");
				// Each CJK ideograph is replaced by one letter, so the length stays the same and
				// the limit is simply 85 characters.
				if(name.replaceAll("[\u4e00-\u9fa5]", "a").length()>85){
					throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中name不能超过85个字！");
				}
				// The name must be unique within this package first, and then against existing
				// database rows.
				if(nameMap.containsKey(name)){
					throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中，name有重复，name: "+name);
				}else{
					nameMap.put(name, name);
				}
				//检查模板名称是否重复，必须唯一
				if(checkDuplicateInDB("name", new Object[]{name}, -1L)){
					throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中name节点值在数据库中重复！");
				}
				
				// path is the template's start page relative to the frames root, e.g.
				// "blue/index.jsp". Its first segment later decides the folder that is deleted or
				// exported.
				String path = rootElt.elementTextTrim("path");
				//模板首文件路径/
				if(path==null||path.length()==0||"null".equals(path))
					throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中path节点为空！");
				//不能含有中文
				if(path.replaceAll("[^\u4e00-\u9fa5]", "").length()>0){
					// Thrown when removing every non-ideograph still leaves text, i.e. the path
					// contains at least one CJK ideograph.
					throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中path不能含有中文！");
				}
				if(pathMap.containsKey(path)){
					throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中，path有重复，path: "+path);
				}else{
					pathMap.put(path, path);
				}
				//检查模板路径是否重复，必须唯一
				if(checkDuplicateInDB("path", new Object[]{path}, -1L)){
					throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中path节点值在数据库中重复！");
				}
				//模板描述
				String description = rootElt.elementTextTrim("description");
				// description is optional (null is allowed) but is limited to 500 characters when
				// present.
				if(description!=null && description.replaceAll("[\u4e00-\u9fa5]", "a").length()>500)
					throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中description不能超过500个字！");
				
				String preset = rootElt.elementTextTrim("preset");
				//预制模板
				
				if(preset==null||preset.length()==0||"null".equals(preset))
					throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中preset节点为空！");
				// preset accepts exactly "0" or "1"; a template imported with 1 cannot be deleted
				// later.
				if(!preset.equals("0")&&!"1".equals(preset))
					throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中preset节点值不为0或者1！");
				
				String sort = rootElt.elementTextTrim("sort");
				if(sort==null||sort.length()==0||"null".equals(sort))
					throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中sort节点为空！");
				try{
					// sort must parse as a long within [-9999, 9999]. "12000" fails the range
					// check, and "abc" fails with the integer message. The range exception is not
					// a NumberFormatException, so it passes through the catch unchanged.
					long sortL = Long.valueOf(sort);
					if(sortL<-9999||sortL>9999)
						throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中sort节点必须在-9999到9999之间！");
				}catch(NumberFormatException nfe){
					throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中sort节点必须是整型！");
				}
				//创建这个模板对象
				PortalTemplate pt = new PortalTemplate();
				// The id is assigned now so that the hotspots below can reference the template
				// before it is saved.
				pt.setNewId();
				pt.setName(name);
				pt.setPath(path);
				pt.setSort(Long.valueOf(sort));
				pt.setDescription(description);
				pt.setPreset(Integer.valueOf(preset));
				pt.setUpdateTime(new Date());
				// The importing user and the current time are recorded as the last update;
				// cdefault starts at 0.
				pt.setUpdateUser(AppContext.currentUserId());
				pt.setCdefault(0);
				
				portalTemplates.add(pt);
				//添加入热点列表
				Element hotspotsElt = rootElt.element("hotspots");
				if(hotspotsElt!=null){
					// hotspots is optional; a template without it is imported with no hotspot
					// rows.
					List<Element> hotspotEltList = hotspotsElt.elements("hotspot");
					if(hotspotEltList!=null&&hotspotEltList.size()>0){
						//以key为名称，value为名称
						Map<String,String> hotspotNameMap = new HashMap<String,String>(hotspotEltList.size());
						// Hotspot names and keys must each be unique within one template's
						// definition, but may repeat across templates.
						Map<String,String> keyMap = new HashMap<String,String>(hotspotEltList.size());
						for(Element hotspotElt:hotspotEltList){
							String hotspotName = hotspotElt.elementTextTrim("hotspotName");
							if(hotspotName==null||hotspotName.length()==0||"null".equals(hotspotName))
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中hotspotName节点为空！");
							// The null test is already guaranteed by the check above; the
							// effective rule is at most 40 characters.
							if(hotspotName!=null && hotspotName.replaceAll("[\u4e00-\u9fa5]", "a").length()>40)
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中hotspotName不能超过40个字！");
							if(hotspotNameMap.containsKey(hotspotName)){
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中，hotspotName有重复，hotspotName: "+hotspotName);
							}else{
								hotspotNameMap.put(hotspotName, hotspotName);
							}
							
							String key = hotspotElt.elementTextTrim("key");
							if(key==null||key.length()==0||"null".equals(key))
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中key节点为空！");
							if(keyMap.containsKey(key)){
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中，key有重复，key: "+key);
							}else{
								keyMap.put(key, key);
							}
							String value = hotspotElt.elementTextTrim("value");
							// value is trimmed again here, so a whitespace-only value is also
							// rejected.
							if(value==null||value.trim().length()==0||"null".equals(value))
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中value节点为空！");
							if(value!=null&&value.replaceAll("[\u4e00-\u9fa5]", "a").length()>500)
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中value不能超过500个字！");
							String type = hotspotElt.elementTextTrim("type");
							if(type==null||type.length()==0||"null".equals(type))
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中type节点为空！");
							if(!"0".equals(type)&&!"1".equals(type)&&!"2".equals(type))
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中type节点值不为0或1或2！");
							
							// For image hotspots (type 1), value must be the full name of an entry
							// in the same zip, e.g. "blue/images/bg.png".
							if("1".equals(type)){
								//图片，检查value所对应的文件必须能找到
								if(zipFile.getEntry(value)==null){
									throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中"+value+"文件不存在！");
								}
							}
							
							String tiling = hotspotElt.elementTextTrim("tiling");
							if(tiling==null||tiling.length()==0||"null".equals(tiling))
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中tiling节点为空！");
							if(!"0".equals(tiling)&&!"1".equals(tiling))
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中tiling节点值不为0或1！");
							// tiling=1 is only accepted for image hotspots; types 0 and 2 must use
							// 0.
							if(!"1".equals(type)&&"1".equals(tiling))
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中type不为1时，tiling节点值必须为0！");
							
							String display = hotspotElt.elementTextTrim("display");
							if(display==null||display.length()==0||"null".equals(display))
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中display节点为空！");
							
							String showdisplay = hotspotElt.elementTextTrim("showdisplay");
							if(showdisplay==null||showdisplay.length()==0||"null".equals(showdisplay))
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中showdisplay节点为空！");
							
							if(!"0".equals(display)&&!"1".equals(display))
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中display节点值不为0或1！");
							
							if(!"0".equals(showdisplay)&&!"1".equals(showdisplay))
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中showdisplay节点值不为0或1！");
							
							String hotSpotDescription = hotspotElt.elementTextTrim("description");
							if(hotSpotDescription!=null&&hotSpotDescription.replaceAll("[\u4e00-\u9fa5]", "a").length()>200)
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中hotSpotDescription不能超过200个字！");
							
							//热点配置
							String entityLevel = hotspotElt.elementTextTrim("entityLevel");
							// entityLevel is stored without validation and may be null. The
							// hotspot's sort follows the same [-9999, 9999] integer rule as the
							// template's sort.
							String hotSpotSort = hotspotElt.elementTextTrim("sort");
							
							if(hotSpotSort==null||hotSpotSort.length()==0||"null".equals(hotSpotSort))
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件热点配置中sort节点为空！");
							try{
								long sortL = Long.valueOf(hotSpotSort);
								if(sortL<-9999||sortL>9999)
									throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件热点配置中sort节点必须在-9999到9999之间！");
							}catch(NumberFormatException nfe){
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件热点配置中sort节点必须是整型！");
							}
							
							String readonly = hotspotElt.elementTextTrim("readonly");
							if(readonly==null||readonly.length()==0||"null".equals(readonly))
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中readonly节点为空！");
							if(!readonly.equals("0")&&!"1".equals(readonly))
								throw new BusinessException("在"+rootDirectoryName+"路径下的模板定义文件中readonly节点值不为0或1！");
							//保存热点
							PortalHotspot hotspot = new PortalHotspot();
							// Each hotspot is tied to the pre-assigned template id, with module 1
							// and entity 0.
							hotspot.setNewId();
							hotspot.setName(hotspotName);
							hotspot.setTemplateid(pt.getId());
							hotspot.setType(Integer.valueOf(type));
							hotspot.setModule(1);
							hotspot.setHotspotkey(key);
							hotspot.setHotspotvalue(value);
							hotspot.setTiling(Integer.valueOf(tiling));
							hotspot.setDescription(hotSpotDescription);
							hotspot.setEntityId(0l);
							hotspot.setDisplay(Integer.valueOf(display));
							hotspot.setEntityLevel(entityLevel);
							// Extra columns hold sort in ext1, readonly in ext2 and showdisplay in
							// ext3, while ext4 starts at "0". Export reads these same ext fields
							// back into the XML.
							hotspot.setExt1(hotSpotSort);
							hotspot.setExt2(readonly);
							hotspot.setExt3(showdisplay);
							hotspot.setExt4("0");
							hotspotList.add(hotspot);
						}
					}
				}
			}
			// Hotspots for all templates in the package are saved in one call, and only after
			// every definition has passed validation.
			DBAgent.saveAll(hotspotList);
			return portalTemplates;
		}else{
			throw new BusinessException(TemplateDef_FileName+"文件不存在！");
		}
	}
	
	/**
	 * 转义XML文本中的特殊字符，null仍输出为"null"
	 * */
	private static String escapeXml(Object value){
		// Only &, < and > are escaped, which is enough for element text. String.valueOf turns null
		// into "null", which import then treats as empty for required nodes.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	@Override
	@AjaxAccess
	public void transExportTemplate(File outFile,List<Long> portalTemplateIds)
			throws BusinessException {
		//使用ZipOutputStream来把所有的导出模板写到zip文件里面去。
		ZipOutputStream zos = null;
		try {
			// Entry names are written in UTF-8 so that non-ASCII file names survive a later
			// import.
			zos = new ZipOutputStream(new FileOutputStream(outFile));
			zos.setEncoding("utf-8");
			for(Long templateId : portalTemplateIds){
				//为每一个模板写一个自己的portalTemplateDef.xml
				StringBuffer portalTemplateDefXml = new StringBuffer();
				// One definition XML is generated per template, mirroring the nodes that
				// releaseTemplateDefinitionFile reads.
				portalTemplateDefXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(System.getProperty("line.separator"));
				
				PortalTemplate pt = (PortalTemplate) DBAgent.get(PortalTemplate.class, templateId);
				String path = pt.getPath();
				portalTemplateDefXml.append("<portalTemplate>").append(System.getProperty("line.separator"));
				portalTemplateDefXml.append("<name>"+escapeXml(pt.getName())+"</name>").append(System.getProperty("line.separator"));
				portalTemplateDefXml.append("<path>"+escapeXml(path)+"</path>").append(System.getProperty("line.separator"));
				portalTemplateDefXml.append("<description>"+escapeXml(pt.getDescription())+"</description>").append(System.getProperty("line.separator"));
				// preset, sort, type, tiling and display are numeric fields written unescaped; the
				// other fields pass through escapeXml.
				portalTemplateDefXml.append("<preset>"+pt.getPreset()+"</preset>").append(System.getProperty("line.separator"));
				portalTemplateDefXml.append("<sort>"+pt.getSort()+"</sort>").append(System.getProperty("line.separator"));
				//然后导出热点字段
				List<PortalHotspot> hotspotList = portalHotSpotManager.getHotSpotByTemplateId(templateId.longValue(), false);
				if(hotspotList!=null&&hotspotList.size()>0){
					portalTemplateDefXml.append("<hotspots>").append(System.getProperty("line.separator"));
					for(PortalHotspot hotspot : hotspotList){
						portalTemplateDefXml.append("<hotspot>").append(System.getProperty("line.separator"));
						portalTemplateDefXml.append("<hotspotName>"+escapeXml(hotspot.getName())+"</hotspotName>").append(System.getProperty("line.separator"));
						portalTemplateDefXml.append("<entityLevel>"+escapeXml(hotspot.getEntityLevel())+"</entityLevel>").append(System.getProperty("line.separator"));
						portalTemplateDefXml.append("<key>"+escapeXml(hotspot.getHotspotkey())+"</key>").append(System.getProperty("line.separator"));
						portalTemplateDefXml.append("<value>"+escapeXml(hotspot.getHotspotvalue())+"</value>").append(System.getProperty("line.separator"));
						portalTemplateDefXml.append("<type>"+hotspot.getType()+"</type>").append(System.getProperty("line.separator"));
						portalTemplateDefXml.append("<description>"+escapeXml(hotspot.getDescription())+"</description>").append(System.getProperty("line.separator"));
						portalTemplateDefXml.append("<tiling>"+hotspot.getTiling()+"</tiling>").append(System.getProperty("line.separator"));
						portalTemplateDefXml.append("<display>"+hotspot.getDisplay()+"</display>").append(System.getProperty("line.separator"));
						portalTemplateDefXml.append("<showdisplay>"+escapeXml(hotspot.getExt3())+"</showdisplay>").append(System.getProperty("line.separator"));
						portalTemplateDefXml.append("<sort>"+escapeXml(hotspot.getExt1())+"</sort>").append(System.getProperty("line.separator"));
						portalTemplateDefXml.append("<readonly>"+escapeXml(hotspot.getExt2())+"</readonly>").append(System.getProperty("line.separator"));
						portalTemplateDefXml.append("</hotspot>").append(System.getProperty("line.separator"));
					}
					portalTemplateDefXml.append("</hotspots>").append(System.getProperty("line.separator"));
				}
				portalTemplateDefXml.append("</portalTemplate>").append(System.getProperty("line.separator"));
				
				//首先按照path，截取前面的字段，作为根文件夹名称
				//写portalTemplateDef.xml至根目录
				zos.putNextEntry(new ZipEntry(path.substring(0,path.indexOf("/"))+"/"+TemplateDef_FileName));
				zos.write(portalTemplateDefXml.toString().getBytes("utf-8"));
				
				// The whole template folder is then added recursively from disk. An empty base
				// name makes the folder itself the first path segment, e.g. "blue/" and
				// "blue/index.jsp".
				File file = new File(Template_Parent_Path+path.substring(0,path.indexOf("/")));
				//写文件到文件夹
				zip(file, zos,"");
			}
		} catch (IOException e1) {
			throw new BusinessException(e1);
		}finally{
			try {
				if(zos!=null)
					zos.close();
			} catch (IOException e1) {
				throw new BusinessException(e1);
			}
		}
	}
	
	private long selectMaxSort(){
		// max(sort) is null on an empty table, and that case is reported as 0.
		List result = DBAgent.find("select max(sort) from PortalTemplate");
		Long maxSort = (Long) result.get(0);
		if(maxSort == null)
			return 0;
		return maxSort;
	}

	/**
	 * Recursively writes a file or directory into the open zip stream, naming entries as
	 * baseFileName/name. A missing file throws a BusinessException with its absolute path.
	 */
	private static void zip(File file, ZipOutputStream zipout,String baseFileName) throws IOException, BusinessException {
        if(!file.exists()){
        	throw new BusinessException("文件没有找到："+file.getAbsolutePath());
        }
        String filename = file.getName();
        // The prefix grows one level per recursion: "blue", then "blue/css", then
        // "blue/css/site.css".
        if(Strings.isNotBlank(baseFileName))
        	filename = baseFileName+"/"+filename;
        if (file.isFile()) {
            // Files are copied in 1 KB chunks, and the input stream is closed even when writing
            // fails.
            byte[] b = new byte[1024];
            FileInputStream in = new FileInputStream(file);
            try {
                zipout.putNextEntry(new ZipEntry(filename));
                int len = 0;
                while ((len = in.read(b)) > 0) {
                    zipout.write(b, 0, len);
                }
            } finally {
                in.close();
            }

        } else if (file.isDirectory()) {
            // Directories get their own entry with a trailing '/', so empty folders are kept.
            // listFiles may return null, which is treated as empty.
            ZipEntry entry = new ZipEntry(filename + "/");
            zipout.putNextEntry(entry);
            File[] fl = file.listFiles();
            if(fl!=null&&fl.length>0){
                for (File file2 : fl) {                    
                    zip(file2, zipout, filename);
                }
            }
        }

    }

	@Override
	@AjaxAccess
	public void transProcessUploadedFile(long fileId)
			throws BusinessException {
		try{
			// The stored upload is resolved through FileManager and passed to the File overload.
			// Any BusinessException is rethrown with an import-failure prefix, and other
			// exceptions pass through unchanged.
			File uploadedFile = fileManager.getFile(Long.valueOf(fileId), new Date());
			transProcessUploadedFile(uploadedFile);
		}catch(BusinessException e){
			throw new BusinessException("导入失败："+e.getMessage());
		}
	}

	@Override
	@AjaxAccess
	public String getAllowSkinStyleChoose(Long templateId)
			throws BusinessException {
		// && binds tighter than ||, so the first branch is taken for a group admin, or for a
		// system admin when this is not the group edition.
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		long currentAccountId = user.getLoginAccount();
		if(user.isGroupAdmin() || !isGroupVer && user.isSystemAdmin()){
			String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("templateId", templateId);
			params.put("entityType", "group");
			params.put("entityId", OrgConstants.GROUPID);
			// At group level the parent value is always 1, and self is the group row's
			// allowChoose, or 1 when no row exists for this template.
			List<PortalHotSpotControl> results = DBAgent.find(hql, params);
			if(results != null && results.size() != 0){
				return "{\"parentAllowChoose\":\"1\", \"selfAllowChoose\":\""+results.get(0).getAllowChoose()+"\"}";
			}else{
				return "{\"parentAllowChoose\":\"1\", \"selfAllowChoose\":\"1\"}";
			}
		}else if(user.isAdministrator()){
			String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("templateId", templateId);
			params.put("entityType", "group");
			params.put("entityId", OrgConstants.GROUPID);
			// An account admin reads the group row first; a missing group row counts as 1
			// (allowed).
			List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
			Integer groupAllowChoose = 0;
			if(lst1 != null && lst1.size() != 0){
				groupAllowChoose = lst1.get(0).getAllowChoose();
			}else{
				groupAllowChoose = 1;
			}
			
			params = new HashMap<String,Object>();
			params.put("templateId", templateId);
			params.put("entityType", "account");
			params.put("entityId", currentAccountId);
			// A missing account row inherits the group value. For example, a group value of 0 with
			// no account row returns selfAllowChoose 0.
			List<PortalHotSpotControl> lst2 = DBAgent.find(hql, params);
			Integer accountAllowChoose = 0;
			if(lst2 != null && lst2.size() != 0){
				accountAllowChoose = lst2.get(0).getAllowChoose();
			}else{
				accountAllowChoose = groupAllowChoose.intValue();
			}
			// Outside the group edition, the group tier is reported as allowing (1) whatever the
			// group row says.
			if(!isGroupVer){
				return "{\"parentAllowChoose\":\"1\", \"selfAllowChoose\":\""+accountAllowChoose+"\"}";
			}else
				return "{\"parentAllowChoose\":\""+groupAllowChoose+"\", \"selfAllowChoose\":\""+accountAllowChoose+"\"}";
		}else{
			String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("templateId", templateId);
			params.put("entityType", "group");
			params.put("entityId", OrgConstants.GROUPID);
			// Ordinary members resolve group, then account, in the same way as account admins.
			List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
			Integer groupAllowChoose = 0;
			if(lst1 != null && lst1.size() != 0){
				groupAllowChoose = lst1.get(0).getAllowChoose();
			}else{
				groupAllowChoose = 1;
			}
			params = new HashMap<String,Object>();
			params.put("templateId", templateId);
			params.put("entityType", "account");
			params.put("entityId", currentAccountId);
			List<PortalHotSpotControl> lst2 = DBAgent.find(hql, params);
			Integer accountAllowChoose = 0;
			if(lst2 != null && lst2.size() != 0){
				accountAllowChoose = lst2.get(0).getAllowChoose();
			}else{
				accountAllowChoose = groupAllowChoose.intValue();
			}
			// For members, the effective account value is reported as the parent value, and self
			// is always 0.
			return "{\"parentAllowChoose\":\""+accountAllowChoose+"\", \"selfAllowChoose\":\"0\"}";
		}
	}
	
	@Override
	@AjaxAccess
	public String getAllowHotSpotCustomize(Long templateId)
			throws BusinessException {
		// Same three-tier resolution as getAllowSkinStyleChoose, but it reads allowCustomize
		// instead of allowChoose.
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		long currentAccountId = user.getLoginAccount();
		if(user.isGroupAdmin() || !isGroupVer && user.isSystemAdmin()){
			String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("templateId", templateId);
			params.put("entityType", "group");
			params.put("entityId", OrgConstants.GROUPID);
			List<PortalHotSpotControl> results = DBAgent.find(hql, params);
			if(results != null && results.size() != 0){
				return "{\"parentAllowCustomize\":\"1\", \"selfAllowCustomize\":\""+results.get(0).getAllowCustomize()+"\"}";
			}else{
				return "{\"parentAllowCustomize\":\"1\", \"selfAllowCustomize\":\"1\"}";
			}
		}else if(user.isAdministrator()){
			String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("templateId", templateId);
			params.put("entityType", "group");
			params.put("entityId", OrgConstants.GROUPID);
			List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
			Integer groupCustomize = 0;
			if(lst1 != null && lst1.size() != 0){
				groupCustomize = lst1.get(0).getAllowCustomize();
			}else{
				groupCustomize = 1;
			}
			params = new HashMap<String,Object>();
			params.put("templateId", templateId);
			params.put("entityType", "account");
			params.put("entityId", currentAccountId);
			List<PortalHotSpotControl> lst2 = DBAgent.find(hql, params);
			Integer accountAllowCustomize = 0;
			if(lst2 != null && lst2.size() != 0){
				accountAllowCustomize = lst2.get(0).getAllowCustomize();
			}else{
				// A missing account row inherits the group's customise flag.
				accountAllowCustomize = groupCustomize.intValue();
			}
			if(!isGroupVer){
				return "{\"parentAllowCustomize\":\"1\", \"selfAllowCustomize\":\""+accountAllowCustomize+"\"}";
			}else
				return "{\"parentAllowCustomize\":\""+groupCustomize+"\", \"selfAllowCustomize\":\""+accountAllowCustomize+"\"}";
		}else{
			String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("templateId", templateId);
			params.put("entityType", "group");
			params.put("entityId", OrgConstants.GROUPID);
			List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
			Integer groupCustomize = 0;
			if(lst1 != null && lst1.size() != 0){
				groupCustomize = lst1.get(0).getAllowCustomize();
			}else{
				groupCustomize = 1;
			}
			params = new HashMap<String,Object>();
			params.put("templateId", templateId);
			params.put("entityType", "account");
			params.put("entityId", currentAccountId);
			List<PortalHotSpotControl> lst2 = DBAgent.find(hql, params);
			Integer accountAllowCustomize = 0;
			if(lst2 != null && lst2.size() != 0){
				accountAllowCustomize = lst2.get(0).getAllowCustomize();
			}else{
				accountAllowCustomize = groupCustomize.intValue();
			}
			// Members get the account value as parent and always 0 for self.
			return "{\"parentAllowCustomize\":\""+accountAllowCustomize+"\", \"selfAllowCustomize\":\"0\"}";
		}
	}

	@Override
	@AjaxAccess
	public void transAllowPortalTemplateChoose(String allowTemplateChoose)
			throws BusinessException {
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		long currentAccountId = user.getLoginAccount();
		// The flag must be a numeric string; anything else throws NumberFormatException before any
		// write.
		int allowChoose = Integer.valueOf(allowTemplateChoose);
		// The group tier updates the single group control row or creates it if absent.
		if(user.isGroupAdmin() || !isGroupVer && user.isSystemAdmin()){	
			String hql = "from PortalTemplateChoiceControl where entityType = :entityType and entityId = :entityId";
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("entityType", "group");
			params.put("entityId", OrgConstants.GROUPID);
			List<PortalTemplateChoiceControl> lst1 = DBAgent.find(hql, params);
			if(lst1 != null && lst1.size() != 0){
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
			//如果是不允许选择模板，那么将删除单位的控制和设置，直接显示恢复默认
			if(0 == allowChoose){
				// Turning group choice off removes every account-level choice control, so all
				// accounts fall back to the group value.
				hql = "delete from PortalTemplateChoiceControl where entityType = :entityType";
				params = new HashMap<String,Object>();
				params.put("entityType", "account");
				DBAgent.bulkUpdate(hql, params);
				// It also removes every type-1 template setting except the global one (entity 0)
				// and the group's own (GROUPID).
				hql = "delete from PortalTemplateSetting where templateType = 1 and entityId != 0 and entityId != :entityId";
				params = new HashMap<String,Object>();
				params.put("entityId", OrgConstants.GROUPID);
				DBAgent.bulkUpdate(hql, params);
			}
		}else{
			// Users who are neither group nor account administrators return without any change.
			if(!user.isAdministrator()){
				return;
			}
			// Account admins upsert the control row for their login account.
			String hql = "from PortalTemplateChoiceControl where entityType = :entityType and entityId = :entityId";
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("entityType", "account");
			params.put("entityId", currentAccountId);
			List<PortalTemplateChoiceControl> lst1 = DBAgent.find(hql, params);
			if(lst1 != null && lst1.size() != 0){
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
			//如果是不允许选择模板，那么将删除单位下的个人设置，直接显示恢复默认
			if(0 == allowChoose){
				// Turning account choice off removes the account's type-1 member settings, keeping
				// the global one, the group's and the account's own.
				hql = "delete from PortalTemplateSetting where templateType =:templateType and entityId !=:zero and entityId !=:groupId and entityId != :entityId and currentAccountid = :currentAccountid";
				params = new HashMap<String,Object>();
				params.put("currentAccountid", currentAccountId);
				params.put("entityId", currentAccountId);
				params.put("templateType", 1);
				params.put("zero", 0l);
				params.put("groupId", OrgConstants.GROUPID);
				DBAgent.bulkUpdate(hql, params);
			}
		}
	}

	@Override
	@AjaxAccess
	public String getAccountLogo(Long accountId) throws BusinessException {
		// Delegates to the portal cache for the account's logo.
		return portalCacheManager.getAccountLogo(accountId);
	}

	@Override
	@AjaxAccess
	public List<PortalHotspot> getHotSpotsByExt10(Long templateId, String skinStyle)
			throws BusinessException {
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		// Resolves the entity whose hotspot values apply. Group admins, and account or system
		// admins outside the group edition, use GROUPID for both ids. Account admins use their
		// login account, and members use their own id with their login account.
		long entityId = user.getId();
		long accountId = user.getLoginAccount();
		if(user.isGroupAdmin() || !isGroupVer && (user.isAdministrator()||user.isSystemAdmin())){
			entityId = OrgConstants.GROUPID;
			accountId = OrgConstants.GROUPID;
		}else if(user.isAdministrator()){
			entityId = user.getLoginAccount();
			accountId = user.getLoginAccount();
		}
		
		// The template and skin style are passed through, together with the resolved entity and
		// account.
		return portalHotSpotManager.getHotSpotsBy(templateId, skinStyle, entityId, accountId);
	}
	
	@Override
	@AjaxAccess
	public String getCurrentPortalTemplateAndHotSpots() throws BusinessException{
		return "";
	}
	
	@Override
	@AjaxAccess
	public void transSwitchPortalTemplate(Long templateId) throws BusinessException{
		// Resolves the entity in the same way as getHotSpotsByExt10, also recording an entity type
		// of group, account or member.
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		long entityId = user.getId();
		long accountId = user.getLoginAccount();
		String entityType = "member";
		if(user.isGroupAdmin() || !isGroupVer && (user.isAdministrator()||user.isSystemAdmin())){
			entityId = OrgConstants.GROUPID;
			accountId = OrgConstants.GROUPID;
			entityType = "group";
		}else if(user.isAdministrator()){
			entityId = user.getLoginAccount();
			accountId = user.getLoginAccount();
			entityType = "account";
		}
		// Looks up the existing type-1 setting for that entity. If one exists only its template id
		// changes; otherwise a new row is created.
		PortalTemplateSetting setting = portalTemplateSettingManager.selectSetting(1, entityType, entityId, accountId);
		if(setting == null){
			//保存
			setting = new PortalTemplateSetting();
			setting.setNewId();
			setting.setTemplateId(templateId);
			setting.setTemplateType(1);
			setting.setEntityType(entityType);
			setting.setEntityId(entityId);
			setting.setCurrentAccountid(accountId);
			DBAgent.save(setting);
		}else{
			//更新
			setting.setTemplateId(templateId);
			DBAgent.update(setting);
		}
	}
	@Override
	public PortalTemplateChoose getAllowPortalTemplateChooseInfo()
			throws BusinessException {
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		long currentAccountId = user.getLoginAccount();

		String hql = "from PortalTemplateChoiceControl where entityType = :entityType and entityId = :entityId";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("entityType", "group");
		params.put("entityId", OrgConstants.GROUPID);
		// The group's choice control is read once up front and reused by all three branches.
		List<PortalTemplateChoiceControl> results = DBAgent.find(hql, params);
		
		PortalTemplateChoose portalTemplateChoose = new PortalTemplateChoose();
		
		// Group tier: parent is 1, self is the group row's flag (1 when absent). The parent
		// template comes from the global setting (0, 0).
		if(user.isGroupAdmin() || !isGroupVer && user.isSystemAdmin()){	
			//读取个全局
			PortalTemplateSetting sysSetting = portalTemplateSettingManager.getPortalSettingBy(0l, 0l);
			// selfPortalTemplateId stays -1 when the entity has no setting of its own.
			PortalTemplateSetting selfSetting = portalTemplateSettingManager.getSelfPortalSetting(OrgConstants.GROUPID, OrgConstants.GROUPID);
			long selfPortalTemplateId = -1l;
			if(selfSetting != null){
				selfPortalTemplateId = selfSetting.getTemplateId();
			}
			if(results != null && results.size() != 0){
				portalTemplateChoose.setParentAllowChoose(1);
				portalTemplateChoose.setSelfAllowChoose(results.get(0).getAllowChoose());
				portalTemplateChoose.setParentChoosedTemplateId(sysSetting.getTemplateId());
				portalTemplateChoose.setSelfPortalTemplateId(selfPortalTemplateId);
			}else{
				portalTemplateChoose.setParentAllowChoose(1);
				portalTemplateChoose.setSelfAllowChoose(1);
				portalTemplateChoose.setParentChoosedTemplateId(sysSetting.getTemplateId());
				portalTemplateChoose.setSelfPortalTemplateId(selfPortalTemplateId);
			}
		}else if(user.isAdministrator()){
			//如果当前用户是单位管理员
			//获取个全局
			Integer groupAllowChoose = 0;
			// Account admins start from the group flag, defaulting to 1 when no row exists.
			if(results != null && results.size() != 0){
				groupAllowChoose = results.get(0).getAllowChoose();
			}else{
				groupAllowChoose = 1;
			}
			
			params = new HashMap<String,Object>();
			params.put("entityType", "account");
			params.put("entityId", currentAccountId);
			// The HQL from above is reused with the account type and id.
			List<PortalTemplateChoiceControl> lst2 = DBAgent.find(hql, params);
			Integer accountAllowChoose = 0;
			if(lst2 != null && lst2.size() != 0){
				accountAllowChoose = lst2.get(0).getAllowChoose();
			}else{
				accountAllowChoose = groupAllowChoose.intValue();
			}
			//集团的所选模板
			PortalTemplateSetting groupSetting = portalTemplateSettingManager.getPortalSettingBy(OrgConstants.GROUPID, OrgConstants.GROUPID);
			//当前单位的个人设置
			PortalTemplateSetting selfSetting = portalTemplateSettingManager.getSelfPortalSetting(currentAccountId, currentAccountId);
			
			// The parent template is the group's chosen template, and self is the account's own
			// setting or -1.
			long selfPortalTemplateId = -1l;
			if(selfSetting != null){
				selfPortalTemplateId = selfSetting.getTemplateId();
			}
			// Outside the group edition, the parent tier always reports 1.
			if(!isGroupVer){
				groupAllowChoose = 1;
			}
			portalTemplateChoose.setParentAllowChoose(groupAllowChoose);
			portalTemplateChoose.setSelfAllowChoose(accountAllowChoose);
			portalTemplateChoose.setParentChoosedTemplateId(groupSetting.getTemplateId());
			portalTemplateChoose.setSelfPortalTemplateId(selfPortalTemplateId);
		}else{
			//普通用户
			//全局-》单位-》个人
			
			//获取用户所在单位的信息
			PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(currentAccountId, currentAccountId);
			//读取全局是否允许选择模板
			Integer groupAllowChoose = 0;
			// Members resolve the group flag and then the account flag, and the account value
			// becomes their parent flag.
			if(results != null && results.size() != 0){
				groupAllowChoose = results.get(0).getAllowChoose();
			}else{
				groupAllowChoose = 1;
			}
			params = new HashMap<String,Object>();
			params.put("entityType", "account");
			params.put("entityId", currentAccountId);
			List<PortalTemplateChoiceControl> lst2 = DBAgent.find(hql, params);
			Integer accountAllowChoose = 0;
			if(lst2 != null && lst2.size() != 0){
				accountAllowChoose = lst2.get(0).getAllowChoose();
			}else{
				accountAllowChoose = groupAllowChoose.intValue();
			}
			
			//个人的选择
			PortalTemplateSetting selfSetting = portalTemplateSettingManager.getSelfPortalSetting(user.getId(), currentAccountId);
			long selfPortalTemplateId = -1l;
			if(selfSetting != null){
				selfPortalTemplateId = selfSetting.getTemplateId();
			}
			// Members never get self choice (0). The parent template is the setting resolved for
			// their account.
			portalTemplateChoose.setParentAllowChoose(accountAllowChoose);
			portalTemplateChoose.setSelfAllowChoose(0);
			portalTemplateChoose.setParentChoosedTemplateId(setting.getTemplateId());
			portalTemplateChoose.setSelfPortalTemplateId(selfPortalTemplateId);
		}
		return portalTemplateChoose;
	}

	@Override
	public SkinStyleAndCustomChoose getAllowSkinStyleAndCustomChooseInfo(Long templateId)throws BusinessException {
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		long currentAccountId = user.getLoginAccount();

		SkinStyleAndCustomChoose skinStyleAndCustomChoose = new SkinStyleAndCustomChoose();
		
		// The group hotspot control for this template is read once and shared by all three
		// branches below.
		String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("templateId", templateId);
		params.put("entityType", "group");
		params.put("entityId", OrgConstants.GROUPID);
		List<PortalHotSpotControl> results = DBAgent.find(hql, params);
		// Group tier: parent is 1 for both skin choice and customising. Self takes both flags from
		// the group row, or 1 when no row exists.
		if(user.isGroupAdmin() || !isGroupVer && user.isSystemAdmin()){	
			if(results != null && results.size() != 0){
				skinStyleAndCustomChoose.setParentAllowChooseSkin(1);
				skinStyleAndCustomChoose.setSelfAllowChooseSkin(results.get(0).getAllowChoose());
				skinStyleAndCustomChoose.setParentAllowCustomize(1);
				skinStyleAndCustomChoose.setSelfAllowCustomize(results.get(0).getAllowCustomize());
			}else{
				skinStyleAndCustomChoose.setParentAllowChooseSkin(1);
				skinStyleAndCustomChoose.setSelfAllowChooseSkin(1);
				skinStyleAndCustomChoose.setParentAllowCustomize(1);
				skinStyleAndCustomChoose.setSelfAllowCustomize(1);
			}
		}else if(user.isAdministrator()){
			Integer groupAllowChoose = 0;
			Integer groupCustomize = 0;
			if(results != null && results.size() != 0){
				groupAllowChoose = results.get(0).getAllowChoose();
				groupCustomize = results.get(0).getAllowCustomize();
			}else{
				groupAllowChoose = 1;
				groupCustomize = 1;
			}
			
			params = new HashMap<String,Object>();
			params.put("templateId", templateId);
			params.put("entityType", "account");
			params.put("entityId", currentAccountId);
			List<PortalHotSpotControl> lst2 = DBAgent.find(hql, params);
			Integer accountAllowChoose = 0;
			Integer accountAllowCustomize = 0;
			// An account row overrides both flags; otherwise both are inherited from the group
			// values.
			if(lst2 != null && lst2.size() != 0){
				accountAllowChoose = lst2.get(0).getAllowChoose();
				accountAllowCustomize = lst2.get(0).getAllowCustomize();
			}else{
				accountAllowChoose = groupAllowChoose.intValue();
				accountAllowCustomize = groupCustomize.intValue();
			}
			
			// Outside the group edition, the parent values are forced to 1 and only the account
			// values vary.
			if(!isGroupVer){
				skinStyleAndCustomChoose.setParentAllowChooseSkin(1);
				skinStyleAndCustomChoose.setSelfAllowChooseSkin(accountAllowChoose);
				skinStyleAndCustomChoose.setParentAllowCustomize(1);
				skinStyleAndCustomChoose.setSelfAllowCustomize(accountAllowCustomize);
			}else{
				skinStyleAndCustomChoose.setParentAllowChooseSkin(groupAllowChoose);
				skinStyleAndCustomChoose.setSelfAllowChooseSkin(accountAllowChoose);
				skinStyleAndCustomChoose.setParentAllowCustomize(groupCustomize);
				skinStyleAndCustomChoose.setSelfAllowCustomize(accountAllowCustomize);
			}
		}else{
			Integer groupAllowChoose = 0;
			Integer groupCustomize = 0;
			if(results != null && results.size() != 0){
				groupAllowChoose = results.get(0).getAllowChoose();
				groupCustomize = results.get(0).getAllowCustomize();
			}else{
				groupAllowChoose = 1;
				groupCustomize = 1;
			}
			
			params = new HashMap<String,Object>();
			params.put("templateId", templateId);
			params.put("entityType", "account");
			params.put("entityId", currentAccountId);
			List<PortalHotSpotControl> lst2 = DBAgent.find(hql, params);
			Integer accountAllowChoose = 0;
			Integer accountAllowCustomize = 0;
			if(lst2 != null && lst2.size() != 0){
				accountAllowChoose = lst2.get(0).getAllowChoose();
				accountAllowCustomize = lst2.get(0).getAllowCustomize();
			}else{
				accountAllowChoose = groupAllowChoose.intValue();
				accountAllowCustomize = groupCustomize.intValue();
			}
			
			// Members see the account-level values as parent, and both self flags are 0.
			skinStyleAndCustomChoose.setParentAllowChooseSkin(accountAllowChoose);
			skinStyleAndCustomChoose.setSelfAllowChooseSkin(0);
			skinStyleAndCustomChoose.setParentAllowCustomize(accountAllowCustomize);
			skinStyleAndCustomChoose.setSelfAllowCustomize(0);
		}
		return skinStyleAndCustomChoose;
	}

	@Override
	@AjaxAccess
	public List<PortalTemplate> getSystemInitPortalTemplateList()
			throws BusinessException {
		//这里是获取全局的信息
		List<PortalTemplate> allList = portalTemplateDao.getSystemInitPortalTemplateList();
		return allList;
	}

	@Override
	public Long getCurrentUserDefaultPortalTemplateId() throws BusinessException {
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		User user = AppContext.getCurrentUser();
		long entityId = user.getId();
		long accountId = user.getLoginAccount();
		// Same entity resolution as getHotSpotsByExt10; the id of the template set for that entity
		// is returned.
		if(user.isGroupAdmin() || !isGroupVer && (user.isAdministrator()||user.isSystemAdmin())){
			entityId = OrgConstants.GROUPID;
			accountId = OrgConstants.GROUPID;
		}else if(user.isAdministrator()){
			entityId = user.getLoginAccount();
			accountId = user.getLoginAccount();
		}
		
		PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(entityId, accountId);
		
		return setting.getTemplateId();
	}

	@Override
	
	public PortalTemplate getPortalTemplateById(String templateId)
			throws BusinessException {
		// templateId must be a numeric string; parseLong throws on null or other text.
		PortalTemplate portalTemplate = portalTemplateDao.getPortalTemplate(Long.parseLong(templateId));
        return portalTemplate;
	}
	
	@Override
	public Map<String, PortalHotspot> getPortalHotspotMap(long templateId, String skinStyle)throws BusinessException {
		try {
			Map<String, PortalHotspot> portalHotspotMap = new HashMap<String, PortalHotspot>();
			// Hotspots are resolved for the current user, as in getHotSpotsByExt10.
			List<PortalHotspot> portalHotspots = this.getHotSpotsByExt10(templateId, skinStyle);
			if (null != portalHotspots) {
				for (PortalHotspot portalHotspot : portalHotspots) {
					// Each hotspot is cloned so that the ext5 default below is set on a copy, not
					// on the object in the returned list.
					PortalHotspot hotspot=(PortalHotspot)BeanUtils.cloneBean(portalHotspot);
					//ext5为空时取默认值100
					if(Strings.isBlank(hotspot.getExt5())){
						hotspot.setExt5("100");
					}
					// The map is keyed by hotspot key, and when two hotspots share a key the later
					// one replaces the earlier.
					portalHotspotMap.put(portalHotspot.getHotspotkey(),hotspot);
				}
			}
			return portalHotspotMap;
		} catch (Throwable e) {
			// Any failure, including a cloning error, is logged and rethrown as a
			// BusinessException with an empty message.
			log.warn("", e);
			throw new BusinessException("", e);
		} 
	}
	
	//获取全部类型为0的布局
	@Override
	public List<PortalTemplate> getAllPortalLayoutList() throws BusinessException{
		// Reads every template known to the engine manager and keeps those whose type is 0. A null
		// map yields an empty list.
		Map<Long, PortalTemplate> map=vPortalEngineManager.getAllPortalTemplateMap();
		if(map!=null){
			List<PortalTemplate> pcList=new ArrayList<PortalTemplate>();
			Set<Long> keys=map.keySet();
			for(Long templeteId: keys){
				PortalTemplate p=map.get(templeteId);
				if(p.getType()==0){
					pcList.add(p);
				}
			}
			return pcList;
		}
	    return new ArrayList<PortalTemplate>();
	}
}
