/*
 * Implements EnumDAO by building HQL over CtpEnum and CtpEnumMember and passing it to DBAgent with
 * positional or named parameters. The finders share one pattern: start from a fixed where clause,
 * append one "and" condition for each supplied argument, put its value in a parameter map under
 * the matching name, and order by sortnumber. An accountId of null or 0 becomes "orgAccountId is
 * null". The class keeps no state between calls.
 */
package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumMember;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EnumDAOImpl implements EnumDAO {

	@Override
	public List<CtpEnum> findAll() throws BusinessException {
		return DBAgent.loadAll(CtpEnum.class);
	}

	@Override
	public void saveOrUpdate(CtpEnum CtpEnum) throws BusinessException {
		DBAgent.saveOrUpdate(CtpEnum);
	}

	@Override
	public void updateReference(Long id) throws BusinessException {
		// Positional form: the single id binds to the ? marker and that row's ifuse becomes 'Y'.
		String hql="update CtpEnum f set f.ifuse = 'Y' where f.id = ? ";
		DBAgent.bulkUpdate(hql,id);
	}

	@Override
	public void updateReference(Collection<Long> ids) throws BusinessException {
		// The whole collection binds to one named parameter inside the in-list, so every listed
		// row is marked by a single bulk statement.
		String hql="update CtpEnum f set f.ifuse = 'Y' where f.id in (:id) ";
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("id", ids);
		DBAgent.bulkUpdate(hql, map);
	}


	@Override
	public void updateReference(Long id, String ifuse)
			throws BusinessException {
		// Unlike the other two overloads, this one writes whatever ifuse value the caller passes
		// rather than the fixed 'Y'.
		String hql="update CtpEnum f set f.ifuse = :ifuse where f.id = :id ";
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("id", id);
		map.put("ifuse", ifuse);
		DBAgent.bulkUpdate(hql, map);
	}

	@Override
	public CtpEnum selectById(Long id) throws BusinessException {
		return DBAgent.get(CtpEnum.class, id);
	}

	@Override
	public void delete(Long id) throws BusinessException {
		// This statement touches only CtpEnum; the member rows of an enum are removed separately
		// by deleteCtpEnumMemberByEnumId.
		String hql = "delete from CtpEnum f where f.id = ? ";
		DBAgent.bulkUpdate(hql,id);
	}

	@Override
	public List<CtpEnumBean> findAllEnumListByAccountId(String name, Long parentId, Long accountId) throws BusinessException {
		List<CtpEnumBean> result = new ArrayList<CtpEnumBean>();
		StringBuilder sql = new StringBuilder();
		// ConcurrentHashMap rejects null values, so each put below sits behind a null check on its
		// value.
		Map<String, Object> p = new ConcurrentHashMap<String, Object>();

		sql.append(" from CtpEnum ce ");
		sql.append(" where ce.enumtype = 0");
		if(parentId!=null){
			sql.append("and ce.parentId =:parentId ");
			p.put("parentId", parentId);
		}else{
			sql.append(" and ce.parentId = 0 ");
		}
		// An accountId of 0 is treated like null. Example: ("x", null, 0L) gives enumtype = 0,
		// parentId = 0, orgAccountId is null and enumname = :enumname, with "x" bound.
		if (accountId!=null && accountId!=0) {
			sql.append(" and ce.orgAccountId = :accountId ");
			p.put("accountId",accountId);
		} else {
			sql.append(" and ce.orgAccountId is null");
		}

		if (name!=null && !"".equals(name)) {
			sql.append(" and ce.enumname = :enumname ");
			p.put("enumname",name);
		}
		sql.append(" ORDER BY ce.sortnumber");
		result = DBAgent.find(sql.toString(), p);
		return result;
	}

	/**
	 * 根据parentId查询自定义类型或上级选项的选项
	 * @param parentId
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public List<CtpEnumBean> getEnumByParentId(Long parentId) throws BusinessException {
		List<CtpEnumBean> result = new ArrayList<CtpEnumBean>();
		StringBuilder sql = new StringBuilder();
		Map<String, Object> p = new ConcurrentHashMap<String, Object>();

		sql.append(" from CtpEnum ce ");
		// The always-true 1=1 gives the optional parentId condition something to follow. With a
		// null parentId no parent filter is added, and every CtpEnum row comes back in sortnumber
		// order.
		sql.append(" where 1=1");
		if(parentId!=null){
			sql.append("and ce.parentId =:parentId ");
			p.put("parentId", parentId);
		}
		sql.append(" ORDER BY ce.sortnumber");
		result = DBAgent.find(sql.toString(), p);
		return result;
	}

	@Override
	public List<CtpEnumBean> findEnumCategorys(String name, Long accountId) throws BusinessException {
		// Passes a null category, so the three-argument form adds no category condition.
		return this.findEnumCategorys(name, accountId, null);
	}

	@Override
	public List<CtpEnumBean> findEnumCategorys(String name, Long accountId, Integer category) throws BusinessException {
		List<CtpEnumBean> result = new ArrayList<CtpEnumBean>();
		StringBuilder sql = new StringBuilder();
		Map<String, Object> p = new ConcurrentHashMap<String, Object>();

		sql.append(" from CtpEnum ce ");
		// Categories are the top-level rows with enumtype 3 and parentId 0. A blank name, as
		// judged by Strings.isNotBlank, adds no name filter.
		sql.append(" where ce.enumtype = 3 and ce.parentId = 0 ");

		if (accountId!=null && accountId!=0) {
			sql.append(" and ce.orgAccountId = :accountId");
			p.put("accountId",accountId);
		} else {
			sql.append(" and ce.orgAccountId is null");
		}

		if (Strings.isNotBlank(name)) {
			sql.append(" and ce.enumname = :enumname ");
			p.put("enumname",name);
		}

		if(category != null){
			sql.append(" and ce.category = :category");
			p.put("category",category);
		}
		sql.append(" ORDER BY ce.sortnumber");
		result = DBAgent.find(sql.toString(), p);
		return result;
	}

	@Override
	public List<CtpEnumBean> findEnumList(Map<String,Object> param) throws BusinessException {
		StringBuilder sql = new StringBuilder();
		// Only the keys enumType, parentId, accountId and enumName are read from param; any other
		// key is ignored.
		Map<String, Object> p = new HashMap<String, Object>();
		sql.append(" from CtpEnum ce ");
		sql.append(" where 1=1 ");
		//枚举类型
		if(null!=param.get("enumType")){
			sql.append(" and ce.enumtype =:enumType ");
			p.put("enumType", param.get("enumType"));
		}

		if (null != param.get("parentId")) {
			sql.append(" and ce.parentId =:parentId ");
			p.put("parentId", param.get("parentId"));
		} else {
			sql.append(" and ce.parentId = 0 ");
		}

		//父级为0 ,账号为null才是系统内置的
		//查询单位自己的
		if (null != param.get("accountId") && Long.parseLong(param.get("accountId").toString()) != 0) {
			sql.append(" and ce.orgAccountId = :accountId ");
			p.put("accountId", param.get("accountId"));

		} else {

			sql.append(" and ce.orgAccountId is null ");

		}
		// enumName is bound as its toString text, so a non-String entry is matched by its string
		// form.
		if(null!=param.get("enumName") && Strings.isNotBlank(param.get("enumName").toString())){
			sql.append(" and ce.enumname = :enumName ");
			p.put("enumName", param.get("enumName").toString());
		}
		sql.append(" order by ce.sortnumber");
		return DBAgent.find(sql.toString(), p);
	}

	@Override
	public void saveCtpEnumMember(CtpEnumMember ctpEnumMember)
			throws BusinessException {
		DBAgent.save(ctpEnumMember);

	}

	/**
	 * 根据枚举ID删除枚举成员
	 * @param enumId
	 * @throws BusinessException
	 */
	@Override
	public void deleteCtpEnumMemberByEnumId(Long enumId)throws BusinessException{
		// Removes every CtpEnumMember whose enumId matches, in one bulk statement.
		String hql = "delete from CtpEnumMember  where enumId = ? ";
		DBAgent.bulkUpdate(hql,enumId);
	}

	@Override
	public List<CtpEnumMember> findAllCtpEnumMember() throws BusinessException {
		return DBAgent.loadAll(CtpEnumMember.class);
	}



}
