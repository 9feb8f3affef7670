/*
 * Serves JSON listings of the posts in an organization account, of the posts in the default
 * external ("vjoin") account, and of the members holding one post. Each endpoint builds a
 * CmpOrgEntity or CmpObject and adds one CmpOrgEntitySub child per post or member. It records the
 * full child count with setTotle and then replaces the children with the page chosen by
 * DBAgent.memoryPaging and getFlipInfo. The methods share no fields. Member visibility and phone
 * display are worked out on each call from the current user in AppContext.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.apps.addressbook.constants.AddressbookConstants;
import com.rentedex.apps.addressbook.po.AddressBookSet;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.rest.bo.CmpObject;
import com.rentedex.ctp.rest.bo.CmpOrgEntity;
import com.rentedex.ctp.rest.bo.CmpOrgEntitySub;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("cmpposts4M3")
@Consumes({"application/json", "application/xml"})
@Produces("application/json")
public class CmpPostsResource4M3 extends OrganizationBaseResource {
    //获取单位下的岗位
    @GET
    public Response getCmpPosts(@QueryParam("accountId") Long accountId) throws Exception{

        Long currentUserId = AppContext.currentUserId();
        V3xOrgMember currentMember = getOrgManager().getMemberById(currentUserId);
        // An omitted accountId falls back to the caller's current account. For a VJoin external
        // member it falls back to the account that OrgHelper allows instead.
        if(null==accountId){
            accountId=AppContext.currentAccountId();
            if(currentMember.isVJoinExternal()){
                accountId = OrgHelper.getVJoinAllowAccount();  
            }
        }
        V3xOrgAccount  account = getOrgManager().getAccountById(accountId);
        // An unknown account ends the call with a null Response, not an entity with no children.
        if(account == null){
            return null;
        }
        List<V3xOrgPost> posts = getOrgManager().getAllPosts(accountId);

        CmpOrgEntity entity = new CmpOrgEntity();
        entity.setId(account.getId());
        entity.setN(account.getName());
        entity.setET("Post");
        // 门户获取单位简称，记录已经处理过的单位信息，放入内存中，节省查询获取单位的数据库查询次数。
        Map<Long,V3xOrgAccount> accountMap=new HashMap<>();
        for(V3xOrgPost post : posts){
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(post.getId());
            en.setN(post.getName());
            en.setET("Post");
            Long aId =  post.getOrgAccountId();
            // 门户获取单位简称，用单位Map存的话，从中获取，没有的话再去查询
            String accountShortName="";
            if(accountMap.containsKey(aId)){
                accountShortName=accountMap.get(aId).getShortName();
            }else{
                V3xOrgAccount postAccount=getOrgManager().getAccountById(aId);
                if(postAccount!=null){
                    accountMap.put(aId,postAccount);
                    accountShortName=postAccount.getShortName();
                }
            }
            // Both flags start at 0 and stay 0 when the post has no members. Example for a post
            // with members and a caller who is not external: levelScope -1 gives cs=1, amn=1;
            // levelScope 0 with checkLevelScopes true gives cs=1, amn=1; with false, cs is reset
            // to 0 and amn stays 0.
            int cs = 0;
		    int amn = 0;
			List<V3xOrgMember> allPostMembers = getOrgManager().getMembersByPost(post.getId());
			if(Strings.isNotEmpty(allPostMembers)){
			    cs = 1;
			    if(currentMember.isVJoinExternal()){
			        amn = 1;
			    }else{
    				// The scope is read from the requested account, not from the post's own
    				// account.
    				if(account.getLevelScope()>=0){//有职务级别可见范围限制
    					boolean check = OrgHelper.checkLevelScopes(currentUserId, allPostMembers);
    					if(check){//可见
    					    amn = 1;
    					}else{
    					    cs = 0;
    					}
    				}else{//都可见
    				    amn = 1;
    				}
			    }
			}

            en.setSan(accountShortName);
            en.setAmn(amn);
            en.setCs(cs);
            entity.addChild(en);
        }
        // The total is taken before paging, so it counts every post while the children hold only
        // one page. The null branch covers an entity to which no child was ever added.
        if(entity.getChildren()!=null){
            entity.setTotle(entity.getChildren().size());
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(),getFlipInfo()));
        }else{
            entity.setTotle(0);
            entity.setChildren(new ArrayList<CmpOrgEntitySub>());
        }
        return this.ok(entity);
    }

    //获取外部单位的岗位信息
    @GET
    @Path("vjoin")
    public Response getCmpVjoinPosts() throws Exception{
        CmpOrgEntity entity = new CmpOrgEntity();
        // The entity is returned empty when the vjoin plugin is absent, when there are no external
        // accounts, or when no default external account id is found.
        if (AppContext.hasPlugin("vjoin") && !Strings.isEmpty(getJoinOrgManagerDirect().getAllAccounts())) {
        	Long accountId = getJoinOrgManagerDirect().getDefaultVjoinAccount(null);
        	if (accountId==null) {
        		return this.ok(entity);
        	}
            List<V3xOrgPost> posts =  getJoinOrgManagerDirect().getAllPosts(accountId);
            V3xOrgAccount account = getOrgManager().getAccountById(accountId);
            entity.setId(account.getId());
            entity.setN(account.getName());
            entity.setET("Post");
            for(V3xOrgPost post : posts){
                CmpOrgEntitySub en = new CmpOrgEntitySub();
                en.setId(post.getId());
                en.setN(post.getName());
                en.setET("Post");
                // Each post makes its own account lookup here, with no cache as in getCmpPosts.
                en.setSan(getOrgManager().getAccountById(post.getOrgAccountId()).getShortName());
                // cs is always 1 in this listing, and amn is never set.
                en.setCs(1);//对于外部人员可见
                entity.addChild(en);
            }
            if(entity.getChildren()!=null){
                entity.setTotle(entity.getChildren().size());
                entity.setChildren(DBAgent.memoryPaging(entity.getChildren(),getFlipInfo()));
            }else{
                entity.setTotle(0);
                entity.setChildren(new ArrayList<CmpOrgEntitySub>());
            }
            return this.ok(entity);
        }
        return this.ok(entity);
    }


    //获取岗位下的人员
    @GET
    @Path("postmembers/{postid}")
    public Response getCmpPostMembers(@PathParam("postid")Long postid) throws Exception{


        Long currentUserId = AppContext.currentUserId();
        V3xOrgMember user = getOrgManager().getMemberById(currentUserId);

        V3xOrgPost post = getOrgManager().getPostById(postid);
        if(post == null){
            return null;
        }
        CmpObject obj = new CmpObject();
        obj.setId(post.getId());
        obj.setN(post.getName());
        obj.setType(post.getEntityType());
        List<V3xOrgMember> postMembers =  getOrgManager().getMembersByPost(postid);
        // Keeps only the post members that the current user may see under the level-scope rules.
        List<V3xOrgMember> members = OrgHelper.checkLevelScope(user.getId(), postMembers);
        AddressBookSet addressBookSet=getAddressBookManager().getAddressbookSetByAccountId(post.getOrgAccountId());
        for(V3xOrgMember m : members){
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            // A member from another account than the post's gets that account's short name
            // appended, e.g. "Wang" becomes "Wang(Branch)". setName changes the member object that
            // the org manager returned.
            if(m.getOrgAccountId().compareTo(post.getOrgAccountId())!=0){
                V3xOrgAccount acc =getOrgManager().getAccountById(m.getOrgAccountId());
                String accShortName = acc.getShortName();
                m.setName(m.getName()+"("+accShortName+")");
            }
            en.setId(m.getId());
            en.setN(m.getName());
            en.setET("Member");
            en.setP(post.getName());
            en.setIcon(Functions.getAvatarImageUrl(m.getId()));
            // An internal member is shown with ADDRESSBOOK_INFO_REPLACE instead of a phone number
            // when checkPhone refuses the caller under the address-book settings of the post's
            // account. Non-internal members always show their number.
            if(m.getIsInternal()&&(!getAddressBookManager().checkPhone(Long.valueOf(AppContext.currentUserId()),m.getId(),AppContext.getCurrentUser().getAccountId(),addressBookSet))){
                en.setTnm(AddressbookConstants.ADDRESSBOOK_INFO_REPLACE);
            }else{
                en.setTnm(m.getTelNumber());
            }
            obj.addChild(en);
        }
        if(obj.getChildren()!=null){
            obj.setTotle(obj.getChildren().size());
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(),getFlipInfo()));
        }else{
            obj.setTotle(0);
            obj.setChildren(new ArrayList<CmpOrgEntitySub>());
        }
        return this.ok(obj);
    }
}
