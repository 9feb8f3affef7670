package com.rentedex.ctp.report.engine.api.manager;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.bo.ReportConfig;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.api.bo.ReportResult;
import com.rentedex.ctp.report.engine.api.bo.Result;
import com.rentedex.ctp.report.engine.api.bo.SchStatsLogBO;
import com.rentedex.ctp.report.engine.api.interfaces.ChangeOwnerHandler;
import com.rentedex.ctp.report.engine.api.interfaces.CustomEnumHandler;
import com.rentedex.ctp.report.engine.bean.ReportIndexResult;
import com.rentedex.ctp.report.engine.po.ReportIndex;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpServletResponse;

/**
 * Report engine entry point covering designs, results, auths, scheduled stats, ownership and
 * deletion.
 */
public interface ReportApi {
	/**
	 * Query filters come as a loose map, so key names are not checked at compile time.
	 */
	List<Map<String,Object>> findDesign(Map<String, Object> formMap) throws BusinessException;

	boolean checkAuth(Long designId, Long userId) throws BusinessException;
	
	/**
	 * Same map-based query as findDesign, but named as skipping the auth filter. Keep it to
	 * callers that need every design.
	 */
	List<Map<String,Object>> findDesignWithoutAuth(Map<String, Object> formMap) throws BusinessException;
	
    /**
	 * 使用的地方
	 * 1. 查看报表
	 * 2. 复制报表
	 * 3. 解析报表，查询条件获取，使用获取选项 getOptions() 
	 * 4. 报表挂件
	 * 5. 事件监听
	 * 6. 刷新报表配置
	 * @param reportId
	 * @param userId 
	 * @param params 参数Key
	 * 		- typeName 分类名称 查询条件的字段分类
	 * 		- fields String[] 指定查询条件字段名称
	 *      - accountId Long 单位ID，根据登陆人自动设置
	 *      - property Object 自定义属性
	 * @return ReportConfig
	 * @throws BusinessException
	 */
	ReportConfig getReport(Long reportId, long userId, Map<String,Object> params) throws BusinessException;

	/**
	 * 使用的地方
	 * 1. 查看报表
	 * 2. 复制报表
	 * 3. 解析报表，查询条件获取，使用获取选项 getOptions() 
	 * 4. 报表挂件
	 * 5. 事件监听
	 * 6. 刷新报表配置
	 */
    ReportConfig getReport(Long designId) throws BusinessException;
    
    /**
     * Same design-id lookup as getReport(Long), under the scheduled-stats name.
     */
    ReportConfig getSchLastReport(Long designId) throws BusinessException;

    /**
     * findResult and exportExcel take the same ReportQueryParams, so one query can both display
     * and export.
     */
    ReportResult findResult(ReportQueryParams params) throws BusinessException;
    
    /**
     * Writes straight to the HTTP response, so the caller must not have committed the response
     * body.
     */
    void exportExcel(ReportQueryParams queryParams, HttpServletResponse response) throws BusinessException;

    /**
     * Auths travel as plain maps here, while ReportImportExportApi uses ReportAuthInfo. The two
     * paths do not share a type.
     */
    List<Map<String,Object>> findDesignAuths(List<Long> ids) throws BusinessException;
    
    void saveDesignAuths(List<Map<String,Object>> auth) throws BusinessException;
    
    /**
     * Takes auth ids, not design ids.
     */
    void deleteDesignAuths(List<Long> ids) throws BusinessException;

    /**
     * 枚举接口
     * @param param 根据条件查询枚举，Key
     *      - datatype 
     *      - exsitVar
     *      - exsitVal
     * @return
     */
    List<CustomEnumHandler.ReportEnum> findEnums(Map<String,Object> param) throws BusinessException;
    
    /**
     * 报表首页使用
     * 包含 统计 
     * @param formMap 查询参数
     * @return Map 
     */
    @AjaxAccess
    @Deprecated
    Map<Long, List<Map<String, Object>>> findDesignIndexs(Map<String, Object> formMap) throws BusinessException;

    
    /**
     * 报表首页使用
     * 输入参数 indexs
     * @return Map
     */
    @AjaxAccess
    @Deprecated
    Map<String,Object> getRptIndexsResult(List<String> indexs)  throws BusinessException;
    
