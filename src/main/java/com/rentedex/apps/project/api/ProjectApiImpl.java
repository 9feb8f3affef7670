package com.rentedex.apps.project.api;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.apps.project.bo.ProjectMemberInfoBO;
import com.rentedex.apps.project.enums.ProjectPurviewEnums;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.JDBCAgent;

/**
 * The projects other modules read (bean "projectApi"): the project table project_summary and the
 * members of each project, with their roles, in project_member. The project module itself (its
 * pages, phases and tasks) is not part of this build.
 */
public class ProjectApiImpl implements ProjectApi, com.rentedex.v3x.project.manager.ProjectManager {

    @Override
    public ProjectBO getProject(Long projectId) throws BusinessException {
        return projectId == null ? null : DBAgent.get(ProjectBO.class, projectId);
    }

    @Override
    public List<ProjectBO> findProjectByIds(List<Long> projectIds) throws BusinessException {
        if (projectIds == null || projectIds.isEmpty()) {
            return new ArrayList<ProjectBO>();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ids", projectIds);
        return DBAgent.find("from ProjectBO where id in (:ids) order by beginTime desc", params);
    }

    @Override
    public ProjectBO getProjectByNameAndAccount(String projectName, Long accountId) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", projectName);
        params.put("accountId", accountId);
        List<ProjectBO> list = DBAgent.find("from ProjectBO where projectName = :name and domainId = :accountId"
                + " and (deleted is null or deleted = false)", params);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<ProjectBO> findProjectsByAccountId(Long accountId) throws BusinessException {
        List<Long> accountIds = new ArrayList<Long>();
        accountIds.add(accountId);
        return findProjectsByAccountIds(accountIds);
    }

    @Override
    public List<ProjectBO> findProjectsByAccountIds(List<Long> accountIds) throws BusinessException {
        if (accountIds == null || accountIds.isEmpty()) {
            return new ArrayList<ProjectBO>();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("accountIds", accountIds);
        return DBAgent.find("from ProjectBO where domainId in (:accountIds) and (deleted is null or deleted = false)"
                + " order by beginTime desc", params);
    }

    @Override
    public List<ProjectBO> findProjectsByMemberId(Long memberId) throws BusinessException {
        List<ProjectBO> list = new ArrayList<ProjectBO>();
        for (ProjectBO project : findProjectByIds(projectIdsOfMember(memberId))) {
            if (project.isValid()) {
                list.add(project);
            }
        }
        return list;
    }

    @Override
    public List<ProjectBO> findProjects4MemberId(Long memberId) throws BusinessException {
        List<ProjectBO> list = new ArrayList<ProjectBO>();
        for (ProjectBO project : findProjectsByMemberId(memberId)) {
            if (!project.isFinish()) {
                list.add(project);
            }
        }
        return list;
    }

    @Override
    public List<ProjectMemberInfoBO> findProjectMembers(Long projectId) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("projectId", projectId);
        List<ProjectMemberInfoBO> members = new ArrayList<ProjectMemberInfoBO>();
        for (Map<String, Object> row : query("select member_id, member_type from project_member where project_id = :projectId",
                params)) {
            ProjectMemberInfoBO member = new ProjectMemberInfoBO();
            member.setProjectId(projectId);
            member.setMemberId(((Number) row.get("member_id")).longValue());
            member.setMemberType(((Number) row.get("member_type")).intValue());
            members.add(member);
        }
        return members;
    }

    /** the manager and the person in charge manage the project; members and assistants take part */
    @Override
    public List<ProjectPurviewEnums> findProjectPurview(Long projectId, Long memberId) throws BusinessException {
        List<ProjectPurviewEnums> purviews = new ArrayList<ProjectPurviewEnums>();
        for (ProjectMemberInfoBO member : findProjectMembers(projectId)) {
            if (!member.getMemberId().equals(memberId)) {
                continue;
            }
            ProjectPurviewEnums purview = member.getMemberType() == ProjectMemberInfoBO.memberType_manager
                    || member.getMemberType() == ProjectMemberInfoBO.memberType_charge ? ProjectPurviewEnums.manange
                            : ProjectPurviewEnums.member;
            if (!purviews.contains(purview)) {
                purviews.add(purview);
            }
        }
        return purviews;
    }

    private List<Long> projectIdsOfMember(Long memberId) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("memberId", memberId);
        List<Long> ids = new ArrayList<Long>();
        for (Map<String, Object> row : query("select distinct project_id from project_member where member_id = :memberId",
                params)) {
            ids.add(((Number) row.get("project_id")).longValue());
        }
        return ids;
    }

    private static List<Map<String, Object>> query(String sql, Map<String, Object> params) throws BusinessException {
        JDBCAgent agent = new JDBCAgent();
        try {
            return agent.findNamedSql(sql, params);
        } catch (SQLException e) {
            throw new BusinessException(e);
        } finally {
            agent.close();
        }
    }
}
