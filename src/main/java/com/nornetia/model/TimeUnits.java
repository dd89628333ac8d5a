/*
 * Converts between server date strings, Joda DateTime values, second or minute counts and display
 * text, using the device's date order, 24-hour setting and localized resource strings. Server
 * dates are parsed by splitting on dashes and written back as year-month-day text. Formatting
 * methods pick a pattern from the day-before-month check and hand it to Joda. Relative labels
 * (today, yesterday, "N hours ago" style tags, week bounds) compare against the current clock at
 * call time. Past and future checks come in two grains: calendar day, and a five-minute window
 * around now.
 */
package com.nornetia.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.network.converter.DateTimeConverter;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.TimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.Weeks;
import org.joda.time.format.DateTimeFormat;

/**
 * All members are static and read shared state only through MyApplication.getInstance(), so the
 * application instance must exist before any method that touches resources or device settings is
 * called.
 */
public class TimeUnits {

	public static final String getMMMMPattern() {
		return "MMMM";
	}

	public static final String getYYMMDDPattern() {
		return "YYMMdd";
	}

	private static final String getEEEEPattern() {
		return "EEEE";
	}

	/**
	 * Each locale-dependent pattern getter calls isDayBeforeMonth on every use, so the chosen
	 * order follows the device's date format at call time rather than a cached value.
	 */
	private static final String getMMMDDYYPattern() {
		return isDayBeforeMonth() ? "d MMM YY" : "MMM, d YY";
	}

	private static final String getMMMDDYYYYPattern() {
		return isDayBeforeMonth() ? "d MMM YYYY" : "MMM, d YYYY";
	}

	private static final String getMMMMDDPattern() {
		return isDayBeforeMonth() ? "d MMMM" : "MMMM, d";
	}

	private static final String getMMMDDPattern() {
		return isDayBeforeMonth() ? "d MMM" : "MMM, d";
	}

	private static final String getEDDMMMPattern() {
		return isDayBeforeMonth() ? "E d MMM" : "E, MMM d";
	}

	private static final String getDEPattern() {
		return isDayBeforeMonth() ? "E d" : "E d";
	}

	private static final String getEEEEDMMMPattern() {
		return isDayBeforeMonth() ? "EEEE, d MMM" : "EEEE, MMM d";
	}

	private static final String getEEEEDMMMYYYPattern() {
		return isDayBeforeMonth() ? "EEEE, d MMM YYYY" : "EEEE, YYYY MMM d";
	}

	private static final String getEEEEDMMMMPattern() {
		return isDayBeforeMonth() ? "EEEE, d MMMM" : "EEEE, MMMM d";
	}

	private static final String getEPattern() {
		return "E";
	}

	private static final String getYYYYMMMMPattern() {
		return isDayBeforeMonth() ? "MMMM YYYY" : "MMMM YYYY";
	}

	private static final String getMMMMDYYYYPattern() {
		return isDayBeforeMonth() ? "d MMMM YYYY" : "MMMM d, YYYY";
	}

	private static final String getMMMDYYYYPattern() {
		return isDayBeforeMonth() ? "d MMM YYYY" : "MMM d, YYYY";
	}

	private static final String getMMMMDPattern() {
		return isDayBeforeMonth() ? "d MMMM" : "MMMM d";
	}

	/**
	 * Half-width in minutes of the window that isNow treats as the present; isPastFromNow and
	 * isFutureFromNow test against now minus and plus this value.
	 */
	private static final int PAST_FUTURE_THRESHOLD_COMPUTATION = 5; // 5 mins

	/**
	 * Both month and year must match, so the same month in two different years is not the same
	 * month.
	 */
	public static boolean isSameMonth(DateTime a, DateTime b) {
		return a.getMonthOfYear() == b.getMonthOfYear() && a.getYear() == b.getYear();
	}

	/**
	 * The string goes through dateServerToDateTime, which yields midnight of the parsed day, or
	 * the current time when parsing fails.
	 */
	public static boolean isSameDay(DateTime a, String b) {
		return a.withTimeAtStartOfDay().equals(dateServerToDateTime(b).withTimeAtStartOfDay());
	}

	public static boolean isSameDay(DateTime a, DateTime b) {
		return a.withTimeAtStartOfDay().equals(b.withTimeAtStartOfDay());
	}

	/**
	 * Server strings are parsed with the time zeroed, so only date fields in the pattern carry
	 * information.
	 */
	private static String format(String date, String pattern) {
		return format(dateServerToDateTime(date), pattern);
	}

	private static String format(DateTime date, String pattern) {
		return DateTimeFormat.forPattern(pattern).print(date);
	}

	/**
	 * Decides display order from the device's short date pattern by comparing the last day letter
	 * with the last month letter. For "dd/MM/yyyy" the day index is 1 and the month index is 4,
	 * giving true. For "M/d/yy" they are 2 and 0, giving false. A format that is not a
	 * SimpleDateFormat falls back to month first.
	 */
	public static boolean isDayBeforeMonth() {
		DateFormat fmt = android.text.format.DateFormat.getDateFormat(MyApplication.getInstance());
		if (fmt instanceof SimpleDateFormat) {
			String format = ((SimpleDateFormat) fmt).toPattern();
			return Math.max(format.indexOf("d"), format.indexOf("D")) < Math.max(format.indexOf("m"), format.indexOf("M"));
		}
		return false;
	}

