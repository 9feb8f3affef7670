/*
 * Lists the internal roles a leaving member holds in the main account or at group level, and moves
 * the selected ones to another member. getItems turns each kept role into a detail whose id is
 * "unitId_roleId", with the unit being the group, the account or the department according to the
 * role's bond. updateAuthority splits those ids back and blocks the handover while office stock,
 * asset, book or car records of the old member remain. It then collects the old member's matching
 * relationships to delete and the new member's missing ones to add, and applies them through
 * orgManagerDirect before saving the log.
 */
package com.rentedex.ctp.organization.memberleave.manager;

import com.rentedex.apps.office.api.AssetApi;
import com.rentedex.apps.office.api.AutoApi;
import com.rentedex.apps.office.api.BookApi;
import com.rentedex.apps.office.api.StockApi;
import com.rentedex.apps.office.bo.AssetHouseBO;
import com.rentedex.apps.office.bo.AutoInfoBO;
import com.rentedex.apps.office.bo.BookHouseBO;
import com.rentedex.apps.office.bo.StockHouseBO;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.OrgConstants.ExternalType;
import com.rentedex.ctp.organization.OrgConstants.ROLE_BOND;
import com.rentedex.ctp.organization.OrgConstants.RelationshipObjectiveName;
import com.rentedex.ctp.organization.OrgConstants.RelationshipType;
import com.rentedex.ctp.organization.bo.MemberRole;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRelationship;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.organization.memberleave.bo.MemberLeaveDetail;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.UniqueList;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class MemberLeaveHandItemInterfaceOrgRoleImpl extends AbstractMemberLeaveClearItem {

    private final static Log                   logger  = CtpLogFactory.getLog(MemberLeaveHandItemInterfaceOrgRoleImpl.class);

    /**
     * Used for every lookup; relationship writes in updateAuthority go through orgManagerDirect
     * instead.
     */
    private OrgManager                         orgManager;
    private OrgManagerDirect orgManagerDirect;
    
    /**
     * Each office API is optional, and when one is null its handover check in updateAuthority is
     * skipped.
     */
    private StockApi                           stockApi;
    private AssetApi                           assetApi;
    private BookApi                            bookApi;
    private AutoApi                            autoApi;
    
    /**
     * Fills the inherited appLogManager field.
     */
    public void setAppLogManager(AppLogManager appLogManager){
        this.appLogManager = appLogManager;
    }
    
    public void setOrgManager(OrgManager orgManager){
        this.orgManager = orgManager;
    }
    
    public void setOrgManagerDirect(OrgManagerDirect orgManagerDirect) {
		this.orgManagerDirect = orgManagerDirect;
	}
    
    public void setStockApi(StockApi stockApi) {
        this.stockApi = stockApi;
    }
    
    public void setAssetApi(AssetApi assetApi) {
        this.assetApi = assetApi;
    }
    
    public void setBookApi(BookApi bookApi) {
        this.bookApi = bookApi;
    }
    
    public void setAutoApi(AutoApi autoApi) {
        this.autoApi = autoApi;
    }

    /**
     * Duplicate ids are collapsed through idSet, so a role reported twice for the same unit yields
     * one detail.
     */
    @Override
    public List<MemberLeaveDetail> getItems(long memberId) throws BusinessException {
        List<MemberLeaveDetail> result = new ArrayList<MemberLeaveDetail>();
        List<MemberRole> memberRoles = orgManager.getMemberRoles(memberId, null);
        MemberLeaveDetail memberLeaveDetail = null;
        Map<Long, String> map = new HashMap<Long, String>();
        String accountName = "";
        V3xOrgMember member = orgManager.getMemberById(memberId);
        // Roles owned by any other account are skipped unless they belong to the group.
        Long memberMainAccountId = member.getOrgAccountId();
        Set<String> idSet = new HashSet<String>();
        for (MemberRole memberRole : memberRoles) {
            V3xOrgRole role = memberRole.getRole();
            
            //仅处理内部角色
            if(role.getExternalType() != ExternalType.Inner.ordinal())continue;
            
            //仅处理隶属于主单位和集团角色
            if( !memberMainAccountId.equals(role.getOrgAccountId()) && !role.getOrgAccountId().equals(OrgConstants.GROUPID) ){
                continue;
            }
            
            // Caches account names by account id so each account is looked up once per call.
            if(map.containsKey(role.getOrgAccountId())){
                accountName = map.get(role.getOrgAccountId());
            }
            else{
                V3xOrgAccount v3xOrgAccount = orgManager.getAccountById(role.getOrgAccountId());
                accountName = v3xOrgAccount.getName();
                map.put(role.getOrgAccountId(), accountName);
            }
            String roleName = role.getShowName();
            memberLeaveDetail = new MemberLeaveDetail();
            memberLeaveDetail.setDealInterfaceClassName(this.getClass().getSimpleName());
            // 会议室管理员，需要处理两个地方
            if(OrgConstants.Role_NAME.MeetingRoomAdmin.name().equals(role.getCode())){
                memberLeaveDetail.setDealInterfaceClassName(this.getClass().getSimpleName() + "," + "MemberLeaveClearItemMeetingImpl");
            }
            
            memberLeaveDetail.setType(ResourceUtil.getString("member.leave.role.title"));
            memberLeaveDetail.setAccountName(accountName);
            memberLeaveDetail.setContent(ResourceUtil.getString("member.leave.roleauthorization.title"));
            memberLeaveDetail.setRoleType(role.getBond());
            memberLeaveDetail.setAccountId(role.getOrgAccountId());
            memberLeaveDetail.setRoleName(roleName);
            memberLeaveDetail.setRoleCode(role.getCode());
            memberLeaveDetail.setEnabled(role.getEnabled());
            // Group roles use OrgConstants.GROUPID as the unit part, account roles use the role's
            // account id, e.g. account 200 and role 9 give "200_9".
            if(role.getBond() == ROLE_BOND.GROUP.ordinal()){
                memberLeaveDetail.setId(OrgConstants.GROUPID + "_" + role.getId());
                memberLeaveDetail.setTitle(roleName);
                if(idSet.contains(memberLeaveDetail.getId()))continue;
                idSet.add(memberLeaveDetail.getId());
                result.add(memberLeaveDetail);
                continue;
            }
            else if(role.getBond() == ROLE_BOND.ACCOUNT.ordinal()){
                memberLeaveDetail.setId(role.getOrgAccountId() + "_" + role.getId());
                memberLeaveDetail.setTitle(roleName);
                if(idSet.contains(memberLeaveDetail.getId()))continue;
                idSet.add(memberLeaveDetail.getId());
                result.add(memberLeaveDetail);
                continue;
            }
            else if(role.getBond() == ROLE_BOND.DEPARTMENT.ordinal()){
                // Department roles without a department are skipped; roles with any other bond
                // fall through every branch and yield no detail.
                if(null == memberRole.getDepartment())continue;
                memberLeaveDetail.setId(memberRole.getDepartment().getId()+"_" + role.getId());
                memberLeaveDetail.setDeptId(memberRole.getDepartment().getId());
                memberLeaveDetail.setDeptName(memberRole.getDepartment().getName());
                memberLeaveDetail.setDeptFullName(OrgHelper.showDepartmentFullPath(memberRole.getDepartment().getId()));
                // The title shows the department name in brackets, e.g. "[Sales] Clerk", while
                // deptFullName holds the full path.
                memberLeaveDetail.setTitle("[" + memberRole.getDepartment().getName() + "] " + roleName);
                if(idSet.contains(memberLeaveDetail.getId()))continue;
                idSet.add(memberLeaveDetail.getId());
                result.add(memberLeaveDetail);
            }
        }
        return result;
    }

    @Override
    public Integer getSortId() {
        return 85;
    }

    @Override
    public MemberLeaveClearItemInterface.Category getCategory() {
        return MemberLeaveClearItemInterface.Category.Role;
    }

    /**
     * All checks and queries run before any write, so a BusinessException thrown in the loop
     * leaves every relationship unchanged.
     */
    @Override
    public void updateAuthority(Long oldMemberId, Long newMemberId, List<String> authIds) throws BusinessException {
        V3xOrgMember oldMember = orgManager.getMemberById(oldMemberId);
        if(oldMember == null)return;
        String authNames = this.getAuthNames(oldMemberId, authIds, new String[]{"title"});
        
        boolean insert = false;
        V3xOrgMember newMember = null;
        if(newMemberId != null){
            newMember = orgManager.getMemberById(newMemberId);
            if(newMember != null && newMember.isValid()){
                insert = true;
            }
        }
        
        List<V3xOrgRelationship> deleteRels = new UniqueList<V3xOrgRelationship>();
        List<V3xOrgRelationship> addRels = new UniqueList<V3xOrgRelationship>();
        for(String id : authIds){
            // Each id must be "unitId_roleId" as built by getItems, with the unit first and the
            // role second.
            String[] item = id.split("_");
            Long unitId = Long.valueOf(item[0]);
            Long roleId = Long.valueOf(item[1]);
            V3xOrgRole role = orgManager.getRoleById(roleId);
            // The office lookups use the old member's own account id, and a non-empty result
            // aborts the whole handover.
            if(stockApi != null && role != null && OrgConstants.Role_NAME.StocksAdmin.name().equals(role.getCode())) {
                List<StockHouseBO> list = stockApi.findStockHouse(oldMember.getOrgAccountId(), oldMemberId);
                if(Strings.isNotEmpty(list)) {
                    throw new BusinessException("办公用品管理员下存在用品库未移交，请移交后再进行此操作!");
                }
            }

            if(assetApi != null && role != null && OrgConstants.Role_NAME.AssetsAdmin.name().equals(role.getCode())) {
                List<AssetHouseBO> list = assetApi.findAssetHouse(oldMember.getOrgAccountId(), oldMemberId);
                if(Strings.isNotEmpty(list)) {
                    throw new BusinessException("办公设备管理员下存在用品库未移交，请移交后再进行此操作!");
                }
            }
            
            if(bookApi != null && role != null && OrgConstants.Role_NAME.BooksAdmin.name().equals(role.getCode())) {
                List<BookHouseBO> list = bookApi.findBookHouse(oldMember.getOrgAccountId(), oldMemberId);
                if(Strings.isNotEmpty(list)) {
                    throw new BusinessException("图书资料管理员下存在资料库未移交，请移交后再进行此操作!");
                }
            }
            
            if(autoApi != null && role != null && OrgConstants.Role_NAME.CarsAdmin.name().equals(role.getCode())) {
                List<AutoInfoBO> list = autoApi.findAutoInfo(oldMember.getOrgAccountId(), oldMemberId);
                if(Strings.isNotEmpty(list)) {
                    throw new BusinessException("车辆管理员下存在车辆未移交，请移交后再进行此操作!");
                }
            }
            
            try{
                // Matching on both unit and role selects only the old member's relationships for
                // this item, not their other roles.
                EnumMap<RelationshipObjectiveName, Object> objectiveIds = new EnumMap<RelationshipObjectiveName, Object>(RelationshipObjectiveName.class);
                objectiveIds.put(RelationshipObjectiveName.objective0Id, unitId);
                objectiveIds.put(RelationshipObjectiveName.objective1Id, roleId);
                deleteRels.addAll(orgManager.getV3xOrgRelationship(RelationshipType.Member_Role, oldMemberId, null, objectiveIds));
                
                // A relationship is created only when the new member has none for this unit and
                // role, so existing holdings are not duplicated.
                if(insert){
                    List<V3xOrgRelationship> list = orgManager.getV3xOrgRelationship(RelationshipType.Member_Role, newMemberId, null, objectiveIds);
                    if(Strings.isEmpty(list)){
                        V3xOrgRelationship rel = new V3xOrgRelationship();
                        rel.setId(UUIDLong.longUUID());
                        rel.setKey(RelationshipType.Member_Role.name());
                        rel.setSourceId(newMemberId);
                        V3xOrgUnit unit = orgManager.getUnitById(unitId);
                        rel.setObjective0Id(unitId);
                        rel.setObjective1Id(roleId);
                        rel.setObjective5Id("Member");
                        // The new relationship takes its account from the unit, which for a
                        // department is the department's account.
                        rel.setOrgAccountId(unit.getOrgAccountId());
                        
                        addRels.add(rel);
                    }
                }
            }
            catch(Exception ex){
                logger.error("", ex);
                throw new BusinessException(ex.getMessage());
            }
            
        }
        // Deletes run before adds. A failed delete is logged and aborts the handover before any add.
        if(Strings.isNotEmpty(deleteRels)){
            try{
                orgManagerDirect.deleteOrgRelationships(deleteRels);
            }
            catch(Exception ex){
                logger.error("", ex);
                throw new BusinessException(ex.getMessage());
            }
        }
        // Adds are skipped when the new member is missing, invalid or already held every selected
        // role.
        if(Strings.isNotEmpty(addRels)){
            try{
                orgManagerDirect.addOrgRelationships(addRels);
            }
            catch(Exception ex){
                logger.error("", ex);
                throw new BusinessException(ex.getMessage());
            }
        }
        
        // The log is saved only when every item was handed over.
        this.saveLog(oldMemberId, newMemberId, authNames);
    }

}
