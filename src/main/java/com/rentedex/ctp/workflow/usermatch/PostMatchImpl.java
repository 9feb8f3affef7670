/*
 * Resolves a workflow node bound to a post into the members who hold it, with the search scope
 * chosen by the matchScope code in the match context. getMatchedUsers unpacks the context,
 * delegates to getUserListPost, stores the member-post pairs on the result, and loads each member
 * to build a localized message of names. getUserListPost runs one set of OrgManager queries per
 * scope code; any unknown code falls back to a lookup by type. Lookup exceptions are wrapped in
 * BPMException, which getMatchedUsers catches and turns into an error-only result.
 */
package com.rentedex.ctp.workflow.usermatch;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;
import com.rentedex.ctp.workflow.wapi.HumenNodeMatchAbstract;
import com.rentedex.ctp.workflow.wapi.WorkflowNodeUsersMatchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PostMatchImpl extends HumenNodeMatchAbstract {
	public static final Logger log = Logger.getLogger(PostMatchImpl.class);

	private OrgManager orgManager;

	public String getCatagory() {
		return "default";
	}

	public String getTypeId() {
		return "Post";
	}

	public String getTypeName() {
		return ResourceUtil.getString("org.post.label");
	}

	public int getOrder() {
		return 0;
	}

	public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType,
			String preNodeId, Map<String, Object> formDataMap, String baseMasterId) {
		WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
		vo.setId(preNodeId);
		vo.setType(OrgConstants.ORGENT_TYPE.Post);
		return vo;
	}

	public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId,
			Map<String, Object> matchContext) throws BusinessException {
		try {
			// formField must be present, otherwise replaceAll throws and the error path runs.
			// Every hyphen in the field name is replaced by a fixed digit string before the name
			// is used as a key into the form data map.
			String fieldName = (String) matchContext.get("formField");
			fieldName = fieldName.replaceAll("-", "6525302505919040842");
			Long startAccountId = (Long) matchContext.get("startAccountId");
			Long startUserId = (Long) matchContext.get("startUserId");
			// pup and includeChild must be Boolean entries. A missing one unboxes null and ends in
			// the catch.
			boolean pup = ((Boolean) matchContext.get("pup")).booleanValue();
			boolean isIncludeChild = ((Boolean) matchContext.get("includeChild")).booleanValue();
			String matchScope = (String) matchContext.get("matchScope");
			Map<String, Object> formFiledValueMap = (Map<String, Object>) matchContext.get("CTP_FORM_DATA");

			List<MemberPost> memberPosts = getUserListPost(partyId, matchScope, formFiledValueMap, fieldName, startAccountId, startUserId, pup, isIncludeChild);
			WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();

			result.setMemberPosts(memberPosts);

			List<V3xOrgMember> members = new ArrayList<V3xOrgMember>();
			// One member is loaded per member-post pair, so a member id that occurs in several
			// pairs is named once per pair. This list only feeds the message; the result itself
			// carries the member posts.
			if (Strings.isNotEmpty(memberPosts)) {
				for (MemberPost memberPost:memberPosts) {
					V3xOrgMember member = orgManager.getMemberById(memberPost.getMemberId());
					members.add(member);
				}
			}
			String matchMsg = ResourceUtil.getString("workflow.match.log.matchRet",new Object[]{WorkflowUtil.getMemberNames(members),getTypeName()});
			result.setMatchRuleMsg(matchMsg);
			result.setNodeOrgType(getTypeName());
			return result;
		} catch (Throwable e) {
			WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
			String matchMsg = ResourceUtil.getString("workflow.match.log.matchError",new Object[]{e.getMessage(),getTypeName()});
			result.setMatchRuleMsg(matchMsg);
			log.error(matchMsg, e);
			result.setNodeOrgType(getTypeName());
			return result;
		}
	}

	@SuppressWarnings("unchecked")
	private List<MemberPost> getUserListPost(String partyId, String matchScope,
			Map<String, Object> formFiledValueMap, String fieldName,
			Long startAccountId, Long startUserId, boolean pup,
			boolean isIncludeChild) throws BPMException {
		// The method returns null for scope 4 without a usable form value, for scopes 3 and 6 when
		// the post is missing or invalid or the user has no department list, and for scope 5 when
		// no superior account matches.
		List<MemberPost> memberPosts = null;
		if ("4".equals(matchScope)) {
			if (!useValueOfFormField(formFiledValueMap, fieldName)) {
				return memberPosts;
			}
		}

		try {
			if ("1".equals(matchScope)) {
				memberPosts = this.orgManager.getMemberPostByPost(
						Long.parseLong(partyId), startAccountId);
				log.info(AppContext.currentUserName()
						+ ",[orgManager.getMembersByPost],partyId:" + partyId
						+ ",startAccountId:" + startAccountId + ",size:"
						+ (memberPosts == null ? null : memberPosts.size()));
			} else if ("2".equals(matchScope)) {
				memberPosts = this.orgManager.getMemberPostByPost4Access(
						Long.parseLong(partyId), startAccountId);
				log.info(AppContext.currentUserName()
						+ ",[orgManager.getMembersByPost4Access],partyId:"
						+ partyId + ",startAccountId:" + startAccountId
						+ ",size:"
						+ (memberPosts == null ? null : memberPosts.size()));
			} else if ("3".equals(matchScope) || "6".equals(matchScope)) {
				// With pup set, scope 6 uses the only-up query and scope 3 the up query, both
				// keyed by the starting user, the post and the start account. Without pup, the
				// search runs over the starting user's departments.
				if (pup) {
					if ("6".equals(matchScope)) {
						memberPosts = this.orgManager.getMemberPostByMemberPostOfOnlyUp(
								startUserId, Long.parseLong(partyId),
								startAccountId);
					} else {
						memberPosts = this.orgManager.getMemberPostByMemberPostOfUp(
								startUserId, Long.parseLong(partyId),
								startAccountId);
					}
					log.info(AppContext.currentUserName()
							+ ",PostMatchImpl[orgManager],partyId:" + partyId
							+ ",startAccountId:" + startAccountId + ",size:"
							+ (memberPosts == null ? null : memberPosts.size())
							+ ",matchScope:" + matchScope);
				} else {
					V3xOrgPost post = this.orgManager.getPostById(Long.parseLong(partyId));
					if (post != null && post.isValid()) {
						List<V3xOrgDepartment> workDepts = this.orgManager.getDepartmentsByUser(startUserId);
						if (null != workDepts) {
							memberPosts = new UniqueList();
							for (V3xOrgDepartment department : workDepts) {
								log.info("department.id:" + department.getId()
										+ ",orgAccountId:"
										+ department.getOrgAccountId()
										+ ",startAccountId:" + startAccountId);
								// Only departments in the start account count, and startAccountId
								// must be non-null or longValue throws. Scope 6 uses
								// getMemberPostByDepartmentPost. Scope 3 uses
								// getMemberPostByDepartmentPostOfDown, the same call
								// getMembersByFormFileValue uses when includeChild is set.
								if (department.getOrgAccountId().longValue() == startAccountId
										.longValue()) {
									if ("6".equals(matchScope)) {
										memberPosts.addAll(this.orgManager.getMemberPostByDepartmentPost(
														department.getId().longValue(),
														post.getId().longValue()));
									} else {
										memberPosts.addAll(this.orgManager.getMemberPostByDepartmentPostOfDown(
														department.getId().longValue(),
														post.getId().longValue()));
									}

									log.info(AppContext.currentUserName()
											+ ",[orgManager],deptId:"
											+ department.getId() + ",postId:"
											+ post.getId() + ",size:"
											+ (memberPosts == null ? null : memberPosts.size())
											+ ",matchScope:" + matchScope);
								}
							}
						}
					}
				}
			} else if ("4".equals(matchScope)) {
				if (useValueOfFormField(formFiledValueMap, fieldName)) {
					// The value's text is split on commas. A value such as
					// "Department.123,Account.456" is cut after each piece's first dot, giving 123
					// and 456. Each id is resolved on its own and its results are appended.
					String entityIdStrings = String.valueOf(formFiledValueMap.get(fieldName));

					if (entityIdStrings != null && entityIdStrings.length() > 0) {
						String[] idArray = entityIdStrings.split(",");
						if (idArray != null && idArray.length > 0) {
							memberPosts = new UniqueList();
							for (String entityIdString : idArray) {
								int dotIndex = entityIdString.indexOf(".");
								if (dotIndex > -1) {
									// keep only the id after the type prefix
									entityIdString = entityIdString.substring(dotIndex + 1);
								}
								List<MemberPost> tempMemberPosts = getMembersByFormFileValue(partyId, entityIdString, isIncludeChild);
								if (tempMemberPosts != null&& tempMemberPosts.size() > 0) {
									memberPosts.addAll(tempMemberPosts);
								}
							}
						}
					}
				}
			} else if ("5".equals(matchScope)) {
				// Looks through the accounts reachable from the start account for a non-group one
				// whose id equals the start account's superior. It then queries the post within
				// that superior account and stops at the first match.
				V3xOrgAccount account = this.orgManager.getAccountById(startAccountId);
				if (null != account) {
					List<V3xOrgAccount> accessAccounts = this.orgManager.accessableAccountsByUnitId(startAccountId);
					for (V3xOrgAccount v3xOrgAccount:accessAccounts) {
						log.info("[matchScope5],accountId:"
								+ v3xOrgAccount.getId() + ",startAccountId:"
								+ startAccountId);
						if ((!v3xOrgAccount.isGroup())
								&& (v3xOrgAccount.getId().equals(
										account.getSuperior()))) {
							memberPosts = this.orgManager.getMemberPostByPost(
									Long.parseLong(partyId),
									account.getSuperior());
							log.info(AppContext.currentUserName()
									+ ",[orgManager],partyId:" + partyId
									+ ",account.getSuperior():"
									+ account.getSuperior() + ",size:"
									+ (memberPosts == null ? null : memberPosts
											.size()));
							break;
						}
					}
				}
			} else {
				// Any other scope, including null, queries by entity type "Post" with the party id
				// as a string.
				memberPosts = this.orgManager.getMemberPostByType(
						"Post", partyId);
				log.info(AppContext.currentUserName()
						+ ",[orgManager_else],partyId:" + partyId + ",size:"
						+ (memberPosts == null ? null : memberPosts.size()));
			}
		} catch (Throwable e) {
			// Every failure, including a non-numeric partyId, is logged at debug level and
			// rethrown wrapped in BPMException.
			log.debug("岗位匹配中的表单控件匹配抛出异常！", e);
			throw new BPMException(e);
		}
		return memberPosts;
	}

	/**
	 * Maps one entity id from the form field to the holders of postId. A department yields the
	 * post's holders in that department, or the OfDown query when includeChild is set. An account
	 * yields the post's holders in that account. Blank or non-numeric ids, missing or invalid
	 * units, other unit types and any exception all return an empty list, so one bad id does not
	 * stop the caller's loop.
	 */
	private List<MemberPost> getMembersByFormFileValue(String postId,
			String v3xOrgEntityId, boolean includeChild) throws BPMException {
		try {
			if ((Strings.isNotBlank(v3xOrgEntityId))
					&& (WorkflowUtil.isLong(v3xOrgEntityId))) {
				V3xOrgUnit v3xOrgUnit = this.orgManager.getUnitById(Long.parseLong(v3xOrgEntityId));

				if ((v3xOrgUnit == null) || (!v3xOrgUnit.isValid()))
					return new ArrayList<MemberPost>(0);
				if (v3xOrgUnit.getType() == OrgConstants.UnitType.Department) {
					if (includeChild) {
						// postId is parsed here. A non-numeric post id throws, and the catch below
						// turns that into the empty-list return.
						List<MemberPost> memberList = this.orgManager.getMemberPostByDepartmentPostOfDown(
								v3xOrgUnit.getId(), Long.parseLong(postId));
						log.info("[orgManager],id:" + v3xOrgUnit.getId()
								+ ",postId:" + Long.parseLong(postId) + ",size:"
								+ (memberList == null ? null : memberList.size()));
						return memberList;
					}
					List<MemberPost> memberList = this.orgManager.getMemberPostByDepartmentPost(
							v3xOrgUnit.getId(), Long.parseLong(postId));
					log.info("[orgManager],id:" + v3xOrgUnit.getId()
							+ ",postId:" + Long.parseLong(postId) + ",size:"
							+ (memberList == null ? null : memberList.size()));
					return memberList;
				}
				if (v3xOrgUnit.getType() == OrgConstants.UnitType.Account) {
					List<MemberPost> memberList = this.orgManager.getMemberPostByPost(
							Long.parseLong(postId), v3xOrgUnit.getId());
					log.info("[orgManager],postId:" + Long.parseLong(postId)
							+ ",id:" + v3xOrgUnit.getId() + ",size:"
							+ (memberList == null ? null : memberList.size()));
					return memberList;
				}
			}
		} catch (Throwable e) {
			log.error("岗位匹配中的表单控件匹配抛出异常！", e);
		}
		return new ArrayList<MemberPost>(0);
	}

	/**
	 * Returns true only when the map exists, the field name is not blank, and the value is
	 * non-null with non-blank text. String.valueOf lets a non-string value count as present when
	 * its text is non-blank.
	 */
	private boolean useValueOfFormField(Map<String, Object> formFiledValueMap,
			String fieldName) {
		if ((formFiledValueMap == null) || (WorkflowUtil.isBlank(fieldName))) {
			return false;
		}
		Object fieldValue = formFiledValueMap.get(fieldName);

		if (fieldValue == null)
			return false;
		if (WorkflowUtil.isBlank(String.valueOf(fieldValue))) {
			return false;
		}
		return true;
	}

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
}