	public static String getMinuteAbbrString() {
		return MyApplication.getInstance().getResources().getString(R.string.metrics_time_abbr_mn);
	}

	/**
	 * Empty or null input gives an empty string. In hour mode the parsed value goes straight to
	 * secondsToHHMMSS. Otherwise it is divided by 1000 when isMS is set and shown as mm:ss.
	 */
	public static String toString(String time, boolean isMS, boolean hourMode) {
		if (!TextUtils.isEmpty(time)) {
			return hourMode ? secondsToHHMMSS(HelpUtils.toInt(time)) : secondsToMMSS(HelpUtils.toInt(time) / ((isMS) ? 1000 : 1));
		} else {
			return "";
		}
	}

	/**
	 * Empty or null input gives an empty string; otherwise the value is read as seconds and
	 * rendered with short unit abbreviations.
	 */
	public static String toString(String time) {
		if (!TextUtils.isEmpty(time)) {
			return secondsToHHMMSSWithUnits(HelpUtils.toInt(time));
		} else {
			return "";
		}
	}

	public static String get12HourFormat(DateTime date) {
		return format(date, "a");
	}

	/**
	 * Both ends are moved to midnight before counting, so 23:00 and 01:00 on the next day are 1
	 * day apart. The sign is dropped, so argument order does not matter.
	 */
	public static int getDaysBetween(DateTime date1, DateTime date2) {
		return Math.abs(Days.daysBetween(date1.withTimeAtStartOfDay(), date2.withTimeAtStartOfDay()).getDays());
	}

	public static boolean isToday(String date) {
		return isToday(dateServerToDateTime(date));
	}

	/**
	 * Compares midnights, so any time on the current calendar day counts, whether before or after
	 * now.
	 */
	public static boolean isToday(DateTime date) {
		return Math.abs(Days.daysBetween(new DateTime().withTimeAtStartOfDay(), date.withTimeAtStartOfDay()).getDays()) == 0;
	}

	public static boolean isToday(DateTime dateParams, String dateServer) {
		if (dateParams != null) {
			return isToday(dateParams);
		} else {
			return isToday(dateServer);
		}
	}

	/**
	 * True only when the moment lies strictly inside now ±5 minutes. When dateParams is null, the
	 * server string is used with the current hour and minute kept, so a date-only value lands near
	 * now and reads as now when parsing succeeds.
	 */
	public static boolean isNow(DateTime dateParams, String dateServer) {
		if (isPastFromNow(dateParams, dateServer)) {
			return false;
		}

		if (isFutureFromNow(dateParams, dateServer)) {
			return false;
		}

		return true;
	}

	/**
	 * Minute-grained check: past means at least five minutes before now. A non-null DateTime wins
	 * over the server string.
	 */
	public static boolean isPastFromNow(DateTime dateParams, String dateServer) {
		if (dateParams != null) {
			return dateParams.getMillis() <= DateTime.now().minusMinutes(PAST_FUTURE_THRESHOLD_COMPUTATION).getMillis();
		} else {
			return isPastFromNow(dateServer);
		}
	}

	/**
	 * Parses with keepTimeInfo set, so the day comes from the string but hour and minute come from
	 * the clock. Empty or unparsable input becomes now, which is never past.
	 */
	private static boolean isPastFromNow(String dateServer) {
		return isPastFromNow(dateServerToDateTime(dateServer, true));
	}

	public static boolean isPastFromNow(DateTime date) {
		return isPastFromNow(date, null);
	}

	public static boolean isPast(String date) {
		return isPast(dateServerToDateTime(date));
	}

	/**
	 * Day-grained check: only days before today count, so earlier today is not past here, unlike
	 * isPastFromNow.
	 */
	public static boolean isPast(DateTime date) {
		DateTime today = new DateTime().withTimeAtStartOfDay();
		DateTime dateToTest = date.withTimeAtStartOfDay();
		return dateToTest.isBefore(today);
	}

	public static boolean isPast(DateTime dateParams, String dateServer) {
		return isPast((dateParams == null) ? dateServerToDateTime(dateServer) : dateParams);
	}

	/**
	 * Mirror of isPastFromNow: future means at least five minutes after now, with the same null
	 * and fallback rules for the server string.
	 */
	public static boolean isFutureFromNow(DateTime dateParams, String dateServer) {
		if (dateParams != null) {
			return dateParams.getMillis() >= DateTime.now().plusMinutes(PAST_FUTURE_THRESHOLD_COMPUTATION).getMillis();
		} else {
			return isFutureFromNow(dateServer);
		}
	}

	private static boolean isFutureFromNow(String dateServer) {
		return isFutureFromNow(dateServerToDateTime(dateServer, true));
	}

	private static boolean isFutureFromNow(DateTime date) {
		return isFutureFromNow(date, null);
	}

	public static boolean isFuture(String date) {
		return isFuture(dateServerToDateTime(date));
	}

	/**
	 * Day-grained: only days after today count, so later today is not future.
	 */
	private static boolean isFuture(DateTime date) {
		DateTime today = new DateTime().withTimeAtStartOfDay();
		DateTime dateToTest = date.withTimeAtStartOfDay();
		return dateToTest.isAfter(today);
	}

	public static boolean isFuture(DateTime dateParams, String dateServer) {
		return isFuture((dateParams == null) ? dateServerToDateTime(dateServer) : dateParams);
	}

