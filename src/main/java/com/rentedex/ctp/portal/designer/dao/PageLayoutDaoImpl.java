/*
 * Implements PageLayoutDao by building HQL strings with named or positional parameters and running
 * them through DBAgent, plus direct save, update and get calls for single entities. The search
 * adds one clause per filter key present in the params map, so absent keys leave the query
 * unrestricted. The default-layout lookup fetches every candidate visible to a member and picks
 * one in memory by precedence: personal, then account, then group. Authorization updates delete a
 * layout's rows before inserting the new ones, and default marking runs two bulk updates in
 * sequence.
 */
package com.rentedex.ctp.portal.designer.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.engine.po.PageLayoutAuthPO;
import com.rentedex.ctp.portal.engine.po.PageLayoutDetailPO;
import com.rentedex.ctp.portal.engine.po.PageLayoutPO;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageLayoutDaoImpl implements PageLayoutDao {

    @Override
    public List getPageLayout(FlipInfo fi, Map<String, Object> params) throws BusinessException {
        StringBuilder hql = new StringBuilder();
        // Rows with state 0 are always excluded; "where 1=1" lets every optional filter below
        // start with "and".
        hql.append("select p from PageLayoutPO as p where 1=1 and state <> 0 ");
        Map<String, Object> p = new HashMap<String, Object>();
        if (params.get("name") != null) {
            hql.append(" and p.name like :name ");
            // Name and code are substring matches: the value passes through SQLWildcardUtil.escape
            // and is then wrapped in % so it can match anywhere in the field.
            p.put("name", "%" + SQLWildcardUtil.escape(params.get("name").toString()) + "%");
        }
        if (params.get("code") != null) {
            hql.append(" and p.code like :code ");
            p.put("code", "%" + SQLWildcardUtil.escape(params.get("code").toString()) + "%");
        }
        if (params.get("type") != null) {
            hql.append(" and p.templateType=:type ");
            // Type is an exact match on templateType, bound with whatever object the caller put in
            // the map.
            p.put("type", params.get("type"));
        }
        if (params.get("creator") != null) {
            // The creator value must be a List of ids; any other type fails here with
            // ClassCastException.
            List<Long> creators = (List<Long>) params.get("creator");
            hql.append(" and p.createUser in (:creators)");
            p.put("creators", creators);
        }
        if (params.get("createTime") != null) {
            // createTime is a list of date strings: element 0 is a lower bound widened to the
            // start of its day, element 1 an upper bound widened to the end of its day, and a
            // blank entry drops its bound. A one-element list gives only a lower bound.
            List<String> dateVal = (List<String>) params.get("createTime");
            if (Strings.isNotEmpty(dateVal)) {
                if (Strings.isNotBlank(dateVal.get(0))) {
                    hql.append(" and p.createDate >= :createTime1 ");
                    p.put("createTime1", Datetimes.getTodayFirstTime(dateVal.get(0)));
                }
                if (dateVal.size() > 1) {
                    if (Strings.isNotBlank(dateVal.get(1))) {
                        hql.append(" and p.createDate <= :createTime2 ");
                        p.put("createTime2", Datetimes.getTodayLastTime(dateVal.get(1)));
                    }
                }
            }
        }
        return DBAgent.find(hql.toString(), p, fi);
    }

    @Override
    public void updatePageLayoutState(List<Long> ids, Integer state) throws BusinessException {
        StringBuilder hql = new StringBuilder();
        // One bulk statement sets the same state on every listed id without loading the entities.
        hql.append("update PageLayoutPO as p set p.state =:state ");
        hql.append(" where p.id in (:id)");
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("state", state);
        param.put("id", ids);
        DBAgent.bulkUpdate(hql.toString(), param);
    }

    @Override
    public void saveSpacePageLayout(PageLayoutPO pl) throws BusinessException {
        DBAgent.save(pl);
    }

    @Override
    public void saveSpacePageLayoutDetail(PageLayoutDetailPO pld) throws BusinessException {
        DBAgent.save(pld);
    }

    @Override
    public PageLayoutPO getPageLayoutById(String pageId) throws BusinessException {
        // A non-numeric pageId throws NumberFormatException, which is unchecked and not wrapped in
        // BusinessException.
        Long id = Long.parseLong(pageId);
        return DBAgent.get(PageLayoutPO.class, id);
    }

    @Override
    public PageLayoutDetailPO getPageLayoutDetailByLayoutId(String pageId) throws BusinessException {
        String sql = " from PageLayoutDetailPO where layoutId=:layoutId";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("layoutId", Long.parseLong(pageId));
        // Only the first detail row for the layout is returned, and null when there is none; the
        // query sets no order, so if several rows share a layoutId, which one comes first is
        // unspecified.
        List<PageLayoutDetailPO> list = DBAgent.find(sql, param);
        if (null != list && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public void updateSpacePageLayout(PageLayoutPO pageLayoutPO) throws BusinessException {
        DBAgent.update(pageLayoutPO);
    }

    @Override
    public void updateSpacePageLayoutDetail(PageLayoutDetailPO pageLayoutDetailPO) throws BusinessException {
        DBAgent.update(pageLayoutDetailPO);
    }
    
    @Override
    public PageLayoutPO getPageLayoutById(Long memberId, Long loginAccoundId) throws BusinessException {
    	StringBuilder hql=new StringBuilder();
    	// Candidates are active (state 1) system-default layouts that belong to the group account
    	// or the login account, or that the member created.
    	hql.append(" from PageLayoutPO where (accountId in(:accountId) or (createUser=:memberId)) and state=:state and systemDefault=:systemDefault");
    	Map<String, Object> param=new HashMap<String, Object>();
    	
		List<Long> accountIds = new ArrayList<Long>();
		// The group id is always included so a group-wide default can be the fallback when neither
		// the member nor the login account has one.
		accountIds.add(OrgConstants.GROUPID);
		accountIds.add(loginAccoundId);
    	
    	param.put("accountId", accountIds);
    	param.put("memberId", memberId);
    	param.put("state", 1);
    	param.put("systemDefault", 1);
    	
    	List<PageLayoutPO> list=DBAgent.find(hql.toString(), param);
    	if(!list.isEmpty()){
    		Map<String,PageLayoutPO> resultMap=new HashMap<String,PageLayoutPO>();
    		for(PageLayoutPO pageLayoutPO:list){
    			// The if/else order fixes precedence: a row the member created counts as personal
    			// even if its account is the login account. When several rows fall into one
    			// bucket, the last one in list order overwrites the earlier ones.
    			if(pageLayoutPO.getCreateUser().longValue()==memberId.longValue()){
    				resultMap.put("person_default", pageLayoutPO);
    			}else if(pageLayoutPO.getAccountId().longValue()==loginAccoundId.longValue()){
    				resultMap.put("account_default", pageLayoutPO);
    			}else if(pageLayoutPO.getAccountId().longValue()==OrgConstants.GROUPID.longValue()){
    				resultMap.put("group_default", pageLayoutPO);
    			}
    		}
    		
	    	// Example: with a personal row P and an account row A, P is returned; with only a
	    	// group row G, G is returned.
	    	if(null != resultMap.get("person_default")){
	    		return resultMap.get("person_default");
	    	}else if(null != resultMap.get("account_default")){
	    		return resultMap.get("account_default");
	    	}else if(null != resultMap.get("group_default")){
	    		return resultMap.get("group_default");
	    	}
    	}
		// Reached only when the query finds no rows, since every matched row fits one of the three
		// buckets.
		return null;
    	
    	
    }
    
    
    @Override
    public void updatePageLayoutAuth(Long layoutId, String authStr, String customStr) throws BusinessException {
    	// Existing authorizations are deleted first, so the call replaces the whole set; the
    	// positional ? is bound from values. This delete runs before customStr and authStr are
    	// parsed.
    	String hql = " delete from " + PageLayoutAuthPO.class.getName() + " where layoutId = ?";
    	Object[] values = {layoutId};
    	DBAgent.bulkUpdate(hql,values);
    	
    	// customStr must be an integer string, and the same custom value is stamped on every new
    	// row.
    	int custom=Integer.parseInt(customStr);
    	
    	String[] entityArr=authStr.split(",");
    	if(null!=entityArr){
    		List<PageLayoutAuthPO> allAuths=new ArrayList<PageLayoutAuthPO>();
    		PageLayoutAuthPO pageLayoutAuthPO;
    		
        	for(int i=0;i<entityArr.length;i++){
        		// An empty authStr yields one empty element, which this check skips, so allAuths
        		// stays empty.
        		if(entityArr[i].trim().length()==0){
        			continue;
        		}
        		// The character class splits on a literal pipe rather than regex alternation:
        		// "Member|5" gives type "Member" and id 5. An entry without a pipe throws on index
        		// 1, and the parts are not trimmed, so "Member|5 " fails in Long.parseLong.
        		String[] allEntityArr = entityArr[i].split("[|]");
           	 	String entityType=allEntityArr[0];
           	 	String entityId=allEntityArr[1];
           	 	
           	 	pageLayoutAuthPO=new PageLayoutAuthPO();
           	 	pageLayoutAuthPO.setIdIfNew();
           	 	pageLayoutAuthPO.setLayoutId(layoutId);
           	 	pageLayoutAuthPO.setEntityType(entityType);
           	 	pageLayoutAuthPO.setEntityId(Long.parseLong(entityId));
           	 	pageLayoutAuthPO.setCustom(custom);
           	 	allAuths.add(pageLayoutAuthPO);
           }
           // All rows are saved in one saveAll call after parsing finishes, so one bad entry
           // prevents every entry from being inserted.
           DBAgent.saveAll(allAuths);
    	}
    }
    
    
    @Override
	public List<PageLayoutAuthPO> getPageLayoutAuth(Long layoutId) throws BusinessException {
		// Returns null rather than an empty list when the layout has no authorizations, so callers
		// must check for null.
		String sql=" from PageLayoutAuthPO where layoutId=:layoutId";
    	Map<String, Object> param=new HashMap<String, Object>();
    	param.put("layoutId", layoutId);
    	List<PageLayoutAuthPO> list=DBAgent.find(sql, param);
    	if(null!=list && !list.isEmpty()){
    		return list;
    	}
		return null;
	}

    @Override
    public void updatePageLayoutAsDefault(Long layoutId) throws BusinessException {

        StringBuilder hql = new StringBuilder();
        // The first statement flags the chosen row; the second clears the flag on every other
        // PageLayoutPO row, whatever its type, account or state, so afterwards at most one row has
        // systemDefault 1.
        hql.append("update PageLayoutPO as p set systemDefault = 1 ");
        hql.append(" where p.id =:id");
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", layoutId);
        DBAgent.bulkUpdate(hql.toString(), param);

        StringBuilder hql1 = new StringBuilder();
        hql1.append("update PageLayoutPO as p set systemDefault = 0 ");
        // If the id matches no row, the first update changes nothing and this one still clears
        // every default.
        hql1.append(" where p.id !=:id");
        Map<String, Object> param1 = new HashMap<String, Object>();
        param1.put("id", layoutId);
        DBAgent.bulkUpdate(hql1.toString(), param1);
    
    }
}
