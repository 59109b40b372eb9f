/*
 * Tells whether two dates fall on the same calendar day by comparing year and day of year in the
 * default time zone.
 */
package unnamed;

import java.util.Calendar;

public final class DateUtils
{
	public static boolean isSameDay(java.util.Date d1, java.util.Date d2)
	{
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(d1);
		c2.setTime(d2);
		// 23:59 on one day and 00:01 on the next differ in day of year, so this gives false.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
}
