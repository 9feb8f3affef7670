/*
 * Declares the enum service contract for enums (CtpEnumBean, CtpEnum) and their items
 * (CtpEnumItem). It covers lookup by id, name, code, level or parent, saving and deleting, member
 * authorization, cache maintenance, reference updates, name and code checks, and spreadsheet
 * import. It holds only method signatures, so lookup rules, caching and persistence belong to
 * whichever class implements it. Many operations are overloads that differ only in argument types,
 * and callers must keep these apart when passing null.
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
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extending EnumBaseManager means an implementing class must also provide every method of that
 * interface.
 */
public interface EnumManager extends EnumBaseManager{
    List<CtpEnumBean> getAllChildrenEnum(Long accountId) throws BusinessException;
    /**
     * Takes accountId then userId as Long, while the deprecated overload further down takes a
     * String user id first and the account second, so switching between them needs the arguments
     * reordered.
     */
    List<CtpEnumBean> getAllRootEnums(Long accountId,Long userId) throws BusinessException ;
    List<CtpEnumBean> getAllRootImageEnums(Long accountId,Long userId) throws BusinessException;
    /**
     * The getEnum overloads take Long, (Long, Boolean) and String, so a bare getEnum(null) matches
     * both the Long and the String form and fails to compile without a cast.
     */
    CtpEnumBean getEnum(Long enumId);
    CtpEnumBean getEnum(Long enumId,Boolean state);
    CtpEnumBean getEnumByProCode(String proCode);
    List<CtpEnumBean> getAllEnumByProCode(String proCode);
    CtpEnumBean getEnum(String name);
    void saveEnumItem(Long enumId, int level, CtpEnumItem item) throws BusinessException;
	void saveEnum(CtpEnum ctpEnum) throws BusinessException;
	void saveEnum(CtpEnum ctpEnum, List<CtpEnumMember> allMembers) throws BusinessException;
	void updateEnumAuth(Long enumId, List<CtpEnumMember> members) throws BusinessException;
	void updateEnumAuth(List<CtpEnumMember> members) throws BusinessException;
	boolean hasMoreLevelEnumItem(Long id) throws BusinessException;
    boolean hasMoreLevelEnumItemNew(CtpEnumBean enumBean) throws BusinessException;
	boolean hasEnumItemChildren(Long id) throws BusinessException;
    boolean hasEnumChildren(Long enumId) throws BusinessException;	
    public List<CtpEnumBean> getAllEnumType() throws BusinessException;	
	void deleteEnum(Long enumId)throws BusinessException;
	/**
	 * These cache methods return nothing, so a failure reaches the caller through the declared
	 * BusinessException; the item variant also requires the primitive untargeted flag.
	 */
	void deleteEnumCache(Long enumId)throws BusinessException;
	void deleteEnumItemCache(Long enumItemId,boolean untargeted)throws BusinessException;
	void restoreEnumCache4AppUpgrade(List<CtpEnumBean> ctpEnumLst)throws BusinessException;
    public void saveCtpEnums(List<CtpEnum> enums)throws BusinessException; 
    public void saveCtpEnumItems(List<CtpEnumItem> items)throws BusinessException; 
    public void updateEnumRef(Long itemId) throws BusinessException;
    public void updateEnumRef(Long itemId, String enumDesc) throws BusinessException;
    /**
     * This is one of five updateEnumItemRef overloads: (Long, Long), (String, String), (Long),
     * (List of Long) and (Long, String). Only this one declares no checked exception, so callers
     * need no try block for it.
     */
    public void updateEnumItemRef(Long itemId, Long newItemId);
	/**
	 * getEnumItem is overloaded on (Long, String), (Long), (EnumNameEnum, String) and
	 * (EnumNameEnum, String, Locale), and none of them declares BusinessException. With a literal
	 * null as the first of two arguments, the first and third forms both match, so the call needs
	 * a cast.
	 */
	CtpEnumItem getEnumItem(Long enumId, String val);
    CtpEnumItem getEnumItem(Long id);
    /**
     * checkName has three overloads with unrelated return types: this one returns a List of Long,
     * the six-argument one a boolean, and the seven-argument one a Map of String to Boolean.
     */
    public List<Long> checkName(String val, String enumName);
    public void updateEnumItemRef(String param,String str) throws BusinessException;
    
