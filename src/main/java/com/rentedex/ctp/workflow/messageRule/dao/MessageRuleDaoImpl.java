/*
 * Stores and loads message rules (MessageRule) with DBAgent HQL queries and turns each loaded rule
 * into a MessageRuleVO with display text added. Most finders build the query string and its
 * named-parameter map side by side, adding a clause and its parameter only when the matching
 * argument is present. Each rule they return then goes through buildAllinfo. buildAllinfo turns
 * the comma-separated receivers value into readable names through OrgManager and
 * MetadataColumnManager, and turns the creator id into a member name. Deleting by id only sets
 * isDelete. extInfo holds a reference id, and checkCanDeleteMessageRule refuses deletion while
 * extInfo is set.
 */
package com.rentedex.ctp.workflow.messageRule.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.metadata.manager.MetadataColumnManager;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.messageRule.bo.MessageRuleVO;
import com.rentedex.ctp.workflow.messageRule.po.MessageRule;
import com.rentedex.ctp.workflow.messageRule.ruleEnum.MessageRuleEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Each finder returns view objects that buildAllinfo has already filled, so callers get
 * receiversShow and createrShow without further lookups.
 */
public class MessageRuleDaoImpl implements MessageRuleDao {
    private static final Log  LOG                = CtpLogFactory.getLog(MessageRuleDaoImpl.class);
    /**
     * Comes from the setter or, failing that, is fetched from AppContext the first time
     * buildAllinfo has to resolve org receivers.
     */
    private OrgManager             orgManager;
    private EnumManager             enumManagerNew         = null;
    /**
     * Used only to find the label of a metadata column when a receiver token names a
     * MemberMetadataRole.
     */
    private MetadataColumnManager metadataColumnManager;
    
    public MetadataColumnManager getMetadataColumnManager() {
        return metadataColumnManager;
    }
    public void setMetadataColumnManager(MetadataColumnManager metadataColumnManager) {
        this.metadataColumnManager = metadataColumnManager;
    }
    public OrgManager getOrgManager() {
        return orgManager;
    }
    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    
    /**
     * Saves the whole entity as given. Defaults such as isDelete or modifyDate are not filled in
     * here.
     */
    @Override
    public void addRule(MessageRule messageRule){
        DBAgent.save(messageRule);
    }

    @Override
    public void updateRule(MessageRule messageRule) {
        DBAgent.update(messageRule);
    }

    /**
     * Removes the row for good, unlike deleteRuleById, which only marks the rule as deleted.
     */
    @Override
    public void deleteRule(MessageRule messageRule) {
        DBAgent.delete(messageRule);

    }
    
    /**
     * Soft delete: sets isDelete to true, and only if the current user created the rule. An id
     * that belongs to someone else matches no row, so nothing changes and no error is raised.
     */
    @Override
    public void deleteRuleById(Long id ){
        String hql = "update MessageRule as mr set mr.isDelete=:isDelete where mr.id = :id and mr.creater =:createrId" ;
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("id", id);
        map.put("isDelete", true);
        map.put("createrId", AppContext.getCurrentUser().getId());
        DBAgent.bulkUpdate(hql, map);
    }

    /**
     * Matches on id alone, with no isDelete filter, so a soft-deleted rule is still returned.
     * Returns null when no row matches.
     */
    @Override
    public MessageRuleVO getRuleById(Long id) {
        String hql =  " from MessageRule where id = :mId" ;
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("mId", id);
        List find = DBAgent.find(hql, map);
        if(Strings.isNotEmpty(find)){
            MessageRule rule = (MessageRule)find.get(0);
            MessageRuleVO messageRuleVO = new MessageRuleVO(rule);
            buildAllinfo(messageRuleVO);
            return messageRuleVO;
        }
        return null;
    }
    
