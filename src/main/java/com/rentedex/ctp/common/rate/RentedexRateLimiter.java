/*
 * Holds the process-wide rate-limiting state: one Guava RateLimiter shared by all limited
 * requests, and limits grouped first by request path, then by full url. Limits are added during
 * configuration and looked up by path. acquire takes a limit's weight in permits from the shared
 * limiter, waiting at most its timeout. RateLimit carries each entry's url, parameters, weight,
 * timeout, request type and what to show or return when a request is refused.
 */
package com.rentedex.ctp.common.rate;

import com.google.common.util.concurrent.RateLimiter;
import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * 接口限流
 *
 */
public class RentedexRateLimiter {

	/**
	 * Read once at class load from the rate.limit.enable system property, defaulting to true;
	 * false turns isLimitValid off even when a limiter exists.
	 */
	private static boolean rateEnable = Boolean.parseBoolean(System.getProperty("rate.limit.enable", "true"));

    /**
     * rateLimitMap 形如：
     * rest接口：{
     * 					apiUri:{
     * 								requestUrl1: {},
     * 								requestUrl2: {},
     * 								requestUrl3： {},
     * 							},
     * 				}
     *
     * 页面接口
     * 			{
     * 				"/rentedex/main.do":{
     * 										requestUrl1: {},
     * 										requestUrl2: {},
     * 										requestUrl3: {},
     * 									},
     * 			}
     */

	private final static Map<String, Map<String, RateLimit>> rateLimitMap = new ConcurrentHashMap<String, Map<String, RateLimit>>();

	/**
	 * Paths whose group was created by a rest limit; used for prefix matching in
	 * getOptimumMatchLimitPath.
	 */
	private static Set<String> limitPathSet = new TreeSet<String>();

	/**
	 * Permits per second for the limiter; 1000 unless initRateLimiter receives a positive value.
	 */
	private static int permits = 1000;

	private static RateLimiter rateLimiter;

	/** 初始化每秒令牌数 **/
	public static void initRateLimiter(int procNumPreSecond) {
		// Only the first call builds the limiter; a value of zero or less keeps the current
		// permits.
		if(rateLimiter == null) {
			permits = procNumPreSecond <= 0 ? permits : procNumPreSecond;
			rateLimiter = RateLimiter.create(permits);
		}
	}

	/** 获取令牌 **/
	public static boolean acquire(RateLimit limit) {
		if(limit != null) {
			// Takes weight permits, e.g. a weight of 5 uses five of the per-second permits, and
			// returns false if they can't be had within timeout ms.
			return rateLimiter.tryAcquire(limit.getWeight(), limit.getTimeout(), TimeUnit.MILLISECONDS);
		}else {
			// A null limit means the request is not limited.
			return true;
		}
	}

	/** 是否生效，通过是否初始化处理器确定 **/
	public static boolean isLimitValid() {
		return rateEnable && rateLimiter != null;
	}

	public static Map<String, RateLimit> getLimitMap(String uri) {
		return rateLimitMap.get(uri);
	}

	public static void addRateLimit(String uri, RateLimit limit) {
		// Invalid limits are dropped; a second limit with the same url replaces the first in its
		// group.
		if(limit.isValid()) {
			Map<String, RateLimit> limitMap = rateLimitMap.get(uri);
			if(limitMap == null) {
				limitMap = new ConcurrentHashMap<String, RateLimit>();
				rateLimitMap.put(uri, limitMap);
				// Only the limit that creates a path's group decides whether the path goes into
				// limitPathSet.
				if("rest".equals(limit.getRequestType())) {//如果rest接口处理文件下载等其他接口的场景
					limitPathSet.add(uri);
				}
			}
			limitMap.put(limit.getUrl(), limit);
		}
	}

    // 获取最匹配的限流PATH
   public static String getOptimumMatchLimitPath(String uri) {
       String path = null;
       // The set is sorted, and a prefix sorts before any longer prefix of the same uri, so the
       // last match is the longest: /a/b/c against /a and /a/b gives /a/b. The result is null when
       // nothing matches.
       for(String limit : limitPathSet) {
           if(uri.startsWith(limit)) {
               path = limit;
           }
       }
       return path;
   }

	public static class RateLimit {

		private final String DEFAULT_HINT_KEY = "common.rate.limit.hint.default";

		private String url;

		private Map<String, String> paraMap;

		private int weight;

		private boolean valid;

		/**
		 * Default wait in ms; the initializer overwrites it with its own configured value.
		 */
		private long timeout = 200;

		private String toUrl;

		private String hint;

		private String requestType;

		private String code;

		public RateLimit(String url, int weight) {
			this.url = url;
			this.weight = weight;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getWeight() {
			return weight;
		}

		public void setWeight(int weight) {
			this.weight = weight;
		}

		public long getTimeout() {
			return timeout;
		}

		public void setTimeout(long timeout) {
			this.timeout = timeout;
		}

		public boolean isValid() {
			return valid;
		}

		public void setValid(boolean valid) {
			this.valid = valid;
		}

		public void addParameter(String name, String value) {
			if(paraMap == null) {
				paraMap = new ConcurrentHashMap<String, String>();
			}
			paraMap.put(name, value);
		}

		public String getToUrl() {
			return toUrl;
		}

		public void setToUrl(String toUrl) {
			this.toUrl = toUrl;
		}

		public String getHintInfo() {
			String hintInfo = ResourceUtil.getString(hint);
			// ResourceUtil returning the key itself is taken to mean no text was found, so the
			// default hint key is looked up instead.
			if(hintInfo.equals(hint)) {
				hintInfo = ResourceUtil.getString(DEFAULT_HINT_KEY);
			}
			return hintInfo;
		}

		public void setHint(String hint) {
			// An empty hint is stored as the default key.
			this.hint = StringUtils.isEmpty(hint) ? DEFAULT_HINT_KEY : hint;
		}

		public Map<String, String> getParamMap() {
			return paraMap;
		}

		public void setRequestType(String requestType) {
			this.requestType = requestType;
		}

		public String getRequestType() {
			return requestType;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}

	}

	/**
	 * The rate the limiter was built with, or 1000 if no positive value was ever given.
	 */
	public static int getPermits() {
		return permits;
	}

}
