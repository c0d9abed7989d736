/*
 * Tests the profile tab for signed-in users. openProfile signs in, starts MainActivity through
 * AccountService, stores it in main, and returns the ProfileFragment that the nav host shows after
 * the profile tab is clicked. The tests cover the shown name and avatar, and the edit-profile page
 * and its changed-info flag. They check that fetched user info is delivered on the main thread,
 * and that signing out removes the account, its token and the search history. They also cover the
 * credit tab's credit text and package row, and its detail dialog, including the dialog being
 * dismissed before its data arrives.
 */
package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedDrawable;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.account.AccountService;
import org.valrito.account.INoorAccount;
import org.valrito.account.INoorUserData;
import org.valrito.account.WebViewActivity;
import org.valrito.android.cuncurrent.FutureCallback;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.PageActivityTest;
import org.valrito.noorlib.app.widget.searchview.SearchType;
import org.valrito.noorlib.service.CacheManagerNL;

public class ProfileFragmentTest extends AppTestCase {

    /**
     * Set by openProfile; every test must call openProfile before reading it.
     */
    private MainActivity main;

    private ProfileFragment openProfile(String user, String password) throws Exception {
        signIn(user, password);
        main = new AccountService().startMain();
        main.findViewById(R.id.bottom_nav_profile).performClick();
        waitFor(() -> true);
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // After the tab click, the profile screen is the nav host's primary navigation fragment.
        return (ProfileFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void theProfileShowsTheUsersName() throws Exception {
        ProfileFragment profile = openProfile("ali", "ali-pass");

        assertEquals("علی رضوی", profile.usernameView.getText().toString());
        // The avatar loads after the name, so the test waits for the account to hold it before
        // checking that the drawn bitmap is 64 pixels wide.
        waitFor(() -> INoorAccount.getInstance().getAvatar() != null);
        assertEquals(64, ((RoundedDrawable) profile.avatarView.getDrawable()).getSourceBitmap().getWidth());
    }

    @Test
    public void editingTheProfileOpensTheAccountsPage() throws Exception {
        ProfileFragment profile = openProfile("sara", "sara-pass");

        profile.getView().findViewById(R.id.edit_profile).performClick();

        // The edit button starts WebViewActivity; building it from that intent makes it load the
        // URL checked below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        Uri url = Uri.parse(shadowOf(page.webView).getLastLoadedUrl());
        // Clearing the query separates the base address from its parameters, which are then
        // checked one by one.
        assertEquals(server.origin() + "/account/actionbyclient", url.buildUpon().clearQuery().build().toString());
        assertEquals("EditProfile", url.getQueryParameter("actiontype"));
        assertEquals("username:sara", url.getQueryParameter("acr_values"));
        // The click itself marks the stored account's user info as changed, before the page is
        // left.
        assertEquals("true", INoorAccount.getInstance().accountManager.getUserData(INoorAccount.getInstance().currentAccount, "userInfoHasChanged"));

        // Back from the page, the new user info is fetched and handed on on the main thread, where
        // the profile's onResume callback sets its views.
        AtomicReference<Thread> answered = new AtomicReference<>();
        // onFailure does nothing, so only a successful fetch sets answered.
        INoorAccount.getInstance().fetchUserInfo(new FutureCallback<INoorUserData>() {
            @Override
            public void onSuccess(INoorUserData result) {
                answered.set(Thread.currentThread());
            }

            @Override
            public void onFailure(String error) {
            }
        });
        waitFor(() -> answered.get() != null);
        // assertSame compares thread identity, which proves the callback ran on the main looper's
        // thread.
        assertSame(Looper.getMainLooper().getThread(), answered.get());
    }

    @Test
    public void signingOutRemovesTheAccountAndClearsHistory() throws Exception {
        ProfileFragment profile = openProfile("reza", "reza-pass");
        // Saving a query first gives sign-out some history to clear.
        CacheManagerNL.getInstance().saveSearchQuery("قرآن", SearchType.CONTENT);

        profile.getView().findViewById(R.id.exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The account removal and the history clearing finish asynchronously, so each one is
        // waited for separately.
        waitFor(() -> INoorAccount.getInstance().currentAccount == null);
        waitFor(() -> CacheManagerNL.getInstance().getSearchHistory(SearchType.CONTENT).isEmpty());

        // Android's Account equality uses name and type, so this new object matches the stored one
        // if it is still listed.
        Account reza = new Account("reza", AccountService.TYPE);
        assertFalse(INoorAccount.getInstance().accounts.contains(reza));
        assertFalse(INoorAccount.getInstance().isLoggedIn());
        // With the account gone, its refresh token for noorlib.ir can no longer be read.
        assertNull(INoorAccount.getInstance().accountManager.getUserData(reza, "refreshToken_noorlib.ir"));
        assertTrue(CacheManagerNL.getInstance().getSearchHistory(SearchType.CONTENT).isEmpty());
    }

    @Test
    public void theCreditTabShowsTheServersCreditAndPackagesAndAPackagesDetails() throws Exception {
        ProfileFragment.ChargeFragment tab = creditTab(openProfile("ali", "ali-pass"));
        // The server is asked directly for ali's credit, so the expected text follows whatever
        // counts it returns.
        JsonObject credit = PageActivityTest.ask("ali", "user/getRemainedCredit", "{}").getAsJsonObject("Data");
        int html = credit.get("numberOfHtmlPageCanDownload").getAsInt();
        // The expected text is built from the same format string, filled with study, text-download
        // and PDF-download counts in that order, and then given Persian digits as the tab does.
        String shown = MainActivity.toPersianDigits(tab.getString(R.string.remain_credit_ph,
                credit.get("numberOfPageCanStudy").getAsInt(), html, credit.get("numberOfPdfPageCanDownload").getAsInt()));
        waitFor(() -> shown.equals(tab.creditView.getText().toString()));

        ChargeListFragment.ChargeItemView row = packageRow(tab);
        assertEquals("بسته نقره‌ای", row.titleView.getText().toString());
        assertEquals(tab.getString(R.string.not_expired), row.statusView.getText().toString());
        row.detailButton.performClick();
        // The detail dialog is looked up by the tag it is shown under; the wait covers its
        // transaction being committed.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("") instanceof RemainDetailDialogFragment);
        RemainDetailDialogFragment details = (RemainDetailDialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
        // The five rows appear only after the details load; row 1 holds the package totals (200
        // study, 100 text, 50 image) and row 4 holds the remaining text pages.
        waitFor(() -> details.contentLayout.getChildCount() == 5);
        String total = ((TextView) details.contentLayout.getChildAt(1)).getText().toString();
        assertTrue(total.contains("200 صفحه مطالعه") && total.contains("100 صفحه دریافت متن") && total.contains("50 صفحه دریافت تصویر"));
        // The remaining text-download count must equal the server's numberOfHtmlPageCanDownload.
        assertTrue(((TextView) details.contentLayout.getChildAt(4)).getText().toString().contains(html + " صفحه دریافت متن"));
    }

    @Test
    public void packageDetailsClosedBeforeTheyArriveAreLeftUnshown() throws Exception {
        packageRow(creditTab(openProfile("ali", "ali-pass"))).detailButton.performClick();
        // Running the pending transactions makes the dialog exist so it can be dismissed before
        // its data comes back.
        main.getSupportFragmentManager().executePendingTransactions();
        RemainDetailDialogFragment details = (RemainDetailDialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
        details.dismiss();
        main.getSupportFragmentManager().executePendingTransactions();

        // The progress bar going away marks the request's end; the content must stay empty because
        // the dialog was already closed.
        waitFor(() -> details.progressBar.getVisibility() == View.GONE);
        assertEquals(0, details.contentLayout.getChildCount());
    }

    private static ProfileFragment.ChargeFragment creditTab(ProfileFragment profile) {
        // Picks the first ChargeFragment among the profile's child fragments; get() throws if the
        // tab is not attached.
        return (ProfileFragment.ChargeFragment) profile.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProfileFragment.ChargeFragment).findFirst().get();
    }

    /** The credit tab's row of the user's one package, once listed. */
    private static ChargeListFragment.ChargeItemView packageRow(ProfileFragment.ChargeFragment tab) {
        // The package list is the credit tab's first child fragment, and the user's one package is
        // waited for before its row is read.
        ChargeListFragment packages = (ChargeListFragment) tab.getChildFragmentManager().getFragments().get(0);
        waitFor(() -> packages.items.size() == 1);
        return (ChargeListFragment.ChargeItemView) DashboardSearchTest.row(packages.recyclerView.mRecyclerView, 0);
    }
}
