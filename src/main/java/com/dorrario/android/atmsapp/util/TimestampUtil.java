package com.dorrario.android.atmsapp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampUtil {
	/**
	 * Reformats a 25-character timestamp string whose fields start at year (0), month (5), day (8),
	 * hours (11), minutes (14) and seconds (17). Other non-empty strings are returned unchanged.
	 * @param date_time timestamp string
	 * @param with_seconds whether to include seconds
	 * @return timestamp in format MM/dd/yyyy HH:mm:ss or MM/dd/yyyy HH:mm, or "N/A" for a null or empty string
	 */
	public static String format(String date_time, boolean with_seconds) {
		// Only exactly 25 characters are reformatted; any other length is returned as it came.
		if (date_time == null || date_time.length() == 0)
			return "N/A";
		else if (date_time.length() != 25)
			return date_time;

		// Separators at positions 4, 7, 10, 13 and 16 are skipped. Positions 19 to 24 are never
		// read, so that suffix is dropped without any time zone conversion.
		String year = date_time.substring(0, 4);
		String month = date_time.substring(5, 7);
		String day = date_time.substring(8, 10);
		
		String hours = date_time.substring(11, 13);
		String minutes = date_time.substring(14, 16);
		String seconds = with_seconds ? date_time.substring(17, 19) : null;
		
		// Capacity equals the output length: 19 with seconds, 16 without.
		StringBuilder str = with_seconds ? new StringBuilder(19) : new StringBuilder(16);
		str.append(month);
		str.append('/');
		str.append(day);
		str.append('/');
		str.append(year);
		str.append(' ');
		str.append(hours);
		str.append(':');
		str.append(minutes);
		if (with_seconds) {
			str.append(':');
			str.append(seconds);
		}
		return str.toString();
	}

	/**
	 * Uses the device's default time zone and locale.
	 */
	public static String format(Date date, boolean with_seconds) {
		SimpleDateFormat format = with_seconds ? 
				new SimpleDateFormat("MM/dd/yyyy HH:mm:ss") : new SimpleDateFormat("MM/dd/yyyy HH:mm");
		return format.format(date);
	}
	
	public static Date parse(String date_str) throws ParseException {
		SimpleDateFormat format;
		// The lengths 19 and 16 match the two outputs of format. Other lengths fall back to the
		// locale's default pattern, and a mismatch throws ParseException.
		if (date_str.length() == 19)
			format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		else if (date_str.length() == 16)
			format = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		else
			format = new SimpleDateFormat();

		return format.parse(date_str);
	}
}
