/*
 * Handles clicks on the profile screen with five actions picked by mode. Mode 0 navigates to
 * settings, mode 1 opens the PaymentResult activity, mode 2 opens the code-charge web page in a
 * Custom Tab, mode 3 asks for sign-out confirmation, and any other value opens the account
 * edit-profile page in WebViewActivity. Both web actions build their URLs from the current
 * INoorAccount: mode 2 adds the auth header built from the current auth token, and the default
 * branch adds the client id and the current account name.
 */
package app.listeners;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.Navigation;

import org.valrito.account.AccountGeneral;
import org.valrito.account.INoorAccount;
import org.valrito.account.WebViewActivity;
import org.valrito.android.net.Origins;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.PaymentResult;
import org.valrito.noorlib.app.fragment.DialogClickListener;
import org.valrito.noorlib.app.fragment.ProfileFragment;
import org.valrito.noorlib.util.DialogUtils;

public final class ProfileClickListener implements View.OnClickListener {
    public final int mode;
    public final ProfileFragment fragment;

    public ProfileClickListener(ProfileFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // Uses the hosting activity's nav_host_fragment controller with an action that
                // carries only a destination id and no arguments.
                Navigation.findNavController(this.fragment.getActivity(), R.id.nav_host_fragment).navigate(new ActionOnlyNavDirections(R.id.settings_fragment));
                return;
            }
            case 1: {
                Fragment fragment = this.fragment;
                int i = ProfileFragment.DEFAULT_TAB_INDEX;
                fragment.getClass();
                fragment.startActivity(new Intent(fragment.getActivity(), PaymentResult.class));
                return;
            }
            case 2: {
                Fragment profileFragment = this.fragment;
                int i = ProfileFragment.DEFAULT_TAB_INDEX;
                profileFragment.getClass();
                // Adds a returnUrl with a custom scheme and an authorization value built from the
                // current auth token as query parameters. appendQueryParameter encodes both values
                // before they go into the URL.
                String url = Uri.parse(Origins.of("https://library.example/presentation/api/v2/sales/goToCodeChargePage"))
                        .buildUpon()
                        .appendQueryParameter("returnUrl", "libraryapp://resultchargecode")
                        .appendQueryParameter("authorization", AccountGeneral.authHeader(
                                INoorAccount.getInstance().getCurrentAuthToken()))
                        .build().toString();
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setShareState(CustomTabsIntent.SHARE_STATE_ON);
                builder.setDefaultShareMenuItemEnabled(true);
                // ORing with 0xFF000000 forces the alpha byte to fully opaque; for example, a
                // color of 0x00FFFFFF becomes 0xFFFFFFFF.
                builder.setToolbarColor(ContextCompat.getColor(profileFragment.getContext(), R.color.white) | 0xFF000000);
                builder.setShowTitle(true);
                CustomTabsIntent customTabsIntent = builder.build();
                Context context = profileFragment.getContext();
                Uri uri = Uri.parse(url);
                // The parsed URL becomes the intent's data, and the intent is started through
                // ContextCompat.startActivity with null options.
                customTabsIntent.intent.setData(uri);
                ContextCompat.startActivity(context, customTabsIntent.intent, null);
                return;
            }
            case 3: {
                Fragment profileFragment = this.fragment;
                // The confirm button is wired to a DialogClickListener built with 1 and this
                // fragment; OK and Cancel labels come from string resources.
                DialogUtils.showConfirmDialog(profileFragment.getContext(), R.string.sure_to_sign_out, R.string.ok, R.string.cancel,
                        new DialogClickListener(1, profileFragment));
                return;
            }
            default: {
                Fragment profileFragment = this.fragment;
                profileFragment.getClass();
                INoorAccount noorAccount = INoorAccount.getInstance();
                Account currentAccount = noorAccount.currentAccount;
                // The userInfoHasChanged flag is stored on the account before the edit page opens,
                // so it is already set to "true" however the page is left.
                noorAccount.accountManager.setUserData(currentAccount, "userInfoHasChanged", "true");
                INoorAccount accountForUrl = INoorAccount.getInstance();
                Activity activity = profileFragment.getActivity();
                INoorAccount.InoorPage inoorPage = INoorAccount.InoorPage.EditProfile;
                accountForUrl.getClass();
                // The actiontype parameter is the enum name EditProfile, ClientId is the account's
                // client id, and language is always fa.
                Uri.Builder uriBuilder = Uri.parse(
                        Origins.of("https://accounts.example"))
                        .buildUpon()
                        .path("account/actionbyclient")
                        .appendQueryParameter("actiontype", inoorPage.name())
                        .appendQueryParameter("ClientId", accountForUrl.clientId)
                        .appendQueryParameter("language", "fa");
                Account account = accountForUrl.currentAccount;
                // For example, an account named user1 gives acr_values of username:user1.
                Uri uri = uriBuilder.appendQueryParameter("acr_values",
                        new StringBuilder("username:").append(account.name).toString()).build();
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("hide_toolbar", true);
                intent.putExtra("url", uri.toString());
                activity.startActivity(intent);
            }
        }
    }
}
