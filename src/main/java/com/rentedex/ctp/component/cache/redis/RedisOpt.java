/*
 * Declares a generic Redis access contract over keys, hash fields and values, covering expiry,
 * plain values, counters, hashes, sets, lists and sorted sets, plus conditional set and database
 * flush. Many operations come in two forms, a plain one and one that also takes a time argument,
 * which by the names of the methods sets an expiry. Several hash methods take K rather than HK for
 * the field or map key, so implementations must accept keys typed either way.
 */
package com.rentedex.ctp.component.cache.redis;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.ZSetOperations;

/**
 * redis访问基础接口
 * */
public interface RedisOpt<K extends Serializable, HK extends Serializable, V extends Serializable> {

	/**
	 * 设置redis数据在多长时间失效
	 * */
	boolean expire(K objKey, long time);

	/**
	 * 获取redis数据多长时间失效
	 * */
	long getExpire(K objKey);

	/**
	 * 取当前数据是否存在
	 * */
	boolean hasKey(K objKey);

	/**
	 * 传key删除相应的redis数据
	 * */
	void del(K... objKeys);

	V get(K objKey);

	/**
	 * Overload that also takes a time value, presumably an expiry applied alongside the read.
	 */
	V get(K objKey, long time);

	boolean set(K objKey, V value);

	boolean set(K objKey, V value, long time);

	/**
	 * The delta argument is passed in explicitly; the returned long is the counter value after the
	 * change.
	 */
	long incr(K objKey, long delta);

	long decr(K objKey, long delta);

	Set<HK> hKeys(K objKey);

	V hget(K objKey, V item);

	Map<HK, V> hmget(K objKey);

	/**
	 * The map's keys are typed K here, not HK as in hKeys and hdel.
	 */
	long hmset(K objKey, Map<K, V> map);

	long hmset(K objKey, Map<K, V> map, long time);

	long hset(K objKey, K item, V value);

	long hset(K objKey, HK item, V value, long time);

	long hdel(K objKey, HK... item);

	boolean hHasKey(K objKey, HK item);

	double hincr(K objKey, HK item, double by);

	double hdecr(K objKey, HK item, double by);

	Set<V> sGet(K objKey);

	boolean sHasKey(K objKey, V value);

	long sSet(K objKey, V... values);

	/**
	 * The time applies to the whole set key, not to each member added.
	 */
	long sSetAndTime(K objKey, long time, V... values);

	long sGetSetSize(K objKey);

	long mGetMapSize(K objKey);

	long setRemove(K objKey, V... values);

	/**
	 * Start and end are list positions, in the style of Redis LRANGE index bounds.
	 */
	List<V> lGet(K objKey, long start, long end);

	long lGetListSize(K objKey);

	V lGetIndex(K objKey, long index);

	boolean lSet(K objKey, V value);

	boolean lSet(K objKey, V value, long time);

	boolean lSet(K objKey, List<V> value);

	boolean lSet(K objKey, List<V> value, long time);

	boolean lUpdateIndex(K objKey, long index, V value);

	/**
	 * The count argument follows Redis LREM and limits how many matching elements are removed.
	 */
	long lRemove(K objKey, long count, V value);

	boolean zadd(K objKey, V obj, double score, long time);

	Set<V> zRangeByScore(K objKey, double min, double max);

	Double zscore(K objKey, V value);

	Long zrank(K objKey, V value);

	/**
	 * Returns a Spring Data Cursor, which is Closeable and should be closed by the caller after
	 * iterating.
	 */
	Cursor<ZSetOperations.TypedTuple<V>> zscan(K objKey);

	/**
	 * The time is a boxed Long, so callers can pass null.
	 */
	boolean setNx(K objKey, V v, Long time);

	@Deprecated
	void flushCurrDb();
	
	/**
	 * Returns the number of fields stored in the hash at the key.
	 */
	long hGetMapSize(K objKey);

	//获取指定key下所有的field及其值
	Map hgetAll(String key);

	//hsetnx方法将哈希表key中的域field的值设为value，如果key不存在，一个新的哈希表被创建并进行hset操作，如果域field已经存在，该操作无效
	Long hsetnx(String key, String field, String value);

	//执行传入的lua脚本
	<T> T eval(String script, List keys, List<String> args, Class<T> type);
}
