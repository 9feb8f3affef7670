/*
 * Finds the business organizations in which a leaving member holds the administrator role, and
 * hands that role over to another member. getItems reads the member's Member_Role relationships
 * for BUSINESS_ORGANIZATION_ROLE_ID and returns one detail per business, with the business id as
 * the detail id. updateAuthority takes those ids back, rebuilds each business's holder list
 * without the old member and with the new one, and passes it as a "type|id" string to
 * dealAccessIds2Relationship. That method deletes every holder relationship of the business and
 * inserts the rebuilt list in order.
 */
package com.rentedex.ctp.organization.memberleave.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.OrgConstants.RelationshipObjectiveName;
import com.rentedex.ctp.organization.OrgConstants.RelationshipType;
import com.rentedex.ctp.organization.bo.CompareSortRelationship;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRelationship;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;
import com.rentedex.ctp.organization.dao.OrgDao;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.memberleave.bo.MemberLeaveDetail;
import com.rentedex.ctp.organization.po.OrgRelationship;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

import org.apache.commons.logging.Log;

public class MemberLeaveHandItemBusinessOrgRoleImpl extends AbstractMemberLeaveClearItem{

    private static final Log logger = CtpLogFactory.getLog(MemberLeaveHandItemBusinessOrgRoleImpl.class);
    
    /**
     * Taken from the inherited getOrgManager() when the instance is built, while orgDao only
     * arrives through its setter and is used only by dealAccessIds2Relationship.
     */
    private OrgManager orgManager = getOrgManager();
    
    private OrgDao orgDao;
    
    public void setOrgDao(OrgDao orgDao) {
        this.orgDao = orgDao;
    }

    /**
     * Each detail's id is the business account id as a decimal string, which updateAuthority later
     * reads back with Long.valueOf. The account name and id shown come from the business's parent
     * unit, not from the business itself.
     */
    public List<MemberLeaveDetail> getItems(long memberId) throws BusinessException {
        
        List<MemberLeaveDetail> result = new ArrayList<MemberLeaveDetail>();
        
        EnumMap<RelationshipObjectiveName, Object> objectiveIds = new EnumMap<RelationshipObjectiveName, Object>(RelationshipObjectiveName.class);
        objectiveIds.put(RelationshipObjectiveName.objective1Id, OrgConstants.BUSINESS_ORGANIZATION_ROLE_ID);
        List<V3xOrgRelationship> myList = orgManager.getV3xOrgRelationship(RelationshipType.Member_Role, memberId, null, objectiveIds);
        MemberLeaveDetail memberLeaveDetail = null;
        for (V3xOrgRelationship rel : myList) {
            // The relationship's orgAccountId names the business, and relationships whose business
            // no longer resolves produce no detail.
            V3xOrgAccount business = orgManager.getAccountById(rel.getOrgAccountId());
            if(business == null){
                continue;
            }
            V3xOrgUnit account = orgManager.getParentUnit(business);
            memberLeaveDetail = new MemberLeaveDetail();
            memberLeaveDetail.setId(business.getId().toString());
            memberLeaveDetail.setDealInterfaceClassName(this.getClass().getSimpleName());
            memberLeaveDetail.setType("多维组织");
            memberLeaveDetail.setAccountName(account.getName());
            memberLeaveDetail.setAccountId(account.getId());
            memberLeaveDetail.setContent("多维组织管理员");
            memberLeaveDetail.setTitle(business.getName());
            result.add(memberLeaveDetail);
        }
        return result;
    }

    @Override
    public Integer getSortId() {
        return 85;
    }

    @Override
    public MemberLeaveClearItemInterface.Category getCategory() {
        return MemberLeaveClearItemInterface.Category.Manager;
    }

