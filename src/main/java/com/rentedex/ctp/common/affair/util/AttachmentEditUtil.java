/*
 * Turns attachment edits posted from a form into log records. The constructor reads the JSON
 * domain groups for a domain id, collects each group's action, time and description into parallel
 * arrays and passes them to createLogs, whose ActionLog list is kept in logList. parseProcessLog
 * later maps those entries to ProcessLog records for a given process and node. reference and
 * subReference are plain holders set and read by callers.
 */
package com.rentedex.ctp.common.affair.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.filemanager.manager.ActionLog;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.processlog.po.ProcessLog;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.EnumUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;

/**
 * 正文编辑附件的工具类
 *
 */
public class AttachmentEditUtil {
    private static Log LOG = CtpLogFactory.getLog(AttachmentEditUtil.class);

    /**处理附件修改相关参数**/
    //是否有修改附件
    private static final String IS_EDITATT = "isEditAttachment";
    //修改附件数量
    private static final String ATT_SIZE = "editAttachmentSize";
    //日志操作类型
    private static final String LOG_ACTION = "logAction";
    //日志操作时间
    private static final String LOG_CREATEDATE = "logCreateDate";
    //日志描述
    private static final String LOG_DESC = "logDesc";
    //修改附件的业务ID
    private static final String REFID = "reference";
    //修改附件的业务子ID
    private static final String SUB_REFID = "subReference";
    /**附件类别：正文附件**/
    public static final String CONTENT_ATTACHMENTSUBRE = "100";
    //修改附件的业务ID
    private Long reference;
    //修改附件的业务子ID
    private Long subReference;
    public AttachmentEditUtil(String domainId){
        List groups = ParamUtil.getJsonDomainGroup(domainId);
        //无分组数据时，使用单个域的数据
        Map m = ParamUtil.getJsonDomain(domainId);
        // With no groups but a non-empty single domain, that domain becomes the only group; when
        // both are empty no logs are built and hasEditAtt stays false.
        if(groups.size() == 0 && m.size() > 0){
            groups.add(m);
        }

        String[] logAction =  new String[groups.size()];
        String[] logCreateDate =  new String[groups.size()];
        String[] logDesc =  new String[groups.size()];
        int i = 0;
        for(Object obj : groups){
            if(obj instanceof Map){
                // hasEditAtt turns true as soon as any group is a Map.
                hasEditAtt = true;
                m = (Map)obj;
                logAction[i] = (String)m.get(LOG_ACTION);
                logCreateDate[i] = (String)m.get(LOG_CREATEDATE);
                logDesc[i] = (String)m.get(LOG_DESC);
                i++;
            }
        }

        List<ActionLog> logs = createLogs(logAction,logCreateDate,logDesc);
        // Field initializers for hasEditAtt and logList run before this constructor body, so these
        // assignments replace the initial false and empty list even though the fields are declared
        // further down.
        logList = logs;
    }

    /**
     * 判断表单参数中是否有编辑附件的参数
     * @param request
     * @return
     */
    public static boolean hasEditAtt(HttpServletRequest request){
        // Only whether the isEditAttachment parameter is non-blank matters, not its value: "false"
        // still returns true.
        String isEditAttachment = request.getParameter(IS_EDITATT);
        if(Strings.isNotBlank(isEditAttachment)){
            return true;
        }
        return false;
    }

    public List<ActionLog> createLogs(String[] logAction, String[] logCreateDate, String[] logDesc){
        List<ActionLog> result = new ArrayList<ActionLog>();
        int length = logAction.length;
        for(int i=0;i<length;i++){
            ActionLog log = new ActionLog();
            // logAction holds an ActionEnum ordinal as decimal text, e.g. "2" selects the third
            // constant.
            log.setAction(EnumUtil.getEnumByOrdinal(ActionLog.ActionEnum.class, Integer.parseInt(logAction[i])));
            // A blank time leaves createDate unset; an unparsable one is logged and the entry is
            // still added with its action and description.
            if(Strings.isNotBlank(logCreateDate[i])){
                try {
                    log.setCreateDate(Datetimes.parseDatetimeWithoutSecond(logCreateDate[i]));
                } catch (Exception e) {
                    LOG.error("", e);
                }
            }
            log.setDesc(logDesc[i]);

            result.add(log);
        }

        return result;
    }

    private boolean hasEditAtt = false;
    private int attSize = 0;
    //修改的附件
    private List<ActionLog> logList = new ArrayList<ActionLog>();

    public boolean hasEditAtt(){
        return hasEditAtt;
    }
    public int attSize(){
        return attSize;
    }

    public List<ActionLog> getLogs(){
        return logList;
    }

    /**
     * 生成ProcessLog列表
     * @param processId
     * @param nodeId
     * @return
     */
    public List<ProcessLog> parseProcessLog(Long processId, Long nodeId) {
        List<ProcessLog> result = new ArrayList<ProcessLog>();

        // The current user is read once and its id goes into every ProcessLog built here.
        User user = AppContext.getCurrentUser();
        for(ActionLog log:logList){
            ActionLog.ActionEnum action = log.getAction();
            ProcessLog processLog = null;
            // add maps to addAttachment, update to updateAttachmentOnline and delete to
            // deleteAttachment; any other action leaves processLog null and is skipped below.
            switch(action){
            case add:
                processLog = new ProcessLog(processId, nodeId, ProcessLogAction.addAttachment, user.getId(), log.getDesc());
                break;
            case update:
                processLog = new ProcessLog(processId, nodeId, ProcessLogAction.updateAttachmentOnline, user.getId(), log.getDesc());
                break;
            case delete:
                processLog = new ProcessLog(processId, nodeId, ProcessLogAction.deleteAttachment, user.getId(), log.getDesc());
                break;
            }
            if(processLog!=null){
                result.add(processLog);
            }
        }

        return result;
    }

    /**
     * @return the reference
     */
    public Long getReference() {
        return reference;
    }

    /**
     * @param reference the reference to set
     */
    public void setReference(Long reference) {
        this.reference = reference;
    }

    /**
     * @return the subReference
     */
    public Long getSubReference() {
        return subReference;
    }

    /**
     * @param subReference the subReference to set
     */
    public void setSubReference(Long subReference) {
        this.subReference = subReference;
    }

}
