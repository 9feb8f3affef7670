/*
 * Lists the forms a leaving member owns and moves their ownership to another member, but refuses
 * while a form is open in design. getItems asks formListManager.designFormshow for rows filtered
 * by ownerId and reads each row's orgAccountId, name and id keys. It builds details whose ids
 * carry a "_form" suffix. updateAuthority strips the suffix and joins the ids into a comma list.
 * It checks every form with formDesignManager and throws if any is being edited, so no owner
 * changes in that case. Otherwise it calls changeOwner once for all ids and then saves the
 * transfer log.
 */
package com.rentedex.ctp.form.modules.memberLeave;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.engin.design.FormDesignManager;
import com.rentedex.ctp.form.modules.formlist.FormListManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.memberleave.bo.MemberLeaveDetail;
import com.rentedex.ctp.organization.memberleave.manager.AbstractMemberLeaveClearItem;
import com.rentedex.ctp.organization.memberleave.manager.MemberLeaveClearItemInterface;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class MemberLeaveClearItemFormImpl extends AbstractMemberLeaveClearItem {
    private static final Log LOGGER = CtpLogFactory.getLog(MemberLeaveClearItemFormImpl.class);
    private FormListManager formListManager;
    private OrgManager orgManager;
    private FormDesignManager formDesignManager;
    private FormCacheManager formCacheManager;

    public void setFormCacheManager(FormCacheManager formCacheManager) {this.formCacheManager = formCacheManager;}

    public void setFormDesignManager(FormDesignManager formDesignManager) {this.formDesignManager = formDesignManager;}

    public void setFormListManager(FormListManager formListManager) {
        this.formListManager = formListManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    @Override
    public MemberLeaveClearItemInterface.Category getCategory() {
        return MemberLeaveClearItemInterface.Category.Business;

    }

    /**
     * 查询该人员所属的表单
     * @param memberId
     * @return
     * @throws BusinessException
     */
    @Override
    public List<MemberLeaveDetail> getItems(long memberId) throws BusinessException {
        List<MemberLeaveDetail> result = new ArrayList<MemberLeaveDetail>();
        V3xOrgMember member=orgManager.getMemberById(memberId);
        if(member == null){
            return result;
        }

        Map<String, Object> params =new HashMap<String, Object>();
        // Rows are filtered only by owner, with no account limit.
        params.put("ownerId",memberId);
        FlipInfo fi = new FlipInfo();
        // Only the rows are used, so no total count is requested.
        fi.setNeedTotal(false);
        fi = formListManager.designFormshow(fi, params);
        List<Map<String, Object>> data =fi.getData();
        // No forms gives an empty result, and no account lookups are made.
        if (Strings.isEmpty(data)){
            return result;
        }else{
            MemberLeaveDetail memberLeaveDetail=null;
            // Caches account names by account id, so forms from the same account trigger one
            // getAccountById call.
            Map<Long,String> map = new HashMap<Long,String>();
            String accountName = "";
            for (Map<String, Object> m : data) {
                if(map.containsKey(m.get("orgAccountId"))){
                    accountName = map.get(m.get("orgAccountId"));
                }else{
                    // Going through toString accepts the value whatever its stored type, so 123 or
                    // "123" both give 123L.
                    Long accountId = Long.valueOf(m.get("orgAccountId").toString());
                    V3xOrgAccount v3xOrgAccount = orgManager.getAccountById(accountId);
                    accountName = v3xOrgAccount.getName();
                    map.put(accountId,accountName);
                }
                memberLeaveDetail = new MemberLeaveDetail();
                memberLeaveDetail.setType(ResourceUtil.getString("member.leave.form.title"));
                memberLeaveDetail.setAccountName(accountName);
                memberLeaveDetail.setContent(member.getName());
                memberLeaveDetail.setTitle(m.get("name").toString());
                // Records this class's simple name as the handler of the row.
                memberLeaveDetail.setDealInterfaceClassName(this.getClass().getSimpleName());
                // A form with id 5 becomes "5_form"; updateAuthority strips "_form" before
                // parsing.
                memberLeaveDetail.setId(m.get("id") + "_" + "form");

                result.add(memberLeaveDetail);
            }
        }
        return result;
    }

    @Override
    public Integer getSortId() {
        // Sort key 1, the lowest of the three clear items here (business package 3, biz map 4).
        return new Integer(1);
    }

    /**
     * 根据传入的新老memberId去更新数据库
     * 1、根据FormId判断在设计态没有人在编辑表单
     * 2、更新表单所属人
     * @param oldMemberId
     * @param newMemberId
     * @param authIdList
     * @throws BusinessException
     */
    @Override
    public void updateAuthority(Long oldMemberId,Long newMemberId, List<String> authIdList) throws BusinessException {
        V3xOrgMember newMember = orgManager.getMemberById(newMemberId);
        // Names are taken before ownership changes so that saveLog receives them.
        String authNames = this.getAuthNames(oldMemberId ,authIdList, new String[]{"title"});
        //如下方式主要是，可以在循环外做数据库操作，减少数据库IO
        StringBuilder sb = new StringBuilder();
        for (String ids : authIdList){
            // Null ids are skipped; ["5_form", "8_form"] builds "5,8," and the cut below leaves
            // "5,8".
            if(ids != null)
            sb.append(ids.replace("_form","")).append(",");

        }
        String ids = sb.toString();
        if(ids.length()>0)
            ids = ids.substring(0,ids.length()-1);

        String[] idsStr = ids.split(",");
        //判断是否有表单正在设计态被编辑
        for(int i=0;i<idsStr.length;i++){
            // Each part must be a plain number once the suffix is gone, or parseLong throws.
            Long formId = Long.parseLong(idsStr[i]);
            // Every form is checked before changeOwner runs, so one form open in design aborts the
            // whole transfer and no form changes owner.
            if(formDesignManager.checkFormIsEdit(formId)){
                FormBean form=formCacheManager.getForm(formId);
                V3xOrgMember member = orgManager.getMemberById(formDesignManager.getEditFormMember(formId));
                // The message names the form and the member currently editing it, both looked up
                // only on this path.
                throw new RuntimeException(ResourceUtil.getString("form.owner.edit.error.editing", form.getFormName(), member.getName()));
            }
        }

        // One call moves all forms together, using the new member's account id.
        String result = formListManager.changeOwner(ids, newMember.getOrgAccountId(), newMemberId);
        // Only the exact string "false" counts as failure; any other return value is logged as
        // success.
        if("false".equals(result)){
            LOGGER.error("失败  。更新表单所属人 ，newMember:" + newMemberId + " ,formIds:" + ids);
        }else{
            LOGGER.info("成功 。更新表单所属人 ，newMember:" + newMemberId + " ,formIds:" + ids);
        }
        // Reached after either changeOwner outcome, but skipped when the edit check throws.
        this.saveLog(oldMemberId,newMemberId,authNames);
    }
}
