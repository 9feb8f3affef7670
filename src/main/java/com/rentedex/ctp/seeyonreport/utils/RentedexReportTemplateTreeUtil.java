/*
 * Finds which nodes of a report template tree lie directly under a given node, for trees held
 * either as maps or as ReportTemplateTreeVo objects. hasChild uses the map overload of
 * getChildList to walk down from a node recursively, treating a node with pId 0 or a "dir" value
 * as the point where the answer is true.
 */
package com.rentedex.ctp.seeyonreport.utils;

import com.rentedex.ctp.seeyonreport.vo.ReportTemplateTreeVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RentedexReportTemplateTreeUtil {

    /**
    * @Description: 判断是否有子节点
    */
    public static boolean hasChild(List<Map<String,Object>> voList,Map<String,Object> vo) {
        // The result comes from recursion: a node whose pId is 0 or that has a "dir" value answers
        // true at once, and any other node is true only if one of its direct children is. For
        // example, a node with pId 5, no "dir" and no children yields false.
        boolean isExists = false;
        // pId must be present and numeric, since toString and Long.parseLong throw on null or
        // non-numeric values.
        if (Long.parseLong(vo.get("pId").toString()) != 0 && vo.get("dir") == null) {
            List<Map<String,Object>> subList = getChildList(voList, vo);
            if (subList != null && subList.size() > 0) {
                for (Map<String,Object> v : subList) {
                    if (vo.get("id").equals(v.get("pId"))) {
                        if(vo.get("dir") ==null){
                            isExists = hasChild(voList, v);
                            if (isExists) {
                                break;
                            }
                        }else{
                            isExists = true;
                            break;
                        }

                    }
                }
            } else {
                // No children under a non-root, non-directory node means the answer is false.
                return isExists;
            }
        } else {

            isExists = true;
        }

        return isExists;
    }

    /**
    * @Description:获取node节点下面的所有子节点
    */
    public static List<Map<String,Object>> getChildList(List<Map<String,Object>> list, Map<String,Object> node) {
        // Only direct children are returned, namely entries whose "pId" equals this node's "id" by
        // Object.equals, so a Long id never matches a String pId. The result is a new list, empty
        // rather than null when nothing matches, and list order is kept.
        List<Map<String,Object>> nodeList = new ArrayList<Map<String,Object>>();
        Iterator<Map<String,Object>> it = list.iterator();
        while (it.hasNext()) {
            Map<String,Object> n = it.next();
            if ((node.get("id")).equals(n.get("pId"))) {
                nodeList.add(n);
            }
        }
        return nodeList;
    }

    /**
    * @Description:获取node节点下面的所有子节点
    */
    public static List<ReportTemplateTreeVo> getChildList(List<ReportTemplateTreeVo> list, ReportTemplateTreeVo node) {
        // Same direct-child filter as the map version, comparing node.getId() with each entry's
        // getpId() by equals, so a null id on the given node throws NullPointerException.
        List<ReportTemplateTreeVo> nodeList = new ArrayList<ReportTemplateTreeVo>();
        Iterator<ReportTemplateTreeVo> it = list.iterator();
        while (it.hasNext()) {
            ReportTemplateTreeVo n = it.next();
            if ((node.getId()).equals(n.getpId())) {
                nodeList.add(n);
            }
        }
        return nodeList;
    }

}
