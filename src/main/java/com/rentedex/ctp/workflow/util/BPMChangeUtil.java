package com.rentedex.ctp.workflow.util;

import com.rentedex.ctp.workflow.vo.BPMNewLinkVO;
import com.rentedex.ctp.workflow.vo.BPMNewNodeVO;

import java.util.List;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMParticipant;
import net.brirozo.bpm.definition.BPMRentedexPolicy;
import net.brirozo.bpm.definition.BPMTransition;

/**
 * 流程变更合并（BPMChangeMergeVO）用：把新增的节点、连线转成变更消息里的数据结构。
 */
public class BPMChangeUtil {

    /**
     * 节点转成新增节点的数据：id、名称，节点权限（协同动作）的各项，第一个处理者（元素）的各项。
     */
    public static BPMNewNodeVO nodeToVO(BPMAbstractNode node) {
        BPMNewNodeVO vo = new BPMNewNodeVO();
        vo.setId(node.getId());
        vo.setName(node.getName());
        vo.setFromType(node.getFromType());
        BPMRentedexPolicy policy = node.getRentedexPolicy();
        if (policy != null) {
            vo.setPolId(policy.getId());
            vo.setPolName(policy.getName());
            vo.setAdded(policy.isAdded());
            vo.setAddedFromId(policy.getAddedFromId());
            vo.setDR(policy.getDR());
            vo.setFr(policy.getFR());
            vo.setRdtm(policy.getdealTerm());
            vo.setFormApp(policy.getFormApp());
            vo.setFormViewOperation(policy.getFormViewOperation());
        }
        List<?> actors = node.getActorList();
        if (actors != null && !actors.isEmpty()) {
            BPMActor actor = (BPMActor) actors.get(0);
            vo.setRname(actor.getRoleId());
            BPMParticipant party = actor.getParty();
            if (party != null) {
                vo.setEleId(party.getId());
                vo.setEleName(party.getName());
                vo.setEleType(party.getType() == null ? null : party.getType().id);
                vo.setAccId(party.getAccountId());
                vo.setInclch(String.valueOf(party.isIncludeChild()));
            }
        }
        return vo;
    }

    /**
     * 连线转成新增连线的数据（连线 id）。
     */
    public static BPMNewLinkVO linkToVO(BPMTransition link) {
        BPMNewLinkVO vo = new BPMNewLinkVO();
        vo.setId(link.getId());
        return vo;
    }
}
