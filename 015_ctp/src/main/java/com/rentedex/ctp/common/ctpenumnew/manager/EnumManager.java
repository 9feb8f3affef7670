package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 枚举维护
 */
public interface EnumManager {
	
	/**
	 * 获取所有枚举
	 * @return
	 * @throws BusinessException
	 */
	Map<Long, CtpEnumBean> getAllEnums() throws BusinessException;
	
	/**
	 * 获取用户枚举，可以用户编辑
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumBean> getUserEnums() throws BusinessException; 
	
	/**
	 * 获取用户枚举，包括图片枚举
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumBean> getUserImageEnums() throws BusinessException;
	
	/**
	 * 从图片枚举中找出指定枚举
	 * @param enumId
	 * @return
	 * @throws BusinessException
	 */
	CtpEnumBean findEnumInImageEnums(Long enumId) throws BusinessException ;
	
	/**
	 * 获取个人图片枚举，包括公共图片
	 * @param userId
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumBean> getUserImageEnums(Long userId) throws BusinessException;
	
	/**
	 * 获取所有枚举值
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumItem> getAllEnumItem() throws BusinessException;
	
	/**
	 * 获取系统枚举
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumBean> getSysEnums() throws BusinessException;
	
	/**
	 * 获取子枚举
	 * @param parentId
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumBean> getAllChildrenEnum(Long parentId) throws BusinessException;
	
	/**
	 * 获取根枚举
	 * @param accountId
	 * @param categoryType
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumBean> getAllRootEnums(Long accountId, Long categoryType) throws BusinessException;
	
	/**
	 * 获取根枚举
	 * @param accountId
	 * @param categoryType
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpEnumBean> getAllRootImageEnums(Long accountId, Long categoryType) throws BusinessException;
	
	/**
	 * 新建组织模型，获取父枚举
	 * @param type
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpEnumBean> getAllOrgCtpEnum(Long type) throws BusinessException;
	
	/**
	 * 获取所有组织枚举
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpEnumBean> getAllOrgCtpEnum() throws BusinessException;
	
	/**
	 * 根据枚举分类获取枚举
	 * @param moduleType
	 * @return
	 * @throws BusinessException
	 */
	Map<String, CtpEnumBean> getEnumMapByCategory(ModuleType moduleType) throws BusinessException;
	
	/**
	 * 获取枚举对象
	 * @param enumId
	 * @return
	 * @throws BusinessException
	 */
	public CtpEnumBean getEnum(Long enumId) throws BusinessException;
	
	/**
	 * 根据编码获取枚举
	 * @param proCode
	 * @return
	 * @throws BusinessException
	 */
	CtpEnumBean getEnumByProCode(String proCode) throws BusinessException;
	
	/**
	 * 保存枚举值 
	 * @param enumId
	 * @param level
	 * @param enumItem
	 * @throws BusinessException
	 */
	public void saveEnumItem(Long enumId, int level, CtpEnumItem enumItem) throws BusinessException;
	
	/**
	 * 保存枚举
	 * @param ctpEnum
	 * @throws BusinessException
	 */
	public void saveEnum(CtpEnum ctpEnum) throws BusinessException;
	
	/**
	 * 是否有多级枚举项
	 * @param enumItemId
	 * @return
	 * @throws BusinessException
	 */
	boolean hasMoreLevelEnumItem(Long enumItemId) throws BusinessException;
	
	/**
	 * 是否有多级枚举项
	 * @param ctpEnum
	 * @return
	 * @throws BusinessException
	 */
	boolean hasMoreLevelEnumItemNew(CtpEnumBean ctpEnum) throws BusinessException;
	
	/**
	 * 是否有子枚举项
	 * @param enumItemId
	 * @return
	 * @throws BusinessException
	 */
	boolean hasEnumItemChildren(Long enumItemId) throws BusinessException;
	