	public static String secondsToHHMMSSWithUnits(int timeInSeconds) {
		return secondsToHHMMSSWithUnits(timeInSeconds, false);
	}

	public static String secondsToHHMMSSWithUnits(int timeInSeconds, boolean spaceBetweenNumberAndTime) {
		return secondsToHHMMSSWithUnits(timeInSeconds, spaceBetweenNumberAndTime, false);
	}

	public static String secondsToHHMMSSWithUnits(int timeInSeconds, boolean spaceBetweenNumberAndTime, boolean shortTime) {
		return secondsToHHMMSSWithUnits(timeInSeconds, spaceBetweenNumberAndTime, true, shortTime);
	}

    /**
     * Splits the seconds into hours, minutes and seconds and joins them with the localized h, mn
     * and s abbreviations. Zero parts are dropped only where the branches check divisibility.
     * shortTime removes both the optional number-unit space and the space between groups. Worked
     * case: 3725 seconds gives 1 hour, 2 minutes, 5 seconds, and all three are shown when
     * showSeconds is set.
     */
    public static String secondsToHHMMSSWithUnits(int timeInSeconds, boolean spaceBetweenNumberAndTime, boolean showSeconds, boolean shortTime) {
		int hours, minutes, seconds;

		// The remainder keeps minutes and seconds below 60 whatever the total, so 7260 gives 2, 1
		// and 0.
		hours = timeInSeconds / 3600;
		int remainder = timeInSeconds - (hours * 3600);
		minutes = remainder / 60;
		seconds = remainder - (minutes * 60);
		String strHour = MyApplication.getInstance().getResources().getString(R.string.metrics_time_abbr_h);
		String strMinute = MyApplication.getInstance().getResources().getString(R.string.metrics_time_abbr_mn);
		String strSecond = MyApplication.getInstance().getResources().getString(R.string.metrics_time_abbr_s);
		String format;
		String space = "";
		if (spaceBetweenNumberAndTime) {
			space = " ";
		}

		// At one hour or more there are three outputs: an exact multiple of 3600 shows hours only,
		// a whole minute count or hidden seconds shows hours and minutes, and anything else shows
		// all three.
		if (timeInSeconds >= 3600) {
			if (timeInSeconds % 3600 == 0) {
				if (!shortTime) {
					format = String.format(Locale.ENGLISH, "%d%s%s", hours, space, strHour);
				} else {
					format = String.format(Locale.ENGLISH, "%d%s", hours, strHour);
				}
			} else {
				if (timeInSeconds % 60 == 0 || !showSeconds) {
					if (!shortTime) {
						format = String.format(Locale.ENGLISH, "%d%s%s %d%s%s", hours, space, strHour, minutes, space, strMinute);
					} else {
						format = String.format(Locale.ENGLISH, "%d%s%d%s", hours, strHour, minutes, strMinute);
					}
				} else {
					if (!shortTime) {
						format = String.format(Locale.ENGLISH, "%d%s%s %d%s%s %d%s%s", hours, space, strHour, minutes, space, strMinute, seconds, space, strSecond);
					} else {
						format = String.format(Locale.ENGLISH, "%d%s%d%s%d%s", hours, strHour, minutes, strMinute, seconds, strSecond);
					}
				}
			}
		} else if (timeInSeconds >= 60 || !showSeconds) {
			// This branch is also reached below 60 seconds when showSeconds is false, and then it
			// prints minutes as 0. So 45 seconds with seconds hidden renders as zero minutes, not
			// as an empty string.
			if (timeInSeconds % 60 == 0 || !showSeconds) {
				if (!shortTime) {
					format = String.format(Locale.ENGLISH, "%d%s%s", minutes, space, strMinute);
				} else {
					format = String.format(Locale.ENGLISH, "%d%s", minutes, strMinute);
				}
			} else {
				if (!shortTime) {
					format = String.format(Locale.ENGLISH, "%d%s%s %d%s%s", minutes, space, strMinute, seconds, space, strSecond);
				} else {
					format = String.format(Locale.ENGLISH, "%d%s%d%s", minutes, strMinute, seconds, strSecond);
				}
			}
		} else {
			// Only totals under a minute with showSeconds set reach here, so the seconds value
			// equals the total.
			if (!shortTime) {
				format = String.format(Locale.ENGLISH, "%d%s%s", seconds, space, strSecond);
			} else {
				format = String.format(Locale.ENGLISH, "%d%s", seconds, strSecond);
			}
		}
		return format;
	}

	public static String minutesToHHMMWithUnits(int timeInMinutes) {
		return secondsToHHMMSSWithUnits(timeInMinutes * 60);
	}

	public static String minuteToHHMM(long timeInMinutes) {
		return secondToHHMM(timeInMinutes * 60);
	}

	/**
	 * Output depends on size: under 600 seconds the two fields are minutes and seconds, and from
	 * 600 on they are hours and minutes. So 125 gives "02:05", while 3725 gives "01:02" with its 5
	 * seconds dropped.
	 */
	public static String secondToHHMM(long timeInSeconds) {
		long hours, minutes, seconds;

		hours = timeInSeconds / 3600;
		long remainder = timeInSeconds - (hours * 3600);
		minutes = remainder / 60;
		seconds = remainder - (minutes * 60);
		String format;
		format = String.format(Locale.ENGLISH, "%02d:%02d", (timeInSeconds < 10 * 60) ? minutes : hours, (timeInSeconds < 10 * 60) ? seconds : minutes);
		return format;
	}

