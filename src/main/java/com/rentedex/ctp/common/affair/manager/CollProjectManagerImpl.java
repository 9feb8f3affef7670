/*
 * Builds the rows of a project's collaboration portal section. Affairs of a project, and
 * optionally of one phase, are fetched through CollaborationApi and filtered by the current user's
 * menu rights for done, sent and pending items. Each kept affair is then paired with its
 * ColSummary and turned into a CollProjectRow, filling only the fields named in the requested
 * columns. getProjectCollaboration does the fetch, filter and conversion in one pass and puts the
 * rows and display settings into a ModelAndView. getProjectCollaborationAffair and
 * getProjectCollaborationProjectRow split fetching from conversion, and the latter loads all
 * summaries in one batch.
 */
package com.rentedex.ctp.common.affair.manager;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.enums.CollaborationEnum;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.taskmanage.util.MenuPurviewUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.enums.AffairExtPropEnums;
import com.rentedex.ctp.common.affair.util.AffairUtil;
import com.rentedex.ctp.common.affair.util.TypeUtilsEnum;
import com.rentedex.ctp.common.affair.util.WFComponentUtil;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.portal.section.CollProjectRow;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.web.servlet.ModelAndView;

/**
 * 
 * <p>Title: 协同栏目管理</p>
 * <p>Description: 协同栏目管理</p>
 * 
 */
public class CollProjectManagerImpl implements CollProjectManager {

    /**
     * Source of both affairs and summaries; it is set through setCollaborationApi and read by all
     * three interface methods, so it must be injected before any of them runs.
     */
    private com.rentedex.apps.collaboration.api.CollaborationApi   collaborationApi;
    
    public void setCollaborationApi(CollaborationApi collaborationApi) {
        this.collaborationApi = collaborationApi;
    }

    @Override
    public ModelAndView getProjectCollaboration(Map<String, Object> params)
            throws BusinessException {

        ModelAndView mav = new ModelAndView("apps/collaboration/projectCollaboration");
        Long userId = ParamUtil.getLong(params,"userId");
        
        mav.addObject("sectionEntityId", ParamUtil.getString(params,"sectionEntityId"));//区域
        mav.addObject("width", ParamUtil.getString(params,"width"));//宽度
        Map<String, String> ps=new HashMap<String, String>();
        String phaseId = ParamUtil.getString(params,"phaseId");
        // A phaseId of "1" leaves the phase out of the query, so affairs from every phase of the
        // project come back; any other value is passed on as the phase filter.
        if(!"1".equals(phaseId)){
          ps.put("phaseId", ParamUtil.getString(params,"phaseId"));//阶段
        }
        String projectId = ParamUtil.getString(params,"projectId");
        ps.put("projectId", projectId);//项目id
        FlipInfo fi = new FlipInfo();
        int columnsStyle = ParamUtil.getInt(params,"columnsStyle");//显示样式
        mav.addObject("columnsStyle", columnsStyle);
        int columnsCount = ParamUtil.getInt(params, "columnsCount");//行数
        mav.addObject("columnsCount", columnsCount);//行数
        // The page size is rows times columns per row: 5 rows in a 2-column style asks for 10
        // affairs, and a zero in either gives a size of 0.
        fi.setSize(columnsCount*columnsStyle);//待办数目
        String  columnProperty = ParamUtil.getString(params,"columnProperty");//自定义字段名称
        
        fi = collaborationApi.findAffairs4Project(fi, ps);
        List<CollProjectRow> leftAffairList=new ArrayList<CollProjectRow>();
        StringBuilder isHasShowMore=new StringBuilder();            //是否有更多数据
        // columnProperty is split before the data check, so it must be present even when no
        // affairs come back; its comma-separated names decide which fields convertToCtpAffair
        // fills.
        String[] columnPropertyList = columnProperty.split(",");
        if(fi!= null && fi.getData() !=null){
           //判断节点权限
            List<CtpAffair> list =  fi.getData();
            // Done and sent affairs need the done-menu right and pending ones need the pending
            // right; a skipped affair gets no row, and affairs in any other state are kept without
            // a check.
            for(CtpAffair affair:list){
                if(StateEnum.col_done.getKey() == affair.getState()){
                    if (!MenuPurviewUtil.isHaveColDone(AppContext.getCurrentUser())) {
                      continue;
                    } 
                }else if(StateEnum.col_sent.getKey() == affair.getState()){
                    if (!MenuPurviewUtil.isHaveColDone(AppContext.getCurrentUser())) {
                      continue;
                    } 
                }else if(StateEnum.col_pending.getKey() == affair.getState()){
                    if (!MenuPurviewUtil.isHaveColPending(AppContext.getCurrentUser())) {
                      continue;
                    } 
                }
               // One getColSummary call per kept affair; convertToCtpAffair reads the summary's id
               // and state directly, so a summary must exist for each kept affair.
               ColSummary colSummary= collaborationApi.getColSummary(affair.getObjectId());
               CollProjectRow pa = this.convertToCtpAffair(affair,colSummary,columnPropertyList,userId);
               leftAffairList.add(pa);
            }
            //用空行补足行数
            int count=columnsCount-(list.size()+1)/2;
               for(int j=0; j<count ; j++){
                      CollProjectRow pa = new CollProjectRow();
                      leftAffairList.add(pa);
                  }
        }
        mav.addObject("columnProperty", columnProperty);
        mav.addObject("leftAffairList", leftAffairList);
        mav.addObject("projectId", projectId);
        // sfyData reflects whether the fetch returned any affairs at all, not how many rows
        // survived the rights filter.
        mav.addObject("sfyData",CollectionUtils.isNotEmpty(fi.getData()));
        return mav;
    }

