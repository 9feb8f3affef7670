/*
 * Spring MVC controller behind the workflow detail-log pages for one summary or process: a
 * container page, a handling-detail table, a reminder (supervise) log and a process operation log,
 * plus CSV exports of each. Most handlers read request parameters, put them into a params map, ask
 * DetaillogManager for a FlipInfo page, and hand the page and derived counters to the view through
 * request attributes. The export handlers fetch rows the same way, build a DataRecord whose
 * localized column headers must line up with the cells added per row, and stream it with
 * FileToExcelManager.saveAsCSV. The three managers and SystemConfig arrive through setters;
 * SystemConfig is also looked up from AppContext on first use if it was not injected.
 */
package com.rentedex.ctp.common.detaillog.controller;

import com.rentedex.apps.edoc.enums.EdocEnum;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.config.SystemConfig;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.content.affair.constants.SubStateEnum;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.detaillog.manager.DetaillogManager;
import com.rentedex.ctp.common.detaillog.vo.FlowNodeDetailAffairVO;
import com.rentedex.ctp.common.detaillog.vo.ProcessLogVO;
import com.rentedex.ctp.common.excel.DataRecord;
import com.rentedex.ctp.common.excel.DataRow;
import com.rentedex.ctp.common.excel.FileToExcelManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.supervise.bo.SuperviseLogWebModel;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

/**
 * Stateless apart from the injected collaborators, so one instance can serve concurrent requests;
 * the only field written during a request is systemConfig, and only when it is still null.
 */
public class DetaillogController extends BaseController {

	private static final Log LOGGER = LogFactory.getLog(DetaillogController.class);
	
    private AffairManager affairManager;
    private FileToExcelManager fileToExcelManager;
    private DetaillogManager detaillogManager;

	public AffairManager getAffairManager() {
		return affairManager;
	}

	public void setAffairManager(AffairManager affairManager) {
		this.affairManager = affairManager;
	}

	public FileToExcelManager getFileToExcelManager() {
		return fileToExcelManager;
	}

	public void setFileToExcelManager(FileToExcelManager fileToExcelManager) {
		this.fileToExcelManager = fileToExcelManager;
	}

	public DetaillogManager getDetaillogManager() {
		return detaillogManager;
	}

	public void setDetaillogManager(DetaillogManager detaillogManager) {
		this.detaillogManager = detaillogManager;
	}

	/**
	 * Echoes summaryId, processId, showFlag and isHistoryFlag unchanged into the model for the
	 * container page; nothing is parsed or validated here, so an absent parameter reaches the view
	 * as null.
	 */
	public ModelAndView showDetailLog(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("apps/detaillog/showDetailLog");   
		String summaryId = request.getParameter("summaryId");
		String processId = request.getParameter("processId");
		String showFlag= request.getParameter("showFlag"); //是否显示[流程日志]页签；true:显示；其它:不显示
		String isHistoryFlag= request.getParameter("isHistoryFlag");
		
		mav.addObject("summaryId", summaryId);
		mav.addObject("processId", processId);
		mav.addObject("showFlag", showFlag);
		mav.addObject("isHistoryFlag", isHistoryFlag);
        return mav;
    }    

