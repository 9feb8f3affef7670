/*
 * Holds a process-wide singleton that owns three partition caches keyed by partition ID: the
 * Partition entities, their canonical storage paths and their canonical share paths. The private
 * constructor runs init once when the class is initialized. For each cache, init reuses an
 * existing map of that name from the cache factory or creates one with an anonymous loader. Every
 * loader reads partitions through the partitionDAO bean, but only in suit deploy mode; otherwise
 * bulk loads return an empty map and single loads return null. The path loaders expand
 * configuration placeholders and canonicalize paths before caching them.
 */
package com.rentedex.ctp.common.filemanager.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.filemanager.dao.PartitionDAO;
import com.rentedex.ctp.common.po.filemanager.Partition;
import com.rentedex.ctp.component.cache.AdvancedCacheMap;
import com.rentedex.ctp.component.cache.CacheAccessable;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Long;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附件相关缓存的工厂
 */
public class PartitionCacheFactory {

	/**
	 * Created eagerly during class initialization, so the caches are looked up or built the first
	 * time the class is used.
	 */
	private static PartitionCacheFactory INSTANCE = new PartitionCacheFactory();

	public static final PartitionCacheFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * 缓存key：分区ID，缓存value：分区实体对象partition
	 */
    private AdvancedCacheMap<Long, Partition, Byte> allPartitions;//存储所有Partition的缓存

    /**
     * Returns the live cache object held in the field, not a copy.
     */
    public AdvancedCacheMap<Long, Partition, Byte> getAllPartitionsCache() {
        return this.allPartitions;
    }

	/**
	 * 缓存key：分区ID，缓存value：分区的路径。
	 */
	private AdvancedCacheMap<Long, String, Byte> allPartitionPaths;//存储所有分区路径的缓存

	public AdvancedCacheMap<Long, String, Byte> getAllPartitionPathsCache() {
		return this.allPartitionPaths;
	}

	/**
	 * 缓存key：分区ID，缓存value：分区的共享附件路径。
	 */
	private AdvancedCacheMap<Long, String, Byte> allPartitionSharePaths;//存储所有分区共享附件路径的缓存

	public AdvancedCacheMap<Long, String, Byte> getAllPartitionSharePathsCache() {
		return this.allPartitionSharePaths;
	}

	private PartitionCacheFactory() { init();}

