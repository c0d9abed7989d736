/*
 * Passes the cancel to a new RateThisAppClickListener as a BUTTON_NEUTRAL click. Whatever that
 * listener does for the neutral button therefore also runs when the dialog is closed with back or
 * an outside touch.
 */
package org.valrito.noorlib.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Cancelling the rate dialog counts as "ask later", like its neutral button.
 */
public final class RateThisAppCancelListener implements DialogInterface.OnCancelListener {
    public final Context context;

    public RateThisAppCancelListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        new RateThisAppClickListener(context).onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
    }
}
