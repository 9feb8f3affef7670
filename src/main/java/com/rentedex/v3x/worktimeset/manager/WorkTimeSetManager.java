package com.rentedex.v3x.worktimeset.manager;

import com.rentedex.v3x.worktimeset.domain.WorkTimeCurrency;

/**
 * 单位的工作时间设置（表单触发设计取上班时间作定时触发的默认时间）。
 */
public interface WorkTimeSetManager {
	/** 某单位某年某月的通用工作时间设置 */
	WorkTimeCurrency findComnWorkTimeSet(String year, String month, Long orgAccountId, boolean fromCache);
}