	/**
	 * Each of the three blocks follows the same check-then-create pattern on its own cache name;
	 * when the map already exists, the loader defined below is never passed to the factory.
	 */
	private void init() {
		String cacheName = "AllPartitions";
		// All three caches come from the factory instance obtained for PartitionManagerImpl.
		CacheAccessable cacheFactory = CacheFactory.getInstance(PartitionManagerImpl.class);
		if (cacheFactory.isCacheMapExist(cacheName))
			this.allPartitions = cacheFactory.<Long, Partition, Byte>getAdvancedMap(cacheName);
		else {
			this.allPartitions = cacheFactory.<Long, Partition, Byte>createAdvancedMap(cacheName, new L2CacheMapLoader_Long<Long, Partition, Byte>() {
			public Map<Long, Byte> loadIndexData() {
				return null;
			}

			/**
			 * 加载全部数据与数据库同步
			 * 
			 * @return 分区列表
			 */
			public Map<Long, Partition> loadAllDatasFromDB() {
				// The DAO is looked up from the application context on every load instead of being
				// held in a field.
				PartitionDAO partitionDAO = (PartitionDAO) AppContext.getBean("partitionDAO");
				Map<Long, Partition> result = new HashMap<Long, Partition>();

				List<Partition> partitations = null;
				// Outside suit deploy mode no partitions are read, so the result is an empty map
				// rather than null.
				if (SystemEnvironment.isSuitDeployMode()){
					partitations = partitionDAO.findAll();
				} else{
					partitations = new ArrayList<>();
				}
				for (Partition partition : partitations) {
					// If findAll returned two partitions with the same ID, the later one would
					// overwrite the earlier in the map.
					result.put(partition.getId(), partition);
				}
				return result;
			}

			// 从数据库加载分区缓存
			public Partition loadDataFromDB(Long partitionId) {
				if(SystemEnvironment.isSuitDeployMode()){
					PartitionDAO partitionDAO = (PartitionDAO) AppContext.getBean("partitionDAO");
					return partitionDAO.get(partitionId);
				}
				return null;
			}

			@Override
			public boolean hasIndex() {
				return false;
			}

			@Override
			public int getL2CacheSize() {
				return 100;
			}
		}, true, 200);
		}
		cacheName = "AllPartitionPaths";
		if (cacheFactory.isCacheMapExist(cacheName))
			this.allPartitionPaths = cacheFactory.<Long, String, Byte>getAdvancedMap(cacheName);
		else {
			this.allPartitionPaths = cacheFactory.<Long, String, Byte>createAdvancedMap(cacheName,
					new L2CacheMapLoader_Long<Long, String, Byte>() {
						@Override
						public Map<Long, String> loadDatasFromDB(Long... aKeys) {
							// Batch loads reuse the full load and filter it: for keys 1 and 7
							// where only partition 1 exists, the result holds just key 1, and
							// absent keys are left out instead of being mapped to null.
							Map<Long, String> all = loadAllDatasFromDB();
							Map<Long, String> result = new HashMap<Long, String>();
							for (Long id : aKeys) {
								String value = all.get(id);
								if (value != null) {
									result.put(id, value);
								}
							}
							return result;
						}

						/**
						 * 加载全部数据与数据库同步
						 * 
						 * @return 全部分区路径
						 */
						public Map<Long, String> loadAllDatasFromDB() {
							PartitionDAO partitionDAO = (PartitionDAO) AppContext.getBean("partitionDAO");
							Map<Long, String> result = new HashMap<Long, String>();

							List<Partition> partitations = null;
							if (SystemEnvironment.isSuitDeployMode()) {
								partitations = partitionDAO.findAll();
							} else{
								partitations = new ArrayList<>();
							}
							for (Partition partition : partitations) {
								result.put(partition.getId(), toCanonicalPath(partition.getPath()));
							}
							return result;
						}

						// Expands placeholders from all system properties first and then
						// canonicalizes the expanded string, so a path containing
						// ${ctp.base.folder} is resolved before it is normalized.
						private String toCanonicalPath(String path) {
							String p = path;
							p = SystemProperties.interpolateHelper(p, SystemProperties.getInstance().getAllProperties());
							p = Strings.getCanonicalPath(p);
							return p;
						}

						public Map<Long, Byte> loadIndexData() {
							return null;
						}

						// 从数据库加载分区缓存
						public String loadDataFromDB(Long partitionId) {
							if (SystemEnvironment.isSuitDeployMode()) {
								PartitionDAO partitionDAO = (PartitionDAO) AppContext.getBean("partitionDAO");
								Partition partition = partitionDAO.get(partitionId);
								// An unknown partition ID yields null rather than a path.
								if (partition == null) {
									return null;
								} else {
									return toCanonicalPath(partition.getPath());
								}
							}
							return null;
						}

						@Override
						public boolean hasIndex() {
							return false;
						}

						@Override
						public int getL2CacheSize() {
							return 100;
						}
					}, true, 200);
		}

		cacheName = "allPartitionSharePaths";
		if (cacheFactory.isCacheMapExist(cacheName))
			this.allPartitionSharePaths = cacheFactory.<Long, String, Byte>getAdvancedMap(cacheName);
		else {
			this.allPartitionSharePaths = cacheFactory.<Long, String, Byte>createAdvancedMap(cacheName,
					new L2CacheMapLoader_Long<Long, String, Byte>() {
						@Override
						public Map<Long, String> loadDatasFromDB(Long... aKeys) {
							Map<Long, String> all = loadAllDatasFromDB();
							Map<Long, String> result = new HashMap<Long, String>();
							for (Long id : aKeys) {
								String value = all.get(id);
								if (value != null) {
									result.put(id, value);
								}
							}
							return result;
						}

						/**
						 * 加载全部数据与数据库同步
						 * 
						 * @return 全部分区共享附件路径
						 */
						public Map<Long, String> loadAllDatasFromDB() {
							PartitionDAO partitionDAO = (PartitionDAO) AppContext.getBean("partitionDAO");
							Map<Long, String> result = new HashMap<Long, String>();

							List<Partition> partitations = null;
							if (SystemEnvironment.isSuitDeployMode()) {
								partitations = partitionDAO.findAll();
							} else {
								partitations = new ArrayList<>();
							}
							for (Partition partition : partitations) {
								String sharePath = partition.getSharePath();
								if (Strings.isBlank(sharePath)){
									// A blank share path falls back to the upload folder under
									// ${ctp.base.folder}; for example, a partition with an empty
									// share path is cached as the canonical form of that folder
									// once the placeholder is filled from system properties.
									sharePath = "${ctp.base.folder}/upload";
								}
								result.put(partition.getId(), toCanonicalPath(sharePath));
							}
							return result;
						}

						private String toCanonicalPath(String path) {
							String p = path;
							p = SystemProperties.interpolateHelper(p, SystemProperties.getInstance().getAllProperties());
							p = Strings.getCanonicalPath(p);
							return p;
						}

						public Map<Long, Byte> loadIndexData() {
							return null;
						}

						// 根据分区ID从数据库加载共享附件路径
						public String loadDataFromDB(Long partitionId) {
							if (SystemEnvironment.isSuitDeployMode()) {
								PartitionDAO partitionDAO = (PartitionDAO) AppContext.getBean("partitionDAO");
								Partition partition = partitionDAO.get(partitionId);
								if (partition == null) {
									return null;
								} else {
									String sharePath = partition.getSharePath();
									// Same fallback as the bulk load, so single and bulk loads
									// give the same value for a blank share path.
									if (Strings.isBlank(sharePath)){
										sharePath = "${ctp.base.folder}/upload";
									}
									return toCanonicalPath(sharePath);
								}
							}
							return null;
						}

						// No index is used, which matches loadIndexData returning null.
						@Override
						public boolean hasIndex() {
							return false;
						}

						@Override
						public int getL2CacheSize() {
							return 100;
						}
					}, true, 200);
		}
	}
}
