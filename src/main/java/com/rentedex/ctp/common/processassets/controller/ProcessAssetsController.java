/*
 * Spring MVC handler methods that build the process assets pages: a workflow dashboard, the frame,
 * the two trees, the list and permission pages, a portal section with its "more" page, and a CSV
 * export. Each view method creates a ModelAndView with a fixed view path. It fills the model from
 * the current user in AppContext, the request parameters and the injected managers. The trees and
 * lists get their layout and belong sections from ProcessAssetsManager. The portal section takes
 * its size and columns from the PortalApi fragment preferences. The export uses the list filters
 * to query ProcessAssetsManager, writes the file to the response and then adds an app log entry.
 */
package com.rentedex.ctp.common.processassets.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.excel.DataRecord;
import com.rentedex.ctp.common.excel.DataRow;
import com.rentedex.ctp.common.excel.FileToExcelManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.processassets.constants.ProcessAssetsConstant;
import com.rentedex.ctp.common.processassets.manager.ProcessAssetsManager;
import com.rentedex.ctp.common.processassets.vo.ProcessAssetsVO;
import com.rentedex.ctp.common.processassets.vo.ProcessListVO;
import com.rentedex.ctp.common.processassets.vo.ProcessSectionVO;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.simulation.manager.SimulationManager;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class ProcessAssetsController extends BaseController {    
  /**
   * Supplies process counts, tree layout, belong sections, single assets, section rows and the
   * export list, so nearly every handler depends on it being injected.
   */
  private ProcessAssetsManager processAssetsManager;
  
  private FileToExcelManager  fileToExcelManager;
  
  private AppLogManager       appLogManager;
  
  private OrgManager          orgManager;
  
  private PortalApi           portalApi;
  
  private TemplateManager     templateManager;
  
  private SimulationManager simulationManager;
  
  /**
   * Used here only for the workflow bug count on the dashboard.
   */
  private WorkflowApiManager wapi;

  
  /**
   * Dashboard page that loads five counts, each from its own manager, and adds each to the model
   * under its own name.
   */
  public ModelAndView workflowManagementPlatform(HttpServletRequest request, HttpServletResponse response) throws Exception{
    ModelAndView modelAndView = new ModelAndView("common/processassets/workflowManagementPlatform");
    
    User user = AppContext.getCurrentUser();
    
    Integer templateCount = 0, simulationCount = 0, processCount = 0, overDueProcessCount = 0, workflowBugCount = 0;
    // Both conditions must hold to pass a null account id: the group edition flag and a group
    // admin user. Any other user takes the else branch and is scoped to the login account.
    if((Boolean)SysFlag.sys_isGroupVer.getFlag() && user.isGroupAdmin()){//集团管理员
      templateCount = templateManager.getAllTemplateCountByAccountId(null);
      simulationCount = simulationManager.getAllSimulationCountByAccountId(null);
      processCount = processAssetsManager.getAllProcessCountByAccountId(null);
      overDueProcessCount = processAssetsManager.getAllOverDueProcessCountByAccountId(null);
      // The bug count goes through Integer.valueOf so it is stored as an Integer like the other
      // four counts.
      workflowBugCount = Integer.valueOf(wapi.getAllWorkflowBugCountByAccountId(null));
    }else{
      Long accountId = user.getLoginAccount();
      templateCount = templateManager.getAllTemplateCountByAccountId(accountId);
      simulationCount = simulationManager.getAllSimulationCountByAccountId(accountId);
      processCount = processAssetsManager.getAllProcessCountByAccountId(accountId);
      overDueProcessCount = processAssetsManager.getAllOverDueProcessCountByAccountId(accountId);
      workflowBugCount = Integer.valueOf(wapi.getAllWorkflowBugCountByAccountId(accountId));
    }

    modelAndView.addObject("templateCount", templateCount);
    modelAndView.addObject("simulationCount", simulationCount);
    modelAndView.addObject("processCount", processCount);
    modelAndView.addObject("overDueProcessCount", overDueProcessCount);
    modelAndView.addObject("workflowBugCount", workflowBugCount);
    
    return modelAndView;
  }
  
  /**
   * Frame page. isAdmin is always added. The current account id and name are added only on a
   * non-group edition or for an administrator, so a group-edition non-administrator gets a model
   * without them.
   */
  public ModelAndView processAssetsFrame(HttpServletRequest request, HttpServletResponse response) throws Exception{
    ModelAndView modelAndView = new ModelAndView("common/processassets/processAssetsFrame");
    
    if(!(Boolean)SysFlag.sys_isGroupVer.getFlag() || AppContext.isAdministrator()){
      modelAndView.addObject("accountId", AppContext.currentAccountId());
      modelAndView.addObject("accountName", AppContext.currentAccountName());
    }

    modelAndView.addObject("isAdmin", AppContext.isAdmin());
    
    return modelAndView;
  }
  
  /**
   * Template category tree. Tells the view which plugins exist, which layout the template tree
   * uses, and which belong sections to offer.
   */
  public ModelAndView categoryTree(HttpServletRequest request, HttpServletResponse response) throws Exception{
    ModelAndView modelAndView = new ModelAndView("common/processassets/processAssetsCategoryTree");
    
    //是否有公文单插件
    boolean hasEdocPlugin = AppContext.hasPlugin("edoc");
    modelAndView.addObject("hasEdocPlugin", hasEdocPlugin);
    
    //是否有表单插件
    boolean hasFormPlugin = false;
    // Either the form or the cap4 plugin counts as form support.
    if(AppContext.hasPlugin("form") || AppContext.hasPlugin("cap4")){
      hasFormPlugin = true;
    }
    modelAndView.addObject("hasFormPlugin", hasFormPlugin);
    
    // The tree type name, here template, selects which layout setting the manager returns.
    String showTreeType = this.processAssetsManager.getShowTreeTypeXustomize(ProcessAssetsConstant.TreeType.template.name());
    modelAndView.addObject("showTreeType", showTreeType);
    
    List<Map<String, String>> belongSection = this.processAssetsManager.getBelong();
    modelAndView.addObject("belongSection", belongSection);
    
    return modelAndView;
  }
  
  /**
   * Builds the same model as categoryTree. Only the view path differs, and the org tree type is
   * used for the layout lookup.
   */
  public ModelAndView orgTree(HttpServletRequest request, HttpServletResponse response) throws Exception{
    ModelAndView modelAndView = new ModelAndView("common/processassets/processAssetsOrgTree");
    
    
    //是否有公文单插件
    boolean hasEdocPlugin = AppContext.hasPlugin("edoc");
    modelAndView.addObject("hasEdocPlugin", hasEdocPlugin);
    
    //是否有表单插件
    boolean hasFormPlugin = false;
    if(AppContext.hasPlugin("form") || AppContext.hasPlugin("cap4")){
      hasFormPlugin = true;
    }
    modelAndView.addObject("hasFormPlugin", hasFormPlugin);
    
    String showTreeType = this.processAssetsManager.getShowTreeTypeXustomize(ProcessAssetsConstant.TreeType.org.name());
    modelAndView.addObject("showTreeType", showTreeType);
    
    List<Map<String, String>> belongSection = this.processAssetsManager.getBelong();
    modelAndView.addObject("belongSection", belongSection);
    
    return modelAndView;
  }
  
  /**
   * The list page needs only the belong sections from the server; the rows are not loaded here.
   */
  public ModelAndView listProcessAssets(HttpServletRequest request, HttpServletResponse response) throws Exception{
    ModelAndView modelAndView = new ModelAndView("common/processassets/listProcessAssets");
    
    List<Map<String, String>> belongSection = this.processAssetsManager.getBelong();
    modelAndView.addObject("belongSection", belongSection);

    return modelAndView;
  }
  
  public ModelAndView listProcessAssetsAuth(HttpServletRequest request, HttpServletResponse response) throws Exception{
    ModelAndView modelAndView = new ModelAndView("common/processassets/listProcessAssetsAuth");
    return modelAndView;
  }
  
  /**
   * Edit form for an asset permission. Account info is always added. A blank id opens an empty
   * form; otherwise the asset with that id is added as assetsVo.
   */
  public ModelAndView newProcessAssetsAuth(HttpServletRequest request, HttpServletResponse response) throws Exception{
    ModelAndView modelAndView = new ModelAndView("common/processassets/newProcessAssetsAuth");
    String id = request.getParameter("id");
    
    modelAndView.addObject("isGroupAdmin", AppContext.isGroupAdmin());
    modelAndView.addObject("accountId", AppContext.currentAccountId());
    modelAndView.addObject("accountName", AppContext.currentAccountName());
    
    if(Strings.isBlank(id)){
      return modelAndView;
    }
    
    // A non-blank id that is not a number makes Long.valueOf throw NumberFormatException before
    // any lookup.
    ProcessAssetsVO vo = processAssetsManager.getProcessAssetsById(Long.valueOf(id));
    modelAndView.addObject("assetsVo", vo);
    
    return modelAndView;
  }
  
  public ModelAndView processAssetsExplain(HttpServletRequest request, HttpServletResponse response) throws Exception{
    ModelAndView modelAndView = new ModelAndView("common/processassets/explain");
    return modelAndView;
  }
    
  /**
   * Portal section. Works out how many rows fit in the configured height and loads rows for the
   * chosen template ids. At most that many go to the view as escaped JSON, along with the column
   * list.
   */
  public ModelAndView processAssetsSection(HttpServletRequest request, HttpServletResponse response) throws Exception{
    ModelAndView modelAndView = new ModelAndView("common/processassets/processAssetsSection");
    
    String fragmentId = request.getParameter("fragmentId");
    String ordinal = request.getParameter("ordinal");
    
    // fragmentId must be a numeric string or Long.valueOf throws. The returned map is then read by
    // key with no null check.
    Map<String, String> preference = this.portalApi.getPropertys(Long.valueOf(fragmentId), ordinal);
    // Without a height preference the section assumes a height of 300.
    int height = 300;
    if(Strings.isNotBlank(preference.get("height"))){
      height = Integer.valueOf(preference.get("height"));
    }
    
    int titleHeight = 25, scrollHeight = 15;
    // Title and scroll space come off first. The default 300 leaves 260, and integer division by
    // the row height below gives 260 / 25 = 10 rows. A height of 30 would leave -10, which is
    // clamped to 0 and shows no rows.
    height = height - titleHeight - scrollHeight;
    if(height < 0){
      height = 0;
    }
    
    int columnHeight = 25;
    int count = height / columnHeight;

    String colunms = preference.get("column");
    // A missing column preference falls back to the same four default columns that
    // moreProcessAssetsSection uses.
    if(Strings.isBlank(colunms)){
      colunms = "manual,categoryName,templateName,belongMember";
    }
    
    List<ProcessSectionVO> sectionVos = new ArrayList<ProcessSectionVO>();
    String templateIds = preference.get("processUrl_value");
    // With no template ids chosen the list stays empty and the manager is not called, so the
    // section shows no rows.
    if(Strings.isNotBlank(templateIds)){
      Map<String, String> params = new HashMap<String, String>();
      params.put("templateIds", templateIds);
      
      sectionVos = this.processAssetsManager.showSection(params);

    }
    
    // count is capped at the list size so subList stays in range. For example, if 10 rows fit but
    // 4 are found, this becomes subList(0, 4).
    if(sectionVos.size() < count){
      count = sectionVos.size();
    }
    
    // subList is a view over sectionVos; it is serialized right away on the next line.
    List<ProcessSectionVO> resultVos = sectionVos.subList(0, count);

    // The rows are serialized to a JSON string and then escaped before they go into the model.
    modelAndView.addObject("sectionVos", Strings.escapeJson(JSONUtil.toJSONString(resultVos)));
    
    modelAndView.addObject("colunms", colunms);
    
    return modelAndView;
  }
  
  /**
   * "More" page for the same section. It applies the same column default and passes fragmentId,
   * ordinal and a localized title to the view. Unlike processAssetsSection it loads no rows
   * itself.
   */
  public ModelAndView moreProcessAssetsSection(HttpServletRequest request, HttpServletResponse response) throws Exception{
    ModelAndView modelAndView = new ModelAndView("common/processassets/moreProcessAssetsSection");
    
    // Long.parseLong throws NumberFormatException for a missing or non-numeric fragmentId.
    Long fragmentId = Long.parseLong(request.getParameter("fragmentId"));
    String ordinal = request.getParameter("ordinal");

    Map<String, String> preference = this.portalApi.getPropertys(fragmentId, ordinal);
    String colunms = preference.get("column");
    if(Strings.isBlank(colunms)){
      colunms = "manual,categoryName,templateName,belongMember";
    }
    
    modelAndView.addObject("colunms", colunms);
    modelAndView.addObject("fragmentId", fragmentId);
    modelAndView.addObject("ordinal", ordinal);
    modelAndView.addObject("title", ResourceUtil.getString("processAssetsCenter.page.title.center"));
    
    return modelAndView;
  }
  
  @SuppressWarnings("unchecked")
  public ModelAndView exportExcel(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
    // Tree filters come from the JSON map under hiddenArea rather than from plain request
    // parameters.
    Map para = ParamUtil.getJsonDomain("hiddenArea");
    
    //获取查询条件
    Map<String, String> params = new HashMap<String, String>();
    // Every filter is copied even when the parameter is absent, so missing filters are stored as
    // null values.
    params.put("type", request.getParameter("type"));
    params.put("createAccount", request.getParameter("createAccount"));
    params.put("templateName", request.getParameter("templateName"));
    params.put("categoryName", request.getParameter("categoryName"));
    params.put("belongUnitId", request.getParameter("belongUnitId"));
    params.put("memberId", request.getParameter("memberId"));
    params.put("processType", request.getParameter("processType"));
    params.put("nodeId", request.getParameter("nodeId"));
    params.put("c_createAccountName", request.getParameter("c_createAccountName"));
    params.put("c_templateName", request.getParameter("c_templateName"));
    params.put("c_categoryName", request.getParameter("c_categoryName"));
    params.put("c_belongName", request.getParameter("c_belongName"));
    params.put("responsible", request.getParameter("responsible"));
    params.put("auditor", request.getParameter("auditor"));
    params.put("consultant", request.getParameter("consultant"));
    params.put("inform", request.getParameter("inform"));
    params.put("c_belongUnitName", request.getParameter("c_belongUnitName"));
    params.put("c_responsible", request.getParameter("c_responsible"));
    params.put("c_auditor", request.getParameter("c_auditor"));
    params.put("c_consultant", request.getParameter("c_consultant"));
    params.put("c_inform", request.getParameter("c_inform"));
    params.put("beginPublishTime", request.getParameter("beginPublishTime"));
    params.put("endPublishTime", request.getParameter("endPublishTime"));

    //获取树查询条件
    if(para.get("templateIds") != null){
        params.put("templateIds", String.valueOf(para.get("templateIds")));
    }
    // String.valueOf turns a missing nodeID into the text "null", which the check rejects. A real
    // tree node id replaces the nodeId request parameter set above.
    String nowNoId = String.valueOf(para.get("nodeID"));
    if(Strings.isNotEmpty(nowNoId)&&!"null".equals(nowNoId.trim())){
        params.put("nodeId", nowNoId);
    }
    
    
    
    // A single call returns every matching row; nothing here pages or limits the export.
    List<ProcessListVO> exportData = this.processAssetsManager.listProcessAssets(params);
    
    //保存Excel
    String[] columnName = new String[9];
    int n = 0;
    columnName[n++] = ResourceUtil.getString("processAssetsCenter.gridColumns.category.js");//建模分类
    columnName[n++] = ResourceUtil.getString("processAssetsCenter.gridColumns.templateName.js");//流程名称
    columnName[n++] = ResourceUtil.getString("processAssetsCenter.gridColumns.belongUnit.js");//所属部门
    columnName[n++] = ResourceUtil.getString("processAssetsCenter.gridColumns.belong.js");//所属人员
    columnName[n++] = ResourceUtil.getString("processAssetsCenter.gridColumns.responsible.js");//权责人
    columnName[n++] = ResourceUtil.getString("processAssetsCenter.gridColumns.auditor.js");//质量责任
    columnName[n++] = ResourceUtil.getString("processAssetsCenter.gridColumns.consultant.js");//可咨询人
    columnName[n++] = ResourceUtil.getString("processAssetsCenter.gridColumns.inform.js");//可知情人
    columnName[n++] = ResourceUtil.getString("processAssetsCenter.gridColumns.publishTime.js");//发布时间
    
    // The sheet and file name is the localized page title followed by today's date in yyyy-MM-dd
    // form.
    String title = ResourceUtil.getString("processAssetsCenter.page.title.center") + Datetimes.format(new Date(), "yyyy-MM-dd");
    
    DataRecord dataRecord = new DataRecord();

    dataRecord.setSheetName(title);
    dataRecord.setColumnName(columnName);

    // Rows are added only after the sheet name and headers are set on the record.
    this.createDataRow(dataRecord, exportData, new ArrayList<String>());
    
    // The log entry is made only after saveAsCSV returns, so an exception while writing leaves the
    // export unlogged.
    this.fileToExcelManager.saveAsCSV(response, title, dataRecord);
    
    V3xOrgMember member = this.orgManager.getMemberById(AppContext.currentUserId());
    // The log records the display name of the member who exported.
    this.appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Process_export_excel, new String[]{Functions.showMemberName(member)});
    
    return null;
  }
  
  /**
   * 获取生成Excel需要的dataRow列表
   * @param dataRecord
   * @param listVos
   * @param categories
   */
  private void createDataRow(DataRecord dataRecord, List<ProcessListVO> listVos, List<String> categories){
    for (ProcessListVO vo : listVos) {
      DataRow dataRow = new DataRow();

      dataRow.addDataCell(vo.getCategoryName(), 1);
      dataRow.addDataCell(vo.getTemplateName(), 1);
      dataRow.addDataCell(vo.getBelongOrgName(), 1);
      dataRow.addDataCell(vo.getBelongName(), 1);
      dataRow.addDataCell(vo.getResponsibleName(), 1);
      dataRow.addDataCell(vo.getAuditorName(), 1);
      dataRow.addDataCell(vo.getConsultantName(), 1);
      dataRow.addDataCell(vo.getInformName(), 1);
      dataRow.addDataCell(vo.getPublishTime(), 1);

      dataRecord.addDataRow(new DataRow[]{ dataRow });
    }
  }

  /**
   * Setter injection. Each field is null until its setter is called, and every handler that uses
   * it fails with a NullPointerException if it was never set.
   */
  public void setFileToExcelManager(FileToExcelManager fileToExcelManager) {
    this.fileToExcelManager = fileToExcelManager;
  }

  public void setAppLogManager(AppLogManager appLogManager) {
    this.appLogManager = appLogManager;
  }

  public void setOrgManager(OrgManager orgManager) {
    this.orgManager = orgManager;
  }

  public void setPortalApi(PortalApi portalApi) {
    this.portalApi = portalApi;
  }

  public void setProcessAssetsManager(ProcessAssetsManager processAssetsManager) {
    this.processAssetsManager = processAssetsManager;
  }

  
  public void setTemplateManager(TemplateManager templateManager) {
    this.templateManager = templateManager;
  }
  
  public void setSimulationManager(SimulationManager simulationManager) {
    this.simulationManager = simulationManager;
  }
  
  public void setWapi(WorkflowApiManager wapi) {
    this.wapi = wapi;
  }
}
