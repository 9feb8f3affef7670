package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 自定义函数Manager
 */
public interface FormCustomFunctionManager {

    /**
      * 查询自定义函数列表
      * @param fi
      * @param params
      * @return  FlipInfo
     **/
    public FlipInfo customFunctionList(FlipInfo fi, Map<String, Object> params) throws BusinessException;

    /**
      * @param functionName 函数名称
      * @return  boolean true-存在；false-不存在
     **/
    public boolean checkFunctionName(Long id, String functionName) throws BusinessException;

    /**
     * The cache methods work on the custom function list of the form currently being edited.
     */
    public void addCache(FormCustomFunction formCustomFunction) throws BusinessException;

    public void updateCache(FormCustomFunction formCustomFunction) throws BusinessException;

    /**
     * Looks in that in-memory list, not in stored rows.
     */
    public FormCustomFunction selectById(Long id) throws BusinessException;

    /**
     * Reads from the form cache by form id.
     */
    public List<FormCustomFunction> getFormCustomFunctionList(Long formId) throws BusinessException;

    /**
     * Removes only from the in-memory list.
     */
    public void delById(Long id) throws BusinessException;

    /**
     * 自定义函数编译代码
     * @param functionName 函数名称
     * @param codeText 代码内容
     * @param returnType 返回类型
     * @return String
     */
    public String preGroovyCode(String functionName, String codeText, int returnType);


    /**
     * 根据Id，查询上传的附件，并读取代码内容
     * @return
     */
    public Map<String, String> readCodeFromFile(Long fileId);

}
