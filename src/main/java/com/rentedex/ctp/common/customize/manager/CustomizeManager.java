/*
 * Declares the operations on per-member customization records, each a ckey and string cvalue tied
 * to a user id: lookups by member, key, key prefix or record id; single and batch saves, updates
 * and deletes; and value reads that fall back to configured defaults.
 */
package com.rentedex.ctp.common.customize.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.customize.CtpCustomize;

import java.util.List;
import java.util.Map;

public interface CustomizeManager {

	/**
	 * Returns at most one record per listed member for the key; a member without that key adds
	 * nothing to the list.
	 */
	public List<CtpCustomize> getCustomizeInfo(List<Long> memberId, String key) throws BusinessException;

	public void saveAllCustomizeInfo(List<CtpCustomize> list) throws BusinessException;

	public void updateAllCustomizeInfo(List<CtpCustomize> list) throws BusinessException;

	public CtpCustomize getCustomizeById(Long id);

	public List<CtpCustomize> getCustomizeByKey(String key);
	
	/**
	 * Matches records whose ckey equals the key or starts with it, for any member.
	 */
	public List<CtpCustomize> getCustomizeStartWithKey(String key);

	/**
	 * 查询某用户下的所有个性化设置
	 * @param memberId
	 * @return
	 */
	public List<CtpCustomize> getCustomizeInfo(Long memberId);

	public void deleteCustomizeById(Long id) throws BusinessException;

	public void deleteAllCustomize(List<CtpCustomize> list) throws BusinessException;
	
	public CtpCustomize saveCustomize(CtpCustomize customize);
	
	public CtpCustomize updateCustomize(CtpCustomize customize);

	public CtpCustomize getCustomizeInfo(Long memberId,String key);

	public CtpCustomize getCustomizeInfoWithCache(Long memberId, String key) throws BusinessException;
	/**
	 * 根据memberId获取个性化信息, key: CtpCustomize.ckey, value: cvalue
	 * 未设置的key使用默认值
	 * @param memberId
	 * @return
	 */
	public Map<String, String> getCustomizeMap(Long memberId);
	/**
	 * Returns the member's stored value for the key, or the configured default when nothing is
	 * stored.
	 */
	public String getCustomizeValue(long memberId, String key);
	public void saveOrUpdateCustomize(long memberId, String key, String value);
}
