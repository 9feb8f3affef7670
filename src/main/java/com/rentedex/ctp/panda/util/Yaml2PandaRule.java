/*
 * Loads masking rules from the classpath file pandaRule.yml into a list of PandaRuleModel, each
 * holding URL rule models and regex/replacement pairs. The same load rebuilds PandaSubject's
 * observer list. The list is built when the class initialises and, if the property
 * ctp.ctp2panda.timeout is a positive number of seconds, rebuilt on that period by a background
 * thread. A reload builds a new list and swaps the reference rather than editing the old list.
 */
package com.rentedex.ctp.panda.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.panda.model.AbstractRuleModel;
import com.rentedex.ctp.panda.model.AjaxRuleModel;
import com.rentedex.ctp.panda.model.MvcRuleModel;
import com.rentedex.ctp.panda.model.PandaRuleModel;
import com.rentedex.ctp.panda.model.RestRuleModel;
import com.rentedex.ctp.panda.model.URLTypeEnum;
import com.rentedex.ctp.panda.observer.PandaObserver;
import com.rentedex.ctp.panda.observer.PandaSubject;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;
import org.springframework.util.ObjectUtils;

public class Yaml2PandaRule {
	private static final Log LOGGER = CtpLogFactory.getLog(Yaml2PandaRule.class);

	/**
	 * Volatile so request threads see each list the scheduled reload assigns. This initializer
	 * runs before the static block below, so the first load comes before scheduling.
	 */
	public static volatile List<PandaRuleModel> pandaRuleModels = yaml2PandaRule();

	public static final String YAML_REQUEST_METHOD_PREFIX = "(";

	public static final String YAML_REQUEST_METHOD_SUFFIX = ")";

	static {
		loadYamlBySchedule();
	}

	public static List<PandaRuleModel> yaml2PandaRule() {
		LOGGER.info("加载yaml中配置规则列表");
		List<PandaRuleModel> pandaRuleModels = new LinkedList<>();
		URL resource = Yaml2PandaRule.class.getClassLoader().getResource("pandaRule.yml");
		if (ObjectUtils.isEmpty(resource)) {
			LOGGER.error("pandaRule.yml未找到");
			return pandaRuleModels;
		}
		String yamlPath = resource.getFile();
		Map<String, Object> yamlObjectMap = YamlUtils.yaml2Map(yamlPath);
		if (ObjectUtils.isEmpty(yamlObjectMap)) {
			LOGGER.error("pandaRule.yaml转为map失败");
			return pandaRuleModels;
		}
		// Expects a top-level "ctp" with "ruleGroups" and optional "observers". Each group carries
		// pandaRuleType, checkList.urlRuleList, pandaRule and pandaReplace.
		Map<String, Map<String, Object>> ctpMap = (Map<String, Map<String, Object>>) yamlObjectMap.get("ctp");
		List<Map<String, Object>> ruleGroups = (List<Map<String, Object>>) ctpMap.get("ruleGroups");
		//加载通知的观察者
		pandaObserversHandle(ctpMap);
		if (ObjectUtils.isEmpty(ruleGroups)) {
			LOGGER.error("pandaRule.yaml中ruleGroups为空");
			return pandaRuleModels;
		}
		//遍历ruleGroups组
		for (Map<String, Object> map : ruleGroups) {
			String pandaRuleType = (String) map.get("pandaRuleType");
			Map<String, Object> checkList = (Map<String, Object>) map.get("checkList");
			List<String> urlRuleList = (List<String>) checkList.get("urlRuleList");
			List<String> pandaRule = (List<String>) map.get("pandaRule");
			List<String> pandaReplace = (List<String>) map.get("pandaReplace");
			//配置为none时跳过
			if ("none".equals(pandaRuleType)) {
				continue;
			}
			PandaRuleModel pandaRuleModel = new PandaRuleModel();
			pandaRuleModel.setRuleType(pandaRuleType);
			List<AbstractRuleModel> ruleModes = new LinkedList<>();
			// URL rules whose type cannot be determined are dropped, and the group is still added
			// even if none of its rules remain.
			for (String urlRule : urlRuleList) {
				URLTypeEnum urlType = getUrlTypeByUrlStr(urlRule);
				if (URLTypeEnum.AJAX.equals(urlType)) {
					ruleModes.add(AjaxRuleModel.getRuleModelByUrl(urlRule));
				} else if (URLTypeEnum.MVC.equals(urlType)) {
					ruleModes.add(MvcRuleModel.getRuleModelByUrl(urlRule));
				} else if (URLTypeEnum.REST.equals(urlType)) {
					ruleModes.add(RestRuleModel.getRuleModelByUrl(urlRule));
				}
			}
			pandaRuleModel.setCheckList(ruleModes);
			//获取脱敏的正则规则列表
			pandaRuleModel.setRuleAndReplaceList(getRuleAndReplaceList(pandaRule, pandaReplace));
			pandaRuleModels.add(pandaRuleModel);
		}
		return pandaRuleModels;
	}

