package com.rentedex.ctp.organization.bo;

import com.rentedex.ctp.organization.OrgConstants;
import java.io.Serializable;

/**
 * One post of a member in a department: main, second or concurrent.
 */
public class MemberPost implements Serializable {
	private Long memberId;
	private Long depId;
	private Long postId;
	private Long levelId;
	private Long orgAccountId;
	private OrgConstants.MemberPostType type;
	private Long sortId;

	private static final long serialVersionUID = 1L;

	public MemberPost() {
	}

	public MemberPost(Long memberId, Long depId, Long postId, Long levelId, Long orgAccountId, OrgConstants.MemberPostType type) {
		this.memberId = memberId;
		this.depId = depId;
		this.postId = postId;
		this.levelId = levelId;
		this.orgAccountId = orgAccountId;
		this.type = type;
	}

	public static MemberPost createMainPost(V3xOrgMember m) {
		return new MemberPost(m.getId(), m.getOrgDepartmentId(), m.getOrgPostId(), m.getOrgLevelId(), m.getOrgAccountId(), OrgConstants.MemberPostType.Main);
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public Long getDepId() {
		return depId;
	}

	public void setDepId(Long depId) {
		this.depId = depId;
	}

	public Long getPostId() {
		return postId;
	}

	public void setPostId(Long postId) {
		this.postId = postId;
	}

	public Long getLevelId() {
		return levelId;
	}

	public void setLevelId(Long levelId) {
		this.levelId = levelId;
	}

	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	public OrgConstants.MemberPostType getType() {
		return type;
	}

	public void setType(OrgConstants.MemberPostType type) {
		this.type = type;
	}

	public Long getSortId() {
		return sortId;
	}

	public void setSortId(Long sortId) {
		this.sortId = sortId;
	}
}
