package com.rentedex.v3x.worktimeset.manager;

import java.util.Calendar;
import java.util.Date;

import com.rentedex.v3x.worktimeset.domain.WorkTimeCurrency;
import com.rentedex.v3x.worktimeset.exception.WorkTimeSetExecption;

/**
 * 工作时间：周一至周五，每天 workStart 到 workEnd（自零点起的分钟数，默认 9:00 至 17:00）；
 * 各单位相同，不计节假日。
 */
public class WorkTimeManagerImpl implements WorkTimeManager, WorkTimeSetManager {

	private static final long MINUTE = 60L * 1000L;

	private int workStart = 9 * 60;
	private int workEnd = 17 * 60;

	public void setWorkStart(int workStart) {
		this.workStart = workStart;
	}

	public void setWorkEnd(int workEnd) {
		this.workEnd = workEnd;
	}

	private void check() throws WorkTimeSetExecption {
		if (workStart < 0 || workEnd > 24 * 60 || workEnd <= workStart) {
			throw new WorkTimeSetExecption("work time not set: " + workStart + "-" + workEnd);
		}
	}

	@Override
	public int getEachDayWorkTime(int year, Long orgAccountId) throws WorkTimeSetExecption {
		check();
		return workEnd - workStart;
	}

	private static boolean isWorkDay(Calendar c) {
		int d = c.get(Calendar.DAY_OF_WEEK);
		return d != Calendar.SATURDAY && d != Calendar.SUNDAY;
	}

	private static Calendar dayStart(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	@Override
	public long getDealWithTimeValue(Date from, Date to, Long orgAccountId) throws WorkTimeSetExecption {
		check();
		if (from == null || to == null || !to.after(from)) {
			return 0;
		}
		long sum = 0;
		for (Calendar day = dayStart(from.getTime()); day.getTimeInMillis() < to.getTime(); day.add(Calendar.DATE, 1)) {
			if (!isWorkDay(day)) {
				continue;
			}
			long s = Math.max(day.getTimeInMillis() + workStart * MINUTE, from.getTime());
			long e = Math.min(day.getTimeInMillis() + workEnd * MINUTE, to.getTime());
			if (e > s) {
				sum += e - s;
			}
		}
		return sum;
	}

	@Override
	public Date getCompleteDate4Worktime(Date start, long minutes, Long orgAccountId) throws WorkTimeSetExecption {
		check();
		long left = minutes * MINUTE;
		long now = start.getTime();
		for (Calendar day = dayStart(now); ; day.add(Calendar.DATE, 1)) {
			if (!isWorkDay(day)) {
				continue;
			}
			long s = Math.max(day.getTimeInMillis() + workStart * MINUTE, now);
			long e = day.getTimeInMillis() + workEnd * MINUTE;
			if (e <= s) {
				continue;
			}
			if (left <= e - s) {
				return new Date(s + left);
			}
			left -= e - s;
		}
	}

	@Override
	public Date getCompleteDate4Nature(Date start, long minutes, Long orgAccountId) throws WorkTimeSetExecption {
		return new Date(start.getTime() + minutes * MINUTE);
	}

	/** 各月、各单位相同：上班时间即 workStart */
	@Override
	public WorkTimeCurrency findComnWorkTimeSet(String year, String month, Long orgAccountId, boolean fromCache) {
		WorkTimeCurrency set = new WorkTimeCurrency();
		set.setAmWorkTimeBeginTime(String.format("%02d:%02d", workStart / 60, workStart % 60));
		return set;
	}
}
