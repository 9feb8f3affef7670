package com.rentedex.ctp.form.modules.serialNumber;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormSerialNumberBean;
import com.rentedex.ctp.form.po.FormSerialNumber;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Manages serial number definitions, their lookup by id, name or form, their binding to forms and
 * the values they produce.
 */
public interface SerialNumberManager {
	
	public FlipInfo designSerialShow(FlipInfo paramFlipInfo, Map<String, Object> paramMap) throws BusinessException;
	
	/**
	 * The controller calls this only for a non-null, non-zero id.
	 */
	public FormSerialNumber querySerialNumberById(Long id) throws BusinessException;
	
	/**
	 * 通过字段变量名获取流水号信息
	 * @param variableName
	 * @return
	 */
	public FormSerialNumberBean querySerialNumberByName(String variableName) throws BusinessException;
	
	/**
	 * The controller uses this for both new and edited beans. It fixes the id before the call.
	 */
	public void saveOrUpdate(FormSerialNumberBean tempBean) throws BusinessException;
	
	/**
	 * Deletes one serial number by id.
	 */
	public void deleteSerialNumber(Long id) throws BusinessException;
	
	/**
	 * Deletes a batch of serial numbers by id.
	 */
	public void deleteSerialNumber(long[] ids) throws BusinessException;
	
	/**
	 * 绑定表单
	 * @param ids
	 * @param formBeanId
	 */
	public void bindingSerialNumber(List<Long> ids, Long formBeanId) throws BusinessException;
	
	/**
	 * 解绑表单
	 * @param formBeanId
	 */
	public void unbindingSerialNumber(Long formBeanId) throws BusinessException;
	
	/**
	 * 查询该表单所有绑定的流水号信息
	 * @param formBeanId
	 * @return
	 */
	public List<FormSerialNumberBean> queryAllSerialNumber(Long formBeanId) throws BusinessException;
	
	/**
	 * 校验变量名是否存在
	 * @param id
	 * @param variableName
	 * @return
	 */
	public boolean checkVariableName(Long id, String variableName) throws BusinessException;
	
	/**
	 * 保存时验证流水号变量正确性变量
	 * @param id  表单id(保存时输入的表单id)
	 * @param variableName  变量名
	 * @param prefix  前缀
	 * @return
	 */
	public String checkSave(Long id, String variableName, String prefix) throws BusinessException;
	
	/**
	 * 获取流水号值(id)
	 * @param id
	 * @return
	 */
	public String getSerialNumberValue(long id) throws BusinessException;
	
	/**
	 * 获取流水号值(按名称)
	 * @param name
	 * @return
	 */
	public String getSerialNumberValue(String name) throws BusinessException;
	
	/**
	 * 根据流水号名称获得该流水号是否存在于该系统中
	 * @param variableName  流水号变量名
	 * @param isInSystem
	 * @return
	 * @throws BusinessException
	 */
	public String getSerialNumberValue(String variableName, boolean isInSystem) throws BusinessException;
	
	/**
	 * 根据formbean，查询流水号的id
	 * @param formBean
	 * @return
	 */
	public List<Long> getSerialNumber4FormBean(FormBean formBean) throws BusinessException;
	
	/**
	 * 单单获取展示流水号
	 * @param serialNumberBean
	 * @return
	 */
	public String getJustDisPlayValue(FormSerialNumberBean serialNumberBean) throws BusinessException;
	
	/**
	 * 获取表单字段的流水号计算值
	 * @param serialNumber  变量名
	 * @param type
	 * @param formId 
	 * @param dataId 
	 * @param subId 
	 * @return
	 * @throws Exception 
	 */
	public String getSerialCalValue(String serialNumber, String type, Long formId, Long dataId, Long subId) throws Exception;
	
	/**
	 * 根据流水号变量名、formId获取流水号
	 * @param variableName
	 * @param formId
	 * @return
	 * @throws BusinessException
	 */
	public FormSerialNumberBean querySerialNumberByFormInSys(String variableName, Long formId) throws BusinessException ;
}
