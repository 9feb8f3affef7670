/*
 * Implements TemplateApproveDao with Hibernate DetachedCriteria queries and HQL, all run through
 * DBAgent. List lookups return every match when FlipInfo is null and a single page when it is
 * given. The lookups by template id or old template id also read optional filters from the
 * FlipInfo params.
 */
package com.rentedex.ctp.common.template.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.TemplateApprovePO;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class TemplateApproveDaoImpl extends  BaseHibernateDao<TemplateApprovePO> implements
		TemplateApproveDao{

	@Override
	public List<TemplateApprovePO> getByTemplateID(Long templateId,FlipInfo fi) throws BusinessException {
		DetachedCriteria criteria=DetachedCriteria.forClass(TemplateApprovePO.class);
		criteria.add(Restrictions.eq("templateID", templateId));
		// IS_DELETE filters by equality and Type by greater-or-equal, so Type 1 keeps records of
		// type 1 and above. Either value must be an Integer in the params map, or the cast throws
		// ClassCastException.
		if(fi!=null && fi.getParams()!=null){
			Integer is_delete=(Integer) fi.getParams().get("IS_DELETE");
			if(is_delete!=null){
				criteria.add(Restrictions.eq("isDelete", is_delete));
			}
			
			Integer is_Type=(Integer) fi.getParams().get("Type");
			if(is_Type!=null){
				criteria.add(Restrictions.ge("type", is_Type));
			}
		}	
			// Newest modification first, so the first row of each page is the most recent record.
			criteria.addOrder(Order.desc("modifyDate"));
			if(fi==null){
				return DBAgent.findByCriteria(criteria);
			}else{
				return DBAgent.findByCriteria(criteria, fi);
			}
		
	}
	
	@Override
	public List<TemplateApprovePO> getByTemplateIDS(
			List<Long> templateIds, FlipInfo fi) throws BusinessException {
		DetachedCriteria criteria=DetachedCriteria.forClass(TemplateApprovePO.class);
		// No ordering and no params filters are applied here, unlike getByTemplateID.
		criteria.add(Restrictions.in("templateID", templateIds));
		if(fi==null){
			return DBAgent.findByCriteria(criteria);
		}else{
			return DBAgent.findByCriteria(criteria, fi);
		}
	}

	@Override
	public TemplateApprovePO getByTemplateHistoryId(Long templateHistoryId) throws BusinessException{
		DetachedCriteria criteria=DetachedCriteria.forClass(TemplateApprovePO.class);
		criteria.add(Restrictions.eq("templateID", templateHistoryId));
		criteria.addOrder(Order.desc("modifyDate"));
		List<TemplateApprovePO> list=DBAgent.findByCriteria(criteria);
		// Several records may share the id; only the one with the latest modifyDate is returned,
		// and no match gives null.
		if(Strings.isNotEmpty(list)){
			return list.get(0);
		}else{
			return null;
		}
	}
	@Override
	public List<TemplateApprovePO> getByOldTemplateID(Long oldTemplateId,FlipInfo fi)
			throws BusinessException {
		DetachedCriteria criteria=DetachedCriteria.forClass(TemplateApprovePO.class);
		
		// Same filters and ordering as getByTemplateID, applied to the oldTemplateId property
		// instead of templateID.
		criteria.add(Restrictions.eq("oldTemplateId", oldTemplateId));
		if(fi!=null && fi.getParams()!=null){
			Integer is_delete=(Integer) fi.getParams().get("IS_DELETE");
			if(is_delete!=null){
				criteria.add(Restrictions.eq("isDelete", is_delete));
			}
			
			Integer is_Type=(Integer) fi.getParams().get("Type");
			if(is_Type!=null){
				criteria.add(Restrictions.ge("type", is_Type));
			}
		}	
		criteria.addOrder(Order.desc("modifyDate"));
		
		if(fi==null){
			return DBAgent.findByCriteria(criteria);
		}else{
			return DBAgent.findByCriteria(criteria, fi);
		}
	}

	@Override
	public Integer getCountByTemplateID(Long templateId,FlipInfo fi) throws BusinessException {

		DetachedCriteria criteria=DetachedCriteria.forClass(TemplateApprovePO.class);
		criteria.add(Restrictions.eq("templateID", templateId));
		// The count excludes every record whose isDelete is not 0, whatever is passed as fi.
		criteria.add(Restrictions.eq("isDelete", 0));
		return DBAgent.count(criteria);	

	}


	@Override
	public TemplateApprovePO getById(Long id) throws BusinessException {
		return DBAgent.get(TemplateApprovePO.class, id);
	}

	@Override
	public List saveTemplateApproveList(List<TemplateApprovePO> lists)
			throws BusinessException {
		return  DBAgent.saveAll(lists);
	}

	@Override
	public TemplateApprovePO saveTemplateApprove(
			TemplateApprovePO templateApprovePO) throws BusinessException {
		// Returns the same instance that was passed to DBAgent.save.
		DBAgent.save(templateApprovePO);
		return templateApprovePO;
	}

	@Override
	public void updateTemplateApprove(TemplateApprovePO templateApprovePO)
			throws BusinessException {
		// Uses merge, so a detached record can be written back without first attaching it to the
		// current session.
		DBAgent.merge(templateApprovePO);
	}

	@Override
	public void saveOrUpdateTemplateApprove(
			TemplateApprovePO templateApprovePO) throws BusinessException {
		DBAgent.saveOrUpdate(templateApprovePO);
	}

	@Override
	public void deleteTemplateApproveByHistoryId(Long historyTemplateId)
			throws BusinessException {
		// Bulk HQL delete of every record whose templateID equals the given history id. Bulk HQL
		// does not touch entities already loaded, so records held in memory keep their state.
		String hql="delete from TemplateApprovePO  where templateID=:templateID ";
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("templateID", historyTemplateId);
		DBAgent.bulkUpdate(hql, map);
		
	}
}
