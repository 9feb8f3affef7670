/*
 * Implements the CtpBizConfig queries and updates as HQL run through DBAgent, with values bound as
 * named parameters. Searches by role menu ids split lists of 1000 or more ids into chunks, each
 * bound separately and joined with or. Several queries read the current user or account from
 * AppContext, so they need a logged-in context. Bulk updates go through DBAgent.bulkUpdate, while
 * single records use get, save, merge or delete.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessDAOImpl implements BusinessDAO {

    private OrgManagerDirect orgManagerDirect;

    /**
     * Values of params "condition" that choose which filter findAllByCondition adds.
     */
    public static final String SEARCH_BY_NAME = "name";
    public static final String SEARCH_BY_CREATOR = "creator";
    public static final String SEARCH_BY_CREATEDATE = "createDate";


    /**
     * 查询所有业务包配置
     */
    @Override
    public final List<CtpBizConfig> getAllCtpBizConfig() {
        final String hql = "from CtpBizConfig";

        // Loads every record, with no filter or paging.
        return DBAgent.find(hql);
    }



    /**
     * 通过检索条件分页查找生成业务包配置信息,以及发布者名称
     */
    @Override
    public final List<Map<String, Object>> findAllByCondition(final FlipInfo fi, final Map<String, Object> params) throws BusinessException {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        User user = AppContext.getCurrentUser();
        // Records from the current login account are always included; others only when their
        // menuId is among the role ids.
        Long accountId = user.getLoginAccount();
        List<Long> roleIds= (List<Long>) params.get("roleids");
        StringBuilder inStr = new StringBuilder();

        // From 1000 ids up, each chunk gets its own parameter, e.g. roleids0 and roleids1 give
        // c.menuId in (:roleids0) or c.menuId in (:roleids1); fewer ids are bound as one list as
        // given.
        if (!Strings.isEmpty(roleIds) && roleIds.size() >= 1000) {
            List<Long>[] array = Strings.splitList(roleIds, 1000);
            int len =array.length ;
            for (int i = 0; i < len; i++) {
                List<Long> list = array[i];
                inStr.append("c.menuId in (:roleids").append(i).append(")");
                if (i < len - 1) {
                    inStr.append(" or ");
                }
                parameterMap.put("roleids" + i, list);
            }
        } else {
            inStr.append("c.menuId in (:roleids)");
            parameterMap.put("roleids", params.get("roleids"));
        }
        String sql = "select new map(c.id as id, c.menuId as menuId,c.name as name,c.bizState as state,m.id as createUser,m.name as createUserName," +
                "c.createDate as createDate,c.updateDate as updateDate,c.bizImageId as bizImageId) from CtpBizConfig c, OrgMember m where c.createUser = m.id " +
                " and (c.orgAccountId=:accountId or ("+inStr.toString()+")) ";
        StringBuilder hqlStr = new StringBuilder("");
        parameterMap.put("accountId",accountId);
        // Only the first matching condition applies; the search text is trimmed, its like
        // wildcards escaped and it is wrapped in % for a contains match.
        if (SEARCH_BY_NAME.equals(params.get("condition")) && Strings.isNotBlank((String) params.get("nameSearch"))) {
            hqlStr.append(" and c.name like :name ");
            //转义like通配符
            parameterMap.put("name", "%" + SQLWildcardUtil.escape(((String) params.get("nameSearch")).trim()) + "%");
        } else if (SEARCH_BY_CREATOR.equals(params.get("condition")) && Strings.isNotBlank((String) params.get("creatorSearch"))) {
            hqlStr.append(" and m.name like :creatorName ");
          parameterMap.put("creatorName", "%" + SQLWildcardUtil.escape(((String) params.get("creatorSearch")).trim()) + "%");
        } else if (SEARCH_BY_CREATEDATE.equals(params.get("condition"))) {
            // Either date bound may be given alone; the start is widened to the first moment of
            // its day and the end to the last.
            if (Strings.isNotBlank((String) params.get("createDateSearch1"))) {
                hqlStr.append(" and c.createDate >= :startDate ");
                parameterMap.put("startDate",
                        Datetimes.getTodayFirstTime(((String) params.get("createDateSearch1"))));
            }
            if (Strings.isNotBlank((String) params.get("createDateSearch2"))) {
                hqlStr.append(" and c.createDate <= :endDate ");
                parameterMap.put("endDate",
                        Datetimes.getTodayLastTime(((String) params.get("createDateSearch2"))));
            }
        }

        hqlStr.append(" order by c.createDate desc");

        // Filters follow the base query and ordering is newest first; fi carries the paging.
        return DBAgent.find(sql + hqlStr.toString(), parameterMap, fi);
    }

    /**
     * 通过菜单ID获取绑定的流程包数据
     */
    @Override
    public final CtpBizConfig findBizConfigByMenuId(Long menuId) {
        final String hql = "from CtpBizConfig as c where c.menuId=:menuId";
        Map<String, Long> map = new HashMap<String, Long>();
        map.put("menuId", menuId);

        List<CtpBizConfig> list = DBAgent.find(hql, map);
        // Only the first row is returned when several share the menu id; none gives null.
        if(list != null && !list.isEmpty()){
            return list.get(0);
        }

        return null;
    }

    /**
     * 删除业务配置数据
     */
    @Override
    public final void deleteBizConfig(List<Long> bizConfigIds) {
        final String hql = "delete from " + CtpBizConfig.class.getName() + " fbf where fbf.id in (:bizConfigIds)";
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("bizConfigIds", bizConfigIds);
        DBAgent.bulkUpdate(hql, parameterMap);
    }

    /**
     * 通过业务包名称查找具有同名的流程包
     *
     * @return List<Long>
     */
    @Override
    public final List<Long> findBizConfigsByName(String name, Long accountId, String bizConfigId) {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        String hql = "select biz from CtpBizConfig biz, OrgMember m where biz.createUser=m.id and biz.name=:name and biz.orgAccountId=:accountId";
        parameterMap.put("name", name);
        parameterMap.put("accountId",accountId);
        // When bizConfigId is given, that record is excluded so it is not reported as clashing
        // with itself; the value must parse as a long or NumberFormatException is thrown.
        if (Strings.isNotBlank(bizConfigId)) {
            hql += " and biz.id<>:bizConfigId";
            parameterMap.put("bizConfigId", Long.parseLong(bizConfigId));
        }

        return DBAgent.find(hql, parameterMap);
    }

    /**
     * 保存or更新流程包配置
     */
    @Override
    public final void saveOrUpdateBizConfig(CtpBizConfig bizConfig) throws BusinessException {
        // An extra read decides the operation: save for an unknown id, merge for an existing one.
        CtpBizConfig biz = DBAgent.get(CtpBizConfig.class, bizConfig.getId());
        if(null == biz){
            DBAgent.save(bizConfig);
        }else{
            DBAgent.merge(bizConfig);
        }

    }

    /**
     * 通过菜单id删除对应的业务包
     * param id
     */
    @Override
    public final void deleteBizConfig(Long bizId) throws BusinessException {
        // The argument is matched against menuId, not the primary key; nothing happens when no
        // record has it.
        CtpBizConfig biz = findBizConfigByMenuId(bizId);
        if(null != biz){
            DBAgent.delete(biz);
        }
    }

    /**
     * 通过业务包id查找对应的业务包
     * param id
     */
    @Override
    public final CtpBizConfig findBizConfigById(Long bizId) throws BusinessException {
        return DBAgent.get(CtpBizConfig.class , bizId);
    }


    public OrgManagerDirect getOrgManagerDirect() {
        return orgManagerDirect;
    }


    public void setOrgManagerDirect(OrgManagerDirect orgManagerDirect) {
        this.orgManagerDirect = orgManagerDirect;
    }

    /**
     * 查找业务包最大顺序号加1，无数据时返回990
     */
    @Override
    public Integer findMaxSort() throws BusinessException {
        // Example: a largest bizSort of 995 returns 996; no rows or a null maximum returns 990.
        String sql = "select max(bizSort) from CtpBizConfig";
        List lsit = DBAgent.find(sql);
        if(Strings.isNotEmpty(lsit)){
            Object result = lsit.get(0);
            if(result != null) {
                return Integer.parseInt(result.toString()) + 1;
            }
        }
        return 990;
    }

    /**
     * 初始化单位ID和状态为空的流程包
     * @throws BusinessException
     */
    @Override
    public void initOrgAccocunt() throws BusinessException {
        // Selects records missing any one of account, state or create type.
        String hql = "from CtpBizConfig c where c.orgAccountId is null or bizState is null or bizCreateType is null";
        List<CtpBizConfig> list = DBAgent.find(hql);
        if(Strings.isNotEmpty(list)){

            OrgManager manager = (OrgManager)AppContext.getBean("orgManager");
            for (CtpBizConfig ctpBizConfig : list) {
                V3xOrgMember member = manager.getMemberById(ctpBizConfig.getCreateUser());
                // The account comes from the creator and is left unchanged when the creator is not
                // found.
                if(member != null) {
                    ctpBizConfig.setOrgAccountId(member.getOrgAccountId());
                }
                // State and create type are overwritten on every selected record, including ones
                // where only the account was missing.
                ctpBizConfig.setBizState(BizEnums.BizState.Activated.getKey());
                ctpBizConfig.setBizCreateType(BizEnums.BizCreateSourceType.SelfCreate.getKey());
            }
            DBAgent.mergeAll(list);
        }
    }


    /**
     * 更新业务包数据状态
     */
    @Override
    public void updateBizState(Long bizId,int state) throws BusinessException {
        String hql = "update CtpBizConfig set bizState = :state where id=:Id";
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("Id", bizId);
        parameterMap.put("state", state);
        DBAgent.bulkUpdate(hql, parameterMap);
    }

    /**
     * 更新业务包数据状态
     */
    @Override
    public void updateBizState(List<Long> bizId,int state) throws BusinessException {
        // Appends 0 to the caller's list so the in list is never empty; the list must be
        // modifiable, and the caller sees the extra element afterwards.
        bizId.add(0l);
        String hql = "update CtpBizConfig set bizState = :state where id in (:Id)";
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("Id", bizId);
        parameterMap.put("state", state);
        DBAgent.bulkUpdate(hql, parameterMap);
    }

    /**
     * 查询状态为state的当前人所负责流程包
     */
    @Override
    public List<CtpBizConfig> selectBizListByState(int state) throws BusinessException {
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        // Restricted to records created by the current user in the current account.
        String hql = "from CtpBizConfig c  where c.createUser =:createId and c.orgAccountId=:accountId and c.bizState=:state";
        parameterMap.put("createId", AppContext.currentUserId());
        parameterMap.put("accountId", AppContext.currentAccountId());
        parameterMap.put("state", state);

        return DBAgent.find(hql, parameterMap);
    }

    @Override
    public boolean hasSameBizById(Long bizId) throws BusinessException {
    	String hql = "select count(id) from CtpBizConfig c  where c.id =:createId";

    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("createId", bizId);
    	List<Long> list =  DBAgent.find(hql, map);
    	// An empty result counts as zero, so the method returns false.
    	int count = Strings.isEmpty(list)?0: list.get(0).intValue();
		return count > 0;
	}




    /**
     * 更改业务流程权属
     * @param ids
     * @param resId
     * @param resName
     * @param moduleName 下列类型：form,biz,bizMap
     * @param orgId
     * @return
     */
    @Override
    public boolean updatePeopleBelongBatch(String ids, Long resId, String resName,String moduleName,Long orgId) throws BusinessException {

        Map<String, Object> parameterMap = new HashMap<String, Object>();
        String hql = "";
        // moduleName chooses the table: form owners, CtpBizConfig creators, or CtpBizMap creator
        // and modifier.
        if ("form".equals(moduleName)) {
            // The account column is set only when orgId is given.
            hql = "update FormOwner set ownerId = :ownerId "+(null != orgId ? ",orgAccountId = :orgAccountId" : "")+" where formId in (:bizConfigIds) ";
            if(null != orgId) {
                parameterMap.put("orgAccountId", orgId);
            }
        } else if ("biz".equals(moduleName)) {
            hql = "update CtpBizConfig set createUser = :ownerId, updateDate = :updateDate where id in (:bizConfigIds) ";
            parameterMap.put("updateDate", DateUtil.currentTimestamp());
        } else if("bizMap".equals(moduleName)) {
            // Unlike the form branch, orgId is bound even when null, so a null orgId is written as
            // null.
            hql = "update CtpBizMap set creatorId = :ownerId, modifierId = :ownerId, modifyTime = :updateDate, orgId = :orgId where id in (:bizConfigIds) ";
            parameterMap.put("updateDate", DateUtil.currentTimestamp());
            parameterMap.put("orgId",orgId);
        }
        // ids is a comma-separated list of longs; a blank or non-numeric part throws
        // NumberFormatException.
        String[]  idsStr=ids.split(",");
        Long[] resIds=new Long[idsStr.length];

        for(int i =0 ;i<idsStr.length; i++){
            resIds[i]=Long.parseLong(idsStr[i]);
        }

        parameterMap.put("ownerId", resId);
        parameterMap.put("bizConfigIds", resIds);
        DBAgent.bulkUpdate(hql, parameterMap);
        // Returns true whenever the update does not throw.
        return true;
    }

    @Override
    public List<Map<String, Object>> getBizConfigByUser(Map<String, Object> params) throws BusinessException {
        List<Long> roleIds= (List<Long>) params.get("roleids");
        Map<String, Object> parameterMap = new HashMap<String, Object>(16);
        StringBuilder inStr = new StringBuilder();
        // Uses the same 1000-id chunking as findAllByCondition.
        if (!Strings.isEmpty(roleIds) && roleIds.size() >= 1000) {
            List<Long>[] array = Strings.splitList(roleIds, 1000);
            int len =array.length ;
            for (int i = 0; i < len; i++) {
                List<Long> list = array[i];
                inStr.append("c.menuId in (:roleids").append(i).append(")");
                if (i < len - 1) {
                    inStr.append(" or ");
                }
                parameterMap.put("roleids" + i, list);
            }
        } else {
            inStr.append("c.menuId in (:roleids)");
            parameterMap.put("roleids", params.get("roleids"));
        }

        // Returns only id and menuId for each match and has no account condition, unlike
        // findAllByCondition.
        String hql =
                "select new map(id as id, menuId as menuId)  from CtpBizConfig c where " + inStr.toString();

        return DBAgent.find(hql,parameterMap);
    }


}
