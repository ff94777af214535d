package com.solterix.rds.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Date;

/**
 * The conversions as the screens call them: the profile's stored birthdate, the input's
 * dd/MM/yyyy text, the playlist time, the 14-year age limit and the player's position text.
 */
public class DateUtilTest {

    @Test
    public void storedBirthdateBecomesTheInputText() {
        Date birth = DateUtil.stringToDate("2001-03-09", "yyyy-MM-dd");
        assertEquals("09/03/2001", DateUtil.dateToString(birth, "dd/MM/yyyy"));
        assertEquals("14:05", DateUtil.dateToString(DateUtil.stringToDate("2024-05-20 14:05", "yyyy-MM-dd HH:mm"), "HH:mm"));

        assertNull(DateUtil.stringToDate("09/03/2001", "yyyy-MM-dd"));
        assertNull(DateUtil.stringToDate(null, "yyyy-MM-dd"));
        assertEquals("", DateUtil.dateToString(null, "dd/MM/yyyy"));
    }

    @Test
    public void ageLimitGoesBackWholeYears() {
        String pattern = "yyyy-MM-dd HH:mm";
        Date today = DateUtil.stringToDate("2024-05-20 10:30", pattern);
        assertEquals("2010-05-20 10:30", DateUtil.dateToString(DateUtil.addYears(today, -14), pattern));
        // A leap day falls back to the last day of February.
        Date leapDay = DateUtil.stringToDate("2024-02-29 10:30", pattern);
        assertEquals("2010-02-28 10:30", DateUtil.dateToString(DateUtil.addYears(leapDay, -14), pattern));
    }

    @Test
    public void playerPositionText() {
        assertEquals("00:00", DateUtil.secondsToString(0));
        assertEquals("01:15", DateUtil.secondsToString(75));
        assertEquals("59:59", DateUtil.secondsToString(3599));
        assertEquals("1:00:00", DateUtil.secondsToString(3600));
        assertEquals("1:02:05", DateUtil.secondsToString(3725));
        assertEquals("00:00", DateUtil.secondsToString(-5));
    }
}
