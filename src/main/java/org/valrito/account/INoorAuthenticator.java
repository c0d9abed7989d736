/*
 * Answers AccountManager's authenticator calls for the account type. Adding an account, or asking
 * for a token that isn't cached, returns a KEY_INTENT for AuthenticateActivity, which does the
 * sign-in and reports back through the passed response. A token is answered directly only when
 * AccountManager already has one cached. confirmCredentials, updateCredentials, editProperties and
 * hasFeatures return null.
 */
package org.valrito.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.apache.commons.lang3.StringUtils;
import org.valrito.coding;

/**
 * Authenticator for the "org.valrito.noormags" account type. Adding an account, and any token
 * request with no cached token, is answered with an intent for AuthenticateActivity.
 */
public class INoorAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Static, so every new instance overwrites the values for the whole process.
     */
    public static String clientId;

    public static String clientSecret;

    public Context context;

    public AccountManager accountManager;

    public coding cod;

    public INoorAuthenticator(Context context) {
        super(context);
        this.context = context;
        this.accountManager = AccountManager.get(context);
        cod = new coding();
        // Both credentials are produced by cod.decryptFromBase64 each time an instance is built.
        clientId = cod.decryptFromBase64("o28btcIbMQK0rA+2wgwBxlUrSC9tHvEWIDXNyhQNQhk=");
        clientSecret = cod.decryptFromBase64("e2Yqgs5C+bQMgNJDipI/itOsEn3kXnkmMv/up3dsR+xlRaIjuXJrHQ/q2WPXyVU1");
    }


    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // In this branch the client credentials and a scope are written into the caller's options
        // and the token type becomes "noorlib.ir". The options then carry these values into
        // AuthenticateActivity.
        if (StringUtils.isEmpty(authTokenType)) {
            options.putString("clientId", clientId);
            options.putString("clientSecret", clientSecret);
            options.putString("scope", "openid offline_access profile mobile email api");
            authTokenType = "noorlib.ir";
        }
        // Account type, token type and the response go into the intent so that
        // AuthenticateActivity knows what to create and how to report the result.
        Intent intent = new Intent(context, AuthenticateActivity.class);
        intent.putExtra("accountType", accountType);
        intent.putExtra("authType", authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // Copied after the fixed extras, so an option with the same key replaces them.
        if (options != null)
            intent.putExtras(options);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Bundle result = new Bundle();
        // An empty token type falls back to "inoor.ir" before the cache lookup.
        if (StringUtils.isEmpty(authTokenType))
            authTokenType = "inoor.ir";
        // Any other account type gets an error bundle, which INoorAccount.InternalCallback turns
        // into onFailure and a toast.
        if (!account.type.equals("org.valrito.noormags")) {
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "Invalid account type!");
            return result;
        }
        // No refresh happens here: a cached token is returned unchanged, and an empty one sends
        // the user to sign in.
        String authToken = accountManager.peekAuthToken(account, authTokenType);
        if (StringUtils.isEmpty(authToken)) {
            Intent intent = new Intent(context, AuthenticateActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            intent.putExtra("authType", authTokenType);
            if (options != null)
                intent.putExtras(options);
            Bundle tokenInvalidResult = new Bundle();
            tokenInvalidResult.putParcelable(AccountManager.KEY_INTENT, intent);
            return tokenInvalidResult;
        }
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // For example, "noorlib.ir" gives "noorlib.ir_Label".
        return authTokenType + "_Label";
    }

}
