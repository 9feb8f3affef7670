/*
 * Lazily builds and caches two process-wide Redis accessors. One is a pipeline-based RedisOpt that
 * talks to one Redis server or to a cluster, depending on redis.enabled. The other is a
 * String-typed RedisOpt backed by the Spring RedisTemplate from RedisHandler. Each getter runs a
 * double-checked, class-locked initialisation on first use and returns null while RedisHandler
 * reports Redis disabled. Building the pipeline accessor also stores its connection, which the
 * deprecated getRedisPipelineConnection hands out.
 */
package com.rentedex.ctp.component.cache.redis;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.cluster.JedisClusterConnection;
import com.rentedex.ctp.component.cache.redis.cluster.RedisClusterConfigObj;
import com.rentedex.ctp.component.cache.redis.pipeline.IRedisConnectionTools;
import com.rentedex.ctp.component.cache.redis.pipeline.IRedisManagerInfo;
import com.rentedex.ctp.component.cache.redis.pipeline.RedisConfigObj;
import com.rentedex.ctp.component.cache.redis.pipeline.RedisManagerInfo;
import com.rentedex.ctp.component.cache.redis.pipeline.RedisPipelineConnection;
import com.rentedex.ctp.util.TextEncoder;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.data.redis.core.RedisTemplate;

import redis.clients.jedis.JedisPool;

public class RedisOptFactory {
    public static final int     NO_ENABLE_REDIS = 0;
    public static final int     REDIS_SINGLE    = 1;
    public static final int     REDIS_CLUSTER   = 2;
    /**
     * volatile makes the unlocked null test in the double-checked init see only a fully built
     * instance published by another thread.
     */
    protected static transient volatile RedisOpt redisOpt;
    protected static transient volatile RedisOpt<String, String, String> stringRedisOpt;
    private static Log logger = CtpLogFactory.getLog(RedisOptFactory.class);
    /**
     * This is set only as a side effect of initPipelineRedisOpt, so it stays null until the
     * pipeline accessor has been built.
     */
    private static IRedisCaller redisPipelineConnection;
    
    public static RedisOpt getInstance() {
        initIfNecessary();
        return redisOpt;
    }
    
    public static RedisOpt<String, String, String> getStringInstance(){
       initCommonIfNecessary();
       return stringRedisOpt;
    }
    
    private static void initCommonIfNecessary(){
        // Both accessors lock the same class monitor, so building one blocks a concurrent build of
        // the other.
        if(stringRedisOpt == null && RedisHandler.isRedisEnabled()) {
            synchronized (RedisOptFactory.class) {
                if(stringRedisOpt == null) {
                    stringRedisOpt = initCommonRedisOpt();
                }
            }
        }
    }
    
    private static void initIfNecessary() {
        if(redisOpt == null && RedisHandler.isRedisEnabled()) {
            synchronized (RedisOptFactory.class) {
                if(redisOpt == null) {
                    redisOpt = initPipelineRedisOpt(false);
                }
            }
        }
    }
    
    private static RedisOpt initCommonRedisOpt(){
        RedisTemplate<String,String> redisTemplate =  RedisHandler.getRedisTemplate();
        return new CommonRedisOpt<>(redisTemplate);
    }
    
