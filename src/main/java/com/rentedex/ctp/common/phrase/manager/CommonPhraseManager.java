package com.rentedex.ctp.common.phrase.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.phrase.po.CommonPhrase;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Contract for common phrases. getAll, deletePersonPhrase, addorupdatePersonPhrase and
 * getPersonPhrases use raw types, so callers cast the elements themselves.
 */
public interface CommonPhraseManager{
	/**
	 * 保存常用短语
	 * @param commonPhrase 常用短语
	 * @throws BusinessException
	 */
	public void save(CommonPhrase commonPhrase)throws BusinessException;
	
	/**
	 * 删除常用短语
	 * @param memberId 常用短语ID列表,以半角英文逗号分隔
	 * @throws BusinessException
	 */
	public void deleteAll(String memberId)throws BusinessException;
	
	/**
	 * 获取某常用短语
	 * @return 常用短语
	 * @throws BusinessException
	 */
	public CommonPhrase get(Long id)throws BusinessException;
	
	/**
	 * 更新某常用短语
	 * @param commonPhrase 常用短语
	 * @throws BusinessException
	 */
	public void update(CommonPhrase commonPhrase)throws BusinessException;
	
	/**
	 * 获取常用短语列表
	 * @param filpInfo 分页对象
	 * @param condition 搜索条件
	 * @return 常用短语列表
	 * @throws BusinessException
	 */
	public FlipInfo getAll(FlipInfo filpInfo, Map condition)throws BusinessException;
	
	/**
	 * 保存短语模版
	 * @param configItemId 配置项ID
	 */
	void saveCommonPharse(long configItemId)throws BusinessException;
	
	/**
	 * 删除短语模版
	 * @param ids 短语ID，多个之间以,分隔
	 * @return 删除错误信息
	 */
	public abstract List deletePersonPhrase(String ids);
	
	/**
	 * 保存或是修改人员短语
	 * @param phrase
	 */
	abstract List addorupdatePersonPhrase(CommonPhrase phrase);
	
	/**
	 * 查询当前人员所属单位及上级单位下所有常用短语
	 * @return 符合条件的模版列表
	 * @throws BusinessException
	 */
	public List<CommonPhrase> getAllPhrases() throws BusinessException;
	
	/**
	 * Returns a raw List with no documented element type; callers must match what the
	 * implementation puts in it.
	 */
	public List getPersonPhrases()throws BusinessException;
}
