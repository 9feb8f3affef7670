/*
 * Loads enum items for a second-level cache, keyed by item id, from the DAO singly, in batches or
 * all at once. Every path that finds items passes each item's image id to the file security
 * manager's addNeedlessLogin. DAO failures are logged and turned into a null item or an empty or
 * partial map rather than thrown. The DAO is looked up from AppContext on every call, while the
 * file security manager is looked up once per instance.
 */
package com.rentedex.ctp.common.ctpenumnew.loader;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumItemDAO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileSecurityManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Long;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.logging.Log;
import org.springframework.util.StopWatch;

public class EnumItemCacheMapLoader implements L2CacheMapLoader_Long<Long,CtpEnumItem,HashMap> {

	private static Log logger = CtpLogFactory.getLog(EnumItemCacheMapLoader.class);
	
	/**
	 * Resolved when the loader is constructed, so the bean must already be in the context at that
	 * point.
	 */
	private FileSecurityManager fileSecurityManager = (FileSecurityManager) AppContext.getBean("fileSecurityManager");
	

	@SuppressWarnings("rawtypes")
	@Override
	public Map loadIndexData() {
		// The stopwatch is stopped and its summary is logged at debug in the finally block,
		// whether the DAO returns or throws.
		StopWatch sw = new StopWatch("loadIndexData");
		sw.start();
		Map result = new HashMap();
		EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
			try {
				result = enumItemDAO.findEnumItemIndexMap();
				return result;
			} catch (BusinessException e) {
				logger.error("error:",e);
				return result;
			}finally {
				sw.stop();
				logger.debug(sw.shortSummary());
			}

	}


	@Override
     public CtpEnumItem loadDataFromDB(Long id) {

		StopWatch sw = new StopWatch("loadDataFromDB");
		sw.start();
		
		EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
		try {
			CtpEnumItem ctpEnumItem = enumItemDAO.findById(id);
			// A missing item returns null before any image registration is tried.
			if(ctpEnumItem == null){
				return null;
			}
			// Registration has its own catch so that a failed registration still returns the item
			// that was found.
			try {
				if(ctpEnumItem.getImageId() != null) {
					fileSecurityManager.addNeedlessLogin(ctpEnumItem.getImageId());
				}
			}catch(Exception e) {
				logger.info("", e);
			}
			
			return ctpEnumItem;
		} catch (BusinessException e) {
			logger.error("",e);
			return null;
		}finally {
			sw.stop();
			logger.debug(sw.shortSummary());		
		}
		
     }


	@Override
	public boolean hasIndex() {
		return false;
	}


	@Override
	public int getL2CacheSize() {
		// Fixed capacity of 200000 entries reported to the cache.
		return 200000;
	}
	

	 @Override
     public Map loadDatasFromDB(Long... ids) {
		 
		StopWatch sw = new StopWatch("loadDatasFromDB batch");
		sw.start();
			 
		List<Long> idList = Arrays.asList(ids);
		Map<Long,CtpEnumItem> result = new HashMap<>();
				
		EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
		try {
			// Ids are queried in chunks of at most 1000; for example, 2500 ids give chunks of
			// 1000, 1000 and 500, and so three findByIds calls.
			List<List<Long>> idsList = ListUtils.partition(idList, 1000);
			for(List<Long> tempIds : idsList) {
				List<CtpEnumItem> ctpEnumItems = enumItemDAO.findByIds(tempIds);
				if(ctpEnumItems == null) {
					continue;
				}
				
				// If an id appears twice, the merge function keeps the later item.
				Map<Long, CtpEnumItem> maps = ctpEnumItems.stream()
	                    .collect(Collectors.toMap(BasePO::getId, Function.identity(), (key1, key2) -> key2));
				
				result.putAll(maps);
			}
						
		} catch (BusinessException e) {
			logger.error("",e);
		}finally {
			sw.stop();
			logger.debug(sw.shortSummary());		
		}
		
		// Registration runs after the stopwatch has stopped, so it is not included in the logged
		// timing.
		try {
			for(CtpEnumItem value : result.values()) {
				try {
					if(value != null && value.getImageId() != null) {
						fileSecurityManager.addNeedlessLogin(value.getImageId());
					}
				}catch(Exception e) {
					logger.error("",e);
				}
				
			}
		}catch(Exception e) {
			logger.info("", e);
		}
		
		return result;
     }


	@Override
	public Map loadAllDatasFromDB() {
		Map<Long,CtpEnumItem> result = new HashMap<>();
		
		EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
		try {
			List<CtpEnumItem> ctpEnumItems = enumItemDAO.findAll();
			if(ctpEnumItems == null) {
				return result;
			}
			
			// Images are registered before the map is filled. A failed registration is logged and
			// the other items continue; any other exception here leaves the returned map empty.
			for(CtpEnumItem value : ctpEnumItems) {
				try {
					if(value.getImageId() != null) {
						fileSecurityManager.addNeedlessLogin(value.getImageId());
					}
				}catch(Exception e) {
					logger.error("",e);
				}
			}
			
			// As in the batch load, the later item wins when ids repeat.
			Map<Long, CtpEnumItem> maps = ctpEnumItems.stream()
                    .collect(Collectors.toMap(BasePO::getId, Function.identity(), (key1, key2) -> key2));
			
			result.putAll(maps);
		}catch(Exception e) {
			logger.error("",e);
		}
		
	    return result;
	}

	
}
