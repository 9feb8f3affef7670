package com.rentedex.ctp.common.detaillog.manager;

import com.rentedex.ctp.common.detaillog.vo.FlowNodeDetailAffairVO;
import com.rentedex.ctp.common.detaillog.vo.ProcessLogVO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.supervise.bo.SuperviseLogWebModel;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 显示流程流转时的详细信息,包括催办日志、流程日志等
 */
public interface DetaillogManager {
	   /**
     * 获得催办信息
     * @param flipInfo
     * @param condition
     * @return
     * @throws BusinessException
     */
    public FlipInfo getRemindersLog(FlipInfo flipInfo, Map condition) throws BusinessException;
    
    /**
     * 取得传入processId的催办日志
     * @param processId
     * @return
     * @throws BusinessException
     */
    public List<SuperviseLogWebModel> getRemindersLog(Long processId) throws BusinessException;
    
    /**
     * 获取当前流程环节流转的各部门信息
     * @param flipInfo
     * @param condition
     * @return
     * @throws BusinessException
     */
    public FlipInfo getFlowNodeDetail(FlipInfo flipInfo, Map condition) throws BusinessException;
    /**
     * 获取json对象，以适应跨域跳转时的页面数据
     * @param processId
     * @return
     * @throws BusinessException
     */
    public List<FlowNodeDetailAffairVO> getFlowNodeDetail(Long processId) throws BusinessException;
    
    /**
     * 获取流程日志
     * @param flipInfo
     * @param condition
     * @return
     * @throws BusinessException
     */
    public FlipInfo getProcessLog(FlipInfo flipInfo, Map condition) throws BusinessException;
    
    /**
     * 获取传入processId的流程日志
     * @param processId
     * @return
     * @throws BusinessException
     */
    public List<ProcessLogVO> getProcessLog(Long processId) throws BusinessException;

    /**
     * 获取当前流程流转各个节点处理的次数
     * @param processId
     * @return
     */
	public List getProcessLogCount(Long processId);
	
    /**
     * Unlike the query methods, init declares no checked exception, so an implementation has to
     * handle or wrap any BusinessException itself.
     */
    public void init();
}
