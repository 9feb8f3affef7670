/*
 * Holds the settings of a project-node box: the chosen project IDs, a page size and one flag. Its
 * getters read an unset list as empty and an unset flag as false, while page size stays nullable.
 */
package com.rentedex.ctp.common.datarelation.po.json;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description:  项目节点办理矩型框中的配置
 */
public class ProjectConfigs {
    private List<Long> projectIds; //选择的项目ID
    private Integer pageSize;
    private Boolean hasProject; // 回退到项目节点是否可以选择项目
    
    public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * When no list was set, each call returns a new empty list, so adding to it does not change
	 * this object; call setProjectIds to store IDs.
	 */
	public List<Long> getProjectIds() {
        if(projectIds == null){
            return new ArrayList<Long>();
        }
        return projectIds;
    }

    public void setProjectIds(List<Long> projectIds) {
        this.projectIds = projectIds;
    }

	public Boolean getHasProject() {
		return hasProject==null?Boolean.FALSE:hasProject;
	}

	public void setHasProject(Boolean hasProject) {
		this.hasProject = hasProject;
	}    
}