	/**
	 * 查看协同办理明细表格.
	 *
	 */
	public ModelAndView showDealingLog(HttpServletRequest request, HttpServletResponse response)throws Exception{
		 // Builds the handling-detail page: one paged node-detail query for the table, then a
		 // grouped affair count query turned into processed, pending, viewed and not-viewed
		 // totals.
		 ModelAndView mav=new ModelAndView("apps/detaillog/dealingLog");
		String summaryId=request.getParameter("summaryId");
		String appName=request.getParameter("appName");
		request.getParameter("appTypeName");
		String isHistoryFlag= request.getParameter("isHistoryFlag");
		FlipInfo fi=new FlipInfo();
		Map params= new HashMap();
		// App code "4" narrows the query to the edoc application category; any other value leaves
		// "app" out of params.
		if("4".equals(appName)){
			params.put("app", ApplicationCategoryEnum.edoc.key());
		}
		// Long.parseLong throws NumberFormatException when summaryId is missing or not numeric, so
		// this request fails before any query runs.
		params.put("objectId", Long.parseLong(summaryId));
		params.put("isHistoryFlag", isHistoryFlag);
	
		fi= detaillogManager.getFlowNodeDetail(fi, params);
		// The same params map is attached to the returned page so the view can re-issue the query
		// when paging.
		fi.setParams(params);
		
		request.setAttribute("ffshowListInfo", fi);
		request.setAttribute("numTotal", fi.getTotal());	
		// Each element is cast to Object[] with a Long count at index 0, an Integer state at 1 and
		// an Integer sub-state at 2; other shapes fail with ClassCastException.
		List list= affairManager.getAffairDetailsBygorup(params);
		int processed=0;
		int pending =0;
		int viewed=0;
		int notViewed = 0;
		for (int i = 0;i < list.size(); i++) {
			Object[] state = (Object[])list.get(i);
			// Completed affairs add their count to processed regardless of sub-state.
			if(((Integer)state[1]).intValue() == StateEnum.col_done.getKey()) {
				processed +=((Long)state[0]).intValue();
			}
			else if(((Integer)state[1]).intValue() == StateEnum.col_pending.getKey()){
			
				// Among pending affairs, the unread sub-state feeds notViewed, while the read,
				// special-back, ZCDB, take-back and back sub-states all feed viewed.
				if(((Integer)state[2]).intValue() == SubStateEnum.col_pending_unRead.getKey()) {
					notViewed += ((Long)state[0]).intValue();
				}
				if(((Integer)state[2]).intValue() == SubStateEnum.col_pending_read.getKey()
						|| ((Integer)state[2]).intValue() == SubStateEnum.col_pending_specialBacked.getKey()
						|| ((Integer)state[2]).intValue() == SubStateEnum.col_pending_specialBack.key()
						|| ((Integer)state[2]).intValue() == SubStateEnum.col_pending_ZCDB.getKey()
						|| ((Integer)state[2]).intValue() == SubStateEnum.col_pending_takeBack.getKey()
						|| ((Integer)state[2]).intValue() == SubStateEnum.col_pending_Back.getKey()) {
					viewed += ((Long)state[0]).intValue();
				}
				if(((Integer)state[2]).intValue() == SubStateEnum.col_normal.getKey()) {
					pending +=((Long)state[0]).intValue();
				}	
			}
		}
		// Pending is published as the sum of the two pending buckets; for example 3 unread plus 2
		// read pending affairs gives numPending 5.
		pending = notViewed + viewed;
		request.setAttribute("numProcessed", processed);			
		request.setAttribute("numPending", pending);			
		request.setAttribute("numViewed",viewed);			
		request.setAttribute("numNotViewed", notViewed);		
		request.setAttribute("_summaryId", Long.parseLong(summaryId));	
		request.setAttribute("_isHistoryFlag", isHistoryFlag);
		// Falls back to the Spring context when no SystemConfig was injected, and caches the bean
		// in the field for later requests.
		if(null == systemConfig){
			systemConfig = (SystemConfig)AppContext.getBean("systemConfig");
		}
		// The read_state_enable value is passed to the view as the raw string from configuration.
		String readStateEnable = systemConfig.get("read_state_enable");
		request.setAttribute("configReadStateEnable", readStateEnable);	

	   return mav;
	}//end showDealingLog
	
	/**
	 * Injected through setSystemConfig or filled lazily by showDealingLog.
	 */
	private SystemConfig systemConfig;

	public SystemConfig getSystemConfig() {
		return systemConfig;
	}

	public void setSystemConfig(SystemConfig systemConfig) {
		this.systemConfig = systemConfig;
	}
	
