/*
 * Keeps the live performance switch values in a named cache map and loads the settings page data
 * from two XML files under the configuration home. initialize builds the cache and reads the
 * category definitions and plans. It then fills the cache from plan2 overlaid with the stored
 * config item, or, when no item exists, from plan2 plus legacy system properties and message
 * deletion settings, which it saves as a new custom item. saveConfig replaces both the cache
 * contents and the stored JSON with what the page submits. Both XML readers log and swallow
 * errors.
 */
package com.rentedex.ctp.common.config.manager;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.config.po.MessageDelset;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.DirectoryScanner;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class PerformanceConfigManagerImpl extends AbstractSystemInitializer implements PerformanceConfigManager {
    private static final Log log = LogFactory.getLog(PerformanceConfigManagerImpl.class);
    /**
     * Only assigned in initialize, so initialize must run before getPerformanceSwitch, getConfig
     * or saveConfig.
     */
    private CacheMap<String, String> performanceSwitch;
    /**
     * Holds the last category list that parsed in full; it starts empty and is replaced only after
     * a complete parse of the category file.
     */
    private List<Map<String, Object>> allPerformanceList = new ArrayList();
    private static final String SWITCH = "performance_switch";
    private MessageDelsetManager messageDelsetManager;
    private ConfigManager configManager;

    public void setMessageDelsetManager(MessageDelsetManager messageDelsetManager) {
        this.messageDelsetManager = messageDelsetManager;
    }

    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public Map<String, String> getPerformanceSwitch() {
        return this.performanceSwitch.toMap();
    }

    @Override
    public String getConfig(String key) {
        return this.performanceSwitch.get(key);
    }

    public void initialize() {
        log.info("PerformanceConfig......start");
        CacheAccessable c = CacheFactory.getInstance(PerformanceConfigManagerImpl.class);
        this.performanceSwitch = c.createMap("performanceSwitch");
        // Called for its side effect of filling allPerformanceList; the returned list is not used
        // here.
        getAllPerformanceList();

        List<Map<String, String>> planList = getPlanList();
        // Indexes plans by their id attribute; a later plan with the same id replaces an earlier
        // one.
        Map<String, Map<String, String>> planMap = new HashMap();
        for (Map<String, String> plan : planList) {
            planMap.put(plan.get("id"), plan);
        }
        String configPlan = "diy";
        boolean upgrade = false;
        ConfigItem configItem = this.configManager.getConfigItem("performance_switch", "performance_switch");
        Map<String, String> config = new HashMap();
        if (configItem != null) {
            String configValue = configItem.getConfigValue();
            String extConfigValue = configItem.getExtConfigValue();
            configPlan = configValue;
            config = (Map) JSONUtil.parseJSONString(extConfigValue);

            // Plan2 values go in first, so stored keys overwrite them and any key missing from the
            // stored JSON falls back to plan2's value. Each plan map also carries its own id and
            // name, so the cache picks these up too unless the stored JSON has them.
            this.performanceSwitch.putAll(planMap.get("plan2"));
            this.performanceSwitch.putAll(config);
        } else {
            configPlan = "plan2";
            // The plan2 defaults seeded here include "id" set to plan2, which the block below
            // overwrites with diy.
            this.performanceSwitch.putAll(planMap.get("plan2"));
            upgrade = true;
        }
        // No stored configuration yet: seed from legacy settings and persist as a custom plan
        if (upgrade) {
            // Row and column limits come from system properties, defaulting to 2000 and 600 when
            // unset.
            int reportMaxRows = SystemProperties.getInstance().getIntegerProperty("report.result.maximum", 2000).intValue();

            int reportMaxColumns = SystemProperties.getInstance().getIntegerProperty("report.result.maxcolumn", 600).intValue();

            MessageDelset messageDelset = this.messageDelsetManager.getMessageDelset();
            Long messageCount = Long.valueOf(200L);
            Long messageDay = Long.valueOf(30L);
            // Stored message settings are used only inside the accepted ranges: a count of 1 to
            // 1000 and a day span of 1 to 90. For example, a stored count of 1500 or 0 leaves the
            // default 200, while 500 is kept.
            if (messageDelset != null) {
                if ((messageDelset.getMessageCount() > 0L) && (messageDelset.getMessageCount() <= 1000L)) {
                    messageCount = Long.valueOf(messageDelset.getMessageCount());
                }
                if ((messageDelset.getMessageDay() > 0L) && (messageDelset.getMessageDay() <= 90L)) {
                    messageDay = Long.valueOf(messageDelset.getMessageDay());
                }
            }
            this.performanceSwitch.put("report.result.maximum", Integer.toString(reportMaxRows));
            this.performanceSwitch.put("report.result.maxcolumn", Integer.toString(reportMaxColumns));
            this.performanceSwitch.put("message.count", messageCount.toString());
            this.performanceSwitch.put("message.day", messageDay.toString());

            configPlan = "diy";
            this.performanceSwitch.put("id", configPlan);

            ConfigItem ci = new ConfigItem();
            ci.setIdIfNew();
            ci.setConfigCategory("performance_switch");
            ci.setConfigItem("performance_switch");
            ci.setConfigValue(configPlan);
            // The stored JSON is the full cache content: the plan2 defaults, the four legacy
            // values and id diy. On the next start the item exists, so initialize takes the other
            // branch and overlays this JSON on plan2.
            ci.setExtConfigValue(JSONUtil.toJSONString(this.performanceSwitch.toMap()));
            ci.setCreateDate(new Timestamp(new Date().getTime()));
            ci.setOrgAccountId(Long.valueOf(1L));
            this.configManager.addConfigItem(ci);
        }
        log.info("PerformanceConfig......end");
    }

    @AjaxAccess
    public String saveConfig(Map<String, String> params) {
        // Nothing changes when no stored item exists, yet the method still returns success.
        ConfigItem configItem = this.configManager.getConfigItem("performance_switch", "performance_switch");
        if (configItem != null) {
            configItem.setExtConfigValue(JSONUtil.toJSONString(params));
            // Clearing before putAll makes the cache hold exactly the submitted map, so keys the
            // page does not send are dropped rather than kept. The plan id in the item's config
            // value is left as it was.
            this.performanceSwitch.clear();
            this.performanceSwitch.putAll(params);
            this.configManager.updateConfigItem(configItem);
        }
        return "success";
    }

    @Override
    public List<Map<String, Object>> getAllPerformanceList() {
        // The scanner matches only one fixed path, so files holds zero or one entry; with zero,
        // the previous list is returned unchanged.
        String cfgHome = AppContext.getCfgHome().getAbsolutePath();
        org.apache.tools.ant.DirectoryScanner ds = new org.apache.tools.ant.DirectoryScanner();
        ds.setBasedir(cfgHome);
        String[] includes = {"config/performance_config.xml"};
        ds.setIncludes(includes);

        ds.scan();
        String[] files = ds.getIncludedFiles();

        List<Map<String, Object>> allCategories = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            try {
                SAXReader reader = new SAXReader();
                // External entities and external DTD loading are turned off before the file is
                // read.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document doc = reader.read(new File(cfgHome + "/" + files[i]));
                Element root = doc.getRootElement();

                List<Element> categories = root.elements("categories");
                for (Element categoryGroup : categories) {
                    Map<String, Object> categoriesDetail = new HashMap();
                    categoriesDetail.put("name", categoryGroup.attributeValue("name"));
                    List<Element> categoryList = categoryGroup.elements("category");
                    List<Map<String, Object>> categoryMapList = new ArrayList();
                    for (Element category : categoryList) {
                        Map<String, Object> categoryMap = parseCategory(category);
                        categoryMapList.add(categoryMap);
                    }
                    categoriesDetail.put("categories", categoryMapList);
                    allCategories.add(categoriesDetail);
                }
                // Assigned only after every categories element has parsed, so a failure part-way
                // leaves the earlier list in place.
                this.allPerformanceList = allCategories;
            } catch (Exception e) {
                // Errors are logged with an empty message and not rethrown.
                log.error("", e);
            }
        }
        return this.allPerformanceList;
    }

    /**
     * Parses the plan file again on each call and returns a new list. The list is empty when the
     * file is absent, and it holds only the plans added before a failure if parsing stops
     * part-way.
     */
    @Override
    public List<Map<String, String>> getPlanList() {
        String cfgHome = AppContext.getCfgHome().getAbsolutePath();

        List<Map<String, String>> result = new ArrayList();

        org.apache.tools.ant.DirectoryScanner ds = new org.apache.tools.ant.DirectoryScanner();
        ds.setBasedir(cfgHome);
        String[] includes = {"config/performance_plan.xml"};
        ds.setIncludes(includes);

        ds.scan();
        String[] files = ds.getIncludedFiles();
        for (int i = 0; i < files.length; i++) {
            try {
                SAXReader reader = new SAXReader();
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document doc = reader.read(new File(cfgHome + "/" + files[i]));
                Element root = doc.getRootElement();

                List<Element> plans = root.elements("plan");
                for (Element plan : plans) {
                    Map<String, String> planMap = new HashMap();
                    planMap.put("id", plan.attributeValue("id"));
                    planMap.put("name", plan.attributeValue("name"));
                    List<Element> configs = plan.elements("config");
                    for (Element config : configs) {
                        // Each config becomes a flat entry keyed by its id. For example, <config
                        // id="message.count" val="200"/> inside plan2 yields {id=plan2, name=...,
                        // message.count=200}. A config whose id is "id" or "name" would overwrite
                        // those entries.
                        planMap.put(config.attributeValue("id"), config.attributeValue("val"));
                    }
                    result.add(planMap);
                }
            } catch (Exception e) {
                log.error("", e);
            }
        }
        return result;
    }

    /**
     * Copies the six attributes into a map, with null for any that are absent. It adds an options
     * list of name and val maps only when an options child exists, so a category without options
     * has no "options" key at all.
     */
    private Map<String, Object> parseCategory(Element category) {
        Map<String, Object> categoryMap = new HashMap();
        String id = category.attributeValue("id");
        String name = category.attributeValue("name");
        String desc = category.attributeValue("desc");
        String type = category.attributeValue("type");
        String defVal = category.attributeValue("defVal");
        String validate = category.attributeValue("validate");
        categoryMap.put("id", id);
        categoryMap.put("name", name);
        categoryMap.put("desc", desc);
        categoryMap.put("type", type);
        categoryMap.put("defVal", defVal);
        categoryMap.put("validate", validate);

        Element options = category.element("options");
        if (options != null) {
            List<Element> optionGroup = options.elements("option");
            List<Map<String, String>> optionMapList = new ArrayList();
            for (Element option : optionGroup) {
                String oName = option.attributeValue("name");
                String oVal = option.attributeValue("val");
                Map<String, String> optionMap = new HashMap();
                optionMap.put("name", oName);
                optionMap.put("val", oVal);
                optionMapList.add(optionMap);
            }
            categoryMap.put("options", optionMapList);
        }
        return categoryMap;
    }
}
