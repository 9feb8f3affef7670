/*
 * Hands stored Office files to a conversion service obtained through OfficeTransHelper, either in
 * batches for HTML output or one at a time for PDF, and checks for the cache markers conversion
 * leaves. Output goes under cacheFolder/yyyyMMdd with one subdirectory per file id. Every service
 * lookup through getService also updates a shared availability state: a found service sets it back
 * to 1, and repeated misses drop it to 0, which canService reports. The state map and its recovery
 * timer are created lazily on first use by initCanService.
 */
package com.rentedex.ctp.common.office.trans.manager;

import com.rentedex.ctp.common.CTPConcurrentHashMap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.GlobalFileUtils;
import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.office.rmi.OfficeTransService;
import com.rentedex.ctp.common.office.trans.util.OfficeTransHelper;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.common.timer.TimerHolder;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FileUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

@ProcessInDataSource(name = DataSourceName.BASE)
public class YongZhongOfficeTransManagerImpl {
	/**
	 * 解密相关
	 */
	private static final String ERR_MSG_DECRYPT_ERROR = "解密文件出错。";

	/**
	 * Supplies the cache folder, the output temp directory and the conversion host.
	 */
	private OfficeTransManager officeTransManager;
	private FileManager fileManager;
	
	public FileManager getFileManager() {
		return fileManager;
	}

	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}
	
	
	public OfficeTransManager getOfficeTransManager() {
		return officeTransManager;
	}

	public void setOfficeTransManager(OfficeTransManager officeTransManager) {
		this.officeTransManager = officeTransManager;
	}

	/*
	 * 为了判断服务是否可用；
	 * 判断条件：
	 * 1：进行转换操作时，
	 *    1.1：服务异常时，稍加判断后，stopService()
	 *    1.2：服务正常时，稍加判断后，startService()
	 * 2：进行canService()时：
	 *    2.1：直接返回服务的状态
	 *    
	 * 判断服务状态的timer
	 * 定时器：每分钟执行一次
	 */
	private volatile Map<String, Long> serviceState = null;
	
	private static final Log log = CtpLogFactory.getLog(YongZhongOfficeTransManagerImpl.class);
	
	/**
	 * 获取一次转换服务，判断服务是否可用
	 */
	public boolean checkService() {
		// getService also updates the availability state, so this check can flip what canService
		// reports.
		if(null == getService()){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * 判断打印缓存或转换缓存文件是否已经存在，
	 * 存在返回true
	 * 不存在返回false；
	 */
	public boolean isExistAnyoneCache(long id, String date) {
		// Checks the print marker first and the conversion marker only when that one is missing.
		return isExistPrintCache(id, date) || isExist(id, date);
	}
	/**
	 * 判断打印缓存文件是否已经存在，
	 * 存在返回true
	 * 不存在返回false；
	 */
	public boolean isExistPrintCache(long id, String date) {
		String outputPath = officeTransManager.getOfficeTransCacheFolder() ;
		CtpLocalFile dir_p = new CtpLocalFile(outputPath);
		// The print marker is cacheFolder/date/id_p/OK, e.g. /cache/D/42_p/OK; it counts only when
		// FileUtil.inDirectory accepts it as inside the cache folder and it exists.
		CtpLocalFile file_p = new CtpLocalFile(outputPath + File.separator + date + File.separator + id + "_p" + File.separator + "OK");
		return FileUtil.inDirectory(file_p, dir_p)&& file_p.exists();
	}
	/**
	 * 判断转换缓存文件是否已经存在，
	 * 存在返回true
	 * 不存在返回false；
	 */
	public boolean isExist(long id, String date) {
		String outputPath = officeTransManager.getOfficeTransCacheFolder() ;
		CtpLocalFile dir = new CtpLocalFile(outputPath);
		// Same test for the HTML conversion marker cacheFolder/date/id/OK, in the directory
		// makeOutputFile writes into.
		CtpLocalFile file = new CtpLocalFile(outputPath + File.separator + date + File.separator + id + File.separator + "OK");
		return FileUtil.inDirectory(file, dir) && file.exists();
	}
	/**
	 * 进行文件转换
	 */
	public void doGenerate(List<Long[]> f, List<Long[]> l) throws Exception{
		// Each list element is a pair {fileId, creation time in epoch milliseconds}; f and l go to
		// the service as its first and last lists. Without a service nothing is sent and no
		// exception is thrown.
		OfficeTransService service = getService();
		if (service == null) {
			log.info("转换服务service对象为空！");
			return;
		}
		List<String[]> firstOfficeURL = null;
		if(f != null && !f.isEmpty()) {
			firstOfficeURL =new ArrayList<String[]>(f.size());;
			for(Long[] o : f) {
				// Pairs whose source cannot be resolved are dropped from the batch; each sent
				// entry is {source path, cacheFolder/yyyyMMdd/id/id.html}.
				String filepath = getFilePath(o[0]);
				if(Strings.isNotBlank(filepath)){
					firstOfficeURL.add(new String[]{filepath,makeOutputFile(o[0], o[1])});
				} else {
					log.info("没获取到要转换的文件信息：" + o[0]);
				}
			}
		}
		List<String[]> lastOfficeURL = null;
		if(l != null && !l.isEmpty()) {
			lastOfficeURL = new ArrayList<String[]>(l.size());
			for(Long[] o : l) {
				String filepath = getFilePath(o[0]);
				if(Strings.isNotBlank(filepath)){
					lastOfficeURL.add(new String[]{filepath,makeOutputFile(o[0], o[1])});
				}
			}
		}
		log.info("转换文件发送到转换服务：f:"+JSONUtil.toJSONString(f)+" l:"+JSONUtil.toJSONString(l));
		// Either list may be null when its input was null or empty; the log above records the
		// input ids, not the resolved paths.
		service.officeToHtml(firstOfficeURL, lastOfficeURL);
	}
	
	/**
	 * 文件转PDF
	 * 
	 * @param v3xFileId 文件在文件表中的ID
	 * 
	 * @param v3xFileCreateDate 文件的创建时间
	 * 
	 * @return 附件转换后的文件
	 */
	public String document2Pdf(long v3xFileId, Long v3xFileCreateDate) throws Exception {
		
		// The target is fixed before any work: cacheFolder/yyyyMMdd/id_DOC2PDF/id.pdf, e.g.
		// /cache/D/42_DOC2PDF/42.pdf.
		String targetFileName = makeDocument2PdfOutputFile(v3xFileId, v3xFileCreateDate);

		// A PDF already in the cache is returned without contacting the service or touching its
		// availability state.
		if(isExistDocument2Pdf(v3xFileId, v3xFileCreateDate)){
			return targetFileName;
		}
		
		OfficeTransService service = getService();
		if (service == null) { throw new BusinessException(ResourceUtil.getString("system.officeTrans.msg.OfficeTransService.null")); }
		String sourceFileName = getFilePath(v3xFileId);
		if (!Strings.isNotBlank(sourceFileName)) {
			throw new BusinessException("取不到源文件或解密文件出错：" + v3xFileId);
		}
		
		service.document2Pdf(sourceFileName, targetFileName);
		
		// Success is judged by the file appearing, not by the service call, so a call that returns
		// without writing the PDF ends in the exception below.
		if(isExistDocument2Pdf(v3xFileId, v3xFileCreateDate)){
			return targetFileName;
		}

		throw new BusinessException(ResourceUtil.getString("system.officeTrans.msg.createFile.fail"));
	}
	
	public boolean canService(){
		// With conversion switched off the state is never created and the answer is false.
		boolean openService = OfficeTransHelper.isOpenOfficeTrans();

		if(!openService){
			return openService;
		}else{
			// After this call the state map exists and starts at state 1, so a first call reports
			// the service as available before any lookup.
			initCanService();
			
			if(serviceState == null){
				log.info("canService : serviceState == null");
				return false;
			}
			
			Long  state = serviceState.get("state");
			if(state == null){
				log.info("canService : state == null");
				return false;
			}
			
			return serviceState.get("state") == 1;
		}
		
	}
	/**
	 * Synchronized together with the null check, so only one state map and one timer are ever
	 * created.
	 */
	private synchronized void initCanService(){
		/*
		 * 初始化服务的状态信息;
		 * Long 		state:1/0
		 * Long 		time
		 */
		if(serviceState == null){
			// The map is filled before it is published to the volatile field, so readers see it
			// with its state entry.
			Map<String, Long> newState = new CTPConcurrentHashMap<String, Long>();
			
			Map<String, Long> map = new HashMap<String, Long>();
			map.put("state", 1L);
			map.put("time", System.currentTimeMillis());
			newState.putAll(map);
			serviceState = newState;
			
			/*
			 * 开启timer进行服务状态的判定；
			 * 服务挂了的时候每隔1min进行getService判断服务是否重新可用，服务可用了就修改状态。
			 */
			TimerHolder.newTimer(new Runnable() {
				@Override
				public void run() {
					long state = serviceState.get("state");
					if( state == 0){
						getService();
					}
				}
			}, 1000L, 60000L, true, "OfficeTransCheck");
		}
	}
	/**
	 * 当服务从0到1的时候，需要进行的处理
	 */
	private void startService(){
		initCanService();
		// failCount is reset only on the 0-to-1 transition; while state is already 1, a success
		// leaves earlier failures counted.
		if(serviceState.get("state") == 0){
			failCount = 0;
			serviceState.put("state", 1L);
			serviceState.put("time", System.currentTimeMillis());
			log.info("office转换服务已恢复,撤销之前的降级!");
		}
	}
	/**
	 * 当服务从1到0的时候，需要进行的处理
	 */
	private void stopService(){
		initCanService();
		
		// Trace from state 1: misses one to three raise failCount to 3, and the fourth switches
		// state to 0 and resets the count; successes in between do not reset it. Misses while
		// state is 0 leave failCount at 3.
		if(failCount < 3){
			failCount ++;
		}else{
			if(serviceState.get("state") == 1){
				failCount = 0;
				serviceState.put("state", 0L);
				serviceState.put("time", System.currentTimeMillis());
				log.info("office转换超过3次转换失败,已自动降级为下载查看!");
			}
		}
	}

	private OfficeTransService getService() {
		// Every caller passes through here, so each lookup doubles as a health probe.
		OfficeTransService service =  OfficeTransHelper.getService();
		if(service == null){
			stopService();
		}else{
			startService();
		}
		return service;
	}
	private String makeOutputFile(long v3xFileId, long v3xFileCreateDate){
		String outputPath = officeTransManager.getOfficeTransCacheFolder();
		Date d = new Date(v3xFileCreateDate);
		// E.g. id 42 gives /cache/D/42/42.html, the same directory where isExist looks for OK.
		return outputPath + File.separator +  Datetimes.format(d, "yyyyMMdd") + File.separator + v3xFileId + File.separator + v3xFileId + ".html";
	}
	
	private String makeDocument2PdfOutputFile(long v3xFileId, long v3xFileCreateDate){
		String outputPath = officeTransManager.getOfficeTransCacheFolder();
		Date d = new Date(v3xFileCreateDate);
		return outputPath + File.separator +  Datetimes.format(d, "yyyyMMdd") 
							+ File.separator + v3xFileId + "_DOC2PDF" 
							+ File.separator + v3xFileId + ".pdf";
	}
	
	private boolean isExistDocument2Pdf(long v3xFileId, long v3xFileCreateDate){
		String outputPath = officeTransManager.getOfficeTransCacheFolder() ;
		CtpLocalFile dir = new CtpLocalFile(outputPath);
		CtpLocalFile file = new CtpLocalFile(makeDocument2PdfOutputFile(v3xFileId, v3xFileCreateDate));
		return FileUtil.inDirectory(file, dir) && file.exists();
	}
	
	private String getFilePath(long id) throws Exception{
		return decrypt(id);
	}
	
	private String decrypt(long id) throws Exception {
		// Without a database record the current time replaces the creation date and the MIME type
		// stays empty, so the decryption branch below is taken.
		V3XFile  file = this.fileManager.getV3XFile(id);
		Date date = new Date();
		String mimeType = "";
		if(file != null){
			date = file.getCreateDate();
			mimeType = file.getMimeType();
		}else{
			log.info("file info not exists in DB,Use the current date.");	
		}
		String host = officeTransManager.getOfficeTransHost();
		//如果Office转换服务器IP地址为127.0.0.1,不需要拷贝文件到OfficeTransOutputTempDir目录.
		CtpLocalFile outputTempDir = new CtpLocalFile(this.officeTransManager.getOfficeTransOutputTempDir());
		String newfilePath = null;
		try{
			// A missing file returns null at once, before any copy to the temp directory.
			CtpFile f = this.fileManager.getFile(id, date);
			if(f == null){
				log.info("file not exists in disk  partition.");	
				return null;
			}
			// For these MIME types, when the record exists, the path comes from getStandardOffice;
			// other files go through decryptionFile, which may give null and leave the path null.
			boolean isJinge = "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mimeType)
								|| "application/msword".equals(mimeType)
								|| "application/vnd.ms-excel".equals(mimeType)
								|| "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)
								|| "msoffice".equals(mimeType)
								|| "application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mimeType)
								|| "application/vnd.ms-powerpoint".equals(mimeType)
								|| "application/octet-stream".equals(mimeType);
			if(file != null && isJinge){
				CtpFile officeFile = this.fileManager.getStandardOffice(id, date);
				newfilePath = officeFile.getAbsolutePath();
			}else{
				//判断是否加密过
				CtpFile decryptionFile = this.fileManager.decryptionFile(f);
				if(decryptionFile != null) {
					newfilePath = decryptionFile.getAbsolutePath();
				}
			}
		}catch(Exception e1){
			// Any failure here is logged and leaves newfilePath null, so the caller sees a blank
			// path rather than an exception.
			log.error(ERR_MSG_DECRYPT_ERROR, e1);
		}
		
		//转换服务器不在本机时，把文件拷贝到输出临时目录
		if(Strings.isNotBlank(newfilePath) && "127.0.0.1".equals(host)==false){
			try {
				CtpFile srcFile = new CtpFile(newfilePath);
				CtpLocalFile tempFile = new CtpLocalFile(outputTempDir,srcFile.getName());
				GlobalFileUtils.copyFromCtpFile(srcFile, tempFile);
				// The returned path is that of the copy in the output temp directory; a failed
				// copy returns null.
				return tempFile.getPath();
			} catch (Exception e) {
				log.error("复制文件到输出临时目录出错：" + newfilePath, e);
				return null;
			}
		}else{
			return newfilePath;
		}
		
	}

	/**
	 * Counts lookups that found no service; only stopService and startService read or change it.
	 */
	private int failCount = 0;
}
