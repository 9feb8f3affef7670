/*
 * A CTPThreadServer whose init blocks on a private lock; destroy and service do nothing.
 */
package com.rentedex.ctp.thread.block;

import com.rentedex.ctp.thread.CTPThreadServer;

public class BlockTaskMThreadServer extends CTPThreadServer {
	private final Object _lock  = new Object();
	public BlockTaskMThreadServer(Integer minthreans) {
		super(minthreans);
	}

	@Override
	protected void init(Object parameter) throws Exception {
		synchronized (_lock) {
			try {
				// The wait ends only on notify, interrupt or a spurious wakeup; an interrupt is
				// swallowed and init returns normally.
				_lock.wait();
			} catch(InterruptedException e){
			}catch (Throwable e) {
				throw e;
			}
		}
	}

	@Override
	protected void destroy() {
	}

	@Override
	protected void service(Object request) throws Exception {
	}

}
