/*
 * Keeps an in-memory cache of metadata column records and serves listing, lookup and
 * duplicate-label checks from it instead of the database. initialize loads the cache from the DAO
 * and must run before any other method, since the cache is created there. Create and update follow
 * the same path: convert the request map to a column record, reject a label already used by
 * another column in the same category, optionally shift later sort positions, write to the DAO and
 * then the cache, refresh the enum reference for enum columns, fire events, and write an app log.
 * Delete reads each row, logs and fires per-column events, then removes the rows from the DAO and
 * the cache and sends one disable event.
 */
package com.rentedex.ctp.common.metadata.manager;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.metadata.bo.MetadataCategoryBO;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.metadata.dao.MetadataColumnDao;
import com.rentedex.ctp.common.metadata.event.MetadataColumnChangedEvent;
import com.rentedex.ctp.common.metadata.event.MetadataColumnDisableEvent;
import com.rentedex.ctp.common.metadata.util.ConvertMetadataUtil;
import com.rentedex.ctp.common.po.metadata.CtpMetadataColumn;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@ProcessInDataSource(name = DataSourceName.BASE)
public class MetadataColumnManagerImpl extends AbstractSystemInitializer implements MetadataColumnManager {

    private final static Log log = LogFactory.getLog(MetadataColumnManagerImpl.class);

    private MetadataColumnDao metadataColumnDao;

    private AppLogManager appLogManager;

    private MetadataCategoryManager metadataCategoryManager;

    /**
     * Column records keyed by id. initialize fills it, and create, update and delete keep it in
     * step with the DAO. Every filtered listing in this class reads from here, not from the
     * database.
     */
    private CacheMap<Long, CtpMetadataColumn> cache;

    private EnumManager enumManagerNew;

    @Override
    public void initialize() {
        // The map is built here rather than in a constructor, so the cache field stays null until
        // initialize has run.
        CacheAccessable factory = CacheFactory.getInstance(MetadataColumnManager.class);
        cache = factory.createMap("MetadataColumn");
        List<CtpMetadataColumn> all = metadataColumnDao.findAll();
        for (CtpMetadataColumn column : all) {
            // Rows flagged isDelete 1 stay out of the cache, so listings never show them;
            // getCtpMetadataColumnById can still reach them through its DAO fallback.
            if (column.getIsDelete() == 1) {
                continue;
            }

            cache.put(column.getId(), column);
        }
    }

    /**
     * 从缓存中按条件筛选字段并分页
     *
     * @param fi
     * @param params
     *            isEnable,tableId,type,label,categoryId
     */
    private List<CtpMetadataColumn> getColumnListFromCache(FlipInfo fi, Map<String, Object> params) {
        // The casts expect values that are already typed; findCtpMetadataColumnList converts
        // string criteria through filterQueryParam before calling here, and other callers pass
        // Long values directly.
        Long tableId = (Long) params.get("tableId");
        Long categoryId = (Long) params.get("categoryId");
        Integer isEnable = (Integer) params.get("isEnable");
        Integer type = (Integer) params.get("type");
        String label = (String) params.get("label");

        List<CtpMetadataColumn> result = new ArrayList<CtpMetadataColumn>();
        for (CtpMetadataColumn column : cache.values()) {
            // A null or blank criterion matches every column. The label test is a case-sensitive
            // substring match: "mail" keeps "Email" but not "Mailbox".
            if ((tableId != null && !tableId.equals(column.getTableId()))
                    || (isEnable != null && !isEnable.equals(column.getIsEnable()))
                    || (type != null && !type.equals(column.getType()))
                    || (Strings.isNotBlank(label) && column.getLabel().indexOf(label) < 0)
                    || (categoryId != null && !categoryId.equals(column.getCategoryId()))) {
                continue;
            }
            result.add(column);
        }

        // 按照sort升序排，分页前排序
        Collections.sort(result, new Comparator<CtpMetadataColumn>() {
            @Override
            public int compare(CtpMetadataColumn o1, CtpMetadataColumn o2) {
                // Compares Integer sort values, so every matched column needs a non-null sort.
                return o1.getSort().compareTo(o2.getSort());
            }
        });
        // Paging is applied only after filtering and sorting, so each page is a slice of the
        // sorted matches, sized by the FlipInfo.
        return DBAgent.memoryPaging(result, fi);
    }

    public AppLogManager getAppLogManager() {
        return appLogManager;
    }

