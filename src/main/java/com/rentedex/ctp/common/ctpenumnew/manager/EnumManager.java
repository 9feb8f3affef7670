/*
 * Declares the service contract for enums and their items. It covers lookups by id, code, name,
 * level, parent or account, along with saves and deletes, reference marking, cache maintenance,
 * filtering, tree and paged table views, and Excel import and export. Enums are returned as
 * CtpEnumBean, while CtpEnum and CtpEnumItem are the forms passed into saves, and CtpEnumMember
 * lists carry an enum's members. Most methods declare BusinessException, two declare plain
 * Exception and the rest declare none. Many names are overloaded, so the argument types, not just
 * the name, pick the operation.
 */
package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumMember;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The interface holds no state and no default methods, so all behaviour, including any caching,
 * comes from the implementing class.
 */
public interface EnumManager
{
    //从缓存中读取：平台、用户自定义枚举及枚举项。
    public Map<Long, CtpEnumBean> getAllEnums();

    // 用户自定义枚举。
    public List<CtpEnumBean> getUserEnums() throws BusinessException;

    // 用户可编辑的系统枚举。
    public List<CtpEnumBean> getCanEditlSysEnums() throws BusinessException;

    // 获得所有的系统枚举
    public List<CtpEnumBean> getAllRootEnums(String category, Long curUserId);

    // 获得所有的Ao系统枚举
    public List<CtpEnumBean> getAllOrgAoEnum(Long accountId);

    // 获得所有的儿子
    public List<CtpEnumBean> getAllChildrenEnum(Long subParentId) throws BusinessException;

    /**
     * This overload takes no account id, while the overload below takes one explicitly.
     */
    public List<CtpEnumBean> getUserImageEnums() throws BusinessException;

    /**
     * Takes an enum reference id and returns a single bean, unlike the list-returning image
     * lookups around it.
     */
    public CtpEnumBean findEnumInImageEnums(Long enumRef) throws BusinessException;

    public List<CtpEnumBean> getUserImageEnums(Long accountId) throws BusinessException;

    public List<CtpEnumBean> getUserBusinessImageEnums() throws BusinessException;

    public List<CtpEnumBean> getUserBusinessImageEnums(Long accountId) throws BusinessException;

    /**
     * Both ids are Long, user first and then account, so passing them in swapped order still
     * compiles.
     */
    public List<CtpEnumBean> getUserBusinessImageRootEnums(Long curUserId, Long curAccountId) throws BusinessException;

    public List<CtpEnumBean> getUserBusinessRootEnums(Long curUserId, Long curAccountId) throws BusinessException;

    public List<CtpEnumBean> getUserBusinessEnums() throws BusinessException;

    public List<CtpEnumBean> getUserBusinessEnums(Long curUserId) throws BusinessException;

    /**
     * Takes no filter, so the caller gets the whole flat item list.
     */
    public List<CtpEnumItem> getAllEnumItem() throws BusinessException;
    
    public List<CtpEnumBean> getSysEnums() throws BusinessException;

    // 获得所有的系统枚举
    public List<CtpEnumBean> getAllRootEnums(Long accountId, Long curUserId) throws BusinessException;

    // 获得所有的系统图片枚举
    public List<CtpEnumBean> getAllRootImageEnums(Long accountId, Long curUserId) throws BusinessException;

	//获取所有ctp枚举 ，
	public List<CtpEnumBean> getAllOrgCtpEnum(Long accountId) throws BusinessException;

	//获取所有ctp枚举 ，
	public List<CtpEnumBean> getAllOrgCtpEnum() throws BusinessException;
	
	/**
	 * Keys the result by String, whereas getAllEnums keys by Long, and it selects by ModuleType.
	 */
	public Map<String, CtpEnumBean> getEnumMapByCategory(ModuleType moduleType) throws BusinessException;

    /**
     * 获取ctpEnum对象信息
     */
    public CtpEnumBean getEnum(Long id);

