package com.rentedex.ctp.common.workflowmanage.manager;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.excel.FileToExcelManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.workflowmanage.handler.WorkflowManageHandler;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public interface WorkflowManageManager {
    public void init();
    /** 分页查询流程数据
     * @param fi
     * @return FlipInfo
     */
    public FlipInfo testPaging(FlipInfo fi,Map param) throws BusinessException;
	/**获取超时督办列表
	 * @param fi
	 * @param param
	 * @return
	 * @throws BusinessException
	 */
	public FlipInfo getSuperviseListForOverDue(FlipInfo fi,Map param) throws BusinessException;
    
    /**
     * 导出到Excel
     * 
     * @param response HttpServeletResponse
     * @param fileToExcelManager 文件转换为Excel的Manager
     * @param fileName 文件名
     * @param data 要导出的数据
     * @param columnName 列名
     * @param title 标题
     * @param sheetName 标签名
     * @return void
     */
    public void exportToExcel(HttpServletResponse response, FileToExcelManager fileToExcelManager, String fileName,
            List<Object[]> data, String[] columnName, String title, String sheetName) throws BusinessException;

    public String transRepal(Map<String, Object> map) throws BusinessException;

    public String transStepStop(Map<String, Object> map) throws BusinessException;
    
    public WorkflowManageHandler getWorkflowManageHandler(ModuleType moduleType) throws BusinessException;
    
    /**
	 * 流程复活
	 */
	public String reliveProcess(Map<String, Object> map) throws BusinessException;
	
	/**
	 * 流程复活前处理
	 */
	public String beforeReliveProcess(Map<String, Object> map) throws BusinessException;
}
