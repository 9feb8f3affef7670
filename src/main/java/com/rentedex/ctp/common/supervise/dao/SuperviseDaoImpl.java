/*
 * Reads and writes supervise data through HQL: details (one per supervised entity), the supervisor
 * rows linked to a detail by superviseId, template roles, logs and log receivers. Most methods
 * build a query string with named or positional parameters and pass it to the static DBAgent
 * helpers or to inherited BaseDao methods. getSuperviseList0 builds the filtered supervise-list
 * query that both getSuperviseListCount and getSuperviseList use, and a flag picks counting or
 * paged fetching. The detail's count column acts as a hasten counter: saveDbLog raises it,
 * getHastenTimes reads it, and deleteRemindersLog and updateStatus2Cancel reset it. Status and
 * entity type are stored as enum ordinals.
 */
package com.rentedex.ctp.common.supervise.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.dao.BaseDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseDetail;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseTemplateRole;
import com.rentedex.ctp.common.po.supervise.CtpSupervisor;
import com.rentedex.ctp.common.supervise.enums.SuperviseEnum;
import com.rentedex.ctp.common.supervise.enums.SuperviseEnum.EntityType;
import com.rentedex.ctp.common.supervise.enums.SuperviseEnum.superviseState;
import com.rentedex.ctp.common.supervise.po.CtpSuperviseLog;
import com.rentedex.ctp.common.supervise.po.CtpSuperviseReceiver;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.formula.functions.T;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

/**
 * Keeps no per-call state: every query string and parameter map is built locally, so calls share
 * only the static logger.
 */
public class SuperviseDaoImpl extends BaseDao<T> implements SuperviseDao {

    private static final Log   log = LogFactory.getLog(SuperviseDaoImpl.class);

    /**
     * Removes only the link rows for one supervisor on one detail, and the detail's other
     * supervisors remain. The parameters come detail id first and supervisor id second, which is
     * the reverse of the order in the method name.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void deleteSupervisorsBySupervisorIdAndDetailId(long superviseDetailId, long supervisorId) throws BusinessException{
   		String queryString = "delete from ColSupervisor as sor where sor.superviseId = :superviseId and sor.supervisorId = :supervisorId";
   		java.util.Map<String, Object> map = new java.util.HashMap<String, Object>();
   		map.put("superviseId", superviseDetailId);
   		map.put("supervisorId", supervisorId);
   		DBAgent.bulkUpdate(queryString, map);
   	}
    @Override
    public void deleteSupervisorsByDetailId(long superviseDetailId) throws BusinessException{
    	String queryString = "delete from CtpSupervisor as sor where sor.superviseId = :superviseId";
    	java.util.Map<String, Object> map = new java.util.HashMap<String, Object>();
    	map.put("superviseId", superviseDetailId);
    	DBAgent.bulkUpdate(queryString, map);
    }
    /**
     * 直接督办模板，需要查询出其中的督办转发人列表
     */
    @Override
    public List<CtpSuperviseTemplateRole> findRoleByTemplateId(long templateId) throws BusinessException {
        // Rows are matched on superviseTemplateId alone with no ordering, so callers should not
        // rely on their sequence.
        String hql = "from CtpSuperviseTemplateRole where superviseTemplateId = :templateId";
        
        Map   map = new HashMap();
        map.put("templateId", templateId);
        return DBAgent.find(hql, map);
    }
    /**
     * 直接督办 模板
     */
    @Override
    public void deleteAllTemplateRole(long templateId) throws BusinessException {
        // Used together with saveAllTemplateRoles, this lets a caller replace a template's role
        // set by deleting first and then saving the new list.
        String hqlString = "delete from CtpSuperviseTemplateRole where superviseTemplateId = :templateId";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("templateId", templateId);
        DBAgent.bulkUpdate(hqlString,map);
    }
    
    @Override
    public CtpSuperviseDetail getCurrentUserSupervise(int entityType,long entityId,long userId) throws BusinessException {
        // The join su.superviseId=de.id finds a detail only when the user is one of its
        // supervisors. If several rows match, only the first in database order is returned; no
        // match gives null.
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("entityId", entityId);
        paramMap.put("entityType", entityType);
        paramMap.put("userId", userId);
         
        StringBuilder hql = new StringBuilder("select de from "+ CtpSuperviseDetail.class.getName() + " as de");
        hql.append(" ," + CtpSupervisor.class.getName() + " as su ");
        hql.append(" where de.entityId=:entityId and de.entityType=:entityType ");
        hql.append(" and su.superviseId=de.id and su.supervisorId=:userId ");
        List<CtpSuperviseDetail> list = DBAgent.find(hql.toString(), paramMap);
        CtpSuperviseDetail sup=null;
        if(list!=null && list.size()>0){
        	sup=list.get(0);
        }
        return sup;
    }
    