    /**
     * Returns one page of the rules visible to an admin, newest modifyDate first. fi drives paging
     * and receives the built VOs as its data. Expected param keys are messageType, formAppId,
     * adminId, formAdminId and orgAccountId.
     */
    @Override
    public FlipInfo getRuleList(FlipInfo fi,Map param) {
        String hql = "";
        Map pMap = new HashMap();
        boolean hasType = false;
        // messageType is a comma list of integer type keys. For example "0,2" becomes [0, 2] and
        // adds a messageType IN filter. Integer.valueOf throws NumberFormatException on a token
        // such as " 2" with a leading space.
        if(param.get("messageType") != null && Strings.isNotBlank((String)param.get("messageType"))){
            hasType = true;
            String [] split = ((String)param.get("messageType")).split(",");
            List s = new ArrayList();
            for(int a = 0 ;a < split.length ; a ++){
                String string = split[a];
                s.add(Integer.valueOf(string));
            }
            pMap.put("messageType", s);
        }
        // With a form app id, three kinds of rule are visible: the admin's own rules in the
        // account, rules by the form admin that are either account-wide (formAppId null) or tied
        // to this form, and system rules created by user 1.
        if(null != param.get("formAppId")){
            hql= " from MessageRule where ((creater = :adminId and orgAccountId =:accountId ) or (creater=:formAdminId and (formAppId is null and orgAccountId =:accountId or formAppId =:fromId)) or (is_system =:isSys and creater = 1 )) and isDelete =false order by modifyDate desc";
            if(hasType){
                hql = " from MessageRule where (messageType in (:messageType) and  ((creater = :adminId  and orgAccountId =:accountId) or (creater=:formAdminId and (formAppId is null and orgAccountId =:accountId or formAppId =:fromId)) or (is_system =:isSys and creater = 1 ))) and isDelete =false order by modifyDate desc ";
            }
            pMap.put("adminId", param.get("adminId"));
            pMap.put("formAdminId",param.get("formAdminId"));
            pMap.put("fromId", param.get("formAppId"));
        } else {
            // Without a form app id, only the admin's own rules in the account and the system
            // rules are visible. The 1=1 adds nothing to the filter.
            hql=" from MessageRule where 1=1 and (((creater = :adminId and orgAccountId =:accountId ) or (is_system =:isSys and creater = 1 ))) and isDelete =false order by modifyDate desc";
            if(hasType){
                hql = " from MessageRule where  (messageType in (:messageType) and ((creater = :adminId and orgAccountId =:accountId ) or (is_system =:isSys and creater = 1 ))) and isDelete =false order by modifyDate desc";
            }
           pMap.put("adminId",param.get("adminId") );
        }
        // isSys and accountId are bound for every variant, because each query string above uses
        // both placeholders.
        pMap.put("isSys", true);
        pMap.put("accountId", param.get("orgAccountId"));
        List find = DBAgent.find(hql,pMap,fi);
        List ruleVOList = new ArrayList();
        MessageRuleVO ruleVO = null;
        for(int a = 0 ; a < find.size(); a ++){
            MessageRule rule = (MessageRule)find.get(a);
            ruleVO = new MessageRuleVO(rule);
            buildAllinfo(ruleVO);
            ruleVOList.add(ruleVO);
        }
        fi.setData(ruleVOList);
        return fi;
    }