    /**
     * 获取ctpEnum信息,根据枚举的编码字符串。
     */
    public CtpEnumBean getEnumByProCode(String proCode);

    /**
     * 获取ctpEnum信息,根据CtpEnum的proCode,
     */
    public CtpEnumBean getEnum(String proCode);

    /**
     * 保存枚举项，根据parentId判断父枚举项。
     *
     * @throws BusinessException
     */
    public void saveEnumItem(Long parentId, int level, CtpEnumItem ctpEnumItem) throws BusinessException;

    /**
     * 保存枚举，同时循环遍历枚举项
     *  
     * @throws BusinessException
     */
    public void saveEnum(CtpEnum ctpEnum) throws BusinessException;

    /* 保存枚举，同时循环遍历枚举项
     * @param ctpEnum
     * @param members
     * @throws BusinessException
     */
    public void saveEnum(CtpEnum ctpEnum, List<CtpEnumMember> members) throws BusinessException;

    /**
     * Takes the enum by id together with a CtpEnumMember list, instead of the full CtpEnum that
     * the two-argument saveEnum takes.
     */
    public void updateEnumAuth(Long id, List<CtpEnumMember> members) throws BusinessException;

    /** Saves the enum with its authorised members (CTP_ENUM_MEMBER), in place of its former ones. */
    public void saveOrUpdateCtpEnumBean(CtpEnumBean ctpEnumBean) throws BusinessException;

    /**
     * 根据枚举项id获取枚举项
     */
    @AjaxAccess
    public CtpEnumItem getItemById(Long id) throws BusinessException;

    /**
     * 判断是否有多级枚举项
     */
    public boolean hasMoreLevelEnumItem(Long id) throws BusinessException;

    /**
     * Same question as hasMoreLevelEnumItem, but asked of a bean instead of an id.
     */
    public boolean hasMoreLevelEnumItemNew(CtpEnumBean enumBean) throws BusinessException;

    /**
     * 判断是否有枚举项
     */
    public boolean hasEnumItemChildren(Long id) throws BusinessException;

    /**
     * 判断枚举是否有枚举项
     */
    public boolean hasEnumChildren(Long id) throws BusinessException;

    /**
     * 获取所有的EnumType
     */
    public List<CtpEnumBean> getAllEnumType() throws BusinessException;

    public void deleteEnum(Long id) throws BusinessException;

    // 删除枚举缓存
    public void deleteEnumCache(Long id) throws BusinessException;

    /**
     * Besides the item id, callers must supply the boolean isCond.
     */
    public void deleteEnumItemCache(Long id, boolean isCond) throws BusinessException;

    /**
     * Takes a whole list of beans, so a set is restored in one call.
     */
    public void restoreEnumCache4AppUpgrade(List<CtpEnumBean> enumBeanList) throws BusinessException;

    /**
     * Batch saves take the persisted CtpEnum and CtpEnumItem forms, not beans.
     */
    public void saveCtpEnums(List<CtpEnum> ctpEnumList) throws BusinessException;

    public void saveCtpEnumItems(List<CtpEnumItem> ctpEnumItemList) throws BusinessException;

    public void updateEnumRef(Long id) throws BusinessException;

    public void updateEnumRef(Long id, String enumName) throws BusinessException;

    /**
     * This is the only updateEnumItemRef overload that declares no checked exception, and it takes
     * both the enum id and the item id.
     */
    public void updateEnumItemRef(Long enumId, Long enumItemId);

    /**
     * Declares no checked exception, whereas refEnum and refUserEnum declare BusinessException.
     */
    public void refEnumItem(CtpEnumBean ctpEnumBean, CtpEnumItem childctpEnumItem);

    public void refEnum(CtpEnumBean enumBean) throws BusinessException;

    public void refUserEnumItem(CtpEnumBean ctpEnumBean, CtpEnumItem childctpEnumItem);

