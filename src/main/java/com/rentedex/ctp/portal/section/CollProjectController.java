/*
 * Serves the project portal's collaboration views: a portlet section, a paged "more" list of a
 * project's collaboration affairs, and a page of templates usable in the project. Each handler
 * reads request parameters, queries the injected project, collaboration and template services, and
 * fills a ModelAndView. The two page handlers share addProjectProcess for the progress figure and
 * isManagerFlag for the manager check. moreProjectCol also turns each affair into a
 * CollProjectMoreRow through convertToPA, and it writes paging totals into the static Pagination
 * holder. The four services arrive through setters, and a handler fails if any service it calls
 * was never set.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.apps.project.enums.ProjectPurviewEnums;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.affair.manager.CollProjectManager;
import com.rentedex.ctp.common.affair.util.AffairUtil;
import com.rentedex.ctp.common.affair.util.WFComponentUtil;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.dao.paginate.Pagination;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.util.CommonTools;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.servlet.ModelAndView;

public class CollProjectController extends BaseController {
    private ProjectApi           projectApi;
    private CollaborationApi     collaborationApi;
    private TemplateManager      templateManager;
    private CollProjectManager   collProjectManager;
	public void setCollaborationApi(CollaborationApi collaborationApi) {
        this.collaborationApi = collaborationApi;
    }
    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }
    public void setProjectApi(ProjectApi projectApi) {
        this.projectApi = projectApi;
    }
    public void setCollProjectManager(CollProjectManager collProjectManager) {
        this.collProjectManager = collProjectManager;
    }
    /**
     * 项目：显示栏目的项目协同
     */
    public ModelAndView initProjectCollaboration(HttpServletRequest request, HttpServletResponse response) throws Exception{
        // Collects the section's display settings from the request, adds the current user id under
        // both memberId and userId, and leaves building the view to CollProjectManager. Parameters
        // absent from the request go into the map as null.
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("columnsCount", request.getParameter("columnsCount"));
        params.put("columnsStyle", request.getParameter("columnsStyle"));
        params.put("columnProperty", request.getParameter("columnProperty"));
        params.put("projectId", request.getParameter("projectId"));
        params.put("phaseId", request.getParameter("phaseId"));
        params.put("memberId", AppContext.currentUserId());
        params.put("sectionEntityId", request.getParameter("sectionEntityId"));
        params.put("width", request.getParameter("width"));
        params.put("userId", AppContext.currentUserId());
        return collProjectManager.getProjectCollaboration(params);
    }
    
    /**
     * 项目：协同更多页面
     */
    public ModelAndView moreProjectCol(HttpServletRequest request, HttpServletResponse response) throws Exception{
        ModelAndView mav = new ModelAndView("apps/collaboration/moreProjectCol");
        // projectId is required: Long.valueOf throws NumberFormatException when it is missing or
        // not numeric.
        Long projectId = Long.valueOf(request.getParameter("projectId"));
        ProjectBO project = projectApi.getProject(projectId);
        
        String phaseIds = request.getParameter("phaseId");
        Long phaseId = null;
        // A blank phaseId falls back to the project's current phase, which relies on getProject
        // having returned a project.
        if (StringUtils.isNotBlank(phaseIds)) {
            phaseId = Long.valueOf(phaseIds);
        } else {
            phaseId = project.getPhaseId();
        }
        boolean managerFlag = isManagerFlag(projectId); //是否是管理员
        String condition = request.getParameter("condition");
        Map<String,String> paramMap = new HashMap<String,String>();
        // At most one filter applies per request. title and author are used only when non-blank,
        // while newDate passes beginTime and endTime through as given, possibly null. Each chosen
        // value is also echoed to the model so the search form can show it again.
        if(Strings.isNotBlank(condition))
        {
            String title = request.getParameter("title");
            String author = request.getParameter("author");
            String beginTime = request.getParameter("beginTime");
            String endTime = request.getParameter("endTime");
            paramMap.put("condition", condition);
            mav.addObject("condition", condition);
            if("title".equals(condition) && title != null && !"".equals(title.trim())){
                paramMap.put("title", title);
                mav.addObject("title",title);
            }else if("author".equals(condition) && author !=null && !"".equals(author.trim())){
                paramMap.put("author", author);
                mav.addObject("author",author);
            }else if("newDate".equals(condition)){
                paramMap.put("beginTime", beginTime);
                paramMap.put("endTime", endTime);
                mav.addObject("beginTime", beginTime);
                mav.addObject("endTime", endTime);
            }
        }
        
        FlipInfo fi = new FlipInfo();
        int pageSize = Pagination.getMaxResults();
        fi.setPage(ReqUtil.getInt(request, "page"));
        // pageSize falls back to Pagination's current maximum when the request does not supply
        // one.
        fi.setSize(ReqUtil.getInt(request, "pageSize", pageSize));
        paramMap.put("projectId", projectId.toString());
        // A phase id equal to 1 is left out of the query map, so in that case findAffairs4Project
        // receives only the project filter.
        if(!"1".equals(phaseId.toString())){
            paramMap.put("phaseId", phaseId.toString());
        }
        // The service may return null; both the row loop and the paging block below guard against
        // that, leaving colList empty.
        fi = collaborationApi.findAffairs4Project(fi,paramMap);
        List<CollProjectMoreRow> colList = new ArrayList<CollProjectMoreRow>();
        if(fi != null && fi.getData() != null )
        {
            List<CtpAffair> list = fi.getData();
            for(CtpAffair affair : list)
            {
                // One summary lookup is made per affair; convertToPA uses the summary for flow
                // state and the forward permission.
                ColSummary colSummary = collaborationApi.getColSummary(affair.getObjectId());
                CollProjectMoreRow pa = convertToPA(affair,AffairUtil.isHasAttachments(affair),colSummary);
                colList.add(pa);
            }
        }
        
        addProjectProcess(mav, project);
        if(null != fi){
            // Writes this query's totals back into Pagination so the page's pager matches it. Page
            // 3 with size 20 starts at row 40, and page 0 or 1 clamps to row 0.
            Pagination.setRowCount(fi.getTotal());
            Pagination.setFirstResult(Math.max(0, (fi.getPage() - 1) * fi.getSize()));
            Pagination.setMaxResults(fi.getSize());
        }
        mav.addObject("projectId", projectId);
        mav.addObject("phaseId", phaseId);
        mav.addObject("project", project);
        mav.addObject("colList", colList);
        mav.addObject("isManager",managerFlag);//管理者权限
        mav.addObject("morePro", ApplicationCategoryEnum.calendar);
        // isManager carries the computed permission, while managerFlag echoes the raw request
        // parameter unchanged.
        mav.addObject("managerFlag", request.getParameter("managerFlag"));
        setResouceCode(mav);
        return mav;
    }
    
    
    /**
     * Adds a "yes" flag to the model for each of the three list resource codes the current user
     * holds. Codes the user lacks leave their key absent rather than set to another value.
     */
    private void setResouceCode(ModelAndView mav){
    	
    	User currentUser=AppContext.getCurrentUser();
    
    	if(currentUser.hasResourceCode("F01_listSent")){
    		mav.addObject("listSent", "yes");
    	}
    	if(currentUser.hasResourceCode("F01_listDone")){    		
    		mav.addObject("listDone", "yes");
    	}
    	if(currentUser.hasResourceCode("F01_listPending")){
    		mav.addObject("listPending", "yes");
    	}
    }
    
    
    /**
     * 项目：协同模板页面
     */
    public ModelAndView moreProjectTemplete(HttpServletRequest request, HttpServletResponse response) throws Exception{
        ModelAndView mav = new ModelAndView("apps/collaboration/moreProjectTemplete");
        Long projectId = Long.valueOf(request.getParameter("projectId"));
        Map<Long,Object> templeteIcon = new HashMap<Long,Object>();
        ProjectBO project = projectApi.getProject(projectId);
        // The project's templates field is parsed into ids, and those ids are loaded as system
        // templates before being merged with the templates bound to the project.
        List<Long> idList = CommonTools.parseStr2Ids(project.getTemplates());
        List<CtpTemplate> templateList = templateManager.getSystemTemplates(idList);
        List<CtpTemplate> colTemplateList =templateManager.getTemplateByProjectId(projectId);
        // A project-bound template is appended when the id list is empty or lacks its id.
        // Templates whose ids were already requested from getSystemTemplates are skipped.
        for(CtpTemplate t : colTemplateList){
            if(!Strings.isEmpty(idList) && !idList.contains(t.getId())){
                templateList.add(t);
            }else{
                if(Strings.isEmpty(idList)){
                    templateList.add(t);
                }
            }
        }
        for(CtpTemplate  config : templateList){
            // The icon is a background-position offset stored per template id. The type checks
            // below run after the edoc check and override it, so a text template in an edoc module
            // still gets the text offset.
            String iconStyle = "-80px -336px";
            
            if (  ( config.getModuleType().equals(ModuleType.edocSend.ordinal()) )
                    || ( config.getModuleType().equals(ModuleType.edocRec.ordinal() ) )
                    || ( config.getModuleType().equals(ModuleType.edocSign.ordinal() ) )
                    || ( config.getModuleType().equals(ModuleType.edoc.ordinal() ) ) ){
                iconStyle = "-352px -144px";
            }
            
            if("text".equals(config.getType())){
                iconStyle = "-80px -32px";
            } else if("templete".equals(config.getType()) && WFComponentUtil.isForm(config.getBodyType())){
                iconStyle = "-352px -144px";
            } else if("workflow".equals(config.getType())){
                iconStyle = "-228px -16px";
            } else if("template".equals(config.getType()) && WFComponentUtil.isForm(config.getBodyType())){
                iconStyle = "-64px -32px";
            }
            templeteIcon.put(config.getId(), iconStyle);
        }
        addProjectProcess(mav, project);
        mav.addObject("project", project);
        mav.addObject("templeteList", templateList);
        mav.addObject("isManager", isManagerFlag(projectId));
        mav.addObject("templeteIcon", templeteIcon);
        return mav;
    }
      /**
     * 设置项目阶段完成百分比
     */
    private void addProjectProcess(ModelAndView mav,ProjectBO project){
        // Progress is shown only when non-negative. It is truncated, not rounded, by cutting the
        // Float text at the dot: 45.7 becomes "45" and 100.0 becomes "100".
        float proc = project.getProjectProcess();
        if(proc>=0){
            Float f = new Float(proc);
            int index = f.toString().indexOf(".");
            String projectProcess = f.toString().substring(0,index);
            mav.addObject("projectProcess",projectProcess);
        }
     }
    /**
     * 判断是否是管理员
     */
    
    private boolean isManagerFlag(Long projectId) throws BusinessException{
        // Manager means the current user's purview list for this project contains manange; an
        // empty list yields false.
        List<ProjectPurviewEnums> roleList = projectApi.findProjectPurview(projectId, AppContext.currentUserId());
        return roleList.contains(ProjectPurviewEnums.manange);
    }
    
    /**
     * Copies the affair fields the more-list shows and adds the flow state, the forward
     * permission, the attachment flag and a body-type name.
     */
    private CollProjectMoreRow convertToPA(CtpAffair affair,boolean hasAttachments,ColSummary colSummary) {
        CollProjectMoreRow a = new CollProjectMoreRow();
        a.setActivityId(affair.getActivityId());
        a.setAddition(affair.getAddition());
        a.setId(affair.getId());
        a.setObjectId(affair.getObjectId());
        a.setSubject(affair.getSubject());
        a.setApp(affair.getApp());
        a.setMemberId(affair.getMemberId());
        a.setCreateDate(affair.getCreateDate());
        a.setBodyType(affair.getBodyType());
        a.setState(affair.getState());//事项状态
        // Without a summary, canForward keeps its default of false and colSummaryState stays null.
        if(colSummary!=null){
            a.setColSummaryState(colSummary.getState());//流程状态
            a.setCanForward(true);
            
            //当前登录用户是否是自己发起的
            if(!String.valueOf(AppContext.currentUserId()).equals(affair.getSenderId().toString()) ){
                if(!colSummary.getCanForward()){
                    a.setCanForward(false);
                }
            }
        }
        a.setAttsFlag(hasAttachments);
        a.setSenderId(affair.getSenderId());
        a.setImportantLevel(affair.getImportantLevel());
        // bodyType must be a numeric string matching a MainbodyType key, because Integer.parseInt
        // throws on anything else.
        String bodyTypeStr = MainbodyType.getEnumByKey(Integer.parseInt(a.getBodyType())).name();
        a.setBodyTypeStr(bodyTypeStr);
        return a;
    }
}
