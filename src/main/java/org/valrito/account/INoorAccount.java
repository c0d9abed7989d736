/*
 * Keeps the sign-in state for one account type. Construction reads the saved account list, drops
 * names AccountManager no longer has, restores the saved current account and refreshes user info
 * when the account is flagged. requestToken and addAccount pass sign-in to AccountManager through
 * an InternalCallback, which selects the returned account before it reports to the caller. In this
 * class only selectAccount assigns currentAccount, and the token, user-info and avatar getters all
 * read that account's user data. Each change is posted on the default EventBus as one of the empty
 * event classes at the end.
 */
package org.valrito.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.valrito.android.cuncurrent.FutureCallback;
import org.valrito.android.net.Origins;
import org.valrito.android.widget.ToastBuilder;
import org.valrito.noorlib.R;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the signed-in state for the "org.valrito.noormags" account type, one instance per process.
 * The account list and the current account name are kept in the "inoorPreferences" file. Tokens,
 * the refresh token, user info and the avatar are kept in AccountManager user data.
 */
public class INoorAccount {

    /**
     * Set only by createInstance; getInstance throws until then.
     */
    public static INoorAccount instance;

    public String clientId;
    public String clientSecret;
    public Context context;
    public String scope;
    public String authTokenType;
    public SharedPreferences preferences;
    public AccountManager accountManager;
    /**
     * Saved as Gson JSON under "accounts". loadAccounts drops entries AccountManager no longer
     * lists, and selectAccount appends any account it selects that is missing.
     */
    public List<Account> accounts;
    public Account currentAccount;
    /**
     * The subject of the current account's stored user info, or "" when there is no account or the
     * info can't be read.
     */
    public String userId = "";
    /**
     * Decoded avatars keyed by account. loadAvatar removes an entry when a new picture is stored,
     * so the next getAvatar decodes it again.
     */
    public final LinkedHashMap<Account, Bitmap> avatarCache = new LinkedHashMap<>();
    public AccountPickerDialog pickerDialog;

    public AccountsUpdateListener accountsListener = new AccountsUpdateListener(this);

    public INoorAccount(Context context, String clientId, String clientSecret) {

        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;

        // Sent with the client credentials in the options bundle of every AccountManager request
        // made below.
        scope = "api user profile email mobile openid api.noorlib.ir offline_access auth_org";
        authTokenType = "noorlib.ir";

        preferences = context.getSharedPreferences("inoorPreferences", Context.MODE_PRIVATE);
        accountManager = AccountManager.get(context);
        // A null handler means the listener runs on the main thread. With updateImmediately set to
        // true it is also called once right away.
        accountManager.addOnAccountsUpdatedListener(accountsListener, null, true);
        // Must run before fetchUserInfo: loadAccounts ends in selectAccount, which sets the
        // currentAccount that fetchUserInfo reads.
        loadAccounts();
        fetchUserInfo(null);

    }

    /**
     * Later calls are ignored, so the first context and credentials stay for the life of the
     * process.
     */
    public static synchronized void createInstance(
            Context context,
            String clientId, String clientSecret) {
        if (instance == null)
            instance = new INoorAccount(context, clientId, clientSecret);
    }

    public static synchronized INoorAccount getInstance() {
        if (null == instance)
            throw new IllegalStateException("call createInstance once before any call to InoorAccount!");
        return instance;
    }

    /**
     * Reconciles the saved list with AccountManager, then re-selects the saved current name. Gson
     * returns null for the empty default string, so with nothing saved the list starts out empty.
     */
    public void loadAccounts() {
        Type type = new TypeToken<ArrayList<Account>>() {
        }.getType();
        List<Account> storedAccounts = INoorService.gson.fromJson(preferences.getString("accounts", ""), type);
        if (storedAccounts == null)
            storedAccounts = new ArrayList<>();
        Account[] existingAccounts = accountManager.getAccountsByType("org.valrito.noormags");
        boolean modified = false;
        // drop stored accounts that no longer exist in the account manager
        for (int i = storedAccounts.size() - 1; i >= 0; i--) {
            Account storedAccount = storedAccounts.get(i);
            // Account equality compares name and type, so a saved copy matches the live account.
            if (ArrayUtils.indexOf(existingAccounts, storedAccount) != -1)
                continue;
            storedAccounts.remove(i);
            modified = true;
        }
        accounts = storedAccounts;
        // Writes and notifies only when an entry was dropped, so an unchanged list causes no
        // event.
        if (modified) {
            preferences.edit().putString("accounts", INoorService.gson.toJson(accounts)).commit();
            EventBus.getDefault().post(new AccountsChangeEvent());
        }
        // If the saved name no longer exists, selectAccount clears the current account and its
        // tokens.
        selectAccount(preferences.getString("currentAccount", ""));
    }

