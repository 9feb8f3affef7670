/*
 * Serves the workflow simulation pages: saving a simulation from JSON parameters, listing, editing
 * and copying, batch execution, report views, the entry page's category tree and the main page for
 * one template. The managers arrive through setters and must be set before any request. Most page
 * actions first call checkAcess; when it fails, the alert script is already written, so the action
 * returns null to render no view. save, execute and listReports do not call checkAcess.
 */
package com.rentedex.ctp.workflow.simulation.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.po.template.CtpTemplateHistory;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.template.vo.TemplateCategory;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.simulation.manager.SimulationManager;
import com.rentedex.ctp.workflow.simulation.manager.SimulationReportManager;
import com.rentedex.ctp.workflow.simulation.vo.ConditionValueVO;
import com.rentedex.ctp.workflow.simulation.vo.ReportVO;
import com.rentedex.ctp.workflow.simulation.vo.SimulationVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.web.servlet.ModelAndView;

public class SimulationController extends BaseController{

    private static final Log LOGGER = LogFactory.getLog(SimulationController.class);

    private SimulationManager simulationManager;

    private SimulationReportManager simulationReportManager = null;

    private TemplateManager  templateManager;

    private OrgManager orgManager =null;

    public void setOrgManager(OrgManager orgManager) {
      this.orgManager = orgManager;
    }


    /**
     * @param simulationReportManager
     *            the simulationReportManager to set
     */
    public void setSimulationReportManager(SimulationReportManager simulationReportManager) {
      this.simulationReportManager = simulationReportManager;
    }

