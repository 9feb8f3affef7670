/*
 * Lists the business maps that a leaving member created and moves their ownership to another
 * member. getItems asks the biz map manager for maps filtered by creator. It turns each map into a
 * MemberLeaveDetail whose id is the bare map id. updateAuthority joins the chosen ids into one
 * comma list and changes the owner in a single DAO batch call. Only if that call succeeds does it
 * set the new creator on each map object returned by getBizMap. It then writes the transfer log
 * through the inherited saveLog.
 */
package com.rentedex.ctp.form.modules.memberLeave;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.modules.bizmap.BizMapBo;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.modules.business.BusinessDAO;
import com.rentedex.ctp.form.po.CtpBizMap;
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

public class MemberLeaveClearItemBizMapImpl extends AbstractMemberLeaveClearItem {
    private static final Log LOGGER = CtpLogFactory.getLog(MemberLeaveClearItemBizMapImpl.class);

    private BizMapManager bizMapManager;
    private OrgManager orgManager;
    private BusinessDAO businessDAO;

    public void setBusinessDAO(BusinessDAO businessDAO) {
        this.businessDAO = businessDAO;
    }

    public void setBizMapManager(BizMapManager bizMapManager) {
        this.bizMapManager = bizMapManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    /**
     * 查询该人员创建的业务导图
     * @param memberId
     * @return
     * @throws BusinessException
     */
    @Override
    public List<MemberLeaveDetail> getItems(long memberId) throws BusinessException {
        List<MemberLeaveDetail> result = new ArrayList<MemberLeaveDetail>();

        // An unknown member gives an empty list, and no map query is run.
        V3xOrgMember member=orgManager.getMemberById(memberId);
        if(member == null){
            return result;
        }

        Map<String, Object> params =new HashMap<String, Object>();
        // The filter is sent as key/value strings: searchVal packs field and value with a pipe, so
        // member 42 becomes "memberId|42", and orgId is "ALL" rather than one unit id.
        params.put("searchVal","memberId|"+memberId);
        params.put("searchName","creator");
        params.put("orgId","ALL");

        FlipInfo fi = new FlipInfo();
        // Only the rows are read, never a count, so no total is asked for.
        fi.setNeedTotal(false);
        fi=bizMapManager.listBizMap(fi, params);
        List<BizMapBo> data =fi.getData();
        if (!Strings.isEmpty(data)){
            MemberLeaveDetail memberLeaveDetail=null;

            // Maps each orgId to its account name, so each account is fetched once no matter how
            // many of its maps are listed; accountName is reset on every pass.
            Map<Long,String> map = new HashMap<Long,String>();
            String accountName = "";
            for (BizMapBo m : data){
                if(map.containsKey(m.getOrgId())){
                    accountName = map.get(m.getOrgId());
                }else{
                    Long accountId = m.getOrgId();
                    V3xOrgAccount v3xOrgAccount = orgManager.getAccountById(accountId);
                    accountName = v3xOrgAccount.getName();
                    map.put(accountId,accountName);
                }
                memberLeaveDetail = new MemberLeaveDetail();
                memberLeaveDetail.setType(ResourceUtil.getString("member.leave.businessmap.title"));
                memberLeaveDetail.setAccountName(accountName);
                memberLeaveDetail.setContent(member.getName());
                memberLeaveDetail.setTitle(m.getName());
                // Records this class's simple name as the handler of the row next to its map id.
                memberLeaveDetail.setDealInterfaceClassName(this.getClass().getSimpleName());
                // The id has no suffix, unlike the other clear items, so updateAuthority can pass
                // it straight to Long.valueOf.
                memberLeaveDetail.setId(m.getId().toString());
                result.add(memberLeaveDetail);
            }
        }

        return result;
    }

    @Override
    public Integer getSortId() {
        // Fixed sort key 4; the form item returns 1 and the business package item 3.
        return 4;
    }

    @Override
    public MemberLeaveClearItemInterface.Category getCategory() {
        return MemberLeaveClearItemInterface.Category.Business;
    }

    /**
     * 根据传入的新老memberId去更新数据库
     * @param oldMemberId
     * @param newMemberId
     * @param authIdList
     * @throws BusinessException
     */
    @Override
    public void updateAuthority(Long oldMemberId,Long newMemberId, List<String> authIdList) throws BusinessException {
        V3xOrgMember newMember = orgManager.getMemberById(newMemberId);
        // Names are taken before ownership moves, so saveLog at the end still gets them.
        String authNames = this.getAuthNames(oldMemberId ,authIdList, new String[]{"title"});

        //如下方式主要是，可以在循环外做数据库操作，减少数据库IO
        StringBuilder sb = new StringBuilder();
        for (String ids : authIdList){
            // Null ids are skipped and each other id gets a trailing comma, so ["11", null, "12"]
            // builds "11,12," and the cut below leaves "11,12".
            if(ids != null)
            sb.append(ids).append(",");

        }
        String ids = sb.toString();
        // The guard stops substring from failing when every id was null or the list was empty,
        // which leaves ids as "".
        if(ids.length()>0)
            ids = ids.substring(0,ids.length()-1);
        // One batch call with type "bizMap" and the new member's account id; its boolean decides
        // whether the map objects are touched.
        boolean result = businessDAO.updatePeopleBelongBatch(ids, newMemberId, null,"bizMap",newMember.getOrgAccountId());
        if (result) {
            // Splits the same joined string, so the map objects changed match exactly the rows the
            // batch updated.
            String[] mapIds = ids.split(",");
            for (String mapId : mapIds){
                //修改业务导图缓存
                CtpBizMap bizMap= bizMapManager.getBizMap(Long.valueOf(mapId));
                if(bizMap!=null){
                    bizMap.setCreatorId(newMemberId);
                }
            }
            LOGGER.info("成功 。更新业务导图 所属人 ，newMember:" + newMemberId + " ,bizMapIds:" + ids);
        }else{
            LOGGER.error("失败  ， 更新业务导图 所属人 ，newMember:" + newMemberId + " ,bizMapIds:" + ids);
        }
        // Runs whether the batch succeeded or failed, so a log entry is written either way.
        this.saveLog(oldMemberId,newMemberId,authNames);
    }
}
