/*
 * Resolves the members for a workflow node bound to a post of vjoin external staff.
 * getMatchedUsers reads the match options from the context map, and getUserListPost picks a lookup
 * by matchScope: the whole post, the starter's department, ids taken from a form field, or the
 * default member query by type. Errors in the form-field lookups are logged and skipped, other
 * errors become a BPMException, and getMatchedUsers turns any failure into a result that carries
 * only a message. Both manager fields must be injected through the setters before matching runs.
 */
package com.rentedex.ctp.workflow.usermatch;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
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

public class VJPostMatchImpl extends HumenNodeMatchAbstract{
    public static final Logger      log = Logger.getLogger(VJPostMatchImpl.class);

    private OrgManager orgManager;
    private JoinOrgManagerDirect joinOrgManagerDirect;

    @Override
    public String getCatagory() {
        return "default";
    }

    @Override
    public String getTypeId() {
        return "Post1";
    }

    @Override
    public String getTypeName() {
        return "vjoin外部人员岗位";
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType, String preNodeId, Map<String, Object> formDataMap, String baseMasterId) {
        WorkflowOrgnazitionVO vo=new WorkflowOrgnazitionVO();
        vo.setId(preNodeId);
        vo.setType(OrgConstants.ORGENT_TYPE.Post);
        return vo;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId, Map<String, Object> matchContext) throws BusinessException {
        try {
            String formField=(String)matchContext.get("formField");
            // Hyphens in the field name are replaced by the fixed digit string before it is used
            // as a key in the form data map, so the lookups below use the rewritten name and not
            // the raw control name.
            String formFieldName = formField.replaceAll("-", "6525302505919040842");
            Long startAccountId=(Long)matchContext.get("startAccountId");
            Long startUserId=(Long)matchContext.get("startUserId");
            // Unboxing throws if pup or includeChild is null, and the catch below then returns a
            // result with no members.
            boolean pup=(Boolean)matchContext.get("pup");
            boolean isIncludeChild=(Boolean)matchContext.get("includeChild");
            String matchScope=(String)matchContext.get("matchScope");
            Map<String, Object> formFiledValueMap = (Map<String, Object>)matchContext.get("CTP_FORM_DATA");
            List<V3xOrgMember> members = getUserListPost(partyId, matchScope, formFiledValueMap, formFieldName, startAccountId, startUserId, pup, isIncludeChild);
            WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
            result.setMembers(members);
            String matchMsg="该岗位人员匹配结果为" + WorkflowUtil.getMemberNames(members);
            result.setMatchRuleMsg(matchMsg);
            result.setNodeOrgType(getTypeName());
            return result;
        } catch (Throwable e) {
            WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
            String matchMsg="该岗位节点人员匹配发生异常：" + e.getMessage();
            result.setMatchRuleMsg(matchMsg);
            log.error(matchMsg, e);
            result.setNodeOrgType(getTypeName());
            return result;
        }
    }
    
    private List<V3xOrgMember> getUserListPost(String partyId, String matchScope, Map<String, Object> formFiledValueMap, String formFieldName, 
            Long startAccountId, Long startUserId, boolean pup, boolean isIncludeChild)throws BPMException {
        // Stays null when scope "4" has no usable form value, or when scope "3" has a starter of
        // the inner external type.
        List<V3xOrgMember> members = null;
        // Scope "4" returns early with null when the form field is missing or blank, so no manager
        // is called.
        if("4".equals(matchScope) && !useValueOfFormField(formFiledValueMap, formFieldName)) {
            return members;
        }
        try {
            if("1".equals(matchScope)) {
                members = joinOrgManagerDirect.getMembersByPost(Long.parseLong(partyId));
            } else if("3".equals(matchScope)) {
                V3xOrgMember startMember = orgManager.getMemberById(startUserId);
                // Only starters whose external type differs from Inner narrow the post to their
                // own department; inner starters leave the result null.
                if(startMember.getExternalType()!=OrgConstants.ExternalType.Inner.ordinal()) {
                    Long startOrgDeptId = startMember.getOrgDepartmentId();
                    members = joinOrgManagerDirect.getMembersByPost(Long.parseLong(partyId), startOrgDeptId);
                }
            } else if("4".equals(matchScope)) {
                    if(useValueOfFormField(formFiledValueMap, formFieldName)) {
                        //从表单值中获取
                        String entityIdStrings = String.valueOf(formFiledValueMap.get(formFieldName));
                        if (entityIdStrings != null && entityIdStrings.length() > 0) {
                            // A multi-value field such as "a.42,b.7" is split into the ids 42 and
                            // 7, and each is looked up separately.
                            String[] idArray = entityIdStrings.split(",");
                            if (idArray != null && idArray.length > 0) {
                                // One list gathers the members found for every id in the field.
                                members = new UniqueList<V3xOrgMember>();
                                for (String entityIdString : idArray) {
                                    int dotIndex = entityIdString.indexOf(".");
                                    if (dotIndex > -1) {
                                        // Keeps the text after the dot.
                                        entityIdString = entityIdString.substring(dotIndex + 1);
                                    }
                                    List<V3xOrgMember> tempMembers = getMembersByFormFileValue(partyId, entityIdString, isIncludeChild);
                                    if (tempMembers != null && tempMembers.size() > 0) {
                                        members.addAll(tempMembers);
                                    }
                                }
                            }
                        }
                    }
            } else {
                // Any scope other than "1", "3" or "4", including null, falls back to looking up
                // the post's members by type.
                members = orgManager.getMembersByType(OrgConstants.ORGENT_TYPE.Post.name(), partyId);
            }
        } catch (Throwable e) {
            log.debug("岗位匹配中的表单控件匹配抛出异常！",e);
            // Wraps the cause so the caller sees a workflow exception.
            throw new BPMException(e);
        }
        return members;
    }
    
    /**
     * flowMatch 获取表单上岗位的人员
     */
    private List<V3xOrgMember> getMembersByFormFileValue(String postId, String v3xOrgEntityId, boolean includeChild) throws BPMException {
        try {
            // Blank or non-numeric ids give an empty list without a lookup, so one bad entry does
            // not stop the loop over the other ids.
            if(Strings.isNotBlank(v3xOrgEntityId) && WorkflowUtil.isLong(v3xOrgEntityId)) {
                return joinOrgManagerDirect.getMembersByPost(Long.parseLong(postId), Long.parseLong(v3xOrgEntityId));
            }
        }catch(Throwable e) {
            // Errors here are logged and swallowed, so the caller gets an empty list instead of an
            // exception.
            log.error("岗位匹配中的表单控件匹配抛出异常！",e);
        }
        return new ArrayList<V3xOrgMember>(0);
    }
    
    
    /**
     * Returns true only when the map is present, the field name is not blank, and the stored value
     * is non-null with a non-blank string form.
     */
    private boolean useValueOfFormField(Map<String, Object> formFiledValueMap, String fieldName) {
        if(formFiledValueMap == null || WorkflowUtil.isBlank(fieldName)) {
            return false;
        }
        
        Object value = formFiledValueMap.get(fieldName);
        if(value == null) {
            return false;
        }
        
        if(WorkflowUtil.isBlank(String.valueOf(value))) {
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
    public void setJoinOrgManagerDirect(JoinOrgManagerDirect joinOrgManagerDirect) {
        this.joinOrgManagerDirect = joinOrgManagerDirect;
    }
}
