/*
 * Defines the base workflow event: a numeric id, a source code, a display name and either one data
 * context or a list of them, plus the integer constants for event kinds and sources. Display names
 * come from a table that MessageUtil fills when the class is first loaded, and event ids index
 * that table directly. Subclasses assign the protected fields in their own constructors, since the
 * protected constructor leaves every field at its default.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.workflow.util.MessageUtil;

import java.util.List;

public class Event {
	protected int id;
	protected int source;
	protected String name;
	protected EventDataContext context;
	protected List<EventDataContext> contextList;

	/** 事件类型 */
	private static final String[] NAME = new String[] {
			MessageUtil.getString("BMPEvent.ACTIVITY_STARTED"),
			MessageUtil.getString("BMPEvent.ACTIVITY_FINISHED"),
			MessageUtil.getString("BMPEvent.ACTIVITY_CANCELED"),
			MessageUtil.getString("BMPEvent.PROCESS_STARTED"),
			MessageUtil.getString("BMPEvent.PROCESS_FINISHED"),
			MessageUtil.getString("BMPEvent.PROCESS_CANCELED"),
			MessageUtil.getString("BMPEvent.PROCESS_CREATED"),
			MessageUtil.getString("BMPEvent.WORKITEM_ADDED"),
			MessageUtil.getString("BMPEvent.WORKITEM_FINISHED"),
			MessageUtil.getString("BMPEvent.WORKITEM_CANCELED"),
			MessageUtil.getString("BMPEvent.ACTIVITY_RUN"),
			MessageUtil.getString("BMPEvent.PROCESS_RESUME"),
			MessageUtil.getString("BMPEvent.PROCESS_SUSPEND"),
			MessageUtil.getString("BMPEvent.WORKITEM_RESUME"),
			MessageUtil.getString("BMPEvent.WORKITEM_SUSPEND"),
			MessageUtil.getString("BMPEvent.WORKITEM_MESSAGE1"),
			MessageUtil.getString("BMPEvent.WORKITEM_MESSAGE2"),
			MessageUtil.getString("BMPEvent.WORKITEM_ASSIGNED"),
			MessageUtil.getString("BMPEvent.ACTIVITY_STOP"),
			MessageUtil.getString("BMPEvent.WORKITEM_STOP"),
			MessageUtil.getString("BMPEvent.WORKITEM_CYCEND"),
			MessageUtil.getString("BMPEvent.WORKITEM_TAKEBACK") };

	// 普通事件
	public static final int ACTIVITY_STARTED = 0;

	/**
	 * Because ids index NAME directly, names exist only for ids 0 to 21. Index 6 holds a
	 * PROCESS_CREATED entry that no constant here uses.
	 */
	public static final int ACTIVITY_FINISHED = 1;

	public static final int ACTIVITY_CANCELED = 2;

	public static final int PROCESS_STARTED = 3;

	public static final int PROCESS_FINISHED = 4;

	public static final int PROCESS_CANCELED = 5;

	public static final int WORKITEM_ADDED = 7;

	public static final int WORKITEM_FINISHED = 8;

	public static final int WORKITEM_CANCELED = 9;

	public static final int ACTIVITY_RUN = 10;

	public static final int PROCESS_RESUME = 11;

	public static final int PROCESS_SUSPEND = 12;

	public static final int WORKITEM_RESUME = 13;

	public static final int WORKITEM_SUSPEND = 14;

	public static final int WORKITEM_MESSAGE1 = 15;

	public static final int WORKITEM_MESSAGE2 = 16;

	// 工作项分派事件
	public static final int WORKITEM_ASSIGNED = 17;

	// 活动被终止
	public static final int ACTIVITY_STOP = 18;

	// 工作项被终止
	public static final int WORKITEM_STOP = 19;
	
	// 活动被转入暂存待办
	public static final int ACTIVITY_ZCDB = 21;
	
	// 工作项被转入暂存待办
	public static final int WORKITEM_ZCDB = 22;
	
	/**
	 * Shares the value 23 with WORKITEM_TAKEBACK, so the two ids cannot be told apart at run time,
	 * and a switch can hold only one case label for them.
	 */
	public static final int ACTIVITY_TACKBACK = 23;
	
	public static final int PROCESS_STOPPED = 24;

	/** 事件来源 */
	public static final int SOURCE_PROCESS = 0;

	/**
	 * Source codes live in the separate source field; their values 0 to 2 overlap event ids, and
	 * the two are read through different getters.
	 */
	public static final int SOURCE_ACTIVITY = 1;

	public static final int SOURCE_WORKITEM = 2;

	/**
	 * An event id, not a source code, despite its place here; it maps to index 20 of the name
	 * table.
	 */
	public static final int WORKITEM_CYCEND = 20;

	public static final int WORKITEM_TAKEBACK = 23;

	/**已办转待办**/
	public static final int WORKITEM_DONE_TO_READY = 25;

	/**待办转到等待**/
	public static final int WORKITEM_READY_TO_WAIT = 26;

	/**等待转待办**/
	public static final int WORKITEM_WAIT_TO_READY = 27;

	/**唤醒转待办**/
	public static final int WORKITEM_AWAKE_TO_READY = 28;
	//最后一次等待时间计算完成
	public static final int WORKITEM_WAIT_TO_41 = 41;

	//子流程启动完成
	public static final int SUB_PROCESS_STARTED = 30;

	//子流程被撤销
	public static final int SUB_PROCESS_CANCELED = 50;
	/*****workflow自定义事件******/
	//workflow自定义事件ID开始编号
	public static final int WORKFLOW_WORKITEM_ASSIGNED = 170;
	protected Event() {
	}

	public String getName() {
		return name;
	}

	public int getSource() {
		return source;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns null instead of throwing for an out-of-range id: 8 gives NAME[8], while 25 or 170
	 * exceed the last index 21 and give null, as does any negative id.
	 */
	public static String getEventName(int eventId) {
		if(eventId < 0 || eventId > NAME.length - 1) {
			return null;
		}
		return NAME[eventId];
	}

	/**
	 * @return Returns the context.
	 */
	public EventDataContext getContext() {
		return context;
	}

	public List<EventDataContext> getContextList() {
		return contextList;
	}

}
