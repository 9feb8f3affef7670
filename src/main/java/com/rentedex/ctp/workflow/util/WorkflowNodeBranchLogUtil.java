/*
 * Collects workflow diagnostics per thread and writes them to the log. Branch matches, subflow
 * matches and form field values build up in static buffers, while node person selection is logged
 * at once. Each buffered kind follows the same cycle. An init method stores a fresh id under a
 * fixed thread-context key and registers an empty buffer under that id. The add methods then
 * append to the buffer found through the current thread's id, and a print method logs the buffer,
 * drops it and clears the key. The buffer maps are shared by all threads, and the per-thread id
 * keeps their entries apart.
 */
package com.rentedex.ctp.workflow.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.vo.User;

import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.definition.BPMProcess;

import org.apache.commons.logging.Log;

/**
 * 流程日志工具类：汇总节点选人、分支匹配、子流程匹配和表单域值的日志，按线程上下文缓存后统一输出。
 */
public class WorkflowNodeBranchLogUtil {
    private static final Log                      logger                       = CtpLogFactory.getLog(WorkflowNodeBranchLogUtil.class);
    /**
     * Looked up once, when this class is first initialized, and reused for every user lookup in
     * printLogNodePersonSelect.
     */
    public static final ProcessOrgManager         processOrgManager            = (ProcessOrgManager) AppContext.getBean("processOrgManager");
    
    /**
     * BranchMatchResult, SubflowMatchResult and FormFieldValue are the thread-context keys under
     * which the matching init method stores its buffer id, so later add and print calls on the
     * same thread find it again.
     */
    public static final String                    NodePersonSelect             = "NodePersonSelect";
    public static final String                    BranchMatchResult            = "BranchMatchResult";
    public static final String                    SubflowMatchResult           = "SubflowMatchResult";
    public static final String                    FormFieldValue               = "FormFieldValue";
    
    /** 节点选人日志缓存 */
    private static Map<Long, Object>              cacheNodePersonSelect        = new Hashtable<Long, Object>();
    /** 分支匹配日志缓存, key为线程上下文中的UUID, 内容为 nodeName[conditionBase:matchResult:condition] */
    private static Map<Long, StringBuilder>       cacheBranchMatchResult       = new Hashtable<Long, StringBuilder>();
    /** 子流程匹配日志缓存, key为线程上下文中的UUID, 内容为 templateName[conditionBase:matchResult:condition] */
    private static Map<Long, StringBuilder>       cacheSubflowMatchResult      = new Hashtable<Long, StringBuilder>();

    /** 表单域值日志缓存, key为线程上下文中的UUID, 内容为 fieldOrDisplayName(value) */
    private static Map<Long, StringBuilder>       cacheFormFieldValue          = new Hashtable<Long, StringBuilder>();

    /** 分支日志MatchResult数组的index_nodeName:节点名称 */
    public static final int BranchMatchResult_NodeName = 1;
    /** 分支日志MatchResult数组的index_conditionBase:条件依据 */
    public static final int BranchMatchResult_ConditionBase = 2;
    /** 分支日志MatchResult数组的index_matchResult:匹配结果 */
    public static final int BranchMatchResult_MatchResult = 3;
    /** 分支日志MatchResult数组的index_condition:条件公式 */
    public static final int BranchMatchResult_Condition = 4;

    /** 子流程分支日志MatchResult数组的index_templateName:子流程名称 */
    public static final int SubflowMatchResult_TemplateName = 1;
    /** 子流程分支日志MatchResult数组的index_nodeName:节点名称 */
    public static final int SubflowMatchResult_NodeName = 2;
    /** 子流程分支日志MatchResult数组的index_conditionBase:条件依据 */
    public static final int SubflowMatchResult_ConditionBase = 3;
    /**	子流程分支日志MatchResult数组的index_matchResult:匹配结果 */
    public static final int SubflowMatchResult_MatchResult = 4;
    /**	子流程分支日志MatchResult数组的index_condition:条件公式 */
    public static final int SubflowMatchResult_Condition = 5;

    /** 表单域日志: 显示名 */
    public static final int FormFieldValue_Display = 1;
    /** 表单域日志: 字段名 */
    public static final int FormFieldValue_FieldName = 2;
    /** 表单域日志: 字段值 */
    public static final int FormFieldValue_FieldValue = 3;

    /**
     * 初始化表单域日志缓存
     */
    public static void initCacheFormFieldValue() {
        // A thread that already holds an id keeps its current buffer, so calling init twice before
        // printing does not discard entries gathered so far.
        Object tempUUID = AppContext.getThreadContext(FormFieldValue);
        if(tempUUID != null) {
            return;
        }
        Long uuid = UUIDLong.longUUID();
        AppContext.putThreadContext(FormFieldValue, uuid);
        cacheFormFieldValue.put(uuid, new StringBuilder());
    }

    //匹配 fieldXXXX 形式的字段名或 {显示名}
    private static Pattern FormFieldPattern = Pattern.compile("(field\\d{4}|\\{[^}]+\\})");

