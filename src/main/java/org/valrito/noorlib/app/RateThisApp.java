/*
 * Holds process-wide static state for the rating prompt. RateThisAppClickListener sets optedOut,
 * and RateThisAppDismissListener clears dialogRef, which starts out null.
 */
package org.valrito.noorlib.app;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.Date;

public class RateThisApp {
    public static Date installDate = new Date();
    public static int launchCount = 0;
    public static boolean optedOut = false;
    public static Date askLaterDate = new Date();
    public static RateThisApp.Config config = new RateThisApp.Config();

    public static WeakReference<AlertDialog> dialogRef = null;

    public static class Config {
    }
}
