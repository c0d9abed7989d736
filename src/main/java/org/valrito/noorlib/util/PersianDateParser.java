/*
 * Tries two SimpleDateFormat patterns in turn on the stored text, and converts the first date it
 * gets through PersianCalendar in the device's default time zone.
 */
package org.valrito.noorlib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads a date as the server or Date.toString() writes it and gives it as a Persian date.
 */
public class PersianDateParser {

    private final String text;

    public PersianDateParser(String text) {
        this.text = text;
    }

    /**
     * The Persian short date (year/month/day), or the text itself when it is no known date form.
     */
    public final String getPersianDate() {
        // parse reads from the start of the text, so trailing text after a date, as in
        // 2024-03-20T10:00, is accepted and ignored.
        Date date = parse("yyyy-MM-dd", Locale.US);
        if (date == null) {
            date = parse("EE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
        }
        return date == null ? text : new PersianCalendar(date.getTime()).getShortDate();
    }

    private Date parse(String pattern, Locale locale) {
        try {
            return new SimpleDateFormat(pattern, locale).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
