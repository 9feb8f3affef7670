/*
 * Serves post listings: getCmpPosts lists an account's posts with member counts, and
 * getCmpPostMembers lists the members of one post. For external users, both narrow the post's
 * members to those OuterWorkerAuthUtil lets them access, while internal users see every post
 * member. Totals are set before the children are paged in memory.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OuterWorkerAuthUtil;
import com.rentedex.ctp.rest.bo.CmpObject;
import com.rentedex.ctp.rest.bo.CmpOrgEntity;
import com.rentedex.ctp.rest.bo.CmpOrgEntitySub;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.UniqueList;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;

@Path("cmpposts")
@Consumes({ "application/json", "application/xml" })
@Produces("application/json")
public class CmpPostsResource extends OrganizationBaseResource {

    // Counts for each post come from getMembersByPost for this account. For an external user, only
    // the internal members they can access are counted, so 4 post members of whom 3 are accessible
    // internal ones gives mN 3. A null body is returned when the account is unknown, although the
    // posts are fetched before that check.
    @GET
    @Path("{accountid}")
    public Response getCmpPosts(@PathParam("accountid") Long accountid) throws Exception {
        Long currentUserId  = AppContext.currentUserId();
        //登陆用户
        V3xOrgMember user =  getOrgManager().getMemberById(currentUserId);
        //获取当前单位岗位的信息
        List<V3xOrgPost> posts =  getOrgManager().getAllPosts(accountid);
        
        List<V3xOrgMember> outCanSeemember = new UniqueList<V3xOrgMember>();
        
        if(!user.getIsInternal()){
        	//外部人员能访问的人员
        	List<V3xOrgMember> memberlist = (List) OuterWorkerAuthUtil.getCanAccessMembers(user.getId(), user.getOrgDepartmentId(), accountid,this.getOrgManager());
        	
        	for(V3xOrgMember om:memberlist){
        			if(om.getIsInternal()){
                    	outCanSeemember.add(om);
                    }
        	}
        }
        

        V3xOrgAccount account =  getOrgManager().getAccountById(accountid);
        if (account == null) {
            return null;
        }
        CmpOrgEntity entity = new CmpOrgEntity();
        entity.setId(account.getId());
        entity.setN(account.getName());
        entity.setET("Post");
        for (V3xOrgPost post : posts) {
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(post.getId());
            en.setN(post.getName());
            en.setET("Post");
            List<V3xOrgMember> postMembers = getOrgManager().getMembersByPost(post.getId(),accountid);
            int size = postMembers.size();
            //外部人员 需要取有权访问权限的人员
            if(!user.getIsInternal()){
            	// CollectionUtils.intersection matches by equals, so the count depends on how
            	// member objects compare.
            	List list =(List)CollectionUtils.intersection(postMembers, outCanSeemember);
            	size=list.size();
            }
            en.setmN(size);
            entity.addChild(en);
        }
        
        // total is the full post count, taken before memoryPaging cuts the page.
        if (entity.getChildren() != null) {
            entity.setTotle(entity.getChildren().size());
        }
        if(entity!=null && entity.getChildren()!=null){
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), this.getFlipInfo()));
        }
        return ok(entity);
    }

    // Lists the members of one post across accounts, appending the owning account's short name
    // when it differs from the caller's account. External users see only the post members they may
    // access, internal or not. The post label comes from OrgHelper.getExtMemberPriPost for every
    // member, and an unknown post returns a null body.
    @GET
    @Path("postmembers/{postid}")
    public Response getCmpPostMembers(@PathParam("postid") Long postid) throws Exception {
    	Long currentUserId  = AppContext.currentUserId();
        //登陆用户
        V3xOrgMember user =  getOrgManager().getMemberById(currentUserId);
        V3xOrgPost post = getOrgManager().getPostById(postid);
        if (post == null) {
            return null;
        }
        CmpObject obj = new CmpObject();
        obj.setId(post.getId());
        obj.setN(post.getName());
        obj.setType(post.getEntityType());
        List<V3xOrgMember> members = new UniqueList<V3xOrgMember>();
        //岗位下的人员
        List<V3xOrgMember> postMembers = getOrgManager().getMembersByPost(post.getId());
        //外部人员能访问的人员
        List<V3xOrgMember> outCanSeemember = new UniqueList<V3xOrgMember>();
        if(!user.getIsInternal()){
            outCanSeemember = (List) OuterWorkerAuthUtil.getCanAccessMembers(user.getId(), user.getOrgDepartmentId(), user.getOrgAccountId(),this.getOrgManager());
        	
        }
        if(!user.getIsInternal()){
        	members =(List)CollectionUtils.intersection(postMembers, outCanSeemember);
        }else{
        	members = postMembers;
        }
        
        for(V3xOrgMember m : members){
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            if (m.getOrgAccountId().compareTo(user.getOrgAccountId()) != 0) {
                V3xOrgAccount acc =  getOrgManager().getAccountById(m.getOrgAccountId());
                String accShortName = acc.getShortName();
                m.setName(m.getName() + "(" + accShortName + ")");
            }
            en.setId(m.getId());
            en.setN(m.getName());
            en.setET("Member");
            en.setP(OrgHelper.getExtMemberPriPost(m));
            en.setIcon(Functions.getAvatarImageUrl(m.getId()));
            obj.addChild(en);
        }
        // total is the full member count, taken before memoryPaging cuts the page.
        if (obj.getChildren() != null) {
            obj.setTotle(obj.getChildren().size());
        }
        
        if(obj!=null && obj.getChildren()!=null){
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), this.getFlipInfo()));
        }
        return ok(obj);
    }
}
