/*
 * Imports, updates, deletes, lists and exports report templates packaged as zip files. Import and
 * update share one path: look up the uploaded file, unzip it into a temp directory keyed by the
 * template id, check each entry's type, locate the top-level meta-info.json and build a ReportTpl
 * from it. Built-in default templates are resolved through ReportTplUtils by id and never reach
 * the DAO. After an update the local template cache is cleared and a cluster notification is sent,
 * which updateTplNotification handles on the receiving nodes by clearing theirs too.
 */
package com.rentedex.ctp.report.engine.manager;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bo.Result;
import com.rentedex.ctp.report.engine.api.bo.RptParams;
import com.rentedex.ctp.report.engine.dao.ReportTplDao;
import com.rentedex.ctp.report.engine.excptions.ValidateException;
import com.rentedex.ctp.report.engine.po.ReportTpl;
import com.rentedex.ctp.report.engine.util.ReportTplUtils;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.ZipUtil;
import com.rentedex.ctp.util.annotation.HandleNotification;

import com.rentedex.ctp.common.file.model.CtpLocalFile;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;

/**
 * One instance serves both the service interface and the Ajax interface, so the checks and cache
 * handling below apply to calls from either.
 */
public class ReportTplManagerImpl implements ReportTplManager,ReportTplAjaxManager{
	private static final Log logger = CtpLogFactory.getLog(ReportTplManagerImpl.class);
	
    /**
     * Injected through the setters below and used without null checks.
     */
    private FileManager fileManager;
    private AttachmentManager attachmentManager;
    private ReportTplDao reportTplDao;
    
