/*
 * Serves sessions through one backend repository built lazily on first use and kept in a static
 * field shared by all instances. When Redis is enabled and the session.storage property is 2, its
 * default, a Redis-backed repository is used; otherwise, or if building it fails or gives null, an
 * in-memory MapSessionRepository is. The four SessionRepository methods only forward to
 * getRepository.
 */
package com.rentedex.ctp.session;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.RedisHandler;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.logging.Log;
import org.springframework.session.MapSessionRepository;
import org.springframework.session.Session;
import org.springframework.session.SessionRepository;
import org.springframework.session.data.redis.RedisOperationsSessionRepository;

/**
 * Class Description: 切换Session储存方式的
 */
public class CTPSessionRepository implements SessionRepository {
	
	private static Log LOG = CtpLogFactory.getLog(CTPSessionRepository.class);

    /**
     * Idle timeout of 1800 seconds applied to whichever backend init builds; init reads it once,
     * so setting it after the first getRepository call does not change the backend.
     */
    private int expireInSeconds = 30 * 60;

    public static SessionExpiringMap sessions = new SessionExpiringMap();

    /**
     * Thread-safe set, preloaded below with two session attribute keys.
     */
    public static Set<String> SESSION_KEY_WHITE_LIST = new ConcurrentSkipListSet<>();
    
    static {
        SESSION_KEY_WHITE_LIST.add("com.rentedex.current_user");
        SESSION_KEY_WHITE_LIST.add("login.result");
    }

    private static SessionRepository repository = null;

    public void setExpireInSeconds(int expireInSeconds) {
    	this.expireInSeconds = expireInSeconds;
    }

    @Override
    public Session createSession() {
        return this.getRepository().createSession();
    }

    @Override
    public void save(Session session) {
        this.getRepository().save(session);
    }

    @Override
    public Session getSession(String id) {
        return this.getRepository().getSession(id);
    }

    @Override
    public void delete(String id) {
        this.getRepository().delete(id);
    }
    
    private void init() {
    	int sessionStorageMode = SystemProperties.getInstance().getIntegerProperty("session.storage", 2);

    	if(RedisHandler.isRedisEnabled() && sessionStorageMode == 2) {
    		try {
    			repository = RedisHandler.buildSessionRepository();
    			if(repository == null) {
    				LOG.error("初始化Spring Session Repository出错，请检查Redis的相关配置，采用普通Session模式");
    				repository = new MapSessionRepository();
    				((MapSessionRepository)repository).setDefaultMaxInactiveInterval(this.expireInSeconds);
    			} else {
    				((RedisOperationsSessionRepository)repository).setDefaultMaxInactiveInterval(this.expireInSeconds);
    			}
    		}catch (Throwable e) {
    			// On any failure the in-memory map is used, as when Redis gives no repository.
    			LOG.error("初始化会话出错，请检查您的redis配置是否正确：" + e.getLocalizedMessage(), e);
    			repository = new MapSessionRepository();
    			((MapSessionRepository)repository).setDefaultMaxInactiveInterval(this.expireInSeconds);
    		}
        }else {
        	repository = new MapSessionRepository();
        	((MapSessionRepository)repository).setDefaultMaxInactiveInterval(this.expireInSeconds);
        }
    }

    /**
     * The null check and init are synchronized on this instance, so one caller on it builds the
     * backend while others wait.
     */
    public synchronized SessionRepository getRepository() {
    	if(repository == null) {
    		this.init();
    	}
        return repository;
    }

    /**
     * Swaps in a repository that creates and finds no session and ignores saves and deletes; as
     * the field is no longer null, getRepository never rebuilds a real backend afterwards.
     */
    public static void shutdown() {
        repository = new SessionRepository() {
            @Override
            public Session createSession() {
                return null;
            }
            @Override
            public void save(Session session) {
            }
            @Override
            public Session getSession(String s) {
                return null;
            }
            @Override
            public void delete(String s) {
            }
        };
    }
}
