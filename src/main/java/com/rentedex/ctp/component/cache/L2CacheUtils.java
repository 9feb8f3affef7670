/*
 * Tracks, for each "group:name" key, whether an index has finished being built into the database,
 * using the table ctp_index_cache_flag behind an index cache. The cache loader reads the whole
 * table at once. needBuildIndex2DB answers from the cache. finishBuildIndex2DB writes the flag and
 * then refreshes that one key in the cache.
 */
package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_Inner;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class L2CacheUtils {

    private static final Log logger = CtpLogFactory.getLog(L2CacheUtils.class);


    /**
     * Shared cache mapping each key to its finished flag, filled by one query over every row of
     * the table.
     */
    private static IndexCacheMap<String, Boolean> indexCacheInitRepository =
            CacheFactory.getInstance(L2CacheUtils.class)
                    .createIndexMap("IndexCacheInitRepository", new L2IndexCacheMapLoader_Inner<String, Boolean>() {

                        @Override
                        public Map<String, Boolean> loadIndexData() {
                            final Map<String, Boolean> rtMap = new HashMap<String, Boolean>();
                            final JDBCAgent jdbcAgent = new JDBCAgent(true, false);
                            try {
                                jdbcAgent.execute("select * from ctp_index_cache_flag");
                                List<Map<String, Object>> rtList = jdbcAgent.resultSetToList();
                                for (Map<String, Object> entryMap : rtList) {
                                    // The flag is true only when load_finish equals the Integer 1.
                                    rtMap.put(entryMap.get("cache_key").toString(), entryMap.get("load_finish").equals(1));
                                }
                            } catch (Exception e) {
                                // If the query fails, the error is logged and the rows read so far
                                // are returned.
                                logger.error(e.getMessage(), e);
                            } finally {
                                jdbcAgent.close();
                            }
                            return rtMap;
                        }
                    });

    public static boolean needBuildIndex2DB(String group, String name) {
        Boolean finished = indexCacheInitRepository.get(group + ":" + name);
        // A key with no row, or with a false flag, means the index still has to be built.
        return finished == null ? true : !finished;
    }

    public static void finishBuildIndex2DB(String group, String name) {
        final JDBCAgent jdbcAgent = new JDBCAgent(true, false);
        try {
            List param = new ArrayList();
            param.add(true);
            param.add(group + ":" + name);
            // The update runs first and the insert only if no row matched. The id goes last so
            // that the list order true, key, id matches the insert's column order.
            int count = jdbcAgent.execute("update ctp_index_cache_flag set load_finish=? where cache_key=?", param);
            if (count == 0) {
                param.add(UUIDLong.longUUID());
                jdbcAgent.execute("insert into ctp_index_cache_flag(load_finish,cache_key,id) values (?,?,?)", param);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            jdbcAgent.close();
        }

        // Refreshes only this key so the next needBuildIndex2DB sees the new flag; this runs even
        // when the write above failed.
        indexCacheInitRepository.updateKeys(group + ":" + name);
    }
}