	/**
	 * Loads the reminder log for one summary and exposes the page as ffshowSuperviseInfo;
	 * summaryId must be a parseable long.
	 */
	public ModelAndView showSuperviseLog(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mav= new ModelAndView("apps/detaillog/superviseLog");
		String summaryId=request.getParameter("summaryId");
		FlipInfo fi=new FlipInfo();

		Map params= new HashMap();
		params.put("summaryId", Long.parseLong(summaryId));
		fi= detaillogManager.getRemindersLog(fi, params);
		// The manager result is null-checked before params are attached; a null page is still
		// placed on the request.
		if (fi != null) {
			fi.setParams(params);
		}
		request.setAttribute("ffshowSuperviseInfo", fi);
		
		return mav;		
	}
	
	/**
	 * Shows the process operation log and sorts its grouped counts into three buckets: workflow
	 * edits, content edits and back/stop actions.
	 */
	public ModelAndView showProcessLog(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mav= new ModelAndView("apps/detaillog/processLog");
		String processId=request.getParameter("processId");
		FlipInfo fi=new FlipInfo();

		int allCount = 0;
		//修改流程
		int editWF = 0;
		//编辑正文
		int editContent = 0;	
		//回退、终止
		int sborStop = 0;
		// A blank processId skips every query, so all counters stay 0 and the view receives the
		// empty FlipInfo created above.
		if(Strings.isNotBlank(processId)){
			Map<String,Long> params = new HashMap<String,Long>();
			params.put("processId", Long.parseLong(processId));
			//流程信息操作日志
			fi= detaillogManager.getProcessLog(fi, params);
			
			// Each row is an Object[] holding a Long count at 0, an Integer action id at 1 and,
			// when present, a String action parameter at 2.
			List processLogCounts = detaillogManager.getProcessLogCount(Long.valueOf(processId));
			for(int i=0; i<processLogCounts.size(); i++){
				Object[] obj = (Object[])processLogCounts.get(i);
				
				Integer actionId = (Integer)obj[1]; 
				// A missing or null third column becomes "", so the equals checks on actionParam
				// below never see null.
				String actionParam = obj.length > 2 && obj[2] != null ? (String)obj[2] : "";
										
				int count = ((Long)obj[0]).intValue();	
				// The branches form one else-if chain, so each row's count lands in at most one
				// bucket. Collaboration processing, attachment actions, info options, and edoc
				// processing whose parameter is modify-body, body, body-from-red or signed count
				// as content edits.
				if(actionId != null && (actionId.equals(ProcessLogAction.processColl.getKey())
								|| actionId.equals(ProcessLogAction.updateAttachment.getKey()) 
								|| actionId.equals(ProcessLogAction.addAttachment.getKey()) 
								|| actionId.equals(ProcessLogAction.updateAttachmentOnline.getKey()) 
								|| actionId.equals(ProcessLogAction.infoOption.getKey()) 
								|| actionId.equals(ProcessLogAction.deleteAttachment.getKey())
								|| (actionId.equals(ProcessLogAction.processEdoc.getKey()) 
									&& (actionParam.equals(Integer.toString(ProcessLogAction.ProcessEdocAction.modifyBody.getKey()))
										|| actionParam.equals(Integer.toString(ProcessLogAction.ProcessEdocAction.Body.getKey()))
										||actionParam.equals(Integer.toString(ProcessLogAction.ProcessEdocAction.bodyFromRed.getKey()))
										||actionParam.equals(Integer.toString(ProcessLogAction.ProcessEdocAction.signed.getKey()))
									)) 
							)){
						editContent += count;
					}else if(actionId != null && (actionId.equals(ProcessLogAction.stepStop.getKey()) 
							|| actionId.equals(ProcessLogAction.stepBack.getKey()) 
							|| actionId.equals(ProcessLogAction.colStepBackToSender.getKey()) 
							|| actionId.equals(ProcessLogAction.colStepBackToPoint.getKey()) 
							|| actionId.equals(ProcessLogAction.stepBackToSender.getKey()) 
							)){
						sborStop += count;
					}else if(actionId != null && (actionId.equals(ProcessLogAction.insertPeople.getKey()) 
											|| actionId.equals(ProcessLogAction.deletePeople.getKey()) 
											|| actionId.equals(ProcessLogAction.colAssign.getKey()) 
											|| actionId.equals(ProcessLogAction.inform.getKey()) 
											|| actionId.equals(ProcessLogAction.addNode.getKey()) 
											|| actionId.equals(ProcessLogAction.deleteNode.getKey()) 
											|| actionId.equals(ProcessLogAction.replaceNode.getKey()) 
											|| actionId.equals(ProcessLogAction.transfer.getKey()) 
											|| actionId.equals(ProcessLogAction.replaceNode_SysAuto.getKey()) 
											|| actionId.equals(ProcessLogAction.passRound.getKey()) 
											|| actionId.equals(ProcessLogAction.addMoreSign.getKey()) 
											|| actionId.equals(ProcessLogAction.changeNodePolicy.getKey()) 
											|| actionId.equals(ProcessLogAction.processMode.getKey()) 
											|| actionId.equals(ProcessLogAction.nodeproperties.getKey()) 
											|| actionId.equals(ProcessLogAction.changeNodePolicy.getKey()) 
											|| actionId.equals(ProcessLogAction.deadTerm.getKey()) 
											|| actionId.equals(ProcessLogAction.nodeLimitTime.getKey()) 
											|| actionId.equals(ProcessLogAction.insertCustomDealWith.getKey())
										)){
								editWF += count;
						}else if(actionId != null && (actionId.equals(ProcessLogAction.processEdoc.getKey())
										&& (Strings.isNotBlank(actionParam) && (actionParam.equals(Integer.toString(ProcessLogAction.ProcessEdocAction.modifyBody.getKey()))
										|| actionParam.equals(Integer.toString(ProcessLogAction.ProcessEdocAction.Body.getKey()))
										||actionParam.equals(Integer.toString(ProcessLogAction.ProcessEdocAction.signed.getKey()))
									))))	{
								editContent += count;
						}
			}
			// allCount is the total reported by the paged log query, so it covers every logged
			// action, including ones that fall into none of the three buckets.
			allCount = fi.getTotal();
		}

		request.setAttribute("_processId", processId);
		
		
		LOGGER.info("last editContent:"+editContent+" sborStop:"+sborStop+ " editWF:"+editWF);
		// These attribute names are read by the processLog view, so renaming any key here requires
		// the same change in the page.
		request.setAttribute("allConut", allCount);		
		request.setAttribute("editWF", editWF);		
		request.setAttribute("editContent", editContent);		
		request.setAttribute("sborStop", sborStop);		
		request.setAttribute("ffshowProcessInfo", fi);
		
		return mav;		
	}
	