    public void updateEnumItemRef(Long enumItemId) throws BusinessException;
    public void updateEnumItemRef(List<Long> enumItemIdList) throws BusinessException;
    public void updateEnumItemRef(Long enumItemId, String str) throws BusinessException;
    /**
     * getCtpEnumItem by item id returns one item, and so does the (enumId, level, code) form
     * below, while the (enumId, level) and (id, level, Boolean) forms return lists.
     */
    public CtpEnumItem getCtpEnumItem(Long enumItemId)throws BusinessException;

    public CtpEnumItem getItemByCode(String code)throws BusinessException;
	/**
	 * 从缓存获取枚举项
	 * @param enumItemId
	 * @return
	 * @throws BusinessException 
	 */
    public CtpEnumItem getCacheEnumItem(Long enumItemId)throws BusinessException;
	/**
	 * Of these three, only the level-taking list variant returns more than one item; the other two
	 * each return a single CtpEnumItem.
	 */
	public CtpEnumItem getItemByEnumId(Long enumId,String enumcode) throws BusinessException; 
    public CtpEnumItem getItemByEnumIdAndLevel(Long enumId,String enumcode,Integer level) throws BusinessException;
    public List<CtpEnumItem> getItemsByEnumIdAndLevel(Long enumId,String enumcode,Integer level) throws BusinessException; 
    public CtpEnumItem getCtpEnumItem(Long enumId,int level,String enumCode)throws BusinessException;
    public List<CtpEnumItem> getCtpEnumItem(final Long enumId, final int level) throws BusinessException; 	
	public List<CtpEnumItem> getLastCtpEnumItem(final Long enumId) throws BusinessException;	
	public void deleteEnumItem(Long itemId)throws BusinessException;	
	public List<CtpEnumItem> getEmumItemByEmumId(Long enumId)throws BusinessException;

    /**
     *
     * 只获取一级枚举，不获取子枚举
     * @param enumId id
     * @return List<CtpEnumItem>
     * @throws BusinessException BusinessException
     */
    public List<CtpEnumItem> getFirstLevelItemsByEmumId(Long enumId)throws BusinessException;

    /**
     * 根据 EnumNameEnum 和 code 获取枚举项
     * @param enumName EnumNameEnum
     * @param code code
     * @return CtpEnumItem
     */
    CtpEnumItem getEnumItem(EnumNameEnum enumName,String code);

    /**
     * 根据 EnumNameEnum 和 code 获取枚举项
     * @param enumName EnumNameEnum
     * @param code code
     * @return CtpEnumItem
     */
    CtpEnumItem getEnumItem(EnumNameEnum enumName,String code,Locale locale);

    /**
     * 根据枚举项id获取枚举项
     * @param id
     * @return
     */
    @AjaxAccess
    CtpEnumItem getItemById(Long id)throws BusinessException;

    /**
     * 根据枚举项名称检查在同级枚举中是否存在相同名字
     * @param name 枚举项名称
     * @param enumId 枚举id
     * @param itemId 枚举项id
     * @param type  0：根目录；1：大类,2:小类
     * @param level
     * @param minType
     * @return true存在
     * @throws BusinessException
     */
    boolean checkName(Long enumId, String name, Long itemId, int type, int level, int minType)throws BusinessException;


    /**
     * 判断是否某个主枚举中有相同的枚举
     * @param names
     * @return
     * @throws BusinessException
     */
    public boolean isExistSameEnumNames(List<String> names, Long excelId)throws BusinessException;
    
