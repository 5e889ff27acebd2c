/*
 * Turns a Date into "yyyy-MM-dd kk:mm" text and parses text back, trying the pattern with seconds
 * first and then the one without, and logging each failure when Log.ON is set.
 */
package pl.tallatia.api.util;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class providing methods for time manipulations
 * 
 */
public class TallatiaTimeUtils {

	private static final String TAG = TallatiaTimeUtils.class.getSimpleName();

	/**
	 * Dates here given are converted to '2012-06-09 12:12' format
	 */
	public static final String convertDateToString(Date date) {
		return DateFormat.format("yyyy-MM-dd kk:mm", date).toString();
	}
	
	/**
	 * Dates here given are converted from '2012-06-09 12:12:00' or '2012-06-09 12:12'
	 */
	public static final Date convertStringToDate(String date) {
		// If neither pattern matches, this starting value, the time of the call, is returned
		// instead of null.
		Date calculated_date = new Date();
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
			calculated_date = format.parse(date);
		} catch (Exception e) {
			if (Log.ON) {
				Log.e(TAG, "SOAP date parsing excepction old format");
			}
			// Reached only after the seconds pattern threw; a ParseException here is logged as
			// well.
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm");
				calculated_date = format.parse(date);
			} catch (ParseException e1) {
				if (Log.ON) {
					Log.e(TAG, "SOAP date parsing excepction new format");
				}
			}
		}
		return calculated_date;
	}

}
