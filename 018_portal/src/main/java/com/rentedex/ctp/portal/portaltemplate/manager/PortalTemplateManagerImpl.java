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

public class PortalTemplateManagerImpl implements PortalTemplateManager {
	
	private static final Log log = LogFactory.getLog(PortalTemplateManagerImpl.class);
	
	/**
	 * Computed once at class load and ends with a separator, so a relative template path such as
	 * "blue" appends directly. Every template directory must resolve to somewhere beneath it.
	 */
	private static final String Template_Parent_Path = AppContext.getSystemProperty("ApplicationRoot")+File.separator+"main"+File.separator+"frames"+File.separator;
	private static final String TemplateDef_FileName = "portalTemplateDef.xml";
	
	private PortalTemplateDao portalTemplateDao;
	
	private PortalTemplateAclManager portalTemplateAclManager;
	
	private PortalTemplateSettingManager portalTemplateSettingManager;

	private PortalSkinChoiceManager portalSkinChoiceManager;
	
	private PortalHotSpotManager portalHotSpotManager;

	private FileManager fileManager;
	
	private OrgManager orgManager;
	
	private UserMessageManager userMessageManager;
	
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
	public void init() {
	}

	@Override
	@AjaxAccess
	public FlipInfo selectPortalTemplate(FlipInfo fi, Map params)
			throws BusinessException {
		fi=portalTemplateDao.selectPortalTemplate(fi, params);
		
		List<Map> portalTemplates = fi.getData();

		
		String s = (String) params.get("entityLevel");
		// entityId must be a numeric string; null or non-numeric input throws
		// NumberFormatException.
		Long entityId = Long.valueOf((String) params.get("entityId"));
		Object caId = (Object) params.get("currentAccountId");
		Long currentAccountId =null;
		// currentAccountId may arrive as a String or a Long; absent, it falls back to the current
		// user's account.
		if(caId!=null && !(caId instanceof Long)){
			currentAccountId =Long.valueOf((String) params.get("currentAccountId"));
		}else if(caId!=null && caId instanceof Long){
			currentAccountId =(Long)caId;
		}
		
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
		
		PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(entityId, currentAccountId);

		for (Map portalTemplate : portalTemplates) {

			Long portalTemplateId = (Long) portalTemplate.get("id");

			// Exactly the template matching the entity's setting is marked default (1); all others
			// get 0.
			if (portalTemplateId.longValue() == setting.getTemplateId().longValue()) {
				portalTemplate.put("sdefault", 1);
			} else {
				portalTemplate.put("sdefault", 0);
			}
			
		}
		return fi;
	}
	@Override
	@AjaxAccess
	public void deletePortalTemplateByIds(List<String> templateIds) throws BusinessException {
		//1、判空操作
		List<PortalTemplate> templateToBeDeleteList = new ArrayList<PortalTemplate>();
		List<String> directories = new ArrayList<String>();
		// Database rows and directories are removed only after every id has passed the checks. Acl
		// and hot spot deletion runs inside the loop, so it has already happened for earlier ids
		// when a later id throws.
		for (String templateId : templateIds) {
			PortalTemplate pt = (PortalTemplate)DBAgent.get(PortalTemplate.class, Long.valueOf(templateId));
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
				// Keeps only the first segment, e.g. "blue/index.html" gives "blue". A non-empty
				// path without "/" makes substring throw.
				path = path.substring(0, path.indexOf("/"));
			}
			//模板目录必须位于模板根目录之内
			try {
				File templateDirectory = new File(Template_Parent_Path + path);
				File rootDirectory = new File(Template_Parent_Path);
				// The trailing separator rejects the root itself (empty path) and sibling names
				// that only share the prefix. Canonical resolution also catches ".." segments.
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
		// Rows go before directories, so a failed directory delete leaves the rows already
		// removed.
		DBAgent.deleteAll(templateToBeDeleteList);
		for (String directory : directories) {
			try {
				FileUtils.deleteDirectory(new File(directory));
			} catch (IOException e) {
				throw new BusinessException(e);
			}	
		}
		
		
	}
	
	@Override
	@AjaxAccess
	public void transProcessUploadedFile(File uploadedFile) throws BusinessException {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(uploadedFile);
			// The definition is read first so template paths are known before extraction. Rows are
			// saved only after every entry is written.
			List<PortalTemplate> portalTemplates = releaseTemplateDefinitionFile(zipFile);
			
			releaseTemplateDirectory(zipFile,portalTemplates);
			
			//将模板信息写入数据库中
			DBAgent.saveAll(portalTemplates);
			
			
		} catch (IOException e) {
			throw new BusinessException(e);
		} finally {
			try {
				if(zipFile != null) {
					zipFile.close();
				}else{
					// A null zipFile means the constructor failed. This exception then replaces
					// the one thrown from the catch block.
					throw new BusinessException("压缩包必须用标准zip格式！");
				}
			} catch (IOException e) {
				throw new BusinessException(e);
			}
		}
	}
	