	/**
	 * 是否有子枚举
	 * @param enumItemId
	 * @return
	 * @throws BusinessException
	 */
	boolean hasEnumChildren(Long enumItemId) throws BusinessException;
	
	/**
	 * 获取所有顶级枚举
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumBean> getAllEnumType() throws BusinessException;
	
	/**
	 * 删除枚举
	 * @param enumId
	 * @throws BusinessException
	 */
	public void deleteEnum(Long enumId) throws BusinessException;
	
	/**
	 * 删除枚举之前，捕获异常，关联其他应用时，需要更改关联枚举编号
	 * @param enumId
	 * @throws BusinessException
	 */
	public void updateEnumRef(Long enumId) throws BusinessException;
	
	/**
	 * 删除枚举之前，捕获异常，关联其他应用时，需要更改关联枚举编号
	 * @param enumId
	 * @param name
	 * @throws BusinessException
	 */
	public void updateEnumRef(Long enumId,String name) throws BusinessException;
	
	/**
	 * 删除枚举项更新和其他表中关联
	 * @param enumItemId
	 * @param ref
	 * @throws BusinessException
	 */
	void updateEnumItemRef(Long enumItemId,Long ref) throws BusinessException;
	
	/**
	 * Overload that works on field names instead of an enum item id. Because (Long, Long), (Long,
	 * String) and (String, String) overloads all exist, a call with a bare null argument can fail
	 * to compile as ambiguous. Cast the null to the intended type.
	 */
	void updateEnumItemRef(String oldFieldName,String fieldName) throws BusinessException;
	
	/**
	 * Single-argument overload, so no ambiguity arises with the two-argument forms.
	 */
	void updateEnumItemRef(Long enumItemId) throws BusinessException;
	
	/**
	 * The second argument's type alone picks this overload over updateEnumItemRef(Long, Long).
	 * With a null literal, cast it to String to reach this one.
	 */
	void updateEnumItemRef(Long enumItemId,String ref) throws BusinessException;
	
	/**
	 * 从数据库获取枚举项
	 * @param itemId
	 * @return
	 * @throws BusinessException
	 */
	CtpEnumItem getCtpEnumItem(Long itemId) throws BusinessException;
	
	/**
	 * 从缓存中获取要获取的枚举项
	 * @param itemId
	 * @return
	 * @throws BusinessException
	 */
	CtpEnumItem getCacheEnumItem(Long itemId) throws BusinessException;
	
	/**
	 * 根据显示值获取枚举项，但值不唯一，目前只用于新建组织模型的字符串和数字的查找
	 * @param showValue
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumItem> getItemListByShowValue(String showValue) throws BusinessException;
	
	/**
	 * 获取某个枚举下的枚举项
	 * @param enumId
	 * @param showvalue
	 * @return
	 * @throws BusinessException
	 */
	CtpEnumItem getItemByEnumId(Long enumId,String showvalue) throws BusinessException;
	
	/**
	 * 获取枚举下指定级别指定名称的枚举项
	 * @param enumId
	 * @param showValue
	 * @param itemLevel
	 * @return
	 * @throws BusinessException
	 */
	CtpEnumItem getItemByEnumIdAndLevel(Long enumId,String showValue,int itemLevel) throws BusinessException;
	
	/**
	 * 获取最顶层枚举的枚举项
	 * @param enumId 枚举编号
	 * @param showvalue 枚举名称
	 * @return
	 * @throws BusinessException
	 */
	CtpEnumItem getCtpEnumItem(Long enumId,int type,String showvalue) throws BusinessException;
	
	/**
	 * 获取顶层枚举下的所有枚举值
	 * @param enumId
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumItem> getCtpEnumItem(Long enumId,int type) throws BusinessException;
	
	/**
	 * 获取末级枚举值
	 * @param enumId
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumItem> getLastCtpEnumItem(Long enumId) throws BusinessException;
	
	/**
	 * 删除枚举值
	 * @param enumItemId
	 * @throws BusinessException
	 */
	void deleteEnumItem(Long enumItemId) throws BusinessException;
	
