/*
 * Passes a cancel of the account picker dialog on to the callback held by its picker listener,
 * which is cast to NoorAccountPickerListener; nothing happens when the listener or its callback is
 * null.
 */
package org.valrito.account;

import android.content.DialogInterface;

public final class AccountPickerCancelListener implements DialogInterface.OnCancelListener {
    public final AccountPickerDialog accountPicker;

    public AccountPickerCancelListener(AccountPickerDialog dialog) {
        accountPicker = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (accountPicker.pickerListener != null) {
            INoorAccount.AccountCallback callback =
                    ((NoorAccountPickerListener) accountPicker.pickerListener).callback;
            if (callback != null)
                callback.onCancel();
        }
    }
}
