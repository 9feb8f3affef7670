/*
 * Backs the workflow template node-replacement pages. index prepares the main page, enabledPeople
 * only names a view, and toExcelDownload exports a result table posted by the page. index builds
 * four localized column headings as JSON, flags the departments of the current user's account, and
 * sets whether editing and replacing are allowed. toExcelDownload turns the posted JSON into a
 * single-sheet workbook written straight to the response through FileToExcelManager. The
 * collaborators arrive through setters and must be set before the handlers run.
 */
package com.rentedex.ctp.workflow.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.excel.DataRecord;
import com.rentedex.ctp.common.excel.DataRow;
import com.rentedex.ctp.common.excel.FileToExcelManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.designer.WorkFlowBaseController;
import com.rentedex.ctp.workflow.manager.WorkFlowReplaceNodeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class WorkFlowReplaceNodeController extends WorkFlowBaseController{
    private OrgManagerDirect orgManagerDirect;
	private WorkFlowReplaceNodeManager workFlowReplaceNodeManager;
    private FileToExcelManager fileToExcelManager;

	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception{
		ModelAndView mv = new ModelAndView("ctp/workflow/wfTemplateRepalce");
        // appName defaults to the collaboration category name; only the form category changes the
        // headings and the permissions below.
        String appName = ReqUtil.getString(request, "appName", ApplicationCategoryEnum.collaboration.name());
        mv.addObject("appName", appName);
        List<String> head = new ArrayList<String>(4);
        // Headings 35, 37 and 38 are shared; the second column uses key 36 for form templates and
        // key 42 for all others.
        if(ApplicationCategoryEnum.form.name().equals(appName)){
            head.add(ResourceUtil.getString("workflow.replaceNode.35"));
            head.add(ResourceUtil.getString("workflow.replaceNode.36"));
            head.add(ResourceUtil.getString("workflow.replaceNode.37"));
            head.add(ResourceUtil.getString("workflow.replaceNode.38"));
        }else{
            head.add(ResourceUtil.getString("workflow.replaceNode.35"));
            head.add(ResourceUtil.getString("workflow.replaceNode.42"));
            head.add(ResourceUtil.getString("workflow.replaceNode.37"));
            head.add(ResourceUtil.getString("workflow.replaceNode.38"));
        }
        mv.addObject("head", JSONUtil.toJSONString(head));
        User u = AppContext.getCurrentUser();
        boolean canEdit = true;
        boolean canReplace = true;
        User cu = AppContext.getCurrentUser();
        // Departments are fetched twice, differing only in the second flag. The ids from both
        // results are merged into one map with every value TRUE, so the map works as a set of id
        // strings, and an id found in both lists is stored once.
        List<V3xOrgDepartment> outAccountUnables = orgManagerDirect.getAllDepartments(cu.getAccountId(), false, false, null, null, null);
        List<V3xOrgDepartment> outAccountEnables = orgManagerDirect.getAllDepartments(cu.getAccountId(), true, false, null, null, null);
        Map<String, Boolean> outFlagMap = new HashMap<String, Boolean>();
        
        if(outAccountUnables != null && outAccountUnables.size() > 0) {
        	for(V3xOrgDepartment d : outAccountUnables) {
        		outFlagMap.put(d.getId().toString(), Boolean.TRUE);
        	}
        }
        if(outAccountEnables != null && outAccountEnables.size() > 0) {
        	for(V3xOrgDepartment d : outAccountEnables) {
        		outFlagMap.put(d.getId().toString(), Boolean.TRUE);
        	}
        }
        // For the form category an administrator has both permissions turned off; every other case
        // leaves both true.
        if(ApplicationCategoryEnum.form.name().equals(appName)){
            if(u.isAdmin()){
                canEdit = false;
                canReplace = false;
            }
        }
        mv.addObject("currentUser", u);
        mv.addObject("canReplace", canReplace);
        mv.addObject("canEdit", canEdit);
        mv.addObject("outFlagMap", JSONUtil.toJSONString(outFlagMap));
		return mv;
	}
	
	public ModelAndView enabledPeople(HttpServletRequest request, HttpServletResponse response) throws Exception{
	    return new ModelAndView("ctp/workflow/wfEnabledPeople");
	}
	
    public ModelAndView toExcelDownload(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
    	// Expects data to be a JSON object with a head list of at least four headings and a body
    	// list of row objects; fewer headings end in IndexOutOfBoundsException.
    	String json = ReqUtil.getString(request, "data", "");
    	String searchText = ReqUtil.getString(request, "searchText", "");
    	// Returning null means no view is rendered. This happens for blank data, for a missing or
    	// empty body, and after the workbook has been written.
    	if("".equals(json.trim()))
    		return null;
    	Map<String, Object> map = (Map<String, Object>)JSONUtil.parseJSONString(json, Map.class);
    	List<String> head = (List<String>)map.get("head");
    	List<Map<String, Object>> data = (List<Map<String, Object>>)map.get("body");
    	if(data != null && data.size() > 0) {
	        DataRecord dataRecords = new DataRecord();
	        dataRecords.setTitle("模板查找列表");
	        // The subtitle holds two lines separated by CRLF: the search text, then the current
	        // date in the default format of DateUtil.
	        String subTitle = new StringBuilder("查找节点：").append(searchText).append("\r\n")
	        					.append("查询日期：").append(DateUtil.currentDateDefaultString()).toString();
	        dataRecords.setSubTitle(subTitle);
	        dataRecords.setSheetName("模板列表");
	        dataRecords.setColumnName(new String[] {
	                head.get(0),
	                head.get(1),
	                head.get(2),
	                head.get(3),
	        });
	        DataRow[] datarow = new DataRow[data.size()];
	        int len = data.size();
	        // Each body entry becomes one row whose cells 1 to 4 take name, formname,
	        // muduleMemberName and muduleTypeName, in heading order. A missing key becomes an
	        // empty cell, and any other value is written through toString.
	        for(int i=0; i< len; i++) {
	        	Map<String, Object> ele = data.get(i);
	        	DataRow row = new DataRow();
	        	Object name = ele.get("name");
	        	if(name == null) name="";
	        	row.addDataCell(name.toString(), 1);
	        	Object formname = ele.get("formname");
	        	if(formname == null) formname="";
	        	row.addDataCell(formname.toString(),  2);
	        	Object muduleMemberName = ele.get("muduleMemberName");
	        	if(muduleMemberName == null) muduleMemberName="";
	        	row.addDataCell(muduleMemberName.toString(),  3);
	        	Object muduleTypeName = ele.get("muduleTypeName");
	        	if(muduleTypeName == null) muduleTypeName="";
	        	row.addDataCell(muduleTypeName.toString(),  4);
	            datarow[i] = row;
	        }
	        // One width per column, matching the four headings.
	        dataRecords.setColumnWith(new short[]{20,20,20,20});
	        dataRecords.setRow(datarow);
	        // Writes the single-sheet workbook, under a fixed file name, into the response.
	        this.fileToExcelManager.save(response, "模板查找列表.xlsx", new DataRecord[]{ dataRecords });
	        return null;
    	}
    	return null;
	}

    public WorkFlowReplaceNodeManager getWorkFlowReplaceNodeManager() {
        return workFlowReplaceNodeManager;
    }

    public void setWorkFlowReplaceNodeManager(WorkFlowReplaceNodeManager workFlowReplaceNodeManager) {
        this.workFlowReplaceNodeManager = workFlowReplaceNodeManager;
    }

    public FileToExcelManager getFileToExcelManager() {
        return fileToExcelManager;
    }

    public void setFileToExcelManager(FileToExcelManager fileToExcelManager) {
        this.fileToExcelManager = fileToExcelManager;
    }

	public OrgManagerDirect getOrgManagerDirect() {
		return orgManagerDirect;
	}

	public void setOrgManagerDirect(OrgManagerDirect orgManagerDirect) {
		this.orgManagerDirect = orgManagerDirect;
	}
}
