package com.rentedex.ctp.form.modules.engin.formula.function;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import com.rentedex.ctp.util.Datetimes;

/**
 * The form date functions rest on Datetimes' week, month and season bounds.
 */
public class FormulaDateFunctionTest {

	private static Calendar day(Object yyyyMMdd) {
		Calendar c = Calendar.getInstance();
		c.setTime(Datetimes.parseNoTimeZone((String) yyyyMMdd, "yyyy-MM-dd"));
		return c;
	}

	@Test
	public void weekRunsMondayToSundayAndPreviousWeekIsSevenDaysBefore() {
		Calendar first = day(FormulaDateFunction.date_firstDay4ThisWeek());
		Calendar last = day(FormulaDateFunction.date_lastDay4ThisWeek());
		assertEquals(Calendar.MONDAY, first.get(Calendar.DAY_OF_WEEK));
		assertEquals(Calendar.SUNDAY, last.get(Calendar.DAY_OF_WEEK));
		first.add(Calendar.DATE, 6);
		assertEquals(first.getTime(), last.getTime());
		Calendar previous = day(FormulaDateFunction.date_firstDay4PreviousWeek());
		previous.add(Calendar.DATE, 7);
		assertEquals(day(FormulaDateFunction.date_firstDay4ThisWeek()).getTime(), previous.getTime());
	}

	@Test
	public void monthEndAgreesWithTheFunctionsOwnArithmeticAndSeasonSpansThreeMonths() {
		assertEquals(FormulaDateFunction.date_lastDay4ThisMonth(),
				Datetimes.formatNoTimeZone(Datetimes.getLastDayInMonth(new Date()), "yyyy-MM-dd"));
		Calendar first = day(FormulaDateFunction.date_firstDay4ThisSeason());
		Calendar last = day(FormulaDateFunction.date_lastDay4ThisSeason());
		assertEquals(0, first.get(Calendar.MONTH) % 3);
		assertEquals(1, first.get(Calendar.DAY_OF_MONTH));
		last.add(Calendar.DATE, 1);
		first.add(Calendar.MONTH, 3);
		assertEquals(first.getTime(), last.getTime());
	}
}