    public void setAppLogManager(AppLogManager appLogManager) {
        this.appLogManager = appLogManager;
    }

    public MetadataColumnDao getMetadataColumnDao() {
        return metadataColumnDao;
    }

    public MetadataCategoryManager getMetadataCategoryManager() {
        return metadataCategoryManager;
    }

    public void setMetadataCategoryManager(MetadataCategoryManager metadataCategoryManager) {
        this.metadataCategoryManager = metadataCategoryManager;
    }

    public void setEnumManagerNew(EnumManager enumManagerNew) {
        this.enumManagerNew = enumManagerNew;
    }

    @Override
    public Boolean createMetadataColumn(Map<String, Object> params) throws BusinessException {
        // 1、将参数转换成Metadata数据库存储对象
        CtpMetadataColumn ctpMetadataColumn = ConvertMetadataUtil.convertMetadataColumnParamsToCtpMetadataColumn(params);
        // The duplicate check runs before any write, so a rejected create leaves the DAO, the
        // cache and the event listeners untouched.
        boolean isRe = checkReName(ctpMetadataColumn);
        if (isRe) {
            String message = ResourceUtil.getString("addressbook.fieldset.name.repeated");
            throw new BusinessException(message);
        }
        // 2、如果是插入排序，则根据对应位置更新对应的排序顺序
        updateMetadataColumnSortByInsertSort(params, ctpMetadataColumn);
        // 3、设置组织Id
        ctpMetadataColumn.setOrgAccountId(AppContext.currentAccountId());
        // 4、将元数据Column存入数据库
        Long id = metadataColumnDao.createCtpMetadataColumn(ctpMetadataColumn);

        // A DAO result of -1 only turns the return value false; the cache write, enum update,
        // event and log below still run.
        Boolean bool = id != -1;
        // 5、将元数据插入缓存
        cache.put(id, ctpMetadataColumn);

        // 如果是引用枚举 需要更新枚举的引用标识
        if (ctpMetadataColumn.getType() == 3) {
            // The rule is expected to be JSON whose codeId holds the enum id. A parse failure or a
            // non-numeric codeId is only logged, and the create still succeeds.
            String rule = ctpMetadataColumn.getRule();
            Map<String, String> map = new HashMap<String, String>();
            try {
                map = (Map) JSONUtil.parseJSONString(rule);
                Long eId = Long.valueOf(map.get("codeId"));
                enumManagerNew.updateEnumRef(eId);
            } catch (Exception e) {
                log.error(ctpMetadataColumn.getLabel() + " 引用的枚举规则格式不是有效的json格式");
            }
        }
        // 6、新建字段时，由于没有对应的对比原始值，所以直接以最新的各个属性来填充event
        int moduleType = getModuleType(ctpMetadataColumn.getCategoryId());
        MetadataColumnChangedEvent event = new MetadataColumnChangedEvent(this);
        event.setCtpMetadataColumn(ctpMetadataColumn);
        EventDispatcher.fireEvent(event);

        // 7 记录日志
        insertMetaDateColumnLog(moduleType, ctpMetadataColumn.getLabel());
        return bool;
    }

