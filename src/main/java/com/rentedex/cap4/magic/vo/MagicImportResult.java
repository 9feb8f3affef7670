/*
 * Gathers everything an import produces in memory: service provider records, service summaries,
 * interface definitions split into records that already exist and records to be created,
 * reflection relations, form relationships and triggers. Callers fill it through the add and set
 * methods and read it back through getters that hand out the live collections, so changes made
 * through a getter show up here. The lookups getServiceEntry and getServiceSummary scan their
 * buckets in a fixed order and return the first match. There is no locking, so a single result
 * should be filled from one thread at a time.
 */
package com.rentedex.cap4.magic.vo;

import com.rentedex.cap4.form.bean.FormRelationshipBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;
import com.rentedex.cap4.magic.po.MagicInterfaceDefineEntity;
import com.rentedex.cap4.magic.po.MagicReflectionRelationPO;
import com.rentedex.cap4.magic.po.MagicServiceProviderPO;
import com.rentedex.cap4.magic.po.MagicServiceSummary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MagicImportResult {

    private String exportVersion;

    /**
     * Keyed by each provider's getExt4() value, so a later provider with the same ext4 replaces
     * the earlier one; existsProviderCache below follows the same rule.
     */
    Map<String, MagicServiceProviderPO> newProviderCache = new HashMap<>();

    Map<String, MagicServiceProviderPO> existsProviderCache = new HashMap<>();

    /**
     * Keyed by summary id; getServiceSummary searches this map before existsServiceSumaryList, so
     * a new summary wins over an existing one with the same business id and version.
     */
    Map<Long, MagicServiceSummary> newServiceSumaryList = new HashMap<>();

    Map<Long, MagicServiceSummary> existsServiceSumaryList = new HashMap<>();
    /**
     * 如果类型是服务提供者导入, 那么内部是一个entity表的原有记录
     */
    private Map<Long, MagicInterfaceDefineEntity> providerExistsServices = new HashMap<>();

    /**
     * 如果类型是服务提供者导入, 那么内部是一个entity表内要创建的记录
     */
    private Map<Long, MagicInterfaceDefineEntity> providerNewsServices = new HashMap<>();

    /**
     * 如果类型为导入服务中心, 那么这里存放要导入的服务
     */
    private Map<Long, MagicInterfaceDefineEntity> invokeExistsService = new HashMap<>();

    /**
     * 如果类型为导入服务中心, 那么这里存放要创建的服务当Map对象.
     */
    private Map<Long, MagicInterfaceDefineEntity> invokeNotExistsService = new HashMap<>();

    /**
     * Keyed by businessId, versionId and methodName joined with underscores, e.g. "100", "2",
     * "save" gives "100_2_save"; a null part becomes the text "null" in the key.
     */
    private Map<String, MagicServiceProviderPO> providers = new HashMap<>();

    /**
     * Keeps every added relation in insertion order, duplicates included.
     */
    private List<MagicReflectionRelationPO> allRelations = new ArrayList<>();

    public Map<Long, MagicInterfaceDefineEntity> getInvokeExistsService() {
        return invokeExistsService;
    }

    private List<FormRelationshipBean> ships = new ArrayList<>();

    private List<FormTriggerBean> triggers = new ArrayList<>();

    /**
     * Appends rather than replaces, so two calls accumulate both lists; a null list is ignored.
     */
    public void setRelationShips(List<FormRelationshipBean> shipBeans) {
        if (shipBeans != null) {
            this.ships.addAll(shipBeans);
        }
    }

    public void setTriggerBeans(List<FormTriggerBean> beans) {
        if (beans != null) {
            this.triggers.addAll(beans);
        }
    }

    public Map<String, MagicServiceProviderPO> getProviders() {
        return providers;
    }

    /**
     * Entries are keyed by id, so adding an entity whose id is already present replaces the old
     * one; null is skipped. The other add methods for interface definitions follow the same rule.
     */
    public void addProviderExists(MagicInterfaceDefineEntity entry) {
        if (entry != null) {
            providerExistsServices.put(entry.getId(), entry);
        }
    }

    public Map<Long, MagicInterfaceDefineEntity> getInvokeNotExistsService() {
        return invokeNotExistsService;
    }

    /**
     * The provider must be non-null, because its getters are called before it is stored.
     */
    public void addProvider(MagicServiceProviderPO provider) {
        providers.put(provider.getBusinessId() + "_" + provider.getVersionId() + "_"
                + provider.getMethodName(), provider);
    }

    public void addInvokeNotExistsService(MagicInterfaceDefineEntity entry) {
        if (entry != null) {
            invokeNotExistsService.put(entry.getId(), entry);
        }
    }

    public void addProviderNew(MagicInterfaceDefineEntity entry) {
        if (entry != null) {
            providerNewsServices.put(entry.getId(), entry);
        }
    }

    public void addInvokeExistsServices(MagicInterfaceDefineEntity entry) {
        if (entry != null) {
            invokeExistsService.put(entry.getId(), entry);
        }
    }

    public Map<Long, MagicInterfaceDefineEntity> getProviderExistsServices() {
        return providerExistsServices;
    }

    public Map<Long, MagicInterfaceDefineEntity> getProviderNewsServices() {
        return providerNewsServices;
    }

    public void addRelation(MagicReflectionRelationPO e) {
        if (e != null) {
            allRelations.add(e);
        }
    }

    public void addRelations(List<MagicReflectionRelationPO> e) {
        if (e != null) {
            allRelations.addAll(e);
        }
    }

    public List<MagicReflectionRelationPO> getAllRelations() {
        return allRelations;
    }

    public List<FormRelationshipBean> getShips() {
        return ships;
    }

    public List<FormTriggerBean> getTriggers() {
        return triggers;
    }

    /**
     * Compares the version first, then the business id, so every summary scanned must have
     * non-null values for both. Returns null when neither map holds a match; each call is a linear
     * scan.
     */
    public MagicServiceSummary getServiceSummary(String businessId, String version) {
        for (MagicServiceSummary e : newServiceSumaryList.values()) {
            if (e.getBusinessVersion().equals(version) && e.getBusinessId().equals(businessId)) {
                return e;
            }
        }

        for (MagicServiceSummary e : existsServiceSumaryList.values()) {
            if (e.getBusinessVersion().equals(version) && e.getBusinessId().equals(businessId)) {
                return e;
            }
        }

        return null;
    }

    /**
     * 根据传入的参数, 查询到对应服务的实体对象. 依次遍历 1. 服务提供者中已经存在数据库中的服务 2. 服务提供者中的新服务 3. 已经调用导入的数据库服务
     * 4. 已经调用导入的新服务
     *
     * @param businesId
     * @param version
     * @param methodName
     * @return
     */
    public MagicInterfaceDefineEntity getServiceEntry(String businesId, String version,
            String methodName) {
        // A match needs business id, version and method name all equal, and each scanned entity
        // must have non-null values for the three; null comes back when all four buckets miss.
        for (MagicInterfaceDefineEntity e : providerExistsServices.values()) {
            if (e.getBusinessId().equals(businesId) && e.getVersionId().equals(version)
                    && e.getMethodName().equals(methodName)) {
                return e;
            }
        }

        for (MagicInterfaceDefineEntity e : providerNewsServices.values()) {
            if (e.getBusinessId().equals(businesId) && e.getVersionId().equals(version)
                    && e.getMethodName().equals(methodName)) {
                return e;
            }
        }

        for (MagicInterfaceDefineEntity e : invokeExistsService.values()) {
            if (e.getBusinessId().equals(businesId) && e.getVersionId().equals(version)
                    && e.getMethodName().equals(methodName)) {
                return e;
            }
        }

        for (MagicInterfaceDefineEntity e : invokeNotExistsService.values()) {
            if (e.getBusinessId().equals(businesId) && e.getVersionId().equals(version)
                    && e.getMethodName().equals(methodName)) {
                return e;
            }
        }

        return null;
    }

    public String getExportVersion() {
        return exportVersion;
    }

    public void setExportVersion(String exportVersion) {
        this.exportVersion = exportVersion;
    }

    /**
     * The provider must be non-null, since getExt4() is called to build the key.
     */
    public void addNewProvierCache(MagicServiceProviderPO p) {
        newProviderCache.put(p.getExt4(), p);
    }

    public void addExistsProvierCache(MagicServiceProviderPO p) {
        existsProviderCache.put(p.getExt4(), p);
    }

    public Map<String, MagicServiceProviderPO> getNewProviderCache() {
        return newProviderCache;
    }

    public Map<String, MagicServiceProviderPO> getExistsProviderCache() {
        return existsProviderCache;
    }

    public void addNewServiceSummary(MagicServiceSummary summary) {
        newServiceSumaryList.put(summary.getId(), summary);
    }

    /**
     * Returns the map's values view, not a copy: it reflects later additions, and removing from it
     * removes from the map.
     */
    public Collection<MagicServiceSummary> getNewServiceSummaryList() {
        return newServiceSumaryList.values();
    }

    public void addExistsServiceSummary(MagicServiceSummary summary) {
        existsServiceSumaryList.put(summary.getId(), summary);
    }

    public Collection<MagicServiceSummary> getExistsServiceSummaryList() {
        return existsServiceSumaryList.values();
    }
}
