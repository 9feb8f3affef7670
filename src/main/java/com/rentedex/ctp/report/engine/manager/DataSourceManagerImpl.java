/*
 * Keeps two registries filled from the application context at initialization. Report application
 * category managers are keyed by app category, and table data sources are keyed by source
 * category. Each public method looks up the right manager or data source and forwards the call to
 * it. findTableList and getDataSourceNames go from the app category's manager to its source types,
 * then to the source categories shown for each type, then to the registered data sources. The
 * penetrate methods pick the data source from the penetrate's category.
 */
package com.rentedex.ctp.report.engine.manager;

import com.google.common.collect.Lists;
import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.dubbo.RefreshInterfacesAfterUpdate;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bean.DataSourceType;
import com.rentedex.ctp.report.engine.api.bean.FieldBean;
import com.rentedex.ctp.report.engine.api.bean.TableBean;
import com.rentedex.ctp.report.engine.api.bean.TablePenetrate;
import com.rentedex.ctp.report.engine.api.bo.PenetrateInfo;
import com.rentedex.ctp.report.engine.api.interfaces.ReportAppCategoryManager;
import com.rentedex.ctp.report.engine.api.interfaces.TableDataSource;
import com.rentedex.ctp.report.engine.bean.SimpleField;
import com.rentedex.ctp.report.engine.bean.Table;
import com.rentedex.ctp.util.ParamUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.logging.Log;

/**
 * 报表数据源管理实现类
 * 
 */
public class DataSourceManagerImpl extends AbstractSystemInitializer implements DataSourceManager {
    private static final Log LOG = CtpLogFactory.getLog(DataSourceManagerImpl.class);
    // 数据表数据源map
    private Map<String, TableDataSource> tableDatasources = new HashMap<String, TableDataSource>();
    // 数据表应用类型管理Map
    private Map<String, ReportAppCategoryManager> reportAppCategoryManagers = new HashMap<String, ReportAppCategoryManager>();

    @Override
    public void initialize() {
        // Both registries are filled when the initializer runs; lookups made earlier find nothing.
        this.fillReportAppCategoryManagers();
        this.fillTableDataSources();
    }

    @RefreshInterfacesAfterUpdate(inface = ReportAppCategoryManager.class)
    public void fillReportAppCategoryManagers() {
        Map<String, ReportAppCategoryManager> entryMap = AppContext.getBeansOfType(ReportAppCategoryManager.class);
        if (MapUtils.isNotEmpty(entryMap)) {
            for (Map.Entry<String, ReportAppCategoryManager> entry : entryMap.entrySet()) {
                ReportAppCategoryManager rem = entry.getValue();
                reportAppCategoryManagers.put(rem.getAppCategory(), rem);
            }
        }
    }

    /**
     * 初始化填充扩展点数据
     */
    @RefreshInterfacesAfterUpdate(inface = TableDataSource.class)
    public void fillTableDataSources() {
        // Data sources are keyed by their own getCategory, the same key that TableBean.getCategory
        // and TablePenetrate.getCategory are looked up with below.
        Map<String, TableDataSource> map = AppContext.getBeansOfType(TableDataSource.class);
        if (MapUtils.isNotEmpty(map)) {
            for (Map.Entry<String, TableDataSource> entry : map.entrySet()) {
                TableDataSource tds = entry.getValue();
                tableDatasources.put(tds.getCategory(), tds);
            }
        }
    }
    @Override
    public int getSortOrder() {
        return 10;
    }
    @Override
    public void destroy() {

    }

    @Override
    public List<TableBean> findTableList(String appCategory, String appCategoryId) throws BusinessException {
        List<TableBean> tableList = new ArrayList<TableBean>();
        List<DataSourceType> sourceTypes = this.getReportAppCategoryManager(appCategory).getReportAppSourceType();
        for (DataSourceType sourceType : sourceTypes) {
            List<String> dataSourceCategorys = this.getReportAppCategoryManager(appCategory).getAppCategoryShowDataSource(sourceType);
            for (String sourceCategory : dataSourceCategorys) {
                tableList.addAll(tableDatasources.get(sourceCategory).findTableList(appCategory, appCategoryId));
            }
        }
        return tableList;
    }

    @Override
    public List<FieldBean> findFieldList(TableBean table) throws BusinessException {
        return this.getTableDataSource(table.getCategory()).findFieldList(table);
    }

    public TableDataSource getTableDataSource(String category) {
        return this.tableDatasources.get(category);
    }

    @Override
    public ReportAppCategoryManager getReportAppCategoryManager(String appCategory) {
        return this.reportAppCategoryManagers.get(appCategory);
    }

