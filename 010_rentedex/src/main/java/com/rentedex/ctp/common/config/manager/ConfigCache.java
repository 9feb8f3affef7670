/*
 * Holds an in-memory copy of the ConfigItem rows plus three lookup indexes over them.
 * reloadAllData rebuilds everything from the database, and updateChange patches only the entities
 * named in a batch of change actions. Both paths feed rows through mergeChange, which writes
 * configMap and the indexes together. The indexes store ids rather than items, so every indexed
 * read resolves the id through configMap. mergeLocalData overlays pending change actions on a
 * lookup's result, and the viewer methods expose the same four maps by name for inspection.
 */
package com.rentedex.ctp.common.config.manager;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.config.dao.ConfigDAO;
import com.rentedex.ctp.common.config.dao.ConfigDAOImpl;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.component.cache.CanalMap;
import com.rentedex.ctp.component.cache.CanalMapViewer;
import com.rentedex.ctp.component.cache.EntityCanalMap;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class ConfigCache implements EntityCanalMap<ConfigItem>, CanalMapViewer {

    private static final Log logger = CtpLogFactory.getLog(ConfigCache.class);

    /**
     * Key format for categoryAndItem2Config: category, item and account id joined by underscores.
     * For example, "system_switch", "sms" and 1 give "system_switch_sms_1", and a null account id
     * formats as "null".
     */
    private static final String CIA_TPL = "%s_%s_%d";

    /**
     * Key format for category2Config: "mail" with account 5 gives "mail_5".
     */
    private static final String CA_TPL = "%s_%d";

    private static final String SWITCH_TPL = "%s@@%s";


    /**
     * 配置信息
     * id -> ConfigItem
     */
    private final ConcurrentHashMap<Long, ConfigItem> configMap = new ConcurrentHashMap<>();

    /**
     * configCategory_configItem_orgAccountId -> id
     */
    private final ConcurrentHashMap<String, Long> categoryAndItem2Config = new ConcurrentHashMap<>();

    /**
     * configCategory_orgAccountId -> set id
     */
    private final ConcurrentHashMap<String, Set<Long>> category2Config = new ConcurrentHashMap<>();

    /**
     * 开关配置表
     * system_switch@@configItem -> id
     */
    private final ConcurrentHashMap<String, Long> switch2Config = new ConcurrentHashMap<>();

    /**
     * Fallback switch values keyed by bare switch name, with no category prefix. getSwitch,
     * defaultSwitchValue and defaultSwitchNames all read this map, so it has to be set before any
     * of them is called.
     */
    private Map<String, String> defaultSwitch;


    public void setDefaultSwitch(Map<String, String> defaultSwitch) {
        this.defaultSwitch = defaultSwitch;
    }


    /**
     * Each use casts this to ConfigDAOImpl to call get(id), so the injected bean must be that
     * class.
     */
    @Inject
    private ConfigDAO configDAO;


    @Override
    public CanalMap.Define getCacheDefine() {
        CanalMap.Define define = new CanalMap.Define(ConfigCache.class.getSimpleName(), this.getClass().getSimpleName(), "系统配置缓存");
        define.setDescription("系统配置缓存");
        return define;
    }


    @Override
    public void reloadAllData() {
        long start = System.currentTimeMillis();
        logger.info("start load configItems");

        // All four maps are cleared first so that rows deleted from the database do not survive
        // the reload. Until mergeChange refills the maps, lookups in between find nothing.
        configMap.clear();
        categoryAndItem2Config.clear();
        category2Config.clear();
        switch2Config.clear();

        // Loads every ConfigItem row through an HQL query built from the entity's class name.
        List<ConfigItem> items = DBAgent.find("FROM " + ConfigItem.class.getName());
        mergeChange(items);
        logger.info("end load configItems, times : " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Writes each item into configMap and the indexes. A later item with the same composite key
     * overwrites the earlier id, while category2Config accumulates ids in a set. Null or empty
     * input does nothing.
     */
    private void mergeChange(List<ConfigItem> items) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        for (ConfigItem item : items) {
            // Outside suite deployment mode one specific item id is skipped entirely, so it lands
            // in no map; in suite mode no item is skipped here.
            if (SystemEnvironment.isSuitDeployMode()) {
            } else {
                // 非套件部署模式下跳过该配置项
                if (Objects.equals(4029228995486633895L, item.getId())) {
                    continue;
                }
            }
            configMap.put(item.getId(), item);

            String configItem = item.getConfigItem();
            String configCategory = item.getConfigCategory();
            Long orgAccountId = item.getOrgAccountId();

            String key = String.format(CIA_TPL, configCategory, configItem, orgAccountId);
            categoryAndItem2Config.put(key, item.getId());

            String key1 = String.format(CA_TPL, configCategory, orgAccountId);
            // computeIfAbsent creates a concurrent set the first time a category and account pair
            // is seen, so later merges add to that one shared set.
            category2Config.computeIfAbsent(key1, k -> ConcurrentHashMap.newKeySet()).add(item.getId());

            //system_switch 这个类型，内容也都不能是空的.
            if (Objects.equals("system_switch", configCategory)) {
                String switchName = String.format(SWITCH_TPL, configCategory, configItem);
                // A switch with a blank item name or a null value is logged and left out of
                // switch2Config only. By this point it is already in configMap and the other two
                // indexes, so it stays findable by id and by category.
                if (StringUtils.isBlank(configItem) || item.getConfigValue() == null) {
                    logger.warn("ignore system_switch config [" + switchName + "]");
                    continue;
                }
                switch2Config.put(switchName, item.getId());
            }
        }
    }

    @Override
    public void updateChange(List<ActionHolder<ConfigItem>> updateEntry) {
        Set<Long> changeIds = new HashSet<>();

        for (ActionHolder<ConfigItem> actionHolder : updateEntry) {
            ConfigItem item = actionHolder.getObj();
            changeIds.add(item.getId());

            String configItem = item.getConfigItem();
            String configCategory = item.getConfigCategory();
            Long orgAccountId = item.getOrgAccountId();

            String key = String.format(CIA_TPL, configCategory, configItem, orgAccountId);
            // The key is removed only while it still points at this item's id, so another item
            // that now owns the same category, item and account key keeps its entry.
            if (Objects.equals(item.getId(), categoryAndItem2Config.get(key))) {
                categoryAndItem2Config.remove(key);
            }

            String key1 = String.format(CA_TPL, configCategory, orgAccountId);
            // Only the id is removed; a set left empty stays in category2Config.
            Set<Long> sets = category2Config.get(key1);
            if(sets != null) {
                sets.remove(item.getId());
            }

            //system_switch 这个类型，内容也都不能是空的.
            if (Objects.equals("system_switch", configCategory)) {
                String switchName = String.format(SWITCH_TPL, configCategory, configItem);
                // This mirrors mergeChange: invalid switch rows were never put in switch2Config,
                // so there is nothing to remove.
                if (StringUtils.isBlank(configItem) || item.getConfigValue() == null) {
                    logger.warn("ignore system_switch config [" + switchName + "]");
                } else {
                    Long itemId = switch2Config.get(switchName);
                    // If the switch name maps to a different id, that entry belongs to another row
                    // with the same switch name, so it is kept and only logged.
                    if (Objects.equals(itemId, item.getId())) {
                        switch2Config.remove(switchName);
                    } else {
                        logger.warn("same name system_switch [" + switchName + "] updateId : " + item.getId() + ", oldId : " + itemId);
                    }
                }
            }

            // 同时清理旧对象对应的索引
            if (actionHolder.getOldObj() != null) {
                // The old state matters when the category, item or account has changed. Its keys
                // then differ from the new ones, and without this step they would keep pointing at
                // the id.
                ConfigItem item1 = actionHolder.getOldObj();

                String configItem1 = item1.getConfigItem();
                String configCategory1 = item1.getConfigCategory();
                Long orgAccountId1 = item1.getOrgAccountId();

                String key2 = String.format(CIA_TPL, configCategory1, configItem1, orgAccountId1);
                if (Objects.equals(item1.getId(), categoryAndItem2Config.get(key2))) {
                    categoryAndItem2Config.remove(key2);
                }

                String key3 = String.format(CA_TPL, configCategory1, orgAccountId1);
                Set<Long> sets1 = category2Config.get(key3);
                if(sets1 != null) {
                    sets1.remove(item1.getId());
                }

                //system_switch 这个类型，内容也都不能是空的.
                if (Objects.equals("system_switch", configCategory1)) {
                    String switchName = String.format(SWITCH_TPL, configCategory1, configItem1);
                    if (StringUtils.isBlank(configItem1) || item1.getConfigValue() == null) {
                        logger.warn("ignore system_switch config [" + switchName + "]");
                        // continue only skips the rest of this action; the switch check is the
                        // last step of the loop body, so nothing else is bypassed.
                        continue;
                    }
                    Long itemId = switch2Config.get(switchName);
                    //同样尝试去老的数据.
                    if (Objects.equals(itemId, item1.getId())) {
                        switch2Config.remove(switchName);
                    } else {
                        logger.warn("same name system_switch [" + switchName + "] updateId : " + item1.getId() + ", oldId : " + itemId);
                    }
                }
            }
        }

        List<ConfigItem> items = new ArrayList<>(changeIds.size());
        for (Long changeId : changeIds) {
            // A null read means the row is gone, so the item leaves configMap; its index entries
            // that still pointed at it were already cleared above.
            ConfigItem configItem = ((ConfigDAOImpl) configDAO).get(changeId);
            if (configItem == null) {
                configMap.remove(changeId);
                continue;
            }
            items.add(configItem);
        }

        // 变更
        mergeChange(items);
    }

    @Override
    public Object mergeLocalData(Object result, List<ActionHolder<ConfigItem>> updateEntry, String methodName, Object[] args) {
        switch (methodName) {
            case "getById":
                for (ActionHolder<ConfigItem> actionHolder : updateEntry) {
                    ConfigItem configItem = actionHolder.getObj();
                    if (!Objects.equals(configItem.getId(), args[0])) {
                        continue;
                    }
                    ActionType actionType = actionHolder.getActionType();
                    if (actionType.equals(ActionType.Remove)) {
                        result = null;
                    } else {
                        result = configItem;
                    }
                }
                break;
            case "getSwitch":
                for (ActionHolder<ConfigItem> actionHolder : updateEntry) {
                    ConfigItem configItem = actionHolder.getObj();
                    if (Objects.equals(configItem.getConfigCategory(), "system_switch") &&
                            Objects.equals(args[0], configItem.getConfigItem())) {
                        ActionType actionType = actionHolder.getActionType();
                        if (actionType.equals(ActionType.Remove)) {
                            result = null;
                        } else {
                            result = configItem.getConfigValue();
                        }
                    }
                }
                break;
            case "findByCategoryAndAccountId":
                // The incoming list is changed in place and returned, so it has to be mutable.
                List<ConfigItem> list = (List<ConfigItem>) result;
                String akey = String.format(CA_TPL, args[0], args[1]);
                for (ActionHolder<ConfigItem> actionHolder : updateEntry) {
                    ConfigItem configItem = actionHolder.getObj();
                    ActionType actionType = actionHolder.getActionType();
                    if (Objects.equals(String.format(CA_TPL, configItem.getConfigCategory(), configItem.getOrgAccountId()), akey)) {
                        if (actionType.equals(ActionType.Remove)) {
                            list.remove(configItem);
                        } else {
                            // An add or update first drops any entry with the same id, so the item
                            // appears once, in its new state.
                            list.removeIf(i -> i != null && Objects.equals(i.getId(), configItem.getId()));
                            list.add(configItem);
                        }
                    } else if (actionType.equals(ActionType.Update)) {
                        ConfigItem oldConfigItem = actionHolder.getOldObj();
                        if (oldConfigItem != null) {
                            String key = String.format(CA_TPL, oldConfigItem.getConfigCategory(), oldConfigItem.getOrgAccountId());
                            if (Objects.equals(key, akey)) {
                                list.remove(oldConfigItem);
                            }
                        }
                    }
                }
                break;
            case "findByCategoryAndItemAndAccountId":
                String ckey = String.format(CIA_TPL, args[0], args[1], args[2]);
                for (ActionHolder<ConfigItem> actionHolder : updateEntry) {
                    ConfigItem configItem = actionHolder.getObj();
                    ActionType actionType = actionHolder.getActionType();
                    if (Objects.equals(String.format(CIA_TPL, configItem.getConfigCategory(), configItem.getConfigItem(), configItem.getOrgAccountId()), ckey)) {
                        if (actionType.equals(ActionType.Remove)) {
                            result = null;
                        } else {
                            result = configItem;
                        }
                    } else if (actionType.equals(ActionType.Update)) {
                        ConfigItem oldConfigItem = actionHolder.getOldObj();
                        if (oldConfigItem != null) {
                            String key = String.format(CIA_TPL, oldConfigItem.getConfigCategory(), oldConfigItem.getConfigItem(), oldConfigItem.getOrgAccountId());
                            if (Objects.equals(key, ckey)) {
                                result = null;
                            }
                        }
                    }
                }
                break;
        }
        return result;
    }

    public ConfigItem getById(Long id) {
        if (id == null) {
            return null;
        }
        return configMap.get(id);
    }

    /**
     * Resolves a switch by its bare name. When no row is indexed for it, the value comes from
     * defaultSwitch. When an id is indexed but its item is missing from configMap, the result is
     * null instead of the default.
     */
    public String getSwitch(String switchName) {
        if (StringUtils.isBlank(switchName)) {
            return null;
        }
        String cacheSwitchName = String.format(SWITCH_TPL, "system_switch", switchName);
        Long id = switch2Config.get(cacheSwitchName);
        if (id == null) {
            return defaultSwitch.get(switchName);
        }

        ConfigItem configItem = configMap.get(id);
        if (configItem == null) {
            return null;
        }

        return configItem.getConfigValue();
    }


    /**
     * Reads only the fallback map and ignores any stored switch row.
     */
    public String defaultSwitchValue(String switchName) {
        if (StringUtils.isBlank(switchName)) {
            return null;
        }
        return defaultSwitch.get(switchName);
    }

    public Set<String> defaultSwitchNames() {
        // Returns the key-set view of defaultSwitch itself.
        return defaultSwitch.keySet();
    }

    /**
     * Maps the ids indexed under the category and account through configMap. The order of the list
     * is undefined, and an id with no item in configMap yields a null element. A pair not seen
     * before creates and stores an empty set, so the result is an empty list.
     */
    public List<ConfigItem> findByCategoryAndAccountId(String configCategory, Long accountId) {
        String key = String.format(CA_TPL, configCategory, accountId);
        Set<Long> sets = category2Config.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
        if (sets == null) {
            return new ArrayList<>();
        }
        return sets.stream().map(configMap::get).collect(Collectors.toList());
    }

    public ConfigItem findByCategoryAndItemAndAccountId(String configCategory, String configItem, Long accountId) {
        String key = String.format(CIA_TPL, configCategory, configItem, accountId);
        Long id = categoryAndItem2Config.get(key);
        if (id == null) {
            return null;
        }
        return configMap.get(id);
    }

    @Override
    public List<CacheCategory> findCategorys() {
        List<CacheCategory> cacheCategories = new ArrayList<>();

        CacheCategory cacheCategory = new CacheCategory();
        cacheCategories.add(cacheCategory);
        cacheCategory.setCategoryKey("configMap");
        cacheCategory.setName("关系对象缓存");

        CacheCategory cacheCategory1 = new CacheCategory();
        cacheCategories.add(cacheCategory1);
        cacheCategory1.setCategoryKey("categoryAndItem2Config");
        cacheCategory1.setName("configCategory_configItem_orgAccountId");

        CacheCategory cacheCategory2 = new CacheCategory();
        cacheCategories.add(cacheCategory2);
        cacheCategory2.setCategoryKey("category2Config");
        cacheCategory2.setName("configCategory_orgAccountId");

        CacheCategory cacheCategory3 = new CacheCategory();
        cacheCategories.add(cacheCategory3);
        cacheCategory3.setCategoryKey("switch2Config");
        cacheCategory3.setName("开关配置:category@@item");

        return cacheCategories;
    }

    @Override
    public List<CacheSimpleData> findCacheData(Map<String, Object> params) {
        String categoryKey = MapUtils.getString(params, "categoryKey");

        Collection<?> ids = null;
        switch (categoryKey) {
            case "configMap":
                ids = configMap.keySet();
                break;
            case "categoryAndItem2Config":
                ids = categoryAndItem2Config.keySet();
                break;
            case "category2Config":
                ids = category2Config.keySet();
                break;
            case "switch2Config":
                ids = switch2Config.keySet();
                break;
        }

        if (ids == null) {
            return Collections.emptyList();
        }

        List<CacheSimpleData> datas = new ArrayList<>();
        for (Object o : ids) {
            datas.add(new CacheSimpleData(o.toString()));
        }

        return datas;
    }

    @Override
    public CacheDetail getCacheDetail(String cacheName, String categoryKey, String cacheKey) {
        Object object = null;
        CacheDetail cacheDetail = new CacheDetail();

        switch (categoryKey) {
            case "configMap":
                Long id = Long.parseLong(cacheKey);
                object = configMap.get(id);

                ConfigItem configItem = ((ConfigDAOImpl) configDAO).get(id);
                if (configItem != null) {
                    cacheDetail.setDbJson(JSONUtil.toJSONString4Ajax(configItem));
                } else {
                    cacheDetail.setDbJson("数据不存在！");
                }
                cacheDetail.setPropertiesComp(true);
                break;
            case "categoryAndItem2Config":
                object = categoryAndItem2Config.get(cacheKey);
                break;
            case "category2Config":
                object = category2Config.get(cacheKey);
                break;
            case "switch2Config":
                object = switch2Config.get(cacheKey);
                break;
        }

        cacheDetail.setCacheJson(JSONUtil.toJSONString4Ajax(object));

        cacheDetail.setCacheKey(cacheKey);
        cacheDetail.setCategoryKey(categoryKey);

        return cacheDetail;
    }
}