	 /**
	  * Exports the handling-detail table as CSV; FlipInfo is set to page 0, size 10000 with no
	  * total, so at most 10000 rows are written.
	  */
	 public ModelAndView exportExcel(HttpServletRequest request, HttpServletResponse response) throws BusinessException{
		String summaryId=request.getParameter("summaryId");
		String appName=request.getParameter("appName");
		String appTypeName=request.getParameter("appTypeName");
		String isHistoryFlag= request.getParameter("isHistoryFlag");
		FlipInfo fi = new FlipInfo();
		fi.setNeedTotal(false);
		fi.setPage(0);
		fi.setSize(10000);
		Map params = new HashMap();
		// For edoc, appTypeName may be either an EdocEnum.edocType name or an
		// ApplicationCategoryEnum name; send, receive and sign-report each map to their own
		// category key, and an unmatched name leaves "app" unset.
		if("4".equals(appName)){
			if(EdocEnum.edocType.sendEdoc.name().equals(appTypeName) || 
					ApplicationCategoryEnum.edocSend.name().equals(appTypeName)){
			    params.put("app", ApplicationCategoryEnum.edocSend.key());//发文
			}else if(EdocEnum.edocType.recEdoc.name().equals(appTypeName) || 
					ApplicationCategoryEnum.edocRec.name().equals(appTypeName)){
				params.put("app", ApplicationCategoryEnum.edocRec.key());//收文
			}else if(EdocEnum.edocType.signReport.name().equals(appTypeName) || 
					ApplicationCategoryEnum.edocSign.name().equals(appTypeName)){
				params.put("app", ApplicationCategoryEnum.edocSign.key());//签报
			}
		}
		
		params.put("objectId", Long.parseLong(summaryId));
		params.put("isHistoryFlag", isHistoryFlag);
		fi= detaillogManager.getFlowNodeDetail(fi, params);
		
        String detail = ResourceUtil.getString("common.wokflow.deal.detail.alt");
		String handler = ResourceUtil.getString("common.workflow.handler");
		String policy = ResourceUtil.getString("common.workflow.policy");
		String state = ResourceUtil.getString("common.deal.state");
		String create = ResourceUtil.getString("common.workflow.create.date");
		String fview = ResourceUtil.getString("common.workflow.first.view.date");
		String finish = ResourceUtil.getString("common.workflow.finish.date");
		String dealTime = ResourceUtil.getString("common.workflow.dealTime.date");
		String deadline = ResourceUtil.getString("common.workflow.deadline.date");
		String timeout = ResourceUtil.getString("collaboration.timeouts.label");

        // Column order here must match the order of addDataCell calls in the loop, nine cells per
        // row.
        String[] columnName = {handler,policy,state,create,fview,finish,dealTime,deadline,timeout};
        DataRecord dataRecord = new DataRecord();
        dataRecord.setSheetName(detail);
        dataRecord.setColumnName(columnName);
        List<FlowNodeDetailAffairVO> ctpAffairList= fi.getData();
		for(int i = 0; i < ctpAffairList.size(); i ++){
			FlowNodeDetailAffairVO data = ctpAffairList.get(i);
			DataRow dataRow = new DataRow();
			dataRow.addDataCell(data.getHandler(), 1);
			dataRow.addDataCell(data.getPolicyName(), 1);
			dataRow.addDataCell(data.getStateLabel(), 1);
			// Creation date is formatted without a null check, unlike the optional dates below,
			// which print "-" when absent.
			dataRow.addDataCell(Datetimes.format(data.getCreateDate(),"yyyy-MM-dd HH:mm:ss"), 5);
			dataRow.addDataCell(data.getFirstViewDate() == null ? "-" :Datetimes.format(data.getFirstViewDate(),"yyyy-MM-dd HH:mm:ss"), 1);
			dataRow.addDataCell(data.getFinishDate() == null ? "-" :Datetimes.format(data.getFinishDate(),"yyyy-MM-dd HH:mm:ss"), 1);
			dataRow.addDataCell(data.getDealTime() == null ? "-" :data.getDealTime(), 1);
			dataRow.addDataCell(data.getDeadline() == null ? "-" :data.getDeadline(), 1);
			dataRow.addDataCell(data.getDeadlineTime() == null ? "-" :data.getDeadlineTime(), 1);
			dataRecord.addDataRow(new DataRow[]{dataRow});
		}
		// The CSV is written straight to the response, so returning null tells Spring MVC that no
		// view needs rendering.
		fileToExcelManager.saveAsCSV(response, detail, dataRecord);
		return null;
    }
	 
