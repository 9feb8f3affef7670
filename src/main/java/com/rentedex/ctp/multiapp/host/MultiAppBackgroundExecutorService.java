package com.rentedex.ctp.multiapp.host;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The executor of one background pool: a single thread that runs its owner
 * ({@link MultiAppBackgroundExecutorInfo}), which loops over the pool's pieces.
 */
public class MultiAppBackgroundExecutorService extends ThreadPoolExecutor {

	private final MultiAppBackgroundExecutorInfo fOwner;

	public MultiAppBackgroundExecutorService(MultiAppBackgroundExecutorInfo aOwner, ThreadFactory aThreadFactory) {
		super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), aThreadFactory);
		fOwner = aOwner;
	}

	public final MultiAppBackgroundExecutorInfo getOwner() {
		return fOwner;
	}
}