    public void refUserEnum(CtpEnumBean enumBean) throws BusinessException;

    public CtpEnumItem getUserDefinedEnumItem(Long enumItemId);

    public CtpEnumBean getFormEnumlistById(Long enumId);

    /**
     * Overloaded on one Long versus a List of Long, so passing a List selects the other form.
     */
    public List<CtpEnumItem> getEnumItemInDatabse(Long topParentId);

    public List<CtpEnumItem> getEnumItemInDatabse(List<Long> enumItemId);

    public CtpEnumItem formEnumvalueToEnumItem(CtpEnumItem ctpEnumItem);

    /**
     * Declares plain Exception rather than BusinessException, so callers must catch the broader
     * type.
     */
    public void refEnumItem(CtpEnumItem ctpEnumItem) throws Exception;

    public CtpEnumItem getEnumItem(Long enumId, String key);

    public CtpEnumItem getEnumItem(Long enumId);

    public List<CtpEnumItem> getEnumItems(EnumNameEnum enumName);

    /**
     * isInner is a boxed Boolean, so null compiles here.
     */
    public List<CtpEnumItem> getEnumItems(EnumNameEnum enumName, Boolean isInner);

    /**
     * Takes ApplicationCategoryEnum, a different category type from the ModuleType used by
     * getEnumMapByCategory.
     */
    public Map<String, CtpEnumBean> getEnumsMap(ApplicationCategoryEnum category);

    /**
     * This checkName takes two Strings and returns a list of ids, while the six-argument checkName
     * returns a boolean.
     */
    public List<Long> checkName(String formAppId, String fieldName);

    /**
     * For the same pair of inputs it returns a Long-to-Long map instead of a list.
     */
    public Map<Long, Long> checEnumName(String formAppId, String fieldName);

    //检查枚举项是否被引用
    public String checkItemIsRef(String enumItemProName, String enumName) throws Exception;

    /**
     * updateEnumItemRef has five overloads: (Long, Long), (String, String), (Long), (List of Long)
     * and (Long, String). A call with (Long, String) picks the last, not the (Long, Long) form.
     */
    public void updateEnumItemRef(String ciProname, String cNName) throws BusinessException;

    public void updateEnumItemRef(Long eiId) throws BusinessException;

    public void updateEnumItemRef(List<Long> enumItemIds) throws BusinessException;

    public void updateEnumItemRef(Long enumId, String enumName) throws BusinessException;

    public CtpEnumItem getCtpEnumItem(Long id) throws BusinessException;

    public CtpEnumItem getCacheEnumItem(Long id) throws BusinessException;

    /**
     * Returns a list rather than a single item for the given show value.
     */
    public List<CtpEnumItem> getItemListByShowValue(String showValue) throws BusinessException;

    public CtpEnumItem getItemByEnumId(Long enumId, String proCode) throws BusinessException;

    /**
     * Level is a boxed Integer here, while getCtpEnumItem takes a primitive int level, so only
     * this method can receive null.
     */
    public CtpEnumItem getItemByEnumIdAndLevel(Long enumId, String proCode, Integer lever) throws BusinessException;

    CtpEnumItem getCtpEnumItem(Long enumId, int level, String proCode) throws BusinessException;

    /**
     * Without the proCode argument, this getCtpEnumItem overload returns every matching item as a
     * list.
     */
    List<CtpEnumItem> getCtpEnumItem(Long enumId, int level) throws BusinessException;

	List<CtpEnumItem> getLastCtpEnumItem(Long enumId) throws BusinessException;

	public void deleteEnumItem(Long id) throws BusinessException;

    public List<CtpEnumItem> getEmumItemByEmumId(Long enumId) throws BusinessException;
    
    List<CtpEnumItem> getFirstLevelItemsByEmumId(Long enumId) throws BusinessException;

