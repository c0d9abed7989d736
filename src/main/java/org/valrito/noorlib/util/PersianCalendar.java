/*
 * Adds Jalali dates to GregorianCalendar. getPersianDate reduces the Gregorian date to a day count
 * and then peels off 33-year and 4-year cycles; the two string methods only format its result.
 */
package org.valrito.noorlib.util;

import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A calendar that also tells its date in the Persian (Jalali, solar hijri) calendar.
 */
public class PersianCalendar extends GregorianCalendar {

    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    public PersianCalendar() {
        super();
    }

    public PersianCalendar(long timeInMillis) {
        super();
        setTimeInMillis(timeInMillis);
    }

    /**
     * The Persian year, month (1-12) and day of month of this calendar's date.
     */
    public final int[] getPersianDate() {
        int year = get(YEAR);
        int month = get(MONTH) + 1;
        int yearOfMarch = month > 2 ? year + 1 : year;
        // For 20 March 2024, yearOfMarch is 2025, so days = 355666 + 738760 + 507 - 21 + 6 + 20 +
        // 59 = 1094997.
        long days = 355666 + 365L * year + (yearOfMarch + 3) / 4 - (yearOfMarch + 99) / 100
                + (yearOfMarch + 399) / 400 + get(DAY_OF_MONTH) + DAYS_BEFORE_MONTH[month - 1];
        // 1094997 holds 90 blocks of 12053 days, giving 1375 and leaving 10227. That is exactly
        // seven 1461-day blocks, giving 1403 and leaving day 0, i.e. 1403/01/01.
        long persianYear = -1595 + 33 * (days / 12053);
        days %= 12053;
        persianYear += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            persianYear += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months take 31 days each (days 0 to 185) and the rest take 30, so day 186
        // is month 7, day 1.
        int persianMonth = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int persianDay = days < 186 ? 1 + (int) (days % 31) : 1 + (int) ((days - 186) % 30);
        return new int[]{(int) persianYear, persianMonth, persianDay};
    }

    /**
     * The Persian date as year/month/day, e.g. 1403/01/01.
     */
    public final String getShortDate() {
        int[] date = getPersianDate();
        return String.format(Locale.US, "%04d/%02d/%02d", date[0], date[1], date[2]);
    }

    /**
     * The Persian date as day, month name and year, e.g. 1 فروردین 1403.
     */
    public final String toDateString() {
        int[] date = getPersianDate();
        return date[2] + " " + MONTH_NAMES[date[1] - 1] + " " + date[0];
    }
}
