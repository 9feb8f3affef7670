/*
 * Declares the operations for reading enums and their items, adding, updating and deleting them,
 * marking them as referenced, and checking names for clashes. Enums are addressed by numeric id,
 * by name, by an EnumNameEnum constant or by application category. Items are addressed by id, by
 * enum plus value, or by lists of parent or root ids. EnumManagerImpl in this package implements
 * it by delegating to another manager with the same simple name in a different package.
 */
package com.rentedex.ctp.common.ctpenum.manager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.ctpenum.EnumNameEnum;
import com.rentedex.ctp.common.po.ctpenum.CtpEnum;
import com.rentedex.ctp.common.po.ctpenum.CtpEnumItem;

import java.util.List;
import java.util.Map;

public interface EnumManager {
    //查询所有的枚举
    public Map<String, CtpEnum> getAllEnums();

    public List<CtpEnum> getUserEnums();

    public List<CtpEnum> getsysEnums();

    public List<CtpEnum> getCanEditlSysEnums();

    /**
     * metadataid is a parent enum id in text form; EnumManagerImpl treats null as 0, and a null
     * account_id matches only enums that have no account.
     */
    public List<CtpEnum> getAllRootEnums(String metadataid, Long account_id);

    public List<CtpEnum> getAllOrgAoEnum(Long account_id);

    public CtpEnum getEnum(Long id);

    /**
     * Matches the name stored on the enum, whereas the EnumNameEnum overloads below match the
     * enum's program code.
     */
    public CtpEnum getEnum(String name);

    public Long addEnumItem(CtpEnumItem item) throws Exception;

    public abstract Long addEnumItem(Long parentId, String type, CtpEnumItem item) throws Exception;

    public abstract void updateEnumItem(CtpEnum metadata, CtpEnumItem metadataItem);

    public abstract void deleteEnumItem(CtpEnum metadata, long metadataItemId);

    public abstract Long addEnumToRom(CtpEnum metadata);

    public abstract Long addEnumType(CtpEnum metadata);

    public abstract List<CtpEnum> getAllEnumType();

    public abstract void deleteEnum(CtpEnum metadata);

    public abstract void refEnumItem(CtpEnum metadata, CtpEnumItem item);

    public abstract void refEnum(CtpEnum metadata);

    public abstract void refUserEnumItem(CtpEnum metadata, CtpEnumItem item);

    public abstract void refUserEnum(CtpEnum metadata);

    public abstract void updateEnum(CtpEnum metadata);

    public abstract CtpEnumItem getUserDefinedEnumItem(Long id);

    public abstract CtpEnum getFormEnumlistById(Long id);

    public abstract void deleteEnumItem(String parentId, String[] metadataItemIds) throws Exception;

    public abstract List<CtpEnumItem> getEnumItemInDatabse(Long id);

    public abstract List<CtpEnumItem> getEnumItemInDatabse(List<Long> id);

    public abstract List<CtpEnumItem> getEnumItemInDatabseByRoot(List<Long> id);

    public abstract CtpEnumItem formEnumvalueToEnumItem(CtpEnumItem value);

    //设置枚举节点为枚举引用请求
    public abstract void refEnumItem(CtpEnumItem metadataItem) throws Exception;

    //获取指定枚举和枚举节点值的标签
    public abstract String getEnumItemLabel(EnumNameEnum metadataName, String value);

    //获取特定枚举指定的枚举节点
    public abstract CtpEnumItem getEnumItem(EnumNameEnum name, String value);

    public abstract CtpEnumItem getEnumItem(Long enumId, String value);

    public abstract CtpEnumItem getEnumItem(Long id);

    //通过ProgramCode获取指定枚举的所有枚举项
    public abstract List<CtpEnumItem> getEnumItems(EnumNameEnum name);

    public abstract boolean hasMoreLevelEnumItem(Long id);

    public abstract Map<String, CtpEnum> getEnumsMap(ApplicationCategoryEnum category);

    /**
     * checkName returns at most one matching id; checEnumName maps each matching enum id to its
     * account id, which may be null.
     */
    public abstract List<Long> checkName(String isSystem, String name);

    public abstract Map<Long, Long> checEnumName(String isSystem, String name);

    /**
     * Answers "true", "haschild" or "false" as text rather than as a boolean.
     */
    public abstract String checkItemIsRef(String metadataId, String metadataItemId) throws Exception;
}