    /**
     * Marked deprecated, so the compiler warns at each call site. It takes a list of root ids.
     */
    @Deprecated
    List<CtpEnumItem> getEnumItemByRootId(List<Long> rootIds) throws BusinessException;

    public CtpEnumItem getEnumItem(EnumNameEnum enumName, String fieldName);

    /**
     * Adds a Locale argument to the two-argument getEnumItem that takes EnumNameEnum.
     */
    public CtpEnumItem getEnumItem(EnumNameEnum enumName, String key, Locale locale);

    public String getEnumItemLabel(EnumNameEnum enumName, String key);

    public List<CtpEnumItem> getEnumItemByProCode(EnumNameEnum fromChildren) throws BusinessException;

    /**
     * Adds a Locale, in the same way the getEnumItem overloads do.
     */
    public List<CtpEnumItem> getEnumItemByProCode(EnumNameEnum fromChildren, Locale locale) throws BusinessException;

    /**
     * All six arguments are positional, and the three trailing ints (category, ctpState, scope)
     * share one type, so their order must match.
     */
    boolean checkName(Long accountId, String name, Long id, int category, int ctpState, int scope) throws BusinessException;

    boolean checkItemValue(Long parentId, String proCode, Long id, int itemLevel) throws BusinessException;

    /**
     * The keys arrive as one String, not as a collection.
     */
    boolean validateEnumDel(int type, String keys) throws BusinessException;

    /**
     * Reports its result as a String rather than the boolean used by validateEnumDel.
     */
    String validateEnumItemDel(String enumItemProName) throws BusinessException;

    /**
     * The tree builders return lists of maps. This one and getBindEnumTree take Map<String,
     * Object>, while getEnumCategoryTree takes Map<String, String>.
     */
    List<Map<String, Object>> getEnumListTree(Map<String, Object> condition) throws BusinessException;

    /**
     * Takes the paging FlipInfo and a condition map and returns a FlipInfo.
     */
    FlipInfo enumTableList(FlipInfo flipInfo, Map<String, Object> conditionMap) throws BusinessException;

    FlipInfo enumItemTableList(FlipInfo flipInfo, Map<String, Object> conditionMap) throws BusinessException;

    List<Map<String, Object>> getEnumCategoryTree(Map<String, String> conditionMap) throws BusinessException;

    List<Map<String, Object>> getBindEnumTree(Map<String, Object> conditionMap) throws BusinessException;

    /**
     * fileType is a primitive int but errorLevel a boxed Integer, so only errorLevel may be null.
     * The outcome comes back as a String.
     */
    String saveDataFromImportExcel(Long id, int fileType, Long curAccountId, String filename, boolean isExssl, Long userId, Integer errorLevel) throws BusinessException;

    /**
     * Declares no checked exception. It takes an admin flag and three id lists.
     */
    List<CtpEnumBean> exportEnums(boolean isAdmin, List<Long> enumIds, List<Long> enumItemIds, List<Long> otherAccountIds);

    void importEnums(Long userId, int fileType, List<CtpEnumItem> ctpEnumItems) throws BusinessException;

    boolean isExistSameEnumName(CtpEnum ctpEnum) throws BusinessException;

    /**
     * Cache updates take lists, so several enums or items are refreshed per call.
     */
    void updateEnumCache(List<CtpEnum> ctpEnums) throws BusinessException;

    void updateEnumItemCache(List<CtpEnumItem> updateEnumItems) throws BusinessException;

    boolean isUserImageEnum(Long enumId) throws BusinessException;

    /**
     * Overloaded on an id or a bean, both returning boolean.
     */
    boolean isUserImageEnum(CtpEnumBean enumBean) throws BusinessException;

    /**
     * 通过单选的引用类型获取枚举值
     */
    public List<CtpEnumItem> getFormRadioEnumItemList(long enumId, int extentson, long obj, Long curAccountId,
                                                      boolean formEnum, boolean isSearchTemplate) throws BusinessException;

