/*
 * Adapts the generic RedisOpt interface onto task objects built and run by an IRedisCaller. Most
 * methods follow one path: convert the key, fields and values to strings with
 * L2CacheSerializeUtil, build a RedisTaskObj with the matching factory on fCon, set its TTL, and
 * submit it. Methods submitted with doTasks then read their answer from the same task object and
 * deserialize it. Methods submitted with doTasksNoWait never read a result and return a fixed true
 * or 1. Four methods (flushCurrDb, hgetAll, hsetnx, eval) skip the task path: each borrows an
 * IRedisAccess from the connection tools and closes it in a finally block.
 */
package com.rentedex.ctp.component.cache.redis;

import com.rentedex.ctp.component.cache.redis.pipeline.RedisTaskObj;
import com.rentedex.ctp.component.cache.serialize.L2CacheSerializeUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.ZSetOperations;

public class PipelineRedisOpt<K extends Serializable,HK extends Serializable,V extends Serializable> implements RedisOpt<K,HK,V> {

    /**
     * The one collaborator for every operation: it supplies the task factories, both submit
     * methods and the connection tools used for direct access.
     */
    private IRedisCaller fCon;
    private final String currentAppName = "";

    public PipelineRedisOpt(IRedisCaller fCon) {
        this.fCon=fCon;
    }


    /**
     * Its return value is passed as the first argument to every task factory call in this class.
     */
    private String getCurrentAppName(){
        return "";
    }
    @Override
    public boolean expire(K key, long time) {
        // Clamps before the int cast, so a time of 3000000000 becomes 2147483647 instead of
        // wrapping to a negative number.
        if(time>Integer.MAX_VALUE){time=Integer.MAX_VALUE;}
        // Submitted without reading any result, so true is returned whatever the outcome.
        fCon.doTasksNoWait(new RedisTaskObj[]{fCon.newExpireTTLObj(getCurrentAppName(),serialize(key),(int)time)});
        return true;
    }

    @Override
    public long getExpire(K key) {
        return 0;
    }


    @Override
    public boolean hasKey(K key) {
        // The answer is only read from the task after doTasks has returned.
        RedisTaskObj taskObj=fCon.newExistsObj(getCurrentAppName(),serialize(key));
        fCon.doTasks(new RedisTaskObj[]{taskObj});
        return taskObj.getResultBoolean(false);
    }

    @Override
    public void del(K... key) {
        // Every key goes into a single task, so a multi-key delete is one submission.
        RedisTaskObj taskObj=fCon.newDelKeysObj(getCurrentAppName(),serializeArray(key));
        fCon.doTasks(new RedisTaskObj[]{taskObj});
    }

    @Override
    public V get(K key) {
        // Passes -2, which the overload keeps as -2 because it is not above zero.
        return get(key, -2);
    }

    @Override
    public V get(K key, long expire) {
        RedisTaskObj taskObj=fCon.newReadStrObj(getCurrentAppName(),serialize(key));
        // Any expiry at or below zero becomes -2, so expire 30 gives TTL 30 while 0 or -5 both
        // give -2.
        taskObj.setTTL(expire<=0?-2:(int)expire);
        fCon.doTasks(new RedisTaskObj[]{taskObj});
        // Unchecked cast: the deserialized object is returned as V without a type check.
        return (V)deserialize(taskObj.getResultString());
    }

    @Override
    public boolean set(K key, V value) {
        return set(key,value,-2);
    }

    @Override
    public boolean set(K key, V value, long time) {
        // The key and the value are both turned into strings before the write task is built.
        RedisTaskObj taskObj=fCon.newWriteStrObj(getCurrentAppName(),serialize(key),serialize(value));
        taskObj.setTTL(time<=0?-2:(int)time);
        fCon.doTasksNoWait(new RedisTaskObj[]{taskObj});
        return true;
    }

    @Override
    public long incr(K key, long delta) {
        // The result is taken from the task as a long once the blocking submission is done.
        RedisTaskObj taskObj=fCon.newIncrBy(getCurrentAppName(),serialize(key),delta);
        fCon.doTasks(new RedisTaskObj[]{taskObj});
        return taskObj.getResultLong();
    }

    @Override
    public long decr(K key, long delta) {
        RedisTaskObj taskObj=fCon.newDecrBy(getCurrentAppName(),serialize(key), delta);
        fCon.doTasks(new RedisTaskObj[]{taskObj});
        return taskObj.getResultLong();
    }

    @Override
    public Set<HK> hKeys(K key) {
        RedisTaskObj taskObj=fCon.newHKeys(getCurrentAppName(),serialize(key));
        taskObj.setTTL(-2);
        fCon.doTasks(new RedisTaskObj[]{taskObj});
        // Raw cast: the task result is treated as a Set of serialized strings before each element
        // is deserialized.
        return L2CacheSerializeUtil.deserializeSet((Set)taskObj.getResult());
    }

    @Override
    public V hget(K key, V item) {
        // The field is a V here, but it is serialized the same way as any other field name.
        RedisTaskObj taskObj=fCon.newHGet(getCurrentAppName(),serialize(key), serialize(item));
        taskObj.setTTL(-2);
        fCon.doTasks(new RedisTaskObj[]{taskObj});
        return (V)deserialize(taskObj.getResultString());
    }

