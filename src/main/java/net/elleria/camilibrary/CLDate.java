/*
 * Wraps a java.util.Calendar and copies its fields into the public Year, Month, Day, WeekDay,
 * Hour, Minute and Second fields; setDateComponent refreshes them after each constructor and each
 * transferDays call. A date can be built from numbers, from a "yyyy-MM-dd HH:mm:ss" style string,
 * from a yyyyMMdd or yyyyMMddHHmmss long, or from another Calendar. It is read back as text, as
 * longs, as comparisons and as differences. A long of 0 marks the date as null, so format,
 * toString and the getLong methods return "" or 0. Changing the Calendar from getDate directly
 * leaves the public fields stale until the next transferDays.
 */
package net.elleria.camilibrary;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CLDate {

	public static final int TRANSFER_UTC = 0;
	public static final int TRANSFER_GMT = 1;
	
	public int Year;
	public int Month;
	public int Day;
	/**
	 * WeekDay keeps Calendar.DAY_OF_WEEK as is, Sunday 1 to Saturday 7, while Month is shifted to
	 * 1 to 12.
	 */
	public int WeekDay;
	public int Hour;
	public int Minute;
	public int Second;
	/**
	 * Set only by the long constructor when given 0, which skips setDateComponent and leaves every
	 * public field at 0; clone() copies it.
	 */
	private boolean isNull = false;
	private Calendar mCal;

	
	@SuppressLint("SimpleDateFormat")
	public CLDate() {
		mCal = Calendar.getInstance();
		setDateComponent();
	}
	
	public CLDate(int year, int month, int day) {
		mCal = Calendar.getInstance();
		// Month is 1-based here and the time is midnight; a lenient Calendar rolls overflow
		// forward, so month 13 becomes January of the next year.
		mCal.set(year, month - 1, day, 0, 0, 0);
		setDateComponent();
	}
	
	public CLDate(int year, int month, int day, int hour, int min, int sec) {
		mCal = Calendar.getInstance();
		mCal.set(year, month - 1, day, hour, min, sec);
		setDateComponent();
	}
	
	public CLDate(long datetime) {
		isNull = false;
		mCal = Calendar.getInstance();

		if (datetime == 0)
			isNull = true;
		else {
			String sDate;
			// Up to eight digits are read as yyyyMMdd and more as yyyyMMddHHmmss, the forms
			// getLongDate and getLongDateTime produce; zero padding keeps the substring offsets
			// fixed.
			if (datetime < 100000000)
				sDate = String.format("%08d", datetime);
			else
				sDate = String.format("%014d", datetime);

			mCal.set(Calendar.YEAR, CLString.toInt(CLString.mid(sDate, 0, 4)));
			mCal.set(Calendar.MONTH, CLString.toInt(CLString.mid(sDate, 4, 2)) - 1);
			mCal.set(Calendar.DAY_OF_MONTH, CLString.toInt(CLString.mid(sDate, 6, 2)));

			mCal.set(Calendar.HOUR_OF_DAY, CLString.toInt(CLString.mid(sDate, 8, 2)));
			mCal.set(Calendar.MINUTE, CLString.toInt(CLString.mid(sDate, 10, 2)));
			mCal.set(Calendar.SECOND, CLString.toInt(CLString.mid(sDate, 12, 2)));
			setDateComponent();
		}
	}
	
	public CLDate(String sDateTime) {
		mCal = Calendar.getInstance();

		if (sDateTime == null || sDateTime.isEmpty())
			setDateComponent();
		else {
			// Expects the date and time split by one space, with "-" and ":" inside each part, as
			// toString writes them.
			String date = CLString.token(sDateTime, " ", 0);
			String time = CLString.token(sDateTime, " ", 1);
			
			mCal.set(Calendar.YEAR, CLString.toInt(CLString.token(date, "-", 0)));
			mCal.set(Calendar.MONTH, CLString.toInt(CLString.token(date, "-", 1)) - 1);
			mCal.set(Calendar.DAY_OF_MONTH, CLString.toInt(CLString.token(date, "-", 2)));
			mCal.set(Calendar.HOUR_OF_DAY, CLString.toInt(CLString.token(time, ":", 0)));
			mCal.set(Calendar.MINUTE, CLString.toInt(CLString.token(time, ":", 1)));
			mCal.set(Calendar.SECOND, CLString.toInt(CLString.token(time, ":", 2)));
			setDateComponent();
		}
	}
	
	public CLDate(Calendar cal) {
		// The Calendar is kept, not copied, so transferDays on this date also moves the caller's
		// Calendar.
		mCal = cal;
		setDateComponent();
	}
	
	public CLDate(CLDate d) {
		// isNull stays false here, whereas clone() carries it over.
		mCal = (Calendar)d.getDate().clone();
		setDateComponent();
	}
	
	/**
	 * Runs after every change to mCal; clearing the milliseconds lets compare and the difference
	 * methods work on whole seconds.
	 */
	private void setDateComponent() {
		Year = mCal.get(Calendar.YEAR);
		Month = mCal.get(Calendar.MONTH) + 1;
		Day = mCal.get(Calendar.DAY_OF_MONTH);
		WeekDay = mCal.get(Calendar.DAY_OF_WEEK);
		Hour = mCal.get(Calendar.HOUR_OF_DAY);
		Minute = mCal.get(Calendar.MINUTE);
		Second = mCal.get(Calendar.SECOND);
		mCal.set(Calendar.MILLISECOND, 0); // Mili 초는 "00"으로 설정
	}
	
	public Calendar getDate() {
		return mCal;
	}

	public CLDate clone() {
		CLDate d = new CLDate((Calendar)mCal.clone());
		d.isNull = isNull;
		return d;
	}
	
	
	//	Public Functions
    @Override
    public String toString() {
        return isNull ? "" : format("yyyy-MM-dd HH:mm:ss");
    }

	public void transferUtc() {// UTC Standard
		// Reads the zone's standard offset in the form GMT+hh:mm, with hours at index 4 and minutes
		// at index 7. Under GMT+09:00 this shifts by -9h; under GMT-05:00 it shifts by +5h.
		int nOff = TimeZone.getDefault().getRawOffset() / 60000;
		String sZone = String.format(Locale.US, "GMT%+03d:%02d", nOff / 60, Math.abs(nOff) % 60);
		int addH = CLString.toInt(CLString.mid(sZone, 4, 2));
		int addM = CLString.toInt(CLString.mid(sZone, 7, 2));
		
		if (sZone.contains("GMT-")) transferDays(0, addH, addM);
		else transferDays(0, -addH, -addM);
	}
	
	/**
	 * The reverse of transferUtc: under GMT+09:00 the time moves forward 9h and under GMT-05:00
	 * back 5h; getRawOffset leaves daylight saving out.
	 */
	public void transferGmt() {// GMT Standard
		int nOff = TimeZone.getDefault().getRawOffset() / 60000;
		String sZone = String.format(Locale.US, "GMT%+03d:%02d", nOff / 60, Math.abs(nOff) % 60);
		int addH = CLString.toInt(CLString.mid(sZone, 4, 2));
		int addM = CLString.toInt(CLString.mid(sZone, 7, 2));
		
		if (sZone.contains("GMT+")) transferDays(0, addH, addM);
		else transferDays(0, -addH, -addM);
	}

	@SuppressLint("SimpleDateFormat")
	public String format(String format) {
		String result;
		if (isNull)
			result = "";
		else {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			result = sdf.format(mCal.getTime());
		}
		return result;
	}

	public long getLongDate() {
		long result;
		if (isNull)
			result = 0;
		else {
			String sDate = format("yyyyMMdd");
			result = Long.parseLong(sDate);
		}
		return result;
	}

	public long getLongDateTime() {
		long result;
		if (isNull)
			result = 0;
		else {
			String sDate = format("yyyyMMddHHmmss");
			result = Long.parseLong(sDate);
		}
		return result;
	}
	/**
	 * Reads the public fields, so a null date gives zeros instead of "".
	 */
	public String getTextOfDateTime() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", Year, Month, Day, Hour, Minute, Second);
	}

	public String getTextOfDate() {
		return String.format("%04d-%02d-%02d", Year, Month, Day);
	}

	public String getTextOfTime() {
		return String.format("%02d:%02d:%02d", Hour, Minute, Second);
	}

	public boolean isToday() {
		return isSameDay(new CLDate());
	}

	public boolean isSameYear(CLDate date) {
		return date == null ? false : date.Year == Year;
	}
	
	public boolean isSameMonth(CLDate date) {
		return date == null ? false : date.Year == Year && date.Month == Month;
	}
	
	public boolean isSameDay(CLDate date) {
		return date == null ? false : date.Year == Year && date.Month == Month && date.Day == Day;
	}
	
	public boolean isSameDateTimeMin(CLDate date) {
		return date == null ? false : date.Year == Year && date.Month == Month && date.Day == Day && date.Hour == Hour && date.Minute == Minute;
	}	
	
	public int getLastDayOfMonth() {
		return mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	public int compare(CLDate date) {
		// A null argument counts as earlier than any date and gives 1.
		return date == null ? 1 : mCal.getTime().compareTo(date.getDate().getTime());
	}
	
	public void transferDays(int days) {
		mCal.add(Calendar.DATE, days);
		setDateComponent();
	}
	
	public void transferDays(int days, int hours, int mins) {
		mCal.add(Calendar.DATE, days);
		mCal.add(Calendar.HOUR_OF_DAY, hours);
		mCal.add(Calendar.MINUTE, mins);
		setDateComponent();
	}
	
	public int differenceDaysCount(CLDate date) {
		int result;
		if (date == null) result = 0;
		else {
			// Both dates are rebuilt at midnight so time of day is ignored. For example, 23:00 to
			// 01:00 the next day counts as 1. Rounding keeps a day that daylight saving shortens or
			// lengthens by an hour whole.
			CLDate dArg = new CLDate(date.Year, date.Month, date.Day);
			CLDate dNow = new CLDate(this.Year, this.Month, this.Day);
			result = (int)Math.round((dNow.getDate().getTimeInMillis() - dArg.getDate().getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
		}
		return result;
	}
	
	public int differenceDays(CLDate date) {
		// Elapsed time truncated toward zero, positive when this date is later: 23:00 to 01:00 the
		// next day gives 0 here but 1 from differenceDaysCount.
		return date == null ? 0 : (int)((mCal.getTimeInMillis() - date.getDate().getTimeInMillis()) / (1000 * 60 * 60 * 24));
	}
	
	public int differenceHours(CLDate date) {
		return date == null ? 0 : (int)((mCal.getTimeInMillis() - date.getDate().getTimeInMillis()) / (1000 * 60 * 60));
	}
	
	public int differenceMinutes(CLDate date) {
		return date == null ? 0 : (int)((mCal.getTimeInMillis() - date.getDate().getTimeInMillis()) / (1000 * 60));
	}
	
	public int differenceSeconds(CLDate date) {
		return date == null ? 0 : (int)((mCal.getTimeInMillis() - date.getDate().getTimeInMillis()) / 1000);
	}
	
	public int differenceDaysToday() {
		return differenceDays(new CLDate());
	}
	
	public int differenceHoursToday() {
		return differenceHours(new CLDate());
	}
	
	public int differenceMinutesToday() {
		return differenceMinutes(new CLDate());
	}
	
	public int differenceSecondsToday() {
		return differenceSeconds(new CLDate());
	}
	
	/**
	 * True when this past date is at least the given number of whole years before today; years of
	 * 0 or less give false. With years 2 and a date two calendar years back, it turns true on this
	 * year's anniversary of that month and day.
	 */
	public boolean isOverYears(int years) {
		boolean result = false;
		if (years > 0) {
			CLDate today = new CLDate();
			if (compare(today) < 0) {
				int diffY = today.Year - Year;
				if (diffY > years) result = true;
				else if (diffY == years) {
					// The anniversary is set at midnight, so it counts from the start of that day
					// whatever this date's time was.
					CLDate compD = new CLDate(today.Year, Month, Day);
					if (today.compare(compD) >= 0) result = true;
				}
			}
		}
		
		return result;
	}
}
