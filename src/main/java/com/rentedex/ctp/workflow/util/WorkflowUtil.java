package com.rentedex.ctp.workflow.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.po.SubProcessSetting;
import com.rentedex.ctp.workflow.vo.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMAndRouter;
import net.brirozo.bpm.definition.BPMCircleTransition;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMTransition;
import net.brirozo.bpm.definition.ObjectName;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

/**
 * 流程的常用工具：主键、判空、压缩、流程图的父子节点、分支与合并，以及 case 与运行上下文之间
 * 节点数据（附加信息、条件）的传递。
 */
public class WorkflowUtil {

    /**
     * 新的表主键
     */
    public static long getTableKey() {
        return DataUtil.getTableKey();
    }

    public static Object getObjectFromBlob(byte[] bytes) {
        return DataUtil.getObjectFromBlob(bytes);
    }

    public static boolean isLong(String s) {
        return Utils.isLong(s);
    }

    public static boolean isBlank(String s) {
        return Strings.isBlank(s);
    }

    public static boolean isNotBlank(String s) {
        return Strings.isNotBlank(s);
    }

    /**
     * 不为 null、不为空串，也不是字符串 "null"。
     */
    public static boolean isNotNull(String s) {
        return s != null && s.trim().length() > 0 && !"null".equalsIgnoreCase(s.trim());
    }