    /**
     * Chooses among three paths: a given account gets a token directly; with no accounts at all,
     * AccountManager adds one; otherwise the user picks from a dialog, and the picked account
     * re-enters the first path.
     */
    public void requestToken(final Activity activity, Account account, final AccountCallback callback) {
        final String currentToken = getCurrentAuthToken();
        // Without a refresh token the cached access token can't be renewed. It is invalidated so
        // that AccountManager doesn't return it, and the authenticator sends the user to sign in
        // instead.
        if (TextUtils.isEmpty(getRefreshToken()) && !TextUtils.isEmpty(currentToken)) {
            accountManager.invalidateAuthToken("org.valrito.noormags", currentToken);
            EventBus.getDefault().post(new AccountsChangeEvent());
        }

        AccountManager manager = AccountManager.get(activity);
        if (account != null) {
            Bundle data = new Bundle();
            data.putString("clientId", clientId);
            data.putString("clientSecret", clientSecret);
            data.putString("scope", scope);
            InternalCallback internalCallback = new InternalCallback();
            internalCallback.callback = callback;
            manager.getAuthToken(account, authTokenType, data, activity, internalCallback, null);
        } else if (INoorAccount.getInstance().accountManager.getAccountsByType("org.valrito.noormags").length == 0) {
            Bundle data = new Bundle();
            data.putString("clientId", clientId);
            data.putString("clientSecret", clientSecret);
            data.putString("scope", scope);
            InternalCallback internalCallback = new InternalCallback();
            internalCallback.callback = callback;
            manager.getAuthTokenByFeatures("org.valrito.noormags", authTokenType, null, activity, data, data, internalCallback, null);
        } else {
            // A dialog that is already showing is kept, so repeated calls don't stack pickers.
            // Only the first picked account is used; an empty pick ends without calling the
            // callback.
            if (null == pickerDialog || !pickerDialog.isShowing()) {
                pickerDialog = new AccountPickerDialog(activity, new NoorAccountPickerListener(this, activity, callback) {
                    @Override
                    public void onAccountSelected(Account[] pickedAccounts) {
                        if (!ArrayUtils.isEmpty(pickedAccounts))
                            getInstance().requestToken(activity, pickedAccounts[0], callback);
                    }
                });
                pickerDialog.show();
            }
        }
    }

    /**
     * Starts the system add-account flow, which signs a new account in through
     * AuthenticateActivity; the result reaches the callback as in requestToken.
     */
    public void addAccount(Activity activity, AccountCallback callback) {
        Bundle data = new Bundle();
        data.putString("clientId", clientId);
        data.putString("clientSecret", clientSecret);
        data.putString("scope", scope);
        InternalCallback internalCallback = new InternalCallback();
        internalCallback.callback = callback;
        AccountManager.get(activity).addAccount("org.valrito.noormags", authTokenType, null, data, activity, internalCallback, null);
    }

