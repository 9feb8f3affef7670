/*
 * Spreads uploaded files across the cluster. copy writes the stream into a shared sync folder,
 * then puts a key into a cluster CacheMap; the key is the flattened name, a bar and the relative
 * path. When the loader runs for a key, it copies the synced file under the application root
 * unless the target already exists. A full load rebuilds the keys from every
 * FileSynchronizationInput bean. Outside a cluster, init and copy do nothing.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.cache.loader.AbstractMapDataLoader;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.logging.Log;
import org.springframework.util.FileCopyUtils;

/**
 * 集群间文件（图片）的异步同步
 * 使用CacheMap 进行异步的文件名同步
 * 文件异步的上传（实拷贝）
 */
public class FileSynchronizationImpl implements FileSynchronization{
	
	private static final Log log = CtpLogFactory.getLog(FileSynchronizationImpl.class);
	
	private static final CacheAccessable cacheFactory = CacheFactory.getInstance(FileSynchronizationImpl.class);
	
	private CacheMap<String, String> cache;
	
	/**
	 * Read once at class load, so a later change to the notification setting has no effect here.
	 */
	private static final boolean isCluster = NotificationManager.getInstance().isEnabled();
	
    private static final String SYNCFOLDER = SystemEnvironment.getSystemSyncFolder();
	
	private static final String APP_PATH = AppContext.getSystemProperty("ApplicationRoot") + File.separator;
	
	public void init(){
		if(!isCluster){
			return;
		}
		// init must run before copy, since copy uses this cache without a null check.
		cache = cacheFactory.createMap("FileSyncCache");
		cache.setDataLoader(new AbstractMapDataLoader<String, String>(cache){
			// Builds the full map from every FileSynchronizationInput bean. For example,
			// "img/a/logo.png" gives the key "img_a_logo.png|img/a/logo.png" with the value "img_a_logo.png".
			@Override
			protected Map<String, String> loadLocal() {
				Map<String, String> fileCache = new HashMap<String, String>();
				Map<String, FileSynchronizationInput> fileSyncInputs = AppContext.getBeansOfType(FileSynchronizationInput.class);
				if(fileSyncInputs != null && fileSyncInputs.size() > 0){
					for (Map.Entry<String, FileSynchronizationInput> entry : fileSyncInputs.entrySet()) {
						FileSynchronizationInput fileSyncInput = entry.getValue();
						List<String> files = fileSyncInput.getSyncFileList();
						if (CollectionUtils.isNotEmpty(files)) {
							for (String file : files) {
								String fileName = getFileName(file);
								String key = fileName + "|" + file;
								fileCache.put(key, fileName);
							}
						}
					}
				}
				return fileCache;
			}
			/**
			 * 在put的时候将文件拷贝到集群的sync目录中，
			 * 这里将文件从集群sync目录拷贝到系统路径。
			 */
			@Override
			protected String loadLocal(String cacheKey) {
				// The key must contain a bar. For the key "a_b.png|a\\b.png", this reads the sync
				// file a_b.png and writes it to the application root plus "a/b.png".
				String[] fileData = cacheKey.split("[|]");
				String fileName = fileData[0];
				String filePath = fileData[1];
				// The source in the sync folder is named by the whole path, its folders joined
				// by '_'. The target path is under the application root, with backslashes
				// turned into slashes.
				File tempFile = new File(SYNCFOLDER + File.separator + fileName);
				File targetFile = new File(APP_PATH + filePath.replaceAll("\\\\","/"));
				//防止重复拷贝。
				if(tempFile.exists() && !targetFile.exists()) {
					FileInputStream input = null;
					FileOutputStream out =null;
					try {
						input = new FileInputStream(tempFile);
						out = new FileOutputStream(targetFile);
						FileCopyUtils.copy(input, out);
						log.info("集群图片同步成功,源文件:" + tempFile + " \t 目标文件：" + targetFile);
					} catch (Exception e) {
						log.error("集群图片同步失败,源文件:" + tempFile + " \t 目标文件：" + targetFile, e);
					} finally {
						try {
							if(out != null){
								out.flush();
							}
							if(input != null){
								input.close();
							}
						} catch (IOException e) {
							log.error(e.getLocalizedMessage(), e);
						}
					}
				}else{
					log.info("集群图片同步记录,源文件:" + tempFile + " \t " + tempFile.exists() + " 目标文件：" + targetFile + " \t " + targetFile.exists());
				}
				// The flattened name is returned whatever the copy outcome.
				return fileName;
			}});
	}

	@Override
	public void copy(InputStream input, String path) {
		if(isCluster){
			// A null stream or a blank path is ignored without any log.
			if(input != null && !Strings.isBlank(path)){
				String fileName = getFileName(path);
				OutputStream syncFile = null;
				try {
					// An existing sync file with the same flattened name is overwritten.
					syncFile = new FileOutputStream(SYNCFOLDER + File.separator + fileName);
					FileCopyUtils.copy(input, syncFile);
					String key = fileName + "|" + path;
					log.info("集群图片同步缓存置入，key:" + key + " \t fileName：" + fileName);
					// The key is put only after the whole stream has been copied to the sync file;
					// an IO failure skips the put.
					cache.put(key, fileName);
				} catch (FileNotFoundException e) {
					log.error("集群图片同步失败,\t 目标文件："+ path, e);
				} catch (IOException e) {
					log.error("集群图片同步失败,\t 目标文件："+ path, e);
				} finally {
					try {
						if(syncFile != null){
							syncFile.flush();
						}
						if(input != null){
							input.close();
						}
					} catch (IOException e) {
						log.error(e.getLocalizedMessage(), e);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the path with each '/' or '\\' turned into '_', so "a/b/logo.png" gives "a_b_logo.png"
	 * and files of one name in different folders or with different extensions get their own sync file.
	 */
	private String getFileName(String path){
		if(Strings.isEmpty(path)){
			return "";
		}
		return path.replaceAll("[\\\\/]", "_");
	}

}
