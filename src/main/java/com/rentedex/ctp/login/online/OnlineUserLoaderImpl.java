/*
 * Fills an OnlineUser session record from organization data for one member id. It returns false
 * when no OrgManager is given or no member is found, and true otherwise. The member's own fields
 * are copied first. Department, post and level names are then each looked up by id in separate try
 * blocks, so a logged failure in one lookup leaves only that field unset and the load still
 * succeeds.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;

import java.util.List;

import org.apache.commons.logging.Log;

public class OnlineUserLoaderImpl implements OnlineUserLoader {

	@Override
	public boolean load(OnlineUser onlineUser, OrgManager om, Long uid, Long loginAccountId, Log logger) {
		if(om == null) {
			return false;
		}
		
		V3xOrgMember member = null;
		try {
			member = om.getMemberById(uid);
		} catch (BusinessException e1) {
			logger.error("", e1);
		}
		// If getMemberById throws, the error is logged and member stays null, so this branch also
		// covers a failed lookup.
		if(member == null) {
			return false;
		}
		
		onlineUser.setLoginName(member.getLoginName());
		onlineUser.setInternalId(member.getId());
		onlineUser.setInternal(member.getIsInternal());
		// This must stay before the department lookup below, which reads the id back from
		// onlineUser.
		onlineUser.setDepartmentId(member.getOrgDepartmentId());
		onlineUser.setName(member.getName());
		onlineUser.setAccoutId(member.getOrgAccountId());

        try {
            V3xOrgDepartment dep = om.getDepartmentById(onlineUser.getDepartmentId());
            if (dep != null) {
                // Both the canonical and the simple department name receive the department's plain
                // name.
                onlineUser.setDepartmentCanonicalName(dep.getName());
                onlineUser.setDepartmentSimpleName(dep.getName());
                onlineUser.setDepartmentPath(dep.getPath());
            }
        }catch (Exception e) {
            logger.error("", e);
        }
        try {
            // Internal members get the name of the post their post id refers to. External members
            // get a post name computed by OrgHelper from the member itself.
            if (member.getIsInternal()) {
                V3xOrgPost post = om.getPostById(member.getOrgPostId());
                if (post != null) {
                    onlineUser.setPostName(post.getName());
                }
            } else {
                onlineUser.setPostName(OrgHelper.getExtMemberPriPost(member));
            }
        } catch (BusinessException e) {
            logger.error("", e);
        }
        try {
            // A missing level leaves levelName unset, just as a missing department or post does.
            V3xOrgLevel level = om.getLevelById(member.getOrgLevelId());
            if (level != null) {
                onlineUser.setLevelName(level.getName());
            }
        } catch (BusinessException e) {
            logger.error("", e);
        }
		return true;
	}
	
	@SuppressWarnings("unused")
	private void getSecondPost(V3xOrgMember member, OnlineUser onlineUser, Long loginAccountId, OrgManager om, Log logger) {
		try {
			List<MemberPost> memberPosts = om.getMemberPosts(null, member.getId());
			for(MemberPost memberPost : memberPosts) {
				if(memberPost.getType() == OrgConstants.MemberPostType.Second) {
					V3xOrgDepartment dep = om.getDepartmentById(memberPost.getDepId());
					V3xOrgPost post = om.getPostById(memberPost.getPostId());
					onlineUser.addSecondePost(memberPost.getDepId(), dep.getPath(), dep.getName(), dep.getName(), memberPost.getPostId(), post.getName(),dep.getOrgAccountId());
				}else{
					V3xOrgDepartment dep = om.getDepartmentById(memberPost.getDepId());
					V3xOrgPost cntPost = om.getPostById(memberPost.getPostId());
					onlineUser.addSecondePost(memberPost.getDepId(), dep.getPath(), dep.getName(), dep.getName(), memberPost.getPostId(), cntPost.getName(),dep.getOrgAccountId());
				}
			}
		} catch (BusinessException e1) {
			logger.error("", e1);
		}
	}
}