    public void setReportTplDao(ReportTplDao reportTemplateDao) {
        this.reportTplDao = reportTemplateDao;
    }
    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }
    public void setAttachmentManager(AttachmentManager attachmentManager) {
        this.attachmentManager = attachmentManager;
    }

    @Override
    public Result importTemplate(Map<String,Object> params) throws BusinessException{
    	// A missing fileId or attachmentId falls back to -1 instead of null.
    	V3XFile v3xFile = fileManager.getV3XFile(MapUtils.getLong(params, "fileId", -1L));
		Long attachmentId = MapUtils.getLong(params, "attachmentId", -1L);
    	if(v3xFile == null){
    		return Result.fail("上传的模版不存在！");
    	}
		File file = fileManager.getFile(v3xFile.getId(), v3xFile.getCreateDate());
    	try {
    		// The id is created before unzipping, so this import gets its own temp directory, and
    		// the same id is saved on the template and linked to the attachment.
    		Long templateId =  UUIDLong.absLongUUID();
    		String tempDir = ReportTplUtils.getTempDir(templateId);
    		File tempDirFile = ReportTplUtils.getFile(tempDir, true, true);
			// The entries are copied into an ArrayList before they are checked.
			List<File> files = new ArrayList<File>(ZipUtil.unzip(new CtpLocalFile(file), new CtpLocalFile(tempDirFile)));
			if(CollectionUtils.isEmpty(files)){
				throw new ValidateException("zip包为空请重新上次文件！");
			}
			//验证文件时候规范并且文件存在
			File metaInfoFile = null;
			for (File thisFile : files) {
				ReportTplUtils.validateFileType(thisFile);
				// A match needs a parent path equal to the tempDir string, so a meta-info.json
				// inside a subfolder is ignored; names match case-insensitively, and if several
				// match, the last one wins.
				if(tempDir.equals(thisFile.getParent()) && "meta-info.json".equalsIgnoreCase(thisFile.getName())){
					metaInfoFile = thisFile;
				}
			}
			if(metaInfoFile == null){
				throw new ValidateException("模版包元数据定义文件不存在");
			}
			// Builds the template from the metadata file, checked against the list of extracted
			// files.
			ReportTpl template = ReportTplUtils.validateAndGetMateInfo(metaInfoFile, files);
			
			template.setId(templateId);
			template.setFileId(v3xFile.getId());
			template.setCreateDate(new Date());
			template.setUpdateDate(template.getCreateDate());
			template.setCreateMember(AppContext.currentUserId());
			template.setId(templateId);
			
			reportTplDao.save(template);
			// Links the uploaded attachment to the template only after the row is saved under
			// templateId.
			attachmentManager.updateReference(attachmentId, templateId);
		} catch (ValidateException e) {
			logger.info(e.getLocalizedMessage(),e);
			return Result.fail(e.getLocalizedMessage());
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(),e);
			return Result.fail("服务器出小差！");
		}
		return Result.ok();
    }
	@Override
	public Result deleteTemplate(Map<String, Object> params) throws BusinessException {
		try {
			Long templateId = MapUtils.getLong(params, "templateId", -1L);
			ReportTpl template = reportTplDao.get(templateId);
			// Only the creator may delete, and a missing template gets the same reply as a
			// template owned by someone else.
			if(template == null || !Long.valueOf(AppContext.currentUserId()).equals(template.getCreateMember())){
				return Result.fail("无权操作该模版！");
			}
			// Both DAO calls run before the cache is cleared, so if either one throws, the cached
			// entry stays.
			reportTplDao.updateDesignTemplate(templateId);
			reportTplDao.delate(templateId);
			ReportTplUtils.invalidateCache(templateId);
		} catch (ValidateException e) {
			logger.info(e.getLocalizedMessage(),e);
			return Result.fail(e.getLocalizedMessage());
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(),e);
			return Result.fail("服务器出小差！");
		}
		return Result.ok();
	}
	@Override
	public Result updateTemplate(Map<String, Object> params) throws BusinessException {
		V3XFile v3xFile = fileManager.getV3XFile(MapUtils.getLong(params, "fileId", -1L));
		Long attachmentId = MapUtils.getLong(params, "attachmentId", -1L);
		Long templateId = MapUtils.getLong(params, "templateId", -1L);
		
    	if(v3xFile == null){
    		return Result.fail("上传的模版不存在！");
    	}
		File file = fileManager.getFile(v3xFile.getId(), v3xFile.getCreateDate());
    	try {
    		ReportTpl template = reportTplDao.get(templateId);
    		// Same creator check as delete, but thrown so the shared handler below returns the
    		// message.
    		if(template == null || !Long.valueOf(AppContext.currentUserId()).equals(template.getCreateMember())){
    			throw new ValidateException("无权操作该模版！");
    		}
    		// Unzips into the temp directory of the existing template id rather than a new one.
    		String tempDir = ReportTplUtils.getTempDir(templateId);
    		File tempDirFile = ReportTplUtils.getFile(tempDir, true, true);
			List<File> files = new ArrayList<File>(ZipUtil.unzip(new CtpLocalFile(file), new CtpLocalFile(tempDirFile)));
			if(CollectionUtils.isEmpty(files)){
				throw new ValidateException("zip包为空请重新上次文件！");
			}
			//验证文件时候规范并且文件存在
			File metaInfoFile = null;
			for (File thisFile : files) {
				ReportTplUtils.validateFileType(thisFile);
				if(tempDir.equals(thisFile.getParent()) && "meta-info.json".equalsIgnoreCase(thisFile.getName())){
					metaInfoFile = thisFile;
				}
			}
			if(metaInfoFile == null){
				throw new ValidateException("模版包元数据定义文件不存在");
			}
			ReportTpl newtemplate = ReportTplUtils.validateAndGetMateInfo(metaInfoFile, files);
			//更新需要更新的属性
			template.setFileId(v3xFile.getId());
			template.setUpdateDate(new Date());
			template.setName(newtemplate.getName());
			template.setStyles(newtemplate.getStyles());
			template.setJavascripts(newtemplate.getJavascripts());
			template.setCover(newtemplate.getCover());
			template.setCategory(newtemplate.getCategory());
			
			// Type and platform must match the stored template, and a mismatch throws before the
			// update, so the fields set above are never saved.
			if(! template.getType().equals(newtemplate.getType())){
				throw new ValidateException("模版类型不能更改");
			}
			if(! template.getPlatform().equals(newtemplate.getPlatform())){
				throw new ValidateException("模版平台不能更改");
			}
			// Clears this node's cache; the notification below has other nodes do the same through
			// updateTplNotification.
			ReportTplUtils.invalidateCache(templateId);
			reportTplDao.update(template);
			attachmentManager.updateReference(attachmentId, templateId);
			
			logger.info("发送集群模版更新通知:"+templateId);
			NotificationManager.getInstance().send(NotificationType.ReportTplUpdate, templateId);
		} catch (ValidateException e) {
			logger.info(e.getLocalizedMessage(),e);
			return Result.fail(e.getLocalizedMessage());
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(),e);
			return Result.fail("服务器出小差！");
		}
		return Result.ok();
	}
	
	/**
	 * The payload is cast to Long, which matches the templateId sent in updateTemplate.
	 */
	@HandleNotification(type=NotificationType.ReportTplUpdate)
	public void updateTplNotification(Object tplId) throws BusinessException{
		logger.info("收到集群模版更新通知:"+tplId);
		ReportTplUtils.invalidateCache((Long)tplId);
	}
	
	@Override
	public Result findTpl(Map<String, Object> params) throws BusinessException {
		try {
			List<ReportTpl> tpls = reportTplDao.find(params);
			// Built-in defaults are added after the DAO rows in the same list, so both get the
			// same view-model mapping.
			tpls.addAll(ReportTplUtils.getDefaults(params));
			List<Map<String, Object>> tplVOs = new ArrayList<Map<String, Object>>();
			for (ReportTpl reportTpl : tpls) {
				Map<String, Object> vo = new HashMap<String, Object>();
				vo.put("id", reportTpl.getId());
				vo.put("cover", ReportTplUtils.getCover(reportTpl));
				// Marks whether the current user created this template; the flag feeds the
				// download rule below.
				boolean iscreater = AppContext.currentUserId() == reportTpl.getCreateMember();
				vo.put("iscreater",iscreater);
				vo.put("name", reportTpl.getName());
				vo.put("createName",OrgHelper.showMemberName(reportTpl.getCreateMember()));
				vo.put("updateDate", Datetimes.format(reportTpl.getUpdateDate(), "yyyy-MM-dd HH:mm"));
				boolean isdownload = false;
				// Download is allowed for every DEFAULT template, and for a CUSTOM one only when
				// its creator is the viewer; for example, a CUSTOM template made by someone else
				// gets false.
				if(ReportConstants.RptTplSystemType.DEFAULT.getName().equals(reportTpl.getSystemType()) || 
						(iscreater && ReportConstants.RptTplSystemType.CUSTOM.getName().equals(reportTpl.getSystemType()))){
					isdownload = true;
				}
				vo.put("isdownload",isdownload);
				tplVOs.add(vo);
			}
			return Result.ok().setData(tplVOs);
		} catch (Exception e) {
			logger.error("加载模版数据失败 ",e);
		}
		// Reached only when building the list threw.
		return Result.fail("加载模版数据失败！");
	}
    @Override
    public Pair<List<String>,List<String>> getCssAndJs(RptParams params){
        return ReportTplUtils.getCssAndJs(params);
    }
	
	@Override
	public ReportTpl get(Long tplId) {
		// Default ids never reach the DAO.
		if(ReportTplUtils.isDefault(tplId)){
			return ReportTplUtils.getDefault(tplId);
		}else{
			return reportTplDao.get(tplId);
		}
	}
	
	@Override
	public Pair<String,File> getZipFile(Long templateId){
		String fileName = null;
		File target = null;
		try{
			// A default template is zipped on each call, while an uploaded one returns the stored
			// file by its fileId.
			if(ReportTplUtils.isDefault(templateId)){
				ReportTpl tpl = ReportTplUtils.getDefault(templateId);
				target = ReportTplUtils.zipDefaultTpl(tpl);
				fileName = tpl.getName();
			}else{
				ReportTpl tpl = reportTplDao.get(templateId);
				target = fileManager.getFile(tpl.getFileId());
				fileName = tpl.getName();
			}
		}catch(Exception e){
			logger.error("获取模版出错",e);
		}
		// Any exception is logged and a pair still returned, with a null for every field not yet
		// set.
		return Pair.of(fileName, target);
	}
}
