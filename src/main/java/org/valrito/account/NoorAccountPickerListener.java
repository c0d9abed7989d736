/*
 * Holds the three values a picker listener needs once the user has chosen, all set once in the
 * package-private constructor. Subclasses in this package supply the OnAccountPickerListener
 * methods that use them.
 */
package org.valrito.account;

import android.app.Activity;

/**
 * What AccountPickerDialog needs to go on with a choice: the account session, the activity that
 * asked and the caller's callback.
 */
abstract class NoorAccountPickerListener implements AccountPickerDialog.OnAccountPickerListener {
    public final INoorAccount noorAccount;
    public final Activity activity;
    public final INoorAccount.AccountCallback callback;

    NoorAccountPickerListener(INoorAccount noorAccount, Activity activity, INoorAccount.AccountCallback callback) {
        this.noorAccount = noorAccount;
        this.activity = activity;
        this.callback = callback;
    }
}
