/*
 * Sweeps the Dubbo registry hashes in Redis whose keys start with /dubbo/com.rentedex. and deletes
 * every field whose value, read as epoch milliseconds, is more than thirty minutes older than the
 * start of the sweep.
 */
package com.rentedex.ctp.common.config;

import com.rentedex.ctp.common.cache.redis.RedisHandler;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Dubbo(注册中心)工具
 */
public class PlatformDubboUtil {
    private static Log logger = CtpLogFactory.getLog(PlatformConfigUtil.class);
    private static RedisTemplate redisTemplate = RedisHandler.getDubboRedisTemplate();
    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private static final long DUBBO_EXPIRE_TIME = 30 * 60 * 1000L; // Dubbo注册信息失效时间30分钟

    // 清除Redis中无效的Dubbo注册信息
    public static void clearExpiredDubboService() {
        long currentTimeMillis = System.currentTimeMillis();
        try {
            Set<String> endpointKey = redisTemplate.keys("/dubbo/com.rentedex.*");
            for (String mapKey : endpointKey) {
                Map<String, String> keyValue = redisTemplate.opsForHash().entries(mapKey);
                for (Map.Entry<String, String> entry : keyValue.entrySet()) {
                    // With the time at 10,000,000 the cutoff is 8,200,000, so a field stamped
                    // 8,199,999 is deleted and one stamped 8,200,000 is kept; a non-numeric value
                    // throws and ends the sweep through the catch below.
                    if (Long.parseLong(entry.getValue()) < currentTimeMillis - DUBBO_EXPIRE_TIME) {
                        redisTemplate.opsForHash().delete(mapKey, entry.getKey());
                    }
                }
            }
        } catch (Exception e) {
            logger.error("清理Dubbo过期服务消费方及提供方注册信息失败！", e);
        }
    }
}
