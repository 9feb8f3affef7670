package com.rentedex.ctp.actuator.core.health;

import org.hyperic.sigar.Sigar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for every indicator here. Each instance opens its own Sigar handle in the constructor and
 * reuses it for all later health() calls, one call at a time: the indicators are shared by every
 * monitoring task (HealthIndicatorFactory), and one Sigar handle is not safe for concurrent native
 * calls (two first calls of FileSystemUsage.gather at once crashed the JVM with SIGSEGV).
 */
public abstract class AbstractHealthIndicator implements HealthIndicator {
	final Logger logger = LoggerFactory.getLogger(AbstractHealthIndicator.class);
	static final long KB=1024;
	Sigar sigar = null;
	public AbstractHealthIndicator() {
		sigar = new Sigar();
	}

	@Override
	public final Health health() {
		Health.Builder builder = new Health.Builder();
		synchronized (sigar) {
			try {
				doHealthCheck(builder);
			} catch (Exception ex) {
				// A failing subclass check is logged and turns the result down, so health() still
				// returns a built Health rather than throwing.
				logger.warn("Health check failed", ex);
				builder.down(ex);
			}
		}
		return builder.build();
	}

	 /**
     * Actual health check logic.
     * @param builder the builder to add information to
     * @throws Exception any {@link Exception} that should mark the health as down.
     */
    protected abstract void doHealthCheck(Health.Builder builder) throws Exception;

}
