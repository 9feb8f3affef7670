package com.rentedex.ctp.workflow.supernode;

import com.rentedex.ctp.workflow.exception.BPMException;

/**
 * 工作流超级节点接口
 */
public interface WorkflowSuperNodeApi {
	
	/**
	 * 
	 * 此接口用于第三方业务系统通知工作流引擎。
	 *		  
	 *    接口异常返回错误码编码：
	 * 		当前节点已经完成，该token请求工作流引擎不进行响应，返回1
	 * 		请求过于频繁，该token在600000ms之内对工作引擎进行过请求，请稍后再试，返回2
	 * 		同一时刻请求数超过5，返回3
	 * 		参数错误，请修改正确后，请稍后再试，返回6
	 * 		工作流锁被占用,请稍后再试.,返回4
	 * 		工作流中动作调用异常,暂不接收动作执行结果反馈,请稍后再试,返回5
		  
	 * @param token          工作引擎对该动作进行token标识，便于第三方系统返回结果，工作引擎进行数据校验
	 * @param returnCode     第三方处理结果编码，其含义由第三方系统定义，此处做通知标志
	 * @param dataId         第三方系统返回主键ID,用于校验，也可由此做业务数据映射
	 * @param memberId       第三方系统返回处理人ID 用于校验
	 * @param memberName     第三方系统返回处理人姓名 用于校验
	 * @param returnMsg      第三方系统返回的提示信息
	 */
	public void operateWorkflowEngine(String token,int returnCode,String dataId,Long memberId,String memberName,String returnMsg) throws BPMException;
}
