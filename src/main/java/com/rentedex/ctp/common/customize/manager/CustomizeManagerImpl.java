/*
 * Keeps every non-default customization record in a cluster cache map, keyed by user id and then
 * by ckey, and answers all reads from that cache. Writes go to the database through DBAgent first
 * and then to the cache. init must run once before any other call: it builds the cache, loads all
 * rows, deletes rows whose value is blank or equals its configured default, and caches the rest.
 * Because default values are never stored, reads fill them from the defaultValue map. Avatar
 * records that point at an image the member uploaded are registered with FileSecurityManager as
 * viewable without login.
 */
package com.rentedex.ctp.common.customize.manager;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.cluster.CacheNotification;
import com.rentedex.ctp.common.customize.dao.CustomizeDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.filemanager.manager.FileSecurityManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

@ProcessInDataSource(name = DataSourceName.BASE)
public class CustomizeManagerImpl implements  CustomizeManager  {
	private CustomizeDao customizeDao;
	
	private FileSecurityManager fileSecurityManager;

	public FileSecurityManager getFileSecurityManager() {
		return fileSecurityManager;
	}

	public void setFileSecurityManager(FileSecurityManager fileSecurityManager) {
		this.fileSecurityManager = fileSecurityManager;
	}

	private FileManager fileManager;

	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	private static final Log log = CtpLogFactory.getLog(CustomizeManagerImpl.class);

	/**
	 * Stays null until init runs, so every read or write before init fails.
	 */
	private CustomizeCache cache ;
	/**
	 * Wraps the cluster cache map: the outer key is the user id and the inner map goes from ckey
	 * to record, so one member holds at most one record per key.
	 */
	class CustomizeCache {
		private CacheMap<Long, ConcurrentHashMap<String, CtpCustomize>> originCache;
		public CustomizeCache() {
			CacheAccessable factory = CacheFactory.getInstance(CustomizeManager.class);
			originCache = factory.createMap("cache");
		}
		public void update(Collection<CtpCustomize> customizes) {
			if(customizes == null) return;
			for (CtpCustomize c : customizes) {
				update(c);
			}
		}
		/**
		 * Synchronized so that two threads adding the first key for the same member do not each
		 * create and put a separate inner map. A new member's map goes in through put. An existing
		 * map is changed in place, so the change is reported through notifyUpdate with a Put
		 * action, because no put on originCache happens.
		 */
		public synchronized void update(CtpCustomize c) {
			if(c == null) return;
			ConcurrentHashMap<String, CtpCustomize> cacheEntry = originCache.get(c.getUserId());
			if(cacheEntry == null) {
				cacheEntry = new ConcurrentHashMap<>();
				cacheEntry.put(c.getCkey(), c);
				originCache.put(c.getUserId(), cacheEntry);
			} else {
				cacheEntry.put(c.getCkey(), c);
				originCache.notifyUpdate(c.getUserId(), c.getCkey(), CacheNotification.Action.Put, c);
			}
		}
		public Map<String, CtpCustomize> get(Long memberId) {
			return originCache.get(memberId);
		}
		public List<CtpCustomize> map2List(Map<String, CtpCustomize> map) {
			if(map == null) return null;
			List<CtpCustomize> result = new ArrayList<>();
			for (CtpCustomize c : map.values()) {
				result.add(c);
			}
			return result;
		}
		/**
		 * Removes the record under its ckey, so any cached record with the same user and key goes,
		 * whatever its id. notifyUpdate runs even when the member had no map.
		 */
		public void remove(CtpCustomize c) {
			if(c == null) return;
			Long userId = c.getUserId();
			Map<String, CtpCustomize> map = originCache.get(userId);
			if(map != null) {
				map.remove(c.getCkey());
			}
			originCache.notifyUpdate(userId);
		}
		public void removeAll(Collection<CtpCustomize> customizes) {
			if(customizes == null) return;
			for (CtpCustomize c : customizes) {
				remove(c);
			}
		}
		/**
		 * 哪个用户都行, 只要包含这个key就返回, 需遍历全部缓存
		 * @param key
		 * @return
		 */
		public List<CtpCustomize> get(String key) {
			if(key == null) return Collections.emptyList();
			List<CtpCustomize> list = new ArrayList<>();
			for (Map<String, CtpCustomize> map : originCache.values()) {
				for (CtpCustomize c : map.values()) {
					if(key.equals(c.getCkey())) {
						list.add(c);
					}
				}
			}
			return list;
		}
		public List<CtpCustomize> get(List<Long> memberIds, String key) {
			if(key == null) return Collections.emptyList();
			List<CtpCustomize> list = new ArrayList<>();
			for (Long id : memberIds) {
				CtpCustomize value = get(id, key);
				if(value != null) {
					list.add(value);
				}
			}
			return list;
		}
		public CtpCustomize get(Long memberId, String key) {
			if(key == null) return null;
			Map<String, CtpCustomize> map = get(memberId);
			if(map == null) return null;
			return map.get(key);
		}
		/**
		 * There is no index by record id, so this is a full scan that returns the first record
		 * whose id matches.
		 */
		public CtpCustomize find(Long id) {
			if(id == null) return null;
			for (Map<String, CtpCustomize> map : originCache.values()) {
				for (CtpCustomize c : map.values()) {
					if(id.equals(c.getId())) {
						return c;
					}
				}
			}
			return null;
		}
		/**
		 * With isLike set, the key works as a prefix: key "portal" matches the ckeys "portal" and
		 * "portalLayout", but not "myportal".
		 */
		public List<CtpCustomize> find(String key, boolean isLike) {
			if(key == null) return Collections.emptyList();
			List<CtpCustomize> list = new ArrayList<>();
			for (Map<String, CtpCustomize> map : originCache.values()) {
				for (CtpCustomize c : map.values()) {
					String ckey = c.getCkey();
					if(key.equals(ckey)) {
						list.add(c);
					} else if(isLike && ckey.startsWith(key)) {
						list.add(c);
					}
				}
			}
			return list;
		}
	}