    @Override
    public Map<HK, V> hmget(K key) {
        RedisTaskObj taskObj=fCon.newHGetAll(getCurrentAppName(),serialize(key));
        taskObj.setTTL(-2);
        fCon.doTasks(new RedisTaskObj[]{taskObj});
        // Depends on the HGETALL task returning a Map of serialized strings, which
        // deserializeHashMap converts back entry by entry.
        Map<String,String> resultStr=(Map<String,String>)taskObj.getResult();
        return L2CacheSerializeUtil.deserializeHashMap(resultStr);
    }

    @Override
    public long hmset(K key, Map<K, V> map) {
        // The whole map is serialized into one string map, so all fields go in a single write
        // task.
        RedisTaskObj taskObj=fCon.newHMSet(getCurrentAppName(),serialize(key),L2CacheSerializeUtil.serializeHashMap(map));
        taskObj.setTTL(-2);//不在此设置过期时间
        fCon.doTasksNoWait(new RedisTaskObj[]{taskObj});
        return 1;
    }

    @Override
    public long hmset(K key, Map<K, V> map, long time) {
        RedisTaskObj taskObj=fCon.newHMSet(getCurrentAppName(),serialize(key),L2CacheSerializeUtil.serializeHashMap(map));
        // Uses the same TTL rule as set: a time at or below zero becomes -2.
        taskObj.setTTL(time<=0?-2:(int)time);
        fCon.doTasksNoWait(new RedisTaskObj[]{taskObj});
        return 1;
    }

    @Override
    public long hset(K key, K item, V value) {
        // The item is typed K in this overload and HK in the timed one, but both are serialized
        // the same way.
        RedisTaskObj taskObj=fCon.newHPutObj(getCurrentAppName(),serialize(key),serialize(item), serialize(value));
        taskObj.setTTL(-2);
        fCon.doTasksNoWait(new RedisTaskObj[]{taskObj});
        return 1;
    }

    @Override
    public long hset(K key, HK item, V value, long time) {
        RedisTaskObj taskObj=fCon.newHPutObj(getCurrentAppName(),serialize(key), serialize(item),serialize(value));
        taskObj.setTTL(time<=0?-2:(int)time);
        fCon.doTasksNoWait(new RedisTaskObj[]{taskObj});
        return 1;
    }

    @Override
    public long hdel(K key, HK... items) {
        // All fields are removed in one task; the fixed 1 does not count how many fields existed.
        RedisTaskObj taskObj=fCon.newHDel(getCurrentAppName(),serialize(key), serializeArray(items));
        taskObj.setTTL(-2);
        fCon.doTasksNoWait(new RedisTaskObj[]{taskObj});
        return 1;
    }

    @Override
    public boolean hHasKey(K key, HK item) {
        // Reads the boolean only after the blocking submission has returned.
        RedisTaskObj taskObj=fCon.newHExists(getCurrentAppName(),serialize(key), serialize(item));
        fCon.doTasks(new RedisTaskObj[]{taskObj});
        return taskObj.getResultBoolean(false);
    }

    @Override
    public double hincr(K key, HK item, double by) {
        //PipelineCacheManagerImpl暂不支持该方法
        return 0;
    }

    @Override
    public double hdecr(K key, HK item, double by) {
        //PipelineCacheManagerImpl暂不支持该方法
        return 0;
    }

    @Override
    public Set<V> sGet(K key) {
        RedisTaskObj taskObj=fCon.newSMembersObj(getCurrentAppName(),serialize(key));
        fCon.doTasks(new RedisTaskObj[]{taskObj});
        // Assumes the SMEMBERS result is a Set of serialized strings.
        Set<String> rtSet=(Set<String>)taskObj.getResult();
        return L2CacheSerializeUtil.deserializeSet(rtSet);
    }

    @Override
    public boolean sHasKey(K key, V value) {
        RedisTaskObj taskObj=fCon.newSISmemberObj(getCurrentAppName(),serialize(key),serialize(value));
        fCon.doTasks(new RedisTaskObj[]{taskObj});
        return taskObj.getResultBoolean(false);
    }

    @Override
    public long sSet(K key, V... values) {
        // Unlike the string and hash writes, this waits and returns the long result from the task.
        RedisTaskObj taskObj=fCon.newSAddObj(getCurrentAppName(),serialize(key),serializeArray(values));
        fCon.doTasks(new RedisTaskObj[]{taskObj});
        return taskObj.getResultLong();
    }

    @Override
    public long sSetAndTime(K key, long time, V... values) {
        RedisTaskObj taskObj=fCon.newSAddObj(getCurrentAppName(),serialize(key),serializeArray(values));
        // The add runs to completion first, so the expire submitted next applies to a key that the
        // add has just written.
        fCon.doTasks(new RedisTaskObj[]{taskObj});
        // The expiry is a second, separate submission and only happens for time above zero; time 0
        // leaves the key's TTL as it was.
        if(time>0){expire(key,time);}
        return taskObj.getResultLong();
    }

