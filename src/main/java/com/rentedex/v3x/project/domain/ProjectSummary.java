package com.rentedex.v3x.project.domain;

/**
 * 项目：所属单位与名称（项目表的对象 ProjectBO 即是）。
 */
public interface ProjectSummary {

	Long getDomainId();

	String getProjectName();
}
