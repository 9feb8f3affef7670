package com.rentedex.v3x.project.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.v3x.project.domain.ProjectSummary;

/**
 * 项目的读取（Spring Bean projectManager 即 projectApi）。
 */
public interface ProjectManager {

	ProjectSummary getProject(Long projectId) throws BusinessException;
}
