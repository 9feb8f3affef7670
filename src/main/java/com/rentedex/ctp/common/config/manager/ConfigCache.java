/*
 * Holds ConfigItem rows in memory and keeps four concurrent indexes over them: by id, by
 * category_item_accountId key, by category_accountId to sets of ids, and, for the system_switch
 * category only, by category@@item. reloadAllData rebuilds every index from a full query.
 * updateChange drops the entries for both the new and old state of each changed row, then re-reads
 * each changed id through ConfigDAO and re-adds it. mergeLocalData patches a lookup result with
 * pending change entries. getSwitch falls back to the injected default-switch map when no stored
 * row matches.
 */
package com.rentedex.ctp.common.config.manager;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.config.dao.ConfigDAO;
import com.rentedex.ctp.common.config.dao.ConfigDAOImpl;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.component.cache.CanalMap;
import com.rentedex.ctp.component.cache.EntityCanalMap;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class ConfigCache implements EntityCanalMap<ConfigItem> {

    private static final Log               logger               = CtpLogFactory.getLog(ConfigCache.class);

    /**
     * For example, category "sys", item "mail" and account 12 give "sys_mail_12"; a null account
     * formats as "null".
     */
    private static final String            CIA_TPL              = "%s_%s_%d";//category_item_accountId
    private static final String            CA_TPL               = "%s_%d";//category_accountId

    private static final String            SWITCH_TPL               = "%s@@%s";//category@@item


    /**
     * Primary index; the other maps hold only ids and resolve them here, so an id found elsewhere
     * but missing here reads as null.
     */
    private final ConcurrentHashMap<Long, ConfigItem> configMap = new ConcurrentHashMap<>();

    /***
     * key: category_item_accountId, value: ConfigItem.getId
     */
    private final ConcurrentHashMap<String, Long> categoryAndItem2Config = new ConcurrentHashMap<>();
    /**
     * Each set is a concurrent set, created per key and changed in place.
     */
    private final ConcurrentHashMap<String, Set<Long>> category2Config = new ConcurrentHashMap<>();

    /**
     * system_switch缓存
     */
    private final ConcurrentHashMap<String, Long> switch2Config = new ConcurrentHashMap<>();

    /**
     * Used when no stored switch row exists; it must be set before getSwitch, defaultSwitchValue
     * or defaultSwitchNames is called, as none of them checks it for null.
     */
    private Map<String, String> defaultSwitch;

    public void setDefaultSwitch(Map<String, String> defaultSwitch) {
        this.defaultSwitch = defaultSwitch;
    }

    /**
     * updateChange casts this field to ConfigDAOImpl, so the injected bean must be that class.
     */
    @Inject
    private ConfigDAO configDAO;

    @Override
    public CanalMap.Define getCacheDefine() {
        CanalMap.Define define = new CanalMap.Define(ConfigCache.class.getSimpleName(),
                getClass().getSimpleName(), "系统配置缓存");
        define.setDescription("系统配置缓存");
        return define;
    }

    @Override
    public void reloadAllData() {
        long start = System.currentTimeMillis();
        logger.info("start load configItems");
        // The query runs before the maps are cleared, so readers see an empty cache only while
        // mergeChange runs.
        List<ConfigItem> items = DBAgent.find("FROM " + ConfigItem.class.getName());
        configMap.clear();
        categoryAndItem2Config.clear();
        category2Config.clear();
        switch2Config.clear();

        mergeChange(items);

        logger.info("end load configItems, times : " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Adds each item to every index. A later item with the same category_item_accountId key or
     * switch name replaces the earlier id, while the category set keeps both ids. A null or empty
     * list does nothing.
     */
    private void mergeChange(List<ConfigItem> items) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        for (ConfigItem item : items) {
            // A skipped item enters no index, so lookups by its id or keys return null.
            if (!SystemEnvironment.isSuitDeployMode() && Objects.equals(4029228995486633895L, item.getId())) {
                // 非套件部署模式下跳过该配置项
                continue;
            }

            configMap.put(item.getId(), item);
            String configItem = item.getConfigItem();
            String configCategory = item.getConfigCategory();
            Long orgAccountId = item.getOrgAccountId();
            String key = String.format(CIA_TPL, configCategory, configItem, orgAccountId);
            categoryAndItem2Config.put(key, item.getId());

            String key1 = String.format(CA_TPL, configCategory, orgAccountId);
            // Sets are created atomically per key and are concurrent, so parallel merges adding to
            // the same category never replace each other's set.
            Set<Long> sets = category2Config.computeIfAbsent(key1, k -> ConcurrentHashMap.newKeySet());
            sets.add(item.getId());

            if (Objects.equals("system_switch", configCategory)) {
                String switchName = String.format(SWITCH_TPL, configCategory, configItem);
                // Such a row stays in the other indexes but not in switch2Config, so getSwitch
                // returns the default value for its name.
                if (StringUtils.isBlank(configItem) || item.getConfigValue() == null) {
                    logger.warn("ignore system_switch config [" + switchName + "]");
                    continue;
                }
                switch2Config.put(switchName, item.getId());
            }
        }
    }

    /**
     * Works in two phases: remove every index entry for each change, then reload each distinct id
     * from the DAO and merge it again. An id the DAO no longer returns stays removed, which is how
     * deletes take effect. Keys are removed only while they still point at the same id, so a
     * different row that has taken the key keeps it.
     */
    @Override
    public void updateChange(List<EntityCanalMap.ActionHolder<ConfigItem>> updateEntry) {
        // Collecting ids into a set means a row changed several times in one batch is reloaded
        // once.
        Set<Long> changeIds = new HashSet<>();
        for (EntityCanalMap.ActionHolder<ConfigItem> actionHolder : updateEntry) {
            ConfigItem item = actionHolder.getObj();
            changeIds.add(item.getId());

            configMap.remove(item.getId());
            String configItem = item.getConfigItem();
            String configCategory = item.getConfigCategory();
            Long orgAccountId = item.getOrgAccountId();
            String key = String.format(CIA_TPL, configCategory, configItem, orgAccountId);
            if (Objects.equals(item.getId(), categoryAndItem2Config.get(key))) {
                categoryAndItem2Config.remove(key);
            }

            String key1 = String.format(CA_TPL, configCategory, orgAccountId);
            Set<Long> sets = category2Config.get(key1);
            if (sets != null) {
                sets.remove(item.getId());
            }

            if (Objects.equals("system_switch", configCategory)) {
                String switchName = String.format(SWITCH_TPL, configCategory, configItem);
                if (StringUtils.isBlank(configItem) || item.getConfigValue() == null) {
                    logger.warn("ignore system_switch config [" + switchName + "]");
                } else {
                    Long itemId = switch2Config.get(switchName);
                    if (Objects.equals(itemId, item.getId())) {
                        switch2Config.remove(switchName);
                    } else {
                        logger.warn("same name system_switch [" + switchName + "] updateId : "+ item.getConfigItem() +", oldId : " + itemId);
                    }
                }
            }
            // The old state matters when the category, item or account changed; the index entries
            // under the old keys are dropped here.
            if (actionHolder.getOldObj() != null) {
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
                if (sets1 != null) {
                    sets1.remove(item1.getId());
                }

                if (Objects.equals("system_switch", configCategory1)) {
                    String switchName = String.format(SWITCH_TPL, configCategory1, configItem1);
                    if (StringUtils.isBlank(configItem1) || item1.getConfigValue() == null) {
                        logger.warn("ignore system_switch config [" + switchName + "]");
                        // This is the holder's last step, so continue only ends it; the id is
                        // already queued for reload.
                        continue;
                    }

                    Long itemId = switch2Config.get(switchName);
                    if (Objects.equals(itemId, item1.getId())) {
                        switch2Config.remove(switchName);
                    } else {
                        logger.warn("same name system_switch [" + switchName + "] updateId : "+ item1.getConfigItem() +", oldId : " + itemId);
                    }
                }
            }
        }

        List<ConfigItem> items = new ArrayList<>(changeIds.size());
        for (Long changeId : changeIds) {
            // A null from the DAO means the row is gone, so it is left out of the re-merge.
            ConfigItem configItem = ((ConfigDAOImpl) configDAO).get(changeId);
            if (configItem == null) {
                continue;
            }
            items.add(configItem);
        }

        mergeChange(items);
    }

    /**
     * Replays the change entries in order against the result of the lookup named by methodName, so
     * later entries for the same target win. args are that lookup's arguments in the same order.
     * An unknown method name returns the result unchanged.
     */
    @Override
    public Object mergeLocalData(Object result, List<EntityCanalMap.ActionHolder<ConfigItem>> updateEntry, String methodName, Object[] args) {
        switch (methodName) {
            case "getById":
                for (EntityCanalMap.ActionHolder<ConfigItem> actionHolder : updateEntry) {
                    ConfigItem configItem = actionHolder.getObj();
                    if (!Objects.equals(configItem.getId(), args[0])) {
                        continue;
                    }
                    //和本地合并数据
                    EntityCanalMap.ActionType actionType = actionHolder.getActionType();
                    if (actionType.equals(EntityCanalMap.ActionType.Remove)) {
                        result = null;
                    } else {
                        result = configItem;
                    }
                }
                break;
            case "findByCategoryAndAccountId": {
                // The result list is changed in place and returned as the same object.
                List<ConfigItem> list = (List) result;
                String akey = String.format(CA_TPL, args[0], args[1]);
                for (EntityCanalMap.ActionHolder<ConfigItem> actionHolder : updateEntry) {
                    ConfigItem configItem = actionHolder.getObj();
                    EntityCanalMap.ActionType actionType = actionHolder.getActionType();
                    if (Objects.equals(String.format(CA_TPL, configItem.getConfigCategory(), configItem.getOrgAccountId()), akey)) {
                        if (actionType.equals(EntityCanalMap.ActionType.Remove)) {
                            list.remove(configItem);
                        } else {
                            // Any element with the same id is dropped before the add, so an update
                            // replaces the row instead of duplicating it; null elements are kept.
                            list.removeIf(i -> i != null && Objects.equals(i.getId(), configItem.getId()));
                            list.add(configItem);
                        }
                    } else {
                        // An entry whose new state lies under another key matters only as an
                        // Update whose old state was under this key, meaning the row moved out of
                        // this category and account.
                        if (!actionType.equals(EntityCanalMap.ActionType.Update)) {
                            continue;
                        }
                        ConfigItem oldConfigItem = actionHolder.getOldObj();
                        if (oldConfigItem == null
                                || !Objects.equals(String.format(CA_TPL, oldConfigItem.getConfigCategory(), oldConfigItem.getOrgAccountId()), akey)) {
                            continue;
                        }
                        list.remove(oldConfigItem);
                    }
                }
                break;
            }
            case "findByCategoryAndItemAndAccountId": {
                String ckey = String.format(CIA_TPL, args[0], args[1], args[2]);
                for (EntityCanalMap.ActionHolder<ConfigItem> actionHolder : updateEntry) {
                    ConfigItem configItem = actionHolder.getObj();
                    EntityCanalMap.ActionType actionType = actionHolder.getActionType();
                    if (Objects.equals(String.format(CIA_TPL, configItem.getConfigCategory(), configItem.getConfigItem(), configItem.getOrgAccountId()), ckey)) {
                        if (actionType.equals(EntityCanalMap.ActionType.Remove)) {
                            result = null;
                        } else {
                            result = configItem;
                        }
                    } else {
                        if (!actionType.equals(EntityCanalMap.ActionType.Update)) {
                            continue;
                        }
                        ConfigItem oldConfigItem = actionHolder.getOldObj();
                        if (oldConfigItem == null
                                || !Objects.equals(String.format(CIA_TPL, oldConfigItem.getConfigCategory(), oldConfigItem.getConfigItem(), oldConfigItem.getOrgAccountId()), ckey)) {
                            continue;
                        }
                        // The row moved away from the requested key, so the lookup has no match
                        // unless a later entry supplies one.
                        result = null;
                    }
                }
                break;
            }
            case "getSwitch": {
                for (EntityCanalMap.ActionHolder<ConfigItem> actionHolder : updateEntry) {
                    ConfigItem configItem = actionHolder.getObj();
                    // args[0] is the bare switch name without the "system_switch@@" prefix; a
                    // Remove gives null here rather than the default.
                    if (Objects.equals(configItem.getConfigCategory(), "system_switch") && Objects.equals(args[0], configItem.getConfigItem())) {
                        EntityCanalMap.ActionType actionType = actionHolder.getActionType();
                        if (actionType.equals(EntityCanalMap.ActionType.Remove)) {
                            result = null;
                        } else {
                            result = configItem.getConfigValue();
                        }
                    }
                }
                break;
            }
            
            default:
                break;
        }
        return result;
    }

    /**
     * The null check is needed because ConcurrentHashMap.get throws on a null key.
     */
    public ConfigItem getById(Long id) {
        if (id == null) {
            return null;
        }
        return configMap.get(id);
    }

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
    
    public String defaultSwitchValue(String switchName) {
        if (StringUtils.isBlank(switchName)) {
            return null;
        }
        return defaultSwitch.get(switchName);
    }

    public Set<String> defaultSwitchNames() {
        return defaultSwitch.keySet();
    }

    /**
     * computeIfAbsent leaves an empty set registered for each new key queried. Ids resolve through
     * configMap into a new list whose order follows the set's iteration, not insertion.
     */
    public List<ConfigItem> findByCategoryAndAccountId(String configCategory, Long accountId) {
        String key = String.format(CA_TPL, configCategory, accountId);
        Set<Long> sets = category2Config.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
        if (sets == null) {
            return new ArrayList<>();
        }
        return sets.stream().map(l -> configMap.get(l)).collect(Collectors.toList());
    }

    /**
     * Returns the single row for the exact category, item and account; when several rows share the
     * key, the one merged last wins.
     */
    public ConfigItem findByCategoryAndItemAndAccountId(String configCategory, String configItem,
                                                    Long accountId) {
        String key = String.format(CIA_TPL, configCategory, configItem, accountId);
        Long id = categoryAndItem2Config.get(key);
        if (id == null) {
            return null;
        }
        return configMap.get(id);
    }
}
