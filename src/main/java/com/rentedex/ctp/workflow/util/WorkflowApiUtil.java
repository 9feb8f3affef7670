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

    /**
     * 流程定义 XML 中的属性名（旧名）到入库 XML（toDBXML）中的短属性名（新名），
     * 取各流程对象的默认属性值时由旧名查新名。
     */
    public static final Map<String, String> oldAttribute2newAttributeMap;
    static {
        Map<String, String> m = new java.util.HashMap<String, String>();
        m.put("id", "i");
        m.put("name", "n");
        m.put("desc", "d");
        m.put("type", "t");
        m.put("x", "x");
        m.put("y", "y");
        m.put("sortIndex", "o");
        m.put("conditionType", "h");
        m.put("formCondition", "m");
        m.put("conditionId", "e");
        m.put("isForce", "b");
        m.put("conditionBase", "a");
        m.put("conditionTitle", "c");
        m.put("start", "p");
        m.put("parallelismNodeId", "o");
        m.put("finishNum", "e");
        m.put("finishNum2", "l");
        m.put("task_num", "c");
        m.put("isValid", "b");
        m.put("eventId", "eventId");
        m.put("isErrorOut", "isErrorOut");
        m.put("fromType", "q");
        m.put("cn", "h");
        m.put("cf", "g");
        m.put("pt", "f");
        m.put("ncn", "ncn");
        m.put("ae", "ae");
        m.put("role", "k");
        m.put("condition", "c");
        m.put("const", "j");
        m.put("includeChild", "i");
        m.put("partyId", "f");
        m.put("partyType", "g");
        m.put("partyExcludeChildDepartment", "h");
        m.put("addition", "l");
        m.put("raddition", "m");
        m.put("accountId", "b");
        m.put("vj", "vj");
        m.put("dealTerm", "l");
        m.put("dealTermType", "q");
        m.put("dealTermUserId", "p");
        m.put("dealTermUserName", "o");
        m.put("hst", "u");
        m.put("hstv", "h");
        m.put("rup", "v");
        m.put("rs", "rs");
        m.put("mu", "mu");
        m.put("pup", "w");
        m.put("na", "na");
        m.put("naUserId", "nai");
        m.put("naUserName", "nan");
        m.put("na_b", "na_b");
        m.put("na_i", "na_i");
        m.put("remindTime", "k");
        m.put("cycleRemindTime", "cy");
        m.put("isOvertopTime", "g");
        m.put("processMode", "j");
        m.put("formApp", "f");
        m.put("fv", "fv");
        m.put("FR", "FR");
        m.put("DR", "DR");
        m.put("isPass", "s");
        m.put("isDelete", "m");
        m.put("isColAssign", "ca");
        m.put("matchScope", "c");
        m.put("NF", "b");
        m.put("formfiled", "a");
        m.put("added", "ad");
        m.put("addedFromId", "fd");
        m.put("tolerantModel", "tm");
        m.put("queryIds", "qid");
        m.put("statisticsIds", "sid");
        m.put("systemAdd", "sa");
        m.put("md", "md");
        m.put("st", "st");
        m.put("oe", "oe");
        m.put("ft", "ft");
        m.put("ftv", "ftv");
        m.put("mr", "mr");
        m.put("from", "k");
        m.put("to", "j");
        m.put("isShowShortName", "s");
        m.put("uns", "u");
        m.put("submitStyle", "s");
        oldAttribute2newAttributeMap = java.util.Collections.unmodifiableMap(m);
    }

    /**
     * 流程 XML 中的子元素名（旧名）到 toXML / toDBXML 写的短元素名。
     */
    public static final Map<String, String> oldElement2newElementMap;
    static {
        Map<String, String> m = new java.util.HashMap<String, String>();
        m.put("node", "n");
        m.put("link", "l");
        m.put("clink", "cl");
        m.put("actor", "a");
        m.put("rentedexPolicy", "s");
        oldElement2newElementMap = java.util.Collections.unmodifiableMap(m);
    }

    public static Map<String, String> getNodeAttributes(Element node) {
        return Utils.getNodeAttributes(node);
    }

    public static List<Element> getChildElements(Element node, String name) {
        return Utils.getChildElements(node, name);
    }

    public static String specailCharReplacement(String s, String regex, String replacement) {
        return Utils.specailCharReplacement(s, regex, replacement);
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
     * 匹配结果中各分支节点的条件结果，JSON（PopSelectParseUtil 所读的形式）：{"condition":[{"nodeId":节点 id,
     * "isDelete":"false"（选中）或 "true"（未选中）}]}。
     */
    public static String parseConditionsOfNodes(CPMatchResultVO vo) {
        List<Map<String, String>> conditions = new ArrayList<Map<String, String>>();
        if (vo != null) {
            addConditions(conditions, vo.getAllSelectNodes(), "false");
            addConditions(conditions, vo.getAllNotSelectNodes(), "true");
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("condition", conditions);
        return JSONUtil.toJSONString(json);
    }

    private static void addConditions(List<Map<String, String>> conditions, java.util.Set<String> nodeIds, String isDelete) {
        if (nodeIds != null) {
            for (String n : nodeIds) {
                Map<String, String> c = new LinkedHashMap<String, String>();
                c.put("nodeId", n);
                c.put("isDelete", isDelete);
                conditions.add(c);
            }
        }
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
