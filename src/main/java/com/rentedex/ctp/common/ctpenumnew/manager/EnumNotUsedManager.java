/*
 * Extends EnumDeprecatedManager with operations that refresh, look up, validate, page, export and
 * import enums and enum items, so implementers must supply these plus every deprecated lookup.
 * Some operations take an enum bean together with one item. Others take id lists, code strings or
 * a FlipInfo paging object.
 */
package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface EnumNotUsedManager extends EnumDeprecatedManager{
    //刷新枚举项
    void refEnumItem(CtpEnumBean bean, CtpEnumItem item);
    //刷新枚举
    void refEnum(CtpEnumBean bean) throws BusinessException;
    
    /**
     * User-side counterpart of the refresh pair above, taking the same enum bean and item
     * arguments; refUserEnum below takes just the bean.
     */
    void refUserEnumItem(CtpEnumBean bean, CtpEnumItem item);
    
    void refUserEnum(CtpEnumBean bean) throws BusinessException;
    
    /**
     * Looks up one item by its id alone, without the enum bean that the refresh methods above
     * take.
     */
    CtpEnumItem getUserDefinedEnumItem(Long itemId);
    //根据枚举ID获取枚举
    CtpEnumBean getFormEnumlistById(Long enumId);
    //根据枚举ID获取枚举项
    List<CtpEnumItem> getEnumItemInDatabse(Long enumId);
    
    /**
     * Overload of the version above that takes a list of item ids instead of one enum id.
     */
    List<CtpEnumItem> getEnumItemInDatabse(List<Long> itemIds);

    CtpEnumItem formEnumvalueToEnumItem(CtpEnumItem param);

    //刷新枚举项.编辑枚举项时也会调用此方法
    void refEnumItem(CtpEnumItem conditionItem) throws Exception; 
    
    //根据枚举ID和单位ID获取枚举项，优先获取单位枚举项，其次获取集团枚举项
    List<CtpEnumItem> getEnumItems(EnumNameEnum enumName, Boolean isLoadEnterperiseEnum);
    
    //获取编码、资源编号已经使用的编码或资源编号
    Map<Long, Long> checEnumName(String enumCode, String resCode);
    
   /**
    * Returns a String rather than a boolean and may throw any checked Exception.
    */
   String checkItemIsRef(String resCode, String itemCode) throws Exception;
    
    //获取枚举项显示值
    List<CtpEnumItem> getItemListByShowValue(String showValue) throws BusinessException;
    
    //获取枚举label
    String getEnumItemLabel(EnumNameEnum enumName, String value);
    
    boolean checkEnumItemCode(String code, String itemsCode) throws BusinessException;
    
    boolean checkItemValue(Long enumId, String value, Long enumParentId, int flag) throws BusinessException;
    
	/**
	 * Returns a yes-or-no answer, while validateEnumItemDel below reports its outcome as a String.
	 */
	boolean validateEnumDel(int enumType, String pEnumCodes) throws BusinessException;

	String validateEnumItemDel(String itemIds) throws BusinessException;
	
	List<Map<String, Object>> getEnumListTree(Map<String, Object> param) throws BusinessException;
	
	/**
	 * Takes a FlipInfo for paging and returns a FlipInfo; enumItemTableList below follows the same
	 * pattern.
	 */
	FlipInfo enumTableList(FlipInfo fi, Map<String, Object> paramMap) throws BusinessException;
	
	FlipInfo enumItemTableList(FlipInfo fi, Map<String, Object> params) throws BusinessException;
	
	/**
	 * 获取枚举及枚举项，或单独枚举，或单独枚举项
	 * 
	 * @param isAllEnum true：获取枚举及枚举项；false:获取单独枚举|单独枚举项
	 * @param enumIds	单独枚举id的集合
	 * @param itemIds 	单独枚举项id的集合
	 * @param accountIds
	 * @return
	 */
	List<CtpEnumBean> exportEnums(boolean isAllEnum,List<Long> enumIds,List<Long> itemIds,List<Long> accountIds);
	
	/**
	 * 针对枚举导入，调用此方法需校验新建枚举项的code在库中是否存在
	 * @param msgCode		MsgCode2File.IMPORT_SHEETNAME_INDEX
	 * @param items			导入的枚举项
	 */
	void importEnums(Long enterpriseId, int msgCode, List<CtpEnumItem> items) throws BusinessException;
	
	/**
	 * 获取指定枚举的json串
	 * @param enumId
	 * @return
	 */
	String getEnumString(Long enumId) throws BusinessException;
     /**
     * 获取指定enumId的级别
     * @param id
     * @return
     * @throws BusinessException
     */
    @Deprecated
    int getDeep(Long id) throws BusinessException;
    
    /**
     * 根据enum的code以及当前单位的id获取enum的id串
     * @param code
     * @param accountId
     * @return
     * @throws BusinessException
     */
    String parseToIds(String code, Long accountId) throws BusinessException;
    
    List<CtpEnumBean> getAllEnumListByAccountId(String ProgramCode, Long condition, Long accountId) throws BusinessException;
    
    List<CtpEnumItem> getAllParentEnumItemByItem(CtpEnumItem item) throws BusinessException;

}
