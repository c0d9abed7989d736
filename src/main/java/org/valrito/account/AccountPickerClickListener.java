/*
 * Handles a click in the account picker dialog by asking the picker listener's noorAccount to add
 * an account for its activity and callback, then closing the dialog.
 */
package org.valrito.account;

import android.view.View;

public final class AccountPickerClickListener implements View.OnClickListener {
    public final AccountPickerDialog accountPicker;

    public AccountPickerClickListener(AccountPickerDialog dialog) {
        accountPicker = dialog;
    }

    @Override
    public void onClick(View view) {
        if (accountPicker.pickerListener != null) {
            NoorAccountPickerListener noorAccountPickerListener =
                    (NoorAccountPickerListener) accountPicker.pickerListener;
            noorAccountPickerListener.noorAccount.addAccount(noorAccountPickerListener.activity,
                    noorAccountPickerListener.callback);
            // The dialog is dismissed only when a listener is set, so a click with no listener
            // leaves it open.
            accountPicker.dismiss();
        }
    }
}