    /**
     * 添加表单域日志
     * @param condition 条件公式
     * @param formMap 表单数据
     */
    public static void addCacheFormFieldValue(String condition, Map<String, Object> formMap) {
        Long uuid = (Long) AppContext.getThreadContext(FormFieldValue);
        // Nothing is recorded when no init has run on this thread, or when there is no condition
        // or form data to look up.
        if(condition == null || uuid == null || formMap == null || formMap.size() <= 0) {
            return;
        }
        // Each match is either "field" followed by exactly four digits or a whole braced display
        // name. The matched text, braces included, is the key used in formMap; "field12345" yields
        // "field1234".
        Matcher matcher = FormFieldPattern.matcher(condition);
        // A missing buffer is recreated under the same id. Entries in the buffer are separated
        // by commas.
        StringBuilder cache = cacheFormFieldValue.get(uuid);
        if(cache == null) {
            cache = new StringBuilder();
            cacheFormFieldValue.put(uuid, cache);
        }
        // Counts the entries written in this call. Every entry except the first in the buffer
        // gets a separating comma.
        int i = 0;
        while (matcher.find()) {
            String fieldOrDisplayName = matcher.group();
            // Duplicates are filtered by a plain substring search over the whole buffer. A name
            // already written by an earlier call on this thread, or appearing inside an earlier
            // value, is therefore not written again.
            if(cache.indexOf(fieldOrDisplayName) > -1) {
                continue;
            }
            // Example: condition "field0001 > 3 && {Amount} == 2", with formMap holding field0001
            // -> 5 and {Amount} -> a list of 1 and 2, adds "field0001(5),{Amount}([1, 2])". A name
            // absent from formMap is written with null in the parentheses.
            Object value = formMap.get(fieldOrDisplayName);
            if(cache.length() > 0) {
                cache.append(",");
            }
            cache.append(fieldOrDisplayName);
            cache.append("(");
            if(value == null) {
                cache.append("null");
            } else if(value instanceof List) {
                cache.append(Arrays.toString(((List<?>)value).toArray()));
            } else {
                cache.append(value.toString());
            }
            cache.append(")");
            i++;
        }
    }

    /**
     * 打印节点选人日志
     * @param process 流程实例
     * @param selectedPersonMap 节点选人Map
     */
    public static void printLogNodePersonSelect(BPMProcess process, Map<String, Map<String, Object>> selectedPersonMap) {
        // Nothing is logged for a null process or an empty map. Each entry maps one node id to its
        // parameters and produces its own log line.
        if(process != null && selectedPersonMap != null && selectedPersonMap.size() > 0) {
            int j = 0;
            for (Map.Entry<String, Map<String, Object>> entry : selectedPersonMap.entrySet()) {
                String nodeId = entry.getKey();
                Map<String, Object> nodeParam = entry.getValue();
                // The ids are read under the key "pepole" and must be a String array; any other
                // type stored there throws ClassCastException.
                String[] personIdArray = (String[])nodeParam.get("pepole");  //可执行人员id
                String isOrderExcute = (String)nodeParam.get("isOrderExcute");  //执行模式
                StringBuilder sb = new StringBuilder();
                // j counts only nodes that had person ids. From the second such node on, each line
                // starts with a comma, and a node without ids still logs a line holding at most
                // that comma.
                if(j > 0) {
                    sb.append(",");
                }
                if(personIdArray != null && personIdArray.length > 0) {
                    logger.info("节点选人日志打印,"+" 时间："+DateUtil.formatDateTime(new Date(System.currentTimeMillis()))+",执行模式(isOrderExcute):"+isOrderExcute);
                    // The node's display name comes from the process definition; when the id is
                    // not found there, the raw id is logged instead.
                    BPMActivity node = process.getActivityById(nodeId);
                    if(node != null) {
                        sb.append(node.getName());
                    } else {
                        sb.append(nodeId);
                    }
                    sb.append("[");
                    int i = 0;
                    for (String personIdString : personIdArray) {
                        try {
                            // Example line: "Approve[userA(101),userB(102)]". An id that resolves
                            // to no user is left out without adding a comma, and a BPMException
                            // for one id is logged while the loop goes on with the next id.
                            User u = processOrgManager.getUserById(personIdString, false);
                            if(u != null) {
                                if(i > 0) {
                                    sb.append(",");
                                }
                                sb.append(u.getName());
                                sb.append("(");
                                sb.append(personIdString);
                                sb.append(")");
                                i++;
                            }
                        } catch (BPMException e) {
                            logger.info("发生异常!", e);
                        }
                    }
                    sb.append("]");
                    j++;
                }
                logger.info("人员匹配日志: "+sb.toString());
            }
        }
    }

    /**
     * 初始化分支匹配日志缓存
     */
    public static void initCacheBranchMatchResult() {
        // Same cycle as initCacheFormFieldValue under the BranchMatchResult key: an id already on
        // this thread is kept along with its buffer.
        Object tempUUID = AppContext.getThreadContext(BranchMatchResult);
        if(tempUUID != null) {
            return;
        }
        Long uuid = UUIDLong.longUUID();
        AppContext.putThreadContext(BranchMatchResult, uuid);
        cacheBranchMatchResult.put(uuid, new StringBuilder());
    }

