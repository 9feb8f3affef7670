/*
 * Admin-only web actions for workflow data repair. One asks the workflow API to repair a node's
 * delete state and shows the returned process XML. The other rewrites compareField conditions on
 * select or radio form fields in one process, replacing the stored numeric value with the matching
 * enum item id. The progress counters and message are static and shared by all requests, and
 * isRuning stops a second upgrade from starting while one runs.
 */
package com.rentedex.ctp.workflow.repair;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMTransition;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;

/**
 * 流程数据修复工具类。
 */
public class WorkflowUpgradeController extends BaseController {
	
	private final static Logger LOGGER = Logger.getLogger(WorkflowUpgradeController.class);
	
	/**
	 * These statics hold the last run's results between requests, so refreshing the page reads
	 * buttonMsg after a run.
	 */
	private static boolean isRuning = false;
	private static int count = 0;
	private static int repairCount = 0;
	private static int errorCount = 0;
	private static String startTime;
	private static String endTime;
	private static long startTimeLong;
	private static long costTime;
	private static String buttonMsg = "未开始";
	
	private EnumManager enumManagerNew;
	public void setEnumManagerNew(EnumManager enumManagerNew) {
		this.enumManagerNew = enumManagerNew;
	}
	
	private WorkflowApiManager wapi;
	
	/**
	 * Non-admin users get null and no view. A missing processId, caseId or nodeId becomes an empty
	 * string; category and type are passed through as given, even when null.
	 */
	public ModelAndView repairNodeDeleteState(HttpServletRequest request, HttpServletResponse response) throws Exception {
		User user = AppContext.getCurrentUser();
		if(!user.isSystemAdmin()){
			return null;
		}
		ModelAndView mav = new ModelAndView("ctp/workflow/upgrade/repairNodeState");
		String processId = request.getParameter("processId");
		String caseId = request.getParameter("caseId");
		String nodeId = request.getParameter("nodeId");
		String category = request.getParameter("category");
		String type = request.getParameter("type");

		if(processId == null){
			processId = "";
		}
		if(caseId == null){
			caseId = "";
		}
		if(nodeId == null){
			nodeId = "";
		}
		
		String processXml = wapi.repairNodeDeleteState(processId,nodeId,type);
		mav.addObject("processXml",processXml);
		mav.addObject("processId",processId);
		mav.addObject("caseId",caseId);
		mav.addObject("nodeId",nodeId);
		mav.addObject("category",category);
		
		return mav;
	}

    /**
     * Without action=doUpgrade the request only reports isRuning and buttonMsg. With it and a
     * processId, the process is loaded, upgraded, and saved only if a condition changed; counts
     * and timing go into buttonMsg.
     */
    public ModelAndView upgradeEnumBranch(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
		User user = AppContext.getCurrentUser();
		if(!user.isSystemAdmin()){
			return null;
		}
        ModelAndView mav = new ModelAndView("ctp/workflow/upgrade/upgradeEnumBranch");
        String action = request.getParameter("action");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if( "doUpgrade".equals(action) ){
        	String processId = request.getParameter("processId");
        	LOGGER.info("开始枚举分支修复");
        	if(Strings.isNotBlank(processId)){
        		// When a run is already in progress nothing is reset, and the existing message is
        		// returned.
        		if(!isRuning){
        			buttonMsg = "开始修复。。。，请单击【刷新】按钮查看修复情况。";
        			isRuning = true;
        			count = 0;
        			repairCount = 0;
        			errorCount = 0;
        			Date startDate = new Date();
        			startTime = sdf.format(startDate);
        			startTimeLong = startDate.getTime();
        			try {
        				BPMProcess process = wapi.getBPMProcess(processId);
        				boolean isNeedUpgrade = doUpgrade(process);
        				count++;
        				if(isNeedUpgrade){
        					wapi.updateProcess(processId,process);
        					repairCount++;
        				}
        				Date currentDate = new Date();
        				endTime = sdf.format(currentDate);
        				costTime = currentDate.getTime() - startTimeLong;
        				buttonMsg = "修复完成,共查出["+count+"]条/修复["+repairCount+"]条/失败["+errorCount+"]条,开始时间:"+startTime+",结束时间:"+endTime+",共耗时:"+costTime+"ms";
        			} finally {
        				// Runs even when loading or saving throws, so a failed run does not block
        				// later ones; the exception still leaves the request.
        				isRuning = false;
        			}
        		}
        	}else{
	        	// With no processId no process is examined: the counters are reset and a
	        	// completion message with zero counts is stored.
	        	if(!isRuning){
	        		buttonMsg = "开始修复。。。，请单击【刷新】按钮查看修复情况。";
	        		isRuning = true;
	        		count = 0;
	        		repairCount = 0;
	        		errorCount = 0;
	        		Date startDate = new Date();
	        		startTime = sdf.format(startDate);
	        		startTimeLong = startDate.getTime();
	        		Date currentDate = new Date();
	        		endTime = sdf.format(currentDate);
	        		costTime = currentDate.getTime() - startTimeLong;
	        		buttonMsg = "修复完成,共查出["+count+"]条/修复["+repairCount+"]条/失败["+errorCount+"]条,开始时间:"+startTime+",结束时间:"+endTime+",共耗时:"+costTime+"ms";
	        		isRuning = false;
	        	}
        	}
        	mav.addObject("processId",processId);
        	LOGGER.info("枚举分支修复完成");
        }
        mav.addObject("isRuning",isRuning);
        mav.addObject("buttonMsg",buttonMsg);
        return mav;
    }
    