    @Override
    public MessageRuleVO buildAllinfo(MessageRuleVO vo){
        if(Strings.isNotBlank(vo.getReceivers())){
            try{
                // Three fixed keywords map straight to localized labels. Any other value is
                // treated as a list of receiver tokens.
                if("nextNode".equals(vo.getReceivers())){
                    vo.setReceiversShow(ResourceUtil.getString("message.rule.nextNode.label"));
                } else if("currentNode".equals(vo.getReceivers())){
                    vo.setReceiversShow(ResourceUtil.getString("message.rule.currentNode.label"));
                }else if("defaultMember".equals(vo.getReceivers())){
                    // For defaultMember the label depends on remindMoment: 1 shows the admin
                    // together with the current node handler, and anything else shows the current
                    // node handler alone.
                    if (vo.getRemindMoment() == 1) {  //管理员和当前节点处理人
                        vo.setReceiversShow( ResourceUtil.getString("message.rule.supervisorAndCurrentNode.label"));
                    }else{  //当前节点处理人
                        vo.setReceiversShow(ResourceUtil.getString("message.rule.currentMember.label"));
                    }
                }else{
                    String showName = "";
                    if(null == orgManager){
                        orgManager = (OrgManager)AppContext.getBean("orgManager");
                    }
                    // Each token is either a form field reference, which contains "FormField", or
                    // an org entity key passed to orgManager.getEntity. Every resolved name is
                    // added with a trailing "、" separator.
                    String [] split = vo.getReceivers().split(",");
                    for(int a = 0 ; a < split.length; a ++){
                        String typeAndId = split[a];
                        // The test uses indexOf, so it matches "FormField" anywhere in the token,
                        // not only at its start.
                        if(typeAndId.indexOf("FormField") >-1){ //人员字段
                            String [] types = typeAndId.split("#");
                            String fieldName = types[1];
                            String roleIdOrCode = "";
                            // The token has the form FormField#field#roleRef. For example
                            // "FormField#Applicant#123" gives types [FormField, Applicant, 123].
                            // Because 123 is numeric, the role is looked up by id and the text
                            // becomes preName + "Applicant" + role showName. A token with only two
                            // parts adds just the field name.
                            if(types.length == 3){  //如果这个类型为FormField#rulename#1234 才拼接角色名称
                                V3xOrgRole role  = null;
                                roleIdOrCode = types[2];
                                if(roleIdOrCode.matches("-?\\d+")){  //角色
                                    role = orgManager.getRoleById(Long.valueOf(roleIdOrCode));
                                } else if("ReciprocalRoleReporter".equals(roleIdOrCode)){
                                    showName += fieldName +  ResourceUtil.getString("message.rule.report.person") + "、";
                                } else if(roleIdOrCode.startsWith("MemberMetadataRole")){ //元数据类型的角色
                                    // Removes the 18-character "MemberMetadataRole" prefix,
                                    // leaving the metadata column id. The label is added only when
                                    // that rest is numeric.
                                    String memberId = roleIdOrCode.substring(18);
                                    if(memberId.matches("-?\\d+")){
                                        MetadataColumnBO metaDataColumn = metadataColumnManager.getCtpMetadataColumnById(Long.valueOf(memberId));
                                        showName += fieldName + metaDataColumn.getLabel()  + "、";
                                        
                                    }
                                } else {
                                    // A role reference that is not numeric and has no special
                                    // prefix is treated as a role code, looked up in the rule's
                                    // own account. Only the first match is used.
                                    List<V3xOrgRole> roles = orgManager.getRoleByCode(roleIdOrCode, vo.getOrgAccountId());
                                    if(Strings.isNotEmpty(roles)){
                                        role = roles.get(0);
                                    }
                                }
                                // The ReciprocalRoleReporter and metadata branches leave role
                                // null, so for them this info message is logged even though their
                                // text was already added.
                                if(role != null){
                                    showName += role.getPreName() + fieldName + role.getShowName() + "、";
                                   }else {
                                       LOG.info("消息设置解析接收人role为null");
                                    }

                            } else {
                                showName += fieldName + "、";
                            }
                          
                        } else{
                            V3xOrgEntity entity = orgManager.getEntity(typeAndId);
                            // A "|1" suffix on an entity key means a department without its
                            // sub-departments, and a localized note is added to the name.
                            if(typeAndId.endsWith("|1")){  //部门不包含子部门
                                showName += entity.getName()+ "(" + ResourceUtil.getString("selectPeople.excludeChildDepartment")+ ")"+ "、";
                            } else {
                                showName += entity.getName()+ "、";
                            }
                           
                        }
                    }
                    // Cuts the last "、". For example "A、B、" becomes "A、B". If no token produced
                    // text, receiversShow keeps its previous value.
                    if(Strings.isNotBlank(showName)){
                        showName = showName.substring(0, showName.length() - 1);
                        vo.setReceiversShow(showName);
                    }
                }
                
            }catch(BusinessException e){
                LOG.error("接收人数据格式错误", e);
            }
        }
        Long createId = vo.getCreater();
        // A system rule created by user 1 shows the system-default label. Any other rule shows the
        // creator's member name from OrgManager.
        if(vo.getIsSystem() && createId.equals(1L)){
            vo.setCreaterShow(ResourceUtil.getString("message.rule.systemDefault.label"));
        }else {
            try{
              vo.setCreaterShow(orgManager.getMemberById(createId).getName());
            }catch(BusinessException e){
                LOG.error("组织模型查询报错",e);
            }
            
        }
        
        
        return vo;
    }
    
    public EnumManager getEnumManagerNew() {
        return enumManagerNew;
    }

    public void setEnumManagerNew(EnumManager enumManagerNew) {
        this.enumManagerNew = enumManagerNew;
    }

