/*
 * Static, mutable millisecond limits: 60000 (one minute), 5×60000 (five minutes) and 6×60000 (six
 * minutes).
 */
package com.belvotor.Setting;

public class Setting {
	
	public static int max_time_before_add_gps = 60000;
	public static int max_time_before_add_gps_tts = (5*60000);
	public static int max_time_before_sync = (6*60000);
}