    /**
     * Returns true only when at least one fragment was replaced. Transitions containing
     * compareField get their condition written back even when it is unchanged, but the caller
     * saves the process only on true.
     */
    private boolean doUpgrade(BPMProcess process){
    	boolean hasProblemEnumCondition = false;
		List<BPMTransition> links = process.getLinks();
		List<String> regExpList = new ArrayList<String>();
		// Each pattern captures the operator, a field name of "field" plus exactly four digits,
		// and a numeric value. For example, compareField('==', field0012, '3') yields "==",
		// "field0012" and "3", while field12 would not match.
		regExpList.add("compareField\\(\\s*+'(==)'\\s*+,\\s*+(field\\d{4})\\s*+,\\s*+'(\\d+)'\\s*+\\)");
		regExpList.add("compareField\\(\\s*+'(!=)'\\s*+,\\s*+(field\\d{4})\\s*+,\\s*+'(\\d+)'\\s*+\\)");
		if(links!=null){
			// The form app id comes from the start node's policy; when it is not a long, no
			// transition is touched and false is returned.
			String formAppId = process.getStart().getRentedexPolicy().getFormApp();
			if(WorkflowApiUtil.isLong(formAppId)){
				FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
				FormBean formbean = formApi4Cap3.getForm(Long.valueOf(Long.parseLong(formAppId)));
				if(formbean!=null){
					for(BPMTransition bpmTransition : links){
						String formCondition = bpmTransition.getFormCondition();
						LOGGER.info("formCondition:="+formCondition);
						if(Strings.isNotBlank(formCondition) && formCondition.contains("compareField")){
							if(WorkflowApiUtil.isLong(formAppId)){
								// The "==" pass runs first and its output feeds the "!=" pass, so
								// a condition with both operators has both kinds rewritten.
								for(String regExp : regExpList){
									Pattern p = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
									Matcher m = p.matcher(formCondition);
									StringBuffer sb = new StringBuffer();
									// When a match is not replaced, appendReplacement is skipped,
									// and the matched text is later copied unchanged by the next
									// appendReplacement or by appendTail.
									while (m.find()) {
										String groupForm = m.group().trim();
										String operation = m.group(1);//操作标识：'=='/'!='
										String formFieldName = m.group(2);//表单字段名称
										String enumValue = m.group(3);//V3枚举值
										LOGGER.info("groupForm:="+groupForm+";operation:="+operation+";formFieldName:="+formFieldName+";enumValue:="+enumValue);
										FormFieldBean fieldBean = formbean.getFieldBeanByName(formFieldName);
										if(fieldBean!=null){
											//select,radio会和enum关联
											try {
												// The field returned by findRealFieldBean supplies
												// the input type, enum id and level; only select and
												// radio inputs are converted.
												FormFieldBean realField = fieldBean.findRealFieldBean();
												String inputType = realField.getInputType();
												long enumId = realField.getEnumId();
												int enumLevel = realField.getEnumLevel();
												LOGGER.info("inputType:="+inputType+";enumId:="+enumId+";enumLevel:="+enumLevel);
												if(Strings.isNotBlank(inputType) && ( 
														inputType.equals(FormFieldComBean.FormFieldComEnum.SELECT.getKey()) ||
														inputType.equals(FormFieldComBean.FormFieldComEnum.RADIO.getKey())
													) ){
													try {
														// Looks up the item by enum id, level and captured
														// value. With item id 5001, the fragment becomes
														// compareField('==',field0012,'5001') with spaces
														// removed. If no item is found or the lookup throws,
														// the text stays as it was.
														CtpEnumItem ctpEnumItem = enumManagerNew.getCtpEnumItem(enumId, enumLevel, enumValue);
														if(ctpEnumItem!=null){
															Long enumItemId = ctpEnumItem.getId();
															String v5Branch = "compareField('"+operation+"',"+formFieldName+",'"+enumItemId+"')";
															m.appendReplacement(sb, v5Branch);
															hasProblemEnumCondition = true;
														}
													} catch (BusinessException e) {
														LOGGER.warn("",e);
													}
												}
											} catch (BusinessException e1) {
												LOGGER.error("",e1);
											}
										}else{
											LOGGER.warn("字段["+formFieldName+"]在表单["+formbean.getFormName()+"]不存在了");
										}
									}
									m.appendTail(sb);
									formCondition = sb.toString();
									LOGGER.info("formCondition:="+formCondition);
								}

							}
							bpmTransition.setFormCondition(formCondition);
						}
					}
				}else{
					LOGGER.warn(formAppId+"对应的表单不存在了");
				}
			}
		}
		return hasProblemEnumCondition;
    
    }

	public WorkflowApiManager getWapi() {
		return wapi;
	}

	public void setWapi(WorkflowApiManager wapi) {
		this.wapi = wapi;
	}

}