	public void setCustomizeDao(CustomizeDao customizeDao) {
		this.customizeDao = customizeDao;
	}

	@Override
	public List<CtpCustomize> getCustomizeInfo(List<Long> memberId, String key) throws BusinessException {

		return this.cache.get(memberId, key);
	}

	@Override
	public void saveAllCustomizeInfo(List<CtpCustomize> list) throws BusinessException {

		if(!org.springframework.util.CollectionUtils.isEmpty(list)) {
			DBAgent.saveAll(list);
			this.cache.update(list);
		}
	}

	@Override
	public void updateAllCustomizeInfo(List<CtpCustomize> list) throws BusinessException {
		if(!org.springframework.util.CollectionUtils.isEmpty(list)) {
			DBAgent.mergeAll(list);
			this.cache.update(list);
		}
	}
	
	@Override
	public CtpCustomize getCustomizeById(Long id) {
		return this.cache.find(id);
	}
	
	/**
	 * 根据key，获取所有人员个性化设置中ckey等于key的ctpCustomize列表
	 * @param key
	 * @return
	 */
	@Override
	public List<CtpCustomize> getCustomizeByKey(String key) {
		return this.cache.get(key);
	}

	/**
	 * 根据memberId获取某个人的所有ctpcustomize的设置列表
	 * @param memberId
	 * @return
	 */
	@Override
	public List<CtpCustomize> getCustomizeInfo(Long memberId) {
		Map<String, CtpCustomize> map = this.cache.get(memberId);
		if(map == null) return Collections.emptyList();
		return this.cache.map2List(map);
	}
	
	/**
	 * Rows whose value is blank or equals the default for their key are deleted from the database
	 * and never cached. The avatar whitelist check still receives the whole loaded list.
	 */
	private void loadAll() {
		List<CtpCustomize> customizes = this.customizeDao.getAll();
		
		List<CtpCustomize> defaultCustomizes = new ArrayList<CtpCustomize>();//存放将要被删除的ctpCustomize 默认值
		for (CtpCustomize cc : customizes) {
			if(isDefaultValue(cc.getCkey(), cc.getCvalue())) {
				defaultCustomizes.add(cc);
			} else {
				this.cache.update(cc);
			}
		}
		if(org.apache.commons.collections4.CollectionUtils.isNotEmpty(defaultCustomizes)){
			DBAgent.deleteAll(defaultCustomizes);
		}
		
		log.info("开始加载个性化信息添加到文件白名单");
		writePersonalPhotoToFileSecurity(customizes);
	}
	