	/**
	 * Hours are not wrapped at 24 and widen past two digits, so 90000 seconds gives "25:00:00",
	 * unlike the UTC-based secondsToHHMMSS.
	 */
	public static String secondToHHMMSS(long timeInSec) {
		long hr = timeInSec / 3600;
		long rem = timeInSec % 3600;
		long mn = rem / 60;
		long sec = rem % 60;
		return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hr, mn, sec);
	}

	public static String secondsToHHMMSSWithFullUnits(int timeInSeconds) {
		return secondsToHHMMSSWithFullUnits(timeInSeconds, true);
	}

	/**
	 * Same splitting as secondsToHHMMSSWithUnits, but each unit is a plural resource chosen by its
	 * own count and lowercased, with a space between every number and word.
	 */
	public static String secondsToHHMMSSWithFullUnits(int timeInSeconds, boolean showSeconds) {
		int hours, minutes, seconds;

		hours = timeInSeconds / 3600;
		int remainder = timeInSeconds - (hours * 3600);
		minutes = remainder / 60;
		seconds = remainder - (minutes * 60);
		Resources resources = MyApplication.getInstance().getResources();
		String format;
		if (timeInSeconds >= 3600) {
			if (timeInSeconds % 3600 == 0) {
				format = String.format(Locale.ENGLISH, "%d %s", hours, resources.getQuantityString(R.plurals.metrics_newsfeed_time_h, hours).toLowerCase());
			} else {
				if (timeInSeconds % 60 == 0 || !showSeconds) {
					format = String.format(Locale.ENGLISH, "%d %s %d %s", hours, resources.getQuantityString(R.plurals.metrics_newsfeed_time_h, hours).toLowerCase(), minutes,
							resources.getQuantityString(R.plurals.metrics_newsfeed_time_m, minutes).toLowerCase());
				} else {
					format = String.format(Locale.ENGLISH, "%d %s %d %s %d %s", hours, resources.getQuantityString(R.plurals.metrics_newsfeed_time_h, hours).toLowerCase(), minutes,
							resources.getQuantityString(R.plurals.metrics_newsfeed_time_m, minutes).toLowerCase(), seconds,
							resources.getQuantityString(R.plurals.metrics_newsfeed_time_s, seconds).toLowerCase());
				}
			}
		} else if (timeInSeconds >= 10 * 60) {
			// From 10 minutes up to an hour, showSeconds can drop the seconds. Between 1 and 10
			// minutes the next branch ignores it and keeps any leftover seconds.
			if (timeInSeconds % 60 == 0 || !showSeconds) {
				format = String.format(Locale.ENGLISH, "%d %s", minutes, resources.getQuantityString(R.plurals.metrics_newsfeed_time_m, minutes).toLowerCase());
			} else {
				format = String.format(Locale.ENGLISH, "%d %s %d %s", minutes, resources.getQuantityString(R.plurals.metrics_newsfeed_time_m, minutes).toLowerCase(), seconds,
						resources.getQuantityString(R.plurals.metrics_newsfeed_time_s, seconds).toLowerCase());
			}
		} else if (timeInSeconds >= 60) {
			// Example: 125 seconds gives 2 with the minute plural and 5 with the second plural,
			// even when showSeconds is false.
			if (timeInSeconds % 60 == 0) {
				format = String.format(Locale.ENGLISH, "%d %s", minutes, resources.getQuantityString(R.plurals.metrics_newsfeed_time_m, minutes).toLowerCase());
			} else {
				format = String.format(Locale.ENGLISH, "%d %s %d %s", minutes, resources.getQuantityString(R.plurals.metrics_newsfeed_time_m, minutes).toLowerCase(), seconds,
						resources.getQuantityString(R.plurals.metrics_newsfeed_time_s, seconds).toLowerCase());
			}
		} else {
			format = String.format(Locale.ENGLISH, "%d %s", seconds, resources.getQuantityString(R.plurals.metrics_newsfeed_time_s, seconds).toLowerCase());
		}
		return format;
	}

	public static String minutesToHHMMWithFullUnits(int timeInMinutes) {
		return secondsToHHMMSSWithFullUnits(timeInMinutes * 60);
	}

	public static String dateToEEEE(DateTime date) {
		return format(date, getEEEEPattern());
	}

	public static String dateToMMMM(DateTime date) {
		return format(date, getMMMMPattern());
	}

	public static String dateToDDMMM(String date) {
		return format(date, getMMMDDPattern());
	}

	public static String dateToDDMMMM(String date) {
		return format(date, getMMMMDDPattern());
	}

	public static String dateToDDMMM(DateTime date) {
		return format(date, getMMMDDPattern());
	}

	public static String dateToDDMMMM(DateTime date) {
		return format(date, getMMMMDDPattern());
	}

	public static String dateToMMMDDYYYY(String date) {
		return format(date, getMMMDDYYYYPattern());
	}

	public static String dateToMMMDDYYYY(DateTime date) {
		return format(date, getMMMDDYYYYPattern());
	}

	public static String dateToMMMDDYY(String date) {
		return format(date, getMMMDDYYPattern());
	}

	public static String dateToMMMDDYY(DateTime date) {
		return format(date, getMMMDDYYPattern());
	}

	public static String dateToEDDMMM(String date) {
		return format(date, getEDDMMMPattern());
	}

	public static String dateToEDDMMM(DateTime date) {
		return format(date, getEDDMMMPattern());
	}

	public static String dateToDE(String date) {
		return format(date, getDEPattern());
	}

	public static String dateToDE(DateTime date) {
		return format(date, getDEPattern());
	}

	public static String dateToEEEEDMMM(String date) {
		return format(date, getEEEEDMMMPattern());
	}

	public static String dateToEEEEDMMM(DateTime date) {
		return format(date, getEEEEDMMMPattern());
	}

	public static String dateToEEEEDMMMYYY(DateTime date) {
		return format(date, getEEEEDMMMYYYPattern());
	}

	public static String dateToEEEEDMMMM(String date) {
		return format(date, getEEEEDMMMMPattern());
	}

	public static String dateToEEEEDMMMM(DateTime date) {
		return format(date, getEEEEDMMMMPattern());
	}

	public static String dateToYYYYMMMM(String date) {
		return format(date, getYYYYMMMMPattern());
	}

	public static String dateToYYYYMMMM(DateTime date) {
		return format(date, getYYYYMMMMPattern());
	}

	public static String dateToMMMDYYYY(String date) {
		return format(date, getMMMDYYYYPattern());
	}

	public static String dateToMMMDYYYY(DateTime date) {
		return format(date, getMMMDYYYYPattern());
	}

	public static String dateToMMMMDYYYY(String date) {
		return format(date, getMMMMDYYYYPattern());
	}

	public static String dateToMMMMDYYYY(DateTime date) {
		return format(date, getMMMMDYYYYPattern());
	}

	public static String dateToMMMMD(String date) {
		return format(date, getMMMMDPattern());
	}

	private static String dateToMMMMD(DateTime date) {
		return format(date, getMMMMDPattern());
	}

	/**
	 * Takes the first character of the short weekday name, so it assumes that name is non-empty.
	 */
	public static String dateToE(String date) {
		return format(date, getEPattern()).substring(0, 1);
	}

	public static String dateToE(DateTime date) {
		return format(date, getEPattern()).substring(0, 1);
	}

	public static String dateToLocalDate(String date) {
		return dateToLocalDate(dateServerToDateTime(date));
	}

	/**
	 * Uses the device's own short date format and locale directly rather than the day-first
	 * patterns in this class.
	 */
	public static String dateToLocalDate(DateTime dateTime) {
		return android.text.format.DateFormat.getDateFormat(MyApplication.getInstance().getApplicationContext()).format(dateTime.toDate());
	}

	public static String minutesToMM(long time) {
		String formatInsec = "mm";
		return convertSecondsToString(time * 60, formatInsec);
	}

	public static String minutesToHHMM(long time) {
		String formatInsec = "HH:mm";
		return convertSecondsToString(time * 60, formatInsec);
	}

	public static String secondsToHHMMSS(long time) {
		String formatInsec = "HH:mm:ss";
		return convertSecondsToString(time, formatInsec);
	}

	/**
	 * Drops the hour field only below 3600 seconds, so 3599 gives "59:59" and 3600 gives
	 * "01:00:00".
	 */
	public static String secondsToHHMMSS(long time, boolean hourStartsOnZero) {
		String formatInsec = (hourStartsOnZero && time < 3600) ? "mm:ss" : "HH:mm:ss";
		return convertSecondsToString(time, formatInsec);
	}

	public static String secondsToHHMM(long time) {
		String formatInsec = "HH:mm";
		return convertSecondsToString(time, formatInsec);
	}

	public static String dateTimeToHHMM(DateTime date) {
		return dateTimeToHHMM(date, true);
	}

	/**
	 * With use12H true the device's 24-hour setting decides between "HH:mm" and "hh:mm a". With
	 * false the result is always 24-hour.
	 */
	public static String dateTimeToHHMM(DateTime date, boolean use12H) {
		boolean is24hFormat = android.text.format.DateFormat.is24HourFormat(MyApplication.getInstance());
		final String dateFormat = use12H ? (is24hFormat ? "HH:mm" : "hh:mm a") : "HH:mm";
		return DateTimeFormat.forPattern(dateFormat).print(date);
	}

	public static String dateTimeToHH(DateTime date, boolean is24HourFormat) {
		final String dateFormat = is24HourFormat ? "HH" : "hh";
		return DateTimeFormat.forPattern(dateFormat).print(date);
	}

	public static String dateTimeToMM(DateTime date) {
		return DateTimeFormat.forPattern("mm").print(date);
	}

	public static String secondsToMMSS(long time) {
		String formatInsec = "mm:ss";
		return convertSecondsToString(time, formatInsec);
	}

	public static String secondsToMM(long time) {
		String formatInsec = "mm";
		return convertSecondsToString(time, formatInsec);
	}

	public static String secondsToSS(long time) {
		String formatInsec = "ss";
		return convertSecondsToString(time, formatInsec);
	}

	/**
	 * Treats the count as an offset from the epoch and formats it in UTC, so the pattern reads
	 * time-of-day fields. Hours wrap at 24: 90000 seconds is 25 hours and prints "01:00:00" with
	 * HH:mm:ss. A new formatter is made per call.
	 */
	private static String convertSecondsToString(long time, String formatInsec) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		SimpleDateFormat fmt;
		fmt = new SimpleDateFormat(formatInsec, CompatUtils.getLocale(false));
		fmt.setTimeZone(tz);
		String dateString = fmt.format(new Date(time * 1000));
		return dateString;
	}

	public static String getCurrentDateServer() {
		return dateTimeToDateServer(DateTime.now());
	}

	/**
	 * Null in gives null out, so callers must handle a missing value.
	 */
	public static String dateTimeToDateServer(DateTime dateTime) {
		if (dateTime != null) {
			return dateTime.toString(DateTimeFormat.forPattern("YYYY-MM-dd"));
		}
		return null;
	}

	public static String dateTimeToDateTimeServer(DateTime dateTime) {
		if (dateTime != null) {
			return dateTime.toString(DateTimeFormat.forPattern("YYYY-MM-dd HH:mm:ss"));
		}
		return null;
	}

	public static DateTime dateTimeServerToDateWithDefaultTime(String date) {
		return dateTimeServerToDateWithDefaultTime(date, false);
	}

	/**
	 * Expects at least three dash-separated numeric pieces: year, month, day. Any failure, such as
	 * too few pieces or a third piece carrying a time after a space, is swallowed and returns the
	 * current time, as does empty or null input. Callers therefore cannot tell a bad string from
	 * now.
	 */
	private static DateTime dateTimeServerToDateWithDefaultTime(String date, boolean keepTimeInfo) {
		if (!TextUtils.isEmpty(date)) {
			try {
				String[] dateArray = date.split("-");
				DateTime dateTime = DateTime.now();

				// keepTimeInfo takes the hour and minute from the current clock, not from the
				// string. Without it the result is midnight of the parsed day.
				return TimeUtils.toDateTime(Integer.valueOf(dateArray[0]), Integer.valueOf(dateArray[1]), Integer.valueOf(dateArray[2]),
						keepTimeInfo ? dateTime.getHourOfDay() : 0, keepTimeInfo ? dateTime.getMinuteOfHour() : 0);
			} catch (Exception ignored) {
				return DateTime.now();
			}
		}
		return DateTime.now();
	}

	public static DateTime dateServerToDateTime(String date) {
		return dateServerToDateTime(date, false);
	}

	public static DateTime dateServerToDateTime(String date, boolean keepTimeInfo) {
		return dateTimeServerToDateWithDefaultTime(date, keepTimeInfo);
	}

	/**
	 * Tries the full date-time format first, then the date-only one, and returns now when both
	 * return null.
	 */
	public static DateTime dateTimeServerToDateTime(String dateTimeServer) {
		DateTime result = DateTimeConverter.deserializeDateTime(dateTimeServer);

		if (result == null) {
			result = DateTimeConverter.deserializeDate(dateTimeServer);
		}

		return (result == null ? DateTime.now() : result);
	}

	public static String dateTimeToString(DateTime date) {
		return dateTimeToString(date, false, false, false, false);
	}

	public static String dateTimeServerToString(String dateServer) {
		return dateTimeToString(dateServerToDateTime(dateServer));
	}

	public static String timeTagToString(DateTime date) {
		return timeTagToString(date, DateTime.now());
	}

	/**
	 * Builds a relative "ago" label from the gap between date and today, falling through coarse to
	 * fine units: calendar date at a week or more, then days, hours, minutes, and seconds from 5
	 * up. Anything smaller, including any date after today, which gives negative differences,
	 * yields the "now" string.
	 */
	public static String timeTagToString(DateTime date, DateTime today) {
		if (date == null) {
			return "";
		}
		if (today == null)
			today = DateTime.now();

		DateTime todayStart = today.withTimeAtStartOfDay();
		DateTime dateTime = date.withTimeAtStartOfDay();

		Resources resources = MyApplication.getInstance().getResources();

		// Counted on the exact instants, not midnights, so 23 hours across midnight still goes to
		// the hours label.
		int diff = Hours.hoursBetween(date, today).getHours();
		if (diff >= 24) {
			// Weeks are counted between midnights. From 7 calendar days back the label becomes a
			// month-and-day date, with the year added only when it differs from today's year.
			int weeks = Weeks.weeksBetween(dateTime, todayStart).getWeeks();
			if (weeks > 0) {
				return date.getYear() == today.getYear() ? dateToMMMMD(date) : dateToMMMMDYYYY(date);
			} else {

				// With at least 24 hours elapsed this is normally 1 or more. If it is 0, control
				// falls through to the hours label.
				int days = Days.daysBetween(dateTime, todayStart).getDays();
				if (days > 0) {
					return resources.getString(R.string.metrics_newsfeed_time, days + " " + resources.getQuantityString(R.plurals.metrics_newsfeed_time_d, days));
				}
			}
		}

		if (diff > 0) {
			return resources.getString(R.string.metrics_newsfeed_time, diff + " " + resources.getQuantityString(R.plurals.metrics_newsfeed_time_h, diff));
		}
		diff = Minutes.minutesBetween(date, today).getMinutes();
		if (diff > 0) {
			return resources.getString(R.string.metrics_newsfeed_time, diff + " " + resources.getQuantityString(R.plurals.metrics_newsfeed_time_m, diff));
		}
		// Gaps under 5 seconds are treated as now, so a just-created item does not show "0
		// seconds" or "1 second".
		diff = Seconds.secondsBetween(date, today).getSeconds();
		if (diff >= 5) {
			return resources.getString(R.string.metrics_newsfeed_time, diff + " " + resources.getQuantityString(R.plurals.metrics_newsfeed_time_s, diff));
		}
		return resources.getString(R.string.metrics_newsfeed_now);
	}

	public static String timeTagToString(DateTime date, boolean withTime) {
		return timeTagToString(date, withTime, true, true, false);
	}

	public static String timeTagToString(DateTime date, boolean withTime, boolean yesterday, boolean today, boolean tomorrow) {
		return timeTagToString(date, withTime, yesterday, today, tomorrow, true);
	}

	/**
	 * Null gives null here, unlike the two-argument timeTagToString, which returns an empty
	 * string.
	 */
	public static String timeTagToString(DateTime date, boolean withTime, boolean yesterday, boolean today, boolean tomorrow, boolean lowercase) {
		if (date == null) {
			return null;
		}

		String hhmm = "";
		if (withTime) {
			hhmm = dateTimeToHHMM(date);
		}

		// No date-format flag is passed, so the call returns either a bare today, yesterday or
		// tomorrow word or the device short date. The next check relies on that.
		String day = dateTimeToString(date, yesterday, today, tomorrow, false);

		// Detects a relative word by string equality with the same resources. Anything else is
		// replaced by the month-day-year form so the device short date never shows here.
		if (!(day.equals(MyApplication.getInstance().getString(R.string.day_today)) || day.equals(MyApplication.getInstance().getString(R.string.day_yesterday)) || day
				.equals(MyApplication.getInstance().getString(R.string.day_tomorrow)))) {
			day = dateToMMMDYYYY(date);
		}

		day = (lowercase) ? day.toLowerCase() : day;

		// The connector word from R.string.to sits between the day and the time, and is present
		// only when withTime is set.
		return day + (withTime ? " " + MyApplication.getInstance().getString(R.string.to) + " " + hhmm : "");
	}

	public static String dateTimeToString(DateTime date, boolean yesterday, boolean today, boolean tomorrow, boolean yearUpperCase) {
		return dateTimeToString(date, yesterday, today, tomorrow, yearUpperCase, false);
	}

	public static String dateTimeToString(DateTime date, boolean yesterday, boolean today, boolean tomorrow, boolean yearUpperCase, boolean monthDayYear) {
		return dateTimeToString(date, yesterday, today, tomorrow, yearUpperCase, monthDayYear, false, false, false);
	}

	public static String dateTimeToString(DateTime date, boolean yesterday, boolean today, boolean tomorrow, boolean yearUpperCase, boolean monthDayYear,
			boolean dayMonthYear, boolean dayMonth, boolean yesterdayToTomorrow) {
		// The 10-argument overload puts showTime before tomorrow. This call passes false in that
		// slot and shifts the rest, so keep the positions aligned when editing either signature.
		return dateTimeToString(date, yesterday, today, false, tomorrow, yearUpperCase, monthDayYear, dayMonthYear, dayMonth, yesterdayToTomorrow);
	}

	/**
	 * Dates are matched by year, month and day fields against the current clock. The first
	 * matching rule wins: today (or showTime), then yesterday, tomorrow, an explicit date format,
	 * and finally the device short date.
	 */
	public static String dateTimeToString(DateTime date, boolean yesterday, boolean today, boolean showTime, boolean tomorrow, boolean yearUpperCase, boolean monthDayYear,
			boolean dayMonthYear, boolean dayMonth, boolean yesterdayToTomorrow) {

		DateTime today_date = new DateTime();
		String dateStr = "";
		// Format flags are exclusive in this order: monthDayYear beats dayMonthYear, which beats
		// dayMonth.
		if (monthDayYear) {
			dateStr = dateToMMMMDYYYY(date);
		} else if (dayMonthYear) {
			dateStr = dateToMMMDYYYY(date);
		} else if (dayMonth) {
			dateStr = dateToDDMMM(date);
		}

		if ((today || showTime) && today_date.getYear() == date.getYear() && today_date.getMonthOfYear() == date.getMonthOfYear() && today_date.getDayOfMonth() == date.getDayOfMonth()) {
			// showTime returns only the hour-minute time for today. Otherwise the day word gets ",
			// " plus the formatted date when a format flag is set, and yesterdayToTomorrow removes
			// both so only the bare word remains. The yesterday and tomorrow branches build their
			// text the same way.
			return showTime ? dateTimeToHHMM(date) : MyApplication.getInstance().getString(R.string.day_today) + (monthDayYear || dayMonthYear || dayMonth ? ((yesterdayToTomorrow) ? "" : ", ") : "")
					+ (((monthDayYear || dayMonthYear || dayMonth) && !yesterdayToTomorrow) ? dateStr : "");

		} else if (yesterday && today_date.minusDays(1).getYear() == date.getYear() && today_date.minusDays(1).getMonthOfYear() == date.getMonthOfYear()
				&& today_date.minusDays(1).getDayOfMonth() == date.getDayOfMonth()) {
			return MyApplication.getInstance().getString(R.string.day_yesterday) + (monthDayYear || dayMonthYear || dayMonth ? ((yesterdayToTomorrow) ? "" : ", ") : "")
					+ (((monthDayYear || dayMonthYear || dayMonth) && !yesterdayToTomorrow) ? dateStr : "");

		} else if (tomorrow && today_date.plusDays(1).getYear() == date.getYear() && today_date.plusDays(1).getMonthOfYear() == date.getMonthOfYear()
				&& today_date.plusDays(1).getDayOfMonth() == date.getDayOfMonth()) {
			return MyApplication.getInstance().getString(R.string.day_tomorrow) + (monthDayYear || dayMonthYear || dayMonth ? ((yesterdayToTomorrow) ? "" : ", ") : "")
					+ (((monthDayYear || dayMonthYear || dayMonth) && !yesterdayToTomorrow) ? dateStr : "");

		} else if ((monthDayYear || dayMonthYear || dayMonth)) {
			return dateStr;
		}

		// Reached when no relative word applies and no format flag is set. With yearUpperCase the
		// device pattern's year field is rewritten, so a "yyyy" field becomes "yy" in the first
		// branch, and the formatter is rebuilt with the app locale.
		DateFormat df = android.text.format.DateFormat.getDateFormat(MyApplication.getInstance().getApplicationContext());
		if (yearUpperCase && df instanceof SimpleDateFormat) {

			String pattern = ((SimpleDateFormat) df).toPattern();
			if (pattern.contains("yy")) {
				pattern = pattern.replaceAll("yyyy", "yy");

			} else if (pattern.contains("YY")) {
				pattern = pattern.replaceAll("yyyy", "YY");
			} else if (pattern.contains("Y")) {
				pattern = pattern.replaceAll("Y", "YY");

			} else if (pattern.contains("y")) {
				pattern = pattern.replaceAll("y", "yy");
			}

			Locale locale = CompatUtils.getLocale(false);
			df = new SimpleDateFormat(pattern, locale);

		}
		return df.format(date.toDate());
	}

    /**
     * A zero epoch value is shown as today, presumably used as an unset marker.
     */
    public static String chatSeparatorDateTimeToString(DateTime date) {
        if (date.getMillis() == 0) {
            return MyApplication.getInstance().getString(R.string.day_today);
        }

        DateTime today_date = new DateTime().withTimeAtStartOfDay();
        DateTime dateTime = date.withTimeAtStartOfDay();

        // Counts whole days between midnights and drops the sign. Distance 0 is today, 1 the
        // yesterday word, 2 to 6 the full weekday name, and 7 or more the full month-day-year
        // date.
        int days = Days.daysBetween(today_date, dateTime).getDays();
        switch (Math.abs(days)) {
            case 0:
                return MyApplication.getInstance().getString(R.string.day_today);
            case 1:
                return MyApplication.getInstance().getString(R.string.day_yesterday);
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return dateToEEEE(dateTime);
            default:
                return dateToMMMMDYYYY(dateTime);
        }
    }

	/**
	 * With checkMin, any duration under 5 minutes is replaced by a fixed minimum-time message
	 * built from the number 5 and the minute plural. Otherwise zero shows "-" and other values use
	 * short units with a space.
	 */
	public static String secondsToTrainingDuration(int totalSeconds, boolean checkMin) {
		Context context = MyApplication.getInstance();
		if (totalSeconds < 5 * 60 && checkMin) {
			// Formatting 300 seconds with pattern "m" through the UTC formatter prints the 5 in
			// the app locale's digits.
			return context.getString(R.string.fake_training_min_time, convertSecondsToString(5 * 60, "m"),
					context.getResources().getQuantityString(R.plurals.metrics_newsfeed_time_m, 5).toLowerCase());
		} else {
			return (totalSeconds == 0) ? "-" : secondsToHHMMSSWithUnits(totalSeconds, true);
		}
	}

    /**
     * Asks a Calendar built for the app locale, so the answer follows the app language rather than
     * the Joda ISO week.
     */
    public static boolean isSundayFirstDayOfWeek() {
        Calendar uk = Calendar.getInstance(CompatUtils.getLocale(false));
        return (uk.getFirstDayOfWeek() == Calendar.SUNDAY);
    }

    /**
     * Returns the week's start date with the time taken from the current clock, not from the
     * input.
     */
    public static DateTime getFirstDayOfWeek(DateTime date){
        if (isSundayFirstDayOfWeek()) {
            // Joda API following this standard depending on ISO
            LocalDate localDate = new LocalDate(date);
            // A Sunday is returned as is.
            if (localDate.getDayOfWeek() == DateTimeConstants.SUNDAY) {
                return localDate.toDateTimeAtCurrentTime();
            } else {
                // The ISO week runs Monday to Sunday, so its minimum is Monday and one day earlier
                // is the Sunday that opens a Sunday-first week.
                return localDate.dayOfWeek().withMinimumValue().minusDays(1).toDateTimeAtCurrentTime();
            }
        } else {
            // Monday-first locales use the ISO Monday directly.
            return new LocalDate(date).dayOfWeek().withMinimumValue().toDateTimeAtCurrentTime();
        }
    }

    /**
     * Like getFirstDayOfWeek, the result carries the current time of day.
     */
    public static DateTime getLastDayOfWeek(DateTime date){
        LocalDate localDate = new LocalDate(date);
        // The maximum ISO day is the Sunday closing the Monday-based week.
        localDate = localDate.dayOfWeek().withMaximumValue();
        DateTime lastDay = localDate.toDateTimeAtCurrentTime();

        if (isSundayFirstDayOfWeek()) {
            if (date.getDayOfWeek() == DateTimeConstants.SUNDAY) {
                // ISO weeks end on Sunday; move to a Saturday week end
                return lastDay.plusDays(6);
            } else {
                // For any weekday other than Sunday, the Saturday before the ISO Sunday ends the
                // Sunday-first week.
                return lastDay.minusDays(1);
            }
        }

        return lastDay;
    }

}
