package com.rentedex.v3x.worktimeset.manager;

import java.util.Date;

import com.rentedex.v3x.worktimeset.exception.WorkTimeSetExecption;

/**
 * 单位的工作时间：按工作时间或自然时间计算处理时长与期限。时长以分钟计，getDealWithTimeValue 的结果以毫秒计。
 */
public interface WorkTimeManager {

	/** 某年每个工作日的工作时长（分钟） */
	int getEachDayWorkTime(int year, Long orgAccountId) throws WorkTimeSetExecption;

	/** from 到 to 之间落在工作时间内的时长（毫秒）；to 早于 from 时为 0 */
	long getDealWithTimeValue(Date from, Date to, Long orgAccountId) throws WorkTimeSetExecption;

	/** 从 start 起经过 minutes 分钟工作时间后的时刻 */
	Date getCompleteDate4Worktime(Date start, long minutes, Long orgAccountId) throws WorkTimeSetExecption;

	/** 从 start 起经过 minutes 分钟自然时间后的时刻 */
	Date getCompleteDate4Nature(Date start, long minutes, Long orgAccountId) throws WorkTimeSetExecption;
}