    @Override
    public void deleteRuleByIds(List ruleIds) {

        
    }
    
    @Override
    public MessageRuleVO getDefaultOvertimeRepeatRule(){
        String hql =  " from MessageRule where is_system =:isSys and creater = :creater and "+
                "messageType=:messageType";
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("isSys", Boolean.TRUE);
        map.put("messageType", MessageRuleEnum.MessageRuleType.overtimeNotice.ordinal());
        map.put("creater", 1L);
        List find = DBAgent.find(hql, map);
        if(Strings.isNotEmpty(find)){
            MessageRule rule = (MessageRule)find.get(0);
            MessageRuleVO messageRuleVO = new MessageRuleVO(rule);
            buildAllinfo(messageRuleVO);
            return messageRuleVO;
        }
        return null;
    }
    @Override
    public List<MessageRuleVO> getMessageRuleByIdList(List<String> idList){
        // Empty input and input whose ids all fail Strings.isDigits both return an empty list
        // without running a query.
        if(Strings.isEmpty(idList)) {return new ArrayList<MessageRuleVO>();}
        List<Long> idSearchList = new ArrayList<Long>();
        for(int a = 0 ; a < idList.size(); a ++){
            String id = idList.get(a);
            String s = "";
            // Ids that Strings.isDigits rejects are skipped without notice, so the result may hold
            // fewer rules than ids were passed in.
            if(Strings.isDigits(id)) {
                idSearchList.add(Long.valueOf(id));
            }
            
        }
        if(Strings.isEmpty(idSearchList)) {return new ArrayList<MessageRuleVO>();}
        Map<String,Object> map = new HashMap<String,Object>();
        List<MessageRuleVO> returnList = new ArrayList<MessageRuleVO>();
        String hql =  " from MessageRule where 1= 1 ";
        if(Strings.isNotEmpty(idSearchList)) {
            hql+=" and id in(:idList) ";
            map.put("idList", idSearchList);
        }
        // There is no isDelete filter, so soft-deleted rules are included. Ids with no row are
        // missing from the result.
        List find = DBAgent.find(hql, map );
        if(Strings.isNotEmpty(find)){
            for(int b = 0 ; b < find.size(); b ++){
                MessageRule rule = (MessageRule)find.get(b);
                MessageRuleVO messageRuleVO = new MessageRuleVO(rule);
                buildAllinfo(messageRuleVO);
                returnList.add(messageRuleVO);
            }
           
        }

        return returnList;
    }
    
    @Override
    public List<MessageRuleVO> getMessageRuleByType(List<MessageRuleEnum.MessageRuleType> ruleType,Long accountId,boolean isSystem){
        String hql =  " from MessageRule where is_system =:isSys";
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("isSys", isSystem);
        if(null != accountId) {
            hql += " and orgAccountId =:accountId";
            map.put("accountId", accountId);
        }
        if(Strings.isNotEmpty(ruleType)){
            List<Integer> ruleTypeKeys = new ArrayList<Integer>();
            for(MessageRuleEnum.MessageRuleType type : ruleType){
                ruleTypeKeys.add(type.getKey());
            }
            hql+=" and messageType in(:messageType)";
            map.put("messageType", ruleTypeKeys);
        }
        List<MessageRuleVO> list = new ArrayList<MessageRuleVO>();
        @SuppressWarnings("unchecked")
        List<MessageRule> result = DBAgent.find(hql, map);
        if(Strings.isNotEmpty(result)){
            for(MessageRule messageRule : result){
                MessageRuleVO messageRuleVO = new MessageRuleVO(messageRule);
                buildAllinfo(messageRuleVO);
                list.add(messageRuleVO);
            }
        }
        
        return list;
    }
    
