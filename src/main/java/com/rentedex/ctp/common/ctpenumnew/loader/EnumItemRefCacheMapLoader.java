/*
 * Supplies a Long-keyed L2 cache that maps an enum item id to a list of child item ids read
 * through EnumItemDAO. The index pairs item ids with parent ids, single loads call
 * findChildListByParentId with the key, and batch and full loads both read the whole relation map
 * from findEnumItemRelationMap. DAO beans are fetched from AppContext on each call, and
 * BusinessException is logged rather than thrown.
 */
package com.rentedex.ctp.common.ctpenumnew.loader;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumItemDAO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Long;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.springframework.util.StopWatch;

public class EnumItemRefCacheMapLoader implements L2CacheMapLoader_Long<Long, ArrayList<Long>,Long> {
    private static Log logger = CtpLogFactory.getLog(EnumItemRefCacheMapLoader.class);

    public Map<Long, Long> loadIndexData(){
        Map<Long, Long> result = new HashMap<Long, Long>() ;
        EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
        try {
            // The index comes from the DAO's id-to-parent-id map, and the entry 0 to -1 is put
            // afterwards, so it replaces any pair the DAO returned for key 0. On BusinessException
            // the empty map is returned.
            result = enumItemDAO.findAllIdAndParentIdMap();
            result.put(0L, -1L);
		} catch (BusinessException e) {
			logger.error("",e);
		}
        return result;
    }

    @Override
    public ArrayList<Long> loadDataFromDB(Long key) {
        StopWatch sw = new StopWatch("EnumItemRefCacheMapLoader");
        sw.start("loadDataFromDB");
        ArrayList<Long> result = null;
        EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
        try {
            // A null DAO result and a BusinessException both yield a fresh empty list, so this
            // method never returns null. The finally block logs the timing and the size, counting
            // a null result as 0.
            result = enumItemDAO.findChildListByParentId(key);
            if(result == null){
                return new ArrayList<Long>();
            }
            return result;
        }catch (BusinessException e) {
            logger.error("error:",e);
            return new ArrayList<Long>();
        }finally {
            sw.stop();
            logger.debug(sw.prettyPrint());
            logger.debug("size:"+(result==null?0:result.size()));
        }
    }

    @Override
    public boolean hasIndex() {
        return false;
    }
    @Override
    public int getL2CacheSize(){
        return 200000;
    }

    @Override
    public Map<Long,ArrayList<Long>>  loadDatasFromDB(Long...keys){
        StopWatch sw = new StopWatch("loadDatasFromDB");
        sw.start();
        Map<Long,ArrayList<Long>> result = new HashMap<Long,ArrayList<Long>>() ;
        Map<Long,ArrayList<Long>> resultSql = null;
        EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
        try {
            // The full relation map is read on every batch call and then filtered to the requested
            // keys. Keys without an entry are left out instead of mapping to an empty list as
            // loadDataFromDB would: keys {4, 9} with only 4 present give a map holding just 4.
            resultSql = enumItemDAO.findEnumItemRelationMap();
            if(resultSql==null){
                resultSql = new HashMap<Long,ArrayList<Long>>();
            }
            for(Long key : keys){
                ArrayList<Long> refList = resultSql.get(key);
                if(refList!=null){
                    result.put(key, refList);
                }
            }
        } catch (BusinessException e) {
          logger.error("error:",e);
          return result;
        }finally {
            sw.stop();
            logger.debug(sw.prettyPrint());
        }
        return result;
    }

    @Override
    public Map<Long, ArrayList<Long>> loadAllDatasFromDB() {
        Map<Long, ArrayList<Long>> resultSql = null;
        EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
        StopWatch sw = new StopWatch("loadAllDatasFromDB");
        sw.start();
        try {
            resultSql = enumItemDAO.findEnumItemRelationMap();
            if(resultSql==null){ resultSql = new HashMap<Long,ArrayList<Long>>(); }
        } catch (BusinessException e) {
            logger.error("error:",e);
            return resultSql;
        }finally {
            sw.stop();
            logger.debug(sw.shortSummary());
        }
        return resultSql;
    }
}
