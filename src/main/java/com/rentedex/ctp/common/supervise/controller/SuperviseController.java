/*
 * Serves the web pages and actions of the supervision (督办) feature: handlers read request
 * parameters, query SuperviseManager, OrgManager, PortalApi and EnumManager, and return a
 * ModelAndView naming a view path with model or request attributes, while the update, save and
 * delete actions return null or a redirect. Redirects go back to supervise.do with a method
 * parameter that names the listSupervise handler here. The managers are injected through setters
 * and must be set before any handler runs; the only other state is the static logger.
 * moreSupervise shares one condition map across several manager calls, swapping its entityType
 * list to count the other category and restoring it before the map is handed to the view.
 */
package com.rentedex.ctp.common.supervise.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.config.PerformanceConfig;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseDetail;
import com.rentedex.ctp.common.po.supervise.CtpSupervisor;
import com.rentedex.ctp.common.supervise.enums.SuperviseEnum;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.common.supervise.vo.CtpSuperviseVO;
import com.rentedex.ctp.common.supervise.vo.SuperviseMessageParam;
import com.rentedex.ctp.common.supervise.vo.SuperviseSetVO;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.organization.bo.MemberRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

/**
 * Holds no per-request state: every handler works only from its request, the current user in
 * AppContext, and the injected managers, so one instance can serve concurrent requests.
 */
public class SuperviseController  extends BaseController {
	
	private static final Log LOGGER = LogFactory.getLog(SuperviseController.class);
	
	
	/**
	 * Filled by the setters below; portalApi has only a setter and is read only by moreSupervise,
	 * and enumManagerNew only by listSupervise.
	 */
	private SuperviseManager superviseManager;
	private OrgManager orgManager;
	private TemplateManager templateManager;
	private AffairManager affairManager;
	private PortalApi portalApi;
	private EnumManager enumManagerNew;
	