	@Override
	public void saveOrUpdateDetail(CtpSuperviseDetail detail) throws BusinessException {
		DBAgent.saveOrUpdate(detail);
	}

	@Override
	public void deleteSupervised(Long superviseId) throws BusinessException {
		// Supervisor rows are deleted first, so no supervisor is left pointing through superviseId
		// at a detail that no longer exists. The second statement then removes the detail with the
		// same id. Logs and receivers are not touched.
		DBAgent.bulkUpdate("delete from " + CtpSupervisor.class.getName() + " as b where b.superviseId=?", new Object[]{superviseId});
		DBAgent.bulkUpdate("delete from " + CtpSuperviseDetail.class.getName() + " as b where b.id=?", new Object[]{superviseId});
	}

	@Override
	public void update(Object o) {
		DBAgent.update(o);
	}
	

	@Override
	public void updateStatus2Cancel(Long entityId) throws BusinessException {
		StringBuilder hql = new StringBuilder();
		// Puts every detail of the entity, of any entity type, back into the waiting state. Status
		// becomes the waitSupervise ordinal, the hasten count is set to zero, and description and
		// scheduleProp are cleared.
		hql.append("update CtpSuperviseDetail as c set c.status=:dstatus,c.count=:count,c.description=:description,c.scheduleProp=:scheduleProp where c.entityId=:entityId ");
	
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("dstatus", SuperviseEnum.superviseState.waitSupervise.ordinal());
		params.put("count", 0l);
		params.put("description", null);
		params.put("scheduleProp", null);
		params.put("entityId", entityId);
		
		DBAgent.bulkUpdate(hql.toString(),params);
		
	}


	@Override
	public void updateStatusByAffairIds(Integer status,List<Long> affairs) throws BusinessException {
		// Sets one status on every detail whose affairId is in the list, which is bound as a
		// collection parameter for the in (...) clause.
		String hql = "update CtpSuperviseDetail as c set c.status=:status where c.affairId in (:affairs) ";
	
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("status", status);
		params.put("affairs", affairs);
		DBAgent.bulkUpdate(hql.toString(),params);
	}

	@Override
	public CtpSuperviseDetail getSuperviseDetail(Long id) throws BusinessException {
		// Loads a detail by primary key through the Hibernate template directly, where get(long)
		// goes through DBAgent for the same lookup.
		return this.getHibernateTemplate().get(CtpSuperviseDetail.class, id);
	}
	
	@Override
    public void deleteSupervised(long userId,Map<String, Object> nameParameters) throws BusinessException {
    	// Mixes a positional ? for the user id with the named :superviseIds list, so
    	// nameParameters must contain a superviseIds collection. Only this user's supervisor rows
    	// on those details are removed; the details themselves stay.
    	super.bulkUpdate("delete from "+CtpSupervisor.class.getName() +" as cs where cs.supervisorId=? and cs.superviseId in (:superviseIds)" , nameParameters , new Object[]{userId});
    }

	@Override
	public CtpSuperviseDetail getSupervise(int entityType, long entityId) throws BusinessException {
		// Filters on both entity id and entity-type ordinal and passes the criteria to
		// executeUniqueCriteria, which expects a single result.
		DetachedCriteria criteria = DetachedCriteria.forClass(CtpSuperviseDetail.class);
		criteria.add(Restrictions.eq("entityId", entityId));
		criteria.add(Restrictions.eq("entityType", entityType));
		return (CtpSuperviseDetail) super.executeUniqueCriteria(criteria);
	}

	@Override
	public CtpSuperviseDetail getSupervise(long entityId) {
		// Matches on entity id only. When details of different entity types share an entity id,
		// use the type-qualified overload instead.
		DetachedCriteria criteria = DetachedCriteria.forClass(CtpSuperviseDetail.class);
		criteria.add(Restrictions.eq("entityId", entityId));
		return (CtpSuperviseDetail) super.executeUniqueCriteria(criteria);
	}

