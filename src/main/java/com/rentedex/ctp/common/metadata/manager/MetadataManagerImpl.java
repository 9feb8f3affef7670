/*
 * Works out which EXT_ATTR_n column names are still unused in a table, with each column type
 * owning its own block of ten numbers. getAvailableColumns calls getAvailableColumn once for each
 * ColumnTypeEnum value, and each call fetches the table's column list again.
 */
package com.rentedex.ctp.common.metadata.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.Column;
import com.rentedex.ctp.common.metadata.MetadataUtil;
import com.rentedex.ctp.common.metadata.Table;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.metadata.enums.ColumnTypeEnum;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;

/**
 * Table and column lookups go to MetadataUtil. Free extension column names are found from the
 * column list that metadataColumnManager returns for the table.
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class MetadataManagerImpl implements MetadataManager {

    private MetadataTableManager metadataTableManager;

    private MetadataColumnManager metadataColumnManager;

    @Override
    public Table getTable(String name) {
        // Delegates to MetadataUtil.
        return MetadataUtil.getTable(name);
    }

    @Override
    public Column getColumn(String tableName, String columnName) {
        return MetadataUtil.getColumn(tableName, columnName);
    }

    @Override
    public Column getColumnByAlias(String tableName, String columnAlias) {
        return MetadataUtil.getColumnByAlias(tableName, columnAlias);
    }

    @Override
    public String toJSON() {
        return MetadataUtil.toJSON();
    }

    /**
     * 获取表中指定字段类型下第一个未被占用的扩展字段名
     *
     * @param tableId
     *            表Id
     * @param type
     *            字段类型
     * @throws BusinessException
     */
    @Override
    @AjaxAccess
    public String getAvailableColumn(String tableId, int type) throws BusinessException {
        // An empty or null table id yields null; a non-numeric id throws NumberFormatException
        // from Long.parseLong.
        if (Strings.isEmpty(tableId)) {
            return null;
        }
        // The list includes disabled columns, so a name held by a disabled column is never
        // offered.
        List<MetadataColumnBO> columns = metadataColumnManager.getMetadataColumnList(Long.parseLong(tableId));
        // The default covers type 0 and any unlisted type with EXT_ATTR_1 to EXT_ATTR_10. Types 1
        // to 5 each take the next block of ten; for example, type 3 scans 31 to 40.
        int from = 1;
        int to = 10;
        switch (type) {
            case 1:
                from = 11;
                to = 20;
                break;
            case 2:
                from = 21;
                to = 30;
                break;
            case 3:
                from = 31;
                to = 40;
                break;
            case 4:
                from = 41;
                to = 50;
                break;
            case 5:
                from = 51;
                to = 60;
                break;
            default:
                break;
        }
        // Returns the lowest free number in the block. For example, with EXT_ATTR_31 and 32 taken,
        // type 3 yields EXT_ATTR_33; a full block gives null.
        for (int i = from; i <= to; i++) {
            String name = "EXT_ATTR_" + i;
            if (!containsColumn(columns, name)) {
                return name;
            }
        }
        return null;
    }

    private boolean containsColumn(List<MetadataColumnBO> columns, String name) {
        for (MetadataColumnBO column : columns) {
            // The match against the stored column name is exact and case-sensitive.
            if (name.equals(column.getColumnName())) {
                return true;
            }
        }
        return false;
    }

    public MetadataColumnManager getMetadataColumnManager() {
        return metadataColumnManager;
    }

    public void setMetadataColumnManager(MetadataColumnManager metadataColumnManager) {
        this.metadataColumnManager = metadataColumnManager;
    }

    public MetadataTableManager getMetadataTableManager() {
        return metadataTableManager;
    }

    public void setMetadataTableManager(MetadataTableManager metadataTableManager) {
        this.metadataTableManager = metadataTableManager;
    }

    /**
     * 获取表中各字段类型可用的扩展字段名字数组
     *
     * @param tableId
     *            表Id
     *
     * @throws BusinessException
     */
    @Override
    @AjaxAccess
    public String[] getAvailableColumns(String tableId) throws BusinessException {
        ColumnTypeEnum[] values = ColumnTypeEnum.values();
        int length = values.length;
        String[] result = new String[length];
        for (int i = 0; i < length; i++) {
            ColumnTypeEnum columnTypeEnum = values[i];
            int type = columnTypeEnum.key();
            // Each slot is indexed by the type's key, not by loop position, so the name for key k
            // lands in result[k].
            result[type] = getAvailableColumn(tableId, type);
        }
        return result;
    }
}
