/*
 * Converts the millisecond gap between two dates into whole days, truncating toward zero, so 36
 * hours gives 1 and -36 hours gives -1.
 */
package org.valrito.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class DateTime {

    private DateTime() {
    }

    /**
     * Whole days from start to end; negative when end is earlier.
     */
    public static int daysBetween(Date start, Date end) {
        return (int) TimeUnit.MILLISECONDS.toDays(end.getTime() - start.getTime());
    }
}
