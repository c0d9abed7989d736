/*
 * Reloads the wrapped INoorAccount's accounts whenever the system reports an account change,
 * ignoring the Account array passed in.
 */
package org.valrito.account;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;

public final class AccountsUpdateListener implements OnAccountsUpdateListener {
    public final INoorAccount account;

    public AccountsUpdateListener(INoorAccount account) {
        this.account = account;
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        account.loadAccounts();
    }
}