	public EnumManager getEnumManagerNew() {
		return enumManagerNew;
	}
	public void setEnumManagerNew(EnumManager enumManagerNew) {
		this.enumManagerNew = enumManagerNew;
	}
	public SuperviseManager getSuperviseManager() {
		return superviseManager;
	}
	public void setSuperviseManager(SuperviseManager superviseManager) {
		this.superviseManager = superviseManager;
	}
	public OrgManager getOrgManager() {
		return orgManager;
	}
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	public TemplateManager getTemplateManager() {
		return templateManager;
	}
	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}
	
	
	public void setPortalApi(PortalApi portalApi) {
		this.portalApi = portalApi;
	}
	
	public AffairManager getAffairManager() {
		return affairManager;
	}
	public void setAffairManager(AffairManager affairManager) {
		this.affairManager = affairManager;
	}
	/**
	 * Prepares the supervision list page with localized secret-level and urgent-level choices
	 * serialized as JSON strings.
	 */
	public ModelAndView listSupervise(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView("common/supervise/superviseDetail/superviseDetailList");
		String recordType = request.getParameter("record");
		String isShowRecord = request.getParameter("isShowRecord");
		
		// Each item's label holds a resource key that is replaced in place by its localized text
		// before serialization; when the list is null or empty the attribute is not added at all,
		// so the view must cope with its absence.
		List<CtpEnumItem> secretLevelList = this.enumManagerNew.getEnumItemByProCode(EnumNameEnum.edoc_secret_level);
		if(CollectionUtils.isNotEmpty(secretLevelList)) {
		    for(CtpEnumItem item:secretLevelList) {
		    	item.setLabel(ResourceUtil.getString(item.getLabel()));
		    }
		    modelAndView.addObject("secretLevelList", JSONUtil.toJSONString(secretLevelList));
		}
		   
		   
		List<CtpEnumItem> urgentLevelList = this.enumManagerNew.getEnumItemByProCode(EnumNameEnum.edoc_urgent_level);
		if(CollectionUtils.isNotEmpty(urgentLevelList)) {
			    for(CtpEnumItem item:urgentLevelList) {
			    	item.setLabel(ResourceUtil.getString(item.getLabel()));
	            }
	            modelAndView.addObject("urgentLevelList", JSONUtil.toJSONString(urgentLevelList));
		}
		// Only the exact lowercase text "true" yields true; a missing or differently cased
		// parameter yields false, while recordType is passed on as given, possibly null.
		modelAndView.addObject("isShowRecord",("true".equals(isShowRecord)) ? true:false);
	    modelAndView.addObject("recordType", recordType);
	    return modelAndView; 
	}
	
	
	/**
	 * Decides which tabs the supervision frame shows from the current user's admin flag, roles and
	 * resource codes; a current user is required.
	 */
	public ModelAndView superviseFrame(HttpServletRequest request,HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView("common/supervise/superviseDetail/superviseFrame");
		User user = AppContext.getCurrentUser();
		boolean isAdmin=false;
		// The admin branch sets only isAdmin and showTab, so isFormAdmin, isDeptAdmin and
		// hasSupervise are absent from the model for admins.
		if(user.isAdmin()){
			isAdmin=true;
			modelAndView.addObject("isAdmin",isAdmin);
			modelAndView.addObject("showTab",true);//如果是系统管理员 就要显示 督办的tab选项
		}else{
			// Roles are matched by exact name and the loop never breaks, so role order does not
			// matter; FormAdmin and BusinessDesigner both set the same isFormAdmin flag.
			List<MemberRole> memberRoles =	orgManager.getMemberRoles(user.getId(), null);
			boolean isFormAdmin=false;
			boolean isDeptAdmin=false;
			for (MemberRole role : memberRoles) {
				if("FormAdmin".equals(role.getRole().getName())){
					isFormAdmin=true; //表单管理员
				}
				
				if("BusinessDesigner".equals(role.getRole().getName())){
					isFormAdmin=true;  //业务设计员
				}
				
				if("DepManager".equals(role.getRole().getName())){         
					isDeptAdmin=true; //部门管理员
				}
			}
			modelAndView.addObject("isFormAdmin",isFormAdmin);
			modelAndView.addObject("isDeptAdmin",isDeptAdmin);
			boolean hasSupervise=false; //部门管理员判断是否还有 督导的资源
			if(user.hasResourceCode("F01_supervise")){
				hasSupervise=true;
			}
			
			// A department manager alone does not get the tab: for example a user with only
			// DepManager and without F01_supervise has isDeptAdmin true but showTab false.
			if(hasSupervise || isFormAdmin){
				modelAndView.addObject("showTab",true);//部门管理员 如果还有督导
			}else{
				modelAndView.addObject("showTab",false);
			}
			
			modelAndView.addObject("hasSupervise", hasSupervise);
		}
		return modelAndView;
	}
	/**
	 * Opens the manager's supervision page with a default date range and two display switches from
	 * performance configuration.
	 */
	public ModelAndView myManagerSupervise(HttpServletRequest request,HttpServletResponse response) throws Exception{
		ModelAndView mav = new ModelAndView("common/supervise/superviseDetail/myManagerSupervise");
		//统计 删修改开始时间、结束时间，不填写默认本周一 周日
		String managerType = request.getParameter("managerType");
		mav.addObject("managerType", managerType);
		mav.addObject("beginDate", Datetimes.formatDate(Datetimes.getFirstDayInWeek(new Date())));
		mav.addObject("endDate", Datetimes.formatDate(Datetimes.getLastDayInWeek(new Date())));
		
		// Both configuration values are passed through as raw strings, possibly null, and the view
		// interprets them.
		String isShowStatisticalToolBar = PerformanceConfig.getInstance().getConfig("col.todo.statistical");
		mav.addObject("isShowStatisticalToolBar", isShowStatisticalToolBar);
		
		String isShowTotal=PerformanceConfig.getInstance().getConfig("col.grid.total");
		mav.addObject("isShowTotal", isShowTotal);
		return mav;
	}
	/**
	 * 获得督办记录列表
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView listRecord(HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Opens the supervision record list, passing through the record type and any template ids
		// from the portal link.
		ModelAndView modelAndView = new ModelAndView("common/supervise/superviseDetail/recordDetailList");
		 String recordType = request.getParameter("record");
		 modelAndView.addObject("recordType", recordType);
		 
		 //首页督办展现中已设督办跳转到督办中心带查询条件
		 String templeteIds=request.getParameter("templeteIds");
		 // A missing templeteIds becomes an empty string so the view always receives a string.
		 modelAndView.addObject("paramTemplateIds",templeteIds==null?"":templeteIds);
		 
		
		return modelAndView;
	}
	
	/**
	 * 显示督办描述信息
	 */
	public ModelAndView showDescription(HttpServletRequest request,HttpServletResponse response) throws Exception{
	    // Shows one record's description, title and status; a blank id renders the page empty, a
	    // non-numeric id throws NumberFormatException, and an unknown id leaves the attributes
	    // unset.
	    super.noCache(response); 
		ModelAndView mv = new ModelAndView("common/supervise/superviseDetail/superviseDescription");
		String superviseId = request.getParameter("superviseId");
		if(Strings.isNotBlank(superviseId)){
			CtpSuperviseDetail detail = superviseManager.get(Long.parseLong(superviseId));
			if(null != detail) {
				mv.addObject("content", detail.getDescription());
				mv.addObject("title", detail.getTitle());
				mv.addObject("status", detail.getStatus());
			}
		}
		return mv;
	}
	
	
	
	/**
	 * 更新督办内容和提醒时间
	 */
	public ModelAndView updateContentAndDate(HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Reads the JSON request parameters rather than query parameters; the reminder time must
		// match the pattern yyyy-MM-dd HH:mm, and the update runs only when detailId is present;
		// returning null renders no view.
		Map map = ParamUtil.getJsonParams();
		String description = (String) map.get("description");
    	String superviseId  =  (String) map.get("detailId");
    	String awakeDate = (String) map.get("awakeDate");
    	Date adate = DateUtil.parse(awakeDate,"yyyy-MM-dd HH:mm");
    	if(null!=superviseId){
    		superviseManager.updateDescDate(Long.parseLong(superviseId), description,adate);
    	}
    	return null;
	}
	
	/**
	 * Updates only the description text from plain request parameters.
	 */
	public ModelAndView updateContent(HttpServletRequest request,HttpServletResponse response) throws Exception{
		
		String description = request.getParameter("content");
    	String superviseId = request.getParameter("superviseId");
    	// Both parameters must be non-null, but an empty content string passes this check and is
    	// written.
    	if(null!=superviseId && null!=description){
    		superviseManager.updateContent(Long.parseLong(superviseId), description);
    	}
    	
    	return null;
	}
	
	
	/**
	 * 跳转日志查看页面
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView showLog(HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Returns the log page without model data; the page loads its own content.
		return new ModelAndView("common/supervise/superviseDetail/superviseLog");
	}
	
	
	
	//显示督办的状态
	public ModelAndView showAffair(HttpServletRequest request,HttpServletResponse response) throws Exception{
		// The id is copied as a request attribute rather than a model object for the status view
		// to read.
		String id = request.getParameter("id");
		request.setAttribute("id", id);
		return new ModelAndView("common/supervise/showAffair");
	}
	
	
	//删除督办
	public ModelAndView deleteSupervise(HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Deletion is done with the current user's id and the raw id string, then the browser is
		// redirected to listSupervise with the same app parameter.
		String id = request.getParameter("id");
		String app = request.getParameter("app");
		long userId = AppContext.currentUserId();
		superviseManager.deleteSupervised(userId, id);
		return super.redirectModelAndView("supervise.do?method=listSupervise&app="+app);
		
	}
	

	/**
	 * 各个模板设置弹出页面
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView openSuperviseWindow(HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Builds the supervision settings pop-up either from request values or, on first load,
		// from the settings the manager parses for the process.
		ModelAndView mav = new ModelAndView("common/supervise/superviseWindow");
		String _superviseType = request.getParameter("superviseType");//督办类型，
		String _isSubmit = request.getParameter("isSubmit");//是否终止或者直接关闭窗口
		
		String _moduleId = request.getParameter("moduleId");//moduleId==0为新建，已经督办过的应流程id等数据
		String _templateId = request.getParameter("templateId");//templateId不为空是模板或表单
		String _isTemplate = request.getParameter("isTemplate");
		String _unCancelledVisor=request.getParameter("unCancelledVisor");//未归属的不能撤销的督办人
		// Only the exact text "yes" marks the window as a template setting.
		if("yes".equals(_isTemplate)){
			mav.addObject("isTemplate", Boolean.TRUE);
		}else{
			mav.addObject("isTemplate", Boolean.FALSE);
		}
		String _detailId = request.getParameter("superviseId");
		
		String _awakeDate = request.getParameter("awakeDate");//督办时限
		String _superviseTitle = request.getParameter("superviseTitle");
		String _supervisors = request.getParameter("supervisors");
		String _supervisorsId = request.getParameter("supervisorsId");
		request.getParameter("forShow");
		String _role = request.getParameter("role");
		String _templateDateTerminal =request.getParameter("templateDateTerminal");//流程期限
		
		// Each comma-separated role becomes a model attribute whose key and value are the same
		// token, e.g. "a,b" adds a="a" and b="b", letting the view test for a role by presence;
		// these tokens come from the request value, before any reload below.
		if(Strings.isNotBlank(_role)){
			for(String s : _role.split(",")){
				mav.addObject(s, s);
			}
		}
		String hasLoad = request.getParameter("hasLoad");
		// The reload runs only when hasLoad is exactly "0" and moduleId is non-blank;
		// superviseType must then be numeric for the enum lookup, and the parsed settings override
		// every request value except superviseType, isSubmit, moduleId, templateId and isTemplate.
		if("0".equals(hasLoad) && Strings.isNotBlank(_moduleId)){
			//模板回显加载默认督办设置
			String startMemberId = request.getParameter("startMemberId");
			SuperviseSetVO ssvo = superviseManager.parseProcessSupervise(
					Strings.isBlank(_moduleId)?null:Long.valueOf(_moduleId),
					Strings.isNotBlank(_templateId)?Long.valueOf(_templateId):null,
					Strings.isBlank(startMemberId)?null:Long.valueOf(startMemberId),
					SuperviseEnum.EntityType.valueOf(Integer.valueOf(_superviseType)));
			_unCancelledVisor = ssvo.getUnCancelledVisor();
			_awakeDate = ssvo.getAwakeDate();
			// A null template deadline becomes an empty string, while a null detail id stays null.
			_templateDateTerminal = ssvo.getTemplateDateTerminal()==null?"":String.valueOf(ssvo.getTemplateDateTerminal());
			_superviseTitle = ssvo.getTitle();
			_supervisors = ssvo.getSupervisorNames();
			_supervisorsId = ssvo.getSupervisorIds();
			_detailId = ssvo.getDetailId()==null?null:String.valueOf(ssvo.getDetailId());
			_role = ssvo.getRole();
		}
		
		
		// Every value is placed in the model whether it came from the request or from the reload.
		mav.addObject("unCancelledVisor", _unCancelledVisor);
		mav.addObject("superviseType", _superviseType);
		mav.addObject("isSubmit", _isSubmit);
		mav.addObject("moduleId", _moduleId);
		mav.addObject("templateId", _templateId);
		mav.addObject("awakeDate", _awakeDate);
		mav.addObject("templateDateTerminal", _templateDateTerminal);
		mav.addObject("superviseTitle", _superviseTitle);
		mav.addObject("supervisors", _supervisors);
		mav.addObject("supervisorsId", _supervisorsId);
		mav.addObject("detailId", _detailId);
		mav.addObject("role", _role);
		
		return mav;
	}
	
	/**
	 * Builds the supervision dialog data for one process summary as a map stored under the request
	 * attribute ffsuperviseDialog.
	 */
	public ModelAndView superviseDialog(HttpServletRequest  request,HttpServletResponse response) throws Exception{
		ModelAndView mav = new ModelAndView("common/supervise/superviseDialog");
		
		String _summaryId = request.getParameter("summaryId");
		String _appKey = request.getParameter("appKey");
		Map map = new HashMap();
		// entityId is always set to the raw summaryId, even when blank; the supervision keys are
		// added only when both summaryId and appKey are non-blank and a record exists for that
		// summary.
		map.put("entityId", _summaryId);
		
		if(Strings.isNotBlank(_summaryId) && Strings.isNotBlank(_appKey)){
			Long summaryId = Long.parseLong(_summaryId);
			Integer.parseInt(_appKey);
			CtpSuperviseDetail detail = superviseManager.getSupervise(summaryId);
			if(detail != null){
				List<CtpSupervisor> supervisors = superviseManager.getSupervisors(detail.getId());
				// Joins supervisor ids with commas and no trailing separator, e.g. ids 11, 22 and
				// 33 give "11,22,33"; an empty or null list gives an empty string.
				StringBuilder supervisorsId = new StringBuilder();
				if(supervisors != null){
					for(int i = 0 ; i < supervisors.size() ; i++){
						supervisorsId.append(supervisors.get(i).getSupervisorId());
						if(i<supervisors.size()-1){
							supervisorsId.append(",");
						}
					}
				}
				map.put("superviseId", detail.getId());
				map.put("supervisors", detail.getSupervisors());
				map.put("supervisorsId", supervisorsId.toString());
				map.put("title", detail.getTitle());
				map.put("description", detail.getDescription());
				map.put("awakeDate", Datetimes.format(detail.getAwakeDate(), "yyyy-MM-dd HH:mm"));
				// countNum is the number of log entries for the summary and is left out when the
				// manager returns null.
				List list = superviseManager.getLogBySummaryId(summaryId);
				if(list != null){
					map.put("countNum", list.size());
				}
			}
		}
		// appKey is copied from the request even when blank, so the dialog can still submit it.
		map.put("appKey", request.getParameter("appKey"));
		request.setAttribute("ffsuperviseDialog" ,map);
		return mav;
	}
	
	/**
	 * Saves, updates or deletes the supervision settings of one process summary; returns null so
	 * no view is rendered.
	 */
	public ModelAndView saveSupervise(HttpServletRequest  request,HttpServletResponse response) throws Exception{
		User user = AppContext.getCurrentUser();
		//表格传递的参数
		String superviseId=request.getParameter("superviseId");//督办ID:superviseId
		String  supervisorNames=request.getParameter("supervisorNames");//督办人名称           supervisorNames
		String  superviseDate=request.getParameter("superviseDate");//督办时限              superviseDate
		String  title=request.getParameter("title");//督办主旨             title
		String  summaryId=request.getParameter("summaryId");//表单ID      summaryId
		String appKey = request.getParameter("appKey");//应用APPKEY   appKey
		
		Integer importantLevel=0;
		String subject="";
		String forwardMember="";
		
		// The delete path is taken only when superviseId is non-blank and isDelete is exactly
		// "true"; summaryId must then be numeric.
		if(Strings.isNotBlank(superviseId) &&"true".equals(request.getParameter("isDelete"))){//如果是删除的时候,superviseId等于前面督办的设置会变为空
			superviseManager.deleteSuperviseAllAndSendMsgById(Long.parseLong(superviseId), Long.valueOf(summaryId), null);
		}else{
			String  supervisorsId=request.getParameter("supervisorsId");//督办人ID	           supervisorId
			supervisorsId.split(",");
			// In the save path appKey, summaryId and supervisorsId must all be present and appKey
			// and summaryId numeric; a blank superviseId hands the manager a null detail id.
			int _appKey = Integer.parseInt(appKey);
			//保存督办信息
			SuperviseSetVO ssvo=new SuperviseSetVO();
			ssvo.setAwakeDate(superviseDate);
			ssvo.setDetailId((Strings.isNotBlank(superviseId))?Long.valueOf(superviseId):null);
			ssvo.setSupervisorIds(supervisorsId);
			ssvo.setSupervisorNames(supervisorNames);
			ssvo.setTitle(title);
			// The message parameter is built with true, level 0, empty subject and forward member,
			// and the current user's id.
			SuperviseMessageParam smp = new SuperviseMessageParam(true, importantLevel, subject, forwardMember, user.getId());
			superviseManager.saveOrUpdateSupervise4Process(ssvo,smp,Long.parseLong(summaryId),SuperviseEnum.EntityType.valueOf(_appKey));
		}
			return null;		
		
	}
	
	
	/**
	 * Takes no request input and delegates entirely to the manager; returns null so no view is
	 * rendered.
	 */
	public ModelAndView saveOrUpdateSupervise(HttpServletRequest  request,HttpServletResponse response) throws Exception{
		superviseManager.saveOrUpdateSupervise4ProcessImmediate();
		return null;
	}
	
	
	
	/**
	 * 把督办基本信息Po转化为 vo .。
	 * @param detail
	 * @param ctpSuperviseVO
	 * @return
	 */
	private CtpSuperviseVO  Po2Vo(CtpSuperviseDetail detail, CtpSuperviseVO ctpSuperviseVO){
		//把数据 赋予到 VO
		ctpSuperviseVO.setId(detail.getId());
		// Fields are copied one to one into the VO the caller passes in, and that same instance is
		// returned; detail must be non-null.
		ctpSuperviseVO.setTitle(detail.getTitle());
		ctpSuperviseVO.setEntityType(detail.getEntityType());
		ctpSuperviseVO.setEntityId(detail.getEntityId());
		ctpSuperviseVO.setSenderId(detail.getSenderId());
		ctpSuperviseVO.setStatus(detail.getStatus());
		ctpSuperviseVO.setSupervisors(detail.getSupervisors());
		ctpSuperviseVO.setDescription(detail.getDescription());
		ctpSuperviseVO.setCount(detail.getCount());
		ctpSuperviseVO.setAwakeDate(detail.getAwakeDate());
		ctpSuperviseVO.setRemindMode(detail.getRemindMode());
		ctpSuperviseVO.setScheduleProp(detail.getScheduleProp());
		ctpSuperviseVO.setCreateDate(detail.getCreateDate());
		ctpSuperviseVO.setTemplateDateTerminal(detail.getTemplateDateTerminal());
		ctpSuperviseVO.setSuperviseDateType(detail.getSuperviseDateType());
		return ctpSuperviseVO;
	}
	
	
	/**
	 *修改督办基本信息的提醒时间
	 */
	public ModelAndView modifySupervise(HttpServletRequest  request,HttpServletResponse response) throws Exception{
		// Changes the reminder time of one record and redirects to listSupervise; superviseId must
		// be numeric and awakeDate must match yyyy-MM-dd HH:mm.
		String superviseId = request.getParameter("superviseId");
		String awakeDate = request.getParameter("awakeDate");
		Date adate = DateUtil.parse(awakeDate,"yyyy-MM-dd HH:mm");
		superviseManager.updateAwakeDate(Long.parseLong(superviseId), adate);
		String _url = "supervise.do?method=listSupervise&app="+request.getParameter("app");
		_url =this.addUrlPath(_url, request);
		return super.redirectModelAndView(_url);
		
	}
	
	 /**
	  * Appends the business-configuration context only when srcFrom is exactly "bizconfig"; e.g.
	  * with templeteIds=5 the URL gains "&srcFrom=bizconfig&condition=templeteIds&templeteIds=5",
	  * and a blank templeteIds adds just the srcFrom part.
	  */
	 private String addUrlPath(String urlStr,HttpServletRequest request){
		 String _urlStr=urlStr;
		 if("bizconfig".equals(request.getParameter("srcFrom"))){
			 _urlStr+="&srcFrom=bizconfig";
				if(Strings.isNotBlank(request.getParameter("templeteIds"))){
				_urlStr+="&condition=templeteIds&templeteIds="+request.getParameter("templeteIds");
			}
		 }
		 return _urlStr;
	 }

	 
	 /**
	  * 更多页面
	  */
	 public ModelAndView moreSupervise(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Builds the portal "more" page of supervision items: reads portlet preferences into a
		// condition map, queries one page plus counts per category, and stores the page in request
		// attribute ffmoreList.
		ModelAndView modelAndView = new ModelAndView("apps/collaboration/moreSupervise");
		Map<String,List<Object>> conditon =new HashMap<String,List<Object>>();
		String fragmentId = request.getParameter("fragmentId");
		String ordinal = request.getParameter("ordinal");
		String entityType = request.getParameter("entityType");
		
		String columnsName=ReqUtil.getString(request, "columnsName");
		modelAndView.addObject("columnsName", columnsName);//穿件显示的主旨的列名称
		
		Map<String, String> preference = null;
		// Without fragmentId no preferences are read, so the condition holds only entityType and
		// no row, panel or show flags are set; a present fragmentId must be numeric.
		if(StringUtils.isNotBlank(fragmentId)){
			preference = portalApi.getPropertys(Long.parseLong(fragmentId),ordinal);
			String rowStr = preference.get("rowList");
			// Ensures deadline sits before category: "subject,category,sendUser" becomes
			// "subject,deadline,category", dropping whatever followed the first ",category", and
			// "subject,sendUser" becomes "subject,sendUser,deadline"; a blank value falls back to
			// the default column list.
			if(Strings.isBlank(rowStr)){
				rowStr="subject,receiveTime,sendUser,deadline,category";
			}else{
				int index = rowStr.indexOf(",category");
				if(index!=-1){
					rowStr = rowStr.substring(0, index)+",deadline,category";
				}else{
					rowStr +=",deadline";
				}
			}
			
			List<Object> rowList = new ArrayList<Object>();
			rowList.add(rowStr);
			conditon.put("rowList", rowList);
			
			String panel = SectionUtils.getPanel("all", preference);
			String tempStr = preference.get(panel + "_value");
			// Both categories are shown when the panel is all or importLevel or its stored value
			// is blank; for other panels with a value, only track_catagory sets these flags below,
			// so templete_pending leaves both absent.
			if("all".equals(panel) || "importLevel".equals(panel) || Strings.isBlank(tempStr)){
				modelAndView.addObject("isShowEdoc", true);
				modelAndView.addObject("isShowCol", true);
			}
			//所属应用处理;
			//公文也叫category，panel和条件间接关联性（不联得到）
			String portletQc =null;
			if(!"all".equals(panel) && StringUtils.isNotBlank(tempStr)){
				boolean isShowEdoc = false;
				boolean isShowCol = false;
				if(tempStr.indexOf("catagory_edoc") !=-1){
					isShowEdoc =true;
				}
				if(tempStr.indexOf("catagory_coll") !=-1 || tempStr.indexOf("catagory_collOrFormTemplete") !=-1){
					isShowCol = true;
				}
				// The "catagory_coll" substring also matches "catagory_collOrFormTemplete", so the
				// first test alone already covers both collaboration values.
				if("track_catagory".equals(panel)){
					portletQc = "category";
					modelAndView.addObject("isShowEdoc", tempStr.indexOf("catagory_edoc")!=-1);
					modelAndView.addObject("isShowCol", tempStr.indexOf("catagory_coll")!=-1||tempStr.indexOf("catagory_collOrFormTemplete")!=-1);
				}else if("importLevel".equals(panel)){
					portletQc = "importLevel";	
				}else if("templete_pending".equals(panel)){
					portletQc = "templete";
				}
				List<Object> l=new ArrayList<Object>();
				// An unrecognized panel leaves portletQc null, so no filter is added, yet
				// condtionType and condtionValue are still set, possibly null.
				if(Strings.isNotBlank(portletQc)){
					l = new ArrayList<Object>();
					l.add(tempStr);
					conditon.put(portletQc, l);
				}
			}
			modelAndView.addObject("condtionType", portletQc);
			modelAndView.addObject("condtionValue", tempStr);
		}
		
		boolean isColSupervisePage = false;
		boolean isEdocSupervisePage = false;
		List allQueryList = new ArrayList();
		List colQueryList = new ArrayList();
		List edocQueryList =new ArrayList();
		colQueryList.add(1);
		edocQueryList.add(2);
		allQueryList.add(1);
		allQueryList.add(2);
		FlipInfo flipInfo = new FlipInfo();
		// entityType "1" queries list [1], "2" queries [2], and any other value, including none,
		// queries [1, 2].
		if("1".equals(entityType)){   //协同督办
			isColSupervisePage = true;
			conditon.put("entityType", colQueryList);
		}else if("2".equals(entityType)){//公文督办
			isEdocSupervisePage=true;
			conditon.put("entityType", edocQueryList);
		}else{//全部
			conditon.put("entityType", allQueryList);
		}
		int totalCount =0;
		int colCount =0;
		int edocCount=0;
		// The shown category's count is the page total read from flipInfo; the other category is
		// counted by temporarily switching entityType, then the original list is restored so the
		// condition stored in flipInfo matches the listed items.
		if(isColSupervisePage){
			superviseManager.getSuperviseList4Portal(flipInfo, conditon);
			colCount=flipInfo.getTotal();
			conditon.put("entityType", edocQueryList);
			edocCount = superviseManager.getSuperviseListCount(conditon);
			totalCount = colCount + edocCount;
			conditon.put("entityType", colQueryList);
		}else if(isEdocSupervisePage){
			superviseManager.getSuperviseList4Portal(flipInfo, conditon);
			edocCount=flipInfo.getTotal();
			conditon.put("entityType", colQueryList);
			colCount = superviseManager.getSuperviseListCount(conditon);
			totalCount = colCount + edocCount;
			conditon.put("entityType", edocQueryList);
		}else{
			superviseManager.getSuperviseList4Portal(flipInfo, conditon);
			totalCount=flipInfo.getTotal();
			conditon.put("entityType", colQueryList);
			colCount = superviseManager.getSuperviseListCount(conditon);
			edocCount = totalCount-colCount;
			conditon.put("entityType", allQueryList);
		}
		modelAndView.addObject("ordinal", ordinal);
		modelAndView.addObject("colSize", colCount);
		modelAndView.addObject("edocSize", edocCount);
		modelAndView.addObject("total", totalCount);
		modelAndView.addObject("entityType", entityType);
		flipInfo.setParams(conditon);
		request.setAttribute("ffmoreList", flipInfo);
		
		//国际化 重大全局变量 针对多语言版本给详细页面放入重大的国际化
		SuperviseController.putImportantI18n2Session();
		
		return modelAndView;
	 }

    /**
     * Looks up the enum manager bean from AppContext because a static method cannot use the
     * injected field; starts from the resource text for edoc.urgentlevel.pingji and replaces it
     * with the localized label of the urgent-level item whose value is "2", the last such item
     * winning if several match, then stores it in the request context as i18nValue2.
     */
    public static void putImportantI18n2Session(){
		EnumManager enumManager = (EnumManager)AppContext.getBean("enumManagerNew");
		List<CtpEnumItem> secretLevelItems = enumManager.getEnumItems(EnumNameEnum.edoc_urgent_level);
		String i18nValue2 = ResourceUtil.getString("edoc.urgentlevel.pingji");
		if(Strings.isNotEmpty(secretLevelItems)){
			for(CtpEnumItem item : secretLevelItems){
				if("2".equals(item.getValue())){
					 i18nValue2 = ResourceUtil.getString(item.getLabel());
				}
			}
		}
		AppContext.putRequestContext("i18nValue2", i18nValue2);
	}
}
