/*
 * Handles button presses for two dialogs, chosen by kind. Kind 0 serves a BookPageFragment's
 * connection-error dialog. Every other kind serves a ProfileFragment's logout confirmation, where
 * only the positive button starts a LogoutTask for the current account with a LogoutCallback
 * attached.
 */
package org.valrito.noorlib.app.fragment;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import org.valrito.account.INoorAccount;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final Fragment fragment;
    public final int kind;

    public DialogClickListener(int kind, Fragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // kind selects which dialog this listener serves
        switch (kind) {
            // Written first, but Java matches case 0 by its value, and this branch ends in break,
            // so it never falls through into case 0.
            default:
                ProfileFragment profileFragment = (ProfileFragment) fragment;
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ProfileFragment.LogoutCallback callback = new ProfileFragment.LogoutCallback(profileFragment);
                    ProfileFragment.LogoutTask task = new ProfileFragment.LogoutTask(profileFragment.getContext(), INoorAccount.getInstance().currentAccount);
                    // The callback is attached before execute() so it is already in place when the
                    // task starts.
                    task.callback = callback;
                    task.execute();
                }
                break;
            case 0:
                BookPageFragment pageFragment = (BookPageFragment) fragment;
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Only the positive button resets the flag; a neutral press matches
                        // neither case and changes nothing.
                        pageFragment.connectionErrorShown = false;
                        break;
                    case DialogInterface.BUTTON_NEGATIVE: {
                        // The activity is finished only when isAdded() holds. Otherwise the negative
                        // button does nothing.
                        if (pageFragment.isAdded())
                            pageFragment.requireActivity().finish();
                    }
                    break;
                }
        }
    }

}
