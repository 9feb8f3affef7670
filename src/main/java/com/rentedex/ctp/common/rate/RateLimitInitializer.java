/*
 * Reads rate_limit.xml from the configuration home once and feeds its settings into
 * RentedexRateLimiter. Top-level elements set the permits per second, a default weight and a wait
 * time. Each rateLimit element becomes a RateLimit registered under the request path before its
 * query string. The shared limiter is created only when permitsPreSecond appears, so without it
 * isLimitValid stays false.
 */
package com.rentedex.ctp.common.rate;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.boot.PublicResourceInitializer;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 限流配置文件加载启动类
 *
 */

public class RateLimitInitializer extends AbstractSystemInitializer implements PublicResourceInitializer {

	private static Log logger = CtpLogFactory.getLog(RateLimitInitializer.class);

	/**
	 * Set after any parse attempt, even a failed one, so later calls do nothing; a missing file
	 * returns before this point, so the file is looked for again on the next call.
	 */
	private static AtomicBoolean initialized = new AtomicBoolean(false);

	private static final String DEFAULT_PERMITS = "permitsPreSecond";
	private static final String DEFAULT_WEIGHT = "defaultWeight";
	private static final String DEFAULT_TIMEOUT = "waitMilliSecond";

	@Override
	public void initialize() {
		if(initialized.get()) {
			return;
		}

		CtpLocalFile rateLimitXMLFile = new CtpLocalFile(AppContext.getCfgHome() + "/base/rate_limit.xml");
		// No file means nothing is configured.
		if (!rateLimitXMLFile.exists()) {
			return;
		}

		SAXReader builder = null;
		try {
			builder = new SAXReader();
			// 禁止加载外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = builder.read(rateLimitXMLFile);
			Element root = doc.getRootElement();
			List<Element> childrenList = root.elements();
			// Defaults for each rateLimit. They are read as the loop goes, so defaultWeight and
			// waitMilliSecond apply only to rateLimit elements that come after them in the file.
			int defaultWeight = 1;
			long timeoutMilliSecond = 200;
			for (Element child : childrenList) {
				if(DEFAULT_PERMITS.equals(child.getName())) {
					try {
						// initRateLimiter acts only on its first call, so a second
						// permitsPreSecond element has no effect.
						RentedexRateLimiter.initRateLimiter(Integer.parseInt(child.getStringValue()));
					}catch (Exception e) {
						logger.warn("rate_limit.xml permitsPreSecond must be int type", e);
						// An unparsable value passes 0, which initRateLimiter replaces with its
						// default of 1000 permits.
						RentedexRateLimiter.initRateLimiter(0);
					}
				}else if (DEFAULT_WEIGHT.equals(child.getName())) {
					try {
						defaultWeight = Integer.parseInt(child.getStringValue());
					}catch (Exception e) {
						logger.warn("rate_limit.xml defaultWeight must be int type", e);
					}
				}else if (DEFAULT_TIMEOUT.equals(child.getName())) {
					try {
						timeoutMilliSecond = Long.parseLong(child.getStringValue());
					}catch (Exception e) {
						logger.warn("rate_limit.xml waitMilliSecond must be long type", e);
					}
				}else if ("rateLimit".equals(child.getName())) {
					Element element = child.element("requestUrl");
					RentedexRateLimiter.RateLimit limit = null;
					String uri = null;
					if (element != null) {
						String url = element.getStringValue();
						// For example, "/rentedex/main.do?method=x" is grouped under
						// "/rentedex/main.do", keyed by the full url, with the parameter method=x.
						String[] urlArray = url.split("\\?");
						// uri, the part before '?', is the group key; the full url becomes the key
						// inside that group.
						uri = urlArray[0];
						limit = new RentedexRateLimiter.RateLimit(url, defaultWeight);
						if(urlArray.length > 1) {
							String paramStr = urlArray[1];
							for(String param : paramStr.split("&")) {
								String[] paramPair = param.split("=");
								// Only name=value pairs are kept; a piece like 'a' or 'a=b=c'
								// splits into something other than two parts and is logged and
								// skipped.
								if(paramPair.length == 2) {
									limit.addParameter(paramPair[0], paramPair[1]);
								}else {
									logger.error("限流配置不正确，请检查 reteLimit.requestUrl (" + url + ")");
								}
							}
						}
					}

					// A rateLimit without requestUrl is skipped.
					if (limit == null) {
						continue;
					}

					// requestType defaults to page; rest limits take a code, and every other type
					// takes a toUrl.
					String requestType = "page";
					element = child.element("requestType");
					if(element != null){
						requestType = element.getStringValue();
					}

					limit.setRequestType(requestType);

					if ("rest".equals(requestType)) {
						element = child.element("code");
						if (element != null) {
							limit.setCode(element.getStringValue());
						}
					} else {
						element = child.element("toUrl");
						if (element != null) {
							limit.setToUrl(element.getStringValue());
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
						}catch (Exception e) {
							logger.warn("rate_limit.xml rateLimit.weight must be int type", e);
						}
					}

					element = child.element("valid");
					if (element != null) {
						try {
							// Without a valid element the limit keeps valid false and addRateLimit
							// drops it; any text other than 'true', case ignored, also gives
							// false.
							limit.setValid(Boolean.parseBoolean(element.getStringValue()));
						}catch (Exception e) {
							logger.warn("rate_limit.xml rateLimit.weight must be int type", e);
						}
					}
					// The timeout always comes from the current default, since no per-limit
					// element is read for it.
					limit.setTimeout(timeoutMilliSecond);
					RentedexRateLimiter.addRateLimit(uri, limit);
				}
			}
		}catch (Exception e) {
			logger.error("Error parsing XML file:" + rateLimitXMLFile.getAbsolutePath(), e);
		}

		initialized.set(true);
	}
}
