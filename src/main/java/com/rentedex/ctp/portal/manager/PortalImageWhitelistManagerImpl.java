/*
 * Keeps a whitelist of (usePrimary, imageId) pairs in the database and mirrors it in two caches: a
 * set of "usePrimary_imageId" keys and a per-image count of distinct pairs. init must run before
 * any other call, because it creates both caches and then loads every stored row through putCache.
 * Saving writes through the DAO first and only then updates the caches, and each newly seen key
 * also flags the image through fileSecurityManager.addNeedlessLogin. hasWhitelist answers from
 * fileSecurityManager rather than from either cache.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.CacheSet;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileSecurityManager;
import com.rentedex.ctp.portal.dao.PortalImageWhitelistDao;
import com.rentedex.ctp.portal.po.PortalImageWhitelist;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortalImageWhitelistManagerImpl implements PortalImageWhitelistManager {

	private static final Log log = LogFactory.getLog(PortalImageWhitelistManagerImpl.class);

	private PortalImageWhitelistDao portalImageWhitelistDao;
	
	private FileSecurityManager fileSecurityManager;
	public void setFileSecurityManager(FileSecurityManager fileSecurityManager) {
		this.fileSecurityManager = fileSecurityManager;
	}

	public void setPortalImageWhitelistDao(
			PortalImageWhitelistDao portalImageWhitelistDao) {
		this.portalImageWhitelistDao = portalImageWhitelistDao;
	}

	/**
	 * Created when the instance is constructed, keyed by this class; init uses it to build both
	 * named caches.
	 */
	CacheAccessable factory = CacheFactory.getInstance(PortalImageWhitelistManagerImpl.class);
	
	 /**
	  * Holds keys built as usePrimary + "_" + imageId, so usePrimary 5 with image 9 gives "5_9".
	  */
	 private CacheSet<String> imageWhiteListCache;
	 
	 /**key  :图片id，value:数量**/
	 private CacheMap<Long, Integer> imageCountCache;
	
	 @Override
	 public void init() {
		 imageWhiteListCache = factory.createSet("imageWhiteListCache");
		 imageCountCache = factory.createMap("imageCountCache");
		 
		 try {
			// If loading throws, the error is only logged and init returns normally, leaving the
			// caches empty or holding the rows added before the failure.
			List<PortalImageWhitelist> list = this.findAll();
			for(PortalImageWhitelist w : list) {
				putCache(w.getUsePrimary(),w.getImageId());
			}
			
		} catch (Exception e) {
			log.error("初始化图片库白名单数据失败!",e);
		}
	 }
	
	@Override
	public void save(PortalImageWhitelist whiteList)
			throws BusinessException {
		
		// Null or zero ids are rejected before the DAO is touched, so nothing is stored or cached
		// for such input.
		if(whiteList == null
				|| whiteList.getImageId() == null || whiteList.getImageId() == 0L
				|| whiteList.getUsePrimary() == null || whiteList.getUsePrimary() == 0L){
			throw new BusinessException("白名单参数不能为空!");
		}
		
		portalImageWhitelistDao.save(whiteList);
		
		// Runs after the DAO save, so a save that throws leaves both caches unchanged.
		this.putCache(whiteList.getUsePrimary(), whiteList.getImageId());
	}

	@Override
	public void save(Long imageId, Long usePrimary) throws BusinessException {
		PortalImageWhitelist w = new PortalImageWhitelist();
		// A fresh id is assigned here, and the id checks happen in save(PortalImageWhitelist).
		w.setNewId();
		w.setImageId(imageId);
		w.setUsePrimary(usePrimary);
		this.save(w);
	}

	@Override
	public void deleteWhitelist(Long imgId, Long usePrimary)
			throws BusinessException {
		
		portalImageWhitelistDao.deleteWhitelist(imgId, usePrimary);
		// The database row is deleted first and the caches follow; removeCache only adjusts the
		// two caches and does not call fileSecurityManager.
		this.removeCache(usePrimary, imgId);
		
		Integer count = imageCountCache.get(imgId);
		if(count != null && count == 0) {
		}
		
	}

	@Override
	public List<PortalImageWhitelist> findAll() throws BusinessException {
		return this.portalImageWhitelistDao.findAll();
	}
	
	private void putCache(Long usePrimary,Long imageId) {
		String key = usePrimary + "_" + imageId;
		
		// The contains check makes repeated pairs idempotent: a pair already cached neither calls
		// addNeedlessLogin again nor raises the count.
		if(!imageWhiteListCache.contains(key)) {
			imageWhiteListCache.add(key);
			
			//更新文件表
			fileSecurityManager.addNeedlessLogin(imageId);
			
			// Counts distinct pairs per image; image 9 whitelisted for usePrimary 1 and 2 ends at
			// 2.
			Integer count = imageCountCache.get(imageId);
			if(count == null) {
				imageCountCache.put(imageId, 1);
			} else {
				imageCountCache.put(imageId, ++count);
			}
		}
		
	}

	private void putAllCache(List<PortalImageWhitelist> list) {
		for(PortalImageWhitelist w : list) {
			this.putCache(w.getUsePrimary(), w.getImageId());
		}
	}
	
	private void removeCache(Long usePrimary,Long imageId) {
		String key = usePrimary + "_" + imageId;
		
		if(imageWhiteListCache.contains(key)) {
			imageWhiteListCache.remove(key);
			Integer count = imageCountCache.get(imageId);
			// Decrements only a positive count, so the count stops at 0.
			if(count != null && count > 0) {
				imageCountCache.put(imageId, count-=1);
			}
		}
	}
	
	@Override
	public boolean hasWhitelist(Long imageId) throws BusinessException {
		return fileSecurityManager.isNeedlessLogin(imageId);
	}

	@Override
	public void saveAll(List<PortalImageWhitelist> whiteList)
			throws BusinessException {
		// A null list returns silently, while an empty list still reaches the DAO.
		if(whiteList == null) {
			return;
		}
		for(PortalImageWhitelist w : whiteList) {
			// Existing ids are kept and only entries without one get a new id, before the DAO
			// write and the cache update.
			w.setIdIfNew();
		}
		portalImageWhitelistDao.saveAll(whiteList);
		this.putAllCache(whiteList);
	}
}
