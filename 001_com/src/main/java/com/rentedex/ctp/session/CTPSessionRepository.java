/*
 * Routes every SessionRepository call to one shared repository that is built lazily on the first
 * getRepository call. init picks Redis when RedisHandler reports Redis enabled and the
 * session.storage property (default 2) equals 2. Otherwise, or when the Redis repository can't be
 * built, it uses an in-memory MapSessionRepository. In every case the idle timeout is
 * expireInSeconds. shutdown swaps in a repository that does nothing, so later calls have no
 * effect.
 */
package com.rentedex.ctp.session;

import com.rentedex.ctp.common.cache.redis.RedisHandler;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.logging.Log;
import org.springframework.session.MapSessionRepository;
import org.springframework.session.Session;
import org.springframework.session.SessionRepository;
import org.springframework.session.data.redis.RedisOperationsSessionRepository;

public class CTPSessionRepository implements SessionRepository {
	private static Log LOG = CtpLogFactory.getLog(CTPSessionRepository.class);

	/**
	 * Idle timeout given to whichever repository init builds: 30 * 60 = 1800 seconds. A change
	 * made after the first getRepository call has no effect, because the repository is built only
	 * once.
	 */
	private int expireInSeconds = 30 * 60;

	public static SessionExpiringMap sessions = new SessionExpiringMap();
	public static Set<String> SESSION_KEY_WHITE_LIST = new ConcurrentSkipListSet<String>();
	static {
		SESSION_KEY_WHITE_LIST.add("com.rentedex.current_user");
		SESSION_KEY_WHITE_LIST.add("login.result");
	}

	/**
	 * Static, so every instance shares it. It stays null until the first getRepository call, and
	 * shutdown replaces it with a no-op implementation.
	 */
	private static SessionRepository repository = null;

	public void setExpireInSeconds(int expireInSeconds) {
		this.expireInSeconds = expireInSeconds;
	}

	@Override
	public Session createSession() {
		return getRepository().createSession();
	}

	@Override
	public void save(Session session) {
		getRepository().save(session);
	}

	@Override
	public Session getSession(String sessionId) {
		return getRepository().getSession(sessionId);
	}

	@Override
	public void delete(String sessionId) {
		getRepository().delete(sessionId);
	}

	private void init() {
		// A missing property defaults to 2, so Redis is used whenever RedisHandler reports it
		// enabled.
		Integer sessionStorageMode = SystemProperties.getInstance().getIntegerProperty("session.storage", 2);
		// 2: Redis
		if (RedisHandler.isRedisEnabled() && sessionStorageMode.intValue() == 2) {
			try {
				// using Redis;
				repository = RedisHandler.buildSessionRepository();
				// A null from the builder and any Throwable thrown while building both fall back
				// to an in-memory repository with the same timeout.
				if (repository == null) {
					LOG.error("初始化Spring Session Repository出错，请检查Redis的相关配置，采用普通Session模式");
					repository = new MapSessionRepository();
					((MapSessionRepository) repository).setDefaultMaxInactiveInterval(expireInSeconds);
				} else {
					((RedisOperationsSessionRepository) repository).setDefaultMaxInactiveInterval(expireInSeconds);
				}
			} catch (Throwable e) {
				LOG.error("初始化会话出错，请检查您的redis配置是否正确：" + e.getLocalizedMessage(), e);
				repository = new MapSessionRepository();
				((MapSessionRepository) repository).setDefaultMaxInactiveInterval(expireInSeconds);
			}
		} else {
			repository = new MapSessionRepository();
			((MapSessionRepository) repository).setDefaultMaxInactiveInterval(expireInSeconds);
		}
	}

	/**
	 * Synchronized so that concurrent first calls run init only once.
	 */
	synchronized public SessionRepository getRepository() {
		if (repository == null) {
			init();
		}
		return repository;
	}

	/**
	 * 系统关闭时，将repository替换为不做任何操作的空实现。
	 */
	public static void shutdown(){
		// Because repository is then non-null, getRepository never rebuilds it. createSession and
		// getSession return null, and save and delete do nothing.
		repository =  new SessionRepository() {

			@Override
			public void save(Session session) {
			}

			@Override
			public void delete(String sessionId) {
			}

			@Override
			public Session createSession() {
				return null;
			}

			@Override
			public Session getSession(String sessionId) {
				return null;
			}
		};
	}



}
