/*
 * Handles the rating dialog's buttons by writing to the private "RateThisApp" preferences file,
 * using commit so each write finishes before the method continues. Opting out is mirrored in
 * RateThisApp.optedOut so the running process sees it at once.
 */
package org.valrito.noorlib.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.Date;

import org.valrito.applicationupdate.Market;

public final class RateThisAppClickListener implements DialogInterface.OnClickListener {
    public final Context context;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = this.context;
        SharedPreferences.Editor editor;
        SharedPreferences sp;
        switch (which) {
            // "Later" removes the install date and launch count, then records the current time as
            // the ask-later date.
            case DialogInterface.BUTTON_NEUTRAL:
                sp = context.getSharedPreferences("RateThisApp", 0);
                editor = sp.edit();
                editor.remove("rta_install_date");
                editor.remove("rta_launch_times");
                editor.commit();
                sp = context.getSharedPreferences("RateThisApp", 0);
                editor = sp.edit();
                editor.putLong("rta_ask_later_date", (new Date()).getTime());
                editor.commit();
                break;
            // "No" opts out, both persistently and in memory.
            case DialogInterface.BUTTON_NEGATIVE:
                sp = context.getSharedPreferences("RateThisApp", 0);
                editor = sp.edit();
                editor.putBoolean("rta_opt_out", true);
                editor.commit();
                RateThisApp.optedOut = true;
                break;
            // Tries the store's comment page and falls back to the app page when that returns
            // false. It then opts out so the prompt is not shown again.
            case DialogInterface.BUTTON_POSITIVE:
                Market market = Market.GOOGLE_PLAY;
                if (!market.openCommentPage(context)) {
                    market.openApplicationPage(context);
                }

                SharedPreferences preferences = context.getSharedPreferences("RateThisApp", 0);
                editor = preferences.edit();
                editor.putBoolean("rta_opt_out", true);
                editor.commit();
                RateThisApp.optedOut = true;
        }

    }

    public RateThisAppClickListener(Context context) {
        this.context = context;
    }
}