    /**
     * The new member is added only if found and isValid() is true; otherwise the old member is
     * simply removed from each selected business.
     */
    @Override
    public void updateAuthority(Long oldMemberId, Long newMemberId, List<String> authIds) throws BusinessException {
        V3xOrgMember oldMember = orgManager.getMemberById(oldMemberId);
        if(oldMember == null)return;
        
        boolean insert = false;
        V3xOrgMember newMember = null;
        if(newMemberId != null){
            newMember = orgManager.getMemberById(newMemberId);
            if(newMember != null && newMember.isValid()){
                insert = true;
            }
        }
        // Labels are gathered from the title and content fields before any relationship is
        // rewritten.
        String authNames = getAuthNames(oldMemberId, authIds, new String[]{"title", "content"});
        
        for(String id : authIds){
            Long businessId = Long.valueOf(id);
            V3xOrgAccount business = orgManager.getAccountById(businessId);
            if(business == null)continue;

            boolean hasContainsNewMember = false;
            String manager = "";
            
            EnumMap<RelationshipObjectiveName, Object> objectiveIds = new EnumMap<RelationshipObjectiveName, Object>(RelationshipObjectiveName.class);
            objectiveIds.put(RelationshipObjectiveName.objective1Id, OrgConstants.BUSINESS_ORGANIZATION_ROLE_ID);
            // Loads every holder of the administrator role in this business, of any entity type,
            // so the rewritten list keeps all other holders.
            List<V3xOrgRelationship> list = orgManager.getV3xOrgRelationship(RelationshipType.Member_Role, null, businessId, objectiveIds);
            // The sort fixes the order in which holders are written back, since
            // dealAccessIds2Relationship numbers them 0, 1, 2… in string order.
            Collections.sort(list, CompareSortRelationship.getInstance());
            
            for(V3xOrgRelationship rel : list){
                String type = rel.getObjective5Id();
                Long entityId = rel.getSourceId();
                V3xOrgEntity entity = orgManager.getEntity(type, entityId);
                // Holders whose entity no longer resolves are left out of the string, so the
                // rewrite drops them too.
                if(entity == null)continue;
                
                if(entityId.equals(oldMemberId))continue;
                if(insert && newMemberId.equals(entityId)){
                    hasContainsNewMember = true;
                }
                // Builds comma-separated "type|id" pairs, e.g. holders Member 11 (old), Department
                // 22 and Member 33 with new member 33 give "Department|22,Member|33".
                if(Strings.isBlank(manager)){
                    manager = type + "|" + entityId;
                }
                else{
                    manager += "," + type + "|" + entityId;
                }
            }
            // The new member is appended last only when not already a holder; if nothing remains
            // and there is no new member, the empty string makes the rewrite delete every holder.
            if(insert && !hasContainsNewMember){
                if(Strings.isBlank(manager)){
                    manager = "Member" + "|" + newMemberId;
                }
                else{
                    manager += "," + "Member" + "|" + newMemberId;
                }
            }
            
            this.dealAccessIds2Relationship(businessId, manager);
        }
        
        // Runs after every selected business; because dealAccessIds2Relationship logs and swallows
        // its exceptions, the log is saved even when a rewrite failed.
        saveLog(oldMemberId, newMemberId, authNames);
    }
    

    // 保存管辖范围
    private void dealAccessIds2Relationship(Long accountId, String accessTypeAndIds) {
        // Replaces all administrator-role relationships of the business with the given list,
        // deleting first and then inserting. Each pair is split on "|" into type and id, and sort
        // ids count up from 0. Any exception is logged and not propagated.
        try {
            EnumMap<RelationshipObjectiveName, Object> objectiveIds = new EnumMap<RelationshipObjectiveName, Object>(RelationshipObjectiveName.class);
            objectiveIds.put(RelationshipObjectiveName.objective0Id, accountId);
            objectiveIds.put(RelationshipObjectiveName.objective1Id, OrgConstants.BUSINESS_ORGANIZATION_ROLE_ID);
            // The filter matches by business as both the account and objective0Id, which are the
            // same values the inserts below write.
            orgDao.deleteOrgRelationshipPO(RelationshipType.Member_Role.name(), null, accountId, objectiveIds);
            
            List<OrgRelationship> accessScopePOs = new ArrayList<OrgRelationship>();
            if (Strings.isNotBlank(accessTypeAndIds)) {
                String[] access = accessTypeAndIds.split(",");
                Long sortIndex = 0L;
                for (String str : access) {
                    String[] parts = str.split("\\|");
                    String type = parts[0];
                    String id = parts[1];
                    V3xOrgRelationship accessManager = new V3xOrgRelationship();
                    accessManager.setKey(RelationshipType.Member_Role.name());
                    accessManager.setSourceId(Long.valueOf(id));
                    accessManager.setObjective0Id(accountId);
                    accessManager.setObjective1Id(OrgConstants.BUSINESS_ORGANIZATION_ROLE_ID);
                    // Setting orgAccountId to the business id is what lets getItems map these
                    // relationships back to the business.
                    accessManager.setOrgAccountId(accountId);
                    accessManager.setObjective5Id(type);
                    accessManager.setSortId(sortIndex++);
                    accessScopePOs.add(accessManager.toPO());
                }
            }
            if(Strings.isNotEmpty(accessScopePOs)){
                orgDao.insertOrgRelationship(accessScopePOs);
            }
        } catch (Exception e) {
            logger.error("处理组织管理授权失败！",e);
        }
    }
    
}