	/**
	 * 根据枚举获取枚举项
	 * @param enumId
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumItem> getEmumItemByEmumId(Long enumId) throws BusinessException;
	
	/**
	 * 获取枚举下第一级枚举值
	 * @param enumId
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumItem> getFirstLevelItemsByEmumId(Long enumId) throws BusinessException;
	
	/**
	 * 根据根节点获取枚举值显示值
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpEnumItem> getEnumItemByRootId(List<Long> id) throws BusinessException;
	
	/**
	 * <pre>
	 * 如：EnumNameEnum.edoc_doc_type 某枚举名，通过proCode,获取到当前State
	 * 注意：这里proCode在手动生成的枚举中为手动输入的值,非自动生成!!!
	 * </pre>
	 * @param eName
	 * @param proCode
	 * @return 枚举项
	 */
	public CtpEnumItem getEnumItem(EnumNameEnum eName,String proCode)throws BusinessException;
	
	/**
	 * <pre>
	 * 对应`getEnumItem`只用获取对应不同chain下，不同的枚举项
	 * `chain_id_` 字段不再随便一个的实体内容，而是EnumNameEnum的名称。
	 * 
	 * 如：EnumNameEnum.edoc_doc_type 某枚举名，通过proCode,获取到当前State
	 * 注意：这里proCode在手动生成的枚举中为手动输入的值,非自动生成!!!
	 * </pre>
	 * @param eName
	 * @param proCode
	 * @return 枚举项名称
	 */
	public String getEnumItemLabel(EnumNameEnum eName,String proCode)throws BusinessException;

	/**
	 * 根据枚举名，返回枚举项列表
	 * @param eName
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpEnumItem> getEnumItemByProCode(EnumNameEnum eName)throws BusinessException;

	/**
	 * 添加枚举重名判断
	 * @param enumId
	 * @param showValue
	 * @param enumType
	 * @param userId
	 * @param category
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	boolean checkName(Long enumId, String showValue, Long enumType, int userId, int category, int accountId) throws BusinessException;
	
	/**
	 * 添加枚举项重名判断
	 * @param enumId
	 * @param showvalue
	 * @param itemId
	 * @param level
	 * @return
	 * @throws BusinessException
	 */
	boolean checkItemValue(Long enumId , String showvalue, Long itemId, int level) throws BusinessException;
	
	/**
	 * 删除单个枚举判断是否能删除
	 * @param enumId
	 * @param type
	 * @return
	 * @throws BusinessException
	 */
	boolean validateEnumDel(int enumId, String type) throws BusinessException;
	
	/**
	 * 删除枚举项判断是否能删除
	 * @param itemId
	 * @return
	 * @throws BusinessException
	 */
	String  validateEnumItemDel(String itemId) throws BusinessException;
	
	/**
	 * 新建组织模型枚举树型展示
	 * @param p
	 * @return
	 * @throws BusinessException
	 */
	List<Map<String, Object>> getEnumListTree(Map<String,String> p) throws BusinessException;
	
	/**
	 * 枚举列表展示
	 * @param flipInfo
	 * @param params
	 * @return
	 */
	FlipInfo enumTableList(FlipInfo flipInfo, Map<String, Object> params)throws BusinessException;
	
	/**
	 * 枚举列表展示
	 * @param flipInfo
	 * @param params
	 * @return
	 */
	FlipInfo enumItemTableList(FlipInfo flipInfo, Map<String, Object> params)throws BusinessException;
	
	/**
	 * 绑定枚举列表展示
	 * @param p
	 * @return
	 * @throws BusinessException
	 */
	List<Map<String, Object>> getEnumCategoryTree(Map<String,String> p) throws BusinessException;
	
