package com.rentedex.ctp.workflow.dao;

import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.exception.DatabaseException;

import java.util.List;

import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.execute.BPMCaseInfo;

/**
 * BPMCase访问接口，封装针对BPMCase表的数据库访问方法
 */
public interface IBPMCaseDao {

    /**
     * 数据库中增加一个BPMCase
     * 
     * @param caseObj
     * @return caseId
     * @throws DatabaseException
     */
    public long addCase(BPMCase caseObj) throws DatabaseException;

    /**
     * 根据caseId从数据库获取一个BPMCase
     * 
     * @param caseId
     * @return BPMCase
     */
    public BPMCase getCasebyId(long caseId) throws DatabaseException;

    /**
     * 根据用户名获取代理人为
     * 
     * @param authUser
     *        代理人
     * @param userName
     *        申请人
     * @param beginTime
     *        开始时间
     * @param endTime
     *        结束时间
     * @return
     */
    public List<BPMCaseInfo> getCaseList(String authUser, String userName, String beginTime,
            String endTime, int nHour, int nExpire, int nPriority) throws BPMException;

    /**
     * 获取历史流程
     * 
     * @param authUser
     * @param userName
     * @param beginTime
     * @param endTime
     * @param nHour
     * @param nStatus
     * @return
     * @throws BPMException
     */
    public List<BPMCaseInfo> getHistoryCaseList(String authUser, String userName, String beginTime,
            String endTime, int nHour, int nStatus, int nPriority) throws BPMException;

}
