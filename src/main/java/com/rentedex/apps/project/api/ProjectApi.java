package com.rentedex.apps.project.api;

import java.util.List;

import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.apps.project.bo.ProjectMemberInfoBO;
import com.rentedex.apps.project.enums.ProjectPurviewEnums;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * What other modules read of the projects (bean "projectApi").
 */
public interface ProjectApi {

    ProjectBO getProject(Long projectId) throws BusinessException;

    List<ProjectBO> findProjectByIds(List<Long> projectIds) throws BusinessException;

    ProjectBO getProjectByNameAndAccount(String projectName, Long accountId) throws BusinessException;

    /** the projects of one unit */
    List<ProjectBO> findProjectsByAccountId(Long accountId) throws BusinessException;

    List<ProjectBO> findProjectsByAccountIds(List<Long> accountIds) throws BusinessException;

    /** the projects the member belongs to, in any role */
    List<ProjectBO> findProjectsByMemberId(Long memberId) throws BusinessException;

    /** the projects the member belongs to that are not closed */
    List<ProjectBO> findProjects4MemberId(Long memberId) throws BusinessException;

    List<ProjectMemberInfoBO> findProjectMembers(Long projectId) throws BusinessException;

    /** what the member may do in the project; empty when he is not in it */
    List<ProjectPurviewEnums> findProjectPurview(Long projectId, Long memberId) throws BusinessException;
}