    /**
     * 判断是否存在相同的code
     * @param excelId
     * @param code
     * @param preItem
     * @param level
     * @return
     * @throws BusinessException
     */
    public boolean isExistSameEnumCode(Long excelId,String code,Long preItem ,int level)throws BusinessException;
    
    /**
     * 导入时正确数据录入
     * @throws BusinessException 
     */
    public String saveDataFromImportExcel(Long excelId,int level,Long preItem,String code,boolean isLastData,Long accountId,Integer row) throws BusinessException; 

	/**
	 * 判断同一级别是否有相同名称的枚举集（名称和code）
	 * 
	 * @param ctpEnum
	 * @return
	 */
	boolean isExistSameEnumName(CtpEnum ctpEnum)  throws BusinessException ;
	/**
	 * Both take lists of persistent CtpEnum or CtpEnumItem objects, whereas
	 * restoreEnumCache4AppUpgrade above takes CtpEnumBean instances instead.
	 */
	void updateEnumCache(List<CtpEnum> enumList) throws BusinessException ;
	void updateEnumItemCache(List<CtpEnumItem> itemList) throws BusinessException ;
	/**
	 * 是否是用户图片枚举
	 * 
	 * @param enumId
	 * @return
	 * @throws BusinessException 
	 */
	boolean isUserImageEnum(Long enumId) throws BusinessException ;
	
	/**
	 * 是否是用户图片枚举
	 * 
	 * @param enumBean
	 * @return
	 * @throws BusinessException 
	 */
	boolean isUserImageEnum(CtpEnumBean enumBean) throws BusinessException ;
	
	/**
	 * enumId, level and accountId are primitives here, so passing a null Long auto-unboxes and
	 * throws NullPointerException before the method is entered; preEnumItem is a boxed Long, so a
	 * null reaches the implementation.
	 */
	public List<CtpEnumItem> getFormRadioEnumItemList(long enumId, int level, long accountId, Long preEnumItem, boolean systemFlag, boolean flowFormFlag) throws BusinessException;
	
	//排除配置枚举默认枚举项
	CtpEnumItem createEmptyEnum(int level) throws BusinessException;

    /**
     * This follows the same split: accountId and refEnumId are primitive long and categoryLevel is
     * a primitive int, while preEnumItemId stays a boxed Long that may carry null.
     */
    List<CtpEnumItem> getCtpEnumItemByRefEnumIdAndLevel(long accountId, int categoryLevel, long refEnumId, Long preEnumItemId, boolean isFlowForm) throws BusinessException;

    List<CtpEnumBean> getEnumListByItemFilter(List<CtpEnumBean> list, String filter, boolean isFlowForm) throws BusinessException;

    List<CtpEnumItem> getItemListByFilter(List<CtpEnumItem> list, String filter) throws BusinessException;

    /**
     * Marking filter final on an interface method binds neither callers nor implementing methods.
     */
    List<CtpEnumBean> getEnumListByFilter(List<CtpEnumBean> list, final String filter) throws BusinessException;
    
    /** 
     * 根据枚举ID 获取枚举名
     * @param enumId
     * @return
     */
    String getENameById(Long enumId) throws BusinessException;
    
    /** 
     * 根据枚举项ID 获取枚举项名
     * @param itemId
     * @return
     */
    String getEItemNameById(Long itemId) throws BusinessException;

    /**
     * 根据 proCode获取枚举Id
     * @param proCode
     * @return
     * @throws BusinessException
     */
    Long getEnumIdByProCode(String proCode) throws BusinessException;

    String parseToName(String str);

    List<CtpEnumBean> getEnumCategorys(String spaceType, Long space) throws BusinessException;
    
