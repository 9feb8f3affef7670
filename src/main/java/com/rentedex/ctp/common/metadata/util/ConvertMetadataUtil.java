/*
 * Static converters between metadata persistence entities for tables, columns and categories and
 * the BO objects built from them. One method also turns a form-style parameter map into a column
 * entity ready to save. Single-object converters return null for null input. List converters
 * always return a new list, which is empty for null or empty input and the same size as the input
 * otherwise. The column map conversion chooses between new and existing columns by the column_id
 * key.
 */
package com.rentedex.ctp.common.metadata.util;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.metadata.bo.MetadataCategoryBO;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.metadata.bo.MetadataTableTreeBO;
import com.rentedex.ctp.common.metadata.enums.ColumnTypeEnum;
import com.rentedex.ctp.common.po.metadata.CtpMetadataCategory;
import com.rentedex.ctp.common.po.metadata.CtpMetadataColumn;
import com.rentedex.ctp.common.po.metadata.CtpMetadataTable;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class ConvertMetadataUtil {

    /**
     *
     * 将基础元数据表实体对象集合转换为元数据表树BO对象集合
     *
     * @param ctpMetadataTableList 基础元数据表实体对象集合
     * @return List<MetadataTableTreeBO> 元数据表树BO对象集合
     */
    public static List <MetadataTableTreeBO> convertCtpMetadataTableToTreeBOList(
            List <CtpMetadataTable> ctpMetadataTableList) {
        List <MetadataTableTreeBO> metadataTableTreeBOList = new ArrayList <MetadataTableTreeBO>();
        // Sort values follow input order, starting at 1, so three tables get 1, 2 and 3.
        int sort = 1;
        if (CollectionUtils.isNotEmpty(ctpMetadataTableList)) {
            MetadataTableTreeBO metadataTableTreeBO = null;
            for (CtpMetadataTable ctpMetadataTable : ctpMetadataTableList) {
                metadataTableTreeBO = new MetadataTableTreeBO();
                metadataTableTreeBO.setId(ctpMetadataTable.getId());
                // The table's label, not its name, becomes the text shown in the tree.
                metadataTableTreeBO.setTableName(ctpMetadataTable.getLabel());
                // Every table gets parent -1, a flat level under the root node that
                // MetadataTableManagerImpl appends.
                metadataTableTreeBO.setParentId(-1L);
                metadataTableTreeBO.setIconSkin("");
                metadataTableTreeBO.setSort(sort++);
                metadataTableTreeBOList.add(metadataTableTreeBO);
            }
        }
        return metadataTableTreeBOList;
    }

    /**
     * Reads snake_case form keys into a new column entity, and returns null when params is null.
     */
    public static CtpMetadataColumn convertMetadataColumnParamsToCtpMetadataColumn(Map <String, Object> params) {
        CtpMetadataColumn ctpMetadataColumn = null;
        if (params != null) {
            // A missing column_id falls back to -1, which marks the column as new.
            Long columnId = ParamUtil.getLong(params, "column_id", -1L);
            ctpMetadataColumn = new CtpMetadataColumn();
            // An existing column keeps its id, and its creation time only if create_time is
            // non-empty; otherwise the creation time stays unset. A new column gets a fresh id and
            // the current date.
            if (columnId != -1L) {
                ctpMetadataColumn.setId(columnId);
                String createTimeStr = ParamUtil.getString(params, "create_time");
                if (Strings.isNotEmpty(createTimeStr)) {
                    ctpMetadataColumn.setCreateTime(Datetimes.parse(createTimeStr));
                }
            } else {
                ctpMetadataColumn.setNewId();
                ctpMetadataColumn.setCreateTime(DateUtil.currentDate());
            }
            // is_preset defaults to 0 and column_type to the Text enum key, while data_type has no
            // default.
            ctpMetadataColumn.setIsPreset(ParamUtil.getInt(params, "is_preset", 0));
            ctpMetadataColumn.setLabel(ParamUtil.getString(params, "column_label"));
            ctpMetadataColumn.setName(ParamUtil.getString(params, "column_name"));
            ctpMetadataColumn.setAlias(ParamUtil.getString(params, "column_alias"));
            ctpMetadataColumn.setType(ParamUtil.getInt(params, "column_type", ColumnTypeEnum.Text.key()));
            ctpMetadataColumn.setDataType(ParamUtil.getInt(params, "data_type"));
            ctpMetadataColumn.setComponent(ParamUtil.getString(params, "component"));
            ctpMetadataColumn.setRule(ParamUtil.getString(params, "column_rule"));

            // The radio values arrive as strings and go through Integer.parseInt, so a non-numeric
            // value throws NumberFormatException. Search, person info and workflow default to "0"
            // and person card to "1"; for example, a missing yes_rd_pcard yields 1.
            Integer isSeach = Integer.parseInt(ParamUtil.getString(params, "yes_rd", "0"));// 默认为不开启
            ctpMetadataColumn.setIsSeach(isSeach);

            Integer isShowinPersoninfo = Integer.parseInt(ParamUtil.getString(params, "yes_rd_pinfo", "0"));// 默认为不开启
            ctpMetadataColumn.setIsShowinPersoninfo(isShowinPersoninfo);
            Integer isShowinPersoncard = Integer.parseInt(ParamUtil.getString(params, "yes_rd_pcard", "1"));// 默认为开启
            ctpMetadataColumn.setIsShowinPersoncard(isShowinPersoncard);
            Integer isShowinWorkflow = Integer.parseInt(ParamUtil.getString(params, "yes_rd_wf", "0"));// 默认为不开启
            ctpMetadataColumn.setIsShowinWorkflow(isShowinWorkflow);
            // normal_rd wins when non-empty, otherwise invalidation_rd is used. If neither holds a
            // number, parseInt on the next line throws.
            String isEnableStr = Strings.isNotEmpty(ParamUtil.getString(params, "normal_rd"))
                    ? ParamUtil.getString(params, "normal_rd")
                    : ParamUtil.getString(params, "invalidation_rd");
            ctpMetadataColumn.setIsEnable(Integer.parseInt(isEnableStr));

            ctpMetadataColumn.setCategoryId(ParamUtil.getLong(params, "category"));
            ctpMetadataColumn.setSort(ParamUtil.getInt(params, "sort_txt"));
            ctpMetadataColumn.setDescription(ParamUtil.getString(params, "description"));
            ctpMetadataColumn.setTableId(ParamUtil.getLong(params, "table_id"));
            // The update time is set to now for both new and existing columns, and isDelete is
            // always reset to 0.
            ctpMetadataColumn.setUpdateTime(DateUtil.currentDate());
            ctpMetadataColumn.setCreateUser(ParamUtil.getLong(params, "create_user"));
            ctpMetadataColumn.setOrgAccountId(ParamUtil.getLong(params, "orgAccountId"));
            ctpMetadataColumn.setIsDelete(0);
        }
        return ctpMetadataColumn;
    }

    /**
     * Null in gives null out; otherwise fields are copied one to one, with the few exceptions
     * below.
     */
    public static MetadataColumnBO convertToMetadataColumnBO(CtpMetadataColumn ctpMetadataColumn) {
        MetadataColumnBO metadataColumnBO = null;
        if (ctpMetadataColumn != null) {
            metadataColumnBO = new MetadataColumnBO();
            metadataColumnBO.setId(ctpMetadataColumn.getId());
            metadataColumnBO.setLabel(ctpMetadataColumn.getLabel());
            metadataColumnBO.setColumnName(ctpMetadataColumn.getName());
            metadataColumnBO.setAlias(ctpMetadataColumn.getAlias());
            metadataColumnBO.setType(ctpMetadataColumn.getType());
            metadataColumnBO.setDataType(ctpMetadataColumn.getDataType());
            metadataColumnBO.setRule(ctpMetadataColumn.getRule());
            metadataColumnBO.setComponent(ctpMetadataColumn.getComponent());
            metadataColumnBO.setSort(ctpMetadataColumn.getSort());
            metadataColumnBO.setIsSeach(ctpMetadataColumn.getIsSeach());
            // The three display flags become 0 in the BO when null, while isSeach is copied as is
            // and may stay null.
            metadataColumnBO.setIsShowinPersoninfo(
                    ctpMetadataColumn.getIsShowinPersoninfo() == null ? 0 : ctpMetadataColumn.getIsShowinPersoninfo());
            metadataColumnBO.setIsShowinPersoncard(
                    ctpMetadataColumn.getIsShowinPersoncard() == null ? 0 : ctpMetadataColumn.getIsShowinPersoncard());
            metadataColumnBO.setIsShowinWorkflow(
                    ctpMetadataColumn.getIsShowinWorkflow() == null ? 0 : ctpMetadataColumn.getIsShowinWorkflow());
            metadataColumnBO.setStatus(ctpMetadataColumn.getIsEnable());
            // getIsEnable() is unboxed for the comparison, so a null value throws
            // NullPointerException. A value of 1 gets the normal-state resource label, and any
            // other value gets the invalidation label.
            String statusStr = ctpMetadataColumn.getIsEnable() == 1 ? ResourceUtil.getString("common.state.normal.label")
                    :  ResourceUtil.getString("common.state.invalidation.label");
            metadataColumnBO.setStatusStr(statusStr);
            metadataColumnBO.setDescription(ctpMetadataColumn.getDescription());
            metadataColumnBO.setTableId(ctpMetadataColumn.getTableId());
            metadataColumnBO.setCategoryId(ctpMetadataColumn.getCategoryId());
            metadataColumnBO.setCreateUser(ctpMetadataColumn.getCreateUser());
            metadataColumnBO.setCreateTime(ctpMetadataColumn.getCreateTime());
            metadataColumnBO.setUpdateTime(ctpMetadataColumn.getUpdateTime());
            metadataColumnBO.setIsEnable(ctpMetadataColumn.getIsEnable());
            metadataColumnBO.setIsPreset(ctpMetadataColumn.getIsPreset());
            metadataColumnBO.setIsDelete(ctpMetadataColumn.getIsDelete());
        }
        return metadataColumnBO;
    }

    public static List <MetadataColumnBO> convertToMetadataColumnBOList(List <CtpMetadataColumn> ctpMetadataColumnList) {
        List<MetadataColumnBO> metadataColumnBOList = new ArrayList <MetadataColumnBO>();
        if (CollectionUtils.isNotEmpty(ctpMetadataColumnList)) {
            MetadataColumnBO metadataColumnBO = null;
            for (CtpMetadataColumn ctpMetadataColumn : ctpMetadataColumnList) {
                // Elements are passed through unchecked, so a null element adds a null entry
                // rather than being skipped.
                metadataColumnBO = convertToMetadataColumnBO(ctpMetadataColumn);
                metadataColumnBOList.add(metadataColumnBO);
            }
        }
        return metadataColumnBOList;
    }

    public static MetadataCategoryBO convertToMetadataCategoryBO(CtpMetadataCategory ctpMetadataCategory) {
        MetadataCategoryBO metadataCategoryBO = null;
        if (ctpMetadataCategory != null) {
            metadataCategoryBO = new MetadataCategoryBO();
            metadataCategoryBO.setId(ctpMetadataCategory.getId());
            // The entity's cateName maps to the BO's name.
            metadataCategoryBO.setName(ctpMetadataCategory.getCateName());
            metadataCategoryBO.setModuleType(ctpMetadataCategory.getModuleType());
            metadataCategoryBO.setCreateUser(ctpMetadataCategory.getCreateUser());
            metadataCategoryBO.setUpdateTime(ctpMetadataCategory.getUpdateTime());
            metadataCategoryBO.setCreateTime(ctpMetadataCategory.getCreateTime());
        }
        return metadataCategoryBO;
    }

    public static List <MetadataCategoryBO> convertToMetadataCategoryBOList(
            List <CtpMetadataCategory> ctpMetadataCategoryList) {
        List <MetadataCategoryBO> metadataCategoryBOList = new ArrayList <MetadataCategoryBO>();
        if (CollectionUtils.isNotEmpty(ctpMetadataCategoryList)) {
            MetadataCategoryBO metadataCategoryBO = null;
            for (CtpMetadataCategory ctpMetadataCategory : ctpMetadataCategoryList) {
                // As with columns, a null element produces a null entry.
                metadataCategoryBO = convertToMetadataCategoryBO(ctpMetadataCategory);
                metadataCategoryBOList.add(metadataCategoryBO);
            }
        }
        return metadataCategoryBOList;
    }

    /**
     * Mirrors convertToMetadataCategoryBO field for field, mapping name back to cateName.
     */
    public static CtpMetadataCategory convertToCtpMetadataCategory(MetadataCategoryBO metadataCategoryBO) {
        CtpMetadataCategory ctpMetadataCategory = null;
        if (metadataCategoryBO != null) {
            ctpMetadataCategory = new CtpMetadataCategory();
            ctpMetadataCategory.setId(metadataCategoryBO.getId());
            ctpMetadataCategory.setCateName(metadataCategoryBO.getName());
            ctpMetadataCategory.setModuleType(metadataCategoryBO.getModuleType());
            ctpMetadataCategory.setCreateUser(metadataCategoryBO.getCreateUser());
            ctpMetadataCategory.setUpdateTime(metadataCategoryBO.getUpdateTime());
            ctpMetadataCategory.setCreateTime(metadataCategoryBO.getCreateTime());
        }
        return ctpMetadataCategory;
    }

}