	/**
	 * 绑定枚举列表展示
	 * @param p
	 * @return
	 * @throws BusinessException
	 */
	List<Map<String, Object>> getBindEnumTree(Map<String,String> p) throws BusinessException;
	
	/**
	 * 导入枚举保存
	 * @param filePath
	 * @throws BusinessException
	 */
	String saveDataFromImportExcel(Long accountId, int identifier, Long userId,String filePath) throws BusinessException;
	
	/**
	 * 导出枚举
	 * @param withItems
	 * @param idsCheck
	 * @param scopeCheck
	 * @param accountsCheck
	 * @return
	 */
	List<CtpEnumBean> exportEnums(boolean withItems, List<Long> idsCheck, List<Long> scopeCheck, List<Long> accountsCheck);
	
	/**
	 * 导入枚举
	 * @param enums
	 * @throws BusinessException
	 */
	void importEnums(Long accountId,int identifier, List<CtpEnumItem> enums) throws BusinessException;
	
	/**
	 * 验证枚举重名
	 * @param enumBean
	 * @return
	 * @throws BusinessException
	 */
	boolean isExistSameEnumName(CtpEnum enumBean)throws BusinessException;
	
	/**
	 * 更新枚举，同步缓存
	 * @param enumBich
	 * @throws BusinessException
	 */
	public void updateEnumCache(List<CtpEnum> enumBich) throws BusinessException;
	
	/**
	 * 枚举项缓存更新
	 * @param ctpEnumItems
	 * @throws BusinessException
	 */
	void updateEnumItemCache(List<CtpEnumItem> ctpEnumItems) throws BusinessException;
	
	/**
	 * 判断传入的枚举是否为图片枚举，不限是谁的
	 * @param enumId
	 * @return boolean
	 */
	boolean isUserImageEnum(Long enumId) throws BusinessException;
	
	/**
	 * 判断是否为图片枚举，不限是谁的
	 * @param enumBean
	 * @return boolean
	 */
	boolean isUserImageEnum(CtpEnumBean enumBean) throws BusinessException;
	
	/**
	 * 根据枚举名和级别去处层级关系，只使用于数字和布尔类型
	 * @param refEnumId
	 * @param level
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumItem> getFormRadioEnumItemList(long refEnumId,int level, long parentId, Long itemId, boolean isCanBlank, boolean isAddChildNumberrEnum)throws BusinessException;
	
	/**
	 * 获取下拉或者复选框枚举
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumItem> getFormSelectEnumItemList(Map<String,Object> params)throws BusinessException;
	
	/**
	 * 创建空的枚举
	 * @param level
	 * @return
	 * @throws BusinessException
	 */
	CtpEnumItem createEmptyEnum(int level)throws BusinessException;
	
	/**
	 * 根据枚举和级别去找枚举项
	 * @param refEnumId
	 * @param level
	 * @param parentId
	 * @param itemId
	 * @param onlyOne
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumItem> getCtpEnumItemByRefEnumIdAndLevel(long refEnumId,int level, long parentId, Long itemId, boolean onlyOne)throws BusinessException;
	
	/**
	 * 获取业务枚举
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumBean> getBusinessEnums() throws BusinessException;
	
	/**
	 * 根据条件获取枚举
	 * @param allEnums
	 * @param str
	 * @param type
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumBean> getEnumListByItemFilter(List<CtpEnumBean> allEnums, String str, boolean type ) throws BusinessException;
	
	/**
	 * 根据枚举项名称获取枚举项
	 * @param enumItems
	 * @param keyword
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumItem> getItemListByFilter(List<CtpEnumItem> enumItems, String keyword ) throws BusinessException;
	
	/**
	 * 根据枚举名称获取枚举
	 * @param allEnums
	 * @param keyword
	 * @return
	 * @throws BusinessException
	 */
	List<CtpEnumBean> getEnumListByFilter(List<CtpEnumBean> allEnums, String keyword ) throws BusinessException;
}
