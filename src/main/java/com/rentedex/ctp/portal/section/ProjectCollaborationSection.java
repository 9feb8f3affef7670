/*
 * Renders a portal section that lists one project phase's collaboration affairs as a multi-row
 * table with bottom buttons. projection collects the project, phase, user and page size from the
 * preferences, asks collProjectManager first for the affairs and then for display rows built from
 * them, and passes the rows to getTemplete. getTemplete builds one table row per display row, with
 * the columns chosen by the "columnProperty" preference. escapeHtml and convertPortalBodyType
 * supply the subject text and its icon classes. projection then adds the new-collaboration,
 * template and "more" buttons, depending on the project's state and the user's rights.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.apps.collaboration.enums.CollaborationEnum;
import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.apps.project.enums.ProjectPurviewEnums;
import com.rentedex.apps.taskmanage.util.MenuPurviewUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.CollProjectManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete.HANDLER_PARAMETER;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete.OPEN_TYPE;
import com.rentedex.ctp.portal.section.templete.MultiRowVariableColumnTemplete;
import com.rentedex.ctp.portal.section.templete.MultiRowVariableColumnTemplete.Cell;
import com.rentedex.ctp.portal.section.templete.MultiRowVariableColumnTemplete.Row;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Both collaborators are injected through setters and stay null until set, and projection
 * dereferences both.
 */
public class ProjectCollaborationSection extends BaseSectionImpl{
	
	/**
	 * Failures from the manager and from the project lookup are logged here so that the section
	 * still renders.
	 */
	private Logger log = Logger.getLogger(ProjectCollaborationSection.class);
	
    private ProjectApi projectApi;
    
    private CollProjectManager collProjectManager;

	
	

	public void setProjectApi(ProjectApi projectApi) {
		this.projectApi = projectApi;
	}

	public void setCollProjectManager(CollProjectManager collProjectManager) {
		this.collProjectManager = collProjectManager;
	}

	@Override
	public String getIcon() {
		return null;
	}

	@Override
	public String getId() {
		return "projectCollaboration";
	}

	@Override
	public String getName(Map<String, String> preference) {
		return SectionUtils.getSectionName(ResourceUtil.getString("project.collaboration.subject.name"), preference);
	}

	@Override
	public String getBaseName() {
		return  ResourceUtil.getString("project.collaboration.subject.name");
	}
	
	@Override
	public String getBaseName(Map<String, String> preference) {
		// A "columnsName" entry replaces the localized default whenever its value is non-null,
		// even when it is empty. The preference map itself must not be null.
		String name = ResourceUtil.getString("project.collaboration.subject.name");
		if (preference.get("columnsName") != null) {
			name = preference.get("columnsName");
        }
		return name;
	}

	@Override
	public Integer getTotal(Map<String, String> preference) {
		return null;
	}

