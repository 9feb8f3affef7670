/*
 * Represents a workflow business error as a string code plus optional format arguments, and builds
 * its message text only when getMessage is called. The code is looked up as a ResourceUtil key. Up
 * to five arguments are passed through for formatting. When no code was set, the message comes
 * from the superclass. The constants are the codes callers hand to the constructors.
 */
package com.rentedex.ctp.workflow.exception;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;

public class BPMException extends BusinessException {
	/**
	 * Stays null only when the exception is built from a cause; getMessage uses this to choose
	 * between resource lookup and the superclass message.
	 */
	private String exceptionCode;//异常编码
	/**
	 * Formatting arguments for the resource lookup; null means the key is looked up without
	 * arguments.
	 */
	private Object[] args;


	/** 数据库创建错误 一般是系统刚安装时启动服务 出现创建表异常时 使用本异常 */
	public static final String EXCEPTION_CODE_DATABASE_ERROR = "DATABASE_ERROR";
	/** 数据不存在 数据库表中需要存在的数据 但是没有取到的情况 */
	public static final String EXCEPTION_CODE_DATABASE_NOT_EXSIT = "DATABASE_NOT_EXSIT";
	public static final String EXCEPTION_CODE_TABLE_NOT_EXSIT = "TABLE_NOT_EXSIT";
	/** 数据映射错误 从数据库中取到的数据 映射到数据中 出现异常 */
	public static final String EXCEPTION_CODE_DATABASE_MAP_ERROR = "DATABASE_MAP_ERROR";
	/** 需要数据库帮助 需要从数据库中操作对象或获取对象数据的时候 出现异常 */
	public static final String EXCEPTION_CODE_NEED_DATABASE = "NEED_DATABASE";
	/** 运行错误 因为系统未准备好 导致程序运行出错的阶段 */
	public static final String EXCEPTION_CODE_SYSTEM_ERROR = "SYSTEM_ERROR";
	/** 流程已经存在 上传流程或其他法保存流程信息的时候 */
	public static final String EXCEPTION_CODE_PROCESS_EXITE = "PROCESS_EXITE";

	//---------------------------------------
	// Bean Bo
	//---------------------------------------
	/** 流程实例不存在 在申请一个不存在的流程实例进行操作会导致此异常 */
	public static final String EXCEPTION_CODE_CASE_NOT_EXITE = "CASE_NOT_EXITE";
	/** 流程模板中无此状态 */
	public static final String EXCEPTION_CODE_STATUS_NOT_EXITE_IN_PROCESS = "STATUS_NOT_EXITE_IN_PROCESS";
	/** 流程模板中无此数据 */
	public static final String EXCEPTION_CODE_DATAFIELD_NOT_EXITE_IN_PROCESS = "DATAFIELD_NOT_EXITE_IN_PROCESS";

	//---------------------------------------
	// Bo Activity
	//---------------------------------------
	/** 流程实例中无此就绪节点 */
	public static final String EXCEPTION_CODE_READYACTIVITY_NOT_EXITE_IN_CASE = "READYACTIVITY_NOT_EXITE_IN_CASE";

