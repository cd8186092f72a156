/*
 * Turns Unix timestamps, passed as decimal-second strings, into display text, and converts between
 * calendar dates and seconds. Most methods parse the string with Integer.parseInt, multiply by
 * 1000L to get milliseconds for java.util.Date, and format the result with a new SimpleDateFormat
 * in the default locale and time zone. The relative formatters pick a label such as today, minutes
 * ago, just now or yesterday. They do this from the elapsed seconds and from comparing today's
 * day-of-month with the timestamp's. The range formatters compare start and end day and month to
 * choose between a date range and a time range. No state is shared, so the static methods can be
 * called in any order.
 */
package com.solrarex.mycircle.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	
	/**
	 * Builds a relative label for a Unix-seconds timestamp by testing the branches in order below.
	 * Null or empty input throws NumberFormatException from Integer.parseInt, because there is no
	 * guard.
	 */
	public static String formatDate (String date)
	{
		
		Calendar c_now = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat("d");
		int now_d = Integer.parseInt(fmt.format(c_now.getTime()));
		SimpleDateFormat fmt_1 = new SimpleDateFormat("mm");
		int now_m = Integer.parseInt(fmt_1.format(c_now.getTime()));
		SimpleDateFormat df = new SimpleDateFormat("d");
		// The 1000L factor widens the parsed int to long before multiplying, so the millisecond
		// value cannot overflow int.
		int d = Integer.parseInt(df.format(new Date(Integer.parseInt(date)*1000L)));
		SimpleDateFormat df_1 = new SimpleDateFormat("mm");
		int m = Integer.parseInt(df_1.format(new Date(Integer.parseInt(date)*1000L)));
		Date date_now = new Date();
		
		long milSec = date_now.getTime()/1000L;
		// Elapsed seconds since the timestamp. A future timestamp makes this negative, which falls
		// through to the just-now branch.
		long cha = milSec - Integer.parseInt(date);
		String str = null ;
		// Only day-of-month is compared, not month or year. A timestamp 7200 seconds old but from
		// before midnight has a different day, so it skips this branch and reaches the yesterday
		// branch.
		if (cha < 60*60*24 && cha >60*60 && now_d==d) {
			
			SimpleDateFormat fmt1 = new SimpleDateFormat("HH:mm");
			str = fmt1.format(new Date(Integer.parseInt(date)*1000L));
			str = "今天 " + str;
		}else if (cha < 60*60 && cha >60*5 && now_d==d) {
			// Whole minutes by integer division: cha = 650 gives 10.
			str = cha/60 + "分钟前";
			
		}else if (cha < 60*5) {
			str = "刚刚 ";
		}else if (cha < 60*60*24*2 && now_d-d == 1) {
			
			// Reached when today's day-of-month is exactly one more than the timestamp's and fewer
			// than 172800 seconds have passed. Across a month boundary the difference is not 1, so
			// the month-day fallback is used instead.
			SimpleDateFormat fmt1 = new SimpleDateFormat("HH:mm");
			str = fmt1.format(new Date(Integer.parseInt(date)*1000L));
			str = "昨天 " + str;
		}else{
			SimpleDateFormat fmt1 = new SimpleDateFormat("M月d日   HH:mm");
			str = fmt1.format(new Date(Integer.parseInt(date)*1000L));
		}
		
		return str;
	}
	/**
	 * Same decision chain as formatDate, but null or empty input returns an empty string and the
	 * fallback shows only month and day, without the time.
	 */
	public static String formatRecent (String date)
	{
		if(date==null||date.equals("")){
			return "";
		}
		Calendar c_now = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat("d");
		int now_d = Integer.parseInt(fmt.format(c_now.getTime()));
		SimpleDateFormat fmt_1 = new SimpleDateFormat("mm");
		int now_m = Integer.parseInt(fmt_1.format(c_now.getTime()));
		SimpleDateFormat df = new SimpleDateFormat("d");
		int d = Integer.parseInt(df.format(new Date(Integer.parseInt(date)*1000L)));
		SimpleDateFormat df_1 = new SimpleDateFormat("mm");
		int m = Integer.parseInt(df_1.format(new Date(Integer.parseInt(date)*1000L)));
		Date date_now = new Date();
		
		long milSec = date_now.getTime()/1000L;
		long cha = milSec - Integer.parseInt(date);
		String str = null ;
		if (cha < 60*60*24 && cha >60*60 && now_d==d) {
			
			SimpleDateFormat fmt1 = new SimpleDateFormat("HH:mm");
			str = fmt1.format(new Date(Integer.parseInt(date)*1000L));
			str = "今天 " + str;
		}else if (cha < 60*60 && cha >60*5 && now_d==d) {
			str = cha/60 + "分钟前";
			
		}else if (cha < 60*5) {
			str = "刚刚 ";
		}else if (cha < 60*60*24*2 && now_d-d == 1) {
			
			SimpleDateFormat fmt1 = new SimpleDateFormat("HH:mm");
			str = fmt1.format(new Date(Integer.parseInt(date)*1000L));
			str = "昨天 " + str;
		}else{
			SimpleDateFormat fmt1 = new SimpleDateFormat("M月d日");
			str = fmt1.format(new Date(Integer.parseInt(date)*1000L));
		}
		
		return str;
	}
	
	/**
	 * Formats an event span from two Unix-seconds strings. Across days the start carries the year
	 * and the end only month and day. Within one day the start carries the year, date and time,
	 * and the end only its HH:mm. The years of start and end are never compared.
	 */
	public static String formatActivityTime(String start_time, String end_time) {
		String sd,ed;
		String sm,em;
		String str;
		
		sd = new SimpleDateFormat("d").format(new Date(Integer.parseInt(start_time)*1000L));
		ed = new SimpleDateFormat("d").format(new Date(Integer.parseInt(end_time)*1000L));
		sm = new SimpleDateFormat("M").format(new Date(Integer.parseInt(start_time)*1000L));
		em = new SimpleDateFormat("M").format(new Date(Integer.parseInt(end_time)*1000L));
		// The first two branches produce identical output; a differing day or month selects
		// the date-only form.
		if(!sd.equals(ed)){
			String str_start = new SimpleDateFormat("yyyy年M月d日").format(new Date(Integer.parseInt(start_time)*1000L));
			String str_end = new SimpleDateFormat("M月d日").format(new Date(Integer.parseInt(end_time)*1000L));
			
			str = str_start+"~"+str_end;
		}
		else if (!sm.equals(em) && sd.equals(ed))
		{
			String str_start = new SimpleDateFormat("yyyy年M月d日").format(new Date(Integer.parseInt(start_time)*1000L));
			String str_end = new SimpleDateFormat("M月d日").format(new Date(Integer.parseInt(end_time)*1000L));
			
			str=str_start+"~"+str_end;
		}
		else {
			
			String str_start = new SimpleDateFormat("yyyy年M月d日 HH:mm").format(new Date(Integer.parseInt(start_time)*1000L));
			String str_end = new SimpleDateFormat("HH:mm").format(new Date(Integer.parseInt(end_time)*1000L));
			
			str=str_start+"~"+str_end;
		}
		return str;
	}
	
	/**
	 * Compact span with no year. A different day or month gives M/d~M/d, and the same day and
	 * month give only HH:mm~HH:mm.
	 */
	public static String formatHomeActTime(String start_time, String end_time) {
		String sd,ed;
		String sm,em;
		String str;
		
		
		sd = new SimpleDateFormat("d").format(new Date(Integer.parseInt(start_time)*1000L));
		ed = new SimpleDateFormat("d").format(new Date(Integer.parseInt(end_time)*1000L));
		sm = new SimpleDateFormat("M").format(new Date(Integer.parseInt(start_time)*1000L));
		em = new SimpleDateFormat("M").format(new Date(Integer.parseInt(end_time)*1000L));
		
		if(!sd.equals(ed)){
			String str_start = new SimpleDateFormat("M/d").format(new Date(Integer.parseInt(start_time)*1000L));
			String str_end = new SimpleDateFormat("M/d").format(new Date(Integer.parseInt(end_time)*1000L));
			
			str = str_start + "~" + str_end;
		}
		else if(sd.equals(ed) && !sm.equals(em)){
			String str_start = new SimpleDateFormat("M/d").format(new Date(Integer.parseInt(start_time)*1000L));
			String str_end = new SimpleDateFormat("M/d").format(new Date(Integer.parseInt(end_time)*1000L));
			
			str = str_start + "~" + str_end;
		}
		else {
			String str_start = new SimpleDateFormat("HH:mm").format(new Date(Integer.parseInt(start_time)*1000L));
			String str_end = new SimpleDateFormat("HH:mm").format(new Date(Integer.parseInt(end_time)*1000L));
			
			str = str_start + "~" + str_end;  
		}
		return str;
	}
	
	/**
	 * Like formatHomeActTime, except the same-day case also prefixes the start with M/d so the
	 * date stays visible.
	 */
	public static String formatHomeRecentActTime(String start_time, String end_time) {
		String sd,ed;
		String sm,em;
		String str;
		
		
		sd = new SimpleDateFormat("d").format(new Date(Integer.parseInt(start_time)*1000L));
		ed = new SimpleDateFormat("d").format(new Date(Integer.parseInt(end_time)*1000L));
		sm = new SimpleDateFormat("M").format(new Date(Integer.parseInt(start_time)*1000L));
		em = new SimpleDateFormat("M").format(new Date(Integer.parseInt(end_time)*1000L));
		
		if(!sd.equals(ed)){
			String str_start = new SimpleDateFormat("M/d").format(new Date(Integer.parseInt(start_time)*1000L));
			String str_end = new SimpleDateFormat("M/d").format(new Date(Integer.parseInt(end_time)*1000L));
			
			str=str_start + "~" + str_end;
		}
		else if(sd.equals(ed) && !sm.equals(em)){
			String str_start = new SimpleDateFormat("M/d").format(new Date(Integer.parseInt(start_time)*1000L));
			String str_end = new SimpleDateFormat("M/d").format(new Date(Integer.parseInt(end_time)*1000L));
			
			str=str_start + "~" + str_end;
		}
		else{
			String str_start = new SimpleDateFormat("M/d HH:mm").format(new Date(Integer.parseInt(start_time)*1000L));
			String str_end = new SimpleDateFormat("HH:mm").format(new Date(Integer.parseInt(end_time)*1000L));
			
			str=str_start + "~" + str_end;
		}
		return str;
	}
	
	/**
	 * Month, day and 24-hour time. Null or non-numeric input throws NumberFormatException.
	 */
	public static String fromate_publishtime(String time) {
		String str;
			
			str = new SimpleDateFormat("M月d日 HH:mm").format(new Date(Integer.parseInt(time)*1000L));
		return str;
	}
	
	public static String fromate_normalDate(String time) {
		String str;
		
			str = new SimpleDateFormat("yyyy年M月d日").format(new Date(Integer.parseInt(time)*1000L));
		return str;
	}
	
	/**
	 * Unlike its neighbours, catches any exception, including NumberFormatException for null or
	 * non-numeric input, prints the trace and returns an empty string. Month and day are
	 * zero-padded and joined with dots.
	 */
	public static String fromate_CricleCreateDate(String cyTime){
		String cycreateTime = "";
		try{
			cycreateTime = new SimpleDateFormat("yyyy.MM.dd").format(new Date(Integer.parseInt(cyTime)*1000L));
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return cycreateTime;
		
	}
	
	/**
	 * EE yields the abbreviated weekday name in the default locale, so the text language follows
	 * the device settings.
	 */
	public static String formate_week(String time) {
		String str;
		
			str = new SimpleDateFormat("EE").format(new Date(Integer.parseInt(time)*1000L));
		return str;
	}
	
	/**
	 * Two-digit day of month, zero-padded below 10.
	 */
	public static String formate_day(String time) {
		String str;
		
			str = new SimpleDateFormat("dd").format(new Date(Integer.parseInt(time)*1000L));
		return str;
	}
	/**
	 * Any timestamp under 86400 seconds old with today's day-of-month gives the today label with
	 * HH:mm, with no just-now or minutes tier. The yesterday rule matches formatDate. Anything
	 * else shows the full year-month-day, two spaces, then the time. Null or empty returns an
	 * empty string.
	 */
	public static String formate_talktime(String date)
	{
		
		if(date==null||date.equals("")){
			return "";
		}
		Calendar c_now = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat("d");
		int now_d = Integer.parseInt(fmt.format(c_now.getTime()));
		SimpleDateFormat fmt_1 = new SimpleDateFormat("mm");
		int now_m = Integer.parseInt(fmt_1.format(c_now.getTime()));
		SimpleDateFormat df = new SimpleDateFormat("d");
		int d = Integer.parseInt(df.format(new Date(Integer.parseInt(date)*1000L)));
		SimpleDateFormat df_1 = new SimpleDateFormat("mm");
		int m = Integer.parseInt(df_1.format(new Date(Integer.parseInt(date)*1000L)));
		Date date_now = new Date();
		
		long milSec = date_now.getTime()/1000L;
		long cha = milSec - Integer.parseInt(date);
		String str = null ;
		if (cha < 60*60*24 && now_d==d) {
			
			SimpleDateFormat fmt1 = new SimpleDateFormat("HH:mm");
			str = fmt1.format(new Date(Integer.parseInt(date)*1000L));
			str = "今天 "+str;
		}else if (cha < 60*60*24*2 && now_d-d == 1) {
			SimpleDateFormat fmt1 = new SimpleDateFormat("HH:mm");
			str = fmt1.format(new Date(Integer.parseInt(date)*1000L));
			str = "昨天 " + str;
		}else{
			SimpleDateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
			str = fmt1.format(new Date(Integer.parseInt(date)*1000L));
		}
		return str;
	}
	/**
	 * Returns a two-element array. Element 0 is the year-month label of the month td-1 months from
	 * now. Element 1 is the Unix-seconds string of the last second before the month td months from
	 * now begins, which is the end of that labelled month. With td = 0 both describe the previous
	 * month.
	 */
	public static String[] getLastSofMonth(int td){
		
		SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, td);
		// The day is set after the month shift, so a clamped day such as 31 becomes 30 and is then
		// reset to 1.
		calendar.set(Calendar.DAY_OF_MONTH,1);
		
		String months = sdfs.format(calendar.getTime());
		String times="";
		Date date;
		try {
			// Formatting to yyyy-MM-dd and parsing back drops the time of day, giving local
			// midnight of the first day. If parsing fails, times stays an empty string.
			date = sdfs.parse(months);
			// Milliseconds to seconds, minus 1, gives the final second of the preceding month.
			times=(date.getTime()/1000-1)+"";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		Calendar lastDates = Calendar.getInstance();
		lastDates.add(Calendar.MONTH, td-1);
		lastDates.set(Calendar.DATE, 1);
		SimpleDateFormat sdfs1 = new SimpleDateFormat("yyyy年M月");
		String thismonth = sdfs1.format(lastDates.getTime());
	
		String day_first = thismonth;
		String[] days = {day_first,times};
		return days;
	}
	
	/**
	 * Parses the year/month/day pattern that fromate_normalDate produces and returns local
	 * midnight in seconds. Unparseable input prints the trace and returns 0.
	 */
	public static int formartToSecond(String str){
		SimpleDateFormat sdfs = new SimpleDateFormat("yyyy年M月d日");
		Date date;
		long time=0;
		try {
			date = sdfs.parse(str);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return (int) (time/1000);
		
	}
	/**
	 * Null or empty returns an empty string; otherwise only the 24-hour time of day.
	 */
	public static String formatToMinute(String time){
		if(time==null||time.equals("")){
			return "";
		}
		SimpleDateFormat sdfs = new SimpleDateFormat("HH:mm");
		return sdfs.format(new Date(Integer.parseInt(time)*1000L));
	}
}
