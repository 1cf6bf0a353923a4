/*
 * Tests of CLDate, a date and time built from fields, from packed yyyyMMdd or yyyyMMddHHmmss
 * numbers, or from text, covering formatting, comparison, shifting and differences. A value of
 * zero, or empty text, acts as a null date that prints as empty. The zone test switches the JVM
 * default zone to New York and restores it in finally, so other tests keep the original zone.
 * Tests built on new CLDate() depend on the current clock.
 */
package net.elleria.camilibrary;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTest {

	// C7
	@Test
	public void datesFromFieldsNumbersAndTextFormatCompareAndShift() {
		// Months are 1-based, as the toString shows: month 2 is February.
		CLDate d = new CLDate(2024, 2, 28, 23, 5, 9);
		assertEquals("2024-02-28 23:05:09", d.toString());
		assertEquals(Calendar.WEDNESDAY, d.WeekDay);
		assertEquals("28/02/2024", d.format("dd/MM/yyyy"));
		// 2024 is a leap year, so one day on from 28 February lands on the 29th.
		d.transferDays(1);
		assertEquals(20240229, d.getLongDate());
		// One hour on from 23:05:09 on 29 February crosses midnight to 00:05:09 on 1 March.
		d.transferDays(0, 1, 0);
		assertEquals(20240301000509L, d.getLongDateTime());
		assertEquals("2024-03-01", d.getTextOfDate());
		assertEquals("2024-03-05 12:34:56", new CLDate(20240305123456L).toString());
		assertEquals("2024-03-05 00:00:00", new CLDate(20240305).toString());
		assertEquals("2024-03-05 12:34:56", new CLDate("2024-03-05 12:34:56").getTextOfDateTime());
		// Text without seconds parses with zero seconds.
		assertEquals("12:34:00", new CLDate("2024-03-05 12:34").getTextOfTime());
		assertTrue(new CLDate(20240305).compare(new CLDate(20240306)) < 0);
		assertEquals(0, new CLDate(20240305).compare(new CLDate("2024-03-05")));
		// A date compares greater than null.
		assertEquals(1, new CLDate(20240305).compare(null));
		assertEquals(29, new CLDate(2024, 2, 1).getLastDayOfMonth());
		assertEquals(28, new CLDate(2023, 2, 1).getLastDayOfMonth());
	}

	@Test
	public void zeroIsANullDate() {
		CLDate d = new CLDate(0);
		assertEquals("", d.toString());
		assertEquals("", d.format("yyyy"));
		assertEquals(0, d.getLongDate());
		assertEquals(0, d.getLongDateTime());
		// Unlike toString, the date-time text of a null date is zero-filled rather than empty.
		assertEquals("0000-00-00 00:00:00", d.getTextOfDateTime());
		assertEquals("", d.clone().toString());
		assertTrue(new CLDate("").isToday());
	}

	@Test
	public void differences() {
		CLDate a = new CLDate(2024, 3, 1, 12, 0, 0), b = new CLDate(2024, 3, 3, 0, 0, 30);
		// a is noon on 1 March and b is 00:00:30 on 3 March, 36 hours 30 seconds apart:
		// differenceDays counts 1 whole elapsed day, while differenceDaysCount counts 2 calendar
		// days.
		assertEquals(1, b.differenceDays(a));
		assertEquals(-1, a.differenceDays(b));
		assertEquals(2, b.differenceDaysCount(a));
		assertEquals(36, b.differenceHours(a));
		assertEquals(36 * 60, b.differenceMinutes(a));
		assertEquals(36 * 3600 + 30, b.differenceSeconds(a));
		assertEquals(0, b.differenceDays(null));
		// Only 22 hours apart, but across midnight, this still counts one calendar day.
		assertEquals(1, new CLDate(2024, 3, 2, 1, 0, 0).differenceDaysCount(new CLDate(2024, 3, 1, 23, 0, 0)));
		CLDate now = new CLDate();
		now.transferDays(-3);
		assertEquals(-3, now.differenceDaysToday());
		assertTrue(new CLDate(2024, 3, 1).isSameMonth(new CLDate(2024, 3, 9)));
		assertFalse(new CLDate(2024, 3, 1).isSameDay(new CLDate(2024, 3, 9)));
	}

	@Test
	public void zonesNamedByAbbreviationAndDaylightSaving() {
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			// the clocks went forward on 2024-03-10
			assertEquals(2, new CLDate(2024, 3, 11).differenceDaysCount(new CLDate(2024, 3, 9)));
			CLDate d = new CLDate(2024, 1, 15, 12, 0, 0);
			// Noon in New York in January, at UTC-5, becomes 17:00 UTC, and transferGmt brings it
			// back to 12:00.
			d.transferUtc();
			assertEquals("2024-01-15 17:00:00", d.toString());
			d.transferGmt();
			assertEquals("2024-01-15 12:00:00", d.toString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void overYearsCountsFromTheAnniversaryDay() {
		CLDate today = new CLDate();
		// A date exactly 24 years before today is over 24 and 23 years but not 25, and one day
		// later it is not yet 24.
		CLDate born = new CLDate(today.Year - 24, today.Month, today.Day);
		assertTrue(born.isOverYears(24));
		assertTrue(born.isOverYears(23));
		assertFalse(born.isOverYears(25));
		CLDate tomorrow = born.clone();
		tomorrow.transferDays(1);
		assertFalse(tomorrow.isOverYears(24));
		CLDate future = new CLDate();
		future.transferDays(400);
		// A date 400 days ahead is not over even one year.
		assertFalse(future.isOverYears(1));
		// Zero years is reported false, even for a 24-year-old date.
		assertFalse(born.isOverYears(0));
	}
}