    public void setSimulationManager(SimulationManager simulationManager) {
        this.simulationManager = simulationManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    /**
     * 保存"工作流仿真测试"
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView save(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Parameters come as a JSON map from ParamUtil, not from the request object. On success
        // the popup closes itself; on failure an alert is rendered and the window stays open.
        Map para =ParamUtil.getJsonParams();
        Boolean saveSucess = simulationManager.simulationSaveOrUpdate(para);
        if(saveSucess){
          super.rendJavaScript(response, "window.close();");
        } else {
          super.rendJavaScript(response, "alert('保存失败')");
        }
        return null;
    }

    /**
     * 工作流仿真测试列表
     *
     * @param request
     * @param response
     * @return
     * @throws BusinessException
     */
    public ModelAndView list(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
      // Returning null stops view rendering because checkAcess has already written the alert
      // script to the response.
      if(!checkAcess(request,response))
        return null;
      response.setContentType("text/html;charset=UTF-8");
            ModelAndView modelAndView = new ModelAndView("ctp/workflow/simulation/list");
            return modelAndView;
    }

    /**
     * 新建或修改"工作流仿真测试"
     *
     * @param request
     * @param response
     * @return
     * @throws BusinessException
     */
    public ModelAndView newSimulation(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
      if(!checkAcess(request,response))
        return null;
      response.setContentType("text/html;charset=UTF-8");
        ModelAndView modelAndView = new ModelAndView("ctp/workflow/simulation/newSimulation");
        String idStr = request.getParameter("id");
        String openFrom = request.getParameter("openFrom");
        String templateIdStr = request.getParameter("templateId");
        SimulationVO vo = null;
        // An id loads an existing simulation. Failing that, a templateId builds an unsaved VO with
        // a fresh id and the template's default condition values from
        // getConditionValue(templateId, null). With neither parameter, vo stays null: the page
        // gets no simulation and no node names.
        if (Strings.isNotBlank(idStr)) {
            Long id = Long.valueOf(idStr);
            vo = simulationManager.getSimulationVOById(id);
        } else if (Strings.isNotBlank(templateIdStr) && Strings.isBlank(idStr)) {
            Long templateId = Long.valueOf(templateIdStr);
            ConditionValueVO conditionValueVO = simulationManager.getConditionValue(templateId, null);
            vo = new SimulationVO();
            vo.setId(UUIDLong.longUUID());
            vo.setConditionValueVO(conditionValueVO);
            vo.setTemplateId(templateId);
        }

        modelAndView.addObject("simulation", vo);
        modelAndView.addObject("openFrom", openFrom);
        modelAndView.addObject("disable", request.getParameter("disable"));
        // emptyConditionValue stays true unless the stored JSON parses into a ConditionValueVO
        // whose getConditionValue() is non-null and non-empty. A blank string or an unparsable
        // result leaves it true.
        String conditionValue = vo == null ? null : vo.getConditionValue();
        boolean emptyConditionValue = true;
        if (!Strings.isBlank(conditionValue)){
          ConditionValueVO conditionValueVO = JSONUtil.parseJSONString(conditionValue,ConditionValueVO.class);
          if(conditionValueVO != null && conditionValueVO.getConditionValue() != null && !conditionValueVO.getConditionValue().isEmpty()) {
            emptyConditionValue = false;
          }
        }
        modelAndView.addObject("emptyConditionValue",emptyConditionValue);
        if(vo!=null){
          // Opening as a copy replaces the id with a new one and suffixes the code, e.g. "T1"
          // becomes "T1--copy". Only the VO handed to this page is changed.
          if ("copy".equals(openFrom)) {
            vo.setId(UUIDLong.longUUID());
            vo.setCode(vo.getCode()+"--copy");
          }
          // Node names depend on both the template id and the running process id. They are
          // serialized to JSON for use by the page script.
          Map<String,String> allNodeName=simulationManager.getAllNode(vo.getTemplateId(),vo.getRunningProcessId());
          modelAndView.addObject("allNodeName", JSONUtil.toJSONString(allNodeName));
        }
        return modelAndView;
    }

    /**
     * 复制“工作流仿真测试”
     *
     * @param request
     * @param response
     * @return
     * @throws BusinessException
     */
    public ModelAndView copySimulation(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
      if(!checkAcess(request,response))
        return null;
      response.setContentType("text/html;charset=UTF-8");
        ModelAndView modelAndView = new ModelAndView("ctp/workflow/simulation/newSimulation");
        String idStr = request.getParameter("id");
        String openFrom = request.getParameter("openFrom");
        // Without an id parameter, -1 is passed to the manager as the lookup key.
        Long id = -1L;
        if (Strings.isNotBlank(idStr)) {
          id = Long.valueOf(idStr);
        }
        SimulationVO vo = simulationManager.getSimulationVOById(id);
        modelAndView.addObject("simulation", vo);
        modelAndView.addObject("openFrom", openFrom);
        return modelAndView;
    }

    /**
     * 执行"工作流仿真测试"
     *
     * @param request
     * @param response
     * @return
     * @throws BusinessException
     */
    public ModelAndView execute(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        ModelAndView view = new ModelAndView("ctp/workflow/simulation/list");
        User user = AppContext.getCurrentUser();
        String idStr = request.getParameter("id");
        // The id parameter is a comma-separated list, e.g. "11,12" becomes [11, 12]. A missing
        // parameter or a non-numeric part throws before the manager is called. All ids run in a
        // single execute call with the current user.
        String[] idArray = idStr.split(",");
        Long[] ids = new Long[idArray.length];
        for (int i = 0; i < idArray.length; i++) {
            ids[i] = Long.parseLong(idArray[i]);
        }
        simulationManager.execute(ids, user);
        return view;
    }

    /**
     * 进入测试报告列表页面
     *
     * @param request
     * @param response
     * @return
     * @throws BusinessException
     */
    public ModelAndView listReports(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        ModelAndView view = new ModelAndView("ctp/workflow/simulation/listReports");
        String simulationId = request.getParameter("id");
        view.addObject("simulationId", simulationId);
        return view;
    }

    /**
     * 测试报告详情
     *
     * @param request
     * @param response
     * @return
     * @throws BusinessException
     */
    public ModelAndView reportDetail(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
      if(!checkAcess(request,response))
        return null;
      AppContext.getCurrentUser();
      ModelAndView view = new ModelAndView("ctp/workflow/simulation/reportDetail");
      String simulationId = request.getParameter("simulationId");
      String openType= request.getParameter("openType");
      ReportVO report = null;
      // openType picks the report: "lastReport" or "refer". Any other value, or a blank
      // simulationId, leaves report null, and the page receives null.
      if (Strings.isNotBlank(simulationId)) {
        Long simulatinIdLong = Long.valueOf(simulationId);
        if("lastReport".equals(openType)) {
          report = simulationReportManager.getLastReportVOBySimulationId(simulatinIdLong);
        } else if("refer".equals(openType)) {
          report = simulationReportManager.getReferReportVOBySimulationId(simulatinIdLong);
        }
      }
      // When the report flags invalid users, invalidMembers is a comma-separated list of entity
      // keys, each resolved through orgManager. Keys with no entity are dropped. Each found entity
      // becomes a map in the field order shown below.
      if(report != null && report.isHasInvalidUser()){
        String invalidMembers = report.getInvalidMembers();
        String[] members = invalidMembers.split(",");
        //{type,id,name,accountId,accountShortname}
        List<Map<String,String>> list  =new ArrayList<Map<String,String>>(members.length);
        for(String s:members){
          V3xOrgEntity entity =orgManager.getEntity(s);
          if(entity!=null){
            Map<String,String> map =new HashMap<String,String>();
            map.put("type",entity.getEntityType());
            map.put("id",entity.getId().toString());
            map.put("name",entity.getName());
            map.put("accountId",entity.getOrgAccountId().toString());
            // Each member triggers its own account lookup to fetch the account's short name.
            map.put("accountShortname",orgManager.getAccountById(entity.getOrgAccountId()).getShortName());
            list.add(map);
          }
        }
        view.addObject("invalidMembers", JSONUtil.toJSONString(list));
      }
      view.addObject("report", report);
      view.addObject("openType", openType);
      return view;
    }

    /**
     *
     * 工作流仿真测试入口页
     * @param request
     * @param response
     * @return
     * @throws BusinessException
     */
     @CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.AccountAdministrator,OrgConstants.Role_NAME.FormAdmin,OrgConstants.Role_NAME.BusinessDesigner})
    public ModelAndView simulationEntry(HttpServletRequest request, HttpServletResponse response) throws BusinessException{
      if(!checkAcess(request,response))
        return null;
        ModelAndView mav = new ModelAndView("ctp/workflow/simulation/simulationEntry");

        User user = AppContext.getCurrentUser();
        Long loginAccountId = user.getAccountId();
        List<ModuleType> moduleTypes = new ArrayList<ModuleType>();
        // Module keys are converted to Long so they can be compared with category parent ids and
        // used as the root category's id.
        Long collaborationType = Long.parseLong(String.valueOf(ModuleType.collaboration.getKey()));
        Long formType = Long.parseLong(String.valueOf(ModuleType.form.getKey()));
        // Only the form module is queried, both for own categories and for other accounts'
        // templates.
        moduleTypes.add(ModuleType.form);
        //获取本自己的分类
        List<CtpTemplateCategory> templeteCategoryTemp = templateManager.getCategorys(loginAccountId, moduleTypes);

        Map<String,CtpTemplateCategory>  nameCategory = new HashMap<String,CtpTemplateCategory>();

        Map<String,String> nameIds = new HashMap<String,String>();

        // Own categories that are not flagged deleted are indexed by name. nameIds keeps a
        // comma-joined id list per name, so same-named categories share one id list.
        if(!CollectionUtils.isEmpty(templeteCategoryTemp)){

            for(CtpTemplateCategory ctpTemplateCategory : templeteCategoryTemp){

                if(ctpTemplateCategory.isDelete()!=null && ctpTemplateCategory.isDelete()){
                    continue;
                }

                nameCategory.put(ctpTemplateCategory.getName(), ctpTemplateCategory);
                nameIds.put(ctpTemplateCategory.getName(), String.valueOf(ctpTemplateCategory.getId()));

            }
        }

        //获取最大可视范围之内的外单位模版
        //默认的外单位单据分类
        List<CtpTemplate> outerAccountTemplate = templateManager.getSystemTemplatesByMaxAcl(loginAccountId, moduleTypes);
        // Only system templates from other accounts count. Templates of the login account, and
        // non-system ones, are skipped.
        for (CtpTemplate ctpTemplate : outerAccountTemplate) {
            if (loginAccountId.equals(ctpTemplate.getOrgAccountId()) || !ctpTemplate.isSystem()) {
                continue;
            }

            // Templates with category id 0 add no category.
            if(ctpTemplate.getCategoryId()!=0L){
              CtpTemplateCategory tc = templateManager.getCtpTemplateCategory(ctpTemplate.getCategoryId());
              if(tc != null){
                // A name not yet seen becomes a new category under parent 1 and joins the tree
                // list. For a name already present, only the id is appended, e.g. "5" becomes
                // "5,9". Wrapping both sides in commas keeps 5 from matching inside "15".
                if(!nameCategory.containsKey(tc.getName())){
                  tc.setParentId(1L);

                  nameCategory.put(tc.getName(), tc);
                  templeteCategoryTemp.add(tc);
                  nameIds.put(tc.getName(), String.valueOf(tc.getId()));
                  continue;
                }
                else{
                  String id = nameIds.get(tc.getName());
                  if(!(","+id+",").contains(","+tc.getId()+",")){
                    nameIds.put(tc.getName(), id+","+tc.getId());
                  }
                }

              }
            }

        }
        // A root node whose id is the collaboration module key and whose name comes from
        // resources. It is appended last so the loop below converts it too.
        CtpTemplateCategory root = new CtpTemplateCategory(Long.valueOf(Long.parseLong(String.valueOf(collaborationType))), ResourceUtil.getString("simulation.page.label.formName.js"), null);
        templeteCategoryTemp.add(root);

        List<TemplateCategory> templateCategories = new ArrayList<TemplateCategory>(templeteCategoryTemp.size());
        //表单分类挂到根节点下，并转换为模板分类树节点
         for(CtpTemplateCategory category : templeteCategoryTemp){
          // Categories whose parent is the form module key are re-parented to the root. Form
          // categories therefore hang under the collaboration-keyed root.
          if (formType.equals(category.getParentId())) {
            category.setParentId(collaborationType);
          }
          TemplateCategory templateCategory = new TemplateCategory(category);
          // Every node carries the merged id list for its name, so same-named categories from
          // several accounts share the same ids.
          templateCategory.setIds(nameIds.get(category.getName()));
          templateCategories.add(templateCategory);
         }

        request.setAttribute("categoryType", formType);
        request.setAttribute("categoryId", "1");
        request.setAttribute("ffsimulationMainTree", templateCategories);

        return mav;
    }

     /**
      *
      * 工作流仿真测试主界面
      * @param request
      * @param response
      * @return
      * @throws Exception
      */
     public ModelAndView simulationMain(HttpServletRequest request, HttpServletResponse response) throws Exception{
       if(!checkAcess(request,response))
         return null;
         ModelAndView mav = new ModelAndView("ctp/workflow/simulation/simulationMain");
         String templateIdStr = request.getParameter("templateId");
         if (Strings.isNotBlank(templateIdStr)){
           Long templateId = Long.valueOf(templateIdStr);
           String isHistory = request.getParameter("isHistory");
           CtpTemplate template = null;
           // When isHistory is "true", templateId is first read as a history record id and
           // replaced by the template id it refers to.
           if ("true".equals(isHistory)) {
             CtpTemplateHistory histroy = templateManager.getCtpTemplateHistory(Long.valueOf(templateId));
             templateId = histroy.getTemplateId();
           }
           template = templateManager.getCtpTemplate(templateId);

           // The fetched template is passed through trans2History. A null result ends the request
           // with an alert and closes the window.
           template = simulationManager.trans2History(template);

           //模板没有保存过数据，再直接建立仿真测试
           if(null==template) {
             String returnVal = ResourceUtil.getString("simulation.page.alert.templateNotSave");
             super.rendJavaScript(response, "alert('"+returnVal+"');window.close();");
             return null;
           }

           // appName defaults to collaboration and becomes edoc when the module type equals any of
           // the five govdoc keys. A null module type matches none, because Integer.equals returns
           // false for null.
           String appName = "collaboration";
           if(Integer.valueOf(ModuleType.govdoc.getKey()).equals(template.getModuleType())||
             Integer.valueOf(ModuleType.govdocExchange.getKey()).equals(template.getModuleType())||
             Integer.valueOf(ModuleType.govdocRec.getKey()).equals(template.getModuleType())||
             Integer.valueOf(ModuleType.govdocSend.getKey()).equals(template.getModuleType())||
             Integer.valueOf(ModuleType.govdocSign.getKey()).equals(template.getModuleType())){
             appName = "edoc";
           }
           mav.addObject("template", template);
           mav.addObject("appName", appName);
         }
         // showTitle is passed through even when no templateId was given.
         mav.addObject("showTitle",request.getParameter("showTitle"));
         return mav;
     }

     /**
      *
      * 检查权限
      * @param request
      * @param response
      * @return
      */

     private boolean checkAcess(HttpServletRequest request, HttpServletResponse response){
       // Access needs both the workflowAdvanced plugin and the col_showwfsimulation flag. The flag
       // is read through toString() and parsed with Boolean.valueOf, so only a case-insensitive
       // "true" passes.
       boolean workflowAdvanced= AppContext.hasPlugin("workflowAdvanced");
       boolean showWfSimulation =Boolean.valueOf(Functions.getSysFlag("col_showwfsimulation").toString());
         if(workflowAdvanced&&showWfSimulation)
           return true;
         else{
           // A failure while writing the alert is only logged; the method still returns false.
           try {
             super.rendJavaScript(response, "alert('对不起,您没有权限！');window.close();");
         }
         catch (IOException e) {
             LOGGER.error(e);
         }
           return false;
         }

     }
}