    /**
     * Runs the same project and phase query as getProjectCollaboration, but takes the page size
     * from the count parameter and returns the raw affairs with no rights filtering. The result
     * can be passed to getProjectCollaborationProjectRow, which does the filtering.
     */
    @Override
    public List<CtpAffair> getProjectCollaborationAffair(Map<String, Object> params) throws BusinessException{
        FlipInfo fi = new FlipInfo();
        Map<String, String> ps=new HashMap<String, String>();
        String phaseId = ParamUtil.getString(params,"phaseId");
        if(!"1".equals(phaseId)){
          ps.put("phaseId", ParamUtil.getString(params,"phaseId"));//阶段
        }
        String projectId = ParamUtil.getString(params,"projectId");
        ps.put("projectId", projectId);//项目id
        fi.setSize(ParamUtil.getInt(params,"count"));
        fi = collaborationApi.findAffairs4Project(fi, ps);
        return fi.getData();
    }

    /**
     * Applies the same state-based rights filter as getProjectCollaboration and collects each kept
     * affair's objectId. It fetches every summary in a single findColSummarys call, then converts
     * each kept affair with its matching summary, keeping the input order.
     */
    @Override
    public List<CollProjectRow> getProjectCollaborationProjectRow(List<CtpAffair> ctpAffairList, Map<String, Object> params) throws BusinessException{

        Long userId = ParamUtil.getLong(params,"userId");      
        StringBuilder isHasShowMore=new StringBuilder();
        String[] columnPropertyList=ParamUtil.getString(params,"columnProperty").split(",");
        List<CtpAffair> finalAffair=new ArrayList<CtpAffair>();
        List<Long> finalAffairId=new ArrayList<Long>();
        for(CtpAffair affair: ctpAffairList){
            if(StateEnum.col_done.getKey() == affair.getState()){
                if (!MenuPurviewUtil.isHaveColDone(AppContext.getCurrentUser())) {
                  continue;
                } 
            }else if(StateEnum.col_sent.getKey() == affair.getState()){
                if (!MenuPurviewUtil.isHaveColDone(AppContext.getCurrentUser())) {
                  continue;
                } 
            }else if(StateEnum.col_pending.getKey() == affair.getState()){
                if (!MenuPurviewUtil.isHaveColPending(AppContext.getCurrentUser())) {
                  continue;
                } 
            }
            finalAffair.add(affair);
            finalAffairId.add(affair.getObjectId());
        }
        List<ColSummary> colSummarys = collaborationApi.findColSummarys(finalAffairId);
        Map<Long,ColSummary> summaryMap=new HashMap<Long,ColSummary>();
        // Indexing summaries by id lets each affair find its own by objectId. An affair whose
        // summary is not returned gets null here, which convertToCtpAffair reads unconditionally.
        for(ColSummary summary:colSummarys){
            summaryMap.put(summary.getId(), summary);
        }
        List<CollProjectRow> leftCollProjectRows=new ArrayList<CollProjectRow>();
       
        for(CtpAffair affair:finalAffair){
           
            CollProjectRow pa = this.convertToCtpAffair(affair,summaryMap.get(affair.getObjectId()),columnPropertyList,userId);
            leftCollProjectRows.add(pa);
        }
        
        return leftCollProjectRows;
    }
    
