/*
 * Formats a second count as zero-padded minutes and seconds, e.g. 125 becomes "02 : 05".
 */
package com.ralretia.gddrone.common.utils;

public class TimeUtil {
    public static String getTimeStrFromSeconds(int second){
        // Minutes never roll into hours, so 3700 gives "61 : 40".
        int minute = second/60;
        String strMinute;

        second = second%60;
        String strSecond;

        strMinute = String.valueOf(minute).length() == 1 ? "0"+minute : minute+"";
        strSecond = String.valueOf(second).length() == 1 ? "0"+second : second+"";
        return strMinute+" : "+strSecond;
    }
}
