/*
 * Drives whole sign-in flows through AccountService and checks the outcome both in the shared
 * AccountManager and in INoorAccount. The flows are: signing in from the dashboard, choosing or
 * adding an account in the picker, an account added outside the app, an account with no user data,
 * and a rejected password. Most tests end by waiting for the dashboard's newest-books list to get
 * items.
 */
package org.valrito.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.fragment.DashboardFragment;

public class SignInTest extends AppTestCase {

    /**
     * Follows the nav host fragment to its primary child, which must be DashboardFragment; any
     * other destination fails the cast.
     */
    private static RecyclerView newestBooks(MainActivity main) {
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        DashboardFragment dashboard = (DashboardFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        return dashboard.newBookListView.findViewById(R.id.new_book_book_recycler);
    }

    @Test
    public void signingInFromTheNewestBooksRowAddsTheAccountAndLoadsTheBooks() throws Exception {
        AccountService service = new AccountService();
        MainActivity main = service.startMain();
        // startMain comes first, so the app's add-account request exists for startSignIn to wait
        // for.
        AuthenticateActivity signIn = service.startSignIn();

        AccountService.logIn(signIn, "ali", "ali-pass");
        // finishSignIn runs only once the sign-in activity is finishing, so the account appears
        // only after the web login went through.
        waitFor(signIn::isFinishing);
        service.finishSignIn("ali");

        RecyclerView books = newestBooks(main);
        waitFor(() -> books.getAdapter().getItemCount() > 0);
        Account ali = new Account("ali", AccountService.TYPE);
        assertTrue(Arrays.asList(service.accounts.getAccountsByType(AccountService.TYPE)).contains(ali));
        assertEquals(ali, INoorAccount.getInstance().currentAccount);
        assertEquals("u-1001", INoorAccount.getInstance().userId);
        assertNotNull(INoorAccount.getInstance().getRefreshToken());
        // The auth token the app holds must be the one AccountManager has cached for this account
        // and token type.
        assertEquals(service.accounts.peekAuthToken(ali, "noorlib.ir"), INoorAccount.getInstance().getCurrentAuthToken());
    }

    @Test
    public void pickingOneOfTwoAccountsSignsItIn() throws Exception {
        AccountService service = new AccountService();
        signIn("sara", "sara-pass");
        signIn("reza", "reza-pass");
        // With an empty name selected, starting MainActivity must show the picker over the two
        // stored accounts.
        INoorAccount.getInstance().selectAccount("");
        MainActivity main = service.startMain();

        AccountPickerDialog picker = INoorAccount.getInstance().pickerDialog;
        LinearLayout rows = picker.findViewById(R.id.accounts_layout);
        assertEquals(2, rows.getChildCount());
        // Rows are matched by the Account held in their tag, so the test does not depend on their
        // order.
        View sara = rows.getChildAt(0).getTag().equals(new Account("sara", AccountService.TYPE)) ? rows.getChildAt(0) : rows.getChildAt(1);
        sara.performClick();

        RecyclerView books = newestBooks(main);
        waitFor(() -> books.getAdapter().getItemCount() > 0);
        assertEquals("sara", INoorAccount.getInstance().currentAccount.name);
        assertTrue(INoorAccount.getInstance().isLoggedIn());
        // Picking a row must also dismiss the picker.
        assertFalse(picker.isShowing());
    }

    @Test
    public void signingUpFromThePickerAddsAndSignsInANewAccount() throws Exception {
        AccountService service = new AccountService();
        signIn("sara", "sara-pass");
        INoorAccount.getInstance().selectAccount("");
        MainActivity main = service.startMain();

        // The sign-up button leads to the add-account request that startSignIn waits for.
        INoorAccount.getInstance().pickerDialog.findViewById(R.id.btn_signUp).performClick();
        AuthenticateActivity signIn = service.startSignIn();
        AccountService.logIn(signIn, "reza", "reza-pass");
        waitFor(signIn::isFinishing);
        service.finishSignIn("reza");

        RecyclerView books = newestBooks(main);
        waitFor(() -> books.getAdapter().getItemCount() > 0);
        assertEquals("reza", INoorAccount.getInstance().currentAccount.name);
        assertTrue(INoorAccount.getInstance().isLoggedIn());
    }

    @Test
    public void anAccountAddedFromTheSystemSettingsKeepsItsTokensWhereTheAppReadsThem() throws Exception {
        AccountService service = new AccountService();
        // Called with no prior request from the app, as an add from the system settings would be.
        // No finishSignIn follows, so the authenticator's own work must leave the account and its
        // tokens stored.
        AuthenticateActivity signIn = service.startSignIn("", new Bundle());

        AccountService.logIn(signIn, "ali", "ali-pass");
        waitFor(signIn::isFinishing);

        // Selecting by name must find the tokens written during that sign-in.
        INoorAccount.getInstance().selectAccount("ali");
        assertTrue(INoorAccount.getInstance().isLoggedIn());
    }

    @Test
    public void anAccountWithNoUserInfoYetIsSelectedWithoutAUserIdOrAvatar() {
        Account ali = new Account("ali", AccountService.TYPE);
        // The account is added with an empty password and no user data, so the app has only its
        // name to go on.
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(ali, "", null);

        assertEquals(ali, INoorAccount.getInstance().selectAccount("ali"));
        assertEquals("", INoorAccount.getInstance().userId);
        assertNull(INoorAccount.getInstance().getAvatar());
    }

    @Test
    public void aWrongPasswordLeavesNoAccountAndKeepsTheLoginPageWithItsMessage() throws Exception {
        AccountService service = new AccountService();
        service.startMain();
        AuthenticateActivity signIn = service.startSignIn();

        String page = AccountService.logIn(signIn, "ali", "wrong");
        // Runs main-looper work due within one second, so any finish or visibility change the
        // wrong login caused would have happened before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The returned page is the form again, now carrying an element with id error.
        assertTrue(page.contains("id=\"error\""));
        assertFalse(signIn.isFinishing());
        assertEquals(View.VISIBLE, signIn.webView.getVisibility());
        // The loading overlay is hidden again, and the WebView stays visible for another try.
        assertEquals(View.GONE, signIn.loadingMaster.loadingLayout.getVisibility());
        assertEquals(0, service.accounts.getAccountsByType(AccountService.TYPE).length);
        assertFalse(INoorAccount.getInstance().isLoggedIn());
    }
}