	/**
	 * Exports the reminder log; FlipInfo(1, Integer.MAX_VALUE) asks for everything on a single
	 * page.
	 */
	public ModelAndView exportRemindersLog(HttpServletRequest request, HttpServletResponse response) throws BusinessException{
		Long summaryId = Long.parseLong(request.getParameter("summaryId"));
		FlipInfo fi = new FlipInfo(1, Integer.MAX_VALUE);
		Map params = new HashMap();
		params.put("summaryId", summaryId);
		fi.setNeedTotal(true);
		// The return value is ignored and rows are then read from fi itself, so this export
		// depends on getRemindersLog filling the FlipInfo it receives.
		detaillogManager.getRemindersLog(fi, params);
		List<SuperviseLogWebModel> logList = fi.getData();
		
		String title = ResourceUtil.getString("common.life.log.label");
        String num = ResourceUtil.getString("processLog.list.number.label"); 
        String hastener = ResourceUtil.getString("supervise.col.hastener");//催办人
        String hastenTime = ResourceUtil.getString("supervise.col.hastenTime");//催办时间
		String receiver = ResourceUtil.getString("supervise.col.receiver");
		String content = ResourceUtil.getString("collaboration.supervise.life.content");//督办内容
		
        String[] columnName = {num, hastener, hastenTime, receiver, content};
        DataRecord dataRecord = new DataRecord();
        dataRecord.setSheetName(title);
        dataRecord.setColumnName(columnName);
        
        // A null data list yields a CSV holding only the header row.
        if(logList != null){
        	for(int i=0; i<logList.size(); i ++){
    			SuperviseLogWebModel data = logList.get(i);
    			DataRow dataRow = new DataRow();
    			dataRow.addDataCell(data.getNumber(), 1);
    			dataRow.addDataCell(data.getSenderName(), 1);
    			dataRow.addDataCell(Datetimes.format(data.getSendTime(),"yyyy-MM-dd HH:mm:ss"), 1);
    			dataRow.addDataCell(data.getReceiverName(), 1);
    			dataRow.addDataCell(data.getContent() == null ? "-" :data.getContent(), 1);
    			dataRecord.addDataRow(new DataRow[]{dataRow});
    		}
        }
		
		fileToExcelManager.saveAsCSV(response, title, dataRecord);
		return null;
	}
	 
