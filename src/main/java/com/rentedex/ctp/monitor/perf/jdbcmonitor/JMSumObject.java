/*
 * Builds a summary tree over a slice of a JMObject call tree and writes it to and reads it from
 * JSON. makeJMObjectTree walks down from the root's children to a start level and wraps each node
 * there in a JMSumObject whose tags hold the full tag path. It then expands those wrappers level
 * by level with makeChilds until an end level, and totals counts and times bottom-up: end nodes
 * first absorb every JMObject below them, then each start node adds its own values plus its
 * children's totals. The order of the passes matters because sumStartNode reads the totals that
 * sumEndNode has already written.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.songjian.utils.ExceptionUtils;
import org.songjian.utils.json.IJSonIEObject;
import org.songjian.utils.json.JSONArray;
import org.songjian.utils.json.JSONObject;

public class JMSumObject implements IJSonIEObject {

    /**
     * 标签链
     */
    private List<String> fTags = new ArrayList<String>();
    /**
     * 子项总时间
     */
    private long fSumTime;
    /**
     * 子项总计数
     */
    private long fSumCount;
    /**
     * 原函数统计数据
     */
    private JMObject fJMObject;
    /**
     * 节点耗时
     */
    private long fNodeUseTime;
    /**
     * 节点自身的调用次数
     */
    private long fNodeCallCount;
    /**
     * 父统计对象
     */
    private JMSumObject fParent;
    /**
     * 子项列表
     */
    private HashMap<String, JMSumObject> fChildHash = new HashMap<String, JMSumObject>();

    public JMSumObject getParent() {
        return fParent;
    }

    /**
     * Returns the live values view of the child map, so it reflects later makeChilds or import
     * calls.
     */
    public Collection<JMSumObject> getChilds() {
        return fChildHash.values();
    }

    public void setParent(JMSumObject aParent) {
        fParent = aParent;
    }

    public long getNodeUseTime() {
        return fNodeUseTime;
    }

    public void setNodeUseTime(long aNodeUseTime) {
        fNodeUseTime = aNodeUseTime;
    }

    public long getNodeCallCount() {
        return fNodeCallCount;
    }

    public void setNodeCallCount(long aNodeCallCount) {
        fNodeCallCount = aNodeCallCount;
    }

    public JMObject getJMObject() {
        return fJMObject;
    }

    public void setJMObject(JMObject aJMObject) {
        fJMObject = aJMObject;
    }

    /**
     * Package-private no-arg constructor used by the JSON importers; totals start at zero.
     */
    JMSumObject() {
    }

    public final void addTag(String aTags) {
        fTags.add(aTags);
    }

    public List<String> getTags() {
        return fTags;
    }

    public long getSumTime() {
        return fSumTime;
    }

    public long getSumCount() {
        return fSumCount;
    }

    /**
     * Appends to aStartNodeList without clearing it, adding one summary for each node at
     * aStartLevel, where the root's children count as level 1. Example: root→A(2 calls)→B(3)→C(4)
     * with levels 1 to 2 gives start node A and end node B; B first absorbs C's 4, then A totals 2
     * + (3 + 4) = 9. A start level below 1 yields no start nodes, and an end level below the start
     * level skips expansion, so start nodes total only their own values.
     */
    public static final void makeJMObjectTree(JMObject aRoot, int aStartLevel, int aEndLevel, List<JMSumObject> aStartNodeList) {
        int fNowLevel = 1;
        makeJMObjectTree_StartNodes(fNowLevel, null, aRoot.getChilds(), aStartLevel, aStartNodeList);
        List<JMSumObject> fEndNodeList = new ArrayList<JMSumObject>();
        makeJMObjectTree_ToEndNodes(aStartLevel, aEndLevel, aStartNodeList, fEndNodeList);
        makeJMObjectTree_SumNodes(aStartNodeList, fEndNodeList);
    }

    private final static void addAllByTags(List<String> aList, Collection<String> aCollection) {
        if (aCollection == null) {
            return;
        }
        aList.addAll(aCollection);
    }

    /**
     * Recurses only while aLevel is below aStartLevel. Each branch builds its tag path in a fresh
     * list so that sibling branches never share one. Nodes exactly at aStartLevel become root
     * summaries with no parent.
     */
    private final static void makeJMObjectTree_StartNodes(int aLevel, List<String> aTags, Collection<JMObject> aNodeList, int aStartLevel, List<JMSumObject> aStartNodeList) {
        if (aLevel > aStartLevel) {
            return;
        }
        for (JMObject fJMObject : aNodeList) {
            if (aStartLevel == aLevel) {
                aStartNodeList.add(makeJMSumObject(aTags, fJMObject, null));
            }
            if (aStartLevel > aLevel) {
                List<String> fNowTags = new ArrayList<String>();
                addAllByTags(fNowTags, aTags);
                fNowTags.add(fJMObject.getTag());
                makeJMObjectTree_StartNodes(aLevel + 1, fNowTags, fJMObject.getChilds(), aStartLevel, aStartNodeList);
            }
        }
    }

    /**
     * A node at aEndLevel is kept unexpanded, which sumEndNode's empty-child check relies on.
     * Shallower nodes get children built from their JMObject and are recursed into.
     */
    private final static void makeJMObjectTree_ToEndNodes(int aLevel, int aEndLevel, Collection<JMSumObject> aLevelNodeList, List<JMSumObject> aEndNodeList) {
        if (aLevel > aEndLevel) {
            return;
        }
        for (JMSumObject fSumObject : aLevelNodeList) {
            if (aLevel == aEndLevel) {
                aEndNodeList.add(fSumObject);
                continue;
            }
            fSumObject.makeChilds();
            makeJMObjectTree_ToEndNodes(aLevel + 1, aEndLevel, fSumObject.getChilds(), aEndNodeList);
        }
    }

    /**
     * End nodes must be summed before start nodes because sumStartNode adds each child's already
     * computed totals; in the reverse order everything below the end level would be missing.
     */
    private final static void makeJMObjectTree_SumNodes(List<JMSumObject> aStartNodeList, List<JMSumObject> aEndNodeList) {
        for (JMSumObject fSumObject : aEndNodeList) {
            fSumObject.sumEndNode();
        }
        for (JMSumObject fSumObject : aStartNodeList) {
            fSumObject.sumStartNode();
        }
    }

    /**
     * Adds this node's own count and time, then recursively totals each child and adds its result,
     * so a node's totals cover itself and its whole expanded subtree. It adds to the existing
     * totals instead of resetting them, so a second call on the same tree counts twice.
     */
    private final void sumStartNode() {
        fSumCount += fNodeCallCount;
        fSumTime += fNodeUseTime;
        for (JMSumObject fItem : this.getChilds()) {
            fItem.sumStartNode();
            fSumCount += fItem.getSumCount();
            fSumTime += fItem.getSumTime();
        }
    }

    private final void sumEndNode() {
        // Only nodes with no built children may be summed this way, which is what
        // makeJMObjectTree_ToEndNodes leaves at the end level.
        ExceptionUtils.assertFormat(fChildHash.size() == 0, "not a endLevel node");
        sumEndNode_Childs(this, fJMObject.getChilds());
    }

    private final void sumEndNode_Childs(JMSumObject aObject, Collection<JMObject> aChilds) {
        for (JMObject fItem : aChilds) {
            sumToJMSumObject_EndNode(aObject, fItem);
        }
    }

    /**
     * Adds the item's count and time to the end node, then recurses into the item's children. The
     * end node's totals therefore cover every JMObject below it but not its own values, which
     * sumStartNode adds later.
     */
    private final void sumToJMSumObject_EndNode(JMSumObject aObject, JMObject aItem) {
        aObject.fSumCount += aItem.getCallCount();
        aObject.fSumTime += aItem.getCallTime();
        sumEndNode_Childs(aObject, aItem.getChilds());
    }

    /**
     * Rebuilds the children from the wrapped JMObject; each child gets a copy of this node's tags
     * plus its own tag and is keyed by that tag, so when siblings repeat a tag only the last one
     * is kept.
     */
    private void makeChilds() {
        fChildHash.clear();
        for (JMObject fItem : fJMObject.getChilds()) {
            JMSumObject fChildItem = makeJMSumObject(fTags, fItem, this);
            fChildHash.put(fItem.getTag(), fChildItem);
        }
    }

    /**
     * Copies the node's own call count and time while totals start at zero, so totals come only
     * from the summing passes; the tag list is a fresh copy of aTags with the node's tag appended.
     */
    private final static JMSumObject makeJMSumObject(List<String> aTags, JMObject aJMObject, JMSumObject aParent) {
        ExceptionUtils.checkNull_Message(aJMObject, "aJMObject is null!");
        JMSumObject fResult = new JMSumObject();
        fResult.fJMObject = aJMObject;
        fResult.fParent = aParent;
        fResult.fNodeCallCount = aJMObject.getCallCount();
        fResult.fNodeUseTime = aJMObject.getCallTime();
        fResult.fSumCount = 0;
        fResult.fSumTime = 0;
        addAllByTags(fResult.fTags, aTags);
        fResult.fTags.add(aJMObject.getTag());
        return fResult;
    }

    /**
     * JSON keys shared by exportToJSon and importFromJSon.
     */
    public final static String C_sValueName_Tags = "tags";
    public final static String C_sValueName_SumTime = "sumtime";
    public final static String C_sValueName_SumCount = "sumcount";
    public final static String C_sValueName_NodeUseTime = "nodeusetime";
    public final static String C_sValueName_NodeCallCount = "nodecallcount";
    public final static String C_sValueName_ChildHash = "childhash";

    /**
     * Reads the tags and the four numbers, then rebuilds the children from the child array, keying
     * each by its last tag as makeChilds does and pointing its parent back here. The JMObject
     * reference is not part of the JSON, so an imported tree carries only tags and totals and
     * cannot be expanded or summed again.
     */
    public void importFromJSon(JSONObject aJSON) {
        JMManager.jsonArrayToStrArray(aJSON.getJSONArray(C_sValueName_Tags), fTags);
        fSumTime = aJSON.getLongValue(C_sValueName_SumTime);
        fSumCount = aJSON.getLongValue(C_sValueName_SumCount);
        fNodeUseTime = aJSON.getLongValue(C_sValueName_NodeUseTime);
        fNodeCallCount = aJSON.getLongValue(C_sValueName_NodeCallCount);
        ArrayList<JMSumObject> fList = new ArrayList<JMSumObject>();
        this.importFromJSon_List(fList, aJSON.getJSONArray(C_sValueName_ChildHash));
        fChildHash.clear();
        for (JMSumObject fSumObject : fList) {
            fSumObject.setParent(this);
            fChildHash.put(fSumObject.getObjectTag(), fSumObject);
        }
    }

    /**
     * Returns the last tag, which is the key a parent uses for this child; it is null when clear
     * has released the tag list and an empty string when there are no tags.
     */
    private final String getObjectTag() {
        if (fTags == null) {
            return null;
        }
        if (fTags.size() <= 0) {
            return "";
        }
        return fTags.get(fTags.size() - 1);
    }

    /**
     * Writes into aJSONObject when one is given, otherwise into a new object. The numbers are
     * stored as decimal strings and children are written through JMManager, while the parent link
     * and the JMObject are left out.
     */
    @Override
    public JSONObject exportToJSon(JSONObject aJSONObject) {
        JSONObject fResult = null;
        if (aJSONObject == null) {
            fResult = new JSONObject();
        } else {
            fResult = aJSONObject;
        }
        fResult.put(C_sValueName_Tags, JMManager.strArrayToJSonArray(fTags));
        fResult.put(C_sValueName_SumTime, Long.toString(fSumTime));
        fResult.put(C_sValueName_SumCount, Long.toString(fSumCount));
        fResult.put(C_sValueName_NodeUseTime, Long.toString(fNodeUseTime));
        fResult.put(C_sValueName_NodeCallCount, Long.toString(fNodeCallCount));
        fResult.put(C_sValueName_ChildHash, JMManager.toPutJSonList(fChildHash.values()));
        return fResult;
    }

    /**
     * Zeroes the totals and drops the tag list and child map references instead of emptying them.
     */
    public void clear() {
        fTags = null;
        fSumTime = 0;
        fSumCount = 0;
        fNodeUseTime = 0;
        fNodeCallCount = 0;
        fChildHash = null;
    }

    /**
     * Converts each array entry to a JMObject at the same index, with null or empty entries left
     * null. An empty array gives a zero-length array and a null array gives null.
     */
    public static JMObject[] importFromJSon_Array(JSONArray aArray) {
        if (aArray == null) {
            return null;
        }
        if (aArray.size() <= 0) {
            return new JMObject[0];
        }
        JMObject[] fResult = new JMObject[aArray.size()];
        for (int i = 0; i < fResult.length; i++) {
            JSONObject fItem = aArray.getJSONObject(i);
            if (fItem == null || fItem.isEmpty()) {
                fResult[i] = null;
            } else {
                fResult[i] = new JMObject();
                fResult[i].importFromJSon(fItem);
            }
        }
        return fResult;
    }

    /**
     * Empties aList first, and a null or empty array leaves it empty. Entries keep their
     * positions, and null or empty JSON objects are added as null.
     */
    public static void importFromJSon_List(Collection<JMSumObject> aList,
            JSONArray aArray) {
        aList.clear();
        if (aArray == null) {
            return;
        }
        if (aArray.size() <= 0) {
            return;
        }
        for (int i = 0; i < aArray.size(); i++) {
            JSONObject fItem = aArray.getJSONObject(i);
            if (fItem == null || fItem.isEmpty()) {
                aList.add(null);
            } else {
                JMSumObject fItemObj = new JMSumObject();
                fItemObj.importFromJSon(fItem);
                aList.add(fItemObj);
            }
        }
    }
}