    /**
     * 报表首页使用
     */
    @Nonnull
    List<ReportIndex> findReportIndexWithAuth(@Nonnull String appCategory, @Nonnull String state, @Nonnull User user) throws BusinessException;
    
    /**
     * 报表首页使用
     */
    @Nonnull
    List<ReportIndex> findReportIndex(@Nonnull String appCategory, @Nonnull String state) throws BusinessException;
    

    /**
     * 报表首页使用
     * 输入参数 indexs
     */
    @Nonnull
    List<ReportIndexResult> findReportIndexResult(@Nonnull List<Long> indexs) throws BusinessException; 

    /**
     * 报表统计日志查询
     */
    Map<String, Object> findSchStats(ReportQueryParams param);
    
    /**
     * Map-based counterpart of findSchStats that returns a list of rows.
     */
    List<Map<String, Object>> findSchStatsList(Map<String, Object> param);
    
    /**
     * 查询穿透类型
     * @param param 查询条件
     * @return 对应穿透类型
     */
    List<Map<String,Object>> getQueryPenetrate(Map<String, Object> param) throws BusinessException;

    Map<String,Object> getStatsPenetrate(Map<String, Object> param) throws BusinessException;

    /**
     * Paging goes in, and the page of detail rows comes back, through the same FlipInfo.
     */
    FlipInfo getStatsPenetrateData(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException;
    
    /**
     * accountId is a String here, while the other ids are Long.
     */
    void changeOwnerByCategory(String accountId, List<Long> oldOwnerIds, Long newOwnerId, Long categoryId)throws BusinessException;
    
    /**
     * The handler is supplied by the caller, so each content kind can apply its own ownership
     * change.
     */
    void changeOwner(ChangeOwnerHandler.ChangeParams changeParams, ChangeOwnerHandler handler)throws BusinessException;
    
    /**
     * 删除批量删除报表
     * @param reportDesignIDs
     * @throws BusinessException
     */
    void deleteReportDesign(List<Long> reportDesignIDs) throws BusinessException;
    
    /**
     * Deletes by account and user, unlike the list overload, which takes design ids.
     * ReportImportExportApi declares the same signature.
     */
    void deleteReportDesign(String accountId, Long userId) throws BusinessException;
    
    /**
     * 检测字段
     * @param fieldId
     * @param field
     * @return
     */
    Result checkFieldUse(Long fieldId, String field, String logicField, boolean b) throws BusinessException;
    /**
     * 删除表、字段
     * @param tableId
     * @param table
     * @return
     * @throws BusinessException
     */
    Result checkTableUse(Long tableId, String table) throws BusinessException;
    /**
     * 删除视图
     * @param viewId
     * @param view
     * @return
     * @throws BusinessException
     */
    Result checkViewUse(Long viewId, Long view) throws BusinessException;
    
    /**
     * 创建设计的时候开启定时
     * @param designId
     * @param isUseSys
     */
    void enableSchStats(Long designId, String isUseSys) throws BusinessException;

    /**
     * 修改设计的时候关定时
	 * @param designId
	 * @param isUseSys
	 */
	void disableSchStats(Long designId, String isUseSys) throws BusinessException;

    /**
     * 移交所有者
     */
    void changeOwner4GlobalReport(List<Long> contentIds, Long oldOwnerId, Long newOwnerId) throws BusinessException;

    /**
     * 小Z 报表统计日志查询
     */
	List<SchStatsLogBO> findSchStats4Xiaoz(Map<String, Object> params) throws BusinessException;

	/**
	 * The public modifier adds nothing in an interface.
	 */
	public void addAccessControl(Long designId, Long userId) throws BusinessException;

	/**
	 * Returns the ids of the designs the user is authorised for.
	 */
	List<Long> findAuthReportDesignIds(Long userId) throws BusinessException;
}
