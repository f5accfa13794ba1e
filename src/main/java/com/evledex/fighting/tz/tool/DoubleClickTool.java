package com.evledex.fighting.tz.tool;

import android.os.SystemClock;

/**
 * 防連點工具
 */
public final class DoubleClickTool {
    /**
     * Keeps the last two click times, oldest first; shared by every caller, so clicks on different
     * buttons count against each other.
     */
    private static final long[] TIME_ARRAY = new long[2];

    public static boolean isOnDoubleClick(){
        return isOnDoubleClick(1500);
    }

    public static boolean isOnDoubleClick(int rangeTime){
        // Shifting before storing the new time makes index 0 the previous click.
        System.arraycopy(TIME_ARRAY, 1, TIME_ARRAY, 0, TIME_ARRAY.length - 1);
        //获取开机[后]的毫秒时间单位
        TIME_ARRAY[TIME_ARRAY.length - 1] = SystemClock.uptimeMillis();
        // True when the previous click was within rangeTime ms; the first call compares against
        // zero uptime, so it is false unless uptime is under rangeTime.
        return TIME_ARRAY[0] >= SystemClock.uptimeMillis() - rangeTime;
    }
}