    /**
     * Takes its inputs as one Map, unlike getFormRadioEnumItemList, which lists them as separate
     * arguments.
     */
    public List<CtpEnumItem> getFormSelectEnumItemList(Map<String, Object> map) throws BusinessException;

    /**
     * Takes an int and returns a single CtpEnumItem.
     */
    public CtpEnumItem createEmptyEnum(int obj) throws BusinessException;


    /**
     * 通过单选的引用类型获取枚举值 获取父子
     */
    public List<CtpEnumItem> getCtpEnumItemByRefEnumIdAndLevel(long enumId, int extentson, long obj, Long curAccountId,
                                                               boolean formEnum) throws BusinessException;

    public List<CtpEnumBean> getBusinessEnums() throws BusinessException;

    /**
     * The isAll flag is passed alongside the bean list and the filter string.
     */
    public List<CtpEnumBean> getEnumListByItemFilter(List<CtpEnumBean> businessEnums, String itemFilter, boolean isAll) throws BusinessException;

    public List<CtpEnumItem> getItemListByFilter(List<CtpEnumItem> items, String itemFilter) throws BusinessException;

    public List<CtpEnumBean> getEnumListByFilter(List<CtpEnumBean> enums, String enumFilter) throws BusinessException;

    public String getEnumString(Long enumId) throws BusinessException;

    public String getENameById(Long enumId) throws BusinessException;

    public String getEItemNameById(Long itemId) throws BusinessException;

    /**
     * Turns an item id into an int.
     */
    public int getDeep(Long item) throws BusinessException;
    
    public Long getEnumIdByProCode(String proCode) throws BusinessException;

    /**
     * Declares no checked exception and takes all item values as one String.
     */
    public String parseToName(String itemValues);

    /**
     * 获取枚举项 title 命名带id  tilte
     *
     * @param nameId enumId_displayName
     * @return enumId
     */
    String parseToIds(String nameId, Long accountId) throws BusinessException;
    
    //获取所有枚举包括上层目录，用于枚举树标签后台处理
    List<CtpEnumBean> getAllEnumListByAccountId(String mode, Long accountId, Long userId) throws BusinessException;

    /**
     * scope is a String and ds a Long.
     */
    List<CtpEnumBean> getEnumCategorys(String scope, Long ds) throws BusinessException;
    
    List<CtpEnumBean> getEnumByParentId(Long parentId) throws BusinessException;

    /**
     * parentId is a primitive long here, so null cannot be passed, unlike the Long taken by
     * getEnumByParentId.
     */
    public List<CtpEnumItem> getChildEnumItems(long parentId) throws BusinessException;

    /**
     * Takes five arguments, name first and then enum id, item id, proCode and parent id.
     */
    public List<CtpEnumItem> getEnumItemByName(String itemName, Long enumId, Long eiId, String proCode, Long parentId) throws BusinessException;

    void saveImportEnumItem(CtpEnumItem enumItem) throws BusinessException;
    
    List<CtpEnumBean> findEnumList(Map<String, Object> condition) throws BusinessException;

    void convertMemberId2Name(List<CtpEnumBean> enumBeans) throws BusinessException;
    
    /**
     * The list overload returns nothing, while this single-bean overload returns a String.
     */
    String convertMemberId2Name(CtpEnumBean cb) throws BusinessException;

    /**
     * Takes no arguments and returns a String.
     */
    String getAuthorizedIncludeElements() throws BusinessException;

    List<CtpEnumItem> getEnumItemByParentId(List<Long> itemIds)
            throws BusinessException;

	/**
	 * Takes the list to filter together with an account id and returns a list of beans.
	 */
	List<CtpEnumBean> filterByAuthorize(List<CtpEnumBean> enumlist,Long enumAcconutId) throws BusinessException;
    List<CtpEnumBean> transCtpEnumToBean(List enums)throws BusinessException;
}
