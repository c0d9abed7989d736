/*
 * On dismissal, clears RateThisApp.dialogRef, which must have been set beforehand.
 */
package org.valrito.noorlib.app;

import android.content.DialogInterface;

public final class RateThisAppDismissListener implements DialogInterface.OnDismissListener {
    public void onDismiss(DialogInterface dialog) {
        RateThisApp.dialogRef.clear();
    }
}
