/*
 * Lists the business packages (CtpBizConfig rows) that a leaving member created and moves them to
 * another member. getItems loads the rows by createUser through an HQL query and makes one detail
 * per row. Each detail id carries a "_bizConfig" suffix. updateAuthority strips that suffix, joins
 * the ids into one comma list and changes the owner in a single batch call of type "biz". It logs
 * the outcome and then saves the transfer log. Unlike the biz map item, it updates no map objects
 * afterwards.
 */
package com.rentedex.ctp.form.modules.memberLeave;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.modules.business.BusinessDAO;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.memberleave.bo.MemberLeaveDetail;
import com.rentedex.ctp.organization.memberleave.manager.AbstractMemberLeaveClearItem;
import com.rentedex.ctp.organization.memberleave.manager.MemberLeaveClearItemInterface;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class MemberLeaveClearItemBussinessImpl extends AbstractMemberLeaveClearItem {
    private static final Log LOGGER = CtpLogFactory.getLog(MemberLeaveClearItemBussinessImpl.class);
    private OrgManager orgManager;
    private BusinessDAO businessDAO;

    public void setBusinessDAO(BusinessDAO businessDAO) {
        this.businessDAO = businessDAO;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }


    @Override
    public List<MemberLeaveDetail> getItems(long memberId) throws BusinessException {
        List<MemberLeaveDetail> result = new ArrayList<MemberLeaveDetail>();

        V3xOrgMember member=orgManager.getMemberById(memberId);
        // An unknown member gives an empty list before any query is run.
        if(member == null){
            return result;
        }

        List<CtpBizConfig> list = this.getBizListByMemberId(memberId);
        // A null or empty result from the query leaves the list empty.
        if(null != list && list.size() > 0){
            Map<Long,String> map = new HashMap<Long,String>();
            MemberLeaveDetail memberLeaveDetail=null;
            for (CtpBizConfig l : list){
                String accountName="";
                // Account names are cached by orgAccountId, so repeated accounts cost only one
                // getAccountById call.
                if(map.containsKey(l.getOrgAccountId())){
                    accountName = map.get(l.getOrgAccountId());
                }else{
                    V3xOrgAccount v3xOrgAccount = orgManager.getAccountById(l.getOrgAccountId());
                    accountName = v3xOrgAccount.getName();
                    map.put(l.getOrgAccountId(),accountName);
                }

                memberLeaveDetail = new MemberLeaveDetail();
                memberLeaveDetail.setType(ResourceUtil.getString("member.leave.businessgenerator.title"));
                memberLeaveDetail.setAccountName(accountName);
                memberLeaveDetail.setContent(member.getName());
                memberLeaveDetail.setTitle(l.getName());
                // Records this class's simple name as the handler of the row.
                memberLeaveDetail.setDealInterfaceClassName(this.getClass().getSimpleName());
                // A package with id 7 becomes "7_bizConfig"; updateAuthority removes the suffix
                // again before the update.
                memberLeaveDetail.setId(l.getId() + "_" + "bizConfig");
                result.add(memberLeaveDetail);
            }
        }

        return result;
    }


    /**
     * Binds memberId to the named parameter createId and returns every matching row, with no
     * paging.
     */
    private List<CtpBizConfig> getBizListByMemberId(Long  memberId) throws BusinessException {

        Map<String, Object> parameterMap = new HashMap<String, Object>();
        String hql = "from CtpBizConfig c  where c.createUser =:createId";
        parameterMap.put("createId", memberId);

        return  DBAgent.find(hql, parameterMap);
    }

    @Override
    public Integer getSortId() {
        // Fixed sort key 3, placing this item between the form item (1) and the biz map item (4).
        return 3;
    }

    @Override
    public MemberLeaveClearItemInterface.Category getCategory() {
        return MemberLeaveClearItemInterface.Category.Business;
    }


    @Override
    public void updateAuthority(Long oldMemberId,Long newMemberId, List<String> authIdList) throws BusinessException {

        V3xOrgMember newMember = orgManager.getMemberById(newMemberId);
        // Names are taken before the owner changes so that saveLog below can record them.
        String authNames = this.getAuthNames(oldMemberId ,authIdList, new String[]{"title"});

        //如下方式主要是，可以在循环外做数据库操作，减少数据库IO
        StringBuilder sb = new StringBuilder();
        for (String ids : authIdList){
            if(ids != null)
                sb.append(ids.replace("_bizConfig","")).append(",");
        }
        String ids = sb.toString();
        // Drops the trailing comma only when something was appended, so an empty input stays ""
        // and is passed as it is.
        if(ids.length()>0)
            ids = ids.substring(0,ids.length()-1);
        // Type "biz" marks these ids as business packages for the shared DAO method; the new
        // member's account id goes with them.
        boolean result = businessDAO.updatePeopleBelongBatch(ids, newMemberId, null,"biz",newMember.getOrgAccountId());
        if (result) {
            LOGGER.info("成功 。更新业务包 所属人 ，newMember:" + newMemberId + " ,bizConfigIds:" + ids);
        }else{
            LOGGER.error("失败 。更新业务包 所属人 ，newMember:" + newMemberId + " ,bizConfigIds:" + ids);
        }

        // Written after either outcome of the batch call.
        this.saveLog(oldMemberId,newMemberId,authNames);
    }
}
