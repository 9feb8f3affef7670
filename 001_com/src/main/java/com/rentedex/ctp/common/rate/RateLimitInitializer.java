/*
 * Reads rate_limit.xml from the config home and registers the rate limit rules with
 * RentedexRateLimiter. Child elements are handled in document order. permitsPreSecond creates the
 * global limiter. defaultWeight and waitMilliSecond set the values used by rateLimit entries that
 * come after them. Each rateLimit entry builds a RateLimit stored under the URL's path. A missing
 * file leaves the class uninitialized so a later call checks again. A parse error still marks it
 * initialized.
 */
package com.rentedex.ctp.common.rate;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.quartz.QuartzListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 限流模块配置文件初始化
 */
public class RateLimitInitializer extends AbstractSystemInitializer {
	private static Log logger = CtpLogFactory.getLog(QuartzListener.class);
	private static AtomicBoolean initialized = new AtomicBoolean(false);

	@Override
	public void initialize() {
		if (initialized.get()) {
			return;
		}

		File rateLimitXMLFile = new File(AppContext.getCfgHome() + "/base/rate_limit.xml");
		if (!rateLimitXMLFile.exists()) {
			return;
		}

		SAXReader builder = null;
		try {
			builder = new SAXReader();
			// 不解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = builder.read(rateLimitXMLFile);
			Element root = doc.getRootElement();
			List<Element> childrenList = root.elements();
			// These defaults hold for rateLimit entries placed before any defaultWeight or
			// waitMilliSecond element; if waitMilliSecond 500 follows the first rateLimit, that
			// entry keeps 200.
			int defaultWeight = 1;
			long timeoutMilliSecond = 200;
			for (Element child : childrenList) {
				if (DEFAULT_PERMITS.equals(child.getName())) {
					try {
						RentedexRateLimiter.initRateLimiter(Integer.parseInt(child.getStringValue()));
					} catch (Exception e) {
						logger.warn("rate_limit.xml permitsPreSecond must be int type", e);
						// An unparsable value falls back to the limiter's own default; because the
						// limiter is created only once, any later permitsPreSecond element has no
						// effect.
						RentedexRateLimiter.initRateLimiter(0);
					}
					continue;
				}
				
				if (DEFAULT_WEIGHT.equals(child.getName())) {
					try {
						defaultWeight = Integer.parseInt(child.getStringValue());
					} catch (Exception e) {
						logger.warn("rate_limit.xml defaultWeight must be int type", e);
					}
					continue;
				}
				
				if (DEFAULT_TIMEOUT.equals(child.getName())) {
					try {
						timeoutMilliSecond = Long.parseLong(child.getStringValue());
					} catch (Exception e) {
						logger.warn("rate_limit.xml waitMilliSecond must be long type", e);
					}
					continue;
				}

				if ("rateLimit".equals(child.getName())) {
					Element element = child.element("requestUrl");
					RentedexRateLimiter.RateLimit limit = null;
					String uri = null;
					if (element != null) {
						String url = element.getStringValue();
						// The part before '?' is the registry key, while the full URL, query
						// included, becomes the rule's url: "/app/list.do?method=show&id=1" gives
						// key "/app/list.do" with parameters method=show and id=1.
						String[] urlArray = url.split("\\?");
						uri= urlArray[0];
						limit = new RentedexRateLimiter.RateLimit(url, defaultWeight);
						
						if (urlArray.length > 1) {
							String paramStr = urlArray[1];
							for (String param : paramStr.split("&")) {
								String[] paramPair = param.split("=");
								// A pair without exactly one '=', such as "flag" or "a=b=c", is
								// logged and skipped.
								if (paramPair.length == 2) {
									limit.addParameter(paramPair[0], paramPair[1]);
								} else {
									logger.error("限流配置不正确，请检查 reteLimit.requestUrl (" + url + ")");
								}
							}
						}
					}

					// Entries without a requestUrl element are ignored.
					if (limit == null) {
						continue;
					}
					
					String requestType = "page";
					element = child.element("requestType");
					if (element != null) {
						requestType = element.getStringValue();
					}
					limit.setRequestType(requestType);
					
					// With no requestType element the type is "page"; only "rest" rules take a
					// code, all others take a toUrl.
					if ("rest".equals(requestType)) {
						element = child.element("code");
						if (element != null) {
							limit.setCode(element.getStringValue());
						}
					} else {
						element = child.element("toUrl");
						if (element != null) {
							limit.setToUrl(element .getStringValue());
						}
					}
					
					element = child.element("hint");
					if (element != null) {
						limit.setHint(element.getStringValue());
					}

					element = child.element("weight");
					if (element != null) {
						try {
							limit.setWeight(Integer.parseInt(element.getStringValue()));
						} catch (Exception e) {
							logger.warn("rate_limit.xml rateLimit.weight must be int type", e);
						}
					}

					element = child.element("valid");
					if (element != null) {
						try {
							// parseBoolean never throws; any text other than "true" in any case
							// gives false, and such rules are dropped by addRateLimit, as are
							// rules with no valid element.
							limit.setValid(Boolean.parseBoolean(element.getStringValue()));
						} catch (Exception e) {
							logger.warn("rate_limit.xml rateLimit.weight must be int type", e);
						}
					}

					// Each rule gets the waitMilliSecond value in force when it is read.
					limit.setTimeout(timeoutMilliSecond);
					RentedexRateLimiter.addRateLimit(uri, limit);
				}
			}
		} catch (Exception e) {
			logger.error("Error parsing XML file:" + rateLimitXMLFile.getAbsolutePath(), e);
		}
		
		initialized.set(true);
	}
	
	private static final String DEFAULT_PERMITS = "permitsPreSecond";
	private static final String DEFAULT_WEIGHT = "defaultWeight";
	private static final String DEFAULT_TIMEOUT = "waitMilliSecond";
}