    @Override
    public List<MessageRuleVO> getMessageRuleByRemindTime(Long accountId, boolean isSystem, Integer remindTime,
            MessageRuleEnum.MessageRuleType ruleType,MessageRuleEnum.RemindMomentType reMomentType) {
        // Every non-null filter argument adds one equality clause, so passing only isSystem
        // matches on that flag alone.
        String hql = " from MessageRule where is_system =:isSys";
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("isSys", isSystem);
        if(null != accountId) {
            hql += " and orgAccountId =:accountId";
            map.put("accountId", accountId);
        }
        if(ruleType != null){
            hql+=" and messageType = :messageType";
            map.put("messageType", ruleType.getKey());
        }
        if(remindTime != null){
            hql+=" and remindTime = :remindTime" ;
            // remindTime is bound as a Long, while remindMoment and messageType are bound as
            // Integer keys.
            map.put("remindTime", remindTime.longValue());
        }
        if(reMomentType != null){
            hql+=" and remindMoment = :remindMoment" ;
            map.put("remindMoment", reMomentType.getKey());
        }
        List<MessageRuleVO> list = new ArrayList<MessageRuleVO>();

        List<MessageRule> result = DBAgent.find(hql, map);
        if(Strings.isNotEmpty(result)){
            for(MessageRule messageRule : result){
                MessageRuleVO messageRuleVO = new MessageRuleVO(messageRule);
                buildAllinfo(messageRuleVO);
                list.add(messageRuleVO);
            }
        }
        return list;
    }
    
    @Override
    public List<MessageRuleVO> getAlreadyRule(Map<String,String> pMap){
        String hql = " from MessageRule where is_system =:isSys  and orgAccountId =:accountId and is_repeat =:repeat and remindMoment = :remindMoment and remindTime=:remindTime";
        User currentUser = AppContext.getCurrentUser();
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("isSys", Boolean.TRUE);
        map.put("accountId", currentUser.getAccountId());
        map.put("repeat", Boolean.TRUE);
        String remindMoment = pMap.get("remindMoment");
        String remindTime = pMap.get("remindTime");
        map.put("remindMoment", Integer.valueOf(remindMoment));
        map.put("remindTime", Long.valueOf(remindTime));
        List find = DBAgent.find(hql, map);
        List<MessageRuleVO> list = new ArrayList<MessageRuleVO>();
        if(Strings.isNotEmpty(find)){
            for(int a = 0 ; a < find.size(); a ++){
                MessageRule rule = (MessageRule)find.get(a);
                MessageRuleVO messageRuleVO = new MessageRuleVO(rule);
                buildAllinfo(messageRuleVO);
                list.add(messageRuleVO);
            }
        }
       
        
        return list;
    }
    
    @Override
    public List<MessageRuleVO> getMeesageByIds(List<Long> messageRuleId,MessageRuleEnum.MessageRuleType messageRuleType,MessageRuleEnum.RemindMomentType remindMomentType){
        List<MessageRuleVO> resultList = new ArrayList<MessageRuleVO>();
        if(Strings.isEmpty(messageRuleId)) {return resultList;}
        String hql = " from MessageRule where id in(:ids)";
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("ids", messageRuleId);
        if(null != messageRuleType){
            hql+=" and messageType =:messageType";
            map.put("messageType", messageRuleType.getKey());
        }
        if(remindMomentType != null){
            hql+=" and remindMoment = :remindMoment" ;
            map.put("remindMoment", remindMomentType.getKey());
        }
        
        @SuppressWarnings("unchecked")
        List<MessageRule> find = DBAgent.find(hql, map);
        if(Strings.isEmpty(find)) {return resultList;}
        for(int a = 0 ; a < find.size(); a ++){
            MessageRule rule = find.get(a);
            MessageRuleVO messageRuleVO = new MessageRuleVO(rule);
            buildAllinfo(messageRuleVO);
            resultList.add(messageRuleVO);
        }
        
        return resultList;
    }



    @Override
    public boolean checkSubject(String subject,Long ruleId,Long accountId) throws BusinessException{
        String hql = "from MessageRule where isDelete=:isDelete and messageSubject =:subject and orgAccountId in(:accountIds)";
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("isDelete", false);
        map.put("subject", subject);
        // The single account is wrapped in a list for the IN clause, which also accepts more
        // account ids.
        List<Long> orgAccountIds = new ArrayList<Long>();
        orgAccountIds.add(accountId);
        map.put("accountIds", orgAccountIds);
        if(null != ruleId) {
            hql+=" and id!=:ruleId";
            map.put("ruleId", ruleId);
        }
        List list = DBAgent.find(hql, map);
        boolean has = false;
        if(Strings.isNotEmpty(list)){
            has = true;
        }
        return has;
    }
    
