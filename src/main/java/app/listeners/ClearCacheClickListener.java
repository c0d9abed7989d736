/*
 * Dialog button listener that clears the cache manager's history only for the positive button; any
 * other button does nothing.
 */
package app.listeners;

import android.content.DialogInterface;

import org.valrito.noorlib.service.CacheManagerNL;

public final class ClearCacheClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            CacheManagerNL.getInstance().clearHistory();
        }
    }
}
