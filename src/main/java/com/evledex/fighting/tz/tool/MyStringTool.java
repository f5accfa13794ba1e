package com.evledex.fighting.tz.tool;

public class MyStringTool {

    /** True for null and for text that is blank. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * Returns false at the first blank entry. With no arguments it returns true.
     */
    public static boolean isAllNotEmpty(String... strings) {
        for (String str : strings) {
            if (isEmpty(str)) return false;
        }
        return true;
    }
}
