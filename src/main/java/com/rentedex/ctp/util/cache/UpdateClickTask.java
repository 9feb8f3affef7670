package com.rentedex.ctp.util.cache;

/**
 * The timer task of a DataCache: writes the click batches that are due.
 */
public class UpdateClickTask implements Runnable {

	private final DataCache<?> dataCache;

	public UpdateClickTask(DataCache<?> dataCache) {
		this.dataCache = dataCache;
	}

	@Override
	public void run() {
		dataCache.check4Update();
	}
}
