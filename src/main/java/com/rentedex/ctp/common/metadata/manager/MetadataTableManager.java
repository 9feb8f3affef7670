/*
 * Declares access to metadata table records: a tree-shaped listing built from a parameter map, and
 * single-record lookups by table name or by id. Each operation can raise BusinessException.
 */
package com.rentedex.ctp.common.metadata.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.bo.MetadataTableTreeBO;
import com.rentedex.ctp.common.po.metadata.CtpMetadataTable;

import java.util.List;
import java.util.Map;

/**
 * <p>Title       : 通用元数据表管理接口</p>
 * <p>Description : 通用元数据表管理接口</p>
 */
public interface MetadataTableManager {

    /**
     * 查询通用元数据表，转换成树形结构返回
     *
     * @param params
     * @return
     * @throws BusinessException
     */
    public List<MetadataTableTreeBO> findCtpMetadataTableListToTree(Map<String, Object> params) throws BusinessException;

    public CtpMetadataTable getByName(String name) throws BusinessException;

    public CtpMetadataTable getById(Long id) throws BusinessException;
}