    /**
     * Parent lookups differ by type: enums go by a boxed Long category, child items by a primitive
     * long, and items by a List of parent ids.
     */
    List<CtpEnumBean> getEnumByParentId(Long category) throws BusinessException;
	/**
	 * 获取枚举项下面的子节点
	 * 
	 * @param parentId
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumItem> getChildEnumItems(long parentId) throws BusinessException;

	List<CtpEnumItem> getEnumItemByName(String strs, Long orgAccountId, Long preItem, String subItem,Long enumId) throws BusinessException;

	void saveImportEnumItem(CtpEnumItem ctpEnum) throws BusinessException;

	/**
	 * The list overload returns void, while the single-bean overload returns its result as a
	 * String.
	 */
	void convertMemberId2Name(List<CtpEnumBean> enums) throws BusinessException;

	String convertMemberId2Name(CtpEnumBean ctpEnums) throws BusinessException;

	List<CtpEnumItem> getEnumItemByParentId(List<Long> parentId) throws BusinessException;

    /**
     * 通过用户Id和枚举权限范围过滤枚举信息
     * @param allEnumBean
     * @param currentUserId
     * @return
     * @throws BusinessException
     */
    List<CtpEnumBean> filterByAuthorize(List<CtpEnumBean> allEnumBean, Long currentUserId) throws BusinessException;


    /**
     * The parameter is a raw List, so the compiler accepts a list of any element type here.
     */
    List<CtpEnumBean> transCtpEnumToBean(List entity) throws BusinessException ;

    CtpEnumBean findEnumInImageEnums(Long subEnumId) throws BusinessException;

    void checkUserPermission(CtpEnum ctpEnum) throws BusinessException;

	public List<CtpEnumItem> getEnumItemList(String flag, Long excelId, Long code, boolean isEnum) throws BusinessException;

    /**
     * 获取所有的枚举（带枚举项）
     * @param appCategoryEnum
     * @return
     */
    Map<String, CtpEnumBean> getEnumsMap(ApplicationCategoryEnum appCategoryEnum);

    List<CtpEnumItem> getEnumItemByRootId(List<Long> rootIds) throws BusinessException;


    @Deprecated
    List<CtpEnumItem> getEnumItemByProCode(EnumNameEnum enumName) throws BusinessException;
    @Deprecated
    List<CtpEnumItem> getEnumItemByProCode(EnumNameEnum enumName,Locale locale) throws BusinessException;
    /**
     * Takes its parameters as a Map of String to String, whereas getBindEnumTree below takes a Map
     * of String to Object; both return a List of maps.
     */
    @Deprecated
    List<Map<String, Object>> getEnumCategoryTree(Map<String, String> params) throws BusinessException ;
    @Deprecated
    Map<String, CtpEnumBean> getEnumMapByCategory(ModuleType moduleType) throws BusinessException;

    /**
     * Both user-business root lookups take the account id first and a manager id (parameter
     * mangerId) second.
     */
    List<CtpEnumBean> getUserBusinessImageRootEnums(Long accountId, Long mangerId) throws BusinessException;

    @Deprecated
    List<CtpEnumBean> getAllRootEnums(String currentUserId, Long accountId);

    List<CtpEnumBean> getUserBusinessRootEnums(Long accountId, Long mangerId) throws BusinessException;

    List<Map<String,Object>> getBindEnumTree(Map<String, Object> enumRange) throws BusinessException;

    List<CtpEnumItem> getChildItemsByItemId(Long itemId);

    List<CtpEnumItem> getItemListByEnumIdAndParentId(Long enumId,Long parentId);

    /**
     * This differs from getCtpEnumItem(Long, int) only by the trailing Boolean, so passing null
     * for flowForm still selects this overload, because the other has no third parameter.
     */
    List<CtpEnumItem> getCtpEnumItem(Long enumItemId, int level, Boolean flowForm) throws BusinessException;

    Map<String,Boolean> checkName(Long subMeta, String subItem, Long fMeta, int i, int j, int levelNew, String spType) throws BusinessException;

    /**
     * Returns a raw Map, so key and value types are undeclared and callers must cast what they
     * read.
     */
    Map getEnumRangeAndCategoryRelation(Boolean isFlow, Integer spType);
}