    @Override
    public Boolean updateCtpMetadataColumn(Map<String, Object> params) throws BusinessException {
        // 1、将参数转换成Metadata数据库存储对象
        CtpMetadataColumn ctpMetadataColumn = ConvertMetadataUtil.convertMetadataColumnParamsToCtpMetadataColumn(params);
        // This uses the same rule as create, but the column's own id is excluded, so saving a
        // column with its unchanged label passes.
        boolean isRe = checkReName(ctpMetadataColumn);
        if (isRe) {
            String message = ResourceUtil.getString("addressbook.fieldset.name.repeated");
            throw new BusinessException(message);
        }

        // 是否由启用变成停用
        boolean isDisable = false;
        CtpMetadataColumn oldCtpMetadataColumn = new CtpMetadataColumn();
        if (null != ctpMetadataColumn) {
            // The stored row is read before anything is written, so it still holds the previous
            // isEnable value; this is how a switch from enabled to disabled is detected for the
            // log.
            oldCtpMetadataColumn = metadataColumnDao.getById(ctpMetadataColumn.getId());
            // Only the change from 1 to 0 counts. Saving a column that was already disabled leaves
            // isDisable false, so that save is logged as an update.
            if (oldCtpMetadataColumn.getIsEnable() == 1 && ctpMetadataColumn.getIsEnable() == 0) {
                isDisable = true;
            }
        }
        // 2、如果是插入排序，则根据对应位置更新对应的排序顺序
        updateMetadataColumnSortByInsertSort(params, ctpMetadataColumn);
        // 3、设置组织Id
        ctpMetadataColumn.setOrgAccountId(AppContext.currentAccountId());
        // 4、将元数据Column存入数据库
        metadataColumnDao.updateCtpMetadataColumn(ctpMetadataColumn);
        // 5、将元数据插入缓存
        cache.put(ctpMetadataColumn.getId(), ctpMetadataColumn);

        // 如果是引用枚举 需要更新枚举的引用标识
        if (ctpMetadataColumn.getType() == 3) {
            String rule = ctpMetadataColumn.getRule();
            Map<String, String> map = new HashMap<String, String>();
            try {
                map = (Map) JSONUtil.parseJSONString(rule);
                Long eId = Long.valueOf(map.get("codeId"));
                enumManagerNew.updateEnumRef(eId);
            } catch (Exception e) {
                log.error(ctpMetadataColumn.getLabel() + " 引用的枚举规则格式不是有效的json格式");
            }
        }
        // 6、针对停用的字段，触发停用事件
        if (ctpMetadataColumn.getIsEnable() == 0) {
            // This fires on every save with isEnable 0, not just on the change, so listeners can
            // get it more than once for the same disabled column.
            MetadataColumnDisableEvent event = new MetadataColumnDisableEvent(this);
            event.setCtpMetadataColumn(ctpMetadataColumn);
            event.setOrgAccountId(ctpMetadataColumn.getCreateUser());
            event.setTableId(ctpMetadataColumn.getTableId());
            EventDispatcher.fireEvent(event);
        }
        // 7、触发字段变更事件
        MetadataColumnChangedEvent event = new MetadataColumnChangedEvent(this);
        event.setCtpMetadataColumn(ctpMetadataColumn);
        EventDispatcher.fireEvent(event);
        // 8、记录日志
        int moduleType = getModuleType(ctpMetadataColumn.getCategoryId());
        // 停用
        if (isDisable) {
            // A disable change writes a disable action instead of an update action. Both helpers
            // write only when the category's module type is 14.
            disableMetaDateColumnLog(moduleType, ctpMetadataColumn.getLabel());
        } else {
            updateMetaDateColumnLog(moduleType, ctpMetadataColumn.getLabel());
        }
        return true;
    }

    @Override
    public FlipInfo findCtpMetadataColumnList(FlipInfo fi, Map<String, Object> params) throws BusinessException {
        // A null or empty map is not attached to the FlipInfo.
        if (MapUtils.isNotEmpty(params)) {
            fi.setParams(params);
        }
        // Replaces non-blank string criteria with Long or Integer values in the same map, which
        // the casts in getColumnListFromCache need.
        filterQueryParam(params);
        List<CtpMetadataColumn> metadataColumnList = getColumnListFromCache(fi, params);

        // 按照sort升序排
        Collections.sort(metadataColumnList, new Comparator<CtpMetadataColumn>() {
            @Override
            public int compare(CtpMetadataColumn o1, CtpMetadataColumn o2) {
                return o1.getSort().compareTo(o2.getSort());
            }
        });
        List<MetadataColumnBO> metadataColumnBOList = ConvertMetadataUtil.convertToMetadataColumnBOList(metadataColumnList);
        // When nothing matches, the FlipInfo's data is left as it was, not set to an empty list.
        if (CollectionUtils.isNotEmpty(metadataColumnBOList) && fi != null) {
            fi.setData(metadataColumnBOList);
        }
        return fi;
    }

    @Override
    public List<MetadataColumnBO> getMetadataColumnList(Long tableId) throws BusinessException {
        // A null table id yields null rather than an empty list.
        if (tableId == null) {
            return null;
        }
        FlipInfo fi = new FlipInfo();
        // With a page size of 999999, one page holds up to that many columns.
        fi.setSize(999999);
        // Only tableId is set, so disabled columns are returned as well.
        List<CtpMetadataColumn> metadataColumnList = getColumnListFromCache(fi, new HashMap() {{
            put("tableId", tableId);
        }});
        return ConvertMetadataUtil.convertToMetadataColumnBOList(metadataColumnList);
    }

