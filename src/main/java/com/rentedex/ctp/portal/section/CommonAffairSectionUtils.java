/*
 * Declares two helpers for affair sections. One builds a map of current-node text from a list of
 * affairs, and the other formats a node description from a timestamp, a substate and that map.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.po.affair.CtpAffair;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public interface CommonAffairSectionUtils {

    /** 解析事项表的所有满足所有当前节点信息
     * @param cars 
     * @return Map<Long,String> 
     */
    public Map<Long, String> parseCurrentNodeInfos(List<CtpAffair> cars);
    
    /** 获取当前节点的详细信息，包括处理人、处理时间、当前节点
     * @return String
     */
    public String parseCurrentNodesInfo(Timestamp basicUpdateTimestamp, String subState, Map<Long, String> currentNodeInfos);

}