    /**
     * 初始化子流程分支匹配日志缓存
     */
    public static void initCacheSubflowMatchResult() {
        // Same cycle under the SubflowMatchResult key; a second call before printing changes
        // nothing.
        Object tempUUID = AppContext.getThreadContext(SubflowMatchResult);
        if(tempUUID != null) {
            return;
        }
        Long uuid = UUIDLong.longUUID();
        AppContext.putThreadContext(SubflowMatchResult, uuid);
        cacheSubflowMatchResult.put(uuid, new StringBuilder());
    }


    /**
     * 添加分支匹配日志
     * @param nodeName  节点名称
     * @param conditionBase  条件依据
     * @param matchResult  匹配结果
     * @param condition    条件公式
     */
    public static void addCacheBranchMatchResult(String nodeName, String conditionBase, String matchResult, String condition) {
        Long uuid = (Long)AppContext.getThreadContext(BranchMatchResult);
        if(uuid != null) {
            // A buffer missing for a known id is recreated and written without a leading comma;
            // otherwise a comma separates this entry from the previous one.
            StringBuilder cache = cacheBranchMatchResult.get(uuid);
            if(cache == null) {
                cache = new StringBuilder();
                cacheBranchMatchResult.put(uuid, cache);
            } else if(cache.length() > 0) {
                cache.append(",");
            }
            // Entries read nodeName[conditionBase:matchResult:condition], e.g.
            // "N1[base:true:cond]". Null arguments are appended as the text "null" by
            // StringBuilder.
            cache.append(nodeName);
            cache.append("[");
            cache.append(conditionBase);
            cache.append(":");
            cache.append(matchResult);
            cache.append(":");
            cache.append(condition);
            cache.append("]");
        }
    }
    /**
     * 添加子流程分支匹配日志
     * @param templateName  子流程模板名称
     * @param nodeName  节点名称
     * @param conditionBase  条件依据
     * @param matchResult  匹配结果
     * @param condition    条件公式
     */
    public static void addCacheSubflowMatchResult(String templateName, String nodeName, String conditionBase, String matchResult, String condition) {
        // Only an id set by initCacheSubflowMatchResult on this thread lets the entry be recorded;
        // otherwise the call does nothing.
        Long uuid = (Long)AppContext.getThreadContext(SubflowMatchResult);
        if(uuid != null) {
            StringBuilder cache = cacheSubflowMatchResult.get(uuid);
            if(cache == null) {
                cache = new StringBuilder();
                cacheSubflowMatchResult.put(uuid, cache);
            } else if(cache.length() > 0) {
                cache.append(",");
            }
            // Entries read templateName[conditionBase:matchResult:condition], joined by commas
            // like the branch entries.
            cache.append(templateName);
            cache.append("[");
            cache.append(conditionBase);
            cache.append(":");
            cache.append(matchResult);
            cache.append(":");
            cache.append(condition);
            cache.append("]");
        }
    }


    /**
     * 输出分支匹配的内容到日志
     */
    public static void printLogCacheBranchMatchResult() {
        Long uuid = (Long)AppContext.getThreadContext(BranchMatchResult);
        if(uuid != null) {
            // remove both fetches and drops the buffer, so the shared map no longer holds it after
            // printing.
            StringBuilder cache = cacheBranchMatchResult.remove(uuid);
            if(cache != null && cache.length() > 0) {
                logger.info("分支匹配日志:"+cache.toString());
            }
            // The key is cleared even when nothing was logged, so the next init on this thread
            // makes a new id and an empty buffer.
            AppContext.removeThreadContext(BranchMatchResult);
        }
    }

    /**
     * 输出子流程分支匹配的内容到日志
     */
    public static void printLogCacheSubflowMatchResult() {
        Long uuid = (Long)AppContext.getThreadContext(SubflowMatchResult);
        if(uuid != null) {
            // Drops the buffer from the shared map while reading it; an empty buffer produces no
            // log line.
            StringBuilder cache = cacheSubflowMatchResult.remove(uuid);
            if(cache != null && cache.length() > 0) {
                logger.info("子流程匹配日志:"+cache.toString());
            }
            AppContext.removeThreadContext(SubflowMatchResult);
        }
    }

    /**
     * 输出表单域值内容到日志
     */
    public static void printLogCacheFormFieldValue() {
        Long uuid = (Long)AppContext.getThreadContext(FormFieldValue);
        if(uuid != null) {
            // Same read-and-drop step; once the key is cleared below, add calls on this thread are
            // ignored until the next init.
            StringBuilder cache = cacheFormFieldValue.remove(uuid);
            if(cache != null && cache.length() > 0) {
                logger.info("表单域的值日志:"+cache.toString());
            }
            AppContext.removeThreadContext(FormFieldValue);
        }
    }
}