    @SuppressWarnings("rawtypes")
    static RedisOpt forTest() {
        // This skips both the enabled check and the null check, always replacing redisOpt with a
        // password-less connection. It then tells RedisHandler that no init is needed.
        redisOpt = initPipelineRedisOpt(true);
        RedisHandler.noNeedInit();
        return redisOpt;
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static RedisOpt initPipelineRedisOpt(boolean noNeedPassword) {
        // Only the value 2 selects the cluster; any other number builds a single-node connection,
        // e.g. redis.enabled=1 reaches initSingleRedisOpt.
        int cluster = SystemProperties.getInstance().getIntegerProperty("redis.enabled", 0);
        boolean clusterEnable = cluster == REDIS_CLUSTER;
        IRedisCaller caller;
        if(clusterEnable) {
            caller = initClusterRedisOpt(noNeedPassword);
        }else {
            caller = initSingleRedisOpt(noNeedPassword);
        }
        redisPipelineConnection = caller;
        return new PipelineRedisOpt<>(caller);
    }
    
    @SuppressWarnings("rawtypes")
    private static IRedisCaller initClusterRedisOpt(boolean noNeedPassword){
        RedisClusterConfigObj clusterConfigObj = new RedisClusterConfigObj();
        RedisManagerInfo fRedisManagerInfo = new RedisManagerInfo();
        String password = SystemProperties.getInstance().getProperty("redis.cluster.password","");
        password = TextEncoder.decode(password);
        // With noNeedPassword the decoded password is discarded and null is set instead.
        if(noNeedPassword) {
            clusterConfigObj.setPassword(null);
        }else {
            clusterConfigObj.setPassword(password);
        }
        clusterConfigObj.setTTL(259200);
        // Cluster nodes are read from redis.cluster.address1 through address18. Blank slots are
        // skipped so gaps are allowed, and no key past 18 is read.
        for(int i=1;i<=18;i++) {
        	String address = SystemProperties.getInstance().getProperty("redis.cluster.address"+i,"");
        	if(StringUtils.trimToNull(address)==null) {
        		continue;
        	}
        	String[] split = address.split(":");
        	clusterConfigObj.addHostAndPortsSet(split[0], Integer.valueOf(split[1]));
        }
        JedisClusterConnection fCon=new JedisClusterConnection(clusterConfigObj,fRedisManagerInfo,null);
        // init runs before the connection is returned, so callers always get a started connection.
        fCon.init();
        return fCon;
    }
    
    @SuppressWarnings("rawtypes")
    private static IRedisCaller initSingleRedisOpt(boolean noNeedPassword) {
        String hostName =  SystemProperties.getInstance().getProperty("redis.host","127.0.0.1");
        int port  = SystemProperties.getInstance().getIntegerProperty("redis.port",6379);
        String password = SystemProperties.getInstance().getProperty("redis.password","");
        // An unset redis.db selects database 15. A non-numeric value throws NumberFormatException
        // out of the lazy init.
        int db = Integer.parseInt(SystemProperties.getInstance().getProperty("redis.db","15"));
        // The stored password goes through TextEncoder.decode before use, as in the cluster
        // branch.
        password = TextEncoder.decode(password);
        int queueSize = Integer.parseInt(SystemProperties.getInstance().getProperty("redis.queueSize","10000"));
        int timeOut = Integer.parseInt(SystemProperties.getInstance().getProperty("redis.timeout","60000"));
        RedisConfigObj fRedisConfigObj= new RedisConfigObj();
        fRedisConfigObj.setHost(hostName);
        fRedisConfigObj.setPort(port);
        fRedisConfigObj.setName("v5_cloud");
        fRedisConfigObj.setDatabase(db);
        if(noNeedPassword) {
            fRedisConfigObj.setPassword(null);
        }else {
            fRedisConfigObj.setPassword(password);
        }
        fRedisConfigObj.setTTL(259200);
        IRedisManagerInfo fRedisManagerInfo = new RedisManagerInfo();
        RedisPipelineConnection fCon = new RedisPipelineConnection(fRedisConfigObj,fRedisManagerInfo,null);
        fCon.init();
        return fCon;
    }
    
    private static void initKeySpaceSubscribe(JedisPool pool, RedisPipelineConnection conn,int db){
        IRedisConnectionTools connectionTools = conn.getConnectionTools();
        connectionTools.setSupportPartRefresh(true);
        RedisKeyspaceListener keyspaceListener = new RedisKeyspaceListener(pool,db,connectionTools);
        keyspaceListener.start();
    }
    
    @Deprecated
    public static IRedisCaller getRedisPipelineConnection(){
        initIfNecessary();
        return redisPipelineConnection;
    }
}
