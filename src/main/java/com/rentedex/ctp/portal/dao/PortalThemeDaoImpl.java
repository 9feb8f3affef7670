/*
 * Manages PortalTheme rows with a soft delete. deleteById sets isdelete to 1, and the read methods
 * skip such rows. saveTheme resets the flag to 0. findBaseThemes builds its HQL and its parameter
 * map together, adding each clause and the value it binds under the same conditions. getMaxSort
 * gives a sort value that is at least 999.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.po.PortalTheme;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class PortalThemeDaoImpl implements PortalThemeDao {

	/**
	 * 获取系统所有的门户主题
	 * @return List<PortalTheme>
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalTheme> getAllPortalTheme() throws BusinessException {
		// The deleted flag is 1. In SQL a row whose isdelete is null also fails the != test, so
		// such rows are left out too.
		String hql = "from PortalTheme where isdelete != :isdelete";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isdelete", 1);
		return (List<PortalTheme>)DBAgent.find(hql, map);
	}


	/**
	 * 保存门户主题
	 * @param theme
	 * @throws BusinessException
	 */
	@Override
	public void saveTheme(PortalTheme theme) throws BusinessException {
		// Forcing isdelete to 0 makes a saved theme visible to getAllPortalTheme and findById
		// again, even if it was soft-deleted before.
		theme.setIsdelete(0);
		DBAgent.saveOrUpdate(theme);
	}


	/**
	 * 根据ID获取门户主题
	 * @param id
	 * @return PortalTheme
	 * @throws BusinessException
	 */
	@Override
	public PortalTheme findById(Long id) throws BusinessException {
		PortalTheme theme = DBAgent.get(PortalTheme.class, id);
		// A soft-deleted theme is reported as not found, the same as a missing id.
		if(theme != null && theme.getIsdelete() == 0){
			return theme;
		}
		return null;
	}
	
	/**
	 * 获取基本主题
	 * @param map
	 * @param verify 是否进行账号校验
	 * @return List<PortalTheme>
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalTheme> findBaseThemes(Map<String, Object> map, boolean verify) throws BusinessException {
		String hql = "from PortalTheme where type = :type and isdelete != :isdelete ";
		
		// The account restriction is added in every case except verify=true with a group-admin
		// current user. For example, verify=false always restricts, and verify=true with a
		// non-admin user restricts as well.
		if(verify){
			if(!AppContext.getCurrentUser().isGroupAdmin()){
				hql += " and (accountId = :groupId or accountId = :accountId) ";
			}
		}else{
			hql += " and (accountId = :groupId or accountId = :accountId) ";
		}
		
		// The caller's map is changed in place. "type" must be a numeric String and becomes an
		// int, "isdelete" is added, "category" is converted or removed, and "groupId" may be
		// added. "accountId" must already be present whenever the restriction applies.
		String currentType = (String) map.get("type");
		
		int type = Integer.parseInt(currentType);
		
		map.put("type", type);
		map.put("isdelete", 1);
		
		String category = map.get("category") == null ? null : map.get("category").toString();
		// A blank category or "0" means no category filter. For example, "3" becomes the int 3 and
		// adds "and category = :category".
		if (Strings.isNotBlank(category) && !"0".equals(category)) {
			map.put("category", Integer.parseInt(category));
			hql += " and category = :category";
		}
		else if(map.containsKey("category")){
			// The leftover key is dropped so the map holds only the parameters the query names.
			map.remove("category");
		}
		
		//对自定义和系统的主题统一按sort排序
		hql += " order by sort asc ";
		
		if(verify){
			if(!AppContext.getCurrentUser().isGroupAdmin()){
				// groupId is bound under exactly the same condition that added :groupId to the HQL
				// above.
				map.put("groupId", OrgConstants.GROUPID);
			}
		}else{
			map.put("groupId", OrgConstants.GROUPID);
		}
		
		return (List<PortalTheme>)DBAgent.find(hql, map);
	}

	/**
	 * 根据ID删除门户主题
	 * @param themeId
	 * @throws BusinessException
	 */
	@Override
	public void deleteById(Long themeId) throws BusinessException {
		// This is a soft delete. The row stays, but later reads skip it.
		String hql = "update PortalTheme set isdelete=:isdelete where id=:themeId";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("themeId", themeId);
		map.put("isdelete", 1);
		DBAgent.bulkUpdate(hql, map);
	}

	/**
	 * 获取当前最大的SORT
	 * @return int
	 * @throws BusinessException
	 */
	@Override
	public int getMaxSort() throws BusinessException {
		// Results: with a max sort of 1200 the method returns 1201. A max of 50 or null becomes
		// 999 and the method returns 1000. An empty result list skips the block and returns 999
		// without adding 1.
		Integer maxSort=999;
		
		String hql = " select max(sort) from PortalTheme ";
		@SuppressWarnings("unchecked")
		List<Integer> data = (List<Integer>)DBAgent.find(hql);
		
		if(CollectionUtils.isNotEmpty(data)){
			maxSort =  data.get(0);
			
			if(null == maxSort || maxSort < 999){
				maxSort = 999;
			}
			
			maxSort = maxSort + 1;
		}
		
		return maxSort;
	}
}