    /**
     * 按字面的分隔符拆分，去掉空段。
     */
    public static String[] splitString(String s, String separator) {
        List<String> list = new ArrayList<String>();
        for (String part : WorkflowApiUtil.split(s, separator)) {
            if (part.length() > 0) {
                list.add(part);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public static String compress(String s) {
        return Strings.compress(s);
    }

    public static String escapeJavascript(String s) {
        return Strings.escapeJavascript(s);
    }

    /**
     * 转义为 JSON 字符串的内容（不含两边的引号）。
     */
    public static String escapeString4Json(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"':
                sb.append("\\\"");
                break;
            case '\\':
                sb.append("\\\\");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            default:
                if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    /**
     * 节点的上级节点（进入它的各条连线的起点），不含回退连线。
     */
    public static List<BPMAbstractNode> getParent(BPMAbstractNode node) {
        List<BPMAbstractNode> result = new ArrayList<BPMAbstractNode>();
        if (node == null || node.getUpTransitions() == null) {
            return result;
        }
        for (Object o : node.getUpTransitions()) {
            if (o instanceof BPMCircleTransition) {
                continue;
            }
            BPMAbstractNode from = ((BPMTransition) o).getFrom();
            if (from != null && !result.contains(from)) {
                result.add(from);
            }
        }
        return result;
    }

    /**
     * 节点的下级节点（它出去的各条连线的终点），不含回退连线。
     */
    public static List<BPMAbstractNode> getChildren(BPMAbstractNode node) {
        List<BPMAbstractNode> result = new ArrayList<BPMAbstractNode>();
        if (node == null || node.getDownTransitions() == null) {
            return result;
        }
        for (Object o : node.getDownTransitions()) {
            if (o instanceof BPMCircleTransition) {
                continue;
            }
            BPMAbstractNode to = ((BPMTransition) o).getTo();
            if (to != null && !result.contains(to)) {
                result.add(to);
            }
        }
        return result;
    }

    /**
     * 节点经回退连线（BPMCircleTransition）指向的节点。
     */
    public static List<BPMAbstractNode> getClinkChildren(BPMAbstractNode node) {
        List<BPMAbstractNode> result = new ArrayList<BPMAbstractNode>();
        if (node == null || node.getDownTransitions() == null) {
            return result;
        }
        for (Object o : node.getDownTransitions()) {
            if (o instanceof BPMCircleTransition) {
                BPMAbstractNode to = ((BPMTransition) o).getTo();
                if (to != null && !result.contains(to)) {
                    result.add(to);
                }
            }
        }
        return result;
    }

    /**
     * 是否分支节点
     */
    public static boolean isSplit(BPMAbstractNode node) {
        return node != null && BPMAbstractNode.NodeType.split.equals(node.getNodeType());
    }

    /**
     * 是否合并节点
     */
    public static boolean isJoin(BPMAbstractNode node) {
        return node != null && BPMAbstractNode.NodeType.join.equals(node.getNodeType());
    }

    /**
     * 每个分支节点 id 对应的合并节点 id：从分支往下走，跳过其间成对的分支与合并，遇到的第一个多余的合并。
     */
    public static Map<String, String> findSplitJoinMap(BPMProcess process) {
        Map<String, String> map = new HashMap<String, String>();
        if (process == null) {
            return map;
        }
        for (Object o : process.getActivitiesList()) {
            BPMAbstractNode node = (BPMAbstractNode) o;
            if (isSplit(node)) {
                BPMAbstractNode join = findJoin(node, 0, new HashSet<String>());
                if (join != null) {
                    map.put(node.getId(), join.getId());
                }
            }
        }
        return map;
    }

    private static BPMAbstractNode findJoin(BPMAbstractNode node, int depth, Set<String> seen) {
        for (BPMAbstractNode child : getChildren(node)) {
            if (!seen.add(child.getId() + "#" + depth)) {
                continue;
            }
            if (isJoin(child)) {
                if (depth == 0) {
                    return child;
                }
                BPMAbstractNode j = findJoin(child, depth - 1, seen);
                if (j != null) {
                    return j;
                }
            } else {
                BPMAbstractNode j = findJoin(child, isSplit(child) ? depth + 1 : depth, seen);
                if (j != null) {
                    return j;
                }
            }
        }
        return null;
    }

    /**
     * 分支下的直接子节点是否都已删除（节点的 isDelete 条件为 true，或它本身是一个子节点全删的分支）。
     */
    public static boolean isAllChildDelete(BPMAbstractNode split, BPMCase theCase, WorkflowBpmContext context) {
        List<BPMAbstractNode> children = getChildren(split);
        if (children.isEmpty()) {
            return false;
        }
        for (BPMAbstractNode child : children) {
            String isDelete = Utils.getNodeConditionFromContext(context, child, "isDelete");
            if (isDelete == null) {
                isDelete = Utils.getNodeConditionFromCase(theCase, child, "isDelete");
            }
            boolean deleted = "true".equalsIgnoreCase(isDelete)
                    || (child.getRentedexPolicy() != null && "true".equalsIgnoreCase(child.getRentedexPolicy().getIsDelete()));
            if (!deleted && !(isSplit(child) && isAllChildDelete(child, theCase, context))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 把节点的附加信息放进运行上下文
     */
    public static void putNodeAdditionToContext(WorkflowBpmContext context, String nodeId, String key, String value) {
        Utils.putNodeData(context.getNodeDataMap(), nodeId, key, value);
    }

    /**
     * 把节点的条件放进运行上下文
     */
    public static void putNodeConditionToContext(WorkflowBpmContext context, BPMAbstractNode node, String key, String value) {
        Utils.putNodeData(context.getNodeDataMap(), node.getId(), key, value);
    }

    /**
     * 用 case 充填运行上下文：case 本身、流程 id、case id 和节点数据。
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void putCaseToWorkflowBPMContext(BPMCase theCase, WorkflowBpmContext context) {
        if (theCase == null || context == null) {
            return;
        }
        context.setTheCase(theCase);
        context.setProcessId(theCase.getProcessId());
        context.setCaseId(theCase.getId());
        if (theCase.getNodeDataMap() != null) {
            for (Object e : theCase.getNodeDataMap().entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                Object v = entry.getValue();
                context.getNodeDataMap().put(String.valueOf(entry.getKey()), v instanceof Map ? new HashMap((Map) v) : v);
            }
        }
    }

    /**
     * 把运行上下文里的节点数据写回 case。
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void putWorkflowBPMContextToCase(WorkflowBpmContext context, BPMCase theCase) {
        if (theCase == null || context == null) {
            return;
        }
        if (theCase.getNodeDataMap() == null) {
            theCase.setNodeDataMap(new HashMap());
        }
        for (Object e : context.getNodeDataMap().entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            Object v = entry.getValue();
            Object old = theCase.getNodeDataMap().get(entry.getKey());
            if (old instanceof Map && v instanceof Map) {
                ((Map) old).putAll((Map) v);
            } else {
                theCase.getNodeDataMap().put(entry.getKey(), v);
            }
        }
    }

    /**
     * 把流程 XML 中的旧 id 换成新 id（按 old2NewIdMap，整词替换属性值）。
     */
    /** the process XML without its super nodes: each incoming link of one is led on to the nodes after it */
    public static String deleteSuperNodeInProcess(String processXml) {
        BPMProcess process = BPMProcess.fromXML(processXml);
        for (Object o : new ArrayList<Object>(process.getActivitiesList())) {
            BPMAbstractNode node = (BPMAbstractNode) o;
            if (!ObjectName.isSuperNode(node)) {
                continue;
            }
            List<BPMTransition> ups = new ArrayList<BPMTransition>(node.getUpTransitions());
            List<BPMTransition> downs = new ArrayList<BPMTransition>(node.getDownTransitions());
            for (BPMTransition down : downs) {
                process.removeLink(down);
            }
            for (BPMTransition up : ups) {
                up.detachTarget();
                for (int i = 0; i < downs.size(); i++) {
                    if (i == 0) {
                        up.setTo(downs.get(0).getTo());
                        up.attachTarget();
                    } else {
                        process.addLink(new BPMTransition(up.getFrom(), downs.get(i).getTo()));
                    }
                }
                if (downs.isEmpty()) {
                    process.removeLink(up);
                }
            }
            process.removeChild(node);
        }
        return process.toXML();
    }

    public static String replaceWorkflowXmlId(String xml, Map<String, String> old2NewIdMap) {
        if (xml == null || old2NewIdMap == null) {
            return xml;
        }
        String result = xml;
        for (Map.Entry<String, String> e : old2NewIdMap.entrySet()) {
            if (e.getKey() == null || e.getKey().isEmpty() || e.getValue() == null) {
                continue;
            }
            result = result.replaceAll("(?<=[\"',])" + java.util.regex.Pattern.quote(e.getKey()) + "(?=[\"',])",
                    java.util.regex.Matcher.quoteReplacement(e.getValue()));
        }
        return result;
    }

    /**
     * 子流程设置转成页面用的 Map。
     */
    public static Map<String, Object> subSettingToMap(SubProcessSetting sub) {
        if (sub == null) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("nodeId", sub.getNodeId());
        map.put("subject", sub.getSubject());
        map.put("templeteId", sub.getTempleteId());
        map.put("newflowTempleteId", sub.getNewflowTempleteId());
        map.put("newflowSender", sub.getNewflowSender());
        map.put("triggerCondition", sub.getTriggerCondition());
        map.put("conditionTitle", sub.getConditionTitle());
        map.put("conditionBase", sub.getConditionBase());
        map.put("isForce", sub.getIsForce());
        map.put("flowRelateType", sub.getFlowRelateType());
        map.put("isCanViewByMainFlow", sub.getIsCanViewByMainFlow());
        map.put("isCanViewMainFlow", sub.getIsCanViewMainFlow());
        return map;
    }

    /**
     * 设计器保存的子流程设置（process_subsetting，与 subSettingToMap 给页面的一样：节点 id 及其设置）转成某流程的设置。
     */
    public static List<SubProcessSetting> subSettingsOf(long processId, String json) {
        List<SubProcessSetting> settings = new ArrayList<SubProcessSetting>();
        Map<String, Object> byNode = JSONUtil.parseJSONString(json, Map.class);
        if (byNode == null) {
            return settings;
        }
        for (Map.Entry<String, Object> node : byNode.entrySet()) {
            for (SubProcessSetting sub : JSONUtil.parseJSONString(JSONUtil.toJSONString(node.getValue()), SubProcessSetting[].class)) {
                sub.setId(null);
                sub.setIdIfNew();
                sub.setTempleteId(processId);
                sub.setNodeId(node.getKey());
                sub.setCreateTime(new Date());
                settings.add(sub);
            }
        }
        return settings;
    }

    /**
     * 人员名称，用顿号分隔（匹配日志用）。
     */
    public static StringBuilder getMemberNames(List<? extends V3xOrgMember> members) {
        StringBuilder sb = new StringBuilder();
        if (members != null) {
            for (V3xOrgMember m : members) {
                if (m == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(m.getName());
            }
        }
        return sb;
    }

    /**
     * 各人员岗位对应人员的名称，用顿号分隔。
     */
    public static StringBuilder getMemberNamesByMemberPost(List<MemberPost> memberPosts) {
        return new StringBuilder(getMemberNames(convertMemberPostToMember(memberPosts)));
    }

    /**
     * 人员的主岗
     */
    public static List<MemberPost> convertMembersToMemberPosts(List<V3xOrgMember> members) {
        List<MemberPost> result = new ArrayList<MemberPost>();
        if (members != null) {
            for (V3xOrgMember m : members) {
                if (m != null) {
                    result.add(MemberPost.createMainPost(m));
                }
            }
        }
        return result;
    }

    /**
     * 人员岗位对应的人员，同一人只取一次；找不到的人员略过。
     */
    public static List<V3xOrgMember> convertMemberPostToMember(List<MemberPost> memberPosts) {
        List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
        if (memberPosts == null || memberPosts.isEmpty()) {
            return result;
        }
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        Set<Long> seen = new HashSet<Long>();
        for (MemberPost mp : memberPosts) {
            if (mp == null || mp.getMemberId() == null || !seen.add(mp.getMemberId())) {
                continue;
            }
            try {
                V3xOrgMember m = orgManager.getMemberById(mp.getMemberId());
                if (m != null) {
                    result.add(m);
                }
            } catch (BusinessException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    /**
     * 组织模型人员转成流程用户，见 UserUtil.v3xOrgMemberToWorkflowUser。
     */
    public static List<User> v3xOrgMemberToWorkflowUser(List<V3xOrgMember> members, boolean withMainPost, boolean onlyValid) {
        return UserUtil.v3xOrgMemberToWorkflowUser(members, withMainPost, onlyValid);
    }

    /**
     * 把分支条件里的表单字段名换成字段的显示名（流程图上显示用）。
     */
    public static String conditionToFieldDisplay(String condition, Map<String, com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO> fieldMap) {
        if (condition == null || fieldMap == null) {
            return condition;
        }
        String result = condition;
        for (Map.Entry<String, com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO> e : fieldMap.entrySet()) {
            if (e.getValue() != null && e.getValue().getDisplay() != null) {
                result = result.replace(e.getKey(), e.getValue().getDisplay());
            }
        }
        return result;
    }

    /**
     * 把流程表单的数据（表单应用 formAppId、上下文中的表单主数据 id，按权限 rightId 取默认值）放入上下文的
     * CTP_FORM_DATA，供事件和匹配使用；表单应用或主数据 id 不是数字、或没有表单数据扩展时不放。
     */
    public static void doInitFormDataForCache(WorkflowBpmContext context, String formAppId, String rightId) {
        String masterId = context.getMastrid();
        if (!isLong(formAppId) || !isLong(masterId)) {
            return;
        }
        com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager manager =
                com.rentedex.ctp.workflow.manager.WorkflowFormDataMapInvokeManager.getAppManager("form");
        if (manager != null) {
            context.setBusinessData("CTP_FORM_DATA", manager.getFormValueMap(Long.valueOf(formAppId.trim()), Long.valueOf(masterId.trim()), rightId));
        }
    }

    /**
     * 以表单字段（数据源）为人员的节点，节点名换成字段现在的显示名。fieldMap 为 null 时取流程
     * 发起节点所绑表单的字段。有节点改了名时返回新的流程 XML，否则 null。
     */
    public static String changeFormFieldNodeName(BPMCase theCase, BPMProcess process,
            Map<String, com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO> fieldMap) {
        if (process == null) {
            return null;
        }
        if (fieldMap == null) {
            String formApp = process.getStart() == null || process.getStart().getRentedexPolicy() == null ? null
                    : process.getStart().getRentedexPolicy().getFormApp();
            com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager formDataManager =
                    com.rentedex.ctp.workflow.manager.WorkflowFormDataMapInvokeManager.getAppManager("form");
            if (!isLong(formApp) || formDataManager == null) {
                return null;
            }
            fieldMap = formDataManager.getFormFieldMap(formApp);
            if (fieldMap == null) {
                return null;
            }
        }
        boolean changed = false;
        for (Object o : process.getActivitiesList()) {
            BPMAbstractNode node = (BPMAbstractNode) o;
            List<?> actors = node.getActorList();
            if (actors == null || actors.isEmpty()) {
                continue;
            }
            net.brirozo.bpm.definition.BPMParticipant party = ((net.brirozo.bpm.definition.BPMActor) actors.get(0)).getParty();
            if (party == null || party.getType() == null || !"FormField".equals(party.getType().id)) {
                continue;
            }
            com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO field = fieldMap.get(party.getId());
            if (field != null && isNotBlank(field.getDisplay()) && !field.getDisplay().equals(node.getName())) {
                node.setName(field.getDisplay());
                changed = true;
            }
        }
        return changed ? process.toXML(theCase, true) : null;
    }
}
