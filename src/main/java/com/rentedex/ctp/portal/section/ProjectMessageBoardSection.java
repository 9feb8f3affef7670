/*
 * Renders a project's message board as one HTML block for the portal. The project id comes from
 * the "ownerId" preference and the selected phase from "sprint". The code looks up the project's
 * current phase, fetches up to ten leave words, pairs each top-level word with its replies, and
 * renders each pair through GuestbookUtils. All markup, the hidden inputs, the init script and the
 * bottom buttons share one random marker string, so that page script can find this rendering. A
 * failed project lookup is logged and its phase falls back to 1; a failed word lookup is logged
 * and leaves the list empty.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.HtmlTemplete;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.v3x.guestbook.GuestbookUtils;
import com.rentedex.v3x.guestbook.domain.LeaveWord;
import com.rentedex.v3x.guestbook.domain.LeaveWordVo;
import com.rentedex.v3x.guestbook.manager.GuestbookManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 留言板版块
 *
 */
public class ProjectMessageBoardSection extends BaseSectionImpl {

    private static final Log log = LogFactory.getLog(ProjectMessageBoardSection.class);
    /**
     * Injected through the setter below, and needed by both getLastModify and projection.
     */
    private GuestbookManager guestbookManager;
    private ProjectApi projectApi;

    public void setGuestbookManager(GuestbookManager guestbookManager) {
        this.guestbookManager = guestbookManager;
    }

    
    public void setProjectApi(ProjectApi projectApi) {
        this.projectApi = projectApi;
    }

    @Override
    public String getId() {
        return "projectMessageBoard";
    }

    @Override
    public String getResolveFunction(Map<String, String> preference) {
        return "htmlTemplete";
    }

    @Override
    public String getName(Map<String, String> perference) {
        return ResourceUtil.getString("message.project.label");
    }

    @Override
    public String getBaseName() {
        return ResourceUtil.getString("message.project.label");
    }

