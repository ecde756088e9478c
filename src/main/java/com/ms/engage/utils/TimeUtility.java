/*
 * Formats and parses dates and times for display, file names, event and mute screens, and relative
 * "time ago" labels, and schedules or cancels a repeating notification-polling alarm. Most
 * formatters build a fresh SimpleDateFormat on each call with the device's default locale, and use
 * either the device's default zone or the zone chosen by getTimeZoneObject. That zone comes from
 * the Engage.timeZone key looked up in timeZoneMap, which loadTimeZoneData fills from a built-in
 * table the first time the map is found empty. The relative formatters read localized strings
 * through getContext, which needs a live BaseActivity or EngageApp reference.
 */
package com.ms.engage.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ms.engage.Cache.TimeZoneInfo;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.breceiver.MangoAlarmReceiver;
import com.ms.engage.ui.BaseActivity;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class TimeUtility {
    /**
     * Log tag used by the two getFormatForEventDate methods when they log their result.
     */
    public static final String TAG = "TimeUtility";

    /**
     * Holds the application Context once getContext has found one. It is only assigned inside
     * getContext and is never reset, so once set it is returned for the rest of the process.
     */
    static Context cachedContext;
    /**
     * Maps a zone key such as "Mumbai" to its TimeZoneInfo, whose value is a zone ID such as
     * "Asia/Kolkata". Several keys can share one ID. It starts empty; getTimeZoneObject fills it
     * through loadTimeZoneData when it finds it empty. Because it is a public HashMap, code
     * elsewhere can also write to it.
     */
    public static HashMap<String, TimeZoneInfo> timeZoneMap = new HashMap<String, TimeZoneInfo>();

    /**
     * Truncates an instant to 00:00:00.000 of the same calendar day in the device's default zone,
     * so compareDayWithCurrent can compare whole days. A null argument throws when it is unboxed.
     */
    private static Date startOfDay(Long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        cal.set(Calendar.HOUR_OF_DAY, 00);
        cal.set(Calendar.MINUTE, 00);
        cal.set(Calendar.SECOND, 00);
        cal.set(Calendar.MILLISECOND, 00);
        return cal.getTime();
    }
    /**
     * Builds an underscore-led suffix in the default zone for attachment names. The fields run
     * day, month, year, then 24-hour hour, minute and second, giving the shape
     * "_dd_MM_yyyy_HH_mm_ss".
     */
    public static String attachFileFormatDateAndTime(long timeStamp)
    {
        Date date = new Date(timeStamp);
        String format = "_dd_MM_yyyy_HH_mm_ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
    /**
     * Same suffix with milliseconds added. The SimpleDateFormat "SS" field pads to at least two
     * digits but does not cut longer values, so 7 ms prints "07" and 345 ms prints "345".
     */
    public static String attachFileFormatDateAndTimeWithMileSecond(long timeStamp)
    {
        Date date = new Date(timeStamp);
        String format = "_dd_MM_yyyy_HH_mm_ss_SS";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
    /**
     * Does nothing for a null context. Otherwise it rebuilds the PendingIntent that
     * setAlarmForNotificationPolling registers and passes it to AlarmManager.cancel.
     */
    public static void cancelAlarmForNotificationPolling(Context context) {
        if(context != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, MangoAlarmReceiver.class);
            // Uses the same receiver class, request code 0 and flags as
            // setAlarmForNotificationPolling so that AlarmManager treats it as the same
            // PendingIntent. If any of these differ, the cancel call leaves the scheduled alarm in
            // place.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, KUtility.INSTANCE.getPendingIntentFlagCancel());
            alarmManager.cancel(pendingIntent);
        }
    }
    /**
     * Formats the instant with a caller-supplied pattern in the default zone and locale. A null or
     * empty pattern returns "" without formatting. An invalid pattern makes the SimpleDateFormat
     * constructor throw.
     */
    public static String changeDateFormat(long timeStamp, String format)
    {
        Date date = new Date(timeStamp);
        if(format != null && format.length() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(date);
        }else
            return "";
    }
    /**
     * Turns a "dd-MM-yyyy" string, optionally followed by a space and more text, into
     * "year-month-day". Fewer than three dash-separated parts throws
     * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    public static String changeFormat(String timeStamp)
    {
        String mTime = timeStamp.trim();
        // Keeps only the text before the first space, so any time part after the date is ignored.
        mTime = mTime.split(" ")[0];
        String []array = mTime.split("-");

        int day = Integer.parseInt(array[0]);
        int month = Integer.parseInt(array[1]);
        int year = Integer.parseInt(array[2]);
        // The parsed ints are joined without zero padding, so day 05 and month 03 come out as "5"
        // and "3" in the year-first result.
        return (""+year +"-"+ month +"-" +day);
    }


    /**
     * Both arguments are epoch-millisecond strings. If start and end fall on the same calendar
     * day, it returns the start date plus the end time; otherwise it returns only the start date
     * as "MMM dd, yyyy". A non-numeric string throws NumberFormatException.
     */
    public static String checkForSameDayAndFormatMsg(String startDate, String endDate) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(new Date(Long.parseLong(startDate)));

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(new Date(Long.parseLong(endDate)));

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");


        // Comparing YEAR and DAY_OF_YEAR in the default zone gives a calendar-day match, not a
        // 24-hour window. Two instants one minute apart across midnight take the else branch.
        if (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)
                && startCal.get(Calendar.DAY_OF_YEAR) == endCal.get(Calendar.DAY_OF_YEAR)) {

            return sdf.format(new Date(Long.parseLong(startDate)))
                    + " - "
                    + String.format("%02d:%02d",
                    endCal.get(Calendar.HOUR) == 0 ? 12 : endCal.get(Calendar.HOUR), endCal.get(Calendar.MINUTE)) + ((endCal.get(Calendar.AM_PM) == Calendar.PM) ? " PM" : " AM");

        } else {
            return sdf.format(new Date(Long.parseLong(startDate)));
        }
    }
    /**
     * Returns -1, 0 or 1 depending on whether the instant's day is before, equal to, or after
     * today. Both sides are first truncated to midnight by startOfDay, so the time of day is
     * ignored.
     */
    public static int compareDayWithCurrent(long timeStamp)
    {
        Date inputDate = startOfDay(timeStamp);
        Date currentDate = startOfDay(System.currentTimeMillis());
        if(inputDate.before(currentDate))
            return -1;
        else if(inputDate.after(currentDate))
            return  1;
        else
            return 0;
    }

    /**
     * Parses a "M-dd-yyyy" string as midnight in the default zone and returns epoch milliseconds.
     * A ParseException yields 0, which callers cannot tell apart from the epoch itself.
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of failing.
     */
    public static long convertDateToEpochTime(String dateTime)
    {
        try {
            String stringFormat = "M-dd-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(stringFormat);
            Date date = sdf.parse(dateTime);
            return date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Same as convertDateToEpochTime but with a day-first "dd-MM-yyyy" pattern, and it also
     * returns 0 on a parse failure.
     */
    public static long convertDateToLong(String dateTime)
    {
        try {
            String stringFormat = "dd-MM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(stringFormat);
            Date date = sdf.parse(dateTime);
            return date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The input is a decimal string of epoch seconds; multiplying by 1000 gives milliseconds. For
     * example, "1234567890" becomes 1234567890000 before it is formatted as "M-dd-yyyy" in the
     * default zone.
     */
    public static String convertEpochTimeToDate(String epochTime)
    {
        Long timestamp = Long.parseLong(epochTime)*1000;
        Date date = new Date(timestamp);
        Log.d("Utility", "convertEpochTimeToDate() -" + date);
        String stringFormat = "M-dd-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(stringFormat);
        return sdf.format(date);
    }

    /**
     * The subtraction and division are done on longs, so the fraction is dropped before the result
     * is widened to double. A gap of 129600000 ms (1.5 days) returns 1.0, and a negative gap
     * truncates toward zero.
     */
    public static double dateDiffInDays(long date1, long date2) {
        return (date2 - date1) / 86400000L;
    }

    /**
     * Returns the whole hours from date1 to date2, truncated toward zero. For example, 5400000 ms
     * (1.5 hours) gives 1, and a date2 earlier than date1 gives a negative count.
     */
    public static long dateDifference(long date1, long date2) {

        long diff = date2 - date1;
        long diffHours = diff / (60 * 60 * 1000);
        long diffDays = diff / (24 * 60 * 60 * 1000);
        return diffHours;
    }




    /**
     * Underscore-led file-name suffix using 12-hour hours plus the AM/PM marker. The marker text
     * comes from the default locale, so it is not always ASCII.
     */
    public static String fileFormatDateAndTime(long timeStamp)
    {
        Date date = new Date(timeStamp);
        String format = "_dd_MM_yyyy_hh_mm_a";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
    /**
     * Builds a relative label such as "5 minutes ago" or "2w ago" from localized strings. The
     * isShort flag picks the compact resource, which is appended with no space, over the long one,
     * which is appended after a space. Each tier below overwrites the previous tier's text, so the
     * last threshold reached decides the result.
     */
    public static String formatActiveAtTime(long timeStamp, boolean isShort) {

        // Zero and negative timestamps return an empty string before any Context lookup.
        if(timeStamp<=0){
            return  "";
        }
        long curTime;
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = getTimeZoneObject();
        calendar.setTimeZone(timeZone);
        // getTimeInMillis returns the current epoch instant, and that value does not depend on the
        // zone set on the calendar.
        curTime = calendar.getTimeInMillis();

        // 10-digit timestamps are in seconds
        String timeStampStr = "" + timeStamp;
        if (timeStampStr.length() == 10)
            timeStamp *= 1000;
        // A timestamp in the future makes diffSeconds zero or negative. No threshold is then
        // reached, and the result stays "a moment ago".
        long diffSeconds = (curTime - timeStamp) / 1000;

        long diffMinutes = 0;
        long diffHours = 0;
        long diffDays = 0;
        long diffWeeks = 0;
        long diffMonths = 0;

        // getContext must return a non-null Context here, or these getString calls throw
        // NullPointerException.
        String totalDiff = getContext().getString(R.string.a_moment_ago);
        // From 60 seconds the label counts whole minutes. For example, 150 seconds gives 2
        // minutes; the singular and plural branches differ only in the long resource they use.
        if (diffSeconds >= 60) {
            diffMinutes = diffSeconds / 60;
            timeStampStr = "" + diffMinutes;
            if (diffMinutes == 1) {
                if (isShort) {
                    totalDiff = timeStampStr + getContext().getString(R.string.m_ago);
                } else {
                    totalDiff = timeStampStr + " " + getContext().getString(R.string.minute_ago);
                }
            } else {

                if (isShort) {
                    totalDiff = timeStampStr + getContext().getString(R.string.m_ago);
                } else {
                    totalDiff = timeStampStr + " " + getContext().getString(R.string.minutes_ago);
                }
            }
        }
        // From 60 minutes the label switches to whole hours, truncated, so 119 minutes still shows
        // 1 hour.
        if (diffMinutes >= 60) {

            diffHours = diffMinutes / 60;
            timeStampStr = "" + diffHours;
            if (diffHours == 1) {
                if (isShort) {
                    totalDiff = timeStampStr + getContext().getString(R.string.h_ago);
                } else {
                    totalDiff = timeStampStr + " " + getContext().getString(R.string.hour_ago);
                }
            } else {

                if (isShort) {
                    totalDiff = timeStampStr + getContext().getString(R.string.h_ago);
                } else {
                    totalDiff = timeStampStr + " " + getContext().getString(R.string.hours_ago);
                }
            }
        }
        // From 24 hours the label is replaced by days, weeks, months or years. The exact branch
        // depends on which hour range diffHours falls in.
        if (diffHours >= 24) {
            // These two calendars use the default zone and are read only by the year branch below.
            Calendar feedCal = Calendar.getInstance();
            feedCal.setTimeInMillis(timeStamp);
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTimeInMillis(System.currentTimeMillis());
            // Below 168 hours the label counts whole days. For example, 50 hours gives 50 / 24 = 2
            // days.
            if (diffHours < 24 * 7) {
                diffDays = diffHours / 24;
            timeStampStr = "" + diffDays;
            if ((int) diffDays == 1) {
                if (isShort) {
                    totalDiff = timeStampStr + getContext().getString(R.string.d_ago);
                } else {
                    totalDiff = timeStampStr + " " + getContext().getString(R.string.day_ago);
                }
            } else {
                if (isShort) {
                    totalDiff = timeStampStr + getContext().getString(R.string.d_ago);
                } else {
                    totalDiff = timeStampStr + " " + getContext().getString(R.string.days_ago);
                }
            }
        }else if(diffHours >= (24*7) && diffHours < 24*30)
        {
            // From 168 to 719 hours the label counts 168-hour weeks. For example, 400 hours gives
            // 400 / 168 = 2 weeks.
            diffWeeks = diffHours / (24*7);
            int compareRem=0;
            if(diffWeeks < 0)
                compareRem = (int)Math.abs(diffWeeks);
            else
                compareRem =(int) diffWeeks;

            if(compareRem ==1) {
                if (isShort) {
                    totalDiff = compareRem + getContext().getString(R.string.w_ago);
                } else {
                    totalDiff = compareRem + " " + getContext().getString(R.string.week_ago);
                }
            }else
            {
                if (isShort) {
                    totalDiff = compareRem + getContext().getString(R.string.w_ago);
                } else {
                    totalDiff = compareRem + " " + getContext().getString(R.string.weeks_ago);
                }
            }

        }else if(diffHours >= (24*30) && diffHours < 365*24)
        {
            // From 720 hours up to, but not including, 8760 hours (365 days) the label counts
            // 30-day months. For example, 1500 hours gives 1500 / 720 = 2 months. Because this is
            // an else-if placed before the year test, it also covers 8640 to 8759 hours.
            diffMonths = diffHours/(24*30);
            int compareRem=0;
            if(diffMonths < 0)
                compareRem = (int)Math.abs(diffMonths);
            else
                compareRem =(int) diffMonths;

            if(compareRem ==1) {
                if (isShort) {
                    totalDiff = compareRem + getContext().getString(R.string.mo_ago);
                } else {
                    totalDiff = compareRem + " " + getContext().getString(R.string.month_ago);
                }
            }else
            {
                if (isShort) {
                    totalDiff = compareRem + getContext().getString(R.string.mo_ago);
                } else {
                    totalDiff = compareRem + " " + getContext().getString(R.string.months_ago);
                }
            }

        }else if(diffHours >= (24*30*12))
        {
            // Reached only from 8760 hours up. The year count is a subtraction of calendar years
            // in the default zone, not elapsed time divided by a year length. A feed from calendar
            // year Y-2 shows 2 years whatever its month.
            if (feedCal.get(Calendar.YEAR) <= currentCal.get(Calendar.YEAR)) {
                int yearDiff = (currentCal.get(Calendar.YEAR)) - (feedCal.get(Calendar.YEAR));
                if(yearDiff ==1) {
                    if (isShort) {
                        totalDiff = yearDiff + getContext().getString(R.string.yr_ago);
                    } else {
                        totalDiff = yearDiff + " " + getContext().getString(R.string.year_ago);
                    }
                }else
                {
                    if (isShort) {
                        totalDiff = yearDiff + getContext().getString(R.string.yr_ago);
                    } else {
                        totalDiff = yearDiff + " " + getContext().getString(R.string.years_ago);
                    }
                }

            }
        }


    }

        return totalDiff;
    }
    /**
     * Long date with the full month name, such as "09 March 2020" in an English locale, in the
     * default zone.
     */
    public static String formatDate(long timeStamp)
    {
        Date date = new Date(timeStamp);
        String format = "dd MMMM yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
    /**
     * Parses "yyyy-MM-dd HH:mm:ss Z", where Z is a numeric offset such as "+0530", so the result
     * is an absolute instant regardless of the device zone. Any exception, including a null
     * argument, is printed and gives 0.
     */
    public static long formatDateWithZone(String dateStr)
    {
        String format = "yyyy-MM-dd HH:mm:ss Z";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
        Date date = sdf.parse(dateStr);
        return  date.getTime();
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Medium date plus 12-hour time and marker in the default zone, for example "Mar 09, 2020
     * 04:05 PM" in an English locale.
     */
    public static String formatDateAndTime(long timeStamp)
    {
        Date date = new Date(timeStamp);
        String format = "MMM dd, yyyy hh:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
    /**
     * The argument is an epoch-millisecond string. Null or blank input returns "", while
     * non-numeric text throws NumberFormatException.
     */
    public static String formatEventDate(String timeStamp){
        if(timeStamp==null || timeStamp.trim().length()==0){
            return "";
        }
        long time = Long.parseLong(timeStamp);
        Date date = new Date(time);
        String format = "dd MMMM yyyy hh:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Converts a 24-hour hour and minute into zero-padded 12-hour text. Hour 13 gives "01", hour
     * 12 stays "12" with PM, and hour 0 is not shifted, so midnight prints "00:mm AM".
     */
    public static String formatIn12HrTime(int hour, int min)
    {
        String timeSuffix =(hour >= 12)?"PM":"AM";
        // Only hours above 12 are shifted. That keeps 12 as noon and leaves hours 0 to 11
        // unchanged.
        if(hour > 12) {
            hour = hour - 12;
        }
        String time = "" + hour;
        if(hour < 10)
            time = "0" + time;
        String minute = "" + min;
        if(min < 10)
            minute = "0" + minute;
        return time + ":" + minute + " "+timeSuffix;


    }
    /**
     * Expects "h:mm AM" or "h:mm PM" with exactly one space. Input without the space or the colon
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String formatIn24HrTime(String input)
    {

       String []tP = input.split(" ");
       String timeSuffix = tP[1];
       String time = tP[0];
       String tT[] = tP[0].split(":");
       String minute = tT[1];
       String hour = tT[0];

       // A PM hour other than 12 gets 12 added, so "03:15 PM" returns "15:15" and "12:30 PM"
       // returns "12:30". Any other suffix returns the time part unchanged, so "09:10 AM" returns
       // "09:10".
       if(timeSuffix.equalsIgnoreCase("PM")){
           int cH = Integer.parseInt(hour);
           if(cH == 12) {
               return time;
           }else{
                cH = cH + 12;
               return cH + ":"+minute;
           }
       }else {
           return time;
       }
    }
    /**
     * Relative label for message lists using abbreviated "min" and "hr" resources, each with a
     * space after the number. From 24 hours on it shows an absolute date-time in the selected zone
     * instead. A zero timestamp returns "--".
     */
    public static String formatMessegeTime(long timeStamp) {

        // Only exactly 0 is special-cased here. A negative value goes on to the normal path and
        // ends as "a moment ago".
        if(timeStamp==0){
            return  "--";
        }

        long curTime;
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = getTimeZoneObject();
        calendar.setTimeZone(timeZone);
        curTime = calendar.getTimeInMillis();
        {

            String timeStampStr = "" + timeStamp;
            if (timeStampStr.length() == 10)
                timeStamp *= 1000;
            long diffSeconds = (curTime - timeStamp) / 1000;

            long diffMinutes = 0;
            long diffHours = 0;
            SimpleDateFormat simpleTimeFormat = null;

            String totalDiff = getContext().getString(R.string.a_moment_ago);
            // As in formatActiveAtTime, a later tier overwrites an earlier one, and counts are
            // truncated. For example, 3599 seconds is 59 minutes, which prints as "59 " plus the
            // mins resource.
            if (diffSeconds >= 60) {
                diffMinutes = diffSeconds / 60;
                timeStampStr = diffMinutes + " ";
                if (diffMinutes == 1) {
                    totalDiff = timeStampStr + getContext().getString(R.string.min_ago);
                } else {
                    totalDiff = timeStampStr + getContext().getString(R.string.mins_ago);
                }
            }
            if (diffMinutes >= 60) {
                diffHours = diffMinutes / 60;
                timeStampStr = diffHours + " ";
                if (diffHours == 1) {
                    totalDiff = timeStampStr + getContext().getString(R.string.hr_ago);
                } else {
                    totalDiff = timeStampStr + getContext().getString(R.string.hrs_ago);
                }
            }
            // From 24 elapsed hours the count is replaced by the full date and time in the zone
            // from getTimeZoneObject. The zone's short display name is appended after a space.
            if (diffHours >= 24) {
                        StringBuilder stringBuilder = new StringBuilder();
                        // The pattern is Engage.dateFormat, a comma and a space, then
                        // Engage.timeFormat. An invalid pattern in either field makes the
                        // SimpleDateFormat constructor throw.
                        stringBuilder.append(Engage.dateFormat).append(",").append(" ")
                                .append(Engage.timeFormat);
                        simpleTimeFormat = new SimpleDateFormat(stringBuilder.toString());
                        simpleTimeFormat.setTimeZone(getTimeZoneObject());
                        String timeStr = simpleTimeFormat.format(timeStamp);
                        totalDiff = timeStr + " "+getTimeZoneObjectDisplayName();
            }
                return totalDiff;
            }
    }
    /**
     * Poll date with weekday, date and hour only. The "|" is a literal, and minutes are not shown.
     */
    public static String formatPollDate(long timeStamp)
    {
        Date date = new Date(timeStamp);
        String format = "EEE MMM dd, yyyy | hh a";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Relative label built from literal English fragments rather than string resources, with no
     * Context lookup. The current time is read from System.currentTimeMillis.
     */
    public static String formatRefreshTime(long timeStamp) {

        long curTime;
        curTime = System.currentTimeMillis();
        String timeStampStr = "" + timeStamp;
        if (timeStampStr.length() == 10)
            timeStamp *= 1000;
        long diffSeconds = (curTime - timeStamp) / 1000;

        long diffMinutes = 0;
        long diffHours = 0;
        // A zero, negative or future timestamp keeps this default text, because diffSeconds never
        // reaches 60.
        String totalDiff = "a moment ago";
        if (diffSeconds >= 60) {
            diffMinutes = diffSeconds / 60;
            timeStampStr = "" + diffMinutes;
            if (diffMinutes == 1) {
                totalDiff = timeStampStr + "m"+ " ago";
            } else {
                totalDiff = timeStampStr + "m"+ " ago";
            }
        }
        if (diffMinutes >= 60) {
            diffHours = diffMinutes / 60;
            timeStampStr = "" + diffHours;
            if (diffHours == 1) {
                totalDiff = timeStampStr + "h"+ " ago";
            } else {
                totalDiff = timeStampStr + "h"+ " ago";
            }
        }
        // From 24 hours it shows an absolute "MMM dd yyyy" date in the default zone, with no time
        // or zone name.
        if (diffHours >= 24) {

                SimpleDateFormat simpleTimeFormat = null;
                simpleTimeFormat = new SimpleDateFormat("MMM dd yyyy");
                String timeStr = simpleTimeFormat.format(timeStamp);
                totalDiff = timeStr;
        }

        return totalDiff;
    }
    /**
     * Relative label like formatMessegeTime, with two differences: exactly one minute uses the
     * less_than_m_ago resource with no number, and from 24 hours it delegates to
     * formatTimeOfFeedToString. A zero timestamp returns "--".
     */
    public static final String formatTime(long timeStamp) {

        if(timeStamp==0){
          return  "--";
        }

        long curTime;
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = getTimeZoneObject();
        calendar.setTimeZone(timeZone);
        curTime = calendar.getTimeInMillis();

        String timeStampStr = "" + timeStamp;
        if (timeStampStr.length() == 10)
            timeStamp *= 1000;
        long diffSeconds = (curTime - timeStamp) / 1000;

        long diffMinutes = 0;
        long diffHours = 0;
        String totalDiff = getContext().getString(R.string.a_moment_ago);
        if (diffSeconds >= 60) {
            diffMinutes = diffSeconds / 60;
            timeStampStr = diffMinutes + " ";
            // This is the only tier where the number is dropped. For example, 90 seconds, which is
            // 1 minute, prints just the less-than-a-minute text.
            if (diffMinutes == 1) {
                totalDiff = getContext().getString(R.string.less_than_m_ago);
            } else {
                totalDiff = timeStampStr + getContext().getString(R.string.mins_ago);
            }
        }
        if (diffMinutes >= 60) {
            diffHours = diffMinutes / 60;
            timeStampStr = diffHours + " ";
            if (diffHours == 1) {
                totalDiff = timeStampStr + getContext().getString(R.string.hr_ago);
            } else {
                totalDiff = timeStampStr + getContext().getString(R.string.hrs_ago);
            }
        }
        // Beyond a day the text comes from formatTimeOfFeedToString, so it uses the selected zone
        // and ends with that zone's short name.
        if (diffHours >= 24) {
                totalDiff = formatTimeOfFeedToString(timeStamp);
        }
        return totalDiff;
    }

    /**
     * The input is a duration in minutes. Under 60 it prints minutes, from 60 whole hours, and
     * from 1440 whole days, all with English unit words. Zero returns a single space.
     */
    public static final String formatTimeDay(long duration) {
        long diffHours = 0;

        if( duration == 0 ){
            return " ";
        }

        String timeStampStr = "" + duration;
        // This 10-digit rule multiplies a ten-digit minute count by 1000 before the thresholds
        // below are tested.
        if (timeStampStr.length() == 10)
            duration *= 1000;

        String totalDiff;

        // For example, 90 gives "1 hour", 59 gives "59 mins", and any negative value falls into
        // the minutes branch.
        if (duration >= 60) {
            diffHours = duration / 60;
            timeStampStr = diffHours + " ";
            if (diffHours == 1) {
                totalDiff = timeStampStr +"hour";
            } else {
                totalDiff = timeStampStr + "hours";
            }
        }else{
            timeStampStr = duration + " ";
            if (duration == 1) {
                totalDiff = timeStampStr +"min";
            } else {
                totalDiff = timeStampStr + "mins";
            }
        }

        // Whole days replace the hour text. For example, 3000 minutes is 50 hours, which prints "2
        // days".
        if (diffHours >= 24) {
            long diffDays = diffHours / 24;

            if (diffDays == 1) {
                totalDiff = diffDays + " day";
            } else {
                totalDiff = diffDays + " days";
            }

        }
        return totalDiff;
    }
    /**
     * Day-first numeric date with slashes in the default zone, for example "09/03/2020".
     */
    public static String formatTimeForColleagueDateFilter(long time)
    {
        Date date = new Date(time);

        String format = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }



    /**
     * Returns a "EEE MMM dd, yyyy" date for an event instant. The formatting is done through a UTC
     * round trip and then rendered in the zone from getTimeZoneObject.
     */
    public static String formatTimeForEvent(long timeStamp) {

        String dateStr = new SimpleDateFormat("EEE MMM dd, yyyy").format(timeStamp);
        String date;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd, yyyy hh:mm a");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Formatting and reparsing in UTC with minute precision rounds the instant down to the
            // whole minute. It then gives the same instant as a Date before the zone change.
            dateStr = dateFormat.format(new Date(timeStamp));

            Date d = dateFormat.parse(dateStr);

            TimeZone tg = getTimeZoneObject();

            // The final date is rendered in the selected zone, so the day can differ from the
            // device zone's day near midnight.
            dateFormat = new SimpleDateFormat("EEE MMM dd, yyyy");
            dateFormat.setTimeZone(tg);
            date = dateFormat.format(d);


        } catch (Exception e) {
            // Any failure in the round trip falls back to formatting the raw timestamp in the
            // default zone.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd, yyyy");
            date = sdf.format(timeStamp);
        }
        return date;
    }
    /**
     * Weekday and medium date in the default zone, with no time part.
     */
    public static String formatTimeForMilestone(long timeStamp) {

        return new SimpleDateFormat("EEE MMM dd, yyyy").format(timeStamp);
    }

    /**
     * 24-hour "yyyy-MM-dd HH:mm:ss" in the default zone. This matches the input pattern that
     * formatTimeForMuteNotification and getFormattedTimeForMutePush parse.
     */
    public static String formatTimeForMute(long timeStamp) {

        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeStamp));
    }
    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string as local time at a given offset and re-renders it as
     * "MMM dd, hh:mm a" in the default zone. On a parse failure it prints the stack trace and
     * returns "".
     */
    public static String formatTimeForMuteNotification(String dateStr, String offset) {


        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        TimeZone tz = TimeZone.getDefault();
        // The offset is in seconds east of UTC. For example, "19800" becomes 19800000 ms, which is
        // 5 h 30 min. A non-numeric offset throws NumberFormatException before the try block.
        tz.setRawOffset(Integer.parseInt(offset) * 1000);
        sdf.setTimeZone(tz);
        try {
            Date date = sdf.parse(dateStr);
            format = "MMM dd, hh:mm a";
            // The new formatter has no zone set, so the output is shown in the device default
            // zone, not at the given offset.
            sdf = new SimpleDateFormat(format);
            return sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * US-style numeric date plus 12-hour time, for example "03/09/2020 04:05 PM", in the default
     * zone.
     */
    public static String formatTimeForRefresh(long timeStamp)
    {
        Date date = new Date(timeStamp);

        String format = "MM/dd/yyyy hh:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
    /**
     * Short "M-dd-yyyy" date in the default zone. It is the same pattern that
     * convertDateToEpochTime parses.
     */
    public static String formatTimeForTaskDue(long timeStamp)
    {
        Date date = new Date(timeStamp);

        String format = "M-dd-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Date only, using the Engage.dateFormat pattern in the zone from getTimeZoneObject. A zero
     * timestamp returns "".
     */
    public static String formatTimeOfByUserDate(long timeStamp) {
        if(timeStamp != 0) {
            Date date = new Date(timeStamp);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Engage.dateFormat);
            TimeZone tg = getTimeZoneObject();
            simpleDateFormat.setTimeZone(tg);
            return simpleDateFormat.format(date);
        }else
            return  "";
    }

    /**
     * Renders the date and time with the Engage.dateFormat and Engage.timeFormat patterns,
     * separated by a space, in the selected zone, then appends the zone's short name. formatTime
     * and the overload taking a time pattern rely on the same shape.
     */
    public static String formatTimeOfFeedToString(long timeStamp) {

        Date date = new Date(timeStamp);
        String format =Engage.dateFormat +" "+ Engage.timeFormat;
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(format);
        TimeZone tg = getTimeZoneObject();
        simpleTimeFormat.setTimeZone(tg);
        String timeStr = simpleTimeFormat.format(date);
        return timeStr+ " " + getTimeZoneObjectDisplayName();

    }

    /**
     * Time only, using Engage.timeFormat. No zone is set on the formatter, so it uses the device
     * default zone, not the selected one.
     */
    public static String formatTimeOfReminderToString(long timeStamp) {

        String timeStr ;
        Date date = new Date(timeStamp);

        String format = Engage.timeFormat;

        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(format);
        timeStr = simpleTimeFormat.format(date);




        return timeStr;
    }



    /**
     * Weekday, date and 12-hour time in the default zone, with no zone text appended.
     */
    public static String formatTimeWithZone(long timeStamp)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd yyyy hh:mm a");

        return formatter.format(new Date(timeStamp));
    }


    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default zone and returns its hour and minute as 12-hour
     * text through formatIn12HrTime. For example, "... 14:07:00" gives "02:07 PM".
     */
    public static String formattTimeFromDate(String dateStr)
    {
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            Date date = sdf.parse(dateStr);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The calendar uses the default zone like the parser, so the hour read back equals the
            // hour in the string.
            return formatIn12HrTime(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
        }catch(ParseException e)
        {
            e.printStackTrace();
        }
        // Reached only after a ParseException; the original text is returned unchanged.
        return dateStr;
    }


    /**
     * Acknowledgement label. Under 24 hours, including future times, it shows just "hh:mm aa" in
     * the selected zone. Older times show day and month, with the year added only when the
     * timestamp's year is before the current year. A zero timestamp returns "--".
     */
    public static final String getAckFormatTime(long timeStamp) {

        if(timeStamp==0){
            return  "--";
        }

        long curTime;
        // The selected zone is fetched once and reused by whichever formatter is built below.
        TimeZone timeZone = getTimeZoneObject();
        curTime = System.currentTimeMillis();

        String timeStampStr = "" + timeStamp;
        if (timeStampStr.length() == 10)
            timeStamp *= 1000;
        long diffSeconds = (curTime - timeStamp) / 1000;

        long diffMinutes = 0;
        long diffHours = 0;
        String totalDiff = getContext().getString(R.string.a_moment_ago);
        if (diffSeconds >= 60) {
            diffMinutes = diffSeconds / 60;
        }
        if (diffMinutes >= 60) {
            diffHours = diffMinutes / 60;

        }
        // Minutes and hours are computed only to test this 24-hour threshold; no count is printed.
        if (diffHours >= 24) {

            Calendar feedCal = Calendar.getInstance();
            feedCal.setTimeInMillis(timeStamp);
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTimeInMillis(System.currentTimeMillis());
            SimpleDateFormat simpleDateFormat;
            // The year comparison uses default-zone calendars while the output uses the selected
            // zone. Near New Year the two zones can disagree on the year.
            if (feedCal.get(Calendar.YEAR) < currentCal.get(Calendar.YEAR)) {

                simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
                simpleDateFormat.setTimeZone(timeZone);


                totalDiff = simpleDateFormat.format(timeStamp);
            } else {
                simpleDateFormat = new SimpleDateFormat("dd MMM, hh:mm a");
                simpleDateFormat.setTimeZone(timeZone);


                totalDiff = simpleDateFormat.format(timeStamp);
            }

        }else{
            // With "aa" SimpleDateFormat prints the same AM/PM marker as with "a".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");

            simpleDateFormat.setTimeZone(timeZone);


            totalDiff = simpleDateFormat.format(timeStamp);
        }

        return totalDiff;
    }
    /**
     * Resolves a Context from BaseActivity.baseIntsance first, then from
     * EngageApp.baseAppIntsance. An activity found is returned without being stored; an
     * application found is stored in cachedContext and returned on every later call without
     * checking again. Returns null when neither reference
     * holds an object.
     */
    public static Context getContext() {
        if(cachedContext == null ){
                SoftReference<BaseActivity> baseAct = BaseActivity.baseIntsance;
                   if(baseAct  != null) {
                      BaseActivity baseActivity = baseAct.get();
                      if (baseActivity != null) {
                        return baseActivity;
                       }
                   }

        }
        if(cachedContext == null ){
            SoftReference<EngageApp> baseApp = EngageApp.baseAppIntsance;
               if(baseApp  != null) {
                   EngageApp baseAppName = baseApp.get();
                   if (baseAppName != null) {
                       cachedContext = baseAppName;
                       return cachedContext;
                   }
               }

       }
        return cachedContext;

    }
    /**
     * Formats an event start as "MMM dd, yyyy" in the selected zone. The value may be in seconds
     * or milliseconds; short values are treated as seconds.
     */
    public static String getFormatForEventDate(long eventStart)
    {
        // timestamps of up to 10 digits are in seconds
        String eventStartStr = String.valueOf(eventStart);
        // The && binds tighter than ||, so any value whose decimal form has at most 10 characters
        // counts as seconds. A negative value also counts as seconds if it has up to 11
        // characters, which is 10 digits plus the sign.
        if(eventStartStr.startsWith("-") && eventStartStr.length() <= 11 || eventStartStr.length() <= 10)
        {
            // Appending "000" to the decimal text and reparsing multiplies by 1000. For example,
            // 1234567890 becomes 1234567890000, -123456789 becomes -123456789000, and 0 stays 0.
            eventStart =Long.parseLong(eventStart+"000");
        }


        Date date = new Date(eventStart);

        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
            // The zone from getTimeZoneObject decides the calendar day shown. The formatted text
            // is also written to the error log before it is returned.
            formatter.setTimeZone(getTimeZoneObject());
            Log.e(TAG, "getFormatForEventDate: "+formatter.format(date));
        return formatter.format(date);
    }
    /**
     * Same seconds-or-milliseconds rule and selected zone as getFormatForEventDate, but the result
     * has no year, for example "Mar 09".
     */
    public static String getFormatForEventDateWithoutYear(long eventStart)
    {
        String eventStartStr = String.valueOf(eventStart);
        if(eventStartStr.startsWith("-") && eventStartStr.length() <= 11 || eventStartStr.length() <= 10)
        {
            eventStart =Long.parseLong(eventStart+"000");
        }


        Date date = new Date(eventStart);

        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
        formatter.setTimeZone(getTimeZoneObject());
        Log.e(TAG, "getFormatForEventDate: "+formatter.format(date));
        return formatter.format(date);
    }
    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string at an offset given in seconds, as
     * formatTimeForMuteNotification does, and returns epoch milliseconds. A parse failure gives 0.
     */
    public static long getFormattedTimeForMutePush(String dateStr, String offset) {


        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        TimeZone tz = TimeZone.getDefault();
        // This line throws NumberFormatException for a non-numeric offset; that exception is not
        // caught here.
        tz.setRawOffset(Integer.parseInt(offset) * 1000);
        sdf.setTimeZone(tz);
        try {
            Date date = sdf.parse(dateStr);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Returns the integer before the first colon, so "03:15 PM" gives 3. Input without a colon
     * still parses the whole string and usually throws.
     */
    public static int getHour(String input)
    {
       return  Integer.parseInt(input.split(":")[0]);
    }

    /**
     * Short name of the device default zone, using the daylight form. Offset-style names are
     * replaced by initials of the long English name.
     */
    public static  String getLocalTimeZoneDisplayName(){
        TimeZone tz = TimeZone.getDefault();
        // Passing true asks for the daylight-saving short name. For zones without DST this is
        // usually the same as the standard name.
        String tzDisplayName = tz.getDisplayName(true,TimeZone.SHORT);

        // offset-style names such as "GMT+05:30" are replaced by the initials of the long name
        if(tzDisplayName.indexOf('+') > 0 || tzDisplayName.indexOf('-') > 0){
            // A '+' or '-' after the first character marks an offset-style name such as
            // "GMT+05:30". The initials of the long English name, for example "India Standard
            // Time" giving "IST", are used instead.
            String[] ids = tz.getDisplayName(Locale.ENGLISH).split(" ");

            StringBuilder sb = new StringBuilder();
            for(int i=0; i<ids.length; i++){
                sb.append(ids[i].charAt(0));
            }

            tzDisplayName = sb.toString();
        }

        return tzDisplayName;
    }
    /**
     * Takes the text before the first space, then the part after the colon. For example, "03:15
     * PM" gives 15. Input without a colon throws ArrayIndexOutOfBoundsException.
     */
    public static int getMinute(String input)
    {
       return Integer.parseInt(input.split(" ")[0].split(":")[1]);
    }
    /**
     * The argument is an epoch-millisecond string. It returns the "hh:mm a" time in the selected
     * zone, using the same UTC minute round trip as formatTimeForEvent.
     */
    public static String getTimeFormateForEventStart(String time){

        String eventTime ;
        try{
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Formatting and reparsing in UTC rounds the instant down to the whole minute before
            // the zone conversion.
            String dateStr = dateFormat.format(new Date(Long.parseLong(time)));

            Date d = dateFormat.parse(dateStr);

            TimeZone tg =getTimeZoneObject();

            dateFormat =new SimpleDateFormat("hh:mm a");
            dateFormat.setTimeZone(tg);
            eventTime = dateFormat.format(d);


        }catch (Exception e){
            // The fallback path formats in the device default zone. It parses the same string
            // again, so a non-numeric time throws from here uncaught.
            Date d = new Date(Long.parseLong(time));

            SimpleDateFormat dateFormat =new SimpleDateFormat("hh:mm a");

            eventTime = dateFormat.format(d);
        }
        return eventTime;
    }


    /**
     * Resolves the zone used by the display formatters. It starts from the device default ID and
     * replaces it with the table's zone ID when Engage.timeZone is a known key. Engage.timeZone
     * must not be null, since equalsIgnoreCase is called on it.
     */
    public static TimeZone getTimeZoneObject() {
        String dispName = TimeZone.getDefault().getID();
        // Lazily fills the table on first use. Because the check is for an empty map, the table is
        // loaded again whenever the map has been cleared.
        if(timeZoneMap.isEmpty()) {
            loadTimeZoneData();
        }

        // "NA" is matched case-insensitively, but the map lookup that follows is case-sensitive. A
        // key such as "mumbai" therefore falls back to the device zone.
        if(!Engage.timeZone.equalsIgnoreCase("NA")){
            Object object = timeZoneMap.get(Engage.timeZone);
            if(object != null) {
                TimeZoneInfo timeZoneInfo =   (TimeZoneInfo)object;
                // For example, the key "Chennai" gives "Asia/Kolkata". Several keys map to one ID,
                // so different keys can give the same zone.
                dispName = timeZoneInfo.value;
            }
        }
        // TimeZone.getTimeZone returns GMT for an ID it does not recognize, rather than failing.
        return TimeZone.getTimeZone(dispName);
    }

    /**
     * Short display name of the selected zone. It uses the same initials rule as
     * getLocalTimeZoneDisplayName, for example "IST" when the short name is offset-style. The feed
     * and message formatters append this text.
     */
    public static String getTimeZoneObjectDisplayName(){
        TimeZone tz = getTimeZoneObject();
        String tzDisplayName =tz.getDisplayName(true, TimeZone.SHORT);
        if(tzDisplayName.indexOf('+') > 0 || tzDisplayName.indexOf('-') > 0){

            String[] ids = tz.getDisplayName(Locale.ENGLISH).split(" ");

            StringBuilder sb = new StringBuilder();
            for(int i=0; i<ids.length; i++){
                sb.append(ids[i].charAt(0));
            }
            tzDisplayName = sb.toString();
        }

        return tzDisplayName;
    }
    /**
     * Raw offset of the device default zone in seconds, with daylight saving ignored. For example,
     * +05:30 gives 19800.
     */
    public static int getTimeZoneOffset()
    {
        TimeZone tz = TimeZone.getDefault();
        return  tz.getRawOffset()/1000;

    }
    /**
     * Offset of the device zone at this moment, with daylight saving included, divided down to
     * seconds and returned as a string. For example, +05:30 gives "19800".
     */
    public static String getTimeZoneOffsetInMillisecs()
    {
        Calendar cal = Calendar.getInstance();
        int offset = cal.getTimeZone().getOffset(new Date().getTime());
        return ""+(offset/1000);
    }
    /**
     * True when more than 86400000 ms, which is 24 hours, has passed since the timestamp. A zero
     * timestamp always returns true, and a future timestamp returns false. Ten-digit values are
     * treated as seconds first.
     */
    public static boolean isMoreThanSevenWeek(long timeStamp) {

        if(timeStamp==0){return true;}

        String timeStampStr = "" + timeStamp;
        if (timeStampStr.length() == 10)
            timeStamp *= 1000;
        long curTime = System.currentTimeMillis();

        // The comparison is strict, so exactly 24 hours returns false.
        return (curTime - timeStamp) > 86400000L;
    }
    /**
     * Fills timeZoneMap from the built-in table. It adds to the map without clearing it, so
     * calling it again overwrites equal keys with equal values.
     */
    public static void loadTimeZoneData()
    {
        // Each entry is a lookup key, the "#:#" separator, and a JSON object with name, value (a
        // zone ID), time_zone_server and offset. The JSON uses unquoted member names, which the
        // lenient org.json parser accepts.
        String []timeZoneData = {
                "American Samoa#:#{name:\"(GMT-11:00) American Samoa\", value:\"Pacific/Pago_Pago\", time_zone_server:\"American Samoa\", offset:\"-11:00\"}",
                "International Date Line West#:#{name:\"(GMT-11:00) International Date Line West\", value:\"Pacific/Midway\", time_zone_server:\"International Date Line West\", offset:\"-11:00\"}",
                "Midway Island#:#{name:\"(GMT-11:00) Midway Island\", value:\"Pacific/Midway\", time_zone_server:\"Midway Island\", offset:\"-11:00\"}",
                "Hawaii#:#{name:\"(GMT-10:00) Hawaii\", value:\"Pacific/Honolulu\", time_zone_server:\"Hawaii\", offset:\"-10:00\"}",
                "Alaska#:#{name:\"(GMT-09:00) Alaska\", value:\"America/Juneau\", time_zone_server:\"Alaska\", offset:\"-09:00\"}",
                "Pacific Time (US & Canada)#:#{name:\"(GMT-08:00) Pacific Time (US & Canada)\", value:\"America/Los_Angeles\", time_zone_server:\"Pacific Time (US & Canada)\", offset:\"-08:00\"}",
                "Tijuana#:#{name:\"(GMT-08:00) Tijuana\", value:\"America/Tijuana\", time_zone_server:\"Tijuana\", offset:\"-08:00\"}",
                "Arizona#:#{name:\"(GMT-07:00) Arizona\", value:\"America/Phoenix\", time_zone_server:\"Arizona\", offset:\"-07:00\"}",
                "Chihuahua#:#{name:\"(GMT-07:00) Chihuahua\", value:\"America/Chihuahua\", time_zone_server:\"Chihuahua\", offset:\"-07:00\"}",
                "Mazatlan#:#{name:\"(GMT-07:00) Mazatlan\", value:\"America/Mazatlan\", time_zone_server:\"Mazatlan\", offset:\"-07:00\"}",
                "Mountain Time (US & Canada)#:#{name:\"(GMT-07:00) Mountain Time (US & Canada)\", value:\"America/Denver\", time_zone_server:\"Mountain Time (US & Canada)\", offset:\"-07:00\"}",
                "Central America#:#{name:\"(GMT-06:00) Central America\", value:\"America/Guatemala\", time_zone_server:\"Central America\", offset:\"-06:00\"}",
                "Central Time (US & Canada)#:#{name:\"(GMT-06:00) Central Time (US & Canada)\", value:\"America/Chicago\", time_zone_server:\"Central Time (US & Canada)\", offset:\"-06:00\"}",
                "Guadalajara#:#{name:\"(GMT-06:00) Guadalajara\", value:\"America/Mexico_City\", time_zone_server:\"Guadalajara\", offset:\"-06:00\"}",
                "Mexico City#:#{name:\"(GMT-06:00) Mexico City\", value:\"America/Mexico_City\", time_zone_server:\"Mexico City\", offset:\"-06:00\"}",
                "Monterrey#:#{name:\"(GMT-06:00) Monterrey\", value:\"America/Monterrey\", time_zone_server:\"Monterrey\", offset:\"-06:00\"}",
                "Saskatchewan#:#{name:\"(GMT-06:00) Saskatchewan\", value:\"America/Regina\", time_zone_server:\"Saskatchewan\", offset:\"-06:00\"}",
                "Bogota#:#{name:\"(GMT-05:00) Bogota\", value:\"America/Bogota\", time_zone_server:\"Bogota\", offset:\"-05:00\"}",
                "Eastern Time (US & Canada)#:#{name:\"(GMT-05:00) Eastern Time (US & Canada)\", value:\"America/New_York\", time_zone_server:\"Eastern Time (US & Canada)\", offset:\"-05:00\"}",
                "Indiana (East)#:#{name:\"(GMT-05:00) Indiana (East)\", value:\"America/Indiana/Indianapolis\", time_zone_server:\"Indiana (East)\", offset:\"-05:00\"}",
                "Lima#:#{name:\"(GMT-05:00) Lima\", value:\"America/Lima\", time_zone_server:\"Lima\", offset:\"-05:00\"}",
                "Quito#:#{name:\"(GMT-05:00) Quito\", value:\"America/Lima\", time_zone_server:\"Quito\", offset:\"-05:00\"}",
                "Atlantic Time (Canada)#:#{name:\"(GMT-04:00) Atlantic Time (Canada)\", value:\"America/Halifax\", time_zone_server:\"Atlantic Time (Canada)\", offset:\"-04:00\"}",
                "Caracas#:#{name:\"(GMT-04:00) Caracas\", value:\"America/Caracas\", time_zone_server:\"Caracas\", offset:\"-04:00\"}",
                "Georgetown#:#{name:\"(GMT-04:00) Georgetown\", value:\"America/Guyana\", time_zone_server:\"Georgetown\", offset:\"-04:00\"}",
                "La Paz#:#{name:\"(GMT-04:00) La Paz\", value:\"America/La_Paz\", time_zone_server:\"La Paz\", offset:\"-04:00\"}",
                "Santiago#:#{name:\"(GMT-04:00) Santiago\", value:\"America/Santiago\", time_zone_server:\"Santiago\", offset:\"-04:00\"}",
                "Newfoundland#:#{name:\"(GMT-03:30) Newfoundland\", value:\"America/St_Johns\", time_zone_server:\"Newfoundland\", offset:\"-03:30\"}",
                "Brasilia#:#{name:\"(GMT-03:00) Brasilia\", value:\"America/Sao_Paulo\", time_zone_server:\"Brasilia\", offset:\"-03:00\"}",
                "Buenos Aires#:#{name:\"(GMT-03:00) Buenos Aires\", value:\"America/Argentina/Buenos_Aires\", time_zone_server:\"Buenos Aires\", offset:\"-03:00\"}",
                "Greenland#:#{name:\"(GMT-03:00) Greenland\", value:\"America/Godthab\", time_zone_server:\"Greenland\", offset:\"-03:00\"}",
                "Montevideo#:#{name:\"(GMT-03:00) Montevideo\", value:\"America/Montevideo\", time_zone_server:\"Montevideo\", offset:\"-03:00\"}",
                "Mid-Atlantic#:#{name:\"(GMT-02:00) Mid-Atlantic\", value:\"Atlantic/South_Georgia\", time_zone_server:\"Mid-Atlantic\", offset:\"-02:00\"}",
                "Azores#:#{name:\"(GMT-01:00) Azores\", value:\"Atlantic/Azores\", time_zone_server:\"Azores\", offset:\"-01:00\"}",
                "Cape Verde Is.#:#{name:\"(GMT-01:00) Cape Verde Is.\", value:\"Atlantic/Cape_Verde\", time_zone_server:\"Cape Verde Is.\", offset:\"-01:00\"}",
                "Casablanca#:#{name:\"(GMT+00:00) Casablanca\", value:\"Africa/Casablanca\", time_zone_server:\"Casablanca\", offset:\"+00:00\"}",
                "Dublin#:#{name:\"(GMT+00:00) Dublin\", value:\"Europe/Dublin\", time_zone_server:\"Dublin\", offset:\"+00:00\"}",
                "Edinburgh#:#{name:\"(GMT+00:00) Edinburgh\", value:\"Europe/London\", time_zone_server:\"Edinburgh\", offset:\"+00:00\"}",
                "Lisbon#:#{name:\"(GMT+00:00) Lisbon\", value:\"Europe/Lisbon\", time_zone_server:\"Lisbon\", offset:\"+00:00\"}",
                "London#:#{name:\"(GMT+00:00) London\", value:\"Europe/London\", time_zone_server:\"London\", offset:\"+00:00\"}",
                "Monrovia#:#{name:\"(GMT+00:00) Monrovia\", value:\"Africa/Monrovia\", time_zone_server:\"Monrovia\", offset:\"+00:00\"}",
                "UTC#:#{name:\"(GMT+00:00) UTC\", value:\"Etc/UTC\", time_zone_server:\"UTC\", offset:\"+00:00\"}",
                "Amsterdam#:#{name:\"(GMT+01:00) Amsterdam\", value:\"Europe/Amsterdam\", time_zone_server:\"Amsterdam\", offset:\"+01:00\"}",
                "Belgrade#:#{name:\"(GMT+01:00) Belgrade\", value:\"Europe/Belgrade\", time_zone_server:\"Belgrade\", offset:\"+01:00\"}",
                "Berlin#:#{name:\"(GMT+01:00) Berlin\", value:\"Europe/Berlin\", time_zone_server:\"Berlin\", offset:\"+01:00\"}",
                "Bern#:#{name:\"(GMT+01:00) Bern\", value:\"Europe/Zurich\", time_zone_server:\"Bern\", offset:\"+01:00\"}",
                "Bratislava#:#{name:\"(GMT+01:00) Bratislava\", value:\"Europe/Bratislava\", time_zone_server:\"Bratislava\", offset:\"+01:00\"}",
                "Brussels#:#{name:\"(GMT+01:00) Brussels\", value:\"Europe/Brussels\", time_zone_server:\"Brussels\", offset:\"+01:00\"}",
                "Budapest#:#{name:\"(GMT+01:00) Budapest\", value:\"Europe/Budapest\", time_zone_server:\"Budapest\", offset:\"+01:00\"}",
                "Copenhagen#:#{name:\"(GMT+01:00) Copenhagen\", value:\"Europe/Copenhagen\", time_zone_server:\"Copenhagen\", offset:\"+01:00\"}",
                "Ljubljana#:#{name:\"(GMT+01:00) Ljubljana\", value:\"Europe/Ljubljana\", time_zone_server:\"Ljubljana\", offset:\"+01:00\"}",
                "Madrid#:#{name:\"(GMT+01:00) Madrid\", value:\"Europe/Madrid\", time_zone_server:\"Madrid\", offset:\"+01:00\"}",
                "Paris#:#{name:\"(GMT+01:00) Paris\", value:\"Europe/Paris\", time_zone_server:\"Paris\", offset:\"+01:00\"}",
                "Prague#:#{name:\"(GMT+01:00) Prague\", value:\"Europe/Prague\", time_zone_server:\"Prague\", offset:\"+01:00\"}",
                "Rome#:#{name:\"(GMT+01:00) Rome\", value:\"Europe/Rome\", time_zone_server:\"Rome\", offset:\"+01:00\"}",
                "Sarajevo#:#{name:\"(GMT+01:00) Sarajevo\", value:\"Europe/Sarajevo\", time_zone_server:\"Sarajevo\", offset:\"+01:00\"}",
                "Skopje#:#{name:\"(GMT+01:00) Skopje\", value:\"Europe/Skopje\", time_zone_server:\"Skopje\", offset:\"+01:00\"}",
                "Stockholm#:#{name:\"(GMT+01:00) Stockholm\", value:\"Europe/Stockholm\", time_zone_server:\"Stockholm\", offset:\"+01:00\"}",
                "Vienna#:#{name:\"(GMT+01:00) Vienna\", value:\"Europe/Vienna\", time_zone_server:\"Vienna\", offset:\"+01:00\"}",
                "Warsaw#:#{name:\"(GMT+01:00) Warsaw\", value:\"Europe/Warsaw\", time_zone_server:\"Warsaw\", offset:\"+01:00\"}",
                "West Central Africa#:#{name:\"(GMT+01:00) West Central Africa\", value:\"Africa/Algiers\", time_zone_server:\"West Central Africa\", offset:\"+01:00\"}",
                "Zagreb#:#{name:\"(GMT+01:00) Zagreb\", value:\"Europe/Zagreb\", time_zone_server:\"Zagreb\", offset:\"+01:00\"}",
                "Zurich#:#{name:\"(GMT+01:00) Zurich\", value:\"Europe/Zurich\", time_zone_server:\"Zurich\", offset:\"+01:00\"}",
                "Athens#:#{name:\"(GMT+02:00) Athens\", value:\"Europe/Athens\", time_zone_server:\"Athens\", offset:\"+02:00\"}",
                "Bucharest#:#{name:\"(GMT+02:00) Bucharest\", value:\"Europe/Bucharest\", time_zone_server:\"Bucharest\", offset:\"+02:00\"}",
                "Cairo#:#{name:\"(GMT+02:00) Cairo\", value:\"Africa/Cairo\", time_zone_server:\"Cairo\", offset:\"+02:00\"}",
                "Harare#:#{name:\"(GMT+02:00) Harare\", value:\"Africa/Harare\", time_zone_server:\"Harare\", offset:\"+02:00\"}",
                "Helsinki#:#{name:\"(GMT+02:00) Helsinki\", value:\"Europe/Helsinki\", time_zone_server:\"Helsinki\", offset:\"+02:00\"}",
                "Jerusalem#:#{name:\"(GMT+02:00) Jerusalem\", value:\"Asia/Jerusalem\", time_zone_server:\"Jerusalem\", offset:\"+02:00\"}",
                "Kaliningrad#:#{name:\"(GMT+02:00) Kaliningrad\", value:\"Europe/Kaliningrad\", time_zone_server:\"Kaliningrad\", offset:\"+02:00\"}",
                "Kyiv#:#{name:\"(GMT+02:00) Kyiv\", value:\"Europe/Kiev\", time_zone_server:\"Kyiv\", offset:\"+02:00\"}",
                "Pretoria#:#{name:\"(GMT+02:00) Pretoria\", value:\"Africa/Johannesburg\", time_zone_server:\"Pretoria\", offset:\"+02:00\"}",
                "Riga#:#{name:\"(GMT+02:00) Riga\", value:\"Europe/Riga\", time_zone_server:\"Riga\", offset:\"+02:00\"}",
                "Sofia#:#{name:\"(GMT+02:00) Sofia\", value:\"Europe/Sofia\", time_zone_server:\"Sofia\", offset:\"+02:00\"}",
                "Tallinn#:#{name:\"(GMT+02:00) Tallinn\", value:\"Europe/Tallinn\", time_zone_server:\"Tallinn\", offset:\"+02:00\"}",
                "Vilnius#:#{name:\"(GMT+02:00) Vilnius\", value:\"Europe/Vilnius\", time_zone_server:\"Vilnius\", offset:\"+02:00\"}",
                "Baghdad#:#{name:\"(GMT+03:00) Baghdad\", value:\"Asia/Baghdad\", time_zone_server:\"Baghdad\", offset:\"+03:00\"}",
                "Istanbul#:#{name:\"(GMT+03:00) Istanbul\", value:\"Europe/Istanbul\", time_zone_server:\"Istanbul\", offset:\"+03:00\"}",
                "Kuwait#:#{name:\"(GMT+03:00) Kuwait\", value:\"Asia/Kuwait\", time_zone_server:\"Kuwait\", offset:\"+03:00\"}",
                "Minsk#:#{name:\"(GMT+03:00) Minsk\", value:\"Europe/Minsk\", time_zone_server:\"Minsk\", offset:\"+03:00\"}",
                "Moscow#:#{name:\"(GMT+03:00) Moscow\", value:\"Europe/Moscow\", time_zone_server:\"Moscow\", offset:\"+03:00\"}",
                "Nairobi#:#{name:\"(GMT+03:00) Nairobi\", value:\"Africa/Nairobi\", time_zone_server:\"Nairobi\", offset:\"+03:00\"}",
                "Riyadh#:#{name:\"(GMT+03:00) Riyadh\", value:\"Asia/Riyadh\", time_zone_server:\"Riyadh\", offset:\"+03:00\"}",
                "St. Petersburg#:#{name:\"(GMT+03:00) St. Petersburg\", value:\"Europe/Moscow\", time_zone_server:\"St. Petersburg\", offset:\"+03:00\"}",
                "Volgograd#:#{name:\"(GMT+03:00) Volgograd\", value:\"Europe/Volgograd\", time_zone_server:\"Volgograd\", offset:\"+03:00\"}",
                "Tehran#:#{name:\"(GMT+03:30) Tehran\", value:\"Asia/Tehran\", time_zone_server:\"Tehran\", offset:\"+03:30\"}",
                "Abu Dhabi#:#{name:\"(GMT+04:00) Abu Dhabi\", value:\"Asia/Muscat\", time_zone_server:\"Abu Dhabi\", offset:\"+04:00\"}",
                "Baku#:#{name:\"(GMT+04:00) Baku\", value:\"Asia/Baku\", time_zone_server:\"Baku\", offset:\"+04:00\"}",
                "Muscat#:#{name:\"(GMT+04:00) Muscat\", value:\"Asia/Muscat\", time_zone_server:\"Muscat\", offset:\"+04:00\"}",
                "Samara#:#{name:\"(GMT+04:00) Samara\", value:\"Europe/Samara\", time_zone_server:\"Samara\", offset:\"+04:00\"}",
                "Tbilisi#:#{name:\"(GMT+04:00) Tbilisi\", value:\"Asia/Tbilisi\", time_zone_server:\"Tbilisi\", offset:\"+04:00\"}",
                "Yerevan#:#{name:\"(GMT+04:00) Yerevan\", value:\"Asia/Yerevan\", time_zone_server:\"Yerevan\", offset:\"+04:00\"}",
                "Kabul#:#{name:\"(GMT+04:30) Kabul\", value:\"Asia/Kabul\", time_zone_server:\"Kabul\", offset:\"+04:30\"}",
                "Ekaterinburg#:#{name:\"(GMT+05:00) Ekaterinburg\", value:\"Asia/Yekaterinburg\", time_zone_server:\"Ekaterinburg\", offset:\"+05:00\"}",
                "Islamabad#:#{name:\"(GMT+05:00) Islamabad\", value:\"Asia/Karachi\", time_zone_server:\"Islamabad\", offset:\"+05:00\"}",
                "Karachi#:#{name:\"(GMT+05:00) Karachi\", value:\"Asia/Karachi\", time_zone_server:\"Karachi\", offset:\"+05:00\"}",
                "Tashkent#:#{name:\"(GMT+05:00) Tashkent\", value:\"Asia/Tashkent\", time_zone_server:\"Tashkent\", offset:\"+05:00\"}",
                "Chennai#:#{name:\"(GMT+05:30) Chennai\", value:\"Asia/Kolkata\", time_zone_server:\"Chennai\", offset:\"+05:30\"}",
                "Kolkata#:#{name:\"(GMT+05:30) Kolkata\", value:\"Asia/Kolkata\", time_zone_server:\"Kolkata\", offset:\"+05:30\"}",
                "Mumbai#:#{name:\"(GMT+05:30) Mumbai\", value:\"Asia/Kolkata\", time_zone_server:\"Mumbai\", offset:\"+05:30\"}",
                "New Delhi#:#{name:\"(GMT+05:30) New Delhi\", value:\"Asia/Kolkata\", time_zone_server:\"New Delhi\", offset:\"+05:30\"}",
                "Sri Jayawardenepura#:#{name:\"(GMT+05:30) Sri Jayawardenepura\", value:\"Asia/Colombo\", time_zone_server:\"Sri Jayawardenepura\", offset:\"+05:30\"}",
                "Kathmandu#:#{name:\"(GMT+05:45) Kathmandu\", value:\"Asia/Kathmandu\", time_zone_server:\"Kathmandu\", offset:\"+05:45\"}",
                "Almaty#:#{name:\"(GMT+06:00) Almaty\", value:\"Asia/Almaty\", time_zone_server:\"Almaty\", offset:\"+06:00\"}",
                "Astana#:#{name:\"(GMT+06:00) Astana\", value:\"Asia/Dhaka\", time_zone_server:\"Astana\", offset:\"+06:00\"}",
                "Dhaka#:#{name:\"(GMT+06:00) Dhaka\", value:\"Asia/Dhaka\", time_zone_server:\"Dhaka\", offset:\"+06:00\"}",
                "Urumqi#:#{name:\"(GMT+06:00) Urumqi\", value:\"Asia/Urumqi\", time_zone_server:\"Urumqi\", offset:\"+06:00\"}",
                "Rangoon#:#{name:\"(GMT+06:30) Rangoon\", value:\"Asia/Rangoon\", time_zone_server:\"Rangoon\", offset:\"+06:30\"}",
                "Bangkok#:#{name:\"(GMT+07:00) Bangkok\", value:\"Asia/Bangkok\", time_zone_server:\"Bangkok\", offset:\"+07:00\"}",
                "Hanoi#:#{name:\"(GMT+07:00) Hanoi\", value:\"Asia/Bangkok\", time_zone_server:\"Hanoi\", offset:\"+07:00\"}",
                "Jakarta#:#{name:\"(GMT+07:00) Jakarta\", value:\"Asia/Jakarta\", time_zone_server:\"Jakarta\", offset:\"+07:00\"}",
                "Krasnoyarsk#:#{name:\"(GMT+07:00) Krasnoyarsk\", value:\"Asia/Krasnoyarsk\", time_zone_server:\"Krasnoyarsk\", offset:\"+07:00\"}",
                "Novosibirsk#:#{name:\"(GMT+07:00) Novosibirsk\", value:\"Asia/Novosibirsk\", time_zone_server:\"Novosibirsk\", offset:\"+07:00\"}",
                "Beijing#:#{name:\"(GMT+08:00) Beijing\", value:\"Asia/Shanghai\", time_zone_server:\"Beijing\", offset:\"+08:00\"}",
                "Chongqing#:#{name:\"(GMT+08:00) Chongqing\", value:\"Asia/Chongqing\", time_zone_server:\"Chongqing\", offset:\"+08:00\"}",
                "Hong Kong#:#{name:\"(GMT+08:00) Hong Kong\", value:\"Asia/Hong_Kong\", time_zone_server:\"Hong Kong\", offset:\"+08:00\"}",
                "Irkutsk#:#{name:\"(GMT+08:00) Irkutsk\", value:\"Asia/Irkutsk\", time_zone_server:\"Irkutsk\", offset:\"+08:00\"}",
                "Kuala Lumpur#:#{name:\"(GMT+08:00) Kuala Lumpur\", value:\"Asia/Kuala_Lumpur\", time_zone_server:\"Kuala Lumpur\", offset:\"+08:00\"}",
                "Perth#:#{name:\"(GMT+08:00) Perth\", value:\"Australia/Perth\", time_zone_server:\"Perth\", offset:\"+08:00\"}",
                "Singapore#:#{name:\"(GMT+08:00) Singapore\", value:\"Asia/Singapore\", time_zone_server:\"Singapore\", offset:\"+08:00\"}",
                "Taipei#:#{name:\"(GMT+08:00) Taipei\", value:\"Asia/Taipei\", time_zone_server:\"Taipei\", offset:\"+08:00\"}",
                "Ulaanbaatar#:#{name:\"(GMT+08:00) Ulaanbaatar\", value:\"Asia/Ulaanbaatar\", time_zone_server:\"Ulaanbaatar\", offset:\"+08:00\"}",
                "Osaka#:#{name:\"(GMT+09:00) Osaka\", value:\"Asia/Tokyo\", time_zone_server:\"Osaka\", offset:\"+09:00\"}",
                "Sapporo#:#{name:\"(GMT+09:00) Sapporo\", value:\"Asia/Tokyo\", time_zone_server:\"Sapporo\", offset:\"+09:00\"}",
                "Seoul#:#{name:\"(GMT+09:00) Seoul\", value:\"Asia/Seoul\", time_zone_server:\"Seoul\", offset:\"+09:00\"}",
                "Tokyo#:#{name:\"(GMT+09:00) Tokyo\", value:\"Asia/Tokyo\", time_zone_server:\"Tokyo\", offset:\"+09:00\"}",
                "Yakutsk#:#{name:\"(GMT+09:00) Yakutsk\", value:\"Asia/Yakutsk\", time_zone_server:\"Yakutsk\", offset:\"+09:00\"}",
                "Adelaide#:#{name:\"(GMT+09:30) Adelaide\", value:\"Australia/Adelaide\", time_zone_server:\"Adelaide\", offset:\"+09:30\"}",
                "Darwin#:#{name:\"(GMT+09:30) Darwin\", value:\"Australia/Darwin\", time_zone_server:\"Darwin\", offset:\"+09:30\"}",
                "Brisbane#:#{name:\"(GMT+10:00) Brisbane\", value:\"Australia/Brisbane\", time_zone_server:\"Brisbane\", offset:\"+10:00\"}",
                "Canberra#:#{name:\"(GMT+10:00) Canberra\", value:\"Australia/Melbourne\", time_zone_server:\"Canberra\", offset:\"+10:00\"}",
                "Guam#:#{name:\"(GMT+10:00) Guam\", value:\"Pacific/Guam\", time_zone_server:\"Guam\", offset:\"+10:00\"}",
                "Hobart#:#{name:\"(GMT+10:00) Hobart\", value:\"Australia/Hobart\", time_zone_server:\"Hobart\", offset:\"+10:00\"}",
                "Melbourne#:#{name:\"(GMT+10:00) Melbourne\", value:\"Australia/Melbourne\", time_zone_server:\"Melbourne\", offset:\"+10:00\"}",
                "Port Moresby#:#{name:\"(GMT+10:00) Port Moresby\", value:\"Pacific/Port_Moresby\", time_zone_server:\"Port Moresby\", offset:\"+10:00\"}",
                "Sydney#:#{name:\"(GMT+10:00) Sydney\", value:\"Australia/Sydney\", time_zone_server:\"Sydney\", offset:\"+10:00\"}",
                "Vladivostok#:#{name:\"(GMT+10:00) Vladivostok\", value:\"Asia/Vladivostok\", time_zone_server:\"Vladivostok\", offset:\"+10:00\"}",
                "Magadan#:#{name:\"(GMT+11:00) Magadan\", value:\"Asia/Magadan\", time_zone_server:\"Magadan\", offset:\"+11:00\"}",
                "New Caledonia#:#{name:\"(GMT+11:00) New Caledonia\", value:\"Pacific/Noumea\", time_zone_server:\"New Caledonia\", offset:\"+11:00\"}",
                "Solomon Is.#:#{name:\"(GMT+11:00) Solomon Is.\", value:\"Pacific/Guadalcanal\", time_zone_server:\"Solomon Is.\", offset:\"+11:00\"}",
                "Srednekolymsk#:#{name:\"(GMT+11:00) Srednekolymsk\", value:\"Asia/Srednekolymsk\", time_zone_server:\"Srednekolymsk\", offset:\"+11:00\"}",
                "Auckland#:#{name:\"(GMT+12:00) Auckland\", value:\"Pacific/Auckland\", time_zone_server:\"Auckland\", offset:\"+12:00\"}",
                "Fiji#:#{name:\"(GMT+12:00) Fiji\", value:\"Pacific/Fiji\", time_zone_server:\"Fiji\", offset:\"+12:00\"}",
                "Kamchatka#:#{name:\"(GMT+12:00) Kamchatka\", value:\"Asia/Kamchatka\", time_zone_server:\"Kamchatka\", offset:\"+12:00\"}",
                "Marshall Is.#:#{name:\"(GMT+12:00) Marshall Is.\", value:\"Pacific/Majuro\", time_zone_server:\"Marshall Is.\", offset:\"+12:00\"}",
                "Wellington#:#{name:\"(GMT+12:00) Wellington\", value:\"Pacific/Auckland\", time_zone_server:\"Wellington\", offset:\"+12:00\"}",
                "Chatham Is.#:#{name:\"(GMT+12:45) Chatham Is.\", value:\"Pacific/Chatham\", time_zone_server:\"Chatham Is.\", offset:\"+12:45\"}",
                "Nuku\\'alofa#:#{name:\"(GMT+13:00) Nuku'alofa\", value:\"Pacific/Tongatapu\", time_zone_server:\"Nuku\\'alofa\", offset:\"+13:00\"}",
                "Samoa#:#{name:\"(GMT+13:00) Samoa\", value:\"Pacific/Apia\", time_zone_server:\"Samoa\", offset:\"+13:00\"}",
                "Tokelau Is.#:#{name:\"(GMT+13:00) Tokelau Is.\", value:\"Pacific/Fakaofo\", time_zone_server:\"Tokelau Is.\", offset:\"+13:00\"}"
        };

        // each entry is "<key>#:#<json>"
        for(int i =0;i<timeZoneData.length;i++){
            String timeZone = timeZoneData[i];
            // An entry without "#:#" yields a single-part array, so reading index 1 on the next
            // line throws ArrayIndexOutOfBoundsException. That exception is outside the try block.
            String tKey=timeZone.split("#:#")[0];
            String tValue=timeZone.split("#:#")[1];
            try {
                // JSONObject.getString throws if any of the four members is missing. The entry is
                // then skipped by the catch below.
                JSONObject object = new JSONObject(tValue);
                TimeZoneInfo timeZoneInfo= new TimeZoneInfo(object.getString("name"), object.getString("value"), object.getString("time_zone_server"), object.getString("offset"));
                // HashMap.put replaces any earlier entry with the same key, so the last entry for
                // a key wins.
                timeZoneMap.put(tKey,timeZoneInfo);
            } catch (Exception ex) {
                // A failed entry is only logged, so a bad table row leaves that key unmapped.
                // getTimeZoneObject then falls back to the device zone for it.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Registers a repeating broadcast to MangoAlarmReceiver, first at the epoch-millisecond time
     * and then about once a minute. RTC alarms do not wake a sleeping device, and inexact
     * repeating alarms may be batched and delivered late. A null context does nothing.
     */
    public static void setAlarmForNotificationPolling(Context context, long time){
        if(context != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, MangoAlarmReceiver.class);
            // The intent and request code match cancelAlarmForNotificationPolling, so that method
            // can find and remove this alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, KUtility.INSTANCE.getPendingIntentFlagCancel());
            // 60 * 1000 = 1 min
            alarmManager.setInexactRepeating(AlarmManager.RTC, time, 60 * 1000, pendingIntent);
        }
    }

    /**
     * Same as the single-argument formatTimeOfFeedToString, but the caller supplies the time
     * pattern instead of Engage.timeFormat. The date pattern, selected zone and appended zone name
     * stay the same.
     */
    public static String formatTimeOfFeedToString(long timeStamp, String myTimeFormat) {

        Date date = new Date(timeStamp);
        String format =Engage.dateFormat +" "+myTimeFormat;
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(format);
        TimeZone tg = getTimeZoneObject();
        simpleTimeFormat.setTimeZone(tg);
        String timeStr = simpleTimeFormat.format(date);
        return timeStr+ " " + getTimeZoneObjectDisplayName();

    }
}
