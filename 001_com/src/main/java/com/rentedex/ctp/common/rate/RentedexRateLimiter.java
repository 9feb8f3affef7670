/*
 * Holds one global Guava RateLimiter shared by all rules, plus a registry of rules grouped by path
 * and keyed by their full URL. A request takes as many tokens as its rule's weight and waits at
 * most the rule's timeout. Paths of REST rules are also kept in a sorted set so a request path can
 * be matched by prefix. initRateLimiter has to run before acquire is called with a rule.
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
 * 限流控制
 */
public class RentedexRateLimiter {

    /*
     * 限流参数
     */
	private static final Map<String, Map<String, RateLimit>> rateLimitMap = new ConcurrentHashMap<String, Map<String, RateLimit>>();
    
	/*
	 * 限流路径集合
	 */
	private static Set<String> limitPathSet = new TreeSet<String>();

	/*
	 * 令牌数量
	 */
	private static int permits = 1000;
	/*
	 * 限流器，每个请求按其权重扣减令牌
	 */
	private static RateLimiter rateLimiter;

	/**
	 * 初始化限流器
	 * 
	 * @param procNumPreSecond
	 * 每秒令牌数量，不大于0时使用默认值
	 */
	public static void initRateLimiter(int procNumPreSecond) {
		// Only the first call creates the limiter; later calls change neither the rate nor
		// permits.
		if (rateLimiter == null) {
			// Example: 0 or -5 keeps 1000 tokens per second, while 50 sets 50, which getPermits
			// then returns.
			permits = procNumPreSecond <= 0 ? permits : procNumPreSecond;
			rateLimiter = RateLimiter.create(permits);
		}
	}

	/**
	 * 获取令牌
	 * 
	 * @param rateLimit
	 * @return
	 */
	public static boolean acquire(RateLimit rateLimit) {
		if (rateLimit != null) {
			// Waits at most the rule's timeout in milliseconds for weight tokens and returns false
			// if they cannot be had in that time; a null rule is never limited.
			return rateLimiter.tryAcquire(rateLimit.getWeight(), rateLimit.getTimeout(), TimeUnit.MILLISECONDS);
		}
		return true;
	}

   /**
    * 限流参数是否有效
    * @return
    */
	public static boolean isLimitValid() {
		return rateLimiter != null;
	}

	/**
	 * 获取限流参数
	 * 
	 * @param uri
	 * @return
	 */
	public static Map<String, RateLimit> getLimitMap(String uri) {
		return rateLimitMap.get(uri);
	}

	/**
	 * 添加限流参数
	 * 
	 * @param uri
	 * @param rateLimit
	 */
	public static void addRateLimit(String uri, RateLimit rateLimit) {
		// Invalid rules are not stored at all.
		if (rateLimit.isValid()) {
			Map<String, RateLimit> limitMap = rateLimitMap.get(uri);
			if (limitMap == null) {
				limitMap = new ConcurrentHashMap<String, RateLimit>();
				rateLimitMap.put(uri, limitMap);

				// rest 类型请求记录路径，供前缀匹配使用
				if ("rest".equals(rateLimit.getRequestType())) {
					limitPathSet.add(uri);
				}
			}
			limitMap.put(rateLimit.getUrl(), rateLimit);
		}
	}

	// 返回按排序最后一个作为 uri 前缀的限流路径
	public static String getOptimumMatchLimitPath(String uri) {
		String path = null;
		// Every matching prefix is a prefix of the others and sorts before them, so the last match
		// is the longest; "/rest/a" and "/rest/a/b" against "/rest/a/b/c" give "/rest/a/b", and no
		// match gives null.
		for (String limit : limitPathSet) {
			if (uri.startsWith(limit)) {
				path = limit;
			}
		}

		return path;
	}


	/**
	 * 限流相关参数
	 */
	public static class RateLimit {
		private final String DEFAULT_HINT_KEY = "common.rate.limit.hint.default";
		private String url;
		private Map<String, String> paraMap;
		private int weight;
		private boolean valid;
		/**
		 * The initializer replaces this default with its waitMilliSecond value.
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
			if (paraMap == null) {
				// Created on first use, so getParamMap returns null for URLs without a query.
				paraMap = new ConcurrentHashMap<>();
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
			// When the lookup returns the key itself, the default hint key is looked up instead.
			if (hintInfo.equals(hint)) {
				hintInfo = ResourceUtil.getString(DEFAULT_HINT_KEY);
			}
			return hintInfo;
		}

		public void setHint(String hint) {
			// An empty or null hint is stored as the default hint key.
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
	 * 获取限流容器的最大容量
	 * @return
	 */
	public static int getPermits() {
		return permits;
	}
}