    /**
     * Fetches only when the current account's "userInfoHasChanged" data parses as true; a missing
     * value parses as false. Otherwise nothing is sent and the callback is never called.
     */
    public void fetchUserInfo(final FutureCallback callback) {
        // Captured so that the response updates the account that was current when the request
        // started, even if the selection changes meanwhile.
        final Account current = currentAccount;
        if (current != null && Boolean.parseBoolean(accountManager.getUserData(current, "userInfoHasChanged"))) {
            String accessToken = accountManager.peekAuthToken(current, authTokenType);
            INoorService.getWebApi().getUserInfo(AccountGeneral.authHeader(accessToken)).enqueue(new Callback<INoorUserData>() {
                @Override
                public void onResponse(Call<INoorUserData> call, Response<INoorUserData> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        INoorUserData userData = response.body();
                        if (currentAccount != null)
                            accountManager.setUserData(current, "userAvatar", null);
                        accountManager.setUserData(current, "userInfo", INoorService.gson.toJson(userData));
                        // Setting the flag to null clears it, so later calls don't fetch again
                        // until it is set once more.
                        accountManager.setUserData(current, "userInfoHasChanged", null);
                        EventBus.getDefault().post(new UserDataUpdateEvent());
                        // Runs after "userInfo" is written, because loadAvatar builds the picture
                        // URL from that stored JSON.
                        loadAvatar(current);
                        if (callback != null)
                            callback.onSuccess(userData);
                    }
                    else {
                        if (callback != null)
                            callback.onFailure(context.getString(R.string.user_data_not_received));
                    }
                }

                @Override
                public void onFailure(Call<INoorUserData> call, Throwable t) {
                    if (callback != null)
                        callback.onFailure(context.getString(R.string.user_data_not_received));
                }
            });
        }
    }

    /**
     * peekAuthToken returns null when no token is cached, so callers get either "" or null when
     * there is no token.
     */
    public String getCurrentAuthToken() {
        return currentAccount != null ? accountManager.peekAuthToken(currentAccount, authTokenType) : "";
    }

    /**
     * Looks in the cache first, then decodes the PNG bytes that loadAvatar stored as a Gson byte
     * array. When the data is missing or fails to parse, it starts loadAvatar and returns null;
     * the picture arrives later with an AvatarUpdateEvent.
     */
    public Bitmap getAvatar() {
        if (null == currentAccount)
            return null;
        Bitmap avatar = avatarCache.get(currentAccount);
        if (null == avatar)
            try {
                String base64 = accountManager.getUserData(currentAccount, "userAvatar");
                byte[] buffer = INoorService.gson.fromJson(base64, byte[].class);
                avatar = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                // A failed decode caches null, and the next call tries the stored data again.
                avatarCache.put(currentAccount, avatar);
                return avatar;
            } catch (Exception ignored) {
                loadAvatar(currentAccount);
            }
        return avatar;
    }

    public String getRefreshToken() {
        // The refresh token is stored per token type, here under "refreshToken_noorlib.ir".
        return currentAccount != null ? accountManager.getUserData(currentAccount, "refreshToken_" + authTokenType) : "";
    }

    /**
     * Returns null with no current account, or when the stored JSON is missing or can't be parsed.
     */
    public INoorUserData getUserData() {
        if (currentAccount != null)
            try {
                String data = accountManager.getUserData(currentAccount, "userInfo");
                return INoorService.gson.fromJson(data, INoorUserData.class);
            } catch (Exception ignored) {

            }
        return null;
    }

    /**
     * Drops the cached access token and the stored refresh token, after which isLoggedIn reports
     * false.
     */
    public void clearTokens() {
        String currentToken = getCurrentAuthToken();
        accountManager.invalidateAuthToken("org.valrito.noormags", currentToken);
        EventBus.getDefault().post(new AccountsChangeEvent());
        if (currentAccount != null)
            accountManager.setUserData(currentAccount, "refreshToken_" + authTokenType, null);
    }

    /**
     * Both tokens are needed; an access token without a refresh token does not count as signed in.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getCurrentAuthToken()) && !TextUtils.isEmpty(getRefreshToken());
    }

    /**
     * Removes the account only from this class's saved list, not from AccountManager. The saved
     * current name is also cleared, so the reload unselects whatever account was current.
     */
    public boolean removeAccount(Account account) {
        if (account != null && accounts.contains(account)) {
            accounts.remove(account);
            preferences.edit().putString("accounts", INoorService.gson.toJson(accounts)).commit();
            preferences.edit().remove("currentAccount").commit();
            loadAccounts();
            return true;
        }
        return false;
    }

    /**
     * Runs the refresh request on the calling thread, so it can't be called from the main thread.
     * Any non-success reply clears both tokens. An exception only returns false and keeps the
     * tokens as they are.
     */
    public synchronized boolean refreshToken() {
        try {
            Response<Token> response = INoorService.getWebApi()
                    .requestToken(clientId, clientSecret, getRefreshToken(), "refresh_token")
                    .execute();
            if (response.isSuccessful()) {
                Token token = response.body();
                accountManager.setAuthToken(currentAccount, authTokenType, token.getAccessToken());
                accountManager.setUserData(currentAccount, "refreshToken_" + authTokenType, token.getRefreshToken());
                return true;
            }
            else
                clearTokens();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Looks the name up among AccountManager's accounts. For example, a name that exists but
     * differs from the current one is added to the list if missing, saved as current, and its
     * userId is loaded. An unknown name while an account is selected clears that account's tokens
     * and unselects it.
     */
    public Account selectAccount(String accountName) {
        Account selected = null;
        for (Account account : accountManager.getAccountsByType("org.valrito.noormags"))
            if (account.name.equals(accountName)) {
                selected = account;
                break;
            }
        if (selected != null) {
            if (!accounts.contains(selected)) {
                accounts.add(selected);
                preferences.edit().putString("accounts", INoorService.gson.toJson(accounts)).commit();
            }

            // Re-selecting the current account skips the save, the userId reload and the event.
            if (!selected.equals(currentAccount)) {
                preferences.edit().putString("currentAccount", selected.name).commit();
                currentAccount = selected;

                INoorUserData userData = null;
                try {
                    String data = accountManager.getUserData(selected, "userInfo");
                    userData = INoorService.gson.fromJson(data, INoorUserData.class);
                } catch (Exception ignored) {

                }
                userId = userData != null ? userData.getSubject() : "";

                EventBus.getDefault().post(new CurrentAccountChangeEvent());
            }
            return currentAccount;
        } else if (currentAccount != null) {
            clearTokens();
            preferences.edit().remove("currentAccount").commit();
            currentAccount = null;
            userId = "";
            EventBus.getDefault().post(new CurrentAccountChangeEvent());
        }
        return null;
    }

    /**
     * Builds the picture URL from the account's stored user info, downloads it as a Bitmap, and
     * stores it PNG-encoded in the account's "userAvatar" user data.
     * Without user info it does nothing.
     */
    public void loadAvatar(final Account account) {
        INoorUserData userData = null;
        if (account != null)
            try {
                String data = accountManager.getUserData(account, "userInfo");
                userData = INoorService.gson.fromJson(data, INoorUserData.class);
            } catch (Exception ignored) {

            }
        if (userData == null)
            return;
        // The stored picture value is used as a path on the CDN host.
        String pictureUrl = Origins.of(String.format("http://cdn.portal.example/%s", userData.getPictureUrl()));
        RequestManager manager = Glide.with(context);
        RequestBuilder<Bitmap> request = manager
                .asBitmap().load(pictureUrl).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect.
                resource.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] buffer = stream.toByteArray();
                accountManager.setUserData(account, "userAvatar", INoorService.gson.toJson(buffer));
                // Removing the cached bitmap makes the next getAvatar decode the bytes just
                // stored.
                avatarCache.remove(account);
                EventBus.getDefault().post(new AvatarUpdateEvent());
            }
        };
        request.into(target);
    }


    public enum InoorPage {
        @SerializedName("Register") Register,
        @SerializedName("EditProfile") EditProfile,
        @SerializedName("ForgotPassword") ForgotPassword,
        @SerializedName("ChangePassword") ChangePassword,
        @SerializedName("DiscountCode") DiscountCode,
        @SerializedName("Factor") Factor
    }

    /**
     * Adds onCancel, which InternalCallback calls when the AccountManager operation is cancelled.
     */
    public interface AccountCallback<T> extends FutureCallback<T> {
        void onCancel();
    }

    /**
     * Receives every AccountManager result started here. An error message is reported to the
     * callback and shown as a long toast. A success for this account type selects the returned
     * account before onSuccess, so the callback sees it as current. Cancellation calls onCancel,
     * and any other exception calls onFailure with "".
     */
    public class InternalCallback implements AccountManagerCallback<Bundle> {
        public AccountCallback callback;

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                Bundle result = future.getResult();
                if (result.containsKey("errorMessage")) {
                    String errorMessage = result.getString("errorMessage");
                    if (callback != null)
                        callback.onFailure(errorMessage);
                    ToastBuilder.getInstance().makeToast(Toast.LENGTH_LONG, context, errorMessage).show();
                } else {

                    // These keys are the values of AccountManager.KEY_ACCOUNT_NAME and
                    // KEY_ACCOUNT_TYPE.
                    String authAccount = result.getString("authAccount");
                    String accountType = result.getString("accountType");
                    if ("org.valrito.noormags".equals(accountType))
                        selectAccount(authAccount);
                    if (callback != null)
                        callback.onSuccess(result);
                }
            } catch (OperationCanceledException e) {
                if (null != callback)
                    callback.onCancel();
            } catch (Exception e) {
                if (callback != null)
                    callback.onFailure("");
            }
        }
    }

    /**
     * Empty marker events; subscribers tell them apart by type alone.
     */
    public static class LoginEvent {

    }

    public static class UserDataUpdateEvent {

    }

    public static class AvatarUpdateEvent {

    }

    public static class CurrentAccountChangeEvent {

    }

    public static class AccountsChangeEvent {

    }

}
