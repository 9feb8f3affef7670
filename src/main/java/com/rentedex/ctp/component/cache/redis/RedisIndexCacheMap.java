/*
 * Serves an index cache per tenant by sending every call to a per-tenant L2IndexCacheMap that is
 * made the first time that tenant calls in. Each read decides whether it may skip the consistency
 * check ("noCheck"). That is allowed only inside a time window started for the current thread, the
 * current user or everyone, or always when an auto range is set, and only if the tenant map does
 * not require a check itself. Every write sets a shared needCheck flag, so the next read that
 * would have skipped the check runs it instead. Writes also register the tenant's index to be
 * cleared after the transaction commits, and checked calls are counted in ThreadExecuteMonitor.
 */
package com.rentedex.ctp.component.cache.redis;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.component.cache.AbstractGroupCacheable;
import com.rentedex.ctp.component.cache.CacheUtil;
import com.rentedex.ctp.component.cache.IndexCacheMap;
import com.rentedex.ctp.component.cache.NoCheckRange;
import com.rentedex.ctp.util.concurrent.ThreadExecuteMonitor;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class RedisIndexCacheMap<K extends Serializable, I extends Serializable> extends AbstractGroupCacheable implements IndexCacheMap<K, I> {

	/**
	 * Filled lazily, keyed by tenant id; entries are added only in createTenantMapIfNecessary and
	 * never removed here.
	 */
	Map<String, L2IndexCacheMap<K, I>> tenantIndexMap = new ConcurrentHashMap<String, L2IndexCacheMap<K, I>>();
	private L2IndexCacheMapLoader_Inner loader;

	private boolean autoRefresh;
	private boolean onlyFlag;

	/**
	 * Window length in milliseconds, as it is compared with System.currentTimeMillis differences;
	 * zero or less disables no-check mode, and the two containers below then stay null.
	 */
	private int noCheckTime;
	private ThreadLocal<Long> threadNoCheckStartTime;
	private Map<Long, Long> userNoCheckStartTime;
	/**
	 * Shared start time of the all-users window; null when that window is not active.
	 */
	private Long allNoCheckStartTime;
	
	/**
	 * Starts at 0, so the first checkInValidKeysIfNecessary call always reloads.
	 */
	private long lastCheckInValidKeysTime = 0;
	private NoCheckRange autoNoCheckRange = null;
	
	/**
	 * Shared by all tenants and threads: a write in any tenant forces the next unchecked read in
	 * any tenant to run checked.
	 */
	private AtomicBoolean needCheck = new AtomicBoolean(false);
	private boolean inited = false;

	public RedisIndexCacheMap(String group, String name, L2IndexCacheMapLoader_Inner mapLoader, boolean autoRefresh, boolean onlyFlag, int noCheckTime) {
		super(group, name);
		this.loader = mapLoader;
		this.autoRefresh = autoRefresh;
		this.onlyFlag = onlyFlag;
		// With an auto range, noCheckInTime reports true for every read while noCheckTime is
		// positive.
		if (autoRefresh) {
			autoNoCheckRange = NoCheckRange.All;
		}
		this.noCheckTime = noCheckTime;
		if (noCheckTime > 0) {
			this.threadNoCheckStartTime = new ThreadLocal<Long>();
			this.userNoCheckStartTime = new ConcurrentHashMap<Long, Long>();
		}
	}

	@Override
	public Map<K, I> toMap() {
		this.createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		this.statistics.read();
		// Because of short-circuiting, needCheck is consumed only when the read could otherwise
		// skip the check, so the flag stays pending through reads that are checked anyway.
		boolean noCheck = this.canNoCheckRead() && !this.needCheck.getAndSet(false);
		this.methodInvokeStatistics("toMap", noCheck);
		return this.tenantIndexMap.get(AppContext.getCurrentTenantId()).toMap(noCheck);
	}

	@Override
	public I get(K key) {
		if (key == null) {
			return null;
		}
		this.createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		boolean noCheck = this.canNoCheckRead() && !this.needCheck.getAndSet(false);
		this.methodInvokeStatistics("get", noCheck);
		I indexData = this.tenantIndexMap.get(AppContext.getCurrentTenantId()).get(key, noCheck);
		if (indexData == null) {
			this.statistics.misses();
		}
		else {
			this.statistics.read();
		}
		return indexData;
	}
	
	@Override
	public I get(K key, boolean noCheck) {
		if (key == null) {
			return null;
		}
		this.createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		this.methodInvokeStatistics("get", noCheck);
		I indexData = this.tenantIndexMap.get(AppContext.getCurrentTenantId()).get(key, noCheck);
		if (indexData == null) {
			this.statistics.misses();
		}
		else {
			this.statistics.read();
		}
		return indexData;
	}

	@Override
	public Map<K, I> getValues(K... keys) {
		if (keys == null) {
			return null;
		}
		this.createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		this.statistics.read();
		boolean noCheck = this.canNoCheckRead() && !this.needCheck.getAndSet(false);
		this.methodInvokeStatistics("getValues", noCheck);
		return this.tenantIndexMap.get(AppContext.getCurrentTenantId()).getValues(noCheck, keys);
	}

	@Override
	public void put(K key, I index) {
		if (key == null || index == null) {
			return;
		}
		this.createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		this.statistics.write();
		this.methodInvokeStatistics("put", false);
		this.tenantIndexMap.get(AppContext.getCurrentTenantId()).put(key, index);
		// The after-commit clear is registered before needCheck is raised.
		this.sumitClearIndexAfterCommit();
		this.needCheck.set(true);
	}

	@Override
	public void updateKeys(K... keys) {
		if (keys == null) {
			return;
		}
		this.createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		this.statistics.write(keys.length);
		this.methodInvokeStatistics("updateKeys", false);
		this.tenantIndexMap.get(AppContext.getCurrentTenantId()).updateKeys(keys);
		this.needCheck.set(true);
		this.sumitClearIndexAfterCommit();
	}

	@Override
	public void updateEmpty() {
		this.createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		this.methodInvokeStatistics("updateEmpty", false);
		this.tenantIndexMap.get(AppContext.getCurrentTenantId()).updateEmpty();
		this.sumitClearIndexAfterCommit();
		this.needCheck.set(true);
		this.statistics.write();
	}

	@Override
	public boolean containsKey(K key) {
		if (key == null) {
			return false;
		}
		this.createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		boolean noCheck = this.canNoCheckRead() && !this.needCheck.getAndSet(false);
		this.methodInvokeStatistics("containsKey", noCheck);
		boolean contain = this.tenantIndexMap.get(AppContext.getCurrentTenantId()).containsKey(key, noCheck);
		if (contain) {
			this.statistics.read();
		}
		else {
			this.statistics.misses();
		}
		return contain;
	}

	@Override
	public Map<K, Boolean> containsKeys(K... keys) {
		if (keys == null) {
			return null;
		}
		this.createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		boolean noCheck = this.canNoCheckRead() && !this.needCheck.getAndSet(false);
		this.methodInvokeStatistics("containsKey", noCheck);
		return this.tenantIndexMap.get(AppContext.getCurrentTenantId()).containsKeys(noCheck, keys);
	}

	@Override
	public Set<K> keySet() {
		this.createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		boolean noCheck = this.canNoCheckRead() && !this.needCheck.getAndSet(false);
		this.methodInvokeStatistics("keySet", noCheck);
		return this.tenantIndexMap.get(AppContext.getCurrentTenantId()).keySet(noCheck);
	}

	@Override
	public Collection<I> values() {
		this.createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		this.statistics.read();
		boolean noCheck = this.canNoCheckRead() && !this.needCheck.getAndSet(false);
		this.methodInvokeStatistics("values", noCheck);
		return this.tenantIndexMap.get(AppContext.getCurrentTenantId()).values(noCheck);
	}
	
	
	@Override
	public IndexCacheMap<K, I> setAutoNoCheckRange(NoCheckRange range) {
		this.autoNoCheckRange = range;
		return this;
	}
	
	@Override
	public boolean isAutoRefresh() {
		return this.autoRefresh;
	}
	
	@Override
	public L2IndexCacheMapLoader_Inner getCacheMapLoader() {
		return this.loader;
	}
	
	@Override
	public boolean hasInitedData() {
		return this.inited;
	}

	@Override
	public void finishInitData() {
		this.inited = true;
	}
	
	/**
	 * Double-checked creation: the unlocked containsKey on the ConcurrentHashMap skips the lock
	 * once the tenant exists, and the locked recheck stops two threads from each creating a map
	 * for one tenant. The map is keyed in Redis by "group:name".
	 */
	private void createTenantMapIfNecessary(String tenantId) {
		if (!this.tenantIndexMap.containsKey(tenantId)) {
			synchronized (this.tenantIndexMap) {
				if (!this.tenantIndexMap.containsKey(tenantId)) {
					tenantIndexMap.put(tenantId, new L2IndexCacheMap<K, I>(tenantId, getGroup() + ":" + getName(), RedisOptFactory.getRedisPipelineConnection(), this.loader, this.autoRefresh, this.onlyFlag));
				}
			}
		}
	}

	@Override
	public int size() {
		this.createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		boolean noCheck = this.canNoCheckRead() && !this.needCheck.getAndSet(false);
		this.methodInvokeStatistics("size", noCheck);
		return this.tenantIndexMap.get(AppContext.getCurrentTenantId()).size(noCheck);
	}

	@Override
	public boolean isEmpty() {
		this.createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		boolean noCheck = this.canNoCheckRead() && !this.needCheck.getAndSet(false);
		this.methodInvokeStatistics("isEmpty", noCheck);
		// Emptiness is computed from the tenant map's size with the same noCheck decision.
		return this.tenantIndexMap.get(AppContext.getCurrentTenantId()).size(noCheck) == 0;
	}

	@Override
	public void clear() {
		this.createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		// needCheck is raised before the clear, and the statistics are reset after it.
		this.needCheck.set(true);
		this.methodInvokeStatistics("clear", false);
		this.tenantIndexMap.get(AppContext.getCurrentTenantId()).clear();
		this.sumitClearIndexAfterCommit();
		this.statistics.clear();
	}

	@Override
	public boolean allowRedisFlush() {
		return true;
	}

	@Override
	public boolean needConsistent() {
		return false;
	}
	
	@Override
	public void pauseNoCheckOnce() {
		this.needCheck.set(true);
	}

	@Override
	public void startNoCheckMode(NoCheckRange range) {
		// A no-op when windows are disabled, which also keeps the null thread-local and user map
		// from being touched.
		if (this.noCheckTime <= 0) {
			return;
		}
		this.createTenantMapIfNecessary(AppContext.getCurrentTenantId());
		// Before a window opens, invalid keys are reloaded at most once per window length.
		this.checkInValidKeysIfNecessary();
		
		switch (range) {
			case Thread:
				this.threadNoCheckStartTime.set(System.currentTimeMillis());
				break;
			case User:
				// A user id of -1 opens no user window.
				if (AppContext.currentUserId() != -1) {
					this.userNoCheckStartTime.put(AppContext.currentUserId(), System.currentTimeMillis());
				}
				break;
			case All:
				this.allNoCheckStartTime = System.currentTimeMillis();
				break;
		}
	}
	
	private void checkInValidKeysIfNecessary() {
		if (this.noCheckTime <= 0) {
			return;
		}
		// With noCheckTime 5000 and a last check at t=0, a call at t=6000 reloads and records
		// 6000, while a call at t=8000 skips the reload.
		if (System.currentTimeMillis() - this.lastCheckInValidKeysTime > this.noCheckTime) {
			this.tenantIndexMap.get(AppContext.getCurrentTenantId()).checkAndLoad();
			this.lastCheckInValidKeysTime = System.currentTimeMillis();
		}
	}
	
	@Override
	public void stopNoCheckMode(NoCheckRange range) {
		if (this.noCheckTime <= 0) {
			return;
		}
		switch (range) {
			case Thread:
				this.threadNoCheckStartTime.remove();
				break;
			case User:
				if (AppContext.currentUserId() != -1) {
					this.userNoCheckStartTime.remove(AppContext.currentUserId());
				}
				break;
			case All:
				this.allNoCheckStartTime = null;
				break;
		}
	}

	/**
	 * Only checked calls are reported; unchecked reads are not counted.
	 */
	private void methodInvokeStatistics(String methodName, boolean noCheck) {
		if (noCheck) {
			return;
		}
		else {
			ThreadExecuteMonitor.cacheMethodInvoke(this.getFullName() + "." + methodName);
		}
	}
	
	/**
	 * Even inside a window, the tenant map can still require a check, which cancels the skip.
	 */
	private boolean canNoCheckRead() {
		boolean noCheck = this.noCheckInTime();
		if (noCheck) {
			noCheck = !this.tenantIndexMap.get(AppContext.getCurrentTenantId()).needCheckForNoFlag();
		}
		return noCheck;
	}
	
	/**
	 * An auto range wins over everything else; after that, the thread, user and all windows are
	 * tried in order. For example, a 3000 ms window started at t=10000 allows skipping at t=12000,
	 * while at t=13000 it is removed and the next window is tried. Expired windows are cleared
	 * only here, lazily.
	 */
	private boolean noCheckInTime() {
		if (this.noCheckTime > 0) {
			if (this.autoNoCheckRange != null) {
				this.processAutoNoCheck();
				return true;
			}
			long currentTime = System.currentTimeMillis();
			if (this.threadNoCheckStartTime.get() != null) {
				if (currentTime - this.threadNoCheckStartTime.get() < this.noCheckTime) {
					return true;
				}
				else {
					this.threadNoCheckStartTime.remove();
				}
			}
			if (this.userNoCheckStartTime.containsKey(AppContext.currentUserId())) {
				if (currentTime - this.userNoCheckStartTime.get(AppContext.currentUserId()) < this.noCheckTime) {
					return true;
				}
				else {
					this.userNoCheckStartTime.remove(AppContext.currentUserId());
				}
			}
			if (this.allNoCheckStartTime != null) {
				if (currentTime - this.allNoCheckStartTime < this.noCheckTime) {
					return true;
				}
				this.allNoCheckStartTime = null;
			}
		}
		return false;
	}
	
	/**
	 * Restarts the all-users window when none is open or the last invalid-key reload is older than
	 * one window length; through startNoCheckMode that also triggers checkAndLoad for the current
	 * tenant.
	 */
	private void processAutoNoCheck() {
		if (this.autoNoCheckRange == null) {
			return;
		}
		long currentTime = System.currentTimeMillis();
		if (this.allNoCheckStartTime == null || currentTime - this.lastCheckInValidKeysTime > this.noCheckTime) {
			this.startNoCheckMode(NoCheckRange.All);
		}
	}
	
	/**
	 * Passes the current tenant's L2 index to CacheUtil, which runs the clear after the
	 * transaction commits.
	 */
	private void sumitClearIndexAfterCommit() {
		CacheUtil.processIndexClearAfterCommit(this.tenantIndexMap.get(AppContext.getCurrentTenantId()).getL2CacheIndex());
	}
	
}