    @Override
    public boolean isAllowUsed() {
        return true;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public Integer getTotal(Map<String, String> preference) {
        return null;
    }

    /**
     * The preference map is ignored, so every project gets the same value: the guestbook manager's
     * leave-word ETag date.
     */
    public Long getLastModify(Map<String, String> preference) {
        return guestbookManager.getLeaveWordETagDate();
    }

    @Override
    public BaseSectionTemplete projection(Map<String, String> preference) {
        Long projectId = ParamUtil.getLong(preference, "ownerId");
        // 获取当前项目的阶段
        Long currentPhaseId = null;

        // Only a BusinessException is caught here; it leaves currentPhaseId null, and the hidden
        // input written later then falls back to 1.
        try {
            ProjectBO projectCompose = projectApi.getProject(projectId);
            currentPhaseId = projectCompose.getPhaseId();
        } catch (BusinessException e1) {
            log.error("项目Id为" + projectId + "获取projectCompose异常", e1);
        }

        // Caps how many leave words the manager returns for this project and phase.
        int pageSize = 10;
        // The selected phase is read from "sprint" and defaults to 1 when absent.
        Long phaseId = ParamUtil.getLong(preference, "sprint", 1L);

        // Starts as an empty list, so if the manager throws, only the empty wrapper markup is
        // rendered; a null result is handled by the check below.
        List<LeaveWord> leaveWordList = new ArrayList<LeaveWord>();
        try {
            leaveWordList = guestbookManager.getLeaveWords4Project(projectId, pageSize, phaseId);
        } catch (Exception e) {
            log.error("", e);
        }

        HtmlTemplete ht = new HtmlTemplete();

        StringBuffer html = new StringBuffer();
        // A random long from UUIDLong, as text, that ties together the reply div, the container
        // id, the hidden inputs, the initDiv call and the send button's handler.
        String falgStr = String.valueOf(UUIDLong.longUUID());
        // 存放回复内容的div标签
        html.append("<div class=\"messageReplyDiv\"><input id=\"messageReplyDivHidden" + falgStr + "\" name='messageReplyDivHidden' type=\"hidden\" value=\"" + projectId + "\"/>"
                + "<div class=\"replyDivHidden\" id=\"replyDiv" + falgStr + "\"></div>");
        // 给留言板添加id,方便js获取进行定位
        html.append("<div id='" + falgStr + "' class='leaveMessageContainer default'>");

        if (leaveWordList != null && !leaveWordList.isEmpty()) {

            // The index is the position in the fetched list, counting replies too. A top-level
            // word that follows two replies therefore gets index 2, not 0.
            for (int i = 0; i < leaveWordList.size(); i++) {
                LeaveWord leaveWord = leaveWordList.get(i);
                if (leaveWord != null) {
                    leaveWord.setIdflag(falgStr);
                    leaveWord.setIndexShow(i);
                    leaveWord.setUrlImage(Functions.getAvatarImageUrl(leaveWord.getCreatorId()));
                }
            }
            // 父留言的集合
            List<LeaveWordVo> leaveWordListVo = new ArrayList<LeaveWordVo>();
            // A second pass keeps only words whose replyId is null. Replies that came back in the
            // page are skipped here and are reached only through their parent's getReplyLeaveWord
            // call.
            for (LeaveWord leaveWordTemp : leaveWordList) {
                if (leaveWordTemp != null) {

                    LeaveWordVo leaveWordVo = new LeaveWordVo();
                    if (leaveWordTemp.getReplyId() != null) {
                        continue;
                    } else {
                        leaveWordVo.setLeaveWord(leaveWordTemp);
                        // 根据父留言的id获取子留言的信息
                        List<LeaveWord> leaveWordReplyList = null;
                        try {
                            // One manager call per top-level word. If it throws, the list stays
                            // null and the word is rendered with hasNodes false.
                            leaveWordReplyList = guestbookManager.getReplyLeaveWord(leaveWordTemp.getId());
                        } catch (Exception e) {
                            log.error("", e);
                        }

                        // Replies get an avatar URL, but unlike top-level words no idflag or
                        // indexShow.
                        if (CollectionUtils.isNotEmpty(leaveWordReplyList)) {
                            leaveWordVo.setHasNodes(true);
                            for (LeaveWord li : leaveWordReplyList) {
                                if (li != null) {
                                    li.setUrlImage(Functions.getAvatarImageUrl(li.getCreatorId()));
                                }
                                leaveWordVo.setSubLeaveWord(leaveWordReplyList);
                            }
                        } else {
                            leaveWordVo.setHasNodes(false);
                        }
                        leaveWordListVo.add(leaveWordVo);
                    }
                }
            }

            // Rendering keeps the manager's order of the top-level words.
            for (LeaveWordVo l : leaveWordListVo) {
                html.append(GuestbookUtils.leaveWord2HTML(l));
            }

        }

        // Closes the leaveMessageContainer div, and the next line closes the outer
        // messageReplyDiv.
        html.append("</div>");

        html.append("</div>");
        // hiddenArguments1 carries the project's current phase and hiddenArguments2 the selected
        // phase, each defaulting to 1.
        html.append("<input id=\"hiddenArguments1\" name=\"hiddenArguments1\" type=\"hidden\" value=\"" + (currentPhaseId == null ? 1L : currentPhaseId) + "\"/>");
        html.append("<input id=\"hiddenArguments2\" name=\"hiddenArguments2\" type=\"hidden\" value=\"" + (phaseId == null ? 1L : phaseId) + "\"/>");
        html.append("<input id=\"messageReplyDivHidden" + falgStr + "\" name=\"messageReplyDivHidden\" type=\"hidden\" value=\"" + projectId + "\"/>");
        html.append("<script type='text/javascript'>initDiv('" + falgStr + "')</script>");
        ht.setHtml(html.toString());
        ht.setModel(HtmlTemplete.ModelType.block);

        String pl = ResourceUtil.getString("project.info.sendLeaveWord");
        // The send button passes the marker and the project id to showProjectLeaveWord.
        ht.addBottomButton(pl, "javascript:showProjectLeaveWord('" + falgStr + "','" + projectId + "')", null,
                "sectionNewIco");

        // Reads the context path from the current raw request, so this method needs an active
        // request.
        String ctx = AppContext.getRawRequest().getContextPath();
        StringBuilder url = new StringBuilder();
        url.append(ctx);
        url.append("/guestbook.do?method=moreLeaveWordNew&project=true&departmentId=").append(projectId);

        url.append("&phaseId=").append(phaseId);
        // In MessageFormat a doubled single quote yields one literal quote. A url of
        // "/ctx/guestbook.do?..." thus becomes redirectProjectSpace('/ctx/guestbook.do?...').
        ht.addBottomButton(ResourceUtil.getString("common.more.label"),
                MessageFormat.format(
                        "javascript:vPortal.sectionHandler.multiRowVariableColumnTemplete.redirectProjectSpace(''{0}'')",
                        url.toString()));

        return ht;
    }
}
