package com.rentedex.apps.collaboration.enums;

public class CollaborationEnum{

	/**
	 * 流程状态
	 */
	public enum flowState { 
		run, /*未归档*/ 
		terminate, /*已终止*/ 
		cancel, /*已撤销*/ 
		finish, /*已归档*/ 
		deleted; /*已删除*/	
	};


	/**
	 * 审核状态 0:默认值 1:通过 2:不通过
	 */
	public enum vouchState{
		defaultValue,/* 默认值*/
		pass, /*通过*/
		nopass;/*不通过*/	
	}
	
	/**
	 * 流程状态 (自动处理流程类型暂存待办、超期)
	 */
	public enum processTermType{
		autoStop, // 自动暂存0
		autoRepeal;// 自动终止 1
	}
	/**
	 * 当流程跳回时，点击沟通后，处理的状态
	 *
	 */
	public static enum SubState{
		OldData,//默认旧数据
		Normal,//正常状态
		SpecialBack;//特殊回退，流程回退时，处理失败
	}
}