	/**
	 * Clears all registered observers, then resolves each configured name as an application bean.
	 * Names that resolve to nothing or throw are logged and skipped, so one bad name does not
	 * block the others.
	 */
	private static void pandaObserversHandle(Map<String, Map<String, Object>> ctpMap) {
		//清空观察者列表
		PandaSubject.clearPandaObservers();
		if (!ObjectUtils.isEmpty(ctpMap.get("observers"))) {
			List<String> observers = (List<String>) ctpMap.get("observers");
			for (String observer : observers) {
				try {
					PandaObserver observerBean = (PandaObserver) AppContext.getBean(observer);
					if (!ObjectUtils.isEmpty(observerBean)) {
						PandaSubject.addPandaObserver(observerBean);
					} else {
						LOGGER.error("【" + observer + "】bean对象未找到");
					}
				} catch (Exception e) {
					LOGGER.error("【" + observer + "】bean获取失败:"+e);
				}
			}
		}
	}

	//通过url获取对应的模型类型
	public static URLTypeEnum getUrlTypeByUrlStr(String urlStr) {
		// A leading "(METHOD)" is removed before matching, and the test order matters.
		// "(POST)/rest/a" gives REST, "/x/ajax.do" gives AJAX, "/x/list.do" gives MVC,
		// "/rest/x.do" gives REST, and anything else gives null.
		if (!ObjectUtils.isEmpty(getRequestMethodByUrl(urlStr))) {
			urlStr = getUrlStrNotContainsRequestMethod(urlStr);
		}
		if (urlStr.indexOf("ajax.do") != -1) {
			return URLTypeEnum.AJAX;
		} else if (urlStr.startsWith("/rest/")) {
			return URLTypeEnum.REST;
		} else if (urlStr.indexOf(".do") != -1) {
			return URLTypeEnum.MVC;
		} else {
			return null;
		}
	}

	/**
	 * 获取脱敏的正则规则列表
	 */
	public static List<Pair<String, String>> getRuleAndReplaceList(List<String> ruleList, List<String> replaceList) {
		List<Pair<String, String>> ruleAndReplaceList = new LinkedList<>();
		// Rules and replacements pair by position, so pandaRule[i] is replaced with
		// pandaReplace[i]. A count mismatch drops every pair for that group.
		if (ruleList.size() != replaceList.size()) {
			LOGGER.error("pandaReplace数量与pandaRule数量不一致！");
			return ruleAndReplaceList;
		}
		for (int i = 0; i < ruleList.size(); i++) {
			ruleAndReplaceList.add(Pair.of(ruleList.get(i), replaceList.get(i)));
		}
		return ruleAndReplaceList;
	}

	//获取url开始位置的请求方法
	public static String getRequestMethodByUrl(String urlStr) {
		// Returns the text between the first "(" and the first ")", e.g. "(GET)/a.do" gives "GET";
		// a URL not starting with "(" gives null.
		if (urlStr.startsWith(YAML_REQUEST_METHOD_PREFIX)) {
			return urlStr.substring(urlStr.indexOf("(") + 1, urlStr.indexOf(")"));
		}
		return null;
	}

	//获取删除请求方法后的url字符串
	public static String getUrlStrNotContainsRequestMethod(String urlStr) {
		// Keeps everything after the first ")"; with no ")" indexOf returns -1, so the whole
		// string comes back.
		return urlStr.substring(urlStr.indexOf(")") + 1);
	}

	/**
	 * 按配置的秒数定时重新加载yaml规则列表
	 */
	public static void loadYamlBySchedule() {
		String ctp2PandaTimeout = SystemProperties.getInstance().getProperty("ctp.ctp2panda.timeout");
		// The property holds seconds; an unset or empty value disables reloading.
		if (ObjectUtils.isEmpty(ctp2PandaTimeout)) {
			return;
		}
		//小于1时不定时刷新
		Integer timeout = Integer.valueOf(ctp2PandaTimeout);
		if (timeout < 1) {
			return;
		}
		//执行刷新策略
		Runnable runnable = () -> pandaRuleModels = yaml2PandaRule();
		ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
		// With "30", the first reload runs 30 seconds after scheduling and then every 30 seconds,
		// each run replacing pandaRuleModels and the observer list.
		service.scheduleAtFixedRate(runnable, timeout, timeout, TimeUnit.SECONDS);

	}
}
