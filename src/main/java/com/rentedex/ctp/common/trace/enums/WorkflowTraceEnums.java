/*
 * Groups enums for workflow tracing: main workflow states, searchable query fields, and track
 * types that carry numeric keys. The track-type enum splits its keys into a dynamic list and a
 * static list, and builds a new list on each call.
 */
package com.rentedex.ctp.common.trace.enums;

import java.util.ArrayList;
import java.util.List;

public class WorkflowTraceEnums {
    public static enum mainWorkflowStaus {
		repeal,//撤销
		stepback,//回退
		rerun,//待发
		pending,//待办
		done; //已办
	}
    
    /**
     * 用于查询追溯的搜索字段
     */
    public static enum queryCondition {
    	subject,//标题
    	startmemberid,//发起人
    	startdate,//发起日期
    	operationuserid,//操作人
    	operationdate,//操作日期
    	status,//状态
    	currentuserid;//处理人
    	
    	/**
    	 * Matches on the exact, case-sensitive enum name. An unknown name or null returns null,
    	 * whereas valueOf would throw.
    	 */
    	public static queryCondition convert(String name) {
    		queryCondition[] vs = queryCondition.values();
			if (vs != null) {
				for (queryCondition v : vs) {
					if (v.name().equals(name))
						return v;
				}
			}
			return null;
    	}
    	
    	
	}
    
    /*
     * track 类型
     */
    public static enum workflowTrackType {
    	repeal(5),//撤销
    	step_back_normal(6),//回退
    	step_back_repeal(7),//回退可撤销
    	special_step_back_normal(8),//指定回退
    	special_step_back_repeal(9),//指定回退可撤销
    	circle_step_back_normal(10),
    	circle_step_back_repeal(11);
    	
        private Integer key;
        
        workflowTrackType(Integer key) {
            this.key = key;
        }
        
        /**
         * Unboxes key; every constant is built with a non-null key, so this cannot throw.
         */
        public int getKey() {
            return this.key;
        }
        //所有动态追溯类型
        public static List<Integer> getDynamicTrackTypeKeys(){
        	List<Integer> list = new ArrayList<Integer>();
        	list.add(step_back_normal.getKey());
        	list.add(special_step_back_normal.getKey());
        	list.add(circle_step_back_normal.getKey());
        	return list;
        }
        //所有静态追溯类型
        public static List<Integer> getStaticTrackTypeKeys(){
        	List<Integer> list = new ArrayList<Integer>();
        	list.add(repeal.getKey());
        	list.add(special_step_back_repeal.getKey());
        	list.add(step_back_repeal.getKey());
        	list.add(circle_step_back_repeal.getKey());
        	return list;
        }
    }
}
