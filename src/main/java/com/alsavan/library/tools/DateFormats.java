/*
 * Static helpers that parse date strings with a caller-given SimpleDateFormat pattern. They then
 * reformat the result, compare it with now or with another date, shift it, or extract its hour and
 * minute. Parsing uses the device's default time zone and locale, and each parsing helper builds
 * its own formatter per call. Parse failures do not throw: depending on the helper they yield
 * null, false, 0 or "-1:-1", after a stack trace or a debug line through Log.
 */
package com.alsavan.library.tools;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormats {
	
	private final static String TAG = "DateFormats";
	
	
	/**
	 * Parses dateToFormat with the dateFromType pattern and prints it with the dateToType pattern.
	 * For example, "HH:mm" in and "h:mm a" out turns "14:05" into "2:05 PM" in an English locale.
	 * Returns null when parsing fails.
	 */
	public static String dateFormat(String dateFromType, String dateToType, String dateToFormat) {
		String dateFormatted = null;
		try {
			DateFormat dateFormat = new SimpleDateFormat(dateFromType);
			TimeZone utcZone = TimeZone.getDefault();
			dateFormat.setTimeZone(utcZone);
			Date date = dateFormat.parse(dateToFormat);
			dateFormatted = new SimpleDateFormat(dateToType).format(date).toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateFormatted;
	}

    public static String dateFormat(Date date, String dateToFormat) {
        return new SimpleDateFormat(dateToFormat).format(date).toString();
    }

	/**
	 * True only when the current moment is strictly later than the parsed one. Also false when
	 * parsing fails.
	 */
	public static Boolean pastCurrentTime(String dateFromType, String dateToFormat) {
		Boolean afterCurrentTime = false;
		try {
			DateFormat dateFormat = new SimpleDateFormat(dateFromType);
			TimeZone utcZone = TimeZone.getDefault();
			dateFormat.setTimeZone(utcZone);
			Date date = dateFormat.parse(dateToFormat);
			//get current date and compare it to the parsed date
			Date now = new Date();
			//if now is after the parsed date
			if (now.after(date)) {
				afterCurrentTime = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return afterCurrentTime;
	}

	/**
	 * True only when date1 is strictly later than date2; equal dates give false.
	 */
	public static Boolean compareTwoDates(Date date1, Date date2) {
		Boolean afterDate1 = false;
		if (date1.after(date2)) {
			afterDate1 = true;
		}
		return afterDate1;
	}

	/**
	 * Same day means equal year and day-of-year in the default time zone, so 23:59 and 00:01 on
	 * consecutive days differ. Either date being null gives false.
	 */
	public static Boolean sameDates(Date date1, Date date2) {
		Boolean isSameDay = false;

		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

		if (date1 != null && date2 != null) {

			cal1.setTime(date1);
			cal2.setTime(date2);

			isSameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
					cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);

		} else {
			isSameDay = false;
		}

		return isSameDay;
	}

    /**
     * Returns null when the string does not match the pattern. The failure is only logged, and
     * only when debugging is on.
     */
    public static Date convertStringDate(String dateFromType, String dateToFormat) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                dateFromType, Locale.getDefault());
        Date date = null;
        try {
            date = dateFormat.parse(dateToFormat);

        } catch (ParseException e) {
            Log.d(TAG, "date parse error " + e);
        }
        return date;
    }

    /**
     * Parses, then adds the three amounts, negated when forward is false. For example, "10:30:00"
     * moved back 1 h 45 min 0 s gives 08:45:00, since 10:30 minus 1 h is 9:30 and minus 45 min is
     * 8:45. Calendar carries over into other days as needed.
     */
    public static Date editDateHours(String dateFromType, String dateToFormat,Boolean forward,int hours,int minutes,int seconds) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                dateFromType, Locale.getDefault());
        Date date = null;
        try {
            date = dateFormat.parse(dateToFormat);

        } catch (ParseException e) {
            Log.d(TAG, "date parse error " + e);
        }
        if(!forward){
            hours = -hours;
            minutes = -minutes;
            seconds = -seconds;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.add(Calendar.HOUR,hours);
        cal.add(Calendar.MINUTE, minutes);
        cal.add(Calendar.SECOND, seconds);


        return cal.getTime();
    }

    /**
     * Milliseconds from now to the parsed moment: positive in the future, negative in the past.
     * Parse failure gives 0, as if the moment were now.
     */
    public static long differenceBetweenNowDate(String dateFromType, String dateToFormat) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                dateFromType, Locale.getDefault());
        long diff = 0;
        Date currentDate = new Date();

        try {
            diff = (dateFormat.parse(dateToFormat).getTime() - currentDate.getTime());

        } catch (ParseException e) {
            Log.d(TAG, "date parse error " + e);
        }
        return diff;
    }

    /**
     * The result is hour-of-day and minute without zero padding: "00:30" gives "23:30" of the
     * previous day, and "10:05" gives "9:5". Gives "-1:-1" when parsing fails.
     */
    public static String getTimeHourBeforeFromDate(String dateFromType, String dateToFormat) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                dateFromType, Locale.getDefault());
        Date date = null;
        int hourOfDay = -1;
        int minuteOfDay = -1;

        try {
            date = dateFormat.parse(dateToFormat);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.HOUR, -1);
            hourOfDay = c.get(Calendar.HOUR_OF_DAY);
            minuteOfDay = c.get(Calendar.MINUTE);

        } catch (ParseException e) {
            Log.d(TAG, "date parse error " + e);
        }

        return hourOfDay + ":" + minuteOfDay;
    }

    /**
     * Same unpadded "H:m" result and "-1:-1" on failure, but without the one-hour shift.
     */
    public static String getTimeFromDate(String dateFromType, String dateToFormat) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                dateFromType, Locale.getDefault());
        Date date = null;
        int hourOfDay = -1;
        int minuteOfDay = -1;

        try {
            date = dateFormat.parse(dateToFormat);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            hourOfDay = c.get(Calendar.HOUR_OF_DAY);
            minuteOfDay = c.get(Calendar.MINUTE);

        } catch (ParseException e) {
            Log.d(TAG, "date parse error " + e);
        }

        return hourOfDay + ":" + minuteOfDay;
    }

	/**
	 * Reads hour and minute in the default time zone. No parsing happens here, so there is no
	 * fallback value.
	 */
	public static String getTimeFromDate(Date dateFrom) {

		Date date = dateFrom;
		int hourOfDay = -1;
		int minuteOfDay = -1;

			Calendar c = Calendar.getInstance();
			c.setTime(date);
			hourOfDay = c.get(Calendar.HOUR_OF_DAY);
			minuteOfDay = c.get(Calendar.MINUTE);

		return hourOfDay + ":" + minuteOfDay;
	}

	/**
	 * The argument order here is string first, pattern second. Output is the day of month, full
	 * month name and 24-hour time of the moment 24 hours later: 13:05 on the 4th gives "5 <month>
	 * 13:05". Returns null on parse failure.
	 */
	public static String dayInfrontFormat(String dateConvert, String dateToFormat) {
		String dateFormatted = null;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateToFormat);
			TimeZone utcZone = TimeZone.getDefault();
			simpleDateFormat.setTimeZone(utcZone);
			Date myDate = simpleDateFormat.parse(dateConvert);

            Calendar c = Calendar.getInstance();
            c.setTime(myDate);
            c.add(Calendar.HOUR, 24);
            int minute = c.get(Calendar.MINUTE);
            String minuteString = "" + minute;
            int hours;
            // HOUR runs 0-11, so adding 12 in the afternoon turns 12 PM (HOUR 0) into 12 and 1 PM
            // into 13, matching HOUR_OF_DAY. Hours are not zero padded; minutes are.
            if (c.get(Calendar.AM_PM) == Calendar.PM) {
                hours = c.get(Calendar.HOUR) + 12;
            } else {
                hours = c.get(Calendar.HOUR);
            }

            //pad single-digit minutes to two digits
            if(minuteString.length() == 1){
                minuteString = "0" + minuteString;
            }

            dateFormatted = c.get(Calendar.DAY_OF_MONTH) + " " + getMonthForInt(c.get(Calendar.MONTH)) + " " + hours + ":" + minuteString;


		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateFormatted;
	}

    /**
     * Maps a zero-based Calendar.MONTH value to the default locale's full month name, e.g. 0 gives
     * January in English. Anything outside 0-11 gives "wrong".
     */
    public static String getMonthForInt(int num) {
        String month = "wrong";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (num >= 0 && num <= 11 ) {
            month = months[num];
        }
        return month;
    }

}