	@Override
    public void saveDbLog(long superviseId) throws BusinessException{
    	Object[] obj = {superviseId};
    	// Writes no log row. It raises the detail's hasten count by one inside the database in a
    	// single statement, rather than reading the value and writing it back. A detail already
    	// loaded in the session keeps its old count until it is reloaded.
    	super.bulkUpdate("update " + CtpSuperviseDetail.class.getName() + " as de set de.count=de.count+1 where id=?", null, obj);
    }
	
	
	@Override
    public int getHastenTimes(long superviseId) throws BusinessException {
		// Reads the counter kept up by saveDbLog. A missing detail or a null count gives 0, and
		// the Number cast accepts whatever numeric type Hibernate returns for the column.
		Number count = (Number) this.findUnique("select de.count from " + CtpSuperviseDetail.class.getName() + " as de where de.id=?", null, new Object[] { superviseId });
		return count == null ? 0 : count.intValue();
	}

	
	@Override
	public void updateContent(long superviseId,String content) throws BusinessException{
		 // Replaces the description of one detail, chosen by primary key; updateStatus2Cancel
		 // clears the same field for a whole entity.
		 String hql="update " + CtpSuperviseDetail.class.getName() + " as de set de.description=:description where id=:id";
		 Map<String, Object> map=new HashMap<String, Object>();
		 map.put("description", content);
		 map.put("id", superviseId);
		 DBAgent.bulkUpdate(hql,map);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CtpSuperviseDetail> getAllSuperviseDetailListInMySuperviseForPendingMore(long userId, int status) throws BusinessException {
		// Returns one user's details in one status, newest created first, and leaves out rows
		// whose entityType is the template ordinal. That ordinal is concatenated into the query
		// text, while user and status are bound as parameters. The join runs through the detail's
		// colSupervisors mapping, and the condition on su.supervisorId keeps only details this
		// user supervises.
		StringBuilder hql = new StringBuilder("select de from " + CtpSuperviseDetail.class.getName() + " as de");
        hql.append(" left join de.colSupervisors as su where su.supervisorId=:supervisorId and de.status=:status");
        hql.append(" and de.entityType <> " + SuperviseEnum.EntityType.template.ordinal() + " order by de.createDate desc");
        
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("supervisorId", userId);
        parameter.put("status", status);
        
        List<CtpSuperviseDetail> list = DBAgent.find(hql.toString(), parameter);
        
		return list;
	}

	@Override
	public CtpSuperviseDetail get(long superviseId) throws BusinessException {
		return DBAgent.get(CtpSuperviseDetail.class, superviseId);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List<CtpSupervisor> getSupervisors(long superviseId) {
		
		// Returns all supervisor rows of one detail, in no defined order.
		String hql = "select sup from CtpSupervisor sup where superviseId = :superviseId";
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("superviseId", superviseId);
		return (List<CtpSupervisor>)DBAgent.find(hql, map);
	}


	@SuppressWarnings("rawtypes")
	@Override
	public List getLogByDetailId(FlipInfo flipInfo, Map params) throws BusinessException {
		// Returns paged Object[] rows of eight values (log id, sender, model, content, send time,
		// supervise id, type, sender member name), newest first. params must contain superviseId.
		// The inner join with OrgMember drops logs whose sender has no member row.
		String hql = "select a.id,a.sender,a.model,a.content,a.sendTime,a.superviseId,a.type,mem.name from CtpSuperviseLog a,OrgMember mem "
				+ "where a.sender = mem.id and a.superviseId = :superviseId order by a.sendTime desc ";
		return DBAgent.find(hql, params, flipInfo);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List<CtpSuperviseLog> getLogByDetailId(FlipInfo flipInfo, Long superviseId) throws BusinessException {
		// Returns whole log entities rather than column arrays, paged by flipInfo and newest
		// first. With no member join, every log of the detail is kept whatever its sender.
		String hql = "from CtpSuperviseLog where superviseId = :superviseId order by sendTime desc ";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("superviseId", superviseId);
		return (List<CtpSuperviseLog>)DBAgent.find(hql, params, flipInfo);
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public List getLogBySuperviseId(Long superviseId) throws BusinessException {
		// Runs the same eight-column query as the Map-based getLogByDetailId, but without paging,
		// so every log of the detail is returned.
		String hql = "select a.id,a.sender,a.model,a.content,a.sendTime,a.superviseId,a.type,mem.name from CtpSuperviseLog a,OrgMember mem "
				+ "where a.sender = mem.id and a.superviseId = :superviseId order by a.sendTime desc ";
		Map<String, Long> map = new HashMap<String, Long>();
		map.put("superviseId", superviseId);
		
		return DBAgent.find(hql, map);
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public String getReceivers(long superviseLogId) throws BusinessException {
		// Builds a comma-separated list of receiver names for one log. Names come from
		// Functions.showMemberName on the receiver id in obj[0]. The OrgMember join keeps only
		// receivers that have a member row.
		String hql = "select a.receiver, mem.name from CtpSuperviseReceiver a,OrgMember mem "
				+ "where a.receiver = mem.id and a.logId = :logId";
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("logId", superviseLogId);
		List list = DBAgent.find(hql, map);
		
		String receiverName = "";
		StringBuilder sb = new StringBuilder();
		// Each name is followed by a comma, so two receivers give "a,b," at this point and "a,b"
		// once the last comma is cut.
		for(int i=0;i<list.size();i++){
			Object[] obj = (Object[])list.get(i);
			sb.append(Functions.showMemberName((Long)obj[0])+",");
			
		}
		receiverName = sb.toString();

		// With no receivers the string is empty, and this guard skips the substring, which would
		// otherwise be asked for a length of -1.
		if(Strings.isNotBlank(receiverName)) {
			receiverName = receiverName.substring(0,receiverName.length()-1);
		} 
		return receiverName;
	}

	@Override
	public void deleteSupervisor(Long supervisorId) throws BusinessException {
	    // Deletes a single supervisor row by its own primary key, not by user id or detail id.
	    DBAgent.bulkUpdate("delete from " + CtpSupervisor.class.getName() + " as b where b.id=?", new Object[]{supervisorId});
	}

	@Override
	public void saveCtpSuperviseReceiverAll(List<CtpSuperviseReceiver> receivers) throws BusinessException {
		DBAgent.saveAll(receivers);
	}

	@Override
	public void updateDetailStatusByModuleIdAndType(Long summaryId, superviseState state, EntityType superviseType) throws BusinessException {
		StringBuilder hql=new StringBuilder();
		// Both enums are written as ordinals, so reordering the superviseState or EntityType
		// constants changes which rows match and which status is stored.
		hql.append("update CtpSuperviseDetail set status=:status where entityId=:entityId and entityType=:entityType");
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("status", state.ordinal());
		params.put("entityId", summaryId);
		params.put("entityType", superviseType.ordinal());
		
		DBAgent.bulkUpdate(hql.toString(),params);
	}
	
	@Override
	public boolean isSupervisor(Long userId, Long summaryId) throws BusinessException {
		boolean isSuperviser=false;
		// Counts supervisor rows that link the user to any detail of the entity, of any entity
		// type, and returns true when the count is above zero. The Long cast relies on HQL count
		// returning a Long.
		String hql="select count(de.id) from CtpSuperviseDetail as de ,CtpSupervisor as su where su.superviseId=de.id and de.entityId=? and su.supervisorId=?";
		List results = super.find(hql, new Object[]{summaryId, userId});
		if(results != null && !results.isEmpty() && ((Long)results.get(0)) > 0){
			isSuperviser = true;
		}
		return isSuperviser;
	}

	@Override
	public int getSuperviseListCount(Map<String, List<Object>> map) throws BusinessException {
		FlipInfo filpInfo = new FlipInfo();
		// Runs the shared builder in count-only mode on a new FlipInfo and returns the total it
		// writes back; no rows are fetched and no paging applies.
		this.getSuperviseList0(filpInfo, map, true);
		return filpInfo.getTotal();
	}
	
	@Override
	public List<Object> getSuperviseList(FlipInfo filpInfo, Map<String, List<Object>> map) throws BusinessException {
		// Runs the same builder in page mode. The caller's FlipInfo supplies the paging and
		// receives the rows, which are also returned as Object[] of the nineteen detail columns in
		// the order they are selected.
		this.getSuperviseList0(filpInfo, map, false);
        return filpInfo.getData();
	}

	@SuppressWarnings("unchecked")
	private void getSuperviseList0(FlipInfo filpInfo, Map<String, List<Object>> map, boolean isOnlyCount) throws BusinessException {
		// Builds one HQL query from a fixed column list, an inner join of detail and supervisor,
		// and the base conditions on :userId and :status, then adds a clause for each recognised
		// key in map. :userId and :status are filled only from the map's userId and status
		// entries, so both must be present. Keys that are blank or not recognised add nothing.
		Map<String,Object> parameterMap = new HashMap<String,Object>();
		StringBuilder hql = new StringBuilder(200);
		hql.append("select ");
		hql.append("de.id");hql.append(",de.awakeDate");hql.append(",de.count");hql.append(",de.entityId");hql.append(",de.description");hql.append(",de.status");
		hql.append(",de.entityType");hql.append(",de.app");hql.append(",de.subject");hql.append(",de.entitySenderId");hql.append(",de.entityCreateDate");
		hql.append(",de.importantLevel");hql.append(",de.resentTime");hql.append(",de.forwardMember");hql.append(",de.bodyType");hql.append(",de.identifier ");
		hql.append(",de.affairId ");hql.append(",de.extProps ");hql.append(",de.coverTime ");
		
		hql.append(" from ");
		hql.append(CtpSuperviseDetail.class.getName());
		hql.append(" as de");
		hql.append(", ");
		hql.append(CtpSupervisor.class.getName());
		hql.append(" as su");
        hql.append(" where su.superviseId=de.id ");
        hql.append(" and su.supervisorId=:userId and de.status=:status ");
		if(map != null) {
			boolean isEdoc = false, isColFree = false, isColTemplate = false;
			boolean isEntityFilter = false, isEdoc0 = false, isColFree0 = false, isColTemplate0 = false;
			boolean isCategoryFilter = false, isEdoc1 = false, isColFree1 = false, isColTemplate1 = false;
			for(Map.Entry<String, List<Object>> entry : map.entrySet()){
				String condition = entry.getKey();
				if (StringUtils.isNotBlank(condition)) {
	                // textfield and textfield1 hold the first and second values of a list of size
	                // one or two. For an empty or longer list both stay empty, and only entityType
	                // reads the list directly.
	                String textfield = "",textfield1="";
	                List l = entry.getValue();
	                if(Strings.isNotEmpty(l)){
	                    int size = l.size();
	                    if(size == 1){
	                        textfield = l.get(0).toString();
	                    }
	                    if(size == 2){
	                        textfield = l.get(0).toString();
	                        textfield1 = l.get(1).toString();
	                    }
	                }
					// Values are parsed with NumberUtils.toInt, which turns text it cannot parse
					// into 0, and nulls are skipped. The summary ordinal enables both free and
					// template collaboration; the edoc ordinal enables documents.
					if ("entityType".equals(condition)) {
						isEntityFilter = true;
						List<Integer> li = new ArrayList<Integer>();
						for (int i = 0; i < l.size(); i++) {
							if (null != l.get(i)) {
								li.add(NumberUtils.toInt(l.get(i).toString()));
							}
						}
						if (li.contains(EntityType.summary.ordinal())) {
							isColFree0 = true;
							isColTemplate0 = true;
						}
						if (li.contains(EntityType.edoc.ordinal())) {
							isEdoc0 = true;
						}
					} else if ("catagory".equals(condition)) {
						// Takes a comma-separated string in the first value; for example
						// "catagory_coll,catagory_edoc" enables free collaboration and edoc but
						// not template. Unknown tokens are ignored.
						isCategoryFilter = true;
						if(Strings.isNotBlank(textfield)){
							String[] categorys = textfield.split(",");
							for(String c : categorys){
								if ("catagory_coll".equals(c)) {
									isColFree1 = true;
								} else if ("catagory_edoc".equals(c)) {
									isEdoc1 = true;
								} else if("catagory_collOrFormTemplete".equals(c)){
								    isColTemplate1=true;
								}
							}
						}
					}else if ("status".equals(condition)) {
						// The status and userId entries only fill the parameters already used by
						// the base conditions and add no query text.
						parameterMap.put("status", NumberUtils.toInt(textfield));
					}else if ("userId".equals(condition)) {
						parameterMap.put("userId", NumberUtils.toLong(textfield));
					} else if ("templete".equals(condition)) {
						if(Strings.isNotBlank(textfield)){
						    // ids prefixed with "C_" are template categories, others are template ids
						    String[] idArr = textfield.split(",");
                            List<Long> tempIdList = new ArrayList<Long>();
                            List<Long> tempCategoryIdList = new ArrayList<Long>();
                            // For example, "C_12,34" gives category id 12 and template id 34,
                            // because an entry containing C_ loses its first two characters before
                            // parsing. Each list stops growing at 1000 entries, later ids are
                            // dropped without notice, and unparsable text becomes 0.
                            for(String tempId : idArr){
                                if(Strings.isNotBlank(tempId)){
                                    if(tempId.contains("C_")){
                                        if(tempCategoryIdList.size() < 1000){
                                            String categoryIdStr = tempId.substring(2,tempId.length());
                                            Long categoryId =  NumberUtils.toLong(categoryIdStr);
                                            tempCategoryIdList.add(categoryId);
                                        }
                                    }else{
                                        if(tempIdList.size() < 1000){
                                            Long id = NumberUtils.toLong(tempId);
                                            tempIdList.add(id);
                                        }
                                    }
                                }
                            }
                            // Three cases: both lists give a subquery matching either a category
                            // or an id, one list alone gives a subquery on that list, and two
                            // empty lists add nothing.
                            if(Strings.isNotEmpty(tempIdList)){
                                if(Strings.isNotEmpty(tempCategoryIdList)){
                                    hql.append("and de.templeteId in (select t.id from CtpTemplate as t where t.categoryId in(:tempCategoryIdList) or t.id in(:tempIdList))");
                                    parameterMap.put("tempCategoryIdList", tempCategoryIdList);
                                    parameterMap.put("tempIdList", tempIdList);
                                }else{
                                    hql.append("and de.templeteId in (select t.id from CtpTemplate as t where t.id in(:tempIdList))");
                                    parameterMap.put("tempIdList", tempIdList);
                                }
                            }else{
                                if(Strings.isNotEmpty(tempCategoryIdList)){
                                    hql.append(" and de.templeteId in (select t.id from CtpTemplate as t where t.categoryId in(:tempCategoryIdList))");
                                    parameterMap.put("tempCategoryIdList", tempCategoryIdList);
                                }
                            }
						}
					} else if("subject".equals(condition)){
						if (StringUtils.isNotBlank(textfield)) {
							hql.append(" and de.subject like :subject ");
							// SQLWildcardUtil.escape is applied to the user text before it is
							// wrapped in %, so the search is a substring match on the subject.
							parameterMap.put("subject", "%" + SQLWildcardUtil.escape(textfield) + "%");
						}
					} else if("importLevel".equals(condition)){
						if (StringUtils.isNotBlank(textfield)) {
							String[] levels = textfield.split(",");
							List<Integer> list = new ArrayList<Integer>();
							List<Integer> newList = new ArrayList<Integer>();
							for(String le : levels){
								list.add(NumberUtils.toInt(le));
							}
							// level 6 stands for "other": any level outside 1..5, including none
							if (list.contains(6)) {
								// "6" alone excludes levels 1 to 5, keeping any other level or
								// null. For "2,6", removing 6 leaves [2], taking that from 1..5
								// gives [1,3,4,5], and excluding those keeps level 2, other levels
								// and null. All six values, "1,2,3,4,5,6", give size 6 and add no
								// clause.
								if (list.size() == 1) {
									newList.add(1);
									newList.add(2);
									newList.add(3);
									newList.add(4);
									newList.add(5);
									hql.append(" and (de.importantLevel not in (:_importantLevel) ");
									hql.append("or de.importantLevel is null ) ");
									parameterMap.put("_importantLevel", newList);
								} else if (list.size() != 6) {
									newList.add(1);
									newList.add(2);
									newList.add(3);
									newList.add(4);
									newList.add(5);
									// The (Object) cast makes remove drop the element equal to 6,
									// not the element at index 6.
									list.remove((Object) 6);
									newList.removeAll(list);
									hql.append(" and (de.importantLevel not in (:_importantLevel) ");
									hql.append("or de.importantLevel is null ) ");
									parameterMap.put("_importantLevel", newList);
								}
							} else if (levels.length == 1) {
								hql.append(" and de.importantLevel =:importantLevel ");
								parameterMap.put("importantLevel", NumberUtils.toInt(textfield));
							} else if (levels.length > 1) {
								hql.append(" and de.importantLevel in (:importantLevel) ");
								parameterMap.put("importantLevel", list);
							}
						}
					} else if ("sender".equals(condition)) {
						// Matches the sender's member name as a substring through an exists
						// subquery, with the text wrapped in % as given.
						hql.append(" and exists (select mem.id from OrgMember mem where mem.id=de.entitySenderId and mem.name like :senderName) ");
						parameterMap.put("senderName", "%" + textfield + "%");
					} else if ("createDate".equals(condition)) {
						// Either bound may be given alone. The first value becomes an inclusive
						// lower bound through Datetimes.getTodayFirstTime, and the second an
						// inclusive upper bound through getTodayLastTime.
						if (Strings.isNotBlank(textfield)) {
							hql.append(" and de.entityCreateDate>=:beginDate ");
							parameterMap.put("beginDate", Datetimes.getTodayFirstTime(textfield));
						}
						if (Strings.isNotBlank(textfield1)) {
							hql.append(" and de.entityCreateDate<=:endDate ");
							parameterMap.put("endDate", Datetimes.getTodayLastTime(textfield1));
						}
					} else if ("objectId".equals(condition)) {
						hql.append(" and de.entityId =:objectId ");
						// Long.parseLong throws NumberFormatException for blank or non-numeric
						// text, which stops the whole query build.
						parameterMap.put("objectId", Long.parseLong(textfield));
					}
					else if ("categoryEnum".equals(condition)) {
						if (StringUtils.isNotBlank(textfield)) {
							// Keeps rows with app 4 whose EdocSummary has the given edocType;
							// Integer.parseInt throws on non-numeric text.
							hql.append(" and de.app = 4 ");
							hql.append(" and (exists (select id from EdocSummary su where su.id=de.entityId and su.edocType=:edocType)) ");
							parameterMap.put("edocType", Integer.parseInt(textfield));
						}
					}
					else if ("edocMark".equals(condition)) {
						if (StringUtils.isNotBlank(textfield)) {
							// Exact match on the docMark of the EdocSummary whose id equals
							// de.entityId.
							hql.append(" and (exists (select id from EdocSummary su where su.id=de.entityId and su.docMark=:docMark)) ");
							parameterMap.put("docMark", textfield);
						}
					}
					else if ("sendUnit".equals(condition)) {
						if (StringUtils.isNotBlank(textfield)) {
							// Substring match on the name of the unit referenced by the summary's
							// orgAccountId.
							hql.append(" and (exists (select su.id from EdocSummary su,OrgUnit un where su.id=de.entityId and su.orgAccountId=un.id and un.name like :sendUnit)) ");
							parameterMap.put("sendUnit", "%" + textfield + "%");
						}
					}
					else if("awakeDate".equals(condition)){
						// Same inclusive range as createDate, where either side may be given
						// alone, applied to awakeDate.
						if (Strings.isNotBlank(textfield)) {
							hql.append(" and de.awakeDate>=:awakeBeginDate ");
							parameterMap.put("awakeBeginDate", Datetimes.getTodayFirstTime(textfield));
						}
						if (Strings.isNotBlank(textfield1)) {
							hql.append(" and de.awakeDate<=:awakeEndDate ");
							parameterMap.put("awakeEndDate", Datetimes.getTodayLastTime(textfield1));
						}
					}
				}
			}
			// 空为查询全部
			boolean isAll = (!isEntityFilter || (isColFree0 && isColTemplate0 && isEdoc0))
					&& (!isCategoryFilter || (isColFree1 && isColTemplate1 && isEdoc1));
			// 可能是查全部协同事项
			boolean isColAll = (!isEntityFilter || (isColFree0 && isColTemplate0))
					&& (!isCategoryFilter || (isColFree1 && isColTemplate1));
			// Each flag is true when every active filter allows that kind, and an absent filter
			// allows everything. For example, entityType=[summary] with no catagory gives
			// isColFree and isColTemplate true and isEdoc false, so isAll is false and isColAll is
			// true.
			isColFree = (!isEntityFilter || isColFree0) && (!isCategoryFilter || isColFree1);
			isColTemplate = (!isEntityFilter || isColTemplate0) && (!isCategoryFilter || isColTemplate1);
			isEdoc = (!isEntityFilter || isEdoc0) && (!isCategoryFilter || isEdoc1);
			if (isAll) {
				// With no effective restriction, ranges are used: entityType between the summary
				// and govdoc ordinals, and app between the collaboration and edocSign keys.
				hql.append(" and (de.entityType  between :entityTypecol and :entityTypeedoc)  ");
				parameterMap.put("entityTypecol", EntityType.summary.ordinal());
				parameterMap.put("entityTypeedoc", EntityType.govdoc.ordinal());
				hql.append(" and de.app  between :firstappall and :lastappall ");
				parameterMap.put("firstappall", ApplicationCategoryEnum.collaboration.key());
				parameterMap.put("lastappall", ApplicationCategoryEnum.edocSign.key());
			} else if (isColAll) {
				// When all collaboration is wanted, free and template together become a single
				// entityType test with no app or template condition.
				hql.append(" and (de.entityType  =  :entityTypecol)  ");
				parameterMap.put("entityTypecol", EntityType.summary.ordinal());
			} else {
				// Otherwise each enabled kind adds a bracketed alternative joined by or, all
				// inside one outer pair of brackets. For example, catagory_coll alone gives and ((
				// entityType=summary and app=collaboration and templete_id is null )). If no kind
				// is enabled, no type clause is added.
				boolean needOr = false;
				if (isColFree || isColTemplate || isEdoc) {
					hql.append(" and (");
				}
				if (isColFree) {
					needOr = true;
					hql.append(" ( de.entityType  =  :entityTypecol  ");
					parameterMap.put("entityTypecol", EntityType.summary.ordinal());
					// Free collaboration is told apart from template collaboration only by whether
					// templete_id is null.
					hql.append(" and de.app = :capp and templete_id is null )");
					parameterMap.put("capp", ApplicationCategoryEnum.collaboration.key());
				}
				if (isColTemplate) {
					if (needOr) {
						hql.append(" or ");
					} else {
						needOr = true;
					}
					hql.append("( de.entityType  =  :entityTypecol  ");
					parameterMap.put("entityTypecol", EntityType.summary.ordinal());
					hql.append(" and de.app = :tapp and templete_id is not null) ");
					parameterMap.put("tapp", ApplicationCategoryEnum.collaboration.key());
				}
				if (isEdoc) {
					if (needOr) {
						hql.append(" or ");
					}
					// The edoc alternative covers both the edoc and govdoc entity types.
					hql.append("  (de.entityType = :entityTypeedoc  ");
					parameterMap.put("entityTypeedoc", EntityType.edoc.ordinal());
					hql.append(" or de.entityType = :entityTypeeNewdoc )");
					parameterMap.put("entityTypeeNewdoc", EntityType.govdoc.ordinal());
				}
				if (isColFree || isColTemplate || isEdoc) {
					hql.append(")");
				}
			}
		}
		
		// Count mode leaves out the order by. List mode appends it last, after every filter, and
		// DBAgent.find applies flipInfo's paging.
		if(isOnlyCount) {
			int total = DBAgent.count(hql.toString(),parameterMap);
			filpInfo.setTotal(total);
		} else {
			hql.append(" order by de.entityCreateDate desc");
			List list0 = DBAgent.find(hql.toString(),parameterMap,filpInfo);
			filpInfo.setData(list0);
		}
	}

	private static List<Integer> getAllEdocApplicationCategoryEnumKey() {
		// Builds a new list of the keys of the four edoc application categories on each call.
		List<Integer> keys = new ArrayList<Integer>();
		keys.add(ApplicationCategoryEnum.edoc.key());
		keys.add(ApplicationCategoryEnum.edocRec.key());
		keys.add(ApplicationCategoryEnum.edocRegister.key());
		keys.add(ApplicationCategoryEnum.edocSend.key());
		return keys;
	}

	@Override
	public void updateEdocStatusBySummaryId(long summaryId) throws BusinessException {
		// Marks only the edoc-type detail of the summary as supervised; details of other entity
		// types with the same entity id keep their status.
		super.bulkUpdate("update CtpSuperviseDetail as de set status=? where entityId=? and entityType=?", null,  new Object[] { superviseState.supervised.ordinal(), summaryId,EntityType.edoc.ordinal()});
	}

	@Override
	public void deleteRemindersLog(int entityType, long entityId) throws BusinessException {
		// Does nothing when no detail exists. Otherwise it deletes every log of the detail and
		// then writes the loaded detail back with a zero count, so getHastenTimes agrees with the
		// emptied log.
		CtpSuperviseDetail detail = this.getSupervise(entityType, entityId);

		if (detail != null) {
			long superviseId = detail.getId();
			StringBuilder sb = new StringBuilder();
			sb.append("delete from CtpSuperviseLog log where log.superviseId = ?");
			this.bulkUpdate(sb.toString(), null, new Object[] { superviseId });
			// 清空督办日志的时候，督办次数也要同步更新下
			detail.setCount(0L);
			this.update(detail);
		}
	}

	@Override
	public void deleteRemindersLog(long ModuleId) throws BusinessException {
		// Works like the typed overload but finds the detail by entity id alone through
		// getSupervise(long).
		CtpSuperviseDetail detail = this.getSupervise(ModuleId);

		if (detail != null) {
			long superviseId = detail.getId();
			StringBuilder sb = new StringBuilder();
			sb.append("delete from CtpSuperviseLog log where log.superviseId = ?");
			this.bulkUpdate(sb.toString(), null, new Object[] { superviseId });
			// 清空督办日志的时候，督办次数也要同步更新下
			detail.setCount(0L);
			this.update(detail);
		}
	}

	@Override
	public void deleteLogBySuperviseId(long superviseId) throws BusinessException {
		// Removes the logs only; unlike deleteRemindersLog, it leaves the detail's count
		// unchanged.
		StringBuilder sb = new StringBuilder();
		sb.append("delete from CtpSuperviseLog log where log.superviseId = ?");
		this.bulkUpdate(sb.toString(), null, new Object[] { superviseId });
	}

    /**
     * @param newSubject
     * @param summaryId
     * @throws BusinessException
     */
	@Override
	public void updateSubjectByEntityId(String newSubject, Long summaryId) throws BusinessException{
		StringBuilder hql=new StringBuilder();
		// Renames the subject on every detail of the entity, whatever its entity type.
		hql.append("update CtpSuperviseDetail set subject=:subject where entityId=:entityId");
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("subject", newSubject);
		params.put("entityId", summaryId);
		
		DBAgent.bulkUpdate(hql.toString(),params);
	}
	
	@Override
	public void saveAllTemplateRoles(List<CtpSuperviseTemplateRole> templateRoles) {
		DBAgent.saveAll(templateRoles);
	}

	@Override
	public void saveAllSupervisors(List<CtpSupervisor> supervisors) {
		 DBAgent.saveAll(supervisors);
		
	}

	@Override
	public void deleteSuperviseDetail(Long id) throws BusinessException {
		// Removes the detail row only and deletes none of its supervisor rows, unlike
		// deleteSupervised(Long).
		String hql = "delete from CtpSuperviseDetail  where id=:id ";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		DBAgent.bulkUpdate(hql, map);
		
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public String getSuperviseCount4App(Map<String, Object> queryMap) throws BusinessException {
		// Counts the details in the supervising state for the current user, taken from AppContext
		// rather than a parameter. The entity type comes from queryMap's entityType, which must be
		// an Integer, or defaults to summary. queryMap must not be null. The count is returned as
		// a decimal string, so 7 becomes "7".
		StringBuilder hql = new StringBuilder(
				"select count(de.id)").append(" from ").append(CtpSuperviseDetail.class.getName()).append(" as de,")
				.append(CtpSupervisor.class.getName()).append(" as su ");
		hql.append(" where su.superviseId=de.id ");
		hql.append(" and su.supervisorId=:userId and de.entityType=:entityType and de.status = :status ");
		long userId = AppContext.currentUserId();
		Map<String,Object> params = new HashMap<String,Object>();
		Integer entityType =(Integer) queryMap.get("entityType");
		if(entityType!=null){
		    params.put("entityType", entityType);
		}else{
		    params.put("entityType", SuperviseEnum.EntityType.summary.ordinal());
		}
		params.put("status", SuperviseEnum.superviseState.supervising.ordinal());
		params.put("userId", userId);
		int count = super.count(hql.toString(),"de.id",false,params,new Object[0]);
		return String.valueOf(count);
	}
}
