package com.syledex.core.android.lang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The formatters are static and shared. A pattern setter changes every later call in the process.
 */
public class DateTimeFormat {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Formates date with default format. The default format is "yyyy-MM-dd".
     * @param date Date
     * @return Formated date.
     */
    public static synchronized String formatDate(Date date) {
	// Uses the default locale and time zone.
	return dateFormat.format(date);
    }
    
    /**
     * Formats date-time with default format. The default format is "yyyy-MM-dd HH:mm:ss".
     * @param date Date
     * @return Formated date-time.
     */
    public static synchronized String formateDateTime(Date date) {
	return datetimeFormat.format(date);
    }
    
    /**
     * Formats time with default format. The default format is "HH:mm:ss".
     * @param date Date
     * @return Formated time.
     */
    public static synchronized String formateTime(Date date) {
	return timeFormat.format(date);
    }
    
    /**
     * Parses on date. The date format is the default one.
     * @param date Date string.
     * @return Parsed on date, or <code>null</code> if it can't be parsed.
     */
    public static synchronized Date parseDate(String date) {
	// Only ParseException is caught, so a null argument still throws. Text after a match is
	// ignored, because parse need not consume the whole string.
	Date d = null;
    	try {
	    d = dateFormat.parse(date);
	} catch (ParseException e) {
	}
	return d;
    }
    
    /**
     * Parses on date time. The date-time format is the default one.
     * @param dateTime Date time string.
     * @return Parsed on date time, or <code>null</code> if it can't be parsed.
     */
    public static synchronized Date parseDateTime(String dateTime) {
	// Same rules as parseDate.
	Date dt = null;
    	try {
	    dt = datetimeFormat.parse(dateTime);
	} catch (ParseException e) {
	}
	return dt;
    }
    
    /**
     * Sets the format pattern for date.
     * @param pattern Date pattern.
     */
    public static synchronized void setDateFormatPattern(String pattern) {
	// An invalid pattern throws IllegalArgumentException and leaves the old pattern in place.
	dateFormat.applyPattern(pattern);
    }
    
    /**
     * Sets the format pattern for date-time.
     * @param pattern Date-time pattern.
     */
    public static synchronized void setDatetimeFormatPattern(String pattern) {
	datetimeFormat.applyPattern(pattern);
    }

    /**
     * Sets the format pattern for time.
     * @param pattern Time pattern.
     */
    public static synchronized void setTimeFormatPattern(String pattern) {
	timeFormat.applyPattern(pattern);
    }
}
