/*
 * Looks up metadata table records through an injected DAO and shapes them for a tree view. The
 * tree method reads an application category and a parent node name from a parameter map and loads
 * that category's tables. It converts them with ConvertMetadataUtil and then appends a synthetic
 * root node for the given name. The DAO must be set through the setter before any method runs.
 */
package com.rentedex.ctp.common.metadata.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.bo.MetadataTableTreeBO;
import com.rentedex.ctp.common.metadata.dao.MetadataTableDao;
import com.rentedex.ctp.common.metadata.util.ConvertMetadataUtil;
import com.rentedex.ctp.common.po.metadata.CtpMetadataTable;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.ParamUtil;

import java.util.List;
import java.util.Map;

/**
 * The annotation names the BASE data source for this class's operations.
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class MetadataTableManagerImpl implements MetadataTableManager {

    /**
     * Set only through setMetadataTableDao and null until then. Each public method dereferences
     * it, except getById when the id is null.
     */
    private MetadataTableDao metadataTableDao;

    @Override
    public List<MetadataTableTreeBO> findCtpMetadataTableListToTree(Map<String, Object> params)
            throws BusinessException {
        // Both values come from the caller's map; the category goes to the DAO query and the name
        // becomes the root node's label.
        Integer applicationCategory = ParamUtil.getInt(params, "applicationCategory");
        String parentNodeName = ParamUtil.getString(params, "parentNodeName");
        List<CtpMetadataTable> ctpMetadataTableList = metadataTableDao
                .findCtpMetadataTableListByApplicationCategory(applicationCategory);
        List<MetadataTableTreeBO> metadataTableTreeBOList = ConvertMetadataUtil
                .convertCtpMetadataTableToTreeBOList(ctpMetadataTableList);
        // The root is appended after the converted nodes, so it is always the last element. Each
        // converted node has parentId -1 and the root has id -1, so every table hangs directly
        // under the root.
        fillMetadataTableTreeBOListParentNode(metadataTableTreeBOList, parentNodeName);
        return metadataTableTreeBOList;
    }

    @Override
    public CtpMetadataTable getByName(String name) throws BusinessException {
        // Delegates to the DAO by table name, with no null check on the name.
        return metadataTableDao.findCtpMetadataTableByTableName(name);
    }

    @Override
    public CtpMetadataTable getById(Long Id) throws BusinessException {
        CtpMetadataTable ctpMetadataTable = null;
        // A null id skips the DAO entirely and returns null.
        if (Id != null) {
            ctpMetadataTable = metadataTableDao.getCtpMetadataTableById(Id);
        }
        return ctpMetadataTable;
    }

    private void fillMetadataTableTreeBOListParentNode(List<MetadataTableTreeBO> metadataTableTreeBOList,
            String parentNodeName) {
        // The converter always returns a non-null list, so on that path the root is always added,
        // even when no tables were found.
        if (metadataTableTreeBOList != null) {
            MetadataTableTreeBO metadataTableTreeBO = new MetadataTableTreeBO();
            // Id -1 is the parentId every converted node points to. The root's own parentId of -1
            // makes it refer to itself, and sort and icon are left at the BO's defaults.
            metadataTableTreeBO.setId(-1L);
            metadataTableTreeBO.setTableName(parentNodeName);
            metadataTableTreeBO.setParentId(-1L);
            metadataTableTreeBOList.add(metadataTableTreeBO);
        }
    }

    public void setMetadataTableDao(MetadataTableDao metadataTableDao) {
        this.metadataTableDao = metadataTableDao;
    }
}
