package com.rentedex.ctp.workflow.util;

import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.workflow.vo.CPMatchResultVO;

import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMParticipant;
import net.brirozo.bpm.engine.execute.BPMCase;

import org.dom4j.Element;

/**
 * 流程接口层用的工具，与引擎的 Utils 做同样的事。
 */
public class WorkflowApiUtil {

    public static Map<String, String> getNodeAttributes(Element node) {
        return Utils.getNodeAttributes(node);
    }

    public static List<Element> getChildElements(Element node, String name) {
        return Utils.getChildElements(node, name);
    }

    public static boolean isLong(String s) {
        return Utils.isLong(s);
    }

    public static String getAttr(Map<String, String> attributes, String name) {
        return Utils.getAttr(attributes, name);
    }

    public static String getAttr(Map<String, String> attributes, String name, String defaultValue) {
        return Utils.getAttr(attributes, name, defaultValue);
    }

    /**
     * 按字面的分隔符拆分（不是正则），保留空段。
     */
    public static String[] split(String s, String separator) {
        if (s == null) {
            return new String[0];
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int idx;
        while ((idx = s.indexOf(separator, start)) >= 0) {
            parts.add(s.substring(start, idx));
            start = idx + separator.length();
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * 匹配结果中各分支节点的条件结果，JSON：节点 id -> "true"（选中）或 "false"（未选中）。
     */
    public static String parseConditionsOfNodes(CPMatchResultVO vo) {
        Map<String, String> conditions = new LinkedHashMap<String, String>();
        if (vo != null) {
            if (vo.getAllSelectNodes() != null) {
                for (String n : vo.getAllSelectNodes()) {
                    conditions.put(n, "true");
                }
            }
            if (vo.getAllNotSelectNodes() != null) {
                for (String n : vo.getAllNotSelectNodes()) {
                    conditions.put(n, "false");
                }
            }
        }
        return JSONUtil.toJSONString(conditions);
    }

    public static String getNodeAdditionFromCase(BPMCase theCase, String nodeId, BPMParticipant party, String key) {
        return Utils.getNodeAdditionFromCase(theCase, nodeId, party, key);
    }

    public static String getNodeConditionFromCase(BPMCase theCase, BPMAbstractNode node, String key) {
        return Utils.getNodeConditionFromCase(theCase, node, key);
    }

    public static String replaceAscii160ToAscii36(String s) {
        return Utils.replaceAscii160ToAscii36(s);
    }

    public static boolean isThisState(BPMCase theCase, String nodeId, int... states) {
        return Utils.isThisState(theCase, nodeId, states);
    }

    public static List<MemberPost> convertMembersToMemberPosts(List<V3xOrgMember> members) {
        return WorkflowUtil.convertMembersToMemberPosts(members);
    }

    public static List<V3xOrgMember> convertMemberPostToMember(List<MemberPost> memberPosts) {
        return WorkflowUtil.convertMemberPostToMember(memberPosts);
    }
}