    /**
     * Fills the row with the summary id and affair id, then walks the column names and sets only
     * the fields each name maps to through TypeUtilsEnum. A repeated name writes the same fields
     * again, and userId is read only for the canForward column.
     */
    public CollProjectRow convertToCtpAffair(CtpAffair affair,ColSummary colSummary,String[] columnList,Long userId){
        CollProjectRow projectAffair = new CollProjectRow(); 
        projectAffair.setColSummaryId(colSummary.getId());
        projectAffair.setId(affair.getId());
        for(int i=0 ; i<columnList.length ;i++){
            switch (TypeUtilsEnum.findEnumByText(columnList[i])) {
            case subject:
                projectAffair.setImportantLevel(affair.getImportantLevel());
                projectAffair.setBodyType(affair.getBodyType());
                projectAffair.setHasAttachments(AffairUtil.isHasAttachments(affair));
                projectAffair.setMeetingNature(this.bindMeetingNature(affair));
                // The clock icon and overtime flag are set only when the affair has an expected
                // process time, and a null isCoverTime counts as not overdue.
                if (affair.getExpectedProcessTime() != null ) {
                    projectAffair.setShowClockIcon( true);
                    Boolean isOverTime = false;
                    isOverTime = affair.isCoverTime() == null ? false : affair.isCoverTime().booleanValue();
                    projectAffair.setOverTime(isOverTime);
                }
                projectAffair.setProcessStop(false);
                // A flow is marked stopped when the summary's state equals the ordinal of
                // flowState.terminate.
                if(CollaborationEnum.flowState.terminate.ordinal() == colSummary.getState()){
                	projectAffair.setProcessStop(true);
                }
                projectAffair.setDeadLine(WFComponentUtil.getDeadLineName(affair.getExpectedProcessTime()));
                projectAffair.setSubject(affair.getAddition());
                projectAffair.setBodyType(affair.getBodyType());
                projectAffair.setProcessOver(colSummary.getState());
                projectAffair.setLink("/collaboration/collaboration.do?method=summary&openFrom=listPending&affairId=" + affair.getId());
                break;
            case createDate:
                projectAffair.setCreateDate(this.convertDate(affair.getCreateDate()));
                break;
            case senderId:
                //添加发起人
                projectAffair.setSenderId(affair.getSenderId());
                break;
            case state:
                projectAffair.setStateStr(ResourceUtil.getString("project.collaboration.col.label."+affair.getState()));
                projectAffair.setState(affair.getState());
                break;
            case canForward:
                //是否有新建协同的权限,当前只有发起人和允许转发的人可以转发
                boolean canForward = true;
                if (!MenuPurviewUtil.isHaveNewColl(AppContext.getCurrentUser())) {
                    canForward=false;
                }else{
                    if(!userId.toString().equals(affair.getSenderId().toString())
                            && !colSummary.getCanForward() ){
                        canForward=false;
                    }
                }
                projectAffair.setCanForward(canForward);
                break;
            }
        }
        return projectAffair;
    }


    /**
     * Only meeting affairs get a value, namely the meeting_videoConf extension property cast to
     * String, which is null when that property is absent; every other app gets "". An empty map is
     * supplied as a fallback for the extension map.
     */
    private String bindMeetingNature(CtpAffair affair){
        String meetingNature = "";
        Map<String, Object> extMap = Strings.escapeNULL(AffairUtil.getExtProperty(affair), new HashMap<String, Object>());
        if(affair.getApp().equals(ApplicationCategoryEnum.meeting.getKey())){
            meetingNature = (String)extMap.get(AffairExtPropEnums.meeting_videoConf.name());
        }

        return meetingNature;
    }
    /**
     * A creation on the current server date shows the localized today label followed by HH:mm, so
     * a 09:30 affair from today shows the label plus "09:30"; any other day shows yyyy-MM-dd.
     */
    private String convertDate(Date createDate){
        String today = Datetimes.format(new Date(), "yyyy-MM-dd");
        String createDateStr = Datetimes.format(createDate,"yyyy-MM-dd");
        StringBuilder timeAfterConvert= new StringBuilder();
        if(today.equals(createDateStr)){
            timeAfterConvert.append(ResourceUtil.getString("project.collaboration.date.today")).append(Datetimes.format(createDate,"HH:mm"));
        }else {
            timeAfterConvert.append(Datetimes.format(createDate,"yyyy-MM-dd"));
        }
        return timeAfterConvert.toString();
    }
}
