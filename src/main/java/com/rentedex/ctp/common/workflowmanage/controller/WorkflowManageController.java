/*
 * Serves the workflow-management pages and builds an Excel export of workflow records. index and
 * showRepealCommentDialog only fill view models. workflowDataToExcel reads JSON parameters,
 * chooses a data source by managerType and condition, turns each record into a row whose values
 * follow the order of the column headers, and passes rows and headers to
 * workflowManageManager.exportToExcel. The injected managers must be set through their setters
 * before any handler method runs.
 */
package com.rentedex.ctp.common.workflowmanage.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.excel.FileToExcelManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.supervise.bo.SuperviseWebModel;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.workflowmanage.handler.WorkflowManageHandler;
import com.rentedex.ctp.common.workflowmanage.manager.WorkflowManageManager;
import com.rentedex.ctp.common.workflowmanage.vo.WorkflowData;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class WorkflowManageController extends BaseController {

	/**
	 * Excel组装
	 */
	private FileToExcelManager fileToExcelManager;
	
	/**
	 * 流程管理
	 */
	private WorkflowManageManager workflowManageManager;
	
	/**
	 * 模板Manager
	 */
	private TemplateManager templateManager;
	
	/**
	 * 事项
	 */
	private AffairManager affairManager;
	
	/**
	 * 督办
	 */
	private SuperviseManager superviseManager;
	
   	public TemplateManager getTemplateManager() {
   		return templateManager;
   	}

   	public void setTemplateManager(TemplateManager templateManager) {
   		this.templateManager = templateManager;
   	}

   	public AffairManager getAffairManager() {
   		return affairManager;
   	}

   	public void setAffairManager(AffairManager affairManager) {
   		this.affairManager = affairManager;
   	}

	public WorkflowManageManager getWorkflowManageManager() {
		return workflowManageManager;
	}

	public void setWorkflowManageManager(WorkflowManageManager workflowManageManager) {
		this.workflowManageManager = workflowManageManager;
	}

	public FileToExcelManager getFileToExcelManager() {
		return fileToExcelManager;
	}

	public void setFileToExcelManager(FileToExcelManager fileToExcelManager) {
		this.fileToExcelManager = fileToExcelManager;
	}
	
	public SuperviseManager getSuperviseManager() {
		return superviseManager;
	}

	public void setSuperviseManager(SuperviseManager superviseManager) {
		this.superviseManager = superviseManager;
	}

	
	/**
	 * 入口
	 */
	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.AccountAdministrator, OrgConstants.Role_NAME.GroupAdmin })
	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The default date range is the current week, from its first day to its last, both
		// formatted as dates.
		ModelAndView mav = new ModelAndView("common/workflowmanage/workflowManage");
		mav.addObject("beginDate", Datetimes.formatDate(Datetimes.getFirstDayInWeek(new Date())));
		mav.addObject("endDate", Datetimes.formatDate(Datetimes.getLastDayInWeek(new Date())));
		return mav;
	}
	
	/**
	 * 流程监控--撤销处理意见框
	 */
	public ModelAndView showRepealCommentDialog(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ModelAndView mav = new ModelAndView("common/workflowmanage/repealCommentDialog");
    	
    	String _affairId = request.getParameter("affairId");
    	
    	// The template's canTrackWorkflow value is added only when the affair exists and has a
    	// template. A non-numeric affairId makes Long.valueOf throw.
    	if(Strings.isNotBlank(_affairId)){
    		CtpAffair ctpAffair = affairManager.get(Long.valueOf(_affairId));
    		if(null != ctpAffair && ctpAffair.getTempleteId() != null){
    			CtpTemplate ctpTemplate = templateManager.getCtpTemplate(ctpAffair.getTempleteId());
    			if(null != ctpTemplate){
    				mav.addObject("template", ctpTemplate.getCanTrackWorkflow());
    			}
    		}
    	}
    	
    	boolean admin = AppContext.getCurrentUser().isAdmin();
    	String infoFlag = request.getParameter("openFromFlag");
    	
    	// Opening the dialog with openFromFlag equal to "infoFlag" marks the viewer as
    	// administrator, whatever the user's own role.
    	if(Strings.isNotBlank(infoFlag) && "infoFlag".equals(infoFlag)) {
    		admin = true;
    	}
    	
    	mav.addObject("isAdministrator", admin);
    	// The raw affairId string is passed back, even when it is blank.
    	mav.addObject("affairId", _affairId);
    	
		return mav;
	}
	
	/**
	 * 流程信息用excel输出
	 */
	public ModelAndView workflowDataToExcel(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		User user = AppContext.getCurrentUser();
		
		Map param = ParamUtil.getJsonParams();
		
		String page = ParamUtil.getString(param, "page");
		String size = ParamUtil.getString(param, "size");
		String fileName = ParamUtil.getString(param, "fileName", "");
		String condition = ParamUtil.getString(param, "condition");
		
		FlipInfo fi = new FlipInfo();
		
		// Paging is set only when an export file name is given. In that case page and size must be
		// numeric, or parseInt throws.
		if (Strings.isNotBlank(fileName)) {
			fi.setPage(Integer.parseInt(page));
			fi.setSize(Integer.parseInt(size));
		}
		
		List<WorkflowData> workflowDataList = new ArrayList<WorkflowData>();
		// Excel列标题
		String[] columnName = null;
		// Excel数据行
		List<Object[]> rows = new ArrayList<Object[]>();
		// Sheet标题
		String title = ResourceUtil.getString("workflow.information.list");
		// 业务类型
		String managerType = String.valueOf(param.get("managerType"));
		
		// The supervise manager fills fi itself. Each row's six values line up with the six
		// headers below.
		if ("mySupervise".equals(managerType)) {
			// 查找流程信息
			superviseManager.getAllSuperviseList4Col(fi, param);
			
			// 协同：主题、发起人、发起时间、节点信息、流程期限、督办期限
			columnName = new String[] {ResourceUtil.getString("common.subject.label"), ResourceUtil.getString("common.sender.label"), 
					ResourceUtil.getString("common.send.time.label"), ResourceUtil.getString("collaboration.list.currentNodesInfo.label"), 
					ResourceUtil.getString("collaboration.process.cycle.label"), ResourceUtil.getString("supervise.col.deadline")};
			
			// 流程信息
			List<SuperviseWebModel> modelList = fi.getData();
			
			if (Strings.isNotEmpty(modelList)) {
				Object[] obj = null;
				for (SuperviseWebModel model : modelList) {
					obj = new Object[] {model.getTitle(), model.getSenderName(), model.getSendDate(), model.getCurrentNodesInfo(), model.getDeadlineName(), model.getAwakeDate()};
					rows.add(obj);
				}
			}
		} else if ("deptAdmin".equals(managerType)) {
			// 查找逾期流程信息
			workflowManageManager.getSuperviseListForOverDue(fi, param);
			
			columnName = new String[] {ResourceUtil.getString("supervise.affair.belong.member"), ResourceUtil.getString("common.subject.label"), 
					ResourceUtil.getString("common.sender.label"), ResourceUtil.getString("common.send.time.label"), 
					ResourceUtil.getString("collaboration.list.currentNodesInfo.label"), ResourceUtil.getString("wfanalysis.node.dead.name"), 
					ResourceUtil.getString("collaboration.process.cycle.label")};
			
			List<WorkflowData> modelList = fi.getData();
			
			if (Strings.isNotEmpty(modelList)) {
				Object[] obj = null;
				for (WorkflowData model : modelList) {
					obj = new Object[] {model.getMemberName(), model.getSubject(), model.getInitiator(), Datetimes.formatDatetimeWithoutSecond(model.getSendTime()), 
							model.getCurrentNodesInfo(), model.getProcessDeadlineDatetimeName(), model.getDeadlineDatetimeName()};
					rows.add(obj);
				}
			}
		} else {
			// A blank condition runs no query, so the export holds headers and no rows.
			if (Strings.isNotBlank(condition)) {
				int conditionInt = Integer.parseInt(condition);
				
				if ("formAdmin".equals(managerType)) {
					
					// The form IDs are added to param only when the user manages at least one form
					// template. Otherwise the handler gets no formIdList.
					List<Long> formIdList = new ArrayList<Long>();
					// 具有表单管理权限的表单Id列表
					List<CtpTemplate> formTemList = templateManager.getSystemFormTemplates(user.getId());
					
					if (Strings.isNotEmpty(formTemList)) {
						for (CtpTemplate tem : formTemList) {
							formIdList.add(tem.getId());
						}
						
						param.put("formIdList", formIdList);
					}
				}
				
				// 获取流程信息
				if (conditionInt == ApplicationCategoryEnum.collaboration.key() || conditionInt == ApplicationCategoryEnum.form.key()) {
					
					WorkflowManageHandler handler = workflowManageManager.getWorkflowManageHandler(ModuleType.collaboration);
					
					// With a file name the handler writes one page into fi; without it the full
					// unpaged list is returned.
					if (Strings.isNotBlank(fileName)) {
						handler.selectPageWorkflowDataByCondition(param, fi);
					} else {
						workflowDataList = handler.selectWorkflowDataByCondition(param);
					}

				} else if (conditionInt == ApplicationCategoryEnum.edocRec.key() || conditionInt == ApplicationCategoryEnum.edocSend.key()
						|| conditionInt == ApplicationCategoryEnum.edocSign.key() || conditionInt == ApplicationCategoryEnum.govdocSend.key()
						|| conditionInt == ApplicationCategoryEnum.govdocRec.key() || conditionInt == ApplicationCategoryEnum.govdocSign.key()
						|| conditionInt == ApplicationCategoryEnum.govdocExchange.key()){
					
					WorkflowManageHandler handler = workflowManageManager.getWorkflowManageHandler(ModuleType.edoc);
					
					if (Strings.isNotBlank(fileName)) {
						handler.selectPageWorkflowDataByCondition(param, fi);
					} else {
						workflowDataList = handler.selectWorkflowDataByCondition(param);
					}
				}
			}	
			
			// 业务类型、主题、发起人、发起时间、节点信息、流程期限、结束标志
			columnName = new String[] {ResourceUtil.getString("common.app.type"), ResourceUtil.getString("common.subject.label"), 
					ResourceUtil.getString("common.sender.label"), ResourceUtil.getString("common.send.time.label"), 
					ResourceUtil.getString("collaboration.list.currentNodesInfo.label"), ResourceUtil.getString("collaboration.process.cycle.label"), 
					ResourceUtil.getString("common.endflag")};
			
			String yes = ResourceUtil.getString("common.true"), no = ResourceUtil.getString("common.false");
			Object[] obj = null;
			
			// When the paged query found records, its page replaces the list, so both paths feed
			// the same row loop.
			if (fi.getDataCount().intValue() > 0) {
				workflowDataList = fi.getData();
			}
			
			for (WorkflowData workflowData : workflowDataList) {
				obj = new Object[] {workflowData.getAppType(), workflowData.getSubject(), workflowData.getInitiator(), 
						Datetimes.formatDatetimeWithoutSecond(workflowData.getSendTime()), workflowData.getCurrentNodesInfo(), 
						workflowData.getDeadlineDatetimeName(), workflowData.getEndFlag() == 1 ? no : yes};
				
				rows.add(obj);
			}
			
			// Only this branch supplies the default name "workflowData"; the other two branches
			// keep the name they were given, even if it is empty.
			if (Strings.isBlank(fileName)) {
				fileName = "workflowData";
			}
		}
		
		// The workbook is written straight to the response with one sheet named "sheet1", so null
		// is returned and no view is rendered.
		workflowManageManager.exportToExcel(response, fileToExcelManager, fileName, rows, columnName, title, "sheet1");
		return null;
	}
}