	@Override
	public boolean isAllowUsed() {
		// The section is offered only to users who hold the "F01_listPending" resource code. A
		// current user must be bound to the context.
		User user = AppContext.getCurrentUser();
        return  user.hasResourceCode("F01_listPending");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public BaseSectionTemplete projection(Map<String, String> preference) {
        MultiRowVariableColumnTemplete c = new MultiRowVariableColumnTemplete();
        // Only the first element of the returned size array is used, as the number of rows.
        int[] wh = c.getPageSize(preference);
        int pageSize = wh[0];
        // The default lists all five optional columns. The same preference is read again in
        // getTemplete to decide which cells to add.
        String columnProperty = ParamUtil.getString(preference, "columnProperty", "subject,createDate,senderId,state,canForward");
        String sectionEntityId = ParamUtil.getString(preference, "entityId");
        boolean isEnd = false;
        // projectId is null when "ownerId" is absent, while phaseId falls back to 1 when "sprint"
        // is absent.
        Long projectId =  ParamUtil.getLong(preference, "ownerId", null);
        Long phaseId =  ParamUtil.getLong(preference, "sprint", 1L);
        Map<String,Object> params = new HashMap();
        params.put("columnProperty",columnProperty);
        params.put("projectId",projectId);
        params.put("phaseId",phaseId);
        // The current user id is passed under both "memberId" and "userId".
        params.put("memberId",AppContext.currentUserId());
        params.put("sectionEntityId",sectionEntityId);
        params.put("userId",AppContext.currentUserId());
        params.put("count",pageSize);
        
        List<CtpAffair> affairs = new ArrayList<CtpAffair>();
        List<CollProjectRow> rowList = new ArrayList<CollProjectRow>();
        // If either manager call throws, the error is logged and rowList keeps whatever it held,
        // so with an early failure the section shows no rows, only its buttons.
        try {
        	affairs = collProjectManager.getProjectCollaborationAffair(params);
        	rowList = collProjectManager.getProjectCollaborationProjectRow(affairs,params);
		} catch (BusinessException e1) {
			log.error("", e1);
		}
        c = getTemplete(c, rowList, preference);
        // The data count is set to the page size rather than to the number of rows actually built.
        c.setDataNum(pageSize);
        List<ProjectPurviewEnums> roleList = new ArrayList<ProjectPurviewEnums>();
    	int managerFlag = roleList.contains(ProjectPurviewEnums.manange)?1:0;
		// isEnd becomes true only when the project state equals STATE_CLOSE widened to an Integer.
		// If getProject throws, isEnd stays false, so the create and template buttons still
		// appear.
		try {
			ProjectBO project = this.projectApi.getProject(projectId);
	        //项目是否已是完成状态
			isEnd = Integer.valueOf(ProjectBO.STATE_CLOSE.byteValue()).equals(project.getProjectState());
		} catch (BusinessException e) {
			 log.error("项目ID为"+projectId+"获取projectSummaryInfo失败",e);
		}
        // The new-collaboration button needs both an open project and the user's permission to
        // create collaborations.
        if(!isEnd && MenuPurviewUtil.isHaveNewColl(AppContext.getCurrentUser())) {
        	c.addBottomButton(ResourceUtil.getString("project.info.newColl"), "javascript:vPortal.sectionHandler.multiRowVariableColumnTemplete.newProjectCollaborationEvent('"+projectId+"')",null, "sectionNewIco");
        }
        // A single builder is reused for two URLs and is cleared before each. With context path
        // "/app", project 12 and phase 1, this yields
        // "/app/collaboration/collProjectController.do?method=moreProjectTemplete&projectId=12&phaseId=1&managerFlag="
        // plus the flag and the CSRF suffix.
        StringBuilder urlStr = new StringBuilder();
		urlStr.setLength(0);
		urlStr.append(AppContext.getRawRequest().getContextPath());
		urlStr.append("/collaboration/collProjectController.do?method=moreProjectTemplete&projectId=").append(projectId);
		urlStr.append("&phaseId=").append(phaseId);
		urlStr.append("&managerFlag=").append(managerFlag);
		urlStr.append(Functions.csrfSuffix());
		if(isEnd){
			//项目完成就不能再有再新建项目协同的的入口
		}else{
			 // The template button, like the new-collaboration button, is offered only while the
			 // project is not closed.
			 c.addBottomButton(ResourceUtil.getString("project.body.templates.label"), "javascript:vPortal.sectionHandler.multiRowVariableColumnTemplete.redirectProjectSpace('"+urlStr.toString()+"')",null,"sectionProjectTempIco");
		}
        // The second URL differs only in its method name, and the "more" button it feeds is added
        // whatever the project state.
        urlStr.setLength(0);
		urlStr.append(AppContext.getRawRequest().getContextPath());
		urlStr.append("/collaboration/collProjectController.do?method=moreProjectCol&projectId=").append(projectId);
		urlStr.append("&phaseId=").append(phaseId);
		urlStr.append("&managerFlag=").append(managerFlag);
		urlStr.append(Functions.csrfSuffix());
        c.addBottomButton(ResourceUtil.getString("common_more_label"), "javascript:vPortal.sectionHandler.multiRowVariableColumnTemplete.redirectProjectSpace('"+urlStr.toString()+"')");
        return c;
	}
	
	/**
	 * Each display row becomes one table row, kept in list order. The subject cell always comes
	 * first, and each later cell is added only when its column name occurs as a substring of the
	 * columnProperty preference. Rows can therefore end up with different numbers of cells.
	 */
	private MultiRowVariableColumnTemplete getTemplete(MultiRowVariableColumnTemplete c,List<CollProjectRow> rowList,Map<String, String> preference){
		
		String rowStr = ParamUtil.getString(preference, "columnProperty", "subject,createDate,senderId,state,canForward");
		for(CollProjectRow pendingRow:rowList){
			Row row = c.addRow();
			Cell subjectCell = row.addCell();
			// The subject is escaped because it is set as HTML, and its link opens in a new
			// window.
			subjectCell.setCellContentHTML(escapeHtml(pendingRow.getSubject()));
			subjectCell.setLinkURL(pendingRow.getLink(), OPEN_TYPE.href_blank);
			subjectCell.setHasAttachments(pendingRow.getHasAttachments());
			subjectCell.setBodyType(pendingRow.getBodyType());
            // Only importance levels 2 to 5 get an icon, so level 3 gives "ico16 important3_16",
            // while null and level 1 give none.
            if(pendingRow.getImportantLevel()!=null && pendingRow.getImportantLevel() > 1 && pendingRow.getImportantLevel() <6){
            	subjectCell.addExtPreClasses("ico16 important" + pendingRow.getImportantLevel() + "_16");
            }
            
            if(pendingRow.getHasAttachments()){
            	subjectCell.addExtClasses("ico16 vp-attachment");
            }
            
            // The finished-flow icon takes precedence: the stopped icon is checked only when
            // processOver is not the ordinal of the finish state.
            if(Integer.valueOf(CollaborationEnum.flowState.finish.ordinal()).equals(pendingRow.getProcessOver())) {
            	subjectCell.addExtPreClasses("ico16 flow3_16");
            }else if (pendingRow.isProcessStop()){
            	subjectCell.addExtPreClasses("ico16 flow1_16");
            }
            
            String bodyType = pendingRow.getBodyType();
            // Body types "10" and "30" get no type icon. Others are mapped, and every class except
            // the video one is prefixed with "office", so "41" gives "doc_16" and then
            // "officedoc_16". Unmatched types map to "html_16", and the resulting "officehtml_16"
            // is not added.
            if(Strings.isNotBlank(bodyType) && !"10".equals(bodyType) && !"30".equals(bodyType)){
                String bodyTypeClass = convertPortalBodyType(bodyType);
                if(!"meeting_video_16".equals(bodyTypeClass)) {
                    bodyTypeClass = "office" + bodyTypeClass;
                }
                if(!"officehtml_16".equals(bodyTypeClass)){
                    subjectCell.addExtClasses("ico16 " + bodyTypeClass);
                }
            }
            
            //期限时间快完成的提示图标
            if(pendingRow.isOverTime() && pendingRow.isShowClockIcon()){
            	subjectCell.addExtClasses("ico16 extended_red_16");
            }else if(pendingRow.isShowClockIcon() && !pendingRow.isOverTime()){
            	subjectCell.addExtClasses("ico16 extended_blue_16");
            }
            
            if(rowStr.indexOf("createDate") > -1){
            	Cell createDateCell = row.addCell();
            	String dateTime = pendingRow.getCreateDate();
            	// The date is shown in gray, with the full date also placed in the title tooltip.
            	createDateCell.setCellContentHTML("<span class='color_gray' title='"+dateTime+"'>"+dateTime+"</span>");
            }
            
            if(rowStr.indexOf("senderId") > -1){
            	Cell createMemberCell = row.addCell();
            	// The full member name goes into alt, while the visible text is cut to its first
            	// four characters plus "..." when it is longer than four. A six-character name,
            	// for example, shows four characters and "...". The name is escaped after
            	// truncation.
            	String createMemberName = Functions.showMemberName(pendingRow.getSenderId());
            	createMemberCell.setAlt(createMemberName);
            	if(Strings.isNotBlank(createMemberName) && createMemberName.length() > 4){
            		createMemberName = createMemberName.substring(0,4) + "...";
            	}
            	createMemberCell.setCellContentHTML(escapeHtml(createMemberName));
            }
            
            if(rowStr.indexOf("state") > -1){
            	Cell stateCell = row.addCell();
            	String url = "";
            	// The state picks the list that a click opens: sent, done, or pending for any
            	// other state. getState must not be null, since equals is called on it.
            	if(pendingRow.getState().equals(StateEnum.col_sent.getKey())){
            		url = "/collaboration/collaboration.do?method=listSent";
            	}else if(pendingRow.getState().equals(StateEnum.col_done.getKey())){
            		url = "/collaboration/collaboration.do?method=listDone";
            	}else{
            		url = "/collaboration/collaboration.do?method=listPending";
            	}
                // The click handler is stored under the click open type's name and carries the
                // "open_link" handler name with the list URL as its parameter.
                Map<String, Map<String, String>> categoryHandler = new HashMap<String, Map<String, String>>();
                Map<String, String> clickHandler = new HashMap<String, String>();
                clickHandler.put(HANDLER_PARAMETER.name.name(), "open_link");
                clickHandler.put(HANDLER_PARAMETER.parameter.name(), url);
                categoryHandler.put(OPEN_TYPE.click.name(), clickHandler);
                stateCell.setHandler(categoryHandler);
                stateCell.setOpenType(OPEN_TYPE.href);
            	stateCell.setCellContentHTML(pendingRow.getStateStr());
            }
            
            // The forward cell is added only when the column is requested and the row allows
            // forwarding. The anchor carries the row id and the summary id as attributes for the
            // dialog handler.
            if(rowStr.indexOf("canForward") > -1 && pendingRow.isCanForward()){
            	Cell canForwardCell = row.addCell();
            	String contentHTML = "<a onclick='vPortal.sectionHandler.multiRowVariableColumnTemplete.showForwardDialog(this)' value='"+pendingRow.getId()+"' sumId='"+pendingRow.getColSummaryId()+"'>["+ResourceUtil.getString("project.collaboration.show.forward")+"]</a>";
            	canForwardCell.setCellContentHTML(contentHTML);
            }
            
			
		}
		
		return c;
	}
	
	/**
	 * Escapes the five HTML-special characters in a single pass, so entities it produces are never
	 * escaped again. For example, "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;". Quotes are
	 * escaped as well, so the result is usable inside attribute values too. A null input returns
	 * null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Each type is recognized by its name or by its numeric code, except "videoConf", which is
	 * matched by name only. Anything else, including null, falls back to "html_16".
	 */
	private String convertPortalBodyType(String bodyType) {
        String bodyTypeClass = "html_16";
        if("FORM".equals(bodyType) || "20".equals(bodyType)){
            bodyTypeClass = "form_text_16";
        } else if("TEXT".equals(bodyType) || "30".equals(bodyType)){
            bodyTypeClass = "txt_16";
        } else if("OfficeWord".equals(bodyType) || "41".equals(bodyType)){
            bodyTypeClass = "doc_16";
        } else if("OfficeExcel".equals(bodyType) || "42".equals(bodyType)){
            bodyTypeClass = "xls_16";
        } else if("WpsWord".equals(bodyType) || "43".equals(bodyType)){
            bodyTypeClass = "wps_16";
        } else if("WpsExcel".equals(bodyType) || "44".equals(bodyType)){
            bodyTypeClass = "xls2_16";
        } else if("Pdf".equals(bodyType) || "45".equals(bodyType)){
            bodyTypeClass = "pdf_16";
        } else if("Ofd".equals(bodyType) || "46".equals(bodyType)){
            bodyTypeClass = "ofd_16";
        } else if ("videoConf".equals(bodyType)) {
            bodyTypeClass = "meeting_video_16";
        }

        return bodyTypeClass;
    }

}
