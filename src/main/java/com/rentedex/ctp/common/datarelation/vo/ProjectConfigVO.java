package com.rentedex.ctp.common.datarelation.vo;

import com.rentedex.ctp.common.datarelation.po.DataRelationPO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据关联-项目配置Vo: the chosen projects (ProjectConfigs JSON) and their names once resolved.
 */
public class ProjectConfigVO extends BaseConfigVO {

	private List<Long> projectIds;
	private Integer pageSize;
	private boolean hasProject;
	private Map<Long, String> projectId2Name = new LinkedHashMap<Long, String>();

	public List<Long> getIds() {
		return projectIds == null ? new ArrayList<Long>() : projectIds;
	}

	public void setProjectIds(List<Long> projectIds) {
		this.projectIds = projectIds;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isHasProject() {
		return hasProject;
	}

	public void setHasProject(boolean hasProject) {
		this.hasProject = hasProject;
	}

	public void addProject(Long id, String name) {
		projectId2Name.put(id, name);
	}

	public Map<Long, String> getProjects() {
		return projectId2Name;
	}

	public DataRelationPO getDataRelationPO() {
		return this.po;
	}
}
