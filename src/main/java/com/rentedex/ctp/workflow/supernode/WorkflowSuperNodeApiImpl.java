/*
 * Receives a third party's result for a suspended super node and limits how many such calls run at
 * once. It wraps the arguments in a SuperNodeResponse and passes them, with the token, to the
 * control manager bean. A static counter shared by every instance, changed only inside blocks
 * synchronized on itself, tracks calls in flight; every path that increments it also decrements
 * it. The manager's integer result becomes a BPMException for codes 1, 2, 4, 5 and 6, and any
 * other value returns normally.
 */
package com.rentedex.ctp.workflow.supernode;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.WorkflowSuperNodeControlManager;
import com.rentedex.ctp.workflow.util.Utils;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 工作流超级节点接口实现类
 */
public class WorkflowSuperNodeApiImpl implements WorkflowSuperNodeApi{
	
	private static final Log log = LogFactory.getLog(WorkflowSuperNodeApiImpl.class);
	
	public static AtomicInteger currentTotalRequstClient = new AtomicInteger(0);
	
	
	@Override
	public void operateWorkflowEngine(String token, int returnCode,String dataId, Long memberId,
			String memberName, String returnMsg) throws BPMException{
			
		synchronized (currentTotalRequstClient) {
			currentTotalRequstClient.getAndIncrement();
			if(log.isInfoEnabled()){
				log.info("收到一个请求"+token+",前面已经有"+currentTotalRequstClient.get()+"请求");
			}
			// The cap is 5: with five calls in flight, a sixth raises the count to 6, undoes its
			// own increment back to 5 and fails with code 3.
			if(currentTotalRequstClient.get()>5){
				//大于5返回异常
				currentTotalRequstClient.getAndDecrement();
				throw new BPMException("ErrorCode:"+3+",ErrorMsg:"+ "同一时刻允许的最大请求数5.");
			}
		}
	
		if(Strings.isBlank(token)||!Utils.isLong(token)){
			//释放本次请求占用的计数
			synchronized (currentTotalRequstClient) {
				currentTotalRequstClient.getAndDecrement();
			}
			throw new BPMException("ErrorCode:"+6+",ErrorMsg:"+ "参数错误,请修改正确后,请稍后再试.");
		}
		SuperNodeResponse sr = new SuperNodeResponse();
		sr.setDataId(dataId);
		sr.setMemberId(memberId);
		sr.setMemberName(memberName);
		sr.setReturnCode(returnCode);
		sr.setReturnMsg(returnMsg);
		

		int result;
		try {
		WorkflowSuperNodeControlManager controlManager = (WorkflowSuperNodeControlManager)AppContext.getBean("workflowSuperNodeControlManager");
		result = controlManager.receiveBlockSuperNodeReponse(token, sr);
		} finally {
		// Runs in finally so the slot is released even when the bean lookup or the manager throws;
		// in that case result is never read because the exception propagates.
		synchronized (currentTotalRequstClient) {
			currentTotalRequstClient.getAndDecrement();
			if(log.isInfoEnabled()){
				log.info(token+"请求处理完成,还有"+currentTotalRequstClient.get()+"个正在处理");
			}
		}
		}
		//此结果只和当前请求有关，和其他没有任何关系，既然做出了异常返回，那么久直接抛出异常
		if(result==1){
			//当前节点已经完成，该token请求工作流引擎不进行响应
			throw new BPMException("ErrorCode:"+result+",ErrorMsg:"+ "该超级节点已经完成,该token请求工作流引擎不进行响应.");
		}else if(result==2){
			//请求过于频繁，该token在600000ms之内对工作引擎进行过请求，请稍后再试
			throw new BPMException("ErrorCode:"+result+",ErrorMsg:"+"请求过于频繁,该token在"+600000L+"ms之内对工作引擎进行过请求，请稍后再试.");
		}else if(result==4){
			//工作流锁被占用，请稍后再试
			throw new BPMException("ErrorCode:"+result+",ErrorMsg:"+ "工作流锁被占用,请稍后再试.");
		}else if(result==5){
			//返回工作流引擎调用抛出异常
			throw new BPMException("ErrorCode:"+result+",ErrorMsg:"+ "工作流中动作调用异常,暂不接收动作执行结果反馈,请稍后再试.");
		}else if(result==6){
			//参数错误，请修改正确后，请稍后再试
			throw new BPMException("ErrorCode:"+result+",ErrorMsg:"+ "参数错误,请修改正确后,请稍后再试.");
		}else {
			return;
		}
	}
}