	private void releaseTemplateDirectory(ZipFile zipFile, List<PortalTemplate> portalTemplates) throws BusinessException {
		//先确定模板输出根目录,没有就创建
		File rootDirectory = new File(Template_Parent_Path);
		if (!rootDirectory.exists()) {
			rootDirectory.mkdirs();
		}
		//构建模板写入列表,将模板定义文件排除在写入之外（模板定义文件生出后不需要保存）
		List<ZipEntry> zipEntrys = new ArrayList<ZipEntry>();
		Enumeration e = zipFile.getEntries();
		while (e.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) e.nextElement();
			String entryName = entry.getName();
			// Skips the definition file only one level deep, as in "blue/portalTemplateDef.xml". A
			// copy at any other depth is extracted.
			if (entryName.matches("[^/]*/" + TemplateDef_FileName)) {
				continue;
			}
			zipEntrys.add(entry);
		}
		//校验每个模板的首页文件在压缩包中存在，并记录封面图
		for(PortalTemplate pt : portalTemplates) {
			boolean hasFirstPage = false;
			String path = pt.getPath();//参考首页和封面的路径都是相对路径
			// The path must contain "/"; its first segment is the template's directory inside the
			// archive.
			String templateRootPath = path.substring(0, path.indexOf("/"));
			String thumbnail = null;
			for(ZipEntry zipEntry : zipEntrys) {
				String entryName = zipEntry.getName();
				// If several thumbnails exist, the last one in entry order wins.
				if(entryName.startsWith(templateRootPath + "/thumbnail.")) {
					thumbnail = entryName;
				}
				// Collapses doubled backslashes and turns backslashes into "/". For example
				// "blue\\index.html" becomes "blue/index.html", matching zip entry names.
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
				// Rejects entries that resolve outside the root, e.g. "../x".
				if (!file.getCanonicalPath().startsWith(rootDirectory.getCanonicalPath() + File.separator)) {
					throw new BusinessException("压缩包中的文件路径非法，path："+entryName);
				}
			} catch (IOException e1) {
				throw new BusinessException(e1);
			}
			// Top-level entries without "/" are created as directories, never as files.
			if (!entryName.contains("/") || zipEntry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			try {
				file.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(zipEntry);
				OutputStream out = new FileOutputStream(file);
				IOUtils.copy(in, out);
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
			} catch (ZipException e1) {
				// Only the partly written file is removed; entries extracted before it stay on
				// disk.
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
		// fieldName is placed into the query text as is, so it must be a PortalTemplate property
		// name. Returns true when any row other than id holds one of the values; an empty or null
		// array throws.
		if(valueArray == null || valueArray.length == 0) {
			throw new BusinessException("valueList为空！");
		}else {
			List valueList = new ArrayList();
			for(int i = 0; i < valueArray.length; i++) {
				valueList.add(valueArray[i]);
			}
			StringBuffer sql = new StringBuffer();
			sql.append("select count(id) from PortalTemplate where ");
			sql.append(fieldName).append(" in (:valueList) and id != :id ");
			Map params = new HashMap();
			params.put("valueList", valueList);
			params.put("id",id);
			List list = DBAgent.find(sql.toString(), params );
			Long count = (Long)list.get(0);
			if(count > 0) {
				return true;
			}else {
				return false;
			}
		}
	}
	
}