	//导出流程
	public ModelAndView exportProcessExcel(HttpServletRequest request, HttpServletResponse response) throws BusinessException{
		// Exports the full process log; processId must parse as a long or a NumberFormatException
		// ends the request.
		String processId = request.getParameter("processId");
		//流程日志
		List<ProcessLogVO> processLogList = new ArrayList<ProcessLogVO>();
		// This getProcessLog overload takes only the id and returns a plain list, with no paging,
		// that replaces the empty list created above.
		processLogList = detaillogManager.getProcessLog(Long.valueOf(Long.parseLong(processId)));
		String processLog = ResourceUtil.getString("processLog.list.title.label");
        String number = ResourceUtil.getString("processLog.list.number.label");
		String actionuser = ResourceUtil.getString("processLog.list.actionuser.label");
		String date = ResourceUtil.getString("processLog.list.date.label");
		String content = ResourceUtil.getString("processLog.list.content.label");
		String description = ResourceUtil.getString("processLog.list.description.label");
        String[] columnName = {number,actionuser,date,content,description};
        DataRecord dataRecord = new DataRecord();
        dataRecord.setSheetName(processLog);
        dataRecord.setColumnName(columnName);
        for(int i = 0; i < processLogList.size(); i ++){
			ProcessLogVO data = processLogList.get(i);
			DataRow dataRow = new DataRow();
			dataRow.addDataCell(data.getNumber(), 7);
			dataRow.addDataCell(data.getHandler(), 1);
			// Finish dates are written to the minute here, while the other exports use seconds; a
			// missing date prints "-".
			dataRow.addDataCell(data.getFinishDate() != null ? Datetimes.format(data.getFinishDate(),"yyyy-MM-dd HH:mm").toString() : "-" , 5);
			dataRow.addDataCell(data.getContent(), 1);
			dataRow.addDataCell(data.getDesc(), 1);
			dataRecord.addDataRow(new DataRow[]{dataRow});
		}
		fileToExcelManager.saveAsCSV(response, processLog, dataRecord);
		return null;
	}
}
