/*
 * Runs the remaining-credit web call synchronously on the task's background thread for the current
 * account's user id, and stores a successful answer in CacheManagerNL.
 */
package org.valrito.noorlib.service.task;

import android.os.AsyncTask;

import org.valrito.account.INoorAccount;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.RemainCredit;
import org.valrito.noorlib.service.CacheManagerNL;
import org.valrito.noorlib.service.Service;

/**
 * Fetches the user's remaining credit in the background and caches it; the result tells whether
 * the request succeeded.
 */
public class CreditUpdateTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    public final Boolean doInBackground(Void... voids) {
        Service service = Service.getInstance();
        DataResult<RemainCredit> result = service.execute(service.webApi.getRemainCredit(INoorAccount.getInstance().userId));
        // A reply marked successful but carrying no data counts as a failure, and the cache keeps
        // its old value.
        if (result.success && result.data != null) {
            CacheManagerNL.getInstance().saveRemainCredit(result.data);
            return true;
        }
        return false;
    }
}
