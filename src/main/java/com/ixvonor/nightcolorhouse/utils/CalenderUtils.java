package com.ixvonor.nightcolorhouse.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Month grid for the sign-in calendar; months are 1-12.
 */
public class CalenderUtils {

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth() {
        // Calendar.MONTH counts from 0, so January returns 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * Whole weeks from Sunday: the month's days have isEnable "1", the neighbouring months' days
     * fill the first and last week with isEnable "0". Every cell starts with isSign "0".
     */
    public static List<Map<String, String>> getMonthNumFromDate(int year, int month) {
        List<Map<String, String>> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so only year, month and day 1 are set.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // Days shown from the previous month: 0 when the 1st is a Sunday, 6 when it is a Saturday.
        int lead = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Stepping back from January lands on December of the previous year.
        calendar.add(Calendar.MONTH, -1);
        int prevDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = lead; i > 0; i--) {
            list.add(cell(prevDays - i + 1, "0"));
        }
        for (int d = 1; d <= days; d++) {
            list.add(cell(d, "1"));
        }
        // Fills to a whole week. Example: a 30-day month that starts on a Wednesday has 3 leading
        // cells and 30 days, so 2 trailing cells make 35.
        for (int d = 1; list.size() % 7 != 0; d++) {
            list.add(cell(d, "0"));
        }
        return list;
    }

    private static Map<String, String> cell(int day, String isEnable) {
        Map<String, String> map = new HashMap<>();
        map.put("day", String.valueOf(day));
        map.put("isEnable", isEnable);
        map.put("isSign", "0");
        return map;
    }
}
