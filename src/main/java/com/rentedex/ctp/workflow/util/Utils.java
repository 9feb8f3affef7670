package com.rentedex.ctp.workflow.util;

import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.bean.FormBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMParticipant;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.execute.ReadyNode;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 流程定义解析和流程实例数据的工具。
 * 节点的附加信息（addition / raddition 等）和条件（isDelete 等）按节点 id 存在 case 的节点数据
 * （nodeDataMap）和 WorkflowBpmContext 的节点数据里；节点状态看 case 的就绪节点列表。
 */
public class Utils {

    /**
     * XML 元素的全部属性：属性名 -> 值
     */
    public static Map<String, String> getNodeAttributes(Element node) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (node == null) {
            return map;
        }
        for (Iterator<?> it = node.attributeIterator(); it.hasNext();) {
            Attribute a = (Attribute) it.next();
            map.put(a.getName(), a.getValue());
        }
        return map;
    }

    /**
     * 属性值，没有时取短名（toXML 写的）的值，再没有为 null。
     */
    public static String getAttr(Map<String, String> attributes, String name) {
        if (attributes == null) {
            return null;
        }
        String v = attributes.get(name);
        String shortName = WorkflowApiUtil.oldAttribute2newAttributeMap.get(name);
        return v != null || shortName == null ? v : attributes.get(shortName);
    }

    /**
     * 属性值，没有时为 defaultValue。
     */
    public static String getAttr(Map<String, String> attributes, String name, String defaultValue) {
        String v = getAttr(attributes, name);
        return v == null ? defaultValue : v;
    }

    /**
     * 名为 name 的直接子元素，没有时取短名（toXML 写的）的子元素
     */
    @SuppressWarnings("unchecked")
    public static List<Element> getChildElements(Element node, String name) {
        if (node == null) {
            return new ArrayList<Element>();
        }
        List<Element> list = node.elements(name);
        String shortName = WorkflowApiUtil.oldElement2newElementMap.get(name);
        return new ArrayList<Element>(list.isEmpty() && shortName != null ? node.elements(shortName) : list);
    }

    public static boolean isLong(String s) {
        if (s == null || s.trim().isEmpty()) {
            return false;
        }
        try {
            Long.parseLong(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 把不间断空格（160）换成 '$'（36）。
     */
    public static String replaceAscii160ToAscii36(String s) {
        return s == null ? null : s.replace((char) 160, (char) 36);
    }

    /**
     * 按正则 regex 替换，replacement 按字面。
     */
    public static String specailCharReplacement(String s, String regex, String replacement) {
        if (s == null) {
            return null;
        }
        return s.replaceAll(regex, Matcher.quoteReplacement(replacement));
    }

    /**
     * 去掉流程 XML 中节点权限的自由匹配标记（NF 属性）。
     */
    public static String removeNFFlag(String xml) {
        if (xml == null) {
            return null;
        }
        return xml.replaceAll("\\sNF=\"[^\"]*\"", "");
    }

    /**
     * 节点的状态是否为 states 之一（看 case 的就绪节点）。
     */
    public static boolean isThisState(BPMCase theCase, String nodeId, int... states) {
        return theCase != null && hasState(theCase.getReadyActivityList(), nodeId, states);
    }

    /**
     * 知会节点的状态是否为 states 之一（看 case 的就绪知会节点）。
     */
    public static boolean isThisStateInform(BPMCase theCase, BPMAbstractNode node, int... states) {
        return theCase != null && node != null && hasState(theCase.getReadyInformActivityList(), node.getId(), states);
    }

    private static boolean hasState(List<?> readyNodes, String nodeId, int... states) {
        if (readyNodes == null || nodeId == null) {
            return false;
        }
        for (Object o : readyNodes) {
            if (o instanceof ReadyNode && nodeId.equals(((ReadyNode) o).getId())) {
                int st = ((ReadyNode) o).getState();
                for (int s : states) {
                    if (s == st) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * case 中节点的附加信息 key（addition、raddition）。
     */
    public static String getNodeAdditionFromCase(BPMCase theCase, String nodeId, BPMParticipant party, String key) {
        return theCase == null ? null : getNodeData(theCase.getNodeDataMap(), nodeId, key);
    }

    /**
     * 本次运行上下文中节点的附加信息 key。
     */
    public static String getNodeAdditionFromContext(WorkflowBpmContext context, String nodeId, BPMParticipant party, String key) {
        return context == null ? null : getNodeData(context.getNodeDataMap(), nodeId, key);
    }

    /**
     * 本次运行上下文中节点的条件 key（如 isDelete）。
     */
    public static String getNodeConditionFromContext(WorkflowBpmContext context, BPMAbstractNode node, String key) {
        return context == null || node == null ? null : getNodeData(context.getNodeDataMap(), node.getId(), key);
    }

    /**
     * case 中节点的条件 key。
     */
    public static String getNodeConditionFromCase(BPMCase theCase, BPMAbstractNode node, String key) {
        return theCase == null || node == null ? null : getNodeData(theCase.getNodeDataMap(), node.getId(), key);
    }

    /**
     * case 的流程数据中以 key 保存的原处理人信息。
     */
    public static String getOldUserInfoFromCase(BPMCase theCase, String key) {
        Object v = theCase == null ? null : theCase.getData(key);
        return v == null ? null : v.toString();
    }

    static String getNodeData(Map<?, ?> nodeDataMap, String nodeId, String key) {
        if (nodeDataMap == null || nodeId == null) {
            return null;
        }
        Object m = nodeDataMap.get(nodeId);
        if (!(m instanceof Map)) {
            return null;
        }
        Object v = ((Map<?, ?>) m).get(key);
        return v == null ? null : v.toString();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    static void putNodeData(Map nodeDataMap, String nodeId, String key, String value) {
        Map m = (Map) nodeDataMap.get(nodeId);
        if (m == null) {
            m = new HashMap();
            nodeDataMap.put(nodeId, m);
        }
        m.put(key, value);
    }

    /**
     * 按分隔符拆成 Long 数组，空段和不是数字的段略过。
     */
    public static Long[] stringToLongArray(String s, String separator) {
        List<Long> list = new ArrayList<Long>();
        if (s != null) {
            for (String part : WorkflowApiUtil.split(s, separator)) {
                if (isLong(part)) {
                    list.add(Long.valueOf(part.trim()));
                }
            }
        }
        return list.toArray(new Long[list.size()]);
    }

    /**
     * 为 null 或空串时返回 defaultValue。
     */
    public static String stringIfNullToDefault(String s, String defaultValue) {
        return s == null || s.isEmpty() ? defaultValue : s;
    }

    /**
     * 表单是否是正在编辑中的（新）表单：有正在编辑的表单且其 id 与 formApp 相同。
     */
    public static boolean isNewFormBean(Long formApp, FormManager formManager) {
        FormBean editing = formManager == null || formApp == null ? null : formManager.getEditingForm();
        return editing != null && editing.getId() != null && editing.getId().longValue() == formApp.longValue();
    }
}