    @Override
    public TablePenetrate getTablePenetrate(TableBean table) throws BusinessException {
        return this.getTableDataSource(table.getCategory()).getTablePenetrate(table);
    }

    @Override
    public List<PenetrateInfo> getPenetrateInfos(Collection<Table> tables, TablePenetrate tablePenet, Map<String, Object> params) throws BusinessException {
        List<PenetrateInfo> list = Lists.newArrayList();
        List<SimpleField> fields = findDefaultPenetrateFields(tables, tablePenet);
        if (CollectionUtils.isNotEmpty(fields)) {
            TableDataSource tableDataSource = this.getTableDataSource(tablePenet.getCategory());
            for (SimpleField field : fields) {
                // When params carries a value under the field's key, only the infos for that value
                // are fetched.
                if (params.containsKey(field.key())) {
                    list.addAll(tableDataSource.getTablePenetrateInfo(tablePenet, params.get(field.key()).toString()));
                }else{
                    // Without a value, non-query designs fetch the infos for an empty value and
                    // tag each with dataKey so the caller knows which field it belongs to. Query
                    // designs add nothing for that field.
                    if(!ReportConstants.DesignType.QUERY.name().equals(ParamUtil.getString(params,"designType"))){
                        List<PenetrateInfo> ptInfos = tableDataSource.getTablePenetrateInfo(tablePenet, "");
                        for(PenetrateInfo info : ptInfos){
                            info.put("dataKey",field.key());
                            list.add(info);
                        }
                    }
                }
            }
        }
        return list;
    }

    @Override
    public String getDataSourceNames(String appCategory, String entityIds) throws BusinessException {
        List<DataSourceType> sourceTypes = this.getReportAppCategoryManager(appCategory).getReportAppSourceType();
        StringBuilder sb = new StringBuilder();
        String[] ids = entityIds.split(",");
        for (String entityId : ids) {
            String entityName = null;
            for (DataSourceType sourceType : sourceTypes) {
                List<String> dataSourceCategorys = this.getReportAppCategoryManager(appCategory).getAppCategoryShowDataSource(sourceType);
                for (String sourceCategory : dataSourceCategorys) {
                    String name = tableDatasources.get(sourceCategory).getDataSourceEntityName(entityId);
                    if (null != name) {
                        entityName = name;
                        break;
                    }
                }
            }
            if (null == entityName) {
                LOG.info("报表数据源所属实体id=" + entityId + "的数据源不存在!");
            } else {
                sb.append(",").append(entityName);
            }
        }
        // Every name was prefixed with a comma, so the first character is dropped; an empty
        // builder is returned unchanged.
        return sb.length() > 0 ? sb.deleteCharAt(0).toString() : sb.toString();
    }

    @Override
    public Boolean hasDataSource(TableBean table) {
        TableDataSource tableDataSource = getTableDataSource(table.getCategory());
        // A category with no registered data source counts as having no data.
        if(null != tableDataSource) return tableDataSource.hasDataSource(table);
        return false;
    }

    @Override
    public List<SimpleField> findDefaultPenetrateFields(Collection<Table> tables, TablePenetrate tablePenet) {
        List<SimpleField> list = Lists.newArrayList();
        Long entityId = tablePenet.getEntityId();
        String category = tablePenet.getCategory();
        // For form-like categories the first table matching the penetrate's entity id yields one
        // field: its id field if it is the master table, otherwise its foreign-key field.
        // ObjectUtils.equals also matches two null ids.
        if (ApplicationCategoryEnum.form.name().equals(category) || ApplicationCategoryEnum.cap4biz.name().equals(category) ||
            ApplicationCategoryEnum.cap4Form.name().equals(category)) {
            for (Table table : tables) {
                if (ObjectUtils.equals(table.getEntityId(), entityId)) {
                    if (table.isMaster()) {
                        list.add(SimpleField.create(table.getAliasTableName(), table.getIdField()));
                    } else {
                        list.add(SimpleField.create(table.getAliasTableName(), table.getForeignField()));
                    }
                    break;
                }
            }
        } else {
            for (Table table : tables) {
                // For other categories the first matching table yields one field per name reported
                // by the data source, all under that table's alias. Tables here need a non-null
                // entity id. No match leaves the list empty.
                if (table.getEntityId().equals(entityId)) {
                    List<String> fieldNames = this.getTableDataSource(tablePenet.getCategory()).findPenetrateFieldNames(tablePenet);
                    for (String name : fieldNames) {
                        SimpleField field = SimpleField.create(table.getAliasTableName(), name);
                        list.add(field);
                    }
                    break;
                }
            }
        }
        return list;
    }
}