    @Override
    public boolean checkCanDeleteMessageRule(Map<String, Object> map) throws BusinessException {
        String hql = "from MessageRule where id =:id and creater =:userId and extInfo is null";
        Map<String,Object> param = new HashMap<String,Object>();
        param.put("id", map.get("id"));
        param.put("userId", AppContext.getCurrentUser().getId());
        List list = DBAgent.find(hql, param);
        boolean canDelete = false;
        if(Strings.isNotEmpty(list)){
            canDelete = true;
        }
        return canDelete;
    }
    @Override
    public MessageRule getRule(Long id) throws BusinessException {
        String hql =  " from MessageRule where id = :mId" ;
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("mId", id);
        List find = DBAgent.find(hql, map);
        if(Strings.isNotEmpty(find)){
            return (MessageRule)find.get(0);
        }
        return null;
    }

    @Override
    public void updateMessageRuleRef(Set<Long> messageRuleIds,String referenceId) throws BusinessException {
        if(Strings.isEmpty(messageRuleIds)) { return;}
        String hql = "update MessageRule as mr set mr.extInfo=:extInfo where mr.id in(:ids)" ;
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("ids", messageRuleIds);
        map.put("extInfo", referenceId != null ? referenceId.toString() : "");
        DBAgent.bulkUpdate(hql, map);
        
    }
    
    @Override
       public void updateMessageRule(Long id,Map<String,Object> map) throws BusinessException {
        StringBuffer hql = new StringBuffer();
        Map<String,Object> m = new HashMap<String,Object>();
        hql.append("update MessageRule as mr set ");
        // messageType, remindMoment and remindTime must be strings of digits. For example
        // {"messageType":"3","remindTime":"x"} sets messageType to 3 and skips remindTime. A
        // non-String value makes the cast throw ClassCastException.
        if(map.containsKey("messageType")){
            String mtype = (String)map.get("messageType");
            if(Strings.isDigits(mtype)){
                hql.append(" mr.messageType = :messageType,");
                m.put("messageType", Integer.valueOf(mtype));
            }
          
        }
        // These keys are copied as given, so a key that is present with a null value sets that
        // column to null.
        if(map.containsKey("messageSubject")){
            hql.append(" mr.messageSubject = :messageSubject,");
            m.put("messageSubject", map.get("messageSubject"));
        }
        if(map.containsKey("receivers")){
            hql.append(" mr.receivers = :receivers,");
            m.put("receivers", map.get("receivers"));
        }
        if(map.containsKey("messageCondition")){
            hql.append(" mr.messageCondition = :messageCondition,");
            m.put("messageCondition", map.get("messageCondition"));
        }
               
        if(map.containsKey("messageTemplate")){
            hql.append(" mr.messageTemplate = :messageTemplate,");
            m.put("messageTemplate", map.get("messageTemplate"));
        }
        if(map.containsKey("messageMode")){
            hql.append(" mr.messageMode = :messageMode,");
            m.put("messageMode", map.get("messageMode"));
        }
        if(map.containsKey("extInfo")){
            hql.append(" mr.extInfo = :extInfo,");
            m.put("extInfo", map.get("extInfo"));
        }
        if(map.containsKey("remindMoment")){
            String mrMoment = (String) map.get("remindMoment");
            if(Strings.isDigits(mrMoment)) {
                hql.append(" mr.remindMoment = :remindMoment,");
                m.put("remindMoment", Integer.valueOf(mrMoment));
            }
        }
        if(map.containsKey("isRepeat")){
            hql.append(" mr.isRepeat = :isRepeat,");
            m.put("isRepeat", map.get("isRepeat"));
        }
        if(map.containsKey("remindTime")){
            String remindTime = (String)map.get("remindTime");
            if(Strings.isDigits(remindTime)){
                hql.append(" mr.remindTime = :remindTime,");
                 m.put("remindTime", Long.valueOf(remindTime));
            }
           
        }
        hql.append(" mr.modifyDate = :modifyDate,");
        m.put("modifyDate", new Date());
        
        hql.append(" mr.modifier = :modifier ");
         m.put("modifier", AppContext.getCurrentUser().getId());
         
        // The id is the only condition: there is no creator or isDelete check, unlike
        // deleteRuleById.
        hql.append(" where mr.id = :id");
        m.put("id", id);
        DBAgent.bulkUpdate(hql.toString(), m);

    }
    

  }