    @Override
    public Integer getMaxColumnSort(String tableIdStr) throws BusinessException {
        // An empty string becomes -1, which is passed to the DAO as the table id. A non-numeric
        // string throws NumberFormatException.
        Long tableId = (Strings.isNotEmpty(tableIdStr)) ? Long.parseLong(tableIdStr) : -1L;
        return metadataColumnDao.getMaxColumnSort(tableId);
    }

    @Override
    public String getCtpMetadataColumnToJSON(String columnIdStr) throws BusinessException {
        String jsonStr = null;
        Long columnId = (Strings.isNotEmpty(columnIdStr)) ? Long.parseLong(columnIdStr) : -1L;
        // Looks in the cache first and then the DAO; when no column is found, the method returns a
        // null string.
        MetadataColumnBO metadataColumnBO = getCtpMetadataColumnById(columnId);
        if (metadataColumnBO != null) {
            jsonStr = JSONUtil.toJSONString(metadataColumnBO);
        }
        return jsonStr;
    }

    @Override
    public void deleteColumn(String idStr) throws BusinessException {
        String disabledLabels = "";

        // Null or empty input does nothing: no rows change and no events fire.
        if (Strings.isNotEmpty(idStr)) {

            Long tableId = null;
            Long orgAccountId = null;

            // Ids are comma-separated; for example, "5,8" deletes 5 and 8. Each row is read from
            // the DAO before the batch delete, so logs and events use the stored values.
            String[] idArray = idStr.split(",");
            List<Long> idList = new ArrayList<Long>();
            for (int i = 0; i < idArray.length; i++) {
                idList.add(Long.parseLong(idArray[i]));
                CtpMetadataColumn ctpMetadataColumn = metadataColumnDao.getById(Long.parseLong(idArray[i]));
                // These two are overwritten on each pass, so the single disable event below
                // carries the tableId and creator of the last id in the list.
                orgAccountId = ctpMetadataColumn.getCreateUser();
                tableId = ctpMetadataColumn.getTableId();
                Long categoryId = ctpMetadataColumn.getCategoryId();
                int moduleType = getModuleType(categoryId);
                deleteMetaDateColumnLog(moduleType, ctpMetadataColumn.getLabel());
                // Builds a comma-joined list of column names, such as "a,b", which is split back
                // into an array for the disable event.
                if ("".equals(disabledLabels)) {
                    disabledLabels = ctpMetadataColumn.getName();
                } else {
                    disabledLabels = disabledLabels + "," + ctpMetadataColumn.getName();
                }

                MetadataColumnChangedEvent event = new MetadataColumnChangedEvent(this);
                event.setCtpMetadataColumn(ctpMetadataColumn);
                EventDispatcher.fireEvent(event);
            }
            // Deleting happens only after the loop. An exception inside the loop therefore removes
            // no rows, though logs and events for earlier ids have already been sent.
            metadataColumnDao.deleteColumn(idList);
            cache.removeAll(idList);

            MetadataColumnDisableEvent event = new MetadataColumnDisableEvent(this);
            event.setDisabledLabels(disabledLabels.split(","));
            event.setOrgAccountId(orgAccountId);
            event.setTableId(tableId);
            EventDispatcher.fireEvent(event);
        }
    }

    /**
     * 将查询条件中非空的值转换为对应的类型
     *
     * @param params
     */
    private void filterQueryParam(Map<String, Object> params) {
        if (MapUtils.isNotEmpty(params)) {
            // Non-blank values are replaced by typed ones; for example, tableId "7" becomes 7L.
            // label is left as a String, because the filter reads it as one.
            if (Strings.isNotBlank(ParamUtil.getString(params, "tableId"))) {
                params.put("tableId", ParamUtil.getLong(params, "tableId"));
            }
            if (Strings.isNotBlank(ParamUtil.getString(params, "isEnable"))) {
                params.put("isEnable", ParamUtil.getInt(params, "isEnable"));
            }
            if (Strings.isNotBlank(ParamUtil.getString(params, "type"))) {
                params.put("type", ParamUtil.getInt(params, "type"));
            }
            if (Strings.isNotBlank(ParamUtil.getString(params, "categoryId"))) {
                params.put("categoryId", ParamUtil.getLong(params, "categoryId"));
            }
        }
    }

