/*
 * Persists PortalDecoration templates through DBAgent, with isdelete as a deletion flag: save
 * resets it to 0 and the listing queries skip rows where it is 1, while deleteById removes the row
 * outright. System templates are rows with a null spaceId and an stype other than custom_space.
 * getAllDecorations adds a space's own templates and, optionally, one specific layout by id.
 * getMaxSort and existsName support choosing a sort position and checking name uniqueness.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalDecoration;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalDecorationDaoImpl implements PortalDecorationDao{

	@Override
	public void save(PortalDecoration portalDecoration)throws BusinessException {
		// Each save, including an update via saveOrUpdate, marks the decoration as not deleted.
		portalDecoration.setIsdelete(0);
		DBAgent.saveOrUpdate(portalDecoration);
	}

	@Override
	public void deleteById(Long id)throws BusinessException {
		if(id!=null) {
			Map<String, Object> map = new HashMap<String, Object>();
			String hql = " delete from PortalDecoration where id=:id";
			map.put("id", id);
			DBAgent.bulkUpdate(hql, map);
		}
	}

	@Override
	public FlipInfo getDecorations(FlipInfo fi, Map<String, Object> map)throws BusinessException {
		String hql = "from PortalDecoration where spaceId is null and stype!='custom_space' and isdelete != :isdelete order by sort";
		// Writes isdelete into the caller's map; the paged results are loaded into fi, which is
		// returned.
		map.put("isdelete", 1);
		DBAgent.find(hql, map, fi);
		return fi;
	}

    @Override
    public List<PortalDecoration> getAllDecorations(String spaceIdStr,String sectionLayoutId)throws BusinessException{
        Map<String, Object> map = new HashMap<String, Object>();
        String hql = "from PortalDecoration where ";
        // A numeric layout id wraps the rest as "id = :id or ( ... )", so that layout is returned
        // even if it falls outside the space filters.
        if(Strings.isNotBlank(sectionLayoutId) && Strings.isDigits(sectionLayoutId)){
            hql += " id = :id or (";
            map.put("id", Long.parseLong(sectionLayoutId));
        }
        //spaceIdStr spaceId为空代表系统模板不为空则代表当前空间模板
        if(Strings.isNotBlank(spaceIdStr) && Strings.isDigits(spaceIdStr) && !"0".equals(spaceIdStr)) {
            Long  spaceId=Long.parseLong(spaceIdStr);
            hql += " spaceId = :spaceId "; 
            hql += " or ( spaceId is null and stype!='custom_space' and isdelete != :isdelete ) ";
            map.put("spaceId", spaceId);
        }else {
            hql += " spaceId is null and stype!='custom_space' and isdelete != :isdelete ";
        }
        // Must repeat the test above so the parenthesis opened there is closed; e.g. space "12"
        // and layout "5" give "id = :id or ( spaceId = :spaceId or ( spaceId is null ... ) ) order
        // by sort".
        if(Strings.isNotBlank(sectionLayoutId) && Strings.isDigits(sectionLayoutId)){
            hql +=")";
        }
        hql += " order by sort";
        // isdelete appears in both branches, so it is always bound.
        map.put("isdelete", 1);
        return DBAgent.find(hql, map);
    }
	
	@Override
	public PortalDecoration getDecorationById(Long id)throws BusinessException {
		return DBAgent.get(PortalDecoration.class, id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Integer getMaxSort()throws BusinessException {
		String hql = "select max(sort) from PortalDecoration";
		// An empty result or a null max gives 0.
		List<Integer> result = DBAgent.find(hql);
		if(result==null||result.size()==0)
			return 0;
		Integer maxSort = result.get(0);
		if(maxSort==null)
			return 0;
		return maxSort;
	}
	
	
	@Override
	public void update(PortalDecoration pd) {
		DBAgent.update(pd);
	}

	@Override
	public boolean existsName(String id,String name) {
		// Only rows with isdelete 0 count as taken names.
		String hql="select id from PortalDecoration where name = :name and isdelete=:isdelete";
		Map<String,Object> map=new HashMap<String, Object>();
		map.put("name", name);
		map.put("isdelete",0);
		// A numeric id excludes that row, so editing a decoration without renaming it does not
		// collide with itself.
		if(Strings.isDigits(id)) {
			hql+=" and id !=:id";
			map.put("id", Long.parseLong(id));
		}
		return DBAgent.exists(hql, map);
	}

    @Override
    public PortalDecoration getSpaceCustomDecoration(Long spaceId, Long userId, Long accountId) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Matches on updateUser, so it finds the template last updated by this user in this space
        // and account; the first match or null is returned.
        String hql = "from PortalDecoration where spaceId=:spaceId  and updateUser=:updateUser and accountId=:accountId ";
        map.put("spaceId", spaceId);
        map.put("updateUser", userId);
        map.put("accountId", accountId);
        List<PortalDecoration> decorations = DBAgent.find(hql, map);
        if(null != decorations && !decorations.isEmpty()) {
            return decorations.get(0);
        }
        return null;
    }
   
	
}
