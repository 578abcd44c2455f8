/*
 * Gives static date and time helpers built on android.text.format.Time in the GMT+8 zone:
 * zero-padded date strings, relative labels (today, yesterday, the day before) for stored stamps,
 * month and day lists from today onward, and a date some days back. save ties these to database
 * and dataFile: it loads a running count, increments it, passes the text, the count's parity and
 * getTime() to database.insert, writes the count back and starts a service in this package. The
 * static fields are shared by every caller. save rebuilds database on each call and creates
 * dataFile itself if no constructor has run.
 */
package me.mark.work;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.format.Time;

public class Tool {
	static SQ database;
	static DFILE dataFile;

	/**
	 * Every new instance replaces the shared static dataFile, so instances never hold a copy of
	 * their own.
	 */
	public Tool(){
		dataFile = new DFILE();
	}

    public static String getIMEI(Context ctx)
    {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return imei;
    }
	/**
	 * The count under "sum.mk" advances once per save: a stored "4" gives SUM 5, so the row gets
	 * flag 5 % 2 = 1 and "5" is written back; the next save gives flag 0, so flags alternate.
	 */
	public static void save(Context context,String txt){
		database = new SQ("marks", context);
		if(dataFile == null)dataFile = new DFILE();
		String tt = dataFile.load("sum.mk");
		int SUM = 0;
		// A null or empty load counts as zero, so the first save uses 1; non-numeric text throws
		// NumberFormatException before anything is inserted.
		if(tt != null && !tt.equals("")){
			SUM = Integer.parseInt(tt);
		}
		SUM++;
		database.insert(txt,SUM % 2,Tool.getTime());
		database.Close();
		// The count is written only after insert and Close return, so an insert that throws leaves
		// it unchanged.
		dataFile.write("sum.mk", SUM + "");
		// setPackage makes the intent explicit to this app, because the platform rejects starting
		// a service from an implicit intent.
		Intent intent = new Intent("me.mark.act.MyService");  
        context.startService(intent.setPackage(context.getPackageName()));
	}
	/**
	 * Sets time to now plus 8 hours, the clock these dates are kept in, with the day, month and
	 * year rolled on past midnight.
	 */
	public static void setToNow8(Time time){
		time.setToNow();
		time.hour += 8;
		time.normalize(true);
	}
	/**
	 * Reads the clock with setToNow alone rather than setToNow8; Time's month is 0-based, hence
	 * the + 1 in getMon.
	 */
	public static int getYear(){
		Time time = new Time("GMT+8"); 
        time.setToNow();
        return time.year;
	}
	public static int getMon(){
		Time time = new Time("GMT+8"); 
        time.setToNow();
        return time.month+1;
	}
	/**
	 * Returns month numbers from the current month through 12, or all twelve when nyear is later
	 * than this year; an earlier nyear is treated like this year. In May the array has 13 - 5 = 8
	 * entries, "5" to "12".
	 */
	public static String[] getMons(int nyear){
		Time time = new Time("GMT+8"); 
        time.setToNow();
        int year = time.year;
        int month = time.month+1;
        if(nyear>year){
        	month = 1;
        }
        String[] tm = new String[13-month];
        for(int a=month;a<=12;a++){
        	tm[a-month]=a+"";
        }
        return tm;
	}	
	/**
	 * Returns day numbers from today to the end of month nmon of nyear; a later year, or a later
	 * month in a year not after this one, starts at 1. On the 20th of a 30-day month the array has
	 * 30 + 1 - 20 = 11 entries, "20" to "30".
	 */
	public static String[] getDays(int nyear,int nmon){
		Time time = new Time("GMT+8");
        setToNow8(time);
        int year = time.year;
        int month = time.month+1;
        int day=time.monthDay,hour=time.hour;
        if(nyear>year){
        	day=1;
        }else if(nmon>month){
        	day = 1;
        }
        String[] days = new String[getMonDays(nyear,nmon)+1-day];
        for(int a=day;a<=getMonDays(nyear,nmon);a++){
        	days[a-day]=a+"";
        }
        return days;
	}		
	/**
	 * Builds yyyy-MM-dd HH:mm, padding each field below 10 with a leading zero, so month 3 and
	 * minute 7 read "03" and "07".
	 */
	public static String getTimeHI(){
		Time time = new Time("GMT+8"); 
        setToNow8(time);
        int year = time.year;
        int month = time.month+1;
        int day=time.monthDay,minute=time.minute,hour=time.hour;
        String mon = month + "",da = day + "",min = minute + "",hr = hour + "";
        if(month<10){
        	mon = "0"+month;
        }
        if(day<10){
        	da = "0"+day;
        }
        if(minute<10){
        	min = "0"+minute;
        }
        if(hour<10){
        	hr = "0"+hour;
        }
        return year+"-"+mon+"-"+da+" "+hr+":"+min;
	}	
	/**
	 * Same as getTimeHI with ":ss" added; save stores this form and setTime parses it.
	 */
	public static String getTime(){
		Time time = new Time("GMT+8"); 
        setToNow8(time);
        int year = time.year;
        int month = time.month+1;
        int day=time.monthDay,minute=time.minute,hour=time.hour,sec=time.second;
        String mon = month + "",da = day + "",min = minute + "",hr = hour + "",se = sec + "";
        if(month<10){
        	mon = "0"+month;
        }
        if(day<10){
        	da = "0"+day;
        }
        if(minute<10){
        	min = "0"+minute;
        }
        if(hour<10){
        	hr = "0"+hour;
        }
        if(sec<10){
        	se = "0"+sec;
        }
        return year+"-"+mon+"-"+da+" "+hr+":"+min+":"+se;
	}
	// tm is a compact timestamp: yyyyMMddHHmmss
	public static String setTimes(String tm){
		// Picks the label from the day gap: in the same month and year the day difference, in the
		// month just before the days across the boundary, and otherwise MM-dd HH:mm. tm needs at
		// least 14 characters or substring throws.
		Time time = new Time("GMT+8"); 
        setToNow8(time);
        int year = time.year;
        int month = time.month+1;
        int day=time.monthDay,hour=time.hour,sec=time.second;
        String years = tm.substring(0, 4),mons = tm.substring(4, 6),days = tm.substring(6, 8),hours = tm.substring(8, 10),mins = tm.substring(10, 12),secs = tm.substring(12, 14);
        int mon = Integer.parseInt(mons),dy = Integer.parseInt(days),yr = Integer.parseInt(years);
        String tms = "";
        // A stored day later than today shows only HH:mm. Otherwise the difference picks the
        // label: today 15 and stored 13 give 2, the day before yesterday, and a gap of 3 or more
        // shows the date.
        if(mon == month && yr == year){
        	if(day < dy){
        		tms = hours+":"+mins;
        	}else{
        		switch(day - dy){
        			case 0:       			
        				tms = "今天"+hours+":"+mins;
        				break;
        			case 1:
        				tms = "昨天 "+hours+":"+mins;
        			break;
        			case 2:
        			tms = "前天 "+hours+":"+mins;
        			break;
        			default:
        			tms = mons+"-"+days+" "+hours+":"+mins;
        			break;
        		}
        	}
        }else{
        		// From the month before, the gap is the stored month's length minus its day plus
        		// today's day. A stored 31st of a 31-day month seen on the 1st gives 31 - 31 + 1 =
        		// 1, which is "yesterday". Older months show the date.
        		int mdays = getMonDays(year, mon);
        		// Month distance is year * 12 + month. A distance other than 1 becomes 3, which
        		// falls to the date branch.
        		switch(year * 12 + month - yr * 12 - mon == 1 ? mdays - dy + day : 3){
        			case 0:
        				tms = "今天"+hours+":"+mins;
        			break;
        			case 1:
        				tms = "昨天 "+hours+":"+mins;
        			break;
        			case 2:
        				tms = "前天 "+hours+":"+mins;
        			break;
        			default:
        				tms = mons+"-"+days+" "+hours+":"+mins;
        			break;
        		}
        }
     	tms = tms.replace(year+"-", "");
        return tms;
	}	
	/**
	 * Like setTimes, but for the yyyy-MM-dd HH:mm:ss form from getTime, located by the two dashes
	 * and the space. The labels take tm from index 10, the space before the hour, and drop the
	 * trailing ":ss", so "...-05 14:07:09" yields " 14:07".
	 */
	public static String setTime(String tm){
		Time time = new Time("GMT+8"); 
        setToNow8(time);
        int year = time.year;
        int month = time.month+1;
        int day=time.monthDay,hour=time.hour,sec=time.second;
        int a = tm.indexOf("-");
        String years = tm.substring(0,a);
        int b = tm.indexOf("-", a+1);
        String mons = tm.substring(a+1,b);
        int c = tm.indexOf(" ", b+1);
        String days = tm.substring(b+1, c);
        int mon = Integer.parseInt(mons),dy = Integer.parseInt(days),yr = Integer.parseInt(years);
        String tms = "";
        if(mon == month && yr == year){
        	// A later day in this month cuts only from index 10, so its label keeps the seconds.
        	if(day < dy){
        		tms = tm.substring(10, tm.length());
        	}else{
        		switch(day - dy){
        			case 0:       			
        				tms = "今天"+tm.substring(10, tm.length() - 3);
        				break;
        			case 1:
        				tms = "昨天"+tm.substring(10, tm.length() - 3);
        			break;
        			case 2:
        			tms = "前天"+tm.substring(10, tm.length() - 3);
        			break;
        			default:
        			tms = tm.substring(0, tm.length() - 3);
        			break;
        		}
        	}
        }else{
        		// Only the month before counts its gap in days; older months show the date.
        		int mdays = getMonDays(year, mon);
        		// With a distance of 1, a stored 30th of a 30-day month seen on the 1st gives 30 -
        		// 30 + 1 = 1, which is yesterday.
        		switch(year * 12 + month - yr * 12 - mon == 1 ? mdays - dy + day : 3){
        			case 0:
        				tms = "今天"+tm.substring(10, tm.length() - 3);
        			break;
        			case 1:
        				tms = "昨天"+tm.substring(10, tm.length() - 3);
        			break;
        			case 2:
        				tms = "前天"+tm.substring(10, tm.length() - 3);
        			break;
        			default:
        				tms = tm.substring(0, tm.length() - 3);
        			break;
        		}
        }
     	// In the date branch this strips the current year and its dash, so this year's dates read
     	// MM-dd HH:mm while other years keep theirs.
     	tms = tms.replace(year+"-", "");
        return tms;
	}	
	/**
	 * Builds compact yyyyMMddHHmmss with no separators, the form setTimes parses.
	 */
	public static String getTimeS(){
		Time time = new Time("GMT+8"); 
        setToNow8(time);
        int year = time.year;
        int month = time.month+1;
        int day=time.monthDay,minute=time.minute,hour=time.hour,sec=time.second;
        String mon = month + "",da = day + "",min = minute + "",hr = hour + "",se = sec + "";
        if(month<10){
        	mon = "0"+month;
        }
        if(day<10){
        	da = "0"+day;
        }
        if(minute<10){
        	min = "0"+minute;
        }
        if(hour<10){
        	hr = "0"+hour;
        }
        if(sec<10){
        	se = "0"+sec;
        }
        return year+mon+da+hr+min+se;
	}	
	/**
	 * Returns only today's date, as yyyy-MM-dd.
	 */
	public static String getYMD(){
		Time time = new Time("GMT+8"); 
        setToNow8(time);
        int year = time.year;
        int month = time.month+1;
        int day=time.monthDay,minute=time.minute,hour=time.hour,sec=time.second;
        String mon = month + "",da = day + "",min = minute + "",hr = hour + "",se = sec + "";
        if(month<10){
        	mon = "0"+month;
        }
        if(day<10){
        	da = "0"+day;
        }
        if(minute<10){
        	min = "0"+minute;
        }
        if(hour<10){
        	hr = "0"+hour;
        }
        if(sec<10){
        	se = "0"+sec;
        }
        return year+"-"+mon+"-"+da;
	}	
	/**
	 * Returns the date sum days before today as yyyy-MM-dd, borrowing at most one month. On the
	 * 3rd of March with sum 5 the day becomes -2, the month becomes 2, and adding a 28-day
	 * February gives the 26th. Going back from January moves to December of the year before.
	 */
	public static String getYMDS(int sum){
		Time time = new Time("GMT+8"); 
        setToNow8(time);
        int year = time.year;
        int month = time.month+1;
        int day=time.monthDay,minute=time.minute,hour=time.hour,sec=time.second;
        day = day - sum;
        if(day <= 0){
        	if(--month<=0){
        		month = 12;
        		year--;
        		day += getMonDays(year,month);
        	}else{
        		day += getMonDays(year,month);
        	}
        }
        String mon = month + "",da = day + "",min = minute + "",hr = hour + "",se = sec + "";
        if(month<10){
        	mon = "0"+month;
        }
        if(day<10){
        	da = "0"+day;
        }
        if(minute<10){
        	min = "0"+minute;
        }
        if(hour<10){
        	hr = "0"+hour;
        }
        if(sec<10){
        	se = "0"+sec;
        }
        return year+"-"+mon+"-"+da;
	}	
	/**
	 * Month 2 has 29 days when the year divides by 4 but not by 100, otherwise 28. Months 1, 3, 5,
	 * 7, 8, 10 and 12 have 31, and every other value, including out-of-range ones, gets 30.
	 */
	private static int getMonDays(int year,int mon){
		int days = 30;
		switch (mon) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				days = 31;
			break;
			case 2:
				if(year % 4 == 0){
					if(year % 100 != 0){
						days = 29;
					}else{
						days = 28;
					}
				}else{
					days = 28;
				}
			break;
			case 4:
			case 6:
			case 9:
			case 11:
				days = 30;
			break;
		}
		return days;
	}
	/**
	 * True only when now is strictly later than tm, comparing year, month, day, hour and minute in
	 * turn. tm must start with yyyy-MM-dd HH:mm; any seconds are ignored, and a time in the
	 * current minute still gives false. For example 09:30 today counts as over at 09:31.
	 */
	public static boolean isOver(String tm){
		String[] tt = tm.split(" ");
		String[] ts = tt[0].split("-");
		int yr = Integer.parseInt(ts[0]),mon = Integer.parseInt(ts[1]),dy = Integer.parseInt(ts[2]);
		String[] th = tt[1].split(":");
		int hr = Integer.parseInt(th[0]),min = Integer.parseInt(th[1]);

		Time time = new Time("GMT+8"); 
        setToNow8(time);
		int year = time.year;
		int month = time.month+1;
		int day=time.monthDay,minute=time.minute,hour=time.hour;
		boolean isover = false;
		if(year>yr){
			isover = true;
		}else if(year == yr){
			if(month>mon){
				isover = true;
			}else if(month == mon){
				if(day>dy){
					isover = true;
				}else if(day == dy){
					if(hour>hr){
						isover = true;
					}else if(hour == hr){
						if(minute>min){
							isover = true;
						}						
					}
				}
			}
		}
		return isover;
	}
	/**
	 * Multiplies by screen density and adds 0.5 before truncating, which rounds positive values to
	 * the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
	 */
	public static int dip2px(Context context, float dpValue) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (dpValue * scale + 0.5f); 
	}
	/**
	 * Parses "a=1;b=2" into a → "1" and b → "2", storing every value as a string; null or empty
	 * input gives empty values. A part without "=" throws ArrayIndexOutOfBoundsException, text
	 * after a second "=" is dropped, and a repeated key keeps its last value.
	 */
	public static ContentValues getConVe(String xml){
		ContentValues cnv = new ContentValues();
		if(xml != null && !xml.equals("")){
			String[] cv = xml.split(";");
			for(int a=0;a<cv.length;a++){
				String[] mcv = cv[a].split("=");
				cnv.put(mcv[0], mcv[1]);
			}
		}
		return cnv;
	}
}
