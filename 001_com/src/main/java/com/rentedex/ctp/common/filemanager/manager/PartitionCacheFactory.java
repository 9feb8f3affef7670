/*
 * Holds three shared caches keyed by partition id: the partition objects, their resolved storage
 * paths and their resolved share paths. The single instance is built when the class is
 * initialized. Its constructor looks each cache up by name in the cache factory. An existing map
 * is reused; otherwise one is created with a loader that reads partitions through the partitionDAO
 * bean. Path values go through system property interpolation and canonicalization before being
 * cached. Blank share paths fall back to an upload folder under ctp.base.folder. When
 * SystemEnvironment.isSuitDeployMode() is false, every load method yields an empty map or null.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartitionCacheFactory {
	
	/**
	 * Created once when the class is initialized, so init() and all three cache lookups run at
	 * that point, before any getter can return.
	 */
	private static PartitionCacheFactory INSTANCE = new PartitionCacheFactory();
	
	public static final PartitionCacheFactory getInstance(){
		return INSTANCE;
	}
	
	
	//分区缓存
	private AdvancedCacheMap<Long, Partition, Byte> allPartitions;
	/**
	 * Maps partition id to its storage path after property interpolation and canonicalization.
	 */
	private AdvancedCacheMap<Long, String, Byte> allPartitionPaths;
	/**
	 * Maps partition id to its resolved share path, using the default upload folder when a
	 * partition has none.
	 */
	private AdvancedCacheMap<Long, String, Byte> allPartitionSharePaths;
	
	
	public AdvancedCacheMap<Long, Partition, Byte> getAllPartitionsCache(){
		return allPartitions;
	}
	
	public AdvancedCacheMap<Long, String, Byte> getAllPartitionPathsCache(){
		return allPartitionPaths;
	}
	
	public AdvancedCacheMap<Long, String, Byte> getAllPartitionSharePathsCache(){
		return allPartitionSharePaths;
	}
	
	private PartitionCacheFactory(){
		init();
	}

	private void init() {

		final String allPartitionsName = "AllPartitions";
		// One cache factory, obtained for PartitionManagerImpl, serves all three lookups below.
		final CacheAccessable cacheFactory = CacheFactory.getInstance(PartitionManagerImpl.class);
		
		// An existing map with this name is reused; the anonymous loader is only built and
		// registered when no such map exists yet.
		if (cacheFactory.isCacheMapExist(allPartitionsName)) {
			this.allPartitions = (AdvancedCacheMap<Long, Partition, Byte>)cacheFactory.getAdvancedMap(allPartitionsName);
		}else{

			this.allPartitions = (AdvancedCacheMap<Long, Partition, Byte>)cacheFactory.createAdvancedMap(allPartitionsName,new L2CacheMapLoader_Long<Long, Partition, Byte>(){

				public Map<Long, Byte> loadIndexData() {
					return null;
				}

				@Override
				public Map<Long, Partition> loadAllDatasFromDB() {
						// The DAO bean is fetched by name on every bulk load, even when the mode
						// check below skips the database.
						final PartitionDAO partitionDAO = (PartitionDAO) AppContext.getBean("partitionDAO");
						final Map<Long,Partition> result = new HashMap<Long,Partition>();
						List<Partition> partitations;
						// Outside suit deploy mode no rows are read, so the bulk load returns an
						// empty map.
						if(SystemEnvironment.isSuitDeployMode()){
							partitations = partitionDAO.findAll();
						}else{
							partitations = new ArrayList<Partition>();
						}
						// Entries are keyed by partition id; with duplicate ids the later
						// partition in the list wins.
						for (Partition partition : partitations) {
							result.put(partition.getId(), partition);
						}
						return result;
				}

				// Keyed bulk loads of partition objects return an empty map whatever the keys,
				// unlike the two path caches, which filter a full load.
				@Override
				public Map<Long, Partition> loadDatasFromDB(Long... aKeys) {
					return Collections.emptyMap();
				}

				@Override
				public Partition loadDataFromDB(Long aKey) {
					// Returns null outside suit deploy mode; otherwise returns whatever
					// partitionDAO.get gives for the key.
					if(SystemEnvironment.isSuitDeployMode()){
						final PartitionDAO partitionDAO = (PartitionDAO) AppContext.getBean("partitionDAO");
						return partitionDAO.get(aKey);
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
				}}, true,200);
		
		
		
		}
		
		final String allPartitionPathsName = "AllPartitionPaths";
		if (cacheFactory.isCacheMapExist(allPartitionPathsName)) {
			this.allPartitionPaths = (AdvancedCacheMap<Long, String, Byte>) cacheFactory.getAdvancedMap(allPartitionPathsName);
		}else{

			final L2CacheMapLoader_Long<Long, String, Byte> l2CacheMapLoader = new L2CacheMapLoader_Long<Long, String, Byte>(){

				public Map<Long, Byte> loadIndexData() {
					return null;
				}

				@Override
				public Map<Long, String> loadAllDatasFromDB() {
						final PartitionDAO partitionDAO = (PartitionDAO) AppContext.getBean("partitionDAO");
						final Map<Long,String> result = new HashMap<Long,String>();
						List<Partition> partitations;
						if(SystemEnvironment.isSuitDeployMode()){
							partitations = partitionDAO.findAll();
						}else{
							partitations = new ArrayList<Partition>();
						}
						for (Partition partition : partitations) {
							result.put(partition.getId(), toCanonicalPath(partition.getPath()));
						}
						return result;
				}
			    // Runs the raw path through SystemProperties.interpolateHelper with all system
			    // properties, then through Strings.getCanonicalPath, so the canonical form is
			    // computed on the substituted path rather than on placeholder text.
			    private String toCanonicalPath(final String path) {
			        String p = path;
			        p = SystemProperties.interpolateHelper(p, SystemProperties.getInstance().getAllProperties());
			        p = Strings.getCanonicalPath(p);
			        return p;
			    }

				@Override
				public Map<Long, String> loadDatasFromDB(Long... aKeys) {
					// Each keyed load reads every partition and then picks the requested ids,
					// leaving out ids with no entry rather than mapping them to null; for example,
					// keys 1 and 2 with only partition 1 stored give a one-entry map.
					final Map<Long, String> all = this.loadAllDatasFromDB();
					final Map<Long, String> result = new HashMap<Long,String>();
					for (final Long id : aKeys) {
						final String value = all.get(id);
						if(value!=null){
							result.put(id, value);
						}
					}
					return result;
				}

				@Override
				public String loadDataFromDB(Long aKey) {
					if(SystemEnvironment.isSuitDeployMode()){
						final PartitionDAO partitionDAO = (PartitionDAO) AppContext.getBean("partitionDAO");
						final Partition partition = partitionDAO.get(aKey);
						// A missing partition yields null instead of a path.
						if(partition!=null){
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
				}};
			this.allPartitionPaths = (AdvancedCacheMap<Long, String, Byte>)cacheFactory.createAdvancedMap(allPartitionPathsName,l2CacheMapLoader, true,200);;
		}
		
		final String allPartitionSharePathsName = "allPartitionSharePaths";
		if (cacheFactory.isCacheMapExist(allPartitionSharePathsName)) {
			this.allPartitionSharePaths = (AdvancedCacheMap<Long, String, Byte>) cacheFactory.getAdvancedMap(allPartitionSharePathsName);
		}else{

			final L2CacheMapLoader_Long<Long, String, Byte> l2CacheMapLoader = new L2CacheMapLoader_Long<Long, String, Byte>(){

				public Map<Long, Byte> loadIndexData() {
					return null;
				}

				@Override
				public Map<Long, String> loadAllDatasFromDB() {
					final PartitionDAO partitionDAO = (PartitionDAO) AppContext.getBean("partitionDAO");
					final Map<Long,String> result = new HashMap<Long,String>();
					List<Partition> partitations;
					if(SystemEnvironment.isSuitDeployMode()){
						partitations = partitionDAO.findAll();
					}else{
						partitations = new ArrayList<Partition>();
					}
					for (Partition partition : partitations) {
						String sharePath = partition.getSharePath();
						// A blank share path falls back to an upload folder under the
						// ctp.base.folder placeholder, which toCanonicalPath then resolves along
						// with any other placeholders.
						if(Strings.isBlank(sharePath))
							sharePath = "${ctp.base.folder}/upload";
						
						result.put(partition.getId(), toCanonicalPath(sharePath));
					}
					return result;
				}
				
			    private String toCanonicalPath(final String path) {
			        String p = path;
			        p = SystemProperties.interpolateHelper(p, SystemProperties.getInstance().getAllProperties());
			        p = Strings.getCanonicalPath(p);
			        return p;
			    }

				@Override
				public Map<Long, String> loadDatasFromDB(Long... aKeys) {
					// Uses the same load-all-then-filter approach as the path cache, so each keyed
					// load also reads every partition.
					final Map<Long, String> all = this.loadAllDatasFromDB();
					final Map<Long, String> result = new HashMap<Long,String>();
					for (final Long id : aKeys) {
						final String value = all.get(id);
						if(value!=null){
							result.put(id, value);
						}
					}
					return result;
				}

				@Override
				public String loadDataFromDB(Long aKey) {
					if(SystemEnvironment.isSuitDeployMode()){
						final PartitionDAO partitionDAO = (PartitionDAO) AppContext.getBean("partitionDAO");
						final Partition partition = partitionDAO.get(aKey);
						if(partition!=null){
							String p = partition.getSharePath();
							// Applies the same fallback as the bulk load, so single and full loads
							// give the same value for a partition without a share path.
							if(Strings.isBlank(p))
								p = "${ctp.base.folder}/upload";
							return toCanonicalPath(p);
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
				}};
			this.allPartitionSharePaths = (AdvancedCacheMap<Long, String, Byte>)cacheFactory.createAdvancedMap(allPartitionSharePathsName,l2CacheMapLoader, true,200);;
		}	
	}
}
