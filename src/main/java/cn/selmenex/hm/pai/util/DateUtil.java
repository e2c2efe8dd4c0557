/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a label by how long ago it was: 刚刚, minutes, today
 * or yesterday with the time, MM-dd HH:mm within 365 days, or else the date. Unparseable input
 * returns null.
 */
package cn.selmenex.hm.pai.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于日期的格式化
 */
public class DateUtil {
    private static String tag = DateUtil.class.getSimpleName();

    public static String getDateStr(String str) {
        String result;

        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date left = null;
        try {
            left = sdf.parse(str);
        } catch (ParseException e) {
            Log.d(tag, String.format("时间解析错误：%s", e.getMessage()));
            return null;
        }

        //毫秒数
        Long leftLong = left.getTime();
        Long oneMin = 60 * 1000L;
        Long oneHour = 60 * 60 * 1000L;
        Long oneDay = 24 * oneHour;

        // A future timestamp gives a negative age, so it reads as 刚刚.
        Long time = now.getTime() - leftLong;
        long mininutes;
        if (time < oneMin) {
            result = "刚刚";
        }
        else if (time < oneHour) {
            //计算只有一小时之类出现分钟数
            mininutes = (now.getTime() - leftLong) / oneMin;
            // Whole minutes, truncated. For example, 150,000 ms divided by 60,000 gives 2,
            // producing "2分钟前".
            result = (mininutes + "分钟前");
        }
        else if (time < oneDay) {
            // getDay returns the weekday. Within 24 hours, a matching weekday means the same
            // calendar day and any other means the day before. Hour and minute are not
            // zero-padded, so 9:05 prints as "9:5".
            if (left.getDay() == now.getDay()) {
                //今天
                result = String.format("今天 %s:%s", left.getHours(), left.getMinutes());
            }
            else {
                //昨天
                result = String.format("昨天 %s:%s", left.getHours(), left.getMinutes());
            }
        }
        else if (now.getTime() - leftLong < 365 * 24 * oneHour) {
            sdf = new SimpleDateFormat("MM-dd HH:mm");
            result = sdf.format(left);
        }
        else {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            result = sdf.format(left);
        }
        return result;
    }
}