	public static final String EXCEPTION_CODE_PROCESS_NOT_EXITE_IN_RUN = "PROCESS_NOT_EXITE_IN_RUN";
	/** 访问被拒绝 当访问流程实例的时候 */
	public static final String EXCEPTION_CODE_ACCESS_DENY = "ACCESS_DENY";
	public static final String EXCEPTION_CODE_START_PROCESS_NOT_FOUND = "START_PROCESS_NOT_FOUND";
	/** Xml结构异常 当处理xml结构的时候出现异常 */
	public static final String EXCEPTION_CODE_XML_ERROR = "XML_ERROR";
	public static final String EXCEPTION_CODE_NEED_INPUT_DATA = "NEED_INPUT_DATA";
	public static final String EXCEPTION_CODE_NEED_OUTPUT_DATA = "NEED_OUTPUT_DATA";
	public static final String EXCEPTION_CODE_ACTION_ERROR = "ACTION_ERROR";
	public static final String EXCEPTION_CODE_IO_ERROR = "IO_ERROR";
	public static final String EXCEPTION_CODE_WORKITEM_NOT_EXITE = "WORKITEM_NOT_EXITE";
	public static final String EXCEPTION_CODE_LINK_NOT_EXITE = "LINK_NOT_EXITE";
	public static final String EXCEPTION_CODE_SESSIONFLOW_NEED_DATAMAP = "SESSIONFLOW_NEED_DATAMAP";
	/** 引擎为提供动作处理类 和操作为真实操作时出现*/
	public static final String EXCEPTION_CODE_ENGINE_DOMAIN_NOT_EXIST = "ENGINE_DOMAIN_NOT_EXIST";
	public static final String EXCEPTION_CODE_INVALID_CLASS = "INVALID_CLASS";
	/** 引擎需求数据类型不存在*/
	public static final String EXCEPTION_CODE_DATATYPE_NOT_EXITE = "DATATYPE_NOT_EXITE";
	public static final String EXCEPTION_CODE_DATATYPE_NOT_DATABASE = "DATATYPE_NOT_DATABASE";
	public static final String EXCEPTION_CODE_DATA_FORMAT_ERROR = "DATA_FORMAT_ERROR";
	public static final String EXCEPTION_CODE_TIMER_ERROR = "TIMER_ERROR";
	public static final String EXCEPTION_CODE_MESSAGE_ERROR = "MESSAGE_ERROR";
	/** 当处理workItem，而该Workitem却不是Ready状态可能引起该错误*/
	public static final String EXCEPTION_CODE_WORKITEM_NOT_READY_STATE = "WORKITEM_NOT_READY_STATE";
	/** 子流程编译错误*/
	public static final String EXCEPTION_CODE_COMPILE_ERROR = "COMPILE_ERROR";
	/** 流程启动所需触发信息未给出*/
	public static final String EXCEPTION_CODE_NEED_EVENT = "NEED_EVENT";
	/** 待办事项处理错误*/
	public static final String EXCEPTION_CODE_WORKITEM_STATE_ERROR = "WORKITEM_STATE_ERROR";

	/**
	 * Leaves exceptionCode null, so getMessage falls through to super.getMessage() and reports the
	 * cause instead of a resource text.
	 */
	public BPMException(Throwable cause) {
		super(cause);
	}

	public BPMException(String exceptionCode) {
		this.exceptionCode = exceptionCode;
	}

	/**
	 * The array is stored as given; its length later picks which ResourceUtil overload getMessage
	 * calls.
	 */
	public BPMException(String exceptionCode, Object[] args) {
		this.exceptionCode = exceptionCode;
		this.args = args;
	}

	/**
	 * Wraps the single value in a one-element array, so getMessage takes the one-argument branch
	 * even when arg is null.
	 */
	public BPMException(String exceptionCode, Object arg) {
		this.exceptionCode = exceptionCode;
		this.args = new Object[] { arg };
	}	
	
	/**
	 * Returns the stored array itself, so element changes made through it show up in later
	 * getMessage calls.
	 */
	public Object[] getArgs() {
		return args;
	}

	@Override
	public String getMessage() {
		if (exceptionCode != null) {
			// With no arguments the key is looked up bare, e.g. a code built with the String-only
			// constructor.
			if (null == args) {
				return ResourceUtil.getString(exceptionCode);
			} else {
				try {
					int argsLength = args.length;
					String ret = null;
					// The array length selects the overload, e.g. two args call getString(code,
					// args[0], args[1]); an empty array or more than five falls to default and
					// drops every argument.
					switch (argsLength) {
					case 1:
						ret = ResourceUtil.getString(exceptionCode, args[0]);
						break;
					case 2:
						ret = ResourceUtil.getString(exceptionCode, args[0],args[1]);
						break;
					case 3:
						ret = ResourceUtil.getString(exceptionCode, args[0],args[1],args[2]);
						break;
					case 4:
						ret = ResourceUtil.getString(exceptionCode, args[0],args[1],args[2],args[3]);
						break;
					case 5:
						ret = ResourceUtil.getString(exceptionCode, args[0],args[1],args[2],args[3],args[4]);
						break;
					default:
						ret = ResourceUtil.getString(exceptionCode);
					}
					return ret;
				}catch(Throwable e) {
					return ResourceUtil.getString(exceptionCode);
				}
			}
		}
		// Reached only when exceptionCode is null, which for the shown constructors means the
		// cause constructor was used.
		return super.getMessage();
	}

	public String getExceptionCode() {
		return exceptionCode;
	}
	
}
