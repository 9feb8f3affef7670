/*
 * Supplies a Long-keyed L2 cache that maps each enum id to a list of Long ids read from
 * EnumItemDAO's enum-and-item-children relation queries. The index comes from EnumDAO's enum index
 * keys, while single, batch and full loads each go to EnumItemDAO. DAO beans are looked up from
 * AppContext on every call. Every method catches BusinessException and logs it instead of
 * throwing.
 */
package com.rentedex.ctp.common.ctpenumnew.loader;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumDAO;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumItemDAO;
import com.rentedex.ctp.common.ctpenumnew.po.EnumIndex;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Long;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class EnumAndItemChildsCacheMapLoader implements L2CacheMapLoader_Long<Long,ArrayList<Long>,Long> {
    private static Log logger = CtpLogFactory.getLog(EnumAndItemChildsCacheMapLoader.class);

    /**
     * Builds an identity index from the enum index keys: keys {3, 7} give {3 to 3, 7 to 7}. The
     * query gets an empty parameter map, and on failure the empty map is returned.
     */
    public Map<Long, Long> loadIndexData(){
        Map<Long, Long> result = new HashMap<Long, Long>() ;
        EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
        try {
        	 Map<Long, EnumIndex> resultTemp = enumDAO.findEnumIndexMap(new HashMap<String,Object>());
        	 Set<Long> keySet = resultTemp.keySet();
        	 for(Long key:keySet){
        	   result.put(key,key);
        	 }
		} catch (BusinessException e) {
			logger.error("",e);
		}
        return result;
    }

    @Override
    public ArrayList<Long> loadDataFromDB(Long key) {
        Long enumId = key;
        ArrayList<Long> result = new ArrayList<Long>();
        EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
        // On BusinessException the empty list created above is returned instead of the DAO result.
        try {
            result = enumItemDAO.findEnumAndItemChildsRelationMap( enumId);
        }catch (BusinessException e) {
          logger.error("error:",e);
        }
        return result;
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
    public Map<Long,ArrayList<Long>>  loadDatasFromDB(Long...ids){
        Map<Long,ArrayList<Long>> result = new HashMap<Long,ArrayList<Long>>() ;
        Map<Long,ArrayList<Long>> resultSql = null;
        EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
        try {
            resultSql = enumItemDAO.findEnumAndItemChildrenRelationMap(Arrays.asList(ids));
            if(resultSql==null){ resultSql = new HashMap<Long,ArrayList<Long>>(); }
            for(Long key : ids){
                ArrayList<Long> refList = resultSql.get(key);
                if(refList!=null){
                    result.put(key, refList);
                }
            }
        } catch (BusinessException e) {
          logger.error("error:",e);
        }
        return result;
    }

    @Override
    public Map<Long, ArrayList<Long>> loadAllDatasFromDB() {
        Map<Long, ArrayList<Long>> resultSql = null;
        EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
        try {
            resultSql = enumItemDAO.findEnumAndItemChildsRelationMap();
            if(resultSql==null){ resultSql = new HashMap<Long,ArrayList<Long>>(); }
        } catch (BusinessException e) {
            logger.error("error:",e);
        }
        return resultSql;
    }
}