    /**
     * Makes room at the requested sort position before a column is saved there, by moving existing
     * columns of the same table one place down.
     */
    private void updateMetadataColumnSortByInsertSort(Map<String, Object> params, CtpMetadataColumn ctpMetadataColumn) throws BusinessException {
        // Shifting happens only when insert_rd is 1; any other value, or no value, keeps the sorts
        // as they are.
        boolean isInsert = (ParamUtil.getInt(params, "insert_rd", 0) == 1) ? true : false;
        Long columnId = ctpMetadataColumn.getId();
        Integer sort = ctpMetadataColumn.getSort();
        Long tableId = ctpMetadataColumn.getTableId();

        // 如果为插入排序新增，或者是修改一个已经存在的column的sort时，检测并更新sort顺序
        if (isInsert && (!cache.contains(columnId) || (cache.contains(columnId) && !cache.get(columnId).getSort().equals(sort)))) {
            // The loop below then applies the same +1 step to the cached columns of the table.
            metadataColumnDao.updateMetadataColumnSort(sort, tableId);

            for (CtpMetadataColumn column : cache.values()) {
                // A null tableId skips this filter, so every cached column is checked.
                if (tableId != null && !tableId.equals(column.getTableId())) {
                    continue;
                }

                Integer oldSort = column.getSort();
                // 需要将比插入的sort顺位等同或更高的，顺延
                if (oldSort >= sort) {
                    column.setSort(oldSort + 1);
                }
            }
        }
    }

    @Override
    public MetadataColumnBO getCtpMetadataColumnById(Long columnId) throws BusinessException {
        // A cache hit avoids the DAO. A miss, such as a soft-deleted row, is read from the DAO but
        // not added to the cache.
        CtpMetadataColumn ctpMetadataColumn = cache.get(columnId);
        if (ctpMetadataColumn == null) {
            ctpMetadataColumn = metadataColumnDao.getById(columnId);
            if (ctpMetadataColumn == null) {
                return null;
            }
        }

        return ConvertMetadataUtil.convertToMetadataColumnBO(ctpMetadataColumn);
    }

    public void setMetadataColumnDao(MetadataColumnDao metadataColumnDao) {
        this.metadataColumnDao = metadataColumnDao;
    }

    private int getModuleType(Long categoryId) throws BusinessException {
        // The category must exist, because its module type is read without a null check.
        MetadataCategoryBO metadataCategoryBO = metadataCategoryManager.getCategoryById(categoryId);
        return metadataCategoryBO.getModuleType();
    }

    private void insertMetaDateColumnLog(int moduleType, String label) {
        // Only module type 14 writes a log; any other type is skipped, as in the three helpers
        // below.
        if (moduleType == 14) {
            insertLog(AppLogAction.Organization_NewAddressBookField, label);
        }
    }

    private void updateMetaDateColumnLog(int moduleType, String label) {
        if (moduleType == 14) {
            insertLog(AppLogAction.Organization_UpdateAddressBookField, label);
        }
    }

    private void disableMetaDateColumnLog(int moduleType, String label) {
        if (moduleType == 14) {
            insertLog(AppLogAction.Organization_DisEnableAddressBookField, label);
        }
    }

    private void deleteMetaDateColumnLog(int moduleType, String label) {
        if (moduleType == 14) {
            insertLog(AppLogAction.Organization_DeleteAddressBookField, label);
        }
    }

    private void insertLog(AppLogAction action, String label) {
        // The current user is passed both as the actor and by name, followed by the column label.
        appLogManager.insertLog(AppContext.getCurrentUser(), action, AppContext.getCurrentUser().getName(), label);
    }

    /**
     * 重名校验
     *
     * @param ctpMetadataColumn
     */
    private boolean checkReName(CtpMetadataColumn ctpMetadataColumn) throws BusinessException {
        FlipInfo fi = new FlipInfo();
        // Loads the whole category with no enable filter, so labels of disabled columns count as
        // taken too.
        fi.setSize(999999);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("categoryId", ctpMetadataColumn.getCategoryId());
        List<MetadataColumnBO> list = findCtpMetadataColumnList(fi, params).getData();
        for (MetadataColumnBO old : list) {
            // The label match is exact and case-sensitive; the id comparison skips the column
            // being saved.
            if (old.getLabel().equals(ctpMetadataColumn.getLabel()) && old.getId().compareTo(ctpMetadataColumn.getId()) != 0) {
                return true;
            }
        }
        return false;
    }
}