    @Override
    public long sGetSetSize(K key) {
        return 0;
    }

    @Override
    public long mGetMapSize(K key) {
        return 0;
    }

    @Override
    public long setRemove(K key, V... values) {
        // All values are removed in one task, and the long result is returned once it completes.
        RedisTaskObj taskObj=fCon.newSRemObj(getCurrentAppName(),serialize(key),serializeArray(values));
        fCon.doTasks(new RedisTaskObj[]{taskObj});
        return taskObj.getResultLong();
    }

    @Override
    public List<V> lGet(K key, long start, long end) {
        return null;
    }

    @Override
    public long lGetListSize(K key) {
        return 0;
    }
    @Override
    public V lGetIndex(K key, long index) {
        return null;
    }

    @Override
    public boolean lSet(K key, V value) {
        return false;
    }

    @Override
    public boolean lSet(K key, V value, long time) {
        return false;
    }

    @Override
    public boolean lSet(K key, List<V> value) {
        return false;
    }

    @Override
    public boolean lSet(K key, List<V> value, long time) {
        return false;
    }

    @Override
    public boolean lUpdateIndex(K key, long index, V value) {
        return false;
    }

    @Override
    public long lRemove(K key, long count, V value) {
        return 0;
    }

    @Override
    public boolean zadd(K key, V member, double score, long time) {
        RedisTaskObj taskObj=fCon.newZAdd(getCurrentAppName(),serialize(key),serialize(member),score);
        // With time above zero, both tasks go in one array with the add first, so the expire
        // follows the write that creates the key.
        if(time>0){
            // Math.min caps the time before the int cast, so 60 stays 60 and anything above
            // Integer.MAX_VALUE becomes Integer.MAX_VALUE.
            fCon.doTasksNoWait(new RedisTaskObj[]{taskObj,fCon.newExpireTTLObj(getCurrentAppName(),serialize(key),(int)Math.min(time,Integer.MAX_VALUE))});
        }else{
            fCon.doTasksNoWait(new RedisTaskObj[]{taskObj});
        }
        return true;
    }

    @Override
    public Set<V> zRangeByScore(K key, double minScore, double maxScore) {
        // The score bounds go unchanged into the task, and the members come back as serialized
        // strings to deserialize.
        RedisTaskObj taskObj=fCon.newZRangeByScore(getCurrentAppName(),serialize(key),minScore,maxScore);
        fCon.doTasks(new RedisTaskObj[]{taskObj});
        return L2CacheSerializeUtil.deserializeSet((Set)taskObj.getResult());
    }

    @Override
    public Double zscore(K key, V member) {
        return null;
    }

    @Override
    public Long zrank(K key, V member) {
        return null;
    }

    @Override
    public Cursor<ZSetOperations.TypedTuple<V>> zscan(K key) {
        return null;
    }

    @Override
    public boolean setNx(K key, V value, Long expire) {
        return false;
    }

    @Override
    public void flushCurrDb() {
        // Takes a direct connection instead of a task; the finally block releases it even if
        // flushDB throws.
        IRedisAccess jedis=fCon.getConnectionTools().getRedisAccess(false);
        try{
            jedis.flushDB();
        }finally {
            if(jedis!=null){jedis.close();}
        }
    }


    @Override
    public long hGetMapSize(K key) {
        //PipelineCacheManagerImpl暂不支持该方法
        return 0;
    }

    @Override
    public Map<String, String> hgetAll(String key) {
        IRedisAccess jedis=fCon.getConnectionTools().getRedisAccess(false);
        try{
            // The key is a plain String sent as is, with no serialization, unlike the task-based
            // methods.
            return jedis.hgetAll(key);
        }finally {
            if(jedis!=null){jedis.close();}
        }
    }


    @Override
    public Long hsetnx(String key, String field, String value){
        IRedisAccess jedis=fCon.getConnectionTools().getRedisAccess(false);
        try{
            // The key, field and value go straight to the connection as raw strings.
            return jedis.hsetnx(key,field,value);
        }finally {
            if(jedis!=null){jedis.close();}
        }

    }

    @Override
    public <T> T eval(String script, List keys, List<String> args, Class<T> clz) {
        IRedisAccess jedis=fCon.getConnectionTools().getRedisAccess(false);
        try{
            // The eval result is cast to T without a check, so a mismatched type only fails where
            // the caller uses the value.
            return (T)jedis.eval(script,keys,args);
        }finally {
            if(jedis!=null){jedis.close();}
        }
    }

    private String serialize(Object o){
        // Every key, field and value in this class passes through this one string conversion.
        return L2CacheSerializeUtil.serialize2String(o);
    }

    private String[] serializeArray(Object[] o){
        // The output array has the same length as the input, so an empty varargs call gives an
        // empty array.
        String[] strArray=new String[o.length];
        for(int i=0;i<o.length;i++){
            strArray[i]=serialize(o[i]);
        }
        return strArray;
    }

    private Object deserialize(String str){
        // The reverse of serialize, used on single string results from get and hget.
        return L2CacheSerializeUtil.deserializeFromString(str);
    }
}