	/**
	 * Reads the file id from the first "&" segment of an avatar value. For example,
	 * "fileId=123&size=2" splits to "fileId=123", then on "=" to "123", and 123 is looked up. A
	 * segment without "=", an id that is not a number, or a lookup that throws skips the record.
	 */
	private void writePersonalPhotoToFileSecurity(List<CtpCustomize> customizeList){
		String customizePhoteKey = "avatar";
		//遍历个性化信息
		for(CtpCustomize custiomize : customizeList){
			String ckey = custiomize.getCkey();
			if(customizePhoteKey.equals(ckey.trim().toLowerCase())){
				String cvalue = custiomize.getCvalue();
				if(cvalue != null){
					String[] cvalueArray = cvalue.split("&");
					int len = cvalueArray.length;
					if(len > 0){
						String fileIdStrAll = cvalueArray[0];
						String[] fileIdStrArray = fileIdStrAll.split("=");
						if(fileIdStrArray.length > 1){
							String fileIdStr = fileIdStrArray[1];
							V3XFile file;
							try {
								file = fileManager.getV3XFile(Long.valueOf(fileIdStr.trim()));
							} catch (NumberFormatException | BusinessException e) {
								continue; // not the id of a stored file
							}
							// only a picture that the member uploaded himself opens without login
							if(file != null && custiomize.getUserId() != null && custiomize.getUserId().equals(file.getCreateMember())
									&& file.getMimeType() != null && file.getMimeType().startsWith("image/")){
								log.debug("个性化图像信息添加到白名单中:" + fileIdStr);
								fileSecurityManager.addNeedlessLogin(fileIdStr);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void deleteCustomizeById(Long id) throws BusinessException {
		// Looks the record up in the cache first so that its cache entry can be removed along with
		// the row.
		CtpCustomize customize = getCustomizeById(id);
		if(customize == null) {
			// When the id is not cached, a stub that carries only the id is still passed to
			// DBAgent.delete, so the database row is targeted anyway.
			customize = new CtpCustomize();
			customize.setId(id);
		} else {
			this.cache.remove(customize);
		}
		DBAgent.delete(customize);
	}
	
	@Override
	public void deleteAllCustomize(List<CtpCustomize> list) throws BusinessException{
		if(!org.springframework.util.CollectionUtils.isEmpty(list)) {
			DBAgent.deleteAll(list);
			this.cache.removeAll(list);
		}
	}
	
	@Override
	public CtpCustomize saveCustomize(CtpCustomize customize) {
		if(customize == null) {
			return null;
		}
		// Assigns an id before saving so that the cached object and the row carry the same id,
		// which getCustomizeById later scans for.
		customize.setIdIfNew();
		DBAgent.save(customize);
		this.cache.update(customize);
		return customize;
	}
	
	@Override
	public CtpCustomize updateCustomize(CtpCustomize customize) {
		if(customize == null) {
			return null;
		}
		DBAgent.update(customize);
		this.cache.update(customize);
		return customize;
	}
	
	@Override
	public CtpCustomize getCustomizeInfo(Long memberId, String key){
		return this.cache.get(memberId, key);
	}
	@Override
	public CtpCustomize getCustomizeInfoWithCache(Long memberId, String key) throws BusinessException {
		return this.getCustomizeInfo(memberId, key);
	}
	
	
	/**
	 * setDefaultValue must be called before this. Otherwise loadAll compares values against an
	 * empty default map, and only blank values are treated as defaults and deleted.
	 */
	public void init() {
		this.cache = new CustomizeCache();
		this.loadAll();
		
		
	}
	
	//默认值
	private Map<String,String> defaultValue = new HashMap<String, String>();
	
	/**
	 * Merges into the existing map instead of replacing it, so repeated calls add keys, and a
	 * later value for the same key wins.
	 */
	public void setDefaultValue(Map<String, String> defaultValue) {
		this.defaultValue.putAll(defaultValue);
	}
	
	/**
	 * A value counts as a default when it is blank or equals the configured default for its key.
	 * With defaults {"theme": "blue"}, "blue" and "  " both count, while "red" does not.
	 */
	private boolean isDefaultValue(String key,String value){
		//无效数据
		if(Strings.isBlank(value)){
			return true;
		}
		//默认值
		if(Strings.equals(defaultValue.get(key), value)){
			return true;
		}
		return false;
	}
	
	@Override
	public Map<String, String> getCustomizeMap(Long memberId) {
		// Starts from a copy of all defaults and overlays the member's cached records. With
		// defaults {"a": "1", "b": "2"} and a stored record b=5, the result is {"a": "1", "b":
		// "5"}. Keys that exist only in records are added as well.
		Map<String, String> result = new HashMap<String, String>(defaultValue);
		List<CtpCustomize> db = this.getCustomizeInfo(memberId);
		
		for (CtpCustomize c : db) {
			result.put(c.getCkey(), c.getCvalue());
		}
		
		return result;
	}
	
	@Override
	public String getCustomizeValue(long memberId, String key) {
		// Looks the member up through the cache only, with the long member id boxed to a Long key.
		CtpCustomize c = this.getCustomizeInfo(memberId, key);
		
		if(c == null){
			return defaultValue.get(key);
		}
		
		// The stored value is passed through Strings.escapeNULL with the key's default as the
		// second argument.
		return Strings.escapeNULL(c.getCvalue(),defaultValue.get(key));
	}
	
	/**
	 * A blank or default value deletes the row instead of storing it, which keeps the rule that
	 * loadAll also enforces: only non-default values live in the database and cache.
	 */
	@Override
	public void saveOrUpdateCustomize(long memberId, String key, String value) {
		//值为空或等于默认值时删除
		if(isDefaultValue(key,value)){
			//数据库删除
			DBAgent.bulkUpdate("DELETE from CtpCustomize cc where cc.userId=? AND cc.ckey=?", memberId,key);
			
			//cache中删除
			Map<String, CtpCustomize> map = this.cache.get(memberId);
			// If the member has no cached record for this key, map.get returns null and
			// cache.remove returns at once, so only the database delete takes effect.
			if(map!=null){
				CtpCustomize c = map.get(key);
				this.cache.remove(c);
			}
			return;
		}
		
		//保存
		CtpCustomize customize = this.getCustomizeInfo(memberId, key);
		// No cached record means the key is new for this member, so a full record with a fresh id
		// is saved. Otherwise the row is changed by user and key through HQL, and the cached
		// object is updated in place.
		if(customize==null){
			customize = new CtpCustomize();
			customize.setIdIfNew();
			customize.setCreateDate(new Date());
			customize.setUserId(memberId);
			customize.setCkey(key);
			customize.setCvalue(value);
			DBAgent.save(customize);
		}else{
			DBAgent.bulkUpdate("UPDATE CtpCustomize cc set cc.cvalue=?,updateDate=? where cc.userId=? AND cc.ckey=?", value,new Date(),memberId,key);
			customize.setCvalue(value);
		}
		// Runs after the database write. For an existing record, this pushes the in-place cvalue
		// change out through notifyUpdate.
		this.cache.update(customize);
		
		//放到白名单
		List<CtpCustomize> customizeList = new ArrayList<CtpCustomize>(1);
		// Only this record goes through the avatar check, so an avatar change becomes whitelisted
		// without a full reload, provided the image was uploaded by this member.
		customizeList.add(customize);
		this.writePersonalPhotoToFileSecurity(customizeList);
	}
	/**
	 * 获取所有人员个性化设置中ckey等于key或以key开头的ctpCustomize列表
	 * @param key
	 * @return
	 */
	@Override
	public List<CtpCustomize> getCustomizeStartWithKey(String key) {
		return this.cache.find(key, true);
	}
	
}
