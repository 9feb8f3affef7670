/*
 * Copies files into a sync folder and from there into the application root, tracking each file
 * through a cache named FileSyncCache, and does nothing unless cluster notification is enabled.
 * init creates the cache, installs a loader and reloads it; copy relies on that cache existing.
 * The loader's map form builds keys from every FileSynchronizationInput bean's file list, and its
 * single-key form copies the sync-folder file to its target path when the target is absent. copy
 * writes an incoming stream into the sync folder and puts the matching key into the cache.
 */
package com.rentedex.ctp.common.cache;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.cache.loader.AbstractMapDataLoader;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.FileCopyUtils;

public class FileSynchronizationImpl implements FileSynchronization {
	private static final Log log = LogFactory.getLog(FileSynchronizationImpl.class);
	private static final CacheAccessable cacheFactory = CacheFactory.getInstance(FileSynchronizationImpl.class);
    private CacheMap<String, String> cache;
	/**
	 * Read once when the class loads; when false, init and copy return at once and cache stays
	 * null.
	 */
	private static final boolean isCluster = NotificationManager.getInstance().isEnabled();
	private static final String SYNCFOLDER = SystemEnvironment.getSystemSyncFolder();
	/**
	 * Ends with a separator so a relative file path can be appended directly.
	 */
	private static final String APP_PATH = AppContext.getSystemProperty("ApplicationRoot") + File.separator;


	public void init() {
		if (!isCluster) return;
		cache = cacheFactory.createMap("FileSyncCache"); 
		cache.setDataLoader(new AbstractMapDataLoader<String, String>(cache) {
			@Override
			protected Map<String, String> loadLocal() {
				Map<String, String> fileCache = new HashMap<String, String>();
				Map<String, FileSynchronizationInput> fileSyncInputs = AppContext.getBeansOfType(FileSynchronizationInput.class);
				if (fileSyncInputs != null && fileSyncInputs.size() > 0) {
					FileSynchronizationInput fileSyncInput;
					Map.Entry<String, FileSynchronizationInput> entry;
					for (Iterator<Map.Entry<String, FileSynchronizationInput>> iterator = fileSyncInputs.entrySet().iterator(); iterator.hasNext();) {
						entry = iterator.next();
						fileSyncInput = entry.getValue();
						List<String>  files = fileSyncInput.getSyncFileList();
						 if(CollectionUtils.isNotEmpty(files)){ 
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

			@Override
			protected String loadLocal(String k) {
				// Splits the key back on the literal "|" into the flattened name and the original
				// relative path.
				String fileData[] = k.split("[|]");
				String fileName = fileData[0];
				String filePath = fileData[1];
				File tempFile = new File(SYNCFOLDER + File.separator + fileName);
				// Backslashes become "/" so a path like "img\\logo.png" resolves as "img/logo.png"
				// under the application root.
				File targetFile = new File(APP_PATH + filePath.replaceAll("\\\\", "/"));
				// Copies only when the sync file exists and the target does not, so an existing
				// target is not overwritten; otherwise both existence flags are logged.
				if (tempFile.exists() && !targetFile.exists()) {
					FileInputStream input = null;
	                FileOutputStream out = null;
				    try {
				    	input = new FileInputStream(tempFile);
				        out = new FileOutputStream(targetFile);
				        FileCopyUtils.copy(input, out);
				    	log.info("集群图片同步成功," + "源文件:" + tempFile + " 	 目标文件：" + targetFile);
					} catch (Exception e) {
						log.error("集群图片同步失败," + "源文件:" + tempFile + " 	 目标文件：" + targetFile,e);
					} finally { 
						try {
							 
							 if (out != null) {  
			                    out.flush();  
			                 }
							 if (input != null) {  
			                	 input.close();  
			                }
						} catch (IOException e) { 
							log.error(e.getLocalizedMessage(),e);
						} 
					}
				} else {
					log.info("集群图片同步记录," + "源文件:" + tempFile + " 	 " + tempFile.exists() + " 目标文件：" + targetFile  + " 	 " + targetFile.exists());
				}
				// Returns the flattened name whether or not a copy happened; copy failures are
				// only logged.
				return fileName;
			}
        });
        // Fills the cache from the loader right after it is installed.
        cache.reload();
	}
	
	@Override
	public void copy(InputStream input, String path) {
		if (!isCluster) return;
		// A null stream or blank path is ignored without logging.
		if (input == null || Strings.isBlank(path)) {
			return;
		}
		String fileName = getFileName(path);
		OutputStream syncFile = null;
		try {
			// Paths that flatten to the same name share one sync file, and the later write
			// replaces the earlier.
			syncFile = new FileOutputStream(SYNCFOLDER + File.separator + fileName);
			FileCopyUtils.copy(input, syncFile);
			// Same "name|path" shape the loader splits, so loadLocal(String) can recover both
			// parts.
			String key = fileName + "|" + path;
			log.info("集群图片同步缓存置入，key:" + key + " 	 fileName：" + fileName);
			// Reached only after the copy succeeded; on an IOException no key is cached.
			cache.put(key, fileName);
		} catch(FileNotFoundException e) {
			log.error("集群图片同步失败," + "	 目标文件：" + path, e);
        }catch(IOException e) {
        	log.error("集群图片同步失败," + "	 目标文件：" + path, e);
        }finally {
        	// The caller's stream is closed here even when the copy failed, so it cannot be
        	// reused.
        	try {
				 if (syncFile != null) {  
					 syncFile.flush();  
	             }
				 if (input != null) {  
					 input.close();  
	            }
			} catch (IOException e) { 
				log.error(e.getLocalizedMessage(),e);
			} 
        }
	}

	/**
	 * The path with each "/" or "\\" turned into "_", e.g. "img/logo.png" gives "img_logo.png", so
	 * files of one name in different folders or with different extensions get their own sync file.
	 */
	private String getFileName(String path) {
		return path.replaceAll("[\\\\/]", "_");
	}


}
