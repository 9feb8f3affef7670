/*
 * Adapts the notice section to a project space. preHandler stores currentPhaseId, isEnd and
 * selectPhaseId in the preference map, and getNewNoticeId and getBoardId both read selectPhaseId
 * from it, so they depend on preHandler having run first. isSpaceManager refuses manager rights on
 * a finished project; otherwise it checks whether the current user is among the space members
 * returned by the portal API.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 栏目分类：notice
 */
public class ProjectNoticeSection extends NoticeSection {

    private static Log logger = LogFactory.getLog(ProjectNoticeSection.class);

    private ProjectApi projectApi;

    public void setProjectApi(ProjectApi projectApi) {
        this.projectApi = projectApi;
    }

    @Override
    public String getId() {
        return "projectNoticeSection";
    }

    /**
     * 计算当前阶段、项目是否结束及所选阶段，写入preference
     */
    @Override
    protected void preHandler(Map<String, String> preference) {

        // 项目id
        Long projectId = ParamUtil.getLong(preference, "ownerId", null);
        // 获取当前项目的阶段
        Long currentPhaseId = null;
        // Stays null if the project lookup fails, and is then stored as a null value under
        // "isEnd".
        String isEnd = null;

        try {
            ProjectBO projectCompose = projectApi.getProject(projectId);
            currentPhaseId = projectCompose.getPhaseId();
            //如果当前阶段为1，则为项目阶段，因为如果为项目阶段情况下，项目的phaseId是1
            if (currentPhaseId.equals(1L)) {
                currentPhaseId = projectId;
            }

            //项目是否已结束
            isEnd = projectCompose.isFinish() ? "true" : "false";

        } catch (BusinessException e) {
            logger.error("项目ID为" + projectId + "的项目获取projectCompose异常", e);
        }

        // String.valueOf on a null Long stores the text "null".
        preference.put("currentPhaseId", String.valueOf(currentPhaseId));
        preference.put("isEnd", isEnd);

        // 获取阶段Id
        Long phaseId = ParamUtil.getLong(preference, "sprint", 1L);

        String selectPhaseId = null;

        // 首先判断当前阶段是否存在
        if (currentPhaseId == null || currentPhaseId.equals(projectId)) {// 无阶段
            selectPhaseId = projectId.toString();
        } else {
            // 所选阶段为1时使用项目id
            selectPhaseId = String.valueOf(phaseId);
            if (1L == phaseId) {
                selectPhaseId = projectId.toString();
            }
        }

        preference.put("selectPhaseId", selectPhaseId);
    }

    @Override
    protected String getNewNoticeId(Map<String, String> preference) {
        // Notices and the board are keyed by the same id, either the selected phase or the project
        // itself.
        return preference.get("selectPhaseId");
    }

    @Override
    protected String getBoardId(Map<String, String> preference) {
        return preference.get("selectPhaseId");
    }

    @Override
    protected boolean isSpaceManager(String spaceId, Map<String, String> preference) {

        // A finished project denies manager rights whatever the user's membership.
        String isEnd = preference.get("isEnd");
        if ("true".equals(isEnd)) {
            return false;
        }

        User user = AppContext.getCurrentUser();
        boolean isSpaceManager = false;
        try {
            // Fetches the space's member ids from the portal API, with 1 as the security argument.
            List<Long> members = this.getPortalApi().getSpaceMemberBySecurity(Long.valueOf(spaceId), 1);
            if (Strings.isNotEmpty(members)) {
                Iterator iterator = members.iterator();
                Long v3xOrgMember;
                // The loop returns false once the members run out and falls through to true at the
                // first id equal to the current user's.
                do {
                    if (!iterator.hasNext()) {
                        return isSpaceManager;
                    }
                    v3xOrgMember = (Long) iterator.next();
                } while (!user.getId().equals(v3xOrgMember));
                isSpaceManager = true;
            }
        } catch (Exception e) {
            logger.error("", e);
            isSpaceManager = false;
        }
        return isSpaceManager;
    }

}
