/*
 * Declares lookups of metadata tables and columns by name or alias, a JSON form of the metadata,
 * and queries for which extension column names of a table are still free, either for one column
 * type or for every type.
 */
package com.rentedex.ctp.common.metadata.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.Column;
import com.rentedex.ctp.common.metadata.Table;

public interface MetadataManager {

    /** 根据名称获取表 */
    Table getTable(String name);

    /** 根据字段名获取字段 */
    Column getColumn(String tableName, String columnName);

    /**
     * Works like getColumn but matches the column's alias instead of its name.
     */
    Column getColumnByAlias(String tableName, String columnAlias);

    String toJSON();

    /**
     * 获取表中可用的扩展字段名字
     *
     * @param tableId
     *            表Id
     * @param columnType
     *            字段类型
     *
     * @throws BusinessException
     */
    public String getAvailableColumn(String tableId, int columnType) throws BusinessException;

    /**
     * 获取表中各字段类型可用的扩展字段名字数组
     *
     * @param tableId
     *            表Id
     *
     * @throws BusinessException
     */
    public String[] getAvailableColumns(String tableId) throws BusinessException;
}
