/*
 * Static date helpers that convert between Date and three other forms: the "/Date(millis+offset)/"
 * JSON string, SQLite epoch seconds, and text in a given or default format. Parsing helpers return
 * a fallback instead of throwing: now, the input, or null.
 */
package com.telvavan.dnc.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeHelper
{	
	/**
	 * Formats now in UTC and parses it back with the same formatter, so the result is the same
	 * instant minus whatever the default date-time format does not show, such as milliseconds; on
	 * a parse error it returns the current time.
	 */
	public static Date getCurrentUTCDatetime()
	{
		DateFormat df = DateFormat.getDateTimeInstance();
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String strCurrentUTCDateTime = df.format(new Date()); 
		
		Date date;
		try
		{
			date = df.parse(strCurrentUTCDateTime);
		}
		catch (ParseException e)
		{
			date = new Date();					
		}
		
		return date;
	}
	
	/**
	 * Builds the string from getTime() alone, e.g. 1500000000000 ms becomes
	 * "/Date(1500000000000+0000)/"; the Calendar set above does not affect the output.
	 */
	public static String getDateToJSON(Date inputDate)
	{
		Calendar c = Calendar.getInstance();
		c.set(inputDate.getYear(), inputDate.getMonth(), inputDate.getDay(), inputDate.getHours(), inputDate.getMinutes());
	
		long millis = inputDate.getTime();
		
		String strOutput = "/Date(" + millis + "+0000)/";
		
		return strOutput;
	}
	
	/**
	 * Splits the seconds into minutes and leftover seconds before adding them, e.g. 125 gives 2
	 * minutes and 5 seconds; a negative value such as -65 gives -1 minute and -5 seconds.
	 */
	public static Date appendSecondsToDate(Date inputDate, long seconds)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(inputDate);

		int minutes = (int) (seconds / 60);
		int nSeconds = (int) (seconds % 60);

		c.add(Calendar.MINUTE, minutes);
		c.add(Calendar.SECOND, nSeconds);
		
		return c.getTime();
	}
	
	/**
	 * Takes the text between the brackets and, if the string has a '+' or '-', drops its last five
	 * characters as the offset, e.g. "/Date(1500000000000+0000)/" gives 1500000000000 ms; the
	 * offset itself is ignored.
	 */
	public static Date JsonDateToDate(String jsonDate) {
		int idx1 = jsonDate.indexOf("(");
		int idx2 = jsonDate.indexOf(")");
		String s = jsonDate.substring(idx1 + 1, idx2);
		
		if (jsonDate.contains("+") || jsonDate.contains("-")) {
			s = s.substring(0, s.length() - 5);
		}

		long l = Long.valueOf(s);
		return new Date(l);
	}
	
	/**
	 * Parses like JsonDateToDate, then subtracts 28,800,000 ms (eight hours) from the value.
	 */
	public static Date JsonDateSGTimeZoneToDate(String jsonDate) {
		int idx1 = jsonDate.indexOf("(");
		int idx2 = jsonDate.indexOf(")");
		String s = jsonDate.substring(idx1 + 1, idx2);
		
		if (jsonDate.contains("+") || jsonDate.contains("-")) {
			s = s.substring(0, s.length() - 5);
		}

		long l = Long.valueOf(s);
		
		int timeZoneOffSet = 28800000;
		return new Date(l-timeZoneOffSet);
	}
	
	/**
	 * Formats and parses back in the default zone, so it returns the same instant at the format's
	 * precision, or the input if parsing fails.
	 */
	public static Date convertLocalTimeZone(Date inputDate)
	{
		DateFormat df = DateFormat.getDateTimeInstance();		
		df.setTimeZone(TimeZone.getDefault());
		
		String strDateTime = df.format(inputDate);
		
		Date result;
		try
		{
			df.setTimeZone(TimeZone.getDefault());
			result = df.parse(strDateTime);
		} catch (ParseException e)
		{
			result = inputDate;
		}
		
		return result;
	}
	
	public static String convertLocalTimeZoneDisplay(Date inputUTCDate)
	{
		DateFormat df = DateFormat.getDateTimeInstance();		
		df.setTimeZone(TimeZone.getDefault());
		
		String strLocalDateTime = df.format(inputUTCDate);
		
		return strLocalDateTime;
	}
	
	/**
	 * Returns null when the input is null or does not parse with the pattern; the parse error is
	 * only printed.
	 */
	public static Date getDateTimeFromString(String strInputDate, String Format)
	{
		Date result = null;
		if (strInputDate != null)
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat(Format);				
			try
			{				
				result = dateFormat.parse(strInputDate);
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Takes milliseconds, unlike convertFromSqliteDate, which takes seconds.
	 */
	public static Date getDateTimeFromSqlite(long time) {
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(time);
	    return calendar.getTime();
	}
	
	public static String getDisplayDateTimeFormat(Date inputDate, String Format)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(Format);
		
		return dateFormat.format(inputDate);
	}
	
	public static Date convertFromSqliteDate(long inputDate)
	{
		Date convertDate = new Date(inputDate*1000L); // *1000 is to convert seconds to milliseconds
		
		return convertDate;
	}
	
	public static long convertToSqliteDate(Date inputDate)
	{
		// Integer division drops the milliseconds, e.g. 1500 ms gives 1 second.
		long sqliteDate = inputDate.getTime()/1000;
		
		return sqliteDate;
	}
	
	/**
	 * True only when the string parses and that time is strictly later than now, so unparseable or
	 * past dates are both false.
	 */
	public static boolean checkDateValid(String strDate, String format) {
		Date date = DateTimeHelper.getDateTimeFromString(strDate, format);		
		return date != null && date.after(new Date());
	}
}
