/*
 * Loads enum items (CtpEnumItem) into a Long-keyed L2 cache by single id, in batches or all at
 * once, and builds the cache index from EnumItemDAO. Each loaded item with an image id also has
 * that image registered with FileSecurityManager for access without login. Registration failures
 * are logged and never stop the item from being returned, while DAO failures are logged and yield
 * empty, null or partial results. The index, single and batch loads are timed with a StopWatch and
 * summarized at debug level.
 */
package com.rentedex.ctp.common.ctpenumnew.loader;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumItemDAO;
import com.rentedex.ctp.common.ctpenumnew.po.EnumItemIndex;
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

public class EnumItemCacheMapLoader implements L2CacheMapLoader_Long<Long, CtpEnumItem,EnumItemIndex> {
    private static Log logger = CtpLogFactory.getLog(EnumItemCacheMapLoader.class);

    // 用于将枚举项图片加入免登录访问
    private FileSecurityManager fileSecurityManager = (FileSecurityManager)AppContext.getBean("fileSecurityManager");

    public Map loadIndexData(){
        StopWatch sw = new StopWatch("loadIndexData");
        sw.start();
        Map result= new HashMap();
        EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
        try {
            // On BusinessException the empty HashMap created above is returned.
            result = enumItemDAO.findEnumItemIndexMap();
        }catch (BusinessException e) {
          logger.error("error:",e);
        }finally {
            sw.stop();
            logger.debug(sw.shortSummary());
        }
        return result;
    }

    @Override
    public CtpEnumItem loadDataFromDB(Long id) {
        StopWatch sw = new StopWatch("loadDataFromDB");
        sw.start();
        EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
        try {
            // A missing item returns null before any image handling; a BusinessException also
            // yields null after logging.
            CtpEnumItem ctpEnumItem = enumItemDAO.findById(id);
            if(ctpEnumItem == null){
                return null;
            }
            /* 枚举项图片加入免登录访问 */
            try {
                // A registration failure is logged at info level and the item is still returned.
                if (ctpEnumItem.getImageId() != null) {
                    fileSecurityManager.addNeedlessLogin(ctpEnumItem.getImageId());
                }
            }catch (Exception e){
                logger.info("",e);
            }
            return ctpEnumItem;
        }catch (BusinessException e) {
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
    public int getL2CacheSize(){
        return 200000;
    }

    @Override
    public Map loadDatasFromDB(Long...ids){
        StopWatch sw = new StopWatch("loadDatasFromDB batch");
        sw.start();
        List<Long> idList= Arrays.asList(ids);
        Map<Long, CtpEnumItem> result = new HashMap() ;
        EnumItemDAO enumItemDAO=(EnumItemDAO)AppContext.getBean("newEnumItemDAO");
        try {
            // Ids are queried in chunks of at most 1000, so 2500 ids give queries of 1000, 1000
            // and 500. Because the catch sits outside the loop, a failing chunk ends loading, and
            // only items from earlier chunks are returned.
            List<List<Long>> idsList = ListUtils.partition(idList, 1000);
            for (List<Long> tempIds : idsList) {
                List<CtpEnumItem> ctpEnumItems = enumItemDAO.findByIds(tempIds);
                if (ctpEnumItems!=null) {
                    // Duplicate ids within a chunk keep the later item; requested ids with no row
                    // are simply absent from the map.
                    Map<Long, CtpEnumItem> maps = ctpEnumItems.stream()
                            .collect(Collectors.toMap(BasePO::getId, Function.identity(), (key1, key2) -> key2));
                    result.putAll(maps);
                }
            }
        }catch (BusinessException e) {
            logger.error("",e);
        }finally {
            sw.stop();
            logger.debug(sw.shortSummary());
        }
        try {
            // Images are registered after timing stops, for every loaded item; each failure is
            // logged and the remaining items are still registered.
            for (CtpEnumItem value : result.values()) {
                try {
                    /* 枚举项图片加入免登录访问 */
                    if (value != null && value.getImageId() != null) {
                        fileSecurityManager.addNeedlessLogin(value.getImageId());
                    }
                } catch(Exception e){
                    logger.error("",e);
                }
            }
        }catch (Exception e){
            logger.info("",e);
        }
        return result;
    }

    @Override
    public Map loadAllDatasFromDB() {
        // Unlike the other loads, any Exception is caught here. Since result is filled only after
        // the whole stream succeeds, a failure returns an empty map, though images registered
        // before the failure stay registered.
        Map<Long, CtpEnumItem> result = new HashMap() ;
        EnumItemDAO enumItemDAO = (EnumItemDAO)AppContext.getBean("newEnumItemDAO");
        try {
            List<CtpEnumItem> ctpEnumItems = enumItemDAO.findAll();
            if (ctpEnumItems != null) {
                /* 枚举项图片加入免登录访问 */
                for (CtpEnumItem value : ctpEnumItems) {
                    // Image registration runs before the map is built. A failed registration is
                    // logged and the other items continue.
                    try {
                        if (value.getImageId() != null) {
                            fileSecurityManager.addNeedlessLogin(value.getImageId());
                        }
                    } catch(Exception e){
                        logger.error("",e);
                    }
                }
                // Duplicate ids keep the later item in list order.
                Map<Long, CtpEnumItem> maps = ctpEnumItems.stream()
                        .collect(Collectors.toMap(BasePO::getId, Function.identity(), (key1, key2) -> key2));
                result.putAll(maps);
            }
        }catch (Exception e) {
            logger.error("",e);
        }
        return result;
    }
}
